package gecko.geckomagnetics.magcomponent;

import gecko.geckomagnetics.Thermal;
import gecko.geckomagnetics.ThermalData;
import gecko.geckomagnetics.cores.ERICore;
import gecko.geckomagnetics.windings.Winding;
import gecko.geckomagnetics.windings.WindingRound;

/**
 * Thermal resistances of a transformer on an ERI core, overriding the two Transformer hooks.
 */
public class ERITransformer extends Transformer<ERICore> {


    /**
     * Core to winding: front gap, back gap and the air above and below the winding in parallel,
     * scaled by the winding's thermal correction factor. The gaps are evaluated at the hotter of
     * core and winding temperature.
     */
    @Override
    double calculateRTHCoreToWinding(double ambientTemperature) {

        double coreTemp = core.temperature;
        double windingTemp = winding.temperature;

        double windingTotalWidth;

        windingTotalWidth = getWindingsWidth();

        //calculate Rth core to winding front / back
        ERICore core = (ERICore) this.core;
        Winding winding = this.winding;
        double RCWfront = 0;
        double RCWback = 0;
        // Effective emissivity of two facing surfaces of 0.95 each: 1/(1/0.95 + 1/0.95 - 1) ≈
        // 0.905.
        final double epsilon_eff = 1 / (1 / 0.95 + (1 / 0.95 - 1));

        //def frontside contact with winding to core and contact with winding to air (for winding bot & top it is only the air to surrounding air)
        if (th.orientation == ThermalData.Orientation.HORIZONTAL) {
            // Gap area is half the centre leg perimeter (π/2 * Wm) times hb; lying flat, the front
            // gap uses upward flow and the back gap downward flow.
            RCWfront = Thermal.getRthNaturalConvectionGap(Thermal.GapType.HORIZONTAL, wb, Math.PI / 2 * core.getWmParam(), 0.5 * Math.PI * core.getWmParam() * hb, Math.max(windingTemp,coreTemp), ambientTemperature, epsilon_eff, Thermal.ConvectionFlowDirection.UP);
        }else if(th.orientation == ThermalData.Orientation.VERTICAL_TOPDOWN){
            RCWfront = Thermal.getRthNaturalConvectionGap(Thermal.GapType.VERTICAL, wb, hb, 0.5 * Math.PI * core.getWmParam() * hb, Math.max(windingTemp,coreTemp), ambientTemperature, epsilon_eff, null);
        }else{
            // VERTICAL_LEFTRIGHT swaps the two gap dimensions relative to VERTICAL_TOPDOWN.
            RCWfront = Thermal.getRthNaturalConvectionGap(Thermal.GapType.VERTICAL, hb, wb, 0.5 * Math.PI * core.getWmParam() * hb, Math.max(windingTemp,coreTemp), ambientTemperature, epsilon_eff, null);
        }

        //def backside contact only with air
        if (th.orientation == ThermalData.Orientation.HORIZONTAL) {
            RCWback = Thermal.getRthNaturalConvectionGap(Thermal.GapType.HORIZONTAL, wb, Math.PI / 2 * core.getWmParam(), 0.5 * Math.PI * core.getWmParam() * hb, Math.max(windingTemp,coreTemp), ambientTemperature, epsilon_eff, Thermal.ConvectionFlowDirection.DOWN);
        }else if(th.orientation == ThermalData.Orientation.VERTICAL_TOPDOWN){
            // Upright, front and back gaps see the same flow, so the back reuses the front value.
            RCWback = RCWfront;
        }else{
            RCWback = RCWfront;
        }
        //def in topbot area of windows air area (conduction through air, k = 0.026)
        double distance = (getWindowHeight() - hb) / 2.;
        // Conduction through still air (k = 0.026) across four patches in parallel, each
        // windingTotalWidth wide by the mean of π/2*Wm and π/2*Wi. If hb equals the window height,
        // distance and this resistance are 0 and the method returns 0.
        double RCWtopbot = distance / (windingTotalWidth * 0.5 * Math.PI * (core.getWmParam() + core.getWiParam()) / 2. * 4 * 0.026);

        double winding_factor = winding.thermalCorrectionFactor();

        return winding_factor / (1. / RCWfront + 1. / RCWback + 1. / RCWtopbot);
    }

    /**
     * Winding to ambient: front, back and inner sides in parallel. Natural convection is also used
     * when the air speed is below 0.5, whatever convection type is set.
     */
    @Override
    double calculateRthWindingAmbient(double ambientTemperature) {

        double windingTemp = winding.temperature;
        final boolean radiationConsidered = true;

        double RfrontWinding;
        double RbackWinding;
        double RinnersideWinding;

        //TODO check that, how to get inner side length from ERI core ????
        //Or maybe calculate that via RTH things???
        double windingTotalWidth = getWindingsWidth();

        //calculate inner liner & outer liner -> necessary for surface area
        double dmax = 2 * wb + core.getWmParam() + 2 * windingTotalWidth;
        // The winding perimeter π*dmax splits into two inner arcs (linnermax) and two outer
        // stretches (loutermax).
        double ltotmax = Math.PI * dmax;

        // Central angle of a chord L in a circle of diameter dmax (law of cosines); needs L <=
        // dmax, else acos gives NaN. Example: dmax = 20, L = 12 gives acos(0.28) ≈ 1.287,
        // linnermax ≈ 10 * 1.287 ≈ 12.87, loutermax ≈ 0.5 * (62.83 - 25.74) ≈ 18.55.
        double innerAngle = Math.acos(1 - 2 * (core.getLParam() * core.getLParam()) / (dmax * dmax));
        double linnermax = 0.5 * dmax * innerAngle;
        double loutermax = 0.5 * (ltotmax - 2 * linnermax);

        boolean roundedSurface = false;
        if (winding instanceof WindingRound) {
            roundedSurface = true;
        }
        // natural convection
        if (th.convectionType == ThermalData.Convection.NATURAL || th.airSpeed < 0.5) {

            //check if front is exposed to winding and add rth cond path accordingly
            if (th.frontExposed) {
                if (th.orientation == ThermalData.Orientation.HORIZONTAL) {
                    RfrontWinding = Thermal.getRthNaturalConvectionPlane(Thermal.PlaneType.HORIZONTAL_TOP, hb, loutermax, windingTemp, ambientTemperature, roundedSurface, radiationConsidered,0.95);
                } else if (th.orientation == ThermalData.Orientation.VERTICAL_TOPDOWN) {
                    RfrontWinding = Thermal.getRthNaturalConvectionPlane(Thermal.PlaneType.VERTICAL, hb, loutermax, windingTemp, ambientTemperature, roundedSurface, radiationConsidered,0.95);
                } else {
                    RfrontWinding = Thermal.getRthNaturalConvectionPlane(Thermal.PlaneType.VERTICAL, loutermax, hb, windingTemp, ambientTemperature, roundedSurface, radiationConsidered,0.95);
                }
            } else {
                //front is ends winding -> use non exposed rth
                RfrontWinding = th.frontNonExposedRth;
            }

            //check if back is exposed to winding
            if (th.backExposed) {
                if (th.orientation == ThermalData.Orientation.HORIZONTAL) {
                    RbackWinding = Thermal.getRthNaturalConvectionPlane(Thermal.PlaneType.HORIZONTAL_BOTTOM, hb, loutermax, windingTemp, ambientTemperature, roundedSurface, radiationConsidered,0.95);
                } else if (th.orientation == ThermalData.Orientation.VERTICAL_TOPDOWN) {
                    RbackWinding = Thermal.getRthNaturalConvectionPlane(Thermal.PlaneType.VERTICAL, hb, loutermax, windingTemp, ambientTemperature, roundedSurface, radiationConsidered,0.95);
                } else {
                    RbackWinding = Thermal.getRthNaturalConvectionPlane(Thermal.PlaneType.VERTICAL, loutermax, hb, windingTemp, ambientTemperature, roundedSurface, radiationConsidered,0.95);
                }
            } else {
                //back is ends winding -> use non exposed rth
                RbackWinding = th.backNonExposedRth;
            }


            // Inner sides are computed without radiation.
            if (th.orientation == ThermalData.Orientation.HORIZONTAL) {
                //vertical planes at the side
                RinnersideWinding = Thermal.getRthNaturalConvectionPlane(Thermal.PlaneType.VERTICAL, linnermax, hb, windingTemp, ambientTemperature, roundedSurface, !radiationConsidered,0.95);
            } else if (th.orientation == ThermalData.Orientation.VERTICAL_TOPDOWN) {
                RinnersideWinding = Thermal.getRthNaturalConvectionPlane(Thermal.PlaneType.VERTICAL, hb, linnermax, windingTemp, ambientTemperature, roundedSurface, !radiationConsidered,0.95);
            } else {
                //We add top & bottom planes only, in parallel
                double RinnersideWinding1 = Thermal.getRthNaturalConvectionPlane(Thermal.PlaneType.HORIZONTAL_TOP, linnermax, hb, windingTemp, ambientTemperature, roundedSurface, !radiationConsidered,0.95);
                double RinnersideWinding2 = Thermal.getRthNaturalConvectionPlane(Thermal.PlaneType.HORIZONTAL_BOTTOM, linnermax, hb, windingTemp, ambientTemperature, roundedSurface, !radiationConsidered,0.95);
                // In VERTICAL_LEFTRIGHT the inner sides face up and down, so a top and a bottom
                // plane act in parallel.
                RinnersideWinding = 1. / (1. / RinnersideWinding1 + 1. / RinnersideWinding2);

            }

            if (th.orientation != ThermalData.Orientation.VERTICAL_LEFTRIGHT) {
                // Otherwise one plane value is halved: two equal sides in parallel.
                RinnersideWinding = 0.5 * RinnersideWinding;
            }
            RinnersideWinding = weightWithSmoothFactor(RinnersideWinding, windingTotalWidth);

            return 1 / (1 / RfrontWinding + 1 / RbackWinding + 1 / RinnersideWinding);

        } else {

            // Forced convection cools only front and back over loutermax * hb; inner sides are
            // left out. Each side is passed the other side's exposure flag.
            double Awinding = loutermax * hb;
            if (th.frontExposed) {
                RfrontWinding = Thermal.getRthForcedConvectionPlane(th.airSpeed, getForcedFlowLength()[2], Awinding, th.backExposed, windingTemp, ambientTemperature, roundedSurface, radiationConsidered,0.95);
            } else {
                //front is ends winding -> use non exposed rth
                RfrontWinding = th.frontNonExposedRth;
            }

            if (th.backExposed) {
                RbackWinding = Thermal.getRthForcedConvectionPlane(th.airSpeed, getForcedFlowLength()[3], Awinding, th.frontExposed, windingTemp, ambientTemperature, roundedSurface, radiationConsidered,0.95);
            } else {
                //back is ends winding -> use non exposed rth
                RbackWinding = th.backNonExposedRth;
            }


            return 1. / (1. / RfrontWinding + 1. / RbackWinding);

        }

    }


}

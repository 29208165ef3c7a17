/*
 * Computes two thermal resistances for a transformer on an EP core: winding surface to ambient
 * air, and winding to core. Both read inherited state: the winding and core temperatures, the
 * winding block sizes wb and hb, the core's Wm and Wi parameters, and the thermal setup th. Both
 * also size the winding build with getWindingsWidth(). Partial path resistances come from the
 * Thermal helpers and are joined in parallel by summing reciprocals.
 */
package gecko.geckomagnetics.magcomponent;

import gecko.geckomagnetics.Thermal;
import gecko.geckomagnetics.ThermalData;
import gecko.geckomagnetics.cores.EPCore;
import gecko.geckomagnetics.windings.WindingRound;

public class EPTransformer extends gecko.geckomagnetics.magcomponent.Transformer<EPCore> {

    private AbstractWindingPlacementStrategy _windStrat;

    @Override
    double calculateRthWindingAmbient(double ambientTemperature) {

        double Tsurface = winding.temperature;

        //get the total width of the windings
        double windingTotalWidth;

        windingTotalWidth = getWindingsWidth();

        double linnermax = 0, loutermax = 0;
        //TODO variable angle here

        double dmax = 2 * wb + core.getWmParam() + 2 * windingTotalWidth;
        double ltotmax = Math.PI * dmax;
        // By the law of cosines, this is the central angle of a chord of length Wm/2 on a circle
        // of radius Wi/2. With Wi = Wm = 10 it is acos(0.5), about 1.047 rad. The argument stays
        // within [-1, 1] only while Wm is at most 2·Wi.
        double angle = Math.acos((core.getWiParam() * core.getWiParam() * 0.5 - core.getWmParam() * core.getWmParam() * 0.25) / (0.5 * core.getWiParam() * core.getWiParam()));
        // Inner length is half the perimeter plus two arcs of that angle on radius Wi/2, adding
        // about 2 × 5.24 with the numbers above. The rest of ltotmax is outer length.
        linnermax = 0.5*ltotmax + 2 * (angle * (core.getWiParam() / 2.0));
        loutermax = ltotmax - linnermax;


        //todo get these parameters from the materials
        boolean isRounded = (winding instanceof WindingRound) ? true : false;
        boolean radiationConsidered = true;
        double emissiv = 0.95;

        // A forced setup with air slower than 0.5 also takes the natural-convection branch.
        if (th.convectionType == ThermalData.Convection.NATURAL || th.airSpeed < 0.5) {//todo change that 0.5

            // Front surface
            double RfrontWinding;
            if (th.frontExposed) {
                if (th.orientation == ThermalData.Orientation.HORIZONTAL) {
                    RfrontWinding = Thermal.getRthNaturalConvectionPlane(Thermal.PlaneType.HORIZONTAL_TOP, hb, loutermax, Tsurface, ambientTemperature, isRounded, radiationConsidered, emissiv);
                } else if (th.orientation == ThermalData.Orientation.VERTICAL_TOPDOWN) {
                    RfrontWinding = Thermal.getRthNaturalConvectionPlane(Thermal.PlaneType.VERTICAL, hb, loutermax, Tsurface, ambientTemperature, isRounded, radiationConsidered, emissiv);
                } else {
                    RfrontWinding = Thermal.getRthNaturalConvectionPlane(Thermal.PlaneType.VERTICAL, loutermax, hb, Tsurface, ambientTemperature, isRounded, radiationConsidered, emissiv);
                }
            } else {
                RfrontWinding = th.frontNonExposedRth;
            }
            // Inner side
            double RinnersideWinding;
            // Inner-side planes never count radiation. Halving the resistance of a half-length
            // plane gives the same value as two identical halves in parallel.
            if (th.orientation == ThermalData.Orientation.HORIZONTAL) {
                RinnersideWinding = Thermal.getRthNaturalConvectionPlane(Thermal.PlaneType.VERTICAL, 0.5 * linnermax, hb, Tsurface, ambientTemperature, isRounded, false, emissiv);
                RinnersideWinding = 0.5 * RinnersideWinding;
            } else if (th.orientation == ThermalData.Orientation.VERTICAL_TOPDOWN) {
                RinnersideWinding = Thermal.getRthNaturalConvectionPlane(Thermal.PlaneType.VERTICAL, hb, linnermax, Tsurface, ambientTemperature, isRounded, false, emissiv);
            } else {
                // top and bottom halves in parallel
                double RinnersideWinding1 = Thermal.getRthNaturalConvectionPlane(Thermal.PlaneType.HORIZONTAL_TOP, linnermax / 2, hb, Tsurface, ambientTemperature, isRounded, false, emissiv);
                double RinnersideWinding2 = Thermal.getRthNaturalConvectionPlane(Thermal.PlaneType.HORIZONTAL_BOTTOM, linnermax / 2, hb, Tsurface, ambientTemperature, isRounded, false, emissiv);
                // After the width weighting, the natural total joins only the front and the inner
                // side, with no back term.
                RinnersideWinding = 1 / (1 / RinnersideWinding1 + 1 / RinnersideWinding2);
            }
            //scale the "inner side" resistance proportionnaly to the wire diameter for each wire.
            RinnersideWinding = weightWithSmoothFactor(RinnersideWinding, windingTotalWidth);

            // Return
            return 1 / (1 / RfrontWinding + 1 / RinnersideWinding);
        } else {
            // Front surface
            double RfrontWinding;
            // Forced front and back planes have area loutermax·hb and take their flow lengths from
            // entries 2 and 3 of getForcedFlowLength().
            if (th.frontExposed)
                RfrontWinding = Thermal.getRthForcedConvectionPlane(th.airSpeed, getForcedFlowLength()[2], loutermax * hb, th.backExposed, Tsurface, ambientTemperature, isRounded, radiationConsidered, emissiv);
            else
                RfrontWinding = th.frontNonExposedRth;

            // Back surface
            double RbackWinding;
            if (th.backExposed)
                RbackWinding = Thermal.getRthForcedConvectionPlane(th.airSpeed, getForcedFlowLength()[3], loutermax * hb, th.frontExposed, Tsurface, ambientTemperature, isRounded, radiationConsidered, emissiv);
            else
                RbackWinding = th.backNonExposedRth;

            // Return
            return 1 / (1 / RfrontWinding + 1 / RbackWinding);
        }


    }


    /**
     * calculate the thermal resistance from the winding to the core
     *
     * @param ambientTemperature ambient temperature
     * @return thermal resistance from the winding to the core
     * @todo handle various winding types
     */
    @Override
    double calculateRTHCoreToWinding(double ambientTemperature) {
        double Tcore = core.temperature;
        double Tsurface = winding.temperature;

        //get the total width of the windings

        double windingTotalWidth;

        windingTotalWidth = getWindingsWidth();

        //todo get these parameters from the materials

        double emissiv = 0.95;
        // For two facing gray surfaces of emissivity 0.95 this gives 1/(1.0526 + 0.0526), about
        // 0.905.
        double epsilon_eff = 1 / (1 / emissiv + (1 / emissiv - 1));

        /**
         * " --------- "
         * "|  window |"
         * "|  Hw/Ww  |"
         * "|  winding|"
         * "|_________|"
         * "|winding  |"
         * "|(bonding)|"
         * "|core (Hc)|"
         * " --------- "
         */


        double RCWfront, RCWback, RCWtopbot;

        if (th.orientation == ThermalData.Orientation.HORIZONTAL) {
            // The hotter of winding and core sets the gap temperature. The front and back gaps
            // differ only in flow direction, upward and downward.
            RCWfront = gecko.geckomagnetics.Thermal.getRthNaturalConvectionGap(gecko.geckomagnetics.Thermal.GapType.HORIZONTAL, wb, Math.PI / 2 * core.getWmParam(), hb / 2 * Math.PI * core.getWmParam(), Math.max(Tsurface, Tcore), ambientTemperature, epsilon_eff, gecko.geckomagnetics.Thermal.ConvectionFlowDirection.UP);
            RCWback = gecko.geckomagnetics.Thermal.getRthNaturalConvectionGap(gecko.geckomagnetics.Thermal.GapType.HORIZONTAL, wb, Math.PI / 2 * core.getWmParam(), hb / 2 * Math.PI * core.getWmParam(), Math.max(Tsurface, Tcore), ambientTemperature, epsilon_eff, gecko.geckomagnetics.Thermal.ConvectionFlowDirection.DOWN);
        } else if (th.orientation == ThermalData.Orientation.VERTICAL_TOPDOWN) {
            // Both vertical cases use one value for both sides, and the fallback case swaps the
            // two plate dimensions.
            RCWfront = gecko.geckomagnetics.Thermal.getRthNaturalConvectionGap(gecko.geckomagnetics.Thermal.GapType.VERTICAL, wb, hb, hb / 2 * Math.PI * core.getWmParam(), Math.max(Tsurface, Tcore), ambientTemperature, epsilon_eff, null);
            RCWback = RCWfront;
        } else {//other orientations: side of core are also plates, not cylinder.
            RCWfront = gecko.geckomagnetics.Thermal.getRthNaturalConvectionGap(gecko.geckomagnetics.Thermal.GapType.VERTICAL, hb, wb, hb / 2 * Math.PI * core.getWmParam(), Math.max(Tsurface, Tcore), ambientTemperature, epsilon_eff, null);
            RCWback = RCWfront;
        }

        // Half the window height left over by the block height hb serves as the conduction length.
        double distance = (getWindowHeight() - hb) / 2.0;
        double Aeq, k;
        Aeq = windingTotalWidth * 0.5 * Math.PI * (core.getWmParam() + core.getWiParam()) / 2.0;
        k = 0.026;
        // This has the form length/(k·area), with the area counted four times, which makes four
        // equal paths in parallel. For example, distance 0.001 and Aeq 0.0001 give 0.001/(0.0001 ×
        // 4 × 0.026), about 96.
        RCWtopbot = distance / (Aeq * 4.0 * k);

        // The three paths join in parallel and are scaled by the winding's correction factor. If
        // hb fills the window, distance is 0, the top/bottom conductance becomes infinite and the
        // result is 0.
        return winding.thermalCorrectionFactor() / (1 / RCWfront + 1 / RCWback + 1 / RCWtopbot);


    }
}

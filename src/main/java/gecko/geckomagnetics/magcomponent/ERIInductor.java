/*
 * Computes two thermal resistances for an inductor on an ERI core: winding to core, and winding
 * surface to ambient. Both read inherited state: the winding and core temperatures, the block
 * sizes wb and hb, the core parameters Wm, Wi and L, and the thermal setup th. Both size the
 * winding build through getWindingsWidth(). Each partial path resistance comes from the Thermal
 * helpers, and parallel paths are joined by summing reciprocals, so a path with zero resistance
 * drives the total to zero.
 */
package gecko.geckomagnetics.magcomponent;

import gecko.geckomagnetics.Thermal;
import gecko.geckomagnetics.ThermalData;
import gecko.geckomagnetics.cores.ERICore;
import gecko.geckomagnetics.windings.WindingRound;

public class ERIInductor extends gecko.geckomagnetics.magcomponent.Inductor<ERICore> {
    /**
     * calculate the thermal resistance from the winding to the core
     *
     * @param ambientTemperature ambient temperature
     * @return thermal resistance from the winding to the core
     * @todo handle various air mass
     * @todo handle inner windings
     */
    @Override
    double calculateRTHCoreToWinding(double ambientTemperature) {
        // The hotter of these two temperatures sets every gap calculation below.
        double Tcore = core.temperature;
        double Tsurface = winding.temperature;


        //get the total width of the windings

        double windingTotalWidth;
        windingTotalWidth = getWindingsWidth();

        //todo get these parameters from the materials

        double emissiv = 0.95;
        // This is the effective emissivity of two facing surfaces, each at 0.95: 1/(1.0526 +
        // 0.0526), about 0.905.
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

        // Horizontal mounting treats both sides as horizontal gaps that differ only in flow
        // direction. Vertical mountings reuse the front value for the back, and the fallback case
        // swaps the plate dimensions wb and hb.
        if (th.orientation == ThermalData.Orientation.HORIZONTAL) {
            RCWfront = gecko.geckomagnetics.Thermal.getRthNaturalConvectionGap(gecko.geckomagnetics.Thermal.GapType.HORIZONTAL, wb, Math.PI / 2 * core.getWmParam(), hb / 2 * Math.PI * core.getWmParam(), Math.max(Tsurface, Tcore), ambientTemperature, epsilon_eff, gecko.geckomagnetics.Thermal.ConvectionFlowDirection.UP);
            RCWback = gecko.geckomagnetics.Thermal.getRthNaturalConvectionGap(gecko.geckomagnetics.Thermal.GapType.HORIZONTAL, wb, Math.PI / 2 * core.getWmParam(), hb / 2 * Math.PI * core.getWmParam(), Math.max(Tsurface, Tcore), ambientTemperature, epsilon_eff, gecko.geckomagnetics.Thermal.ConvectionFlowDirection.DOWN);
        } else if (th.orientation == ThermalData.Orientation.VERTICAL_TOPDOWN) {
            RCWfront = gecko.geckomagnetics.Thermal.getRthNaturalConvectionGap(gecko.geckomagnetics.Thermal.GapType.VERTICAL, wb, hb, hb / 2 * Math.PI * core.getWmParam(), Math.max(Tsurface, Tcore), ambientTemperature, epsilon_eff, null);
            RCWback = RCWfront;
        } else {//other orientations: side of core are also plates, not cylinder.
            RCWfront = gecko.geckomagnetics.Thermal.getRthNaturalConvectionGap(gecko.geckomagnetics.Thermal.GapType.VERTICAL, hb, wb, hb / 2 * Math.PI * core.getWmParam(), Math.max(Tsurface, Tcore), ambientTemperature, epsilon_eff, null);
            RCWback = RCWfront;
        }

        // The conduction length is half the window height not taken by the block height hb.
        double distance = (getWindowHeight() - hb) / 2.0;
        double Aeq, k;
        Aeq = windingTotalWidth * 0.5 * Math.PI * (core.getWmParam() + core.getWiParam()) / 2.0;
        k = 0.026;
        // This divides the distance by area times conductivity, with the area counted four times
        // for four equal parallel paths. For example, 0.002/(0.0002 × 4 × 0.026) is about 96.
        RCWtopbot = distance / (Aeq * 4.0 * k);

        // The three paths are summed in parallel and scaled by the winding's correction factor. A
        // zero distance makes the top/bottom conductance infinite and the result 0.
        return winding.thermalCorrectionFactor() / (1 / RCWfront + 1 / RCWback + 1 / RCWtopbot);

    }

    @Override
    double calculateRthWindingAmbient(double ambientTemperature) {
        // The winding temperature is used as the surface temperature for every plane.
        double Tsurface = winding.temperature;

        //todo get these parameters from the materials
        boolean radiationConsidered = true;
        double emissiv = 0.95;



        //get the total width of the windings
        double windingTotalWidth;

        windingTotalWidth = getWindingsWidth();



        // The outer winding diameter is the middle leg Wm plus the block width wb and the winding
        // build on both sides, and ltotmax is its circumference.
        double dmax = 2 * wb + core.getWmParam() + 2 * windingTotalWidth;
        double ltotmax = Math.PI * dmax;
        double linnermax;
        double loutermax;
        // When the winding circle is wider than the core length L, the inner length is the arc cut
        // off by a chord of length L.
        if (dmax > core.getLParam()) {
            // acos(√(d² − L²)/d) equals asin(L/d). With dmax = 10 and L = 6 the angle is
            // 2·acos(0.8), about 1.287 rad, so linnermax is about 6.435. With ltotmax about
            // 31.416, loutermax is about 9.27.
            double angle = 2 * Math.acos(Math.sqrt((dmax * dmax) - (core.getLParam() * core.getLParam())) / dmax);
            linnermax = (dmax * angle * 0.5);
            loutermax = 0.5 * (ltotmax - 2 * linnermax);
        } else {
            // fixed split of the perimeter when the winding does not exceed the core length
            linnermax = 0.4 * ltotmax;
            // Both branches split the perimeter so that 2·linnermax + 2·loutermax = ltotmax; here
            // 2 × 0.4 + 2 × 0.1 = 1.
            loutermax = 0.1 * ltotmax;
        }

        boolean isRounded = (winding instanceof WindingRound) ? true : false;

        // A forced setup with air slower than 0.5 still takes the natural branch.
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
            // Back surface
            double RbackWinding;
            if (th.backExposed) {
                if (th.orientation == ThermalData.Orientation.HORIZONTAL) {
                    // The back differs from the front only in horizontal mounting, where it is a
                    // downward-facing plane.
                    RbackWinding = Thermal.getRthNaturalConvectionPlane(Thermal.PlaneType.HORIZONTAL_BOTTOM, hb, loutermax, Tsurface, ambientTemperature, isRounded, radiationConsidered, emissiv);
                } else if (th.orientation == ThermalData.Orientation.VERTICAL_TOPDOWN) {
                    RbackWinding = Thermal.getRthNaturalConvectionPlane(Thermal.PlaneType.VERTICAL, hb, loutermax, Tsurface, ambientTemperature, isRounded, radiationConsidered, emissiv);
                } else {
                    RbackWinding = Thermal.getRthNaturalConvectionPlane(Thermal.PlaneType.VERTICAL, loutermax, hb, Tsurface, ambientTemperature, isRounded, radiationConsidered, emissiv);
                }
            } else {
                RbackWinding = th.backNonExposedRth;
            }
            // Inner side
            double RinnersideWinding;
            if (th.orientation == ThermalData.Orientation.HORIZONTAL) {
                // Inner-side planes leave out radiation and use the full inner length.
                RinnersideWinding = Thermal.getRthNaturalConvectionPlane(Thermal.PlaneType.VERTICAL, linnermax, hb, Tsurface, ambientTemperature, isRounded, false, emissiv);
            } else if (th.orientation == ThermalData.Orientation.VERTICAL_TOPDOWN) {
                RinnersideWinding = Thermal.getRthNaturalConvectionPlane(Thermal.PlaneType.VERTICAL, hb, linnermax, Tsurface, ambientTemperature, isRounded, false, emissiv);
            } else {
                // top and bottom sides in parallel
                double RinnersideWinding1 = Thermal.getRthNaturalConvectionPlane(Thermal.PlaneType.HORIZONTAL_TOP, linnermax, hb, Tsurface, ambientTemperature, isRounded, false, emissiv);
                double RinnersideWinding2 = Thermal.getRthNaturalConvectionPlane(Thermal.PlaneType.HORIZONTAL_BOTTOM, linnermax, hb, Tsurface, ambientTemperature, isRounded, false, emissiv);
                RinnersideWinding = 1 / (1 / RinnersideWinding1 + 1 / RinnersideWinding2);
            }
            // Halving gives the same value as two identical inner sides in parallel, and only
            // VERTICAL_LEFTRIGHT skips it.
            if (th.orientation != ThermalData.Orientation.VERTICAL_LEFTRIGHT) {
                RinnersideWinding = 0.5 * RinnersideWinding;
            }
            //scale the "inner side" resistance proportionnaly to the wire diameter for each wire.
            RinnersideWinding = weightWithSmoothFactor(RinnersideWinding, windingTotalWidth);

            // Return
            return 1 / (1 / RfrontWinding + 1 / RbackWinding + 1 / RinnersideWinding);
        } else {
            // Front surface
            double RfrontWinding;
            // Forced front and back planes have area loutermax·hb and take their flow lengths from
            // entries 2 and 3 of getForcedFlowLength(). The inner side is left out of the forced
            // total.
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
}

/*
 * Computes two thermal resistances for a transformer on an EFD core: from the winding surface to
 * ambient air, and from the core across the surrounding air gaps to the winding. Both methods read
 * state held by the Transformer superclass: the thermal settings in th, the core and winding
 * objects, and the winding block sizes wb and hb. Results depend on the temperatures currently
 * stored in core and winding. Each method builds per-surface resistances with the Thermal
 * correlations and combines them in parallel as the reciprocal of summed reciprocals.
 */
package gecko.geckomagnetics.magcomponent;

import gecko.geckomagnetics.Thermal;
import gecko.geckomagnetics.ThermalData;
import gecko.geckomagnetics.cores.EFDCore;
import gecko.geckomagnetics.windings.WindingRound;

/**
 * Only the two resistance calculations are overridden here; all other behaviour comes from
 * Transformer.
 */
public class EFDTransformer extends Transformer<EFDCore> {

    /**
     * A face that is not exposed contributes the fixed th.frontNonExposedRth or
     * th.backNonExposedRth value instead of a convection correlation.
     */
    @Override
    double calculateRthWindingAmbient(double ambientTemperature) {
        double windingTemp = winding.temperature;
        double windingTotalWidth = getWindingsWidth();
        // Round-wire windings are flagged as rounded surfaces for the convection correlations.
        boolean roundedSurface = winding instanceof WindingRound;
        boolean radiationConsidered = true;

        // Forced convection below an airSpeed of 0.5 is treated as natural convection, so airSpeed
        // 0.3 with forced convection still takes this branch.
        if (th.convectionType == ThermalData.Convection.NATURAL || th.airSpeed < 0.5) {
            // Rth winding  EFD natural convection
            double RfrontWinding, RbackWinding, RinnersideWinding, RinnersideWindingTop, RinnersideWindingBottom;
            // The front face spans 2*wb + Wm + 2*windingTotalWidth by hb; for example wb=2, Wm=10
            // and width 3 give 4+10+6=20. The last branch passes the two sizes in reversed order.
            if (th.frontExposed)
                if (th.orientation == ThermalData.Orientation.HORIZONTAL)
                    RfrontWinding = Thermal.getRthNaturalConvectionPlane(Thermal.PlaneType.HORIZONTAL_TOP, hb, (2 * wb + core.getWmParam() + 2 * windingTotalWidth), windingTemp, ambientTemperature, roundedSurface, radiationConsidered, 0.95);
                else if (th.orientation == ThermalData.Orientation.VERTICAL_TOPDOWN)
                    RfrontWinding = Thermal.getRthNaturalConvectionPlane(Thermal.PlaneType.VERTICAL, hb, (2 * wb + core.getWmParam() + 2 * windingTotalWidth), windingTemp, ambientTemperature, roundedSurface, radiationConsidered, 0.95);
                else
                    RfrontWinding = Thermal.getRthNaturalConvectionPlane(Thermal.PlaneType.VERTICAL, (2 * wb + core.getWmParam() + 2 * windingTotalWidth), hb, windingTemp, ambientTemperature, roundedSurface, radiationConsidered, 0.95);
            else
                RfrontWinding = th.frontNonExposedRth;
            // The back face uses the same sizes; in horizontal orientation it is a bottom-facing
            // plane where the front was top-facing.
            if (th.backExposed)
                if (th.orientation == ThermalData.Orientation.HORIZONTAL)
                    RbackWinding = Thermal.getRthNaturalConvectionPlane(Thermal.PlaneType.HORIZONTAL_BOTTOM, hb, (2 * wb + core.getWmParam() + 2 * windingTotalWidth), windingTemp, ambientTemperature, roundedSurface, radiationConsidered, 0.95);
                else if (th.orientation == ThermalData.Orientation.VERTICAL_TOPDOWN)
                    RbackWinding = Thermal.getRthNaturalConvectionPlane(Thermal.PlaneType.VERTICAL, hb, (2 * wb + core.getWmParam() + 2 * windingTotalWidth), windingTemp, ambientTemperature, roundedSurface, radiationConsidered, 0.95);
                else
                    RbackWinding = Thermal.getRthNaturalConvectionPlane(Thermal.PlaneType.VERTICAL, (2 * wb + core.getWmParam() + 2 * windingTotalWidth), hb, windingTemp, ambientTemperature, roundedSurface, radiationConsidered, 0.95);
            else
                RbackWinding = th.backNonExposedRth;

            // The inner-side faces are evaluated with radiation switched off (false), unlike the
            // front and back faces.
            if (th.orientation == ThermalData.Orientation.HORIZONTAL) {
                // Here the face width is built from the core's center leg thickness plus the
                // winding on both sides.
                RinnersideWinding = Thermal.getRthNaturalConvectionPlane(Thermal.PlaneType.VERTICAL, (core.getCenterLegThickness() + 2 * wb + 2 * windingTotalWidth), hb, windingTemp, ambientTemperature, roundedSurface, false, 0.95);
            } else if (th.orientation == ThermalData.Orientation.VERTICAL_TOPDOWN) {
                RinnersideWinding = Thermal.getRthNaturalConvectionPlane(Thermal.PlaneType.VERTICAL, hb, (core.getCenterLegThickness() + 2 * wb + 2 * windingTotalWidth), windingTemp, ambientTemperature, roundedSurface, false, 0.95);
            } else { // isHorizontal
                // For any orientation other than the first two, one inner side faces up and one
                // faces down, so a top and a bottom plane are computed.
                RinnersideWindingTop = Thermal.getRthNaturalConvectionPlane(Thermal.PlaneType.HORIZONTAL_TOP, (core.getCenterLegThickness() + 2 * wb + 2 * windingTotalWidth), hb, windingTemp, ambientTemperature, roundedSurface, false, 0.95);
                RinnersideWindingBottom = Thermal.getRthNaturalConvectionPlane(Thermal.PlaneType.HORIZONTAL_BOTTOM, (core.getCenterLegThickness() + 2 * wb + 2 * windingTotalWidth), hb, windingTemp, ambientTemperature, roundedSurface, false, 0.95);
                // Parallel combination, e.g. 40 and 60 give 1/(0.025+0.0167)=24.
                RinnersideWinding = 1 / (1 / RinnersideWindingTop + 1 / RinnersideWindingBottom);
            }
            // Halving equals two identical inner sides in parallel; the top/bottom case already
            // combined two sides above.
            if (th.orientation != ThermalData.Orientation.VERTICAL_LEFTRIGHT) {
                RinnersideWinding = 0.5 * RinnersideWinding;
            }
            // The inner-side value is passed through the superclass weighting with the total
            // winding width before it is used.
            RinnersideWinding = weightWithSmoothFactor(RinnersideWinding, windingTotalWidth);
            // Three paths in parallel: 50, 50 and 25 give 1/(0.02+0.02+0.04)=12.5.
            return 1 / (1 / RfrontWinding + 1 / RbackWinding + 1 / RinnersideWinding);
        } else {
            double RfrontWinding, RbackWinding;
            // Rth winding  forced convection
            double Awinding = (2 * wb + core.getWmParam() + 2 * windingTotalWidth) * hb;
            if (th.frontExposed) {
                // The call for each face receives the exposure flag of the opposite face.
                RfrontWinding = Thermal.getRthForcedConvectionPlane(th.airSpeed, getForcedFlowLength()[2], Awinding, th.backExposed, windingTemp, ambientTemperature, roundedSurface, radiationConsidered, 0.95);
            } else
                RfrontWinding = th.frontNonExposedRth;
            if (th.backExposed) {
                RbackWinding = Thermal.getRthForcedConvectionPlane(th.airSpeed, getForcedFlowLength()[2], Awinding, th.frontExposed, windingTemp, ambientTemperature, roundedSurface, radiationConsidered, 0.95);
            } else
                RbackWinding = th.backNonExposedRth;
            // Forced convection has no inner-side term, only front and back.
            return 1 / (1 / RfrontWinding + 1 / RbackWinding);
        }

    }

    /**
     * Combines four gap paths between core and winding and scales the result by the winding's
     * thermal correction factor.
     */
    @Override
    double calculateRTHCoreToWinding(double ambientTemperature) {

        double coreTemp = core.temperature;
        double windingTemp = winding.temperature;
        double windingTotalWidth = getWindingsWidth();

        double RCWfront, RCWside, RCWback, RCWtopbot;
        // Effective emissivity for two facing surfaces of 0.95: 1/(1.0526+0.0526) ≈ 0.905.
        double epsilon_eff = 1 / (1 / 0.95 + (1 / 0.95 - 1));
        // Each gap is evaluated at the hotter of the winding and core temperatures.
        if (th.orientation == ThermalData.Orientation.HORIZONTAL)
            RCWfront = Thermal.getRthNaturalConvectionGap(Thermal.GapType.HORIZONTAL, wb, core.getWmParam(), hb * core.getWmParam(), Math.max(windingTemp, coreTemp), ambientTemperature, epsilon_eff, Thermal.ConvectionFlowDirection.UP);
        else if (th.orientation == ThermalData.Orientation.VERTICAL_TOPDOWN)
            RCWfront = Thermal.getRthNaturalConvectionGap(Thermal.GapType.VERTICAL, wb, hb, hb * core.getWmParam(), Math.max(windingTemp, coreTemp), ambientTemperature, epsilon_eff, null);
        else
            RCWfront = Thermal.getRthNaturalConvectionGap(Thermal.GapType.VERTICAL, hb, wb, hb * core.getWmParam(), Math.max(windingTemp, coreTemp), ambientTemperature, epsilon_eff, null);
        // Only the horizontal orientation gives the back gap its own downward-flow value; every
        // other orientation reuses the front gap.
        if (th.orientation == ThermalData.Orientation.HORIZONTAL)
            RCWback = Thermal.getRthNaturalConvectionGap(Thermal.GapType.HORIZONTAL, wb, core.getWmParam(), hb * core.getWmParam(), Math.max(windingTemp, coreTemp), ambientTemperature, epsilon_eff, Thermal.ConvectionFlowDirection.DOWN);
        else if (th.orientation == ThermalData.Orientation.VERTICAL_TOPDOWN)
            RCWback = RCWfront;
        else
            RCWback = RCWfront;

        // The side gaps use the core's L dimension; in the first two orientations they are halved,
        // equal to two identical sides in parallel.
        if (th.orientation == ThermalData.Orientation.HORIZONTAL)
            RCWside = 0.5 * Thermal.getRthNaturalConvectionGap(Thermal.GapType.VERTICAL, wb, core.getLParam(), hb * core.getLParam(), Math.max(windingTemp, coreTemp), ambientTemperature, epsilon_eff, null);
        else if (th.orientation == ThermalData.Orientation.VERTICAL_TOPDOWN)
            RCWside = 0.5 * Thermal.getRthNaturalConvectionGap(Thermal.GapType.VERTICAL, wb, hb, hb * core.getLParam(), Math.max(windingTemp, coreTemp), ambientTemperature, epsilon_eff, null);
        else { // is horizontal
            double RCWside1, RCWside2;
            // For the remaining orientations the side gaps run horizontally, one with upward and
            // one with downward flow.
            RCWside1 = Thermal.getRthNaturalConvectionGap(Thermal.GapType.HORIZONTAL, wb, hb, hb * core.getLParam(), Math.max(windingTemp, coreTemp), ambientTemperature, epsilon_eff, Thermal.ConvectionFlowDirection.UP);
            RCWside2 = Thermal.getRthNaturalConvectionGap(Thermal.GapType.HORIZONTAL, wb, hb, hb * core.getLParam(), Math.max(windingTemp, coreTemp), ambientTemperature, epsilon_eff, Thermal.ConvectionFlowDirection.DOWN);
            RCWside = 1 / (1 / RCWside1 + 1 / RCWside2);
        }
        // Half the window height not filled by the winding, e.g. window 20 and hb 16 give 2 above
        // and 2 below.
        double distance = (getWindowHeight() - hb) / 2;
        // Conduction through still air with conductivity 0.026 over an area of width*L*4; distance
        // 2, width 3 and L 10 give 2/3.12 ≈ 0.64.
        RCWtopbot = distance / (windingTotalWidth * core.getLParam() * 4 * 0.026);

        // The correction factor multiplies the parallel sum of the four paths.
        return winding.thermalCorrectionFactor() * 1 / (1 / RCWside + 1 / RCWfront + 1 / RCWback + 1 / RCWtopbot);
    }
}

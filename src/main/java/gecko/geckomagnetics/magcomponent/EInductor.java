/*
 * Computes the winding-to-ambient and core-to-winding thermal resistances for an inductor on an E
 * core. Both methods use state held by the Inductor superclass: thermal settings th, the core and
 * winding, and winding block sizes wb and hb, together with the temperatures currently stored on
 * core and winding. Each surface or gap resistance comes from a Thermal correlation chosen by
 * orientation and convection type, and the pieces are combined as reciprocal sums. Natural
 * convection adds an inner-side path that forced convection omits.
 */
package gecko.geckomagnetics.magcomponent;

import gecko.geckomagnetics.Thermal;
import gecko.geckomagnetics.ThermalData;
import gecko.geckomagnetics.cores.ECore;
import gecko.geckomagnetics.windings.WindingRound;

/**
 * Overrides just the two resistance calculations; geometry helpers such as getWindingsWidth and
 * getWindowHeight come from the superclass.
 */
public final class EInductor extends Inductor<ECore> {

    /**
     * Unexposed faces take the fixed th.frontNonExposedRth or th.backNonExposedRth value instead
     * of a computed one.
     */
    @Override
    double calculateRthWindingAmbient(double ambientTemperature) {
        double windingTemp = winding.temperature;
        double windingTotalWidth = getWindingsWidth();
        // Round-wire windings count as rounded surfaces in the correlations.
        boolean roundedSurface = winding instanceof WindingRound;
        boolean radiationConsidered = true;

        // An airSpeed below 0.5 routes even forced convection into the natural-convection
        // formulas.
        if (th.convectionType == ThermalData.Convection.NATURAL || th.airSpeed < 0.5) {
            // Rth winding  natural convection
            double RfrontWinding, RbackWinding, RinnersideWinding, RinnersideWindingTop, RinnersideWindingBottom;
            // Front face width is 2*wb + Wm + 2*windingTotalWidth, height hb; wb=1, Wm=8, width 2
            // give 2+8+4=14. The last branch swaps the argument order of the two sizes.
            if (th.frontExposed)
                if (th.orientation == ThermalData.Orientation.HORIZONTAL)
                    RfrontWinding = Thermal.getRthNaturalConvectionPlane(Thermal.PlaneType.HORIZONTAL_TOP, hb, (2 * wb + core.getWmParam() + 2 * windingTotalWidth), windingTemp, ambientTemperature, roundedSurface, radiationConsidered, 0.95);
                else if (th.orientation == ThermalData.Orientation.VERTICAL_TOPDOWN)
                    RfrontWinding = Thermal.getRthNaturalConvectionPlane(Thermal.PlaneType.VERTICAL, hb, (2 * wb + core.getWmParam() + 2 * windingTotalWidth), windingTemp, ambientTemperature, roundedSurface, radiationConsidered, 0.95);
                else
                    RfrontWinding = Thermal.getRthNaturalConvectionPlane(Thermal.PlaneType.VERTICAL, (2 * wb + core.getWmParam() + 2 * windingTotalWidth), hb, windingTemp, ambientTemperature, roundedSurface, radiationConsidered, 0.95);
            else
                RfrontWinding = th.frontNonExposedRth;
            // Same sizes as the front; horizontal orientation makes this a bottom-facing plane.
            if (th.backExposed)
                if (th.orientation == ThermalData.Orientation.HORIZONTAL)
                    RbackWinding = Thermal.getRthNaturalConvectionPlane(Thermal.PlaneType.HORIZONTAL_BOTTOM, hb, (2 * wb + core.getWmParam() + 2 * windingTotalWidth), windingTemp, ambientTemperature, roundedSurface, radiationConsidered, 0.95);
                else if (th.orientation == ThermalData.Orientation.VERTICAL_TOPDOWN)
                    RbackWinding = Thermal.getRthNaturalConvectionPlane(Thermal.PlaneType.VERTICAL, hb, (2 * wb + core.getWmParam() + 2 * windingTotalWidth), windingTemp, ambientTemperature, roundedSurface, radiationConsidered, 0.95);
                else
                    RbackWinding = Thermal.getRthNaturalConvectionPlane(Thermal.PlaneType.VERTICAL, (2 * wb + core.getWmParam() + 2 * windingTotalWidth), hb, windingTemp, ambientTemperature, roundedSurface, radiationConsidered, 0.95);
            else
                RbackWinding = th.backNonExposedRth;

            // Inner sides are computed without radiation (false).
            if (th.orientation == ThermalData.Orientation.HORIZONTAL) {
                // Unlike the EFD variant, the inner face width uses the core's L dimension plus
                // the winding on both sides.
                RinnersideWinding = Thermal.getRthNaturalConvectionPlane(Thermal.PlaneType.VERTICAL, (core.getLParam() + 2 * wb + 2 * windingTotalWidth), hb, windingTemp, ambientTemperature, roundedSurface, false, 0.95);
            } else if (th.orientation == ThermalData.Orientation.VERTICAL_TOPDOWN) {
                RinnersideWinding = Thermal.getRthNaturalConvectionPlane(Thermal.PlaneType.VERTICAL, hb, (core.getLParam() + 2 * wb + 2 * windingTotalWidth), windingTemp, ambientTemperature, roundedSurface, false, 0.95);
            } else { // isHorizontal
                // For orientations other than the first two, the inner sides face up and down,
                // giving a top and a bottom plane.
                RinnersideWindingTop = Thermal.getRthNaturalConvectionPlane(Thermal.PlaneType.HORIZONTAL_TOP, (core.getLParam() + 2 * wb + 2 * windingTotalWidth), hb, windingTemp, ambientTemperature, roundedSurface, false, 0.95);
                RinnersideWindingBottom = Thermal.getRthNaturalConvectionPlane(Thermal.PlaneType.HORIZONTAL_BOTTOM, (core.getLParam() + 2 * wb + 2 * windingTotalWidth), hb, windingTemp, ambientTemperature, roundedSurface, false, 0.95);
                // Parallel pair: 30 and 30 give 15.
                RinnersideWinding = 1 / (1 / RinnersideWindingTop + 1 / RinnersideWindingBottom);
            }
            // Halving stands for two equal inner sides in parallel; the up/down case already holds
            // both.
            if (th.orientation != ThermalData.Orientation.VERTICAL_LEFTRIGHT) {
                RinnersideWinding = 0.5 * RinnersideWinding;
            }

            // Weighted by the superclass helper with the total winding width.
            RinnersideWinding = weightWithSmoothFactor(RinnersideWinding, windingTotalWidth);

            // Parallel sum: front 40, back 40 and inner 20 give 1/(0.025+0.025+0.05)=10.
            return 1 / (1 / RfrontWinding + 1 / RbackWinding + 1 / RinnersideWinding);
        } else {
            double RfrontWinding, RbackWinding;
            // Rth winding  forced convection
            double Awinding = (2 * wb + core.getWmParam() + 2 * windingTotalWidth) * hb;
            if (th.frontExposed) {
                // Each face's call gets the opposite face's exposure flag.
                RfrontWinding = Thermal.getRthForcedConvectionPlane(th.airSpeed, getForcedFlowLength()[2], Awinding, th.backExposed, windingTemp, ambientTemperature, roundedSurface, radiationConsidered, 0.95);
            } else
                RfrontWinding = th.frontNonExposedRth;
            if (th.backExposed) {
                RbackWinding = Thermal.getRthForcedConvectionPlane(th.airSpeed, getForcedFlowLength()[2], Awinding, th.frontExposed, windingTemp, ambientTemperature, roundedSurface, radiationConsidered, 0.95);
            } else
                RbackWinding = th.backNonExposedRth;
            // No inner-side path under forced convection.
            return 1 / (1 / RfrontWinding + 1 / RbackWinding);
        }

    }

    /**
     * Sums four gap conductances between core and winding, then scales by the winding's correction
     * factor.
     */
    @Override
    double calculateRTHCoreToWinding(double ambientTemperature) {

        double coreTemp = core.temperature;
        double windingTemp = winding.temperature;
        double windingTotalWidth = getWindingsWidth();

        double RCWfront, RCWside, RCWback, RCWtopbot;
        // Two surfaces of emissivity 0.95 facing each other give about 0.905.
        double epsilon_eff = 1 / (1 / 0.95 + (1 / 0.95 - 1));
        // Gap temperature is the larger of winding and core temperature.
        if (th.orientation == ThermalData.Orientation.HORIZONTAL)
            RCWfront = Thermal.getRthNaturalConvectionGap(Thermal.GapType.HORIZONTAL, wb, core.getWmParam(), hb * core.getWmParam(), Math.max(windingTemp, coreTemp), ambientTemperature, epsilon_eff, Thermal.ConvectionFlowDirection.UP);
        else if (th.orientation == ThermalData.Orientation.VERTICAL_TOPDOWN)
            RCWfront = Thermal.getRthNaturalConvectionGap(Thermal.GapType.VERTICAL, wb, hb, hb * core.getWmParam(), Math.max(windingTemp, coreTemp), ambientTemperature, epsilon_eff, null);
        else
            RCWfront = Thermal.getRthNaturalConvectionGap(Thermal.GapType.VERTICAL, hb, wb, hb * core.getWmParam(), Math.max(windingTemp, coreTemp), ambientTemperature, epsilon_eff, null);
        // Only horizontal orientation computes a separate downward-flow back gap; otherwise the
        // front value is reused.
        if (th.orientation == ThermalData.Orientation.HORIZONTAL)
            RCWback = Thermal.getRthNaturalConvectionGap(Thermal.GapType.HORIZONTAL, wb, core.getWmParam(), hb * core.getWmParam(), Math.max(windingTemp, coreTemp), ambientTemperature, epsilon_eff, Thermal.ConvectionFlowDirection.DOWN);
        else if (th.orientation == ThermalData.Orientation.VERTICAL_TOPDOWN)
            RCWback = RCWfront;
        else
            RCWback = RCWfront;

        // The first two orientations halve a single side gap to represent two equal sides.
        if (th.orientation == ThermalData.Orientation.HORIZONTAL)
            RCWside = 0.5 * Thermal.getRthNaturalConvectionGap(Thermal.GapType.VERTICAL, wb, core.getLParam(), hb * core.getLParam(), Math.max(windingTemp, coreTemp), ambientTemperature, epsilon_eff, null);
        else if (th.orientation == ThermalData.Orientation.VERTICAL_TOPDOWN)
            RCWside = 0.5 * Thermal.getRthNaturalConvectionGap(Thermal.GapType.VERTICAL, wb, hb, hb * core.getLParam(), Math.max(windingTemp, coreTemp), ambientTemperature, epsilon_eff, null);
        else { // is horizontal
            double RCWside1, RCWside2;
            // For other orientations the side gaps are horizontal, with upward and downward flow
            // combined in parallel.
            RCWside1 = Thermal.getRthNaturalConvectionGap(Thermal.GapType.HORIZONTAL, wb, hb, hb * core.getLParam(), Math.max(windingTemp, coreTemp), ambientTemperature, epsilon_eff, Thermal.ConvectionFlowDirection.UP);
            RCWside2 = Thermal.getRthNaturalConvectionGap(Thermal.GapType.HORIZONTAL, wb, hb, hb * core.getLParam(), Math.max(windingTemp, coreTemp), ambientTemperature, epsilon_eff, Thermal.ConvectionFlowDirection.DOWN);
            RCWside = 1 / (1 / RCWside1 + 1 / RCWside2);
        }
        // Air gap above and below the winding: window 12 and hb 10 give 1.
        double distance = (getWindowHeight() - hb) / 2;
        // Conduction through air (conductivity 0.026) over width*L*4; distance 1, width 2 and L 5
        // give 1/1.04 ≈ 0.96.
        RCWtopbot = distance / (windingTotalWidth * core.getLParam() * 4 * 0.026);

        // Scaling by the correction factor applies to the whole parallel result.
        return winding.thermalCorrectionFactor() * 1 / (1 / RCWside + 1 / RCWfront + 1 / RCWback + 1 / RCWtopbot);
    }

}

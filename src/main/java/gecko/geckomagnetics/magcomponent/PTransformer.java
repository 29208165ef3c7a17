/*
 * Computes two thermal resistances for a transformer built on a PCore: winding surface to ambient
 * air, and core to winding. Both methods override hooks from Transformer and read state shared
 * from there: core, winding, th settings, the hb and wb dimensions, and the current core and
 * winding temperatures. Those temperatures should be set before a call so the result reflects
 * them. Each result is built from per-surface resistances taken from Thermal and combined in
 * parallel as the reciprocal of summed reciprocals.
 */
package gecko.geckomagnetics.magcomponent;

import gecko.geckomagnetics.Thermal;
import gecko.geckomagnetics.ThermalData.Convection;
import gecko.geckomagnetics.ThermalData.Orientation;
import gecko.geckomagnetics.cores.CoreType;
import gecko.geckomagnetics.cores.PCore;
import gecko.geckomagnetics.windings.WindingRound;

/**
 * Class representing a P-type transformer
 */
public class PTransformer extends Transformer<PCore> {

    /**
     * Returns the winding-to-ambient resistance. With natural convection, or air slower than 0.5,
     * it combines the left, right and two inner-side surfaces in parallel. With forced air it
     * returns early, using only the left and right surfaces. For example, left 20 and right 20
     * give 1/(1/20 + 1/20) = 10.
     */
    @Override
    double calculateRthWindingAmbient(final double ambientTemperature) {

        final double windingTemp = this.winding.temperature;
        final double windingTotalWidth = getWindingsWidth();
        final double LRightLeft;
        final double LFrontBack;
        final double LTopBottom;
        final double Awinding;
        final double RleftWinding;
        final double RrightWinding;
        double RinnersideWindingFront;
        double RinnersideWindingBack;
        // A WindingRound winding is passed to Thermal as a rounded surface; any other winding type
        // is passed as flat.
        final boolean roundedSurface = this.winding instanceof WindingRound;

        // An air speed below 0.5 is treated as natural convection even when forced convection is
        // selected.
        if (th.convectionType == Convection.NATURAL || th.airSpeed < 0.5) {
            // Twice quarterLength is π·W/2; minus L it gives the inner-side length used below. For
            // example, W = 10 and L = 5 give 15.71 − 5 = 10.71.
            final double quarterLength = Math.PI * core.getWParam() / 4.;
            if (th.orientation == Orientation.HORIZONTAL) {
                // Only P_1GAP uses the bare height hb; other core types add gapSizeSG to it.
                // Orientation picks the plane type, and the last case swaps the order of the two
                // dimensions.
                if (core.getType() == CoreType.P_1GAP) {
                    RleftWinding = Thermal.getRthNaturalConvectionPlane(Thermal.PlaneType.HORIZONTAL_TOP, hb, core.getLParam(), windingTemp, ambientTemperature, roundedSurface, true, 0.95);
                } else {
                    RleftWinding = Thermal.getRthNaturalConvectionPlane(Thermal.PlaneType.HORIZONTAL_TOP, hb + core.gapSizeSG(), core.getLParam(), windingTemp, ambientTemperature, roundedSurface, true, 0.95);
                }
            } else if (th.orientation == Orientation.VERTICAL_TOPDOWN) {
                if (core.getType() == CoreType.P_1GAP) {
                    RleftWinding = Thermal.getRthNaturalConvectionPlane(Thermal.PlaneType.VERTICAL, hb, core.getLParam(), windingTemp, ambientTemperature, roundedSurface, true, 0.95);
                } else {
                    RleftWinding = Thermal.getRthNaturalConvectionPlane(Thermal.PlaneType.VERTICAL, hb + core.gapSizeSG(), core.getLParam(), windingTemp, ambientTemperature, roundedSurface, true, 0.95);
                }
            } else {
                if (core.getType() == CoreType.P_1GAP) {
                    RleftWinding = Thermal.getRthNaturalConvectionPlane(Thermal.PlaneType.VERTICAL, core.getLParam(), hb, windingTemp, ambientTemperature, roundedSurface, true, 0.95);
                } else {
                    RleftWinding = Thermal.getRthNaturalConvectionPlane(Thermal.PlaneType.VERTICAL, core.getLParam(), hb + core.gapSizeSG(), windingTemp, ambientTemperature, roundedSurface, true, 0.95);
                }
            }
            // The right-side calls repeat the left-side calls exactly, so both resistances are
            // equal in this path.
            if (th.orientation == Orientation.HORIZONTAL) {
                if (core.getType() == CoreType.P_1GAP) {
                    RrightWinding = Thermal.getRthNaturalConvectionPlane(Thermal.PlaneType.HORIZONTAL_TOP, hb, core.getLParam(), windingTemp, ambientTemperature, roundedSurface, true, 0.95);
                } else {
                    RrightWinding = Thermal.getRthNaturalConvectionPlane(Thermal.PlaneType.HORIZONTAL_TOP, hb + core.gapSizeSG(), core.getLParam(), windingTemp, ambientTemperature, roundedSurface, true, 0.95);
                }
            } else if (th.orientation == Orientation.VERTICAL_TOPDOWN) {
                if (core.getType() == CoreType.P_1GAP) {
                    RrightWinding = Thermal.getRthNaturalConvectionPlane(Thermal.PlaneType.VERTICAL, hb, core.getLParam(), windingTemp, ambientTemperature, roundedSurface, true, 0.95);
                } else {
                    RrightWinding = Thermal.getRthNaturalConvectionPlane(Thermal.PlaneType.VERTICAL, hb + core.gapSizeSG(), core.getLParam(), windingTemp, ambientTemperature, roundedSurface, true, 0.95);
                }
            } else {
                if (core.getType() == CoreType.P_1GAP) {
                    RrightWinding = Thermal.getRthNaturalConvectionPlane(Thermal.PlaneType.VERTICAL, core.getLParam(), hb, windingTemp, ambientTemperature, roundedSurface, true, 0.95);
                } else {
                    RrightWinding = Thermal.getRthNaturalConvectionPlane(Thermal.PlaneType.VERTICAL, core.getLParam(), hb + core.gapSizeSG(), windingTemp, ambientTemperature, roundedSurface, true, 0.95);
                }
            }
            // Inner-side surfaces pass false where the outer surfaces pass true. When horizontal,
            // the front is treated as a top plane and the back as a bottom plane.
            if (th.orientation == Orientation.HORIZONTAL) {
                RinnersideWindingFront = Thermal.getRthNaturalConvectionPlane(Thermal.PlaneType.HORIZONTAL_TOP, 2. * quarterLength - core.getLParam(), hb, windingTemp, ambientTemperature, roundedSurface, false, 0.95);
                RinnersideWindingBack = Thermal.getRthNaturalConvectionPlane(Thermal.PlaneType.HORIZONTAL_BOTTOM, 2. * quarterLength - core.getLParam(), hb, windingTemp, ambientTemperature, roundedSurface, false, 0.95);
            } else if (th.orientation == Orientation.VERTICAL_TOPDOWN) {
                RinnersideWindingFront = Thermal.getRthNaturalConvectionPlane(Thermal.PlaneType.VERTICAL, hb, 2. * quarterLength - core.getLParam(), windingTemp, ambientTemperature, roundedSurface, false, 0.95);
                RinnersideWindingBack = Thermal.getRthNaturalConvectionPlane(Thermal.PlaneType.VERTICAL, hb, 2. * quarterLength - core.getLParam(), windingTemp, ambientTemperature, roundedSurface, false, 0.95);
            } else {
                RinnersideWindingFront = Thermal.getRthNaturalConvectionPlane(Thermal.PlaneType.VERTICAL, 2. * quarterLength - core.getLParam(), hb, windingTemp, ambientTemperature, roundedSurface, false, 0.95);
                RinnersideWindingBack = Thermal.getRthNaturalConvectionPlane(Thermal.PlaneType.VERTICAL, 2. * quarterLength - core.getLParam(), hb, windingTemp, ambientTemperature, roundedSurface, false, 0.95);
            }

        } else {

            // Of the three lengths, only LRightLeft feeds the calls below. TOPBOTTOM uses 2H + W,
            // plus gapSizeSG for P_3GAPS; for example, H = 3, W = 10 and gap 0.1 give 16.1.
            // FRONTBACK uses π·W/2 − L, and LEFTRIGHT takes the larger of the two.
            switch (th.forcedAirFlow) {
                case TOPBOTTOM:
                    LTopBottom = 2. * core.getHParam() + core.getWParam() + ((core.getType() == CoreType.P_3GAPS) ? core.gapSizeSG() : 0.);
                    LFrontBack = LTopBottom;
                    LRightLeft = Math.max(LFrontBack, LTopBottom);
                    break;
                case FRONTBACK:
                    LTopBottom = 2. * core.getHParam() + core.getWParam() + ((core.getType() == CoreType.P_3GAPS) ? core.gapSizeSG() : 0.);
                    LFrontBack = Math.PI * (core.getWParam() / 2.) - core.getLParam();
                    LRightLeft = LFrontBack;
                    break;
                case LEFTRIGHT:
                    LFrontBack = Math.PI * (core.getWParam() / 2.) - core.getLParam();
                    LTopBottom = 2. * core.getHParam() + core.getWParam() + ((core.getType() == CoreType.P_3GAPS) ? core.gapSizeSG() : 0.);
                    LRightLeft = Math.max(LFrontBack, LTopBottom);
                    break;
                // Any other flow value leaves all lengths at zero.
                default:
                    LFrontBack = 0.;
                    LTopBottom = 0.;
                    LRightLeft = 0.;
                    break;
            }

            // Awinding, L·hb, is the area passed for each side.
            Awinding = core.getLParam() * hb;

            // The left resistance follows th.frontExposed and the right follows th.backExposed,
            // and each call also receives the other side's flag. An unexposed side takes its fixed
            // resistance from th instead of a convection calculation.
            if (th.frontExposed) {
                RleftWinding = Thermal.getRthForcedConvectionPlane(th.airSpeed, LRightLeft, Awinding, th.backExposed, windingTemp, ambientTemperature, roundedSurface, true, 0.95);
            } else {
                RleftWinding = th.frontNonExposedRth;
            }

            if (th.backExposed) {
                RrightWinding = Thermal.getRthForcedConvectionPlane(th.airSpeed, LRightLeft, Awinding, th.frontExposed, windingTemp, ambientTemperature, roundedSurface, true, 0.95);
            } else {
                RrightWinding = th.backNonExposedRth;
            }

            // Forced convection returns here, so the inner-side resistances, unassigned in this
            // branch, never enter its result.
            return 1. / (1. / RleftWinding + 1. / RrightWinding);
        }

        // The inner-side resistances are weighted by the total winding width through
        // weightWithSmoothFactor and then multiplied by 0.1. This lowers them and so raises their
        // share of the parallel sum.
        RinnersideWindingFront = .1 * weightWithSmoothFactor(RinnersideWindingFront, windingTotalWidth);
        RinnersideWindingBack = .1 * weightWithSmoothFactor(RinnersideWindingBack, windingTotalWidth);
        return 1. / (1. / RleftWinding + 1. / RrightWinding + 1. / RinnersideWindingFront + 1. / RinnersideWindingBack);
    }

    /**
     * Returns the core-to-winding resistance. A convection-and-radiation gap path is combined in
     * parallel with a path through the window spaces above and below the winding, and the result
     * is multiplied by the winding's thermalCorrectionFactor.
     */
    @Override
    double calculateRTHCoreToWinding(final double ambientTemperature) {

        final double coreTemp = core.temperature;
        final double windingTemp = winding.temperature;
        final double windingTotalWidth = getWindingsWidth();
        final double RCWTop, RCWBottom, RCWLeft, RCWRight, RCW;
        final double RCWfrontTop, RCWfrontBottom, RCWfrontLeft, RCWfrontRight;
        final double RCWtopbot;

        final double emissivityCore = 0.95;
        final double emissivityWinding = 0.95;
        // This is the combined emissivity of two facing surfaces. With 0.95 each, 1/(1/0.95 +
        // 1/0.95 − 1) ≈ 0.905.
        final double emissivCW = 1. / (1. / emissivityCore + (1. / emissivityWinding - 1.));


        // The horizontal case splits the gap into four quarters, each with area 0.25·hb·π·Wm. Top
        // and bottom use horizontal gaps of length π·Wm/4, the sides use vertical gaps of height
        // hb, and all use the hotter of the core and winding temperatures.
        if (th.orientation == Orientation.HORIZONTAL) {
            RCWTop = Thermal.getRthNaturalConvectionGap(Thermal.GapType.HORIZONTAL, wb, Math.PI / 4. * core.getWmParam(), .25 * hb * Math.PI * core.getWmParam(), Math.max(windingTemp, coreTemp), ambientTemperature, emissivCW, Thermal.ConvectionFlowDirection.UP);
            RCWBottom = Thermal.getRthNaturalConvectionGap(Thermal.GapType.HORIZONTAL, wb, Math.PI / 4. * core.getWmParam(), .25 * hb * Math.PI * core.getWmParam(), Math.max(windingTemp, coreTemp), ambientTemperature, emissivCW, Thermal.ConvectionFlowDirection.UP);
            RCWLeft = Thermal.getRthNaturalConvectionGap(Thermal.GapType.VERTICAL, wb, hb, .25 * hb * Math.PI * core.getWmParam(), Math.max(windingTemp, coreTemp), ambientTemperature, emissivCW, null);
            RCWRight = Thermal.getRthNaturalConvectionGap(Thermal.GapType.VERTICAL, wb, hb, .25 * hb * Math.PI * core.getWmParam(), Math.max(windingTemp, coreTemp), ambientTemperature, emissivCW, null);
            RCW = 1. / (1. / RCWTop + 1. / RCWBottom + 1. / RCWLeft + 1. / RCWRight);
        } else if (th.orientation == Orientation.VERTICAL_TOPDOWN) {
            // VERTICAL_TOPDOWN treats the gap as one vertical gap over the full area hb·π·Wm.
            RCW = Thermal.getRthNaturalConvectionGap(Thermal.GapType.VERTICAL, wb, hb, hb * Math.PI * core.getWmParam(), Math.max(windingTemp, coreTemp), ambientTemperature, emissivCW, null);
        } else {
            // Any other orientation repeats the four-quarter split of the horizontal case.
            RCWfrontTop = Thermal.getRthNaturalConvectionGap(Thermal.GapType.HORIZONTAL, wb, Math.PI / 4. * core.getWmParam(), .25 * hb * Math.PI * core.getWmParam(), Math.max(windingTemp, coreTemp), ambientTemperature, emissivCW, Thermal.ConvectionFlowDirection.UP);
            RCWfrontBottom = Thermal.getRthNaturalConvectionGap(Thermal.GapType.HORIZONTAL, wb, Math.PI / 4. * core.getWmParam(), .25 * hb * Math.PI * core.getWmParam(), Math.max(windingTemp, coreTemp), ambientTemperature, emissivCW, Thermal.ConvectionFlowDirection.UP);
            RCWfrontLeft = Thermal.getRthNaturalConvectionGap(Thermal.GapType.VERTICAL, wb, hb, .25 * hb * Math.PI * core.getWmParam(), Math.max(windingTemp, coreTemp), ambientTemperature, emissivCW, null);
            RCWfrontRight = Thermal.getRthNaturalConvectionGap(Thermal.GapType.VERTICAL, wb, hb, .25 * hb * Math.PI * core.getWmParam(), Math.max(windingTemp, coreTemp), ambientTemperature, emissivCW, null);
            RCW = 1. / (1. / RCWfrontTop + 1. / RCWfrontBottom + 1. / RCWfrontLeft + 1. / RCWfrontRight);
        }

        // distance is half the window height left over by the winding; for example, window 10 and
        // hb 8 give 1.
        final double distance = (getWindowHeight() - hb) / 2.;
        // The area is the winding width times π times the mean of Wm and Wi, times 4 and 0.026.
        // RCWtopbot is then distance divided by this area.
        final double area = windingTotalWidth * Math.PI * (core.getWmParam() + core.getWiParam()) / 2. * 4. * 0.026;
        RCWtopbot = distance / area;
        // The two paths are combined in parallel before the correction factor scales the result.
        return winding.thermalCorrectionFactor() / (1. / RCW + 1. / RCWtopbot);
    }
}

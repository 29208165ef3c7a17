/*
 * Computes two thermal resistances in K/W for an inductor on a P-type core: winding to ambient,
 * and core to winding. Both override hooks of the generic Inductor base. Both methods read shared
 * inherited state: the core, the winding, the thermal settings th, and the winding dimensions hb
 * and wb. They feed this geometry into the static Thermal correlations. Each result combines
 * several surface or gap resistances in parallel by summing their reciprocals and inverting the
 * sum. The temperatures stored on the core and the winding must be set before either method is
 * called, because they feed the convection correlations.
 */
package gecko.geckomagnetics.magcomponent;

import gecko.geckomagnetics.Thermal;
import gecko.geckomagnetics.ThermalData;
import gecko.geckomagnetics.cores.CoreType;
import gecko.geckomagnetics.cores.PCore;
import gecko.geckomagnetics.windings.WindingRound;

/**
 * Final specialization of Inductor for PCore; only the two thermal-resistance calculations are
 * supplied here.
 */
final public class PInductor extends Inductor<PCore> {

    /**
     * Get Rth from winding to ambient
     *
     * @param ambientTemperature ambient temperature
     * @return Rth from winding to ambient in K/W
     */
    @Override
    double calculateRthWindingAmbient(double ambientTemperature) {
        double windingTemp = winding.temperature;
        double windingTotalWidth = getWindingsWidth();
        // Round-wire windings are flagged so the plane correlations can treat the cooled surface
        // as rounded rather than flat.
        boolean roundedSurface = winding instanceof WindingRound;

        // Case natural convection
        if (th.convectionType == ThermalData.Convection.NATURAL || th.airSpeed < 0.5) {
            double quarterLength = core.getLeftRightCoolingSurfaceLength();
            // Plane dimensions depend on orientation. Horizontal uses a top-facing plane and
            // vertical-topdown uses a vertical plane, both with the height first and core length L
            // second. Any other orientation uses a vertical plane with the two dimensions swapped.
            // For cores other than P_1GAP the height is hb plus the gap size, e.g. hb 8 and gap
            // 0.5 give 8.5.
            double RleftWinding;
            if (th.orientation == ThermalData.Orientation.HORIZONTAL) {
                if (core.getType() == CoreType.P_1GAP) {
                    RleftWinding = Thermal.getRthNaturalConvectionPlane(Thermal.PlaneType.HORIZONTAL_TOP, hb,
                            core.getLParam(), windingTemp, ambientTemperature, roundedSurface, true, 0.95);
                } else {
                    RleftWinding = Thermal.getRthNaturalConvectionPlane(Thermal.PlaneType.HORIZONTAL_TOP, hb + core.gapSizeSG(),
                            core.getLParam(), windingTemp, ambientTemperature, roundedSurface, true, 0.95);
                }
            } else if (th.orientation == ThermalData.Orientation.VERTICAL_TOPDOWN) {
                if (core.getType() == CoreType.P_1GAP) {
                    RleftWinding = Thermal.getRthNaturalConvectionPlane(Thermal.PlaneType.VERTICAL, hb,
                            core.getLParam(), windingTemp, ambientTemperature, roundedSurface, true, 0.95);
                } else {
                    RleftWinding = Thermal.getRthNaturalConvectionPlane(Thermal.PlaneType.VERTICAL, hb + core.gapSizeSG(),
                            core.getLParam(), windingTemp, ambientTemperature, roundedSurface, true, 0.95);
                }
            } else {
                if (core.getType() == CoreType.P_1GAP) {
                    RleftWinding = Thermal.getRthNaturalConvectionPlane(Thermal.PlaneType.VERTICAL, core.getLParam(), hb, windingTemp, ambientTemperature, roundedSurface, true, 0.95);
                } else {
                    RleftWinding = Thermal.getRthNaturalConvectionPlane(Thermal.PlaneType.VERTICAL, core.getLParam(), hb + core.gapSizeSG(), windingTemp, ambientTemperature, roundedSurface, true, 0.95);
                }
            }
            // The right side repeats the left-side formulas exactly, so for the same inputs both
            // sides yield equal resistances.
            double RrightWinding;
            if (th.orientation == ThermalData.Orientation.HORIZONTAL) {
                if (core.getType() == CoreType.P_1GAP) {
                    RrightWinding = Thermal.getRthNaturalConvectionPlane(Thermal.PlaneType.HORIZONTAL_TOP, hb,
                            core.getLParam(), windingTemp, ambientTemperature, roundedSurface, true, 0.95);
                } else {
                    RrightWinding = Thermal.getRthNaturalConvectionPlane(Thermal.PlaneType.HORIZONTAL_TOP, hb + core.gapSizeSG(),
                            core.getLParam(), windingTemp, ambientTemperature, roundedSurface, true, 0.95);
                }
            } else if (th.orientation == ThermalData.Orientation.VERTICAL_TOPDOWN) {
                if (core.getType() == CoreType.P_1GAP) {
                    RrightWinding = Thermal.getRthNaturalConvectionPlane(Thermal.PlaneType.VERTICAL, hb,
                            core.getLParam(), windingTemp, ambientTemperature, roundedSurface, true, 0.95);
                } else {
                    RrightWinding = Thermal.getRthNaturalConvectionPlane(Thermal.PlaneType.VERTICAL, hb + core.gapSizeSG(),
                            core.getLParam(), windingTemp, ambientTemperature, roundedSurface, true, 0.95);
                }
            } else {
                if (core.getType() == CoreType.P_1GAP) {
                    RrightWinding = Thermal.getRthNaturalConvectionPlane(Thermal.PlaneType.VERTICAL, core.getLParam(), hb, windingTemp, ambientTemperature, roundedSurface, true, 0.95);
                } else {
                    RrightWinding = Thermal.getRthNaturalConvectionPlane(Thermal.PlaneType.VERTICAL, core.getLParam(), hb + core.gapSizeSG(), windingTemp, ambientTemperature, roundedSurface, true, 0.95);
                }
            }
            // Inner faces start at infinite resistance, meaning zero conductance, and keep that
            // value until smoothing unless the winding is narrow.
            double RinnersideWindingFront = Double.POSITIVE_INFINITY;
            double RinnersideWindingBack = Double.POSITIVE_INFINITY;

            // Inner faces are computed only when the winding fills less than a fifth of the window
            // width Ww; for example, Ww 10 admits winding widths below 2. Their plane length is
            // 2*quarterLength - L, and their last boolean flag is false, whereas the outer sides
            // pass true.
            if (windingTotalWidth < 0.2 * core.getWwParam()) {
                if (th.orientation == ThermalData.Orientation.HORIZONTAL) {
                    RinnersideWindingFront = Thermal.getRthNaturalConvectionPlane(Thermal.PlaneType.HORIZONTAL_TOP,
                            2 * quarterLength - core.getLParam(), hb, windingTemp, ambientTemperature, roundedSurface, false, 0.95);
                    RinnersideWindingBack = Thermal.getRthNaturalConvectionPlane(Thermal.PlaneType.HORIZONTAL_BOTTOM,
                            2 * quarterLength - core.getLParam(), hb, windingTemp, ambientTemperature, roundedSurface, false, 0.95);
                } else if (th.orientation == ThermalData.Orientation.VERTICAL_TOPDOWN) {
                    RinnersideWindingFront = Thermal.getRthNaturalConvectionPlane(Thermal.PlaneType.VERTICAL, hb,
                            2 * quarterLength - core.getLParam(), windingTemp, ambientTemperature, roundedSurface, false, 0.95);
                    RinnersideWindingBack = Thermal.getRthNaturalConvectionPlane(Thermal.PlaneType.VERTICAL, hb,
                            2 * quarterLength - core.getLParam(), windingTemp, ambientTemperature, roundedSurface, false, 0.95);
                } else {
                    RinnersideWindingFront = Thermal.getRthNaturalConvectionPlane(Thermal.PlaneType.VERTICAL, 2 * quarterLength - core.getLParam(), hb, windingTemp, ambientTemperature, roundedSurface, false, 0.95);
                    RinnersideWindingBack = Thermal.getRthNaturalConvectionPlane(Thermal.PlaneType.VERTICAL, 2 * quarterLength - core.getLParam(), hb, windingTemp, ambientTemperature, roundedSurface, false, 0.95);
                }
            }
            // Both inner resistances pass through weightWithSmoothFactor together with the winding
            // width and are then scaled by 0.1. This lowers each one tenfold and so increases its
            // weight in the parallel sum.
            RinnersideWindingFront = 0.1 * weightWithSmoothFactor(RinnersideWindingFront, windingTotalWidth);
            RinnersideWindingBack = 0.1 * weightWithSmoothFactor(RinnersideWindingBack, windingTotalWidth);
            // Parallel combination: with left and right both 10 K/W and the inner faces
            // contributing zero conductance, the result is 1/(0.1 + 0.1) = 5 K/W.
            return 1 / (1 / RleftWinding + 1 / RrightWinding + 1 / RinnersideWindingFront + 1 / RinnersideWindingBack);
        }
        // Case forced convection
        else {
            // Both exposed sides use the same area, L * hb, and the first entry of
            // getForcedFlowLength().
            double Awinding = core.getLParam() * hb;
            double RleftWinding;
            // An exposed front uses the forced-convection correlation, which also receives whether
            // the opposite side is exposed. An unexposed front falls back to the fixed resistance
            // configured in th.
            if (th.frontExposed) {
                RleftWinding = Thermal.getRthForcedConvectionPlane(th.airSpeed, getForcedFlowLength()[0], Awinding, th.backExposed, windingTemp, ambientTemperature, roundedSurface, true, 0.95);
            } else {
                RleftWinding = th.frontNonExposedRth;
            }

            double RrightWinding;
            if (th.backExposed) {
                RrightWinding = Thermal.getRthForcedConvectionPlane(th.airSpeed, getForcedFlowLength()[0], Awinding, th.frontExposed, windingTemp, ambientTemperature, roundedSurface, true, 0.95);
            } else {
                RrightWinding = th.backNonExposedRth;
            }
            // Under forced convection only the two outer sides form parallel paths; the inner
            // faces are not included here.
            return 1 / (1 / RleftWinding + 1 / RrightWinding);
        }
    }

    /**
     * get RTH from core to winding
     *
     * @param ambientTemperature ambient temperature
     * @return Rth from core to winding in K/W
     */
    @Override
    double calculateRTHCoreToWinding(double ambientTemperature) {
        double coreTemp = core.temperature;
        double windingTemp = winding.temperature;
        double windingTotalWidth = getWindingsWidth();
        // RCW is the convective and radiative path across the core-to-winding gap. RCWtopbot is
        // the conduction path through the space above and below the winding.
        double RCW, RCWtopbot;
        // effective emissivity between two facing surfaces with emissivity 0.95 each
        double epsilon_eff = 1.0 / (1.0 / 0.95 + (1.0 / 0.95 - 1.0));
        // Every gap correlation is evaluated at the hotter of the winding and core temperatures.
        // Horizontal uses four quarter-arc paths, each with length π/4·Wm and area hb·π/4·Wm: a
        // top gap with upward flow, a bottom gap with downward flow, and two vertical sides. For
        // example, Wm 20 gives an arc length of about 15.7.
        if (th.orientation == ThermalData.Orientation.HORIZONTAL) {
            /*
             *   Assumption:
             *
             *            arc length at the left and right of the P inductor is assumed to be one quarter of
             *            M circumference
             */
            double RCWTop = Thermal.getRthNaturalConvectionGap(Thermal.GapType.HORIZONTAL, wb,
                    Math.PI / 4 * core.getWmParam(), hb * 0.25 * Math.PI * core.getWmParam(), Math.max(windingTemp, coreTemp),
                    ambientTemperature, epsilon_eff, Thermal.ConvectionFlowDirection.UP);
            double RCWBottom = Thermal.getRthNaturalConvectionGap(Thermal.GapType.HORIZONTAL, wb,
                    Math.PI / 4 * core.getWmParam(), hb * 0.25 * Math.PI * core.getWmParam(), Math.max(windingTemp, coreTemp),
                    ambientTemperature, epsilon_eff, Thermal.ConvectionFlowDirection.DOWN);
            double RCWLeft = Thermal.getRthNaturalConvectionGap(Thermal.GapType.VERTICAL, wb,
                    Math.PI / 4 * core.getWmParam(), 0.25 * hb * Math.PI * core.getWmParam(), Math.max(windingTemp, coreTemp),
                    ambientTemperature, epsilon_eff, null);
            double RCWRight = Thermal.getRthNaturalConvectionGap(Thermal.GapType.VERTICAL, wb,
                    Math.PI / 4 * core.getWmParam(), 0.25 * hb * Math.PI * core.getWmParam(), Math.max(windingTemp, coreTemp),
                    ambientTemperature, epsilon_eff, null);
            RCW = 1 / (1 / RCWTop + 1 / RCWBottom + 1 / RCWLeft + 1 / RCWRight);
        } else if (th.orientation == ThermalData.Orientation.VERTICAL_TOPDOWN) {
            // Vertical-topdown uses one vertical gap of height hb around the full circumference,
            // so its area hb·π·Wm is four times each quarter area in the horizontal case.
            RCW = Thermal.getRthNaturalConvectionGap(Thermal.GapType.VERTICAL, wb, hb,
                    hb * Math.PI * core.getWmParam(), Math.max(windingTemp, coreTemp),
                    ambientTemperature, epsilon_eff, null);
        } else {
            // Remaining orientation: like horizontal, except that the vertical side gaps take hb
            // as their length instead of the quarter arc.
            double RCWfrontTop = Thermal.getRthNaturalConvectionGap(Thermal.GapType.HORIZONTAL, wb,
                    Math.PI / 4 * core.getWmParam(), hb * 0.25 * Math.PI * core.getWmParam(), Math.max(windingTemp, coreTemp),
                    ambientTemperature, epsilon_eff, Thermal.ConvectionFlowDirection.UP);
            double RCWfrontBottom = Thermal.getRthNaturalConvectionGap(Thermal.GapType.HORIZONTAL, wb,
                    Math.PI / 4 * core.getWmParam(), hb * 0.25 * Math.PI * core.getWmParam(), Math.max(windingTemp, coreTemp),
                    ambientTemperature, epsilon_eff, Thermal.ConvectionFlowDirection.DOWN);
            double RCWfrontLeft = Thermal.getRthNaturalConvectionGap(Thermal.GapType.VERTICAL, wb, hb,
                    0.25 * hb * Math.PI * core.getWmParam(), Math.max(windingTemp, coreTemp),
                    ambientTemperature, epsilon_eff, null);
            double RCWfrontRight = Thermal.getRthNaturalConvectionGap(Thermal.GapType.VERTICAL, wb, hb,
                    0.25 * hb * Math.PI * core.getWmParam(), Math.max(windingTemp, coreTemp),
                    ambientTemperature, epsilon_eff, null);
            RCW = 1 / (1 / RCWfrontTop + 1 / RCWfrontBottom + 1 / RCWfrontLeft + 1 / RCWfrontRight);
        }

        // RCWTopBot
        double lct = (getWindowHeight() - hb) / 2; // distance between winding and core
        // The conduction area is the winding width times the mean circumference π·(Wm+Wi)/2,
        // multiplied by 4.
        double Acw = windingTotalWidth * Math.PI * (core.getWmParam() + core.getWiParam()) / 2 * 4;
        // k is the fixed thermal conductivity in R = lct / (Acw·k); unlike the gap correlations,
        // this path does not depend on temperature.
        double k = 0.026;
        RCWtopbot = lct / (Acw * k); // thermal conduction resistance
        // The gap path and the conduction path are combined in parallel, and the result is
        // multiplied by the winding's thermal correction factor.
        return (winding.thermalCorrectionFactor() / (1 / RCW + 1 / RCWtopbot));
    }
}

/*
 * Computes the two thermal resistances for an EFD-core inductor: winding to the cooling fluid, and
 * core to winding. Both methods draw on the inherited wb and hb, the core's getWmParam() and
 * getCenterLegThickness(), the total winding width, the th settings and the current temperatures.
 * The outer front and back faces span the full width 2·wb + getWmParam() + 2·winding width, and
 * the inner side spans getCenterLegThickness() + 2·wb + 2·winding width. Core-to-winding adds side
 * gaps along the center leg to the front, back and top/bottom paths. Both methods combine their
 * paths as parallel resistances.
 */
package gecko.geckomagnetics.magcomponent;

import gecko.geckomagnetics.Thermal;
import gecko.geckomagnetics.Thermal.GapType;
import gecko.geckomagnetics.Thermal.PlaneType;
import gecko.geckomagnetics.ThermalData.Convection;
import gecko.geckomagnetics.ThermalData.Orientation;
import gecko.geckomagnetics.cores.EFDCore;
import gecko.geckomagnetics.windings.Winding;
import gecko.geckomagnetics.windings.WindingRound;

/**
 * This class calculates all the relevant parameters and functions of an Inductor
 * with an EFD core
 */

public final class EFDInductor extends Inductor<EFDCore> {

    // Calculate thermal resistance from winding to ambient
    @Override
    double calculateRthWindingAmbient(final double coolingFluidTemperature) {
        // Only the winding temperature enters this method; every plane call uses it as the object
        // temperature against the cooling fluid temperature.
        double windingTemp = winding.temperature;
        double windingTotalWidth = getWindingsWidth();
        double RthWindingAmbient;                       // Thermal resistance
        double RfrontWinding;
        double RbackWinding;
        double RinnersideWinding;
        // radiationConsidered is fixed at true: the outer faces include radiation, and the
        // inner-side calls pass its negation, false.
        boolean radiationConsidered = true;

        // Round-wire windings mark the surfaces as rounded. Natural convection is chosen for
        // Convection.NATURAL or for any airSpeed below 0.5, so slow forced air is treated as
        // natural.
        boolean roundedSurface = winding instanceof WindingRound;
        // Natural convection case
        if ((th.convectionType == Convection.NATURAL) || (th.airSpeed < 0.5)) {

            // front surface
            if (th.frontExposed) {
                // An exposed front face is a plane of hb by the full width. Example: wb 2,
                // getWmParam() 10 and winding width 3 give a width of 4 + 10 + 6 = 20. Horizontal
                // treats the face as top-facing, and the last vertical case swaps length and
                // width.
                if (th.orientation == Orientation.HORIZONTAL) {
                    RfrontWinding = Thermal.getRthNaturalConvectionPlane(
                            PlaneType.HORIZONTAL_TOP,
                            hb,               // length
                            2 * wb + core.getWmParam() + 2 * windingTotalWidth,       // width
                            windingTemp,                           // tObject
                            coolingFluidTemperature,                             // tAmbient
                            roundedSurface,
                            radiationConsidered,               // calculateRadiation
                            0.95
                    );  // emissivity
                } else if (th.orientation == Orientation.VERTICAL_TOPDOWN) {
                    RfrontWinding = Thermal.getRthNaturalConvectionPlane(PlaneType.VERTICAL,
                            hb,               // length
                            2 * wb + core.getWmParam() + 2 * windingTotalWidth,       // width
                            windingTemp,                           // tObject
                            coolingFluidTemperature,                             // tAmbient
                            roundedSurface,
                            radiationConsidered,               // calculateRadiation
                            0.95
                    );  // emissivity
                } else {
                    RfrontWinding = Thermal.getRthNaturalConvectionPlane(PlaneType.VERTICAL,
                            2 * wb + core.getWmParam() + 2 * windingTotalWidth,              // length
                            hb,           // width
                            windingTemp,                                   // tObject
                            coolingFluidTemperature,                                     // tAmbient
                            roundedSurface,
                            radiationConsidered,                       // calculateRadiation
                            0.95
                    );        // emissivity
                }
            } else {
                // A covered front face uses the fixed resistance from th.
                RfrontWinding = th.frontNonExposedRth;
            }
            // back surface
            if (th.backExposed) {
                // The back face mirrors the front, with a bottom-facing plane when the layout is
                // horizontal.
                if (th.orientation == Orientation.HORIZONTAL) {
                    RbackWinding = Thermal.getRthNaturalConvectionPlane(
                            PlaneType.HORIZONTAL_BOTTOM,
                            hb,               // length
                            2 * wb + core.getWmParam() + 2 * windingTotalWidth,       // width
                            windingTemp,                           // tObject
                            coolingFluidTemperature,                             // tAmbient
                            roundedSurface,
                            radiationConsidered,               // calculateRadiation
                            0.95
                    );  // emissivity
                } else if (th.orientation == Orientation.VERTICAL_TOPDOWN) {
                    RbackWinding = Thermal.getRthNaturalConvectionPlane(PlaneType.VERTICAL,
                            hb,               // length
                            2 * wb + core.getWmParam() + 2 * windingTotalWidth,       // width
                            windingTemp,                           // tObject
                            coolingFluidTemperature,                             // tAmbient
                            roundedSurface,
                            radiationConsidered,               // calculateRadiation
                            0.95
                    );  // emissivity
                } else {
                    RbackWinding = Thermal.getRthNaturalConvectionPlane(PlaneType.VERTICAL,
                            2 * wb + core.getWmParam() + 2 * windingTotalWidth,              // length
                            hb,           // width
                            windingTemp,                                   // tObject
                            coolingFluidTemperature,                                     // tAmbient
                            roundedSurface,
                            radiationConsidered,                       // calculateRadiation
                            0.95
                    );        // emissivity
                }
            } else {
                // A covered back face uses the fixed value from th.
                RbackWinding = th.backNonExposedRth;
            }
            //inner side surface
            if (th.orientation == Orientation.HORIZONTAL) {
                // The inner-side length is getCenterLegThickness() + 2·wb + 2·winding width, with
                // radiation left out. Example: thickness 8, wb 2 and width 3 give 8 + 4 + 6 = 18.
                RinnersideWinding = Thermal.getRthNaturalConvectionPlane(PlaneType.VERTICAL,
                        core.getCenterLegThickness() + 2 * wb + 2 * windingTotalWidth,          // length
                        hb,      // width
                        windingTemp,                                                  // tObject
                        coolingFluidTemperature,                                                    // tAmbient
                        roundedSurface,
                        !radiationConsidered,                            // calculateRadiation
                        0.95
                );        // emissivity
            } else if (th.orientation == Orientation.VERTICAL_TOPDOWN) {
                // Top-down vertical swaps the arguments, so hb is the length and the inner-side
                // span the width.
                RinnersideWinding = Thermal.getRthNaturalConvectionPlane(PlaneType.VERTICAL,
                        hb,      // length
                        core.getCenterLegThickness() + 2 * wb + 2 * windingTotalWidth,               // width
                        windingTemp,                                                  // tObject
                        coolingFluidTemperature,                                                    // tAmbient
                        roundedSurface,
                        !radiationConsidered,                            // calculateRadiation
                        0.95
                );        // emissivity
            } else {
                // For the remaining orientation, the inner side is evaluated as a top-facing and a
                // bottom-facing plane of the same size.
                final double RinnersideWinding1 = Thermal.getRthNaturalConvectionPlane(PlaneType.HORIZONTAL_TOP,
                        core.getCenterLegThickness() + 2 * wb + 2 * windingTotalWidth,      // length
                        hb,      // width
                        windingTemp,                                                  // tObject
                        coolingFluidTemperature,                                                    // tAmbient
                        roundedSurface,
                        !radiationConsidered,                            // calculateRadiation
                        0.95);        // emissivity
                final double RinnersideWinding2 = Thermal.getRthNaturalConvectionPlane(PlaneType.HORIZONTAL_BOTTOM,
                        core.getCenterLegThickness() + 2 * wb + 2 * windingTotalWidth,      // length
                        hb,      // width
                        windingTemp,                                                  // tObject
                        coolingFluidTemperature,                                                    // tAmbient
                        roundedSurface,
                        !radiationConsidered,                            // calculateRadiation
                        0.95
                );        // emissivity
                // Two equal plane values R combine here to R/2.
                RinnersideWinding = 1 / (1 / RinnersideWinding1 + 1 / RinnersideWinding2);
            }
            // The other orientations hold a single-plane result, and halving it equals two
            // identical surfaces in parallel. This matches the halving that VERTICAL_LEFTRIGHT
            // already got from its two planes.
            if (th.orientation != Orientation.VERTICAL_LEFTRIGHT) {
                RinnersideWinding *= 0.5;
            }

            // Smoothing with the total winding width is applied after halving; the inner side then
            // joins front and back in parallel.
            RinnersideWinding = weightWithSmoothFactor(RinnersideWinding, windingTotalWidth);

            // Total thermal resistance winding to ambient
            RthWindingAmbient = 1 / (1 / RfrontWinding + 1 / RbackWinding + 1 / RinnersideWinding);
        }

        // Forced convection case
        else {
            // Forced convection uses the full face width times hb as the area for both faces and
            // leaves out the inner side, so the result is front and back in parallel. Example:
            // width 20 and hb 16 give an area of 320.
            final double Awinding = (2 * wb + core.getWmParam() + 2 * windingTotalWidth) * hb;

            if (th.frontExposed) {
                // Each face call is told whether the opposite face is exposed. Both front and back
                // here read index 2 of getForcedFlowLength(), so they receive the same flow
                // length.
                RfrontWinding = Thermal.getRthForcedConvectionPlane(
                        th.airSpeed,        // Air speed
                        getForcedFlowLength()[2],     // Axial component of the air flow length
                        Awinding,               // Winding surface
                        th.backExposed,         // Is back side exposed?
                        windingTemp,                                   // Temperature of this face
                        coolingFluidTemperature,                                     // Ambient temperature
                        roundedSurface,
                        radiationConsidered,        // Radiation is considered?
                        0.95
                );      // Emissivity
            } else {
                RfrontWinding = th.frontNonExposedRth;
            }
            if (th.backExposed) {
                RbackWinding = Thermal.getRthForcedConvectionPlane(
                        th.airSpeed,        // Air speed
                        getForcedFlowLength()[2],     // Axial component of the air flow length
                        Awinding,               // Winding surface
                        th.frontExposed,        // Is front side exposed?
                        windingTemp,                                   // Temperature of this face
                        coolingFluidTemperature,                                     // Ambient temperature
                        roundedSurface,
                        radiationConsidered,        // Radiation is considered?
                        0.95
                );      // Emissivity
            } else {
                RbackWinding = th.backNonExposedRth;
            }
            // With both faces covered, this is just the two fixed th resistances in parallel; for
            // example, 4 and 4 give 2.
            RthWindingAmbient = 1 / (1 / RfrontWinding + 1 / RbackWinding);
        }
        return RthWindingAmbient;
    }

    // Calculate thermal resistance from core to winding
    @Override
    double calculateRTHCoreToWinding(final double coolingFluidTemperature) {
        // The temperatures feed only the tMax of every gap call, taken as the larger of core and
        // winding, so the result does not depend on which one is hotter.
        double coreTemp = core.temperature;
        double windingTemp = winding.temperature;
        double windingTotalWidth = getWindingsWidth();
        final EFDCore c = core;
        final Winding winding = this.winding;
        /* Effective emissivity between core and winding */
        final double epsilon_eff = 1 / (1 / 0.95 + (1 / 0.95 - 1));

        /*********************************/
        /* Rth core <-> winding (frente) */
        /*********************************/
        double RCWfront;
        // epsilon_eff is the two-surface form with emissivity 0.95 on both sides, about 0.905. The
        // front gap area is hb·getWmParam() in every orientation. Horizontal uses getWmParam() as
        // the length, with flow UP.
        if (th.orientation == Orientation.HORIZONTAL) {
            RCWfront = Thermal.getRthNaturalConvectionGap(GapType.HORIZONTAL,
                    wb,                                                         // width
                    core.getWmParam(),       // length
                    hb * core.getWmParam(),   // area
                    Math.max(windingTemp, coreTemp),                                    // tMax
                    coolingFluidTemperature,                                                      // tAmbient
                    epsilon_eff,
                    Thermal.ConvectionFlowDirection.UP);
        } else if (th.orientation == Orientation.VERTICAL_TOPDOWN) {
            // Top-down vertical uses wb as the width and hb as the length, with no flow direction.
            RCWfront = Thermal.getRthNaturalConvectionGap(GapType.VERTICAL,
                    wb,                                                        // width
                    hb,                                                        // length
                    hb * core.getWmParam(), // area
                    Math.max(windingTemp, coreTemp),                                   // tMax
                    coolingFluidTemperature,                                                     // tAmbient
                    epsilon_eff,
                    null);
        } else {
            // The remaining orientation swaps to hb as the width and wb as the length.
            RCWfront = Thermal.getRthNaturalConvectionGap(GapType.VERTICAL,
                    hb,                                                        // width
                    wb,                                                        // length
                    hb * core.getWmParam(), // side area
                    Math.max(windingTemp, coreTemp),                                   // tMax
                    coolingFluidTemperature,                                                     // tAmbient
                    epsilon_eff,
                    null);
        }

        /********************************/
        /* Rth core <-> winding (reverso) */
        /********************************/
        double RCWback;
        // Only the horizontal layout computes a separate back gap, with flow DOWN. Vertical
        // layouts reuse the front value as an equal parallel path.
        if (th.orientation == Orientation.HORIZONTAL) {
            RCWback = Thermal.getRthNaturalConvectionGap(GapType.HORIZONTAL,
                    wb,                                                         // width
                    core.getWmParam(),       // length
                    hb * core.getWmParam(),  // side area
                    Math.max(windingTemp, coreTemp),                         // tMax
                    coolingFluidTemperature,                 // tAmbient
                    epsilon_eff,
                    Thermal.ConvectionFlowDirection.DOWN);
        } else if (th.orientation == Orientation.VERTICAL_TOPDOWN) {
            // Mismo caso que la vertical(Layer) de la tapa
            RCWback = RCWfront;
        } else {
            // Mismo caso que la vertical de la tapa
            RCWback = RCWfront;
        }
        /*********************************/
        /* Rth core <-> winding (sides)   */
        /*********************************/
        double RCWside;
        // Every side gap along the center leg uses the area hb·getCenterLegThickness(). Horizontal
        // and top-down multiply one vertical gap by 0.5, which is two equal sides in parallel;
        // they differ only in the length passed, getCenterLegThickness() versus hb.
        if (th.orientation == Orientation.HORIZONTAL) {
            //Horizontal means that both right and left side contribute to the conductance
            RCWside = 0.5 * Thermal.getRthNaturalConvectionGap(GapType.VERTICAL,
                    wb,                                                         // width
                    core.getCenterLegThickness(),       // length
                    hb * core.getCenterLegThickness(),    // side area
                    Math.max(windingTemp, coreTemp),                         // tMax
                    coolingFluidTemperature,                 // tAmbient
                    epsilon_eff,
                    null);
        } else if (th.orientation == Orientation.VERTICAL_TOPDOWN) {
            // Both sides contribute to the conductance
            RCWside = 0.5 * Thermal.getRthNaturalConvectionGap(GapType.VERTICAL,
                    wb,                                                         // width
                    hb,       // length
                    hb * core.getCenterLegThickness(),    // side area
                    Math.max(windingTemp, coreTemp),                         // tMax
                    coolingFluidTemperature,                 // tAmbient
                    epsilon_eff,
                    null);
        } else {
            // The side gaps face up and down; both contribute in parallel
            final double RCWside1 = Thermal.getRthNaturalConvectionGap(GapType.HORIZONTAL,
                    wb,                                                         // width
                    hb,       // length
                    hb * core.getCenterLegThickness(),    // side area
                    Math.max(windingTemp, coreTemp),                         // tMax
                    coolingFluidTemperature,                 // tAmbient
                    epsilon_eff,
                    Thermal.ConvectionFlowDirection.UP);
            // The DOWN gap differs from the UP gap only in flow direction, and the two are then
            // joined in parallel.
            final double RCWside2 = Thermal.getRthNaturalConvectionGap(GapType.HORIZONTAL,
                    wb,                                                         // width
                    hb,       // length
                    hb * core.getCenterLegThickness(),    // side area
                    Math.max(windingTemp, coreTemp),                         // tMax
                    coolingFluidTemperature,                 // tAmbient
                    epsilon_eff,
                    Thermal.ConvectionFlowDirection.DOWN);
            RCWside = 1 / (1 / RCWside1 + 1 / RCWside2);
        }
        /*********************************/
        /* Rth core <-> winding (tapa Up) */
        /*********************************/
        double RCWtopbot;
        // The clearance at each end of the winding is half of the window height minus hb. Example:
        // a window height of 20 and hb of 16 give 2.
        double distance = (getWindowHeight() - hb) / 2;                              // Up and down
        // The resistance is distance over windingTotalWidth·getCenterLegThickness(), times 4
        // parallel surfaces and the constant 0.026. Example: distance 2, width 3 and thickness 8
        // give 2/(3·8·4·0.026) = 2/2.496 ≈ 0.80. A distance of 0 gives 0 here and drives the total
        // to 0.
        RCWtopbot = distance /
                (windingTotalWidth * core.getCenterLegThickness() * 4 *
                        0.026);             // Top or Bottom plate conduction multiple surfaces in parallel
        /*****************************/
        /* Total Rth core <-> winding*/
        /*****************************/
        double RCWtotal;

        // The four paths are put in parallel and then scaled by thermalCorrectionFactor(). The "*
        // 1" leaves the value unchanged, because multiplication and division evaluate left to
        // right. Example: side 4, front 8, back 8 and top/bottom 2 give 1/(0.25 + 0.125 + 0.125 +
        // 0.5) = 1.
        RCWtotal = winding.thermalCorrectionFactor() * 1 / (1 / RCWside + 1 / RCWfront + 1 / RCWback + 1 / RCWtopbot);

        return (RCWtotal);
    }
}

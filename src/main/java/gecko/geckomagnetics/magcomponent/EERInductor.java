/*
 * Computes the two thermal resistances that an EER-core inductor supplies to the Inductor base
 * class: core to winding, and winding to the cooling fluid. Both methods read the current
 * core.temperature and winding.temperature, the inherited wb and hb, core parameters, the total
 * winding width and the thermal settings in th, so each result follows whatever temperatures were
 * set before the call. Core-to-winding puts front, back and top/bottom paths in parallel and
 * scales the sum by the winding's correction factor. Winding-to-ambient splits the outer winding
 * circumference into inner and exposed arcs, then combines surface resistances for natural or
 * forced convection.
 */
package gecko.geckomagnetics.magcomponent;

import gecko.geckomagnetics.Thermal;
import gecko.geckomagnetics.Thermal.GapType;
import gecko.geckomagnetics.Thermal.PlaneType;
import gecko.geckomagnetics.ThermalData.Convection;
import gecko.geckomagnetics.ThermalData.Orientation;
import gecko.geckomagnetics.cores.EERCore;
import gecko.geckomagnetics.windings.Winding;
import gecko.geckomagnetics.windings.WindingRound;

/**
 * This class calculates all the relevant parameters and functions of an Inductor
 * with an EER core
 */

public class EERInductor extends Inductor<EERCore> {

    // Calculate thermal resistance from core to winding
    @Override
    double calculateRTHCoreToWinding(final double coolingFluidTemperature) {
        // The two temperatures enter only as the tMax argument of every gap call, taken as the
        // larger of the two. Swapping which body is hotter therefore leaves the result unchanged.
        double coreTemp = core.temperature;
        double windingTemp = winding.temperature;
        double windingTotalWidth = getWindingsWidth();
        final EERCore c = core;
        final Winding winding = this.winding;

        /* Effective emissivity between core and winding */
        final double epsilon_eff = 1 / (1 / 0.95 + (1 / 0.95 - 1));
        /*********************************/
        /* Rth core <-> winding (frente) */
        /*********************************/
        double RCWfront;
        // epsilon_eff above is the two-surface parallel-plate form with both emissivities at 0.95:
        // 1/(1.0526 + 0.0526) ≈ 0.905. For the front gap, the orientation picks the gap type and
        // which dimension is passed as width or length. All three branches share the area
        // π·hb·0.5·getWmParam().
        if (th.orientation == Orientation.HORIZONTAL) {
            // In the horizontal layout the gap length is half the circumference of a circle of
            // diameter getWmParam(), that is π/2 times it. Flow direction UP marks this as the
            // upper gap; the back gap uses DOWN.
            RCWfront = Thermal.getRthNaturalConvectionGap(GapType.HORIZONTAL,
                    wb,                                                         // width
                    Math.PI / 2 * core.getWmParam(),     // length
                    Math.PI * hb * 0.5 * core.getWmParam(), // area
                    Math.max(windingTemp, coreTemp),                                    // tMax
                    coolingFluidTemperature,                                                      // tAmbient
                    epsilon_eff,
                    Thermal.ConvectionFlowDirection.UP);
        } else if (th.orientation == Orientation.VERTICAL_TOPDOWN) {
            // The top-down vertical layout keeps wb as the width and uses hb as the gap length.
            // Vertical gaps are passed no flow direction.
            RCWfront = Thermal.getRthNaturalConvectionGap(GapType.VERTICAL,
                    wb,                                                        // width
                    hb,                                                        // length
                    Math.PI * hb * 0.5 * core.getWmParam(),// area
                    Math.max(windingTemp, coreTemp),                                   // tMax
                    coolingFluidTemperature,                                                     // tAmbient
                    epsilon_eff,
                    null);
        } else {
            // Any other orientation swaps the two dimensions, so hb is the width and wb the
            // length, still as a vertical gap.
            RCWfront = Thermal.getRthNaturalConvectionGap(GapType.VERTICAL,
                    hb,                                                        // width
                    wb,                                                        // length
                    Math.PI * hb * 0.5 * core.getWmParam(),// side area
                    Math.max(windingTemp, coreTemp),                                   // tMax
                    coolingFluidTemperature,                                                     // tAmbient
                    epsilon_eff,
                    null);
        }

        /********************************/
        /* Rth core <-> winding (reverso) */
        /********************************/
        double RCWback;
        // Only the horizontal layout gets its own back gap, and it differs from the front solely
        // in flow direction DOWN. Every vertical case reuses the front value, so front and back
        // then act as two equal paths in parallel.
        if (th.orientation == Orientation.HORIZONTAL) {
            RCWback = Thermal.getRthNaturalConvectionGap(GapType.HORIZONTAL,
                    wb,                                                         // width
                    Math.PI / 2 * core.getWmParam(),       // length
                    Math.PI * hb * 0.5 * core.getWmParam(), // side area
                    Math.max(windingTemp, coreTemp),                                    // tMax
                    coolingFluidTemperature,                                                      // tAmbient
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
        /* Rth core <-> winding (tapa Up) */
        /*********************************/
        double RCWtopbot;

        // The clearance at each end of the winding is the window height minus hb, split over the
        // two ends. Example: window height 20 and hb 16 give a distance of 2.
        double distance = (getWindowHeight() - hb) / 2;                              // Up and down
        // The resistance is distance divided by windingTotalWidth, times half the circumference of
        // a circle whose diameter is the mean of getWmParam() and getWiParam(), times 4 parallel
        // surfaces and the constant 0.026. Example: distance 2, width 3, Wm 10, Wi 6 give
        // 2/(3·12.566·4·0.026) ≈ 2/3.921 ≈ 0.51. A distance of 0 makes this path 0, and the
        // parallel sum below then becomes 0.
        RCWtopbot = distance /
                (windingTotalWidth * 0.5 * Math.PI * (core.getWmParam() + core.getWiParam()) / 2 * 4 *
                        0.026);             // Top or Bottom plate conduction multiple surfaces in parallel

        /*****************************/
        /* Total Rth core <-> winding*/
        /*****************************/

        double RCWtotal;
        // The three paths are combined in parallel, then multiplied by thermalCorrectionFactor().
        // Example: front 10, back 10 and top/bottom 5 give 1/(0.1 + 0.1 + 0.2) = 2.5 before the
        // factor.
        RCWtotal = winding.thermalCorrectionFactor() / (1 / RCWfront + 1 / RCWback + 1 / RCWtopbot);

        return (RCWtotal);
    }

    // Calculate thermal resistance from winding to ambient
    @Override
    double calculateRthWindingAmbient(final double coolingFluidTemperature) {
        double windingTemp = winding.temperature;
        // radiationConsidered stays true throughout. The outer front and back calls therefore
        // include radiation, while the inner-side calls pass its negation and leave radiation out.
        boolean radiationConsidered = true;
        double windingTotalWidth = getWindingsWidth();

        // outer winding diameter and its circumference
        final double dmax = 2 * wb + core.getWmParam() + 2 * windingTotalWidth;
        // Example: wb 2, getWmParam() 10 and winding width 3 give dmax = 4 + 10 + 6 = 20 and
        // ltotmax ≈ 62.83.
        final double ltotmax = Math.PI * dmax;

        /* Split the circumference into the arc lying inside the core (linnermax)
         * and the exposed outer part (loutermax); fixed fractions are used
         * when dmax does not exceed the core length
         */
        final double linnermax;
        final double loutermax;

        // In both branches, 2·linnermax + 2·loutermax equals ltotmax. The geometric branch derives
        // loutermax from the remainder, and the fallback fractions 0.4 and 0.1 also sum to the
        // whole when doubled.
        if (dmax > core.getLParam()) {
            final double discriminant = dmax * dmax - core.getLParam() * core.getLParam();
            // sqrt(dmax² − L²)/dmax is the cosine of half the angle subtended by a chord of length
            // getLParam() in a circle of diameter dmax; doubling the acos gives the full angle in
            // radians. Example: dmax 20, L 12: discriminant 256, sqrt 16, acos(0.8) ≈ 0.6435,
            // interval ≈ 1.287.
            final double interval = 2 * Math.acos(Math.sqrt(discriminant) / dmax);
            // Arc length is the angle times the radius 0.5·dmax. In the example: 1.287 × 10 ≈
            // 12.87.
            linnermax = interval * 0.5 * dmax;
            // The circumference left after the two inner arcs is halved into two exposed arcs:
            // 0.5·(62.83 − 25.74) ≈ 18.55 in the example.
            loutermax = 0.5 * (ltotmax - (2 * linnermax));
        } else {
            // For dmax below getLParam(), the square root in the other branch would be of a
            // negative number and give NaN, so fixed fractions of ltotmax are used instead.
            linnermax = 0.4 * ltotmax;
            loutermax = 0.1 * ltotmax;
        }

        double RthWindingAmbient;                       // Thermal resistance
        double RfrontWinding;
        double RbackWinding;
        double RinnersideWinding;

        // Round-wire windings mark the surfaces as rounded for the plane calls. The branch below
        // uses natural convection for Convection.NATURAL and also for any airSpeed below 0.5, so a
        // forced setting with slow air falls back to it.
        boolean roundedSurface = winding instanceof WindingRound;
        // Natural convection case
        if (th.convectionType == Convection.NATURAL || th.airSpeed < 0.5) {
            // front surface
            if (th.frontExposed) {
                // An exposed front face is modelled as a plane of hb by loutermax. Horizontal
                // treats it as top-facing; the two vertical cases differ only in whether hb or
                // loutermax is passed as the length.
                if (th.orientation == Orientation.HORIZONTAL) {
                    RfrontWinding = Thermal.getRthNaturalConvectionPlane(
                            PlaneType.HORIZONTAL_TOP,
                            hb,           // length
                            loutermax,              // width
                            windingTemp,                                   // tObject
                            coolingFluidTemperature,                                     // tAmbient
                            roundedSurface,
                            radiationConsidered,                       // calculateRadiation
                            0.95
                    );        // emissivity
                } else if (th.orientation == Orientation.VERTICAL_TOPDOWN) {
                    RfrontWinding = Thermal.getRthNaturalConvectionPlane(PlaneType.VERTICAL,
                            hb,           // length
                            loutermax,              // width
                            windingTemp,                                   // tObject
                            coolingFluidTemperature,                                     // tAmbient
                            roundedSurface,
                            radiationConsidered,                       // calculateRadiation
                            0.95
                    );        // emissivity
                } else {
                    RfrontWinding = Thermal.getRthNaturalConvectionPlane(PlaneType.VERTICAL,
                            loutermax,              // length
                            hb,           // width
                            windingTemp,                                   // tObject
                            coolingFluidTemperature,                                     // tAmbient
                            roundedSurface,
                            radiationConsidered,                       // calculateRadiation
                            0.95
                    );        // emissivity
                }
            } else {
                // A covered front face takes a fixed resistance from th instead of a convection
                // result.
                RfrontWinding = th.frontNonExposedRth;
            }

            // back surface
            if (th.backExposed) {
                // The back face mirrors the front, except that the horizontal layout uses a
                // bottom-facing plane.
                if (th.orientation == Orientation.HORIZONTAL) {
                    RbackWinding = Thermal.getRthNaturalConvectionPlane(
                            PlaneType.HORIZONTAL_BOTTOM,
                            hb,           // length
                            loutermax,              // width
                            windingTemp,                                   // tObject
                            coolingFluidTemperature,                                     // tAmbient
                            roundedSurface,
                            radiationConsidered,                       // calculateRadiation
                            0.95
                    );        // emissivity
                } else if (th.orientation == Orientation.VERTICAL_TOPDOWN) {
                    RbackWinding = Thermal.getRthNaturalConvectionPlane(PlaneType.VERTICAL,
                            hb,           // length
                            loutermax,              // width
                            windingTemp,                                   // tObject
                            coolingFluidTemperature,                                     // tAmbient
                            roundedSurface,
                            radiationConsidered,                       // calculateRadiation
                            0.95
                    );        // emissivity
                } else {
                    RbackWinding = Thermal.getRthNaturalConvectionPlane(PlaneType.VERTICAL,
                            loutermax,              // length
                            hb,           // width
                            windingTemp,                                   // tObject
                            coolingFluidTemperature,                                     // tAmbient
                            roundedSurface,
                            radiationConsidered,                       // calculateRadiation
                            0.95
                    );        // emissivity
                }
            } else {
                // As with the front, a covered back face uses the fixed value from th.
                RbackWinding = th.backNonExposedRth;
            }
            // inner side surface
            if (th.orientation == Orientation.HORIZONTAL) {
                // The inner-side surfaces use linnermax and hb, with radiation off because
                // !radiationConsidered is false.
                RinnersideWinding = Thermal.getRthNaturalConvectionPlane(PlaneType.VERTICAL,
                        linnermax,          // length
                        hb,      // width
                        windingTemp,                                                  // tObject
                        coolingFluidTemperature,                                                    // tAmbient
                        roundedSurface,
                        !radiationConsidered,                            // calculateRadiation
                        0.95
                );        // emissivity
            } else if (th.orientation == Orientation.VERTICAL_TOPDOWN) {
                RinnersideWinding = Thermal.getRthNaturalConvectionPlane(PlaneType.VERTICAL,
                        hb,      // length
                        linnermax,           // width
                        windingTemp,                                                  // tObject
                        coolingFluidTemperature,                                                    // tAmbient
                        roundedSurface,
                        !radiationConsidered,                            // calculateRadiation
                        0.95
                );        // emissivity
            } else {
                // In the remaining orientation, the inner side is evaluated as one top-facing and
                // one bottom-facing plane of equal size; the two are joined in parallel at the end
                // of this branch.
                final double RinnersideWinding1 = Thermal.getRthNaturalConvectionPlane(PlaneType.HORIZONTAL_TOP,
                        linnermax,      // length
                        hb,      // width
                        windingTemp,                                   // tObject
                        coolingFluidTemperature,                                     // tAmbient
                        roundedSurface,
                        !radiationConsidered,                            // calculateRadiation
                        0.95);        // emissivity

                final double RinnersideWinding2 = Thermal.getRthNaturalConvectionPlane(PlaneType.HORIZONTAL_BOTTOM,
                        linnermax,      // length
                        hb,      // width
                        windingTemp,                                   // tObject
                        coolingFluidTemperature,                                     // tAmbient
                        roundedSurface,
                        !radiationConsidered,                            // calculateRadiation
                        0.95
                );        // emissivity
                RinnersideWinding = 1 / (1 / RinnersideWinding1 + 1 / RinnersideWinding2);
            }
            // Halving a single-plane result is the same as putting two identical surfaces in
            // parallel, since 1/(1/R + 1/R) = R/2. VERTICAL_LEFTRIGHT is exempt because its value
            // comes from the two-plane branch.
            if (th.orientation != Orientation.VERTICAL_LEFTRIGHT) {
                RinnersideWinding *= 0.5;
            }

            // The halved inner-side value is passed through weightWithSmoothFactor with the total
            // winding width before it joins front and back in parallel.
            RinnersideWinding = weightWithSmoothFactor(RinnersideWinding, windingTotalWidth);

            // Total thermal resistance winding to ambient
            RthWindingAmbient = 1 / (1 / RfrontWinding + 1 / RbackWinding + 1 / RinnersideWinding);
        }
        // Forced convection case
        else {
            // Forced convection uses only the exposed outer area loutermax·hb for the front and
            // back faces. The inner side has no path here, so the total is front and back in
            // parallel.
            final double Awinding = loutermax * hb;

            if (th.frontExposed) {
                // Index 2 of getForcedFlowLength() feeds the front face and index 3 the back. Each
                // call is told whether the opposite face is exposed.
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
                        getForcedFlowLength()[3],     // Axial component of the air flow length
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
            // When both faces are covered, the result is just the two fixed th resistances in
            // parallel.
            RthWindingAmbient = 1 / (1 / RfrontWinding + 1 / RbackWinding);
        }
        return RthWindingAmbient;
    }
}

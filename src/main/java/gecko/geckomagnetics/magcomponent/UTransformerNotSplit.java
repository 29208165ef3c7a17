/*
 * Computes two thermal resistances for a U transformer whose windings cover one leg only: winding
 * to ambient, and core to winding. Both methods read the current winding and core temperatures,
 * the thermal settings in th and the bobbin sizes hb and wb, so those must be set before a call,
 * and the result changes whenever they do. Each face gets its own resistance from the plane or gap
 * formulas, picked by orientation and convection type. The faces are then combined in parallel.
 */
package gecko.geckomagnetics.magcomponent;

import gecko.geckomagnetics.Thermal;
import gecko.geckomagnetics.ThermalData;
import gecko.geckomagnetics.windings.WindingRound;

/**
 * UTransformerNotSplit is a UTransformer whose windings all sit on one leg (the left one); its
 * windings are placed by the generic TransformerWindingPlacement. The thermal model is the one of
 * UInductorNonSplit.
 */
public class UTransformerNotSplit extends UTransformer {

    /**
     * Winding-to-ambient resistance. Natural convection is used when the air speed is below 0.5,
     * even if forced convection is chosen.
     */
    @Override
    double calculateRthWindingAmbient(double ambientTemperature) {

        double windingTemp = this.winding.temperature;
        double windingTotalWidth = this.getWindingsWidth();
        // Round-wire windings are passed to every plane formula as a rounded surface.
        boolean roundedSurface = (this.winding instanceof WindingRound);
        final boolean radiationConsidered = true;
        // Natural branch: the four faces, front, back, inner side and outer side, are each
        // computed and then combined in parallel.
        if (this.th.convectionType == ThermalData.Convection.NATURAL || th.airSpeed < 0.5) {
            double RfrontWinding, RbackWinding, RinnersideWinding, RoutersideWinding;
            // A front face that is not exposed takes the fixed frontNonExposedRth from the thermal
            // data, and no formula is used.
            if (this.th.frontExposed) {
                if (th.orientation == ThermalData.Orientation.HORIZONTAL) {
                    // Lying horizontally, the front face is the top of the winding block. Its
                    // width spans both bobbin walls, the outer leg and the winding build on both
                    // sides.
                    RfrontWinding = Thermal.getRthNaturalConvectionPlane(
                            Thermal.PlaneType.HORIZONTAL_TOP,
                            this.hb,
                            2 * this.wb + core.getOuterLegWidth() + 2 * windingTotalWidth,
                            windingTemp, ambientTemperature,
                            roundedSurface, radiationConsidered, 0.95);
                } else if (th.orientation == ThermalData.Orientation.VERTICAL_TOPDOWN) {
                    RfrontWinding = Thermal.getRthNaturalConvectionPlane(
                            Thermal.PlaneType.VERTICAL,
                            this.hb,
                            2 * this.wb + core.getOuterLegWidth() + 2 * windingTotalWidth,
                            windingTemp, ambientTemperature,
                            roundedSurface, radiationConsidered, 0.95);
                } else {
                    // In the remaining orientation the same face is vertical, but its two side
                    // lengths are passed in swapped order.
                    RfrontWinding = Thermal.getRthNaturalConvectionPlane(
                            Thermal.PlaneType.VERTICAL,
                            2 * this.wb + core.getOuterLegWidth() + 2 * windingTotalWidth,
                            this.hb,
                            windingTemp, ambientTemperature,
                            roundedSurface, radiationConsidered, 0.95);
                }
            } else {
                RfrontWinding = this.th.frontNonExposedRth;
            }
            if (this.th.backExposed) {
                if (th.orientation == ThermalData.Orientation.HORIZONTAL) {
                    // The back face mirrors the front, except that lying horizontally it faces
                    // down.
                    RbackWinding = Thermal.getRthNaturalConvectionPlane(
                            Thermal.PlaneType.HORIZONTAL_BOTTOM,
                            this.hb,
                            2 * this.wb + core.getOuterLegWidth() + 2 * windingTotalWidth,
                            windingTemp, ambientTemperature,
                            roundedSurface, radiationConsidered, 0.95);
                } else if (th.orientation == ThermalData.Orientation.VERTICAL_TOPDOWN) {
                    RbackWinding = Thermal.getRthNaturalConvectionPlane(
                            Thermal.PlaneType.VERTICAL,
                            this.hb,
                            2 * this.wb + core.getOuterLegWidth() + 2 * windingTotalWidth,
                            windingTemp, ambientTemperature,
                            roundedSurface, radiationConsidered, 0.95);
                } else {
                    RbackWinding = Thermal.getRthNaturalConvectionPlane(
                            Thermal.PlaneType.VERTICAL,
                            2 * this.wb + core.getOuterLegWidth() + 2 * windingTotalWidth,
                            this.hb,
                            windingTemp, ambientTemperature,
                            roundedSurface, radiationConsidered, 0.95);
                }
            } else {
                RbackWinding = this.th.backNonExposedRth;
            }

            // the side faces are computed without radiation
            if (th.orientation == ThermalData.Orientation.HORIZONTAL) {
                // The side faces run along the core depth LParam instead of the outer leg width.
                RinnersideWinding = Thermal.getRthNaturalConvectionPlane(
                        Thermal.PlaneType.VERTICAL,
                        core.getLParam() + 2 * this.wb + 2 * windingTotalWidth,
                        this.hb,
                        windingTemp, ambientTemperature,
                        roundedSurface, false, 0.95);
            } else if (th.orientation == ThermalData.Orientation.VERTICAL_TOPDOWN) {
                RinnersideWinding = Thermal.getRthNaturalConvectionPlane(
                        Thermal.PlaneType.VERTICAL,
                        this.hb,
                        core.getLParam() + 2 * this.wb + 2 * windingTotalWidth,
                        windingTemp, ambientTemperature,
                        roundedSurface, false, 0.95);
            } else {
                // In the remaining orientation the inner side faces down and the outer side faces
                // up.
                RinnersideWinding = Thermal.getRthNaturalConvectionPlane(
                        Thermal.PlaneType.HORIZONTAL_BOTTOM,
                        core.getLParam() + 2 * this.wb + 2 * windingTotalWidth,
                        this.hb,
                        windingTemp, ambientTemperature,
                        roundedSurface, false, 0.95);
            }
            // Only the inner side is weighted, using the total winding width; the outer side keeps
            // its plain resistance.
            RinnersideWinding = weightWithSmoothFactor(RinnersideWinding, windingTotalWidth);

            if (th.orientation == ThermalData.Orientation.HORIZONTAL) {
                RoutersideWinding = Thermal.getRthNaturalConvectionPlane(
                        Thermal.PlaneType.VERTICAL,
                        core.getLParam() + 2 * this.wb + 2 * windingTotalWidth,
                        this.hb,
                        windingTemp, ambientTemperature,
                        roundedSurface, false, 0.95);
            } else if (th.orientation == ThermalData.Orientation.VERTICAL_TOPDOWN) {
                RoutersideWinding = Thermal.getRthNaturalConvectionPlane(
                        Thermal.PlaneType.VERTICAL,
                        this.hb,
                        core.getLParam() + 2 * this.wb + 2 * windingTotalWidth,
                        windingTemp, ambientTemperature,
                        roundedSurface, false, 0.95);
            } else {
                RoutersideWinding = Thermal.getRthNaturalConvectionPlane(
                        Thermal.PlaneType.HORIZONTAL_TOP,
                        core.getLParam() + 2 * this.wb + 2 * windingTotalWidth,
                        this.hb,
                        windingTemp, ambientTemperature,
                        roundedSurface, false, 0.95);
            }
            // Parallel sum of conductances. For example 10, 10, 20 and 20 K/W give 0.1 + 0.1 +
            // 0.05 + 0.05 = 0.3 W/K, so about 3.33 K/W.
            return 1 / (1 / RfrontWinding + 1 / RbackWinding + 1 / RinnersideWinding + 1 / RoutersideWinding);
        } else { // forced convection
            // Forced branch: front, back, left and right faces. Each exposed face uses its flow
            // length from getForcedFlowLength and its area as width times hb.
            double RfrontWinding, RbackWinding, RrightWinding, RleftWinding;
            if (th.frontExposed) {

                // Flow-length index 2 belongs to the front and index 3 to the back. The boolean
                // passed is whether the opposite face is exposed too.
                RfrontWinding = Thermal.getRthForcedConvectionPlane(
                        th.airSpeed,
                        this.getForcedFlowLength()[2],
                        (2 * this.wb + core.getOuterLegWidth() + 2 * windingTotalWidth) * hb, // the area
                        th.backExposed,
                        windingTemp,
                        ambientTemperature,
                        roundedSurface, radiationConsidered, 0.95
                );
            } else {
                RfrontWinding = this.th.frontNonExposedRth;
            }
            if (th.backExposed) {
                RbackWinding = Thermal.getRthForcedConvectionPlane(
                        th.airSpeed,
                        this.getForcedFlowLength()[3],
                        (2 * this.wb + core.getOuterLegWidth() + 2 * windingTotalWidth) * hb, // the area
                        th.frontExposed,
                        windingTemp,
                        ambientTemperature,
                        roundedSurface, radiationConsidered, 0.95
                );
            } else {
                RbackWinding = this.th.backNonExposedRth;
            }

            // Infinite resistance makes 1 / RrightWinding zero, so the right face adds no
            // conductance to the sum.
            RrightWinding = Double.POSITIVE_INFINITY;

            if (th.leftExposed) {
                // The left face uses flow-length index 0 and an area that runs along the core
                // depth LParam.
                RleftWinding = Thermal.getRthForcedConvectionPlane(
                        th.airSpeed,
                        this.getForcedFlowLength()[0],
                        (2 * this.wb + core.getLParam() + 2 * windingTotalWidth) * hb, // the area
                        th.rightExposed,
                        windingTemp,
                        ambientTemperature,
                        roundedSurface, radiationConsidered, 0.95
                );
            } else {
                RleftWinding = this.th.leftNonExposedRth;
            }
            return 1 / (1 / RfrontWinding + 1 / RbackWinding + 1 / RleftWinding + 1 / RrightWinding);

        }

    }

    /**
     * Core-to-winding resistance across the air between the leg and the winding: front, back, side
     * and top/bottom paths in parallel.
     */
    @Override
    double calculateRTHCoreToWinding(double ambientTemperature) {
        double coreTemp = this.core.temperature;
        double windingTemp = this.winding.temperature;
        double windingTotalWidth = this.getWindingsWidth();


        // effective emissivity between two surfaces with emissivity 0.95 each
        double epsilon_eff = 1 / (1 / 0.95 + (1 / 0.95 - 1));

        // Every gap formula gets the higher of the two temperatures, and epsilon_eff, about 0.905,
        // for radiation between the two surfaces.
        final double RCWfront, RCWback, RCWside, RCWtopbot;
        if (th.orientation == ThermalData.Orientation.HORIZONTAL) {
            // Lying horizontally, the front gap is a horizontal gap with the flow going up.
            RCWfront = Thermal.getRthNaturalConvectionGap(
                    Thermal.GapType.HORIZONTAL,
                    this.wb, this.core.getOuterLegWidth(), this.hb * this.core.getOuterLegWidth(),
                    Math.max(windingTemp, coreTemp), ambientTemperature,
                    epsilon_eff, Thermal.ConvectionFlowDirection.UP
            );
        } else if (th.orientation == ThermalData.Orientation.VERTICAL_TOPDOWN) {
            RCWfront = Thermal.getRthNaturalConvectionGap(
                    Thermal.GapType.VERTICAL,
                    this.wb, this.hb, this.hb * this.core.getOuterLegWidth(),
                    Math.max(windingTemp, coreTemp), ambientTemperature,
                    epsilon_eff, null
            );
        } else {
            // As with the planes, the rotated orientation passes the two gap lengths swapped.
            RCWfront = Thermal.getRthNaturalConvectionGap(
                    Thermal.GapType.VERTICAL,
                    this.hb, wb, this.hb * this.core.getOuterLegWidth(),
                    Math.max(windingTemp, coreTemp), ambientTemperature,
                    epsilon_eff, null
            );
        }

        if (th.orientation == ThermalData.Orientation.HORIZONTAL) {
            RCWback = Thermal.getRthNaturalConvectionGap(
                    Thermal.GapType.HORIZONTAL,
                    this.wb, this.core.getOuterLegWidth(), this.hb * this.core.getOuterLegWidth(),
                    Math.max(windingTemp, coreTemp), ambientTemperature,
                    epsilon_eff, Thermal.ConvectionFlowDirection.DOWN
            );
        } else if (th.orientation == ThermalData.Orientation.VERTICAL_TOPDOWN) {
            // In both vertical orientations the back gap equals the front gap, since no up or down
            // side is singled out.
            RCWback = RCWfront;
        } else {
            RCWback = RCWfront;
        }

        if (th.orientation == ThermalData.Orientation.HORIZONTAL) {
            // Half the resistance of one side gap, which is two equal side gaps in parallel.
            RCWside = 0.5 * Thermal.getRthNaturalConvectionGap(
                    Thermal.GapType.VERTICAL,
                    this.wb, this.core.getLParam(), this.hb * this.core.getLParam(),
                    Math.max(windingTemp, coreTemp), ambientTemperature,
                    epsilon_eff, null
            );
        } else if (th.orientation == ThermalData.Orientation.VERTICAL_TOPDOWN) {
            RCWside = 0.5 * Thermal.getRthNaturalConvectionGap(
                    Thermal.GapType.VERTICAL,
                    this.wb, this.hb, this.hb * this.core.getLParam(),
                    Math.max(windingTemp, coreTemp), ambientTemperature,
                    epsilon_eff, null
            );
        } else {
            // In the remaining orientation the two side gaps are horizontal, one with flow up and
            // one with flow down, so they are computed apart.
            double RCWside1 = Thermal.getRthNaturalConvectionGap(
                    Thermal.GapType.HORIZONTAL,
                    this.wb, this.hb, this.hb * this.core.getLParam(),
                    Math.max(windingTemp, coreTemp), ambientTemperature,
                    epsilon_eff, Thermal.ConvectionFlowDirection.UP
            );
            double RCWside2 = Thermal.getRthNaturalConvectionGap(
                    Thermal.GapType.HORIZONTAL,
                    this.wb, this.hb, this.hb * this.core.getLParam(),
                    Math.max(windingTemp, coreTemp), ambientTemperature,
                    epsilon_eff, Thermal.ConvectionFlowDirection.DOWN
            );
            // Parallel combination of the upward and downward side gaps.
            RCWside = 1 / (1 / RCWside1 + 1 / RCWside2);
        }


        // The spare window height beyond the bobbin, split between top and bottom, gives the
        // thickness of each layer.
        double distance = (this.getWindowHeight() - this.hb) / 2;
        // Conduction as distance / (area times conductivity 0.026), with the area counted four
        // times. Example: window 20 mm, hb 18 mm gives 1 mm. A width of 5 mm and LParam of 10 mm
        // give 5e-5 m², times 4 times 0.026 is 5.2e-6, so about 192 K/W.
        RCWtopbot = distance / (windingTotalWidth * this.core.getLParam() * 4 * 0.026);


        // The parallel sum of the four paths is scaled by the winding's own thermal correction
        // factor.
        return this.winding.thermalCorrectionFactor() / (1 / RCWside + 1 / RCWfront + 1 / RCWback + 1 / RCWtopbot);

    }

    /**
     * UTransformerNotSplit places all the windings to the left side
     *
     * @return WindingCoveredLegs.LEFT
     */
    @Override
    public WindingCoveredLegs getWindingCoveredLegs() {
        return WindingCoveredLegs.LEFT;
    }

}

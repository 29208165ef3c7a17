/*
 * Models a two-phase inductor wound on a toroidal core: it works out how many wire layers fill the
 * core bore, the per-turn wire length, the winding losses and the thermal resistances between
 * winding, core and ambient. calculateCurrentAndVoltage builds one current and one voltage
 * waveform per leg, and calculateWindingLosses loops over those current waveforms. The layer count
 * from getWindingsWidth feeds the turn length, the exposed surface sizes and the convection
 * lengths. beforeSimulation and afterSimulation bracket a run by building and then clearing the
 * flux linear segments. Fields such as N, core, winding, th, wb, hb, m, NL and Rdc come from
 * InductorTwoPhase.
 */
package gecko.geckomagnetics.magcomponent;

import com.google.common.collect.ImmutableMap;

import gecko.geckomagnetics.Thermal;
import gecko.geckomagnetics.ThermalData;
import gecko.geckomagnetics.cores.ToroidCore;
import gecko.geckomagnetics.cores.UniqueLeg;
import gecko.geckomagnetics.waveforms.Waveform;
import gecko.geckomagnetics.windings.WindingLitzRound;
import gecko.geckomagnetics.windings.WindingRound;

/**
 * Toroid-specific subclass; the core type is fixed to ToroidCore through the generic parameter, so
 * core.getInnerDiameter, getOuterDiameter and getLParam are available throughout.
 */
public class ToroidInductorTwoPhase extends InductorTwoPhase<ToroidCore> {


    /**
     * Factory that builds an empty instance and hands the placement strategy and core to
     * initComponent; the last two arguments are passed as null.
     */
    public static ToroidInductorTwoPhase instance(AbstractWindingPlacementStrategy wStrat, ToroidCore toroidCore) {
        final ToroidInductorTwoPhase returnValue = new ToroidInductorTwoPhase();
        returnValue.initComponent(wStrat, toroidCore, null, null);
        return returnValue;
    }

    /**
     * Returns the radial build of the winding inside the bore: the layer count m times one wire
     * thickness, also storing the first layer's turn count in NL. Layers are filled from the bore
     * wall inward, each on a circle smaller by one thickness, until all N turns fit. Example:
     * inner diameter 20, thickness 1, N 100 gives R1 9.5, 59 turns, then R1 8.5, 53 more turns, so
     * m is 2 and the width is 2.
     */
    @Override
    public double getWindingsWidth() {
        double totalThickness = this.winding.getWindingThickness();
        double winding_width = 0;
        int Nremain = this.N;

        // Wire centres of the outermost layer sit half a thickness inside the bore wall.
        double R1 = (this.core.getInnerDiameter() - totalThickness) / 2;  // radius of the current layer's wire centres
        double R2 = totalThickness / 2;  // half the wire thickness

        // Tries at most 98 layers.
        for (int i = 1; i < 99; i++) {
            // The layers have reached the bore centre, so m is forced to 99 and the width becomes
            // 99 thicknesses.
            if (R1 <= 0) {
                m = 99;
                break;
            }

            // Each wire of radius R2 on a circle of radius R1 spans an angle of 2·asin(R2/R1), so
            // floor(π / asin(R2/R1)) wires fit around the circle.
            int n = (int) (Math.floor(Math.PI / Math.asin((R2) / (R1))));

            if (i == 1) {
                NL = n;
            }

            Nremain = Nremain - n;

            // The current layer holds the last turns, so its index is the layer count.
            if (Nremain <= 0) {
                m = i;
                break;
            }

            // The next layer lies one full wire thickness further in.
            R1 = R1 - totalThickness;

        }

        winding_width = m * totalThickness;

        return winding_width;
    }


    /**
     * Clears the loss accumulators and then adds, for every current waveform, DC, skin,
     * AC-conduction and proximity losses. The winding's harmonic magnitudes are set first in each
     * pass because the loss calls after it read them from the winding. Rdc is overwritten each
     * pass, so it keeps the last waveform's value.
     */
    @Override
    public void calculateWindingLosses() {

        double Pprox_outer = 0, Pprox_inner = 0;

        // Turn length seen as an inner part plus an outer part. Example: lParam 10, width 2, outer
        // diameter 40, inner diameter 20 gives 12 inner and 12 + 2·(10 + 2) = 36 outer, so lavg is
        // 48.
        lavg_inner = this.core.getLParam() + getWindingsWidth();
        // The outer part also crosses both radial faces of the core, each one core wall plus the
        // winding build.
        lavg_outer = this.core.getLParam() + getWindingsWidth() + 2 * ((this.core.getOuterDiameter() - this.core.getInnerDiameter()) / 2 + getWindingsWidth());

        double lavg = lavg_inner + lavg_outer;

        _simulationResult.windingLosses.clearValues();

        for (Waveform wf : currentWaveforms.values()) {
            winding.setCurrentHarmonicMagnitudes(wf.getHarmonicMagnitudes());

            // The first loss parameter is used as the resistance per unit length.
            double RDC = winding.getLossParameters(wf.waveformFrequency)[0];

            // For litz wire the per-strand value is divided by the strand count, as for strands in
            // parallel.
            if (this.winding instanceof WindingLitzRound) {
                RDC /= ((WindingLitzRound) this.winding).getNumberStrands();
            }

            // Total DC resistance: length per turn times turns times resistance per length.
            Rdc = lavg * this.N * RDC;

            // Harmonic 0 is the DC component, so its amplitude is the DC current.
            double i_dc = wf.getHarmonicMagnitudes()[0].amp;

            _simulationResult.windingLosses._dc += lavg * this.N * RDC * i_dc * i_dc;

            double Pskin_single = winding.calculateSkinLosses(wf.getHarmonicMagnitudes());
            double acSingle     = getIRms(this.winding, Rdc);

            // The AC-conduction share from getIRms is taken out of the skin term and reported on
            // its own, so the two add up to the full skin-based loss.
            _simulationResult.windingLosses._skin += this.N * Pskin_single * lavg - acSingle;
            _simulationResult.windingLosses._acConduction += acSingle;

            // Proximity loss for the whole toroid winding, scaled by the turn length.
            _simulationResult.windingLosses._prox += lavg * this.winding.calculateProximityLossesInToroid(wf.getHarmonicMagnitudes(), this.core, this.N);
        }
    }

    /**
     * Must run before a simulation so flux linear segments exist; afterSimulation discards them
     * again.
     */
    @Override
    public void beforeSimulation() {
        findFluxLinearSegments();
    }

    @Override
    public void afterSimulation() {
        clearFluxLinearSegments();
    }

    /**
     * Winding-to-ambient thermal resistance as the parallel sum of every outer surface. Air speed
     * below 0.5 is handled as natural convection even if forced convection is chosen. A surface
     * not marked exposed uses the user-given resistance from th instead of a convection value.
     * Orientation decides whether a surface is handled as a vertical plate or as a horizontal
     * plate facing up or down.
     */
    @Override
    double calculateRthWindingAmbient(double ambientTemperature) {
        double coreTemp = this.core.temperature;
        double windingTemp = this.winding.temperature;
        double windingTotalWidth = getWindingsWidth();
        boolean roundedSurface = this.winding instanceof WindingRound;

        if (this.th.convectionType == ThermalData.Convection.NATURAL || this.th.airSpeed < 0.5) {

            double RfrontWinding, RbackWinding, RtopWinding, RbottomWinding, RleftWinding, RrightWinding, RinnersideWinding;

            if (th.frontExposed) {
                if (this.th.orientation == ThermalData.Orientation.HORIZONTAL) {
                    // Flat face of the winding ring: length is the mean circumference π·(OD +
                    // ID)/2, width is the radial span OD − ID plus the winding build on both
                    // sides.
                    RfrontWinding = Thermal.getRthNaturalConvectionPlane(Thermal.PlaneType.HORIZONTAL_TOP, Math.PI * (this.core.getOuterDiameter() + this.core.getInnerDiameter()) / 2, this.core.getOuterDiameter() - this.core.getInnerDiameter() + 2 * windingTotalWidth, windingTemp, ambientTemperature, this.winding instanceof WindingRound, true, 0.95);
                } else {
                    RfrontWinding = Thermal.getRthNaturalConvectionPlane(Thermal.PlaneType.VERTICAL, Math.PI * (this.core.getOuterDiameter() + this.core.getInnerDiameter()) / 2, this.core.getOuterDiameter() - this.core.getInnerDiameter() + 2 * windingTotalWidth, windingTemp, ambientTemperature, this.winding instanceof WindingRound, true, 0.95);
                }
            } else {
                RfrontWinding = this.th.frontNonExposedRth;
            }

            if (th.backExposed) {
                if (this.th.orientation == ThermalData.Orientation.HORIZONTAL) {
                    RbackWinding = Thermal.getRthNaturalConvectionPlane(Thermal.PlaneType.HORIZONTAL_BOTTOM, Math.PI * (this.core.getOuterDiameter() + this.core.getInnerDiameter()) / 2, this.core.getOuterDiameter() - this.core.getInnerDiameter() + 2 * windingTotalWidth, windingTemp, ambientTemperature, this.winding instanceof WindingRound, true, 0.95);
                } else {
                    RbackWinding = Thermal.getRthNaturalConvectionPlane(Thermal.PlaneType.VERTICAL, Math.PI * (this.core.getOuterDiameter() + this.core.getInnerDiameter()) / 2, this.core.getOuterDiameter() - this.core.getInnerDiameter() + 2 * windingTotalWidth, windingTemp, ambientTemperature, this.winding instanceof WindingRound, true, 0.95);
                }
            } else {
                RbackWinding = this.th.backNonExposedRth;
            }

            if (th.topExposed) {
                if (this.th.orientation == ThermalData.Orientation.HORIZONTAL) {
                    // Outer side surfaces: core height plus twice the build by half the outer
                    // circumference including the winding. The VERTICAL_LEFTRIGHT case swaps the
                    // two dimensions.
                    RtopWinding = Thermal.getRthNaturalConvectionPlane(Thermal.PlaneType.VERTICAL, this.core.getLParam() + 2 * windingTotalWidth, Math.PI * (this.core.getOuterDiameter() + 2 * windingTotalWidth) / 2, windingTemp, ambientTemperature, false, true, 0.95);
                } else if (this.th.orientation == ThermalData.Orientation.VERTICAL_TOPDOWN) {
                    RtopWinding = Thermal.getRthNaturalConvectionPlane(Thermal.PlaneType.HORIZONTAL_TOP, this.core.getLParam() + 2 * windingTotalWidth, Math.PI * (this.core.getOuterDiameter() + 2 * windingTotalWidth) / 2, windingTemp, ambientTemperature, false, true, 0.95);
                } else {  // this.th.orientation == ThermalData.Orientation.VERTICAL_LEFTRIGHT
                    RtopWinding = Thermal.getRthNaturalConvectionPlane(Thermal.PlaneType.VERTICAL, Math.PI * (this.core.getOuterDiameter() + 2 * windingTotalWidth) / 2, this.core.getLParam() + 2 * windingTotalWidth, windingTemp, ambientTemperature, false, true, 0.95);
                }
            } else {
                RtopWinding = this.th.topNonExposedRth;
            }

            if (th.bottomExposed) {
                if (this.th.orientation == ThermalData.Orientation.HORIZONTAL) {
                    RbottomWinding = Thermal.getRthNaturalConvectionPlane(Thermal.PlaneType.VERTICAL, this.core.getLParam() + 2 * windingTotalWidth, Math.PI * (this.core.getOuterDiameter() + 2 * windingTotalWidth) / 2, windingTemp, ambientTemperature, false, true, 0.95);
                } else if (this.th.orientation == ThermalData.Orientation.VERTICAL_TOPDOWN) {
                    RbottomWinding = Thermal.getRthNaturalConvectionPlane(Thermal.PlaneType.HORIZONTAL_BOTTOM, this.core.getLParam() + 2 * windingTotalWidth, Math.PI * (this.core.getOuterDiameter() + 2 * windingTotalWidth) / 2, windingTemp, ambientTemperature, false, true, 0.95);
                } else {  // this.th.orientation == ThermalData.Orientation.VERTICAL_LEFTRIGHT
                    RbottomWinding = Thermal.getRthNaturalConvectionPlane(Thermal.PlaneType.VERTICAL, Math.PI * (this.core.getOuterDiameter() + 2 * windingTotalWidth) / 2, this.core.getLParam() + 2 * windingTotalWidth, windingTemp, ambientTemperature, false, true, 0.95);
                }
            } else {
                RbottomWinding = this.th.bottomNonExposedRth;
            }

            if (th.leftExposed) {
                if (this.th.orientation == ThermalData.Orientation.HORIZONTAL) {
                    RleftWinding = Thermal.getRthNaturalConvectionPlane(Thermal.PlaneType.VERTICAL, this.core.getLParam() + 2 * windingTotalWidth, Math.PI * (this.core.getOuterDiameter() + 2 * windingTotalWidth) / 2, windingTemp, ambientTemperature, false, true, 0.95);
                } else if (this.th.orientation == ThermalData.Orientation.VERTICAL_LEFTRIGHT) {
                    RleftWinding = Thermal.getRthNaturalConvectionPlane(Thermal.PlaneType.HORIZONTAL_TOP, this.core.getLParam() + 2 * windingTotalWidth, Math.PI * (this.core.getOuterDiameter() + 2 * windingTotalWidth) / 2, windingTemp, ambientTemperature, false, true, 0.95);
                } else {  // this.th.orientation == ThermalData.Orientation.VERTICAL_TOPDOWN
                    RleftWinding = Thermal.getRthNaturalConvectionPlane(Thermal.PlaneType.VERTICAL, Math.PI * (this.core.getOuterDiameter() + 2 * windingTotalWidth) / 2, this.core.getLParam() + 2 * windingTotalWidth, windingTemp, ambientTemperature, false, true, 0.95);
                }
            } else {
                RleftWinding = this.th.leftNonExposedRth;
            }

            if (th.rightExposed) {
                if (this.th.orientation == ThermalData.Orientation.HORIZONTAL) {
                    RrightWinding = Thermal.getRthNaturalConvectionPlane(Thermal.PlaneType.VERTICAL, this.core.getLParam() + 2 * windingTotalWidth, Math.PI * (this.core.getOuterDiameter() + 2 * windingTotalWidth) / 2, windingTemp, ambientTemperature, false, true, 0.95);
                } else if (this.th.orientation == ThermalData.Orientation.VERTICAL_LEFTRIGHT) {
                    RrightWinding = Thermal.getRthNaturalConvectionPlane(Thermal.PlaneType.HORIZONTAL_BOTTOM, this.core.getLParam() + 2 * windingTotalWidth, Math.PI * (this.core.getOuterDiameter() + 2 * windingTotalWidth) / 2, windingTemp, ambientTemperature, false, true, 0.95);
                } else {  // this.th.orientation == ThermalData.Orientation.VERTICAL_TOPDOWN
                    RrightWinding = Thermal.getRthNaturalConvectionPlane(Thermal.PlaneType.VERTICAL, Math.PI * (this.core.getOuterDiameter() + 2 * windingTotalWidth) / 2, this.core.getLParam() + 2 * windingTotalWidth, windingTemp, ambientTemperature, false, true, 0.95);
                }
            } else {
                RrightWinding = this.th.rightNonExposedRth;
            }

            // The bore surface only counts while the winding build is under a quarter of the inner
            // diameter; otherwise it gets infinite resistance, and 1/∞ adds nothing to the
            // parallel sum.
            if (windingTotalWidth < this.core.getInnerDiameter() * 0.5 / 2) {
                if (this.th.orientation == ThermalData.Orientation.HORIZONTAL) {
                    RinnersideWinding = Thermal.getRthNaturalConvectionPlane(Thermal.PlaneType.VERTICAL, this.core.getLParam() + 2 * windingTotalWidth, Math.PI * (this.core.getInnerDiameter() - 2 * windingTotalWidth), windingTemp, ambientTemperature, this.winding instanceof WindingRound, false, 0.95);
                } else {
                    // With the toroid upright the bore wall is handled as an upward half and a
                    // downward half, each half the remaining bore circumference, then combined in
                    // parallel.
                    double RinnersideWinding1 = Thermal.getRthNaturalConvectionPlane(Thermal.PlaneType.HORIZONTAL_TOP, Math.PI * (this.core.getInnerDiameter() - 2 * windingTotalWidth) / 2, this.core.getLParam() + 2 * windingTotalWidth, windingTemp, ambientTemperature, this.winding instanceof WindingRound, false, 0.95);
                    double RinnersideWinding2 = Thermal.getRthNaturalConvectionPlane(Thermal.PlaneType.HORIZONTAL_BOTTOM, Math.PI * (this.core.getInnerDiameter() - 2 * windingTotalWidth) / 2, this.core.getLParam() + 2 * windingTotalWidth, windingTemp, ambientTemperature, this.winding instanceof WindingRound, false, 0.95);

                    RinnersideWinding = 1 / (1 / RinnersideWinding1 + 1 / RinnersideWinding2);
                }
            } else {
                RinnersideWinding = Double.POSITIVE_INFINITY;
            }

            return 1 / (1 / RfrontWinding + 1 / RbackWinding + 1 / RtopWinding + 1 / RbottomWinding + 1 / RleftWinding + 1 / RrightWinding + 1 / RinnersideWinding);
        } else {

            double RfrontWinding, RbackWinding, RtopWinding, RbottomWinding, RleftWinding, RrightWinding;

            // Flow lengths for forced convection. The face facing the flow gets the larger of the
            // other two lengths.
            double LFrontBack, LRightLeft, LTopBottom;

            switch (th.forcedAirFlow) {
                case FRONTBACK:
                    LRightLeft = core.getOuterDiameter() + 2 * windingTotalWidth + core.getLParam() + 2 * windingTotalWidth;
                    LTopBottom = core.getOuterDiameter() + 2 * windingTotalWidth + core.getLParam() + 2 * windingTotalWidth;
                    LFrontBack = Math.max(LRightLeft, LTopBottom);
                    break;
                case LEFTRIGHT:
                    LFrontBack = core.getOuterDiameter() + 2 * windingTotalWidth + core.getLParam() + 2 * windingTotalWidth;
                    LTopBottom = Math.PI * (core.getOuterDiameter() + 2 * windingTotalWidth) / 2;
                    LRightLeft = Math.max(LFrontBack, LTopBottom);
                    break;
                case TOPBOTTOM:
                    LRightLeft = Math.PI * (core.getOuterDiameter() + 2 * windingTotalWidth) / 2;
                    LFrontBack = core.getOuterDiameter() + 2 * windingTotalWidth + core.getLParam() + 2 * windingTotalWidth;
                    LTopBottom = Math.max(LFrontBack, LRightLeft);
                    break;
                default:
                    LFrontBack = 0;
                    LTopBottom = 0;
                    LRightLeft = 0;
                    break;
            }

            // Front and back faces are taken as full discs with the winding's outer radius.
            double AFrontBack = (core.getOuterDiameter() + 2 * windingTotalWidth) / 2 * (core.getOuterDiameter() + 2 * windingTotalWidth) / 2 * Math.PI;

            if (th.frontExposed) {
                // The opposite face's exposure flag is passed on together with the face's own
                // length and area.
                RfrontWinding = Thermal.getRthForcedConvectionPlane(th.airSpeed, LFrontBack, AFrontBack, th.backExposed, windingTemp, ambientTemperature, false, true, 0.95);
            } else {
                RfrontWinding = this.th.frontNonExposedRth;
            }

            if (th.backExposed) {
                RbackWinding = Thermal.getRthForcedConvectionPlane(th.airSpeed, LFrontBack, AFrontBack, th.frontExposed, windingTemp, ambientTemperature, false, true, 0.95);
            } else {
                RbackWinding = this.th.backNonExposedRth;
            }

            double ATopBottom = Math.PI * (core.getOuterDiameter() + 2 * windingTotalWidth) / 2 * (core.getLParam() + 2 * windingTotalWidth);
            if (th.topExposed) {
                RtopWinding = Thermal.getRthForcedConvectionPlane(th.airSpeed, LTopBottom, ATopBottom, th.bottomExposed, windingTemp, ambientTemperature, false, true, 0.95);
            } else {
                RtopWinding = this.th.topNonExposedRth;
            }

            if (th.bottomExposed) {
                RbottomWinding = Thermal.getRthForcedConvectionPlane(th.airSpeed, LTopBottom, ATopBottom, th.topExposed, windingTemp, ambientTemperature, false, true, 0.95);
            } else {
                RbottomWinding = this.th.bottomNonExposedRth;
            }

            // Left and right sides reuse the top and bottom area.
            double ALeftRight = ATopBottom;

            if (th.leftExposed) {
                RleftWinding = Thermal.getRthForcedConvectionPlane(th.airSpeed, LRightLeft, ALeftRight, th.rightExposed, windingTemp, ambientTemperature, false, true, 0.95);
            } else {
                RleftWinding = this.th.leftNonExposedRth;
            }

            if (th.rightExposed) {
                RrightWinding = Thermal.getRthForcedConvectionPlane(th.airSpeed, LRightLeft, ALeftRight, th.leftExposed, windingTemp, ambientTemperature, false, true, 0.95);
            } else {
                RrightWinding = this.th.rightNonExposedRth;
            }

            return 1 / (1 / RleftWinding + 1 / RrightWinding + 1 / RtopWinding + 1 / RbottomWinding + 1 / RfrontWinding + 1 / RbackWinding);
        }
    }

    /**
     * Returns a fixed, very large resistance, so in a parallel network almost no heat takes a
     * direct core-to-ambient path.
     */
    @Override
    double calculateRthCoreAmbient(double ambientTemperature) {
        return 9999;  // practically no direct path from the core to ambient
    }

    /**
     * Core-to-winding resistance across the bobbin gap as two gap paths in parallel: the
     * cylindrical walls (height times π·(OD + ID)) and the annular faces (mean circumference times
     * radial wall). Horizontal and upright orientations swap which path is a vertical gap and
     * which a horizontal one.
     */
    @Override
    double calculateRTHCoreToWinding(double ambientTemperature) {
        double coreTemp = this.core.temperature;
        double windingTemp = this.winding.temperature;
        // Two facing surfaces of emissivity 0.95: 1/(1/0.95 + 1/0.95 − 1) ≈ 0.905.
        double epsilon_eff = 1 / (1 / 0.95 + (1 / 0.95 - 1));

        if (this.th.orientation == ThermalData.Orientation.HORIZONTAL) {
            // The gap width has a floor of 0.5·0.001 so a zero bobbin gap still gives a finite
            // gap, and the hotter of winding and core sets the temperature.
            double RCW1 = Thermal.getRthNaturalConvectionGap(Thermal.GapType.VERTICAL, Math.max(this.wb, 0.5 * 0.001), this.core.getLParam(), this.core.getLParam() * this.core.getOuterDiameter() * Math.PI + this.core.getLParam() * this.core.getInnerDiameter() * Math.PI, Math.max(windingTemp, coreTemp), ambientTemperature, epsilon_eff, Thermal.ConvectionFlowDirection.UP);
            double RCW2 = Thermal.getRthNaturalConvectionGap(Thermal.GapType.HORIZONTAL, Math.max(this.wb, 0.5 * 0.001), this.core.getLParam(), Math.PI * (this.core.getOuterDiameter() + this.core.getInnerDiameter()) / 2 * (this.core.getOuterDiameter() - this.core.getInnerDiameter()) / 2, Math.max(windingTemp, coreTemp), ambientTemperature, epsilon_eff, Thermal.ConvectionFlowDirection.UP);

            return 1 / (1 / RCW1 + 1 / RCW2);
        } else {
            double RCW1 = Thermal.getRthNaturalConvectionGap(Thermal.GapType.HORIZONTAL, Math.max(this.wb, 0.5 * 0.001), this.core.getLParam(), this.core.getLParam() * this.core.getOuterDiameter() * Math.PI + this.core.getLParam() * this.core.getInnerDiameter() * Math.PI, Math.max(windingTemp, coreTemp), ambientTemperature, epsilon_eff, Thermal.ConvectionFlowDirection.UP);
            double RCW2 = Thermal.getRthNaturalConvectionGap(Thermal.GapType.VERTICAL, Math.max(this.wb, 0.5 * 0.001), this.core.getLParam(), Math.PI * (this.core.getOuterDiameter() + this.core.getInnerDiameter()) / 2 * (this.core.getOuterDiameter() - this.core.getInnerDiameter()) / 2, Math.max(windingTemp, coreTemp), ambientTemperature, epsilon_eff, Thermal.ConvectionFlowDirection.UP);

            return 1 / (1 / RCW1 + 1 / RCW2);
        }
    }

    /**
     * At most one error is reported, because the second check only runs when the height check
     * passes.
     */
    @Override
    void checkBobbinSize() {
        // The bobbin height is limited by the inner circumference π·ID.
        if (this.hb >= this.core.getInnerDiameter() * Math.PI) {
            addErrorMessage("Bobbin height (" + this.hb + ") cannot be larger than the total core inner circumference.");
        } else if (this.wb >= this.core.getInnerDiameter() / 2) {
            addErrorMessage("Bobbin gap (" + this.wb + ") cannot be larger than " + "half then inner core diameter");
        }

    }

    /**
     * The copy starts with empty inner and outer winding lists and carries over the last DC
     * resistance.
     */
    @Override
    protected ToroidInductorTwoPhase particularCopy() {
        final ToroidInductorTwoPhase newToroidInductor = (ToroidInductorTwoPhase) super.particularCopy();

        newToroidInductor.innerWindings.clear();
        newToroidInductor.outerWindings.clear();
        newToroidInductor.Rdc = this.Rdc;

        return newToroidInductor;
    }

    @Override
    void setWindingsLengths() {

    }

    /**
     * After the base class has set the single current and voltage waveforms, each of the two legs
     * gets an unshifted, unscaled (shift 0, scale 1) relabelled copy. Because
     * calculateWindingLosses iterates these maps, its loss terms are summed once per leg.
     */
    @Override
    public void calculateCurrentAndVoltage(boolean extended) {
        super.calculateCurrentAndVoltage(extended);
        this.currentWaveforms = ImmutableMap.of(UniqueLeg.LEFT, this.currentWaveform.get_shifted_and_scaled("Current In", 0, 1), UniqueLeg.RIGHT, this.currentWaveform.get_shifted_and_scaled("Current Out", 0, 1));
        this.voltageWaveforms = ImmutableMap.of(UniqueLeg.LEFT, this.voltageWaveform.get_shifted_and_scaled("V1", 0, 1), UniqueLeg.RIGHT, this.voltageWaveform.get_shifted_and_scaled("V2", 0, 1));
    }

    /**
     * Reports two phases, matching the two entries in the waveform maps.
     */
    @Override
    public int getNumPhase() {
        return 2;
    }
}

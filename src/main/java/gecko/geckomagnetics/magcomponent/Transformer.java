/*
 * Models a two-winding transformer on one magnetic core. It turns the input and output current
 * waveforms into a combined excitation waveform, derives the flux density from it, and computes
 * per-side DC, skin and proximity losses and a leakage (stray) inductance. The conductor lists in
 * allTransformerWindings, split into inner and outer lists per side, drive both calculations.
 * initComponent must run first so RDCs and wtsc exist, and setWindingsLengths must fill each
 * conductor's individualLength before the loss and inductance sums use them. Most results are
 * doubled because the conductor lists describe half of the winding geometry.
 */
package gecko.geckomagnetics.magcomponent;

import com.google.common.collect.ImmutableMap;

import gecko.geckomagnetics.BobbinDimensions;
import gecko.geckomagnetics.ConductorMaterial;
import gecko.geckomagnetics.TransformerWindings;
import gecko.geckomagnetics.WindingLosses;
import gecko.geckomagnetics.WindingPrimSecStrategy;
import gecko.geckomagnetics.WindingsTransformerStrategyContext;
import gecko.geckomagnetics.ZSymmetricPartialInductances;
import gecko.geckomagnetics.cores.Core;
import gecko.geckomagnetics.cores.CoreRect;
import gecko.geckomagnetics.cores.CoreRectWithRoundCenter;
import gecko.geckomagnetics.cores.ECore;
import gecko.geckomagnetics.cores.PCore;
import gecko.geckomagnetics.gui.guielements.MagneticComponentTypes;
import gecko.geckomagnetics.helpers.UnitFormattersHardcoded;
import gecko.geckomagnetics.waveforms.HarmonicMagnitude;
import gecko.geckomagnetics.waveforms.Waveform;
import gecko.geckomagnetics.windings.AirGapConductor;
import gecko.geckomagnetics.windings.Conductor;
import gecko.geckomagnetics.windings.PhysicalConductor;
import gecko.geckomagnetics.windings.Winding;
import gecko.geckomagnetics.windings.WindingAbstract;
import gecko.geckomagnetics.windings.WindingFoil;
import gecko.geckomagnetics.windings.WindingLitzRound;
import gecko.geckomagnetics.windings.WindingLossesCalculatorMixed;
import gecko.geckomagnetics.windings.WindingManager;
import gecko.geckomagnetics.windings.WindingRect;
import gecko.geckomagnetics.windings.WindingRound;
import gecko.geckomagnetics.windings.WindingSolidRound;
import gecko.geckomagnetics.windings.WindingType;
import gecko.geckomagnetics.windings.WindingXFilar;
import gecko.peec.PeecCell;
import gecko.peec.PeecCylinderLoop;
import gecko.peec.PeecShapeLoop;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Logger;

/**
 * Class for magnetic transformers
 */
@Deprecated
public abstract class Transformer<T extends Core> extends MagneticComponentSingleFlux<T> {

    /**
     * Used for fine-grained tracing of the loss calculation steps; the messages go out at FINE and
     * FINEST levels.
     */
    private static final Logger logger = Logger.getLogger(Transformer.class.getName());

    /**
     * Written by calculateLsigma(); it keeps its previous value when the core is neither a
     * CoreRectWithRoundCenter nor a CoreRect.
     */
    public double LSigma;     //Für E Kern
    /**
     * Index 0 is the primary and index 1 the secondary; the length of this array also sets the
     * size of RDCs in initComponent.
     */
    protected int[] Ns;  //Nominale Windungszahl - nur für Multiwinding Transformer

    /**
     * Used per winding in getWindingsWidth and in the vertical leakage formula, where layer count
     * times twice the conductor radius gives the winding build.
     */
    protected int[] ms; //Number of turn in vertical direction

    protected int[] NLs; //Number of turn in horizontal direction
    /**
     * Kept for compatibility; calculateWindingLosses takes its harmonics from the stored waveforms
     * instead.
     */
    @Deprecated    protected double[][] WindingCurrentHarmonicsMagnitudes;
    /**
     * Input-side current, set only through the two-argument setCurrentWaveform; its harmonics feed
     * the primary winding during loss calculation.
     */
    private Waveform currentWaveform_in;
    /**
     * Output-side current, set with the input waveform; its harmonics feed the secondary winding.
     */
    private Waveform currentWaveform_out;
    /**
     * Per-side loss record, index 0 primary and 1 secondary; calculateWindingLosses zeroes and
     * refills both on every call, and the info text reads them afterwards.
     */
    final WindingLosses[] losses = {new WindingLosses(), new WindingLosses()};
    /**
     * Harmonics of the input current (before turns ratio). Sorted by frequency of harmonic.
     * todo is this list needed at all?
     */
    @Deprecated    protected HarmonicMagnitude[] currentHarmonicsMagnitudes_in;
    /**
     * Harmonics of the output current. Sorted by frequency of harmonic.
     */
    @Deprecated    protected HarmonicMagnitude[] currentHarmonicsMagnitudes_out;
    /**
     * Divisor in both leakage formulas of calculateLsigma; as floating-point division, leaving it
     * at 0 gives Infinity or NaN rather than an exception.
     */
    int numberOfSecondaryAfterPrimary = 0;
    /**
     * Per-side DC resistance, zero-filled when initComponent allocates it and filled by
     * calculateWindingLosses; getWindingDCResistanceInfo reads it.
     */
    protected double[] RDCs;
    protected int primSecDistUsed = 0;
    /**
     * Contains all the winding definitions, including number of windings
     */
    protected TransformerWindings allTransformerWindings;
    /**
     * Sums of DC, skin and proximity losses per side, reset at the start of calculateWindingLosses
     * and set at its end.
     */
    protected double primaryWindingLossesTotal, secondaryWindingLossesTotal;

    /**
     * for convenience to not have to do a cast all the time
     */
    public WindingsTransformerStrategyContext wtsc;

    /**
     * Runs the superclass setup first, then sizes RDCs from Ns, so Ns must already be assigned;
     * the strategy context is cached for getWindingInfoWithNumberTurns, and the non-null check on
     * windings only fires when assertions are enabled.
     */
    @Override
    public void initComponent(AbstractWindingPlacementStrategy wStrat, T core, WindingsTransformerStrategyContext wtsc, WindingManager wm) {
        super.initComponent(wStrat, core, wtsc, wm);
        RDCs = new double[Ns.length];
        this.wtsc = wtsc;

        assertWindingsNonZero();
    }

    /**
     * Finds all possible winding combinations (litz wires) that fit in a transformer
     *
     * @return A multidimensional array. First index specifies the combination, second index specifies windings of the combination.
     */
    public static Winding[][] findAllPossibleWindingCombinations(Core transformerCore, WindingType[] transformerWindings,
                                                                 double[] fillFactors, int[] numberOfTurns, ConductorMaterial[] windingMaterials, List<WindingLitzRound> availableLitzWires,
                                                                 double isolationSpace, BobbinDimensions bobbin, double totalAreaOfWindow) {
        // Builds the Cartesian product of winding choices. Each non-litz entry yields one winding,
        // and each litz entry yields every litz wire that fits its fill factor, with the window
        // area split evenly among the windings. The row count is the product of the litz option
        // counts; if any litz entry has no fitting wire the product is 0 and an array with no rows
        // is returned.
        Winding[] windings = new Winding[transformerWindings.length];
        int[] windingPossibilities = new int[transformerWindings.length];
        List<List<WindingLitzRound>> usableLitzWires = new ArrayList<>();
        int noOfPossibleCombinations = 1;
        for (int i = 0; i < windings.length; i++) {
            if (transformerWindings[i] == WindingType.LITZROUND) {
                windings[i] = null;
                // The list's size equals i at this point, so add(i, ...) appends and keeps list
                // position aligned with the winding index.
                usableLitzWires.add(i, MagneticComponent.getLitzRoundWindingsFromFillFactor(fillFactors[i], totalAreaOfWindow / windings.length, numberOfTurns[i], windingMaterials[i], availableLitzWires, transformerCore.temperature));
                windingPossibilities[i] = usableLitzWires.get(i).size();
                noOfPossibleCombinations *= windingPossibilities[i];
            } else {
                usableLitzWires.add(i, null);
                double windowHeight = transformerCore.getWindowHeight();
                double bobbinHeight = bobbin.getBobbinHeight(windowHeight);
                // Non-litz windings are built once from the fill factor and then copied into every
                // row below.
                windings[i] = createWindingFromFillFactor(totalAreaOfWindow / windings.length, isolationSpace, bobbinHeight, windowHeight, fillFactors[i], transformerWindings[i], numberOfTurns[i], windingMaterials[i], transformerCore.temperature);
                windingPossibilities[i] = 1;
            }
        }

        // Rows are combinations and columns are windings; cells for litz windings start as null
        // and are filled per column further down.
        Winding[][] allPossibleWindingCombinations = new Winding[noOfPossibleCombinations][windings.length];
        int remainingCombinations = noOfPossibleCombinations;
        if (noOfPossibleCombinations == 0) {
            return allPossibleWindingCombinations;
        }

        for (int i = 0; i < windings.length; i++) {
            if (windings[i] != null) {
                for (int j = 0; j < noOfPossibleCombinations; j++) {
                    allPossibleWindingCombinations[j][i] = windings[i];
                }
            } else { // litz wires - todo check if this works
                List<WindingLitzRound> particularLitzWireList = usableLitzWires.get(i);
                // remainingCombinations shrinks by each litz column's option count, so later litz
                // columns cycle faster. With option counts 2 and 3 (6 rows), the first column gets
                // run length 3 (A A A B B B) and the second run length 1 (X Y Z X Y Z).
                remainingCombinations /= windingPossibilities[i];
                int otherCombinations = noOfPossibleCombinations / windingPossibilities[i];
                // Each wire fills otherCombinations cells of the column: it starts at the first
                // still-empty row, writes a run of remainingCombinations rows, then jumps over the
                // runs reserved for the other wires. In the second column above, X lands on rows 0
                // and 3 by jumping from 0 by 1*(3-1)+1.
                for (WindingLitzRound litzWire : particularLitzWireList) {
                    int j = 0;
                    int totalInserted = 0;
                    int insertedInARow = 0;
                    boolean startFound = false;
                    while (!startFound) {
                        if (allPossibleWindingCombinations[j][i] == null) {
                            startFound = true;
                        } else {
                            j++;
                        }
                    }
                    while (j < noOfPossibleCombinations && totalInserted < otherCombinations) {
                        allPossibleWindingCombinations[j][i] = litzWire;
                        totalInserted++;
                        if (++insertedInARow == remainingCombinations) {
                            j += insertedInARow * (windingPossibilities[i] - 1) + 1;
                            insertedInARow = 0;
                        } else {
                            j++;
                        }
                    }
                }

            }

        }
        return allPossibleWindingCombinations;
    }

    /**
     *
     * This Domain method calculates the resistance (DC), proximity and skin losses of a general transformer
     *
     */
    @Override
    public void calculateWindingLosses() {
        // Works in a fixed order: reset totals, push current harmonics into the windings, set
        // air-gap mirror MMF currents from the flux harmonics, compute DC and skin losses per
        // side, then proximity losses by one of two paths. Both paths double half-geometry
        // results. It reads the allTransformerWindings field directly, so the field must already
        // hold the inner and outer lists of both sides.
        logger.fine("Winding Losses");

        // uSplit is true only for a UTransformerSplit, which the cast here requires to also be a
        // UTransformer; the second mirror and outer-winding lists exist only for that case.
        boolean uSplit = false;
        //check for the end point of u, Foundation of u transformer
        UTransformer uTransformer = null;

        if (this instanceof UTransformer) {
            uTransformer = (UTransformer) this;
            if (uTransformer instanceof UTransformerSplit) {
                uSplit = true;
            }
        }

        _simulationResult.clearWindingLosses();
        primaryWindingLossesTotal = 0;
        secondaryWindingLossesTotal = 0;
        losses[0]._dc = 0;
        losses[0]._skin = 0;
        losses[0]._prox = 0;
        losses[1]._dc = 0;
        losses[1]._skin = 0;
        losses[1]._prox = 0;

        // Only the first two windings are checked: the direct per-conductor proximity path is
        // taken only when neither is a PEEC model conductor, otherwise the mixed calculator is
        // used.
        boolean onlyNonPeecWindings = !_windings.get(0).isPEECModelConductor() && !_windings.get(1).isPEECModelConductor();

        // Flux-density harmonics drive the air-gap mirror currents, and the current harmonics of
        // each side drive the winding losses.
        HarmonicMagnitude[] deltaB = fluxDensityWaveform.getHarmonicMagnitudes();
        HarmonicMagnitude[] hm_in = currentWaveform_in.getHarmonicMagnitudes();
        HarmonicMagnitude[] hm_out = currentWaveform_out.getHarmonicMagnitudes();

        // Primary receives the input-current harmonics and secondary the output-current harmonics,
        // so setCurrentWaveform(in, out) must have run or these calls fail on null waveforms.
        _windings.get(0).setCurrentHarmonicMagnitudes(hm_in);
        _windings.get(1).setCurrentHarmonicMagnitudes(hm_out);

        logger.fine("Inner mirrors windings");
        // Only air-gap mirrors get MMF currents; other mirror conductors are left as they are.
        // This has to precede the proximity calculations that receive these mirror arrays.
        for (Conductor conductor : _innerMirrors) {
            if (conductor.isAirGap()) {
                logger.finest("Setting inner Winding mirror Airgap");
                AirGapConductor abc = (AirGapConductor) conductor;
                //TODO: Hier muss noch sauber die Feldstärke übergeben werden
                abc.calculateMMFCurrents(deltaB);
            }
        }

        logger.fine("Outer mirror windings");
        for (Conductor conductor : _outerMirrors) {
            if (conductor.isAirGap()) {
                AirGapConductor abc = (AirGapConductor) conductor;
                logger.finest("Setting outer Winding mirror Airgap");
                //TODO: Hier muss noch sauber die Feldstärke übergeben werden
                abc.calculateMMFCurrents(deltaB);
            }
        }

        // special case for the "uTrafo" (obviously not good for component class)
        if (uSplit) {
            logger.fine("Utrafo outer mirror windings (in plane)");

            // The split U variant has a second set of outer mirrors that also needs air-gap
            // currents before its proximity losses are computed.
            for (Conductor conductor : uTransformer._outerMirrors2) {
                if (conductor.isAirGap()) {
                    AirGapConductor abc = (AirGapConductor) conductor;
                    logger.fine("Utrafo outer mirror windings airgap");
                    //TODO: Hier muss noch sauber die Feldstärke übergeben werden
                    abc.calculateMMFCurrents(deltaB);
                }
            }

        }

        //DC Losses
        double dc_in = hm_in[0].amp;
        // Harmonic 0 is taken as the DC current, and the one-side resistance is doubled for the
        // mirrored half. Loss is R·I²; for example a doubled resistance of 0.05 Ω at 2 A gives 0.2
        // W.
        double rdcPrim = 2 * calculateDCResistance(dc_in, allTransformerWindings.getInnerWindingsList().get(0), allTransformerWindings.getOuterWindingsList().get(0));
        RDCs[0] = rdcPrim;

        losses[0]._dc = rdcPrim * dc_in * dc_in;
        _simulationResult.windingLosses._dc += losses[0]._dc;

        double dc_out = hm_out[0].amp;
        double rdcSec = 2 * calculateDCResistance(dc_out, allTransformerWindings.getInnerWindingsList().get(1), allTransformerWindings.getOuterWindingsList().get(1));
        RDCs[1] = rdcSec;
        losses[1]._dc = rdcSec * dc_out * dc_out;
        _simulationResult.windingLosses._dc += losses[1]._dc;
        logger.fine(String.format("Secondary Winding global losses. DC:%s Skin:%s", losses[1]._dc, losses[1]._skin));
        // The value getIRms returns for the winding and its DC resistance is stored as the AC
        // conduction term of the primary.
        losses[0]._acConduction = getIRms((WindingAbstract) _windings.get(0), RDCs[0]); // Todo: check
        // Skin loss is twice the half-geometry skin result minus the AC conduction term; for
        // example 2·0.15 W minus 0.1 W stores 0.2 W.
        losses[0]._skin = -losses[0]._acConduction + 2 * calculateSkinLosses((WindingAbstract) _windings.get(0), allTransformerWindings.getInnerWindingsList().get(0), allTransformerWindings.getOuterWindingsList().get(0)); // Todo: Check - subtract AC copper losses as they are not skin losses
        _simulationResult.windingLosses._skin += losses[0]._skin;

        losses[1]._acConduction = getIRms((WindingAbstract) _windings.get(1), RDCs[1]); // Todo: check
        losses[1]._skin = -losses[1]._acConduction + 2 * calculateSkinLosses((WindingAbstract) _windings.get(1), allTransformerWindings.getInnerWindingsList().get(1), allTransformerWindings.getOuterWindingsList().get(1)); // Todo: Check - subtract AC copper losses as they are not skin losses
        _simulationResult.windingLosses._skin += losses[1]._skin;

        // Assigned rather than accumulated, unlike the DC and skin totals above.
        _simulationResult.windingLosses._acConduction = losses[0]._acConduction + losses[1]._acConduction;

        initializeUserFieldCalculator();

        //If peec windings would be defined this would be done in a different place
        for (int a = 0; a < _windings.size(); a++) {
            // Direct path, run once per winding index a: sums proximity losses of the conductors
            // belonging to winding a over the inner and outer lists, stores each conductor's own
            // loss on it, and records the doubled sum in losses[a].
            double p_prox_outerNew = 0;
            double p_prox_innerNew = 0;

            //PhysicalConductor is needed for litz wire
            //Todo check -> symmeteric case here
            if (onlyNonPeecWindings) {
                logger.fine("inner windings:");
                useOuterWindingCalculator = false;
                for (Conductor w : innerWindings) {
                    if (w instanceof PhysicalConductor) {
                        PhysicalConductor pc = (PhysicalConductor) w;
                        // Winding id numbers are 1-based, so id 1 matches index 0 (primary) and id
                        // 2 matches index 1 (secondary).
                        if (pc.getWindingIdNumber() - 1 == a) {
                            // Proximity loss per unit length times the conductor's
                            // individualLength, so setWindingsLengths must have run first or the
                            // lengths contribute zero.
                            double p_prox_single = pc.calculateProximityLossesPhase(_innerMirrors) * pc.individualLength;
                            p_prox_innerNew += p_prox_single;
                            double total_losses_per_conductor = p_prox_single;
                            pc.setProximityLosses(total_losses_per_conductor);
                        }
                    }
                }

                Conductor[] outerMirrors = _outerMirrors;
                List<Conductor> outerWindingsStrategy = outerWindings;

                // In the split U variant the secondary's outer conductors sit in their own list
                // with their own mirrors, so both are swapped in for a == 1.
                if (this instanceof UTransformerSplit && a == 1) {
                    outerMirrors = uTransformer._outerMirrors2;
                    outerWindingsStrategy = uTransformer.outerWindings2;
                }

                useOuterWindingCalculator = false;
                for (Conductor w : outerWindingsStrategy) {
                    if (w instanceof PhysicalConductor) {
                        PhysicalConductor pc = (PhysicalConductor) w;
                        if (pc.getWindingIdNumber() - 1 == a) {
                            double p_prox_single = pc.calculateProximityLossesPhase(outerMirrors) * pc.individualLength;
                            p_prox_outerNew += p_prox_single;
                            pc.setProximityLosses(p_prox_single);
                        }
                    }
                }

                // The global total accumulates over both sides, while losses[a] is overwritten per
                // side; both use the doubled inner-plus-outer sum.
                _simulationResult.windingLosses._prox += 2 * (p_prox_outerNew + p_prox_innerNew);
                if (a == 0) {
                    losses[0]._prox = 2 * (p_prox_outerNew + p_prox_innerNew);
                } else {
                    losses[1]._prox = 2 * (p_prox_outerNew + p_prox_innerNew);
                }
            }
        }
        if (!onlyNonPeecWindings) {

            // Mixed path: a new calculator is created on each call at the winding temperature and
            // given the window size before every call it serves.
            _windingLossesCalculator = new WindingLossesCalculatorMixed(_simulationResult, winding.temperature);
            _windingLossesCalculator.setWindow(getWindowWidth(), getWindowHeight());
            // Returns one loss value per winding for the inner conductors (entry 0 primary, entry
            // 1 secondary); both are doubled like the other half-geometry results.
            double[] powerOfHalfGeometry = ((WindingLossesCalculatorMixed) _windingLossesCalculator).calculateRectangularWindingLosses(4, _windings, innerWindings, Conductor.Complex.POLAR);
            double[] totalPowerInner = new double[2];
            totalPowerInner[0] = 2 * powerOfHalfGeometry[0];
            totalPowerInner[1] = 2 * powerOfHalfGeometry[1];

            double[] totalPowerOuter = new double[2];
            // With an empty outer list, for example with foil-only designs, totalPowerOuter stays
            // at zero for both sides.
            if (!uSplit) {
                //Check for the edge case that no outer windings are present, e.g. with cuperfoil transformers
                if (!outerWindings.isEmpty()) {
                    _windingLossesCalculator.setWindow(getWindowWidth(), getWindowHeight());
                    double[] powerOfHalfGeometry2 = ((WindingLossesCalculatorMixed) _windingLossesCalculator).calculateRectangularWindingLosses(1, _windings, outerWindings, Conductor.Complex.POLAR);
                    totalPowerOuter[0] = 2 * powerOfHalfGeometry2[0];
                    totalPowerOuter[1] = 2 * powerOfHalfGeometry2[1];
                }
            } else {
                // For the split U variant each outer list is handled on its own: a list carrying
                // only line currents is summed conductor by conductor into its own side's entry
                // (first list to index 0, second to index 1), otherwise the mixed calculator adds
                // doubled values to both entries.
                List<Conductor> outerWindings2 = uTransformer.outerWindings2;
                List<Conductor> outerWindings1 = outerWindings;

                //Take care of outer windings of primary windings
                if (WindingLossesCalculatorMixed.onlyLineCurrents(outerWindings1)) {
                    double p_prox_outer = 0;
                    for (Conductor w : outerWindings1) {
                        if (w instanceof PhysicalConductor) {
                            PhysicalConductor pc = (PhysicalConductor) w;
                            double p_prox_single = pc.calculateProximityLossesPhase(_outerMirrors) * pc.individualLength;
                            p_prox_outer += p_prox_single;
                            pc.setProximityLosses(p_prox_single);
                        }
                    }
                    totalPowerOuter[0] += 2 * p_prox_outer;
                } else {
                    _windingLossesCalculator.setWindow(getWindowWidth(), getWindowHeight());
                    double[] totalPowerOuter1 = ((WindingLossesCalculatorMixed) _windingLossesCalculator).calculateRectangularWindingLosses(1, _windings, outerWindings1, Conductor.Complex.POLAR);

                    for (int num_winding = 0; num_winding < totalPowerOuter.length; num_winding++) {
                        totalPowerOuter[num_winding] += 2 * totalPowerOuter1[num_winding];
                    }
                }

                //outer windings 2 (ONLY SPECIAL CASE WITH UTRAFO)
                if (WindingLossesCalculatorMixed.onlyLineCurrents(outerWindings2)) {
                    double p_prox_outer = 0;
                    for (Conductor w : outerWindings2) {
                        if (w instanceof PhysicalConductor) {
                            PhysicalConductor pc = (PhysicalConductor) w;
                            double p_prox_single = pc.calculateProximityLossesPhase(uTransformer._outerMirrors2) * pc.individualLength;
                            p_prox_outer += p_prox_single;
                            pc.setProximityLosses(p_prox_single);
                        }
                    }
                    totalPowerOuter[1] += 2 * p_prox_outer;
                } else {
                    _windingLossesCalculator.setWindow(getWindowWidth(), getWindowHeight());
                    double[] totalPowerOuter2 = ((WindingLossesCalculatorMixed) _windingLossesCalculator).calculateRectangularWindingLosses(1, _windings, outerWindings2, Conductor.Complex.POLAR);
                    for (int num_winding = 0; num_winding < totalPowerOuter.length; num_winding++) {
                        totalPowerOuter[num_winding] += 2 * totalPowerOuter2[num_winding];
                    }
                }


            }

            for (int a = 0; a < _windings.size(); a++) {
                // Rectangular windings: the mixed result also contains the skin and AC conduction
                // parts, so the skin value is subtracted and the negated AC term added back,
                // clamped at 0. For inner 1.0 W, outer 0.4 W, skin 0.3 W and AC 0.1 W, prox = 1.0
                // + 0.4 − 0.3 + 0.1 = 1.2 W.
                if (_windings.get(a) instanceof WindingRect) {
                    //TODO: create new user mirrors...
                    //TODO: Maybe mixed PEEC calculation has to be integrated into PEEC Winding (could be a subclass of PEEC Winding)

                    losses[a]._prox = Math.max(0, totalPowerInner[a] + totalPowerOuter[a] - losses[a]._skin - (-losses[a]._acConduction));

                } else {
                    // Any other winding must be round; the assertion is only checked with
                    // assertions enabled, and the sum is used unchanged.
                    assert _windings.get(a) instanceof WindingRound;
                    //nothing to add, everything is already counted in the prox losses no AC losses has to be subtracted
                    losses[a]._prox = totalPowerInner[a] + totalPowerOuter[a];
                }


                _simulationResult.windingLosses._prox += losses[a]._prox;
            }
        }


        // Side totals add DC, skin and proximity; the AC conduction term is not added separately
        // because the skin value already has it subtracted.
        primaryWindingLossesTotal = losses[0]._dc + losses[0]._skin + losses[0]._prox;
        secondaryWindingLossesTotal = losses[1]._dc + losses[1]._skin + losses[1]._prox;
    }

    /**
     * Returns the array itself, so changes by the caller alter this component's turns.
     */
    public int[] getNs() {
        return this.Ns;
    }

    /**
     * Builds the report text from the field turns and the losses and RDCs left by the last loss
     * calculation; before one has run, the resistances are still 0. The passed string is not used
     * in the text.
     */
    @Override
    public String getWindingInfoWithNumberTurns(String numberOfTurnsInfo) {
        // The local Ns is the secondary turn count and hides the field of the same name for the
        // rest of the method.
        int Np = getNs()[0];
        int Ns = getNs()[1];

        String primTurns = ("Number of turns:              N = " + Np + "\n");
        String secTurns = ("Number of turns:              N = " + Ns + "\n");

        String infoWirePrimary = "Primary Winding\n"
                + "- - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - -\n"
                + primTurns + _windings.get(0).getInformation() + "\n"
                + getWindingDCResistanceInfo(0) + "\n"
                + getPerWindingSideLossInfo(losses[0]);

        String infoWireSecondary = "Secondary Winding\n"
                + "- - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - -\n"
                + secTurns + _windings.get(1).getInformation() + "\n"
                + getWindingDCResistanceInfo(1) + "\n"
                + getPerWindingSideLossInfo(losses[1]);

        // wtsc is only set in initComponent, so this requires the component to be initialised.
        String primSecStrategy = wtsc.getInfo();

        String windingInfo = primSecStrategy + "\n\n" + infoWirePrimary + "\n\n" + infoWireSecondary;
        return windingInfo;
    }

    public double getLsigma() {
        return this.LSigma;
    }

    /**
     * If either waveform is null an error is recorded and nothing is changed, including the
     * previously stored waveforms.
     */
    public void setCurrentWaveform(Waveform waveformCurrent_in, Waveform waveformCurrent_out) {
        if (waveformCurrent_in == null || waveformCurrent_out == null) {
            addErrorMessage("Waveform not set");
            return;
        }

        /**The current multiplied with the transformation ratio
         This will result in the mmf of the primary side
         The differenzstrom multiplied with the primary windings
         **/
        float ratio = (float) Ns[1] / (float) Ns[0];
        // ratio is Ns[1]/Ns[0] in float arithmetic, avoiding integer division. The add call gets
        // factor -1 for the input and −ratio·−1 = +ratio for the output; with Ns = {20, 10} that
        // is −1 and +0.5.
        float MINUS_ONE_BUG = -1; //Todo: Remove later?, Wrong waveform but still used in the program
        Waveform waveformCurrent_mag = waveformCurrent_in.add(waveformCurrent_out, MINUS_ONE_BUG, -ratio * MINUS_ONE_BUG, "MagCurrent (A)"); //Todo: Minus one?

        // The combined waveform is passed to the one-argument setter before the two side waveforms
        // are stored.
        setCurrentWaveform(waveformCurrent_mag);
        this.currentWaveform_in = waveformCurrent_in;
        this.currentWaveform_out = waveformCurrent_out;
    }

    public Waveform getCurrentWaveform_in() {
        return this.currentWaveform_in;
    }

    public Waveform getCurrentWaveform_out() {
        return this.currentWaveform_out;
    }

    /**
     * Check if the selected number of layers together with the wire diameter
     * fits between the horizontal core bounds.
     *
     * @param innerWinding reference wire for calculation
     */
    protected void checkVerticalInterleavedPlacement(PhysicalConductor innerWinding) {
        // Half the winding thickness is rounded to five decimals, so 0.0006172839 becomes 0.00062,
        // to damp floating-point noise in the comparison.
        double halfThickness = innerWinding.getWindingThickness() / 2.0;
        halfThickness = Math.round(halfThickness * 100000.0) / 100000.0;
        double x = innerWinding.x;
        double leftX = x - halfThickness;
        double rightX = x + halfThickness;
        // The right edge gets a 1 % allowance over the inner maximum X; the left edge is compared
        // exactly. A failed check only records an error message.
        if (leftX < this.core.bounds.innerMinX || rightX > (this.core.bounds.innerMaxX * 1.01)) {
            this.addErrorMessage("The selected number of windings cannot fit inside the core");
        }
        //todo: rounding error
    }

    /**
     * Check if the selected number of layers together with the wire diameter
     * fits between the vertical core bounds.
     *
     * @param innerWinding reference wire for calculation
     */
    protected void checkHorizontalInterleavedPlacement(PhysicalConductor innerWinding) {
        // Mirror of the vertical check along Y, without rounding; here the 1 % allowance applies
        // to the inner minimum Y.
        double halfThickness = innerWinding.getWindingThickness() / 2.0;

        double y = innerWinding.y;
        double upperY = y - halfThickness;
        double lowerY = y + halfThickness;
        if (upperY < this.core.bounds.innerMinY * 0.99 || lowerY > this.core.bounds.innerMaxY) {
            this.addErrorMessage("The selected number of windings cannot fit inside the core");
        }
    }

    /**
     * Converts a physical round-wire conductor into a cylinder loop whose sizes are scaled by 100
     * into the ...InCm values. One loop side comes from twice the conductor's x plus the core's wm
     * parameter and the other from twice x plus the stacked core length; inverseDirection and
     * scalingFactor are passed through. Non-physical conductors and rectangular windings give
     * null, and any other winding type throws.
     */
    private PeecShapeLoop getPeecLoop(Conductor cond, boolean inverseDirection, double scalingFactor) {
        if (cond instanceof PhysicalConductor) {
            PhysicalConductor pc = (PhysicalConductor) cond;
            if (pc.parentWinding instanceof WindingRound) {
                double wireDiameterInCentimeters = 100 * ((WindingRound) pc.parentWinding).getWireDiameter();
                double zHeightInCm = pc.y * 100.0;
                double rectSize1InCm = 0;

                // Only an ECore sets the first loop size; for other cores the assertion fails when
                // assertions are enabled, otherwise the size stays 0.
                if (core instanceof ECore) {
                    rectSize1InCm = 100.0 * (2 * pc.x + ((CoreRect) core).getWmParam());
                } else {
                    assert false;
                }

                double rectSize2InCm = 100.0 * (2 * pc.x + core.getStackedCoreLength());
                return new PeecCylinderLoop(rectSize1InCm, rectSize2InCm, zHeightInCm, wireDiameterInCentimeters, inverseDirection, scalingFactor);
            } else if (pc.parentWinding instanceof WindingRect) {
                double widthInCentimeters = 100 * ((WindingRect) pc.parentWinding).getWidth();
                double heightInCentimeters = 100 * ((WindingRect) pc.parentWinding).getLength();
                double zHeightInCm = pc.y * 100.0;
                double rectSize1InCm = 0;

                if (core instanceof ECore) {
                    rectSize1InCm = 100.0 * (2 * pc.x + ((ECore) core).getWmParam());
                } else {
                    assert false;
                }

                double rectSize2InCm = 100.0 * (2 * pc.x + core.getStackedCoreLength());
                return null;
            } else {
                throw new RuntimeException("Unknown winding type for stray inductance calculation!");
            }

        } else {
            return null;
        }
    }

    /**
     * Calculates Leakage inductance of E cores and old calculations of round core
     */
    public void calculateLsigma() {
        // The round-center check must come first, since such a core is also matched by the
        // CoreRect branch. Its partial-inductance result is printed next to the analytic formula's
        // value for comparison.
        if (core instanceof CoreRectWithRoundCenter) {
            LSigma = calculateLSigmaNewRoundCenter();

            double oldValueForComparison = calculateLsigma(this.getWindowHeight(), ((CoreRect) core).getWwParam(), false);
            System.out.println("compare stray inductance peec " + LSigma + " old " + oldValueForComparison);

        } else if (core instanceof CoreRect){
            LSigma = calculateLsigma(this.getWindowHeight(), ((CoreRect) core).getWwParam(), false);
        }
    }

    /**
     * Analytic leakage estimate: the winding type picks an effective conductor radius, the
     * strategy picks the build formula, and the result scales with the summed primary conductor
     * length and the primary turns. The split flag does not enter the computation.
     */
    protected double calculateLsigma(double windowHeight, double windowWidth, boolean split) {
        double u0 = 1.2566370614359173E-6;
        double[] radius = new double[_windings.size()]; // Umrechenen bei Windungsnummer /3 * 100 um unnötige auf der Bewicklung zu ignorieren;
        double[] width = new double[_windings.size()]; // Umrechenen bei Windungsnummer /3 * 100 um unnötige auf der Bewicklung zu ignorieren;
        double[] height = new double[_windings.size()];

        // The effective radius is half the wire or bounding width plus half the Y spacing, and for
        // solid round wire also the isolation thickness; any other winding type throws
        // UnsupportedOperationException.
        for (int i = 0; i < _windings.size(); i++) {
            if (_windings.get(i) instanceof WindingSolidRound) {
                WindingSolidRound wind = (WindingSolidRound) _windings.get(i);
                radius[i] = (((WindingSolidRound) _windings.get(i)).getWireDiameter() * 0.5) + (wind.getIsolationThickness()) + 0.5 * wind.getYSpacing();
            } else if (_windings.get(i) instanceof WindingLitzRound) {
                WindingLitzRound wind = (WindingLitzRound) _windings.get(i);
                radius[i] = (((WindingLitzRound) _windings.get(i)).getWireDiameter() * 0.5) + 0.5 * wind.getYSpacing();
            } else if (_windings.get(i) instanceof WindingRect) {
                WindingRect wind = (WindingRect) _windings.get(i);
                width[i] = wind.getWidth();
                height[i] = wind.getLength();
                radius[i] = (wind.getBoundingWidth() * 0.5) + (0.5 * wind.getYSpacing()); // not exactly fitting the winding since it was rounded up, but maybe ok ??? //TODO
            } else if (_windings.get(i) instanceof WindingXFilar) {
                WindingXFilar wind = (WindingXFilar) _windings.get(i);
                width[i] = wind.getBoundingWidth();
                height[i] = wind.getBoundingHeight();
                radius[i] = (wind.getBoundingWidth() * 0.5) + (0.5 * wind.getYSpacing()); // not exactly fitting the winding since it was rounded up, but maybe ok ??? //TODO
            } else {
                throw new UnsupportedOperationException("not yet implemented for Transformer");
            }
        }

        // Both casts require the placement strategy to be a TransformerWindingPlacement.
        WindingPrimSecStrategy primSecWindingStrategy = ((TransformerWindingPlacement) _wStrat).primSecWindingStrategy;
        double distancePrimSec = ((TransformerWindingPlacement) _wStrat).distancePrimSec;

        // The prim–sec distance is divided by 1000 before use; a distance of 2 gives c = 0.002.
        double c = (double) distancePrimSec / 1e3;

        double totalPrimaryLength = 0.0;

        // Each physical primary conductor counts twice its individualLength, for the mirrored
        // half, across the inner and outer lists; this relies on setWindingsLengths having run.
        for (Conductor cond : allTransformerWindings.getInnerWindingsList().get(0)) {
            if (cond instanceof PhysicalConductor) {
                totalPrimaryLength += 2 * ((PhysicalConductor) cond).individualLength;
            }
        }

        for (Conductor cond : allTransformerWindings.getOuterWindingsList().get(0)) {
            if (cond instanceof PhysicalConductor) {
                totalPrimaryLength += 2 * ((PhysicalConductor) cond).individualLength;
            }
        }

        double Lsigma_work;
        // TODO: Include Multilayer

        switch (primSecWindingStrategy) {
            case HORIZONTAL:
            case HORIZONTAL_INTERLEAVED:
                // Horizontal layouts split the height hb minus the gap equally into two build
                // heights; with hb = 0.02 and a gap of 2, each is 0.009, and the formula divides
                // by the window width.
                double a1 = (hb - distancePrimSec / 1e3) / 2;
                double a2 = (hb - distancePrimSec / 1e3) / 2;
                Lsigma_work = u0 * totalPrimaryLength * Ns[0] / (windowWidth) * (c + (a1 + a2) / 3) / (numberOfSecondaryAfterPrimary); // todo À PRIORI
                break;
            case VERTICAL:
            case VERTICAL_INTERLEAVED:
                // Vertical layouts take each side's build as layer count times twice the effective
                // radius; with ms = {3, 2} and radii 0.5e-3 and 1e-3, b1 = 0.003 and b2 = 0.004,
                // and the formula divides by the window height.
                double b1 = 2 * ms[0] * radius[0];
                double b2 = 2 * ms[1] * radius[1];
                Lsigma_work = u0 * totalPrimaryLength * Ns[0] / windowHeight * (c + (b1 + b2) / 3) / (numberOfSecondaryAfterPrimary); // old 0 , TODO //todo not sure if this formula ever worked
                break;
            // Any other strategy yields the fixed value 1e-9.
            default:
                Lsigma_work = 1e-9;// todo ??

        }

        //Todo after clarification
        return Lsigma_work; // TODO: Lsigma * 2 --> gewickelte länge * Windungszahl (Primärspannungshälfte)
    }

    @Override
    public final String getInductanceInfo() {
        // %-26s left-justifies the prefix in a 26-character field so the inductance values line up
        // across component types.
        String firstPart = core.coreAbbreviationString() + "-Transformer:";
        return (String.format("%-26s", firstPart) + getFormattedInductanceValueInfo());
    }

    @Override
    public double getWindingsWidth() {

        // Width of the winding stack across the window: foil windings use thickness times turns,
        // other windings thickness times vertical layers ms.
        double[] totalThickness = new double[_windings.size()];
        double windingwidth, windingwidth_ofActLayer;
        WindingPrimSecStrategy primSecWindingStrategy = ((TransformerWindingPlacement) _wStrat).primSecWindingStrategy;

        switch (primSecWindingStrategy) {

            // Side-by-side layouts take the widest side: thickness 1 mm with ms {3, 2} gives 3 mm.
            case HORIZONTAL:
            case HORIZONTAL_INTERLEAVED:
                windingwidth = 0;
                windingwidth_ofActLayer = 0;

                for (int i = 0; i < _windings.size(); i++) {
                    totalThickness[i] = _windings.get(i).getWindingThickness(); //the spacing is already included within WindingRound.getWindingThickness()

                    if (_windings.get(i) instanceof WindingFoil) {
                        windingwidth_ofActLayer = totalThickness[i] * (Ns[i]);
                    } else {
                        windingwidth_ofActLayer = totalThickness[i] * ms[i];
                    }
                    if (windingwidth_ofActLayer > windingwidth) {
                        windingwidth = windingwidth_ofActLayer;
                    }
                }
                break;

            // Stacked layouts, and any other strategy, add the sides: the same numbers give 5 mm.
            case VERTICAL:
            case VERTICAL_INTERLEAVED:
            default:
                windingwidth = 0;
                for (int i = 0; i < _windings.size(); i++) {
                    totalThickness[i] = _windings.get(i).getWindingThickness(); //the spacing is already included within WindingRound.getWindingThickness()
                    if (_windings.get(i) instanceof WindingFoil) {
                        windingwidth = windingwidth + totalThickness[i] * (Ns[i]);
                    } else {
                        windingwidth = windingwidth + totalThickness[i] * ms[i];
                    }
                }
                break;
        }
        return windingwidth;
    }

    /**
     * Mean horizontal offset of the conductors from the first one plus the thickness of its parent
     * winding; for x = 0.010, 0.012, 0.014 the mean offset is 0.002. An empty list throws on
     * get(0), and that or any other exception yields 0.
     */
    protected double calculateAvgLength(List<PhysicalConductor> windings) {
        int index = 0;
        double total = 0;
        try {
            double startX = windings.get(0).x;
            for (Conductor winding : windings) {
                total += Math.abs(startX - winding.x);
                index++;
            }

            double value = (total / index) + windings.get(0).parentWinding.getWindingThickness();
            return value;

        } catch (Exception e) { //Todo: ArrayIndex out of bounds etc
            return 0.0;
        }
    }

    /**
     * Goes through the getter, so the winding container is created if it does not exist yet.
     */
    public void setNoLayersInterleaved(int number) {
        getAllTransformerWindings().setNoLayersInterleaved(number);
    }

    /**
     * Only effective when the JVM runs with assertions enabled.
     */
    private void assertWindingsNonZero() {
        for (int i = 0; i < _windings.size(); i++) {
            assert _windings.get(i) != null;
        }
    }

    @Override
    protected final void createStringHash() {
        // Builds a key such as "N0-10$N1-5$__" followed by the core's own hash string, so
        // components differing only in turns get different keys.
        String Nstr = "";
        for (int i = 0; i < Ns.length; i++) {
            Nstr += "N" + i + "-" + Ns[i] + "$";
        }
        this.stringHash = Nstr + "__" + core.getStringHash();
    }

    public TransformerWindings getAllTransformerWindings() {
        // Created lazily so callers always receive a container, even before any windings are
        // assigned.
        if (allTransformerWindings == null) {
            allTransformerWindings = new TransformerWindings();
        }
        return allTransformerWindings;
    }

    public String getWindingDCResistanceInfo(int windingIndex) {
        // Throws if RDCs has not been allocated by initComponent or the index is outside the
        // winding count.
        return "DC Resistance:              RDC = " + UnitFormattersHardcoded.formatR(RDCs[windingIndex]);
    }

    private String getPerWindingSideLossInfo(WindingLosses losses) {
        String dcLosses = dimensionFormat.format(losses._dc);
        // When the formatted text would show "0.0" for a nonzero value, the raw double is printed
        // instead so small losses stay visible.
        if ("0.0".equals(dcLosses) && losses._dc != 0) {
            dcLosses = losses._dc + "";
        }
        String windingLossInfo = losses.getLossInfoString();
        String totLosses = dimensionFormat.format(losses.getTotalLosses());
        if ("0.0".equals(totLosses) && losses.getTotalLosses() != 0) {
            totLosses = losses.getTotalLosses() + "";
        }

        String lossInfo = "Losses (W):\n" + windingLossInfo + " Total losses this winding:       " + totLosses;
        return lossInfo;
    }

    @Override
    public final void setWindingsLengths() {
        // Assigns each physical conductor its length from the core, inner and outer lists through
        // different core methods; non-physical entries such as mirrors are skipped. Loss and
        // inductance sums multiply by these lengths, so this must run before them.
        List<Conductor> primaryInner = getAllTransformerWindings().getInnerWindingsList().get(0);
        List<Conductor> secondaryInner = getAllTransformerWindings().getInnerWindingsList().get(1);
        List<Conductor> primaryOuter = getAllTransformerWindings().getOuterWindingsList().get(0);
        List<Conductor> secondaryOuter = getAllTransformerWindings().getOuterWindingsList().get(1);
        double length;
        for (Conductor cond : primaryInner) {
            if (cond instanceof PhysicalConductor) {
                PhysicalConductor pc = (PhysicalConductor) cond;
                length = core.setInnerWindingsLength(pc);
                pc.individualLength = length;
            }
        }

        for (Conductor cond : primaryOuter) {
            if (cond instanceof PhysicalConductor) {
                PhysicalConductor pc = (PhysicalConductor) cond;
                length = core.setOuterWindingsLength(pc);
                pc.individualLength = length;
            }
        }

        for (Conductor cond : secondaryInner) {
            if (cond instanceof PhysicalConductor) {
                PhysicalConductor pc = (PhysicalConductor) cond;
                length = core.setInnerWindingsLength(pc);
                pc.individualLength = length;
            }
        }

        for (Conductor cond : secondaryOuter) {
            if (cond instanceof PhysicalConductor) {
                PhysicalConductor pc = (PhysicalConductor) cond;
                length = core.setOuterWindingsLength(pc);
                pc.individualLength = length;
            }
        }
    }

    @Override
    public int getNumPhase() {
        // A transformer is treated as single-phase.
        return 1;
    }

    @Override
    public int getNumberOfWindings() {
        // Fixed at two: primary and secondary, matching the two-entry losses array.
        return 2;
    }


    /**
     * Returns a plain long which describes the current configuration of the
     * stray inductance. If the winding configuration changes, the plain long
     * changes too, which makes this a good choice to be used in an HashMap as
     * key for the calculated stray inductance.
     */
    long getWindingsHashCode() {
        // Built by addition, so it does not depend on iteration order, and long overflow wraps
        // silently. Outer and inner conductors get different offsets (13 versus 1234) so the same
        // position counts differently in each group.
        long returnValue = 0;
        returnValue += getAllTransformerWindings().getPrimary().strayInductanceHashCode();
        returnValue += getAllTransformerWindings().getSecondary().strayInductanceHashCode();
        int counter = 0;
        for (List<Conductor> l : getAllTransformerWindings().getOuterWindingsList()) {
            for (Conductor cond : l) {
                returnValue += 13L + 17L * cond.positionHashCode();
                counter++;
            }
        }

        for (List<Conductor> l : getAllTransformerWindings().getInnerWindingsList()) {
            for (Conductor cond : l) {
                returnValue += 1234L + 17L * cond.positionHashCode();
                counter++;
            }
        }

        return returnValue;
    }

    /**
     * Static, so it is shared by every Transformer instance and keyed by getWindingsHashCode.
     */
    private static Map<Long, Double> strayInductanceCache = new HashMap<Long, Double>();

    /**
     * Treats every inner conductor as a coaxial circle whose radius is half the core's "wi"
     * parameter minus the conductor's x. It sums a self term per conductor and a mutual term per
     * ordered pair of distinct conductors into each side's self inductance, then derives the
     * coupling and the stray part. Only inner conductor lists enter.
     */
    private double calculateLSigmaNewRoundCenter() {
        long whc = getWindingsHashCode();

        // Throws ClassCastException for a round-center core that is not a PCore.
        Core pCore = (PCore) core;
        System.out.println("winding hash disabled!");

        List<Conductor> primaryConductors = getAllTransformerWindings().getInnerWindingsList().get(0);
        List<Conductor> secondaryConductors = getAllTransformerWindings().getInnerWindingsList().get(1);
        System.out.println("sizes "+primaryConductors.size()+"  "+secondaryConductors.size());
        double primarySelfInductance = 0.0;
        double secondarySelfInductance = 0.0;
        // Both loops run over all ordered pairs, so each mutual term between two distinct
        // conductors is added twice, as in a full inductance-matrix sum.
        for (Conductor cond1 : primaryConductors.toArray(new Conductor[primaryConductors.size()])) {
            for (Conductor cond2 : primaryConductors.toArray(new Conductor[primaryConductors.size()])) {
                double circleRadius1 = pCore._parameterMap.get("wi") / 2 - cond1.x;
                if (cond1 == cond2) {
                    // The wire radius comes from a WindingSolidRound cast, so other winding types
                    // throw here.
                    double conductorRadius = ((WindingSolidRound) ((PhysicalConductor) cond1).parentWinding).getWireDiameter() / 2.0;
                    primarySelfInductance += ZSymmetricPartialInductances.LselfRayleigh(circleRadius1, conductorRadius);
                } else {
                    double circleRadius2 = pCore._parameterMap.get("wi") / 2 - cond2.x;
                    double d = Math.abs(cond1.y - cond2.y);
                    primarySelfInductance += ZSymmetricPartialInductances.MCoaxialCirclesMaxwell(circleRadius1, circleRadius2, d);
                }
            }
        }

        for (Conductor cond1 : secondaryConductors.toArray(new Conductor[secondaryConductors.size()])) {
            for (Conductor cond2 : secondaryConductors.toArray(new Conductor[secondaryConductors.size()])) {
                double circleRadius1 = pCore._parameterMap.get("wi") / 2 - cond1.x;
                if (cond1 == cond2) {
                    double conductorRadius = ((WindingSolidRound) ((PhysicalConductor) cond1).parentWinding).getWireDiameter() / 2.0;
                    secondarySelfInductance += ZSymmetricPartialInductances.LselfRayleigh(circleRadius1, conductorRadius);
                } else {
                    double circleRadius2 = pCore._parameterMap.get("wi") / 2 - cond2.x;
                    double d = Math.abs(cond1.y - cond2.y);
                    secondarySelfInductance += ZSymmetricPartialInductances.MCoaxialCirclesMaxwell(circleRadius1, circleRadius2, d);
                }
            }
        }

        // Sums Maxwell mutual inductance over every primary–secondary pair using the vertical
        // distance between their circles.
        double mutualInductance = 0;
        //TODO FIXME THIS IS NOT VALID
        for (Conductor cond1 : primaryConductors) {
            for (Conductor cond2 : secondaryConductors) {
                double circleRadius1 = pCore._parameterMap.get("wi") / 2 - cond1.x;
                double circleRadius2 = pCore._parameterMap.get("wi") / 2 - cond2.x;
                double d = Math.abs(cond1.y - cond2.y);
                mutualInductance += ZSymmetricPartialInductances.MCoaxialCirclesMaxwell(circleRadius1, circleRadius2, d);
            }
        }

        // Coupling k = M/√(Lp·Ls), stray = Lp·(1−k); with Lp = 4 µH, Ls = 1 µH and M = 1.8 µH, k =
        // 0.9 and the stray value is 0.4 µH.
        double k = (mutualInductance) / Math.sqrt(primarySelfInductance * secondarySelfInductance);
        double strayInductance = primarySelfInductance*(1 - k);

        System.out.println("primary and secondary self inductance "+primarySelfInductance+"  "+secondarySelfInductance+" mutual "+mutualInductance+" stray "+strayInductance);

        return strayInductance;
    }

    /**
     * Builds PEEC loops for the outer conductors of both sides, splits them into cells, and sums
     * all self inductances plus twice every mutual inductance between distinct cells. The result
     * is stored in the shared cache.
     */
    private double calculateLSigmaNew() {
        long whc = getWindingsHashCode();
        System.out.println("winding hash disabled!");

        List<Conductor> primaryOuter = getAllTransformerWindings().getOuterWindingsList().get(0);
        List<Conductor> secondaryOuter = getAllTransformerWindings().getOuterWindingsList().get(1);

        List<PeecShapeLoop> allLoops = new ArrayList<PeecShapeLoop>();
        for (Conductor cond : primaryOuter) {
            allLoops.add(getPeecLoop(cond, false, 1.0));
        }

        // Secondary loops are scaled by the ratio of primary to secondary conductor counts, so 12
        // primary and 4 secondary conductors give 3.0; they also run in the opposite direction.
        double secondaryScalingFactor = (primaryOuter.size() * 1.0) / (secondaryOuter.size() * 1.0);

        for (Conductor cond : secondaryOuter) {
            if (cond instanceof PhysicalConductor) {
                allLoops.add(getPeecLoop(cond, true, secondaryScalingFactor));
            }
        }

        // All cells are instantiated. Finish.
        List<PeecCell> allPeecShapes = new ArrayList<PeecCell>();
        for (PeecShapeLoop lp : allLoops) {
            for (PeecCell cell : lp.getPeecCells()) {
                allPeecShapes.add(cell);
            }
        }

        double inductance = 0.0;

        // Self terms form the diagonal; the following pair loop covers each unordered pair once
        // and doubles it, which equals summing the full symmetric matrix.
        for (PeecCell cell : allPeecShapes) {
            inductance += cell.calculateSelfInductance();
        }

        for (int i = 0; i < allPeecShapes.size(); i++) {
            PeecCell cell1 = allPeecShapes.get(i);
            for (int j = i + 1; j < allPeecShapes.size(); j++) {
                PeecCell cell2 = allPeecShapes.get(j);
                double mutualInductance = cell1.mutualInductance(cell2);
                inductance += 2 * mutualInductance;
            }
        }

        strayInductanceCache.put(whc, inductance);
        return inductance;
    }

    @Override
    protected double getTotalCopperLength() {
        // Doubled for the mirrored half of the geometry, like the losses.
        return 2 * (getWindingLength(0) + getWindingLength(1));
    }

    @Override
    protected double getTotalCopperVolume() {
        // Each side's length is weighted by its own winding's conducting area before doubling.
        return 2 * (getWindingLength(0) * _windings.get(0).getConductingArea() + getWindingLength(1) * _windings.get(1).getConductingArea());
    }

    private double getWindingLength(int idx) {
        // The index selects the side in both the inner and outer list collections.
        List<Conductor> inner = getAllTransformerWindings().getInnerWindingsList().get(idx); //0 = primary, 1=secondary
        List<Conductor> outer = getAllTransformerWindings().getOuterWindingsList().get(idx);
        double l_inner = MagneticComponent.calcTotalLength(inner);
        double l_outer = MagneticComponent.calcTotalLength(outer);

        return l_inner + l_outer;
    }

	@Override
	protected void calculateBWaveform(double Ae, Waveform.UnitType type) {
       // The CURRENT branch uses the combined waveform; VOLTAGE integrates the voltage with zero
       // offset. A missing waveform records an error and leaves the flux unchanged, and any other
       // type also leaves it unchanged.
       if (type == Waveform.UnitType.CURRENT) {
            if (this.currentWaveform == null) {
                addErrorMessage("Current Waveform not yet set");
                return;
            }
            fluxDensityWaveform = calculateFluxFromCurrent(Ae, this.currentWaveform);
        } else if (type == Waveform.UnitType.VOLTAGE) {
            if (this.voltageWaveform == null) {
                addErrorMessage("Voltage Waveform not yet set");
                return;
            }
            double offset = 0.0;
            this.fluxDensityWaveform = calculateFluxFromVoltage(Ae, this.voltageWaveform, offset);
        }
	}

	@Override
	public void calculateCurrentAndVoltage(boolean useConstantL) {
		// Always throws, since flux cannot fix the currents of several windings.
		throw new UnsupportedOperationException("Voltage and Current is not defined by flux in multiwinding Components");
	}

    public List<Waveform> getFixedWaveformsOld() {
        // The returned fixed-size list may contain nulls if the waveforms were never set.
        return Arrays.asList(currentWaveform_in, currentWaveform_out);
    }

    @Override 
	public Map<String, List<Waveform>> getPlottableWaveforms() {
		// LinkedHashMap keeps the insertion order for display; the lists may contain nulls for
		// waveforms not yet set.
		Map<String, List<Waveform>> map = new LinkedHashMap<>();
		map.put("Flux Density",Collections.singletonList( fluxDensityWaveform));
		map.put("Current",Arrays.asList(currentWaveform,currentWaveform_in,currentWaveform_out));
		map.put("Voltage",Collections.singletonList( voltageWaveform));
		return map;
	}

	@Override
	protected MagneticComponent particularCopy() {

		return super.particularCopy();
	}

	@Override
	public MagneticComponentTypes getType() {
		return MagneticComponentTypes.TRANSFORMER;
	}

	//custom interface
	@Override
	public Map<String, Waveform> getRelevantWaveforms() {
        // Guava's ImmutableMap.of rejects null values, so this throws NullPointerException until
        // all five waveforms have been set.
        return ImmutableMap.of(
            "voltage", voltageWaveform, 
            "currentIn", currentWaveform_in, 
            "currentOut", currentWaveform_out, 
            "mmf", currentWaveform, 
            "flux", fluxDensityWaveform
        );
	}


}

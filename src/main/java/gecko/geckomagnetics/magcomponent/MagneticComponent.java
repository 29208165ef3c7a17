package gecko.geckomagnetics.magcomponent;

import com.google.common.collect.ImmutableList;
import com.google.common.collect.Maps;
import com.google.common.util.concurrent.AtomicDouble;

import gecko.geckodb.GeckoDB;
import gecko.geckodb.GeneralDBRecord;
import gecko.geckodb.xmlparserwindingshape.ImportWinding;
import gecko.geckomagnetics.BobbinDimensions;
import gecko.geckomagnetics.ConductorMaterial;
import gecko.geckomagnetics.CoreLossType;
import gecko.geckomagnetics.CoreMaterial;
import gecko.geckomagnetics.IWaveformCalculations;
import gecko.geckomagnetics.ParallelBlock;
import gecko.geckomagnetics.SimulationResult;
import gecko.geckomagnetics.Thermal;
import gecko.geckomagnetics.ThermalData;
import gecko.geckomagnetics.WindingsTransformerStrategyContext;
import gecko.geckomagnetics.cores.BobbinForDrawing;
import gecko.geckomagnetics.cores.Core;
import gecko.geckomagnetics.cores.CoreRect;
import gecko.geckomagnetics.cores.CoreRectWithCenter;
import gecko.geckomagnetics.cores.CoreType;
import gecko.geckomagnetics.events.ProgressEvent;
import gecko.geckomagnetics.gui.guielements.MagneticComponentTypes;
import gecko.geckomagnetics.gui.windings.Losstype;
import gecko.geckomagnetics.helpers.UnitFormattersHardcoded;
import gecko.geckomagnetics.math.MatrixOperations;
import gecko.geckomagnetics.script.FieldCalculator;
import gecko.geckomagnetics.script.HFieldVector;
import gecko.geckomagnetics.waveforms.HarmonicMagnitude;
import gecko.geckomagnetics.waveforms.SinusoidalBaseWaveform;
import gecko.geckomagnetics.waveforms.Waveform;
import gecko.geckomagnetics.waveforms.WaveformCollection;
import gecko.geckomagnetics.waveforms.WaveformPlainWriter;
import gecko.geckomagnetics.windings.Conductor;
import gecko.geckomagnetics.windings.PhysicalConductor;
import gecko.geckomagnetics.windings.Winding;
import gecko.geckomagnetics.windings.WindingAbstract;
import gecko.geckomagnetics.windings.WindingFoil;
import gecko.geckomagnetics.windings.WindingLitzRound;
import gecko.geckomagnetics.windings.WindingLossesCalculatorMixed;
import gecko.geckomagnetics.windings.WindingManager;
import gecko.geckomagnetics.windings.WindingSolidRectangular;
import gecko.geckomagnetics.windings.WindingSolidRound;
import gecko.geckomagnetics.windings.WindingType;
import gecko.geckomagnetics.windings.WindingXFilar;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLClassLoader;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.DoubleSummaryStatistics;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Scanner;
import java.util.Set;
import java.util.StringTokenizer;
import java.util.function.Consumer;
import java.util.function.UnaryOperator;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.stream.Collectors;

/**
 * Subclasses supply the core-specific parts (losses, thermal resistances, copper length,
 * waveforms) through the abstract methods, and the type parameter T gives them typed access to the
 * core geometry. Error messages are collected rather than thrown, and any message makes status()
 * report INVALID.
 */
public abstract class MagneticComponent<T extends Core> implements IWaveformCalculations, IErrormessageCollector {

    protected final static Logger LOGGER = Logger.getLogger(MagneticComponent.class.getName());

    private Consumer<ProgressEvent> progressListener;
    public static final int TABULATOR_LENGTH = 26;
    /**
     * Starts as SCHROEDINGER. The loss methods set SUCCESS, THERMALFAIL, LOSSDENSITYFAIL or
     * CANCELLED, and status() reports DONE only for SUCCESS.
     */
    private SimulationState simulationState = SimulationState.SCHROEDINGER;

    protected Conductor[] _innerMirrors;
    protected Conductor[] _outerMirrors;
    /**
     * Main winding: the first winding of the placement strategy, or null when the strategy has
     * none. Its temperature is the reference the thermal loop reads, and its material and
     * conducting area give the DC resistance.
     */
    public Winding winding;

    /**
     * Immutable copy of the strategy's winding list, taken in initComponent and indexed in the
     * same order as the transformer turn array Ns.
     */
    public ImmutableList<Winding> _windings;
    // number of turns
    protected int N;
    // number of windings per layer
    protected int NL;
    // number of layers
    protected int m;
    // number format for geometric dimensions
    protected final DecimalFormat dimensionFormat = new DecimalFormat("###0.0#");
    // initial inductance of inductor in Henry
    public double LInitialPermeability;
    // actual inductance of inductor in Henry
    public double L;
    // flux density (T) for large signal permeability calculation
    public static final double BFORINITL = 0.15;
    // capacitance of inductor in Farad
    protected double C;
    /**
     * Relative inductance mismatch, 2 %, at which the secant search in
     * getInstantaneousCurrentFromFluxDensity stops.
     */
    private static final double TOLERANCE = 0.02;
    /**
     * Cap on the secant steps in that search. Once the step count exceeds it, the last computed
     * inductance is used as it is.
     */
    private static final double ITERATIONS = 35;
    // Ströme vs Induktivitäten bei nicht linearem Verhalten
    @Deprecated
    private List<double[]> characteristicLvsI;
    // Ströme vs permeabilities (relative) bei nicht linearem Verhalten
    @Deprecated
    private List<double[]> characteristicMurvsI;
    // Ströme vs ds mur/ dH Stelle bei nicht linearem Verhalten
    @Deprecated
    private List<double[]> characteristicDmurvsI;

    /**
     * A percentage, not an absolute value. The thermal loop divides it by 100, so 10 accepts
     * temperatures that change by at most 10 % relative to their input value.
     */
    private static final double DEFAULT_TEMPERATURE_TOLERANCE = 10;
    /**
     * Number of plain fixed-point passes before the quasi-Newton step. The jacobian is first built
     * on the pass where iteration equals 9.
     */
    private static final int INITIAL_ITERATIONS_BEFORE_NEWTON = 10;

    public double thetaCorrection = -1;

    /**
     * Conductor lists filled by placeAllWindings, which clears them first. copy() puts the same
     * conductor objects into the copy's lists.
     */
    public final List<Conductor> innerWindings;
    public final List<Conductor> innerWindingsSecondWindow;

    /**
     * Filled by initComponent from the core and winding checks and by checkBobbinSize.
     * getErrorMessages hands out this live list.
     */
    private final List<String> errorMessages = new ArrayList<>();

    /**
     * Total copper length and volume of the placed windings, set at the end of initComponent.
     * getCopperVolume and the resistance info read it, so they need initComponent to have run.
     */
    public WindingInfo windingInfo;
    
    public String bobbinName;
    
    private WaveformCollection wfc;

    /**
     * Leaves core, windings and thermal data unset. initComponent must run before the inductance,
     * loss or info methods are used, and th must also be assigned before any thermal method runs.
     */
    MagneticComponent() {
        innerWindings = new ArrayList<>();
        innerWindingsSecondWindow = new ArrayList<>();
    }

    @Override
    public void addErrorMessage(String errorMessage) {
        errorMessages.add(errorMessage);
    }

    public boolean hasErrorMessage() {
        return !errorMessages.isEmpty();
    }

    public List<String> getErrorMessages() {
        return errorMessages;
    }

    /**
     * The windings are placed by the WindingPlacementStrategy.
     *
     * @see AbstractWindingPlacementStrategy
     */
    public final List<Conductor> outerWindings = new ArrayList<>();

    public AbstractWindingPlacementStrategy _wStrat;
    /**
     * Accumulates losses and temperatures during a simulation. copy() and getResult() pass on its
     * copy() rather than this object.
     */
    public SimulationResult _simulationResult = new SimulationResult();

    /**
     * Thermal boundary conditions, null until assigned. The setters replace the field with the
     * object returned by its newX methods, so th must be non-null before setOrientation,
     * setConvection or any Rth method runs.
     */
    public ThermalData th = null;
    // Hash to check whether an equivalent component was already simulated
    protected String stringHash = "|=|=|";
    // Der Winding Height
    public double hb;
    // Der Winding Width
    public double wb;
    /**
     * Polled between the expensive steps of the thermal loop. stopCalculation() sets it, and only
     * calculateLosses clears it.
     */
    boolean stopCalculation = false;
    /**
     * The most recent winding loss calculator, kept so that stopCalculation() can stop a
     * calculation that is still running.
     */
    protected WindingLossesCalculatorMixed _windingLossesCalculator;
    private boolean userDefinedIdealWaveform = true;
    // Der verwendete Kern
    public T core;
    static int tmpCounter = 0;
    // Sättigungscharakteristik
    public List<double[]> relFluxCharacteristic;
    /**
     * Static, so a single loaded field calculator is shared by every component, and
     * tearDownUserFieldCalculator clears it for all of them.
     */
    public static FieldCalculator userFieldCalculator;
    public static boolean useOuterWindingCalculator = false;
    Waveform.UnitType fixed;

    /**
     * State of the simulation.
     */
    public static enum SimulationState {

        /**
         * To be set the simulation state after every setting that could have
         * changed the simulation result (CoreMaterial, temperature, changes in
         * winding geometry...).
         */
        SCHROEDINGER,
        /**
         * Simulation finished successfully.
         */
        SUCCESS,
        /**
         * Thermal resistance model did not converge.
         */
        THERMALFAIL,
        GENERALFAIL,
        /**
         * Set when checkLossDensities reports a copper or core loss density above its limit.
         */
        LOSSDENSITYFAIL,
        /**
         * Set when stopCalculation() was called during the thermal loop. No exception is thrown in
         * that case.
         */
        CANCELLED
    };

    /**
     * Immutable pair holding the totals returned by getTotalCopperLength and getTotalCopperVolume;
     * the volume is in cubic metres.
     */
    public static class WindingInfo {

        public final double totalLength;
        public final double totalVolume;

        public WindingInfo(double totalLength, double totalVolume) {
            this.totalLength = totalLength;
            this.totalVolume = totalVolume;
        }
    }

    /**
     * The core computes the winding's internal thermal resistance and receives this component so
     * it can read the winding geometry. calculateTemperature uses the result as RthW.
     */
    final double calculateRthWinding() {
        return core.calculateRthWinding(this);
    }

    /**
     * Returns Rth of the winding to the environment.
     *
     * @param ambientTemperature
     * @return
     */
    abstract double calculateRthWindingAmbient(double ambientTemperature);

    abstract double calculateRTHCoreToWinding(double ambientTemperature);

    /**
     * Reports R_DC = copper length / conducting area × resistivity, both at 20 °C and at the main
     * winding's present temperature. For example, 2 m / 1e-6 m² × 1.72e-8 Ω·m gives 34.4 mΩ. It
     * needs windingInfo and a non-null main winding, so it can only run after initComponent.
     */
    public String getWindingDCResistanceInfo() {

        double T0 = 20;
        double rdc_20 = getTotalCopperLength() / winding.getConductingArea() * winding.material.getResistivity(T0);
        double rdc_t = getTotalCopperLength() / winding.getConductingArea() * winding.material.getResistivity(winding.temperature);

        String rdc_at = "R_DC @" + UnitFormattersHardcoded.formatTemp(winding.temperature) + ":";
        String rdc_at_room = "R_DC @" + UnitFormattersHardcoded.formatTemp(T0) + ":";

        // Labels are padded with spaces to 13 characters so the RDC values line up even when the
        // formatted temperature is short.
        final int MINVALSIZERESISTOR = 13;
        while (rdc_at.length() < MINVALSIZERESISTOR) {
            rdc_at += " ";
        }
        while (rdc_at_room.length() < MINVALSIZERESISTOR) {
            rdc_at_room += " ";
        }
        return "Winding Volume:               V = " + UnitFormattersHardcoded.formatVolume(windingInfo.totalVolume)
                + "\nLength:                       l = " + UnitFormattersHardcoded.formatLength(windingInfo.totalLength)
                + "\n" + rdc_at + "              RDC = " + UnitFormattersHardcoded.formatR(rdc_t)
                + "\n" + rdc_at_room + "              RDC = " + UnitFormattersHardcoded.formatR(rdc_20);
    }

    /**
     * Returns {resistance, temperature} for the main winding at its current temperature, using the
     * same l/A·ρ formula as the info text.
     */
    public double[] getRDC() {
        double[] rdcAndTemp = new double[2];
        rdcAndTemp[0] = getTotalCopperLength() / winding.getConductingArea() * winding.material.getResistivity(winding.temperature);
        rdcAndTemp[1] = winding.temperature;
        return rdcAndTemp;

    }

    /**
     * One row per winding. The base version reports only the main winding.
     */
    public double[][] getRDCs() {
        return new double[][]{getRDC()};
    }

    public abstract int getNumPhase();

    public abstract int getNumberOfWindings();

    /**
     * Inits the inductor.
     *
     * @param wStrat
     * @param core
     * @param wtsc
     * @param wm
     */
    public void initComponent(AbstractWindingPlacementStrategy wStrat, T core, WindingsTransformerStrategyContext wtsc, WindingManager wm) {

        // The order of steps matters. Core and strategy come first, because the bobbin sizes come
        // from the core window. Turns are set before init(), because calculateInductance squares
        // N. windingInfo is read only after init() has placed the windings.
        this.core = core;

        _wStrat = wStrat;
        // Bobbin height and width are derived from the core window through the strategy's bobbin
        // dimensions. init uses them for the CoreRect bounds, and checkBobbinSize compares them
        // against the window.
        this.hb = wStrat._bobbinDimensions.getBobbinHeight(core.getWindowHeight());
        this.wb = wStrat._bobbinDimensions.getBobbinWidth(core.getWindowWidth());
        
        this.bobbinName = wStrat._bobbinDimensions.getBobbinName();
        
        this._windings = ImmutableList.copyOf(wStrat.windings);
        
        if (this instanceof Transformer) {
            try {
                throw new RuntimeException("test ex");
            } catch (RuntimeException ex) {
                LOGGER.log(Level.SEVERE, ex.toString(), ex);
            }
            ((Transformer) this).Ns = new int[this._wStrat.numberOfTurns.size()];
            for (int i = 0; i < ((Transformer) this).Ns.length; i++) {
                int turns = this._wStrat.numberOfTurns.get(i).intValue();
                ((Transformer) this).Ns[i] = turns;
            }
        }

        // The first winding is the main one, and its turn count becomes N. Zero turns are
        // rejected, because N² would make every inductance zero and calculateDCBiasFluxDensity
        // divides by N. With no windings, N is set to 1 so that N²/R stays defined.
        if (!wStrat.windings.isEmpty()) {
            winding = wStrat.windings.get(0);
            N = wStrat.numberOfTurns.get(0).intValue();
            if (N == 0) {
                throw new IllegalArgumentException("Main Winding must have at least one turn!");
            }
        } else {
            winding = null;
            N = 1;
        }

        // The second outer conductor list is created before init(), so the placement inside it has
        // a list to fill.
        if (this instanceof UTransformer) {
            ((UTransformer) this).outerWindings2 = new ArrayList<>();
        }

        init();

        // Taken after placement, once setWindingsLengths has written each conductor's
        // individualLength.
        windingInfo = new WindingInfo(getTotalCopperLength(), getTotalCopperVolume());

        // Leakage inductance is computed only after init(), once the conductors are placed.
        if (this instanceof Transformer) {
            ((Transformer) this).calculateLsigma();
        }

        // Core and winding problems are stored, not thrown. The component stays constructed but
        // status() reports INVALID. An empty string means the check found no problem.
        String coreError = core.checkCoreDimensions();
        if (!coreError.isEmpty()) {
            addErrorMessage(coreError);
        }

        for (Winding wind : _windings) {
            String windingError = wind.checkWinding();
            if (!windingError.isEmpty()) {
                addErrorMessage(windingError);
            }
        }

    }

    /**
     * Builds the hash on first use while the field still holds the sentinel.
     */
    public final String getStringHash() {

        if ("|=|=|".equals(stringHash)) {
            createStringHash();
        }

        return stringHash;
    }

    protected abstract void createStringHash();

    /**
     * Returns true if otherStringHash is simulation equivalent to this
     * MagneticComponent.
     *
     * @param otherStringHash
     * @return
     */
    public final boolean areMagneticComponentsSimulationEquivalent(String otherStringHash) {
        // Reads the field directly, so while the sentinel is still in place the comparison is made
        // against |=|=|. Call getStringHash first when the hash may not have been built.
        return this.stringHash.equals(otherStringHash);
    }

    /**
     * Default that the thermal helpers use to pick face heights, inner side factors and forced
     * cooling areas. With MIDDLE, both outer faces keep the full core height.
     */
    public WindingCoveredLegs getWindingCoveredLegs() {
        return (WindingCoveredLegs.MIDDLE);
    }

    public String getNumberOfTurnsInfo() {
        String turnAndBobbinInfo;

        turnAndBobbinInfo = "Number of turns:              N = " + this.N;

        // Bobbin dimensions are shown in millimetres (value × 1000) and are left out for toroidal
        // cores.
        if (core.getType() != CoreType.TOROIDAL) {
            turnAndBobbinInfo += "\n\nBobbin height (mm):          hb = " + Winding.windingFormat.format(getHb() * 1000d) + "\n"
                    + "Bobbin width (mm):           wb = " + Winding.windingFormat.format(getWb() * 1000d) + "\n";

        }

        return turnAndBobbinInfo;

    }

    /**
     * Initializes the inductor: places the windings and calculates the
     * inductances.
     */
    final void init() {

        // CoreRect bounds are set from the bobbin width and height before the geometry check and
        // the placement, both of which follow them.
        if (core instanceof CoreRect) {
            ((CoreRect) core).initXBounds(wb);
            ((CoreRect) core).initYBounds(hb);

        }

        checkInductorGeometry();
        placeAllWindings();
        // Inductance from the reluctance at initial permeability, L = N²/R. For example, N = 20
        // and R = 1e6 A/Wb give 0.4 mH. It must come before calculateLvsI and before the flux
        // conversions that divide by it.
        this.LInitialPermeability = calculateInductance(core.reluctanceFromInitPermeability);
        // The returned list is discarded; the call is made for its side effect of filling
        // relFluxCharacteristic. With 0 and no B-H curve, the flux range reaches 1.2 × Bmax.
        this.calculateLvsI(0);
        // Operating inductance from the large-signal permeability at B = 0.15 T and the present
        // core temperature.
        this.L = calculateInductance(core.calculateReluctance(core.material.getLargeSignalPermeability(BFORINITL, core.temperature)));
        // Rebuilt after placement and the inductance calculation on every init.
        createStringHash();
    }

    public double getWindowHeight() {
        return (core.getWindowHeight());
    }

    public final double getWindowWidth() {
        return core.getWindowWidth();
    }

    /**
     * Clearing first keeps repeated calls from duplicating conductors. The strategy places the
     * winding conductors, the core then adds its air-gap conductors, and only then are the
     * per-conductor lengths computed.
     */
    public void placeAllWindings() {
        outerWindings.clear();
        innerWindings.clear();
        _wStrat.placeAllWindings(this);
        core.placeAirGapWindings(this);
        setWindingsLengths();
    }

    /**
     * Only PhysicalConductor entries get a length. The core computes it separately for inner and
     * outer positions, and the returned value is stored in individualLength.
     */
    void setWindingsLengths() {
        for (Conductor cond : innerWindings) {
            if (cond instanceof PhysicalConductor) {
                double length = core.setInnerWindingsLength((PhysicalConductor) cond);
                ((PhysicalConductor) cond).individualLength = length;
            }
        }
        for (Conductor cond : outerWindings) {
            if (cond instanceof PhysicalConductor) {
                double length = core.setOuterWindingsLength((PhysicalConductor) cond);
                ((PhysicalConductor) cond).individualLength = length;
            }
        }
    }

    public abstract String getInductanceInfo();

    public String getFormattedInductanceValueInfo() {
        return "L = " + UnitFormattersHardcoded.formatL(this.L)
                + " (based on initial slope of B-H curve at B = " + BFORINITL
                + " T or on initial permeability if there is no B-H curve)";
    }

    double[][] readBHTestData() {
        List<Double>
                bValues = new ArrayList<>(),
                hValues = new ArrayList<>();

        try {
            System.out.println("warning: reading BH data from test file!");
            File readFile = new File("/home/user/hbGOS.txt");
            if (!readFile.exists()) {
                System.err.println("error , data file not found!");
                return null;
            }

            Scanner scanFile = new Scanner(readFile);
            String str;
            System.out.println("getting test data");
            while (scanFile.hasNextLine()) {
                str = scanFile.nextLine();
                StringTokenizer tokenizer = new StringTokenizer(str);
                double bValue = Double.parseDouble(tokenizer.nextToken());
                double hValue = Double.parseDouble(tokenizer.nextToken());
                bValues.add(bValue);
                hValues.add(hValue);
                System.out.println("b " + bValue + " h " + hValue);
            }
        } catch (FileNotFoundException ex) {
            LOGGER.log(Level.SEVERE, ex.toString(), ex);
        }

        double[][] returnValue = new double[bValues.size()][2];

        for (int i = 0; i < bValues.size(); i++) {
            returnValue[i][0] = bValues.get(i);
            returnValue[i][1] = hValues.get(i);
        }

        return returnValue;

    }

    /**
     * Both branches use the reluctance path calculator. A missing B-H curve only changes how the
     * maximum flux is chosen.
     */
    @Override
    public List<double[]> calculateLvsI(double maxCurrent) {

        CoreMaterial material = core.material;

        double[][] bhCurve = material.getBHCurve(core.temperature);
        if (bhCurve == null) {
            return calculateCharWithBHReluctancePathCalculator(null, maxCurrent);
        }

        return calculateCharWithBHReluctancePathCalculator(bhCurve, maxCurrent);

    }

    private double calculateCurrentFromSmallSignalInductance(double B, double murSmallSignal) {
        double tmpCoreReluctance = core.calculateReluctance(murSmallSignal * 1.2566370614359173e-06);
        double Li = calculateInductance(tmpCoreReluctance);
        return B * this.getLinkedArea() / Li;
    }

    /**
     * Builds the inductance-versus-current curve from the core's flux-to-reluctance samples.
     * Returns null when the cross-sectional area is zero.
     */
    private List<double[]> calculateCharWithBHReluctancePathCalculator(double[][] bhCurve, double maxCurrent) {
        if (core.getCrossSectionalArea() == 0) {
            return null;
        }
        double Bsat = core.material.getBmax();
        double BpeakForCalc;
        // Without a current limit, the peak flux density is 1.2 × Bsat. Otherwise the current is
        // capped where the initial inductance reaches 1.2 × Bsat, I = 1.2·Bsat·N·Ae/Linit. For
        // example, Bsat 0.4 T, N·Ae 1e-3 m² and Linit 1 mH give 0.48 A, and a capped current then
        // yields exactly Bsat.
        if (maxCurrent <= 0) {
            BpeakForCalc = 1.2 * Bsat;
        } else {
            maxCurrent = Math.min(maxCurrent, 1.2 * Bsat * this.getLinkedArea() / this.LInitialPermeability);
            BpeakForCalc = maxCurrent * this.LInitialPermeability / (1.2 * this.getLinkedArea());
        }

        double maxFlux;
        // With a B-H curve, the flux range extends to 1.2 × the largest B in the curve times the
        // area, independent of the current limit.
        if (bhCurve != null) {
            maxFlux = 1.2 * core.material.findMaxBinBHCurve(bhCurve) * core.getCrossSectionalArea();
        } else {
            maxFlux = BpeakForCalc * core.getCrossSectionalArea();
        }

        // Index 0 holds the flux samples and index 1 the matching reluctances of the centre path.
        List<double[]> center = core.getCenterNonLinearInductance(true, maxFlux);
        List<double[]> outer;
        // Only cores with a centre leg have outer legs. Other cores get zero placeholder arrays so
        // the get(0) and get(1) calls below succeed; those arrays are not read later.
        if (core instanceof CoreRectWithCenter) {
            outer = ((CoreRect) core).getOuterNonLinearInductance(true, maxFlux);
        } else {
            outer = new ArrayList<>();
            outer.add(new double[]{0, 0});
            outer.add(new double[]{0, 0});
        }

        assert (!(core instanceof CoreRectWithCenter) || center.size() == outer.size());

        double[] fluxCenter = center.get(0);
        double[] fluxOuter = outer.get(0);
        double[] relCenter = center.get(1);
        double[] relOuter = outer.get(1);
        if (core instanceof CoreRectWithCenter) {
            assert (fluxCenter.length == fluxOuter.length);
            assert (relCenter.length == relOuter.length);
            assert (fluxCenter.length == relCenter.length);
        }

        double[][] relFluxCurve = new double[fluxCenter.length][2];
        this.relFluxCharacteristic = new ArrayList<>();
        double[] fluxArr = new double[fluxCenter.length];
        double[] reluctanceArr = new double[relCenter.length];
        for (int i = 0; i < relFluxCurve.length; i++) {
            relFluxCurve[i][0] = fluxCenter[i];
            if (core instanceof CoreRectWithCenter) {
                // Each of the two outer legs carries half the centre flux, and both legs sit in
                // parallel. So half of one leg's reluctance, taken at half the flux, is added in
                // series. For example, centre 1e5 A/Wb at 1e-5 Wb and outer 2e5 A/Wb at 5e-6 Wb
                // give 2e5 A/Wb.
                relFluxCurve[i][1]
                        = relCenter[i] + 0.5 * findReluctanceAtFlux(fluxOuter, relOuter, 0.5 * fluxCenter[i]);
            } else {
                relFluxCurve[i][1] = relCenter[i];
            }
            fluxArr[i] = relFluxCurve[i][0];
            reluctanceArr[i] = relFluxCurve[i][1];
        }
        // Stored as two parallel arrays, replacing any earlier characteristic.
        this.relFluxCharacteristic.add(fluxArr);
        this.relFluxCharacteristic.add(reluctanceArr);

        List<double[]> characteristicLI
                = new ArrayList<>();
        double[] mmf = new double[relFluxCurve.length];
        double prevFlux = relFluxCurve[0][0];
        // The first point sits at zero current, with L = N²/R of the first flux sample.
        double L = N * N / relFluxCurve[0][1];
        characteristicLI.add(new double[]{0, L});
        mmf[0] = 0;
        for (int i = 1; i < relFluxCurve.length; i++) {
            double flux = relFluxCurve[i][0];
            double reluctance = relFluxCurve[i][1];
            double df = flux - prevFlux;
            // Magnetomotive force is the trapezoidal integral of reluctance over flux: F_i =
            // F_{i-1} + (R_{i-1} + (R_i − R_{i-1})/2)·Δφ. For example, R rising from 1e5 to 1.2e5
            // over Δφ = 1e-5 Wb adds 1.1 A-turns, which is 0.11 A at N = 10.
            mmf[i] = mmf[i - 1] + (relFluxCurve[i - 1][1] * df
                    + 0.5 * (relFluxCurve[i][1] - relFluxCurve[i - 1][1]) * df);
            // The inductance uses the reluctance at this flux point, not the incremental slope
            // between points.
            L = N * N / reluctance;
            double current = mmf[i] / N;
            characteristicLI.add(new double[]{current, L});
            prevFlux = flux;
        }

        // Each point is copied into a fresh array for the result.
        List<double[]> returnValue = new ArrayList<>();
        for (double[] LIpoint : characteristicLI) {
            double inductanceValue = LIpoint[1];
            returnValue.add(new double[]{LIpoint[0], inductanceValue});
        }

        return returnValue;
    }

    /**
     * Piecewise-linear lookup, clamped at both ends; fluxVector must be ascending. For example,
     * flux {0,1,2} with reluctance {10,20,40} at flux 1.5 gives slope 20 and the value 30.
     */
    private double findReluctanceAtFlux(double[] fluxVector, double[] relVector, double flux) {
        if (flux <= fluxVector[0]) {
            return relVector[0];
        }

        if (flux >= fluxVector[fluxVector.length - 1]) {
            return relVector[relVector.length - 1];
        }

        for (int i = 1; i < fluxVector.length; i++) {
            if (flux == fluxVector[i]) {
                return relVector[i];
            }
            if (flux < fluxVector[i] && flux > fluxVector[i - 1]) {
                double slope = (relVector[i] - relVector[i - 1]) / (fluxVector[i] - fluxVector[i - 1]);
                double yint = relVector[i] - slope * fluxVector[i];
                return slope * flux + yint;
            }
        }
        return relVector[relVector.length - 1];
    }

    private List<double[]> calculateCharWithBH(double[][] bhCurve, double maxCurrent) {
        if (core.getCrossSectionalArea() == 0) {
            return null;
        }

        double MAGIC_NUMBER = 0.99;
        double sat_bmu_factor = 100;

        double Bsat = core.material.getBmax();
        double BpeakForCalc;
        if (maxCurrent <= 0) {
            BpeakForCalc = 1.2 * Bsat;
        } else {
            maxCurrent = Math.min(maxCurrent, 1.2 * Bsat * this.getLinkedArea() / this.LInitialPermeability);
            BpeakForCalc = maxCurrent * this.LInitialPermeability / (1.2 * this.getLinkedArea());
        }

        List<double[]> returnValue = new ArrayList<>();

        CoreMaterial material = core.material;
        double[][] murhCurve = material.getMurHCurve(core.temperature);

        List<double[]> characteristicLI = new ArrayList<>();
        List<double[]> characteristicmurI = new ArrayList<>();
        List<double[]> characteristicdmurI = new ArrayList<>();

        double murinit = material.getRelativePermeability();
        double muri, dmuri;
        double Binit = 0.01;
        if (murhCurve == null) {
            muri = Binit / (1.2566370614359173e-06 * material.findHPointInBHCurve(Binit, bhCurve));
            double B2 = MAGIC_NUMBER * Binit;

            double H1 = material.findHPointInBHCurve(Binit, bhCurve);
            double H2 = material.findHPointInBHCurve(B2, bhCurve);

            dmuri = (Binit - B2) / (1.2566370614359173e-06 * (H1 - H2));
        } else {
            muri = material.findMurPointInMurHCurve(0, murhCurve);
            dmuri = muri;
        }

        double mur = muri;
        double H;
        H = 0;

        double Bmax = material.findMaxBinBHCurve(bhCurve);
        BpeakForCalc = Math.max(BpeakForCalc, 1.2 * Bmax);

        double coreReluctance = core.calculateReluctance(dmuri * 1.2566370614359173e-06);
        characteristicLI.add(new double[]{0, calculateInductance(coreReluctance)});
        characteristicmurI.add(new double[]{0, muri});
        characteristicdmurI.add(new double[]{0, dmuri});

        double Bstart;
        if (BpeakForCalc / 50 > Binit) {
            Bstart = BpeakForCalc / 50;
        } else {
            Bstart = Binit + BpeakForCalc / 50;
        }

        double dmur;
        for (double B = Bstart; B <= BpeakForCalc; B = B + BpeakForCalc / 25) {

            mur = B / (1.2566370614359173e-06 * material.findHPointInBHCurve(B, bhCurve));
            H = material.findHPointInBHCurve(B, bhCurve);
            if (murhCurve == null) {
                double B1 = B;
                if (B > Bmax) {
                    B1 = Bmax;
                }
                double B2 = MAGIC_NUMBER * B1;

                double H1 = material.findHPointInBHCurve(B1, bhCurve);
                double H2 = material.findHPointInBHCurve(B2, bhCurve);

                dmur = (B1 - B2) / (1.2566370614359173e-06 * (H1 - H2));
            } else {
                dmur = material.findMurPointInMurHCurve(H, murhCurve);
            }

            // if it's in the saturation region, then
            if (B > Bmax
                    && dmur > murinit / sat_bmu_factor
                    && dmur > 1) {
                if (Bmax >= Bsat) {
                    if (B + BpeakForCalc / 25 >= BpeakForCalc) {
                        dmur = Math.max(1, murinit / sat_bmu_factor);
                    } else if (B + 2 * (BpeakForCalc / 25) >= BpeakForCalc) {
                        dmur = Math.min(dmur, 0.5 * (dmur + Math.max(1, murinit / sat_bmu_factor)));
                    }
                } else if (B >= Bsat) // to see if we are in the transition area
                {
                        if (B + BpeakForCalc / 25 >= BpeakForCalc
                                && BpeakForCalc - Bmax >= BpeakForCalc / 25) {
                            dmur = Math.max(1, murinit / sat_bmu_factor);
                        } else {
                            dmur = Math.min(dmur, 0.5 * (dmur + Math.max(1, murinit / sat_bmu_factor)));
                        }
                    } else {
                        dmur = Math.min(dmur, 0.5 * (dmur + Math.max(1, murinit / sat_bmu_factor)));
                    }
            }
            if (dmur < 1) {
                dmur = 1;
            }
            double tmpCoreReluctance = core.calculateReluctance(dmur * 1.2566370614359173e-06);
            double Li = calculateInductance(tmpCoreReluctance);
            double current = B * this.getLinkedArea() / (1.0 * Li);

            characteristicdmurI.add(new double[]{current, dmur});
            System.out.println("B = " + B + ", flux = " + (B * core.getCrossSectionalArea()));
            System.out.println("dmur = " + dmur);
            characteristicLI.add(new double[]{current, Li});
            characteristicmurI.add(new double[]{current, mur});
        }

        for (double[] LIpoint : characteristicLI) {
            double inductanceValue = LIpoint[1];
            returnValue.add(new double[]{LIpoint[0], inductanceValue});
        }

        this.characteristicLvsI = characteristicLI;
        this.characteristicMurvsI = characteristicmurI;
        this.characteristicDmurvsI = characteristicdmurI;
        return returnValue;
    }

    /**
     * Recomputes the magnetomotive force with the same trapezoid rule as the L-I curve and returns
     * {flux, mmf}. The flux array is the one held in relFluxCharacteristic. Returns null until
     * calculateLvsI has stored a characteristic.
     */
    public List<double[]> getTotalFluxMMFCharacteristic() {
        if (this.relFluxCharacteristic != null) {
            double[] flux = this.relFluxCharacteristic.get(0);
            double[] reluctance = this.relFluxCharacteristic.get(1);
            double[] mmf = new double[flux.length];
            mmf[0] = 0;
            for (int i = 1; i < reluctance.length; i++) {
                double df = flux[i] - flux[i - 1];
                mmf[i] = mmf[i - 1] + (reluctance[i - 1] * df
                        + 0.5 * (reluctance[i] - reluctance[i - 1]) * df);
            }
            List<double[]> fluxvsMMFCharacteristic = new ArrayList<>();
            fluxvsMMFCharacteristic.add(flux);
            fluxvsMMFCharacteristic.add(mmf);
            return fluxvsMMFCharacteristic;
        }

        return null;

    }

    /**
     * From N·Φ = L·I: B = Linit·I/(N·Ae), using the laminated area. For example, 1 mH, 5 A, N = 50
     * and Ae = 1e-4 m² give 1 T.
     */
    @Override
    public double calculateDCBiasFluxDensity(double dcBias) {
        return this.LInitialPermeability * dcBias / (core.getLaminatedCrossSectionalArea() * N);
    }

    /**
     * ΔB = voltage-time area / (N·Ae). For example, 1e-4 V·s, N = 10 and Ae = 1e-4 m² give 0.1 T.
     */
    @Override
    public double calculatePeakToPeakFluxDensity(double voltageTimeArea) {
        return voltageTimeArea / (core.getLaminatedCrossSectionalArea() * N);
    }

    public int getN() {
        return N;
    }

    /**
     * Uses the laminated area, matching the DC bias and peak-to-peak formulas.
     */
    @Override
    public void calculateFluxDensityWaveform(Waveform.UnitType fromType) {
        calculateBWaveform(core.getLaminatedCrossSectionalArea(), fromType);
    }

    protected abstract void calculateBWaveform(double area, Waveform.UnitType fromType);

    /**
     * B(t) = Bold + ∫v dt / (N·Ae). The parameter N shadows the field, so the caller chooses the
     * turn count.
     */
    @Override
    public Waveform integrateVoltage(String resultName, Waveform voltageWaveform, Waveform currentWaveform,
            double Bold, double Ae, double N) {

        // ToDo: Unit-Check for nonlinear waveform
        double offset = Bold;
        double factor = 1 / (N * Ae);
        Waveform newWaveform = voltageWaveform.integrate("Flux Density (B)", factor, offset, Waveform.UnitType.FLUXDENSITY);
        // Without a current waveform the average of the integral is removed, leaving B centred on
        // zero. With a current waveform, the offset Bold stays.
        if (currentWaveform == null) {
            newWaveform.subtractAverage();
        }
        return newWaveform;
    }

    @Override
    public void calculateCurrentAndVoltage() {
        calculateCurrentAndVoltage(false);
    }

    /**
     * Linear inverse of B = L·I/(N·Ae): I = B·Ae·N/Linit. For example, 0.2 T, 1e-4 m², N = 10 and
     * 1 mH give 0.2 A.
     */
    double getInstantaneousCurrentFromFluxDensityConstantL(double B) {
        return B * core.getLaminatedCrossSectionalArea() * N / LInitialPermeability;
    }

    /**
     * Returns the instantaneous current for given instantaneous flux
     * density.
     *
     * @param B
     * @return
     */
    protected double getInstantaneousCurrentFromFluxDensity(double B) {

        // Solves I = B·Ae·N/L(I) for the current-dependent inductance by a secant search on L −
        // L(I), starting from Linit. For example, 0.2 T, 1e-4 m², N = 10 and Linit 1 mH give 0.2
        // A. If L(0.2 A) is 0.99 mH, the 1 % mismatch is within tolerance and 0.2 A is returned.
        double Li = LInitialPermeability;
        double LPrev = .95 * Li;
        double LNew = 1.05 * Li;// smaller and larger bound
        double diffPrev = 0;
        int iterations = 0;
        double Ae = core.getLaminatedCrossSectionalArea();
        double current = B * Ae * N / LInitialPermeability;
        boolean converged = false;
        while (converged == false) {
            current = B * Ae * N / Li;

            double Lcalc = findInductanceDependingOnCurrent(current);
            double diff = Li - Lcalc;
            // Convergence accepts a relative mismatch within TOLERANCE, measured against either
            // the guessed or the computed inductance.
            double absError1 = Math.abs(diff) / Math.abs(Li);
            double absError2 = Math.abs(diff) / Math.abs(Lcalc);
            // if the error is 2 % or less, then convergence has happened
            if ((absError1 <= TOLERANCE) || (absError2 <= TOLERANCE)) {
                converged = true;
            } else {
                // The first pass has no previous mismatch to form a secant, so it substitutes the
                // computed inductance; later passes take the secant step. After more than
                // ITERATIONS passes, the current from the last computed inductance is returned
                // without convergence.
                if (iterations == 0) {
                    LNew = Lcalc;
                } else if (iterations > ITERATIONS) {
                    current = B * Ae * N / Lcalc;
                    return current;
                } else {
                    // secant step
                    LNew = Li - diff * ((Li - LPrev) / (diff - diffPrev));
                }
            }
            iterations++;
            // Shifts the history so the next secant step uses this guess and its mismatch.
            LPrev = Li;
            Li = LNew;
            diffPrev = diff;
        }
        return current;
    }

    /**
     * Average of the inductance at zero current and at the given current. For example, 1 mH and
     * 0.6 mH give 0.8 mH.
     */
    public double findDynamicInductance(double currentWithSign) {
        return 0.5 * (findInductanceDependingOnCurrent(0) + findInductanceDependingOnCurrent(currentWithSign));
    }

    /**
     * The sign of the current is ignored. Without a characteristic, the initial inductance is
     * returned. Otherwise the loop returns the inductance of the first point whose current is at
     * or above the given one, and the last inductance beyond the last point. For example, points
     * (0 A, 1 mH), (1 A, 0.8 mH) and (2 A, 0.5 mH) give 0.5 mH at 1.5 A.
     */
    public double findInductanceDependingOnCurrent(double currentWithSign) {

        double current = Math.abs(currentWithSign);

        double inductance = 0;
        if (getCharacteristicLvsI() == null) {
            inductance = this.LInitialPermeability;
        } else {

            int points = getCharacteristicLvsI().size();
            boolean found = false;
            double[] LIpointOld = null;
            for (int i = 0; (i < points) && (found == false); i++) {
                double[] LIpoint = getCharacteristicLvsI().get(i);
                // if the current lies below this point, use its inductance
                if (current <= LIpoint[0]) {
                    inductance = LIpoint[1];
                    found = true;
                } // otherwise interpolate between neighbouring points
                else if (i > 0 && (current >= LIpointOld[0]
                        && current < LIpoint[0])) {
                    double slope = (LIpoint[1] - LIpointOld[1]) / (LIpoint[0] - LIpointOld[0]);
                    double yint = LIpoint[1] - slope * LIpoint[0];
                    inductance = slope * (current) + yint;

                    found = true;
                }
                LIpointOld = LIpoint;
            }

            if (found == false) {
                //here we set the inductance to the final value
                double[] LIpoint = getCharacteristicLvsI().get(points - 1);

                inductance = LIpoint[1];
            }
        }

        return inductance;

    }

    /**
     * Relative permeability from the small-signal or the large-signal characteristic. It falls
     * back to the material's relative permeability when that characteristic is null or the current
     * magnitude is at most 1 mA.
     */
    public double findMurDependingOnCurrent(double current, boolean smallSignal) {
        current = Math.abs(current);

        double mur = 0;

        if (((characteristicDmurvsI == null) && smallSignal) || ((characteristicMurvsI == null) && (smallSignal == false)) || current <= .001) {
            mur = core.material.getRelativePermeability();
        } else {

            List<double[]> characteristic;
            if (smallSignal) {
                characteristic = characteristicDmurvsI;
            } else {
                characteristic = characteristicMurvsI;
            }

            int points = characteristic.size();

            boolean found = false;
            double[] muIpointOld = null;
            for (int i = 0; (i < points) && (found == false); i++) {
                double[] muIpoint = characteristic.get(i);

                // At or below the first point, its value is used. Between points, the value is
                // interpolated linearly; for example, (0 A, 2000) and (1 A, 1500) give 1750 at 0.5
                // A. Beyond the last point, the last value is kept.
                if (i == 0 && muIpoint[0] >= current) {
                    mur = muIpoint[1];
                    found = true;
                } else if (muIpoint[0] == current) {
                    mur = muIpoint[1];
                    found = true;
                } // here we interpolate between neighbouring points
                else if (i > 0 && (current >= muIpointOld[0]
                        && current < muIpoint[0])) {
                    double slope = (muIpoint[1] - muIpointOld[1]) / (muIpoint[0] - muIpointOld[0]);
                    double yint = muIpoint[1] - slope * muIpoint[0];
                    mur = slope * (current) + yint;

                    found = true;
                }
                muIpointOld = muIpoint;
            }

            if (found == false) {
                //here we set the permeability to the final value
                double[] muIpoint = characteristic.get(points - 1);

                mur = muIpoint[1];
            }
        }

        return mur;
    }

    public abstract void calculateWindingLosses();

    /**
     * Sets the Inductor Orientation.
     *
     * @param orientation
     */
    public void setOrientation(ThermalData.Orientation orientation) {
        // th must already be set; the object returned by newOrientation replaces it.
        this.th = th.newOrientation(orientation);
    }

    public ThermalData.Orientation getOrientation() {
        return th.orientation;
    }

    /**
     * The Temperature is calculated from the Resistance Model of all the losses
     * occurring in the inductor. Therefore the parameter orientation has to be
     * specified beforehand.
     *
     * @param ambientTemperature
     * @return a double array {coreTemperature, windingTemperature}
     */
    public final double[] calculateTemperature(double ambientTemperature) {
        // Gathers the four resistances of the two-node network at the current temperatures, then
        // solves the network. The solver also writes the resulting temperatures back to the core
        // and the windings.
        double RthCW = calculateRTHCoreToWinding(ambientTemperature);
        double RthW = this.calculateRthWinding();
        double RthCA = calculateRthCoreAmbient(ambientTemperature);
        double RthWA = calculateRthWindingAmbient(ambientTemperature);
        System.out.println("\n----- Thermal Resistances ----\n"
                + "cw: " + RthCW
                + ", w: " + RthW
                + ", ca: " + RthCA
                + ", wa: " + RthWA);

        return calculateTemperatureFromResistanceNetwork(RthCA, RthWA, RthW, RthCW, ambientTemperature);
    }

    /**
     * Two successive replacements of th: first the convection type, then the air speed.
     */
    public void setConvection(ThermalData.Convection type, double airspeed) {
        this.th = th.newConvectionType(type);
        this.th = th.newAirSpeed(airspeed);
    }

    public ThermalData.Convection getConvectionType() {
        return this.th.convectionType;
    }

    /**
     * Returns the air speed in m/s.
     *
     * @return
     */
    public double getForcedConvectionAirSpeed() {
        return this.th.airSpeed;
    }

    /**
     * Sets the direction of the air flow.
     *
     * @param direction
     */
    public void setForcedFlowDirection(ThermalData.ForcedFlow direction) {
        this.th = th.newFlowDirection(direction);
    }

    public ThermalData.ForcedFlow getForcedFlowDirection() {
        return th.forcedAirFlow;
    }

    public abstract double getWindingsWidth();

    /**
     * The core node connects to ambient through RthCA, and the winding node through RthW + RthWA.
     * The two nodes connect to each other through RthCW. Each node's temperature rise is the sum
     * of the contributions from both loss sources through their transfer resistances.
     */
    protected final double[] calculateTemperatureFromResistanceNetwork(double RthCA, double RthWA, double RthW, double RthCW,
            double ambientTemperature) {

//    Core Temperature berechnen
        double windingLosses = _simulationResult.getTotalWindingLosses();
        double coreLosses = _simulationResult.getCoreLosses();

        // Resistance seen by the core losses: RthCA in parallel with the path through the winding.
        // For example, RthCA 10, RthCW 5, RthW 2 and RthWA 13 K/W give 10·20/30 = 6.67 K/W.
        double Rtot = (RthCA * (RthCW + RthW + RthWA)) / (RthCA + RthCW + RthW + RthWA);

//========>// (Core-Verlust*(CU und Wicklung)):
        double Tcore_Pcore = coreLosses * Rtot;

//========>// (Wicklungsverluste*(Core und Umgebung)):
        double Tcore_Pwinding = windingLosses * ((RthCA + RthCW) * (RthW + RthWA) / (RthCA + RthCW + RthW + RthWA))
                * (RthCA / (RthCA + RthCW));

        // With those numbers and 1 W from each source, the core rise is 6.67 K from core loss plus
        // 7.5 × 10/15 = 5 K from winding loss, so the core sits 11.67 K above ambient.
        double Tcore = Tcore_Pcore + Tcore_Pwinding + ambientTemperature;

        // Wicklungstemperatur berechnen
//=======>//  (Wicklungsverluste*(CU und Umgebung)):
        double Twinding_Pwinding = windingLosses
                * ((RthCA + RthCW) * (RthW + RthWA)) / (RthCA + RthCW + RthW + RthWA);

//========>//  (Corerverluste*(CU und Umgebung)):
        double Twinding_Pcore = coreLosses
                * (RthCA * (RthCW + RthW + RthWA) / (RthCA + RthCW + RthW + RthWA))
                * ((RthW + RthWA) / (RthW + RthWA + RthCW));

        // In the same example, the winding rise is 7.5 K from its own loss plus 6.67 × 15/20 = 5 K
        // from core loss, so the winding sits 12.5 K above ambient; the two cross terms match.
        double Twinding = Twinding_Pwinding + Twinding_Pcore + ambientTemperature;

        // Writing the temperatures back lets the next loss evaluation use them.
        core.temperature = Tcore;
        setWindingTemperatures(Twinding);

        return new double[]{Tcore, Twinding};
    }

    public double getBpeakMax() {
        return _simulationResult.getbMax();
    }

    /**
     * Sets the temperature of all windings to the given temperature.
     *
     * @param newTemperature
     */
    public void setWindingTemperatures(double newTemperature) {
        // The main winding is set first and must be non-null. It is also an element of _windings,
        // so it is set twice. X-filar windings also receive a setTemperature call.
        winding.temperature = newTemperature;

        for (Winding wind : _windings) {
            wind.temperature = newTemperature;

            if (wind instanceof WindingXFilar) {
                ((WindingXFilar) wind).setTemperature(newTemperature);
            }
        }
    }

    /**
     * Iterates T_next = F(T), where F evaluates the core and winding losses at temperature T and
     * solves the thermal network. Returns the total losses, −1 if a stop was already requested on
     * entry, or 0 if stopped during the loop. Throws CalculationException on excessive loss
     * density or non-convergence.
     */
    private final double calculateLossesQuasiNewton(double ambientTemperature, double tempTolerance) {
        emitProgress("Starting Calculation");

        double calculatedCoreTemperature = 0,
                calculatedWindingTemperature = 0;

        boolean converged = false;
        // The finite-difference step is sqrt(1e-5) × max(|T|, 0.01), which is about 0.25 K at 80.
        double deltaBound = 0.01;
        double etaError = 1.0e-5;
        double[][] jacobian = new double[2][2];
        double[][] jacobianInv = new double[2][2];
        double oldTc = 0;
        double oldTw = 0;
        boolean skipNewtonStep = false;
        boolean repeatInitialNewtonStep = false;
        // Counts every loss evaluation, including the two perturbed ones made while the jacobian
        // is built.
        int maxIterations = 50;

        int iteration = 0;

        if (stopCalculation) {
            simulationState = SimulationState.CANCELLED;
            return -1;
        }

        beforeSimulation();

        // Starting point: the core 3 K above ambient and the windings at ambient.
        core.temperature = ambientTemperature + 3;
        winding.temperature = ambientTemperature;
        setWindingTemperatures(ambientTemperature);

        emitProgress("Initialized Simulation");

        do {

            // Every evaluation keeps both node temperatures 0.1 K away from exactly ambient. The
            // same guard is repeated before the perturbed evaluations below.
            if (core.temperature == ambientTemperature) {
                core.temperature = ambientTemperature + 0.1;
            }

            if (winding.temperature == ambientTemperature) {
                setWindingTemperatures(ambientTemperature + 0.1);
            }
            // Inputs of this pass. The residuals and the convergence test compare the outputs
            // against them.
            double coreTemperature = core.temperature;
            double windingTemperature = winding.temperature;

            // Losses depend on temperature, so both are recomputed on every pass. The stop flag is
            // checked after each expensive step.
            calculateCoreLosses();
            emitProgress("Core Losses Iteration " + iteration);

            if (stopCalculation) {
                break;
            }

            calculateWindingLosses();
            emitProgress("Winding Losses Iteration " + iteration);

            if (stopCalculation) {
                break;
            }

            double[] calculatedTemperatures = calculateTemperature(ambientTemperature);

            emitProgress("Calculated temperature");
            System.out.println("core: " + calculatedTemperatures[0]);
            System.out.println("winding: " + calculatedTemperatures[1]);

            calculatedCoreTemperature = calculatedTemperatures[0];
            calculatedWindingTemperature = calculatedTemperatures[1];

            if (stopCalculation) {
                break;
            }

            // Infinite or NaN outputs are replaced by bounded values. +∞ becomes 5000. −∞ or NaN
            // becomes ambient × (1 + tol/100) + 2, for example 40 + 4 + 2 = 46 at 40 and 10 %, or
            // 5000 when ambient exceeds 5000.
            if (calculatedCoreTemperature == Double.POSITIVE_INFINITY) {
                calculatedCoreTemperature = 5000;
            } else if (calculatedCoreTemperature == Double.NEGATIVE_INFINITY
                    || calculatedCoreTemperature == Double.NaN
                    || Double.isNaN(calculatedCoreTemperature)) {
                if (ambientTemperature > 5000) {
                    calculatedCoreTemperature = 5000;
                } else {
                    calculatedCoreTemperature = ambientTemperature + ambientTemperature * (tempTolerance / 100) + 2;
                }
            }
            // Same replacement for the winding temperature.
            if (calculatedWindingTemperature == Double.POSITIVE_INFINITY) {
                calculatedWindingTemperature = 5000;
            } else if (calculatedWindingTemperature == Double.NEGATIVE_INFINITY
                    || calculatedWindingTemperature == Double.NaN
                    || Double.isNaN(calculatedWindingTemperature)) {

                if (ambientTemperature > 5000) {
                    calculatedWindingTemperature = 5000;
                } else {
                    calculatedWindingTemperature = ambientTemperature + ambientTemperature * (tempTolerance / 100) + 2;
                }
            }

            /*
             * Print the status. 
             */
            emitProgress("iteration " + iteration);
            emitProgress("core losses: " + this._simulationResult.coreLosses);
            emitProgress("core temperature: " + calculatedCoreTemperature);
            emitProgress("winding losses DC: " + this._simulationResult.getWindingLossesDC());
            emitProgress("winding losses Skin: " + this._simulationResult.getWindingLossesSkin());
            emitProgress("winding losses Proxy: " + this._simulationResult.getWindingLossesProx());
            emitProgress("winding losses AC cond: " + this._simulationResult.getWindingLossesAcConduction());
            emitProgress("winding temperature: " + calculatedWindingTemperature);

            /*
             * Here the test is made if both temperatures did converge.
             */
            double resultDiffTc = coreTemperature - calculatedCoreTemperature;
            // Residuals are input minus output, and the quasi-Newton step drives them toward zero.
            double resultDiffTw = windingTemperature - calculatedWindingTemperature;
            // Both relative changes must be within tol %. For example, input 80 and output 86 is a
            // 7.5 % change, which the default of 10 accepts.
            if (Math.abs(calculatedCoreTemperature - coreTemperature) / coreTemperature <= tempTolerance / 100
                    && Math.abs(calculatedWindingTemperature - windingTemperature) / windingTemperature <= tempTolerance / 100) {

                converged = true;

            } else if (iteration >= INITIAL_ITERATIONS_BEFORE_NEWTON - 1) {

                /*
                 * Generate jacobian: [ dFc/dTc dFc/dTw ] [ dFw/dTc dFw/dTw ].
                 */
                if (iteration == INITIAL_ITERATIONS_BEFORE_NEWTON - 1 || repeatInitialNewtonStep) {

                    /*
                     * Simple numerical jacobian determination.
                     */
                    double deltaXTc = Math.sqrt(etaError) * Math.max(Math.abs(calculatedCoreTemperature), deltaBound);
                    // A full numerical jacobian is built on the first quasi-Newton pass and
                    // rebuilt whenever the previous one was singular. The perturbation steps scale
                    // with the magnitude of each output temperature.
                    double deltaXTw = Math.sqrt(etaError) * Math.max(Math.abs(calculatedWindingTemperature), deltaBound);

                    // Perturbing the core temperature costs one extra evaluation, which counts
                    // toward maxIterations.
                    iteration++;
                    core.setTemperature(coreTemperature + deltaXTc);
                    setWindingTemperatures(windingTemperature);
                    if (core.temperature == ambientTemperature) {
                        core.temperature = ambientTemperature + 0.1;
                    }

                    if (winding.temperature == ambientTemperature) {
                        setWindingTemperatures(ambientTemperature + 0.1);
                    }

                    calculateCoreLosses();
                    if (stopCalculation) {
                        break;
                    }
                    calculateWindingLosses();
                    if (stopCalculation) {
                        break;
                    }
                    calculateTemperature(ambientTemperature);
                    if (stopCalculation) {
                        break;
                    }

                    // Row 0 holds the change in both outputs per unit core perturbation, and row 1
                    // the change per unit winding perturbation. The outputs are read back from the
                    // temperatures that calculateTemperature just wrote.
                    jacobian[0][0] = (core.temperature - calculatedCoreTemperature) / deltaXTc;
                    jacobian[0][1] = (winding.temperature - calculatedWindingTemperature) / deltaXTc;

                    iteration++;
                    core.setTemperature(coreTemperature);
                    setWindingTemperatures(windingTemperature + deltaXTw);

                    if (core.temperature == ambientTemperature) {
                        core.temperature = ambientTemperature + 0.1;
                    }

                    if (winding.temperature == ambientTemperature) {
                        setWindingTemperatures(ambientTemperature + 0.1);
                    }

                    calculateCoreLosses();
                    if (stopCalculation) {
                        break;
                    }
                    calculateWindingLosses();
                    if (stopCalculation) {
                        break;
                    }
                    calculateTemperature(ambientTemperature);

                    jacobian[1][0] = (core.temperature - calculatedCoreTemperature) / deltaXTw;
                    jacobian[1][1] = (winding.temperature - calculatedWindingTemperature) / deltaXTw;

                    /*
                     * Generate infomation if the initial numerical newton step
                     * did work.
                     */
                    final double determinant = jacobian[0][0] * jacobian[1][1] - jacobian[1][0] * jacobian[0][1];

                    // A zero determinant has no inverse. This pass then falls back to the plain
                    // fixed-point step, and the jacobian is rebuilt from scratch on the next pass.
                    if (determinant == 0) {
                        skipNewtonStep = true;
                        repeatInitialNewtonStep = true;
                    } else {
                        skipNewtonStep = false;
                        repeatInitialNewtonStep = false;
                    }

                    if (stopCalculation) {
                        break;
                    }
                } else {

                    /*
                     * Update jacobian using a rank-one update.
                     */
                    double iterDiffTc = coreTemperature - oldTc;
                    // Rank-one update from the change in inputs since the previous pass and the
                    // current residuals. It is skipped, with a fixed-point step taken instead,
                    // when either input component did not change.
                    double iterDiffTw = windingTemperature - oldTw;
                    double normSq = iterDiffTc * iterDiffTc + iterDiffTw * iterDiffTw;

                    if (normSq != 0 && iterDiffTc != 0 && iterDiffTw != 0) {
                        skipNewtonStep = false;
                        jacobian[0][0] += resultDiffTc * iterDiffTc / normSq;
                        jacobian[0][1] += resultDiffTw * iterDiffTc / normSq;
                        jacobian[1][0] += resultDiffTc * iterDiffTw / normSq;
                        jacobian[1][1] += resultDiffTw * iterDiffTw / normSq;
                    } else {
                        skipNewtonStep = true;
                    }
                }

                // Inputs remembered for the next rank-one update.
                oldTc = coreTemperature;
                oldTw = windingTemperature;

                double newTc,
                        newTw;

                // Fixed-point fallback: the next inputs are this pass's outputs.
                if (skipNewtonStep) {
                    newTc = calculatedCoreTemperature;
                    newTw = calculatedWindingTemperature;
                } else {
                    // The inverse is read transposed below, matching the
                    // row-per-perturbed-variable layout of the jacobian.
                    MatrixOperations.getInverse2x2Matrix(jacobian, jacobianInv);

                    /*
                     * Calculate new temperature values using Newton method.
                     */
                    newTc = coreTemperature - (jacobianInv[0][0] * resultDiffTc + jacobianInv[1][0] * resultDiffTw);
                    newTw = windingTemperature - (jacobianInv[0][1] * resultDiffTc + jacobianInv[1][1] * resultDiffTw);

                    // Newton results at or below ambient are replaced by ambient + 0.1. Infinite
                    // or NaN results are bounded as above, except that NaN here becomes ambient +
                    // 2.
                    if (newTc <= ambientTemperature) {
                        newTc = ambientTemperature + 0.1;
                    }
                    if (newTw <= ambientTemperature) {
                        newTw = ambientTemperature + 0.1;
                    }
                    if (newTc == Double.POSITIVE_INFINITY) {
                        newTc = 5000;
                    } else if (newTc == Double.NEGATIVE_INFINITY
                            || newTc == Double.NaN
                            || Double.isNaN(newTc)) {
                        if (ambientTemperature > 5000) {
                            newTc = 5000;
                        } else {
                            newTc = ambientTemperature + 2;
                        }
                    }
                    if (newTw == Double.POSITIVE_INFINITY) {
                        newTw = 5000;
                    } else if (newTw == Double.NEGATIVE_INFINITY
                            || newTw == Double.NaN
                            || Double.isNaN(newTw)) {
                        if (ambientTemperature > 5000) {
                            newTw = 5000;
                        } else {
                            newTw = ambientTemperature + 2;
                        }
                    }
                }

                // Next inputs for the loop.
                core.setTemperature(newTc);
                setWindingTemperatures(newTw);
            }

            // Every loss evaluation adds one, so the loop ends after about 50 evaluations.
            iteration++;
        } while (!stopCalculation && !converged && iteration < maxIterations);

        // Loss densities are checked even when the loop did not converge. All messages are joined
        // into one CalculationException, and when both problems apply the state ends as
        // THERMALFAIL. A stopped run is not thrown but ends as CANCELLED below.
        String exceptions = checkLossDensities();

        if (!exceptions.isEmpty()) {
            simulationState = SimulationState.LOSSDENSITYFAIL;
        }

        if (!converged) {
            simulationState = SimulationState.THERMALFAIL;
            exceptions += "Temperature Model did not converge!";
        }

        if (!exceptions.isEmpty() && !stopCalculation) {
            throw new CalculationException(exceptions);
        }


        // A stopped run returns 0 without storing temperatures and without calling
        // afterSimulation.
        if (stopCalculation) {
            simulationState = SimulationState.CANCELLED;
            return 0;
        }

        // The last computed outputs, not the last inputs, are stored and applied as the final
        // temperatures.
        _simulationResult.coreTemperature = calculatedCoreTemperature;
        _simulationResult.windingTemperature = calculatedWindingTemperature;

        //Calculated temperatures are stored in the _simulationResult.
        core.setTemperature(_simulationResult.coreTemperature);
        setWindingTemperatures(_simulationResult.windingTemperature);

        simulationState = SimulationState.SUCCESS;

        // Runs only after a successful, converged simulation.
        afterSimulation();

        return _simulationResult.coreLosses + _simulationResult.getTotalWindingLosses();
    }

    /**
     * Returns an empty string when both densities are within their limits, otherwise one message
     * with advice per exceeded limit. Densities are in W/m³ and shown per cm³ (× 1e-6).
     */
    private String checkLossDensities() {
        String exceptions = "";

        double clos = this.getCoreLosses();
        double wlos = getTotalWindingLosses();
        double cuvol = this.getTotalCopperVolume();

        // The copper limit is (15e6)² / 60 = 3.75e12 W/m³.
        final double maxCopperLossDensity = Math.pow(15E6, 2) / (60);
        final double maxCoreLossDensity = 1E8;  // 100 mW / mm^3 is a reasonable upper limit of allowed core loss density

        if (wlos / cuvol > maxCopperLossDensity) {
            exceptions += String.format("The Winding Loss Density was unfeasibly high: %s/cm^3", UnitFormattersHardcoded.formatPower(wlos / cuvol * 1E-6));
            exceptions += "\nIn order to reduce the copper losses, increase the diameter of the windings (but not much more than the skin depth).\n";
        }

        final double cvol = this.core.calculateVolume();

        // A zero core volume with nonzero core losses yields an infinite density and is reported.
        if (clos / cvol > maxCoreLossDensity) {
            exceptions += String.format("Core Loss Density was unfeasibly high: %s/cm^3", UnitFormattersHardcoded.formatPower(this.getCoreLosses() * 1E-6 / this.core.calculateVolume()));
            exceptions += "\nIn order to reduce the core losses, lower the frequency, change better feasible material or increase the cross section of the core.";
        }

        return exceptions;
    }

    /**
     * Calculates Losses with constant temperature and without thermal
     * resistance network.
     *
     * @param temperature
     * @return Total Loss
     */
    public double calculateLossesNoThermalModel(double temperature) {
        // A single pass at a fixed temperature, with no iteration. Unlike the thermal loop,
        // afterSimulation runs before the density check, and the stop flag is neither reset nor
        // read.
        beforeSimulation();

        core.setTemperature(temperature);
        setWindingTemperatures(temperature);
        _simulationResult.coreTemperature = temperature;
        _simulationResult.windingTemperature = temperature;

        calculateCoreLosses();
        calculateWindingLosses();

        afterSimulation();

        String exceptions = checkLossDensities();
        if (!"".equals(exceptions)) {
            simulationState = SimulationState.LOSSDENSITYFAIL;
            throw new CalculationException(exceptions);
        }

        simulationState = SimulationState.SUCCESS;

        return _simulationResult.coreLosses + _simulationResult.getTotalWindingLosses();
    }

    /**
     * Clearing the flag first lets a run start after an earlier cancellation. The tolerance is the
     * 10 % default.
     */
    public double calculateLosses(double ambientTemperature) {
        stopCalculation = false;

        final double losses = calculateLossesQuasiNewton(ambientTemperature, DEFAULT_TEMPERATURE_TOLERANCE);
        return losses;
    }

    public abstract double getPeakCurrent();

    /**
     * Returns the core temperature on position [0] and the winding temperature
     * on position [1].
     *
     * @return
     */
    public double[] getTemperatures() {
        return new double[]{_simulationResult.coreTemperature, _simulationResult.windingTemperature};
    }

    /**
     * Only PhysicalConductor entries count toward the volume that the core computes together with
     * its windings.
     */
    public double calculateBoxedVolume() {
        List<PhysicalConductor>
                innerListP = new ArrayList<>(),
                outerListP = new ArrayList<>();
        for (Conductor cond : outerWindings) {
            if (cond instanceof PhysicalConductor) {
                outerListP.add((PhysicalConductor) cond);
            }
        }

        for (Conductor cond : innerWindings) {
            if (cond instanceof PhysicalConductor) {
                innerListP.add((PhysicalConductor) cond);
            }
        }

        return core.calculateBoxedVolumeWithWindings(innerListP, outerListP);
    }

    /**
     * Generates all possible litz winding configurations with a wire diameter
     * corresponding to the number of windings and the area of one window. If
     * no wire lies within the tolerance, the wire with the closest diameter is
     * returned.
     *
     * @param fillFactor - between 0 and 1
     * @param areaOfWindow - in square meters
     * @param noOfWindings - positive nonzero integer
     * @param windingMaterial
     * @param database - must be connected to a valid database
     * @param initialTemperature
     * @return corresponding litz wire windings (always at least one)
     */
    public static List<WindingLitzRound> getLitzRoundWindingsFromFillFactor(double fillFactor, double areaOfWindow,
            int noOfWindings, ConductorMaterial windingMaterial, GeckoDB database, double initialTemperature) {
        // Cross-section available per turn: fill factor × window area / turns.
        double areaOfOneWinding = (fillFactor * areaOfWindow) / (1.0 * noOfWindings);

        final GeneralDBRecord litzRoundDBRecord = database.getWindingTypeGeneralDBRecord("Litz Round");
        final List<GeneralDBRecord> litzRoundWindings
                = database.getWindingGeneralDBRecordsOfType((Integer) litzRoundDBRecord.getFieldData("ID"));

        // An empty or missing set of litz records is an error, not an empty result.
        if (litzRoundWindings == null || litzRoundWindings.size() < 1) {
            throw new RuntimeException("No litz round wires in the database (or error accessing database)!");
        }

        // Diameter of a circle with that area. For example, fill factor 0.5, window 1e-4 m² and 50
        // turns give 1e-6 m² and about 1.13 mm.
        final double dtot = 2 * Math.sqrt(areaOfOneWinding / Math.PI);

        final LinkedHashMap<String, Double> parameters = new LinkedHashMap<>();

        List<WindingLitzRound> windings = new ArrayList<>();

        // Wires whose outer diameter is within ±15 % qualify, about 0.96 to 1.30 mm in that
        // example.
        double tolerance = 0.15;
        for (GeneralDBRecord litzRoundWinding : litzRoundWindings) {
            String dimensions = (String) litzRoundWinding.getFieldData("DIMENSIONS");
            ImportWinding importWinding = new ImportWinding(dimensions);
            final double d = importWinding.getValueByName("d");
            // One map is reused for every wire, so d, di and n are overwritten before each
            // construction.
            parameters.put("d", d);

            if (d >= dtot * (1 - tolerance) && d <= dtot * (1 + tolerance)) {
                parameters.put("di", importWinding.getValueByName("di"));
                parameters.put("n", importWinding.getValueByName("n"));

                WindingLitzRound winding
                        = new WindingLitzRound(windingMaterial, initialTemperature, parameters, Winding.WindingSpacing.zero());
                windings.add(winding);
            }
        }

        // When no wire is within tolerance, the wire whose diameter is closest to the target is
        // kept, starting from the first record. The strict comparison keeps the earlier record on
        // ties.
        if (windings.size() < 1) {
            ImportWinding importWinding = new ImportWinding((String) litzRoundWindings.get(0).getFieldData("DIMENSIONS"));
            double oldD = importWinding.getValueByName("d");
            parameters.put("d", oldD);
            parameters.put("di", importWinding.getValueByName("di"));
            int n = (int) importWinding.getValueByName("n");
            parameters.put("n", (double) n);

            WindingLitzRound winding = new WindingLitzRound(windingMaterial, initialTemperature, parameters,
                    Winding.WindingSpacing.zero());

            for (GeneralDBRecord litzRoundWinding : litzRoundWindings) {
                String dimensions = (String) litzRoundWinding.getFieldData("DIMENSIONS");
                importWinding = new ImportWinding(dimensions);
                double d = importWinding.getValueByName("d");
                parameters.put("d", d);

                if (Math.abs(dtot - d) < Math.abs(dtot - oldD)) {
                    double di = importWinding.getValueByName("di");
                    parameters.put("di", di);
                    n = (int) importWinding.getValueByName("n");
                    parameters.put("n", (double) n);

                    winding = new WindingLitzRound(windingMaterial, initialTemperature, parameters,
                            Winding.WindingSpacing.zero());
                    oldD = d;
                }
            }
            windings.add(winding);
        }
        return windings;
    }

    /**
     * Generates all possible litz winding configurations with a wire diameter
     * corresponding to the number of windings and the area of one window. If
     * no wire lies within the tolerance, the wire with the closest diameter is
     * returned.
     *
     * @param fillFactor - between 0 and 1
     * @param areaOfWindow - in square meters
     * @param noOfWindings - positive nonzero integer
     * @param windingMaterial
     * @param availableWindings - list of available litz windings from the
     * database
     * @param initialTemperature
     * @return corresponding litz wire windings (always at least one)
     */
    public static List<WindingLitzRound> getLitzRoundWindingsFromFillFactor(double fillFactor, double areaOfWindow,
            int noOfWindings, ConductorMaterial windingMaterial, List<WindingLitzRound> availableWindings,
            double initialTemperature) {
        // Same selection as the database version, but from ready-made windings.
        double areaOfOneWinding = (fillFactor * areaOfWindow) / (1.0 * noOfWindings);

        if (availableWindings == null || availableWindings.size() < 1) {
            throw new RuntimeException("No litz round wires given!");
        }
        List<WindingLitzRound> windings = new ArrayList<>();

        // A single available winding is returned as it is, without applying the given material or
        // temperature.
        if (availableWindings.size() == 1) {
            windings.add(availableWindings.get(0));
            return windings;
        }

        final double dtot = 2 * Math.sqrt(areaOfOneWinding / Math.PI);

        double tolerance = 0.15;
        // Each qualifying wire is rebuilt with the given material and temperature and keeps its
        // database id and name.
        for (WindingLitzRound litzRoundWinding : availableWindings) {
            if (litzRoundWinding.getWireDiameter() >= dtot * (1 - tolerance) && litzRoundWinding.getWireDiameter() <= dtot * (1 + tolerance)) {
                final LinkedHashMap<String, Double> parameters = new LinkedHashMap<>();
                parameters.put("d", (double) litzRoundWinding.getWireDiameter());
                parameters.put("di", litzRoundWinding.getStrandWireDiameter());
                parameters.put("n", (double) litzRoundWinding.getNumberStrands());

                WindingLitzRound winding = new WindingLitzRound(windingMaterial, initialTemperature, parameters,
                        Winding.WindingSpacing.zero());
                winding.setDBID(litzRoundWinding.getDBID());
                winding.setWindingInfo(litzRoundWinding.getDbName());

                windings.add(winding);
            }
        }

        // Nearest-diameter fallback, as in the database version.
        if (windings.size() < 1) {
            LinkedHashMap<String, Double> parameters = new LinkedHashMap<>();
            double oldD = availableWindings.get(0).getWireDiameter();
            parameters.put("d", oldD);
            parameters.put("di", availableWindings.get(0).getStrandWireDiameter());
            parameters.put("n", (double) availableWindings.get(0).getNumberStrands());

            WindingLitzRound winding = new WindingLitzRound(windingMaterial, initialTemperature, parameters,
                    Winding.WindingSpacing.zero());
            winding.setDBID(availableWindings.get(0).getDBID());

            for (WindingLitzRound litzRoundWinding : availableWindings) {
                double d = litzRoundWinding.getWireDiameter();

                if (Math.abs(dtot - d) < Math.abs(dtot - oldD)) {
                    parameters.put("d", (double) litzRoundWinding.getWireDiameter());
                    parameters.put("di", litzRoundWinding.getStrandWireDiameter());
                    parameters.put("n", (double) litzRoundWinding.getNumberStrands());

                    winding = new WindingLitzRound(windingMaterial, initialTemperature, parameters,
                            Winding.WindingSpacing.zero());
                    winding.setDBID(litzRoundWinding.getDBID());
                    winding.setWindingInfo(litzRoundWinding.getDbName());
                    oldD = d;
                }
            }
            windings.add(winding);
        }
        return windings;
    }

    public final double getTotalLosses() {
        return _simulationResult.coreLosses + _simulationResult.getTotalWindingLosses();
    }

    public double getCoreLosses() {
        return _simulationResult.coreLosses;
    }

    public double getTotalWindingLosses() {
        return _simulationResult.getTotalWindingLosses();
    }

    public final List<Conductor> getInnerWindings() {
        return innerWindings;
    }

    public final List<Conductor> getOuterWindings() {
        return outerWindings;
    }

    /**
     * Returns a copy of the MagneticComponent with the same windings and core.
     *
     * @return
     */
    public MagneticComponent copy() {

        // The fresh instance runs initComponent with the same strategy and core, which places new
        // conductors. Those are then replaced by this component's conductor objects, so both
        // components share them.
        final MagneticComponent magneticComponentCopy = particularCopy();

        magneticComponentCopy.innerWindings.clear();
        magneticComponentCopy.outerWindings.clear();

        magneticComponentCopy.innerWindings.addAll(this.innerWindings);
        magneticComponentCopy.outerWindings.addAll(this.outerWindings);

        // Results and thermal data are copied through their own copy methods; th must be non-null
        // here.
        magneticComponentCopy._simulationResult = this._simulationResult.copy();
        magneticComponentCopy.th = this.th.copy();

        // The DC resistance fields are transferred from this component, matching on whether it is
        // an inductor or a transformer.
        if (magneticComponentCopy instanceof Inductor) {
            ((Inductor) magneticComponentCopy).Rdc = ((Inductor) this).Rdc;
        } else if (magneticComponentCopy instanceof Transformer) {
            ((Transformer) magneticComponentCopy).RDCs = ((Transformer) this).RDCs;
        }

        return magneticComponentCopy;
    }

    /**
     * Creates a new instance of this class initialized with the same winding
     * placement strategy and core.
     *
     * @see initComponent
     * @return
     */
    protected MagneticComponent particularCopy() {

        // The transformer strategy context is passed on, and the winding manager is always null
        // for copies.
        WindingsTransformerStrategyContext wtsc = null;
        if (this instanceof Transformer) {
            wtsc = ((Transformer) this).wtsc;
        }

        try {
            // Reflection needs a no-argument constructor accessible from here. On failure the
            // error is logged and null is returned.
            final MagneticComponent returnValue = this.getClass().newInstance();
            returnValue.initComponent(_wStrat, core, wtsc, null);
            return (returnValue);
        } catch (InstantiationException ex) {
            LOGGER.log(Level.SEVERE, ex.toString(), ex);
        } catch (IllegalAccessException ex) {
            LOGGER.log(Level.SEVERE, ex.toString(), ex);
        }

        return null;
    }

    /**
     * Builds image conductors. Each outer conductor is followed by its reflection across x = 0.
     * Each inner conductor is followed by 80 images on a 9×9 lattice, whose first index steps
     * through x positions and second index through y positions.
     */
    public static void makeMirrorsRectangularCrossSection(double windowHeight, double windowWidth,
            List<Conductor> innerWindings, List<Conductor> outerWindings, List<Conductor> innerMirrors,
            List<Conductor> outerMirror) {

        // Null lists are skipped, and non-null target lists are cleared first.
        if (outerWindings != null && outerMirror != null) {
            outerMirror.clear();
            for (Conductor outerWinding : outerWindings) {
                outerMirror.add(outerWinding);
                outerMirror.add(outerWinding.copy(-1.0 * outerWinding.x, outerWinding.y));
            }
        }

        if (innerWindings != null && innerMirrors != null) {
            innerMirrors.clear();
            for (Conductor innerWinding : innerWindings) {
                /* 
                 * Builds a 9x9 grid of mirrored copies centered on the
                 * winding.
                 */
                innerMirrors.add(innerWinding);

                final Conductor[][] mirrors = new Conductor[9][9];

                // Index 4 is the original position, 3 its reflection about 0, and 5 its reflection
                // about the far wall. For example, x = 1 with window width 5 gives −1 at index 3
                // and 9 at index 5.
                mirrors[4][4] = innerWinding;
                mirrors[4][3] = innerWinding.copy(innerWinding.x, -1.0 * innerWinding.y);
                mirrors[3][4] = innerWinding.copy(-1.0 * innerWinding.x, innerWinding.y);
                mirrors[3][3] = innerWinding.copy(-1.0 * innerWinding.x, -1.0 * innerWinding.y);

                // These entries are built from the three quadrant reflections above, so the order
                // of steps matters.
                mirrors[5][3] = mirrors[3][3].copy(mirrors[3][3].x + 2 * windowWidth, mirrors[3][3].y);
                mirrors[5][4] = mirrors[3][4].copy(mirrors[3][4].x + 2 * windowWidth, mirrors[3][4].y);

                mirrors[3][5] = mirrors[3][3].copy(mirrors[3][3].x, mirrors[3][3].y + 2 * windowHeight);
                mirrors[4][5] = mirrors[4][3].copy(mirrors[4][3].x, mirrors[4][3].y + 2 * windowHeight);
                mirrors[5][5] = mirrors[5][3].copy(mirrors[5][3].x, mirrors[5][3].y + 2 * windowHeight);

                // Columns 2 and 6 shift rows 3..5 by ±2 × window height.
                for (int i = 3; i <= 5; i++) {
                    mirrors[i][6] = mirrors[i][4].copy(mirrors[i][4].x, mirrors[i][4].y + 2 * windowHeight);
                    mirrors[i][2] = mirrors[i][4].copy(mirrors[i][4].x, mirrors[i][4].y - 2 * windowHeight);
                }

                // Rows 2 and 6 shift by ±2 × window width, using the columns 2..6 filled just
                // before.
                for (int i = 2; i <= 6; i++) {
                    mirrors[2][i] = mirrors[4][i].copy(mirrors[4][i].x - 2 * windowWidth, mirrors[4][i].y);
                    mirrors[6][i] = mirrors[4][i].copy(mirrors[4][i].x + 2 * windowWidth, mirrors[4][i].y);
                }

                // Two more rings grow the block from 5×5 to 9×9 by the same shifts. Along x, the
                // indices hold x−4W, −x−2W, x−2W, −x, x, 2W−x, x+2W, 4W−x and x+4W, so each wall
                // of the window acts as a mirror.
                int startMin = 3;
                int startMax = 5;
                for (int k = 3; k <= 4; k++) {
                    for (int i = startMin - 1; i <= startMax + 1; i++) {
                        mirrors[i][startMin - 2] = mirrors[i][startMin].copy(mirrors[i][startMin].x, mirrors[i][startMin].y - 2 * windowHeight);
                        mirrors[i][startMax + 2] = mirrors[i][startMax].copy(mirrors[i][startMax].x, mirrors[i][startMax].y + 2 * windowHeight);
                    }

                    for (int i = startMin - 2; i <= startMax + 2; i++) {
                        mirrors[startMin - 2][i] = mirrors[startMin][i].copy(mirrors[startMin][i].x - 2 * windowWidth, mirrors[startMin][i].y);
                        mirrors[startMax + 2][i] = mirrors[startMax][i].copy(mirrors[startMax][i].x + 2 * windowWidth, mirrors[startMax][i].y);
                    }
                    startMin--;
                    startMax++;
                }
                // The original is added first and skipped here, giving 81 entries per inner
                // conductor.
                for (int i = 0; i < 9; i++) {
                    for (int j = 0; j < 9; j++) {
                        if (i != 4 || j != 4) {
                            innerMirrors.add(mirrors[i][j]);
                        }
                    }
                }
            }
        }
    }

    public double getCapacitance() {
        return C;
    }

    public int getNumberOfLayers() {
        return m;
    }

    public int getWindingsPerLayer() {
        return NL;
    }

    /**
     * Needs th to be non-null. Air flow direction and speed appear only for forced convection.
     */
    public String getLossesAndVolumeInfo() {
        String coreLosses = "" + _simulationResult.coreLosses;
        String totLosses = "" + getTotalLosses();
        String windingLossString = _simulationResult.windingLosses.getLossInfoString();

        String losses = "Losses (W):\n"
                + " Core Losses:                     "
                + coreLosses
                + "\n";

        losses += windingLossString;

        losses += " TOTAL:                           "
                + totLosses
                + "\n\nWinding temperature:              "
                + dimensionFormat.format(_simulationResult.windingTemperature) + " C"
                + "\nCore Temperature:                 "
                + dimensionFormat.format(_simulationResult.coreTemperature) + " C"
                + "\nInductor Orientation:             " + th.orientation
                + "\nConvection:                       " + th.convectionType
                + ((this.th.convectionType == ThermalData.Convection.FORCED) ? "\nAir Flow Direction:               "
                + this.th.forcedAirFlow + "\nAir Speed:                        " + this.th.airSpeed + " m/s" : "");

        final String volume = "Total Boxed Volume:               " + UnitFormattersHardcoded.formatVolume(this.calculateBoxedVolume());

        final String id = losses + "\n\n" + volume;
        return id;
    }

    private List<double[]> getCharacteristicLvsI() {
        return characteristicLvsI;
    }

    /**
     * Generates an estimated winding depending on the winding type, winding
     * window and the requested fill factor.
     *
     * @param areaOfWindow - in square meters
     * @param isolationSpace
     * @param bobbinHeight
     * @param windowHeight
     * @param fillFactor - between 0 and 1.
     * @param inductorWinding
     * @param noOfWindings - positive nonzero integer
     * @param windingMaterial
     * @param initialTemperature
     * @return corresponding winding with requested fill factor. The fill factor
     * distinctly depends on the winding type and the implementation of the
     * underlying winding.
     */
    public static Winding createWindingFromFillFactor(double areaOfWindow, double isolationSpace,
            double bobbinHeight, double windowHeight,
            double fillFactor, WindingType inductorWinding,
            int noOfWindings, ConductorMaterial windingMaterial, double initialTemperature) {
        // Cross-section per turn from the fill factor; for example, 0.5 × 1e-4 m² / 50 = 1e-6 m².
        double areaOfOneWinding = fillFactor * areaOfWindow / (1.0 * noOfWindings);

        Winding newWinding;

        Map<String, Double> parameters = new LinkedHashMap<>();

        switch (inductorWinding) {
            case SOLIDROUND:
                // The copper diameter is the equivalent circle minus insulation on each side,
                // 2(√(A/π) − s). For example, 1e-6 m² and s = 0.05 mm give about 1.03 mm.
                double d = 2 * (Math.sqrt(areaOfOneWinding / Math.PI) - isolationSpace);
                parameters.put("d", d);
                parameters.put("s", isolationSpace);
                newWinding = new WindingSolidRound(windingMaterial, initialTemperature, parameters, Winding.WindingSpacing.zero());
                newWinding.setWindingInfo("Custom");
                break;
            case LITZROUND:
                // With assertions off there is no break, so this case continues into the
                // rectangular branch.
                assert false : "Error: use factory method for litz windings.";
            case SOLIDRECTANGULAR:
                parameters.put("s", isolationSpace);
                newWinding = WindingSolidRectangular.createRectangularSolidWireFromFillFactor(windingMaterial, areaOfOneWinding, initialTemperature, parameters);
                newWinding.setWindingInfo("Custom");
                break;
            case LITZRECTANGULAR:
                throw new RuntimeException("Error: Filling factor not supported for Litz winding!");
            case FOIL:
                parameters.put("s", isolationSpace);
                // The foil spans the bobbin height less insulation at both ends, and its thickness
                // is area / length. For example, 1e-6 m², 10 mm height and s = 0.5 mm give a 9 mm
                // length and about 0.11 mm thickness.
                double l = bobbinHeight - 2 * isolationSpace;
                parameters.put("l", l);
                final double foilThickness = areaOfOneWinding / l;
                parameters.put("d", foilThickness);
                newWinding = new WindingFoil(windingMaterial, initialTemperature, parameters, Winding.WindingSpacing.zero());
                newWinding.setWindingInfo("Custom");
                break;
            default:
                throw new RuntimeException("This type of winding is not supported yet!");
        }
        return newWinding;
    }

    /**
     * Sets the flag that the thermal loop polls, and stops the winding loss calculator if one
     * exists.
     */
    public void stopCalculation() {
        stopCalculation = true;
        if (_windingLossesCalculator != null) {
            _windingLossesCalculator.stop();
        }
        System.out.println("Signal sent to cancel calculation...");
    }

    /**
     * Reluctance from the large-signal permeability at this current, with μ0 = 4π × 1e-7.
     */
    public double recalculateReluctance(double current) {
        double newMu = findMurDependingOnCurrent(current, false);

        return core.calculateReluctance(newMu * 1.2566370614359173e-06);

    }

    protected double calculateRectangularWindingLosses(int numberOfWalls, List<Conductor> conductors,
            Conductor.Complex complex) {

        // A new calculator is created on each call, at the main winding's temperature and sized to
        // the core window. It is kept in the field for cancellation, and only the first element of
        // the returned array is used.
        _windingLossesCalculator = new WindingLossesCalculatorMixed(_simulationResult, winding.temperature);
        _windingLossesCalculator.setWindow(this.getWindowWidth(), this.getWindowHeight());

        final double[] losses =
                _windingLossesCalculator.calculateRectangularWindingLosses(numberOfWalls, _windings, conductors, complex);

        return losses[0];
    }

    /**
     * B = Linit·I/(N·Ae) with the laminated area, as in calculateDCBiasFluxDensity.
     */
    @Override
    public double calculateLFBpeak(double peakCurrentLF) {
        double Ae = core.getLaminatedCrossSectionalArea();

        int turns = this.getN();
        return this.LInitialPermeability * peakCurrentLF / (turns * Ae);
    }

    public double getHb() {
        return hb;
    }

    public double getWb() {
        return wb;
    }

    void initializeUserFieldCalculator() {
        try {
            userFieldCalculator = newInstance();
            userFieldCalculator.initialize();
        } catch (Throwable e) {
        }
    }

    private List<double[]> calculateCharWhenBHisMissing(double maxCurrent) {
        /*
         * For each current the permeability is determined iteratively from the
         * mu-H curve, taking the air gap reluctance into account.
         */

        List<double[]> returnValue = new ArrayList<>();
        CoreMaterial material = core.material;
        double bsat = core.material.getBmax();

        double[][] murhCurve = material.getMurHCurve(core.temperature);
        if (murhCurve != null) {
            this.characteristicDmurvsI = new ArrayList<>();

            double num_points = 50;
            if (murhCurve.length > num_points) {
                num_points = murhCurve.length * 1.5;
            }

            if (maxCurrent <= 0) {
                maxCurrent = 1.2 * bsat * this.getLinkedArea() / this.LInitialPermeability;
            } else {
                maxCurrent = Math.min(maxCurrent, 1.2 * bsat * this.getLinkedArea() / this.LInitialPermeability);
            }

            double H, dmur;
            double Li;
            double LiOld;
            double totalReluctance;
            double airGapReluctance = 0;
            double maxHValueInData = murhCurve[murhCurve.length - 1][1];
            for (double cur = 0; cur < maxCurrent; cur = cur + maxCurrent / num_points) {
                H = cur * this.getN() / core.getEffectiveLength();
                dmur = material.findMurPointInMurHCurve(H, murhCurve);

                totalReluctance = core.calculateReluctance(dmur * 1.2566370614359173e-06);
                if (core instanceof CoreRect) {
                    airGapReluctance = ((CoreRect) core).getTotalCenterAirGapReluctance() + ((CoreRect) core).getTotalSideAirGapReluctance() / 2;
                }
                Li = this.calculateInductance(totalReluctance);
                LiOld = Li;
                boolean didNotBreak = true;
                final int NN = 100;
                for (int j = 0; j < NN; j++) {
                    /*
                     * Only the part of the magnetomotive force that drops
                     * across the core (not the air gap) determines H.
                     */
                    H = cur * this.getN() / core.getEffectiveLength() * (totalReluctance - airGapReluctance) / totalReluctance;

                    dmur = material.findMurPointInMurHCurve(H, murhCurve);

                    totalReluctance = core.calculateReluctance(dmur * 1.2566370614359173e-06);
                    if (core instanceof CoreRect) {
                        airGapReluctance = ((CoreRect) core).getTotalCenterAirGapReluctance() + ((CoreRect) core).getTotalSideAirGapReluctance() / 2;
                    }

                    Li = this.calculateInductance(totalReluctance);

                    if (Math.abs((Li - LiOld) / (Li + LiOld)) < .001) {
                        didNotBreak = false;
                        break;
                    }

                    LiOld = Li;
                }
                if (didNotBreak) {
                    System.err.println("Iteration failed to converge with " + NN + " " + Li + " " + LiOld + " " + cur);
                }

                returnValue.add(new double[]{cur, Li});
                characteristicDmurvsI.add(new double[]{cur, dmur});
                if (H > maxHValueInData) {
                    break;
                }
            }
        } else {
            for (double b = 0; b <= bsat; b += bsat / 20) {
                double current = b * this.getLinkedArea() / this.LInitialPermeability;
                returnValue.add(new double[]{current, this.LInitialPermeability});
            }
            this.characteristicDmurvsI = null;
        }

        this.characteristicLvsI = returnValue;
        this.characteristicMurvsI = null;
        return returnValue;
    }

    /**
     * Tears down and clears the shared static calculator.
     */
    void tearDownUserFieldCalculator() {
        if (userFieldCalculator != null) {
            userFieldCalculator.tearDown();
            userFieldCalculator = null;
        }
    }

    /**
     * Creates a new FieldCalculator
     */
    public static FieldCalculator newInstance() {
        URLClassLoader tmp;

        /*
         * THIS CODE LOADS THE USER SUPPLIED FIELDCALCULATOR CLASS
         */
        tmp = new URLClassLoader(new URL[]{getClassPath()}) {
            @Override
            public synchronized Class<?> loadClass(String name) throws ClassNotFoundException {
                /*
                 * The user class is loaded from the newly created classloader instance 
                 */
                if ("FieldCalc".equals(name)) {
                    // Only FieldCalc is defined by this loader from its own URL, so each new
                    // loader yields a freshly loaded class.
                    return findClass(name);
                }

                /*
                 * The API classes are shared with the application classloader.
                 */
                if ("gecko.geckomagnetics.script.FieldCalculator".equals(name)) {
                    // The interfaces come from the application's loader so that the cast to
                    // FieldCalculator succeeds; a copy defined by this loader would be a different
                    // type.
                    return FieldCalculator.class;
                }

                if ("gecko.geckomagnetics.script.HFieldVector".equals(name)) {
                    return HFieldVector.class;
                }

                Class<?> returnValue = null;

                try {
                    return super.loadClass(name);
                } catch (Throwable error) {
                    System.out.println("class not found " + name);
                    try {
                        MagneticComponent.class.getClassLoader().loadClass(name);
                    } catch (Throwable error1) {
                        System.out.println("class not found " + name);
                    }
                    return null;
                }
            }
        };
        try {
            // The user class is instantiated through its no-argument constructor, and reflection
            // failures are rethrown unchecked.
            return (FieldCalculator) tmp.loadClass("FieldCalc").newInstance();

        } catch (InstantiationException e) {
            throw new RuntimeException(e.getCause());
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        } catch (ClassNotFoundException e) {
            throw new RuntimeException(e);
        }

    }

    private static URL getClassPath() {
        String resName = Conductor.class.getName().replace('.', '/') + ".class";

        String loc = Conductor.class.getClassLoader().getResource(resName).toExternalForm();
        loc = new File(System.getProperty("netbeans.user"), "ScriptProject/build/classes/").toURI().toString();

        try {
            URL cp = new URL(loc);
            return (cp);
        } catch (MalformedURLException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * L = N²/R with the main winding's turns. For example, N = 20 and 2e6 A/Wb give 0.2 mH.
     */
    public double calculateInductance(final double reluctance) {
        return N * N / reluctance;
    }

    /**
     * Returns the parallel combination of the DC resistances of the windings.
     *
     * @param dc_current
     * @param windings
     * @return total DC resistance
     *
     * @throws IllegalArgumentException if the windings are not all part of
     * the same parallel winding.
     */
    public static double calculateDCResistance(double dc_current, List<Conductor>... windings) {
        // Conductor resistances are summed per winding, in series. As a side effect, each
        // conductor is also given a DC loss of R·I².
        final Map<Winding, Double> co = calculateDCResistancePerWinding(dc_current, windings);
        final Set<Winding> keys = co.keySet();

        // Rejects input spanning more than one parallel group before combining.
        checkOnlyParallelWindings(keys);

        // The per-winding resistances are combined in parallel.
        return new ParallelBlock()
                .add(co.values()).getTot();
    }

    /**
     * Each winding maps to its parallel parent, or to itself when it has none, and more than one
     * distinct entry throws. For example, two windings with the same parent pass, while a plain
     * winding next to a paralleled one throws. An empty set passes.
     */
    private static void checkOnlyParallelWindings(Set<Winding> keys) throws IllegalArgumentException {
        final HashSet<WindingAbstract> checkset = new HashSet<>();
        for (Winding w : keys) {
            if (w.getWindingParallel() != null) {
                checkset.add(w.getWindingParallel());
            } else {
                checkset.add(w);
            }
        }

        if (checkset.size() > 1) {
            throw new IllegalArgumentException(String.format("Found %d windings that are not part of the same Parallel Winding!", checkset.size()));
        }
    }

    /**
     * Returns a Map of a winding with it's associated resistance.
     *
     * @param dc_current
     * @param windings
     * @return
     */
    public static Map<Winding, Double> calculateDCResistancePerWinding(double dc_current, List<Conductor>... windings) {

        final Map<Winding, AtomicDouble> out = new HashMap<>();

        for (List<Conductor> conductors : windings) {
            for (Conductor cond : conductors) {
                if (cond instanceof PhysicalConductor) {
                    PhysicalConductor pc = (PhysicalConductor) cond;
                    Winding parent = pc.parentWinding;
                    // Keyed by parent winding, so the conductors of the same winding accumulate
                    // into one sum.
                    out.putIfAbsent(parent, new AtomicDouble());
                    final double conductorResistance = pc.getDCResistance();
                    out.get(parent).getAndAdd(conductorResistance);

                    // Every conductor is charged with the full dc_current, not a share of it.
                    final double dcPowerLoss = conductorResistance * dc_current * dc_current;
                    pc.setDCLosses(dcPowerLoss);
                }
            }
        }

        // Guava's transformValues returns a view that reads each accumulator when it is accessed.
        return Maps.transformValues(out, ad -> ad.get());
    }

    /**
     * Average of the per-winding lengths. For example, two parallel windings of 1.0 m and 1.2 m
     * give 1.1 m. Returns 0.0 when no physical conductors are present.
     */
    public static double calcTotalLength(List<Conductor> conductors) {
        Map<Winding, Double> lengths = calcTotalLengths(conductors);
        checkOnlyParallelWindings(lengths.keySet());
        return lengths.values().stream().mapToDouble(w -> w).average().orElse(0.0);
    }

    /**
     * Calculates the lengths per winding.
     *
     * @param conductors which must all be PhysicalConductor (if not they will
     * not be counted)
     * @return a map with windings as keys and the length as values.
     */
    public static Map<Winding, Double> calcTotalLengths(List<Conductor> conductors) {

        final Map<Winding, AtomicDouble> lengths = new HashMap<>();
        final Map<Winding, DoubleSummaryStatistics> groups
                = conductors.stream()
                        .filter(c -> c instanceof PhysicalConductor)
                        .map(c -> (PhysicalConductor) c)
                        .collect(Collectors.groupingBy(pc -> pc.parentWinding,
                                        Collectors.summarizingDouble(pc -> pc.individualLength)));
        // Sums individualLength per parent winding; non-physical conductors are ignored.
        for (Conductor cond : conductors) {
            if (cond instanceof PhysicalConductor) {
                PhysicalConductor pc = (PhysicalConductor) cond;
                lengths.putIfAbsent(pc.parentWinding, new AtomicDouble());
                AtomicDouble length = lengths.get(pc.parentWinding);

                length.addAndGet(pc.individualLength);
            }
        }
        return Maps.transformValues(lengths, ad -> ad.get());
    }

    /**
     * All-true mask of the given length.
     */
    public static boolean[] createMask(int len) {
        final boolean[] mask = new boolean[len];
        for (int i = 0; i < len; i++) {
            mask[i] = true;
        }
        return mask;
    }

    /**
     * Returns the conduction loss summed over the harmonics, Rdc × amp² / 2 per harmonic; for
     * example, 0.1 Ω and 2 A give 0.2 W. The entry at index 0 is skipped, and each loss is
     * recorded in the result by winding name and frequency.
     */
    public double getIRms(WindingAbstract winding, double Rdc) {
        double sum = 0.0;
        HarmonicMagnitude[] currents = winding.getCurrentHarmonicMagnitudes();

        for (int i = 1; i < currents.length; i++) {
            final double loss = Rdc * currents[i].amp * currents[i].amp * 0.5;
            this._simulationResult.putLosses(winding.toString(), currents[i].freq, Losstype.COND.name(), loss);
            sum += loss;
        }

        return sum;
    }

    public double calculateSkinLosses(WindingAbstract winding, List<Conductor>... windings) {

        double skinLossSum = 0.0;

        HarmonicMagnitude[] currents = winding.getCurrentHarmonicMagnitudes();
        final double filarFactor;

        // For x-filar windings, the harmonic amplitude is divided by direction.n before the
        // per-length skin loss is computed.
        if (winding instanceof WindingXFilar) {
            filarFactor = ((WindingXFilar) winding).direction.n;
        } else {
            filarFactor = 1;
        }

        for (int i = 1; i < currents.length; i++) {
            double skinLossFreq = 0.0;
            final HarmonicMagnitude current = currents[i];

            for (List<Conductor> conductors : windings) {

                for (Conductor cond : conductors) {
                    if (cond instanceof PhysicalConductor) {
                        PhysicalConductor pc = (PhysicalConductor) cond;

                        // Per-length skin loss times conductor length is added both to the
                        // conductor and to the per-frequency total. A conductor listed in two of
                        // the given lists is counted twice.
                        final double skinLossesPerLength = pc.parentWinding.calculateSkinLoss(current.amp / filarFactor, current.freq);
                        final double skinLossInConductor = skinLossesPerLength * pc.individualLength;
                        pc.addSkinLosses(skinLossInConductor);
                        skinLossFreq += skinLossInConductor;
                    }
                }

            }

            this._simulationResult.putLosses(winding.toString(), current.freq, Losstype.SKIN.name(), skinLossFreq);
            skinLossSum += skinLossFreq;
        }

        return skinLossSum;
    }

    /**
     * Hook for geometry checks in subclasses; the base version only checks the bobbin size.
     */
    protected void checkInductorGeometry() {
        checkBobbinSize();
    }

    void checkBobbinSize() {

        // Produces at most one message, since the width is checked only when the height fits.
        if (hb > core.getWindowHeight()) {
            errorMessages.add("Bobbin height (" + hb + ") cannot be larger than the total core window height (" + core.getWindowHeight() + ")");
        } else if (wb > core.getWindowWidth()) {
            errorMessages.add("Bobbin gap (" + wb + ") cannot be larger than the core window width (" + core.getWindowWidth() + ")");
        }

    }

    @Override
    public String toString() {
        String returnValue = getInductanceInfo();

        returnValue += "    Core: " + core.name
                + ", Shape: " + core.getType().toString()
                + ", Material: " + core.material.toString();

        // Transformers list every winding with its turn count from Ns; other components show only
        // the main winding.
        if (this instanceof Transformer) {
            for (Winding wind : _windings) {
                int windingNumber = _windings.indexOf(wind);
                returnValue += "\nWinding " + (windingNumber + 1) + ":                " + wind.toString() + " with " + ((Transformer) this).Ns[windingNumber] + " turns";
            }

        } else {
            returnValue += "\nWinding:                  " + this.getWindingInfos();
        }

        // Forced-cooling details are added only when thermal data is set and convection is forced.
        if (th != null) {
            if (th.convectionType == ThermalData.Convection.FORCED) {
                returnValue += "\nAir Flow Direction:       " + th.forcedAirFlow + " Air Speed: " + th.airSpeed + " m/s";
            }
        }

        returnValue += "\nTotal Boxed Volume:       " + UnitFormattersHardcoded.formatVolume(this.calculateBoxedVolume());

        return returnValue;
    }

    /**
     * Same text as toString, without the cooling and boxed volume lines.
     */
    public String toStringNoCooling() {
        String returnValue = getInductanceInfo();

        returnValue += "    Core: " + core.name
                + ", Shape: " + core.getType().toString()
                + ", Material: " + core.material.toString();

        if (this instanceof Transformer) {
            for (Winding wind : _windings) {
                int windingNumber = _windings.indexOf(wind);
                returnValue += "\nWinding " + (windingNumber + 1) + ":                " + wind.toString() + " with " + ((Transformer) this).Ns[windingNumber] + " turns";
            }

        } else {
            returnValue += "\nWinding:                  " + this.getWindingInfos();
        }

        return returnValue;
    }

    public double getCopperVolume() {
        return windingInfo.totalVolume;
    }

    public SimulationResult getResult() {
        return this._simulationResult.copy();
    }

    public abstract String getWindingInfoWithNumberTurns(String numberOfTurnsInfo);

    /**
     * Assembles the inductance, core, winding and loss sections in that order, separated by star
     * lines.
     */
    public String createSimulationResultInfo() {
        String line = "********************************************************************** \n";
        String infoCore = core.getInformation();
        String coreVolume = "Core volume (m^3):                " + core.calculateVolume();
        String inductanceInfo = getInductanceInfo();
        String lossesAndVolumeInfo = getLossesAndVolumeInfo();
        String numberOfTurnsInfo = getNumberOfTurnsInfo();
        String infoWire = getWindingInfoWithNumberTurns(numberOfTurnsInfo);

        return inductanceInfo + "\n\n" + infoCore
                + coreVolume + "\n"
                + line + infoWire + "\n"
                + line + lossesAndVolumeInfo + "\n"
                + line;

    }

    /**
     * Height of the left or right face. A face whose leg carries winding gets 2 × getTParam(), and
     * an uncovered face the full core height. MIDDLE keeps both faces at full height, while the
     * two-leg and three-leg cases reduce both.
     */
    private double lrCoreHeight(boolean isRight) {

        switch (this.getWindingCoveredLegs()) {
            case LEFT:
                if (isRight) {
                    return core.getTotalCoreHeight();
                } else {
                    return 2 * core.getTParam();
                }
            case RIGHT:
                if (isRight) {
                    return 2 * core.getTParam();
                } else {
                    return core.getTotalCoreHeight();
                }
            case LEFT_AND_RIGHT:
                return 2 * core.getTParam();
            case MIDDLE:
                return core.getTotalCoreHeight();
            case LEFT_RIGHT_AND_MIDDLE:
                return 2 * core.getTParam();
            default:
                assert (false);
                return 0;
        }
    }

    /**
     * Top face as a forced-convection plane of area L × W with flow length index 1. It requires a
     * CoreRect core.
     */
    private double calculateRTopForced(double ambientTemperature, boolean bottomExposed) {

        final CoreRect cr = ((CoreRect) core);

        final boolean radiationConsidered = true;
        return Thermal.getRthForcedConvectionPlane(
                th.airSpeed,
                this.getForcedFlowLength()[1],
                cr.getLParam() * cr.getWParam(),
                bottomExposed,
                cr.temperature,
                ambientTemperature,
                false, radiationConsidered,
                0.95);

    }

    /**
     * Same as the top face, with the flag describing the opposite face.
     */
    private double calculateRBottomForced(double ambientTemperature, boolean topExposed) {

        final boolean radiationConsidered = true;
        final CoreRect cr = ((CoreRect) core);

        return Thermal.getRthForcedConvectionPlane(
                th.airSpeed,
                this.getForcedFlowLength()[1],
                cr.getLParam() * cr.getWParam(),
                topExposed,
                cr.temperature,
                ambientTemperature,
                false, radiationConsidered,
                0.95);

    }

    /**
     * The last collection passed to setWaveforms, or null after a clear.
     */
    public WaveformCollection getFixedWaveforms() {
        return wfc;
    }

    /**
     * Returns the flux density waveform.
     *
     * @return
     */
    @Deprecated
    public abstract Waveform getFluxDensityWaveform();

    /**
     * With no main winding, only the turn count text remains.
     */
    public String getWindingInfos() {

        String windingString = "";
        if (winding != null) {
            windingString = this.winding.toString();
        }

        return windingString + " with " + this.N + " turns";
    }

    abstract void clearWaveforms();

    private boolean isSimulated() {
        return simulationState == MagneticComponent.SimulationState.SUCCESS;
    }

    /**
     * Returns the state of the simulation.
     *
     * @return
     */
    public SimulationState getSimulationState() {
        return simulationState;
    }

    /**
     * Calculates the core losses.
     */
    public abstract void calculateCoreLosses();

    private void emitProgress(String message) {
        System.out.println(message);
    }

    /**
     * Writes one text file per relevant waveform into an existing directory, named after its map
     * key with a .txt suffix.
     */
    public void writeWaveforms(String directoryPath) throws IOException {
        File path = new File(directoryPath);

        if (!path.isDirectory()) {
            throw new IOException("Directory does not exist!");
        }

        for (Map.Entry<String, Waveform> f : this.getRelevantWaveforms().entrySet()) {
            final String wfname = f.getKey();
            final String filename = path.getAbsolutePath() + "/" + wfname + ".txt";
            final Waveform wf = f.getValue();

            final WaveformPlainWriter writer = new WaveformPlainWriter(wf);
            writer.write(filename);
        }
    }

    public abstract Map<String, Waveform> getRelevantWaveforms();

    abstract boolean isWaveformsSet();

    /**
     * The base version throws, so subclasses that accept waveforms must override it.
     */
    void setWaveformsImplementation(WaveformCollection wfc) throws IllegalArgumentException {
        throw new IllegalAccessError();
    }

    /**
     * Null clears the waveforms. The collection is stored in both cases, so getFixedWaveforms
     * returns null after a clear. A throw from setWaveformsImplementation leaves the field
     * unchanged.
     */
    @Override
    public void setWaveforms(WaveformCollection wfc) {

        if (wfc != null) {
            setWaveformsImplementation(wfc);
        } else {
            clearWaveforms();
        }

        this.wfc = wfc;
    }

    /**
     * Precedence: error messages first, then a successful simulation, then waveforms set,
     * otherwise VALID.
     */
    public Status status() {
        if (this.hasErrorMessage()) {
            return Status.INVALID;
        } else if (isSimulated()) {
            return Status.DONE;
        } else if (isWaveformsSet()) {
            return Status.SIMULATEABLE;
        } else {
            return Status.VALID;
        }
    }

    protected abstract double getTotalCopperLength();

    /**
     * @return Cu volume in m^3
     */
    protected abstract double getTotalCopperVolume();

    @Override
    public double getLinitial() {
        return this.LInitialPermeability;
    }

    /**
     * Flux linkage area N·A, using the full rather than the laminated cross-section. For example,
     * N = 10 and 1e-4 m² give 1e-3 m².
     */
    @Override
    public double getLinkedArea() {
        return this.getN() * core.getCrossSectionalArea();
    }

    /**
     * An exposed face uses forced convection only when convection is not natural and the air speed
     * is at least 0.5 m/s. Otherwise it uses natural convection, which needs a CoreRect core.
     * Unexposed faces take the fixed resistance from th.
     */
    public double calculateRTHTop(double ambientTemperature) {
        if (th.topExposed) {
            if (th.convectionType != ThermalData.Convection.NATURAL && false == (th.airSpeed < 0.5)) {
                return (calculateRTopForced(ambientTemperature, th.bottomExposed));
            } else {
                return ((CoreRect) core).calculateRTopNatural(
                        th, ambientTemperature, false);
            }
        } else {
            return th.topNonExposedRth;
        }

    }

    /**
     * Bottom face: same rules, evaluated by the top natural model with the bottom flag set.
     */
    public double calculateRTHBottom(double ambientTemperature) {
        if (th.bottomExposed) {
            if (th.convectionType != ThermalData.Convection.NATURAL && false == (th.airSpeed < 0.5)) {
                return calculateRBottomForced(ambientTemperature, th.topExposed);
            } else {
                return ((CoreRect) core).calculateRTopNatural(
                        th, ambientTemperature, true);
            }
        } else {
            return th.bottomNonExposedRth;
        }

    }

    /**
     * Front face: same rules, passing the covered legs to the natural model.
     */
    public double calculateRTHFront(double ambientTemperature) {
        if (th.frontExposed) {
            if (th.convectionType != ThermalData.Convection.NATURAL && false == (th.airSpeed < 0.5)) {
                return calculateRFrontForced(ambientTemperature, (th.backExposed));
            } else {
                return ((CoreRect) core).calculateRFrontNatural(
                        th, ambientTemperature, true, this.getWindingCoveredLegs());
            }
        } else {
            return th.frontNonExposedRth;
        }

    }

    public double calculateRTHBack(double ambientTemperature) {
        if (th.backExposed) {
            if (th.convectionType != ThermalData.Convection.NATURAL && false == (th.airSpeed < 0.5)) {
                return calculateRBackForced(ambientTemperature, th.frontExposed);
            } else {
                return ((CoreRect) core).calculateRBackNatural(
                        th, ambientTemperature, this.getWindingCoveredLegs());
            }
        } else {
            return th.backNonExposedRth;
        }

    }

    /**
     * Back face under forced convection, with flow length index 3 and the back area for the
     * covered legs.
     */
    double calculateRBackForced(double ambientTemperature, boolean frontExposed) {
        final boolean radiationConsidered = true;

        assert (core instanceof CoreRect);
        final CoreRect cr = ((CoreRect) core);
        return Thermal.getRthForcedConvectionPlane(
                th.airSpeed,
                this.getForcedFlowLength()[3],
                cr.getForceCoolingBackArea(this.getWindingCoveredLegs()),
                frontExposed,
                core.temperature,
                ambientTemperature,
                false, radiationConsidered,
                0.95);

    }

    /**
     * Front face under forced convection, with flow length index 2.
     */
    double calculateRFrontForced(double ambientTemperature, boolean backExposed) {
        final boolean radiationConsidered = true;

        assert (core instanceof CoreRect);
        final CoreRect cr = ((CoreRect) core);
        return Thermal.getRthForcedConvectionPlane(
                th.airSpeed,
                this.getForcedFlowLength()[2],
                cr.getForceCoolingFrontBackArea(this.getWindingCoveredLegs()),
                backExposed,
                core.temperature,
                ambientTemperature,
                false, radiationConsidered,
                0.95);

    }

    /**
     * Left face: same exposure and air speed rules as the other faces.
     */
    double calculateRTHLeft(double ambientTemperature) {
        if (th.leftExposed) {
            if (th.convectionType != ThermalData.Convection.NATURAL && false == (th.airSpeed < 0.5)) {
                return calculateRLeftOrRightFlatForced(ambientTemperature, th.rightExposed);
            } else {
                return calculateRLeftRightNatural(ambientTemperature, true);
            }
        } else {
            return th.leftNonExposedRth;
        }
    }

    /**
     * All seven faces act in parallel, 1/R = Σ 1/R_i, and an infinite face adds nothing. For
     * example, top and bottom at 20 K/W with the rest infinite give 10 K/W.
     */
    double calculateRthCoreAmbient(double ambientTemperature) {
        double Rfront = this.calculateRTHFront(ambientTemperature);
        double Rback = this.calculateRTHBack(ambientTemperature);
        double Rright = this.calculateRTHRight(ambientTemperature);
        double Rleft = this.calculateRTHLeft(ambientTemperature);
        double Rinnerside = this.calculateRTHInnerSide(ambientTemperature);
        double Rbottom = this.calculateRTHBottom(ambientTemperature);
        double Rtop = this.calculateRTHTop(ambientTemperature);
        return 1 / ((1 / Rtop) + (1 / Rbottom) + (1 / Rleft) + (1 / Rright)
                + (1 / Rfront) + (1 / Rback) + (1 / Rinnerside));
    }

    double calculateRTHRight(double ambientTemperature) {
        if (th.rightExposed) {
            if (th.convectionType != ThermalData.Convection.NATURAL && false == (th.airSpeed < 0.5)) {
                return calculateRLeftOrRightFlatForced(ambientTemperature, th.leftExposed);
            } else {
                return calculateRLeftRightNatural(ambientTemperature, false);
            }
        } else {
            return th.rightNonExposedRth;
        }
    }

    /**
     * Returns infinity, which drops the inner side from the parallel sum, under effective forced
     * convection or when the windings fill 75 % of the window width or more. Otherwise it returns
     * twice the natural value.
     */
    public double calculateRTHInnerSide(double ambientTemperature) {
        final double windingTotalWidth = this.getWindingsWidth();
        final double innerSideMagicNumber = 2;

        if (
                (th.convectionType != ThermalData.Convection.NATURAL
                && false == (th.airSpeed < 0.5))
                || false == (windingTotalWidth < 0.75 * core.getWindowWidth()) /*
                 * case the winding fills more than 75 % of the window width
                 */) {

            return Double.POSITIVE_INFINITY;
        } else {

            return innerSideMagicNumber * calculateRTHInnerSideNatural(ambientTemperature);
        }

    }

    private double calculateRTHInnerSideNatural(double ambientTemperature) {
        double Rinnerside;
        double coreTemp = this.core.temperature;
        double twoSidesParallelFactor = 0.5;

        // Multiplier on the natural value according to the covered legs: 1 for one side, 0.5 for
        // the middle, and 10000 for both sides or all three legs.
        switch (this.getWindingCoveredLegs()) {
            case LEFT:
            case RIGHT:
                twoSidesParallelFactor = 1;
                break;
            case LEFT_AND_RIGHT:
            case LEFT_RIGHT_AND_MIDDLE:
                twoSidesParallelFactor = 10000;
                break;
            case MIDDLE:
                twoSidesParallelFactor = 0.5;
                break;
            default:
                assert (false);
                break;
        }

        // Horizontal orientation uses a vertical plane of L parameter by window height. Top-down
        // uses a vertical plane of window height by inner side length. Otherwise top and bottom
        // horizontal planes act in parallel.
        if (
                this.th.orientation
                == ThermalData.Orientation.HORIZONTAL) {

            final Thermal.PlaneType type = Thermal.PlaneType.VERTICAL;
            Rinnerside = twoSidesParallelFactor * Thermal.getRthNaturalConvectionPlane(
                    type,
                    core.getLParam(),
                    getWindowHeight(),
                    coreTemp,
                    ambientTemperature,
                    false,
                    false,
                    0.95);

        } else if (
                this.th.orientation
                == ThermalData.Orientation.VERTICAL_TOPDOWN) {
            Thermal.PlaneType type = Thermal.PlaneType.VERTICAL;
            Rinnerside = twoSidesParallelFactor * Thermal.getRthNaturalConvectionPlane(type, getWindowHeight(),
                    core.getInnerSideRthLength(), coreTemp, ambientTemperature, false, false,
                    0.95);

        } else {
            var type = Thermal.PlaneType.HORIZONTAL_TOP;
            double Rinnerside1 = Thermal.getRthNaturalConvectionPlane(type, getWindowHeight(),
                    core.getInnerSideRthLength(), coreTemp, ambientTemperature, false, false,
                    0.95);
            type = Thermal.PlaneType.HORIZONTAL_BOTTOM;
            double Rinnerside2 = Thermal.getRthNaturalConvectionPlane(type, getWindowHeight(),
                    core.getInnerSideRthLength(), coreTemp, ambientTemperature, false, false,
                    0.95);
            // Parallel combination of the two horizontal faces.
            Rinnerside = 1 / (1 / Rinnerside1 + 1 / Rinnerside2);

        }

        return Rinnerside;
    }

    private double calculateRLeftRightNatural(double ambientTemperature, boolean isRight) {
        assert (core instanceof CoreRect);
        final CoreRect cr = ((CoreRect) core);
        final double coreTemp = this.core.temperature;

        // Horizontal orientation uses a vertical plane with the cooling length as width and
        // lrCoreHeight as height; top-down swaps the two.
        if (this.th.orientation == ThermalData.Orientation.HORIZONTAL) {
            return Thermal.getRthNaturalConvectionPlane(
                    Thermal.PlaneType.VERTICAL,
                    cr.getLeftRightCoolingSurfaceLength(),
                    lrCoreHeight(isRight),
                    coreTemp,
                    ambientTemperature,
                    false,
                    true,
                    0.95);
        }

        if (this.th.orientation == ThermalData.Orientation.VERTICAL_TOPDOWN) {
            return Thermal.getRthNaturalConvectionPlane(
                    Thermal.PlaneType.VERTICAL,
                    lrCoreHeight(isRight),
                    cr.getLeftRightCoolingSurfaceLength(),
                    coreTemp,
                    ambientTemperature,
                    false,
                    true,
                    0.95);
        }

        // The remaining orientations treat the face as horizontal: the isRight case as a bottom
        // face, otherwise as a top face.
        Thermal.PlaneType direction = Thermal.PlaneType.HORIZONTAL_TOP;
        if (isRight) {
            direction = Thermal.PlaneType.HORIZONTAL_BOTTOM;
        }
        return Thermal.getRthNaturalConvectionPlane(
                direction,
                lrCoreHeight(isRight),
                cr.getLeftRightCoolingSurfaceLength(),
                coreTemp,
                ambientTemperature,
                false,
                true,
                0.95);
    }

    /**
     * Forced convection over the left/right cooling area, with flow length index 0.
     */
    private double calculateRLeftOrRightFlatForced(double ambientTemperature, boolean otherSideExposed) {
        assert (core instanceof CoreRect);
        final double coreTemp = this.core.temperature;
        final CoreRect rc = ((CoreRect) core);
        final double ALeftRight = rc.getLeftRightCoolingArea();

        return Thermal.getRthForcedConvectionPlane(
                th.airSpeed,
                this.getForcedFlowLength()[0],
                ALeftRight,
                otherSideExposed,
                coreTemp,
                ambientTemperature,
                false, true,
                0.95);
    }

    /**
     * Core-specific flow lengths: index 0 for left/right, 1 for top/bottom, 2 for front and 3 for
     * back.
     */
    final double[] getForcedFlowLength() {
        return core.getForcedFlowLength(this);
    }

    /**
     * Per sample, B = I·Ldyn(I)/(N·Ae) in float precision, where Ldyn is the average of L at zero
     * current and at I. For example, 2 A, 0.1 mH, N = 10 and 1e-4 m² give 0.2 T.
     */
    public Waveform calculateFluxFromCurrent(double Ae, Waveform currentWaveform) {
        UnaryOperator<Float> lambda = current -> {
            double dynamicInductanceValue = findDynamicInductance(current.floatValue());
            return (float) (current.floatValue() / (N * Ae) * dynamicInductanceValue);
        };
        Waveform fluxDensityWaveform = currentWaveform.scaleNonLinear("Flux Density (B)", lambda);
        return fluxDensityWaveform;
    }

    /**
     * v = linked area × dB/dt, where the linked area is N·Ae.
     */
    public static Waveform calculateVoltage(Waveform fluxDensityWaveform, double linked_area) {
        return fluxDensityWaveform.differentiate("Voltage (V)", linked_area, Waveform.UnitType.VOLTAGE);
    }

    /**
     * Uses the secant solution for each sample when an L-I characteristic exists and constant L is
     * not requested; otherwise the linear inverse.
     */
    public Waveform calculateCurrent(boolean useConstantL, Waveform fluxDensityWaveform_) {
        UnaryOperator<Float> lambda;
        if (getCharacteristicLvsI() != null && !useConstantL) {
            lambda = f -> (float) getInstantaneousCurrentFromFluxDensity(f.floatValue());
        } else {
            lambda = f -> (float) getInstantaneousCurrentFromFluxDensityConstantL(f.floatValue());
        }
        Waveform currentWaveform_ = fluxDensityWaveform_.scaleNonLinear("Current (I)", lambda,
                Waveform.UnitType.CURRENT);
        return currentWaveform_;
    }

    /**
     * Below 70 % of the window width the resistance is unchanged. Between 70 % and 90 %, up to 20
     * × R is added linearly, and above that the result is R + 20R. For example, 80 % gives R + 20R
     * × 0.5 = 11R.
     */
    final double weightWithSmoothFactor(double RinnersideWinding, double windingTotalWidth) {
        double largeR = 20 * RinnersideWinding;
        double relativeFactor = windingTotalWidth / core.getWindowWidth();
        double transition1 = .7;
        double transition2 = .9;

        if (relativeFactor < transition1) {
            return RinnersideWinding;
        } else if (relativeFactor < transition2) {
            return RinnersideWinding + largeR * (relativeFactor - transition1) / (transition2 - transition1);
        } else {
            return largeR + RinnersideWinding;
        }
    }

    /**
     * Handle unavoidable Setup Stuff here..
     */
    public abstract void beforeSimulation();

    public abstract void afterSimulation();

    public static enum Status {
        VALID,
        INVALID,
        SIMULATEABLE,
        DONE
    }

    public void registerProgressListener(Consumer<ProgressEvent> pevListener) {
        this.progressListener = pevListener;
    }

    public abstract MagneticComponentTypes getType();

    /**
     * Bobbin outlines for drawing, built by the core from the strategy's bobbin dimensions.
     */
    public List<BobbinForDrawing> getBobbins() {
        BobbinDimensions bd = this._wStrat._bobbinDimensions;
        return this.core.getBobbins(bd);
    }

    /**
     * Base components reject flux waveforms.
     */
    @Override
    public void setFluxWaveforms(ImmutableList<Waveform> fluxes) {
        throw new UnsupportedOperationException("Not supported for this component.");
    }

    public void findFluxLinearSegments() {
    }

    public void clearFluxLinearSegments() {
    }

    /**
     * The resulting choice: a pure sinusoid without HF ripple and not rectified uses simple
     * Steinmetz. Any other waveform uses the loss map when the material's map is usable, and
     * improved Steinmetz otherwise.
     */
    protected CoreLossType getCoreLossType(Waveform fluxDensityWaveform_) {
        CoreLossType coreLossCalculationType = CoreLossType.LOSS_MAP;

        if (core.material.isLossMapUsable() == false) {
            coreLossCalculationType = CoreLossType.SIMPLE_STEINMETZ;
        }

        if ((fluxDensityWaveform_ instanceof SinusoidalBaseWaveform)
                && (((SinusoidalBaseWaveform) fluxDensityWaveform_).hasHFRipple == SinusoidalBaseWaveform.HFRipple.NO_HF_RIPPLE)
                && (((SinusoidalBaseWaveform) fluxDensityWaveform_).isRectifiedSinusoidal == false)) {

            coreLossCalculationType = CoreLossType.SIMPLE_STEINMETZ;
        } else if (core.material.isLossMapUsable() == false) {
            coreLossCalculationType = CoreLossType.IMPROVED_STEINMETZ;
        }
        return coreLossCalculationType;
    }

}

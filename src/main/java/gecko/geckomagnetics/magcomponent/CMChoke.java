/*
 * Models a common-mode choke on a toroid core; subclasses fix the phase count at two or three, and
 * the formulas only handle those counts. initComponent runs the base toroid setup, estimates a DC
 * resistance from the turn count and core dimensions, and takes an immutable copy of the
 * strategy's windings. Callers then supply per-phase current and voltage waveforms through the
 * setters. setWaveformsImplementation starts the flux calculation, where calculateBWaveform splits
 * the phase voltages into common- and differential-mode parts and integrates each one. The
 * inductance, reluctance and loss methods share the covered winding angle from
 * getThetaCoveredByWinding.
 */
package gecko.geckomagnetics.magcomponent;

import com.google.common.collect.ImmutableList;

import gecko.geckomagnetics.CoreMaterial;
import gecko.geckomagnetics.WindingsTransformerStrategyContext;
import gecko.geckomagnetics.cores.ToroidCore;
import gecko.geckomagnetics.gui.guielements.MagneticComponentTypes;
import gecko.geckomagnetics.gui.windings.Losstype;
import gecko.geckomagnetics.helpers.UnitFormattersHardcoded;
import gecko.geckomagnetics.waveforms.HarmonicMagnitude;
import gecko.geckomagnetics.waveforms.Waveform;
import gecko.geckomagnetics.waveforms.WaveformCollection;
import gecko.geckomagnetics.windings.Conductor;
import gecko.geckomagnetics.windings.PhysicalConductor;
import gecko.geckomagnetics.windings.Winding;
import gecko.geckomagnetics.windings.WindingLitzRound;
import gecko.geckomagnetics.windings.WindingManager;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

public abstract class CMChoke extends AbstractToroidInductor {

    private static final Logger LOGGER = Logger.getLogger(CMChoke.class.getName());

    public double L_main;

    /**
     * Placeholder value that stays in place until initComponent replaces it.
     */
    public double R_DC = 1e-6;

    /**
     * Index 0 is read as phase one when the DM current is formed. The setters swap in the caller's
     * list objects themselves.
     */
    List<Waveform> currentWaveforms = new ArrayList();
    List<Waveform> voltageWaveforms = new ArrayList();
    List<Waveform> fluxDensityWaveforms = new ArrayList();

    /**
     * Set by calculateBWaveform, and cmflux is also set by setFluxDensityWaveforms.
     */
    Waveform cmflux, dmflux;

    @Override
    public void initComponent(AbstractWindingPlacementStrategy wStrat, ToroidCore core, WindingsTransformerStrategyContext wtsc, final WindingManager wm) {
        
        // The base initialisation runs first, and only then are winding, N and core read below.
        super.initComponent(wStrat, core, wtsc, wm);

        // Element 0 of the loss parameters at frequency 1 is used as the resistance per unit
        // length.
        double resistancePerLength = winding.getLossParameters(1)[0];
        // Length per turn is twice the radial width (od - id) plus twice the core height scaled by
        // the stack factor. Example: od 40, id 20, L 15, stack 1 gives 20 + 30 = 50 per turn, so
        // 10 turns give 500.
        double wireLength = N * (core.getOuterDiameter() - core.getInnerDiameter() + 2 * core.getLParam() * core.getStackParam());

        R_DC = wireLength * resistancePerLength;
        // Undefined loss parameters can give NaN or infinity, and these fall back to a fixed 0.01.
        if (Double.isNaN(R_DC) || Double.isInfinite(R_DC)) {
            R_DC = 0.01;
        }

        // The copy keeps later changes to the strategy's list from reaching this choke.
        _windings = ImmutableList.copyOf(((AbstractWindingPlacementStrategy) wStrat).windings);

    }

    @Override
    protected void calculateBWaveform(double Ae, Waveform.UnitType type) {
        // The CM current waveform supplies the time axis, and only its first sample is used for
        // the initial values.
        double[] timeSeries = currentWaveform.getTimeSeriesOriginal();
        double Bold = 0;
        double Bold_cm = 0;
        double Bold_dm = 0;
        double mmf_cm = 0;
        try {
            // If the lookup fails, the error is logged and the CM MMF stays 0.
            mmf_cm = currentWaveform.getValue(timeSeries[0], 0.05);
        } catch (Waveform.NoSuchTimeException ex) {
            LOGGER.log(Level.SEVERE, ex.toString(), ex);
        }

        // B = L·i/(N·Ae). Example: L 1e-3, i 1, N 10, Ae 1e-4 gives B = 1.
        Bold_cm = LInitialPermeability * mmf_cm / (N * Ae);

        double mmf_dm = 0;
        try {
            // DM current is phase one's current minus the CM current.
            mmf_dm = currentWaveforms.get(0).getValue(timeSeries[0], 0.05) - mmf_cm;
        } catch (Waveform.NoSuchTimeException ex) {
            LOGGER.log(Level.SEVERE, ex.toString(), ex);
        }

        Bold_dm = getL_dm() * mmf_dm / (N * Ae);

        Bold = Bold_cm + Bold_dm;

        Waveform wf_voltage_cm_for_flux_calc;
        //U_cm
        float fac;
        // The CM voltage is the sum of the phase voltages, and fac divides it into a per-phase
        // mean. Example: 10, 4 and -2 sum to 12, so Vcm = 4.
        if (getNumPhase() == 3) {
            wf_voltage_cm_for_flux_calc = voltageWaveforms.get(0).add(
                    voltageWaveforms.get(1), 1.0f, 1.0f, "")
                    .add(voltageWaveforms.get(2), 1.0f, 1.0f, "CM Voltage (Vcm) - one phase");
            fac = 3;
        } else {
            wf_voltage_cm_for_flux_calc = voltageWaveforms.get(0).add(
                    voltageWaveforms.get(1), 1.0f, 1.0f, "CM Voltage (Vcm) - one phase");
            fac = 2;
        }

        // The DM voltage below is phase one minus this mean, so the example gives 10 - 4 = 6.
        Waveform wf_voltage_cm = wf_voltage_cm_for_flux_calc.scale("CM Voltage (Vcm) - one phase", 1 / fac);

        //U_dm
        Waveform wf_voltage_dm = voltageWaveforms.get(0).add(
                wf_voltage_cm, 1.0f, -1.0f, "DM Voltage (Vdm) - one phase");

        //integrate Voltage
        cmflux = integrateVoltage("Flux Density (Bcm)", wf_voltage_cm_for_flux_calc, currentWaveform, getNumPhase() * Bold_cm, Ae, N);
        // The CM flux integrates the unaveraged sum, starting from numPhase·Bold_cm. The DM flux
        // integrates the one-phase DM voltage with no current waveform and starts from Bold_dm.
        dmflux = integrateVoltage("Flux Density (Bdm) ", wf_voltage_dm, null, Bold_dm, Ae, N);

        // The CM flux becomes the component's main flux density.
        fluxDensityWaveform = cmflux;

        // The derived CM and DM voltages are appended after the phase voltages, so indices 0 to 2
        // still hold the phases. Each call adds two more entries.
        voltageWaveforms.add(wf_voltage_cm);
        voltageWaveforms.add(wf_voltage_dm);
    }

    public String getNonLinearRWinding() {
        // The maximum flux uses 1.5 times the material Bmax over the rated cross section.
        double bMax = ((ToroidCore) core).material.getBmax() * 1.5;
        double maxFlux = bMax * core.rated_cross_section();

        return core.getTotalNonlinearReluctanceString(getThetaCoveredByWinding() / (2 * Math.PI), maxFlux);
    }

    @Override
    public String getWindingInfoWithNumberTurns(String numberOfTurnsInfo) {
        // Only the first winding is described, because every phase uses it.
        return ((Winding) _windings.get(0)).getInformationWithNumberOfTurns(numberOfTurnsInfo) + "\n" + getWindingDCResistanceInfo();
    }

    /**
     * get the angle of the core covered by one winding
     *
     * @return the covered angle in radians
     */
    double getThetaCoveredByWinding() {
        // thetaCorrection is used only when it is positive and all phases together stay below a
        // full turn. Example: three phases at 2.2 rad need 6.6 rad, which is more than 2π, so the
        // strategy's theta is used. That path requires _wStrat to be a
        // ToroidInductorWindingsPlacement.
        if (thetaCorrection > 0 && (thetaCorrection * getNumPhase()) < 2 * Math.PI) {
            return thetaCorrection;
        } else {
            return ((ToroidInductorWindingsPlacement) _wStrat).theta;
        }
    }

    @Override
    protected final double getTotalCopperLength() {
        // Sums individualLength over the inner and outer windings and skips any conductor that is
        // not a PhysicalConductor.
        double returnValue = 0;
        for (Conductor cond : innerWindings) {
            if (cond instanceof PhysicalConductor) {
                returnValue += ((PhysicalConductor) cond).individualLength;
            }
        }
        for (Conductor cond : outerWindings) {
            if (cond instanceof PhysicalConductor) {
                returnValue += ((PhysicalConductor) cond).individualLength;
            }
        }
        return returnValue;
    }

    public String getNonLinearRBareCore() {

        double bMax = ((ToroidCore) core).material.getBmax() * 1.5;
        double maxFlux = bMax * core.rated_cross_section();
        // This is the fraction of the circumference left bare. It is clamped to 1e-5, so full
        // coverage still passes a positive length. Example: three phases at 2π/3 give 0, which
        // becomes 1e-5.
        double lengthFactor = (1 - getNumPhase() * getThetaCoveredByWinding() / (2 * Math.PI));
        double smallLengthFactor = 1e-5;

        return core.getTotalNonlinearReluctanceString(Math.max(lengthFactor, smallLengthFactor), maxFlux);

    }

    public static int getNfromL(double L_cm, int num_phases, ToroidCore core) {
        // sqrt(L·R) is divided by the phase count and then truncated. Example: L 1e-3, R 1e7 gives
        // sqrt(1e4) = 100, so two phases give 50.
        return (int) (Math.sqrt(L_cm * core.reluctance) / num_phases);
    }

    @Override
    public void calculateWindingLosses() {

        // The inner and outer average lengths add up to one turn's length, which is then scaled by
        // N.
        double lavg_inner = core.getLParam() + getWindingsWidth();
        double lavg_outer = core.getLParam() + getWindingsWidth() + 2 * ((core.getOuterDiameter() - core.getInnerDiameter()) / 2 + getWindingsWidth());
        double lavg = lavg_inner + lavg_outer;

        // Cleared first, because every phase's losses are added to the same totals.
        this._simulationResult.windingLosses.clearValues();

        for (int k = 0; k < currentWaveforms.size(); k++) {
            Waveform curwf = currentWaveforms.get(k);
            HarmonicMagnitude[] hm = curwf.getHarmonicMagnitudes();

            //all phases use the first winding
            Winding winding_instance = (Winding) _windings.get(0);
            // The harmonics are set on the shared winding, which overwrites the previous phase's
            // values. calculateSkinLoss reads them back, so it must come after this call.
            winding_instance.setCurrentHarmonicMagnitudes(hm);

            double RDC = winding_instance.getLossParameters(curwf.waveformFrequency)[0];

            if (winding_instance instanceof WindingLitzRound) {
                // For litz wire, the resistance is divided by the strand count.
                RDC /= ((WindingLitzRound) winding_instance).getNumberStrands();
            }

            // The field keeps the last phase's value, and getWindingDCResistanceInfo reports it.
            Rdc = lavg * N * RDC;

            double i_dc = hm[0].amp;
            // Harmonic 0 is taken as the DC component, giving lavg·N·RDC·i².
            _simulationResult.windingLosses._dc += lavg * N * RDC * (i_dc * i_dc);

            double acCond = getIRms(winding_instance, Rdc);
            double Pskin = calculateSkinLoss(winding_instance, N * lavg);

            _simulationResult.windingLosses._acConduction += acCond;
            // The skin entry holds only the part of the harmonic loss above the AC conduction
            // loss.
            _simulationResult.windingLosses._skin += (Pskin - acCond);

            _simulationResult.windingLosses._prox += lavg * winding_instance.calculateProximityLossesInToroid(hm, core, N);

        }

    }

    @Override
    public String getInductanceInfo() {
        return String.format("%-26s", "Common Mode Inductor:")
                + "L_cm = " + UnitFormattersHardcoded.formatL(LInitialPermeability)
                + "    L_dm = " + UnitFormattersHardcoded.formatL(getL_dm());
    }

    @Override
    protected void checkInductorGeometry() {

        // 2.01π allows a small tolerance. Example: three phases at 2.11 rad give 6.33 rad, which
        // triggers the error with maxAngle 120 from integer division.
        if ((getNumPhase() * ((ToroidInductorWindingsPlacement) _wStrat).theta) > (2.01 * Math.PI)) {
            int maxAngle = 360 / getNumPhase();
            addErrorMessage("Winding angle in total cannot be bigger than 360 degrees.\nMax Angle is " + maxAngle + "degrees.");
        }

        // The base geometry checks still run after this check.
        super.checkInductorGeometry();
    }

    @Override
    public double calculateInductance(double reluctance) {
        // Each phase sees its winding sector in series with R_dm in parallel with its air sector,
        // and both are scaled by the phase count. Example: two phases at π/2 give winding and air
        // sectors of R/4 each, so L = N²/(2R_dm·(R/2)/(2R_dm + R/2) + R/2).
        double thetaCovered = getThetaCoveredByWinding();

        //PArt of the DM-Reluctance that is visible for the winding
        //is put in parallel with the n-Phase windings
        double R_dm = getR_dm(reluctance);

        //Winding-part for one phase (dm-inductance)
        if (getNumPhase() == 3) {
            double R_winding_sector = (thetaCovered / (2 * Math.PI)) * reluctance;
            // Clamped at 0, so windings that cover the whole circumference leave no negative air
            // reluctance.
            double R_air_sector = Math.max(0, (2 * Math.PI - 3 * thetaCovered) / 3 / (2 * Math.PI) * reluctance);
            return (N * N / (3 * R_dm * (3 * R_air_sector) / (3 * R_dm + 3 * R_air_sector) + 3 * R_winding_sector));

        } else if (getNumPhase() == 2) {
            double R_winding_sector = (thetaCovered / (2 * Math.PI)) * reluctance;
            double R_air_sector = Math.max(0, (2 * Math.PI - 2 * thetaCovered) / 2 / (2 * Math.PI) * reluctance);
            return N * N / (2 * R_dm * (2 * R_air_sector) / (2 * R_dm + 2 * R_air_sector) + 2 * R_winding_sector);
        } else {
            // Other phase counts return 0, because assertions are usually disabled.
            assert (false);
            return 0.0;
        }
    }

    public double getR_dm(double reluctance) {

        double thetaCovered = getThetaCoveredByWinding();

        double R_winding_sector = (thetaCovered / (2 * Math.PI)) * reluctance;
        // This is the reluctance that gives L_dm, minus the winding sector. If getL_dm returns 0,
        // the result is infinite.
        return N * N / getL_dm() - R_winding_sector;
    }

    public double getL_dm() {
        double thetaCovered = getThetaCoveredByWinding();

        //DM RELUCTANCE
        double le = core.getEffectiveLength();
        double Ae = core.rated_cross_section();
        double id = core.getInnerDiameter();
        double od = core.getOuterDiameter();

        double L_dm = 0;
        if (getNumPhase() == 3) {
            //DM-Inductance for Toroids and CM-Chokes
            double leff = Math.sqrt(od * od / Math.sqrt(2) * (thetaCovered / 4 + 1 + Math.sin(thetaCovered / 2)) * (thetaCovered / 4 + 1 + Math.sin(thetaCovered / 2)) + id * id * (thetaCovered / 4 - 1 + Math.sin(thetaCovered / 2)) * (thetaCovered / 4 - 1 + Math.sin(thetaCovered / 2)));
            CoreMaterial material = ((ToroidCore) core).material;

            // 1.2566370614359173e-06 is μ0 in H/m. The power term is (le/2)·sqrt(π/Ae), the same
            // dimensionless ratio as Gamma below.
            L_dm = 2.5 * 1.2566370614359173e-06 * N * N * Ae / leff * Math.pow(le / 2 * Math.sqrt(Math.PI / Ae), 1.45);
        } else if (getNumPhase() == 2) {
            //DM-Inductance for Toroids and CM-Chokes
            double Gamma = Math.sqrt(Math.PI / (Ae * 1E4)) * le * 1E2 / 2;
            // This is the same style of formula in centimetre units, with 1.2566·1e-8 standing for
            // μ0 in H/cm.
            double L_air = 1.2566370614359172 * N * N * Ae * 1E4 / (le * 1E2 * Math.sqrt(thetaCovered / (2 * Math.PI) + Math.sin(thetaCovered / 2) / Math.PI)) * (Math.pow(10, -8));
            L_dm = L_air * 2.5 * Math.pow(Gamma, 1.45);

        }

        // For any phase count other than two or three, this stays 0.
        return L_dm;

    }

    @Override
    public String getWindingDCResistanceInfo() {
        return "DC Resistance (one wind.):  RDC = " + UnitFormattersHardcoded.formatR(Rdc);
    }

    private double calculateSkinLoss(Winding winding, double length) {
        HarmonicMagnitude[] currents = winding.getCurrentHarmonicMagnitudes();
        double Pskin = 0;
        // Starts at index 1 to skip the DC term. Each harmonic's loss is also stored in the
        // result, keyed by winding, frequency and loss type.
        for (int i = 1; i < currents.length; i++) {
            double loss = length * winding.calculateSkinLoss(currents[i].amp, currents[i].freq);
            _simulationResult.putLosses(winding.toString(), currents[i].freq, Losstype.SKIN.name(), loss);
            Pskin += loss;
        }
        return Pskin;
    }

    @Override
    public MagneticComponentTypes getType() {
        return MagneticComponentTypes.CM_CHOKE;
    }

    public void setCurrentWaveforms(List<Waveform> currentWaveforms) {
        // Stores the list reference, so the voltage appends in calculateBWaveform also grow the
        // caller's list.
        this.currentWaveforms = currentWaveforms;
    }

    public void setVoltageWaveforms(List<Waveform> voltageWaveforms) {
        this.voltageWaveforms = voltageWaveforms;
    }

    public void setFluxDensityWaveforms(final ImmutableList<Waveform> fluxes) {
        // The list must be non-empty, and its first element is taken as the CM flux.
        cmflux = fluxes.get(0);

        fluxDensityWaveforms = fluxes;
    }

    @Override
    public Map<String, List<Waveform>> getPlottableWaveforms() {

        // LinkedHashMap keeps the plot order: flux, then current, then voltage.
        Map<String, List<Waveform>> map = new LinkedHashMap<>();

        map.put("Flux Density", fluxDensityWaveforms);
        map.put("Current", currentWaveforms);
        map.put("Voltage", voltageWaveforms);

        return map;
    }

    @Override
    void setWaveformsImplementation(WaveformCollection wfc) throws IllegalArgumentException {
        // currentWaveform must be non-null here, or toString throws before the flux
        // calculation.
        System.out.println(String.valueOf(cmflux) );
        System.out.println(voltageWaveforms.toString() );
        System.out.println(currentWaveforms.toString() );
        System.out.println(currentWaveform.toString() );

        // The argument is not read here. The waveforms must already be set through the setters and
        // currentWaveform.
        calculateFluxDensityWaveform(Waveform.UnitType.VOLTAGE);
    }

}

/*
 * Drives a GeckoCIRCUITS session for two- and three-phase inductors from a Swing panel. It builds
 * a reluctance model of the inductor in the remote simulator, pushes the core's reluctance data
 * into it, starts the simulation and reads back per-phase currents and voltages, plus leg flux
 * densities for three-phase E inductors. initializePanel enables each block of widgets only when
 * geckoRemoteHolder records that its step and every earlier step (connect, send model, simulate)
 * succeeded. Waveforms are cached in instance fields by cacheWaveformsFromCircuits or
 * readFileCache, and applyCachedWaveform later hands them to an inductor. The model's component
 * and signal names share the static MW_LABEL prefix, which only drawModelInGeckoCIRCUITS and
 * updateModelInGeckoCIRCUITS assign, so one of them must run before waveforms are read.
 */
package gecko.geckomagnetics.gui.waveforms;

import com.google.common.collect.ImmutableList;

import gecko.geckomagnetics.ISingleReluctanceCircuit;
import gecko.geckomagnetics.IWaveformCalculations;
import gecko.geckomagnetics.cores.Core;
import gecko.geckomagnetics.cores.ECore;
import gecko.geckomagnetics.cores.ECoreThreeGaps;
import gecko.geckomagnetics.cores.EICoreThreeGaps;
import gecko.geckomagnetics.magcomponent.EInductorThreePhase;
import gecko.geckomagnetics.magcomponent.InductorThreePhase;
import gecko.geckomagnetics.magcomponent.InductorTwoPhase;
import gecko.geckomagnetics.magcomponent.MagneticComponent;
import gecko.geckomagnetics.waveforms.Waveform;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.PrintStream;
import java.util.List;

import javax.swing.DefaultComboBoxModel;
import javax.swing.GroupLayout;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JFormattedTextField;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JTextField;
import javax.swing.LayoutStyle;
import javax.swing.SwingConstants;

/**
 * Multiphase panel built on WaveformGECKO: inherited members such as geckoCircuits,
 * geckoRemoteHolder, global, mc and the read and emit helpers do the remote work, while this class
 * supplies the widgets and the two- and three-phase model building.
 */
public class WaveformGECKOInductorMultiphase extends WaveformGECKO {

    /**
     * Last inductance chosen on the plain-inductor path of sendMagComponentGeckoCIRCUITS:
     * mc.LInitialPermeability for a modelled component, otherwise the number typed into
     * jTextFieldInductance.
     */
    private double inductance;

    /**
     * Default dt of 0.1e-6 s; setDefaultValues writes it over the "20e-6" placeholder that
     * initComponents puts in the step field.
     */
    private static double DEFAULT_SIM_TIME_STEP = 0.1e-6;
    /**
     * Default simulator label, which also becomes the MW_LABEL prefix and gives names such as
     * "L.1_LRel.1".
     */
    private static String DEFAULT_INDUCTOR_LABEL = "L.1";
    private static String DEFAULT_VOLTAGE_NAME = "VL";
    private static String DEFAULT_CURRENT_NAME = "IL";
    /**
     * Default fundamental frequency in hertz, shown in the field and copied into fundamentalFreq
     * by setDefaultValues.
     */
    protected static double DEFAULT_FREQ = 50;
    /**
     * Prefix for the model's component and signal names in GeckoCIRCUITS: the inductor label plus
     * "_". The optional source and load parts are named without it. Because the field is static,
     * all instances share the last value assigned. It stays null until drawModelInGeckoCIRCUITS or
     * updateModelInGeckoCIRCUITS runs.
     */
    private static String MW_LABEL;

    /**
     * Per-phase waveforms, phase 1 first. cacheWaveformsFromCircuits stores three entries only for
     * an E three-phase inductor whose three leg fluxes were all read, and two otherwise.
     * readFileCache copies whatever the context holds.
     */
    private ImmutableList<Waveform> currents;
    private ImmutableList<Waveform> voltages;
    /**
     * Leg flux densities in R, S, T order for three-phase inductors; applyCachedWaveform passes
     * them on only when the list has more than two entries.
     */
    private ImmutableList<Waveform> fluxes;

    /**
     * Single waveforms used for two-phase inductors. current and voltage are the phase-1 signals
     * re-read by cacheWaveformsFromCircuits; flux is built by readFileCache from a stored context.
     */
    private Waveform current;
    private Waveform voltage;
    private Waveform flux;

    /**
     * Creates new form WaveformGECKOInductorMultiphase
     */
    public WaveformGECKOInductorMultiphase() {

        // Widgets must exist before initFieldsMap registers them and before setDefaultValues
        // writes into them. After that, the send, simulation and load blocks all start disabled.
        initComponents();
        initFieldsMap();
        setDefaultValues();

        // enable/disable blocks
        setSendInductanceBlockEnabled(false);
        setSimulationBlockEnabled(false);
        setLoadBlockEnabled(false);

        // Close and disconnect are usable only if geckoRemoteHolder already reports a started
        // GeckoCIRCUITS, so a panel created during a running session keeps them available.
        if (geckoRemoteHolder.isStartGeckoCircuits()) {
            EnableCloseDisconnectFromGecko(true);
        } else {
            EnableCloseDisconnectFromGecko(false);
        }
    }

    /**
     * Resets each simulation input together with its backing field, so the widgets and fields such
     * as simulationTimeStep and fundamentalFreq agree. Declared final so that a subclass cannot
     * change what the constructor runs.
     */
    @Override
    public final void setDefaultValues() {
        //set default simulation time step
        simulationTimeStep = DEFAULT_SIM_TIME_STEP;
        ((JFormattedTextField) this.jTextFieldSimulationTime).setValue(DEFAULT_SIM_TIME);
        simulationTime = DEFAULT_SIM_TIME;

        //set default fundamental freq  
        ((JFormattedTextField) this.jTextFieldFundamentalFreq).setValue(DEFAULT_FREQ);
        fundamentalFreq = DEFAULT_FREQ;
        ((JFormattedTextField) this.jTextFieldMaxFreq).setValue(DEFAULT_MAX_FREQ);

        //set default max freq
        MaxFrequency = DEFAULT_MAX_FREQ;

        // default field values
        this.jTextFieldInductorLabel.setText(DEFAULT_INDUCTOR_LABEL);
        this.componentLabel = DEFAULT_INDUCTOR_LABEL;
        ((JFormattedTextField) this.jTextFieldSimulationTimeStep).setValue(DEFAULT_SIM_TIME_STEP);
        // Unchecks re-simulation and calls its handler directly with a null event. On the
        // unchecked path the handler clears the resimulate, first-inductor current and
        // simulation-done flags without showing the warning dialog.
        jCheckBoxReSimulate.setSelected(false);
        jCheckBoxReSimulateActionPerformed(null);

        // Returns the shape combo to its first entry, the sinusoidal shape with piecewise-linear
        // HF ripple.
        jComboBoxImportWaveformShape.setSelectedIndex(0);
    }

    /**
     * Writes externally supplied values into the label, step, time, fundamental and maximum
     * frequency fields, setting each widget and its backing field as a pair so neither goes stale.
     */
    @Override
    protected void setSimulationParameters(String componentLabel, String voltageLabel, String currentLabel, double dt, double tSim, double fundFreq, double maxFreq) {
        this.jTextFieldInductorLabel.setText(componentLabel);
        this.componentLabel = componentLabel;

        ((JFormattedTextField) this.jTextFieldSimulationTimeStep).setValue(dt);
        this.simulationTimeStep = dt;

        ((JFormattedTextField) this.jTextFieldSimulationTime).setValue(tSim);
        this.simulationTime = tSim;

        ((JFormattedTextField) this.jTextFieldFundamentalFreq).setValue(fundFreq);
        this.fundamentalFreq = fundFreq;

        ((JFormattedTextField) this.jTextFieldMaxFreq).setValue(maxFreq);
        this.MaxFrequency = maxFreq;

    }

    @Override
    protected void setSendInductanceBlockEnabled(boolean enabled) {
        // The send block is the send button plus the label and inductance fields that
        // sendMagComponentGeckoCIRCUITS reads.
        this.jButtonSendInductanceGeckoCIRCUITS.setEnabled(enabled);
        this.jTextFieldInductorLabel.setEnabled(enabled);
        this.jTextFieldInductance.setEnabled(enabled);
    }

    @Override
    protected void setSimulationBlockEnabled(boolean enabled) {
        // The simulation block is the start button together with the time, step, both frequency
        // fields and the shape combo beside it.
        this.jButtonStartSimulation.setEnabled(enabled);
        this.jTextFieldSimulationTime.setEnabled(enabled);
        this.jTextFieldSimulationTimeStep.setEnabled(enabled);
        this.jTextFieldFundamentalFreq.setEnabled(enabled);
        this.jTextFieldMaxFreq.setEnabled(enabled);
        this.jComboBoxImportWaveformShape.setEnabled(enabled);
    }

    @Override
    protected void setLoadBlockEnabled(boolean enabled) {
        // The load block is the last step: the Info button and the load button.
        this.jButtonInfo.setEnabled(enabled);
        this.jButtonLoadVoltageCurrentFromGecko.setEnabled(enabled);
    }

    /**
     * Transfers the waveform calculated in GeckoCIRCUITS to Java
     */
    @Override
    public void cacheWaveformsFromCircuits() {
        // Reads the last stretch of a finished simulation back from GeckoCIRCUITS and caches it in
        // currents, voltages, fluxes, current and voltage. Each early return or throw leaves
        // setLoadWaveformsDone false or unchanged. Only a full pass sets it true, and that is the
        // flag applyCachedWaveform checks before it uses any cached data.
        MagneticComponent inductor = mc;

        // Only E-type three-phase inductors and two-phase inductors are accepted. Any other type,
        // including a null mc (instanceof is false on null), clears the flag and throws.
        if (!(inductor instanceof EInductorThreePhase) && !(inductor instanceof InductorTwoPhase)) {

            // only three-phase E inductors and two-phase inductors are supported
            geckoRemoteHolder.setLoadWaveformsDone(false);
            throw new IllegalArgumentException("Wrong Type of Inductor");
        }

        // get fundamental frequency
        try {
            // Uses the committed value of the formatted field; the period 1 / fundamentalFreq sets
            // the length of the read window below.
            this.fundamentalFreq = ((Number) ((JFormattedTextField) this.jTextFieldFundamentalFreq).getValue()).doubleValue();
        } catch (NumberFormatException ex) {
            geckoRemoteHolder.setLoadWaveformsDone(false);

            // invalid user input
            emittError("Fundamental Waveform Frequency!");
            return;
        }

        if (geckoCircuits == null) {
            geckoRemoteHolder.setLoadWaveformsDone(false);

            // There is no current connection to GeckoCIRCUITS
            emittError("There is no connection to GeckoCIRCUITS currently!");
            return;
        }

        // get current and voltage
        Waveform currentWaveform1 = null;
        Waveform currentWaveform2 = null;
        Waveform currentWaveform3 = null;

        Waveform voltageWaveform1 = null;
        Waveform voltageWaveform2 = null;
        Waveform voltageWaveform3 = null;

        // get last data points in GeckoCIRCUITS
        double stepWidth = geckoCircuits.get_dt();
        // The window ends one step before the simulation end and starts one fundamental period
        // plus two steps earlier, so slightly more than a full period is read. Example: tSim 0.1
        // s, dt 1e-6 s and 50 Hz give an end of 0.099999 s and a start of 0.099999 - 0.02 -
        // 0.000002 = 0.079997 s.
        double simulationEndTime = geckoCircuits.getSimulationTime() - stepWidth;
        double t_start = simulationEndTime - 1.0 / fundamentalFreq - 2 * stepWidth;

        // load and store current and voltage
        if (global.isModelComponent() && mc.getNumPhase() >= 1 || !global.isModelComponent() && global.getNumber_phase() >= 1) {
            currentWaveform1 = readCurrent(MW_LABEL + "I_LRel.1", t_start, simulationEndTime);
            voltageWaveform1 = readVoltage(MW_LABEL + "V_LRel.1", t_start, simulationEndTime, true);
        }
        if (global.isModelComponent() && mc.getNumPhase() >= 2 || !global.isModelComponent() && global.getNumber_phase() >= 2) {
            currentWaveform2 = readCurrent(MW_LABEL + "I_LRel.2", t_start, simulationEndTime);
            voltageWaveform2 = readVoltage(MW_LABEL + "V_LRel.2", t_start, simulationEndTime, true);
        }
        if (global.isModelComponent() && mc.getNumPhase() == 3 || !global.isModelComponent() && global.getNumber_phase() == 3) {
            currentWaveform3 = readCurrent(MW_LABEL + "I_LRel.3", t_start, simulationEndTime);
            voltageWaveform3 = readVoltage(MW_LABEL + "V_LRel.3", t_start, simulationEndTime, true);
        }

        // For an E three-phase inductor the centre-leg signals are read again only to check they
        // exist. For a two-phase inductor, Waveform.add merges the second phase's current into the
        // first, and the phase-1 current and voltage are read again into the single current and
        // voltage fields.
        if (inductor instanceof EInductorThreePhase) {

            // load the center leg waveforms to check they are available
            Waveform waveformCurrent
                    = readCurrent(MW_LABEL + "I_LRel.2", t_start, simulationEndTime);

            // check that current waveform could be loaded
            if (waveformCurrent == null) {
                // Returning here leaves setLoadWaveformsDone as it was, so the flag still reflects
                // whatever the previous load recorded.
                return;
            }

            Waveform waveformVoltage = readVoltage(MW_LABEL + "V_LRel.2", t_start, simulationEndTime, true);

            // check that voltage waveform could be loaded
            if (waveformVoltage == null) {
                return;
            }

        } else {
            // add InductorReluctanceLHS and InductorReluctanceRHS currents
            currentWaveform1.add(currentWaveform2, -1, -1, MW_LABEL);
            // load and store current
            this.current = readCurrent(MW_LABEL + "I_LRel.1", t_start, simulationEndTime);

            // load and store voltage
            this.voltage = readVoltage(MW_LABEL + "V_LRel.1", t_start, simulationEndTime, true);
        }

        // load and store flux
        Waveform legRFlux = null;
        Waveform legSFlux = null;
        Waveform legTFlux = null;

        try {
            // Leg flux densities come from the FLUX meters whose outputs
            // drawThreePhaseModelNonLinear names Flux.1 to Flux.3. Two-phase inductors read no
            // flux here, and applyCachedWaveform later derives their flux density from voltage.
            if (inductor instanceof EInductorThreePhase) {
                // read from flux scope
                legRFlux = readFluxDensity(MW_LABEL + "Flux.1", "B_R", 1, t_start, simulationEndTime);
                legSFlux = readFluxDensity(MW_LABEL + "Flux.2", "B_S", 1, t_start, simulationEndTime);
                legTFlux = readFluxDensity(MW_LABEL + "Flux.3", "B_T", 1, t_start, simulationEndTime);
                // ImmutableList.of throws on a null element. If any leg cannot be read, the catch
                // below marks the load as not done and ends this step.
                fluxes = ImmutableList.of(legRFlux, legSFlux, legTFlux);
            }
        } catch (Throwable e) {
            geckoRemoteHolder.setLoadWaveformsDone(false);
            emittError("Could not load flux waveforms from GeckoCIRCUITS");
            return;
        }

        if (inductor != null) {
            // Three-entry lists are kept only when the inductor is E three-phase and all three leg
            // fluxes were read; every other case keeps phases 1 and 2. ImmutableList.of rejects
            // null elements, so each waveform put in a list here must have been read.
            if (inductor instanceof EInductorThreePhase && legRFlux != null && legSFlux != null && legTFlux != null) {
                currents = ImmutableList.of(currentWaveform1, currentWaveform2, currentWaveform3);
                voltages = ImmutableList.of(voltageWaveform1, voltageWaveform2, voltageWaveform3);
            } else {
                currents = ImmutableList.of(currentWaveform1, currentWaveform2);
                voltages = ImmutableList.of(voltageWaveform1, voltageWaveform2);
            }

        } else {
            // Something went wrong in GeckoCIRCUITS
            geckoRemoteHolder.setLoadWaveformsDone(false);

            return;
        }
        // The flux density is derived from the loaded voltage, not taken from a file.
        cachedFromGmw = false;
        // notify the main GUI that waveforms are loaded
        geckoRemoteHolder.setLoadWaveformsDone(true);
    }

    /**
     * This method is called from within the constructor to initialize the form.
     */
    @SuppressWarnings("unchecked")
    private void initComponents() {

        // Creates the widgets, wires each listener to a handler method of this panel and lays
        // everything out with GroupLayout. The numeric fields are JFormattedTextField instances
        // sharing the inherited numberFormat, which is why the rest of the class casts them and
        // reads getValue() as a Number. setDefaultValues replaces the texts typed in here, except
        // the inductance field's "0".
        jButtonStartGeckoCIRCUITS = new JButton();
        jLabel3 = new JLabel();
        jTextFieldInductorLabel = new JTextField();
        jLabel6 = new JLabel();
        jTextFieldSimulationTimeStep = new JFormattedTextField(numberFormat);
        jLabel7 = new JLabel();
        jTextFieldSimulationTime = new JFormattedTextField(numberFormat);
        jLabel8 = new JLabel();
        jTextFieldFundamentalFreq = new JFormattedTextField(numberFormat);
        jLabel9 = new JLabel();
        jLabel10 = new JLabel();
        jLabel11 = new JLabel();
        jButtonSendInductanceGeckoCIRCUITS = new JButton();
        jButtonStartSimulation = new JButton();
        jComboBoxImportWaveformShape = new JComboBox<>();
        jButtonInfo = new JButton();
        jButtonLoadVoltageCurrentFromGecko = new JButton();
        jLabel12 = new JLabel();
        jTextFieldInductance = new JTextField();
        jLabel14 = new JLabel();
        jCheckBoxReSimulate = new JCheckBox();
        jButtonDisconnectFromGecko = new JButton();
        jButtonCloseGecko = new JButton();
        jLabel17 = new JLabel();
        jLabel18 = new JLabel();
        jTextFieldMaxFreq = new JFormattedTextField(numberFormat);

        jButtonStartGeckoCIRCUITS.setText("Start/Connect to GeckoCIRCUITS");
        jButtonStartGeckoCIRCUITS.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                jButtonStartGeckoCIRCUITSActionPerformed(evt);
            }
        });

        jLabel3.setText("Inductor Label in GeckoCIRCUITS:");

        jTextFieldInductorLabel.setText("L.1");
        // Several labels may be separated by ";". sendMagComponentGeckoCIRCUITS splits on that
        // character only on its plain-inductor path; the two- and three-phase paths use the whole
        // text as the MW_LABEL prefix.
        jTextFieldInductorLabel.setToolTipText("To select more than one inductor enter \"L1;L2;L3\", for example");

        jLabel6.setText("Simulation Step Width [dt]:");

        jTextFieldSimulationTimeStep.setHorizontalAlignment(SwingConstants.RIGHT);
        jTextFieldSimulationTimeStep.setText("20e-6");
        jTextFieldSimulationTimeStep.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                jTextFieldSimulationTimeStepActionPerformed(evt);
            }
        });

        jLabel7.setText("s");

        jTextFieldSimulationTime.setHorizontalAlignment(SwingConstants.RIGHT);
        jTextFieldSimulationTime.setText("100e-3");

        jLabel8.setText("Simulation Time [t_SIM]:");

        jTextFieldFundamentalFreq.setHorizontalAlignment(SwingConstants.RIGHT);
        jTextFieldFundamentalFreq.setText("50");
        // The field's value reaches fundamentalFreq through the property-change listener below,
        // not through the mouse or action handlers.
        jTextFieldFundamentalFreq.addMouseListener(new MouseAdapter() {
            public void mouseExited(MouseEvent evt) {
                jTextFieldFundamentalFreqMouseExited(evt);
            }
        });
        jTextFieldFundamentalFreq.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                jTextFieldFundamentalFreqActionPerformed(evt);
            }

        });
        // A JFormattedTextField fires property changes for several properties, including its
        // value, so fundamentalFreq is re-read on each of them.
        jTextFieldFundamentalFreq.addPropertyChangeListener(new PropertyChangeListener() {
            public void propertyChange(PropertyChangeEvent evt) {
                jTextFieldFundamentalFreqPropertyChange(evt);
            }
        });
        jLabel9.setText("Fundamental Waveform Frequency:");

        jLabel10.setText("s");

        jLabel11.setText("Hz");

        jButtonSendInductanceGeckoCIRCUITS.setText("Send/Update Reluctance Model to GeckoCIRCUITS");
        jButtonSendInductanceGeckoCIRCUITS.setToolTipText("Sends or updates the reluctance model in GeckoCIRCUITS.");
        jButtonSendInductanceGeckoCIRCUITS.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                jButtonSendInductanceGeckoCIRCUITSActionPerformed(evt);
            }
        });

        jButtonStartSimulation.setText("Start Simulation");
        jButtonStartSimulation.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                jButtonStartSimulationActionPerformed(evt);
            }
        });

        // doComboAction passes the selected string itself to ReadImportWaveformShape, so renaming
        // an entry changes what that method receives.
        jComboBoxImportWaveformShape.setModel(new DefaultComboBoxModel<>(new String[]{
            "Sinusoidal with Piecewise-linear HF Ripple",
            "Rectified Sinusoidal with Piecewise-linear HF Ripple",
            "Sinusoidal (One or more sinusoidal components)",
            "Rectified Sinusoidal (Ideal)",
            "Non-sinusoidal / Piecewise-linear"}));
        jComboBoxImportWaveformShape.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                jComboBoxImportWaveformShapeActionPerformed(evt);
            }
        });

        jButtonInfo.setText("Info");
        jButtonInfo.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                jButtonInfoActionPerformed(evt);
            }
        });

        jButtonLoadVoltageCurrentFromGecko.setText("Load Voltage/Current From GeckoCIRCUITS");
        jButtonLoadVoltageCurrentFromGecko.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                jButtonLoadVoltageCurrentFromGeckoActionPerformed(evt);
            }
        });

        jLabel12.setText("Current Waveform Shape:");

        jTextFieldInductance.setHorizontalAlignment(SwingConstants.RIGHT);
        jTextFieldInductance.setText("0");

        jLabel14.setText("Inductance (multiple selection):");

        jCheckBoxReSimulate.setText("Re\u2010simulate each design in GeckoCIRCUITS");
        jCheckBoxReSimulate.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                jCheckBoxReSimulateActionPerformed(evt);
            }
        });

        jButtonDisconnectFromGecko.setText("Disconnect from GeckoCIRCUITS");
        jButtonDisconnectFromGecko.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                jButtonDisconnectFromGeckoActionPerformed(evt);
            }
        });

        jButtonCloseGecko.setText("Close GeckoCIRCUITS");
        jButtonCloseGecko.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                jButtonCloseGeckoActionPerformed(evt);
            }
        });

        jLabel17.setText("Maximum Occurring Frequency");

        jLabel18.setText("Hz");

        jTextFieldMaxFreq.setHorizontalAlignment(SwingConstants.RIGHT);
        jTextFieldMaxFreq.setText("1000");
        jTextFieldMaxFreq.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                jTextFieldMaxFreqActionPerformed(evt);
            }
        });
        // Each property change runs the clamp in jTextFieldMaxFreqPropertyChange, including the
        // change caused by the clamp's own setValue.
        jTextFieldMaxFreq.addPropertyChangeListener(new PropertyChangeListener() {
            public void propertyChange(PropertyChangeEvent evt) {
                jTextFieldMaxFreqPropertyChange(evt);
            }
        });

        // Horizontally, the label column, the input column and the unit column sit side by side,
        // with full-width rows for the buttons. Vertically, the rows follow step order: connect,
        // label and inductance, send, step, time, frequency, re-simulate, start, shape, maximum
        // frequency, load, then close and disconnect.
        GroupLayout layout = new GroupLayout(this);
        setLayout(layout);
        layout.setHorizontalGroup(
                layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                        .addGroup(layout.createSequentialGroup()
                                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                                        .addComponent(jLabel9)
                                        .addComponent(jLabel8)
                                        .addComponent(jLabel6))
                                .addGap(87, 87, 87)
                                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING, false)
                                        .addComponent(jTextFieldInductorLabel, GroupLayout.DEFAULT_SIZE, 72, Short.MAX_VALUE)
                                        .addComponent(jTextFieldInductance, GroupLayout.DEFAULT_SIZE, 72, Short.MAX_VALUE)
                                        .addComponent(jTextFieldSimulationTimeStep, GroupLayout.DEFAULT_SIZE, 72, Short.MAX_VALUE)
                                        .addComponent(jTextFieldSimulationTime, GroupLayout.DEFAULT_SIZE, 72, Short.MAX_VALUE)
                                        .addComponent(jTextFieldFundamentalFreq, GroupLayout.DEFAULT_SIZE, 72, Short.MAX_VALUE))
                                .addGap(4, 4, 4)
                                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                                        .addComponent(jLabel7)
                                        .addComponent(jLabel10, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                                        .addComponent(jLabel11)))
                        .addGroup(layout.createSequentialGroup()
                                .addComponent(jLabel17)
                                .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                                .addComponent(jTextFieldMaxFreq)
                                .addGap(8, 8, 8)
                                .addComponent(jLabel18)
                                .addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
                        .addGroup(layout.createSequentialGroup()
                                .addComponent(jButtonSendInductanceGeckoCIRCUITS, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                                .addGap(12, 12, 12))
                        .addGroup(layout.createSequentialGroup()
                                .addComponent(jButtonStartGeckoCIRCUITS, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                                .addGap(12, 12, 12))
                        .addGroup(layout.createSequentialGroup()
                                .addComponent(jButtonCloseGecko, GroupLayout.PREFERRED_SIZE, 227, GroupLayout.PREFERRED_SIZE)
                                .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                                .addComponent(jButtonDisconnectFromGecko, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                                .addContainerGap())
                        .addGroup(layout.createSequentialGroup()
                                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                                        .addComponent(jCheckBoxReSimulate)
                                        .addComponent(jLabel12)
                                        .addComponent(jLabel3)
                                        .addComponent(jLabel14))
                                .addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
                        .addGroup(layout.createSequentialGroup()
                                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.TRAILING)
                                        .addComponent(jButtonStartSimulation, GroupLayout.Alignment.LEADING, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                                        .addGroup(GroupLayout.Alignment.LEADING, layout.createSequentialGroup()
                                                .addComponent(jComboBoxImportWaveformShape, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                                                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                                                .addComponent(jButtonInfo, GroupLayout.PREFERRED_SIZE, 78, GroupLayout.PREFERRED_SIZE)))
                                .addContainerGap())
                        .addGroup(layout.createSequentialGroup()
                                .addComponent(jButtonLoadVoltageCurrentFromGecko, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                                .addContainerGap())
        );
        layout.setVerticalGroup(
                layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                        .addGroup(layout.createSequentialGroup()
                                .addComponent(jButtonStartGeckoCIRCUITS, GroupLayout.PREFERRED_SIZE, 23, GroupLayout.PREFERRED_SIZE)
                                .addGap(45, 45, 45)
                                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                                        .addComponent(jLabel3, GroupLayout.Alignment.TRAILING)
                                        .addComponent(jTextFieldInductorLabel, GroupLayout.Alignment.TRAILING, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                                        .addComponent(jLabel14, GroupLayout.Alignment.TRAILING)
                                        .addComponent(jTextFieldInductance, GroupLayout.Alignment.TRAILING, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                                .addGap(16, 16, 16)
                                .addComponent(jButtonSendInductanceGeckoCIRCUITS)
                                .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                                        .addComponent(jTextFieldSimulationTimeStep, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                                        .addComponent(jLabel7)
                                        .addComponent(jLabel6))
                                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                                        .addComponent(jTextFieldSimulationTime, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                                        .addComponent(jLabel10)
                                        .addComponent(jLabel8))
                                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                                        .addComponent(jTextFieldFundamentalFreq, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                                        .addComponent(jLabel11)
                                        .addComponent(jLabel9))
                                .addGap(31, 31, 31)
                                .addComponent(jCheckBoxReSimulate)
                                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                                .addComponent(jButtonStartSimulation)
                                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                                .addComponent(jLabel12)
                                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                                        .addComponent(jComboBoxImportWaveformShape, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                                        .addComponent(jButtonInfo))
                                .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                                        .addComponent(jLabel17)
                                        .addComponent(jLabel18)
                                        .addComponent(jTextFieldMaxFreq, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                                .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                                .addComponent(jButtonLoadVoltageCurrentFromGecko, GroupLayout.PREFERRED_SIZE, 25, GroupLayout.PREFERRED_SIZE)
                                .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                                        .addComponent(jButtonDisconnectFromGecko)
                                        .addComponent(jButtonCloseGecko))
                                .addContainerGap(52, Short.MAX_VALUE))
        );
    }

    private void jButtonSendInductanceGeckoCIRCUITSActionPerformed(ActionEvent evt) {
        sendMagComponentGeckoCIRCUITS();
    }

    /**
     * Sends the inductor to GeckoCIRCUITS along one of two paths. For phase counts other than 2
     * and 3 it sets parameters on existing inductor components named in the label field. For 2 or
     * 3 phases it updates an existing reluctance model, and if that throws it draws the model,
     * which updates it again. Success is recorded with setSendInductanceDone(true) and enables the
     * simulation block.
     */
    @Override
    protected void sendMagComponentGeckoCIRCUITS() {

        MagneticComponent inductor = mc;

        {
            if (global.getNumber_phase() != 2 && global.getNumber_phase() != 3) {
                // get inductor labels from jTextFieldInductorLabel
                componentLabel = jTextFieldInductorLabel.getText();

                try {
                    // Splitting on ";" lets one call set every listed inductor: "L1;L2;L3" gives
                    // three labels, and text without ";" gives one.
                    String labels[] = componentLabel.split(";");
                    // set inductances and equivalent resistance in GeckoCIRCUITS
                    if (global.isModelComponent() && mc != null) {

                        // The core's reluctance is recalculated before any value is taken from mc
                        // in this branch.
                        mc.core.calculateReluctance();

                        inductance = mc.LInitialPermeability;

                        for (String label : labels) {
                            // Each inductor is first set linear with the constant value. After the
                            // table is written, the setNonLinear operation points every label at
                            // the file.
                            geckoCircuits.setParameter(label, "isNonlinear", 0);
                            geckoCircuits.setParameter(label, "L", inductance);
                        }
                        // calculateLvsI(0) yields the inductance-current pairs as double arrays;
                        // they are written out before any label is pointed at the file.
                        List<double[]> inductanceCurrent = mc.calculateLvsI(0);

                        // The relative name of INDUCTANCE_FILE_NAME, in the working directory of this process.
                        String fileName = "inductanceCurrent.nll";
                        // write the inductance-current data to the file
                        writeNonlinearInductanceToFile(inductanceCurrent);

                        for (String label : labels) {
                            geckoCircuits.doOperation(label, "setNonLinear", fileName);
                        }
                    } else {
                        // A value that does not parse ends the step with an error message and
                        // leaves the send-done flag as it was.
                        try {
                            this.inductance = Double.parseDouble(jTextFieldInductance.getText());
                        } catch (NumberFormatException ex) {
                            // Handle parsing error.
                            emittError("Invalid Inductance!");

                            return;
                        }
                        // Each label receives global.getInductance() as L.
                        for (String label : labels) {
                            geckoCircuits.setParameter(label, "isNonlinear", 0);
                            geckoCircuits.setParameter(label, "L", global.getInductance());
                        }

                    }

                    // enable next block
                    setSimulationBlockEnabled(true);

                    // An empty message is emitted once the parameters are set, as the two- and
                    // three-phase path also does after success.
                    emittError("");

                } catch (Exception ex) {

                    // A failure while talking to GeckoCIRCUITS ends here: the message goes to
                    // emittError, a dialog appears only when showErrorPopups is set, and the send
                    // step is marked failed.
                    emittError(ex.getMessage());

                    // show an error message
                    String errorMsg = "Error communicating with GeckoCIRCUITS simulation:"
                            + "\n" + ex.getMessage();
                    if (showErrorPopups) {
                        JOptionPane.showMessageDialog(this, errorMsg,
                                "Error!", JOptionPane.ERROR_MESSAGE);
                    }

                    geckoRemoteHolder.setSendInductanceDone(false);
                    return;
                }

                // notify the main GUI that inductance is sent successfully
                geckoRemoteHolder.setSendInductanceDone(true);
                return;
            }
        }
        // The update is tried first, on the assumption that the components already exist. Any
        // Exception from it leads to drawModelInGeckoCIRCUITS, which creates the components and
        // then runs the update again.
        try {
            updateModelInGeckoCIRCUITS();
            geckoRemoteHolder.setSendInductanceDone(true);

            // enable next block
            setSimulationBlockEnabled(true);
            emittError("");
        } catch (Exception e) {
            try {
                try {
                    drawModelInGeckoCIRCUITS();
                } catch (Throwable ex) {
                    String errorMessage = ex.getMessage();
                    // A failure whose message starts with "The component name" is let through, and
                    // the send still counts as done. Any other failure, or one with no message,
                    // marks the send as failed.
                    if (errorMessage == null || !errorMessage.startsWith("The component name")) {
                        geckoRemoteHolder.setSendInductanceDone(false);
                        emittError("Could not send model to GeckoCIRCUITS");
                        return;
                    }

                }
                // notify the main GUI that inductance is sent successfully
                geckoRemoteHolder.setSendInductanceDone(true);

                // enable next block
                setSimulationBlockEnabled(true);
            } catch (Exception ea) {
                // Catches an Exception raised outside the inner draw call; the send-done flag is
                // not changed here.
                emittError("Could not send model to GeckoCIRCUITS");
            }
        }
    }

    /**
     * Sets the shared MW_LABEL prefix from the label field and creates the two- or three-phase
     * components. It then runs updateModelInGeckoCIRCUITS so the new components get their
     * reluctance values and turn counts. For other phase counts nothing is drawn and the update
     * sets nothing.
     */
    private void drawModelInGeckoCIRCUITS() {
        MW_LABEL = this.jTextFieldInductorLabel.getText() + "_";
        if (global.getNumber_phase() == 2) {
            drawTwoPhaseModelNonLinear();
        } else if (global.getNumber_phase() == 3) {
            drawThreePhaseModelNonLinear();
        }

        updateModelInGeckoCIRCUITS();

    }

    /**
     * Creates the two-phase model: winding elements LRel.1 and LRel.2, nonlinear reluctance Rel.1
     * and air-gap reluctance RelAir.1, with meters feeding two scopes. The magnetic node names
     * close one loop: LRel.1 spans a to b, Rel.1 b to c, RelAir.1 c to d, and LRel.2 d back to a.
     * Electrically, LRel.1 joins ap and bp and LRel.2 joins an and bn; these are the nodes the
     * optional source and load use.
     */
    private void drawTwoPhaseModelNonLinear() {
        // create components if not already created
        geckoCircuits.createComponent("LRel", MW_LABEL + "LRel.1", 10, 8);
        geckoCircuits.rotate(MW_LABEL + "LRel.1");
        geckoCircuits.doOperation(MW_LABEL + "LRel.1", "setTextFieldPosition", new double[]{0, -4});
        geckoCircuits.createComponent("LRel", MW_LABEL + "LRel.2", 10, 13);
        geckoCircuits.rotate(MW_LABEL + "LRel.2");
        // set default ir and or
        geckoCircuits.setParameter(MW_LABEL + "LRel.2", "ir", 1.);
        geckoCircuits.setParameter(MW_LABEL + "LRel.2", "or", 1.);
        geckoCircuits.doOperation(MW_LABEL + "LRel.2", "setTextFieldPosition", new double[]{0, 4});

        geckoCircuits.createComponent("Rel", MW_LABEL + "RelAir.1", 15, 14);
        geckoCircuits.doOperation(MW_LABEL + "RelAir.1", "setTextFieldPosition", new double[]{1, 0});
        geckoCircuits.createComponent("NLRel", MW_LABEL + "Rel.1", 15, 10);
        geckoCircuits.doOperation(MW_LABEL + "Rel.1", "setTextFieldPosition", new double[]{1, 0});

        // Both windings get the component's turn count, and updateModelInGeckoCIRCUITS sets it
        // again after drawing.
        geckoCircuits.setParameter(MW_LABEL + "LRel.1", "n", mc.getN());
        geckoCircuits.setParameter(MW_LABEL + "LRel.2", "n", mc.getN());

        // create scopes to measure currents and voltages
        geckoCircuits.createComponent("SCOPE", MW_LABEL + "SCOPE.1", 45, 10);
        // Inputs 0 and 1 of each scope take the two phase signals; input 2 is left for the source
        // voltage and load current added below when sources are created.
        geckoCircuits.setInputNodeName(MW_LABEL + "SCOPE.1", 0, MW_LABEL + "I_LRel.1");
        geckoCircuits.setInputNodeName(MW_LABEL + "SCOPE.1", 1, MW_LABEL + "I_LRel.2");
        geckoCircuits.createComponent("SCOPE", MW_LABEL + "SCOPE.2", 45, 15);
        geckoCircuits.setInputNodeName(MW_LABEL + "SCOPE.2", 0, MW_LABEL + "V_LRel.1");
        geckoCircuits.setInputNodeName(MW_LABEL + "SCOPE.2", 1, MW_LABEL + "V_LRel.2");

        // The meter output names I_LRel.n and V_LRel.n are the signal names
        // cacheWaveformsFromCircuits reads, so renaming them here means renaming them there too.
        geckoCircuits.createComponent("AMP", MW_LABEL + "AMP.1", 31, 10);
        geckoCircuits.createComponent("AMP", MW_LABEL + "AMP.2", 31, 11);
        geckoCircuits.setOutputNodeName(MW_LABEL + "AMP.1", 0, MW_LABEL + "I_LRel.1");
        geckoCircuits.doOperation(MW_LABEL + "AMP.1", "setTextFieldPosition", new double[]{-6.5, 0});
        geckoCircuits.setOutputNodeName(MW_LABEL + "AMP.2", 0, MW_LABEL + "I_LRel.2");
        geckoCircuits.doOperation(MW_LABEL + "AMP.2", "setTextFieldPosition", new double[]{-6.5, 0});

        geckoCircuits.createComponent("VOLT", MW_LABEL + "VOLT.1", 31, 15);
        geckoCircuits.doOperation(MW_LABEL + "VOLT.1", "setTextFieldPosition", new double[]{-6.5, 0});
        geckoCircuits.createComponent("VOLT", MW_LABEL + "VOLT.2", 31, 16);
        geckoCircuits.doOperation(MW_LABEL + "VOLT.2", "setTextFieldPosition", new double[]{-6.5, 0});
        geckoCircuits.setOutputNodeName(MW_LABEL + "VOLT.1", 0, MW_LABEL + "V_LRel.1");
        geckoCircuits.setOutputNodeName(MW_LABEL + "VOLT.2", 0, MW_LABEL + "V_LRel.2");

        // Coupling ties each meter to the winding element it measures.
        geckoCircuits.doOperation(MW_LABEL + "AMP.1", "setComponentCoupling", MW_LABEL + "LRel.1");
        geckoCircuits.doOperation(MW_LABEL + "AMP.2", "setComponentCoupling", MW_LABEL + "LRel.2");
        geckoCircuits.doOperation(MW_LABEL + "VOLT.1", "setComponentCoupling", MW_LABEL + "LRel.1");
        geckoCircuits.doOperation(MW_LABEL + "VOLT.2", "setComponentCoupling", MW_LABEL + "LRel.2");

        geckoCircuits.setOutputNodeName(MW_LABEL + "LRel.1", 0, MW_LABEL + "b");
        geckoCircuits.setOutputNodeName(MW_LABEL + "LRel.1", 1, MW_LABEL + "a");
        geckoCircuits.setOutputNodeName(MW_LABEL + "LRel.2", 0, MW_LABEL + "d");
        geckoCircuits.setOutputNodeName(MW_LABEL + "LRel.2", 1, MW_LABEL + "a");

        geckoCircuits.setInputNodeName(MW_LABEL + "Rel.1", 0, MW_LABEL + "b");
        geckoCircuits.setOutputNodeName(MW_LABEL + "Rel.1", 1, MW_LABEL + "c");

        geckoCircuits.setInputNodeName(MW_LABEL + "RelAir.1", 0, MW_LABEL + "c");
        geckoCircuits.setOutputNodeName(MW_LABEL + "RelAir.1", 0, MW_LABEL + "d");
        // connect the components

        geckoCircuits.setInputNodeName(MW_LABEL + "LRel.1", 0, MW_LABEL + "bp");
        geckoCircuits.setInputNodeName(MW_LABEL + "LRel.1", 1, MW_LABEL + "ap");

        geckoCircuits.setInputNodeName(MW_LABEL + "LRel.2", 0, MW_LABEL + "bn");
        geckoCircuits.setInputNodeName(MW_LABEL + "LRel.2", 1, MW_LABEL + "an");

        // add a voltage source, a resistor connected 
        // to the voltage source and scopes to measure 
        // voltage and current
        if (geckoRemoteHolder.isCreateSourcesAndLoads()) {
            // Read again here so the source frequency matches the field at the time of drawing.
            this.fundamentalFreq = ((Number) ((JFormattedTextField) this.jTextFieldFundamentalFreq).getValue()).doubleValue();

            // voltage source
            geckoCircuits.createComponent("U", "U_In", 4, 10);
            geckoCircuits.setParameter("U_In", "type", 1);
            geckoCircuits.setParameter("U_In", "phase", 0);
            geckoCircuits.setParameter("U_In", "uMax", 326.0);
            geckoCircuits.setParameter("U_In", "f", this.fundamentalFreq);
            geckoCircuits.doOperation("U_In", "setTextFieldPosition", new double[]{-3, -4});

            // U_In joins an and ap and R_Load joins bn and bp. Source, both windings and the load
            // therefore form one series path: ap, LRel.1, bp, R_Load, bn, LRel.2, an, U_In.
            geckoCircuits.setOutputNodeName("U_In", 0, MW_LABEL + "an");
            geckoCircuits.setInputNodeName("U_In", 0, MW_LABEL + "ap");

            // resistor connected to the voltage source
            geckoCircuits.createComponent("R", "R_Load", 21, 11);
            geckoCircuits.setParameter("R_Load", "R", 100);
            geckoCircuits.rotate("R_Load");
            geckoCircuits.rotate("R_Load");
            geckoCircuits.rotate("R_Load");
            geckoCircuits.rotate("R_Load");
            geckoCircuits.setOutputNodeName("R_Load", 0, MW_LABEL + "bn");
            geckoCircuits.setInputNodeName("R_Load", 0, MW_LABEL + "bp");
            geckoCircuits.doOperation("R_Load", "setTextFieldPosition", new double[]{-3, -3});

            // voltage/current measurement connected to the voltage source/resistor
            // voltage
            geckoCircuits.createComponent("VOLT", "Source_VOLT.1", 5, 18);
            geckoCircuits.setOutputNodeName("Source_VOLT.1", 0, "V_In");
            geckoCircuits.doOperation("Source_VOLT.1", "setComponentCoupling", "U_In");

            // current
            geckoCircuits.createComponent("AMP", "Load_AMP.1", 5, 19);
            geckoCircuits.setOutputNodeName("Load_AMP.1", 0, "I_Load");
            geckoCircuits.doOperation("Load_AMP.1", "setComponentCoupling", "R_Load");

            // connect voltage and current
            geckoCircuits.setInputNodeName(MW_LABEL + "SCOPE.2", 2, "V_In");
            // The third scope inputs show the source voltage and load current next to the winding
            // signals.
            geckoCircuits.setInputNodeName(MW_LABEL + "SCOPE.1", 2, "I_Load");

        }

    }

    /**
     * Creates the three-phase model. For each phase index 0 to 2 it adds a winding element LRel.n,
     * a load resistor, an air-gap reluctance RelAir.n, a nonlinear reluctance Rel.n, and current,
     * voltage and flux meters feeding three shared scopes, plus an optional source with its own
     * meters. All winding elements share magnetic node a, and all nonlinear reluctances share node
     * c.
     */
    private void drawThreePhaseModelNonLinear() {
        // Spacing between phases along the second coordinate. With it the shared scopes sit at 27,
        // 32 and 37 (10 + 15 + 2, + 7, + 12), and the AMP, VOLT and FLUX meters of phase index i
        // sit at 27 + i, 32 + i and 37 + i, level with their scopes.
        int SEPARATION = 5;

        // SCOPES
        geckoCircuits.createComponent("SCOPE", MW_LABEL + "SCOPE.1", 40, 10 + 3 * SEPARATION + 2); // current
        geckoCircuits.createComponent("SCOPE", MW_LABEL + "SCOPE.2", 40, 10 + 3 * SEPARATION + 7); // voltage
        geckoCircuits.createComponent("SCOPE", MW_LABEL + "SCOPE.3", 40, 10 + 3 * SEPARATION + 12); // flux

        // The load and source scopes serve all three phases, so they are created once before the
        // loop and each phase wires its own input index.
        String loadScopeName = "Load_SCOPE" + ".1";
        String sourceScopeName = "Source_SCOPE" + ".1";
        // measurements on load (current)
        if (geckoRemoteHolder.isCreateSourcesAndLoads()) {
            geckoCircuits.createComponent("SCOPE", loadScopeName, 17, 10 + 3 * SEPARATION + 2); // current    
            geckoCircuits.createComponent("SCOPE", sourceScopeName, 17, 10 + 3 * SEPARATION + 7); // voltage    
        }

        for (int i = 0; i < 3; i++) {
            String LRelName = MW_LABEL + "LRel." + (1 + i);
            // The phase letter goes into the node names: phase 0 uses rb and rd, phase 1 sb and
            // sd, phase 2 tb and td.
            final String rstString = getRSTStringFromIndex(i);

            geckoCircuits.createComponent("LRel", LRelName, 18, 10 + SEPARATION * i);
            geckoCircuits.rotate(LRelName);

            geckoCircuits.setParameter(LRelName, "n", mc.getN());
            geckoCircuits.doOperation(LRelName, "setTextFieldPosition", new double[]{2, -2.5});

            // Each winding's electrical side runs from node xb to xd, where x is the phase letter;
            // the load resistor then joins xd to gnd.
            geckoCircuits.setOutputNodeName(LRelName, 0, MW_LABEL + "a");
            geckoCircuits.setInputNodeName(LRelName, 0, MW_LABEL + rstString + "b");
            geckoCircuits.setInputNodeName(LRelName, 1, MW_LABEL + rstString + "d");

            // load resistors
            String RLoadName = "R_Load" + (i + 1);
            geckoCircuits.createComponent("R", RLoadName, 5, 9 + SEPARATION * i);
            geckoCircuits.rotate(RLoadName);
            geckoCircuits.setParameter(RLoadName, "R", 100);
            geckoCircuits.setOutputNodeName(RLoadName, 0, "gnd");
            geckoCircuits.setInputNodeName(RLoadName, 0, MW_LABEL + rstString + "d");
            geckoCircuits.doOperation(RLoadName, "setTextFieldPosition", new double[]{-2, -3});

            // Air-gap reluctances are given only position and label here;
            // updateModelInGeckoCIRCUITS sets their Rel values.
            String AGRelName = MW_LABEL + "RelAir." + (i + 1);
            geckoCircuits.createComponent("Rel", AGRelName, 14, 11 + SEPARATION * i);
            geckoCircuits.rotate(AGRelName);
            geckoCircuits.doOperation(AGRelName, "setTextFieldPosition", new double[]{-3, 1.5});

            String NLRelName = MW_LABEL + "Rel." + (i + 1);
            geckoCircuits.createComponent("NLRel", NLRelName, 10, 11 + SEPARATION * i);
            geckoCircuits.rotate(NLRelName);
            // set negative connection
            geckoCircuits.setOutputNodeName(NLRelName, 1, MW_LABEL + "c");
            geckoCircuits.doOperation(NLRelName, "setTextFieldPosition", new double[]{-2, -1});

            // measurements (current, voltage, flux)
            geckoCircuits.setInputNodeName(MW_LABEL + "SCOPE.1", i, MW_LABEL + "I_LRel." + (i + 1));
            geckoCircuits.setInputNodeName(MW_LABEL + "SCOPE.2", i, MW_LABEL + "V_LRel." + (i + 1));

            String ampName = MW_LABEL + "AMP." + (i + 1);
            geckoCircuits.createComponent("AMP", ampName, 26, 10 + 3 * SEPARATION + i + 2);
            geckoCircuits.setOutputNodeName(ampName, 0, MW_LABEL + "I_LRel." + (i + 1));
            geckoCircuits.doOperation(ampName, "setTextFieldPosition", new double[]{-6.5, 0.3});

            String voltName = MW_LABEL + "VOLT." + (i + 1);
            geckoCircuits.createComponent("VOLT", voltName, 26, 10 + 3 * SEPARATION + i + 2 + 5);
            geckoCircuits.setOutputNodeName(voltName, 0, MW_LABEL + "V_LRel." + (i + 1));
            geckoCircuits.doOperation(voltName, "setTextFieldPosition", new double[]{-6, 0.3});

            // The flux meter is coupled to the nonlinear reluctance of its leg. Its output name
            // Flux.n is what cacheWaveformsFromCircuits reads as that leg's flux density.
            String fluxName = MW_LABEL + "FLUX." + (i + 1);
            geckoCircuits.createComponent("FLUX", fluxName, 26, 10 + 3 * SEPARATION + i + 2 + 5 * 2);
            geckoCircuits.setOutputNodeName(fluxName, 0, MW_LABEL + "Flux." + (i + 1));
            geckoCircuits.doOperation(fluxName, "setTextFieldPosition", new double[]{-6, 0.3});
            geckoCircuits.setInputNodeName(MW_LABEL + "SCOPE.3", i, MW_LABEL + "Flux." + (i + 1));
            geckoCircuits.doOperation(fluxName, "setComponentCoupling", NLRelName);
            geckoCircuits.doOperation(ampName, "setComponentCoupling", LRelName);
            geckoCircuits.doOperation(voltName, "setComponentCoupling", LRelName);

            if (geckoRemoteHolder.isCreateSourcesAndLoads()) {
                // The fundamental frequency is re-read for every phase, and all three sources use
                // the value found.
                this.fundamentalFreq = ((Number) ((JFormattedTextField) this.jTextFieldFundamentalFreq).getValue()).doubleValue();

                String UinName = "U_in" + (i + 1);
                // voltage source 
                geckoCircuits.createComponent("U", UinName, 32, 9 + i * SEPARATION);
                geckoCircuits.rotate(UinName);
                geckoCircuits.rotate(UinName);
                geckoCircuits.rotate(UinName);
                // values                
                geckoCircuits.setParameter(UinName, "type", 1);
                geckoCircuits.setParameter(UinName, "uMax", 326.0);
                // The phase angles are shifted by 360: phase 0 gets -90 + 360 = 270, phase 1 gets
                // -210 + 360 = 150, phase 2 gets -330 + 360 = 30, so they are 120 apart.
                geckoCircuits.setParameter(UinName, "phase", (-90 - i * 120) + 360);
                geckoCircuits.setParameter(UinName, "f", this.fundamentalFreq);

                // set negative connection
                geckoCircuits.setOutputNodeName(UinName, 0, "N");
                // Each source runs from the common node N to its phase's b node, which feeds the
                // winding.
                geckoCircuits.setInputNodeName(UinName, 0, MW_LABEL + rstString + "b");

                // set text of label of the voltage source 
                geckoCircuits.doOperation(UinName, "setTextFieldPosition", new double[]{2, -3.5});

                // measurements on load (current)
                String loadAmpName = "Load_AMP" + "." + (i + 1);
                // Per-phase load-current meters feed the shared load scope at input index i, and
                // the source-voltage meters below feed the source scope the same way.
                geckoCircuits.createComponent("AMP", loadAmpName, 5, 10 + 3 * SEPARATION + i + 2);
                geckoCircuits.setOutputNodeName(loadAmpName, 0, "I_Load" + (i + 1));
                geckoCircuits.doOperation(loadAmpName, "setComponentCoupling", RLoadName);

                // connect current
                geckoCircuits.setInputNodeName(loadScopeName, i, "I_Load" + (i + 1));

                // source (load (voltage))
                String sourceVoltName = "Source_VOLT" + "." + (i + 1);
                geckoCircuits.createComponent("VOLT", sourceVoltName, 5, 10 + 3 * SEPARATION + i + 2 + 5);
                geckoCircuits.setOutputNodeName(sourceVoltName, 0, "V_In" + (i + 1));
                geckoCircuits.doOperation(sourceVoltName, "setComponentCoupling", UinName);

                // connect voltage
                geckoCircuits.setInputNodeName(sourceScopeName, i, "V_In" + (i + 1));

            }
        }

    }

    /**
     * Refreshes the existing model without creating anything. It sets MW_LABEL, then for a
     * modelled component pushes the core of mc; otherwise it builds a constant reluctance from the
     * required inductance scaled by getRel_min_ind() as a percentage. Example: an inductance of
     * 1e-3 and rel_min_ind 50 give 1e-3 * 50 / 100 = 5e-4. Phase counts other than 2 or 3 change
     * nothing.
     */
    private void updateModelInGeckoCIRCUITS() {
        MW_LABEL = this.jTextFieldInductorLabel.getText() + "_";

        if (global.getNumber_phase() == 2) {

            if (global.isModelComponent()) {
                Core core = mc.core;
                updateTwoPhaseModel(core);

            } else {
                updateTwoPhaseModelGivenL(global.getInductance() * global.getRel_min_ind() / 100);
            }

        } else if (global.getNumber_phase() == 3) {

            if (global.isModelComponent()) {
                Core core = mc.core;
                updateThreePhaseModel(core);

            } else {
                updateThreePhaseModelGivenL(global.getInductance() * global.getRel_min_ind() / 100);
            }

        }

    }

    /**
     * Updates the three-phase model from a three-gap E or EI core. The outer legs' nonlinear
     * reluctance table goes to Rel.1 and Rel.3 and the centre leg's to Rel.2. The side-gap
     * reluctance goes to RelAir.1 and RelAir.3 and the centre-gap reluctance to RelAir.2, and each
     * winding gets mc's turn count. Any other core type throws UnsupportedOperationException.
     */
    private void updateThreePhaseModel(Core core) {
        String outerReluctanceFlux;
        String centerReluctanceFlux;

        // update core properties / reluctance-files 
        if (core instanceof EICoreThreeGaps) {

            outerReluctanceFlux = ((EICoreThreeGaps) core).getOuterNonLinearInductanceString(false);
            centerReluctanceFlux = ((EICoreThreeGaps) core).getCenterNonLinearInductanceString(false);

        } else if (core instanceof ECoreThreeGaps) {
            outerReluctanceFlux = ((ECoreThreeGaps) core).getOuterNonLinearInductanceString(false);
            centerReluctanceFlux = ((ECoreThreeGaps) core).getCenterNonLinearInductanceString(false);
        } else {
            throw new UnsupportedOperationException(core + "not supported");
        }

        String centerFileName = "centerReluctanceFlux.nlr";
        String[] labels = new String[1];
        labels[0] = MW_LABEL + "Rel." + 2;
        // setNonlinearFileGeckoCircuits takes the table text, a file name and the labels of the
        // reluctances that use it; the centre file serves one label and the outer file two.
        geckoRemoteHolder.setNonlinearFileGeckoCircuits(centerReluctanceFlux, centerFileName, labels);

        String outerFileName = "outerReluctanceFlux.nlr";
        String[] outerLabels = new String[]{MW_LABEL + "Rel." + 1, MW_LABEL + "Rel." + 3};
        geckoRemoteHolder.setNonlinearFileGeckoCircuits(outerReluctanceFlux, outerFileName, outerLabels);

        // Both three-gap core classes are read through the ECore cast for their total gap
        // reluctances.
        double innerAirgap = ((ECore) core).getTotalCenterAirGapReluctance();
        double outerGaps = ((ECore) core).getTotalSideAirGapReluctance();

        geckoCircuits.setParameter(MW_LABEL + "RelAir." + 1, "Rel", outerGaps);
        geckoCircuits.setParameter(MW_LABEL + "RelAir." + 2, "Rel", innerAirgap);
        geckoCircuits.setParameter(MW_LABEL + "RelAir." + 3, "Rel", outerGaps);

        for (int i = 1; i <= 3; i++) {
            geckoCircuits.setParameter(MW_LABEL + "LRel." + i, "n", mc.getN());
        }

    }

    /**
     * Replaces the core with a constant reluctance 1 / L on every leg, zero gap reluctance and one
     * turn per winding, so each phase's inductance n^2 / R comes back to L_per_phase. Example:
     * L_per_phase 2e-3 gives constRel 500, written in %e form in two rows, at 0 and at 1, so the
     * table is flat.
     */
    private void updateThreePhaseModelGivenL(double L_per_phase) {

        // constant reluctance per phase from the given inductance
        double constRel = 1.0 / L_per_phase;
        String symmetricReluctanceFlux = String.format("0 %e \n1 %e ", constRel, constRel);

        String centerFileName = "centerReluctanceFlux.nlr";

        String[] labels = new String[3];
        labels[0] = MW_LABEL + "Rel." + 1;
        labels[1] = MW_LABEL + "Rel." + 2;
        labels[2] = MW_LABEL + "Rel." + 3;
        // One file serves all three nonlinear reluctances, under the file name the modelled path
        // uses for the centre leg.
        geckoRemoteHolder.setNonlinearFileGeckoCircuits(symmetricReluctanceFlux, centerFileName, labels);

        geckoCircuits.setParameter(MW_LABEL + "RelAir." + 1, "Rel", 0);
        geckoCircuits.setParameter(MW_LABEL + "RelAir." + 2, "Rel", 0);
        geckoCircuits.setParameter(MW_LABEL + "RelAir." + 3, "Rel", 0);
        geckoCircuits.setParameter(MW_LABEL + "LRel." + 1, "n", 1);
        geckoCircuits.setParameter(MW_LABEL + "LRel." + 2, "n", 1);
        geckoCircuits.setParameter(MW_LABEL + "LRel." + 3, "n", 1);

    }

    /**
     * Updates the two-phase model from a single-reluctance core. The flux limit passed to the
     * table is twice getBmax() times the cross-section: for example, 0.3 with an area of 1e-4
     * gives 0.3 * 2 * 1e-4 = 6e-5. The gap total goes to RelAir.1, the nonlinear table to Rel.1,
     * and both windings get mc's turn count.
     */
    private void updateTwoPhaseModel(Core core) throws AssertionError {

        // Maximum flux in the core
        double Bsat = core.material.getBmax();
        double maxFlux = Bsat * 2 * core.getCrossSectionalArea();

        // update core properties / reluctance-files 
        switch (core.getType()) {
            // Only these core types are cast to ISingleReluctanceCircuit; any other type throws
            // AssertionError.
            case TOROIDAL:
            case UU_CYLINDER_ROUND_BLOCK:
            case UU_2GAPS:
            case UU_6GAPS:
            case UU_MULTIGAP:
            case UI:
                double airReluctance;
                ISingleReluctanceCircuit sRCircuit = (ISingleReluctanceCircuit) core;
                airReluctance = sRCircuit.getTotalAirgapReluctance();
                String nonLinearReluctance = sRCircuit.getTotalNonlinearReluctanceString(maxFlux);

                geckoCircuits.setParameter(MW_LABEL + "RelAir." + 1, "Rel", airReluctance);

                String centerFileName = "singleReluctanceFlux.nlr";
                String[] label = new String[1];
                label[0] = MW_LABEL + "Rel.1";
                geckoRemoteHolder.setNonlinearFileGeckoCircuits(nonLinearReluctance, centerFileName, label);
                geckoCircuits.setParameter(MW_LABEL + "LRel." + 1, "n", mc.getN());
                geckoCircuits.setParameter(MW_LABEL + "LRel." + 2, "n", mc.getN());

                break;
            default:
                throw new AssertionError(" This core is not valid for 2-phases");

        }
    }

    /**
     * Sets a constant reluctance of 4 / L_total in Rel.1, zero gap reluctance and one turn on each
     * winding; with both windings on the one magnetic loop, 4 is (1 + 1) squared. Example: L_total
     * 1e-3 gives constRel 4000, written in %e form in rows at 0.1 and 100.
     */
    private void updateTwoPhaseModelGivenL(double L_total) {

        double constRel = 4.0 / L_total;
        String symmetricReluctanceFlux = String.format("0.1 %e\n 100 %e", constRel, constRel);

        geckoCircuits.setParameter(MW_LABEL + "RelAir." + 1, "Rel", 0);
        geckoCircuits.setParameter(MW_LABEL + "LRel." + 1, "n", 1);
        geckoCircuits.setParameter(MW_LABEL + "LRel." + 2, "n", 1);

        // This is the same file name as the three-phase constant case, but here only Rel.1 uses
        // it.
        String centerFileName = "centerReluctanceFlux.nlr";
        String[] label = new String[1];
        label[0] = MW_LABEL + "Rel.1";
        geckoRemoteHolder.setNonlinearFileGeckoCircuits(symmetricReluctanceFlux, centerFileName, label);
    }

    private void jComboBoxImportWaveformShapeActionPerformed(ActionEvent evt) {
        doComboAction();
    }

    private void jButtonInfoActionPerformed(ActionEvent evt) {
        JOptionPane.showMessageDialog(this, "Not implemented yet.", "Information.", JOptionPane.INFORMATION_MESSAGE);
    }

    private void jButtonStartGeckoCIRCUITSActionPerformed(ActionEvent evt) {
        startGeckoCIRCUITS();
    }

    /**
     * Reads the simulation time and step from their formatted fields before startSimulation runs.
     * A parse failure or an error from startSimulation clears the start flag, and the error is
     * rethrown to the caller.
     */
    private void jButtonStartSimulationActionPerformed(ActionEvent evt) {
        // read waveform and frequency values from GUI
        try {
            this.simulationTime = ((Number) ((JFormattedTextField) jTextFieldSimulationTime).getValue()).doubleValue();
        } catch (NumberFormatException ex) {
            // Handle parsing error.
            emittError("Invalid Simulation Time!");
            // notify the main GUI that simulation is not started
            geckoRemoteHolder.setStartSimulation(false);
            return;
        }

        try {
            this.simulationTimeStep = ((Number) ((JFormattedTextField) jTextFieldSimulationTimeStep).getValue()).doubleValue();
        } catch (NumberFormatException ex) {
            // Handle parsing error.
            emittError("Invalid Simulation Time Step!");
            // notify the main GUI that simulation is not started
            geckoRemoteHolder.setStartSimulation(false);
            return;
        }

        try {
            startSimulation();
        } catch (Throwable ex) {
            geckoRemoteHolder.setStartSimulation(false);
            throw ex;
        }
    }

    private void jButtonLoadVoltageCurrentFromGeckoActionPerformed(ActionEvent evt) {
        // load voltage and current
        loadVoltageAndCurrentFromGeckoCIRCUITS();
    }

    /**
     * Copies the checkbox state into geckoRemoteHolder and reads it back. Selecting the box only
     * shows a warning about run time. Clearing it turns off the first-inductor current calculation
     * and clears the simulation-done state, so earlier results are not reused.
     */
    private void jCheckBoxReSimulateActionPerformed(ActionEvent evt) {
        geckoRemoteHolder.setResimulate(jCheckBoxReSimulate.isSelected());
        if (geckoRemoteHolder.isResimulate()) {

            JOptionPane.showMessageDialog(this,
                    "WARNING: Re-simulating each design will yield more accurate results but may increase computation time considerably!",
                    "Warning!", JOptionPane.WARNING_MESSAGE);

            if (geckoRemoteHolder.isSimulationDone()) {
            }
        } else {
            // inform the main GUI that the waveform being loaded should no more calculate Inductor Current For First Inductor
            geckoRemoteHolder.setCalculateInductanceCurrentForFirstInductor(false);
            // the existing currents should not be re-used
            geckoRemoteHolder.setSimulationDone(false);
        }
    }

    private void jButtonCloseGeckoActionPerformed(ActionEvent evt) {
        ButtonCloseGecko();
    }

    private void jButtonDisconnectFromGeckoActionPerformed(ActionEvent evt) {
        ButtonDisconnectFromGecko();
    }

    private void jTextFieldFundamentalFreqActionPerformed(ActionEvent evt) {
    }

    private void jTextFieldMaxFreqActionPerformed(ActionEvent evt) {
    }

    private void jTextFieldFundamentalFreqMouseExited(MouseEvent evt) {

    }

    /**
     * Keeps fundamentalFreq equal to the field's committed value; an entry that cannot be parsed
     * reports an error and keeps the old value.
     */
    private void jTextFieldFundamentalFreqPropertyChange(PropertyChangeEvent evt) {
        // get the user input for operating frequency
        try {
            this.fundamentalFreq = ((Number) ((JFormattedTextField) this.jTextFieldFundamentalFreq).getValue()).doubleValue();
        } catch (NumberFormatException ex) {
            // invalid user input
            emittError("Fundamental Waveform Frequency!");
            return;
        }
    }

    /**
     * Reads the maximum frequency and caps it at 10000 times the fundamental. Example: with a 50
     * Hz fundamental, an entry of 600000 gives ceil(12000) > 10000, so it becomes floor(500000) =
     * 500000. The setValue call runs this handler again, where the ratio is exactly 10000 and
     * nothing changes. With a fundamental of 0, a positive entry gives an infinite ratio and is
     * capped to 0.
     */
    private void jTextFieldMaxFreqPropertyChange(PropertyChangeEvent evt) {
        try {
            MaxFrequency = (double) ((Number) ((JFormattedTextField) jTextFieldMaxFreq).getValue()).doubleValue();
        } catch (NumberFormatException ex) {
            // invalid user input
            emittError("Max. Waveform Frequency!");
            return;
        }

        // check that max freq is at most 10000 time fundamental freq
        if (Math.ceil(MaxFrequency / fundamentalFreq) > 10000) {
            MaxFrequency = Math.floor(fundamentalFreq * 10000);
            ((JFormattedTextField) jTextFieldMaxFreq).setValue(MaxFrequency);
        }
    }
    private void jTextFieldSimulationTimeStepActionPerformed(ActionEvent evt) {
    }

    @Override
    public void setMagneticParametrization(boolean magnetic) {

    }

    // Variables declaration
    private JButton jButtonStartGeckoCIRCUITS;
    private JCheckBox jCheckBoxReSimulate;
    /**
     * Raw JComboBox; getShapeCombo hands the same instance to the superclass.
     */
    private JComboBox jComboBoxImportWaveformShape;
    private JLabel jLabel10;
    private JLabel jLabel11;
    private JLabel jLabel12;
    private JLabel jLabel14;

    private JButton jButtonCloseGecko;
    private JButton jButtonDisconnectFromGecko;
    private JButton jButtonInfo;
    private JButton jButtonLoadVoltageCurrentFromGecko;
    private JButton jButtonSendInductanceGeckoCIRCUITS;
    private JButton jButtonStartSimulation;
    private JLabel jLabel17;
    private JLabel jLabel18;
    private JLabel jLabel3;
    private JLabel jLabel6;
    private JLabel jLabel7;
    private JLabel jLabel8;
    private JLabel jLabel9;
    /**
     * jTextFieldInductance is a plain JTextField read with Double.parseDouble. The four fields
     * typed JTextField below are created as JFormattedTextField and cast wherever their values are
     * read.
     */
    private JTextField jTextFieldInductance;
    private JTextField jTextFieldInductorLabel;
    private JTextField jTextFieldFundamentalFreq;//JFormattedTextField
    private JTextField jTextFieldMaxFreq; // JFormattedTextField
    private JTextField jTextFieldSimulationTime; // JFormattedTextField
    private JTextField jTextFieldSimulationTimeStep; // JFormattedTextField

    @Override
    protected void EnableCloseDisconnectFromGecko(boolean enabled) {
        // Close and disconnect are always enabled or disabled together.
        this.jButtonDisconnectFromGecko.setEnabled(enabled);
        this.jButtonCloseGecko.setEnabled(enabled);
    }

    /**
     * Re-derives widget state from geckoRemoteHolder: each block needs its own step and every
     * earlier one done. The load button shows only for a modelled component and the re-simulate
     * checkbox only otherwise; the inductance input stays hidden in both cases.
     */
    @Override
    public void initializePanel() {
        setSendInductanceBlockEnabled(geckoRemoteHolder.isStartGeckoCircuits());

        setSimulationBlockEnabled(geckoRemoteHolder.isSendInductanceDone() && geckoRemoteHolder.isStartGeckoCircuits());

        setLoadBlockEnabled(geckoRemoteHolder.isSimulationDone() && geckoRemoteHolder.isSendInductanceDone()
                && geckoRemoteHolder.isStartGeckoCircuits());

        // hide either recalculation or edit button,
        // depending on the current type of inductor loaded
        this.jButtonLoadVoltageCurrentFromGecko.setVisible(global.isModelComponent());
        this.jCheckBoxReSimulate.setVisible(!global.isModelComponent());

        this.jTextFieldInductance.setVisible(false);
        this.jLabel14.setVisible(false);
    }

    /**
     * Registers each input widget in the inherited inputFieldsMap under a string key. Declared
     * final because the constructor calls it.
     */
    @Override
    public final void initFieldsMap() {
        inputFieldsMap.put("fundamentalFreq", jTextFieldFundamentalFreq);
        inputFieldsMap.put("MaxFrequency", jTextFieldMaxFreq);
        inputFieldsMap.put("inductance", jTextFieldInductance);
        inputFieldsMap.put("inductorLabel", jTextFieldInductorLabel);
        inputFieldsMap.put("simulationTime", jTextFieldSimulationTime);
        inputFieldsMap.put("simulationTimeStep", jTextFieldSimulationTimeStep);
        inputFieldsMap.put("waveformShape", jComboBoxImportWaveformShape);
    }

    /**
     * Pushes a given component's core into the existing model without drawing. It relies on
     * MW_LABEL having been set by an earlier draw or update, and it throws for phase counts other
     * than 2 or 3.
     */
    @Override
    void updateGeckoModel(MagneticComponent component) {
        if (global.getNumber_phase() == 2) {
            updateTwoPhaseModel(component.core);
        } else if (global.getNumber_phase() == 3) {
            updateThreePhaseModel(component.core);
        } else {
            throw new UnsupportedOperationException();
        }
    }

    @Override
    JComboBox getShapeCombo() {
        return jComboBoxImportWaveformShape;
    }

    /**
     * Passes the selected shape text to ReadImportWaveformShape; the combo's action listener runs
     * this on each action.
     */
    @Override
    protected void doComboAction() {
        // get the selected shape
        String importWaveformShape = (String) jComboBoxImportWaveformShape.getSelectedItem();

        // read the default waveform shape
        ReadImportWaveformShape(importWaveformShape);

    }

    /**
     * Maps phase index 0, 1, 2 to the letters r, s, t used in node names. Any other index trips
     * the assert when assertions are enabled, and otherwise yields "XXX".
     */
    private String getRSTStringFromIndex(int i) {
        switch (i) {
            case 0:
                return "r";
            case 1:
                return "s";
            case 2:
                return "t";
            default:
                assert false;
                return "XXX";
        }
    }

    /**
     * Cached waveforms are applied to the inductor before emitWaveformContext runs.
     */
    @Override
    public void refreshWaveform(IWaveformCalculations inductor) {
        applyCachedWaveform(inductor);
        emitWaveformContext(inductor);
    }

    /**
     * Hands cached data to an inductor, but only after a completed load. Two-phase inductors get
     * every non-null list and single waveform, then either the file flux or a flux density
     * computed from voltage. Three-phase inductors take voltages of any size, but currents and
     * fluxes only when the list has more than two entries, so a two-entry list from a partial load
     * is not applied.
     */
    @Override
    void applyCachedWaveform(IWaveformCalculations iw) {
        if (geckoRemoteHolder.isLoadWaveformsDone()) {
            if (iw instanceof InductorTwoPhase) {
                InductorTwoPhase ind = (InductorTwoPhase) iw;
                if (voltages != null) {
                    ind.setVoltageWaveforms(voltages);
                }
                if (currents != null) {
                    ind.setCurrentWaveforms(currents);
                }
                if (voltage != null) {
                    ind.setVoltageWaveform(voltage);
                }
                if (current != null) {
                    ind.setCurrentWaveform(current);
                }
                // With cachedFromGmw set, the flux read from the file is applied directly.
                // Otherwise the flux density is derived from the voltage waveform.
                if (cachedFromGmw) {
                    ind.setFluxDensityWaveform(flux);
                } else {
                    ind.calculateFluxDensityWaveform(Waveform.UnitType.VOLTAGE);
                }
            } else if (iw instanceof InductorThreePhase) {
                InductorThreePhase ind = (InductorThreePhase) iw;
                if (voltages != null) {
                    ind.setVoltageWaveforms(voltages);
                }
                if (currents != null && currents.size() > 2) {
                    ind.setCurrentWaveforms(currents);
                }
                if (fluxes != null && fluxes.size() > 2) {
                    ind.setFluxWaveforms(fluxes);
                }
            }
        }
    }

    /**
     * Fills the cache from a stored WaveformContext instead of from a simulation. For two phases,
     * flux is built from the context's time and data points and the currents are copied. For three
     * phases, the leg fluxes are copied and set on mc, and currents are copied only when the
     * context has them. ImmutableList.copyOf keeps the cache independent of later changes to the
     * context's lists.
     */
    @Override
    void readFileCache(WaveformContext wfc) {
        // For two phases, one flux waveform is built from the context's points and stored in flux,
        // not fluxes. Set first so applyCachedWaveform uses this flux.
        if (mc instanceof InductorTwoPhase) {
            cachedFromGmw = true;
            InductorTwoPhase ind = (InductorTwoPhase) mc;
            float[] data = wfc.getWaveformDataPoints();
            double[] time = wfc.getWaveformTimePoints();
            flux = createWaveform("flux", Waveform.UnitType.FLUXDENSITY, time, data);
            currents = ImmutableList.copyOf(wfc.getCurrentWaveforms());
        } else if (mc instanceof InductorThreePhase) {
            InductorThreePhase ind = (InductorThreePhase) mc;
            fluxes = ImmutableList.copyOf(wfc.getFluxDensityWaveforms());
            // Unlike the two-phase branch, this one passes the fluxes to the component at once as
            // well as caching them.
            mc.setFluxWaveforms(fluxes);

            if (wfc.getCurrentWaveforms() != null) {
                currents = ImmutableList.copyOf(wfc.getCurrentWaveforms());
            }

        }

    }
}

/*
 * Drives a circuit simulation of a transformer and collects its waveforms. The name fields say
 * which circuit elements and signals to use. Sending writes the inductances, startSimulation runs
 * the circuit, and cacheWaveformsFromCircuits keeps the last period of both currents and the
 * magnetizing voltage. readFileCache instead keeps flux density and currents taken from a design
 * file, and the cachedFromGmw flag records which source came last. applyCachedWaveform hands
 * whichever set is cached to a Transformer. Which buttons are enabled follows the
 * geckoRemoteHolder flags, so the steps can only be taken in order: start, send, simulate, load.
 */
package gecko.geckomagnetics.gui.waveforms;

import gecko.geckomagnetics.IWaveformCalculations;
import gecko.geckomagnetics.magcomponent.MagneticComponent;
import gecko.geckomagnetics.magcomponent.Transformer;
import gecko.geckomagnetics.waveforms.Waveform;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.util.List;

import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JFormattedTextField;
import javax.swing.JOptionPane;

/**
 * A panel for retrieving the primary and secondary currents and the magnetizing voltage of a
 * transformer from the circuit simulator. The transformer is modelled there by its magnetizing
 * inductance (and, optionally, its stray inductance); this panel sends their values, runs the
 * simulation and caches the waveforms it reads back.
 */
public class WaveformGECKOTransformer extends WaveformGECKO {

    private static double DEFAULT_SIM_TIME_STEP = 1e-7;
    private static String DEFAULT_MAGNETIZING_LABEL = "Lm.1";
    private static String DEFAULT_STRAY_LABEL = "Ls.1";
    private static String DEFAULT_VOLTAGE_NAME = "VLm";
    private static String DEFAULT_PRIMARY_CURRENT_NAME = "I1";
    private static String DEFAULT_SECONDARY_CURRENT_NAME = "I2";
    /**
     * The fundamental frequency in Hz that setDefaultValues puts into its field.
     */
    protected static double DEFAULT_FREQ = 50;

    /**
     * Label of the stray inductance in the circuit; empty when the circuit has none.
     */
    String strayLabel;
    /**
     * The names of the circuit signals read back after a simulation. readNamesFromFields refreshes
     * them before each send or ideal simulation, so edits in the fields take effect then.
     */
    String voltageName;
    String primaryCurrentName;
    String secondaryCurrentName;
    /**
     * These hold the waveforms from the last fetch; flux and currents are assigned only by
     * readFileCache.
     */
    private Waveform waveformVoltage;
    private Waveform waveformCurrentIn;
    private Waveform waveformCurrentOut;
    private Waveform flux;
    private List<Waveform> currents;

    public WaveformGECKOTransformer() {
        initComponents();
        initFieldsMap();
        setDefaultValues();
        // The blocks are opened in sequence: send after start, simulate after a successful send,
        // load after the simulation.
        setSendInductanceBlockEnabled(false);
        setSimulationBlockEnabled(false);
        setLoadBlockEnabled(false);
        // The close and disconnect buttons start enabled only if the holder reports that the
        // simulator has been started.
        EnableCloseDisconnectFromGecko(geckoRemoteHolder.isStartGeckoCircuits());
    }

    @Override
    public final void setDefaultValues() {
        // Each default is written both to its member and to its field, so the member is right
        // without waiting for a field listener or an explicit read.
        simulationTimeStep = DEFAULT_SIM_TIME_STEP;
        ((JFormattedTextField) jTextFieldSimulationTimeStep).setValue(DEFAULT_SIM_TIME_STEP);
        simulationTime = DEFAULT_SIM_TIME;
        ((JFormattedTextField) jTextFieldSimulationTime).setValue(DEFAULT_SIM_TIME);
        fundamentalFreq = DEFAULT_FREQ;
        ((JFormattedTextField) jTextFieldFundamentalFreq).setValue(DEFAULT_FREQ);
        MaxFrequency = DEFAULT_MAX_FREQ;
        ((JFormattedTextField) jTextFieldMaxFreq).setValue(DEFAULT_MAX_FREQ);
        componentLabel = DEFAULT_MAGNETIZING_LABEL;
        jTextFieldMagnetizingLabel.setText(DEFAULT_MAGNETIZING_LABEL);
        strayLabel = DEFAULT_STRAY_LABEL;
        jTextFieldStrayLabel.setText(DEFAULT_STRAY_LABEL);
        voltageName = DEFAULT_VOLTAGE_NAME;
        jTextFieldVoltageName.setText(DEFAULT_VOLTAGE_NAME);
        primaryCurrentName = DEFAULT_PRIMARY_CURRENT_NAME;
        jTextFieldPrimaryCurrentName.setText(DEFAULT_PRIMARY_CURRENT_NAME);
        secondaryCurrentName = DEFAULT_SECONDARY_CURRENT_NAME;
        jTextFieldSecondaryCurrentName.setText(DEFAULT_SECONDARY_CURRENT_NAME);
        // Setting the box in code does not fire its action listener, so the handler is called
        // directly. With the box unchecked, it takes the branch that clears the re-simulation
        // flags in the holder and shows no warning.
        jCheckBoxReSimulate.setSelected(false);
        jCheckBoxReSimulateActionPerformed(null);
        jComboBoxImportWaveformShape.setSelectedIndex(0);
    }

    /**
     * The current label names the primary and the secondary current, separated by ';'.
     */
    @Override
    protected void setSimulationParameters(String componentLabel, String voltageLabel, String currentLabel, double dt,
            double tSim, double fundFreq, double maxFreq) {
        // A label of "I1;I2" gives primary I1 and secondary I2. "I1" or "I1;I2;I3" throws before
        // any field changes. ";I2" gives an empty primary name. "I1;" splits to one element,
        // because split drops trailing empty strings, so it throws too.
        String[] currentNames = currentLabel.split(";");
        if (currentNames.length != 2) {
            throw new IllegalArgumentException("Transformer current labels must be given as \"primary;secondary\"!");
        }
        // Each value goes to both its field and its member, so a later readNamesFromFields returns
        // the same names.
        jTextFieldMagnetizingLabel.setText(componentLabel);
        this.componentLabel = componentLabel;
        jTextFieldVoltageName.setText(voltageLabel);
        voltageName = voltageLabel;
        jTextFieldPrimaryCurrentName.setText(currentNames[0]);
        primaryCurrentName = currentNames[0];
        jTextFieldSecondaryCurrentName.setText(currentNames[1]);
        secondaryCurrentName = currentNames[1];
        ((JFormattedTextField) jTextFieldSimulationTimeStep).setValue(dt);
        simulationTimeStep = dt;
        ((JFormattedTextField) jTextFieldSimulationTime).setValue(tSim);
        simulationTime = tSim;
        ((JFormattedTextField) jTextFieldFundamentalFreq).setValue(fundFreq);
        fundamentalFreq = fundFreq;
        ((JFormattedTextField) jTextFieldMaxFreq).setValue(maxFreq);
        MaxFrequency = maxFreq;
    }

    @Override
    protected void setSendInductanceBlockEnabled(boolean enabled) {
        // The name fields are locked together with the send button, so names cannot be edited
        // while sending is not possible.
        jButtonSendTransformer.setEnabled(enabled);
        jTextFieldMagnetizingLabel.setEnabled(enabled);
        jTextFieldStrayLabel.setEnabled(enabled);
        jTextFieldVoltageName.setEnabled(enabled);
        jTextFieldPrimaryCurrentName.setEnabled(enabled);
        jTextFieldSecondaryCurrentName.setEnabled(enabled);
    }

    @Override
    protected void setSimulationBlockEnabled(boolean enabled) {
        jButtonStartSimulation.setEnabled(enabled);
        jTextFieldSimulationTime.setEnabled(enabled);
        jTextFieldSimulationTimeStep.setEnabled(enabled);
        jTextFieldFundamentalFreq.setEnabled(enabled);
        jTextFieldMaxFreq.setEnabled(enabled);
        jComboBoxImportWaveformShape.setEnabled(enabled);
    }

    @Override
    protected void setLoadBlockEnabled(boolean enabled) {
        jButtonLoadVoltageCurrentFromGecko.setEnabled(enabled);
    }

    @Override
    protected void EnableCloseDisconnectFromGecko(boolean enabled) {
        jButtonDisconnectFromGecko.setEnabled(enabled);
        jButtonCloseGecko.setEnabled(enabled);
    }

    /**
     * Takes the simulation time and step width from their fields; startSimulation calls this
     * before it initialises the simulation.
     */
    void UpdateSimTimeANDsimStep() {
        // getValue returns the last committed value, so text still being typed in the field is not
        // used.
        simulationTime = ((Number) ((JFormattedTextField) jTextFieldSimulationTime).getValue()).doubleValue();
        simulationTimeStep = ((Number) ((JFormattedTextField) jTextFieldSimulationTimeStep).getValue()).doubleValue();
    }

    private void readNamesFromFields() {
        componentLabel = jTextFieldMagnetizingLabel.getText();
        // Only the stray label is trimmed, so a field holding just spaces counts as empty and no
        // stray inductance is sent.
        strayLabel = jTextFieldStrayLabel.getText().trim();
        voltageName = jTextFieldVoltageName.getText();
        primaryCurrentName = jTextFieldPrimaryCurrentName.getText();
        secondaryCurrentName = jTextFieldSecondaryCurrentName.getText();
    }

    @Override
    protected void sendMagComponentGeckoCIRCUITS() {
        updateMagComponentGeckoCIRCUITS();
    }

    /**
     * Sends the transformer to the circuit: in model-component mode its magnetizing inductance
     * with the L(i) characteristic and its stray inductance, otherwise the inductance set in the
     * workspace as a linear magnetizing inductance.
     */
    public void updateMagComponentGeckoCIRCUITS() {
        // The names are read before the connection check, so they are current even when the method
        // then stops with an error.
        readNamesFromFields();
        if (geckoCircuits == null) {
            emittError("There is no connection to the circuit simulator currently!");
            return;
        }
        try {
            // In model-component mode with no component set, the workspace inductance is sent as
            // in the other mode.
            if (global.isModelComponent() && mc != null) {
                updateModelInCircuit(mc);
            } else {
                sendLinearMagnetizingInductance(global.getInductance());
            }
            // These are reached only when the send returned without an exception. Until then the
            // simulation block stays locked and the holder flag stays unset, and initializePanel
            // relies on that flag.
            setSimulationBlockEnabled(true);
            geckoRemoteHolder.setSendInductanceDone(true);
            emittError("");
        } catch (Exception ex) {
            // A failure in any send step ends up here. The message is always emitted, and the
            // popup appears only when showErrorPopups is set.
            emittError(ex.getMessage());
            if (showErrorPopups) {
                JOptionPane.showMessageDialog(this, "Error communicating with the circuit simulator:\n" + ex.getMessage(),
                        "Error!", JOptionPane.ERROR_MESSAGE);
            }
        }
    }

    private void sendLinearMagnetizingInductance(double inductance) {
        // Every ';'-separated label gets the same linear inductance. For example, "Lm.1;Lm.2" with
        // 2e-3 sets L = 2e-3 on both elements.
        for (String label : componentLabel.split(";")) {
            geckoCircuits.setParameter(label, "isNonlinear", 0.0);
            geckoCircuits.setParameter(label, "L", inductance);
        }
    }

    /**
     * The stray inductance is left out in design mode when the options say so.
     */
    private void updateModelInCircuit(MagneticComponent component) {
        // The names are read again because updateGeckoModel calls this method directly, without
        // going through updateMagComponentGeckoCIRCUITS.
        readNamesFromFields();
        sendLinearMagnetizingInductance(component.LInitialPermeability);
        RecalculateInductance(component);
        // The stray inductance is skipped only outside model-component mode with the option set.
        // In model mode it is always sent, unless the stray label is empty.
        boolean ignoreLsigma = !global.isModelComponent() && geckoRemoteHolder.isIgnoreTrafoLsigmaInDesignMode();
        if (!ignoreLsigma && !strayLabel.isEmpty()) {
            // The component must be a Transformer, or this cast throws ClassCastException.
            geckoCircuits.setParameter(strayLabel, "L", ((Transformer) component).getLsigma());
        }
    }

    /**
     * Design mode: simulates the circuit with an ideal transformer of the given magnetizing
     * inductance and reads its waveforms back.
     */
    public void doIdealTransformerSimulations(double inductance) {
        // The steps run in order send, simulate, load. Unlike updateMagComponentGeckoCIRCUITS,
        // this method catches nothing, so errors reach the caller.
        readNamesFromFields();
        if (geckoCircuits == null) {
            emittError("There is no connection to the circuit simulator currently!");
            return;
        }
        sendLinearMagnetizingInductance(inductance);
        startSimulation();
        loadVoltageAndCurrentFromGeckoCIRCUITS();
    }

    @Override
    void updateGeckoModel(MagneticComponent component) {
        if (geckoCircuits != null) {
            updateModelInCircuit(component);
        } else {
            // Without a connection the model is not touched and only a message is emitted.
            emittError("There is no connection to the circuit simulator currently!");
        }
    }

    /**
     * Reads the last period of the primary and secondary currents and of the magnetizing voltage.
     */
    @Override
    public void cacheWaveformsFromCircuits() {
        try {
            // The committed value of the frequency field is used, and it must be positive for the
            // period below to make sense.
            fundamentalFreq = ((Number) ((JFormattedTextField) jTextFieldFundamentalFreq).getValue()).doubleValue();
        } catch (NumberFormatException ex) {
            emittError("Fundamental Waveform Frequency!");
            return;
        }
        if (geckoCircuits == null) {
            emittError("There is no connection to the circuit simulator currently!");
            return;
        }
        // The simulator's own step width is used, not the value in the step-width field.
        double stepWidth = geckoCircuits.get_dt();
        // The window ends one step before the reported simulation time.
        double simulationEndTime = geckoCircuits.getSimulationTime() - stepWidth;
        // period time plus two time steps padding
        double t_start = simulationEndTime - (1. / fundamentalFreq) - 2 * stepWidth;

        // Example: a simulation time of 0.1 s, dt = 1e-7 s and 50 Hz give an end of 0.0999999 s
        // and a start of 0.0999999 − 0.02 − 2e-7 = 0.0799997 s.
        waveformCurrentIn = readCurrent(primaryCurrentName, t_start, simulationEndTime);
        waveformCurrentOut = readCurrent(secondaryCurrentName, t_start, simulationEndTime);
        waveformVoltage = readVoltage(voltageName, t_start, simulationEndTime, true);
        // Clearing the flag makes applyCachedWaveform use these circuit waveforms rather than the
        // ones from a file.
        cachedFromGmw = false;
    }

    @Override
    public void refreshWaveform(IWaveformCalculations inductor) {
        applyCachedWaveform(inductor);
    }

    /**
     * Passes the cached waveforms to the transformer: the currents and the flux density read from
     * a file, or the currents and voltage read from the circuit, the flux density then being
     * calculated from the voltage.
     *
     * @throws IllegalArgumentException if no waveforms were cached yet, or the component is not a
     *         primary/secondary transformer
     */
    @Override
    void applyCachedWaveform(IWaveformCalculations inductor) {
        if (!(inductor instanceof Transformer)) {
            throw new IllegalArgumentException("The circuit waveforms need a primary/secondary transformer.");
        }
        Transformer trafo = (Transformer) inductor;
        // The cached set that was loaded most recently wins. A file cache carries the flux
        // directly, while a circuit cache has only voltage and currents.
        if (cachedFromGmw) {
            trafo.setCurrentWaveform(currents.get(0), currents.get(1));
            trafo.setFluxDensityWaveform(flux);
        } else {
            // Only the voltage is checked, because cacheWaveformsFromCircuits assigns it together
            // with both currents.
            if (waveformVoltage == null) {
                throw new IllegalArgumentException("No waveforms have been loaded from the circuit simulator yet.");
            }
            trafo.setCurrentWaveform(waveformCurrentIn, waveformCurrentOut);
            trafo.setVoltageWaveform(waveformVoltage);
            // The voltage must be set before this call, since the flux density is derived from it.
            trafo.calculateFluxDensityWaveform(Waveform.UnitType.VOLTAGE);
        }
    }

    /**
     * Restores the flux density and the two currents (index 0 primary, 1 secondary) of a design
     * file.
     */
    @Override
    void readFileCache(WaveformContext wfc) {
        // The flag is set before anything else, so a later applyCachedWaveform takes the flux and
        // currents from this file.
        cachedFromGmw = true;
        flux = createWaveform("flux", Waveform.UnitType.FLUXDENSITY, wfc.getWaveformTimePoints(), wfc.getWaveformDataPoints());
        currents = wfc.getCurrentWaveforms();
        emitMagneticComponentChange(wfc, null);
    }

    @Override
    public void setMagneticParametrization(boolean magnetic) {
    }

    @Override
    public void initializePanel() {
        // Each block needs its own step and every earlier step to be done. For example, a finished
        // simulation without a completed send leaves the load button disabled.
        setSendInductanceBlockEnabled(geckoRemoteHolder.isStartGeckoCircuits());
        setSimulationBlockEnabled(geckoRemoteHolder.isSendInductanceDone() && geckoRemoteHolder.isStartGeckoCircuits());
        setLoadBlockEnabled(geckoRemoteHolder.isSimulationDone() && geckoRemoteHolder.isSendInductanceDone()
                && geckoRemoteHolder.isStartGeckoCircuits());
        // Loading by hand is offered only in model-component mode, and re-simulation only in the
        // other mode.
        jButtonLoadVoltageCurrentFromGecko.setVisible(global.isModelComponent());
        jCheckBoxReSimulate.setVisible(!global.isModelComponent());
    }

    @Override
    public final void initFieldsMap() {
        // Each input is registered under a string key. The constructor calls this method before
        // setDefaultValues.
        inputFieldsMap.put("fundamentalFreq", jTextFieldFundamentalFreq);
        inputFieldsMap.put("MaxFrequency", jTextFieldMaxFreq);
        inputFieldsMap.put("simulationTime", jTextFieldSimulationTime);
        inputFieldsMap.put("simulationTimeStep", jTextFieldSimulationTimeStep);
        inputFieldsMap.put("magnetizingInductorLabel", jTextFieldMagnetizingLabel);
        inputFieldsMap.put("strayInductorLabel", jTextFieldStrayLabel);
        inputFieldsMap.put("voltageName", jTextFieldVoltageName);
        inputFieldsMap.put("primaryCurrentName", jTextFieldPrimaryCurrentName);
        inputFieldsMap.put("secondaryCurrentName", jTextFieldSecondaryCurrentName);
        inputFieldsMap.put("waveformShape", jComboBoxImportWaveformShape);
    }

    @Override
    JComboBox getShapeCombo() {
        return jComboBoxImportWaveformShape;
    }

    @Override
    protected void doComboAction() {
        // The displayed text of the selected shape is passed on.
        ReadImportWaveformShape((String) jComboBoxImportWaveformShape.getSelectedItem());
    }

    private void initComponents() {
        jButtonStartGeckoCIRCUITS = new javax.swing.JButton("Start/Connect to the Circuit Simulator");
        jTextFieldMagnetizingLabel = new javax.swing.JTextField();
        jTextFieldStrayLabel = new javax.swing.JTextField();
        // The tooltip matches the rule in updateModelInCircuit that an empty stray label sends no
        // stray inductance.
        jTextFieldStrayLabel.setToolTipText("Leave empty if the circuit has no stray inductance");
        jTextFieldVoltageName = new javax.swing.JTextField();
        jTextFieldPrimaryCurrentName = new javax.swing.JTextField();
        jTextFieldSecondaryCurrentName = new javax.swing.JTextField();
        jButtonSendTransformer = new javax.swing.JButton("Send Transformer to the Circuit Simulator");
        // These fields are JFormattedTextFields with numberFormat; the casts elsewhere depend on
        // this.
        jTextFieldSimulationTimeStep = new javax.swing.JFormattedTextField(numberFormat);
        jTextFieldSimulationTime = new javax.swing.JFormattedTextField(numberFormat);
        jTextFieldFundamentalFreq = new javax.swing.JFormattedTextField(numberFormat);
        jTextFieldMaxFreq = new javax.swing.JFormattedTextField(numberFormat);
        jCheckBoxReSimulate = new javax.swing.JCheckBox("Re-simulate each design in the circuit simulator");
        jButtonStartSimulation = new javax.swing.JButton("Start Simulation");
        jComboBoxImportWaveformShape = new javax.swing.JComboBox<>(new String[]{
            "Sinusoidal with Piecewise-linear HF Ripple", "Rectified Sinusoidal with Piecewise-linear HF Ripple",
            "Sinusoidal (One or more sinusoidal components)", "Rectified Sinusoidal (Ideal)",
            "Non-sinusoidal / Piecewise-linear"});
        jButtonLoadVoltageCurrentFromGecko = new javax.swing.JButton("Load Voltage/Currents From the Circuit Simulator");
        jButtonDisconnectFromGecko = new javax.swing.JButton("Disconnect");
        jButtonCloseGecko = new javax.swing.JButton("Close Circuit Simulator");

        jButtonStartGeckoCIRCUITS.addActionListener(evt -> startGeckoCIRCUITS());
        jButtonSendTransformer.addActionListener(evt -> sendMagComponentGeckoCIRCUITS());
        jButtonStartSimulation.addActionListener(evt -> startSimulation());
        jButtonLoadVoltageCurrentFromGecko.addActionListener(evt -> loadVoltageAndCurrentFromGeckoCIRCUITS());
        jButtonDisconnectFromGecko.addActionListener(evt -> ButtonDisconnectFromGecko());
        jButtonCloseGecko.addActionListener(evt -> ButtonCloseGecko());
        jCheckBoxReSimulate.addActionListener(evt -> jCheckBoxReSimulateActionPerformed(evt));
        jComboBoxImportWaveformShape.addActionListener(evt -> doComboAction());
        // These two listeners keep fundamentalFreq and MaxFrequency equal to the committed field
        // values. Simulation time and step width are read only in UpdateSimTimeANDsimStep.
        jTextFieldFundamentalFreq.addPropertyChangeListener("value",
                evt -> fundamentalFreq = ((Number) ((JFormattedTextField) jTextFieldFundamentalFreq).getValue()).doubleValue());
        jTextFieldMaxFreq.addPropertyChangeListener("value",
                evt -> MaxFrequency = ((Number) ((JFormattedTextField) jTextFieldMaxFreq).getValue()).doubleValue());

        setLayout(new GridBagLayout());
        // Rows are numbered in the order of the addRow calls, so reordering the calls reorders the
        // form.
        int row = 0;
        addRow(row++, null, jButtonStartGeckoCIRCUITS, null);
        addRow(row++, "Magnetizing Inductance Label:", jTextFieldMagnetizingLabel, null);
        addRow(row++, "Stray Inductance Label:", jTextFieldStrayLabel, null);
        addRow(row++, "Magnetizing Voltage Name:", jTextFieldVoltageName, null);
        addRow(row++, "Primary Current Name:", jTextFieldPrimaryCurrentName, null);
        addRow(row++, "Secondary Current Name:", jTextFieldSecondaryCurrentName, null);
        addRow(row++, null, jButtonSendTransformer, null);
        addRow(row++, "Simulation Step Width [dt]:", jTextFieldSimulationTimeStep, "s");
        addRow(row++, "Simulation Time [t_SIM]:", jTextFieldSimulationTime, "s");
        addRow(row++, "Fundamental Waveform Frequency:", jTextFieldFundamentalFreq, "Hz");
        addRow(row++, null, jCheckBoxReSimulate, null);
        addRow(row++, null, jButtonStartSimulation, null);
        addRow(row++, "Current Waveform Shape:", jComboBoxImportWaveformShape, null);
        addRow(row++, "Maximum Occurring Frequency:", jTextFieldMaxFreq, "Hz");
        addRow(row++, null, jButtonLoadVoltageCurrentFromGecko, null);
        addRow(row++, null, jButtonCloseGecko, null);
        addRow(row++, null, jButtonDisconnectFromGecko, null);
    }

    /**
     * One row of the form: a label, the component and its unit; a component without label spans
     * the whole row.
     */
    private void addRow(int row, String label, JComponent component, String unit) {
        GridBagConstraints c = new GridBagConstraints();
        c.gridy = row;
        c.insets = new Insets(2, 4, 2, 4);
        c.anchor = GridBagConstraints.WEST;
        c.fill = GridBagConstraints.HORIZONTAL;
        // With no label, the component spans all three columns and no unit is added.
        if (label == null) {
            c.gridx = 0;
            c.gridwidth = 3;
            add(component, c);
            return;
        }
        c.gridx = 0;
        add(new javax.swing.JLabel(label), c);
        c.gridx = 1;
        // The input column takes all extra width, and the label and unit columns keep their
        // preferred size.
        c.weightx = 1;
        add(component, c);
        if (unit != null) {
            c.gridx = 2;
            c.weightx = 0;
            add(new javax.swing.JLabel(unit), c);
        }
    }

    private void jCheckBoxReSimulateActionPerformed(java.awt.event.ActionEvent evt) {
        // The holder is updated before the branch. Turning re-simulation off also clears the
        // simulation-done flag, so initializePanel then disables the load button.
        geckoRemoteHolder.setResimulate(jCheckBoxReSimulate.isSelected());
        if (geckoRemoteHolder.isResimulate()) {
            JOptionPane.showMessageDialog(this, "WARNING: Re-simulating each design will yield more accurate results but may increase computation time considerably!", "Warning!", JOptionPane.WARNING_MESSAGE);
        } else {
            geckoRemoteHolder.setCalculateInductanceCurrentForFirstInductor(false);
            geckoRemoteHolder.setSimulationDone(false);
        }
    }

    private javax.swing.JButton jButtonCloseGecko;
    private javax.swing.JButton jButtonDisconnectFromGecko;
    private javax.swing.JButton jButtonLoadVoltageCurrentFromGecko;
    private javax.swing.JButton jButtonSendTransformer;
    private javax.swing.JButton jButtonStartGeckoCIRCUITS;
    private javax.swing.JButton jButtonStartSimulation;
    private javax.swing.JCheckBox jCheckBoxReSimulate;
    private javax.swing.JComboBox<String> jComboBoxImportWaveformShape;
    private javax.swing.JTextField jTextFieldFundamentalFreq;
    private javax.swing.JTextField jTextFieldMagnetizingLabel;
    private javax.swing.JTextField jTextFieldMaxFreq;
    private javax.swing.JTextField jTextFieldPrimaryCurrentName;
    private javax.swing.JTextField jTextFieldSecondaryCurrentName;
    private javax.swing.JTextField jTextFieldSimulationTime;
    private javax.swing.JTextField jTextFieldSimulationTimeStep;
    private javax.swing.JTextField jTextFieldStrayLabel;
    private javax.swing.JTextField jTextFieldVoltageName;
}

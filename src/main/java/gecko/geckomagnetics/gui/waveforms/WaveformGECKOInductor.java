/*
 * Swing panel that links an inductor design to a GeckoCIRCUITS simulation and caches the
 * inductor's current and voltage waveforms. The user works through three control blocks in order:
 * send inductance, run the simulation, then load waveforms. Each block is enabled only when the
 * geckoRemoteHolder flags show the earlier steps are done. On the model-component path,
 * sendMagComponentGeckoCIRCUITS writes a nonlinear L-vs-I table for every labelled inductor;
 * otherwise it sends a fixed inductance. Waveforms come either from the live simulation
 * (cacheWaveformsFromCircuits) or from a file (readFileCache), and applyCachedWaveform hands them
 * to an IWaveformCalculations. The cachedFromGmw flag decides whether flux density is taken from
 * the file or recomputed.
 */
package gecko.geckomagnetics.gui.waveforms;

import gecko.geckomagnetics.IWaveformCalculations;
import gecko.geckomagnetics.magcomponent.Inductor;
import gecko.geckomagnetics.magcomponent.MagneticComponent;
import gecko.geckomagnetics.waveforms.Waveform;
import gecko.geckomagnetics.waveforms.Waveform.UnitType;

import java.util.List;

import javax.swing.JComboBox;
import javax.swing.JFormattedTextField;
import javax.swing.JOptionPane;

/**
 * A panel for retrieving voltage and current waveforms from GeckoCIRCUITS, used for Inductor class.
 */
public class WaveformGECKOInductor extends WaveformGECKO {

    /**
     * Last inductance chosen in sendMagComponentGeckoCIRCUITS: mc.LInitialPermeability on the
     * model-component path, or the value parsed from jTextFieldInductance otherwise.
     */
    private double inductance;
    /**
     * Signal name of the inductor voltage in GeckoCIRCUITS, read by cacheWaveformsFromCircuits. It
     * is refreshed from its text field in sendMagComponentGeckoCIRCUITS, setDefaultValues and
     * setSimulationParameters.
     */
    String inductorVoltageName;
    /**
     * Signal name of the inductor current in GeckoCIRCUITS, used for both the time array and the
     * data fetched in cacheWaveformsFromCircuits.
     */
    String inductorCurrentName;
    /**
     * Default step width in seconds, applied by setDefaultValues. Because the constructor calls
     * setDefaultValues after initComponents, this replaces the "20e-6" text set there.
     */
    private static double DEFAULT_SIM_TIME_STEP = 1e-7;
    /**
     * Default component label. The label field may hold several labels separated by ';', which
     * sendMagComponentGeckoCIRCUITS splits apart.
     */
    private static String DEFAULT_INDUCTOR_LABEL = "L.1";
    private static String DEFAULT_VOLTAGE_NAME = "VL";
    private static String DEFAULT_CURRENT_NAME = "IL";
    /**
     * Default fundamental frequency in Hz. It sets the length of the window fetched in
     * cacheWaveformsFromCircuits (one period is 1/f, 20 ms at 50 Hz).
     */
    protected static double DEFAULT_FREQ = 50;
    /**
     * Cached voltage waveform with its mean removed. It is filled by cacheWaveformsFromCircuits or
     * readFileCache and stays null until one of them runs.
     */
    private Waveform waveformVoltage;
    /**
     * Cached current waveform, filled by cacheWaveformsFromCircuits or taken from the Inductor in
     * readFileCache.
     */
    private Waveform waveformCurrent;
    /**
     * Flux density loaded from file in readFileCache. applyCachedWaveform uses it only while
     * cachedFromGmw is true.
     */
    private Waveform fluxDensity;

    /**
     * Initializes the panel
     */
    public WaveformGECKOInductor() {
        // initComponents must run first, because initFieldsMap and setDefaultValues both touch the
        // widgets it creates.
        initComponents();
        initFieldsMap();
        setDefaultValues();
        // All three step blocks start disabled. initializePanel re-enables them later from the
        // geckoRemoteHolder flags.
        setSendInductanceBlockEnabled(false);
        setSimulationBlockEnabled(false);
        setLoadBlockEnabled(false);
        // The close and disconnect buttons are enabled only if geckoRemoteHolder already reports
        // GeckoCIRCUITS as started.
        if (geckoRemoteHolder.isStartGeckoCircuits()) {
            EnableCloseDisconnectFromGecko(true);
        } else {
            EnableCloseDisconnectFromGecko(false);
        }
    }

    /**
     * Restores every parameter to its default and writes each value to both the widget and its
     * backing field, so the two stay in sync.
     */
    @Override
    public final void setDefaultValues() {
        simulationTimeStep = DEFAULT_SIM_TIME_STEP;
        ((JFormattedTextField) jTextFieldSimulationTime).setValue(DEFAULT_SIM_TIME);
        simulationTime = DEFAULT_SIM_TIME;
        ((JFormattedTextField) jTextFieldFundamentalFreq).setValue(DEFAULT_FREQ);
        fundamentalFreq = DEFAULT_FREQ;
        ((JFormattedTextField) jTextFieldMaxFreq).setValue(DEFAULT_MAX_FREQ);
        MaxFrequency = DEFAULT_MAX_FREQ;
        jTextFieldInductorLabel.setText(DEFAULT_INDUCTOR_LABEL);
        componentLabel = DEFAULT_INDUCTOR_LABEL;
        ((JFormattedTextField) jTextFieldSimulationTimeStep).setValue(DEFAULT_SIM_TIME_STEP);
        jTextFieldInductorVoltageName.setText(DEFAULT_VOLTAGE_NAME);
        inductorVoltageName = DEFAULT_VOLTAGE_NAME;
        jTextFieldInductorCurrentName.setText(DEFAULT_CURRENT_NAME);
        inductorCurrentName = DEFAULT_CURRENT_NAME;
        // setSelected fires no ActionEvent, so the handler is called directly with null. This runs
        // its unchecked branch, which clears the resimulate-related flags and resets
        // simulationDone in geckoRemoteHolder.
        jCheckBoxReSimulate.setSelected(false);
        jCheckBoxReSimulateActionPerformed(null);
        // Selecting index 0 fires the combo's action listener, so doComboAction runs with the
        // first shape, "Sinusoidal with Piecewise-linear HF Ripple".
        jComboBoxImportWaveformShape.setSelectedIndex(0);
    }

    /**
     * Applies externally supplied simulation settings, updating both the visible widget and the
     * backing field for each one. No range check is done, so a zero or negative dt or frequency is
     * stored as given.
     */
    @Override
    protected void setSimulationParameters(String componentLabel, String voltageLabel, String currentLabel, double dt
            , double tSim, double fundFreq, double maxFreq) {
        jTextFieldInductorLabel.setText(componentLabel);
        this.componentLabel = componentLabel;
        jTextFieldInductorVoltageName.setText(voltageLabel);
        inductorVoltageName = voltageLabel;
        jTextFieldInductorCurrentName.setText(currentLabel);
        inductorCurrentName = currentLabel;
        ((JFormattedTextField) jTextFieldSimulationTimeStep).setValue(dt);
        simulationTimeStep = dt;
        ((JFormattedTextField) jTextFieldSimulationTime).setValue(tSim);
        simulationTime = tSim;
        ((JFormattedTextField) jTextFieldFundamentalFreq).setValue(fundFreq);
        fundamentalFreq = fundFreq;
        ((JFormattedTextField) jTextFieldMaxFreq).setValue(maxFreq);
        MaxFrequency = maxFreq;
    }

    /**
     * Toggles the inductance-sending widgets. It is called with false in the constructor and with
     * the start flag in initializePanel.
     */
    @Override
    protected void setSendInductanceBlockEnabled(boolean enabled) {
        jButtonSendInductanceGeckoCIRCUITS.setEnabled(enabled);
        jTextFieldInductorLabel.setEnabled(enabled);
        jTextFieldInductorCurrentName.setEnabled(enabled);
        jTextFieldInductorVoltageName.setEnabled(enabled);
        jTextFieldInductance.setEnabled(enabled);
    }

    /**
     * Toggles the simulation inputs, including the waveform-shape combo.
     * sendMagComponentGeckoCIRCUITS enables this block after a successful send.
     */
    @Override
    protected void setSimulationBlockEnabled(boolean enabled) {
        jButtonStartSimulation.setEnabled(enabled);
        jTextFieldSimulationTime.setEnabled(enabled);
        jTextFieldSimulationTimeStep.setEnabled(enabled);
        jTextFieldFundamentalFreq.setEnabled(enabled);
        jTextFieldMaxFreq.setEnabled(enabled);
        jComboBoxImportWaveformShape.setEnabled(enabled);
    }

    /**
     * Toggles the Info and load buttons. initializePanel enables them only once start, send and
     * simulation are all flagged done.
     */
    @Override
    protected void setLoadBlockEnabled(boolean enabled) {
        jButtonInfo.setEnabled(enabled);
        jButtonLoadVoltageCurrentFromGecko.setEnabled(enabled);
    }


    /**
     * Copies the last period of the inductor current and voltage from the connected GeckoCIRCUITS
     * run into waveformCurrent and waveformVoltage, and marks the waveforms as loaded. Without a
     * connection, only an error is emitted and previously cached waveforms are kept.
     */
    @Override
    public void cacheWaveformsFromCircuits() {
        try {
            // The formatted field holds a Number because it was built with numberFormat, so it is
            // read as a Number and converted to double.
            fundamentalFreq = ((Number) ((JFormattedTextField) jTextFieldFundamentalFreq).getValue()).doubleValue();
        } catch (NumberFormatException ex) {
            emittError("Fundamental Waveform Frequency!");
            return;
        }

        // Without a GeckoCIRCUITS connection nothing is fetched, and the waveforms cached earlier
        // stay in place.
        if (geckoCircuits != null) {

            // Waveform import stuff
            double stepWidth = geckoCircuits.get_dt();
            // The end time is one step before the simulation end, so the window stays inside the
            // simulated range.
            double simulationEndTime = geckoCircuits.getSimulationTime() - stepWidth;

            // period time plus two time steps padding
            double t_start = simulationEndTime - (1. / fundamentalFreq) - 2 * stepWidth;


            // The time array and data are requested separately for the current signal and the
            // voltage signal, each over the same window.
            double[] time = geckoCircuits.getTimeArray(inductorCurrentName, t_start, simulationEndTime, 0);
            float[] data = getSignalDataProtected(inductorCurrentName, t_start, simulationEndTime, 0);
            waveformCurrent = createWaveform("Current (I)", Waveform.UnitType.CURRENT, time, data);

            time = geckoCircuits.getTimeArray(inductorVoltageName, t_start, simulationEndTime, 0);
            data = getSignalDataProtected(inductorVoltageName, t_start, simulationEndTime, 0);
            //Remove DC offset in the voltage
            float total=0;
            for(int i=0; i<data.length; i++)
            {
                total = total + data[i];
            }
            for(int i=0; i<data.length; i++)
            {
                data[i] = data[i]-total/data.length;
            }
            waveformVoltage = createWaveform("Voltage (I)", Waveform.UnitType.VOLTAGE, time, data);

            // Clearing this flag makes applyCachedWaveform recompute flux density instead of using
            // the file-loaded fluxDensity.
            cachedFromGmw = false;
            // notify the main GUI that waveforms are loaded
            geckoRemoteHolder.setLoadWaveformsDone(true);
        } else {
            emittError("There is no connection to GeckoCIRCUITS currently!");
        }
    }

    /**
     * Chooses the flux calculation source from the radio pair. The result is VOLTAGE unless the
     * current button is selected, and the voltage button is preselected in initComponents.
     */
    private Waveform.UnitType getUnitType()
    {
        UnitType unitType;
        if (jRadioButtonFluxCurrent.isSelected()) {
            unitType = UnitType.CURRENT;
        }
        else
        {
            unitType = UnitType.VOLTAGE;
        }        

        return unitType;
    }

    // <editor-fold defaultstate="collapsed" desc="GeneratedCode">
    private void initComponents() {

        // Designer-built widget set. Most handlers wired below just forward to methods further
        // down in this class.
        buttonGroup1 = new javax.swing.ButtonGroup();
        jButtonStartGeckoCIRCUITS = new javax.swing.JButton();
        jLabel3 = new javax.swing.JLabel();
        jTextFieldInductorLabel = new javax.swing.JTextField();
        jLabel4 = new javax.swing.JLabel();
        jTextFieldInductorVoltageName = new javax.swing.JTextField();
        jLabel5 = new javax.swing.JLabel();
        jTextFieldInductorCurrentName = new javax.swing.JTextField();
        jLabel6 = new javax.swing.JLabel();
        // The four numeric fields are JFormattedTextFields on numberFormat, which is why the rest
        // of the class casts them and uses getValue and setValue.
        jTextFieldSimulationTimeStep = new javax.swing.JFormattedTextField(numberFormat);
        jLabel7 = new javax.swing.JLabel();
        jTextFieldSimulationTime = new javax.swing.JFormattedTextField(numberFormat);
        jLabel8 = new javax.swing.JLabel();
        jTextFieldFundamentalFreq = new javax.swing.JFormattedTextField(numberFormat);
        jLabel9 = new javax.swing.JLabel();
        jLabel10 = new javax.swing.JLabel();
        jLabel11 = new javax.swing.JLabel();
        jButtonSendInductanceGeckoCIRCUITS = new javax.swing.JButton();
        jButtonStartSimulation = new javax.swing.JButton();
        jComboBoxImportWaveformShape = new javax.swing.JComboBox<>();
        jButtonInfo = new javax.swing.JButton();
        jButtonLoadVoltageCurrentFromGecko = new javax.swing.JButton();
        jLabel12 = new javax.swing.JLabel();
        jTextFieldInductance = new javax.swing.JTextField();
        jLabel13 = new javax.swing.JLabel();
        jLabel14 = new javax.swing.JLabel();
        jCheckBoxReSimulate = new javax.swing.JCheckBox();
        jButtonDisconnectFromGecko = new javax.swing.JButton();
        jButtonCloseGecko = new javax.swing.JButton();
        jLabel17 = new javax.swing.JLabel();
        jLabel18 = new javax.swing.JLabel();
        jTextFieldMaxFreq = new javax.swing.JFormattedTextField(numberFormat);
        jLabel15 = new javax.swing.JLabel();
        jRadioButtonFluxCurrent = new javax.swing.JRadioButton();
        jRadioButtonFluxVoltage = new javax.swing.JRadioButton();

        jButtonStartGeckoCIRCUITS.setText("Start/Connect to GeckoCIRCUITS");
        jButtonStartGeckoCIRCUITS.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jButtonStartGeckoCIRCUITSActionPerformed(evt);
            }
        });

        jLabel3.setText("Inductor Label in GeckoCIRCUITS:");

        jTextFieldInductorLabel.setText("L.1");
        // The semicolon separator described in this tooltip matches the split(";") in
        // sendMagComponentGeckoCIRCUITS.
        jTextFieldInductorLabel.setToolTipText("To select more than one inductor enter \"L1;L2;L3\", for example");

        jLabel4.setText("Inductor Voltage Name in GeckoCIRCUITS:");

        jTextFieldInductorVoltageName.setText("VL");

        jLabel5.setText("Inductor Current Name in GeckoCIRCUITS:");

        jTextFieldInductorCurrentName.setText("IL");

        jLabel6.setText("Simulation Step Width [dt]:");

        jTextFieldSimulationTimeStep.setHorizontalAlignment(javax.swing.JTextField.RIGHT);
        jTextFieldSimulationTimeStep.setText("20e-6");

        jLabel7.setText("s");

        jTextFieldSimulationTime.setHorizontalAlignment(javax.swing.JTextField.RIGHT);
        jTextFieldSimulationTime.setText("100e-3");

        jLabel8.setText("Simulation Time [t_SIM]:");

        jTextFieldFundamentalFreq.setHorizontalAlignment(javax.swing.JTextField.RIGHT);
        jTextFieldFundamentalFreq.setText("50");
        jTextFieldFundamentalFreq.addMouseListener(new java.awt.event.MouseAdapter() {
            public void mouseExited(java.awt.event.MouseEvent evt) {
                jTextFieldFundamentalFreqMouseExited(evt);
            }
        });
        jTextFieldFundamentalFreq.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jTextFieldFundamentalFreqActionPerformed(evt);
            }
        });
        // The listener is registered without a property name, so it runs on every property change
        // of the field and re-reads fundamentalFreq each time.
        jTextFieldFundamentalFreq.addPropertyChangeListener(new java.beans.PropertyChangeListener() {
            public void propertyChange(java.beans.PropertyChangeEvent evt) {
                jTextFieldFundamentalFreqPropertyChange(evt);
            }
        });

        jLabel9.setText("Fundamental Waveform Frequency:");

        jLabel10.setText("s");

        jLabel11.setText("Hz");

        jButtonSendInductanceGeckoCIRCUITS.setText("Send Inductance to GeckoCIRCUITS");
        jButtonSendInductanceGeckoCIRCUITS.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jButtonSendInductanceGeckoCIRCUITSActionPerformed(evt);
            }
        });

        jButtonStartSimulation.setText("Start Simulation");
        jButtonStartSimulation.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jButtonStartSimulationActionPerformed(evt);
            }
        });

        // The order of these entries fixes index 0 as the default used by setDefaultValues. The
        // entry text itself is what doComboAction passes on.
        jComboBoxImportWaveformShape.setModel(new javax.swing.DefaultComboBoxModel<>(new String[] { "Sinusoidal with Piecewise-linear HF Ripple", "Rectified Sinusoidal with Piecewise-linear HF Ripple", "Sinusoidal (One or more sinusoidal components)", "Rectified Sinusoidal (Ideal)", "Non-sinusoidal / Piecewise-linear" }));
        jComboBoxImportWaveformShape.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jComboBoxImportWaveformShapeActionPerformed(evt);
            }
        });

        jButtonInfo.setText("Info");
        jButtonInfo.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jButtonInfoActionPerformed(evt);
            }
        });

        jButtonLoadVoltageCurrentFromGecko.setText("Load Voltage/Current From GeckoCIRCUITS");
        jButtonLoadVoltageCurrentFromGecko.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jButtonLoadVoltageCurrentFromGeckoActionPerformed(evt);
            }
        });

        jLabel12.setText("Current Waveform Shape:");

        jTextFieldInductance.setHorizontalAlignment(javax.swing.JTextField.RIGHT);
        jTextFieldInductance.setText("0");

        jLabel13.setText("L");

        jLabel14.setText("Inductance (multiple selection):");

        jCheckBoxReSimulate.setText("Re‐simulate each design in GeckoCIRCUITS");
        jCheckBoxReSimulate.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jCheckBoxReSimulateActionPerformed(evt);
            }
        });

        jButtonDisconnectFromGecko.setText("Disconnect from GeckoCIRCUITS");
        jButtonDisconnectFromGecko.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jButtonDisconnectFromGeckoActionPerformed(evt);
            }
        });

        jButtonCloseGecko.setText("Close GeckoCIRCUITS");
        jButtonCloseGecko.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jButtonCloseGeckoActionPerformed(evt);
            }
        });

        jLabel17.setText("Maximum Occurring Frequency");

        jLabel18.setText("Hz");

        jTextFieldMaxFreq.setHorizontalAlignment(javax.swing.JTextField.RIGHT);
        jTextFieldMaxFreq.setText("1000");
        jTextFieldMaxFreq.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jTextFieldMaxFreqActionPerformed(evt);
            }
        });
        // Property changes on this field run the upper-limit clamp in
        // jTextFieldMaxFreqPropertyChange.
        jTextFieldMaxFreq.addPropertyChangeListener(new java.beans.PropertyChangeListener() {
            public void propertyChange(java.beans.PropertyChangeEvent evt) {
                jTextFieldMaxFreqPropertyChange(evt);
            }
        });

        jLabel15.setText("Flux Calculation via:");

        // Both radio buttons share buttonGroup1, so at most one flux source can be selected at a
        // time.
        buttonGroup1.add(jRadioButtonFluxCurrent);
        jRadioButtonFluxCurrent.setText("Current waveform");
        jRadioButtonFluxCurrent.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jRadioButtonFluxCurrentActionPerformed(evt);
            }
        });
        
        buttonGroup1.add(jRadioButtonFluxVoltage);
        // Voltage integration is the preselected flux source, so getUnitType returns VOLTAGE until
        // the user changes it.
        jRadioButtonFluxVoltage.setSelected(true);
        jRadioButtonFluxVoltage.setText("Voltage (integration)");
        jRadioButtonFluxVoltage.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jRadioButtonFluxVoltageActionPerformed(evt);
            }
        });

        // GroupLayout arranges labels, fields and unit labels in columns, with the step buttons
        // stacked below them in the order they are used.
        javax.swing.GroupLayout layout = new javax.swing.GroupLayout(this);
        this.setLayout(layout);
        layout.setHorizontalGroup(
            layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                    .addComponent(jLabel9)
                    .addComponent(jLabel8)
                    .addComponent(jLabel6)
                    .addComponent(jLabel14)
                    .addComponent(jLabel5)
                    .addComponent(jLabel4)
                    .addGroup(layout.createSequentialGroup()
                        .addContainerGap()
                        .addComponent(jLabel3)))
                .addGap(47, 47, 47)
                .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING, false)
                    .addComponent(jTextFieldInductorLabel, javax.swing.GroupLayout.DEFAULT_SIZE, 72, Short.MAX_VALUE)
                    .addComponent(jTextFieldInductorVoltageName, javax.swing.GroupLayout.DEFAULT_SIZE, 72, Short.MAX_VALUE)
                    .addComponent(jTextFieldInductorCurrentName, javax.swing.GroupLayout.DEFAULT_SIZE, 72, Short.MAX_VALUE)
                    .addComponent(jTextFieldInductance, javax.swing.GroupLayout.DEFAULT_SIZE, 72, Short.MAX_VALUE)
                    .addComponent(jTextFieldSimulationTimeStep, javax.swing.GroupLayout.DEFAULT_SIZE, 72, Short.MAX_VALUE)
                    .addComponent(jTextFieldSimulationTime, javax.swing.GroupLayout.DEFAULT_SIZE, 72, Short.MAX_VALUE)
                    .addComponent(jTextFieldFundamentalFreq, javax.swing.GroupLayout.DEFAULT_SIZE, 72, Short.MAX_VALUE))
                .addGap(4, 4, 4)
                .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                    .addComponent(jLabel13)
                    .addComponent(jLabel7)
                    .addComponent(jLabel10, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                    .addComponent(jLabel11)))
            .addGroup(layout.createSequentialGroup()
                .addComponent(jLabel17)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.UNRELATED)
                .addComponent(jTextFieldMaxFreq)
                .addGap(8, 8, 8)
                .addComponent(jLabel18)
                .addContainerGap(javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
            .addGroup(layout.createSequentialGroup()
                .addComponent(jButtonSendInductanceGeckoCIRCUITS, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                .addGap(12, 12, 12))
            .addGroup(layout.createSequentialGroup()
                .addComponent(jButtonStartGeckoCIRCUITS, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                .addGap(12, 12, 12))
            .addGroup(layout.createSequentialGroup()
                .addComponent(jButtonCloseGecko, javax.swing.GroupLayout.PREFERRED_SIZE, 227, javax.swing.GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.UNRELATED)
                .addComponent(jButtonDisconnectFromGecko, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                .addContainerGap())
            .addGroup(layout.createSequentialGroup()
                .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                    .addComponent(jCheckBoxReSimulate)
                    .addComponent(jLabel12))
                .addContainerGap(javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
            .addGroup(layout.createSequentialGroup()
                .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.TRAILING)
                    .addComponent(jButtonStartSimulation, javax.swing.GroupLayout.Alignment.LEADING, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                    .addGroup(javax.swing.GroupLayout.Alignment.LEADING, layout.createSequentialGroup()
                        .addComponent(jComboBoxImportWaveformShape, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                        .addComponent(jButtonInfo, javax.swing.GroupLayout.PREFERRED_SIZE, 78, javax.swing.GroupLayout.PREFERRED_SIZE)))
                .addContainerGap())
            .addGroup(layout.createSequentialGroup()
                .addComponent(jButtonLoadVoltageCurrentFromGecko, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                .addContainerGap())
            .addGroup(layout.createSequentialGroup()
                .addComponent(jLabel15)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(jRadioButtonFluxCurrent)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(jRadioButtonFluxVoltage)
                .addGap(0, 0, Short.MAX_VALUE))
        );
        layout.setVerticalGroup(
            layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addComponent(jButtonStartGeckoCIRCUITS, javax.swing.GroupLayout.PREFERRED_SIZE, 23, javax.swing.GroupLayout.PREFERRED_SIZE)
                .addGap(33, 33, 33)
                .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                    .addComponent(jTextFieldInductorLabel, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                    .addComponent(jLabel3))
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                    .addComponent(jTextFieldInductorVoltageName, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                    .addComponent(jLabel4))
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                    .addComponent(jTextFieldInductorCurrentName, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                    .addComponent(jLabel5))
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                    .addComponent(jTextFieldInductance, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                    .addComponent(jLabel13)
                    .addComponent(jLabel14))
                .addGap(10, 10, 10)
                .addComponent(jButtonSendInductanceGeckoCIRCUITS)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.UNRELATED)
                .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                    .addComponent(jTextFieldSimulationTimeStep, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                    .addComponent(jLabel7)
                    .addComponent(jLabel6))
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                    .addComponent(jTextFieldSimulationTime, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                    .addComponent(jLabel10)
                    .addComponent(jLabel8))
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                    .addComponent(jTextFieldFundamentalFreq, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                    .addComponent(jLabel11)
                    .addComponent(jLabel9))
                .addGap(1, 1, 1)
                .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                    .addComponent(jRadioButtonFluxCurrent)
                    .addComponent(jRadioButtonFluxVoltage)
                    .addComponent(jLabel15))
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.UNRELATED)
                .addComponent(jCheckBoxReSimulate)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(jButtonStartSimulation)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(jLabel12)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                    .addComponent(jComboBoxImportWaveformShape, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                    .addComponent(jButtonInfo))
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.UNRELATED)
                .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                    .addComponent(jLabel17)
                    .addComponent(jLabel18)
                    .addComponent(jTextFieldMaxFreq, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.UNRELATED)
                .addComponent(jButtonLoadVoltageCurrentFromGecko, javax.swing.GroupLayout.PREFERRED_SIZE, 25, javax.swing.GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.UNRELATED)
                .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                    .addComponent(jButtonDisconnectFromGecko)
                    .addComponent(jButtonCloseGecko))
                .addContainerGap(70, Short.MAX_VALUE))
        );
    }//GEN-END:initComponents

    /**
     * Forwards the send button to sendMagComponentGeckoCIRCUITS.
     */
    private void jButtonSendInductanceGeckoCIRCUITSActionPerformed(java.awt.event.ActionEvent evt)//GEN-FIRST:event_jButtonSendInductanceGeckoCIRCUITSActionPerformed
    {//GEN-HEADEREND:event_jButtonSendInductanceGeckoCIRCUITSActionPerformed
        sendMagComponentGeckoCIRCUITS();
    }//GEN-LAST:event_jButtonSendInductanceGeckoCIRCUITSActionPerformed
    
    
    /**
     * Pushes inductance settings to every labelled inductor in GeckoCIRCUITS. The signal and label
     * names are read first, so edits made in the text fields take effect before anything is sent.
     */
    @Override
    protected void sendMagComponentGeckoCIRCUITS() {

        inductorCurrentName = jTextFieldInductorCurrentName.getText();
        inductorVoltageName = jTextFieldInductorVoltageName.getText();
        componentLabel = jTextFieldInductorLabel.getText();

        if (geckoCircuits != null) {
            try {
                // For example, "L1;L2" becomes ["L1", "L2"], and each label receives the same
                // parameters in turn.
                String[] labels = componentLabel.split(";");
                // The model path needs both model mode and a non-null mc. If either is missing,
                // control falls through to the manual-inductance branch.
                if (global.isModelComponent() && mc != null)
                {
                    // The linear L is set first with isNonlinear 0. The L-vs-I table built from
                    // calculateLvsI(0.0) is then written to INDUCTANCE_FILE_NAME and applied to
                    // each label through setNonLinear.
                    inductance = mc.LInitialPermeability;
                    for (String label : labels) {
                        geckoCircuits.setParameter(label, "isNonlinear", 0.0);
                        geckoCircuits.setParameter(label, "L", inductance);
                    }
                    

                    List<double[]> inductanceCurrent = mc.calculateLvsI(0.0);
                    writeNonlinearInductanceToFile(inductanceCurrent);
                    for (String label : labels) {
                        geckoCircuits.doOperation(label, "setNonLinear", INDUCTANCE_FILE_NAME);
                    }

                }
                else
                {
                    // The parse happens before any parameter is sent. Invalid text therefore stops
                    // the method with only an error message, and GeckoCIRCUITS is left unchanged.
                    try {
                        inductance = Double.parseDouble(jTextFieldInductance.getText());
                    } catch (NumberFormatException ex) {
                        emittError("Invalid Inductance!");
                        return;
                    }
                    for (String label : labels) {
                        geckoCircuits.setParameter(label, "isNonlinear", 0.0);
                        geckoCircuits.setParameter(label, "L", global.getInductance());
                    }
                }

                // Only a send that completes without exception enables the simulation block, marks
                // the send done and clears the error text.
                setSimulationBlockEnabled(true);
                geckoRemoteHolder.setSendInductanceDone(true);
                emittError(""); // no error now!
            } catch (Exception ex) {
                emittError(ex.getMessage());
                String errorMsg = "Error communicating with GeckoCIRCUITS simulation:\n" + ex.getMessage();
                if (showErrorPopups) {
                    JOptionPane.showMessageDialog(this, errorMsg, "Error!", JOptionPane.ERROR_MESSAGE);
                }
            }
        } else {
            emittError("There is no connection to GeckoCIRCUITS currently!");
        }

    }


    /**
     * Any change of the shape selection re-runs doComboAction.
     */
    private void jComboBoxImportWaveformShapeActionPerformed(java.awt.event.ActionEvent evt)//GEN-FIRST:event_jComboBoxImportWaveformShapeActionPerformed
    {//GEN-HEADEREND:event_jComboBoxImportWaveformShapeActionPerformed
        doComboAction();
    }//GEN-LAST:event_jComboBoxImportWaveformShapeActionPerformed

    private void jButtonInfoActionPerformed(java.awt.event.ActionEvent evt)//GEN-FIRST:event_jButtonInfoActionPerformed
    {//GEN-HEADEREND:event_jButtonInfoActionPerformed
        JOptionPane.showMessageDialog(this, "Not implemented yet.", "Information.", JOptionPane.INFORMATION_MESSAGE);
    }//GEN-LAST:event_jButtonInfoActionPerformed

    /**
     * Forwards the start button to startGeckoCIRCUITS.
     */
    private void jButtonStartGeckoCIRCUITSActionPerformed(java.awt.event.ActionEvent evt)//GEN-FIRST:event_jButtonStartGeckoCIRCUITSActionPerformed
    {//GEN-HEADEREND:event_jButtonStartGeckoCIRCUITSActionPerformed
        
        startGeckoCIRCUITS();
    }//GEN-LAST:event_jButtonStartGeckoCIRCUITSActionPerformed

    private void jButtonStartSimulationActionPerformed(java.awt.event.ActionEvent evt)//GEN-FIRST:event_jButtonStartSimulationActionPerformed
    {//GEN-HEADEREND:event_jButtonStartSimulationActionPerformed

        // Simulation time and step are read before starting. If either read fails, the
        // startSimulation flag in geckoRemoteHolder is cleared and nothing is run.
        try {
            simulationTime = ((Number) ((JFormattedTextField) jTextFieldSimulationTime).getValue()).doubleValue();
        } catch (NumberFormatException ex) {
            emittError("Invalid Simulation Time!");
            geckoRemoteHolder.setStartSimulation(false);
            return;
        }

        try {
            simulationTimeStep = ((Number) ((JFormattedTextField) jTextFieldSimulationTimeStep).getValue()).doubleValue();
        } catch (NumberFormatException ex) {
            emittError("Invalid Simulation Time Step!");
            geckoRemoteHolder.setStartSimulation(false);
            return;
        }
        // The flag is cleared before the Throwable is rethrown, so the holder does not keep
        // reporting a started simulation after a failure.
        try {
            startSimulation();     
        } catch (Throwable ex) {
            geckoRemoteHolder.setStartSimulation(false);
            throw ex;
        }
    }//GEN-LAST:event_jButtonStartSimulationActionPerformed

    /**
     * Forwards the load button to loadVoltageAndCurrentFromGeckoCIRCUITS.
     */
    private void jButtonLoadVoltageCurrentFromGeckoActionPerformed(java.awt.event.ActionEvent evt)//GEN-FIRST:event_jButtonLoadVoltageCurrentFromGeckoActionPerformed
    {//GEN-HEADEREND:event_jButtonLoadVoltageCurrentFromGeckoActionPerformed
        loadVoltageAndCurrentFromGeckoCIRCUITS();
    }//GEN-LAST:event_jButtonLoadVoltageCurrentFromGeckoActionPerformed

    /**
     * Copies the checkbox state into geckoRemoteHolder. Turning it on shows a cost warning.
     * Turning it off clears calculateInductanceCurrentForFirstInductor and resets simulationDone,
     * so the simulation has to run again.
     */
    private void jCheckBoxReSimulateActionPerformed(java.awt.event.ActionEvent evt)//GEN-FIRST:event_jCheckBoxReSimulateActionPerformed
    {//GEN-HEADEREND:event_jCheckBoxReSimulateActionPerformed

        geckoRemoteHolder.setResimulate(jCheckBoxReSimulate.isSelected());
        if (geckoRemoteHolder.isResimulate()) {
            JOptionPane.showMessageDialog(this, "WARNING: Re-simulating each design will yield more accurate results but may increase computation time considerably!", "Warning!", JOptionPane.WARNING_MESSAGE);
            if (geckoRemoteHolder.isSimulationDone()) {
            }
        } else {
            geckoRemoteHolder.setCalculateInductanceCurrentForFirstInductor(false);
            geckoRemoteHolder.setSimulationDone(false); // Reset data, must recalculate the simulation.
        }
    }//GEN-LAST:event_jCheckBoxReSimulateActionPerformed

    /**
     * Forwards the close button to ButtonCloseGecko.
     */
    private void jButtonCloseGeckoActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_jButtonCloseGeckoActionPerformed
        ButtonCloseGecko();
    }//GEN-LAST:event_jButtonCloseGeckoActionPerformed

    /**
     * Forwards the disconnect button to ButtonDisconnectFromGecko.
     */
    private void jButtonDisconnectFromGeckoActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_jButtonDisconnectFromGeckoActionPerformed

        ButtonDisconnectFromGecko();
    }//GEN-LAST:event_jButtonDisconnectFromGeckoActionPerformed

    private void jTextFieldFundamentalFreqActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_jTextFieldFundamentalFreqActionPerformed
                                                  
    }//GEN-LAST:event_jTextFieldFundamentalFreqActionPerformed

    private void jTextFieldMaxFreqActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_jTextFieldMaxFreqActionPerformed
                                                  
    }//GEN-LAST:event_jTextFieldMaxFreqActionPerformed

    private void jTextFieldFundamentalFreqMouseExited(java.awt.event.MouseEvent evt) {                                                      
       
    }                                                     

    /**
     * Keeps fundamentalFreq in step with the field. This value is the divisor in the max-frequency
     * clamp and sets the period length used for waveform import.
     */
    private void jTextFieldFundamentalFreqPropertyChange(java.beans.PropertyChangeEvent evt) {
        try {
            fundamentalFreq = ((Number) ((JFormattedTextField) jTextFieldFundamentalFreq).getValue()).doubleValue();
        } catch (NumberFormatException ex) {
            emittError("Fundamental Waveform Frequency!");
            return;
        }
    }
    
    /**
     * Caps MaxFrequency at 10000 times the fundamental. For example, with fundamental 50 and max
     * 600000, ceil(12000) is greater than 10000, so max becomes 500000. Writing the new value
     * fires this handler again, and ceil(10000) no longer exceeds the limit, so the recursion
     * stops.
     */
    private void jTextFieldMaxFreqPropertyChange(java.beans.PropertyChangeEvent evt) {
        try {
            MaxFrequency = ((Number) ((JFormattedTextField) jTextFieldMaxFreq).getValue()).doubleValue();
        } catch (NumberFormatException ex) {
            emittError("Max. Waveform Frequency!");
            return;
        }        
        if (Math.ceil(MaxFrequency / fundamentalFreq)>10000){
            MaxFrequency =  Math.floor(fundamentalFreq * 10000);
            ((JFormattedTextField) jTextFieldMaxFreq).setValue(MaxFrequency);
        }                
    }
    
    private void jRadioButtonFluxCurrentActionPerformed(java.awt.event.ActionEvent evt) {
        
    }
    
    private void jRadioButtonFluxVoltageActionPerformed(java.awt.event.ActionEvent evt) {
        
    }
        
    
    @Override
    public void setMagneticParametrization(boolean magnetic) {
    }

    /**
     * Enables or disables the close and disconnect buttons together.
     */
    @Override
    protected void EnableCloseDisconnectFromGecko(boolean enabled) {
        jButtonDisconnectFromGecko.setEnabled(enabled);
        jButtonCloseGecko.setEnabled(enabled);
    }

    /**
     * Re-derives the enabled state as a chain: send requires start, simulation requires send and
     * start, and load requires all three. The load button is shown only in model-component mode,
     * and the resimulate checkbox only outside it. The manual inductance field and its labels are
     * hidden here.
     */
    @Override
    public void initializePanel() {
        setSendInductanceBlockEnabled(geckoRemoteHolder.isStartGeckoCircuits());
        setSimulationBlockEnabled(geckoRemoteHolder.isSendInductanceDone() && geckoRemoteHolder.isStartGeckoCircuits());
        setLoadBlockEnabled(geckoRemoteHolder.isSimulationDone() && geckoRemoteHolder.isSendInductanceDone() && geckoRemoteHolder.isStartGeckoCircuits());
        jButtonLoadVoltageCurrentFromGecko.setVisible(global.isModelComponent());
        jCheckBoxReSimulate.setVisible(!global.isModelComponent());
        jTextFieldInductance.setVisible(false);
        jLabel13.setVisible(false);
        jLabel14.setVisible(false);
    }

    /**
     * Registers input widgets in inputFieldsMap under fixed keys. Some keys differ from the field
     * names, and only the current radio button of the flux pair is registered.
     */
    @Override
    public final void initFieldsMap() {
        inputFieldsMap.put("fundamentalFreq", jTextFieldFundamentalFreq);        
        inputFieldsMap.put("MaxFrequency", jTextFieldMaxFreq);
        inputFieldsMap.put("inductance", jTextFieldInductance);
        inputFieldsMap.put("inductorCurrentName", jTextFieldInductorCurrentName);
        inputFieldsMap.put("inductorLabel", jTextFieldInductorLabel);
        inputFieldsMap.put("inductorVoltageName", jTextFieldInductorVoltageName);
        inputFieldsMap.put("simulationTime", jTextFieldSimulationTime);
        inputFieldsMap.put("simulationTimeStep", jTextFieldSimulationTimeStep);
        inputFieldsMap.put("waveformShape", jComboBoxImportWaveformShape);
        inputFieldsMap.put("FluxFromCurrent", jRadioButtonFluxCurrent);
    }

    /**
     * Model updates are delegated entirely to RecalculateInductance.
     */
    @Override
    void updateGeckoModel(MagneticComponent component) {
        RecalculateInductance(component);
    }

    @Override
    JComboBox getShapeCombo() {
        return jComboBoxImportWaveformShape;
    }

    /**
     * Passes the selected entry's display text, not its index, to ReadImportWaveformShape, so
     * renaming a combo entry changes the string it receives.
     */
    @Override
    protected void doComboAction() {
        // Get selected item:
        String importWaveformShape = (String) jComboBoxImportWaveformShape.getSelectedItem();
        ReadImportWaveformShape(importWaveformShape);
    }

    /**
     * If loading is not yet done, model-component mode returns without changes. Otherwise the
     * waveforms are fetched from the simulation, and that call does not apply them to the
     * inductor; cacheWaveformsFromCircuits sets loadWaveformsDone, so the next refresh applies the
     * cache.
     */
    @Override
    public void refreshWaveform(IWaveformCalculations inductor) {
        if (!geckoRemoteHolder.isLoadWaveformsDone()) {
            if (global.isModelComponent()) {
                return;
            }
            cacheWaveformsFromCircuits();
        } else {
            applyCachedWaveform(inductor);
        }
    }
    /**
     * Always passes the cached current and voltage, which can be null if nothing was loaded. Flux
     * density then comes from the file cache, or is computed only when the waveform for the
     * selected unit type exists.
     */
    @Override
    void applyCachedWaveform(IWaveformCalculations inductor) {
        inductor.setCurrentWaveform(waveformCurrent);
        inductor.setVoltageWaveform(waveformVoltage);        
        if (cachedFromGmw)
        {
            inductor.setFluxDensityWaveform(fluxDensity);
        }
        else
            // Calculate Flux Density
        {
            if ((getUnitType() == UnitType.CURRENT && waveformCurrent != null) || (getUnitType() == UnitType.VOLTAGE && waveformVoltage != null))
            {
                inductor.calculateFluxDensityWaveform(this.getUnitType()); 
            }
        }
    }

    /**
     * Loads a flux-density waveform from the file context and pushes it into mc. It then has mc
     * derive current and voltage, caches those waveforms and notifies listeners.
     */
    @Override
    void readFileCache(WaveformContext wfc)
    {
        // Setting this flag makes applyCachedWaveform reuse this file-loaded flux density instead
        // of recomputing it.
        cachedFromGmw = true;
        double [] time = wfc.getWaveformTimePoints();
        float [] data = wfc.getWaveformDataPoints();
        fluxDensity = createWaveform("single flux", UnitType.FLUXDENSITY, time, data);
        mc.setFluxDensityWaveform(fluxDensity);            
        mc.calculateCurrentAndVoltage(false);
        // mc must be an Inductor at this point, otherwise the cast throws ClassCastException. The
        // cached waveforms are the ones calculateCurrentAndVoltage just produced.
        Inductor ind = (Inductor) mc;
        waveformCurrent = ind.currentWaveform;
        waveformVoltage = ind.voltageWaveform;
        emitMagneticComponentChange(wfc, null);
    }
    // Variables declaration - do not modify//GEN-BEGIN:variables
    private javax.swing.ButtonGroup buttonGroup1;
    private javax.swing.JButton jButtonCloseGecko;
    private javax.swing.JButton jButtonDisconnectFromGecko;
    private javax.swing.JButton jButtonInfo;
    private javax.swing.JButton jButtonLoadVoltageCurrentFromGecko;
    private javax.swing.JButton jButtonSendInductanceGeckoCIRCUITS;
    private javax.swing.JButton jButtonStartGeckoCIRCUITS;
    private javax.swing.JButton jButtonStartSimulation;
    private javax.swing.JCheckBox jCheckBoxReSimulate;
    private javax.swing.JComboBox<String> jComboBoxImportWaveformShape;
    private javax.swing.JLabel jLabel10;
    private javax.swing.JLabel jLabel11;
    private javax.swing.JLabel jLabel12;
    private javax.swing.JLabel jLabel13;
    private javax.swing.JLabel jLabel14;
    private javax.swing.JLabel jLabel15;
    private javax.swing.JLabel jLabel17;
    private javax.swing.JLabel jLabel18;
    private javax.swing.JLabel jLabel3;
    private javax.swing.JLabel jLabel4;
    private javax.swing.JLabel jLabel5;
    private javax.swing.JLabel jLabel6;
    private javax.swing.JLabel jLabel7;
    private javax.swing.JLabel jLabel8;
    private javax.swing.JLabel jLabel9;
    private javax.swing.JRadioButton jRadioButtonFluxCurrent;
    private javax.swing.JRadioButton jRadioButtonFluxVoltage;
    /**
     * The numeric fields are declared as JTextField but created as JFormattedTextField in
     * initComponents, which is why value access is always preceded by a cast.
     */
    private javax.swing.JTextField jTextFieldFundamentalFreq;
    private javax.swing.JTextField jTextFieldInductance;
    private javax.swing.JTextField jTextFieldInductorCurrentName;
    private javax.swing.JTextField jTextFieldInductorLabel;
    private javax.swing.JTextField jTextFieldInductorVoltageName;
    private javax.swing.JTextField jTextFieldMaxFreq;
    private javax.swing.JTextField jTextFieldSimulationTime;
    private javax.swing.JTextField jTextFieldSimulationTimeStep;
    // End of variables declaration//GEN-END:variables
}

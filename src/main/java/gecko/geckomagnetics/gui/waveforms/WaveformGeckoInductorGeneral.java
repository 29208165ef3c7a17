/*
 * Swing panel that drives a GeckoCIRCUITS simulation of a general multi-winding inductor and turns
 * the results into waveforms for the design. The user connects and then sends the component to the
 * circuit as a multiwinding reluctance model, either the model component itself or a DNIGImple
 * built from the winding design contexts. The user then sets time step, simulation time and
 * frequencies and starts the simulation. cacheWaveformsFromCircuits reads voltage and current per
 * reluctance label, plus flux density and MMF per core leg, over the last fundamental period into
 * cachedWaveform, which applyCachedWaveform and refreshWaveform hand to the inductor. The send
 * step writes componentLabel and wt, and the read step reuses both, so it reads the circuit built
 * by the most recent send.
 */
package gecko.geckomagnetics.gui.waveforms;

import com.google.common.collect.ImmutableMap;

import gecko.geckomagnetics.CoreLeg;
import gecko.geckomagnetics.IWaveformCalculations;
import gecko.geckomagnetics.cores.UniqueLeg;
import gecko.geckomagnetics.gui.DesignContexts;
import gecko.geckomagnetics.gui.circuitswrapper.CircuitsHelper;
import gecko.geckomagnetics.gui.waveforms.GeckoCircuitMultiphaseModeler.MetaReluctance;
import gecko.geckomagnetics.gui.waveforms.GeckoCircuitMultiphaseModeler.MetaWinding;
import gecko.geckomagnetics.gui.windings.WindingDesignContext;
import gecko.geckomagnetics.magcomponent.InductorGeneral;
import gecko.geckomagnetics.magcomponent.MagneticComponent;
import gecko.geckomagnetics.waveforms.CurrentVoltagePair;
import gecko.geckomagnetics.waveforms.Waveform;
import gecko.geckomagnetics.waveforms.WaveformCollection;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.beans.PropertyVetoException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.swing.DefaultComboBoxModel;
import javax.swing.GroupLayout;
import javax.swing.GroupLayout.Alignment;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JFormattedTextField;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JTextField;
import javax.swing.LayoutStyle.ComponentPlacement;
import javax.swing.SwingConstants;

/**
 * WaveformGECKO panel for InductorGeneral; the connection, simulation and reading helpers it calls
 * are inherited, and several enable hooks are overridden as no-ops.
 */
public class WaveformGeckoInductorGeneral extends WaveformGECKO {

    /**
     * Last waveforms read from the circuit; null until cacheWaveformsFromCircuits has run, and
     * replaced as a whole on every call.
     */
    protected WaveformCollection cachedWaveform;

    /**
     * Step width that setDefaultValues writes to both the step field and simulationTimeStep; it
     * differs from the 20e-6 text that initComponents shows.
     */
    private static double DEFAULT_SIM_TIME_STEP = 1e-7;
    private static String DEFAULT_INDUCTOR_LABEL = "L.1";

    /**
     * Windings sent with the latest model update; cacheWaveformsFromCircuits builds its modeler
     * from this list and componentLabel, so it derives names from the same inputs the send used.
     */
    private List<MetaWinding> wt;
    /**
     * Chooses between the ideal per-leg update and the nonlinear update; it is reset to false
     * right before each use.
     */
    private boolean ideal;

    /** Creates new form WaveformGeckoInductorGeneral
     */
    WaveformGeckoInductorGeneral() {
        // Only builds and wires the widgets; the numeric values the handlers read come from
        // setDefaultValues or from user edits.
        initComponents();
    }

    /**
     * Creates every widget, connects each listener to its private handler and arranges everything
     * in a GroupLayout. The formatted fields use the inherited numberFormat, so getValue yields a
     * Number, which the handlers cast.
     */
    private void initComponents() {
        jButtonStartGeckoCIRCUITS = new JButton();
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
        jComboBoxImportWaveformShape = new JComboBox<String>();
        jButtonInfo = new JButton();
        jButtonLoadVoltageCurrentFromGecko = new JButton();
        jLabel12 = new JLabel();
        jCheckBoxReSimulate = new JCheckBox();
        jButtonDisconnectFromGecko = new JButton();
        jButtonCloseGecko = new JButton();
        jLabel17 = new JLabel();
        jLabel18 = new JLabel();
        jTextFieldMaxFreq = new JFormattedTextField(numberFormat);
        jLabel3 = new JLabel();
        jTextFieldInductorLabel = new JTextField();

        jButtonStartGeckoCIRCUITS.setText("Start/Connect to GeckoCIRCUITS");
        jButtonStartGeckoCIRCUITS.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                jButtonStartGeckoCIRCUITSActionPerformed(evt);
            }
        });

        jLabel6.setText("Simulation Step Width [dt]:");

        jTextFieldSimulationTimeStep.setHorizontalAlignment(SwingConstants.RIGHT);
        // Initial display text only; setDefaultValues later sets the field values from the class
        // defaults.
        jTextFieldSimulationTimeStep.setText("20e-6");

        jLabel7.setText("s");

        jTextFieldSimulationTime.setHorizontalAlignment(SwingConstants.RIGHT);
        jTextFieldSimulationTime.setText("100e-3");

        jLabel8.setText("Simulation Time [t_SIM]:");

        jTextFieldFundamentalFreq.setHorizontalAlignment(SwingConstants.RIGHT);
        jTextFieldFundamentalFreq.setText("50");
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
        jTextFieldFundamentalFreq.addPropertyChangeListener(new PropertyChangeListener() {
            public void propertyChange(PropertyChangeEvent evt) {
                jTextFieldFundamentalFreqPropertyChange(evt);
            }
        });

        jLabel9.setText("Fundamental Waveform Frequency:");

        jLabel10.setText("s");

        jLabel11.setText("Hz");

        jButtonSendInductanceGeckoCIRCUITS.setText("Update / Create Model");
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

        // doComboAction hands the selected label text unchanged to ReadImportWaveformShape, so
        // editing a label here changes the string that method receives.
        jComboBoxImportWaveformShape.setModel(new DefaultComboBoxModel<String>(
            new String[] {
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

        // Starts selected and disabled; setDefaultValues clears it and syncs geckoRemoteHolder,
        // and initializePanel hides it in model-component mode.
        jCheckBoxReSimulate.setSelected(true);
        jCheckBoxReSimulate.setText("Re‐simulate each design in GeckoCIRCUITS");
        jCheckBoxReSimulate.setEnabled(false);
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
        // Each value change runs the frequency-ratio cap in jTextFieldMaxFreqPropertyChange.
        jTextFieldMaxFreq.addPropertyChangeListener(new PropertyChangeListener() {
            public void propertyChange(PropertyChangeEvent evt) {
                jTextFieldMaxFreqPropertyChange(evt);
            }
        });

        jLabel3.setText("Inductor Label in GeckoCIRCUITS:");

        // Read as componentLabel each time a model is sent; the text goes to
        // GeckoCircuitMultiphaseModeler exactly as entered.
        jTextFieldInductorLabel.setText("MW.1");
        jTextFieldInductorLabel.setToolTipText("To select more than one inductor enter \"L1;L2;L3\", for example");

        // Horizontal layout places labels, value fields and unit labels in three columns, with the
        // buttons stretched to full width underneath.
        GroupLayout layout = new GroupLayout(this);
        this.setLayout(layout);
        layout.setHorizontalGroup(
            layout.createParallelGroup(Alignment.LEADING)
                .addGroup(layout.createSequentialGroup()
                    .addGroup(layout.createParallelGroup(Alignment.LEADING)
                        .addComponent(jLabel9)
                        .addComponent(jLabel8)
                        .addComponent(jLabel6)
                        .addGroup(layout.createSequentialGroup()
                            .addContainerGap()
                            .addComponent(jLabel3)))
                    .addPreferredGap(ComponentPlacement.RELATED, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                    .addGroup(layout.createParallelGroup(Alignment.LEADING, false)
                        .addComponent(jTextFieldSimulationTimeStep, GroupLayout.DEFAULT_SIZE, 72, Short.MAX_VALUE)
                        .addComponent(jTextFieldSimulationTime, GroupLayout.DEFAULT_SIZE, 72, Short.MAX_VALUE)
                        .addComponent(jTextFieldFundamentalFreq, GroupLayout.DEFAULT_SIZE, 72, Short.MAX_VALUE)
                        .addGroup(layout.createSequentialGroup()
                            .addGap(6, 6, 6)
                            .addComponent(jTextFieldInductorLabel)))
                    .addGap(4, 4, 4)
                    .addGroup(layout.createParallelGroup(Alignment.LEADING)
                        .addComponent(jLabel7)
                        .addComponent(jLabel10, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                        .addComponent(jLabel11)))
                .addGroup(layout.createSequentialGroup()
                    .addComponent(jLabel17)
                    .addPreferredGap(ComponentPlacement.UNRELATED)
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
                    .addPreferredGap(ComponentPlacement.UNRELATED)
                    .addComponent(jButtonDisconnectFromGecko, GroupLayout.PREFERRED_SIZE, 0, Short.MAX_VALUE)
                    .addContainerGap())
                .addGroup(layout.createSequentialGroup()
                    .addGroup(layout.createParallelGroup(Alignment.LEADING)
                        .addComponent(jCheckBoxReSimulate)
                        .addComponent(jLabel12))
                    .addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
                .addGroup(layout.createSequentialGroup()
                    .addGroup(layout.createParallelGroup(Alignment.TRAILING)
                        .addComponent(jButtonStartSimulation, Alignment.LEADING, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                        .addGroup(Alignment.LEADING, layout.createSequentialGroup()
                            .addComponent(jComboBoxImportWaveformShape, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                            .addPreferredGap(ComponentPlacement.RELATED, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                            .addComponent(jButtonInfo, GroupLayout.PREFERRED_SIZE, 78, GroupLayout.PREFERRED_SIZE)))
                    .addContainerGap())
                .addGroup(layout.createSequentialGroup()
                    .addComponent(jButtonLoadVoltageCurrentFromGecko, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                    .addContainerGap())
        );
        // Vertical order follows the workflow: connect, label and model update, simulation
        // parameters, re-simulate option and start, shape choice, maximum frequency and load, then
        // close/disconnect.
        layout.setVerticalGroup(
            layout.createParallelGroup(Alignment.LEADING)
                .addGroup(layout.createSequentialGroup()
                    .addComponent(jButtonStartGeckoCIRCUITS, GroupLayout.PREFERRED_SIZE, 23, GroupLayout.PREFERRED_SIZE)
                    .addGap(44, 44, 44)
                    .addGroup(layout.createParallelGroup(Alignment.BASELINE)
                        .addComponent(jTextFieldInductorLabel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                        .addComponent(jLabel3))
                    .addGap(10, 10, 10)
                    .addComponent(jButtonSendInductanceGeckoCIRCUITS)
                    .addPreferredGap(ComponentPlacement.UNRELATED)
                    .addGroup(layout.createParallelGroup(Alignment.BASELINE)
                        .addComponent(jTextFieldSimulationTimeStep, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                        .addComponent(jLabel7)
                        .addComponent(jLabel6))
                    .addPreferredGap(ComponentPlacement.RELATED)
                    .addGroup(layout.createParallelGroup(Alignment.BASELINE)
                        .addComponent(jTextFieldSimulationTime, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                        .addComponent(jLabel10)
                        .addComponent(jLabel8))
                    .addPreferredGap(ComponentPlacement.RELATED)
                    .addGroup(layout.createParallelGroup(Alignment.BASELINE)
                        .addComponent(jTextFieldFundamentalFreq, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                        .addComponent(jLabel11)
                        .addComponent(jLabel9))
                    .addGap(38, 38, 38)
                    .addComponent(jCheckBoxReSimulate)
                    .addPreferredGap(ComponentPlacement.RELATED)
                    .addComponent(jButtonStartSimulation)
                    .addPreferredGap(ComponentPlacement.RELATED)
                    .addComponent(jLabel12)
                    .addPreferredGap(ComponentPlacement.RELATED)
                    .addGroup(layout.createParallelGroup(Alignment.BASELINE)
                        .addComponent(jComboBoxImportWaveformShape, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                        .addComponent(jButtonInfo))
                    .addPreferredGap(ComponentPlacement.UNRELATED)
                    .addGroup(layout.createParallelGroup(Alignment.BASELINE)
                        .addComponent(jLabel17)
                        .addComponent(jLabel18)
                        .addComponent(jTextFieldMaxFreq, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                    .addPreferredGap(ComponentPlacement.UNRELATED)
                    .addComponent(jButtonLoadVoltageCurrentFromGecko, GroupLayout.PREFERRED_SIZE, 25, GroupLayout.PREFERRED_SIZE)
                    .addPreferredGap(ComponentPlacement.UNRELATED)
                    .addGroup(layout.createParallelGroup(Alignment.LEADING)
                        .addComponent(jButtonDisconnectFromGecko)
                        .addComponent(jButtonCloseGecko))
                    .addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
        );
    }

    private void jButtonStartGeckoCIRCUITSActionPerformed(ActionEvent evt) {
        startGeckoCIRCUITS();
    }

    private void jTextFieldFundamentalFreqMouseExited(MouseEvent evt) {
    }

    private void jTextFieldFundamentalFreqActionPerformed(ActionEvent evt) {
    }

    private void jTextFieldFundamentalFreqPropertyChange(PropertyChangeEvent evt) {
        // Other property names are ignored, so only value changes reach fundamentalFreq.
        if (!"value".equals(evt.getPropertyName())) {
            return;
        }

        try {
            // getValue is null while no value has been set or committed; that case ends in the
            // NullPointerException branch and leaves fundamentalFreq unchanged.
            fundamentalFreq = ((Number) jTextFieldFundamentalFreq.getValue()).doubleValue();
        } catch (NumberFormatException ex) {
            emittError("Fundamental Waveform Frequency!");
        } catch (java.lang.NullPointerException npe) {
            emittError("Nullpointer at Fundamental Waveform Frequency!");
        }

    }

    private void jButtonSendInductanceGeckoCIRCUITSActionPerformed(ActionEvent evt) {
        sendMagComponentGeckoCIRCUITS();
    }

    /**
     * Reads both parameters before starting. Each failure reports an error, sets the start flag on
     * geckoRemoteHolder to false and returns, so a bad simulation time means the step field is
     * never read.
     */
    private void jButtonStartSimulationActionPerformed(ActionEvent evt) {
        try {
            simulationTime = ((Number) jTextFieldSimulationTime.getValue()).doubleValue();
        } catch (NumberFormatException | NullPointerException ex) {
            emittError("Invalid Simulation Time!");
            geckoRemoteHolder.setStartSimulation(false);

            return;
        }

        try {
            simulationTimeStep = ((Number) jTextFieldSimulationTimeStep.getValue()).doubleValue();
        } catch (NumberFormatException | NullPointerException ex) {
            emittError("Invalid Simulation Time Step!");
            geckoRemoteHolder.setStartSimulation(false);

            return;
        }

        // Any Throwable from startSimulation, checked or not, first sets the start flag to false
        // and is then rethrown unchanged.
        try {
            startSimulation();
        } catch (Throwable ex) {
            geckoRemoteHolder.setStartSimulation(false);
            throw ex;
        }
    }

    private void jComboBoxImportWaveformShapeActionPerformed(ActionEvent evt) {
        doComboAction();
    }

    private void jButtonInfoActionPerformed(ActionEvent evt) {
        JOptionPane.showMessageDialog(this, "Not implemented yet.", "Information.", JOptionPane.INFORMATION_MESSAGE);
    }

    private void jButtonLoadVoltageCurrentFromGeckoActionPerformed(ActionEvent evt) {
        loadVoltageAndCurrentFromGeckoCIRCUITS();
    }

    /**
     * setDefaultValues also calls this with a null event; the event is never used, only the
     * checkbox state.
     */
    private void jCheckBoxReSimulateActionPerformed(ActionEvent evt) {
        geckoRemoteHolder.setResimulate(jCheckBoxReSimulate.isSelected());

        // Turning re-simulation on only shows a warning; turning it off sets both the
        // first-inductor current flag and the simulation-done flag of the holder to false.
        if (geckoRemoteHolder.isResimulate()) {
            JOptionPane.showMessageDialog(this, "WARNING: Re-simulating each design will yield more accurate results but may increase computation time considerably!", "Warning!", JOptionPane.WARNING_MESSAGE);

            if (geckoRemoteHolder.isSimulationDone()) {
            }
        } else {
            geckoRemoteHolder.setCalculateInductanceCurrentForFirstInductor(false);
            geckoRemoteHolder.setSimulationDone(false);
        }

    }

    private void jButtonDisconnectFromGeckoActionPerformed(ActionEvent evt) {
        ButtonDisconnectFromGecko();
    }

    private void jButtonCloseGeckoActionPerformed(ActionEvent evt) {
        ButtonCloseGecko();
    }

    private void jTextFieldMaxFreqActionPerformed(ActionEvent evt) {
    }

    /**
     * Reacts only to value changes: it stores MaxFrequency and then applies the cap below.
     */
    private void jTextFieldMaxFreqPropertyChange(PropertyChangeEvent evt) {
        if (!"value".equals(evt.getPropertyName())) {
            return;
        }

        try {
            MaxFrequency = ((Number) jTextFieldMaxFreq.getValue()).doubleValue();
        } catch (NumberFormatException ex) {
            emittError("Max. Waveform Frequency!");
            return;
        }

        // Caps the ratio of maximum to fundamental frequency at 10000. Example: with 50 Hz and an
        // entry of 1e6 Hz, ceil(20000) > 10000, so MaxFrequency becomes floor(50*10000) = 500000
        // and is written back. That setValue re-enters this handler, where 500000/50 = 10000 is
        // not above the cap, so it stops. With fundamentalFreq at 0, a positive entry divides to
        // Infinity and is cut to 0.
        if ((Math.ceil(MaxFrequency / fundamentalFreq)) > 10000) {
            MaxFrequency = Math.floor(fundamentalFreq * 10000);
            jTextFieldMaxFreq.setValue(MaxFrequency);
        }

    }

    /**
     * This override and the next three ignore enable/disable requests from the superclass, so this
     * panel's controls keep their state.
     */
    @Override
    protected void setSendInductanceBlockEnabled(boolean enabled) {
        return;
    }

    @Override
    protected void setSimulationBlockEnabled(boolean enabled) {
        return;
    }

    @Override
    protected void setLoadBlockEnabled(boolean enabled) {
        return;
    }

    @Override
    protected void EnableCloseDisconnectFromGecko(boolean enabled) {
        return;
    }

    @Override
    public void setMagneticParametrization(boolean magnetic) {
    }

    @Override
    public void initializePanel() {
        // In model-component mode only the load button is shown; otherwise only the re-simulate
        // checkbox is shown.
        boolean model = global.isModelComponent();
        jButtonLoadVoltageCurrentFromGecko.setVisible(model);
        jCheckBoxReSimulate.setVisible(!model);
    }

    @Override
    protected void initFieldsMap() {
        return;
    }

    // Variables declaration - do not modify
    private JButton jButtonCloseGecko;
    private JButton jButtonDisconnectFromGecko;
    private JButton jButtonInfo;
    private JButton jButtonLoadVoltageCurrentFromGecko;
    private JButton jButtonSendInductanceGeckoCIRCUITS;
    private JButton jButtonStartGeckoCIRCUITS;
    private JButton jButtonStartSimulation;
    private JCheckBox jCheckBoxReSimulate;
    private JComboBox<String> jComboBoxImportWaveformShape;
    private JLabel jLabel10;
    private JLabel jLabel11;
    private JLabel jLabel12;
    private JLabel jLabel17;
    private JLabel jLabel18;
    private JLabel jLabel3;
    private JLabel jLabel6;
    private JLabel jLabel7;
    private JLabel jLabel8;
    private JLabel jLabel9;
    private JFormattedTextField jTextFieldFundamentalFreq;
    private JTextField jTextFieldInductorLabel;
    private JFormattedTextField jTextFieldMaxFreq;
    private JFormattedTextField jTextFieldSimulationTime;
    private JFormattedTextField jTextFieldSimulationTimeStep;
    // End of variables declaration

    @Override
    protected void sendMagComponentGeckoCIRCUITS() {
        // use the model component itself, otherwise a dummy built from the winding contexts.
        DummyNPhaseInductorGeneral comp;

        // InductorGeneral is a DummyNPhaseInductorGeneral, so mc is sent directly; if mc is not an
        // InductorGeneral here, the cast throws ClassCastException.
        if (global.isModelComponent()) {
            comp = (InductorGeneral) mc;
        } else {
            comp = createDummy();
        }

        sendMagComponentGeckoCIRCUITSInternal(comp);
    }

    protected void sendMagComponentGeckoCIRCUITSInternal(DummyNPhaseInductorGeneral comp) {
        // Without a connection the method does nothing and keeps componentLabel and wt from the
        // previous send.
        if (geckoCircuits != null) {
            componentLabel = jTextFieldInductorLabel.getText();
            wt = comp.getCircuitsReluctances();

            // A new modeler is built for every send from the current label and windings; the
            // registered listener lets the user veto replacing an existing block.
            GeckoCircuitMultiphaseModeler mm = new GeckoCircuitMultiphaseModeler(geckoCircuits, componentLabel, wt);
            mm.registerConfirmationListener(this::listenForExistingComponent);
            // the ideal model is currently never used; always the nonlinear one.
            ideal = false;

            if (ideal) {
                mm.updateCreateIdeal(wt, comp.getLegReluctances());
            } else {
                // Each leg's nonlinear reluctance is passed as a string keyed by leg, together
                // with the windings, to updateCreateNonLinear.
                Map<UniqueLeg, String> relStrings = comp.getNonlinearReluctancesPerLeg();
                mm.updateCreateNonLinear(wt, relStrings);
            }
        }
    }

    /**
     * Acts only in model-component mode and only on the "replacing" event. Any answer other than
     * Yes, including closing the dialog, throws PropertyVetoException back to the modeler.
     */
    private void listenForExistingComponent(PropertyChangeEvent ev) throws PropertyVetoException {
        if (global.isModelComponent()) {
            if ("replacing".equals(ev.getPropertyName())) {
                int res = JOptionPane.showConfirmDialog(this, "Overwrite existing multiwindings module?", "Replace?", JOptionPane.YES_NO_OPTION);
                if (res != JOptionPane.YES_OPTION) {
                    throw new PropertyVetoException("nope", ev);
                }
            }
        }
    }

    @Override
    public void refreshWaveform(IWaveformCalculations inductor) {
        // Model-component mode reuses the cachedWaveform from the last read and emits a waveform
        // context. Otherwise each call updates the circuit from this inductor, runs a full
        // simulation and reads fresh waveforms, in that order. Reading before the update and
        // simulation would return the previous design's results.
        if (global.isModelComponent()) {
            applyCachedWaveform(inductor);
            this.emitWaveformContext(inductor);
        } else {
            // The inductor must be a MagneticComponent that is also a DummyNPhaseInductorGeneral,
            // because updateGeckoModel casts it a second time.
            this.updateGeckoModel((MagneticComponent) inductor);
            startSimulation();
            cacheWaveformsFromCircuits();
            inductor.setWaveforms(cachedWaveform);
        }
    }

    @Override
    public void cacheWaveformsFromCircuits() {
        // Built from the componentLabel and wt of the last send, so the label, voltage, current,
        // flux and MMF names come from the same inputs that send used.
        GeckoCircuitMultiphaseModeler mm = new GeckoCircuitMultiphaseModeler(geckoCircuits, componentLabel, wt);
        Map<String, CoreLeg> labels = mm.relnames();
        ImmutableMap.Builder<CurrentVoltagePair, UniqueLeg> cvpsbl = ImmutableMap.builder();
        double stepWidth = geckoCircuits.get_dt();
        double simulationEndTime = geckoCircuits.getSimulationTime() - stepWidth;
        // The read window covers one fundamental period ending one step before the simulation end,
        // widened by two steps. Example: dt 1e-6 s, simulation time 0.1 s and 50 Hz give an end of
        // 0.099999 s and a start of 0.099999 - 0.02 - 0.000002 = 0.079997 s. If the simulation is
        // shorter than one period, the start is negative.
        double t_start = simulationEndTime - 1 / fundamentalFreq - 2 * stepWidth;
        // One CurrentVoltagePair per reluctance label from relnames, each mapped to the UniqueLeg
        // converted from its legacy CoreLeg.
        for (Map.Entry<String, CoreLeg> e : labels.entrySet()) {
            // read both
            String vname = CircuitsHelper.removeSubName(mm.voltName(e.getKey()));
            // Names come from the modeler and pass through CircuitsHelper.removeSubName before the
            // circuit is queried.
            Waveform voltage = readVoltage(vname, t_start, simulationEndTime, false);
            String cname = CircuitsHelper.removeSubName(mm.ampName(e.getKey()));
            Waveform current = readCurrent(cname, t_start, simulationEndTime);
            cvpsbl.put(new CurrentVoltagePair(e.getKey(), current, voltage), UniqueLeg.fromLegacy(e.getValue()));
        }

        ImmutableMap.Builder<UniqueLeg, Waveform> fbl = ImmutableMap.builder();
        ImmutableMap.Builder<UniqueLeg, Waveform> mmbl = ImmutableMap.builder();
        // Flux density and MMF are read for every UniqueLeg value, whether or not a winding sits
        // on that leg.
        for (UniqueLeg leg : UniqueLeg.values()) {
            // read both
            String fname = CircuitsHelper.removeSubName(mm.fluxName(leg.name()));
            Waveform flux = readFluxDensity(fname, fname, 1.0, t_start, simulationEndTime);
            fbl.put(leg, flux);
            String mmfname = CircuitsHelper.removeSubName(mm.mmfName(leg.name()));
            Waveform mmf = readMMF(mmfname, mmfname, t_start, simulationEndTime);
            mmbl.put(leg, mmf);
        }

        // Combines the per-label current/voltage pairs with the per-leg flux and MMF maps into one
        // collection that replaces the previous cache.
        cachedWaveform = WaveformCollection.mmf(cvpsbl.build(), fbl.build(), mmbl.build());

    }

    /**
     * Each default is written both to its field and to the backing variable. The fundamental
     * frequency is set before the maximum, so the cap run by the max field's value event already
     * sees the new fundamental.
     */
    @Override
    public void setDefaultValues() {
        simulationTimeStep = DEFAULT_SIM_TIME_STEP;
        jTextFieldSimulationTime.setValue(DEFAULT_SIM_TIME);
        simulationTime = DEFAULT_SIM_TIME;
        jTextFieldFundamentalFreq.setValue(DEFAULT_FREQ);
        fundamentalFreq = DEFAULT_FREQ;
        jTextFieldMaxFreq.setValue(DEFAULT_MAX_FREQ);
        MaxFrequency = DEFAULT_MAX_FREQ;
        jTextFieldSimulationTimeStep.setValue(DEFAULT_SIM_TIME_STEP);

        // Deselecting and then calling the handler with a null event pushes resimulate=false into
        // geckoRemoteHolder and clears its two flags, without the warning dialog that only a
        // selected box shows.
        jCheckBoxReSimulate.setSelected(false);
        this.jCheckBoxReSimulateActionPerformed(null);

        jComboBoxImportWaveformShape.setSelectedIndex(0);
    }

    @Override
    protected void setSimulationParameters(String componentLabel, String voltageLabel, String currentLabel, double dt, double tSim, double fundFreq, double maxFreq) {
    }

    @Override
    void updateGeckoModel(MagneticComponent component) {
        // Throws ClassCastException for components that are not a DummyNPhaseInductorGeneral.
        this.sendMagComponentGeckoCIRCUITSInternal((DummyNPhaseInductorGeneral) component);
    }

    @Override
    JComboBox getShapeCombo() {
        return jComboBoxImportWaveformShape;
    }

    @Override
    protected void doComboAction() {
        // The selected label text is the only input passed to ReadImportWaveformShape.
        String importWaveformShape = (String) jComboBoxImportWaveformShape.getSelectedItem();
        ReadImportWaveformShape(importWaveformShape);
    }

    /**
     * Builds a DNIGImple from the winding design contexts supplied by dc_supplier. It creates one
     * MetaWinding per context with the caption, the turn count from getEffectiveN(10000), the leg,
     * and one linear stray reluctance shared by all windings. Each of LEFT, CENTER and RIGHT gets
     * the same linear reluctance of 1 and the same nonlinear curve string.
     */
    private DummyNPhaseInductorGeneral createDummy() {
        DesignContexts dc = dc_supplier.get();
        int prim = 10000;
        List<MetaWinding> wds = new ArrayList<>();
        MetaReluctance emptystray = MetaReluctance.createLinear(1E30);
        // Raw iterator: each element is cast to WindingDesignContext, and an element of any other
        // type throws ClassCastException.
        Iterator iterator = dc.windings.contexts.iterator();
        while (iterator.hasNext()) {
            WindingDesignContext w = (WindingDesignContext) iterator.next();
            int n = w.commonParams.getEffectiveN(prim);
            UniqueLeg leg = w.commonParams.leg;
            wds.add(new MetaWinding(w.commonParams.caption, n, leg, emptystray));
        }
        String nonrelstring = "0 1\n 1e6 1";
        Map<UniqueLeg, String> metarelsnl = ImmutableMap.of(UniqueLeg.LEFT, nonrelstring, UniqueLeg.CENTER, nonrelstring, UniqueLeg.RIGHT, nonrelstring);
        MetaReluctance rel = MetaReluctance.createLinear(1);
        Map<UniqueLeg, MetaReluctance> metarels = ImmutableMap.of(UniqueLeg.LEFT, rel, UniqueLeg.CENTER, rel, UniqueLeg.RIGHT, rel);
        return new DNIGImple(wds, metarels, metarelsnl);
    }

    /**
     * Plain holder for DummyNPhaseInductorGeneral; the getters return the stored references
     * themselves, so callers see any later change to the winding list that was passed in.
     */
    static class DNIGImple implements DummyNPhaseInductorGeneral {
        
        private List<MetaWinding> metawindings;
        private Map<UniqueLeg, MetaReluctance> metarels;
        private Map<UniqueLeg, String> metarelsnl;

        public DNIGImple(List<MetaWinding> metawindings, Map<UniqueLeg, MetaReluctance> metarels, Map<UniqueLeg, String> metarelsnl) {
            this.metawindings = metawindings;
            this.metarels = metarels;
            this.metarelsnl = metarelsnl;
        }
        @Override
        public List<MetaWinding> getCircuitsReluctances() {
            return metawindings;
        }

        @Override
        public Map<UniqueLeg, MetaReluctance> getLegReluctances() {
            return metarels;
        }

        @Override
        public Map<UniqueLeg, String> getNonlinearReluctancesPerLeg() {
            return metarelsnl;
        }
    }

    @Override
    void applyCachedWaveform(IWaveformCalculations ind) {
        // Only an InductorGeneral receives the cache; any other IWaveformCalculations is left
        // untouched, and a null cache is passed on as it is.
        if(ind instanceof InductorGeneral) {
            ((InductorGeneral) ind).setWaveforms(cachedWaveform);
        }
    }

    @Override
    void readFileCache(WaveformContext wfc) {
        throw new UnsupportedOperationException("Not supported yet.");
    }
}

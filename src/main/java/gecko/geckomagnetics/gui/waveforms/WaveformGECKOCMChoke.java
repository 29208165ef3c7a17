/*
 * Runs a Swing panel that draws a two- or three-phase common mode choke into GeckoCIRCUITS, writes
 * the choke's reluctance data into it, starts the simulation and reads the resulting flux, current
 * and voltage waveforms back. Every element and scope name starts with the static CMCHOKE_LABEL
 * prefix. Both drawModelInGeckoCIRCUITS and updateModelInGeckoCIRCUITS refresh that prefix from
 * the label field, so the scope names written by createMeasurementBlock are the same names
 * cacheWaveformsFromCircuits later reads. The expected order is: connect, send the choke,
 * simulate, then cache the waveforms over the last fundamental period. Sending first tries an
 * update and falls back to drawing a new model. Cached waveforms reach a CMChoke through
 * applyCachedWaveform, from either the simulation or a file read by readFileCache; the
 * cachedFromGmw flag picks the source, and the enable state of the buttons follows the connection,
 * send and simulation flags kept in geckoRemoteHolder.
 */
package gecko.geckomagnetics.gui.waveforms;

import com.google.common.collect.ImmutableList;

import gecko.geckomagnetics.IWaveformCalculations;
import gecko.geckomagnetics.magcomponent.CMChoke;
import gecko.geckomagnetics.magcomponent.MagneticComponent;
import gecko.geckomagnetics.waveforms.CurrentVoltagePair;
import gecko.geckomagnetics.waveforms.Waveform;
import gecko.geckomagnetics.waveforms.WaveformCollection;

import java.awt.Dimension;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import javax.swing.JComboBox;
import javax.swing.JFormattedTextField;
import javax.swing.JOptionPane;

/**
 * Panel for the common mode choke. It overrides the enable groups, the default values and the
 * waveform caching of WaveformGECKO, and adds the drawing of the choke model. The inherited
 * component field mc is cast to CMChoke wherever choke-specific data such as reluctances, core
 * area or DC resistance is needed.
 */
public final class WaveformGECKOCMChoke extends WaveformGECKO {

	/**
	 * Voltage and current signal names; setDefaultValues gives them their defaults.
	 */
	String inductorVoltageName;
        String inductorCurrentName;

	/**
	 * Default step width of 1e-07 s. setDefaultValues writes it into the step field, replacing the
	 * 20e-6 text that initComponents puts there.
	 */
	private static double DEFAULT_SIM_TIME_STEP = 1e-07;
	private static String DEFAULT_INDUCTOR_LABEL = "L.1";
	private static String DEFAULT_VOLTAGE_NAME = "VL";
	private static String DEFAULT_CURRENT_NAME = "IL";
        /**
         * Default fundamental frequency in Hz. It sets both the field and fundamentalFreq, and
         * that value fixes the one-period capture window and the frequency of any generated
         * sources.
         */
        protected static double DEFAULT_FREQ = 50.0;        
        
        /**
         * Prefix of every GeckoCIRCUITS name this panel creates or reads: the label field's text
         * plus "_", so the default field gives "CM.1_". It is static, so all instances share the
         * last value written. It must be set before any of the name helpers is called, or the
         * names come out without the label.
         */
        private static String CMCHOKE_LABEL;
        /**
         * Waveforms assembled by cacheWaveformsFromCircuits. applyCachedWaveform hands them to the
         * choke whenever the cache did not come from a file.
         */
        private WaveformCollection cachedWaveforms; 
    
    
    
    
/**
 * Creates the widgets before initFieldsMap and setDefaultValues run, because both dereference
 * fields that initComponents assigns.
 */
public WaveformGECKOCMChoke() {

        super();
        initComponents();  
        initFieldsMap();                      
        
        
        
         // Overwrites the texts set in initComponents with the default values, and resets the
         // re-simulate checkbox and its flags.
         setDefaultValues();

        // All three enable groups start disabled. initializePanel later opens them step by step as
        // connection, send and simulation complete.
        setSendInductanceBlockEnabled(false);
        setSimulationBlockEnabled(false);
        setLoadBlockEnabled(false);


        // set the enable property of some fields
        // based on connection to GeckoCIRCUITS
        EnableCloseDisconnectFromGecko(geckoRemoteHolder.isStartGeckoCircuits());
        
    }    



/**
 * Resets step, time, fundamental and maximum frequency both in the fields and in the matching
 * inherited variables, so field and variable agree after a reset. The method is final, so the call
 * from the constructor cannot reach an override.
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
        
        // The component label gets its default, but the GeckoCIRCUITS names are built from
        // CMCHOKE_LABEL, which comes from the CM label field.
        componentLabel = DEFAULT_INDUCTOR_LABEL;
        ((JFormattedTextField) jTextFieldSimulationTimeStep).setValue(simulationTimeStep);

        inductorVoltageName = DEFAULT_VOLTAGE_NAME;
        inductorCurrentName = DEFAULT_CURRENT_NAME;

        // Unticks re-simulation and runs its handler directly with a null event. The handler then
        // takes its else branch and clears the simulation-done and first-inductor flags in
        // geckoRemoteHolder.
        jCheckBoxReSimulate.setSelected(false);
        jCheckBoxReSimulateActionPerformed(null);
        jComboBoxImportWaveformShape.setSelectedIndex(0);
    }

    /**
     * Enables the send button together with the label field, so the label can only be edited while
     * a choke can be sent.
     */
    @Override
    protected void setSendInductanceBlockEnabled(boolean enabled) {
        
        jButtonSendInductanceGeckoCIRCUITS.setEnabled(enabled);
        
        jTextFieldCMLabel.setEnabled(enabled);   
    }

    /**
     * Gates everything that feeds a simulation run: the start button, the time and step fields,
     * both frequency fields and the waveform shape combo.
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
     * Gates the info button and the load-from-GeckoCIRCUITS button. initializePanel enables them
     * only after connection, send and simulation are all done.
     */
    @Override
     protected void setLoadBlockEnabled(boolean enabled) {
        jButtonInfo.setEnabled(enabled);
        jButtonLoadVoltageCurrentFromGecko.setEnabled(enabled);
    }     
    
    
    /**
     * Reads one fundamental period of the simulated flux, winding currents and winding voltages
     * back from GeckoCIRCUITS and stores them on the choke and in cachedWaveforms. The third phase
     * is read only when the global setup has at least three phases outside model-component mode,
     * or when the component itself has three phases.
     */
    @Override
    public void cacheWaveformsFromCircuits(){
        CMChoke inductor = (CMChoke)mc;
        
        // Marks the cache as coming from the simulation, so applyCachedWaveform uses
        // cachedWaveforms rather than file data. The flag is cleared before any early return, so
        // on a failed parse or with no connection the previous cachedWaveforms is what gets
        // applied.
        cachedFromGmw = false;
        
        
        // get fundamental frequency from the input field
        try {
            
                // Re-reads the field so the capture window uses the frequency shown, even if no
                // property change has updated fundamentalFreq yet.
                fundamentalFreq = ((Number)
                ((JFormattedTextField) jTextFieldFundamentalFreq).getValue()).doubleValue();
            
        } catch (NumberFormatException ex) {
            emittError("Fundamental Waveform Frequency!");
            return;
        }
        
                  
        // Every read below needs a live connection; without one, only the error is reported.
        if (geckoCircuits != null) {
    
            ArrayList<Waveform> currentWaveforms = new ArrayList<Waveform>();
            ArrayList<Waveform> voltageWaveforms = new ArrayList<Waveform>();
            
            
            Waveform cmFluxWaveform = null;
            Waveform dmFluxWaveform1 = null;
            Waveform dmFluxWaveform2 = null;
            Waveform dmFluxWaveform3 = null;
             
            // This variable is simulation time - 1/Omega - 2*dt
            double t_start;
            double stepWidth;
            
            // The duration of the capturance of voltage 
            // and current is one period of the fundamental frequency      
            stepWidth = geckoCircuits.get_dt();
            double simulationEndTime = geckoCircuits.getSimulationTime() - stepWidth;        
            
            // Worked example for dt = 1e-7 s, a simulation time of 0.1 s and 50 Hz. The window end
            // is 0.1 − 1e-7 = 0.0999999 s, and the start is 0.0999999 − 0.02 − 2e-7 = 0.0799997 s,
            // one period plus two steps long.
            t_start = simulationEndTime - 1/fundamentalFreq - 2*stepWidth;        
            
            // read flux density
            if (inductor != null){
                // Dividing the scoped flux by the laminated core cross-section gives flux density,
                // B = Φ/A. The names flux_cm, flux_dm1 and flux_dm2 are the scope labels that
                // createMeasurementBlock wires up. Flux is read only when mc is set, because the
                // area comes from its core.
                cmFluxWaveform = readFluxDensity(
                    CMCHOKE_LABEL + "flux_cm",
                    "B_cm",
                            1.0 / inductor.core.getLaminatedCrossSectionalArea(),
                    t_start,
                        simulationEndTime);
                dmFluxWaveform1 = readFluxDensity(
                         CMCHOKE_LABEL + "flux_dm1",
                         "B_dm1",
                         1.0 / inductor.core.getLaminatedCrossSectionalArea(),
                      t_start,
                         simulationEndTime);
                dmFluxWaveform2 = readFluxDensity(
                         CMCHOKE_LABEL + "flux_dm2",
                         "B_dm2",
                         1.0 / inductor.core.getLaminatedCrossSectionalArea(),
                       t_start,
                          simulationEndTime);
            } 

                    // Currents and voltages are appended only when the read returns non-null. List
                    // index i therefore corresponds to phase i+1 only while no earlier read came
                    // back null.
                    Waveform currentWaveform1 = readCurrent(CMCHOKE_LABEL + "I_LRel.1", 
                     t_start, simulationEndTime);  
                    if (currentWaveform1 != null)
                        currentWaveforms.add(currentWaveform1);
                    
                    Waveform currentWaveform2 = readCurrent(CMCHOKE_LABEL + "I_LRel.2", 
                     t_start, simulationEndTime);
                    if (currentWaveform2 != null)
                        currentWaveforms.add(currentWaveform2);                 
               
                    Waveform voltageWaveform1 = readVoltage(CMCHOKE_LABEL + "V_LRel.1",                     
                        t_start, simulationEndTime, false);
                    if (voltageWaveform1 != null)
                        voltageWaveforms.add(voltageWaveform1);
                        
                    Waveform voltageWaveform2 = readVoltage(CMCHOKE_LABEL + "V_LRel.2", 
                        t_start, simulationEndTime, false);
                    if (voltageWaveform2 != null)
                        voltageWaveforms.add(voltageWaveform2);
                        
                    // Java binds && before ||, so the test reads: (not model component and at
                    // least three global phases) or (component present with three phases). The
                    // same test is repeated for the CM current and for the flux list, and all
                    // three copies must stay identical.
                    if (!global.isModelComponent() && global.getNumber_phase() >= 3 ||
                            (mc != null && mc.getNumPhase() == 3)) {
                        if (inductor != null){
                           dmFluxWaveform3 = readFluxDensity(
                             CMCHOKE_LABEL + "flux_dm3",
                             "B_dm3",
                              1.0 / inductor.core.getLaminatedCrossSectionalArea(),
                              t_start,
                              simulationEndTime); 
                        }
                        
                        Waveform currentWaveform3 = 
                                 readCurrent(CMCHOKE_LABEL + "I_LRel.3",
                                 t_start, 
                                 simulationEndTime);
                        if (currentWaveform3 != null)
                            currentWaveforms.add(currentWaveform3);                         
                        
                        Waveform voltageWaveform3 = readVoltage(CMCHOKE_LABEL + "V_LRel.3",
                            t_start, 
                            simulationEndTime, 
                            false);                      
                        if (voltageWaveform3 != null)
                            voltageWaveforms.add(voltageWaveform3);
                    }
                    
                    
               // The first winding voltage is passed on as the choke's single voltage waveform.
               Waveform waveformVoltage = voltageWaveforms.get(0);
                    
               Waveform waveformCurrent;
               // The common mode current is the mean of the phase currents. In three phases, the
               // first add weights I1 and I2 by 1/3 each. The second add keeps that sum at weight
               // 1 and adds I3 at 1/3, so every phase ends with weight 1/3. The third current is
               // taken from list index 2.
               if (!global.isModelComponent() && global.getNumber_phase() >= 3 || 
                        (mc != null && mc.getNumPhase() == 3)){
                    Waveform wfCurrentC = currentWaveforms.get(2);
                    Waveform wfCurrentAplusB =  currentWaveform1.add(currentWaveform2,
                             (float) (1. / (3)), (float) (1. / (3)), "");
                    waveformCurrent = wfCurrentAplusB.add(wfCurrentC, (float) (1),
                             (float) (1. / (3)), "CM current");  
               }
               else{
                   
                // Two phases: the CM current is 0.5·I1 + 0.5·I2, so 2 A and 1 A at one instant
                // give 1.5 A.
                waveformCurrent = currentWaveform1.add(currentWaveform2,
                     0.5f, 0.5f, "CM current");

               }
               
               if (inductor != null){
                                
                
                  // The choke receives both the combined CM current and the per-winding lists.
                  // These are the same voltage and current lists that are paired into
                  // CurrentVoltagePair objects below.
                  inductor.setCurrentWaveform(waveformCurrent); 
                  inductor.setVoltageWaveforms(voltageWaveforms); 
                  inductor.setCurrentWaveforms(currentWaveforms); 
                  
                  inductor.setVoltageWaveform(waveformVoltage);
               
                 // The flux order is CM first, then the differential fluxes by phase, the same
                 // order as the inputs of the FLUX scope. Guava's ImmutableList.of rejects null
                 // elements, so every flux in the chosen list must have been read by this point.
                 ImmutableList<Waveform> fluxes;
                 if (!global.isModelComponent() && global.getNumber_phase() >= 3 || 
                        (mc != null && mc.getNumPhase() == 3))
                     fluxes = ImmutableList.of(cmFluxWaveform, 
                                               dmFluxWaveform1,
                                               dmFluxWaveform2,
                                               dmFluxWaveform3);
                 else
                     fluxes = ImmutableList.of(cmFluxWaveform, 
                                               dmFluxWaveform1,
                                               dmFluxWaveform2); 
                  
                  inductor.setFluxDensityWaveforms(fluxes);                 
                     
                  
                  ImmutableList.Builder<CurrentVoltagePair> m_bl = 
                            new ImmutableList.Builder<CurrentVoltagePair>();     
                  
                  
                  // Pairs the i-th voltage with the i-th current by index. Both lists must hold
                  // the same phases in the same order, and the current list must be at least as
                  // long as the voltage list.
                  for (int i = 0; i < voltageWaveforms.size(); i++){
                     Waveform v = voltageWaveforms.get(i);
                     Waveform c = currentWaveforms.get(i);
                     
                     CurrentVoltagePair cvp = new CurrentVoltagePair(c, v);
                     m_bl.add(cvp); 
                  }
                  
                
                  
                
                  
                // Only the CM flux goes into the collection, as one flux shared by all winding
                // pairs. cachedWaveforms keeps its old value whenever mc is not set.
                cachedWaveforms =   WaveformCollection.fromSingleFluxMultiWinding(
                                              cmFluxWaveform, m_bl.build());
               }
                                 
                

        } else {
            emittError("There is no connection to GeckoCIRCUITS!");
        }
    }
    
    
    /**
     * Creates and lays out the widgets. The frequency, time and step fields are
     * JFormattedTextFields built on numberFormat, which is why their getValue results are cast to
     * Number throughout the class. The texts set here for those fields are replaced by
     * setDefaultValues right after construction.
     */
    private void initComponents() {

        jButtonStartGeckoCIRCUITS = new javax.swing.JButton();
        jLabel6 = new javax.swing.JLabel();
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
        jCheckBoxReSimulate = new javax.swing.JCheckBox();
        jButtonDisconnectFromGecko = new javax.swing.JButton();
        jButtonCloseGecko = new javax.swing.JButton();
               

        jLabel17 = new javax.swing.JLabel();
        jLabel18 = new javax.swing.JLabel();
        jTextFieldMaxFreq = new javax.swing.JFormattedTextField(numberFormat);
               
        jTextFieldCMLabel = new javax.swing.JTextField();
        jTextFieldCMLabel.setMinimumSize(new Dimension(80, 20));
        jLabel3 = new javax.swing.JLabel();
                

        jButtonStartGeckoCIRCUITS.setText("Start/Connect to GeckoCIRCUITS");
        jButtonStartGeckoCIRCUITS.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jButtonStartGeckoCIRCUITSActionPerformed(evt);
            }
        });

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
        jTextFieldFundamentalFreq.addPropertyChangeListener(new java.beans.PropertyChangeListener() {
            public void propertyChange(java.beans.PropertyChangeEvent evt) {
                jTextFieldFundamentalFreqPropertyChange(evt);
            }
        });

        jLabel9.setText("Fundamental Waveform Frequency:");

        jLabel10.setText("s");
                
        jLabel11.setText("Hz");
        
        jButtonSendInductanceGeckoCIRCUITS.setText("Send / Update Common Mode Choke to GeckoCIRCUITS");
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

        // The entry text is what doComboAction passes to ReadImportWaveformShape, so editing a
        // string here changes what that method receives.
        jComboBoxImportWaveformShape.setModel(new javax.swing.DefaultComboBoxModel<>(
            new String[]{"Sinusoidal with Piecewise-linear HF Ripple",
                "Rectified Sinusoidal with Piecewise-linear HF Ripple", 
                "Sinusoidal (One or more sinusoidal components)", 
                "Rectified Sinusoidal (Ideal)", 
                "Non-sinusoidal / Piecewise-linear"}));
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

        jCheckBoxReSimulate.setText("Re\u2010simulate each design in GeckoCIRCUITS");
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
        jTextFieldMaxFreq.addPropertyChangeListener(new java.beans.PropertyChangeListener() {
            public void propertyChange(java.beans.PropertyChangeEvent evt) {
                jTextFieldMaxFreqPropertyChange(evt);
            }
        });

                    

        // The default label makes CMCHOKE_LABEL "CM.1_", which gives names such as "CM.1_LRel.1"
        // and "CM.1_flux_cm".
        jTextFieldCMLabel.setText("CM.1");
               
        jLabel3.setText("CM Choke Label in GeckoCIRCUITS:");          

        
        
        // Horizontal layout: one row per button, plus a three-column block of labels, entry fields
        // and unit labels separated by fixed gaps.
        javax.swing.GroupLayout layout = new javax.swing.GroupLayout(this);
        this.setLayout(layout);
        layout.setHorizontalGroup(
            layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addComponent(jLabel17)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.UNRELATED)
                .addComponent(jTextFieldMaxFreq)
                .addGap(8, 8, 8)
                .addComponent(jLabel18)
                .addContainerGap(javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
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
            .addGroup(javax.swing.GroupLayout.Alignment.TRAILING, layout.createSequentialGroup()
                .addComponent(jButtonSendInductanceGeckoCIRCUITS, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                .addContainerGap())
            .addGroup(layout.createSequentialGroup()
                .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                    .addComponent(jLabel9)
                    .addComponent(jLabel8)
                    .addComponent(jLabel6)
                    .addComponent(jLabel3))
                .addGap(87, 87, 87)
                .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING, false)
                    .addComponent(jTextFieldSimulationTimeStep)
                    .addComponent(jTextFieldSimulationTime)
                    .addComponent(jTextFieldFundamentalFreq)
                    .addComponent(jTextFieldCMLabel))
                .addGap(4, 4, 4)
                .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                    .addComponent(jLabel7)
                    .addComponent(jLabel10, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                    .addComponent(jLabel11)))
        );
        // Vertical order from the top: connect button, CM label, send, step, time, frequency,
        // re-simulate checkbox, start, shape combo with info, maximum frequency, load, then close
        // and disconnect.
        layout.setVerticalGroup(
            layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addComponent(jButtonStartGeckoCIRCUITS, javax.swing.GroupLayout.PREFERRED_SIZE, 23, javax.swing.GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.UNRELATED)
                .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                    .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                       
                        )
                )
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.UNRELATED)
                .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                    .addComponent(jLabel3)
                    .addComponent(jTextFieldCMLabel, javax.swing.GroupLayout.PREFERRED_SIZE, 20, javax.swing.GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(jButtonSendInductanceGeckoCIRCUITS)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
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
                .addGap(18, 18, 18)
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
                .addContainerGap(161, Short.MAX_VALUE))
        );
        
    }//@@@GEN-END:initComponents


    private void jButtonSendInductanceGeckoCIRCUITSActionPerformed(java.awt.event.ActionEvent evt) {//@@@GEN-FIRST:event_jButtonSendInductanceGeckoCIRCUITSActionPerformed
        sendMagComponentGeckoCIRCUITS();  
    }//@@@GEN-LAST:event_jButtonSendInductanceGeckoCIRCUITSActionPerformed

    /**
     * Tries to update an existing choke model first. If that throws, it draws the model instead,
     * and drawing also writes the parameters. Either path marks the send as done and enables the
     * simulation block; only when both fail is an error shown.
     */
    @Override    
    protected void sendMagComponentGeckoCIRCUITS() {
         
        try {
            updateModelInGeckoCIRCUITS(mc);
            geckoRemoteHolder.setSendInductanceDone(true);
            setSimulationBlockEnabled(true);
        } catch (Exception e) {
            // The fallback sets the name prefix, draws the network for the global phase count,
            // then parameterises it through updateModelInGeckoCIRCUITS.
            try {
        
            
            drawModelInGeckoCIRCUITS();
            
            geckoRemoteHolder.setSendInductanceDone(true);
            setSimulationBlockEnabled(true);
            } catch (Exception e2){
                emittError("Could not send cm choke to GeckoCIRCUITS");
            }
        }     
        
        
    }  
    
    private void jComboBoxImportWaveformShapeActionPerformed(java.awt.event.ActionEvent evt) {//@@@GEN-FIRST:event_jComboBoxImportWaveformShapeActionPerformed
        doComboAction();
    }//@@@GEN-LAST:event_jComboBoxImportWaveformShapeActionPerformed

    private void jButtonInfoActionPerformed(java.awt.event.ActionEvent evt) {//@@@GEN-FIRST:event_jButtonInfoActionPerformed

        JOptionPane.showMessageDialog(this, "Not implemented yet.", "Information.", JOptionPane.INFORMATION_MESSAGE);
    }//@@@GEN-LAST:event_jButtonInfoActionPerformed

    private void jButtonStartGeckoCIRCUITSActionPerformed(java.awt.event.ActionEvent evt) {//@@@GEN-FIRST:event_jButtonStartGeckoCIRCUITSActionPerformed
        startGeckoCIRCUITS();
    }//@@@GEN-LAST:event_jButtonStartGeckoCIRCUITSActionPerformed

    
    /**
     * Reads the time and step before starting. On a bad value it reports the error, clears the
     * start flag in geckoRemoteHolder and returns without simulating.
     */
    private void jButtonStartSimulationActionPerformed(java.awt.event.ActionEvent evt) {//@@@GEN-FIRST:event_jButtonStartSimulationActionPerformed
        try {
            simulationTime = ((Number) ((JFormattedTextField) jTextFieldSimulationTime).getValue()).
                    doubleValue();
        } catch (NumberFormatException ex) {
            emittError("Invalid Simulation Time!");
            geckoRemoteHolder.setStartSimulation(false);
            return;
        }
        try {
            simulationTimeStep = ((Number) ((JFormattedTextField) jTextFieldSimulationTimeStep).getValue()).
                    doubleValue();
        } catch (NumberFormatException ex) {
            emittError("Invalid Simulation Time Step!");
            geckoRemoteHolder.setStartSimulation(false);
            return;
        }
        
        // If startSimulation throws, the start flag is cleared before the exception is rethrown,
        // so the flag does not stay set for a run that failed.
        try {
            startSimulation();
        } catch (Throwable ex) {
            geckoRemoteHolder.setStartSimulation(false);
            throw ex;
        }
        
        
    }//@@@GEN-LAST:event_jButtonStartSimulationActionPerformed

    private void jButtonLoadVoltageCurrentFromGeckoActionPerformed(java.awt.event.ActionEvent evt) {//@@@GEN-FIRST:event_jButtonLoadVoltageCurrentFromGeckoActionPerformed
        loadVoltageAndCurrentFromGeckoCIRCUITS();
    }//@@@GEN-LAST:event_jButtonLoadVoltageCurrentFromGeckoActionPerformed

    /**
     * Copies the checkbox state into geckoRemoteHolder. While it is set and a component is given,
     * updateModelInGeckoCIRCUITS writes the component's own reluctance data instead of the ideal
     * model. Ticking it only shows a warning about run time.
     */
    private void jCheckBoxReSimulateActionPerformed(java.awt.event.ActionEvent evt) {//@@@GEN-FIRST:event_jCheckBoxReSimulateActionPerformed
        geckoRemoteHolder.setResimulate(jCheckBoxReSimulate.isSelected());

        if (geckoRemoteHolder.isResimulate()) {
            JOptionPane.showMessageDialog(this, "WARNING: Re-simulating each design will yield more accurate results but may increase computation time considerably!",
                    "Warning!", JOptionPane.WARNING_MESSAGE);

            if (geckoRemoteHolder.isSimulationDone()); 

        } else {
            // Unticking clears both the first-inductor current flag and the simulation-done flag.
            geckoRemoteHolder.setCalculateInductanceCurrentForFirstInductor(false);
            geckoRemoteHolder.setSimulationDone(false);
        }
    }//@@@GEN-LAST:event_jCheckBoxReSimulateActionPerformed

    private void jButtonCloseGeckoActionPerformed(java.awt.event.ActionEvent evt) {//@@@GEN-FIRST:event_jButtonCloseGeckoActionPerformed
        ButtonCloseGecko();
    }//@@@GEN-LAST:event_jButtonCloseGeckoActionPerformed

    private void jButtonDisconnectFromGeckoActionPerformed(java.awt.event.ActionEvent evt) {//@@@GEN-FIRST:event_jButtonDisconnectFromGeckoActionPerformed
        ButtonDisconnectFromGecko();
    }//@@@GEN-LAST:event_jButtonDisconnectFromGeckoActionPerformed

    private void jTextFieldFundamentalFreqActionPerformed(java.awt.event.ActionEvent evt) {//@@@GEN-FIRST:event_jTextFieldFundamentalFreqActionPerformed
    }//@@@GEN-LAST:event_jTextFieldFundamentalFreqActionPerformed

    private void jTextFieldMaxFreqActionPerformed(java.awt.event.ActionEvent evt) {//@@@GEN-FIRST:event_jTextFieldMaxFreqActionPerformed
    }//@@@GEN-LAST:event_jTextFieldMaxFreqActionPerformed

    private void jTextFieldFundamentalFreqMouseExited(java.awt.event.MouseEvent evt) {//@@@GEN-FIRST:event_jTextFieldFundamentalFreqMouseExited
    }//@@@GEN-LAST:event_jTextFieldFundamentalFreqMouseExited

    /**
     * Keeps fundamentalFreq in step with the field on every property change. A failed parse
     * reports the error and keeps the old value.
     */
    private void jTextFieldFundamentalFreqPropertyChange(java.beans.PropertyChangeEvent evt) {//@@@GEN-FIRST:event_jTextFieldFundamentalFreqPropertyChange
        // get fundamental frequency from the input field
        try {
            fundamentalFreq = ((Number)
                    ((JFormattedTextField) jTextFieldFundamentalFreq).getValue()).doubleValue();
        } catch (NumberFormatException ex) {
            emittError("Fundamental Waveform Frequency!");
            return;
        }
        
    }//@@@GEN-LAST:event_jTextFieldFundamentalFreqPropertyChange

    /**
     * Reads the maximum frequency and caps it at 10000 harmonics of the current fundamentalFreq.
     */
    private void jTextFieldMaxFreqPropertyChange(java.beans.PropertyChangeEvent evt) {//@@@GEN-FIRST:event_jTextFieldMaxFreqPropertyChange
                // get Maximum occurring frequency from the input field
        try {
            
                MaxFrequency = ((Number)
                ((JFormattedTextField) jTextFieldMaxFreq).getValue()).doubleValue();
            
        } catch (NumberFormatException ex) {
            emittError("Max. Waveform Frequency!");
            return;
        }

        // limit the number of harmonics to 10000
        if ((Math.ceil(MaxFrequency / fundamentalFreq) > 10000.0)) {
            // Example: at 50 Hz, a maximum of 1e6 Hz gives ceil(20000), which exceeds 10000, so
            // the cap becomes floor(50·10000) = 500000 Hz. Writing that back fires this handler
            // again, where ceil(10000) is not above 10000, so the chain stops there.
            MaxFrequency = Math.floor(fundamentalFreq * 10000.0);
            ((JFormattedTextField) jTextFieldMaxFreq).setValue(MaxFrequency);
        }

    }//@@@GEN-LAST:event_jTextFieldMaxFreqPropertyChange

    /**
     * draw, edit and calculate commom mode choke
     */
    private void drawModelInGeckoCIRCUITS(){
        // Sets the name prefix before any element is created, because every helper below builds
        // names from it.
        CMCHOKE_LABEL = jTextFieldCMLabel.getText() + "_";
        // With 2 or 3 global phases the matching network is drawn; any other count draws nothing.
        // The parameters are written in every case.
        if (global.getNumber_phase() == 2){
            drawTwoPhaseCMNonLinear();
        }
        if (global.getNumber_phase() == 3){
            drawThreePhaseCMNonLinear();
        }
        updateModelInGeckoCIRCUITS(mc);
    }
    /**
     * Each name helper joins CMCHOKE_LABEL with a fixed element name and, for per-phase elements,
     * the 1-based phase index, for example "CM.1_Rel_dm.2".
     */
    private String getRelDMName(int blockIndex){
        return CMCHOKE_LABEL + "Rel_dm." + blockIndex;
    }
    private String getRelCoreName(int blockIndex){
        return CMCHOKE_LABEL + "Rel_core." + blockIndex;
    }
    private String getLRelName(int blockIndex){
        return CMCHOKE_LABEL + "LRel." + blockIndex;
    }
    private String getRDCName(int blockIndex){
        return CMCHOKE_LABEL + "R_DC." + blockIndex;
    }

    private String getNeutralNodeLabel(){
        return CMCHOKE_LABEL + "N";
    }
    private String getNeutralOutLabel(){
        return CMCHOKE_LABEL + "OUT_N";
    }
    private String getRelCMName(){
        return CMCHOKE_LABEL + "Rel_cm";
    }
    /**
     * Draws one phase at (xPos, yPos): the winding element, DC resistance, differential reluctance
     * and nonlinear core reluctance. When sources are enabled it also adds a voltage source and a
     * load. The winding and reluctance names are the ones updateModelInGeckoCIRCUITS later
     * parameterises.
     */
    private void buildPhaseBlock(int xPos, int yPos, int blockIndex){
        String LRel_name = getLRelName(blockIndex);
        String RDC_name = getRDCName(blockIndex);
        String Rel_dm_name = CMCHOKE_LABEL + "Rel_dm." + blockIndex;
        String NODE_IN = CMCHOKE_LABEL + "IN." + blockIndex;
        String Uin_name = CMCHOKE_LABEL + "U_DM." + blockIndex;
        String Rload_name = CMCHOKE_LABEL + "R_Load." + blockIndex;
        String NODE_RA = CMCHOKE_LABEL + "a" + (blockIndex);

        // Differential mode branch (one per phase)
        geckoCircuits.createComponent("LRel", LRel_name, xPos, yPos);
        geckoCircuits.rotate(LRel_name);
        // Offsets relative to (xPos, yPos) keep the elements of one phase within the 10-unit
        // vertical spacing used between phase blocks.
        geckoCircuits.createComponent("R", RDC_name, xPos + 4, yPos - 1);
        geckoCircuits.rotate(RDC_name);
        geckoCircuits.rotate(RDC_name);
        geckoCircuits.rotate(RDC_name);
        geckoCircuits.createComponent("Rel", Rel_dm_name, xPos, yPos + 5);
        geckoCircuits.rotate(Rel_dm_name);
        geckoCircuits.createComponent("NLRel", this.getRelCoreName(blockIndex), xPos + 2, yPos + 3);
        geckoCircuits.rotate(this.getRelCoreName(blockIndex));
        geckoCircuits.rotate(this.getRelCoreName(blockIndex));

        // Connect differential mode reluctance and DC resistance
        geckoCircuits.setInputNodeName(LRel_name, 1, NODE_IN);
        // The winding's terminal 1 and the differential reluctance's terminal 0 share node a_k,
        // which joins them for phase k.
        geckoCircuits.setOutputNodeName(LRel_name, 1, NODE_RA);
        // Nonlinear core
        geckoCircuits.setOutputNodeName(Rel_dm_name, 0, NODE_RA);
        // The core reluctance of phase k connects to node a_(k+1), the node of the next phase, so
        // phase 1's core meets phase 2 at a2. The common mode reluctance connects to a1.
        geckoCircuits.setInputNodeName(this.getRelCoreName(blockIndex), 0, CMCHOKE_LABEL + "a" + (blockIndex + 1));


        // Sources and loads are created only when geckoRemoteHolder asks for them. Label
        // positioning later checks the same flag, because those elements exist only in that case.
        if (geckoRemoteHolder.isCreateSourcesAndLoads()) {
        // Refreshes fundamentalFreq from the field, and createLoadIfRequired runs after the blocks
        // and uses it for the common mode source. The voltage source below uses it as well.
        fundamentalFreq = ((Number) ((JFormattedTextField) jTextFieldFundamentalFreq).getValue()).doubleValue();
            geckoCircuits.createComponent("U", Uin_name, xPos - 10, yPos - 1);
            geckoCircuits.setParameter(Uin_name, "type", 1.0);
            geckoCircuits.setParameter(Uin_name, "phase", 0.0);
            geckoCircuits.setParameter(Uin_name, "uMax", 100.0);
            geckoCircuits.setParameter(Uin_name, "f", fundamentalFreq);
            // Overrides the phase of 0 set above with an integer split of 360 degrees. For three
            // phases, (k−1)·360/3 gives 0, 120 and 240; for two phases it gives 0 and 180.
            geckoCircuits.setParameter(Uin_name, "phase", 360 * (blockIndex - 1) / global.getNumber_phase());
            geckoCircuits.setInputNodeName(Uin_name, 0, NODE_IN);
            geckoCircuits.setOutputNodeName(Uin_name, 0, getNeutralNodeLabel());
            geckoCircuits.rotate(Uin_name);
            // A 100 Ω load per phase, all returning to the shared node OUT_N. The current source
            // in createLoadIfRequired drives that node against the source neutral N.
            geckoCircuits.createComponent("R", Rload_name, xPos + 8, yPos - 1);
            geckoCircuits.rotate(Rload_name);
            geckoCircuits.rotate(Rload_name);
            geckoCircuits.rotate(Rload_name);
            geckoCircuits.setParameter(Rload_name, "R", 100.0);
            geckoCircuits.setOutputNodeName(Rload_name, 0, getNeutralOutLabel());

        }

        // Set label positions
        try {
            // Label placement only. Any exception is swallowed, so the elements created above stay
            // in the circuit.
            geckoCircuits.doOperation(LRel_name, "setTextFieldPosition", new double[]{-7, 1});
            geckoCircuits.doOperation(Rel_dm_name, "setTextFieldPosition", new double[]{-4, -3});
            geckoCircuits.doOperation(this.getRelCoreName(blockIndex), "setTextFieldPosition", new double[]{2, 0});
            geckoCircuits.doOperation(RDC_name, "setTextFieldPosition", new double[]{0, -2});
            if (geckoRemoteHolder.isCreateSourcesAndLoads()) {
            geckoCircuits.doOperation(Uin_name, "setTextFieldPosition", new double[]{0, -4});
            geckoCircuits.doOperation(Rload_name, "setTextFieldPosition", new double[]{2, -2});
            }
        } catch (Exception ex) {}
    }

    /**
     * Creates the single nonlinear common mode reluctance and joins its terminal 1 to node a1, the
     * node of the first phase.
     */
    private void createReluctanceCommonMode(int xPos, int yPos){
        // Common mode branch (only one per inductor)
        geckoCircuits.createComponent("NLRel", getRelCMName(), xPos, yPos);
        // Node names are built from CMCHOKE_LABEL, so this matches "a1" as built in
        // buildPhaseBlock for phase 1.
        geckoCircuits.setOutputNodeName(getRelCMName(), 1, CMCHOKE_LABEL + "a1");
        try{
            geckoCircuits.doOperation(getRelCMName(), "setTextFieldPosition", new double[] {6, -2});
        }
        catch (Exception ex){

        }
    }
    /**
     * Stacks three phases 10 units apart at y 6, 16 and 26, then the CM reluctance, then the flux,
     * current and voltage scopes. The scope labels are exactly the names
     * cacheWaveformsFromCircuits reads back.
     */
    private void drawThreePhaseCMNonLinear(){
        // Three phase block
        buildPhaseBlock(20, 6, 1);
        buildPhaseBlock(20, 16, 2);
        buildPhaseBlock(20, 26, 3);

        createReluctanceCommonMode(22, 33);

        // Create SCOPE components
        createMeasurementBlock("FLUX", 34,
                new String[] {
                        getRelCMName(),
                        getRelDMName(1),
                        getRelDMName(2),
                        getRelDMName(3)
                },
                new String[] {
                        CMCHOKE_LABEL + "flux_cm",
                        CMCHOKE_LABEL + "flux_dm1",
                        CMCHOKE_LABEL + "flux_dm2",
                        CMCHOKE_LABEL + "flux_dm3"

                }
        );
        // The current and voltage scopes measure the winding elements LRel.1 to LRel.3. The flux
        // scope measures the CM reluctance and the differential reluctances.
        createMeasurementBlock("AMP", 40,
                new String[] {
                        getLRelName(1),
                        getLRelName(2),
                        getLRelName(3)},
                new String[] {
                        CMCHOKE_LABEL + "I_LRel.1",
                        CMCHOKE_LABEL + "I_LRel.2",
                        CMCHOKE_LABEL + "I_LRel.3"
                }
        );
        createMeasurementBlock("VOLT", 45,
                new String[] {
                        getLRelName(1),
                        getLRelName(2),
                        getLRelName(3)},
                new String[] {
                        CMCHOKE_LABEL + "V_LRel.1",
                        CMCHOKE_LABEL + "V_LRel.2",
                        CMCHOKE_LABEL + "V_LRel.3"
                }
        );

        createLoadIfRequired();
    }

    /**
     * Two-phase version: the CM reluctance sits at y 23 and the scopes at y 30, 35 and 40, with
     * the same naming as the three-phase case.
     */
    private void drawTwoPhaseCMNonLinear(){
        buildPhaseBlock(20, 6, 1);
        buildPhaseBlock(20, 16, 2);

        createReluctanceCommonMode(22, 23);
        createMeasurementBlock("FLUX", 30,
                new String[] {
                        getRelCMName(),
                        getRelDMName(1),
                        getRelDMName(2)
                },
                new String[] {
                        CMCHOKE_LABEL + "flux_cm",
                        CMCHOKE_LABEL + "flux_dm1",
                        CMCHOKE_LABEL + "flux_dm2"
                }
        );
        createMeasurementBlock("AMP", 35,
                new String[] {
                        getLRelName(1),
                        getLRelName(2)},
                new String[] {
                        CMCHOKE_LABEL + "I_LRel.1",
                        CMCHOKE_LABEL + "I_LRel.2"
                }
        );
        createMeasurementBlock("VOLT", 40,
                new String[] {
                        getLRelName(1),
                        getLRelName(2)},
                new String[] {
                        CMCHOKE_LABEL + "V_LRel.1",
                        CMCHOKE_LABEL + "V_LRel.2"
                }
        );
        // Repeats the a1 connection made in createReluctanceCommonMode and moves its label to (3,
        // −1), replacing the position set there.
        geckoCircuits.setOutputNodeName(getRelCMName(), 1, CMCHOKE_LABEL + "a1");

        try{
            geckoCircuits.doOperation(getRelCMName(), "setTextFieldPosition", new double[] {3, -1});
        }
        catch (Exception ex){}

        createLoadIfRequired();
    }

    /** Create a common mode current source required for the simulation
     */
    private void createLoadIfRequired(){
        // With sources enabled, adds a current source from OUT_N to N with amplitude 0.1 at
        // fundamentalFreq. It is placed at the fixed coordinates (36, 19) whatever the phase
        // count.
        if (geckoRemoteHolder.isCreateSourcesAndLoads()) {
            String I_cm_name = CMCHOKE_LABEL + "I_cm";
            geckoCircuits.createComponent("I", I_cm_name, 36, 19);
            geckoCircuits.setInputNodeName(I_cm_name, 0, getNeutralOutLabel());
            geckoCircuits.setOutputNodeName(I_cm_name, 0, getNeutralNodeLabel());
            geckoCircuits.setParameter(I_cm_name, "type", 1.0);
            geckoCircuits.setParameter(I_cm_name, "phase", 0.0);
            geckoCircuits.setParameter(I_cm_name, "ampl", 0.1);
            geckoCircuits.setParameter(I_cm_name, "f", fundamentalFreq);
            try{
                geckoCircuits.doOperation(I_cm_name, "setTextFieldPosition", new double[]{3, -1});
            }
            catch(Exception ex){}
        }
    }

    /**
     * Create measurement blocks in GeckoCIRCUITS
     * @param elementType Measurement type: "FLUX", "AMP", "VOLT" for flux density, current or voltage scope
     * @param yPos y position of the measurement block in the designer window
     * @param connectionLabels Label of nonlinear component to be measured
     * @param scopeLabels names for storing the signal from component  (array because the flux scope contains various inputs)
     */
    private void createMeasurementBlock(String elementType,
                                        int yPos,
                                        String[] connectionLabels,
                                        String[] scopeLabels){
        // The scope is named after the type and the first measured element, for example
        // "CM.1_SCOPE_FLUX CM.1_Rel_cm". Measurement elements are named type + "_" + element
        // label, and the element label already carries the prefix.
        String fluxScope_name = CMCHOKE_LABEL + "SCOPE_" + elementType + " " + connectionLabels[0];
        geckoCircuits.createComponent("SCOPE", fluxScope_name, 33, yPos);
        // Checked only when assertions are enabled. The loop indexes scopeLabels by the length of
        // connectionLabels, so the two arrays must be the same length.
        assert connectionLabels.length == scopeLabels.length;
        geckoCircuits.setParameter(fluxScope_name, "numberInputTerminals", connectionLabels.length);
        // Measurement element i is drawn at y = yPos + i, beside the scope. A failure on one input
        // is swallowed and the loop continues with the next one.
        for (int i=0; i<connectionLabels.length; i++) {
            String measCompName = elementType + "_" + connectionLabels[i];
            try {
                geckoCircuits.createComponent(elementType, measCompName, 10, yPos + i);
                // Scope input i and the measurement element's output 0 share a node named
                // scopeLabels[i]. That shared node connects them, and its name is what the
                // waveform reads later use.
                geckoCircuits.setInputNodeName(fluxScope_name, i, scopeLabels[i]);
                geckoCircuits.setOutputNodeName(measCompName, 0, scopeLabels[i]);
                geckoCircuits.doOperation(measCompName, "setComponentCoupling", connectionLabels[i]);
                geckoCircuits.doOperation(measCompName, "setTextFieldPosition", new double[]{-9, 0});
            } catch (Exception ex) {
            }
        }
    }

    /**
     * Update inductance model parameters:
     * a) mc null (ideal): set inductance through Rel and n
     * b) not null (non-ideal): use the non-linear reluctances of the component
     * @param mc Inductance from GeckoMagnetics iteration
     * */
    private void updateModelInGeckoCIRCUITS(MagneticComponent mc) {
        
        
        
        // Refreshes the prefix from the label field, because this can be reached through
        // updateGeckoModel or do_ideal_cm_simulation without a prior draw.
        CMCHOKE_LABEL = jTextFieldCMLabel.getText() + "_";
        
        int numberPhases = global.getNumber_phase();

        double R_dm;
        int WindingNumber;
        double R_winding_sector;
        double R_air_sector;
        String R_winding_sector_string, R_air_sector_string;

        // Uses the choke's own data when the panel models a component, or when re-simulation is on
        // and a component is given. Otherwise it builds an ideal model from the global inductance.
        if (global.isModelComponent() || (geckoRemoteHolder.isResimulate() && mc != null)) {

            // Here the winding and bare-core curves come as ready strings from the choke, and the
            // turn count comes from the component.
            R_dm = ((CMChoke) mc).getR_dm(mc.core.reluctanceFromInitPermeability);
            R_winding_sector_string = ((CMChoke)mc).getNonLinearRWinding();
            R_air_sector_string = ((CMChoke)mc).getNonLinearRBareCore();

            WindingNumber = mc.getN();
        } else {
            // inductor is not evaluated => initial inductance is set per submodule
            // initial common mode+differential mode inductance
            double L = global.getInductance(); // total inductance
            WindingNumber = 1;  // 1 turn per small inductor
            R_dm = global.getInductance() / 20D;
            // In the ideal case with one turn, L = N²/R gives each phase's core reluctance as
            // 1/(L·phases). For example, L = 1 mH with 3 phases gives about 333.3 per henry. The
            // bare-core reluctance is zero, and the differential reluctance is L/20.
            R_winding_sector = WindingNumber * WindingNumber / L / numberPhases;
            R_air_sector = 0D;
            // Each curve has two points, at 0 and 100, with the same value, so the reluctance is
            // constant. Locale.ROOT forces a dot as decimal separator, giving for example "0
            // 3.333333e+02\n 100 3.333333e+02".
            R_winding_sector_string = String.format(Locale.ROOT, "0 %e\n 100 %e", R_winding_sector, R_winding_sector);
            R_air_sector_string = String.format(Locale.ROOT, "0 %e\n 100 %e", R_air_sector, R_air_sector);
        }

        // Write non-linear-file for winding sectors
        String windingSectionFileName = "windingReluctanceFlux.nlr";
        // One file holding the winding-sector curve is written and assigned to every phase's core
        // reluctance, Rel_core.1 through Rel_core.n.
        String[] labels = new String[numberPhases];
        for (int i=0; i<numberPhases; i++) labels[i] = getRelCoreName(i + 1);
        geckoRemoteHolder.setNonlinearFileGeckoCircuits(
                R_winding_sector_string,
                windingSectionFileName,
                labels);


        // Write non-linear-file for bare common mode core
        String windingSectionFileName1 = "bareReluctanceFlux.nlr";
        // A second file holding the bare-core curve goes to the single common mode reluctance.
        String[] labels1 = {getRelCMName()};
        geckoRemoteHolder.setNonlinearFileGeckoCircuits(
                R_air_sector_string,
                windingSectionFileName1,
                labels1);


        // Phases are 1-based, to match the drawn names. Each phase gets the same differential
        // reluctance and turn count.
        for (int i = 1; i <= numberPhases; i++) {
            geckoCircuits.setParameter(getRelDMName(i), "Rel", R_dm);
            geckoCircuits.setParameter(getLRelName(i), "n", WindingNumber);

            // The DC resistance is set only when a component is given, so a run with a null
            // component keeps whatever value the element already had.
            if (mc != null) {geckoCircuits.setParameter(getRDCName(i), "R", ((CMChoke) mc).R_DC);}

        }
        
        geckoRemoteHolder.setSendInductanceDone(true);
        
        // An empty message clears any error shown earlier. Marking the send done and enabling the
        // simulation block here lets updateGeckoModel callers simulate right away.
        emittError("");
        setSimulationBlockEnabled(true);
    }    

    @Override
    public void setMagneticParametrization(boolean magnetic){
        
    }

    // Variables declaration - do not modify//@@@GEN-BEGIN:variables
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
    private javax.swing.JLabel jLabel17;
    private javax.swing.JLabel jLabel18;
    private javax.swing.JLabel jLabel3;
    private javax.swing.JLabel jLabel6;
    private javax.swing.JLabel jLabel7;
    private javax.swing.JLabel jLabel8;
    private javax.swing.JLabel jLabel9;
    private javax.swing.JTextField jTextFieldFundamentalFreq;
    private javax.swing.JTextField jTextFieldMaxFreq;

    
    private javax.swing.JTextField jTextFieldSimulationTime;
    private javax.swing.JTextField jTextFieldSimulationTimeStep;
    
    private javax.swing.JTextField jTextFieldCMLabel;

    /**
     * The constructor passes whether GeckoCIRCUITS was started, so close and disconnect are usable
     * only in that case.
     */
    @Override
    protected void EnableCloseDisconnectFromGecko(boolean enabled) {
        jButtonDisconnectFromGecko.setEnabled(enabled);
        jButtonCloseGecko.setEnabled(enabled);
    }
    

    /**
     * Each enable group requires all earlier steps: sending needs a connection, simulating also
     * needs a completed send, and loading also needs a completed simulation.
     */
    @Override
    public void initializePanel() {
        
        
        // enable/disable panel components
        setSendInductanceBlockEnabled(geckoRemoteHolder.isStartGeckoCircuits());
        setSimulationBlockEnabled(geckoRemoteHolder.isSendInductanceDone() &&
                geckoRemoteHolder.isStartGeckoCircuits());
        setLoadBlockEnabled(geckoRemoteHolder.isSimulationDone() &&
                geckoRemoteHolder.isSendInductanceDone() &&
                geckoRemoteHolder.isStartGeckoCircuits());
    
        // In model-component mode the load button is shown and the re-simulate checkbox hidden;
        // otherwise it is the reverse.
        if (global.isModelComponent())
           jButtonLoadVoltageCurrentFromGecko.setVisible(true);
        else jButtonLoadVoltageCurrentFromGecko.setVisible(false);
    
        if (global.isModelComponent())
            jCheckBoxReSimulate.setVisible(false);
        else
           jCheckBoxReSimulate.setVisible(true);            
    }
    
        
    /**
     * Registers the inputs under string keys in the inherited inputFieldsMap. The CM label field
     * is not registered.
     */
    @Override
    public final void initFieldsMap() {
        inputFieldsMap.put("fundamentalFreq", jTextFieldFundamentalFreq);
        inputFieldsMap.put("MaxFrequency", jTextFieldMaxFreq);
        inputFieldsMap.put("simulationTime", jTextFieldSimulationTime);
        inputFieldsMap.put("simulationTimeStep", jTextFieldSimulationTimeStep);
        inputFieldsMap.put("waveformShape", jComboBoxImportWaveformShape);
    }

    @Override
    protected void setSimulationParameters(String componentLabel, String voltageLabel, String currentLabel, double dt, double tSim, double fundFreq, double maxFreq) {

        throw new UnsupportedOperationException("Not supported yet.");
    }
            
    /**
     * Runs the whole chain in order: write the parameters, simulate, then load the results. Each
     * step uses the state the previous one left in GeckoCIRCUITS.
     */
    public void do_ideal_cm_simulation(){
        // Passing null applies no choke data and leaves the DC resistances unchanged.
        this.updateModelInGeckoCIRCUITS(null);
        this.startSimulation();
        this.loadVoltageAndCurrentFromGeckoCIRCUITS();
        
    }
            
            
    @Override
    void updateGeckoModel(MagneticComponent component) {
       this.updateModelInGeckoCIRCUITS(component);
    }

    @Override
    JComboBox getShapeCombo() {
      return jComboBoxImportWaveformShape;
    }

    @Override
    protected void doComboAction() {
     String importWaveformShape = (String) jComboBoxImportWaveformShape.getSelectedItem();
        ReadImportWaveformShape(importWaveformShape);
    }

    @Override
    public void refreshWaveform(IWaveformCalculations inductor) {
      applyCachedWaveform(inductor);
    }

    /**
     * Chooses the waveform source by cachedFromGmw. File data sets the winding currents and the
     * flux and clears the voltage; simulation data replaces all waveforms with cachedWaveforms.
     * The cast requires ind to be a CMChoke.
     */
    @Override
    void applyCachedWaveform(IWaveformCalculations ind) {
        CMChoke cm = (CMChoke)ind;
        if(cachedFromGmw){ 
             cm.setCurrentWaveforms(currents);
             ind.setFluxDensityWaveform(flux);
              ind.setVoltageWaveform(null);       
        } else
            ind.setWaveforms(cachedWaveforms);
    }
    
    /**
     * Flux density and winding currents from the last file read. They are used only while
     * cachedFromGmw is set.
     */
    private Waveform flux;
    private List<Waveform> currents;
    @Override
    void readFileCache(WaveformContext wfc) {
        // Raises the flag so applyCachedWaveform uses the file data. The next
        // cacheWaveformsFromCircuits call clears it again.
        cachedFromGmw = true;
        
        float data[] = wfc.getWaveformDataPoints();
        double time[] = wfc.getWaveformTimePoints();
        
         // Builds a flux density waveform from the context's time and data points, then takes the
         // context's current list as it is.
         flux = createWaveform(
                "flux",Waveform.UnitType.FLUXDENSITY, time, data); 
         currents = wfc.getCurrentWaveforms();
        
        emitMagneticComponentChange(wfc, null);
    }

}

/*
 * A Swing panel that loads current and voltage waveforms from a delimited text file, or takes them
 * from script setters, and pushes them onto an IWaveformCalculations model. The "Open File" button
 * opens a modal import dialog whose columns depend on whether the component is an inductor or a
 * transformer. The dialog hands the filled container back through returnDataToCaller, which copies
 * the columns into the paired time and sample arrays, clears any script waveforms and triggers
 * refreshWaveform. refreshWaveform applies script waveforms when a complete set exists, and
 * otherwise applyWaveform validates the file arrays and builds Waveform objects from them. A shape
 * combo box sets the inherited sinusoidal, rectified and hfRipple flags, and a formatted field
 * holds the harmonic count, capped at 10000.
 */
package gecko.geckomagnetics.gui.waveforms;

import gecko.geckodb.ImportedDataContainer;
import gecko.geckodb.gui.ImportFromTextFileCaller;
import gecko.geckodb.gui.ImportFromTextFileDialog;
import gecko.geckomagnetics.IWaveformCalculations;
import gecko.geckomagnetics.gui.guielements.MagneticComponentTypes;
import gecko.geckomagnetics.magcomponent.Transformer;
import gecko.geckomagnetics.waveforms.SinusoidalBaseWaveform;
import gecko.geckomagnetics.waveforms.Waveform;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;

import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JFormattedTextField;
import javax.swing.JFrame;
import javax.swing.JLabel;

/**
 * Implementing ImportFromTextFileCaller lets the import dialog return its parsed data to this
 * panel through returnDataToCaller.
 */
public class WaveformFILE extends WaveformWithComboShape implements ImportFromTextFileCaller, PropertyChangeListener {
    /**
     * Each time array is filled together with its sample array from the same "Time" column, so
     * index i of one matches index i of the other; the NaN checks in applyWaveform index both
     * arrays with the same counter.
     */
    private double[] timeCurrent;
    private double[] timeVoltage;
    private double[] timePrimCurrent;
    private double[] timeSecCurrent;
    /**
     * Samples are stored as float and times as double; an inductor uses the plain current and
     * voltage pairs, and a transformer uses the primary, secondary and voltage pairs.
     */
    private float[] dataVoltage;
    private float[] dataCurrent;
    private float[] dataPrimCurrent;
    private float[] dataSecCurrent;
    
    private String importSelect;
    
    /**
     * Used as the initial harmonic count and as the fallback when the field value cannot be read
     * as a number.
     */
    private static int DEFAULT_HARMONICS = 20;
    /**
     * Upper bound for the harmonic count; any larger entry is written back into the field as this
     * value.
     */
    private static final int DEFAULT_MAX_HARMONICS = 10000;
    
    // Waveforms set by script; they take precedence over file-imported data
    private Waveform scriptVoltageForm;
    /**
     * A flux waveform alone is a complete script set, while a voltage waveform needs either
     * scriptCurrent or both of scriptCurrentIn and scriptCurrentOut.
     */
    private Waveform scriptFluxWaveform;
    private Waveform scriptCurrent;
    private Waveform scriptCurrentIn;
    private Waveform scriptCurrentOut;
    
    /**
     * Creates new form WaveformFILE
     */
    public WaveformFILE() {
        // The components must exist before the next two calls, because both of them read the combo
        // box.
        initComponents();
        // Running the combo handler with a null event sets the sinusoidal, rectified and hfRipple
        // flags from the default first entry, so they hold sinusoidal with HF ripple before the
        // user makes any choice.
        jComboBoxImportWaveformShapeActionPerformed(null);
        // Registers the shape combo in the inherited inputFieldsMap under the key "waveformShape".
        initFieldsMap();
        ((JFormattedTextField) jTextFieldNrOfHarmonics).setValue(DEFAULT_HARMONICS);
    }

    /**
     * This method reads separated values from a text file and returns the 
     * loaded data in an object of ImportedDataContainer, depending on the given fieldNames parameters.
     * 
     * @param file Text file that shall be imported
     * @param fieldNames String array of the relevant column (field names). 
     *                   Columns further to the right of the last field name 
     *                   will not be considered when reading the file.
     * @param separator field separator to distinguish individual columns
     * @param skipLines Number of initial lines of the text file to skip, e.g. because they 
     *        contain text and headlines, rather than just numeric data. This could also be 0, 
     *        if you know there are no headlines.
     * @return an object of ImportedDataContainer containing the imported data
     */
    public static ImportedDataContainer readFromTextFile (File file, 
                                                          String[] fieldNames, 
                                                          String separator, 
                                                          int skipLines) {
        
        // The container is keyed by the given field names, and each parsed row adds one value to
        // every field.
        ImportedDataContainer dataContainer = new ImportedDataContainer (fieldNames);
        // Open the text file
        try (BufferedReader fileIn = new BufferedReader (new FileReader (file))) {
            
            int linesRead = 0;
            // First skip all initial lines that shall be skipped
            for (int i = 0; i < skipLines; i++) {
                // Past the end of the file readLine returns null, so asking to skip more lines
                // than exist just leaves nothing to read, which ends in the "no data" exception
                // below.
                fileIn.readLine();
                linesRead++;
            }
            
            // Now read the rest of the file line by line, and extract all values from each row
            boolean dataRead = false;
            String inLine = fileIn.readLine();
            while (inLine != null) {
                linesRead++;
                dataRead = true;
                // String.split treats the separator as a regular expression, and it drops trailing
                // empty strings, so a row ending in separators yields fewer columns.
                String columns[] = inLine.split(separator);
                
                // Check whether enough separators were found to suppy with data, 
                // which can be used for import
                if (columns.length < fieldNames.length) {
                    throw new RuntimeException ("File line " + linesRead + " does not contain enough data. Aborting import!");
                }
                
                try {
                    // Columns map to field names purely by position, so the first column fills
                    // fieldNames[0] whatever the file's header says.
                    for (int i = 0; i < fieldNames.length; i++) {
                        dataContainer.insertDataIntoField(fieldNames[i], Double.parseDouble(columns[i]));
                    }
                } catch (NumberFormatException nfex) {
                    // Wrapping the parse error keeps its cause and reports the failing line number
                    // to the caller.
                    throw new RuntimeException ("File line " + linesRead + " is non-numeric. Aborting import!", nfex);
                }
                
                // Read next line
                inLine = fileIn.readLine();
            }
            
            // A file that is empty, or that holds nothing but skipped lines, fails here instead of
            // returning an empty container.
            if (!dataRead) {
                throw new RuntimeException("Given file contains no data!");
            }
            
            
        } catch (IOException ex) {
            // Read errors are rethrown unchecked, so every failure in this method reaches the
            // caller as a RuntimeException.
            throw new RuntimeException ("Error reading text file!", ex);
        }
        return dataContainer;
    }
    
    

    /**
     * This method is called from within the constructor to initialize the form.
     */
    @SuppressWarnings("unchecked")
    // <editor-fold defaultstate="collapsed" desc="Generated Code">//GEN-BEGIN:initComponents
    private void initComponents() {

        jButtonImport = new javax.swing.JButton();
        jLabel1 = new javax.swing.JLabel();
        jLabel2 = new javax.swing.JLabel();
        jComboBoxImportWaveformShape = new javax.swing.JComboBox<>();
        jLabel3 = new javax.swing.JLabel();
        // The field is built with the inherited numberFormat, so getValue yields a Number, which
        // the harmonic readers cast.
        jTextFieldNrOfHarmonics = new javax.swing.JFormattedTextField(numberFormat);

        setMinimumSize(new java.awt.Dimension(550, 250));

        jButtonImport.setText("Open File");
        jButtonImport.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jButtonImportActionPerformed(evt);
            }
        });

        jLabel1.setText("Select a file which contains the data for the voltage and the current.");

        jLabel2.setText("Current Waveform Shape:");

        jComboBoxImportWaveformShape.setModel(new javax.swing.DefaultComboBoxModel<>(new String[] { "Sinusoidal with Piecewise-linear HF Ripple", "Rectified Sinusoidal with Piecewise-linear HF Ripple", "Sinusoidal (One or more sinusoidal components)", "Rectified Sinusoidal (Ideal)", "Non-sinusoidal / Piecewise-linear" }));
        jComboBoxImportWaveformShape.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jComboBoxImportWaveformShapeActionPerformed(evt);
            }
        });

        jLabel3.setText("Nr. of Harmonics:");

        jTextFieldNrOfHarmonics.setHorizontalAlignment(javax.swing.JTextField.RIGHT);
        // The text matches DEFAULT_HARMONICS; the constructor then sets the typed value
        // explicitly.
        jTextFieldNrOfHarmonics.setText("20");
        jTextFieldNrOfHarmonics.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jTextFieldNrOfHarmonicsActionPerformed(evt);
            }
        });
        // Every property change on the field runs the clamp in
        // jTextFieldNrOfHarmonicsPropertyChange.
        jTextFieldNrOfHarmonics.addPropertyChangeListener(new java.beans.PropertyChangeListener() {
            public void propertyChange(java.beans.PropertyChangeEvent evt) {
                jTextFieldNrOfHarmonicsPropertyChange(evt);
            }
        });

        // Layout: label and button rows span the width, and the shape and harmonics labels line up
        // beside their inputs.
        javax.swing.GroupLayout layout = new javax.swing.GroupLayout(this);
        this.setLayout(layout);
        layout.setHorizontalGroup(
            layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                    .addComponent(jLabel2)
                    .addComponent(jLabel3))
                .addGap(28, 28, 28)
                .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                    .addComponent(jTextFieldNrOfHarmonics, javax.swing.GroupLayout.PREFERRED_SIZE, 68, javax.swing.GroupLayout.PREFERRED_SIZE)
                    .addComponent(jComboBoxImportWaveformShape, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE))
                .addGap(0, 0, Short.MAX_VALUE))
            .addGroup(layout.createSequentialGroup()
                .addComponent(jLabel1, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                .addContainerGap())
            .addGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addComponent(jButtonImport)
                .addContainerGap(javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
        );
        layout.setVerticalGroup(
            layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addGap(5, 5, 5)
                .addComponent(jLabel1)
                .addGap(18, 18, 18)
                .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                    .addComponent(jComboBoxImportWaveformShape, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                    .addComponent(jLabel2))
                .addGap(18, 18, 18)
                .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                    .addComponent(jLabel3)
                    .addComponent(jTextFieldNrOfHarmonics, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(jButtonImport)
                .addContainerGap(109, Short.MAX_VALUE))
        );
    }// </editor-fold>//GEN-END:initComponents

    private void jButtonImportActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_jButtonImportActionPerformed
        // The dialog is parented to the enclosing top-level frame, so the panel must sit inside a
        // JFrame.
        JFrame frame = ((JFrame) getTopLevelAncestor());
        
        // The field names chosen here must match the case labels in returnDataToCaller exactly;
        // renaming one without the other leaves that column unused. For any other component type
        // the button does nothing.
        if (global.getMagType() == MagneticComponentTypes.INDUCTOR) {
            
            // Create field names and call dialog
            ImportedDataContainer emptyCurrentVoltageContainer = new ImportedDataContainer(new String[] {"Time", "Current", "Voltage"});
            // The dialog is modal (true) and gets this panel as its caller, so the imported data
            // comes back through returnDataToCaller.
            ImportFromTextFileDialog importDialog = new ImportFromTextFileDialog (frame, true, "Current/Voltage waveforms", 
                    emptyCurrentVoltageContainer, new String[0], WaveformFILE.this);

            importDialog.setLocationRelativeTo(frame);
            importDialog.setVisible(true);
        } else if (global.getMagType() == MagneticComponentTypes.TRANSFORMER) {
            
            // Create field names and call dialog
            ImportedDataContainer emptyCurrentVoltageContainer = new ImportedDataContainer(new String[] {"Time", "Primary side current", "Secondary side current", "Voltage accross magnetizing inductance"});
            ImportFromTextFileDialog importDialog = new ImportFromTextFileDialog (frame, true, "Current/Voltage waveforms", 
                    emptyCurrentVoltageContainer, new String[0], WaveformFILE.this);

            importDialog.setLocationRelativeTo(frame);
            importDialog.setVisible(true);
        }
    }//GEN-LAST:event_jButtonImportActionPerformed


    /**
     * Shares its logic with the constructor and with callers of doComboAction through the
     * inherited combo handling.
     */
    private void jComboBoxImportWaveformShapeActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_jComboBoxImportWaveformShapeActionPerformed
        doComboAction();
    }//GEN-LAST:event_jComboBoxImportWaveformShapeActionPerformed

    private void jTextFieldNrOfHarmonicsActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_jTextFieldNrOfHarmonicsActionPerformed
        // Nothing
    }//GEN-LAST:event_jTextFieldNrOfHarmonicsActionPerformed

    /**
     * Clamps the field to DEFAULT_MAX_HARMONICS. Setting the value fires this listener again, but
     * on that second pass the value is 10000 and is left alone.
     */
    private void jTextFieldNrOfHarmonicsPropertyChange(java.beans.PropertyChangeEvent evt) {//GEN-FIRST:event_jTextFieldNrOfHarmonicsPropertyChange
        int NrOfHarm;
        try {
            NrOfHarm = ((Number) ((JFormattedTextField) jTextFieldNrOfHarmonics).getValue()).intValue();
        } catch (NumberFormatException ex) {
            emittError("Max. Waveform Frequency!");
            return;
        }
        if (NrOfHarm > DEFAULT_MAX_HARMONICS) {
            ((JFormattedTextField) jTextFieldNrOfHarmonics).setValue(DEFAULT_MAX_HARMONICS);
            NrOfHarm = DEFAULT_MAX_HARMONICS;
        }
    }//GEN-LAST:event_jTextFieldNrOfHarmonicsPropertyChange

    @Override
    int getNumberOfHarmonics() {
        int NrOfHarm;
        try {
            NrOfHarm = ((Number) ((JFormattedTextField) jTextFieldNrOfHarmonics).getValue()).intValue();
        } catch (NumberFormatException ex) {
            emittError("Max. Waveform Frequency!");
            return DEFAULT_HARMONICS;
        }
        if (NrOfHarm > DEFAULT_MAX_HARMONICS) {
            ((JFormattedTextField) jTextFieldNrOfHarmonics).setValue(DEFAULT_MAX_HARMONICS);
            NrOfHarm = DEFAULT_MAX_HARMONICS;
        }
        return NrOfHarm;
    }

    /**
     * The file panel always works from current and voltage data, so the magnetic parametrization
     * switch does not apply here.
     */
    @Override
    public void setMagneticParametrization(boolean magnetic) {
        // Nothing
    }

    /**
     * A complete set of script waveforms takes precedence over file data, which is used only when
     * isScriptPresent is false.
     */
    @Override
    public void refreshWaveform(IWaveformCalculations inductor) {
        
        if (isScriptPresent()) {
            applyFromScript(inductor);
        } else {
            // Apply file-imported data if no script-imported waveform is present.
            applyWaveform(inductor, true);
        }
        
        // Only model components publish their waveform context.
        if (global.isModelComponent()) emitWaveformContext(inductor);
    }

    @Override
    public void applyWaveform(IWaveformCalculations inductor, boolean resimulate) {
        
        // Check whether all required waveform data is present
        if (!((global.getMagType() == MagneticComponentTypes.INDUCTOR && dataVoltage != null && dataCurrent != null) || 
              (global.getMagType() == MagneticComponentTypes.TRANSFORMER && dataVoltage != null && dataPrimCurrent != null && dataSecCurrent != null)) ||
            (inductor == null)) {
            return;
        }
            
        // Any NaN sample or time stops the import with an error and leaves the model untouched.
        if (global.getMagType() == MagneticComponentTypes.INDUCTOR) {
            // Check all current data entries for NaN
            for (int i = 0; i < dataCurrent.length; i++) {
                // The float sample is widened to Double just to use isNaN; the time array is read
                // at the same index, relying on the paired arrays having equal length.
                if (new Double(dataCurrent[i]).isNaN() || new Double(timeCurrent[i]).isNaN()) {
                    emittError ("Imported invalid data!");
                    return;
                }
            }
        } else if (global.getMagType() == MagneticComponentTypes.TRANSFORMER) {
            // Check all primary current data entries for NaN
            for (int i = 0; i < dataPrimCurrent.length; i++) {
                if (new Double(dataPrimCurrent[i]).isNaN() || new Double(timePrimCurrent[i]).isNaN()) {
                    emittError ("Imported invalid data!");
                    return;
                }
            }
            // Check all secondary current data entries for NaN
            for (int i = 0; i < dataSecCurrent.length; i++) {
                if (new Double(dataSecCurrent[i]).isNaN() || new Double(timeSecCurrent[i]).isNaN()) {
                    emittError ("Imported invalid data!");
                    return;
                }
            }
        }

        // Check all voltage data entries for NaN
        for (int i = 0; i < dataVoltage.length; i++) {
            if (new Double(dataVoltage[i]).isNaN() || new Double(timeVoltage[i]).isNaN()) {
                emittError ("Imported invalid data!");
                return;
            }
        }

        
        // Create voltage waveform & set it
        Waveform waveformVoltage = createWaveform("Voltage (V)", Waveform.UnitType.VOLTAGE, timeVoltage, dataVoltage);
        
        if (inductor != null) {
            if (global.getMagType() == MagneticComponentTypes.INDUCTOR) {
                Waveform waveformCurrent = createWaveform("Current (I)", Waveform.UnitType.CURRENT, timeCurrent, dataCurrent);
                inductor.setCurrentWaveform(waveformCurrent);
                inductor.setVoltageWaveform(waveformVoltage);
                // The waveforms must be set before this call, because the flux density is derived
                // from them, with voltage as the source.
                inductor.calculateFluxDensityWaveform(Waveform.UnitType.VOLTAGE);
            } else if (global.getMagType() == MagneticComponentTypes.TRANSFORMER) {
                Waveform waveformPrimCurrent = createWaveform("Current_In (I)", Waveform.UnitType.CURRENT, timePrimCurrent, dataPrimCurrent);
                Waveform waveformSecCurrent  = createWaveform("Current_Out (I)", Waveform.UnitType.CURRENT, timeSecCurrent, dataSecCurrent);
                
                // For a transformer component the model passed in is a Transformer, which takes
                // the primary and secondary currents together.
                Transformer trafo = (Transformer) inductor;
                trafo.setCurrentWaveform(waveformPrimCurrent, waveformSecCurrent);
                inductor.setVoltageWaveform(waveformVoltage);
                inductor.calculateFluxDensityWaveform(Waveform.UnitType.VOLTAGE);
            } else {
                emittError("File Import not supported for " + global.getMagType().displayString);
            }

            // This publishes the waveform context after a successful import, whether called
            // directly or through refreshWaveform.
            if (global.isModelComponent()) emitWaveformContext(inductor);
        }        
    }

    @Override
    public void propertyChange(PropertyChangeEvent evt) {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    /**
     * Clearing the script waveforms makes isScriptPresent false, so the refresh below applies the
     * newly imported file data.
     */
    @Override
    public void returnDataToCaller(ImportedDataContainer idc) {
        // Import new waveform data, and delete previous Script-waveforms
        clearScriptWaveforms();
        
        // Only the value columns trigger a copy; "Time" matches no case. Arrays for fields absent
        // from the container keep their earlier contents, so an inductor's current and voltage can
        // arrive in separate imports.
        int num = idc.getNoOfFields();
        for (int i = 0; i < num; i++) {
            String name = idc.getFieldName(i);
            switch (name) {
                case "Current":
                    // Each value column copies the shared "Time" column into its own time array,
                    // so current and voltage imported from one file get identical time bases.
                    timeCurrent = newDoubleArray(idc.getFieldData("Time"));
                    this.dataCurrent = newFloatArray(idc.getFieldData("Current"));
                    break;
                case "Voltage":
                    timeVoltage = newDoubleArray(idc.getFieldData("Time"));
                    this.dataVoltage = newFloatArray(idc.getFieldData("Voltage"));
                    break;
                // The transformer's voltage column goes into the same voltage arrays that the
                // inductor uses.
                case "Voltage accross magnetizing inductance":
                    timeVoltage = newDoubleArray(idc.getFieldData("Time"));
                    this.dataVoltage = newFloatArray(idc.getFieldData("Voltage accross magnetizing inductance"));
                    break;
                case "Primary side current":
                    timePrimCurrent = newDoubleArray(idc.getFieldData("Time"));
                    this.dataPrimCurrent = newFloatArray(idc.getFieldData("Primary side current"));
                    break;
                case "Secondary side current":
                    timeSecCurrent = newDoubleArray(idc.getFieldData("Time"));
                    this.dataSecCurrent = newFloatArray(idc.getFieldData("Secondary side current"));
                    break;
            }
        }
        
        // Refresh imported waveforms
        if (global.isModelComponent()) refreshWaveform(mc);
    }

    @Override
    public void setCallerVisible(boolean visible) {
        // Nothing
    }

    @Override
    public void initializePanel() {
        // Nothing
    }
    
    // <editor-fold defaultstate="collapsed" desc="Variable declaration">//GEN-BEGIN:variables
    private javax.swing.JButton jButtonImport;
    private javax.swing.JComboBox jComboBoxImportWaveformShape;
    private javax.swing.JLabel jLabel1;
    private javax.swing.JLabel jLabel2;
    private javax.swing.JLabel jLabel3;
    private javax.swing.JTextField jTextFieldNrOfHarmonics;
    // End of variables declaration//GEN-END:variables

    
    @Override
    public final void initFieldsMap() {
        // The combo is stored under "waveformShape" in the inherited inputFieldsMap.
        inputFieldsMap.put("waveformShape", jComboBoxImportWaveformShape);
    }
    
    /**
     * Keeps the harmonic count between 1 and DEFAULT_MAX_HARMONICS: setHarmonics(0) stores 1, and
     * setHarmonics(20000) stores 10000 through the handler call below.
     */
    protected void setHarmonics(int harmonics) {
        if (harmonics < 1) {
            harmonics = 1;
        }
        ((JFormattedTextField) jTextFieldNrOfHarmonics).setValue(harmonics);
        // The handler ignores its event argument, so calling it with null reuses its clamp.
        jTextFieldNrOfHarmonicsPropertyChange(null);
    }

    @Override
    JComboBox getShapeCombo() {
        return jComboBoxImportWaveformShape;
    }

    @Override
    protected void doComboAction () {
        String importWaveformShape = (String) jComboBoxImportWaveformShape.getSelectedItem();
        switch (importWaveformShape) {
            case "Sinusoidal with Piecewise-linear HF Ripple" : 
                sinusoidal = true;
                rectified = false;
                hfRipple = SinusoidalBaseWaveform.HFRipple.HAS_HF_RIPPLE;
                break;
                
            case "Rectified Sinusoidal with Piecewise-linear HF Ripple" :
                sinusoidal = true;
                rectified = true;
                hfRipple = SinusoidalBaseWaveform.HFRipple.HAS_HF_RIPPLE;
                break;
                
            case "Sinusoidal (One or more sinusoidal components)" : 
                sinusoidal = true;
                rectified = false;
                hfRipple = SinusoidalBaseWaveform.HFRipple.NO_HF_RIPPLE;
                break;
                
            case "Rectified Sinusoidal (Ideal)" :
                sinusoidal = true;
                rectified = true;
                hfRipple = SinusoidalBaseWaveform.HFRipple.NO_HF_RIPPLE;
                break;
                
            case "Non-sinusoidal / Piecewise-linear" :
            default:
                sinusoidal = false;
                rectified = false;
                hfRipple = SinusoidalBaseWaveform.HFRipple.NO_HF_RIPPLE;
                break;
        }
    }

    @Override
    JComponent getInfoPanel() {
        return new JLabel("<html>"
                + "<p width=200>If importing waveforms from a file or multiple files,\n"
                + "1) For inductors, you may import both the current and the voltage of the inductor\nfrom the same file, or from two separate files, but you MUST import BOTH waveforms\n - importing just one is not sufficient.\n2) For transformers, all required waveforms must be imported from the same file.</p></html>");
    }

    
    @Override
    void readFileCache(WaveformContext wfc) {
    }


    // ==============================================
    // Utilities for script-imported waveforms
    
    void setFlux(Waveform fluxWaveform) {
        scriptFluxWaveform = fluxWaveform;
    }

    void setCurrent(Waveform currentWaveform) {
        scriptCurrent = currentWaveform;
    }
    
    void setCurrentTrafo(Waveform currentWaveform_in, Waveform currentWaveform_out) {
        scriptCurrentIn  = currentWaveform_in;
        scriptCurrentOut = currentWaveform_out;
    }

    /**
     * A voltage waveform counts only together with a current or a current pair; setting only
     * voltage still lets file data apply.
     */
    void setVoltage(Waveform voltageWaveform) {
        scriptVoltageForm = voltageWaveform;
    }
    
    /**
     * Resets every script waveform, so isScriptPresent returns false afterwards.
     */
    private void clearScriptWaveforms() {
        scriptCurrent     = null;
        scriptVoltageForm = null;
        scriptCurrentIn   = null;
        scriptCurrentOut  = null;
        scriptFluxWaveform = null;
    }
    
    /**
     * With only scriptVoltageForm set, or voltage with only scriptCurrentIn, this returns false
     * and file data is used instead.
     */
    private boolean isScriptPresent() {
        return (scriptFluxWaveform != null) || 
               (scriptVoltageForm != null && scriptCurrent != null) ||
               (scriptVoltageForm != null && (scriptCurrentIn != null && scriptCurrentOut != null));
    }
    
    // Applies the script-imported waveforms 
    // to the given model and recalculates 
    // the dependent waveforms.
    void applyFromScript(IWaveformCalculations mc) {
        // Flux comes first: if it is set, any other script waveforms are ignored, and current and
        // voltage are derived from the flux.
        if (scriptFluxWaveform != null) {
            // Imported waveform: Flux Density
            mc.setFluxDensityWaveform(scriptFluxWaveform);
            mc.calculateCurrentAndVoltage();
        } else if (scriptVoltageForm != null) {
            // Otherwise voltage paired with a single current has priority over a primary and
            // secondary current pair.
            if (scriptCurrent != null) {
                // Imported waveforms: Current, Voltage
                mc.setCurrentWaveform(scriptCurrent);
                mc.setVoltageWaveform(scriptVoltageForm);
                mc.calculateFluxDensityWaveform(Waveform.UnitType.VOLTAGE);
            } else if (scriptCurrentIn != null && scriptCurrentOut != null) {
                // Imported waveforms: Voltage, Current_In, Current_Out (only for transformers)
                Transformer trafo = (Transformer) mc;
                
                // Both transformer currents are set together before the voltage, then the flux
                // density is derived from the voltage.
                trafo.setCurrentWaveform(scriptCurrentIn, scriptCurrentOut);
                trafo.setVoltageWaveform(scriptVoltageForm);
                trafo.calculateFluxDensityWaveform(Waveform.UnitType.VOLTAGE);
            }
        }
    }
}

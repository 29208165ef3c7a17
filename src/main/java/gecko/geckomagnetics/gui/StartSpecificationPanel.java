/*
 * Builds a Swing panel where the user chooses between modelling and designing a magnetic
 * component, picks a phase count, and enters design limits. The limits are nominal inductance in
 * mH, a minimum inductance (a percentage of Lnom, or a turn-up ratio for TRANSFORMER), a maximum
 * temperature and a fill factor. The component type given to the constructor decides label texts
 * and which rows setDesignFieldsVisible shows, and the model/design radios switch that view. Every
 * user edit goes through emit, which posts a bare IndicationEvent to consumers added with
 * register, but only while listenersActive is true. load copies a WorkspaceGlobalStuff into the
 * controls with events muted, and getConfigObject reads the controls back into a
 * WorkspaceGlobalStuffImpl built by its Builder.
 */
package gecko.geckomagnetics.gui;

import gecko.geckomagnetics.WorkspaceGlobalStuff;
import gecko.geckomagnetics.WorkspaceGlobalStuffImpl;
import gecko.geckomagnetics.gui.guielements.DoubleFormat;
import gecko.geckomagnetics.gui.guielements.MagneticComponentTypes;
import gecko.ui.events.IndicationEvent;
import gecko.ui.helpers.LambdaEventHandler;

import java.text.DecimalFormat;
import java.util.function.Consumer;

import javax.swing.ButtonGroup;
import javax.swing.JTextField;
import javax.swing.text.DefaultFormatterFactory;
import javax.swing.text.NumberFormatter;

/**
 * Panel to configure the workspace for a set of magnetic components
 */
public class StartSpecificationPanel extends javax.swing.JPanel {

    /**
     * Component type fixed at construction; it may be null, in which case every per-type switch is
     * skipped and only the type-independent parts apply.
     */
    private final MagneticComponentTypes magType;

    ButtonGroup group;

    /**
     * Creates the start specification panel.
     *
     * @param magType type of the magnetic component to configure
     */
    public StartSpecificationPanel(MagneticComponentTypes magType) {
        this.magType = magType;
        // Creates every widget; all the field accesses below would hit null references if they ran
        // before this call.
        initComponents();

        // One factory instance is shared by three fields and replaces the formatter that
        // initComponents put on the Lnom field; jFormattedTextInductance_min is not in this list
        // and keeps its own formatter.
        DefaultFormatterFactory formatterFactory = new DefaultFormatterFactory(new NumberFormatter(new DoubleFormat(5)));
        jFormattedTextFieldMaxFillFactor.setFormatterFactory(formatterFactory);
        jFormattedTextFieldMaxTemp.setFormatterFactory(formatterFactory);
        jFormattedTextInductance.setFormatterFactory(formatterFactory);

        // Lists the three fields that received the shared formatter factory just above.
        textFields = new JTextField[]{jFormattedTextFieldMaxFillFactor, jFormattedTextFieldMaxTemp, jFormattedTextInductance};
        // A null type leaves the label text from initComponents and all controls enabled.
        if (null != magType) {
            switch (magType) {
                // INDUCTOR and CM_CHOKE set the same label text that initComponents already set;
                // GENERAL keeps it unchanged.
                case INDUCTOR:
                    jLabelInd_min.setText("Minimum Inductance @ Ipeak:");
                    break;
                case GENERAL:
                    break;
                case CM_CHOKE:
                    jLabelInd_min.setText("Minimum Inductance @ Ipeak:");
                    break;
                // For a transformer the minimum field holds the N2/N1 ratio, and disabling the
                // checkbox means isPeakOnly can never be triggered to disable that field.
                case TRANSFORMER:
                    jCbNominalForDesign.setEnabled(false);
                    jLabelInd_min.setText("Turn-Up Ratio (N2/N1)");
                    break;
                // Reached only for a type not listed above; the assertion trips only when
                // assertions are enabled, otherwise the labels stay as initComponents set them.
                default:
                    assert (false);
            }
        }
        // setSelected fires no ActionEvent, so jRadioModelActionPerformed does not run here; the
        // following call applies the model-mode visibility explicitly.
        jRadioModel.setSelected(true);
        setDesignFieldsVisible(false);
        // Set last so that nothing done during construction, including formatter or value changes,
        // reaches a consumer; the field starts false because its initializer runs before this
        // constructor body.
        listenersActive = true;
    }

    /**
     * Shows or hides rows for design mode (visible true) or model mode (false), first per
     * component type, then the rows common to all types. Example for INDUCTOR: in model mode only
     * the phase group is shown; in design mode the Lnom, minimum and temperature rows and the
     * checkbox appear too. The fill-factor row stays hidden in both modes.
     */
    private void setDesignFieldsVisible(boolean visible) {

        // With a null type only the common tail below runs, so the Lnom row and the phase buttons
        // keep whatever visibility they had.
        if (null != magType) {
            switch (magType) {
                // The phase group is shown in both modes; only the Lnom row follows the mode.
                case INDUCTOR:
                    jLabelInd.setVisible(visible);
                    jLabelProcent.setVisible(visible);
                    jLabelmH.setVisible(visible);
                    jFormattedTextInductance.setVisible(visible);
                    jLabelNumOfTurns.setVisible(false);
                    jRadioSinglePhase.setVisible(true);
                    jRadioTwoPhase.setVisible(true);
                    jRadioThreePhase.setVisible(true);
                    jLabel3.setVisible(true);
                    break;
                // GENERAL hides the phase group entirely, so getNumPhases reports whichever phase
                // button was last selected, single-phase by default.
                case GENERAL:
                    jLabelInd.setVisible(visible);
                    jLabelProcent.setVisible(visible);
                    jLabelmH.setVisible(visible);
                    jFormattedTextInductance.setVisible(visible);
                    jLabelNumOfTurns.setVisible(false);
                    jRadioSinglePhase.setVisible(false);
                    jRadioTwoPhase.setVisible(false);
                    jRadioThreePhase.setVisible(false);
                    jLabel3.setVisible(false);
                    break;
                case CM_CHOKE:
                    jLabelInd.setVisible(visible);
                    jLabelProcent.setVisible(visible);
                    jLabelmH.setVisible(visible);
                    jFormattedTextInductance.setVisible(visible);
                    jLabelNumOfTurns.setVisible(false);
                    jRadioSinglePhase.setVisible(false);
                    jRadioTwoPhase.setVisible(true);
                    // CM_CHOKE hides the single-phase button. If it is selected, two-phase is
                    // selected instead, which deselects it in the ButtonGroup, so the chosen phase
                    // count is always a visible option. setSelected fires no ActionEvent, so this
                    // emits nothing.
                    if (jRadioSinglePhase.isSelected()) {
                        jRadioTwoPhase.setSelected(true);
                    }
                    jRadioThreePhase.setVisible(true);
                    jLabel3.setVisible(true);
                    break;
                // TRANSFORMER never shows the Lnom row or phases; only the "Primary Main
                // Inductance:" label follows the mode.
                case TRANSFORMER:
                    jLabelInd.setVisible(false);
                    jLabelProcent.setVisible(false);
                    jLabelmH.setVisible(false);
                    jFormattedTextInductance.setVisible(false);
                    jLabelNumOfTurns.setVisible(visible);
                    jLabel3.setVisible(false);
                    jRadioSinglePhase.setVisible(false);
                    jRadioTwoPhase.setVisible(false);
                    jRadioThreePhase.setVisible(false);
                    break;
                default:
                    assert (false);
            }
        }
        // Records the mode last applied by this method.
        fillingFactorOption = visible;

        jCbNominalForDesign.setVisible(visible);
        jLabelInd_min.setVisible(visible);
        jLabelMaxTemp.setVisible(visible);
        // The fill-factor label and field are hidden in both modes, so their value comes only from
        // setValue calls: 0.5 in initComponents, 1 from setDefaultValues, or the value given to
        // load.
        jLabelMaxFillFactor.setVisible(false);
        jLabelC.setVisible(visible);
        jFormattedTextInductance_min.setVisible(visible);
        jFormattedTextFieldMaxTemp.setVisible(visible);
        jFormattedTextFieldMaxFillFactor.setVisible(false);
    }

    /**
     * Defaults are stored in base units: inductance in henries, shown in mH after multiplying by
     * 1e3; the minimum as a fraction, shown multiplied by 100; temperature in °C, matching the
     * label.
     */
    private static double DEFAULT_INDUCTANCE = 0.5e-3;
    private static double DEFAULT_rel_min_ind = 0.8;
    private static int DEFAULT_turn_up_ratio = 1;
    private static double DEFAULT_MAXFILLFACTOR = 1;
    private static double DEFAULT_MAXTEMP = 65;
    private final JTextField[] textFields;
    /**
     * Writes the defaults into the four fields. Lnom becomes 0.5e-3 × 1e3 = 0.5 mH. Each setValue
     * that changes a field's value fires a "value" property change, so once the constructor has
     * set listenersActive, a call after construction posts one event per changed field.
     */
    public final void setDefaultValues() {

        jFormattedTextInductance.setValue(DEFAULT_INDUCTANCE * 1e3);

        // Every type except TRANSFORMER gets the percentage default: 0.8 × 100 = 80 (% of Lnom).
        // TRANSFORMER gets the turn-up ratio 1.
        if (magType != MagneticComponentTypes.TRANSFORMER) {
            jFormattedTextInductance_min.setValue(DEFAULT_rel_min_ind * 100);
        } else {
            jFormattedTextInductance_min.setValue(DEFAULT_turn_up_ratio);
        }

        jFormattedTextFieldMaxTemp.setValue(DEFAULT_MAXTEMP);
        jFormattedTextFieldMaxFillFactor.setValue(DEFAULT_MAXFILLFACTOR);
    }

    /**
     * This method is called from within the constructor to initialize the form.
     */
    @SuppressWarnings("unchecked")
    // <editor-fold defaultstate="collapsed" desc="Generated Code">//GEN-BEGIN:initComponents
    private void initComponents() {

        // Generated form code; each formatted field receives its initial value before its
        // listeners are attached, so these initial values never reach the handlers.
        btGroupPhases = new javax.swing.ButtonGroup();
        btGroupDesignModel = new javax.swing.ButtonGroup();
        jPanel1 = new javax.swing.JPanel();
        jLabel1 = new javax.swing.JLabel();
        jRadioModel = new javax.swing.JRadioButton();
        jRadioDesign = new javax.swing.JRadioButton();
        jLabelMaxTemp = new javax.swing.JLabel();
        jFormattedTextInductance = new javax.swing.JFormattedTextField();
        jFormattedTextFieldMaxTemp = new javax.swing.JFormattedTextField();
        jFormattedTextFieldMaxFillFactor = new javax.swing.JFormattedTextField();
        jLabelInd = new javax.swing.JLabel();
        jLabelMaxFillFactor = new javax.swing.JLabel();
        jLabelmH = new javax.swing.JLabel();
        jLabelC = new javax.swing.JLabel();
        jLabelInd_min = new javax.swing.JLabel();
        jFormattedTextInductance_min = new javax.swing.JFormattedTextField();
        jLabelProcent = new javax.swing.JLabel();
        jLabelNumOfTurns = new javax.swing.JLabel();
        jLabel3 = new javax.swing.JLabel();
        jRadioThreePhase = new javax.swing.JRadioButton();
        jRadioTwoPhase = new javax.swing.JRadioButton();
        jRadioSinglePhase = new javax.swing.JRadioButton();
        jCbNominalForDesign = new javax.swing.JCheckBox();

        setLayout(new java.awt.BorderLayout());

        jPanel1.setBorder(javax.swing.BorderFactory.createEtchedBorder());

        jLabel1.setFont(jLabel1.getFont().deriveFont(jLabel1.getFont().getStyle() | java.awt.Font.BOLD));
        jLabel1.setText("What would you like to do?");

        // The button group makes model and design mutually exclusive; its two action handlers both
        // recompute visibility from jRadioDesign.
        btGroupDesignModel.add(jRadioModel);
        jRadioModel.setText("Model Component");
        jRadioModel.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jRadioModelActionPerformed(evt);
            }
        });

        btGroupDesignModel.add(jRadioDesign);
        jRadioDesign.setText("Design Component");
        jRadioDesign.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jRadioDesignActionPerformed(evt);
            }
        });

        jLabelMaxTemp.setText("Maximum Temperature:");

        // This formatter is replaced by the shared factory in the constructor.
        jFormattedTextInductance.setFormatterFactory(new DefaultFormatterFactory(new NumberFormatter(new DecimalFormat("#,##0.#########"))));
        jFormattedTextInductance.setHorizontalAlignment(javax.swing.JTextField.RIGHT);
        jFormattedTextInductance.setValue(0);
        jFormattedTextInductance.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jFormattedTextInductanceActionPerformed(evt);
            }
        });
        jFormattedTextInductance.addPropertyChangeListener(new java.beans.PropertyChangeListener() {
            public void propertyChange(java.beans.PropertyChangeEvent evt) {
                jFormattedTextInductancePropertyChange(evt);
            }
        });

        jFormattedTextFieldMaxTemp.setHorizontalAlignment(javax.swing.JTextField.RIGHT);
        jFormattedTextFieldMaxTemp.setValue(0);
        jFormattedTextFieldMaxTemp.addPropertyChangeListener(new java.beans.PropertyChangeListener() {
            public void propertyChange(java.beans.PropertyChangeEvent evt) {
                jFormattedTextFieldMaxTempPropertyChange(evt);
            }
        });

        jFormattedTextFieldMaxFillFactor.setHorizontalAlignment(javax.swing.JTextField.RIGHT);
        // Starting fill factor 0.5; setDefaultValues later writes 1 if called.
        jFormattedTextFieldMaxFillFactor.setValue(0.5);
        jFormattedTextFieldMaxFillFactor.addPropertyChangeListener(new java.beans.PropertyChangeListener() {
            public void propertyChange(java.beans.PropertyChangeEvent evt) {
                jFormattedTextFieldMaxFillFactorPropertyChange(evt);
            }
        });

        jLabelInd.setText("Nominal Inductance (Lnom):");
        jLabelMaxFillFactor.setText("Maximum Filling Factor:");

        jLabelmH.setText("mH");

        jLabelC.setText("°C");

        jLabelInd_min.setText("Minimum Inductance @ Ipeak:");

        // The minimum field keeps this formatter; the constructor does not replace it.
        jFormattedTextInductance_min.setFormatterFactory(new DefaultFormatterFactory(new NumberFormatter(new DecimalFormat(""))));
        jFormattedTextInductance_min.setHorizontalAlignment(javax.swing.JTextField.RIGHT);
        jFormattedTextInductance_min.setValue(0);
        jFormattedTextInductance_min.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jFormattedTextInductance_minActionPerformed(evt);
            }
        });
        jFormattedTextInductance_min.addPropertyChangeListener(new java.beans.PropertyChangeListener() {
            public void propertyChange(java.beans.PropertyChangeEvent evt) {
                jFormattedTextInductance_minPropertyChange(evt);
            }
        });

        jLabelProcent.setText("% of Lnom");

        jLabelNumOfTurns.setText("Primary Main Inductance:");

        jLabel3.setFont(jLabel3.getFont().deriveFont(jLabel3.getFont().getStyle() | java.awt.Font.BOLD));
        jLabel3.setText("Number of phases:");

        btGroupPhases.add(jRadioThreePhase);
        jRadioThreePhase.setText("<html>Three-Phase</html>");
        jRadioThreePhase.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jRadioThreePhaseActionPerformed(evt);
            }
        });

        btGroupPhases.add(jRadioTwoPhase);
        jRadioTwoPhase.setText("<html>Two-Phase <i>beta</i></html>");
        jRadioTwoPhase.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jRadioTwoPhaseActionPerformed(evt);
            }
        });

        btGroupPhases.add(jRadioSinglePhase);
        // Single-phase starts selected, so getNumPhases returns 1 until the user or load changes
        // it; setDesignFieldsVisible moves a CM_CHOKE to two-phase.
        jRadioSinglePhase.setSelected(true);
        jRadioSinglePhase.setText("Single-Phase");
        jRadioSinglePhase.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jRadioSinglePhaseActionPerformed(evt);
            }
        });

        jCbNominalForDesign.setText("Nominal Inductance @Ipeak");
        // The tooltip text uses HTML so the line breaks render in Swing.
        jCbNominalForDesign.setToolTipText("<html>\nDon't care about the Initial<br>\ninductance.\n</html>");
        jCbNominalForDesign.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jCbNominalForDesignActionPerformed(evt);
            }
        });

        // GroupLayout places the labels at a 10-pixel indent and the value fields in a column 263
        // pixels in, with unit labels to their right; the vertical group stacks question, mode
        // radios, phases, checkbox, then the value rows.
        javax.swing.GroupLayout jPanel1Layout = new javax.swing.GroupLayout(jPanel1);
        jPanel1.setLayout(jPanel1Layout);
        jPanel1Layout.setHorizontalGroup(
            jPanel1Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(jPanel1Layout.createSequentialGroup()
                .addGroup(jPanel1Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                    .addGroup(jPanel1Layout.createSequentialGroup()
                        .addGap(29, 29, 29)
                        .addComponent(jRadioModel))
                    .addGroup(jPanel1Layout.createSequentialGroup()
                        .addGap(29, 29, 29)
                        .addComponent(jRadioDesign))
                    .addGroup(jPanel1Layout.createSequentialGroup()
                        .addGap(10, 10, 10)
                        .addComponent(jLabel1))
                    .addGroup(jPanel1Layout.createSequentialGroup()
                        .addGap(263, 263, 263)
                        .addGroup(jPanel1Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                            .addGroup(jPanel1Layout.createSequentialGroup()
                                .addComponent(jFormattedTextInductance, javax.swing.GroupLayout.PREFERRED_SIZE, 64, javax.swing.GroupLayout.PREFERRED_SIZE)
                                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                                .addComponent(jLabelmH))
                            .addGroup(jPanel1Layout.createSequentialGroup()
                                .addGroup(jPanel1Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.TRAILING, false)
                                    .addComponent(jFormattedTextInductance_min, javax.swing.GroupLayout.DEFAULT_SIZE, 64, Short.MAX_VALUE)
                                    .addComponent(jFormattedTextFieldMaxFillFactor, javax.swing.GroupLayout.Alignment.LEADING)
                                    .addComponent(jFormattedTextFieldMaxTemp, javax.swing.GroupLayout.Alignment.LEADING))
                                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                                .addGroup(jPanel1Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                                    .addComponent(jLabelC)
                                    .addComponent(jLabelProcent, javax.swing.GroupLayout.Alignment.TRAILING)))))
                    .addGroup(jPanel1Layout.createSequentialGroup()
                        .addGap(10, 10, 10)
                        .addGroup(jPanel1Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                            .addComponent(jLabel3)
                            .addGroup(jPanel1Layout.createSequentialGroup()
                                .addGap(20, 20, 20)
                                .addGroup(jPanel1Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                                    .addComponent(jRadioTwoPhase, javax.swing.GroupLayout.PREFERRED_SIZE, -1, javax.swing.GroupLayout.PREFERRED_SIZE)
                                    .addComponent(jRadioSinglePhase)
                                    .addComponent(jRadioThreePhase, javax.swing.GroupLayout.PREFERRED_SIZE, 186, javax.swing.GroupLayout.PREFERRED_SIZE)))))
                    .addGroup(jPanel1Layout.createSequentialGroup()
                        .addGap(10, 10, 10)
                        .addGroup(jPanel1Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                            .addComponent(jLabelInd_min)
                            .addComponent(jLabelMaxTemp)
                            .addComponent(jLabelMaxFillFactor)
                            .addComponent(jLabelInd)
                            .addComponent(jLabelNumOfTurns, javax.swing.GroupLayout.PREFERRED_SIZE, 177, javax.swing.GroupLayout.PREFERRED_SIZE)))
                    .addGroup(jPanel1Layout.createSequentialGroup()
                        .addContainerGap()
                        .addComponent(jCbNominalForDesign, javax.swing.GroupLayout.PREFERRED_SIZE, 233, javax.swing.GroupLayout.PREFERRED_SIZE)))
                .addContainerGap(24, Short.MAX_VALUE))
        );
        // Top-to-bottom order: prompt, model and design radios, phase label and three phase
        // radios, checkbox, primary-inductance label, then the Lnom, minimum, temperature and
        // fill-factor rows, each aligned on the baseline.
        jPanel1Layout.setVerticalGroup(
            jPanel1Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(jPanel1Layout.createSequentialGroup()
                .addContainerGap()
                .addComponent(jLabel1)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.UNRELATED)
                .addComponent(jRadioModel)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.UNRELATED)
                .addComponent(jRadioDesign)
                .addGap(18, 18, 18)
                .addComponent(jLabel3)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.UNRELATED)
                .addComponent(jRadioSinglePhase)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.UNRELATED)
                .addComponent(jRadioTwoPhase, javax.swing.GroupLayout.PREFERRED_SIZE, -1, javax.swing.GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.UNRELATED)
                .addComponent(jRadioThreePhase, javax.swing.GroupLayout.PREFERRED_SIZE, -1, javax.swing.GroupLayout.PREFERRED_SIZE)
                .addGap(37, 37, 37)
                .addComponent(jCbNominalForDesign)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.UNRELATED)
                .addComponent(jLabelNumOfTurns)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(jPanel1Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                    .addComponent(jFormattedTextInductance, javax.swing.GroupLayout.PREFERRED_SIZE, -1, javax.swing.GroupLayout.PREFERRED_SIZE)
                    .addComponent(jLabelInd)
                    .addComponent(jLabelmH))
                .addGap(18, 18, 18)
                .addGroup(jPanel1Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                    .addComponent(jLabelInd_min)
                    .addComponent(jFormattedTextInductance_min, javax.swing.GroupLayout.PREFERRED_SIZE, -1, javax.swing.GroupLayout.PREFERRED_SIZE)
                    .addComponent(jLabelProcent))
                .addGap(18, 18, 18)
                .addGroup(jPanel1Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                    .addComponent(jFormattedTextFieldMaxTemp, javax.swing.GroupLayout.PREFERRED_SIZE, -1, javax.swing.GroupLayout.PREFERRED_SIZE)
                    .addComponent(jLabelMaxTemp)
                    .addComponent(jLabelC))
                .addGap(14, 14, 14)
                .addGroup(jPanel1Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                    .addComponent(jLabelMaxFillFactor)
                    .addComponent(jFormattedTextFieldMaxFillFactor, javax.swing.GroupLayout.PREFERRED_SIZE, -1, javax.swing.GroupLayout.PREFERRED_SIZE))
                .addContainerGap(javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
        );

        // The bordered inner panel fills the whole BorderLayout centre of this panel.
        add(jPanel1, java.awt.BorderLayout.CENTER);
    }// </editor-fold>//GEN-END:initComponents

    /**
     * Emits on every property change, without the "value" filter that the field handlers below
     * apply.
     */
    private void jPanelMainInductancePropertyChange(java.beans.PropertyChangeEvent evt) {//GEN-FIRST:event_jPanelMainInductancePropertyChange
        emit();
    }//GEN-LAST:event_jPanelMainInductancePropertyChange

    /**
     * Toggling the checkbox enables or disables the minimum field, through isPeakOnly, and emits.
     */
    private void jCbNominalForDesignActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_jCbNominalForDesignActionPerformed
        isPeakOnly();
        emit();
    }//GEN-LAST:event_jCbNominalForDesignActionPerformed

    /**
     * A ButtonGroup deselects the previously selected button without firing an ActionEvent, so one
     * click posts one event from the newly selected button only.
     */
    private void jRadioSinglePhaseActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_jRadioSinglePhaseActionPerformed
        emit();
    }//GEN-LAST:event_jRadioSinglePhaseActionPerformed

    private void jRadioTwoPhaseActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_jRadioTwoPhaseActionPerformed
        emit();
    }//GEN-LAST:event_jRadioTwoPhaseActionPerformed

    private void jRadioThreePhaseActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_jRadioThreePhaseActionPerformed
        emit();
    }//GEN-LAST:event_jRadioThreePhaseActionPerformed

    private void jFormattedTextInductance_minPropertyChange(java.beans.PropertyChangeEvent evt) {//GEN-FIRST:event_jFormattedTextInductance_minPropertyChange
        // JFormattedTextField reports committed edits as a "value" property change; filtering on
        // that name keeps focus, caret and other property changes from emitting.
        if (evt.getPropertyName() == "value") {
            emit();
        }
    }//GEN-LAST:event_jFormattedTextInductance_minPropertyChange

    /**
     * Enter in this field can both commit the edit, raising a "value" change, and fire this
     * action, so one edit may post two events.
     */
    private void jFormattedTextInductance_minActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_jFormattedTextInductance_minActionPerformed
        emit();
    }//GEN-LAST:event_jFormattedTextInductance_minActionPerformed

    private void jFormattedTextFieldMaxFillFactorPropertyChange(java.beans.PropertyChangeEvent evt) {//GEN-FIRST:event_jFormattedTextFieldMaxFillFactorPropertyChange
        if (evt.getPropertyName() == "value") {
            emit();
        }
    }//GEN-LAST:event_jFormattedTextFieldMaxFillFactorPropertyChange

    private void jFormattedTextFieldMaxTempPropertyChange(java.beans.PropertyChangeEvent evt) {//GEN-FIRST:event_jFormattedTextFieldMaxTempPropertyChange
        if (evt.getPropertyName() == "value") {
            emit();
        }

    }//GEN-LAST:event_jFormattedTextFieldMaxTempPropertyChange

    /**
     * Both mode handlers read jRadioDesign rather than the event source, because the ButtonGroup
     * has already settled the selection when the action fires.
     */
    private void jRadioDesignActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_jRadioDesignActionPerformed
        setDesignFieldsVisible(jRadioDesign.isSelected());
        emit();
    }//GEN-LAST:event_jRadioDesignActionPerformed

    private void jRadioModelActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_jRadioModelActionPerformed
        setDesignFieldsVisible(jRadioDesign.isSelected());
        emit();
    }//GEN-LAST:event_jRadioModelActionPerformed

    private void jFormattedTextInductancePropertyChange(java.beans.PropertyChangeEvent evt) {//GEN-FIRST:event_jFormattedTextInductancePropertyChange
        if (evt.getPropertyName() == "value") {
            emit();
        }
    }//GEN-LAST:event_jFormattedTextInductancePropertyChange

    /**
     * Enter in the Lnom field posts nothing through this path; its committed edits reach consumers
     * through the "value" property handler.
     */
    @SuppressWarnings("unused")
    private void jFormattedTextInductanceActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_jFormattedTextInductanceActionPerformed
    }//GEN-LAST:event_jFormattedTextInductanceActionPerformed

    /**
     * The field holds millihenries, so dividing by 1000 gives henries, e.g. 0.5 → 0.0005. It
     * expects the field value to be a Number; initComponents sets 0 as the starting value.
     */
    private double getInductance() {
        double inductance = ((Number) jFormattedTextInductance.getValue()).doubleValue() / 1000;
        return inductance;
    }

    /**
     * Besides returning the checkbox state, this enables the minimum field when the box is clear
     * and disables it when checked.
     */
    private boolean isPeakOnly() {
        boolean cbValue = jCbNominalForDesign.isSelected();
        jFormattedTextInductance_min.setEnabled(!cbValue);
        return cbValue;
    }

    /**
     * Copies phase count, fill factor, temperature and Lnom from the workspace into the controls;
     * the mode radios, checkbox and minimum field keep their current state. Events are muted for
     * the whole call, and if a getter throws, the flag is not restored and later emits stay muted.
     */
    public void load(WorkspaceGlobalStuff glob) {
        listenersActive = false;
        // Only 2 and 3 map to their buttons; 1, 0 and any other count select single-phase.
        switch (glob.getNumber_phase()) {
            case 2:
                jRadioTwoPhase.setSelected(true);
                break;
            case 3:
                jRadioThreePhase.setSelected(true);
                break;
            default:
                jRadioSinglePhase.setSelected(true);
        }

        jFormattedTextFieldMaxFillFactor.setValue(glob.getMaxFillfactor());
        jFormattedTextFieldMaxTemp.setValue(glob.getMaxTemp());
        // Workspace inductance in henries is shown in mH, e.g. 0.0005 × 1e3 = 0.5.
        jFormattedTextInductance.setValue(glob.getInductance() * 1e3);

        // Re-enabled only after all setValue and setSelected calls, so consumers get no event for
        // the load itself.
        listenersActive = true;
    }

    /**
     * Builds a fresh configuration from the current controls each time. Hidden fields are read as
     * well, so the fill factor and, in model mode, the design values still come from whatever
     * those fields last held.
     */
    WorkspaceGlobalStuffImpl getConfigObject() {
        WorkspaceGlobalStuffImpl.Builder bl = new WorkspaceGlobalStuffImpl.Builder();
        bl.setType(magType);
        if (magType == MagneticComponentTypes.TRANSFORMER) {
        }
        // Converted back to henries, so a displayed 0.5 mH is stored as 0.0005.
        bl.setInductance(getInductance());
        // Phase count comes from the radio buttons even for types whose phase group is hidden.
        bl.setNumPhases(getNumPhases());
        // The committed value is used, not the displayed text. Depending on the type, the
        // number is a percentage of Lnom or a turn-up ratio.
        bl.setRel_min_ind(((Number) jFormattedTextInductance_min.getValue()).doubleValue());
        // Temperature in °C as typed; no conversion.
        bl.setMaxTemp(((Number) jFormattedTextFieldMaxTemp.getValue()).doubleValue());
        bl.setMaxFillFactor(((Number) jFormattedTextFieldMaxFillFactor.getValue()).doubleValue());
        // Model mode is stored as the negation of the design radio, so model is true whenever
        // design is not selected.
        bl.setModelMode(!jRadioDesign.isSelected());
        return bl.build();
    }

    // Variables declaration//GEN-BEGIN:variables
    private javax.swing.ButtonGroup btGroupDesignModel;
    private javax.swing.ButtonGroup btGroupPhases;
    private javax.swing.JCheckBox jCbNominalForDesign;
    private javax.swing.JFormattedTextField jFormattedTextFieldMaxFillFactor;
    private javax.swing.JFormattedTextField jFormattedTextFieldMaxTemp;
    private javax.swing.JFormattedTextField jFormattedTextInductance;
    /**
     * Holds a percentage of Lnom or, for TRANSFORMER, a turn-up ratio; getConfigObject passes the
     * raw number on either way.
     */
    private javax.swing.JFormattedTextField jFormattedTextInductance_min;
    private javax.swing.JLabel jLabel1;
    private javax.swing.JLabel jLabel3;
    private javax.swing.JLabel jLabelC;
    private javax.swing.JLabel jLabelInd;
    private javax.swing.JLabel jLabelInd_min;
    private javax.swing.JLabel jLabelMaxFillFactor;
    private javax.swing.JLabel jLabelMaxTemp;
    /**
     * Its text is "Primary Main Inductance:" and setDesignFieldsVisible shows it only for
     * TRANSFORMER in design mode.
     */
    private javax.swing.JLabel jLabelNumOfTurns;
    private javax.swing.JLabel jLabelProcent;
    private javax.swing.JLabel jLabelmH;
    private javax.swing.JPanel jPanel1;
    private javax.swing.JRadioButton jRadioDesign;
    private javax.swing.JRadioButton jRadioModel;
    private javax.swing.JRadioButton jRadioSinglePhase;
    private javax.swing.JRadioButton jRadioThreePhase;
    private javax.swing.JRadioButton jRadioTwoPhase;
    // End of variables declaration//GEN-END:variables

    LambdaEventHandler<IndicationEvent> eh = new LambdaEventHandler<>();
    /**
     * Gate for emit: false until the constructor finishes, true afterwards, and false again for
     * the duration of load.
     */
    private boolean listenersActive = false;

    /**
     * Posts nothing while listenersActive is false, so programmatic updates made during
     * construction or load stay silent.
     */
    private void emit() {
        if (listenersActive) {
            // The event carries a fixed text and no field data; a consumer learns only that
            // something changed and reads the values through getConfigObject.
            eh.post(new IndicationEvent("whatever"));
        }
    }

    /**
     * Checked three, then two, then falling back to 1, so with no phase button selected the result
     * is 1.
     */
    private int getNumPhases() {
        if (jRadioThreePhase.isSelected()) {
            return 3;
        }
        if (jRadioTwoPhase.isSelected()) {
            return 2;
        }
        return 1;
    }

    /**
     * Adds a consumer to the shared handler; it receives every event emit posts from then on.
     */
    public void register(Consumer<IndicationEvent> ie) {
        eh.register(ie);
    }

    /**
     * Mirrors the visible flag last passed to setDesignFieldsVisible, so it is true only while
     * design mode is shown.
     */
    private boolean fillingFactorOption;
}

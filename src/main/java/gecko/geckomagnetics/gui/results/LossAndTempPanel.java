/*
 * Swing options panel for loss limits and temperature settings. It holds an ambient-temperature
 * spinner, a checkbox that enables two limit text fields (core loss density and winding current
 * density), and two winding-parameter spinners. User edits on the ambient spinner, the checkbox
 * and the two text fields report to the controller through changed(). load() sets the enabled
 * state of the limit fields to match the checkbox, and valid() accepts the panel only when both
 * limit fields parse as doubles. The controller must be supplied at construction, because every
 * listener reads it at the moment it fires.
 */
package gecko.geckomagnetics.gui.results;

import gecko.geckomagnetics.gui.guielements.DoubleFormat;

final class LossAndTempPanel extends javax.swing.JPanel {

    /**
     * Target of the changed() calls made by the listeners installed in initComponents; it is final
     * and set once in the constructor.
     */
    private final LossAndTempOptionsPanelController controller;

    /**
     * Creates new form LossAndTempPanel
     */
    LossAndTempPanel(LossAndTempOptionsPanelController controller) {
        // Assigned before initComponents, because the listeners built there read this field each
        // time they fire and would otherwise see null.
        this.controller = controller;

        // Builds all components, listeners and layouts. The checkbox starts unselected while the
        // limit fields start enabled, and they stay that way until load() or a checkbox click
        // brings them into line.
        initComponents();

    }

    /**
     * Creates the components, sets their texts and spinner models, attaches listeners and then
     * nests three group layouts. The limit fields go inside jPanel2, jPanel2 and the checkbox go
     * inside jPanel1, and jPanelTAmb, jPanel1 and jPanelWindingWeight go inside this panel.
     */
    @SuppressWarnings("unchecked")
    // <editor-fold defaultstate="collapsed" desc="Generated Code">//GEN-BEGIN:initComponents
    private void initComponents() {

        // Every component is created before any is configured, so the listener and layout code
        // below can refer to any of them.
        jPanel1 = new javax.swing.JPanel();
        jCheckBoxWarnLoss = new javax.swing.JCheckBox();
        jPanel2 = new javax.swing.JPanel();
        jlabelCoreLoss = new javax.swing.JLabel();
        jLabelWinding = new javax.swing.JLabel();
        jTextFieldWindingLosses = new javax.swing.JTextField();
        jTextFieldCoreLosses = new javax.swing.JTextField();
        jPanelTAmb = new javax.swing.JPanel();
        jSpinnerAmbientTemp = new javax.swing.JSpinner();
        jLabel1 = new javax.swing.JLabel();
        jPanelWindingWeight = new javax.swing.JPanel();
        jSpinnerCuT0 = new javax.swing.JSpinner();
        jSpinnerCuDens = new javax.swing.JSpinner();
        jlabelCoreLoss1 = new javax.swing.JLabel();
        jLabelWinding1 = new javax.swing.JLabel();

        jCheckBoxWarnLoss.setText("Abort Calculation if unphysical Loss densities appear.");
        // A JCheckBox fires ActionEvents on user clicks but not on setSelected calls. A
        // programmatic change of the checkbox therefore never reaches the handler, and load()
        // repeats the enabling step for that case.
        jCheckBoxWarnLoss.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jCheckBoxWarnLossActionPerformed(evt);
            }
        });

        // The etched border groups the two limit fields and their labels; this panel is enabled
        // and disabled together with the fields.
        jPanel2.setBorder(javax.swing.BorderFactory.createEtchedBorder());

        jlabelCoreLoss.setText("Maximum Core Loss Density W/cm^3");

        jLabelWinding.setText("Maximum Winding Current Density A/mm^2");

        // A JTextField fires its ActionEvent only when Enter is pressed, so typing without Enter
        // does not notify the controller; valid() still reads whatever text is present.
        jTextFieldWindingLosses.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jTextFieldWindingLossesActionPerformed(evt);
            }
        });

        // The initial text "fill" is not a number, so valid() returns false until the user
        // replaces it.
        jTextFieldCoreLosses.setText("fill");
        jTextFieldCoreLosses.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jTextFieldCoreLossesActionPerformed(evt);
            }
        });

        javax.swing.GroupLayout jPanel2Layout = new javax.swing.GroupLayout(jPanel2);
        jPanel2.setLayout(jPanel2Layout);
        // Two columns side by side: the text fields at a fixed 81 px, a 12 px gap, then the labels
        // at a fixed 316 px.
        jPanel2Layout.setHorizontalGroup(
            jPanel2Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(jPanel2Layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(jPanel2Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                    .addComponent(jTextFieldWindingLosses, javax.swing.GroupLayout.PREFERRED_SIZE, 81, javax.swing.GroupLayout.PREFERRED_SIZE)
                    .addComponent(jTextFieldCoreLosses, javax.swing.GroupLayout.PREFERRED_SIZE, 81, javax.swing.GroupLayout.PREFERRED_SIZE))
                .addGap(12, 12, 12)
                .addGroup(jPanel2Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                    .addComponent(jLabelWinding, javax.swing.GroupLayout.PREFERRED_SIZE, 316, javax.swing.GroupLayout.PREFERRED_SIZE)
                    .addComponent(jlabelCoreLoss, javax.swing.GroupLayout.PREFERRED_SIZE, 316, javax.swing.GroupLayout.PREFERRED_SIZE))
                .addContainerGap())
        );
        // The label column and the field column are stacked as separate sequences with 5 px
        // between rows. Labels are fixed at 24 px high and fields use their preferred height; the
        // bottom gap absorbs any extra height.
        jPanel2Layout.setVerticalGroup(
            jPanel2Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(jPanel2Layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(jPanel2Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                    .addGroup(jPanel2Layout.createSequentialGroup()
                        .addComponent(jLabelWinding, javax.swing.GroupLayout.PREFERRED_SIZE, 24, javax.swing.GroupLayout.PREFERRED_SIZE)
                        .addGap(5, 5, 5)
                        .addComponent(jlabelCoreLoss, javax.swing.GroupLayout.PREFERRED_SIZE, 24, javax.swing.GroupLayout.PREFERRED_SIZE))
                    .addGroup(jPanel2Layout.createSequentialGroup()
                        .addComponent(jTextFieldWindingLosses, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                        .addGap(5, 5, 5)
                        .addComponent(jTextFieldCoreLosses, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)))
                .addContainerGap(javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
        );

        javax.swing.GroupLayout jPanel1Layout = new javax.swing.GroupLayout(jPanel1);
        jPanel1.setLayout(jPanel1Layout);
        // jPanel2 stretches across the full width, while the checkbox is inset by a container gap
        // and may also grow.
        jPanel1Layout.setHorizontalGroup(
            jPanel1Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addComponent(jPanel2, javax.swing.GroupLayout.Alignment.TRAILING, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
            .addGroup(jPanel1Layout.createSequentialGroup()
                .addContainerGap()
                .addComponent(jCheckBoxWarnLoss, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
        );
        // Vertical order is the checkbox, a small related gap, then jPanel2 at its preferred
        // height.
        jPanel1Layout.setVerticalGroup(
            jPanel1Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(jPanel1Layout.createSequentialGroup()
                .addContainerGap()
                .addComponent(jCheckBoxWarnLoss)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(jPanel2, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                .addContainerGap(javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
        );

        jPanelTAmb.setBorder(javax.swing.BorderFactory.createEtchedBorder());

        // Starts at 0.0, has no lower or upper bound (null limits) and steps by 5.0 per arrow
        // click.
        jSpinnerAmbientTemp.setModel(new javax.swing.SpinnerNumberModel(0.0d, null, null, 5.0d));
        // A PropertyChangeListener fires for any bound property of the spinner, not only its
        // value, so controller.changed() can be called for changes that are not temperature edits.
        jSpinnerAmbientTemp.addPropertyChangeListener(new java.beans.PropertyChangeListener() {
            public void propertyChange(java.beans.PropertyChangeEvent evt) {
                jSpinnerAmbientTempPropertyChange(evt);
            }
        });
        // Value changes arrive here. Together with the listener above, the controller may receive
        // more than one changed() call and has to tolerate repeats.
        jSpinnerAmbientTemp.addChangeListener(new javax.swing.event.ChangeListener() {
            public void stateChanged(javax.swing.event.ChangeEvent evt) {
                controller.changed();
            }
        });

        jLabel1.setText("Default Ambient Temperature (in ˚C)");

        javax.swing.GroupLayout jPanelTAmbLayout = new javax.swing.GroupLayout(jPanelTAmb);
        jPanelTAmb.setLayout(jPanelTAmbLayout);
        // The spinner is fixed at 84 px, followed by an unrelated-size gap, then the label taking
        // the remaining width.
        jPanelTAmbLayout.setHorizontalGroup(
            jPanelTAmbLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(jPanelTAmbLayout.createSequentialGroup()
                .addContainerGap()
                .addComponent(jSpinnerAmbientTemp, javax.swing.GroupLayout.PREFERRED_SIZE, 84, javax.swing.GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.UNRELATED)
                .addComponent(jLabel1, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                .addContainerGap())
        );
        // The label is pushed 5 px down so it sits near the level of the spinner's text.
        jPanelTAmbLayout.setVerticalGroup(
            jPanelTAmbLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(jPanelTAmbLayout.createSequentialGroup()
                .addContainerGap()
                .addGroup(jPanelTAmbLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                    .addGroup(jPanelTAmbLayout.createSequentialGroup()
                        .addGap(5, 5, 5)
                        .addComponent(jLabel1))
                    .addComponent(jSpinnerAmbientTemp, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE))
                .addContainerGap(javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
        );

        // The titled border marks this block apart from the loss-limit block above it.
        jPanelWindingWeight.setBorder(javax.swing.BorderFactory.createTitledBorder("Winding Mechanical Params"));

        // Same model shape as the ambient spinner: starts at 0.0, unbounded, step 5.0.
        jSpinnerCuT0.setModel(new javax.swing.SpinnerNumberModel(0.0d, null, null, 5.0d));

        // Starts at 0.0, unbounded, and steps by 100.0 per click.
        jSpinnerCuDens.setModel(new javax.swing.SpinnerNumberModel(0.0d, null, null, 100.0d));

        jlabelCoreLoss1.setText("Copper Density ");

        jLabelWinding1.setText("T0 for DC resistance");

        javax.swing.GroupLayout jPanelWindingWeightLayout = new javax.swing.GroupLayout(jPanelWindingWeight);
        jPanelWindingWeight.setLayout(jPanelWindingWeightLayout);
        // The spinner column is a non-resizable parallel group, so both spinners take one shared
        // width (preferred 76 px); the labels follow at a fixed 316 px.
        jPanelWindingWeightLayout.setHorizontalGroup(
            jPanelWindingWeightLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(jPanelWindingWeightLayout.createSequentialGroup()
                .addContainerGap()
                .addGroup(jPanelWindingWeightLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING, false)
                    .addComponent(jSpinnerCuT0, javax.swing.GroupLayout.DEFAULT_SIZE, 76, Short.MAX_VALUE)
                    .addComponent(jSpinnerCuDens))
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(jPanelWindingWeightLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                    .addComponent(jLabelWinding1, javax.swing.GroupLayout.PREFERRED_SIZE, 316, javax.swing.GroupLayout.PREFERRED_SIZE)
                    .addComponent(jlabelCoreLoss1, javax.swing.GroupLayout.PREFERRED_SIZE, 316, javax.swing.GroupLayout.PREFERRED_SIZE))
                .addContainerGap(javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
        );
        // After a 17 px top gap, the T0 spinner and its label share the first row. The density
        // spinner sits an unrelated gap lower, baseline-aligned with its label, and the trailing
        // gap is 19 px preferred.
        jPanelWindingWeightLayout.setVerticalGroup(
            jPanelWindingWeightLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(jPanelWindingWeightLayout.createSequentialGroup()
                .addGap(17, 17, 17)
                .addGroup(jPanelWindingWeightLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                    .addComponent(jLabelWinding1, javax.swing.GroupLayout.PREFERRED_SIZE, 24, javax.swing.GroupLayout.PREFERRED_SIZE)
                    .addGroup(jPanelWindingWeightLayout.createSequentialGroup()
                        .addComponent(jSpinnerCuT0, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.UNRELATED)
                        .addGroup(jPanelWindingWeightLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                            .addComponent(jSpinnerCuDens, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                            .addComponent(jlabelCoreLoss1, javax.swing.GroupLayout.PREFERRED_SIZE, 24, javax.swing.GroupLayout.PREFERRED_SIZE))))
                .addContainerGap(19, Short.MAX_VALUE))
        );

        javax.swing.GroupLayout layout = new javax.swing.GroupLayout(this);
        this.setLayout(layout);
        // The three sub-panels share a non-resizable parallel group, so they are stretched to one
        // common width set by the widest preferred size. A right-hand gap with a preferred size of
        // 76 px grows to take any extra width.
        layout.setHorizontalGroup(
            layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.TRAILING, false)
                    .addComponent(jPanelWindingWeight, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                    .addComponent(jPanel1, javax.swing.GroupLayout.Alignment.LEADING, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                    .addComponent(jPanelTAmb, javax.swing.GroupLayout.Alignment.LEADING, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
                .addContainerGap(76, Short.MAX_VALUE))
        );
        // Top to bottom: ambient temperature, a fixed 30 px gap, the loss-limit block, a gap of
        // preferred 18 px that can grow, then the winding parameters.
        layout.setVerticalGroup(
            layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addComponent(jPanelTAmb, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                .addGap(30, 30, 30)
                .addComponent(jPanel1, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED, 18, Short.MAX_VALUE)
                .addComponent(jPanelWindingWeight, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                .addContainerGap())
        );
    }// </editor-fold>//GEN-END:initComponents

    /**
     * Called for every property change of the ambient spinner; it only notifies the controller.
     */
    private void jSpinnerAmbientTempPropertyChange(java.beans.PropertyChangeEvent evt) {//GEN-FIRST:event_jSpinnerAmbientTempPropertyChange
        controller.changed();
    }//GEN-LAST:event_jSpinnerAmbientTempPropertyChange

    /**
     * Runs on user clicks of the checkbox. It notifies the controller, then enables or disables
     * the limit block to match the new selection.
     */
    private void jCheckBoxWarnLossActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_jCheckBoxWarnLossActionPerformed
        controller.changed();
        // JPanel.setEnabled does not cascade to children, so each text field is switched
        // explicitly below; the labels stay enabled.
        jPanel2.setEnabled(jCheckBoxWarnLoss.isSelected());
        jTextFieldWindingLosses.setEnabled(jCheckBoxWarnLoss.isSelected());
        jTextFieldCoreLosses.setEnabled(jCheckBoxWarnLoss.isSelected());
    }//GEN-LAST:event_jCheckBoxWarnLossActionPerformed

    /**
     * Reached only when Enter is pressed in the core loss field.
     */
    private void jTextFieldCoreLossesActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_jTextFieldCoreLossesActionPerformed
        controller.changed();
    }//GEN-LAST:event_jTextFieldCoreLossesActionPerformed

    /**
     * Reached only when Enter is pressed in the winding field.
     */
    private void jTextFieldWindingLossesActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_jTextFieldWindingLossesActionPerformed
        controller.changed();
    }//GEN-LAST:event_jTextFieldWindingLossesActionPerformed

    // Variables declaration - do not modify//GEN-BEGIN:variables
    private javax.swing.JCheckBox jCheckBoxWarnLoss;
    private javax.swing.JLabel jLabel1;
    private javax.swing.JLabel jLabelWinding;
    /**
     * Shows "T0 for DC resistance" beside jSpinnerCuT0.
     */
    private javax.swing.JLabel jLabelWinding1;
    private javax.swing.JPanel jPanel1;
    /**
     * Bordered block holding the two limit fields and their labels; its enabled state follows
     * jCheckBoxWarnLoss.
     */
    private javax.swing.JPanel jPanel2;
    private javax.swing.JPanel jPanelTAmb;
    private javax.swing.JPanel jPanelWindingWeight;
    /**
     * Ambient temperature in ˚C, as its label states; any edit notifies the controller.
     */
    private javax.swing.JSpinner jSpinnerAmbientTemp;
    /**
     * Copper density value, labelled by jlabelCoreLoss1 beside it.
     */
    private javax.swing.JSpinner jSpinnerCuDens;
    /**
     * Reference temperature T0 for DC resistance, labelled by jLabelWinding1.
     */
    private javax.swing.JSpinner jSpinnerCuT0;
    /**
     * Limit shown beside jlabelCoreLoss; valid() requires it to parse as a double.
     */
    private javax.swing.JTextField jTextFieldCoreLosses;
    /**
     * Limit shown beside jLabelWinding; valid() requires it to parse as a double.
     */
    private javax.swing.JTextField jTextFieldWindingLosses;
    private javax.swing.JLabel jlabelCoreLoss;
    /**
     * Shows "Copper Density " beside jSpinnerCuDens.
     */
    private javax.swing.JLabel jlabelCoreLoss1;
    // End of variables declaration//GEN-END:variables

    void load() {
        new DoubleFormat(2);

        // Repeats the checkbox handler's enabling step without notifying the controller. This
        // covers selections made without a user click, such as a setSelected call.
        jPanel2.setEnabled(jCheckBoxWarnLoss.isSelected());
        jTextFieldWindingLosses.setEnabled(jCheckBoxWarnLoss.isSelected());
        jTextFieldCoreLosses.setEnabled(jCheckBoxWarnLoss.isSelected());
    }

    void store() {
    }

    /**
     * Checks both limit fields whatever the checkbox state, so a disabled field with non-numeric
     * text still makes the panel invalid.
     */
    boolean valid() {
        try {
            // Double.parseDouble trims surrounding whitespace and accepts forms such as "1e3",
            // "-2.5", "NaN" and "Infinity"; for example, " 2.5 " passes and "2,5" fails.
            Double.parseDouble(jTextFieldWindingLosses.getText());
            // Reached only if the winding field parsed; the first failure jumps straight to the
            // catch.
            Double.parseDouble(jTextFieldCoreLosses.getText());
            return true;
        } catch (NumberFormatException e) {
            // Any unparseable field, such as the initial "fill", yields false instead of letting
            // the exception escape.
            return false;
        }
    }
}

/*
 * Panel for a tape wrapping: a layer count and a layer thickness shown in millimetres. getTape
 * divides the shown thickness by 1000 for the stored value, and loadFromWorkspace multiplies by
 * 1000 for display. Change events reach listeners added with register() only while emit is true.
 * emit stays false during construction, loading and resetting to defaults, so programmatic updates
 * post nothing.
 */
package gecko.geckomagnetics.gui.windings;

import gecko.geckomagnetics.gui.guielements.DoubleFormat;
import gecko.geckomagnetics.windings.Winding;
import gecko.ui.events.IndicationEvent;
import gecko.ui.helpers.LambdaEventHandler;

import java.util.function.Consumer;

import javax.swing.GroupLayout;
import javax.swing.LayoutStyle;
import javax.swing.text.DefaultFormatterFactory;
import javax.swing.text.NumberFormatter;

/**
 * Gui element to define Tape properties for a single Tape
 * 
 */
public class WindingTapePanel extends javax.swing.JPanel
{
    /**
     * Gate for the change events; it is false until the constructor finishes.
     */
    private boolean emit = false;

    /**
     * eventhandler to pass changed tape layers to
     */
    LambdaEventHandler<IndicationEvent> evh = new LambdaEventHandler<>();

    /**
     * Creates new form WindingTapePanel
     */
    public WindingTapePanel()
    {
        initComponents();
        // Replaces the plain NumberFormatter that initComponents installs on the thickness field.
        DoubleFormat numberFormat = new DoubleFormat(5);
        NumberFormatter numberFormatter = new NumberFormatter(numberFormat);
        DefaultFormatterFactory formatterFactory = new DefaultFormatterFactory(numberFormatter);
        this.jFormattedTextFieldThickness.setFormatterFactory(formatterFactory);
        this.emit = true;
    }

    /**
     * Load settings from workspace to ui
     * 
     * @param tape
     */
    public void loadFromWorkspace(Winding.WindingTape tape)
    {
        // The previous flag is saved and restored rather than set to true, so the nested
        // setDefaultValues call and outer suppressed callers keep the flag as they expect.
        boolean previous = emit;
        emit = false;
        if (tape != null)
        {
            jSpinnerLayers.setValue(tape.layers);
            // A stored thickness of 0.000025 is shown as 0.025 mm.
            jFormattedTextFieldThickness.setValue(tape.thickness * 1000.0);
        }
        else
        {
            // A missing tape falls back to the default layer count and thickness.
            setDefaultValues();
        }
        emit = previous;

    }

    /**
     * Set default values
     */
    public void setDefaultValues()
    {
        boolean previous = emit;
        emit = false;
        // Defaults are zero layers and 0.025 mm, which getTape turns back into 0.000025.
        jSpinnerLayers.setValue(0);
        jFormattedTextFieldThickness.setValue(0.025);
        emit = previous;

    }

    @Override
    public void enable(boolean enabled)
    {
        jSpinnerLayers.setEnabled(enabled);
        jFormattedTextFieldThickness.setEnabled(enabled);
    }

    /**
     * This method is called from within the constructor to initialize the form.
     */
    @SuppressWarnings("unchecked")
    private void initComponents() {

        filler1 = new javax.swing.Box.Filler(new java.awt.Dimension(20, 0), new java.awt.Dimension(20, 0), new java.awt.Dimension(20, 32767));
        jSpinnerLayers = new javax.swing.JSpinner();
        jLabelLayers = new javax.swing.JLabel();
        jLabelMM = new javax.swing.JLabel();
        jFormattedTextFieldThickness = new javax.swing.JFormattedTextField();

        setPreferredSize(new java.awt.Dimension(403, 42));

        // Starts at 0 with minimum 0, no maximum and step 1.
        jSpinnerLayers.setModel(new javax.swing.SpinnerNumberModel(0, 0, null, 1));
        jSpinnerLayers.addChangeListener(new javax.swing.event.ChangeListener() {
            public void stateChanged(javax.swing.event.ChangeEvent evt) {
                jSpinnerLayersStateChanged(evt);
            }
        });

        jLabelLayers.setText("layers of thickness:");

        jLabelMM.setText("mm");

        jFormattedTextFieldThickness.setFormatterFactory(new javax.swing.text.DefaultFormatterFactory(new javax.swing.text.NumberFormatter()));
        jFormattedTextFieldThickness.setHorizontalAlignment(javax.swing.SwingConstants.TRAILING);
        // The action fires when Enter is pressed in the field, so only then is a thickness change
        // announced.
        jFormattedTextFieldThickness.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jFormattedTextFieldThicknessActionPerformed(evt);
            }
        });

        GroupLayout layout = new GroupLayout(this);
        this.setLayout(layout);
        layout.setHorizontalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addGap(473, 473, 473)
                .addComponent(filler1, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
            .addGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addComponent(jSpinnerLayers, GroupLayout.PREFERRED_SIZE, 53, GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(jLabelLayers)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(jFormattedTextFieldThickness, GroupLayout.PREFERRED_SIZE, 54, GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(jLabelMM))
        );
        layout.setVerticalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addComponent(filler1, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(jSpinnerLayers, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                    .addComponent(jLabelLayers)
                    .addComponent(jLabelMM)
                    .addComponent(jFormattedTextFieldThickness, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                .addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
        );
    }

    private void jSpinnerLayersStateChanged(javax.swing.event.ChangeEvent evt)
    {

        // A setValue from load or reset also fires this listener; the flag stops it from posting
        // then.
        if (emit)
        {
            evh.post(new IndicationEvent("number of tape layers changed"));
        }
    }

    private void jFormattedTextFieldThicknessActionPerformed(java.awt.event.ActionEvent evt)
    {
        if (emit)
        {
            evh.post(new IndicationEvent("thickness of tape layer changed"));
        }
    }

    private javax.swing.Box.Filler filler1;

    private javax.swing.JFormattedTextField jFormattedTextFieldThickness;

    private javax.swing.JLabel jLabelLayers;

    private javax.swing.JLabel jLabelMM;

    private javax.swing.JSpinner jSpinnerLayers;

    /**
     * Reads the current widgets: 3 layers at 0.05 mm give a tape of 3 layers with thickness
     * 0.00005.
     */
    public Winding.WindingTape getTape()
    {
        return new Winding.WindingTape((int) jSpinnerLayers.getValue(), (double) jFormattedTextFieldThickness.getValue() / 1000);
    }

    public void register(Consumer<IndicationEvent> listener)
    {
        evh.register(listener);
    }
}

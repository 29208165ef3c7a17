/*
 * A Swing row for entering a numeric range: a "fixed" checkbox, a min field, and optional max and
 * step fields, followed by a unit label. Values are stored in base units and shown multiplied by
 * scale, which is 1e3 for "mm" and 1.0 otherwise. propertyChange reads edited fields back, divides
 * by scale and clamps them so that min ≤ max and 0 < delta ≤ max − min. Field setters call
 * setValue, which can re-enter propertyChange. Every accepted edit or checkbox toggle posts an
 * IndicationEvent ("min", "max", "delta" or "fixed") and fires a "doubleRange" property change.
 */
package gecko.geckomagnetics.gui.guielements;

import gecko.geckodb.xmlParserCoreShape.Dimension;
import gecko.ui.events.IndicationEvent;
import gecko.ui.helpers.LambdaEventHandler;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.text.NumberFormat;
import java.util.function.Consumer;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JCheckBox;
import javax.swing.JFormattedTextField;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.text.DefaultFormatterFactory;
import javax.swing.text.NumberFormatter;

/**
 * Elemetn for choseing an input range. With checkbox for a fixed value or
 * a range span.
 *
 */
public class RangeInputPanel extends JPanel implements 
        ActionListener, PropertyChangeListener {

    LambdaEventHandler<IndicationEvent> eb = new LambdaEventHandler<>();
    
    // The values returned
    private double min, max, delta;
    public String unit;
    private boolean fixed;
    // does the user want a delta input?
    private boolean by;
    /**
     * Displayed value = stored value * scale, and a field is read back as value / scale; with unit
     * "mm" a stored 0.002 shows as 2.
     */
    private double scale;
    private Dimension.Type dimensionType = Dimension.Type.NO_TYPE;
    
    // GUI-elements.
    private JCheckBox jCheckBoxFixed;
    private JLabel jLabelBy;
    private JLabel jLabelTo;
    private JLabel jLabelUnit;
    private JFormattedTextField jFormattedTextFieldDelta;
    private JFormattedTextField jFormattedTextFieldMax;
    private JFormattedTextField jFormattedTextFieldMin;
    private NumberFormat numberFormat;
    private NumberFormat numberFormatInt;
    private NumberFormatter numberFormatter;
    private NumberFormatter numberFormatterInt;
    DefaultFormatterFactory formatterFactory;
    DefaultFormatterFactory formatterFactoryInt;
    private boolean emit = true;

    /**
     * Empty constructor: fixed range from 0 to 1
     */
    public RangeInputPanel() {
        // Gives fixed mode from 0 to 1 with delta 1, an empty unit and the delta input hidden.
        this(0, 1, true);
    }  

    /**
     * Full-argument Constructor
     * @param min
     * @param max 
     * @param delta
     * @param unit length unit of the values and the unit string
     * @param fixed is the min==max case to be activated
     * @param by show the delta input?
     */
    public RangeInputPanel(double min, double max, double delta, String unit, boolean fixed, boolean by) {
        setLayout(new BoxLayout(this, BoxLayout.LINE_AXIS));
        this.min = min;
        this.max = max;
        this.delta = delta;
        this.fixed = fixed;
        this.by = by;
        this.unit = unit;
        
        // unit must be non-null here because initComponents calls unit.equals on it.
        initComponents(unit);
    }
    /**
     * Abbreviated constructor when delta field should be de-activated
     * @param min
     * @param max
     * @param fixed 
     */
    public RangeInputPanel(double min, double max, boolean fixed) {
        this(min, max, 1, "", fixed, false);
    }    

    /**
     * Inits the GUI elements with their values and listeners
     * @param unit 
     */
    private void initComponents(String unit) {
        // Only the exact string "mm" switches to thousandths; any other unit, including "", keeps
        // 1.0.
        if(unit.equals("mm"))   scale = 1e3;
        else                    scale = 1.0;
        
        numberFormat = new DoubleFormat(5);
        numberFormatter = new NumberFormatter(numberFormat);
        formatterFactory = new DefaultFormatterFactory(numberFormatter);

        // Whole-number format used for min and max after setType(1); delta keeps the decimal
        // format.
        numberFormatInt = NumberFormat.getNumberInstance();
        numberFormatInt.setMaximumFractionDigits(0);
        numberFormatterInt = new NumberFormatter(numberFormatInt);
        formatterFactoryInt = new DefaultFormatterFactory(numberFormatterInt);

        jFormattedTextFieldMin = new JFormattedTextField(numberFormat);
        jFormattedTextFieldMin.setMaximumSize(jFormattedTextFieldMin.getPreferredSize());
        jFormattedTextFieldMin.setColumns(5);
        jFormattedTextFieldMin.setHorizontalAlignment(JTextField.RIGHT);
        jFormattedTextFieldMin.setValue(min*scale);
        // The listener is added after the initial setValue, so filling the field at startup does
        // not run propertyChange.
        jFormattedTextFieldMin.addPropertyChangeListener("value", this);

        jFormattedTextFieldMax = new JFormattedTextField(numberFormat);
        jFormattedTextFieldMax.setMaximumSize(jFormattedTextFieldMax.getPreferredSize());

        jFormattedTextFieldMax.setText(Double.toString(max));
        jFormattedTextFieldMax.setColumns(5);
        jFormattedTextFieldMax.setHorizontalAlignment(JTextField.RIGHT);
        jFormattedTextFieldMax.setValue(max*scale);
        jFormattedTextFieldMax.addPropertyChangeListener("value", this);

        jFormattedTextFieldDelta = new JFormattedTextField(numberFormat);
        jFormattedTextFieldDelta.setMaximumSize(jFormattedTextFieldDelta.getPreferredSize());

        jFormattedTextFieldDelta.setText(Double.toString(delta));
        jFormattedTextFieldDelta.setColumns(5);
        jFormattedTextFieldDelta.setHorizontalAlignment(JTextField.RIGHT);
        jFormattedTextFieldDelta.setValue(delta*scale);
        jFormattedTextFieldDelta.addPropertyChangeListener("value", this);

        jLabelBy = new JLabel("  by  ");
        jLabelTo = new JLabel("  to  ");

        jLabelUnit = new JLabel();
        jCheckBoxFixed = new JCheckBox("", true);

        jLabelUnit.setText("  " + unit);
        jCheckBoxFixed.setSelected(fixed);

        // Left-to-right order: checkbox, min, "to", max, "by", delta, unit, then glue that pushes
        // the row to the left.
        add(jCheckBoxFixed);
        add(jFormattedTextFieldMin);
        add(jLabelTo);
        add(jFormattedTextFieldMax);
        add(jLabelBy);
        add(jFormattedTextFieldDelta);
        add(jLabelUnit);
        add(Box.createHorizontalGlue());
        
        // Same visibility rules as actionPerformed, applied here without posting an event.
        if (fixed) {
            jFormattedTextFieldDelta.setVisible(false);
            jFormattedTextFieldMax.setVisible(false);
            jLabelBy.setVisible(false);
            jLabelTo.setVisible(false);
        } else {
            if (by) {
                jLabelBy.setVisible(true);
                jFormattedTextFieldDelta.setVisible(true);
            } else {
                jLabelBy.setVisible(false);
                jFormattedTextFieldDelta.setVisible(false);
            }
            jFormattedTextFieldMax.setVisible(true);
            jLabelTo.setVisible(true);
        }

        jCheckBoxFixed.addActionListener(this);
    }
    
    
    
    // getter for the textfield of the minimum value.
    public JTextField getFieldMin() { return jFormattedTextFieldMin; }
    public JTextField getFieldMax() { return jFormattedTextFieldMax; }
    public JTextField getFieldDelta() { return jFormattedTextFieldDelta; }
    @Override
    public void actionPerformed(ActionEvent e) {
        // Only the checkbox state is read, never the event, so internal callers pass null.
        if (jCheckBoxFixed.isSelected()) {
            fixed = true;
            jFormattedTextFieldDelta.setVisible(false);
            jFormattedTextFieldMax.setVisible(false);
            jLabelBy.setVisible(false);
            jLabelTo.setVisible(false);
        } 
        else {
            fixed = false;
            // With by false, unchecking shows only the max field, and the delta field stays
            // hidden.
            if (by){
                jFormattedTextFieldDelta.setVisible(true);
                jLabelBy.setVisible(true);
            }
            jFormattedTextFieldMax.setVisible(true);
            jLabelTo.setVisible(true);
        }
        
       // Runs on every call, so setFixed, setType and setFixedOptionEnabled also post a "fixed"
       // event.
       emitPropertyChange("fixed");
    }
    
    public void setEditable(boolean editable) {
        jFormattedTextFieldMin.setEditable(editable);
        jFormattedTextFieldMax.setEditable(editable);
        jFormattedTextFieldDelta.setEditable(editable);
    }
    
    boolean isEditable(){
        return jFormattedTextFieldMin.isEditable();
    }
    
    /**
     * changes the unit and scales the values with it
     * @param newUnit unit that gets displayed and the field values calculated with
     */
    public void setUnit(String newUnit) {
        
        unit = newUnit;
        jLabelUnit.setText("  " + newUnit);
    
        // only rescale if the scale changes
        double oldScale = scale;
        // Stored values are divided only when scale changes to 1e3 from another value; for
        // example, a stored 2.0 becomes 0.002. Switching away from "mm" resets scale without
        // touching the values.
        if (unit.equals("mm"))  {
            scale = 1e3;
            if(oldScale != scale) {
                min /= scale;
                max /= scale;
                delta /= scale;
            }
        }
        else  {
            scale = 1.0;
        }
    }
    
    /**
     * Changes the type of this field to rewrite the displayed format
     * @param type 1 for integer values, anything else for decimal values
     */
    public void setType(int type) {
        boolean previous = emit;
        emit = false;
        // Type 1 uses whole numbers with no scaling and hides the unit; any other type uses
        // decimals shown in thousandths.
        switch(type) {
            case 1:
                scale = 1.0;
                jFormattedTextFieldMin.setFormatterFactory(formatterFactoryInt);
                jFormattedTextFieldMax.setFormatterFactory(formatterFactoryInt);
                by = true;
                jFormattedTextFieldDelta.setVisible(true);
                jLabelBy.setVisible(false);
                jLabelUnit.setVisible(false);
                // Reapplies visibility from the checkbox, which can show or hide the delta field
                // and "by" label again, and posts "fixed".
                actionPerformed(null);
                break;
            default:
                scale = 1e3;
                jFormattedTextFieldMin.setFormatterFactory(formatterFactory);
                jFormattedTextFieldMax.setFormatterFactory(formatterFactory);
                by = true;
                jFormattedTextFieldDelta.setVisible(true);
                jLabelBy.setVisible(true);
                jLabelUnit.setVisible(true);
                actionPerformed(null);
        }
        emit = previous;
    }
    
    public void setMin(double min) {
        boolean previous = emit;
        emit = false;
        this.min = min;
        // setValue fires a "value" change when the number differs, which runs propertyChange and
        // may clamp the other fields.
        jFormattedTextFieldMin.setValue(min*scale);
        emit = previous;
    }
    public void setMax(double max) {
        boolean previous = emit;
        emit = false;
        this.max = max;
        jFormattedTextFieldMax.setValue(max*scale);
        emit = previous;
    }
    public void setDelta(double delta) {
        boolean previous = emit;
        emit = false;
        this.delta = delta;
        jFormattedTextFieldDelta.setValue(delta*scale);
        emit = previous;
    } 
    public void setFixed(boolean fixed) {
        
        this.fixed = fixed;
        jCheckBoxFixed.setSelected(fixed);
        // Keeps the delta, max and label visibility in step with the new checkbox state.
        actionPerformed(null);
    }
    
    public void setRange(DoubleRange range) {
        boolean previous = emit;
        emit = false;
        // Order matters, because each setter can trigger clamping against current values: with max
        // still 1, setting min to 5 first raises max to 5 and drops delta to 0 before setDelta
        // runs.
        setMin(range.min);
        setMax(range.max);
        setDelta(range.delta);
        setFixed(range.fixed);
        emit = previous;
    }
    
    public void setRange(IntegerRange range) {
        boolean previous = emit;
        emit = false;
        setMin(range.min);
        setMax(range.max);
        setDelta(range.delta);
        setFixed(range.fixed);
        emit = previous;
    }
    
    public double getMin(){ return min; }
    public double getMax(){ return max; }
    public double getDelta() {return delta; }
    public boolean isFixed() { return fixed; }
    public void setFixedOptionEnabled(boolean enabled) {
        jCheckBoxFixed.setEnabled(enabled);
        // Disabling the option forces fixed mode, since the user can no longer untick it.
        if(!enabled) jCheckBoxFixed.setSelected(true);
        actionPerformed(null);
    }
    public boolean isFixedOptionEnabled() {
        return jCheckBoxFixed.isEnabled();
    }
    
    public DoubleRange getDoubleRange() {
        return new DoubleRange(min, max, delta, fixed);
    }
    
    public IntegerRange getIntegerRange() {
        // Casting truncates toward zero, so a stored 2.9 becomes 2 and −0.5 becomes 0.
        return new IntegerRange((int) min, (int) max, (int) delta, fixed);
    }

    @Override
    public void propertyChange(PropertyChangeEvent evt) {
        Object source = evt.getSource();
        if (source == jFormattedTextFieldMin) {
            // Converts the displayed number back to base units, e.g. 400 shown with scale 1e3
            // gives 0.4.
            double minTemp = ((Number) jFormattedTextFieldMin.getValue()).doubleValue()/scale;
            // A min above max drags max up to it, so min == max and the later check sets delta to
            // 0.
            if (minTemp>max ) {
                setMax(minTemp);
                min = minTemp;
            } else if (minTemp < 0) {
                setMin(0);
            } else {
                min = minTemp;
                // A zero step is widened to the full span; e.g. min 0.2, max 1 gives delta 0.8.
                if (delta == 0) setDelta(max - min);
            }
            // Keeps the step inside the span; e.g. min raised to 0.4 with max 1 and delta 1 gives
            // delta 0.6.
            if(delta > max - min) setDelta(max - min);
            emitPropertyChange("min");
        } else if (source == jFormattedTextFieldMax) {
            double maxTemp = ((Number) jFormattedTextFieldMax.getValue()).doubleValue()/scale;
            // A max below min snaps the field back to min, so the range collapses to one point.
            if (maxTemp<min) {
                setMax(min);
            } else if (maxTemp < 0) {
                setMax(0);
            } else {
                max = maxTemp;
                // Same zero-step widening as for min, using the new max.
                if (delta == 0) setDelta(max - min);
            }
            if(delta > max - min) setDelta(max - min);
            emitPropertyChange("max");
        } else if (source == jFormattedTextFieldDelta) {
            double deltaTemp = ((Number) jFormattedTextFieldDelta.getValue()).doubleValue()/scale;
            // Steps above the span and non-positive steps both become the whole span; e.g. with
            // min 0 and max 1, entering 0 or 5 gives delta 1.
            if (deltaTemp > max - min) {
                setDelta(max - min);
            }
            else if(deltaTemp <= 0) setDelta(max - min);    
            else delta = deltaTemp;
            emitPropertyChange("delta");
        }
    }
    
     //Get the CheckBox
    public JCheckBox getJCheckBox(){
        return this.jCheckBoxFixed;
    }

    public void registerTriggerEventListener(Consumer<IndicationEvent> cie){
        eb.register(cie);
    }

    private void emitPropertyChange(String type){
        // The event carries only which part changed ("min", "max", "delta" or "fixed"); listeners
        // read the values through the getters.
        IndicationEvent ie = new IndicationEvent(type);
        eb.post(ie);
        // With null for both old and new values, Component.firePropertyChange does not drop the
        // event as unchanged, so "doubleRange" listeners are always notified.
        firePropertyChange("doubleRange", null, null);
    }

    public void setDimensionType(Dimension.Type type) {
        dimensionType = type;
    }
    
    public Dimension.Type getDimensionType() {
        return dimensionType;
    }

    @Override
    public void enable(boolean enabled) {
        // Overrides Component.enable(boolean) and toggles only the three text fields; the fixed
        // checkbox keeps its own enabled state.
        jFormattedTextFieldDelta.setEnabled(enabled);
        jFormattedTextFieldMax.setEnabled(enabled);
        jFormattedTextFieldMin.setEnabled(enabled);
    }
}

// End of File

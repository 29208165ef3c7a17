/*
 * Groups a panel, its label and a RangeInputPanel so they can be shown or hidden as one field; the
 * constructor sets the label's text to the given name.
 */
package gecko.geckomagnetics.gui.guielements;

import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * A container class that groups a JPanel, JLabel, and a RangeInputPanel.
 */
public class PanelField {
    public final JPanel labelPanel;
    public final JLabel labelInput;
    public final RangeInputPanel rangeInput;
    
    public PanelField(JPanel panel, JLabel label, RangeInputPanel range, String name) {
        this.labelPanel = panel;
        this.labelInput = label;
        this.rangeInput = range;
        labelInput.setText(name);
    }
    
    /**
     * Applies the same visibility to all three parts so they never drift apart.
     */
    public void setVisible(boolean visible) {
        labelPanel.setVisible(visible);
        labelInput.setVisible(visible);
        rangeInput.setVisible(visible);
    }
}

package gecko.geckomagnetics.gui.results;

import javax.swing.JComponent;

/**
 * Controller of the loss and temperature options panel. It creates the panel on first use, loads
 * the options into it and stores them back when they were changed and are valid.
 */
public final class LossAndTempOptionsPanelController {

    private LossAndTempPanel panel;
    private boolean changed;

    /**
     * Loads the stored options into the panel.
     */
    public void update() {
        getPanel().load();
        changed = false;
    }

    /**
     * Stores the options of the panel if they were changed and are valid.
     */
    public void applyChanges() {
        if (changed && isValid()) {
            getPanel().store();
            changed = false;
        }
    }

    public boolean isValid() {
        return getPanel().valid();
    }

    public JComponent getComponent() {
        return getPanel();
    }

    /**
     * Called by the panel whenever one of its inputs is edited.
     */
    void changed() {
        changed = true;
    }

    private LossAndTempPanel getPanel() {
        if (panel == null) {
            panel = new LossAndTempPanel(this);
        }
        return panel;
    }
}

package gecko.geckomagnetics.gui.results;

/**
 * Controller of the loss and temperature options panel. The panel reports each edit of its inputs
 * to it.
 */
public final class LossAndTempOptionsPanelController {

    private boolean changed;

    /**
     * Called by the panel whenever one of its inputs is edited.
     */
    void changed() {
        changed = true;
    }
}

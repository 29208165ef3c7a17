package gecko.geckomagnetics.gui.events;

import gecko.geckomagnetics.gui.cores.CoreContext;

/** Event with the previous and the new core context */
public class CoreContextChangeEvent {
    public final CoreContext oldState;
    public final CoreContext newState;
    /**
     * Arguments are the old state first, then the new state.
     */
    public CoreContextChangeEvent(CoreContext oldState, CoreContext newState) {
        this.oldState = oldState;
        this.newState = newState;
    }
}

package gecko.geckomagnetics.gui.events;

import gecko.geckomagnetics.gui.cores.CoreShape;

/** Event with the previous and the new core shape */
public class CoreTypeChangeEvent {
    public final CoreShape oldType;
    public final CoreShape newType;

    /**
     * Arguments are the old shape first, then the new shape.
     */
    public CoreTypeChangeEvent(CoreShape oldType, CoreShape newType) {
        this.oldType = oldType;
        this.newType = newType;
    }
}

package gecko.geckomagnetics.gui.events;

import gecko.geckomagnetics.WindingContext;

/**
 * Event with the previous and the new winding context
 */
public class WindingContextChangeEvent {
    public final WindingContext oldCont;
    public final WindingContext newCont;
    
    /**
     * Previous context first, new context second, both stored as given, null included.
     */
    public WindingContextChangeEvent(WindingContext oldCont, WindingContext newCont) {
        this.oldCont = oldCont;
        this.newCont = newCont;
    }

}

/*
 * Generic immutable holder for the old and new value of one change.
 */
package gecko.geckomagnetics.gui.events;

public class OldNewEvent<T> {
    public final T oldData;

    public final T newData;

    /**
     * Takes the new value first, then the old.
     */
    public OldNewEvent( T newData, T oldData ) {
        this.oldData = oldData;
        this.newData = newData;
    }
}

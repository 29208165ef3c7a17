/*
 * Both collections are stored by reference in final fields, with no copy, so listeners see the
 * very objects the sender passed, including any later changes made to them.
 */
package gecko.geckomagnetics.gui.events;

import gecko.geckomagnetics.gui.windings.WindingContextCollection;

/**
 * Event with the previous and the new winding context collection
 */
public class WindingCollectionChangeEvent {
    public final WindingContextCollection oldWindingContextCollection;
    public final WindingContextCollection newWindingContextCollection;
    
    public WindingCollectionChangeEvent(WindingContextCollection oldWindingContextCollection
            , WindingContextCollection newWindingContextCollection)
    {
        this.oldWindingContextCollection = oldWindingContextCollection;
        this.newWindingContextCollection = newWindingContextCollection;
    }

}

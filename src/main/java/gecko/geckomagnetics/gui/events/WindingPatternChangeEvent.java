package gecko.geckomagnetics.gui.events;

import gecko.geckomagnetics.WindPosParams;

/**
 * Event with the previous and the new winding pattern
 */
public class WindingPatternChangeEvent {
    public final WindPosParams oldParams;
    public final WindPosParams newParams;
    /**
     * Previous pattern first, new pattern second, both stored as given.
     */
    public WindingPatternChangeEvent(WindPosParams oldParams, WindPosParams newParams) {
        this.oldParams = oldParams;
        this.newParams = newParams;
    }

}

/*
 * Carries the core before and after a change in two final fields set once.
 */
package gecko.geckomagnetics.gui.events;

import gecko.geckomagnetics.cores.Core;

public class CoreChangeEvent {
    public final Core oldCore;
    
    public final Core core;
    
    public CoreChangeEvent( Core oldCore, Core core ) {
        this.core = core;
        this.oldCore = oldCore;
    }
}

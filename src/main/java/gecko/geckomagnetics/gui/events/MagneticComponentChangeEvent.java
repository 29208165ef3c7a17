/*
 * Immutable pair of the magnetic component before and after a change, handed to listeners so they
 * can compare both states.
 */
package gecko.geckomagnetics.gui.events;

import gecko.geckomagnetics.magcomponent.MagneticComponent;

public class MagneticComponentChangeEvent {
    public final MagneticComponent oldComp;

    public final MagneticComponent newComp;

    public MagneticComponentChangeEvent( MagneticComponent oldComp, MagneticComponent newComp ) {
        this.oldComp = oldComp;
        this.newComp = newComp;
    }
}

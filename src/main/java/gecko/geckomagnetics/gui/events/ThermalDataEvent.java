/*
 * Old/new event for thermal data that keeps its base's new-then-old argument order.
 */
package gecko.geckomagnetics.gui.events;

import gecko.geckomagnetics.ThermalData;

public class ThermalDataEvent extends OldNewEvent<ThermalData> {
    public ThermalDataEvent(ThermalData newData, ThermalData oldData) {
        super(newData, oldData);
    }
}

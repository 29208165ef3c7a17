package gecko.geckomagnetics.events;

import gecko.geckomagnetics.gui.windings.WindingDesignContextCollection;

/**
 * Ein neue Spulendesignliste wurde erzeugt und soll uebermittelt werden
 */
public class WindingDesignCollectionChangeEvent {
    /**
     * Die Liste der Windungskontexte
     */
    public final WindingDesignContextCollection wdc;

    /**
     * Erzeuge ein WindingDesignCollectionChangeEvent aus einem WdColl-Parameter
     * @param wdc WindingDesignContextCollection
     */
    public WindingDesignCollectionChangeEvent(WindingDesignContextCollection wdc) {
        // The reference is stored as passed, without a null check or copy.
        this.wdc = wdc;
    }
}

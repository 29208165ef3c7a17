package gecko.geckomagnetics.events;

import gecko.geckomagnetics.gui.cores.CoreDesignCollection;

/**
 * Wird gesendet, wenn eine bestimmte Kerndesignliste uebernommen werden soll
 */
public class CoreDesignCollectionChangeEvent {
    /**
     * Liste mit den zu benutzenden Kernen
     */
    public final CoreDesignCollection designContexts;

    /**
     * Erzeuge aus einer CoredesignCollection eine Instanz
     * @param designContexts kerndesignliste
     */
    public CoreDesignCollectionChangeEvent(CoreDesignCollection designContexts) {
        // The reference is stored as passed, without a null check or copy.
        this.designContexts = designContexts;
    }
}

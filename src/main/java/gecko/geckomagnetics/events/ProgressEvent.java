package gecko.geckomagnetics.events;

/**
 * Nachricht ueber einen Fortschritt.
 */
public class ProgressEvent {
    /**
     * Eine lesbare Nachricht, die angezeigt werden kann
     */
    public final String message;
    
    /**
     * Ein Wert, der den Fortschritt wiederspiegelt
     */
    public final int progress;

    /**
     * Erzeuge ProgressEvent aus einer Nachricht und einem Fortschrittswert
     * @param message Nachricht
     * @param progress Fortschritt
     */
    public ProgressEvent(String message, int progress) {
        // Neither value is checked. A null message and any progress value, including negative
        // ones, are kept as passed.
        this.message = message;
        this.progress = progress;
    }
}

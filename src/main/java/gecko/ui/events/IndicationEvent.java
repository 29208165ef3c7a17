package gecko.ui.events;

/**
 * Tells the listeners of a panel that something in it changed. The message names the change.
 */
public class IndicationEvent {
    public final String message;

    public IndicationEvent(String message) {
        this.message = message;
    }
}

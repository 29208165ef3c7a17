/*
 * Holds an error message with its source and echoes the message to standard output when built.
 */
package gecko.geckomagnetics.gui.events;

public class ErrorMessageEvent {
    public final String message;
    public final String src;
    public ErrorMessageEvent(String message, String src)
    {
        this.message = message;
        this.src = src;
        System.out.println("error message: " + message);
    }
}

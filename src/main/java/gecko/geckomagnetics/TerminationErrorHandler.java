package gecko.geckomagnetics;

import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * This class takes care of unexpected errors that may crash a thread, and makes sure that GeckoMAGNETICS
 * is shut down.
 */
public class TerminationErrorHandler implements Thread.UncaughtExceptionHandler {

    private static final Logger LOGGER = Logger.getLogger(TerminationErrorHandler.class.getName());

    /**
     * Logs the uncaught exception and how it occurred, then triggers the irregular shutdown.
     *
     * @param t the thread terminating unexpectedly
     * @param e the exception that caused it
     */
    @Override
    public void uncaughtException(Thread t, Throwable e) {
        // getMessage may be null; the text then reads "null", but the full stack trace is still
        // logged with e.
        String message = "Thread " + t.getName() + " terminated by uncaught exception: " + e.getMessage();
        LOGGER.log(Level.SEVERE, message, e);
        // If the failure happens while controlObject is still unset, the exception is only logged
        // and no shutdown is triggered.
        if (GeckoMAGNETICS.controlObject != null) {
            GeckoMAGNETICS.controlObject.irregularShutDown();
        }
    }
}

package gecko.geckomagnetics;

import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Transforms uncaught exceptions or errors to log messages. Especially important to recognise
 * OutOfMemory problems encountered at runtime.
 * 
 */
public class GUITerminationErrorHandler implements Thread.UncaughtExceptionHandler
{
	private static final Logger LOGGER = Logger.getLogger(GUITerminationErrorHandler.class.getName());

	@Override
	public void uncaughtException(Thread t, Throwable e)
	{
		// getMessage may be null, which then appears as "null" in the log text.
		String message = "Thread " + t.getName() + " terminated by uncaught exception: " + e.getMessage();
		LOGGER.log(Level.SEVERE, message, e);
		// Only an OutOfMemoryError triggers the irregular shutdown, and only if a control object
		// exists.
		if (e instanceof OutOfMemoryError)
		{
			LOGGER.log(Level.SEVERE, "Out of memory error! To avoid this, increase the Java Virtual Machine memory in the SIMPLIS MDM options");
			if (GeckoMAGNETICS.controlObject != null)
			{
				GeckoMAGNETICS.controlObject.irregularShutDown();
			}
		}
	}

}

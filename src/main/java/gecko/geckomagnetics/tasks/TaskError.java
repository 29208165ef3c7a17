package gecko.geckomagnetics.tasks;

/**
 * An error type thrown when a calculation error occurs
 * within a task.
 *
 * @see SingleMagneticComponentTask
 */
public class TaskError extends Exception {

    /**
     * An error object occurring in a calculation task.
     *
     * @param msg Message describing this task error.
     */
    public TaskError(String msg) {
        // This is a checked exception, so callers must catch or declare it. The message is its
        // only content.
        super(msg);
    }
}

package gecko.geckomagnetics.tasks;

/**
 * The state of a calculation task in GeckoMagnetics.
 *
 * @see SingleMagneticComponentTask
 */
public enum TaskState {

    /**
     * The task is empty, un-initialized, or reset to default state.
     */
    EMPTY,

    /**
     * The task is being edited in the GUI.
     */
    BEING_EDITED,
    /**
     * The task has been edited and is ready to be run.
     */
    READY,

    /**
     * The task has not been modified after its successful completion.
     */
    NOT_MODIFIED,

    /**
     * The task has been modified but not yet calculated.
     */
    MODIFIED,

    /**
     * The task is being calculated.
     */
    RUNNING,

    /**
     * The task has been cancelled.
     */
    CANCELED,

    /**
     * The task calculation has finished.
     */
    FINISHED,

}

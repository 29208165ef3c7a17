/*
 * Stand-in for a data-container class of an external circuit simulator that cannot be had: a small
 * working replacement with only the members this program calls.
 */
package gecko.geckocircuits.datacontainer;

/**
 * State of a data container; PAUSED: its data are complete and no simulation is writing to it.
 */
public enum ContainerStatus {
    PAUSED
}

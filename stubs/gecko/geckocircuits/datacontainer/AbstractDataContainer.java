/*
 * Stand-in for a data-container class of an external circuit simulator that cannot be had: a small
 * working replacement with only the members this program calls.
 */
package gecko.geckocircuits.datacontainer;

/**
 * Samples of several signals over one x series, as a scope reads them.
 */
public abstract class AbstractDataContainer {

    private ContainerStatus containerStatus = ContainerStatus.PAUSED;

    public abstract int getRowLength();

    public abstract int getSampleCount();

    public abstract double getXValue(int sample);

    public abstract float getValue(int row, int sample);

    public abstract String getXName();

    public void setContainerStatus(ContainerStatus containerStatus) {
        this.containerStatus = containerStatus;
    }
}

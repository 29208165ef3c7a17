/*
 * Stand-in for a data-container class of an external circuit simulator that cannot be had: a small
 * working replacement with only the members this program calls.
 */
package gecko.geckocircuits.datacontainer;

import gecko.geckocircuits.newscope.AbstractScopeSignal;

import java.util.List;

/**
 * An empty container for the given signals: the scope shows its diagrams without curves.
 */
public class DataContainerNullData extends AbstractDataContainer {

    private final int rows;

    public DataContainerNullData(List<AbstractScopeSignal> signals) {
        this.rows = signals.size();
    }

    @Override
    public int getRowLength() {
        return rows;
    }

    @Override
    public int getSampleCount() {
        return 0;
    }

    @Override
    public double getXValue(int sample) {
        throw new IndexOutOfBoundsException("no data");
    }

    @Override
    public float getValue(int row, int sample) {
        throw new IndexOutOfBoundsException("no data");
    }

    @Override
    public String getXName() {
        return "";
    }
}

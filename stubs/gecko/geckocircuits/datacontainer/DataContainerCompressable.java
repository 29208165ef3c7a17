/*
 * Stand-in for a data-container class of an external circuit simulator that cannot be had: a small
 * working replacement with only the members this program calls.
 */
package gecko.geckocircuits.datacontainer;

import gecko.geckocircuits.newscope.TimeSeriesArray;

import java.util.Arrays;

/**
 * Holds one value per signal for each appended x value. The signal names are those of the scope's
 * input signals.
 */
public class DataContainerCompressable extends AbstractDataContainer {

    private final TimeSeriesArray xValues;
    private final String xName;
    private float[][] data;
    private int size = 0;

    public DataContainerCompressable(int rows, TimeSeriesArray xValues, String[] signalNames, String xName) {
        this.xValues = xValues;
        this.xName = xName;
        this.data = new float[rows][16];
    }

    public void insertValuesAtEnd(float[] values, double x) {
        if (data.length > 0 && size == data[0].length) {
            for (int row = 0; row < data.length; row++) {
                data[row] = Arrays.copyOf(data[row], 2 * size);
            }
        }
        for (int row = 0; row < data.length; row++) {
            data[row][size] = values[row];
        }
        size++;
        xValues.add(x);
    }

    @Override
    public int getRowLength() {
        return data.length;
    }

    @Override
    public int getSampleCount() {
        return size;
    }

    @Override
    public double getXValue(int sample) {
        return xValues.getValue(sample);
    }

    @Override
    public float getValue(int row, int sample) {
        return data[row][sample];
    }

    @Override
    public String getXName() {
        return xName;
    }
}

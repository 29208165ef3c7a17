/*
 * Stand-in for a scope class of an external circuit simulator that cannot be had: a small working
 * replacement with only the members this program calls.
 */
package gecko.geckocircuits.newscope;

import java.util.Arrays;

/**
 * The x values of a data container, in the order they were appended; they need not be times nor
 * evenly spaced.
 */
public class TimeSeriesArray {

    private double[] values;
    private int size = 0;

    public TimeSeriesArray(int capacity) {
        values = new double[Math.max(capacity, 1)];
    }

    public void add(double value) {
        if (size == values.length) {
            values = Arrays.copyOf(values, 2 * size);
        }
        values[size++] = value;
    }

    public double getValue(int index) {
        return values[index];
    }
}

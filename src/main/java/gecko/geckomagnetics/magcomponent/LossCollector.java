/*
 * Sums loss values into a sorted table keyed by key and frequency. A repeated pair adds to the
 * stored value instead of replacing it. For example, adding 1.5 and then 0.5 for the same key at
 * 100.0 stores 2.0.
 */
package gecko.geckomagnetics.magcomponent;

import com.google.common.collect.Table;
import com.google.common.collect.TreeBasedTable;

/**
 * Helper class to collect losses per key and frequency.
 */
public class LossCollector<T extends Comparable> {

    public final Table<T, Double, Double> prox_per_winding = TreeBasedTable.create();

    public void addLoss(T key, double freq, double val) {
        Double loss = prox_per_winding.get(key, freq);
        if (loss == null) {
            loss = 0.0;
        }
        loss += val;
        prox_per_winding.put(key, freq, loss);
    }
}

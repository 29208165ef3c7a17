package gecko.ui.helpers;

import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.function.Function;
import java.util.function.ToDoubleFunction;

import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableMap;

/**
 * Helpers that pair, split and search lists.
 */
public class ZipLists {

    private ZipLists() {
    }

    /**
     * The element with the smallest value of f, the first one on a tie; null if there is none.
     */
    public static <T> T mini(Iterable<T> items, ToDoubleFunction<? super T> f) {
        T best = null;
        double bestValue = Double.POSITIVE_INFINITY;
        for (T item : items) {
            double v = f.applyAsDouble(item);
            if (best == null || v < bestValue) {
                best = item;
                bestValue = v;
            }
        }
        return best;
    }

    /**
     * Pairs the i-th key with the i-th value.
     *
     * @throws IllegalArgumentException if the lists differ in length or a key repeats
     */
    public static <K, V> ImmutableMap<K, V> zipMap(List<K> keys, List<V> values) {
        if (keys.size() != values.size()) {
            throw new IllegalArgumentException("zipMap: " + keys.size() + " keys but " + values.size() + " values");
        }
        ImmutableMap.Builder<K, V> bl = ImmutableMap.builder();
        Iterator<V> v = values.iterator();
        for (K k : keys) {
            bl.put(k, v.next());
        }
        return bl.build();
    }

    /**
     * The values of f for the elements, in iteration order.
     */
    public static <T, R> ImmutableList<R> unzip(Collection<T> items, Function<? super T, ? extends R> f) {
        ImmutableList.Builder<R> bl = ImmutableList.builder();
        for (T item : items) {
            bl.add(f.apply(item));
        }
        return bl.build();
    }
}

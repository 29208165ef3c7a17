package gecko.ui.helpers;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Function;

import com.google.common.collect.ImmutableList;
import com.google.common.collect.Lists;

/**
 * Helpers for collections: cartesian products and map copies.
 */
public class Col {

    private Col() {
    }

    /**
     * Every combination that takes one element of f(item) for each item, in item order. Items with
     * 3 and 2 choices give 6 combinations; no items give one empty combination, and an item with
     * no choice gives none.
     */
    public static <T, E> List<List<E>> cartesian(List<T> items, Function<? super T, ? extends Collection<? extends E>> f) {
        List<List<E>> choices = new ArrayList<>();
        for (T item : items) {
            choices.add(ImmutableList.copyOf(f.apply(item)));
        }
        return Lists.cartesianProduct(choices);
    }

    /**
     * Every combination that takes one element of f(value) for each key, as a map in key order.
     * An empty map gives one empty map, and a key with no choice gives none.
     */
    public static <K, V, E> List<Map<K, E>> cartesian(Map<K, V> m, Function<? super V, ? extends Collection<? extends E>> f) {
        List<K> keys = new ArrayList<>(m.keySet());
        List<List<E>> combos = cartesian(keys, k -> f.apply(m.get(k)));
        List<Map<K, E>> result = new ArrayList<>(combos.size());
        for (List<E> combo : combos) {
            Map<K, E> map = new LinkedHashMap<>();
            for (int i = 0; i < keys.size(); i++) {
                map.put(keys.get(i), combo.get(i));
            }
            result.add(map);
        }
        return result;
    }

    /**
     * Overwrites each value of left whose key right also holds. Keys found only in right are not
     * added.
     */
    public static <K, V> void leftJoin(Map<K, V> left, Map<K, V> right) {
        for (Map.Entry<K, V> e : left.entrySet()) {
            if (right.containsKey(e.getKey())) {
                e.setValue(right.get(e.getKey()));
            }
        }
    }

    /**
     * Puts the mapped keys and values of src into target and returns target. A null src gives null.
     */
    public static <K, V, K2, V2, M extends Map<K2, V2>> M deepcopyMap(Map<K, V> src, M target,
            Function<? super K, ? extends K2> keyCopy, Function<? super V, ? extends V2> valueCopy) {
        if (src == null) {
            return null;
        }
        for (Map.Entry<K, V> e : src.entrySet()) {
            target.put(keyCopy.apply(e.getKey()), valueCopy.apply(e.getValue()));
        }
        return target;
    }

    /**
     * A new map, in the order of src, with the mapped keys and values of src. A null src gives
     * null.
     */
    public static <K, V, K2, V2> Map<K2, V2> deepcopyMap(Map<K, V> src,
            Function<? super K, ? extends K2> keyCopy, Function<? super V, ? extends V2> valueCopy) {
        return deepcopyMap(src, new LinkedHashMap<K2, V2>(), keyCopy, valueCopy);
    }
}

/*
 * Carries winding parameter maps from before and after a change as immutable Guava maps, so
 * listeners never see null and cannot modify either map.
 */
package gecko.geckomagnetics.gui.events;

import com.google.common.collect.ImmutableMap;

import gecko.geckomagnetics.gui.guielements.DoubleRange;

import java.util.Map;

public class WindingParametersChangeEvent {
    public final ImmutableMap<String, DoubleRange> oldParams;
    public final ImmutableMap<String, DoubleRange> newParams;

    public WindingParametersChangeEvent(
            Map<String, DoubleRange> oldParams,
            Map<String, DoubleRange> newParams)
    {
        // A null map on either side becomes an empty map.
        this.oldParams = null2empty(oldParams);
        this.newParams = null2empty(newParams);
    }

    /**
     * Null yields the empty map; otherwise copyOf takes an immutable snapshot, so later changes to
     * the caller's map do not show here.
     */
    public static <K,V> ImmutableMap<K,V> null2empty(Map<K,V> oldParams)
    {
        final ImmutableMap<K,V> ret;
        if (oldParams==null)
        {
            ret = ImmutableMap.of();
        }
        else
        {
            ret = ImmutableMap.copyOf(oldParams);
        }
        return ret;
    }
}

package gecko.geckomagnetics.waveforms;

import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableMap;

import gecko.geckomagnetics.windings.WindingAbstract;
import gecko.ui.helpers.ZipLists;

import java.util.Collection;
import java.util.Map;

/**
 * Container class holding the waveforms for the current and voltage of a winding.
 */
public class CurrentVoltagePair {

    /**
     * Stays empty when the two-argument constructor is used, so getName never returns null on that
     * path.
     */
    String name = "";

    /**
     * The voltage waveform
     */
    public final Waveform voltage;

    /**
     * The current waveform
     */
    public final Waveform current;

    /**
     * Builds a map from each winding to the harmonics of its current only; voltage is not read.
     * Entries keep the input map's iteration order.
     */
    public static ImmutableMap<WindingAbstract, HarmonicMagnitude[]> mags(Map<WindingAbstract, CurrentVoltagePair> terminalWaveforms) {
        final ImmutableMap.Builder<WindingAbstract, HarmonicMagnitude[]> bl = ImmutableMap.builder();
        terminalWaveforms.forEach((k, v) -> {
            bl.put(k, v.current.getHarmonicMagnitudes());
        });
        return bl.build();
    }


    /**
     * Constructor creating voltage/current pair from individual waveforms.
     *
     * @param current current waveform
     * @param voltage voltage waveform
     */
    public CurrentVoltagePair(final Waveform current, final Waveform voltage) {
        // Only the current is checked; a null voltage is accepted here.
        if (current == null)
            throw new IllegalArgumentException("Current mustn't be null");
        this.current = current;
        this.voltage = voltage;
    }

    /**
     * Constructor creating voltage/current pair from individual waveforms.
     *
     * @param name pair name
     * @param current current waveform
     * @param voltage voltage waveform
     */
    public CurrentVoltagePair(String name, final Waveform current, final Waveform voltage) {
        // Same rule as the other constructor: current must be non-null, voltage may be null.
        if (current == null)
            throw new IllegalArgumentException("Current mustn't be null");
        this.current = current;
        this.voltage = voltage;
        this.name = name;
    }

    /**
     * Unzip a list of voltage/current pairs into the individual current waveforms.
     *
     * @param l list of voltage/current pairs.
     * @return list of current waveforms.
     */
    public static ImmutableList<Waveform> getCurrentWaveforms(final Collection<CurrentVoltagePair> l) {
        // The result follows the collection's iteration order, so index i matches the i-th pair.
        return ZipLists.unzip(l, cvp -> cvp.current);
    }

    /**
     * Unzip a list of voltage/current pairs into the individual voltage waveforms.
     *
     * @param l list of voltage/current pairs.
     * @return list of voltage waveforms.
     */
    public static ImmutableList<Waveform> getVoltageWaveforms(final Collection<CurrentVoltagePair> l) {
        // Same order as getCurrentWaveforms, so both lists line up by index.
        return ZipLists.unzip(l, cvp -> cvp.voltage);
    }

    /**
     * Create a copy of the waveform pair.
     *
     * @return copy of pair.
     */
    public CurrentVoltagePair copy() {
        return new CurrentVoltagePair(name, current.copy(), voltage == null ? null : voltage.copy());
    }

    /**
     * Get the name of the waveform pair.
     *
     * @return waveform pair name.
     */
    public String getName() {
        return name;
    }
}

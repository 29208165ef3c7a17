/*
 * Divides a parallel winding's current between its first two windings by a fixed ratio, with the
 * same split at every harmonic frequency. No objective function is needed to compute it.
 */
package gecko.geckomagnetics.magcomponent;

import gecko.geckomagnetics.waveforms.HarmonicMagnitude;
import gecko.geckomagnetics.windings.ICurrentDistributionCalculator;
import gecko.geckomagnetics.windings.Leg;
import gecko.geckomagnetics.windings.Winding;
import gecko.geckomagnetics.windings.WindingAbstract;
import gecko.geckomagnetics.windings.WindingParallel;

import java.util.HashMap;
import java.util.Map;
import java.util.NavigableMap;
import java.util.TreeMap;
import java.util.function.BiFunction;

public class CurrentDistributionCalculatorFixedRatio implements ICurrentDistributionCalculator {

    private final WindingParallel wp;
    private final double ratio;

    public CurrentDistributionCalculatorFixedRatio(WindingParallel wp, double ratio) {
        this.wp = wp;
        this.ratio = ratio;
    }

    @Override
    public NavigableMap<Double, Map<Winding, Double>> getRatios(HarmonicMagnitude[] harmonicMagnitudes) {
        TreeMap<Double, Map<Winding, Double>> res = new TreeMap<>();

        for (HarmonicMagnitude m : harmonicMagnitudes) {
            HashMap<Winding, Double> testrat = new HashMap<>();
            // The first winding gets ratio and the second gets 1 - ratio. Example: 0.3 gives a
            // 0.3/0.7 split. wp needs at least two windings.
            testrat.put(wp.windings.get(0), ratio);
            testrat.put(wp.windings.get(1), 1 - ratio);
            // Harmonics with the same frequency collapse into one TreeMap entry, and the map is
            // sorted by frequency.
            res.put(m.freq, testrat);
        }

        return res;
    }

    /**
     * The ratio is fixed, so the objective function passed in is not evaluated.
     */
    @Override
    public void calculateRatios(BiFunction<Map<WindingAbstract, HarmonicMagnitude[]>, Map<Leg, HarmonicMagnitude[]>, Map<Double, Double>> objfunction) {

    }

}

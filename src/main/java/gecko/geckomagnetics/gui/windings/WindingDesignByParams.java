/*
 * Builds candidate windings from user-given parameter ranges. Every combination of range values
 * becomes one custom geometry, which is then paired with each spacing. Each pair yields a
 * WindingContext that carries the common parameters and the primary turn count, and size gives the
 * number of pairs.
 */
package gecko.geckomagnetics.gui.windings;

import com.google.common.collect.ImmutableSet;

import gecko.geckomagnetics.WindingContext;
import gecko.geckomagnetics.gui.guielements.DoubleRange;
import gecko.geckomagnetics.windings.Winding;
import gecko.ui.helpers.Col;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

class WindingDesignByParams extends WindingDesignContext {

    private final WindingShape shape;
    private final LinkedHashMap<String, DoubleRange> parameters;

    /**
     *
     * @param commonParams commonParams
     * @param spacings spacings
     * @param shape the shape of the winding geometry
     * @param params parameters
     */
    public WindingDesignByParams(CommonDesignParams commonParams, List<Winding.WindingSpacing> spacings, WindingShape shape, LinkedHashMap<String, DoubleRange> params) {
        super(commonParams, spacings);
        this.shape = shape;
        this.parameters = params;
    }

    @Override
    public Set<WindingContext> getDesignContexts(int n_prim, double window_area) {
        // produces a set of permutations on range of the design
        // produce a cartesian product of parameters & spacings

        List<Map<String, Double>> combos = Col.cartesian(parameters, DoubleRange::getValues);
        ImmutableSet.Builder<WindingContext> bl = ImmutableSet.builder();
        for (Map<String, Double> combo : combos) {
            // One geometry is made per combination and shared by the contexts for all spacings.
            WindingGeometry w = WindingGeometry.createCustom("custom", "v", shape, combo);
            for (Winding.WindingSpacing spacing : this.spacings) {
                WindingContext wc = new WindingContext(this.commonParams.mat, w);
                this.commonParams.apply(wc);
                // The primary turn count is used as given; the upturn ratio is not applied here.
                wc.setNrTurns(n_prim);
                wc.spacing = spacing;
                bl.add(wc);
            }
        }
        return bl.build();
    }


    @Override
    public int size() {
        // Ranges with 3 and 2 values and 2 spacings give 2 * 6 = 12. The built set can be smaller
        // if equal contexts occur.
        return spacings.size() * getRangeSizes(parameters);
    }

}

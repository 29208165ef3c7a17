/*
 * Combines several winding design contexts into full winding sets: one candidate is chosen from
 * each context, and each resulting combination becomes a WindingContextCollection sharing the same
 * position parameters and legacy flag.
 */
package gecko.geckomagnetics.gui.windings;

import com.google.common.collect.ImmutableList;

import gecko.geckomagnetics.WindPosParams;
import gecko.geckomagnetics.WindingContext;
import gecko.ui.helpers.Col;

import java.util.List;

public class WindingDesignContextCollection {

	public final WindPosParams pos;

	public final ImmutableList<WindingDesignContext> contexts;

	public final boolean legacy; // for legacy code

	public WindingDesignContextCollection(WindPosParams pos, List<WindingDesignContext> contexts, boolean legacy) {
		this.contexts = ImmutableList.copyOf(contexts);
		this.pos = pos;
		this.legacy = legacy;
	}

	public List<WindingContextCollection> getCombinations(int n_prim, double total_area) {
		// build the full list of winding combinations
        List<List<WindingContext>> combos = Col.cartesian(contexts, wc -> wc.getDesignContexts(n_prim, total_area));
		ImmutableList.Builder<WindingContextCollection> out = ImmutableList.builder();
		for (List<WindingContext> combo : combos) {
			// With legacy set, getWStrat takes the legacy placement unless a script is set.
			WindingContextCollection wcc = WindingContextCollection.n(combo, legacy);
			wcc.windPosParams = pos;
			out.add(wcc);
		}

		return out.build();
	}

	/**
	 * Predicts the combination count as the product of the per-context sizes, e.g. 4 * 3 = 12.
	 */
	public int size() {
		int out = 1;
		for (WindingDesignContext c : contexts) {
			out *= c.size();
		}
		return out;
	}

}

/*
 * Pairs every preselected winding geometry with every selected spacing. Each pair becomes a
 * context carrying the common parameters and an effective turn count scaled by the upturn ratio.
 */
package gecko.geckomagnetics.gui.windings;

import com.google.common.collect.ImmutableSet;

import gecko.geckomagnetics.WindingContext;
import gecko.geckomagnetics.windings.Winding;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

public class WindingDesignByPredefinedWindings extends WindingDesignContext {

    private final ArrayList<WindingGeometry> selectedWindings;

    /**
     *
     * @param commonParams commonParams
     * @param spacings spacings
     * @param selectedWindingList selectedWindingList
     */
    public WindingDesignByPredefinedWindings(CommonDesignParams commonParams, List<Winding.WindingSpacing> spacings, ArrayList<WindingGeometry> selectedWindingList) {
        super(commonParams, spacings);
        this.selectedWindings = selectedWindingList;
    }


    @Override
    public Set<WindingContext> getDesignContexts(int n_prim, double window_area) {
        ImmutableSet.Builder<WindingContext> out = new ImmutableSet.Builder<>();
        // fill the sets
        for (WindingGeometry predefWinding : selectedWindings) {

            // assemble windings with distances...
            for (Winding.WindingSpacing spacing : spacings) {
                // A new context is made for each spacing because the spacing is set on the context
                // itself.
                WindingContext ctxt = new WindingContext(predefWinding);
                commonParams.apply(ctxt);
                // With upturnratio 0 the count stays n_prim; otherwise it is rounded, e.g. 10
                // turns at ratio 1.5 give 15.
                int n_eff = commonParams.getEffectiveN(n_prim);
                ctxt.setNrTurns(n_eff);
                ctxt.spacing = spacing; // overwrite the distance...
                out.add(ctxt);
            }
        }
        return out.build();
    }

    @Override
    public int size() {
        // For example, 3 geometries and 2 spacings give 6 contexts.
        return selectedWindings.size() * spacings.size();
    }
}

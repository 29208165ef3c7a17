package gecko.geckomagnetics.magcomponent;

import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableMap;

import gecko.geckomagnetics.BobbinDimensions;
import gecko.geckomagnetics.cores.UniqueLeg;
import gecko.geckomagnetics.magcomponent.windingplacement.IListBasedWindingPlacement;
import gecko.geckomagnetics.windings.Conductor;
import gecko.geckomagnetics.windings.InductorWStratRectCrossSectionMultiPhase;
import gecko.geckomagnetics.windings.Winding;
import gecko.geckomagnetics.windings.WindingAbstract;

import java.awt.geom.Rectangle2D;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Winding placement that places the windings of each core leg as consecutive layers.
 */
public class NLayers extends AbstractWindingPlacementStrategy implements IListBasedWindingPlacement {

    /**
     * Insertion order is kept per leg and within each list, so windings are layered in the order
     * of the constructor's list.
     */
    private final Map<UniqueLeg, List<Winding>> wlegs = new LinkedHashMap<>();
    /**
     * This is keyed by the Winding object. A winding passed twice is appended twice to its leg but
     * keeps only the last turn count.
     */
    private final Map<Winding, Integer> nwindings = new HashMap<>();
    private final List<WindingAbstract> pwindings;

    /**
     *
     * @param bobbinDimensions the bobbin dimensions
     * @param numberOfTurns    the number of turns of each winding, in the order of {@code windings}
     * @param windings         the windings to place, grouped by their core leg
     * @param pwindings        the windings returned by {@link #getLogicalWindings()}
     */
    public NLayers(BobbinDimensions bobbinDimensions, List<Integer> numberOfTurns, List<Winding> windings, List<WindingAbstract> pwindings) {
        super(bobbinDimensions, numberOfTurns, windings);
        // numberOfTurns is index-aligned with windings and must be at least as long.
        for (int i = 0; i < windings.size(); i++) {
            Winding w = windings.get(i);
            Integer n = numberOfTurns.get(i);
            this.wlegs.putIfAbsent(w.getCoreLeg(), new ArrayList<>());
            this.wlegs.get(w.getCoreLeg()).add(w);
            this.nwindings.put(w, n);
        }
        this.pwindings = pwindings;
    }

    @Override
    public void placeAllWindings(MagneticComponent comp) {
        //do nothing, conductors are placed per leg in place()
    }

    @Override
    public List<Conductor> place(Rectangle2D.Double window, UniqueLeg leg, boolean isUtype) {
        ImmutableList.Builder<Conductor> conds = ImmutableList.builder();
        double wb = _bobbinDimensions.getBobbinWidth(window.width);
        double hb = _bobbinDimensions.getBobbinHeight(window.height);

        //Add the layers of all windings on this leg, one after another
        double hw = window.height;
        // Placement starts at the bobbin width. Each placeLayers call returns the x where the next
        // winding starts, so windings stack outward.
        double x = wb;
        // This centers the bobbin vertically in the window. A window height of 20 with a bobbin
        // height of 16 gives dy = 2 and ymax = 18.
        double dy = (hw - hb) / 2;
        double ymax = hb + dy;
        List<Winding> wlist = this.wlegs.get(leg);
        // A leg without windings yields an empty list.
        if (wlist == null) {
            return conds.build();
        }
        for (Winding w : this.wlegs.get(leg)) {
            int n = nwindings.get(w);
            x = InductorWStratRectCrossSectionMultiPhase.placeLayers(conds::addAll, n, w, x, dy, ymax);
        }

        return conds.build();
    }

    @Override
    public List<WindingAbstract> getLogicalWindings() {
        return this.pwindings;
    }

    @Override
    public Map<String, Integer> getWindingsAndTurns() {

        // Order follows the HashMap and is unspecified. Two windings with the same caption make
        // build() throw IllegalArgumentException.
        ImmutableMap.Builder<String, Integer> bl = new ImmutableMap.Builder();
        for (var e : nwindings.entrySet()) {
            bl.put(e.getKey().getCaption(), e.getValue());
        }

        return bl.build();

    }

}

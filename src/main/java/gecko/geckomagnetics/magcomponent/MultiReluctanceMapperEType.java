package gecko.geckomagnetics.magcomponent;

import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableMap;

import gecko.geckomagnetics.cores.ECore;
import gecko.geckomagnetics.cores.UniqueLeg;
import gecko.geckomagnetics.gui.waveforms.GeckoCircuitMultiphaseModeler;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * A mapper that maps windings placed on the legs of an E-Core (left, center, right) onto linear meta windings.
 * Each winding gets the reluctance of its leg, multiplied by the number of windings placed on that leg.
 * Only configurations that use all three legs are mapped.
 */
public class MultiReluctanceMapperEType {

    private final ECore core;
    private final double leftLegRel;
    private final double rightLegRel;
    private final double centerLegRel;

    public MultiReluctanceMapperEType(ECore core) {
        this.core = core;
        // left and right leg share the side reluctance
        leftLegRel = core.getSideReluctance(core.material.getPermeability());
        rightLegRel = leftLegRel;
        centerLegRel = core.getCenterReluctance(core.material.getPermeability());
    }

    /**
     *
     * @return a list with one linear meta winding per configured winding, using the (scaled) reluctance of its leg.
     */
    public List<GeckoCircuitMultiphaseModeler.MetaWinding> map(Map<String, UniqueLeg> config, Map<String, Integer> nPerTurn) {
        var cntmap = countLegOccurences(config);

        // This is empty only when config has no entries.
        if (cntmap.isEmpty()) { //shouldn't happen... 
            throw new IllegalArgumentException("There must be at least one winding!");
        }
        // The map is empty unless all three legs are used. Such configurations are rejected here.
        Map<UniqueLeg, Double> transformeRelMap = createTransformedMap(cntmap);
        if (transformeRelMap.isEmpty()) {
            throw new IllegalArgumentException("Only configurations that use all three legs are supported!");
        }
        ImmutableList.Builder<GeckoCircuitMultiphaseModeler.MetaWinding> bl = ImmutableList.builder();
        for (var kvp : config.entrySet()) {
            UniqueLeg leg = kvp.getValue();
            String name = kvp.getKey();
            double legRel = transformeRelMap.get(leg);
            var numRel = cntmap.get(kvp.getValue()); //how many windings use the same leg

            // The leg reluctance is passed multiplied by 1e12, so 2e-6 becomes 2e6.
            GeckoCircuitMultiphaseModeler.MetaWinding mw = GeckoCircuitMultiphaseModeler.MetaWinding.linear(name,
                    nPerTurn.get(name),
                    leg,
                    legRel * 1e12);
            bl.add(mw);
        }

        return bl.build();
    }

    private Map<UniqueLeg, AtomicInteger> countLegOccurences(Map<String, UniqueLeg> config) {
        Map<UniqueLeg, AtomicInteger> cntmap = new HashMap<>();
        for (UniqueLeg val : config.values()) {
            // AtomicInteger serves as a mutable counter, so the map entry can be incremented in
            // place.
            cntmap.putIfAbsent(val, new AtomicInteger(0));
            cntmap.get(val).incrementAndGet();
        }
        return cntmap;
    }

    public Map<String, String> mapNonLinear(Map<String, UniqueLeg> config) {
        countLegOccurences(config);
        throw new UnsupportedOperationException("Nonlinear not yet supported");
    }

    private int zero2one(int intValue) {
        if (intValue == 0) {
            return 1;
        } else {
            return intValue;
        }
    }

    private Map<UniqueLeg, Double> createTransformedMap(Map<UniqueLeg, AtomicInteger> cntmap) {
        ImmutableMap.Builder<UniqueLeg, Double> bl = ImmutableMap.builder();
        switch (cntmap.size()) {
            case 3:
                //normal case: three different reluctances
                bl.put(UniqueLeg.LEFT, leftLegRel * cntmap.get(UniqueLeg.LEFT).get());
                bl.put(UniqueLeg.RIGHT, rightLegRel * cntmap.get(UniqueLeg.RIGHT).get());
                bl.put(UniqueLeg.CENTER, centerLegRel * cntmap.get(UniqueLeg.CENTER).get());
                return bl.build();
            default:
                return ImmutableMap.of();
        }
    }

}

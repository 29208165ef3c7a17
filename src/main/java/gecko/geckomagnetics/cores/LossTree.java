/*
 * Accumulates winding losses in a three-level map keyed by winding, then frequency, then loss
 * type, and sums them along different axes. Values only enter through add(winding, freq, type,
 * loss), which creates missing levels and adds onto existing entries, or through add(LossTree,
 * factor), which replays another tree's leaves through it with scaling. The getLossBy... methods
 * fold the leaves with IncrementalMap into unmodifiable maps, getTotal sums every leaf, and
 * writeToSimResult copies the per-type totals and the per-winding breakdown into a WindingLosses
 * object.
 */
package gecko.geckomagnetics.cores;

import gecko.geckomagnetics.WindingLosses;
import gecko.geckomagnetics.gui.windings.Losstype;
import gecko.geckomagnetics.windings.Winding;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Map.Entry;

public class LossTree {

    /**
     * Frequency keys are boxed doubles compared by exact value, so 50.0 and 50.0000001 end up in
     * separate buckets.
     */
    private final Map<Winding, Map<Double, Map<Losstype, Double>>> lossTree = new HashMap<>();

    /**
     * Sums over windings and loss types per frequency; e.g. winding A at 100 Hz with SKIN 1 and
     * PROX 2, plus winding B at 100 Hz with DC 3, gives {100.0=6.0}.
     */
    public final Map<Double, Double> getLossByFreq() {
        IncrementalMap<Double> inc = new IncrementalMap<>();
        for (Map<Double, Map<Losstype, Double>> w : lossTree.values()) {
            for (Map.Entry<Double, Map<Losstype, Double>> ftl : w.entrySet()) {
                Double f = ftl.getKey();
                Map<Losstype, Double> v = ftl.getValue();
                for (Double loss : v.values()) {
                    inc.add(f, loss);
                }
            }
        }
        return inc.get();
    }

    /**
     * Same fold as getLossByFreq but keyed by loss type, so all windings and all frequencies merge
     * into one value per type.
     */
    public final Map<Losstype, Double> getLossByType() {
        IncrementalMap<Losstype> inc = new IncrementalMap<>();
        for (Map<Double, Map<Losstype, Double>> w : lossTree.values()) {
            for (Map<Losstype, Double> byType : w.values()) {
                for (Entry<Losstype, Double> e : byType.entrySet()) {
                    inc.add(e.getKey(), e.getValue());
                }
            }
        }
        return inc.get();
    }

    public final Map<Winding, Map<Losstype, Double>> getLossByWindingByType() {

        Map<Winding, Map<Losstype, Double>> lossByWindingByType = new HashMap<>();
        for (Winding winding : lossTree.keySet()) {
            Map<Double, Map<Losstype, Double>> w = lossTree.get(winding);
            // One accumulator per winding collapses that winding's frequencies, so each type total
            // covers the whole spectrum.
            IncrementalMap<Losstype> lossByTypeForOneWinding = new IncrementalMap<>();
            for (Map<Losstype, Double> byType : w.values()) {
                for (Entry<Losstype, Double> e : byType.entrySet()) {
                    lossByTypeForOneWinding.add(e.getKey(), e.getValue());
                }
            }
            lossByWindingByType.put(winding, lossByTypeForOneWinding.get());
        }

        // Filars should be unified, i.e. we need to add the losses of their same XFilar parent winding.
        Map<Winding, Map<Losstype, Double>> lossByWindingByTypeFilarSorted = new HashMap<>();
        // Strands of one multi-filar winding are merged under their XFilar parent; a winding whose
        // parallel group has a null XFilar parent is left out of the result.
        for (Winding winding : lossByWindingByType.keySet()) {
            // check if winding has XFilar
            if (winding.getWindingParallel() == null) {
                lossByWindingByTypeFilarSorted.put(winding, lossByWindingByType.get(winding));
                continue;
            }
            // we have a filar
            Winding xFilarParent = winding.getWindingParallel().getWindingXFilar();

            if (xFilarParent != null) {
                // now add losses
                if (lossByWindingByTypeFilarSorted.containsKey(xFilarParent)) {
                    Map<Losstype, Double> existingXFilarLosses = lossByWindingByTypeFilarSorted.get(xFilarParent);
                    Map<Losstype, Double> thisStrandLosses = lossByWindingByType.get(winding);
                    for (Losstype lossType : thisStrandLosses.keySet()) {
                        Double updatedLoss = existingXFilarLosses.get(lossType) + thisStrandLosses.get(lossType);
                        existingXFilarLosses.put(lossType, updatedLoss);
                    }
                } else {
                    // first entry for xfilars
                    lossByWindingByTypeFilarSorted.put(xFilarParent, new HashMap<>(lossByWindingByType.get(winding)));
                }
            }

        }

        return lossByWindingByTypeFilarSorted;
    }

    public final Map<Winding, Map<Double, Map<Losstype, Double>>> getLossTree() {
        // Returns the internal map itself, so changes made through it alter this tree.
        return lossTree;
    }

    public double getTotalLosses() {
        return getTotal();
    }

    public void writeToSimResult(WindingLosses windingLosses) {
        Map<Losstype, Double> res = getLossByType();
        // Loss types absent from the tree are written as 0.0.
        windingLosses._acConduction = res.getOrDefault(Losstype.COND, 0.0);
        windingLosses._dc = res.getOrDefault(Losstype.DC, 0.0);
        windingLosses._prox = res.getOrDefault(Losstype.PROX, 0.0);
        windingLosses._skin = res.getOrDefault(Losstype.SKIN, 0.0);

        windingLosses._lossByWindingByType = getLossByWindingByType();

    }

    /**
     * Running per-key sum of doubles, used to fold the nested loss maps along one axis.
     */
    public static class IncrementalMap<T> {

        private final Map<T, Double> map;

        public IncrementalMap() {
            map = new HashMap<>();
        }

        /**
         * Adds onto the current sum, starting from 0.0 for a new key, and returns this so calls
         * can be chained.
         */
        public IncrementalMap add(T key, double val) {
            Double mapVal = map.getOrDefault(key, 0.0);
            mapVal += val;
            map.put(key, mapVal);
            return this;
        }

        public Map<T, Double> get() {
            // A read-only view: later add calls on the same IncrementalMap still show through it.
            return Collections.unmodifiableMap(map);
        }
    }

    public void add(LossTree lt) {
        add(lt, 1.0);
    }

    /**
     * Each leaf of lt is scaled before being added here; e.g. factor 0.5 turns a leaf of 2.0 into
     * an increase of 1.0 at the same winding, frequency and type.
     */
    public void add(LossTree lt, double factor) {
        for (Entry<Winding, Map<Double, Map<Losstype, Double>>> winding_e : lt.lossTree.entrySet()) {
            Winding winding = winding_e.getKey();
            for (Entry<Double, Map<Losstype, Double>> freq_e : winding_e.getValue().entrySet()) {
                Double freq = freq_e.getKey();
                for (Entry<Losstype, Double> type_e : freq_e.getValue().entrySet()) {
                    Losstype type = type_e.getKey();
                    Double loss = type_e.getValue();
                    add(winding, freq, type, loss * factor);
                }
            }
        }
    }

    /**
     * Sums every leaf across all windings, frequencies and types; an empty tree gives 0.
     */
    public double getTotal() {
        LossTree lt = this;

        double sum = 0;
        for (Entry<Winding, Map<Double, Map<Losstype, Double>>> winding_e : lt.lossTree.entrySet()) {
            Winding winding = winding_e.getKey();
            for (Entry<Double, Map<Losstype, Double>> freq_e : winding_e.getValue().entrySet()) {
                Double freq = freq_e.getKey();
                for (Entry<Losstype, Double> type_e : freq_e.getValue().entrySet()) {
                    Losstype type = type_e.getKey();
                    sum += type_e.getValue();
                }
            }
        }

        return sum;
    }

    public void add(Winding winding, double freq, Losstype type, double loss) {
        // getOrDefault followed by put creates any missing level, so two calls add(w, 50, SKIN,
        // 1.5) leave 3.0 at that leaf.
        Map<Double, Map<Losstype, Double>> local_winding_e = lossTree.getOrDefault(winding, new HashMap<>());
        lossTree.put(winding, local_winding_e);
        Map<Losstype, Double> local_freq_e = local_winding_e.getOrDefault(freq, new HashMap<>());
        local_winding_e.put(freq, local_freq_e);
        Double local_loss = local_freq_e.getOrDefault(type, 0.0);
        local_loss += loss;
        local_freq_e.put(type, local_loss);
    }

    public double get(Winding winding, double freq, Losstype type) {
        // Unlike add, nothing is inserted: the default maps are thrown away and an absent path
        // reads as 0.0.
        Map<Double, Map<Losstype, Double>> local_winding_e = lossTree.getOrDefault(winding, new HashMap<>());
        Map<Losstype, Double> local_freq_e = local_winding_e.getOrDefault(freq, new HashMap<>());
        Double local_loss = local_freq_e.getOrDefault(type, 0.0);
        return local_loss;
    }

    @Override
    public String toString() {
        return lossTree.toString();
    }

}

/*
 * Holds the results of one simulation run: core losses, peak flux density, core and winding
 * temperatures, winding losses by type, and a loss tree keyed frequency, then part, then loss
 * label. The tree is filled only through putLosses, either directly or through addProximity and
 * add, which flatten a LossCollector proximity table and a LossTree of per-winding maps into it.
 * copy builds an independent result with its own nested copy of the tree. getLossTree gives a
 * read-only view of the tree and getTreeText renders it as plain lines.
 */
package gecko.geckomagnetics;

import com.google.common.collect.Table;

import gecko.geckomagnetics.cores.LossTree;
import gecko.geckomagnetics.gui.windings.Losstype;
import gecko.geckomagnetics.magcomponent.LossCollector;
import gecko.geckomagnetics.windings.Winding;

import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

public class SimulationResult implements SimulationResultICoreLoss {

    /**
     * The outer LinkedHashMap keeps frequencies in first-insertion order for copies and text
     * output; the inner HashMaps have no fixed order.
     */
    private final Map<Double, Map<String, Map<String, Double>>> lossTree = new LinkedHashMap<>();

    // values of losses on core
    public double coreLosses;

    // peak magnetic flux density on the core
    public double BpeakMax;

    // estimated core temperature
    public double coreTemperature;

    // all winding losses, split on different types (skin, proximity, dc, ac conduction)
    public final WindingLosses windingLosses = new WindingLosses();

    public double windingTemperature;

    public double getWindingLossesSkin() {
        return windingLosses._skin;
    }

    public void clearWindingLosses() {
        windingLosses.clearValues();
    }

    public double getWindingLossesAcConduction() {
        return windingLosses._acConduction;
    }

    public double getWindingLossesProx() {
        return windingLosses._prox;
    }

    public double getWindingLossesDC() {
        return windingLosses._dc;
    }

    public double getTotalWindingLosses() {
        return this.windingLosses.getTotalLosses();
    }

    public double getCoreTemperature() {
        return coreTemperature;
    }

    public double getWindingTemperature() {
        return windingTemperature;
    }

    @Override
    public double getCoreLosses() {
        return coreLosses;
    }

    @Override
    public void setCoreLosses(final double coreRelaxationLosses) {
        this.coreLosses = coreRelaxationLosses;
    }

    @Override
    public double getbMax() {
        return BpeakMax;
    }

    @Override
    public void setbMax(final double _bMax) {
        this.BpeakMax = _bMax;
    }

    /**
     * Scalars are copied directly, winding losses go through copyFrom, and the tree is copied
     * level by level, so a later putLosses on either result does not show up in the other.
     */
    public SimulationResult copy() {
        SimulationResult simresult = new SimulationResult();
        simresult.coreLosses = this.coreLosses;
        simresult.BpeakMax = this.BpeakMax;
        simresult.windingLosses.copyFrom(this.windingLosses);
        simresult.coreTemperature = this.coreTemperature;
        simresult.windingTemperature = this.windingTemperature;
        simresult.lossTree.putAll(copyLossTree());
        return simresult;
    }

    /**
     * Reads the same field as getWindingLossesAcConduction.
     */
    public double getWindingLossesACConduction() {
        return this.windingLosses._acConduction;
    }

    /**
     * Missing frequency and part levels are created on demand. A repeated label overwrites the old
     * value: putLosses("W1", 1000, "DC", 2) followed by putLosses("W1", 1000, "DC", 3) leaves 3.
     */
    public synchronized void putLosses(final String part, final double freq, final String label, final double value) {
        lossTree.putIfAbsent(freq, new HashMap<>());
        Map<String, Map<String, Double>> freqMap = lossTree.get(freq);
        freqMap.putIfAbsent(part, new HashMap<>());
        Map<String, Double> partMap = freqMap.get(part);
        partMap.put(label, value);
    }

    private Map<Double, Map<String, Map<String, Double>>> copyLossTree() {
        Map<Double, Map<String, Map<String, Double>>> lossTreeCopy = new LinkedHashMap<>();
        lossTree.forEach((freq, fmap) -> {
            Map<String, Map<String, Double>> fmapcopy = new HashMap<>();
            fmap.forEach((obj, omap) -> {
                Map<String, Double> omapcopy = new HashMap<>();
                omapcopy.putAll(omap);
                fmapcopy.put(obj, omapcopy);
            });
            lossTreeCopy.put(freq, fmapcopy);
        });
        return lossTreeCopy;
    }

    /**
     * Writes each frequency on its own line, then each part name, then one "label: value" line per
     * entry, every line ending in a newline.
     */
    public String getTreeText() {
        final String n = "\n";
        StringBuffer bf = new StringBuffer();
        lossTree.forEach((freq, fmap) -> {
            bf.append(freq).append(n);
            fmap.forEach((obj, omap) -> {
                bf.append(obj.toString() + n);
                omap.forEach((lbl, val) -> {
                    bf.append(lbl).append(": ").append(val).append(n);
                });
            });
        });
        return bf.toString();
    }

    /**
     * Only the top level is read-only; the nested part and label maps returned through it are the
     * live mutable ones.
     */
    public Map<Double, Map<String, Map<String, Double>>> getLossTree() {
        return Collections.unmodifiableMap(lossTree);
    }

    /**
     * Each table cell maps its row key to the part and its column key to the frequency, stored
     * under the PROX label.
     */
    public void addProximity(LossCollector<String> lossCollector) {
        for (final Table.Cell<String, Double, Double> cs : lossCollector.prox_per_winding.cellSet()) {
            putLosses(cs.getRowKey(), cs.getColumnKey(), Losstype.PROX.name(), cs.getValue());
        }
    }

    /**
     * The winding caption is the part key, so two windings sharing a caption merge, and equal loss
     * types at the same frequency overwrite each other.
     */
    public void add(LossTree windingLossTree) {
        for (Map.Entry<Winding, Map<Double, Map<Losstype, Double>>> w: windingLossTree.getLossTree().entrySet()) {
            String part = w.getKey().getCaption();
            for (Map.Entry<Double, Map<Losstype, Double>> f: w.getValue().entrySet()) {
                double freq = f.getKey();
                for (Map.Entry<Losstype, Double> t: f.getValue().entrySet()) {
                    Losstype type = t.getKey();
                    double value = t.getValue();
                    putLosses(part, freq, type.name(), value);
                }
            }
        }
    }
}

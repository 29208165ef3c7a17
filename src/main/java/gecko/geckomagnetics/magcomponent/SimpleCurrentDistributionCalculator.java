/*
 * Finds, for each harmonic frequency, how to split current between the two windings of a parallel
 * winding so that losses are lowest. The constructor picks the parallel winding and its current
 * harmonics; calculateRatios then tries a fixed set of splits, evaluates the supplied loss
 * function for each, and keeps the best split per frequency for getRatios.
 */
package gecko.geckomagnetics.magcomponent;

import com.google.common.collect.ImmutableList;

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

class SimpleCurrentDistributionCalculator implements ICurrentDistributionCalculator {
    /**
     * Keyed by frequency; holds each trial split during the sweep, then the chosen split per
     * frequency.
     */
    private NavigableMap<Double, Map<Winding, Double>> ratios;
    private final Map<WindingAbstract, HarmonicMagnitude[]> currents;
    private Winding winding1, winding2;
    private HarmonicMagnitude[] hm;
    private final Map<Leg, HarmonicMagnitude[]> fluxes;

    public SimpleCurrentDistributionCalculator(Map<WindingAbstract, HarmonicMagnitude[]> currents, Map<Leg, HarmonicMagnitude[]> fluxes) {
        this.currents = currents;
        this.fluxes = fluxes;

        // If several parallel windings exist, the last one in map iteration order wins, and only
        // the first two windings of its list are used.
        for (WindingAbstract w : currents.keySet()) {
            if (w instanceof WindingParallel) {
                hm = currents.get(w);
                ImmutableList<Winding> wlist = ((WindingParallel) w).windings.asList();
                this.winding1 = wlist.get(0);
                this.winding2 = wlist.get(1);
            }
        }
    }

    @Override
    public java.util.NavigableMap<Double, Map<Winding, Double>> getRatios(HarmonicMagnitude[] harmonicMagnitudes) {
        // The argument is ignored; this returns whatever the latest sweep or trial left here.
        return this.ratios;

    }

    @Override
    public void calculateRatios(BiFunction<Map<WindingAbstract, HarmonicMagnitude[]>, Map<Leg, HarmonicMagnitude[]>, Map<Double, Double>> objfunction) {
        // The sweep tests N + 1 = 21 splits: 0, 0.05, …, 1.
        int N = 20;
        double[] freq = HarmonicMagnitude.getFreqs(hm);
        TreeMap<Double, double[]> losses = new TreeMap<>();
        for (int i = 0; i < freq.length; i++) {
            losses.put(freq[i], new double[N + 1]);
        }

        for (int i = 0; i <= N; i++) {
            setAllRatios(1. * i / N);
            // While this call runs, ratios holds the trial split for every frequency.
            Map<Double, Double> loss = objfunction.apply(currents, fluxes);

            final int idx = i;
            loss.forEach((f, l) -> losses.get(f)[idx] = l);
        }

        ratios = new TreeMap<>();
        for (Map.Entry<Double, double[]> e : losses.entrySet()) {
            double[] lossvals = e.getValue();
            int minidx = 0;
            double minval = Double.MAX_VALUE;
            for (int i = 0; i < lossvals.length; i++) {
                // Strict comparison keeps the lowest index on ties. For example, minidx 7 gives
                // ratio 0.35, so winding1 gets 0.35 and winding2 gets 0.65.
                if (lossvals[i] < minval) {
                    minval = lossvals[i];
                    minidx = i;
                }
            }
            final double ratio = 1. * minidx / N;
            System.out.format("f=%f ratio=%f\n", e.getKey(), ratio);
            ratios.put(e.getKey(), getRatio(ratio));
        }
    }

    private void setAllRatios(double d) {
        this.ratios = new TreeMap<>();
        for (int i = 0; i < hm.length; i++) {
            HashMap<Winding, Double> rats = getRatio(d);
            ratios.put(hm[i].freq, rats);
        }
    }

    /**
     * The two shares always sum to one.
     */
    private HashMap<Winding, Double> getRatio(double d) {
        HashMap<Winding, Double> rats = new HashMap<>();
        rats.put(winding1, d);
        rats.put(winding2, (1 - d));
        return rats;
    }
}

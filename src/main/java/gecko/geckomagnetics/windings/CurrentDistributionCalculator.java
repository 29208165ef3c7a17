/*
 * Splits a shared current among parallel windings in proportion to their conductance. Each
 * winding's conductance is one over its DC resistance times an AC factor. The ratio for a
 * frequency is each conductance divided by the sum of all of them, so the ratios for one frequency
 * add up to 1.
 */
package gecko.geckomagnetics.windings;

import com.google.common.collect.ImmutableList;

import gecko.geckomagnetics.waveforms.HarmonicMagnitude;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.NavigableMap;
import java.util.TreeMap;
import java.util.function.BiFunction;

/**
 * Most naive way to calculate Multi-windings current distributions. The
 * current is split among the windings in proportion to their conductance,
 * based on DC resistance, total length and AC resistance factor.
 */
public class CurrentDistributionCalculator implements ICurrentDistributionCalculator {

   private final ImmutableList<Winding> windings;
   /**
    * Stored as given, not copied. When it is null, every winding counts as length 1.
    */
   private final Map<Winding, Double> windingLengths;

   public CurrentDistributionCalculator(List<Winding> windings, Map<Winding, Double> windinglengths) {
      this.windings = ImmutableList.copyOf(windings);
      this.windingLengths = windinglengths;
   }



   @Override
   public NavigableMap<Double, Map<Winding, Double>> getRatios(HarmonicMagnitude[] harmonicMagnitudes) {
      NavigableMap<Double, Map<Winding, Double>> ratios = new TreeMap<>();

      // Frequencies key a sorted map, so a repeated frequency overwrites the earlier entry with
      // identical ratios.
      for (HarmonicMagnitude mag : harmonicMagnitudes) {
         double f = mag.freq;
         HashMap<Winding, Double> ratios_f = getRatios(f);
         ratios.put(f, ratios_f);
      }
      return ratios;
   }

   public HashMap<Winding, Double> getRatios(double f) {
      HashMap<Winding, Double> ratios_f = new HashMap<>();
      Map<Winding, Double> gs = new HashMap<>();
      double g;
      double g_sum = 0;

      for (Winding w : windings) {
         double total_length = getLength(w);
         double[] p = w.getLossParameters(f);
         double rdc = w.getDCResistancePerLenth() * total_length;
         double fr;
         // At zero frequency the AC factor is 1; above zero, the second loss parameter is used.
         if (f > 0) {
            fr = p[1];
         } else {
            fr = 1.0;
         }
         g = 1.0 / (rdc * fr);
         gs.put(w, g);
         g_sum += g;
      }
      final double sum = g_sum;
      // Example: DC resistances 1 and 2 give conductances 1 and 0.5, a sum of 1.5, and ratios 2/3
      // and 1/3.
      gs.forEach((w, r) -> {
         ratios_f.put(w, r / sum);
      });
      return ratios_f;
   }

   @Override
   public void calculateRatios(BiFunction<Map<WindingAbstract, HarmonicMagnitude[]>, Map<Leg, HarmonicMagnitude[]>, Map<Double, Double>> objfunction) {
   }

   private double getLength(Winding w) {
      if (windingLengths == null) {
         return 1;
      }
      // A winding missing from a non-null map yields null, and unboxing it throws
      // NullPointerException.
      return windingLengths.get(w);
   }

}

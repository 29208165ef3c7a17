package gecko.geckomagnetics.windings;

import gecko.geckomagnetics.waveforms.HarmonicMagnitude;

import java.util.Map;
import java.util.NavigableMap;
import java.util.function.BiFunction;

public interface ICurrentDistributionCalculator {

   /**
    * Current distribution ratios among the windings
    *
    * @param mag
    * @return Map of ratio per frequency
    */
   public NavigableMap<Double, Map<Winding, Double>> getRatios(HarmonicMagnitude[] mag);
   
   /**
    * Receives an objective function from winding and leg harmonic currents to a map keyed by
    * doubles.
    */
   void calculateRatios(BiFunction<Map<WindingAbstract, HarmonicMagnitude[]>, Map<Leg, HarmonicMagnitude[]>, Map<Double, Double>> objfunction);
   
   
}

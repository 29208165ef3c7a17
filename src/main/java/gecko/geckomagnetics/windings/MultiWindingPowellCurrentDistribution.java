/*
 * Finds, for each harmonic frequency, how current splits among the windings of every parallel
 * winding group by minimizing a loss function supplied by the caller, using the derivative-free
 * Powell optimizer. ObjectiveToWindingMapper turns the groups into free variables: one fraction
 * per winding except the first, whose share is 1 minus the others. For each frequency,
 * calculateRatios builds current and flux maps reduced to that single harmonic and keeps the
 * variables within [0, 1] through a mapping adapter. Each evaluation writes its trial ratios into
 * the same map that getRatios returns before the objective runs. After each frequency is
 * optimized, the best point is written back into that map.
 */
package gecko.geckomagnetics.windings;

import gecko.geckomagnetics.waveforms.HarmonicMagnitude;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.NavigableMap;
import java.util.TreeMap;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BiFunction;
import java.util.logging.Logger;
import java.util.stream.Collectors;

import org.apache.commons.math3.analysis.MultivariateFunction;
import org.apache.commons.math3.optim.InitialGuess;
import org.apache.commons.math3.optim.MaxEval;
import org.apache.commons.math3.optim.PointValuePair;
import org.apache.commons.math3.optim.SimpleBounds;
import org.apache.commons.math3.optim.nonlinear.scalar.GoalType;
import org.apache.commons.math3.optim.nonlinear.scalar.MultivariateFunctionMappingAdapter;
import org.apache.commons.math3.optim.nonlinear.scalar.ObjectiveFunction;
import org.apache.commons.math3.optim.nonlinear.scalar.noderiv.PowellOptimizer;

class MultiWindingPowellCurrentDistribution implements ICurrentDistributionCalculator {
	private static final Logger LOGGER = Logger.getLogger(MultiWindingPowellCurrentDistribution.class.getName());
	private final double[] frequencies;
	private final Map<WindingAbstract, HarmonicMagnitude[]> currents_map;
	private final ObjectiveToWindingMapper wom;
	/**
	 * Keyed by frequency in ascending order; each entry is overwritten on every evaluation and
	 * finally holds the optimizer's result.
	 */
	private NavigableMap<Double, Map<Winding, Double>> ratios = new TreeMap<>();
	private final Map<Leg, HarmonicMagnitude[]> fl_map;

	public MultiWindingPowellCurrentDistribution(Map<WindingAbstract, HarmonicMagnitude[]> currents,
	                                             Map<Leg, HarmonicMagnitude[]> fluxes) {
		this.currents_map = currents;
		this.fl_map = fluxes;
		// Throws NoSuchElementException on an empty current map. Every current and flux array is
		// later indexed by the positions of this array's frequencies, so none may be shorter than
		// it.
		this.frequencies = HarmonicMagnitude.getFreqs(currents.values().stream().findFirst().get());
		wom = new ObjectiveToWindingMapper(currents_map);
	}

	@Override
	public NavigableMap<Double, Map<Winding, Double>> getRatios(HarmonicMagnitude[] harmonicMagnitudes) {
		return ratios;
	}

	@Override
	public void calculateRatios(BiFunction<Map<WindingAbstract, HarmonicMagnitude[]>, Map<Leg, HarmonicMagnitude[]>, Map<Double, Double>> objfunction) {

		// One variable per free fraction; dgf counts all parallel groups together.
		double[] initialguesses = new double[wom.dgf];
		double[] lows = new double[wom.dgf];
		double[] ups = new double[wom.dgf];
		Arrays.fill(lows, 0d);
		Arrays.fill(ups, 1d);
		SimpleBounds bounds = new SimpleBounds(lows, ups);


		for (int i = 0; i < frequencies.length; i++) {
			// Guesses are reset for each frequency, so one frequency's result does not seed the
			// next: a three-winding group starts at 0.8, 0.1 and 0.1.
			Arrays.fill(initialguesses, 0.1d);
			HashMap<Leg, HarmonicMagnitude[]> flmap = createSparseMap(fl_map, i);
			HashMap<WindingAbstract, HarmonicMagnitude[]> sparsemap = createSparseMap(currents_map, i);
			double freq = frequencies[i];
			MultivariateFunctionImpl fimp = new MultivariateFunctionImpl(freq, objfunction, sparsemap, flmap);
			// PowellOptimizer runs without bounds, so the adapter maps its unbounded coordinates
			// onto the [0, 1] box and back.
			MultivariateFunctionMappingAdapter fbound = new MultivariateFunctionMappingAdapter(fimp, lows, ups);


			// local minimization
			ObjectiveFunction f = new ObjectiveFunction(fbound);
			// Uses relative tolerance 1e-7 and absolute tolerance 1e-14; exceeding the 300
			// evaluations makes optimize throw instead of returning.
			PowellOptimizer optimizer = new PowellOptimizer(1e-7, 1e-14);
			double[] initialguesses_unb = fbound.boundedToUnbounded(initialguesses);
			InitialGuess ig = new InitialGuess(initialguesses_unb);

			PointValuePair res = optimizer.optimize(f, new MaxEval(300), GoalType.MINIMIZE, ig);
			// The point is converted back to [0, 1] before storing, and this write replaces the
			// trial ratios left by the last evaluation.
			double[] boundedRes = fbound.unboundedToBounded(res.getPoint());
			LOGGER.finest(Arrays.toString(boundedRes));
			setRatios(freq, boundedRes);

		}
		System.out.println("_________________________\nRatios after minimization:");
		System.out.println(ratios.toString());
		System.out.println("_________________________");

	}

	/**
	 * Keeps only harmonic cnt of each entry: an entry with zero frequency and zero amplitude
	 * becomes the single element realMagnitude(0d, 1). Any other entry becomes two elements, a
	 * zero DC term followed by that harmonic.
	 */
	private <T> HashMap<T, HarmonicMagnitude[]> createSparseMap(Map<T, HarmonicMagnitude[]> cmap, int cnt) {
		HashMap<T, HarmonicMagnitude[]> sparsemap = new HashMap<>();
		cmap.forEach((w, hm) -> {
			if (hm[cnt].freq == 0 && hm[cnt].amp == 0) {
				HarmonicMagnitude hmtoput = HarmonicMagnitude.realMagnitude(0d, 1);
				sparsemap.put(w, new HarmonicMagnitude[]{hmtoput});
			} else {
				HarmonicMagnitude dc = HarmonicMagnitude.realMagnitude(0, 0);
				HarmonicMagnitude hmtoput = hm[cnt];
				sparsemap.put(w, new HarmonicMagnitude[]{dc,
						hmtoput});
			}
		});
		return sparsemap;
	}

	/**
	 * Replaces any earlier entry for this frequency.
	 */
	private void setRatios(double freq, double[] ratios) {
		Map<Winding, Double> ratio_freq = wom.getRatios(ratios);
		System.out.println(ratio_freq.toString());
		this.ratios.put(freq, ratio_freq);
	}

	/**
	 * Assigns variable indices in the iteration order of the map's keys and of each group's
	 * windings. Groups {a1, a2, a3} and {b1, b2} give dgf 3, with a2 → 0, a3 → 1, b2 → 2, and a1
	 * and b1 dependent.
	 */
	static class ObjectiveToWindingMapper {
		private final List<WindingParallel> parallelWindings;
		private final int dgf;
		private final Map<Winding, Integer> map_optima = new HashMap<>();

		public ObjectiveToWindingMapper(Map<WindingAbstract, HarmonicMagnitude[]> currents_map) {
			AtomicInteger deg = new AtomicInteger(0);
			parallelWindings = currents_map.keySet().stream()
					.filter(w -> w instanceof WindingParallel)
					.map(w -> (WindingParallel) w)
					.peek(wp -> deg.addAndGet(wp.windings.size() - 1))
					.collect(Collectors.toList());
			dgf = deg.get();
			int glb_i = 0;
			for (WindingParallel wp : parallelWindings) {
				boolean first = true;
				for (Winding w : wp.windings) {
					if (first) {
						first = false;
						// A null index marks the dependent winding whose share is derived.
						map_optima.put(w, null);
						continue;
					}
					map_optima.put(w, glb_i);
					glb_i++;
				}

			}
		}

		private Map<Winding, Double> getRatios(double[] ratios) {
			HashMap<Winding, Double> map = new HashMap<>();
			for (WindingParallel wp : parallelWindings) {
				for (Winding w : wp.windings) {
					Integer idx = map_optima.get(w);
					double ratio;
					// With a2 = 0.3 and a3 = 0.5, a1 gets 0.2; each variable is bounded on its
					// own, so 0.7 and 0.6 would give a1 -0.3.
					if (idx == null) { // first case compute from others
						ratio = 1d;
						for (Winding ow : wp.windings) {
							if (ow == w)
								continue;
							Integer iidx = map_optima.get(ow);
							ratio -= ratios[iidx];
						}
					} else {
						ratio = ratios[idx];
					}
					map.put(w, ratio);
				}
			}
			return map;
		}
	}

	/**
	 * Inner class, so every evaluation writes into the enclosing instance's ratios map.
	 */
	class MultivariateFunctionImpl implements MultivariateFunction {
		private final double freq;

		private final BiFunction<Map<WindingAbstract, HarmonicMagnitude[]>, Map<Leg, HarmonicMagnitude[]>, Map<Double, Double>> objfunction;
		private final HashMap<WindingAbstract, HarmonicMagnitude[]> sparsemap;
		private final Map<Leg, HarmonicMagnitude[]> flmap;

		public MultivariateFunctionImpl(double freq, BiFunction<Map<WindingAbstract, HarmonicMagnitude[]>, Map<Leg, HarmonicMagnitude[]>, Map<Double, Double>> objfunction, HashMap<WindingAbstract, HarmonicMagnitude[]> sparsemap, Map<Leg, HarmonicMagnitude[]> flmap) {
			this.freq = freq;
			this.objfunction = objfunction;
			this.sparsemap = sparsemap;
			this.flmap = flmap;
		}

		private int cnt = 0;

		@Override
		public double value(double[] point) {
			// The trial point is stored first, so the objective runs while this point's ratios are
			// current.
			setRatios(freq, point);
			Map<Double, Double> losses = objfunction.apply(sparsemap, flmap);
			// The loss is looked up at exactly this frequency; if the result lacks that key,
			// unboxing null throws NullPointerException.
			Double loss = losses.get(freq);
			cnt++;
			return loss;
		}
	}
}

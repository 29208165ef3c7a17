package gecko.geckomagnetics.waveforms;

import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableMap;

import gecko.geckomagnetics.cores.UniqueLeg;
import gecko.geckomagnetics.helpers.UnitFormattersHardcoded;
import gecko.geckomagnetics.math.GeckoFourier;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.function.Function;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * A waveform represents a time series dependent value e.g. flux density.<br>
 * It consists of discrete time points and the data points belonging to
 * them.<br>
 * Every waveform has a {@link UnitType} that determines the kind
 * of value the waveform stores (e.g. a {@link UnitType#VOLTAGE} waveform stores
 * voltage values).<br>
 * Many operations change this {@link UnitType} for the resulting Waveform.
 */
public class Waveform {

	/**
	 * Reads the field without computing. Each waveform must already have magnitudes computed or
	 * set, because Guava's builder rejects null elements.
	 */
	public static List<HarmonicMagnitude[]> mags(List<Waveform> waveforms) {
		final ImmutableList.Builder<HarmonicMagnitude[]> bl = ImmutableList.builder();
		for (final Waveform wf : waveforms) {
			bl.add(wf.harmonicMagnitudes);
		}
		return bl.build();
	}

	protected int n = 20;
	protected boolean fftExternallySet = false;
	public final UnitType type;

	public HarmonicMagnitude[] getHarmonicMagnitudes() {
		return getHarmonicMagnitudes(n);
	}

	/**
	 * Returns the harmonic magnitudes, each scaled by the given factor.
	 * 
	 * @param scale
	 * @return
	 */
	public HarmonicMagnitude[] getScaledHarmonicMagnitudes(final double scale) {
		final HarmonicMagnitude[] orig = getHarmonicMagnitudes();
		final HarmonicMagnitude[] ret = new HarmonicMagnitude[orig.length];
		for (int i = 0; i < ret.length; i++) {
			ret[i] = orig[i].getScaled(scale);
		}
		return ret;
	}

	/**
	 * Null or empty input leaves the state unchanged, so magnitudes are still computed on request.
	 * The other three arrays must be at least as long as FFT_amp. Once set, the flag stays true
	 * and n no longer affects the result.
	 */
	public void setHarmonicMagnitudes(final double[] FFT_amp, final double[] FFT_phase, final double[] FFT_RE, final double[] FFT_IM) {
		if (FFT_amp == null || FFT_phase == null || FFT_RE == null || FFT_IM == null) {
			LOGGER.log(Level.WARNING, "FFT data null, will default to calculating FFT inside MDM!");
			return;
		}
		if (FFT_amp.length <= 0 || FFT_phase.length <= 0 || FFT_RE.length <= 0 || FFT_IM.length <= 0) {
			LOGGER.log(Level.WARNING, "FFT data of length zero, will default to calculating FFT inside MDM!");
			return;
		}
		this.harmonicMagnitudes = new HarmonicMagnitude[FFT_amp.length];
		for (int i = 0; i < FFT_amp.length; i++) {
			this.harmonicMagnitudes[i] = new HarmonicMagnitude(waveformFrequency * i, FFT_amp[i], FFT_phase[i], FFT_RE[i], FFT_IM[i]);
		}
		fftExternallySet = true;
	}

	public HarmonicMagnitude[] getPhases() {
		return getHarmonicMagnitudes(n);
	}

	/**
	 * Unless magnitudes were set from outside, each call runs the Fourier transform again with the
	 * current n. It builds a fresh array, so arrays returned earlier do not change.
	 */
	private HarmonicMagnitude[] getHarmonicMagnitudes(final int i) {
		// if fftExternallySet is true, we already have all data.
		if (!fftExternallySet) {
			updateFFT(i);
		}
		return harmonicMagnitudes;
	}

	private void updateFFT(final int n) {
		final double[][] FFT;
		FFT = doFourier(n);
		// n harmonics plus the DC term at index 0. Entry i sits at i * waveformFrequency, for
		// example n = 20 gives 21 entries.
		harmonicMagnitudes = new HarmonicMagnitude[n + 1];
		for (int i = 0; i < n + 1; i++) {
			final double re_fft = FFT[0][i];
			final double im_fft = FFT[1][i];
			final double amp = FFT[2][i];
			final double phase = FFT[3][i];
			// The stored real and imaginary parts are built from amplitude and phase.
			final double re = Math.cos(phase) * amp;
			final double im = Math.sin(phase) * amp;
			harmonicMagnitudes[i] = new HarmonicMagnitude(waveformFrequency * i, amp, phase, re, im);
		}
	}

	/**
	 * returns a new waveform that is numerically integrated (trapezoidal rule)
	 * from the original waveform. The time series is copied from the original
	 * waveform, <code>newData[i]</code> is calculated according to:
	 * 
	 * <pre>
	 * newData[0] = offset;
	 * for (i = 1; i &lt; dataSeries.length; i++)
	 * 	newData[i] = newData[i - 1] + factor * (dataSeries[i - 1] + dataSeries[i]) / 2 * (timeSeries[i] - timeSeries[i - 1]);
	 * </pre>
	 * 
	 * @param name:    name of the integrated waveform
	 * @param factor:  number factor to multiply with during integration
	 * @param offset:  offset of the integrated waveform.
	 * @param newType: the unit of the integrated waveform.
	 * @return
	 */
	public Waveform integrate(String name, double factor, double offset, UnitType newType) {
		final float[] newData = integrate(offset, factor);
		return createSimilarWaveform(name, newData, newType);
	}

	protected float[] integrate(double offset, double factor) {
		final float[] newData = new float[timeSeries.length];
		double Vold = dataSeries[0];
		// The running sum is kept in double and only each stored value is cast to float, so float
		// rounding does not build up across the series.
		double B_old = offset;
		newData[0] = (float) B_old;
		for (int i = 1; i < dataSeries.length; i++) {
			final double dt = (timeSeries[i] - timeSeries[i - 1]);
			final double V = dataSeries[i];
			// Same as the trapezoid (Vold + V) / 2 * dt, written as rectangle plus triangle.
			// Example: Vold = 2, V = 4, dt = 0.5, factor 1 gives 1.0 + 0.5 = 1.5 = (2 + 4) / 2 *
			// 0.5.
			final double B = B_old + (Vold * dt + (V - Vold) * dt / 2) * factor;
			newData[i] = (float) B;
			B_old = B;
			Vold = V;
		}
		return newData;
	}

	/**
	 * The type of waveform. As an example, an I_mag waveform will be of type
	 * Current.
	 */
	public static enum UnitType {
		FLUXDENSITY("B") {
			@Override
			public String format(double value) {
				return UnitFormattersHardcoded.formatB(value);
			}
		},
		CURRENT("I") {
			@Override
			public String format(double value) {
				return UnitFormattersHardcoded.formatI(value);
			}
		},
		VOLTAGE("V") {
			@Override
			public String format(double value) {
				return UnitFormattersHardcoded.formatV(value);
			}
		},
		FLUX("Phi") {
			@Override
			public String format(double value) {
				return UnitFormattersHardcoded.formatPhi(value);
			}
		};

		public final String symbol;

		UnitType(String symbol) {
			this.symbol = symbol;
		}

		public abstract String format(double value);
	}

	private static final Logger LOGGER = Logger.getLogger(Waveform.class.getName());
	private final String name;
	private final double[] timeSeries;
	private final float[] dataSeries;
	private static final double EDGE_CRITERION = 100;
	private static final double PERCENTAGE_CHANGE_CRITERION = 0.01;
	private static final double DELTA_REJECTION_CRITERION = 0.01;

	public final double waveformFrequency;

	/**
	 * The constructor copies the arrays and n is carried over. Magnitudes and segments are not.
	 */
	Waveform createSimilarWaveform(String newName, float[] newData, UnitType newType) {
		return new Waveform(newName, newType, timeSeries, newData, n);
	}

	public final Waveform scale(String newName, float factor) {
		return scale(newName, factor, type);
	}

	/**
	 * Segments are scaled along with the data. A null segment array stays null.
	 */
	public Waveform scale(String newName, float factor, UnitType newType) {
		final float[] data = getScaledData(factor);
		WaveformLinearSegment[] segments = null;
		if (linearSegments != null) {
			segments = WaveformLinearSegment.scale(linearSegments, factor);
		}
		final Waveform wf = createSimilarWaveform(newName, data, newType);
		wf.linearSegments = segments;
		return wf;
	}

	/**
	 * Create a new waveform similar to this one, but data being mapped. Note
	 * that the new waveform will not have saved linear segments. (they would not
	 * be valid anymore !) This is meant to be used for non-linear Transformations
	 * e.g. TLast output saturation of Voltages.
	 * 
	 * @param newName
	 * @param mapper
	 * @return
	 */
	public final Waveform scaleNonLinear(String newName, Function<Float, Float> mapper) {
		return scaleNonLinear(newName, mapper, type);
	}

	/**
	 * The result holds an empty segment array from the constructor, so mapped data never carries
	 * old segments.
	 */
	public Waveform scaleNonLinear(String newName, Function<Float, Float> mapper, UnitType newType) {
		final float[] newData = getMappedData(mapper);
		return createSimilarWaveform(newName, newData, newType);
	}

	/**
	 * Create a copy of the data series where every data point is multiplied with
	 * factor.
	 * 
	 * @param factor
	 * @return
	 */
	float[] getScaledData(final float factor) {
		final float[] newData = new float[dataSeries.length];
		for (int i = 0; i < dataSeries.length; i++) {
			newData[i] = dataSeries[i] * factor;
		}
		return newData;
	}

	float[] getMappedData(final Function<Float, Float> mapper) {
		final float[] newData = new float[dataSeries.length];
		for (int i = 0; i < dataSeries.length; i++) {
			newData[i] = mapper.apply(dataSeries[i]).floatValue();
		}
		return newData;
	}

	/**
	 * Calculate scale * d(this)/dt. The new waveform has a time series identical
	 * to this one and data points being calculated as:<br>
	 * <br>
	 * For i &gt;= 2: new[i] = ( this_dataSeries[i] - this_dataSeries[i-2] ) / (
	 * this_timeSeries[i] - this_timeSeries[i-2] );<br>
	 * <br>
	 * For i &lt; 2 the previous data point is taken from the end of the data series
	 * (this_dataSeries[n-2+i]) and the time difference is this_timeSeries[2] -
	 * this_timeSeries[0].
	 * 
	 * @param newName
	 * @param scale
	 * @param newType
	 * @return
	 */
	public Waveform differentiate(String newName, double scale, UnitType newType) {
		final float[] newData = differentiate(scale);
		return createSimilarWaveform(newName, newData, newType);
	}

	/**
	 * Central difference over two sample steps, treating the series as one period. For i < 2 the
	 * earlier sample wraps to the end: i = 0 uses dataSeries[len-2] and i = 1 uses
	 * dataSeries[len-1]. The time step there is taken from timeSeries[2] - timeSeries[0], so it
	 * matches only with even spacing. Needs at least three points. Example: data {0,1,2,3} at
	 * times {0,1,2,3} gives new[2] = (2 - 0) / 2 = 1.
	 */
	protected float[] differentiate(double scale) {
		final float[] newData = new float[dataSeries.length];
		for (int i = 0; i < dataSeries.length; i++) {
			final double d = dataSeries[i];
			final double t = timeSeries[i];
			final double dprev;
			final double deltaT;
			if (i < 2) {
				dprev = dataSeries[dataSeries.length - 2 + i];
				deltaT = timeSeries[2] - timeSeries[0];
			} else {
				dprev = dataSeries[i - 2];
				final double tprev = timeSeries[i - 2];
				deltaT = t - tprev;
			}
			newData[i] = (float) (scale * (d / deltaT - dprev / deltaT));
		}
		return newData;
	}

	public WaveformLinearSegment[] linearSegments = new WaveformLinearSegment[0];

	private HarmonicMagnitude[] harmonicMagnitudes;

	public Waveform(final String waveformName, final UnitType type, final double[] timePoints, final float[] dataPoints) {
		this(waveformName, type, timePoints, dataPoints, 20);
	}

	/**
	 * Instantiate a new waveform based on data provided.<br>
	 * 
	 * @param waveformName : the name of the waveform
	 * @param type         : the unit for the data points ({@link UnitType}).
	 * @param timePoints   : Time series, must have the same length as
	 *                     dataPoints.
	 * @param dataPoints   : Data values, must have the same length
	 *                     as timePoints.
	 * @param n            the number of harmonics to use for Fourier
	 *                     transformation. 20 is used as default.
	 */
	public Waveform(final String waveformName, final UnitType type, final double[] timePoints, final float[] dataPoints, int n) {
		// Arrays are copied, so later changes to the caller's arrays do not reach this waveform.
		this.n = n;
		this.name = waveformName;
		this.timeSeries = new double[timePoints.length];
		this.dataSeries = new float[dataPoints.length];
		System.arraycopy(timePoints, 0, this.timeSeries, 0, this.timeSeries.length);
		System.arraycopy(dataPoints, 0, this.dataSeries, 0, this.dataSeries.length);
		this.type = type;
		// Fixed at construction from the span of the time series. With fewer than two points the
		// period is 1, so the frequency is 1.
		this.waveformFrequency = 1.0 / getPeriod();
	}

	public static Waveform empty(UnitType type) {
		// A single point gives period 1 and frequency 1.
		return new Waveform("", type, new double[] { 0 }, new float[] { 0 });
	}

	/**
	 * Find the value of a waveform exactly at the given time.
	 * 
	 * @param time the time at which the value must be returned
	 * @return the value at the given time, @throws Exception if there is no
	 *         value exactly at that point in time.
	 * @throws NoSuchTimeException
	 */
	public double getValue(final double time) throws NoSuchTimeException {
		return getValue(time, 0);
	}

	/**
	 * Find the value of a waveform at the given time. If there is no value
	 * exactly at that time and precision is positive, the value of the smallest
	 * time point within the relative precision is returned.
	 * 
	 * @param time      the time at which the value must be returned
	 * @param precision allowed relative deviation from the given time
	 * @return the value at the given time
	 * @throws NoSuchTimeException if no matching time point is found
	 */
	public double getValue(final double time, double precision) throws NoSuchTimeException {
		for (int i = 0; i < this.timeSeries.length; i++) {
			if (this.timeSeries[i] == time) {
				return dataSeries[i];
			}
		}
		// List that will contain all points within the given precision of the time point
		final ArrayList<Double> closePoints = new ArrayList<>();
		// With precision 0 or below only the exact match above counts.
		if (precision > 0) {
			// Check if there is a point that is within the given precision of the time
			for (Double timePoint : this.timeSeries) {
				// The deviation is relative to the requested time. Of all matches the smallest
				// time is returned, not the nearest. Example: time 1.0, precision 0.1, points 0.95
				// and 1.05 returns the value at 0.95.
				if ((Math.abs(time - timePoint) / time) <= precision) {
					closePoints.add(timePoint);
				}
			}
			// Sort points in the list
			Collections.sort(closePoints);
			if (closePoints.isEmpty()) {
				throw new NoSuchTimeException(
						"There is no data point within " + (precision * 100) + "% of time " + time + " in waveform " + this.name);
			}
			for (int i = 0; i < this.timeSeries.length; i++) {
				if (this.timeSeries[i] == closePoints.get(0)) {
					return dataSeries[i];
				}
			}
		}

		throw new NoSuchTimeException("There is no data point for the time " + time + " in waveform " + this.name);
	}

	public double[] getTimeSeriesCopy() {
		final double[] returnValue = new double[this.timeSeries.length];
		System.arraycopy(this.timeSeries, 0, returnValue, 0, this.timeSeries.length);
		return returnValue;
	}

	/**
	 * Returns the internal array, so writes change this waveform but not the stored frequency.
	 */
	public double[] getTimeSeriesOriginal() {
		return this.timeSeries;
	}

	public float[] getDataSeriesCopy() {
		final float[] returnValue = new float[this.dataSeries.length];
		for (int i = 0; i < this.dataSeries.length; i++) {
			returnValue[i] = this.dataSeries[i];
		}
		return returnValue;
	}

	public float[] getDataSeriesOriginal() {
		return this.dataSeries;
	}

	public WaveformLinearSegment[] findTrianglesInAnyWaveform() {
		for (float f : this.dataSeries) {
		}
		throw new UnsupportedOperationException();
	}

	public WaveformLinearSegment[] findLinearSegmentsInWaveform() {
		// Initialize
		int oldDirection; // 1 upwards, 0 constant, -1 downwards ( update in loop )
		if (this.dataSeries[1] > this.dataSeries[0]) {
			oldDirection = 1;
		} else if (this.dataSeries[1] < this.dataSeries[0]) {
			oldDirection = -1;
		} else {
			oldDirection = 0;
		}
		float currentStartData = this.dataSeries[0];
		double currentStartTime = this.timeSeries[0];
		final ArrayList<WaveformLinearSegment> segments = new ArrayList<>();

		// Do the actual segmenting
		double largestDelta = 0;
		// The direction between points 0 and 1 is set above, so the scan starts at 2. A split
		// happens wherever the sign of the step changes, and the boundary point ends one segment
		// and starts the next.
		for (int i = 2; i < this.dataSeries.length; i++) {
			int newDirection;
			if (this.dataSeries[i] > this.dataSeries[i - 1]) {
				newDirection = 1;
			} else if (this.dataSeries[i] < this.dataSeries[i - 1]) {
				newDirection = -1;
			} else {
				newDirection = 0;
			}
			if (newDirection != oldDirection) {
				final WaveformLinearSegment newSegment = new WaveformLinearSegment(currentStartData, this.dataSeries[i - 1],
						currentStartTime, this.timeSeries[i - 1]);
				segments.add(newSegment); // Finish up the current segment
				// For merge operations at the end, get the deltas of these segments
				final double delta = newSegment.getSegmentDelta();
				if (delta > largestDelta) {
					largestDelta = delta; // Update the maximum delta
				}
				currentStartTime = this.timeSeries[i - 1];
				currentStartData = this.dataSeries[i - 1];
				oldDirection = newDirection; // Start a new segment
			}
		}

		// Add the final segment if it hasn't been completed yet
		if (segments.isEmpty() || segments.get(segments.size() - 1).tEnd != this.timeSeries[this.timeSeries.length - 1]) {
			WaveformLinearSegment segment = new WaveformLinearSegment(currentStartData, this.dataSeries[this.dataSeries.length - 1], currentStartTime,
					this.timeSeries[this.timeSeries.length - 1]);
			if (segment.getSegmentPeriod() > 0) {
				segments.add(segment);
				// For merge operations at the end, get the deltas of these segments
				final double delta = segment.getSegmentDelta();
				if (delta > largestDelta) {
					largestDelta = delta; // Update the maximum delta
				}
			}
		}

		// Merge small segments with its neighbor segment
		boolean noMergeDone;
		int i = 0;
		// One merge per pass. The index is not reset, so a merged segment is tested again against
		// its new neighbour and small runs collapse into one. The segment count is read again on
		// each pass because the list shrinks.
		do {
			noMergeDone = true; // Ends while loop if nothing more gets merged
			final int noOfSegments = segments.size();
			while (noMergeDone && i < noOfSegments) { // Scan through and attempt only one merging at a time
				WaveformLinearSegment segment = segments.get(i);
				// Only adjacent pairs where both deltas are below 1% of the largest delta are
				// merged. Example: largest delta 10 makes the limit 0.1.
				if (segment.getSegmentDelta() < DELTA_REJECTION_CRITERION * largestDelta && i + 1 < noOfSegments) { // Selected the current segment for merge possibility
					final WaveformLinearSegment nextSegment = segments.get(i + 1);
					if (nextSegment.getSegmentDelta() < DELTA_REJECTION_CRITERION * largestDelta) {
						// Merge the current and the next segment
						final WaveformLinearSegment mergedSegment = new WaveformLinearSegment(segment.dStart, nextSegment.dEnd, segment.tStart,
								nextSegment.tEnd);
						segments.set(i, mergedSegment);
						segments.remove(i + 1);
						noMergeDone = false; // Repeat the search
					}
				}
				if (noMergeDone) {
					++i;
				}
			}
		} while (!noMergeDone);
		return segments.toArray(new WaveformLinearSegment[0]);
	}

	/**
	 * Algorithm to detect Edges of a rectangular waveform, hopefully they all have
	 * the same height right? ;>
	 * 
	 * @return
	 */
	public WaveformLinearSegment[] findEdgesInRectangularWaveform() {
		final double[] time = this.getTimeSeriesCopy();
		final float[] data = this.getDataSeriesCopy();

		// TRY AND ERROR with the threshold values, should do it a more clever way
		double edgeCrit = EDGE_CRITERION;
		double percEdgeCrit = PERCENTAGE_CHANGE_CRITERION;

		// The edge ratio drops from 100 by halving, giving 8 tries at f = 1, 0.5 … 0.0078125, so
		// the last ratio is 0.78125. The percentage criterion stays fixed, and the first non-empty
		// result is returned.
		for (double f = 1; f > 1.0 / 200; f /= 2) {
			// returns an array of Flux Linear Segments (without dc_mmf info yet)
			final WaveformLinearSegment[] edges = findEdges(data, time, f * edgeCrit, percEdgeCrit);
			System.out.println("edges found with f = " + f + ": " + edges.length);
			if (edges.length > 0) {
				return edges;
			}
		}
		LOGGER.warning("No Flux Segments Found");
		return new WaveformLinearSegment[0];
	}

	/**
	 * <ul>
	 * <li>Iterate through the data points</li>
	 * <li>Calculate the forward slope to select edges, i.e. if the current
	 * difference is initEdgeCrit times greater than the previous difference, it is
	 * likely an edge</li>
	 * <li>Make sure that the current difference is not miniscule compared to the
	 * actual value -> on/off ratio?</li>
	 * <li>When an edge is found, start a new segment</li>
	 * <li>Add the last segment, even if there was no edge there</li>
	 * </ul>
	 * NB: Here the assumption is that the average of the flux density is 0
	 */
	private WaveformLinearSegment[] findEdges(float[] data, double[] time, double initEdgeCrit, double percEdge) {

		double currentStartData = data[0];
		double currentStartTime = time[0];
		double currDiff, prevDiff, diffRatio, pctChange;

		final ArrayList<WaveformLinearSegment> segments = new ArrayList<>();
		for (int i = 1; i < time.length; i++) {
			// The ratio needs two earlier differences, so indices 1 and 2 only advance the loop. A
			// zero prevDiff gives an infinite ratio. If both differences are zero the ratio is NaN
			// and fails the test.
			if (i > 2) {
				currDiff = data[i] - data[i - 1]; // get current forward difference | prev forward difference
				prevDiff = data[i - 1] - data[i - 2];
				diffRatio = Math.abs(currDiff / prevDiff);
				// Edge criterion is only met with relative change based on flux density of the currently examined point
				pctChange = Math.abs(currDiff / data[i]);
				if (diffRatio >= initEdgeCrit && pctChange >= percEdge) {
					// Add the current segment and start a new segment when an edge is found
					final WaveformLinearSegment segment = new WaveformLinearSegment(currentStartData, data[i - 1], currentStartTime, time[i - 1]);
					// A segment of zero length is skipped, but the start still moves past the
					// edge.
					if (!(currentStartTime == time[i - 1] || currentStartTime - time[i - 1] == 0)) {
						System.out.println("edge found at time: " + time[i]);
						System.out.println("currDiff = " + currDiff);
						System.out.println("prevDiff = " + prevDiff);
						System.out.println("diffRatio = " + diffRatio);
						System.out.println("pctChange = " + pctChange);
						segments.add(segment);
					}
					// The new segment starts at i while the closed one ends at i - 1, so the steep
					// step itself belongs to neither segment.
					currentStartData = data[i]; // update the start values to the current point on the slope
					currentStartTime = time[i];
				}
			}
		}
		// Add the last segment if there hasn't been an edge found after the last actual segment
		if (segments.size() > 0) { // If there is already at least one real edge found
			WaveformLinearSegment segment = segments.get(segments.size() - 1);
			if (segment.tEnd != time[time.length - 1]) { // Prevents duplicate last segment addition
				segment = new WaveformLinearSegment(currentStartData, data[data.length - 1], currentStartTime, time[time.length - 1]);
				if (segment.getSegmentPeriod() > 0) { // Rejects the segment if its end time is smaller or equal
					segments.add(segment);
				} // to that of the segment's start time ( is the case in case of last segment being skipped )
			}
		}
		return segments.toArray(new WaveformLinearSegment[0]);
	}

	public double getAverage(final double tStart, final double tEnd) throws NoSuchTimeException {
		int startIndex = -1;
		int endIndex = -1;
		for (int i = 0; i < this.timeSeries.length; i++) {
			// Exact double equality, and with repeated times the last match wins.
			if (this.timeSeries[i] == tStart) {
				startIndex = i;
			}
			if (this.timeSeries[i] == tEnd) {
				endIndex = i;
			}
		}
		if (startIndex < 0 || endIndex < 0) {
			throw new NoSuchTimeException("There is no data point for the time " + (startIndex < 0 ? tStart : tEnd) + " in waveform " + this.name);
		}
		double avg = 0.0d;
		double dt = 0.0d;
		// Each sample is weighted by the interval before it, and index 0 by the interval after it.
		// Example: times {0,1,2}, data {1,1,4} gives 1 + 1 + 4 = 6, divided by 2 + 1 = 3, so 2.
		for (int i = startIndex; i <= endIndex; i++) {
			if (i > 0) {
				dt = this.timeSeries[i] - this.timeSeries[i - 1];
			} else {
				dt = this.timeSeries[i + 1] - this.timeSeries[i];
			}
			avg += this.dataSeries[i] * dt;
		}
		// divide by true period, as the last point is constant until the next sample
		avg /= (tEnd - tStart + dt);
		return avg;
	}

	/**
	 * Calculate the average value of this waveform over the complete time segment.
	 * 
	 * @return
	 */
	public double getAverage() {
		try {
			// Any NoSuchTimeException is logged and the average becomes 0.
			return getAverage(this.timeSeries[0], this.timeSeries[this.timeSeries.length - 1]);
		} catch (NoSuchTimeException nste) {
			LOGGER.log(Level.SEVERE, nste.toString(), nste);
		}
		// if an exception was thrown we return 0 for the moment
		return 0D;
	}

	/**
	 * Take an array of linear segments corresponding to flux density segments and
	 * create the segments for the flux density waveform based on this.
	 */
	WaveformLinearSegment[] getFluxDensityLinearSegments(WaveformLinearSegment[] voltageWaveformSegments, Waveform mmf) {
		final WaveformLinearSegment[] fluxSegments = new WaveformLinearSegment[voltageWaveformSegments.length];
		for (int i = 0; i < voltageWaveformSegments.length; i++) {
			final double tStart = voltageWaveformSegments[i].tStart;
			final double dataStart = this.getValue(tStart);
			final double tEnd = voltageWaveformSegments[i].tEnd;
			final double dataEnd = this.getValue(tEnd);
			fluxSegments[i] = new WaveformLinearSegment(dataStart, dataEnd, tStart, tEnd);
			if (mmf != null) {
				fluxSegments[i].setDc_mmf(mmf.getAverage(tStart, tEnd));
			} else {
				fluxSegments[i].setDc_mmf(0);
			}
		}
		return fluxSegments;
	}

	public void setFluxDensityLinearSegments(WaveformLinearSegment[] voltageWaveformSegments, Waveform mmf) {
		System.out.println("Number of linear segments: " + voltageWaveformSegments.length);
		this.linearSegments = getFluxDensityLinearSegments(voltageWaveformSegments, mmf);
	}

	/**
	 * Keeps the given array itself and writes the DC value into its elements.
	 */
	public void setFluxDensityLinearSegments(Waveform mmf, WaveformLinearSegment[] fluxSegments) {
		this.linearSegments = fluxSegments;
		if (linearSegments != null) {
			for (int i = 0; i < this.linearSegments.length; i++) {
				if (mmf != null) {
					this.linearSegments[i].setDc_mmf(mmf.getAverage(linearSegments[i].tStart, linearSegments[i].tEnd));
				} else {
					this.linearSegments[i].setDc_mmf(0);
				}
			}
		}
	}

	public void clearFluxDensityLinearSegments() {
		this.linearSegments = null;
	}

	/**
	 * Returns the Fourier result rows: 0 real part, 1 imaginary part, 2 amplitude,
	 * 3 phase.
	 */
	protected double[][] doFourier(int harmonics) {
		final GeckoFourier fourier = new GeckoFourier(this.timeSeries, this.dataSeries, this.timeSeries[0], this.timeSeries[this.timeSeries.length - 1], harmonics);
		final double[][] fourierback = fourier.doFourier();
		return fourierback;
	}

	/**
	 * Assumes time points in ascending order.
	 */
	public final double getPeriod() {
		if (this.timeSeries.length < 2) {
			return 1d;
		}
		return this.timeSeries[this.timeSeries.length - 1] - this.timeSeries[0];
	}

	public final double getFrequency() {
		return 1. / this.getPeriod();
	}

	/**
	 * Throws on an empty data series.
	 */
	public double getMax() {
		double max = this.dataSeries[0];
		for (final float dataPoint : this.dataSeries) {
			if (dataPoint > max) {
				max = dataPoint;
			}
		}
		return max;
	}

	public double getMin() {
		double min = this.dataSeries[0];
		for (final float dataPoint : this.dataSeries) {
			if (dataPoint < min) {
				min = dataPoint;
			}
		}
		return min;
	}

	public Waveform copy() {
		final Waveform wf = new Waveform(this.name, this.type, this.timeSeries, this.dataSeries, n);
		copy_helper(wf);
		return wf;
	}

	/**
	 * The magnitude array is copied but its elements are shared, while segments are copied one by
	 * one. fftExternallySet is carried over, so an externally supplied spectrum stays in the copy.
	 */
	protected void copy_helper(Waveform wf) {
		wf.fftExternallySet = this.fftExternallySet;
		if (this.harmonicMagnitudes != null)
			wf.harmonicMagnitudes = Arrays.copyOf(this.harmonicMagnitudes, this.harmonicMagnitudes.length);
		if (this.linearSegments != null) {
			wf.linearSegments = new WaveformLinearSegment[this.linearSegments.length];
			for (int i = 0; i < this.linearSegments.length; i++) {
				final WaveformLinearSegment linseg = this.linearSegments[i];
				if (linseg != null)
					wf.linearSegments[i] = linseg.copy();
			}
		}
	}

	public static class NoSuchTimeException extends RuntimeException {
		public NoSuchTimeException(final String message) {
			super(message);
		}
	}

	public String getName() {
		return name;
	}

	public Map<UniqueLeg, Waveform> three_phase_symmetric() {
		ImmutableMap.Builder<UniqueLeg, Waveform> bl = ImmutableMap.builder();
		// Uses the first three UniqueLeg values, shifted by 0, 1/3 and 2/3 of the sample count,
		// with the unit symbol added to each name.
		for (int i = 0; i < 3; i++) {
			UniqueLeg leg = UniqueLeg.values()[i];
			Waveform waveform = this.get_shifted_and_scaled(this.getName() + " (" + type.symbol + "_" + leg.phasename + ")", i / 3d, 1f);
			bl.put(leg, waveform);
		}
		return bl.build();
	}

	public Waveform get_shifted_and_scaled(String name, double rel_shift_width, float scale) {
		float[] shifted_data = getShiftedData(rel_shift_width, scale);
		return this.createSimilarWaveform(name, shifted_data, this.type);
	}

	protected float[] getShiftedData(double rel_shift_width, float scale) {
		double[] timeseries = this.getTimeSeriesCopy();
		float[] shifted_data = new float[timeseries.length];
		float[] original_data = this.getDataSeriesOriginal();
		for (int j = 0; j < timeseries.length; j++) {
			// The shift is whole samples: floor(len * rel_shift_width). Example: len 9, rel 1/3
			// gives shifted[j] = original[(j + 3) % 9].
			int shifted_index = (int) (j + (int) (timeseries.length * rel_shift_width)) % timeseries.length;
			shifted_data[j] = scale * original_data[shifted_index];
		}
		return shifted_data;
	}

	/**
	 * Add two waveforms together. Do not warp to a total period, assuming the end
	 * data == start data for both waveforms.
	 * 
	 * @param other
	 * @return
	 */
	public Waveform add(Waveform other, float scale_self, float scale_other, String name) {
		// Values are added index by index on this time series. other must have at least as many
		// points, and its time points are not checked.
		if (other.type != this.type) {
			throw new IllegalArgumentException("Don't add apples and strawberries");
		}
		double[] timeseries = this.getTimeSeriesCopy();
		float[] result = new float[timeseries.length];
		for (int i = 0; i < result.length; i++) {
			result[i] = this.dataSeries[i] * scale_self + other.dataSeries[i] * scale_other;
		}
		return this.createSimilarWaveform(name, result, this.type);
	}

	/**
	 * Return the bigger of abs(min) and abs(max).
	 * 
	 * @return
	 */
	public double getAbsMax() {
		double absMax = Math.abs(this.getMax());
		double absMin = Math.abs(this.getMin());
		return absMax > absMin ? absMax : absMin;
	}

	/**
	 * Change the number of harmonics to calculate the fft.
	 * 
	 * @param n
	 */
	public void setNumberOfHarmonics(int n) {
		this.n = n;
	}

	public int getNumberOfHarmonics() {
		return n;
	}

	/**
	 * purpose: eliminate Unsteadiness of DC bias, which is usually present in (e.g.
	 * sinusoidal) measurement data
	 */
	public void subtractAverage() {
		float avgValue = (float) getAverage();
		for (int i = 0; i < dataSeries.length; i++) {
			dataSeries[i] -= avgValue;
		}
	}

	@Override
	public String toString() {
		new WaveformPlainWriter(this);
		return String.format("[%s]: %s", type.symbol, name);
	}

}

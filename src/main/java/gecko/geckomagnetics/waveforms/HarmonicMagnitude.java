package gecko.geckomagnetics.waveforms;

/**
 * Container class holding individual harmonic components of the FFT.
 */
public final class HarmonicMagnitude {

	/**
	 * The frequency of the harmonic in Hz.
	 */
	public final double freq;

	/**
	 * The amplitude of the harmonic.
	 */
	public final double amp;

	/**
	 * The phase of the harmonic in rad;
	 */
	public final double phase;

	/**
     * The real part of the harmonic amplitude.
	 */
	public final double re;

	/**
     * The imaginary part of the harmonic amplitude.
	 */
	public final double im;
	
	/**
	 * Returns frequencies in input order; an empty array gives an empty array.
	 */
	public static double[] getFreqs(HarmonicMagnitude[] currentHarmonicMagnitudes){
		double[] freqs = new double[currentHarmonicMagnitudes.length];
		for(int i =0;i<freqs.length;i++)
			freqs[i] = currentHarmonicMagnitudes[i].freq;
		return freqs;
	}

	/**
	 * Constructor of a harmonic component.
	 * 
	 * @param freq
	 *            The frequency of the harmonic in Hz.
	 * @param amp
	 *            The amplitude of the harmonic.
	 * @param phase
	 *            The phase of the harmonic in rad.
	 * @param re
	 *            The real part of the harmonic amplitude.
	 * @param im
	 *            The imaginary part of the harmonic amplitude.
	 */
	public HarmonicMagnitude(double freq, double amp, double phase, double re, double im) {
		super();
		this.freq = freq;
		this.amp = amp;
		this.phase = phase;
		this.re = re;
		this.im = im;
	}

	/**
	 * Keeps freq and phase and rebuilds re and im from them. For example, phase 0 and newAmp 3
	 * give re 3 and im 0.
	 */
	public HarmonicMagnitude getSamePhase(double newAmp) {
		return new HarmonicMagnitude(freq, newAmp, phase, Math.cos(phase) * newAmp, Math.sin(phase) * newAmp);
	}

	public static HarmonicMagnitude realMagnitude(double freq, double amp) {
		return new HarmonicMagnitude(freq, amp, 0, amp, 0);
	}

	/**
	 * A phase of pi/2 puts the whole amplitude in im, with re 0.
	 */
	public static HarmonicMagnitude imaginaryMagnitude(double freq, double amp) {
		return new HarmonicMagnitude(freq, amp, Math.PI / 2, 0, amp);
	}

	static HarmonicMagnitude fromPhase(double freq, double amp, double phase) {
		return new HarmonicMagnitude(freq, amp, phase, Math.cos(phase) * amp, Math.sin(phase) * amp);
	}

	/**
	 * Scales amp, re and im by the same factor and leaves phase as it is. Ratio 2 turns amp 1.5
	 * into 3. A null ratio throws NullPointerException on unboxing.
	 */
	public HarmonicMagnitude getScaled(Double ratio) {
		double newamp = ratio * amp;
		double newre = ratio * re;
		double newim = ratio * im;
		return new HarmonicMagnitude(freq, newamp, phase, newre, newim);
	}
}

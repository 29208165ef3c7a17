/*
 * Waveform variant that records whether the signal is a rectified sinusoid and whether it has HF
 * ripple, and passes both flags, the original time series and n into every copy and derived
 * waveform, so the base amplitude is always read from the harmonic that matches its shape.
 */
package gecko.geckomagnetics.waveforms;

public class SinusoidalBaseWaveform extends Waveform {

	public final boolean isRectifiedSinusoidal;
	
	public final HFRipple hasHFRipple;
	
	public enum HFRipple
	{NO_HF_RIPPLE,HAS_HF_RIPPLE}
	
    public SinusoidalBaseWaveform(String name, UnitType type, double[] time, float[] data, boolean isRectified, HFRipple hasHFRipple) {
        this(name, type, time, data, isRectified, hasHFRipple, 2);
	}
	
    public SinusoidalBaseWaveform(String name, UnitType type, double[] time, float[] data, boolean isRectified, HFRipple hasHFRipple, int n) {
		super(name,type,time,data,n);
		this.isRectifiedSinusoidal = isRectified;
		this.hasHFRipple = hasHFRipple;
	}

	@Override
    Waveform createSimilarWaveform(String newName, float[] newData, UnitType newType) {
		return new SinusoidalBaseWaveform(newName, newType, getTimeSeriesOriginal(), newData,isRectifiedSinusoidal, hasHFRipple, n);
	}

	@Override
    public Waveform copy() {
		Waveform wf = new SinusoidalBaseWaveform(getName(), type, getTimeSeriesOriginal(), getDataSeriesOriginal(),isRectifiedSinusoidal, hasHFRipple, n);
		// The constructor only rebuilds the series; copy_helper then carries over the remaining
		// state.
		copy_helper(wf);
		return wf;
	}

	/**
	 * Index 1 is used for a plain sinusoid and index 2 for a rectified one, whose second harmonic
	 * is divided back up to the peak; a shorter harmonic array throws.
	 */
	public double getBaseAmplitude() {
        HarmonicMagnitude[] FFT = getHarmonicMagnitudes();
		// A rectified sine's second harmonic is about 4/(3*pi) of its peak
		if (isRectifiedSinusoidal)
			return FFT[2].amp / 0.42442;
		else
			return FFT[1].amp;
	}
 
	@Override
    public String toString() {
		return String.format("[%s]: %s, basepeak: %s, avg: %s", type.symbol, getName(), type.format(getBaseAmplitude()),
				type.format(getAverage()));
	}


}

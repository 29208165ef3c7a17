package gecko.geckomagnetics.waveforms;

import java.util.function.Function;

/**
 * The Sparse Waveform contains a set of HarmonicMagnitude objects,
 * which specify the magnitude (and phase) of certain frequencies.
 */
public class WaveformSparse extends SinusoidalBaseWaveform{
	
	/**The frequency of the low frequency part of the waveform in [Hz] */
	public final double waveformLFFreq;
	
	/**The definite low frequency part of the waveform (positive peak value) */
	public  final double waveformLFPeak;

	
	/**A (finite) list of harmonic magnitudes */
	public HarmonicMagnitude[] harmonics;

	/**The phase of the LFPeak component.
	 *  */
	public final double waveformLFPhase;

	/**
	 * This stays null until sethFWaveform is called. initFFT, copy and the transforms all
	 * dereference it.
	 */
	private Waveform hFWaveform;

	public Waveform gethFWaveform() {
		return hFWaveform;
	}

	/**
	 * Setting the HF waveform rebuilds the harmonics array from it.
	 */
	public void sethFWaveform(Waveform fw) {
		hFWaveform = fw;
		initFFT();
	}
	
	/**
	 * A sinusoidal waveform with standard sine function sin(x) and a phase of zero degrees
	 * @param lfFreq The main (low frequency) fundamental component with respect to which all harmonic orders are defined
	 * @param lfPeak The amplitude of the main sine component (i.e. to be multiplied to sin(x), peak value only)
	 */
	public WaveformSparse(String name, UnitType type, double[] time, float[] data,
			double  lfFreq, double lfPeak) {
		this(name, type, time, data, lfFreq, lfPeak, 0);
	}
	
	

	/**
	 * A general sinusoidal waveform with arbitrary phase
	 * @param lfFreq frequency of the low frequency component, must be &gt; 0
	 * @param lfPeak peak value of the low frequency component, must be &gt;= 0
	 * @param lfPhase phase of the low frequency component
	 */
	public WaveformSparse(String name, UnitType type, double[] time, float[] data,
			double  lfFreq, 
			double lfPeak, 
			double lfPhase) {
		super(name,type, time, data, false, HFRipple.HAS_HF_RIPPLE);
		// Arguments can only be checked after super(...), which must come first.
		if(lfFreq<=0 || lfPeak <0) throw new IllegalArgumentException("lfFreq must be > 0, lfPeak >=0");
		waveformLFFreq=lfFreq;
		waveformLFPeak = lfPeak;
		waveformLFPhase = lfPhase;
	}
	
	/**
	 * Layout: index 0 holds the HF DC value, index 1 the LF component, and indexes 2..n+1 the HF
	 * harmonics 1..n. For example, n=3 gives [hfDC, LF, hf1, hf2, hf3]. The HF array must have at
	 * least n+1 entries.
	 */
	private void initFFT() {
		int n = hFWaveform.getNumberOfHarmonics();
		harmonics=new HarmonicMagnitude[n+2];
		HarmonicMagnitude[] hf_harmonics = hFWaveform.getHarmonicMagnitudes();
		
        for(int i=1;i<n+1;i++){
            harmonics[i+1]= hf_harmonics[i];
        }
        
        harmonics[0] = hf_harmonics[0]; //copy dc offset
    		HarmonicMagnitude lfmag =HarmonicMagnitude.fromPhase(waveformLFFreq, waveformLFPeak, waveformLFPhase);
        harmonics[1] = lfmag;
        
	}
	
	WaveformSparse createSimilarWaveform(String newName, float[] newData, UnitType newType) {
        throw new UnsupportedOperationException("Create similar not supported for Sparse Waveform");
	}
	public Waveform add(Waveform other, float scale_self, float scale_other, String name) {
        throw new UnsupportedOperationException("Adding not supported for Sparse Waveforms");
	}
	public Waveform copy() {

        WaveformSparse wf = new WaveformSparse(getName(), type, getTimeSeriesOriginal(), getDataSeriesOriginal(),
        		waveformLFFreq, waveformLFPeak, waveformLFPhase);
        // The HF waveform is copied too, so the copy does not share it with this instance.
        wf.sethFWaveform( hFWaveform.copy() );       
        this.copy_helper(wf);

        return wf;
	}
	
	public void setNumberOfHarmonics(int n) {
		super.setNumberOfHarmonics(n);
		// The base count changes, so the combined harmonics array is rebuilt from the HF waveform.
		hFWaveform.setNumberOfHarmonics(n);
		initFFT();

	}
	public Waveform integrate(String name, double factor, double offset, UnitType newType) {
        float[] newData = this.integrate(offset, factor);

        // Integrating sin(2πft) divides the amplitude by 2πf. For example, peak 1 at 50 Hz with
        // factor 1 gives about 0.00318. The LF phase shifts by -90 degrees, and by 180 degrees
        // more for a negative factor, so the peak stays positive.
        double newAmp = this.waveformLFPeak * Math.abs(factor) / (this.waveformLFFreq * 2 * Math.PI);

        WaveformSparse wf = new WaveformSparse(name, newType, this.getTimeSeriesOriginal(), newData,
        		 waveformLFFreq, newAmp, waveformLFPhase - Math.PI / 2 + (factor < 0 ? Math.PI : 0));
        wf.sethFWaveform( hFWaveform.integrate(name, factor, offset, newType) );  
        return wf;
	}
	public Waveform differentiate(String newName, double scale, UnitType newType) {

        float[] newData = this.differentiate(scale);

        // Differentiating sin(2πft) multiplies the amplitude by 2πf. For example, peak 1 at 50 Hz
        // with scale 1 gives about 314.16. A negative scale adds 180 degrees to the phase, so the
        // peak stays positive.
        double newAmp = this.waveformLFPeak * Math.abs(scale) * (this.waveformLFFreq * 2 * Math.PI);

        WaveformSparse wf = new WaveformSparse(newName, newType, this.getTimeSeriesOriginal(), newData,
        		 waveformLFFreq, newAmp, waveformLFPhase + Math.PI / 2 + (scale < 0 ? Math.PI : 0));
        wf.sethFWaveform( hFWaveform.differentiate(newName, scale, newType) );  
        return wf;
	}
	public WaveformSparse scaleNonLinear(String newName, Function<Float, Float> factor, UnitType newType) {

        float[] newData = this.getMappedData(factor);
        // The same mapping used on the data is applied directly to the LF peak value.
        Float newAmp = factor.apply((float)this.waveformLFPeak);

        WaveformSparse wf = new WaveformSparse(newName, newType, this.getTimeSeriesOriginal(), newData,
        		 waveformLFFreq, newAmp, waveformLFPhase);
        wf.sethFWaveform( hFWaveform.scaleNonLinear(newName, factor, newType) );  
        return wf;
	}
	public Waveform scale(String newName, float factor, UnitType newType) {

        float[] newData = this.getScaledData(factor);
        // The peak is scaled linearly, and the float cast drops double precision. A negative
        // factor inverts the waveform: the peak stays positive and the phase moves by 180 degrees.
        float newAmp = (float) (Math.abs(factor) * this.waveformLFPeak);

        WaveformSparse wf = new WaveformSparse(newName, newType, this.getTimeSeriesOriginal(), newData,
        		 waveformLFFreq, newAmp, waveformLFPhase + (factor < 0 ? Math.PI : 0));
        wf.sethFWaveform( hFWaveform.scale(newName, factor) );  
        return wf;
	}
	public Waveform get_shifted_and_scaled(String name, double rel_shift_width, float scale) {

        float[] newData = getShiftedData(rel_shift_width, scale);
        WaveformSparse wf = createSimilarWaveform(name, newData, type);
  
        wf.sethFWaveform(hFWaveform.get_shifted_and_scaled(name, rel_shift_width, scale) );  

        return wf;
	}

	
	@Override
	public HarmonicMagnitude[] getHarmonicMagnitudes() {
		return harmonics;
	}

	@Override
	public HarmonicMagnitude[] getPhases() {
		// This returns the same array as getHarmonicMagnitudes. Phase is carried inside each
		// HarmonicMagnitude.
		return harmonics;
	}

	@Override
	public WaveformLinearSegment[] findEdgesInRectangularWaveform() {
		return hFWaveform.findEdgesInRectangularWaveform();
	
	}

	@Override
	public WaveformLinearSegment[] getFluxDensityLinearSegments(WaveformLinearSegment[] voltageWaveformSegments,
			Waveform currentWaveform) {
        // Both waveforms must carry an HF waveform, because the calculation is delegated to the
        // two HF parts.
        if(!(currentWaveform instanceof WaveformSparse)){
            throw new IllegalArgumentException("currentwaveform must be WaveformSparse too");
        }

		return hFWaveform.getFluxDensityLinearSegments(voltageWaveformSegments, ((WaveformSparse)currentWaveform).hFWaveform);
	}

}

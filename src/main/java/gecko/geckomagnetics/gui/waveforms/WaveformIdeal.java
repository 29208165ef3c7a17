package gecko.geckomagnetics.gui.waveforms;

import gecko.geckomagnetics.IWaveformCalculations;

/**
 * Implementation of an ideal waveform. No applying the waveform on inductor
 * data
 *
 *
 */
public abstract class WaveformIdeal extends WaveformAbstract {


    public boolean magnetic = false;

    protected double[] timePoints = new double[1000];
    protected float[] dataPoints = new float[1000];

    /**
     * Ideal waveforms require no calculation of parameters and can therefore
     * directly call {@link #refreshWaveform(IWaveformCalculations)}.
     *
     * @param ind
     * @param resimulate
     */
    @Override
    public void applyWaveform(IWaveformCalculations ind, boolean resimulate) {
        // The resimulate flag has no effect for ideal waveforms.
        refreshWaveform(ind);
    }

    @Override
    void readFileCache(WaveformContext wfc) {
    }
}

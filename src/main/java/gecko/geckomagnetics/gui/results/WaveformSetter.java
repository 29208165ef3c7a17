package gecko.geckomagnetics.gui.results;

import gecko.geckomagnetics.IWaveformCalculations;

/**
 * Callback that receives a waveform calculation to apply, together with a current-direction flag.
 */
public interface WaveformSetter {
    
    /**
     * Apply the given waveform.
     * @param waveformCalc the waveform calculation to apply
     * @param reverseCurrent whether the current direction is reversed
     */
    void applyWaveform(IWaveformCalculations waveformCalc, boolean reverseCurrent);
                    
}

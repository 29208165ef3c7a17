/*
 * Holds the saved state of one waveform card: the selected card index, a string map of parameter
 * values, a flux-density sample series, and lists of current and flux-density waveforms. The array
 * and list setters keep the references they are given. getParams and getWaveformParametersActive
 * return the same live map, so a change made through either one is seen through the other.
 */
package gecko.geckomagnetics.gui.waveforms;

import gecko.geckomagnetics.waveforms.Waveform;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 *
 * this is the context describing the waveform per {@link MagneticComponent}
 */
public class WaveformContext {

    /**
     * gets the default context
     */
    public static WaveformContext getDefault() {
        
        // A new context already has index 0, so getDefault yields the same state as the
        // constructor.
        WaveformContext wfc = new WaveformContext();
        wfc.waveformCardIndex = 0;
        return wfc;
        
    }

    private boolean userDefinedIdealWaveform = true;
    
    private float[] dataPoints;
    private double[] timePoints;
    
    private List<Waveform> fileCurrents;
    private List<Waveform> fileFluxes;

    public int waveformCardIndex;

    public boolean isUserDefinedIdealWaveform() {
        return userDefinedIdealWaveform;
    }

    public void setUserDefinedIdealWaveform(boolean userDefinedIdealWaveform) {
        this.userDefinedIdealWaveform = userDefinedIdealWaveform;
    }

    /**
     * True only when the stored index equals the combo-box model's CIRCUITS_INDEX.
     */
    public boolean isGeckoCircuitsWaveform() {
        return waveformCardIndex == WaveformPanel.WaveformComboBoxModel.CIRCUITS_INDEX;
    }

        public int getWaveformCardIndex() {
        return waveformCardIndex;
    }

    public void setWaveformCardIndex(int waveformCardIndex) {
        this.waveformCardIndex = waveformCardIndex;
    }

    /**
     * parameter-value map for each parameter
     * @see WaveformAbstract 
     */
    public Map<String, String> getParams() {
        return params;
    }

    /**
     * Merges with putAll rather than replacing, so keys absent from the argument keep their old
     * values, and a null argument throws NullPointerException.
     */
    public void setParams(Map<String, String> params) {
        this.params.putAll(params);
    }
    final Map<String, String> params = new HashMap<>();

    public Map<String, String> getWaveformParametersActive() {
        return params;
    }

    public void setWaveformDataPoints(float[] floatArray) {
        dataPoints = floatArray;
    }

    public void setWaveformTimePoints(double[] doubleArray) {
        timePoints = doubleArray;
    }

    public void setCurrents(List<Waveform> wf) {
        fileCurrents = wf;
    }

    public void setFluxes(List<Waveform> wf) {
        fileFluxes = wf;
    }

    public float[] getWaveformDataPoints() {
        return dataPoints;
    }

    public double[] getWaveformTimePoints() {
        return timePoints;
    }

    public List<Waveform> getCurrentWaveforms() {
        return fileCurrents;
    }

    public List<Waveform> getFluxDensityWaveforms() {
        return fileFluxes;
    }

}

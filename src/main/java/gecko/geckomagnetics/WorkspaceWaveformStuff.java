/*
 * Declares the view of the workspace that waveform handling uses: the active component, raw
 * waveform time and data arrays (deprecated), whether the waveform comes from GeckoCIRCUITS, an
 * error-message sink, and the same type, phase and model settings that WorkspaceGlobalStuffImpl
 * exposes.
 */
package gecko.geckomagnetics;

import gecko.geckomagnetics.gui.guielements.MagneticComponentTypes;
import gecko.geckomagnetics.magcomponent.MagneticComponent;

public interface WorkspaceWaveformStuff{

    MagneticComponent getSingleComponentActive();

    @Deprecated
    double[] getWaveformTimePoints();

    @Deprecated
    float[] getWaveformDataPoints();

    @Deprecated
    void setWaveformDataPoints(float[] dataPoints);

    @Deprecated
    void setWaveformTimePoints(double[] timePoints);

    boolean isGeckoCircuitsWaveform();

    void setErrorMessage(String message);

    MagneticComponentTypes getMagType();

    int getNumber_phase();

    int getWaveformCardIndex();

    boolean isModelComponent();


}

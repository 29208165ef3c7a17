/*
 * Reports the outcome of a waveform update. On success it carries the waveform context and
 * collection with a null error; on failure it carries only a message, with both data fields null.
 */
package gecko.geckomagnetics.gui.events;

import gecko.geckomagnetics.gui.waveforms.WaveformContext;
import gecko.geckomagnetics.waveforms.WaveformCollection;

public class WaveformChangeEvent {
    public final WaveformContext wfcon;
    public final WaveformCollection wfcol;
    /**
     * A null error marks the success case.
     */
    public final String error;
    public WaveformChangeEvent(WaveformContext wfc, WaveformCollection wfcol, String error)
    {
        this.wfcon = wfc;
        this.wfcol = wfcol;
        this.error = error;
    }

    public static WaveformChangeEvent success(WaveformContext wfc, WaveformCollection wfcol) {
        return new WaveformChangeEvent(wfc,wfcol,null);
    }

    public static WaveformChangeEvent error(String message) {
        return new WaveformChangeEvent(null,null,message);
    }
}

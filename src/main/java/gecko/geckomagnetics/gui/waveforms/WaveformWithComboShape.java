package gecko.geckomagnetics.gui.waveforms;

import javax.swing.JComboBox;

/**
 * Base class for panels whose waveform shape is picked from a combo box.
 */
public abstract class WaveformWithComboShape extends WaveformAbstract {
	
    /**
     * These indices must match the order of the combo items.
     */
    public static final int SINUSOIDAL_HFRIPPLE_COMBO_INDEX          = 0;
    public static final int RECTIFIED_SINUSOIDAL_HFRIPPLE_COMBO_INDEX = 1;
    public static final int SINUSOIDAL_IDEAL_COMBO_INDEX             = 2;
    public static final int RECTIFIED_SINUSOIDAL_IDEAL_COMO_INDEX    = 3;
    public static final int PIECEWISE_LINEAR_COMBO_INDEX             = 4;
    
    abstract JComboBox	getShapeCombo();
    
    /**
     * Sets the index first so doComboAction sees the new shape. It is called explicitly, so it
     * runs even when the index does not change.
     */
    protected final void setWaveformShape(int comboIndex){
        getShapeCombo().setSelectedIndex(comboIndex);
        doComboAction();
    }
    
    /**
     * Select the visible card according to the combo waveform shape state
     * it could be:
     * 
     * Sinusoidal + High Frequency Ripple
     * Rectified Sinusoidal + High Frequency Ripple
     * Ideal Sinusoidal
     * Ideal Rectified Sinusoidal
     * Piecewise Linear Waveform
     * 
     */
    protected abstract void doComboAction();
	
}

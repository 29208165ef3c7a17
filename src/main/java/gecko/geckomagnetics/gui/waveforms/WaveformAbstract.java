/*
 * Base Swing panel for one kind of waveform input. Subclasses register their widgets in
 * inputFieldsMap under parameter names, and this class moves those values to and from the string
 * map of a WaveformContext. loadFromWorkspace fills the widgets and then lets the subclass restore
 * data through readFileCache, while saveToWorkspace reads the widgets back and adds a flux-density
 * series. Callers can also set fields by name and build plain or sinusoidal waveforms, and changes
 * or errors reach listeners added with register as WaveformChangeEvent objects.
 */
package gecko.geckomagnetics.gui.waveforms;

import gecko.geckomagnetics.IWaveformCalculations;
import gecko.geckomagnetics.WorkspaceGlobalStuff;
import gecko.geckomagnetics.WorkspaceGlobalStuffImpl;
import gecko.geckomagnetics.gui.DesignContexts;
import gecko.geckomagnetics.gui.events.WaveformChangeEvent;
import gecko.geckomagnetics.gui.guielements.DoubleFormat;
import gecko.geckomagnetics.gui.results.WaveformSetter;
import gecko.geckomagnetics.magcomponent.MagneticComponent;
import gecko.geckomagnetics.magcomponent.MagneticComponentSingleFlux;
import gecko.geckomagnetics.waveforms.SinusoidalBaseWaveform;
import gecko.geckomagnetics.waveforms.Waveform;
import gecko.geckomagnetics.waveforms.WaveformCollection;
import gecko.ui.helpers.LambdaEventHandler;

import java.text.NumberFormat;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;
import java.util.function.Supplier;

import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JFormattedTextField;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;

public abstract class WaveformAbstract extends JPanel implements WaveformSetter {

    protected static double DEFAULT_FREQ = 50d; // [Hz] 
    protected boolean cachedFromGmw = false;
    protected WorkspaceGlobalStuff global = WorkspaceGlobalStuffImpl.createDefault();
    protected final int N = 1000;
    
    /**
     * sinusoidal, rectified and hfRipple are read by createWaveform each time it runs, so they
     * must be set before a waveform is built.
     */
    protected boolean sinusoidal = false;
    protected boolean rectified = false;
    protected SinusoidalBaseWaveform.HFRipple hfRipple = SinusoidalBaseWaveform.HFRipple.NO_HF_RIPPLE;

    protected java.text.NumberFormat numberFormat = new DoubleFormat(3);
    /**
     * Keyed by parameter name; the values are JFormattedTextField, JTextField, JRadioButton or
     * JComboBox widgets, or plain Strings. The LinkedHashMap insertion order fixes the order of
     * saved parameters and of the names in setFieldValue's error message.
     */
    protected LinkedHashMap<String, Object> inputFieldsMap = new LinkedHashMap<>();
    /**
     * Starts with empty series; saveToWorkspace falls back to it when mc is not a single-flux
     * component or has no flux-density waveform.
     */
    private Waveform waveform = new Waveform("Flux Density (B)", Waveform.UnitType.FLUXDENSITY, new double[]{}, new float[]{});
    protected MagneticComponent mc;
    protected Supplier<DesignContexts> dc_supplier;
    
    /**
     * Every event from emittError and emitMagneticComponentChange goes to the listeners added
     * through register.
     */
    private final LambdaEventHandler<WaveformChangeEvent> eb = new  LambdaEventHandler<>();
    
  
  
    /**
     * Each call rebuilds the panel through initializePanel, so the new global value is the one the
     * subclass sees while building.
     */
    public void setGlobalParams(WorkspaceGlobalStuff global) {        
        this.global = global;
        initializePanel();           
    }

    /**
     * Only formatted text fields are matched, ignoring case, and the first match in map order
     * wins. electricParam and magneticParam are checked only after no field matched, and they
     * switch the parametrization instead of storing a value, so setFieldValue("MAGNETICPARAM", 0)
     * calls setMagneticParametrization(true) and ignores the 0. An unknown name throws a
     * RuntimeException that lists the field keys, then the three extra names.
     */
    public void setFieldValue(String fieldName, double value) {

        String possibleNames = "";
        for (String key : inputFieldsMap.keySet()) {
            Object valueObj = inputFieldsMap.get(key);
            if (valueObj instanceof JFormattedTextField) {
                JFormattedTextField tf = (JFormattedTextField) valueObj;
                // "voltTimeArea" is accepted as an alias for the "peakToPeak" field
                if (key.equalsIgnoreCase(fieldName) || "voltTimeArea".equalsIgnoreCase(fieldName) && key.equalsIgnoreCase("peakToPeak")) {
                    tf.setValue(value);
                    return;
                }
                possibleNames = possibleNames + key + "; ";
            }
        }
        if ("electricParam".equalsIgnoreCase(fieldName)) {
            setMagneticParametrization(false);
            return;
        }
        
        if ("magneticParam".equalsIgnoreCase(fieldName)) {
            setMagneticParametrization(true);
            return;
        }
        possibleNames = possibleNames + "electricParam; ";
        possibleNames = possibleNames + "magneticParam; ";
        possibleNames = possibleNames + "voltTimeArea\t\t";
        throw new RuntimeException("Could not find parameter with name: " + fieldName + "! Possible option ares " + possibleNames);

    }

    /**
     * Seeds min from element 0 and max from element 1, then scans every element, so the result is
     * the true minimum and maximum. The array needs at least two elements, or the seed read throws
     * ArrayIndexOutOfBoundsException. For {3, 1, 5} the seeds are 3 and 1, and the scan returns
     * {1, 5}.
     */
    public static double[] findMinMax(double[] array) {
        double min = array[0];
        double max = array[1];
        for (int i = 0; i < array.length; i++) {
            if (array[i] < min) {
                min = array[i];
            }
            if (array[i] > max) {
                max = array[i];
            }
        }

        return new double[]{min, max};
    }

    /**
     * Same scan for float data, widening each value to double in the result.
     */
    public static double[] findMinMax(float[] array) {
        double min = array[0];
        double max = array[1];
        for (int i = 0; i < array.length; i++) {
            if (array[i] < min) {
                min = array[i];
            }
            if (array[i] > max) {
                max = array[i];
            }
        }

        return new double[]{min, max};
    }

    /**
     * Unboxes each element, so a null element throws NullPointerException.
     */
    protected static double[] newDoubleArray(Double[] array) {
        double[] newArray = new double[array.length];
        for (int i = 0; i < array.length; i++) {
            newArray[i] = (double) array[i];
        }
        return newArray;
    }

    protected static float[] newFloatArray(Double[] array) {
        float[] newArray = new float[array.length];
        for (int i = 0; i < array.length; i++) {
            newArray[i] = array[i].floatValue();
        }
        return newArray;
    }

    /**
     * Numbers are parsed with Double.parseDouble, booleans with Boolean.parseBoolean and combo
     * selections as an index, so malformed text throws. JFormattedTextField must be tested before
     * JTextField because it is a subclass and would otherwise get raw text instead of a value.
     * Keys with no widget are stored in inputFieldsMap as plain strings, which saveToWorkspace
     * writes out again. readFileCache runs last, once every field holds its saved value.
     */
    public void loadFromWorkspace(WaveformContext wfc) {
        
        for (Map.Entry<String, String> entry : wfc.getWaveformParametersActive().entrySet()) {
            String key = entry.getKey();
            String value = entry.getValue();
            Object field = inputFieldsMap.get(key);
                if (field instanceof JFormattedTextField){
                    ((JFormattedTextField) field).setValue(Double.parseDouble(value));
                }else if (field instanceof JTextField){
                    ((JTextField) field).setText(value);
                }else if (field instanceof JRadioButton){
                    ((JRadioButton) field).setSelected(Boolean.parseBoolean(value));
                    // setSelected does not fire ActionEvents, so the first action listener is
                    // called directly with a null event to run the same reaction as a click; that
                    // listener must accept null.
                    if (Boolean.parseBoolean(value)){
                        ((JRadioButton) field).getActionListeners()[0].actionPerformed(null);
                    }
                }else if (field instanceof JComboBox){
                    ((JComboBox) field).setSelectedIndex(Integer.parseInt(value));
                }else {
                    inputFieldsMap.put(key, value);
                }
        }
        
        readFileCache(wfc);
    }

    /**
     * Builds a new context from the current widget state, testing JFormattedTextField before
     * JTextField for the same subclass reason as loadFromWorkspace; a formatted field's value must
     * be a Number. Entries of any other type are skipped.
     */
    public WaveformContext saveToWorkspace() {
        WaveformContext wfct = new WaveformContext();
        wfct.getWaveformParametersActive().clear();
        for (Map.Entry<String,Object> entry : inputFieldsMap.entrySet()){
            String key = entry.getKey();
            Object field = entry.getValue();
                if (field instanceof JFormattedTextField){
                    double value = ((Number) ((JFormattedTextField) field).getValue()).doubleValue();
                    wfct.getWaveformParametersActive().put(key, Double.toString(value));
                }else if (field instanceof JTextField){
                    String text = ((JTextField) field).getText();
                    wfct.getWaveformParametersActive().put(key, text);
                }else if (field instanceof JRadioButton){
                    boolean value = ((JRadioButton) field).isSelected();
                    wfct.getWaveformParametersActive().put(key, Boolean.toString(value));
                }else if (field instanceof JComboBox){
                    int index = ((JComboBox) field).getSelectedIndex();
                    wfct.getWaveformParametersActive().put(key, Integer.toString(index));
                }else if (field instanceof String) {
                    wfct.getWaveformParametersActive().put(key, (String) field);
                }
        }
        // the flux density of a single flux path is what the circuit cards read back in readFileCache
        Waveform flux = mc instanceof MagneticComponentSingleFlux && mc.getFluxDensityWaveform() != null
                ? mc.getFluxDensityWaveform() : waveform;
        wfct.setWaveformDataPoints(flux.getDataSeriesCopy());
        wfct.setWaveformTimePoints(flux.getTimeSeriesCopy());
        return wfct;
    }

    private static double[] newDoubleArray(double[] array) {
        double[] newArray = new double[array.length];
        System.arraycopy(array, 0, newArray, 0, array.length);

        return newArray;
    }

    private static float[] newFloatArray(float[] array) {
        float[] newArray = new float[array.length];
        System.arraycopy(array, 0, newArray, 0, array.length);

        return newArray;
    }
    
    public abstract void setMagneticParametrization(boolean magnetic);
    
    public abstract void refreshWaveform(IWaveformCalculations inductor);
    
    public abstract void initializePanel();
    
    protected abstract void initFieldsMap();

    

    /**
     * Returns {minTime, maxTime, minData, maxData} over all the waveforms, seeded from elements 0
     * and 1 of the first waveform's series. The list must not be empty, and each series needs at
     * least two points, as findMinMax requires.
     */
    public static double[] findMinMaxMultiple(List<Waveform> waveforms) {
        double minData = waveforms.get(0).getDataSeriesCopy()[0];
        double maxData = waveforms.get(0).getDataSeriesCopy()[1];
        double minTime = waveforms.get(0).getTimeSeriesCopy()[0];
        double maxTime = waveforms.get(0).getTimeSeriesCopy()[1];
        for (Waveform wf :waveforms){
            double[] dtime = findMinMax(wf.getTimeSeriesCopy());
            double[] dData = findMinMax(wf.getDataSeriesCopy());
            if (dtime[0]<minTime) {
                minTime = dtime[0];
            }
            if (dtime[1]>maxTime) {
                maxTime = dtime[1];
            }
            if (dData[0]< minData){
                minData = dData[0];
            }
             if (dData[1]> maxData){
                maxData = dData[1];
            }
        }
        return new double[]{minTime, maxTime, minData, maxData};
    }

    /**
     * With sinusoidal set, the result is a SinusoidalBaseWaveform carrying the current rectified
     * and hfRipple values; in both cases the harmonic count comes from the subclass's
     * getNumberOfHarmonics.
     */
    public Waveform createWaveform(String name, Waveform.UnitType type, double[] timePoints, float[] dataPoints) {
        Waveform wf;
        if (sinusoidal) {
             wf = new SinusoidalBaseWaveform(name, type, timePoints, dataPoints, rectified, hfRipple);     
        }
        else {
            wf = new Waveform(name,type,timePoints,dataPoints);
        }
        wf.setNumberOfHarmonics(getNumberOfHarmonics());
        return wf;
    }
    
    abstract int getNumberOfHarmonics();

    void plotWaveform(MagneticComponent inductor) {
        //nothing to do
    }

    JComponent getInfoPanel() {
        return new JTextField("No info available");
    }

    /**
     * The inductor argument is not read; the event carries a fresh saveToWorkspace snapshot and a
     * null WaveformCollection.
     */
    protected void emitWaveformContext(IWaveformCalculations inductor) {
        emitMagneticComponentChange(saveToWorkspace(),null);        
    }
    
    public void register(Consumer<WaveformChangeEvent> listener) {        
        eb.register(listener);
    }
        
    public void unregister(Consumer<WaveformChangeEvent> listener) {        
        eb.unregister(listener);
    }

    public void emittError(String string) {
        eb.post(WaveformChangeEvent.error(string));
    }

    protected void emitMagneticComponentChange(WaveformContext wfc, WaveformCollection wfcol) {
        eb.post(WaveformChangeEvent.success(wfc,wfcol));        
    }

    void init(WorkspaceGlobalStuff global) {
        setGlobalParams(global);
    }
    
    public void setMagneticComponent(MagneticComponent mc){
        this.mc=mc;
    }

    /**
     * Defaults to false; a subclass overrides it to ask for resimulation.
     */
    boolean isResimulate() {
        return false;//default
    }
    
    /**
     * Only stores the supplier in dc_supplier, which is protected so subclasses can use it.
     */
    public void registerDesignParamsRequest(Supplier<DesignContexts> s){
        dc_supplier=s;
    }

    /**
     * Called at the end of loadFromWorkspace, after the field values are restored, so
     * implementations can rely on them.
     */
    abstract void readFileCache(WaveformContext wfc);


}

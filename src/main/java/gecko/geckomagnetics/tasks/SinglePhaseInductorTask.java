package gecko.geckomagnetics.tasks;

import gecko.geckomagnetics.gui.guielements.MagneticComponentTypes;
import gecko.geckomagnetics.magcomponent.Inductor;
import gecko.geckomagnetics.magcomponent.MagneticComponent;
import gecko.geckomagnetics.waveforms.SinusoidalBaseWaveform;
import gecko.geckomagnetics.waveforms.Waveform;

import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * An inductor task: a calculation task for a GeckoMagnetics inductor simulation.
 *
 * @see SingleMagneticComponentTask
 */
public class SinglePhaseInductorTask extends SingleMagneticComponentTask{

    private static final Logger LOGGER = Logger.getLogger(SinglePhaseInductorTask.class.getName());

    /**
     * The magnetics component associated with this task.
     */
    private Inductor inductor = null;

    /**
     * The Winding current Waveform object.
     */
    private Waveform currentWaveform = null;

    /**
     * The Winding voltage Waveform object.
     */
    private Waveform voltageWaveform = null;

    /**
     * The FluxDensityWaveform to be set if given, directly to the Inductor object.
     * Otherwise it is calculated from the voltage waveform (IPF) or the current
     * waveform (Div-B).
     */
    private Waveform fluxDensityWaveform = null;

    /**
     * Construct an InductorTask.
     *
     * @param taskID the task ID.
     */
    public SinglePhaseInductorTask(String taskID) {
        // The component type is fixed to INDUCTOR. The Inductor itself must be supplied later
        // through setComponent.
        super(taskID, MagneticComponentTypes.INDUCTOR); //Super "Task"-object with inductor type
    }

    /**
     * Run the calculation method for the task.
     */
    @Override
    public void run(){
        // Voltage and current are handed over even when they are null. The inductor receives
        // whatever this task currently holds.
        inductor.setVoltageWaveform(voltageWaveform);
        inductor.setCurrentWaveform(currentWaveform);
        // An explicitly set flux density waveform takes precedence. Otherwise run derives it as
        // calculateNoThreading does: from the current for sinusoidal-based current waveforms,
        // from the voltage for others.
        if(fluxDensityWaveform == null){
            if(currentWaveform instanceof SinusoidalBaseWaveform)
                inductor.calculateFluxDensityWaveform(Waveform.UnitType.CURRENT);
            else
                inductor.calculateFluxDensityWaveform(Waveform.UnitType.VOLTAGE);
        }
        else
            inductor.setFluxDensityWaveform(fluxDensityWaveform);
        // Only the loss calculation is inside the try. An exception from setting or calculating
        // the flux density escapes run unlogged.
        try{
            if(constantTemp)
                inductor.calculateLossesNoThermalModel(ambTemp);
            else
                inductor.calculateLosses(ambTemp);
        }
        catch(Exception ex){
            LOGGER.log(Level.SEVERE, ex.toString(), ex);
        }
    }

    /**
     * Executes the calculation method for the task in
     * non-threaded operation mode.
     *
     * @throws Exception When the calculation is cancelled, or for
     * other error cases.
     *
     */
    @Override
    public void calculateNoThreading() throws Exception{
        inductor.setVoltageWaveform(voltageWaveform);
        inductor.setCurrentWaveform(currentWaveform);
        if(fluxDensityWaveform == null){
            // Sinusoidal-based current waveforms give the flux density from the current, others from the voltage
            if(currentWaveform instanceof SinusoidalBaseWaveform)
                inductor.calculateFluxDensityWaveform(Waveform.UnitType.CURRENT);
            else
                inductor.calculateFluxDensityWaveform(Waveform.UnitType.VOLTAGE);
        }
        else
            inductor.setFluxDensityWaveform(fluxDensityWaveform);
        // This is the same temperature choice as in run, but failures propagate to the caller.
        if(constantTemp)
            inductor.calculateLossesNoThermalModel(ambTemp);
        else
            inductor.calculateLosses(ambTemp);
    }

    /**
     * Calling the terminate calculation method of the inductor.
     */
    @Override
    public void cancelTask(){ inductor.stopCalculation(); }

    /**
     * Returns the Inductor object associated with this task.
     *
     * @return The Inductor object. Note that it may be a null
     * object if this method is called before the inductor has been
     * initialized.
     */
    @Override
    public Inductor getComponent(){ return inductor; }

    /**
     * Sets the Inductor object
     *
     * @param component the MagneticComponent to set. It must be of
     * Inductor type. Otherwise, a ClassCastException will be
     * thrown.
     * @throws ClassCastException If the passed object is not of the class Inductor
     */
    @Override
    public void setComponent(MagneticComponent component) throws ClassCastException{
        inductor = (Inductor) component; //May throw ClassCastException!!
    }

    /**
     * Gets the current current waveform.
     *
     * @return The current waveform.
     */
    public Waveform getCurrentWaveform(){ return currentWaveform; }

    /**
     * Set the current waveform.
     *
     * @param current The current waveform.
     */
    public void setCurrentWaveform(Waveform current){ currentWaveform = current; }

    /**
     * Gets the current voltage waveform.
     *
     * @return The voltage waveform.
     */
    public Waveform getVoltageWaveform(){ return voltageWaveform; }

    /**
     * Set the current voltage waveform.
     *
     * @param voltage The voltage waveform.
     */
    public void setVoltageWaveform(Waveform voltage){ voltageWaveform = voltage; }

    /**
     * Set the current flux density waveform.
     *
     * @param fluxDensity The flux density waveform.
     */
    public void setFluxDensityWaveform(Waveform fluxDensity){ fluxDensityWaveform = fluxDensity; }

    /**
     * Set the current current FFT components.
     *
     * @param amplitude The amplitude of the frequency components.
     * @param phase The phase shift of the frequency components.
     * @param real The real part of the frequency components.
     * @param imaginary The imaginary part of the frequency components.
     */
    public void setCurrentFFT(double[] amplitude, double[] phase, double[] real,
            double[] imaginary){
        // FFT data is attached to the waveform object held now. If called before
        // setCurrentWaveform, the data is dropped with only a warning. Replacing the waveform
        // later also discards it.
        if(currentWaveform != null)
            currentWaveform.setHarmonicMagnitudes(amplitude, phase, real,
            imaginary);
        else
            LOGGER.log(Level.WARNING, "Current waveform not set yet, "
            + "cannot set FFT data!");
    }

    /**
     * Set the current flux density FFT components.
     *
     * @param amplitude The amplitude of the frequency components.
     * @param phase The phase shift of the frequency components.
     * @param real The real part of the frequency components.
     * @param imaginary The imaginary part of the frequency components.
     */
    public void setFluxDensityFFT(double[] amplitude, double[] phase,
            double[] real, double[] imaginary){
        // This reaches only an explicitly set flux density waveform, not one the inductor
        // calculates. Without setFluxDensityWaveform the data is dropped with a warning.
        if(fluxDensityWaveform != null)
            fluxDensityWaveform.setHarmonicMagnitudes(amplitude, phase, real,
                    imaginary);
        else
            LOGGER.log(Level.WARNING, "Flux density waveform not set yet, "
                    + "cannot set FFT data!");
    }

    /**
     * Gets the flux density waveform of the task.
     *
     * @return The flux density wave of the task.
     */
    public Waveform getFluxDensityWaveform(){ return inductor.getFluxDensityWaveform(); }

   /**
    * Calculate L versus I points for the given component.
    *
    * @param maxCurrent The maximum current.
    * @return List of L & I points
    */
    public List<double[]> calculateLvsI(double maxCurrent){
        if(inductor != null){
        List<double[]> LIpoints = inductor.calculateLvsI(maxCurrent);
        double[] Lpoints = new double[LIpoints.size()];
        double[] Ipoints = new double[LIpoints.size()];
        int i = 0;
        for(double[] LIpoint : LIpoints){
            Lpoints[i] = LIpoint[0];
            Ipoints[i] = LIpoint[1];
            i++;
        }
        List<double[]> LvsI = new ArrayList<>();
        LvsI.add(Lpoints);
        LvsI.add(Ipoints);
        return LvsI;
        }
        else
            return null;
    }

    /**
     * Gets the result of the task.
     *
     * @return Electrical figures of merit of the component
     * [inductance, core losses, winding DC losses, ac conduction, skin and proximity losses,
     * windingCenter temperature, boxTopTemperature[Thermal parameters], boxed volume]
     */
    @Override
    public double[] getResults(){
        // The order is fixed: inductance, core losses, four winding loss terms, two temperatures,
        // boxed volume.
        double[] results = new double[9];
        results[0] = inductor.L;
        results[1] = inductor.getCoreLosses();
        results[2] = inductor._simulationResult.getWindingLossesDC();
        results[3] = inductor._simulationResult.getWindingLossesAcConduction();
        results[4] = inductor._simulationResult.getWindingLossesSkin();
        results[5] = inductor._simulationResult.getWindingLossesProx();
        // This expects at least two temperatures, winding centre first and box top second.
        double[] temperatures = inductor.getTemperatures();
        results[6] = temperatures[0];
        results[7] = temperatures[1];
        results[8] = inductor.calculateBoxedVolume();
        return results;
    }

    /**
     * This requires setComponent to have been called; a null inductor throws NullPointerException.
     */
    @Override
    public boolean hasErrorMessages(){ return inductor.hasErrorMessage(); }

    /**
     * Gathers all of the error messages from the model, and returns them
     * as a String.
     *
     * @return A String object containing all of the error messages associated
     * with the component model, each one of them ending with a newline and
     * "***" characters.
     */
    @Override
    public String getErrorMessages() {
        // A null list gives an empty string. Each message is followed by "\n***\n".
        List<String> errors = inductor.getErrorMessages();
        String messages = "";
        if (errors!=null)
            for (String error : errors)
                messages += error+"\n***\n";
        return messages;
    }

    @Override
    public MagneticComponent.SimulationState getSimulationState() {
        return inductor.getSimulationState();
    }

    /**
     * Returns a double array with the number of turns the turnsAndFluxDensity[0],
     * effective core cross-sectional area[Ae - turnsAndFluxDensity[1]], 
     * max flux density [Bpeak - turnsAndFluxDensity[2]], 
     * delta flux density [deltaB - turnsAndFluxDensity[3]], and 
     * average flux density [Bdc - turnsAndFluxDensity[4]] of the inductor
     * for e.g. plotting of B-H loop points in the GUI
     * @return Turns, Ae, Bpeak, deltaB and Bdc; the flux density values are 0
     * if no usable flux density waveform is available.
     */
    public double[] getTurnsAndFluxDensity(){
        double turns = new Double(inductor.getN()); //Cast from int to double
        double Ae = inductor.core.getCrossSectionalArea();
        // This is the inductor's flux density, which may have been calculated, not only the
        // waveform given to this task.
        Waveform Bwaveform = inductor.getFluxDensityWaveform();
        double Bpeak; double deltaB; double Bdc;
        // Fewer than two samples gives no usable range, so all three flux values are reported as
        // 0.0.
        if( Bwaveform != null && Bwaveform.getTimeSeriesOriginal().length >= 2){
            Bpeak = Bwaveform.getMax();
            // Bpeak is the signed maximum, not the largest magnitude. For example, max 0.3 and min
            // -0.1 give Bpeak 0.3 and deltaB 0.4.
            deltaB = Math.abs(Bwaveform.getMax() - Bwaveform.getMin()); 
            Bdc = Bwaveform.getAverage();
        }
        else {
            Bpeak = 0.0; deltaB = 0.0; Bdc = 0.0;
        }
        // The positions are fixed: turns, Ae, Bpeak, deltaB, Bdc.
        return new double [] {turns, Ae, Bpeak, deltaB, Bdc };
    }
    
    public List<double[]> getTotalNonlinearFluxMMFCharacteristic(){
        return inductor.getTotalFluxMMFCharacteristic();
    }
}

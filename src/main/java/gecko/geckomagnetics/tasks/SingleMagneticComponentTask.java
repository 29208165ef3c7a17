package gecko.geckomagnetics.tasks;

import gecko.geckomagnetics.gui.guielements.MagneticComponentTypes;
import gecko.geckomagnetics.magcomponent.MagneticComponent;

/**
 * Representation of a calculation task in a GeckoMagnetics simulation.
 *
 * Each task is responsible for calling the magnetics component object's
 * calculation method, with the temperatures set prior to execution, and
 * gives access to the relevant result data afterwards.
 *
 */
public abstract class SingleMagneticComponentTask implements Runnable{
    
    /**
     * A unique ID for the task.
     */
    private final String _id;

    /**
     * The type of the task, such as an inductor or a transformer.
     */
    private final MagneticComponentTypes _type;

    /**
     * Contents of the GMD file the task was imported from. Null if the task
     * is not imported from a GMD.
     */
    private String _gmdFile;

    /**
     * Name of this calculation task / magnetic component.
     */
    private String _name;
    
    /**
     * The temperature of the ambient (or cooling air/coolant),
    * or the calculation temperature in case of isothermal simulation.
    */
    protected double ambTemp;
      
    /**
     * Whether the task will be a constant temperature simulation.
     */
     protected boolean constantTemp;
     
    /**
     * A flag indicating whether or not the task is active in the
    * main GUI.
    */
    private boolean _guiActive;
      
    /**
     * Indicator for the state of the calculation task.
     */
    private TaskState _state;

    /**
     * New calculation task with the given ID and type.
     *
     * @param taskID Task id string
     * @param componentType Magnetic component type.
     */
    protected SingleMagneticComponentTask(String taskID, MagneticComponentTypes componentType){
        // ambTemp and constantTemp are left at their Java defaults, 0.0 and false. A task that is
        // never configured therefore runs the thermal model at 0.0. _gmdFile stays null until
        // setGMDFile is called.
        _id = taskID;
        _type = componentType;
        // New tasks are not shown as active in the main GUI until setGUIActive(true) is called.
        _guiActive = false;
        // Every task starts in EMPTY. This class only stores the state. Callers set all
        // transitions, and no order between states is enforced here.
        _state = TaskState.EMPTY;
        // The name starts as a single space rather than null or "". getName returns a non-null
        // value unless setName(null) is called.
        _name = " ";
    }

    /**
     * Get the unique ID of the calculation task.
     *
     * @return The task ID.
     */
    public final String getID(){ return _id; }

    /**
     * Gets the type (associated component) of the task.
     *
     * @return The type of this task; e.g. inductor or transformer.
     */
    public final MagneticComponentTypes getType(){ return _type; }

    /**
     * Get a String representation of the contents of the GMD file if a GMD file
     * has been imported for the set of Tasks created in the program.
     *
     * @return The contents of the GMD file as a String, or null if no GMD has been
     * imported.
     */
    public final String getGMDFile(){ return _gmdFile; }
    
    /**
     * Sets the contents of the GMD file imported.
     *
     * @param gmdFileContents The contents of the GMD file as a String.
     */
    public final void setGMDFile(String gmdFileContents){ _gmdFile = gmdFileContents; }

    /**
     * Check if the temperature calculation is set to constant in the task.
     *
     * @return Whether the temperature is constant (true) or if it is not (false).
     */
    public final boolean isConstantTemperatureCalculation(){ return constantTemp; }

    /**
     * Sets whether the temperature calculation is to be constant in the task.
     *
     * @param isConstantTemperatureCalculation Whether the temperature calculation
     * is constant (true) or not (false).
     */
    public final void setIsConstantTemperatureCalculation(boolean isConstantTemperatureCalculation){
        // Subclasses read this flag once, after the waveforms have been applied. A change made
        // after that point does not affect a calculation already under way.
        constantTemp = isConstantTemperatureCalculation;
    }

     /**
     * Gets the temperature of the ambient (or cooling air/coolant)
     * or the calculation temperature in case of isothermal simulation.
     *
     * @return Ambient/calculation temperature.
     */
    public final double getAmbientOrCalculationTemperature(){ return ambTemp; }

    /**
     * Sets the value for ambient or calculation temperature.
     *
     * @param temperature The ambient/calculation temperature.
     */
    public final void setAmbientOrCalculationTemperature(double temperature){ ambTemp = temperature; }

    /**
     * The calculation method.
     *
     * @throws Exception As the method performs many simulation steps,
     * it declares that it may throw any kind of Exception object.
     */
    public abstract void calculateNoThreading() throws Exception;

    /**
     * A method to cancel the calculation.
     */
    public abstract void cancelTask();

    /**
     * A method to get the MagneticComponent object that this task handles.
     *
     * @return MagneticComponent being handled.
     */
    public abstract MagneticComponent getComponent();

    /**
     * A method to set the MagneticComponent object that this task handles.
     *
     * @param component The MagneticComponent to set. Important to make sure that
     * this MagneticComponent is the type that the task has been developed to handle,
     * so for example that the component is a transformer when setting a transformer
     * Task. The method may throw a ClassCastException if the wrong type of object is set there.
     * @throws ClassCastException If trying to set an object of a class different
     * from the type that the task can handle.
     */
    public abstract void setComponent(MagneticComponent component) throws ClassCastException;

    /**
     * Returns a flag telling whether this task is active in the GUI or not.
     *
     * @return Whether the task is active in the main GUI (true) or not (false).
     */
    public final boolean isGUIActive(){ return _guiActive; }

    /**
     * A method to set the flag whether this task is active in the GUI.
     *
     * @param active Whether the task is active in the main GUI or not.
     */
    public final void setGUIActive( boolean active ){ _guiActive = active; }

    /**
     * A method to set the current TaskState.
     *
     * @param state The new state of this task.
     */
    public final void setState(TaskState state){ _state = state; }

    /**
     * A method to get the current TaskState.
     *
     * @return The state of this task.
     */
    public final TaskState getState(){ return _state; }

    /**
     * Gets the results of the task as an array of doubles
     * Each simulation has a specific list of results to be printed.
     *
     * @return The results as an array of doubles.
     */
    public abstract double[] getResults();

    /**
     * Sets the name of the component being handled.
     *
     * @param componentName Name of the magnetic component.
     */
    public final void setName(String componentName){ _name = componentName; }

    /**
     * Gets the name of the component being handled.
     *
     * @return The name of the magnetic component.
     */
    public final String getName(){ return _name; }

    /**
     * Checks if the component model has one or more error messages, which can
     * be checked with the getErrorMessages() method.
     *
     * @return Whether there are error messages present in the component model.
     */
    public abstract boolean hasErrorMessages();
    
    /**
     * Gathers all of the error messages from the model, and returns them
     * as a String.
     *
     * @return A String object containing all of the error messages associated
     * with the component model, each one of them ending with a newline and
     * "***" characters.
     */
    public abstract String getErrorMessages();
    
    /**
     * Get the simulation state of the component handled by the task.
     * 
     * @return Simulation state of the component.
     */
    public abstract MagneticComponent.SimulationState getSimulationState();

}

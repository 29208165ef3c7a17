package gecko.geckomagnetics.tasks;

import com.google.common.collect.ImmutableMap;

import gecko.geckomagnetics.cores.UniqueLeg;
import gecko.geckomagnetics.gui.guielements.MagneticComponentTypes;
import gecko.geckomagnetics.magcomponent.CentreLegTransformer;
import gecko.geckomagnetics.magcomponent.MagneticComponent;
import gecko.geckomagnetics.waveforms.CurrentVoltagePair;
import gecko.geckomagnetics.waveforms.Waveform;
import gecko.geckomagnetics.waveforms.WaveformCollection;

import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 *
 * A centre leg transformer task: calculation task for a GeckoMagnetics
 * transformer simulation.
 *
 * @see SingleMagneticComponentTask
 */
public class CentreLegTransformerTask   extends SingleMagneticComponentTask {

    /**
     * Class logger.
     */
    private static final Logger LOGGER = Logger.getLogger(CentreLegTransformerTask.class.getName());
    
    /**
     * The magnetics component associated with this task.
     */
    private CentreLegTransformer transformer = null;

    /**
     * The collection of waveforms, flux densities and mmfs for the various windings.
     *
     */
    private WaveformCollection waveforms = null;
    
    /**
     * Winding names.
     */
    private String[] names = new String[0];
    
    /**
     * Winding turns.
     */
    private int[] turns = new int[0];
    
    /**
     * Number of windings.
     */
    private int numWindings = 0;

    /**
     * Add the I and V waves to the map.
     */
    private ImmutableMap.Builder<CurrentVoltagePair,UniqueLeg> cvpsbl = ImmutableMap.builder();

    /**
     * Add the flux waves to the map.
     */
    private ImmutableMap.Builder<UniqueLeg,Waveform> fbl;

    /**
     * Add the MMF waves to the map.
     */
    private ImmutableMap.Builder<UniqueLeg,Waveform> mmbl;
    
    /**
     * Construct a CentreLegTransformerTask.
     *
     * @param taskID The task ID.
     */
    public CentreLegTransformerTask(String taskID) {
        super(taskID, MagneticComponentTypes.TRANSFORMER); //Super "Task"-object with transformer type
    }
    
    /**
     * Execute the calculation method for the task.
     *
     */
    @Override
    public void run(){
        // Flux and MMF waveforms must have been set with setFluxAndMMFWaveforms since the last
        // clearWaveforms. Otherwise this throws NullPointerException outside the try below, so the
        // exception leaves run instead of being logged.
        applyWaveformsToTransformer();
        try{
            if(constantTemp)
                transformer.calculateLossesNoThermalModel(ambTemp);
            else
                transformer.calculateLosses(ambTemp);
        }
        catch(Exception ex){
            // Runnable.run cannot throw checked exceptions, so loss calculation failures are only
            // logged here. calculateNoThreading passes them to its caller instead.
            LOGGER.log(Level.SEVERE, ex.toString(), ex);
        }
    }

    /**
     * Execute the calculation method for the task in
     * non-threaded operation mode.
     *
     * @throws Exception When the calculation is cancelled, or for
     * other error cases.
     *
     */
    @Override
    public void calculateNoThreading() throws Exception{
      
       // This has the same precondition as run: a component and flux/MMF waveforms must be set.
       // Any exception from here on propagates.
       applyWaveformsToTransformer();
       
       if(constantTemp)
            transformer.calculateLossesNoThermalModel(ambTemp);
        else
            transformer.calculateLosses(ambTemp);
    }

    /**
     * Calling the terminate calculation method of the transformer.
     */
    @Override
    public void cancelTask(){ transformer.stopCalculation(); }

    /**
     * Returns the CentreLegTransformer object associated with this task.
     *
     * @return The CentreLegTransformer object. Note that it may be a null
     * object if this method is called before the transformer has been
     * initialized.
     */
    @Override
    public CentreLegTransformer getComponent(){ return transformer;}

    /**
     * Sets the transformer object
     *
     * @param component The MagneticComponent to set. It must be of
     * CentreLegTransformer type. Otherwise, a ClassCastException will be
     * thrown.
     * @throws ClassCastException If trying to set an object of a class
     * different from CentreLegTransformer.
     */
    @Override
    public void setComponent(MagneticComponent component) throws ClassCastException{
        transformer = (CentreLegTransformer) component; //May throw ClassCastException!!
    }
    
    /**
     * Sets the waveforms for the task.
     *
     * @param waveForms The waveform collection
     */
    public void setWaveforms(WaveformCollection waveForms) {
        waveforms = waveForms;
    }

    /**
     * The arrays are kept by reference, not copied, and number is not checked against their
     * lengths.
     */
    public void setWindings(int number, String[] windingNames, int[] windingTurns){
        numWindings = number;
        names = windingNames;
        turns = windingTurns;
    }
    
    public String[] getWindingNames(){
        return names;
    }

    public int[] getWindingTurns(){
        return turns;
    }

    public int getNumberOfWindings(){
        return numWindings;
    }
    
    /**
     * Gets the results of the task as an array of doubles.
     *
     * @return Electrical figures of merit of the component
     * [Lmag, Lsigma, core losses, winding DC losses, ac conduction, skin and
     * proximity losses, windingCenter temperature, boxTopTemperature [Thermal parameters],
     * boxed volume [Volumetric parameters]]
     */
    @Override
    public double[] getResults(){
        // The index order is fixed and matches the getResults Javadoc. The inductor task returns 9
        // entries in a similar order without Lsigma.
        double[] results = new double[10];
        results[0] = transformer.Lmag;
        results[1] = transformer.Lsigma; 
        results[2] = transformer.getCoreLosses(); 
        results[3] = transformer._simulationResult.getWindingLossesDC(); 
        results[4] = transformer._simulationResult.getWindingLossesAcConduction();
        results[5] = transformer._simulationResult.getWindingLossesSkin(); 
        results[6] = transformer._simulationResult.getWindingLossesProx();
        double[] temperatures = transformer.getTemperatures();
        // This expects getTemperatures to return at least two values, winding centre first and box
        // top second.
        results[7] = temperatures[0];
        results[8] = temperatures[1];
        results[9] = transformer.calculateBoxedVolume();        
        return results;
    }

    /**
     * setComponent must have been called first. Unlike calculateLmagvsI, this and the other
     * delegating methods do not check for a null transformer.
     */
    @Override
    public boolean hasErrorMessages(){ return transformer.hasErrorMessage(); }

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
        // A null list gives "". For example, ["a", "b"] gives "a\n***\nb\n***\n".
        List<String> errors = transformer.getErrorMessages();
        String messages = "";
        if (errors!=null)
            for (String error : errors)
                messages += error+"\n***\n";
        return messages;
    }

    @Override
    public MagneticComponent.SimulationState getSimulationState() {
        return transformer.getSimulationState();
    }

    /**
     * This transposes the [L, I] pairs into two arrays. For example, [[2e-3, 1], [1.5e-3, 2]]
     * becomes [[2e-3, 1.5e-3], [1, 2]]. Each point needs at least two entries. It returns null if
     * no transformer is set.
     */
    public List<double[]> calculateLmagvsI(double maxCurrent){
        if( transformer!=null ){
            List<double[]> LIpoints = transformer.calculateLvsI(maxCurrent);
            double[] Lpoints = new double[ LIpoints.size() ];
            double[] Ipoints = new double[ LIpoints.size() ];
            int i=0;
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

    public String createReluctanceNetlist(String name, int centreNonLinearReluctanceSegments, int sideNonLinearReluctanceSegments, 
        String[] centreXPoints, String[] centreYPoints, String[] sideXPoints, String[] sideYPoints, String shuntFreq){
        

         return transformer.buildReluctanceNetlist(name, centreNonLinearReluctanceSegments, 
                 sideNonLinearReluctanceSegments, centreXPoints, centreYPoints, 
                 sideXPoints, sideYPoints, shuntFreq );
    }

    public void calculateStrayInductance(){
        transformer.calculateStrayInductance();
    }

    public int[] getTurns(){
        return transformer.getNumbersOfTurns();
    }

    public List<double[]> getCentreNonlinearFluxMMFCharacteristic(){
         return transformer.getCentreFluxMMFCharacteristic();
    }
    public List<double[]> getSideNonlinearFluxMMFCharacteristic(){
        return transformer.getSideFluxMMFCharacteristic();
    }
    public List<double[]> getTotalNonlinearFluxMMFCharacteristic(){
        return transformer.getTotalFluxMMFCharacteristic();
    }

    public void addCurrentVoltagePair(CurrentVoltagePair cvp){
        // ImmutableMap.Builder rejects duplicate keys when build() is called. Adding the same pair
        // twice makes applyWaveformsToTransformer throw IllegalArgumentException.
        cvpsbl.put(cvp, UniqueLeg.CENTER); // Add by default the CENTER leg to all cvps added in this manner
    }

    public void setFluxAndMMFWaveforms(Waveform leftMMF, Waveform centreMMF, Waveform rightMMF, Waveform leftFlux, Waveform centreFlux, Waveform rightFlux){
        // Fresh builders on every call let a second call replace the previous waveforms. Reusing
        // the old builders would put duplicate leg keys in them.
        fbl = ImmutableMap.builder();
        mmbl = ImmutableMap.builder();
        fbl.put(UniqueLeg.LEFT, leftFlux);
        fbl.put(UniqueLeg.CENTER, centreFlux);
        fbl.put(UniqueLeg.RIGHT, rightFlux);

        mmbl.put(UniqueLeg.LEFT, leftMMF);
        mmbl.put(UniqueLeg.CENTER, centreMMF);
        mmbl.put(UniqueLeg.RIGHT, rightMMF);
    }

    /**
     * Prepare for the next simulation task.
     */
    public void clearWaveforms(){ 
        // The current/voltage pairs start empty again. The flux and MMF builders stay null until
        // setFluxAndMMFWaveforms is called again.
        cvpsbl = ImmutableMap.builder();
        fbl = null;
        mmbl = null;
    }
    
    public void applyWaveformsToTransformer(){
        // Guava builders may be built more than once, so a task can be run repeatedly without
        // re-adding waveforms.
        transformer.setWaveforms(WaveformCollection.mmf(cvpsbl.build(), fbl.build(), mmbl.build()));
    }
}

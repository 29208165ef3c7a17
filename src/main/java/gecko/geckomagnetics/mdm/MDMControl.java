package gecko.geckomagnetics.mdm;

import gecko.geckomagnetics.GeckoMAGNETICS;
import gecko.geckomagnetics.TerminationErrorHandler;
import gecko.geckomagnetics.Workspace;
import gecko.geckomagnetics.cores.UniqueLeg;
import gecko.geckomagnetics.gui.guielements.MagneticComponentTypes;
import gecko.geckomagnetics.gui.results.SingleComponentProgressWindow;
import gecko.geckomagnetics.gui.results.SingleComponentResultsWindow;
import gecko.geckomagnetics.magcomponent.MagneticComponent;
import gecko.geckomagnetics.mdm.license.MDMLicenseFeatureSet;
import gecko.geckomagnetics.mdm.license.MDMLicenseLevel;
import gecko.geckomagnetics.tasks.CentreLegTransformerTask;
import gecko.geckomagnetics.tasks.SingleMagneticComponentTask;
import gecko.geckomagnetics.tasks.SinglePhaseInductorTask;
import gecko.geckomagnetics.tasks.TaskError;
import gecko.geckomagnetics.tasks.TaskState;
import gecko.geckomagnetics.waveforms.CurrentVoltagePair;
import gecko.geckomagnetics.waveforms.SinusoidalBaseWaveform;
import gecko.geckomagnetics.waveforms.Waveform;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Scanner;
import java.util.UUID;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.ImageIcon;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

public class MDMControl implements MDMExternalControl {
    
    private static final Logger LOGGER = Logger.getLogger(MDMControl.class.getName());
    
    //fields for the communication channel through memory-mapped files
    private MDMMemoryMappedFile _mmf = null;
    private boolean _accessEnabled = false;
    private long _connectionID = -1;
    private long _pid = -1;

    //fields for the magnetic design space backend
    private final Map<String, SingleMagneticComponentTask> _singleComponentTasks;
    private final Workspace _workspace;
    private final File _dbUpdateTrackingFile;
    private final List<String> _installedMagDBUpdates;
    
    public MDMControl(String licensePath, String licenseLevelString, String databasePath, String defaultComponentType) throws Exception {
        //set up the license feature set with the given license level
        MDMLicenseFeatureSet.getLicenseFeatureSet(formatLicensePath(licensePath),MDMLicenseLevel.getLevelFromString(licenseLevelString));
        //instantiate the collections of MDM tasks
        _singleComponentTasks = new HashMap<>();
        //set up the initial magnetic component type
        MagneticComponentTypes componentType;
        switch (defaultComponentType.trim().toLowerCase()) {
            case "transformer":
                componentType = MagneticComponentTypes.TRANSFORMER;
                break;
            case "2ph cm choke":
                componentType = MagneticComponentTypes.CM_CHOKE;
                break;
            case "multiwinding":
                componentType = MagneticComponentTypes.GENERAL;
                break;
            case "inductor": //fall through
            default:
                componentType = MagneticComponentTypes.INDUCTOR;
                break;
        }
        //set up the magnetic design space with the given database and default type
        File database = new File(databasePath);
        GeckoMAGNETICS.designSpace = new Workspace(database);
        GeckoMAGNETICS.designSpace.setMagType(componentType);
        _workspace = GeckoMAGNETICS.designSpace;
        //check for previous database updates
        _dbUpdateTrackingFile = checkForOrCreateMagDBUpdateTrackingFile(databasePath);
        _installedMagDBUpdates = readAlreadyInstalledMagDBUpdates();
    }
    
    private File checkForOrCreateMagDBUpdateTrackingFile(String databasePath) throws IOException {
        String updateTrackingFileName = "installed_magdb_updates.txt";
        File trackingFile = new File(databasePath+File.separator+updateTrackingFileName);
        if (trackingFile.exists()) {
            return trackingFile;
        } else {
            trackingFile.createNewFile();
            return trackingFile;
        }
    }
    
    private List<String> readAlreadyInstalledMagDBUpdates() throws FileNotFoundException {
        List<String> alreadyInstalledMagDBUpdates = new ArrayList<>();
        if (_dbUpdateTrackingFile.length() > 0) {
            Scanner fileReader = new Scanner(_dbUpdateTrackingFile);
            while (fileReader.hasNextLine()) {
                String installedUpdate = fileReader.nextLine();
                if (!installedUpdate.isEmpty()) {
                    alreadyInstalledMagDBUpdates.add(installedUpdate);
                }
            }
            fileReader.close();
        }
        return alreadyInstalledMagDBUpdates;
    }
    
    private String formatLicensePath(String licensePath) {
        File licenseFile = new File(licensePath);
        if (licenseFile.exists()) { //the absolute location of the file is given
            if (licenseFile.isDirectory()) {
                //specify that we want all files with a .lic extension in this directory
                return licensePath+File.separator+"*.lic";
            } else {
                //otherwise we assume that the pointed-to file is the actual license file
                return licensePath;
            }
        } else { //the file does not exist, has been given as a license string already?
            if (licensePath.contains("@")) { //maybe it is a license string, contains an "@" sign
                //we assume that the string is already correctly formatted
                return licensePath;
            } else {
                //we assume that this really was supposed to be a server string 
                //(no @ sign and doesn't indicate a valid file) but was just missing the "@" character
                return "@"+licensePath;
            }
        }
    }
    
    public void setPID(long pid) {
        _pid = pid;
    }
    
    private String generateSingleComponentTaskUUID() {
        boolean uniqueFound = false;
        String id = UUID.randomUUID().toString();
        while (!uniqueFound) {
            if (_singleComponentTasks.containsKey(id)) {
                id = UUID.randomUUID().toString();
            } else {
                uniqueFound = true;
            }
        }
        return id;
    }
    
    private void loadGUI() {
        GeckoMAGNETICS.waitForSplashScreen = true;
        _workspace.getInput();
        //wait until the GUI has been built
        try {
            while (!Workspace.finishedLoading) {
                Thread.sleep(1000);
            }
        } catch (InterruptedException ex) {
            LOGGER.log(Level.SEVERE, ex.toString(), ex);
        }
    }
    
    private void loadGUIInvisible() {
        GeckoMAGNETICS.waitForSplashScreen = true;
        _workspace.silentBuildGUI();
        //wait until the GUI has been built
        try {
            while (!Workspace.finishedLoading) {
                Thread.sleep(1000);
            }
        } catch (InterruptedException ex) {
            LOGGER.log(Level.SEVERE, ex.toString(), ex);
        }
    }
    
    private String convertArrayToString(double[] array) {
        String arrayString = "";
        for (int i=0; i<array.length; i++) {
            if (i == 0) {
                arrayString += (array[i]);
            } else {
                arrayString += ("," + array[i]);
            }
        }
        return arrayString;
    }
    
    private String convertArrayToString(int[] array) {
        String arrayString = "";
        for (int i=0; i<array.length; i++) {
            if (i == 0) {
                arrayString += (array[i]);
            } else {
                arrayString += ("," + array[i]);
            }
        }
        return arrayString;
    }
    
    @Override
    public String[] createNewSinglePhaseInductor(double maxCurrent) throws TaskError {
        //instantiate the new task
        SinglePhaseInductorTask newInductorTask = new SinglePhaseInductorTask(generateSingleComponentTaskUUID());
        //check if the right type of component is being designed
        if (_workspace.getMagType() != MagneticComponentTypes.INDUCTOR) {
            _workspace.setMagType(MagneticComponentTypes.INDUCTOR);
        }
        //check if the GUI is loaded
        if (!Workspace.finishedLoading) {
            loadGUI();
        }
        //show the task GUI
        _workspace.setNewSinglePhaseInductorTask(newInductorTask);
        //wait until the user is finished with the GUI
        try {
            while (newInductorTask.isGUIActive()) {
                Thread.sleep(1000);
            }
        } catch (InterruptedException ex) {
            LOGGER.log(Level.SEVERE, ex.toString(), ex);
        }
        //check if the task was indeed modified and whether the user cancelled the task
        if (newInductorTask.getState() == TaskState.NOT_MODIFIED) {
            return new String[]{"###CANCEL###","","",""};
        } else if (newInductorTask.getState() == TaskState.MODIFIED) {
            //the task has been modified so set it to READY
            newInductorTask.setState(TaskState.READY);
            //calculate the total non-linear flux vs MMF characteristic
            newInductorTask.calculateLvsI(maxCurrent);
            List<double[]> totFluxvsMMF = newInductorTask.getTotalNonlinearFluxMMFCharacteristic();
            //then store the task for later reference
            _singleComponentTasks.put(newInductorTask.getID(),newInductorTask);
            //and return the FPL info
            return new String[]{newInductorTask.getID(),  newInductorTask.getGMDFile(), 
                convertArrayToString(totFluxvsMMF.get(0)), convertArrayToString(totFluxvsMMF.get(1))};
        } else { //this can't happen
            throw new TaskError("Task is neither MODIFIED nor NOT_MODIFIED after user is finished with the GUI!");
        }
    }
    
    @Override
    public String[] editSinglePhaseInductor(String ID, String gmdFile, double maxCurrent) throws TaskError {
        //we are possibly editing an existing task
        SingleMagneticComponentTask task = _singleComponentTasks.get(ID);
        //check if the right type of component is being designed
        if (_workspace.getMagType() != MagneticComponentTypes.INDUCTOR) {
            _workspace.setMagType(MagneticComponentTypes.INDUCTOR);
        }
        //check if the GUI is loaded
        if (!Workspace.finishedLoading) {
            loadGUI();
        }
        //validate if the task exists and is of the correct type
        SinglePhaseInductorTask existingInductorTask;
        boolean taskExists;
        if (task == null || task.getType() != MagneticComponentTypes.INDUCTOR) {
            //if not, instantiate a new task and assign the given GMD file to it
            existingInductorTask = new SinglePhaseInductorTask(generateSingleComponentTaskUUID());
            existingInductorTask.setGMDFile(gmdFile);
            taskExists = false;
        } else {
            //otherwise we are editing a task, which means that we must cast the general task
            //into specific task for the right type of component
            existingInductorTask = (SinglePhaseInductorTask)task;
            taskExists = true;
        }
        //show the task GUI
        _workspace.setExistingSinglePhaseInductorTask(existingInductorTask);
        //wait until the user is finished with the GUI
        try {
            while (existingInductorTask.isGUIActive()) {
                Thread.sleep(1000);
            }
        } catch (InterruptedException ex) {
            LOGGER.log(Level.SEVERE, ex.toString(), ex);
        }
        //check if the task was indeed modified and whether the user cancelled the task
        if (existingInductorTask.getState() == TaskState.NOT_MODIFIED) {
            if (taskExists) {
                //mark the task as Ready again
                existingInductorTask.setState(TaskState.READY);
            } //though this task will not have been stored so it will be destroyed after exiting this method
            return new String[]{"###CANCEL###","","",""};
        } else if (existingInductorTask.getState() == TaskState.MODIFIED) {
            //the task has been modified so set it to READY
            existingInductorTask.setState(TaskState.READY);
            //calculate the teotal non-linear flux vs MMF characteristic
            existingInductorTask.calculateLvsI(maxCurrent);
            List<double[]> totFluxvsMMF = existingInductorTask.getTotalNonlinearFluxMMFCharacteristic();
            //then store the task for later reference
            if (!taskExists) {
                _singleComponentTasks.put(existingInductorTask.getID(),existingInductorTask);
            }
            //and return the FPL info
            return new String[]{existingInductorTask.getID(),  existingInductorTask.getGMDFile(), 
                convertArrayToString(totFluxvsMMF.get(0)), convertArrayToString(totFluxvsMMF.get(1))};
        } else { //this can't happen
            throw new TaskError("Task is neither MODIFIED nor NOT_MODIFIED after user is finished with the GUI!");
        }
    }
    
    @Override
    public String refreshSinglePhaseInductor(String ID, String gmdFile) throws TaskError {
        //check if a task already exists
        SingleMagneticComponentTask task = _singleComponentTasks.get(ID);
        //check if the GUI is loaded
        if (!Workspace.finishedLoading) {
            loadGUIInvisible();
        }
        
        if (task == null || task.getType() != MagneticComponentTypes.INDUCTOR) { //if not, create a new task for the given gmd file
            SinglePhaseInductorTask newInductorTask = new SinglePhaseInductorTask(generateSingleComponentTaskUUID());
            newInductorTask.setGMDFile(gmdFile);
            _workspace.buildSingleComponentFromTaskGMDFile(newInductorTask);
            if (newInductorTask.getState() == TaskState.MODIFIED) {
                //the task has been modified so set it to READY 
                newInductorTask.calculateLvsI(0);
                newInductorTask.setState(TaskState.READY);
                //then store the task for later reference
                _singleComponentTasks.put(newInductorTask.getID(),newInductorTask);
                //and return the task ID
                return newInductorTask.getID();
            } else {
                throw new TaskError("Error refreshing an MDM ID and building a component from a GMD definition!");
            }
        } else { //we don't want to overwrite the gmd
            return task.getID();
        }
    }
    
    @Override
    public String[] createOrEditSinglePhaseInductor(String ID, String gmdFile, boolean overwrite) throws TaskError {
        //check if a task already exists
        SingleMagneticComponentTask task = _singleComponentTasks.get(ID);
        //check if the GUI is loaded
        if (!Workspace.finishedLoading) {
            loadGUIInvisible();
        }
       
        boolean taskExists;
        boolean newTaskDifferent;
        if (task == null || task.getType() != MagneticComponentTypes.INDUCTOR) { //if not, create a new task for the given gmd file
            //flag that the task does not exist for further processing below
            taskExists = false;
            //and set the different flag to true since we must build the task in any case
            newTaskDifferent = true;
        } else { //we are possibly editing an existing task
            //flag that an existing task is involved
            taskExists = true;
            //get the gmd file from the existing task
            String existingGMD = task.getGMDFile();
            //check if is the same as the given gmd
            newTaskDifferent = !existingGMD.trim().equals(gmdFile.trim());
        }
        
        if (!taskExists || (taskExists && newTaskDifferent)) {
            SinglePhaseInductorTask newInductorTask;
            if (taskExists && overwrite) {
                //store the given task id for this newly created component
                newInductorTask = new SinglePhaseInductorTask(task.getID());
            } else {
                //create a new task with a unique id
                newInductorTask = new SinglePhaseInductorTask(generateSingleComponentTaskUUID());
            }
            newInductorTask.setGMDFile(gmdFile);
            _workspace.buildSingleComponentFromTaskGMDFile(newInductorTask);
            if (newInductorTask.getState() == TaskState.MODIFIED) {
                //the task has been modified so set it to READY, calculate the total non-linear flux vs MMF characteristic
                newInductorTask.calculateLvsI(0);
                List<double[]> totFluxvsMMF = newInductorTask.getTotalNonlinearFluxMMFCharacteristic();
                newInductorTask.setState(TaskState.READY);
                if (taskExists && overwrite) {
                    _singleComponentTasks.remove(task.getID());
                }
                _singleComponentTasks.put(newInductorTask.getID(),newInductorTask);
                //and return the FPL info
                return new String[]{newInductorTask.getID(),  newInductorTask.getGMDFile(), 
                    convertArrayToString(totFluxvsMMF.get(0)), convertArrayToString(totFluxvsMMF.get(1))};
            } else {
                throw new TaskError("Error creating/editing a single phase inductor and building a component from a GMD definition!");
            }
        } else { //build the GMD for what is already there
            ((SinglePhaseInductorTask)task).calculateLvsI(0);
            List<double[]> totFluxvsMMF = ((SinglePhaseInductorTask)task).getTotalNonlinearFluxMMFCharacteristic();
            return new String[]{task.getID(),  task.getGMDFile(), 
                convertArrayToString(totFluxvsMMF.get(0)), convertArrayToString(totFluxvsMMF.get(1))};
        }
    }
    
    @Override
    public void setSinglePhaseInductorWaveforms(String ID, double[] timeSeries, 
            float[] voltageSeries, float[] currentSeries, int waveformType, double hfFrequency) throws TaskError {
        //validate whether a task with the provided ID exists and is of the correct type
        SingleMagneticComponentTask task = _singleComponentTasks.get(ID);
        if (task == null) {
            throw new TaskError("Component with ID "+ID+" does not exist!");
        } else if (task.getType() != MagneticComponentTypes.INDUCTOR) {
            throw new TaskError("Component with ID "+ID+" is not a single phase inductor!");
        } else {
            //cast the task to the correct type
            SinglePhaseInductorTask inductorTask = (SinglePhaseInductorTask)task;
            boolean isSinusoidal, isRectified;
            SinusoidalBaseWaveform.HFRipple hasHFRipple;
            switch (waveformType) {
                case 0: //auto detect feature, not yet implemented
                    throw new TaskError("Autodetect feature not yet implemented!");
                case 1: //non-periodic, then numerical Fourier must be performed to obtain the main/fundamental frequency
                    isSinusoidal = false;
                    isRectified = false;
                    hasHFRipple = SinusoidalBaseWaveform.HFRipple.NO_HF_RIPPLE;
                    break;
                case 2:
                    //main frequency + full harmonic series
                    isSinusoidal = true;
                    isRectified = false;
                    hasHFRipple = SinusoidalBaseWaveform.HFRipple.NO_HF_RIPPLE;
                    break;
                case 3: //this also implies full harmonic series for the rectified signal
                    isSinusoidal = true;
                    isRectified = true;
                    hasHFRipple = SinusoidalBaseWaveform.HFRipple.NO_HF_RIPPLE;                
                    break;
                case 4: //this implies full harmonic series
                    isSinusoidal = true;
                    isRectified = false;
                    hasHFRipple = SinusoidalBaseWaveform.HFRipple.HAS_HF_RIPPLE;
                    break;
                case 5: //this implies full harmonic series for the rectified signal
                    isSinusoidal = true;
                    isRectified = true;
                    hasHFRipple = SinusoidalBaseWaveform.HFRipple.HAS_HF_RIPPLE;
                    break;
                default: //for the others, we assume simple sine plus harmonic series without high-frequency ripple
                    isSinusoidal = true;
                    isRectified = false;
                    hasHFRipple = SinusoidalBaseWaveform.HFRipple.NO_HF_RIPPLE;
                    break;
            }
            Waveform voltage = createWaveform("Voltage (V)",Waveform.UnitType.VOLTAGE,timeSeries,voltageSeries, isSinusoidal,isRectified,hasHFRipple,hfFrequency);
            Waveform current = createWaveform("Current (I)",Waveform.UnitType.CURRENT,timeSeries,currentSeries, isSinusoidal,isRectified,hasHFRipple,hfFrequency);
            inductorTask.setVoltageWaveform(voltage);
            inductorTask.setCurrentWaveform(current);
        }
    }
    
    @Override
    public void setSinglePhaseInductorWaveforms(String ID, double[] timeSeries, 
            float[] voltageSeries, float[] currentSeries, float[] fluxDensitySeries, int waveformType, double hfFrequency) throws TaskError {
        //validate whether a task with the provided ID exists and is of the correct type
        SingleMagneticComponentTask task = _singleComponentTasks.get(ID);
        if (task == null) {
            throw new TaskError("Component with ID "+ID+" does not exist!");
        } else if (task.getType() != MagneticComponentTypes.INDUCTOR) {
            throw new TaskError("Component with ID "+ID+" is not a single phase inductor!");
        } else {
            //cast the task to the correct type
            SinglePhaseInductorTask inductorTask = (SinglePhaseInductorTask)task;
            boolean isSinusoidal, isRectified;
            SinusoidalBaseWaveform.HFRipple hasHFRipple;
            switch (waveformType) {
                case 0: //auto detect feature, not yet implemented
                    throw new TaskError("Autodetect feature not yet implemented!");
                case 1: //non-periodic, then numerical Fourier must be performed to obtain the main/fundamental frequency
                    isSinusoidal = false;
                    isRectified = false;
                    hasHFRipple = SinusoidalBaseWaveform.HFRipple.NO_HF_RIPPLE;
                    break;
                case 2:
                    //main frequency + full harmonic series
                    isSinusoidal = true;
                    isRectified = false;
                    hasHFRipple = SinusoidalBaseWaveform.HFRipple.NO_HF_RIPPLE;
                    break;
                case 3: //this also implies full harmonic series for the rectified signal
                    isSinusoidal = true;
                    isRectified = true;
                    hasHFRipple = SinusoidalBaseWaveform.HFRipple.NO_HF_RIPPLE;                
                    break;
                case 4: //this implies full harmonic series
                    isSinusoidal = true;
                    isRectified = false;
                    hasHFRipple = SinusoidalBaseWaveform.HFRipple.HAS_HF_RIPPLE;
                    break;
                case 5: //this implies full harmonic series for the rectified signal
                    isSinusoidal = true;
                    isRectified = true;
                    hasHFRipple = SinusoidalBaseWaveform.HFRipple.HAS_HF_RIPPLE;
                    break;
                default: //for the others, we assume simple sine plus harmonic series without high-frequency ripple
                    isSinusoidal = true;
                    isRectified = false;
                    hasHFRipple = SinusoidalBaseWaveform.HFRipple.NO_HF_RIPPLE;
                    break;
            }
            Waveform voltage = createWaveform("Voltage (V)",Waveform.UnitType.VOLTAGE,timeSeries,voltageSeries, isSinusoidal,isRectified,hasHFRipple,hfFrequency);
            Waveform current = createWaveform("Current (I)",Waveform.UnitType.CURRENT,timeSeries,currentSeries, isSinusoidal,isRectified,hasHFRipple,hfFrequency);
            Waveform fluxDensity = createWaveform("Flux Density (B)",Waveform.UnitType.FLUXDENSITY,timeSeries,fluxDensitySeries, isSinusoidal,isRectified,hasHFRipple,hfFrequency);
            inductorTask.setVoltageWaveform(voltage);
            inductorTask.setCurrentWaveform(current);
            inductorTask.setFluxDensityWaveform(fluxDensity);
        }
    }
    
    @Override
    public void setSinglePhaseInductorCurrentFFT(String ID, double[] FFT_amplitude, double[] FFT_phase, double[] FFT_realPart, double[] FFT_imaginaryPart) throws TaskError {
        //validate whether a task with the provided ID exists and is of the correct type
        SingleMagneticComponentTask task = _singleComponentTasks.get(ID);
        if (task == null) {
            throw new TaskError("Component with ID "+ID+" does not exist!");
        } else if (task.getType() != MagneticComponentTypes.INDUCTOR) {
            throw new TaskError("Component with ID "+ID+" is not a single phase inductor!");
        } else {
            //downcast to the correct type
            SinglePhaseInductorTask inductorTask = (SinglePhaseInductorTask)task;
            inductorTask.setCurrentFFT(FFT_amplitude, FFT_phase, FFT_realPart, FFT_imaginaryPart);
        }
    }
    
    @Override
    public void setSinglePhaseInductorFluxDensityFFT(String ID, double[] FFT_amplitude, double[] FFT_phase, double[] FFT_realPart, double[] FFT_imaginaryPart) throws TaskError {
        //validate whether a task with the provided ID exists and is of the correct type
        SingleMagneticComponentTask task = _singleComponentTasks.get(ID);
        if (task == null) {
            throw new TaskError("Component with ID "+ID+" does not exist!");
        } else if (task.getType() != MagneticComponentTypes.INDUCTOR) {
            throw new TaskError("Component with ID "+ID+" is not a single phase inductor!");
        } else {
            //downcast to the correct type
            SinglePhaseInductorTask inductorTask = (SinglePhaseInductorTask)task;
            inductorTask.setFluxDensityFFT(FFT_amplitude, FFT_phase, FFT_realPart, FFT_imaginaryPart);
        }
    }
    
    @Override
    public String evaluateComponent(final String ID) throws TaskError {
        //validate whether a task with the provided ID exists and is of a valid type
        final SingleMagneticComponentTask task = _singleComponentTasks.get(ID);
        //create a progress window
        final SingleComponentProgressWindow progressSingle = new SingleComponentProgressWindow(task);
        if (task != null) {
            try {
                //display the progress window
                SwingUtilities.invokeLater(new Runnable() {
                    @Override
                    public void run() {
                        progressSingle.setVisible(true);
                    }
                });
                //calculate all magnetic component data
                task.calculateNoThreading();
                //check for errors during calculations
                if (task.hasErrorMessages()) {
                    //extract the error related messages from the task 
                    final String errors = task.getErrorMessages();
                    //display these accumulated error messages in the window
                    if (progressSingle != null) {
                        SwingUtilities.invokeLater(new Runnable() {
                            @Override
                            public void run() {
                                progressSingle.setErrorMessage(errors);
                            }
                        });
                    }
                    //there is some error during the simulation
                    throw new TaskError("Error during loss calculation:\n"+errors);
                } else {
                    //close the progress window
                    if (progressSingle != null) {
                        SwingUtilities.invokeLater(new Runnable() {
                            @Override
                            public void run() {
                                progressSingle.finished();
                            }
                        });
                    }
                    if (task.getSimulationState() == MagneticComponent.SimulationState.SUCCESS) {
                        //and return the sign of success or lack thereof
                        return "OK: Loss calculation for "+ID+" completed successfully";
                    } else if (task.getSimulationState() == MagneticComponent.SimulationState.CANCELLED) {
                        return "Stopped: Loss calculation for "+ID+" has been cancelled";
                    } else if (task.getSimulationState() == MagneticComponent.SimulationState.SCHROEDINGER) {
                        return "Strange: Loss calculation for "+ID+" appears not to have run, or have been reset";
                    } else {
                        return "Error: Loss calculation for "+ID+" has failed: "+task.getSimulationState().toString();
                    }
                }
            } catch (Exception ex) {
                //display the accumulated error messages in the window
                if (progressSingle != null) {
                    progressSingle.setErrorMessage(ex.getMessage());
                }
                //there is some error during the simulation
                LOGGER.log(Level.SEVERE, ex.getMessage(), ex);
                throw new TaskError("Error during loss calculation:\n"+ex.getMessage());
            }
        } else {
            throw new TaskError("Component with ID "+ID+" does not exist!");
        }
    }
    
    @Override
    public double[] getSinglePhaseInductorResults(String ID) {
        //check if a task already exists
        SingleMagneticComponentTask task = _singleComponentTasks.get(ID);
        if (task == null) {
            return null;
        } else if (task.getType() != MagneticComponentTypes.INDUCTOR) {
            return null;
        } else {
            //return the oeverall set of results
            return task.getResults();
        }
    }
    
    @Override
    public double[] getSinglePhaseInductorTurnsAndFluxDensity(String ID) {
        //check if a task already exists
        SingleMagneticComponentTask task = _singleComponentTasks.get(ID);
        if (task == null) {
            return null;
        } else if (task.getType() != MagneticComponentTypes.INDUCTOR) {
            return null;
        } else {
            //return turns and flux density
            return ((SinglePhaseInductorTask)task).getTurnsAndFluxDensity();
        }
    }
    
    @Override
    public void setName(String ID, String name) throws TaskError {
        //check if a task already exists
        SingleMagneticComponentTask task = _singleComponentTasks.get(ID);
        if (task != null) {
            //set the name of the task and its component
            task.setName(name);
        } else {
            throw new TaskError("Component with ID "+ID+" does not exist!");
        }
    }
    
    @Override
    public void displaySingleComponentResults(final String ID, final String dataGroup) throws TaskError {
        //check if a task already exists
        final SingleMagneticComponentTask task = _singleComponentTasks.get(ID);
        if (task != null) {
            SwingUtilities.invokeLater(new Runnable() {
                @Override
                public void run() {
                    final SingleComponentResultsWindow results = new SingleComponentResultsWindow("MDM Results for "+task.getName()+" ("+dataGroup+")", 
                            task.getComponent());
                    results.setVisible(true);
                    //MAKE THE FRAME COME ON TOP OF ALL OTHER WINDOWS
                    results.setExtendedState(JFrame.ICONIFIED);
                    results.setExtendedState(JFrame.NORMAL);
                    results.toFront();
                    results.repaint();
                }
            });
        } else {
            throw new TaskError("Component with ID "+ID+" does not exist!");
        }
    }
    
    @Override
    public void saveSingleComponentResultsToFile(final String ID, final String dataGroup, final String identifier, final String path) throws TaskError {
        //check if a task already exists
        final SingleMagneticComponentTask task = _singleComponentTasks.get(ID);
        if (task != null) {
            final String idPrefix = task.getName()+"_"+dataGroup+"_"+identifier;
            SwingUtilities.invokeLater(new Runnable() {
                @Override
                public void run() {
                    final SingleComponentResultsWindow results = new SingleComponentResultsWindow("MDM Results for "+task.getName()+" ("+dataGroup+")", 
                            task.getComponent());
                    results.setVisible(true);
                    results.saveResultsAsPNGs(idPrefix, path);
                    results.setVisible(false);
                    results.dispose();
                }
            });
        } else {
            throw new TaskError("Component with ID "+ID+" does not exist!");
        }
    }
    
    @Override
    public String[] createNewCentreLegTransformer(String[] windingNames, int[] windingTurns) throws TaskError {
        //instantiate the new task
        CentreLegTransformerTask newTransformerTask = new CentreLegTransformerTask(generateSingleComponentTaskUUID());
        //check if the right type of component is being designed
        if (_workspace.getMagType() != MagneticComponentTypes.TRANSFORMER) {
            _workspace.setMagType(MagneticComponentTypes.TRANSFORMER);
        }
        //check if the GUI is loaded
        if (!Workspace.finishedLoading) {
            loadGUI();
        }
        newTransformerTask.setWindings(windingNames.length, windingNames, windingTurns);
        //show the task GUI
        _workspace.setNewCentreLegTransformerTask(newTransformerTask);
        //wait until the user is finished with the GUI
        try {
            while (newTransformerTask.isGUIActive()) {
                Thread.sleep(1000);
            }
        } catch (InterruptedException ex) {
            LOGGER.log(Level.SEVERE, ex.toString(), ex);
        }
        //check if the task was indeed modified and whether the user cancelled the task
        if (newTransformerTask.getState() == TaskState.NOT_MODIFIED) {
            return new String[]{"###CANCEL###","","","","","","","","","","",""};
        } else if (newTransformerTask.getState() == TaskState.MODIFIED) {
            //the task has been modified so set it to READY
            newTransformerTask.setState(TaskState.READY);
            //calculate the total non-linear flux vs MMF characteristic
            newTransformerTask.calculateLmagvsI(0);
            List<double[]> totFluxvsMMF = newTransformerTask.getTotalNonlinearFluxMMFCharacteristic();
            newTransformerTask.calculateStrayInductance();
            double Lmag = newTransformerTask.getComponent().Lmag;
            double Lsigma = newTransformerTask.getComponent().Lsigma;
            double[][] RdcAndTemp = newTransformerTask.getComponent().getRDCs();
            double[] Rdc = new double[RdcAndTemp.length];
            for (int i=0; i<RdcAndTemp.length; i++) {
                Rdc[i] = RdcAndTemp[i][0];
            }
            int[] turns = newTransformerTask.getTurns();
            List<double[]> centreMMFvsFlux = newTransformerTask.getCentreNonlinearFluxMMFCharacteristic();
            List<double[]> sideMMFvsFlux = newTransformerTask.getSideNonlinearFluxMMFCharacteristic();
            //then store the task for later reference
            _singleComponentTasks.put(newTransformerTask.getID(),newTransformerTask);
            //and return the FPL info
            return new String[]{newTransformerTask.getID(), newTransformerTask.getGMDFile(), 
                convertArrayToString(totFluxvsMMF.get(0)), convertArrayToString(totFluxvsMMF.get(1)),
                Double.toString(Lmag), Double.toString(Lsigma), convertArrayToString(Rdc), convertArrayToString(turns),
                convertArrayToString(centreMMFvsFlux.get(0)), convertArrayToString(centreMMFvsFlux.get(1)),
                convertArrayToString(sideMMFvsFlux.get(0)), convertArrayToString(sideMMFvsFlux.get(1))};
        } else { //this can't happen
            throw new TaskError("Task is neither MODIFIED nor NOT_MODIFIED after user is finished with the GUI!");
        }
    }
    
    @Override
    public String[] editCentreLegTransformer(String ID, String gmdFile, String[] windingNames, int[] windingTurns) throws TaskError {
        //we are possibly editing an existing task
        SingleMagneticComponentTask task = _singleComponentTasks.get(ID);
        //check if the right type of component is being designed
        if (_workspace.getMagType() != MagneticComponentTypes.TRANSFORMER) {
            _workspace.setMagType(MagneticComponentTypes.TRANSFORMER);
        }
        //check if the GUI is loaded
        if (!Workspace.finishedLoading) {
            loadGUI();
        }
        //validate if the task exists and is of the correct type
        CentreLegTransformerTask existingTransformerTask;
        boolean taskExists;
        if (task == null || task.getType() != MagneticComponentTypes.TRANSFORMER) {
            //if not, instantiate a new task and assign the given GMD file to it
            existingTransformerTask = new CentreLegTransformerTask(generateSingleComponentTaskUUID());
            existingTransformerTask.setGMDFile(gmdFile);
            taskExists = false;
        } else {
            //otherwise we are editing a task, which means that we must cast the general task
            //into specific task for the right type of component
            existingTransformerTask = (CentreLegTransformerTask)task;
            taskExists = true;
        }
        existingTransformerTask.setWindings(windingNames == null ? 0 : windingNames.length, windingNames, windingTurns);
        //show the task GUI
        _workspace.setExistingCentreLegTransformerTask(existingTransformerTask);
        //wait until the user is finished with the GUI
        try {
            while (existingTransformerTask.isGUIActive()) {
                Thread.sleep(1000);
            }
        } catch (InterruptedException ex) {
            LOGGER.log(Level.SEVERE, ex.toString(), ex);
        }
        //check if the task was indeed modified and whether the user cancelled the task
        if (existingTransformerTask.getState() == TaskState.NOT_MODIFIED) {
            if (taskExists) {
                //mark the task as Ready again
                existingTransformerTask.setState(TaskState.READY);
            } //though this task will not have been stored so it will be destroyed after exiting this method
            return new String[]{"###CANCEL###","","","","","","","","","","",""};
        } else if (existingTransformerTask.getState() == TaskState.MODIFIED) {
            //the task has been modified so set it to READY
            existingTransformerTask.setState(TaskState.READY);
            //calculate the teotal non-linear flux vs MMF characteristic
            existingTransformerTask.calculateLmagvsI(0);
            List<double[]> totFluxvsMMF = existingTransformerTask.getTotalNonlinearFluxMMFCharacteristic();
            existingTransformerTask.calculateStrayInductance();
            double Lmag = existingTransformerTask.getComponent().Lmag;
            double Lsigma = existingTransformerTask.getComponent().Lsigma;
            double[][] RdcAndTemp = existingTransformerTask.getComponent().getRDCs();
            double[] Rdc = new double[RdcAndTemp.length];
            for (int i=0; i<RdcAndTemp.length; i++) {
                Rdc[i] = RdcAndTemp[i][0];
            }
            int[] turns = existingTransformerTask.getTurns();
            List<double[]> centreMMFvsFlux = existingTransformerTask.getCentreNonlinearFluxMMFCharacteristic();
            List<double[]> sideMMFvsFlux = existingTransformerTask.getSideNonlinearFluxMMFCharacteristic();
            //then store the task for later reference
            if (!taskExists) {
                _singleComponentTasks.put(existingTransformerTask.getID(),existingTransformerTask);
            }
            //and return the FPL info
            return new String[]{existingTransformerTask.getID(),  existingTransformerTask.getGMDFile(), 
                convertArrayToString(totFluxvsMMF.get(0)), convertArrayToString(totFluxvsMMF.get(1)),
                Double.toString(Lmag), Double.toString(Lsigma), convertArrayToString(Rdc), convertArrayToString(turns),
                convertArrayToString(centreMMFvsFlux.get(0)), convertArrayToString(centreMMFvsFlux.get(1)),
                convertArrayToString(sideMMFvsFlux.get(0)), convertArrayToString(sideMMFvsFlux.get(1))};
        } else { //this can't happen
            throw new TaskError("Task is neither MODIFIED nor NOT_MODIFIED after user is finished with the GUI!");
        }
    }
    
    @Override
    public String refreshCentreLegTransformer(String ID, String gmdFile) throws TaskError {
        //check if a task already exists
        SingleMagneticComponentTask task = _singleComponentTasks.get(ID);
        //check if the GUI is loaded
        if (!Workspace.finishedLoading) {
            //ensure that the GUI is loaded
            loadGUIInvisible();
        }
        if (task == null || task.getType() != MagneticComponentTypes.TRANSFORMER) { //if not, create a new task for the given gmd file
            CentreLegTransformerTask newTransformerTask = new CentreLegTransformerTask(generateSingleComponentTaskUUID());
            newTransformerTask.setGMDFile(gmdFile);
            _workspace.buildSingleComponentFromTaskGMDFile(newTransformerTask);
            if (newTransformerTask.getState() == TaskState.MODIFIED) {
                //the task has been modified so perform some calculations, and then store the task for later reference
                newTransformerTask.calculateLmagvsI(0);
                newTransformerTask.getCentreNonlinearFluxMMFCharacteristic();
                newTransformerTask.getSideNonlinearFluxMMFCharacteristic();
                newTransformerTask.setState(TaskState.READY);
                _singleComponentTasks.put(newTransformerTask.getID(),newTransformerTask);
                //calculate the stray inductance
                newTransformerTask.calculateStrayInductance();
                //and return the task ID
                return newTransformerTask.getID();
            } else {
                throw new TaskError("Error refreshing an MDM ID and building a component from a GMD definition!");
            }
        } else { //we don't want to overwrite the gmd
            return task.getID();
        }
    }
    
    @Override
    public String[] createOrEditCentreLegTransformer(String ID, String gmdFile, String[] windingNames, int[] windingTurns, boolean overwrite) throws TaskError {
        //check if a task already exists
        SingleMagneticComponentTask task = _singleComponentTasks.get(ID);
        //check if the GUI is loaded
        if (!Workspace.finishedLoading) {
            //ensure that the GUI is loaded
            loadGUIInvisible();
        }
       
        boolean taskExists;
        boolean newTaskDifferent;
        CentreLegTransformerTask newTransformerTask;
        if (task == null || task.getType() != MagneticComponentTypes.TRANSFORMER) { //if not, create a new task for the given gmd file
            //flag that the task does not exist for further processing below
            taskExists = false;
            //and set the different flag to true since we must build the task in any case
            newTaskDifferent = true;
        } else { //we are possibly editing an existing task
            //flag that an existing task is involved
            taskExists = true;
            //get the gmd file from the existing task
            String existingGMD = task.getGMDFile();
            //check if is the same as the given gmd
            newTaskDifferent = !existingGMD.trim().equals(gmdFile.trim());
        }
        if (!taskExists || (taskExists && newTaskDifferent)) {
            if (taskExists && overwrite) {
                //store the given task id for this newly created component
                newTransformerTask = new CentreLegTransformerTask(task.getID());
            } else {
                //create a new task with a unique id
                newTransformerTask = new CentreLegTransformerTask(generateSingleComponentTaskUUID());
            }
            newTransformerTask.setGMDFile(gmdFile);
            _workspace.buildSingleComponentFromTaskGMDFile(newTransformerTask);
            if (newTransformerTask.getState() == TaskState.MODIFIED) {
                //set the task to Ready
                newTransformerTask.setState(TaskState.READY);
                //and store it for later reference
                if (taskExists && overwrite) {
                    _singleComponentTasks.remove(task.getID());
                }
                _singleComponentTasks.put(newTransformerTask.getID(),newTransformerTask);
            } else {
                throw new TaskError("Error creating/editing a centre leg transformer and building a component from a GMD definition!");
            }
        } else { //task does already exist
            //simply set the given task to newTransformerTask
            newTransformerTask = (CentreLegTransformerTask)task;
        }
        //calculate the teotal non-linear flux vs MMF characteristic
        newTransformerTask.calculateLmagvsI(0);
        List<double[]> totFluxvsMMF = newTransformerTask.getTotalNonlinearFluxMMFCharacteristic();
        //calculate the leakage inductance before it is read
        newTransformerTask.calculateStrayInductance();
        double Lmag = newTransformerTask.getComponent().Lmag;
        double Lsigma = newTransformerTask.getComponent().Lsigma;
        double[][] RdcAndTemp = newTransformerTask.getComponent().getRDCs();
        double[] Rdc = new double[RdcAndTemp.length];
        for (int i=0; i<RdcAndTemp.length; i++) {
            Rdc[i] = RdcAndTemp[i][0];
        }
        int[] turns = newTransformerTask.getTurns();
        List<double[]> centreMMFvsFlux = newTransformerTask.getCentreNonlinearFluxMMFCharacteristic();
        List<double[]> sideMMFvsFlux = newTransformerTask.getSideNonlinearFluxMMFCharacteristic();
        //and return the FPL info
        return new String[]{newTransformerTask.getID(),  newTransformerTask.getGMDFile(), 
            convertArrayToString(totFluxvsMMF.get(0)), convertArrayToString(totFluxvsMMF.get(1)),
            Double.toString(Lmag), Double.toString(Lsigma), convertArrayToString(Rdc), convertArrayToString(turns),
            convertArrayToString(centreMMFvsFlux.get(0)), convertArrayToString(centreMMFvsFlux.get(1)),
            convertArrayToString(sideMMFvsFlux.get(0)), convertArrayToString(sideMMFvsFlux.get(1))};
    }
    
    @Override
    public String buildCentreLegTransformerReluctanceModel(String ID, String name, int centreNonLinearReluctanceSegments,
            int sideNonLinearReluctanceSegments, String[] centreXPoints, String[] centreYPoints, String[] sideXPoints, String[] sideYPoints, String shuntFreq) {
        //obtain the current transformer task
        SingleMagneticComponentTask task = _singleComponentTasks.get(ID);
        if (task == null) {
            LOGGER.log(Level.WARNING, "task is null");
            return null;
        } else if (task.getType() != MagneticComponentTypes.TRANSFORMER) {
            LOGGER.log(Level.WARNING, "task is not a transformer");
            return null;
        }
        //downcast to the correct type
        CentreLegTransformerTask transformerTask = (CentreLegTransformerTask)task;
        //generate the netlist for the reluctance model
        String netlist = transformerTask.createReluctanceNetlist(name, centreNonLinearReluctanceSegments,
            sideNonLinearReluctanceSegments, centreXPoints, centreYPoints, sideXPoints, sideYPoints, shuntFreq);
        return netlist;
    }

    @Override
    public void setCentreLegTransformerWindingCurrentVoltagePair(String ID, String windingName, double[] timeSeries,
            float[] voltageSeries, float[] currentSeries, int waveformType, double hfFrequency) throws TaskError {
        //validate whether a task with the provided ID exists and is of the correct type
        SingleMagneticComponentTask task = _singleComponentTasks.get(ID);
        if (task == null) {
            throw new TaskError("Component with ID "+ID+" does not exist!");
        } else if (task.getType() != MagneticComponentTypes.TRANSFORMER) {
            throw new TaskError("Component with ID "+ID+" is not a centre-leg transformer!");
        } else {
            //cast the task to the correct type
            CentreLegTransformerTask transformerTask = (CentreLegTransformerTask)task;
            boolean isSinusoidal, isRectified;
            SinusoidalBaseWaveform.HFRipple hasHFRipple;
            switch (waveformType) {
                case 0: //auto detect feature, not yet implemented
                    throw new TaskError("Autodetect feature not yet implemented!");
                case 1: //non-periodic, then numerical Fourier must be performed to obtain the main/fundamental frequency
                    isSinusoidal = false;
                    isRectified = false;
                    hasHFRipple = SinusoidalBaseWaveform.HFRipple.NO_HF_RIPPLE;
                    break;
                case 2:
                    //main frequency + full harmonic series
                    isSinusoidal = true;
                    isRectified = false;
                    hasHFRipple = SinusoidalBaseWaveform.HFRipple.NO_HF_RIPPLE;
                    break;
                case 3: //this also implies full harmonic series for the rectified signal
                    isSinusoidal = true;
                    isRectified = true;
                    hasHFRipple = SinusoidalBaseWaveform.HFRipple.NO_HF_RIPPLE;                
                    break;
                case 4: //this implies full harmonic series
                    isSinusoidal = true;
                    isRectified = false;
                    hasHFRipple = SinusoidalBaseWaveform.HFRipple.HAS_HF_RIPPLE;
                    break;
                case 5: //this implies full harmonic series for the rectified signal
                    isSinusoidal = true;
                    isRectified = true;
                    hasHFRipple = SinusoidalBaseWaveform.HFRipple.HAS_HF_RIPPLE;
                    break;
                default: //for the others, we assume simple sine plus harmonic series without high-frequency ripple
                    isSinusoidal = true;
                    isRectified = false;
                    hasHFRipple = SinusoidalBaseWaveform.HFRipple.NO_HF_RIPPLE;
                    break;
            }
            CurrentVoltagePair currentVoltagePair = createWindingCurrentVoltagePair(windingName, timeSeries, voltageSeries, currentSeries, isSinusoidal, isRectified, hasHFRipple, hfFrequency);
            transformerTask.addCurrentVoltagePair(currentVoltagePair);
        }
    }

    @Override
    public void setCentreLegMMFAndFluxWaveforms(String ID, double[] timeSeries, float[] mmfSeries,
            float[] leftFluxSeries, float[] centreFluxSeries, float[] rightFluxSeries, int waveformType, double hfFrequency) throws TaskError {
        //validate whether a task with the provided ID exists and is of the correct type
        SingleMagneticComponentTask task = _singleComponentTasks.get(ID);
        if (task == null) {
            throw new TaskError("Component with ID "+ID+" does not exist!");
        } else if (task.getType() != MagneticComponentTypes.TRANSFORMER) {
            throw new TaskError("Component with ID "+ID+" is not a centre-leg transformer!");
        } else {
            //cast the task to the correct type
            CentreLegTransformerTask transformerTask = (CentreLegTransformerTask)task;
            //clear the existing waveforms from the component, if there are any
            transformerTask.clearWaveforms();
            boolean isSinusoidal, isRectified;
            SinusoidalBaseWaveform.HFRipple hasHFRipple;
            switch (waveformType) {
                case 0: //auto detect feature, not yet implemented
                    throw new TaskError("Autodetect feature not yet implemented!");
                case 1: //non-periodic, then numerical Fourier must be performed to obtain the main/fundamental frequency
                    isSinusoidal = false;
                    isRectified = false;
                    hasHFRipple = SinusoidalBaseWaveform.HFRipple.NO_HF_RIPPLE;
                    break;
                case 2:
                    //main frequency + full harmonic series
                    isSinusoidal = true;
                    isRectified = false;
                    hasHFRipple = SinusoidalBaseWaveform.HFRipple.NO_HF_RIPPLE;
                    break;
                case 3: //this also implies full harmonic series for the rectified signal
                    isSinusoidal = true;
                    isRectified = true;
                    hasHFRipple = SinusoidalBaseWaveform.HFRipple.NO_HF_RIPPLE;                
                    break;
                case 4: //this implies full harmonic series
                    isSinusoidal = true;
                    isRectified = false;
                    hasHFRipple = SinusoidalBaseWaveform.HFRipple.HAS_HF_RIPPLE;
                    break;
                case 5: //this implies full harmonic series for the rectified signal
                    isSinusoidal = true;
                    isRectified = true;
                    hasHFRipple = SinusoidalBaseWaveform.HFRipple.HAS_HF_RIPPLE;
                    break;
                default: //for the others, we assume simple sine plus harmonic series without high-frequency ripple
                    isSinusoidal = true;
                    isRectified = false;
                    hasHFRipple = SinusoidalBaseWaveform.HFRipple.NO_HF_RIPPLE;
                    break;
            }
            //set up the MMF and flux waveforms
            Waveform leftMMF = createReluctanceModelMMFWaveform(UniqueLeg.LEFT, timeSeries, mmfSeries, isSinusoidal, isRectified, hasHFRipple, hfFrequency);
            Waveform centreMMF = createReluctanceModelMMFWaveform(UniqueLeg.CENTER, timeSeries, mmfSeries, isSinusoidal, isRectified, hasHFRipple, hfFrequency);
            Waveform rightMMF = createReluctanceModelMMFWaveform(UniqueLeg.RIGHT, timeSeries, mmfSeries, isSinusoidal, isRectified, hasHFRipple, hfFrequency);
            Waveform leftFlux = createReluctanceModelFluxWaveform(UniqueLeg.LEFT, timeSeries, leftFluxSeries, isSinusoidal, isRectified, hasHFRipple, hfFrequency);
            Waveform centreFlux = createReluctanceModelFluxWaveform(UniqueLeg.CENTER, timeSeries, centreFluxSeries, isSinusoidal, isRectified, hasHFRipple, hfFrequency);
            Waveform rightFlux = createReluctanceModelFluxWaveform(UniqueLeg.RIGHT, timeSeries, rightFluxSeries, isSinusoidal, isRectified, hasHFRipple, hfFrequency);
            transformerTask.setFluxAndMMFWaveforms(leftMMF, centreMMF, rightMMF, leftFlux, centreFlux, rightFlux);
        }
    }

    @Override
    public double[] getCentreLegTransformerResults(String ID) {
        //check if a task already exists
        SingleMagneticComponentTask task = _singleComponentTasks.get(ID);
        if (task == null) {
            return null;
        } else if (task.getType() != MagneticComponentTypes.TRANSFORMER) {
            return null;
        } else {
            //return the overall set of results
            return task.getResults();
        }
    }

    @Override
    public String exportEntireDatabaseForMigration(String outputFile) {
        //make sure the output file has the correct extension
        if (!outputFile.endsWith(".gxml")) {
            outputFile += ".gxml";
        }
        //instantiate the output file
        File exportFile = new File(outputFile);
        //export the magnetic components
        _workspace.exportEntireDatabaseForMigration(exportFile);
        return "MagDB migration export successful.";
    }

    @Override
    public String importEntireDatabaseForMigration(String inputFile) {
        //instantiate the input file
        File importFile = new File(inputFile);
        if (importFile.exists()) {
            //import the magnetic components
            _workspace.importEntireDatabaseForMigration(importFile);
            return "MagDB migration import successful.";
        } else {
            String logMsg = "ERROR: File " + importFile.getAbsolutePath() +
                " does not exist, migration MagDB import not done!";
            LOGGER.log(Level.SEVERE, logMsg);
            return "ERROR: File does not exist, migration MagDB import not done!";
        }
    }
    
    @Override
    public String importUpdateIntoDatabase(String inputFile) {
        //instantiate the input file
        File importFile = new File(inputFile);
        if (importFile.exists()) {
            //only actually perform the import when this specific update was not performed before
            if (updateAlreadyDone(importFile)) {
                return "MagDB update previously performed, no import attempted.";
            } else {
                //import the magnetic components
                _workspace.importUpdateIntoDatabase(importFile);
                trackMagDBUpdate(importFile);
                return "MagDB update import successful.";
            }
        } else {
            String logMsg = "ERROR: File " + importFile.getAbsolutePath() +
                " does not exist, update MagDB import not done!";
            LOGGER.log(Level.SEVERE, logMsg);
            return "ERROR: File does not exist, update MagDB import not done!";
        }
    }

    @Override
    public void displayMagDBWindow() {
        _workspace.showDBGUI();
    }

    public void enableAccess(String fileName, long fileSize) throws FileNotFoundException, IOException {
        //instantiate the memory-mapped file with given filename and size
        _mmf = new MDMMemoryMappedFile(fileName, fileSize);
        //flag that communication is enabled
        _accessEnabled = true;
        //start the thread that will continuously monitor the memory-mapped file
        startMonitoring();
    }
    
    public void disableAccess() {
        //flag that the connection is lost
        _accessEnabled = false;
        _connectionID = -1;
        //do a forced disconnect in the case there is still a connection on the MMF side
        _mmf.forceDisconnect();
        //delete the memory-mapped file
        try {
            //delete the newly created memory-mapped file
            _mmf.deleteFile();
        } catch (IOException ex) {
            LOGGER.log(Level.SEVERE, ex.toString(), ex);
        }
        //also deallocate the file from java, just in case
        _mmf = null;
    }
    
    private void startMonitoring() {
        Thread monitoringThread = new Thread(new Runnable() {
            @Override
            public void run() {
                monitorMMF();
            }
        });
        monitoringThread.setName("MMF monitor");
        monitoringThread.setUncaughtExceptionHandler(new TerminationErrorHandler());
        monitoringThread.start();
        Thread pidWatchdogThread = new Thread(new Runnable() {
            @Override
            public void run() {
                PIDWatchdog();
            }
        });
        pidWatchdogThread.setName("PID watchdog");
        pidWatchdogThread.setUncaughtExceptionHandler(new TerminationErrorHandler());
        pidWatchdogThread.start();
    }
    
    private void monitorMMF() {
        while (_accessEnabled) {
            try {
                if (_mmf.isConnectionAttempt()) {
                    //accept connection attempt when not already connected
                    if (_connectionID == -1) {
                        _connectionID = System.currentTimeMillis(); //create a new id based on the time
                        _mmf.acceptConnection(_connectionID);
                    } else {
                        _mmf.rejectConnection();
                    }
                } else if (_mmf.isDisconnectRequest()) {
                    //disconnect, perfectly normal syntax: instead of throwing an error, just forward the disconnection
                    _mmf.forceDisconnect();
                    _connectionID = -1;
                } else if (_mmf.isMethodCallPresent()) {
                    //get the info for the desired method
                    MDMPipeObject methodCall = _mmf.getPipeObject(_connectionID); //will only accept calls from the appropriate connection ID
                    if (methodCall.isMethodCall()) {
                        //find the desired method
                        callMethod(methodCall);
                    } else {
                        //not a method call: just ignore, set idle just in case...
                        _mmf.setIdle();
                    }
                } else if (_mmf.isShutdownRequest()) {
                    //connection is lost, disable access
                    cleanUpOldMMFs();
                    disableAccess();
                    System.exit(0);
                }
            } catch (IOException | ClassNotFoundException ex) {
                LOGGER.log(Level.SEVERE, "Error during memory-mapped remote accces", ex);
                JOptionPane.showMessageDialog(null, "Error during memory-mapped remote accces:\n"+
                        ex.getMessage(),"MMF ACCESS ERROR",JOptionPane.ERROR_MESSAGE,
                        new ImageIcon(getClass().getResource("/gecko/icons/icon_simplis.png")));
            } catch (java.lang.OutOfMemoryError oome) {
                LOGGER.log(Level.SEVERE, "Out of memory error! To avoid this, "
                        + "increase the JVM memory in the SIMPLIS MDM options.", oome);
                //connection is lost, disable access
                cleanUpOldMMFs();
                disableAccess();
                System.exit(-1);
            } catch (Exception itex) {
                //wrapped out of memory error?
                if (itex.getCause() instanceof java.lang.OutOfMemoryError) {
                    LOGGER.log(Level.SEVERE, "Out of memory error! To avoid this, "
                            + "increase the JVM memory in the SIMPLIS MDM options.", itex);
                    //connection is lost, disable access
                    cleanUpOldMMFs();
                    disableAccess();
                } else {
                    LOGGER.log(Level.SEVERE, itex.getMessage(), itex);
                }
            }
            //wait 10 milliseconds
            try { Thread.sleep(10); } catch (InterruptedException e) {}
        }
    }
    
    private void PIDWatchdog() {
        if (_pid == -1) {
            LOGGER.log(Level.SEVERE, "No PID to monitor given, watchdog thread stopping.");
            return;
        } else if (System.getProperty("os.name").toLowerCase().indexOf("win") >=0) {
            String line = "cmd /c \"tasklist /FI \"PID eq "+_pid+"\" | findstr "+_pid+"\"";
            String info = "Starting watchdog thread for PID: "+_pid;
            LOGGER.log(Level.INFO, info);
            //continue watching as long as the MDM access is enabled
            while (_accessEnabled) {
                // call the command to look up the monitored PID
                try {
                    BufferedReader processReader;
                    Runtime runtime = Runtime.getRuntime();
                    Process sysprocess = runtime.exec(line);
                    processReader = new BufferedReader (new InputStreamReader(sysprocess.getInputStream()));
                    boolean pidAlive;
                    try {
                        pidAlive = isPIDAlive(processReader);
                    } finally {
                        processReader.close();
                        sysprocess.getOutputStream().close();
                        sysprocess.getErrorStream().close();
                        sysprocess.destroy();
                    }
                    if (!pidAlive) {
                        LOGGER.log(Level.SEVERE, "Calling process PID not found. MDM shutting down immediately!");
                        //connection is lost, disable access
                        cleanUpOldMMFs();
                        disableAccess();
                        System.exit(2);
                    }
                } catch (IOException ex) {
                    String ex_info = "Exception running system command: "+line;
                    LOGGER.log(Level.SEVERE, ex_info, ex);
                }
                //wait 1000 milliseconds
                try {
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                }
            }
        } else {
            LOGGER.log(Level.SEVERE, "PID watchdog feature only available on Windows, non-Windows OS detected, watchdog thread stopping.");
        }
    }
        
    private boolean isPIDAlive(BufferedReader reader) throws IOException {
        String prOut;
        while ((prOut = reader.readLine()) != null ) {
            if (prOut.contains(" "+_pid+" ")) {
                return true;
            }
        }
        return false;
    }
    
    public String getStatus() {
        if (_mmf == null) {
            return "Status: access disabled.";
        }
        if (_mmf.isFree()) {
            return "Status: enabled, waiting for incoming connections.";
        }
        if (_mmf.getConnectionID() > 0) {
            if (_mmf.isIdle()) {
                return "Status: connected with session ID: "+_mmf.getConnectionID();
            }
            else {
                return "Status: active with session ID: "+_mmf.getConnectionID();
            }
        }
        return "Status: (dis)connecting in progress...";
    }
    
    public boolean isEnabled() {
        return _accessEnabled;
    }
    
    public void irregularShutDown() {
        //connection is lost, disable access
        cleanUpOldMMFs();
        disableAccess();
        System.exit(-1);
    }
    
    private void callMethod(MDMPipeObject methodObject) throws IOException {
        MDMPipeObject response;
        try {
            String name = methodObject.getMethodName();
            Object[] arguments = methodObject.getMethodArguments();
            Class[] argumentTypes = new Class[arguments.length];
            for (int i=0; i<arguments.length; i++) {
                argumentTypes[i] = checkForPrimitiveType(arguments[i].getClass());
            }
            Method method = getClass().getMethod(name, argumentTypes);
            //invoke the desired method with the given arguments
            Object returnValue = method.invoke(this,arguments);
            if (returnValue == null) {
                response = new MDMPipeObject(name);
            } else {
                response = new MDMPipeObject(name, returnValue);
            }
        } catch (Exception ex) {
            //an error of the called method itself comes wrapped, and only its own message tells the host what went wrong
            String message = ex instanceof InvocationTargetException ? ex.getCause().getMessage() : ex.getMessage();
            response = new MDMPipeObject(methodObject.getMethodName(), message);
            //log the error
            LOGGER.log(Level.SEVERE, ex.getMessage(), ex);
        }
        _mmf.respondToMethodCall(_connectionID,response);
    }
    
    public boolean isConnected() {
        if (_mmf == null) {
            return false;
        } else {
            return !_mmf.isFree();
        }
    }
    
    public String getFile() {
        if (_mmf == null) {
            return "";
        } else {
            return _mmf.getFileName();
        }
    }
    
    public long getFileSize() {
        if (_mmf == null) {
            return 0;
        } else {
            return _mmf.getBufferSize();
        }
    }
    
    private boolean _splashScreenActive = true;
    
    public void splashScreenTurnedOff() {
        _splashScreenActive = false;
    }
    
    private Class checkForPrimitiveType(Class<?> argType) {
        if (argType.equals(Double.class)) {
            return double.class;
        } else if (argType.equals(Integer.class)) {
            return int.class;
        } else if (argType.equals(Boolean.class)) {
            return boolean.class;
        } else if (argType.equals(Float.class)) {
            return float.class;
        } else if (argType.equals(Short.class)) {
            return short.class;
        } else if (argType.equals(Long.class)) {
            return long.class;
        } else if (argType.equals(Byte.class)) {
            return byte.class;
        } else if (argType.equals(Character.class)) {
            return char.class;
        } else { //other types are just regular objects
            return argType;
        }
    }
    
    private static final int DEFAULT_PWL_HARMONICS = 40;
    private static final int DEFAULT_IDEAL_RECTIFIED_HARMONICS = 5;
    private static final int MAX_SINUSOIDAL_HARMONICS = 500;
    
    /**
     * Creates a waveform from the given samples and limits its number of harmonics
     * depending on the waveform kind and the available number of samples.
     */
    private Waveform createWaveform(String name, Waveform.UnitType unit,
            double[] timePoints, float[] dataPoints,
            boolean isSinusoidal, boolean isRectified, 
            SinusoidalBaseWaveform.HFRipple hasHFRipple, double hfRippleFrequency) {
        int maxHarmonics = determineMaxNumberOfHarmonics(timePoints);
        Waveform wf;
        if (isSinusoidal) {
            //this is the case for all harmonic-based signals
            wf = new SinusoidalBaseWaveform(name, unit, timePoints, dataPoints, isRectified, hasHFRipple);
            if (isRectified && (hasHFRipple == SinusoidalBaseWaveform.HFRipple.NO_HF_RIPPLE)) {
                wf.setNumberOfHarmonics(Math.min(maxHarmonics,DEFAULT_IDEAL_RECTIFIED_HARMONICS));
            } else {
                if (hasHFRipple == SinusoidalBaseWaveform.HFRipple.HAS_HF_RIPPLE) {
                    if (hfRippleFrequency > wf.getFrequency()) {
                        int hfRippleHarmonic = (int)Math.ceil(hfRippleFrequency/wf.getFrequency());
                        wf.setNumberOfHarmonics(Math.min(maxHarmonics,hfRippleHarmonic+DEFAULT_PWL_HARMONICS-1));
                    } else { //use all harmonics
                        wf.setNumberOfHarmonics(maxHarmonics);
                    }
                } else { //use default sinusoidal harmonics
                    wf.setNumberOfHarmonics(Math.min(maxHarmonics,MAX_SINUSOIDAL_HARMONICS));
                }
            }
        } else {
            //use default PWL harmonics for all non-periodic signals
            wf = new Waveform(name, unit, timePoints, dataPoints);
            wf.setNumberOfHarmonics(Math.min(maxHarmonics,DEFAULT_PWL_HARMONICS));
        }
        return wf;
    }
    
    private int determineMaxNumberOfHarmonics(double[] timePoints) {
        //three of the time points are not counted as samples
        int nSamples = timePoints.length - 3;
        //find the largest power of two that does not exceed the number of samples
        int nValues = 1;
        while (nValues < nSamples) {
            nValues *= 2;
        }
        //step back if the loop went past the number of samples
        if (nValues > nSamples) {
            nValues = nValues/2;
        }
        //for maximum possible harmonics, we must subtract the DC term from the number of values and then divide by 2
        double maxHarmonics = (nValues-1)/2;
        //turn this into the right format for the waveform framework
        return (int)(Math.floor(maxHarmonics));
    }
    
    private List<double[]> convertLvsItoFluxLinkageVsI(List<double[]> LvsI) {
        //for this, we assume linear interpolation since there is no perfect way to convert the L(i) data with exactness!
        double[] current = LvsI.get(0);
        double[] L = LvsI.get(1);
        double[] lambda = new double[L.length];
        lambda[0] = 0;
        for (int i=1; i<L.length; i++) {
            double di = current[i] - current[i-1];
            lambda[i] = lambda[i-1] + (L[i-1]*di + 0.5*(L[i]-L[i-1])*di);
        }
        List<double[]> fluxLinkagevsI = new ArrayList<>();
        fluxLinkagevsI.add(current);
        fluxLinkagevsI.add(lambda);
        return fluxLinkagevsI;
    }
    
    private CurrentVoltagePair createWindingCurrentVoltagePair(String windingName, double[] timeSeries, float[] voltageSeries, 
             float[] currentSeries, boolean isSinusoidal, boolean isRectified, SinusoidalBaseWaveform.HFRipple hasHFRipple, double hfRippleFrequency) {
        Waveform voltage = createWaveform(windingName+" Volt",Waveform.UnitType.VOLTAGE,timeSeries,voltageSeries,
            isSinusoidal, isRectified, hasHFRipple, hfRippleFrequency);
        Waveform current = createWaveform(windingName+" Amp",Waveform.UnitType.CURRENT,timeSeries,currentSeries,
            isSinusoidal, isRectified, hasHFRipple, hfRippleFrequency);
        return new CurrentVoltagePair(windingName,current,voltage);
    }
    
    private Waveform createReluctanceModelFluxWaveform(UniqueLeg leg, double[] timeSeries, float[] fluxSeries, 
            boolean isSinusoidal, boolean isRectified, SinusoidalBaseWaveform.HFRipple hasHFRipple, double hfRippleFrequency) {
        return createWaveform(leg.name()+" Flux", Waveform.UnitType.FLUX, timeSeries, fluxSeries,
            isSinusoidal, isRectified, hasHFRipple, hfRippleFrequency);
    }
    
    private Waveform createReluctanceModelMMFWaveform(UniqueLeg leg, double[] timeSeries, float[] mmfSeries, 
            boolean isSinusoidal, boolean isRectified, SinusoidalBaseWaveform.HFRipple hasHFRipple, double hfRippleFrequency) {
        return createWaveform(leg.name()+" MMF", Waveform.UnitType.CURRENT, timeSeries, mmfSeries,
            isSinusoidal, isRectified, hasHFRipple, hfRippleFrequency);
    }
    
    private void cleanUpOldMMFs() {
        String mmfileName = _mmf.getFileName();
        int nameIndex = mmfileName.lastIndexOf(File.separator);
        String mmFileName = mmfileName.substring(nameIndex+1);
        String mmfDir = mmfileName.substring(0,nameIndex);
        File mmfDirectory = new File(mmfDir);
        if (mmfDirectory.isDirectory()) {
            File[] files = mmfDirectory.listFiles();
            if (files != null) {
                for (File file : files) {
                    String fileName = file.getName();
                    if (fileName.startsWith("mmf") && fileName.contains("_") && !fileName.equals(mmFileName)) {
                        if (!file.delete()) {
                            file.deleteOnExit(); //at least try to get rid of it after shutting down Java
                        }
                    }
                }
            } else {
                LOGGER.log(Level.SEVERE, "Could not get file listing of directory where memory-mapped file is located");
            }
        } else {
            LOGGER.log(Level.SEVERE, "Could not detect directory where memory-mapped file is located");
        }
    }
    
    private boolean updateAlreadyDone(File updateFile) {
        if (_installedMagDBUpdates.contains(updateFile.getName())) {
            String message = "Will not proceed with MagDB update from package " +
                    updateFile.getName() + " because it is already installed.";
            LOGGER.info(message);
            return true;
        } else {
            String message = "Will proceed with MagDB update from package " +
                    updateFile.getName() + ".";
            LOGGER.info(message);
            return false;
        }
    }
    
    private void trackMagDBUpdate(File updateFile) {
        String fileName = updateFile.getName();
        try {
            BufferedWriter out = new BufferedWriter(new FileWriter(_dbUpdateTrackingFile, true));
            out.write(fileName+"\n");
            out.close();
        } catch (IOException ioex) {
            LOGGER.log(Level.SEVERE, "Could not update file which tracks MagDB updates!");
            LOGGER.log(Level.SEVERE, ioex.getMessage());
        }
        _installedMagDBUpdates.add(fileName);
    }
}

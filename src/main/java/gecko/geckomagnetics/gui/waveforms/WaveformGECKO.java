package gecko.geckomagnetics.gui.waveforms;

import gecko.GeckoRemoteMMFObject;
import gecko.GeckoRemoteObject;
import gecko.geckomagnetics.IWaveformCalculations;
import gecko.geckomagnetics.WorkspaceGlobalStuff;
import gecko.geckomagnetics.magcomponent.MagneticComponent;
import gecko.geckomagnetics.waveforms.SinusoidalBaseWaveform;
import gecko.geckomagnetics.waveforms.Waveform;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.PrintStream;
import java.util.List;

import javax.swing.JOptionPane;

/**
 * Parent class for all waveform panels for communication with GeckoCIRCUITS (either starting
 * new instances of GeckoCIRCUITS or connecting to existing ones).
 * Provides the basic functions to establish connections with GeckoCIRCUITS, start simulations,
 * import results (waveforms)  from GeckoCIRCUITS, apply non-linear inductances etc.
 * Specifics to different types of magnetic components are provided by the subclasses.
 */
public abstract class WaveformGECKO extends WaveformWithComboShape {

    /**
     * Field: {@value #FLUXFROMCURRENT}
     * GeckoCIRCUITS measurement label of fluxCurrent block, identical
     * with the scope block label that contains data in circuit file
     */
    static final String FLUXFROMCURRENT   = "FluxFromCurrent";
    /**
     * singleton to store instance of geckoRemote object.
     */
    protected final GeckoRemoteHolder geckoRemoteHolder;
    /**
     * Passed to initSimulation together with simulationTime when a simulation starts.
     */
    protected double simulationTimeStep;
    protected double simulationTime;
    protected double fundamentalFreq;
    /**
     * Numerator of the harmonic count in getNumberOfHarmonics.
     */
    protected double MaxFrequency;

    /**
     * Creates the GeckoCIRCUITS waveform panel matching the magnetic component type
     * and number of phases of the workspace.
     * @param global workspace settings
     * @return panel, or null if no panel fits the settings
     */
    static WaveformGECKO getCircuitsPanel(WorkspaceGlobalStuff global) {
        // Stays null for an inductor with a phase count other than 1, 2 or 3, so callers must
        // handle a null result. The default assert only fires when assertions are enabled.
        WaveformGECKO waveformGecko = null;
        switch (global.getMagType()) {
            case INDUCTOR:
                if (global.getNumber_phase() == 1) {
                    waveformGecko = new WaveformGECKOInductor();
                } else {
                    if (global.getNumber_phase() == 2 || global.getNumber_phase() == 3) {
                        waveformGecko = new WaveformGECKOInductorMultiphase();
                    }
                }
                break;
            case TRANSFORMER:
                waveformGecko = new WaveformGECKOTransformer();
                break;
            case CM_CHOKE:
                waveformGecko = new WaveformGECKOCMChoke();
                break;
            case GENERAL:
                waveformGecko = new WaveformGeckoInductorGeneral();
                break;
            default:
                assert false;
                break;
        }
        return waveformGecko;
    }

    /**
    * Default value for simulation time step. Used when
    * importing circuit files from GeckoCIRCUITS in order to avoid
    * too big time steps.
    */
    private static double DEFAULT_SIM_TIME_STEP = 1e-7;
    /**
    * Default value for simulation time. Used when
    * importing circuit files from GeckoCIRCUITS in order to simulate
    * at least one complete switching period even for very
    * low switching frequencies.
    */
    protected static double DEFAULT_SIM_TIME = 0.1;
    /**
    * Default value for maximum frequency up to which the spectrum of
    * the electrical quantities (input from GeckoCIRCUITS) is considered.
    * This is useful if higher frequency ripple (e.g. 200 kHz) is added
    * to measurements (applied voltage) with a low excitation frequency (e.g. 50 Hz)
    * since the spectrum component at 200 kHz typically does not make sense and has
    * to be omitted.
    */
    protected static double DEFAULT_MAX_FREQ = 1e4;
    /**
    * GeckoCIRCUITS label of the magnetic component simulated.
    * Could be a single entry or a list of entries separated by ';'.
    */
    protected String componentLabel;
    /**
     * Maximum number of harmonics that can be selected in GUI.
     */
    protected final static double DEFAULT_MAX_SELECTABLE_HARMONICS = 1e4;

      /**
       * Boolean to determine if error messages should be popped up
       * in dialog windows. Set to false
       * in batch mode etc.
       */
      protected boolean showErrorPopups = true;

    /**
     * Built once when the class loads, from the working directory at that time.
     */
    public final static String INDUCTANCE_FILE_NAME = System.getProperty("user.dir") + "/inductanceCurrent.nll";

    /**
     * GeckoCIRCUITS remote object reference.
     */
    protected GeckoRemoteObject geckoCircuits;

    /**
     * Gets the data from a scope field in the circuit file.
     * Signal is checked for invalid (NaN, Inf) values, these checks also done
     * in GeckoCIRCUITS but this is the last chance to catch any errors
     * in the model set by the label.
     * @param signalLabel scope field label as input in GeckoCircuits
     * @param t_start start time (for time array)
     * @param simulationEndTime end time (for time array)
     * @param skipFactor e.g. 1 means use every data point, 2 every second one etc. (used for less computational effort if the data are very high resolution...)
     * @return array of data values
     * @throws RuntimeException if the signal cannot be read or invalid (NaN, Inf) data are found in the array
     */
      public float[] getSignalDataProtected(String signalLabel, double t_start, double simulationEndTime, int skipFactor) {
      float[] returnValue = null;
      try {
         // Any Throwable, including Errors, is swallowed here and reported below as an unreadable
         // signal, so the caller never sees the original cause.
         returnValue = geckoCircuits.getSignalData(signalLabel, t_start, simulationEndTime, skipFactor);
      } catch (Throwable e) {
         // Failures are reported below as an unreadable signal.
      }

      // Null and empty arrays are both rejected, so callers can rely on at least one sample, e.g.
      // when dividing by the length.
      if (returnValue == null || (returnValue != null && returnValue.length == 0)) {
        throw new RuntimeException("Error: GeckoCIRCUITS signal with label " + signalLabel + " could not be read." + "\n" + //NOI18N
            "Please ensure that a scope input with the label " + signalLabel + " exists in the model."); //NOI18N
      }

      // The first NaN or infinite sample throws; no partially checked array is ever returned.
      for (int i = 0; i < returnValue.length; i++) {
        if (Float.isNaN(returnValue[i]))
          throw new RuntimeException("Signal " + signalLabel + " NaN (Not a Number) data received from GeckoCIRCUITS"); //NOI18N
        if (Float.isInfinite(returnValue[i]))
          throw new RuntimeException("Signal " + signalLabel + " Inf (Infinity) data received from GeckoCIRCUITS!"); //NOI18N
      }

      return returnValue;
    }


   /**
    * Panel constructor.
    */
    public WaveformGECKO() {
        // All panels share one connection through the holder; a panel created after a successful
        // start picks that connection up immediately.
        geckoRemoteHolder = GeckoRemoteHolder.getInstance();
        if (geckoRemoteHolder.isStartGeckoCircuits() && geckoRemoteHolder.getGeckoCircuitsInstance() != null) {
            geckoCircuits = geckoRemoteHolder.getGeckoCircuitsInstance();
        }
    }

    /**
     * Starts a new instance of GeckoCIRCUITS remote or connects to an already
     * running instance and establishes a connection.
     */
    public void startGeckoCIRCUITS() {
        // Reuses a connection another panel stored in the shared holder before probing it, so
        // panels do not each start their own instance.
        if (geckoRemoteHolder.isStartGeckoCircuits()
                && geckoRemoteHolder.getGeckoCircuitsInstance() != null) {
            geckoCircuits = geckoRemoteHolder.getGeckoCircuitsInstance();
        }
        if (geckoRemoteHolder.isStartGeckoCircuits() && geckoCircuits != null) {
            //test if connection is still alive...
            try {
                // Cheap call used only as a liveness probe; its result is discarded. On success
                // nothing else is touched and the existing connection is kept.
                geckoCircuits.getDiodes();
                //connection still alive!
                return;
            } catch (Exception ex) {
                String errorMsg = "Error communicating with previously started GeckoCIRCUITS instance:\n" + //NOI18N
                        "GeckoMAGNETICS will now try to start GeckoCIRCUITS again.";
                if (showErrorPopups) {
                }
                //reset everything and start over!
                try {
                    geckoCircuits.disconnectFromGecko();
                } catch (Exception ex2) {
                    geckoCircuits.forceDisconnectFromGecko();
                }
                geckoCircuits = null;
                geckoRemoteHolder.setStartGeckoCircuits(false);
                geckoRemoteHolder.setGeckoCircuitsInstance(null);
                setSendInductanceBlockEnabled(false);
                setSimulationBlockEnabled(false);
                EnableCloseDisconnectFromGecko(false);
                // The port moves up by one before the restart below, so the new instance is not
                // started on the port of the unresponsive one. The memory-mapped file name is left
                // unchanged.
                geckoRemoteHolder.setGeckoPort(geckoRemoteHolder.getGeckoPort() + 1);
            }
        }

        try {
            try {
                // Outside NetBeans this property is null; the bundled java path is then skipped
                // and a new instance is still started with the default java path.
                String NETBEANS_HOME = System.getProperty("netbeans.home");
                if (NETBEANS_HOME != null) {
                    String javaExecutable = new File(NETBEANS_HOME).getParent() + "/jre/bin/java";
                    if (new File(javaExecutable).exists()) {
                        GeckoRemoteObject.setJavaPath(javaExecutable);
                        GeckoRemoteMMFObject.setJavaPath(javaExecutable);
                    }
                }
                if (geckoRemoteHolder.isUseNetworkInterface()) {
                    geckoCircuits = GeckoRemoteObject.startNewRemoteInstance(geckoRemoteHolder.getGeckoPort());
                } else {
                    geckoCircuits = GeckoRemoteMMFObject.startNewRemoteInstance(geckoRemoteHolder.getGeckoMMFile(),
                    geckoRemoteHolder.getGeckoFileSize());
                }
            } catch (Throwable ex) {
                // starting a new instance failed: wait and connect to a running one instead
                Thread.sleep(5000);
                // Uses the same interface choice as the start attempt. An Exception thrown here
                // goes to the outer handler; an Error propagates out of the method.
                if (geckoRemoteHolder.isUseNetworkInterface()) {
                    geckoCircuits = GeckoRemoteObject.connectToExistingInstance(geckoRemoteHolder.getGeckoPort());
                } else {
                    geckoCircuits = GeckoRemoteMMFObject.connectToExistingInstance(geckoRemoteHolder.getGeckoMMFile());
                }
            }
            // Reached only once either the start or the connect attempt returned without throwing.
            setSendInductanceBlockEnabled(true);
            EnableCloseDisconnectFromGecko(true);

            // An empty message clears any error shown earlier.
            emittError("");

            // The holder is updated last, so other panels only see an instance whose connection
            // was established.
            geckoRemoteHolder.setStartGeckoCircuits(true);
            geckoRemoteHolder.setGeckoCircuitsInstance(geckoCircuits);
        } catch (Exception ex) {
            emittError(ex.getMessage());
            String errorMsg;
            // The port hint only applies to the network interface; the file-based path gets the
            // bare message.
            if (geckoRemoteHolder.isUseNetworkInterface()) {
                errorMsg = "Error communicating with GeckoCIRCUITS simulation:\n" + //NOI18N
                        ex.getMessage() + "\n" + //NOI18N
                        "Please try setting a different port number. If you are unable\n"
                        + "to connect via any port at all, switch to the file-based\n"
                        + "interface.";
            } else {
                errorMsg = "Error communicating with GeckoCIRCUITS simulation:\n" + //NOI18N
                        ex.getMessage();
            }
            if (showErrorPopups) {
                JOptionPane.showMessageDialog(this, errorMsg, "Error!", JOptionPane.ERROR_MESSAGE); //NOI18N
            }
        }
    }

    /**
     * Disables error popup dialog boxes, for example if user is not interactive
     * or before carrying out a batch simulation series (that might cause errors
     * in the to-be-imposed series of simulations).
     * @param disable: if true, popups will be disabled
     */
    protected void disableErrorPopups(boolean disable) {
        // Popups are shown exactly when disable is false.
        showErrorPopups = !disable;
    }

    /**
     * Opens a .ipes file in GeckoCIRCUITS and displays it. Requires that
     * GeckoCIRCUITS is already running and a connection is established.
     * @param ipesFile .ipes file to open
     * @throws RuntimeException if there is no connection to GeckoCIRCUITS
     */
    protected void openSimulationFile(File ipesFile) {
        if (geckoCircuits != null) {
            // Signal that user needs access to the GUI of GeckoCIRCUITS
            geckoCircuits.allowAdditionalClients(1);
            try {
                geckoCircuits.openFile(ipesFile.getAbsolutePath());
            } catch (FileNotFoundException ex) {
                throw new RuntimeException(ex);
            }
        } else {
            throw new RuntimeException("No connection with GeckoCIRCUITS exists! Cannot open simulation file.");
        }
    }

    /**
     * Tries to terminate the connection or shut down the remote instance of
     * GeckoCIRCUITS at application exit.
     */
    public void disconnectFromGeckoAtShutDown() {
        if (geckoCircuits != null) {
            try {
                // The holder decides whether exit shuts GeckoCIRCUITS down or leaves it running
                // and only disconnects.
                if (geckoRemoteHolder.isCloseGecko()) {
                    geckoCircuits.shutdown();
                } else {
                    geckoCircuits.disconnectFromGecko();
                }
            } catch (Exception ex) {
                // This dialog appears even when showErrorPopups is false. The forced disconnect
                // follows so the state reset below still runs.
                JOptionPane.showMessageDialog(null, ex.getMessage(), "Error disconnecting from GeckoCIRCUITS", JOptionPane.ERROR_MESSAGE);
                geckoCircuits.forceDisconnectFromGecko();
            }
            // Connection state is cleared whether the shutdown or disconnect succeeded or not.
            geckoRemoteHolder.setStartGeckoCircuits(false);
            geckoCircuits = null;
            geckoRemoteHolder.setGeckoCircuitsInstance(null);
        }
    }

    protected abstract void setSendInductanceBlockEnabled(boolean enabled);

    protected abstract void setSimulationBlockEnabled(boolean enabled);

    protected abstract void setLoadBlockEnabled(boolean enabled);

    protected abstract void EnableCloseDisconnectFromGecko(boolean b);

    @Override
    public abstract void setMagneticParametrization(boolean b);

    /**
     * Starts a simulation and displays waveforms in panel plot area. Usually launched in a SwingWorker thread.
     */
    protected void startSimulation() {

        try {
            // Transformers recompute simulationTime and simulationTimeStep here, before
            // initSimulation reads those fields.
            if (this instanceof WaveformGECKOTransformer) {
                ((WaveformGECKOTransformer) this).UpdateSimTimeANDsimStep();
            }

            // Without a connection only an error message is emitted; the flags at the end are
            // still set.
            if (geckoCircuits != null) {
                //setup time sampling and simulation time
                geckoCircuits.initSimulation(simulationTimeStep, simulationTime);

                //run the actual simulation
                geckoCircuits.runSimulation();
                setLoadBlockEnabled(true);
                emittError("");
                geckoRemoteHolder.setStartSimulation(true);
            } else {
                emittError("There is no connection to GeckoCIRCUITS currently!");
                geckoRemoteHolder.setStartSimulation(false);
            }
        } catch (Exception ex) {
            emittError(ex.getMessage());
            String errorMsg = "Error communicating with GeckoCIRCUITS simulation:\n" + //NOI18N
                    ex.getMessage();
            if (showErrorPopups) {
                JOptionPane.showMessageDialog(this, "Error communicating with GeckoCIRCUITS simulation:\n" + //NOI18N
                        ex.getMessage(),
                        "Error!", JOptionPane.ERROR_MESSAGE); //NOI18N
            }
            geckoRemoteHolder.setStartSimulation(false);
        }
        // These flags are set on every path, including failure and the no-connection case; the
        // start flag is only set true after a successful run.
        geckoRemoteHolder.setSimulationDone(true);
        geckoRemoteHolder.setCalculateInductanceCurrentForFirstInductor(false);

    }

    /**
     * Class-specific initialization after construction of GUI classes (has to be called explicitly
     * before first use!)
     */
    @Override
    public abstract void initializePanel();

    @Override
    protected abstract void initFieldsMap();

    /**
     * Sends the magnetic component to the GeckoCIRCUITS model and starts a simulation.
     */
    protected abstract void sendMagComponentGeckoCIRCUITS();

    protected final void loadVoltageAndCurrentFromGeckoCIRCUITS() {
        // Waveforms are cached from the simulation first, so the refresh and the context emission
        // work on the newly read data.
        cacheWaveformsFromCircuits();
        refreshWaveform(mc);
        emitWaveformContext(mc);
    }

    /**
    * Writes the flux current characteristic of an ideal inductor or its magnetic component description
    * curve (nonlinear inductance) into a file that can be used to set a non-linear inductance in GeckoCIRCUITS.
    * The inductance value is the same for all Phases.
    * @param fileContents collection of data-points
    */
    final void writeNonlinearInductanceToFile(List<double[]> fileContents) {
        try {

            // The same file under user.dir is overwritten on every call, and every label and phase
            // reads that one file.
            PrintStream out = new PrintStream(new FileOutputStream(INDUCTANCE_FILE_NAME));
            for (int i = 0; i < fileContents.size(); i++) {
                // One row per point, current then inductance, separated by a space. For {0.5,
                // 1e-3} the row is "0.5 0.001". Entries beyond index 1 are ignored, and an array
                // shorter than 2 throws. An empty list writes an empty file.
                String writeString = fileContents.get(i)[0] + " " + fileContents.get(i)[1]; //format: Current value, Inductance value

                // The last row gets no trailing line break.
                if (i < fileContents.size() - 1) {
                    out.println(writeString);
                } else {
                    out.print(writeString);
                }
            }
            out.close();

        } catch (FileNotFoundException ex) {
            throw new RuntimeException(ex.getMessage(), ex);
        }


    }

    /**
     * Sends a new non-linear inductance to the GeckoCIRCUITS simulation; shows an error
     * message if this fails.
     * @param inductor nonlinear inductance determined in real time (will be saved to an NLL
     * file, then imported into GeckoCIRCUITS)
     */
    public void RecalculateInductance(IWaveformCalculations inductor) {
        // The file is written before the connection check, so it is updated even when no
        // connection exists.
        writeNonlinearInductanceToFile(inductor.calculateLvsI(0));

        try {
            if (geckoCircuits != null) {
                //could be one element or several separated by ';'
                String[] labels = componentLabel.split(";");
                // Every label gets the same inductance file, e.g. "L1;L2" sends two operations.
                for (String label : labels) {
                    geckoCircuits.doOperation(label, "setNonLinear", INDUCTANCE_FILE_NAME);
                }
            } else {
                emittError("There is no connection to GeckoCIRCUITS currently!");
            }
        } catch (Exception ex) {
            emittError(ex.getMessage());
            // This dialog appears even when showErrorPopups is false.
            JOptionPane.showMessageDialog(this, "Error communicating with GeckoCIRCUITS simulation:\n" + //NOI18N
                    ex.getMessage(),
                    "Error!", JOptionPane.ERROR_MESSAGE); //NOI18N
        }
    }

    /**
     * Updates the sinusoid/rectified/ripple variables in the panel
     * according to the GUI setting.
     * @param importWaveformShape as set in GUI
     */
    protected void ReadImportWaveformShape(String importWaveformShape) {
        // Cases must match the GUI strings exactly; any other text falls to the non-sinusoidal
        // default. A null string throws a NullPointerException.
        switch (importWaveformShape) {
            case "Sinusoidal with Piecewise-linear HF Ripple":
                sinusoidal = true;
                rectified = false;
                hfRipple = SinusoidalBaseWaveform.HFRipple.HAS_HF_RIPPLE;
                break;
            case "Rectified Sinusoidal with Piecewise-linear HF Ripple":
                sinusoidal = true;
                rectified = true;
                hfRipple = SinusoidalBaseWaveform.HFRipple.HAS_HF_RIPPLE;
                break;
            case "Sinusoidal (One or more sinusoidal components)":
                sinusoidal = true;
                rectified = false;
                hfRipple = SinusoidalBaseWaveform.HFRipple.NO_HF_RIPPLE;
                break;
            case "Rectified Sinusoidal (Ideal)":
                sinusoidal = true;
                rectified = true;
                hfRipple = SinusoidalBaseWaveform.HFRipple.NO_HF_RIPPLE;
                break;
            case "Non-sinusoidal / Piecewise-linear":
                sinusoidal = false;
                rectified = false;
                hfRipple = SinusoidalBaseWaveform.HFRipple.NO_HF_RIPPLE;
                break;
            default:
                sinusoidal = false;
                rectified = false;
                hfRipple = SinusoidalBaseWaveform.HFRipple.NO_HF_RIPPLE;
                break;

        }

    }

    /**
     * GUI response of GUI button: Click the "Close GECKO" button in the GUI.
     * Shuts down GeckoCIRCUITS if a connection exists and resets the connection state.
     */
    protected void ButtonCloseGecko() {
        if (geckoCircuits != null) {
            geckoCircuits.shutdown();
            geckoCircuits = null;
        } else {
            emittError("There is no connection to GeckoCIRCUITS currently!");
        }
        geckoRemoteHolder.setStartGeckoCircuits(false);
        geckoRemoteHolder.setGeckoCircuitsInstance(null);
        setSendInductanceBlockEnabled(false);
        setSimulationBlockEnabled(false);
        EnableCloseDisconnectFromGecko(false);
    }

    /**
     * GUI Response: Button to disconnect from GeckoCIRCUITS (remote or already
     * running).
     */
    protected void ButtonDisconnectFromGecko() {
        if (geckoCircuits != null) {
            try {
                geckoCircuits.disconnectFromGecko();
            } catch (Exception ex) {
                JOptionPane.showMessageDialog(this, "A proper disconnection from GeckoCIRCUITS was not made. " + //NOI18N
                        "GeckoMAGNETICS will perform a one-sided disconnect.\n"
                        + "If you try to restart and reconnect to GeckoCIRCUITS, you are " + //NOI18N
                        "advised to use a different port number/file.", //NOI18N
                        "Error disconnecting from GeckoCIRCUITS", JOptionPane.ERROR_MESSAGE);
                geckoCircuits.forceDisconnectFromGecko();
            }
        } else {
            emittError("There is no connection to GeckoCIRCUITS currently!");
        }
        // Unlike ButtonCloseGecko, the field and the holder's stored instance are kept; only the
        // started flag and the GUI blocks are reset.
        geckoRemoteHolder.setStartGeckoCircuits(false);
        setSendInductanceBlockEnabled(false);
        setSimulationBlockEnabled(false);
        EnableCloseDisconnectFromGecko(false);
        // Shown even when no connection existed.
        JOptionPane.showMessageDialog(this, "You have been disconnected from GeckoCIRCUITS; it is still running.\n" + //NOI18N
                "You can reconnect by clicking \"Start GeckoCIRCUITS\".", "Disconnected from GeckoCIRCUITS", JOptionPane.INFORMATION_MESSAGE);
    }

    /**
     * Sets the default values of the panel
     */
    public abstract void setDefaultValues();

    protected abstract void setSimulationParameters(String sim_vector,
            String s1, String s2, double field_value, double temperature,
            double time_step, double sim_time);

    @Override
    int getNumberOfHarmonics() {
        // Harmonic count is the maximum frequency divided by the fundamental, rounded up and never
        // below 1. With MaxFrequency 1e4 and 50 Hz this gives 200; with a 30 kHz fundamental,
        // ceil(0.33) = 1. A fundamental of 0 makes the quotient infinite, and the int cast turns
        // that into Integer.MAX_VALUE.
        return Math.max(1, (int) Math.ceil(MaxFrequency / this.fundamentalFreq));
    }

    /**
     * Reads and returns flux density from GeckoCIRCUITS simulation.
     *
     * @param readLabel scope field label assigned in circuit file
     * @param plotName name to be displayed on x-monitor (and used as variable
     * name assigned to the waveform that may come into the FFT manual
     * workspace)
     * @param scalingFactor factor applied to every data value
     * @param t_start start time of time vector in s
     * @param t_end end time of time vector in s
     * @return waveform object
     */
    public Waveform readFluxDensity(String readLabel, String plotName, double scalingFactor, double t_start, double t_end) {
    double[] time;
    float[] data;

    // Requires an existing connection; with a null geckoCircuits this throws a
    // NullPointerException. The time array is read directly, while the data go through the NaN/Inf
    // check.
    time = geckoCircuits.getTimeArray(readLabel, t_start, t_end, 0);
    data = getSignalDataProtected(readLabel, t_start, t_end, 0);
    for (int i = 0; i < data.length; i++) {
      // Each sample is scaled in double precision, then narrowed back to float.
      data[i] = (float) (data[i] * scalingFactor);
    }
    Waveform fluxDensity = createWaveform(plotName, Waveform.UnitType.FLUX, time, data);

    return fluxDensity;
  }

    /**
   * Retrieves the magnetizing mmf Waveform object.
   */
    public Waveform readMMF(String readLabel, String plotName, double t_start, double t_end) {

    double[] time;
    float[] data;

    time = geckoCircuits.getTimeArray(readLabel, t_start, t_end, 0);
    data = getSignalDataProtected(readLabel, t_start, t_end, 0);
    // MMF data are tagged with the current unit type and are not scaled.
    Waveform mmfWaveform = createWaveform(plotName, Waveform.UnitType.CURRENT, time, data);

    return mmfWaveform;
  }

    /**
     * Reads and returns current from GeckoCIRCUITS simulation.
     * @param readLabel scope field label assigned in circuit file
     * @param t_start start time of time vector in s
     * @param t_end end time of time vector in s
     * @return waveform object
     */
    public Waveform readCurrent(String readLabel, double t_start, double t_end) {

        double[] time;
        float[] data;

        time = geckoCircuits.getTimeArray(readLabel, t_start, t_end, 0);
        data = getSignalDataProtected(readLabel, t_start, t_end, 0);
        // The scope label doubles as the plot name.
        Waveform currentWaveform = createWaveform(readLabel, Waveform.UnitType.CURRENT, time, data);

        return currentWaveform;
    }

    /**
     * Reads and returns voltage from GeckoCIRCUITS simulation.
     *
     * @param readLabel scope field label assigned in circuit file
     * @param t_start start time of time vector in s
     * @param t_end end time of time vector in s
     * @param subtractOffset true to subtract the mean value from the data
     */
    public Waveform readVoltage(String readLabel, double t_start, double t_end, boolean subtractOffset) {


        double[] time;
        float[] data;

        time = geckoCircuits.getTimeArray(readLabel, t_start, t_end, 0);
        data = getSignalDataProtected(readLabel, t_start, t_end, 0);

        /* Subtraction of offset voltage required since it can happen under
        certain circumstances (e.g. current pulse with non-zero offset applied to a RL inductance)*/
        float total = 0f;
        for (int i = 0; i < data.length; i++) {
            total += data[i];
        }

        if (subtractOffset) {
            for (int i = 0; i < data.length; i++) {
                // Each sample loses the mean total / length, e.g. {1, 2, 3} has total 6 and mean
                // 2, giving {-1, 0, 1}. The length is never zero here because
                // getSignalDataProtected rejects empty arrays. The sum is accumulated in float, so
                // long signals carry rounding error into the mean.
                data[i] -= total / data.length;
            }
        }


          Waveform voltageWaveform = createWaveform(readLabel, Waveform.UnitType.VOLTAGE, time, data);
          return voltageWaveform;
    }

    /**
    * @return true to request resimulation of applied load waveform(s)
    * which may be set from the GUI
     */
    @Override
    boolean isResimulate() {
        return geckoRemoteHolder.isResimulate();
    }

    /**
    * @param component our new magnetic component
    * @param resimulateWaveform true to update the GeckoCIRCUITS model and re-read its waveforms
    */
    @Override
    public void applyWaveform(IWaveformCalculations component, boolean resimulateWaveform) {
        // Either the caller's flag or the holder's resimulate setting triggers a model update and
        // re-read; otherwise the last cached waveforms are reused. The component must be a
        // MagneticComponent for the cast to succeed.
        if (resimulateWaveform || isResimulate()) {
            updateGeckoModel((MagneticComponent) component);
            cacheWaveformsFromCircuits();
        }
        applyCachedWaveform(component);
    }

    abstract void updateGeckoModel(MagneticComponent component);

    abstract void applyCachedWaveform(IWaveformCalculations component);

  abstract public void cacheWaveformsFromCircuits();
}

/*
 * Holds the shared modelling state behind the main window: the database, the current core and
 * winding contexts, thermal data, global parameters and the active magnetic component. The
 * constructor opens the database and publishes the instance statically, and getInput or
 * silentBuildGUI then builds the window on the Swing event thread. Methods annotated with
 * @Subscribe take core, winding, thermal and global changes, store the new context, rebuild the
 * active component and post derived events on the workspace's own EventBus. A component is built
 * by asking the core context for a core at the ambient temperature, passing it with the winding
 * contexts to the component type's factory, then attaching cooling and printing a status report.
 * The task setters attach a single-component task, force one phase and hand the task to the window
 * on the event thread.
 */
package gecko.geckomagnetics;

import com.google.common.eventbus.EventBus;
import com.google.common.eventbus.Subscribe;

import gecko.geckodb.GeckoDB;
import gecko.geckodb.gui.GeckoDBGUIMainWindow;
import gecko.geckomagnetics.cores.Core;
import gecko.geckomagnetics.cores.CoreType;
import gecko.geckomagnetics.cores.UniqueLeg;
import gecko.geckomagnetics.events.CoreDesignCollectionChangeEvent;
import gecko.geckomagnetics.events.WindingDesignCollectionChangeEvent;
import gecko.geckomagnetics.gui.DesignContexts;
import gecko.geckomagnetics.gui.IErrormessageSetter;
import gecko.geckomagnetics.gui.actions.SelectComponentModeAction;
import gecko.geckomagnetics.gui.cores.CoreContext;
import gecko.geckomagnetics.gui.cores.CoreDesignCollection;
import gecko.geckomagnetics.gui.cores.CoreGeometry;
import gecko.geckomagnetics.gui.events.CoreChangeEvent;
import gecko.geckomagnetics.gui.events.CoreContextChangeEvent;
import gecko.geckomagnetics.gui.events.ErrorMessageEvent;
import gecko.geckomagnetics.gui.events.MagneticComponentChangeEvent;
import gecko.geckomagnetics.gui.events.ThermalDataEvent;
import gecko.geckomagnetics.gui.events.WindingCollectionChangeEvent;
import gecko.geckomagnetics.gui.events.WorkspaceGlobalChangeEvent;
import gecko.geckomagnetics.gui.guielements.DoubleRange;
import gecko.geckomagnetics.gui.guielements.MagneticComponentTypes;
import gecko.geckomagnetics.gui.waveforms.WaveformContext;
import gecko.geckomagnetics.gui.windings.WindingContextCollection;
import gecko.geckomagnetics.gui.windings.WindingDesignContextCollection;
import gecko.geckomagnetics.gui.windings.WindingGeometry;
import gecko.geckomagnetics.gui.windings.WindingService;
import gecko.geckomagnetics.helpers.UnitFormattersHardcoded;
import gecko.geckomagnetics.magcomponent.InductorGeneral;
import gecko.geckomagnetics.magcomponent.MagneticComponent;
import gecko.geckomagnetics.tasks.CentreLegTransformerTask;
import gecko.geckomagnetics.tasks.SingleMagneticComponentTask;
import gecko.geckomagnetics.tasks.SinglePhaseInductorTask;
import gecko.geckomagnetics.tasks.TaskState;
import gecko.geckomagnetics.waveforms.Waveform;
import gecko.geckomagnetics.waveforms.WaveformCollection;
import gecko.javascript.CoreScriptInterface;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.io.File;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.script.ScriptException;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

/**
 * Exposes waveform buffers and phase count through WorkspaceWaveformStuff and takes error text
 * through IErrormessageSetter.
 */
public class Workspace implements WorkspaceWaveformStuff, IErrormessageSetter {

    /**
     * Private bus for outgoing events: component, core and global-parameter changes, plus reposted
     * core-context events; register and unregister add and remove listeners on it.
     */
    private EventBus eb = new EventBus();

    /**
     * Last task given to one of the task setters; isGUIActive reports false while this is null.
     */
    private SingleMagneticComponentTask _singleComponentTask = null;

    private static final Logger LOGGER = Logger.getLogger(Workspace.class.getName());

    /**
     * Assigned at the end of the constructor, so getInstance returns null until a Workspace
     * exists, and the most recently constructed one after that.
     */
    private static Workspace _instance;
    /**
     * Remembers the toroid state last sent to the window, so setToroid is called only when the
     * core switches between toroidal and non-toroidal.
     */
    private boolean isToroid = false;
    /**
     * Created only when the database connects in the constructor; it stays null otherwise.
     */
    private List<Integer> inactiveCoreShapes;

    public static Workspace getInstance() {

        return _instance;
    }

    public static boolean tmpDisableSaveToWorkspaceBug = false;

    private int waveformCardIndex = 0;

    private LinkedHashMap<String, String> waveformParametersActive = new LinkedHashMap<>();

    private double[] waveformTimePoints;
    private float[] waveformDataPoints;

    /**
     * Global parameters (component type, phase count, model mode, limits); setMagType and
     * setNumber_phase swap in a copy rather than editing it in place.
     */
    private WorkspaceGlobalStuffImpl global = WorkspaceGlobalStuffImpl.createDefault();

    public static double userTranslationY;
    public static double userScale = 1.0;

    public CoreContext coreContext;
    public WindingContextCollection windingContexts;
    private boolean optionOptimize;

    private final GeckoDB _db;
    private final GeckoDBGUIMainWindow _dbGUI;

    /**
     * Thermal settings; ambientTemp is passed to every createCore call and the whole object is
     * attached to components by writeCoolingToComponent.
     */
    public ThermalData th = ThermalData.getDefault();
    private MainWindow gui = null;
    /**
     * The active component is rebuilt on each core or winding change; the finished one, once set,
     * takes precedence in getSingleComponentFinished.
     */
    private MagneticComponent singleComponentActive, singleComponentFinished;

    public List<MagneticComponent> magComponentDesignResults = new ArrayList<>();
    boolean init = true;
    /**
     * Volatile because it is written on the Swing event thread and polled by showGUI from another
     * thread.
     */
    public static volatile boolean finishedLoading = false;
    private Core singleCore;
    private WindingDesignContextCollection windingDesignContext;
    private CoreDesignCollection coreDesignContext;

    @Override
    public MagneticComponent getSingleComponentActive() {
        return singleComponentActive;
    }

    /**
     * Linear scan of the litz windings the WindingService offers; returns the first one whose id
     * matches, or null when none does.
     */
    WindingGeometry getLitzPredefinedWinding(int dbiD) {
        WindingGeometry litz = null;
        for (WindingGeometry pw : WindingService.getInstance().getAvailableLitzWindings()) {
            if (pw.id == dbiD) {
                litz = pw;
                break;
            }
        }
        return litz;
    }

    /**
     * Builds the path from the netbeans.user property (a missing property concatenates as "null"),
     * needs both the database folder and its GeckoDatabase subfolder to exist, and turns any
     * Throwable from opening into a null result.
     */
    private GeckoDB tryFindDBAtInstalledUserdir() {
        File dbDirectory = new File(System.getProperty("netbeans.user") + "/database");
        File geckoDatabaseDirectory = new File(dbDirectory + "/GeckoDatabase");
        if (dbDirectory.exists() && geckoDatabaseDirectory.exists()) {
            try {
                return new GeckoDB(dbDirectory);
            } catch (Throwable e) {
            }
        }
        return null;
    }

    /**
     * Updates the window's inductance readout only after loading has finished, then either just
     * flushes the streams (optimize mode) or prints a full text report of the component.
     */
    private void writeStatusMessage(MagneticComponent<Core> singleComponentActive) {
        if(singleComponentActive == null){
            return;
        }

        String Lval = UnitFormattersHardcoded.formatL(singleComponentActive.L);
        // Tells the display whether the value is a magnetizing inductance, which is true only for
        // InductorGeneral instances.
        boolean magnetizing = singleComponentActive instanceof InductorGeneral;
        if (gui != null && finishedLoading) {
            gui.setInductanceDisplay(magnetizing, Lval);
        }

        //Time to emit a little bit of user output
        if (optionOptimize) {
            System.out.flush();
            System.err.flush();
        } else {
            System.out.flush();
            System.out.println(singleComponentActive.toString());
            // Total winding length is printed in scientific notation, e.g. 0.125 becomes
            // 1.250000e-01.
            System.out.format("Length: %e\n", Double.valueOf(singleComponentActive.windingInfo.totalLength));

            // A pending workspace error message is attached to the component so that it is
            // reported together with the component's own errors.
            if (errorMessage != null && !errorMessage.isEmpty()) {
                this.singleComponentActive.addErrorMessage(errorMessage);
            }

            if (singleComponentActive.hasErrorMessage()) {
                for (String message : singleComponentActive.getErrorMessages()) {
                    System.err.println("Error: " + message);
                }
            } else {
                System.out.println("Model status:             OK!");
            }
            // Only cores that implement CoreScriptInterface carry script output, and it is printed
            // only when non-empty.
            if(singleComponentActive.core instanceof CoreScriptInterface){
                String scriptMessage = ((CoreScriptInterface)singleComponentActive.core).getScriptMessage();
                if(!scriptMessage.isEmpty()){
                    System.out.println("Core script output:\n");
                    System.out.println(scriptMessage);
                }
            }
        }
    }

    private boolean peakInductanceOnly = false;

    public boolean isPeakInductanceOnly() {
        return peakInductanceOnly;
    }

    public void setPeakInductanceOnly(boolean peakInductanceOnly) {
        this.peakInductanceOnly = peakInductanceOnly;
    }

    /**
     * Shape images resolved through the class loader; each URL is null if the resource is absent
     * from the classpath.
     */
    URL urlECore_nobobbin = getClass().getClassLoader().getResource("images/ECore_nobobbin.svg");
    URL urlECore_withbobbin = getClass().getClassLoader().getResource("images/ECore_withbobbin.svg");
    URL urlE3Core_nobobbin = getClass().getClassLoader().getResource("images/E3Core_nobobbin.svg");
    URL urlE3Core_withbobbin = getClass().getClassLoader().getResource("images/E3Core_withbobbin.svg");
    URL urlUU = getClass().getClassLoader().getResource("images/UU.svg");
    URL urlUI = getClass().getClassLoader().getResource("images/UI.svg");
    URL urlToroid = getClass().getClassLoader().getResource("images/Toroid.svg");
    URL urlCore = getClass().getClassLoader().getResource("images/Core.svg");

    /**
     * Any exception from opening the database propagates to the caller. The LossMapCached listener
     * is attached before the connection check, so it is in place whether or not the database
     * connected.
     */
    public Workspace(File databasePath) throws Exception {
        LOGGER.info("Creating workspace");
        _db = new GeckoDB(databasePath);
        _db.addChangeListener(LossMapCached.dbChangeListener);
        if (_db.isConnected()) {
            _dbGUI = new GeckoDBGUIMainWindow(_db, false);
            inactiveCoreShapes = new LinkedList<>();
        } else {
            // On a failed connection the user gets a modal error, _dbGUI and inactiveCoreShapes
            // stay null, and the instance is still published below.
            JOptionPane.showMessageDialog(
                    null,
                    "ERROR: SIMPLIS MDM cannot connect to its database and is therefore aborting startup.\n"
                    + "This is either because the database is missing, or corrupted, or currently in use.\n"
                    + "Note: you can only run one instance of SIMPLIS MDM at a time. Trying to run more\nthan "
                    + "one instance will cause such database access errors.",
                    "Error!",
                    JOptionPane.ERROR_MESSAGE,
                    new ImageIcon(getClass().getResource("/gecko/icons/icon_simplis.png"))
            );
            _dbGUI = null;
        }
        _instance = this;

    }

    /**
     * Only applies when netbeans.user ends with build/testuserdir: for
     * /x/repo/app/build/testuserdir it climbs to /x/repo and opens /x/repo/database/1.3 if that is
     * a directory, else returns null.
     */
    private GeckoDB tryLoadDBForDeveloperEnvironment() throws Exception {
        JButton launchBrowser = new JButton("Launch browser");
        //Check if we are running under developer environment in which case
        //we should use the database from the source tree:
        String userDir = System.getProperty("netbeans.user");
        //netbeans.user under dev ends with build/testuserdir
        if (userDir.endsWith(File.separator + "build" + File.separator + "testuserdir")) {
            File userDirFile = new File(userDir);
            File searchDirectory = new File(userDirFile.getParentFile().getParentFile().getParent() + "/database/" + "1.3");
            if (searchDirectory.isDirectory()) {
                return new GeckoDB(searchDirectory);
            }
        }
        return null;
    }

    public GeckoDB getDb() {
        return _db;
    }

    /**
     * Depends on _dbGUI, which exists only when the database connected at construction.
     */
    public void showDBGUI() {
        _dbGUI.setVisible(true);
    }

    /**
     * Linear search of the inactive shape ids; each stored Integer is unboxed for the comparison.
     */
    private boolean isInactive(int id) {
        for (int i = 0; i < getInactiveCoreShapes().size(); i++) {
            if (id == getInactiveCoreShapes().get(i)) {
                return true;
            }
        }

        return false;
    }

    /**
     * Appends every geometry in iteration order; duplicates already in the target are kept.
     */
    static void addCoreGeomtoTree(List<CoreGeometry> to, List<CoreGeometry> from) {
        for (CoreGeometry core : from) {
            to.add(core);
        }
    }

    /**
     * Shape groups matched by shape name when passed to coreTypeFilter; the transformer blacklist
     * holds the same entries as the two-phase list.
     */
    public static CoreType[] MAGSHAPES_3PH = {CoreType.EE_3GAPS, CoreType.EE_MULTIGAP, CoreType.EI_3GAPS};
    public static CoreType[] MAGSHAPES_CM = {CoreType.TOROIDAL};
    public static CoreType[] MAGSHAPES_2PH = {CoreType.TOROIDAL, CoreType.UU_CYLINDER_ROUND_BLOCK,
        CoreType.UU_2GAPS, CoreType.UU_6GAPS, CoreType.UI, CoreType.UU_MULTIGAP,
        CoreType.UU_MULTIGAP_SCRIPTABLE};
    public static CoreType[] MAGSHAPES_BLACKLIST_TRAFO = {CoreType.TOROIDAL, CoreType.UU_CYLINDER_ROUND_BLOCK,
        CoreType.UU_2GAPS, CoreType.UU_6GAPS, CoreType.UI, CoreType.UU_MULTIGAP,
        CoreType.UU_MULTIGAP_SCRIPTABLE};

    /**
     * Runs only with a connected database and no window yet; the window is built, its
     * component-mode combo box enabled and shown on the event thread, and finishedLoading is set
     * last so showGUI waits for all of it.
     */
    public void getInput() {
        if (_db.isConnected() && gui == null) {
            SwingUtilities.invokeLater(new Runnable() {
                @Override
                public void run() {
                    gui = new MainWindow(Workspace.this, _dbGUI);

                    enableAllActions();
                    gui.setVisible(true);
                    finishedLoading = true;
                }

                private void enableAllActions() {
                    SelectComponentModeAction.comboBox.setEnabled(true);
                }
            });
        }
    }

    /**
     * Same construction as getInput but leaves the window hidden; showGUI or a task setter can
     * make it visible later.
     */
    public void silentBuildGUI() {
        if (_db.isConnected() && gui == null) {
            SwingUtilities.invokeLater(new Runnable() {
                @Override
                public void run() {
                    gui = new MainWindow(Workspace.this, _dbGUI);

                    enableAllActions();
                    finishedLoading = true;
                }

                private void enableAllActions() {
                    SelectComponentModeAction.comboBox.setEnabled(true);
                }
            });
        }
    }

    /**
     * Keeps only the lower bound of each range under the same key, e.g. {"gap": 1..3} becomes
     * {"gap": 1.0}.
     */
    public static Map<String, Double> min_of_double_ranges(Map<String, DoubleRange> params) {
        Map<String, Double> return_map = new HashMap<>();

        for (Map.Entry<String, DoubleRange> entry : params.entrySet()) {
            return_map.put(entry.getKey(), entry.getValue().min);
        }

        return return_map;
    }
    /**
     * Starts empty, so clearing it with "" before any error fires no change event.
     */
    private String errorMessage = "";

    private PropertyChangeSupport changeSupport = new PropertyChangeSupport(this);

    public void addErrorMessageChangeListener(PropertyChangeListener listener) {
        changeSupport.addPropertyChangeListener("errorMessage", listener);
    }

    /**
     * Null and unchanged messages are ignored; listeners are notified with the previous and new
     * text before the field is overwritten.
     */
    @Override
    public void setErrorMessage(String message) {
        if (message != null && !message.equals(errorMessage)) {
            changeSupport.firePropertyChange(new PropertyChangeEvent(this, "errorMessage", errorMessage, message));
            errorMessage = message;
        }
    }

    /**
     * The core built here is local; the singleCore field is updated only by the core-context
     * listener. If the factory throws, the previous active component stays in place and no change
     * event is posted.
     */
    public void setNewActiveComponent(Object source) {
        Core singleCore = coreContext.createCore(th.ambientTemp);
        if (singleCore == null) {
            return;
        }
        MagneticComponent oldComponent = this.singleComponentActive;
        // The factory reads the phase count from the winding contexts, so it is copied from the
        // global parameters before creation.
        windingContexts.legacyPhases = global.numPhases;
        try {

            singleComponentActive = global.type.createComponent(singleCore, windingContexts, th.ambientTemp);
            if (global.modelMode) {
                writeCoolingToComponent(singleComponentActive);
            }

            //Clear error messages.
            setErrorMessage("");
            writeStatusMessage(singleComponentActive);
            eb.post(new MagneticComponentChangeEvent(oldComponent, singleComponentActive));
        } catch (IllegalArgumentException | ClassCastException iae) {
            // Factory argument and cast errors only go to stderr; script errors also raise a
            // dialog.
            listenForErrorEvent(new ErrorMessageEvent(iae.getMessage(), "ComponentFactory"));
        } catch (ScriptException ex) {
            JOptionPane.showMessageDialog(
                    gui,
                    ex.getMessage(),
                    "Script Error!",
                    JOptionPane.ERROR_MESSAGE,
                    new ImageIcon(getClass().getResource("/gecko/icons/icon_simplis.png"))
            );
            listenForErrorEvent(new ErrorMessageEvent(ex.getMessage(), "ComponentFactory"));
        }
    }

    /**
     * Builds an inductor from the given contexts without touching the active component or posting
     * events. It returns null when no core can be made or creation fails, and attaches the
     * supplied thermal data rather than the workspace's.
     */
    public MagneticComponent createNewSinglePhaseInductor(CoreContext coreCxt, WindingContextCollection windingCC,
            ThermalData thermalData) {

        Core core = coreCxt.createCore(thermalData.ambientTemp);
        if (core == null) {
            return null;
        }
        try {

            MagneticComponent inductor = MagneticComponentTypes.INDUCTOR.createComponent(core, windingCC, thermalData.ambientTemp);
            if (inductor != null) {
                //Only write cooling when we have an inductor.
                inductor.th = thermalData;
            }
            return inductor;
        } catch (IllegalArgumentException | ClassCastException iae) {
            listenForErrorEvent(new ErrorMessageEvent(iae.getMessage(), "ComponentFactory"));
        } catch (ScriptException ex) {
            JOptionPane.showMessageDialog(
                    gui,
                    ex.getMessage(),
                    "Script Error!",
                    JOptionPane.ERROR_MESSAGE,
                    new ImageIcon(getClass().getResource("/gecko/icons/icon_simplis.png"))
            );
            LOGGER.log(Level.SEVERE, ex.getMessage(), ex);
        }
        return null;
    }

    /**
     * Transformer counterpart of createNewSinglePhaseInductor: same core and error handling, but
     * uses the TRANSFORMER factory.
     */
    public MagneticComponent createNewCentreLegTransformer(CoreContext coreCxt, WindingContextCollection windingCC,
            ThermalData thermalData) {
        Core core = coreCxt.createCore(thermalData.ambientTemp);
        if (core == null) {
            return null;
        }
        try {

            MagneticComponent transformer = MagneticComponentTypes.TRANSFORMER.createComponent(core, windingCC, thermalData.ambientTemp);
            if (transformer != null) {
                //Only write cooling when we have an transformer.
                transformer.th = thermalData;
            }
            return transformer;
        } catch (IllegalArgumentException | ClassCastException iae) {
            listenForErrorEvent(new ErrorMessageEvent(iae.getMessage(), "ComponentFactory"));
        } catch (ScriptException ex) {
            JOptionPane.showMessageDialog(
                    gui,
                    ex.getMessage(),
                    "Script Error!",
                    JOptionPane.ERROR_MESSAGE,
                    new ImageIcon(getClass().getResource("/gecko/icons/icon_simplis.png"))
            );
            LOGGER.log(Level.SEVERE, ex.getMessage(), ex);
        }
        return null;
    }

    @Deprecated
    public void setWorkspaceWaveformsFromComponent(MagneticComponent component, int harmonics) {
        // The harmonics count is ignored; the call goes to the single-argument overload.
        setWorkspaceWaveformsFromComponent(component);
    }

    public void setWorkspaceWaveformsFromComponent(MagneticComponent component) {
    }

    /**
     * Attaches the workspace's current thermal object itself; null components are skipped.
     */
    public void writeCoolingToComponent(MagneticComponent inductor) {
        if (inductor != null) {
            inductor.th = th;
        }
    }

    public List<Integer> getInactiveCoreShapes() {
        return inactiveCoreShapes;
    }

    public MainWindow getMainWindow() {
        return gui;
    }

    public MagneticComponentTypes getActiveMagneticComponentType() {
        return global.getMagType();
    }

    /**
     * Returns a new empty flux waveform on each call.
     */
    public Waveform getFluxWaveformActive() {
        return Waveform.empty(Waveform.UnitType.FLUX);
    }


    public void setSingleComponentFinished(MagneticComponent magcomp) {
        this.singleComponentFinished = magcomp;
    }

    /**
     * Falls back to the active component until a finished one has been set.
     */
    public MagneticComponent getSingleComponentFinished() {
        if (singleComponentFinished == null) {
            return singleComponentActive;
        } else {
            return singleComponentFinished;
        }
    }

    @Override
    public boolean isModelComponent() {
        return global.modelMode;
    }

    /**
     * In blacklist mode a name is accepted unless it matches a listed shape name; in whitelist
     * mode only listed names are accepted. With an empty array, blacklist accepts every name and
     * whitelist rejects every name.
     */
    static final public Predicate<String> coreTypeFilter(final CoreType[] a, final boolean black) {
        return (String name) -> {
            //Black list
            if (black) {
                for (CoreType t : a) {
                    if (name.equals(t.getShapeName())) {
                        return false;
                    }
                }
                return true;
            }
            //White list
            for (CoreType t : a) {
                if (name.equals(t.getShapeName())) {
                    return true;
                }
            }
            return false;
        };
    }

    public void register(Object listener) {
        eb.register(listener);
    }

    public void setWaveformParametersActive(LinkedHashMap<String, String> waveformParametersActive) {
        this.waveformParametersActive = waveformParametersActive;
    }

    @Override
    public gecko.geckomagnetics.gui.guielements.MagneticComponentTypes getMagType() {
        return global.getMagType();
    }

    /**
     * Keeps the current phase count; setNumber_phase below likewise keeps the current type.
     */
    public void setMagType(MagneticComponentTypes MagType) {
        this.global = global.copyWithNewType(MagType, global.numPhases);
    }

    @Override
    public float[] getWaveformDataPoints() {
        return waveformDataPoints;
    }

    @Override
    public void setWaveformDataPoints(float[] waveformDataPoints) {
        this.waveformDataPoints = waveformDataPoints;
    }

    @Override
    public double[] getWaveformTimePoints() {
        return waveformTimePoints;
    }

    @Override
    public void setWaveformTimePoints(double[] waveformTimePoints) {
        this.waveformTimePoints = waveformTimePoints;
    }

    @Override
    public int getNumber_phase() {
        return global.numPhases;
    }

    public void setNumber_phase(int numPhase) {
        this.global = global.copyWithNewType(global.type, numPhase);
    }

    @Override
    public int getWaveformCardIndex() {
        // The index comes from waveformContext, not from this class's own field.
        return waveformContext.waveformCardIndex;
    }

    @Override
    public boolean isGeckoCircuitsWaveform() {
        return waveformContext.isGeckoCircuitsWaveform();
    }
    public WaveformContext waveformContext = WaveformContext.getDefault();


    WaveformCollection waveformCollection;

    public WorkspaceGlobalStuff getGlobalParams() {
        return this.global;
    }

    public Iterable<CoreContext> getCoreContexts() {
        // One-element view of the current core context; it holds null after clear.
        return Collections.singletonList(this.coreContext);
    }


    /**
     * Also called directly by the component factory methods, so errors reach stderr whether or not
     * they arrive as events.
     */
    @Subscribe
    public void listenForErrorEvent(ErrorMessageEvent ev) {
        System.err.println(ev.message);
    }

    /**
     * Replaces the parameters with the event's and posts a fresh global event carrying both new
     * and old values to this workspace's listeners.
     */
    @Subscribe
    public void listenForModelModeChange(WorkspaceGlobalChangeEvent mme) {
        WorkspaceGlobalStuffImpl oldP = this.global;
        this.global = mme.params;
        eb.post(new WorkspaceGlobalChangeEvent(this.global, oldP));
    }

    @Subscribe
    public void listenForCoreContextChangeEvent(CoreContextChangeEvent ccce) {
        // Reposts the incoming event to listeners first, then stores its new state and builds the
        // core that the rebuild and leg checks use.
        eb.post(ccce);
        this.coreContext = ccce.newState;

        Core oldCore = this.singleCore;
        this.singleCore = coreContext.createCore(th.ambientTemp);

        setNewActiveComponent("CORE");
        // Posted even when the new core is null; the leg and toroid handling below is skipped in
        // that case.
        eb.post(new CoreChangeEvent(oldCore, singleCore));

        if (this.singleCore == null) {
            return;
        }
        EnumSet<UniqueLeg> oldValidLegs = this.global.getValidLegs();
        EnumSet<UniqueLeg> newValidLegs = this.singleCore.getValidLegs();

        // A transformer on a core with a centre leg may only use that leg, so the valid set is cut
        // down to {CENTER} whatever other legs the core reports.
        if (getMagType() == MagneticComponentTypes.TRANSFORMER && newValidLegs.contains(UniqueLeg.CENTER)) {
            newValidLegs.clear();
            newValidLegs.add(UniqueLeg.CENTER);
        }
        // Global listeners are told only when the valid legs really change; the event carries a
        // null old value because the parameters are edited in place.
        if (!oldValidLegs.equals(newValidLegs)) {
            this.global.setValidLegs(newValidLegs);
            eb.post(new WorkspaceGlobalChangeEvent(this.global, null));
        }
        // The window must exist when the toroid state flips, since setToroid is called on it
        // directly.
        if (this.singleCore.getType() == CoreType.TOROIDAL) {
            if (!isToroid) {
                gui.setToroid(true);
                isToroid = true;
            }
        } else {
            if (isToroid) {
                gui.setToroid(false);
                isToroid = false;
            }
        }

    }

    @Subscribe
    public void listenForWindingChange(WindingCollectionChangeEvent wce) {
        // Stores the new winding contexts before the rebuild so the factory sees them.
        this.windingContexts = wce.newWindingContextCollection;
        setNewActiveComponent("WINDING");

    }


    @Subscribe
    public void listenForThermalDataChange(ThermalDataEvent tde) {
        // Only swaps in the thermal data and attaches it to the active component; no rebuild or
        // event follows.
        this.th = tde.newData;
        if (this.singleComponentActive != null) {
            writeCoolingToComponent(this.singleComponentActive);
        }
    }

    @Subscribe
    public void listenForWindingDesignChange(WindingDesignCollectionChangeEvent wce) {
        // Logs a warning when model mode is on but still stores the design collection.
        warnIfNotDesign();
        this.windingDesignContext = wce.wdc;
        emitDesignContext();
    }

    /**
     * Design collections are expected only while model mode is off.
     */
    private void warnIfNotDesign() {
        if (global.modelMode) {
            LOGGER.warning("Should be in designMode");
        }
    }

    /**
     * Core-design counterpart of the winding-design listener; both feed emitDesignContext.
     */
    @Subscribe
    public void listenForWindingDesignChange(CoreDesignCollectionChangeEvent wce) {
        warnIfNotDesign();
        this.coreDesignContext = wce.designContexts;
        emitDesignContext();

    }

    public double getMaxTemp() {
        return global.getMaxTemp();
    }

    public double getMaxFillFactor() {
        return global.getMaxFillfactor();
    }

    private void emitDesignContext() {
        System.out.flush();
        // Counts are printed only once both core and winding design collections have arrived; the
        // second line is printed without a newline.
        if (this.coreDesignContext != null && this.windingDesignContext != null) {
            System.out.println("Number of Core Combination: " + coreDesignContext.size());
            System.out.print("Number of Winding Combinations: " + windingDesignContext.size());
        }
    }

    public DesignContexts getDesignParams() {
        // Bundles the current design collections with the thermal data and global parameters;
        // either collection may still be null.
        DesignContexts dc = DesignContexts.create(this.windingDesignContext, this.coreDesignContext, this.th, this.global);
        return dc;
    }

    public void unregister(Object listener) {
        eb.unregister(listener);
    }

    /**
     * Resets contexts and components only; global parameters, thermal data, window, task and bus
     * registrations are kept. setNewActiveComponent reads coreContext, so a new core context must
     * arrive before the next rebuild.
     */
    public void clear() {
        this.coreContext = null;
        this.coreDesignContext = null;
        this.windingDesignContext = null;
        this.windingContexts = null;
        this.coreContext = null;
        this.singleComponentActive = null;
        this.singleComponentFinished = null;
        this.singleCore = null;

    }

    /**
     * Blocks the caller in one-second sleeps until the window is built. It never returns if the
     * window is never built, and it must not be called on the event thread, which is the thread
     * that builds the window.
     */
    public void showGUI(final boolean show) throws Exception {
        while (!finishedLoading) {
            Thread.sleep(1000);
        }
        gui.setVisible(show);
    }

    /**
     * Marks the task as shown in the window, makes it the current task and forces a single phase
     * before the window switches to it on the event thread.
     */
    public void setNewSinglePhaseInductorTask(final SinglePhaseInductorTask newTask) {
        newTask.setGUIActive(true);
        _singleComponentTask = newTask;
        if (getNumber_phase() != 1) {
            setNumber_phase(1);
        }

        SwingUtilities.invokeLater(new Runnable() {
            @Override
            public void run() {
                gui.setNewSinglePhaseInductorTask(newTask);
                if (!gui.isVisible()) {
                    gui.setVisible(true);
                }
                // Iconifying and then restoring leaves the frame un-minimized before toFront
                // raises it.
                gui.setExtendedState(JFrame.ICONIFIED);
                gui.setExtendedState(JFrame.NORMAL);
                gui.toFront();
                gui.repaint();
            }
        });

    }

    /**
     * Same sequence as the new-task setter, but the window is asked to load the existing task
     * instead of starting a fresh one.
     */
    public void setExistingSinglePhaseInductorTask(final SinglePhaseInductorTask existingTask) {
        existingTask.setGUIActive(true);
        _singleComponentTask = existingTask;
        if (getNumber_phase() != 1) {
            setNumber_phase(1);
        }

        SwingUtilities.invokeLater(new Runnable() {
            @Override
            public void run() {
                gui.setExistingSinglePhaseInductorTask(existingTask);
                if (!gui.isVisible()) {
                    gui.setVisible(true);
                }
                gui.setExtendedState(JFrame.ICONIFIED);
                gui.setExtendedState(JFrame.NORMAL);
                gui.toFront();
                gui.repaint();
            }
        });

    }

    /**
     * Centre-leg transformer variant of the new-task setter; it also forces a single phase and
     * raises the window.
     */
    public void setNewCentreLegTransformerTask(final CentreLegTransformerTask newTask) {
        newTask.setGUIActive(true);
        _singleComponentTask = newTask;
        if (getNumber_phase() != 1) {
            setNumber_phase(1);
        }
        SwingUtilities.invokeLater(new Runnable() {
            @Override
            public void run() {
                gui.setNewCentreLegTransformerTask(newTask);
                if (!gui.isVisible()) {
                    gui.setVisible(true);
                }
                gui.setExtendedState(JFrame.ICONIFIED);
                gui.setExtendedState(JFrame.NORMAL);
                gui.toFront();
                gui.repaint();
            }
        });

    }

    /**
     * Existing-task variant for centre-leg transformers, routed to the window's matching method on
     * the event thread.
     */
    public void setExistingCentreLegTransformerTask(final CentreLegTransformerTask existingTask) {
        existingTask.setGUIActive(true);
        _singleComponentTask = existingTask;
        if (getNumber_phase() != 1) {
            setNumber_phase(1);
        }
        SwingUtilities.invokeLater(new Runnable() {
            @Override
            public void run() {
                gui.setExistingCentreLegTransformerTask(existingTask);
                if (!gui.isVisible()) {
                    gui.setVisible(true);
                }
                gui.setExtendedState(JFrame.ICONIFIED);
                gui.setExtendedState(JFrame.NORMAL);
                gui.toFront();
                gui.repaint();
            }
        });

    }

    /**
     * Runs on the caller's thread and needs the window to exist. A loaded component supplies the
     * task's temperature, and convection NONE selects a constant-temperature calculation. A file
     * that yields no component leaves the task EMPTY.
     */
    public void buildSingleComponentFromTaskGMDFile(SingleMagneticComponentTask
            task) {
        MagneticComponent component = gui.createMagneticComponentFromDesignFile(task.getGMDFile());
        if (component != null) {
            task.setComponent(component);
            task.setAmbientOrCalculationTemperature(component.th.ambientTemp);
            if (component.th.convectionType == ThermalData.Convection.NONE) {
                task.setIsConstantTemperatureCalculation(true);
            } else {
                task.setIsConstantTemperatureCalculation(false);
            }
            // TODO: assume the model was modified but should check if the model changed
            task.setState(TaskState.MODIFIED);
        } else {
            task.setState(TaskState.EMPTY);
        }
    }

    /**
     * Delegates to the current task; with no task attached the window is treated as inactive.
     */
    public boolean isGUIActive() {
        if (_singleComponentTask == null) {
            return false;
        }
        return _singleComponentTask.isGUIActive();
    }

    /**
     * Passes the whole database to the export routine, with no checks in this class.
     */
    public void exportEntireDatabaseForMigration(File outputFile) {
        _db.exportAllForMigration(outputFile);
    }

    /**
     * The database window is passed along with the input file; it is null when the database failed
     * to connect.
     */
    public void importEntireDatabaseForMigration(File inputFile) {
        _db.importAllForMigration(inputFile, _dbGUI);
    }

    /**
     * Update import, which also hands the database window to the database layer.
     */
    public void importUpdateIntoDatabase(File inputFile) {

        _db.importForUpdate(inputFile, _dbGUI);
    }
}

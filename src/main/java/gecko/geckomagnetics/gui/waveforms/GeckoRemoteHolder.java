/*
 * Keeps one shared set of switches and connection settings for a simulator session held as a
 * GeckoRemoteObject, and can push a non-linear characteristic file to that session. Callers get
 * the single instance from getInstance and read or change plain fields through the getters and
 * setters, so every caller sees the same flags. The flags carry no logic of their own; what they
 * mean and the order in which they are set come from the callers. setNonlinearFileGeckoCircuits is
 * the one method that acts, and it needs a session object stored through setGeckoCircuitsInstance
 * first.
 */
package gecko.geckomagnetics.gui.waveforms;

import gecko.GeckoRemoteObject;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.PrintStream;

public class GeckoRemoteHolder implements IGeckoRemoteHolder {

    /**
     * Stays in geckoPort until setGeckoPort or setGeckoCIRCUITSPort replaces it.
     */
    public final static int DEFAULT_GECKOCIRCUITS_PORT = 43035;

    public final static long DEFAULT_GECKOCIRCUITS_FILESIZE = 50;

    /**
     * Evaluated once when the class is initialised, from the netbeans.user system property at that
     * moment, so a later change to the property does not reach it.
     */
    public final static String DEFAULT_GECKOCIRCUITS_FILE = (System.getProperty("netbeans.user") + File.separator + "rmtaccess.txt");

    private boolean sendInductanceDone = false;

    private boolean startGeckoCircuits = false;

    /**
     * Null until setGeckoCircuitsInstance is called, and setNonlinearFileGeckoCircuits
     * dereferences it once for each label.
     */
    private GeckoRemoteObject geckoCircuitsInstance = null;

    private boolean startSimulation;

    private boolean simulationDone = false;

    private boolean loadWaveformsDone = false;

    private boolean resimulate = false;

    /**
     * isIdealPeakIstored reports true exactly when this is non-null.
     */
    private Double idealPeakI = null;

    private boolean idealPeakIstored = false;

    private double[] idealPeakIs;

    private boolean calculateInductanceCurrentForFirstInductor = false;

    /**
     * geckoPort, geckoFileSize and geckoMMFile start at the defaults above and change only through
     * their setters.
     */
    private int geckoPort = DEFAULT_GECKOCIRCUITS_PORT;

    private long geckoFileSize = DEFAULT_GECKOCIRCUITS_FILESIZE;

    private String geckoMMFile = DEFAULT_GECKOCIRCUITS_FILE;

    private boolean useNetworkInterface = true;

    private boolean closeGecko = false;

    private boolean ignoreTrafoLsigmaInDesignMode = true;

    private boolean createSourcesAndLoads = true;

    /**
     * Private, so the only instance is the one built by GeckoRemoteHolderHolder.
     */
    private GeckoRemoteHolder() {
    }

    /**
     * The first call touches GeckoRemoteHolderHolder and triggers its class initialisation, which
     * the JVM runs once and thread-safely, so the instance is created lazily without any locking
     * here.
     */
    public static GeckoRemoteHolder getInstance() {
        return GeckoRemoteHolderHolder.INSTANCE;
    }

    /**
     * Writes nonLinearString to filename under the working directory given by user.dir, then asks
     * the session object to load that path as the non-linear characteristic of each label, in
     * array order. The stream is closed before any doOperation call, so the full text is on disk
     * when the file is read. An empty label array writes the file and sends nothing. A
     * FileNotFoundException, for example from a directory that cannot be opened, is rethrown
     * unchecked with the path in its message.
     */
    protected void setNonlinearFileGeckoCircuits(String nonLinearString, String filename, String component_labels[]) {
        String filePath = System.getProperty("user.dir") + "/" + filename;

        try {
            PrintStream out = new PrintStream(new FileOutputStream(filePath));

            out.print(nonLinearString);

            out.close();

            for (String label : component_labels) {
                geckoCircuitsInstance.doOperation(label, "setNonLinear", filePath);
            }
        } catch (FileNotFoundException e) {
            throw new RuntimeException("Could not write non-linear file " + filePath, e);
        }

    }


    /**
     * Initialization-on-demand holder: INSTANCE is built when this nested class is first accessed,
     * and that happens in getInstance.
     */
    static class GeckoRemoteHolderHolder {

        private GeckoRemoteHolderHolder() {
        }

        private static final GeckoRemoteHolder INSTANCE = new GeckoRemoteHolder();
    };

    @Override
    public boolean isStartSimulation() {
        return startSimulation;
    }

    @Override
    public void setStartSimulation(boolean startSimulation) {
        this.startSimulation = startSimulation;
    }

    @Override
    public boolean isStartGeckoCircuits() {
        return startGeckoCircuits;
    }

    @Override
    public void setStartGeckoCircuits(boolean startGeckoCircuits) {
        this.startGeckoCircuits = startGeckoCircuits;
    }

    @Override
    public GeckoRemoteObject getGeckoCircuitsInstance() {
        return geckoCircuitsInstance;
    }

    @Override
    public void setGeckoCircuitsInstance(GeckoRemoteObject geckoCircuitsInstance) {
        this.geckoCircuitsInstance = geckoCircuitsInstance;
    }

    @Override
    public int getGeckoPort() {
        return geckoPort;
    }

    @Override
    public void setGeckoPort(int geckoPort) {
        this.geckoPort = geckoPort;
    }

    @Override
    public boolean isSendInductanceDone() {
        return sendInductanceDone;
    }

    @Override
    public void setSendInductanceDone(boolean sendInductanceDone) {
        this.sendInductanceDone = sendInductanceDone;
    }

    @Override
    public boolean isSimulationDone() {
        return simulationDone;
    }

    @Override
    public void setSimulationDone(boolean simulationDone) {
        this.simulationDone = simulationDone;
    }

    @Override
    public boolean isResimulate() {
        return resimulate;
    }

    @Override
    public void setResimulate(boolean resimulate) {
        this.resimulate = resimulate;
    }

    @Override
    public boolean isLoadWaveformsDone() {
        return loadWaveformsDone;
    }

    @Override
    public void setLoadWaveformsDone(boolean loadWaveformsDone) {
        this.loadWaveformsDone = loadWaveformsDone;
    }

    @Override
    public boolean isUseNetworkInterface() {
        return useNetworkInterface;
    }

    public void setUseNetworkInterface(boolean useNetworkInterface) {
        this.useNetworkInterface = useNetworkInterface;
    }

    @Override
    public String getGeckoMMFile() {
        return geckoMMFile;
    }

    public void setGeckoMMFile(String geckoMMFile) {
        this.geckoMMFile = geckoMMFile;
    }

    @Override
    public long getGeckoFileSize() {
        return geckoFileSize;
    }

    public void setGeckoFileSize(long geckoFileSize) {
        this.geckoFileSize = geckoFileSize;
    }

    @Override
    public boolean isCreateSourcesAndLoads() {
        return createSourcesAndLoads;
    }

    public void setCreateSourcesAndLoads(boolean createSourcesAndLoads) {
        this.createSourcesAndLoads = createSourcesAndLoads;
    }

    @Override
    public boolean isCloseGecko() {
        return closeGecko;
    }

    public void setCloseGecko(boolean closeGecko) {
        this.closeGecko = closeGecko;
    }

    /**
     * Alias of getGeckoPort, and setGeckoCIRCUITSPort is an alias of setGeckoPort; all four use
     * the same geckoPort field.
     */
    public int getGeckoCIRCUITSPort() {
        return geckoPort;
    }

    public void setGeckoCIRCUITSPort(int port) {
        geckoPort = port;
    }

    /**
     * Reports only the startGeckoCircuits flag as it was last set, not a check of a live process.
     */
    public boolean isGeckoCIRCUITSRunning() {
        return startGeckoCircuits;
    }

    /**
     * Derived from idealPeakI rather than from a stored flag, so the answer changes only when
     * idealPeakI does.
     */
    @Override
    public boolean isIdealPeakIstored() {
        return idealPeakI != null;
    }

    /**
     * The argument is discarded; the answer callers see comes from the null test on idealPeakI in
     * isIdealPeakIstored.
     */
    @Deprecated
    @Override
    public void setIdealPeakIstored(boolean idealPeakIstored) {
    }

    @Override
    public boolean isCalculateInductanceCurrentForFirstInductor() {
        return calculateInductanceCurrentForFirstInductor;
    }

    @Override
    public void setCalculateInductanceCurrentForFirstInductor(boolean calculateInductanceCurrentForFirstInductor) {
        this.calculateInductanceCurrentForFirstInductor = calculateInductanceCurrentForFirstInductor;
    }

    @Override
    public boolean isIgnoreTrafoLsigmaInDesignMode() {
        return ignoreTrafoLsigmaInDesignMode;
    }

    @Override
    public void setIgnoreTrafoLsigmaInDesignMode(boolean ignoreTrafoLsigmaInDesignMode) {
        this.ignoreTrafoLsigmaInDesignMode = ignoreTrafoLsigmaInDesignMode;
    }
}

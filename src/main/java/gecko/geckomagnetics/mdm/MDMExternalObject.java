package gecko.geckomagnetics.mdm;

import java.io.File;
import java.io.IOException;
import java.time.LocalDate;
import java.util.Date;
import java.util.Random;
import java.util.logging.ConsoleHandler;
import java.util.logging.FileHandler;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.logging.SimpleFormatter;

import javax.swing.ImageIcon;
import javax.swing.JOptionPane;

/**
 * Intermediate class to communicate with MDM. It starts the MDM process and
 * connects to it via a memory mapped file, using the MDMMemoryMappedFile
 * class. Method calls are forwarded to MDM through that file.
 *
 */
public class MDMExternalObject implements MDMExternalControl {

    /**
     * The logger is static and shared by all instances, so every constructor call adds one more
     * handler to it. The close loops in shutdown(), forceDisconnectFromMDM() and the termination
     * handler close every FileHandler it holds, including those added by other instances.
     */
    private static final Logger LOGGER = Logger.getLogger(MDMExternalObject.class.getName());

    /**
     * Set once in the constructor and used by startMDM to build MDM's command line. _mmfFilePath
     * serves as the log folder, the MMF folder and MDM's working directory.
     */
    private final String _licensePath, _dbPath, _MDMPath, _mmfFilePath, _defCompType, _nativeLibraryPathOption, _licenseLevel,
            _javaHomeOption;
    /**
     * _mdmJVMmemory is in megabytes. _mmfSize is only passed to MDM as text.
     */
    private final int _mdmJVMmemory, _mmfSize;
    /**
     * The pid tags the log file name and the MMF name, and it is MDM's second-to-last program
     * argument.
     */
    private final long _pid;

    private final String _javaDebugPort = "9009";
    private final boolean _debugBuild = false;

    /**
     * Non-null exactly while this object holds a session; every MDM call sends through it.
     */
    MDMMemoryMappedFile _mmf = null;

    /**
     * connectToMDM stores only IDs above zero, so -1 never equals a session ID this class has
     * stored.
     */
    private final int NO_SESSION_ID = -1;
    private long sessionID = NO_SESSION_ID;

    /**
     * ERROR_TOKEN marks every error result returned to callers. It appears as element 0 of a
     * String[] result, as the prefix of a String result, or at the start of a RuntimeException
     * message.
     */
    private static final String ERROR_STRING = "Error with calling MDM-side method:\n",
            ERROR_TOKEN = "###ERROR###", INVALID_RETURN = "Invalid return value in method ";

    /**
     * Resolved against the folder holding MDM's jar, not the working directory.
     */
    private static final String SPLASH_SCREEN = "lib" + File.separator + "MDM_init_splashscreen.gif";

    /**
     * Constructor of the MDMExternalObject includes path information to the
     * license token file, database files data folder, jar file location, memory
     * mapped file (MMF) folder location and default file size. MDM's JVM memory
     * is fixed at 8192 MB; the jvmMem argument is not used.
     *
     * @param licenseToken
     * The license token folder parent path
     * @param databasePath
     * Path of the database data and Derby files
     * @param jarPath
     * Path of MDM´s jar file
     * @param mmfPath
     * Path of the memeory mapped file (MMF)
     * @param mmfSize
     * Default size of the MMF
     * @param jvmMem
     * (JVM) memory of MDM, currently ignored
     * @param defaultComponentType
     * Default component type
     * @param nativeLibraryOption
     * Native library path option passed to MDM's JVM
     * @param pid
     * Process ID
     * @param javaHomeOption
     * Java home option; the part after "=" is the JRE path used to start MDM
     * @param licenseLevelToken
     * License level jn the form of a token
     */
    public MDMExternalObject(String licenseToken, String databasePath, String jarPath, String mmfPath, int mmfSize,
            int jvmMem, String defaultComponentType, String nativeLibraryOption, long pid,
            String javaHomeOption, String licenseLevelToken) {
        super();
        _licensePath = licenseToken;
        _dbPath = databasePath;
        _MDMPath = jarPath;
        _mmfFilePath = mmfPath;
        _mmfSize = mmfSize;
        // Fixed at 8192 MB whatever jvmMem says; startMDM derives both heap options from it.
        _mdmJVMmemory = 8192;
        _defCompType = defaultComponentType;
        _nativeLibraryPathOption = nativeLibraryOption;
        _pid = pid;
        _javaHomeOption = javaHomeOption;
        _licenseLevel = licenseLevelToken;

        FileHandler handler;
        try {
            // FileHandler replaces %u with a number that keeps the name unique when another
            // handler holds the same file. LocalDate.now() adds the date in ISO form, e.g.
            // MDM_JNI-log.0.<yyyy-MM-dd>.4711.txt for pid 4711. The MMF folder must already exist;
            // otherwise the IOException leads to the console fallback.
            handler = new FileHandler(_mmfFilePath + File.separator + "MDM_JNI-log.%u." + LocalDate.now() + "." + _pid + ".txt");
            handler.setFormatter(new SimpleFormatter());
            LOGGER.addHandler(handler);
            // CONFIG passes CONFIG, INFO, WARNING and SEVERE records; FINE and below are dropped.
            LOGGER.setLevel(Level.CONFIG);
        } catch (IOException ex) {
            // The dialog is modal and blocks until dismissed. Afterwards logging goes to the
            // console, so construction still completes without a log file.
            JOptionPane.showMessageDialog(null, "Cannot create MDM JNI log file:\n" + ex.getMessage(),
                    "SIMPLIS MDM JNI Logging Error", JOptionPane.ERROR_MESSAGE,
                    new ImageIcon(this.getClass().getResource("/gecko/icons/icon_simplis.png")));

            // ConsoleHandler writes to System.err and defaults to INFO, so it is lowered to CONFIG
            // to match the logger level.
            ConsoleHandler consHandler = new ConsoleHandler();
            consHandler.setLevel(Level.CONFIG);
            LOGGER.addHandler(consHandler);
            LOGGER.setLevel(Level.CONFIG);
        }

        LOGGER.log(Level.INFO, "MDM External Object for JNI created.");

        /* If the current thread dies from an uncaught exception, the handler shuts down MDM,
        deletes the MMF and exits the JVM.
         */
        Thread.currentThread().setUncaughtExceptionHandler(new JNITerminationErrorHandler());
    }

    /**
     * JNI related MDM startup. Starts MDM and establish a connection to it via
     * MMF.
     *
     * @param timeout
     * Time out setting for MDM startup process in milliseconds.
     * @return
     * String. A confirmation or error message.
     */
    public String startMDM(int timeout) {

        // Steps: launch MDM, wait for it to create the MMF, then open the MMF and connect. Every
        // failure is returned as a message rather than thrown, and only the "OK:" prefix marks
        // success.
        LOGGER.log(Level.INFO, "JNI command given to start MDM.");

        // Heap options come from _mdmJVMmemory = 8192. That gives -Xms8192m, and since round(8192
        // * 1.2) = round(9830.4) = 9830, also -Xmx9830m. The splash path needs a File.separator in
        // _MDMPath; with none, lastIndexOf returns -1 and substring(0, -1) throws
        // StringIndexOutOfBoundsException. The MMF name joins the pid, the current milliseconds
        // and a random 0..99, e.g. mmf_4711_<millis>_42.txt. Two starts in the same millisecond
        // get the same name only if the random numbers also match.
        String minMemCommand = "-Xms" + Integer.toString(_mdmJVMmemory) + "m",
                maxMemCommand = "-Xmx" + Long.toString(Math.round(_mdmJVMmemory * 1.2)) + "m",

                // adding the path to the MDM start-up splash screen to the java start-up command
                splashScreenCommand = "-splash:" + _MDMPath.substring(0, _MDMPath.lastIndexOf(File.separator))
                + File.separator + SPLASH_SCREEN,

                mmfFileName = _mmfFilePath + File.separator + "mmf_"
                + _pid + "_" + new Date().getTime() + "_"
                + new Random().nextInt(100) + ".txt";

        // the JRE path follows the "=" in _javaHomeOption
        int pathIndex = _javaHomeOption.indexOf("=");

        // start MDM with that JRE instead of relying on the PATH to find java
        String javaCommand = _javaHomeOption.substring(pathIndex + 1) + File.separator + "bin" + File.separator + "java";

        // the security policy file lies next to MDM.jar
        int jarIndex = _MDMPath.indexOf("MDM.jar");
        // _MDMPath must contain "MDM.jar"; otherwise indexOf returns -1 and substring(0, -1)
        // throws. For dir/MDM.jar the policy path becomes dir/mdm.policy. For the JRE path above:
        // if _javaHomeOption has no "=", indexOf returns -1 and substring(0) takes the whole value
        // as the path.
        String policyPath = _MDMPath.substring(0, jarIndex) + "mdm.policy";
        String policyCommand = "-Djava.security.manager -Djava.security.policy=" + policyPath;

        /* -Xms<size> set initial Java heap size
         * -Xmx<size> set maximum Java heap size, 20% above the initial size.
         */
        String[] commands = new String[]{javaCommand, splashScreenCommand, _javaHomeOption, minMemCommand, maxMemCommand, "-XX:-UseGCOverheadLimit",
            _nativeLibraryPathOption, policyCommand, "-jar", _MDMPath, _licensePath, _licenseLevel, _dbPath, _defCompType, mmfFileName,
            Integer.toString(_mmfSize), Long.toString(_pid), _mmfFilePath};

        // JVM options come before -jar and are read by the child JVM. Everything after _MDMPath
        // reaches MDM as program arguments in this order, so inserting or reordering entries
        // shifts their meaning on MDM's side. _javaHomeOption is also passed through unchanged as
        // a JVM option. ProcessBuilder passes each array element as one argument, without
        // splitting on spaces.
        ProcessBuilder procBuilder = new ProcessBuilder(commands);

        try {
            // MDM runs with the MMF folder as its working directory, so any relative paths it uses
            // resolve there.
            procBuilder.directory(new File(_mmfFilePath));
            LOGGER.log(Level.INFO, "Starting MDM process.");
            // The Process returned by start() is not kept. From here on MDM is reached only
            // through the MMF, and nothing in this class waits for the process or ends it. Its
            // output is discarded, as nothing reads it (a full pipe would block MDM); MDM logs to its log folder.
            procBuilder.redirectErrorStream(true).redirectOutput(ProcessBuilder.Redirect.DISCARD).start();
        } catch (IOException ex) {
            LOGGER.log(Level.SEVERE, "Error starting MDM:", ex);
            return "Error starting MDM:\n" + ex.getMessage();
        }

        /* 
         So MDM was there started; it should take a while until it will finish the initialization process.
         After that, we need to get a connection via the mmf.
         */
        try {
            // InterruptedException is swallowed here and in the loop below. Catching it clears the
            // thread's interrupt flag, so an interrupt neither ends the wait early nor stays
            // visible to the caller.
            Thread.sleep(1000);
        } catch (InterruptedException ex) {
        }

        // check for existence of mmf-file and open
        long start = System.currentTimeMillis();

        // The timeout counts from after the first one-second pause, and it is tested only after a
        // failed check, once a second. With timeout 5000 the checks fall at about 1, 2, 3, 4 and 5
        // s elapsed. Each sleep lasts at least 1000 ms, so the fifth check normally exceeds 5000
        // and gives up, roughly 6 s after launch. A timeout of 0 or less gives up after the second
        // check, about 2 s after launch.
        File mmf = new File(mmfFileName);

        if (!mmf.exists()) {
            mmf = null;

            boolean waiting = true;
            while (waiting) {
                try {
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                    // do nothing
                }

                mmf = new File(mmfFileName);
                if (mmf.exists()) {
                    waiting = false;
                } else {
                    mmf = null;

                    if (timeout < System.currentTimeMillis() - start) {
                        LOGGER.log(Level.SEVERE, "Connection to MDM not established, timed out while waiting!");
                        return "Connection to MDM not established, timed out while waiting!";
                    }
                }
            }
        }

        if (mmf == null) {
            LOGGER.log(Level.SEVERE, "Reference to MMF null, connection to MDM not established!");
            return "Reference to MMF null, connection to MDM not established!";
        }

        // The file existing only shows that MDM created it. Opening it and the connect handshake
        // can still fail, and their IOExceptions come back as the "Error opening MDM MMF" message.
        try {
            MDMMemoryMappedFile mdmFile = MDMMemoryMappedFile.getMDMMemoryMappedFile(mmf);
            connectToMDM(mdmFile);
            LOGGER.log(Level.INFO, "OK: Connection with MDM established.");
            return "OK: Connection with MDM established.";
        } catch (IOException ex) {
            LOGGER.log(Level.SEVERE, "\"Error opening MDM MMF:", ex);
            return "Error opening MDM MMF:\n" + ex.getMessage();
        }
    }

    /**
     * Establishes a connection to a memory mapped file.
     *
     * @param file
     * MMF instances
     *
     * @throws IOException
     */
    private void connectToMDM(MDMMemoryMappedFile file) throws IOException {
        // A free MMF is asked for a new session, and 10000L is handed through to connect. A
        // positive result is the session ID. 0 means MDM refused and -1 means MDM is busy with
        // another session. Any other negative value is reported as a timeout.
        if (file.isFree()) {
            long newSessionID = file.connect(10000L);
            if (newSessionID <= 0) {
                if (newSessionID == 0) {
                    throw new IOException("Connection to MDM via file " + file.getFileName()
                            + " rejected by that instance of MDM.");
                } else if (newSessionID == -1L) {
                    throw new IOException("The MDM instance using file " + file.getFileName()
                            + " is busy with another session. You cannot connect to it now.");
                } else {
                    throw new IOException("Connection attempt to MDM via " + file.getFileName()
                            + " has timed out. Please check whether this file really belongs to a running MDM instance.");
                }
            } else { // no connection yet established, so create it now
                // A session on some MMF is already held. That one is disconnected, and this call
                // fails with the disconnect message. The session just granted by this file is not
                // stored, so the file is not adopted in this call.
                if (_mmf != null) {
                    throw new IOException(disconnectFromMDM()); // we already have a session open, so close this one first
                } else { // we're all starting from scratch now
                    // This is the only place where _mmf and sessionID are set together. Every
                    // failure path above leaves both unchanged.
                    _mmf = file;
                    sessionID = newSessionID;
                    String message = "You are now connected to the MDM instance via file " + file.getFileName();
                    LOGGER.log(Level.INFO, message);
                }
            }
        } else { // instance already connected
            // The MMF is not free. With no MMF held, someone else owns it. Otherwise the ID
            // compared is that of the MMF this object already holds, which need not be the file
            // passed in. Only a match leads to the no-op branch with a log entry.
            if (_mmf == null) { // somebody else has already established a connection already
                throw new IOException("The MDM session at file " + file.getFileName() + " is already in use by another process.");
            } else if (_mmf.getConnectionID() != sessionID) {
                // somebody else has established a connection in the meantime
                throw new IOException("The MDM instance at file " + file.getFileName() + " is busy with (an)other session(s). "
                        + "You cannot connect to it now.");
            } else { // established connection is that of this server
                String message = "You are already connected to the MDM instance available through file " + file.getFileName();
                LOGGER.log(Level.INFO, message);
            }
        }
    }

    /**
     * Disconnects from a memory mapped file. Can be used to close the MMF if
     * for instance a different file is to be opened.
     *
     * @return
     * String. A confirmation or error message.
     */
    public String disconnectFromMDM() {
        // On success both _mmf and sessionID are reset. If disconnect throws they keep their
        // values, so forceDisconnectFromMDM() can still clear them afterwards.
        try {
            if (_mmf == null) {
                String message = "You have no existing connections to MDM";
                LOGGER.log(Level.INFO, message);
                return message;
            } else {
                _mmf.disconnect(sessionID);
                sessionID = NO_SESSION_ID;

                // The file name is read before _mmf is cleared because the message needs it.
                String fileName = _mmf.getFileName();
                _mmf = null;
                String message = "You have been disconnected from the MDM instance at file " + fileName;
                LOGGER.log(Level.INFO, message);
                return message;
            }
        } catch (Exception e) {
            String message = "Error disconnecting from MDM instance at file " + _mmf.getFileName()
                    + "\nTo force a (potentially one-sided) disconnect, please call forceDisconnectFromMDM().\n"
                    + e.getMessage();
            LOGGER.log(Level.SEVERE, message, e);
            return message;
        }
    }

    /**
     * Force disconnects from a memory mapped file. Can be used to close broken
     * connections. If afterShutdown is true, the MMF is deleted as well.
     */
    private void forceDisconnectFromMDM(boolean afterShutdown) throws IOException {
        // The MMF is deleted only when called after a shutdown and an MMF is still held. If
        // deleteFile throws, the exception leaves before the reset, so _mmf and sessionID keep
        // their values. Otherwise both are always cleared.
        if (afterShutdown && _mmf != null) {
            try {
                // Short pause before deleting the file; an interrupt only cuts it shorter.
                Thread.sleep(10);
            } catch (InterruptedException e) {
                // short pause before the MMF is deleted
            }

            _mmf.deleteFile();
        }

        _mmf = null;
        sessionID = NO_SESSION_ID;
    }

    /**
     * Same as @forceDisconnectFromMDM(), just internally feeding in false for
     * the deletion of the MMF, so the MMF is kept. Can be used to force a
     * disconnect based on errors. Also closes the log file.
     */
    public void forceDisconnectFromMDM() {
        // Neither deletes the MMF nor sends anything to MDM; it only drops local state. It can
        // therefore clear a connection whose other side no longer answers.
        try {
            forceDisconnectFromMDM(false);
        } catch (IOException ex) { // can - per definition - not occur in this path
        }

        // finally we also close the open log file
        Handler[] handlers = LOGGER.getHandlers();
        for (Handler handler : handlers) {
            if (handler instanceof FileHandler) {
                ((FileHandler) handler).close();
            }
        }
    }

    /**
     * Checks the MMF connection validity. Depending on the call result, returns
     * a suitable message.
     *
     * @return
     * Boolean. True or false
     */
    private boolean checkConnection() {
        // Valid only when an MMF is held and its current connection ID equals the stored session.
        // Otherwise it logs and returns false; it never throws.
        if (_mmf == null) {
            LOGGER.log(Level.INFO, "You are NOT connected to any instance of MDM! Use startMDM(timeout) to establish a connection.");
            return false;
        } else if (_mmf.getConnectionID() == sessionID) {
            return true;
        } else {
            LOGGER.log(Level.WARNING, "Invalid session ID. Restart your connection by calling disconnectFromMDM() "
                    + "and then reconnecting.");
            return false;
        }
    }

    /**
     * Informs JNI about the current connection with MDM in terms of a simple
     * interger variable.
     *
     * @return
     * Integer. One of the following values:
     *
     * 1: Connection with MDM is valid.
     *
     * 0: Connection with MDM is invalid.
     */
    public int connectionValid() {
        // Returns 1 or 0 instead of a boolean for JNI callers; it does nothing beyond
        // checkConnection()'s logging.
        if (checkConnection()) {
            return 1; // connection with MDM is valid
        } else {
            return 0; // connection with MDM is invalid
        }
    }

    /**
     * Shutdowns MDM.
     *
     * @return
     * String. A confirmation or error message.
     */
    public String shutdown() {
        // Order: ask MDM to shut down over the current session, then clear local state and delete
        // the MMF, then close the log files. If _mmf.shutdown or deleteFile throws, the catch
        // returns a message and _mmf keeps its value, so the MMF is neither released nor deleted.
        try {
            if (_mmf == null) {
                String message = "You have no existing connections to MDM";
                LOGGER.log(Level.INFO, message);
                return message;
            } else {
                _mmf.shutdown(sessionID);

                // we then (anyway) force deleting the MMF during shutdown
                forceDisconnectFromMDM(true);

                String message = "MDM has been shutdown.";
                LOGGER.log(Level.INFO, message);

                // finally we also close the open log file
                Handler[] handlers = LOGGER.getHandlers();
                for (Handler handler : handlers) {
                    if (handler instanceof FileHandler) {
                        ((FileHandler) handler).close();
                    }
                }

                return message;
            }
        } catch (Exception e) {
            String message = "Error disconnecting from MDM instance at file " + _mmf.getFileName()
                    + "\nTo force a (potentially one-sided) disconnect, "
                    + "please call forceDisconnectFromMDM().\n"
                    + e.getMessage();

            LOGGER.log(Level.WARNING, message, e);
            return message;
        }
    }

    // overridden methods from the MDMExternalControl interface, please see documentation there
    /**
     * Creates a new single–phase inductor component in MDM.
     *
     * @param maxCurrent
     * Maximum current.
     *
     * @return
     * String arrray returned by MDM, or an error array starting with the error token.
     */
    @Override
    public String[] createNewSinglePhaseInductor(double maxCurrent) {
        // Pattern shared by every MDM call below: check the session, send the method name and
        // arguments through the MMF, then accept only the expected kind of reply. The name string
        // and the argument order must match the MDM-side method; maxCurrent travels boxed as a
        // Double. String[] calls like this one report every failure as a four-element array with
        // ERROR_TOKEN first and two empty strings last.
        try {
            if (checkConnection()) {
                MDMPipeObject method = new MDMPipeObject("createNewSinglePhaseInductor",
                        new Object[]{maxCurrent});
                MDMPipeObject returnValue = _mmf.callMethod(sessionID, method);
                if (returnValue.isReturnValue()) {
                    // The cast expects MDM to return a String[]. Any other type raises a
                    // ClassCastException, which is not caught here and reaches the caller.
                    return (String[]) returnValue.getMethodReturnValue();
                } else if (returnValue.isErrorMessage()) {
                    String message = "Error calling createNewSinglePhaseInductor method: " + returnValue.getErrorMessage();
                    LOGGER.log(Level.SEVERE, message);
                    return new String[]{ERROR_TOKEN, returnValue.getErrorMessage(), "", ""};
                } else {
                    LOGGER.log(Level.SEVERE, "Invalid return value in method createNewSinglePhaseInductor!");
                    return new String[]{ERROR_TOKEN, INVALID_RETURN + "createNewSinglePhaseInductor!", "", ""};
                }
            } else {
                LOGGER.log(Level.SEVERE, "checkConnection() returned false!");
                return new String[]{ERROR_TOKEN, "checkConnection() returned false!", "", ""};
            }
        } catch (IOException | ClassNotFoundException ex) {
            LOGGER.log(Level.SEVERE, "Error calling createNewSinglePhaseInductor method:", ex);
            return new String[]{ERROR_TOKEN, ERROR_STRING + ex.getMessage(), "", ""};
        }
    }

    /**
     * Edits an existing single–phase inductor.
     *
     * @param ID
     * String. Magnetic component identifier.
     *
     * @param gmdFile
     * String. GMD file name.
     *
     * @param maxCurrent
     * Maximum current.
     *
     * @return
     * String arrray returned by MDM, or an error array starting with the error token.
     */
    @Override
    public String[] editSinglePhaseInductor(String ID, String gmdFile, double maxCurrent) {
        // No argument is checked on this side; ID, gmdFile and maxCurrent are sent as given, in
        // this order.
        try {
            if (checkConnection()) {
                MDMPipeObject method = new MDMPipeObject("editSinglePhaseInductor",
                        new Object[]{ID, gmdFile, maxCurrent});
                MDMPipeObject returnValue = _mmf.callMethod(sessionID, method);
                if (returnValue.isReturnValue()) {
                    return (String[]) returnValue.getMethodReturnValue();
                } else if (returnValue.isErrorMessage()) {
                    String message = "Error calling editSinglePhaseInductor method: " + returnValue.getErrorMessage();
                    LOGGER.log(Level.SEVERE, message);
                    return new String[]{ERROR_TOKEN, returnValue.getErrorMessage(), "", ""};
                } else {
                    LOGGER.log(Level.SEVERE, "Invalid return value in method editSinglePhaseInductor!");
                    return new String[]{ERROR_TOKEN, INVALID_RETURN + "editSinglePhaseInductor!", "", ""};
                }
            } else {
                LOGGER.log(Level.SEVERE, "checkConnection() returned false!");
                return new String[]{ERROR_TOKEN, "checkConnection() returned false!", "", ""};
            }
        } catch (IOException | ClassNotFoundException ex) {
            LOGGER.log(Level.SEVERE, "Error calling editSinglePhaseInductor method:", ex);
            return new String[]{ERROR_TOKEN, ERROR_STRING + ex.getMessage(), "", ""};
        }
    }

    /**
     * Causes a recalculation of the datasets in a single-phase component.
     *
     * @param ID
     * String. Magnetic component identifier.
     *
     * @param gmdFile
     * String. GMD file name.
     *
     * @return
     * String, error message or confirmation
     */
    @Override
    public String refreshSinglePhaseInductor(String ID, String gmdFile) {
        try {
            if (checkConnection()) {
                // String calls report failure as ERROR_TOKEN, a space and the message, e.g.
                // "###ERROR### checkConnection() returned false!". Callers tell failure from
                // success by that prefix.
                MDMPipeObject method = new MDMPipeObject("refreshSinglePhaseInductor", new Object[]{ID, gmdFile});
                MDMPipeObject returnValue = _mmf.callMethod(sessionID, method);
                if (returnValue.isReturnValue()) {
                    return (String) returnValue.getMethodReturnValue();
                } else if (returnValue.isErrorMessage()) {
                    String message = "Error calling refreshSinglePhaseInductor method: " + returnValue.getErrorMessage();
                    LOGGER.log(Level.SEVERE, message);
                    return ERROR_TOKEN + " " + returnValue.getErrorMessage();
                } else {
                    LOGGER.log(Level.SEVERE, "Invalid return value in method refreshSinglePhaseInductor!");
                    return ERROR_TOKEN + " " + INVALID_RETURN + "refreshSinglePhaseInductor!";
                }
            } else {
                LOGGER.log(Level.SEVERE, "checkConnection() returned false!");
                return ERROR_TOKEN + " checkConnection() returned false!";
            }
        } catch (IOException | ClassNotFoundException ex) {
            LOGGER.log(Level.SEVERE, "Error calling refreshSinglePhaseInductor method:", ex);
            return ERROR_TOKEN + " " + ERROR_STRING + ex.getMessage();
        }
    }

    /**
     * Creates or edits a single–phase inductor component.
     *
     * @param ID
     * String. Magnetic component identifier.
     *
     * @param gmdFile
     * String. GMD file name.
     *
     * @param overwrite
     * Boolean. True or false.
     *
     * @return
     * String arrray returned by MDM, or an error array starting with the error token.
     */
    @Override
    public String[] createOrEditSinglePhaseInductor(String ID, String gmdFile, boolean overwrite) {
        try {
            if (checkConnection()) {
                // overwrite travels boxed as a Boolean.
                MDMPipeObject method = new MDMPipeObject("createOrEditSinglePhaseInductor",
                        new Object[]{ID, gmdFile, overwrite});
                MDMPipeObject returnValue = _mmf.callMethod(sessionID, method);
                if (returnValue.isReturnValue()) {
                    return (String[]) returnValue.getMethodReturnValue();
                } else if (returnValue.isErrorMessage()) {
                    String message = "Error calling createOrEditSinglePhaseInductor method: " + returnValue.getErrorMessage();
                    LOGGER.log(Level.SEVERE, message);
                    return new String[]{ERROR_TOKEN, returnValue.getErrorMessage(), "", ""};
                } else {
                    LOGGER.log(Level.SEVERE, "Invalid return value in method createOrEditSinglePhaseInductor!");
                    return new String[]{ERROR_TOKEN, INVALID_RETURN + "createOrEditSinglePhaseInductor!", "", ""};
                }
            } else {
                LOGGER.log(Level.SEVERE, "checkConnection() returned false!");
                return new String[]{ERROR_TOKEN, "checkConnection() returned false!", "", ""};
            }
        } catch (IOException | ClassNotFoundException ex) {
            LOGGER.log(Level.SEVERE, "Error calling createOrEditSinglePhaseInductor method:", ex);
            return new String[]{ERROR_TOKEN, ERROR_STRING + ex.getMessage(), "", ""};
        }
    }

    /**
     * Sets the time, voltage and current waveforms of a single-phase transformer
     * or inductor.
     *
     * @param ID
     * String. Magnetic component identifier.
     *
     * @param timeSeries
     * Double array. Time data set (s).
     *
     * @param voltageSeries
     * Float array. Voltage data set (V).
     *
     * @param currentSeries
     * Float array. Current data set (A).
     *
     * @param waveformType
     * Integer. The type of the waveform.
     *
     * @param hfFrequency
     * Double. The peak high frequency in the waveform.
     *
     */
    @Override
    public void setSinglePhaseInductorWaveforms(String ID, double[] timeSeries, float[] voltageSeries,
            float[] currentSeries, int waveformType, double hfFrequency) {
        // A void call has no result to carry an error, so every failure is thrown as a
        // RuntimeException whose message starts with ERROR_TOKEN. Only a void reply counts as
        // success; a value reply is treated as invalid.
        try {
            if (checkConnection()) {
                MDMPipeObject method = new MDMPipeObject("setSinglePhaseInductorWaveforms",
                        new Object[]{ID, timeSeries, voltageSeries, currentSeries, waveformType, hfFrequency});
                MDMPipeObject returnValue = _mmf.callMethod(sessionID, method);
                if (returnValue.isVoidReturn()) {
                    return;
                } else if (returnValue.isErrorMessage()) {
                    String message = "Error calling setSinglePhaseInductorWaveforms method: " + returnValue.getErrorMessage();
                    LOGGER.log(Level.SEVERE, message);
                    throw new RuntimeException(ERROR_TOKEN + " " + returnValue.getErrorMessage());
                } else {
                    LOGGER.log(Level.SEVERE, "Invalid return value in method setSinglePhaseInductorWaveforms!");
                    throw new RuntimeException(ERROR_TOKEN + " " + INVALID_RETURN + "setSinglePhaseInductorWaveforms!");
                }
            } else {
                LOGGER.log(Level.SEVERE, "checkConnection() returned false!");
                throw new RuntimeException(ERROR_TOKEN + " checkConnection() returned false!");
            }
        } catch (IOException | ClassNotFoundException ex) {
            LOGGER.log(Level.SEVERE, "Error calling setSinglePhaseInductorWaveforms method:", ex);
            throw new RuntimeException(ERROR_TOKEN + " " + ERROR_STRING + ex.getMessage());
        }
    }

    /**
     * Sets the time, voltage, current and flux density waveforms of a single-phase
     * transformer or inductor.
     *
     * @param ID
     * String. Magnetic component identifier.
     *
     * @param timeSeries
     * Double array. Time data set (s).
     *
     * @param voltageSeries
     * Float array. Voltage data set (V).
     *
     * @param currentSeries
     * Float array. Current data set (A).
     *
     * @param fluxDensitySeries
     * Float array. Flux density data set (T).
     *
     * @param waveformType
     * Integer. The type of the waveform.
     *
     * @param hfFrequency
     * Double. The peak high frequency in the waveform.
     *
     */
    @Override
    public void setSinglePhaseInductorWaveforms(String ID, double[] timeSeries, float[] voltageSeries,
            float[] currentSeries, float[] fluxDensitySeries, int waveformType, double hfFrequency) {
        try {
            if (checkConnection()) {
                // Same remote method name as the six-argument overload. On the wire the two differ
                // only in the extra fluxDensitySeries argument, so the order here must match the
                // MDM-side overload.
                MDMPipeObject method = new MDMPipeObject("setSinglePhaseInductorWaveforms",
                        new Object[]{ID, timeSeries, voltageSeries, currentSeries, fluxDensitySeries, waveformType, hfFrequency});
                MDMPipeObject returnValue = _mmf.callMethod(sessionID, method);
                if (returnValue.isVoidReturn()) {
                    return;
                } else if (returnValue.isErrorMessage()) {
                    String message = "Error calling setSinglePhaseInductorWaveforms method: " + returnValue.getErrorMessage();
                    LOGGER.log(Level.SEVERE, message);
                    throw new RuntimeException(ERROR_TOKEN + " " + returnValue.getErrorMessage());
                } else {
                    LOGGER.log(Level.SEVERE, "Invalid return value in method setSinglePhaseInductorWaveforms!");
                    throw new RuntimeException(ERROR_TOKEN + " " + INVALID_RETURN + "setSinglePhaseInductorWaveforms!");
                }
            } else {
                LOGGER.log(Level.SEVERE, "checkConnection() returned false!");
                throw new RuntimeException(ERROR_TOKEN + " checkConnection() returned false!");
            }
        } catch (IOException | ClassNotFoundException ex) {
            LOGGER.log(Level.SEVERE, "Error calling setSinglePhaseInductorWaveforms method:", ex);
            throw new RuntimeException(ERROR_TOKEN + " " + ERROR_STRING + ex.getMessage());
        }
    }

    /**
     * Sets the FFT values of the current data for a single-phase inductor.
     *
     * @param ID
     * String. Magnetic component identifier.
     *
     * @param FFT_amplitude
     * Double array. Current amplitude.
     *
     * @param FFT_phase
     * Double array. Current phase.
     *
     * @param FFT_realPart
     * Double array. FFT real part of current value.
     *
     * @param FFT_imaginaryPart
     * Double array. FFT imaginary part of current value.
     */
    @Override
    public void setSinglePhaseInductorCurrentFFT(String ID, double[] FFT_amplitude, double[] FFT_phase, double[] FFT_realPart,
            double[] FFT_imaginaryPart) {
        try {
            if (checkConnection()) {
                // The four FFT arrays are sent as given; their lengths are not compared here.
                MDMPipeObject method = new MDMPipeObject("setSinglePhaseInductorCurrentFFT",
                        new Object[]{ID, FFT_amplitude, FFT_phase, FFT_realPart, FFT_imaginaryPart});
                MDMPipeObject returnValue = _mmf.callMethod(sessionID, method);
                if (returnValue.isVoidReturn()) {
                    return;
                } else if (returnValue.isErrorMessage()) {
                    String message = "Error calling setSinglePhaseInductorCurrentFFT method: " + returnValue.getErrorMessage();
                    LOGGER.log(Level.SEVERE, message);
                    throw new RuntimeException(ERROR_TOKEN + " " + returnValue.getErrorMessage());
                } else {
                    LOGGER.log(Level.SEVERE, "Invalid return value in method setSinglePhaseInductorCurrentFFT!");
                    throw new RuntimeException(ERROR_TOKEN + " " + INVALID_RETURN + "setSinglePhaseInductorCurrentFFT!");
                }
            } else {
                LOGGER.log(Level.SEVERE, "checkConnection() returned false!");
                throw new RuntimeException(ERROR_TOKEN + " checkConnection() returned false!");
            }
        } catch (IOException | ClassNotFoundException ex) {
            LOGGER.log(Level.SEVERE, "Error calling setSinglePhaseInductorCurrentFFT method:", ex);
            throw new RuntimeException(ERROR_TOKEN + " " + ERROR_STRING + ex.getMessage());
        }
    }

    /**
     * Sets the FFT values of the flux density data for a single-phase inductor.
     *
     * @param ID
     * String. Magnetic component identifier.
     *
     * @param FFT_amplitude
     * Double array. Flux density amplitude.
     *
     * @param FFT_phase
     * Double array. Flux density phase.
     *
     * @param FFT_realPart
     * Double array. FFT real part of flux density value.
     *
     * @param FFT_imaginaryPart
     * Double array. FFT imaginary part of flux density value.
     */
    @Override
    public void setSinglePhaseInductorFluxDensityFFT(String ID, double[] FFT_amplitude, double[] FFT_phase, double[] FFT_realPart,
            double[] FFT_imaginaryPart) {
        try {
            if (checkConnection()) {
                MDMPipeObject method = new MDMPipeObject("setSinglePhaseInductorFluxDensityFFT",
                        new Object[]{ID, FFT_amplitude, FFT_phase, FFT_realPart, FFT_imaginaryPart});
                MDMPipeObject returnValue = _mmf.callMethod(sessionID, method);
                if (returnValue.isVoidReturn()) {
                    return;
                } else if (returnValue.isErrorMessage()) {
                    String message = "Error calling setSinglePhaseInductorFluxDensityFFT method: " + returnValue.getErrorMessage();
                    LOGGER.log(Level.SEVERE, message);
                    throw new RuntimeException(ERROR_TOKEN + " " + returnValue.getErrorMessage());
                } else {
                    LOGGER.log(Level.SEVERE, "Invalid return value in method setSinglePhaseInductorFluxDensityFFT!");
                    throw new RuntimeException(ERROR_TOKEN + " " + INVALID_RETURN + "setSinglePhaseInductorFluxDensityFFT!");
                }
            } else {
                LOGGER.log(Level.SEVERE, "checkConnection() returned false!");
                throw new RuntimeException(ERROR_TOKEN + " checkConnection() returned false!");
            }
        } catch (IOException | ClassNotFoundException ex) {
            LOGGER.log(Level.SEVERE, "Error calling setSinglePhaseInductorFluxDensityFFT method:", ex);
            throw new RuntimeException(ERROR_TOKEN + " " + ERROR_STRING + ex.getMessage());
        }
    }

    /**
     * Evaluates a component in MDM.
     *
     * @param ID
     * String. Magnetic component identifier.
     *
     * @return
     * String, error message or confirmation
     */
    @Override
    public String evaluateComponent(String ID) {
        try {
            if (checkConnection()) {
                MDMPipeObject method = new MDMPipeObject("evaluateComponent", new Object[]{ID});
                MDMPipeObject returnValue = _mmf.callMethod(sessionID, method);
                if (returnValue.isReturnValue()) {
                    return (String) returnValue.getMethodReturnValue();
                } else if (returnValue.isErrorMessage()) {
                    String message = "Error calling evaluateComponent method: " + returnValue.getErrorMessage();
                    LOGGER.log(Level.SEVERE, message);
                    return ERROR_TOKEN + " " + returnValue.getErrorMessage();
                } else {
                    LOGGER.log(Level.SEVERE, "Invalid return value in method evaluateComponent!");
                    return ERROR_TOKEN + " " + INVALID_RETURN + "evaluateComponent!";
                }
            } else {
                LOGGER.log(Level.SEVERE, "checkConnection() returned false!");
                return ERROR_TOKEN + " checkConnection() returned false!";
            }
        } catch (IOException | ClassNotFoundException ex) {
            LOGGER.log(Level.SEVERE, "Error calling evaluateComponent method:", ex);
            return ERROR_TOKEN + " " + ERROR_STRING + ex.getMessage();
        }
    }

    /**
     * Returns the results for a single-phase inductor.
     *
     * @param ID
     * String. Magnetic component identifier.
     *
     * @return
     * Double array of results returned by MDM, or null.
     */
    @Override
    public double[] getSinglePhaseInductorResults(String ID) {
        try {
            // A null result is a normal reply and is returned as null. Errors, an invalid reply
            // and a missing connection throw instead, so callers must handle both outcomes.
            if (checkConnection()) {
                MDMPipeObject method = new MDMPipeObject("getSinglePhaseInductorResults", new Object[]{ID});
                MDMPipeObject returnValue = _mmf.callMethod(sessionID, method);
                if (returnValue.isReturnValue()) {
                    if (returnValue.getMethodReturnValue() == null) {
                        return null;
                    } else {
                        return (double[]) returnValue.getMethodReturnValue();
                    }
                } else if (returnValue.isErrorMessage()) {
                    String message = "Error calling getSinglePhaseInductorResults method: " + returnValue.getErrorMessage();
                    LOGGER.log(Level.SEVERE, message);
                    throw new RuntimeException(ERROR_TOKEN + " " + returnValue.getErrorMessage());
                } else {
                    LOGGER.log(Level.SEVERE, "Invalid return value in method getSinglePhaseInductorResults!");
                    throw new RuntimeException(ERROR_TOKEN + " " + INVALID_RETURN + "getSinglePhaseInductorResults!");
                }
            } else {
                LOGGER.log(Level.SEVERE, "checkConnection() returned false!");
                throw new RuntimeException(ERROR_TOKEN + " checkConnection() returned false!");
            }
        } catch (IOException | ClassNotFoundException ex) {
            LOGGER.log(Level.SEVERE, "Error calling getSinglePhaseInductorResults method:", ex);
            throw new RuntimeException(ERROR_TOKEN + " " + ERROR_STRING + ex.getMessage());
        }
    }

    /**
     * Returns turns and flux density results for a single-phase inductor.
     *
     * @param ID
     * String. Magnetic component identifier.
     *
     * @return
     * Double array of results returned by MDM, or null.
     */
    @Override
    public double[] getSinglePhaseInductorTurnsAndFluxDensity(String ID) {
        try {
            // Same null and exception rules as getSinglePhaseInductorResults.
            if (checkConnection()) {
                MDMPipeObject method = new MDMPipeObject("getSinglePhaseInductorTurnsAndFluxDensity", new Object[]{ID});
                MDMPipeObject returnValue = _mmf.callMethod(sessionID, method);
                if (returnValue.isReturnValue()) {
                    if (returnValue.getMethodReturnValue() == null) {
                        return null;
                    } else {
                        return (double[]) returnValue.getMethodReturnValue();
                    }
                } else if (returnValue.isErrorMessage()) {
                    String message = "Error calling getSinglePhaseInductorTurnsAndFluxDensity method: " + returnValue.getErrorMessage();
                    LOGGER.log(Level.SEVERE, message);
                    throw new RuntimeException(ERROR_TOKEN + " " + returnValue.getErrorMessage());
                } else {
                    LOGGER.log(Level.SEVERE, "Invalid return value in method getSinglePhaseInductorTurnsAndFluxDensity!");
                    throw new RuntimeException(ERROR_TOKEN + " " + INVALID_RETURN + "getSinglePhaseInductorTurnsAndFluxDensity!");
                }
            } else {
                LOGGER.log(Level.SEVERE, "checkConnection() returned false!");
                throw new RuntimeException(ERROR_TOKEN + " checkConnection() returned false!");
            }
        } catch (IOException | ClassNotFoundException ex) {
            LOGGER.log(Level.SEVERE, "Error calling getSinglePhaseInductorTurnsAndFluxDensity method:", ex);
            throw new RuntimeException(ERROR_TOKEN + " " + ERROR_STRING + ex.getMessage());
        }
    }

    /**
     * Sets the component name in MDM.
     *
     * @param ID
     * String. Magnetic component identifier.
     *
     * @param name
     * String. Name of the component.
     */
    @Override
    public void setName(String ID, String name) {
        try {
            if (checkConnection()) {
                MDMPipeObject method = new MDMPipeObject("setName", new Object[]{ID, name});
                MDMPipeObject returnValue = _mmf.callMethod(sessionID, method);
                if (returnValue.isVoidReturn()) {
                    return;
                } else if (returnValue.isErrorMessage()) {
                    String message = "Error calling setName method: " + returnValue.getErrorMessage();
                    LOGGER.log(Level.SEVERE, message);
                    throw new RuntimeException(ERROR_TOKEN + " " + returnValue.getErrorMessage());
                } else {
                    LOGGER.log(Level.SEVERE, "Invalid return value in method setName!");
                    throw new RuntimeException(ERROR_TOKEN + " " + INVALID_RETURN + "setName!");
                }
            } else {
                LOGGER.log(Level.SEVERE, "checkConnection() returned false!");
                throw new RuntimeException(ERROR_TOKEN + " checkConnection() returned false!");
            }
        } catch (IOException | ClassNotFoundException ex) {
            LOGGER.log(Level.SEVERE, "Error calling setName method:", ex);
            throw new RuntimeException(ERROR_TOKEN + " " + ERROR_STRING + ex.getMessage());
        }
    }

    /**
     * Displays the results for a simulated component in MDM.
     *
     * @param ID
     * String. Magnetic component identifier.
     *
     * @param dataGroup
     * Token. The data group to be displayed.
     */
    @Override
    public void displaySingleComponentResults(String ID, String dataGroup) {
        try {
            if (checkConnection()) {
                MDMPipeObject method = new MDMPipeObject("displaySingleComponentResults", new Object[]{ID, dataGroup});
                MDMPipeObject returnValue = _mmf.callMethod(sessionID, method);
                if (returnValue.isVoidReturn()) {
                    return;
                } else if (returnValue.isErrorMessage()) {
                    String message = "Error calling displaySingleComponentResults method: " + returnValue.getErrorMessage();
                    LOGGER.log(Level.SEVERE, message);
                    throw new RuntimeException(ERROR_TOKEN + " " + returnValue.getErrorMessage());
                } else {
                    LOGGER.log(Level.SEVERE, "Invalid return value in method displaySingleComponentResults!");
                    throw new RuntimeException(ERROR_TOKEN + " " + INVALID_RETURN + "displaySingleComponentResults!");
                }
            } else {
                LOGGER.log(Level.SEVERE, "checkConnection() returned false!");
                throw new RuntimeException(ERROR_TOKEN + " checkConnection() returned false!");
            }
        } catch (IOException | ClassNotFoundException ex) {
            LOGGER.log(Level.SEVERE, "Error calling displaySingleComponentResults method:", ex);
            throw new RuntimeException(ERROR_TOKEN + " " + ERROR_STRING + ex.getMessage());
        }
    }

    /**
     * Saves the results for a simulated component to a file.
     *
     * @param ID
     * String. Magnetic component identifier.
     *
     * @param dataGroup
     * Token. The data group to be saved.
     *
     * @param identifier
     * String. Identifier passed on to MDM.
     *
     * @param path
     * String. Path passed on to MDM.
     */
    @Override
    public void saveSingleComponentResultsToFile(String ID, String dataGroup, String identifier, String path) {
        try {
            if (checkConnection()) {
                MDMPipeObject method = new MDMPipeObject("saveSingleComponentResultsToFile",
                        new Object[]{ID, dataGroup, identifier, path});
                MDMPipeObject returnValue = _mmf.callMethod(sessionID, method);
                if (returnValue.isVoidReturn()) {
                    return;
                } else if (returnValue.isErrorMessage()) {
                    String message = "Error calling saveSingleComponentResultsToFile method: " + returnValue.getErrorMessage();
                    LOGGER.log(Level.SEVERE, message);
                    throw new RuntimeException(ERROR_TOKEN + " " + returnValue.getErrorMessage());
                } else {
                    LOGGER.log(Level.SEVERE, "Invalid return value in method saveSingleComponentResultsToFile!");
                    throw new RuntimeException(ERROR_TOKEN + " " + INVALID_RETURN + "saveSingleComponentResultsToFile!");
                }
            } else {
                LOGGER.log(Level.SEVERE, "checkConnection() returned false!");
                throw new RuntimeException(ERROR_TOKEN + " checkConnection() returned false!");
            }
        } catch (IOException | ClassNotFoundException ex) {
            LOGGER.log(Level.SEVERE, "Error calling saveSingleComponentResultsToFile method:", ex);
            throw new RuntimeException(ERROR_TOKEN + " " + ERROR_STRING + ex.getMessage());
        }
    }

    /**
     * Creates a new centre-leg transformer component.
     *
     * @param windingNames
     * String array. The names of the windings to be added to the transformer.
     *
     * @param windingTurns
     * Integer array. The number of turns in each corresponding winding.
     *
     * @return
     * String array returned by MDM, or an error array starting with the error token.
     */
    @Override
    public String[] createNewCentreLegTransformer(String[] windingNames, int[] windingTurns) {
        try {
            if (checkConnection()) {
                // Names and turns are sent as two separate arrays; their lengths are not compared
                // here.
                MDMPipeObject method = new MDMPipeObject("createNewCentreLegTransformer",
                        new Object[]{windingNames, windingTurns});
                MDMPipeObject returnValue = _mmf.callMethod(sessionID, method);
                if (returnValue.isReturnValue()) {
                    return (String[]) returnValue.getMethodReturnValue();
                } else if (returnValue.isErrorMessage()) {
                    String message = "Error calling createNewCentreLegTransformer method: " + returnValue.getErrorMessage();
                    LOGGER.log(Level.SEVERE, message);
                    return new String[]{ERROR_TOKEN, returnValue.getErrorMessage(), "", ""};
                } else {
                    LOGGER.log(Level.SEVERE, "Invalid return value in method createNewCentreLegTransformer!");
                    return new String[]{ERROR_TOKEN, INVALID_RETURN + "createNewCentreLegTransformer!", "", ""};
                }
            } else {
                LOGGER.log(Level.SEVERE, "checkConnection() returned false!");
                return new String[]{ERROR_TOKEN, "checkConnection() returned false!", "", ""};
            }
        } catch (IOException | ClassNotFoundException ex) {
            LOGGER.log(Level.SEVERE, "Error calling createNewCentreLegTransformer method:", ex);
            return new String[]{ERROR_TOKEN, ERROR_STRING + ex.getMessage(), "", ""};
        }
    }

    /**
     * Edits an existing centre-leg transformer component.
     *
     * @param ID
     * String. Magnetic component identifier.
     *
     * @param gmdFile
     * String. The current GMD file name.
     *
     * @param windingNames
     * String array. The names of the windings.
     *
     * @param windingTurns
     * Integer array. The number of turns in each corresponding winding.
     *
     * @return
     * String array returned by MDM, or an error array starting with the error token.
     */
    @Override
    public String[] editCentreLegTransformer(String ID, String gmdFile, String[] windingNames, int[] windingTurns) {
        try {
            if (checkConnection()) {
                MDMPipeObject method = new MDMPipeObject("editCentreLegTransformer",
                        new Object[]{ID, gmdFile, windingNames, windingTurns});
                MDMPipeObject returnValue = _mmf.callMethod(sessionID, method);
                if (returnValue.isReturnValue()) {
                    return (String[]) returnValue.getMethodReturnValue();
                } else if (returnValue.isErrorMessage()) {
                    String message = "Error calling editCentreLegTransformer method: " + returnValue.getErrorMessage();
                    LOGGER.log(Level.SEVERE, message);
                    return new String[]{ERROR_TOKEN, returnValue.getErrorMessage(), "", ""};
                } else {
                    LOGGER.log(Level.SEVERE, "Invalid return value in method editCentreLegTransformer!");
                    return new String[]{ERROR_TOKEN, INVALID_RETURN + "editCentreLegTransformer!", "", ""};
                }
            } else {
                LOGGER.log(Level.SEVERE, "checkConnection() returned false!");
                return new String[]{ERROR_TOKEN, "checkConnection() returned false!", "", ""};
            }
        } catch (IOException | ClassNotFoundException ex) {
            LOGGER.log(Level.SEVERE, "Error calling editCentreLegTransformer method:", ex);
            return new String[]{ERROR_TOKEN, ERROR_STRING + ex.getMessage(), "", ""};
        }
    }

    /**
     * Causes a recalculation of a centre-leg transformer component.
     *
     * @param ID
     * String. Magnetic component identifier.
     *
     * @param gmdFile
     * String. The current GMD file name.
     *
     * @return
     * String. Error message or confirmation.
     */
    @Override
    public String refreshCentreLegTransformer(String ID, String gmdFile) {
        try {
            if (checkConnection()) {
                MDMPipeObject method = new MDMPipeObject("refreshCentreLegTransformer", new Object[]{ID, gmdFile});
                MDMPipeObject returnValue = _mmf.callMethod(sessionID, method);
                if (returnValue.isReturnValue()) {
                    return (String) returnValue.getMethodReturnValue();
                } else if (returnValue.isErrorMessage()) {
                    String message = "Error calling refreshCentreLegTransformer method: " + returnValue.getErrorMessage();
                    LOGGER.log(Level.SEVERE, message);
                    return ERROR_TOKEN + " " + returnValue.getErrorMessage();
                } else {
                    LOGGER.log(Level.SEVERE, "Invalid return value in method refreshCentreLegTransformer!");
                    return ERROR_TOKEN + " " + INVALID_RETURN + "refreshCentreLegTransformer!";
                }
            } else {
                LOGGER.log(Level.SEVERE, "checkConnection() returned false!");
                return ERROR_TOKEN + " checkConnection() returned false!";
            }
        } catch (IOException | ClassNotFoundException ex) {
            LOGGER.log(Level.SEVERE, "Error calling refreshCentreLegTransformer method:", ex);
            return ERROR_TOKEN + " " + ERROR_STRING + ex.getMessage();
        }
    }

    /**
     * Creates or edits a centre-leg transformer (CLT) component.
     *
     * @param ID
     * String. Magnetic component identifier.
     *
     * @param gmdFile
     * String. The current GMD file name.
     *
     * @param windingNames
     * String array. The names of the windings.
     *
     * @param windingTurns
     * Integer array. The number of turns in each corresponding winding.
     *
     * @param overwrite
     * Boolean. True to overwrite the existing CLT, false otherwise.
     *
     * @return
     * String array returned by MDM, or an error array starting with the error token.
     */
    @Override
    public String[] createOrEditCentreLegTransformer(String ID, String gmdFile, String[] windingNames, int[] windingTurns, boolean overwrite) {
        try {
            if (checkConnection()) {
                MDMPipeObject method = new MDMPipeObject("createOrEditCentreLegTransformer",
                        new Object[]{ID, gmdFile, windingNames, windingTurns, overwrite});
                MDMPipeObject returnValue = _mmf.callMethod(sessionID, method);
                if (returnValue.isReturnValue()) {
                    return (String[]) returnValue.getMethodReturnValue();
                } else if (returnValue.isErrorMessage()) {
                    String message = "Error calling createOrEditCentreLegTransformer method: " + returnValue.getErrorMessage();
                    LOGGER.log(Level.SEVERE, message);
                    return new String[]{ERROR_TOKEN, returnValue.getErrorMessage(), "", ""};
                } else {
                    LOGGER.log(Level.SEVERE, "Invalid return value in method createOrEditCentreLegTransformer!");
                    return new String[]{ERROR_TOKEN, INVALID_RETURN + "createOrEditCentreLegTransformer!", "", ""};
                }
            } else {
                LOGGER.log(Level.SEVERE, "checkConnection() returned false!");
                return new String[]{ERROR_TOKEN, "checkConnection() returned false!", "", ""};
            }
        } catch (IOException | ClassNotFoundException ex) {
            LOGGER.log(Level.SEVERE, "Error calling createOrEditCentreLegTransformer method:", ex);
            return new String[]{ERROR_TOKEN, ERROR_STRING + ex.getMessage(), "", ""};
        }
    }

    /**
     * Builds a non-linear reluctance model for a CLT component or refreshes an
     * existing model.
     *
     * @param ID
     * String. Magnetic component identifier.
     *
     * @param name
     * String. Name passed on to MDM.
     *
     * @param centreNonLinearReluctanceSegments
     * Integer. The number of non-linear reluctance segments for the centre
     * section.
     *
     * @param sideNonLinearReluctanceSegments
     * Integer. The number of non-linear reluctance segments for the side
     * sections.
     *
     * @param centreXPoints
     * String array. X-axis points of the centre section.
     *
     * @param centreYPoints
     * String array. Y-axis points of the centre section.
     *
     * @param sideXPoints
     * String array. X-axis points of the side sections.
     *
     * @param sideYPoints
     * String array. Y-axis points of the side sections.
     *
     * @param shuntFreq
     * String. Shunt frequency.
     *
     * @return
     * String, error meesage or confirmation.
     */
    @Override
    public String buildCentreLegTransformerReluctanceModel(String ID, String name, int centreNonLinearReluctanceSegments,
            int sideNonLinearReluctanceSegments, String[] centreXPoints, String[] centreYPoints, String[] sideXPoints,
            String[] sideYPoints, String shuntFreq) {
        try {
            if (checkConnection()) {
                // The two segment counts travel as boxed Integers. The point arrays and shuntFreq
                // are sent as strings, unparsed.
                MDMPipeObject method = new MDMPipeObject("buildCentreLegTransformerReluctanceModel",
                        new Object[]{ID, name, centreNonLinearReluctanceSegments, sideNonLinearReluctanceSegments,
                            centreXPoints, centreYPoints, sideXPoints, sideYPoints, shuntFreq});
                MDMPipeObject returnValue = _mmf.callMethod(sessionID, method);
                if (returnValue.isReturnValue()) {
                    return (String) returnValue.getMethodReturnValue();
                } else if (returnValue.isErrorMessage()) {
                    String message = "Error calling buildCentreLegTransformerReluctanceModel method: " + returnValue.getErrorMessage();
                    LOGGER.log(Level.SEVERE, message);
                    return ERROR_TOKEN + " " + returnValue.getErrorMessage();
                } else {
                    LOGGER.log(Level.SEVERE, "Invalid return value in method buildCentreLegTransformerReluctanceModel!");
                    return ERROR_TOKEN + " " + INVALID_RETURN + "buildCentreLegTransformerReluctanceModel!";
                }
            } else {
                LOGGER.log(Level.SEVERE, "checkConnection() returned false!");
                return ERROR_TOKEN + " checkConnection() returned false!";
            }
        } catch (IOException | ClassNotFoundException ex) {
            LOGGER.log(Level.SEVERE, "Error calling buildCentreLegTransformerReluctanceModel method:", ex);
            return ERROR_TOKEN + " " + ERROR_STRING + ex.getMessage();
        }
    }

    /**
     * Sets the current and voltage for one winding of a centre-leg transformer
     * component.
     *
     * @param ID
     * String. Magnetic component identifier.
     *
     * @param windingName
     * String. The winding to be updated.
     *
     */
    @Override
    public void setCentreLegTransformerWindingCurrentVoltagePair(String ID, String windingName, double[] timeSeries, float[] voltageSeries,
            float[] currentSeries, int waveformType, double hfFrequency) {
        try {
            if (checkConnection()) {
                MDMPipeObject method = new MDMPipeObject("setCentreLegTransformerWindingCurrentVoltagePair",
                        new Object[]{ID, windingName, timeSeries, voltageSeries, currentSeries, waveformType, hfFrequency});
                MDMPipeObject returnValue = _mmf.callMethod(sessionID, method);
                if (returnValue.isVoidReturn()) {
                    return;
                } else if (returnValue.isErrorMessage()) {
                    String message = "Error calling setCentreLegTransformerWindingCurrentVoltagePair method: " + returnValue.getErrorMessage();
                    LOGGER.log(Level.SEVERE, message);
                    throw new RuntimeException(ERROR_TOKEN + " " + returnValue.getErrorMessage());
                } else {
                    LOGGER.log(Level.SEVERE, "Invalid return value in method setCentreLegTransformerWindingCurrentVoltagePair!");
                    throw new RuntimeException(ERROR_TOKEN + " " + INVALID_RETURN + "setCentreLegTransformerWindingCurrentVoltagePair!");
                }
            } else {
                LOGGER.log(Level.SEVERE, "checkConnection() returned false!");
                throw new RuntimeException(ERROR_TOKEN + " checkConnection() returned false!");
            }
        } catch (IOException | ClassNotFoundException ex) {
            LOGGER.log(Level.SEVERE, "Error calling setCentreLegTransformerWindingCurrentVoltagePair method:", ex);
            throw new RuntimeException(ERROR_TOKEN + " " + ERROR_STRING + ex.getMessage());
        }
    }

    /**
     * Sets the mmf, centre-leg flux and side-leg flux waveforms.
     *
     * @param ID
     * String. Magnetic component identifier.
     *
     * @param timeSeries
     * Double array. Time data set (s)
     *
     * @param mmfSeries
     * Float array. MMF data set (A.t)
     *
     * @param leftFluxSeries
     * Float array. Left side-leg flux data set (Wb)
     *
     * @param centreFluxSeries
     * Float array. Centre-leg flux data set (Wb)
     *
     * @param rightFluxSeries
     * Float array. Right side-leg flux data set (Wb)
     *
     * @param waveformType
     * Integer. The type of the waveform.
     *
     * @param hfFrequency
     * Double. The peak high frequency in the waveform.
     */
    @Override
    public void setCentreLegMMFAndFluxWaveforms(String ID, double[] timeSeries, float[] mmfSeries,
            float[] leftFluxSeries, float[] centreFluxSeries, float[] rightFluxSeries, int waveformType, double hfFrequency) {
        try {
            if (checkConnection()) {
                MDMPipeObject method = new MDMPipeObject("setCentreLegMMFAndFluxWaveforms",
                        new Object[]{ID, timeSeries, mmfSeries, leftFluxSeries, centreFluxSeries, rightFluxSeries, waveformType, hfFrequency});
                MDMPipeObject returnValue = _mmf.callMethod(sessionID, method);
                if (returnValue.isVoidReturn()) {
                    return;
                } else if (returnValue.isErrorMessage()) {
                    String message = "Error calling setCentreLegMMFAndFluxWaveforms method: " + returnValue.getErrorMessage();
                    LOGGER.log(Level.SEVERE, message);
                    throw new RuntimeException(ERROR_TOKEN + " " + returnValue.getErrorMessage());
                } else {
                    LOGGER.log(Level.SEVERE, "Invalid return value in method setCentreLegMMFAndFluxWaveforms!");
                    throw new RuntimeException(ERROR_TOKEN + " " + INVALID_RETURN + "setCentreLegMMFAndFluxWaveforms!");
                }
            } else {
                LOGGER.log(Level.SEVERE, "checkConnection() returned false!");
                throw new RuntimeException(ERROR_TOKEN + " checkConnection() returned false!");
            }
        } catch (IOException | ClassNotFoundException ex) {
            LOGGER.log(Level.SEVERE, "Error calling setCentreLegMMFAndFluxWaveforms method:", ex);
            throw new RuntimeException(ERROR_TOKEN + " " + ERROR_STRING + ex.getMessage());
        }
    }

    /**
     * Returns the results of a centre-leg transformer.
     *
     * @param ID
     * String. Magnetic component identifier.
     *
     * @return
     * Double array of results returned by MDM, or null.
     */
    @Override
    public double[] getCentreLegTransformerResults(String ID) {
        // Same null and exception rules as getSinglePhaseInductorResults.
        try {
            if (checkConnection()) {
                MDMPipeObject method = new MDMPipeObject("getCentreLegTransformerResults", new Object[]{ID});
                MDMPipeObject returnValue = _mmf.callMethod(sessionID, method);
                if (returnValue.isReturnValue()) {
                    if (returnValue.getMethodReturnValue() == null) {
                        return null;
                    } else {
                        return (double[]) returnValue.getMethodReturnValue();
                    }
                } else if (returnValue.isErrorMessage()) {
                    String message = "Error calling getCentreLegTransformerResults method: " + returnValue.getErrorMessage();
                    LOGGER.log(Level.SEVERE, message);
                    throw new RuntimeException(ERROR_TOKEN + " " + returnValue.getErrorMessage());
                } else {
                    LOGGER.log(Level.SEVERE, "Invalid return value in method getCentreLegTransformerResults!");
                    throw new RuntimeException(ERROR_TOKEN + " " + INVALID_RETURN + "getCentreLegTransformerResults!");
                }
            } else {
                LOGGER.log(Level.SEVERE, "checkConnection() returned false!");
                throw new RuntimeException(ERROR_TOKEN + " checkConnection() returned false!");
            }
        } catch (IOException | ClassNotFoundException ex) {
            LOGGER.log(Level.SEVERE, "Error calling getCentreLegTransformerResults method:", ex);
            throw new RuntimeException(ERROR_TOKEN + " " + ERROR_STRING + ex.getMessage());
        }
    }

    /**
     * Exports the contents of the database for migration to a newer database
     * version.
     *
     * @param outputFile
     * String. The file to export to.
     *
     * @return
     * String. Returns a confirmation or error massage
     */
    @Override
    public String exportEntireDatabaseForMigration(String outputFile) {
        // The path is passed to MDM unchanged. The result is MDM's own message, or one prefixed
        // with ERROR_TOKEN.
        try {
            if (checkConnection()) {
                MDMPipeObject method = new MDMPipeObject("exportEntireDatabaseForMigration",
                        new Object[]{outputFile});
                MDMPipeObject returnValue = _mmf.callMethod(sessionID, method);
                if (returnValue.isReturnValue()) {
                    return (String) returnValue.getMethodReturnValue();
                } else if (returnValue.isErrorMessage()) {
                    String message = "Error calling exportEntireDatabaseForMigration method: " + returnValue.getErrorMessage();
                    LOGGER.log(Level.SEVERE, message);
                    return ERROR_TOKEN + " " + returnValue.getErrorMessage();
                } else {
                    LOGGER.log(Level.SEVERE, "Invalid return value in method exportEntireDatabaseForMigration!");
                    return ERROR_TOKEN + " " + INVALID_RETURN + "exportEntireDatabaseForMigration!";
                }
            } else {
                LOGGER.log(Level.SEVERE, "checkConnection() returned false!");
                return ERROR_TOKEN + " checkConnection() returned false!";
            }
        } catch (IOException | ClassNotFoundException ex) {
            LOGGER.log(Level.SEVERE, "Error calling exportEntireDatabaseForMigration method:", ex);
            return ERROR_TOKEN + " " + ERROR_STRING + ex.getMessage();
        }
    }

    /**
     * Imports the contents of a database for migration to a newer database
     * version.
     *
     * @param importFile
     * String. The file to import from.
     *
     * @return
     * String. Returns a confirmation or error massage
     */
    @Override
    public String importEntireDatabaseForMigration(String importFile) {
        try {
            if (checkConnection()) {
                MDMPipeObject method = new MDMPipeObject("importEntireDatabaseForMigration",
                        new Object[]{importFile});
                MDMPipeObject returnValue = _mmf.callMethod(sessionID, method);
                if (returnValue.isReturnValue()) {
                    return (String) returnValue.getMethodReturnValue();
                } else if (returnValue.isErrorMessage()) {
                    String message = "Error calling importEntireDatabaseForMigration method: " + returnValue.getErrorMessage();
                    LOGGER.log(Level.SEVERE, message);
                    return ERROR_TOKEN + " " + returnValue.getErrorMessage();
                } else {
                    LOGGER.log(Level.SEVERE, "Invalid return value in method importEntireDatabaseForMigration!");
                    return ERROR_TOKEN + " " + INVALID_RETURN + "importEntireDatabaseForMigration!";
                }
            } else {
                LOGGER.log(Level.SEVERE, "checkConnection() returned false!");
                return ERROR_TOKEN + " checkConnection() returned false!";
            }
        } catch (IOException | ClassNotFoundException ex) {
            LOGGER.log(Level.SEVERE, "Error calling importEntireDatabaseForMigration method:", ex);
            return ERROR_TOKEN + " " + ERROR_STRING + ex.getMessage();
        }
    }

    /**
     * Imports an update into the database.
     *
     * @param importFile
     * String. The file to import from.
     *
     * @return
     * String. The operation status confirmation message.
     */
    @Override
    public String importUpdateIntoDatabase(String importFile) {
        try {
            if (checkConnection()) {
                MDMPipeObject method = new MDMPipeObject("importUpdateIntoDatabase",
                        new Object[]{importFile});
                MDMPipeObject returnValue = _mmf.callMethod(sessionID, method);
                if (returnValue.isReturnValue()) {
                    return (String) returnValue.getMethodReturnValue();
                } else if (returnValue.isErrorMessage()) {
                    String message = "Error calling importUpdateIntoDatabase method: " + returnValue.getErrorMessage();
                    LOGGER.log(Level.SEVERE, message);
                    return ERROR_TOKEN + " " + returnValue.getErrorMessage();
                } else {
                    LOGGER.log(Level.SEVERE, "Invalid return value in method importUpdateIntoDatabase!");
                    return ERROR_TOKEN + " " + INVALID_RETURN + "importUpdateIntoDatabase!";
                }
            } else {
                LOGGER.log(Level.SEVERE, "checkConnection() returned false!");
                return ERROR_TOKEN + " checkConnection() returned false!";
            }
        } catch (IOException | ClassNotFoundException ex) {
            LOGGER.log(Level.SEVERE, "Error calling importUpdateIntoDatabase method:", ex);
            return ERROR_TOKEN + " " + ERROR_STRING + ex.getMessage();
        }
    }

    /**
     * Shows MDM's materials and winding database window.
     */
    @Override
    public void displayMagDBWindow() {
        try {
            if (checkConnection()) {
                // A method without parameters is sent with an empty argument array, not null.
                MDMPipeObject method = new MDMPipeObject("displayMagDBWindow", new Object[]{});
                MDMPipeObject returnValue = _mmf.callMethod(sessionID, method);
                if (returnValue.isVoidReturn()) {
                    return;
                } else if (returnValue.isErrorMessage()) {
                    String message = "Error calling displayMagDBWindow method: " + returnValue.getErrorMessage();
                    LOGGER.log(Level.SEVERE, message);
                    throw new RuntimeException(ERROR_TOKEN + " " + returnValue.getErrorMessage());
                } else {
                    LOGGER.log(Level.SEVERE, "Invalid return value in method displayMagDBWindow!");
                    throw new RuntimeException(ERROR_TOKEN + " " + INVALID_RETURN + "displayMagDBWindow!");
                }
            } else {
                LOGGER.log(Level.SEVERE, "checkConnection() returned false!");
                throw new RuntimeException(ERROR_TOKEN + " checkConnection() returned false!");
            }
        } catch (IOException | ClassNotFoundException ex) {
            LOGGER.log(Level.SEVERE, "Error calling displayMagDBWindow method:", ex);
            throw new RuntimeException(ERROR_TOKEN + " " + ERROR_STRING + ex.getMessage());
        }
    }

    /**
     * Registered in the constructor only for the thread that created this object. Uncaught
     * exceptions on other threads do not reach it.
     */
    class JNITerminationErrorHandler implements Thread.UncaughtExceptionHandler {

        private JNITerminationErrorHandler() {
        }

        @Override
        public void uncaughtException(Thread t, Throwable e) {
            String message = "Thread " + t.getName() + " terminated by uncaught exception: " + e.getMessage();
            LOGGER.log(Level.SEVERE, message, e);

            // shut down the MDM application
            shutdown();

            // afterwards, we delete the MMF
            try {
                // After a successful shutdown() _mmf is already null, so this call only resets the
                // fields. After a failed one _mmf is still set, and the MMF gets deleted here.
                forceDisconnectFromMDM(true);
            } catch (IOException ex) {
                LOGGER.log(Level.SEVERE, "Error deleting MMF in uncaught exception handler:", ex);
            }

            // Logged before the file handlers are closed, so this line still reaches the log file.
            LOGGER.log(Level.SEVERE, "Shutting JNI JVM due to termination error.");

            // finally we also close the open log file
            Handler[] handlers = LOGGER.getHandlers();
            for (Handler handler : handlers) {
                if (handler instanceof FileHandler) {
                    ((FileHandler) handler).close();
                }
            }

            // Ends the whole JVM with status -1; System.exit does not return.
            System.exit(-1);
        }
    }

}

package gecko.geckomagnetics;

import gecko.geckomagnetics.mdm.MDMControl;
import gecko.geckomagnetics.mdm.license.MDMLicenseException;

import java.io.File;
import java.io.IOException;
import java.net.URLDecoder;
import java.time.LocalDate;
import java.util.Locale;
import java.util.Random;
import java.util.logging.ConsoleHandler;
import java.util.logging.FileHandler;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.logging.SimpleFormatter;

import javax.swing.ImageIcon;
import javax.swing.JOptionPane;
import javax.swing.ToolTipManager;
import javax.swing.UIManager;
import javax.swing.UnsupportedLookAndFeelException;

/**
 * The main class, with entry method main(), enables a console-only test mode and a GUI mode.
 * <p>
 * Console-only test mode is enabled with no arguments. Logging goes to the console, the database location is derived
 * from the location of the running classes/jar, and a short sequence of test tasks is run on an MDMControl object.
 * <p>
 * GUI mode can be enabled by calling the main() class with at least the following arguments:
 * - args[0]: String representation of license token.
 * - args[1]: LicenseLevel to be activated.
 * - args[2]: File path to data directory.
 * - args[3]: Default component type.
 * The following arguments may be optionally supplied to enable memory management functionality:
 * - args[4]: File path to MMF.
 * - args[5]: MMF size in Megabytes.
 * - args[6]: Handle/PID of Parent SIMetrix process.
 * - args[7]: Path to log file directory.
 */
public class GeckoMAGNETICS {

    /** Instance of the client-side logger for the SIMPLIS MDM project. */
    private static final Logger _parentLogger = Logger.getLogger("gecko");
    
    /** Logger for information on checks and specific actions applied throughout the program. */
    private static final Logger _logger   = Logger.getLogger(GeckoMAGNETICS.class.getName());

    /** The workspace that this MDM instance is controlling */
    public static Workspace designSpace;

    /** Instance of the MDMControl class, which handles integration of MDM into the SIMPLIS user interface. */
    public static MDMControl              controlObject;        // MDMControl object

    /** Boolean to hold an overall record of whether the wait for the splash screen has been completed yet */
    public static boolean waitForSplashScreen = false;



    /**
     * For command line usage, if using the JAR version of the MDM, any string arguments given at run-time indicate the
     * information required for a GUI version:
     * - args[0]:     String representation of license token.
     * - args[1]:     LicenseLevel to be activated.
     * - args[2]:     File path to data directory.
     * - args[3]:     Default component type.
     * The following optional standard input arguments may be supplied to enable memory management functionality:
     * - args[4]: File path to MMF.
     * - args[5]: MMF size in Megabytes.
     * - args[6]: Handle/PID of Parent SIMetrix process.
     * - args[7]: Path to log file directory
     */
    public static void main(String[] args) {

        //Set up so that uncaught exceptions/errors in the JVM will be sent to be handled by the below handlers
        Thread.setDefaultUncaughtExceptionHandler(new GUITerminationErrorHandler());
        // A thread's own handler takes precedence over the default one, so uncaught failures on
        // this main thread go to TerminationErrorHandler, while other threads fall back to
        // GUITerminationErrorHandler.
        Thread.currentThread().setUncaughtExceptionHandler(new TerminationErrorHandler());

        // ===========================
        // Set up logging to console/file
        // =========================

        // Set up logging to console/file for services running before the MDM is launched
        if (args.length < 1) {
            // Console handler if only console application
            ConsoleHandler handler = new ConsoleHandler();
            // ConsoleHandler filters at INFO by default; without raising it, FINE and CONFIG
            // records would be dropped even though the logger level is ALL.
            handler.setLevel(Level.ALL);
            // Get handler for this package (parent of other packages), and add console handler
            _parentLogger.addHandler(handler);
            // Set the level of packages to all
            _parentLogger.setLevel(Level.ALL);
        } else { // treat as GUI-version if there are arguments
            // If FileHandler cannot open the file, the IOException leads to console logging below,
            // and old logs are not cleaned.
            try {
                File logDirectory;
                // The name must keep the layout MDM-log.<n>.<YYYY-MM-DD>.<id>.txt that
                // cleanUpOldLogs parses. FileHandler replaces %u with a number that avoids a file
                // already in use, and LocalDate.toString gives the ISO date. args[6] always exists
                // here because the length is above 7.
                if (args.length > 7) {
                    String logFilePath = args[7];
                    // Set up file handler with unique log file
                    FileHandler handler = new FileHandler(logFilePath + File.separator + "MDM-log.%u." + LocalDate.now() +
                            "." + args[6] + ".txt");
                    // Use a plain text formatter rather than XML
                    handler.setFormatter(new SimpleFormatter());
                    // Get handler for this package (parent of other packages), and add file  handler
                    _parentLogger.addHandler(handler);
                    // Save location of log file to delete old logs
                    logDirectory = new File(logFilePath);
                } else {
                    // Set up file handler with unique log file
                    FileHandler handler = new FileHandler(
                            System.getProperty("user.home") + File.separator + "MDM-log.%u." + LocalDate.now() + "." +
                                    new Random().nextInt(1000) + ".txt");
                    // Use a plain text formatter rather than XML
                    handler.setFormatter(new SimpleFormatter());
                    // Get handler for this package (parent of other packages), and add file handler
                    _parentLogger.addHandler(handler);
                    // Save location of log file to delete old logs when needed
                    logDirectory = new File(System.getProperty("user.home"));
                }
                // Set default level to CONFIG
                _parentLogger.setLevel(Level.CONFIG);

                // Clean up old logs before MDM is launched
                cleanUpOldLogs(logDirectory);
            } catch (IOException ex) {
                // warn if unable to create log file and default to log to console
                JOptionPane.showMessageDialog(null, "Cannot create MDM log file:\n" + ex.getMessage(),
                        "SIMPLIS MDM Logging Error", JOptionPane.ERROR_MESSAGE,
                        new ImageIcon(GeckoMAGNETICS.class.getResource("/gecko/icons/icon_simplis.png")));
                // Common console handler
                ConsoleHandler handler = new ConsoleHandler();
                // Raised from ConsoleHandler's INFO default to match the logger's CONFIG level.
                handler.setLevel(Level.CONFIG);
                // Get handler for this package (parent of other packages), and add console handler
                _parentLogger.addHandler(handler);
                // default level to log at
                _parentLogger.setLevel(Level.CONFIG);

                // Unable to clean up old logs as location not known
            }
        }

        // A license failure exits with status 1. Any other failure, including too few GUI
        // arguments, is only logged and shown in a dialog.
        try {
            //Default to English locale
            Locale.setDefault(Locale.ENGLISH);
            //Set the maximum duration for tool tips to remain visible, prevent them from flashing in window
            ToolTipManager.sharedInstance().setDismissDelay(Integer.MAX_VALUE);

            // Match length of args to operation of MDM
            if(args.length < 1){
                // Console version of MDM
                String jarPath = GeckoMAGNETICS.class.getProtectionDomain().getCodeSource().getLocation().getPath();

                // The code-source location is a URL path, so characters such as spaces arrive
                // percent-encoded; "My%20Dir" decodes to "My Dir".
                String jarDirectory;
                try {
                    // Spaces in the path will appear as %20 - need to translate to a "normal" path
                    String decodedJarPath = URLDecoder.decode(jarPath, "UTF-8");
                    // If decoding is ok then use this "translated" version
                    jarDirectory = decodedJarPath;
                } catch (Exception e) {
                    // Unable to "translate" so just use what was found by
                    // the path encoding (will generally be the same)
                    _logger.log(Level.WARNING, e.toString(), e);
                    // Falls back to the raw path, which equals the decoded one whenever it
                    // contains no escapes.
                    jarDirectory = jarPath;
                }

                // Set paths to database or log file
                String databasePath;

				/*
				If command given on jar, then jar file will be in path,
				otherwise it will be a folder
				 */
                //=====================================

                if (jarDirectory.endsWith(".jar")) {
                    // will be launching with a jar - so jarDirectory will end with the jar filename
                    //  so change name to the directory it is in
                    jarDirectory = new File(jarDirectory).getParent() + File.separator;
                }

                /*
				If launching from the IDE, then the files are run directly from there
				so the jarDirectory will end in "/build/classes/" or "/dist/" (or "\" depending on OS)
				 */
                //=====================================

                // Record location for this class
                String classPath;

                // Get path of main class - will either be /build/classes/ or /dist/ depending on how it was generated
                if(   jarDirectory.endsWith("/build/classes/")
                        || jarDirectory.endsWith(File.separator + "build" + File.separator + "classes" + File.separator) ) {
                    // Four levels above the classes folder: "/a/b/c/proj/build/classes/" gives
                    // "/a/b/MagDB_database/". This branch adds no file handler, so logging stays
                    // on the console handler set up above.
                    classPath = new File(jarDirectory).getParentFile().getParentFile().getParentFile().getParent()
							+ File.separator + "MagDB_database" + File.separator;

                    databasePath = classPath;
                }
                // Accounts for running when the executable .jar is in the /dist/ folder
                else if( jarDirectory.endsWith("/dist/") || jarDirectory.endsWith( File.separator + "dist" + File.separator) ) {
                    // Three levels above the dist folder: "/a/b/proj/dist/" gives
                    // "/a/MagDB_database/". The logger level ALL keeps every record for this file
                    // handler.
                    classPath = new File(jarDirectory).getParentFile().getParentFile().getParent() + File.separator + "MagDB_database" + File.separator;

                    databasePath = classPath;

                    // Set up file handler with unique log file
                    FileHandler handler = new FileHandler(jarDirectory + "MDM-log.%u.txt");
                    // Use a plain text formatter rather than XML
                    handler.setFormatter(new SimpleFormatter());

                    // Get handler for this package (parent of other packages), and add file handler
                    _parentLogger.addHandler(handler);
                    // default level to log at
                    _parentLogger.setLevel(Level.ALL);
                }
                else{
                    // Running from an executable .jar file, database is next to it
                    databasePath = jarDirectory + "MagDB_database" + File.separator;

                    // This name has no date field, so cleanUpOldLogs would leave it alone:
                    // "MDM-log.0.txt" splits into ["MDM-log", "0", "txt"], and "txt" has no
                    // dashes. The CONFIG level set below replaces the ALL set earlier for the
                    // console.
                    FileHandler handler = new FileHandler(jarDirectory + "MDM-log.%u.txt");

                    // Use a plain text formatter rather than XML
                    handler.setFormatter(new SimpleFormatter());

                    // Get handler for this package (parent of other packages), and add file handler
                    _parentLogger.addHandler(handler);
                    // default level to log at
                    _parentLogger.setLevel(Level.CONFIG);
                }



                _logger.info("Main: starting MDM");
                //NB: Following line disables bold graphical elements, which we don't like
                UIManager.put("swing.boldMetal", Boolean.FALSE);

                // Use look and feel of system to mimic look of standalone SIMetrix application
                try {
                    // On failure Swing keeps its default look and feel, and start-up continues.
                    UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
                    _logger.config("System look and feel set: " +  UIManager.getLookAndFeel().getName());
                } catch (UnsupportedLookAndFeelException | ClassNotFoundException | InstantiationException | IllegalAccessException ex) {
                    _logger.warning("System look and feel not supported, defaulting to Metal. Exception:");
                    _logger.log(Level.SEVERE, ex.toString(), ex);
                }

                //=====================================
                // Test output
                try {
                    // Fixed test values for token and level; any exception in this sequence is
                    // logged and main carries on.
                    controlObject = new MDMControl("dummy license token", "none", databasePath, "inductor");

                    String[] newTask = controlObject.createNewCentreLegTransformer(
                            new String[]{"Primary 1",  "Secondary 1", "Secondary 2"},
                            new int[]{10,3,2} );

                    for (int i = 0; i < newTask.length; i++) {
                        System.out.println(newTask[i]);
                    }

                    System.out.println("done taking input, now sleep a bit");
                    Thread.sleep(5000);

                    String[] anotherTask = controlObject.createNewSinglePhaseInductor(0);

                    for (int i = 0; i < anotherTask.length; i++) {
                        System.out.println(anotherTask[i]);
                    }

                    System.out.println("done modifiyng input, now sleep a bit");
                    Thread.sleep(5000);

                    // Passes the first two strings returned by the first call back in, so that
                    // call must return at least two entries; otherwise the exception is logged
                    // below.
                    String[] existingTask = controlObject.editCentreLegTransformer(
                            newTask[0], newTask[1], null, null);

                    for (int i = 0; i < existingTask.length; i++) {
                        System.out.println(existingTask[i]);
                    }
                } catch (Exception ex) {
                    _logger.log(Level.SEVERE, ex.toString(), ex);
                }


                //=====================================
            }
            else{
                // Extract Strings from command line
                String licenseToken= args[0];
                // Any argument at all selects GUI mode, and then args[1] to args[3] are required.
                // With fewer than four, the ArrayIndexOutOfBoundsException reaches the generic
                // start-up error handler below.
                String licenseLevel = args[1];

                String databasePath = args[2];

                // Pass default component type to control - important when the MagDB doesn't have a field for it
                String defaultComponentType = args[3];

                // Create control object to handle logic
                controlObject = new MDMControl(licenseToken, licenseLevel, databasePath, defaultComponentType);

                // args[5] is read later in this block without a length check, so supplying args[4]
                // means args[5] must be supplied too. Look and feel and the status log are only
                // set up inside this block.
                if(args.length > 4) {
                    // Save path to MMF
                    String mmfPath = args[4];

                    // ========================================
                    // Save optional MMF parameters (including handle of parent Schematic Capture)
                    // ================

                    if(args.length > 6) {
                        try {
                            // A non-numeric args[6] is logged and the PID set to -1 instead of
                            // aborting start-up.
                            long pid = Long.parseLong(args[6]);
                            controlObject.setPID( pid );
                        } catch (NumberFormatException nfex) {
                            _logger.log(Level.SEVERE, nfex.toString(), nfex);
                            controlObject.setPID( -1);
                        }
                    }

                    // End of optional MMF parameters
                    // ========================================

                    _logger.info("Main: starting MDM");
                    //NB: Following line disables bold graphical elements, which we don't like
                    UIManager.put("swing.boldMetal", Boolean.FALSE);

                    // Use look and feel of system to mimic look of standalone SIMetrix application
                    try {
                        UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
                        _logger.config("System look and feel set: " +  UIManager.getLookAndFeel().getName());
                    } catch (UnsupportedLookAndFeelException | ClassNotFoundException | InstantiationException | IllegalAccessException ex) {
                        _logger.warning("System look and feel not supported, defaulting to Metal. Exception:");
                        _logger.log(Level.SEVERE, ex.toString(), ex);
                    }

                    // ========================================
                    // Save MMF size parameter
                    // ================

                    long mmfSizeBytes;
                    int mmfSizeMB;
                    try {
                        mmfSizeMB = Integer.parseInt(args[5]);
                        // The 1024L literals make the product long before it can overflow: 2048 MB
                        // gives 2,147,483,648 bytes, one past Integer.MAX_VALUE, which int
                        // arithmetic would wrap to a negative number.
                        mmfSizeBytes = mmfSizeMB * 1024L * 1024L;
                    } catch (NumberFormatException nfex) {
                        _logger.log(Level.SEVERE, nfex.toString(), nfex);
                        // 10,000,000 bytes, slightly less than the 10,485,760 that 10 MB gives
                        // with the multiplication above.
                        mmfSizeBytes = 10000000; // default to 10MB
                    }
                    // End of MMF size
                    // ========================================

                    // ========================================
                    // Enable Memory Access to MMF
                    // ================

                    controlObject.enableAccess(mmfPath, mmfSizeBytes);

                    // ========================================
                    // Log status of MDM - information on license and access to MMF
                    // ================

                    _logger.info(controlObject.getStatus());
                }
            }
            _logger.fine("End of main method");
        } catch(MDMLicenseException ex) {
            System.out.println(ex.getMessage());

            _logger.log(Level.SEVERE, "Licensing error: " + ex.getMessage(), ex);

            // Provide a pop-up message box stating the licensing problem
            JOptionPane.showMessageDialog(null, "Unable to obtain license for MDM:\n" + ex.getMessage(),
                    "SIMPLIS MDM License Error", JOptionPane.ERROR_MESSAGE,
                    new ImageIcon(GeckoMAGNETICS.class.getResource("/gecko/icons/icon_simplis.png")));
            // Only the licensing path ends the process, with status 1.
            System.exit(1);

        } catch(Exception ex) {
            _logger.log(Level.SEVERE, "Error on MDM start-up: " + ex.getMessage(), ex);

            System.out.println(ex.getMessage());

            // Just provide a pop-up message box stating the problem
            JOptionPane.showMessageDialog(null, "Error on MDM start-up:\n" + ex.getMessage(),
                    "Startup error", JOptionPane.ERROR_MESSAGE,
                    new ImageIcon(GeckoMAGNETICS.class.getResource("/gecko/icons/icon_simplis.png")));
        }
    }

    /**
     * Returns the MDMControl object handling the MDM process.
     * @return The MDMControl object handling the MDM process.
     */
    public static MDMControl getMDMControlObject(){
        return controlObject;
    }

    /**
     * Method attempts to find the full path to the AppData (local on Windows) os-dependent directory. Under this
     * directory, a folder called ".geckomagnetics/" will be created if it does not exist. The path to this directory
     * will be returned, or null if it could not be found.
     *
     * @return The path to the .geckomagnetics/ folder in the AppData directory, or null if it does not exist and cannot
     *     be created.
     */
    public static File findOrCreateAppDataDirectory() {

        // Try to find the system environment variable LOCALAPPDATA where AppData will be stored (on Windows OS's)
        String dataFolder = System.getenv("LOCALAPPDATA");

        // If this is null, fall back to the user's home directory
        if (dataFolder == null) {
            // Find the user's 'home'/parent directory
            dataFolder = System.getProperty("user.home");

            // Check if this home folder exists on the system
            if (new File(dataFolder).exists()) {
                // Explicitly check if the folder is .GeckoMAGNETICS or .geckomagnetics
                File geckoAppDataMixedCase = new File(dataFolder + "/.GeckoMAGNETICS");
                File geckoAppDataLowercase = new File(dataFolder +  "/.geckomagnetics");

                // An existing mixed-case folder is returned as it is.
                if (geckoAppDataMixedCase.exists()) {
                    return geckoAppDataMixedCase;
                }
                // If it doesn't exist, attempt to create it
                if (!(geckoAppDataMixedCase.exists()) ) {
                    // System should be case-insensitive
                    boolean result = geckoAppDataLowercase.mkdir();
                }

                // Check if .GeckoMAGNETICS exists now
                if (geckoAppDataMixedCase.exists()) {
                    // Load the directory instance, if it has been created successfully
                    return geckoAppDataLowercase;
                }
            }
        }

        // Now that dataFolder is not null, check it exists and create .geckomagnetics folder in it
        File appDataDir = new File(dataFolder);

        // LOCALAPPDATA is normally set only on Windows; elsewhere the home directory is used. Null
        // is returned when the folder cannot be made to exist.
        if (appDataDir.exists()) {
            File geckoAppData =  new File(dataFolder +  "/.geckomagnetics");
            if (!(geckoAppData.exists()) ) {
                // The mkdir result is not needed: existence is rechecked below, which also covers
                // a folder created meanwhile by another process.
                boolean result = geckoAppData.mkdir();
            }

            if (geckoAppData.exists()) {
                // Load the directory instance, if it has been created successfully
                return geckoAppData;
            }
        }

        // Method failed to load/create .geckomagnetics if this point is reached
        return null;
    }

    /**
     * Gets the Workspace object within which the MDM is controlling a design(s).
     * @return The Workspace object within which the MDM is controlling a design(s).
     */
    public static Workspace getWorkspace() {
        return designSpace;
    }

    /**
     * Sets the level of logging output that will be displayed in the user's console and in the log file, during this
     * session.
     * @param level The logging level to be set, defined in java.util.logging.Level.
     */
    public static void setMasterLoggerLevel(Level level) {
        // Loggers under "gecko" with no level of their own inherit this one. Handlers still apply
        // their own levels, so a console handler left at CONFIG drops FINE records.
        _parentLogger.setLevel(level);
    }

    /**
     * Finds all MDM log files in the given directory and deletes (or attempts to delete) any files that are considered
     * to be out-dated based on the date in their file name. As such, the name of log files is expected to follow the
     * MDM pattern. The rules are as follows:
     *      --> Logs from a previous year are deleted, unless today is the first or second of January.
     *      --> Logs from a previous month are deleted, unless today is the first or second day of the month.
     *      --> Otherwise, logs more than two days old are deleted.
     *
     * @param logFileDir The directory containing the log files.
     */
    private static void cleanUpOldLogs(File logFileDir) {
        // A path that is not a directory, or one that listFiles cannot read (null), is left
        // untouched.
        if (logFileDir.isDirectory()) {
            File[] files = logFileDir.listFiles();
            if (files != null) {
                // Get current date and parse for later comparison
                LocalDate currentDate = LocalDate.now();

                int currentYear = currentDate.getYear();
                int currentMonth = currentDate.getMonthValue();
                int currentDay = currentDate.getDayOfMonth();

                for (File file : files) {
                    String fileName = file.getName();

                    // Files from both loggers are assumed to share the dotted name layout parsed
                    // below.
                    if ( (fileName.contains("MDM-log")) || fileName.contains("MDM_JNI-log") ) {
                        // The standard delimeter for tokens in the filename is a fullstop (.)
                        String[] nameParts = fileName.split("\\.");

                        // The split name is expected to be structured as follows:
                        // MDM-log.<unique number>.YYYY-MM-DD.<id>.txt
                        if (nameParts.length >= 3) {
                            // Now split the "YYYY-MM-DD" -> ["YYYY", "MM", "DD"]
                            String[] fileDate = nameParts[2].split("-");

                            // Names without a dashed third field are skipped; "MDM-log.0.txt" is
                            // one example.
                            if (fileDate.length >= 3) {
                                try {
                                    int year = Integer.parseInt(fileDate[0]);
                                    int month = Integer.parseInt(fileDate[1]);
                                    int day = Integer.parseInt(fileDate[2]);

                                    // Set whether the log should be deleted/attempted deletion
                                    boolean delete;

                                    // Logs from a previous year are deleted unless it is the first two days of January
                                    if (year < currentYear) {
                                        // On 1 or 2 January nothing from an earlier year is
                                        // deleted; on any later day all of it is.
                                        delete = !((currentMonth <= 1) && (currentDay <= 2));
                                    }
                                    // Logs from a previous month
                                    else if (month < currentMonth) {
                                        // Only delete if we are past the first two days of the new month
                                        if (currentDay > 2) {
                                            // Reached only for a year not before the current one;
                                            // on the first two days of a month, logs from earlier
                                            // months are kept.
                                            delete = true;
                                        }
                                        else {
                                            delete = false;
                                        }
                                    }
                                    // For the current year/month, delete any outdated logs.
                                    else {
                                        // Delete logs more than two days old
                                        if ((currentDay - day) > 2) {
                                            // With today the 10th, a log from the 7th (difference
                                            // 3) is deleted, and one from the 8th (difference 2)
                                            // is kept. The log opened by this run carries today's
                                            // date, so it is never removed here.
                                            delete = true;
                                        } else {
                                            delete = false;
                                        }
                                    }

                                    // If deletion fails, for example on a file still held open
                                    // elsewhere, deleteOnExit retries it when this JVM ends.
                                    if (delete) {
                                        // Attempt deletion
                                        if (!file.delete()) {
                                            // If deletion was not successful on startup up, try to delete on exit
                                            file.deleteOnExit();
                                        }
                                    }
                                } catch (NumberFormatException nfex) {
                                    // A non-numeric date only logs a warning; the file is kept and
                                    // the loop goes on.
                                    _logger.log(Level.WARNING, "Could not parse name of old log file for clean-up:", nfex);

                                }
                            }
                        }
                    }
                }

            }
        }
    }
}

/*
 * Exercises GeckoDB on folders inside a JUnit temporary directory: the first open that loads the
 * shipped data, loss-map completeness, a migration round trip, merging an update package, rollback
 * of a failing import, the missing and locked folder cases, and change notification. Each test
 * opens its own named subfolder through open(), so no test sees another's database. The lock test
 * starts HoldDatabase in a second JVM, waits for its "open" line, then tries a second connection
 * while the child still holds the folder; closing the child's input lets it end.
 */
package gecko.geckodb;

import gecko.geckodb.gui.GeckoDBChangeEvent;
import gecko.geckodb.gui.GeckoDBGUIMainWindow;

import com.google.common.eventbus.Subscribe;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.DriverManager;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import static org.junit.jupiter.api.Assertions.*;

class GeckoDBTest {

    @TempDir
    Path tmp;

    /**
     * The folder is created before GeckoDB sees it, since a folder that does not exist gives an
     * unconnected database (see missingFolderIsNotConnected).
     */
    private GeckoDB open(String name) throws IOException {
        File dir = tmp.resolve(name).toFile();
        Files.createDirectories(dir.toPath());
        return new GeckoDB(dir);
    }

    /**
     * Builds the fields of one LOSS_MAP row with boxed Double values, which the casts in
     * lossMapCompletenessFollowsTheGrid depend on; HDC is passed as 0 there.
     */
    private static Map<String, Object> record(double freq, double deltaB, double hdc, double temp) {
        Map<String, Object> fields = new HashMap<>();
        fields.put("FREQ", freq);
        fields.put("DELTA_B", deltaB);
        fields.put("HDC", hdc);
        fields.put("TEMP", temp);
        return fields;
    }

    /**
     * The shipped data set is loaded on the first open, with the value types that the callers
     * cast to.
     */
    @Test
    void firstOpenCreatesAndFillsTheDatabase() throws IOException {
        GeckoDB db = open("MagDB_database");
        assertTrue(db.isConnected());
        // The database files go into a GeckoDatabase subfolder of the given folder.
        assertTrue(tmp.resolve("MagDB_database/GeckoDatabase").toFile().isDirectory());

        for (String type : new String[]{"Solid Round", "Litz Round", "Foil", "Solid Rectangular", "Litz Rectangular"}) {
            GeneralDBRecord windingType = db.getWindingTypeGeneralDBRecord(type);
            assertNotNull(windingType, type);
            // Every listed winding type must have at least one winding, found through the type's
            // ID.
            assertFalse(db.getWindingGeneralDBRecordsOfType((Integer) windingType.getFieldData("ID")).isEmpty(), type);
        }
        assertEquals(5, (int) (Integer) db.getWindingTypeGeneralDBRecord("Litz Rectangular").getFieldData("ID"));

        GeneralDBRecord coreType = db.getCoreTypeGeneralDBRecord("EE 3 air gaps");
        assertTrue((Boolean) coreType.getFieldData("STACKABLE"));
        // The diagram is stored as bytes; decoded as UTF-8 it must be SVG text.
        assertTrue(new String((byte[]) coreType.getFieldData("DIAGRAM_NOBOBBIN"), StandardCharsets.UTF_8).startsWith("<svg"));
        GeneralDBRecord core = db.getCoreGeneralDBRecord("E42/21/15");
        assertEquals(coreType.getFieldData("ID"), core.getFieldData("TYPE"));
        assertFalse(db.getBobbinGeneralDBRecords((Integer) core.getFieldData("ID")).isEmpty());
        // An unknown name gives null rather than an exception.
        assertNull(db.getCoreGeneralDBRecord("no such core"));

        for (GeneralDBRecord material : db.getMagneticMaterialGeneralDBRecords()) {
            int id = (Integer) material.getFieldData("ID");
            assertTrue(material.getFieldData("BMAX") instanceof Double);
            assertTrue((Double) db.getSteinmetzParameters(id).getFieldData("K") > 0);
            // Every shipped material must report a full loss map for both values of the flag.
            assertEquals(LossMap.Completeness.FULL, db.checkLossMapCompleteness(id, false));
            assertEquals(LossMap.Completeness.FULL, db.checkLossMapCompleteness(id, true));
            assertTrue((Boolean) db.getLossMap(id, true).get(0).getFieldData("HFDATA"));
        }
        assertEquals(3, db.getMagneticMaterialGeneralDBRecords().size());
        // An ID with no rows at all reports EMPTY.
        assertEquals(LossMap.Completeness.EMPTY, db.checkLossMapCompleteness(999, false));
    }

    @Test
    void lossMapCompletenessFollowsTheGrid() {
        // Two frequencies, two flux swings and two temperatures give a full grid of 8 rows.
        List<GeneralDBRecord> rows = new ArrayList<>();
        for (double f : new double[]{1e5, 2e5}) {
            for (double b : new double[]{0.1, 0.2}) {
                for (double t : new double[]{25, 100}) {
                    rows.add(new GeneralDBRecord("LOSS_MAP", record(f, b, 0, t)));
                }
            }
        }
        assertEquals(LossMap.Completeness.FULL, LossMap.checkCompleteness(rows));
        // The first row added is (1e5, 0.1, 25 degC), so that grid point now has only one of the
        // two temperatures.
        rows.remove(0); // (1e5, 0.1) stays measured at 100 degC
        assertEquals(LossMap.Completeness.PARTIAL, LossMap.checkCompleteness(rows));
        // Both rows of (1e5, 0.2) go, leaving 5 rows and one frequency and flux pair with no row
        // at all; the test expects NONE for that.
        rows.removeIf(r -> (Double) r.getFieldData("FREQ") == 1e5 && (Double) r.getFieldData("DELTA_B") == 0.2);
        assertEquals(LossMap.Completeness.NONE, LossMap.checkCompleteness(rows));
        assertEquals(LossMap.Completeness.EMPTY, LossMap.checkCompleteness(List.of()));
    }

    /**
     * An export imported into a new data folder (which first gets the shipped data set) gives the
     * same records, including those added by an update.
     */
    @Test
    void migrationExportImportedIntoNewFolderGivesSameRecords() throws IOException {
        GeckoDB source = open("source");
        File update = tmp.resolve("update.gxml").toFile();
        // The update adds a material whose name is not in the shipped set, giving 4 materials
        // instead of 3.
        Files.writeString(update.toPath(), "<magdb><table name=\"MAGNETIC_MATERIAL\">"
                + "<record ID=\"1\" NAME=\"Test ferrite\" MANUFACTURER=\"Test\" TYPE=\"Ferrite\" INITIAL_MU=\"3000\" LAMINATIONFACTOR=\"1\" BMAX=\"0.45\"/>"
                + "</table></magdb>");
        source.importForUpdate(update, null);

        File export = tmp.resolve("export.gxml").toFile();
        source.exportAllForMigration(export);
        GeckoDB target = open("target");
        target.importAllForMigration(export, null);
        File export2 = tmp.resolve("export2.gxml").toFile();
        target.exportAllForMigration(export2);

        // Equal export text shows the import kept every record, including the one from the update.
        assertEquals(Files.readString(export.toPath()), Files.readString(export2.toPath()));
        assertEquals(4, target.getMagneticMaterialGeneralDBRecords().size());
        // Index 3 holds the material added by the update, so the test also expects the record
        // order to survive the round trip.
        assertEquals(3000.0, target.getMagneticMaterialGeneralDBRecords().get(3).getFieldData("INITIAL_MU"));
    }

    /**
     * Records of an update package replace those of the same name and keep their ID; new records
     * get new IDs, and references inside the package follow them. The rows of a material in the
     * package replace its rows in the database.
     */
    @Test
    void updateMergesByNameAndRemapsReferences() throws IOException {
        GeckoDB db = open("db");
        GeneralDBRecord before = db.getCoreGeneralDBRecord("E42/21/15");
        int materialId = (Integer) db.getMagneticMaterialGeneralDBRecords().get(0).getFieldData("ID");
        String materialName = (String) db.getMagneticMaterialGeneralDBRecords().get(0).getFieldData("NAME");
        File update = tmp.resolve("update.gxml").toFile();
        // The package uses its own IDs: core type 77 and material 5 are referenced by "E new" and
        // the STEINMETZ row, and must be mapped to the IDs of the database records with the same
        // names.
        Files.writeString(update.toPath(), "<magdb>"
                + "<table name=\"CORE_TYPE\"><record ID=\"77\" NAME=\"EE 1 air gap\" STACKABLE=\"true\" ACTIVE=\"true\"/></table>"
                + "<table name=\"CORE\">"
                + "<record ID=\"1\" NAME=\"E42/21/15\" MANUFACTURER=\"Updated\" TYPE=\"" + before.getFieldData("TYPE") + "\">"
                + "<DIMENSIONS>&lt;core&gt;&lt;w&gt;0.043&lt;/w&gt;&lt;/core&gt;</DIMENSIONS></record>"
                + "<record ID=\"2\" NAME=\"E new\" MANUFACTURER=\"New\" TYPE=\"77\"/>"
                + "</table>"
                + "<table name=\"MAGNETIC_MATERIAL\"><record ID=\"5\" NAME=\"" + materialName + "\" MANUFACTURER=\"M\" TYPE=\"Ferrite\""
                + " INITIAL_MU=\"2100\" LAMINATIONFACTOR=\"1\" BMAX=\"0.4\"/></table>"
                + "<table name=\"STEINMETZ\"><record ID=\"1\" MATERIAL=\"5\" K=\"1.5\" ALPHA=\"1.2\" BETA=\"2.5\"/></table>"
                + "</magdb>");
        // Counted before the import to show that the package's core type merged into the existing
        // one of that name.
        int coreTypes = db.getCoreTypeGeneralDBRecords().size();
        db.importForUpdate(update, null);

        GeneralDBRecord after = db.getCoreGeneralDBRecord("E42/21/15");
        // The merged core keeps its database ID, while its other fields come from the package,
        // with DIMENSIONS unescaped from the XML.
        assertEquals(before.getFieldData("ID"), after.getFieldData("ID"));
        assertEquals("Updated", after.getFieldData("MANUFACTURER"));
        assertEquals("<core><w>0.043</w></core>", after.getFieldData("DIMENSIONS"));
        assertEquals(coreTypes, db.getCoreTypeGeneralDBRecords().size());
        assertEquals(db.getCoreTypeGeneralDBRecord("EE 1 air gap").getFieldData("ID"),
                db.getCoreGeneralDBRecord("E new").getFieldData("TYPE"));
        // The package ID 2 is not kept for a new record.
        assertNotEquals(2, db.getCoreGeneralDBRecord("E new").getFieldData("ID"));
        // The STEINMETZ row that referenced material 5 in the package now belongs to the existing
        // material's ID.
        assertEquals(1.5, db.getSteinmetzParameters(materialId).getFieldData("K"));
        assertEquals(2100.0, db.getMagneticMaterialGeneralDBRecords().get(0).getFieldData("INITIAL_MU"));
    }

    /**
     * A failing import leaves the database as it was.
     */
    @Test
    void brokenImportChangesNothing() throws IOException {
        GeckoDB db = open("db");
        File broken = tmp.resolve("broken.gxml").toFile();
        // A CORE record with only ID and NAME, which the import is expected to reject with a
        // runtime exception.
        Files.writeString(broken.toPath(), "<magdb><table name=\"CORE\"><record ID=\"1\" NAME=\"x\"/></table></magdb>");
        int cores = db.getCoreGeneralDBRecords().size();
        assertThrows(RuntimeException.class, () -> db.importAllForMigration(broken, null));
        // The core count is unchanged, so nothing from the failed import stays.
        assertEquals(cores, db.getCoreGeneralDBRecords().size());
    }

    @Test
    void missingFolderIsNotConnected() {
        GeckoDB db = new GeckoDB(tmp.resolve("missing").toFile());
        assertFalse(db.isConnected());
        // Opening must not create the folder.
        assertFalse(tmp.resolve("missing").toFile().exists());
    }

    /**
     * A database that another program has open cannot be used.
     */
    @Test
    void folderInUseByAnotherProgramIsNotConnected() throws Exception {
        File dir = tmp.resolve("locked").toFile();
        assertTrue(dir.mkdirs());
        // The child JVM needs the test class, GeckoDB and the Derby classes; each entry is the jar
        // or directory that loaded the class.
        String classPath = String.join(File.pathSeparator, location(HoldDatabase.class), location(GeckoDB.class),
                location(DriverManager.getDriver("jdbc:derby:").getClass()),
                location(Class.forName("org.apache.derby.shared.common.error.ExceptionFactory")));
        Process holder = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "-cp",
                classPath, HoldDatabase.class.getName(), dir.getAbsolutePath())
                .redirectErrorStream(true).start();
        try {
            BufferedReader out = new BufferedReader(new InputStreamReader(holder.getInputStream()));
            String line;
            // Other output lines are skipped; if the child ends first, line is null and the next
            // assertion fails.
            while ((line = out.readLine()) != null && !line.equals("open")) {
            }
            assertEquals("open", line);
            // A second connection while the child holds the folder must fail.
            assertFalse(new GeckoDB(dir).isConnected());
        } finally {
            // Closing the child's input ends its read loop; destroy covers a child that has not
            // ended within the wait.
            holder.getOutputStream().close();
            holder.waitFor(30, TimeUnit.SECONDS);
            holder.destroy();
        }
    }

    private static String location(Class<?> c) throws Exception {
        // The code source location is a URI, turned into a file path for the class path.
        return new File(c.getProtectionDomain().getCodeSource().getLocation().toURI()).getPath();
    }

    /**
     * Opens the database given as argument and keeps it open until its input ends.
     */
    public static class HoldDatabase {

        public static void main(String[] args) throws IOException {
            GeckoDB db = new GeckoDB(new File(args[0]));
            // The parent reads this line to know when the database is held.
            System.out.println(db.isConnected() ? "open" : "failed");
            System.out.flush();
            // Blocks until the parent closes the input, keeping the database open until then.
            while (System.in.read() >= 0) {
            }
        }
    }

    /**
     * After an import the database window posts a GeckoDBChangeEvent to its subscribers (the core
     * panel reloads its trees on it) and the change listeners are told.
     */
    @Test
    void importNotifiesWindowSubscribersAndListeners() throws Exception {
        GeckoDB db = open("db");
        List<Object> events = new ArrayList<>();
        // Listener calls and subscriber events go into one list, so the test checks both their
        // count and their order.
        db.addChangeListener(events::add);
        GeckoDBGUIMainWindow window = new GeckoDBGUIMainWindow(db, false);
        window.register(new Object() {
            @Subscribe
            public void changed(GeckoDBChangeEvent e) {
                events.add(e);
            }
        });
        File export = tmp.resolve("export.gxml").toFile();
        db.exportAllForMigration(export);
        db.importAllForMigration(export, window);
        // An empty task on the event dispatch thread returns only after the tasks queued before it
        // have run, so anything the window queued there has been delivered.
        SwingUtilities.invokeAndWait(() -> {
        });
        // Exactly one listener call and one subscriber event, the window's event second.
        assertEquals(2, events.size());
        assertTrue(events.get(1) instanceof GeckoDBChangeEvent);
        // The window is disposed so it does not outlive the test.
        window.dispose();
    }
}

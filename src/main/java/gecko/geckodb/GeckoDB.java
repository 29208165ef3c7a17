/*
 * Keeps an embedded Derby database of core types, cores, bobbins, magnetic materials with their
 * loss and curve data, winding types and windings, and moves its content to and from the .gxml XML
 * format. The constructor opens one JDBC connection, which all later calls share. If the schema is
 * missing, the constructor creates it from the TABLES list and fills it from a class-path data
 * set. Getters run parameterized queries through query, which turns each row into a
 * GeneralDBRecord of Java values. The export walks TABLES in order. Both imports first parse a
 * file into table-to-rows maps, then change the database inside inTransaction and notify listeners
 * afterwards.
 */
package gecko.geckodb;

import gecko.geckodb.gui.GeckoDBGUIMainWindow;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.xml.sax.SAXException;

/**
 * The materials, cores and windings database (MagDB): an embedded Derby database named
 * "GeckoDatabase" inside the data folder given to the constructor. On the first open the schema is
 * created and the data set that ships with the program (MagDB.gxml) is loaded.
 * <p>
 * The same XML format (.gxml) is used for that data set, for the migration export and import of the
 * whole database, and for update packages. Each table is a &lt;table name="..."&gt; with one
 * &lt;record&gt; per row; short values are attributes, long text (CLOB) and binary data (BLOB) are
 * child elements, binary data either as base64 (encoding="base64") or as UTF-8 text
 * (encoding="text").
 */
public class GeckoDB {

    private static final Logger LOGGER = Logger.getLogger(GeckoDB.class.getName());

    public static final String DATABASE_NAME = "GeckoDatabase";
    /**
     * Class-path resource that createAndFill loads once, on the open that finds no schema.
     */
    static final String DATA_SET_RESOURCE = "/gecko/geckodb/MagDB.gxml";

    /**
     * A table: its columns ("NAME TYPE"), the column that identifies a record for updates (null for
     * the rows that belong to a material) and the column that refers to a record of another table.
     */
    private static final class Table {

        /**
         * Table name, used unquoted in every generated SQL statement.
         */
        final String name;
        /**
         * Column that matches a package row to an existing row in importForUpdate; null means the
         * rows of a parent are deleted and re-added as a group.
         */
        final String key;
        /**
         * Column holding another table's ID; importForUpdate rewrites it from package IDs to
         * database IDs.
         */
        final String parentColumn;
        /**
         * Must come earlier in TABLES, because importForUpdate looks up its ID map and that map
         * must already exist when this table is reached.
         */
        final String parentTable;
        /**
         * Insertion order is kept: ID first, then the specs in the order given. CREATE, INSERT and
         * UPDATE all list the columns in this order.
         */
        final Map<String, String> columns = new LinkedHashMap<>();

        Table(String name, String key, String parentColumn, String parentTable, String... columns) {
            this.name = name;
            this.key = key;
            this.parentColumn = parentColumn;
            this.parentTable = parentTable;
            // Every table gets ID as its first column, so the specs never list it.
            this.columns.put("ID", "INTEGER NOT NULL PRIMARY KEY");
            for (String c : columns) {
                // Each spec is split at its first space, for example "NAME VARCHAR(100) NOT NULL"
                // becomes NAME and "VARCHAR(100) NOT NULL". A spec must therefore contain a space.
                int space = c.indexOf(' ');
                this.columns.put(c.substring(0, space), c.substring(space + 1));
            }
        }

        /**
         * Builds the DDL from the columns, for example "CREATE TABLE WINDING_TYPE (ID INTEGER NOT
         * NULL PRIMARY KEY, NAME VARCHAR(100) NOT NULL, DIMENSIONS CLOB)".
         */
        String create() {
            StringBuilder sb = new StringBuilder("CREATE TABLE " + name + " (");
            String sep = "";
            for (Map.Entry<String, String> c : columns.entrySet()) {
                sb.append(sep).append(c.getKey()).append(' ').append(c.getValue());
                sep = ", ";
            }
            return sb.append(')').toString();
        }

        /**
         * Decides whether a value is written and read as a child element (CLOB or BLOB) or as an
         * attribute. The column must be one of this table's columns, or the type lookup gives
         * null.
         */
        boolean isLong(String column) {
            String type = columns.get(column);
            return type.startsWith("CLOB") || type.startsWith("BLOB");
        }
    }

    /**
     * In dependency order: a table only refers to tables before it.
     */
    private static final List<Table> TABLES = Arrays.asList(
            new Table("CORE_TYPE", "NAME", null, null,
                    "NAME VARCHAR(100) NOT NULL", "STACKABLE BOOLEAN NOT NULL", "ACTIVE BOOLEAN NOT NULL",
                    "DIMENSIONS CLOB", "DIAGRAM BLOB", "DIAGRAM_NOBOBBIN BLOB"),
            new Table("CORE", "NAME", "TYPE", "CORE_TYPE",
                    "NAME VARCHAR(100) NOT NULL", "MANUFACTURER VARCHAR(100)", "TYPE INTEGER NOT NULL",
                    "DIMENSIONS CLOB"),
            new Table("BOBBIN", "NAME", "CORE", "CORE",
                    "NAME VARCHAR(100) NOT NULL", "CORE INTEGER NOT NULL", "DIMENSIONS CLOB", "DIAGRAM BLOB"),
            new Table("MAGNETIC_MATERIAL", "NAME", null, null,
                    "NAME VARCHAR(100) NOT NULL", "MANUFACTURER VARCHAR(100)", "TYPE VARCHAR(100)",
                    "INITIAL_MU DOUBLE NOT NULL", "LAMINATIONFACTOR DOUBLE NOT NULL", "BMAX DOUBLE NOT NULL"),
            new Table("STEINMETZ", null, "MATERIAL", "MAGNETIC_MATERIAL",
                    "MATERIAL INTEGER NOT NULL", "K DOUBLE NOT NULL", "ALPHA DOUBLE NOT NULL", "BETA DOUBLE NOT NULL"),
            new Table("RELAXATION", null, "MATERIAL", "MAGNETIC_MATERIAL",
                    "MATERIAL INTEGER NOT NULL", "K_R DOUBLE NOT NULL", "ALPHA_R DOUBLE NOT NULL",
                    "BETA_R DOUBLE NOT NULL", "TAU DOUBLE NOT NULL", "Q_R DOUBLE NOT NULL"),
            new Table("LOSS_MAP", null, "MATERIAL", "MAGNETIC_MATERIAL",
                    "MATERIAL INTEGER NOT NULL", "HFDATA BOOLEAN NOT NULL", "DELTA_B DOUBLE NOT NULL",
                    "FREQ DOUBLE NOT NULL", "TEMP DOUBLE NOT NULL", "HDC DOUBLE NOT NULL", "P_VOL DOUBLE NOT NULL"),
            new Table("INITIAL_BH_CURVE", null, "MATERIAL", "MAGNETIC_MATERIAL",
                    "MATERIAL INTEGER NOT NULL", "TEMP DOUBLE NOT NULL", "BHCURVE BLOB"),
            new Table("EXTRACTED_BH_CURVE", null, "MATERIAL", "MAGNETIC_MATERIAL",
                    "MATERIAL INTEGER NOT NULL", "TEMP DOUBLE NOT NULL", "BHCURVE BLOB"),
            new Table("MURH_CURVE", null, "MATERIAL", "MAGNETIC_MATERIAL",
                    "MATERIAL INTEGER NOT NULL", "TEMP DOUBLE NOT NULL", "MURHCURVE BLOB"),
            new Table("LOSS_SCRIPT", null, "MATERIAL", "MAGNETIC_MATERIAL",
                    "MATERIAL INTEGER NOT NULL", "ENABLED BOOLEAN NOT NULL", "CODE CLOB"),
            new Table("WINDING_TYPE", "NAME", null, null,
                    "NAME VARCHAR(100) NOT NULL", "DIMENSIONS CLOB"),
            new Table("WINDING", "NAME", "TYPE", "WINDING_TYPE",
                    "NAME VARCHAR(100) NOT NULL", "MANUFACTURER VARCHAR(100)", "TYPE INTEGER NOT NULL",
                    "DIMENSIONS CLOB"));

    private final File _directory;
    /**
     * Stays null when the open failed; every query and transaction checks it. All synchronized
     * methods share this single connection.
     */
    private Connection _connection;
    /**
     * Copy-on-write, so fireChanged can iterate it outside the lock while listeners are being
     * added.
     */
    private final List<ChangeListener> _listeners = new CopyOnWriteArrayList<>();

    /**
     * Opens the database in the given data folder, creating and filling it on the first open. When
     * the folder is missing, or the database is damaged or in use by another program, the object
     * is not connected (see {@link #isConnected()}).
     */
    public GeckoDB(File directory) {
        _directory = directory;
        // With no folder there is no connection, and every later query throws
        // IllegalStateException.
        if (!directory.isDirectory()) {
            LOGGER.log(Level.SEVERE, "MagDB data folder {0} does not exist", directory.getAbsolutePath());
            return;
        }
        // Points Derby's log into the data folder, but only when nobody has set the property
        // already.
        if (System.getProperty("derby.stream.error.file") == null) {
            System.setProperty("derby.stream.error.file", new File(directory, "derby.log").getAbsolutePath());
        }
        try {
            // create=true makes Derby create an empty database when none exists; hasSchema then
            // tells an empty database from a filled one.
            Connection connection = DriverManager.getConnection(
                    "jdbc:derby:" + new File(directory, DATABASE_NAME).getAbsolutePath() + ";create=true");
            // If the schema setup fails, the connection is closed before the error is rethrown, so
            // no half-initialised connection is kept. A failure to close is attached as a
            // suppressed exception.
            try {
                if (!hasSchema(connection)) {
                    createAndFill(connection);
                }
            } catch (SQLException | RuntimeException ex) {
                try {
                    connection.close();
                } catch (SQLException closeEx) {
                    ex.addSuppressed(closeEx);
                }
                throw ex;
            }
            // Assigned only after the schema exists, so isConnected is true only for a usable
            // database.
            _connection = connection;
        } catch (SQLException | RuntimeException ex) {
            // The short reason is logged as SEVERE; the full stack trace only at FINE.
            LOGGER.log(Level.SEVERE, "Cannot open MagDB in {0}: {1}", new Object[]{directory.getAbsolutePath(), ex.getMessage()});
            LOGGER.log(Level.FINE, "MagDB open failure", ex);
        }
    }

    public boolean isConnected() {
        return _connection != null;
    }

    /**
     * Listeners are told after the data have changed (after an import).
     */
    public void addChangeListener(ChangeListener listener) {
        _listeners.add(listener);
    }

    //------------------------------ cores ------------------------------
    public synchronized List<GeneralDBRecord> getCoreGeneralDBRecords() {
        // Ordered by ID, so the rows come back in the order they were inserted.
        return query("SELECT * FROM CORE ORDER BY ID");
    }

    public synchronized GeneralDBRecord getCoreGeneralDBRecord(String name) {
        // NAME has no UNIQUE constraint and this query has no ORDER BY. With duplicate names, the
        // row returned is whichever one the database yields first; with none, the result is null.
        return first(query("SELECT * FROM CORE WHERE NAME = ?", name));
    }

    public synchronized List<GeneralDBRecord> getCoreTypeGeneralDBRecords() {
        return query("SELECT * FROM CORE_TYPE ORDER BY ID");
    }

    public synchronized GeneralDBRecord getCoreTypeGeneralDBRecord(int id) {
        // Null when no row has this ID.
        return first(query("SELECT * FROM CORE_TYPE WHERE ID = ?", id));
    }

    public synchronized GeneralDBRecord getCoreTypeGeneralDBRecord(String name) {
        return first(query("SELECT * FROM CORE_TYPE WHERE NAME = ?", name));
    }

    /**
     * @return the bobbins that fit the core
     */
    public synchronized List<GeneralDBRecord> getBobbinGeneralDBRecords(int coreId) {
        // Matches on the CORE column, which holds the core's ID, not its name.
        return query("SELECT * FROM BOBBIN WHERE CORE = ? ORDER BY ID", coreId);
    }

    //------------------------------ windings ------------------------------
    public synchronized List<GeneralDBRecord> getWindingTypeGeneralDBRecords() {
        return query("SELECT * FROM WINDING_TYPE ORDER BY ID");
    }

    public synchronized GeneralDBRecord getWindingTypeGeneralDBRecord(int id) {
        return first(query("SELECT * FROM WINDING_TYPE WHERE ID = ?", id));
    }

    public synchronized GeneralDBRecord getWindingTypeGeneralDBRecord(String name) {
        return first(query("SELECT * FROM WINDING_TYPE WHERE NAME = ?", name));
    }

    public synchronized List<GeneralDBRecord> getWindingGeneralDBRecords() {
        return query("SELECT * FROM WINDING ORDER BY ID");
    }

    public synchronized GeneralDBRecord getWindingGeneralDBRecord(String name) {
        return first(query("SELECT * FROM WINDING WHERE NAME = ?", name));
    }

    public synchronized List<GeneralDBRecord> getWindingGeneralDBRecordsOfType(int typeId) {
        // typeId is a WINDING_TYPE ID held in WINDING.TYPE.
        return query("SELECT * FROM WINDING WHERE TYPE = ? ORDER BY ID", typeId);
    }

    //------------------------------ materials ------------------------------
    public synchronized List<GeneralDBRecord> getMagneticMaterialGeneralDBRecords() {
        return query("SELECT * FROM MAGNETIC_MATERIAL ORDER BY ID");
    }

    public synchronized LossMap.Completeness checkLossMapCompleteness(int materialId, boolean isHF) {
        return LossMap.checkCompleteness(getLossMap(materialId, isHF));
    }

    /**
     * @return the loss map rows of the material with HFDATA equal to isHF
     */
    public synchronized List<GeneralDBRecord> getLossMap(int materialId, boolean isHF) {
        // isHF is bound through setObject as a Boolean and compared with the HFDATA column.
        return query("SELECT * FROM LOSS_MAP WHERE MATERIAL = ? AND HFDATA = ? ORDER BY ID", materialId, isHF);
    }

    /**
     * @return K, ALPHA, BETA of Pv = K * f^ALPHA * B^BETA (B peak value), or null
     */
    public synchronized GeneralDBRecord getSteinmetzParameters(int materialId) {
        // If a material has several Steinmetz rows, the one with the lowest ID is returned.
        return first(query("SELECT * FROM STEINMETZ WHERE MATERIAL = ? ORDER BY ID", materialId));
    }

    /**
     * @return K_R, ALPHA_R, BETA_R, TAU, Q_R of the relaxation loss model, or null
     */
    public synchronized GeneralDBRecord getRelaxationParameters(int materialId) {
        return first(query("SELECT * FROM RELAXATION WHERE MATERIAL = ? ORDER BY ID", materialId));
    }

    /**
     * @return TEMP and BHCURVE (text lines "B,H") of the initial magnetization curves
     */
    public synchronized List<GeneralDBRecord> getInitialBHCurves(int materialId) {
        // The curves are ordered by temperature, not by ID.
        return query("SELECT * FROM INITIAL_BH_CURVE WHERE MATERIAL = ? ORDER BY TEMP", materialId);
    }

    /**
     * @return TEMP and BHCURVE (text lines "B,H" of a full loop) of the extracted BH loops
     */
    public synchronized List<GeneralDBRecord> getExtractedBHCurves(int materialId) {
        return query("SELECT * FROM EXTRACTED_BH_CURVE WHERE MATERIAL = ? ORDER BY TEMP", materialId);
    }

    /**
     * @return TEMP and MURHCURVE (text lines "mur,H")
     */
    public synchronized List<GeneralDBRecord> getMurHCurves(int materialId) {
        return query("SELECT * FROM MURH_CURVE WHERE MATERIAL = ? ORDER BY TEMP", materialId);
    }

    /**
     * This database keeps no material parameters beyond those of the other getters.
     *
     * @return always null
     */
    public GeneralDBRecord getMagneticMaterialOtherParemeters(int materialId) {
        // Not synchronized, since it does not touch the connection.
        return null;
    }

    /**
     * @param isEnabled gets one entry (true) when the material has an enabled loss script
     * @return the loss script of the material, or "" when it has none
     */
    public synchronized String getLossScriptCode(int materialId, List<Boolean> isEnabled) {
        // Only the row with the lowest ID counts. No row, or a NULL CODE, gives "" and leaves
        // isEnabled unchanged.
        GeneralDBRecord script = first(query("SELECT * FROM LOSS_SCRIPT WHERE MATERIAL = ? ORDER BY ID", materialId));
        if (script == null || script.getFieldData("CODE") == null) {
            return "";
        }
        // ENABLED is declared NOT NULL, so the cast cannot unbox a null. The code of a disabled
        // script is still returned; only the flag tells it apart, so the caller must pass a list
        // it can add to.
        if ((Boolean) script.getFieldData("ENABLED")) {
            isEnabled.add(Boolean.TRUE);
        }
        return (String) script.getFieldData("CODE");
    }

    //------------------------------ export and import ------------------------------
    /**
     * Writes every table to a .gxml file, for importing into another (newer) database with
     * {@link #importAllForMigration}.
     */
    public synchronized void exportAllForMigration(File outputFile) {
        try {
            // The document has the root element magdb with version 1. Under it comes one table
            // element per entry of TABLES, in dependency order, so an import can insert the tables
            // in file order.
            Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
            Element root = doc.createElement("magdb");
            root.setAttribute("version", "1");
            doc.appendChild(root);
            for (Table table : TABLES) {
                Element tableElement = doc.createElement("table");
                tableElement.setAttribute("name", table.name);
                root.appendChild(tableElement);
                // Runs through the instance query, so an unconnected database throws
                // IllegalStateException here. An SQL error comes out as a RuntimeException, not
                // through the catch below.
                for (GeneralDBRecord r : query("SELECT * FROM " + table.name + " ORDER BY ID")) {
                    tableElement.appendChild(toElement(doc, table, r));
                }
            }
            Transformer transformer = TransformerFactory.newInstance().newTransformer();
            transformer.setOutputProperty(OutputKeys.INDENT, "yes");
            transformer.setOutputProperty(OutputKeys.ENCODING, "UTF-8");
            try (OutputStream out = new FileOutputStream(outputFile)) {
                transformer.transform(new DOMSource(doc), new StreamResult(out));
            }
        } catch (ParserConfigurationException | TransformerException | IOException ex) {
            // XML and file errors are wrapped in an unchecked exception; the success message is
            // logged only when nothing was thrown.
            throw new RuntimeException("MagDB export to " + outputFile + " failed", ex);
        }
        LOGGER.log(Level.INFO, "MagDB exported to {0}", outputFile.getAbsolutePath());
    }

    /**
     * Replaces the whole content of the database with that of a migration export.
     *
     * @param gui the database window to refresh, or null
     */
    public void importAllForMigration(File inputFile, GeckoDBGUIMainWindow gui) {
        // The file is parsed before the lock is taken and before anything is deleted. A malformed
        // file or an unknown table name therefore throws with the database unchanged.
        Map<String, List<Map<String, Object>>> data = readGxml(inputFile);
        synchronized (this) {
            inTransaction(connection -> {
                // Deletes from the last table to the first, so rows that refer to others go before
                // the rows they refer to.
                for (int i = TABLES.size() - 1; i >= 0; i--) {
                    try (Statement st = connection.createStatement()) {
                        st.executeUpdate("DELETE FROM " + TABLES.get(i).name);
                    }
                }
                // IDs are kept from the file. Since the tables are empty, only a duplicate ID
                // inside the file can break the primary key, and that rolls back the deletes too.
                insertAll(connection, data);
            });
        }
        LOGGER.log(Level.INFO, "MagDB migration import of {0} done", inputFile.getAbsolutePath());
        // Runs after the commit and outside the lock. A failed import throws before reaching here,
        // so listeners hear only about changes that were committed.
        fireChanged(gui);
    }

    /**
     * Merges an update package (.gxml) into the database: a core type, core, material, winding type
     * or wire with the name of an existing one replaces its values, otherwise it is added with a new
     * ID; a bobbin is matched by its core and name. The loss maps, Steinmetz and relaxation data,
     * curves and loss script of a material in the package replace those in the database. References
     * between records of the package follow the IDs they get.
     *
     * @param gui the database window to refresh, or null
     */
    public void importForUpdate(File inputFile, GeckoDBGUIMainWindow gui) {
        Map<String, List<Map<String, Object>>> data = readGxml(inputFile);
        synchronized (this) {
            inTransaction(connection -> {
                // Maps each table's package IDs to the IDs those rows got in the database. Later
                // tables read it to rewrite their parent references.
                Map<String, Map<Integer, Integer>> idMaps = new HashMap<>();
                for (Table table : TABLES) {
                    Map<Integer, Integer> idMap = new HashMap<>();
                    idMaps.put(table.name, idMap);
                    // Parents whose old child rows have already been deleted in this import. The
                    // first package row of a material clears its old rows; later rows of the same
                    // material are only added.
                    Set<Object> replacedParents = new HashSet<>();
                    for (Map<String, Object> values : data.getOrDefault(table.name, List.of())) {
                        // Works on a copy, so the parsed package data is not changed.
                        Map<String, Object> row = new LinkedHashMap<>(values);
                        if (table.parentColumn != null) {
                            // Example: package core type 7 stored as database ID 12 turns a CORE
                            // row's TYPE from 7 into 12. A parent that is not in the package gives
                            // null, and the value is kept as a database ID.
                            Integer parent = idMaps.get(table.parentTable).get((Integer) row.get(table.parentColumn));
                            if (parent != null) {
                                row.put(table.parentColumn, parent);
                            }
                        }
                        Integer existing = null;
                        if (table.key != null) {
                            String sql = "SELECT ID FROM " + table.name + " WHERE " + table.key + " = ?";
                            List<Object> params = new ArrayList<>(List.of(row.get(table.key)));
                            // Bobbin names are matched per core, using the already remapped CORE
                            // value. Two cores can therefore each have a bobbin with the same
                            // name.
                            if ("BOBBIN".equals(table.name)) {
                                sql += " AND " + table.parentColumn + " = ?";
                                params.add(row.get(table.parentColumn));
                            }
                            GeneralDBRecord found = first(query(connection, sql, params.toArray()));
                            existing = found == null ? null : (Integer) found.getFieldData("ID");
                        } else if (replacedParents.add(row.get(table.parentColumn))) {
                            update(connection, "DELETE FROM " + table.name + " WHERE " + table.parentColumn + " = ?",
                                    row.get(table.parentColumn));
                        }
                        // Saved before the row's ID is overwritten, so the mapping below links the
                        // package ID to the database ID.
                        Integer packageId = (Integer) row.get("ID");
                        if (existing != null) {
                            row.put("ID", existing);
                            List<String> columns = new ArrayList<>(table.columns.keySet());
                            columns.remove("ID");
                            List<Object> params = new ArrayList<>();
                            for (String c : columns) {
                                params.add(row.get(c));
                            }
                            params.add(existing);
                            // Builds, for example, "UPDATE WINDING_TYPE SET NAME = ?, DIMENSIONS =
                            // ? WHERE ID = ?". A column missing from the package row is set to
                            // NULL.
                            update(connection, "UPDATE " + table.name + " SET " + String.join(" = ?, ", columns)
                                    + " = ? WHERE ID = ?", params.toArray());
                        } else {
                            // The new ID is MAX(ID)+1, or 1 for an empty table. Example: MAX 41
                            // gives 42. The query runs in the same transaction, so a row added
                            // just before is already counted.
                            GeneralDBRecord max = first(query(connection, "SELECT MAX(ID) AS M FROM " + table.name));
                            Integer m = max == null ? null : (Integer) max.getFieldData("M");
                            row.put("ID", m == null ? 1 : m + 1);
                            insert(connection, table, row);
                        }
                        // Recorded for updated and inserted rows alike, so later tables can refer
                        // to either.
                        idMap.put(packageId, (Integer) row.get("ID"));
                    }
                }
            });
        }
        LOGGER.log(Level.INFO, "MagDB update {0} imported", inputFile.getAbsolutePath());
        fireChanged(gui);
    }

    /**
     * Listeners are told first, then the window reloads. It runs on the importing thread.
     */
    private void fireChanged(GeckoDBGUIMainWindow gui) {
        ChangeEvent event = new ChangeEvent(this);
        for (ChangeListener l : _listeners) {
            l.stateChanged(event);
        }
        if (gui != null) {
            gui.reload();
        }
    }

    //------------------------------ implementation ------------------------------
    private interface SQLWork {

        void run(Connection connection) throws SQLException;
    }

    /**
     * Turns autocommit off, then commits or rolls back, and restores autocommit in finally so
     * later single queries commit on their own. A RuntimeException from the work is rethrown as it
     * is after the rollback; an SQLException is wrapped in a RuntimeException.
     */
    private void inTransaction(SQLWork work) {
        if (_connection == null) {
            throw new IllegalStateException("MagDB is not connected");
        }
        try {
            _connection.setAutoCommit(false);
            try {
                work.run(_connection);
                _connection.commit();
            } catch (SQLException | RuntimeException ex) {
                _connection.rollback();
                throw ex;
            } finally {
                _connection.setAutoCommit(true);
            }
        } catch (SQLException ex) {
            throw new RuntimeException("MagDB update failed: " + ex.getMessage(), ex);
        }
    }

    /**
     * Takes the presence of the first table, CORE_TYPE, to mean that the whole schema exists.
     * Unquoted names are stored in upper case, which matches the names in TABLES.
     */
    private static boolean hasSchema(Connection connection) throws SQLException {
        try (ResultSet rs = connection.getMetaData().getTables(null, null, TABLES.get(0).name, null)) {
            return rs.next();
        }
    }

    /**
     * Creates the tables and loads the data set that ships with the program, in one transaction.
     */
    private static void createAndFill(Connection connection) throws SQLException {
        Map<String, List<Map<String, Object>>> data;
        // The data set is read before any DDL runs, so a missing or unreadable resource leaves the
        // database empty. The constructor then logs the error and stays unconnected.
        try (InputStream in = GeckoDB.class.getResourceAsStream(DATA_SET_RESOURCE)) {
            if (in == null) {
                throw new SQLException("MagDB data set " + DATA_SET_RESOURCE + " is missing");
            }
            data = readGxml(DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(in));
        } catch (IOException | ParserConfigurationException | SAXException ex) {
            throw new SQLException("Cannot read the MagDB data set", ex);
        }
        // The CREATE TABLE statements and the inserts share one transaction. On failure the
        // rollback also drops the tables, so the next open sees no schema and tries again.
        connection.setAutoCommit(false);
        try (Statement st = connection.createStatement()) {
            for (Table table : TABLES) {
                st.executeUpdate(table.create());
            }
            insertAll(connection, data);
            connection.commit();
        } catch (SQLException | RuntimeException ex) {
            connection.rollback();
            throw ex;
        } finally {
            connection.setAutoCommit(true);
        }
        LOGGER.info("MagDB created and filled with the shipped data set");
    }

    /**
     * Inserts table by table in TABLES order. A table with no entry in data is skipped.
     */
    private static void insertAll(Connection connection, Map<String, List<Map<String, Object>>> data) throws SQLException {
        for (Table table : TABLES) {
            for (Map<String, Object> row : data.getOrDefault(table.name, List.of())) {
                insert(connection, table, row);
            }
        }
    }

    private static void insert(Connection connection, Table table, Map<String, Object> row) throws SQLException {
        // The column list comes from the table definition: keys of the row that are not columns
        // are ignored, and missing keys are inserted as NULL.
        List<String> columns = new ArrayList<>(table.columns.keySet());
        String marks = String.join(", ", Collections.nCopies(columns.size(), "?"));
        List<Object> params = new ArrayList<>();
        for (String c : columns) {
            params.add(row.get(c));
        }
        update(connection, "INSERT INTO " + table.name + " (" + String.join(", ", columns) + ") VALUES (" + marks + ")",
                params.toArray());
    }

    private static void update(Connection connection, String sql, Object... params) throws SQLException {
        try (PreparedStatement ps = prepare(connection, sql, params)) {
            ps.executeUpdate();
        }
    }

    /**
     * A null needs the SQL type of its parameter, taken from the statement's metadata. A byte[]
     * goes through setBytes for BLOB columns; Integer, Double, Boolean and String go through
     * setObject.
     */
    private static PreparedStatement prepare(Connection connection, String sql, Object... params) throws SQLException {
        PreparedStatement ps = connection.prepareStatement(sql);
        for (int i = 0; i < params.length; i++) {
            Object p = params[i];
            if (p == null) {
                ps.setNull(i + 1, ps.getParameterMetaData().getParameterType(i + 1));
            } else if (p instanceof byte[]) {
                ps.setBytes(i + 1, (byte[]) p);
            } else {
                ps.setObject(i + 1, p);
            }
        }
        return ps;
    }

    /**
     * For the public getters: requires a connection and wraps SQL errors in an unchecked
     * exception.
     */
    private List<GeneralDBRecord> query(String sql, Object... params) {
        if (_connection == null) {
            throw new IllegalStateException("MagDB is not connected");
        }
        try {
            return query(_connection, sql, params);
        } catch (SQLException ex) {
            throw new RuntimeException("MagDB query failed: " + ex.getMessage(), ex);
        }
    }

    /**
     * Runs a query and returns its rows with Integer, Double, Boolean, String (also for CLOB) and
     * byte[] (BLOB) values.
     */
    private static List<GeneralDBRecord> query(Connection connection, String sql, Object... params) throws SQLException {
        // The greedy regex keeps the word after the last " FROM ", so "SELECT MAX(ID) AS M FROM
        // CORE" gives CORE. The name is stored in every GeneralDBRecord.
        String table = sql.replaceFirst("(?s).* FROM (\\w+).*", "$1");
        List<GeneralDBRecord> records = new ArrayList<>();
        try (PreparedStatement ps = prepare(connection, sql, params); ResultSet rs = ps.executeQuery()) {
            ResultSetMetaData md = rs.getMetaData();
            while (rs.next()) {
                Map<String, Object> fields = new LinkedHashMap<>();
                for (int i = 1; i <= md.getColumnCount(); i++) {
                    Object value;
                    // Anything not listed, including VARCHAR and CLOB, is read as a String.
                    switch (md.getColumnType(i)) {
                        case Types.INTEGER:
                        case Types.SMALLINT:
                            value = rs.getInt(i);
                            break;
                        case Types.DOUBLE:
                        case Types.REAL:
                        case Types.FLOAT:
                            value = rs.getDouble(i);
                            break;
                        case Types.BOOLEAN:
                            value = rs.getBoolean(i);
                            break;
                        case Types.BLOB:
                        case Types.VARBINARY:
                            value = rs.getBytes(i);
                            break;
                        default:
                            value = rs.getString(i);
                    }
                    // getInt and getDouble return 0 for SQL NULL, so wasNull, checked after the
                    // getter, turns that back into null. Labels are upper-cased, so an alias like
                    // M is found as "M".
                    fields.put(md.getColumnLabel(i).toUpperCase(), rs.wasNull() ? null : value);
                }
                records.add(new GeneralDBRecord(table, fields));
            }
        }
        return records;
    }

    private static GeneralDBRecord first(List<GeneralDBRecord> records) {
        // Null for no rows, otherwise the first row in query order.
        return records.isEmpty() ? null : records.get(0);
    }

    private static Element toElement(Document doc, Table table, GeneralDBRecord r) {
        Element e = doc.createElement("record");
        for (Map.Entry<String, Object> f : r.getFields().entrySet()) {
            Object value = f.getValue();
            // Null values are left out. readGxml reads a missing attribute or child as null again,
            // so NULLs survive a round trip.
            if (value == null) {
                continue;
            }
            if (!table.isLong(f.getKey())) {
                e.setAttribute(f.getKey(), value.toString());
            } else {
                Element child = doc.createElement(f.getKey());
                if (value instanceof byte[]) {
                    // Binary data is always written as base64. The "text" encoding is only ever
                    // read, never produced here.
                    child.setAttribute("encoding", "base64");
                    child.setTextContent(Base64.getEncoder().encodeToString((byte[]) value));
                } else {
                    child.setTextContent(value.toString());
                }
                e.appendChild(child);
            }
        }
        return e;
    }

    /**
     * Wraps parse errors in an unchecked exception that names the file.
     */
    private static Map<String, List<Map<String, Object>>> readGxml(File file) {
        try {
            return readGxml(DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(file));
        } catch (IOException | ParserConfigurationException | SAXException ex) {
            throw new RuntimeException("Cannot read MagDB file " + file + ": " + ex.getMessage(), ex);
        }
    }

    /**
     * @return table name to its rows (column name to value of the column's type)
     */
    private static Map<String, List<Map<String, Object>>> readGxml(Document doc) {
        Map<String, Table> tables = new HashMap<>();
        for (Table t : TABLES) {
            tables.put(t.name, t);
        }
        Map<String, List<Map<String, Object>>> data = new LinkedHashMap<>();
        // Only direct child elements named table count; whitespace text and other elements are
        // skipped.
        for (Node tn = doc.getDocumentElement().getFirstChild(); tn != null; tn = tn.getNextSibling()) {
            if (!(tn instanceof Element) || !"table".equals(((Element) tn).getTagName())) {
                continue;
            }
            Table table = tables.get(((Element) tn).getAttribute("name"));
            if (table == null) {
                // An unknown table name stops the whole read, so an import of that file changes
                // nothing.
                throw new IllegalArgumentException("Unknown MagDB table " + ((Element) tn).getAttribute("name"));
            }
            // Two table elements with the same name add to one list of rows.
            List<Map<String, Object>> rows = data.computeIfAbsent(table.name, k -> new ArrayList<>());
            // Every child element is taken as a record, whatever its tag name.
            for (Node rn = tn.getFirstChild(); rn != null; rn = rn.getNextSibling()) {
                if (!(rn instanceof Element)) {
                    continue;
                }
                Element record = (Element) rn;
                Map<String, Object> row = new LinkedHashMap<>();
                // Only the table's own columns, ID included, are read; any other attributes are
                // ignored.
                for (Map.Entry<String, String> c : table.columns.entrySet()) {
                    String column = c.getKey();
                    String type = c.getValue();
                    if (table.isLong(column)) {
                        Element child = null;
                        // The loop does not stop early, so with several children of the same name
                        // the last one wins.
                        for (Node n = record.getFirstChild(); n != null; n = n.getNextSibling()) {
                            if (n instanceof Element && column.equals(((Element) n).getTagName())) {
                                child = (Element) n;
                            }
                        }
                        if (child == null) {
                            row.put(column, null);
                        } else if (type.startsWith("CLOB")) {
                            row.put(column, child.getTextContent());
                        } else if ("base64".equals(child.getAttribute("encoding"))) {
                            // The MIME decoder accepts line breaks inside the base64 text, as an
                            // indenting writer may add them.
                            row.put(column, Base64.getMimeDecoder().decode(child.getTextContent()));
                        } else {
                            // Any encoding other than base64 is taken as text: it is trimmed, and
                            // its UTF-8 bytes are stored.
                            row.put(column, child.getTextContent().trim().getBytes(StandardCharsets.UTF_8));
                        }
                    } else if (!record.hasAttribute(column)) {
                        row.put(column, null);
                    } else {
                        String text = record.getAttribute(column);
                        // Values are parsed by type prefix. A bad INTEGER or DOUBLE throws
                        // NumberFormatException. A BOOLEAN is true only for "true" in any case.
                        // VARCHAR text is kept untrimmed.
                        if (type.startsWith("INTEGER")) {
                            row.put(column, Integer.valueOf(text.trim()));
                        } else if (type.startsWith("DOUBLE")) {
                            row.put(column, Double.valueOf(text.trim()));
                        } else if (type.startsWith("BOOLEAN")) {
                            row.put(column, Boolean.valueOf(text.trim()));
                        } else {
                            row.put(column, text);
                        }
                    }
                }
                rows.add(row);
            }
        }
        return data;
    }
}

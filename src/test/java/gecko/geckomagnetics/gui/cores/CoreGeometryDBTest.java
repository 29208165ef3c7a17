/*
 * Opens a database in a temporary directory and reads from it one core material that every core
 * built in these tests uses. The first test checks one E core field by field, then turns every
 * core record into a geometry and a shape, fills the shape's required parameters from the
 * geometry's dimensions, builds the core and checks its dimensions and the bobbins listed for it.
 * The second test builds UU cores from fixed parameters and compares their reluctances and air
 * gaps. The tests share no state beyond the database and material that are set up again before
 * each test.
 */
package gecko.geckomagnetics.gui.cores;

import gecko.geckodb.GeckoDB;
import gecko.geckodb.GeneralDBRecord;
import gecko.geckodb.xmlParserCoreShape.Dimension;
import gecko.geckomagnetics.BobbinDimensionsAbsolute;
import gecko.geckomagnetics.CoreMaterial;
import gecko.geckomagnetics.cores.Core;
import gecko.geckomagnetics.cores.CoreType;
import gecko.geckomagnetics.gui.Bobbins;
import gecko.geckomagnetics.gui.guielements.DimensionField;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import static org.junit.jupiter.api.Assertions.*;

/**
 * The cores of the shipped database become geometries, shapes and cores with the dimensions of
 * the data set.
 */
class CoreGeometryDBTest {

    @TempDir
    Path tmp;

    private GeckoDB db;
    private CoreMaterial material;

    @BeforeEach
    void open() throws Exception {
        // The database directory is created empty in the temporary folder, so each test opens its
        // own database and never touches one outside the test.
        File dir = tmp.resolve("MagDB_database").toFile();
        Files.createDirectories(dir.toPath());
        db = new GeckoDB(dir);
        // The first magnetic material record serves only to make cores buildable; neither test
        // depends on which material it is.
        material = new CoreMaterial(db.getMagneticMaterialGeneralDBRecords().get(0), db);
    }

    @Test
    void databaseCoresBecomeGeometriesAndCores() throws Exception {
        GeneralDBRecord e42 = db.getCoreGeneralDBRecord("E42/21/15");
        CoreGeometry geometry = new CoreGeometry(e42, db);
        assertEquals("EE 3 air gaps", geometry.coreShape.coreType.getShapeName());
        assertEquals(0.042, geometry.dimensions.get("w").valueOfSymbol);
        assertEquals(0.0296, geometry.dimensions.get("hw").valueOfSymbol);
        assertEquals(Dimension.Type.VARIABLE_GAP, geometry.dimensions.get("gap").type);
        assertTrue(geometry.hasBobbins());
        assertNotNull(geometry.coreShape.getImageDocument());

        for (GeneralDBRecord record : db.getCoreGeneralDBRecords()) {
            CoreGeometry g = new CoreGeometry(record, db);
            // The shape is built from the record's TYPE field on its own path, and assertSame
            // requires that it resolve to the very same core type instance that the geometry
            // holds.
            CoreShape shape = new CoreShape(db.getCoreTypeGeneralDBRecord((Integer) record.getFieldData("TYPE")), db);
            assertSame(shape.coreType, g.coreShape.coreType);
            assertNotNull(shape.getImageDocument(), g.getName());

            Map<String, Double> params = new HashMap<>();
            for (String symbol : shape.coreType.getRequiredParameters()) {
                // "stackedCores" is a required parameter but not a dimension of a data set, so it
                // is fixed at one core.
                if (symbol.equals("stackedCores")) {
                    params.put(symbol, 1.0);
                    continue;
                }
                DimensionField field = g.dimensions.get(symbol);
                assertNotNull(field, g.getName() + " lacks " + symbol);
                // A variable gap carries no fixed value in the data set, so a 0.5 mm gap is put
                // in; every other parameter takes the value of its dimension.
                params.put(symbol, field.type == Dimension.Type.VARIABLE_GAP ? 0.0005 : field.valueOfSymbol);
            }
            Core core = shape.coreType.coreFactory(params, Collections.emptyMap(), material, 25);
            // An empty string from checkCoreDimensions means no complaint about the dimensions.
            assertEquals("", core.checkCoreDimensions(), g.getName());

            // A core with no entry in the bobbin map is checked against an empty list, so its
            // bobbin loop simply does not run.
            for (Bobbins bobbin : CoreGeometry.coreIDBobbinMap.getOrDefault(g.id, Collections.emptyList())) {
                BobbinDimensionsAbsolute b = BobbinDimensionsAbsolute.fromDBBobbin(bobbin);
                // Each bobbin must have a positive width and height and must be lower than the
                // core's winding window.
                assertTrue(b._bobbinWidth > 0 && b._bobbinHeight > 0 && b._bobbinHeight < core.getWindowHeight(), bobbin.name);
            }
        }
    }

    /**
     * On a UU core, air gaps on the left and right legs act as gaps on all legs do; the six-gap UU
     * core keeps the middle gap and the top and bottom gaps it places.
     */
    @Test
    void uuCoreAirGapsReachTheirLegs() {
        Map<String, Double> params = new HashMap<>(Map.of("w", 0.025, "ww", 0.01, "hw", 0.02, "l", 0.013,
                "gap", 0.0005, "h", 0.035, "n", 2.0, "dag", 0.002, "stackedCores", 1.0));
        double allLegs = CoreType.UU_MULTIGAP.coreFactory(params, Map.of(), material, 25).reluctanceFromInitPermeability;
        double sideLegs = CoreType.UU_MULTIGAP.coreFactory(params, Map.of("airGapLegs", "LEFT_AND_RIGHT"), material,
                25).reluctanceFromInitPermeability;
        // The same core with no gap is the reference, so the first assertion shows that the gap
        // entered the reluctance at all.
        params.put("gap", 0.0);
        double ungapped = CoreType.UU_MULTIGAP.coreFactory(params, Map.of(), material, 25).reluctanceFromInitPermeability;
        assertTrue(allLegs > ungapped);
        // Gaps on the left and right legs must give the same reluctance as gaps on all legs, to a
        // relative 1e-9.
        assertEquals(allLegs, sideLegs, 1e-9 * allLegs);

        Core sixGaps = CoreType.UU_6GAPS.coreFactory(Map.of("w", 0.025, "ww", 0.01, "hs", 0.01, "l", 0.013,
                "mgap", 0.001, "t", 0.0075, "tbgap", 0.0005, "stackedCores", 1.0), Map.of(), material, 25);
        assertEquals("", sixGaps.checkCoreDimensions());
        // The air gap list keeps its order: first the 1 mm middle gap, then the two 0.5 mm top and
        // bottom gaps.
        assertEquals(List.of(0.001, 0.0005, 0.0005), sixGaps._airGaps.stream().map(ag -> ag._gapSize).collect(Collectors.toList()));
    }
}

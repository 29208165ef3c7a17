/*
 * Builds an E42/21/15 core from the database, enters two windings in the multi-winding panel and
 * turns its winding collection into a general component. The component's placement must hold
 * exactly those names and turn counts, and the component must report no errors. The panel is then
 * overwritten with three other windings and reloaded from the saved collection, which must bring
 * back the two original windings with their captions, turns and leg.
 */
package gecko.geckomagnetics.gui.windings;

import gecko.geckodb.GeckoDB;
import gecko.geckomagnetics.CoreMaterial;
import gecko.geckomagnetics.Workspace;
import gecko.geckomagnetics.cores.Core;
import gecko.geckomagnetics.cores.UniqueLeg;
import gecko.geckomagnetics.gui.cores.CoreGeometry;
import gecko.geckomagnetics.gui.guielements.MagneticComponentTypes;
import gecko.geckomagnetics.magcomponent.MagneticComponent;
import gecko.geckomagnetics.magcomponent.windingplacement.IListBasedWindingPlacement;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.Map;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import static org.junit.jupiter.api.Assertions.*;

class WindingMultiPanelTest {

    @TempDir
    Path tmp;

    /**
     * Windings named and turned in the multi-winding panel give a multi-winding component with
     * those windings, and come back the same after the panel is loaded with them.
     */
    @Test
    void windingsOfTheMultiWindingPanelReachTheComponent() throws Exception {
        // The database folder lives in the JUnit temporary directory, so each run starts from a
        // fresh workspace.
        File dir = tmp.resolve("MagDB_database").toFile();
        Files.createDirectories(dir.toPath());
        GeckoDB db = new Workspace(dir).getDb();
        CoreGeometry g = new CoreGeometry(db.getCoreGeneralDBRecord("E42/21/15"), db);
        Map<String, Double> params = new HashMap<>();
        for (String symbol : g.coreShape.coreType.getRequiredParameters()) {
            // Each required parameter comes from the catalogue dimensions, except stackedCores,
            // which is set to 1, and gap, which is set to 0.5 mm.
            params.put(symbol, symbol.equals("stackedCores") ? 1.0 : symbol.equals("gap") ? 0.0005 : g.dimensions.get(symbol).valueOfSymbol);
        }
        Core core = g.coreShape.coreType.coreFactory(params, new HashMap<>(),
                new CoreMaterial(db.getMagneticMaterialGeneralDBRecords().get(0), db), 25);

        WindingMultiPanel panel = new WindingMultiPanel();
        // With only the centre leg allowed, the windings end up there, as the final assertion on
        // leg checks.
        panel.setValidLegs(EnumSet.of(UniqueLeg.CENTER));
        panel.setTransformerWindingInfo(2, new String[]{"P", "S"}, new int[]{12, 6});
        WindingContextCollection wcc = panel.getWindingContexts();

        MagneticComponent comp = MagneticComponentTypes.GENERAL.createComponent(core, wcc, 25);
        assertEquals(Map.of("P", 12, "S", 6), ((IListBasedWindingPlacement) comp._wStrat).getWindingsAndTurns());
        assertTrue(comp.getErrorMessages().isEmpty());

        // The panel is put into a different state first, so that the values checked below can only
        // have come from loadFromWorkspace.
        panel.setTransformerWindingInfo(3, new String[]{"A", "B", "C"}, new int[]{1, 2, 3});
        panel.loadFromWorkspace(wcc);
        WindingContextCollection loaded = panel.getWindingContexts();
        assertEquals(2, loaded.wcs.size());
        assertEquals("S", loaded.get(1).getCaption());
        assertEquals(6, loaded.get(1).getNrTurns());
        assertEquals(UniqueLeg.CENTER, loaded.get(1).leg);
    }
}

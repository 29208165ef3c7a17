/*
 * Builds magnetic components the way the program does, from catalogue cores with a fixed 0.5 mm
 * gap and database wires, then checks where the placement puts the conductors and what inductances
 * follow. Each core takes its geometry and the first magnetic material from a fresh database in a
 * temporary folder. The component type comes from the winding collection, for example its
 * legacyPhases or its parallel windings. The tests check that each winding's conductors sit inside
 * the core window in the expected lists, that mirrored windings use the same copper, and that
 * inductances match simple reluctance networks built from the core's side and centre reluctances.
 */
package gecko.geckomagnetics.magcomponent;

import gecko.geckodb.GeckoDB;
import gecko.geckomagnetics.ConductorMaterial;
import gecko.geckomagnetics.CoreMaterial;
import gecko.geckomagnetics.WindingContext;
import gecko.geckomagnetics.cores.Core;
import gecko.geckomagnetics.cores.CoreRect;
import gecko.geckomagnetics.gui.cores.CoreGeometry;
import gecko.geckomagnetics.gui.guielements.MagneticComponentTypes;
import gecko.geckomagnetics.gui.windings.WindingContextCollection;
import gecko.geckomagnetics.gui.windings.WindingGeometry;
import gecko.geckomagnetics.windings.Conductor;
import gecko.geckomagnetics.windings.PhysicalConductor;
import gecko.geckomagnetics.windings.Winding;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import static org.junit.jupiter.api.Assertions.*;

/**
 * Components built as the program builds them, from cores and wires of the shipped database.
 */
class WindingPlacementDBTest {

    /**
     * Shared gap so every core in these tests is built with the same airgap.
     */
    private static final double GAP = 0.0005;

    @TempDir
    Path tmp;

    private GeckoDB db;
    private CoreMaterial material;

    @BeforeEach
    void open() throws Exception {
        File dir = tmp.resolve("MagDB_database").toFile();
        Files.createDirectories(dir.toPath());
        db = new GeckoDB(dir);
        // The first material record is the one whose permeability the inductance checks below use.
        material = new CoreMaterial(db.getMagneticMaterialGeneralDBRecords().get(0), db);
    }

    private Core core(String name) {
        CoreGeometry g = new CoreGeometry(db.getCoreGeneralDBRecord(name), db);
        Map<String, Double> params = new HashMap<>();
        for (String symbol : g.coreShape.coreType.getRequiredParameters()) {
            params.put(symbol, symbol.equals("stackedCores") ? 1.0 : symbol.equals("gap") ? GAP : g.dimensions.get(symbol).valueOfSymbol);
        }
        return g.coreShape.coreType.coreFactory(params, new HashMap<>(), material, 25);
    }

    private WindingContext wire(String name, int turns) {
        WindingContext wc = new WindingContext(ConductorMaterial.copper(), WindingGeometry.fromDB(db.getWindingGeneralDBRecord(name), db));
        wc.setNrTurns(turns);
        return wc;
    }

    /**
     * Asserts that the list holds n conductors of the winding, all inside the window.
     */
    private static void assertPlaced(List<Conductor> list, Winding winding, int n, CoreRect core) {
        long count = 0;
        for (Conductor c : list) {
            if (c instanceof PhysicalConductor) {
                assertSame(winding, ((PhysicalConductor) c).parentWinding);
                assertTrue(c.x > 0 && c.x < core.getWindowWidth() && c.y > 0 && c.y < core.getWindowHeight(), c.toString());
                count++;
            }
        }
        assertEquals(n, count);
    }

    /**
     * Adds up individualLength over the physical conductors of all given lists, so split windings
     * can be compared as totals.
     */
    private static double copperLength(List<Conductor>... lists) {
        double length = 0;
        for (List<Conductor> list : lists) {
            for (Conductor c : list) {
                if (c instanceof PhysicalConductor) {
                    length += ((PhysicalConductor) c).individualLength;
                }
            }
        }
        return length;
    }

    /**
     * A three-phase inductor on an E core gets each phase on its own leg, R and T alike, and the
     * inductances of the three-leg reluctance network.
     */
    @Test
    void threePhaseEInductorPlacesAllWindings() throws Exception {
        CoreRect core = (CoreRect) core("E42/21/15");
        int n = 12;
        WindingContextCollection wcc = WindingContextCollection.inductorLegacy(wire("AWG20", n));
        // Three legacy phases make the factory return the three-phase type that the cast below
        // expects.
        wcc.legacyPhases = 3;

        EInductorThreePhase ind = (EInductorThreePhase) MagneticComponentTypes.INDUCTOR.createComponent(core, wcc, 25);

        // Windings 0, 1 and 2 are phases R, S and T; R shares the left inner section with S, and T
        // shares the right inner section with S.
        Winding r = ind._windings.get(0), s = ind._windings.get(1), t = ind._windings.get(2);
        assertPlaced(ind.leftWindingOuter, r, n, core);
        assertPlaced(ind.leftMiddleInnerR, r, n, core);
        assertPlaced(ind.middleWindingOuter, s, n, core);
        assertPlaced(ind.leftMiddleInnerS, s, n, core);
        assertPlaced(ind.rightMiddleInnerS, s, n, core);
        assertPlaced(ind.rightMiddleInnerT, t, n, core);
        assertPlaced(ind.rightWindingOuter, t, n, core);
        ind.beforeSimulation();
        // After beforeSimulation the left inner list holds both its parts, R and S, so it has 2 ·
        // 12 = 24 physical conductors.
        assertEquals(2 * n, ind.leftMiddleInner.stream().filter(c -> c instanceof PhysicalConductor).count());
        // The layout is mirror-symmetric, so R's outer and inner copper equals T's, and S has the
        // same length on each side.
        assertEquals(copperLength(ind.leftWindingOuter, ind.leftMiddleInnerR),
                copperLength(ind.rightWindingOuter, ind.rightMiddleInnerT), 1e-12);
        assertEquals(copperLength(ind.leftMiddleInnerS), copperLength(ind.rightMiddleInnerS), 1e-12);

        double mu = material.getPermeability();
        double side = core.getSideReluctance(mu), centre = core.getCenterReluctance(mu);
        // Phase R sees its side leg in series with the other side and centre in parallel: n² / (S
        // + S·C/(S+C)). With S = C this is 144 / 1.5S. The outer phases are checked to 1e-9
        // relative; S uses a looser 1e-3.
        assertEquals(n * n / (side + side * centre / (side + centre)), ind.LR, 1e-9 * ind.LR);
        assertEquals(ind.LR, ind.LT);
        // Phase S sees the centre leg in series with both side legs in parallel: n² / (C + S/2).
        assertEquals(n * n / (centre + side / 2), ind.LS, 1e-3 * ind.LS);
    }

    /**
     * A two-phase inductor on a U core: the width its windings take beside each leg, which its
     * thermal resistances rest on, is that of the layers the placement gives.
     */
    @Test
    void twoPhaseUInductorWindingsTakeTheWidthOfTheirLayers() throws Exception {
        CoreRect core = (CoreRect) core("U25/20/13");
        WindingContextCollection wcc = WindingContextCollection.inductorLegacy(wire("AWG20", 30));
        wcc.legacyPhases = 2;

        UInductorTwoPhase ind = (UInductorTwoPhase) MagneticComponentTypes.INDUCTOR.createComponent(core, wcc, 25);

        assertTrue(ind.getM1() > 0);
        // The width beside a leg must be exactly getM1() times one winding thickness; for example,
        // 3 times the thickness if getM1() is 3.
        assertEquals(ind.getM1() * ind.winding.getWindingThickness(), ind.getWindingsWidth(), 1e-12);
        // The windings of the two legs share the window, so each must take less than half its
        // width.
        assertTrue(ind.getWindingsWidth() < core.getWindowWidth() / 2);
    }

    /**
     * A transformer on a U core with its windings not split has both windings on one leg, inside
     * the window, and a magnetising inductance of Np²/R of its core.
     */
    @Test
    void uTransformerNotSplitFollowsCoreReluctance() {
        CoreRect core = (CoreRect) core("U25/20/13");
        // Two parallel windings, 20 turns of AWG20 and 10 turns of AWG22, make up a two-winding
        // transformer.
        WindingContextCollection wcc = WindingContextCollection.parallel(Arrays.asList(wire("AWG20", 20), wire("AWG22", 10)));

        UTransformer trafo = (UTransformer) MagneticComponentTypes.setNewActiveTransformer(core, wcc);

        assertTrue(trafo instanceof UTransformerNotSplit);
        assertEquals(WindingCoveredLegs.LEFT, trafo.getWindingCoveredLegs());
        // In the not-split type every conductor is in innerWindings on the left leg, and the
        // second outer list stays empty.
        assertTrue(trafo.outerWindings2.isEmpty());
        for (int i = 0; i < 2; i++) {
            Winding w = trafo._windings.get(i);
            long inner = trafo.innerWindings.stream().filter(c -> c instanceof PhysicalConductor && ((PhysicalConductor) c).parentWinding == w).count();
            assertEquals(i == 0 ? 20 : 10, inner);
        }
        for (Conductor c : trafo.innerWindings) {
            // Unlike assertPlaced, these bounds are inclusive, so a conductor touching the window
            // edge passes.
            assertTrue(c.x >= 0 && c.x <= core.getWindowWidth() && c.y >= 0 && c.y <= core.getWindowHeight(), c.toString());
        }
        double mu = material.getPermeability();
        // The magnetising inductance is Np² over the centre and side reluctances in series: 400 /
        // (C + S).
        assertEquals(20 * 20 / (core.getCenterReluctance(mu) + core.getSideReluctance(mu)), trafo.LInitialPermeability,
                1e-3 * trafo.LInitialPermeability);
    }
}

/*
 * Drives the winding panels as a user would: each test selects tree nodes, combo entries or range
 * inputs, then reads the winding collection the panel has just posted. The test instance
 * subscribes itself through panel.register(this), so every WindingCollectionChangeEvent is
 * appended to events, and last() returns the newest collection. Components are then built from
 * that collection with the same factory methods the program uses. find and select walk the Swing
 * component tree and JTree models to reach controls without showing any window.
 */
package gecko.geckomagnetics.gui.windings;

import com.google.common.eventbus.Subscribe;

import gecko.geckodb.GeckoDB;
import gecko.geckomagnetics.BobbinDimensionsAbsolute;
import gecko.geckomagnetics.ConductorMaterial;
import gecko.geckomagnetics.CoreMaterial;
import gecko.geckomagnetics.WindingContext;
import gecko.geckomagnetics.WindingPrimSecStrategy;
import gecko.geckomagnetics.Workspace;
import gecko.geckomagnetics.cores.Core;
import gecko.geckomagnetics.cores.UniqueLeg;
import gecko.geckomagnetics.gui.cores.CoreContext;
import gecko.geckomagnetics.gui.cores.CoreGeometry;
import gecko.geckomagnetics.gui.events.CoreChangeEvent;
import gecko.geckomagnetics.gui.events.WindingCollectionChangeEvent;
import gecko.geckomagnetics.gui.guielements.DoubleRange;
import gecko.geckomagnetics.gui.guielements.MagneticComponentTypes;
import gecko.geckomagnetics.gui.guielements.PanelField;
import gecko.geckomagnetics.magcomponent.MagneticComponent;
import gecko.geckomagnetics.magcomponent.TransformerWindingPlacement;
import gecko.geckomagnetics.windings.RelativeValueHolder;
import gecko.geckomagnetics.windings.Winding;
import gecko.geckomagnetics.windings.WindingLitzRound;

import java.awt.Component;
import java.awt.Container;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Predicate;
import java.util.stream.Collectors;

import javax.swing.JComboBox;
import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import static org.junit.jupiter.api.Assertions.*;

/**
 * The winding panels as the program joins them: edits in the geometry, bobbin and transformer
 * strategy panels reach the component through the WindingCollectionChangeEvent of their view.
 */
class WindingPanelsTest {

    @TempDir
    Path tmp;

    private GeckoDB db;

    /**
     * JUnit 5 creates a new test instance for each test method by default, so this list starts
     * empty in every test and holds that test's events in posting order.
     */
    private final List<WindingCollectionChangeEvent> events = new ArrayList<>();

    @Subscribe
    public void listen(WindingCollectionChangeEvent e) {
        events.add(e);
    }

    @BeforeEach
    void openWorkspace() throws Exception {
        File dir = tmp.resolve("MagDB_database").toFile();
        Files.createDirectories(dir.toPath());
        db = new Workspace(dir).getDb();
        // Stops the test early when the database did not open, rather than failing later in a
        // lookup.
        assertTrue(db.isConnected());
    }

    private WindingContextCollection last() {
        // Throws IndexOutOfBoundsException when nothing has been posted yet, so it is only called
        // after an action that posts an event.
        return events.get(events.size() - 1).newWindingContextCollection;
    }

    /**
     * The E32/16/9 core in ferrite, as the core panel gives it: its dimensions as fixed ranges and
     * one core stacked.
     */
    private Core core() {
        CoreGeometry geometry = new CoreGeometry(db.getCoreGeneralDBRecord("E32/16/9"), db);
        CoreMaterial material = new CoreMaterial(db.getMagneticMaterialGeneralDBRecords().get(0), db);
        Map<String, DoubleRange> ranges = new LinkedHashMap<>();
        // Every catalogue dimension becomes a range fixed at its single value, so the core gets
        // exactly the catalogue size.
        geometry.dimensions.forEach((symbol, d) -> ranges.put(symbol, new DoubleRange(d.valueOfSymbol)));
        ranges.put("stackedCores", new DoubleRange(1.0));
        return new CoreContext(geometry, material, ranges, new HashMap<>()).createCore(20);
    }

    /**
     * A litz wire from the database, then custom strand count and strand diameter: each choice
     * posts the collection whose winding, and the inductor built from it, has those values.
     */
    @Test
    void litzWireChosenInTheGeometryPanelReachesTheInductor() throws Exception {
        WindingSinglePanel panel = new WindingSinglePanel();
        panel.register(this);
        // There is only one geometry panel, so the first match at any depth is the one needed.
        WindingGeometryPanel geometry = find(panel, WindingGeometryPanel.class, c -> true);

        // Each tree selection posts a new collection, so last() afterwards reflects the wire
        // picked at 376, not the type picked here.
        select(tree(geometry, "Winding Types"), o -> o instanceof WindingShape && "Litz Round".equals(((WindingShape) o).name));
        select(tree(geometry, "Wires"), o -> o instanceof WindingGeometry && "Litz 100x0.1".equals(((WindingGeometry) o).name));
        WindingContext wc = last().getFirst();
        assertEquals("Litz 100x0.1", wc.geometry.name);
        MagneticComponent inductor = MagneticComponentTypes.setNewActiveInductor(core(), last(), 20);
        assertTrue(inductor.winding instanceof WindingLitzRound);
        // A delta of 0 demands an exact value: 100 strands.
        assertEquals(100, inductor.winding._parameters.get("n"), 0);

        // The "customized" node has a plain String as its user object, so String::equals finds it.
        select(tree(geometry, "Wires"), "customized"::equals);
        PanelField n = find(geometry, WindingParamsPanel.class, c -> true).getInputFields().get("n");
        PanelField di = find(geometry, WindingParamsPanel.class, c -> true).getInputFields().get("di");
        // Changing each range input posts a fresh collection, and the checks below read the one
        // posted after the last change.
        n.rangeInput.setMin(40);
        di.rangeInput.setMin(71e-6);
        wc = last().getFirst();
        assertTrue(wc.geometry.isCustom());
        assertEquals(40, wc.geometry.values.get("n"), 0);
        assertEquals(71e-6, wc.geometry.values.get("di"), 1e-12);
        // d is not edited and must keep 1.35e-3 while n and di take the custom values.
        assertEquals(1.35e-3, wc.geometry.values.get("d"), 1e-12);
        Winding winding = MagneticComponentTypes.setNewActiveInductor(core(), last(), 20).winding;
        assertEquals(40, winding._parameters.get("n"), 0);
        assertEquals(71e-6, winding._parameters.get("di"), 1e-12);
    }

    /**
     * A design by fill factor gives a winding for each fill factor and spacing, with that spacing.
     */
    @Test
    void designByFillFactorTriesEachSpacing() {
        WindingShape round = WindingShape.fromDB(db.getWindingTypeGeneralDBRecord("Solid Round"), db);
        List<Winding.WindingSpacing> spacings = List.of(Winding.WindingSpacing.zero(),
                new Winding.WindingSpacing(RelativeValueHolder.absolute(1e-4), RelativeValueHolder.absolute(1e-4)));
        LinkedHashMap<String, DoubleRange> fill = new LinkedHashMap<>();
        fill.put("fill", new DoubleRange(0.5));
        WindingDesignByFill design = new WindingDesignByFill(new WindingDesignContext.CommonDesignParams(
                ConductorMaterial.copper(), null, UniqueLeg.CENTER, "w", null, 0), round, fill, spacings);

        // With one fill value and two spacings the design should produce 1 × 2 = 2 contexts. The
        // list comparison below expects the returned set to iterate in the order of the spacings
        // list.
        Set<WindingContext> contexts = design.getDesignContexts(10, 1e-4);
        assertEquals(design.size(), contexts.size());
        assertEquals(spacings, contexts.stream().map(wc -> wc.spacing).collect(Collectors.toList()));
    }

    /**
     * On a core with database bobbins, choosing one gives its dimensions in the collection.
     */
    @Test
    void databaseBobbinOfTheCoreIsOfferedAndPosted() {
        WindingSinglePanel panel = new WindingSinglePanel();
        panel.register(this);
        Core core = core();
        // The core change event is passed straight to the panel, so its bobbin list is filled for
        // this core.
        panel.listenForCoreChange(new CoreChangeEvent(null, core));

        // The bobbin combo is the one whose direct parent is a BobbinPanel. Selecting index 0
        // posts a collection with the first database bobbin.
        JComboBox<?> bobbins = find(panel, JComboBox.class, c -> c.getParent() instanceof BobbinPanel);
        bobbins.setSelectedIndex(0);
        assertTrue(last().bobbin instanceof BobbinDimensionsAbsolute);
        assertEquals("Bobbin E32/16/9", last().bobbin.getBobbinName());
        assertTrue(last().bobbin.isFromDB());
        // The posted height must equal the "hb" dimension of the core's first database bobbin.
        assertEquals(core.getDBBobbinsDimensions().get(0).getDimensions().get("hb").valueOfSymbol,
                last().bobbin.getBobbinHeight(0), 1e-12);
    }

    /**
     * Interleaved, chosen in the strategy panel, is the placement of the transformer built from the
     * posted collection.
     */
    @Test
    void interleavedStrategyGivesTheInterleavedPlacement() {
        WindingTransformerPanel panel = new WindingTransformerPanel();
        panel.register(this);
        WindingTransformerStrategyPanel strategy = find(panel, WindingTransformerStrategyPanel.class, c -> true);

        // The strategy combo is found by the type of its first item, since the strategy panel may
        // hold other combo boxes.
        find(strategy, JComboBox.class, c -> c.getItemAt(0) instanceof WindingPrimSecStrategy)
                .setSelectedItem(WindingPrimSecStrategy.HORIZONTAL_INTERLEAVED);
        assertEquals(WindingPrimSecStrategy.HORIZONTAL_INTERLEAVED,
                last().windingPrimSecStrategy.getGeneralPrimSecStrategy());

        MagneticComponent transformer = MagneticComponentTypes.setNewActiveTransformer(core(), last());
        TransformerWindingPlacement placement = (TransformerWindingPlacement) transformer._wStrat;
        assertEquals(WindingPrimSecStrategy.HORIZONTAL_INTERLEAVED, placement.primSecWindingStrategy);
    }

    /**
     * Searches depth-first, checking each child before its descendants, so a matching container is
     * returned before anything inside it. It returns null when nothing matches, and the caller
     * then fails on first use of the result.
     */
    private static <T> T find(Container parent, Class<T> type, Predicate<T> p) {
        for (Component c : parent.getComponents()) {
            if (type.isInstance(c) && p.test(type.cast(c))) {
                return type.cast(c);
            }
            if (c instanceof Container) {
                T found = find((Container) c, type, p);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static JTree tree(Container parent, String root) {
        // Assumes each JTree root is a DefaultMutableTreeNode; a tree with another root type would
        // throw a ClassCastException here.
        return find(parent, JTree.class,
                t -> root.equals(((DefaultMutableTreeNode) t.getModel().getRoot()).getUserObject()));
    }

    private static void select(JTree tree, Predicate<Object> p) {
        // A breadth-first walk makes the shallowest matching node win when several match.
        Enumeration<TreeNode> nodes = ((DefaultMutableTreeNode) tree.getModel().getRoot()).breadthFirstEnumeration();
        while (nodes.hasMoreElements()) {
            DefaultMutableTreeNode node = (DefaultMutableTreeNode) nodes.nextElement();
            if (p.test(node.getUserObject())) {
                tree.setSelectionPath(new TreePath(node.getPath()));
                return;
            }
        }
        // Fails the test at once instead of letting the next assertion read a stale event.
        fail("no such node");
    }
}

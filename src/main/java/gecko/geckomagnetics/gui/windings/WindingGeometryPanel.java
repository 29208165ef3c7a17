/*
 * Edits one winding through three trees (material, wire type, wire) and a parameters panel with
 * four setting editors, and posts a WindingContextChangeEvent after each user edit. Wire types and
 * wires come from the database into two lists, the trees are built from those lists, and a
 * selection makes an object the active material, type or wire; getWindingContext and
 * getWindingDesignContext read these active fields and the editors. Code-driven selections go
 * through selectMaterial and selectWinding, which raise adjusting so that the echoed tree events
 * are ignored, while public setters lower emit so that nothing is posted until they finish. The
 * trees must exist before anything is selected, which sets the order of steps in the constructor.
 */
package gecko.geckomagnetics.gui.windings;

import com.google.common.eventbus.Subscribe;

import gecko.geckodb.GeckoDB;
import gecko.geckodb.GeneralDBRecord;
import gecko.geckomagnetics.ConductorMaterial;
import gecko.geckomagnetics.WindingContext;
import gecko.geckomagnetics.Workspace;
import gecko.geckomagnetics.cores.UniqueLeg;
import gecko.geckomagnetics.gui.cores.CoreGeometry;
import gecko.geckomagnetics.gui.events.WindingContextChangeEvent;
import gecko.geckomagnetics.gui.events.WindingParametersChangeEvent;
import gecko.geckomagnetics.windings.Winding;
import gecko.geckomagnetics.windings.WindingType;
import gecko.ui.helpers.LambdaEventHandler;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.function.Consumer;
import java.util.function.Predicate;

import javax.swing.GroupLayout;
import javax.swing.JTree;
import javax.swing.LayoutStyle;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;
import javax.swing.tree.TreeSelectionModel;

/**
 * Editor of one winding: the conductor material, the wire type (solid or litz, round or
 * rectangular, foil), a predefined wire of that type from the database or custom dimensions, and the
 * spacing, x-filar, terminal and tape settings. In model mode it gives one WindingContext; in design
 * mode a WindingDesignContext over the selected predefined wires, over parameter ranges or over fill
 * factors. Every user edit posts a WindingContextChangeEvent.
 */
public class WindingGeometryPanel extends javax.swing.JPanel
{
    /**
     * User object of the first node of the wire tree; nodes are matched with equals, and selecting
     * this node means the active wire has custom dimensions.
     */
    private static final String CUSTOMIZED = "customized";

    /**
     * Copied into every WindingContext and into the design parameters.
     */
    private final String caption;

    /**
     * eventhandler to pass changed windings to
     */
    private final LambdaEventHandler<WindingContextChangeEvent> evh = new LambdaEventHandler<>();

    /**
     * False during construction and while values are set programmatically, so only user edits post
     * events.
     */
    private boolean emit = false;

    /**
     * True while the trees and parameter fields are set from code, so that their listeners leave the
     * active selection alone.
     */
    private boolean adjusting = false;

    /**
     * True in model mode. It decides single or multiple selection in the wire tree, whether
     * parametersChanged builds a new custom wire, and whether the fill-factor box can be shown.
     */
    private boolean modelComponent = true;

    /**
     * False on toroid cores, which take round wires only.
     */
    private boolean foilAndRectangular = true;

    /**
     * The context posted last, passed as the old value of the next event; it is only updated when
     * an event is actually posted.
     */
    private WindingContext lastWindingContext;

    /**
     * Taken from the type tree's node when that node exists, so comparing by identity with the
     * tree's objects works; when it changes, selectWinding rebuilds the wire tree for the new
     * type.
     */
    private WindingShape shapeActive;

    /**
     * Set by setDefaultValues in the constructor and read without null checks by many methods, so
     * it must stay non-null.
     */
    private WindingGeometry windingActive;

    /**
     * Set by setDefaultValues in the constructor; getWindingContext reads its name, so it must
     * stay non-null.
     */
    private ConductorMaterial materialActive;

    /**
     * Each tree root is replaced whenever its tree is rebuilt, so nodes found earlier do not
     * belong to the new tree.
     */
    private DefaultMutableTreeNode rootNodeWindingType;

    private DefaultMutableTreeNode rootNodeWindingMaterial;

    private DefaultMutableTreeNode rootNodePredefinedWires;

    /**
     * Refilled by loadFromDB with new objects each time, so lookups elsewhere match wire types by
     * typeID and wires by id, not by identity.
     */
    private final List<WindingShape> windingShapesDBList = new ArrayList<>();

    /**
     * Database order matters: getDefaultWinding takes the first wire of a type.
     */
    private final List<WindingGeometry> windingDBList = new ArrayList<>();

    /**
     * Placed inside jPanelParameters by the constructor; its change events pass through
     * parametersChanged, which ignores them while adjusting is set.
     */
    private final WindingParamsPanel windingParamsPanel = new WindingParamsPanel();

    /**
     * This editor and the three below post straight to emitWindingContext, which checks only emit,
     * not adjusting.
     */
    private final WindingSpacingPanel windingSpacingPanel = new WindingSpacingPanel();

    private final WindingXFilarPanel windingXFilarPanel = new WindingXFilarPanel();

    private final WindingTerminalPanel windingTerminalPanel = new WindingTerminalPanel();

    private final WindingTapePanel windingTapePanel = new WindingTapePanel();

    /**
     * Creates new form WindingGeometryPanel
     *
     * @param caption the name of the winding
     * @param showSpacing whether the spacing editor is shown
     * @param showTerminals whether the terminal editor is shown
     * @param showTape whether the tape editor is shown
     */
    public WindingGeometryPanel(String caption, boolean showSpacing, boolean showTerminals, boolean showTape)
    {
        this.caption = caption;
        // Must run first: it creates the trees, jPanelParameters and the spinner that every later
        // step uses.
        initComponents();

        jPanelParameters.add(windingParamsPanel, java.awt.BorderLayout.CENTER);
        // The editors carry their own borders, so that hiding one hides all of it. Hidden editors
        // still give their settings (by default none) to the winding.
        windingSpacingPanel.setBorder(javax.swing.BorderFactory.createTitledBorder("Spacing"));
        windingXFilarPanel.setBorder(javax.swing.BorderFactory.createTitledBorder("X-Filar (number, direction)"));
        windingTerminalPanel.setBorder(javax.swing.BorderFactory.createTitledBorder("Terminals"));
        windingTapePanel.setBorder(javax.swing.BorderFactory.createTitledBorder("Tape"));
        windingSpacingPanel.setVisible(showSpacing);
        windingTerminalPanel.setVisible(showTerminals);
        windingTapePanel.setVisible(showTape);

        // Hidden at start; setTurnUpRatioVisible shows the ratio, and updateFillFactorOption shows
        // the check box.
        jLabelTurnUpRatio.setVisible(false);
        jSpinnerTurnUpRatio.setVisible(false);
        jCheckBoxFillFactor.setVisible(false);

        // The parameters panel receives an object and delivers its events to the @Subscribe
        // method, so each parameter edit ends in parametersChanged.
        windingParamsPanel.register(new Object()
        {
            @Subscribe
            public void listenForParameterChange(WindingParametersChangeEvent ev)
            {
                parametersChanged();
            }
        });
        windingSpacingPanel.register(ie -> emitWindingContext());
        windingXFilarPanel.register(ie -> emitWindingContext());
        windingTerminalPanel.register(ie -> emitWindingContext());
        windingTapePanel.register(ie -> emitWindingContext());

        // The material tree and type tree must be built before setDefaultValues, which looks up
        // copper and the first wire type in them.
        initTreeWindingMaterial();
        initTreeWindingType();
        // emit is still false here, so the defaults are not posted; setting it true afterwards
        // makes later user edits post.
        setDefaultValues(false);
        emit = true;
    }

    public void register(Consumer<WindingContextChangeEvent> listener)
    {
        // Listeners get each event that emitWindingContext posts, with the old and new context.
        evh.register(listener);
    }

    /**
     * The winding as shown, with material, geometry, spacing, x-filar, terminals, tape and caption.
     */
    public WindingContext getWindingContext()
    {
        // The context holds the active material and geometry objects themselves, so it should be
        // read and not changed.
        WindingContext wc = new WindingContext(materialActive, windingActive);
        // Stored again as a name so that loadFromWorkspace can find the material when the object
        // itself is not present.
        wc.windingMaterialName = materialActive.name;
        wc.caption = caption;
        wc.spacing = windingSpacingPanel.getSpacing();
        wc.xfilar = windingXFilarPanel.getFilarProps();
        wc.bobbinTerminals = windingTerminalPanel.getPins();
        wc.tape = windingTapePanel.getTape();
        // In model mode these are the shown dimensions; for a predefined wire in model mode only
        // this line carries any edited values, because parametersChanged changes the geometry only
        // for custom wires.
        wc.setWindingParametersActive(windingParamsPanel.getParameters());
        return wc;
    }

    /**
     * The windings to try in a design: the selected predefined wires, or, with "customized"
     * selected, the ranges of the custom dimensions or of the fill factor.
     */
    public WindingDesignContext getWindingDesignContext(UniqueLeg leg)
    {
        // A hidden turn-up ratio is 0, which keeps the number of turns.
        double upturnratio = jSpinnerTurnUpRatio.isVisible() ? ((Number) jSpinnerTurnUpRatio.getValue()).doubleValue() : 0;
        // The turn-up ratio, material, x-filar settings, leg and caption are shared by all three
        // kinds of design.
        WindingDesignContext.CommonDesignParams common = new WindingDesignContext.CommonDesignParams(
                materialActive, windingXFilarPanel.getFilarProps(), leg, caption, null, upturnratio);
        // Spacings are read in their design form, which may hold several alternatives.
        List<Winding.WindingSpacing> spacings = windingSpacingPanel.getSpacingsDesign();
        if (isCustomizedSelected())
        {
            // The check box's selected state is read without checking whether it is visible;
            // setModelInductorOption clears it in model mode.
            if (jCheckBoxFillFactor.isSelected())
            {
                return new WindingDesignByFill(common, shapeActive, windingParamsPanel.getParameters(), spacings);
            }
            return new WindingDesignByParams(common, spacings, shapeActive, windingParamsPanel.getParameters());
        }
        // An empty selection gives an empty list of wires.
        return new WindingDesignByPredefinedWindings(common, spacings, getSelectedWindings());
    }

    /**
     * Load settings from workspace to ui. A context read from a design file holds only the ids of
     * its wire and wire type, the name of its material and its dimensions; they are looked up in
     * the database. Nothing is posted.
     */
    public void loadFromWorkspace(WindingContext wc)
    {
        // The old emit value is saved and restored instead of being set to true, so a caller that
        // has turned posting off keeps it off.
        boolean previous = emit;
        emit = false;

        ConductorMaterial material = wc.material;
        // If the name matches no tree node, the material selected before stays active.
        String materialName = material != null ? material.name : wc.windingMaterialName;
        DefaultMutableTreeNode materialNode = findNode(rootNodeWindingMaterial,
                o -> o instanceof ConductorMaterial && ((ConductorMaterial) o).name.equals(materialName));
        if (materialNode != null)
        {
            selectMaterial((ConductorMaterial) materialNode.getUserObject());
        }

        // Geometry is taken first as the object held by the context, then by wire id from the
        // database list, and last as a custom wire. For ranges {d: 0.5..1.0} the custom wire gets
        // d = 0.5, the minimum of each range.
        WindingGeometry geometry = wc.geometry;
        if (geometry == null)
        {
            geometry = findWinding(wc.windingId);
        }
        if (geometry == null)
        {
            Map<String, Double> values = new LinkedHashMap<>();
            wc.getRanges().forEach((key, range) -> values.put(key, range.min));
            geometry = WindingGeometry.createCustom("Custom", "", findShape(wc.windingTypeId), values);
        }
        selectWinding(geometry);

        // Spacing is only loaded when present; the other three editors are always given the stored
        // values.
        if (wc.spacing != null)
        {
            windingSpacingPanel.loadFromWorkspace(wc.spacing);
        }
        windingXFilarPanel.loadFromWorkspace(wc.xfilar);
        windingTerminalPanel.setPins(wc.bobbinTerminals);
        windingTapePanel.loadFromWorkspace(wc.tape);
        emit = previous;
    }

    /**
     * Selects copper, or the first material, and the first wire of the first wire type, and resets
     * the spacing, x-filar, terminal and tape settings.
     *
     * @param emitChange whether the new winding is posted afterwards
     */
    public void setDefaultValues(boolean emitChange)
    {
        boolean previous = emit;
        emit = false;
        // Copper is matched by name, ignoring case; if there is none, the first leaf of the
        // material tree is used.
        DefaultMutableTreeNode copper = findNode(rootNodeWindingMaterial,
                o -> o instanceof ConductorMaterial && "Copper".equalsIgnoreCase(((ConductorMaterial) o).name));
        DefaultMutableTreeNode material = copper != null ? copper : rootNodeWindingMaterial.getFirstLeaf();
        selectMaterial((ConductorMaterial) material.getUserObject());

        // Needs at least one node in the type tree, since the first child is read without a check.
        WindingShape shape = (WindingShape) ((DefaultMutableTreeNode) rootNodeWindingType.getFirstChild()).getUserObject();
        selectWinding(getDefaultWinding(shape));

        windingSpacingPanel.setDefaultValues();
        windingXFilarPanel.setDefaultValues();
        windingTerminalPanel.setPins(null);
        windingTapePanel.setDefaultValues();
        // The spinner's change listener fires here but posts nothing, because emit is false.
        jSpinnerTurnUpRatio.setValue(1.0);
        emit = previous;
        if (emitChange)
        {
            emitWindingContext();
        }
    }

    /**
     * Model mode edits one winding; design mode takes several predefined wires, or ranges of custom
     * dimensions or fill factors.
     */
    public void setModelInductorOption(boolean model)
    {
        boolean previous = emit;
        emit = false;
        modelComponent = model;
        windingParamsPanel.setModelInductorOption(model);
        windingSpacingPanel.setModelInductorOption(model);
        // Model mode allows one wire; design mode allows any set of wires and of the "customized"
        // node.
        jTreePredefinedWires.getSelectionModel().setSelectionMode(model
                ? TreeSelectionModel.SINGLE_TREE_SELECTION
                : TreeSelectionModel.DISCONTIGUOUS_TREE_SELECTION);
        if (model)
        {
            // Cleared so that a box ticked in design mode does not switch the parameters panel to
            // fill-factor inputs in model mode.
            jCheckBoxFillFactor.setSelected(false);
        }
        // Run again so that the parameters panel is rebuilt for the new mode and the active wire's
        // node is selected again.
        selectWinding(windingActive);
        updateFillFactorOption();
        emit = previous;
    }

    /**
     * Toroid cores take round wires only.
     */
    public void setToroid(boolean isToroid)
    {
        enableFoilAndRectangular(!isToroid);
    }

    /**
     * Offers or withholds the foil and rectangular wire types. When the active wire type is
     * withheld, the first wire of the first remaining type is chosen and posted.
     */
    public void enableFoilAndRectangular(boolean enable)
    {
        foilAndRectangular = enable;
        boolean previous = emit;
        emit = false;
        // Rebuilding the type tree also reloads the database lists, so shapeActive is no longer
        // one of the tree's objects and is looked up by typeID.
        initTreeWindingType();
        int typeID = shapeActive.typeID;
        boolean withheld = findNode(rootNodeWindingType,
                o -> o instanceof WindingShape && ((WindingShape) o).typeID == typeID) == null;
        // When the active type is still offered the same wire is selected again; it finds its type
        // node by typeID and rebuilds the wire tree for the new objects.
        if (withheld)
        {
            WindingShape shape = (WindingShape) ((DefaultMutableTreeNode) rootNodeWindingType.getFirstChild()).getUserObject();
            selectWinding(getDefaultWinding(shape));
        }
        else
        {
            selectWinding(windingActive);
        }
        emit = previous;
        // Posts only when the wire has changed; a type that is still offered leaves the winding as
        // it was.
        if (withheld)
        {
            emitWindingContext();
        }
    }

    /**
     * The turn-up ratio scales the number of turns of this winding in a design.
     */
    public void setTurnUpRatioVisible(boolean visible)
    {
        // Visibility also decides whether getWindingDesignContext reads the spinner or uses 0.
        jLabelTurnUpRatio.setVisible(visible);
        jSpinnerTurnUpRatio.setVisible(visible);
    }

    /**
     * Posts the winding as it is.
     */
    public void refreshWindingModel()
    {
        // Posts even when nothing has changed, as long as emit is true.
        emitWindingContext();
    }

    /**
     * Rebuilds the design inputs of the active wire type and posts them.
     */
    public void refreshWindingDesign(List<CoreGeometry> cores)
    {
        boolean previous = emit;
        emit = false;
        // Rebuilds the parameters panel for the current mode; setSelectionPath inside
        // selectWinding replaces any multiple selection with the active wire's node.
        selectWinding(windingActive);
        emit = previous;
        emitWindingContext();
    }

    public void selectNodeTreeWindingMaterialByName(String name)
    {
        DefaultMutableTreeNode node = findNode(rootNodeWindingMaterial,
                o -> o instanceof ConductorMaterial && ((ConductorMaterial) o).name.equals(name));
        if (node != null)
        {
            // Set while adjusting is false, so the tree's listener makes the material active and
            // posts the change.
            jTreeWindingMaterial.setSelectionPath(new TreePath(node.getPath()));
        }
    }

    public void selectNodeTreePredefinedWiresByName(String name)
    {
        // Searches every wire type, not only the active one; the first wire with that name wins
        // and selectWinding switches the type to match it. If no name matches, nothing happens.
        for (WindingGeometry w : windingDBList)
        {
            if (w.name.equals(name))
            {
                selectWinding(w);
                emitWindingContext();
                return;
            }
        }
    }

    /**
     * The predefined wires selected in the tree.
     */
    public ArrayList<WindingGeometry> getSelectedWindings()
    {
        ArrayList<WindingGeometry> selected = new ArrayList<>();
        TreePath[] paths = jTreePredefinedWires.getSelectionPaths();
        if (paths != null)
        {
            for (TreePath path : paths)
            {
                // Only wire nodes are collected; the "customized", group and manufacturer nodes
                // are skipped.
                Object o = ((DefaultMutableTreeNode) path.getLastPathComponent()).getUserObject();
                if (o instanceof WindingGeometry)
                {
                    selected.add((WindingGeometry) o);
                }
            }
        }
        return selected;
    }

    public void setValueChangeListenersEnabled(boolean enabled)
    {
        // Sets posting directly; methods that save and restore emit return it to the value set
        // here.
        emit = enabled;
    }

    /**
     * *****************************************************************
     * ********************* LOADING FROM DATABASE ***********************
     * *****************************************************************
     */
    private void loadFromDB()
    {
        // Both lists are cleared and refilled, so every object the panel held before is replaced
        // by a new one with the same ids.
        GeckoDB db = Workspace.getInstance().getDb();
        windingShapesDBList.clear();
        for (GeneralDBRecord r : db.getWindingTypeGeneralDBRecords())
        {
            windingShapesDBList.add(WindingShape.fromDB(r, db));
        }
        windingDBList.clear();
        for (GeneralDBRecord r : db.getWindingGeneralDBRecords())
        {
            windingDBList.add(WindingGeometry.fromDB(r, db));
        }
    }

    /**
     * Reads the wire types and wires from the database; one node per wire type, without foil and
     * rectangular types on toroid cores.
     */
    public final void initTreeWindingType()
    {
        // Replacing the tree's model drops its selection; adjusting stays set until the old value
        // is restored, so the selection event that follows is ignored.
        boolean wasAdjusting = adjusting;
        adjusting = true;
        loadFromDB();
        rootNodeWindingType = new DefaultMutableTreeNode("Winding Types");
        for (WindingShape shape : windingShapesDBList)
        {
            // Only SOLIDROUND and LITZROUND wire types stay when foil and rectangular types are
            // withheld.
            boolean round = shape.type == WindingType.SOLIDROUND || shape.type == WindingType.LITZROUND;
            if (round || foilAndRectangular)
            {
                rootNodeWindingType.add(new DefaultMutableTreeNode(shape));
            }
        }
        jTreeWindingType.setModel(new DefaultTreeModel(rootNodeWindingType));
        jTreeWindingType.setRootVisible(false);
        adjusting = wasAdjusting;
    }

    public final void initTreeWindingMaterial()
    {
        boolean wasAdjusting = adjusting;
        adjusting = true;
        // The database holds no conductor materials; copper is the material the program knows.
        rootNodeWindingMaterial = new DefaultMutableTreeNode("Winding Material");
        // Copper is the only node, so getFirstLeaf and the name lookups find nothing else.
        rootNodeWindingMaterial.add(new DefaultMutableTreeNode(ConductorMaterial.copper()));
        jTreeWindingMaterial.setModel(new DefaultTreeModel(rootNodeWindingMaterial));
        jTreeWindingMaterial.setRootVisible(false);
        adjusting = wasAdjusting;
    }

    /**
     * The "customized" node, then the predefined wires of the active wire type by manufacturer.
     */
    public final void initTreePredefinedWires()
    {
        boolean wasAdjusting = adjusting;
        adjusting = true;
        rootNodePredefinedWires = new DefaultMutableTreeNode("Wires");
        // Resulting structure: root, then "customized" and "Predefined Wires", which holds one
        // node for each manufacturer with its wires beneath it.
        rootNodePredefinedWires.add(new DefaultMutableTreeNode(CUSTOMIZED));
        DefaultMutableTreeNode rootPredefined = new DefaultMutableTreeNode("Predefined Wires");
        for (WindingGeometry w : windingDBList)
        {
            // With no active type, only "customized" and an empty group are built.
            if (shapeActive == null || w.shapetype.typeID != shapeActive.typeID)
            {
                continue;
            }
            // Manufacturer nodes are matched with Objects.equals, so wires with a null
            // manufacturer share one group.
            DefaultMutableTreeNode manufacturer = findNode(rootPredefined, o -> Objects.equals(w.manufacturer, o));
            if (manufacturer == null)
            {
                manufacturer = new DefaultMutableTreeNode(w.manufacturer);
                rootPredefined.add(manufacturer);
            }
            manufacturer.add(new DefaultMutableTreeNode(w));
        }
        rootNodePredefinedWires.add(rootPredefined);
        jTreePredefinedWires.setModel(new DefaultTreeModel(rootNodePredefinedWires));
        jTreePredefinedWires.setRootVisible(false);
        // getRowCount grows as rows are expanded, so nested rows are reached too: rows 0 and 1 are
        // "customized" and the group, and expanding row 1 adds the manufacturer rows that the loop
        // expands next.
        for (int row = 0; row < jTreePredefinedWires.getRowCount(); row++)
        {
            jTreePredefinedWires.expandRow(row);
        }
        adjusting = wasAdjusting;
    }

    /**
     * called when db update occurs: the trees are read again, and the active material, wire type
     * and wire selected again.
     */
    public void reInitTreeWindingMaterial()
    {
        boolean wasAdjusting = adjusting;
        adjusting = true;
        // The rebuilt tree holds new objects, so the active material is found again by name; if
        // none matches, the old object stays active with nothing selected.
        initTreeWindingMaterial();
        DefaultMutableTreeNode node = findNode(rootNodeWindingMaterial,
                o -> o instanceof ConductorMaterial && ((ConductorMaterial) o).name.equals(materialActive.name));
        if (node != null)
        {
            materialActive = (ConductorMaterial) node.getUserObject();
            jTreeWindingMaterial.setSelectionPath(new TreePath(node.getPath()));
        }
        adjusting = wasAdjusting;
    }

    public void reInitTreeWindingType()
    {
        initTreeWindingType();
        // Selects the type and wire again by typeID and id in the new objects; a type that is no
        // longer offered leaves the type tree with no selection.
        selectWinding(windingActive);
    }

    public void reInitTreePredefinedWires()
    {
        // The lists are reloaded first so that the wire tree is built from the current database.
        loadFromDB();
        initTreePredefinedWires();
        selectWinding(windingActive);
    }

    private boolean isCustomizedSelected()
    {
        TreePath path = jTreePredefinedWires.getSelectionPath();
        // Only the path from getSelectionPath is checked, so with multiple selection only that one
        // path counts.
        return path != null && CUSTOMIZED.equals(((DefaultMutableTreeNode) path.getLastPathComponent()).getUserObject());
    }

    /**
     * Fill factors are a design input for custom wires.
     */
    private void updateFillFactorOption()
    {
        // Shown only in design mode while "customized" is selected.
        jCheckBoxFillFactor.setVisible(!modelComponent && isCustomizedSelected());
    }

    private void selectMaterial(ConductorMaterial material)
    {
        boolean wasAdjusting = adjusting;
        adjusting = true;
        materialActive = material;
        // Matched by identity, so a material that is not one of the tree's objects becomes active
        // without a selected node.
        DefaultMutableTreeNode node = findNode(rootNodeWindingMaterial, o -> o == material);
        if (node != null)
        {
            jTreeWindingMaterial.setSelectionPath(new TreePath(node.getPath()));
        }
        adjusting = wasAdjusting;
    }

    /**
     * Makes the wire active: selects its type and its node, a custom wire the "customized" node,
     * and shows its dimensions, editable for a custom wire.
     */
    private void selectWinding(WindingGeometry winding)
    {
        boolean wasAdjusting = adjusting;
        adjusting = true;
        // The type node is found by typeID; if there is none, the wire's own shapetype becomes
        // active and the type tree's selection is left as it was.
        int typeID = winding.shapetype.typeID;
        DefaultMutableTreeNode shapeNode = findNode(rootNodeWindingType,
                o -> o instanceof WindingShape && ((WindingShape) o).typeID == typeID);
        WindingShape shape = shapeNode != null ? (WindingShape) shapeNode.getUserObject() : winding.shapetype;
        // An identity check, so new objects from a reload also cause the wire tree to be rebuilt.
        if (shape != shapeActive)
        {
            shapeActive = shape;
            initTreePredefinedWires();
        }
        if (shapeNode != null)
        {
            jTreeWindingType.setSelectionPath(new TreePath(shapeNode.getPath()));
        }
        windingActive = winding;
        // A custom wire selects the "customized" node; a predefined one is found by id, since the
        // tree may hold new objects.
        DefaultMutableTreeNode wireNode = winding.isCustom()
                ? findNode(rootNodePredefinedWires, o -> CUSTOMIZED.equals(o))
                : findNode(rootNodePredefinedWires, o -> o instanceof WindingGeometry && ((WindingGeometry) o).id == winding.id);
        if (wireNode != null)
        {
            jTreePredefinedWires.setSelectionPath(new TreePath(wireNode.getPath()));
        }
        // Must follow the wire selection, which it reads; refreshParameters comes after because it
        // reads the check box's visibility.
        updateFillFactorOption();
        refreshParameters();
        adjusting = wasAdjusting;
    }

    /**
     * Shows the dimensions of the active wire, or the fill factor inputs of its type.
     */
    private void refreshParameters()
    {
        boolean wasAdjusting = adjusting;
        adjusting = true;
        // Visibility is checked too, so a box that is ticked but hidden does not switch the panel
        // to fill-factor inputs.
        if (jCheckBoxFillFactor.isVisible() && jCheckBoxFillFactor.isSelected())
        {
            windingParamsPanel.refreshWindingType(shapeActive, true);
        }
        else
        {
            windingParamsPanel.refreshWindingType(shapeActive, false);
            windingParamsPanel.refreshWindingParameters(windingActive);
        }
        windingParamsPanel.revalidate();
        adjusting = wasAdjusting;
    }

    /**
     * The first predefined wire of the type, or a custom one without dimensions if the database has
     * none.
     */
    private WindingGeometry getDefaultWinding(WindingShape shape)
    {
        for (WindingGeometry w : windingDBList)
        {
            // Types are compared by typeID, so a shape from an earlier reload still finds its
            // wires.
            if (w.shapetype.typeID == shape.typeID)
            {
                return w;
            }
        }
        // Reached when the database has no wire of this type.
        return WindingGeometry.createCustom("Custom", "", shape, shape.getNullParams());
    }

    private WindingGeometry findWinding(int id)
    {
        // A linear search; returns null when the id is not in the list.
        for (WindingGeometry w : windingDBList)
        {
            if (w.id == id)
            {
                return w;
            }
        }
        return null;
    }

    private WindingShape findShape(int typeID)
    {
        // A linear search; returns null when the type id is not in the list, for example from a
        // stored context whose type is no longer in the database.
        for (WindingShape shape : windingShapesDBList)
        {
            if (shape.typeID == typeID)
            {
                return shape;
            }
        }
        return null;
    }

    private static DefaultMutableTreeNode findNode(DefaultMutableTreeNode root, Predicate<Object> p)
    {
        // Breadth-first, so the shallowest matching node wins, and the root itself is tested
        // first.
        Enumeration<TreeNode> nodes = root.breadthFirstEnumeration();
        while (nodes.hasMoreElements())
        {
            DefaultMutableTreeNode node = (DefaultMutableTreeNode) nodes.nextElement();
            if (p.test(node.getUserObject()))
            {
                return node;
            }
        }
        return null;
    }

    private static Object getSelectedObject(JTree tree)
    {
        TreePath path = tree.getSelectionPath();
        // Returns one user object, or null when nothing is selected.
        return path == null ? null : ((DefaultMutableTreeNode) path.getLastPathComponent()).getUserObject();
    }

    private void emitWindingContext()
    {
        // Only emit is checked; events from the four editors and the spinner are governed by it
        // alone.
        if (emit)
        {
            // The first event carries a null old context.
            WindingContext old = lastWindingContext;
            lastWindingContext = getWindingContext();
            evh.post(new WindingContextChangeEvent(old, lastWindingContext));
        }
    }

    /**
     * Edited dimensions make a new custom wire; in design mode they are ranges read on demand.
     */
    private void parametersChanged()
    {
        // refreshParameters fills the parameters panel while adjusting is set, so those echo
        // events are dropped here.
        if (adjusting)
        {
            return;
        }
        // In model mode an edited custom wire is rebuilt from the minimum of each parameter, e.g.
        // d: 0.8..0.8 gives d = 0.8. Predefined wires keep their geometry, and design mode reads
        // the ranges later in getWindingDesignContext.
        if (modelComponent && windingActive.isCustom())
        {
            Map<String, Double> values = new LinkedHashMap<>();
            windingParamsPanel.getParameters().forEach((key, range) -> values.put(key, range.min));
            windingActive = WindingGeometry.createCustom("Custom", "", shapeActive, values);
        }
        emitWindingContext();
    }

    /**
     * A new wire type starts with its first predefined wire, or keeps custom dimensions when
     * "customized" is selected.
     */
    private void jTreeWindingTypeValueChanged(javax.swing.event.TreeSelectionEvent evt)
    {
        Object selected = getSelectedObject(jTreeWindingType);
        // Selecting the type that is already active, a group node, or a change made by code while
        // adjusting is set, all leave the wire as it is.
        if (adjusting || !(selected instanceof WindingShape) || selected == shapeActive)
        {
            return;
        }
        WindingShape shape = (WindingShape) selected;
        WindingGeometry winding = getDefaultWinding(shape);
        // Keeps custom mode: with a custom wire active, choosing another type starts from that
        // type's first wire turned into a custom one, and "customized" stays selected.
        if (windingActive.isCustom() && !winding.isCustom())
        {
            winding = winding.customize();
        }
        selectWinding(winding);
        emitWindingContext();
    }

    /**
     * "customized" turns the active wire into a custom one with the same dimensions, to be edited.
     */
    private void jTreePredefinedWiresValueChanged(javax.swing.event.TreeSelectionEvent evt)
    {
        if (adjusting)
        {
            return;
        }
        // With multiple selection this is just one selected node; group and manufacturer nodes
        // return early.
        Object selected = getSelectedObject(jTreePredefinedWires);
        WindingGeometry winding;
        if (selected instanceof WindingGeometry)
        {
            winding = (WindingGeometry) selected;
        }
        else if (CUSTOMIZED.equals(selected))
        {
            // A custom wire is kept as it is, so its edited dimensions remain; a predefined one is
            // turned into a custom wire.
            winding = windingActive.isCustom() ? windingActive : windingActive.customize();
        }
        else
        {
            return;
        }
        // selectWinding sets a single path, which fits model mode's single selection.
        if (modelComponent)
        {
            selectWinding(winding);
        }
        else
        {
            // Design mode keeps the selection of several wires as it is.
            windingActive = winding;
            updateFillFactorOption();
            refreshParameters();
        }
        emitWindingContext();
    }

    private void jTreeWindingMaterialValueChanged(javax.swing.event.TreeSelectionEvent evt)
    {
        Object selected = getSelectedObject(jTreeWindingMaterial);
        // Changes made by code are ignored here, because selectMaterial sets adjusting and sets
        // materialActive itself.
        if (!adjusting && selected instanceof ConductorMaterial)
        {
            materialActive = (ConductorMaterial) selected;
            emitWindingContext();
        }
    }

    private void jCheckBoxFillFactorActionPerformed(java.awt.event.ActionEvent evt)
    {
        // Switches the parameters panel between fill-factor inputs and dimensions, then posts the
        // change.
        refreshParameters();
        emitWindingContext();
    }

    /**
     * This method is called from within the constructor to initialize the form.
     */
    @SuppressWarnings("unchecked")
    private void initComponents() {

        jScrollPaneWindingType = new javax.swing.JScrollPane();
        jTreeWindingType = new javax.swing.JTree();
        jScrollPanePredefinedWires = new javax.swing.JScrollPane();
        jTreePredefinedWires = new javax.swing.JTree();
        jScrollPaneWindingMaterial = new javax.swing.JScrollPane();
        jTreeWindingMaterial = new javax.swing.JTree();
        jPanelParameters = new javax.swing.JPanel();
        jCheckBoxFillFactor = new javax.swing.JCheckBox();
        jLabelTurnUpRatio = new javax.swing.JLabel();
        jSpinnerTurnUpRatio = new javax.swing.JSpinner();

        jScrollPaneWindingType.setBorder(javax.swing.BorderFactory.createTitledBorder("Wire Type"));
        // All three trees start with single selection; setModelInductorOption later changes only
        // the wire tree.
        jTreeWindingType.getSelectionModel().setSelectionMode(TreeSelectionModel.SINGLE_TREE_SELECTION);
        jTreeWindingType.addTreeSelectionListener(new javax.swing.event.TreeSelectionListener() {
            public void valueChanged(javax.swing.event.TreeSelectionEvent evt) {
                jTreeWindingTypeValueChanged(evt);
            }
        });
        jScrollPaneWindingType.setViewportView(jTreeWindingType);

        jScrollPanePredefinedWires.setBorder(javax.swing.BorderFactory.createTitledBorder("Wire"));
        jTreePredefinedWires.getSelectionModel().setSelectionMode(TreeSelectionModel.SINGLE_TREE_SELECTION);
        jTreePredefinedWires.addTreeSelectionListener(new javax.swing.event.TreeSelectionListener() {
            public void valueChanged(javax.swing.event.TreeSelectionEvent evt) {
                jTreePredefinedWiresValueChanged(evt);
            }
        });
        jScrollPanePredefinedWires.setViewportView(jTreePredefinedWires);

        jScrollPaneWindingMaterial.setBorder(javax.swing.BorderFactory.createTitledBorder("Material"));
        jTreeWindingMaterial.getSelectionModel().setSelectionMode(TreeSelectionModel.SINGLE_TREE_SELECTION);
        jTreeWindingMaterial.addTreeSelectionListener(new javax.swing.event.TreeSelectionListener() {
            public void valueChanged(javax.swing.event.TreeSelectionEvent evt) {
                jTreeWindingMaterialValueChanged(evt);
            }
        });
        jScrollPaneWindingMaterial.setViewportView(jTreeWindingMaterial);

        jPanelParameters.setBorder(javax.swing.BorderFactory.createTitledBorder("Dimensions"));
        jPanelParameters.setLayout(new java.awt.BorderLayout());

        jCheckBoxFillFactor.setText("by fill factor");
        jCheckBoxFillFactor.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jCheckBoxFillFactorActionPerformed(evt);
            }
        });

        jLabelTurnUpRatio.setText("Turn-up ratio");

        // Starts at 1.0 with a minimum of 0, no maximum and a step of 0.1; its listener posts
        // directly, subject only to emit.
        jSpinnerTurnUpRatio.setModel(new javax.swing.SpinnerNumberModel(1.0, 0.0, null, 0.1));
        jSpinnerTurnUpRatio.addChangeListener(new javax.swing.event.ChangeListener() {
            public void stateChanged(javax.swing.event.ChangeEvent evt) {
                emitWindingContext();
            }
        });

        // Laid out from top to bottom: the three trees side by side, the dimensions, the check box
        // and turn-up ratio row, then the spacing, x-filar, terminal and tape editors.
        GroupLayout layout = new GroupLayout(this);
        this.setLayout(layout);
        layout.setHorizontalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addGroup(layout.createSequentialGroup()
                        .addComponent(jScrollPaneWindingType, GroupLayout.DEFAULT_SIZE, 180, Short.MAX_VALUE)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(jScrollPanePredefinedWires, GroupLayout.DEFAULT_SIZE, 220, Short.MAX_VALUE)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(jScrollPaneWindingMaterial, GroupLayout.DEFAULT_SIZE, 150, Short.MAX_VALUE))
                    .addComponent(jPanelParameters, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                    .addGroup(layout.createSequentialGroup()
                        .addComponent(jCheckBoxFillFactor)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(jLabelTurnUpRatio)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(jSpinnerTurnUpRatio, GroupLayout.PREFERRED_SIZE, 60, GroupLayout.PREFERRED_SIZE))
                    .addComponent(windingSpacingPanel, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                    .addComponent(windingXFilarPanel, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                    .addComponent(windingTerminalPanel, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                    .addComponent(windingTapePanel, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
                .addContainerGap())
        );
        // The trees have a fixed height of 150; the final gap takes up any extra height, so the
        // editors keep their preferred sizes.
        layout.setVerticalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addComponent(jScrollPaneWindingType, GroupLayout.PREFERRED_SIZE, 150, GroupLayout.PREFERRED_SIZE)
                    .addComponent(jScrollPanePredefinedWires, GroupLayout.PREFERRED_SIZE, 150, GroupLayout.PREFERRED_SIZE)
                    .addComponent(jScrollPaneWindingMaterial, GroupLayout.PREFERRED_SIZE, 150, GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(jPanelParameters, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(jCheckBoxFillFactor)
                    .addComponent(jLabelTurnUpRatio)
                    .addComponent(jSpinnerTurnUpRatio, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(windingSpacingPanel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(windingXFilarPanel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(windingTerminalPanel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(windingTapePanel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                .addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
        );
    }

    /**
     * Its visibility is controlled by updateFillFactorOption and its selected state is read by
     * getWindingDesignContext and refreshParameters.
     */
    private javax.swing.JCheckBox jCheckBoxFillFactor;

    private javax.swing.JLabel jLabelTurnUpRatio;

    private javax.swing.JPanel jPanelParameters;

    private javax.swing.JScrollPane jScrollPanePredefinedWires;

    private javax.swing.JScrollPane jScrollPaneWindingMaterial;

    private javax.swing.JScrollPane jScrollPaneWindingType;

    /**
     * Read as a Number by getWindingDesignContext only while it is visible.
     */
    private javax.swing.JSpinner jSpinnerTurnUpRatio;

    /**
     * Its selection mode follows the model or design mode; its first node is "customized".
     */
    private javax.swing.JTree jTreePredefinedWires;

    private javax.swing.JTree jTreeWindingMaterial;

    private javax.swing.JTree jTreeWindingType;
}

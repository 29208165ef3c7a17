/*
 * Lets the user pick a magnetic core and a core material from two trees built out of the workspace
 * database, shows a drawing of the chosen shape with a component view beneath it, and publishes
 * the result on the panel's own EventBus. Tree selection handlers update the active shape,
 * geometry and material, pass them to a CoreSpecificationPanel, and call emitContext. In model
 * mode emitContext posts a CoreContextChangeEvent for one core and one material; in design mode it
 * posts a CoreDesignCollectionChangeEvent for many. The emit flag is shared by both handlers and
 * by emitContext, and several methods that change a selection themselves close it first and
 * restore its old value afterwards. The core tree is filtered by phase count and component type
 * through getCoreTypeFilter, and both trees are rebuilt on database changes, with earlier
 * selections restored by core id or material name where they still exist.
 */
package gecko.geckomagnetics.gui.cores;

import com.google.common.collect.ImmutableList;
import com.google.common.eventbus.EventBus;
import com.google.common.eventbus.Subscribe;

import gecko.geckodb.GeneralDBRecord;
import gecko.geckodb.gui.GeckoDBChangeEvent;
import gecko.geckomagnetics.CoreMaterial;
import gecko.geckomagnetics.Workspace;
import gecko.geckomagnetics.cores.CoreType;
import gecko.geckomagnetics.events.CoreDesignCollectionChangeEvent;
import gecko.geckomagnetics.gui.DesignSwitch;
import gecko.geckomagnetics.gui.drawing.MagneticComponentView;
import gecko.geckomagnetics.gui.events.CoreContextChangeEvent;
import gecko.geckomagnetics.gui.events.MagneticComponentChangeEvent;
import gecko.geckomagnetics.gui.events.WorkspaceGlobalChangeEvent;
import gecko.geckomagnetics.gui.guielements.DimensionField;
import gecko.geckomagnetics.gui.guielements.DoubleRange;
import gecko.geckomagnetics.gui.guielements.MagneticComponentTypes;
import gecko.geckomagnetics.gui.guielements.PrefixProperties;
import gecko.geckomagnetics.gui.guielements.SVGCanvasPanel;
import gecko.ui.helpers.Col;

import java.awt.BorderLayout;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.beans.PropertyChangeEvent;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.EnumMap;
import java.util.Enumeration;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.BorderFactory;
import javax.swing.GroupLayout;
import javax.swing.GroupLayout.Alignment;
import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTree;
import javax.swing.ScrollPaneConstants;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreePath;
import javax.swing.tree.TreeSelectionModel;
import javax.xml.parsers.ParserConfigurationException;

import org.apache.batik.swing.JSVGCanvas;
import org.xml.sax.SAXException;

/**
 * Implements DesignSwitch so the owner can move the panel between modeling one component and
 * designing over many cores and materials; see setModelInductorOption.
 */
public class CorePanel extends JPanel implements DesignSwitch
{

    private static final Logger LOGGER = Logger.getLogger(CorePanel.class.getName());

    /**
     * Private bus for this panel's outgoing events: listeners join through register and leave
     * through unregister, and receive only what emitContext posts.
     */
    private final EventBus eb = new EventBus("CorePanel");

    /**
     * True in model mode, with single selection and the preview shown; false in design mode, with
     * multi-selection and the message panel. Changed only by setModelInductorOption.
     */
    private boolean modelComponent = true;

    /**
     * Component drawing shown under the core canvas; redrawn by listenForComponentChange and reset
     * to its start view by resetMagCompView.
     */
    private MagneticComponentView magCompView;
    /**
     * Editor in the left half of the details split. createCorespecPanel replaces it, and
     * setNumPhases calls that after the core tree is rebuilt.
     */
    private CoreSpecificationPanel coreSpecificationPanel;

    /**
     * Root of the current core tree, replaced on each initTreeCoreType. It holds a customized leaf
     * followed by a Predefined Cores branch of shape, manufacturer and core nodes.
     */
    DefaultMutableTreeNode rootNodeCoreType;
    /**
     * Root of the material tree, grouped by the TYPE and then the MANUFACTURER field of each
     * record; replaced on each initTreeCoreMaterial.
     */
    DefaultMutableTreeNode rootNodeCoreMaterial;

    /**
     * Canvas holder placed above magCompView in the preview; svgCanvas is the canvas inside it
     * that updateComponentView loads.
     */
    SVGCanvasPanel svgPanel;
    JSVGCanvas svgCanvas;

    /**
     * Gate for both tree handlers and for emitContext. While it is false the handlers return at
     * once and nothing is posted. Callers save the old value and restore it instead of setting
     * true, so a guarded method called from inside another guard does not reopen the gate early.
     */
    private boolean emit;

    /**
     * Component type fixed at construction; together with number_phase it selects the shape filter
     * that decides which cores load.
     */
    private final MagneticComponentTypes magtype;
    /**
     * Phase count passed to getCoreTypeFilter; a different value given to setNumPhases rebuilds
     * the core tree and the specification panel.
     */
    private int number_phase = 1;

    /**
     * Shape of the core chosen most recently. setCustomizedCoreType builds a customized core from
     * it, and setDefaultValues reads its typeID.
     */
    private CoreShape coreShapeActive;
    private CoreMaterial coreMaterialActive;

    /**
     * Working geometry of the selected core. In model mode it is taken from copy() of the database
     * core, and getModelContexts replaces it from the tree selection on every model-mode emission.
     */
    private CoreGeometry coreGeometryActive;

    /**
     * Context posted by the previous model-mode emission; it is sent as the old state of the next
     * CoreContextChangeEvent and is null before the first one.
     */
    private CoreContext lastCoreContext;

    /**
     * Order matters here: the components must exist before the trees are filled, the trees must be
     * loaded before createCorespecPanel because createDefaults reads the first core of each type
     * from the core tree, and setDefaultValues needs the specification panel. emit stays false
     * throughout, so none of the selection events raised while building post anything; it opens
     * only at the end.
     */
    public CorePanel(MagneticComponentTypes magtype, int phases)
    {
	this.magCompView = new MagneticComponentView();
	this.magtype = magtype;
	this.number_phase = phases;

	emit = false;	//inhibits context emission.

	initComponents();

	svgPanel = new SVGCanvasPanel();
	svgCanvas = svgPanel.getCanvas();

	// Needs svgPanel, so it comes right after the canvas is created.
	setPreviewComponents(true);

	// Model mode is the starting mode, so both trees begin with single selection;
	// setModelInductorOption switches them to discontiguous selection for design mode.
	jTreeCoreType.getSelectionModel().setSelectionMode(TreeSelectionModel.SINGLE_TREE_SELECTION);
	jTreeCoreMaterial.getSelectionModel().setSelectionMode(TreeSelectionModel.SINGLE_TREE_SELECTION);

	initTreeCoreType();
	initTreeCoreMaterial();

	addTreeListeners();

	// Must exist before setDefaultValues, which fills it through setCore.
	coreGeometryActive = new CoreGeometry();

	addGlobalListeners();

	createCorespecPanel();

	setDefaultValues();
	emit = true;
    }

    /**
     * Builds a new specification panel from the per-type default cores and the loaded shape list,
     * subscribes to its changes and shows it in the left scroll pane. Each call replaces the
     * earlier panel, and coreShapeActive is then read from the new panel's selection.
     */
    private void createCorespecPanel()
    {

	coreSpecificationPanel = new CoreSpecificationPanel(createDefaults(), coreTypesDBList);
	// Changes made in the specification panel come back through listenForCoreSpecChanges.
	coreSpecificationPanel.register(this::listenForCoreSpecChanges);
	jScrollPaneCoreSpecs.setViewportView(coreSpecificationPanel);
	coreShapeActive = coreSpecificationPanel.getSelectedShape();
    }

    /**
     * Shows either the core canvas and component view or the message panel.
     *
     * @param preview
     */
    void setPreviewComponents(boolean preview)
    {
	// jSplitPaneCoreView is put back each time because design mode swaps it out for the message
	// panel. The divider is placed at half the current width and the component view is reset to
	// its start view.
	if (preview) {
	    this.jSplitPaneCoreDetails.setRightComponent(jSplitPaneCoreView);
	    jSplitPaneCoreView.setTopComponent(svgPanel);
	    jSplitPaneCoreView.setBottomComponent(magCompView);

	    this.jSplitPaneCoreDetails.setDividerLocation(0.5);

	    magCompView.resetView(0);
	}
	else {
	    this.jSplitPaneCoreDetails.setRightComponent(jPanelMessage);
	}
    }

    /**
     * Can be called, if the magnetic component view needs to be reset.
     */
    public void resetMagCompView()
    {
	// Queued on the Swing event thread, so the reset runs after the events already waiting there,
	// such as the layout changes that led to it.
	SwingUtilities.invokeLater(new Runnable()
	{
	    @Override
	    public void run()
	    {
		magCompView.resetView(0);
	    }
	});
    }

    /**
     * called when db update occurs.
     */
    public void reInitTreeCoreType()
    {
	// Rebuilding the tree throws its nodes away, so the selection is first captured by value:
	// database cores by their CoreGeometry, the customized entry by a flag. getSelectionPaths
	// returns null when nothing is selected, hence the empty array.
	TreePath[] paths = jTreeCoreType.getSelectionPaths();
	if (paths == null) {
	    paths = new TreePath[0];
	}
	ArrayList<CoreGeometry> selectedCoresList = new ArrayList<>();
	boolean selectCustomized = false;

	DefaultMutableTreeNode node;

	for (int i = 0; i < paths.length; ++i) {
	    node = (DefaultMutableTreeNode) paths[i].getLastPathComponent();

	    if (node.getUserObject() instanceof CoreGeometry) {
		selectedCoresList.add((CoreGeometry) node.getUserObject());
	    }
	    else {
		if ("customized".equals(node.toString())) {
		    selectCustomized = true;
		}
	    }
	}

	// Reloads from the database and selects the customized node with emit held false.
	this.initTreeCoreType();

	ArrayList<TreePath> found = new ArrayList<>();

	DefaultTreeModel model = (DefaultTreeModel) this.jTreeCoreType.getModel();

	for (int i = 0; i < selectedCoresList.size(); i++) {
	    // Matched by id because the rebuilt tree holds new CoreGeometry objects; a selected core
	    // whose id is gone from the database is dropped without notice.
	    node = this.searchNodeTreeCoreTypeById(selectedCoresList.get(i).id, rootNodeCoreType);
	    if (node != null) {
		found.add(new TreePath(model.getPathToRoot(node)));
	    }
	}

	// An empty array here clears the selection.
	jTreeCoreType.setSelectionPaths(found.toArray(new TreePath[0]));

	// setSelectionPath replaces the set just restored instead of adding to it, so when customized
	// was selected it ends up the only selection.
	if (selectCustomized) {
	    //find and add customized:
	    TreePath path = new TreePath(model.getPathToRoot(this.searchNodeTreeCoreTypeById(-1, rootNodeCoreType)));
	    jTreeCoreType.setSelectionPath(path);
	}
    }

    /**
     * called when db update occurs
     */
    public void reInitTreeCoreMaterial()
    {
	// Same capture and restore as reInitTreeCoreType, but only material leaves are remembered and
	// they are matched again by name.
	TreePath[] paths = jTreeCoreMaterial.getSelectionPaths();
	if (paths == null) {
	    paths = new TreePath[0];
	}

	ArrayList<CoreMaterial> selectedMaterialsList = new ArrayList<>();
	DefaultMutableTreeNode node;

	for (int i = 0; i < paths.length; ++i) {
	    node = (DefaultMutableTreeNode) paths[i].getLastPathComponent();

	    if (node.getUserObject() instanceof CoreMaterial) {
		selectedMaterialsList.add((CoreMaterial) node.getUserObject());
	    }
	}

	this.initTreeCoreMaterial();

	ArrayList<TreePath> found = new ArrayList<>();

	DefaultTreeModel model = (DefaultTreeModel) this.jTreeCoreMaterial.getModel();

	for (int i = 0; i < selectedMaterialsList.size(); i++) {
	    // The first node in breadth-first order whose text equals the material's name is taken.
	    node = this.searchNodeByName(selectedMaterialsList.get(i).getName(), rootNodeCoreMaterial);
	    if (node != null) {
		found.add(new TreePath(model.getPathToRoot(node)));
	    }
	}

	// If materials were selected but none was found again, the first leaf chosen by
	// initTreeCoreMaterial stays selected rather than the selection being cleared. Example: one
	// selected material deleted from the database leaves found empty and the remembered list
	// non-empty, so no call is made.
	if (!found.isEmpty() || selectedMaterialsList.isEmpty()) {
	    jTreeCoreMaterial.setSelectionPaths(found.toArray(new TreePath[0]));
	}

	// In model mode the active material follows the single selected leaf.
	if (modelComponent == true) {
	    coreMaterialActive = (CoreMaterial) ((DefaultMutableTreeNode) jTreeCoreMaterial.getSelectionPath().getLastPathComponent()).getUserObject();
	}

    }

    /**
     * Selects the default core and material. Called from the constructor and
     * when the number of phases changes.
     */
    public final void setDefaultValues()
    {
	// Selects the core whose id is 0 if the tree has one; otherwise the selection set when the
	// tree was built stays.
	selectNodeTreeCoreTypeById(0);

	// Rows are collapsed from the bottom up, so collapsing one row does not shift the indices of
	// the rows still to be visited.
	for (int row = jTreeCoreType.getRowCount() - 1; row >= 0; row--) {
	    jTreeCoreType.collapseRow(row);
	}

	// The first leaf in depth-first order is the first material of the first type and
	// manufacturer.
	DefaultMutableTreeNode node = rootNodeCoreMaterial.getFirstLeaf();

	DefaultTreeModel treeModel = ((DefaultTreeModel) jTreeCoreMaterial.getModel());
	jTreeCoreMaterial.setSelectionPath(new TreePath(treeModel.getPathToRoot(node)));

	// The geometry is refilled from the active shape's type id and the specification panel's
	// current input fields.
	coreGeometryActive.setCore(this.coreShapeActive.typeID, this.coreShapeActive, coreSpecificationPanel.inputFields, Collections.EMPTY_MAP);

	svgPanel.setScale(1);
	updateComponentView(null);
	svgPanel.setScale(1);

	resetMagCompView();

	// Posts only when emit is true, so the constructor's call posts nothing, while a call from
	// setNumPhases posts unless its caller closed the gate.
	emitContext();
    }

    /**
     * ************************************************************************************************************
     * ************************************************************************************************************
     * ******************* Core type functions **************
     * ************************************************************************************************************
     * ************************************************************************************************************
     */
    private void jTreeCoreTypeValueChanged(TreeSelectionEvent e)
    {
	// Handles every core tree selection change. The gate stays closed while this handler reselects
	// nodes itself, so the nested selection events it causes return here at once. A leaf is
	// applied directly and a branch is replaced by its first leaf.
	if (emit == false) {
	    return;
	}
	// The saved value is restored on every exit path below.
	final boolean previous = emit;
	emit = false;

	TreePath[] paths = jTreeCoreType.getSelectionPaths();

	if (paths == null) {
	    emit = previous;
	    return;
	}

	// With several paths selected, only the last entry of the returned array is acted on.
	DefaultMutableTreeNode lastNode = (DefaultMutableTreeNode) paths[paths.length - 1].getLastPathComponent();

	if (lastNode == null) {
	    emit = previous;
	    return;
	}

	Object nodeInfo = lastNode.getUserObject();

	// A leaf is either the customized entry or a database core node.
	if (lastNode.isLeaf()) {
	    //nodeInfo holds core metadata;
	    if (lastNode.toString().equals("customized")) {
		setCustomizedCoreType(lastNode);
	    }
	    else {
		if (nodeInfo instanceof CoreGeometry) {
		    setCoreFromDB(nodeInfo, paths, lastNode);
		}
	    }
	}
	else { // If not a leaf of the tree
	    // Clicking a shape or manufacturer branch selects its first leaf instead; for example,
	    // clicking a shape whose first manufacturer lists cores A and B selects A.
	    DefaultMutableTreeNode n = lastNode.getFirstLeaf();

	    DefaultTreeModel model = (DefaultTreeModel) jTreeCoreType.getModel();
	    paths[paths.length - 1] = new TreePath(model.getPathToRoot(n));
	    jTreeCoreType.setSelectionPaths(paths);

	    if (n.toString().equals("customized")) {
		setCustomizedCoreType(n);
	    }
	    else {
		if ((n.getUserObject() instanceof CoreGeometry)) {
		    setCoreFromDB(n.getUserObject(), paths, n);
		}
	    }
	}

	// Any remaining branch paths are dropped so that only leaves stay selected; the selection is
	// rewritten only when something was removed.
	ArrayList<TreePath> list = new ArrayList<>();
	for (TreePath tp : paths) {
	    if (((DefaultMutableTreeNode) tp.getLastPathComponent()).isLeaf())
	    {
		list.add(tp);
	    }
	}

	if (paths.length != list.size()) {
	    paths = new TreePath[list.size()];
	    for (int i = 0; i < list.size(); i++) {
		paths[i] = list.get(i);
	    }

	    jTreeCoreType.setSelectionPaths(paths);
	}

	getSelectedCores();

	// Reopened before emitContext so that this change is posted.
	emit = previous;
	emitContext();

	try {

	    svgPanel.setScale(1);
	    // enableManuView is turned off for toroidal cores and on for all other types.
	    if (this.coreGeometryActive.coreShape.coreType == CoreType.TOROIDAL) {
		this.magCompView.enableManuView(false);
	    }
	    else {
		this.magCompView.enableManuView(true);
	    }
	    updateComponentView("TreeValueChange");
	    svgPanel.setScale(1);

	    resetMagCompView();
	} catch (Throwable error) {
	    LOGGER.log(Level.SEVERE, error.toString(), error);
	}
    }

    /**
     * Applies a database core leaf. In model mode the specification panel shows that core. In
     * design mode the panel gets all selected cores and the selection is pruned, so UU 6-gap cores
     * are not selected alongside other cores and the customized entry is not selected alongside
     * database cores.
     */
    private void setCoreFromDB(Object nodeInfo, TreePath[] paths, DefaultMutableTreeNode lastNode)
    {

	// Design mode has no preview, so the message panel takes its place.
	if (modelComponent == false) {
	    jSplitPaneCoreDetails.setRightComponent(jPanelMessage);
	    jSplitPaneCoreView.remove(magCompView);
	}

	CoreGeometry core = (CoreGeometry) nodeInfo;

	coreShapeActive = core.coreShape;

	if (modelComponent == true) {
	    coreSpecificationPanel.setCore(core);
	    // The active geometry comes from copy() rather than being the node's own object.
	    coreGeometryActive = core.copy();
	}
	else {
	    coreSpecificationPanel.setCoreDesignMode(getSelectedCores());

	    //check if we have to deselect some nodes (deselect core types after UU was selected or vice versa).
	    if (paths.length > 1) {
		DefaultMutableTreeNode beforeLastNode = (DefaultMutableTreeNode) paths[paths.length - 2].getLastPathComponent();

		// If customized was selected just before this core, the new core becomes the only
		// selection.
		if (beforeLastNode.toString().equals("customized")) {
		    DefaultTreeModel model = (DefaultTreeModel) jTreeCoreType.getModel();
		    jTreeCoreType.setSelectionPath(new TreePath(model.getPathToRoot(lastNode)));
		}
		else {
		    if ((lastNode.getUserObject() instanceof CoreGeometry)) {
			CoreType lastSelectedCoreType = ((CoreGeometry) lastNode.getUserObject()).coreShape.coreType;

			if (lastSelectedCoreType == CoreType.UU_6GAPS) {
			    //deselect all predefined cores != 6 gaps:
			    findAndDeselectNonUU6Cores();
			}
			else {
			    //deselect all predefined UU 6 gaps cores:
			    findAndDeselectUU6Cores();
			}
		    }
		}
	    }
	}
    }

    /**
     * Shows a customized core in the specification panel, built from the active shape and the
     * dimensions of the active geometry, so choosing customized starts from the values of the last
     * core. In design mode customized is then made the only selection.
     */
    private void setCustomizedCoreType(DefaultMutableTreeNode lastNode)
    {
	if (coreShapeActive != null) {
	    Map<String, DimensionField> d = coreGeometryActive.dimensions;

	    System.out.println("coreGeometryActive: " + coreGeometryActive.coreTypeName);
	    System.out.println("coreShapeActive: " + coreShapeActive.getName());
	    CoreGeometry c = new CoreGeometry(coreShapeActive, d);
	    coreSpecificationPanel.setCore(c);
	}
	else {
// means we have not a single core shape selected yet.
	    coreSpecificationPanel.setCore(null);
	}
	if (modelComponent == false) {
	    DefaultTreeModel model = (DefaultTreeModel) jTreeCoreType.getModel();
	    jTreeCoreType.setSelectionPath(new TreePath(model.getPathToRoot(lastNode)));
	}
    }

    /**
     *
     * @param type
     * @return the first core below the node with the given name, or null.
     */
    public CoreGeometry getFirstOfType(String type)
    {
	// The breadth-first name search finds the shape branch before deeper nodes. The loop then
	// moves to its first leaf, which is the first core of that shape's first manufacturer; the
	// loop runs at most once because getFirstLeaf returns a leaf.
	DefaultMutableTreeNode node = searchNodeByName(type, rootNodeCoreType);
	if (node == null) {
	    return null;
	}

	while (node.isLeaf() == false) {
	    node = node.getFirstLeaf();
	}

	Object nodeInfo = node.getUserObject();
	CoreGeometry core = (CoreGeometry) nodeInfo;

	return core;
    }

    /**
     * Returns a list of selected cores.
     *
     * @return
     */
    public ArrayList<CoreGeometry> getSelectedCores()
    {
	// The customized entry contributes the active geometry rather than a core stored in a tree
	// node. Example: customized plus one database core selected yields a two-element list; no
	// selection yields an empty one.
	ArrayList<CoreGeometry> array = new ArrayList<>();

	TreePath[] paths = jTreeCoreType.getSelectionPaths();
	if (paths == null) {
	    return array;
	}
	DefaultMutableTreeNode node;
	for (TreePath path : paths) {
	    node = (DefaultMutableTreeNode) (path.getLastPathComponent());

	    if ((node.getUserObject() instanceof CoreGeometry)) {
		CoreGeometry core = (CoreGeometry) node.getUserObject();
		array.add(core);
	    }
	    else {
		if (node.toString().equals("customized")) {
		    array.add(coreGeometryActive);
		}
	    }
	}

	return array;
    }

    /**
     * called when selecting core. Cannot mix UU 6 gap cores with other stuff.
     */
    public void findAndDeselectUU6Cores()
    {
	// Removes only UU 6-gap database cores from the selection, so customized and other core types
	// stay selected. The dialog appears only when at least one path was removed. When called from
	// setCoreFromDB the gate is closed, so the removal does not re-enter the core handler.
	ArrayList<TreePath> pathsToRemove = new ArrayList<>();

	TreePath[] paths = jTreeCoreType.getSelectionPaths();
	for (TreePath path : paths) {
	    DefaultMutableTreeNode node = (DefaultMutableTreeNode) (path.getLastPathComponent());

	    if ((node.getUserObject() instanceof CoreGeometry)) {
		if (((CoreGeometry) (node.getUserObject())).coreShape.coreType == CoreType.UU_6GAPS) {
		    pathsToRemove.add(path);
		}
	    }
	}

	if (pathsToRemove.size() > 0) {
	    jTreeCoreType.removeSelectionPaths(pathsToRemove.toArray(new TreePath[0]));

	    JOptionPane.showMessageDialog(this, "You cannot select UU cores with 6 air gaps in conjuction with other cores for a component design.\n"
		    + "As you previously selected such cores, and have now selected another core type, all previously\n"
		    + "selected UU cores with 6 air gaps have been deselected.", "Invalid selection!", JOptionPane.INFORMATION_MESSAGE, new ImageIcon(getClass().getResource("/gecko/icons/icon_simplis.png")));
	}
    }

    /**
     * called when selecting core. Cannot mix UU 6 gap cores with other stuff.
     */
    public void findAndDeselectNonUU6Cores()
    {
	// Mirror of findAndDeselectUU6Cores: every selected database core whose type is not UU 6-gap
	// is removed, and the customized entry is left alone.
	ArrayList<TreePath> pathsToRemove = new ArrayList<>();

	TreePath[] paths = jTreeCoreType.getSelectionPaths();

	for (TreePath path : paths) {
	    DefaultMutableTreeNode node = (DefaultMutableTreeNode) (path.getLastPathComponent());

	    if ((node.getUserObject() instanceof CoreGeometry)) {
		if (((CoreGeometry) (node.getUserObject())).coreShape.coreType != CoreType.UU_6GAPS) {
		    pathsToRemove.add(path);
		}
	    }
	}

	if (pathsToRemove.size() > 0) {
	    jTreeCoreType.removeSelectionPaths(pathsToRemove.toArray(new TreePath[0]));

	    JOptionPane.showMessageDialog(this, "You cannot select UU cores with 6 air gaps in conjuction with other cores for a component design.\n"
		    + "Since you last selected such a core, all cores of all other types have been deselected.", "Invalid selection!", JOptionPane.INFORMATION_MESSAGE, new ImageIcon(getClass().getResource("/gecko/icons/icon_simplis.png")));
	}
    }

    /**
     * ************************************************************************************************************
     * ************************************************************************************************************
     * ******************* Core material functions **************
     * ************************************************************************************************************
     * ************************************************************************************************************
     */
    private void jTreeCoreMaterialValueChanged(TreeSelectionEvent e)
    {
	// Captured first, so the property change at the end carries the material that was active
	// before this event.
	CoreMaterial oldMat = coreMaterialActive;
	if (emit == false) {
	    return;
	}

	TreePath[] paths = jTreeCoreMaterial.getSelectionPaths();

	// With no selection the active material is left unchanged.
	if (paths == null) {
	    return;
	}
	DefaultMutableTreeNode lastNode = (DefaultMutableTreeNode) paths[paths.length - 1].getLastPathComponent();

	if (lastNode == null) {
	    return;
	}

	// Only a leaf in model mode becomes the active material. Otherwise the last path is replaced
	// by the first leaf below it; a leaf's first leaf is itself, so in design mode a leaf path is
	// rewritten to the same node. This handler does not close the gate, so replacing a branch with
	// its leaf fires it again for the new selection.
	if (lastNode.isLeaf() && (modelComponent == true)) {
	    Object nodeInfo = lastNode.getUserObject();

	    CoreMaterial material = (CoreMaterial) nodeInfo;

	    coreMaterialActive = material;

	}
	else {
	    DefaultMutableTreeNode n = lastNode.getFirstLeaf();

	    DefaultTreeModel model = (DefaultTreeModel) jTreeCoreMaterial.getModel();
	    paths[paths.length - 1] = new TreePath(model.getPathToRoot(n));
	    jTreeCoreMaterial.setSelectionPaths(paths);
	}

	// Drops branch paths so that only leaves stay selected, as in the core handler.
	ArrayList<TreePath> list = new ArrayList<>();
	for (TreePath tp : paths) {
	    if (((DefaultMutableTreeNode) tp.getLastPathComponent()).isLeaf())
	    {
		list.add(tp);
	    }
	}

	if (paths.length != list.size()) {
	    paths = new TreePath[list.size()];
	    for (int i = 0; i < list.size(); i++) {
		paths[i] = list.get(i);
	    }

	    jTreeCoreMaterial.setSelectionPaths(paths);
	}

	getSelectedCoreMaterials();

	// The specification panel is told directly, through a property change named corematerial that
	// carries the old and new material; no bus event is posted here.
	PropertyChangeEvent ev = new PropertyChangeEvent(jTreeCoreMaterial, "corematerial", oldMat, coreMaterialActive);
	this.coreSpecificationPanel.propertyChange(ev);
    }

    /**
     * Loads the image of the selected core shape into the canvas.
     */
    private void updateComponentView(Object source)
    {
	// The drawing comes from the shape selected in the specification panel, not from
	// coreShapeActive. A load failure is logged and not passed on.
	try {
	    svgCanvas.setDocument(coreSpecificationPanel.getSelectedShape().getImageDocument());
	} catch (IOException | ParserConfigurationException | SAXException ex) {
	    LOGGER.log(Level.SEVERE, ex.toString(), ex);
	}

	if (source != null) {
	    source = "CorePanel";
	}
    }

    public ArrayList<CoreMaterial> getSelectedCoreMaterials()
    {
	// Collects the CoreMaterial of each selected node and skips branch nodes.
	ArrayList<CoreMaterial> array = new ArrayList<>();
	TreePath[] paths = jTreeCoreMaterial.getSelectionPaths();

	DefaultMutableTreeNode node;

	for (TreePath path : paths) {
	    node = (DefaultMutableTreeNode) (path.getLastPathComponent());

	    if ((node.getUserObject() instanceof CoreMaterial)) {
		CoreMaterial mat = (CoreMaterial) node.getUserObject();
		array.add(mat);
	    }
	}
	return array;
    }

    /**
     * Meant for saving the currently selected core material. Not to be
     * confounded with save to workspace (writes current selections + stuff to
     * workspace)
     *
     * @return
     */
    public CoreMaterial SaveSelectedCoreMaterialToWorkspace()
    {
	// Returns the material of the last selected node, or null when nothing is selected, the node
	// is a branch, or the panel is in design mode.
	TreePath[] paths = jTreeCoreMaterial.getSelectionPaths();

	if (paths == null) {
	    return null;
	}
	DefaultMutableTreeNode lastNode = (DefaultMutableTreeNode) paths[paths.length - 1].getLastPathComponent();

	if (lastNode == null) {
	    return null;
	}

	if (lastNode.isLeaf() && (modelComponent == true)) {
	    Object nodeInfo = lastNode.getUserObject();

	    CoreMaterial material = (CoreMaterial) nodeInfo;
	    return material;
	}

	return null;
    }

    /**
     * Gives the geometry for the model context from the last selected node. For customized it is a
     * new geometry with id -1, built from a copy of the panel's shape and its input fields; for a
     * database core in model mode it is that core's copy(). No selection, a branch, or a database
     * core in design mode gives null.
     */
    private CoreGeometry SaveSelectedCoreToWorkspace()
    {
	TreePath[] paths = jTreeCoreType.getSelectionPaths();

	if (paths == null) {
	    return null;
	}
	DefaultMutableTreeNode lastNode = (DefaultMutableTreeNode) paths[paths.length - 1].getLastPathComponent();

	if (lastNode == null) {
	    return null;
	}
	CoreGeometry geometry = null;

	Object nodeInfo = lastNode.getUserObject();

	if (lastNode.isLeaf()) {
	    if (lastNode.toString().equals("customized")) {
		//we have to return the customized stuff here.
		geometry = new CoreGeometry();

		geometry.setCore(-1, coreSpecificationPanel.getSelectedShape().copy(), coreSpecificationPanel.inputFields, Collections.emptyMap());
	    }
	    else {
		if ((nodeInfo instanceof CoreGeometry)) {
		    CoreGeometry core = (CoreGeometry) nodeInfo;
		    if (modelComponent == true) {
			geometry = core.copy();
		    }
		}
	    }
	}

	return geometry;
    }

    /**
     * Shapes that passed the phase and component filter. This list object is passed to each new
     * specification panel and is cleared and refilled by loadFromDBtypes.
     */
    final ArrayList<CoreShape> coreTypesDBList = new ArrayList<>();
    /**
     * Database cores whose TYPE matches a loaded shape's typeID; the core tree is built from this
     * list.
     */
    final List<CoreGeometry> coreDBList = new ArrayList<>();

    /**
     * *****************************************************************
     * ********************* LOADING FROM DATABASE ***********************
     * *****************************************************************
     */
    private void loadFromDB()
    {
	// Types load first because the filter in loadFromDBcores checks each core against
	// coreTypesDBList.
	loadFromDBtypes();
	loadFromDBcores();
    }

    private void loadFromDBcores()
    {
	coreDBList.clear();

	List<GeneralDBRecord> coreGeneralDBRecords = Workspace.getInstance().getDb().getCoreGeneralDBRecords();

	for (GeneralDBRecord gr : coreGeneralDBRecords) {
	    // Cores of shapes removed by the filter are skipped; for example, when the panel is built
	    // for a general component, cores of the toroidal shape are left out.
	    int typeID = (int) gr.getFieldData("TYPE");
	    if (coreTypesDBList.stream().anyMatch((ct) -> (ct.typeID == typeID))) {
		CoreGeometry cg = new CoreGeometry(gr, Workspace.getInstance().getDb());
		coreDBList.add(cg);
	    }
	}
    }

    /**
     * Needs to be reloadable. Eg. number of phases change. Therefore arraylist
     */
    private void loadFromDBtypes()
    {
	// Records are sorted by NAME, ignoring case, before filtering, so shapes are added in
	// alphabetical order.
	Predicate<String> p = getCoreTypeFilter(number_phase, magtype);

	List<GeneralDBRecord> dbCoreTypes = Workspace.getInstance().getDb().getCoreTypeGeneralDBRecords();
	coreTypesDBList.clear();
	dbCoreTypes.sort((c1, c2) -> ((String) c1.getFieldData("NAME")).compareToIgnoreCase((String) c2.getFieldData("NAME")));

	dbCoreTypes.stream().filter((ct) -> p.test((String) ct.getFieldData("NAME"))).forEach(this::mapCoreShape);
    }

    /**
     * Adds the core shape of the record; records that fail are reported and skipped.
     *
     * @param r
     */
    private void mapCoreShape(GeneralDBRecord r)
    {
        try {
	    CoreShape cs = new CoreShape(r, Workspace.getInstance().getDb());
	    coreTypesDBList.add(cs);
        } catch (RuntimeException e) {
            System.err.println(e.getMessage());
        }
    }

    private void initTreeCoreType()
    {
	// The gate is closed while the tree is rebuilt so that replacing the model and setting the
	// first selection post nothing.
	final boolean previous = emit;
	emit = false;
	this.loadFromDB();

        rootNodeCoreType = new DefaultMutableTreeNode("Cores");

	DefaultMutableTreeNode rootPredefined = new DefaultMutableTreeNode("Predefined Cores");

	DefaultMutableTreeNode node1;

	// Nodes are appended in the order they are first met, so sorting by type name orders the shape
	// branches, and the cores within them, alphabetically.
	coreDBList.sort((c1, c2) -> c1.coreTypeName.compareToIgnoreCase(c2.coreTypeName));

	for (CoreGeometry core : coreDBList) {
//core:
	    DefaultMutableTreeNode treeNode = new DefaultMutableTreeNode(core);

// core shape parent
	    DefaultMutableTreeNode node = searchNodeByName(core.coreShape.toString(), rootPredefined);

	    if (node == null) {
		node = new DefaultMutableTreeNode(core.coreShape.toString());
		rootPredefined.add(node);
	    }

// manufacturer parent
	    node1 = searchNodeByName(core.manufacturer, node);
	    if (node1 == null) {
		node1 = new DefaultMutableTreeNode(core.manufacturer);
		node.add(node1);
	    }
	    node1.add(treeNode);
	}

	DefaultMutableTreeNode selectedNode;

	// The customized leaf is added first, before Predefined Cores, and is the initial selection.
	selectedNode = new DefaultMutableTreeNode("customized");
        rootNodeCoreType.add(selectedNode);
        rootNodeCoreType.add(rootPredefined);

	DefaultTreeModel treeModel = new DefaultTreeModel(rootNodeCoreType);
	jTreeCoreType.setModel(treeModel);

	jTreeCoreType.setToolTipText("");
	jTreeCoreType.setSelectionPath(new TreePath(treeModel.getPathToRoot(selectedNode)));
	jTreeCoreType.setExpandsSelectedPaths(true);
	// The root is hidden, so customized and Predefined Cores show as top-level rows.
	jTreeCoreType.setRootVisible(false);

	jTreeCoreTypeValueChanged(null);
	emit = previous;
    }

    /**
     * Builds the material tree from all material records, placing each material as a leaf under a
     * TYPE node and then a MANUFACTURER node, both created in the order first met. It then selects
     * the first leaf and makes that material active.
     */
    public final void initTreeCoreMaterial()
    {
	rootNodeCoreMaterial = new DefaultMutableTreeNode("Core Material");

	DefaultMutableTreeNode types = null;

	List<GeneralDBRecord> dbMaterials = Workspace.getInstance().getDb().getMagneticMaterialGeneralDBRecords();

	ArrayList<CoreMaterial> coreMaterialsDBList = new ArrayList<>();

	for (GeneralDBRecord dbMaterial : dbMaterials) {
	    coreMaterialsDBList.add(new CoreMaterial(dbMaterial, Workspace.getInstance().getDb()));
	}

	//Necessary info: TYPE MANUFACTURER MATERIAL_NAME
	for (CoreMaterial cm : coreMaterialsDBList) {
	    String manuf = (String) cm.getDbRecord().getFieldData("MANUFACTURER");
	    String type = (String) cm.getDbRecord().getFieldData("TYPE");

	    // The first material creates the first type and manufacturer nodes and needs no search.
	    if (types == null) {
		types = new DefaultMutableTreeNode(type);

		DefaultMutableTreeNode manufactuers = new DefaultMutableTreeNode(manuf);

	    	manufactuers.add(new DefaultMutableTreeNode(cm));

	    	types.add(manufactuers);

	    	rootNodeCoreMaterial.add(types);

	    	continue;
	    }

	    // Later materials look for a type child with the same text and, under it, a manufacturer
	    // child with the same text. Example: a second material of type T from manufacturer M lands
	    // beside the first one, while one of type T from manufacturer N gets a new N node under T.
	    Enumeration enTypes = rootNodeCoreMaterial.children();

	    boolean foundType = false;
	    boolean foundManufacturer = false;
	    
	    DefaultMutableTreeNode typeForInsert = null;
	    
	    while (enTypes.hasMoreElements() && !foundType) {
		DefaultMutableTreeNode nodeType = (DefaultMutableTreeNode) enTypes.nextElement();
		String typeName = nodeType.toString();
		if (typeName.equals(type)) {
		    foundType = true;
		    typeForInsert = nodeType;

		    Enumeration enManufacturers = nodeType.children();

		    while (enManufacturers.hasMoreElements() && !foundManufacturer) {
			DefaultMutableTreeNode nodeManufacturer = (DefaultMutableTreeNode) enManufacturers.nextElement();
			String manufacturersName = nodeManufacturer.toString();
			if (manufacturersName.equals(manuf)) {
			    nodeManufacturer.add(new DefaultMutableTreeNode(cm));
			    foundManufacturer = true;
			}
		    }
		}
	    }

	    // A type not seen before gets its own type node and manufacturer node.
	    if (foundType == false) {
		types = new DefaultMutableTreeNode(type);

		DefaultMutableTreeNode manufactuers = new DefaultMutableTreeNode(manuf);

	    	manufactuers.add(new DefaultMutableTreeNode(cm));

	    	types.add(manufactuers);

	    	rootNodeCoreMaterial.add(types);

		foundType = true;
		foundManufacturer = true;
	    }
	    else {
		// A known type with a new manufacturer gets a new manufacturer node under that type.
		if (foundManufacturer == false) {
		    DefaultMutableTreeNode manufactuers = new DefaultMutableTreeNode(manuf);

		    manufactuers.add(new DefaultMutableTreeNode(cm));

		    typeForInsert.add(manufactuers);

		    rootNodeCoreMaterial.add(types);
		    
		}
	    }
	}

	DefaultMutableTreeNode selectedNode = rootNodeCoreMaterial.getFirstLeaf();

	DefaultTreeModel treeModel = new DefaultTreeModel(rootNodeCoreMaterial);
	jTreeCoreMaterial.setModel(treeModel);

	jTreeCoreMaterial.setToolTipText("");
	jTreeCoreMaterial.setSelectionPath(new TreePath(treeModel.getPathToRoot(selectedNode)));
	jTreeCoreMaterial.setExpandsSelectedPaths(true);

	// Set directly here rather than left to the selection handler.
	coreMaterialActive = (CoreMaterial) selectedNode.getUserObject();
    }

    /**
     * Switches between model mode and design mode; a call with the current value does nothing. The
     * preview and both trees' selection modes follow the mode, and the customized entry is
     * selected at the end.
     */
    @Override
    public void setModelInductorOption(boolean model)
    {
	if (modelComponent == model) {
	    return;
	}
	modelComponent = model;

	coreSpecificationPanel.setModelInductorOption(modelComponent);

	if (modelComponent == true) {
	    setPreviewComponents(true);
	    // Model mode works on one core and one material.
	    jTreeCoreType.getSelectionModel().setSelectionMode(TreeSelectionModel.SINGLE_TREE_SELECTION);
	    jTreeCoreMaterial.getSelectionModel().setSelectionMode(TreeSelectionModel.SINGLE_TREE_SELECTION);
	}
	else {
	    setPreviewComponents(false);
	    // Design mode can pick many cores and materials.
	    jTreeCoreType.getSelectionModel().setSelectionMode(TreeSelectionModel.DISCONTIGUOUS_TREE_SELECTION);
	    jTreeCoreMaterial.getSelectionModel().setSelectionMode(TreeSelectionModel.DISCONTIGUOUS_TREE_SELECTION);
	}

	// Selecting customized replaces the whole selection, so cores picked in one mode do not carry
	// over into the other; it posts a context only when emit is true.
	selectNodeTreeCoreTypeById(-1);
    }

    /**
     * ******************************************************************
     * General and public methods
     * *******************************************************************
     */
    /**
     *
     * @param nodeStr
     * @param rootNode
     * @return the first node (breadth first) whose text equals nodeStr, or null.
     */
    public DefaultMutableTreeNode searchNodeByName(String nodeStr, DefaultMutableTreeNode rootNode)
    {
	// Compares the text of each node, so core and material leaves match on their own text as well
	// as branch labels. A null root gives null.
	if (rootNode == null) {
	    return null;
	}
	DefaultMutableTreeNode node = null;
	Enumeration e = rootNode.breadthFirstEnumeration();
	while (e.hasMoreElements()) {
	    node = (DefaultMutableTreeNode) e.nextElement();
	    if (nodeStr.equals(node.toString())) {
		return node;
	    }
	}
	return null;
    }

    /**
     *
     * @param id
     * @param rootNode
     * @return the node of the core with the given id, the customized node for
     * id -1, or null.
     */
    public DefaultMutableTreeNode searchNodeTreeCoreTypeById(int id, DefaultMutableTreeNode rootNode)
    {
	// Database cores match on their id field. The customized node matches through its user object
	// being the string customized, and only for id -1. Example: id 5 returns the first core with
	// id 5 in breadth-first order.
	if (rootNode == null) {
	    return null;
	}
	DefaultMutableTreeNode node = null;
	Enumeration e = rootNode.breadthFirstEnumeration();

	while (e.hasMoreElements()) {
	    node = (DefaultMutableTreeNode) e.nextElement();
	    Object userObject = node.getUserObject();

	    if (userObject instanceof CoreGeometry) {
		if (id == ((CoreGeometry) node.getUserObject()).id) {
		    return node;
		}
	    }
	    else if ("customized".equals(userObject) && id == -1) {
		return node;
	    }

	}
	return null;
    }

    /**
     *
     * @param id
     */
    public void selectNodeTreeCoreTypeById(int id)
    {
	// An unknown id leaves the selection unchanged. With emit open, the new selection runs the
	// core handler, which posts a context.
	DefaultTreeModel model = (DefaultTreeModel) jTreeCoreType.getModel();
	DefaultMutableTreeNode node = searchNodeTreeCoreTypeById(id, rootNodeCoreType);
	if (node != null) {
	    jTreeCoreType.setSelectionPath(new TreePath(model.getPathToRoot(node)));
	}
    }

    /**
     *
     * @param name
     * @return true if the name was found, false otherwise.
     */
    public boolean selectNodeTreeCoreTypeByName(String name)
    {
	// Any node with matching text may be selected, branch or leaf; with emit open the core handler
	// then turns a branch into its first leaf.
	DefaultTreeModel model = (DefaultTreeModel) jTreeCoreType.getModel();
	DefaultMutableTreeNode node = searchNodeByName(name, rootNodeCoreType);
	if (node != null) {
	    jTreeCoreType.setSelectionPath(new TreePath(model.getPathToRoot(node)));
	    return true;
	}

	return false;
    }

    /**
     *
     * @param name
     */
    public void selectNodeTreeCoreMaterialByName(String name)
    {
	// An unknown name shows a warning dialog and keeps the current selection.
	DefaultTreeModel model = (DefaultTreeModel) jTreeCoreMaterial.getModel();
	DefaultMutableTreeNode node = searchNodeByName(name, rootNodeCoreMaterial);
	if (node != null) {
	    jTreeCoreMaterial.setSelectionPath(new TreePath(model.getPathToRoot(node)));
	}
	else {
	    JOptionPane.showMessageDialog(this, "Core material with name " + name + " is not known.\nPlease check your model settings and database for validity.", "Warning!", JOptionPane.WARNING_MESSAGE, new ImageIcon(getClass().getResource("/gecko/icons/icon_simplis.png")));
	}
    }

    /**
     * Builds the core context of the currently selected core and material.
     *
     * @return
     */
    public CoreContext getModelContexts()
    {
	//must be the active one:
	this.coreMaterialActive = SaveSelectedCoreMaterialToWorkspace();
	// Both active fields are overwritten from the tree selection on each call, so a selected
	// customized entry turns coreGeometryActive into a new geometry with id -1.
	this.coreGeometryActive = SaveSelectedCoreToWorkspace();

	// The specification panel adds its own values through saveToWorkspace, and its result is
	// merged with this base context.
	CoreContext cc = new CoreContext(coreGeometryActive, coreMaterialActive, null, null);
	CoreContext ret = coreSpecificationPanel.saveToWorkspace(cc);

	return ret.merge(cc);
    }

    /**
     * Collects the selected materials and core combinations for design mode.
     *
     * @return
     */
    public CoreDesignCollection getDesignContexts()
    {
	// Materials come from the material tree's selection, and geometries are expanded by
	// getCoreCombinations, so one selected core may give many entries.
	List<CoreMaterial> coreMaterials = getSelectedCoreMaterials();
	List<CoreGeometry> coreGeomList = getCoreCombinations();

	return new CoreDesignCollection(coreMaterials, coreGeomList);
    }

    /**
     * All we can do is either
     * <ul>
     * <li>indicate/select the core type</li>
     * <li>switch the core shape in the back </li>
     * </ul>
     *
     * @param cc context. Will not be changed, although not declared as final.
     */
    public void loadFromWorkspace(CoreContext cc)
    {

	// The gate is closed so that the two selections below do not each post a context; this method
	// posts nothing itself.
	final boolean previous = emit;
	emit = false;

	// Material first, then core by id. An unknown material name shows a warning, and a core id not
	// in the tree leaves the core selection as it was.
	selectNodeTreeCoreMaterialByName(cc.getCoreMaterialName());
	selectNodeTreeCoreTypeById(cc.getCoreId());

	coreSpecificationPanel.loadFromWorkspace(cc);
	// Read back from the specification panel, which may change shape while loading.
	coreShapeActive = coreSpecificationPanel.getSelectedShape();

	emit = previous;
    }

    // ++++++++++++++++++++++++++ Properties ++++++++++++++++++++++++++++++++
    /**
     *
     * @param p
     *
     */
    public void writeProperties(PrefixProperties p)
    {
	// Stores the three divider positions and the drawing scale as text under the keys s1, s2, s3
	// and scale; readProperties reads the same keys.
	p.setProperty("s1", "" + jSplitPaneCorePanel.getDividerLocation());
	p.setProperty("s2", "" + jSplitPaneCoreAndMaterialSelection.getDividerLocation());
	p.setProperty("s3", "" + jSplitPaneCoreDetails.getDividerLocation());
	p.setProperty("scale", "" + svgPanel.getScale());
    }

    /**
     *
     * @param p
     *
     */
    public void readProperties(PrefixProperties p)
    {
	// Missing keys fall back to fixed values; for example, a missing s1 puts the outer divider at
	// 219 pixels and a missing scale gives 0.9.
	jSplitPaneCorePanel.setDividerLocation(p.getIntProperty("s1", 219));
	jSplitPaneCoreAndMaterialSelection.setDividerLocation(p.getIntProperty("s2", 341));
	jSplitPaneCoreDetails.setDividerLocation(p.getIntProperty("s3", 486));
	svgPanel.setScale(p.getDoubleProperty("scale", 0.9));
    }

    /**
     * This method is called from within the constructor to initialize the form.
     */
    // <editor-fold defaultstate="collapsed" desc="Generated Code">//GEN-BEGIN:initComponents
    private void initComponents()
    {

        jPanelMessage = new JPanel();
        jPanelMessage1 = new JPanel();
        jPanel5 = new JPanel();
        jLabel2 = new JLabel();
        jSplitPaneCorePanel = new JSplitPane();
        jPanelCoreDetailsAndView = new JPanel();
        jSplitPaneCoreDetails = new JSplitPane();
        jSplitPaneCoreView = new JSplitPane();
        jScrollPaneCoreSpecs = new JScrollPane();
        jPanelCoreAndMaterialMenus = new JPanel();
        jSplitPaneCoreAndMaterialSelection = new JSplitPane();
        jScrollPaneCores = new JScrollPane();
        jTreeCoreType = new JTree();
        jScrollPaneMaterials = new JScrollPane();
        jTreeCoreMaterial = new JTree();
        jPanel3 = new JPanel();

        jPanel5.setBorder(BorderFactory.createEtchedBorder());

        jLabel2.setHorizontalAlignment(SwingConstants.CENTER);
        // This text fills the message panel that setPreviewComponents shows in place of the
        // preview in design mode.
        jLabel2.setText("<html> Showing a core canvas is only available when modeling a magnetic component or using a single customized core shape in design mode.</html>");
        jLabel2.setToolTipText("");

        GroupLayout jPanel5Layout = new GroupLayout(jPanel5);
        jPanel5.setLayout(jPanel5Layout);
        jPanel5Layout.setHorizontalGroup(jPanel5Layout.createParallelGroup(Alignment.LEADING)
            .addGroup(jPanel5Layout.createSequentialGroup()
                .addContainerGap()
                .addComponent(jLabel2, GroupLayout.DEFAULT_SIZE, 255, Short.MAX_VALUE)
                .addContainerGap())
        );
        jPanel5Layout.setVerticalGroup(jPanel5Layout.createParallelGroup(Alignment.LEADING)
            .addGroup(jPanel5Layout.createSequentialGroup()
                .addContainerGap()
                .addComponent(jLabel2, GroupLayout.DEFAULT_SIZE, 409, Short.MAX_VALUE)
                .addContainerGap())
        );

        GroupLayout jPanelMessage1Layout = new GroupLayout(jPanelMessage1);
        jPanelMessage1.setLayout(jPanelMessage1Layout);
        jPanelMessage1Layout.setHorizontalGroup(jPanelMessage1Layout.createParallelGroup(Alignment.LEADING)
            .addGroup(jPanelMessage1Layout.createSequentialGroup()
                .addContainerGap()
                .addComponent(jPanel5, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                .addContainerGap())
        );
        jPanelMessage1Layout.setVerticalGroup(jPanelMessage1Layout.createParallelGroup(Alignment.LEADING)
            .addGroup(jPanelMessage1Layout.createSequentialGroup()
                .addContainerGap()
                .addComponent(jPanel5, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                .addContainerGap())
        );

        GroupLayout jPanelMessageLayout = new GroupLayout(jPanelMessage);
        jPanelMessage.setLayout(jPanelMessageLayout);
        jPanelMessageLayout.setHorizontalGroup(jPanelMessageLayout.createParallelGroup(Alignment.LEADING)
            .addGroup(jPanelMessageLayout.createSequentialGroup()
                .addGap(0, 0, Short.MAX_VALUE)
                .addComponent(jPanelMessage1, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                .addGap(0, 0, Short.MAX_VALUE))
        );
        jPanelMessageLayout.setVerticalGroup(jPanelMessageLayout.createParallelGroup(Alignment.LEADING)
            .addGroup(jPanelMessageLayout.createSequentialGroup()
                .addGap(0, 0, Short.MAX_VALUE)
                .addComponent(jPanelMessage1, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                .addGap(0, 0, Short.MAX_VALUE))
        );

        setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
        setPreferredSize(new Dimension(1260, 580));

        jSplitPaneCorePanel.setDividerLocation(280);
        jSplitPaneCorePanel.setPreferredSize(new Dimension(1260, 580));

        jPanelCoreDetailsAndView.setPreferredSize(new Dimension(970, 560));
        jPanelCoreDetailsAndView.setLayout(new BorderLayout());

        jSplitPaneCoreDetails.setDividerLocation(480);
        jSplitPaneCoreDetails.setPreferredSize(new Dimension(970, 560));

        jSplitPaneCoreView.setOrientation(JSplitPane.VERTICAL_SPLIT);
        jSplitPaneCoreView.setFocusable(false);
        // The preview split starts on the right; setPreviewComponents later fills it or swaps in
        // the message panel.
        jSplitPaneCoreDetails.setRightComponent(jSplitPaneCoreView);

        jScrollPaneCoreSpecs.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);
        jSplitPaneCoreDetails.setLeftComponent(jScrollPaneCoreSpecs);

        jPanelCoreDetailsAndView.add(jSplitPaneCoreDetails, BorderLayout.CENTER);

        jSplitPaneCorePanel.setRightComponent(jPanelCoreDetailsAndView);

        jPanelCoreAndMaterialMenus.setPreferredSize(new Dimension(280, 560));
        jPanelCoreAndMaterialMenus.setLayout(new BorderLayout());

        jSplitPaneCoreAndMaterialSelection.setDividerLocation(260);
        jSplitPaneCoreAndMaterialSelection.setOrientation(JSplitPane.VERTICAL_SPLIT);
        jSplitPaneCoreAndMaterialSelection.setMinimumSize(new Dimension(100, 53));
        jSplitPaneCoreAndMaterialSelection.setPreferredSize(new Dimension(280, 560));

        jScrollPaneCores.setMinimumSize(new Dimension(60, 23));

        jTreeCoreType.setMinimumSize(new Dimension(50, 0));
        // A null preferred size lets each tree size itself from its rows inside the scroll pane.
        jTreeCoreType.setPreferredSize(null);
        jScrollPaneCores.setViewportView(jTreeCoreType);

        jSplitPaneCoreAndMaterialSelection.setTopComponent(jScrollPaneCores);

        jTreeCoreMaterial.setMinimumSize(new Dimension(50, 0));
        jTreeCoreMaterial.setPreferredSize(null);
        jTreeCoreMaterial.setRequestFocusEnabled(false);
        jScrollPaneMaterials.setViewportView(jTreeCoreMaterial);

        // On a vertical split the right component is the bottom one, so the materials sit below
        // the cores.
        jSplitPaneCoreAndMaterialSelection.setRightComponent(jScrollPaneMaterials);

        jPanelCoreAndMaterialMenus.add(jSplitPaneCoreAndMaterialSelection, BorderLayout.CENTER);

        jPanel3.setLayout(new GridLayout(1, 0));
        jPanelCoreAndMaterialMenus.add(jPanel3, BorderLayout.SOUTH);

        jSplitPaneCorePanel.setLeftComponent(jPanelCoreAndMaterialMenus);

        GroupLayout layout = new GroupLayout(this);
        this.setLayout(layout);
        layout.setHorizontalGroup(layout.createParallelGroup(Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addComponent(jSplitPaneCorePanel, GroupLayout.DEFAULT_SIZE, 1248, Short.MAX_VALUE))
        );
        layout.setVerticalGroup(layout.createParallelGroup(Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addComponent(jSplitPaneCorePanel, GroupLayout.DEFAULT_SIZE, 568, Short.MAX_VALUE))
        );
    }// </editor-fold>//GEN-END:initComponents

    /**
     * Maps each core type to a copy of the first core of its shape in the tree, with the copy's id
     * set to -1, which getCoreCombinations and SaveSelectedCoreToWorkspace treat as the customized
     * id. For a type with no core loaded, getFirstOfType returns null, and the
     * NullPointerException from copy() leaves that type out of the map.
     */
    private Map<CoreType, CoreGeometry> createDefaults()
    {
	EnumMap<CoreType, CoreGeometry> map = new EnumMap<>(CoreType.class);

	for (CoreType type : CoreType.values()) {
	    try {
		final CoreGeometry firstOfType = getFirstOfType(type.getShapeName()).copy();
		firstOfType.id = -1;
		map.put(type, firstOfType);
	    } catch (NullPointerException e) {
	    }
	}

	return map;
    }

    private final void addTreeListeners()
    {
	// Both listeners forward to the handlers above, and those handlers check emit themselves.
	jTreeCoreType.addTreeSelectionListener(new TreeSelectionListener()
	{
	    @Override
	    public void valueChanged(TreeSelectionEvent e)
	    {
		jTreeCoreTypeValueChanged(e);
	    }
	});

	jTreeCoreMaterial.addTreeSelectionListener(
		new TreeSelectionListener()
	{
	    @Override
	    public void valueChanged(TreeSelectionEvent e)
	    {
		jTreeCoreMaterialValueChanged(e);
	    }
	});
    }

    private final void addGlobalListeners()
    {
    }

    /**
     * Returns a predicate on shape names. With black true it is a blacklist that accepts names
     * equal to no listed type's shape name; with black false it is a whitelist that accepts only
     * those equal to one. An empty array accepts everything as a blacklist and nothing as a
     * whitelist.
     */
    public static Predicate<String> coreTypeFilter(CoreType[] a, boolean black)
    {
	return name -> {
	    if (black) {
		for (CoreType t : a) {
		    if (name.equals(t.getShapeName())) {
			return false;
		    }
		}
		return true;
	    }
	    else { //white
		for (CoreType t : a) {
		    if (name.equals(t.getShapeName())) {
			return true;
		    }
		}
		return false;
	    }
	};
    }

    /**
     * Chooses the shape filter by component type. Common-mode chokes and 2- or 3-phase inductors
     * use whitelists from Workspace, transformers and general components use blacklists, and an
     * inductor with any other phase count accepts every shape; for example, an inductor with one
     * phase gets s -> true. Any other component type throws UnsupportedOperationException.
     */
    public static Predicate<String> getCoreTypeFilter(int phases, MagneticComponentTypes mtype)
    {
	if (mtype == MagneticComponentTypes.CM_CHOKE) {
	    return coreTypeFilter(Workspace.MAGSHAPES_CM, false);
	}
	else if (mtype == MagneticComponentTypes.INDUCTOR) {
	    if (phases == 3) {
		return coreTypeFilter(Workspace.MAGSHAPES_3PH, false);
	    }
	    else if (phases == 2) {
		return coreTypeFilter(Workspace.MAGSHAPES_2PH, false);
	    }
	    else {
		return s -> true;
	    }

	}
	else if (mtype == MagneticComponentTypes.TRANSFORMER) {
	    return coreTypeFilter(Workspace.MAGSHAPES_BLACKLIST_TRAFO, true);
	}
	else if (mtype == MagneticComponentTypes.GENERAL) {
	    return coreTypeFilter(new CoreType[]{CoreType.TOROIDAL}, true);
	}
	else {
	    throw new UnsupportedOperationException("Add new Component Type here");
	}
    }

    // Variables declaration - do not modify//GEN-BEGIN:variables
    private JLabel jLabel2;
    private JPanel jPanel3;
    private JPanel jPanel5;
    private JPanel jPanelCoreAndMaterialMenus;
    private JPanel jPanelCoreDetailsAndView;
    private JPanel jPanelMessage;
    private JPanel jPanelMessage1;
    private JScrollPane jScrollPaneCoreSpecs;
    private JScrollPane jScrollPaneCores;
    private JScrollPane jScrollPaneMaterials;
    private JSplitPane jSplitPaneCoreAndMaterialSelection;
    private JSplitPane jSplitPaneCoreDetails;
    private JSplitPane jSplitPaneCorePanel;
    private JSplitPane jSplitPaneCoreView;
    private JTree jTreeCoreMaterial;
    private JTree jTreeCoreType;
    // End of variables declaration//GEN-END:variables

    /**
     * Reloads the core tree and specification panel if the number of phases
     * changed.
     *
     * @param number_phase
     */
    void setNumPhases(int number_phase)
    {
	System.out.println("set number of phases: " + number_phase);
	// Only a real change rebuilds. The tree comes first because the new specification panel takes
	// its defaults from it, and setDefaultValues needs the new panel. The new panel starts in model
	// mode, so it is told the present mode.
	if (number_phase != this.number_phase) {
	    this.number_phase = number_phase;
	    this.initTreeCoreType();
	    this.createCorespecPanel();
	    coreSpecificationPanel.setModelInductorOption(modelComponent);
	    this.setDefaultValues();
	}
    }

    public void dispose()
    {
    }

    /**
     * If t is an Integer, a core id has been set.
     *
     * @param t
     */
    private void listenForCoreSpecChanges(Object t)
    {
	// An Integer other than -1 names a core that has been saved: the tree is rebuilt so that the
	// core appears, then it is selected, which runs the core handler when emit is open. For -1 the
	// customized entry is selected with the gate closed, so setCustomizedCoreType does not
	// overwrite the values now in the panel.
	if (t instanceof Integer) {
	    int id = (Integer) t;
	    if (id != -1) {
		System.out.println("id NOT -1");
		reInitTreeCoreType();
		selectNodeTreeCoreTypeById(id);
	    }
	    else {
		System.out.println("id -1");
		final boolean previous = emit;
		emit = false;
		selectNodeTreeCoreTypeById(id);
		emit = previous;
	    }
	}

	// Every change from the panel, with or without an id, is posted and redrawn.
	emitContext();

	updateComponentView("CoreSpecPanel");

	// The component view is reset only when the panel asks for it.
	if (coreSpecificationPanel.resetCoreView()) {
	    resetMagCompView();
	}
    }

    public void register(Object listener)
    {
	// Subscribes the object's @Subscribe methods to the events that emitContext posts.
	eb.register(listener);
    }

    /**
     * In model mode the context is rebuilt from the trees and posted with the previous one; in
     * design mode the full design collection is posted with no old state.
     */
    private void emitContext()
    {
	if (emit) {
	    if (modelComponent) {
		CoreContext oldState = lastCoreContext;
		lastCoreContext = getModelContexts();

		eb.post(new CoreContextChangeEvent(oldState, lastCoreContext));
	    }
	    else {
		//design:
		CoreDesignCollectionChangeEvent ev = new CoreDesignCollectionChangeEvent(getDesignContexts());
		eb.post(ev);
	    }
	}
    }

    /**
     * Draws the changed component in the component view.
     *
     * @param mcce
     */
    @Subscribe
    public void listenForComponentChange(MagneticComponentChangeEvent mcce)
    {
	// Only the new component from the event is drawn; the second argument is passed as null.
	this.magCompView.drawComponent(mcce.newComp, null);
    }

    /**
     * Applies the number of phases and the model mode of the workspace.
     * @param mme 
     */
    @Subscribe
    public void listenForModelModeChange(WorkspaceGlobalChangeEvent mme)
    {
	// The gate is closed so that the phase rebuild and the mode switch post nothing. setNumPhases
	// runs first, so the mode is then applied to the specification panel it may have rebuilt.
	final boolean previous = emit;
	emit = false;
	this.setNumPhases(mme.params.numPhases);
	this.setModelInductorOption(mme.params.modelMode);
	emit = previous;
    }
    
    @Subscribe
    public void listenForDBChange(GeckoDBChangeEvent dbev) 
    {
	// Materials are rebuilt before cores; each rebuild restores the earlier selection where it
	// still exists.
	reInitTreeCoreMaterial();
	reInitTreeCoreType();
    }

    public void tickle()
    {
	// Posts the current state again without changing any selection; nothing is sent while emit is
	// false.
	emitContext();
    }

    /**
     * get combinations of core and coreparameters
     *
     * @return
     */
    private List<CoreGeometry> getCoreCombinations()
    {
	// A single selected core with id -1, the customized entry, is expanded from the panel's custom
	// ranges: each map that Col.cartesian returns for the ranges and their DoubleRange values is
	// applied to a fresh copy of the active geometry. Otherwise the lists from mergeGuiParams for
	// each selected core are joined. Example: customized alone takes the first branch, while
	// customized plus one database core takes the second.
	ArrayList<CoreGeometry> db_geoms = getSelectedCores();
	ImmutableList.Builder<CoreGeometry> bl = ImmutableList.builder();

	if (db_geoms.size() == 1 && db_geoms.get(0).id == -1) {
	    final LinkedHashMap<String, DoubleRange> ranges = this.coreSpecificationPanel.getCustomCoreRanges();
	    List<Map<String, Double>> combos = Col.cartesian(ranges, DoubleRange::getValues);
	    for (Map<String, Double> combo : combos) {
		CoreGeometry core = coreGeometryActive.copy();
		core.updateValues(combo);
		bl.add(core);
	    }
	}
	else {
	    for (CoreGeometry db_geom : db_geoms) {
		bl.addAll(coreSpecificationPanel.mergeGuiParams(db_geom));
	    }
	}
	// The returned list is a Guava ImmutableList, so callers cannot change it.
	return bl.build();
    }

    public void unregister(Object workspace)
    {
	// Guava's EventBus throws IllegalArgumentException if the object was never registered.
	eb.unregister(workspace);
    }
}

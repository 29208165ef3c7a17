/*
 * Builds a six-tab editor for one magnetic component type and joins every panel to the shared
 * Workspace in both directions: each panel registers the workspace, and the workspace registers
 * the panel. switchToMode and rebuild tear down the old panels and build new ones. The File menu
 * reads and writes XML designs and waveforms through XMLChooser, MagComponentDOM and WaveformDOM,
 * and loadDesign pushes a parsed design into the panels in a fixed order. Host tasks enter through
 * the set*Task methods and leave through finishEditing or the close button, both ending in
 * endTask. The task field is the shared state that decides whether closing cancels or only hides,
 * and whether Open Design may change the mode. Several steps are deferred with invokeLater because
 * core events call back into this window.
 */
package gecko.geckomagnetics;

import com.google.common.eventbus.Subscribe;

import gecko.geckodb.gui.GeckoDBGUIMainWindow;
import gecko.geckomagnetics.gui.DesignContexts;
import gecko.geckomagnetics.gui.LogJDialog;
import gecko.geckomagnetics.gui.MagComponentDOM;
import gecko.geckomagnetics.gui.StartPanel;
import gecko.geckomagnetics.gui.XMLChooser;
import gecko.geckomagnetics.gui.actions.FinishEditing;
import gecko.geckomagnetics.gui.actions.SelectComponentModeAction;
import gecko.geckomagnetics.gui.cores.CorePanel;
import gecko.geckomagnetics.gui.events.WorkspaceGlobalChangeEvent;
import gecko.geckomagnetics.gui.guielements.MagneticComponentTypes;
import gecko.geckomagnetics.gui.plots.Plot2DPanel;
import gecko.geckomagnetics.gui.results.ResultsPanel;
import gecko.geckomagnetics.gui.thermal.CoolingPanel;
import gecko.geckomagnetics.gui.waveforms.WaveformDOM;
import gecko.geckomagnetics.gui.waveforms.WaveformPanel;
import gecko.geckomagnetics.gui.windings.WindingMultiPanel;
import gecko.geckomagnetics.gui.windings.WindingPanelView;
import gecko.geckomagnetics.gui.windings.WindingSinglePanel;
import gecko.geckomagnetics.magcomponent.CMChoke;
import gecko.geckomagnetics.magcomponent.CentreLegTransformer;
import gecko.geckomagnetics.magcomponent.InductorGeneral;
import gecko.geckomagnetics.magcomponent.MagneticComponent;
import gecko.geckomagnetics.magcomponent.Transformer;
import gecko.geckomagnetics.tasks.CentreLegTransformerTask;
import gecko.geckomagnetics.tasks.SingleMagneticComponentTask;
import gecko.geckomagnetics.tasks.SinglePhaseInductorTask;
import gecko.geckomagnetics.tasks.TaskState;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.ImageIcon;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.SwingUtilities;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * The main window: the tabs Start, Core, Windings, Waveforms, Cooling and Results for one component type, joined to
 * the workspace through the panels' event buses. It also carries out the editing tasks that the host hands in
 * through the workspace: Finish stores the design in the task, closing the window cancels it.
 */
public class MainWindow extends JFrame {

    private static final Logger LOGGER = Logger.getLogger(MainWindow.class.getName());

    /**
     * Public and static, and set to the most recently constructed MainWindow; a second
     * construction overwrites it.
     */
    public static MainWindow mainWindowSingleton;

    private final Workspace workspace;
    private final GeckoDBGUIMainWindow dbGUI;
    /**
     * Shows the file dialogs and parses and serialises the XML of both design and waveform files.
     */
    private final XMLChooser xml = new XMLChooser();

    private final JTabbedPane tabs = new JTabbedPane();
    /**
     * The single space gives the labels their height in the status bar before any real text is
     * set.
     */
    private final JLabel lblInductance = new JLabel(" ");
    private final JLabel lblStatus = new JLabel(" ");

    /**
     * Null until the first rebuild, so the equality test in switchToMode lets the first call
     * through.
     */
    private MagneticComponentTypes mode;
    /**
     * Keeps the last value from setToroid across rebuilds, so a newly built WindingSinglePanel
     * starts with it.
     */
    private boolean toroid;
    /**
     * Non-null only between startTask and endTask; the close handler, openDesign and finishEditing
     * all branch on it.
     */
    private SingleMagneticComponentTask task;

    /**
     * All replaced on every rebuild, which detaches the old ones from the workspace before
     * creating the new.
     */
    private StartPanel startPanel;
    private CorePanel corePanel;
    private WindingPanelView windingPanel;
    private WaveformPanel waveformPanel;
    private CoolingPanel coolingPanel;
    private ResultsPanel resultsPanel;

    public MainWindow(Workspace workspace, GeckoDBGUIMainWindow dbGUI) {
        super("MDM");
        this.workspace = workspace;
        this.dbGUI = dbGUI;
        mainWindowSingleton = this;

        setIconImage(new ImageIcon(getClass().getResource("/gecko/icons/icon_simplis.png")).getImage());
        // The listener below decides what closing does; the frame is only ever hidden, never
        // disposed, so the same window can be shown again for the next task.
        setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
        addWindowListener(new WindowAdapter() {
            @Override
            public void windowClosing(WindowEvent e) {
                // Closing during a task cancels it: the state becomes NOT_MODIFIED and endTask
                // hides the window and releases the task, without storing the design.
                if (task != null) {
                    task.setState(TaskState.NOT_MODIFIED);
                    endTask();
                } else {
                    setVisible(false);
                }
            }
        });

        JPanel toolBar = new JPanel(new FlowLayout(FlowLayout.LEFT));
        toolBar.add(new SelectComponentModeAction().getToolbarPresenter());
        toolBar.add(new FinishEditing().getToolbarPresenter());
        JPanel statusBar = new JPanel(new FlowLayout(FlowLayout.LEFT, 20, 2));
        statusBar.add(lblInductance);
        statusBar.add(lblStatus);
        getContentPane().setLayout(new BorderLayout());
        getContentPane().add(toolBar, BorderLayout.NORTH);
        getContentPane().add(tabs, BorderLayout.CENTER);
        getContentPane().add(statusBar, BorderLayout.SOUTH);
        setJMenuBar(createMenuBar());

        // Mirrors each new error message of the workspace in the status bar.
        workspace.addErrorMessageChangeListener(e -> lblStatus.setText(String.valueOf(e.getNewValue())));
        // Registers this window for its @Subscribe method listenForGlobalChange.
        workspace.register(this);

        // The field mode is still null here, so any non-null type builds the panels; a null type
        // leaves the window with no tabs.
        switchToMode(workspace.getMagType());
        // Packed after the tabs exist, so the frame is sized to fit them.
        pack();
        setLocationRelativeTo(null);
    }

    private JMenuBar createMenuBar() {
        JMenuBar bar = new JMenuBar();
        JMenu file = new JMenu("File");
        file.add(menuItem("Open Design", this::openDesign));
        file.add(menuItem("Save Design", this::saveDesign));
        file.addSeparator();
        file.add(menuItem("Open Waveform", this::openWaveform));
        file.add(menuItem("Save Waveform", this::saveWaveform));
        bar.add(file);
        JMenu database = new JMenu("Database");
        database.add(menuItem("Open Database", () -> dbGUI.setVisible(true)));
        bar.add(database);
        JMenu results = new JMenu("Results");
        results.add(menuItem("Design Log", this::showLog));
        bar.add(results);
        return bar;
    }

    /**
     * Each menu action is wrapped so that a RuntimeException is logged and shown in an error
     * dialog titled with the item's text instead of escaping into the event thread.
     */
    private static JMenuItem menuItem(String title, Runnable action) {
        JMenuItem item = new JMenuItem(title);
        item.addActionListener(e -> {
            try {
                action.run();
            } catch (RuntimeException ex) {
                LOGGER.log(Level.SEVERE, ex.toString(), ex);
                JOptionPane.showMessageDialog(null, ex.toString(), title, JOptionPane.ERROR_MESSAGE);
            }
        });
        return item;
    }

    /**
     * Builds the panels for a component type. The combo box's listener calls this on every selection, so the same
     * type returns at once.
     */
    public void switchToMode(MagneticComponentTypes type) {
        // Only this entry point skips a null or unchanged type; rebuild has no such check, so the
        // task methods and createMagneticComponentFromDesignFile call rebuild directly to get
        // fresh panels even when the type is the same.
        if (type == null || type == mode) {
            return;
        }
        rebuild(type);
    }

    private void rebuild(MagneticComponentTypes type) {
        // corePanel is null only before the first build; otherwise the old panels are unregistered
        // from the workspace, from the database GUI and vice versa, so their events stop reaching
        // the new design.
        if (corePanel != null) {
            workspace.unregister(corePanel);
            workspace.unregister(windingPanel);
            workspace.unregister(waveformPanel);
            workspace.unregister(coolingPanel);
            workspace.unregister(resultsPanel);
            corePanel.unregister(workspace);
            dbGUI.unregister(corePanel);
            corePanel.dispose();
            windingPanel.dispose();
            waveformPanel.dispose();
        }
        mode = type;
        // The workspace is cleared and gets a new result list before the type and the type's
        // default phase count are set, so no results of the earlier design survive.
        workspace.clear();
        workspace.magComponentDesignResults = new ArrayList<>();
        workspace.setMagType(type);
        workspace.setNumber_phase(type.defPhases);
        // Read after the setters above, so the panels are built with the new type's phase count.
        WorkspaceGlobalStuff global = workspace.getGlobalParams();

        startPanel = new StartPanel(type);
        startPanel.register(workspace);

        corePanel = new CorePanel(type, global.getNumber_phase());
        corePanel.register(workspace);
        workspace.register(corePanel);
        dbGUI.register(corePanel);

        // INDUCTOR and CM_CHOKE get a single winding panel carrying the stored toroid flag; every
        // other type gets a multi-winding panel, in centre-leg transformer mode only for
        // TRANSFORMER.
        if (type == MagneticComponentTypes.INDUCTOR || type == MagneticComponentTypes.CM_CHOKE) {
            WindingSinglePanel single = new WindingSinglePanel();
            single.setToroid(toroid);
            windingPanel = single;
        } else {
            WindingMultiPanel multi = new WindingMultiPanel();
            multi.setCentreLegTransformerMode(type == MagneticComponentTypes.TRANSFORMER);
            windingPanel = multi;
        }
        windingPanel.register(workspace);
        workspace.register(windingPanel);

        waveformPanel = new WaveformPanel(global, new Plot2DPanel());
        waveformPanel.register(workspace);
        workspace.register(waveformPanel);
        // The waveform and results panels pull the current design contexts from the workspace when
        // they need them, instead of holding a copy.
        waveformPanel.registerDesignParamsRequest(workspace::getDesignParams);

        coolingPanel = new CoolingPanel();
        coolingPanel.register(workspace);
        workspace.register(coolingPanel);

        resultsPanel = new ResultsPanel(global);
        resultsPanel.register(workspace);
        workspace.register(resultsPanel);
        resultsPanel.registerDesignParamsRequest(workspace::getDesignParams);
        // Lets the results panel set waveforms in the waveform panel.
        resultsPanel.registerWaveformSetter(waveformPanel::getWaveformSetter);

        // Emptied first so the tab order is always Start, Core, Windings, Waveforms, Cooling,
        // Results.
        tabs.removeAll();
        tabs.addTab("Start", startPanel);
        tabs.addTab("Core", corePanel);
        tabs.addTab("Windings", windingPanel);
        tabs.addTab("Waveforms", waveformPanel);
        tabs.addTab("Cooling", coolingPanel);
        tabs.addTab("Results", resultsPanel);

        // By now mode already equals type, so if the combo box's listener fires and calls
        // switchToMode, it returns at once instead of rebuilding a second time.
        if (SelectComponentModeAction.comboBox.getSelectedItem() != type) {
            SelectComponentModeAction.comboBox.setSelectedItem(type);
        }

        // The first core event builds the component from both contexts, so the windings and cooling go first.
        workspace.windingContexts = windingPanel.getWindingContexts();
        workspace.th = coolingPanel.getThermalData();
        // The specification's defaults reach the workspace as the user's entries would.
        startPanel.startSpecificationPanel.setDefaultValues();
        // Deferred: the core event calls back setToroid on this window, which the workspace only knows once the
        // constructor has returned.
        SwingUtilities.invokeLater(corePanel::tickle);
    }

    /**
     * The panels stay silent when the mode or the number of phases changes, so they are asked to post their
     * contexts again.
     */
    @Subscribe
    public void listenForGlobalChange(WorkspaceGlobalChangeEvent e) {
        // A null paramsOld marks the first post and is ignored; only a change of model mode or
        // phase count asks the core and then the windings to post their contexts again, after the
        // current event has been handled.
        if (e.paramsOld != null && (e.paramsOld.modelMode != e.params.modelMode
                || e.paramsOld.numPhases != e.params.numPhases)) {
            SwingUtilities.invokeLater(() -> {
                corePanel.tickle();
                windingPanel.tickle();
            });
        }
    }

    /**
     * The log of the last design run: the combinations of the workspace's core and winding design contexts, the
     * components calculated and the limits of the specification. The run rejects no component, so the lists of
     * rejected ones stay empty.
     */
    private void showLog() {
        // The log needs calculated results and both lists of design contexts; missing any of them,
        // only a message is shown.
        DesignContexts dc = workspace.getDesignParams();
        if (workspace.magComponentDesignResults.isEmpty() || dc.cores == null || dc.windings == null) {
            JOptionPane.showMessageDialog(this, "No design has been calculated.", "Design Log",
                    JOptionPane.INFORMATION_MESSAGE);
            return;
        }
        // For an inductor of 100 µH with a relative minimum of 80 %, minInd is 100 × 80 / 100 = 80
        // µH; for a transformer the inductance value is passed unchanged.
        WorkspaceGlobalStuff global = workspace.getGlobalParams();
        // for a transformer the specification's relative field is the turn-up ratio, not a share of the inductance
        double minInd = global.getMagType() == MagneticComponentTypes.TRANSFORMER ? global.getInductance()
                : global.getInductance() * global.getRel_min_ind() / 100;
        // The dialog gets the number of core–winding combinations, e.g. 4 cores and 3 windings
        // give 12, along with the number of cores and the number of results.
        int cores = dc.cores.size();
        new LogJDialog(null, false, global.getMagType(), cores * dc.windings.size(), cores,
                workspace.magComponentDesignResults.size(), minInd, workspace.getMaxTemp(), List.of(), List.of(),
                List.of()).setVisible(true);
    }

    public void setInductanceDisplay(boolean magnetizing, String formattedL) {
        // The caller supplies the formatted value; the prefix tells magnetizing inductance (Lmag)
        // from plain inductance (L).
        lblInductance.setText((magnetizing ? "Lmag = " : "L = ") + formattedL);
    }

    /**
     * The value is always stored, but only a single-winding panel receives it now; a multi-winding
     * panel ignores it, and the next single-winding rebuild picks it up.
     */
    public void setToroid(boolean isToroid) {
        toroid = isToroid;
        if (windingPanel instanceof WindingSinglePanel) {
            ((WindingSinglePanel) windingPanel).setToroid(isToroid);
        }
    }

    // ------------------------------------------------------------------ design files

    /**
     * The root element that MagComponentDOM.load dispatches on. Subclasses are tested before their parents.
     */
    static String rootName(MagneticComponent comp) {
        if (comp instanceof CentreLegTransformer) {
            return "inductorGeneralTransformer";
        } else if (comp instanceof InductorGeneral) {
            return "inductorGeneral";
        } else if (comp instanceof CMChoke) {
            return "cm_choke";
        } else if (comp instanceof Transformer) {
            return "transformer";
        }
        // Any component that matches none of the four classes is written as a plain inductor.
        return "inductor";
    }

    private static MagneticComponentTypes typeOfRoot(String rootName) {
        // Inverse of rootName: both transformer root names give TRANSFORMER, and "inductor" or any
        // unknown root falls back to INDUCTOR.
        switch (rootName) {
            case "cm_choke":
                return MagneticComponentTypes.CM_CHOKE;
            case "transformer":
            case "inductorGeneralTransformer":
                return MagneticComponentTypes.TRANSFORMER;
            case "inductorGeneral":
                return MagneticComponentTypes.GENERAL;
            default:
                return MagneticComponentTypes.INDUCTOR;
        }
    }

    /**
     * Sets the panels to a design: its cooling, core and windings. The core goes first: after a mode switch the
     * workspace has no core yet, and the windings' event builds the component on it. Returns null when the design
     * can't be read.
     */
    private ComponentGeometry loadDesign(Document doc) {
        // The DOM is built with no component because it is only used here to read; load returns
        // null for an unreadable design.
        ComponentGeometry cg = new MagComponentDOM(null).load(doc.getDocumentElement());
        if (cg == null) {
            return null;
        }
        // The thermal data goes to both the panel and the workspace before the core posts, so the
        // component built by the core's event uses the design's cooling.
        coolingPanel.setThermalData(cg.th);
        workspace.th = cg.th;
        corePanel.loadFromWorkspace(cg.coreContext);
        // Posted at once, not deferred, so the workspace has this core when the windings load
        // next.
        corePanel.tickle();
        windingPanel.loadFromWorkspace(cg.windingContexts);
        return cg;
    }

    private void openDesign() {
        File file = xml.showOpenXML("Open Design");
        if (file == null) {
            return;
        }
        try {
            Document doc = xml.openXML(file);
            // Only outside a task does the file's root element pick the mode; during a task the
            // design is loaded into the task's type.
            if (task == null) {
                switchToMode(typeOfRoot(doc.getDocumentElement().getNodeName()));
            }
            // A null result is reported here; parse and I/O errors are reported by the catch
            // below.
            if (loadDesign(doc) == null) {
                JOptionPane.showMessageDialog(this, "Not a design file: " + file, "Open Design", JOptionPane.ERROR_MESSAGE);
            }
        } catch (Exception ex) {
            LOGGER.log(Level.SEVERE, ex.toString(), ex);
            JOptionPane.showMessageDialog(this, ex.toString(), "Open Design", JOptionPane.ERROR_MESSAGE);
        }
    }

    private void saveDesign() {
        // With no active component, nothing happens and no dialog is shown.
        MagneticComponent comp = workspace.getSingleComponentActive();
        if (comp == null) {
            return;
        }
        File file = xml.showSaveXML("Save Design");
        if (file == null) {
            return;
        }
        try {
            // A component without thermal data first gets the workspace's cooling written into it.
            if (comp.th == null) {
                workspace.writeCoolingToComponent(comp);
            }
            xml.saveXML(file, new MagComponentDOM(comp), rootName(comp));
        } catch (Exception ex) {
            LOGGER.log(Level.SEVERE, ex.toString(), ex);
            JOptionPane.showMessageDialog(this, ex.toString(), "Save Design", JOptionPane.ERROR_MESSAGE);
        }
    }

    private void openWaveform() {
        File file = xml.showOpenXML("Open Waveform");
        if (file == null) {
            return;
        }
        try {
            Element root = xml.openXML(file).getDocumentElement();
            // The waveform is parsed against the current global parameters and only replaces the
            // waveform panel's data; the mode does not change.
            waveformPanel.loadFromWorkspace(new WaveformDOM(workspace.getGlobalParams()).load(root));
        } catch (Exception ex) {
            LOGGER.log(Level.SEVERE, ex.toString(), ex);
            JOptionPane.showMessageDialog(this, ex.toString(), "Open Waveform", JOptionPane.ERROR_MESSAGE);
        }
    }

    private void saveWaveform() {
        File file = xml.showSaveXML("Save Waveform");
        if (file == null) {
            return;
        }
        try {
            // Written with the root element "waveform", from the panel's current data.
            xml.saveXML(file, new WaveformDOM(workspace.getGlobalParams(), waveformPanel.saveToWorkspace()), "waveform");
        } catch (Exception ex) {
            LOGGER.log(Level.SEVERE, ex.toString(), ex);
            JOptionPane.showMessageDialog(this, ex.toString(), "Save Waveform", JOptionPane.ERROR_MESSAGE);
        }
    }

    /**
     * Builds the component of a design without showing it. Called off the event thread by the workspace; returns
     * null when the design gives no component.
     */
    public MagneticComponent createMagneticComponentFromDesignFile(String gmdXmlContents) {
        // Carries the result out of the lambda, which can't assign a local; it stays null if any
        // step fails.
        AtomicReference<MagneticComponent> result = new AtomicReference<>();
        // All panel work runs on the event thread, because rebuild and loadDesign change Swing
        // components.
        Runnable build = () -> {
            try {
                Document doc = xml.openXML(gmdXmlContents);
                // Always a full rebuild, even for the current type, so the design starts from
                // fresh panels; the visible window's panels are replaced as well.
                rebuild(typeOfRoot(doc.getDocumentElement().getNodeName()));
                ComponentGeometry cg = loadDesign(doc);
                if (cg == null) {
                    return;
                }
                // TRANSFORMER becomes a centre-leg transformer; every other mode, CM_CHOKE and
                // GENERAL included, is built by createNewSinglePhaseInductor.
                if (mode == MagneticComponentTypes.TRANSFORMER) {
                    result.set(workspace.createNewCentreLegTransformer(corePanel.getModelContexts(),
                            windingPanel.getWindingContexts(), cg.th));
                } else {
                    result.set(workspace.createNewSinglePhaseInductor(corePanel.getModelContexts(),
                            windingPanel.getWindingContexts(), cg.th));
                }
            } catch (Exception ex) {
                LOGGER.log(Level.SEVERE, ex.toString(), ex);
            }
        };
        try {
            // invokeAndWait can't be called from the event thread, so there the build runs
            // directly.
            if (SwingUtilities.isEventDispatchThread()) {
                build.run();
            } else {
                SwingUtilities.invokeAndWait(build);
            }
        } catch (Exception ex) {
            // Build handles its own errors, so this logs only failures of the hand-off to the
            // event thread; the result is then still null.
            LOGGER.log(Level.SEVERE, ex.toString(), ex);
        }
        return result.get();
    }

    // ------------------------------------------------------------------ tasks

    public void setNewSinglePhaseInductorTask(SinglePhaseInductorTask newTask) {
        // A new task has no design file, so the panels keep the defaults of the task's type.
        startTask(newTask, null);
    }

    public void setExistingSinglePhaseInductorTask(SinglePhaseInductorTask existingTask) {
        // An existing task reloads the design stored in its GMD text.
        startTask(existingTask, existingTask.getGMDFile());
    }

    public void setNewCentreLegTransformerTask(CentreLegTransformerTask newTask) {
        startTask(newTask, null);
        // The winding names and turns are applied after startTask, on the panels that its rebuild
        // created.
        setTransformerWindings(newTask);
    }

    public void setExistingCentreLegTransformerTask(CentreLegTransformerTask existingTask) {
        startTask(existingTask, existingTask.getGMDFile());
        setTransformerWindings(existingTask);
    }

    private void startTask(SingleMagneticComponentTask newTask, String gmd) {
        // Bound and marked BEING_EDITED before the rebuild, so the close handler already sees the
        // task.
        task = newTask;
        task.setState(TaskState.BEING_EDITED);
        // rebuild rather than switchToMode, so every task starts on fresh panels even when the
        // type is unchanged.
        rebuild(task.getType());
        if (gmd != null) {
            try {
                // If the design can't be read, the window stays open on default panels, and the
                // task's stored design is untouched until finishEditing replaces it.
                if (loadDesign(xml.openXML(gmd)) == null) {
                    JOptionPane.showMessageDialog(this, "The task's design can't be read; closing the window keeps it.",
                            "Open Design", JOptionPane.ERROR_MESSAGE);
                }
            } catch (Exception ex) {
                LOGGER.log(Level.SEVERE, ex.toString(), ex);
                JOptionPane.showMessageDialog(this, ex.toString() + "\nClosing the window keeps the task's design.",
                        "Open Design", JOptionPane.ERROR_MESSAGE);
            }
        }
        if (task.getName() != null) {
            setTitle("MDM - " + task.getName());
        }
        // Finish is enabled and the mode combo box locked, so the type can't change during the
        // task; endTask reverses both.
        FinishEditing.setActive(true);
        SelectComponentModeAction.comboBox.setEnabled(false);
    }

    private void setTransformerWindings(CentreLegTransformerTask t) {
        // Only a multi-winding panel takes winding info, and only when the task names its
        // windings.
        if (windingPanel instanceof WindingMultiPanel && t.getWindingNames() != null) {
            ((WindingMultiPanel) windingPanel).setTransformerWindingInfo(t.getNumberOfWindings(), t.getWindingNames(),
                    t.getWindingTurns());
            // After the core's deferred first event, which the component needs.
            SwingUtilities.invokeLater(windingPanel::tickle);
        }
    }

    /**
     * Stores the active design in the task and hands it back: the design file, the component and its temperature.
     * A component with errors stays open for editing.
     */
    public void finishEditing() {
        // Outside a task, Finish does nothing.
        if (task == null) {
            return;
        }
        MagneticComponent comp = workspace.getSingleComponentActive();
        // Without a component or with errors, the user sees why and the task stays open.
        if (comp == null || comp.hasErrorMessage()) {
            JOptionPane.showMessageDialog(this, comp == null ? "No component has been designed yet."
                    : String.join("\n", comp.getErrorMessages()), "Finish", JOptionPane.WARNING_MESSAGE);
            return;
        }
        try {
            if (comp.th == null) {
                workspace.writeCoolingToComponent(comp);
            }
            // Without a file, saveXML returns the design as text, which becomes the task's GMD
            // file.
            String gmd = xml.saveXML(new MagComponentDOM(comp), rootName(comp));
            task.setComponent(comp);
            task.setGMDFile(gmd);
            task.setAmbientOrCalculationTemperature(comp.th.ambientTemp);
            // Convection NONE marks a constant-temperature calculation; ambientTemp is handed over
            // as the ambient or calculation temperature either way.
            task.setIsConstantTemperatureCalculation(comp.th.convectionType == ThermalData.Convection.NONE);
        } catch (Exception ex) {
            LOGGER.log(Level.SEVERE, ex.toString(), ex);
            JOptionPane.showMessageDialog(this, ex.toString(), "Finish", JOptionPane.ERROR_MESSAGE);
            // On failure the method returns before any state change, so the task stays
            // BEING_EDITED and the window stays open.
            return;
        }
        // MODIFIED is set only after the component, file and temperatures are all stored in the
        // task.
        workspace.setSingleComponentFinished(comp);
        task.setState(TaskState.MODIFIED);
        endTask();
    }

    private void endTask() {
        // Held locally because the field is cleared first; by the time setGUIActive(false) runs
        // last, this window has no task, its controls are restored and it is hidden.
        SingleMagneticComponentTask ended = task;
        task = null;
        FinishEditing.setActive(false);
        SelectComponentModeAction.comboBox.setEnabled(true);
        setVisible(false);
        ended.setGUIActive(false);
    }
}

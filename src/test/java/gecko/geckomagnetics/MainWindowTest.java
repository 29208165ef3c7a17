package gecko.geckomagnetics;

import com.google.common.eventbus.EventBus;

import gecko.geckodb.xmlParserCoreShape.Dimension;
import gecko.geckomagnetics.cores.CoreType;
import gecko.geckomagnetics.gui.LogJDialog;
import gecko.geckomagnetics.gui.StartPanel;
import gecko.geckomagnetics.gui.actions.SelectComponentModeAction;
import gecko.geckomagnetics.gui.cores.CorePanel;
import gecko.geckomagnetics.gui.drawing.MagneticComponentView;
import gecko.geckomagnetics.gui.guielements.JavaScriptPanel;
import gecko.geckomagnetics.gui.guielements.MagneticComponentTypes;
import gecko.geckomagnetics.gui.guielements.RangeInputPanel;
import gecko.geckomagnetics.gui.results.ProgressDialogDesign;
import gecko.geckomagnetics.gui.results.ResultsPanel;
import gecko.geckomagnetics.gui.waveforms.WaveformContext;
import gecko.geckomagnetics.gui.waveforms.WaveformPanel;
import gecko.geckomagnetics.gui.windings.WindingGeometry;
import gecko.geckomagnetics.gui.windings.WindingMultiPanel;
import gecko.geckomagnetics.gui.windings.WindingShape;
import gecko.geckomagnetics.gui.windings.WindingSinglePanel;
import gecko.geckomagnetics.magcomponent.CMChokeTwoPhase;
import gecko.geckomagnetics.magcomponent.CentreLegTransformer;
import gecko.geckomagnetics.magcomponent.Inductor;
import gecko.geckomagnetics.magcomponent.InductorGeneral;
import gecko.geckomagnetics.magcomponent.MagneticComponent;
import gecko.geckomagnetics.tasks.SinglePhaseInductorTask;
import gecko.geckomagnetics.tasks.TaskState;
import gecko.geckomagnetics.waveforms.Waveform;
import gecko.geckomagnetics.windings.WindingLitzRound;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.awt.event.WindowEvent;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Callable;
import java.util.function.Predicate;
import java.util.logging.Handler;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.JFormattedTextField;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JRadioButton;
import javax.swing.JSpinner;
import javax.swing.JTabbedPane;
import javax.swing.JTextArea;
import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;
import org.junit.jupiter.api.io.TempDir;
import org.piccolo2d.PNode;

import static org.junit.jupiter.api.Assertions.*;

/**
 * The main window as the program builds it: a workspace on a fresh data folder, its window built on the event
 * thread, and the user's choices made in its tabs, menus and toolbar. The window and the workspace are static in
 * the program, so all cases share one.
 */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class MainWindowTest {

    @TempDir
    static Path tmp;

    static Workspace workspace;
    static MainWindow window;

    /** What the event buses' subscribers threw: the buses only log it. */
    static final List<String> subscriberFailures = new ArrayList<>();

    @BeforeAll
    static void openWindow() throws Exception {
        Logger.getLogger(EventBus.class.getName()).addHandler(new Handler() {
            @Override
            public void publish(LogRecord record) {
                subscriberFailures.add(record.getMessage() + ": " + record.getThrown());
            }

            @Override
            public void flush() {
            }

            @Override
            public void close() {
            }
        });
        File dir = tmp.resolve("MagDB_database").toFile();
        Files.createDirectories(dir.toPath());
        workspace = new Workspace(dir);
        workspace.getInput();
        // the flag is static: a window of an earlier workspace may have set it already
        idle();
        for (int i = 0; i < 600 && !Workspace.finishedLoading; i++) {
            Thread.sleep(100);
        }
        assertTrue(Workspace.finishedLoading);
        window = workspace.getMainWindow();
        assertSame(MainWindow.mainWindowSingleton, window);
    }

    @AfterAll
    static void closeWindow() throws Exception {
        SwingUtilities.invokeAndWait(window::dispose);
        MainWindow.mainWindowSingleton = null;
        Workspace.finishedLoading = false;
    }

    @AfterEach
    void noSubscriberThrew() {
        List<String> failures = new ArrayList<>(subscriberFailures);
        subscriberFailures.clear();
        assertEquals(List.of(), failures);
    }

    /**
     * Each component type chosen in the toolbar's combo box gives the six tabs, the winding panel of that type, and
     * the workspace's component of that type, built from the panels' first contexts.
     */
    @Test
    @Order(1)
    void opensOnEachComponentTypeWithItsTabs() throws Exception {
        Map<MagneticComponentTypes, Class<?>> components = Map.of(MagneticComponentTypes.INDUCTOR, Inductor.class,
                MagneticComponentTypes.TRANSFORMER, CentreLegTransformer.class,
                MagneticComponentTypes.CM_CHOKE, CMChokeTwoPhase.class,
                MagneticComponentTypes.GENERAL, InductorGeneral.class);
        for (MagneticComponentTypes type : List.of(MagneticComponentTypes.TRANSFORMER, MagneticComponentTypes.CM_CHOKE,
                MagneticComponentTypes.GENERAL, MagneticComponentTypes.INDUCTOR)) {
            onEdt(() -> SelectComponentModeAction.comboBox.setSelectedItem(type));
            JTabbedPane tabs = find(window, JTabbedPane.class, t -> true);
            List<String> titles = new ArrayList<>();
            for (int i = 0; i < tabs.getTabCount(); i++) {
                titles.add(tabs.getTitleAt(i));
            }
            assertEquals(List.of("Start", "Core", "Windings", "Waveforms", "Cooling", "Results"), titles, type.name());
            boolean single = type == MagneticComponentTypes.INDUCTOR || type == MagneticComponentTypes.CM_CHOKE;
            assertEquals(single ? WindingSinglePanel.class : WindingMultiPanel.class, tabs.getComponentAt(2).getClass());
            assertEquals(type, workspace.getMagType());
            MagneticComponent comp = workspace.getSingleComponentActive();
            assertNotNull(comp, type.name());
            assertTrue(components.get(type).isInstance(comp), comp.getClass().getName());
            assertEquals(type == MagneticComponentTypes.TRANSFORMER, comp instanceof CentreLegTransformer);
        }
    }

    /**
     * A core, a litz winding and a sinusoidal current chosen in their tabs, then the calculate button of the results
     * tab: the results tab shows the losses and temperatures of that component.
     */
    @Test
    @Order(2)
    void calculatingShowsLossesAndTemperaturesOfTheChosenDesign() throws Exception {
        designInductor("E32/16/9", "Litz 100x0.1", 12);
        WaveformPanel waveforms = tab(WaveformPanel.class);
        onEdt(() -> {
            waveforms.setWaveformTypeCombo("Sinusoidal");
            waveforms.setWaveformParameter("freq", 100e3);
            waveforms.setWaveformParameter("peak", 3);
        });
        MagneticComponent comp = workspace.getSingleComponentActive();
        assertEquals("E32/16/9", comp.core.name);
        assertTrue(comp.winding instanceof WindingLitzRound);
        assertEquals(1e-5, ((Inductor) comp).getCurrentWaveform().getPeriod(), 1e-12);

        ResultsPanel results = tab(ResultsPanel.class);
        JButton calculate = find(results.resultsCalculatePanel, JButton.class, b -> true);
        // the progress dialog is modal: it returns to the event thread's caller once the calculation is done
        SwingUtilities.invokeLater(calculate::doClick);
        List<String> shown = waitFor(() -> {
            List<String> texts = labelTexts(results, new ArrayList<>());
            return texts.contains(String.format("%.3f", comp.getTotalLosses())) ? texts : null;
        });
        assertTrue(comp.getTotalLosses() > 0);
        assertTrue(comp.getResult().getCoreLosses() > 0);
        double coreTemp = comp.getResult().getCoreTemperature();
        double windingTemp = comp.getResult().getWindingTemperature();
        assertTrue(coreTemp > comp.th.ambientTemp, "core " + coreTemp);
        assertTrue(windingTemp > comp.th.ambientTemp, "winding " + windingTemp);
        assertTrue(shown.contains(String.format("%.3f", coreTemp)), shown.toString());
        assertTrue(shown.contains(String.format("%.3f", windingTemp)), shown.toString());
    }

    /**
     * An inductor saved with File > Save Design and opened again with File > Open Design, after the window moved on
     * to another design: the same core, winding and inductance.
     */
    @Test
    @Order(3)
    void savedDesignOpensAgainAsTheSameInductor() throws Exception {
        designInductor("E32/16/9", "Litz 100x0.1", 12);
        MagneticComponent saved = workspace.getSingleComponentActive();
        File file = tmp.resolve("design.gmd").toFile();
        clickMenuAndChoose("Save Design", file);
        assertTrue(file.length() > 0);

        designInductor("E42/21/15", "AWG14", 3);
        assertNotEquals(saved.L, workspace.getSingleComponentActive().L);
        onEdt(() -> SelectComponentModeAction.comboBox.setSelectedItem(MagneticComponentTypes.GENERAL));

        clickMenuAndChoose("Open Design", file);
        assertEquals(MagneticComponentTypes.INDUCTOR, workspace.getMagType());
        MagneticComponent opened = workspace.getSingleComponentActive();
        assertEquals("E32/16/9", opened.core.name);
        assertEquals(saved.core.material.getName(), opened.core.material.getName());
        assertTrue(opened.winding instanceof WindingLitzRound);
        assertEquals(saved.winding._parameters, opened.winding._parameters);
        assertEquals(saved.windingInfo.totalLength, opened.windingInfo.totalLength, 1e-12);
        assertEquals(saved.L, opened.L, 1e-6 * saved.L);
    }

    /**
     * A host's task for a new inductor, finished with the Finish button, is MODIFIED and holds the design file of
     * the component; the host's call is released. A second task, cancelled by closing the window, is NOT_MODIFIED.
     */
    @Test
    @Order(4)
    void finishingATaskHandsTheDesignBackAndClosingCancels() throws Exception {
        SinglePhaseInductorTask task = new SinglePhaseInductorTask("task1");
        workspace.setNewSinglePhaseInductorTask(task);
        idle();
        assertEquals(TaskState.BEING_EDITED, task.getState());
        assertTrue(window.isVisible());
        designInductor("E32/16/9", "Litz 100x0.1", 12);
        MagneticComponent comp = workspace.getSingleComponentActive();

        JButton finish = find(window, JButton.class, b -> "Finish".equals(b.getText()));
        assertTrue(finish.isShowing());
        onEdt(finish::doClick);
        assertEquals(TaskState.MODIFIED, task.getState());
        assertFalse(task.isGUIActive());
        assertSame(comp, task.getComponent());
        assertTrue(task.getGMDFile().startsWith("<?xml"), task.getGMDFile());
        assertTrue(task.getGMDFile().contains("E32/16/9"), task.getGMDFile());
        assertEquals(comp.th.ambientTemp, task.getAmbientOrCalculationTemperature());
        assertFalse(window.isVisible());

        // the design file handed back builds the same inductor, as the host has it built for a calculation
        SinglePhaseInductorTask stored = new SinglePhaseInductorTask("stored");
        stored.setGMDFile(task.getGMDFile());
        workspace.buildSingleComponentFromTaskGMDFile(stored);
        assertEquals(TaskState.MODIFIED, stored.getState());
        assertEquals(comp.L, stored.getComponent().L, 1e-6 * comp.L);

        SinglePhaseInductorTask cancelled = new SinglePhaseInductorTask("task2");
        workspace.setNewSinglePhaseInductorTask(cancelled);
        idle();
        assertTrue(window.isVisible());
        onEdt(() -> window.dispatchEvent(new WindowEvent(window, WindowEvent.WINDOW_CLOSING)));
        assertEquals(TaskState.NOT_MODIFIED, cancelled.getState());
        assertFalse(cancelled.isGUIActive());
        assertFalse(window.isVisible());
    }

    /**
     * In design mode the calculate button builds the inductor of each chosen core and winding, with the turns that
     * give the specification's default inductance, and calculates it; Results > Design Log counts the run.
     */
    @Test
    @Order(5)
    void designRunCalculatesEachCombinationAndTheLogCountsThem() throws Exception {
        designInductor("E32/16/9", "Litz 100x0.1", 12);
        clickStart("Design Component");
        assertFalse(workspace.getGlobalParams().isModelComponent());
        assertEquals(0.5e-3, workspace.getGlobalParams().getInductance(), 1e-12);
        WaveformPanel waveforms = tab(WaveformPanel.class);
        onEdt(() -> {
            waveforms.setWaveformTypeCombo("Sinusoidal");
            waveforms.setWaveformParameter("freq", 100e3);
            waveforms.setWaveformParameter("peak", 0.5);
        });

        List<MagneticComponent> designs = designRun();
        assertEquals(1, designs.size());
        MagneticComponent comp = designs.get(0);
        assertEquals("E32/16/9", comp.core.name);
        assertEquals((int) Math.ceil(Math.sqrt(comp.core.reluctanceFromInitPermeability * 0.5e-3)), comp.getN());
        assertTrue(comp.windingInfo.totalLength > 0);
        assertTrue(comp.getTotalLosses() > comp.getResult().getCoreLosses(), comp.createSimulationResultInfo());

        JMenuItem item = find(window.getJMenuBar().getMenu(2).getPopupMenu(), JMenuItem.class,
                m -> "Design Log".equals(m.getText()));
        onEdt(item::doClick);
        LogJDialog log = waitFor(() -> {
            for (Window w : Window.getWindows()) {
                if (w instanceof LogJDialog && w.isShowing()) {
                    return (LogJDialog) w;
                }
            }
            return null;
        });
        String text = find(log, JTextArea.class, t -> true).getText();
        onEdt(log::dispose);
        assertTrue(text.startsWith("1 possible combinations of input parameters"), text);
        assertTrue(text.contains("Inductors:\n1 possible combinations of valid core geometries"), text);
        assertTrue(text.contains("Maximum user-defined temperature: 65.0"), text);
        assertTrue(text.contains("Minimum user-defined inductance at peak current: 0.4"), text);
    }

    /**
     * In design mode the air gap of the chosen core takes a range: "fixed" unticked, 1 to 3 mm by 1 mm, or 0.1 to
     * 0.3 mm by 0.1 mm, gives three cores to design.
     */
    @Test
    @Order(10)
    void designModeAirGapTakesARange() throws Exception {
        clickStart("Model Component");
        designInductor("E42/21/15", "Litz 100x0.1", 12);
        clickStart("Design Component");
        CorePanel corePanel = tab(CorePanel.class);
        RangeInputPanel gap = find(corePanel, RangeInputPanel.class,
                r -> r.isVisible() && r.getDimensionType() == Dimension.Type.VARIABLE_GAP);
        JCheckBox fixed = find(gap, JCheckBox.class, c -> true);
        assertNotNull(fixed, "no fixed check box");
        onEdt(() -> {
            fixed.doClick();
            ((JFormattedTextField) gap.getFieldMax()).setValue(3.0);
            ((JFormattedTextField) gap.getFieldDelta()).setValue(1.0);
        });
        assertEquals(3, corePanel.getDesignContexts().size());
        // steps that do not divide exactly in floating point still reach max: 0.1 to 0.3 mm by 0.1 mm
        onEdt(() -> {
            ((JFormattedTextField) gap.getFieldMin()).setValue(0.1);
            ((JFormattedTextField) gap.getFieldMax()).setValue(0.3);
            ((JFormattedTextField) gap.getFieldDelta()).setValue(0.1);
        });
        assertEquals(3, corePanel.getDesignContexts().size());
        // another number of phases, still in design mode: the new core panel still takes ranges
        clickStart("<html>Two-Phase <i>beta</i></html>");
        clickStart("Single-Phase");
        assertNotNull(find(corePanel, RangeInputPanel.class,
                r -> r.isVisible() && find(r, JCheckBox.class, JCheckBox::isEnabled) != null));
    }

    /**
     * The scriptable EE shape chosen for a customized core shows the script panel; the script's air gaps lower the
     * inductance.
     */
    @Test
    @Order(11)
    void scriptableCoreShapeTakesItsAirGapsFromTheScript() throws Exception {
        clickStart("Model Component");
        designInductor("E32/16/9", "Litz 100x0.1", 12);
        CorePanel corePanel = tab(CorePanel.class);
        onEdt(() -> assertTrue(corePanel.selectNodeTreeCoreTypeByName("customized")));
        JComboBox<?> shapes = find(corePanel, JComboBox.class, c -> "EE 1 air gap".equals(String.valueOf(c.getItemAt(0))));
        List<String> names = new ArrayList<>();
        for (int i = 0; i < shapes.getItemCount(); i++) {
            names.add(shapes.getItemAt(i).toString());
        }
        int scriptable = names.indexOf("EE scriptable air gaps");
        assertTrue(scriptable >= 0, names.toString());
        onEdt(() -> shapes.setSelectedIndex(scriptable));
        JavaScriptPanel script = find(corePanel, JavaScriptPanel.class, p -> true);
        assertTrue(script.getParent().isVisible());
        double ungapped = workspace.getSingleComponentActive().L;
        onEdt(() -> {
            script.setCustomSnipplet("setNewAirGap('CENTER', 1, 0);");
            find(script, JButton.class, b -> "Apply".equals(b.getText())).doClick();
        });
        MagneticComponent comp = workspace.getSingleComponentActive();
        assertEquals(CoreType.EE_SCRIPTABLE_MULTIGAP, comp.core.getType());
        assertTrue(comp.L < ungapped / 2, comp.L + " of " + ungapped);
    }

    /**
     * A three-phase inductor, whose windings are numbered 0, 1 and 2, is drawn in the core tab with all three windings.
     */
    @Test
    @Order(12)
    void threePhaseInductorIsDrawnWithItsWindings() throws Exception {
        clickStart("Model Component");
        clickStart("<html>Three-Phase</html>");
        designInductor("E42/21/15", "Litz 100x0.1", 12);
        assertEquals(3, workspace.getSingleComponentActive().getNumPhase());
        MagneticComponentView view = find(tab(CorePanel.class), MagneticComponentView.class, v -> true);
        Set<Object> drawn = new HashSet<>();
        for (Object node : view.canvas.getLayer().getAllNodes()) {
            drawn.add(((PNode) node).getAttribute("winding_number"));
        }
        clickStart("Single-Phase");
        assertTrue(drawn.containsAll(List.of(0, 1, 2)), drawn.toString());
    }

    // ------------------------------------------------------------------ waveform files

    /**
     * The circuit card, saved with File > Save Waveform and opened again with File > Open Waveform after the
     * triangular card replaced it: the circuit card again, its step width, and the flux density it held. In model
     * mode the card's Load then hands the inductor the opened circuit's current, 100 V over 50 ohm, where twice the
     * turns give a higher flux density; the losses are calculated, and a design run takes the loaded waveforms.
     */
    @Test
    @Order(20)
    void savedWaveformOpensAgainAsTheSameCardAndWaveform() throws Exception {
        onEdt(() -> SelectComponentModeAction.comboBox.setSelectedItem(MagneticComponentTypes.GENERAL));
        designInductor("E32/16/9", "Litz 100x0.1", 12);
        WaveformPanel waveforms = tab(WaveformPanel.class);
        onEdt(() -> {
            waveforms.setWaveformTypeCombo("From GeckoCIRCUITS");
            waveforms.setWaveformParameter("simulationTimeStep", 1e-5);
        });
        float[] flux = workspace.getSingleComponentActive().getFluxDensityWaveform().getDataSeriesCopy();
        File file = tmp.resolve("waveform.gmw").toFile();
        clickMenuAndChoose("Save Waveform", file);
        assertTrue(file.length() > 0);

        onEdt(() -> waveforms.setWaveformTypeCombo("Triangular"));
        assertFalse(Arrays.equals(flux,
                workspace.getSingleComponentActive().getFluxDensityWaveform().getDataSeriesCopy()));
        clickMenuAndChoose("Open Waveform", file);
        assertEquals(4, waveforms.getSelectedIndex());
        assertEquals("1.0E-5", waveforms.saveToWorkspace().getWaveformParametersActive().get("simulationTimeStep"));
        assertArrayEquals(flux, workspace.getSingleComponentActive().getFluxDensityWaveform().getDataSeriesCopy());

        clickStart("Model Component");
        click(waveforms.waveformGecko, "Start/Connect to GeckoCIRCUITS");
        JLabel turnsLabel = find(tab(WindingSinglePanel.class), JLabel.class, l -> "Number of Turns".equals(l.getText()));
        double[] peakFlux = new double[2];
        for (int k = 0; k < 2; k++) {
            int turns = 12 * (k + 1);
            onEdt(() -> find(turnsLabel.getParent(), JSpinner.class, s -> true).setValue(turns));
            click(waveforms.waveformGecko, "Send Inductance to GeckoCIRCUITS", "Start Simulation",
                    "Load Voltage/Current From GeckoCIRCUITS");
            assertEquals(2, peaks("Current")[0], 0.05);
            peakFlux[k] = peaks("Flux Density")[0];
        }
        double saturation = workspace.getSingleComponentActive().core.material.getBmax();
        assertTrue(0 < peakFlux[0] && peakFlux[0] < peakFlux[1] && peakFlux[1] < saturation, Arrays.toString(peakFlux));
        calculateModel();

        clickStart("Design Component");
        List<MagneticComponent> designs = designRun();
        assertFalse(designs.isEmpty());
        for (MagneticComponent design : designs) {
            assertTrue(design.getTotalLosses() > 0, design.createSimulationResultInfo());
        }
        click(waveforms.waveformGecko, "Close GeckoCIRCUITS");
    }

    // ------------------------------------------------------------------ design runs

    /** A design run calculates its component from the ambient temperature of the cooling tab. */
    @Test
    @Order(21)
    void designRunStartsFromTheAmbientTemperature() throws Exception {
        onEdt(() -> SelectComponentModeAction.comboBox.setSelectedItem(MagneticComponentTypes.GENERAL));
        designInductor("E32/16/9", "Litz 100x0.1", 12);
        clickStart("Design Component");
        MagneticComponent comp = designRun().get(0);
        assertEquals(25, comp.th.ambientTemp);
        assertTrue(comp.getResult().getCoreTemperature() > comp.th.ambientTemp, comp.createSimulationResultInfo());
        assertTrue(comp.getResult().getWindingTemperature() > comp.th.ambientTemp, comp.createSimulationResultInfo());
    }

    /** The maximum temperature and fill factor entered on the Start tab reach the workspace. */
    @Test
    @Order(22)
    void startTabMaximumTemperatureAndFillFactorReachTheWorkspace() throws Exception {
        StartPanel start = tab(StartPanel.class);
        onEdt(() -> {
            find(start, JFormattedTextField.class, f -> Double.valueOf(65).equals(f.getValue())).setValue(100.0);
            find(start, JFormattedTextField.class, f -> Double.valueOf(1).equals(f.getValue())).setValue(0.7);
        });
        assertEquals(100, workspace.getMaxTemp());
        assertEquals(0.7, workspace.getMaxFillFactor());
        // in design mode, the nominal inductance at the peak current leaves no minimum to enter
        clickStart("Design Component");
        JCheckBox atPeak = find(start, JCheckBox.class, c -> "Nominal Inductance @Ipeak".equals(c.getText()));
        JFormattedTextField minimum = find(start, JFormattedTextField.class, f -> Double.valueOf(80).equals(f.getValue()));
        onEdt(atPeak::doClick);
        assertFalse(minimum.isEnabled());
        onEdt(atPeak::doClick);
        assertTrue(minimum.isEnabled());
    }

    // ------------------------------------------------------------------ the circuit card in design runs

    /**
     * A two-phase inductor designed at 0.5 mH with a minimum of 80 %: the circuit card hands the simulator the
     * reluctance of 0.4 mH. In model mode, on the two-phase and the three-phase inductor, Load hands each phase the
     * current of its 326 V source over its 100 ohm load, below saturation, and the losses are calculated.
     */
    @Test
    @Order(23)
    void twoPhaseCircuitCardSendsTheMinimumInductance() throws Exception {
        onEdt(() -> SelectComponentModeAction.comboBox.setSelectedItem(MagneticComponentTypes.GENERAL));
        onEdt(() -> SelectComponentModeAction.comboBox.setSelectedItem(MagneticComponentTypes.INDUCTOR));
        clickStart("<html>Two-Phase <i>beta</i></html>");
        WaveformPanel waveforms = tab(WaveformPanel.class);
        onEdt(() -> waveforms.setWaveformTypeCombo("From GeckoCIRCUITS"));
        clickStart("Design Component");
        Path characteristic = Path.of(System.getProperty("user.dir"), "centerReluctanceFlux.nlr");
        Files.deleteIfExists(characteristic);
        click(waveforms.waveformGecko, "Start/Connect to GeckoCIRCUITS",
                "Send/Update Reluctance Model to GeckoCIRCUITS", "Close GeckoCIRCUITS");
        assertTrue(Files.readString(characteristic).contains(String.format("%e", 4 / (0.5e-3 * 0.8))),
                Files.readString(characteristic));
        Files.delete(characteristic);

        for (String phases : List.of("<html>Two-Phase <i>beta</i></html>", "<html>Three-Phase</html>")) {
            clickStart(phases);
            clickStart("Model Component");
            loadFromCircuit("Send/Update Reluctance Model to GeckoCIRCUITS", phases.contains("Two") ? 2 : 3, 3.26);
            if (phases.contains("Two")) {
                MagneticComponent comp = workspace.getSingleComponentActive();
                // the flux density integrated from the 50 Hz winding voltage, u = N Ae dB/dt; the core's flux is not
                // quite a sine
                double induced = peaks("Flux Density")[0] * comp.getN() * comp.core.getLaminatedCrossSectionalArea();
                assertEquals(peaks("Voltage")[0], induced * 2 * Math.PI * 50, 0.5 * peaks("Voltage")[0]);
                // the card's waveform with the phase currents, as an opened waveform file gives it: its flux density
                // stays when the turns change
                float[] flux = comp.getFluxDensityWaveform().getDataSeriesCopy();
                WaveformContext opened = waveforms.saveToWorkspace();
                opened.setCurrents(comp.getPlottableWaveforms().get("Current"));
                JLabel turnsLabel = find(tab(WindingSinglePanel.class), JLabel.class, l -> "Number of Turns".equals(l.getText()));
                JSpinner turns = find(turnsLabel.getParent(), JSpinner.class, s -> true);
                Object n = turns.getValue();
                onEdt(() -> waveforms.loadFromWorkspace(opened));
                onEdt(() -> turns.setValue(2 * (Integer) n));
                assertArrayEquals(flux, workspace.getSingleComponentActive().getFluxDensityWaveform().getDataSeriesCopy());
                onEdt(() -> turns.setValue(n));
            }
            calculateModel();
            click(waveforms.waveformGecko, "Close GeckoCIRCUITS");
            clickStart("Design Component");
        }
    }

    /**
     * A multi-winding part on the circuit card with its default label. In model mode the card builds its model, the
     * model is simulated, and Load reads back the flux on the first winding's leg: twice the turns give
     * half the flux, and the losses are calculated. In design mode the design run reads back the waveforms of the
     * part's winding.
     */
    @Test
    @Order(24)
    void multiWindingCircuitCardModelServesADesignRun() throws Exception {
        onEdt(() -> SelectComponentModeAction.comboBox.setSelectedItem(MagneticComponentTypes.GENERAL));
        clickStart("Model Component");
        WaveformPanel waveforms = tab(WaveformPanel.class);
        onEdt(() -> waveforms.setWaveformTypeCombo("From GeckoCIRCUITS"));
        click(waveforms.waveformGecko, "Start/Connect to GeckoCIRCUITS");
        JLabel turnsLabel = find(tab(WindingMultiPanel.class), JLabel.class, l -> "Turns:".equals(l.getText()));
        double[] peakFlux = new double[2];
        for (int turns = 1; turns <= 2; turns++) {
            int n = turns;
            onEdt(() -> find(turnsLabel.getParent(), JSpinner.class, s -> true).setValue(n));
            // the model exists after the first pass: its update asks before it overwrites
            SwingUtilities.invokeLater(find(waveforms.waveformGecko, JButton.class,
                    b -> "Update / Create Model".equals(b.getText()))::doClick);
            if (turns > 1) {
                onEdt(waitForShown(JButton.class, b -> "Yes".equals(b.getText()))::doClick);
            }
            click(waveforms.waveformGecko, "Start Simulation", "Load Voltage/Current From GeckoCIRCUITS");
            InductorGeneral<?> comp = (InductorGeneral<?>) workspace.getSingleComponentActive();
            String leg = comp.getCircuitsReluctances().get(0).leg.name();
            assertEquals(n, comp.getCircuitsReluctances().get(0).turns);
            for (float value : comp.getRelevantWaveforms().get("flux" + leg).getDataSeriesCopy()) {
                peakFlux[turns - 1] = Math.max(peakFlux[turns - 1], Math.abs(value));
            }
        }
        assertTrue(peakFlux[0] > 0);
        assertEquals(peakFlux[0] / 2, peakFlux[1], 1e-3 * peakFlux[0]);

        MagneticComponent comp = calculateModel();
        assertTrue(comp.getResult().getCoreLosses() > 0, comp.createSimulationResultInfo());
        assertTrue(comp.getTotalLosses() > comp.getResult().getCoreLosses(), comp.createSimulationResultInfo());

        clickStart("Design Component");
        click(waveforms.waveformGecko, "Update / Create Model", "Start Simulation");
        List<MagneticComponent> designs = designRun();
        assertEquals(1, designs.size());
        assertTrue(designs.get(0).getTotalLosses() > 0, designs.get(0).createSimulationResultInfo());
        click(waveforms.waveformGecko, "Close GeckoCIRCUITS");
        for (String leg : List.of("LEFT", "CENTER", "RIGHT")) {
            Files.deleteIfExists(Path.of(System.getProperty("user.dir"), leg + ".nlr"));
        }
    }

    /**
     * A common-mode choke on the circuit card in model mode: Load hands each winding the current of its 100 V source
     * over its winding resistance and 100 ohm load, below saturation, and the losses are calculated.
     */
    @Test
    @Order(25)
    void commonModeChokeCircuitCardLoadsEachWindingsCurrent() throws Exception {
        onEdt(() -> SelectComponentModeAction.comboBox.setSelectedItem(MagneticComponentTypes.CM_CHOKE));
        clickStart("Model Component");
        loadFromCircuit("Send / Update Common Mode Choke to GeckoCIRCUITS", 2, 1);
        calculateModel();
        click(tab(WaveformPanel.class).waveformGecko, "Close GeckoCIRCUITS");
    }

    // ------------------------------------------------------------------ the user's hand

    /** An inductor with the core, wire and turns chosen in the core and windings tabs. */
    static void designInductor(String core, String wire, int turns) throws Exception {
        onEdt(() -> SelectComponentModeAction.comboBox.setSelectedItem(MagneticComponentTypes.INDUCTOR));
        CorePanel corePanel = tab(CorePanel.class);
        onEdt(() -> assertTrue(corePanel.selectNodeTreeCoreTypeByName(core), core));
        WindingSinglePanel windings = tab(WindingSinglePanel.class);
        onEdt(() -> {
            String shape = wire.startsWith("Litz") ? "Litz Round" : "Solid Round";
            select(tree(windings, "Winding Types"), o -> o instanceof WindingShape && shape.equals(((WindingShape) o).name));
            select(tree(windings, "Wires"), o -> o instanceof WindingGeometry && wire.equals(((WindingGeometry) o).name));
            JLabel label = find(windings, JLabel.class, l -> "Number of Turns".equals(l.getText()));
            find(label.getParent(), JSpinner.class, s -> true).setValue(turns);
        });
        MagneticComponent comp = workspace.getSingleComponentActive();
        assertEquals(core, comp.core.name);
        assertEquals(turns, comp.getN());
    }

    /** Clicks a radio button of the Start tab. */
    static void clickStart(String button) throws Exception {
        onEdt(find(tab(StartPanel.class), JRadioButton.class, b -> button.equals(b.getText()))::doClick);
    }

    /** Clicks the buttons, in turn, on the event thread. */
    static void click(Container parent, String... buttons) throws Exception {
        for (String text : buttons) {
            onEdt(find(parent, JButton.class, b -> text.equals(b.getText()))::doClick);
        }
    }

    /** Calculate on the results tab in design mode, and OK on its progress dialog: the design results. */
    static List<MagneticComponent> designRun() throws Exception {
        ResultsPanel results = tab(ResultsPanel.class);
        SwingUtilities.invokeLater(find(results.resultsCalculatePanel, JButton.class, b -> true)::doClick);
        JButton ok = waitForShown(JButton.class,
                b -> "OK".equals(b.getText()) && SwingUtilities.getWindowAncestor(b) instanceof ProgressDialogDesign);
        onEdt(ok::doClick);
        return workspace.magComponentDesignResults;
    }

    /**
     * The circuit card chosen on the waveforms tab at a step width of 1 us, then Start, the send button, Start
     * Simulation and Load: the window plots the current of each winding, and flux densities above zero and below
     * the core material's saturation.
     */
    static void loadFromCircuit(String send, int windings, double current) throws Exception {
        WaveformPanel waveforms = tab(WaveformPanel.class);
        onEdt(() -> {
            waveforms.setWaveformTypeCombo("From GeckoCIRCUITS");
            waveforms.setWaveformParameter("simulationTimeStep", 1e-6);
        });
        click(waveforms.waveformGecko, "Start/Connect to GeckoCIRCUITS", send, "Start Simulation",
                "Load Voltage/Current From GeckoCIRCUITS");
        assertEquals(windings, peaks("Current").length);
        for (double peak : peaks("Current")) {
            assertEquals(current, peak, 0.02 * current);
        }
        for (double flux : peaks("Flux Density")) {
            assertTrue(0 < flux && flux < workspace.getSingleComponentActive().core.material.getBmax(), "" + flux);
        }
    }

    /**
     * Calculate on the results tab in model mode, once the losses show: they are finite and above zero, and the
     * core and windings are warmer than the ambient.
     */
    static MagneticComponent calculateModel() throws Exception {
        MagneticComponent comp = workspace.getSingleComponentActive();
        ResultsPanel results = tab(ResultsPanel.class);
        SwingUtilities.invokeLater(find(results.resultsCalculatePanel, JButton.class, b -> true)::doClick);
        waitFor(() -> labelTexts(results, new ArrayList<>()).contains(String.format("%.3f", comp.getTotalLosses()))
                && comp.getTotalLosses() > 0 ? comp : null);
        assertTrue(Double.isFinite(comp.getTotalLosses()), comp.createSimulationResultInfo());
        assertTrue(comp.getResult().getCoreTemperature() > comp.th.ambientTemp, comp.createSimulationResultInfo());
        assertTrue(comp.getResult().getWindingTemperature() > comp.th.ambientTemp, comp.createSimulationResultInfo());
        return comp;
    }

    /** The largest magnitude of each waveform the window plots for the component under a title that starts so. */
    static double[] peaks(String title) {
        Map<String, List<Waveform>> plotted = workspace.getSingleComponentActive().getPlottableWaveforms();
        return plotted.entrySet().stream().filter(e -> e.getKey().startsWith(title))
                .flatMap(e -> e.getValue().stream()).mapToDouble(Waveform::getAbsMax).toArray();
    }

    /** Clicks a File menu item and answers its file chooser with the file. */
    static void clickMenuAndChoose(String item, File file) throws Exception {
        JMenuItem menuItem = find(window.getJMenuBar().getMenu(0).getPopupMenu(), JMenuItem.class,
                m -> item.equals(m.getText()));
        SwingUtilities.invokeLater(menuItem::doClick);
        JFileChooser chooser = waitForShown(JFileChooser.class, f -> item.equals(f.getDialogTitle()));
        onEdt(() -> {
            chooser.setSelectedFile(file);
            chooser.approveSelection();
        });
    }

    static <T extends Component> T tab(Class<T> type) throws Exception {
        JTabbedPane tabs = find(window, JTabbedPane.class, t -> true);
        for (int i = 0; i < tabs.getTabCount(); i++) {
            if (type.isInstance(tabs.getComponentAt(i))) {
                return type.cast(tabs.getComponentAt(i));
            }
        }
        fail("no tab " + type.getSimpleName());
        return null;
    }

    /** Lets the event thread run what is queued: the window defers the core's first event. */
    static void idle() throws Exception {
        for (int i = 0; i < 3; i++) {
            SwingUtilities.invokeAndWait(() -> { });
        }
    }

    static void onEdt(Runnable r) throws Exception {
        SwingUtilities.invokeAndWait(r);
        idle();
    }

    static <T> T waitFor(Callable<T> c) throws Exception {
        for (int i = 0; i < 600; i++) {
            T t = c.call();
            if (t != null) {
                return t;
            }
            Thread.sleep(100);
        }
        fail("timed out");
        return null;
    }

    /** The first component of the type that passes the test in a showing window, once one shows. */
    static <T> T waitForShown(Class<T> type, Predicate<T> p) throws Exception {
        return waitFor(() -> {
            for (Window w : Window.getWindows()) {
                T found = w.isShowing() ? find(w, type, p) : null;
                if (found != null) {
                    return found;
                }
            }
            return null;
        });
    }

    static List<String> labelTexts(Container parent, List<String> texts) {
        for (Component c : parent.getComponents()) {
            if (c instanceof JLabel) {
                texts.add(((JLabel) c).getText());
            } else if (c instanceof Container) {
                labelTexts((Container) c, texts);
            }
        }
        return texts;
    }

    static <T> T find(Container parent, Class<T> type, Predicate<T> p) {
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

    static JTree tree(Container parent, String root) {
        return find(parent, JTree.class,
                t -> root.equals(((DefaultMutableTreeNode) t.getModel().getRoot()).getUserObject()));
    }

    static void select(JTree tree, Predicate<Object> p) {
        Enumeration<TreeNode> nodes = ((DefaultMutableTreeNode) tree.getModel().getRoot()).breadthFirstEnumeration();
        while (nodes.hasMoreElements()) {
            DefaultMutableTreeNode node = (DefaultMutableTreeNode) nodes.nextElement();
            if (p.test(node.getUserObject())) {
                tree.setSelectionPath(new TreePath(node.getPath()));
                return;
            }
        }
        fail("no such node");
    }
}

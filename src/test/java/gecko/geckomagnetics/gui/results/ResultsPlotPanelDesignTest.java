/*
 * Creates two default inductors in one workspace and gives both the default sinusoidal waveform,
 * but calculates the losses of only the second one. The list of designs is passed to the design
 * scatter plot of a results panel, and the test checks that each design becomes a point with boxed
 * volume on x and total losses on y. It then builds a click on the second point and hands it
 * straight to the chart panel's mouse listeners. Afterwards the output panel must show that
 * design's total losses to three decimals.
 */
package gecko.geckomagnetics.gui.results;

import gecko.geckomagnetics.ThermalData;
import gecko.geckomagnetics.Workspace;
import gecko.geckomagnetics.WorkspaceGlobalStuffImpl;
import gecko.geckomagnetics.gui.cores.CorePanel;
import gecko.geckomagnetics.gui.guielements.MagneticComponentTypes;
import gecko.geckomagnetics.gui.waveforms.WaveformSinusoidal;
import gecko.geckomagnetics.gui.windings.WindingSinglePanel;
import gecko.geckomagnetics.magcomponent.MagneticComponent;

import java.awt.Component;
import java.awt.Container;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.JLabel;

import org.jfree.chart.ChartMouseEvent;
import org.jfree.chart.ChartMouseListener;
import org.jfree.chart.ChartPanel;
import org.jfree.chart.entity.XYItemEntity;
import org.jfree.data.xy.XYDataset;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import static org.junit.jupiter.api.Assertions.*;

/**
 * The design results in the results tab: each design is a point of the scatter plot, and picking
 * a point shows the losses of that design in the output panel.
 */
class ResultsPlotPanelDesignTest {

    @TempDir
    Path tmp;

    @Test
    void pickingAPointShowsThatDesign() throws Exception {
        File dir = tmp.resolve("MagDB_database").toFile();
        Files.createDirectories(dir.toPath());
        Workspace workspace = new Workspace(dir);
        WaveformSinusoidal card = new WaveformSinusoidal();
        card.setDefaultValues();
        List<MagneticComponent> designs = new ArrayList<>();
        // The waveform is applied with true for the first design only and false for the second.
        for (int i = 0; i < 2; i++) {
            MagneticComponent design = workspace.createNewSinglePhaseInductor(
                    new CorePanel(MagneticComponentTypes.INDUCTOR, 1).getModelContexts(),
                    new WindingSinglePanel().getWindingContexts(), ThermalData.getDefault());
            card.applyWaveform(design, i == 0);
            designs.add(design);
        }
        // only the second design is calculated
        designs.get(1).calculateLossesNoThermalModel(20);
        // The calculated design must have positive losses, so that finding its value later cannot
        // be confused with an empty result.
        assertTrue(designs.get(1).getTotalLosses() > 0);

        ResultsPanel resultsPanel = new ResultsPanel(WorkspaceGlobalStuffImpl.createDefault());
        resultsPanel.setModelInductorOption(false);
        // All designs are passed, including the one whose losses were never calculated.
        resultsPanel.resultsPlotPanelDesign.updateScatterPlotData(designs);

        ChartPanel chartPanel = find(resultsPanel.resultsPlotPanelDesign, ChartPanel.class);
        XYDataset dataset = chartPanel.getChart().getXYPlot().getDataset();
        // Both designs become points in series 0, the uncalculated one included.
        assertEquals(2, dataset.getItemCount(0));
        // Item 1 of series 0 is the second, calculated design: its total losses as y and its boxed
        // volume as x.
        assertEquals(designs.get(1).getTotalLosses(), dataset.getYValue(0, 1), 1e-12);
        assertEquals(designs.get(1).calculateBoxedVolume(), dataset.getXValue(0, 1), 1e-12);

        // The click at (10, 10) falls inside the 4×4 entity rectangle at (8, 8) that is attached
        // to the pick event below.
        MouseEvent click = new MouseEvent(chartPanel, MouseEvent.MOUSE_CLICKED, 0, 0, 10, 10, 1, false);
        // The picked entity is item 1 of series 0, the calculated design.
        ChartMouseEvent pick = new ChartMouseEvent(chartPanel.getChart(), click,
                new XYItemEntity(new Rectangle(8, 8, 4, 4), dataset, 0, 1, null, null));
        // Every registered chart mouse listener is called directly, so no real mouse event or
        // visible window is needed.
        Arrays.stream(chartPanel.getListeners(ChartMouseListener.class))
                .forEach(l -> ((ChartMouseListener) l).chartMouseClicked(pick));

        List<String> shown = labelTexts(resultsPanel.resultsOutputPanel, new ArrayList<>());
        assertTrue(shown.contains(String.format("%.3f", designs.get(1).getTotalLosses())), shown.toString());
    }

    /**
     * Depth-first search in component order that returns the first component of the type. It
     * returns null when none is found, and a match is never searched inside.
     */
    private static <T> T find(Container parent, Class<T> type) {
        for (Component c : parent.getComponents()) {
            if (type.isInstance(c)) {
                return type.cast(c);
            }
            if (c instanceof Container) {
                T found = find((Container) c, type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * Same label walk as in the overview test: depth first, without looking inside labels.
     */
    private static List<String> labelTexts(Container parent, List<String> texts) {
        for (Component c : parent.getComponents()) {
            if (c instanceof JLabel) {
                texts.add(((JLabel) c).getText());
            } else if (c instanceof Container) {
                labelTexts((Container) c, texts);
            }
        }
        return texts;
    }
}

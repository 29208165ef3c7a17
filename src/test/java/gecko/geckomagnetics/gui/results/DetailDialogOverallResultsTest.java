/*
 * Builds a single-phase inductor from the default core, winding and cooling of the panels, applies
 * the default sinusoidal waveform, and runs the loss calculation through the losses worker until
 * it finishes. It then opens the single-component results window and collects the texts of all
 * labels under the overall results panel. Total, core and winding losses, each rounded to three
 * decimals, must appear among them.
 */
package gecko.geckomagnetics.gui.results;

import gecko.geckomagnetics.ThermalData;
import gecko.geckomagnetics.Workspace;
import gecko.geckomagnetics.gui.cores.CorePanel;
import gecko.geckomagnetics.gui.guielements.MagneticComponentTypes;
import gecko.geckomagnetics.gui.waveforms.WaveformSinusoidal;
import gecko.geckomagnetics.gui.windings.WindingSinglePanel;
import gecko.geckomagnetics.magcomponent.MagneticComponent;

import java.awt.Component;
import java.awt.Container;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JLabel;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import static org.junit.jupiter.api.Assertions.*;

/**
 * The results overview of the single-component results window shows the losses that the model
 * calculation gave the component.
 */
class DetailDialogOverallResultsTest {

    @TempDir
    Path tmp;

    @Test
    void overviewShowsTheLossesOfTheCalculatedInductor() throws Exception {
        // A fresh empty database directory under the test's temporary folder gives the workspace
        // its database location.
        File dir = tmp.resolve("MagDB_database").toFile();
        Files.createDirectories(dir.toPath());
        // the default core, winding and cooling of the panels, with the default sinusoidal waveform
        MagneticComponent inductor = new Workspace(dir).createNewSinglePhaseInductor(
                new CorePanel(MagneticComponentTypes.INDUCTOR, 1).getModelContexts(),
                new WindingSinglePanel().getWindingContexts(), ThermalData.getDefault());
        WaveformSinusoidal card = new WaveformSinusoidal();
        card.setDefaultValues();
        card.applyWaveform(inductor, false);
        LossesWorkerModel worker = new LossesWorkerModel(inductor, 20, true);
        worker.execute();
        // get blocks until the worker has finished, so the losses read below are those of the
        // finished calculation.
        worker.get();
        // The losses must be positive before their labels are looked for, so that a label showing
        // zero cannot pass.
        assertTrue(inductor.getTotalLosses() > 0);
        assertTrue(inductor.getCoreLosses() > 0);

        SingleComponentResultsWindow window = new SingleComponentResultsWindow("Results", inductor);
        List<String> shown = labelTexts(window.overallResults.resultsOutputPanel, new ArrayList<>());
        // The expected text is formatted with "%.3f", so the label has to show exactly that
        // string, not just a nearby number.
        assertTrue(shown.contains(String.format("%.3f", inductor.getTotalLosses())), shown.toString());
        assertTrue(shown.contains(String.format("%.3f", inductor.getCoreLosses())), shown.toString());
        assertTrue(shown.contains(String.format("%.3f", inductor.getTotalWindingLosses())), shown.toString());
        window.dispose();
    }

    /**
     * Walks the component tree depth first and appends the text of each JLabel it meets. A label's
     * own children are never searched, because the JLabel test comes before the Container test.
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

/*
 * Plots two titled groups of waveforms, two currents and one voltage, in a panel shown in an
 * 800×800 frame. It first checks the model of the plot: one diagram per title, and each diagram
 * holding a curve for every one of the three signals. It then saves the view as a PNG and counts
 * pixels near the curve colours in bands of rows, which shows which curves each diagram actually
 * draws.
 */
package gecko.geckomagnetics.gui.plots;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import gecko.geckocircuits.newscope.AbstractDiagram;
import gecko.geckocircuits.newscope.GraferV4;
import gecko.geckomagnetics.waveforms.Waveform;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;
import javax.swing.JFrame;

import org.junit.jupiter.api.Test;

class Plot2DPanelTest {

    /**
     * The 100 samples lie 0.1 ms apart and follow a sawtooth that repeats every 10 samples, from
     * the value up to 9 % above it; for value 2 the samples run 2, 2.02, …, 2.18 and then start
     * again, so every curve is visible and not flat on the axis.
     */
    private static Waveform line(String name, Waveform.UnitType type, float value) {
        double[] time = new double[100];
        float[] data = new float[100];
        for (int i = 0; i < time.length; i++) {
            time[i] = i * 1e-4;
            data[i] = value + (i % 10) * 0.01f * value;
        }
        return new Waveform(name, type, time, data);
    }

    /** Pixels close to the colour in the rows [fromRow, toRow). */
    private static int count(BufferedImage image, int rgb, int fromRow, int toRow) {
        int n = 0;
        for (int y = fromRow; y < toRow; y++) {
            for (int x = 0; x < image.getWidth(); x++) {
                int p = image.getRGB(x, y);
                int dr = ((p >> 16) & 0xff) - ((rgb >> 16) & 0xff);
                int dg = ((p >> 8) & 0xff) - ((rgb >> 8) & 0xff);
                int db = (p & 0xff) - (rgb & 0xff);
                // Squared RGB distance below 3600 counts a pixel as near the colour, which allows
                // for anti-aliased edges; pure red against pure green is far outside this.
                if (dr * dr + dg * dg + db * db < 60 * 60) {
                    n++;
                }
            }
        }
        return n;
    }

    @Test
    void eachTitleGetsADiagramShowingOnlyItsOwnCurves() throws Exception {
        Plot2DPanel panel = new Plot2DPanel();
        JFrame frame = new JFrame();
        frame.add(panel);
        frame.pack();
        frame.setSize(800, 800);
        frame.validate();

        Map<String, List<Waveform>> waveforms = new LinkedHashMap<>();
        waveforms.put("Currents", List.of(line("I1", Waveform.UnitType.CURRENT, 1f),
                line("I2", Waveform.UnitType.CURRENT, 2f)));
        waveforms.put("Voltages", List.of(line("U", Waveform.UnitType.VOLTAGE, 5f)));
        panel.plot(waveforms);

        // The panel's first grafer holds every diagram that plot created.
        GraferV4 grafer = panel._graferPanel._grafer.get(0);
        List<AbstractDiagram> diagrams = grafer._manager.getDiagrams();
        assertEquals(2, diagrams.size());
        for (AbstractDiagram diagram : diagrams) {
            // Every diagram holds a curve for each of the three signals, so only the pixel counts
            // below can show which curves a diagram really draws.
            assertEquals(3, diagram.getCurves().size(), "one curve per signal in every diagram");
        }

        Path png = Files.createTempFile("plot", ".png");
        panel.savePlotViewToPNGFile(png.toFile());
        BufferedImage image = ImageIO.read(new File(png.toString()));
        Files.delete(png);
        // The two diagrams share the height above the x axis and the legend, which shows all three
        // colours; each is read away from the gap between them.
        int upperEnd = image.getHeight() * 44 / 100;
        // The lower diagram is read from 48 % to 88 % of the height, which leaves out the band
        // around the boundary and the bottom rows with the x axis and the legend.
        int lowerStart = image.getHeight() * 48 / 100;
        int lowerEnd = image.getHeight() * 88 / 100;
        int red = 0xff0000, green = 0x00ff00, blue = 0x0000ff;
        assertTrue(count(image, red, 0, upperEnd) > 50, "I1 drawn in red in the upper diagram");
        assertTrue(count(image, green, 0, upperEnd) > 50, "I2 drawn in green in the upper diagram");
        // Not a single blue pixel may appear in the upper band, so any trace of U there fails the
        // test.
        assertEquals(0, count(image, blue, 0, upperEnd), "U switched off in the upper diagram");
        assertTrue(count(image, blue, lowerStart, lowerEnd) > 50, "U drawn in blue in the lower diagram");
        assertEquals(0, count(image, red, lowerStart, lowerEnd) + count(image, green, lowerStart, lowerEnd),
                "the currents switched off in the lower diagram");
        // Disposing of the frame frees its native window once the image has been read.
        frame.dispose();
    }
}

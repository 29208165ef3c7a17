/*
 * Draws one stacked bar chart of three loss components twice into equal images, first with the
 * totals shown and then with them switched off on the chart's renderer. Every pixel that differs
 * between the two images has to belong to the total label, so each one must lie inside the plot's
 * data area and above the top of the stack.
 */
package gecko.geckomagnetics.gui.plots;

import static org.junit.jupiter.api.Assertions.assertTrue;

import gecko.geckomagnetics.gui.plots.StackedBarPlot.CategoryDatasetValue;
import gecko.geckomagnetics.gui.plots.StackedBarPlot.CategoryDatasetValue.DatasetSerie;
import java.awt.Graphics2D;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.util.List;
import org.jfree.chart.ChartRenderingInfo;
import org.jfree.chart.JFreeChart;
import org.jfree.chart.plot.CategoryPlot;
import org.jfree.data.category.CategoryDataset;
import org.junit.jupiter.api.Test;

class StackedBarPlotTest {

    private static BufferedImage draw(JFreeChart chart, ChartRenderingInfo info) {
        // Both drawings use the same fixed 400×300 size, so the layout is the same and the images
        // can be compared pixel by pixel.
        BufferedImage img = new BufferedImage(400, 300, BufferedImage.TYPE_INT_RGB);
        Graphics2D g2 = img.createGraphics();
        chart.draw(g2, new Rectangle2D.Double(0, 0, 400, 300), info);
        g2.dispose();
        return img;
    }

    @Test
    void lossChartWritesEachStacksTotalAboveItsBar() {
        CategoryDataset ds = StackedBarPlot.createDataset(List.of(new CategoryDatasetValue("Winding 1",
                List.of(new DatasetSerie("DC", 2), new DatasetSerie("AC", 1), new DatasetSerie("Prox", 0.5)))));
        JFreeChart chart = StackedBarPlot.createStackedBarChart("Losses by Component", "", "Losses", ds);
        CategoryPlot plot = chart.getCategoryPlot();
        ChartRenderingInfo info = new ChartRenderingInfo();
        // The rendering info records the data area of the first drawing, which is needed to locate
        // the bar's top.
        BufferedImage withTotal = draw(chart, info);
        ((ExtendedStackedBarRenderer) plot.getRenderer()).showTotal(false);
        // No rendering info is needed this time; the data area from the first drawing is reused.
        BufferedImage without = draw(chart, null);

        Rectangle2D area = info.getPlotInfo().getDataArea();
        // The stack's top in screen coordinates: 2 + 1 + 0.5 = 3.5. Screen y grows downwards, so
        // "above the bar" means a smaller y.
        double barTop = plot.getRangeAxis().valueToJava2D(3.5, area, plot.getRangeAxisEdge());
        int differing = 0;
        for (int y = 0; y < 300; y++) {
            for (int x = 0; x < 400; x++) {
                if (withTotal.getRGB(x, y) != without.getRGB(x, y)) {
                    differing++;
                    assertTrue(y < barTop && area.contains(x, y), "total drawn at " + x + "," + y);
                }
            }
        }
        // At least one differing pixel is required, so that a total that is never drawn cannot
        // pass the loop trivially.
        assertTrue(differing > 0, "no total drawn");
    }
}

/*
 * Builds a Swing panel holding a JFreeChart scatter chart of an XYDataset, with crosshairs that
 * snap to data points, panning, mouse-wheel zoom and one shared number format on both axes. The
 * constructor first configures the chart in createScatterChart, then wraps it with
 * createScatterPanel, which also applies the current chart theme, and places the result in the
 * centre of a BorderLayout. getXYPlot reaches the plot through the public chartPanel field, so
 * replacing that field changes which chart it returns.
 */
package gecko.geckomagnetics.gui.plots;

import gecko.geckomagnetics.gui.guielements.DoubleFormat;

import java.awt.BorderLayout;
import java.text.NumberFormat;

import javax.swing.JPanel;

import org.jfree.chart.ChartFactory;
import org.jfree.chart.ChartPanel;
import org.jfree.chart.ChartUtilities;
import org.jfree.chart.JFreeChart;
import org.jfree.chart.axis.NumberAxis;
import org.jfree.chart.plot.PlotOrientation;
import org.jfree.chart.plot.XYPlot;
import org.jfree.data.xy.XYDataset;

public class ScatterPlot extends JPanel
{
    public ChartPanel chartPanel;

    private final JFreeChart chart;

    public ScatterPlot(String title, String x_label, String y_label, XYDataset dataset) {
        super(new BorderLayout());
        chart = createScatterChart(title, x_label, y_label, dataset);

        // The cast holds because createScatterPanel always returns a ChartPanel.
        chartPanel = (ChartPanel) createScatterPanel(chart);

        // Lifting the maximum draw size stops ChartPanel from rendering at a capped size and
        // scaling the image up on large panels.
        chartPanel.setMaximumDrawHeight(Integer.MAX_VALUE);
        chartPanel.setMaximumDrawWidth(Integer.MAX_VALUE);

        add(chartPanel, BorderLayout.CENTER);
    }


    private static JFreeChart createScatterChart(String title, String x_label, String y_label, XYDataset dataset) {

        final JFreeChart jFreeChart = ChartFactory.createScatterPlot(
                title,
                x_label,
                y_label,
                dataset,
                PlotOrientation.VERTICAL,
                true,
                true,
                false
        );

        XYPlot xyPlot = (XYPlot) jFreeChart.getPlot();

        xyPlot.setDomainCrosshairVisible(true);
        // Locking on data makes each crosshair jump to the nearest data point rather than follow
        // the mouse position.
        xyPlot.setDomainCrosshairLockedOnData(true);

        xyPlot.setRangeCrosshairVisible(true);
        xyPlot.setRangeCrosshairLockedOnData(true);

        xyPlot.setDomainZeroBaselineVisible(false);
        xyPlot.setRangeZeroBaselineVisible(false);

        xyPlot.setDomainPannable(true);
        xyPlot.setRangePannable(true);

        xyPlot.setNoDataMessage("No data available");
        NumberAxis numberAxisX = (NumberAxis) xyPlot.getDomainAxis();
        NumberAxis numberAxisY = (NumberAxis) xyPlot.getRangeAxis();

        // Only the x axis drops zero from its auto range, so data far from the origin fills the
        // width; the y axis keeps the library default.
        numberAxisX.setAutoRangeIncludesZero(false);

        NumberFormat numberFormat = new DoubleFormat(3);
        numberAxisX.setNumberFormatOverride(numberFormat);
        numberAxisY.setNumberFormatOverride(numberFormat);

        return jFreeChart;
    }

    public static JPanel createScatterPanel(JFreeChart jFreeChart) {
        ChartUtilities.applyCurrentTheme(jFreeChart);
        final ChartPanel chartPanel = new ChartPanel(jFreeChart);
        chartPanel.setMouseWheelEnabled(true);
        return chartPanel;
    }

    public XYPlot getXYPlot() {
        return (XYPlot) chartPanel.getChart().getPlot();
    }

}

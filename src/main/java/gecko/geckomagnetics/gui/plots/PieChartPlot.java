/*
 * Wraps a JFreeChart pie chart in a panel. createDataset builds a dataset from name/value pairs,
 * and the constructor turns it, through createPieChartPanel and createPieChart, into a ChartPanel
 * with a styled plot. getPlot hands out that plot for later changes. The chart has no legend, a
 * tooltip for each section and labels giving name, value and percentage.
 */
package gecko.geckomagnetics.gui.plots;

import gecko.geckomagnetics.gui.guielements.DoubleFormat;

import java.awt.BorderLayout;
import java.text.NumberFormat;
import java.util.List;

import javax.swing.JPanel;

import org.jfree.chart.ChartFactory;
import org.jfree.chart.ChartPanel;
import org.jfree.chart.ChartUtilities;
import org.jfree.chart.JFreeChart;
import org.jfree.chart.labels.StandardPieSectionLabelGenerator;
import org.jfree.chart.labels.StandardPieToolTipGenerator;
import org.jfree.chart.plot.PiePlot;
import org.jfree.data.general.DefaultPieDataset;
import org.jfree.data.general.PieDataset;

public class PieChartPlot extends JPanel {

    ChartPanel chartPanel;
    JPanel parent;

    public PieChartPlot(JPanel parent, String title, PieDataset dataset) {
        super(new BorderLayout());
        this.parent = parent;
        // The cast holds because createPieChartPanel always returns a ChartPanel.
        chartPanel = (ChartPanel) createPieChartPanel(title, dataset);
        //Lift the maximum draw size so the chart is drawn at the full panel size
        chartPanel.setMaximumDrawHeight(Integer.MAX_VALUE);
        chartPanel.setMaximumDrawWidth(Integer.MAX_VALUE);
        add(chartPanel, BorderLayout.CENTER);
        // Only the given parent is repainted; this panel is not added to it here.
        parent.repaint();
    }

    public static PieDataset createDataset(List<PieDatasetValue> values) {
        DefaultPieDataset dataset = new DefaultPieDataset();
        for (PieDatasetValue value : values) {
            // DefaultPieDataset keys sections by name, so a repeated name overwrites the earlier
            // value instead of adding a section; section order follows the list.
            dataset.setValue(value.name, value.value);
        }
        return dataset;
    }

    public static class PieDatasetValue {

        String name;
        double value;

        public PieDatasetValue(String name, double value) {
            this.name = name;
            this.value = value;
        }

    }

    private static JFreeChart createPieChart(final String title, final PieDataset dataset) {
        final JFreeChart jFreeChart = ChartFactory.createPieChart(title, dataset, false, //Legend
                true, //tool tip
                false);

        PiePlot plot = (PiePlot) jFreeChart.getPlot();
        plot.setSectionOutlinesVisible(true);
        plot.setNoDataMessage("No data available");
        plot.setCircular(true);
        plot.setLabelGap(0.02);
        NumberFormat numberFormat = new DoubleFormat(3);
        NumberFormat numberFormatPercent = NumberFormat.getPercentInstance();
        numberFormatPercent.setMaximumFractionDigits(3);
        // {0}, {1} and {2} are the section name, its value and its share; the percent format
        // allows three decimals, so a share of 0.12345 shows as 12.345%.
        plot.setLabelGenerator(new StandardPieSectionLabelGenerator("{0}:\n({1}, {2})", numberFormat, numberFormatPercent));
        plot.setToolTipGenerator(new StandardPieToolTipGenerator("{0}: ({1}, {2})", numberFormat, numberFormatPercent));
        plot.setLegendLabelGenerator(new StandardPieSectionLabelGenerator());

        return jFreeChart;
    }

    private static JPanel createPieChartPanel(final String chartTitle, final PieDataset dataset) {
        final JFreeChart jFreeChart = createPieChart(chartTitle, dataset);
        ChartUtilities.applyCurrentTheme(jFreeChart);
        final ChartPanel chartPanel = new ChartPanel(jFreeChart);
        // The mouse wheel zooms the chart.
        chartPanel.setMouseWheelEnabled(true);
        return chartPanel;
    }

    public PiePlot getPlot() {
        return (PiePlot) chartPanel.getChart().getPlot();
    }

}

/*
 * Turns named categories, each holding named series values, into a JFreeChart stacked bar chart
 * inside a Swing panel. createDataset builds the CategoryDataset, and createStackedBarChart
 * configures the chart with value labels on each segment, tooltips and a shared number format. The
 * private createStackedBarChartPanel applies the theme and wraps the chart in a ChartPanel with
 * mouse-wheel zoom. The constructor places that panel in the centre and asks the given parent to
 * repaint.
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
import org.jfree.chart.axis.NumberAxis;
import org.jfree.chart.axis.ValueAxis;
import org.jfree.chart.labels.StandardCategoryItemLabelGenerator;
import org.jfree.chart.labels.StandardCategoryToolTipGenerator;
import org.jfree.chart.plot.CategoryPlot;
import org.jfree.chart.plot.PlotOrientation;
import org.jfree.data.category.CategoryDataset;
import org.jfree.data.category.DefaultCategoryDataset;
import org.jfree.data.general.Dataset;

public class StackedBarPlot extends JPanel {
    public ChartPanel chartPanel;
    JPanel parent;

    public StackedBarPlot(JPanel parent, String title, String x_label, String y_label, Dataset dataset) {
        super(new BorderLayout());
        this.parent = parent;

        // The cast holds because createStackedBarChartPanel always returns a ChartPanel.
        chartPanel = (ChartPanel) createStackedBarChartPanel(title, x_label, y_label, dataset);

        chartPanel.setMaximumDrawHeight(Integer.MAX_VALUE);
        chartPanel.setMaximumDrawWidth(Integer.MAX_VALUE);

        add(chartPanel, BorderLayout.CENTER);
        parent.repaint();
    }

    /**
     * One bar of the chart: name is the category on the x axis, and each DatasetSerie becomes one
     * stacked segment of that bar.
     */
    public static class CategoryDatasetValue {
        public static class DatasetSerie {
            public final String name;
            public final double value;

            public DatasetSerie(String name, double value) {
                this.name = name;
                this.value = value;
            }
        }

        String name;
        List<DatasetSerie> series;

        public CategoryDatasetValue(String name, List<DatasetSerie> series) {
            this.name = name;
            this.series = series;
        }
    }

    /**
     * Each serie value goes in with the serie name as row key and the category name as column key.
     * For example, two categories that each hold series "a" and "b" yield two bars of two segments
     * each, coloured per serie. An empty list gives an empty dataset, which the chart shows as its
     * no-data message. A repeated serie name within one category overwrites the earlier value.
     */
    public static CategoryDataset createDataset(List<CategoryDatasetValue> values) {

        final DefaultCategoryDataset dataset = new DefaultCategoryDataset();

        for (CategoryDatasetValue value : values)
            for (CategoryDatasetValue.DatasetSerie serie : value.series)
                dataset.addValue(serie.value, serie.name, value.name);

        return dataset;
    }

    /**
     * The dataset must be a CategoryDataset, or the cast below throws ClassCastException.
     */
    public static JFreeChart createStackedBarChart(String title, String x_label, String y_label, Dataset dataset) {

        final JFreeChart jFreeChart = ChartFactory.createStackedBarChart(
                title,
                x_label,
                y_label,
                (CategoryDataset) dataset,
                PlotOrientation.VERTICAL,
                true,
                false,
                false
        );

        CategoryPlot categoryPlot = jFreeChart.getCategoryPlot();

        ExtendedStackedBarRenderer extendedStackedBarRenderer = new ExtendedStackedBarRenderer();
        NumberFormat numberFormat = new DoubleFormat(3);

        extendedStackedBarRenderer.setBaseItemLabelsVisible(true);
        // Pattern {2} labels each segment with its value only; the tooltip pattern shows series,
        // category and value, and it is set on the renderer, so tooltips appear even though the
        // factory flag for them is false.
        extendedStackedBarRenderer.setBaseItemLabelGenerator(new StandardCategoryItemLabelGenerator("{2}", numberFormat));
        extendedStackedBarRenderer.setBaseToolTipGenerator(new StandardCategoryToolTipGenerator("({0}, {1}) = {2}", numberFormat));

        categoryPlot.setRenderer(extendedStackedBarRenderer);
        categoryPlot.setNoDataMessage("No data available");

        final ValueAxis valueaxis = categoryPlot.getRangeAxis();
        // Adding 15 percent of the value range below and above leaves room for the item labels at
        // the ends of the bars.
        valueaxis.setLowerMargin(0.15);
        valueaxis.setUpperMargin(0.15);

        NumberAxis numberAxisY = (NumberAxis) categoryPlot.getRangeAxis();
        numberAxisY.setNumberFormatOverride(numberFormat);

        return jFreeChart;
    }


    private static JPanel createStackedBarChartPanel(String title, String x_label, String y_label, Dataset dataset) {
        final JFreeChart jFreeChart = createStackedBarChart(title, x_label, y_label, dataset);

        ChartUtilities.applyCurrentTheme(jFreeChart);
        final ChartPanel chartPanel = new ChartPanel(jFreeChart);

        chartPanel.setMouseWheelEnabled(true);
        return chartPanel;
    }

}

/*
 * Swing panel that plots losses grouped by loss type as a stacked bar chart, with one bar per
 * frequency. Construction installs a BorderLayout, then setPlotByType regroups the loss tree
 * (frequency → object → loss type → value) through createDatasetByLossType. Each loss type becomes
 * one series whose segment sums that type over all objects. The chart from createChart is added in
 * a ChartPanel at CENTER.
 */
package gecko.geckomagnetics.gui.results;

import gecko.geckomagnetics.SimulationResult;
import gecko.geckomagnetics.gui.plots.StackedBarPlot;

import java.awt.BorderLayout;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

import org.jfree.chart.ChartFactory;
import org.jfree.chart.ChartPanel;
import org.jfree.chart.ChartUtilities;
import org.jfree.chart.JFreeChart;
import org.jfree.chart.plot.PlotOrientation;
import org.jfree.data.category.DefaultCategoryDataset;

public class LossTreePanelByType extends javax.swing.JPanel {

    private final SimulationResult result;

    /**
     * Creates new form LossTreePanelByType
     *
     * @param result the simulation result whose losses are plotted
     */
    public LossTreePanelByType(SimulationResult result) {
        this.result = result;
        // initComponents must precede setPlotByType so the BorderLayout exists when the chart is
        // added at CENTER.
        initComponents();
        setPlotByType(result);
    }

    /**
     * Theming is applied inside createChart, so no further theming happens here.
     */
    public void setPlotByType(SimulationResult result) {
        DefaultCategoryDataset defaultCategoryDataset = createDatasetByLossType(result.getLossTree());
        JFreeChart chart = createChart(defaultCategoryDataset);
        ChartPanel chartPanel = new ChartPanel(chart);
        add(chartPanel, BorderLayout.CENTER);
    }

    /**
     * The returned chart comes from StackedBarPlot.createStackedBarChart, with the value axis
     * titled "Losses"; it is themed before return.
     */
    public JFreeChart createChart(DefaultCategoryDataset defaultCategoryDataset) {

        JFreeChart chart = ChartFactory.createStackedBarChart(
                "Losses by Type", "Frequency", "Losses in W", defaultCategoryDataset,
                PlotOrientation.VERTICAL, true, true, false);

        chart = StackedBarPlot.createStackedBarChart("Losses by Type", "Frequency", "Losses",
                defaultCategoryDataset);
        ChartUtilities.applyCurrentTheme(chart);
        return chart;
    }

    @SuppressWarnings("unchecked")
    // <editor-fold defaultstate="collapsed" desc="Generated Code">//GEN-BEGIN:initComponents
    private void initComponents() {

        setLayout(new java.awt.BorderLayout());
    }// </editor-fold>//GEN-END:initComponents
    // Variables declaration - do not modify//GEN-BEGIN:variables
    // End of variables declaration//GEN-END:variables

    private DefaultCategoryDataset createDatasetByLossType(Map<Double, Map<String, Map<String, Double>>> lossTree) {
        // For each frequency, inverts object → type → value into type → object → value, then sums
        // each type across objects. Example: W1 {core 2.0, copper 3.0} and W2 {copper 1.0} give
        // core 2.0 and copper 4.0.
        DefaultCategoryDataset ds = new DefaultCategoryDataset();
        for (Map.Entry<Double, Map<String, Map<String, Double>>> e : lossTree.entrySet()) {
            Double freq = e.getKey();
            Map<String, Map<String, Double>> val = e.getValue();
            // A fresh map per frequency, and a TreeMap so types are visited in ascending key
            // order; the first frequency's order fixes the order in which new series enter the
            // dataset.
            Map<String, Map<Object, Double>> lossByType = new TreeMap<>();
            for (Map.Entry<String, Map<String, Double>> object : val.entrySet()) {
                Object o = object.getKey();

                Map<String, Double> lossMap = object.getValue();

                lossMap.forEach((k, v) -> {
                    // getOrDefault returns a new HashMap for a type not yet seen; the put below
                    // stores it, and putting back an existing map changes nothing.
                    Map<Object, Double> m = lossByType.getOrDefault(k, new HashMap<>());
                    // Keyed by object name, which is unique within one frequency, so one object's
                    // value never overwrites another's.
                    m.put(o, v);
                    lossByType.put(k, m);
                });
            }
            lossByType.forEach((type, losses) -> {
                // A type appears in lossByType only after a value was put for it, so each sum
                // covers at least one object.
                double sum = losses.values().stream().mapToDouble(d -> d).sum();

                String tfreq = gecko.geckomagnetics.helpers.UnitFormattersHardcoded.formatF(freq);
                // addValue replaces any existing value for the same type and formatted frequency,
                // so frequencies that format alike keep the later sum.
                ds.addValue(sum, type, tfreq);
            });
        }
        return ds;
    }
}

/*
 * Swing panel that plots total losses per object as a JFreeChart stacked bar chart, with one bar
 * per frequency. The constructor installs a BorderLayout, then setPlotByObject turns the result's
 * loss tree (frequency → object → loss entry → value) into a dataset with createDatasetByWinding.
 * It wraps the chart from createChart in a ChartPanel and adds it at CENTER. Each object becomes
 * one stacked series, and its segment is the sum of all its loss entries.
 */
package gecko.geckomagnetics.gui.results;

import gecko.geckomagnetics.SimulationResult;
import gecko.geckomagnetics.gui.plots.StackedBarPlot;

import java.awt.BorderLayout;
import java.util.Map;

import org.jfree.chart.ChartFactory;
import org.jfree.chart.ChartPanel;
import org.jfree.chart.ChartUtilities;
import org.jfree.chart.JFreeChart;
import org.jfree.chart.plot.PlotOrientation;
import org.jfree.data.category.DefaultCategoryDataset;

public class LossTreePanelByObject extends javax.swing.JPanel {

    private final SimulationResult result;

    /**
     * Creates new form LossTreePanelByObject
     *
     * @param result the simulation result whose losses are plotted
     */
    public LossTreePanelByObject(SimulationResult result) {
        this.result = result;
        // initComponents must run first, because it installs the BorderLayout that the CENTER
        // constraint in setPlotByObject relies on.
        initComponents();
        setPlotByObject(result);
    }

    /**
     * Each call builds a fresh dataset and chart and adds a new ChartPanel at CENTER, then applies
     * the current theme to the chart.
     */
    public void setPlotByObject(SimulationResult result) {
        DefaultCategoryDataset defaultCategoryDataset = createDatasetByWinding(result.getLossTree());
        JFreeChart chart = createChart(defaultCategoryDataset);
        ChartPanel chartPanel = new ChartPanel(chart);
        add(chartPanel, BorderLayout.CENTER);
        ChartUtilities.applyCurrentTheme(chart);
    }

    /**
     * The chart handed back is the one built by StackedBarPlot.createStackedBarChart, with the
     * category axis titled "Frequency / Winding"; it is themed before return.
     */
    public JFreeChart createChart(DefaultCategoryDataset defaultCategoryDataset) {

        JFreeChart chart = ChartFactory.createStackedBarChart(
                "Losses by Winding", "Frequency / Object", "Losses in W", defaultCategoryDataset,
                PlotOrientation.VERTICAL, true, true, false);
        chart = StackedBarPlot.createStackedBarChart("Losses by Winding", "Frequency / Winding", "Losses in W",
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

    private DefaultCategoryDataset createDatasetByWinding(Map<Double, Map<String, Map<String, Double>>> lossTree) {
        // For example, frequency 1000.0 with W1 → {core 2.0, copper 3.0} adds value 5.0 under row
        // "W1" and the column formatF(1000.0).
        DefaultCategoryDataset ds = new DefaultCategoryDataset();
        for (Map.Entry<Double, Map<String, Map<String, Double>>> e : lossTree.entrySet()) {
            Double freq = e.getKey();
            Map<String, Map<String, Double>> val = e.getValue();
            for (Map.Entry<String, Map<String, Double>> object : val.entrySet()) {
                String sumName = object.getKey();
                Map<String, Double> lossMap = object.getValue();
                // Adds up every loss entry of one object; an empty map gives a 0.0 segment.
                double sum = lossMap.values().stream().mapToDouble(d -> d).sum();

                String tfreq = gecko.geckomagnetics.helpers.UnitFormattersHardcoded.formatF(freq);
                // The row key is the object name and the column key is the formatted frequency.
                // DefaultCategoryDataset.addValue replaces an existing value for the same pair, so
                // two frequencies that format to the same text keep only the later sum.
                ds.addValue(sum, sumName, tfreq);
            }
        }
        return ds;
    }
}

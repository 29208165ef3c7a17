package gecko.geckomagnetics.gui.results;

import gecko.geckomagnetics.gui.guielements.MagneticComponentFilter;
import gecko.geckomagnetics.gui.plots.ParetoAxes;
import gecko.geckomagnetics.gui.plots.ScatterPlot;
import gecko.geckomagnetics.magcomponent.MagneticComponent;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.function.Consumer;
import java.util.function.Predicate;

import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSplitPane;

import org.jfree.chart.ChartMouseEvent;
import org.jfree.chart.ChartMouseListener;
import org.jfree.chart.entity.XYItemEntity;
import org.jfree.data.xy.XYSeries;
import org.jfree.data.xy.XYSeriesCollection;

/**
 * Design results as a scatter plot: every calculated design is one point, its coordinates are the
 * two quantities chosen from ParetoAxes, and the filter table below hides the designs it rejects.
 * A click on a point hands that design to the selection listeners; a double click also opens its
 * detail dialog.
 */
@SuppressWarnings("serial")
public class ResultsPlotPanelDesign extends JPanel {

    private final List<Consumer<MagneticComponent>> listeners = new LinkedList<>();

    /**
     * All designs of the last calculation.
     */
    private List<MagneticComponent> designs = new ArrayList<>();

    /**
     * The designs that passed the filter, in the order of the points of the series, so that the
     * item index of a clicked point is the index in this list.
     */
    private final List<MagneticComponent> plotted = new ArrayList<>();

    // no sorting, so the item index stays the insertion index; duplicates allowed
    private final XYSeries series = new XYSeries("Designs", false, true);

    public ResultsPlotPanelDesign() {
        initComponents();
    }

    private void initComponents() {
        jComboBoxXAxis = new JComboBox<>(ParetoAxes.values());
        jComboBoxYAxis = new JComboBox<>(ParetoAxes.values());
        jComboBoxXAxis.setSelectedItem(ParetoAxes.Volume);
        jComboBoxYAxis.setSelectedItem(ParetoAxes.Losses);
        jComboBoxXAxis.addActionListener(evt -> refreshScatterPlot());
        jComboBoxYAxis.addActionListener(evt -> refreshScatterPlot());

        JPanel jPanelAxes = new JPanel(new FlowLayout(FlowLayout.LEADING));
        jPanelAxes.add(new JLabel("X-Axis:"));
        jPanelAxes.add(jComboBoxXAxis);
        jPanelAxes.add(new JLabel("Y-Axis:"));
        jPanelAxes.add(jComboBoxYAxis);

        scatterPlot = new ScatterPlot("Design Results", ParetoAxes.Volume.toString(), ParetoAxes.Losses.toString(),
                new XYSeriesCollection(series));
        scatterPlot.chartPanel.addChartMouseListener(new ChartMouseListener() {
            @Override
            public void chartMouseClicked(ChartMouseEvent event) {
                scatterPlotClicked(event);
            }

            @Override
            public void chartMouseMoved(ChartMouseEvent event) {
            }
        });

        magneticComponentFilter = new MagneticComponentFilter();
        magneticComponentFilter.addChangeListener(predicate -> refreshScatterPlot());

        jSplitPane1 = new JSplitPane(JSplitPane.VERTICAL_SPLIT, scatterPlot, magneticComponentFilter);
        jSplitPane1.setResizeWeight(1.0);

        setLayout(new BorderLayout());
        add(jPanelAxes, BorderLayout.NORTH);
        add(jSplitPane1, BorderLayout.CENTER);
    }

    /**
     * Listeners are called in registration order with the design whose point was clicked.
     */
    public void addSelectionListener(Consumer<MagneticComponent> c) {
        listeners.add(c);
    }

    /**
     * Replaces the shown designs with the results of a design calculation.
     */
    public void updateScatterPlotData(List<MagneticComponent> comps) {
        designs = new ArrayList<>(comps);
        refreshScatterPlot();
    }

    private void refreshScatterPlot() {
        ParetoAxes xAxis = (ParetoAxes) jComboBoxXAxis.getSelectedItem();
        ParetoAxes yAxis = (ParetoAxes) jComboBoxYAxis.getSelectedItem();

        Predicate<MagneticComponent> filter = magneticComponentFilter.getPredicate();

        plotted.clear();
        series.clear();
        for (MagneticComponent comp : designs) {
            if (filter.test(comp)) {
                plotted.add(comp);
                // the chart is redrawn once, after the last point
                series.add(xAxis.getMapper().apply(comp), yAxis.getMapper().apply(comp), false);
            }
        }
        series.fireSeriesChanged();
        scatterPlot.getXYPlot().getDomainAxis().setLabel(xAxis.toString());
        scatterPlot.getXYPlot().getRangeAxis().setLabel(yAxis.toString());
    }

    private void scatterPlotClicked(ChartMouseEvent event) {
        if (!(event.getEntity() instanceof XYItemEntity)) {
            return;
        }
        MagneticComponent comp = plotted.get(((XYItemEntity) event.getEntity()).getItem());
        listeners.forEach(listener -> listener.accept(comp));

        if (event.getTrigger().getClickCount() == 2) {
            DetailDialog detailDialog = new DetailDialog((Frame) getTopLevelAncestor(), false, comp);
            detailDialog.setLocationRelativeTo(getTopLevelAncestor());
            detailDialog.setVisible(true);
        }
    }

    private JComboBox<ParetoAxes> jComboBoxXAxis;
    private JComboBox<ParetoAxes> jComboBoxYAxis;
    private ScatterPlot scatterPlot;
    private MagneticComponentFilter magneticComponentFilter;
    private JSplitPane jSplitPane1;
}

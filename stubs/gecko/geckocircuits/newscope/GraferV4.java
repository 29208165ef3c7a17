/*
 * Stand-in for a scope class of an external circuit simulator that cannot be had: a small working
 * replacement with only the members this program calls.
 */
package gecko.geckocircuits.newscope;

import gecko.geckocircuits.datacontainer.AbstractDataContainer;

import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.geom.Rectangle2D;
import java.util.List;

import javax.swing.JPanel;

import org.jfree.chart.ChartRenderingInfo;
import org.jfree.chart.JFreeChart;
import org.jfree.chart.axis.NumberAxis;
import org.jfree.chart.plot.CombinedDomainXYPlot;
import org.jfree.chart.plot.XYPlot;
import org.jfree.chart.renderer.xy.XYLineAndShapeRenderer;
import org.jfree.data.xy.XYSeries;
import org.jfree.data.xy.XYSeriesCollection;
import org.jfree.ui.RectangleEdge;

/**
 * The drawing area of a scope: its diagrams stacked over one x axis, each drawing the curves that
 * are connected to its y axis, with a read-out of the x value under the mouse.
 */
public class GraferV4 extends JPanel {

    /**
     * Above this many samples a curve is drawn from every n-th sample only.
     */
    private static final int MAX_DRAWN_SAMPLES = 20000;

    public DiagramCurveSignalManager _manager;
    /**
     * Label of the x axis; when null, the data container's x name is shown.
     */
    public String xAxisLabel = null;
    private final ScopeSettings settings;
    private AbstractDataContainer dataContainer;
    private double xStart = Double.NaN;
    private double xEnd = Double.NaN;
    private String xNameTime = "";
    private JFreeChart chart;
    private final ChartRenderingInfo renderingInfo = new ChartRenderingInfo();
    private Point mousePosition;

    public GraferV4(ScopeSettings settings) {
        this.settings = settings;
        this._manager = new DiagramCurveSignalManager(this);
        setPreferredSize(new Dimension(400, 300));
        MouseAdapter readout = new MouseAdapter() {
            @Override
            public void mouseMoved(MouseEvent e) {
                mousePosition = e.getPoint();
                repaint();
            }

            @Override
            public void mouseExited(MouseEvent e) {
                mousePosition = null;
                repaint();
            }
        };
        addMouseListener(readout);
        addMouseMotionListener(readout);
    }

    /**
     * Sets the prefixes of the x read-out in time and in frequency display; only the time display
     * is drawn here.
     */
    public void setNewXNames(String timeName, String frequencyName) {
        this.xNameTime = timeName;
        repaint();
    }

    /**
     * Replaces all diagrams by the given number of curve diagrams. The two flags are not used by
     * this replacement.
     */
    public void createInitialAndSingleDiagram(boolean flag1, boolean flag2, int number) {
        while (_manager.getNumberDiagrams() > 0) {
            _manager.deleteDiagram(_manager.getDiagrams().get(0));
        }
        for (int i = 0; i < number; i++) {
            _manager.addDiagram(new DiagramCurve(this));
        }
    }

    /**
     * Fixes the x range until new data are set; without it the x axis spans the data.
     */
    public void setSimulationTimeBoundaries(double start, double end) {
        xStart = start;
        xEnd = end;
        refresh();
    }

    void setDataContainer(AbstractDataContainer dataContainer) {
        this.dataContainer = dataContainer;
        xStart = Double.NaN;
        xEnd = Double.NaN;
        refresh();
    }

    /**
     * The chart is built anew from the diagrams and the data when it is next painted.
     */
    void refresh() {
        chart = null;
        repaint();
    }

    private JFreeChart createChart() {
        String xLabel = xAxisLabel != null ? xAxisLabel : (dataContainer != null ? dataContainer.getXName() : "");
        NumberAxis xAxis = new NumberAxis(xLabel);
        xAxis.setAutoRangeIncludesZero(false);
        CombinedDomainXYPlot plot = new CombinedDomainXYPlot(xAxis);
        plot.setGap(8);
        List<AbstractScopeSignal> signals = _manager.getInputSignals();
        int samples = dataContainer == null ? 0 : dataContainer.getSampleCount();
        int step = Math.max(1, samples / MAX_DRAWN_SAMPLES);
        for (AbstractDiagram diagram : _manager.getDiagrams()) {
            XYSeriesCollection dataset = new XYSeriesCollection();
            XYLineAndShapeRenderer renderer = new XYLineAndShapeRenderer(true, false);
            List<AbstractCurve> curves = diagram.getCurves();
            for (int signal = 0; signal < curves.size(); signal++) {
                AbstractCurve curve = curves.get(signal);
                if (curve.axisConnection != AxisConnection.ZUORDNUNG_Y || samples == 0
                        || signal >= dataContainer.getRowLength() || signal >= signals.size()) {
                    continue;
                }
                XYSeries series = new XYSeries(signals.get(signal).getSignalName() + " [" + signal + "]", false, true);
                for (int i = 0; i < samples; i += step) {
                    series.add(dataContainer.getXValue(i), dataContainer.getValue(signal, i));
                }
                int index = dataset.getSeriesCount();
                dataset.addSeries(series);
                renderer.setSeriesPaint(index, curve.color.javaColor);
                renderer.setSeriesShapesVisible(index, curve.symbolEnabled);
            }
            NumberAxis yAxis = new NumberAxis(diagram._diagramSettings.nameDiagram);
            yAxis.setAutoRangeIncludesZero(false);
            XYPlot subplot = new XYPlot(dataset, null, yAxis, renderer);
            subplot.setBackgroundPaint(settings.background);
            subplot.setDomainGridlinePaint(settings.grid);
            subplot.setRangeGridlinePaint(settings.grid);
            plot.add(subplot, 1);
        }
        if (!Double.isNaN(xStart) && xEnd > xStart) {
            xAxis.setRange(xStart, xEnd);
        }
        JFreeChart newChart = new JFreeChart(null, JFreeChart.DEFAULT_TITLE_FONT, plot, true);
        newChart.setBackgroundPaint(settings.background);
        return newChart;
    }

    @Override
    protected void paintComponent(Graphics g) {
        super.paintComponent(g);
        Graphics2D g2 = (Graphics2D) g;
        g2.setColor(settings.background);
        g2.fillRect(0, 0, getWidth(), getHeight());
        if (_manager.getNumberDiagrams() == 0) {
            return;
        }
        if (chart == null) {
            chart = createChart();
        }
        chart.draw(g2, new Rectangle2D.Double(0, 0, getWidth(), getHeight()), renderingInfo);
        Rectangle2D dataArea = renderingInfo.getPlotInfo().getDataArea();
        if (mousePosition != null && dataArea.getWidth() > 0
                && mousePosition.x >= dataArea.getMinX() && mousePosition.x <= dataArea.getMaxX()) {
            XYPlot plot = (XYPlot) chart.getPlot();
            double x = plot.getDomainAxis().java2DToValue(mousePosition.x, dataArea, RectangleEdge.BOTTOM);
            g2.setColor(java.awt.Color.BLACK);
            g2.drawString(xNameTime + String.format("%.6g", x), (int) dataArea.getMinX() + 4, 14);
        }
    }
}

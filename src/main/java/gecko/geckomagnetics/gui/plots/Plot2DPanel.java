/*
 * Shows magnetic-component waveforms in a GeckoCircuits scope, one diagram per title. Callers feed
 * curves through plot or addCurveToPlot, which store them in _dataToPlot by diagram title and
 * curve name. plotMultipleDiagrams then resizes the diagram list to match, packs every curve into
 * one data container over a shared time axis and makes each diagram show only its own curves.
 * setEmptyData clears the stored curves and installs a placeholder container; the constructor and
 * the map form of plot call it to start from nothing, and it also replaces a plot that failed to
 * build.
 */
package gecko.geckomagnetics.gui.plots;

import gecko.geckocircuits.control.ScopeSignalSimpleName;
import gecko.geckocircuits.datacontainer.ContainerStatus;
import gecko.geckocircuits.datacontainer.DataContainerCompressable;
import gecko.geckocircuits.datacontainer.DataContainerNullData;
import gecko.geckocircuits.newscope.AbstractCurve;
import gecko.geckocircuits.newscope.AbstractDiagram;
import gecko.geckocircuits.newscope.AbstractScopeSignal;
import gecko.geckocircuits.newscope.AxisConnection;
import gecko.geckocircuits.newscope.DiagramCurve;
import gecko.geckocircuits.newscope.DiagramCurveSignalManager;
import gecko.geckocircuits.newscope.DialogConnectSignalsGraphs;
import gecko.geckocircuits.newscope.GeckoColor;
import gecko.geckocircuits.newscope.GraferV4;
import gecko.geckocircuits.newscope.NewScope;
import gecko.geckocircuits.newscope.ScopeSettings;
import gecko.geckocircuits.newscope.TimeSeriesArray;
import gecko.geckomagnetics.waveforms.Waveform;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Stack;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.imageio.ImageIO;
import javax.swing.JButton;
import javax.swing.JPanel;

public class Plot2DPanel extends JPanel {

    private static final Logger LOGGER = Logger.getLogger(Plot2DPanel.class.getName());
    private final GraferV4 _plots;
    public final NewScope _graferPanel;
    /**
     * contains the titlename of the diagram, the name of the curve (e.g. flux) then the raw data.
     */
    private final LinkedHashMap<String, LinkedHashMap<String, float[]>> _dataToPlot;

    public Plot2DPanel() {
        super();
        this._plots = new GraferV4(new ScopeSettings());
        this._graferPanel = new NewScope(_plots);
        _dataToPlot = new LinkedHashMap<>();

        setLayout(new BorderLayout());
        add(_graferPanel);

        Stack<AbstractScopeSignal> scopeInputSignals = new Stack<>();
        scopeInputSignals.add(new ScopeSignalSimpleName("test name"));
        _plots._manager.setInputSignals(scopeInputSignals);
        _plots.setNewXNames("t=", "f=");
        setEmptyData();
        // The placeholder container is already installed, so the first diagram is built against
        // the placeholder signal.
        _plots.createInitialAndSingleDiagram(false, false, 1);

        this.getClass().getClassLoader().getResource("/gecko/icons/start.png");

        JButton optionsButton = new JButton("S");
        optionsButton.setSize(24, 24);
        optionsButton.setMinimumSize(new Dimension(24, 24));
        optionsButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                // A new dialog is built on each click from the current GraferV4, so it reflects
                // the signals and diagrams in place at that moment.
                DialogConnectSignalsGraphs dialog = new DialogConnectSignalsGraphs(_plots);
                dialog.setVisible(true);
            }
        });

        this._graferPanel.jToolBarLeft.addSeparator(new Dimension(3, 5));
        this._graferPanel.jToolBarLeft.add(optionsButton);
    }

    public void addLinePlot(String name, double[] xreduced, float[] yreduced, String xname) {

        // yreduced needs at least as many points as xreduced; each x value becomes one sample of
        // the single channel.
        TimeSeriesArray timeSeries = new TimeSeriesArray((xreduced.length));
        DataContainerCompressable dc = new DataContainerCompressable(1,
                timeSeries, new String[]{name}, xname);

        for (int i = 0; i < xreduced.length; i++) {
            dc.insertValuesAtEnd(new float[]{yreduced[i]}, xreduced[i]);
        }
        Stack<AbstractScopeSignal> scopeInputSignals = new Stack<>();
        scopeInputSignals.add(new ScopeSignalSimpleName(name));
        // Replacing the input signals leaves this curve as the only signal the scope knows
        // afterwards.
        _plots._manager.setInputSignals(scopeInputSignals);
        dc.setContainerStatus(ContainerStatus.PAUSED);
        _graferPanel.setDataContainer(dc);
    }

    public void addLinePlots(String[] names, double[] xreduced, float[][] yreduced, String xname) {

        // yreduced is indexed [curve][sample], and each row must be at least as long as xreduced.
        TimeSeriesArray timeSeries = new TimeSeriesArray((xreduced.length));
        DataContainerCompressable dc = new DataContainerCompressable(names.length,
                timeSeries, names, xname);

        for (int i = 0; i < xreduced.length; i++) {
            // Each sample is turned into one value per curve: with curves A, B and yreduced {{1,
            // 2}, {3, 4}}, sample 0 becomes {1, 3} and sample 1 becomes {2, 4}.
            float[] transposed = new float[names.length];
            for (int j = 0; j < names.length; j++) {
                transposed[j] = yreduced[j][i];
            }
            // a zero time after the first point ends the data; the points before it are shown
            if (i > 0 && xreduced[i] == 0) {
                break;
            }
            dc.insertValuesAtEnd(transposed, xreduced[i]);
        }
        Stack<AbstractScopeSignal> scopeInputSignals = new Stack<>();
        for (int i = 0; i < names.length; i++) {
            scopeInputSignals.add(new ScopeSignalSimpleName(names[i]));
        }
        // Diagrams are given one curve slot per name before the signal list is set.
        _plots._manager.updateCurveNumber(names.length);
        _plots._manager.setInputSignals(scopeInputSignals);
        dc.setContainerStatus(ContainerStatus.PAUSED);
        _graferPanel.setDataContainer(dc);
    }

    public void setEmptyData() {
        // Clearing the map also drops curves collected by earlier plot calls, so the next
        // plotMultipleDiagrams starts from none.
        this._dataToPlot.clear();
        List<AbstractScopeSignal> signalNames = new ArrayList<>();
        signalNames.add(new AbstractScopeSignalImpl());
        DataContainerNullData dc = new DataContainerNullData(signalNames);
        _graferPanel.setDataContainer(dc);
    }

    /**
     * Plots and sets boundaries.
     *
     * @param timeSeries
     */
    void plotMultipleDiagrams(double[] timeSeries) {

        // Any throwable, including an empty timeSeries reaching the boundary call, is logged and
        // the view is replaced by the empty placeholder.
        try {
            List<String> diagramNames = new ArrayList<>();

            List<String> curveNamesList = new ArrayList<>();
            List<float[]> curveDataList = new ArrayList<>();

            DiagramCurveSignalManager _manager = this._plots._manager;

            //processing: first determine the number of diagrams, this is the number of keys
            List<String> namesList = new ArrayList<>();
            namesList.addAll(_dataToPlot.keySet());
            // Diagrams are added or removed at the end to match the number of titles, but one is
            // always kept: 3 titles and 1 diagram add two, no titles leave the single diagram.
            while (_manager.getNumberDiagrams() < namesList.size()) {
                AbstractDiagram diag = new DiagramCurve(_plots);
                _manager.addDiagram(diag);
            }
            while (_manager.getNumberDiagrams() > namesList.size() && _manager.getNumberDiagrams() > 1) {
                _manager.deleteDiagram(_manager.getDiagrams().get(_manager.getDiagrams().size() - 1));
            }
            // Titles go to diagrams by position, in the map's insertion order.
            for (int i = 0; i < namesList.size(); i++) {
                String diagramName = namesList.get(i);
                _manager.getDiagrams().get(i)._diagramSettings.setNameDiagram(diagramName);
            }

            // Curves of all diagrams are flattened in map order, so a curve's global index follows
            // its diagram's position and then its position within that diagram.
            for (String diagramName : _dataToPlot.keySet()) {
                diagramNames.add(diagramName);
                for (String curveName : _dataToPlot.get(diagramName).keySet()) {
                    curveNamesList.add(curveName);
                    curveDataList.add(_dataToPlot.get(diagramName).get(curveName));
                }
            }

            float[][] data = new float[curveDataList.size()][];

            for (int i = 0; i < curveDataList.size(); i++) {
                data[i] = curveDataList.get(i);
            }
            // One container holds every curve, so each diagram has a slot for all of them.
            addLinePlots(curveNamesList.toArray(new String[curveNamesList.size()]), (timeSeries), data, "time [sec]");

            //colors are assigned to the curves in turn
            GeckoColor[] colors = new GeckoColor[]{GeckoColor.RED, GeckoColor.GREEN,
                GeckoColor.BLUE, GeckoColor.CYAN, GeckoColor.MAGENTA};

            //this is now the counter for the waveforms to be displayed
            int signalCounter = 0;
            for (int i = 0; i < namesList.size(); i++) {
                AbstractDiagram diag = _manager.getDiagrams().get(i);
                //default: do *not* display any signal
                diag.getCurves().forEach(c -> c.setAxisConnection(AxisConnection.ZUORDNUNG_NIX));
                // signalCounter is not reset per diagram, so each diagram switches on only its own
                // slots: Flux with two curves and Current with one show slots 0 and 1 in the first
                // diagram and slot 2 in the second.
                for (String curveName : _dataToPlot.get(namesList.get(i)).keySet()) {
                    //this is the counter for all the curves!
                    AbstractCurve curve = diag.getCurves().get(signalCounter);
                    // Colours cycle through five, so the sixth curve is red again.
                    curve.setColor(colors[signalCounter % colors.length]);
                    curve.setAxisConnection(AxisConnection.ZUORDNUNG_Y);
                    curve.setSymbolEnabled(false);
                    signalCounter++;
                }
            }
            // The x range runs from the first to the last time point given.
            _plots.setSimulationTimeBoundaries(timeSeries[0], timeSeries[timeSeries.length - 1]);
        } catch (Throwable error) {
            LOGGER.log(Level.SEVERE, error.toString(), error);
            setEmptyData();
        }
    }

    public void addCurveToPlot(String diagramName, String curveName, float[] data) {
        // Insertion order fixes diagram and curve order; the same curve name under the same title
        // replaces its data, and the array is stored as given, not copied.
        LinkedHashMap<String, float[]> existing = _dataToPlot.get(diagramName);
        if (existing == null) {
            existing = new LinkedHashMap<>();
            _dataToPlot.put(diagramName, existing);
        }
        existing.put(curveName, data);
    }

    /**
     * Null lists and null waveforms are skipped; each waveform is stored under its own name with
     * its original data series.
     */
    public void plot(String diagramTitle, List<Waveform> waveforms) {
        if (waveforms != null) {
            for (Waveform wf : waveforms) {
                if (wf != null) {
                    addCurveToPlot(diagramTitle, wf.getName(), wf.getDataSeriesOriginal());
                }
            }
        }
    }

    public void plot(Map<String, List<Waveform>> wavforms) {
        setEmptyData();
        if (wavforms != null) {
            // {0, 1} is the time axis when no list has a non-null first waveform; otherwise it
            // comes from the first waveform of the last such list, so all lists are taken to share
            // one time axis.
            double[] timePoints = new double[]{0, 1};
            for (Map.Entry<String, List<Waveform>> w : wavforms.entrySet()) {
                if (w.getValue() != null && !w.getValue().isEmpty()) {
                    plot(w.getKey(), w.getValue());
                    if (w.getValue().get(0) != null) {
                        timePoints = w.getValue().get(0).getTimeSeriesCopy();
                    }

                }
            }
            plotMultipleDiagrams(timePoints);
        }
    }

    /**
     * setEmptyData uses this placeholder signal, and its name is what the scope shows when nothing
     * is plotted.
     */
    static class AbstractScopeSignalImpl extends AbstractScopeSignal {

        public AbstractScopeSignalImpl() {
        }

        @Override
        public String getSignalName() {
            return "No signal defined!";
        }
    }

    /**
     *
     * Save the current denotations of the current GraferV4 active plot view as a PNG file.
     *
     * @param outputFile to store the resulting PNG image at.
     */
    public void savePlotViewToPNGFile(File outputFile) {
        // The image takes the plot view's current size, so a view with zero width or height makes
        // BufferedImage throw before anything is written.
        BufferedImage bi = new BufferedImage(_plots.getSize().width, _plots.getSize().height, BufferedImage.TYPE_INT_ARGB);
        Graphics g = bi.createGraphics();
        _plots.paint(g);
        g.dispose();
        try {
            // A write failure is only logged; the caller gets no sign of it.
            ImageIO.write(bi, "png", outputFile);
        } catch (IOException e) {
            LOGGER.log(Level.SEVERE, "Error saving scope plots to PNG file!", e);
        }
    }
}

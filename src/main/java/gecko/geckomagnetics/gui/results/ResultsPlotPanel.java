/*
 * Shows the loss breakdown of one MagneticComponent as three JFreeChart views held in a
 * CardLayout: a stacked bar chart by component, a stacked bar chart by loss type, and a pie chart.
 * The constructor builds the Swing controls, installs a chart theme, creates the three plot panels
 * and registers them as cards under the names in plotItems. initDataForModelPlot reads five loss
 * values from the component's SimulationResult, pushes a new dataset into each chart, then
 * re-shows the card picked by the Chart Type and Sort By combo boxes. Consumers registered through
 * addSelectionListener are kept in listeners and called by emit.
 */
package gecko.geckomagnetics.gui.results;

import gecko.geckomagnetics.SimulationResult;
import gecko.geckomagnetics.gui.XMLChooser;
import gecko.geckomagnetics.gui.plots.ExtendedStackedBarRenderer;
import gecko.geckomagnetics.gui.plots.PieChartPlot;
import gecko.geckomagnetics.gui.plots.PieChartPlot.PieDatasetValue;
import gecko.geckomagnetics.gui.plots.StackedBarPlot;
import gecko.geckomagnetics.gui.plots.StackedBarPlot.CategoryDatasetValue;
import gecko.geckomagnetics.gui.plots.StackedBarPlot.CategoryDatasetValue.DatasetSerie;
import gecko.geckomagnetics.magcomponent.MagneticComponent;

import java.awt.CardLayout;
import java.awt.Color;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.function.Consumer;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.BorderFactory;
import javax.swing.DefaultComboBoxModel;
import javax.swing.GroupLayout;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.LayoutStyle;
import javax.swing.UIDefaults;
import javax.swing.UIManager;

import org.jfree.chart.ChartFactory;
import org.jfree.chart.ChartUtilities;
import org.jfree.chart.StandardChartTheme;
import org.jfree.chart.axis.CategoryAxis;
import org.jfree.chart.plot.CategoryPlot;
import org.jfree.chart.plot.PiePlot;
import org.jfree.chart.renderer.category.StackedBarRenderer;
import org.jfree.data.category.CategoryDataset;
import org.jfree.data.general.PieDataset;

public class ResultsPlotPanel extends javax.swing.JPanel {

    
    List<MagneticComponent> minLossesIndUnionList;
    List<MagneticComponent> minVolumeIndUnionList;
    List<MagneticComponent> otherInductors;

    /**
     * One plot object per card; the getters below reach their charts through chartPanel, and the
     * three dataset fields hold what was last pushed into each chart, null before the first
     * refresh.
     */
    StackedBarPlot stackedBarComponentPlot;
    StackedBarPlot stackedBarTypePlot;
    PieChartPlot piePlot;
    CategoryDataset stackedComponentDataset;
    CategoryDataset stackedTypeDataset;
    PieDataset pieDataset;

    /**
     * Card names used both to register the plot panels in jPanelPlot and to pick one with
     * CardLayout.show, which does nothing for a name that was never registered.
     */
    static final String BARPLOTCOMPONENT = "BarComponent";
    static final String BARPLOTTYPE = "BarType";
    static final String PIEPLOT = "Pie";

    /**
     * Loss colours shared by both bar renderers and the pie sections, so a loss type keeps the
     * same colour in every view; skin losses have no constant and keep each chart's default paint.
     */
    public static final Color PROXIMITY_COLOR = Color.YELLOW;
    public static final Color ACCOND_COLOR = Color.ORANGE;
    public static final Color DCBIAS_COLOR = Color.RED;
    public static final Color CORECOLOR = Color.GRAY;
    
    /**
     * Parallel arrays: cards[i] is registered in jPanelPlot under the name plotItems[i].
     */
    String[] plotItems;
    JPanel[] cards;
    
    private final boolean model = true;
    private XMLChooser xml;
    private SingleComponentResultsWindow modelOptionDetailedWindow;
    private MagneticComponent comp;

    private final static Logger _logger = Logger.getLogger(ResultsPlotPanel.class.getName());
    
    
    /**
     * initComponents must run first because it creates jPanelPlot with the CardLayout that
     * initCardLayout adds to. The theme is set before the plot objects are built, as
     * ChartFactory.setChartTheme only affects charts created after the call.
     * setModelInductorOption(true) then shows the selectors and the card chosen by the default
     * selections, Bar Graph and Component.
     */
    public ResultsPlotPanel() {
        initComponents();
        initChartFactoryTheme();
        initStackedBarComponentPlot();
        initStackedBarTypePlot();
        initPiePlot();
        plotItems = new String[]{BARPLOTCOMPONENT, BARPLOTTYPE, PIEPLOT};
        cards = new JPanel[]{stackedBarComponentPlot, stackedBarTypePlot, piePlot};
        initCardLayout();
        xml = new XMLChooser();
        setModelInductorOption( true );
    }
    
    private void initCardLayout(){
        for ( int i = 0; i < cards.length; i++ ) {
            jPanelPlot.add(cards[i], plotItems[i]);
        }
    }
    
    /**
     * emit calls listeners in registration order; the same consumer added twice is called twice.
     */
    public void addSelectionListener(Consumer<MagneticComponent> c) {
        listeners.add(c);
    }
    
    /**
     * The chart starts with no dataset. Paints are set for series 0, 1, 3 and 4, matching DC bias,
     * AC conduction, proximity and core in the order initDataForModelPlot lists its series; series
     * 2, skin, keeps the renderer's default paint.
     */
    private void initStackedBarComponentPlot(){
        stackedComponentDataset = null;
        stackedBarComponentPlot = new StackedBarPlot(this, "Losses by Component", "", "Losses", stackedComponentDataset);
        // The cast requires this chart's renderer to be a StackedBarRenderer, or it throws
        // ClassCastException.
        final StackedBarRenderer renderer = (StackedBarRenderer) getBarComponentPlot().getRenderer();
        renderer.setSeriesPaint(0, DCBIAS_COLOR);
        renderer.setSeriesPaint(1, ACCOND_COLOR);
        renderer.setSeriesPaint(3, PROXIMITY_COLOR);
        renderer.setSeriesPaint(4, CORECOLOR);
    }
    
    /**
     * Each category in this chart holds a single series named by its own axis label, so the legend
     * is removed, tooltips and the renderer's total label are turned off, and long category names
     * may wrap over up to four lines.
     */
    private void initStackedBarTypePlot(){
        stackedTypeDataset = null;
        stackedBarTypePlot = new StackedBarPlot(this, "Losses by Type", "", "Losses", stackedTypeDataset);
        final ExtendedStackedBarRenderer renderer = (ExtendedStackedBarRenderer) getBarTypePlot().getRenderer();
        renderer.setSeriesPaint(0, DCBIAS_COLOR);
        renderer.setSeriesPaint(1, ACCOND_COLOR);
        renderer.setSeriesPaint(3, PROXIMITY_COLOR);
        renderer.setSeriesPaint(4, CORECOLOR);
        renderer.setBaseToolTipGenerator(null);
        renderer.showTotal(false);
        stackedBarTypePlot.chartPanel.getChart().removeLegend();
        final CategoryAxis domainAxis = getBarTypePlot().getDomainAxis();
        domainAxis.setMaximumCategoryLabelLines(4);
    }
    
    private void initPiePlot(){
        pieDataset = null;
        piePlot = new PieChartPlot(this, "Losses", pieDataset);
    }
    
    /**
     * Uses the Look and Feel button font for every font size and the label background as the chart
     * background. setChartTheme is global, so it affects every later ChartFactory chart in the
     * application, not only this panel.
     */
    private void initChartFactoryTheme(){
        final UIDefaults uid = UIManager.getLookAndFeelDefaults();
        final Font font = uid.getFont("Button.font");
        
        final StandardChartTheme theme = new StandardChartTheme("My Theme");
        theme.setPlotBackgroundPaint(Color.white);
        theme.setChartBackgroundPaint(uid.getColor("Label.background"));
        theme.setExtraLargeFont(font);
        theme.setLargeFont(font);
        theme.setRegularFont(font);
        theme.setSmallFont(font);
        ChartFactory.setChartTheme(theme);
    }
    
    /**
     * A null component clears the bar charts, while the pie keeps its last dataset because
     * clearPlots leaves it alone. Otherwise the component chart stacks DC bias, AC conduction,
     * skin and proximity into one Winding Losses bar beside a one-series Core Losses bar; for
     * example losses 1.0, 0.5, 0.2, 0.3 and core 2.0 give two bars of height 2.0. The type chart
     * gives each of the five losses its own bar, and the pie gets the same five values as slices.
     */
    public void initDataForModelPlot(MagneticComponent comp){
        this.comp = comp;
        if (comp != null){
            SimulationResult result = comp.getResult();
            double coreLoss = result.getCoreLosses();
            double dcBiasCurrentLossses = result.getWindingLossesDC();
            double acCondLosses = result.getWindingLossesAcConduction();
            double skinLosses = result.getWindingLossesSkin();
            double proximityEffectLosses = result.getWindingLossesProx();

            // Data serie are individual value to be plotted
            // and Category holds related data series
            DatasetSerie proximitySerie = new DatasetSerie("Proximity", proximityEffectLosses);
            DatasetSerie acConductionSerie = new DatasetSerie("AC Conduction", acCondLosses);
            DatasetSerie skinSerie = new DatasetSerie("Skin Losses", skinLosses);
            DatasetSerie dcBiasSerie = new DatasetSerie("DC Bias", dcBiasCurrentLossses);
            DatasetSerie coreSerie = new DatasetSerie("Core", coreLoss);

            List<DatasetSerie> windingSeries = new ArrayList<>();
            windingSeries.add(dcBiasSerie);
            windingSeries.add(acConductionSerie);
            windingSeries.add(skinSerie);
            windingSeries.add(proximitySerie);
            CategoryDatasetValue windingsLosses = new CategoryDatasetValue("Winding Losses", windingSeries);

            List<DatasetSerie> coreSeries = new ArrayList<>();
            coreSeries.add(coreSerie);
            CategoryDatasetValue coreLosses = new CategoryDatasetValue("Core Losses", coreSeries);

            List<CategoryDatasetValue> values = new ArrayList<>();
            values.add(windingsLosses);
            values.add(coreLosses);
            refreshBarComponentPlot(values);

            // The same DatasetSerie objects are reused, each wrapped in a one-element list so
            // every loss forms its own category in the type chart; coreLosses from the component
            // chart is reused as the fifth category.
            List<DatasetSerie> dcBiasSeries = Collections.singletonList(dcBiasSerie);
            List<DatasetSerie> acConductionSeries = Collections.singletonList(acConductionSerie);
            List<DatasetSerie> proximitySeries = Collections.singletonList(proximitySerie);
            List<DatasetSerie> skinSerieList = Collections.singletonList(skinSerie);

            CategoryDatasetValue dcBiasLosses = new CategoryDatasetValue("DC Bias Winding Losses", dcBiasSeries);
            CategoryDatasetValue acConductionLosses = new CategoryDatasetValue("AC Conduction Winding Losses", acConductionSeries);
            CategoryDatasetValue acSkinLosses = new CategoryDatasetValue("Skin Effect Winding Losses", skinSerieList);
            CategoryDatasetValue proximityLosses = new CategoryDatasetValue("Proximity Effect Winding Losses", proximitySeries);

            values = new ArrayList<>();
            values.add(dcBiasLosses);
            values.add(acConductionLosses);
            values.add(acSkinLosses);
            values.add(proximityLosses);
            values.add(coreLosses);
            refreshBarTypePlot(values);

            List<PieDatasetValue> pieValues = new ArrayList<>();
            pieValues.add(new PieDatasetValue("DC Bias \nWinding Losses", dcBiasCurrentLossses));
            pieValues.add(new PieDatasetValue("AC Conduction \nWinding Losses", acCondLosses));
            pieValues.add(new PieDatasetValue("Skin Effect \nWinding Losses", skinLosses));
            pieValues.add(new PieDatasetValue("Proximity Effect \nWinding Losses", proximityEffectLosses));
            pieValues.add(new PieDatasetValue("Core Losses", coreLoss));
            refreshPiePlot(pieValues);

            // Re-shows the card chosen by the combo boxes; the handler never reads its event, so
            // null is passed.
            jComboBoxChartTypeActionPerformed(null);

        } else {
            clearPlots();
        }
    }
    
    List<Consumer<MagneticComponent>> listeners = new LinkedList<>();
    
    /**
     * Passes ind to each registered consumer in the order they were added; an exception thrown by
     * one consumer stops the rest from being called.
     */
    private void emit(MagneticComponent ind) {
           listeners.forEach((t) -> {
               t.accept(ind);
           });
    }
    
    /**
     * The cast holds only while the plot panel's chart was built with a category plot.
     */
    public CategoryPlot getBarComponentPlot() {
        return (CategoryPlot) stackedBarComponentPlot.chartPanel.getChart().getPlot();
    }
    
    public CategoryPlot getBarTypePlot(){
        return (CategoryPlot) stackedBarTypePlot.chartPanel.getChart().getPlot();
    }

    public PiePlot getPiePlot(){
        return piePlot.getPlot();
    }
    
    /**
     * Replaces the whole dataset on each call instead of updating the old one in place.
     */
    public void refreshBarComponentPlot (List<CategoryDatasetValue> values){
        stackedComponentDataset = StackedBarPlot.createDataset(values);
        getBarComponentPlot().setDataset(stackedComponentDataset);
    }
    
    public void refreshBarTypePlot (List<CategoryDatasetValue> values){
        stackedTypeDataset = StackedBarPlot.createDataset(values);
        getBarTypePlot().setDataset(stackedTypeDataset);
    }

    /**
     * Section paints are assigned by key position, so values must hold at least five entries or
     * keys.get throws IndexOutOfBoundsException.
     */
    public void refreshPiePlot(List<PieDatasetValue> values) {
        pieDataset = PieChartPlot.createDataset(values);
        final PiePlot plot = getPiePlot();
        plot.setDataset(pieDataset);

        final List<Comparable> keys = pieDataset.getKeys();

        // Section paints are keyed by slice key, so the colours follow the labels at positions 0,
        // 1, 3 and 4; the third slice, skin, keeps the plot's default colour.
        plot.setSectionPaint(keys.get(0), DCBIAS_COLOR);
        plot.setSectionPaint(keys.get(1), ACCOND_COLOR);
        plot.setSectionPaint(keys.get(3), PROXIMITY_COLOR);
        plot.setSectionPaint(keys.get(4), CORECOLOR);

    }
    
    /**
     * Only the plots of the two bar charts are emptied; the pie chart and all three dataset fields
     * keep their last values.
     */
    public void clearPlots(){
        getBarComponentPlot().setDataset(null);
        getBarTypePlot().setDataset(null);
    }
    
    /**
     * Shows or hides the Chart Type and Sort By controls together. When model is true, the
     * chart-type handler runs afterwards and hides Sort By again if Pie Graph is selected; hiding
     * the controls leaves the current card showing.
     */
    void setModelInductorOption(boolean model) {
        jLabelChartType.setVisible(model);
        jLabelSortBy.setVisible(model);
        jComboBoxChartType.setVisible(model);
        jComboBoxSortBy.setVisible(model);
        CardLayout cl = (CardLayout) jPanelPlot.getLayout();
        if (model) {
            jComboBoxChartTypeActionPerformed(null);
        }
    }
    /**
     * Builds the selectors and jPanelPlot, whose CardLayout the other methods cast to. Both
     * selector pairs sit in one row above the plot area inside an etched border, and the plot area
     * takes the remaining space with a preferred height of 277.
     */
    @SuppressWarnings("unchecked")

    private void initComponents() {

        jPanel1 = new JPanel();
        jLabelChartType = new JLabel();
        jPanelPlot = new JPanel();
        jComboBoxChartType = new JComboBox<>();
        jComboBoxSortBy = new JComboBox<>();
        jLabelSortBy = new JLabel();

        jPanel1.setBorder(BorderFactory.createEtchedBorder());

        jLabelChartType.setText("Chart Type");

        jPanelPlot.setLayout(new CardLayout());

        // Item order matters: the two action handlers switch on selected index, 0 and 1, for both
        // combo boxes, not on item text.
        jComboBoxChartType.setModel(new DefaultComboBoxModel<>(new String[]{"Bar Graph", "Pie Graph"}));
        jComboBoxChartType.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                jComboBoxChartTypeActionPerformed(evt);
            }
        });

        jComboBoxSortBy.setModel(new DefaultComboBoxModel<>(new String[]{"Component", "Type"}));
        jComboBoxSortBy.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                jComboBoxSortByActionPerformed(evt);
            }
        });

        jLabelSortBy.setText("Sort By");

        GroupLayout jPanel1Layout = new GroupLayout(jPanel1);
        jPanel1.setLayout(jPanel1Layout);
        jPanel1Layout.setHorizontalGroup(
            jPanel1Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(jPanel1Layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(jPanel1Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addComponent(jPanelPlot, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                    .addGroup(jPanel1Layout.createSequentialGroup()
                        .addGap(229, 229, 229)
                        .addComponent(jLabelChartType)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(jComboBoxChartType, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                        .addGap(52, 52, 52)
                        .addComponent(jLabelSortBy)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(jComboBoxSortBy, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                        .addGap(0, 0, Short.MAX_VALUE)))
                .addContainerGap())
        );
        jPanel1Layout.setVerticalGroup(
            jPanel1Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(jPanel1Layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(jPanel1Layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(jLabelChartType)
                    .addComponent(jComboBoxChartType, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                    .addComponent(jComboBoxSortBy, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                    .addComponent(jLabelSortBy))
                .addGap(18, 18, 18)
                .addComponent(jPanelPlot, GroupLayout.DEFAULT_SIZE, 277, Short.MAX_VALUE)
                .addGap(45, 45, 45))
        );

        GroupLayout layout = new GroupLayout(this);
        this.setLayout(layout);
        layout.setHorizontalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addComponent(jPanel1, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                .addContainerGap())
        );
        layout.setVerticalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addComponent(jPanel1, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                .addContainerGap())
        );
    }

    /**
     * Index 0 shows the component chart and 1 the type chart; any other index, such as -1 when
     * nothing is selected, leaves the current card showing.
     */
    private void jComboBoxSortByActionPerformed(ActionEvent evt) {
        CardLayout cl = (CardLayout) jPanelPlot.getLayout();
        int index = jComboBoxSortBy.getSelectedIndex();
        switch (index) {
            case 0:
                cl.show(jPanelPlot, BARPLOTCOMPONENT);
                break;
            case 1:
                cl.show(jPanelPlot, BARPLOTTYPE);
                break;
        }
    }
    /**
     * Bar Graph shows the Sort By controls and lets the Sort By handler pick which bar card to
     * show; Pie Graph hides them, because the pie has a single card, and shows that card directly.
     */
    private void jComboBoxChartTypeActionPerformed(ActionEvent evt) {
        int index = jComboBoxChartType.getSelectedIndex();
        switch (index) {
            case 0:
                jLabelSortBy.setVisible(true);
                jComboBoxSortBy.setVisible(true);
                jComboBoxSortByActionPerformed(null);
                break;
            case 1:
                jLabelSortBy.setVisible(false);
                jComboBoxSortBy.setVisible(false);
                CardLayout cl = (CardLayout) jPanelPlot.getLayout();
                cl.show(jPanelPlot, PIEPLOT);
                break;
        }
    }

    /**
     * Always writes the by-component bar chart, whichever card is showing, at the chart panel's
     * current on-screen width and height. An IOException is logged and not rethrown, so the caller
     * gets no sign of failure; try-with-resources closes the stream on both paths.
     */
    public void saveChartToPNGFile(File outputFile){
        try (FileOutputStream out = new FileOutputStream(outputFile)) {
            ChartUtilities.writeChartAsPNG(out, stackedBarComponentPlot.chartPanel.getChart(),
                    stackedBarComponentPlot.chartPanel.getWidth(), stackedBarComponentPlot.chartPanel.getHeight());
            out.flush();
        } catch (IOException ex) {
            _logger.log(Level.SEVERE, "Error saving loss breakdown chart to PNG file!", ex);
        }
    }
    /**
     * Assigned in initComponents, which the constructor calls before any other method uses these
     * fields.
     */
    private JComboBox jComboBoxChartType;
    private JComboBox jComboBoxSortBy;
    private JLabel jLabelChartType;
    private JLabel jLabelSortBy;
    private JPanel jPanel1;
    private JPanel jPanelPlot;
}

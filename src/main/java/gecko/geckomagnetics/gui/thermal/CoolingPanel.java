package gecko.geckomagnetics.gui.thermal;

import com.google.common.eventbus.EventBus;
import com.google.common.eventbus.Subscribe;

import gecko.geckomagnetics.ThermalData;
import gecko.geckomagnetics.gui.cores.CoreShape;
import gecko.geckomagnetics.gui.events.CoreContextChangeEvent;
import gecko.geckomagnetics.gui.events.ThermalDataEvent;
import gecko.geckomagnetics.gui.guielements.PrefixProperties;
import gecko.geckomagnetics.gui.guielements.SVGCanvasPanel;
import gecko.ui.events.IndicationEvent;

import java.awt.CardLayout;
import java.io.IOException;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.BorderFactory;
import javax.swing.GroupLayout;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.SwingConstants;
import javax.xml.parsers.ParserConfigurationException;

import org.apache.batik.swing.JSVGCanvas;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.xml.sax.SAXException;

/**
 * The Cooling Panel of the Thermal GUI.
 *
 */
public class CoolingPanel extends JPanel {

    private final static Logger LOGGER = Logger.getLogger(CoolingPanel.class.getName());
    /**
     * Listeners added through register() receive the ThermalDataEvent posted by emit(); nothing is
     * posted until the specification panel raises an event.
     */
    EventBus eb = new EventBus("CoolingPanel");
    CoolingSpecificationPanel coolingSpecificationPanel;
    SVGCanvasPanel svgPanel;
    JSVGCanvas svgCanvas;
    Document svgDocument;
    final static String SVG = "svg";
    final static String MESSAGE = "message";
    private JScrollPane jScrollPane1;
    private ThermalData thermalData;
    private JLabel jLabel1;
    private JPanel jPanel1;
    private JPanel jPanel4;
    private JPanel jPanelMessage;
    private JSplitPane jSplitPane1;

    /** Creates new form CoolingPanel */
    public CoolingPanel() {
        // Must run first: it creates jSplitPane1, jPanel1 and jPanelMessage, which the following
        // lines fill.
        initComponents();
        svgPanel = new SVGCanvasPanel();
        svgCanvas = svgPanel.getCanvas();
        coolingSpecificationPanel = new CoolingSpecificationPanel(this);
        jScrollPane1 = new JScrollPane(coolingSpecificationPanel);
        jSplitPane1.setLeftComponent(jScrollPane1);
        // The card names SVG and MESSAGE are the keys showFigure() switches between.
        jPanel1.add(svgPanel, SVG);
        jPanel1.add(jPanelMessage, MESSAGE);
        coolingSpecificationPanel.showAirFlowOnFigure(false);
        showFigure(true);
        setDefaultValues();
        // Registered after the defaults are set. The handler passes svgDocument, which stays null
        // until initCanvas() has loaded a core figure.
        coolingSpecificationPanel.register(this::listenForSpecEvents);
    }

    /**
     * Reinitializes the figure for the new core shape.
     *
     * @param ccce The core context change event.
     */
    @Subscribe
    public void listenForCoreChange(CoreContextChangeEvent ccce) {
        // Called only when this panel is registered on a bus that posts CoreContextChangeEvent.
        initCanvas(ccce.newState.coreGeometry.coreShape);
    }

    /**
     * Every specification change re-posts the thermal data and then redraws the orientation on the
     * current figure.
     */
    private void listenForSpecEvents(IndicationEvent ie) {
        emit();
        coolingSpecificationPanel.refreshSVGOrientation(svgDocument);
    }

    public final void setDefaultValues() {
        coolingSpecificationPanel.setDefaultValues();
        revalidate();
        svgPanel.setScale(1);
    }

    public final void initCanvas(CoreShape selectedCoreShape) {
        try {
            svgDocument = selectedCoreShape.getImageDocument();
            Element svg = svgDocument.getDocumentElement();
            // The viewBox must hold four space-separated numbers. A shorter or comma-separated
            // list throws an unchecked exception that the catch below does not handle.
            String wiewBox = svg.getAttributeNS(null, "viewBox");
            String[] s = wiewBox.split(" ");
            double w = Double.parseDouble(s[2]);
            double h = Double.parseDouble(s[3]);
            // Keeps the height, resets the origin to 0 0 and adds 400 units of width. For example,
            // "0 0 300 200" becomes "0 0 700.0 200.0", while width and height stay 300.0 and
            // 200.0.
            svg.setAttributeNS(null, "viewBox", "" + 0 + " " + 0 + " " + (w + 400) + " " + h);
            svg.setAttributeNS(null, "width", "" + w);
            svg.setAttributeNS(null, "height", "" + h);

            svgCanvas.setDocument(svgDocument);

            // For h = 240, the last two arguments are 60 and 200.
            coolingSpecificationPanel.initSVGOrientation(svgDocument, w, h / 4, 5 * h / 6);
        } catch (IOException | ParserConfigurationException | SAXException ex) {
            // If loading fails, svgDocument and the canvas keep the previous figure.
            System.err.println("Can't create document");
        }
    }

    public final void showFigure(boolean show) {
        // The cast holds because initComponents() gives jPanel1 a CardLayout.
        CardLayout cl = (CardLayout) (CardLayout) jPanel1.getLayout();
        if (show) {
            cl.show(jPanel1, SVG);
        } else {
            cl.show(jPanel1, MESSAGE);
        }
    }

    public void setDocumentToSVG(Document doc) {
        try {
            // Blocks the calling thread for 100 ms. If interrupted, it only logs, and the document
            // is still set.
            Thread.sleep(100);
        } catch (InterruptedException ex) {
            LOGGER.log(Level.SEVERE, ex.toString(), ex);
        }
        // Only the canvas changes; getSVGDocument() still returns the document from initCanvas().
        svgCanvas.setDocument(doc);

    }

    /**
     * Null until initCanvas() has succeeded once.
     */
    public Document getSVGDocument() {
        return svgDocument;
    }

    /**
     * Writes the current UI settings to a given {@link PrefixProperties}.
     *
     * @param p The {@link PrefixProperties} to store the values in.
     */
    public void writeProperties(PrefixProperties p) {
        // The keys "s1" and "scale" must match the ones readProperties() reads.
        p.setProperty("s1", "" + jSplitPane1.getDividerLocation());
        p.setProperty("scale", "" + svgPanel.getScale());
    }

    /**
     * Applies the values stored in a given {@link PrefixProperties} to the UI.
     *
     * @param p The {@link PrefixProperties} to read the values from.
     */
    public void readProperties(PrefixProperties p) {
        // The fallbacks apply when a key is absent. They differ from the constructor's values: a
        // divider at 520 and a scale of 1.
        jSplitPane1.setDividerLocation(p.getIntProperty("s1", 533));
        svgPanel.setScale(p.getDoubleProperty("scale", 0.9));
    }

    /**
     * Sets all cooling properties in one place.
     *
     * @param convectionType Natural or forced flow.
     * @param coreOrientation Orientation in space, relative to gravity.
     * @param nonExposedSides The sides which are not exposed to convection.
     * @param ambientTemperature The ambient temperature applied to convection.
     */
    @Deprecated
    public void setCoolingProperties(ThermalData.Convection convectionType, ThermalData.Orientation coreOrientation,
            Set<ThermalData.Sides> nonExposedSides, double ambientTemperature) {
        coolingSpecificationPanel.setCoolingProperties(convectionType, coreOrientation, nonExposedSides, ambientTemperature);
    }

    /**
     * Sets properties relating to forced cooling in one place.
     *
     * @param flowDirection The air flow direction.
     * @param airSpeed The air flow speed
     */
    @Deprecated
    public void setForcedCoolingProperties(ThermalData.ForcedFlow flowDirection, double airSpeed) {
        coolingSpecificationPanel.setForcedCoolingProperties(flowDirection, airSpeed);
    }

    /**
     * Sets a cooling condition to constant-Rth for a specified side.
     *
     * @param side The side which is not exposed to convection.
     * @param rth The assigned R_Th to the sides assigned constant-Rth.
     */
    @Deprecated
    public final void setNonExposedSideToConstantRth(ThermalData.Sides side, double rth) {
        coolingSpecificationPanel.setNonExposedSideToConstantRth(side, rth);
    }

    /**
     * Assigns a ThermalData object to the Thermal tab
     *
     * @param th The assigned ThermalData.
     */
    public void setThermalData(ThermalData th) {
        coolingSpecificationPanel.setThermalData(th);
    }

    private void emit() {
        ThermalData old = thermalData;
        // Read fresh from the specification panel each time, so the field holds the snapshot of
        // the previous emit.
        thermalData = coolingSpecificationPanel.getThermalData();
        // On the first emit, the previous value in the event is null.
        eb.post(new ThermalDataEvent(thermalData, old));

    }

    /** This method is called from within the constructor to
     * initialize the form.
     * WARNING: Do NOT modify this code. The content of this method is
     * always regenerated by the Form Editor.
     */
    @SuppressWarnings("unchecked")
    // <editor-fold defaultstate="collapsed" desc="Generated Code">//GEN-BEGIN:initComponents
    private void initComponents() {

        jPanelMessage = new JPanel();
        jPanel4 = new JPanel();
        jLabel1 = new JLabel();
        jSplitPane1 = new JSplitPane();
        jPanel1 = new JPanel();

        jPanel4.setBorder(BorderFactory.createEtchedBorder());

        jLabel1.setHorizontalAlignment(SwingConstants.CENTER);
        jLabel1.setText("No Figure");

        GroupLayout jPanel4Layout = new GroupLayout(jPanel4);
        jPanel4.setLayout(jPanel4Layout);
        jPanel4Layout.setHorizontalGroup(
            jPanel4Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(jPanel4Layout.createSequentialGroup()
                .addContainerGap()
                .addComponent(jLabel1, GroupLayout.DEFAULT_SIZE, 255, Short.MAX_VALUE)
                .addContainerGap())
        );
        jPanel4Layout.setVerticalGroup(
            jPanel4Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(jPanel4Layout.createSequentialGroup()
                .addContainerGap()
                .addComponent(jLabel1, GroupLayout.DEFAULT_SIZE, 409, Short.MAX_VALUE)
                .addContainerGap())
        );

        GroupLayout jPanelMessageLayout = new GroupLayout(jPanelMessage);
        jPanelMessage.setLayout(jPanelMessageLayout);
        jPanelMessageLayout.setHorizontalGroup(
            jPanelMessageLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(jPanelMessageLayout.createSequentialGroup()
                .addContainerGap()
                .addComponent(jPanel4, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                .addContainerGap())
        );
        jPanelMessageLayout.setVerticalGroup(
            jPanelMessageLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(jPanelMessageLayout.createSequentialGroup()
                .addContainerGap()
                .addComponent(jPanel4, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                .addContainerGap())
        );

        jSplitPane1.setDividerLocation(520);

        // showFigure() depends on this being a CardLayout.
        jPanel1.setLayout(new CardLayout());
        jSplitPane1.setRightComponent(jPanel1);

        GroupLayout layout = new GroupLayout(this);
        this.setLayout(layout);
        layout.setHorizontalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addComponent(jSplitPane1, GroupLayout.DEFAULT_SIZE, 621, Short.MAX_VALUE)
                .addContainerGap())
        );
        layout.setVerticalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addComponent(jSplitPane1, GroupLayout.DEFAULT_SIZE, 368, Short.MAX_VALUE)
                .addContainerGap())
        );
    }// </editor-fold>//GEN-END:initComponents
    public void register(Object listener) {
        eb.register(listener);
    }

    /**
     * Bypasses the cached field and asks the specification panel directly.
     */
    public ThermalData getThermalData() {
        return coolingSpecificationPanel.getThermalData();
    }

}

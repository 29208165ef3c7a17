/*
 * Lets the user edit a ThermalData cooling specification: convection type, ambient temperature,
 * gravity orientation, forced air-flow direction and speed, and for each side either "exposed" or
 * a fixed Rth in K/W. setThermalData pushes a ThermalData into the widgets, and getThermalData
 * builds a fresh one from them. Widget changes call emit, which posts an IndicationEvent to
 * consumers added through register, except while changeListenersActive is false during bulk loads.
 * Orientation markers are also drawn into the parent CoolingPanel's SVG document:
 * initSVGOrientation imports them, refreshSVGOrientation sets their symbols, and
 * showAirFlowOnFigure hides or shifts them when convection changes.
 */
package gecko.geckomagnetics.gui.thermal;

import com.mortennobel.imagescaling.ResampleOp;

import gecko.geckomagnetics.ThermalData;
import gecko.geckomagnetics.gui.guielements.DoubleFormat;
import gecko.ui.events.IndicationEvent;
import gecko.ui.helpers.LambdaEventHandler;

import java.awt.event.ActionListener;
import java.awt.image.BufferedImage;
import java.beans.PropertyChangeEvent;
import java.io.IOException;
import java.net.URL;
import java.text.NumberFormat;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.function.Consumer;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JFormattedTextField;
import javax.swing.JLabel;
import javax.swing.text.DefaultFormatterFactory;
import javax.swing.text.NumberFormatter;

import org.apache.batik.dom.svg.SAXSVGDocumentFactory;
import org.apache.batik.util.XMLResourceDescriptor;
import org.w3c.dom.DOMException;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class CoolingSpecificationPanel extends javax.swing.JPanel {

    /**
     * Owner of the SVG figure. svgDocument, setDocumentToSVG and showFigure are all reached
     * through it, so it must be set before any code path that touches the figure runs; the
     * constructor assigns it before its first such path.
     */
    CoolingPanel parent;
    private final JFormattedTextField[] textFields;
    /**
     * Gate read by emit: false suppresses IndicationEvents while code writes widgets in bulk.
     * Callers save the old value and restore it instead of setting true, so a suppressed section
     * nested inside another stays suppressed until the outer one ends.
     */
    private boolean changeListenersActive = true;
    /**
     * Classpath location of the marker template, which initSVGOrientation parses afresh on every
     * call. It is resolved by a field initializer, so it is already set when the constructor body
     * runs.
     */
    private URL urlOrientation = getClass().getClassLoader().getResource("images/orientation.svg");
    /**
     * Last convection index handled. It starts at -1, which no combo index equals, so the first
     * convection action event always applies its branch. Later events with an unchanged index do
     * nothing, for example re-selecting FORCED in setForcedCoolingProperties.
     */
    private int previousIndexConvection = -1;
    /**
     * True while the air-flow markers are shown and the gravity column sits at its unshifted
     * place. showAirFlowOnFigure moves markers by relative offsets, so this flag is what keeps
     * hide and show calls strictly alternating, and initSVGOrientation reads it to place markers
     * from scratch.
     */
    private boolean airFlowShowed;
    /**
     * Per-side lookups of the form widgets. Every Sides constant needs an entry in each map,
     * because the constructor loops over Sides.values() and uses get without a null check.
     */
    private final Map<ThermalData.Sides, JFormattedTextField> textFieldMap;
    private final Map<ThermalData.Sides, JCheckBox> checkBoxMap;
    private final Map<ThermalData.Sides, JLabel> jLabelKWMap;
    private final Map<ThermalData.Sides, JButton> infButtonMap;

    /**
     * Creates new form CoolingSpecificationPanel
     */
    public CoolingSpecificationPanel(CoolingPanel parent) {
        // initComponents must run first: the init*Map calls below store the widget references it
        // creates, and those references are null before it runs.
        initComponents();
        textFieldMap = initTextFieldMap();
        checkBoxMap = initCheckBoxMap();
        jLabelKWMap = initKWLabelMap();
        infButtonMap = initButtonMap();

        // Assigned before setDefaultValues, because the convection change that call makes can
        // reach showAirFlowOnFigure and showFigure, and both dereference parent.
        this.parent = parent;
        
        // Each ∞ button writes +∞ into its side's field. Once the property listeners below are
        // attached, that value change also emits.
        for(ThermalData.Sides side : ThermalData.Sides.values()){
            infButtonMap.get(side).addActionListener(e -> {
                textFieldMap.get(side).setValue(Double.POSITIVE_INFINITY);
            });
        }
        // Runs while the side fields still lack the property listeners added below, so the +∞
        // writes inside it trigger no emit from those fields.
        setDefaultValues();
        // The side illustration is scaled to 180 x 180 pixels whatever the image's own size.
        URL urlSideDefinition = getClass().getClassLoader().getResource("images/sides_definition.png");
        jLabelSideDefinitonImageIcon.setIcon(urlToImageIcon(urlSideDefinition, 180, 180));
        // Holds the eight numeric fields: air speed and temperature first, then the six side Rth
        // fields in alphabetical side order.
        textFields = new JFormattedTextField[]{
            jFormattedTextFieldAirSpeed,
            jFormattedTextFieldTemperature,
            jFormattedTextFieldBack,
            jFormattedTextFieldBottom,
            jFormattedTextFieldFront,
            jFormattedTextFieldLeft,
            jFormattedTextFieldRight,
            jFormattedTextFieldTop
        };
        // Replaces the DecimalFormat set in initComponents with numberFormat, for the six side
        // fields only. numberFormat is a field initializer, so it is already built here even
        // though it is declared further down.
        for(ThermalData.Sides side : textFieldMap.keySet()){
            JFormattedTextField tf = textFieldMap.get(side);
            tf.setFormatterFactory(
                    new DefaultFormatterFactory(
                            new NumberFormatter(numberFormat)));
            // JFormattedTextField fires several property changes; only a committed value change
            // counts as an edit.
            tf.addPropertyChangeListener((PropertyChangeEvent evt) -> {
                if ("value".equals(evt.getPropertyName())) {
                    emit();
                }
            });
        }
        // A checked box means the side is exposed to convection, so its Rth field, unit label and
        // ∞ button are hidden. Unchecking the box shows them so a fixed resistance can be entered.
        // The Rth heading is re-evaluated on every toggle.
        for(ThermalData.Sides side : ThermalData.Sides.values()){
            JCheckBox cb = checkBoxMap.get(side);
            cb.addItemListener(e -> {
                conditionalRthLabelVisible();
                boolean checked = cb.isSelected();
                textFieldMap.get(side).setVisible(!checked);
                jLabelKWMap.get(side).setVisible(!checked);
                infButtonMap.get(side).setVisible(!checked);
                
                emit();
            });
        }
        
        // The boxes start selected from initComponents, and setSelected(true) on a box that is
        // already selected fires no item event. The listener is therefore called directly to bring
        // the Rth widgets into line. This relies on the listener added above being the first item
        // listener and on it ignoring its null event argument. Emits are suppressed meanwhile.
        boolean prev = changeListenersActive;
        changeListenersActive = false;
        for(JCheckBox checkBox : checkBoxMap.values()){
            checkBox.setSelected(true);
            checkBox.getItemListeners()[0].itemStateChanged(null);
        }
        // The heading is hidden outright because every side is now exposed.
        jLabelConvectionSidesRth.setVisible(false);
        changeListenersActive = prev;
    }

    
    /**
     * Reads the committed value of the field, not text still being typed. Any Number works; a
     * field holding no value makes doubleValue throw NullPointerException.
     */
    private double getTemp(){
        double temp = ((Number) jFormattedTextFieldTemperature.getValue()).doubleValue();
        return temp;
    }
    
    /**
     * Same approach as getTemp. The field starts with the Integer 10 from initComponents, which
     * doubleValue turns into 10.0.
     */
    private double getAirSpeed(){
        double airSpeed = ((Number) jFormattedTextFieldAirSpeed.getValue()).doubleValue();
        return airSpeed;
    }

    /**
     * Loads ThermalData.getDefault(), then overwrites all six side fields with +∞, whatever Rth
     * the default gave to unexposed sides. The checkbox states from the default are kept. Declared
     * final, so a subclass cannot change what the constructor runs.
     */
    final void setDefaultValues() {
        setThermalData(ThermalData.getDefault());
        jFormattedTextFieldFront.setValue(Double.POSITIVE_INFINITY);
        jFormattedTextFieldBack.setValue(Double.POSITIVE_INFINITY);
        jFormattedTextFieldBottom.setValue(Double.POSITIVE_INFINITY);
        jFormattedTextFieldLeft.setValue(Double.POSITIVE_INFINITY);
        jFormattedTextFieldRight.setValue(Double.POSITIVE_INFINITY);
        jFormattedTextFieldTop.setValue(Double.POSITIVE_INFINITY);
    }

    /**
     * Reads the image at url and scales it to exactly width x height. Aspect ratio is not kept: a
     * 360 x 240 source still becomes 180 x 180 in the constructor's call.
     */
    private ImageIcon urlToImageIcon(URL url, int width, int height) {
        BufferedImage img = null;
        try {
            img = ImageIO.read(url);
        } catch (IOException e) {
        }

        BufferedImage resizedImage = resizeImage(img, width, height);
        return new ImageIcon(resizedImage);
    }

    /**
     * ResampleOp resamples to the target size given at construction. The null destination makes
     * filter allocate a new image.
     */
    private BufferedImage resizeImage(BufferedImage image, int width, int height) {
        ResampleOp resampleOp = new ResampleOp(width, height);
        BufferedImage rescaledImage = resampleOp.filter(image, null);
        return rescaledImage;
    }

    /**
     * Each set*Visible helper toggles one widget group as a unit. The convection handler uses them
     * to switch between the NATURAL, FORCED and NONE layouts.
     */
    private void setOrientationVisible(boolean v) {
        jComboOrientation.setVisible(v);
        jLabelOrientation.setVisible(v);
    }

    /**
     * Air-flow group: direction and speed. Only the FORCED branch makes it visible.
     */
    private void setAirFlowVisible(boolean v) {
        jLabelAirFlow.setVisible(v);
        jLabelAirFlowDir.setVisible(v);
        jLabelAirFLowSpeed.setVisible(v);
        jLabelAirFlowSpeedUnit.setVisible(v);
        jComboAirFlow.setVisible(v);
        jFormattedTextFieldAirSpeed.setVisible(v);
    }

    /**
     * Side checkboxes and their heading only. The Rth fields, unit labels and ∞ buttons follow
     * each checkbox's item listener, not this method.
     */
    private void setConvectionSidesVisible(boolean v) {
        jLabelConvectionSides.setVisible(v);
        jCheckBoxFront.setVisible(v);
        jCheckBoxBack.setVisible(v);
        jCheckBoxLeft.setVisible(v);
        jCheckBoxRight.setVisible(v);
        jCheckBoxTop.setVisible(v);
        jCheckBoxBottom.setVisible(v);
    }

    /**
     * Heading and image of the side illustration; hidden together with the other groups when
     * convection is NONE.
     */
    private void setSideDefinitionsVisible(boolean v) {
        jLabelSideDefinition.setVisible(v);
        jLabelSideDefinitonImageIcon.setVisible(v);
    }
    
    /**
     * Unchecks exactly the sides in the set and checks the rest, because a checked box means
     * exposed. For example, {TOP} leaves five boxes checked and TOP unchecked. Each box whose
     * state changes fires its item listener, which updates the Rth widgets and emits.
     */
    public final void setNonExposedSides(Set<ThermalData.Sides> sides){
        jCheckBoxFront.setSelected(!sides.contains(ThermalData.Sides.FRONT));
        jCheckBoxBack.setSelected(!sides.contains(ThermalData.Sides.BACK));
        jCheckBoxLeft.setSelected(!sides.contains(ThermalData.Sides.LEFT));
        jCheckBoxRight.setSelected(!sides.contains(ThermalData.Sides.RIGHT));
        jCheckBoxTop.setSelected(!sides.contains(ThermalData.Sides.TOP));
        jCheckBoxBottom.setSelected(!sides.contains(ThermalData.Sides.BOTTOM));
    }
    
    /**
     * Writes the field's value directly; the field's property listener emits if emits are enabled.
     */
    public final void setAmbientTemperature(double temperature){
        jFormattedTextFieldTemperature.setValue(temperature);
    }
    
    /**
     * Same as setAmbientTemperature, for the air-speed field.
     */
    public final void setAirSpeed(double speed){
        jFormattedTextFieldAirSpeed.setValue(speed);
    }
    
    /**
     * Unchecks the side first, which reveals its Rth field, then stores rth. For example, (LEFT,
     * 2.5) leaves LEFT unexposed, and getRthMap later reads the resistance back from that field's
     * text.
     */
    public final void setNonExposedSideToConstantRth(ThermalData.Sides side, double rth){
        checkBoxMap.get(side).setSelected(false);
        textFieldMap.get(side).setValue(rth);
    }

    /**
     * Copies the defs and eight marker elements from orientation.svg into docRoot and positions
     * them relative to x. The top pair uses y1 and the bottom pair uses y2. Example: x=100, y1=50
     * with air flow shown gives TL "translate(142.0,60.0)", TR "translate(290.0,60.0)", and
     * AirFlow at x=137.0, y=20.0. While air flow is not shown, its markers are hidden and the
     * gravity markers sit 100 further left. The last step sets each marker's symbol from the
     * current combo selections.
     */
    public void initSVGOrientation(Document docRoot, double x, double y1, double y2) {
        Element svgRoot = docRoot.getDocumentElement();
        // Batik's SVG document factory needs a SAX parser class name, which is taken from Batik's
        // own resource descriptor.
        String parser = XMLResourceDescriptor.getXMLParserClassName();
        SAXSVGDocumentFactory f = new SAXSVGDocumentFactory(parser);

        Element defs = null, tl = null, tr = null, bl = null, br = null, airFlow0 = null, airFlow1 = null, gravity = null, gravity1 = null;
        // The air-flow and gravity labels sit this many units above their marker row.
        double airFlowDislocationY = 30;
        // Matches the -100 shift that showAirFlowOnFigure(false) applies. A later
        // showAirFlowOnFigure(true) then adds 100 and lands TR, BR and the gravity labels where
        // they would be if drawn with air flow shown.
        double gravityShift = airFlowShowed ? 0 : -100;
        String airFlowVisibility = airFlowShowed ? "visible" : "hidden";
        try {
            // Parses orientation.svg anew on every call. An IOException is logged, and the
            // elements stay null.
            Document docOrientation = f.createDocument(urlOrientation.toString());
            defs = docOrientation.getElementById("defs");
            tl = docOrientation.getElementById("TL");
            tr = docOrientation.getElementById("TR");
            bl = docOrientation.getElementById("BL");
            br = docOrientation.getElementById("BR");

            airFlow0 = docOrientation.getElementById("AirFlow");
            airFlow1 = docOrientation.getElementById("AirFlow1");

            gravity = docOrientation.getElementById("Gravity");
            gravity1 = docOrientation.getElementById("Gravity1");

        } catch (IOException ex) {
            Logger.getLogger(CoolingSpecificationPanel.class.getName()).log(Level.SEVERE, ex.toString(), ex);
        }

        // Nodes from another document must be imported, here as deep copies, before appendChild.
        // The copies keep their id attributes, which the later getElementById lookups in this
        // class depend on.
        Element e = (Element) docRoot.importNode(defs, true);
        svgRoot.appendChild(
                e
        );

        // The left column (TL, BL and the AirFlow labels) belongs to air flow and gets the
        // visibility attribute. The right column (TR, BR and the Gravity labels) is never hidden;
        // it is only shifted.
        e = (Element) docRoot.importNode(tl, true);
        e.setAttributeNS(null, "transform", "translate(" + (x + 42) + "," + (y1 + 10) + ")");
        e.setAttributeNS(null, "visibility", airFlowVisibility);
        svgRoot.appendChild(
                e
        );
        e = (Element) docRoot.importNode(tr, true);
        // Gravity column: x+190 with air flow shown, x+90 without it.
        e.setAttributeNS(null, "transform", "translate(" + (x + 190 + gravityShift) + "," + (y1 + 10) + ")");
        svgRoot.appendChild(
                e
        );
        e = (Element) docRoot.importNode(bl, true);
        // The bottom row mirrors the top row at y2. For example, y2 = 150 gives
        // translate(142.0,160.0) for BL.
        e.setAttributeNS(null, "transform", "translate(" + (x + 42) + "," + (y2 + 10) + ")");
        e.setAttributeNS(null, "visibility", airFlowVisibility);
        svgRoot.appendChild(
                e
        );
        e = (Element) docRoot.importNode(br, true);
        e.setAttributeNS(null, "transform", "translate(" + (x + 190 + gravityShift) + "," + (y2 + 10) + ")");

        svgRoot.appendChild(
                e
        );

        // The labels are placed with x/y attributes instead of a transform, which is why
        // moveElement handles both forms.
        e = (Element) docRoot.importNode(airFlow0, true);
        e.setAttributeNS(null, "visibility", airFlowVisibility);
        e.setAttributeNS(null, "x", Double.toString(x + 37));
        e.setAttributeNS(null, "y", Double.toString(y1 - airFlowDislocationY));
        svgRoot.appendChild(
                e
        );
        e = (Element) docRoot.importNode(airFlow1, true);
        e.setAttributeNS(null, "visibility", airFlowVisibility);
        e.setAttributeNS(null, "x", Double.toString(x + 37));
        e.setAttributeNS(null, "y", Double.toString(y2 - airFlowDislocationY));
        svgRoot.appendChild(
                e
        );

        // Gravity labels sit at x+188 with air flow shown and x+88 without it. For example, x =
        // 100 with air flow hidden gives x = 88.0.
        e = (Element) docRoot.importNode(gravity, true);
        e.setAttributeNS(null, "x", Double.toString(x + 188 + gravityShift));
        e.setAttributeNS(null, "y", Double.toString(y1 - airFlowDislocationY));
        svgRoot.appendChild(
                e
        );
        e = (Element) docRoot.importNode(gravity1, true);
        e.setAttributeNS(null, "x", Double.toString(x + 188 + gravityShift));
        e.setAttributeNS(null, "y", Double.toString(y2 - airFlowDislocationY));
        svgRoot.appendChild(
                e
        );
        // Sets the marker symbols from the current combos and hands the document to the parent for
        // display.
        refreshSVGOrientation(docRoot);
    }

    /**
     * Points the four use markers at symbols through xlink:href: the right column from the
     * orientation, the left column from the air flow. The edited document is then passed to
     * parent.setDocumentToSVG. TL, TR, BL and BR must already exist in docRoot, as
     * initSVGOrientation places them; otherwise getElementById returns null and the first
     * setAttributeNS throws.
     */
    public void refreshSVGOrientation(Document docRoot) {
        String xlinkNS = "http://www.w3.org/1999/xlink";
        Element tl = docRoot.getElementById("TL"),
                tr = docRoot.getElementById("TR"),
                bl = docRoot.getElementById("BL"),
                br = docRoot.getElementById("BR");

        // The TR/BR pair encodes gravity. The air-flow switch below uses the same three symbol
        // pairs for TL/BL, so TOPBOTTOM, LEFTRIGHT and FRONTBACK draw like VERTICAL_TOPDOWN,
        // VERTICAL_LEFTRIGHT and HORIZONTAL.
        switch (getOrientation()) {
            case VERTICAL_TOPDOWN -> {
                tr.setAttributeNS(xlinkNS, "xlink:href", "#arrowTB");
                br.setAttributeNS(xlinkNS, "xlink:href", "#dotx");
            }
            case VERTICAL_LEFTRIGHT -> {
                tr.setAttributeNS(xlinkNS, "xlink:href", "#arrowLR");
                br.setAttributeNS(xlinkNS, "xlink:href", "#arrowLR");
            }
            case HORIZONTAL -> {
                tr.setAttributeNS(xlinkNS, "xlink:href", "#dotx");
                br.setAttributeNS(xlinkNS, "xlink:href", "#arrowBT");
            }
        }
        switch (getAirFlow()) {
            case TOPBOTTOM -> {
                tl.setAttributeNS(xlinkNS, "xlink:href", "#arrowTB");
                bl.setAttributeNS(xlinkNS, "xlink:href", "#dotx");
            }
            case LEFTRIGHT -> {
                tl.setAttributeNS(xlinkNS, "xlink:href", "#arrowLR");
                bl.setAttributeNS(xlinkNS, "xlink:href", "#arrowLR");
            }
            case FRONTBACK -> {
                tl.setAttributeNS(xlinkNS, "xlink:href", "#dotx");
                bl.setAttributeNS(xlinkNS, "xlink:href", "#arrowBT");
            }
        }
        parent.setDocumentToSVG(docRoot);

    }

    /**
     * Hiding sets TL, BL and both AirFlow labels to hidden, then moves the gravity column 100 left
     * into the freed space. Showing moves the column back 100 first, then makes them visible. The
     * shifts are relative, so hide and show must alternate; the convection handler ensures this
     * through airFlowShowed. Returns without any change while the parent has no SVG document.
     */
    public void showAirFlowOnFigure(boolean show) {
        Document docRoot = parent.svgDocument;
        if (docRoot == null) {
            return;
        }
        Element tl = docRoot.getElementById("TL"),
                bl = docRoot.getElementById("BL");

        Element airFlow0 = docRoot.getElementById("AirFlow"),
                airFlow1 = docRoot.getElementById("AirFlow1");

        if (!show) {
            tl.setAttributeNS(null, "visibility", "hidden");
            bl.setAttributeNS(null, "visibility", "hidden");
            airFlow0.setAttributeNS(null, "visibility", "hidden");
            airFlow1.setAttributeNS(null, "visibility", "hidden");
            moveGravityElements(-100, 0);
        } else {
            moveGravityElements(100, 0);
            tl.setAttributeNS(null, "visibility", "visible");
            bl.setAttributeNS(null, "visibility", "visible");
            airFlow0.setAttributeNS(null, "visibility", "visible");
            airFlow1.setAttributeNS(null, "visibility", "visible");

        }
        parent.setDocumentToSVG(docRoot);

    }

    /**
     * Shifts TR, BR, Gravity and Gravity1 by the offset. moveElement edits each element in place.
     */
    private void moveGravityElements(int relativeX, int relativeY) {
        Document docRoot = parent.svgDocument;
        if (docRoot == null) {
            return;
        }
        Element tl = docRoot.getElementById("TR"),
                bl = docRoot.getElementById("BR");

        Element gravity = docRoot.getElementById("Gravity"),
                gravity1 = docRoot.getElementById("Gravity1");
        Element[] array = {tl, bl, gravity, gravity1};
        for (Element e : array) {
            e = moveElement(e, relativeX, relativeY);
        }

    }

    /**
     * Moves one element by whichever position form it has. A non-empty transform attribute must
     * read translate(x,y); otherwise the x and y attributes are used. DOM getAttribute returns an
     * empty string for a missing attribute, which selects the second form.
     */
    private Element moveElement(Element e, int relativeX, int relativeY) {
        String position = e.getAttribute("transform");
        if (!"".equals(position)) {
            // The greedy first group backtracks to the comma, so "translate(290.0,60.0)" yields
            // groups 290.0 and 60.0. A shift of -100 then writes "translate(190.0,60.0)".
            Pattern pattern = Pattern.compile("translate\\((.+),(.+)\\)");
            Matcher matcher = pattern.matcher(position);
            if (matcher.find()) {
                // Numbers that do not parse leave the transform unchanged.
                try {
                    double x = Double.parseDouble(matcher.toMatchResult().group(1));
                    double y = Double.parseDouble(matcher.toMatchResult().group(2));
                    e.setAttributeNS(null, "transform", "translate(" + (x + relativeX) + "," + (y + relativeY) + ")");
                } catch (NumberFormatException | DOMException e1) {
                }
            }
        } else {
            // This branch has no catch: a missing or non-numeric x or y throws
            // NumberFormatException to the caller. For example, Gravity at x 288.0 shifted by -100
            // becomes 188.0.
            double x = Double.parseDouble(e.getAttribute("x"));
            double y = Double.parseDouble(e.getAttribute("y"));
            e.setAttributeNS(null, "x", "" + (x + relativeX));
            e.setAttributeNS(null, "y", "" + (y + relativeY));
        }
        return e;

    }

    /**
     * Convection is selected first because its handler can overwrite the temperature with 25. The
     * ambient temperature is written last so the given value wins. Orientation and sides in
     * between each emit only if emits are enabled.
     */
    void setCoolingProperties(ThermalData.Convection convectionType, ThermalData.Orientation coreOrientation, Set<ThermalData.Sides> nonExposedSides,double ambientTemperature) {

        jComboBoxConvectionType.setSelectedItem(convectionType);
        jComboOrientation.setSelectedItem(coreOrientation);
        setNonExposedSides(nonExposedSides);
        setAmbientTemperature(ambientTemperature);
    }

    /**
     * Re-selecting FORCED does nothing when FORCED is already the current index (see
     * previousIndexConvection). The temperature written just before by setThermalData therefore
     * survives, and then direction and speed are written.
     */
    void setForcedCoolingProperties(ThermalData.ForcedFlow flowDirection, double airSpeed) {
        jComboBoxConvectionType.setSelectedItem(ThermalData.Convection.FORCED);
        jComboAirFlow.setSelectedItem(flowDirection);
        setAirSpeed(airSpeed);
    }
    
    /**
     * HashMap, so iteration order is unspecified. That matters only where a map is iterated, as in
     * getRthMap and the constructor's keySet loop.
     */
    private Map<ThermalData.Sides, JFormattedTextField> initTextFieldMap(){
        Map<ThermalData.Sides, JFormattedTextField> returnValue = new HashMap<>();
        returnValue.put(ThermalData.Sides.LEFT, jFormattedTextFieldLeft);
        returnValue.put(ThermalData.Sides.RIGHT, jFormattedTextFieldRight);
        returnValue.put(ThermalData.Sides.TOP, jFormattedTextFieldTop);
        returnValue.put(ThermalData.Sides.BOTTOM, jFormattedTextFieldBottom);
        returnValue.put(ThermalData.Sides.FRONT, jFormattedTextFieldFront);
        returnValue.put(ThermalData.Sides.BACK, jFormattedTextFieldBack);
        
        return returnValue;
    }
    /**
     * A checked box means the side is exposed; getRthMap reads these states.
     */
    private Map<ThermalData.Sides, JCheckBox> initCheckBoxMap(){
        Map<ThermalData.Sides, JCheckBox> returnValue = new HashMap<>();
        returnValue.put(ThermalData.Sides.LEFT, jCheckBoxLeft);
        returnValue.put(ThermalData.Sides.RIGHT, jCheckBoxRight);
        returnValue.put(ThermalData.Sides.TOP, jCheckBoxTop);
        returnValue.put(ThermalData.Sides.BOTTOM, jCheckBoxBottom);
        returnValue.put(ThermalData.Sides.FRONT, jCheckBoxFront);
        returnValue.put(ThermalData.Sides.BACK, jCheckBoxBack);
        
        return returnValue;
    }
    
    /**
     * Unit labels beside each Rth field, hidden and shown together with it.
     */
    private Map<ThermalData.Sides, JLabel> initKWLabelMap(){
        Map<ThermalData.Sides, JLabel> returnValue = new HashMap<>();
        returnValue.put(ThermalData.Sides.LEFT, jLabelKWLeft);
        returnValue.put(ThermalData.Sides.RIGHT, jLabelKWRight);
        returnValue.put(ThermalData.Sides.TOP, jLabelKWTop);
        returnValue.put(ThermalData.Sides.BOTTOM, jLabelKWBottom);
        returnValue.put(ThermalData.Sides.FRONT, jLabelKWFront);
        returnValue.put(ThermalData.Sides.BACK, jLabelKWBack);
        
        return returnValue;
    }
    
    /**
     * The ∞ buttons; the constructor wires each one to write +∞ into the field of the same side.
     */
    private Map<ThermalData.Sides, JButton> initButtonMap(){
        Map<ThermalData.Sides, JButton> returnValue = new HashMap<>();
        returnValue.put(ThermalData.Sides.LEFT, jButtonLeftInf);
        returnValue.put(ThermalData.Sides.RIGHT, jButtonRightInf);
        returnValue.put(ThermalData.Sides.TOP, jButtonTopInf);
        returnValue.put(ThermalData.Sides.BOTTOM, jButtonBottomInf);
        returnValue.put(ThermalData.Sides.FRONT, jButtonFrontInf);
        returnValue.put(ThermalData.Sides.BACK, jButtonBackInf);
        
        return returnValue;
    }

    /**
     * Delegates to parent. The convection handler hides the figure for NONE and shows it for
     * NATURAL and FORCED.
     */
    private void showFigure(boolean show){
        parent.showFigure(show);
        

    }
    /**
     * This method is called from within the constructor to initialize the form.
     */
    @SuppressWarnings("unchecked")
    // <editor-fold defaultstate="collapsed" desc="Generated Code">//GEN-BEGIN:initComponents
    private void initComponents() {

        jPanel1 = new javax.swing.JPanel();
        jLabel1 = new javax.swing.JLabel();
        jFormattedTextFieldTemperature = new javax.swing.JFormattedTextField();
        jLabelTemp = new javax.swing.JLabel();
        jLabelTempUnit = new javax.swing.JLabel();
        // The models are built from the enum values, so getSelectedItem returns the enum constant
        // itself, which getConvection, getAirFlow and getOrientation cast to. The first constant
        // is selected before any listener exists, so no handler runs here.
        jComboBoxConvectionType = new javax.swing.JComboBox(ThermalData.Convection.values());
        jComboAirFlow = new javax.swing.JComboBox(ThermalData.ForcedFlow.values());
        jComboOrientation = new javax.swing.JComboBox(ThermalData.Orientation.values());
        jLabelAirFLowSpeed = new javax.swing.JLabel();
        jLabelAirFlowDir = new javax.swing.JLabel();
        jLabelAirFlowSpeedUnit = new javax.swing.JLabel();
        jLabelOrientation = new javax.swing.JLabel();
        jLabelAirFlow = new javax.swing.JLabel();
        jFormattedTextFieldAirSpeed = new javax.swing.JFormattedTextField();
        jLabelConvectionSides = new javax.swing.JLabel();
        jCheckBoxFront = new javax.swing.JCheckBox();
        jLabelConvectionSidesRth = new javax.swing.JLabel();
        jFormattedTextFieldFront = new javax.swing.JFormattedTextField();
        jLabelKWFront = new javax.swing.JLabel();
        jCheckBoxBack = new javax.swing.JCheckBox();
        jFormattedTextFieldBack = new javax.swing.JFormattedTextField();
        jCheckBoxLeft = new javax.swing.JCheckBox();
        jCheckBoxRight = new javax.swing.JCheckBox();
        jCheckBoxTop = new javax.swing.JCheckBox();
        jCheckBoxBottom = new javax.swing.JCheckBox();
        jFormattedTextFieldBottom = new javax.swing.JFormattedTextField();
        jFormattedTextFieldTop = new javax.swing.JFormattedTextField();
        jFormattedTextFieldRight = new javax.swing.JFormattedTextField();
        jFormattedTextFieldLeft = new javax.swing.JFormattedTextField();
        jLabelSideDefinition = new javax.swing.JLabel();
        jPanel4 = new javax.swing.JPanel();
        jLabelSideDefinitonImageIcon = new javax.swing.JLabel();
        jLabelKWBack = new javax.swing.JLabel();
        jLabelKWLeft = new javax.swing.JLabel();
        jLabelKWRight = new javax.swing.JLabel();
        jLabelKWTop = new javax.swing.JLabel();
        jLabelKWBottom = new javax.swing.JLabel();
        jButtonFrontInf = new javax.swing.JButton();
        jButtonBackInf = new javax.swing.JButton();
        jButtonLeftInf = new javax.swing.JButton();
        jButtonRightInf = new javax.swing.JButton();
        jButtonTopInf = new javax.swing.JButton();
        jButtonBottomInf = new javax.swing.JButton();
        jPanel2 = new javax.swing.JPanel();
        jLabel2 = new javax.swing.JLabel();

        // A width floor of 200; the height has no minimum.
        setMinimumSize(new java.awt.Dimension(200, 0));

        jPanel1.setBorder(javax.swing.BorderFactory.createEtchedBorder());
        jPanel1.setMinimumSize(new java.awt.Dimension(200, 100));

        jLabel1.setFont(jLabel1.getFont().deriveFont(jLabel1.getFont().getStyle() | java.awt.Font.BOLD));
        jLabel1.setText("Cooling Concept");

        // Shows up to four fraction digits with grouping, so 1234.56789 displays as 1,234.5679.
        // Only the temperature and air-speed fields keep this formatter; the side fields are
        // switched to numberFormat in the constructor.
        jFormattedTextFieldTemperature.setFormatterFactory(new javax.swing.text.DefaultFormatterFactory(new javax.swing.text.NumberFormatter(new java.text.DecimalFormat("#,##0.####"))));
        jFormattedTextFieldTemperature.setHorizontalAlignment(javax.swing.JTextField.RIGHT);
        jFormattedTextFieldTemperature.setToolTipText("");
        // Forwards to a handler that emits on value changes only.
        jFormattedTextFieldTemperature.addPropertyChangeListener(new java.beans.PropertyChangeListener() {
            public void propertyChange(java.beans.PropertyChangeEvent evt) {
                jFormattedTextFieldTemperaturePropertyChange(evt);
            }
        });

        jLabelTemp.setText("Ambient temperature");

        jLabelTempUnit.setText("°C");

        jComboBoxConvectionType.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jComboBoxConvectionTypeActionPerformed(evt);
            }
        });

        jComboAirFlow.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jComboAirFlowActionPerformed(evt);
            }
        });

        jComboOrientation.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jComboOrientationActionPerformed(evt);
            }
        });

        jLabelAirFLowSpeed.setText("Speed:");

        jLabelAirFlowDir.setText("Direction:");

        jLabelAirFlowSpeedUnit.setText("m/s");

        jLabelOrientation.setFont(jLabelOrientation.getFont().deriveFont(jLabelOrientation.getFont().getStyle() | java.awt.Font.BOLD));
        jLabelOrientation.setText("Orientation (Gravity Direction)");

        jLabelAirFlow.setFont(jLabelAirFlow.getFont().deriveFont(jLabelAirFlow.getFont().getStyle() | java.awt.Font.BOLD));
        jLabelAirFlow.setText("Air Flow");

        jFormattedTextFieldAirSpeed.setFormatterFactory(new javax.swing.text.DefaultFormatterFactory(new javax.swing.text.NumberFormatter(new java.text.DecimalFormat("#,##0.####"))));
        jFormattedTextFieldAirSpeed.setHorizontalAlignment(javax.swing.JTextField.RIGHT);
        // The initial speed is an Integer, not a Double; getAirSpeed converts it through Number.
        jFormattedTextFieldAirSpeed.setValue(10);
        jFormattedTextFieldAirSpeed.addPropertyChangeListener(new java.beans.PropertyChangeListener() {
            public void propertyChange(java.beans.PropertyChangeEvent evt) {
                jFormattedTextFieldAirSpeedPropertyChange(evt);
            }
        });

        jLabelConvectionSides.setFont(jLabelConvectionSides.getFont().deriveFont(jLabelConvectionSides.getFont().getStyle() | java.awt.Font.BOLD));
        jLabelConvectionSides.setText("Convection Sides");

        // All six boxes start checked, so every side starts exposed and its Rth widgets start
        // hidden once the constructor syncs them.
        jCheckBoxFront.setSelected(true);
        jCheckBoxFront.setText("front");

        jLabelConvectionSidesRth.setText("Defined Rth");

        jFormattedTextFieldFront.setFormatterFactory(new javax.swing.text.DefaultFormatterFactory(new javax.swing.text.NumberFormatter(new java.text.DecimalFormat("#,##0.####"))));
        jFormattedTextFieldFront.setHorizontalAlignment(javax.swing.JTextField.RIGHT);
        // With DecimalFormat's default symbols, +∞ displays as ∞, which is the text getRthValue
        // checks for.
        jFormattedTextFieldFront.setValue(Double.POSITIVE_INFINITY);

        jLabelKWFront.setText("°K/W");

        jCheckBoxBack.setSelected(true);
        jCheckBoxBack.setText("back");

        jFormattedTextFieldBack.setFormatterFactory(new javax.swing.text.DefaultFormatterFactory(new javax.swing.text.NumberFormatter(new java.text.DecimalFormat("#,##0.####"))));
        jFormattedTextFieldBack.setHorizontalAlignment(javax.swing.JTextField.RIGHT);
        jFormattedTextFieldBack.setValue(Double.POSITIVE_INFINITY);

        jCheckBoxLeft.setSelected(true);
        jCheckBoxLeft.setText("left");

        jCheckBoxRight.setSelected(true);
        jCheckBoxRight.setText("right");

        jCheckBoxTop.setSelected(true);
        jCheckBoxTop.setText("top");

        jCheckBoxBottom.setSelected(true);
        jCheckBoxBottom.setText("bottom");

        jFormattedTextFieldBottom.setFormatterFactory(new javax.swing.text.DefaultFormatterFactory(new javax.swing.text.NumberFormatter(new java.text.DecimalFormat("#,##0.####"))));
        jFormattedTextFieldBottom.setHorizontalAlignment(javax.swing.JTextField.RIGHT);
        jFormattedTextFieldBottom.setValue(Double.POSITIVE_INFINITY);

        jFormattedTextFieldTop.setFormatterFactory(new javax.swing.text.DefaultFormatterFactory(new javax.swing.text.NumberFormatter(new java.text.DecimalFormat("#,##0.####"))));
        jFormattedTextFieldTop.setHorizontalAlignment(javax.swing.JTextField.RIGHT);
        jFormattedTextFieldTop.setValue(Double.POSITIVE_INFINITY);

        jFormattedTextFieldRight.setFormatterFactory(new javax.swing.text.DefaultFormatterFactory(new javax.swing.text.NumberFormatter(new java.text.DecimalFormat("#,##0.####"))));
        jFormattedTextFieldRight.setHorizontalAlignment(javax.swing.JTextField.RIGHT);
        jFormattedTextFieldRight.setValue(Double.POSITIVE_INFINITY);

        jFormattedTextFieldLeft.setFormatterFactory(new javax.swing.text.DefaultFormatterFactory(new javax.swing.text.NumberFormatter(new java.text.DecimalFormat("#,##0.####"))));
        jFormattedTextFieldLeft.setHorizontalAlignment(javax.swing.JTextField.RIGHT);
        jFormattedTextFieldLeft.setValue(Double.POSITIVE_INFINITY);

        jLabelSideDefinition.setFont(jLabelSideDefinition.getFont().deriveFont(jLabelSideDefinition.getFont().getStyle() | java.awt.Font.BOLD));
        jLabelSideDefinition.setText("Side Definition");

        // jPanel4 frames the side illustration at a preferred height of 197, with container gaps
        // around it.
        javax.swing.GroupLayout jPanel4Layout = new javax.swing.GroupLayout(jPanel4);
        jPanel4.setLayout(jPanel4Layout);
        jPanel4Layout.setHorizontalGroup(
            jPanel4Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(jPanel4Layout.createSequentialGroup()
                .addContainerGap()
                .addComponent(jLabelSideDefinitonImageIcon, javax.swing.GroupLayout.DEFAULT_SIZE, 197, Short.MAX_VALUE)
                .addContainerGap())
        );
        jPanel4Layout.setVerticalGroup(
            jPanel4Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(jPanel4Layout.createSequentialGroup()
                .addContainerGap()
                .addComponent(jLabelSideDefinitonImageIcon, javax.swing.GroupLayout.PREFERRED_SIZE, 197, javax.swing.GroupLayout.PREFERRED_SIZE)
                .addContainerGap(javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
        );

        jLabelKWBack.setText("°K/W");

        jLabelKWLeft.setText("°K/W");

        jLabelKWRight.setText("°K/W");

        jLabelKWTop.setText("°K/W");

        jLabelKWBottom.setText("°K/W");

        // Each ∞ button's listener is attached in the constructor, not here.
        jButtonFrontInf.setText("∞");
        jButtonFrontInf.setToolTipText("Set to Inf");

        jButtonBackInf.setText("∞");
        jButtonBackInf.setToolTipText("Set to Inf");

        jButtonLeftInf.setText("∞");
        jButtonLeftInf.setToolTipText("Set to Inf");

        jButtonRightInf.setText("∞");
        jButtonRightInf.setToolTipText("Set to Inf");

        jButtonTopInf.setText("∞");
        jButtonTopInf.setToolTipText("Set to Inf");

        jButtonBottomInf.setText("∞");
        jButtonBottomInf.setToolTipText("Set to Inf");

        // jPanel2 is an empty filler, 14 units tall by default, placed under the bottom side row.
        javax.swing.GroupLayout jPanel2Layout = new javax.swing.GroupLayout(jPanel2);
        jPanel2.setLayout(jPanel2Layout);
        jPanel2Layout.setHorizontalGroup(
            jPanel2Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGap(0, 0, Short.MAX_VALUE)
        );
        jPanel2Layout.setVerticalGroup(
            jPanel2Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGap(0, 14, Short.MAX_VALUE)
        );

        // Two spaces, sharing a baseline row with the Rth heading so that row keeps its height
        // when the heading is hidden.
        jLabel2.setText("  ");

        javax.swing.GroupLayout jPanel1Layout = new javax.swing.GroupLayout(jPanel1);
        jPanel1.setLayout(jPanel1Layout);
        // Horizontal layout: a left column stacks orientation, air flow and the side rows, with
        // the side illustration to its right. The title, convection combo and temperature row span
        // the top.
        jPanel1Layout.setHorizontalGroup(
            jPanel1Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(jPanel1Layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(jPanel1Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                    .addGroup(jPanel1Layout.createSequentialGroup()
                        .addGroup(jPanel1Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                            .addComponent(jLabelOrientation)
                            .addComponent(jLabelConvectionSides)
                            .addComponent(jLabelAirFlow)
                            .addGroup(jPanel1Layout.createSequentialGroup()
                                .addGap(10, 10, 10)
                                .addGroup(jPanel1Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.TRAILING)
                                    .addGroup(jPanel1Layout.createSequentialGroup()
                                        .addGroup(jPanel1Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                                            .addComponent(jLabelAirFLowSpeed)
                                            .addComponent(jLabelAirFlowDir))
                                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                                        .addGroup(jPanel1Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                                            .addGroup(jPanel1Layout.createSequentialGroup()
                                                .addComponent(jFormattedTextFieldAirSpeed)
                                                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                                                .addComponent(jLabelAirFlowSpeedUnit))
                                            .addGroup(jPanel1Layout.createSequentialGroup()
                                                .addComponent(jComboAirFlow, javax.swing.GroupLayout.PREFERRED_SIZE, 128, javax.swing.GroupLayout.PREFERRED_SIZE)
                                                .addGap(0, 0, Short.MAX_VALUE))))
                                    .addGroup(javax.swing.GroupLayout.Alignment.LEADING, jPanel1Layout.createSequentialGroup()
                                        .addGroup(jPanel1Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.TRAILING)
                                            .addGroup(javax.swing.GroupLayout.Alignment.LEADING, jPanel1Layout.createSequentialGroup()
                                                .addGroup(jPanel1Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                                                    .addComponent(jCheckBoxFront)
                                                    .addComponent(jCheckBoxBack)
                                                    .addComponent(jCheckBoxLeft)
                                                    .addComponent(jCheckBoxRight)
                                                    .addComponent(jCheckBoxTop)
                                                    .addComponent(jCheckBoxBottom)
                                                    .addComponent(jLabel2))
                                                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                                                .addGroup(jPanel1Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                                                    .addComponent(jLabelConvectionSidesRth)
                                                    .addGroup(jPanel1Layout.createSequentialGroup()
                                                        .addGroup(jPanel1Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.TRAILING)
                                                            .addComponent(jFormattedTextFieldTop, javax.swing.GroupLayout.PREFERRED_SIZE, 40, javax.swing.GroupLayout.PREFERRED_SIZE)
                                                            .addComponent(jFormattedTextFieldBottom, javax.swing.GroupLayout.PREFERRED_SIZE, 40, javax.swing.GroupLayout.PREFERRED_SIZE)
                                                            .addComponent(jFormattedTextFieldRight, javax.swing.GroupLayout.PREFERRED_SIZE, 40, javax.swing.GroupLayout.PREFERRED_SIZE)
                                                            .addComponent(jFormattedTextFieldLeft, javax.swing.GroupLayout.PREFERRED_SIZE, 40, javax.swing.GroupLayout.PREFERRED_SIZE)
                                                            .addComponent(jFormattedTextFieldBack, javax.swing.GroupLayout.PREFERRED_SIZE, 40, javax.swing.GroupLayout.PREFERRED_SIZE)
                                                            .addComponent(jFormattedTextFieldFront, javax.swing.GroupLayout.PREFERRED_SIZE, 40, javax.swing.GroupLayout.PREFERRED_SIZE))
                                                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                                                        .addGroup(jPanel1Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING, false)
                                                            .addGroup(jPanel1Layout.createSequentialGroup()
                                                                .addComponent(jLabelKWBack)
                                                                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                                                                .addComponent(jButtonBackInf))
                                                            .addGroup(jPanel1Layout.createSequentialGroup()
                                                                .addComponent(jLabelKWLeft)
                                                                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                                                                .addComponent(jButtonLeftInf))
                                                            .addGroup(jPanel1Layout.createSequentialGroup()
                                                                .addComponent(jLabelKWRight)
                                                                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                                                                .addComponent(jButtonRightInf))
                                                            .addGroup(jPanel1Layout.createSequentialGroup()
                                                                .addComponent(jLabelKWTop)
                                                                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                                                                .addComponent(jButtonTopInf))
                                                            .addGroup(jPanel1Layout.createSequentialGroup()
                                                                .addComponent(jLabelKWBottom)
                                                                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                                                                .addComponent(jButtonBottomInf))
                                                            .addGroup(jPanel1Layout.createSequentialGroup()
                                                                .addComponent(jLabelKWFront)
                                                                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                                                                .addComponent(jButtonFrontInf, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))))))
                                            .addComponent(jComboOrientation, javax.swing.GroupLayout.Alignment.LEADING, javax.swing.GroupLayout.PREFERRED_SIZE, 156, javax.swing.GroupLayout.PREFERRED_SIZE))
                                        .addGap(0, 0, Short.MAX_VALUE))))
                            .addComponent(jPanel2, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
                        .addGap(10, 10, 10)
                        .addGroup(jPanel1Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                            .addComponent(jLabelSideDefinition)
                            .addComponent(jPanel4, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)))
                    .addGroup(jPanel1Layout.createSequentialGroup()
                        .addGap(10, 10, 10)
                        .addGroup(jPanel1Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                            .addGroup(jPanel1Layout.createSequentialGroup()
                                .addComponent(jLabelTemp)
                                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                                .addComponent(jFormattedTextFieldTemperature, javax.swing.GroupLayout.PREFERRED_SIZE, 72, javax.swing.GroupLayout.PREFERRED_SIZE)
                                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                                .addComponent(jLabelTempUnit))
                            .addGroup(jPanel1Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.TRAILING, false)
                                .addComponent(jComboBoxConvectionType, javax.swing.GroupLayout.Alignment.LEADING, 0, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                                .addComponent(jLabel1, javax.swing.GroupLayout.Alignment.LEADING)))
                        .addGap(0, 0, Short.MAX_VALUE)))
                .addContainerGap())
        );

        // The speed and direction labels share one width, so the combo and the speed field start
        // at the same x.
        jPanel1Layout.linkSize(javax.swing.SwingConstants.HORIZONTAL, new java.awt.Component[] {jLabelAirFLowSpeed, jLabelAirFlowDir});

        // The six ∞ buttons share one width; the link further down gives them one height as well.
        jPanel1Layout.linkSize(javax.swing.SwingConstants.HORIZONTAL, new java.awt.Component[] {jButtonBackInf, jButtonBottomInf, jButtonFrontInf, jButtonLeftInf, jButtonRightInf, jButtonTopInf});

        // Vertical order: title, convection combo and temperature row; then orientation, air flow,
        // the side heading and the six side rows, with the illustration column beside them.
        jPanel1Layout.setVerticalGroup(
            jPanel1Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(jPanel1Layout.createSequentialGroup()
                .addContainerGap()
                .addComponent(jLabel1)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(jComboBoxConvectionType, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.UNRELATED)
                .addGroup(jPanel1Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                    .addComponent(jFormattedTextFieldTemperature, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                    .addComponent(jLabelTemp)
                    .addComponent(jLabelTempUnit))
                .addGap(18, 18, 18)
                .addGroup(jPanel1Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                    .addComponent(jLabelOrientation)
                    .addComponent(jLabelSideDefinition))
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(jPanel1Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                    .addGroup(jPanel1Layout.createSequentialGroup()
                        .addComponent(jComboOrientation, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                        .addGap(18, 18, 18)
                        .addComponent(jLabelAirFlow)
                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                        .addGroup(jPanel1Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                            .addComponent(jLabelAirFlowDir)
                            .addComponent(jComboAirFlow, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE))
                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.UNRELATED)
                        .addGroup(jPanel1Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                            .addComponent(jLabelAirFLowSpeed)
                            .addComponent(jLabelAirFlowSpeedUnit)
                            .addComponent(jFormattedTextFieldAirSpeed, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE))
                        .addGap(18, 18, 18)
                        .addComponent(jLabelConvectionSides)
                        .addGap(8, 8, 8)
                        .addGroup(jPanel1Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                            .addComponent(jLabelConvectionSidesRth)
                            .addComponent(jLabel2))
                        .addGap(12, 12, 12)
                        .addGroup(jPanel1Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                            .addComponent(jCheckBoxFront)
                            .addComponent(jLabelKWFront)
                            .addComponent(jFormattedTextFieldFront, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                            .addComponent(jButtonFrontInf, javax.swing.GroupLayout.PREFERRED_SIZE, 18, javax.swing.GroupLayout.PREFERRED_SIZE))
                        .addGap(6, 6, 6)
                        .addGroup(jPanel1Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                            .addComponent(jCheckBoxBack)
                            .addComponent(jFormattedTextFieldBack, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                            .addComponent(jLabelKWBack)
                            .addComponent(jButtonBackInf, javax.swing.GroupLayout.PREFERRED_SIZE, 18, javax.swing.GroupLayout.PREFERRED_SIZE))
                        .addGap(6, 6, 6)
                        .addGroup(jPanel1Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                            .addComponent(jCheckBoxLeft)
                            .addComponent(jFormattedTextFieldLeft, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                            .addComponent(jLabelKWLeft)
                            .addComponent(jButtonLeftInf, javax.swing.GroupLayout.PREFERRED_SIZE, 18, javax.swing.GroupLayout.PREFERRED_SIZE))
                        .addGap(6, 6, 6)
                        .addGroup(jPanel1Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                            .addComponent(jCheckBoxRight)
                            .addComponent(jFormattedTextFieldRight, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                            .addComponent(jLabelKWRight)
                            .addComponent(jButtonRightInf, javax.swing.GroupLayout.PREFERRED_SIZE, 18, javax.swing.GroupLayout.PREFERRED_SIZE))
                        .addGap(6, 6, 6)
                        .addGroup(jPanel1Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                            .addComponent(jCheckBoxTop)
                            .addComponent(jFormattedTextFieldTop, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                            .addComponent(jLabelKWTop)
                            .addComponent(jButtonTopInf, javax.swing.GroupLayout.PREFERRED_SIZE, 18, javax.swing.GroupLayout.PREFERRED_SIZE))
                        .addGap(6, 6, 6)
                        .addGroup(jPanel1Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                            .addComponent(jCheckBoxBottom)
                            .addComponent(jFormattedTextFieldBottom, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                            .addComponent(jLabelKWBottom)
                            .addComponent(jButtonBottomInf, javax.swing.GroupLayout.PREFERRED_SIZE, 15, javax.swing.GroupLayout.PREFERRED_SIZE))
                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED, 16, Short.MAX_VALUE)
                        .addComponent(jPanel2, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE))
                    .addComponent(jPanel4, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
                .addContainerGap())
        );

        // Shared height for the six ∞ buttons, matching the width link above.
        jPanel1Layout.linkSize(javax.swing.SwingConstants.VERTICAL, new java.awt.Component[] {jButtonBackInf, jButtonBottomInf, jButtonFrontInf, jButtonLeftInf, jButtonRightInf, jButtonTopInf});

        // Assistive tools announce the label as "Temperature" whatever its visible text.
        jLabelTemp.getAccessibleContext().setAccessibleName("Temperature");

        // The outer layout pads jPanel1 and lets it grow in both directions.
        javax.swing.GroupLayout layout = new javax.swing.GroupLayout(this);
        this.setLayout(layout);
        layout.setHorizontalGroup(
            layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addComponent(jPanel1, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                .addContainerGap())
        );
        layout.setVerticalGroup(
            layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addComponent(jPanel1, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                .addContainerGap())
        );
    }// </editor-fold>//GEN-END:initComponents
    /**
     * Shows the "Defined Rth" heading while at least one side is unchecked, and hides it when
     * none is.
     */
    private void conditionalRthLabelVisible(){
        boolean visibility = false;
        for(JCheckBox cb : checkBoxMap.values()){
            if(!cb.isSelected()){
                visibility = true;
            }
        }
        jLabelConvectionSidesRth.setVisible(visibility);
    }
    /**
     * Only notifies listeners; this handler does not touch the SVG markers.
     */
    private void jComboOrientationActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_jComboOrientationActionPerformed
        emit();
    }//GEN-LAST:event_jComboOrientationActionPerformed
    /**
     * The model holds Orientation constants, so the selected item is returned as one.
     */
    private ThermalData.Orientation getOrientation() {
        return (ThermalData.Orientation) (ThermalData.Orientation) jComboOrientation.getSelectedItem();
    }

    /**
     * Only notifies listeners, like the orientation handler.
     */
    private void jComboAirFlowActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_jComboAirFlowActionPerformed
        emit();
    }//GEN-LAST:event_jComboAirFlowActionPerformed
    /**
     * The raw combo holds ForcedFlow constants, so the cast yields the selected direction.
     */
    private ThermalData.ForcedFlow getAirFlow() {
        return (ThermalData.ForcedFlow) (ThermalData.ForcedFlow) jComboAirFlow.getSelectedItem();
    }
    /**
     * Acts only when the selected index differs from the last one handled. NATURAL and FORCED
     * reset the temperature to 25 and show the orientation, side and illustration widgets; they
     * differ only in the air-flow group and markers. NONE relabels the field "Temperature:" but
     * keeps its value, hides those groups, marks every side exposed and hides the figure. Ends
     * with one emit, which setThermalData's suppression also silences.
     */
    private void jComboBoxConvectionTypeActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_jComboBoxConvectionTypeActionPerformed
        // Written on each switch to NATURAL or FORCED. setCoolingProperties writes the ambient
        // temperature after selecting convection, so a loaded value replaces this one.
        double defTemp = 25;
        int index = jComboBoxConvectionType.getSelectedIndex();
        if (index != previousIndexConvection) {
            previousIndexConvection = index;
            ThermalData.Convection convection = getConvection();
            if (convection == ThermalData.Convection.NATURAL) {
                jLabelTemp.setText("Ambient temperature:");
                jFormattedTextFieldTemperature.setValue(defTemp);
                setOrientationVisible(true);
                setAirFlowVisible(false);
                setConvectionSidesVisible(true);
                setSideDefinitionsVisible(true);
                // airFlowShowed flips only together with a figure update, so the relative marker
                // shifts stay paired.
                if (airFlowShowed) {
                    showAirFlowOnFigure(false);
                    airFlowShowed = false;
                }
                showFigure(true);
            } else if (convection == ThermalData.Convection.FORCED) {
                jLabelTemp.setText("Ambient temperature:");
                jFormattedTextFieldTemperature.setValue(defTemp);
                setOrientationVisible(true);
                setAirFlowVisible(true);
                setConvectionSidesVisible(true);
                setSideDefinitionsVisible(true);
                if (!airFlowShowed) {
                    showAirFlowOnFigure(true);
                    airFlowShowed = true;
                }
                showFigure(true);
            } else if (convection == ThermalData.Convection.NONE) {
                jLabelTemp.setText("Temperature:");
                setOrientationVisible(false);
                setAirFlowVisible(false);
                setConvectionSidesVisible(false);
                setSideDefinitionsVisible(false);
                // Re-checking a side marks it exposed; each box that changes state runs its item
                // listener, which hides its Rth widgets. The first action listener, if any, is
                // also invoked with a null event.
                for(JCheckBox checkBox : checkBoxMap.values()){
                    checkBox.setSelected(true);
                    ActionListener[] ls = checkBox.getActionListeners();
                    if(ls.length>0){
                        ls[0].actionPerformed(null);
                    }
                }
                showFigure(false);
                

            }
            emit();
        }

    }

    /**
     * Emits only on a value change, not on other property events the field fires.
     */
    private void jFormattedTextFieldAirSpeedPropertyChange(java.beans.PropertyChangeEvent evt) {//GEN-FIRST:event_jFormattedTextFieldAirSpeedPropertyChange
        if (evt.getPropertyName() == "value") {
            emit();
        }
    }//GEN-LAST:event_jFormattedTextFieldAirSpeedPropertyChange

    /**
     * Same filter as the air-speed handler, for the temperature field.
     */
    private void jFormattedTextFieldTemperaturePropertyChange(java.beans.PropertyChangeEvent evt) {//GEN-FIRST:event_jFormattedTextFieldTemperaturePropertyChange
        if (evt.getPropertyName() == "value") {
            emit();
        }    }//GEN-LAST:event_jFormattedTextFieldTemperaturePropertyChange

    private ThermalData.Convection getConvection(){
        ThermalData.Convection convection = (ThermalData.Convection) (ThermalData.Convection) jComboBoxConvectionType.getSelectedItem();
        return convection;
    }
    

    /**
     * Reads the displayed text rather than the committed value, so an edit not yet committed is
     * what counts. "∞" maps to +∞. Any text Double.parseDouble rejects, including an empty field,
     * also maps to +∞, an infinite resistance.
     */
    private double getRthValue(ThermalData.Sides side){
        JFormattedTextField tf = textFieldMap.get(side);
        if ("∞".equals(tf.getText())) {
            return Double.POSITIVE_INFINITY;
        }
        try{
            return Double.parseDouble(tf.getText());
        }catch(NumberFormatException ex){
            return Double.POSITIVE_INFINITY;
        }
        
        
    }

    /**
     * Loads th into the widgets with emits suppressed, so consumers get no event for the load. For
     * each unexposed side, its rth goes into the side's field and the side goes into nonSides;
     * exposed sides keep whatever their fields held. The rest goes through setCoolingProperties,
     * plus direction and speed when convection is FORCED. The old gate value is restored at the
     * end.
     */
    public void setThermalData(ThermalData th) {
        Set nonSides = new HashSet();
        boolean prev = changeListenersActive;
        changeListenersActive = false;
        th.rthMap.forEach((side, v) -> {
            if(v.notExposed){
                nonSides.add(side);
                JFormattedTextField tf = textFieldMap.get(side);
                tf.setValue(v.rth);
            }
        });
        setCoolingProperties(th.convectionType, th.orientation, nonSides, th.ambientTemp);
        if(th.convectionType == ThermalData.Convection.FORCED){
            setForcedCoolingProperties(th.forcedAirFlow, th.airSpeed);
        }
        changeListenersActive = prev;
    }
    /**
     * Builds a new ThermalData from the current widget state on each call; nothing is cached. Air
     * speed and flow direction are included even when convection is not FORCED. The temperature
     * and air-speed fields must hold values.
     */
    public ThermalData getThermalData(){
        ThermalData th = new ThermalData(getAirSpeed(), getTemp(), getAirFlow(), getOrientation(), getConvection(), getRthMap());
        return th;
    }
    
    /**
     * Format for the six side Rth fields. It is built before the constructor body runs, as every
     * field initializer is.
     */
    NumberFormat numberFormat = new DoubleFormat(3);
    

    /**
     * Dispatcher behind register and emit.
     */
    LambdaEventHandler<IndicationEvent> eh = new LambdaEventHandler<>();

    /**
     * Adds a consumer for change notifications. The constructor registers none, so events raised
     * during construction reach no consumer.
     */
    public void register(Consumer<IndicationEvent> ie) {
        eh.register(ie);
    }

    /**
     * Posts a new IndicationEvent through eh unless changeListenersActive is false. The event
     * carries no field values, so a consumer that needs the settings must call getThermalData.
     */
    private void emit() {
        if (changeListenersActive) {
            eh.post(new IndicationEvent(""));
        }
    }
    
    /**
     * Builds one entry per checkbox. A checked box gives exposed(side); an unchecked one gives
     * unexposed with the Rth from getRthValue, so LEFT unchecked with text 2.5 yields
     * unexposed(LEFT, 2.5). The insertion order, and so the LinkedHashMap's order, follows
     * checkBoxMap's HashMap iteration rather than the declaration order of Sides.
     */
    private LinkedHashMap<ThermalData.Sides, ThermalData.ThermalProperties> getRthMap(){
        LinkedHashMap<ThermalData.Sides, ThermalData.ThermalProperties> map = new LinkedHashMap<>();
        checkBoxMap.forEach((side, cb) -> {
            ThermalData.ThermalProperties tb;
            if(cb.isSelected()){
                tb = ThermalData.ThermalProperties.exposed(side);
            }else{
                double rth = getRthValue(side);
                tb = ThermalData.ThermalProperties.unexposed(side, rth);
            }
            map.put(side, tb);
        });
        return map;
    }

    // Variables declaration//GEN-BEGIN:variables
    private javax.swing.JButton jButtonBackInf;
    private javax.swing.JButton jButtonBottomInf;
    private javax.swing.JButton jButtonFrontInf;
    private javax.swing.JButton jButtonLeftInf;
    private javax.swing.JButton jButtonRightInf;
    private javax.swing.JButton jButtonTopInf;
    private javax.swing.JCheckBox jCheckBoxBack;
    private javax.swing.JCheckBox jCheckBoxBottom;
    private javax.swing.JCheckBox jCheckBoxFront;
    private javax.swing.JCheckBox jCheckBoxLeft;
    private javax.swing.JCheckBox jCheckBoxRight;
    private javax.swing.JCheckBox jCheckBoxTop;
    /**
     * Raw JComboBox, so getAirFlow casts the selected item to ForcedFlow.
     */
    private javax.swing.JComboBox jComboAirFlow;
    /**
     * Typed by the enum whose values fill it in initComponents; the orientation combo below works
     * the same way.
     */
    private javax.swing.JComboBox<ThermalData.Convection> jComboBoxConvectionType;
    private javax.swing.JComboBox<ThermalData.Orientation> jComboOrientation;
    private javax.swing.JFormattedTextField jFormattedTextFieldAirSpeed;
    private javax.swing.JFormattedTextField jFormattedTextFieldBack;
    private javax.swing.JFormattedTextField jFormattedTextFieldBottom;
    private javax.swing.JFormattedTextField jFormattedTextFieldFront;
    private javax.swing.JFormattedTextField jFormattedTextFieldLeft;
    private javax.swing.JFormattedTextField jFormattedTextFieldRight;
    private javax.swing.JFormattedTextField jFormattedTextFieldTemperature;
    private javax.swing.JFormattedTextField jFormattedTextFieldTop;
    private javax.swing.JLabel jLabel1;
    private javax.swing.JLabel jLabel2;
    private javax.swing.JLabel jLabelAirFLowSpeed;
    private javax.swing.JLabel jLabelAirFlow;
    private javax.swing.JLabel jLabelAirFlowDir;
    private javax.swing.JLabel jLabelAirFlowSpeedUnit;
    private javax.swing.JLabel jLabelConvectionSides;
    private javax.swing.JLabel jLabelConvectionSidesRth;
    private javax.swing.JLabel jLabelKWBack;
    private javax.swing.JLabel jLabelKWBottom;
    private javax.swing.JLabel jLabelKWFront;
    private javax.swing.JLabel jLabelKWLeft;
    private javax.swing.JLabel jLabelKWRight;
    private javax.swing.JLabel jLabelKWTop;
    private javax.swing.JLabel jLabelOrientation;
    private javax.swing.JLabel jLabelSideDefinition;
    private javax.swing.JLabel jLabelSideDefinitonImageIcon;
    private javax.swing.JLabel jLabelTemp;
    private javax.swing.JLabel jLabelTempUnit;
    private javax.swing.JPanel jPanel1;
    private javax.swing.JPanel jPanel2;
    private javax.swing.JPanel jPanel4;
    // End of variables declaration//GEN-END:variables
}

/*
 * Builds a dimension marker between two points. It consists of a line offset sideways from the A–B
 * axis, short end markers, a filled arrowhead at each end and a centred text label. setPoints
 * computes the axis and normal vectors and rebuilds every child from scratch. setDistance changes
 * the sideways offset and calls setPoints again. The inner drag handler feeds mouse movement into
 * setDistance, so dragging the marker slides it away from or toward the measured axis.
 */
package gecko.geckomagnetics.gui.drawing;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Font;
import java.awt.event.MouseEvent;
import java.awt.font.TextAttribute;
import java.awt.geom.Point2D;
import java.util.HashMap;
import java.util.Map;
import java.util.logging.Logger;

import org.piccolo2d.PNode;
import org.piccolo2d.event.PDragSequenceEventHandler;
import org.piccolo2d.event.PInputEvent;
import org.piccolo2d.nodes.PPath;
import org.piccolo2d.nodes.PText;

/**
 * A measurement label to show the distance between two points, on an image
 *
 */
public final class PNodeDistanceLabel extends PNode {

    private static final Logger LOGGER = Logger.getLogger(PNodeDistanceLabel.class.getName());

    private Point2D.Double _point_a, _point_b;
    private final double tri_size;
    private double _distance_to_label;//distance of the measurement bar from the real axis
    /**
     * Unit vector pointing from A to B.
     */
    private Point2D.Double _normDirection;
    /**
     * Unit normal, the direction vector rotated by 90 degrees; all sideways offsets use it.
     */
    private Point2D.Double _normOrthDirection;
    private Point2D.Double _label_midpoint;
    public org.piccolo2d.nodes.PText _label;
    private org.piccolo2d.nodes.PPath _distance_line;
    private org.piccolo2d.nodes.PPath _triag;
    private org.piccolo2d.nodes.PPath _triag_a;
    private org.piccolo2d.nodes.PPath _triag_b;
    private org.piccolo2d.nodes.PPath _line_a;
    private org.piccolo2d.nodes.PPath _line_b;
    private double _distanceAB;
    private final String _label_text;
    private double line_width;
    /**
     * True while the two points coincide. setDistance then does nothing, because no direction can
     * be computed.
     */
    private boolean invalid = true;

    /**
     * The label is created only inside setPoints. If a equals b, _label stays null until a later
     * call with distinct points.
     */
    public PNodeDistanceLabel(Point2D.Double a, Point2D.Double b, String label_text, double size) {
        this.tri_size = size;
        _distance_to_label = 0;
        _label_text = label_text;
        setPoints(a, b);
    }

    /**
     * Changes only the displayed text; the next setPoints recreates the label from _label_text,
     * and toString keeps returning the original text.
     */
    public void setLabelText(String label_text) {
        _label.setText(label_text);
    }

    public void setPoints(Point2D.Double a, Point2D.Double b) {
        // A zero distance would divide by zero when the points are normalised below. Returning
        // early leaves the previous children unchanged.
        if (a.distance(b) == 0) {
            invalid = true;
            return;
        } else {
            invalid = false;
        }
        _point_a = a;
        _point_b = b;

        this._distanceAB = a.distance(b);

        // Example: with a=(0,0) and b=(3,4), the distance is 5, the direction is (0.6,0.8) and the
        // normal is (0.8,-0.6).
        this._normDirection = new Point2D.Double((_point_b.x - _point_a.x) / _distanceAB, (_point_b.y - _point_a.y) / _distanceAB);
        this._normOrthDirection = new Point2D.Double(_normDirection.y, -_normDirection.x);
        this._label_midpoint = new Point2D.Double((_normOrthDirection.x * this._distance_to_label + (_point_b.x + _point_a.x) / 2.0),
                (_normOrthDirection.y * this._distance_to_label + (_point_b.y + _point_a.y) / 2.0));

        org.piccolo2d.nodes.PPath labelBackground = org.piccolo2d.nodes.PPath.createRectangle(
                _label_midpoint.x - tri_size / 2.0,
                _label_midpoint.y - tri_size / 2.0,
                tri_size, tri_size);
        labelBackground.setStroke(null);
        labelBackground.setPaint(Color.GREEN);

        // All children are removed before rebuilding, so repeated calls replace the drawing
        // instead of stacking copies.
        removeAllChildren();
        //start editing pnode
        //distance line
        line_width = tri_size / 12.0;
        // The bar runs parallel to A–B, shifted along the normal by _distance_to_label.
        _distance_line = org.piccolo2d.nodes.PPath.createLine(a.x + this._normOrthDirection.x * this._distance_to_label,
                a.y + this._normOrthDirection.y * this._distance_to_label,
                b.x + this._normOrthDirection.x * this._distance_to_label,
                b.y + this._normOrthDirection.y * this._distance_to_label);
        _distance_line.setStroke(new BasicStroke((float) line_width));

        //the short markers delimiting the distance bar
        double sign = Math.signum(_distance_to_label);
        _line_a = org.piccolo2d.nodes.PPath.createLine(a.x,
                a.y,
                a.x + this._normOrthDirection.x * (this._distance_to_label + tri_size * sign),
                a.y + this._normOrthDirection.y * (this._distance_to_label + tri_size * sign));
        _line_a.setStroke(new BasicStroke((float) this.line_width));
        _line_b = org.piccolo2d.nodes.PPath.createLine(b.x,
                b.y,
                b.x + this._normOrthDirection.x * (this._distance_to_label + tri_size * sign),
                b.y + this._normOrthDirection.y * (this._distance_to_label + tri_size * sign));
        _line_b.setStroke(new BasicStroke((float) this.line_width));

        //construction des triangles aux bouts ==> on commence par A               
        _triag_a = org.piccolo2d.nodes.PPath.createLine(a.x,
                a.y,
                a.x + _normDirection.x * tri_size + _normOrthDirection.x * tri_size * 0.5,
                a.y + _normDirection.y * tri_size + _normOrthDirection.y * tri_size * 0.5);

        _triag_a.lineTo(a.x + _normDirection.x * tri_size - _normOrthDirection.x * tri_size * 0.5,
                a.y + _normDirection.y * tri_size - _normOrthDirection.y * tri_size * 0.5);
        _triag_a.closePath();
        _triag_a.setStroke(null);
        _triag_a.setPaint(Color.BLACK);
        _triag_a.translate(_normOrthDirection.x * this._distance_to_label,
                _normOrthDirection.y * this._distance_to_label);

        //construction des triangles aux bouts ==> on continue avec B                
        _triag_b = org.piccolo2d.nodes.PPath.createLine(b.x,
                b.y,
                b.x - _normDirection.x * tri_size + _normOrthDirection.x * tri_size * 0.5,
                b.y - _normDirection.y * tri_size + _normOrthDirection.y * tri_size * 0.5);

        _triag_b.lineTo(b.x - _normDirection.x * tri_size - _normOrthDirection.x * tri_size * 0.5,
                b.y - _normDirection.y * tri_size - _normOrthDirection.y * tri_size * 0.5);

        _triag_b.closePath();
        _triag_b.translate(_normOrthDirection.x * this._distance_to_label,
                _normOrthDirection.y * this._distance_to_label);
        _triag_b.setStroke(null);
        _triag_b.setPaint(Color.BLACK);

        //LABEL
        _label = new org.piccolo2d.nodes.PText(_label_text);
        _label.setPaint(Color.WHITE);
        _label.setTextPaint(Color.BLACK);

        // large font, scaled down afterwards
        double font_size = 200000 * this.tri_size;
        Font font_properties = createFont(font_size);
        _label.setFont(font_properties);
        _label.setScale(0.00001);

        // Centring happens after scaling, so the scaled bounds sit on the midpoint.
        this._label.centerFullBoundsOnPoint(this._label_midpoint.x, this._label_midpoint.y);

        _label.setConstrainHeightToTextHeight(false);
        _label.setConstrainWidthToTextWidth(false);

        // When A–B is shorter than four arrowhead sizes, the label is pushed further out along the
        // normal, which does nothing if the offset is 0. The arrowheads are also flipped by a -1
        // scale about their end points, so they point in from outside the span.
        if (_distanceAB < 4 * this.tri_size) {
            _label.translate(this._normOrthDirection.x * _label.getWidth() * Math.signum(_distance_to_label),
                    this._normOrthDirection.y * _label.getHeight() * Math.signum(_distance_to_label));
            _triag_a.scaleAboutPoint(-1, _point_a);
            _triag_b.scaleAboutPoint(-1, _point_b);
        }

        // Children are added in this order so the label is painted last, on top of the lines and
        // arrowheads.
        this.addChild(_distance_line);
        this.addChild(_line_b);
        this.addChild(_line_a);
        this.addChild(_triag_a);
        this.addChild(_triag_b);
        this.addChild(_label);
    }

    /**
     * Returns an attribute map whose only entry is the font size.
     */
    public static Map<TextAttribute, Object> getFontDoubleSize(double font_size) {
        Map<TextAttribute, Object> font_properties;
        font_properties = new HashMap<TextAttribute, Object>();
        font_properties.put(TextAttribute.SIZE, font_size);
        return font_properties;
    }

    /**
     * crée une police de caractères.
     *
     * @param fontsize
     * @return
     */
    public static java.awt.Font createFont(double fontsize) {
        // A size below 1 only produces a warning; the font is still returned at that size.
        if (fontsize < 1) {
            LOGGER.warning("font size less than 1, this will not render properly!");
        }
        Font theFont = new Font("SansSerif", Font.PLAIN, 12);//base size is 12
        // deriveFont with a float replaces the base size of 12 with the requested size.
        return theFont.deriveFont((float) fontsize);
    }

    public void setDistance(double distance) {
        if (invalid) {
            return;
        }
        _distance_to_label = distance;
        setPoints(_point_a, _point_b);
    }

    /**
     * Drag handler meant for the PPath children of a distance label. The picked node's parent is
     * cast to PNodeDistanceLabel.
     */
    class NodeDragHandler extends PDragSequenceEventHandler {

        public NodeDragHandler() {
            // Accepted events are marked handled, so handlers further up the scene do not also
            // react to them.
            getEventFilter().setMarksAcceptedEventsAsHandled(true);
        }

        public void mouseEntered(PInputEvent e) {
            // Highlights only while hovering with no button pressed, so an ongoing drag does not
            // recolour the stroke.
            if (e.getButton() == MouseEvent.NOBUTTON) {
                ((org.piccolo2d.nodes.PPath) e.getPickedNode()).setStrokePaint(Color.red);
            }
        }

        public void mouseExited(PInputEvent e) {
            if (e.getButton() == MouseEvent.NOBUTTON) {
                ((org.piccolo2d.nodes.PPath) e.getPickedNode()).setStrokePaint(Color.black);
            }
        }

        public void drag(PInputEvent e) {
            PNode node = e.getPickedNode();            
            PNodeDistanceLabel parent = (PNodeDistanceLabel) node.getParent();
            // Only horizontal movement counts, at 0.001 offset units per drag unit. A 100-unit
            // drag adds 0.1 and triggers a full rebuild through setPoints.
            parent.setDistance(parent._distance_to_label + e.getDelta().width*0.001);
            
        }
    }

    @Override
    public String toString() {
        return _label_text;//return label text as text representation 
    }

}

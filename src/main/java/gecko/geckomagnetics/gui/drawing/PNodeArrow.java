/*
 * Builds an arrow node: a two-segment line from start to end, bent at a point pushed sideways from
 * the middle of the line, with optional black triangle heads at either end. The three factories
 * choose which heads are present. setLineWidth sets the line stroke and the head scale together,
 * so head size follows line width.
 */
package gecko.geckomagnetics.gui.drawing;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.geom.Point2D;

import org.piccolo2d.PNode;
import org.piccolo2d.nodes.PPath;
import org.piccolo2d.nodes.PShape;

public class PNodeArrow extends PNode {

    private final PPath anotherline;
    private final PShape startShape;
    private final PShape endShape;

    /**
     * Triangle with vertices (-0.866, ±0.5) and (0.5, 0), so it points along +x and only the
     * rotation sets its direction. A new instance is made on each call because each head gets its
     * own transform and parent.
     */
    private static PShape getDefShape() {
        PPath triag = PPath.createLine(-0.866, 0.5, 0.5, 0);
        triag.lineTo(-0.866, -0.5);
        triag.closePath();
        triag.setStroke(null);
        triag.setPaint(Color.BLACK);
        return triag;
    }

    /**
     * midpoint is the sideways offset as a fraction of the length, applied along the normal (-ny,
     * nx). For start (0,0), end (2,0) and midpoint 0.25: l=2, the bend point is (1, 0.5) and the
     * curve control point is (1, 1). A midpoint of 0 gives a straight line.
     */
    private PNodeArrow(Point2D.Double start, Point2D.Double end, PShape startShape, PShape endShape, double midpoint) {
        this.startShape = startShape;
        this.endShape = endShape;
        double stroke = 3e-5;
        double dx = end.x - start.x;
        double dy = end.y - start.y;
        double l = Math.sqrt(dx * dx + dy * dy);
        // unit direction vector
        double nx = dx / l, ny = dy / l;
        double ctrlx = start.x + 0.5 * dx - ny * l * 2 * midpoint;
        double ctrly = start.y + 0.5 * dy + nx * l * 2 * midpoint;

        double midx = start.x + 0.5 * dx - ny * l * midpoint;
        double midy = start.y + 0.5 * dy + nx * l * midpoint;

        anotherline = PPath.createLine(start.x, start.y, midx, midy);
        anotherline.lineTo(end.x, end.y);
        PPath qline = PPath.createQuadCurve(start.x, start.y, ctrlx, ctrly, end.x, end.y);

        qline.setStroke(new java.awt.BasicStroke((float) stroke, BasicStroke.CAP_ROUND, BasicStroke.JOIN_ROUND));
        qline.setStrokePaint(java.awt.Color.red);
        qline.setPaint(null);
        anotherline.setPaint(null);
        addChild(anotherline);

        double theta = Math.atan2(dy, dx);
        double scale = stroke * 3;
        // The start-to-bend segment has slope 2·midpoint relative to the straight line, so
        // midtheta is its angle (atan 0.5 ≈ 0.464 rad for 0.25). The start head is turned an extra
        // π to point back along that segment, and the end head follows the segment coming down to
        // the end.
        double midtheta = Math.atan(2 * midpoint);
        if (startShape != null) {
            startShape.translate(start.x, start.y);
            startShape.scale(scale);
            startShape.rotate(theta + Math.PI + midtheta);
            addChild(startShape);
        }
        if (endShape != null) {
            endShape.translate(end.x, end.y);
            endShape.scale(scale);
            endShape.rotate(theta - midtheta);
            addChild(endShape);
        }

        // setScale rescales relative to the current scale, so the head size becomes 1e-3 here
        // while the translation and rotation applied above are kept.
        setLineWidth(0.5e-3);
    }

    public static PNodeArrow onlyEndArrow(Point2D.Double start, Point2D.Double end, double midpoint) {
        return new PNodeArrow(start, end, null, getDefShape(), midpoint);
    }

    public static PNodeArrow bothArrows(Point2D.Double start, Point2D.Double end, double midpoint) {
        return new PNodeArrow(start, end, getDefShape(), getDefShape(), midpoint);
    }

    public static PNodeArrow onlyStartArrow(Point2D.Double start, Point2D.Double end, double midpoint) {
        return new PNodeArrow(start, end, getDefShape(), null, midpoint);
    }

    void setLineWidth(double glb_linewidth) {
        BasicStroke basicStroke = new BasicStroke((float) glb_linewidth, BasicStroke.CAP_BUTT, BasicStroke.JOIN_ROUND);
        anotherline.setStroke(basicStroke);
        if (endShape != null) {
            endShape.setScale(glb_linewidth * 2);
        }
        if (startShape != null) {
            startShape.setScale(glb_linewidth * 2);
        }
    }
}

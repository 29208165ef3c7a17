/*
 * Combines an arrow between a label position and a target point with a text label placed near the
 * label position. The PhysicalConductor.StartEnd value decides which end carries the head: End
 * puts it at the label end; any other value puts it at the target point.
 */
package gecko.geckomagnetics.gui.drawing;

import gecko.geckomagnetics.windings.PhysicalConductor;

import java.awt.Color;
import java.awt.geom.Point2D;

import org.piccolo2d.PNode;
import org.piccolo2d.nodes.PPath;
import org.piccolo2d.nodes.PText;
import org.piccolo2d.util.PBounds;

class PNodeArrowLabel extends PNode {

    private final PNodeArrow arrow;
    private final PText txtlbl;

    private PNodeArrowLabel(PNodeArrow arrow, PText txtlbel) {
        this.arrow = arrow;
        this.txtlbl = txtlbel;
        this.addChild(arrow);
        addChild(txtlbel);
    }

    /**
     * The text uses a size-100 font scaled by 1e-5 about the label point. It is turned 180 degrees
     * when coordsystemrotation is negative, moved away from the label point by its bounds height,
     * and finally turned -90 degrees in place.
     */
    static PNodeArrowLabel create(String lbl, double xpoint, double ypoint, double xlbl, double ylbl, PhysicalConductor.StartEnd startEnd, int coordsystemrotation) {
        Point2D.Double start = new Point2D.Double(xlbl, ylbl);
        Point2D.Double end = new Point2D.Double(xpoint, ypoint);
        PNodeArrow arrow;
        if (startEnd == PhysicalConductor.StartEnd.End)
            arrow = PNodeArrow.onlyStartArrow(start, end,0);
        else
            arrow = PNodeArrow.onlyEndArrow(start, end,0);
        arrow.setLineWidth(0.1e-3);
        PText txtlbel = new PText(lbl);
        txtlbel.setFont(PNodeDistanceLabel.createFont(100));
        txtlbel.centerBoundsOnPoint(xlbl,ylbl);
        txtlbel.scaleAboutPoint(0.00001,xlbl,ylbl);
        txtlbel.setPaint(Color.WHITE);
        if (coordsystemrotation < 0) {
            //rotate 180 in place
            txtlbel.rotateInPlace(Math.PI);
        }
        PBounds b = txtlbel.getBounds();
        double offset;
        // The shift is the text's bounds height, with the sign flipped for a negative
        // coordsystemrotation. For a non-negative rotation with ylbl below ypoint, the text moves
        // to smaller y, away from the target point; otherwise it moves to larger y.
        if (coordsystemrotation < 0) {
            offset = -b.height;
        } else {
            offset = b.height;
        }
        double ylblnew;
        if (ylbl < ypoint) {
            ylblnew = ylbl - offset;
        } else {
            ylblnew = ylbl + offset;
        }
        txtlbel.centerBoundsOnPoint(xlbl, ylblnew);
        txtlbel.rotateInPlace(-Math.PI / 2);
        PPath backgrnd = PPath.createRectangle(b.x,b.y,b.width,b.height);
        backgrnd.setPaint(Color.WHITE);
        backgrnd.scale(1.3);
        backgrnd.centerBoundsOnPoint(xlbl, ylblnew);
        return new PNodeArrowLabel(arrow,txtlbel);
    }

}

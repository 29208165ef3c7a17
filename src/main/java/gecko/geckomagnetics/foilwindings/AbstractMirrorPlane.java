package gecko.geckomagnetics.foilwindings;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.geom.Line2D;
import java.awt.geom.Point2D;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * Base class of Symmetrical Planes used in Mirror Tasks
 */
public abstract class AbstractMirrorPlane extends AbstractTwoDModelObject {

    private Line2D.Double _drawLine;

    private double LINE_LENGTH = 10000;

    /**
     * Direction vector of the mirror plane
     */
    private final Point2D _planeDirection;

    AbstractMirrorPlane(Point2D aPointOnPlane, Point2D planeDirection) {
        double ptX = aPointOnPlane.getX();
        double ptY = aPointOnPlane.getY();
        _planeDirection = planeDirection;
        // The drawn segment runs LINE_LENGTH direction vectors each way from the given point.
        // Point (5,0) with direction (0,1) gives (5,-10000) to (5,10000).
        _drawLine = new Line2D.Double(ptX - planeDirection.getX() * LINE_LENGTH, ptY - planeDirection.getY() * LINE_LENGTH, ptX + planeDirection.getX() * LINE_LENGTH, ptY + planeDirection.getY() * LINE_LENGTH);
    }

    abstract Point2D doPointMirror(Point2D point);

    /**
     * Create all mirrors.
     * <p>
     * Mirroring has to be done for all lists.
     *
     * @param allRectangles all rectangles that must be mirrored (includes
     * mirrored rectangles as well as original rectangles)
     * @return the new mirrored rectangles
     */
    final Collection<? extends MirroredRectangle> doMirroring(List<ConductorRectangle> allRectangles, TwoDSolver solver) {
        // Each input rectangle also mirrors its existing mirrors and records the new ones in its
        // own mirror list. Only the newly created mirrors are returned.
        List<MirroredRectangle> returnValue = new ArrayList<>();
        for (ConductorRectangle rect : allRectangles) {
            returnValue.addAll(rect.createMirrorOfAllRectangles(this, solver));
        }
        return returnValue;
    }

    @Override
    final void paint(Graphics2D graphics) {
        graphics.setColor(Color.BLACK);
        graphics.draw(_drawLine);
    }

    abstract double getCoordinateValue();

    @Override
    public String toString() {
        return getClass().getName() + " with coordinate " + getCoordinateValue();
    }

    /**
     * Erzeuge einen neuen MirrorPlane des gleichen Typs.
     * <p>
     * Dabei muessen natuerlich die Abszisse/Ordinate neu gesetzt werden.
     *
     * @param coordinate y oder x Wert
     * @return geklonter Mirrorplane
     */
    abstract AbstractMirrorPlane fabric(double coordinate);
}

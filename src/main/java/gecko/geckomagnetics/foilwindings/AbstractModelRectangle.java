package gecko.geckomagnetics.foilwindings;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;

/**
 * Base class to build up 2D rectangles
 */
public abstract class AbstractModelRectangle extends AbstractTwoDModelObject {

    /**
     * Get coordinates of central point in mm
     *
     * @return center coordinates in mm
     */
    abstract Point2D getCenterPoint();

    /**
     * Outer width
     *
     * @return outer width in mm
     */
    abstract double getWidth();

    /**
     * Outer height
     *
     * @return outer height, in mm
     */
    abstract double getHeight();

    /**
     * Find the original rectangle.
     * <p>
     * If the rectangle is a mirror, it knows about the original
     * that was mirrored. If rectangle itself is an original, we can return "this".
     * @return the original conductor rectangle
     */
    abstract ConductorRectangle getOriginalRectangle();

    abstract Color getBackgroundColor();
    
    @Override
    void paint(Graphics2D graphics) {
        Graphics2D g2d = graphics;
        double width = getWidth();
        double height = getHeight();
        Point2D centerPoint = getCenterPoint();
        // Rectangle2D needs the top left corner, so half the size is subtracted from the center.
        // Center (10,4), width 6, height 2 gives corner (7,3).
        Rectangle2D drawRect = new Rectangle2D.Double(centerPoint.getX() - width / 2, centerPoint.getY() - height / 2, width, height);

        // Fill comes first and the outline second, so the black border stays visible on top.
        graphics.setColor(getBackgroundColor());
        g2d.fill(drawRect);
        graphics.setColor(Color.black);
        g2d.draw(drawRect);
    }
}

package gecko.geckomagnetics.helpers;

import java.awt.geom.Point2D;

/**
 * Short factory methods for geometry objects.
 */
public final class Geom {

    private Geom() {
    }

    public static Point2D.Double p(double x, double y) {
        return new Point2D.Double(x, y);
    }
}

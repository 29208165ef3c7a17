package gecko.geckomagnetics.cores;

import gecko.geckomagnetics.windings.Leg;

import java.awt.geom.AffineTransform;
import java.awt.geom.Point2D;

/**
 * Class for storing a projection plane together with its
 * position in space ( with respect to center leg of the core as then always the rotation axis exists)
 */
public class Projection {
    public final Leg.Plane plane;
    public final AffineTransform transform;

    public Projection(Leg.Plane plane, AffineTransform origin) {
        this.plane = plane;
        // The given transform is kept as passed; its origin sits on the centre-leg axis.
        this.transform = origin;
    }

    public static Projection createFromOrigin(Leg.Plane plane, Point2D.Double origin, Point2D.Double scale) {
        // Scale is concatenated after the translation, so points are scaled first and then moved.
        // Example: scale (2, -1) with origin (10, 5) maps (1, 1) to (12, 4).
        AffineTransform at = AffineTransform.getTranslateInstance(origin.x, origin.y);
        double mi_x = scale.x;
        double mi_y = scale.y;
        at.concatenate(AffineTransform.getScaleInstance(mi_x, mi_y));
        return new Projection(plane, at);
    }


}

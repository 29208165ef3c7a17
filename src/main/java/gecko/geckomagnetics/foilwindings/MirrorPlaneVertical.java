/*
 * A vertical mirror line at a fixed x that reflects points horizontally and can create copies of
 * itself at other x positions.
 */
package gecko.geckomagnetics.foilwindings;

import java.awt.geom.Point2D;

/**
 * A vertical mirror plane
 */
public final class MirrorPlaneVertical extends AbstractMirrorPlane {

  private static final Point2D.Double PLANE_DIRECTION = new Point2D.Double(0, 1);
  private final double _xValue;


  public MirrorPlaneVertical(double xValue) {
    super(new Point2D.Double(xValue, 0), PLANE_DIRECTION);
    _xValue = xValue;
  }

  @Override
  Point2D doPointMirror(Point2D centerPoint) {
    // Reflection x' = 2*x0 - x; with x0 = 5 the point (2, 3) maps to (8, 3).
    return new Point2D.Double(2 * _xValue - centerPoint.getX(), centerPoint.getY());
  }

  @Override
  double getCoordinateValue() {
    return _xValue;
  }

  /**
   * Same orientation at a new x, used when planes are repeated.
   */
  @Override
  AbstractMirrorPlane fabric(double position) {
    return new MirrorPlaneVertical(position);
  }
}

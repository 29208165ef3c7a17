/*
 * A horizontal mirror line at a fixed y. It reflects points vertically and can create copies of
 * itself at other heights.
 */
package gecko.geckomagnetics.foilwindings;

import java.awt.geom.Point2D;

/**
 * This class describes a mirror plane that is horizontal to the window/simulation
 */
public final class MirrorPlaneHorizontal extends AbstractMirrorPlane {


  private static final Point2D.Double PLANE_DIRECTION = new Point2D.Double(1, 0);
  private final double _yValue;


  public MirrorPlaneHorizontal(double yValue) {
    super(new Point2D.Double(0, yValue), PLANE_DIRECTION);
    _yValue = yValue;
  }

  @Override
  Point2D doPointMirror(Point2D centerPoint) {
    // Reflection y' = 2*y0 - y; with y0 = 5 the point (3, 2) maps to (3, 8).
    return new Point2D.Double(centerPoint.getX(), 2 * _yValue - centerPoint.getY());
  }

  @Override
  double getCoordinateValue() {
    return _yValue;
  }

  /**
   * Keeps the orientation at a new height; `OneDBoundary` uses this to repeat planes.
   */
  @Override
  AbstractMirrorPlane fabric(double position) {
    return new MirrorPlaneHorizontal(position);
  }
}

/*
 * An image of a conductor rectangle across a mirror plane. It stores only its own reflected centre
 * and takes width, height and original conductor from the real rectangle, so field code can treat
 * it like the original at another position.
 */
package gecko.geckomagnetics.foilwindings;

import java.awt.Color;
import java.awt.geom.Point2D;

/**
 * The task of this rectangle is to visualize the given mirror rectangle and provide a proxy to the calculated current
 */
public final class MirroredRectangle extends AbstractModelRectangle {

  private final ConductorRectangle _originalRectangle;
  private final Point2D _centerPoint;
  private static final Color BACKGROUND_COLOR = Color.WHITE;


  /**
   * Returns null when the reflected centre is outside the solver bounds, so callers must check. A
   * mirror of a mirror still refers to the real conductor through `getOriginalRectangle()`.
   */
  static MirroredRectangle mirroredRectangleFabric(AbstractModelRectangle toMirror, AbstractMirrorPlane mp1, TwoDSolver solver) {
    Point2D newCenterPoint = mp1.doPointMirror(toMirror.getCenterPoint());
    if (solver.isPointWithinBounds(newCenterPoint)) {
      return new MirroredRectangle(toMirror.getOriginalRectangle(), newCenterPoint);
    }
    return null;
  }

  /**
   * Private, so instances come only from the bounds-checked factory.
   */
  private MirroredRectangle(ConductorRectangle originalRectangle, Point2D centerPoint) {
    _originalRectangle = originalRectangle;
    _centerPoint = centerPoint;
  }


  @Override
  double getWidth() {
    return _originalRectangle.getWidth();
  }

  @Override
  double getHeight() {
    return _originalRectangle.getHeight();
  }

  @Override
  Point2D getCenterPoint() {
    return _centerPoint;
  }

  @Override
  ConductorRectangle getOriginalRectangle() {
    return _originalRectangle;
  }

  @Override
  Color getBackgroundColor() {
    return BACKGROUND_COLOR;
  }
}

package gecko.geckomagnetics.foilwindings;

import java.awt.Color;
import java.awt.Graphics2D;
import java.util.ArrayList;
import java.util.List;

/**
 * This is only valid for one-dimensional MirrorBoundaries. It tries to map the mirrorplane to a vector and after
 * a few mirroring steps declares the value as debounded.
 */
public class OneDBoundary {

  private final List<AbstractMirrorPlane> _originalMirrorPlanes = new ArrayList<>();
  /**
   * -Float.MAX_VALUE marks "not computed"; calculateNewBoundariesFromOriginalMirrors turns it into
   * Double.MAX_VALUE.
   */
  public double maxValue = -Float.MAX_VALUE;
  /**
   * The boundaries start inverted, so the first Math.min/max in addOriginalMirrorPlane takes the
   * plane's coordinate.
   */
  private float negativeBoundary = Float.MAX_VALUE;
  private float positiveBoundary = -Float.MAX_VALUE;
  private final List<AbstractMirrorPlane> _allMirrorPlanes;
  private final static int BOUDARY_PAINT_CONST = 100;
  private static final double LARGE_VALUE = 1e10;

  public OneDBoundary(List<AbstractMirrorPlane> allMirrorPlanes) {
    _allMirrorPlanes = allMirrorPlanes;
  }

  /**
   * Calculates the maximum boundary distance from the distance between the original mirror planes and the given
   * number of mirror cells, and then adds the repeated mirror planes up to that boundary.
   *
   * @param numberOfMirrorCells number of mirror cells on each side
   */
  void calculateNewBoundariesFromOriginalMirrors(int numberOfMirrorCells) {
    if (_originalMirrorPlanes.size() > 1) {
      // Planes at ±5 give step 10; with 3 cells, maxValue = 35.
      final double step = positiveBoundary - negativeBoundary; // estimate from current boundaries
      maxValue = step * numberOfMirrorCells + step / 2; // distance from the central axis to the maximum tolerable boundary
    }

    //add two mirror planes
    final double span = positiveBoundary - negativeBoundary;
    negativeBoundary = (float) (negativeBoundary - span);
    positiveBoundary = (float) (positiveBoundary + span);

    // With fewer than two planes, maxValue is still -Float.MAX_VALUE, so nothing is bounded.
    if (maxValue < -LARGE_VALUE) {
      // no boundary was calculated: treat everything as within bounds
      maxValue = Double.MAX_VALUE;
    }

    if (_originalMirrorPlanes.size() > 1) {
      calculateMultipleMirrors();
    }
  }

  /**
   * This method is called whenever two mirror planes are already given. Cares for folding all needed mirror planes.
   */
  private void calculateMultipleMirrors() {
    // At most 100 planes are added. Even i tries the positive side and falls back to the negative
    // side once positive passes maxValue. Each move adds the distance between the original planes;
    // all copies take the first plane's orientation.
    final double step = _originalMirrorPlanes.get(1).getCoordinateValue() - _originalMirrorPlanes.get(0).getCoordinateValue();
    for (int i = 0; i < BOUDARY_PAINT_CONST; i++) {
      if (i % 2 == 0 && positiveBoundary < maxValue) {
        _allMirrorPlanes.add(_originalMirrorPlanes.get(0).fabric(positiveBoundary));
        positiveBoundary = (float) (positiveBoundary + step);
      } else {
        if (negativeBoundary > -maxValue) {
          _allMirrorPlanes.add(_originalMirrorPlanes.get(0).fabric(negativeBoundary));
          negativeBoundary = (float) (negativeBoundary - step);
        }
      }
    }
  }

  /**
   * Whenever we add an original symmetric mirror plane we store it here and sort it, by coordinate key, smaller before
   * larger.
   *
   * @param toAdd mirror plane to add
   */
  void addOriginalMirrorPlane(AbstractMirrorPlane toAdd) {
    // A second plane must mirror the first around zero, which is checked only with assertions
    // enabled. A third plane is not stored as an original but still moves the boundaries and is
    // added to the full list.
    switch (_originalMirrorPlanes.size()) {
      case 0:
        _originalMirrorPlanes.add(toAdd);
        break;
      case 1:
        double oldCoordinateValue = _originalMirrorPlanes.get(0).getCoordinateValue();
        assert oldCoordinateValue == -toAdd.getCoordinateValue() : "Error: two sided mirror configuration must be symmetric!";
        if (oldCoordinateValue > toAdd.getCoordinateValue()) {
          _originalMirrorPlanes.add(0, toAdd);
        } else {
          _originalMirrorPlanes.add(toAdd);
        }
        break;
      default:
        assert false : "Error, only two horizontal mirror planes in horizontal direction possible.";
    }

    positiveBoundary = (float) Math.max(toAdd.getCoordinateValue(), positiveBoundary);
    negativeBoundary = (float) Math.min(toAdd.getCoordinateValue(), negativeBoundary);
    _allMirrorPlanes.add(toAdd);
  }

  /**
   * Returns if the given distance from the center of the simulation lies within the boundary.
   *
   * @param value distance from the center
   * @return true if the absolute value is below the boundary
   */
  boolean isValueWithinBounds(double value) {
    // The comparison is strict, so a value exactly at maxValue counts as outside.
    return Math.abs(value) < maxValue;
  }


  void drawRedBoundaryLine(Graphics2D graphics) {
    if (_originalMirrorPlanes.isEmpty()) {
      return;
    }
    graphics.setColor(Color.red);
    if (_originalMirrorPlanes.get(0) instanceof MirrorPlaneHorizontal) {
      // Casting Double.MAX_VALUE to int saturates at Integer.MAX_VALUE.
      graphics.drawLine(-BOUDARY_PAINT_CONST, (int) maxValue, BOUDARY_PAINT_CONST, (int) maxValue);
      graphics.drawLine(-BOUDARY_PAINT_CONST, (int) -maxValue, BOUDARY_PAINT_CONST, (int) -maxValue);
    } else {
      graphics.drawLine((int) maxValue, -BOUDARY_PAINT_CONST, (int) maxValue, BOUDARY_PAINT_CONST);
      graphics.drawLine((int) -maxValue, -BOUDARY_PAINT_CONST, (int) -maxValue, BOUDARY_PAINT_CONST);
    }
  }
}

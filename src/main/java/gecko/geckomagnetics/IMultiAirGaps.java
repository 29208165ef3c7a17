package gecko.geckomagnetics;

/**
 * This interface includes classes necessary for calculating multiple airgaps along the length of a line.
 */
public interface IMultiAirGaps {

  /**
   * Immutable: all four coordinates are final and set once by the constructor.
   */
  public static class Gap1D {

    /**
     * This is the relative y coordinate to the start of each the gap in 2D axi-symmetric (cylindrical) space.
     */
    public final double _yStart;

    /**
     * This is the relative y coordinate to the end of each the gap in 2D axi-symmetric (cylindrical) space.
     */
    public final double _yEnd;

    public final double _xStart;
    public final double _xEnd;

    public Gap1D(double xStart, double xEnd, double yStart, double yEnd) {
      _xStart = xStart;
      _xEnd = xEnd;
      _yStart = yStart;
      _yEnd = yEnd;

    }

    /**
     * This method returns the total distance of the airgap
     * @return total distance of the airgap
     */
    public double getDistance() {
      // Only the y extent counts, and the x fields do not enter it. No ordering is checked, so
      // yEnd below yStart gives a negative distance.
      return _yEnd - _yStart;
    }

  }
}

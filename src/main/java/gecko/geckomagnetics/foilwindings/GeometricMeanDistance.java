package gecko.geckomagnetics.foilwindings;

/**
 * Static helpers for the geometric mean distance (GMD) of rectangular cross sections.
 */
final class GeometricMeanDistance {

  private final static double TWENTYFIVE_DIV_12 = 25.0 / 12.0;
  private final static double TWO_THIRD = 2.0 / 3.0;
  /**
   * This equals e^(-3/2), the self GMD of a line segment per unit length.
   */
  private final static double SELF_LENGTH_LINE = 0.2231301601;
  private final static double ONE_TWELFTH = 1.0 / 12.0;
  private final static double ONE_SIXTH = 1.0 / 6.0;
  private final static double SMALL_APPROX_THRES = 1e-5;

  private GeometricMeanDistance() {
    // non instantiable
  }

  private static double selfApprox(double aLength, double bLength) {
    return SELF_LENGTH_LINE * (aLength + bLength);
  }

  /**
   * The GMD one gets back is already in the same system as the aLength and bLength parameter! No other scaling is necessary!
   */
  @Deprecated
  static double selfMeanRectangleOriginal(double aLength, double bLength) {
    assert (aLength > 0);
    assert (bLength > 0);
    final double pow_a = aLength * aLength;
    final double pow_b = bLength * bLength;

    return Math.exp(
          Math.log(Math.sqrt(pow_a + pow_b))
                - ONE_SIXTH * pow_a / pow_b * Math.log(Math.sqrt(1 + pow_b / pow_a))
                - ONE_SIXTH * pow_b / pow_a * Math.log(Math.sqrt(1 + pow_a / pow_b))
                + TWO_THIRD * aLength / bLength * Math.atan(bLength / aLength)
                + TWO_THIRD * bLength / aLength * Math.atan(aLength / bLength)
                - TWENTYFIVE_DIV_12);
  }

  /**
   * Self geometric mean distance of a rectangle; very flat rectangles use a linear approximation.
   *
   * @param aLength one side length of the rectangle
   * @param bLength other side length of the rectangle
   * @return geometric mean distance of the rectangle to itself
   */
  static double selfMeanRectangle(double aLength, double bLength) {
    assert (aLength >= 0);
    assert (bLength >= 0);

    // use the longer side as scaling length, so that the ratio is at most one
    double scalingLength;
    double ratio;
    if (aLength > bLength) {
      scalingLength = aLength;
      ratio = bLength / scalingLength;
    } else {
      scalingLength = bLength;
      ratio = aLength / scalingLength;
    }

    // A zero side gives ratio 0 and is caught here, which avoids the 1 / squared division below.
    if (ratio < SMALL_APPROX_THRES) {
      // take approximation
      return selfApprox(aLength, bLength);
    } else {
      final double atanA = Math.atan(ratio);
      // For ratio > 0, atan(1/ratio) = pi/2 - atan(ratio), so no second atan is needed.
      final double atanInvA = Math.PI / 2 - atanA;
      final double squared = ratio * ratio;
      // This is the original formula rewritten in ratio = short/long and scaled by the long side,
      // so the result has the input unit. A square gives ≈ 0.447 times its side.
      double GMD = Math.sqrt(squared + 1)
            * Math.pow(1 + 1 / squared, -squared * ONE_TWELFTH)
            * Math.pow(1 + squared, -ONE_TWELFTH / squared)
            * Math.exp(TWO_THIRD * ratio * atanInvA + TWO_THIRD / ratio * atanA - TWENTYFIVE_DIV_12)
            * scalingLength;
      return GMD;

    }
  }


}

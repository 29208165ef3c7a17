/*
 * An immutable complex 2D field vector whose real and imaginary x and y parts are fixed at
 * construction.
 */
package gecko.geckomagnetics.script;

/**
 *Class representing a complex 2d vector
 *
 */
public class HFieldVector {
	public final double xRe, yRe, xIm, yIm;

	/**
	 * The argument order is xRe, xIm, yRe, yIm, unlike the field order. For example, (1, 2, 3, 4)
	 * prints as "( 1.0 + i2.0 , 3.0 + i4.0 )".
	 */
	public HFieldVector(double xRe, double xIm, double yRe, double yIm) {
		this.xRe = xRe;
		this.yRe = yRe;
		this.xIm = xIm;
		this.yIm = yIm;
	}
	
	@Override
	public String toString() {
		return "( " + xRe + " + i" + xIm + " , " + yRe + " + i" + yIm + " )";
	}
}

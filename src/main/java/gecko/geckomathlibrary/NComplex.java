/*
 * Immutable complex number with double parts; arithmetic methods return new instances and never
 * change either operand.
 */
package gecko.geckomathlibrary;

public final class NComplex {

    private final double _re;
    private final double _im;

    public NComplex(final double real, final double imag) {
        _re = real;
        _im = imag;
    }

    public NComplex(final NComplex initValue) {
        _re = initValue._re;
        _im = initValue._im;
    }

    public NComplex(final double real) {
        this(real, 0);
    }

    public NComplex(final float real) {
        this(real, 0);
    }

    /**
     * Magnitude 2 at phase pi/2 yields about (0, 2), the real part off only by rounding in the
     * cosine.
     */
    public static NComplex newInstancePolar(final double mag, final double phase) {
        return new NComplex(mag * Math.cos(phase), mag * Math.sin(phase));
    }

    public NComplex() {
        this(0, 0);
    }

    public double getPhase() {
        // atan2 takes the quadrant from both signs, giving a phase in [-pi, pi].
        return Math.atan2(_im, _re);
    }

    public double getIm() {
        return _im;
    }

    public double getRe() {
        return _re;
    }

    public NComplex multiply(final double factor) {
        return new NComplex(_re * factor, _im * factor);
    }

    @Override
    public String toString() {
        // Parts are narrowed to float to shorten the printed text.
        return "(" + (float) _re + " + " + (float) _im + "i)";
    }

    public NComplex add(final NComplex toAdd) {
        return new NComplex(toAdd.getRe() + _re, toAdd.getIm() + _im);
    }

    public NComplex subtract(final NComplex subtrahend) {
        return new NComplex(_re - subtrahend.getRe(), _im - subtrahend.getIm());
    }

    /**
     * (a+bi)(c+di) = (ac-bd) + (bc+ad)i; for example (1+2i)(3+4i) gives -5+10i.
     */
    public NComplex multiply(final NComplex factor) {
        return new NComplex(_re * factor.getRe() - _im * factor.getIm(), _im
                * factor.getRe() + _re * factor.getIm());
    }

    public NComplex multiply(final float factor) {
        return new NComplex(_re * factor, _im * factor);
    }

    public double abs() {
        // Both-zero input returns 0 directly instead of taking the square root.
        if (_re == 0 && _im == 0) {
            return 0;
        }
        return Math.sqrt(_re * _re + _im * _im);
    }
}

package gecko.geckomagnetics.math;

/**
 * Small dense matrix operations.
 */
public final class MatrixOperations {

    private MatrixOperations() {
    }

    /**
     * Writes the inverse of the 2x2 matrix in into out. A singular matrix does not throw: the
     * entries become infinite or NaN, which the caller handles.
     */
    public static void getInverse2x2Matrix(double[][] in, double[][] out) {
        final double det = in[0][0] * in[1][1] - in[0][1] * in[1][0];
        final double a00 = in[0][0];
        out[0][0] = in[1][1] / det;
        out[0][1] = -in[0][1] / det;
        out[1][0] = -in[1][0] / det;
        out[1][1] = a00 / det;
    }
}

package gecko.geckomathlibrary;

import Jama.Matrix;

/**
 * The dense real matrix of the Jama package; solve returns this type.
 */
public class JamaMatrix extends Matrix {

    private static final long serialVersionUID = 1L;

    /**
     * A rows x cols matrix of zeros.
     */
    public JamaMatrix(int rows, int cols) {
        super(rows, cols);
    }

    private JamaMatrix(Matrix m) {
        super(m.getArray(), m.getRowDimension(), m.getColumnDimension());
    }

    /**
     * LU decomposition with partial pivoting for a square matrix, least squares otherwise.
     * Throws a RuntimeException for a singular matrix.
     */
    @Override
    public JamaMatrix solve(Matrix b) {
        return new JamaMatrix(super.solve(b));
    }
}

/*
 * Defines the contract for an n-by-n complex matrix whose entries are set by real and imaginary
 * part, optionally mirrored across the diagonal, and which solves A x = b.
 */
package gecko.geckomathlibrary;

/*
 * Abstract class for complex square matrices
 * 
 */
public abstract class ComplexSquareMatrixAbstract {

    /**
     * Matrix dimension n; subclasses size their storage from it.
     */
    final int _size;

    public ComplexSquareMatrixAbstract(int size) {
        _size = size;
    }

    public abstract NComplex[] solveMatrixEquation(final NComplex[] b_value);

    public abstract NComplex getValue(final int row, final int column);

    public abstract void setRealValue(final int row, final int column,
            final double value);

    public abstract void setRealValueAntiSymmetric(final int row,
            final int column, final double value);

    public abstract void setImagValue(final int row, final int column, final double value);

    public abstract void setImagValueSymmetric(final int row, final int column,
            final double value);
}

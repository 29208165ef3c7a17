/*
 * Solves complex systems with a real solver by storing A = R + iI as the 2n-by-2n block matrix
 * [[R, -I], [I, R]] and vectors as real parts followed by imaginary parts. Reading an entry takes
 * both parts from the left column of blocks.
 */
package gecko.geckomathlibrary;

public final class ComplexSquareMatrixJama extends ComplexSquareMatrixAbstract {

    /**
     * Field initializers run after super(size), so _size is already set here.
     */
    private final JamaMatrix _matrix = new JamaMatrix(2 * _size, 2 * _size);

    public ComplexSquareMatrixJama(int size) {
        super(size);
    }

    @Override
    public NComplex[] solveMatrixEquation(NComplex[] rhs) {
        JamaMatrix rhs_mat = new JamaMatrix(_size * 2, 1);
        for (int i = 0; i < rhs.length; i++) {
            rhs_mat.set(i, 0, rhs[i].getRe());
            rhs_mat.set(i + _size, 0, rhs[i].getIm());
        }
        JamaMatrix solution = _matrix.solve(rhs_mat);
        NComplex[] comp_solution = new NComplex[_size];
        for (int i = 0; i < _size; i++) {
            comp_solution[i] = new NComplex(solution.get(i, 0), solution.get(i + _size, 0));
        }
        return comp_solution;
    }

    @Override
    public NComplex getValue(int row, int column) {
        return new NComplex(_matrix.get(row, column), _matrix.get(row + _size, column));
    }

    @Override
    public void setRealValue(int row, int column, double value) {
        _matrix.set(row, column, value);
        _matrix.set(row + _size, column + _size, value);
    }

    @Override
    public void setRealValueAntiSymmetric(int row, int column, double value) {
        // If row equals column the second call wins, leaving -value on the diagonal.
        setRealValue(row, column, value);
        setRealValue(column, row, -value);
    }

    @Override
    public void setImagValue(int row, int column, double value) {
        // For n = 2, an imaginary part of 3 at (0, 1) writes -3 at (0, 3) and 3 at (2, 1).
        _matrix.set(row, column + _size, -value);
        _matrix.set(row + _size, column, value);
    }

    @Override
    public void setImagValueSymmetric(int row, int column, double value) {
        setImagValue(row, column, value);
        setImagValue(column, row, value);
    }

}

/*
 * Keeps a complex square matrix in a caller-supplied DoubleBuffer as interleaved real and
 * imaginary doubles in column-major order, the layout the MKL LAPACK calls read directly. The
 * setters write single entries or mirrored pairs into that buffer, and solveMatrixEquation runs an
 * LU factorization followed by a triangular solve on it. LAPACK's factorization overwrites its
 * input with the LU factors, so the entries must be set again before another solve or a getValue
 * read.
 */
package gecko.geckomathlibrary;

import com.intel.mkl.LAPACK;

import java.nio.DoubleBuffer;
import java.util.logging.Logger;

public final class ComplexSquareMatrixIntel extends ComplexSquareMatrixAbstract {

    private static Logger LOGGER = Logger.getLogger(ComplexSquareMatrixIntel.class.toString());

    public static final int DOUBLE_BYTES = Double.SIZE / Byte.SIZE;
    /**
     * Needs at least 2*size*size doubles; entry (row, column) has its real part at 2*row +
     * 2*size*column and its imaginary part one slot later, so for size 3 entry (1, 2) sits at 14
     * and 15.
     */
    private final DoubleBuffer _sysDB;

    static {

        // An os.name containing "mac" makes class initialization fail, so no instance can be
        // created there.
        if (System.getProperty("os.name").toLowerCase().contains("mac")) {
            throw new RuntimeException("Intel Math Kernel Library is not supported on Mac computers!");
        }

    }

    public ComplexSquareMatrixIntel(int size, DoubleBuffer doubleBuffer) {
        super(size);
        _sysDB = doubleBuffer;
        // Zeroes the first 2*size*size slots, discarding whatever the buffer held.
        initializeArrayWithZero(_sysDB);
    }

    @Override
    public NComplex[] solveMatrixEquation(NComplex[] rhs) {

        /* Do conversion */
        double[] rhsDouble = new double[_size * 2];
        for (int i = 0; i < rhs.length; i++) {
            rhsDouble[2 * i] = rhs[i].getRe();
            rhsDouble[2 * i + 1] = rhs[i].getIm();
        }

        /* Run solver */
        int[] ipiv = new int[_size];
        // ipiv receives the row interchanges of the factorization, which zgetrs2 needs to apply
        // the same pivoting to the right-hand side.
        LAPACK.zgetrf2(_size, _size, _sysDB, _size, ipiv);
        // No transpose and one right-hand-side column; the solution replaces the contents of
        // rhsDouble in place.
        LAPACK.zgetrs2('N', _size, 1, _sysDB, _size, ipiv, rhsDouble, _size);

        /* Do conversion */
        NComplex[] result = new NComplex[_size];
        for (int ii = 0; ii < _size; ii++) {
            result[ii] = new NComplex(rhsDouble[2 * ii], rhsDouble[2 * ii + 1]);
        }

        return result;
    }

    /**
     * Reads X row-major, unlike the column-major buffer, and logs each entry separately at FINE
     * level.
     */
    public static void printMatrix(String prompt, double[] X, int I, int J) {
        for (int i = 0; i < I; i++) {
            for (int j = 0; j < J; j++) {
                LOGGER.fine("\t" + complexString(X[2 * (i * J + j)], X[2 * (i * J + j) + 1]));
            }
        }
    }

    public static void printMatrix(String prompt, float[] X, int maxRow, int maxCol) {
        for (int i = 0; i < maxRow; i++) {
            for (int j = 0; j < maxCol; j++) {
                StringBuffer printString = new StringBuffer("\t" + complexString(X[2 * (i * maxCol + j)], X[2 * (i * maxCol + j) + 1]));
                if (j < (maxCol - 1)) {
                    printString.append(",");
                }
                LOGGER.fine(printString.toString());
            }
        }
    }

    /**
     * Whole-valued parts print without a decimal point, and the plus sign is always added, so 3.0
     * and -2.5 give "3+-2.5i".
     */
    private static String complexString(double real, double imag) {
        StringBuffer strBuf = new StringBuffer();
        if (real == (long) real) {
            strBuf.append((long) real);
        } else {
            strBuf.append(real);
        }
        strBuf.append('+');
        if (imag == Math.round(imag)) {

            strBuf.append((long) imag);
        } else {
            strBuf.append(imag);
        }
        strBuf.append('i');
        return strBuf.toString();
    }

    @Override
    public NComplex getValue(final int row, final int column) {
        return new NComplex(_sysDB.get(2 * row + 2 * column * _size), _sysDB.get(1 + 2 * row + 2 * column * _size));

    }

    @Override
    public void setRealValue(final int row, final int column, final double value) {
        _sysDB.put(2 * row + 2 * _size * column, value);
    }

    @Override
    public void setRealValueAntiSymmetric(final int row, final int column,
            final double value) {
        _sysDB.put(2 * row + 2 * _size * column, value);
        _sysDB.put(2 * column + 2 * _size * row, -value);
    }

    @Override
    public void setImagValue(final int row, final int column, final double value) {
        _sysDB.put(1 + 2 * row + 2 * _size * column, value);
    }

    @Override
    public void setImagValueSymmetric(final int row, final int column,
            final double value) {
        _sysDB.put(1 + 2 * row + 2 * _size * column, value);
        _sysDB.put(1 + 2 * column + 2 * _size * row, value);
    }

    private void initializeArrayWithZero(DoubleBuffer _sysDB) {
        for (int i = 0; i < 2 * _size * _size; ++i) {
            _sysDB.put(i, 0);
        }
    }
}

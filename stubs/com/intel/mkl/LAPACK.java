// Stand-in for the Java interface of a native maths library's LAPACK routines, which can't be had:
// the complex LU factorisation and solve that ComplexSquareMatrixIntel calls hand on to EJML.
package com.intel.mkl;

import java.nio.DoubleBuffer;

import org.ejml.data.ZMatrixRMaj;
import org.ejml.dense.row.decompose.lu.LUDecompositionAlt_ZDRM;

/**
 * Complex matrices are column-major with leading dimension lda, each entry two doubles (real,
 * imaginary). Pivot indices are 1-based, as in LAPACK.
 */
public final class LAPACK {

    private LAPACK() {
    }

    /**
     * LU factorisation with partial pivoting, A = P L U, of the m x n matrix a, in place: L
     * (unit diagonal) below and U on and above the diagonal. Row i was swapped with row
     * ipiv[i]. Returns 0, or j if U(j, j) (1-based) is exactly zero.
     */
    public static int zgetrf2(int m, int n, DoubleBuffer a, int lda, int[] ipiv) {
        // The matrix is copied straight into the decomposition's own storage, which decompose
        // then factors in place, so only one copy of a large matrix is held beside the buffer.
        final LUDecompositionAlt_ZDRM lu = new LUDecompositionAlt_ZDRM();
        lu.setExpectedMaxSize(m, n);
        final ZMatrixRMaj LU = lu.getLU();
        for (int r = 0; r < m; r++) {
            for (int c = 0; c < n; c++) {
                LU.set(r, c, a.get(2 * (r + c * lda)), a.get(2 * (r + c * lda) + 1));
            }
        }
        lu.decompose(LU);
        final int[] indx = lu.getIndx();
        int info = 0;
        for (int r = 0; r < m; r++) {
            for (int c = 0; c < n; c++) {
                final double re = LU.getReal(r, c);
                final double im = LU.getImag(r, c);
                a.put(2 * (r + c * lda), re);
                a.put(2 * (r + c * lda) + 1, im);
                if (r == c && re == 0 && im == 0 && info == 0) {
                    info = r + 1;
                }
            }
        }
        for (int i = 0; i < Math.min(m, n); i++) {
            ipiv[i] = indx[i] + 1;
        }
        return info;
    }

    /**
     * Solves A X = B with the factors of zgetrf2 for the nrhs columns of b (leading dimension
     * ldb), which are overwritten with X. Only trans 'N' (no transpose) is served.
     */
    public static int zgetrs2(char trans, int n, int nrhs, DoubleBuffer a, int lda, int[] ipiv, double[] b, int ldb) {
        if (trans != 'N' && trans != 'n') {
            throw new IllegalArgumentException("zgetrs2: only trans 'N' is supported, not " + trans);
        }
        final ZMatrixRMaj factors = new ZMatrixRMaj(n, n);
        for (int r = 0; r < n; r++) {
            for (int c = 0; c < n; c++) {
                factors.set(r, c, a.get(2 * (r + c * lda)), a.get(2 * (r + c * lda) + 1));
            }
        }
        final Factors lu = new Factors(factors, ipiv);
        final double[] column = new double[2 * n];
        for (int k = 0; k < nrhs; k++) {
            System.arraycopy(b, 2 * k * ldb, column, 0, 2 * n);
            lu._solveVectorInternal(column);
            System.arraycopy(column, 0, b, 2 * k * ldb, 2 * n);
        }
        return 0;
    }

    /**
     * EJML's LU solver, loaded with factors and pivots that are already computed.
     */
    private static final class Factors extends LUDecompositionAlt_ZDRM {

        Factors(ZMatrixRMaj factors, int[] ipiv) {
            decomposeCommonInit(factors);
            for (int i = 0; i < factors.numRows; i++) {
                indx[i] = ipiv[i] - 1;
            }
        }
    }
}

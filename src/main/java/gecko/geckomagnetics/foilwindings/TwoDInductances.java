/*
 * Computes 2D partial inductances between rectangular current cells for TwoDSolver's inductance
 * matrix. partialInductance takes one of three paths: the same object gives the self kernel,
 * widely separated rectangles use a single kernel call on their center distance, and otherwise a
 * signed sum of sixteen corner-combination terms is built from lpSelf2D. Every path ends in
 * twoDKernel.
 */
package gecko.geckomagnetics.foilwindings;

import java.awt.geom.Point2D;

final class TwoDInductances {

    /**
     * Used squared below: rectangles count as far apart once their center distance exceeds five
     * times the sum of their four half-sizes; two 2×2 squares, for example, give a sum of 4 and
     * need centers more than 20 apart.
     */
    private static final double FAR_AWAY_THRESHOLD_FACTOR = 25.0;
    private static final double MU_OVER_4_PI = 2.0E-10;
    /**
     * Makes twoDKernel equal MU_OVER_4_PI·(ln 2 − 1 − ln x).
     */
    private static final double ADD_CONSTANT = (Math.log(2.0) - 1.) * MU_OVER_4_PI;
    private static final int SIXTY_FOUR = 64;

    private TwoDInductances() {

    }

    /**
     * partial inductance between two rectangles
     */
    static double partialInductance(AbstractModelRectangle rect1, AbstractModelRectangle rect2) {
        double sum;
        double ro, dx, dy, S;
        double constant;

        // Reference equality: only the same object takes the self path, so a mirrored copy of a
        // rectangle goes through the mutual formulas.
        if (rect1 == rect2) {
            return lpSelf2D(rect1.getWidth(), rect1.getHeight());
        }

        double hy1 = rect1.getHeight() / 2.;
        double hx1 = rect1.getWidth() / 2.;
        double hy2 = rect2.getHeight() / 2.;
        double hx2 = rect2.getWidth() / 2.;

        Point2D centerP1 = rect1.getCenterPoint();
        Point2D centerP2 = rect2.getCenterPoint();
        dx = centerP1.getX() - centerP2.getX();
        dy = centerP1.getY() - centerP2.getY();
        ro = centerP1.distanceSq(centerP2);
        /* use far away approximation if rectangles far enough appart */
        final double farawayThresholdSquare = (hy1 + hy2 + hx1 + hx2)
                * FAR_AWAY_THRESHOLD_FACTOR
                * (hy1 + hy2 + hx1 + hx2);
        if (ro > farawayThresholdSquare) {
            ro = Math.sqrt(ro);
            return lpMutualFarAwayApprox(ro);
        }

        sum = 0.0;
        for (int k1 = -1; k1 < 2; k1 += 2) {
            double my1 = -k1 * hy1;
            for (int k2 = -1; k2 < 2; k2 += 2) {
                double my2 = dy + k2 * hy2 + my1;
                if (my2 < 0) {
                    my2 = -my2;
                }
                for (int k3 = -1; k3 < 2; k3 += 2) {
                    double mx1 = -k3 * hx1;
                    for (int k4 = -1; k4 < 2; k4 += 2) {
                        double mx2 = dx + k4 * hx2 + mx1;
                        if (mx2 < 0) {
                            mx2 = -mx2;
                        }
                        S = my2 * mx2;
                        S *= S;
                        if (S == 0.0) {
                            continue;
                        }
                        S *= lpSelf2D(my2, mx2);

                        constant = k1 + k2 + k3 + k4;

                        // Terms are added when an even number of k1..k4 are −1: the sum is 4 minus
                        // twice that count, so its half is even exactly then; all four at +1 gives
                        // 4/2=2, which is added.
                        if ((((int) constant / 2) % 2) == 0) {
                            sum += S;
                        } else {
                            sum -= S;
                        }
                    }
                }
            }
        }
        // Each half-size carries a factor 1/2, so this divides by four times the product of both
        // rectangle areas.
        S = sum / (hy1 * hy2 * hx1 * hx2 * (double) SIXTY_FOUR);

        return S;
    }

    /**
     * Kernel for self-inductance of a current rectangle.
     *
     * @param a Width of current rectangle
     * @param b Height of current rectangle
     */
    private static double lpSelf2D(double a, double b) {
        double gmdSquare = GeometricMeanDistance.selfMeanRectangle(a, b);
        return twoDKernel(gmdSquare);
    }

    /*
     inductance of each rectangle for a bar, i.e. far-away approximation of 2D-case
     */
    private static double lpMutualFarAwayApprox(double gmdSquare) {
        return twoDKernel(gmdSquare);
    }

    private static double twoDKernel(double gmdSquare) {
        return -MU_OVER_4_PI * Math.log(gmdSquare) + ADD_CONSTANT;
    }

}

package gecko.geckomagnetics;

/**
 * This class gives partial inductances for 3D cylindrical windings where the
 * symmetry axis is the z axis.
 *
 */
public class ZSymmetricPartialInductances {

    public static void main(String[] args) {

        double A = 0.25;
        double a = 0.250;
        double d = 0.1;
        double rho = 0.05;
        // e.g. core window width
        A = 0.25;
        // wire diameter
        rho = 0.01;

        double Lself = ZSymmetricPartialInductances.LselfRayleigh(A, rho);
        double M = ZSymmetricPartialInductances.MCoaxialCirclesMaxwell(A, a, d);
        System.out.println("total " + (2 * Lself + 2 * M));
    }

    public static double LselfMaxwell(double a, double rho) {
        // 1.2566370614359173e-06 equals 4π·10⁻⁷. a and rho must be positive for the log.
        return 1.2566370614359173e-06 * a * ((1 + 0.1137 * rho * rho / a / a) * Math.log(8 * a / rho) - 0.0095 * rho * rho / a / a - 1.75);
    }

    public static double LselfRayleigh(double a, double rho) {
        // With a = 0.25 and rho = 0.01 (as in main), log(200) ≈ 5.298, and the result is about
        // 1.12e-6.
        return 1.2566370614359173e-06 * a * ((1 + rho * rho / (8 * a * a)) * Math.log(8 * a / rho) + rho * rho / (24 * a * a) - 1.75);
    }

    /**
     * Mutual inductance of two coaxial circles from complete elliptic integrals (phi = π/2). k =
     * 2√(Aa)/√((A+a)²+d²) never exceeds 1 and reaches 1 only for A = a with d = 0, where the
     * result diverges. With the values in main, A = a = 0.25 and d = 0.1, k = 0.5/0.5099 ≈ 0.981.
     */
    public static double MCoaxialCirclesMaxwell(double A, double a, double d) {

        // from the elliptic integrals
        double k = 2 * Math.sqrt(A * a) / Math.sqrt((A + a) * (A + a) + d * d);

        double F = ellf(Math.PI / 2, k);
        double E = elle(Math.PI / 2, k);

        double M = 1.2566370614359173e-06 * Math.sqrt(A * a) * ((2 / k - k) * F - 2 / k * E);
        return M;
    }

    /**
     * Returns the elliptic integral of the first kind.
     *
     * @param phi The angle in radians, or the amplitude.
     * @param ak The modulus k between 0 and 1.
     */
    public static double ellf(final double phi, double ak) {
        double s = Math.sin(phi);
        // With k > 1 the second argument to rf goes negative and rf throws. This keeps ak within
        // [0, 1].
        return s * (rf((Math.cos(phi) * Math.cos(phi)), ((1.0 - s * ak) * (1.0 + s * ak)), 1.0));
    }

    /**
     * Returns the elliptic integral of the second kind.
     *
     * @param phi The angle in radians, or the amplitude.
     * @param ak The modulus k between 0 and 1.
     */
    public static double elle(final double phi, double ak) {
        double s = Math.sin(phi);
        double cc = (Math.cos(phi) * Math.cos(phi));
        double q = ((1.0 - s * ak) * (1.0 + s * ak));
        // E is written as RF − (k² sin²φ / 3)·RD, with RD taking the same first two arguments.
        return s * (rf(cc, q, 1.) - (s * ak) * (s * ak) * rd(cc, q, 1.) / 3.);
    }

    /**
     * Carlson's RF(x, y, z). No argument may be negative, at most one may be zero (each pairwise
     * sum must reach TINY), and none may exceed BIG; otherwise a RuntimeException is thrown.
     */
    private static double rf(double x, double y, double z) {
        final double ERRTOL = .0025, THIRD = 1.0 / 3.0,
                C1 = 1.0 / 24.0, C2 = .10, C3 = 3.0 / 44.0, C4 = 1.0 / 14.0;
        /* ERRTOL is the error tolerance,
         * THIRD = 1/3, C1 = 1/24, C2 = 0.1, C3 = 3/44,
         and C4 = 1/14. */
        double alamb, ave, delx, dely, delz, e2, e3, sqrtx, sqrty, sqrtz, xt, yt, zt;
        final double TINY = 2.5e-323;
        final double BIG = 3.5953862697246315E307;
        if (Math.min(Math.min(x, y), z) < 0.0 || Math.min(Math.min(x + y, x + z), y + z)
                < TINY || Math.max(Math.max(x, y), z) > BIG) {
            throw new RuntimeException("invalid arguments in rf");
        }
        xt = x;
        yt = y;
        zt = z; // iterate the duplication theorem until within ERRTOL
        // Each duplication step shrinks the spread of xt, yt and zt by about a factor of four. The
        // loop ends once every relative deviation from their mean is within ERRTOL.
        do {
            sqrtx = Math.sqrt(xt);
            sqrty = Math.sqrt(yt);
            sqrtz = Math.sqrt(zt);
            alamb = sqrtx * (sqrty + sqrtz) + sqrty * sqrtz;
            xt = 0.25 * (xt + alamb);
            yt = 0.25 * (yt + alamb);
            zt = 0.25 * (zt + alamb);
            ave = THIRD * (xt + yt + zt);
            delx = (ave - xt) / ave;
            dely = (ave - yt) / ave;
            delz = (ave - zt) / ave;
        } while (Math.max(Math.max((Math.abs(delx)), (Math.abs(dely))), (Math.abs(delz)))
                > ERRTOL);
        // The deviations are now small, so a short series in e2 and e3 finishes the value.
        e2 = delx * dely - delz * delz;
        e3 = delx * dely * delz;
        return (1.0 + (C1 * e2 - C2 - C3 * e3) * e2 + C4 * e3) / Math.sqrt(ave);
    }

    /*
     * rd() computes Carlson's elliptic integral of the second kind,
     * RD(x, y, z). x and y must be nonnegative, and at most one can be zero.
     * z must be positive. TINY must be at least 2 times the negative 2/3 power of
     *the machine overflow limit. BIG must be at most 0.1 ×ERRTOL times the
     * negative 2/3 power of the machine underflow limit.
     */
    private static double rd(double x, double y, double z) {
        /* ERRTOL is the error tolerance,
         C1 = 3.0/14.0, C2 = 1.0/6.0, C3 = 9.0/22.0; C4 = 3.0/26.0, C3/4.0 and
         1.5*C4 abbrevated as C5 and C6. */
        final double ERRTOL = .0015, C1 = 3.0 / 14.0, C2 = 1.0 / 6.0,
                C3 = 9.0 / 22.0, C4 = 3.0 / 26.0, C5 = .25 * C3, C6 = 1.5 * C4;
        double alamb, ave, delx, dely, delz, ea, eb, ec, ed, ee, fac, sqrtx,
                sqrty, sqrtz, sum, xt, yt, zt;
        // These bounds are computed from the double limits, unlike the fixed literals in rf.
        double TINY = 2.0 * Math.pow(Double.MAX_VALUE, -2.0 / 3.0);
        double BIG = 0.1 * ERRTOL * Math.pow(Double.MIN_VALUE, -2.0 / 3.0);
        if (Math.min(x, y) < 0.0 || Math.min(x + y, z) < TINY || Math.max(Math.max(x, y), z) > BIG) {
            throw new RuntimeException("invalid arguments in rd");
        }
        xt = x;
        yt = y;
        zt = z; // iterate the duplication theorem until within ERRTOL
        sum = 0.0;
        fac = 1.0;
        do {
            sqrtx = Math.sqrt(xt);
            sqrty = Math.sqrt(yt);
            sqrtz = Math.sqrt(zt);
            alamb = sqrtx * (sqrty + sqrtz) + sqrty * sqrtz;
            // This sum keeps a part that the final series leaves out, which is why it returns
            // 3·sum + fac·(…).
            sum += fac / (sqrtz * (zt + alamb));
            fac = .25 * fac;
            xt = .25 * (xt + alamb);
            yt = .25 * (yt + alamb);
            zt = .25 * (zt + alamb);
            // The mean counts z three times, as the mean of x, y, z, z, z.
            ave = .2 * (xt + yt + 3.0 * zt);
            delx = (ave - xt) / ave;
            dely = (ave - yt) / ave;
            delz = (ave - zt) / ave;
        } while (Math.max(Math.max((Math.abs(delx)), (Math.abs(dely))), (Math.abs(delz)))
                > ERRTOL);
        // evaluate the series expansion
        ea = delx * dely;
        eb = delz * delz;
        ec = ea - eb;
        ed = ea - 6.0 * eb;
        ee = ed + ec + ec;
        return 3.0 * sum + fac * (1.0 + ed * (-C1 + C5 * ed - C6 * delz * ee)
                + delz * (C2 * ee + delz * (-C3 * ec + delz * C4 * ea)))
                / (ave * Math.sqrt(ave));
    }

    /**
     * Perry's approximation of the self inductance of a coil.
     */
    public static double PerrysApproximation(double a, double b, double c) {
        // The denominator must be nonzero.
        return 1.2566370614359173e-06 * a * a / (0.2317 * a + 0.44 * b + 0.39 * c);
    }

    /**
     * Self inductance formula for single layer inductors.
     */
    public static double LSelfWeinstein(double a, double b, double c) {

        double x = b / c;
        double log8ac = Math.log(8 * a / c);
        double xSq = x * x;
        double xQubed = x * x * x;
        double one_half_log_xx = 0.5 * Math.log(1 + x * x);
        double log_one_plus_div_xx = Math.log(1 + 1 / (x * x));
        double atan_x = Math.atan(x);
        double lambda = log8ac + 1.0 / 12.0 - Math.PI * x / 3 - one_half_log_xx + (1 / (6 * xSq)) * one_half_log_xx + (xSq / 12) * log_one_plus_div_xx + 2.0 / 3.0 * (x - 1 / x) * atan_x;
        double muSquareBracket = (log8ac - one_half_log_xx) * (1 + 3 * xSq) + 3.45 * xSq + 3.683333333333333 - 5.026548245743669 * xQubed + 3.2 * xQubed * atan_x - 1 / (5 * x * x) * one_half_log_xx + 0.5 * (1 / (x * x * x * x) * log_one_plus_div_xx);
        double mu = (c * c / (96 * a * a)) * muSquareBracket;
        double unitCorrection = 100;
        return 1.2566370614359173e-06 * (lambda + mu) / unitCorrection;
    }

    /**
     * Self inductance formula for single layer square cross section inductors.
     *
     * @param a equals b
     */
    public static double LSelfWeinsteinSquare(double a, double c) {
        double curlyBrace = (1 + c * c / (24 * a * a)) * Math.log(8 * a / c) + 0.03657 * (c * c) / (a * a) - 1.194914;
        double unitCorrection = 100;
        return 1.2566370614359173e-06 * (curlyBrace) / unitCorrection;

    }

    /**
     * Mutual inductance of two concentric solenoids.
     */
    public static double MutualSolenoidConcentric(double A, double a, double l) {

        double r = Math.sqrt(l * l + A * A);
        double alpha = ((A - r + l) / (2 * A))
                - ((Math.pow(a / A, 2) / 16 * (1 - Math.pow(A / r, 3))))
                - ((0.015625 * Math.pow(a / A, 4)) * (0.5 + 2 * Math.pow(A / r, 5) - 2.5 * Math.pow(A / r, 7)))
                - ((0.017089843750 * Math.pow(a / A, 6)) * (0.14285714285714285 - 1.1428571428571428 * Math.pow(A / r, 7) + 4 * Math.pow(A / r, 9) - 3 * Math.pow(A / r, 11)))
                - ((0.001922607421875 * Math.pow(a / A, 8)) * (0.5555555555555556 + 7.111111111111111 * Math.pow(A / r, 9) - 48 * Math.pow(A / r, 11) + 88 * Math.pow(A / r, 13) - 47.666666666666664 * Math.pow(A / r, 15)))
                - (0.000881195068359375 * Math.pow(a / A, 10)) * (0.6363636363636364 - 11.636363636363637 * Math.pow(A / r, 11) + 128 * Math.pow(A / r, 13) - 416 * Math.pow(A / r, 15) + 520 * Math.pow(A / r, 17) - 221 * Math.pow(A / r, 19))
                - (0.00020456314086914062 * Math.pow(a / A, 12)) * (1.6153846153846154 + 39.38461538461539 * Math.pow(A / r, 13) - 640 * Math.pow(A / r, 15) + 3200 * Math.pow(A / r, 17) - 6800 * Math.pow(A / r, 19) + 6460 * Math.pow(A / r, 21) - 2261 * Math.pow(A / r, 23))
                - (0.00009588897228240967 * Math.pow(a / A, 14)) * (2.2 - 68.26666666666667 * Math.pow(A / r, 15) + 1536 * Math.pow(A / r, 17) - 10880 * Math.pow(A / r, 19) + 34453.333333333336 * Math.pow(A / r, 21) - 54264 * Math.pow(A / r, 23) + 41602.4 * Math.pow(A / r, 25) - 12381.666666666666 * Math.pow(A / r, 27));
        // 3.947841760435743e-06 equals 4π²·10⁻⁷.
        return 3.947841760435743e-06 * a * a * (l - 2 * A * alpha);
    }

}

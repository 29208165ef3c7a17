package gecko.geckomagnetics.math;

/**
 * Kelvin functions ber_n(x) and bei_n(x) of order n = 0, 1, 2 for real x >= 0, defined by
 * ber_n(x) + i bei_n(x) = J_n(x e^(3 pi i / 4)).
 * Up to x = 20 the power series is summed; above it the asymptotic expansion is used, where the
 * neglected ker/kei terms are smaller than e^(-x sqrt 2) relative to the result.
 */
public final class KelvinFunctions {

    private static final double SERIES_LIMIT = 20;

    private KelvinFunctions() {
    }

    public static double kelvinBerNu0(double x) {
        return kelvin(0, x)[0];
    }

    public static double kelvinBeiNu0(double x) {
        return kelvin(0, x)[1];
    }

    public static double kelvinBerNu1(double x) {
        return kelvin(1, x)[0];
    }

    public static double kelvinBeiNu1(double x) {
        return kelvin(1, x)[1];
    }

    public static double kelvinBerNu2(double x) {
        return kelvin(2, x)[0];
    }

    public static double kelvinBeiNu2(double x) {
        return kelvin(2, x)[1];
    }

    /**
     * @return {ber_n(x), bei_n(x)}
     */
    private static double[] kelvin(int n, double x) {
        if (x <= SERIES_LIMIT) {
            return series(n, x);
        }
        return asymptotic(n, x);
    }

    /**
     * (x/2)^n sum_k e^(i pi (3n/4 + k/2)) (x^2/4)^k / (k! (n+k)!). The phase turns by a quarter
     * per term, so the term's real and imaginary parts cycle through +-cos and +-sin of 3n pi/4.
     */
    private static double[] series(int n, double x) {
        final double q = x * x / 4;
        final double c = Math.cos(3 * n * Math.PI / 4);
        final double s = Math.sin(3 * n * Math.PI / 4);
        double term = 1;
        for (int i = 2; i <= n; i++) {
            term /= i;
        }
        double re = 0;
        double im = 0;
        double maxTerm = term;
        for (int k = 0; k < 500; k++) {
            switch (k % 4) {
                case 0:
                    re += term * c;
                    im += term * s;
                    break;
                case 1:
                    re -= term * s;
                    im += term * c;
                    break;
                case 2:
                    re -= term * c;
                    im -= term * s;
                    break;
                default:
                    re += term * s;
                    im -= term * c;
                    break;
            }
            term *= q / ((k + 1) * (double) (n + k + 1));
            maxTerm = Math.max(maxTerm, term);
            if (term < 1e-18 * maxTerm) {
                break;
            }
        }
        final double scale = Math.pow(x / 2, n);
        return new double[]{scale * re, scale * im};
    }

    /**
     * ber_n(x) + i bei_n(x) ~ e^(x/sqrt 2) / sqrt(2 pi x) e^(i a) (f + i g), so
     * ber_n(x) ~ e^(x/sqrt 2) / sqrt(2 pi x) (f cos a - g sin a),
     * bei_n(x) ~ e^(x/sqrt 2) / sqrt(2 pi x) (f sin a + g cos a), a = x/sqrt 2 + (n/2 - 1/8) pi,
     * f = 1 + sum_k a_k(n) cos(3k pi/4) / x^k, g = sum_k a_k(n) sin(3k pi/4) / x^k,
     * a_k(n) = (4n^2 - 1)(4n^2 - 9)...(4n^2 - (2k-1)^2) / (k! 8^k).
     */
    private static double[] asymptotic(int n, double x) {
        final double mu = 4.0 * n * n;
        double f = 1;
        double g = 0;
        double a = 1;
        double lastAbs = Double.MAX_VALUE;
        for (int k = 1; k < 60; k++) {
            final double next = a * (mu - (2 * k - 1) * (2 * k - 1)) / (k * 8.0 * x);
            if (Math.abs(next) >= lastAbs) {
                break;
            }
            a = next;
            lastAbs = Math.abs(a);
            f += a * Math.cos(3 * k * Math.PI / 4);
            g += a * Math.sin(3 * k * Math.PI / 4);
            if (lastAbs < 1e-17) {
                break;
            }
        }
        final double alpha = x / Math.sqrt(2) + (n / 2.0 - 0.125) * Math.PI;
        final double pre = Math.exp(x / Math.sqrt(2)) / Math.sqrt(2 * Math.PI * x);
        return new double[]{pre * (f * Math.cos(alpha) - g * Math.sin(alpha)),
            pre * (f * Math.sin(alpha) + g * Math.cos(alpha))};
    }
}

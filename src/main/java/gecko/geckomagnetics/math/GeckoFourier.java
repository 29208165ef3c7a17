package gecko.geckomagnetics.math;

/**
 * Fourier coefficients of a sampled waveform over the interval [tStart, tEnd], taken as one
 * period. The time base may be non-uniform: the samples are joined linearly, and each segment is
 * integrated exactly against cos and sin.
 */
public final class GeckoFourier {

    private final double[] _time;
    private final float[] _data;
    private final double _tStart;
    private final double _tEnd;
    private final int _harmonics;

    public GeckoFourier(double[] time, float[] data, double tStart, double tEnd, int harmonics) {
        _time = time;
        _data = data;
        _tStart = tStart;
        _tEnd = tEnd;
        _harmonics = harmonics;
    }

    /**
     * Returns the rows 0 real part, 1 imaginary part, 2 amplitude and 3 phase [rad], each with
     * harmonics + 1 columns. Column 0 is the mean value (its amplitude keeps the sign); column k
     * is the complex peak amplitude X_k = (2/T) int x(t) e^(-j k w (t - tStart)) dt, so that
     * x(t) = X_0 + sum_k amp_k cos(k w (t - tStart) + phase_k).
     */
    public double[][] doFourier() {
        final double[][] result = new double[4][_harmonics + 1];
        final double period = _tEnd - _tStart;
        if (_time.length < 2 || !(period > 0)) {
            if (_data.length > 0) {
                result[0][0] = _data[0];
                result[2][0] = _data[0];
            }
            return result;
        }

        double mean = 0;
        for (int i = 0; i < _time.length - 1; i++) {
            final double t0 = Math.max(_time[i], _tStart);
            final double t1 = Math.min(_time[i + 1], _tEnd);
            if (t1 > t0) {
                mean += 0.5 * (valueAt(i, t0) + valueAt(i, t1)) * (t1 - t0);
            }
        }
        mean /= period;
        result[0][0] = mean;
        result[2][0] = mean;

        for (int k = 1; k <= _harmonics; k++) {
            final double omega = 2 * Math.PI * k / period;
            double re = 0;
            double im = 0;
            for (int i = 0; i < _time.length - 1; i++) {
                final double t0 = Math.max(_time[i], _tStart);
                final double t1 = Math.min(_time[i + 1], _tEnd);
                if (!(t1 > t0)) {
                    continue;
                }
                final double x0 = valueAt(i, t0);
                final double x1 = valueAt(i, t1);
                final double slope = (x1 - x0) / (t1 - t0);
                final double c0 = Math.cos(omega * (t0 - _tStart));
                final double s0 = Math.sin(omega * (t0 - _tStart));
                final double c1 = Math.cos(omega * (t1 - _tStart));
                final double s1 = Math.sin(omega * (t1 - _tStart));
                // int (x0 + slope (t - t0)) cos(w t) dt and the same with sin, over [t0, t1]
                re += (x1 * s1 - x0 * s0) / omega + slope * (c1 - c0) / (omega * omega);
                im += -(x1 * c1 - x0 * c0) / omega + slope * (s1 - s0) / (omega * omega);
            }
            // X_k = (2/T) (int x cos - j int x sin)
            final double a = 2 * re / period;
            final double b = -2 * im / period;
            result[0][k] = a;
            result[1][k] = b;
            result[2][k] = Math.sqrt(a * a + b * b);
            result[3][k] = Math.atan2(b, a);
        }
        return result;
    }

    /**
     * Linear interpolation inside the segment [time[i], time[i + 1]].
     */
    private double valueAt(int i, double t) {
        final double h = _time[i + 1] - _time[i];
        if (h <= 0) {
            return _data[i];
        }
        final double w = (t - _time[i]) / h;
        return _data[i] + w * (_data[i + 1] - _data[i]);
    }
}

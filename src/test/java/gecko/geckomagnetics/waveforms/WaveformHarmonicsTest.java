package gecko.geckomagnetics.waveforms;

import static org.junit.jupiter.api.Assertions.assertEquals;

import gecko.geckomagnetics.waveforms.SinusoidalBaseWaveform.HFRipple;
import gecko.geckomagnetics.waveforms.Waveform.UnitType;
import org.junit.jupiter.api.Test;

class WaveformHarmonicsTest {

    /**
     * A triangular current (peak 2 A around 0.5 A, 50 kHz) sampled on a non-uniform time base:
     * odd harmonics of peak 8 A / (pi k)^2, no even ones, the mean as DC, harmonic k at k times 50 kHz.
     */
    @Test
    void triangleOnNonUniformTimeBase() {
        double period = 20e-6, peak = 2, offset = 0.5;
        int n = 400;
        double[] time = new double[n + 1];
        float[] data = new float[n + 1];
        for (int i = 0; i <= n; i++) {
            double u = (double) i / n;
            double t = period * u * u;
            double phase = t / period;
            double tri = phase < 0.5 ? -peak + 4 * peak * phase : 3 * peak - 4 * peak * phase;
            time[i] = t;
            data[i] = (float) (offset + tri);
        }
        // the corner of the triangle must be a sample, or the linear joins cut it off
        time[(int) (n * Math.sqrt(0.5))] = period / 2;
        data[(int) (n * Math.sqrt(0.5))] = (float) (offset + peak);

        HarmonicMagnitude[] h = new Waveform("i", UnitType.CURRENT, time, data, 5).getHarmonicMagnitudes();

        assertEquals(6, h.length);
        assertEquals(offset, h[0].amp, 1e-5);
        for (int k = 1; k <= 5; k++) {
            double expected = k % 2 == 1 ? 8 * peak / (Math.PI * Math.PI * k * k) : 0;
            assertEquals(expected, h[k].amp, 1e-5, "harmonic " + k);
            assertEquals(k * 50e3, h[k].freq, 1e-6);
        }
        // the triangle starts at its minimum: -cos, so the fundamental's phase is pi
        assertEquals(-1, Math.cos(h[1].phase), 1e-6);
    }

    /**
     * A full-wave rectified 50 Hz sine over one mains period: its second harmonic gives back the
     * peak value, and the DC part is 2/pi of it.
     */
    @Test
    void rectifiedSineGivesPeakFromSecondHarmonic() {
        double peak = 3;
        int n = 1000;
        double[] time = new double[n];
        float[] data = new float[n];
        for (int i = 0; i < n; i++) {
            time[i] = 0.02 * i / (n - 1);
            data[i] = (float) Math.abs(peak * Math.sin(2 * Math.PI * 50 * time[i]));
        }
        SinusoidalBaseWaveform wf = new SinusoidalBaseWaveform("u", UnitType.VOLTAGE, time, data, true, HFRipple.NO_HF_RIPPLE);

        assertEquals(peak, wf.getBaseAmplitude(), peak * 1e-4);
        assertEquals(2 * peak / Math.PI, wf.getHarmonicMagnitudes()[0].amp, 1e-4);
    }
}

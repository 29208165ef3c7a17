/*
 * One harmonic component: an integer multiple of a base frequency, an amplitude, a phase in
 * degrees, and the unit the amplitude is given in. Subclasses convert the amplitude into current,
 * voltage, flux density or volt-seconds for a given inductor and base frequency. The table model
 * edits the fields directly.
 */
package gecko.geckomagnetics.gui.waveforms;

import gecko.geckomagnetics.IWaveformCalculations;

abstract class WaveformParam {

    public int frequency;
    public double amplitude;
    public double phase;
    AmpType ampType = AmpType.Current;

    public WaveformParam(int frequency, double amplitude) {
        super();
        this.frequency = frequency;
        this.amplitude = amplitude;
    }

    public WaveformParam(int frequency, double amplitude, AmpType at) {
        this(frequency, amplitude);
        this.ampType = at;
    }

    public WaveformParam(int frequency, double amplitude, AmpType at, double phase) {
        this(frequency, amplitude, at);
        this.phase = phase;
    }

    /**
     * Angular frequency of this harmonic; harmonic 3 at a 50 Hz base gives 2π·150 ≈ 942.5 rad/s.
     */
    public double getOmega(double basefreq) {
        return 2 * Math.PI * frequency * basefreq;
    }

    public abstract double getI(IWaveformCalculations inductor, double basefreq);

    public abstract double getV(IWaveformCalculations inductor, double basefreq);

    public abstract double getB(IWaveformCalculations inductor, double basefreq);

    public abstract double getVs(IWaveformCalculations inductor, double basefreq);

    enum AmpType {

        VoltSecs, Current, FluxDensity, Voltage;

    }
}

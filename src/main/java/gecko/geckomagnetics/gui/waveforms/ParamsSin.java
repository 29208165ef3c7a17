/*
 * Converts the amplitude of a sinusoidal excitation, given as current, voltage, flux density or
 * volt-seconds according to ampType, into each of those four quantities for a given inductor. The
 * conversions combine the inductor's getLinitial and getLinkedArea with getOmega(base) from the
 * parent class. Voltage is omega times volt-seconds, volt-seconds are inductance times current,
 * and flux density is volt-seconds over the linked area, except where a case passes the
 * volt-seconds to calculatePeakToPeakFluxDensity instead. Any other ampType throws
 * UnsupportedOperationException.
 */
package gecko.geckomagnetics.gui.waveforms;

import gecko.geckomagnetics.IWaveformCalculations;

class ParamsSin extends WaveformParam {

       
    public ParamsSin(int frequency, double amplitude) {
        super(frequency,amplitude);
        
    }
    
     ParamsSin(int frequency, double amplitude, AmpType ampType) {
        super(frequency,amplitude,ampType);
    }

    ParamsSin(int freq, double amp, AmpType type, double phase) {
        super(freq,amp,type,phase);
    }
    

    /**
     * The Voltage case divides twice, first by omega and then by the inductance: 10 with
     * getOmega(base) at 1000 and getLinitial at 0.01 gives 10 / 1000 / 0.01 = 1.
     */
    @Override
    public double getI(IWaveformCalculations ind, double base) {
        switch (ampType) {
            case Current:
                return amplitude;
                case Voltage:
                return amplitude / getOmega(base)/ind.getLinitial();
            case FluxDensity:
                return amplitude * ind.getLinkedArea() / ind.getLinitial();
            case VoltSecs:
                return amplitude / ind.getLinitial();
            default:
                throw new UnsupportedOperationException(ampType.name()+" not Supported");
        }

    }
    

    @Override
    public double getV(IWaveformCalculations ind, double base) {
       switch (ampType) {
            case Current:
                return amplitude*getOmega(base)*ind.getLinitial();
                case Voltage:
                return amplitude ;
            case FluxDensity:
                return getOmega(base)*amplitude*ind.getLinkedArea() ;
            case VoltSecs:
                return amplitude * getOmega(base) ;
            default:
                throw new UnsupportedOperationException(ampType.name()+" not Supported");
        }
    }
    
    /**
     * The Voltage case first turns the amplitude into volt-seconds, so 10 with omega at 1000
     * passes 0.01 to calculatePeakToPeakFluxDensity, the same route the VoltSecs case takes
     * directly.
     */
    @Override
    public double getB(IWaveformCalculations ind,double base){
        switch (ampType) {
            case Current:
                return amplitude/ind.getLinkedArea()*ind.getLinitial();
                case Voltage:
                double voltSecs=amplitude/getOmega(base);
                return ind.calculatePeakToPeakFluxDensity(voltSecs);
            case FluxDensity:
                return amplitude ;
            case VoltSecs:
                return ind.calculatePeakToPeakFluxDensity(amplitude);
            default:
                throw new UnsupportedOperationException(ampType.name()+" not Supported");
        }
    }
    
    @Override
    public double getVs(IWaveformCalculations ind,double base){
        switch (ampType) {
            case Current:
                return amplitude*ind.getLinitial();
                case Voltage:
                return amplitude/getOmega(base);
            case FluxDensity:
                return amplitude*ind.getLinkedArea() ;
            case VoltSecs:
                return amplitude;
            default:
                throw new UnsupportedOperationException(ampType.name()+" not Supported");
        }
    }
    
}

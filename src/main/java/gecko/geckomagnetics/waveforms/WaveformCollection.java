package gecko.geckomagnetics.waveforms;

import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableMap;

import gecko.geckomagnetics.cores.UniqueLeg;

import java.util.List;
import java.util.Map;

/**
 * Hold one or more Waveforms
 * Has a {@link #type} field to indicate which type of collection it is.
 * The Waveforms can be retrieved by {@link #getFluxes()} , {@link #getFluxMap()}
 * or {@link #getVoltageCurrentPairs()}.
 * Can be initialised from a variety of static factory methods.
 */
public class WaveformCollection {


    /**
     * Whether this collection is based on circuits. If based on circuits {@link #getVoltageCurrentPairs()}
     * can be called
     */
    public final Type type;



    /**
     * Starts as an empty list so getVoltageCurrentPairs never returns null, even for IDEAL
     * collections, which add no pairs.
     */
    private ImmutableList<CurrentVoltagePair> voltageCurrents = ImmutableList.of();
    private ImmutableMap<UniqueLeg, Waveform> fluxMap;
    /**
     * Flux per winding, filled only by oneFluxPerWinding().
     */
    private ImmutableMap<CurrentVoltagePair, Waveform> windingFluxMap;
    /**
     * Only mmf() assigns this map; collections from every other factory return null from
     * getMmfMap.
     */
    private ImmutableMap<UniqueLeg, Waveform> mmfMap;
    
    /**
     * Checks whether the given terminal layout is compatible with this collection.
     * Currently every layout is reported as compatible.
     * @param terminals_per_flux number of terminals per flux
     * @return always true
     */
    public boolean compatibility(List<Integer> terminals_per_flux){

        boolean comp = true;
        return comp;
    }


    /**
     * Order follows fluxMap's insertion order, or the winding order for one-flux-per-winding
     * collections. For IDEAL and single-flux collections this is one element, the CENTER leg.
     */
    public ImmutableList<Waveform> getFluxes(){      
        if(fluxMap == null && windingFluxMap != null){
            return windingFluxMap.values().asList();
        }
        return fluxMap.values().asList();
    }
    
    public ImmutableList<CurrentVoltagePair> getVoltageCurrentPairs() {
        return voltageCurrents;
    }
    
    public ImmutableMap<UniqueLeg, Waveform> getFluxMap() {
        return fluxMap;
    }
    
    public ImmutableMap<UniqueLeg, Waveform> getMmfMap() {
        return mmfMap;
    }

    /**
     * Private, so collections come only from the static factories, which fill the fields after
     * construction.
     */
    private WaveformCollection(Type type){
        this.type = type;
    }
    


    /**
     * An IDEAL collection holds just one flux density on the CENTER leg and no voltage/current
     * pairs.
     */
    public static WaveformCollection fromIdealFlux(Waveform fluxdensity){
        WaveformCollection wfc = new WaveformCollection(Type.IDEAL);
        wfc.setFluxDensity(fluxdensity);
        return wfc;
    }
    
    

    
    
    /**
     * Enum indicating the type of WaveformCollection
     */
    public enum Type{
        IDEAL,CIRCUITS_ONEFLUX_PERWINDING,CIRCUITS_SINGLE_FLUX,
        /**
         * Any combination of current/voltage, flux and legs possible. No restrictions in the Api
         */
        CIRCUITS_ARBITRARY
    }


    
    /**
     * Every winding shares the same flux waveform, which is stored under the CENTER leg.
     */
    public static WaveformCollection fromSingleFluxMultiWinding(Waveform flux, List<CurrentVoltagePair> windings){

        WaveformCollection wfc = new WaveformCollection(Type.CIRCUITS_SINGLE_FLUX);
        wfc.setFluxDensity(flux);
        // The pairs keep the caller's list order. A null element makes ImmutableList.copyOf throw
        // NullPointerException.
        wfc.voltageCurrents = ImmutableList.copyOf(windings);
        ImmutableMap.Builder<CurrentVoltagePair, Waveform> bl = ImmutableMap.builder();
        for(CurrentVoltagePair vcp:windings){
            bl.put(vcp, flux);
        }

        wfc.fluxMap = ImmutableMap.of(UniqueLeg.CENTER, flux);

        return wfc;

    }

    private void setFluxDensity(Waveform fluxdensity) {
        fluxMap = ImmutableMap.of(UniqueLeg.CENTER,fluxdensity);
    }

    public static WaveformCollection oneFluxPerWinding(List<Waveform> fluxes,List<CurrentVoltagePair> windings) {

        // Fluxes and windings are paired by index, so both lists must have the same length before
        // anything is built.
        if(fluxes.size()!=windings.size()){
            throw new IllegalArgumentException("Flux and Winding list must be same size");
        }

        WaveformCollection wfc = new WaveformCollection(Type.CIRCUITS_ONEFLUX_PERWINDING);
        /*
         * Generate map automatically
         */
        ImmutableMap.Builder<CurrentVoltagePair,Waveform> m_bl = ImmutableMap.builder();
        for(int i = 0;i<fluxes.size();i++){
            Waveform f = fluxes.get(i);
            CurrentVoltagePair w = windings.get(i);
            m_bl.put(w,f);

        }
        wfc.windingFluxMap = m_bl.build();
        wfc.voltageCurrents = ImmutableList.copyOf(windings);
        return wfc;
    }
    
    /**
     * Circuits with any structure possible.
     * Map of currents/voltages to representing leg and debug unit
     * Flux waveforms per leg. A leg is represented by the debug unit of the current
     * @param currentvoltages currents/voltages mapped to their leg
     * @param windingFlux flux waveforms per leg
     * @return the new collection
     */
    public static WaveformCollection arbitrary(Map<CurrentVoltagePair, UniqueLeg> currentvoltages,Map<UniqueLeg, Waveform> windingFlux) {
        WaveformCollection wfc = new WaveformCollection(Type.CIRCUITS_ARBITRARY);
        // Only the keys are kept, in the given map's iteration order, which a HashMap does not
        // define. The leg each pair maps to is not stored.
        wfc.voltageCurrents = ImmutableList.copyOf(currentvoltages.keySet());
        // ImmutableMap.copyOf rejects null keys or values with NullPointerException.
        wfc.fluxMap = ImmutableMap.copyOf(windingFlux);
        return wfc;
    }
    
    /**
     * Circuits with any structure possible.
     * Map of currents/voltages to representing leg and debug unit
     * Flux waveforms per leg. A leg is represented by the debug unit of the current
     * @param currentvoltages currents/voltages mapped to their leg
     * @param windingFlux flux waveforms per leg
     * @param legMmf mmf waveforms per leg
     * @return the new collection
     */
    public static WaveformCollection mmf(Map<CurrentVoltagePair, UniqueLeg> currentvoltages,Map<UniqueLeg, Waveform> windingFlux,Map<UniqueLeg, Waveform> legMmf) {
        // Uses the same Type as arbitrary(). The only difference is that mmfMap is filled.
        WaveformCollection wfc = new WaveformCollection(Type.CIRCUITS_ARBITRARY);
        wfc.voltageCurrents = ImmutableList.copyOf(currentvoltages.keySet());
        wfc.fluxMap = ImmutableMap.copyOf(windingFlux);
        wfc.mmfMap = ImmutableMap.copyOf(legMmf);
        return wfc;
    }




}

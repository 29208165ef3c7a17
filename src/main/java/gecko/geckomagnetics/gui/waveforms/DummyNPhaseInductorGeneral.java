package gecko.geckomagnetics.gui.waveforms;

import gecko.geckomagnetics.cores.UniqueLeg;

import java.util.List;
import java.util.Map;

/**
 * Supplies the windings and leg reluctances of a dummy N-phase inductor.
 */

public interface DummyNPhaseInductorGeneral {
   
    public List<GeckoCircuitMultiphaseModeler.MetaWinding> getCircuitsReluctances();
    
    /**
     * Each leg maps to a MetaReluctance, which may be linear or nonlinear.
     */
    public Map<UniqueLeg, GeckoCircuitMultiphaseModeler.MetaReluctance> getLegReluctances();
    
    public Map<UniqueLeg, String> getNonlinearReluctancesPerLeg();

}

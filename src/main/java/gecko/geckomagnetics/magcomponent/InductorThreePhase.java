/*
 * Models a three-phase inductor on a rectangular core, with waveforms stored per leg: LEFT, CENTER
 * and RIGHT. The list-based setters map indices 0, 1 and 2 to those legs. The single-waveform
 * setters throw, except for flux density, which is expanded to all legs through
 * three_phase_symmetric. calculateBWaveform reads the current and voltage maps, so both must be
 * set first. It then rebuilds the per-leg flux map by integrating each leg's voltage.
 */
package gecko.geckomagnetics.magcomponent;

import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.Multiset;

import gecko.geckomagnetics.cores.CenterLegSection;
import gecko.geckomagnetics.cores.CoreRect;
import gecko.geckomagnetics.cores.CoreSection;
import gecko.geckomagnetics.cores.SideLegSection;
import gecko.geckomagnetics.cores.UniqueLeg;
import gecko.geckomagnetics.gui.guielements.MagneticComponentTypes;
import gecko.geckomagnetics.waveforms.Waveform;
import gecko.geckomagnetics.waveforms.Waveform.UnitType;
import gecko.geckomagnetics.windings.Winding;

import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public abstract class InductorThreePhase<T extends CoreRect> extends MagneticComponent<T>{

    public double LR, LS, LT;

    
    /**
     * Number of turns for phase R.
     */
    protected int number_of_windings_1;
    
    /**
     * Number of turns for phase S.
     */
    protected int number_of_windings_2;
    
    /**
     * Number of turns for phase T.
     */
    protected int number_of_windings_3;
    
    /**
     * These per-leg maps stay null until their setters run. The plotting, peak and flux methods
     * depend on them.
     */
    Map<UniqueLeg,Waveform> fluxWaveforms;
    Map<UniqueLeg,Waveform> currentWaveforms;
    Map<UniqueLeg,Waveform> voltageWaveforms;
    
    @Override
    final protected void createStringHash() {
        stringHash = "N-" + N + "__" + (core).getStringHash();
    }

    public void calculateBWaveformNew() {
        
    }
    
    /**
     * Side-leg and centre-leg areas come from the first section of each kind that has a non-zero
     * area. A section whose area is 0 leaves the search open, so a later section of that kind can
     * still set it.
     */
    @Override
    public void calculateBWaveform(double Ae, UnitType type) {
        // Replaced on every call. Insertion order is kept, so values iterate as LEFT, CENTER, RIGHT.
        fluxWaveforms = new LinkedHashMap<>();
        
        final Multiset<CoreSection> coreSections = core.getCoreSectionsFlattened();
        double midLegArea = 0;
        double sideLegArea = 0;
        for (CoreSection coreSection : coreSections) {
            if (coreSection instanceof SideLegSection && sideLegArea == 0) {
                sideLegArea = coreSection._effectiveArea;
            }
            if (coreSection instanceof CenterLegSection && midLegArea == 0) {
                midLegArea = coreSection._effectiveArea;
            }
        }
        
        String s = "R";
        
        // initial magnetomotive forces of the three legs
        double mmf_1 = currentWaveforms.get(UniqueLeg.LEFT).getDataSeriesCopy()[0];
        double mmf_2 = currentWaveforms.get(UniqueLeg.CENTER).getDataSeriesCopy()[0];
        double mmf_3 = currentWaveforms.get(UniqueLeg.RIGHT).getDataSeriesCopy()[0];
        double R_1 = 0, R_2 = 0, R_3 = 0;

        
        //TODO the core has been fixed to EE and inductor 3 phase to RectCoreAbstract, must still adjust the reluctance part to make the algortihrm 
        // core independt --> generic mag circuit object??
        R_1 = core.getSideReluctance(core.reluctanceFromInitPermeability);
        R_2 = core.getCenterReluctance(core.reluctanceFromInitPermeability);
        R_3 = core.getSideReluctance(core.reluctanceFromInitPermeability);
        // calculate the flux of leg 3 first
        double Bold_3 = (mmf_1 - mmf_3 + R_1 / R_2 * (mmf_2 - mmf_3)) / (-R_1 * R_3 / R_2 - R_3 - R_1);
        // calculate the flux of leg 2 from leg 3
        double Bold_2 = (mmf_2 - mmf_3 + Bold_3 * R_3) / R_2;
        
        double Bold_1 = -Bold_2 - Bold_3;
        // Converts each flux to flux density by multiplying by N and dividing by the leg area. The
        // centre leg uses the Ae argument, and the side legs use the area found above.
        Bold_1 = Bold_1*N/sideLegArea;
        Bold_2 = Bold_2*N/Ae;
        Bold_3 = Bold_3*N/sideLegArea;
        
        //want to plot Bleft, Bright,and Bcenter
        double Bold = Bold_1;
        // Each leg's voltage is integrated into a FLUX waveform, and the leg's phase name is used
        // as the label.
        for (UniqueLeg leg : UniqueLeg.values()) {
            s = leg.phasename;
            Waveform voltage = voltageWaveforms.get(leg);
            Waveform fluxWaveform = voltage.integrate("B [T] Phase "+ s +"", 1, 0, UnitType.FLUX); //TODO B_old for all voltage 0?
            fluxWaveforms.put(leg, fluxWaveform);
        }
    }

    @Override
    public String getWindingInfoWithNumberTurns(String numberOfTurnsInfo) {
        return ((Winding) _windings.get(0)).getInformationWithNumberOfTurns(numberOfTurnsInfo) + "\n"
                + "\nBobbin height (mm):          hb = " + Winding.windingFormat.format(getHb() * 1e3)
                + "\nBobbin width (mm):           wb = " + Winding.windingFormat.format(getWb() * 1e3) + "\n"
                + "\n" + getWindingDCResistanceInfo();
    }

    @Override
    abstract public String getWindingDCResistanceInfo();

    public Collection<Waveform> getCurrentWaveforms() {
        return currentWaveforms.values();
    }

    public Collection<Waveform> getVoltageWaveforms() {
        return voltageWaveforms.values();
    }

    /**
     * Index 0, 1 and 2 become LEFT, CENTER and RIGHT. A list shorter than three throws, extra
     * entries are ignored, and ImmutableMap.of rejects null elements.
     */
    public void setVoltageWaveforms(List<Waveform> v) {
        this.voltageWaveforms = ImmutableMap.of(UniqueLeg.LEFT, v.get(0), UniqueLeg.CENTER, v.get(1), UniqueLeg.RIGHT, v.get(2));
    }

    public void setCurrentWaveforms(List<Waveform> v) {
        this.currentWaveforms = ImmutableMap.of(UniqueLeg.LEFT, v.get(0), UniqueLeg.CENTER, v.get(1), UniqueLeg.RIGHT, v.get(2));
    }

    public void setFluxDensityWaveforms(List<Waveform> v) {
        //TODO delete this
        throw new UnsupportedOperationException("3 phase Inductor uses the flux directly");
    }
    
     @Override
    public void setFluxWaveforms(ImmutableList<Waveform> v) {
        this.fluxWaveforms = ImmutableMap.of(UniqueLeg.LEFT, v.get(0), UniqueLeg.CENTER, v.get(1), UniqueLeg.RIGHT, v.get(2));
    }
    
    @Override
    public void calculateFluxDensityWaveform(UnitType fromType) {
        throw new UnsupportedOperationException("3 phase Inductor uses the flux directly");
    }

    @Override
    public Map<String, List<Waveform>> getPlottableWaveforms() {
        final Map<String,List<Waveform>> map = new LinkedHashMap<>();
        // Returns null, not an empty map, while any of the three per-leg maps is unset.
        if (fluxWaveforms == null || currentWaveforms == null|| voltageWaveforms== null) return null;
        
        map.put("Flux Density", (List<Waveform>) ImmutableList.copyOf(fluxWaveforms.values()));
        map.put("Current", ImmutableList.copyOf(currentWaveforms.values()));
        map.put("Voltage", ImmutableList.copyOf(voltageWaveforms.values()));
        return map;
    }
    
    @Override
    public void setCurrentWaveform(Waveform waveformCurrent) {
        throw new UnsupportedOperationException("Setting single Current is not supported");
    }

    @Override
    public void setFluxDensityWaveform(Waveform waveformFlux) {
        // Expands one flux waveform into the per-leg map, replacing any waveforms set earlier.
        this.fluxWaveforms = waveformFlux.three_phase_symmetric();
    }

    @Override
    public void setVoltageWaveform(Waveform waveformVoltage) {
        throw new UnsupportedOperationException("Setting single Voltage is note supported");
    }
    /**
     * Returns the largest absolute value found across all three current waveforms. Because it
     * starts at 0, the result is never negative.
     */
    @Override
    public double getPeakCurrent() {
        double maxCurrent = 0;
        for (Waveform wf : currentWaveforms.values()) {
            if (wf.getAbsMax() > maxCurrent) {
                maxCurrent = wf.getAbsMax();
            }
        }
        return maxCurrent;
    }

    @Override
    public MagneticComponentTypes getType() {
        return MagneticComponentTypes.INDUCTOR;
    }

    @Override
    public int getNumberOfWindings() {
        return 3; 
    }
}

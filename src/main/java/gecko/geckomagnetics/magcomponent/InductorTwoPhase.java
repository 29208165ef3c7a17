/*
 * Models a two-phase inductor with one shared flux-density waveform and one winding per phase,
 * kept on the LEFT and RIGHT legs. The list setters map indices 0 and 1 to those legs.
 * calculateBWaveform then starts the voltage integration from a flux density set by the difference
 * of the two initial currents. The total copper length is derived back from the DC resistance
 * instead of from the winding geometry.
 */
package gecko.geckomagnetics.magcomponent;

import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableMap;

import gecko.geckomagnetics.cores.Core;
import gecko.geckomagnetics.cores.UniqueLeg;
import gecko.geckomagnetics.gui.guielements.MagneticComponentTypes;
import gecko.geckomagnetics.helpers.UnitFormattersHardcoded;
import gecko.geckomagnetics.waveforms.Waveform;
import gecko.geckomagnetics.waveforms.Waveform.UnitType;
import gecko.geckomagnetics.windings.Conductor;
import gecko.geckomagnetics.windings.Winding;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public abstract class InductorTwoPhase<T extends Core> extends MagneticComponentSingleFlux<T> {

    /**
     * Lenght of magnetic path within a center leg, for inner windings.
     */
    protected double lavg_inner;
    /**
     * Magnetic path within a outer leg length for outer windings
     */
    protected double lavg_outer;
    /**
     * for 2 phase systems each phase has its own winding, so there are actually two different windings. The mirror objects needs to be different,
     * depending on the case.
     */
    protected Conductor[] _leftWindingInnerMirros;
    protected Conductor[] _rightWindingInnerMirros;
    protected Conductor[] _leftWindingOuterMirrors;
    protected Conductor[] _rightWindingOuterMirrors;

    /**
     * The dc resistance of a single winding.
     */
    protected double Rdc;
    /**
     * These start as empty immutable maps, so plotting gives empty lists before the setters run. A
     * get on them returns null in that state.
     */
    Map<UniqueLeg, Waveform> currentWaveforms = ImmutableMap.of();
    Map<UniqueLeg, Waveform> voltageWaveforms = ImmutableMap.of();

    @Override
    final protected void createStringHash() {
        stringHash = "N-" + N + "__" + (core).getStringHash();
    }

    /**
     * Needs setCurrentWaveforms first, because the first sample of each phase current is read
     * directly. Bold = LInitialPermeability * (i1 - i2) / (N * Ae). For example, L = 1e-3 H, i1 =
     * 2 A, i2 = 1 A, N = 10 and Ae = 1e-4 m² give 1 T. Without a voltage waveform,
     * fluxDensityWaveform is left unchanged.
     */
    @Override
    protected void calculateBWaveform(double Ae, UnitType type) {
                double mmf_1 = currentWaveforms.get(UniqueLeg.LEFT).getDataSeriesCopy()[0];
                double mmf_2 = currentWaveforms.get(UniqueLeg.RIGHT).getDataSeriesCopy()[0];

                final double Bold = LInitialPermeability * (mmf_1 - mmf_2) / (N * Ae);
        
        if(voltageWaveform!=null){
            fluxDensityWaveform = integrateVoltage("Flux Density (B) ", voltageWaveform, currentWaveform, Bold, Ae , N);
        }
        else{
            System.out.println("No flux waveform calculated, voltage is null");
        }
    }

    @Override
    public String getWindingDCResistanceInfo() {
        return "DC Resistance (one wind.):  RDC = " + UnitFormattersHardcoded.formatR(Rdc);
    }

    @Override
    public String getInductanceInfo() {
        String firstPart = core.coreAbbreviationString() + "-Inductor:";
        return String.format("%-26s", firstPart) + getFormattedInductanceValueInfo();
    }

    @Override
    public String getWindingInfoWithNumberTurns(String numberOfTurnsInfo) {
        return ((Winding) _windings.get(0)).getInformationWithNumberOfTurns(numberOfTurnsInfo) + "\n"
                + getWindingDCResistanceInfo();
    }

    /**
     * Inverts R = l / (sigma * A), using the total resistance of both windings. For example, Rdc =
     * 0.01 Ω, sigma = 5.8e7 S/m and A = 1e-6 m² give 0.02 * 5.8e7 * 1e-6 = 1.16 m.
     */
    @Override
    protected double getTotalCopperLength() {
        final double sigma = winding.material.getConductivity(winding.temperature);
        final double a = winding.getConductingArea();
        double Rtot = 0;
            Rtot = getNumberOfWindings() * Rdc ;
        return Rtot * sigma * a;
    }

    @Override
    protected double getTotalCopperVolume() {
            return getTotalCopperLength() * winding.getConductingArea();
    }

    /**
     * Index 0 becomes LEFT and index 1 becomes RIGHT. A shorter list throws, and null elements are
     * rejected.
     */
    public void setVoltageWaveforms(List<Waveform> v) {
        this.voltageWaveforms = ImmutableMap.of(UniqueLeg.LEFT, v.get(0), UniqueLeg.RIGHT, v.get(1));
    }

    public void setCurrentWaveforms(List<Waveform> v) {
        //TODO delete this
        this.currentWaveforms = ImmutableMap.of(UniqueLeg.LEFT, v.get(0), UniqueLeg.RIGHT, v.get(1));
    }

    public void setFluxDensityWaveforms(List<Waveform> v) {
        //TODO delete this
        throw new UnsupportedOperationException("Only one flux!");
    }

    @Override
    public Map<String, List<Waveform>> getPlottableWaveforms() {
        final Map<String, List<Waveform>> map = new LinkedHashMap<>();
        map.put("Flux Density", ImmutableList.of(fluxDensityWaveform));
        map.put("Current", ImmutableList.copyOf(currentWaveforms.values()));
        map.put("Voltage", ImmutableList.copyOf(voltageWaveforms.values()));
        return map;
    }

    @Override
    public MagneticComponentTypes getType() {
        return MagneticComponentTypes.INDUCTOR;
    }

    /**
     * ImmutableMap.of rejects null values, so the flux density and both phase currents and
     * voltages must all be set.
     */
    @Override
    public Map<String, Waveform> getRelevantWaveforms() {
        return ImmutableMap.of(
                "fluxDensity", fluxDensityWaveform,
                "current0", currentWaveforms.get(UniqueLeg.LEFT),
                "current1", currentWaveforms.get(UniqueLeg.RIGHT),
                "voltage0", voltageWaveforms.get(UniqueLeg.LEFT),
                "voltage1", voltageWaveforms.get(UniqueLeg.RIGHT)
        );
    }

    @Override
    public int getNumberOfWindings() {
        return 2;
    }
}

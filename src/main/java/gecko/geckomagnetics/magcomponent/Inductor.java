/*
 * Models a single-winding inductor on a single-flux core. It computes winding losses from the
 * harmonics of the current and flux-density waveforms, and derives the flux-density waveform from
 * either the current or the voltage. The loss routine works in a fixed order, because each loss
 * part is taken as a remainder of the earlier ones: DC loss first, then AC conduction and skin,
 * then proximity. Proximity losses come either from a rectangular PEEC calculation or from
 * mirror-conductor field sums; the latter run between initializeUserFieldCalculator and
 * tearDownUserFieldCalculator.
 */
package gecko.geckomagnetics.magcomponent;

import com.google.common.collect.ImmutableMap;

import gecko.geckomagnetics.cores.Core;
import gecko.geckomagnetics.foilwindings.AbstractTwoDModelObject;
import gecko.geckomagnetics.foilwindings.FieldVectors;
import gecko.geckomagnetics.gui.guielements.MagneticComponentTypes;
import gecko.geckomagnetics.waveforms.HarmonicMagnitude;
import gecko.geckomagnetics.waveforms.Waveform;
import gecko.geckomagnetics.waveforms.Waveform.UnitType;
import gecko.geckomagnetics.windings.AirGapConductor;
import gecko.geckomagnetics.windings.Conductor;
import gecko.geckomagnetics.windings.WindingFoil;

import java.awt.geom.Rectangle2D;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public abstract class Inductor<T extends Core> extends MagneticComponentSingleFlux<T>{

    /** The dc resistance of a single winding.
     */
    protected double Rdc;
    
    Waveform.UnitType externalWaveform;
    
    /**
     * Builds a 50 by 20 rectangle centred on the origin, with its corner at (-25, -10), and wraps
     * it in a FieldVectors object together with the fixed arguments 20 and 3.
     */
    protected static AbstractTwoDModelObject createFieldVectors() {
        double width = 50;
        double height = 20;
        double posX = -width/2;
        double posY = -height /2;
        
        final Rectangle2D borderRectangle = new Rectangle2D.Double(posX, posY, width, height);
        
        return new FieldVectors(borderRectangle, 20,3 );
    }
    
    /**
     * Needs currentWaveform and fluxDensityWaveform to be set. Harmonic index 0 is used as the DC
     * component, so its squared amplitude times the first entry of getRDC gives the DC loss.
     */
    @Override
    public void calculateWindingLosses() {
        
        double Pprox_outer = 0.0, Pprox_inner = 0.0;
        
        HarmonicMagnitude[] currents = currentWaveform.getHarmonicMagnitudes();
        HarmonicMagnitude[] deltaB = fluxDensityWaveform.getHarmonicMagnitudes();
        
        winding.setCurrentHarmonicMagnitudes(currents);
        Rdc = getRDC()[0];

        _simulationResult.windingLosses._dc = Rdc * (currents[0].amp*currents[0].amp);
        double windingLossesSkin;
        
        // The skin result is doubled, and the AC conduction loss is subtracted from it. The
        // difference is clamped at zero, so a larger conduction term yields a skin loss of 0
        // rather than a negative value.
        windingLossesSkin = 2* calculateSkinLosses(winding, innerWindings, outerWindings);

        _simulationResult.windingLosses._acConduction = getIRms(winding, Rdc);
        
        _simulationResult.windingLosses._skin = Math.max(0, windingLossesSkin - _simulationResult.windingLosses._acConduction);

        // Air-gap conductors in both winding lists receive MMF currents derived from the
        // flux-density harmonics before the proximity step reads them.
        for (Conductor w : innerWindings) {
            if (w instanceof AirGapConductor) {
                final AirGapConductor abc = (AirGapConductor) w;
                abc.calculateMMFCurrents(deltaB); //TODO CHECK THIS WITH BETTER APPROXIMATION!
            }
        }
        for (Conductor w : outerWindings) {
            if (w instanceof AirGapConductor) {
                final AirGapConductor abc = (AirGapConductor) w;
                abc.calculateMMFCurrents(deltaB);
            }
        }

        

        // The PEEC branch takes proximity as the total rectangular loss minus the skin and
        // conduction parts computed above, clamped at zero. The outer windings only contribute
        // when that list is non-empty.
        if(winding.isPEECModelConductor()){ 
            final double innerPower = calculateRectangularWindingLosses(4,innerWindings, Conductor.Complex.REAL)* 2;
            double totalPower = innerPower;
            if(!outerWindings.isEmpty()) {
                final double outerPower = calculateRectangularWindingLosses(1,outerWindings, Conductor.Complex.REAL)* 2;
                totalPower += outerPower;
            }
            _simulationResult.windingLosses._prox = Math.max(0, totalPower - _simulationResult.windingLosses._skin - _simulationResult.windingLosses._acConduction);
        }
        else{
            final LossCollector<String> lossCollector = new LossCollector<>();
            initializeUserFieldCalculator();
            // The calculator flag is switched to false for the inner windings and to true for the
            // outer ones, so the order of these two calls must stay as it is. Per-winding
            // proximity losses are collected into lossCollector and passed on to the simulation
            // result.
            useOuterWindingCalculator = false;

            long t=System.currentTimeMillis();
            Pprox_inner = Conductor.calculateAndSetProxymityLosses(innerWindings, _innerMirrors, lossCollector);
            useOuterWindingCalculator = true;
            Pprox_outer = Conductor.calculateAndSetProxymityLosses(outerWindings, _outerMirrors, lossCollector);

            tearDownUserFieldCalculator();

            final double totalProximityLoss = (Pprox_outer + Pprox_inner) * 2;
            _simulationResult.addProximity(lossCollector);
            _simulationResult.windingLosses._prox = totalProximityLoss;
        }
    }
    
    
     /**
      * Foil windings stack one thickness per turn, giving thickness times N. Other windings use
      * thickness times m.
      */
     @Override
    public double getWindingsWidth() {
         double totalThickness = winding.getWindingThickness();
        if (winding instanceof WindingFoil) {
             return totalThickness * N;
         }
         else {
             return m * totalThickness;
         }
    }
    
    /**
     * A current source is converted directly. A voltage source is integrated starting from the
     * flux density at its first time sample. When no current waveform exists, that starting value
     * stays 0.
     */
    @Override
    protected void calculateBWaveform(double Ae, UnitType type) {
        if (type == UnitType.CURRENT && currentWaveform != null) {
            fluxDensityWaveform = calculateFluxFromCurrent(Ae, currentWaveform);
        }
        else if (type == UnitType.VOLTAGE && voltageWaveform != null) {
            double[] timeSeries = voltageWaveform.getTimeSeriesOriginal();
            double B_old = 0.0;
            if (getCurrentWaveform() != null)
                B_old = calculateBold(timeSeries[0], Ae);

            fluxDensityWaveform = calculateFluxFromVoltage(Ae, voltageWaveform, B_old);
        }
        
        
    }

    /**
     * Uses B = L * i / (N * Ae). For example, L = 1e-3 H, i = 2 A, N = 10 and Ae = 1e-4 m² give
     * 2e-3 / 1e-3 = 2 T. If the exact time is missing, the current is looked up within a tolerance
     * of 0.05. If that also fails, the first stored current sample is used. Both fallbacks use
     * LInitialPermeability instead of the dynamic inductance.
     */
    private double calculateBold(double initialTimeValue, double Ae) {
        double B_old = 0;
        try {
            double inductanceAtInitialTime = LInitialPermeability;
            double initialCurrent = getCurrentWaveform().getValue(initialTimeValue);
            if (getCurrentWaveform() != null)
                inductanceAtInitialTime = findDynamicInductance(initialCurrent);
            B_old = inductanceAtInitialTime * initialCurrent / (N * Ae);
        }
        catch (Waveform.NoSuchTimeException nste) {
            try {
                double currentAtInitialTime = getCurrentWaveform().getValue(initialTimeValue, 0.05);
                B_old = LInitialPermeability * currentAtInitialTime / (N * Ae);
            }
            catch (Waveform.NoSuchTimeException wnste) {
                //TODO error treatment: no time close to init time, -> what to do?
                float[] current = getCurrentWaveform().getDataSeriesCopy();
                B_old = LInitialPermeability * current[0] / (N * Ae);
            }
        }
        return B_old;
    }
    
    @Override
    public String getInductanceInfo() {
        // The label is left-justified and padded to 26 characters, so the inductance values line
        // up in text output.
        String firstPart = core.coreAbbreviationString() + "-Inductor:";
        return String.format("%-26s", firstPart) + getFormattedInductanceValueInfo();
    }
    
   

    
    @Override
    protected void createStringHash() {
        // For example, N = 12 gives "N-12__" followed by the core's own hash string.
        stringHash = "N-" + N + "__" + core.getStringHash();
    }

    
    
    @Override
    public String getWindingInfoWithNumberTurns(String numberOfTurnsInfo) {
        return winding.getInformationWithNumberOfTurns(numberOfTurnsInfo) + "\n"
                + getWindingDCResistanceInfo();
    }
    
    @Override
    public int getNumPhase() {
        return 1;
    }

    @Override
    public int getNumberOfWindings() {
        return 1;
    }
    
    /**
     * Doubles the summed lengths of the inner and outer winding lists. The volume below multiplies
     * this length by the winding's conducting area.
     */
    @Override
    protected double getTotalCopperLength() {
         return 2*(MagneticComponent.calcTotalLength(innerWindings)+MagneticComponent.calcTotalLength(outerWindings));
    }
    
    @Override
    protected double getTotalCopperVolume() {
            return getTotalCopperLength() * winding.getConductingArea();
    }

    public Waveform getVoltageWaveform() {
        return voltageWaveform;
    }

    public Waveform getCurrentWaveform() {
        return currentWaveform;
    }
    
    @Override
    public Waveform getFluxDensityWaveform() {
        return fluxDensityWaveform;
    }

    @Override
    public void calculateFluxDensityWaveform(UnitType fromType) {
        this.calculateBWaveform(core.getLaminatedCrossSectionalArea(), fromType);
    }

    /**
     * Returns only the waveform matching externalWaveform. Any other value throws, and a null
     * externalWaveform makes the switch itself throw NullPointerException.
     */
    public List<Waveform> getFixedWaveformsOld() {
         switch (externalWaveform) {
             case CURRENT:
                 return Collections.singletonList(currentWaveform);
             case VOLTAGE:
                 return Collections.singletonList(voltageWaveform);
             case FLUXDENSITY:
                 return Collections.singletonList(fluxDensityWaveform);
             default:
                 throw new IllegalArgumentException("No waveform set");
         }
    }

    /**
     * LinkedHashMap keeps the plot order as flux density, current, voltage. singletonList accepts
     * null, so unset waveforms still get an entry.
     */
    @Override
    public Map<String, List<Waveform>> getPlottableWaveforms() {
        final Map<String,List<Waveform>> map = new LinkedHashMap<>();
        map.put("Flux Density (T)", Collections.singletonList(fluxDensityWaveform));
        map.put("Current (A)", Collections.singletonList(currentWaveform));
        map.put("Voltage (V)", Collections.singletonList(voltageWaveform));
        return map;
        
        
    }

    @Override
    public MagneticComponentTypes getType() {
        return MagneticComponentTypes.INDUCTOR;
    }

    /**
     * ImmutableMap.of rejects null values, so all three waveforms must be set before this is
     * called.
     */
    @Override
    public Map<String, Waveform> getRelevantWaveforms() {
        return ImmutableMap.of(
                "voltage", voltageWaveform,
                "current", currentWaveform,
                "flux", fluxDensityWaveform
        );
    }
}

/*
 * Base for inductors on a U core that totals winding losses into the simulation result: DC, AC
 * conduction, skin and proximity parts. Resistances and losses from the inner and outer conductor
 * lists are doubled throughout. Air-gap conductors first get MMF currents from the flux-density
 * harmonics. Proximity loss then comes either from field calculation with mirror conductors or,
 * for PEEC conductors, from rectangular-winding losses less skin and conduction. A split variant
 * adds a second set of outer conductors.
 */
package gecko.geckomagnetics.magcomponent;

import gecko.geckomagnetics.cores.UCore;
import gecko.geckomagnetics.waveforms.HarmonicMagnitude;
import gecko.geckomagnetics.windings.AirGapConductor;
import gecko.geckomagnetics.windings.Conductor;

import java.util.Collections;
import java.util.List;

public abstract class UInductor extends Inductor<UCore> {

    int _N1, _N2;
    int NL1, NL2;
    int m1, m2;

    @Override
    public void calculateWindingLosses() { //bimodal determination - is it conducting material or is it PEEC?


        double Pprox_outer = 0, Pprox_inner = 0;
        HarmonicMagnitude[] currents = currentWaveform.getHarmonicMagnitudes();
        HarmonicMagnitude[] deltaB = fluxDensityWaveform.getHarmonicMagnitudes();
        winding.setCurrentHarmonicMagnitudes(currents);
        // Harmonic 0 is taken as the DC current.
        double i_dc = currents[0].amp;
        Rdc = 2.0 * calculateDCResistance(i_dc, innerWindings, outerWindings, getOuterWindings2());
        // DC loss is Rdc·i_dc²; Rdc = 0.01 Ω and i_dc = 5 A give 0.25 W.
        this._simulationResult.windingLosses._dc = Rdc * i_dc * i_dc;
        double windingLossesSkin = 2.0 * calculateSkinLosses(winding, innerWindings, outerWindings, getOuterWindings2());
        this._simulationResult.windingLosses._acConduction = getIRms(winding, Rdc);
        // AC conduction is subtracted so that skin loss holds only the part above it.
        this._simulationResult.windingLosses._skin = windingLossesSkin - _simulationResult.windingLosses._acConduction;
        for (Conductor w : this.innerWindings) {
            // Air-gap conductors get their MMF currents here, before any proximity loss is
            // computed from them.
            if (w.isAirGap()) {
                AirGapConductor abc = (AirGapConductor) w;
                abc.calculateMMFCurrents(deltaB);
            }
        }
        for (Conductor w : this.outerWindings) {
            if (w.isAirGap()) {
                AirGapConductor abc = (AirGapConductor) w;
                abc.calculateMMFCurrents(deltaB);
            }
        }

        // Only the split inductor has a second outer set whose air gaps need the same update.
        if (this instanceof UInductorSplit) {
            for (Conductor w : this.getOuterWindings2()) {
                if (w.isAirGap()) {
                    AirGapConductor abc = (AirGapConductor) w;
                    abc.calculateMMFCurrents(deltaB);
                }
            }
        }
        if (!winding.isPEECModelConductor()) {

            // The field calculator is set up before the proximity calls and torn down after them,
            // and useOuterWindingCalculator is set before each call so that it matches the list
            // being processed.
            initializeUserFieldCalculator();

            useOuterWindingCalculator = false;

            // collects the proximity losses
            LossCollector<String> collector = new LossCollector<>();

            Pprox_inner = Conductor.calculateAndSetProxymityLosses(innerWindings, _innerMirrors, collector);

            useOuterWindingCalculator = true;

            Pprox_outer = Conductor.calculateAndSetProxymityLosses(outerWindings, _outerMirrors, collector);
            double Pprox_outer2 = 0;
            useOuterWindingCalculator = true;
            if (this instanceof UInductorSplit) {
                // The split inductor's second outer set uses its own mirror array.
                Conductor[] outermirrors = ((UInductorSplit) this).outerMirrorsArray2;
                Pprox_outer2 = Conductor.calculateAndSetProxymityLosses(this.getOuterWindings2(), outermirrors, collector);
            }

            tearDownUserFieldCalculator();
            // Each proximity part is doubled, as the resistances above are.
            this._simulationResult.windingLosses._prox = 2.0 * Pprox_outer + 2.0 * Pprox_inner + 2.0 * Pprox_outer2;

            // The collector gathers the proximity breakdown from all the calls above and is passed
            // on to the result.
            _simulationResult.addProximity(collector);
        } else {
            //else - PEEC model
            /*
             * totalPower - the losses in the conductors - total losses
             * _skin - the losses due to skin effect
             *
             * prox = totalPower - (_skin + acConduction)
             */
            double totalPower = 0;
            if (this instanceof UInductorSplit) {
                // Inner conductors use 4 as the first argument and outer conductors 1, and only
                // the real part of the result is summed.
                totalPower += 2.0 * calculateRectangularWindingLosses(4, this.innerWindings, Conductor.Complex.REAL);
                totalPower += 2.0 * calculateRectangularWindingLosses(1, this.outerWindings, Conductor.Complex.REAL);
                totalPower += 2.0 * calculateRectangularWindingLosses(1, this.getOuterWindings2(), Conductor.Complex.REAL);
            } else {
                totalPower += 2.0 * calculateRectangularWindingLosses(4, this.innerWindings, Conductor.Complex.REAL);
                totalPower += 2.0 * calculateRectangularWindingLosses(1, this.outerWindings, Conductor.Complex.REAL);
            }
            // Clamped at zero; total 3 W, skin 1 W and conduction 0.5 W give 1.5 W, while a 1 W
            // total gives 0.
            this._simulationResult.windingLosses._prox = Math.max(0.0, totalPower - _simulationResult.windingLosses._skin
                    - _simulationResult.windingLosses._acConduction);
        }

    }

    /**
     * Returns an immutable empty list by default, so a non-split inductor adds nothing from a
     * second outer set.
     */
    public List<Conductor> getOuterWindings2() {
        return Collections.emptyList();
    }

    public int getM1() {
        return m1;
    }


}

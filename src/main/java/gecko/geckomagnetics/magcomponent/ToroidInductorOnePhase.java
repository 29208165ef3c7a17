/*
 * Models a single-phase toroidal inductor and computes its winding losses from the harmonics of
 * the current waveform. The DC, skin and AC conduction terms scale with the total copper length of
 * the inner and outer windings. The proximity term uses the half peak-to-peak current swing.
 */
package gecko.geckomagnetics.magcomponent;

import gecko.geckomagnetics.cores.ToroidCore;
import gecko.geckomagnetics.waveforms.HarmonicMagnitude;
import gecko.geckomagnetics.waveforms.Waveform;
import gecko.geckomagnetics.windings.Conductor;
import gecko.geckomagnetics.windings.PhysicalConductor;
import gecko.geckomagnetics.windings.WindingLitzRound;

public class ToroidInductorOnePhase extends AbstractToroidInductor {

    /**
     * Returns an instance only after initComponent has run with the strategy and core, so callers
     * never see an uninitialised component.
     */
    public static ToroidInductorOnePhase instance(AbstractWindingPlacementStrategy wStrat, ToroidCore core) {
        ToroidInductorOnePhase returnValue = new ToroidInductorOnePhase();
        returnValue.initComponent(wStrat, core, null, null);
        return returnValue;
    }

    /**
     * Example: T 10, winding width 1, diameters 40 and 20 give an inner length of 11 and an outer
     * length of 11 + 2·(10 + 1) = 33, for 44 in total.
     */
    double getLaverage() {
        double Lavg_inner = core.getTParam() + getWindingsWidth();
        double Lavg_outer = core.getTParam() + getWindingsWidth() +
                2 * ((core.getOuterDiameter() - core.getInnerDiameter()) / 2 + getWindingsWidth());
        return Lavg_inner + Lavg_outer;
    }

    @Override
    public void calculateWindingLosses() {
        double windLength = getTotalCopperLength();
        Waveform current = getCurrentWaveform();
        HarmonicMagnitude[] currentHarmonics = current.getHarmonicMagnitudes();
        winding.setCurrentHarmonicMagnitudes(currentHarmonics);

        double RDC = winding.getLossParameters(current.waveformFrequency)[0];

        if (winding instanceof WindingLitzRound) {
            // Litz strands conduct in parallel, so the per-length DC resistance is divided by the
            // strand count.
            RDC = RDC / (((WindingLitzRound) winding).getNumberStrands());
        }

        // The harmonic at index 0 is taken as the DC component.
        double i_dc = currentHarmonics[0].amp;
        _simulationResult.windingLosses._dc = windLength * RDC * i_dc * i_dc;
        // Rdc must be set here because getIRms reads it on the next steps.
        Rdc = RDC * windLength;

        double Pskin_single = winding.calculateSkinLosses(currentHarmonics);
        double acConduction = getIRms(winding, Rdc);
        // The AC conduction part is taken out of the skin term and stored separately.
        _simulationResult.windingLosses._skin = windLength * (Pskin_single) - acConduction;
        _simulationResult.windingLosses._acConduction = acConduction;

        //proximity losses
        double Ipk = Math.abs(current.getMax() - current.getMin()) * 0.5;
        _simulationResult.windingLosses._prox = Rdc*winding.calculateProximityLossesInToroidAlternative(currentHarmonics, core, N) * Math.pow(Ipk/Math.sqrt(3),2);        
    }

    /**
     * Adds up the length of all physical conductors in the inner and outer windings.
     *
     * @return the total copper length
     */
    @Override
    protected final double getTotalCopperLength() {
        double returnValue = 0;
        for (Conductor cond : innerWindings) {
            // Conductors that are not physical add no length, and empty lists give 0.
            if (cond instanceof PhysicalConductor)
                returnValue += ((PhysicalConductor) cond).individualLength;
        }
        for (Conductor cond : outerWindings) {
            if (cond instanceof PhysicalConductor)
                returnValue += ((PhysicalConductor) cond).individualLength;
        }
        return returnValue;
    }
}

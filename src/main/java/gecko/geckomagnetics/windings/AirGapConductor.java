/*
 * Models an air gap as a conductor that always starts with current into the plane and whose
 * per-harmonic currents come from flux-density amplitudes. calculateMMFCurrents must run first: it
 * fills the list that getCurrentHarmonicMagnitudes returns and that the field routines then read.
 */
package gecko.geckomagnetics.windings;

import gecko.geckomagnetics.waveforms.HarmonicMagnitude;

import java.util.ArrayList;
import java.util.List;

/**
 * An airgap is an AC source of magnetic field. If losses are not neglected in
 * the airgap the effect is as if additional AC winding was present in the model
 */
public class AirGapConductor extends Conductor {

    double reluctance;
    double mmfCoeff;

    private List<HarmonicMagnitude> parentFict = new ArrayList<>();

    public AirGapConductor(double x, double y, double reluctance, double mmfCoeff) {
        super(x, y, GeomDirection.INTOPLANE);
        this.reluctance = reluctance;
        this.mmfCoeff = mmfCoeff;
    }

    @Override
    public Conductor copy(double x, double y) {
        AirGapConductor new_conductor = new AirGapConductor(x, y, this.reluctance, this.mmfCoeff);
        new_conductor.direction = this.direction;
        // The copy shares the same list object, so a later calculateMMFCurrents on either
        // conductor changes the currents both report.
        new_conductor.parentFict = this.parentFict;
        return new_conductor;
    }

    @Override
    double[] calcHFieldPerUnitCurrent(double deltaX, double deltaY) {
        // Field of a line current, with magnitude 1/(2πr) at right angles to the offset; deltaX 1,
        // deltaY 0 yields (0, -1/(2π)).
        double inverseDenominator = 1 / (2 * Math.PI * (deltaX * deltaX + deltaY * deltaY));
        return new double[]{deltaY * inverseDenominator, -deltaX * inverseDenominator};
    }

    @Override
    public boolean isAirGap() {
        return true;
    }

    public double getMMFCurrent(double deltaB) {
        return 0.5 * deltaB * this.mmfCoeff * this.reluctance;
    }

    public void calculateMMFCurrents(HarmonicMagnitude[] bAmplitude) {
        parentFict.clear();
        for (int i = 0; i < bAmplitude.length; i++) {
            // The doubling cancels the 0.5 in getMMFCurrent, so each entry is amp times mmfCoeff
            // times reluctance, e.g. 0.1 × 2 × 1000 = 200.
            parentFict.add(bAmplitude[i].getSamePhase(2 * getMMFCurrent(bAmplitude[i].amp)));
        }
    }

    @Override
    public HarmonicMagnitude[] getCurrentHarmonicMagnitudes() {
        return parentFict.toArray(new HarmonicMagnitude[parentFict.size()]);
    }

}

/*
 * Lays out the turns of a toroid inductor's winding as matched pairs of conductors, one on a
 * circle just inside the core's inner diameter and one on a circle just outside its outer
 * diameter, in one angular sector of width theta per phase. Within a sector the turns fill outward
 * from the sector centre, alternating sides, and move to a new layer once the half-sector is full.
 * The largest angular spread used is stored on the component as thetaCorrection.
 */
package gecko.geckomagnetics.magcomponent;

import gecko.geckomagnetics.BobbinDimensionsAbsolute;
import gecko.geckomagnetics.WindPosParams;
import gecko.geckomagnetics.cores.ToroidCore;
import gecko.geckomagnetics.windings.Conductor;
import gecko.geckomagnetics.windings.Winding;
import gecko.geckomagnetics.windings.WindingRound;
import gecko.geckomagnetics.windings.WindingSolidRound;

import java.util.Arrays;
import java.util.List;

public class ToroidInductorWindingsPlacement extends AbstractWindingPlacementStrategyWithPosPararms {

    public final double theta;

    public ToroidInductorWindingsPlacement(int numberOfTurns, List<Winding> windings, WindPosParams posParams, double theta) {
        // The bobbin is given zero dimensions and the turn count is wrapped in a one-element list.
        super(new BobbinDimensionsAbsolute(0,0,""), Arrays.asList(numberOfTurns), windings, posParams);

        this.theta = theta;
    }

    @Override
    public void placeAllWindings(MagneticComponent comp) {
        MagneticComponent inductor = comp;
        ToroidCore tcore = (ToroidCore) inductor.core;

        // Both fit checks only add an error message; placement below still runs.
        if (inductor.winding instanceof WindingSolidRound) {
            if (inductor.getWindingsWidth() > tcore.getInnerDiameter() / 2.0) {
                comp.addErrorMessage("The number of turns does not fit inside the core window.");
            }
        } else {
            if (inductor.getWindingsWidth() > tcore.getInnerDiameter() / 2.0) {
                comp.addErrorMessage("The number of turns does not fit inside the core window.");
            }
        }
        inductor.innerWindings.clear();
        inductor.outerWindings.clear();
        WindingRound winding_type = (WindingRound) inductor.winding;
        int number_of_windings = inductor.N;
        ToroidCore _toroidCore = (ToroidCore) (inductor.core);
        Conductor single_winding_inner = winding_type.conductorFabricSingle(0,0);
        double d_i = _toroidCore.getInnerDiameter();
        // Conductor radius: half the vertical spacing plus half the winding thickness.
        double r_w = winding_type.getYSpacing() / 2.0f + winding_type.getWindingThickness() / 2.0;
        double d_o = _toroidCore.getOuterDiameter();
        // Inner conductor centres sit one conductor radius inside the bore, and outer ones one
        // radius outside the core, so each conductor touches the core surface.
        double r_wi = d_i / 2.0 - r_w;
        double r_wo = d_o / 2.0 + r_w;
        // Angle one conductor takes up at radius r_wi is 2·asin(r_w/r_wi); for r_wi = 10 and r_w =
        // 1 that is about 0.2003 rad. Ratios outside [-1, 1] are clamped to ±π/2 so asin never
        // returns NaN.
        double sin_val = r_w / r_wi;
        double delta_phi;
        if (sin_val < -1) {
            delta_phi = -Math.PI / 2;
        } else if (sin_val > 1) {
            delta_phi = +Math.PI / 2;
        } else {
            delta_phi = 2 * Math.asin(sin_val);
        }
        double phi = 0;
        int minus_one = 1;

        double max_angle = theta;
        double offset_angle = 0;

        // Gap between phase sectors; for 3 phases and theta = π/2 it is (2π − 3π/2)/3 = π/6.
        double inbetween_angle = (2.0 * Math.PI - inductor.getNumPhase() * max_angle) / inductor.getNumPhase();
        double temp_r_wi = r_wi;
        double temp_r_wo = r_wo;
        double temp_delta_phi = delta_phi;

        double maxPhiValue = -1;

        for (int j = 0; j < inductor.getNumPhase(); j++) {

            // Every phase starts again from the first layer's radii and step angle.
            phi = 0;
            r_wi = temp_r_wi;
            r_wo = temp_r_wo;
            delta_phi = temp_delta_phi;
            minus_one = 1;
            if (j > 0) {
                // Each later sector's centre is one sector width plus one gap past the previous
                // one.
                offset_angle = offset_angle + inbetween_angle + max_angle;
            }
            for (int i = 0; i < number_of_windings; i++) {
                // start a new layer once the current one is full
                if (phi > max_angle / 2.0 - delta_phi / 2.0) {
                    // The new layer lies one conductor diameter further in and out, and its step
                    // angle is recomputed for the smaller inner radius.
                    r_wi = r_wi - 2 * r_w;
                    r_wo = r_wo + 2 * r_w;
                    sin_val = r_w / r_wi;
                    if (sin_val < -1) {
                        delta_phi = -Math.PI / 2;
                    } else if (sin_val > 1) {
                        delta_phi = +Math.PI / 2;
                    } else {
                        delta_phi = 2 * Math.asin(sin_val);
                    }
                    phi = 0;
                    minus_one = 1;
                }
                // Because minus_one flips each turn and phi grows only after positive turns,
                // angles run 0, −δ, +δ, −2δ, +2δ… about the sector centre.
                double x = r_wi * Math.cos(offset_angle + phi * minus_one);
                double y = r_wi * Math.sin(offset_angle + phi * minus_one);
                // The y coordinate is negated before the conductor is built.
                single_winding_inner = winding_type.conductorFabricSingle(x, -y);
                inductor.innerWindings.add(single_winding_inner);
                x = r_wo * Math.cos(offset_angle + phi * minus_one);
                y = r_wo * Math.sin(offset_angle + phi * minus_one);
                Conductor single_winding_outer = winding_type.conductorFabricSingle(x, -y);
                inductor.outerWindings.add(single_winding_outer);
                if (minus_one > 0) {
                    phi += delta_phi;
                    // Twice the largest phi reached, as an estimate of the full angular width
                    // used.
                    maxPhiValue = Math.max(2.0 * phi, maxPhiValue);
                }
                minus_one = -minus_one;
            }
        }

        // Stays −1 when there are no phases or no turns.
        inductor.thetaCorrection = maxPhiValue;
    }

}

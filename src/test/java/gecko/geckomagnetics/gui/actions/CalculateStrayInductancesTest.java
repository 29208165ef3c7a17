package gecko.geckomagnetics.gui.actions;

import static org.junit.jupiter.api.Assertions.assertEquals;

import gecko.geckomagnetics.ConductorMaterial;
import gecko.geckomagnetics.CoreLeg;
import gecko.geckomagnetics.magcomponent.InductorGeneral;
import gecko.geckomagnetics.windings.Conductor;
import gecko.geckomagnetics.windings.Conductor.GeomDirection;
import gecko.geckomagnetics.windings.Leg;
import gecko.geckomagnetics.windings.PhysicalConductor;
import gecko.geckomagnetics.windings.WindingManager;
import gecko.geckomagnetics.windings.WindingSolidRound;
import java.util.List;
import org.junit.jupiter.api.Test;

class CalculateStrayInductancesTest {

    /** Partial mutual inductance [H] of two parallel, aligned filaments of length l [cm] at distance rho [cm]. */
    private static double filaments(double l, double rho) {
        return 2e-9 * (l * Math.log(l / rho + Math.sqrt(1 + l * l / (rho * rho))) - Math.sqrt(l * l + rho * rho) + rho);
    }

    /**
     * Two single-turn windings of 1 mm wire around a 1 cm x 1 cm leg, 4 mm apart: two coaxial
     * 1.4 cm squares. The mutual inductance is Grover's closed form for coaxial squares, the self
     * inductance that of a square of round wire.
     */
    @Test
    @SuppressWarnings({"rawtypes", "unchecked"})
    void twoSquareTurnsCoupleAsCoaxialSquares() {
        ConductorMaterial copper = ConductorMaterial.copper();
        WindingSolidRound a = WindingSolidRound.create(copper, 20, 1e-3);
        a.setCaption("A");
        WindingSolidRound b = WindingSolidRound.create(copper, 20, 1e-3);
        b.setCaption("B");
        Leg leg = new Leg(CoreLeg.CENTER, 0.02, 0, 1);
        leg.setAreaDimension(Leg.LegDimension.square(0, 0.01, 0.01));
        leg.setWindings(List.<Conductor>of(
                PhysicalConductor.create(0.002, 0.010, GeomDirection.OUTOFPLANE, a),
                PhysicalConductor.create(0.002, 0.014, GeomDirection.OUTOFPLANE, b)));
        InductorGeneral inductor = new InductorGeneral();
        inductor.windingManager = new WindingManager(List.of(leg));

        double[][] l = new CalculateStrayInductances(inductor).calculatePeecInductanceMatrix();

        double side = 1.4, distance = 0.4, r = 0.05;
        double mutual = 4 * (filaments(side, distance) - filaments(side, Math.hypot(side, distance)));
        assertEquals(mutual, l[0][1], mutual * 1e-9);
        assertEquals(mutual, l[1][0], mutual * 1e-9);
        double self = 8e-9 * side * (Math.log(2 * side / r) + Math.sqrt(2) - Math.log(1 + Math.sqrt(2)) - 1.75);
        assertEquals(self, l[0][0], self * 0.02);
        assertEquals(l[0][0], l[1][1], l[0][0] * 1e-12);
    }
}

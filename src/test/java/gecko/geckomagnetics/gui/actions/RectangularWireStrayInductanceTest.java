package gecko.geckomagnetics.gui.actions;

import static org.junit.jupiter.api.Assertions.assertEquals;

import gecko.geckomagnetics.ConductorMaterial;
import gecko.geckomagnetics.CoreLeg;
import gecko.geckomagnetics.magcomponent.InductorGeneral;
import gecko.geckomagnetics.windings.Conductor;
import gecko.geckomagnetics.windings.Conductor.GeomDirection;
import gecko.geckomagnetics.windings.Leg;
import gecko.geckomagnetics.windings.PhysicalConductor;
import gecko.geckomagnetics.windings.Winding;
import gecko.geckomagnetics.windings.WindingManager;
import gecko.geckomagnetics.windings.WindingSolidRectangular;
import gecko.geckomagnetics.windings.WindingSolidRound;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import org.junit.jupiter.api.Test;

class RectangularWireStrayInductanceTest {

    /**
     * A turn of 1 mm x 1 mm rectangular wire beside a turn of 1 mm round wire, both 1.4 cm squares
     * around a 1 cm leg: the self inductance of the rectangular turn is that of the round turn with
     * the geometric mean distance of a square bar (0.447 a) in place of that of a round wire
     * (r e^-1/4).
     */
    @Test
    @SuppressWarnings({"rawtypes", "unchecked"})
    void rectangularTurnHasTheInductanceOfItsMeanDistance() {
        ConductorMaterial copper = ConductorMaterial.copper();
        WindingSolidRound round = WindingSolidRound.create(copper, 20, 1e-3);
        round.setCaption("A");
        Map<String, Double> p = new LinkedHashMap<>();
        p.put("l", 1e-3);
        p.put("d", 1e-3);
        p.put("s", 0.0);
        WindingSolidRectangular rect = new WindingSolidRectangular(copper, 20, p, Winding.WindingSpacing.zero());
        rect.setCaption("B");
        Leg leg = new Leg(CoreLeg.CENTER, 0.02, 0, 1);
        leg.setAreaDimension(Leg.LegDimension.square(0, 0.01, 0.01));
        leg.setWindings(List.<Conductor>of(
                PhysicalConductor.create(0.002, 0.010, GeomDirection.OUTOFPLANE, round),
                PhysicalConductor.create(0.002, 0.014, GeomDirection.OUTOFPLANE, rect)));
        InductorGeneral inductor = new InductorGeneral();
        inductor.windingManager = new WindingManager(List.of(leg));

        double[][] l = new CalculateStrayInductances(inductor).calculatePeecInductanceMatrix();

        double side = 1.4, gmdRound = 0.05 * Math.exp(-0.25), gmdSquare = 0.44705 * 0.1;
        double self = l[0][0] - 8e-9 * side * Math.log(gmdSquare / gmdRound);
        assertEquals(self, l[1][1], self * 0.01);
    }
}

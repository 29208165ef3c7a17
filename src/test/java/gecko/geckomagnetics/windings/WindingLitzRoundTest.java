package gecko.geckomagnetics.windings;

import static org.junit.jupiter.api.Assertions.assertEquals;

import gecko.geckomagnetics.ConductorMaterial;
import gecko.geckomagnetics.magcomponent.MagneticComponent;
import java.util.List;
import org.junit.jupiter.api.Test;

class WindingLitzRoundTest {

    /**
     * Without a current of its own the bundle has no internal proximity loss, so a litz wire of n
     * strands loses n times what one solid strand loses in the same field.
     */
    @Test
    void proximityLossIsRoundWireLossOfEachStrand() {
        ConductorMaterial copper = ConductorMaterial.copper();
        int n = 60;
        double di = 1e-4, d = 1.05e-3, temperature = 20;
        WindingLitzRound litz = WindingLitzRound.create(copper, temperature, di, d, n);
        WindingSolidRound strand = WindingSolidRound.create(copper, temperature, di);
        for (double f : new double[]{10e3, 100e3, 1e6}) {
            double expected = n * strand.calculateProximityLosses(500, f, 0);
            assertEquals(expected, litz.calculateProximityLosses(500, f, 0), 1e-6 * expected);
        }
    }

    /**
     * With no litz wire near the diameter the fill factor asks for, the nearest one is taken, with
     * its own strands.
     */
    @Test
    void fillFactorFarFromEveryWireTakesTheNearestWire() {
        ConductorMaterial copper = ConductorMaterial.copper();
        List<WindingLitzRound> available = List.of(WindingLitzRound.create(copper, 20, 1e-4, 1.05e-3, 60),
                WindingLitzRound.create(copper, 20, 2e-4, 3e-3, 120));
        // 0.5 of 1e-4 m^2 over 5 turns: a diameter of 3.6 mm
        List<WindingLitzRound> chosen = MagneticComponent.getLitzRoundWindingsFromFillFactor(0.5, 1e-4, 5, copper,
                available, 20);
        assertEquals(1, chosen.size());
        assertEquals(120, chosen.get(0).getNumberStrands());
        assertEquals(3e-3, chosen.get(0).getWireDiameter(), 1e-9);
    }
}

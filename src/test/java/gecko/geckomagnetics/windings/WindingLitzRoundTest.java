package gecko.geckomagnetics.windings;

import static org.junit.jupiter.api.Assertions.assertEquals;

import gecko.geckomagnetics.ConductorMaterial;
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
}

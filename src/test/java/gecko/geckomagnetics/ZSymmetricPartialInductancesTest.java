/*
 * Checks that ZSymmetricPartialInductances.main prints a total inductance equal to the sum of all
 * four entries of a two-loop inductance matrix: twice the self inductance of one circular loop of
 * round wire and twice the mutual inductance of two equal coaxial circles. The elliptic integrals
 * that the mutual term needs are computed here by the midpoint rule, so the expected value does
 * not depend on any routine of the class under test.
 */
package gecko.geckomagnetics;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import org.junit.jupiter.api.Test;

class ZSymmetricPartialInductancesTest {

    private static final double MU0 = 4e-7 * Math.PI;

    /** Complete elliptic integrals by the midpoint rule, independent of the class under test. */
    private static double ellipticIntegral(double k, boolean firstKind) {
        // The integrand is smooth on [0, π/2], so 200000 midpoints give the complete integrals
        // well inside the 1e-4 tolerance used below.
        int n = 200000;
        double sum = 0;
        for (int i = 0; i < n; i++) {
            // Midpoint angle (i + 0.5)·π/(2n) of the i-th of n equal steps across [0, π/2].
            double s = Math.sin((i + 0.5) * Math.PI / 2 / n);
            double root = Math.sqrt(1 - k * k * s * s);
            sum += firstKind ? 1 / root : root;
        }
        return sum * Math.PI / 2 / n;
    }

    @Test
    void mainPrintsTotalInductanceOfTwoCoaxialCircles() {
        double radius = 0.25, distance = 0.1, wireRadius = 0.01;
        double selfRayleigh = MU0 * radius * ((1 + wireRadius * wireRadius / (8 * radius * radius))
                * Math.log(8 * radius / wireRadius) + wireRadius * wireRadius / (24 * radius * radius) - 1.75);
        // Modulus for two equal coaxial circles, k² = 4a² / (4a² + d²); with a = 0.25 and d = 0.1
        // this is k = 0.5 / √0.26 ≈ 0.981.
        double k = 2 * radius / Math.sqrt(4 * radius * radius + distance * distance);
        double mutualMaxwell = MU0 * radius * ((2 / k - k) * ellipticIntegral(k, true) - 2 / k * ellipticIntegral(k, false));
        // Two equal self terms on the diagonal plus the same mutual term in both off-diagonal
        // places.
        double expected = 2 * selfRayleigh + 2 * mutualMaxwell;

        PrintStream old = System.out;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        System.setOut(new PrintStream(out));
        try {
            ZSymmetricPartialInductances.main(new String[0]);
        } finally {
            System.setOut(old);
        }
        String printed = out.toString().trim();
        // Parses everything after the last printed "total " label to the end of the trimmed output
        // as the number.
        double total = Double.parseDouble(printed.substring(printed.indexOf("total ") + 6));
        assertEquals(expected, total, expected * 1e-4);
    }
}

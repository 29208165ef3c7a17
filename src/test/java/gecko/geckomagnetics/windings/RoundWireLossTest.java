package gecko.geckomagnetics.windings;

import static org.junit.jupiter.api.Assertions.assertEquals;

import gecko.geckomagnetics.ConductorMaterial;
import org.apache.commons.math3.complex.Complex;
import org.junit.jupiter.api.Test;

/**
 * Skin and proximity loss per length of a 1 mm solid copper wire against the exact solution of the
 * field equations in a round conductor, with Bessel functions of complex argument k r,
 * k = (1 - j) / delta. Currents and fields are peak values, losses time averages.
 */
class RoundWireLossTest {

    private static final double MU0 = 4e-7 * Math.PI;

    /** J_n(z) from its power series. */
    private static Complex besselJ(int n, Complex z) {
        Complex q = z.multiply(z).divide(-4);
        Complex term = Complex.ONE;
        for (int i = 1; i <= n; i++) {
            term = term.multiply(z.divide(2)).divide(i);
        }
        Complex sum = Complex.ZERO;
        for (int k = 0; k < 200; k++) {
            sum = sum.add(term);
            term = term.multiply(q).divide((k + 1.0) * (n + k + 1.0));
        }
        return sum;
    }

    @Test
    void skinAndProximityLossesMatchBesselSolution() {
        double d = 1e-3, a = d / 2, temperature = 20;
        ConductorMaterial copper = ConductorMaterial.copper();
        double sigma = copper.getConductivity(temperature);
        WindingSolidRound wire = WindingSolidRound.create(copper, temperature, d);

        for (double f : new double[]{1e3, 100e3, 1e6, 10e6}) {
            double omega = 2 * Math.PI * f;
            double delta = Math.sqrt(2 / (omega * MU0 * sigma));
            Complex k = new Complex(1, -1).divide(delta);
            Complex ka = k.multiply(a);

            // internal impedance per length k J0(ka) / (2 pi a sigma J1(ka)); P = Re(Z) I^2 / 2
            Complex z = k.multiply(besselJ(0, ka)).divide(besselJ(1, ka).multiply(2 * Math.PI * a * sigma));
            double current = 2;
            assertEquals(0.5 * z.getReal() * current * current, wire.calculateSkinLoss(current, f),
                    1e-6 * z.getReal(), "skin loss at " + f);

            // transverse field H inside: A = C J1(kr) sin(phi), C = 2 mu0 H / (k J0(ka));
            // P = sigma omega^2 |C|^2 pi / 2 * int_0^a |J1(kr)|^2 r dr
            double h = 100;
            double c = 2 * MU0 * h / k.multiply(besselJ(0, ka)).abs();
            int steps = 2000;
            double integral = 0;
            for (int i = 0; i <= steps; i++) {
                double r = a * i / steps;
                double weight = (i == 0 || i == steps) ? 1 : (i % 2 == 1 ? 4 : 2);
                double j1 = besselJ(1, k.multiply(r)).abs();
                integral += weight * j1 * j1 * r;
            }
            integral *= a / steps / 3;
            double proximity = sigma * omega * omega * c * c * Math.PI / 2 * integral;
            assertEquals(proximity, wire.calculateProximityLosses(h, f, current), 1e-6 * proximity,
                    "proximity loss at " + f);
        }
    }
}

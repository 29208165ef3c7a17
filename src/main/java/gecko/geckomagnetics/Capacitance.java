/*
 * Computes the initial winding capacitance C0 as epsilon0 times z times a dimensionless factor.
 * Aligned windings use closed-form expressions built on the intermediate terms alpha and beta. Any
 * other alignment instead sums two integrals over psi from 0 to pi/6 numerically.
 */
package gecko.geckomagnetics;

import static java.lang.Math.cos;
import static java.lang.Math.sin;
import static java.lang.Math.sqrt;

/**
 * Allows to calculate the initial winding capacitance C0.
 *
 */
public class Capacitance
{

    // permittivity of free space
    public static final double epsilon0 = 8.8542e-12;

    private Capacitance()
    {
    } // this is a helper class

    public static double getC0(int z, WindingAlignment winding_alignement, double r0, double h, double epsilon_F,
            double epsilon_D, double delta)
    {
        double C0;
        double alpha;
        double beta;
        double DeltaPsi;
        double psi;
        double Z;
        double V;
        if (winding_alignement == WindingAlignment.ALIGNED)
        {
            alpha = 1 - delta / (epsilon_D * r0);
            // beta must be greater than 1 so that sqrt(beta*beta - 1) and sqrt((beta + 1)/(beta -
            // 1)) stay real; otherwise Z and V become NaN or infinite.
            beta = 1 / alpha * (1 + h / (2 * epsilon_F * r0));
            Z = ((beta * (beta * beta - 2)) / (Math.pow(beta * beta - 1, 1.5)))
                    * Math.atan(Math.sqrt((beta + 1) / (beta - 1))) - beta / (2 * (beta * beta - 1)) - Math.PI / 4;
            V = beta / Math.sqrt(beta * beta - 1) * Math.atan(Math.sqrt((beta + 1) / (beta - 1))) - Math.PI / 4;
            double T = (1.0 / (8.0 * epsilon_D)) * (2 * delta / r0) * (2 * delta / r0) * Z
                    / (1 - (delta / (epsilon_D * r0)));
            double K = V + T;
            // K = V + T is divided by alpha, which is 1 - delta/(epsilon_D*r0), and then
            // multiplied by epsilon0*z.
            C0 = epsilon0 * z / (1 - (delta / (epsilon_D * r0))) * K;
        }
        else
        {
            double ML = 0;
            // A step of pi/6000 cuts [0, pi/6] into about 1000 slices, and each slice adds its
            // integrand value at its left point times DeltaPsi.
            DeltaPsi = Math.PI / 6000.0;
            // Calculate the first Magnus Integral ML
            for (psi = 0.0; psi <= Math.PI / 6.0; psi += DeltaPsi)
            {
                // On [0, pi/6], cos(psi)^2 stays at or above 0.75, which keeps the inner square
                // root non-negative. The squared denominator reuses that term, scaled by 1 -
                // delta/(2*epsilon_D*r0).
                ML += DeltaPsi
                        * ((cos(psi) * cos(psi) - cos(psi) * sqrt(cos(psi) * cos(psi) - 0.75) - 0.5)
                                / (2
                                        * (cos(psi) - (1 - delta / (2 * epsilon_D * r0))
                                                * (sqrt(cos(psi) * cos(psi) - 0.75) + 0.5))
                                        * (cos(psi) - (1 - delta / (2 * epsilon_D * r0))
                                                * (sqrt(cos(psi) * cos(psi) - 0.75) + 0.5))));
            }
            // MD uses the same step, range and denominator as ML and differs only in its
            // numerator.
            double MD = 0;
            DeltaPsi = Math.PI / 6000.0;
            // Calculate the second (unrestricted) Magnus Integral MD
            for (psi = 0.0; psi <= Math.PI / 6.0; psi += DeltaPsi)
            {
                MD += DeltaPsi
                        * ((sin(psi) * sin(psi) + cos(psi) * sqrt(cos(psi) * cos(psi) - 0.75))
                                / (2
                                        * (cos(psi) - (1 - delta / (2 * epsilon_D * r0))
                                                * (sqrt(cos(psi) * cos(psi) - 0.75) + 0.5))
                                        * (cos(psi) - (1 - delta / (2 * epsilon_D * r0))
                                                * (sqrt(cos(psi) * cos(psi) - 0.75) + 0.5))));
            }
            // Calculate the coil capacitance
            C0 = 4 * epsilon0 * z
                    * (ML + (4 * delta * r0 - 2 * delta * delta) / (epsilon_D * (2 * r0) * (2 * r0)) * MD);
        }
        return C0;
    }
}

package gecko.geckomagnetics;

/**
 * Class that contains the results of the transformer, from which the currents
 * will be found.
 */
public class MagnitudesAndPhases {

    /**
     * Public mutable arrays, assigned by reference without copying.
     */
    public double[] fictitiousPhases;
    /**
     * The <em>single-sided harmonic</em> current magnitudes, in Amps.
     */
    public double[] fictitiousCurrentHarmonics;
}

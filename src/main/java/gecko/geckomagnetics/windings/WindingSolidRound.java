package gecko.geckomagnetics.windings;

import gecko.geckomagnetics.Capacitance;
import gecko.geckomagnetics.ConductorMaterial;
import gecko.geckomagnetics.WindingAlignment;
import gecko.geckomagnetics.script.HFieldVector;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.logging.Logger;

/**
 * This represents a solid round wire. It may be insulated or not.
 */
public class WindingSolidRound extends WindingRound {

    private static final Logger LOGGER = Logger.getLogger(WindingSolidRound.class.getName());


    /**
     * Constructor
     *
     * @param windingMaterial   - Conductor material information object
     * @param initialTemperature - The winding temperature
     * @param windingParams     The windings geometric parameters with keys {@link #getShapeParams()}.
     * @param spacing           The inner spacing of multiple windings.
     */
    public WindingSolidRound(ConductorMaterial windingMaterial, double initialTemperature, final Map<String, Double> windingParams,
                             WindingSpacing spacing) {
        super(windingMaterial, initialTemperature, windingParams, spacing);
    }

    /**
     * Creates a new round wire winding with the given diameter.
     * @param windingMaterial The conductor material.
     * @param initialTemperature The winding temperature.
     * @param d The wire diameter in m.
     * @return The new winding.
     */
    public static WindingSolidRound create(final ConductorMaterial windingMaterial, double initialTemperature, double d) {
        final Map<String, Double> parameters = new LinkedHashMap<>();
        parameters.put("d", d);
        return new WindingSolidRound(windingMaterial, initialTemperature, parameters, WindingSpacing.zero());
    }

    @Override
    public double getBoundingHeight() {
        return this.getWireDiameter() + 2 * this.getIsolationThickness();
    }

    @Override
    public double getBoundingWidth() {
        return this.getWireDiameter() + 2 * this.getIsolationThickness();
    }

    @Override
    public String checkWinding() {
        if (this.getWireDiameter() <= 0) {
            return "Winding diameter must be positive, but d = " + this.getWireDiameter() + " is given!";
        }
        return "";
    }

    @Override
    public String getShapeName() {
        return "Solid Round";
    }

    /**
     * @see Winding#getLossParameters(double)
     */
    @Override
    public double[] getLossParameters(double frequency) {
        double sigma = material.getConductivity(temperature);
        double[] lossParameters = roundWireLossParameters(sigma, this.getWireDiameter(), frequency, 1);
        LOGGER.finest(String.format("losses DC:%s FR:%s GR:%s", lossParameters[0], lossParameters[1], lossParameters[2]));
        return lossParameters;
    }

    @Override
    public Winding copyParticular() {
        return new WindingSolidRound(this.material, this.temperature, this._parameters, this.spacing);
    }

    @Override
    public boolean isPEECModelConductor() {
        return false;
    }

    @Override
    public String toString() {
        String id = "Solid " + 1000 * this.getWireDiameter() + " mm / " + this.getDbName();

        return id;
    }

    @Override
    public String getParticularInfo() {

        String windingInformation = this.getBasicInfo()
                + "\nDimensions (mm):"
                + "\n Conductor diameter:          d = " + this.windingFormat.format(this.getWireDiameter() * 1000.0)
                + "\n Isolation thickness:         s = " + this.isolationFormat.format(this.getIsolationThickness() * 1000)
                + "\n Wire spacing:               yd = " + this.windingFormat.format(this.getYSpacing() * 1000)
                + "\n";
        return windingInformation;
    }

    @Override
    String shortDescription() {
        return WindingType.SOLIDROUND.toString();
    }

    @Override
    public double calculateCLayer(int z, WindingAlignment winding_alignement) {
        double r0 = this.getWindingThickness() / 2.0;
        double h = 0;
        double epsilon_F = 1.0; //TODO: Air here?
        double epsilon_D = 2.5; //TODO: Names?
        double delta = this.getIsolationThickness();
        double C0 = Capacitance.getC0(z, winding_alignement, r0, h, epsilon_F, epsilon_D, delta);
        double CLayer = C0 / 3.0; //TODO: hardcoded 3!
        return CLayer;
    }

    @Override
    public double getConductingArea() {
        return this.getWireDiameter() * this.getWireDiameter() * Math.PI / 4;
    }

    /**
     * Calculates the polarization amplitude (in A/m) that results from a field Hx, Hy.
     *
     * @param He The magnetic field as a field vector.
     * @return The amplitude of the polarization.
     */
    public static double calculatePolarizationAmplitude(final HFieldVector He) {
        return Math.sqrt(He.xRe * He.xRe + He.xIm * He.xIm + He.yIm * He.yIm + He.yRe * He.yRe);
    }

    @Override
    public double calculateProximityLosses(double h_field, double frequency, double current) {
        final double[] lossParams = this.getLossParameters(frequency);
        final double averageLossPerLength = WindingRound.roundWireProxLossPerLength(lossParams, frequency, h_field);
        return averageLossPerLength;
    }
}

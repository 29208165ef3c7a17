package gecko.geckomagnetics.windings;

import gecko.geckomagnetics.Capacitance;
import gecko.geckomagnetics.ConductorMaterial;
import gecko.geckomagnetics.WindingAlignment;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.logging.Logger;

/**
 * Implementation of {@link Winding}, representing a Litz wire
 */
public class WindingLitzRound extends WindingRound {
    
    private static final Logger LOGGER = Logger.getLogger(WindingLitzRound.class.getName());
    
    /**
     * Constructor taking the generic list of parameters from a map.
     * 
     * @param windingMaterial material to use for calculations, from the bootstrap
     *                        material list
     * @param initialTemperature initial temperature for the analysis (the
     *                           temperature can change during time domain analysis)
     * @param windingParams contains the geometry parameters needed and their values
     * @param spacing holds the spacing parameters
     */
    public WindingLitzRound(ConductorMaterial windingMaterial, double initialTemperature,
            Map<String, Double> windingParams, WindingSpacing spacing) {
        super(windingMaterial, initialTemperature, windingParams, spacing);
    }

    
    /**
     * Convenience factory with the same argument list as
     * {@link #WindingLitzRound(ConductorMaterial, double, Map, WindingSpacing)}, but
     * where the general geometry parameters are given explicitly instead of in a Map
     * 
     * @param windingMaterial material to use for calculations, from the bootstrap
     *                        material list
     * @param initialTemperature initial temperature for the analysis (the
     *                           temperature can change during time domain analysis)
     * @param di single strand wire diameter
     * @param d  total litz diameter
     * @param n  number of strands
     * @return A new instantiated litz round winding
     */
    public static WindingLitzRound create(ConductorMaterial windingMaterial, double initialTemperature,
        double di, double d, int n) {
        Map<String, Double> parameters = new LinkedHashMap<>();
        parameters.put("di", di);
        parameters.put("d", d);
        // The parameter map holds only Double values, so the strand count is stored as a Double
        // and read back with intValue.
        parameters.put("n", new Double(n));
        return new WindingLitzRound(windingMaterial, initialTemperature, parameters, WindingSpacing.zero());
    }

    @Override
    public String checkWinding() {
        // The fit test compares areas via squared diameters and ignores packing. For example, 100
        // strands of 0.1 mm need d² > 100·0.01 mm² = 1 mm², so d must be over 1 mm.
        if (getWireDiameter() * getWireDiameter() <= getNumberStrands() * getStrandWireDiameter() * getStrandWireDiameter()) {
            return "Litz strands (" + getNumberStrands() + ") of given diameter ("
                    + (float) (getStrandWireDiameter() * 1000)
                    + " mm) cannot fit into total diameter (" + (float) (getWireDiameter() * 1000)
                    + " mm)!";
        }
        // An empty message means the strands fit.
        return "";
    }

    @Override
    public boolean isPEECModelConductor() {
        // Returning false makes the mixed loss calculator model each litz conductor as a line
        // current and use calculateProximityLosses, instead of discretizing it into PEEC
        // sub-rectangles.
        return false;
    }

    @Override
    public double[] getLossParameters(double frequency) {
        // Loss parameters come from a single strand's diameter, because each strand conducts on
        // its own. Index 0 is DC, 1 is FR and 2 is GR.
        final double[] lossParameters = Winding.roundWireLossParameters(
            material.getConductivity(temperature), getStrandWireDiameter(),
            frequency, 1.0
        );
        LOGGER.finest(String.format("losses DC:%s FR:%s GR:%s",
            lossParameters[0],lossParameters[1],lossParameters[2]));
        return lossParameters;
    }

    @Override
    public Winding copyParticular() {
        WindingLitzRound copy = new WindingLitzRound(material, temperature, _parameters, spacing);
        return copy;
    }

    @Override
    public String getShapeName() {
        return "Litz Round";
    }


    @Override
    public double calculateSkinLoss(double current, double frequency) {
        return Winding.calculateStrandedSkinLoss(current, frequency, getNumberStrands(), getLossParameters(frequency));
    }


    @Override
    public String toString() {
        String id = "Litz " + 1000f * getWireDiameter() + " mm " + "(" + getNumberStrands() 
                        + "st. " + 1000 * getStrandWireDiameter() + " mm)";
        return id;
    }
    
    @Override
    String getParticularInfo() {
        return "Dimensions (mm):\n Total diameter:              d = " + windingFormat.format(getWireDiameter() * 1000) +
                "\n Strand diameter:            di = " + isolationFormat.format(getStrandWireDiameter() * 1000) +
                "\n Number of strands:           n = " + getNumberStrands() +
                "\n Wire spacing:               yd = " + windingFormat.format(getYSpacing() * 1000) + "\n";
    }


    @Override
    String shortDescription() {
        return WindingType.LITZROUND.toString();
    }
    
    @Override
    public double calculateCLayer(int z, WindingAlignment winding_alignement) {
        // hardcoded values for enamel
        double r0 = getWindingThickness() / 2;
        double h = 0; // height of dielectric on top (m)
        double epsilon_F = 1; // relative permittivity of media between wires, probably air
        double epsilon_D = 2.3; // relative permittivity of the dielectric on the wires surfaces (dielectric)
        double delta = 0.02; // fraction of centre distance r0 that insulation takes up
        double C0 = gecko.geckomagnetics.Capacitance.getC0(z, winding_alignement, r0, h, epsilon_F, epsilon_D, delta);
        // The layer capacitance is taken as one third of C0.
        double CLayer = C0 / 3;
        return CLayer;
    }

    @Override
    public double getConductingArea() {
        // Only the copper of the strands counts, not the outer circle. For example, 100 strands of
        // 0.1 mm give 100·π·0.01/4 ≈ 0.785 mm².
        return getNumberStrands() * getStrandWireDiameter() * getStrandWireDiameter() * Math.PI / 4.;
    }

    @Override
    public double getBoundingWidth() {
        return getWireDiameter();
    }

    @Override
    public double calculateProximityLosses(double h_field, double frequency, double current) {
        // Simplified estimation of Litz wire behavior: every strand sees the external
        // field as a single round wire, plus an internal proximity term for the bundle
        
        double [] lossParams = getLossParameters(frequency);
        double roundWireProx = WindingRound.roundWireProxLossPerLength(lossParams, frequency, h_field);
        double internalProx = calcInternalProximityLitz(lossParams, current, getNumberStrands(), getWireDiameter());
        // The external-field term applies to every strand, so it is multiplied by the strand
        // count.
        return getNumberStrands() * roundWireProx + internalProx;
    }
    
    /**
     * Internal proximity loss of the strand bundle.
     * 
     * @return   Watts/meter
     */
    static double calcInternalProximityLitz(double [] lossParams, double current, int numberOfStrands, double d) {
        double RDC = lossParams[0];
        double GR = lossParams[2];
        Winding.checkLossParams(GR, RDC);
        // The (n − 1) factor makes a one-strand bundle give zero internal loss. The loss grows
        // with current² and falls with the square of the bundle diameter d.
        double lossPerLength = (numberOfStrands - 1) * RDC * GR * 
            ( current * current / (2 * Math.PI * Math.PI * d * d)) ;
        return lossPerLength;
    }
    
    @Override
    double getDCResistancePerLenth() {
        // for Litz wires, we look at the parallel arrangement of strands
        return super.getDCResistancePerLenth() / getNumberStrands();
    }

    public double getStrandWireDiameter() {
        return (Double) _parameters.get("di");
    }

    public int getNumberStrands() {
        // The stored Double is truncated to int.
        return ((Double) _parameters.get("n")).intValue();
    }
}

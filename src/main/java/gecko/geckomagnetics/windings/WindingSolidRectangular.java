package gecko.geckomagnetics.windings;

import gecko.geckomagnetics.ConductorMaterial;
import gecko.geckomagnetics.WindingAlignment;

import java.util.Map;

/**
 * Class represents a winding with rectangular cross section.
 * The cross section needs not to be square, but the aspect ratio should not be larger
 * than 2:1.
 * Adds the possibility to subdivide the winding into rectangles of low aspect ratio for PEEC modelling.
 */
public class WindingSolidRectangular extends WindingRect {

    /**
     * Constructor
     *
     * @param windingMaterial    - The material of the winding
     * @param initialTemperature  - The initial temperature of the winding
     * @param windingParams      - Load parameter from this winding parameter map
     * @param spacing The inner spacing parameters of multiple windings.
     */
    public WindingSolidRectangular(ConductorMaterial windingMaterial, double initialTemperature, final Map<String, Double> windingParams,
                                   WindingSpacing spacing) {
        super(WindingType.SOLIDRECTANGULAR, windingMaterial, initialTemperature, windingParams, spacing);
    }


    @Override
    public Winding copyParticular() {
        WindingSolidRectangular copy = new WindingSolidRectangular(this.material, this.temperature, this._parameters, this.spacing);
        this.copySubRectangles(copy);
        return copy;
    }

    @Override
    public double[] getLossParameters(double frequency) {
        final double[] lossParameters = new double[3];
        final double conductorArea = this.getLength() * this.getWidth();
        final double sigma = this.material.getConductivity(this.temperature);
        //The fractional DC loss parameter
        lossParameters[0] = 1 / (conductorArea * sigma);
        //The fractional skin loss parameter
        lossParameters[1] = 1 / 2.0;
        lossParameters[2] = 1 / 2.0;

        if (frequency > 0) {
            //skin depth
            double skin_depth = 1.0 / Math.sqrt(Math.PI * (4 * 1E-7 * Math.PI) * this.material.getConductivity(this.temperature) * frequency);
            double skinArea = 2.0 * (this.getLength() * skin_depth + this.getWidth() * skin_depth); // (We take the loss parameters for the edge skin depth instead of the surface)
            skinArea = Math.min(conductorArea, skinArea);
            final double relativeArea = skinArea / conductorArea;
            lossParameters[1] = 1.0 / (2 * relativeArea);

        }
        return lossParameters;
    }


    @Override
    public boolean isPEECModelConductor() {
        return true;
    }


    @Override
    public String getShapeName() {
        return "Solid Rectangular";
    }

    @Override
    String shortDescription() {
        return WindingType.SOLIDRECTANGULAR.toString();
    }

    @Override
    public String getParticularInfo() {
        return "Dimensions (mm):" + "\n Conductor thickness:         d = " + this.windingFormat.format(this.getWidth() * 1000)
                + "\n Conductor length:            l = " + this.windingFormat.format(this.getLength() * 1000)
                + "\n Isolation thickness:         s = " + this.isolationFormat.format(this.getIsolationThickness() * 1000)
                + "\n Horizontal spacing:         xd = " + this.windingFormat.format(this.getXSpacing() * 1000)
                + "\n Vertical spacing:           yd = " + this.windingFormat.format(this.getYSpacing() * 1000) + "\n";
    }

    @Override
    public String toString() {
        String id = "Rect " + 1000 * this.getWidth() + "mm x " + 1000 * this.getLength() + "mm";
        return id;
    }

    @Override
    public double calculateCLayer(int z, WindingAlignment winding_alignement) {
        return 0;
    }

    public static WindingSolidRectangular createRectangularSolidWireFromFillFactor(ConductorMaterial material, double areaOfOneWinding,
                                                                                   double temperature, Map<String, Double> windingParams) {

        double isolationThickness = windingParams.get("s");
        double d = (-6 * isolationThickness + Math.sqrt(4 * isolationThickness * isolationThickness + 8 * areaOfOneWinding)) / 4.0;
        double l = d * 2;
        windingParams.put("d", d);
        windingParams.put("l", l);
        return new WindingSolidRectangular(material, temperature, windingParams, WindingSpacing.zero());
    }
    @Override
    public double calculateProximityLosses(double h_field, double frequency, double current) {
        assert(false);
        // TODO: Implement.
        return 0;
    }
}

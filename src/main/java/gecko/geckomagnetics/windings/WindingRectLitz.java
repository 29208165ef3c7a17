package gecko.geckomagnetics.windings;

import gecko.geckomagnetics.ConductorMaterial;
import gecko.geckomagnetics.WindingAlignment;

import java.util.HashMap;
import java.util.Map;

/**
 * Class represents a winding that constitutes of one rectangularly braded litz cable.
 */
public class WindingRectLitz extends WindingRect {

    static final double MU_0 = 1.2566370614359172e-05;

    /**
     * Constructor
     *
     * @param windingMaterial   - Conductor material information object
     * @param initialTemperature - Winding temperature
     * @param windingParams     - The windings physical parameters according to @see getShapeParams().
     * @param spacing The inner spacing of multiple windings.
     */
    public WindingRectLitz(final ConductorMaterial windingMaterial, final double initialTemperature, final Map<String, Double> windingParams,
                           WindingSpacing spacing) {
        super(WindingType.LITZRECTANGULAR, windingMaterial, initialTemperature, windingParams, spacing);
    }

    @Override
    public boolean isPEECModelConductor() {
        return false;
    }

    @Override
    public String getShapeName() {
        return "Litz Rectangular";
    }

    @Override
    public Winding copyParticular() {
        return new WindingRectLitz(this.material, this.temperature, this._parameters, spacing);
    }

    @Override
    public double[] getLossParameters(double frequency) {
        return roundWireLossParameters(this.material.getConductivity(this.temperature), this.getStrandDiameter(), frequency, 1);
    }

    @Override
    public double calculateSkinLoss(double current, double frequency) {
        return WindingLitzRound.calculateStrandedSkinLoss(current, frequency, this.getNumberStrands(), this.getLossParameters(frequency));
    }

    @Override
    double getDCResistancePerLenth() {
        return super.getDCResistancePerLenth() / getNumberStrands();
    }

    @Override
    String shortDescription() {
        return WindingType.LITZRECTANGULAR.toString();
    }

    @Override
    public double calculateProximityLosses(double h_field, double frequency, double current) {
        final double[] lossParams = getLossParameters(frequency);
        final double internalProx = this.calculateInteralProxRectWire(current, frequency);
        final double roundWireProx = WindingRound.roundWireProxLossPerLength(lossParams, frequency, h_field);
        final double totalExternalProx = this.getNumberStrands() * roundWireProx;
        return totalExternalProx + internalProx;
    }

    private Map<Double, Double> freqInternalProxMap = new HashMap<>();

    /**
     * Internal proximity losses of a rectangular litz wire.
     *
     * @param current   The current flowing throuh th wire.
     * @param frequency The frequency in Hertz.
     * @return The losses per length for the given input in Watt/meter.
     */
    double calculateInteralProxRectWire(double current, double frequency) {
        if (this.getNumberStrands() == 1) {
            return 0;
        }
        if (freqInternalProxMap.containsKey(frequency)) {
            return current * current * freqInternalProxMap.get(frequency);
        }
        double lossPerLengthSum = 0;
        //The method uses virtual strands.
        final double[][] strandPos = getFictiveStrandPositions(this.getNumberStrands(), this.getWidth(),
                this.getLength(), this.getStrandDiameter());
        final int numberOfVirtualStrands = strandPos.length;
        final double ratio = numberOfVirtualStrands * 1.0 / this.getNumberStrands();
        //Calculate the losses for one turn
        for (int i = 0; i < numberOfVirtualStrands; i++) {
            final double xPos = strandPos[i][0];
            final double yPos = strandPos[i][1];
            final double[] fieldUnitCurrent = rectangularFieldStrength(xPos, yPos, 1, this.getWidth(), this.getLength());
            final double fieldMagUnitCurrent = Math.sqrt(fieldUnitCurrent[0] * fieldUnitCurrent[0] + fieldUnitCurrent[1] * fieldUnitCurrent[1]);
            final double singleStrandLoss = WindingRound.roundWireProxLossPerLength(this.getLossParameters(frequency), frequency, fieldMagUnitCurrent);
            if (singleStrandLoss != singleStrandLoss) {
                //NaN check
                continue;
            } else if (Math.abs(xPos) < this.getStrandDiameter() / 2.0 && Math.abs(yPos) < this.getStrandDiameter() / 2.0) {
                // strand lies at the centre of the cable and is skipped
                continue;
            }
            lossPerLengthSum += singleStrandLoss / ratio;
        }
        freqInternalProxMap.put(frequency, lossPerLengthSum);
        return current * current * lossPerLengthSum;
    }


    @Override
    public String checkWinding() {
        String superTest = super.checkWinding();
        if (!superTest.isEmpty()) {
            return superTest;
        }
        double outerArea = this.getWidth() * this.getLength();
        double strandarea = this.getNumberStrands() * (this.getStrandDiameter() * this.getStrandDiameter() / 4.0 * Math.PI);
        if (strandarea > outerArea) {
            return "The total strand area is larger than rectangular outer diameter!";
        }
        return "";
    }

    /**
     * Returns the X,Y Magnetic field strength in a rectangular isolated field with a current running through it in Z.
     *
     * @param x    X position inside the rectangle.
     * @param y    Y postioon inside the rectangle.
     * @param i    Current through the rectangle in Z axis.
     * @param rectX The rectangle width
     * @param rectY The rectangle length.
     * @return The field (X,Y) in A/m at the x,y position from the center of the rectangle.
     */
    public static double[] rectangularFieldStrength(double x, double y, double i, double rectX, double rectY) {
        double a = rectX / 2.0;
        double b = rectY / 2.0;
        double preFactor = i / (16.0 * Math.PI * a * b);
        final double amx = (a - x);
        final double amx2 = amx * amx;
        final double apx = (a + x);
        final double apx2 = apx * apx;
        final double bmy = (b - y);
        final double bmy2 = bmy * bmy;
        final double bpy = (b + y);
        final double bpy2 = bpy * bpy;
        final double amx2pbmy2 = (amx2 + bmy2);
        final double log_amx2pbmy2 = Math.log(amx2pbmy2);
        final double apx2pbmy2 = (apx2 + bmy2);
        final double log_apx2pbmy2 = Math.log(apx2pbmy2);
        final double amx2pbpy2 = (amx2 + bpy2);
        final double log_amx2pbpy2 = Math.log(amx2pbpy2);
        final double apx2pbpy2 = (apx2 + bpy2);
        final double log_apx2pbpy2 = Math.log(apx2pbpy2);
        final double t1dy = -amx * log_amx2pbmy2 - (amx * bmy) / amx2pbmy2 * 2 * bmy;
        final double t1dx = -(amx * bmy) / amx2pbmy2 * 2 * amx - bmy * log_amx2pbmy2;
        final double t2dy = -apx * log_apx2pbmy2 - (apx * bmy) / apx2pbmy2 * 2 * bmy;
        final double t2dx = +(apx * bmy) / apx2pbmy2 * 2 * apx + bmy * log_apx2pbmy2;
        final double t3dy = +amx * log_amx2pbpy2 + (amx * bpy) / amx2pbpy2 * 2 * bpy;
        final double t3dx = -(amx * bpy) / amx2pbpy2 * 2 * amx - bpy * log_amx2pbpy2;
        final double t4dy = +apx * log_apx2pbpy2 + (apx * bpy) * 1.0 / apx2pbpy2 * 2 * bpy;
        final double t4dx = +(apx * bpy) / apx2pbpy2 * 2 * apx + bpy * log_apx2pbpy2;
        final double t5dy = (amx2) * (-1.0 / (amx + bmy2 / amx) + 1.0 / (amx + bpy2 / amx));
        final double t5dx = -2 * amx * (Math.atan(bmy / amx) + Math.atan(bpy / amx)) + (1.0 / (1.0 / bmy + bmy / amx2) +
                1.0 / (1.0 / bpy + bpy / amx2));
        final double t6dy = (apx2) * (-1.0 / (apx + bmy2 / apx) + 1.0 / (apx + bpy2 / apx));
        final double t6dx = 2 * apx * (Math.atan(bmy / apx) + Math.atan(bpy / apx)) + (-1.0 / (1.0 / bmy + bmy / apx2) -
                1.0 / (1.0 / bpy + bpy / apx2));
        final double t7dy = -2 * bmy * (Math.atan(amx / bmy) + Math.atan(apx / bmy)) + (1.0 / (1.0 / amx + amx / bmy2) +
                1.0 / (1.0 / apx + apx / bmy2));
        final double t7dx = bmy2 * (-1.0 / (bmy + amx2 / bmy) + 1.0 / (bmy + apx2 / bmy));
        final double t8dy = 2 * bpy * (Math.atan(amx / bpy) + Math.atan(apx / bpy)) + bpy2 * (-amx
                / (bpy2 + amx2) + -apx / (bpy2 + apx2));
        final double t8dx = bpy2 * (-1.0 / (bpy + amx2 / bpy) + 1.0 / (bpy) / ((1.0 + apx2 / bpy2)));
        double Hx = (t1dy + t2dy + t3dy + t4dy + t5dy + t6dy + t7dy + t8dy);
        Hx = Hx * preFactor;
        double Hy = (t1dx + t2dx + t3dx + t4dx + t5dx + t6dx + t7dx + t8dx);
        Hy = -Hy * preFactor;
        return new double[]{Hx, Hy};
    }

    /**
     * Calculates the fictive strand positions.
     *
     * @param realNumberOfStrands The number of real strands (for example 100)
     * @param d                    The total width of the litz cable.
     * @param h                    The total length of the litz cable.
     * @param strandDiameter       The diameter of a single strand.
     * @return m_'xn_' number of position coordinates.
     */
    static double[][] calculateFictiveStrandPositions(int realNumberOfStrands, double d, double h, double strandDiameter) {
        int N_real = Math.min(Math.max(4, realNumberOfStrands), 1000);
        int N_x = (int) (1 + Math.sqrt(N_real) * (d / h));
        int N_y = (int) (1 + Math.sqrt(N_real) * (h / d));
        final double[][] returnValue = new double[N_x * N_y][2];
        final double deltaX = d / N_x;
        final double startX = -d / 2 + deltaX / 2;
        final double deltaY = h / N_y;
        final double startY = -h / 2 + deltaY / 2;
        double xPos = startX;
        for (int i = 0; i < N_x; i++) {
            double yPos = startY;
            for (int j = 0; j < N_y; j++) {
                returnValue[(i) * N_y + j][0] = xPos;
                returnValue[(i) * N_y + j][1] = yPos;
                yPos += deltaY;
            }
            xPos += deltaX;
        }
        return returnValue;
    }

    private double[][] fictiveStrandPositions = null;

    private double[][] getFictiveStrandPositions(int numberStrands, double d, double h, double strandDiameter) {
        if (fictiveStrandPositions == null) {
            this.fictiveStrandPositions = calculateFictiveStrandPositions(numberStrands, d, h, strandDiameter);
        }
        return fictiveStrandPositions;
    }

    @Override
    double[] calcHFieldPerUnitCurrent(double deltaX, double deltaY) {
        if ((deltaX * deltaX + deltaY * deltaY) > (this.getWidth() * this.getWidth() + this.getLength() * this.getLength())) {
            return super.calcHFieldPerUnitCurrent(deltaX, deltaY);
        }
        double[] accurateValue = rectangularFieldStrength(deltaX, deltaY, 1, this.getWidth(), this.getLength());
        return accurateValue;
    }


    @Override
    public String getParticularInfo() {
        String windingInformation = "\nDimensions (mm):"
                + "\n Conductor thickness:         d = " + this.windingFormat.format(this.getWidth() * 1000)
                + "\n Conductor length:            l = " + this.windingFormat.format(this.getLength() * 1000)
                + "\n Isolation thickness:         s = " + this.isolationFormat.format(this.getIsolationThickness() * 1000)
                + "\n Horizontal spacing:         xd = " + this.windingFormat.format(this.getXSpacing() * 1000)
                + "\n Vertical spacing:           yd = " + this.windingFormat.format(this.getYSpacing() * 1000)
                + "\n";
        return windingInformation;

    }

    @Override
    public String toString() {
        String id = "Litz Rect " + 1000 * this.getWidth() + "mm x " + 1000 * this.getLength() + "mm";
        return id;
    }

    @Override
    public double calculateCLayer(int z, WindingAlignment winding_alignement) {
        return 0;
    }

    /**
     * Get number of strands in parallel.
     *
     * @return The number of strands in parallel.
     */
    public int getNumberStrands() {
        return ((Double) _parameters.get("n")).intValue();
    }

    /**
     * The diameter of a single strand.
     *
     * @return The diameter of a strand in m.
     */
    public double getStrandDiameter() {
        return (double) _parameters.get("di");
    }
}

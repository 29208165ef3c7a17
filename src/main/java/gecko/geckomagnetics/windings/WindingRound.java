package gecko.geckomagnetics.windings;

import gecko.geckomagnetics.ConductorMaterial;
import gecko.peec.PeecCell;
import gecko.peec.PeecCylinder;

import java.awt.Shape;
import java.awt.geom.Ellipse2D;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import javafx.geometry.Point3D;

/**
 * Abstract class representing all windings with round cross sections.
 */
public abstract class WindingRound extends Winding {

    protected WindingRound(ConductorMaterial windingMaterial, double initialTemperature, Map<String, Double> windingParams, WindingSpacing spacing) {
        super(windingMaterial, initialTemperature, windingParams, spacing);
    }


    @Override
    public double getBoundingWidth() {
        return (double) this.getWireDiameter() + 2 * this.getIsolationThickness();
    }

    @Override
    public double getBoundingHeight() {
        return (double) this.getWireDiameter() + 2 * this.getIsolationThickness();
    }

    /**
     * Calculates the proximity losses for a round wire of nonmagnetic material in a alternating magnetic field.
     *
     * @param lossParams array with 3 elements {RDC,FR, GR}
     * @param frequency In hertz
     * @param hField The external magnetic field in A/m.
     * @return The power losses per unit wite length in Watt/m.
     */
    static double roundWireProxLossPerLength(double[] lossParams, double frequency, double hField){
        final double RDC = lossParams[0];
        double GR = lossParams[2];
        checkLossParams(GR, RDC);
        final double returnValue = RDC * GR * hField * hField;
        return returnValue;
    }


    @Override
    public long strayInductanceHashCode() {
        return new Double(this.getWireDiameter()).hashCode();
    }

    /**
     * Returns the diameter of the wire.
     * @return The diameter of the wire in m.
     */
    public float getWireDiameter() {
        return ((Double) _parameters.get("d")).floatValue();
    }

    @Override
    Shape getShape(double x, double y) {
        final double d = this.getBoundingWidth();
        final Shape shape = new Ellipse2D.Double(x-d/2,y-d/2,d,d);
        return shape;
    }

    @Override
    public double getTotalArea() {
        return this.getWireDiameter() * this.getWireDiameter() * Math.PI / 4;
    }

    @Override
    public double getEquivalentPeecCylinderDiameter() {
        return this.getWireDiameter();
    }

    @Override
    public List<PeecCell> getPeecCellsCenterSquare(Point3D nodeCenterTop, Point3D nodeCenterBottom, Point3D nodeOuterBottom, Point3D nodeOuterTop, double filarFactor) {
        final double height = this.getEquivalentPeecCylinderDiameter() * 100; //equivalet diameter
        final PeecCylinder cell1 = new PeecCylinder(height / 2, nodeCenterBottom.multiply(100), nodeCenterTop.multiply(100), filarFactor);
        final PeecCylinder cell2 = new PeecCylinder(height / 2, nodeOuterBottom.multiply(100), nodeCenterBottom.multiply(100), filarFactor);
        final PeecCylinder cell3 = new PeecCylinder(height / 2, nodeOuterTop.multiply(100), nodeOuterBottom.multiply(100), filarFactor);
        final PeecCylinder cell4 = new PeecCylinder(height / 2, nodeCenterTop.multiply(100), nodeOuterTop.multiply(100), filarFactor);
        return Arrays.asList(cell1,cell2,cell3,cell4);
    }
}

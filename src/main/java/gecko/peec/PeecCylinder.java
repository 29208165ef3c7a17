package gecko.peec;

import javafx.geometry.Point3D;

/**
 * A straight round conductor from start to end (cm) with uniform current.
 */
public class PeecCylinder extends PeecCell {

    private final double _radius;
    private final Point3D _start;
    private final Point3D _end;

    public PeecCylinder(double radius, Point3D start, Point3D end, double filarFactor) {
        _radius = radius;
        _start = start;
        _end = end;
        this.filarFactor = filarFactor;
    }

    /**
     * f^2 2e-9 [l asinh(l/g) - sqrt(l^2 + g^2) + g] with g = r e^(-1/4), about
     * f^2 2e-9 l (ln(2l/r) - 3/4) for a long wire.
     */
    @Override
    public double calculateSelfInductance() {
        return filarFactor * filarFactor * straightSelfInductance(_start.distance(_end), selfGmd());
    }

    /**
     * The bar along the axis with a square cross section of the same area.
     */
    @Override
    public BarVolumeCell getBarVolumeCell() {
        final Point3D axis = _end.subtract(_start);
        final Point3D dir = axis.normalize();
        Point3D helper = Math.abs(dir.getX()) < 0.9 ? new Point3D(1, 0, 0) : new Point3D(0, 1, 0);
        final double side = _radius * Math.sqrt(Math.PI);
        final Point3D v = dir.crossProduct(helper).normalize().multiply(side);
        final Point3D w = dir.crossProduct(v).normalize().multiply(side);
        final Point3D corner = _start.subtract(v.multiply(0.5)).subtract(w.multiply(0.5));
        final Point3D[] points = new Point3D[8];
        for (int l = 0; l < 8; l++) {
            Point3D p = corner;
            if ((l & 1) != 0) {
                p = p.add(axis);
            }
            if ((l & 2) != 0) {
                p = p.add(v);
            }
            if ((l & 4) != 0) {
                p = p.add(w);
            }
            points[l] = p;
        }
        return new BarVolumeCell(points, dir);
    }

    @Override
    public Point3D getCurrentDirectionVector() {
        return _end.subtract(_start).normalize();
    }

    @Override
    public double mutualInductance(PeecCell that) {
        return straightMutualInductance(that);
    }

    @Override
    Point3D[] centreLine() {
        return new Point3D[]{_start, _end};
    }

    /**
     * A circle's geometric mean distance from itself is r e^(-1/4).
     */
    @Override
    double selfGmd() {
        return _radius * Math.exp(-0.25);
    }

    @Override
    public String toString() {
        return super.toString() + " radius " + _radius + " from " + _start + " to " + _end;
    }
}

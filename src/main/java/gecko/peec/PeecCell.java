package gecko.peec;

import javafx.geometry.Point3D;

/**
 * A conductor cell of the PEEC model: its partial self inductance and its partial mutual
 * inductances to other cells, in H. Straight cells are given in cm.
 * <p>
 * The cell's current is filarFactor times the current of the winding it belongs to, so a self
 * inductance scales with filarFactor squared and a mutual inductance with the product of both
 * cells' factors. A mutual inductance is negative when the currents run antiparallel.
 */
public abstract class PeecCell {

    /**
     * 0.2235 (w + h) is the geometric mean distance of a rectangular cross section w x h from
     * itself (Rosa, Grover).
     */
    static final double GMD_RECTANGLE = 0.2235;
    /**
     * 1 - |cos| below this counts as parallel.
     */
    private static final double PARALLEL_TOLERANCE = 1e-9;

    public double filarFactor = 1.0;

    public abstract double calculateSelfInductance();

    public abstract BarVolumeCell getBarVolumeCell();

    public abstract Point3D getCurrentDirectionVector();

    public abstract double mutualInductance(PeecCell that);

    /**
     * Start and end point of the centre line, in the direction of the current. By default the
     * centres of the two end faces of the bar volume cell.
     */
    Point3D[] centreLine() {
        final BarVolumeCell bar = getBarVolumeCell();
        Point3D start = Point3D.ZERO;
        Point3D end = Point3D.ZERO;
        for (int l = 0; l < 8; l += 2) {
            start = start.add(bar._points[l].multiply(0.25));
            end = end.add(bar._points[l + 1].multiply(0.25));
        }
        return new Point3D[]{start, end};
    }

    /**
     * Geometric mean distance of the cross section from itself. By default that of the bar
     * volume cell's rectangle.
     */
    double selfGmd() {
        final BarVolumeCell bar = getBarVolumeCell();
        return GMD_RECTANGLE * (bar._points[0].distance(bar._points[2]) + bar._points[0].distance(bar._points[4]));
    }

    /**
     * Partial self inductance of a straight conductor of length l with the given geometric mean
     * distance: that of two parallel filaments of length l at the distance gmd (Grover).
     */
    static double straightSelfInductance(double length, double gmd) {
        return FilamentInductanceCalculator.LpFilFil(length, length, gmd, -length);
    }

    /**
     * Mutual inductance of two straight cells, scaled by both filar factors. The centre lines
     * are taken as filaments (Neumann's formula). Parallel centre lines closer than the geometric
     * mean of the two cells' self distances are taken at that distance, so that coinciding cells
     * couple with their self inductance, as their cross sections do.
     */
    double straightMutualInductance(PeecCell that) {
        final Point3D[] a = this.centreLine();
        final Point3D[] b = that.centreLine();
        final Point3D du = a[1].subtract(a[0]);
        final Point3D dv = b[1].subtract(b[0]);
        final double l = du.magnitude();
        final double m = dv.magnitude();
        if (l == 0 || m == 0) {
            return 0;
        }
        final Point3D u = du.multiply(1 / l);
        final double cos = u.dotProduct(dv.multiply(1 / m));
        double mutual;
        if (Math.abs(cos) < Constants.orthogonalityCutoff) {
            mutual = 0;
        } else if (1 - Math.abs(cos) > PARALLEL_TOLERANCE) {
            mutual = FilamentInductanceCalculator.lMutualFilament(a[0], a[1], b[0], b[1]);
        } else {
            final Point3D w1 = b[0].subtract(a[0]);
            final Point3D w2 = b[1].subtract(a[0]);
            final double s1 = w1.dotProduct(u);
            final double s2 = w2.dotProduct(u);
            final double d = w1.subtract(u.multiply(s1)).magnitude();
            final double span = Math.max(l, Math.max(s1, s2)) - Math.min(0, Math.min(s1, s2));
            final double gmd = Math.sqrt(this.selfGmd() * that.selfGmd());
            mutual = FilamentInductanceCalculator.LpFilFil(l, m, Math.max(d, gmd), -span);
            if (cos < 0) {
                mutual = -mutual;
            }
        }
        return this.filarFactor * that.filarFactor * mutual;
    }
}

/*
 * Represents a hexahedral cell given by eight corner points and a current direction. Corner l sits
 * at local coordinates x = l&1, y = (l>>1)&1, z = (l>>2)&1, as the trilinear weights in
 * getGlobalCoord show. Volume, mean area, hash values and character length all rely on that
 * ordering. The constructor averages the corners into a center point, and the character length is
 * computed on first use and cached.
 */
package gecko.peec;

import java.io.Serializable;
import java.util.logging.Level;
import java.util.logging.Logger;

import javafx.geometry.Point3D;

public class BarVolumeCell extends VolumeCell implements Serializable{

    public final static long serialVersionUID = 287472748483L;
    public final Point3D[] _points;
    /**
     * Starts at the origin and serves as the sum accumulator in the constructor.
     */
    private Point3D _centerPoint = new Point3D(0, 0, 0);
    private double _characterLength = 0;
    public final Point3D _currentDirection;

    public BarVolumeCell(Point3D[] points, Point3D currentDirection) {

        this._points = points;
        // Sums all corners; the following multiply by 0.125 divides by eight, so the center is the
        // corner mean only when exactly eight points are given.
        for (int i = 0; i < _points.length; i++) {
            Point3D tmp = _points[i];
            _centerPoint = _centerPoint.add(tmp);
        }
        // averaging:
        _centerPoint = _centerPoint.multiply(0.125);

        _currentDirection = currentDirection;
    }

    @Override
    public double getVolume() {
        boolean isOrthogonal = true;
        // if isOrthogonal  --> simple formula = Vi
        double Vi = 0;

        if (isOrthogonal) {
            // Multiplies the edge lengths from corner 0 along x (corner 1), y (corner 2) and z
            // (corner 4), which is exact for a rectangular box: a 2 by 3 by 4 box gives 24.
            Vi = _points[0].distance(_points[1]) * _points[0].distance(_points[2]) * _points[0].distance(_points[4]);
        } else {
            Point3D rmi = Point3D.ZERO;
            for (int l = 0; l <= 7; l++) {
                rmi = rmi.add(_points[l]).multiply(0.125);
            }
            Point3D rai = MathFunctions.calculate_rai(this._points);
            Point3D rbi = MathFunctions.calculate_rbi(this._points);
            Point3D rci = MathFunctions.calculate_rci(this._points);
            Point3D rabi = MathFunctions.calculate_rabi(this._points);
            Point3D rbci = MathFunctions.calculate_rbci(this._points);
            Point3D raci = MathFunctions.calculate_raci(this._points);
            Point3D rabci = MathFunctions.calculate_rabci(this._points);

            // Uses a three-point rule per axis: each node triple (ai, bi, ci) is weighted by
            // gaussCo from row np-1, and the tangent vectors drai, drbi, drci are evaluated at the
            // gaussRo nodes of that row.
            int np = 3;
            double sum_ai = 0;
            for (int ai = 0; ai <= np - 1; ai++) {
                double sum_bi = 0;
                for (int bi = 0; bi <= np - 1; bi++) {
                    double sum_ci = 0;
                    for (int ci = 0; ci <= np - 1; ci++) {
                        Point3D drai = new Point3D(rai.getX() + rabi.getX() * Constants.gaussRo[np - 1][bi] + raci.getX() * Constants.gaussRo[np - 1][ci] + rabci.getX() * Constants.gaussRo[np - 1][bi] * Constants.gaussRo[np - 1][ci],
                                rai.getY() + rabi.getY() * Constants.gaussRo[np - 1][bi] + raci.getY() * Constants.gaussRo[np - 1][ci] + rabci.getY() * Constants.gaussRo[np - 1][bi] * Constants.gaussRo[np - 1][ci],
                                rai.getZ() + rabi.getZ() * Constants.gaussRo[np - 1][bi] + raci.getZ() * Constants.gaussRo[np - 1][ci] + rabci.getZ() * Constants.gaussRo[np - 1][bi] * Constants.gaussRo[np - 1][ci]);
                        Point3D drbi = new Point3D(rbi.getX() + rabi.getX() * Constants.gaussRo[np - 1][ai] + rbci.getX() * Constants.gaussRo[np - 1][ci] + rabci.getX() * Constants.gaussRo[np - 1][ai] * Constants.gaussRo[np - 1][ci],
                                rbi.getY() + rabi.getY() * Constants.gaussRo[np - 1][ai] + rbci.getY() * Constants.gaussRo[np - 1][ci] + rabci.getY() * Constants.gaussRo[np - 1][ai] * Constants.gaussRo[np - 1][ci],
                                rbi.getZ() + rabi.getZ() * Constants.gaussRo[np - 1][ai] + rbci.getZ() * Constants.gaussRo[np - 1][ci] + rabci.getZ() * Constants.gaussRo[np - 1][ai] * Constants.gaussRo[np - 1][ci]);
                        Point3D drci = new Point3D(rci.getX() + raci.getX() * Constants.gaussRo[np - 1][ai] + rbci.getX() * Constants.gaussRo[np - 1][bi] + rabci.getX() * Constants.gaussRo[np - 1][ai] * Constants.gaussRo[np - 1][bi],
                                rci.getY() + raci.getY() * Constants.gaussRo[np - 1][ai] + rbci.getY() * Constants.gaussRo[np - 1][bi] + rabci.getY() * Constants.gaussRo[np - 1][ai] * Constants.gaussRo[np - 1][bi],
                                rci.getZ() + raci.getZ() * Constants.gaussRo[np - 1][ai] + rbci.getZ() * Constants.gaussRo[np - 1][bi] + rabci.getZ() * Constants.gaussRo[np - 1][ai] * Constants.gaussRo[np - 1][bi]);
                        // The integrand is the sine of the angle between drai and drbi times the
                        // lengths of all three tangent vectors.
                        sum_ci += MathFunctions.SinTeta(drai, drbi) * Constants.gaussCo[np - 1][ci] * drai.distance(Point3D.ZERO) * drbi.distance(Point3D.ZERO) * drci.distance(Point3D.ZERO);
                    }
                    sum_bi += Constants.gaussCo[np - 1][bi] * sum_ci;
                }
                sum_ai += Constants.gaussCo[np - 1][ai] * sum_bi;
            }
            Vi = sum_ai;
        }

        return Vi;
    }

    /**
     * @return the coords of any point in 0-1-Space.
     */
    public Point3D getGlobalCoord(double i, double j, double k) {
        // Trilinear interpolation: the eight weights sum to 1, so (0,0,0) returns corner 0,
        // (1,1,1) returns corner 7 and (0.5,0.5,0.5) returns the corner mean. Arguments outside 0
        // to 1 extrapolate.
        double x = i;
        double y = j;
        double z = k;
        double retX = 0.0;
        double retY = 0.0;
        double retZ = 0.0;
        double[] Nk = new double[8];
        Nk[0] = (1 - x) * (1 - y) * (1 - z);
        Nk[1] = x * (1 - y) * (1 - z);
        Nk[2] = (1 - x) * y * (1 - z);
        Nk[3] = x * y * (1 - z);
        Nk[4] = (1 - x) * (1 - y) * z;
        Nk[5] = x * (1 - y) * z;
        Nk[6] = (1 - x) * y * z;
        Nk[7] = x * y * z;
        for (int l = 0; l < 8; l++) {
            retX += Nk[l] * this._points[l].getX();
            retY += Nk[l] * this._points[l].getY();
            retZ += Nk[l] * this._points[l].getZ();
        }

        Point3D ret = new Point3D(retX, retY, retZ);
        return ret;
    }

    @Override
    public String toString() {
        // Needs at least eight corners, or indexing throws.
        return super.toString() + "\n points: " + _points[0] + " " + _points[1] + " " + _points[2] + " " + _points[3] + " " + _points[4]
                + " " + _points[5] + " " + _points[6] + " " + _points[7];
    }

    @Override
    public float meanArea() {

        // Takes the midpoints of the four x-direction edges (0-1, 2-3, 4-5, 6-7) and joins them
        // into two diagonals of the middle cross section. Half the magnitude of their cross
        // product is that quadrilateral's area. For a unit cube, e = (0,-1,-1) and f = (0,1,-1),
        // so e×f = (2,0,0) and the area is 1.
        Point3D p1 = this._points[0];
        p1 = p1.add(this._points[1]);
        p1 = p1.multiply(0.5);
        Point3D p2 = this._points[2];
        p2 = p2.add(this._points[3]);
        p2 = p2.multiply(0.5);
        Point3D p3 = this._points[4];
        p3 = p3.add(this._points[5]);
        p3 = p3.multiply(0.5);
        Point3D p4 = this._points[6];
        p4 = p4.add(this._points[7]);
        p4 = p4.multiply(0.5);
        Point3D e = p1;
        e = e.subtract(p4);
        Point3D f = p2;
        f = f.subtract(p3);
        e = e.crossProduct(f);
        double meanArea = 0.5 * e.distance(Point3D.ZERO);

        // A degenerate cell still returns 0 after the warning.
        if (meanArea == 0) {
            Logger.getLogger(BarVolumeCell.class.getName()).log(Level.WARNING, "Zero cross section area of volume Cell detected");
        }
        return (float) meanArea;
    }

    /**
     * Combines the hash codes of five edge/diagonal vectors of the cell:
     * -7*v1 + 3*v2 - 14*v3 + 92*v4 - 19*v5.
     */
    public long calculateHashCode() {
        long hashCode = 0;
        // Only corner differences enter, so translating every corner by the same offset leaves v1
        // to v5, and thus the hash, unchanged.
        Point3D v1 = this._points[0];
        v1 = v1.subtract(this._points[1]);
        Point3D v2 = this._points[0];
        v2 = v2.subtract(this._points[2]);
        Point3D v3 = this._points[0];
        v3 = v3.subtract(this._points[4]);
        Point3D v4 = this._points[0];
        v4 = v4.subtract(this._points[7]);
        Point3D v5 = this._points[6];
        v5 = v5.subtract(this._points[5]);

        hashCode = (long) (-7 * v1.hashCode() + 3 * v2.hashCode() - 14 * v3.hashCode() + 92 * v4.hashCode() - 19 * v5.hashCode());
        return hashCode;

    }

    public long calculateHashCode(BarVolumeCell c2) {
        // Adds c2.hashCode(), not c2.calculateHashCode(), plus the hash of the vector between the
        // centers. Swapping the two cells flips that vector and generally changes the result.
        long hashCode = this.calculateHashCode();
        hashCode += c2.hashCode();
        Point3D c1c2vec = this._centerPoint;
        c1c2vec = c1c2vec.subtract(c2._centerPoint);
        hashCode += c1c2vec.hashCode();
        return hashCode;
    }

    @Override
    public double getCharacterLength() {

        // Zero marks "not yet computed", so a cell whose corners all coincide with its center
        // recomputes on every call.
        if (this._characterLength == 0) {


            double distance = 0;
            // Keeps the largest corner-to-center distance: for a unit cube every corner is
            // sqrt(0.75), about 0.866, from the center.
            for (Point3D tmp : this._points) {
                double tmpDist = tmp.distance(this._centerPoint);
                if (distance < tmpDist) {
                    distance = tmpDist;
                }
            }
            this._characterLength = distance;
        }
        return this._characterLength;
    }

    Point3D currentDirectionNorm() {
        return _currentDirection.normalize();
    }
}

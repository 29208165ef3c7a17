package gecko.peec;

import javafx.geometry.Point3D;

import org.apache.commons.math3.util.FastMath;

/**
 * Scalar functions and the coefficients of the trilinear map of a hexahedral volume cell.
 * <p>
 * The map is r(a, b, c) = rmi + a rai + b rbi + c rci + ab rabi + bc rbci + ac raci + abc rabci
 * with a, b, c in [-1, 1]. Corner l of the cell (corner order of BarVolumeCell.getGlobalCoord)
 * sits at a = +-1 from bit 0 of l, b = +-1 from bit 1 and c = +-1 from bit 2.
 */
public final class MathFunctions {

    private MathFunctions() {
    }

    public static double asinh(double x) {
        return FastMath.asinh(x);
    }

    /**
     * atanh(1) is positive infinity.
     */
    public static double atanh(double x) {
        return FastMath.atanh(x);
    }

    public static double sqr(double x) {
        return x * x;
    }

    public static Point3D calculate_rai(Point3D[] p) {
        return combine(p, 1, 0, 0);
    }

    public static Point3D calculate_rbi(Point3D[] p) {
        return combine(p, 0, 1, 0);
    }

    public static Point3D calculate_rci(Point3D[] p) {
        return combine(p, 0, 0, 1);
    }

    public static Point3D calculate_rabi(Point3D[] p) {
        return combine(p, 1, 1, 0);
    }

    public static Point3D calculate_rbci(Point3D[] p) {
        return combine(p, 0, 1, 1);
    }

    public static Point3D calculate_raci(Point3D[] p) {
        return combine(p, 1, 0, 1);
    }

    public static Point3D calculate_rabci(Point3D[] p) {
        return combine(p, 1, 1, 1);
    }

    /**
     * Sine of the angle between u and v, |u x v| / (|u| |v|); 0 if either vector is zero.
     */
    public static double SinTeta(Point3D u, Point3D v) {
        final double norms = u.magnitude() * v.magnitude();
        if (norms == 0) {
            return 0;
        }
        return u.crossProduct(v).magnitude() / norms;
    }

    /**
     * 1/8 sum_l s_a^ua s_b^ub s_c^uc p_l, where s_a, s_b, s_c are the signs (+-1) of corner l.
     */
    private static Point3D combine(Point3D[] p, int ua, int ub, int uc) {
        double x = 0;
        double y = 0;
        double z = 0;
        for (int l = 0; l < 8; l++) {
            double sign = 1;
            if (ua == 1) {
                sign *= (l & 1) != 0 ? 1 : -1;
            }
            if (ub == 1) {
                sign *= (l & 2) != 0 ? 1 : -1;
            }
            if (uc == 1) {
                sign *= (l & 4) != 0 ? 1 : -1;
            }
            x += sign * p[l].getX();
            y += sign * p[l].getY();
            z += sign * p[l].getZ();
        }
        return new Point3D(x / 8, y / 8, z / 8);
    }
}

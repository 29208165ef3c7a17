package gecko.geckomagnetics.thermal;

/**
 * The class of the plane on which the coil bundles. The plane is imagined as
 * lying orthogonal to the winding and cooling direction. This class is never
 * instantiated but only provides the geometric properties for the child
 * classes below it.
 */

public abstract class AbstractThermalPlane {

    /**
     * The length of the plane.
     */

    double sizeX;

    /**
     * The height of the plane.
     */

    double sizeY;
}

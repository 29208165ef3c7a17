package gecko.peec;

import javafx.geometry.Point3D;

/**
 * A rectangular turn of round wire around a leg whose axis is the z axis: sides size1 (along x)
 * and size2 (along y), in the plane z = zHeight, all in cm. The current circulates
 * counterclockwise seen from +z, or clockwise if inverseDirection.
 */
public class PeecCylinderLoop extends PeecShapeLoop {

    private final PeecCell[] _cells;

    public PeecCylinderLoop(double size1, double size2, double zHeight, double wireDiameter, boolean inverseDirection, double scalingFactor) {
        final Point3D[] corners = {
            new Point3D(size1 / 2, size2 / 2, zHeight),
            new Point3D(-size1 / 2, size2 / 2, zHeight),
            new Point3D(-size1 / 2, -size2 / 2, zHeight),
            new Point3D(size1 / 2, -size2 / 2, zHeight)};
        _cells = new PeecCell[4];
        for (int i = 0; i < 4; i++) {
            final Point3D from = corners[i];
            final Point3D to = corners[(i + 1) % 4];
            _cells[i] = inverseDirection
                    ? new PeecCylinder(wireDiameter / 2, to, from, scalingFactor)
                    : new PeecCylinder(wireDiameter / 2, from, to, scalingFactor);
        }
    }

    @Override
    public PeecCell[] getPeecCells() {
        return _cells.clone();
    }
}

package gecko.peec;

import javafx.geometry.Point3D;

/**
 * A turn of rectangular conductor (width x height) through the corner points p1 to p4 (cm), one
 * bar along each side. The current runs p2 to p1, p3 to p2, p4 to p3 and p1 to p4, as in the round
 * wire turns of the same corners. The width lies in the plane of the turn, the height along its
 * normal.
 */
public class PeecRectangleLoop extends PeecShapeLoop {

    private final PeecCell[] _cells;

    public PeecRectangleLoop(Point3D p1, Point3D p2, Point3D p3, Point3D p4, double width, double height, double filarFactor) {
        final Point3D normal = p2.subtract(p1).crossProduct(p3.subtract(p2)).normalize();
        _cells = new PeecCell[]{
            new BarCell(p2, p1, normal, width, height, filarFactor),
            new BarCell(p3, p2, normal, width, height, filarFactor),
            new BarCell(p4, p3, normal, width, height, filarFactor),
            new BarCell(p1, p4, normal, width, height, filarFactor)};
    }

    @Override
    public PeecCell[] getPeecCells() {
        return _cells.clone();
    }

    /**
     * A straight bar of rectangular cross section with uniform current from start to end.
     */
    private static final class BarCell extends PeecCell {

        private final BarVolumeCell _bar;

        BarCell(Point3D start, Point3D end, Point3D normal, double width, double height, double filarFactor) {
            final Point3D axis = end.subtract(start);
            final Point3D dir = axis.normalize();
            final Point3D v = normal.crossProduct(dir).normalize().multiply(width);
            final Point3D w = normal.multiply(height);
            final Point3D corner = start.subtract(v.multiply(0.5)).subtract(w.multiply(0.5));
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
            _bar = new BarVolumeCell(points, dir);
            this.filarFactor = filarFactor;
        }

        @Override
        public double calculateSelfInductance() {
            final Point3D[] line = centreLine();
            return filarFactor * filarFactor * straightSelfInductance(line[0].distance(line[1]), selfGmd());
        }

        @Override
        public BarVolumeCell getBarVolumeCell() {
            return _bar;
        }

        @Override
        public Point3D getCurrentDirectionVector() {
            return _bar.currentDirectionNorm();
        }

        @Override
        public double mutualInductance(PeecCell that) {
            return straightMutualInductance(that);
        }

        @Override
        public String toString() {
            return _bar.toString();
        }
    }
}

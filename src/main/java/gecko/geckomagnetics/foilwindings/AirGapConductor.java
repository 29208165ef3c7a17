package gecko.geckomagnetics.foilwindings;

import gecko.geckomagnetics.windings.Conductor;
import gecko.geckomathlibrary.NComplex;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;

/**
 * A special Conductor Object, that helps to determine the magnetic field in the
 * air gap.
 * <p>
 * An air gap conductor is a quadratic 1 x 1 conductor with a high conductivity and
 * a dummy rectangle that carries the impressed current.
 */
public final class AirGapConductor extends AbstractConductor {

    Rectangle2D _paintRectangle;

    private static final double DUMMY_SIZE = 1.0;

    private static final double DUMMY_CONDUCTIVITY = 1e6;

    private static final double EPS = 1e-4;
    
    /**
     * The conductor associated with this air gap conductor
     */
    private final Conductor conductor;

    /**
     * Create a new Air Gap conductor.
     *
     * @param totalCurrent total Current [A] impressed on the air gap conductor
     * @param centerPoint center Point of the air Gap Conductor. The rectangles
     * are created around that center point
     * @param origWinding The associated other winding
     */
    public AirGapConductor(NComplex totalCurrent, Point2D centerPoint, Conductor origWinding) {
        super(totalCurrent);
        this.conductor = origWinding;
        // The offset 0.5 is half of DUMMY_SIZE. Changing DUMMY_SIZE alone moves the drawn square
        // off the center point.
        _paintRectangle = new Rectangle2D.Double(centerPoint.getX() - 0.5, centerPoint.getY() - 0.5, DUMMY_SIZE, DUMMY_SIZE);
        // The computed rectangle is shifted by EPS in x and y relative to centerPoint and to the
        // drawn square.
        ConductorRectangle conductorRect = new ConductorRectangle(this, new Point2D.Double(centerPoint.getX() + EPS, centerPoint.getY() + EPS), DUMMY_SIZE, DUMMY_SIZE);
        // An air gap conductor always has exactly one sub rectangle, of DUMMY_SIZE by DUMMY_SIZE.
        _subRectangles.add(conductorRect);
    }

    @Override
    public Conductor getConductor() {
        return conductor;
    }

    @Override
    void paint(Graphics2D graphics) {
        graphics.setColor(Color.BLUE);
        graphics.draw(_paintRectangle);
    }

    @Override
    double getConductivity() {
        return DUMMY_CONDUCTIVITY; // Real high conductivity
    }

    @Override
    double getTotalWidth() {
        return DUMMY_SIZE;
    }

    @Override
    double getTotalHeight() {
        return DUMMY_SIZE;
    }
}

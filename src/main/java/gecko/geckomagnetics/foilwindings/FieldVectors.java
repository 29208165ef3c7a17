/*
 * Samples the magnetic field on a regular grid of points inside a rectangle and draws it as short
 * lines, either with `Graphics2D` or into a Piccolo2D layer. The constructor fixes the grid.
 * `calculateHField(List)` then fills one X and one Y component per point and must run before
 * either paint method, which index those arrays. Each conductor rectangle and each of its mirrors
 * is treated as a straight line current at its centre, and the contributions are summed. The
 * results are then rescaled to a common display length. A static variant returns a complex-field
 * amplitude at any single point.
 */
package gecko.geckomagnetics.foilwindings;

import gecko.geckomagnetics.script.HFieldVector;
import gecko.geckomagnetics.windings.WindingSolidRound;
import gecko.geckomathlibrary.NComplex;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Logger;

import org.piccolo2d.PLayer;
import org.piccolo2d.nodes.PPath;

public class FieldVectors extends AbstractTwoDModelObject
{
    private static final Logger LOGGER = Logger.getLogger(FieldVectors.class.getName());

    private final int _discX;
    private final int _discY;
    private final Rectangle2D _rectangle;

    /**
     * Filled with x index outer and y index inner, so point (i, j) sits at i*(discY+1)+j; the
     * field arrays use the same order.
     */
    private List<Point2D> points = new ArrayList<Point2D>();

    /**
     * Null until `calculateHField(List)` runs; the paint methods need that call first.
     */
    private double[] fieldVectorsX;
    private double[] fieldVectorsY;

    public FieldVectors(Rectangle2D rect, int discX, int discY) {
        _discX = discX;
        _discY = discY;

        _rectangle = rect;

        // Both edges are included: with `discX` = 20 over width 50 the x step is 2.5, giving 21
        // columns.
        for (int i = 0; i < discX+1; i++)
        {
            for (int j = 0; j < discY+1; j++)
            {
                double posX = _rectangle.getX() + i * _rectangle.getWidth() * 1.0 / discX;
                double posY = _rectangle.getY() + j * _rectangle.getHeight() * 1.0 / discY;

                Point2D calcPoint = new Point2D.Double(posX, posY);
                points.add(calcPoint);
            }
        }
    }

    @Override
    void paint(Graphics2D g) {
        g.setColor(Color.GRAY);
        g.draw(_rectangle);

        for(int i = 0; i < points.size(); i++) {
            Point2D pt = points.get(i);

            g.setColor(Color.white);
            g.drawOval((int) pt.getX() - 1, (int) pt.getY() - 1, 2, 2);

            g.setColor(Color.RED);
            // After normalization each vector is one grid spacing long; a quarter of it is drawn,
            // split evenly on both sides of the point.
            double fX = fieldVectorsX[i]/4;
            double fY = fieldVectorsY[i]/4;

            int lineX = (int) Math.round(pt.getX()- fX/2);
            int lineY = (int) Math.round(pt.getY()-fY/2);
            int lengthX = (int) Math.round(pt.getX()+fX/2);
            int lengthY = (int) Math.round(pt.getY()+fY/2);

            g.drawLine(lineX, lineY, lengthX, lengthY);
        }
    }

    void paint(PLayer pLayer) {
        // Scale factor to the Piccolo2D coordinate system
        double c = 10;

        PPath windingArea = PPath.createRectangle(_rectangle.getX()*c, _rectangle.getY()*c, _rectangle.getWidth()*c, _rectangle.getHeight()*c);
        windingArea.setPaint(null);
        windingArea.setStrokePaint(Color.GRAY);
        pLayer.addChild(windingArea);

        for(int i = 0; i < points.size(); i++) {
            Point2D pt = points.get(i);

            double dot_size = 0.4;
            PPath oval = PPath.createEllipse(pt.getX()*c - dot_size/2, pt.getY()*c - dot_size/2, dot_size, dot_size);
            oval.setStroke(null);
            oval.setPaint(Color.RED);

            // Here the line starts at the point and runs half the vector length in the field
            // direction, not centred as in the Graphics2D version.
            double fX = fieldVectorsX[i]/2;
            double fY = fieldVectorsY[i]/2;

            double lineX = c* pt.getX();
            double lineY = c* pt.getY();
            double lengthX = c* (pt.getX() + fX);
            double lengthY = c* (pt.getY() + fY);

            PPath pline = PPath.createLine(lineX, lineY, lengthX, lengthY);
            pline.setStroke(new BasicStroke((float) (dot_size/2) ));

            pLayer.addChild(oval);
            pLayer.addChild(pline);
        }
    }

    static long hashTest = 0;

    void calculateHField(List<ConductorRectangle> allRectangles)
    {
        // Fresh arrays each call, so repeated calls do not accumulate earlier fields.
        fieldVectorsX = new double[points.size()];
        fieldVectorsY = new double[points.size()];

        for(int i = 0; i < points.size(); i++)
        {
            for(ConductorRectangle rect : allRectangles)
            {
                // Only the real part of the solved current is used, and each mirror gets the same
                // current as its original.
                double current = rect._calculatedCurrent.getRe();
                calculateHField(i, rect, current);

                for (MirroredRectangle rectmirror : rect._myMirrors) {
                    calculateHField(i, rectmirror, current);
                }
            }
        }

        // Logged before normalization so the magnitudes are the raw field strengths.
        printFields();

        normalizeFields();
    }

    public static double calculateHField(Point2D point_of_interest, List<ConductorRectangle> allRectangles)
    {

        Point2D point = new Point2D.Double();
        // Slots hold the real and imaginary parts of the distY term, then of the distX term,
        // summed over all conductors and mirrors.
        double[] complexFieldVectorToAdd = new double[4];

        for(ConductorRectangle rect : allRectangles)
        {
            double current = rect._calculatedCurrent.getRe();
            calculateComplexHField(point_of_interest, rect, rect._calculatedCurrent, complexFieldVectorToAdd);

            for (MirroredRectangle rectmirror : rect._myMirrors) {
                calculateComplexHField(point_of_interest, rectmirror, rect._calculatedCurrent, complexFieldVectorToAdd);
            }
        }

        // Reduced to a single amplitude by `WindingSolidRound.calculatePolarizationAmplitude`.
        HFieldVector hFieldVector = new HFieldVector(complexFieldVectorToAdd[0], complexFieldVectorToAdd[1], complexFieldVectorToAdd[2], complexFieldVectorToAdd[3]);
        return WindingSolidRound.calculatePolarizationAmplitude(hFieldVector);
    }

    private void calculateHField(int i, AbstractModelRectangle rect, double current)
    {
        Point2D point = points.get(i);
        Point2D rectCenter = rect.getCenterPoint();

        double distX = rectCenter.getX()-point.getX();
        double distY = rectCenter.getY()-point.getY();
        double distance = rectCenter.distance(point);

        // Line-current field I / (2π d), with the coordinate distance scaled by 0.001. For current
        // 1 at distance 1, field = 1 / (2π*0.001) ≈ 159.15.
        double field = current / (2 * Math.PI * distance * 0.001);

        // At zero distance the field above is infinite, so coinciding points are skipped and get
        // no contribution. Otherwise the vector (distY, -distX)/distance is perpendicular to the
        // point-to-centre direction. A centre directly above at distance 1 adds about 159.15 to X
        // and 0 to Y.
        if(distance > 0.000000001) {

            fieldVectorsX[i] += (field * distY / distance);
            fieldVectorsY[i] -= (field * distX / distance);
        }
    }

    private static void calculateComplexHField(Point2D point_of_interest, AbstractModelRectangle rect, NComplex current, double[] field_to_add)
    {
        Point2D rectCenter = rect.getCenterPoint();

        double distX = rectCenter.getX()-point_of_interest.getX();
        double distY = rectCenter.getY()-point_of_interest.getY();

        double distance = rectCenter.distance(point_of_interest);

        // Same guard as the instance version; a conductor centred on the point is only logged.
        if(distance > 0.000000001) {

            double field_re = current.getRe() / (2 * Math.PI * distance * 0.001);
            double field_im = current.getIm() / (2 * Math.PI * distance * 0.001);

            field_to_add[0] += (field_re * distY / distance);
            field_to_add[1] += (field_im * distY / distance);
            field_to_add[2] += (field_re * distX / distance);
            field_to_add[3] += (field_im * distX / distance);

        }
        else
        {
            LOGGER.fine("Same conductor");
        }
    }

    private void normalizeFields()
    {
        // Target length is the smaller grid step; for 50 by 20 with 20 and 2 divisions that is
        // min(2.5, 10) = 2.5.
        double defaultLength =  Math.min(_rectangle.getWidth()/_discX, _rectangle.getHeight()/_discY);
        for(int i = 0; i < fieldVectorsX.length; i++)
        {
            Point2D point = points.get(i);

            double absLength = Math.sqrt(fieldVectorsX[i]*fieldVectorsX[i] + fieldVectorsY[i]*fieldVectorsY[i]);

            // Zero, infinite or NaN magnitudes (NaN > 0 is false) become zero vectors, so paint
            // draws no line there.
            if(!Double.isInfinite(absLength) && absLength > 0) {
                fieldVectorsX[i] = fieldVectorsX[i] / absLength * defaultLength;
                fieldVectorsY[i] = fieldVectorsY[i] / absLength * defaultLength;
            }
            else
            {
                fieldVectorsX[i] = 0;
                fieldVectorsY[i] = 0;
            }
        }
    }

    private void printFields()
    {
        for(Point2D pt : points)
        {
            // Logs only the magnitudes of points lying exactly on y = -7, at finest level.
            if(pt.getY() == -7)
            {
                double fieldX = fieldVectorsX[points.indexOf(pt)];
                double fieldY = fieldVectorsY[points.indexOf(pt)];

                LOGGER.finest(pt.getX()+","+Math.sqrt(fieldX*fieldX + fieldY*fieldY) + ";");
            }
        }
    }
}

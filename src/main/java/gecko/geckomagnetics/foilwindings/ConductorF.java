package gecko.geckomagnetics.foilwindings;

import gecko.geckomagnetics.windings.Conductor;
import gecko.geckomagnetics.windings.PhysicalConductor;
import gecko.geckomathlibrary.NComplex;

import java.awt.Graphics2D;
import java.awt.geom.Point2D;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Ein <code>Conductor</code> modelliert einen stromfuehrenden Leiter, der
 * nach der FEM-Methode behandelt wird
 */
public class ConductorF extends AbstractConductor {

    private final double _sigma;
    final double _width;
    final double _height;

    /**
     * Der Draht, der mit dem Leiter assoziiert ist
     */
    public final PhysicalConductor conductor;

    /**
     * Welche Diskretisierung wurde in x gewaehlt?
     * <p>
     * Der Leiter wird in eine bestimmte Anzahl von Diskretisierungspunkten
     * geteilt.
     */
    private final List<Double> _xDiscr;

    /**
     * In welche y Blöcke wird der Conductor geteilt?
     */
    private final List<Double> _yDiscr;

    /**
     * Create a new special Wire (a conductor using FEM method)
     *
     * @param width total Width of the conductor
     * @param height total height of the conductor
     * @param centerPoint Position of the center Point
     * @param DISX number of discretization steps in x-direction. 
     * NOTE: Values below 1 are treated as 1.
     * @param DISY number of discretization steps in y-direction
     * NOTE: Values below 1 are treated as 1.
     * @param current The current that goes through the conductor
     * @param sigma conductivity
     * @param w a conductor for referenz
     * @return a new conductor
     */
    public static ConductorF fabricConstantDiscretization(double width, double height, Point2D centerPoint, int DISX, int DISY,
            NComplex current, double sigma, PhysicalConductor w) {
        // Only the static factories build the sub rectangles. A ConductorF made through a public
        // constructor has an empty _subRectangles list.
        ConductorF returnValue = new ConductorF(current, width, height, centerPoint, sigma,
                new ConstantDiscretizationStrategy(DISX),
                new ConstantDiscretizationStrategy(DISY),
                w
        );
        returnValue.createGroupRectangles();
        return returnValue;
    }

    /**
     * Create a new Special Wire. The Wire is created using an arbitrary
     * discretization strategy
     *
     * @param width total Width of the conductor
     * @param height total height of the conductor
     * @param centerPoint Position of the center Point
     * @param xDiscr determines the discretization in x-direction
     * @param yDiscr determines the discretization in y-direction
     * @param current The current that goes through the conductor
     * @param sigma conductivity
     * @param w wire (referenz)
     * 
     * @return a Conductor
     */
    public static ConductorF fabricWithDiscretizationStrategy(double width, double height, Point2D centerPoint,
            Discretization xDiscr,
            Discretization yDiscr,
            NComplex current, 
            double sigma,
            PhysicalConductor w) {
        ConductorF returnValue = new ConductorF(current, width, height, centerPoint, sigma,
                xDiscr,
                yDiscr,
                w
        );
        returnValue.createGroupRectangles();
        return returnValue;
    }
    
    @Override
    public Conductor getConductor() {
        return conductor;
    }

    @Override
    double getConductivity() {
        return _sigma;
    }

    private void createGroupRectangles() {
        // This must run only once per conductor. A second call would add duplicate rectangles, and
        // that is caught only with assertions enabled.
        assert _subRectangles.isEmpty();
        //
        // Ausgehend vom Gesamtrechteck wird das mit den _xDiscr und
        // _yDiscr Vektoren zugehoerige Rechtecksgitter erzeugt.
        // Das Gitter beginnt an der linken unteren Ecke.
        double startPointX = _centerPoint.getX() - _width / 2;
        double startPointY = _centerPoint.getY() - _height / 2;
        // n x values and m y values give (n-1)(m-1) rectangles, added column by column from the
        // lower left. Width 4, height 2, center (0,0), DISX 2, DISY 1 gives centers (-1,0) and
        // (1,0), each 2 by 2.
        for (int i = 0; i < _xDiscr.size() - 1; i++) {
            double x1 = startPointX + _xDiscr.get(i) * _width;
            double x2 = startPointX + _xDiscr.get(i + 1) * _width;
            for (int j = 0; j < _yDiscr.size() - 1; j++) {
                double y1 = startPointY + _yDiscr.get(j) * _height;
                double y2 = startPointY + _yDiscr.get(j + 1) * _height;
                // Strictly rising discretization values keep every sub rectangle at a positive
                // size.
                assert y2 > y1;
                assert x2 > x1;
                _subRectangles.add(new ConductorRectangle(
                        this,
                        new Point2D.Double((x1 + x2) / 2, (y1 + y2) / 2),
                        x2 - x1,
                        y2 - y1
                ));
            }
        }
    }

    // Rechtecke, die noch feiner skaliert werden sollen
    private HashMap<Point2D, Double> _splitFurther = new HashMap<>();

    /**
     * Merkt sich die X-Koordinaten, in denen ein Merge statfinden soll
     */
    private List<Double> _mergePointsPositionX = new ArrayList<>();
    private List<Double> _mergePointsWidthsX = new ArrayList<>();
    
    // Der Mittelpunkt dieses Conductors
    private final Point2D _centerPoint;
    
    /**
     * Create a new Special Wire
     *
     * @param current Strom, mit dem der Leiter beaufschlagt wird
     * @param width total Width of the conductor
     * @param height total height of the conductor
     * @param centerPoint Position of the center Point
     * @param sigma conductivity
     * @param xDiscr determines the discretization of the wire
     * @param yDiscr determines the discretization of the wire
     * @param w conductor for referenz
     */
    public ConductorF(NComplex current, double width, double height,
            Point2D centerPoint,
            double sigma, Discretization xDiscr, Discretization yDiscr, PhysicalConductor w) {
        super(current);
        this.conductor = w;
        this._centerPoint = centerPoint;
        _width = width;
        _height = height;
        _sigma = sigma;
        // The point lists are read once here. createGroupRectangles later builds the grid from
        // them together with _centerPoint, _width and _height.
        _xDiscr = xDiscr.getDiscretizationValues();
        _yDiscr = yDiscr.getDiscretizationValues();
    }

    /**
     * This is a zero-size conductor with zero current and no discretization points. A grid built
     * from it would contain no rectangles.
     */
    public ConductorF(double sigma, PhysicalConductor w) {
        super(new NComplex(0.0F));
        this.conductor = w;
        this._centerPoint = new Point2D.Double(0,0);
        _width = 0.0;
        _height = 0.0;
        _sigma = sigma;
        _xDiscr = new ArrayList<>();
        _yDiscr = new ArrayList<>();
    }

    /**
     * For a conductor with <code>discritization</code> sub blocks
     * we will need the length of the central block
     *
     * @param totalWidth for the complete space of the conductor
     * @param discritization discretization steps in one direction
     * @return an appropiate size of central block range
     */
    static double getCenterBlockLengthFromTotalLength(double totalWidth, int discritization) {
        // Discritization 3 gives harmonicRow 1.75, so a total width of 11 yields a central block
        // of 4. For n of 1 or more the result lies above a third and at most half of totalWidth.
        // For n of 0 or less, totalWidth is returned.
        return totalWidth / (1 + harmonicRow(discritization));
    }

    /**
     * Errechne die Summe 2^-i fuer i im
     * Bereich 0..n-1.
     *
     * @param n Anzahl der Glieder
     * @return Summe der Glieder
     */
    static double harmonicRow(int n) {
        // The sum 1 + 1/2 + 1/4 + ... stays below 2 for any n and is 0 for n of 0 or less.
        double returnValue = 0.0, doubleMe = 1.0;
        for (int i = 0; i < n; i++) {
            returnValue += 1.0 / doubleMe;
            doubleMe *= 2;
        }
        return returnValue;
    }

    @Override
    void paint(Graphics2D graphics) {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    double getTotalWidth() {
        return _width;
    }

    @Override
    double getTotalHeight() {
        return _height;
    }

    public Point2D getCenterPoint() {
        return _centerPoint;
    }
}

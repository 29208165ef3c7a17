package gecko.geckomagnetics.foilwindings;

import gecko.geckomathlibrary.NComplex;

import java.awt.Color;
import java.awt.geom.Point2D;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * Ein <code>ConductorRectangle</code> ist ein Teilrechteck eines Conductors,
 * fuer das Strom und Leistung berechnet werden
 */
public class ConductorRectangle extends AbstractModelRectangle implements ResultsRectangle {

    final double _width;

    final double _height;

    public final Point2D _centerPoint;

    private Color _currentColor = Color.white;

    /**
     * Welche Rechtecke spiegeln unser Rechteck
     */
    public ArrayList<MirroredRectangle> _myMirrors = new ArrayList<>();

    /**
     * Komplexer Strom im Rechteck, in A.
     */
    NComplex _calculatedCurrent;

    /**
     * Welche Leistung wird im Rechteck umgesetzt?
     */
    NComplex _complexPower;

    /**
     * Welche Leistungsdichte wird im Rechteck umgesetzt?
     */
    NComplex _complexPowerDensity;

    /**
     * Komplexe Stromdichte im Rechteck
     */
    public NComplex _calculatedCurrentDensity;

    private NComplex _powerDensity;

    // Der zum Rechteck gehoerige Leiter
    public AbstractConductor _parentConductor;

    /**
     * Wieviel Leistung setzt der Wire in diesem Rechteck um? in W. rein reell.
     */
    double _conductionLosses;

    /**
     * Simulationsergebnisse dieses Rechtecks
     */
    public final List<SimulationResult> _simulation_results = new ArrayList<>();

    /**
     * Constructor
     *
     * @param parentConductor Parent-Leiter, der diesem Rechteck zugeordnet wird
     * @param centerPoint Central Point of Conductor
     * @param width outer width
     * @param height outer height
     */
    public ConductorRectangle(AbstractConductor parentConductor,
            Point2D centerPoint,
            double width,
            double height) {
        _centerPoint = centerPoint;
        _width = width;
        _height = height;
        _parentConductor = parentConductor;
    }

    @Override
    Color getBackgroundColor() {
        // A null color falls back to white. The field starts as white.
        if (_currentColor != null) {
            return _currentColor;
        } else {
            return Color.WHITE;
        }
    }

    /**
     * Welche Flaeche hat dieses Rechteck?
     *
     * @return Rechteckflaeche in mm2
     */
    public double getArea() {
        return _width * _height;
    }

    /**
     * Setzt die Faerbung des Rechtecks anhand eines normalisierten Wertes.
     *
     * @param powerDensity Leistungsdichte, deren Realteil die Farbe bestimmt
     * @param minValue unterer Wert fuer die Normalisierung
     * @param maxValue oberer Wert fuer die Normalisierung
     */
    void setColoredValue(NComplex powerDensity, double minValue, double maxValue) {
        _powerDensity = powerDensity;
        // The normalized real part maps to hue 0.3 at minValue, 0.6 midway and 0.9 at maxValue.
        // Equal bounds divide by zero. Values outside the range leave that hue span, and
        // getHSBColor uses only the fractional part of the hue.
        double normalized = (powerDensity.getRe()- minValue) / (maxValue - minValue);
        float colorValue = (float) (0.3 + 0.6 * normalized);
        _currentColor = Color.getHSBColor(colorValue, 1.0f, .9f);
    }

    /**
     * Get resistance, in mOhm
     *
     * @return resistance in mOhm
     */
    public double calculateResistance() {
        // The factor 1000 scales the result to mOhm. Area 2 mm^2 with conductivity 5 gives 100.
        // Zero area or zero conductivity yields infinity.
        return 1000 / (getArea() * getConductivity());
    }

    public double getConductivity() {
        return getParentConductor().getConductivity();
    }

    /**
     * Berechnen der gesamten, komplexen Leistung in diesem Rechteck
     *
     * @param voltage anliegende Spannung im Rechteck
     */
    void calculateComplexPower(NComplex voltage) {
        // Komplex Konjungierter zur Berechnung von u*i*
        NComplex iConjugate = new NComplex(_calculatedCurrent.getRe(), - _calculatedCurrent.getIm());
        // S = U * conj(I). setCurrentValue must have been called first, or _calculatedCurrent is
        // null.
        _complexPower = voltage.multiply(iConjugate);
        // Both parts are divided by the same area that getArea returns, in mm^2.
        _complexPowerDensity = new NComplex(_complexPower.getRe()/ getArea(),_complexPower.getIm() / getArea());
    }

    void setCurrentValue(NComplex calcCurrent) {
        _calculatedCurrent = calcCurrent;
        // The factor 1e6 turns a per mm^2 value into a per m^2 value, so 2 A in 4 mm^2 gives 5e5.
        _calculatedCurrentDensity = new NComplex(1e6* calcCurrent.getRe() / getArea(),1e6* calcCurrent.getIm() / getArea());
    }

    @Override
    public String toString() {
        return "\nRectangle center + " + _centerPoint + " width " + _width + " height " + _height;
    }

    @Override
    public Point2D getCenterPoint() {
        return _centerPoint;
    }

    @Override
    public double getWidth() {
        return _width;
    }

    @Override
    public double getHeight() {
        return _height;
    }

    @Override
    ConductorRectangle getOriginalRectangle() {
        return this;
    }

    /**
     * For all mirrors that are given in mirrorPlane, create a mirrored rectangle
     *
     * @param mirrorPlane Plane in which we want to create mirrored rectangles
     * @return list of created Mirrors
     */
    Collection<MirroredRectangle> createMirrorOfAllRectangles(AbstractMirrorPlane mirrorPlane, TwoDSolver solver) {
        List<MirroredRectangle> returnValue = new ArrayList<>();
        // The factory may return null, and such mirrors are skipped.
        MirroredRectangle origMirrored = MirroredRectangle.mirroredRectangleFabric(this, mirrorPlane, solver);
        if (origMirrored != null) {
            returnValue.add(origMirrored);
        }
        // and all it's mirrors as well
        for (MirroredRectangle mir : _myMirrors) {
            assert mir != null;
            MirroredRectangle mirrored = MirroredRectangle.mirroredRectangleFabric(mir, mirrorPlane, solver);
            if (mirrored != null) {
                returnValue.add(mirrored);
            }
        }
        // New mirrors are appended after the loop, not while _myMirrors is being iterated. One
        // plane can at most double the list: one existing mirror gives up to two new ones, three
        // in total.
        _myMirrors.addAll(returnValue);
        return returnValue;
    }

    public double getHeightM() {
        // Sizes are kept in mm, and the M getters divide by 1000 to give meters.
        return _height / 1000;
    }

    public double getWidthM() {
        return _width / 1000;
    }

    /**
     * Make a copy of this rectangle.
     * 
     * @return an unregistered Conductor rectangle
     */
    public ConductorRectangle copy() {
        // The copy gets its own center point but shares the result entries, mirrors and complex
        // values. It is not added to the parent's _subRectangles, and _powerDensity and
        // _conductionLosses are not carried over.
        ConductorRectangle copyConductorRectangle = new ConductorRectangle(getParentConductor(), 
                new Point2D.Double(_centerPoint.getX(), _centerPoint.getY()), _width, _height);
        copyConductorRectangle._simulation_results.addAll(_simulation_results);
        copyConductorRectangle._myMirrors.addAll(_myMirrors);
        copyConductorRectangle._calculatedCurrent = _calculatedCurrent;
        copyConductorRectangle._calculatedCurrentDensity = _calculatedCurrentDensity;
        copyConductorRectangle._complexPower = _complexPower;
        copyConductorRectangle._complexPowerDensity = _complexPowerDensity;
        copyConductorRectangle._currentColor = _currentColor;
        return copyConductorRectangle;
    }

    public AbstractConductor getParentConductor() {
        return _parentConductor;
    }

    public Color getCurrentColor() {
        return _currentColor;
    }

    public NComplex getCalculatedCurrent() {
        return _calculatedCurrent;
    }

    public NComplex getComplexPower() {
        return _complexPower;
    }

    public NComplex getComplexPowerDensity() {
        return _complexPowerDensity;
    }

    public NComplex getCalculatedCurrentDensity() {
        return _calculatedCurrentDensity;
    }

    public NComplex getPowerDensity() {
        return _powerDensity;
    }

    public double getConductionLosses() {
        return _conductionLosses;
    }
}

/*
 * Holds a conductor's complex total current and the sub-rectangles it is split into. Subclasses
 * supply the conductivity, size and linked conductor, and fill the rectangle list.
 */
package gecko.geckomagnetics.foilwindings;

import gecko.geckomagnetics.windings.Conductor;
import gecko.geckomathlibrary.NComplex;

import java.util.ArrayList;
import java.util.List;

/**
 * Base class for Conductors with current inside
 */
public abstract class AbstractConductor extends AbstractTwoDModelObject {

    NComplex _totalCurrent;

    /**
     * Liste der Subrechtecke
     */
    public final List<ConductorRectangle> _subRectangles = new ArrayList<>();

    AbstractConductor(NComplex totalCurrent) {
        _totalCurrent = totalCurrent;
    }
    
    public abstract Conductor getConductor();

    abstract double getConductivity();

    abstract double getTotalWidth();

    abstract double getTotalHeight();

    public void setCurrent(NComplex totalCurrent) {
        _totalCurrent = totalCurrent;
    }
    
    /**
     * Returns the magnitude of the complex current, so the current passed in must not be null.
     */
    public double getAbsCurrent() {
        return _totalCurrent.abs();
    }
}

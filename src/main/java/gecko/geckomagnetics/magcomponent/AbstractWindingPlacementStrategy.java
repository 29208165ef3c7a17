package gecko.geckomagnetics.magcomponent;

import gecko.geckomagnetics.BobbinDimensions;
import gecko.geckomagnetics.windings.Conductor;
import gecko.geckomagnetics.windings.Winding;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 *
 * implementations of this class define different routines to place windings for
 * inductors with gaps and also coupled inductors (like in integrated magnetics
 * solutions)
 */
public abstract class AbstractWindingPlacementStrategy {

    public final BobbinDimensions _bobbinDimensions;
    public final List<Integer> numberOfTurns;
    public List<Winding> windings;

    /**
     * additional conductor objects placed together with the windings
     */
    private ArrayList<Conductor> additionalObjects = new ArrayList<Conductor>();

    /**
     * Appends in the given order and keeps duplicates. A null collection throws
     * NullPointerException from ArrayList.addAll.
     */
    public void addAdditionalObjects(Collection<? extends Conductor> objects) {
        additionalObjects.addAll(objects);
    }

    /**
     * this is the main routine to place a coil and its windings into the window
     * of a core with bobbin. The previously parsed parameters such as number of
     * turns and spacings in turns need to be in the same order
     */
    public abstract void placeAllWindings(final MagneticComponent core);

    public AbstractWindingPlacementStrategy(BobbinDimensions bobbinDimensions, List<Integer> numberOfTurns, List<Winding> windings) {
        _bobbinDimensions = bobbinDimensions;
        // Both lists are copied here, so later changes to the caller's lists are not seen. The
        // Winding objects themselves are shared, and windings can still be reassigned.
        this.numberOfTurns = new ArrayList<Integer>(numberOfTurns);
        this.windings = new ArrayList<Winding>(windings);
    }

    /**
     * additional string params such as insulation thicknesses
     */
    public final Map<String, String> stringParams = new HashMap<>();

}

package gecko.geckomagnetics.magcomponent.windingplacement;

import gecko.geckomagnetics.cores.UniqueLeg;
import gecko.geckomagnetics.windings.Conductor;
import gecko.geckomagnetics.windings.WindingAbstract;

import java.awt.geom.Rectangle2D;
import java.util.List;
import java.util.Map;

import javax.script.ScriptException;

/**
 * A winding placement that returns the conductors of each core leg as a list, instead of filling
 * the lists of a magnetic component. The WindingManager hands each leg's list on to its sections.
 */
public interface IListBasedWindingPlacement {

    /**
     * Places the windings that belong to one leg.
     *
     * @param window  the core window, with its corner at the origin
     * @param leg     the leg whose windings are placed
     * @param isUtype true for U cores, whose window lies between two legs that both carry windings
     * @return the placed conductors of this leg
     * @throws ScriptException if a scripted placement fails
     */
    public List<Conductor> place(Rectangle2D.Double window, UniqueLeg leg, boolean isUtype) throws ScriptException;

    /**
     * Returns the windings as the terminals see them, with parallel windings counted once.
     *
     * @return the logical windings
     */
    public List<WindingAbstract> getLogicalWindings();

    /**
     * Returns the number of turns of each winding, keyed by the winding's caption.
     *
     * @return caption to number of turns
     */
    public Map<String, Integer> getWindingsAndTurns();

}

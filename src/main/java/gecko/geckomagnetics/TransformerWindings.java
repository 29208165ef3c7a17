package gecko.geckomagnetics;

import gecko.geckomagnetics.windings.Conductor;
import gecko.geckomagnetics.windings.Winding;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

/**
 * Datamodel to configure the layers or multiple strand position in the different windings, used to configure
 * specifically the transformer
 */
public class TransformerWindings {

    /**
     * Inner conductors, one list per winding
     */
    private LinkedList<List<Conductor>> innerWindingsList = new LinkedList<>();

    /**
     * Outer conductors, one list per winding
     */
    private LinkedList<List<Conductor>> outerWindingsList = new LinkedList<>();

    private List<Conductor> allWindings = new ArrayList<>();

    //fields for gap and resistance calculation
    private int numberOfLayersPrimary;
    private int numberOfLayersSecondary;
    private int windingsPerLayerPrimary;
    private int windingsPerLayerSecondary;
    private int NoLayersInterleaved;
    private int totalWindingsPrimary;
    private int totalWindingsSecondary;
    private Winding primary;
    private Winding secondary;

    /**
     * Returns the number of primary turns in interleaved mode: the number of interleaved
     * layers times the primary windings per layer
     *
     *@return the primary quantum (in interleaved mode)
     */
    public int getPrimaryQuantum() {
        // Example: 2 interleaved layers with 10 primary windings per layer give 20.
        return NoLayersInterleaved*windingsPerLayerPrimary;
    }

    /**
     * Returns the primary quantum scaled by the secondary to primary turns ratio, rounded
     *
     *@return the secondary quantum (in interleaved mode)
     */
    public int getSecondaryQuantum() {
        // The arithmetic is done in double to avoid integer division before rounding. Example: 40
        // primary, 20 secondary and a quantum of 20 give 10. With totalWindingsPrimary at 0 the
        // quotient is NaN, which rounds to 0, or infinite, which saturates at the int limit.
        double retValue = totalWindingsSecondary*1.0/(totalWindingsPrimary*1.0)*(getPrimaryQuantum()*1.0);
        retValue = Math.round(retValue);
        return (int) retValue;
    }

    /**
     * Configuration with a single secondary winding
     */
    public TransformerWindings() {
        // One secondary means two lists in each of the inner and outer lists.
        this(1);
    }

    /**
     * An empty windings configurations with so many inner or outer ones
     *
     * @param number_of_secondary_windings the number of secondary windings; one more list
     *                                     is created for the primary
     */
    public TransformerWindings(int number_of_secondary_windings) {
        innerWindingsList = new LinkedList<>();
        outerWindingsList = new LinkedList<>();
        // Creates n + 1 empty lists in each of the inner and outer lists.
        for (int i = 0; i < number_of_secondary_windings+1; i++) {
            innerWindingsList.add(i, new LinkedList<>());
            outerWindingsList.add(i, new LinkedList<>());
        }
    }

    /**
     * clears the inner and outer windings configuration
     */
    public void clear() {
        // Removes the per-winding lists themselves. Afterwards clean(index) throws, and the
        // positional add methods can only insert at position 0 first.
        innerWindingsList.clear();
        outerWindingsList.clear();
    }

    /**
     * Replaces the inner and outer lists at the given index with empty ones
     *
     * @param index the winding index
     */
    public void clean(int index) {
        // Fresh lists replace the old ones, so lists obtained earlier keep their contents. index
        // must be below the current size.
        List<Conductor> innerList = new LinkedList<>();
        List<Conductor> outerList = new LinkedList<>();
        innerWindingsList.set(index, innerList);
        outerWindingsList.set(index, outerList);
    }

    /**
     * Appends a list to the inner windings list
     *
     * @param windings the list to append
     */
    public void addInnerWindings(List<Conductor> windings) {
        innerWindingsList.add(windings);
    }

    /**
     * Appends a list to the outer windings list
     *
     * @param windings the list to append
     */
    public void addOuterWindings(List<Conductor> windings) {
        outerWindingsList.add(windings);
    }

    /**
     * Adds the conductors to the inner list at the given position, or inserts the list there
     * if the position does not exist
     *
     * @param windings the conductors to add
     */
    public void addInnerWindings(int position, List<Conductor> windings) {
        try {
            // An existing list gets the conductors copied in. When position equals the size, the
            // given list itself is stored, so later changes to it show here. A position beyond the
            // size makes the fallback insert throw as well.
            innerWindingsList.get(position).addAll(windings);
        } catch(IndexOutOfBoundsException ioobe) {
            // No list at this position yet
            innerWindingsList.add(position, windings);
        }

    }

    /**
     * Adds the conductors to the outer list at the given position, or inserts the list there
     * if the position does not exist
     * @param windings the conductors to add
     */
    public void addOuterWindings(int position, List<Conductor> windings) {
        try {
            // Follows the same rules as addInnerWindings(int, List).
            outerWindingsList.get(position).addAll(windings);
        } catch(IndexOutOfBoundsException ioobe) {
            // No list at this position yet
            outerWindingsList.add(position, windings);
        }
    }

    /**
     * Returns the inner windings list
     * @return the actual inner windings
     */
    public LinkedList<List<Conductor>> getInnerWindingsList() {
        // The live list is returned, so changes by the caller alter this configuration.
        return innerWindingsList;
    }

    /**
     * Returns the outer windings list
     * @return the actual outer windings
     */
    public LinkedList<List<Conductor>> getOuterWindingsList() {
        return outerWindingsList;
    }

    public int getNumberOfLayersPrimary() {
        return numberOfLayersPrimary;
    }

    public void setNumberOfLayersPrimary(int numberOfLayersPrimary) {
        this.numberOfLayersPrimary = numberOfLayersPrimary;
    }

    public int getNumberOfLayersSecondary() {
        return numberOfLayersSecondary;
    }

    public void setNumberOfLayersSecondary(int numberOfLayersSecondary) {
        this.numberOfLayersSecondary = numberOfLayersSecondary;
    }

    public int getWindingsPerLayerPrimary() {
        return windingsPerLayerPrimary;
    }

    public void setWindingsPerLayerPrimary(int windingsPerLayerPrimary) {
        this.windingsPerLayerPrimary = windingsPerLayerPrimary;
    }

    public int getWindingsPerLayerSecondary() {
        return windingsPerLayerSecondary;
    }

    public void setWindingsPerLayerSecondary(int windingsPerLayerSecondary) {
        this.windingsPerLayerSecondary = windingsPerLayerSecondary;
    }

    public int getNoLayersInterleaved() {
        return NoLayersInterleaved;
    }

    public void setNoLayersInterleaved(int NoLayersInterleaved) {
        this.NoLayersInterleaved = NoLayersInterleaved;
    }

    public int getTotalWindingsPrimary() {
        return totalWindingsPrimary;
    }

    public void setTotalWindingsPrimary(int totalWindingsPrimary) {
        this.totalWindingsPrimary = totalWindingsPrimary;
    }

    public int getTotalNumberSecondary() {
        return totalWindingsSecondary;
    }

    public void setTotalWindingsSecondary(int totalNumberSecondary) {
        this.totalWindingsSecondary = totalNumberSecondary;
    }

    public Winding getPrimary() {
        return primary;
    }

    public void setPrimary(Winding primary) {
        this.primary = primary;
    }

    public Winding getSecondary() {
        return secondary;
    }

    public void setSecondary(Winding secondary) {
        this.secondary = secondary;
    }
}

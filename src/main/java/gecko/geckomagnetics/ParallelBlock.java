package gecko.geckomagnetics;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * Class to ease the calculation of r1||r2 etc.
 */
public class ParallelBlock {
    /**
     * Creates a new ParallelBlock instance.
     *
     * @param first first resistor value
     * @param rest  further resistor values (same as add())
     * @return ParallelBlock instance
     */
    public static ParallelBlock of(final double first, final double... rest) {
        final ParallelBlock p = new ParallelBlock();
        p.add(first);
        for (int i = 0; i < rest.length; i++) {
            p.add(rest[i]);
        }
        return p;
    }

    /**
     * Kept in insertion order; duplicate values are allowed and each one counts as its own branch.
     */
    List<Double> rs = new ArrayList<>();

    /**
     * Adds a new entry. Note: right now there is no limitation to 2!
     *
     * @param r Resistor value which will be added to list of rs.
     * @return this instance
     */
    public ParallelBlock add(double r) {
        rs.add(r);
        return this;
    }


    /**
     * Adds a new entry. Same as add() with Collection
     *
     * @param rs List of resistors to be added at once
     * @return this instance
     */
    public ParallelBlock add(Collection<Double> rs) {
        // append this set of resistors to our list
        this.rs.addAll(rs);
        return this;
    }

    /**
     * Takes all the resistors in the list and calculates
     * the resulting resistance.
     *
     * @return result of parallel circuit
     */

    public double getTot() {
        double invsum = 0.;
        for (final Double r : rs) {
            // Zero entries are skipped instead of adding an infinite conductance, so of(10, 0)
            // yields 10 rather than 0.
            if (r != 0.) invsum += 1 / r; // don't +inf to summ
        }
        // Example: of(10, 10) gives 1 / (0.1 + 0.1) = 5. With no entries, or only zeros, invsum
        // stays 0 and the result is positive infinity.
        return (1. / invsum);
    }
}

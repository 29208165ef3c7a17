/*
 * Immutable integer range with a fixed flag, shaped like DoubleRange but with no way to list its
 * values.
 */
package gecko.geckomagnetics.gui.guielements;

/**
 * Single value if fixed is true
 * Range [min, max]
 * Increment 'delta'
 */
public class IntegerRange {
    public final int min;
    public final int max;
    public final int delta;
    public final boolean fixed;

    public IntegerRange(int min, int max, int delta, boolean fixed) {
        this.min = min;
        this.max = max;
        this.delta = delta;
        this.fixed = fixed;
    }

    public IntegerRange(int min)
    {
        // Single-value form: max and delta are set to zero and fixed to true.
        this(min, 0,0, true);
    }

    /**
     * Fixed ranges compare only min, so new IntegerRange(5) equals any fixed range with min 5
     * whatever its max; non-fixed ranges compare min, max and delta.
     */
    public boolean equals(IntegerRange range)
    {
        if (this.fixed==range.fixed)
        {
            if (!this.fixed)
            {
                return ((this.min==range.min) &&
                        (this.max==range.max) &&
                        (this.delta==range.delta));
            }
            else
            {
                return (this.min==range.min);
            }
        }
        else
        {
            // A fixed and a non-fixed range are never equal, even when their min values match.
            return false;
        }
    }

    @Override
    public String toString() {
        // For example 1 to 10 in steps of 2, not fixed, prints [1,10]@2 false.
        return String.format("[%d,%d]@%d %b", min, max, delta, fixed);
    }
}

package gecko.geckomagnetics.gui.guielements;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * Single value if fixed is true
 * Range [min, max]
 * Increment 'delta'
 */
public class DoubleRange
{
    public final double min;
    public final double max;
    public final double delta;
    public final boolean fixed;

    @Override
    public String toString() {
        // %2.2g keeps two significant digits, so 1234 prints as 1.2e+03.
        if (fixed)
        {
        	return String.format( "%2.2g", min );
        }
        else
        {
        	return String.format( "%2.2g...%2.2g, %2.2g", min, max, delta );
        }
    }

    public DoubleRange( double min, double max, double delta, boolean fixed )
    {
        this.min = min;
        this.max = max;
        this.delta = delta;
        this.fixed = fixed;
    }

    public DoubleRange( double min )
    {
        this( min, 0, 0, true );
    }

    public Double getFirst()
    {
        return min;
    }

    /**
     * A fixed range yields only min. Otherwise it yields n = floor((max - min) / delta) + 1 values,
     * allowing for floating-point rounding in the quotient,
     * from min upward. For example, 0, 1 and 0.25 give 0, 0.25, 0.5, 0.75 and 1.0.
     */
    public List<Double> getValues()
    {
        if (fixed)
        {
            return Collections.singletonList( getFirst() );
        }
        else
        {
            int n = (int) ((max - min) / delta + 1e-9) + 1;
            Double[] ret = new Double[n];
            for (int i = 0; i < n; i++)
            {
                ret[i] = min + i * delta;
            }
            return Arrays.asList( ret );
        }
    }

    /**
     * This overloads rather than overrides Object.equals. Fixed ranges compare min only, because
     * max and delta are ignored for them.
     */
    public boolean equals( DoubleRange range )
    {
        if (this.fixed == range.fixed)
        {
            if (!this.fixed)
            {
                return ((this.min == range.min) &&
                        (this.max == range.max) &&
                        (this.delta == range.delta));
            }
            else
            {
                return (this.min == range.min);
            }
        }
        else
        {
            return false;
        }
    }
}

package gecko.geckomagnetics.foilwindings;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Ein <code>ConstantDiscretizationStrategy</code> nutzt eine konstante
 * Diskretisierung.
 */
public class ConstantDiscretizationStrategy extends Discretization {

    private final List<Double> _array = new ArrayList<>();

    /**
     * Create a constant discretization strategy
     *
     * @param numberDiscr number of discretisations, values below 1 are treated as 1
     */
    public ConstantDiscretizationStrategy(int numberDiscr) {
        // Values below 1 become 1, which gives just 0 and 1. numberDiscr 4 gives 0, 0.25, 0.5,
        // 0.75, 1, and the last value is i/i, exactly 1.0.
        int moreThanZeroDiscretization = Math.max(1, numberDiscr);
        for (int i = 0; i < moreThanZeroDiscretization + 1; i++) {
            _array.add(i * 1.0 / moreThanZeroDiscretization);
        }
    }

    @Override
    public List<Double> getDiscretizationValues() {
        testDiscretizationValidity(_array);
        // This returns a read-only view, so callers cannot change the points.
        return Collections.unmodifiableList(_array);
    }
}

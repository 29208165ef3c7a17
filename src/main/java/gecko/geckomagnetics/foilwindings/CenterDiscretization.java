package gecko.geckomagnetics.foilwindings;

import java.util.ArrayList;
import java.util.List;

/**
 * Ein <code>CenterDiscretization</code> liefert Daten fuer eine Verdichtung
 * in der Mitte.
 */
public class CenterDiscretization extends Discretization {

    List<Double> _array = new ArrayList<>();

    /**
     * Create a center discretization strategy
     *
     * @param numberDiscr 2 means 3 points: 0.0,0.5,1.0
     */
    public CenterDiscretization(int numberDiscr) {
        // Zunaechst eine konstante Diskretisierung
        List<Double> constantList = new ConstantDiscretizationStrategy(numberDiscr).getDiscretizationValues();
        for (double x : constantList) {
            // The mapping keeps 0, 0.5 and 1 fixed and pulls other points toward the middle. For
            // numberDiscr 4 this gives 0, 0.375, 0.5, 0.625, 1.
            _array.add(getCenterDenseCoordinate(x));
        }
    }

    @Override
    List<Double> getDiscretizationValues() {
        testDiscretizationValidity(_array);
        return _array;
    }

    /**
     * Get center dense coordinate for 0.0 <= x <= 1.0
     *
     * @param x original coordinate position
     * @return dense position
     */
    public double getCenterDenseCoordinate(double x) {
        if (x >= .5) {
            return 2 * (x - 0.5) * (x - 0.5) + 0.5;
        } else {
            return -2 * (x - 0.5) * (x - 0.5) + 0.5;
        }
    }
}

package gecko.geckomagnetics.foilwindings;

import java.util.ArrayList;
import java.util.List;

/**
 * Ein <code>BorderDiscretization</code> liefert Daten fuer eine Verdichtung
 * an den Seiten.
 */
public class BorderDiscretization extends Discretization {

    List<Double> _array = new ArrayList<>();

    /**
     * Create a border discretization strategy
     *
     * @param numberDiscr 2 means 3 points: 0.0,0.5,1.0
     */
    public BorderDiscretization(int numberDiscr) {
        // Zunaechst eine konstante Diskretisierung
        List<Double> constantList = new ConstantDiscretizationStrategy(numberDiscr).getDiscretizationValues();
        for (double x : constantList) {
            // The mapping is applied three times. Each pass keeps 0, 0.5 and 1 fixed and pushes
            // other points toward the nearer border. For numberDiscr 4 this gives 0, 0.0415, 0.5,
            // 0.9585, 1.
            _array.add(getBorderDenseCoordinate(getBorderDenseCoordinate(getBorderDenseCoordinate(x))));
        }
    }

    @Override
    List<Double> getDiscretizationValues() {
        testDiscretizationValidity(_array);
        return _array;
    }

    /**
     * Get border dense coordinate for 0.0 <= x <= 1.0
     *
     * @param x original coordinate position
     * @return dense position
     */
    public double getBorderDenseCoordinate(double x) {
        if (x >= .5) {
            return 0.5 + Math.sqrt((x - 0.5) / 2);
        } else {
            return 0.5 - Math.sqrt((0.5 - x) / 2);
        }
    }
}

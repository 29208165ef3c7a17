package gecko.geckomagnetics.foilwindings;

import java.util.List;

/**
 * Eine <code>Discretization</code> enthält eine Strategie zu Discretisieren,
 * also in Felder zu teilen
 */
public abstract class Discretization {

    /**
     * Rechnet die Diskretisierungskoordinten im Bereich
     * 0 <= x <= 1
     * aus
     * @return Liste mit den Koordinaten 
     */
    abstract List<Double> getDiscretizationValues();
    
    void testDiscretizationValidity(List<Double> array) {
        // These checks run only with assertions enabled: the first value must be exactly 0.0, the
        // last exactly 1.0, and the values strictly rising.
        assert array.get(0) == 0.0;
        assert array.get(array.size() - 1) == 1.0;
        double oldValue = -1.0;
        for (double rising : array) {
            assert rising > oldValue;
            oldValue = rising;
        }
    }
}

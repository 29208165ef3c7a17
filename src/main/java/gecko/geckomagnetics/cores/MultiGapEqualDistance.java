/*
 * Places a core leg's center air gaps from the "gap", "n" and "dag" parameters, spread evenly over
 * the window height from getHwParam, with positions symmetric about 0.
 */
package gecko.geckomagnetics.cores;

import gecko.geckomagnetics.AirGap;
import gecko.geckomagnetics.AirGapWithYPos;
import gecko.geckomagnetics.CoreLeg;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public interface MultiGapEqualDistance {

    abstract double getHwParam();

    // Constructs the center air gaps, equally spaced over the window height
    default List<AirGap> createMultiAirgaps(Map<String, Double> _parameterMap, CoreLeg at) {
        double gapSize = _parameterMap.getOrDefault("gap", 0.0);
        int numGaps = _parameterMap.getOrDefault("n", 1.0).intValue();
        double dag = _parameterMap.getOrDefault("dag", 1.0);

        double hw = getHwParam();

        List<AirGap> _airGaps = new ArrayList<>();

        // Zero, negative or NaN gap size, or n == 0, yields an empty list.
        if (!(gapSize > 0.0) || numGaps == 0) {
            // no air gaps
            return _airGaps;
        }
        if (numGaps == 1) {
            _airGaps.add(new AirGapWithYPos(gapSize, at, 0.0));
        } else {

            // means we have several air gaps
            double yPos = dag - hw / 2 + gapSize / 2;
            _airGaps.add(new AirGapWithYPos(gapSize, at, yPos));

            // Example: hw 10, dag 1, gap 0.5, n 3 gives a start of -3.75 and a step of 4 - 0.25 =
            // 3.75, so the gaps sit at -3.75, 0 and 3.75.
            double distToNext = (hw - 2 * dag) / (numGaps - 1) - gapSize / (numGaps - 1);
            for (int i = 0; i < numGaps - 1; i++) {
                yPos += distToNext;
                _airGaps.add(new AirGapWithYPos(gapSize, at, yPos));
            }
        }
        return _airGaps;
    }
}

package gecko.ui.helpers;

import java.awt.Color;
import java.awt.Paint;
import java.util.AbstractList;
import java.util.List;

import org.jfree.chart.plot.DefaultDrawingSupplier;

/**
 * Sequences of distinct colours, e.g. one for each winding.
 */
public class ColorSequencer {

    private static final Paint[] PAINTS = DefaultDrawingSupplier.DEFAULT_PAINT_SEQUENCE;

    private ColorSequencer() {
    }

    /**
     * The chart colours in turn. Indices beyond either end wrap round: -1 gives the last colour.
     */
    public static List<Color> multi() {
        return new AbstractList<Color>() {
            @Override
            public Color get(int index) {
                return (Color) PAINTS[Math.floorMod(index, PAINTS.length)];
            }

            @Override
            public int size() {
                return PAINTS.length;
            }
        };
    }
}

package gecko.ui.helpers;

import java.awt.Color;

/**
 * Maps a value, such as a loss density, to a colour.
 */
public interface ColorMapper {

    Color getColor(double value);

    /**
     * The colour at a position from 0 (lowest value) to 1 (highest value), as "#RRGGBB".
     */
    String getHexRGBStringFromNorm(double norm);
}

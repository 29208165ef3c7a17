package gecko.ui.helpers;

import java.awt.Color;

/**
 * Blends on a logarithmic scale: the position of a value is ln(value - min + 1) / ln(max - min + 1),
 * so the values min - 1 + factor^i, with factor^(N-1) = max - min + 1, lie evenly spaced.
 */
public class ColorMapperTwoColorLog extends ColorMapperTwoColor {

    public ColorMapperTwoColorLog(double min, double max, Color minColor, Color maxColor) {
        super(min, max, minColor, maxColor);
    }

    @Override
    protected double norm(double value) {
        return Math.log(value - min + 1) / Math.log(max - min + 1);
    }
}

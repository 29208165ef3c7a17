package gecko.ui.helpers;

import java.awt.Color;

/**
 * Blends linearly from the colour of the minimum to the colour of the maximum. Values outside the
 * range get the colour of the nearer end; an empty range gives the minimum's colour.
 */
public class ColorMapperTwoColor implements ColorMapper {

    protected final double min;
    protected final double max;
    private final Color minColor;
    private final Color maxColor;

    public ColorMapperTwoColor(double min, double max, Color minColor, Color maxColor) {
        this.min = min;
        this.max = max;
        this.minColor = minColor;
        this.maxColor = maxColor;
    }

    /**
     * Position of the value in the range, from 0 to 1 before clamping.
     */
    protected double norm(double value) {
        return (value - min) / (max - min);
    }

    @Override
    public Color getColor(double value) {
        return colorFromNorm(max > min ? norm(value) : 0);
    }

    @Override
    public String getHexRGBStringFromNorm(double norm) {
        Color c = colorFromNorm(norm);
        return String.format("#%02X%02X%02X", c.getRed(), c.getGreen(), c.getBlue());
    }

    private Color colorFromNorm(double norm) {
        // NaN, for example from a zero conductor area, counts as the minimum.
        double n = Double.isNaN(norm) ? 0 : Math.max(0, Math.min(1, norm));
        return new Color(blend(minColor.getRed(), maxColor.getRed(), n),
                blend(minColor.getGreen(), maxColor.getGreen(), n),
                blend(minColor.getBlue(), maxColor.getBlue(), n));
    }

    private static int blend(int from, int to, double n) {
        return (int) Math.round(from + (to - from) * n);
    }
}

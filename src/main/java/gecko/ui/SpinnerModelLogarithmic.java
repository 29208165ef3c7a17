package gecko.ui;

import javax.swing.SpinnerNumberModel;

/**
 * Number spinner model that steps by a factor instead of an increment: with factor 2, the value 50
 * steps up to 100 and down to 25. The steps stop at the bounds.
 */
public class SpinnerModelLogarithmic extends SpinnerNumberModel {

    private final double factor;

    public SpinnerModelLogarithmic(double value, double minimum, double maximum, double factor) {
        super(value, minimum, maximum, factor);
        this.factor = factor;
    }

    @Override
    public Double getValue() {
        return ((Number) super.getValue()).doubleValue();
    }

    @Override
    public Object getNextValue() {
        return Math.min(getValue() * factor, ((Number) getMaximum()).doubleValue());
    }

    @Override
    public Object getPreviousValue() {
        return Math.max(getValue() / factor, ((Number) getMinimum()).doubleValue());
    }
}

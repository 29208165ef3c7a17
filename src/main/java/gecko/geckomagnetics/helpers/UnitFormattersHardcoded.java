package gecko.geckomagnetics.helpers;

import java.math.BigDecimal;
import java.math.MathContext;
import java.util.Locale;

/**
 * Formats SI values for display, with an SI prefix and three significant digits: 1.2e-6 H gives
 * "1.2 µH". Temperatures are in °C.
 */
public class UnitFormattersHardcoded {

    private static final String[] PREFIXES = {"f", "p", "n", "µ", "m", "", "k", "M", "G", "T"};
    private static final int LOWEST_EXPONENT = -15;

    private UnitFormattersHardcoded() {
    }

    /**
     * The value in the unit with an SI prefix and three significant digits.
     */
    public static String formatGeneral(double value, String unit) {
        return format(value, unit, 3);
    }

    private static String format(double value, String unit, int digits) {
        if (value == 0 || Double.isNaN(value) || Double.isInfinite(value)) {
            return (value == 0 ? "0" : String.valueOf(value)) + " " + unit;
        }
        BigDecimal rounded = new BigDecimal(value).round(new MathContext(digits));
        // decimal exponent of the leading digit, taken after rounding so that 999.9 becomes 1 k
        int exponent = rounded.precision() - rounded.scale() - 1;
        int engineering = Math.floorDiv(exponent, 3) * 3;
        engineering = Math.max(LOWEST_EXPONENT, Math.min(LOWEST_EXPONENT + 3 * (PREFIXES.length - 1), engineering));
        String mantissa = rounded.movePointLeft(engineering).stripTrailingZeros().toPlainString();
        return mantissa + " " + PREFIXES[(engineering - LOWEST_EXPONENT) / 3] + unit;
    }

    /**
     * Frequency in Hz, with six significant digits so that neighbouring harmonics stay apart:
     * 10050 Hz gives "10.05 kHz".
     */
    public static String formatF(double f) {
        return format(f, "Hz", 6);
    }

    public static String formatLength(double meters) {
        return formatGeneral(meters, "m");
    }

    public static String formatR(double ohms) {
        return formatGeneral(ohms, "Ω");
    }

    public static String formatL(double henry) {
        return formatGeneral(henry, "H");
    }

    public static String formatPower(double watts) {
        return formatGeneral(watts, "W");
    }

    public static String formatB(double tesla) {
        return formatGeneral(tesla, "T");
    }

    public static String formatI(double ampere) {
        return formatGeneral(ampere, "A");
    }

    public static String formatV(double volt) {
        return formatGeneral(volt, "V");
    }

    public static String formatPhi(double weber) {
        return formatGeneral(weber, "Wb");
    }

    public static String formatTemp(double celsius) {
        return String.format(Locale.ENGLISH, "%.1f °C", celsius);
    }

    /**
     * Volume given in m³, shown in mm³, cm³ or m³. Prefixes do not apply to cubed units, so they
     * are not used.
     */
    public static String formatVolume(double cubicMeters) {
        double v = Math.abs(cubicMeters);
        if (v != 0 && v < 1e-6) {
            return plain(cubicMeters * 1e9) + " mm³";
        } else if (v < 1e-3) {
            return plain(cubicMeters * 1e6) + " cm³";
        }
        return plain(cubicMeters) + " m³";
    }

    private static String plain(double value) {
        if (Double.isNaN(value) || Double.isInfinite(value)) {
            return String.valueOf(value);
        }
        return new BigDecimal(value).round(new MathContext(3)).stripTrailingZeros().toPlainString();
    }
}

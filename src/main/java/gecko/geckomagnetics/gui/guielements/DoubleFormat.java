/*
 * Switches between plain and exponent patterns, both built with English symbols so the decimal
 * separator is a dot. Long values are widened to double and take the same path. Parsing hands the
 * rest of the string to Double.parseDouble. getFactory wraps the format in a Swing NumberFormatter
 * for formatted text fields.
 */
package gecko.geckomagnetics.gui.guielements;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.FieldPosition;
import java.text.NumberFormat;
import java.text.ParsePosition;
import java.util.Arrays;
import java.util.Locale;

import javax.swing.text.DefaultFormatterFactory;
import javax.swing.text.NumberFormatter;

/**
 * Formatter for the display of double values.
 * Formats either in plain or in exponent notation depending on the magnitude of the value.
 */
public class DoubleFormat extends NumberFormat
{
    private DecimalFormat format;
    private DecimalFormat exponentFormat;

    public DoubleFormat(int fractionDigits)
    {
        // Builds patterns with fractionDigits optional digits: 3 gives 0.### and 0.###E0, so 1.5
        // prints as 1.5 with no trailing zeros.
        char[] fill = new char[fractionDigits];
        Arrays.fill(fill,'#');
        String hashes = new String(fill);
        this.format = new DecimalFormat("0."+hashes,DecimalFormatSymbols.getInstance(Locale.ENGLISH));
        this.exponentFormat = new DecimalFormat("0."+hashes+"E0",DecimalFormatSymbols.getInstance(Locale.ENGLISH));
    }

    @Override
    public StringBuffer format( double v, StringBuffer toAppendTo,
                                      FieldPosition pos )
    {
        double absV = Math.abs(v);
        // Zero is tested first because abs(0) <= 1E-3 would otherwise send it to the exponent
        // pattern and print 0E0; here it prints 0.
        if (v==0D)
        {
            return this.format.format(v,toAppendTo,pos);
        }
        else if (absV>=1E3 || absV<=1E-3)
        {
            return this.exponentFormat.format( v, toAppendTo, pos );
        }
        else
        {
            return this.format.format( v, toAppendTo, pos );
        }
    }

    @Override
    public StringBuffer format( long number, StringBuffer toAppendTo, FieldPosition pos )
    {
        return format( (double) number, toAppendTo, pos );
    }

    @Override
    public Number parse( String source, ParsePosition parsePosition )
    {
        int index = parsePosition.getIndex();
        try
        {
            // The whole remainder is parsed, so any trailing non-numeric text fails the parse
            // instead of stopping early; on success the index moves to the end.
            final String text = source.substring( index );
            final double value = Double.parseDouble( text );
            parsePosition.setIndex( index + text.length() );
            return value;
        }
        catch (NumberFormatException ex)
        {
            // On failure the error index marks where parsing began and null is returned to signal
            // the failure.
            parsePosition.setErrorIndex( index );
            return null;
        }
    }

    public static DefaultFormatterFactory getFactory(int fra)
    {
        DefaultFormatterFactory formatterFactory = new DefaultFormatterFactory( new NumberFormatter( new DoubleFormat( fra ) ) );
        return formatterFactory;
    }
}

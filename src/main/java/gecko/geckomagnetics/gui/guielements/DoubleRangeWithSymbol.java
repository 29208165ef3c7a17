/*
 * A DoubleRange copied field by field from another range and tagged with a symbol string.
 */
package gecko.geckomagnetics.gui.guielements;

public class DoubleRangeWithSymbol extends DoubleRange
{
    public final String _symbol;

    public DoubleRangeWithSymbol(String symbol, DoubleRange orig)
    {
        super( orig.min, orig.max, orig.delta,orig.fixed );
        this._symbol = symbol;
    }
}

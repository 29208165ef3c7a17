package gecko.geckomagnetics.gui.guielements;

import gecko.geckodb.xmlParserCoreShape.Dimension;

/**
 * Models the dimension of a geometry with a symbol,
 * a name and a value.
 */
public class DimensionField extends DimensionFieldValueLess {
    /**
     * Only the value is mutable; name, symbol and type are final in the parent.
     */
    public double valueOfSymbol;
    
    public DimensionField(String name, String symbol, double valueOfSymbol, Dimension.Type type) {
        super(name, symbol, type);
        this.valueOfSymbol = valueOfSymbol;
    }
    
    @Override
    public String toString()
    {
        return "Dimension field " + name + " " + symbol + " " + valueOfSymbol +  " " + type;
    }
    
    /**
     * Returns a fresh instance, so changing the copy's value leaves this one untouched.
     */
    public DimensionField copy()
    {
        return new DimensionField(name, symbol, valueOfSymbol, type);
    }
}

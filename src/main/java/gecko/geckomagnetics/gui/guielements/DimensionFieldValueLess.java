package gecko.geckomagnetics.gui.guielements;

import gecko.geckodb.xmlParserCoreShape.Dimension;

/**
 * An entry for a dimension of a geometry.
 * Its class holds its name, symbol and type.
 */
public class DimensionFieldValueLess {
    public final String name;
    public final String symbol;
    public final Dimension.Type type;

    /**
     * Name, symbol and type are fixed once set; DimensionField adds the mutable value on top.
     */
    public DimensionFieldValueLess(String name, String symbol, Dimension.Type type) {
        this.name = name;
        this.symbol = symbol;
        this.type = type;
    }

    @Override
    public String toString() {
        return displayString();
    }

    /**
     * @return Name and symbol formatted
     */
    public String displayString() {
        // Example: name "Width" and symbol "w" give "Width (w)". toString returns the same text.
        return String.format("%s (%s)", name, symbol);
    }

}

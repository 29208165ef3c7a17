package gecko.geckodb.xmlParserCoreShape;

/**
 * One dimension of a core or winding shape definition: its display name, the symbol that the
 * models and the value records use, and its type.
 */
public class Dimension {

    /**
     * NO_TYPE: a plain dimension. BOBBIN: a bobbin dimension taken from the bobbin records.
     * VARIABLE_GAP: an air gap (or gap count) that stays editable for cores from the database.
     */
    public enum Type {
        NO_TYPE, BOBBIN, VARIABLE_GAP
    }

    private final String name;
    private final String symbol;
    private final Type type;

    public Dimension(String name, String symbol, Type type) {
        this.name = name;
        this.symbol = symbol;
        this.type = type;
    }

    public String getName() {
        return name;
    }

    public String getSymbol() {
        return symbol;
    }

    public Type getType() {
        return type;
    }

    @Override
    public String toString() {
        return name + " (" + symbol + ")";
    }
}

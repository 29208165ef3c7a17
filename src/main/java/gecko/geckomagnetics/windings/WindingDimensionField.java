/*
 * Holds one named, symbol-labelled numeric winding dimension, tagged as an integer or as having no
 * type.
 */
package gecko.geckomagnetics.windings;

public class WindingDimensionField
{
	public String name;
	public String symbol;
	public double valueOfSymbol;
	Type type;

	public WindingDimensionField(String name, String symbol, double valueOfSymbol, Type type)
	{
		this.name = name;
		this.symbol = symbol;
		this.valueOfSymbol = valueOfSymbol;
		this.type = type;
	}

	public enum Type
	{
		INTEGER, NO_TYPE
	}
}

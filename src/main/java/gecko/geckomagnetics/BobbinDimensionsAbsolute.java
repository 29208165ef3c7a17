/*
 * Holds a bobbin with fixed height and width, so the window size passed to the getters has no
 * effect. Instances come either from explicit values or from a database bobbin entry, and isFromDB
 * reports which.
 */
package gecko.geckomagnetics;

import gecko.geckomagnetics.gui.Bobbins;
import gecko.geckomagnetics.gui.guielements.DimensionField;

public class BobbinDimensionsAbsolute implements BobbinDimensions
{
    public final double _bobbinHeight;
    public final double _bobbinWidth;
    public final String _bobbinName;
    private final boolean _fromDb;

    /**
     * Reads the "wb" and "hb" dimension fields as width and height, passes them in the
     * constructor's height-first order and marks the result as coming from the database.
     */
    public static BobbinDimensionsAbsolute fromDBBobbin(Bobbins bobbin)
    {
        String name = bobbin.name;
        double wb = ((DimensionField) bobbin.getDimensions().get("wb")).valueOfSymbol;
        double hb = ((DimensionField) bobbin.getDimensions().get("hb")).valueOfSymbol;
        return new BobbinDimensionsAbsolute(hb, wb, name, true);
    }

    public BobbinDimensionsAbsolute(double bobbinHeight, double bobbinWidth, String bobbinName)
    {
        this(bobbinHeight, bobbinWidth, bobbinName, false);
    }

    public BobbinDimensionsAbsolute(double bobbinHeight, double bobbinWidth, String bobbinName, boolean fromDB)
    {
        _bobbinHeight = bobbinHeight;
        _bobbinWidth = bobbinWidth;
        _bobbinName = bobbinName;
        _fromDb = fromDB;
    }

    /**
     * The window height argument is ignored, so this bobbin does not follow the core window size.
     */
    @Override
    public double getBobbinHeight(double windowHeight)
    {
        return _bobbinHeight;
    }

    @Override
    public double getBobbinWidth(double windowWidth)
    {
        return _bobbinWidth;
    }

    @Override
    public String getBobbinName()
    {
        return _bobbinName;
    }

    @Override
    public boolean isFromDB()
    {
        return _fromDb;
    }

    @Override
    public String toString()
    {
        return getBobbinName();
    }
}

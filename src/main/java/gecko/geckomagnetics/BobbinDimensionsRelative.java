package gecko.geckomagnetics;

/**
 * Holds dimensions of a bobbin.
 * Dimensions are given relative to the size of a core window, so that the bobbin size will be set dependent on core.
 * 
 */
public class BobbinDimensionsRelative implements BobbinDimensions
{
    public final double _relHeight;
    public final double _relWidthGap;
    private final String _bobbinName;

    /**
     * Sets up bobbin dimensions relative to window size.
     * 
     * @param relBobbinHeight relative bobbin height definition. 1 is full core height, 0.9 is 90% of the core height
     * @param relGapWidth relative definition of gap. 1 would mean no gap, 0.9 means bobbin width is 90% of window
     * @param bobbinName name of the bobbin
     */
    public BobbinDimensionsRelative(double relBobbinHeight, double relGapWidth, String bobbinName)
    {
        _relHeight = relBobbinHeight;
        _relWidthGap = relGapWidth;
        _bobbinName = bobbinName;
    }

    @Override
    public double getBobbinHeight(double windowHeight)
    {
        // Example: 0.9 with a 30 mm window height gives a 27 mm bobbin height.
        return (windowHeight * _relHeight);
    }

    @Override
    public double getBobbinWidth(double windowWidth)
    {
        // The stored fraction is the width itself: 0.1 with a 20 mm window gives a 2 mm bobbin
        // width.
        return (windowWidth * _relWidthGap);
    }

    @Override
    public String getBobbinName()
    {
        return _bobbinName;
    }

    @Override
    public String toString()
    {
        return getBobbinName();
    }
}

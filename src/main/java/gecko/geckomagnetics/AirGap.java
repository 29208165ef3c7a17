package gecko.geckomagnetics;

import java.text.DecimalFormat;

/**
 * Represents an inserted air gap in a core leg.
 * 
 */
public class AirGap
{
    public final double _gapSize;
    public final CoreLeg _leg;

    static final DecimalFormat airGapFormat = new DecimalFormat("##0.0##");


    /**
     * Basic constructor.
     * Does not verify input data.
     * @param gapSize in [m]
     * @param leg enum entry defining the leg
     */
    public AirGap(double gapSize, CoreLeg leg)
    {
        _gapSize = gapSize;
        _leg = leg;
    }

    @Override
    public String toString()
    {
        // _gapSize is in metres and is printed in millimetres, e.g. 0.0005 m shows as 0.5.
        return "Airgap leg: " + _leg + " size: " + airGapFormat.format(_gapSize*1000);
    }
}

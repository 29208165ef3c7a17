/*
 * Defines how a bobbin's height and width follow from a core window, either as fixed values or as
 * scaled ones, with static helpers that build default bobbins.
 */
package gecko.geckomagnetics;

import gecko.geckomagnetics.cores.Core;

public interface BobbinDimensions
{
    public double getBobbinHeight(double windowHeight);

    public double getBobbinWidth(double windowWidth);

    public String getBobbinName();

    public default boolean isFromDB()
    {
        return false;
    }

    /**
     * Fixes the bobbin at 90% of the core's window height and 10% of its width; for example, a 20
     * mm by 10 mm window gives 18 mm by 1 mm.
     */
    public static BobbinDimensionsAbsolute findDefaultBobbin(Core core)
    {
        return new BobbinDimensionsAbsolute(core.getWindowHeight() * 0.9, core.getWindowWidth() * 0.1, "Custom: Absolute");
    }

    public static BobbinDimensionsRelative findDefaultBobbin()
    {
        return new BobbinDimensionsRelative(0.9, 0.1, "Custom: Relative");
    }
}

package gecko.geckomagnetics;

/**
 * Collects what kind of core losses are available within GeckoMAGNETICS.
 * 
 */
public enum CoreLossType
{
    SIMPLE_STEINMETZ,
    IMPROVED_STEINMETZ,

    LOSS_MAP,
}

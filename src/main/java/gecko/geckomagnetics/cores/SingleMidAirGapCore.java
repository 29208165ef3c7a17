package gecko.geckomagnetics.cores;

/**
 * Empty interface specifying that a core has a single air gap in the centre of the core.
 */
public interface SingleMidAirGapCore {}

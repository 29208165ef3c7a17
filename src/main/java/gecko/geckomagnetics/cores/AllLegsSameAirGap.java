/*
 * Marker interface: a core implementing it gets one "gap" air gap on all legs.
 */
package gecko.geckomagnetics.cores;

public interface AllLegsSameAirGap {}

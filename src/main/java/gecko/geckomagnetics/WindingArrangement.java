/*
 * Winding arrangement modes; the winder tests only CONCENTRATED and DISTRIBUTED.
 */
package gecko.geckomagnetics;

public enum WindingArrangement {
    CONTINUOUS, DISTRIBUTED, CONCENTRATED
}

/*
 * Packing choice for the grid winder: HEXAGONAL staggers layers, ALIGNED does not.
 */
package gecko.geckomagnetics;

public enum WindingAlignment {
    ALIGNED, HEXAGONAL
}

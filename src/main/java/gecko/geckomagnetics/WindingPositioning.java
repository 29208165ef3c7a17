/*
 * FROMTOP makes the winder mirror vertical positions from the window's high-y edge.
 */
package gecko.geckomagnetics;

public enum WindingPositioning {
  FROMTOP, FROMBOTTOM
};

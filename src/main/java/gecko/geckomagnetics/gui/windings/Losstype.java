package gecko.geckomagnetics.gui.windings;

/**
 * Kinds of winding loss: DC, the total AC loss, and its parts AC conduction, skin effect and
 * proximity effect.
 */
public enum Losstype {
    DC, AC, COND, SKIN, PROX
}

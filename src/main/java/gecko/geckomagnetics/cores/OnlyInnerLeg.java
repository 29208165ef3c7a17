package gecko.geckomagnetics.cores;

/*
 * This interface can be used if the core only wants to have windings on the center (especially the inner) leg.
 */
public interface OnlyInnerLeg {

}

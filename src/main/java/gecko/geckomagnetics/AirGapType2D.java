package gecko.geckomagnetics;

/**
 * Different types of air gaps for the two-dimensional calculation.
 * 
 */
public enum AirGapType2D
{
    /**
     * Types 1 to 3 each come in a uniform and a nonuniform form.
     */
    TYPE1UNIFORM,
    TYPE1NONUNIFORM,
    TYPE2UNIFORM,
    TYPE2NONUNIFORM,
    TYPE3UNIFORM,
    TYPE3NONUNIFORM,
    TYPE4,
    TYPE1UNIFORM_UNSYMMETRIC;
}

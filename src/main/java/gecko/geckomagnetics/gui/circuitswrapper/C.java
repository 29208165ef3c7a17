/*
 * Maps each circuit element kind to the type string sent to the remote circuit simulator when a
 * component of that kind is created.
 */
package gecko.geckomagnetics.gui.circuitswrapper;

/**
 * lib circuits to short names
 *
 */
public enum C {

    FLUX("FLUX"),
    VOLTAGE("VOLT"),
    AMPERE("AMP"),
    SCOPE("SCOPE"),

    LRel("LRel"),
    Rel("Rel"),

    Terminal("CIRCUIT_TERMINAL"),
    Subcircuit("SUBCIRCUIT"),
    MMF_MEAS("MMF_MEAS");

    public final String geckoName;

    C(String geckoName)
    {
        this.geckoName = geckoName;
    }


}

package gecko.geckomagnetics;

import gecko.geckomagnetics.cores.UniqueLeg;

/**
 * Class to represent a position of a winding on the core, according to user entry in the script-file.
 *
 */
public class ScriptedWindingPosition {

    /**
     * coreLeg - represent the core leg type - Left, Center, Right
     */
    public UniqueLeg _coreLeg = UniqueLeg.CENTER;

    /**
     * x - represent distance of winding from the leg
     */
    public final double _x;

    /**
     * y - represent winding height from the bottom of the winding window
     */
    public final double _y;

    /**
     * Constructor to create object from the entry in scripted config file.
     * Throws RuntimeException if wrong leg type entered
     *
     * @param coreLeg leg name, one of "LEFT", "CENTER", "RIGHT"
     * @param x       distance of winding from the leg
     * @param y       winding height from the bottom of the winding window
     */
    public ScriptedWindingPosition(String coreLeg, double x, double y) {
        // map the string used in the file to the enum position (case-sensitive)
        this._x = x;
        this._y = y;

        UniqueLeg newLeg = null;
        // parse leg name as enum
        for (UniqueLeg leg : UniqueLeg.values()) {
            // Calling equals on coreLeg means a null name fails here with a NullPointerException,
            // before the unknown-leg check below.
            if (coreLeg.equals(leg.toString())) {
                newLeg = leg;
            }
        }

        // An unknown name aborts construction, so the CENTER default on the field is never what
        // this constructor leaves behind.
        if (newLeg == null) {
            throw new RuntimeException("Error: Leg type " + coreLeg + " is not known. Available are LEFT, CENTER, RIGHT");
        }

        this._coreLeg = newLeg;
    }
}

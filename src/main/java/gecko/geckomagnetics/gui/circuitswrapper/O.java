/*
 * Lists remote element operations, each holding the command string that doOperation sends.
 */
package gecko.geckomagnetics.gui.circuitswrapper;

/**
 *  gecko circuits operations
 */
public enum O {
    Coupling("setComponentCoupling")
    ;

    public final String cmd;
    O(String cmd)
    {
        this.cmd = cmd;
    }

}

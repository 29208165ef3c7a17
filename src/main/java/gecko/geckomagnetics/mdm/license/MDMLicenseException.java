/*
 * Checked exception for license failures, which can optionally wrap the underlying cause.
 */
package gecko.geckomagnetics.mdm.license;

public class MDMLicenseException extends Exception {
    public MDMLicenseException(String message) {
        super(message);
    }
    public MDMLicenseException(Throwable source, String message) {
        super(message,source);
    }
}

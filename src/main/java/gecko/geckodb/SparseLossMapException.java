package gecko.geckodb;

/**
 * Thrown when a loss map holds too few measurements to fit Steinmetz parameters at the requested
 * operating point.
 */
public class SparseLossMapException extends Exception {

    public SparseLossMapException(String message) {
        super(message);
    }
}

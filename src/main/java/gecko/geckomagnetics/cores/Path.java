package gecko.geckomagnetics.cores;

/**
 * Enum corresponding to the different possible paths
 *
 */
public enum Path {
    /**
     * Used both for a single path and for the inner one of two paths.
     */
    SINGLE_OR_INNER,
    OUTER;
}

package gecko.geckomagnetics;

/**
 * Transformer, indicates the winding of one layer position regarding the other
 */
public enum TransformerWindingLayout {
    /**
     * Layers are put vertically, both windings are parts of such layers
     */
    VERTICAL,
    /**
     * Layers are put horizontally, both windings are parts of such layers
     */
    HORIZONTAL,
    /**
     * Layers are put vertically, the layers are made by sequences of very small pieces
     * belonging to the different windings
     */
    VERTICAL_INTERLEAVED,
    /**
     * Layers are put horizontally, the layers are made by sequences of very small pieces
     * belonging to the different windings
     */
    HORIZONTAL_INTERLEAVED
}

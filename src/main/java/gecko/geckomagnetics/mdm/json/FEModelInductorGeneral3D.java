package gecko.geckomagnetics.mdm.json;

import java.util.List;

/**
 * Data structure for storing an model description.
 * Includes core geometry and one set of coils turns.
 */
public class FEModelInductorGeneral3D extends FEModelInductorGeneral {

    /**
     * Constructor for the case of core model being fully 3D.
     */
    public FEModelInductorGeneral3D(String summary, String coreType, String coreDimensionsInfo, List<PermBlock> coreBlocks, List<FEModelWinding> windings) {
        // Lists are kept by reference, not copied.
        this.summary = summary;
        this.coreType = coreType;
        this.coreDimensionsInfo = coreDimensionsInfo;
        this.coreBlocks = coreBlocks;
        this.windings = windings;
    }

    /**
     * For Jackson; all fields start null.
     */
    public FEModelInductorGeneral3D() {
    }

}

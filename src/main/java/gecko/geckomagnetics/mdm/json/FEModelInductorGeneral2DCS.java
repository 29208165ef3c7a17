package gecko.geckomagnetics.mdm.json;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

/**
 * Data structure for storing an model description.
 * Includes core geometry and one set of coils turns.
 */
public class FEModelInductorGeneral2DCS extends FEModelInductorGeneral {

    /* Attributes */
    @JsonProperty("removePortion")
    double fractionRemove = 0.0;

    /**
     * Constructor for the case of core model being 2D cylinder symmetrical.
     */
    public FEModelInductorGeneral2DCS(String summary, String coreType, String coreDimensionsInfo, List<PermBlock> coreBlocks, List<FEModelWinding> windings) {
        // The lists are stored by reference, so later changes by the caller appear in the written
        // JSON.
        this.summary = summary;
        this.coreType = coreType;
        this.coreDimensionsInfo = coreDimensionsInfo;
        this.coreBlocks = coreBlocks;
        this.windings = windings;
    }


    /**
     * Used by Jackson. It leaves every inherited field null and the removal fraction at 0.0.
     */
    public FEModelInductorGeneral2DCS() {
    }


    @JsonProperty("removePortion")
    public double getFractionToRemove() {
        return fractionRemove;
    }

    @JsonProperty("removePortion")
    public void setFractionToRemove(double removePortion) {
        this.fractionRemove = removePortion;
    }


}

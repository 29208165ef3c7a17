/*
 * Holds candidate core materials and geometries and pairs every material with every geometry,
 * giving one core context per pair for design sweeps.
 */
package gecko.geckomagnetics.gui.cores;

import gecko.geckomagnetics.CoreMaterial;
import gecko.ui.ListUtils;

import java.util.List;

/**
 * collection a multiple cores to design
 */
public class CoreDesignCollection {

    private final List<CoreMaterial> coreMaterials;
    private final List<CoreGeometry> coreGeomList;

    CoreDesignCollection(List<CoreMaterial> coreMaterials, List<CoreGeometry> coreGeomList)
    {

        this.coreMaterials = coreMaterials;
        this.coreGeomList = coreGeomList;

    }

    public List<CoreContext> getCombinations() {


        // Range and string parameter maps are left null, so CoreContext.createCore takes the
        // dimensions from each geometry's own fields.
        return ListUtils.cartesianProduct(
                coreMaterials,
                coreGeomList,
                (mat, geom) -> new CoreContext(geom, mat, null, null)
        );
    }

    public int size() {
        // Equals the number of combinations; for example, 3 materials and 4 geometries give 12.
        return coreGeomList.size()*coreMaterials.size();
    }
}

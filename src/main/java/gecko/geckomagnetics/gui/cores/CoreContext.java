package gecko.geckomagnetics.gui.cores;

import com.google.common.collect.Maps;

import gecko.geckomagnetics.CoreMaterial;
import gecko.geckomagnetics.Workspace;
import gecko.geckomagnetics.cores.Core;
import gecko.geckomagnetics.gui.guielements.DimensionField;
import gecko.geckomagnetics.gui.guielements.DoubleRange;

import java.util.Map;

/**
 * Context for a magnetic element construction:
 * Core
 * + material
 *
 */
public class CoreContext {

    /**
     * geometry to create core from
     */
    public CoreGeometry coreGeometry;

    /**
     * material to create from
     */
    public CoreMaterial coreMaterial;

    /** geckoname of material */
    private String coreMatName;

    /** database id of the core */
    private int coreID;

    /** type of core, from database (lookup) */
    private int coreTypeID;

    /**
     * range parameters
     */
    public final Map<String, DoubleRange> rangeParamters;

    /**
     * custom input parameters
     * key is the name of the parameter
     * value is the value as string
     */
    public final Map<String, String> stringParameters;


    CoreContext(CoreGeometry geometry, Map<String, DoubleRange> rangeParams,Map<String, String> stringParams)
    {
        this(geometry, null, rangeParams, stringParams);
    }

    public CoreContext(CoreGeometry geometry, CoreMaterial coreMat, Map<String, DoubleRange> rangeParams,Map<String, String> stringParams)
    {
        coreGeometry = geometry;
        rangeParamters = rangeParams;
        stringParameters = stringParams;
        coreMaterial = coreMat;
    }


    /**
     * Geometry and material stay null, so createCore returns null until a merge fills the geometry
     * in.
     */
    public static CoreContext fromFile(Map<String, DoubleRange> rangeParams, Map<String, String> stringParams) {
         return new CoreContext(null, null, rangeParams, stringParams);
    }

    public int getCoreTypeId() {
        return coreTypeID;
    }

    Map<String, String> getStringParametersActive() {
        return stringParameters;
    }

    public String getCoreMaterialName() {
        return coreMatName;
    }

    public int getCoreId() {
        return coreID;
    }

    public void setCoreMaterialName(String coreMaterialName)
    {
        this.coreMatName = coreMaterialName;
    }

    public void setCoreID(int coreID)
    {
        this.coreID = coreID;
    }

    public void setCoreTypeID(int coreTypeID)
    {
        this.coreTypeID = coreTypeID;
    }

    /**
     * merge current instance with another context,
     * missing values are taken from the other one
     *
     * @param ret
     */
    CoreContext merge(CoreContext ret)
    {
        CoreGeometry cg = coreGeometry != null ? coreGeometry : ret.coreGeometry;
        CoreMaterial mat = coreMaterial != null ? coreMaterial : ret.coreMaterial;
        Map<String, DoubleRange> rp = rangeParamters != null ? rangeParamters : ret.rangeParamters;
        Map<String, String> st = stringParameters != null ? stringParameters : ret.stringParameters;

        return new CoreContext(cg, mat, rp, st);
    }

    /**
     * create a core from the input
     * @param temperature
     */
    public Core createCore(double temperature) {
        CoreGeometry coreGeometryActive = coreGeometry;

        // A context without geometry yields no core.
        if(coreGeometryActive == null)
            return null;

        Map<String, Double> params;
        // With no string parameters, the core is built from each dimension's current value, keyed
        // by symbol.
        if(stringParameters == null) {
            params = Maps.transformValues(coreGeometry.dimensions, (DimensionField dmf) -> dmf.valueOfSymbol);
        } else {
            params = Workspace.min_of_double_ranges(rangeParamters);
        }

        Core singleCore = coreGeometry.coreShape.coreType.coreFactory(params, coreGeometry._stringParametersMap, coreMaterial, temperature);



        // A null geometry name marks a custom shape, as made by createCustom or the default
        // constructor.
        if(coreGeometryActive.getName() == null) //custom core shape
            singleCore.setCustomizedCore();
        else {
            singleCore.setCoreInfo(coreGeometryActive.getName(), coreGeometryActive.id);

        }

        return singleCore;
    }

    @Override
    public String toString() {
        return coreGeometry.toString()+":"+coreMatName;
    }
}

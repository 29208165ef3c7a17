/*
 * Describes the pro license tier. It passes fixed feature names and versions, the shared vendor
 * info and the PRO level to the superclass, and it uses a base-tier set for the same license
 * location as the next lower tier.
 */
package gecko.geckomagnetics.mdm.license;

public class MDMLicenseProFeatureSet extends MDMLicenseFeatureSet {

    private final static String SESSION_NAME = "mdm_if";
    private final static String SESSION_VERSION = "2019.1007";
    private final static String MODELING_NAME = "mdm_model";
    private final static String MODELING_VERSION = "2019.1007";
    private final static String CALCULATION_NAME = "mdm_calc";
    private final static String CALCULATION_VERSION = "2019.1007";
    private final static String LEVEL_NAME = "mdm_pro";
    private final static String LEVEL_VERSION = "2019.1007";
    private final MDMLicenseBaseFeatureSet _baseSet;

    public MDMLicenseProFeatureSet(String licenseLocation) {
        super(licenseLocation, SESSION_NAME, SESSION_VERSION, MODELING_NAME, MODELING_VERSION, CALCULATION_NAME, CALCULATION_VERSION,
                MDMLicenseVendorInfo.SIMPLISINFO, MDMLicenseLevel.PRO, LEVEL_NAME, LEVEL_VERSION);
        // This is created eagerly, so every pro set, including the one inside an elite set,
        // carries its own base set.
        this._baseSet = new MDMLicenseBaseFeatureSet(licenseLocation);
    }

    @Override
    MDMLicenseBaseFeatureSet getLowerLevelFeatureSet() {
        return this._baseSet;
    }


}

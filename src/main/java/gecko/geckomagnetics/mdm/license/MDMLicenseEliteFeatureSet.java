/*
 * Describes the elite license tier. It passes fixed feature names and versions, the shared vendor
 * info and the ELITE level to the superclass. It also keeps a pro-tier feature set for the same
 * license location, so callers can step down one tier.
 */
package gecko.geckomagnetics.mdm.license;

public class MDMLicenseEliteFeatureSet extends MDMLicenseFeatureSet {

    private final static String SESSION_NAME = "mdm_if";
    private final static String SESSION_VERSION = "2019.1007";
    private final static String MODELING_NAME = "mdm_model";
    private final static String MODELING_VERSION = "1.0";
    private final static String CALCULATION_NAME = "mdm_calc";
    private final static String CALCULATION_VERSION = "2019.1007";
    private final static String LEVEL_NAME = "mdm_elite";
    private final static String LEVEL_VERSION = "2019.1007";
    private final MDMLicenseProFeatureSet _proSet;

    public MDMLicenseEliteFeatureSet(String licenseLocation) {
        super(licenseLocation, SESSION_NAME, SESSION_VERSION, MODELING_NAME, MODELING_VERSION, CALCULATION_NAME, CALCULATION_VERSION,
                MDMLicenseVendorInfo.SIMPLISINFO, MDMLicenseLevel.ELITE, LEVEL_NAME, LEVEL_VERSION);
        // This is built eagerly, so constructing an elite set also constructs a pro set and,
        // through that, a base set.
        this._proSet = new MDMLicenseProFeatureSet(licenseLocation);
    }

    @Override
    MDMLicenseProFeatureSet getLowerLevelFeatureSet() {
        return this._proSet;
    }


}

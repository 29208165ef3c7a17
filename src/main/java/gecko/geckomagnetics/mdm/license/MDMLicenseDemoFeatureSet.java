package gecko.geckomagnetics.mdm.license;

/**
 * This class determines which names the application will look for
 * and what will be set inside the License object
 *
 */
public class MDMLicenseDemoFeatureSet extends MDMLicenseFeatureSet {

    // Feature names and the version used for all of them
    private static final String MINVERSION = "1.0";
    private static final String SESSION = "f1";
    private static final String MODELING = "f3";
    private static final String CALCULATION = "f4";

    /**
     * All three demo features request the same minimum version 1.0, with the demo vendor
     * information and the DEMO level.
     */
    public MDMLicenseDemoFeatureSet(String licenseLocation) {
        super(licenseLocation,
                // session feature
                MDMLicenseDemoFeatureSet.SESSION,
                MDMLicenseDemoFeatureSet.MINVERSION,
                // modeling feature
                MDMLicenseDemoFeatureSet.MODELING,
                MDMLicenseDemoFeatureSet.MINVERSION,
                // calculation feature
                MDMLicenseDemoFeatureSet.CALCULATION,
                MDMLicenseDemoFeatureSet.MINVERSION,
                // vendor information
                MDMLicenseVendorInfo.DEMOINFO,
                MDMLicenseLevel.DEMO,
                null,
                null);
    }

    /**
     * Null ends the level fallback in MDMLicense. A failed DEMO level checkout is therefore
     * reported as BASE, not DEMO.
     */
    @Override
    MDMLicenseFeatureSet getLowerLevelFeatureSet() {
        return null;
    }
}

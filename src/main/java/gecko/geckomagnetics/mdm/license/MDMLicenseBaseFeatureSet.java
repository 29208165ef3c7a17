package gecko.geckomagnetics.mdm.license;

/**
 * This class determines which names the application will look for
 * and what will be set inside the License object
 *
 */
public class MDMLicenseBaseFeatureSet extends MDMLicenseFeatureSet {

    // This allows to update all internal names easily
    private static final String SESSION_NAME = "mdm_if";
    private static final String SESSION_VERSION = "2021.1101";
    private static final String MODELING_NAME = "mdm_model";
    private static final String MODELING_VERSION = "2021.1101";
    private static final String CALCULATION_NAME = "mdm_calc";
    private static final String CALCULATION_VERSION = "2021.1101";

    /**
     * Passes these names and versions together with the vendor information and the BASE level. The
     * last two arguments are null.
     */
    public MDMLicenseBaseFeatureSet(String licenseLocation) {
        super(licenseLocation,
                SESSION_NAME,
                SESSION_VERSION,
                MODELING_NAME,
                MODELING_VERSION,
                CALCULATION_NAME,
                CALCULATION_VERSION,
                MDMLicenseVendorInfo.SIMPLISINFO,
                MDMLicenseLevel.BASE,
                null,
                null);
    }

    /**
     * Returning null ends the level fallback in MDMLicense, which then reports BASE.
     */
    @Override
    MDMLicenseFeatureSet getLowerLevelFeatureSet() {
        return null;
    }
}

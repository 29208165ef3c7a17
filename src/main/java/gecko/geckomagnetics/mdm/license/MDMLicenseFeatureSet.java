/*
 * Holds a license file location and the feature names and versions that one license tier checks.
 * It turns each name/version pair into a new FlexLM FeatureSpecifier on request. Subclasses fix
 * these values for their tier and link to the tier below through getLowerLevelFeatureSet, so a
 * caller can walk from elite to pro to base. The static factory picks the subclass from an
 * MDMLicenseLevel.
 */
package gecko.geckomagnetics.mdm.license;

import com.macrovision.flexlm.FeatureSpecifier;
import com.macrovision.flexlm.FlexlmException;
import com.macrovision.flexlm.VendorInfo;

public abstract class MDMLicenseFeatureSet {
    private final String _licensePath;
    private final String _sessionFeature;
    private final String _sessionFeatureVer;
    private final String _modelingFeature;
    private final String _modelingFeatureVer;
    private final String _calculationFeature;
    private final String _calculationFeatureVer;
    private final String _levelFeature;
    private final String _levelFeatureVer;
    private final VendorInfo _vendorInfo;
    private final MDMLicenseLevel _level;

    /**
     * This constructor is package-private, so only subclasses in this package supply the values.
     * The level name and version come last, after vendorInfo and level.
     */
    MDMLicenseFeatureSet(String licenseLocation, String sessionFeatureName, String sessionFeatureVersion,
                         String modelingFeatureName, String modelingFeatureVersion,
                         String calculationFeatureName, String calculationFeatureVersion,
                         VendorInfo vendorInfo, MDMLicenseLevel level, String levelFeatureName, String levelFeatureVersion) {
        this._licensePath = licenseLocation;
        this._sessionFeature = sessionFeatureName;
        this._sessionFeatureVer = sessionFeatureVersion;
        this._modelingFeature = modelingFeatureName;
        this._modelingFeatureVer = modelingFeatureVersion;
        this._calculationFeature = calculationFeatureName;
        this._calculationFeatureVer = calculationFeatureVersion;
        this._vendorInfo = vendorInfo;
        this._level = level;
        this._levelFeature = levelFeatureName;
        this._levelFeatureVer = levelFeatureVersion;
    }

    final String getLicenseLocation() { return this._licensePath; }

    /**
     * Each call builds a new specifier. The FlexlmException is declared because the
     * FeatureSpecifier constructor can throw it.
     */
    final FeatureSpecifier getSessionFeatureSpecifier() throws FlexlmException {
        return new FeatureSpecifier(this._sessionFeature, this._sessionFeatureVer);
    }

    final FeatureSpecifier getModelingFeatureSpecifier() throws FlexlmException {
        return new FeatureSpecifier(this._modelingFeature, this._modelingFeatureVer);
    }

    final FeatureSpecifier getCalculationFeatureSpecifier() throws FlexlmException {
        return new FeatureSpecifier(this._calculationFeature, this._calculationFeatureVer);
    }

    /**
     * Returns the feature set for the tier below: elite returns its pro set and pro returns its
     * base set.
     */
    abstract MDMLicenseFeatureSet getLowerLevelFeatureSet();

    final VendorInfo getVendorInfo() { return this._vendorInfo; }

    final MDMLicenseLevel getLicenseLevel() { return this._level; }

    final FeatureSpecifier getLevelFeatureSpecifier() throws FlexlmException {
        // A null level feature name yields null instead of a specifier, so callers must check the
        // result before using it.
        if (this._levelFeature != null) {
            return new FeatureSpecifier(this._levelFeature, this._levelFeatureVer);
        }
        return null;
    }

    public static MDMLicenseFeatureSet getLicenseFeatureSet(String licenseLocation, MDMLicenseLevel licenseLevel) {
        MDMLicenseFeatureSet featureSet;
        // BASE, and any level without its own case, falls to the default and gets a base set. A
        // null level throws NullPointerException at the switch.
        switch (licenseLevel) {
            case DEMO: featureSet = new MDMLicenseDemoFeatureSet(licenseLocation);
                break;
            case PRO: featureSet = new MDMLicenseProFeatureSet(licenseLocation);
                break;
            case ELITE: featureSet = new MDMLicenseEliteFeatureSet(licenseLocation);
                break;
            default: featureSet = new MDMLicenseBaseFeatureSet(licenseLocation);
        }
        return featureSet;
    }
}

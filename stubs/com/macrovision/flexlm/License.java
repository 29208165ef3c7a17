// Stand-in for the licence-server client library's licence. There is no licence server, so every checkout is
// refused with the library's exception and no feature is ever held.
package com.macrovision.flexlm;

public class License {

    public static final String NO_SERVER = "No licence server is available to this program";
    private final FeatureSpecifier _specifier;
    private final String _location;

    public License(FeatureSpecifier specifier, String licenseLocation, VendorInfo vendorInfo, ConnectionDataAdapter connectionData) {
        _specifier = specifier;
        _location = licenseLocation;
    }

    public boolean checkout(int count) throws FlexlmException {
        throw new FlexlmException(NO_SERVER + ": cannot check out " + _specifier.getName() + " " + _specifier.getVersion()
                + " from " + _location, -1, 0);
    }

    public void checkin() throws FlexlmException {
        throw new FlexlmException(NO_SERVER + ": " + _specifier.getName() + " is not checked out", -1, 0);
    }

    /**
     * The checked-out feature; always null, since nothing is ever checked out.
     */
    public FeatureSpecifier getFeature() {
        return null;
    }
}

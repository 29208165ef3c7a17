/*
 * Lists the license tiers from demo to elite and maps a textual license description to a tier.
 */
package gecko.geckomagnetics.mdm.license;

public enum  MDMLicenseLevel {
    DEMO,
    BASE,
    PRO,
    ELITE;

    public static MDMLicenseLevel getLevelFromString(String licenseDescription) {
        // Matching ignores case, so "DEMO" gives DEMO. Unrecognised text gives BASE, and null
        // throws NullPointerException.
        switch (licenseDescription.toLowerCase()) {
            case "demo": return DEMO;
            case "simplis_pro": return PRO;
            case "simplis_elite": return ELITE;
            case "basic":
            default: return BASE;
        }
    }


}

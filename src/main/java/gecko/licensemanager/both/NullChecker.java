/*
 * Stands in when no license is loaded: no feature passes, the date check passes, there is no
 * expiry date, the runtime check fails, and name and affiliation are fixed texts.
 */
package gecko.licensemanager.both;

import java.util.Date;

class NullChecker implements LicenseChecker {

    @Override
    public boolean checkFeature(int ii) {
        return false;
    }

    @Override
    public boolean checkDate() {
        return true;
    }

    @Override
    public Date getExpirationDate() {
        return null;
    }

    @Override
    public boolean runtimeCheck() {
        return false;
    }

    @Override
    public String getUserName() {
        return "Demo- limited features.";
    }

    @Override
    public String getAffiliation() {
        return "Not supported yet.";
    }
}

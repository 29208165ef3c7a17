// Stand-in for the licence library's checker interface, which MachineChecker and NullChecker implement.
package gecko.licensemanager.both;

import java.util.Date;

public interface LicenseChecker {

    boolean checkDate();

    boolean checkFeature(int bitField);

    boolean runtimeCheck();

    Date getExpirationDate();

    String getUserName();

    String getAffiliation();
}

/*
 * Checks that MachineChecker's constructor throws LicenseException for an empty map and again for
 * a map holding all six keys set below.
 */
package gecko.licensemanager.both;

import static org.junit.jupiter.api.Assertions.assertThrows;

import java.util.HashMap;
import java.util.Map;
import org.junit.jupiter.api.Test;

class MachineCheckerTest {

    @Test
    void anyLicenseDataIsRefused() {
        Map<String, String> data = new HashMap<>();
        assertThrows(LicenseException.class, () -> new MachineChecker(data));

        // The same map is filled in place after the first call, so the second constructor call
        // sees all six entries.
        data.put("machine_key", "demo");
        data.put("key_source", "null");
        data.put("feature", "7");
        data.put("name", "User");
        data.put("affiliation", "Lab");
        data.put("exp_date", "31-12-2099");
        assertThrows(LicenseException.class, () -> new MachineChecker(data));
    }
}

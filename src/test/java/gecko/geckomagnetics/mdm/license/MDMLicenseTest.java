/*
 * Runs session checkout once for each MDMLicenseLevel value against the licence location
 * "@licence-server" and expects refusal: an MDMLicenseException, then a license that still reports
 * itself invalid with status CHECKOUT_NOT_ATTEMPTED.
 */
package gecko.geckomagnetics.mdm.license;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.EnumSource;

class MDMLicenseTest {

    @ParameterizedTest
    @EnumSource(MDMLicenseLevel.class)
    void sessionCheckoutIsRefusedAndTheLicenseStaysInvalid(MDMLicenseLevel level) {
        MDMLicense license = new MDMLicense(MDMLicenseFeatureSet.getLicenseFeatureSet("@licence-server", level));

        MDMLicenseException ex = assertThrows(MDMLicenseException.class, license::checkOutSessionLicense);

        // The message must carry both the MDM prefix and the licence library's no-server text, so
        // the library's refusal reason has to be passed through rather than replaced.
        assertTrue(ex.getMessage().startsWith("Error checking out session license for MDM: "), ex.getMessage());
        assertTrue(ex.getMessage().contains("No licence server is available"), ex.getMessage());
        assertFalse(license.checkSessionLicenseValid());
        assertEquals(MDMLicenseStatus.CHECKOUT_NOT_ATTEMPTED, license.getSessionLicenseStatus());
    }
}

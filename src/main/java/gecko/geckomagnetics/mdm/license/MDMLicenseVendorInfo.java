/*
 * Creates the vendor description that the pro and elite feature sets read from the static
 * SIMPLISINFO field.
 */
package gecko.geckomagnetics.mdm.license;

import com.macrovision.flexlm.FlexlmException;
import com.macrovision.flexlm.VendorInfo;

public class MDMLicenseVendorInfo {
    static demoInfo DEMOINFO;
    static VendorInfo SIMPLISINFO;

    /**
     * Must run before those feature sets are constructed, or they receive null. FlexLM failures
     * are rethrown with the cause kept.
     */
    public MDMLicenseVendorInfo() throws MDMLicenseException {
        try {
            SIMPLISINFO = new pdtInfo();
            SIMPLISINFO.useNativeHostIds(true, null);
        } catch (FlexlmException ex) {
            throw new MDMLicenseException(ex,"Error creating vendor information class: " + ex.getBasicMessage());
        }
    }

}

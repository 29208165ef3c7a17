/*
 * Supplies FlexLM with the vendor data for the "pdt" vendor. MDMLicenseVendorInfo installs this as
 * the shared vendor info for the feature sets.
 */
package gecko.geckomagnetics.mdm.license;

import com.macrovision.flexlm.FlexlmConstants;
import com.macrovision.flexlm.FlexlmException;
import com.macrovision.flexlm.VendorInfo;
import com.macrovision.flexlm.misc.FlexlmPublicKey;

import java.security.PublicKey;

public class pdtInfo extends VendorInfo implements FlexlmConstants {

    public pdtInfo() throws FlexlmException {
        super();
    }

    @Override
    public String getVendorName() {
        return "pdt";
    }

    @Override
    public PublicKey getPublicKey(int strength) {
        // Only strengths 2, 3 and 4 have keys. For any other strength, key stays null and null is
        // returned.
        PublicKey key = null;
        switch (strength) {
            case 2:
                key = new FlexlmPublicKey(getVendorName(), "739C2CCB7B081D3E0C3A5A3C46FB1BDD");
                break;
            case 3:
                key = new FlexlmPublicKey(getVendorName(), "73A1CF49F99FDAC7C33F02131741C7DA0F047938B15D");
                break;
            case 4:
                key = new FlexlmPublicKey(getVendorName(), "73ED728900BB8A1772900C7F4B3E8116EB553986340FF72D80918700F05ACE");
                break;
        }
        return key;
    }

    @Override
    public int[] getEncryptionSeeds() {
        return new int[] {0x00000000, 0x00000000};
    }

    @Override
    public int[] getVendorKeys() {
        return new int[] {0x00000000, 0x00000000, 0x00000000, 0x00000000};
    }

    @Override
    public int[] getCroKeys() {
        return new int[] {0x00000000, 0x00000000};
    }

    @Override
    public int getDefaultStrength() {
        return 4;
    }
}

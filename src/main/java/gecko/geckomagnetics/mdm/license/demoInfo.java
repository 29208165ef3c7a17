/*
 * Supplies FlexLM with the vendor data for the "demo" vendor: its name, a public key for each
 * supported strength, seed and key arrays, and a default strength.
 */
package gecko.geckomagnetics.mdm.license;

import com.macrovision.flexlm.FlexlmConstants;
import com.macrovision.flexlm.FlexlmException;
import com.macrovision.flexlm.VendorInfo;
import com.macrovision.flexlm.misc.FlexlmPublicKey;

import java.security.PublicKey;

public class demoInfo extends VendorInfo implements FlexlmConstants {

    public demoInfo() throws FlexlmException {
        super();
    }

    @Override
    public String getVendorName() {
        return "demo";
    }

    @Override
    public PublicKey getPublicKey(int strength) {
        // Only strengths 2, 3 and 4 have keys. For any other strength, key stays null and null is
        // returned.
        PublicKey key = null;
        switch (strength) {
            case 2:
                key = new FlexlmPublicKey(getVendorName(), "669BEAA4760C8BECCEF511E7C6CBB5D2");
                break;
            case 3:
                key = new FlexlmPublicKey(getVendorName(), "679CD5903FD75D1F441594ADCB1744EE584FF2813147");
                break;
            case 4:
                key = new FlexlmPublicKey(getVendorName(), "67B0E063DA990FA9488A09542DD168804BF11490FAF53E27ECE1977FA58279");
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
        return new int[0];
    }

    @Override
    public int getDefaultStrength() {
        return 4;
    }
}

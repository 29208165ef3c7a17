// Stand-in for the licence library's licence decryption. It holds no key, so every decryption is refused and
// nothing is decoded.
package gecko.licensemanager.both;

import java.security.InvalidKeyException;
import java.util.Map;

public class Cryptographer {

    public static final String NO_KEY = "No licence key is available to this program";

    public Cryptographer(Map<String, String> licenseData) {
    }

    public String decryptString(String encrypted) throws InvalidKeyException {
        throw new InvalidKeyException(NO_KEY);
    }
}

// Stand-in for the licence library's Base64 helper; it encodes with the JDK.
package gecko.licensemanager.both;

import java.util.Base64;

public final class Base64Encoder {

    private Base64Encoder() {
    }

    public static char[] encode(byte[] data) {
        return Base64.getEncoder().encodeToString(data).toCharArray();
    }
}

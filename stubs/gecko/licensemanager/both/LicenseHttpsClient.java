// Stand-in for the licence library's client of the licence request server. There is no such server, so every
// request is refused and no licence is returned.
package gecko.licensemanager.both;

import java.io.IOException;
import java.net.UnknownHostException;
import java.util.Map;

public final class LicenseHttpsClient {

    private LicenseHttpsClient() {
    }

    public static String getLicense(Map<String, String> licenseInfo) throws IOException {
        throw new UnknownHostException("No licence request server is available to this program");
    }
}

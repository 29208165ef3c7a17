// Stand-in for the licence library's licence manager. It names the folder of the licence file and loads none:
// every load is refused.
package gecko.licensemanager.both;

import java.io.File;
import java.io.IOException;

public final class LicenseManager {

    private static final LicenseManager INSTANCE = new LicenseManager();

    private LicenseManager() {
    }

    public static LicenseManager getInstance() {
        return INSTANCE;
    }

    public static String getPath() {
        return System.getProperty("user.home") + File.separator;
    }

    public void loadLicense(String path) throws IOException {
        throw new IOException("No licence is loaded by this program: " + path);
    }
}

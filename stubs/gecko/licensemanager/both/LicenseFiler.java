// Stand-in for the licence library's licence file writer. No licence file is made: every write is refused.
package gecko.licensemanager.both;

import java.io.IOException;
import java.util.Map;

public class LicenseFiler {

    public LicenseFiler() {
    }

    public void writeFile(String path, Map<String, String> licenseData) throws IOException {
        throw new IOException("No licence file is written by this program: " + path);
    }
}

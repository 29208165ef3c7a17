/*
 * Requests a license from the license server and installs it. createRequest adds the key number,
 * host name, OS name and user name to the caller's map, which it modifies in place, and sends the
 * map through LicenseHttpsClient. It parses the reply into key/value pairs. When both machine_key
 * and key_source are present, it writes them as gecko.lic under LicenseManager's path and loads
 * that file. Failures are reported in a Swing error dialog and return false.
 */
package gecko.licensemanager.both;

import java.io.IOException;
import java.net.InetAddress;
import java.net.NoRouteToHostException;
import java.net.UnknownHostException;
import java.util.Map;
import java.util.StringTokenizer;
import java.util.TreeMap;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.net.ssl.SSLProtocolException;
import javax.swing.JOptionPane;

public final class NetworkClientSocket {

    /**
     * Only static methods; no instances.
     */
    private NetworkClientSocket() {
    }

    public static boolean createRequest(Map<String, String> linfo, String keyNumber) {
        extendLicenseInfo(linfo, keyNumber);
        try {
            String licenseString = LicenseHttpsClient.getLicense(linfo);
            Map<String, String> licenseMap = createLicenseMap(licenseString);
            // These are the two keys MachineChecker decrypts. Without them, the whole reply is
            // treated as an error text and shown.
            if (licenseMap.containsKey("machine_key") && licenseMap.containsKey("key_source")) {
                LicenseFiler licFiler = new LicenseFiler();
                String licensePath = LicenseManager.getPath() + "gecko.lic";
                licFiler.writeFile(licensePath, licenseMap);
                // Loaded only after the file has been written, so the manager reads the new
                // license from disk.
                LicenseManager.getInstance().loadLicense(licensePath);
                return true;
            } else {
                JOptionPane.showMessageDialog(null, "License request failed! The error message is:\n" + licenseString, "Error", JOptionPane.ERROR_MESSAGE);
                return false;
            }
        } catch (NoRouteToHostException ex) {
            JOptionPane.showMessageDialog(null, "Error: No route to Example Vendor host (server)."
                    + "\nLicense request failed, a connection to the license server could not be"
                    + "\nestablished. Either your network is offline, a firewall blocks the communication"
                    + "\nor the license server is not responding. Please contact Example Vendor"
                    + "\nvia license@vendor.example for further information.",
                    "Error", JOptionPane.ERROR_MESSAGE);
        } catch (SSLProtocolException ex) {
            JOptionPane.showMessageDialog(null, "Error in SSL-Protocol. This is probably a server problem."
                    + "\nLicense request failed, a connection to the license server could not be"
                    + "\nestablished. Either your network is offline, a firewall blocks the communication"
                    + "\nor the license server is not responding. Please contact Example Vendor"
                    + "\nvia license@vendor.example for further information.",
                    "Error", JOptionPane.ERROR_MESSAGE);
        } catch (UnknownHostException ex) {
            JOptionPane.showMessageDialog(null, "License request failed, a connection to the license server could not be"
                    + "\nestablished. Either your network is offline, a firewall blocks the communication"
                    + "\nor the license server is not responding. Please contact Example Vendor"
                    + "\nvia license@vendor.example for further information.",
                    "Error", JOptionPane.ERROR_MESSAGE);
            return false;
        } catch (IOException e) {
            JOptionPane.showMessageDialog(null, "Unknown Error!"
                    + "\nLicense request failed, a connection to the license server could not be"
                    + "\nestablished. Either your network is offline, a firewall blocks the communication"
                    + "\nor the license server is not responding. Please contact Example Vendor"
                    + "\nvia license@vendor.example for further information.",
                    "Error", JOptionPane.ERROR_MESSAGE);

        }
        return false;
    }

    private static void extendLicenseInfo(Map<String, String> linfo, String keyNumber) {
        linfo.put("keyNumber", keyNumber);
        try {
            // If the lookup fails, the hostname entry is simply absent and the request still goes
            // out.
            InetAddress hostName = InetAddress.getLocalHost();
            linfo.put("hostname", hostName.getHostName());
        } catch (UnknownHostException ex) {
            Logger.getLogger(NetworkClientSocket.class.getName()).log(Level.SEVERE, ex.toString(), ex);
        }
        linfo.put("osName", System.getProperty("os.name"));
        linfo.put("userName", System.getProperty("user.name"));

    }

    /**
     * Each non-blank line becomes one entry. The first whitespace-delimited token is the key, and
     * everything after the single character following it is the value: "feature 5" gives key
     * "feature", value "5". A later duplicate key overwrites an earlier one. A line holding only a
     * key throws StringIndexOutOfBoundsException.
     */
    private static Map<String, String> createLicenseMap(String licenseString) {
        Map<String, String> licenseMap = new TreeMap<String, String>();
        String[] lines = licenseString.split("\n");
        for (String line : lines) {
            // A line of only whitespace passes this test but yields no token, so it is skipped
            // below.
            if (!line.isEmpty()) {
                StringTokenizer tokenizer = new StringTokenizer(line);
                if (tokenizer.hasMoreTokens()) {
                    String firstToken = tokenizer.nextToken();
                    licenseMap.put(firstToken, line.substring(firstToken.length() + 1));
                }
            }
        }
        return licenseMap;
    }
}

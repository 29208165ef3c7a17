// Stand-in for the licence library's network helper: looks up a MAC address with the JDK.
package gecko.licensemanager.both;

import java.io.IOException;
import java.net.NetworkInterface;
import java.util.Collections;
import java.util.HexFormat;
import java.util.List;

public final class NetworkInfo {

    private NetworkInfo() {
    }

    /**
     * The MAC address as six hex numbers separated by ':', of the interface whose Base64 signature is macKey if there
     * is one, else of eth0, else of the first interface that has one.
     */
    public static String getETH0MacAddress(String macKey) throws IOException {
        List<NetworkInterface> nets = Collections.list(NetworkInterface.getNetworkInterfaces());
        byte[] found = null;
        for (NetworkInterface nif : nets) {
            byte[] address = nif.getHardwareAddress();
            if (address == null || address.length != 6) {
                continue;
            }
            if (macKey != null && macKey.equals(new String(Base64Encoder.encode(address)))) {
                found = address;
                break;
            }
            if (found == null || "eth0".equals(nif.getName())) {
                found = address;
            }
        }
        if (found == null) {
            throw new IOException("No network interface with a MAC address found");
        }
        return HexFormat.ofDelimiter(":").formatHex(found);
    }
}

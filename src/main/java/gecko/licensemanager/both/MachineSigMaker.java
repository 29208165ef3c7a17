/*
 * Computes a machine signature as the Base64 form of a six-byte MAC address, plus a name recording
 * where the address came from. On Windows, unless it is XP with a key given, it scans network
 * interfaces and drops those without a hardware address. It then picks the first interface named
 * eth<digit>, else wlan<digit>. If the list is empty or nothing matches, it falls back to
 * findEmergencyXPNIC. On XP with a key, and on non-Windows systems, the address comes from
 * NetworkInfo.getETH0MacAddress. IOExceptions are only logged, so the signature and name can stay
 * null.
 */
package gecko.licensemanager.both;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.StringTokenizer;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Get a unique ID for the machine the program is running on
 */
public final class MachineSigMaker {

    String _sig;
    String _name;
    private final String _macKey;
    private static final String IPCONFIG_COMMAND = "ipconfig /all";
    public MachineSigMaker(String macKey) throws SocketException {
        this._macKey = macKey;
        try {
            String operatingSystem = System.getProperty("os.name");
            if (operatingSystem.startsWith("Windows")) {
                // With a null key, XP also takes the interface-scanning path.
                if(_macKey != null && operatingSystem.contains("XP")){
                   findEmergencyXPNIC(macKey);
                }else {
                    List<NetworkInterface> nets = Collections.list(NetworkInterface.getNetworkInterfaces());
                    clearNulls(nets);
                    if (nets.isEmpty()) {
                        // These placeholders remain only if the fallback below logs an
                        // IOException.
                        _sig = "NoMacs";
                        _name = "NoName";
                        findEmergencyXPNIC(macKey);
                    } else {
                        NetworkInterface choice = chooseNIF(nets);
                        if (choice != null && choice.getHardwareAddress() != null) {
                            _sig = new String(Base64Encoder.encode(choice.getHardwareAddress()));
                            _name = choice.getName();
                        } else {
                            findEmergencyXPNIC(macKey);
                        }
                        // _sig can still be null here if the fallback logged an IOException, in
                        // which case a second attempt is made.
                        if (_sig == null) {
                            findEmergencyXPNIC(macKey);
                        }
                    }
                }
            } else {
                String macString = NetworkInfo.getETH0MacAddress(macKey);
                // Dashes and colons become spaces, so "0A-0B-0C-0D-0E-0F" or "0a:0b:..." splits
                // into six hex tokens, each parsed base 16. Fewer than six tokens throws
                // NoSuchElementException, which this catch does not handle.
                macString = macString.replace('-', ' ');
                macString = macString.replace(':', ' ');
                StringTokenizer tokenizer = new StringTokenizer(macString);
                byte[] tmp = new byte[6];
                for (int i = 0; i < 6; i++) {
                    String hexNum = tokenizer.nextToken();
                    tmp[i] = (byte) (Integer.parseInt(hexNum, 16));
                }
                _sig = new String(Base64Encoder.encode(tmp));
                _name = "eth0";
            }// os.startswith(windows)


        } catch (IOException ex) {
            Logger.getLogger(MachineSigMaker.class.getName()).log(Level.SEVERE, ex.toString(), ex);
        }
    }// MachineSigMaker

    private void findEmergencyXPNIC(String macKey)  {
        try {
            // The address used below comes from NetworkInfo.getETH0MacAddress, not from this
            // process.
            Process process = Runtime.getRuntime().exec(IPCONFIG_COMMAND);
            assert(process != null);
            String macString = NetworkInfo.getETH0MacAddress(macKey);
            macString = macString.replace('-', ' ');
            macString = macString.replace(':', ' ');
            StringTokenizer tokenizer = new StringTokenizer(macString);
            byte[] tmp = new byte[6];
            for (int i = 0; i < 6; i++) {
                String hexNum = tokenizer.nextToken();
                // The cast keeps the low eight bits, so "FF" is stored as -1.
                tmp[i] = (byte) (Integer.parseInt(hexNum, 16));
            }
            _sig = new String(Base64Encoder.encode(tmp));
            _name = "eme1";
        } catch (IOException ex) {
            Logger.getLogger(MachineSigMaker.class.getName()).log(Level.SEVERE, ex.toString(), ex);
        }
    }
 
    /**
     * Reads two hex characters per byte, high nibble first: "1aff" gives {26, -1}. An odd length
     * throws StringIndexOutOfBoundsException at charAt(i + 1).
     */
    public static byte[] hexStringToByteArray(String string) {
        int len = string.length();
        byte[] data = new byte[len / 2];
        for (int i = 0; i < len; i += 2) {
            data[i / 2] = (byte) ((Character.digit(string.charAt(i), 16) << 4)
                    + Character.digit(string.charAt(i + 1), 16));
        }
        return data;
    }

    /**
     * May return null when every lookup in the constructor failed.
     */
    public String getSig() throws SocketException, UnsupportedEncodingException {
        return _sig;
    }

    public String getName() {
        return _name;
    }

    /**
     * The pattern loop is outermost, so any eth interface wins over any wlan one regardless of
     * list order. matches() requires the whole name, and \d is one digit, so "eth10" matches
     * neither pattern. Returns null when nothing matches.
     */
    private NetworkInterface chooseNIF(List<NetworkInterface> nets) {

        String[] goodPatterns = {"eth\\d", "wlan\\d"};

        for (String pat : goodPatterns) {
            Pattern pattern = Pattern.compile(pat);

            for(NetworkInterface nif : nets) {
                String name = nif.getName();
                Matcher matcher = pattern.matcher(name);
                if (matcher.matches()) {
                    return nif;
                }
            }
        }

        return null;
    }

    private void clearNulls(List<NetworkInterface> nets) throws SocketException {

        // Removing through the iterator keeps the traversal valid, and Collections.list returns an
        // ArrayList, which supports removal.
        Iterator<NetworkInterface> niter = nets.iterator();
        while (niter.hasNext()) {
            NetworkInterface nif = niter.next();
            if (nif.getHardwareAddress() == null) {
                niter.remove();
            }
        }
    }
}

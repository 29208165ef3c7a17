/*
 * Builds a license checker from a map of license fields. The constructor first decrypts the stored
 * machine key with a Cryptographer built on the same map. It then parses the feature bits, name,
 * expiry date and affiliation, and compares the decrypted key with the signature MachineSigMaker
 * computes for this machine. A mismatch is tolerated only when checkSpecial accepts it; otherwise,
 * and on any parse or crypto failure, construction throws LicenseException. The query methods
 * answer from the fields set during construction.
 */
package gecko.licensemanager.both;

import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Locale;
import java.util.Map;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

public final class MachineChecker implements LicenseChecker {

    private Cryptographer _crypto;
    String _licKey;
    Date _expDate;
    int _machineKey;
    String _userName;
    int _features;
    private String _affiliation;
    /**
     * Expiry dates are read as day-month-year, for example "31-12-2030".
     */
    SimpleDateFormat _sdf = new SimpleDateFormat("dd-MM-yyyy", Locale.US);
    Map<String, String> _ldata;

    public MachineChecker(Map<String, String> ldata) throws LicenseException {
        try {
            _ldata = ldata;
            _crypto = new Cryptographer(_ldata);
            // 1st. get the license-key.
            String LKS = _ldata.get("machine_key");
            _licKey = _crypto.decryptString(LKS);
            _features = Integer.parseInt(_ldata.get("feature"));
            _userName = _ldata.get("name");
            _expDate = _sdf.parse(_ldata.get("exp_date"));
            _affiliation = _ldata.get("affiliation");

            // check current mac against lic. mac
            MachineSigMaker msm = new MachineSigMaker(_licKey);
            String cmk = msm.getSig();
            // A null signature also fails the equals test, so it is passed on to checkSpecial.
            if (!_licKey.equals(cmk) && !checkSpecial(msm)) {
                throw new LicenseException("unmatching machine key. "
                        + " Either hardware has changed, or the license has been tampred with.");
            }
        } catch (Exception E) {
            // Wraps every failure, including the mismatch thrown just above, so callers only ever
            // see LicenseException.
            throw new LicenseException(E);
        }
    }

    private boolean checkSpecial(MachineSigMaker msm) throws NoSuchAlgorithmException, InvalidAlgorithmParameterException, IllegalBlockSizeException, InvalidKeyException, NoSuchPaddingException, BadPaddingException {
        String operatingSystem = System.getProperty("os.name");
        String curName = msm.getName();
        String origName = _crypto.decryptString(_ldata.get("key_source"));
        // && binds tighter than ||, so this accepts when the machine is Linux and the current name
        // is the text "null", or when the decrypted key source is the text "null".
        if ("Linux".equals(operatingSystem) && "null".equals(curName)
                || "null".equals(origName)) {
            return true;
        }
        String LKS = _ldata.get("machine_key");
        // Compares the raw stored value, before any decryption.
        if ("demo".equals(LKS)) {
            return true;
        } else {
            return false;
        }
    }

    @Override
    public boolean checkDate() {
        Calendar now = new GregorianCalendar();
        Date date = now.getTime();
        // The date parses to midnight at the start of that day in the default time zone, so a
        // license dated 31-12-2030 stops passing as that day begins.
        return date.before(_expDate);
    }

    @Override
    public boolean checkFeature(int bitField) {
        // All requested bits must be set: with features 5 (binary 101), 4 passes but 6 fails, and
        // 0 always passes.
        return ((_features & bitField) == bitField);
    }

    @Override
    public boolean runtimeCheck() {
        return true;
    }

    @Override
    public Date getExpirationDate() {
        return _expDate;
    }

    @Override
    public String getUserName() {
        return _userName;
    }

    @Override
    public String getAffiliation() {
        return _affiliation;
    }
}

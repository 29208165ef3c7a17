// Stand-in for the licence-server client library's vendor public key, held as given (hex text) and never used.
package com.macrovision.flexlm.misc;

import java.security.PublicKey;
import java.util.HexFormat;

public class FlexlmPublicKey implements PublicKey {

    private static final long serialVersionUID = 1L;
    private final String _vendor;
    private final String _hexKey;

    public FlexlmPublicKey(String vendor, String hexKey) {
        _vendor = vendor;
        _hexKey = hexKey;
    }

    @Override
    public String getAlgorithm() {
        return "RAW";
    }

    @Override
    public String getFormat() {
        return "RAW";
    }

    @Override
    public byte[] getEncoded() {
        return HexFormat.of().parseHex(_hexKey);
    }
}

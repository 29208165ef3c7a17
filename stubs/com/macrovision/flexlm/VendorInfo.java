// Stand-in for the licence-server client library's vendor data, which the licence code subclasses.
package com.macrovision.flexlm;

import java.security.PublicKey;

public abstract class VendorInfo {

    private boolean _nativeHostIds = false;
    private String _nativeLibraryPath = null;

    protected VendorInfo() throws FlexlmException {
    }

    public abstract String getVendorName();

    public abstract PublicKey getPublicKey(int strength);

    public abstract int[] getEncryptionSeeds();

    public abstract int[] getVendorKeys();

    public abstract int[] getCroKeys();

    public abstract int getDefaultStrength();

    /**
     * Records whether host IDs are read natively, and from which library path (null: the default one).
     */
    public void useNativeHostIds(boolean nativeHostIds, String nativeLibraryPath) {
        _nativeHostIds = nativeHostIds;
        _nativeLibraryPath = nativeLibraryPath;
    }
}

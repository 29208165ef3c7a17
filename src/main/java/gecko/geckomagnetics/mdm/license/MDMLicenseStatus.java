package gecko.geckomagnetics.mdm.license;

public enum MDMLicenseStatus {
    CHECKOUT_NOT_ATTEMPTED,             // The application hasn't attempted to checkout this license yet
    CHECKED_OUT,                        // This license is checked out to the MDM session
    CHECKED_IN,                         // This license is successfully checked in after being checked out
    CONNECTION_LOST_ATTEMPTING_RECONNECT, // Failure to make connection - attempting to reconnect transparently
    RECONNECT_FAILED;                     // Failed to reconnect to license server

    /**
     * Overridden for display text, so use name() or valueOf when the constant name itself is
     * needed. The default branch is never reached by the five constants.
     */
    @Override
    public String toString() {
        switch (this) {
            case CHECKOUT_NOT_ATTEMPTED: return "No check-out of this license has been attempted";
            case CHECKED_OUT: return "License successfully checked out";
            case CHECKED_IN: return "License successfully checked in";
            case CONNECTION_LOST_ATTEMPTING_RECONNECT: return "Connection to license server lost, attempting to reconnect";
            case RECONNECT_FAILED: return "Failed trying to reconnect to license server. No valid license available";
            default: return "License status unknown";
        }
    }
}

/*
 * Acquires the application's session, modeling, calculation and level licenses from a license
 * server through the flexlm License API, and keeps per-license status and validity flags that
 * callers poll. Each checkOut method builds a License from the feature set's specifier, location
 * and vendor info together with a heartbeat worker. The modeling and calculation paths then try
 * the feature set's level license, stepping down through getLowerLevelFeatureSet until one checks
 * out or BASE is assumed. The three inner workers are non-static, so their heartbeat callbacks
 * write straight into this object's status, validity and license fields, which is how a lost
 * server connection shows up in the validity checks and status getters. checkOutModelingLicense or
 * checkOutCalculatingLicense must get past its main checkout before getCalculationLicenseLevel
 * returns a level, and shutDown releases whatever is still held.
 */
package gecko.geckomagnetics.mdm.license;

import com.macrovision.flexlm.ConnectionDataAdapter;
import com.macrovision.flexlm.FeatureSpecifier;
import com.macrovision.flexlm.FlexlmConstants;
import com.macrovision.flexlm.FlexlmException;
import com.macrovision.flexlm.Heartbeat;
import com.macrovision.flexlm.HeartbeatEvent;
import com.macrovision.flexlm.HeartbeatListener;
import com.macrovision.flexlm.License;

import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.ImageIcon;
import javax.swing.JOptionPane;

/**
 * Checks the MDM session, modeling, calculation and level licenses out of and
 * back into the license server, and monitors the server connection through
 * heartbeat listeners.
 *
 * License status as well as the current calculation level can be queried.
 */
public class MDMLicense implements FlexlmConstants {

    /**
     * Shared by the outer class and all three workers; level checkout, check-in and heartbeat
     * setup failures are logged here instead of being thrown.
     */
    private static final Logger LOGGER = Logger.getLogger(MDMLicense.class.getName());
    private final MDMLicenseFeatureSet _featureSet;
    /**
     * Set true by a successful session checkout or reconnect. The session worker clears it once
     * retries pass half the limit or reconnecting fails, and checkSessionLicenseValid reports it.
     */
    private boolean _sessionLicenseValid = false;
    /**
     * Same life cycle as the session flag, but driven by the modeling checkout and the modeling
     * worker.
     */
    private boolean _modelingLicenseValid = false;
    /**
     * Stays null until checkOutModelingLicense or checkOutCalculatingLicense gets past its main
     * checkout; from then on it always holds the feature set's level, a lower set's level or BASE.
     */
    private MDMLicenseLevel _calculationLevel = null;
    /**
     * Handed to each worker and applied with setHeartbeatInterval; if the heartbeat rejects it,
     * the worker falls back to the heartbeat's minimum.
     */
    private static final int HB_INTERVAL = 120; // interval between heartbeats
    private static final int RETRY_INTERVAL = 60; // interval between retries in seconds
    /**
     * Retry limit given to setRetryLimit. The session and modeling workers also use half of it, 10
     * / 2 = 5, as the point after which the license is marked invalid.
     */
    private static final int NUM_RETRIES = 10;
    /**
     * Changed only by checkOutSessionLicense and the session worker's callbacks;
     * checkInSessionLicense leaves it as it is.
     */
    private MDMLicenseStatus _sessionStatus = MDMLicenseStatus.CHECKOUT_NOT_ATTEMPTED;
    private MDMLicenseStatus _modelingStatus = MDMLicenseStatus.CHECKOUT_NOT_ATTEMPTED;
    private License _sessionLicense = null;
    private License _modelingLicense = null;
    /**
     * Both checkout paths that try a level assign this one field, so it refers to the level
     * license created last; checkInModelingLicense and checkInCalculatingLicense both release it.
     */
    private License _levelLicense = null;
    private License _calculationLicense = null;

    /**
     * Construct a license with the desired feature set
     *
     * @param licenseFeatureSet
     */
    public MDMLicense(MDMLicenseFeatureSet licenseFeatureSet) {
        _featureSet = licenseFeatureSet;
    }

    /**
     * Check whether the session license is valid, this will return false once
     * more than half of the reconnect attempts to the license server have failed
     *
     * @return
     */
    public boolean checkSessionLicenseValid() {
        return _sessionLicenseValid;
    }

    /**
     * Check whether the modeling license is checked out and valid.
     * This does not check the session license at all!
     *
     * @return
     */
    public boolean checkModelingLicenseValid() {
        return _modelingLicenseValid;
    }

    /**
     * Get the current status of the session license
     *
     * @return
     */
    public MDMLicenseStatus getSessionLicenseStatus() {
        return _sessionStatus;
    }

    /**
     * Get the the current status of the modeling license
     *
     * @return
     */
    public MDMLicenseStatus getModelingLicenseStatus() {
        return _modelingStatus;
    }

    /**
     * Tries to check out the desired session license, if no success, it gives
     * back the output from the license server in the status and exception
     *
     * @return
     */
    public boolean checkOutSessionLicense() throws MDMLicenseException {
        // A fresh worker per call; once its initHeartbeat is called with this license's heartbeat,
        // its callbacks drive _sessionStatus and _sessionLicenseValid.
        final MDMSessionHeartBeatWorker worker = new MDMSessionHeartBeatWorker(HB_INTERVAL, RETRY_INTERVAL, NUM_RETRIES);

        try {
            // The field is replaced before checkout is attempted, so after a failed attempt
            // _sessionLicense points at the License that did not check out.
            _sessionLicense = new License(
                    _featureSet.getSessionFeatureSpecifier(),
                    _featureSet.getLicenseLocation(),
                    _featureSet.getVendorInfo(),
                    worker);
            // A false result returns before the status and flag are set, so they keep their
            // earlier values: CHECKOUT_NOT_ATTEMPTED and false on a first call.
            if (!_sessionLicense.checkout(1)) {
                return false;
            }
            _sessionStatus = MDMLicenseStatus.CHECKED_OUT;
            _sessionLicenseValid = true;
        } catch (FlexlmException ex) {
            LOGGER.log(Level.SEVERE, ex.getMessage(), ex);
            // The exception is logged and then rethrown, with its major and minor codes appended
            // so the caller's message carries them.
            throw new MDMLicenseException(ex, "Error checking out session license for MDM: " + ex.getBasicMessage() + " " + ex.getMajor() + " " + ex.getMinor());
        }
        return true;
    }

    /**
     * Tries to check out the desired modeling license and the level license.
     * If the modeling license cannot be checked out, the output from the license
     * server is given back in the exception. If the proper level cannot be
     * checked out, lower levels are tried and the user is shown an error dialog.
     *
     * @return true on successful checkout of the modeling license
     */
    public boolean checkOutModelingLicense() throws MDMLicenseException {
        // Modeling uses its own worker type, whose callbacks update _modelingStatus and
        // _modelingLicenseValid and can show a dialog.
        final MDMModelingHeartBeatWorker worker = new MDMModelingHeartBeatWorker(HB_INTERVAL, RETRY_INTERVAL, NUM_RETRIES);

        // Collect the base licensing
        try {
            _modelingLicense = new License(
                    _featureSet.getModelingFeatureSpecifier(),
                    _featureSet.getLicenseLocation(),
                    _featureSet.getVendorInfo(),
                    worker);
            // Returning here skips the whole level step and leaves _calculationLevel unchanged,
            // which is null if no earlier checkout set it.
            if (!_modelingLicense.checkout(1)) {
                return false;
            }
            _modelingStatus = MDMLicenseStatus.CHECKED_OUT;
            _modelingLicenseValid = true;
        } catch (FlexlmException ex) {
            // A thrown error ends the method here, so no level license is attempted.
            throw new MDMLicenseException(ex, "Error checking out modeling license for MDM: " + ex.getBasicMessage());
        }

        // One level worker serves the proper-level attempt and every lower-level attempt below.
        final MDMCalculationAndLevelHeartBeatWorker levelWorker = new MDMCalculationAndLevelHeartBeatWorker(HB_INTERVAL, RETRY_INTERVAL, NUM_RETRIES);
        boolean properLevelCheckedOut;

        try {
            // A feature set without a level feature falls back to the base level
            final FeatureSpecifier levelSet = _featureSet.getLevelFeatureSpecifier();
            // A missing level specifier counts as a proper checkout at BASE, so no dialog follows.
            if (levelSet != null) {
                _levelLicense = new License(
                        levelSet,
                        _featureSet.getLicenseLocation(),
                        _featureSet.getVendorInfo(),
                        levelWorker);
                // The boolean result is not read; only a thrown FlexlmException sends control to
                // the step-down search below.
                _levelLicense.checkout(1);

                _calculationLevel = _featureSet.getLicenseLevel();
            } else {
                _calculationLevel = MDMLicenseLevel.BASE;
            }
            properLevelCheckedOut = true;
        } catch (FlexlmException ex) {
            LOGGER.log(Level.SEVERE, "Cannot check out proper license level: " + ex.getBasicMessage(), ex);
            properLevelCheckedOut = false;
            // Try successively lower levels until one can be checked out
            MDMLicenseFeatureSet lowerLevelSet = _featureSet.getLowerLevelFeatureSet();
            boolean done = false;
            // Each pass ends the loop on a null set or a set without a level specifier, both
            // giving BASE, or on a level checkout that does not throw; otherwise it moves one step
            // down. The base and demo feature sets return null from getLowerLevelFeatureSet, so
            // for them a failed level checkout ends in BASE after one pass.
            while (!done) {
                if (lowerLevelSet == null) {
                    // There is no lower level license to be checked out
                    done = true;
                    _calculationLevel = MDMLicenseLevel.BASE;
                } else {
                    try {
                        final FeatureSpecifier levelSet = lowerLevelSet.getLevelFeatureSpecifier();
                        if (levelSet == null) {
                            done = true;
                            _calculationLevel = MDMLicenseLevel.BASE;
                        } else {
                            // Location and vendor info still come from the original feature set;
                            // only the level specifier comes from the lower one.
                            _levelLicense = new License(
                                    levelSet,
                                    _featureSet.getLicenseLocation(),
                                    _featureSet.getVendorInfo(),
                                    levelWorker);
                            _levelLicense.checkout(1);
                            // The level reported is the lower set's, so the dialog below shows it
                            // beside the feature set's own level.
                            _calculationLevel = lowerLevelSet.getLicenseLevel();
                            done = true;
                        }
                    } catch (FlexlmException e) {
                        // continue with the next lower level
                        LOGGER.log(Level.SEVERE, "Cannot check out lower license level: " + e.getBasicMessage(), e);
                        // The set only steps down here, so a lower set whose checkout threw is not
                        // tried again.
                        lowerLevelSet = lowerLevelSet.getLowerLevelFeatureSet();
                    }
                }
            }
        }
        // Reached both when a lower level was found and when the search fell back to BASE; the
        // message names the level asked for and the level obtained.
        if (!properLevelCheckedOut) {
            final String message = "Your SIMPLIS license indicates that it should be " + _featureSet.getLicenseLevel() + ",\nbut MDM is able to only check out a " + _calculationLevel + " license.";
            // showMessageDialog is modal, so this method does not return until the user closes the
            // dialog; with a null parent it is not tied to any window.
            JOptionPane.showMessageDialog(
                    null,
                    message,
                    "SIMPLIS MDM License Error",
                    JOptionPane.ERROR_MESSAGE,
                    new ImageIcon(getClass().getResource("/gecko/icons/icon_simplis.png")));
        }
        // True whatever level was obtained; callers read that outcome through
        // getCalculationLicenseLevel.
        return true;
    }

    /**
     * Checks out the calculation license and the level license. If the proper
     * level cannot be checked out, lower levels are tried down to the base
     * level and the failure is logged; the method still returns true once the
     * calculation license itself has been checked out.
     *
     * @return
     * @throws MDMLicenseException
     */
    public boolean checkOutCalculatingLicense() throws MDMLicenseException {
        // Follows the same sequence as checkOutModelingLicense, but the main license is the
        // calculation feature. A level shortfall is only logged, and no status or valid flag is
        // kept for the calculation license itself.
        final MDMCalculationAndLevelHeartBeatWorker worker = new MDMCalculationAndLevelHeartBeatWorker(HB_INTERVAL, RETRY_INTERVAL, NUM_RETRIES);
        // Collect the base licensing
        try {
            _calculationLicense = new License(
                    _featureSet.getCalculationFeatureSpecifier(),
                    _featureSet.getLicenseLocation(),
                    _featureSet.getVendorInfo(),
                    worker);
            // Returning here skips the level step, so _calculationLevel keeps its earlier value.
            if (!_calculationLicense.checkout(1)) {
                return false;
            }
        } catch (FlexlmException ex) {
            throw new MDMLicenseException(ex, "Error checking out calculation license for MDM: " + ex.getBasicMessage());
        }

        // Shared by the proper-level attempt and all lower-level attempts, as in the modeling
        // path.
        final MDMCalculationAndLevelHeartBeatWorker levelWorker = new MDMCalculationAndLevelHeartBeatWorker(HB_INTERVAL, RETRY_INTERVAL, NUM_RETRIES);
        boolean properLevelCheckedOut;

        try {
            // A feature set without a level feature falls back to the base level
            final FeatureSpecifier levelSet = _featureSet.getLevelFeatureSpecifier();
            // Without a level specifier the checkout counts as proper at BASE, and nothing is
            // logged.
            if (levelSet != null) {
                _levelLicense = new License(
                        levelSet,
                        _featureSet.getLicenseLocation(),
                        _featureSet.getVendorInfo(),
                        levelWorker);
                _levelLicense.checkout(1);
                _calculationLevel = _featureSet.getLicenseLevel();
            } else {
                _calculationLevel = MDMLicenseLevel.BASE;
            }
            properLevelCheckedOut = true;
        } catch (FlexlmException ex) {
            LOGGER.log(Level.SEVERE, "Cannot check out proper license level: " + ex.getBasicMessage(), ex);
            properLevelCheckedOut = false;
            // Try successively lower levels until one can be checked out
            MDMLicenseFeatureSet lowerLevelSet = _featureSet.getLowerLevelFeatureSet();
            boolean done = false;
            // This is the same step-down search as in checkOutModelingLicense. It ends on a null
            // set or a set without a level specifier (BASE), or on a level checkout that does not
            // throw.
            while (!done) {
                if (lowerLevelSet == null) {
                    // There is no lower level license to be checked out
                    done = true;
                    _calculationLevel = MDMLicenseLevel.BASE;
                } else {
                    try {
                        final FeatureSpecifier levelSet = lowerLevelSet.getLevelFeatureSpecifier();
                        if (levelSet == null) {
                            done = true;
                            _calculationLevel = MDMLicenseLevel.BASE;
                        } else {
                            _levelLicense = new License(
                                    levelSet,
                                    _featureSet.getLicenseLocation(),
                                    _featureSet.getVendorInfo(),
                                    levelWorker);
                            _levelLicense.checkout(1);
                            _calculationLevel = lowerLevelSet.getLicenseLevel();
                            done = true;
                        }
                    } catch (FlexlmException e) {
                        // continue with the next lower level
                        LOGGER.log(Level.SEVERE, "Cannot check out lower license level: " + e.getBasicMessage(), e);
                        // Only a thrown checkout moves the search one set lower.
                        lowerLevelSet = lowerLevelSet.getLowerLevelFeatureSet();
                    }
                }
            }
        }
        if (!properLevelCheckedOut) {
            final String message = "SIMPLIS license indicates that it should be " + _featureSet.getLicenseLevel() + ","
                    + "but MDM is able to only check out a " + _calculationLevel + " license.";
            // Logged only, so this path never blocks on a dialog.
            LOGGER.log(Level.SEVERE, message);
        }
        // Still true after a level shortfall, because the calculation license itself was obtained.
        return true;
    }

    /**
     * Checks back in the session license
     */
    public void checkInSessionLicense() {
        // getFeature() != null is the test used throughout for a license still held; the session
        // worker's reconnectSucceeded reads null the same way, as checked in.
        if (_sessionLicense != null && _sessionLicense.getFeature() != null) {
            try {
                _sessionLicense.checkin();
            } catch (FlexlmException ex) {
                // Check-in errors are logged and swallowed, so shutDown can go on to the other
                // licenses.
                LOGGER.log(Level.SEVERE, "Failed to check in session license: " + ex.getMessage(), ex);
            }
        }
    }

    /**
     * Checks back in both the modeling and the level license
     */
    public void checkInModelingLicense() {
        if (_modelingLicense != null && _modelingLicense.getFeature() != null) {
            try {
                _modelingLicense.checkin();
            } catch (FlexlmException ex) {
                LOGGER.log(Level.SEVERE, "Failed to check in modeling license: " + ex.getMessage(), ex);
            }
        }
        // Has its own try, so the level license is still checked in when the modeling check-in
        // above failed.
        if (_levelLicense != null && _levelLicense.getFeature() != null) {
            try {
                _levelLicense.checkin();
            } catch (FlexlmException ex) {
                LOGGER.log(Level.SEVERE, "Failed to check in level license: " + ex.getMessage(), ex);
            }
        }
    }

    /**
     * Checks back in the calculation license as well as the level license
     */
    public void checkInCalculatingLicense() {
        if (_calculationLicense != null && _calculationLicense.getFeature() != null) {
            try {
                _calculationLicense.checkin();
            } catch (FlexlmException ex) {
                LOGGER.log(Level.SEVERE, "Failed to check in calculation license: " + ex.getMessage(), ex);
            }
        }
        // This is the same field checkInModelingLicense releases; after one of them has run, this
        // guard decides whether the other does anything.
        if (_levelLicense != null && _levelLicense.getFeature() != null) {
            try {
                _levelLicense.checkin();
            } catch (FlexlmException ex) {
                LOGGER.log(Level.SEVERE, "Failed to check in level license: " + ex.getMessage(), ex);
            }

        }
    }

    /**
     * Get the level of the currently checked out license, throws exception
     * if no license could be checked out
     *
     * @return
     */
    public MDMLicenseLevel getCalculationLicenseLevel() throws MDMLicenseException {
        // Null means neither checkOutModelingLicense nor checkOutCalculatingLicense got past its
        // main checkout: neither was called, the checkout returned false, or it threw.
        if (_calculationLevel == null) {
            throw new MDMLicenseException("No license feature for calculation could be checked out!");
        }
        return _calculationLevel;
    }

    /**
     * Method to check all licenses back in
     */
    public void shutDown() {
        // Runs modeling, then calculation, then session; each step swallows its own errors, so one
        // failure does not stop the next.
        checkInModelingLicense();
        checkInCalculatingLicense();
        checkInSessionLicense();
    }

    /**
     * HeartBeatListener to monitor the license server state
     */
    class MDMSessionHeartBeatWorker extends ConnectionDataAdapter implements HeartbeatListener {

        /**
         * Kept from initHeartbeat so the settings below apply to the heartbeat of the license this
         * worker was created for.
         */
        private Heartbeat _heartbeat;
        private final int _interval;
        private final int _retryInterval;
        private final int _count;

        /**
         * Private, so only the enclosing checkout methods build workers, and each of them passes
         * HB_INTERVAL, RETRY_INTERVAL and NUM_RETRIES.
         */
        private MDMSessionHeartBeatWorker(int interval, int retryInterval, int count) {
            _interval = interval;
            _retryInterval = retryInterval;
            _count = count;
        }

        /**
         * Applies the interval, retry interval and retry limit in that order, and registers this
         * worker as listener only after all three have been tried. Where a setter fails it tries
         * one fallback value; a second failure is only logged, leaving the heartbeat's existing
         * value.
         */
        @Override
        public void initHeartbeat(Heartbeat heartbeat) {
            _heartbeat = heartbeat;

            try {
                _heartbeat.setHeartbeatInterval(_interval);
            } catch (FlexlmException ex) {
                LOGGER.log(Level.SEVERE, "Cannot set custom heartbeat interval, trying to set minimum allowable one.", ex);
                try {
                    _heartbeat.setHeartbeatInterval(heartbeat.getMinimumHeartbeatInterval());
                } catch (FlexlmException e) {
                    LOGGER.log(Level.SEVERE, "Cannot set heartbeat interval at all: assuming it is set to default value!", e);
                }
            }

            try {
                _heartbeat.setRetryInterval(_retryInterval);
            } catch (FlexlmException ex) {
                LOGGER.log(Level.SEVERE, "Cannot set custom connection retry interval, trying to set minimum allowable one.", ex);
                try {
                    _heartbeat.setRetryInterval(heartbeat.getMinimumHeartbeatInterval());
                } catch (FlexlmException e) {
                    LOGGER.log(Level.SEVERE, "Cannot set retry interval at all: assuming it is set to default value!", e);
                }
            }
            try {
                // There is no fallback for the limit; whatever the heartbeat keeps, the callbacks
                // still compare retry attempts with _count.
                _heartbeat.setRetryLimit(_count);
            } catch (FlexlmException ex) {
                LOGGER.log(Level.SEVERE, "Error setting retry limit, assuming it is set to default value!", ex);
            }
            _heartbeat.addHeartbeatListener(this);
        }

        @Override
        public void reconnectAttempted(HeartbeatEvent event) {
            final String message = "Connection to license server lost for " + event.getFeature().getName() + ", attempting reconnect";
            LOGGER.log(Level.WARNING, message);
            // Every retry sets the reconnecting status, but validity drops only once
            // getRetryAttempts exceeds _count / 2. With 10 retries, attempts 1 to 5 keep the
            // license valid and attempt 6 clears it.
            _sessionStatus = MDMLicenseStatus.CONNECTION_LOST_ATTEMPTING_RECONNECT;
            // The _sessionLicenseValid test makes the disable and its log happen once per outage
            // instead of on every later attempt.
            if (event.getRetryAttempts() > _count / 2 && _sessionLicenseValid) {
                LOGGER.log(Level.SEVERE, "Temporarily disabling session license");
                _sessionLicenseValid = false;
            }
        }

        @Override
        public void reconnectSucceeded(HeartbeatEvent event) {
            final String message = "Connection to license regained lost for " + event.getFeature().getName();
            LOGGER.log(Level.INFO, message);
            // Status after a reconnect follows the license field. No License means checkout was
            // never attempted, and a License without a feature means checked in. A held feature is
            // the only case that restores validity.
            if (_sessionLicense == null) {
                _sessionStatus = MDMLicenseStatus.CHECKOUT_NOT_ATTEMPTED;
            } else if (_sessionLicense.getFeature() == null) {
                _sessionStatus = MDMLicenseStatus.CHECKED_IN;
            } else {
                _sessionStatus = MDMLicenseStatus.CHECKED_OUT;
                _sessionLicenseValid = true;
            }
        }

        @Override
        public void reconnectFailed(HeartbeatEvent event) {
            final String message = "Connection to license server lost and not re-established. Session license " + event.getFeature().getName() + " not available. MDM will likely shut down";
            LOGGER.log(Level.SEVERE, message);
            // RECONNECT_FAILED stays until a later reconnectSucceeded or a new
            // checkOutSessionLicense changes it.
            _sessionStatus = MDMLicenseStatus.RECONNECT_FAILED;
            _sessionLicenseValid = false;
            try {
                // The check-in is tried even though the connection failed; its error is logged,
                // not raised, because this runs inside a heartbeat callback.
                if (_sessionLicense != null && _sessionLicense.getFeature() != null) {
                    _sessionLicense.checkin();
                }
            } catch (FlexlmException ex) {
                LOGGER.log(Level.SEVERE, ex.getMessage(), ex);
            }
        }
    }

    /**
     * HeartBeatListener to monitor the license server state
     */
    class MDMModelingHeartBeatWorker extends ConnectionDataAdapter implements HeartbeatListener {

        private Heartbeat _heartbeat;
        private final int _interval;
        private final int _retryInterval;
        private final int _count;

        private MDMModelingHeartBeatWorker(int interval, int retryInterval, int count) {
            _interval = interval;
            _retryInterval = retryInterval;
            _count = count;
        }

        @Override
        public void initHeartbeat(Heartbeat heartbeat) {
            // Same configuration and fallbacks as the session worker's initHeartbeat.
            _heartbeat = heartbeat;

            try {
                _heartbeat.setHeartbeatInterval(_interval);
            } catch (FlexlmException ex) {
                LOGGER.log(Level.SEVERE, "Cannot set custom heartbeat interval, trying to set minimum allowable one.", ex);
                try {
                    _heartbeat.setHeartbeatInterval(heartbeat.getMinimumHeartbeatInterval());
                } catch (FlexlmException e) {
                    LOGGER.log(Level.SEVERE, "Cannot set heartbeat interval at all: assuming it is set to default value!", e);
                }
            }

            try {
                _heartbeat.setRetryInterval(_retryInterval);
            } catch (FlexlmException ex) {
                LOGGER.log(Level.SEVERE, "Cannot set custom connection retry interval, trying to set minimum allowable one.", ex);
                try {
                    _heartbeat.setRetryInterval(heartbeat.getMinimumHeartbeatInterval());
                } catch (FlexlmException e) {
                    LOGGER.log(Level.SEVERE, "Cannot set retry interval at all: assuming it is set to default value!", e);
                }
            }
            try {
                _heartbeat.setRetryLimit(_count);
            } catch (FlexlmException ex) {
                LOGGER.log(Level.SEVERE, "Error setting retry limit, assuming it is set to default value!", ex);
            }
            _heartbeat.addHeartbeatListener(this);
        }

        @Override
        public void reconnectAttempted(HeartbeatEvent event) {
            final String message = "Connection to license server lost for " + event.getFeature().getName() + ", attempting reconnect";
            LOGGER.log(Level.WARNING, message);
            _modelingStatus = MDMLicenseStatus.CONNECTION_LOST_ATTEMPTING_RECONNECT;
            // Same halfway test as the session worker, but the first crossing also shows a dialog
            // with the time left, (_count - attempts) * _retryInterval. At the sixth of 10
            // attempts with 60 seconds that is (10 - 6) * 60 = 240 seconds. It uses the configured
            // _retryInterval even if the heartbeat kept another value.
            if (event.getRetryAttempts() > _count / 2 && _modelingLicenseValid) {
                LOGGER.log(Level.SEVERE, "Temporarily disabling modeling license");
                _modelingLicenseValid = false;

                // Modal, so this callback does not return until the user closes the dialog.
                JOptionPane.showMessageDialog(
                        null,
                        "Connection to the license server has been lost and\n"
                        + "attempts to reconnect have so far been unsuccessful.\n"
                        + "You may save your work directly from MDM as .gmd file\n"
                        + "but cannot currently save it to the SIMPLIS schematic.\n"
                        + "MDM will likely shut down if the connection is not regained\n"
                        + "in about " + ((_count - event.getRetryAttempts()) * _retryInterval) + " seconds.",
                        "SIMPLIS MDM License Error",
                        JOptionPane.ERROR_MESSAGE,
                        new ImageIcon(getClass().getResource("/gecko/icons/icon_simplis.png")));
            }
        }

        @Override
        public void reconnectSucceeded(HeartbeatEvent event) {
            final String message = "Connection to license regained lost for " + event.getFeature().getName();
            LOGGER.log(Level.INFO, message);
            // Same mapping as the session worker, applied to the modeling license and its flag.
            if (_modelingLicense == null) {
                _modelingStatus = MDMLicenseStatus.CHECKOUT_NOT_ATTEMPTED;
            } else if (_modelingLicense.getFeature() == null) {
                _modelingStatus = MDMLicenseStatus.CHECKED_IN;
            } else {
                _modelingStatus = MDMLicenseStatus.CHECKED_OUT;
                _modelingLicenseValid = true;
            }
        }

        @Override
        public void reconnectFailed(HeartbeatEvent event) {
            final String message = "Connection to license server lost and not re-established. Modeling license " + event.getFeature().getName() + " not available.";
            LOGGER.log(Level.SEVERE, message);
            // Only the modeling license is released here; the level license is left for
            // checkInModelingLicense or shutDown.
            _modelingStatus = MDMLicenseStatus.RECONNECT_FAILED;
            _modelingLicenseValid = false;
            try {
                if (_modelingLicense != null && _modelingLicense.getFeature() != null) {
                    _modelingLicense.checkin();
                }
            } catch (FlexlmException ex) {
                LOGGER.log(Level.SEVERE, ex.getMessage(), ex);
            }
        }
    }

    /**
     * Worker for the calculation and level licenses. Its callbacks only log and change no state,
     * so a lost connection alters neither _calculationLevel nor any valid flag.
     */
    class MDMCalculationAndLevelHeartBeatWorker extends ConnectionDataAdapter implements HeartbeatListener {

        private Heartbeat _heartbeat;
        private final int _interval;
        private final int _retryInterval;
        private final int _count;

        private MDMCalculationAndLevelHeartBeatWorker(int interval, int retryInterval, int count) {
            _interval = interval;
            _retryInterval = retryInterval;
            _count = count;
        }

        @Override
        public void initHeartbeat(Heartbeat heartbeat) {
            _heartbeat = heartbeat;

            try {
                _heartbeat.setHeartbeatInterval(_interval);
            } catch (FlexlmException ex) {
                LOGGER.log(Level.SEVERE, "Cannot set custom heartbeat interval, trying to set minimum allowable one.", ex);
                try {
                    _heartbeat.setHeartbeatInterval(heartbeat.getMinimumHeartbeatInterval());
                } catch (FlexlmException e) {
                    LOGGER.log(Level.SEVERE, "Cannot set heartbeat interval at all: assuming it is set to default value!", e);
                }
            }

            try {
                _heartbeat.setRetryInterval(_retryInterval);
            } catch (FlexlmException ex) {
                LOGGER.log(Level.SEVERE, "Cannot set custom connection retry interval, trying to set minimum allowable one.", ex);
                try {
                    _heartbeat.setRetryInterval(heartbeat.getMinimumHeartbeatInterval());
                } catch (FlexlmException e) {
                    LOGGER.log(Level.SEVERE, "Cannot set retry interval at all: assuming it is set to default value!", e);
                }
            }
            try {
                _heartbeat.setRetryLimit(_count);
            } catch (FlexlmException ex) {
                LOGGER.log(Level.SEVERE, "Error setting retry limit, assuming it is set to default value!", ex);
            }
            // As in the other workers, registration comes after the settings have been attempted.
            _heartbeat.addHeartbeatListener(this);
        }

        @Override
        public void reconnectAttempted(HeartbeatEvent event) {
            // Nothing is disabled here at any retry count, unlike the session and modeling
            // workers.
            final String message = "Connection to license server lost for " + event.getFeature().getName() + ", attempting reconnect";
            LOGGER.log(Level.WARNING, message);
        }

        @Override
        public void reconnectSucceeded(HeartbeatEvent event) {
            final String message = "Connection to license regained lost for " + event.getFeature().getName();
            LOGGER.log(Level.INFO, message);
        }

        /**
         * Only logs; the calculation and level licenses stay referenced and are released by the
         * check-in methods.
         */
        @Override
        public void reconnectFailed(HeartbeatEvent event) {
            final String message = "Connection to license server lost and not re-established. Modeling license " + event.getFeature().getName() + " not available.";
            LOGGER.log(Level.SEVERE, message);
        }
    }
}

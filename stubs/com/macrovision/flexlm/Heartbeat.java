// Stand-in for the licence-server client library's heartbeat. It keeps its settings and listeners; with no server
// connection it never beats, so no listener is ever told of a connection.
package com.macrovision.flexlm;

import java.util.ArrayList;
import java.util.List;

public class Heartbeat {

    private static final int MINIMUM_INTERVAL = 30;
    private int _interval = MINIMUM_INTERVAL;
    private int _retryInterval = MINIMUM_INTERVAL;
    private int _retryLimit = 0;
    private final List<HeartbeatListener> _listeners = new ArrayList<>();

    Heartbeat() {
    }

    public int getMinimumHeartbeatInterval() {
        return MINIMUM_INTERVAL;
    }

    public void setHeartbeatInterval(int seconds) throws FlexlmException {
        if (seconds < MINIMUM_INTERVAL) {
            throw new FlexlmException("Heartbeat interval below the minimum of " + MINIMUM_INTERVAL + " s", -1, 1);
        }
        _interval = seconds;
    }

    public void setRetryInterval(int seconds) throws FlexlmException {
        if (seconds < MINIMUM_INTERVAL) {
            throw new FlexlmException("Retry interval below the minimum of " + MINIMUM_INTERVAL + " s", -1, 2);
        }
        _retryInterval = seconds;
    }

    public void setRetryLimit(int retries) throws FlexlmException {
        if (retries < 0) {
            throw new FlexlmException("Negative retry limit", -1, 3);
        }
        _retryLimit = retries;
    }

    public void addHeartbeatListener(HeartbeatListener listener) {
        _listeners.add(listener);
    }
}

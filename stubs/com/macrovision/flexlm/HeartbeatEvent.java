// Stand-in for the licence-server client library's heartbeat event. The stand-in has no server connection, so none is ever made.
package com.macrovision.flexlm;

public class HeartbeatEvent {

    private final FeatureSpecifier _feature;
    private final int _retryAttempts;

    HeartbeatEvent(FeatureSpecifier feature, int retryAttempts) {
        _feature = feature;
        _retryAttempts = retryAttempts;
    }

    public FeatureSpecifier getFeature() {
        return _feature;
    }

    public int getRetryAttempts() {
        return _retryAttempts;
    }
}

// Stand-in for the licence-server client library's heartbeat event. The stand-in has no server connection, so none is ever made.
package com.macrovision.flexlm;

public class HeartbeatEvent {

    private FeatureSpecifier _feature;
    private int _retryAttempts;

    public FeatureSpecifier getFeature() {
        return _feature;
    }

    public int getRetryAttempts() {
        return _retryAttempts;
    }
}

// Stand-in for the licence-server client library's heartbeat listener.
package com.macrovision.flexlm;

public interface HeartbeatListener {

    void reconnectAttempted(HeartbeatEvent event);

    void reconnectSucceeded(HeartbeatEvent event);

    void reconnectFailed(HeartbeatEvent event);
}

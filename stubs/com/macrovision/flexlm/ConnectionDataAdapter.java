// Stand-in for the licence-server client library's connection callback adapter; its methods do nothing until overridden.
package com.macrovision.flexlm;

public class ConnectionDataAdapter {

    /**
     * Called with the heartbeat of a checked-out licence. The stand-in never checks a licence out, so it is never called.
     */
    public void initHeartbeat(Heartbeat heartbeat) {
    }
}

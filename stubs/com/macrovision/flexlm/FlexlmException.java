// Stand-in for the licence-server client library's exception: every refusal of the stand-in is one of these.
package com.macrovision.flexlm;

public class FlexlmException extends Exception {

    private static final long serialVersionUID = 1L;
    private final String _basicMessage;
    private final int _major;
    private final int _minor;

    public FlexlmException(String basicMessage, int major, int minor) {
        super(basicMessage + " (" + major + "," + minor + ")");
        _basicMessage = basicMessage;
        _major = major;
        _minor = minor;
    }

    public String getBasicMessage() {
        return _basicMessage;
    }

    public int getMajor() {
        return _major;
    }

    public int getMinor() {
        return _minor;
    }
}

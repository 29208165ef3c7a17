// Stand-in for the licence-server client library's feature name and version.
package com.macrovision.flexlm;

public class FeatureSpecifier {

    private final String _name;
    private final String _version;

    public FeatureSpecifier(String name, String version) {
        _name = name;
        _version = version;
    }

    public String getName() {
        return _name;
    }

    public String getVersion() {
        return _version;
    }
}

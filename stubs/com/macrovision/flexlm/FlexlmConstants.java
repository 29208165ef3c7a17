// Stand-in for the licence-server client library's constants interface; the code uses none of its constants.
package com.macrovision.flexlm;

public interface FlexlmConstants {
}

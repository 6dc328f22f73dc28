// Stand-in for the PTT engine's com.milalia.eptt.core.common.PlatformInfo: what the client tells the server about itself.
package com.milalia.eptt.core.common;

public class PlatformInfo {
    public int platformId, messagesPerPage, softwareVersion;
    public boolean messageCacheEnabled, messageManagerAllowedOnCall, locationOsDriven;
    public String softwareVersionString, clientId;
}

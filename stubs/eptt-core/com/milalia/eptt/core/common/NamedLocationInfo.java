// Stand-in for the PTT engine's com.milalia.eptt.core.common.NamedLocationInfo: a user's reported location.
package com.milalia.eptt.core.common;

public class NamedLocationInfo {
    public String name;
    public LocationInfo location;
}

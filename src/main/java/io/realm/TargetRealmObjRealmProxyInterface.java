/*
 * Declares realmGet$ and realmSet$ accessor pairs for a name, a message string and an int message
 * code.
 */
package io.realm;

public interface TargetRealmObjRealmProxyInterface {
    public String realmGet$name();
    public void realmSet$name(String value);
    public String realmGet$msg();
    public void realmSet$msg(String value);
    public int realmGet$msgCode();
    public void realmSet$msgCode(int value);
}

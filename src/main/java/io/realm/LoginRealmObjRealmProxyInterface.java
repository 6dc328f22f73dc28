/*
 * Declares realmGet$ and realmSet$ accessor pairs for an int of status bar bits, a logged-in flag
 * and a driver id string.
 */
package io.realm;

public interface LoginRealmObjRealmProxyInterface {
    public int realmGet$statusBarBits();
    public void realmSet$statusBarBits(int value);
    public boolean realmGet$isLoggedIn();
    public void realmSet$isLoggedIn(boolean value);
    public String realmGet$driverId();
    public void realmSet$driverId(String value);
}

/*
 * Declares realmGet$ and realmSet$ accessor pairs for an int id, a message string and two int
 * status values, one per address.
 */
package io.realm;

public interface MuwRealmObjRealmProxyInterface {
    public int realmGet$id();
    public void realmSet$id(int value);
    public String realmGet$message();
    public void realmSet$message(String value);
    public int realmGet$addrOneStat();
    public void realmSet$addrOneStat(int value);
    public int realmGet$addrTwoStat();
    public void realmSet$addrTwoStat(int value);
}

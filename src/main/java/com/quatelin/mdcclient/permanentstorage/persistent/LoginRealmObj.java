/*
 * Realm-persisted login record keyed by driver id, holding a logged-in flag and an int of status
 * bar bits. PersistentStoreUtil writes one row per driver id and, when restoring, reads back
 * whichever row it finds first.
 */
package com.quatelin.mdcclient.permanentstorage.persistent;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

public class LoginRealmObj extends RealmObject {

    /**
     * Primary key, so a second row with the same driver id cannot be created; storeLoginStateRealm
     * deletes any existing row before creating its new one.
     */
    @PrimaryKey
    private String driverId;

    private boolean isLoggedIn;
    private int statusBarBits;

    /**
     * Realm needs this public no-argument constructor to build managed instances.
     */
    public LoginRealmObj(){
    }

    LoginRealmObj(boolean status, int barbits, String driverId){
        this.setLoggedIn(status);
        this.setStatusBarBits(barbits);
        this.setDriverId(driverId);
    }
    public boolean isLoggedIn() {
        return this.isLoggedIn;
    }

    public void setLoggedIn(boolean loggedIn) {
        this.isLoggedIn = loggedIn;
    }

    public int getStatusBarBits() {
        return this.statusBarBits;
    }

    public void setStatusBarBits(int statusBarBits) {
        this.statusBarBits = statusBarBits;
    }

    public String getDriverId() {
        return this.driverId;
    }

    public void setDriverId(String driverId) {
        this.driverId = driverId;
    }
}

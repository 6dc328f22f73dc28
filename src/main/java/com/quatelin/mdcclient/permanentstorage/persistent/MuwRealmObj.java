/*
 * Realm-persisted record keyed by an int id, holding a message string and two int status values.
 * PersistentStoreUtil creates it with a message and later sets one status according to the pickup
 * flag. The manifest restore passes the message and both statuses on.
 */
package com.quatelin.mdcclient.permanentstorage.persistent;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

public class MuwRealmObj extends RealmObject {

    @PrimaryKey
    private int id;
    private String message;
    private int addrOneStat;
    private int addrTwoStat;

    /**
     * Both statuses start at 0, and a restored row keeps 0 until updateMuwStatus sets that status.
     */
    public MuwRealmObj(){
        setAddrOneStat(0);
        setAddrTwoStat(0);
    }

    /**
     * Package-private, so only code in this package can build an unmanaged record with id and
     * message in one call.
     */
    MuwRealmObj(int id, String msg){
        setAddrOneStat(0);
        setAddrTwoStat(0);
        this.setId(id);
        this.setMessage(msg);
    }

    public int getId() {
        return this.id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getMessage() {
        return this.message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public int getAddrOneStat() {
        return this.addrOneStat;
    }

    public void setAddrOneStat(int addrOneStat) {
        this.addrOneStat = addrOneStat;
    }

    public int getAddrTwoStat() {
        return this.addrTwoStat;
    }

    public void setAddrTwoStat(int addrTwoStat) {
        this.addrTwoStat = addrTwoStat;
    }
}

/*
 * Realm-persisted target keyed by name. It stores a message string and an int code, which the
 * restore passes to InboundMessageHandler.addTargetObject.
 */
package com.quatelin.mdcclient.permanentstorage.persistent;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

public class TargetRealmObj extends RealmObject {

    /**
     * Primary key; storeTargetToRealmList deletes any row with this name before creating a new
     * one.
     */
    @PrimaryKey
    String name;

    String msg;
    int msgCode;

    public String getName() {
        return this.name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getMsg() {
        return this.msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public int getMsgCode() {
        return this.msgCode;
    }

    public void setMsgCode(int msgCode) {
        this.msgCode = msgCode;
    }
}

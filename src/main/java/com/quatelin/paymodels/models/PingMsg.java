/*
 * A P2pModel whose data type is always the DATA_TYPE_PING constant.
 */
package com.quatelin.paymodels.models;

public class PingMsg implements P2pModel {

    public static final String DATA_TYPE_PING = "DATA_TYPE_PING";

    public String getDataType() {
        return DATA_TYPE_PING;
    }
}

/*
 * A P2pModel whose data type is whatever string it was constructed with.
 */
package com.quatelin.paymodels.models;

public class ErrorMessage implements P2pModel {

    private String dataType;

    public ErrorMessage(String dataType) {
        this.dataType = dataType;
    }

    public String getDataType() {
        return dataType;
    }
}

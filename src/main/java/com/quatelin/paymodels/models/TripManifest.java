/*
 * Trip date, MUW id and customer internal id are fixed at construction; with no getters, only
 * reflection can read them.
 */
package com.quatelin.paymodels.models;

public class TripManifest {

    private String tripDate;
    private String muwId;
    private String customerInternalId;

    public TripManifest(String tripDate, String muwId, String customerInternalId) {
        this.tripDate = tripDate;
        this.muwId = muwId;
        this.customerInternalId = customerInternalId;
    }
}

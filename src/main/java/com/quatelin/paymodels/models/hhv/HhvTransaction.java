/*
 * A trip id and its payments, through realmGet$ accessors.
 */
package com.quatelin.paymodels.models.hhv;

import io.realm.RealmList;

public class HhvTransaction {

    private Integer tripId;
    /**
     * Starts as an empty list, never null unless replaced.
     */
    private RealmList<HhvPayment> mHhvPayments = new RealmList<>();

    public Integer realmGet$tripId() { return tripId; }
    public RealmList<HhvPayment> realmGet$mHhvPayments() { return mHhvPayments; }
}

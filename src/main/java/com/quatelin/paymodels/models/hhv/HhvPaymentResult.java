package com.quatelin.paymodels.models.hhv;

/*
 * The payment app's result for one trip: its status (PAYMENT_COMPLETE, PAYMENT_CANCELLED, ...) and
 * the transaction that paid it.
 */
public class HhvPaymentResult {

    private int tripId;
    private String paymentStatus;
    private HhvTransaction hhvTransaction;

    public int realmGet$tripId() { return tripId; }
    public String getPaymentStatus() { return paymentStatus; }
    public HhvTransaction getHhvTransaction() { return hhvTransaction; }
}

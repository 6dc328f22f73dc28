package com.quatelin.paymodels.models;

/*
 * The logged-in driver, sent to the payment app with the login status.
 */
public class Driver {

    private String status;
    private long driverId;
    private String pin;

    public Driver(String status, long driverId, String pin) {
        this.status = status;
        this.driverId = driverId;
        this.pin = pin;
    }
}

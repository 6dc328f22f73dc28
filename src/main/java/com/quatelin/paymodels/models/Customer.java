/*
 * Fare fields are written through setters, and the driver, agency, attendant and comment fields
 * have no getters. The ride reference, fare price, trip date and payments can be read back.
 */
package com.quatelin.paymodels.models;

import java.math.BigDecimal;
import java.util.HashMap;

/*
 * One rider's fare as sent to the payment app, and the payments it returns, keyed by pay type.
 */
public class Customer {

    private long agencyDesignator;
    private long driverId;
    private String rideReference;
    private BigDecimal farePrice;
    private boolean attendantRequired;
    private String comments;
    private String tripDate;
    /**
     * Starts empty, not null; getPayments returns this same map, so a caller's changes to it
     * change the customer.
     */
    private HashMap<String, Payment> payments = new HashMap<>();

    public void setAgencyDesignator(long agencyDesignator) { this.agencyDesignator = agencyDesignator; }
    public void setDriverId(long driverId) { this.driverId = driverId; }
    public String getRideReference() { return rideReference; }
    public void setRideReference(String rideReference) { this.rideReference = rideReference; }
    public BigDecimal getFarePrice() { return farePrice; }
    public void setFarePrice(BigDecimal farePrice) { this.farePrice = farePrice; }
    public void setAttendantRequired(boolean attendantRequired) { this.attendantRequired = attendantRequired; }
    public void setComments(String comments) { this.comments = comments; }
    public String getTripDate() { return tripDate; }
    public HashMap<String, Payment> getPayments() { return payments; }
}

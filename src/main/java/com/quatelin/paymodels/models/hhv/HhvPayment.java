package com.quatelin.paymodels.models.hhv;

/*
 * One payment of a hand-held validator transaction. The realmGet$ names are the accessors the
 * payment app's storage gives its models.
 */
public class HhvPayment {

    private String fareMedia;
    private Integer amount;

    public String realmGet$fareMedia() { return fareMedia; }
    public Integer realmGet$amount() { return amount; }
}

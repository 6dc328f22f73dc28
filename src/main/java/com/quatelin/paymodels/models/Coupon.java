/*
 * A coupon whose name is set only by reflection, such as Gson.
 */
package com.quatelin.paymodels.models;

public class Coupon {

    private String name;

    public String getName() { return name; }
}

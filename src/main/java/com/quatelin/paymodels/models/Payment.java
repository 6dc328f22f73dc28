/*
 * No setters or constructor: the fields stay null unless reflection, such as Gson, fills them.
 */
package com.quatelin.paymodels.models;

public class Payment {

    private Double amount;
    private String type;
    private String subtype;

    public Double getAmount() { return amount; }
    public String getType() { return type; }
    public String getSubtype() { return subtype; }
}

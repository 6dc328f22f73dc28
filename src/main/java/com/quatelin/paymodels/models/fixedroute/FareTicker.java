/*
 * A fare count with its name and alias, readable through getters and set only by reflection.
 */
package com.quatelin.paymodels.models.fixedroute;

public class FareTicker {

    private int count;
    private String name;
    private String fareNameAlias;

    public int getCount() { return count; }
    public String getName() { return name; }
    public String getFareNameAlias() { return fareNameAlias; }
}

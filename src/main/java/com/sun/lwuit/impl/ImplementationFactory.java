/*
 * Holds one replaceable factory for the whole process. The base factory builds a new
 * AndroidImplementation on each createImplementation call, and setInstance lets a subclass take
 * its place.
 */
package com.sun.lwuit.impl;

import com.sun.lwuit.impl.android.AndroidImplementation;

public class ImplementationFactory {
    private static ImplementationFactory instance = new ImplementationFactory();

    protected ImplementationFactory(){
    }    
    
    public static ImplementationFactory getInstance() {
        return instance;
    }
    
    public static void setInstance(ImplementationFactory impl) {
        instance = impl;
    }
    
    public LWUITImplementation createImplementation(){
        return new AndroidImplementation();
    }
}

/*
 * Factory subclass that lazily creates one AndroidImplementation and returns that same object from
 * every createImplementation call, unlike the base factory, which builds a new one each time.
 */
package com.sun.lwuit.impl.android;

import com.sun.lwuit.impl.ImplementationFactory;
import com.sun.lwuit.impl.LWUITImplementation;

public class AndroidImplementationFactory extends ImplementationFactory {
    private static AndroidImplementation instance = null;
    static AndroidImplementation getImplementationInstance() {
        if (instance == null) {
            instance = new AndroidImplementation();
        }
        return instance;
    }
    
    public LWUITImplementation createImplementation() {
        return getImplementationInstance();
    }
}

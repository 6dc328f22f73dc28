// Stand-in for LWUIT's com.sun.lwuit.impl.LWUITImplementation: the type ImplementationFactory
// returns. The one implementation is AndroidImplementation.
package com.sun.lwuit.impl;

public abstract class LWUITImplementation {
}

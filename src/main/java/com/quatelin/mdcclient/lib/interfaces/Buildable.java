/*
 * Contract for objects that construct themselves through a single no-argument build call.
 */
package com.quatelin.mdcclient.lib.interfaces;

public interface Buildable {

	public void build();
}

package com.quatelin.mdcclient.ui.components.containers;

/**
 * The central container of a LeftButtonPane that sets none of its own: empty.
 */
public class DefaultCentralContainer extends CentralContainer {

	public void build() {
	}
}

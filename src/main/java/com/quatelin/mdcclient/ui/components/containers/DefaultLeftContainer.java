package com.quatelin.mdcclient.ui.components.containers;

import com.sun.lwuit.layouts.Layout;

/**
 * The left container of a LeftButtonPane that sets none of its own: the six buttons as
 * resetButtons leaves them (hidden) and the clock.
 */
public class DefaultLeftContainer extends LeftContainer {

	public DefaultLeftContainer() {
	}

	/** The older alerts' left panel, laid out in the given grid. */
	public DefaultLeftContainer(Layout layout) {
		setLayout(layout);
	}

	public void build() {
	}
}

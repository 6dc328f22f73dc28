/*
 * Abstract scrolling column for the middle of the screen, set to the central width, with helpers
 * to add a batch of components and to detach another batch.
 */
package com.quatelin.mdcclient.ui.components.containers;

import com.quatelin.mdcclient.ui.UIController;
import com.sun.lwuit.Component;
import com.sun.lwuit.events.ActionListener;
import com.sun.lwuit.layouts.BoxLayout;

public abstract class CentralContainer extends BaseContainer {
	
	public CentralContainer(ActionListener listener) {
			
		// The listener is only checked for null; after that both constructors run the same init.
		if (listener == null) {
			throw new IllegalArgumentException ("ActionListener cannot be null");
		} else {
			init();
		}
	}
	
	public CentralContainer () {
		init();
	}
	
	protected void init () {
		setLayout(new BoxLayout(BoxLayout.Y_AXIS));
		setPreferredW(UIController.ScreenSize.getCentralContainerWidth());
		setScrollableY(true);
	}

	public void setActionListener(ActionListener listener) {
	}
	
	public void removeActionListener() {
	}

	public void clean (Component ... componentz) {
		for (Component curr : componentz) {
			// Null entries are skipped, so callers can pass fields that were never built.
			if(curr != null) {
				curr.removeFromParent();
			}
		}
	}
	
	public void addToView (Component ... componentz) {
		for (Component curr : componentz) {
			addComponent(curr);
		}
	}
}

/*
 * Declares a next-stop pane type that builds no content, shows no title and returns no next pane
 * on dismissal.
 */
package com.quatelin.mdcclient.ui.components.containers.panes;

import com.quatelin.mdcclient.ui.components.containers.DisplayContainer;

public class NextStopPane extends Pane {
	public NextStopPane() {
		super(false);
		this.setPaneType(PANETYPE_NEXT_STOP_PANE);
	}

	@Override
	public String getTitle() {
		return null;
	}

	@Override
	public void build() {
	}

	@Override
	public DisplayContainer onDismiss() {
		return null;
	}
}

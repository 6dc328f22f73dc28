package com.quatelin.mdcclient.ui.screens.properties;

import com.quatelin.mdcclient.lib.resources.ButtonText;
import com.quatelin.mdcclient.ui.UIController;
import com.quatelin.mdcclient.ui.screens.BaseScreen;
import com.sun.lwuit.events.ActionEvent;
import com.sun.lwuit.events.ActionListener;

/**
 * Base for settings screens. Subclasses override the hooks below and act as their own command
 * listener.
 */
public abstract class PropertiesScreen extends BaseScreen implements ActionListener {

	/**
	 * The central panel is built before the left panel, and subclass overrides of either are
	 * called from here.
	 */
	public void initScreen() {
		setScrollableY(true);
		createCentralPanel();
		setupLeftPanel();
	}

	public void createCentralPanel() {
		// Nothing to do here.
	}

	public void setupLeftPanel() {
		getLeftPanel().resetButtons();
		// Removing the old listener first keeps repeated setups from stacking handlers; subclasses
		// add theirs after calling this.
		getLeftPanel().removeActionListener();
		UIController.getInstance().resetLeftContainer();
		getLeftPanel().setActionButtonText(ButtonText.save());
		getLeftPanel().getActionBtn().setDefaultAttributes();
		getLeftPanel().getExtraBtn().setGreyedOutBtnAttributes();
		getLeftPanel().getUpBtn().setGreyedOutBtnAttributes();
		getLeftPanel().getDownBtn().setGreyedOutBtnAttributes();
		getLeftPanel().setScrNavButtonText(ButtonText.cancel());
		getLeftPanel().getScrNavBtn().setDefaultAttributes();
		getLeftPanel().getLastBtn().setGreyedOutBtnAttributes();
		getLeftPanel().revalidate();
		revalidate();
		// We need to set the focus on the default button so that scrolling can
		// happen.
		getLeftPanel().getActionBtn().setFocus(true);
	}

	public void setupTopPanel() {
		// Nothing to do here.
	}

	public void updateScreen() {
		// Nothing to do here.
	}

	public void backPressed() {
		// Nothing to do here.
	}

	/**
	 * Unregisters the screen as command listener so a disposed screen no longer receives commands.
	 */
	public void preDispose() {
		setUnselectedStyle(null);
		removeAll();
		removeAllCommands();
		removeCommandListener(this);
	}

	public void actionPerformed(ActionEvent evt) {
		// Nothing to do here.
	}

}

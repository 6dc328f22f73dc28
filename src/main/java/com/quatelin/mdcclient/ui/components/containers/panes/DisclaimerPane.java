/*
 * Shows the disclaimer text with a single OK button and gates entry to the login screen on it. The
 * inner left and central containers fill the pane's own containers through DisclaimerPane.this.
 * Pressing OK dismisses this pane and shows LoginPane, and only then starts time sync and
 * connectivity checks, so those checks do not run until the disclaimer is acknowledged.
 */
package com.quatelin.mdcclient.ui.components.containers.panes;

import com.quatelin.mdcclient.anchor.MainAnchorPoint;
import com.quatelin.mdcclient.debug.RMLogger;
import com.quatelin.mdcclient.lib.resources.ButtonText;
import com.quatelin.mdcclient.lib.resources.LabelsText;
import com.quatelin.mdcclient.lib.resources.TitlesText;
import com.quatelin.mdcclient.ui.UIController;
import com.quatelin.mdcclient.ui.components.containers.CentralContainer;
import com.quatelin.mdcclient.ui.components.containers.DisplayContainer;
import com.quatelin.mdcclient.ui.components.containers.LeftContainer;
import com.quatelin.mdcclient.ui.components.textareas.MediumTextArea;
import com.sun.lwuit.Component;
import com.sun.lwuit.TextArea;
import com.sun.lwuit.events.ActionEvent;

import java.io.PrintWriter;
import java.io.StringWriter;

/**
 * Disclaimer Prompt screen
 *
 */
public class DisclaimerPane extends LeftButtonPane {
    private DisplayContainer m_NextScreen = null;

    public class DisclaimerLeftContainer extends LeftContainer {
	/**
	 * Sets up the left panel with the ok button.
	 * This panel only contains the ok button
	 */
	@Override
	public void build() {
	    // Each log call in this class is wrapped in a check of the UI debug category, so nothing
	    // is logged unless that bit is set in the logger's flags.
	    if ((RMLogger.getInstance().getLogFlags() & RMLogger.DEBUG_CAT_UI) != 0L)
		RMLogger.getInstance().log(this, "setupLeftContainer called",
			RMLogger.DEBUG_CAT_UI);
	    try {

		// Only button0 is given text and default attributes, and it is the only button
		// actionPerformed reacts to.
		DisclaimerPane.this.getLeftContainer().setButton0Text(ButtonText.ok());
		DisclaimerPane.this.getLeftContainer().getButton0()
			.setDefaultAttributes();
	    }
	    catch (Exception e) {
		// A failure is swallowed: the stack trace is captured into a string and logged only when
		// the UI flag is on, and build still reaches the completion log.
		java.io.StringWriter sw = new java.io.StringWriter();
		e.printStackTrace(new java.io.PrintWriter(sw));
		if ((RMLogger.getInstance().getLogFlags() & RMLogger.DEBUG_CAT_UI) != 0L) {
		    RMLogger.getInstance().log(this,
			    "error creating left panel:",
			    RMLogger.DEBUG_CAT_UI);
		    RMLogger.getInstance().log(this, sw.toString(),
			    RMLogger.DEBUG_CAT_UI);
		}
	    }
	    if ((RMLogger.getInstance().getLogFlags() & RMLogger.DEBUG_CAT_UI) != 0L)
		RMLogger.getInstance().log(this,
			"setupLeftContainer completed", RMLogger.DEBUG_CAT_UI);

	}
    }

    /**
     * Central panel showing the disclaimer text
     */
    public class DisclaimerCentralContainer extends CentralContainer {
	/**
	 * Initialize the Centeral panel of the screen and loads in the text
	 */
	@Override
	public void build() {
	    if ((RMLogger.getInstance().getLogFlags() & RMLogger.DEBUG_CAT_UI) != 0L)
		RMLogger.getInstance().log(this, "createCentralPanel called",
			RMLogger.DEBUG_CAT_UI);
	    try {
	        // The text area is left aligned, and vertical scrolling of the central container
	        // itself is turned off.
	        TextArea disclaimerDisplay = new MediumTextArea(LabelsText.disclaimer());
	        disclaimerDisplay.getStyle().setAlignment(Component.LEFT);
	        DisclaimerPane.this.getCentralContainer().setScrollableY(false);
	        DisclaimerPane.this.getCentralContainer().addComponent(disclaimerDisplay);
	    }
	    catch (Exception e) {
	        // Same handling as the left panel: errors are captured as a stack trace string, logged
	        // only under the UI flag, and not rethrown.
	        StringWriter sw = new StringWriter();
	        e.printStackTrace(new PrintWriter(sw));
	        if ((RMLogger.getInstance().getLogFlags() & RMLogger.DEBUG_CAT_UI) != 0L) {
	            RMLogger.getInstance().log(this, "error creating central panel:",RMLogger.DEBUG_CAT_UI);
	            RMLogger.getInstance().log(this, sw.toString(), RMLogger.DEBUG_CAT_UI);
            }
	    }
	}
    }
    /**
     * Constructor
     */
    public DisclaimerPane() {
	super(true);
	setPaneType(PANETYPE_DISCLAIMER_PANE);
	RMLogger.getInstance().cf(this,
		"Calling DisclaimerPane constructor");
	// The containers are only attached here; their build methods supply the OK button and the
	// disclaimer text.
	setLeftContainer(new DisclaimerLeftContainer());
	setCentralContainer(new DisclaimerCentralContainer());
	RMLogger.getInstance().cf(this,
		"Ending DisclaimerPane constructor");
    }

    @Override
    public String getTitle() {
	return TitlesText.rmmobile();
    }

    /**
     * LWUIT Call Back Event Handler
     *
     * @param evt
     */
    @Override
    public void actionPerformed(ActionEvent evt) {
	// Any other event source is ignored, so OK is the only way off this screen.
	if (evt.getSource().equals(getLeftContainer().getButton0())) {
	    if ((RMLogger.getInstance().getLogFlags() & RMLogger.DEBUG_CAT_UI) != 0L)
		RMLogger.getInstance().log(this, "Disclaimer Acknowledged!",
			RMLogger.DEBUG_CAT_UI);

	    // Load the next screen
	    dismiss();
	    // onDismiss supplies no next screen, so LoginPane is shown explicitly right after dismiss.
	    UIController.getInstance().show(new LoginPane());

	    /*
	     * Starts the time sync and connectivity checks only
	     * if the disclaimer is acknowledged.
	     */

	    MainAnchorPoint.getAnchor().startTimeSyncAndConnectivityChecks();

	}
    }

    @Override
    public DisplayContainer onDismiss() {
	// Returns no successor; navigation after acknowledgement is done in actionPerformed.
	return null;
    }
}

/*
 * Builds a non-blocking lock dialog with a title strip and a read-only message in the center. When
 * the logon configuration asks for them, it also adds a left column holding a clock label and a
 * schedule adherence label. The constructor decides once which optional labels exist, and
 * setScheduleAdherenceLabel depends on that choice. An optional Cancel command goes through
 * actionPerformed to the UIController, which decides whether the lock is hidden.
 */
package com.quatelin.mdcclient.ui.screens.alert;

import com.quatelin.mdcclient.anchor.MainAnchorPoint;
import com.quatelin.mdcclient.anchor.RMMobile;
import com.quatelin.mdcclient.lib.resources.CommandsText;
import com.quatelin.mdcclient.lib.utils.AppClock;
import com.quatelin.mdcclient.ui.UIController;
import com.quatelin.mdcclient.ui.components.labels.LargeFontLabel;
import com.sun.lwuit.Command;
import com.sun.lwuit.Container;
import com.sun.lwuit.Dialog;
import com.sun.lwuit.Font;
import com.sun.lwuit.Label;
import com.sun.lwuit.TextArea;
import com.sun.lwuit.events.ActionEvent;
import com.sun.lwuit.events.ActionListener;
import com.sun.lwuit.layouts.BorderLayout;
import com.sun.lwuit.layouts.GridLayout;
import com.sun.lwuit.plaf.Border;

import java.text.SimpleDateFormat;
import java.util.Locale;

public class LockedScreenTouchAlert extends Dialog implements ActionListener {
	
	/**
	 * Command id 1; actionPerformed matches the event's command against this instance with equals.
	 */
	private Command m_CancelCmd= new Command(CommandsText.cancel(), 1);
	private MainAnchorPoint m_AnchorPt;
	private TextArea m_DialogBody;
	private LargeFontLabel m_ClockLabel;
	private LargeFontLabel m_ScheduleAdherenceLabel;

	public LockedScreenTouchAlert (String heading, String msg, MainAnchorPoint anchor) {
		m_AnchorPt=anchor;
		
		// 100 rows by 100 columns with no input constraint, made read-only so it only shows msg.
		m_DialogBody = new TextArea(100,100,TextArea.ANY);
		m_DialogBody.setEditable(false);
		// Transparent background, empty border and a medium bold system font are set on every
		// style state, so the body looks the same whether focused or not.
		m_DialogBody.getStyle().setBgTransparency(0);
		m_DialogBody.getSelectedStyle().setBgTransparency(0);
		m_DialogBody.getStyle().setBorder(Border.createEmpty());
		m_DialogBody.getSelectedStyle().setBorder(Border.createEmpty());
		m_DialogBody.getUnselectedStyle().setBorder(Border.createEmpty());
		m_DialogBody.getSelectedStyle().setFont(Font.createSystemFontSize(
				Font.STYLE_PLAIN, Font.STYLE_BOLD, Font.SIZE_MEDIUM));
		m_DialogBody.getStyle().setFont(Font.createSystemFontSize(
				Font.STYLE_PLAIN, Font.STYLE_BOLD, Font.SIZE_MEDIUM));
		m_DialogBody.getUnselectedStyle().setFont(Font.createSystemFontSize(
				Font.STYLE_PLAIN, Font.STYLE_BOLD, Font.SIZE_MEDIUM));
		
		m_DialogBody.setText(msg);
		setLayout(new BorderLayout());
		setScrollable(false);
		Label title  = new Label(heading);
		title.getStyle().setBgImage(UIController.getLabelImage(), false);
		title.getStyle().setFont(Font.createSystemFontSize(Font.STYLE_PLAIN, Font.STYLE_BOLD, Font.SIZE_SMALL));
		title.getStyle().setAlignment(Label.CENTER);
		// The center Container
		Container cont = new Container(new BorderLayout());
		cont.addComponent(BorderLayout.NORTH, title);
		cont.addComponent(BorderLayout.CENTER,m_DialogBody);
	
		// A two-row, one-column grid, so the clock sits above the adherence label when both are
		// shown.
		Container timeRelatedStuff = new Container(new GridLayout(2,1));
		boolean  isTimeSyncedWithServer = anchor.isTimeSynchronizedWithServer();
		
		if (m_AnchorPt.getConfigData().getLogonResponse().displaySystemClockVIMA()){
			// When synced, the clock shows AppClock time, otherwise device time; "hh:mma" in US
			// locale gives for example "02:05PM".
			if(isTimeSyncedWithServer){
				m_ClockLabel = new LargeFontLabel(new SimpleDateFormat(
						"hh:mma", Locale.US)
						.format(AppClock.getCurrentMiliseconds()), LargeFontLabel.LEFT);
			}else{
				m_ClockLabel = new LargeFontLabel(new SimpleDateFormat(
						"hh:mma", Locale.US)
						.format(System.currentTimeMillis()), LargeFontLabel.LEFT);
			}
			timeRelatedStuff.addComponent(m_ClockLabel);
			// The label is handed to the anchor through addClock; this class never changes its
			// text after construction.
			m_AnchorPt.addClock(m_ClockLabel);
		}
		
		if (m_AnchorPt.getConfigData().getLogonResponse().displayScheduleAdherenceVIMA()) {
			m_ScheduleAdherenceLabel = new LargeFontLabel("", LargeFontLabel.LEFT);
			timeRelatedStuff.addComponent(m_ScheduleAdherenceLabel);
		}

		// The west column is added only when at least one label exists, so an empty grid never
		// takes space.
		if (m_ScheduleAdherenceLabel != null
				|| m_ClockLabel != null) {
			addComponent(BorderLayout.WEST, timeRelatedStuff);

		}
		// Add all to the Dialog
		addComponent(BorderLayout.CENTER, cont);
		

		// Display cancel button when the device property flag is set
		if ((RMMobile.getAnchor().getConfigData().getDeviceProperties() & 0x10000L) == 0x10000L) {
			addCommand(m_CancelCmd);
		}

		this.addCommandListener(this);
	}
	
	/**
     * Display the Locked Screen
     */
    public void displayLockedScreen() {
    	// Modeless, so the caller keeps running while the lock is on screen.
    	showModeless();
    }
    
    /**
     * dispose locked Screen
     */
    public void unLockScreen() {
    	dispose();
    }

	public void actionPerformed(ActionEvent evt) {
		if (evt.getCommand().equals(m_CancelCmd))
			cancelDialog();
	}
	
	/**
	 * Does not dispose the dialog itself; hiding is left to UIController.verifyHidingScreenLock.
	 */
	private void cancelDialog() {
	    	UIController.getInstance().verifyHidingScreenLock();
	}

	/**
	 * Precondition: the label exists only if displayScheduleAdherenceVIMA was true at
	 * construction, so call this only in that case; revalidate lets the layout fit the new text.
	 */
	public void setScheduleAdherenceLabel(String schAdherence){
		m_ScheduleAdherenceLabel.setText(schAdherence);
		m_ScheduleAdherenceLabel.repaint();
		revalidate();
	}
}

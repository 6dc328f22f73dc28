/*
 * A dialog with a title and one centred, bold label, shown modelessly while the screen is locked
 * and disposed to unlock it. The constructor builds the layout once. displayLockedScreen and
 * unLockScreen only show and dispose the dialog, logging before and after each call so the log
 * shows whether the call returned.
 */
package com.quatelin.mdcclient.ui.touchscreen.alert;

import com.quatelin.mdcclient.anchor.MainAnchorPoint;
import com.sun.lwuit.Component;
import com.sun.lwuit.Dialog;
import com.sun.lwuit.Font;
import com.sun.lwuit.Label;
import com.sun.lwuit.layouts.BorderLayout;

public class LockedScreenTouchAlert extends Dialog {

	private Label m_DialogBody;
	private MainAnchorPoint m_AnchorPt;
	
	public LockedScreenTouchAlert(String heading, String msg, MainAnchorPoint anchor)
	{
		m_AnchorPt = anchor;
		setTitle(heading);

		m_DialogBody = new Label(msg);
		m_DialogBody.getStyle().setAlignment(Component.CENTER);
        
        // Transparency is on a 0 to 255 scale, so 100 leaves the label background partly
        // see-through in both its normal and selected styles.
        m_DialogBody.getStyle().setBgTransparency(100);
        m_DialogBody.getSelectedStyle().setBgTransparency(100);

		m_DialogBody.getSelectedStyle().setFont(Font.createDefaultSystemFont(Font.FACE_SYSTEM, Font.STYLE_BOLD));
		m_DialogBody.getStyle().setFont(Font.createDefaultSystemFont(Font.FACE_SYSTEM, Font.STYLE_BOLD));
	
		setLayout(new BorderLayout());
		addComponent(BorderLayout.CENTER, m_DialogBody);
		
	}
	
	public void displayLockedScreen()
	{
		m_AnchorPt.logInfo("LockedScreenTouchAlert", "displaying Locked Screen");
		// showModeless does not block, so the caller keeps running while the lock dialog is up.
		showModeless();
		m_AnchorPt.logInfo("LockedScreenTouchAlert", "after SHOW");
	}
	
	public void unLockScreen()
	{
		m_AnchorPt.logInfo("LockedScreenTouchAlert", "disposing Locked Screen");
		dispose();
		m_AnchorPt.logInfo("LockedScreenTouchAlert", "after disposing Locked Screen");
	}
	
}

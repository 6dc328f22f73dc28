/*
 * Abstract left-side panel: a one-column grid of six buttons above a small clock, set to the
 * left-panel width. The buttons are reached either by number or by the older screens' role names,
 * and both map to the same six fields. One listener is shared by all six buttons;
 * setActionListener swaps it. resetButtons replaces the buttons, greys them, rebuilds the grid and
 * reattaches the listener. The clock is registered with ClockManager on construction and can also
 * be set from the anchor's current time.
 */
package com.quatelin.mdcclient.ui.components.containers;

import com.quatelin.mdcclient.anchor.MainAnchorPoint;
import com.quatelin.mdcclient.lib.objects.ClockManager;
import com.quatelin.mdcclient.ui.RMMobileFontResource;
import com.quatelin.mdcclient.ui.UIController;
import com.quatelin.mdcclient.ui.components.buttons.LeftContainerButton;
import com.quatelin.mdcclient.ui.components.labels.SmallClockLabel;
import com.sun.lwuit.Font;
import com.sun.lwuit.events.ActionListener;
import com.sun.lwuit.layouts.GridLayout;

import java.util.Date;

public abstract class LeftContainer extends BaseContainer {
	
	public static final int LEFT_PANEL_NUM_BUTTONS = 6;
	public static final int LEFT_PANEL_NUM_COLUMN = 1;
	/**
	 * Grid rows: six buttons plus one row for the clock, 6 + 1 = 7.
	 */
	public static final int LEFT_PANEL_NUM_ITEMS = LEFT_PANEL_NUM_BUTTONS + LEFT_PANEL_NUM_COLUMN;
	/**
	 * Equals 1, the index of button1, which getExtraBtn returns.
	 */
	public static final int EXTRA_BUTTON_POSITION = LEFT_PANEL_NUM_COLUMN;
	/** The older alerts' left panel: six button rows and no clock. */
	public static final int ALERT_LEFT_PANEL_NUM_ITEMS = LEFT_PANEL_NUM_BUTTONS;
	
	private LeftContainerButton m_Button0 = new LeftContainerButton("");
	private LeftContainerButton m_Button1 = new LeftContainerButton("");
	private LeftContainerButton m_Button2 = new LeftContainerButton("");
	private LeftContainerButton m_Button3 = new LeftContainerButton("");
	private LeftContainerButton m_Button4 = new LeftContainerButton("");
	private LeftContainerButton m_Button5 = new LeftContainerButton("");
	
	private SmallClockLabel m_Clock = new SmallClockLabel(0xFF000000);
	/**
	 * Shared by all six buttons; it stays null until setActionListener is called.
	 */
	private ActionListener m_ActionListener;
	
	public LeftContainer() {
		// Field initializers have already run, so the clock and buttons exist here. This
		// constructor adds no component to the grid; resetButtons fills it.
		ClockManager.registerLeftPanelClock(m_Clock);
		setup();
	}
	
	public void setup() {
		setLayout(new GridLayout(LEFT_PANEL_NUM_BUTTONS+LEFT_PANEL_NUM_COLUMN, LEFT_PANEL_NUM_COLUMN));
		setPreferredW(UIController.ScreenSize.getLeftContainerWidth());
		m_Button0.addActionListener(m_ActionListener);
		m_Button1.addActionListener(m_ActionListener);
		m_Button2.addActionListener(m_ActionListener);
		m_Button3.addActionListener(m_ActionListener);
		m_Button4.addActionListener(m_ActionListener);
		m_Button5.addActionListener(m_ActionListener);
	}
	
	public SmallClockLabel getClock() { return m_Clock; }
	
	public LeftContainerButton getButton0() {
		// The getters recreate a button only if setButtonN stored null; a recreated button is not
		// added to the grid.
		if (m_Button0 == null) {
			m_Button0 = new LeftContainerButton("");
		}
		return m_Button0;
	}
	
	public LeftContainerButton getButton1() {
		if (m_Button1 == null) {
			m_Button1 = new LeftContainerButton("");
		}
		return m_Button1;
	}
	
	public LeftContainerButton getButton2() {
		if (m_Button2 == null) {
			m_Button2 = new LeftContainerButton("");
		}
		return m_Button2;
	}
	
	public LeftContainerButton getButton3() {
		if (m_Button3 == null) {
			m_Button3 = new LeftContainerButton("");
		}
		return m_Button3;
	}
	
	public LeftContainerButton getButton4() {
		if (m_Button4 == null) {
			m_Button4 = new LeftContainerButton("");
		}
		return m_Button4;
	}
	
	public LeftContainerButton getButton5() {
		if (m_Button5 == null) {
			m_Button5 = new LeftContainerButton("");
		}
		return m_Button5;
	}
	
	public void setButton0Text(String text) {
		m_Button0.setText(text);
	}
	
	public void setButton1Text(String text) {
		m_Button1.setText(text);
	}
	
	public void setButton2Text(String text) {
		m_Button2.setText(text);
	}
	
	public void setButton3Text(String text) {
		m_Button3.setText(text);
	}
	
	public void setButton4Text(String text) {
		m_Button4.setText(text);
	}
	
	public void setButton5Text(String text) {
		m_Button5.setText(text);
	}

	/**
	 * The named buttons of the older screens, top to bottom: action, extra, up, down, screen
	 * navigation, last.
	 */
	public LeftContainerButton getActionBtn() {
		// The role getters go through the numbered getters, so they share the same null
		// recreation.
		return getButton0();
	}

	public LeftContainerButton getExtraBtn() {
		return getButton1();
	}

	public LeftContainerButton getUpBtn() {
		return getButton2();
	}

	public LeftContainerButton getDownBtn() {
		return getButton3();
	}

	public LeftContainerButton getScrNavBtn() {
		return getButton4();
	}

	public LeftContainerButton getLastBtn() {
		return getButton5();
	}

	public void setActionButtonText(String text) {
		setButton0Text(text);
	}

	public void setExtraButtonText(String text) {
		setButton1Text(text);
	}

	public void setUpButtonText(String text) {
		setButton2Text(text);
	}

	public void setDownButtonText(String text) {
		setButton3Text(text);
	}

	public void setScrNavButtonText(String text) {
		setButton4Text(text);
	}

	public void setLastButtonText(String text) {
		setButton5Text(text);
	}

	/** The older screens' calls: every button in the left-container button font; the clock shows the time now. */
	public void conformButtonTextSize() {
		Font font = RMMobileFontResource.getLeftContainerBtnFnt();
		// Both the unselected and selected styles get the font, so the text size stays the same
		// when focus moves.
		for (LeftContainerButton button : new LeftContainerButton[] { m_Button0, m_Button1, m_Button2, m_Button3, m_Button4, m_Button5 }) {
			button.getUnselectedStyle().setFont(font, false);
			button.getSelectedStyle().setFont(font, false);
		}
	}

	public void setTimeDisplay() {
		// The anchor's current time is taken as the millisecond value for Date and passed to the
		// clock's update call.
		m_Clock.onClockUpdate(new Date(MainAnchorPoint.getAnchor().getCurrentTime()));
	}

	public ActionListener getActionListener() {
		return m_ActionListener;
	}

	public void setActionListener(ActionListener listener) {
		
		// Removing before adding keeps each button from holding the old and new listeners at once,
		// and from holding the same one twice when it is set again.
		removeActionListener(); // first remove the old one
		
		m_ActionListener = listener;
		
		m_Button0.addActionListener(m_ActionListener);
		m_Button1.addActionListener(m_ActionListener);
		m_Button2.addActionListener(m_ActionListener);
		m_Button3.addActionListener(m_ActionListener);
		m_Button4.addActionListener(m_ActionListener);
		m_Button5.addActionListener(m_ActionListener);
	}
	
	public void resetButtons() {
		repaint();
		 // New button objects replace the old ones, so anything stored through setButtonN or
		 // earlier setText calls is dropped.
		 m_Button0 = new LeftContainerButton("");
		 m_Button1 = new LeftContainerButton("");
		 m_Button2 = new LeftContainerButton("");
		 m_Button3 = new LeftContainerButton("");
		 m_Button4 = new LeftContainerButton("");
		 m_Button5 = new LeftContainerButton("");
		 
		m_Button0.setGreyedOutBtnAttributes();
		m_Button1.setGreyedOutBtnAttributes();
		m_Button2.setGreyedOutBtnAttributes();
		m_Button3.setGreyedOutBtnAttributes();
		m_Button4.setGreyedOutBtnAttributes();
		m_Button5.setGreyedOutBtnAttributes();
				
		// removeAll detaches the old buttons before the new ones and the clock are added top to
		// bottom, giving the seven grid rows.
		removeAll();
		
		addComponent(m_Button0);
		addComponent(m_Button1);
		addComponent(m_Button2);
		addComponent(m_Button3);
		addComponent(m_Button4);
		addComponent(m_Button5);

		addComponent(m_Clock); 
		
		// Passing the current field reattaches the same listener to the new buttons; the remove
		// step inside acts on the new buttons, which hold none yet.
		setActionListener(m_ActionListener);
	}

	public void removeActionListener(){
		// Removes only the listener held in the field, and only from the buttons the fields
		// currently point to.
		m_Button0.removeActionListener(m_ActionListener);
		m_Button1.removeActionListener(m_ActionListener);
		m_Button2.removeActionListener(m_ActionListener);
		m_Button3.removeActionListener(m_ActionListener);
		m_Button4.removeActionListener(m_ActionListener);
		m_Button5.removeActionListener(m_ActionListener);
	}

	public void setButton0(LeftContainerButton button0) {
		// Only replaces the field: the new button is not added to the grid or given the listener,
		// and resetButtons replaces it again.
		m_Button0 = button0;
	}

	public void setButton1(LeftContainerButton button1) {
		m_Button1 = button1;
	}

	public void setButton2(LeftContainerButton button2) {
		m_Button2 = button2;
	}

	public void setButton3(LeftContainerButton button3) {
		m_Button3 = button3;
	}

	public void setButton4(LeftContainerButton button4) {
		m_Button4 = button4;
	}

	public void setButton5(LeftContainerButton button5) {
		m_Button5 = button5;
	}
}

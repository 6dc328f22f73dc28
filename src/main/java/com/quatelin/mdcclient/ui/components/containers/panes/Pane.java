/*
 * Base class for top-level UI panes. It keeps a full-screen flag fixed at construction and an
 * integer pane type that subclasses set with setPaneType. Showing and dismissing are routed
 * through the UIController singleton. The PANETYPE constants are the values passed to setPaneType
 * and compared by isCurrentPane, and removeAll also detaches the pane from its parent.
 */
package com.quatelin.mdcclient.ui.components.containers.panes;

import com.quatelin.mdcclient.ui.UIController;
import com.quatelin.mdcclient.ui.components.containers.DisplayContainer;

/**
 * A Pane displays the top-level 'state' 
 * of the UI (eg. mailbox, main menu, etc).
 */
public abstract class Pane extends DisplayContainer
{
	/**
	 * The type values are distinct ints, and 2 and 3 are unused. Because 0 is the default of
	 * m_paneType, isCurrentPane(0) is true for a pane that never called setPaneType.
	 */
	public final static int PANETYPE_LOGIN = 1;
	public final static int PANETYPE_BREAK_TYPE_PANE = 4;
	public final static int PANETYPE_CANNED_MESSAGE_LIST_PANE = 5; 
	public final static int PANETYPE_CONFIG_PANE = 6;
	public final static int PANETYPE_CONFIRM_EMERGENCY_PANE = 7;
	public final static int PANETYPE_DEBUG_SETTINGS_PANE = 8;
	public final static int PANETYPE_DEPARTURE_PANE = 9;
	public final static int PANETYPE_DEVICE_SETTINGS_PANE = 10;
	public final static int PANETYPE_DISCLAIMER_PANE = 11;
	public final static int PANETYPE_EMERGENCY_PANE = 12;
	public final static int PANETYPE_FARE_PANE = 13;
	public final static int PANETYPE_HELP_PANE = 14;
	public final static int PANETYPE_INFO_PANE = 15;
	public final static int PANETYPE_MAILBOX_PANE = 16;
	public final static int PANETYPE_MANIFEST_ACTION_PANE = 17;
	public final static int PANETYPE_MANIFEST_HISTORY_ITEMS_DETAILS_PANE = 18;
	public final static int PANETYPE_MANIFEST_HISTORY_PANE = 19;
	public final static int PANETYPE_MANIFEST_ITEM_DETAILS_PANE = 20;
	public final static int PANETYPE_MANIFEST_PANE = 21;
	public final static int PANETYPE_MAP_PANE = 22;
	public final static int PANETYPE_MULTIFARE_PANE_V2 = 23;
	public final static int PANETYPE_MULTIFARE_PANE_V3 = 24;
	public final static int PANETYPE_NEXT_STOP_PANE = 25;
	public final static int PANETYPE_NO_SHOW_REASON_PANE = 26;
	public final static int PANETYPE_OUT_OF_ORDER_REASON_PANE = 27;
	public final static int PANETYPE_PAYMENT_TYPE_PANE = 28;
	public final static int PANETYPE_PROMPT_PANE = 29;
	public final static int PANETYPE_PROMPT_PANE_NO_LEFT_CONTAINER = 30;
	public final static int PANETYPE_PTT_PANE = 31;
	public final static int PANETYPE_ROUTE_STATUS_PANE = 32 ;
	public final static int PANETYPE_SPLASH_PANE = 33 ;
	public final static int PANETYPE_SYSTEM_INFO_PANE = 34;	
	public final static int PANETYPE_TRIP_STATUS_PANE = 35;
	public final static int PANETYPE_WHATS_NEXT_PANE = 36;
	/**
	 * The pane type stays 0 until a subclass calls setPaneType, as PTTPane and PaymentTypePane do
	 * in their constructors.
	 */
	private int m_paneType = 0;

	protected boolean m_isFullScreen = false;

	public Pane(boolean isFullScreen)
	{
		m_isFullScreen = isFullScreen;
	}

	public boolean isFullScreen()
	{
		return m_isFullScreen;
	}
	
	/**
	 * The check compares against this pane's own type; for example, a PTTPane matches only 31,
	 * PANETYPE_PTT_PANE.
	 */
	public boolean isCurrentPane(int currentPaneType)
	{
		return getPaneType() == currentPaneType;
	}
	
	public void dismiss()
	{
		// Dismissal is recorded on the UIController singleton; the pane does not remove itself
		// here.
		UIController.getInstance().setDismissed(this);

	}

	public void show()
	{
		UIController.getInstance().show(this);
	}
	
	public void setPaneType(int pType)
	{
		m_paneType = pType;
	}

	public int getPaneType() 
	{
		return m_paneType;
	}
	
	public void removeAll()
	{
		// The pane is first taken off its parent, and then the inherited removeAll clears its
		// children.
		removeFromParent();
		super.removeAll();
	}

}

/*
 * Push-to-talk pane that is not full screen. Its left column offers request-to-talk and priority
 * request-to-talk buttons, each only when the logon response enables it. Its centre holds a
 * contact label, a floor label and a hidden PTT button. Clicking either request button sends its
 * canned text through a CannedMessageTask. startCall swaps the request buttons for the PTT button
 * and endCall swaps them back. Those methods and updateFloorText use the labels and button created
 * by the central container's build, so that build must run before any of them.
 */
package com.quatelin.mdcclient.ui.components.containers.panes;

import com.quatelin.mdcclient.anchor.MainAnchorPoint;
import com.quatelin.mdcclient.lib.objects.CannedMessage;
import com.quatelin.mdcclient.lib.resources.ButtonText;
import com.quatelin.mdcclient.lib.resources.TitlesText;
import com.quatelin.mdcclient.lib.tasks.CannedMessageTask;
import com.quatelin.mdcclient.ui.components.buttons.LeftContainerButton;
import com.quatelin.mdcclient.ui.components.buttons.PTTButton;
import com.quatelin.mdcclient.ui.components.containers.CentralContainer;
import com.quatelin.mdcclient.ui.components.containers.DisplayContainer;
import com.quatelin.mdcclient.ui.components.containers.LeftContainer;
import com.quatelin.mdcclient.ui.components.labels.MediumLabel;
import com.sun.lwuit.Container;
import com.sun.lwuit.events.ActionEvent;
import com.sun.lwuit.layouts.BorderLayout;

public class PTTPane extends LeftButtonPane
{
	/**
	 * The leading '?' is part of the text itself; rtt and prtt pass these strings unchanged as the
	 * canned message.
	 */
	private static final String REQUEST_TO_TALK = "?Request to Talk";
	private static final String PRIORITY_REQUEST_TO_TALK = "?Priority Request to Talk";
	
	/**
	 * The two request buttons stay null unless the logon response enables the matching feature,
	 * which is why every later use checks for null.
	 */
	private LeftContainerButton m_RTTButton;
	private LeftContainerButton m_PRTTButton;
	private PTTButton m_PTTButton;
	private MediumLabel m_ContactNameLabel;
	private MediumLabel m_FloorLabel;
	private Container m_Buttons;
	
	
	public PTTPane()
	{
		// false marks this pane as not full screen.
		super(false);
		setPaneType(PANETYPE_PTT_PANE);
		setLeftContainer(new PTTLeftContainer());
		setCentralContainer(new PTTCentralContainer());
	}
	

	public class PTTLeftContainer extends LeftContainer
	{
	
		public void build()
		{
			resetButtons();
		
			// Before logon the response is null, so neither request button is configured and the
			// fields keep their earlier values, which are null on a fresh pane.
			if (MainAnchorPoint.getAnchor().getConfigData().getLogonResponse() != null)
			{
				//Set RTT button
				if (MainAnchorPoint.getAnchor().getConfigData().getLogonResponse().useRTT())
				{
					setButton3Text( ButtonText.rtt() );
					getButton3().setDefaultAttributes();
					m_RTTButton = getButton3();
				}
			}
			if (MainAnchorPoint.getAnchor().getConfigData().getLogonResponse() != null)
			{
				//Set Priority RTT button
				if (MainAnchorPoint.getAnchor().getConfigData().getLogonResponse().usePRTT())
				{
					setButton5Text( ButtonText.prtt() );
					getButton5().setDefaultAttributes();
					m_PRTTButton = getButton5();
				}
			}
		}
	}

	public class PTTCentralContainer extends CentralContainer
	{
		public void build()
		{
			// Every build creates a fresh PTT button and labels and replaces the field references,
			// so any call state shown before a rebuild is not carried over.
			removeAll();
			setLayout(new BorderLayout());
		
			m_PTTButton = new PTTButton();
			// The PTT button stays hidden until startCall shows it.
			m_PTTButton.setVisible(false);
			
			m_ContactNameLabel = new MediumLabel("", 1); 
			m_FloorLabel = new MediumLabel("", 2);
			
			m_Buttons = new Container(new BorderLayout());
			m_Buttons.addComponent(BorderLayout.EAST, m_PTTButton);

			addComponent(BorderLayout.NORTH, m_ContactNameLabel);
			addComponent(BorderLayout.CENTER, m_FloorLabel);
			addComponent(BorderLayout.SOUTH, m_Buttons);
		}
	}
	
	/**
	 * handle button clicks within this pane
	 */
	public void actionPerformed(ActionEvent evt)
	{
		// Only button slots 3 and 5 are handled; events from any other source are ignored.
		if (evt.getSource().equals(getLeftContainer().getButton3()))
		{
			rtt();
		}
		else if (evt.getSource().equals(getLeftContainer().getButton5()))
		{
			prtt();
		}
	}
	
	public String getTitle()
	{
		return TitlesText.ptt();
	}
	
	public DisplayContainer onDismiss()
	{
		return null;
	}
	
	/**
	 * Disabling leaves the button visible, and startCall and endCall only change visibility, so a
	 * disabled button stays disabled across calls.
	 */
	public void disablePRTTButton()
	{
		if (m_PRTTButton!=null)
			m_PRTTButton.setEnabled(false);
	}
	
	public void disableRTTButton()
	{
		if (m_RTTButton!=null)
			m_RTTButton.setEnabled(false);
	}

	public void endCall()
	{
		//reset the PTT Status
		m_ContactNameLabel.setText("");
		m_FloorLabel.setText("");
		
		m_PTTButton.setVisible(false);
		// Only the request buttons that build configured are shown again; the other fields are
		// null and are skipped.
		if (m_PRTTButton!=null)
			m_PRTTButton.setVisible(true);
		if (m_RTTButton!=null)
			m_RTTButton.setVisible(true);
		
		repaint();		
	}
	
	public PTTButton getPTTButton()
	{
		return m_PTTButton;
	}
	
	private void prtt()
	{
		// The message carries the anchor's current event time and goes out through a
		// CannedMessageTask, the same way rtt sends the plain request text.
		CannedMessage message = new CannedMessage(
				MainAnchorPoint.getAnchor(), MainAnchorPoint.getAnchor().getEventTimeInfo(),
				-1,
				PRIORITY_REQUEST_TO_TALK);

		CannedMessageTask task = new CannedMessageTask(message);	
		task.execute();
	}
	
	private void rtt()
	{
		CannedMessage message = new CannedMessage(
				MainAnchorPoint.getAnchor(), MainAnchorPoint.getAnchor().getEventTimeInfo(),
				-1,
				REQUEST_TO_TALK);

		CannedMessageTask task = new CannedMessageTask(message);	
		task.execute();

	}
	
	public void startCall(String contactName)
	{
		m_ContactNameLabel.setText("Call established with "+contactName);	

		//show this guy
		m_PTTButton.setVisible(true);
		// Each new call puts the PTT button back into its idle floor state.
		m_PTTButton.floorIdled();

		//hide these guys
		if (m_PRTTButton!=null)
			m_PRTTButton.setVisible(false);
		if (m_RTTButton!=null)
			m_RTTButton.setVisible(false);
	}
	
	public void updateFloorText(String floorText)
	{
		// This sets only the floor label; the contact text and the button visibility are handled
		// by startCall and endCall.
		m_FloorLabel.setText(floorText);
	}
}

/*
 * Shows the configured out-of-order reasons as radio buttons and, when send is pressed, stores the
 * chosen reason key on the manifest unit of work. It then opens a departure screen if the MUW asks
 * for the odometer, or otherwise builds a depart event carrying the reason and queues it as a
 * manifest action message. The central container fills the shared button group and the left
 * container provides send and back buttons. actionPerformed stores the next screen for onDismiss,
 * which returns it once. Button indices map straight onto the config's out-of-order reason list.
 */
package com.quatelin.mdcclient.ui.components.containers.panes;

import com.quatelin.mdcclient.anchor.MainAnchorPoint;
import com.quatelin.mdcclient.debug.RMLogger;
import com.quatelin.mdcclient.framework.listitem.OutOfOrderReasonListItem;
import com.quatelin.mdcclient.gps.process.GPSManager;
import com.quatelin.mdcclient.lib.objects.AddressDO;
import com.quatelin.mdcclient.lib.objects.MUW_RecordManager;
import com.quatelin.mdcclient.lib.objects.ManifestUnitOfWorkDO;
import com.quatelin.mdcclient.lib.resources.AlertsText;
import com.quatelin.mdcclient.lib.resources.ButtonText;
import com.quatelin.mdcclient.lib.resources.StringsText;
import com.quatelin.mdcclient.lib.utils.AppClock;
import com.quatelin.mdcclient.lib.utils.UsefulTools;
import com.quatelin.mdcclient.protocol.messages.ManifestActionMessage;
import com.quatelin.mdcclient.protocol.messages.MessageFormatter;
import com.quatelin.mdcclient.protocol.sections.EventTimeInfo;
import com.quatelin.mdcclient.protocol.sections.HeaderInfo;
import com.quatelin.mdcclient.protocol.sections.ManifestUnitOfWorkEvent;
import com.quatelin.mdcclient.ui.TabScreen;
import com.quatelin.mdcclient.ui.UIController;
import com.quatelin.mdcclient.ui.components.buttons.MediumRadioButton;
import com.quatelin.mdcclient.ui.components.containers.CentralContainer;
import com.quatelin.mdcclient.ui.components.containers.DisplayContainer;
import com.quatelin.mdcclient.ui.components.containers.LeftContainer;
import com.sun.lwuit.ButtonGroup;
import com.sun.lwuit.events.ActionEvent;

import java.util.Date;

public class OutOfOrderReasonPane extends LeftButtonPane
{
	/**
	 * Created and filled by the central container's build(), and read by outOfOrderSelectPressed;
	 * it is null until build() has run.
	 */
	private ButtonGroup				m_ButtonGroup;
	/**
	 * Set by actionPerformed before dismiss(), then handed out and cleared by onDismiss.
	 */
	private DisplayContainer		m_NextScreen;
	private AddressDO						m_EndPoint;
	private	ManifestUnitOfWorkDO	m_MUW;
	
	public OutOfOrderReasonPane(ManifestUnitOfWorkDO MUW, AddressDO endPoint)
	{
		super(false);
		setPaneType(PANETYPE_OUT_OF_ORDER_REASON_PANE);
		m_EndPoint = endPoint;
		m_MUW = MUW;
		setCentralContainer(new OutOfOrderReasonCentralContainer());
		setLeftContainer(new OutOfOrderReasonLeftContainer());
	}

	/**
	 * Adds one radio button per configured out-of-order reason in list order, so that button index
	 * i matches list entry i.
	 */
	public class OutOfOrderReasonCentralContainer extends CentralContainer
	{
		public void build()
		{

			if((RMLogger.getInstance().getLogFlags() & RMLogger.DEBUG_CAT_FLOW) != 0)
				RMLogger.getInstance().log(this, "m_centralContainer created" ,RMLogger.DEBUG_CAT_FLOW);


			// A new group on every build keeps its indices starting at 0, in step with the list
			// read in addAppropriateReasons.
			m_ButtonGroup = new ButtonGroup();
			if((RMLogger.getInstance().getLogFlags() & RMLogger.DEBUG_CAT_FLOW) != 0)
				RMLogger.getInstance().log(this, "about to add appt reasons"  ,RMLogger.DEBUG_CAT_FLOW);
			
			addAppropriateReasons();

			if((RMLogger.getInstance().getLogFlags() & RMLogger.DEBUG_CAT_FLOW) != 0)
				RMLogger.getInstance().log(this, "appt reasons added" ,RMLogger.DEBUG_CAT_FLOW);
		}

		

		private void addAppropriateReasons()
		{
			MediumRadioButton radioButton;
			OutOfOrderReasonListItem [] outOfOrderReasonList = MainAnchorPoint.getAnchor().getConfigData().getOutOfOrderReasonList();

			if (outOfOrderReasonList != null)
			{
				for (int i = 0; i < outOfOrderReasonList.length; i++)
				{
					radioButton = new MediumRadioButton(outOfOrderReasonList[i].getValue());
					m_ButtonGroup.add(radioButton);
					addComponent(radioButton);
				}

				// Preselects the first reason so that send has an index even if the user taps
				// nothing; an empty or null list selects nothing.
				if(m_ButtonGroup.getButtonCount() > 0)
					m_ButtonGroup.setSelected(0);
			}
		}
	}

	/**
	 * Button 0 is send and button 4 is back; actionPerformed treats any other source as back.
	 */
	public class OutOfOrderReasonLeftContainer extends LeftContainer
	{
		public void build()
		{
			resetButtons();
			setButton0Text(ButtonText.send());
			getButton0().setDefaultAttributes();
			setButton4Text(ButtonText.back());
			getButton4().setDefaultAttributes();
		}
	}
	
	/**
	 * Back returns to What's Next when that tab is current, otherwise to the manifest pane.
	 */
	public void actionPerformed(ActionEvent evt)
	{
		if (evt.getSource().equals(getLeftContainer().getButton0()))
		{
			m_NextScreen = outOfOrderSelectPressed();
		}
		else
		{
			if (TabScreen.getInstance().isCurrentTabWhatsNext())
				m_NextScreen = WhatsNextPane.getInstance();
			else
				m_NextScreen = ManifestPane.getInstance();
		}
		dismiss();
	}
	
	/**
	 * Validates the config, button group and device ID, then maps the selected index to a reason.
	 * It returns a DeparturePane when the MUW prompts for the odometer, and otherwise queues the
	 * depart message itself and returns the manifest pane.
	 */
	private DisplayContainer outOfOrderSelectPressed()
	{
		EventTimeInfo arriveTime = null;
		EventTimeInfo stopTime = null;
		OutOfOrderReasonListItem outOfOrderItem;

		if((RMLogger.getInstance().getLogFlags() & RMLogger.DEBUG_CAT_UI) != 0)
			RMLogger.getInstance().log(this, "Processing select command." ,RMLogger.DEBUG_CAT_UI);

		OutOfOrderReasonListItem[] outOfOrderReasonList = MainAnchorPoint.getAnchor().getConfigData().getOutOfOrderReasonList();

		// Validate that OutOfOrderReasonItems was initialized.
		if (outOfOrderReasonList == null)
		{
			if((RMLogger.getInstance().getLogFlags() & RMLogger.DEBUG_CAT_ERROR) != 0)
			{
				RMLogger.getInstance().log(this, "Error while processing OutOfOrder - OutOfOrderReasonItems is null; configData has not been initialized." ,RMLogger.DEBUG_CAT_ERROR);
			}
			UIController.getInstance().showException(AlertsText.sysFail(), StringsText.configUninitializedOutOfOrderReasons());
			return ManifestPane.getInstance();
		}

		// Validate that m_ButtonGroup is initialized.
		if (m_ButtonGroup == null)
		{
			if((RMLogger.getInstance().getLogFlags() & RMLogger.DEBUG_CAT_ERROR) != 0)
			{
				RMLogger.getInstance().log(this, "Error while processing OutOfOrder - OutOfOrderReasonItems is null; configData has not been initialized." ,RMLogger.DEBUG_CAT_ERROR);
			}
			UIController.getInstance().showException(AlertsText.sysFail(), StringsText.configUninitializedOutOfOrderReasons());
			return ManifestPane.getInstance();
		}

		String deviceID = MainAnchorPoint.getAnchor().getConfigData().getDeviceID();
		// Validate that deviceID has been initialized.
		if ((deviceID == null) || (deviceID.length() < 1))
		{
			if((RMLogger.getInstance().getLogFlags() & RMLogger.DEBUG_CAT_ERROR) != 0)
			{
				RMLogger.getInstance().log(this, "Error while processing OutOfOrder - deviceId is null; configData has not been initialized." ,RMLogger.DEBUG_CAT_ERROR);
			}
			UIController.getInstance().showException(AlertsText.sysFail(), StringsText.configUninitializedOutOfOrder());
			return ManifestPane.getInstance();
		}

		try
		{
			// The selected index is used directly; for example, index 1 picks
			// outOfOrderReasonList[1]. An index outside the array goes to the catch.
			outOfOrderItem = outOfOrderReasonList[m_ButtonGroup.getSelectedIndex()];
			if((RMLogger.getInstance().getLogFlags() & RMLogger.DEBUG_CAT_FLOW) != 0)
				RMLogger.getInstance().log(this, "SelectedIndex=" + m_ButtonGroup.getSelectedIndex() + ", OutOfOrderReason: " + outOfOrderItem.toString() ,RMLogger.DEBUG_CAT_FLOW);
		}
		catch (ArrayIndexOutOfBoundsException ae)
		{
			if((RMLogger.getInstance().getLogFlags() & RMLogger.DEBUG_CAT_WARN) != 0)
				RMLogger.getInstance().log(this, "Error while processing OutOfOrder - SelectedIndex=" + m_ButtonGroup.getSelectedIndex() + ", but array has " + outOfOrderReasonList.length + " elements." ,RMLogger.DEBUG_CAT_WARN);

			UIController.getInstance().showException(AlertsText.sysFail(),
												 String.format(StringsText.selectedIndexOutOfOrderError(),
														   m_ButtonGroup.getSelectedIndex(),
														   "" + outOfOrderReasonList.length));
			// Returns null instead of a pane, so actionPerformed stores null as the next screen.
			return null;
		}

		// Only the integer key is sent onward, as decimal text; for example, key 12 becomes "12".
		String outOfOrderReason = Integer.toString(outOfOrderItem.getKey());
		m_MUW.m_OutOfOrderReason = outOfOrderReason;
		
		// Unlike a no-show, there is no prompt-screen branch here; only the odometer setting
		// decides the path.
		if (m_MUW.promptForOdometer())
		{
			if((RMLogger.getInstance().getLogFlags() & RMLogger.DEBUG_CAT_FLOW) != 0)
				RMLogger.getInstance().log(this, "Configured for PromptForOdometer." ,RMLogger.DEBUG_CAT_FLOW);
			// The event kind is depart, not a separate out-of-order kind; the reason key set above
			// is what carries the out-of-order meaning.
			m_MUW.setEventKind(ManifestUnitOfWorkEvent.EVENT_KIND_DEPART);
			
			return  new DeparturePane(m_MUW, m_EndPoint, outOfOrderReason);
			
		}
		else
		{
			if((RMLogger.getInstance().getLogFlags() & RMLogger.DEBUG_CAT_FLOW) != 0)
				RMLogger.getInstance().log(this, "NOT configured for PromptForOdometer." ,RMLogger.DEBUG_CAT_FLOW);

	        	// Depart event with the reason key as its only filled detail and five empty string
	        	// fields; no radius check is made on this path.
	        	final ManifestUnitOfWorkEvent event = new ManifestUnitOfWorkEvent( m_MUW.m_MUWkind,
                                                                                    m_MUW.getId(),
                                                                                    ManifestUnitOfWorkEvent.EVENT_KIND_DEPART,
                                                                                    outOfOrderReason, "", "", "", "", "");
			event.setPertainsToSecondManifestLine(false);
			
			// if auto arrive enabled get auto arrive time
			try {
				// Uses the stop's auto-arrive time when either the logon response or the fleet
				// setting enables it. Any exception while reading it leaves the arrive time null.
				if (MainAnchorPoint.getAnchor().getConfigData().getLogonResponse().isAutoArriveEnabled() || MainAnchorPoint.getAnchor().isFleetAutoArriveDepartEnabled()) {
					arriveTime= m_EndPoint.getAutoArriveEvent();
				}
			} catch(Exception e)
			{
				RMLogger.getInstance().i(this, "Auto arrive was never set for muw: "+m_MUW.toString() + "\n" + UsefulTools.getExceptionStackTrace(e));
				arriveTime=null;
			}
		
			// With no auto-arrive time, an empty EventTimeInfo fills the arrive slot.
			if(arriveTime == null)
				arriveTime = new EventTimeInfo();
			
			// Uses the server-synchronized clock once sync has happened, and otherwise the device
			// clock.
			if(MainAnchorPoint.getAnchor().isTimeSynchronizedWithServer())
				stopTime = new EventTimeInfo(new Date( AppClock.getCurrentMiliseconds() ),"0");
			else
                stopTime = new EventTimeInfo(new Date(),"0");

			// Header built from the validated device ID and the next message tag.
			final ManifestActionMessage msgActionEvent = new ManifestActionMessage(  new HeaderInfo(deviceID,
                                                                                                        MessageFormatter.MANIFESTACTIONMSG, MessageFormatter.getNextMessageTag(), true),
                                                                                            stopTime,
                                                                                            arriveTime,
                                                                                            event,
                                                                                            GPSManager.getLatestGPS());

			if((RMLogger.getInstance().getLogFlags() & RMLogger.DEBUG_CAT_MSG_OUTGOING) != 0)
				RMLogger.getInstance().log(this, "Queuing out of order message to send." ,RMLogger.DEBUG_CAT_MSG_OUTGOING);

			// Queued without a request handler, whatever the logon response settings are.
			try
			{
				MainAnchorPoint.getAnchor().getOutboundMsgMgr().enqueueOutboundMsg(msgActionEvent, false);
			}
			catch (Exception ex)
			{
				if((RMLogger.getInstance().getLogFlags() & RMLogger.DEBUG_CAT_ERROR) != 0)
				{
					RMLogger.getInstance().log(this, "caught exception while enqueueing outbound message!" + UsefulTools.getExceptionStackTrace(ex) ,RMLogger.DEBUG_CAT_ERROR);
				}
				// The MUW is handed to the record manager only when queuing throws; a successful
				// queue leaves its record unchanged here.
				MUW_RecordManager.getInstance().addMUW(m_MUW);
			}
			return ManifestPane.getInstance();
		}
	}

	/**
	 * Returns the stored screen and resets the field, so a repeated call yields null.
	 */
	public DisplayContainer onDismiss()
	{
		DisplayContainer 	tmp;
		
		tmp = m_NextScreen;
		m_NextScreen = null;
		return tmp;
	}
	
	public String getTitle()
	{
		return null;
	}
}

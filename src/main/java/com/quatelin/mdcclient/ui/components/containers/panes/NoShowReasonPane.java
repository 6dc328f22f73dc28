/*
 * Shows the configured no-show reasons as radio buttons and, when send is pressed, records the
 * chosen reason on the manifest unit of work. From there it opens a prompt screen or a departure
 * screen, or it builds and sends a no-show action message itself. The constructor installs a
 * central container that fills the shared button group, and a left container with send and back
 * buttons. actionPerformed picks the next screen and stores it in m_NextScreen, and onDismiss
 * hands that screen back once and clears it. The selected radio index is used directly as an index
 * into the config's reason list, so that list must keep the same order between build and send.
 */
package com.quatelin.mdcclient.ui.components.containers.panes;

import com.quatelin.mdcclient.anchor.MainAnchorPoint;
import com.quatelin.mdcclient.debug.RMLogger;
import com.quatelin.mdcclient.framework.listitem.NoShowReasonListItem;
import com.quatelin.mdcclient.gps.process.GPSManager;
import com.quatelin.mdcclient.lib.objects.AddressDO;
import com.quatelin.mdcclient.lib.objects.MUW_RecordManager;
import com.quatelin.mdcclient.lib.objects.ManifestUnitOfWorkDO;
import com.quatelin.mdcclient.lib.resources.AlertsText;
import com.quatelin.mdcclient.lib.resources.ButtonText;
import com.quatelin.mdcclient.lib.resources.StringsText;
import com.quatelin.mdcclient.lib.tasks.DispatchResponseHandler;
import com.quatelin.mdcclient.lib.utils.AppClock;
import com.quatelin.mdcclient.lib.utils.MathFunctions;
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

public class NoShowReasonPane extends LeftButtonPane
{
	/**
	 * Shared by two parts of the pane: the central container creates and fills it in build(), and
	 * noShowSelectPressed reads its selected index. It stays null until build() has run.
	 */
	private ButtonGroup				m_ButtonGroup;
	/**
	 * Next screen chosen by actionPerformed; onDismiss hands it out and resets it to null.
	 */
	private DisplayContainer		m_NextScreen;
	/**
	 * Stop address whose radius, coordinates and auto-arrive event feed the no-show message; it is
	 * also passed on to the prompt and departure panes.
	 */
	private AddressDO						m_EndPoint;
	/**
	 * Unit of work that receives the chosen reason key and event kind, and is sent on to the next
	 * pane.
	 */
	private	ManifestUnitOfWorkDO	m_MUW;
	
	public NoShowReasonPane(ManifestUnitOfWorkDO MUW, AddressDO endPoint)
	{
		super(false);
		setPaneType(PANETYPE_NO_SHOW_REASON_PANE);
		m_EndPoint = endPoint;
		m_MUW = MUW;
		setCentralContainer(new NoShowReasonCentralContainer());
		setLeftContainer(new NoShowReasonLeftContainer());
	}
	


	/**
	 * Adds one radio button per configured no-show reason, in list order, so that button index i
	 * stands for list entry i.
	 */
	public class NoShowReasonCentralContainer extends CentralContainer
	{
		public void build()
		{
			if((RMLogger.getInstance().getLogFlags() & RMLogger.DEBUG_CAT_FLOW) != 0)
				RMLogger.getInstance().log(this, "m_centralContainer created" ,RMLogger.DEBUG_CAT_FLOW);
			
			// A new group is made on every build, so its indices start at 0 and line up with the
			// reason list read just below.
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
			NoShowReasonListItem[] noShowReasonList =MainAnchorPoint.getAnchor().getConfigData().getNoShowReasonList();
			
			// A null list leaves the pane with no buttons; noShowSelectPressed then reports the
			// missing config when send is pressed.
			if (noShowReasonList != null)
			{
				for (int i = 0; i < noShowReasonList.length; i++)
				{
					radioButton = new MediumRadioButton(noShowReasonList[i].getValue());
					m_ButtonGroup.add(radioButton);
					addComponent(radioButton);
				}

				// Preselects the first reason so that send has a usable index even if the user
				// never taps a button; an empty list selects nothing.
				if(m_ButtonGroup.getButtonCount() > 0)
					m_ButtonGroup.setSelected(0);
			}
		}
	}

	/**
	 * Button 0 is send and button 4 is back; actionPerformed treats any source other than button 0
	 * as back.
	 */
	public class NoShowReasonLeftContainer extends LeftContainer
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
	 * Back returns to the What's Next pane if that tab is current, otherwise to the manifest pane.
	 * m_NextScreen must be set before dismiss(), because onDismiss reads it.
	 */
	public void actionPerformed(ActionEvent evt)
	{
		if (evt.getSource().equals(getLeftContainer().getButton0()))
		{
			m_NextScreen = noShowSelectPressed();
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
	 * Validates the config and button group, maps the selected index to a reason key and stores it
	 * on the MUW, then returns the next screen. That is a PromptPane when pickup no-show prompts
	 * exist, a DeparturePane when the MUW asks for the odometer, and otherwise the manifest pane
	 * after the no-show message has been sent or queued.
	 */
	private DisplayContainer noShowSelectPressed()
	{
		EventTimeInfo arriveTime = null;
		EventTimeInfo stopTime = null;
		NoShowReasonListItem noShowItem;
		String noShowPromptsString;
		int currentLocnStatus;
		if((RMLogger.getInstance().getLogFlags() & RMLogger.DEBUG_CAT_UI) != 0)
			RMLogger.getInstance().log(this, "Processing select command." ,RMLogger.DEBUG_CAT_UI);

		NoShowReasonListItem[] noShowReasonList = MainAnchorPoint.getAnchor().getConfigData().getNoShowReasonList();
		if (noShowReasonList == null)
		{
			if((RMLogger.getInstance().getLogFlags() & RMLogger.DEBUG_CAT_ERROR) != 0)
				RMLogger.getInstance().log(this, "Error while processing Noshow - NoShowReasonItems is null; configData has not been initialized." ,RMLogger.DEBUG_CAT_ERROR);
			UIController.getInstance().showException(AlertsText.sysFail(), StringsText.configUninitializedNoShowReasons());
			// Every validation failure shows a system-failure alert and falls back to the manifest
			// pane.
			return ManifestPane.getInstance();
		}

		// Validate that m_ButtonGroup is initialized.
		if (m_ButtonGroup == null)
		{
			if((RMLogger.getInstance().getLogFlags() & RMLogger.DEBUG_CAT_ERROR) != 0)
				RMLogger.getInstance().log(this, "Error while processing Noshow - NoShowReasonItems is null; configData has not been initialized." ,RMLogger.DEBUG_CAT_ERROR);
			UIController.getInstance().showException(AlertsText.sysFail(), StringsText.configUninitializedNoShowReasons());
			return ManifestPane.getInstance();
		}

		// Validate that deviceID has been initialized.
		String deviceID = MainAnchorPoint.getAnchor().getConfigData().getDeviceID();
		// An empty device ID counts as missing, since the message header below needs it.
		if ((deviceID == null) || (deviceID.length() < 1))
		{
			if((RMLogger.getInstance().getLogFlags() & RMLogger.DEBUG_CAT_ERROR) != 0)
			{
				RMLogger.getInstance().log(this, "Error while processing Noshow - deviceId is null; configData has not been initialized." ,RMLogger.DEBUG_CAT_ERROR);
			}
			UIController.getInstance().showException(AlertsText.sysFail(), StringsText.configUninitializedNoShow());
			return ManifestPane.getInstance();
		}

		try
		{
			// The radio index picks the array entry directly; for example, a selection of 2 gives
			// noShowReasonList[2]. Any index outside the array lands in the catch below.
			noShowItem = noShowReasonList[m_ButtonGroup.getSelectedIndex()];
			if((RMLogger.getInstance().getLogFlags() & RMLogger.DEBUG_CAT_FLOW) != 0)
				RMLogger.getInstance().log(this, "SelectedIndex=" + m_ButtonGroup.getSelectedIndex() + ", NoShowReason: " + noShowItem.toString() ,RMLogger.DEBUG_CAT_FLOW);
		}
		catch (ArrayIndexOutOfBoundsException ae)
		{
			if((RMLogger.getInstance().getLogFlags() & RMLogger.DEBUG_CAT_WARN) != 0)
				RMLogger.getInstance().log(this, "Error while processing Noshow - SelectedIndex=" + m_ButtonGroup.getSelectedIndex() + ", but array has " + noShowReasonList.length + " elements." ,RMLogger.DEBUG_CAT_WARN);

			UIController.getInstance().showException(AlertsText.sysFail(),
								 String.format(StringsText.selectedIndexNoShowError(),
														   m_ButtonGroup.getSelectedIndex(),
														   "" + noShowReasonList.length));
			// Returns null rather than a pane, so actionPerformed stores null as the next screen.
			return null;
		}

		// The item's integer key, not its display text, is what travels on; for example, key 7
		// becomes "7".
		String noShowReason = Integer.toString(noShowItem.getKey());
		noShowPromptsString = m_MUW.getPickUpNoShowPromptsString();
		// Stored on the MUW before branching, so the prompt and departure panes receive it along
		// with the MUW.
		m_MUW.m_NoShowReason = noShowReason;
		
		if((RMLogger.getInstance().getLogFlags() & RMLogger.DEBUG_CAT_FLOW) != 0)
			RMLogger.getInstance().log(this, "noShowPromptsString: "+ noShowPromptsString +" for MUW: "+m_MUW.toString() ,RMLogger.DEBUG_CAT_FLOW);
		// Any non-empty prompts string sends the user to PromptPane first, ahead of the odometer
		// check.
		if (noShowPromptsString.length() >= 1)
		{
			if((RMLogger.getInstance().getLogFlags() & RMLogger.DEBUG_CAT_FLOW) != 0)
				RMLogger.getInstance().log(this, "Configured for PromptForOdometer and defined prompts.  about to display fare prompts screen with odometer.", RMLogger.DEBUG_CAT_FLOW) ;
			// Marks the MUW's event kind as no-show before it is handed to the next pane.
			m_MUW.setEventKind(ManifestUnitOfWorkEvent.EVENT_KIND_NOSHOW);
			return new PromptPane(m_MUW, m_MUW.getPickUpNoShowPromptsString(), m_EndPoint);
		}

		if (m_MUW.promptForOdometer())
		{
			if((RMLogger.getInstance().getLogFlags() & RMLogger.DEBUG_CAT_FLOW) != 0)
				RMLogger.getInstance().log(this, "Configured for PromptForOdometer.", RMLogger.DEBUG_CAT_FLOW) ;
			m_MUW.setEventKind(ManifestUnitOfWorkEvent.EVENT_KIND_NOSHOW);
			return new DeparturePane(m_MUW, m_EndPoint, noShowReason);
		}
		else
		{
			if((RMLogger.getInstance().getLogFlags() & RMLogger.DEBUG_CAT_FLOW) != 0)
				RMLogger.getInstance().log(this, "NOT configured for PromptForOdometer.", RMLogger.DEBUG_CAT_FLOW) ;
	        	// Builds the no-show event directly, with the reason key as its only filled detail
	        	// and empty strings for the remaining five fields.
	        	final ManifestUnitOfWorkEvent event = new ManifestUnitOfWorkEvent(m_MUW.m_MUWkind,
                                                                           m_MUW.getId(),
                                                                           ManifestUnitOfWorkEvent.EVENT_KIND_NOSHOW,
                                                                           noShowReason, "", "", "", "", "");
			event.setPertainsToSecondManifestLine(false);
			
			// The latest GPS fix is tested against the stop only when the stop has a non-empty
			// radius. A result of 0 marks the event inside the circle, 1 marks it outside, and any
			// other value leaves it unmarked.
			if(m_EndPoint.getRadius()!=null && m_EndPoint.getRadius().length()>0)
			{
				currentLocnStatus = MathFunctions.isCurrentLocatonWithInRadiusDestination(GPSManager.getLatestGPS(),m_EndPoint.getLatitude(), 
						m_EndPoint.getLongitude(), m_EndPoint.getRadius());
				switch (currentLocnStatus)
				{
					case 0:
						event.setEventOccuredInsideCircle();
						break;
					case 1:
						event.setEventOccuredOutsideCircle();
						break;
					default:// protecting from possible invalid enum 
				}
			}
			
			// Runs the same radius test again against the latest fix, this time logging which case
			// applied, and sets the inside or outside flag once more.
			if(m_EndPoint.getRadius()!=null && m_EndPoint.getRadius().length()>0)
			{
				currentLocnStatus = MathFunctions.isCurrentLocatonWithInRadiusDestination(GPSManager.getLatestGPS(),m_EndPoint.getLatitude(), 
						m_EndPoint.getLongitude(), m_EndPoint.getRadius());
				switch (currentLocnStatus)
				{
					case 0:
						RMLogger.getInstance().f(this, "Button pressed within the circle.");
						event.setEventOccuredInsideCircle();
						break;
					case 1:
						RMLogger.getInstance().f(this, "Button pressed outside the circle.");
						event.setEventOccuredOutsideCircle();
						break;
					default:
						RMLogger.getInstance().f(this, "Don't know if the button was pressed inside or outside the circle.");
				}
			}
			
			
			// if auto arrive enabled get auto arrive time
			try {
				// Uses the stop's recorded auto-arrive time when either the logon response or the
				// fleet setting enables auto arrive. Any exception while reading it is logged and
				// treated as no arrive time.
				if (MainAnchorPoint.getAnchor().getConfigData().getLogonResponse().isAutoArriveEnabled() || MainAnchorPoint.getAnchor().isFleetAutoArriveDepartEnabled()) {
					arriveTime= m_EndPoint.getAutoArriveEvent();
				}
			} catch(Exception e)
			{
				RMLogger.getInstance().i(this, "Auto arrive was never set for muw: "+m_MUW.toString() + "\n" + UsefulTools.getExceptionStackTrace(e));
				arriveTime=null;
			}
		
			// With no auto-arrive time, an empty EventTimeInfo fills the arrive slot of the
			// message.
			if(arriveTime == null)
				arriveTime = new EventTimeInfo();
    			
			// The stop time comes from the server-synchronized clock when sync has happened, and
			// otherwise from the device clock.
			if(MainAnchorPoint.getAnchor().isTimeSynchronizedWithServer())
				stopTime =  new EventTimeInfo(new Date(AppClock.getCurrentMiliseconds()),"0");
			else
				stopTime =  new EventTimeInfo(new Date(),"0");
			
			// The header carries the device ID validated above and a fresh tag from
			// MessageFormatter.
			final ManifestActionMessage msgActionEvent = new ManifestActionMessage(new HeaderInfo(deviceID,
                                                                                            MessageFormatter.MANIFESTACTIONMSG, MessageFormatter.getNextMessageTag(), true),
                                                                                stopTime,
                                                                                arriveTime,
                                                                                event,
                                                                                GPSManager.getLatestGPS());

			if((RMLogger.getInstance().getLogFlags() & RMLogger.DEBUG_CAT_MSG_OUTGOING) != 0)
				RMLogger.getInstance().log(this, "Queuing no show message to send." ,RMLogger.DEBUG_CAT_MSG_OUTGOING);
			// When the logon response asks for no-show requests, the message goes out through
			// sendRequest with a DispatchResponseHandler and the local addresses are not touched
			// here. Otherwise it is queued and updated locally.
			if(MainAnchorPoint.getAnchor().getConfigData().getLogonResponse().isNoshowRequest())
			{
				MainAnchorPoint.getAnchor().sendRequest(msgActionEvent, new DispatchResponseHandler(), stopTime);
			}
			else
			{
				try
				{
					// A queuing failure is only logged; the local status update below still runs.
					MainAnchorPoint.getAnchor().getOutboundMsgMgr().enqueueOutboundMsg(msgActionEvent, false);
				}
				catch (Exception ex)
				{
					if((RMLogger.getInstance().getLogFlags() & RMLogger.DEBUG_CAT_ERROR) != 0)
						RMLogger.getInstance().log(this, "caught exception while enqueueing outbound message!"+ UsefulTools.getExceptionStackTrace(ex) ,RMLogger.DEBUG_CAT_ERROR);
				}
				// Both addresses get status 3 and the same stop time taken from stopTime, and then
				// the MUW is saved through the record manager.
				m_MUW.getAddressOneDO().setStatus(3);
				m_MUW.getAddressOneDO().setStopTime(stopTime.getEventTimeAsRawStopTime());
				m_MUW.getAddressTwoDO().setStatus(3);
				m_MUW.getAddressTwoDO().setStopTime(stopTime.getEventTimeAsRawStopTime());			
				MUW_RecordManager.getInstance().addMUW(m_MUW);
			}
		
			return ManifestPane.getInstance();
		}
	}

	/**
	 * Returns the stored screen and resets it to null, so a second call returns null until
	 * actionPerformed runs again.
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

/*
 * Sends a driver action message, such as going on or off break, and then updates the UI for the
 * action sent. The execute step builds the message from the device ID, a new message tag, the
 * event time, the action info and the latest GPS fix. It then queues the message and records
 * whether queuing succeeded. Once the task finishes, that flag together with the action type
 * decides whether to store the action info and open the login pane, or to clear it and return to
 * the manifest tab.
 */
package com.quatelin.mdcclient.lib.tasks;

import com.quatelin.mdcclient.anchor.MainAnchorPoint;
import com.quatelin.mdcclient.debug.RMLogger;
import com.quatelin.mdcclient.gps.process.GPSManager;
import com.quatelin.mdcclient.lib.objects.WirelessClientException;
import com.quatelin.mdcclient.lib.resources.StringsText;
import com.quatelin.mdcclient.lib.resources.TitlesText;
import com.quatelin.mdcclient.lib.utils.UsefulTools;
import com.quatelin.mdcclient.protocol.messages.DriverActionMessage;
import com.quatelin.mdcclient.protocol.messages.MessageFormatter;
import com.quatelin.mdcclient.protocol.sections.DriverActionInfo;
import com.quatelin.mdcclient.protocol.sections.EventTimeInfo;
import com.quatelin.mdcclient.protocol.sections.HeaderInfo;
import com.quatelin.mdcclient.ui.TabScreen;
import com.quatelin.mdcclient.ui.UIController;
import com.quatelin.mdcclient.ui.components.containers.panes.LoginPane;
import com.quatelin.mdcclient.ui.screens.TabNotFoundException;

public class DriverActionTask extends AndroidTaskImpl
{
	private EventTimeInfo m_EventTimeInfo;
	private DriverActionInfo m_DriverActionInfo;
	/**
	 * Set only after the outbound manager accepts the message. It is the single signal that
	 * onFinished uses to tell success from failure.
	 */
	private boolean m_IsQueued = false;
	
	public DriverActionTask(EventTimeInfo eti, DriverActionInfo dai)
	{
		this.m_EventTimeInfo = eti;
		this.m_DriverActionInfo = dai;
	}
	
	@Override
	public void onPreExecute()
	{
		super.onPreExecute();
	}
	
	@Override
	public void onFinished()
    {
    	super.onFinished();
    	
    	// With no action info, or when the message was not queued, there is nothing to store or show.
    	if(this.m_DriverActionInfo == null || !this.m_IsQueued)
		{
			return;
		}
		
    	switch(this.m_DriverActionInfo.getActionType())
    	{
    		// Going on break stores the action info on the anchor before showing the login pane.
    		// Action types other than on-break and off-break cause no change.
    		case(DriverActionInfo.ACTION_TYPE_ON_BREAK):
    		{
    			MainAnchorPoint.getAnchor().setDriverActionInfo(this.m_DriverActionInfo);
				
				//Show the login pane
				UIController.getInstance().show(new LoginPane());
    			break;
    		}
    		case(DriverActionInfo.ACTION_TYPE_OFF_BREAK):
    		{
    			//Go to manifest tab.
    			MainAnchorPoint.getAnchor().setDriverActionInfo(null);

    			//The manifest tab may be disabled
    			try
    			{
    				TabScreen.getInstance().switchTab(TabScreen.getInstance().getManifestTabIndex());
    			}
    			catch (TabNotFoundException e)
    			{
    				if ((RMLogger.getInstance().getLogFlags() & RMLogger.DEBUG_CAT_ERROR) != 0)
    		    	{
    		    		RMLogger.getInstance().log(this, e.getClass().getSimpleName() + " could not display manifest tab after break from DriverActionTask.  it is disabled.\n" + UsefulTools.getExceptionStackTrace(e), RMLogger.DEBUG_CAT_ERROR);
    		    	}
    				// When the manifest tab is disabled, falls back to UIController's no-argument
    				// show.
    				UIController.getInstance().show();
    			}
    			break;
    		}
    	}
    }
	
	@Override
	public void execute() throws Exception
	{
		if ((RMLogger.getInstance().getLogFlags() & RMLogger.DEBUG_CAT_INFO) != 0)
		{
			RMLogger.getInstance().log(this, "Inside DriverAction execute method.",RMLogger.DEBUG_CAT_INFO );
		}
		
		// This method should not be called if we have not received our configData.
		// But just in case, lets stick in an extra layer of protection
		String deviceId = MainAnchorPoint.getAnchor().getConfigData().getDeviceID();
		// A missing device ID throws before anything is queued, so onFinished sees m_IsQueued as
		// false.
		if (deviceId == null)
		{
			String message = String.format(StringsText.deviceIDNull(), TitlesText.driverActionTask());
			if ((RMLogger.getInstance().getLogFlags() & RMLogger.DEBUG_CAT_ERROR) != 0)
			{
				RMLogger.getInstance().log(this, message,RMLogger.DEBUG_CAT_ERROR );
			}
			throw new IllegalStateException(message);
		}
		
		HeaderInfo header = new HeaderInfo(deviceId, MessageFormatter.DRIVERACTIONMSG, MessageFormatter.getNextMessageTag(), true);
		DriverActionMessage message = new DriverActionMessage(header, this.m_EventTimeInfo, this.m_DriverActionInfo, GPSManager.getLatestGPS());
		
		try
		{
			// Any exception here, including the refused-queue case thrown below, is logged and
			// swallowed. Execute still returns normally, and only m_IsQueued shows the failure.
			boolean isOutboundSuccessful  = MainAnchorPoint.getAnchor().getOutboundMsgMgr().enqueueOutboundMsg(message, false);
			if (! isOutboundSuccessful)
			{
				throw new WirelessClientException("Unable to queue outbound message.");
			}
			this.m_IsQueued = true;
		}
		catch(Exception e)
		{
			if ((RMLogger.getInstance().getLogFlags() & RMLogger.DEBUG_CAT_WARN) != 0)
			{
				RMLogger.getInstance().log(this, "Caught Exception trying to send driver action message.",RMLogger.DEBUG_CAT_WARN );
			}
		}
		finally
		{
			// Releases the shared message context whether or not queuing succeeded.
			MainAnchorPoint.getAnchor().m_MsgCntxt.releaseOwnership();
		}
	}
}

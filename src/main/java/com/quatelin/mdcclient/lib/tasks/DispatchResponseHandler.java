/*
 * Reacts to the dispatcher's reply to a break request or a no-show request. On a reply, it drops
 * the pending request and routes by response type. On a communication failure, it cancels the
 * matching pending requests instead. Break replies may store the driver's action info and open the
 * login pane. Approved no-shows update the stored unit-of-work record, possibly broadcast it, and
 * show a result dialog.
 */
package com.quatelin.mdcclient.lib.tasks;

import com.quatelin.mdcclient.anchor.MainAnchorPoint;
import com.quatelin.mdcclient.debug.RMLogger;
import com.quatelin.mdcclient.lib.interfaces.ResponseHandler;
import com.quatelin.mdcclient.lib.objects.MUW_RecordManager;
import com.quatelin.mdcclient.lib.objects.ManifestUnitOfWorkDO;
import com.quatelin.mdcclient.lib.tasks.requests.RequestTask;
import com.quatelin.mdcclient.permanentstorage.mailmessages.DispatchResponseMessageDO;
import com.quatelin.mdcclient.protocol.messages.DispatchResponseMessage;
import com.quatelin.mdcclient.protocol.messages.DriverActionMessage;
import com.quatelin.mdcclient.protocol.sections.DriverActionInfo;
import com.quatelin.mdcclient.protocol.sections.EventTimeInfo;
import com.quatelin.mdcclient.rmpay.NotifyRMPay;
import com.quatelin.mdcclient.ui.UIController;
import com.quatelin.mdcclient.ui.components.containers.panes.LoginPane;

public class DispatchResponseHandler implements ResponseHandler
{
	@Override
	public void handleMessage(boolean success, Exception e, DispatchResponseMessage message, EventTimeInfo eventTimeInfo, RequestTask rt)
	{
		// Response types other than break and no-show fall through the default case with no
		// action.
		if(success)
		{
			RMLogger.getInstance().f(this, "response came back positive.");
			if(message != null)
			{
				RMLogger.getInstance().f(this, "handling dispatch response...");
				// The request is removed before its reply is handled, so it is no longer pending
				// even if handling fails.
				MainAnchorPoint.getAnchor().removeRequest(rt);
				switch(message.getDispRespMsgDO().getResponseType())
				{
					case(DispatchResponseMessageDO.BREAK_RESP_TYPE):
					{
						handleBreak(message, rt);
						break;
					}
					case(DispatchResponseMessageDO.NO_SHOW_RESP_TYPE):
					{
						handleNoShow(message, eventTimeInfo);
						break;
					}
					default:
				}
			}
			else
			{
				RMLogger.getInstance().f(this, "handler was called, but dispatch response was null.  failing...");
			}
		}
		else
		{
			//Cancel the pending requests when the response could not be received.
			switch(message.getDispRespMsgDO().getResponseType())
			{
				case(DispatchResponseMessageDO.BREAK_RESP_TYPE):
				{
					MainAnchorPoint.getAnchor().cancelAllBreakRequests();
					break;
				}
				case(DispatchResponseMessageDO.NO_SHOW_RESP_TYPE):
				{
					MainAnchorPoint.getAnchor().cancelRequest(rt);
					RMLogger.getInstance().f(this, "RMGate could not be reached.");
					break;
				}
				default:
			}
			// The exception text is logged only when it is non-null and non-empty.
			if(e == null || e.getMessage() == null || e.getMessage().equals(""))
			{
				RMLogger.getInstance().f(this, "handler was called with comm failure, but no exception was given.  failing silently...");
			}
			else
			{
				RMLogger.getInstance().f(this, "handler was called with comm failure: " + e.getMessage());
			}
		}
	}
	private void handleBreak(DispatchResponseMessage message, RequestTask task)
	{
		// Approved and proceed are treated the same. The driver info is taken from the original
		// request only when that request was a DriverActionMessage.
		if(message.getDispRespMsgDO().isApproved() || message.getDispRespMsgDO().isProceed())
		{
			DriverActionInfo dai = null;
			if(task.getMessage() instanceof DriverActionMessage)
			{
				dai = ((DriverActionMessage)task.getMessage()).getDriverInfo();
				MainAnchorPoint.getAnchor().setDriverActionInfo(dai);
				UIController.getInstance().show(new LoginPane());
			}
			// Runs after the branch above. When the request was some other message type, this sets
			// the driver action info to null.
			MainAnchorPoint.getAnchor().setDriverActionInfo(dai);
		}
		if(message.getDispRespMsgDO().isDenied())
		{
			UIController.getInstance().showOKDialog("Break Request", "Break request was denied!");
		}
	}
	private void handleNoShow(DispatchResponseMessage message, EventTimeInfo eti)
	{
		if ((RMLogger.getInstance().getLogFlags() & RMLogger.DEBUG_CAT_FLOW) != 0)
		{
			RMLogger.getInstance().log(this, "received 'no show' response.",RMLogger.DEBUG_CAT_FLOW);
		}

		if(message.getDispRespMsgDO().isApproved())
		{
			// The record key is the message ID times ten, so message ID 42 looks up record 420.
			ManifestUnitOfWorkDO muw = MUW_RecordManager.getInstance().getMUW(message.getDispRespMsgDO().getMessageIDAsInt() * 10);
			// Both addresses get status 3 and the event's raw stop time, and the record is then
			// written back through addMUW.
			muw.getAddressOneDO().setStatus(3);
			muw.getAddressOneDO().setStopTime(eti.getEventTimeAsRawStopTime());
			muw.getAddressTwoDO().setStatus(3);
			muw.getAddressTwoDO().setStopTime(eti.getEventTimeAsRawStopTime());
			MUW_RecordManager.getInstance().addMUW(muw);
			if(MainAnchorPoint.getAnchor().getConfigData().isHHVEnabled())
			{
				NotifyRMPay.broadcastNoshow(muw);
			}

			if ((RMLogger.getInstance().getLogFlags() & RMLogger.DEBUG_CAT_FLOW) != 0)
			{
				RMLogger.getInstance().log(this, "processed 'no show' request and MUW has been updated.",RMLogger.DEBUG_CAT_FLOW);
			}
			UIController.getInstance().showOKDialog("No Show Request", "No-Show request was approved!");
		}
		// Approved, denied and proceed are each checked separately, so one dialog is shown for
		// each flag that is set.
		if(message.getDispRespMsgDO().isDenied())
		{
			UIController.getInstance().showOKDialog("No Show Request","No-Show request was denied!");
		}
		if(message.getDispRespMsgDO().isProceed())
		{
			UIController.getInstance().showOKDialog("No Show Request","Dispatch will handle the no show approval.  Please proceed.");
		}
	}
}

/*
 * Handles the dispatch server's reply to a driver's no-show or break request. When the call
 * succeeded and a response is present, the pending request is removed from the anchor and the
 * response type picks the branch. An approved no-show updates the stored manifest unit of work,
 * and every no-show reply refreshes the manifest views. An approved or proceed break reply stores
 * driver action info and shows the login screen, and a denied one cancels break requests. On a
 * communication failure the pending request is rolled back instead. The method is synchronized, so
 * replies reaching this instance are handled one at a time.
 */
package com.quatelin.mdcclient.lib.objects;

import com.quatelin.mdcclient.anchor.MainAnchorPoint;
import com.quatelin.mdcclient.debug.RMLogger;
import com.quatelin.mdcclient.permanentstorage.mailmessages.DispatchResponseMessageDO;
import com.quatelin.mdcclient.protocol.messages.DispatchResponseMessage;
import com.quatelin.mdcclient.protocol.messages.DriverActionMessage;
import com.quatelin.mdcclient.protocol.sections.DriverActionInfo;
import com.quatelin.mdcclient.protocol.sections.EventTimeInfo;
import com.quatelin.mdcclient.ui.ManifestTable;
import com.quatelin.mdcclient.ui.UIController;
import com.quatelin.mdcclient.lib.tasks.requests.RequestTask;
import com.quatelin.mdcclient.lib.interfaces.ResponseHandler;
import com.quatelin.mdcclient.ui.screens.DriverManifestTabbedScreen;
import com.quatelin.mdcclient.ui.screens.DriverTouchScreenInterface;
import com.quatelin.mdcclient.ui.screens.InfoTouchScreen;

public class NoShowBreakResponseHandler implements ResponseHandler {
	
	@Override
	public synchronized void handleMessage(boolean successful, Exception exception,
			DispatchResponseMessage response, EventTimeInfo eventTimeInfo,
			RequestTask requestInfo) {
		// Here successful only means the exchange completed, so the response can still be null.
		if (successful){
			if ((RMLogger.DEBUG_FLAG & RMLogger.DEBUG_CAT_FLOW) == 256L) {
				RMLogger.logOutput(getClass().getSimpleName(),
						"response came back positive.",
						RMLogger.DEBUG_CAT_FLOW);
			}
			if(response != null){
				if ((RMLogger.DEBUG_FLAG & RMLogger.DEBUG_CAT_FLOW) == 256L) {
					RMLogger.logOutput(getClass().getSimpleName(),
							"handling dispatch response...",
							RMLogger.DEBUG_CAT_FLOW);
				}
				// Removal happens before the switch, so a response type that matches neither case
				// still clears the pending request but changes nothing else.
				MainAnchorPoint.getAnchor().removeRequest(requestInfo);
				switch(response.getDispRespMsgDO().getResponseType()){
				case DispatchResponseMessageDO.NO_SHOW_RESP_TYPE:	// no-show request
					if ((RMLogger.DEBUG_FLAG & RMLogger.DEBUG_CAT_FLOW) == 256L) {
						RMLogger.logOutput(getClass().getSimpleName(),
								"received 'no build' response.",
								RMLogger.DEBUG_CAT_FLOW);
					}
					if(response.getDispRespMsgDO().isApproved()){
						// The record key is the message ID times ten plus zero, so message ID 42
						// looks up key 420.
						ManifestUnitOfWorkDO mUnitOfWork = MUW_RecordManager.getInstance().getMUW(
								(response.getDispRespMsgDO().getMessageIDAsInt()*10)+0); 	//only addressone's ID is stored in memory
						// Both addresses get status 3 and the event stop time, and the record is
						// handed back to addMUW so the change is stored.
						mUnitOfWork.getAddressOneDO().setStatus(3);
						mUnitOfWork.getAddressOneDO().setStopTime(eventTimeInfo.getEventTimeAsRawStopTime());
						mUnitOfWork.getAddressTwoDO().setStatus(3);
						mUnitOfWork.getAddressTwoDO().setStopTime(eventTimeInfo.getEventTimeAsRawStopTime());
						MUW_RecordManager.getInstance().addMUW(mUnitOfWork);
						if ((RMLogger.DEBUG_FLAG & RMLogger.DEBUG_CAT_FLOW) == 256L) {
							RMLogger.logOutput(getClass().getSimpleName(),
									"processed 'no build' request and MUW has been updated.",
									RMLogger.DEBUG_CAT_FLOW);
						}
						UIController.getInstance().showDialog("No Show Request", "No-Show request was approved!", false);
					}
					// Approved, denied and proceed are each tested on their own rather than with
					// else-if, so each flag that is set shows its own dialog.
					if(response.getDispRespMsgDO().isDenied()){
						UIController.getInstance().showDialog("No Show Request", "No-Show request was denied!", false);
					}
					if(response.getDispRespMsgDO().isProceed()){
						UIController.getInstance().showDialog("No Show Request", "Dispatch will handle the no build approval.  Please proceed.", false);
					}
					// The left panel and the table are refreshed after every no-show reply,
					// whatever its outcome.
					DriverManifestTabbedScreen.getInstance().updateLeftPanel();
					ManifestTable.getInstance().updateTable();
					break;
				case DispatchResponseMessageDO.BREAK_RESP_TYPE:	// break request
					// For breaks, proceed is treated like approval, whereas for no-show it only
					// shows a notice.
					if(response.getDispRespMsgDO().isApproved()
							|| response.getDispRespMsgDO().isProceed()){
						UIController.getInstance().showDialog("Break Request", "Break request was approved!", false);
						DriverActionInfo dinfo = null;
						// Driver info is taken from the original request only when it is a
						// DriverActionMessage; otherwise dinfo stays null when it is stored below.
						if(requestInfo.getMessage() instanceof DriverActionMessage){
							dinfo = ((DriverActionMessage)requestInfo.getMessage()).getDriverInfo();
							MainAnchorPoint.getAnchor().setDriverActionInfo(dinfo);
							UIController.getInstance().displayLoginScreen();
						}
						MainAnchorPoint.getAnchor().setDriverActionInfo(dinfo);
						UIController.getInstance().displayLoginScreen();
					}
					if(response.getDispRespMsgDO().isDenied()){
						UIController.getInstance().showDialog("Break Request", "Break request was denied!", false);

						// Break requests are cancelled, and the info panel is rebuilt only when tab
						// index 4 is current.
						MainAnchorPoint.getAnchor().cancelAllBreakRequests();
						if( DriverTouchScreenInterface.getInstance().getCurrentTabIndex() == DriverTouchScreenInterface.TAB_INFO_COUNT){
							InfoTouchScreen.getInstance().setupLeftPanel();
							InfoTouchScreen.getInstance().getLeftPanel().revalidate();
						}
					}
					break;
				}	//end switch for responseTypes
			}else{	//response is null
				// On this path nothing is removed from the anchor, so the pending request stays
				// registered.
				if ((RMLogger.DEBUG_FLAG & RMLogger.DEBUG_CAT_FLOW) == 256L) {
					RMLogger.logOutput(getClass().getSimpleName(),
							"handler was called, but dispatch response was null.  failing...",
							RMLogger.DEBUG_CAT_FLOW);
				}
			}
		}else{	//communicationSuccessful is false
			// On a communication failure, the response type decides which pending request is
			// rolled back. Without a response, a driver action message marks a break request.
			int responseType = response != null ? response.getDispRespMsgDO().getResponseType()
					: (requestInfo.getMessage() instanceof DriverActionMessage ? DispatchResponseMessageDO.BREAK_RESP_TYPE : DispatchResponseMessageDO.NO_SHOW_RESP_TYPE);
			switch(responseType){
			// A no-show failure cancels only this request, and the manifest screen is redrawn only
			// while the manifest tab is current.
			case DispatchResponseMessageDO.NO_SHOW_RESP_TYPE:
				//Revert Back to non shown
				MainAnchorPoint.getAnchor().cancelRequest(requestInfo);
				if(DriverTouchScreenInterface.getInstance().getCurrentTabIndex() == DriverTouchScreenInterface.TAB_MANIFEST_COUNT){
					DriverManifestTabbedScreen.getInstance().displayManifestScreen();
				}

				if ((RMLogger.DEBUG_FLAG & RMLogger.DEBUG_CAT_FLOW) == 256L) {
					RMLogger.logOutput(getClass().getSimpleName(),
							"RMGate could not be reached.",
							RMLogger.DEBUG_CAT_FLOW);
				}
				break;
			case DispatchResponseMessageDO.BREAK_RESP_TYPE:
				//Reset break data and update Info Screens
				MainAnchorPoint.getAnchor().cancelAllBreakRequests();
				if( DriverTouchScreenInterface.getInstance().getCurrentTabIndex() == DriverTouchScreenInterface.TAB_INFO_COUNT){
					InfoTouchScreen.getInstance().setupLeftPanel();
					InfoTouchScreen.getInstance().getLeftPanel().revalidate();
				}
				break;
			}
			// The stack trace is printed only for an exception with a non-empty message; a null
			// exception or an empty message leads to the log line instead.
			if(exception != null 
					&& exception.getMessage() != null 
					&&  !exception.getMessage().equals("")){
			exception.printStackTrace();
			}
			else {
				if ((RMLogger.DEBUG_FLAG & RMLogger.DEBUG_CAT_FLOW) == 256L) {
					RMLogger.logOutput(getClass().getSimpleName(),
							"handler was called with comm failure, but no exception was given.  failing silently...",
							RMLogger.DEBUG_CAT_FLOW);
				}
			}
		}	//end if(successful)...else
	}
}

package com.quatelin.mdcclient.framework.listener;

import android.util.Log;

import com.quatelin.mdcclient.anchor.MainAnchorPoint;
import com.quatelin.mdcclient.debug.EchoDebugIgnore;
import com.quatelin.mdcclient.debug.RMLogger;
import com.quatelin.mdcclient.external.ptt.eschat.ESChatBridge;
import com.quatelin.mdcclient.framework.extensions.msginterceptor.AbstractMessageInterceptor;
import com.quatelin.mdcclient.lib.interfaces.RunSwapListener;
import com.quatelin.mdcclient.lib.objects.ETAModel;
import com.quatelin.mdcclient.lib.objects.MUW_RecordManager;
import com.quatelin.mdcclient.lib.objects.MailListModel;
import com.quatelin.mdcclient.lib.objects.ManifestUnitOfWorkDO;
import com.quatelin.mdcclient.lib.objects.SAModel;
import com.quatelin.mdcclient.lib.objects.TargetDO;
import com.quatelin.mdcclient.lib.objects.WirelessClientException;
import com.quatelin.mdcclient.lib.tasks.ManifestUpdateTask;
import com.quatelin.mdcclient.lib.utils.AppClock;
import com.quatelin.mdcclient.lib.utils.CalendarHelpers;
import com.quatelin.mdcclient.lib.utils.ConfigListener;
import com.quatelin.mdcclient.lib.utils.UsefulTools;
import com.quatelin.mdcclient.peripherals.PeripheralManager;
import com.quatelin.mdcclient.permanentstorage.device.LogonResponseStoreHelper;
import com.quatelin.mdcclient.permanentstorage.mailmessages.DispatchMessageDO;
import com.quatelin.mdcclient.protocol.messages.ACKMessage;
import com.quatelin.mdcclient.protocol.messages.AbstractMessage;
import com.quatelin.mdcclient.protocol.messages.ConfigResponseMessage;
import com.quatelin.mdcclient.protocol.messages.DispatchMessage;
import com.quatelin.mdcclient.protocol.messages.DispatchResponseMessage;
import com.quatelin.mdcclient.protocol.messages.FallBackLoginResponse;
import com.quatelin.mdcclient.protocol.messages.HeartbeatResponseMessage;
import com.quatelin.mdcclient.protocol.messages.HoneyDoMessage;
import com.quatelin.mdcclient.protocol.messages.ListItemsMessage;
import com.quatelin.mdcclient.protocol.messages.LogonResponseMessage;
import com.quatelin.mdcclient.protocol.messages.MUWStatusUpdateMessage;
import com.quatelin.mdcclient.protocol.messages.ManifestPerformanceMessage;
import com.quatelin.mdcclient.protocol.messages.ManifestUnitOfWorkMessage;
import com.quatelin.mdcclient.protocol.messages.MessageFormatter;
import com.quatelin.mdcclient.protocol.messages.MuwListSizeMessage;
import com.quatelin.mdcclient.protocol.messages.PTTMessage;
import com.quatelin.mdcclient.protocol.messages.PasswordResponseMessage;
import com.quatelin.mdcclient.protocol.messages.PromptAnswerDataUpdateMessage;
import com.quatelin.mdcclient.protocol.messages.TargetMessage;
import com.quatelin.mdcclient.protocol.messages.TimeSyncResponseMessage;
import com.quatelin.mdcclient.protocol.sections.ListMessageInfo;
import com.quatelin.mdcclient.protocol.sections.LogonResponseInfo;
import com.quatelin.mdcclient.protocol.sections.MUWStatusUpdateInfo;
import com.quatelin.mdcclient.protocol.sections.ManifestPerformanceInfo;
import com.quatelin.mdcclient.protocol.sections.PromptAnswerDataInfo;
import com.quatelin.mdcclient.targets.TargetsManager;
import com.quatelin.mdcclient.ui.TabScreen;
import com.quatelin.mdcclient.ui.UIController;
import com.quatelin.mdcclient.ui.alert.AlertController;
import com.quatelin.mdcclient.ui.components.containers.panes.CannedMessageListPane;
import com.quatelin.mdcclient.ui.components.containers.panes.LoginPane;
import com.quatelin.mdcclient.ui.components.containers.panes.PromptPaneInterface;
import com.quatelin.mdcclient.ui.components.containers.prompts.PromptContainer;
import com.quatelin.mdcclient.ui.components.dialogs.BasicLWUITDialog;
import com.quatelin.mdcclient.ui.components.dialogs.PTTDialog;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Date;

public class InboundMessageHandler extends Thread implements EchoDebugIgnore {

    private volatile boolean m_Kill;
    private long m_Wait = 0;
    public static ConfigListener m_configListener;
    public static RunSwapListener m_runSwapListener;
    private PeripheralManager m_PeripheralManager;
    private InboundMessageManager m_InboundMsgManager;
    private RMLogger m_logger;
    private MainAnchorPoint m_AnchorPt;
    private TargetsManager m_TargetManager;
    private static final String PTTMSG_REQUEST_TO_TALK = "Request to Talk";
    private static final String PTTMSG_TALK_INITATE_DENIED_BUSY = "Dispatcher is trying to reach you";
    private static final String PTTMSG_TALK_REQUEST_APPROVED = "Talk Request Approved";
    private static final String PTTMSG_TALK_REQUEST_DENIED = "Talk Request Denied";
    private static final String PTTMSG_TALK_REQUEST_QUEUED = "Talk Request Queued";
    private static final String VLUMSG_COVERT_ALARM = "Covert alarm";
    private static final String PTTMSG_COVERT_ALARM = "CovertAlarm";

    /**
     * Constructor for InboundMessageHandler.
     *
     * @param anchorPt The MDC client main object.
     * @param inboundMgr The InboundMessageManager object coordinating this handler.
     */
    public InboundMessageHandler(MainAnchorPoint anchorPt, InboundMessageManager inboundMgr) {
        m_InboundMsgManager = inboundMgr;

        m_Kill = false;
        setName(getClass().getSimpleName());
        m_logger = RMLogger.getInstance();

        m_AnchorPt = anchorPt;
        m_PeripheralManager = m_AnchorPt.getPeripheralMgr();
        m_TargetManager = m_AnchorPt.getTargetMgr();
    }

    public void run() {
        byte[] bMsg;
        String sMsg = null;

        while (!m_Kill) {
            if (m_Wait > 0) {
                try {
                    long timeToWait = m_Wait;
                    m_Wait = 0;
                    m_logger.i(this, "Waiting: " + timeToWait + " seconds before resuming 'processing' of inbound messages.");
                    Thread.sleep(timeToWait);
                } catch (InterruptedException e) {
                    m_logger.mi(this, "wait command couldn't finish.  received InterruptedException: " + UsefulTools.getExceptionStackTrace(e));
                }
            }

            try {
                bMsg = m_InboundMsgManager.receive();
                if (bMsg != null) {
                    sMsg = new String(bMsg, MainAnchorPoint.getCharset());
                } else {
                    sMsg = null;
                }
            } catch (UnsupportedEncodingException e) {
                m_logger.e(this, "UnsupportedEncodingException: " + UsefulTools.getExceptionStackTrace(e));
                continue;
            } catch (Exception e) {
                m_logger.e(this, UsefulTools.getExceptionStackTrace(e));
                continue;
            }

            m_InboundMsgManager.setTimeLastMsgHandler(System.currentTimeMillis());
            if (sMsg == null) continue;

            int iMsgCode = AbstractMessage.getMsgHeader(sMsg).getMsgCode();
            LogonResponseMessage logonResponseMsg = null;

            if ((iMsgCode==MessageFormatter.CMD_SINGPRESB_MSGCODE) | (iMsgCode==MessageFormatter.CMD_STREAM_MSGCODE)) {
                if ((m_logger.getLogFlags() & RMLogger.DEBUG_CAT_BIN) != 0l) {
                    m_logger.log(this, "DeQueued Message String: " + sMsg, RMLogger.DEBUG_CAT_BIN);
                }
            } else {
                m_logger.mi(this, "DeQueued Message String: " + sMsg);
            }
            m_logger.mi(this, "Processing inbound msg with tag#: " + AbstractMessage.getMsgHeader(sMsg).getMsgTag() + " and MsgCode: " + Integer.toHexString(iMsgCode));

            ManifestPerformanceMessage manifestPerfMsg;
            ManifestUnitOfWorkMessage muwMsg;
            MUWStatusUpdateMessage muwStatusUpdateMessage;
            HeartbeatResponseMessage heartbeatMsg;
            DispatchResponseMessage dispatchRespMsg;
            PTTMessage pttMsg;
            TimeSyncResponseMessage timeSyncMsg;
            ACKMessage oACKMsg;
            TargetMessage targetMsg;
            TargetDO targetDO;
            PasswordResponseMessage passwordMsg;            

            switch (iMsgCode) {
	            case MessageFormatter.HONEYDOTHISMSG:
	            case MessageFormatter.HONEYDOTHISMSG_AGENT:
	            	HoneyDoMessage.takeAction(sMsg);
	            	break;
                case MessageFormatter.LOGINRESPONSEMSG:
                    m_logger.mi(this, "Received a Login Response Message - " + sMsg);
                    logonResponseMsg = new LogonResponseMessage(sMsg, MainAnchorPoint.getAnchor());
                    m_logger.f(this,"logon response is: "+logonResponseMsg.toString());
                    MainAnchorPoint.getAnchor().m_MsgCntxt.setResponseMessage(logonResponseMsg);
                    if (logonResponseMsg.getLogonResponseInfo().GetStatus() == LogonResponseInfo.LOGON_STATUS_SUCCESS) {
                        try {
                            MainAnchorPoint.getAnchor().getConfigData().setLogonResponse(logonResponseMsg.getLogonResponseInfo());
                            LogonResponseStoreHelper.setPreviousResponse(sMsg + "\u0006" + "dummy");
                        } catch (Exception ex) {
                            m_logger.f(this, "PreviousResponse could not write\n" + UsefulTools.getExceptionStackTrace(ex));
                        }
                    }
                    m_logger.f(this, "done setting (login) responsemessage in msgcontxt");
                    break;
                case MessageFormatter.CONFIGRESPONSEMSG:
                    m_logger.mi(this, "Received a Config Response Message - " + sMsg);
                    ConfigResponseMessage oConfigRespMsg = new ConfigResponseMessage(sMsg, MainAnchorPoint.getAnchor()); 
                    m_logger.mi(this,"Received a Config Response (LoginResponseInfo) message -"+oConfigRespMsg.toString());
                    MainAnchorPoint.getAnchor().getConfigData().setConfigResponse(oConfigRespMsg.getConfigResponseInfo());
                    try {
                        LogonResponseStoreHelper.setPreviousResponse(sMsg + "\u0006" + "dummy");
                        if ( m_configListener!=null )
                            m_configListener.onConfigChanged();
                    } catch (Exception ex) {
                        m_logger.f(this, "PreviousResponse could not write\n" + UsefulTools.getExceptionStackTrace(ex));
                    }
                    m_logger.f(this, "done saving (config) responsemessage ");
                    break;
                case MessageFormatter.CMD_FALLBACKRSP_MSGCODE:
                    m_logger.mi(this, "Received a Fallback Login Response Message - " + sMsg);
                    FallBackLoginResponse fallbackResp = new FallBackLoginResponse(sMsg);
                    MainAnchorPoint.getAnchor().m_MsgCntxt.setResponseMessage(fallbackResp);
                    m_logger.f(this, "done setting (fallback login) responsemessage in msgcontxt; we are not in fallback mode.");
                    break;
                case MessageFormatter.MANIFESTPERFORMACEMSG:
                    m_logger.mi(this, "Manifest performance msg: " + sMsg + " is received, so clear all ETA/SA info first.");
                    MUW_RecordManager.getInstance().clearETAInfoFromAllEndPoints();
                    ETAModel.getInstance().setETAAsOfTime("");
                    manifestPerfMsg = new ManifestPerformanceMessage(MainAnchorPoint.getAnchor(), sMsg);
                    setSaValue(manifestPerfMsg.getManifestPerfInfo());
                    break;
                case MessageFormatter.DISPATCHMSG:
                    m_logger.mi(this, "Handling Dispatch message - " + sMsg + "Inbound Message Tag#: " + AbstractMessage.getMsgHeader(sMsg).getMsgTag());
                    DispatchMessage dispMsg = new DispatchMessage(MainAnchorPoint.getAnchor(), sMsg);
                    DispatchMessageDO dispMsgDO = dispMsg.getDispMsgDO();
                    
                    if(dispMsgDO.isRunSwapResponse()){
                    	m_runSwapListener.onRunSwapReceived(dispMsgDO);
                    	m_logger.i(this, "Message flag: " + dispMsgDO.getMessageFlags() + 
                    							" \n Message text: " + dispMsgDO.getMessageText() + 
                    							"\n Message answer: " + dispMsgDO.getAnswer() + 
                    							"\n isRunSwap: " + dispMsgDO.isRunSwapResponse() + 
                    							"\n runSwapAnswer: " + dispMsgDO.getRunSwapAnswer() +
                    							"\n runSwapResponse: "+	dispMsgDO.printRunSwapResponse());
                    }
                    
                    
                    // check for sapres message
                    if(sMsg.contains("\u0015")){
                        int sapStart = sMsg.indexOf("\u0015"), sapEnd = sMsg.lastIndexOf("\u0015");
                        String actualMsg = sapStart < sapEnd ? sMsg.substring(sapStart+1, sapEnd) : "";
                        String actualMsgType = actualMsg.indexOf(":") < 0 ? "" : actualMsg.substring(0, actualMsg.indexOf(":"));
                        if(actualMsgType.equals("SAPRES") && actualMsg.length() > actualMsg.indexOf(":") + 1){
                            PromptAnswerDataInfo promptAnswerInfo = new PromptAnswerDataInfo(actualMsg.substring(actualMsg.lastIndexOf(":") + 1));
                            handleSAPRESUpdate(promptAnswerInfo);
                        }                        
                        break;
                    }  if (sMsg.contains(VLUMSG_COVERT_ALARM)) {
                        m_logger.f(this, "Received VLU message covert alarm...doing nothing");
                        break;
                    }
                    
                    dispMsg=new DispatchMessage(MainAnchorPoint.getAnchor(), sMsg);
                    dispMsgDO=dispMsg.getDispMsgDO();
                    boolean bIsLoggedIn = MainAnchorPoint.getAnchor().isDriverLoggedIn();
                    if (dispMsgDO.getMessageText().contains(PTTMSG_TALK_REQUEST_APPROVED)) {
                        String usr = null;
                        String vid = null;
                        try{
                            vid = dispMsgDO.getMessageText().substring(dispMsgDO.getMessageText().indexOf("vid=")+4, dispMsgDO.getMessageText().indexOf("; user"));
                            usr = dispMsgDO.getMessageText().substring(dispMsgDO.getMessageText().indexOf("user=")+5);
                            ESChatBridge.getInstance().setMostRecentContact(vid);

                            if((m_logger.getLogFlags() & RMLogger.DEBUG_CAT_INFO)!=0l)
                                m_logger.log(this, "Connected to dispatch: "+vid+", isLoggedIn: "+bIsLoggedIn, RMLogger.DEBUG_CAT_INFO);
                            if (bIsLoggedIn) {
                                PTTDialog dialog = new PTTDialog("PTT", usr + " is calling...", vid);
                                dialog.show();
                                ESChatBridge.getInstance().setDispatchRequest(false);
                            }
                        }
                        catch(StringIndexOutOfBoundsException ex) {
                            m_logger.c(this, "Improper message format: vid= " + vid + "; user= " + usr + "\n" + UsefulTools.getExceptionStackTrace(ex));
                            break;
                        }
                    }
                    else if (dispMsgDO.getMessageText().contains(PTTMSG_REQUEST_TO_TALK)) {
                        String usr = null;
                        String vid = null;
                        try{
                            vid = dispMsgDO.getMessageText().substring(dispMsgDO.getMessageText().indexOf("vid=")+4, dispMsgDO.getMessageText().indexOf("; user"));
                            usr = dispMsgDO.getMessageText().substring(dispMsgDO.getMessageText().indexOf("user=")+5);
                            ESChatBridge.getInstance().setMostRecentContact(vid);
                            m_logger.i(this, "Connected to dispatch: "+vid+", isLoggedIn: "+bIsLoggedIn);
                            if (bIsLoggedIn) {
                                PTTDialog dialog = new PTTDialog("PTT", usr + " is calling...", vid);
                                dialog.show();
                                ESChatBridge.getInstance().setDispatchRequest(true);
                            }
                        }
                        catch(StringIndexOutOfBoundsException ex) {
                            m_logger.c(this, "Improper message format: vid= " + vid + "; user= " + usr + "\n" + UsefulTools.getExceptionStackTrace(ex));
                            break;
                        }
                    }
                    else if (dispMsgDO.getMessageText().contains(PTTMSG_TALK_INITATE_DENIED_BUSY)) {
                        String usr = null;
                        try{
                            ESChatBridge.getInstance().showMissedCallDialog("IN_CALL");
                        }
                        catch(StringIndexOutOfBoundsException ex) {
                            m_logger.c(this, "Improper message format: user= " + usr + "\n" + UsefulTools.getExceptionStackTrace(ex));
                            break;
                        }
                    }

                    else if (dispMsgDO.getMessageText().contains(PTTMSG_TALK_REQUEST_DENIED)) {
                        m_logger.f(this, "PTT talk request denied; doing nothing");
                        break;
                    }

                    else if (dispMsgDO.getMessageText().contains(PTTMSG_TALK_REQUEST_QUEUED)) {
                        String usr = null;
                        try{
                            UIController.getInstance().showDialog("PTT", "Call queued").setTimeout(3000);
                        }
                        catch(StringIndexOutOfBoundsException ex) {
                            m_logger.c(this, "Improper message format: user= " + usr + "\n" + UsefulTools.getExceptionStackTrace(ex));
                            break;
                        }
                    }
                    else if (dispMsgDO.getMessageText().contains(PTTMSG_COVERT_ALARM)) {
                        String usr = null;
                        String vid = null;
                        try{
                            vid = dispMsgDO.getMessageText().substring(dispMsgDO.getMessageText().indexOf("vid=")+4, dispMsgDO.getMessageText().indexOf("; user"));
                            usr = dispMsgDO.getMessageText().substring(dispMsgDO.getMessageText().indexOf("user=")+5);
                            ESChatBridge.getInstance().setMostRecentContact(vid);
                            if((ESChatBridge.getInstance().getInCall())==false){
                                ESChatBridge.getInstance().startCovertAlarmThread(vid);
                            }
                            m_logger.i(this, "Connected to dispatch: "+vid);
                        }
                        catch(StringIndexOutOfBoundsException ex) {
                            m_logger.c(this, "Improper message format: vid= " + vid + "\n" + UsefulTools.getExceptionStackTrace(ex));
                            break;
                        }
                    }
                    else if (dispMsgDO.isMailItem()) {
                        //First add the message to the Mail List
                        MailListModel.getInstance().addItem(dispMsgDO);
                    }
                    else if (dispMsgDO.isPopup())
                        AlertController.getInstance().addToTail("Dispatch Message", dispMsgDO.getMessageText());

                    break;

                case MessageFormatter.DISPATCHRESPONSEMSG:

                    m_logger.mi(this, "Handling DispatchResponse message - " + sMsg);
                    dispatchRespMsg = new DispatchResponseMessage(MainAnchorPoint.getAnchor(), sMsg);
                    MainAnchorPoint.getAnchor().m_MsgCntxt.setDispatchResponseMessage(dispatchRespMsg);
                    MailListModel.getInstance().addItem(dispatchRespMsg.getDispRespMsgDO());
                    break;

                case MessageFormatter.CMD_ADMINPSW_RESPONSE_MSGCODE:
                    m_logger.mi(this, "Received a Password Response Message - " + sMsg);
                    passwordMsg = new PasswordResponseMessage(sMsg);
                    MainAnchorPoint.getAnchor().m_MsgCntxt.setResponseMessage(passwordMsg);
                    passwordMsg.writeToFile();
                    break;

                case MessageFormatter.ACK:
                    oACKMsg = new ACKMessage(sMsg);
                    m_logger.mi(this, "Received ACK: " + sMsg + " for msg #: " + oACKMsg.getMessageTag());
                    MainAnchorPoint.getAnchor().m_MsgCntxt.setACK(oACKMsg);
                    if (MainAnchorPoint.getAnchor().m_MsgCntxt.getMsgContextOwner().equals(OutboundMessageSender.class.getSimpleName()))
                        MainAnchorPoint.getAnchor().m_MsgCntxt.releaseOwnership();
                    break;

                case MessageFormatter.CMD_TIMESYNC_RESPONSE_MSGCODE:
                    if (MainAnchorPoint.getAnchor().isInFallbackMode()) {
                        m_logger.f(this, "Received TimeSync while in fallback mode - terminating fallbackConnection check task.");
                        MainAnchorPoint.getAnchor().stopFallbackConnectionTask();
                        BasicLWUITDialog question = new BasicLWUITDialog("Connection Detected", true, "Connectivity has been detected.  Would you like to exit fallback mode and login to resume normal operation?");
                        question.getOKButton().addActionListener((ae) -> {
                        	MainAnchorPoint.resetAnchor();
                        	UIController.resetUIController();
                            UIController.getInstance().show(new LoginPane());
                            // The fresh anchor listens again, and its time sync's finish puts the pane online.
                            MainAnchorPoint.getAnchor().startCommunicationListener();
                            MainAnchorPoint.getAnchor().startTimeSyncAndConnectivityChecks();
                        });
                        question.getCancelButton().addActionListener((ae) -> {
                        	MainAnchorPoint.getAnchor().startFallbackConnectionCheckTask();
                        });
                        question.showPacked("Center", false);
                    }
                    else {
                        if ((m_logger.getLogFlags() & RMLogger.DEBUG_CAT_FLOW) != 0l) {
                            m_logger.log(this, "Received TimeSync response and setting it in the msgContext... ", RMLogger.DEBUG_CAT_FLOW);
                        }
                        Log.i("inbound", "received timesync response: " + sMsg);
                        timeSyncMsg = new TimeSyncResponseMessage(sMsg);
                        MainAnchorPoint.getAnchor().m_MsgCntxt.setResponseMessage(timeSyncMsg);
                    }
                    break;

                case MessageFormatter.CMD_HEARTBEAT_RESPONSE_MSGCODE:
                    heartbeatMsg = new HeartbeatResponseMessage(sMsg);
                    String sNotice = "Heartbeat Response: " + heartbeatMsg.getHeartbeatResponseInfo().toString() + "\n received at: " + AppClock.getCurrentMiliseconds() + " - " + MainAnchorPoint.getAnchor().getFormattedTime(AppClock.getCurrentMiliseconds());
                    m_logger.i(this, sNotice);
                    UIController.getInstance().showException("Heartbeat Response", sNotice);
                    break;

                case MessageFormatter.MANIFESTMSG:
                    if (MainAnchorPoint.getAnchor().getConfigData().getLogonResponse() != null) {
                        if (MainAnchorPoint.getAnchor().getConfigData().getLogonResponse().isFullMDCMode()) {
                            m_logger.mi(this, "Handling ManifestUnitOfWork message - " + sMsg);
                            try {
                                MainAnchorPoint oAnchorPt = MainAnchorPoint.getAnchor();
                                muwMsg = new ManifestUnitOfWorkMessage(sMsg, oAnchorPt);
                                ManifestUnitOfWorkDO muwDO = muwMsg.getMUWInfo().getManifestUnitOfWorkDO();

                                // Reset the trip tree when a different driver's work arrives.
                                if (!oAnchorPt.isDriverSwapEnabled()) {
                                    MUW_RecordManager record_manager = MUW_RecordManager.getInstance();
                                    String oldDriverID = record_manager.getSavedDriverIDforTrip();
                                    String newDriverID = muwDO.getDriverID();
                                    m_logger.f(this, "muw_record: oldDriverID - " + oldDriverID + ",  driverID - " + newDriverID);
                                    if (!oldDriverID.equals(newDriverID) && (!"".equals(oldDriverID)) && (!"".equals(newDriverID))) {
                                        record_manager.resetTree();
                                        record_manager.setSavedDriverIDforTrip(newDriverID);
                                    }
                                }
                                MUW_RecordManager.insertManifestRecord(muwDO);
                            } catch (WirelessClientException e) {
                                m_logger.w(this, "Caught WirelessClientException trying to processManifestRecord - " + e.getMessage());
                            }
                        } else {
                            m_logger.mi(this, "Ignoring received MUW message since we are not in MDC Mode.");
                        }
                    } else {
                        m_logger.i(this, "Received Manifest Msg but the LogonResponseInfo is not properly set up - Something went Wrong!.");
                    }
                    break;

                case MessageFormatter.LISTMSG:
                    m_logger.mi(this, "Received a list of message items - " + sMsg);
                    try {
                        ListItemsMessage oItemListMsg = new ListItemsMessage(sMsg, MainAnchorPoint.getAnchor(), true);
                        MainAnchorPoint.getAnchor().getConfigData().updateConfigListMessages(oItemListMsg);
                        if (oItemListMsg.iListType == ListMessageInfo.CANNED_MSG_LIST) {
                            m_logger.f(this, "Refreshing CannedMessageListPane");
                            TabScreen.getInstance().getCannedMessageListTab().build(new CannedMessageListPane());
                        }
                    } catch (WirelessClientException e) {
                        m_logger.w(this, "Caught WirelessClientException trying to updateConfigListMessages - " + e.getMessage());
                    } catch (Exception e) {
                        m_logger.w(this, "Caught Exception trying to updateConfigListMessages - " + UsefulTools.getExceptionStackTrace(e));
                    }
                    break;

                case MessageFormatter.MANIFESTUPDATEMSG:
                    try {
                        m_logger.i(this, "Received a Manifest status update msg. ");
                        muwStatusUpdateMessage = new MUWStatusUpdateMessage(sMsg, MainAnchorPoint.getAnchor());
                        MUWStatusUpdateInfo muwStatusUpdateInfo = muwStatusUpdateMessage.getMUWStatusUpdateInfo();
                        ManifestPerformanceInfo manifestPerfInfo = muwStatusUpdateMessage.getManifestPerformanceInfo();
                        if (muwStatusUpdateInfo != null) {
                            //get the muw currently stored with this muw ID and muw type
                            int muwID = Integer.parseInt(muwStatusUpdateInfo.getMUWID());
                            int muwType = Integer.parseInt(muwStatusUpdateInfo.getMUWKind());
                            MUW_RecordManager record_manager = MUW_RecordManager.getInstance();
                            ManifestUnitOfWorkDO oMUW = record_manager.getMUW(muwID, muwType);

                            //make sure we found the target muw
                            if (oMUW != null) {
                                m_logger.f(this, "Updating muw: "+oMUW.toString());
                                //If new flag is provided, update them.
                                if (muwStatusUpdateInfo.getMUWFlags() != null && muwStatusUpdateInfo.getMUWFlags().length() > 0)
                                    oMUW.setFlags(Integer.parseInt(muwStatusUpdateInfo.getMUWFlags(), 16));
                                if (muwStatusUpdateInfo.getInstanceID() != null && muwStatusUpdateInfo.getInstanceID().length() > 0)
                                    oMUW.setInstanceID(Integer.parseInt(muwStatusUpdateInfo.getInstanceID()));
                                if (muwStatusUpdateInfo.getAddress1Status() != null && muwStatusUpdateInfo.getAddress1Status().length() > 0) {
                                    m_logger.i(this, "Updating status of pickup address of muw from: " + oMUW.getAddressOneDO().getStatus() + " to: " + muwStatusUpdateInfo.getAddress1Status());
                                    oMUW.getAddressOneDO().setStatus(Integer.parseInt(muwStatusUpdateInfo.getAddress1Status()));
                                }
                                if (muwStatusUpdateInfo.getAddress2Status() != null && muwStatusUpdateInfo.getAddress2Status().length() > 0) {
                                    m_logger.i(this, "Updating status of dropoff address of muw from: " + oMUW.getAddressTwoDO().getStatus() + " to: " + muwStatusUpdateInfo.getAddress2Status());
                                    oMUW.getAddressTwoDO().setStatus(Integer.parseInt(muwStatusUpdateInfo.getAddress2Status()));
                                }

                                // Insert the muw again to store the updated status
                                MUW_RecordManager.insertManifestRecord(oMUW);
                            } else {
                                m_logger.f(this, "oMUW is a null object.");
                            }

                            // Update ETA if available.
                            setSaValue(manifestPerfInfo);
                        } else {
                            m_logger.e(this, "*** Error ***  Unable to extract manifest update section from status update message. ");
                        }
                    } catch (Exception e) {
                        m_logger.e(this, "*** Error *** handling ManifestUpdate msg.  \n" + UsefulTools.getExceptionStackTrace(e));
                    }
                    break;

                case MessageFormatter.CMD_PERICTL_MSGCODE:
                    m_logger.mi(this, "Received a RMwAgent Peripheral Control Message - " + Integer.toHexString(iMsgCode));
                    targetMsg = new TargetMessage(sMsg, m_AnchorPt);
                    // get targetDO object 
                    targetDO = targetMsg.getTargetDO();
                    
                    int peripheralAction = TargetDO.PCTL_ACTION_EXECUTE;
                    
                    // get Action from the messages.  if there is no action or any parsing errors occur when converting current action
                    // (String of a number) to a #, the default action of 'execute' is assumed.
                    if(targetDO.getAction().length() > 0){
                    	try {
							peripheralAction = Integer.parseInt(targetDO.getAction());
							m_logger.f(this, "peripheralAction: " + peripheralAction);
						} catch (Exception e) {
							m_logger.w(this, "Action field couldn't be parsed correctly in RMwAgent msg; defaulting to  PCTL_ACTION_EXECUTE now");
						}
                    }
                    
                    switch(peripheralAction){
	                    case TargetDO.PCTL_ACTION_REGISTER:
	            			m_logger.mi(this, "Inbound RMwAgent specific message is to register a target.");
	            			try {
	            				m_TargetManager.addTarget(targetDO.getName(), targetDO);
	            			} catch (Exception e) {
	            				m_logger.w(this, "Bad target, had all sorts of properlems while parsing the (improper) commands with it...letting it go. \n" + UsefulTools.getExceptionStackTrace(e));
	            			}
	            			break;
	            			
	                    case TargetDO.PCTL_ACTION_REMOVE_ONE:
	            			m_logger.mi(this, "Inbound RMwAgent specific message is to remove the named item from list of registered commands.  only NAME should be specified.");
	            			try {
								m_TargetManager.removeTarget(targetDO.getName());
							} catch (Exception e) {
								m_logger.w(this, "Couldn't perform 'remove target' - letting it go. " + e.toString());
							}
	            			break;
	            			
	                    case TargetDO.PCTL_ACTION_REMOVE_ALL:
	            			m_logger.mi(this, "Inbound RMwAgent specific message is to remove all items from list of registered commands.");
	            			try {
								m_TargetManager.removeAllTargets();
							} catch (Exception e) {
								m_logger.w(this, "Couldn't perform 'remove all targets' from rmgate. \n" + UsefulTools.getExceptionStackTrace(e));
							}
	            			break;
	            			
	                    case TargetDO.PCTL_ACTION_EXECUTE:
	            			m_logger.mi(this, "Inbound RMwAgent specific message is to execute (forward) the command.");
	            			m_PeripheralManager.executeNowCommand(targetMsg);
	            			break;
	            			
	                    case TargetDO.PCTL_ACTION_TEST_FIRE:
	            			m_logger.mi(this, "Inbound RMwAgent specific message is to execute the previously registered named item.  only NAME should be specified.; it is not implemented right now on RMwAgent - TODO.");
	            			break;	            			
	            			
	                    default:
                            m_logger.mi(this, "Received a 'pericontrol' message type that is unrecognized - " + iMsgCode);
                            break;
                    }
                    break;

                case MessageFormatter.MUWLISTSIZE:
                    m_logger.mi(this, "received a MUW List Size Message - " + sMsg);
                    MuwListSizeMessage msg = new MuwListSizeMessage(sMsg);
                    ManifestUpdateTask.setManifestSize(msg.getManifestSize());
                    break;
                    
                case MessageFormatter.PRMANSDMSG:
                    try {
                        m_logger.i(this, "Received a PRMANSDMSG - PromptAnswerDataUpdateMessage. ");
                        PromptAnswerDataUpdateMessage promptAnswerDataUpdateMessage = new PromptAnswerDataUpdateMessage(sMsg, MainAnchorPoint.getAnchor());
                        PromptAnswerDataInfo promptAnswerInfo = promptAnswerDataUpdateMessage.getSAPRESMessageInfo();
                        handleSAPRESUpdate(promptAnswerInfo);
                        
                    } catch (Exception e) {
                       	m_logger.w(this, "Error processing SAPRESMsg: "+UsefulTools.getExceptionStackTrace(e));
                    }
                    break;
                    
                case MessageFormatter.CMD_STREAM_MSGCODE:
                	try {
                		m_logger.ptt(this, "PTT Message received " +  AbstractMessage.getMsgHeader(sMsg).getMsgTag());
                		pttMsg = new PTTMessage(sMsg, MainAnchorPoint.getAnchor());
                		pttMsg.readMessage();
                    	m_logger.ptt(this,"PTT Message received of ID " +  Integer.toHexString(pttMsg.getStreamID()) + " with SEQUENCE " +  Integer.toHexString(pttMsg.getSequenceNumber()) + " and STATE " +  pttMsg.getStreamState());
                        } catch(Exception e){
                           	m_logger.e(this, UsefulTools.getExceptionStackTrace(e));
                        }
                    	break;
                    default:
                    m_logger.mi(this, "Received a message type that is unrecognized - " + iMsgCode);
            }
            if (m_InboundMsgManager.getTimeLastMsgListener() > 0) {
                if (Math.abs(m_InboundMsgManager.getTimeLastMsgListener() - m_InboundMsgManager.getTimeLastMsgHandler()) > 900000l) {
                    m_logger.w(this, "Restarting  InboundMessageListener thread since the time btw the msg handled and received is more than 90 secs. ");
                    try {
                        m_InboundMsgManager.restartInboundMessageListenerThread();
                    } catch (Exception e) {
                        m_logger.i(this, "It was deemed necessary to restart IBListener thread but restart caused in exception: "+e.toString());
                    }
                }
            }
        }
    }
    
    /** A stored manifest record restored (PersistentStoreUtil): taken in as a received one, with its stored stop states. */
    public static void addManifestObject(String sMsg, boolean restored, int addrOneStatus, int addrTwoStatus) throws WirelessClientException {
        ManifestUnitOfWorkDO muwDO = new ManifestUnitOfWorkMessage(sMsg, MainAnchorPoint.getAnchor()).getMUWInfo().getManifestUnitOfWorkDO();
        muwDO.getAddressOneDO().setStatus(addrOneStatus);
        muwDO.getAddressTwoDO().setStatus(addrTwoStatus);
        MUW_RecordManager.insertManifestRecord(muwDO);
    }

    /** A stored target restored (PersistentStoreUtil): registered as a received one. */
    public static void addTargetObject(String sMsg, int msgCode, boolean restored) {
        TargetDO targetDO = new TargetMessage(sMsg, MainAnchorPoint.getAnchor()).getTargetDO();
        MainAnchorPoint.getAnchor().getTargetMgr().addTarget(targetDO.getName(), targetDO);
    }

    /**  
    * Function used to process an inbound SAPRES message.  Searches within the correct
    * PromptPaneInterface and sets the actual answer values in the corresponding PromptContainers.  
    * Finally, we refresh the PromptPaneInterface so these new values are displayed properly.  
    */
    public void handleSAPRESUpdate(PromptAnswerDataInfo promptAnswerInfo){

        // First we must find the correct prompt pane to update.
        PromptPaneInterface promptPane = null;
        Integer promptIndex = promptAnswerInfo.getPromptIndex();
        
        switch(promptAnswerInfo.getFlags() & 0xf){

            case 1:
                promptPane = UIController.getInstance().getPromptPaneFromHistory(1);
                break;

            case 2:
                promptPane = UIController.getInstance().getPromptPaneFromHistory(2);
                break;
                
            case 3:
                promptPane = UIController.getInstance().getPromptPaneFromHistory(3);
                break;

            case 4:
                promptPane = UIController.getInstance().getPromptPaneFromHistory(4);
                break;
            case 5:
                promptPane = UIController.getInstance().getPromptPaneFromHistory(5);
                break;
            default:
                m_logger.e(this, "prompt error wasn't recognized: " +( promptAnswerInfo.getFlags() & 0xf ) );
        }

        // nothing to update without a prompt pane
        if(promptPane==null)
            return;
        ArrayList<PromptContainer> promptContainers = promptPane.getPromptHierarchy().getAllPrompts();
        // Update the correct prompts with the given answers
        PromptContainer promptContainer;
        String answer;
        int i = 0;

        // Check if this is a single answer update or all answers at once. If single, then promptIndex should exist. 
        if(promptAnswerInfo.isSingleAnswer()){

            if(promptIndex == null){
                m_logger.w(this, "SAPRES expected prompt index for single answer update, but index was not present, " +
                		"ignoring update." );
                return;            
            }
            String[] singleAnswers = promptAnswerInfo.getAnswers();
            if(promptIndex < 0 || promptIndex >= promptContainers.size() || singleAnswers == null || singleAnswers.length == 0){
                m_logger.w(this, "SAPRES prompt index " + promptIndex + " or answer is out of range for " +
                		promptContainers.size() + " prompts, ignoring update." );
                return;
            }
            answer = singleAnswers[0];
            promptContainers.get(promptIndex ).getAnswer().setValue(answer);
            m_logger.f(this, "updating prompt with value: " + answer);
        } else {
            // Iterate through all prompts and set each one's answer.
            String[] allAnswers = promptAnswerInfo.getAnswers();
            if(allAnswers == null){
                m_logger.w(this, "SAPRES contained no answers, ignoring update." );
                return;
            }
            for (PromptContainer container : promptContainers) {
                if(i >= allAnswers.length){
                    m_logger.w(this, "SAPRES contained " + allAnswers.length + " answers for " +
                    		promptContainers.size() + " prompts." );
                    break;
                }
                promptContainer = container;
                answer=allAnswers[i++];
                m_logger.f(this, "updating prompt with value: " + answer);
                promptContainer.getAnswer().setValue(answer);
            }
        }
        promptPane.refresh();
    }

    /**
     * Method to let this listener know we are done accepting data and should kill its thread.
     */
    public void terminate() {
        m_Kill = true;
        interrupt();
    }
    
	private void setSaValue(ManifestPerformanceInfo manifestPerfInfo){
		
        if(manifestPerfInfo != null){
            String saValue = manifestPerfInfo.getSAvalue();
	        if(saValue != null && saValue.length() > 0){		    
				int saVal = 0;
				try {
					saVal = Integer.parseInt(manifestPerfInfo.getSAvalue());
				} catch (Exception e) {
					m_logger.e(this, "Error getting SA val from the manifestperformance msg: " + saVal);
					return;
				}
				assignSAValue(saVal, manifestPerfInfo);	
	        } else {
	        	m_logger.i(this, "ASOFTIME field is empty, so clearing the schedule adherence info.");
	            SAModel.getInstance().clearSA();
	        }
        }
	}
	
	private void assignSAValue(int saValue, ManifestPerformanceInfo manifestPerfInfo){
		String stateTxt = "";
		int state = SAModel.EARLY;
		String saVal = "";
		String asOfTime = manifestPerfInfo.getAsOfTime();
		
		if (saValue > 0) {
			// Positive value: driver is ahead of schedule.
			saVal = "+" + CalendarHelpers.getDurationFromSeconds(saValue);
			m_logger.i(this, "SA value is positive: "+saValue+" ahead of schedule: " + saVal);
			state = SAModel.EARLY;
		} else if (saValue == 0) {
			// Zero: driver is on schedule.
			saVal = "+" + CalendarHelpers.getDurationFromSeconds(saValue);
			m_logger.i(this, "SA value is positive: "+saValue+" on schedule: " + saVal);
			state = SAModel.ONTIME;
			
		} else {
			// Negative value: driver is behind schedule.
			saVal = "-" + CalendarHelpers.getDurationFromSeconds(Math.abs(saValue));
			m_logger.i(this, "SA value is negative: "+saValue+" behind schedule: " + saVal);
			state = SAModel.BEHIND;
		}
		
		//set asoftime model
		ETAModel.getInstance().setETAAsOfTime(asOfTime);

		stateTxt = CalendarHelpers.formatHHcolonMM(new Date(Long.parseLong(asOfTime)));
		
		SAModel.getInstance().setSA(state, stateTxt, saVal, Math.abs(saValue));

	}

	public void setInboundMessageInterceptor(AbstractMessageInterceptor obj){
	}
}

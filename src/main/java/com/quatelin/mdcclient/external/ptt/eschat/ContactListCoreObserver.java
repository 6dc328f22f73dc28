/*
 * Turns push-to-talk engine callbacks into app effects: it updates the PTT pane and its button,
 * sets the status icon, routes audio through ALCController, and queues canned messages to the
 * outbound manager. callStart stores the call's type, title, direction and participants in fields
 * and builds a filtered participant array. callEnded later reads the stored direction to decide
 * how to treat the end reason and whether to reset broadcast state and audio. Flags shared across
 * these callbacks (covert alarm, broadcast, covert call, dispatch-ended, activated) are held on
 * the ESChatBridge singleton. Only the startCall hand-off is posted to the main looper; every
 * other step runs on whichever thread delivers the callback.
 */
package com.quatelin.mdcclient.external.ptt.eschat;

import android.os.Handler;
import android.os.Looper;

import com.quatelin.mdcclient.anchor.MainAnchorPoint;
import com.quatelin.mdcclient.debug.RMLogger;
import com.quatelin.mdcclient.gps.process.GPSManager;
import com.quatelin.mdcclient.media.MediaManager;
import com.quatelin.mdcclient.peripherals.alc.ALCController;
import com.quatelin.mdcclient.protocol.messages.DriverCannedMessage;
import com.quatelin.mdcclient.protocol.messages.MessageFormatter;
import com.quatelin.mdcclient.protocol.sections.HeaderInfo;
import com.quatelin.mdcclient.ui.TabScreen;
import com.quatelin.mdcclient.ui.UIController;
import com.milalia.eptt.android.service.CoreObserver;
import com.milalia.eptt.core.common.CallEndReason;
import com.milalia.eptt.core.common.CallState;
import com.milalia.eptt.core.common.Participant;
import com.milalia.eptt.core.common.SessionState;
import com.sun.lwuit.impl.android.LWUITActivity;

public class ContactListCoreObserver extends CoreObserver.ControlAdapter {

   /**
    * Sentinel for m_FloorGranter. Participant indexes start at 0, so -1 never matches a loop index
    * and the granter branch marks no one as talking.
    */
   private static final int FLOOR_IDLE = -1;
   private String m_CallTitle;
   private boolean m_CallMobileOriginated;
   private int m_CallType;
   private Participant[] m_CallParticipants;
   /**
    * Filtered copy of the call's participants, rebuilt by buildSuperParticipants. It keeps only
    * entries whose state is 1 or 2, in their original order.
    */
   private InCallListAdapter.SuperParticipant[] m_Participants;

   /**
    * Compared with the position in the unfiltered participants array, not with a position in
    * m_Participants.
    */
   private int m_FloorGranter = FLOOR_IDLE;
   /**
    * Matched by reference (==) against the participants array, so only that same object is marked
    * as talking.
    */
   private Participant m_FloorTaker;

   /**
    * Bound to the main looper, so posted tasks run on the Android UI thread whatever thread the
    * engine calls back on.
    */
   public final Handler m_Handler = new Handler(Looper.getMainLooper());
   private RMLogger m_RMLogger;
   /**
    * End reason after callEnded remaps it; callEnded's branches compare this value, not the raw
    * parameter.
    */
   private int m_CallEndReason;
   
   public ContactListCoreObserver(LWUITActivity in_Parent) {
      super(in_Parent);
      m_RMLogger = RMLogger.getInstance();
   }     

   /**
    * Makes two passes over the input. The first counts entries with state strictly between 0 and 3
    * to size the array exactly; the second copies those entries in order, with j as the next free
    * slot. Example: states {1, 3, 2, null} give a count of 2 and an array built from indexes 0 and
    * 2. A null input returns early and leaves the previous m_Participants in place.
    */
   private synchronized void buildSuperParticipants(Participant[] participants) {
      if (participants == null) {
         if (m_RMLogger.getLogFlags() != 0x0L && (m_RMLogger.getLogFlags() & RMLogger.DEBUG_CAT_INFO) != 0x0L ) {
             m_RMLogger.log(this, "buildSuperParticipants: Skip null", RMLogger.DEBUG_CAT_INFO);
         }         
         return;
      }
      
      if (m_RMLogger.getLogFlags() != 0x0L && (m_RMLogger.getLogFlags() & RMLogger.DEBUG_CAT_INFO) != 0x0L ) {
         m_RMLogger.log(this, "buildSuperParticipants: " + this, RMLogger.DEBUG_CAT_INFO);
    }
    
    /* calc size: only participants with a state between 0 and 3 (exclusive) are active */
    int count = 0;
    for (int i = 0; i < participants.length; i++) {
        Participant part = participants != null ? participants[i] : null;
        if (part != null && part.state < 3 && part.state > 0) {
            count++;
        }
    }
    
    if (m_RMLogger.getLogFlags() != 0x0L && (m_RMLogger.getLogFlags() & RMLogger.DEBUG_CAT_INFO) != 0x0L ) {
       m_RMLogger.log(this, " count: " + count + ", original: " + participants.length, RMLogger.DEBUG_CAT_INFO);
    }
    
    // The array is sized from the first pass, so both passes must use the same state test.
    // Otherwise j could run past the end or leave null slots.
    this.m_Participants = new InCallListAdapter.SuperParticipant[((count))];
    
    /* fill list */
    int j = 0;
    for (int i = 0; i < participants.length; i++) {
        // for state look at Participant.State
        Participant part = participants != null ? participants[i] : null;
        
        if (part != null && m_RMLogger.getLogFlags() != 0x0L && (m_RMLogger.getLogFlags() & RMLogger.DEBUG_CAT_INFO) != 0x0L ) {
          m_RMLogger.log(this, " [" + i + "] " + part.name + ", state: " + Participant.State.getName(part.state), RMLogger.DEBUG_CAT_INFO);
        }

        if (part != null) {
            if ((part.state < 3) && part.state > 0) {
                this.m_Participants[((j))] = new InCallListAdapter.SuperParticipant(participants[(i)]);
                if (i == m_FloorGranter) {
                    if (m_RMLogger.getLogFlags() != 0x0L && (m_RMLogger.getLogFlags() & RMLogger.DEBUG_CAT_INFO) != 0x0L) {
                        m_RMLogger.log(this, "buildSuperParticipants: talker: floorGranter: " + i, RMLogger.DEBUG_CAT_INFO);
                    }
                    this.m_Participants[((j))].setTalking(true);
                } else if (m_FloorTaker == participants[(i)]) {
                    if (m_RMLogger.getLogFlags() != 0x0L && (m_RMLogger.getLogFlags() & RMLogger.DEBUG_CAT_INFO) != 0x0L) {
                        m_RMLogger.log(this, "buildSuperParticipants: talker: floorTaker" + i, RMLogger.DEBUG_CAT_INFO);
                    }
                    this.m_Participants[((j))].setTalking(true);
                }
                j++;
            }
        }
    }
   }

   @Override
   public void callEnded(final int callEndReason) {
      if (m_RMLogger.getLogFlags() != 0x0L && (m_RMLogger.getLogFlags() & RMLogger.DEBUG_CAT_INFO) != 0x0L ) {
         m_RMLogger.log(this, "callEnded, reason: " + CallEndReason.getName(callEndReason), RMLogger.DEBUG_CAT_INFO);
      }
      this.m_CallType = 0;
      // For a call not originated here, reason 15 is stored as 2. Then neither the reason-4 covert
      // message nor the 3-or-4 failure branch fires. Example: an incoming broadcast ending with 15
      // stores 2, so the PTT pane is told the call ended but no failure message is sent.
      if (!m_CallMobileOriginated && callEndReason == 15) {
         if (m_RMLogger.getLogFlags() != 0x0L && (m_RMLogger.getLogFlags() & RMLogger.DEBUG_CAT_INFO) != 0x0L ) {
            m_RMLogger.log(this, "change call end reason so its ignored", RMLogger.DEBUG_CAT_INFO);
         }
         m_CallEndReason = 2;
      }
      else
      {
         m_CallEndReason = callEndReason;
      }
      
      // Clears the status icon that callStart set, whatever the end reason.
      ESChatBridge.getInstance().setPTTStatusIcon("");
      
      // While the covert alarm is active, the PTT pane is not told the call ended. Only reason 4
      // queues a "CovertAlarm Failed" message, and the covert call flag is cleared for every
      // reason.
      if (ESChatBridge.getInstance().isCovertAlarmActivated()) { 
         if (m_CallEndReason == 4) {         
            
            // Built from the device ID, the next message tag, the event time and the latest GPS
            // fix, then queued without requesting immediate send.
            final DriverCannedMessage message = new DriverCannedMessage(MainAnchorPoint.getAnchor(),
                    new HeaderInfo((MainAnchorPoint.getAnchor().getConfigData().getDeviceID()),
                            MessageFormatter.CANNEDMSG, MessageFormatter.getNextMessageTag(), true),
                    MainAnchorPoint.getAnchor().getEventTimeInfo(), "CovertAlarm Failed", 
                    GPSManager.getLatestGPS());
            
            message.setRequiresImmediateSend(false);           
            MainAnchorPoint.getAnchor().getOutboundMsgMgr().enqueueOutboundMsg(message);
         }
         
         ESChatBridge.getInstance().setInCovertCall(false);
      }
      else
      {
         // Notify the UI of this event
        TabScreen.getInstance().getPTTPane().endCall(); 
       
         // Reasons 3 and 4 count as a failed call: a failure message is sent and the
         // dispatch-ended flag that callStateChange checks on state 0 is cleared.
         if (m_CallEndReason == 3 || m_CallEndReason == 4) {
           if (m_RMLogger.getLogFlags() != 0x0L && (m_RMLogger.getLogFlags() & RMLogger.DEBUG_CAT_INFO) != 0x0L ) {
              m_RMLogger.log(this, "Call failed", RMLogger.DEBUG_CAT_INFO);
           }
           ESChatBridge.getInstance().sendCallFailedMessage();
           ESChatBridge.getInstance().setDidDispatchEndCall(false);
         } 
      }
      
      // Reads the direction saved by the last accepted callStart. If callStart refused this call,
      // the value comes from an earlier call, or is false before any call. Audio is routed to 1
      // only when not cradled.
      if (!m_CallMobileOriginated) {
         ESChatBridge.getInstance().setInBroadcastCall(false);
         if (!ALCController.getInstance().isCradled()) {
            ALCController.getInstance();
            ALCController.routeAudio(1);
         }
      }
           
   }

   @Override
   public void callStart(final int callType, final String callTitle, final boolean isMobileOriginated, 
           final Participant[] participants) {
      // The call is taken only when the driver is logged in, no incoming call is pending on the
      // bridge and PTT is allowed. Otherwise the call is ended with endCall(null) and the fields
      // keep the previous call's values.
      boolean isLoggedIn = MainAnchorPoint.getAnchor().isDriverLoggedIn();
      if (m_RMLogger.getLogFlags() != 0x0L && (m_RMLogger.getLogFlags() & RMLogger.DEBUG_CAT_INFO) != 0x0L ) {
         m_RMLogger.log(this, "callStart: " + callType + ", MO=" + isMobileOriginated + ", isLoggedIn=" + isLoggedIn + 
                 ", isCallIncoming=" + ESChatBridge.getInstance().isCallIncoming() + ", isPTTAllowed=" + ESChatBridge.getInstance().isPTTAllowed(), RMLogger.DEBUG_CAT_INFO);
      }
      
      if (isLoggedIn && !ESChatBridge.getInstance().isCallIncoming() && ESChatBridge.getInstance().isPTTAllowed()) {
         this.m_CallType = callType;
         this.m_CallTitle = callTitle;
         this.m_CallMobileOriginated = isMobileOriginated;
         this.m_CallParticipants = participants;
         // The fields are saved before the filtered list is built, so callEnded and floorGrant see
         // this call's data.
         buildSuperParticipants(participants);
         // The task passes the parameters, not the fields, when it runs on the main looper. So a
         // later callStart, or callEnded resetting m_CallType to 0, does not change what startCall
         // receives.
         m_Handler.post(new Runnable() {
                
               @Override
               public void run() {
                  ESChatBridge.getInstance().startCall(callType, callTitle, isMobileOriginated, participants);
                  
               }
         });
         
         // For a call started here: "ptt" icon, a floor refresh, and audio routed to 2 when ALC is
         // not connected. For an incoming call: "broadcast" icon, a beep, a dialog only when the
         // UI is unlocked, the broadcast flag set, and audio routed to 0 if connected, otherwise
         // 2.
         if (isMobileOriginated) {
            ESChatBridge.getInstance().setPTTStatusIcon("ptt");
            ESChatBridge.getInstance().floorRefresh();
            
            if (!ALCController.getInstance().isConnected()) {
               ALCController.getInstance();
               ALCController.routeAudio(2);
            }
         } else {
            ESChatBridge.getInstance().setPTTStatusIcon("broadcast");
            MediaManager.getInstance().playCallBeep();
            if (!UIController.getInstance().getLockController().isLocked()) {
               UIController.getInstance().showDialog("PTT","Incoming Dispatch Broadcast Call").setTimeout(3000L) ;
            }
            ESChatBridge.getInstance().setInBroadcastCall(true);
            
            if (ALCController.getInstance().isConnected()) {         
               ALCController.getInstance();
               ALCController.routeAudio(0);
            }
            else
            {
               ALCController.getInstance();
               ALCController.routeAudio(2);
            }
         }
      } else {
         ESChatBridge.getInstance().endCall(null);
      }
   }

   @Override
   public void callStateChange(final int state) {
      
      if (m_RMLogger.getLogFlags() != 0x0L && (m_RMLogger.getLogFlags() & RMLogger.DEBUG_CAT_INFO) != 0x0L ) {
          m_RMLogger.log(this, "callStateChange: " + CallState.getName(state), RMLogger.DEBUG_CAT_INFO);
      }

      if (state == 4) {
         
         if (ESChatBridge.getInstance().isCovertAlarmActivated())
         {
            return;
         }
         
         final DriverCannedMessage message = new DriverCannedMessage(MainAnchorPoint.getAnchor(),
                 new HeaderInfo((MainAnchorPoint.getAnchor().getConfigData().getDeviceID()),
                         MessageFormatter.CANNEDMSG, MessageFormatter.getNextMessageTag(), true),
                 MainAnchorPoint.getAnchor().getEventTimeInfo(), "Call Established", 
                 GPSManager.getLatestGPS());
         
         message.setRequiresImmediateSend(false);           
         MainAnchorPoint.getAnchor().getOutboundMsgMgr().enqueueOutboundMsg(message);
      } else if (state == 0) {
         if (ESChatBridge.getInstance().didDispatchEndCall()) {
            
            if (ESChatBridge.getInstance().isCovertAlarmActivated()) {
               ESChatBridge.getInstance().setCovertAlarmActivated(false);
            } else {
               ESChatBridge.getInstance().endCall("DISPATCH");
            }
         }
      }
   }

   @Override
   public void floorGrant(final int index) {
      if (m_RMLogger.getLogFlags() != 0x0L && (m_RMLogger.getLogFlags() & RMLogger.DEBUG_CAT_INFO) != 0x0L ) {
          m_RMLogger.log(this, "floorGrant: " + m_CallParticipants[index].name, RMLogger.DEBUG_CAT_INFO);
      }
      TabScreen.getInstance().getPTTPane().getPTTButton().floorGranted();

   }

   @Override
   public void floorIdle() {
      if (m_RMLogger.getLogFlags() != 0x0L && (m_RMLogger.getLogFlags() & RMLogger.DEBUG_CAT_INFO) != 0x0L ) {
         m_RMLogger.log(this, "floorIdle", RMLogger.DEBUG_CAT_INFO);
      }
      // Only forwards to the PTT button and changes none of this class's floor fields.
      TabScreen.getInstance().getPTTPane().getPTTButton().floorIdled();
   }

   @Override
   public void floorRevoke() {
      if (m_RMLogger.getLogFlags() != 0x0L && (m_RMLogger.getLogFlags() & RMLogger.DEBUG_CAT_INFO) != 0x0L ) {
         m_RMLogger.log(this, "floorRevoke", RMLogger.DEBUG_CAT_INFO);
      }
      
      // Only forwards the revoke to the PTT button; m_FloorGranter and m_FloorTaker keep their
      // values.
      TabScreen.getInstance().getPTTPane().getPTTButton().floorRevoked();

   }

   @Override
   public void floorTaken(final Participant taker, final boolean isFloorGranted) {
      if (m_RMLogger.getLogFlags() != 0x0L && (m_RMLogger.getLogFlags() & RMLogger.DEBUG_CAT_INFO) != 0x0L ) {
         m_RMLogger.log(this, "floorTaken: " + taker.name, RMLogger.DEBUG_CAT_INFO);
      }
      // taker must be non-null, because its name is read for the button label whether or not
      // logging is on.
      TabScreen.getInstance().getPTTPane().getPTTButton().floorTaken(taker.name + " is talking...");
   }

   @Override
   public void sessionStateChange(int nState) {
     if (m_RMLogger.getLogFlags() != 0x0L && (m_RMLogger.getLogFlags() & RMLogger.DEBUG_CAT_INFO) != 0x0L ) {
         m_RMLogger.log(this, "sessionStateChange: " + SessionState.getName(nState), RMLogger.DEBUG_CAT_INFO);
     }
      
      // Sets the activated flag the first time state 8 arrives. No state handled here clears it,
      // and other states are only logged.
      if (nState == 8 && !ESChatBridge.getInstance().isActivated()) {
         ESChatBridge.getInstance().setActivated(true);
      }
   }   
   
}

/*
 * Runs a password request against the server as a task. execute first makes sure the client's time
 * is synchronised, then builds a password request message and waits for the outbound queue to
 * drain. It then takes the shared message context and polls it until a response arrives, the
 * message tag is ACKed or the TTL expires. Each outcome is recorded in m_Response:
 * getFailureMessage maps it to user text, and onFinished uses it to choose the next screen. The
 * constructor's foreground flag is stored on the shared anchor as the background-process setting,
 * which onFinished reads to decide whether to show any dialog.
 */
package com.quatelin.mdcclient.lib.tasks;

import android.util.Log;

import com.quatelin.mdcclient.anchor.MainAnchorPoint;
import com.quatelin.mdcclient.debug.RMLogger;
import com.quatelin.mdcclient.framework.listener.OutboundMessageSender;
import com.quatelin.mdcclient.lib.objects.WirelessClientException;
import com.quatelin.mdcclient.lib.resources.StringsText;
import com.quatelin.mdcclient.lib.utils.UsefulTools;
import com.quatelin.mdcclient.protocol.messages.MessageFormatter;
import com.quatelin.mdcclient.protocol.messages.PasswordRequestMessage;
import com.quatelin.mdcclient.protocol.sections.HeaderInfo;
import com.quatelin.mdcclient.ui.UIController;
import com.quatelin.mdcclient.ui.components.containers.panes.ConfigPane;

import java.io.File;

public class PasswordTask extends AndroidTaskImpl {

  /**
   * Outcome codes of one run. DEVICE_ID_NULL and the *_TSR codes are set by syncTimeWithServer;
   * the rest come from the password request itself. Only ALL_OK maps to a null failure message in
   * getFailureMessage.
   */
  private enum PasswordTaskResponse {
    ALL_OK,
    PASSWORD_REQUEST_NOT_ATTEMPTED,
    DEVICE_ID_NULL,
    COULD_NOT_GET_MESSAGE_CONTEXT_TSR,
    COULD_NOT_QUEUE_MESSAGE_TSR,
    COULD_NOT_SEND_TSR,
    INTERRUPTED_WAITING_TO_SEND_TSR,
    RECEIVED_NO_TSR_RESPONSE,
    RECEIVED_NULL_TSR,
    RECEIVED_NO_PASSWORD_RESPONSE,
    COULD_NOT_QUEUE_PASSWORD_MESSAGE,
    COULD_NOT_GET_MESSAGE_CONTEXT_PASSWORD_REQUEST
  }

  private RMLogger m_RMLogger;
  /**
   * Starts as PASSWORD_REQUEST_NOT_ATTEMPTED and is reset to ALL_OK when execute begins. After
   * that it is overwritten only on failure paths, and it is read by getFailureMessage and
   * onFinished.
   */
  private PasswordTaskResponse m_Response;
  /**
   * Text placed inside the final exception message. It is cleared at the start of each execute, so
   * the catch blocks fill in a default only when no specific reason was set.
   */
  private String m_DisplayTextForFailedAttempt;

  private static final String TAG = "PWT";

  /**
   * Writes info-level lines to the Android log under TAG, alongside the RMLogger entries.
   */
  private void log(String msg) {
    Log.i(TAG, msg);
  }

  /**
   *
   * @param foreground Was this a user initiated action, or a background checkPasswordDialog?
   */
  public PasswordTask(boolean foreground) {
    super("Contacting Server. Please wait.", foreground); 
    this.log("starting password task");
    RMLogger.getInstance().f(this, "starting password task");
    this.m_Response = PasswordTaskResponse.PASSWORD_REQUEST_NOT_ATTEMPTED;
    this.m_RMLogger = RMLogger.getInstance();
    
    // Kept on the shared anchor rather than in this task; onFinished reads it back and shows no
    // dialogs when it is true.
    MainAnchorPoint.getAnchor().setBackgroundProcess(!foreground); 
  }

  /**
   * Syncs the time with the server if needed, then sends a password request message and waits
   * for the response, an ACK or the TTL to expire.
   */
  @Override
  public void execute() throws Exception {
    // Success is assumed up front. Most failure paths below set their own code before throwing,
    // but the TTL path throws without changing it.
    this.m_Response = PasswordTaskResponse.ALL_OK;

    this.m_RMLogger.i(this, "Processing password request.");
    this.log("processing request");
    
    this.m_DisplayTextForFailedAttempt = null;
    
    // A failed sync throws straight out of execute before any message is built, because this call
    // sits outside the try below and its ownership release.
    if (!MainAnchorPoint.getAnchor().isTimeSynchronizedWithServer()) {
      this.syncTimeWithServer();
    }

    // This second check sees the result of the sync attempt. Both branches only log; the message
    // below is built the same way either way.
    if (MainAnchorPoint.getAnchor().isTimeSynchronizedWithServer()) {
      if ((this.m_RMLogger.getLogFlags() & RMLogger.DEBUG_CAT_FLOW) != 0L) {
        this.m_RMLogger.log(this, "Creating PasswordRequest message with the synced time.", RMLogger.DEBUG_CAT_FLOW);
      }
    } else {
      // Otherwise, just use the device time.
      if ((this.m_RMLogger.getLogFlags() & RMLogger.DEBUG_CAT_FLOW) != 0L) {
        this.m_RMLogger.log(this, "Creating PasswordRequest message with device time.", RMLogger.DEBUG_CAT_FLOW);
      }
    }

    
    // The same tag goes into the header and is later passed to validACK, so the ACK check matches
    // this message only.
    int m_PasswordTag = MessageFormatter.getNextMessageTag();
      PasswordRequestMessage m_Message = new PasswordRequestMessage(
          new HeaderInfo(MainAnchorPoint.getAnchor().getConfigData().getDeviceID(), MessageFormatter.CMD_ADMINPSW_REQUEST_MSGCODE,
                         m_PasswordTag, true), MainAnchorPoint.getAnchor().getMACAddress());

    if ((this.m_RMLogger.getLogFlags() & RMLogger.DEBUG_CAT_FLOW) != 0L) {
    	this.m_RMLogger.log(this, "Password Msg: " + m_Message.getOriginalFormattedMessage(), RMLogger.DEBUG_CAT_FLOW);
    }
    this.log("password msg: " + m_Message.getOriginalFormattedMessage());
    
    // Wait until the outbound message queue is empty.
    while (!MainAnchorPoint.getAnchor().getOutboundMsgMgr().isOutboundMsgQueueEmpty()) {
      // Polls every 100 ms with no time limit before the message context is taken.
      Thread.sleep(100L);
    }
    
    try {
      // Ownership is keyed by the simple class name string and the owner is compared by that name.
      // On a first failure, the outbound sender is asked to release only if the owner is this
      // class or OutboundMessageSender; one retry then follows after 100 ms.
      if (!MainAnchorPoint.getAnchor().m_MsgCntxt.takeOwnership(this.getClass().getSimpleName())) {
        // if the message context is owned by the current Task or the OB thread, then release it.
        if (MainAnchorPoint.getAnchor().m_MsgCntxt.getMsgContextOwner().equals(this.getClass().getSimpleName()) ||
            MainAnchorPoint.getAnchor().m_MsgCntxt.getMsgContextOwner().equals(OutboundMessageSender.class.getSimpleName())) {
          MainAnchorPoint.getAnchor().getOutboundMsgMgr().makeOBSenderReleaseOwnership();
        }
        Thread.sleep(100L);
        // If the retry also fails, the task records the context failure code and throws
        // WirelessClientException, whose catch releases ownership and rethrows it unchanged.
        if (!MainAnchorPoint.getAnchor().m_MsgCntxt.takeOwnership(this.getClass().getSimpleName())) {
          Thread.sleep(100L);
          MainAnchorPoint.getAnchor().m_MsgCntxt.takeOwnership(this.getClass().getSimpleName());
          this.m_DisplayTextForFailedAttempt = "Please try again to request password! Error trying to send password request message; could not get control of MessageContext.";
          this.m_Response = PasswordTaskResponse.COULD_NOT_GET_MESSAGE_CONTEXT_PASSWORD_REQUEST;
          throw new WirelessClientException(this.m_DisplayTextForFailedAttempt);
        }
      }
      if ((this.m_RMLogger.getLogFlags() & RMLogger.DEBUG_CAT_FLOW) != 0L) {
    	  this.m_RMLogger.log(this, "enqueing outbound password message", RMLogger.DEBUG_CAT_FLOW);
      }
      this.log("enqueing outbound message");
  
      // A refused enqueue sets COULD_NOT_QUEUE_PASSWORD_MESSAGE and goes through the
      // WirelessClientException catch.
      if (!MainAnchorPoint.getAnchor().getOutboundMsgMgr().enqueueOutboundMsg(m_Message, false)) {
        this.m_Response = PasswordTaskResponse.COULD_NOT_QUEUE_PASSWORD_MESSAGE;
        this.log("unable to queue");
        throw new WirelessClientException("Unable to queue outbound message.");
      }
  
      // Wait until a response is received, the TTL expires or the message tag is ACKed.
      while ((!MainAnchorPoint.getAnchor().m_MsgCntxt.responseReceived()) &&
             (!MainAnchorPoint.getAnchor().m_MsgCntxt.ttlExpired()) &&
             (!MainAnchorPoint.getAnchor().m_MsgCntxt.validACK(m_PasswordTag))) {
        // Checked every 250 ms. When more than one condition holds at exit, the checks below
        // handle the ACK case first and then TTL.
        Thread.sleep(250L);
      }
  
      // A valid ACK for the tag with no password response is treated as an older gateway.
      // RECEIVED_NO_PASSWORD_RESPONSE is set and a plain Exception is thrown, which the generic
      // catch wraps; onFinished then opens the configuration pane.
      if (MainAnchorPoint.getAnchor().m_MsgCntxt.validACK(m_PasswordTag)) {
        if ((this.m_RMLogger.getLogFlags() & RMLogger.DEBUG_CAT_INFO) != 0L) {
        	this.m_RMLogger.log(this, "Connecting to old RMGate", RMLogger.DEBUG_CAT_INFO);
        }
        this.m_Response = PasswordTaskResponse.RECEIVED_NO_PASSWORD_RESPONSE;
        this.log("old rmgate, don't need password response");
        throw new Exception("Connecting to old RMGate - do not need a password response");
      }
  
      // If a ttlException has occurred waiting for password response, throw an exception
      if ((this.m_RMLogger.getLogFlags() & RMLogger.DEBUG_CAT_FLOW) != 0L) {
    	  this.m_RMLogger.log(this, "receiving password response or ttl expired.", RMLogger.DEBUG_CAT_FLOW);
      }
      if (MainAnchorPoint.getAnchor().m_MsgCntxt.ttlExpired()) {
        // awaitingACK picks between the two texts. Neither branch changes m_Response, so
        // getFailureMessage still returns null for this path.
        if (MainAnchorPoint.getAnchor().m_MsgCntxt.awaitingACK()) {
          this.m_DisplayTextForFailedAttempt = "ACK received, but TTL expired waiting for password response. Please try again.";
        } else {
          this.m_DisplayTextForFailedAttempt = "TTL expired for password request before ACK was recieved. Please try again.";
        }
        this.log("request timed out");
        if ((this.m_RMLogger.getLogFlags() & RMLogger.DEBUG_CAT_WARN) != 0L) {
          this.m_RMLogger.log(this, "Password request timed-out: " + this.m_DisplayTextForFailedAttempt, RMLogger.DEBUG_CAT_WARN);
        }
        throw new Exception("TTL Exception - Please revisit configuration settings.");
      }

      // Release the message context lock.
      MainAnchorPoint.getAnchor().m_MsgCntxt.releaseOwnership();
      if ((this.m_RMLogger.getLogFlags() & RMLogger.DEBUG_CAT_FLOW) != 0L) {
      	this.m_RMLogger.log(this, "released ownership of password response message", RMLogger.DEBUG_CAT_FLOW);
      }
      this.log("released ownership");
    } catch (WirelessClientException ex) {
      MainAnchorPoint.getAnchor().m_MsgCntxt.releaseOwnership();
      if (this.m_DisplayTextForFailedAttempt == null) {
    	  this.m_DisplayTextForFailedAttempt = "Internal communication error; please try again.";
      }
      this.log("caught exception when trying to send request: " + UsefulTools.getExceptionStackTrace(ex));
      if ((this.m_RMLogger.getLogFlags() & RMLogger.DEBUG_CAT_WARN) != 0L) {
        this.m_RMLogger.log(this, "Caught WirelessClientException trying to send password request message: " + 
    	                   UsefulTools.getExceptionStackTrace(ex), RMLogger.DEBUG_CAT_WARN);
      }
      throw ex;
    } catch(Exception ex) {
      MainAnchorPoint.getAnchor().m_MsgCntxt.releaseOwnership();
      if (this.m_DisplayTextForFailedAttempt == null) {
    	  this.m_DisplayTextForFailedAttempt = "General communication error; please try again.";
      }
      this.log("exception: " + UsefulTools.getExceptionStackTrace(ex));
      if ((this.m_RMLogger.getLogFlags() & RMLogger.DEBUG_CAT_WARN) != 0L) {
    	  this.m_RMLogger.log(this, "Caught Exception trying to send password request message: " + 
                	    UsefulTools.getExceptionStackTrace(ex), RMLogger.DEBUG_CAT_WARN);
      }
      throw new Exception("Communication Failure\n[" + this.m_DisplayTextForFailedAttempt + "].");

    }
  }

  /**
   * Attempts to synchronize the time.  Throws an Exception if it couldn't sync the time.
   */
  private void syncTimeWithServer() throws Exception {
    try {
      RMLogger.getInstance().f(this, "performing time sync");
      this.log("performing time sync");
      new TimeSync().perform();
    }
    catch (WirelessClientException ex) {
        // Known WirelessClientException texts are mapped to a code by substring match. A text that
        // matches none leaves m_Response unchanged, which is ALL_OK when called from execute. The
        // exception is rethrown in every case.
        if (ex.getMessage().contains("Unable to execute TimeSync - deviceId is null; configData has not been initialized.")) {
        this.m_Response = PasswordTaskResponse.DEVICE_ID_NULL;
      }
      else if (ex.getMessage().contains("Please try again to login! Error trying to sync Time with server; could not get control of MessageContext. ")) {
        this.m_Response = PasswordTaskResponse.COULD_NOT_GET_MESSAGE_CONTEXT_TSR;
      } else if (ex.getMessage().contains("Unable to queue outbound message.")) {
        this.m_Response = PasswordTaskResponse.COULD_NOT_QUEUE_MESSAGE_TSR;
      } else if (ex.getMessage().contains("Unable to sync time with server; can not proceed to logon!")) {
        this.m_Response = PasswordTaskResponse.RECEIVED_NO_TSR_RESPONSE;
      } else if (ex.getMessage().contains("Timesync response was null!")) {
        this.m_Response = PasswordTaskResponse.RECEIVED_NULL_TSR;
      }
      this.log("timesync failed: " + UsefulTools.getExceptionStackTrace(ex));
      throw ex;
    }
    catch (InterruptedException ex) {
      // InterruptedException and any other exception get their own codes before being rethrown out
      // of execute.
      this.m_Response = PasswordTaskResponse.INTERRUPTED_WAITING_TO_SEND_TSR;
      throw ex;
    }
    catch (Exception ex) {
      this.m_Response = PasswordTaskResponse.COULD_NOT_SEND_TSR;
      throw ex;
    }
  }

  /**
   * get the error message, if null, then success
   * @return a String with the error message or null when succeeded.
   **/
  @Override
  public String getFailureMessage() {
    String failureMessage = null;
    // ALL_OK is the only code mapped to null, which callers read as success.
    // PASSWORD_REQUEST_NOT_ATTEMPTED and DEVICE_ID_NULL both give the generic unknown text.
    switch (this.m_Response) {
      case ALL_OK: failureMessage = null; break;
      case PASSWORD_REQUEST_NOT_ATTEMPTED: failureMessage = StringsText.unknown(); break;
      case DEVICE_ID_NULL: failureMessage = StringsText.unknown(); break;
      case COULD_NOT_GET_MESSAGE_CONTEXT_TSR: failureMessage = StringsText.tsrContextFailure(); break;
      case COULD_NOT_QUEUE_MESSAGE_TSR: failureMessage = StringsText.tsrQueueFailure(); break;
      case COULD_NOT_SEND_TSR: failureMessage = StringsText.timeSyncException(); break;
      case INTERRUPTED_WAITING_TO_SEND_TSR: failureMessage = StringsText.threadInterrupted(); break;
      case RECEIVED_NO_TSR_RESPONSE: failureMessage = StringsText.timeSyncFailed(); break;
      case RECEIVED_NULL_TSR: failureMessage = StringsText.timeSyncNull(); break;
      case RECEIVED_NO_PASSWORD_RESPONSE : failureMessage = StringsText.passwordResponseNotReceived(); break;
      case COULD_NOT_QUEUE_PASSWORD_MESSAGE: failureMessage = StringsText.passwordRequestQueueFailure(); break;
      case COULD_NOT_GET_MESSAGE_CONTEXT_PASSWORD_REQUEST: failureMessage = StringsText.passwordRequestContextFailure(); break;
      default: failureMessage = StringsText.unknown(); break;
    }
    return failureMessage;
  }

  @Override
  public void onFinished() {
    // The progress dialog is dismissed before any branch, so it never stays over a following
    // dialog or pane.
    this.dismissProgressDialog();
    // Runs when there was no exception or when the response code maps to no failure message, as on
    // the TTL path. The outcome is then judged only by whether the password file exists.
    if ((this.getException() == null) || (this.getFailureMessage() == null)) {
      // A file at the getExternalSerialPSW path marks a received password response. If it exists,
      // the password dialog opens; otherwise the server dialog opens. Both happen only for
      // foreground runs.
      File file = new File(MainAnchorPoint.getExternalSerialPSW());
      if (file.exists()) {
        if ((this.m_RMLogger.getLogFlags() & RMLogger.DEBUG_CAT_FLOW) != 0L) {
          this.m_RMLogger.log(this, "Received Password Response", RMLogger.DEBUG_CAT_FLOW);
        }
        this.log("got password response");
        if (!MainAnchorPoint.getAnchor().isBackgroundProcess()) {
          UIController.getInstance().showPasswordDialog();
        }
      } else {
        if ((this.m_RMLogger.getLogFlags() & RMLogger.DEBUG_CAT_FLOW) != 0L) {
          this.m_RMLogger.log(this, "File was not created", RMLogger.DEBUG_CAT_FLOW);
        }
        this.log("file was not created");
        if (!MainAnchorPoint.getAnchor().isBackgroundProcess()) {
         UIController.getInstance().showServerDialog();
        }
      }
    } else {
      // DEVICE_ID_NULL comes from a time sync refused for missing configuration; a foreground run
      // is sent back to the server dialog.
      if (this.m_Response == PasswordTaskResponse.DEVICE_ID_NULL) {
        if ((this.m_RMLogger.getLogFlags() & RMLogger.DEBUG_CAT_FLOW) != 0L) {
          this.m_RMLogger.log(this, "ConfigData not present", RMLogger.DEBUG_CAT_FLOW);
        }
        this.log("config data not present");
        if (!MainAnchorPoint.getAnchor().isBackgroundProcess()) {
          UIController.getInstance().showServerDialog();
        }
      } else if (this.m_Response == PasswordTaskResponse.RECEIVED_NO_PASSWORD_RESPONSE) {
        if ((this.m_RMLogger.getLogFlags() & RMLogger.DEBUG_CAT_FLOW) != 0L) {
          this.m_RMLogger.log(this, "No Password Response - ACKed back", RMLogger.DEBUG_CAT_FLOW);
        }
        this.log("no password response");
        if (!MainAnchorPoint.getAnchor().isBackgroundProcess()) {
          UIController.getInstance().show(new ConfigPane());
        }
      } else {
        if ((this.m_RMLogger.getLogFlags() & RMLogger.DEBUG_CAT_FLOW) != 0L) {
          this.m_RMLogger.log(this, "Other Password Error", RMLogger.DEBUG_CAT_FLOW);
        }
        this.log("other password error");
    	  // For foreground runs, the server dialog is shown and then an error dialog with the
    	  // mapped failure text; background runs only log.
    	  if (!MainAnchorPoint.getAnchor().isBackgroundProcess()) {
          this.getException().printStackTrace();
          UIController.getInstance().showServerDialog();
          UIController.getInstance().showDialog("Task Error", this.getFailureMessage());
        }
      }
    }
  }
}

/*
 * Presents an incoming push-to-talk call and keeps the ESChatBridge call state in step with it.
 * show either registers this dialog with the bridge as the pending incoming call, routes audio and
 * displays it, or, when a call is already active or incoming, shows a missed-call notice instead.
 * The answer button starts an ad hoc call to the contact and then disposes. dispose always clears
 * the bridge's incoming state and dialog reference, and unless the bridge reports a reply it
 * declines the call and shows a missed-call notice.
 */
package com.quatelin.mdcclient.ui.components.dialogs;

import com.quatelin.mdcclient.debug.RMLogger;
import com.quatelin.mdcclient.external.ptt.eschat.ESChatBridge;
import com.quatelin.mdcclient.lib.resources.ButtonText;
import com.quatelin.mdcclient.media.MediaManager;
import com.quatelin.mdcclient.peripherals.alc.ALCController;
import com.quatelin.mdcclient.ui.UIController;
import com.sun.lwuit.events.ActionEvent;
import com.sun.lwuit.events.ActionListener;

public class PTTDialog extends BasicLWUITDialog {

  private long          m_InitializationTime;
  private boolean       m_IsAnswered;

  public PTTDialog(String title, String body, final String contact) {
    super(title, false, body);
    // Cleared here so a reply flag left over from an earlier call cannot stop dispose from
    // declining this one.
    ESChatBridge.getInstance().setReplied(false);

    m_InitializationTime = System.currentTimeMillis();

    m_OKButton.setText(ButtonText.answer());
    setOKActionListener(new ActionListener() {

      // Answering sets m_IsAnswered but not the bridge's replied flag, so whether dispose then
      // declines depends only on what the bridge reports.
      public void actionPerformed(ActionEvent evt) {
        ESChatBridge.getInstance().setCallIncoming(false);
        MediaManager.getInstance().stopRingtone();
        ESChatBridge.getInstance().startAdhocCall(new String[] {contact});
        m_IsAnswered = true;
        dispose();
      }

    });

  }

  public void dispose() {
    // While locked, the window itself is left alone, matching show, which does not display it
    // then; the bridge cleanup below still runs in both cases.
    if(! UIController.getInstance().getLockController().isLocked())
      super.dispose();
    
    ESChatBridge.getInstance().setCallIncoming(false);
    ESChatBridge.getInstance().setPTTDialog(null);
    ESChatBridge.getInstance().setShouldShowPTTDialog(false);

    if (!ESChatBridge.getInstance().getReplied()) {
      ESChatBridge.getInstance().declineCall();
      // The reason string passed to the missed-call notice is chosen by the lock state alone.
      if (UIController.getInstance().getLockController().isLocked()) {
        ESChatBridge.getInstance().showMissedCallDialog("VIMA");
      }
      else {
        ESChatBridge.getInstance().showMissedCallDialog("UNANSWERED");
      }
    }
  }

  /**
   * Wall-clock milliseconds captured in the constructor.
   */
  public long getInitializationTime() {
    return m_InitializationTime;
  }

  public boolean isAnswered() {
    return m_IsAnswered;
  }

  public void show() {
    // Returns silently when the bridge does not allow push-to-talk, so nothing is registered or
    // shown.
    if (!ESChatBridge.getInstance().isPTTAllowed()) {
      return;
    }
    
    // A new prompt is set up only when no call is active or incoming. Otherwise this dialog is
    // never registered with the bridge or displayed; only a missed-call notice is shown, with a
    // reason that depends on whether the current call is covert.
    if (!(ESChatBridge.getInstance().getInCall() || ESChatBridge.getInstance().isCallIncoming())) {
      int audioSrc = ALCController.getInstance().getCurrAudioSrc();
      RMLogger.getInstance().f(this.getClass(), 
          "starting ringtone with PTT dialog; audio source is: " + audioSrc);
      ALCController.routeAudio(audioSrc);
      ESChatBridge.getInstance().setCallIncoming(true);
      ESChatBridge.getInstance().setPTTDialog(this);
      ESChatBridge.getInstance().setShouldShowPTTDialog(true);
      ESChatBridge.getInstance().setTimeout(30000L, true);
      if(!UIController.getInstance().getLockController().isLocked())
        showPacked("Center", false);
    }
    else {
      if (ESChatBridge.getInstance().isInCovertCall()) {
        ESChatBridge.getInstance().showMissedCallDialog("COVERT");
      }
      else {
        ESChatBridge.getInstance().showMissedCallDialog("IN_CALL");
      }
    }
  }

}

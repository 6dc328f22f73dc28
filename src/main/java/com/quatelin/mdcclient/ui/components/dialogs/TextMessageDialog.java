/*
 * Lets the user type a free-text message and send it through a CannedMessageTask stamped with the
 * current time. Send with an empty field is ignored and the dialog stays open. Send with text and
 * Cancel both dispose the dialog and then ask the AlertController to display alerts, so alerts
 * held back while composing appear afterwards.
 */
package com.quatelin.mdcclient.ui.components.dialogs;

import com.quatelin.mdcclient.debug.RMLogger;
import com.quatelin.mdcclient.lib.resources.ButtonText;
import com.quatelin.mdcclient.lib.resources.TitlesText;
import com.quatelin.mdcclient.lib.tasks.CannedMessageTask;
import com.quatelin.mdcclient.protocol.sections.EventTimeInfo;
import com.quatelin.mdcclient.ui.alert.AlertController;
import com.quatelin.mdcclient.ui.components.buttons.MediumButton;
import com.quatelin.mdcclient.ui.components.textareas.MediumTextField;
import com.sun.lwuit.Container;
import com.sun.lwuit.Dialog;
import com.sun.lwuit.TextArea;
import com.sun.lwuit.events.ActionEvent;
import com.sun.lwuit.events.ActionListener;
import com.sun.lwuit.layouts.BorderLayout;

import java.util.Date;

public class TextMessageDialog extends Dialog implements ActionListener {

  private MediumTextField  m_TextMessageField;
  private MediumButton     m_Send;
  private MediumButton     m_Cancel;
  private Container        m_Buttons;

  public TextMessageDialog() {
    setTitle(TitlesText.composeMessage());
    m_TextMessageField = new MediumTextField(null, null, 10, 
        TextArea.ANY);
    m_Send = new MediumButton(ButtonText.send());
    m_Send.addActionListener(this);
    m_Cancel = new MediumButton(ButtonText.cancel());
    m_Cancel.addActionListener(this);
    m_Buttons = new Container(new BorderLayout());
    m_Buttons.addComponent(BorderLayout.WEST, m_Send);
    m_Buttons.addComponent(BorderLayout.EAST, m_Cancel);

    this.setLayout(new BorderLayout());
    this.setScrollable(false);
    this.addComponent(BorderLayout.NORTH, m_TextMessageField);
    this.addComponent(BorderLayout.SOUTH, m_Buttons);
  }
  
  public void actionPerformed(ActionEvent evt) {
    Object src = evt.getSource();
    if (src.equals(m_Send)) {
      // Only the exact empty string blocks sending; text made only of whitespace is still sent.
      if (!"".equals(m_TextMessageField.getText())) {
        sendPressed();
      }
    }
    else if (src.equals(m_Cancel)) {
      cancelPressed();
    }
  }

  private void sendPressed() {
    CannedMessageTask cmTask = new CannedMessageTask(new EventTimeInfo(new Date(), "0"), 
        m_TextMessageField.getText());
    cmTask.execute();
    // Alerts are displayed only after this dialog has been disposed.
    dispose();
    showQueuedAlerts();
  }

  private void cancelPressed() {
    dispose();
    showQueuedAlerts();
  }

  private void showQueuedAlerts() {
    try {
      AlertController.getInstance().displayAlerts();
    }
    catch (Exception ex) {
      RMLogger.getInstance().w(this, "Exception thrown attempting to display Alerts " + ex.toString());
    }
  }

}

/*
 * Edits the device ID, server address, server port and encryption on/off setting held in the
 * anchor's configuration data. The constructor prefills every field from that data and stacks the
 * rows and the OK/Cancel buttons in a grid, and actionPerformed routes clicks to okPressed or
 * cancelPressed. okPressed writes the trimmed fields back, fills in a default TTL and retry limit
 * when they are zero, and updates the encryption bit in the device properties. It then saves
 * everything to external storage, closes the dialog and starts a PasswordTask on a new thread.
 * Cancel only closes, leaving the configuration untouched.
 */
package com.quatelin.mdcclient.ui.components.dialogs;

import android.os.Environment;

import com.quatelin.mdcclient.anchor.MainAnchorPoint;
import com.quatelin.mdcclient.debug.RMLogger;
import com.quatelin.mdcclient.lib.objects.SettingData;
import com.quatelin.mdcclient.lib.resources.AlertsText;
import com.quatelin.mdcclient.lib.resources.ButtonText;
import com.quatelin.mdcclient.lib.resources.LabelsText;
import com.quatelin.mdcclient.lib.resources.StringsText;
import com.quatelin.mdcclient.lib.resources.TitlesText;
import com.quatelin.mdcclient.lib.tasks.PasswordTask;
import com.quatelin.mdcclient.lib.utils.UsefulTools;
import com.quatelin.mdcclient.permanentstorage.device.ConfigStoreHelper;
import com.quatelin.mdcclient.ui.UIController;
import com.quatelin.mdcclient.ui.components.buttons.MediumButton;
import com.quatelin.mdcclient.ui.components.containers.prompts.PromptContainer;
import com.quatelin.mdcclient.ui.components.containers.prompts.answer.AbstractAnswer;
import com.quatelin.mdcclient.ui.components.labels.MediumLabel;
import com.quatelin.mdcclient.ui.components.textareas.MediumTextField;
import com.sun.lwuit.Container;
import com.sun.lwuit.Dialog;
import com.sun.lwuit.events.ActionEvent;
import com.sun.lwuit.events.ActionListener;
import com.sun.lwuit.layouts.BorderLayout;
import com.sun.lwuit.layouts.GridLayout;

public class ServerSettingsDialog extends Dialog implements ActionListener {

  /**
   * Both defaults are applied by okPressed only when the stored value is 0; a configured non-zero
   * value is kept.
   */
  private static final int DEFAULT_RETRY_LIMIT     = 3;
  private static final int DEFAULT_TTL             = 15;
  private MediumLabel      m_DeviceID;
  private MediumTextField  m_DeviceIDField;
  private Container        m_DeviceIDLayout;
  private MediumLabel      m_ServerIP;
  private MediumTextField  m_ServerIPField;
  private Container        m_ServerIPLayout;
  private MediumLabel      m_ServerPort;
  private MediumTextField  m_ServerPortField;
  private Container        m_ServerPortLayout;
  private SettingData      m_EncryptionSetting;
  private MediumLabel      m_QuestionLabel;
  /**
   * Holds the two-choice encryption answer; its value string is all okPressed reads back.
   */
  private AbstractAnswer   m_AnswerContainer;
  private Container        m_EncryptionLayout;
  private MediumButton     m_OK;
  private MediumButton     m_Cancel;
  private Container        m_Buttons;
  
  public ServerSettingsDialog() {
    setTitle(TitlesText.serverSettings());

    m_DeviceID = new MediumLabel("Device ID");
    m_DeviceIDField = new MediumTextField(null, null, 10, 9);
    m_DeviceIDField.setText(MainAnchorPoint.getAnchor().getConfigData().getDeviceID());
    m_DeviceIDLayout = new Container(new BorderLayout());
    m_DeviceIDLayout.addComponent(BorderLayout.WEST, m_DeviceID);
    m_DeviceIDLayout.addComponent(BorderLayout.EAST, m_DeviceIDField);

    m_ServerIP = new MediumLabel("Server IP");
    m_ServerIPField = new MediumTextField(null, null, 10, 9);
    m_ServerIPField.setText(MainAnchorPoint.getAnchor().getConfigData().getServerIP());
    m_ServerIPLayout = new Container(new BorderLayout());
    m_ServerIPLayout.addComponent(BorderLayout.WEST, m_ServerIP);
    m_ServerIPLayout.addComponent(BorderLayout.EAST, m_ServerIPField);

    m_ServerPort = new MediumLabel("Server Port");
    m_ServerPortField = new MediumTextField(null, null, 10, 9);
    m_ServerPortField.setText(MainAnchorPoint.getAnchor().getConfigData().getServerPort());
    m_ServerPortLayout = new Container(new BorderLayout());
    m_ServerPortLayout.addComponent(BorderLayout.WEST, m_ServerPort);
    m_ServerPortLayout.addComponent(BorderLayout.EAST, m_ServerPortField);

    // The setting's getBit() is the mask for the encryption flag within the device properties. It
    // is used both to pick the initial answer here and to update the properties in okPressed.
    m_EncryptionSetting = new SettingData(6, LabelsText.encrypt(), null, 
        256L);
    m_QuestionLabel = new MediumLabel(m_EncryptionSetting.getQuestion());
    m_AnswerContainer = PromptContainer.createAnswer(m_EncryptionSetting.getType(), 
        new String[] {ButtonText.on(), ButtonText.off()});
    long deviceProps = MainAnchorPoint.getAnchor().getConfigData().getDeviceProperties();
    // "0" goes with the flag being set and "1" with it being clear, and okPressed reads the answer
    // back with the same mapping.
    String defaultAnswer = ((deviceProps & m_EncryptionSetting.getBit()) != 0L) ? 
        "0" : "1";
    m_AnswerContainer.setValue(defaultAnswer);
    m_EncryptionLayout = new Container(new BorderLayout());
    m_EncryptionLayout.addComponent(BorderLayout.WEST, m_QuestionLabel);
    m_EncryptionLayout.addComponent(BorderLayout.EAST, m_AnswerContainer);

    m_OK = new MediumButton(ButtonText.ok());
    m_OK.addActionListener(this);
    m_Cancel = new MediumButton(ButtonText.cancel());
    m_Cancel.addActionListener(this);
    m_Buttons = new Container(new BorderLayout());
    m_Buttons.addComponent(BorderLayout.WEST, m_OK);
    m_Buttons.addComponent(BorderLayout.EAST, m_Cancel);

    // Layout
    this.setLayout(new GridLayout(4, 1));
    this.setScrollable(false);
    this.addComponent(m_DeviceIDLayout);
    this.addComponent(m_ServerIPLayout);
    this.addComponent(m_ServerPortLayout);
    this.addComponent(m_EncryptionLayout);
    this.addComponent(m_Buttons);
  }

  public void actionPerformed(ActionEvent evt) {
    Object src = evt.getSource();
    // Sources are matched against the two buttons, and any other source is ignored.
    if (src.equals(m_OK)) {
      okPressed();
    }
    else if (src.equals(m_Cancel)) {
      cancelPressed();
    }
  }

  private void okPressed() {
    MainAnchorPoint.getAnchor().getConfigData().setDeviceID(m_DeviceIDField.getText().trim());
    MainAnchorPoint.getAnchor().getConfigData().setServerIP(m_ServerIPField.getText().trim());
    MainAnchorPoint.getAnchor().getConfigData().setServerPort(m_ServerPortField.getText().trim());

    if (MainAnchorPoint.getAnchor().getConfigData().getTTL() == 0) {
      MainAnchorPoint.getAnchor().getConfigData().setTTL(DEFAULT_TTL);
    }

    if (MainAnchorPoint.getAnchor().getConfigData().getRetryLimit() == 0) {
      MainAnchorPoint.getAnchor().getConfigData().setRetryLimit(DEFAULT_RETRY_LIMIT);
    }

    // With mask m, an answer of "0" gives test = m. If the flag is set and the answer is not "0",
    // m is subtracted, which only clears that bit because the subtraction runs only when the bit
    // is present. Otherwise props | test sets the flag for "0" and leaves props unchanged for any
    // other answer. For example, props = m|0x2 with answer "1" becomes 0x2.
    long encrypt = m_EncryptionSetting.getBit();
    long props = MainAnchorPoint.getAnchor().getConfigData().getDeviceProperties();
    long test = m_AnswerContainer.getValue().equals("0") ? encrypt : 0L;
    props = ((props & encrypt) != 0L && test != encrypt) ? props - encrypt
        : props | test;
    MainAnchorPoint.getAnchor().getConfigData().setDeviceProperties(props);

    // The backup runs after the config updates, so the saved TTL, retry limit and properties
    // include the defaults and the new flag. A failed backup shows an error but does not stop the
    // dialog from closing or the task from starting.
    backup();
    dispose();

    RMLogger.getInstance().f(this, "starting password task");
    // The task runs on its own thread, so okPressed returns without waiting for it.
    PasswordTask pTask = new PasswordTask(true);
    Thread pTaskThread = new Thread(pTask);
    pTaskThread.start();
  }
  
  private void cancelPressed() {
    dispose();
  }

  private void backup() {
    // The write is attempted only when external storage reports MEDIA_MOUNTED; any other state
    // shows an error and skips it.
    String state = Environment.getExternalStorageState();
    if (!Environment.MEDIA_MOUNTED.equals(state)){
      UIController.getInstance().showException(AlertsText.error(), StringsText.sdcardUnallowed());
      return;
    }
    try {
      ConfigStoreHelper csh = new ConfigStoreHelper();
      // Device ID, IP and port are taken straight from the text fields, and TTL and retry limit
      // use the config's string forms. Device properties and debug bits are written as unprefixed
      // lowercase hex, so 26 becomes "1a".
      boolean saved = csh.write(m_DeviceIDField.getText(), m_ServerIPField.getText(), 
          m_ServerPortField.getText(), MainAnchorPoint.getAnchor().getConfigData().getTTLString(), 
          MainAnchorPoint.getAnchor().getConfigData().getRetryLimitString(), 
          Long.toHexString(MainAnchorPoint.getAnchor().getConfigData().getDeviceProperties()),
          Long.toHexString(MainAnchorPoint.getAnchor().getConfigData().getDebugBits()));
      // A false return shows the write-failure message, while an exception is handled by the catch
      // below with its own message.
      if (!saved) {
        UIController.getInstance().showException(AlertsText.error(), 
            StringsText.sdcardFailedWrite());
      }
    }
    catch (Exception ex) {
      UIController.getInstance().showException("Error", ex.getMessage());
      if ((RMLogger.getInstance().getLogFlags() & RMLogger.DEBUG_CAT_ERROR) != 0L) {
        RMLogger.getInstance().log(this,
            "Unhandled Exception\n" + UsefulTools.getExceptionStackTrace(ex),
            RMLogger.DEBUG_CAT_ERROR);
      }
    }
  }

}

/*
 * Shows a short, non-interactive notice: a centred title above a body holding the message in a
 * small, borderless, read-only text area. The time given to the constructor is passed to LWUIT's
 * dialog timeout, which closes the dialog automatically after that many milliseconds once it is
 * shown.
 */
package com.quatelin.mdcclient.ui.components.dialogs;

import com.quatelin.mdcclient.ui.components.labels.MediumLabel;
import com.quatelin.mdcclient.ui.components.textareas.RMTextArea;
import com.sun.lwuit.Component;
import com.sun.lwuit.Container;
import com.sun.lwuit.Dialog;
import com.sun.lwuit.Font;
import com.sun.lwuit.layouts.BorderLayout;
import com.sun.lwuit.layouts.BoxLayout;
import com.sun.lwuit.plaf.Border;

public class ToastDialog extends Dialog {

  private MediumLabel m_Title;
  private Container   m_Body;
  /**
   * Only passed on to setTimeout at the end of the constructor.
   */
  private long        m_Time;

  public ToastDialog(String title, String msg, long time) {
    this.setLayout(new BorderLayout());
    m_Title = new MediumLabel(title);
    m_Title.getStyle().setAlignment(Component.CENTER);
    
    m_Body = new Container();
    m_Body.setLayout(new BoxLayout(BoxLayout.Y_AXIS));
    
    m_Time = time;
    RMTextArea m_Message = new RMTextArea(msg);
    Font smallFont = Font.createSystemFontScaled(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
    m_Message.getStyle().setAlignment(Component.CENTER);
    m_Message.getStyle().setBorder(Border.createEmpty());
    m_Message.getStyle().setFont(smallFont, false);
    m_Message.setEditable(false);
    // The message cannot be edited or take focus, so the notice has nothing interactive in it.
    m_Message.setFocusable(false);

    this.addComponent(BorderLayout.NORTH, m_Title);
    this.addComponent(BorderLayout.CENTER, m_Body);
    m_Body.addComponent(m_Message);
    setTimeout(m_Time);
  }

}

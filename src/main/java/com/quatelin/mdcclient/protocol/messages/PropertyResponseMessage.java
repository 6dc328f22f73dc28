/*
 * Marks a property response as needing an ACK but no immediate send, reply or GPS section, with
 * response size zero. Its tag is always 0, its formatted text is empty, and splitUp cuts at SOX.
 */
package com.quatelin.mdcclient.protocol.messages;

import com.quatelin.mdcclient.lib.utils.StringHelpers;

public class PropertyResponseMessage extends AbstractMessage {
    
    protected void init() {
        bRequiresImmediateSend = false;
        bRequiresResponse = false;
        bRequiresACK = true;
        bHasGPS = false;

        m_ResponseMessageSize = 0;
    }

  protected String[] splitUp (String msg)
  {
        return StringHelpers.split(msg, '\003', false);
  }

  public int getMessageTag ()
  {
        return 0;
  }

  public String formatMessage ()
  {
     return "";
  }

}

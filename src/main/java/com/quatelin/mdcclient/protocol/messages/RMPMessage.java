/*
 * Holds a protocol header and a payload string, either supplied directly or parsed from a raw
 * message string. The parsing constructor builds a HeaderInfo from the text before the first char
 * 3, checks its lengths against the message, then cuts the payload out. When parsing fails it logs
 * a warning and returns early, leaving the payload null.
 */
package com.quatelin.mdcclient.protocol.messages;

import com.quatelin.mdcclient.anchor.MainAnchorPoint;
import com.quatelin.mdcclient.debug.RMLogger;
import com.quatelin.mdcclient.protocol.sections.HeaderInfo;

public class RMPMessage extends AbstractMessage
{
  private HeaderInfo  m_HeaderInfo;
  private String      m_Payload;

  public RMPMessage(HeaderInfo hdrInfo, String payload) {
    this.m_HeaderInfo = hdrInfo;
    this.m_Payload = payload;
  }

  public RMPMessage(String message, MainAnchorPoint anchor) {

    // Both markers must sit past index 0, so a message that begins with char 2 or char 3 is
    // rejected.
    if (message.indexOf(2) > 0 && message.indexOf(3) > 0) {
      // Extract the header portion out first
      m_HeaderInfo = new HeaderInfo(
          message.substring(0, message.indexOf(3)));
    } else {
      // Looks like simply logging the action should be sufficient
      RMLogger.getInstance().log(this,
          "Invalid Message - can't extract header info out of it. ",
          RMLogger.DEBUG_CAT_WARN);
      // Both fields stay null here, so callers of getPayload see null.
      return;
    }

    if ((RMLogger.getInstance().getLogFlags() & RMLogger.DEBUG_CAT_FLOW) != 0) {
      RMLogger.getInstance().log(
          this,
          "Header section is of length: "
              + m_HeaderInfo.getHeaderLength()
              + " and total payload size is: "
              + m_HeaderInfo.getMsgLength()
              + ", so EOX delimeter should be at: "
              + (m_HeaderInfo.getHeaderLength() + m_HeaderInfo
                  .getMsgLength())
              + " and by the way, total message length is: "
              + message.length(), RMLogger.DEBUG_CAT_FLOW);
    }

    // The long cast stops a large header length plus message length from wrapping past the int
    // limit. For example, header 10 plus payload 20 needs at least 30 chars; the payload is chars
    // 10 to 29.
    if (m_HeaderInfo.getHeaderLength() < 0
        || m_HeaderInfo.getMsgLength() < 0
        || (long) m_HeaderInfo.getHeaderLength()
            + m_HeaderInfo.getMsgLength() > message.length()) {
      RMLogger.getInstance().log(this,
          "Invalid Message - header lengths do not match message length. ",
          RMLogger.DEBUG_CAT_WARN);
      // The header stays set but the payload is null.
      return;
    }

    m_Payload = message.substring(m_HeaderInfo.getHeaderLength(),
        m_HeaderInfo.getHeaderLength() + m_HeaderInfo.getMsgLength());
  }

  public void setHeaderInfo(HeaderInfo hdrInfo) {
    this.m_HeaderInfo = hdrInfo;
  }

  /**
   * @return the payload
   */
  public String getPayload() {
    return m_Payload;
  }

  /**
   * @param payload the payload to set
   */
  public void setPayload(String payload) {
    this.m_Payload = payload;
  }
  
  
  @Override
  protected void init() {
  }
  
  @Override
  public String formatMessage() {
    return null;
  }
}

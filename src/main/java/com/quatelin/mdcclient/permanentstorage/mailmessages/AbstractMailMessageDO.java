/*
 * Holds the fields shared by stored mail messages: id, timestamp, type code, read flag, list index
 * and text. Each subclass's byte form starts with the int type code. getMessageObject reads only
 * that first int and passes the whole array to the matching subclass's loading constructor, which
 * reads it again from the start. The type-switching methods cast this to the subclass that
 * m_iMsgType names, so each subclass must keep that code consistent with its own class.
 */
package com.quatelin.mdcclient.permanentstorage.mailmessages;

import com.quatelin.mdcclient.anchor.MainAnchorPoint;
import com.quatelin.mdcclient.debug.RMLogger;
import com.quatelin.mdcclient.framework.rms.RMSPersistableDO;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

public abstract class AbstractMailMessageDO implements RMSPersistableDO {
	public static final int CANNED_MSG = 0;
	public static final int DISPATCH_MSG = 1;
	public static final int DISPATCH_RESP_MSG = 2;

	/**
	 * Each getMessageObject call overwrites this before building the subclass, so the last
	 * caller's anchor replaces any earlier one.
	 */
	private static MainAnchorPoint m_AnchorPt = null;

	protected int m_iMsgId = 0;
	protected long m_lDate = 0;
	protected int m_iMsgType = CANNED_MSG;

	protected boolean m_Unread = true; // Defaults to unread message
	/**
	 * Written into and read back from each subclass's byte form; nothing in this class changes it.
	 */
	public int m_Index = 0;

	/**
	 * Starts as an empty string rather than null, because CannedMessageDO writes it with writeUTF,
	 * which cannot take null.
	 */
	protected String oMessage = "";

	protected AbstractMailMessageDO() {
		super();
	}

	public abstract byte[] toByteArray() throws IOException;

	public String getMessageID() {
		return Integer.toString(m_iMsgId);
	}

	public int getMessageIDAsInt() {
		return m_iMsgId;
	}

	public int getMessageType() {
		return m_iMsgType;
	}

	public String getRequestID() {
		return getMessageID();
	}

	public long getDateLong() {
		return m_lDate;
	}

	public String getDateString() {
		return new Date(m_lDate).toString();
	}

	public void markAsRead() {
		m_Unread = false;
	}

	public boolean isUnread() {
		return m_Unread;
	}

	static public AbstractMailMessageDO getMessageObject(MainAnchorPoint m_AnchorPt, byte[] data) {
		AbstractMailMessageDO.m_AnchorPt = m_AnchorPt;
		AbstractMailMessageDO xMsgDo = null;

		try {
			ByteArrayInputStream byteIn = new ByteArrayInputStream(data);
			DataInputStream dataIn = new DataInputStream(byteIn);
			// A data array shorter than four bytes throws IOException here, so the method logs a
			// warning and returns null.
			int messageType = dataIn.readInt();
			if ((RMLogger.getInstance().getLogFlags() & RMLogger.DEBUG_CAT_FLOW) != 0) {
				RMLogger.getInstance().log(AbstractMailMessageDO.class, "The message type as extracted from our byte array is: " + messageType, RMLogger.DEBUG_CAT_FLOW);
			}

			// A type code other than 0, 1 or 2 matches no branch, so null is returned and no
			// warning is logged.
			if (messageType == CANNED_MSG) {
				xMsgDo = new CannedMessageDO(AbstractMailMessageDO.m_AnchorPt, data);
			} else if (messageType == DISPATCH_MSG) {
				xMsgDo = new DispatchMessageDO(AbstractMailMessageDO.m_AnchorPt, data);
			} else if (messageType == DISPATCH_RESP_MSG) {
				xMsgDo = new DispatchResponseMessageDO(
					AbstractMailMessageDO.m_AnchorPt, data);
			}
		} catch (IOException xIOException) {
			if ((RMLogger.getInstance().getLogFlags() & RMLogger.DEBUG_CAT_WARN) != 0) {
				RMLogger.getInstance().log(AbstractMailMessageDO.class, "Caught IOException in AbstractMailMessageDO(byte[]).", RMLogger.DEBUG_CAT_WARN);
			}
		}
		return xMsgDo;
	}

	/**
	 * Returns true only for the two dispatch type codes; canned and any unknown code return false.
	 */
	public boolean isInbound() {
            if(m_iMsgType == CANNED_MSG)
                return false;
            if((m_iMsgType == DISPATCH_MSG) || (m_iMsgType == DISPATCH_RESP_MSG))
                return true;

		return false;
	}

	/**
	 * Returns "X" only for a dispatch message whose flags require a response and that has no
	 * answer yet. Every other case, including canned and response messages, returns the empty
	 * string.
	 */
	public String getStatusValue() {
		String statusVal = "";
		switch (m_iMsgType) {
		case CANNED_MSG:
			break;
		case DISPATCH_MSG:
			DispatchMessageDO dmdo = (DispatchMessageDO) this;
			
			if (dmdo.isResponseRequired()) {
				// answered/not answered
				if (dmdo.isAnswered())
					statusVal = "";
				else
					statusVal = "X";
			} else
				statusVal = "";
			
			break;
		case DISPATCH_RESP_MSG:
			break;
		}

		return statusVal;
	}

	public String getMessageText() {
		String AnsToReturn = "";
		switch (m_iMsgType) {
		case CANNED_MSG:
			AnsToReturn = ((CannedMessageDO) this).getCannedMessageString();
			break;
		case DISPATCH_MSG:
			AnsToReturn = ((DispatchMessageDO) this).getMessageText();
			break;
		case DISPATCH_RESP_MSG:
			AnsToReturn = "";
			break;
		// Reached only for a type code outside 0 to 2, and then returns the raw oMessage.
		default:
			AnsToReturn = oMessage;
			break;
		}

		return AnsToReturn;
	}

	public String toString() {
		// Prints only the time of day in the default time zone and drops the calendar date, so a
		// stamp at 14:05:09 prints "Date: 14:05:09" on any day.
		DateFormat xFormatter = new SimpleDateFormat("HH:mm:ss");

		StringBuffer AnsToReturn = new StringBuffer();

		AnsToReturn.append("Date: " + xFormatter.format(new Date(m_lDate))
			+ "\n");
		AnsToReturn.append("Type: ");

		switch (this.getMessageType()) {
		case CANNED_MSG: {
			CannedMessageDO cmdo = (CannedMessageDO) this;
			AnsToReturn.append("Canned Message\n");
			AnsToReturn.append("Body: \n");
			AnsToReturn.append(cmdo.getCannedMessageString());
			break;
		}
		case DISPATCH_MSG: {
			DispatchMessageDO dmdo = (DispatchMessageDO) this;
			AnsToReturn.append("Dispatch Message\n");

			// Popup
			AnsToReturn.append("Popup: ");
			if (dmdo.isPopup())
				AnsToReturn.append("[X]" + "\n");
			else
				AnsToReturn.append("[ ]" + "\n");

			// Req or Not
			AnsToReturn.append("Req: ");
			if (dmdo.isResponseRequired()) {
				if (dmdo.isYesNoResponse())
					AnsToReturn.append("Yes/No ");
				else
					AnsToReturn.append("Response ");
				AnsToReturn.append("Question");
			} else {
				AnsToReturn.append("Notification");
			}
			AnsToReturn.append("\n");

			// Status
			AnsToReturn.append("Status: ");
			// Answer codes come from DispatchMessageDO: 0 is OK, 1 is YES, 2 is NO, and anything
			// else prints '?'. OK equals the default answer of 0, so only isAnswered tells a real
			// OK apart from no answer.
			if (dmdo.isAnswered()) {
				switch (dmdo.getAnswer()) {
				case DispatchMessageDO.OK:
					AnsToReturn.append("Responded 'OK'");
					break;
				case DispatchMessageDO.YES:
					AnsToReturn.append("Answered 'YES'");
					break;
				case DispatchMessageDO.NO:
					AnsToReturn.append("Answered 'NO'");
					break;
				default:
					AnsToReturn.append("Responded '?'");
					break;
				}
			} else if (dmdo.isResponseRequired()) {
				AnsToReturn.append("Requires Response");
			}
			AnsToReturn.append("\n");

			// Body
			AnsToReturn.append("Body: \n");
			AnsToReturn.append(dmdo.getMessageText());
			break;
		}
		case DISPATCH_RESP_MSG: {
			DispatchResponseMessageDO drmdo = (DispatchResponseMessageDO) this;
			AnsToReturn.append("Response Message\n");

			// Body
			AnsToReturn.append(drmdo.getMessageText());
			break;
		}
		default:
			AnsToReturn.append("Unknown Message Type");
			break;
		}

		return AnsToReturn.toString();
	}
}

/*
 * Mail message whose text comes from the configured canned-message entry selected by
 * m_CannedMsgId. Its constructors build a new outgoing message, wrap received text, or reload from
 * bytes made by toByteArray. getCannedMessageString looks up the configured entry and falls back
 * to the stored oMessage when the lookup returns null.
 */
package com.quatelin.mdcclient.permanentstorage.mailmessages;

import com.quatelin.mdcclient.anchor.MainAnchorPoint;
import com.quatelin.mdcclient.debug.RMLogger;
import com.quatelin.mdcclient.framework.listitem.CannedMessageListItem;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Date;

public class CannedMessageDO extends AbstractMailMessageDO {
	private int m_CannedMsgId = 0;

	/**
	 * This per-instance field is separate from the base class's static anchor. Only the
	 * constructors set it, and getCannedMessageString dereferences it.
	 */
	private MainAnchorPoint m_AnchorPt = null;

	/*
	 * Sending
	 */
	public CannedMessageDO(MainAnchorPoint xAnchorPt, int MsgId, int CannedMsgId) {
		m_AnchorPt = xAnchorPt;
		m_lDate = ( new Date() ).getTime();
		m_iMsgId = MsgId;

		m_CannedMsgId = CannedMsgId;

		m_iMsgType = CANNED_MSG;
	}

	/*
	 * Receiving
	 */
	public CannedMessageDO(MainAnchorPoint xAnchorPt, int MsgId, String InMsg) {
		// No type is set here, so m_iMsgType keeps the base default CANNED_MSG and the canned id
		// stays 0.
		m_AnchorPt = xAnchorPt;
		m_lDate = ( new Date() ).getTime();
		m_iMsgId = MsgId;

		oMessage = InMsg;
	}

	/*
	 * Loading
	 */
	public CannedMessageDO(MainAnchorPoint xAnchorPt, byte[] data) {
		m_AnchorPt = xAnchorPt;
		try {
			ByteArrayInputStream byteIn = new ByteArrayInputStream(data);
			DataInputStream dataIn = new DataInputStream(byteIn);
			// Fields must be read in exactly the order toByteArray writes them. If the array is
			// short or corrupt, fields read before the failure keep their values and the rest stay
			// at their defaults.
			m_iMsgType = dataIn.readInt();
			m_iMsgId = dataIn.readInt();
			m_lDate = dataIn.readLong();
			m_CannedMsgId = dataIn.readInt();
			m_Index = dataIn.readInt();
			oMessage = dataIn.readUTF();
			dataIn.close();
			byteIn.close();
		} catch (IOException xIOException) {
			if ((RMLogger.getInstance().getLogFlags() & RMLogger.DEBUG_CAT_WARN) != 0) {
				RMLogger.getInstance().log(this,
					"Caught IOException in AbstractMailMessageDO(byte[]).",
					RMLogger.DEBUG_CAT_WARN);
			}
		}
	}

	public void setCannedMessageID(int MsgId) {
		m_CannedMsgId = MsgId;
	}

	public byte[] toByteArray() throws IOException {
		// int type, int id, long date, int canned id, int index (4+4+8+4+4), then oMessage as
		// UTF.
		ByteArrayOutputStream byteOut = new ByteArrayOutputStream();
		DataOutputStream dataOut = new DataOutputStream(byteOut);
		dataOut.writeInt(m_iMsgType);
		dataOut.writeInt(m_iMsgId);
		dataOut.writeLong(m_lDate);
		dataOut.writeInt(m_CannedMsgId);
		dataOut.writeInt(m_Index);
		// oMessage must be non-null and encode to at most 65535 bytes, or writeUTF throws.
		dataOut.writeUTF(oMessage);
		dataOut.close();
		byteOut.close();
		return byteOut.toByteArray();
	}

	public int getCannedMessageId() {
		return m_CannedMsgId;
	}

	public String getCannedMessageString() {
		// Requires a non-null anchor. After a reload, a null lookup returns the stored oMessage.
		CannedMessageListItem CannedMessage = m_AnchorPt.getConfigData().getCannedMessageListItems(
			m_CannedMsgId);
		if (CannedMessage == null) {
			return oMessage;
		}
		return CannedMessage.toString();
	}
}

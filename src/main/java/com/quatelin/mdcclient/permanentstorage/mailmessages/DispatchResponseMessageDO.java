package com.quatelin.mdcclient.permanentstorage.mailmessages;

import com.quatelin.mdcclient.anchor.MainAnchorPoint;
import com.quatelin.mdcclient.debug.RMLogger;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Date;

public class DispatchResponseMessageDO extends AbstractMailMessageDO {
	public static final int BREAK_RESP_TYPE = 0;
	public static final int NO_SHOW_RESP_TYPE = 1;
	
	public static final int DENIED_RESP = 0;
        public static final int APPROVED_RESP = 1;
	public static final int PROCEED_RESP = 2;

        public static final String[] TYPES = {"Break Request","No-Show Request"};
        public static final String[] RESPONSES= {"Denied","Approved","Proceed"};

	private int m_iResponseType = 0;
	private int m_iResponse = 0;

	// Sending
	public DispatchResponseMessageDO(MainAnchorPoint xAnchorPt,
		int iResponseType, int iResponse, int iMsgID)
	{
		m_lDate = ( new Date() ).getTime();
		m_iMsgId = iMsgID;

		m_iMsgType = DISPATCH_RESP_MSG;
		m_iResponseType = iResponseType;
		m_iResponse = iResponse;
	}

	// Loading
	public DispatchResponseMessageDO(MainAnchorPoint xAnchorPt, byte[] data) {
		try {
			ByteArrayInputStream byteIn = new ByteArrayInputStream(data);
			DataInputStream dataIn = new DataInputStream(byteIn);
			m_iMsgType = dataIn.readInt();
			m_iMsgId = dataIn.readInt();
			m_lDate = dataIn.readLong();
			m_iResponseType = dataIn.readInt();
			m_iResponse = dataIn.readInt();
			m_Index = dataIn.readInt();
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

	public byte[] toByteArray() throws IOException {
		ByteArrayOutputStream byteOut = new ByteArrayOutputStream();
		DataOutputStream dataOut = new DataOutputStream(byteOut);
		dataOut.writeInt(m_iMsgType);
		dataOut.writeInt(m_iMsgId);
		dataOut.writeLong(m_lDate);
		dataOut.writeInt(m_iResponseType);
		dataOut.writeInt(m_iResponse);
		dataOut.writeInt(m_Index);
		dataOut.close();
		byteOut.close();
		return byteOut.toByteArray();
	}

	public String formatProtocolSection() {
		StringBuffer ReturnStr = new StringBuffer(Integer.toString(m_iResponseType));
		ReturnStr.append('\u0006');
		ReturnStr.append(Integer.toString(m_iResponse));
		ReturnStr.append('\u0006');
		ReturnStr.append(Integer.toString(m_iMsgId));
		return ReturnStr.toString();
	}

	public boolean isBreak() {
		return m_iResponseType == BREAK_RESP_TYPE;
	}

	public boolean isApproved() {
		return m_iResponse == APPROVED_RESP;
	}

	public boolean isDenied() {
		return m_iResponse == DENIED_RESP;
	}

	public boolean isProceed() {
		return m_iResponse == PROCEED_RESP;
	}

	public boolean keyMatch(int iBMND) {
		return m_iMsgId == iBMND;
	}

	public int getResponseType() {
		return m_iResponseType;
	}

	public int getResponse() {
		return m_iResponse;
	}

	public int getMUWKey() {
		if (m_iResponseType == NO_SHOW_RESP_TYPE)
			return m_iMsgId * 10;

		return -1;
	}

	public String getMUWKeyString() {
		return String.valueOf(getMUWKey());
	}

	public String getMessageString() {
		StringBuffer str = new StringBuffer();
		str.append(TYPES[m_iResponseType]);
		str.append(' ');
		str.append(RESPONSES[m_iResponse]);
		return str.toString();
	}

	public String getMessageText()
	{
		return getMessageString();
	}
}

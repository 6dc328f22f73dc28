package com.quatelin.mdcclient.permanentstorage.mailmessages;

import com.quatelin.mdcclient.anchor.MainAnchorPoint;
import com.quatelin.mdcclient.debug.RMLogger;
import com.quatelin.mdcclient.lib.utils.AppClock;
import com.quatelin.mdcclient.lib.utils.StringHelpers;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Date;

public class DispatchMessageDO extends AbstractMailMessageDO {
	private int m_InstanceID = 0;
	private String m_Text = null;

	private int m_MsgFlags = 0;
	public static final int ALL_OFF = 0;

	public static final int OK = ALL_OFF;
	public static final int POPUP_MESSAGE = 0x01;

	public static final int VEHICLE_OVERLAP = 0x01;
	public static final int RUN_OVERLAP = 0x02;

	public static final int YES = 0x01;
	public static final int NO = 0x02;

	public static final int SUCCESS = 0x00; //Request Run Swap
	public static final int VECHICLE_TYPE_MISMATCH = 0x04;

	public static final int RESERVED1 = 0x10;
	public static final int RESERVED2 = 0x20;
	public static final int RESERVED3 = 0x40;
	public static final int RESERVED4 = 0x80;
	public static final int STALE_DRIVER_SESSIONS_EXIST = 0x0A;
	public static final String RESPONSE_STALE_DRIVER = "Stale driver sessions exist: ";
	
	public static final int TYPE_OF_RESPONSE = 0x04; // Answer should be
														// Yes/No
	public static final int DRIVER_RESP_REQ = 0x02;
	public static final int DRIVER_OVERLAP = 0x03;  //Request Run Swap
	public static final int DRIVER_ASSIGNMENT_MISMATCH = 0x05;
	public static final int INVALID_VEHICLE_ENTERED = 0x06;
	public static final int INVALID_RUN_ENTERED = 0x07;
	public static final int RUN_ALREADY_ASSIGNED = 0X08;
	public static final int MAILBOX_QUEUE_DISABLE = 0x08;
	public static final int UNKNOWN_ERROR = 0x09;

	public static final String[] RUN_SWAP_RESPONSE = {"Success",
		"This vehicle has a different run associated with it. Please contact Dispatch to proceed.",
		"This run is assigned to a different vehicle. Please contact Dispatch to proceed.",
		"This vehicle has uncompleted work on it. Please contact Dispatch to proceed.",
		"This vehicle type does not match the expected vehicle type to service this run. Please contact Dispatch to proceed.",
		"Driver Login ID is not valid. Please try again if it was entered incorrectly or contact Dispatch to proceed.",
		"The vehicle entered is not valid. Please try again if it was entered incorrectly or contact Dispatch to proceed.",
		"The run entered is not valid. Please try again if it was entered incorrectly or contact Dispatch to proceed.",
		"Run Already Assigned To Vehicle",
		"Unknown error 9 occured with Request Run Swap, contact Dispatch to proceed"};

	public static final String NOT_SEEN_RESPONSE = "Your message was not seen by Dispatch";
	public static final String RESPONSE_UNABLE_TO_CONTACT_DISPATCH = "Unable to communicate with Dispatch so unable to login ";
	public static final String RESPONSE_INVALID = "The response from dispatch is invalid: ";
	private boolean m_Answered = false;
	private int m_Answer = 0;

	/*
	 * Receiving
	 * 
	 * Parses instance id, message text and message flags from a
	 * '\u0006'-separated string.
	 */
	public DispatchMessageDO(MainAnchorPoint xAnchorPt, String MM) {
		try {
			String MsgBlock[] = StringHelpers.split(MM, '\u0006', false);
			m_InstanceID = Integer.parseInt(MsgBlock[0]);
			m_lDate = ( MainAnchorPoint.getAnchor().isTimeSynchronizedWithServer() ) ? AppClock.getCurrentMiliseconds()
				: System.currentTimeMillis();
			m_Text = MsgBlock[1];
			m_iMsgType = DISPATCH_MSG;
			m_MsgFlags = Integer.parseInt(MsgBlock[2]);
		} catch (Exception ee) {
			if ((RMLogger.getInstance().getLogFlags() & RMLogger.DEBUG_CAT_WARN) != 0) {
				RMLogger.getInstance().log(this,
					"Exception in dispatchmessage: " + ee.toString(),
					RMLogger.DEBUG_CAT_WARN);
			}
			MM = ee.toString();
		}
	}

	/*
	 * Loading
	 */
	public DispatchMessageDO(MainAnchorPoint xAnchorPt, byte[] data) {
		try {
			ByteArrayInputStream byteIn = new ByteArrayInputStream(data);
			DataInputStream dataIn = new DataInputStream(byteIn);
			m_iMsgType = dataIn.readInt();
			m_iMsgId = dataIn.readInt();
			m_lDate = dataIn.readLong();
			m_Text = dataIn.readUTF();
			m_MsgFlags = dataIn.readInt();
			m_Answer = dataIn.readInt();
			m_Answered = dataIn.readBoolean();
			m_Index = dataIn.readInt();
			m_InstanceID = dataIn.readInt();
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

	public DispatchMessageDO(String InText) {
		m_lDate = ( new Date() ).getTime();
		m_Text = InText;
		m_iMsgType = DISPATCH_MSG;
	}

	public byte[] toByteArray() throws IOException {
		ByteArrayOutputStream byteOut = new ByteArrayOutputStream();
		DataOutputStream dataOut = new DataOutputStream(byteOut);
		dataOut.writeInt(m_iMsgType);
		dataOut.writeInt(m_iMsgId);
		dataOut.writeLong(m_lDate);
		dataOut.writeUTF(m_Text);
		dataOut.writeInt(m_MsgFlags);
		dataOut.writeInt(m_Answer);
		dataOut.writeBoolean(m_Answered);
		dataOut.writeInt(m_Index);
		dataOut.writeInt(m_InstanceID);
		dataOut.close();
		byteOut.close();
		return byteOut.toByteArray();
	}

	public void setAnswer(int a) {
		if ((RMLogger.getInstance().getLogFlags() & RMLogger.DEBUG_CAT_FLOW) != 0) {
			RMLogger.getInstance().log(this,
				"***** Setting answered to true and answer to " + a + ". *****",
				RMLogger.DEBUG_CAT_FLOW);
		}
		m_Answered = true;
		m_Answer = a;
	}

	public boolean isAnswered() {
		return m_Answered;
	}

	public int getAnswer() {
		return m_Answer;
	}

	public String getMessageInstanceID() {
		return Integer.toString(m_InstanceID);
	}

	public String getMessageText() {
		return m_Text;
	}

	public int getMessageFlags() {
		return m_MsgFlags;
	}

	public boolean isResponseRequired() {
		return ( m_MsgFlags & DRIVER_RESP_REQ ) == DRIVER_RESP_REQ;
	}

	public boolean isPopup() {
		return ( m_MsgFlags & POPUP_MESSAGE ) == POPUP_MESSAGE;
	}

	public boolean isMailItem() {
		return ( m_MsgFlags & MAILBOX_QUEUE_DISABLE ) != MAILBOX_QUEUE_DISABLE;
	}

	public boolean isYesNoResponse() {
		return ( m_MsgFlags & TYPE_OF_RESPONSE ) == TYPE_OF_RESPONSE;
	}

	public boolean isRunSwapResponse() {
		boolean isRunSwapResponse = false;
		final String REQUEST_RUN_SWAP_STRING = "REQUEST_RUN_SWAP";
		if (getMessageText().contains(REQUEST_RUN_SWAP_STRING)) {
			isRunSwapResponse = true;
		}
		return isRunSwapResponse;
	}

	public int getRunSwapAnswer() {

		char lastCharacter = getLastCharacterInMessage();
		//parse the response sent from dispatch  if !result.isanumber => unknown dispatch error
		int answer = 0;
		if (lastCharacter == 'A') {
			answer = STALE_DRIVER_SESSIONS_EXIST;
		}
		else{
			int testNumber = 0;
			
			testNumber = Character.getNumericValue(lastCharacter);
			
			if (testNumber >= 0){
				answer = testNumber;
			}
			else{
				answer = UNKNOWN_ERROR;
			}
		}
		return answer;
	}

	private char getLastCharacterInMessage() {
		return getMessageText().charAt(getMessageText().length() - 1);
	}

	public String printRunSwapResponse() {
		String response = "";
		char lastCharacter = getLastCharacterInMessage();

		//The investigated response from dispatch is valid no errors
		if (Character.isDigit(lastCharacter)) {
			response = RUN_SWAP_RESPONSE[getRunSwapAnswer()];
			//Unable to contact dispatch server
		} else if (lastCharacter == '.') {
			response = RESPONSE_UNABLE_TO_CONTACT_DISPATCH;
			//stale driver session exists
		} else if (lastCharacter == 'A') {
			response = RESPONSE_STALE_DRIVER + lastCharacter;

			//All cases missed, unknown response sent from dispatch
		} else {
			response = RESPONSE_INVALID + getMessageText();
		}

		return response;
	}

	public boolean isRunSwapSuccessful() {
		boolean isSuccessful = false;
		isSuccessful = ( getRunSwapAnswer() == SUCCESS );
		return isSuccessful;
	}
	public boolean isRunAlreadyAssigned() {
		boolean isSuccessful = false;
		isSuccessful = (getRunSwapAnswer() == RUN_ALREADY_ASSIGNED);
		return isSuccessful;
	}
	public boolean isStaleDriverSessionFound() {
		boolean found = false;
		found = (getRunSwapAnswer() == STALE_DRIVER_SESSIONS_EXIST);
		return found;

	}
}

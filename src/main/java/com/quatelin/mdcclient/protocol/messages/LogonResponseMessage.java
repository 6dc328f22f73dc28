/*
 * Turns a received logon response into a header and a LogonResponseInfo, then makes the response's
 * units match the device. The SI bit in the device properties is compared with the header's SI
 * flag, and the response info is converted only when the two disagree.
 */
package com.quatelin.mdcclient.protocol.messages;

import com.quatelin.mdcclient.anchor.MainAnchorPoint;
import com.quatelin.mdcclient.debug.RMLogger;
import com.quatelin.mdcclient.protocol.sections.HeaderInfo;
import com.quatelin.mdcclient.protocol.sections.LogonResponseInfo;

public class LogonResponseMessage extends PropertyResponseMessage
{
	private LogonResponseInfo m_logonResponseInfo;
	private MainAnchorPoint m_AnchorPt;
	
	public LogonResponseMessage(String sMsg, MainAnchorPoint anchor) {
		String[] sMsgArray = splitUp(sMsg);
	
		// The anchor must not be null, because its config data supplies the device properties read
		// just below.
		m_AnchorPt = anchor;
		
		m_HeaderInfo = new HeaderInfo(sMsgArray[0]);
		m_logonResponseInfo = new LogonResponseInfo(sMsgArray[1]);
		// device property bit 0x1000 marks SI units
		boolean fLogOnMessageWasSetInSI = ((m_AnchorPt.getConfigData().getDeviceProperties() & 0x1000L ) == 0x1000L );
		// Example: a device set to SI that receives an Imperial header gets converted data, while
		// matching unit settings leave the data untouched.
		if ( fLogOnMessageWasSetInSI ) {
			if ( m_HeaderInfo.areUnitsSIMetric() == false ) {
				RMLogger.getInstance().w(this, "Device is set to SI but receiving data from RMGate that is in Imperial units; converting units to device settings");
				m_logonResponseInfo.convertUnitsToDeviceSettings();

			}
			
		}
		else {
			if ( m_HeaderInfo.areUnitsSIMetric() == true ) {
				RMLogger.getInstance().w(this, "Device is set to Imperial but receiving data from RMGate that is in SI units; converting units to device settings");
				m_logonResponseInfo.convertUnitsToDeviceSettings();

			}
		}
		
		init();
		
		RMLogger.getInstance().f(this, "done with LoginResponse Message - also set response info in configdate... ");

	}

	public LogonResponseInfo getLogonResponseInfo()
	{
		return m_logonResponseInfo;
	}
	
	public String toString() {
		
		return m_logonResponseInfo.toString();

	}
}

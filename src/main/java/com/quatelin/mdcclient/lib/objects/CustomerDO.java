/*
 * Holds one customer's last and first name, mobility, assistance and phone text. A record is built
 * from five values, copied from another record, or parsed from a string split on character 2.
 * isMeaningfulUpdate decides, field by field through MUW_RecordManager, whether a newer record
 * differs. doUpdateOfFieldsWhichAreProvided merges only the non-empty fields of another record.
 * getProtocolString writes the fields out with character 6 between them, and the display helpers
 * build a full name, a formatted phone number and an attendant flag.
 */
package com.quatelin.mdcclient.lib.objects;

import com.quatelin.mdcclient.lib.utils.StringHelpers;

public class CustomerDO {
	private String m_LastName;
	private String m_FirstName;
	private String m_Mobility;
	private String m_Assistance;
	private String m_PhoneNum;
	
	//TODO: document the non-default constructors
	CustomerDO(String sLastName, String sFirstName, String sMobility, String sAssistance, String sPhoneNum)
	{
		m_LastName = sLastName;
		m_FirstName = sFirstName;
		m_Mobility = sMobility;
		m_Assistance = sAssistance;
		m_PhoneNum = sPhoneNum;
	}
	
	CustomerDO(CustomerDO dataObject)
	{
		// Each non-null field is copied into a new String and nulls stay null; a null argument
		// throws NullPointerException.
		m_LastName = dataObject.m_LastName == null ? null : new String (dataObject.m_LastName);
		m_FirstName = dataObject.m_FirstName == null ? null : new String (dataObject.m_FirstName);
		m_Mobility = dataObject.m_Mobility == null ? null : new String(dataObject.m_Mobility);
		m_Assistance = dataObject.m_Assistance == null ? null : new String(dataObject.m_Assistance);
		m_PhoneNum = dataObject.m_PhoneNum == null ?  null : new String (dataObject.m_PhoneNum);
	}
	
	CustomerDO(String sProtocolString)
	{
		// Fields are read by position: last name, first name, mobility, assistance, phone. Fewer
		// than five pieces throws ArrayIndexOutOfBoundsException, and any extra pieces are
		// ignored.
		String sProtocolArray[] = StringHelpers.split(sProtocolString, (char) 2,false);
		m_LastName = sProtocolArray[0];
		m_FirstName = sProtocolArray[1];
		m_Mobility = sProtocolArray[2];
		m_Assistance = sProtocolArray[3];
		m_PhoneNum = sProtocolArray[4];
	}
	
	public boolean isMeaningfulUpdate(CustomerDO newerDataObject)
	{
		// Checks the fields in a fixed order and returns true at the first one that
		// MUW_RecordManager.isMeaningfulFieldValueChange reports as changed from this record's
		// value to the newer one. It returns false only when none of the five fields is reported.
		if (MUW_RecordManager.isMeaningfulFieldValueChange(m_LastName, newerDataObject.m_LastName))
		{
			return true;
		}
		if (MUW_RecordManager.isMeaningfulFieldValueChange(m_FirstName, newerDataObject.m_FirstName))
		{
			return true;
		}
		if (MUW_RecordManager.isMeaningfulFieldValueChange(m_Mobility, newerDataObject.m_Mobility))
		{
			return true;
		}
		if (MUW_RecordManager.isMeaningfulFieldValueChange(m_Assistance, newerDataObject.m_Assistance))
		{
			return true;
		}
		if (MUW_RecordManager.isMeaningfulFieldValueChange(m_PhoneNum, newerDataObject.m_PhoneNum))
		{
			return true;
		}
		
		return false;
	}
	
	/**
	 * If the field of the object is an empty string, then don't update.
	 * For those fields having non-empty string, then update. 
	 */
	public void doUpdateOfFieldsWhichAreProvided(CustomerDO namesOnlyDataObject)
	{
		// Every field of the argument must be non-null, because length() is called on it; a
		// non-empty value is passed through StringHelpers.strButConvertBlankToEmpty before it
		// replaces the current one.
		if (namesOnlyDataObject.m_LastName.length() != 0)
		{
			m_LastName = StringHelpers.strButConvertBlankToEmpty(namesOnlyDataObject.m_LastName);
		}
		if (namesOnlyDataObject.m_FirstName.length() != 0)
		{
			m_FirstName = StringHelpers.strButConvertBlankToEmpty(namesOnlyDataObject.m_FirstName);
		}
		if (namesOnlyDataObject.m_Mobility.length() != 0)
		{
			m_Mobility = StringHelpers.strButConvertBlankToEmpty(namesOnlyDataObject.m_Mobility);
		}
		if (namesOnlyDataObject.m_Assistance.length() != 0)
		{
			m_Assistance = StringHelpers.strButConvertBlankToEmpty(namesOnlyDataObject.m_Assistance);
		}
		if (namesOnlyDataObject.m_PhoneNum.length() != 0)
		{
			m_PhoneNum = StringHelpers.strButConvertBlankToEmpty(namesOnlyDataObject.m_PhoneNum);
		}
	}



	
	String getProtocolString()
	{
		StringBuffer sbString = new StringBuffer();
		// Null fields are written as the text "null", and no separator follows the phone number,
		// so the result has five fields and four separators.
		sbString.append(m_LastName).append((char)6);
		sbString.append(m_FirstName).append((char)6);
		sbString.append(m_Mobility).append((char)6);
		sbString.append(m_Assistance).append((char)6);
		sbString.append(m_PhoneNum);
		return sbString.toString();
	}
	
	public String getLastName()
	{
		return m_LastName;
	}
	void setLastName(String lastName)
	{
		m_LastName = lastName;
	}

	public String getFirstName()
	{
		return m_FirstName;
	}
	void setFirstName(String firstName)
	{
		m_FirstName = firstName;
	}

	public String getMobility()
	{
		return m_Mobility;
	}
	void setMobility(String mobility)
	{
		m_Mobility = mobility;
	}

	public String getAssistance()
	{
		return m_Assistance;
	}
	void setAssistance(String assistance)
	{
		m_Assistance = assistance;
	}

	public String getPhoneNum()
	{
		return m_PhoneNum;
	}
	void setPhoneNum(String phoneNum)
	{
		m_PhoneNum = phoneNum;
	}

	
	public boolean isReqAttendant()
	{
		// This is a substring match, so any assistance text that contains "Req. Attendant" counts;
		// a null assistance field throws NullPointerException, and so does toString, which calls
		// this method.
		if (m_Assistance.contains("Req. Attendant"))
		{
			return true;
		}
		return false;
	}



	@Override
	public String toString()
	{
		StringBuffer sbString = new StringBuffer();
		sbString.append("CustomerDO(").append(" LastName: ").append(m_LastName);
		sbString.append(" FirstName: ").append(m_FirstName);
		sbString.append(" Mobility: ").append(m_Mobility);
		sbString.append(" Assistance: ").append(m_Assistance);
		sbString.append(" PhoneNum: ").append(m_PhoneNum);
		sbString.append(" Is Req. Attendant: ").append(isReqAttendant());
		return sbString.toString();
	}




	
	/**
	 * Return first name followed by last name
	 */
	public String getName()
	{
		// For example, first name "X" and last name "Y" give "X Y"; a null part appears as "null".
		return m_FirstName + " " + m_LastName;
	}
	
	public String getFormattedPhoneNum()
	{
		// Passes the raw stored number to StringHelpers.stringToPhoneNum and returns its result.
		return StringHelpers.stringToPhoneNum(m_PhoneNum);
	}

}

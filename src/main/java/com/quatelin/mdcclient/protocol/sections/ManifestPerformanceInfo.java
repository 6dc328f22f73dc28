package com.quatelin.mdcclient.protocol.sections;

import com.quatelin.mdcclient.anchor.MainAnchorPoint;
import com.quatelin.mdcclient.debug.RMLogger;
import com.quatelin.mdcclient.lib.objects.MUW_RecordManager;
import com.quatelin.mdcclient.lib.objects.ManifestUnitOfWorkDO;
import com.quatelin.mdcclient.lib.utils.CalendarHelpers;
import com.quatelin.mdcclient.lib.utils.StringHelpers;
import com.quatelin.mdcclient.lib.utils.UsefulTools;

import java.util.Date;

/*
 * Class Name: ManifestPerformanceInfo
 * <p>
 * Representation of a manifest performance section: as-of time, schedule adherence
 * value and per-MUW ETA values.
 * </p>
 */

public class ManifestPerformanceInfo extends BaseInfo
{
	private static final int                 MSGSECT_MPERFDATA_MINNUMFIELDS = 6;
	private static final int                 MSGSECT_MPERFDATA_FIELDNUM_ASOFTIME = 0;
	private static final int                 MSGSECT_MPERFDATA_FIELDNUM_SA = 1;
	private static final int                 MSGSECT_MPERFDATA_FIELDNUM_ETA_MUWKIND = 2;
	private static final int                 MSGSECT_MPERFDATA_FIELDNUM_ETA_MUWID = 3;
	private static final int				 MSGSECT_MPERFDATA_FIELDNUM_ETA_TIMEOFF1 = 4;
	private static final int 				 MSGSECT_MPERFDATA_FIELDNUM_ETA_TIMEOFF2 = 5;
	
	private				String               m_AsOfTime = "";
	private             String               m_SAvalue = "";

	public ManifestPerformanceInfo(String rawMsgSection, MainAnchorPoint anchor)
	{
		String        muwKindSF[], muwIDSF[], etaTimeOff1SF[], etaTimeOff2SF[];
		
		String fields[] = StringHelpers.split(rawMsgSection, '\u0006', false);
		if ((fields != null) && (fields.length == MSGSECT_MPERFDATA_MINNUMFIELDS))
		{
			if ((fields[MSGSECT_MPERFDATA_FIELDNUM_ASOFTIME] != null) &&
			    (fields[MSGSECT_MPERFDATA_FIELDNUM_ASOFTIME].length() > 0))
			{
				// The as-of time comes down as hex seconds; convert it to milliseconds and store it as a string.
				m_AsOfTime = String.valueOf(Long.parseLong(fields[MSGSECT_MPERFDATA_FIELDNUM_ASOFTIME], 16) * 1000);
				if ((RMLogger.getInstance().getLogFlags() & RMLogger.DEBUG_CAT_INFO) != 0)
					RMLogger.getInstance().log(this, "AsOfTime received hex: " + fields[MSGSECT_MPERFDATA_FIELDNUM_ASOFTIME] +
							                      " which is : " + m_AsOfTime + " and: " + CalendarHelpers.formatHHcolonMM(new Date(Long.parseLong(m_AsOfTime))), 
							                      RMLogger.DEBUG_CAT_INFO);
				m_SAvalue = fields[MSGSECT_MPERFDATA_FIELDNUM_SA];
				if ((m_SAvalue != null) && (m_SAvalue.length() > 0))
				{
					int saAsInt = Integer.parseInt(m_SAvalue);				
					if (saAsInt > 0)
					{
						if ((RMLogger.getInstance().getLogFlags() & RMLogger.DEBUG_CAT_INFO) != 0)
							RMLogger.getInstance().log(this, "SA value is positive: " + saAsInt + " ahead of schedule by: " + CalendarHelpers.getDurationFromSeconds(saAsInt), RMLogger.DEBUG_CAT_INFO);
					}
					else
					{
						if ((RMLogger.getInstance().getLogFlags() & RMLogger.DEBUG_CAT_INFO) != 0)
							RMLogger.getInstance().log(this, "SA value is negative: " + saAsInt + " behind schedule by: " + CalendarHelpers.getDurationFromSeconds(Math.abs(saAsInt)), RMLogger.DEBUG_CAT_INFO);
					}
				
					// Retrieve the MUW ETA values, parse the fields and set the info within the MUW DO.
					// Unequal lengths of the data elements are reported, and MUW kind 8 (not defined
					// in RMP) is mapped to 4 (FR_STOP).
					if ((RMLogger.getInstance().getLogFlags() & RMLogger.DEBUG_CAT_FLOW) != 0)
						RMLogger.getInstance().log(this, "MUW kind: " + fields[MSGSECT_MPERFDATA_FIELDNUM_ETA_MUWKIND], RMLogger.DEBUG_CAT_FLOW);
					if ((RMLogger.getInstance().getLogFlags() & RMLogger.DEBUG_CAT_FLOW) != 0)
						RMLogger.getInstance().log(this, "MUW ID: " + fields[MSGSECT_MPERFDATA_FIELDNUM_ETA_MUWID], RMLogger.DEBUG_CAT_FLOW);
					if ((RMLogger.getInstance().getLogFlags() & RMLogger.DEBUG_CAT_FLOW) != 0)
						RMLogger.getInstance().log(this, "ETA TimeOff1: " + fields[MSGSECT_MPERFDATA_FIELDNUM_ETA_TIMEOFF1], RMLogger.DEBUG_CAT_FLOW);
					if ((RMLogger.getInstance().getLogFlags() & RMLogger.DEBUG_CAT_FLOW) != 0)
						RMLogger.getInstance().log(this, "ETA TimeOff2: " + fields[MSGSECT_MPERFDATA_FIELDNUM_ETA_TIMEOFF2], RMLogger.DEBUG_CAT_FLOW);
					
					muwKindSF = StringHelpers.split(fields[MSGSECT_MPERFDATA_FIELDNUM_ETA_MUWKIND], '\u0007', false);
					muwIDSF = StringHelpers.split(fields[MSGSECT_MPERFDATA_FIELDNUM_ETA_MUWID], '\u0007', false);
					etaTimeOff1SF = StringHelpers.split(fields[MSGSECT_MPERFDATA_FIELDNUM_ETA_TIMEOFF1], '\u0007', false);
					etaTimeOff2SF = StringHelpers.split(fields[MSGSECT_MPERFDATA_FIELDNUM_ETA_TIMEOFF2], '\u0007', false);

					// All-empty fields are legitimate; use a single empty entry so the checks below still work.
					if (muwKindSF == null)
						muwKindSF = new String[]{""};
					if (muwIDSF == null)
						muwIDSF = new String[]{""};
					if (etaTimeOff1SF == null)
						etaTimeOff1SF = new String[]{""};
					if (etaTimeOff2SF == null)
						etaTimeOff2SF = new String[]{""};
					
					if ((RMLogger.getInstance().getLogFlags() & RMLogger.DEBUG_CAT_FLOW) != 0)
						RMLogger.getInstance().log(this, "muwKindSF.length: " + muwKindSF.length + 
												  " muwIDSF.length: " + muwIDSF.length +
												  " etaTimeOff1SF.length: " + etaTimeOff1SF.length +
												  " etaTimeOff2SF.length: " + etaTimeOff2SF.length, RMLogger.DEBUG_CAT_FLOW);
					
					if ((muwKindSF.length != muwIDSF.length) ||
					    (muwKindSF.length != etaTimeOff1SF.length) ||
					    (muwKindSF.length != etaTimeOff2SF.length) ||
					    (muwIDSF.length != etaTimeOff1SF.length) ||
					    (muwIDSF.length != etaTimeOff1SF.length) ||
					    (etaTimeOff1SF.length != etaTimeOff2SF.length))
					{
						if ((RMLogger.getInstance().getLogFlags() & RMLogger.DEBUG_CAT_ERROR) != 0)
							RMLogger.getInstance().log(this, " **Error** Manifest performance section received unequal number of muwKind, muwID, ETA address1 ETA address2 subfields.", RMLogger.DEBUG_CAT_ERROR);	
					}
					
					try
					{
						for (int i = 0; i < muwIDSF.length; i++)
						{
							ManifestUnitOfWorkDO muw = null;
							
							// Empty entries skip the DO retrieval; the loop continues because later entries may be non-empty.
							if ((muwKindSF[i] == null) || (muwKindSF[i].length()<=0) || (muwIDSF[i]==null) || (muwIDSF[i].length()<=0))
							{
								if ((RMLogger.getInstance().getLogFlags() & RMLogger.DEBUG_CAT_FLOW) != 0)
									RMLogger.getInstance().log(this, "All muw values are empty; setting muw to null.", RMLogger.DEBUG_CAT_FLOW);	
								muw = null;
							}
							else
							{
								if ((Integer.parseInt(muwKindSF[i])) == 8)
								{
									// MUW kind 8 is not defined in RMP; report it and treat it as FR_STOP (4).
									if ((RMLogger.getInstance().getLogFlags() & RMLogger.DEBUG_CAT_WARN) != 0)
										RMLogger.getInstance().log(this, " **WARN** MUW kind came down as 8, which is not defined in RMP; rmgate must have meant 4 which is FR_STOP.", RMLogger.DEBUG_CAT_WARN);	
	
									muwKindSF[i] = Integer.toString(ManifestUnitOfWorkDO.MUWKIND_FRSTOP);
								}
								
								try
								{
									RMLogger.getInstance().log(this, "muwKindSF[" + i + "]: " + muwKindSF[i] + 
										  		  " muwIDSF[" + i + "]: " + muwIDSF[i] + 
										          "etaTimeOff1SF[" + i + "]: " + etaTimeOff1SF[i] +
										          "etaTimeOff2SF[" + i + "]: " + etaTimeOff2SF[i], RMLogger.DEBUG_CAT_INFO);
								}
								catch (Exception e)
								{
									RMLogger.getInstance().log(this, "Need to fix splitting. \n" +  UsefulTools.getExceptionStackTrace(e), RMLogger.DEBUG_CAT_WARN);
								}
							
								muw = MUW_RecordManager.getInstance().getMUW(Integer.parseInt(muwIDSF[i]), Integer.parseInt(muwKindSF[i]));
							}
							
							// muw is null when the entry was empty or the MUW is not in the manifest.
							if (muw != null)
							{
								// Past the end of the ETA subfields, clear the ETA value on the MUW.
								String eta1 = (i < etaTimeOff1SF.length) ? etaTimeOff1SF[i] : "";
								String eta2 = (i < etaTimeOff2SF.length) ? etaTimeOff2SF[i] : "";
								if (i >= etaTimeOff1SF.length)
									muw.setETAaddress1("");
								if (i >= etaTimeOff2SF.length)
									muw.setETAaddress2("");

								if ((RMLogger.getInstance().getLogFlags() & RMLogger.DEBUG_CAT_INFO) != 0)
									RMLogger.getInstance().log(this, "ETA info for muw: " + 
															   muw.toString() + 
															   " address 1 is being updated from: " +
															   muw.getETAaddress1() + 
															   " to: " + 
															   eta1 + 
															   " and ETA of address 2 is being updated from: " +
															   muw.getETAaddress2() +
															   " to: " +
															   eta2, 
															   RMLogger.DEBUG_CAT_INFO);
								
								muw.setETAaddress1(eta1);
								muw.setETAaddress2(eta2);								
							}
							else
							{
								if ((RMLogger.getInstance().getLogFlags() & RMLogger.DEBUG_CAT_ERROR) != 0)
									RMLogger.getInstance().log(this, "**ERROR** MUW ID: " + muwIDSF[i] + " with muwKind: " + muwKindSF[i] + " doesn't exist in the manifest rmmobile has, can not updated ETA.", RMLogger.DEBUG_CAT_ERROR);
							}
						}
					}
					catch (Exception e)
					{
						if ((RMLogger.getInstance().getLogFlags() & RMLogger.DEBUG_CAT_ERROR) != 0)
							RMLogger.getInstance().log(this, "**ERROR** Parsing ManifestPerformance section. \n" + UsefulTools.getExceptionStackTrace(e), RMLogger.DEBUG_CAT_ERROR);	
					}				
				}
				else
				{
					if ((RMLogger.getInstance().getLogFlags() & RMLogger.DEBUG_CAT_INFO) != 0)
						RMLogger.getInstance().log(this, "System adherence value is not present in manifest performance section.", RMLogger.DEBUG_CAT_INFO);
				}
			}
			else
			{
				if ((RMLogger.getInstance().getLogFlags() & RMLogger.DEBUG_CAT_ERROR) != 0)
					RMLogger.getInstance().log(this, "As of time not received in ManifestPerformance section.", RMLogger.DEBUG_CAT_ERROR);
			}
		}
		else
		{
			if ((RMLogger.getInstance().getLogFlags() & RMLogger.DEBUG_CAT_ERROR) != 0)
				RMLogger.getInstance().log(this, " **Error** Manifest performance section is supposed to have " + MSGSECT_MPERFDATA_MINNUMFIELDS + " fields; received: " +
										   ((fields == null) ? 0 : fields.length), RMLogger.DEBUG_CAT_ERROR);
		}
	}
	
	public String getAsOfTime()
	{
		return m_AsOfTime;
	}

	public String getSAvalue()
	{
		return m_SAvalue;
	}

	@Override
	public String toString()
	{
		return new StringBuffer().append("ManifestPerformanceInfo - ").
							      append("As of time: ").
							      append(m_AsOfTime).
							      append("SA value: ").
							      append(m_SAvalue).toString();
	}
	
	@Override
	public String formatProtocolSection()
	{
		return null;
	}

}

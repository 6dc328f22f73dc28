/*
 * Keeps a copy of the settings from one logon response and later checks a newer LogonResponseInfo
 * against that copy. The constructor reads each value through the source's getters and writes it
 * through setters declared here, which assign fields inherited from LogonResponseInfo; the
 * inherited getters then read those fields back. isLogonResponseChanged compares the copy with the
 * newer response. When at least one value differs, it builds a message from showDiffs and
 * showTheDiffFields and passes it to the logger before returning true.
 */
package com.quatelin.mdcclient.protocol.sections;

import com.quatelin.mdcclient.debug.RMLogger;

import java.util.Vector;

public class LogonResponseInfoBackup extends LogonResponseInfo 
{
	
    /**
     * Each setter writes its own field and none reads another, so the call order here does not
     * matter. Values are copied as they are, with no range checks.
     */
    public LogonResponseInfoBackup(LogonResponseInfo logonResponse)
    {
    	this.setStatus(logonResponse.GetStatus());
    	setGPSInterval(logonResponse.GetGPSInterval());
    	setDeltaDistance(logonResponse.GetDeltaDistance());
    	setMinimumTime(logonResponse.GetMimimumTime());
    	setSetupFlags(logonResponse.GetSetupFlags());
    	setSetupFlags2(logonResponse.GetSetupFlags2());
    	setNumManifestItemsVisible(logonResponse.getMaxNumVisibleManifestItems());
    	setTimeWindowVisibleManifestItems(logonResponse.getTimeWindowVisibleManifestItems());
    	setGPSConfInterval(logonResponse.getGPSConfidenceInterval());
    	setScreenLockSpeed(logonResponse.getScreenLockSpeed());
    	setEchoDbgBits(logonResponse.GetEchoBits());
    	setLogDbgBits(logonResponse.GetDebugBits());
    	setStatusBarBits(logonResponse.GetStatusBarBits());
    	setWhatsNextScrCtlBits(logonResponse.getWhatsNextControlBits());
    	// Only the Vector reference is stored, so the copy and the source share one object and
    	// neither can see the other change its contents.
    	setSpeedThreshholds(logonResponse.getSpeedThresholds());
    	setGpsDeltaTimeSignoff(logonResponse.getGPSDeltaTimeSignOff());
    	setStopSizeRadius(logonResponse.getStopSizeRadius());
    	// The cast narrows the getter's result to the int the setter takes. Any part that does not
    	// fit an int is lost, so the later comparison against an unnarrowed value can report a
    	// difference.
    	setRunStartRadius((int)logonResponse.getRunStartRadius());
    	setTimerRunStart(logonResponse.getRunStartTimer());
         
        setTimerGpsLost(logonResponse.getTimerGpsLost());
        setRunStopRadius((int)logonResponse.getRunStopRadius());
    	setRunStopTime(logonResponse.getRunStoptime());
    }
   
    /**
     * Returns true if any compared getter gives a different value on the two objects, and false if
     * all match. Every check runs even after the first match is found, so the flag only ever goes
     * from false to true. For example, if only the debug bits differ, the result is true and the
     * logged list names only Debug Bits.
     */
    public boolean isLogonResponseChanged(LogonResponseInfo LogonResponse)
    {
    	// check all conditions and log all differences at once
    	
    	boolean isChanged=false;
    	
    	if 	(this.GetStatus() != LogonResponse.GetStatus())
    	{    isChanged =true;
    	}
    	if 	(this.GetGPSInterval() != LogonResponse.GetGPSInterval())
    	{    isChanged =true;
    	}    	
    	if 	(this.GetDeltaDistance() != LogonResponse.GetDeltaDistance())
    	{    isChanged =true;
    	}     	
    	if 	(this.GetMimimumTime() != LogonResponse.GetMimimumTime())
    	{    isChanged =true;
    	}   
    	
    	if 	(this.GetSetupFlags() != LogonResponse.GetSetupFlags())
    	{    isChanged =true;
    	} 
    	if 	(this.GetSetupFlags2() != LogonResponse.GetSetupFlags2())
    	{    isChanged =true;
    	}  
    	
    	if 	(this.getMaxNumVisibleManifestItems()!= LogonResponse.getMaxNumVisibleManifestItems())
    	{    isChanged =true;
    	}  
    	// This check and its twin in showTheDiffFields use a different getter from the one the
    	// constructor used to fill this value.
    	if 	(this.GetTimewindowVisbileManifestItems() != LogonResponse.GetTimewindowVisbileManifestItems())
    	{    isChanged =true;
    	}  
    	
    	if 	(this.getGPSConfidenceInterval() != LogonResponse.getGPSConfidenceInterval())
    	{    isChanged =true;
    	}     	
    	
    	if 	(this.getScreenLockSpeed() != LogonResponse.getScreenLockSpeed())
    	{    isChanged =true;
    	} 	
    	
    	if 	(this.GetEchoBits() != LogonResponse.GetEchoBits())
    	{    isChanged =true;
    	} 
    	
    	if 	(this.GetDebugBits() != LogonResponse.GetDebugBits())
    	{    isChanged =true;
    	} 
    	if 	(this.getWhatsNextControlBits() != LogonResponse.getWhatsNextControlBits())
    	{    isChanged =true;
    	} 
    	if 	(this.GetStatusBarBits() != LogonResponse.GetStatusBarBits())
    	{    isChanged =true;
    	} 
    	if 	(this.getGPSDeltaTimeSignOff() != LogonResponse.getGPSDeltaTimeSignOff())
    	{    isChanged =true;
    	} 
    	if 	(this.getStopSizeRadius() != LogonResponse.getStopSizeRadius())
    	{    isChanged =true;
    	} 
    	
    	
    	// getRunStartRadius on this object returns a value that came through the int cast in the
    	// constructor.
    	if 	(this.getRunStartRadius() != LogonResponse.getRunStartRadius())
    	{    isChanged =true;
    	} 
    	if 	(this.getRunStartTimer() != LogonResponse.getRunStartTimer())
    	{    isChanged =true;
    	} 
    	if 	(this.getTimerGpsLost() != LogonResponse.getTimerGpsLost())
    	{    isChanged =true;
    	} 
    	if 	(this.getRunStopRadius() != LogonResponse.getRunStopRadius())
    	{    isChanged =true;
    	} 
    	if 	(this.getRunStoptime() != LogonResponse.getRunStoptime())
    	{    isChanged =true;
    	} 	
    	
    	// Both diff strings are built only when a change was found, so the common no-change path
    	// does no string work and logs nothing.
    	if ( isChanged == true )
    	{
    		String preMessage = "LogonResponseInfo has Changed. \n ";
    		String message1 = this.showDiffs(LogonResponse);
    		String message2 = this.showTheDiffFields(LogonResponse);

    		// The whole text goes through the logger's e method, with this object passed as the
    		// source.
    		RMLogger.getInstance().e( this, preMessage + message1 + message2 );
    	}
    	return isChanged;
    }
    
    /**
     * Returns a header followed by one bullet line for each differing value, in the fixed order of
     * the checks below. The conditions repeat those in isLogonResponseChanged, so an added field
     * must be checked in both places to appear in both the flag and the list.
     */
    public String showTheDiffFields(LogonResponseInfo LogonResponse)
    {
    	StringBuffer diff = new StringBuffer();
    			
    	// The header is always added, so the result is never empty. With no differences it is just
    	// the header.
    	diff.append("\n\nDifferences in Fields:");
    	if 	(this.GetStatus() != LogonResponse.GetStatus())
    	{    diff.append("\n * Status   ");
    	}
    	if 	(this.GetGPSInterval() != LogonResponse.GetGPSInterval())
    	{    diff.append("\n * GPS Interval   ");
    	}    	
    	if 	(this.GetDeltaDistance() != LogonResponse.GetDeltaDistance())
    	{    diff.append("\n * Delta Distance   ");
    	}     	
    	if 	(this.GetMimimumTime() != LogonResponse.GetMimimumTime())
    	{    diff.append("\n * Minimum Time   ");
    	}   
    	
    	if 	(this.GetSetupFlags() != LogonResponse.GetSetupFlags())
    	{    diff.append("\n * Setup Flags   ");
    	} 
    	if 	(this.GetSetupFlags2() != LogonResponse.GetSetupFlags2())
    	{    diff.append("\n * Setup Flags2   ");
    	}  
    	
    	if 	(this.getMaxNumVisibleManifestItems()!= LogonResponse.getMaxNumVisibleManifestItems())
    	{    diff.append("\n * Num Visibile Items   ");
    	}  
    	if 	(this.GetTimewindowVisbileManifestItems() != LogonResponse.GetTimewindowVisbileManifestItems())
    	{    diff.append("\n * Timewindow Visible Items   ");
    	}  
    	
    	if 	(this.getGPSConfidenceInterval() != LogonResponse.getGPSConfidenceInterval())
    	{    diff.append("\n * GPS Confidence Interval   ");
    	}     	
    	
    	if 	(this.getScreenLockSpeed() != LogonResponse.getScreenLockSpeed())
    	{    diff.append("\n * Lock Screen Speed   ");
    	} 	
    	
    	if 	(this.GetEchoBits() != LogonResponse.GetEchoBits())
    	{    diff.append("\n * Echo to RMGate Bits   ");
    	} 
    	
    	if 	(this.GetDebugBits() != LogonResponse.GetDebugBits())
    	{    diff.append("\n * Debug Bits   ");
    	} 
    	if 	(this.getWhatsNextControlBits() != LogonResponse.getWhatsNextControlBits())
    	{    diff.append("\n * Whats Next Bits   ");
    	} 
    	if 	(this.GetStatusBarBits() != LogonResponse.GetStatusBarBits())
    	{    diff.append("\n * Status bar bits  ");
    	} 
    	if 	(this.getGPSDeltaTimeSignOff() != LogonResponse.getGPSDeltaTimeSignOff())
    	{    diff.append("\n * GPS Delta Time Sign Off   ");
    	} 
    	if 	(this.getStopSizeRadius() != LogonResponse.getStopSizeRadius())
    	{    diff.append("\n * Stop Size   ");
    	} 
    	
    	
    	if 	(this.getRunStartRadius() != LogonResponse.getRunStartRadius())
    	{    diff.append("\n * Run Start Radius   ");
    	} 
    	if 	(this.getRunStartTimer() != LogonResponse.getRunStartTimer())
    	{    diff.append("\n * Timer for semi automatic Run Start   ");
    	} 
    	if 	(this.getTimerGpsLost() != LogonResponse.getTimerGpsLost())
    	{    diff.append("\n * Timer for detecting GPS lost for automatic run start   ");
    	} 
    	
    	// Run stop time is listed before run stop radius here, which is the reverse of the order
    	// the two are checked in isLogonResponseChanged.
    	if 	(this.getRunStoptime() != LogonResponse.getRunStoptime())
    	{    diff.append("\n * Run Stop Time   ");
    	} 
    	if 	(this.getRunStopRadius() != LogonResponse.getRunStopRadius())
    	{    diff.append("\n * Run Stop Radius   ");
    	} 		
    	
    		
    	return diff.toString();
    	
    		
    }
    
    /**
     * Setters from here down assign inherited fields directly. Apart from the constructor, calling
     * any of them changes what the next comparison sees.
     */
    public void setStatus(int iStatus)
    {  m_iStatus = iStatus; 
    }
    
    public void setGPSInterval(int iGPSInterval)
    {  m_iGPSInterval = iGPSInterval; 
    }
    
    public void setDeltaDistance(int iDeltaDistance)
    {  m_iDeltaDistance = iDeltaDistance; 
    }
    
    public void setMinimumTime(int iMinimumTime)
    {  m_iMinimumTime = iMinimumTime; 
    }

    public void setSetupFlags(int iSetupFlags)
    {  m_iSetupFlags = iSetupFlags; 
    }
    
    public void setSetupFlags2(int iSetupFlags2)
    {  m_iSetupFlags2 = iSetupFlags2; 
    }
    
    public void setNumManifestItemsVisible(int iManifestItemsVisible)
    {  m_iNumManifestItemsVisible = iManifestItemsVisible; 
    }
   
    public void setTimeWindowVisibleManifestItems(int iManifestItemsVisible)
    {  m_iTimeWindowVisibleManifestItems = iManifestItemsVisible; 
    }
   
	public void setGPSConfInterval(int iGPSConfInterval)
    {  m_iGPSConfInterval = iGPSConfInterval; 
    }    
    
	public void setScreenLockSpeed(int iScreenLockSpeed)
    {  m_iScreenLockSpeed = iScreenLockSpeed; 
    }    
	
	/**
	 * The two debug bit sets are stored as long, so up to 64 flags can be kept. The other bit and
	 * flag setters take int.
	 */
	public void setEchoDbgBits(long lEchoDbgBits)
	{	
		m_lEchoDbgBits = lEchoDbgBits; 
	}
	public void setLogDbgBits(long lLogDbgBits)
	{		
		m_lLogDbgBits = lLogDbgBits; 
	}
	
	public void setStatusBarBits(int  StatusBarBits)
	{  
		m_StatusBarBits =  StatusBarBits;
	}
	public void setWhatsNextScrCtlBits(int  WhatsNextCtrlBits)
	{  
		m_WhatsNextScrCtrlBits =  WhatsNextCtrlBits;
	}
	/**
	 * The passed Vector is kept by reference, and null is stored as given.
	 */
	public void setSpeedThreshholds(Vector<String> sSpeedThreshold)
	{  
		m_vSpeedThresholds = sSpeedThreshold;
	}
	     
	public void setGpsDeltaTimeSignoff(int  gpsDeltaTimeSignOff)
	{
		m_gpsDeltaTimeSignOff = gpsDeltaTimeSignOff; 
	}		 

	public void setStopSizeRadius(int  stopSizeRadius)
	{
		m_stopSizeRadius = stopSizeRadius; 
	}		 
	 
	public void setRunStartRadius(int  iRunStartRadius)
	{
		m_iRunStartRadius = iRunStartRadius; 
	}
	/**
	 * The setter's name puts Timer first, but it writes the run start timer field.
	 */
	public void setTimerRunStart(int iRunStartTimer)
	{
		m_iRunStartTimer = iRunStartTimer; 
	}
		
	public void setRunStopRadius(int  iRunStopRadius)
	{
		m_iRunStopRadius = iRunStopRadius; 
	}		
	
	
	public void setRunStopTime(int  iRunStopTime)
	{
		m_iRunStopTime = iRunStopTime; 
	}
	public void setTimerGpsLost(int  iTimerGpsLost)
	{
		m_iTimerGpsLost = iTimerGpsLost; 
	}




}

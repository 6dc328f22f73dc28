package com.quatelin.mdcclient.lib.objects;

import com.quatelin.mdcclient.anchor.MainAnchorPoint;
import com.quatelin.mdcclient.debug.RMLogger;
import com.quatelin.mdcclient.lib.utils.CalendarHelpers;
import com.quatelin.mdcclient.lib.utils.UsefulTools;
import com.quatelin.mdcclient.ui.components.labels.LargeLabel;
import com.quatelin.mdcclient.ui.components.labels.MediumLabel;
import com.sun.lwuit.Font;
import com.sun.lwuit.Label;

import java.util.Date;

/**
 * Fills the next-stop display: a schedule-adherence banner and a 3x3 label table whose rows are
 * titles, values and continuation text, with columns schedule, ETA and stop.
 */
public class NextStopHandler
{
	
    private static final int PREF_COLUMN_WIDTH = 200; //Allows for schedule time and ETA columns to be more spread out

	private static final String SCHEDULE_LABEL = "Sched";
	private static final String ETA_LABEL = "ETA";
	private static final String STOP_LABEL = "Stop";
	private static final int NO_SPACE = -1;
	
	private static final int TBL_SCHEDULE_TITLE = 0;
	private static final int TBL_ETA_TITLE 		= 1;
	private static final int TBL_STOP_TITLE 	= 2;
	
	private static final int TBL_SCHEDULE 		= 3;
	private static final int TBL_ETA 			= 4;
	private static final int TBL_STOP 			= 5;
	
	private static final  int TBL_SCHEDULE_CONT   = 6;
	private static final  int TBL_ETA_CONT        = 7;
	private static final  int TBL_STOP_CONT       = 8;

    private int stopColumnWidth = 600; //Width of the Stop column in pixels
	private StringBuffer builder;
	private int spaceHolder;
	private int counter;
	private int widest;
	private int columnCharLimit;
	private Font font;
	
	public LargeLabel getSALabel(SAModel.ScheduleAdherenceDO sado)
	{    
	    LargeLabel retLabel = new LargeLabel();
	      
            retLabel.getStyle().setAlignment(Label.CENTER);  
            retLabel.getStyle().setBgTransparency(255, false);
	      
	    //A label with empty text is returned if the schedule adherence is null
	    
	    if (sado != null)
		{
	        if (sado.getAdherence() != null)
	        {
            		try
            		{
            			// The label keeps its centred, opaque style whatever happens. If anything
            			// here throws, its text is simply never set.
            			String sa = CalendarHelpers.getDurationFromSecondsFormatted(sado.getScheduleAdherenceInSeconds());

            			    // The flag test avoids building the log string unless that log
            			    // category is enabled.
            			    if ((RMLogger.getInstance().getLogFlags() & RMLogger.DEBUG_CAT_FLOW) != 0)
            				RMLogger.getInstance().log(this, "The schedule Adherence is: " + sado.getAdherence() + sa, RMLogger.DEBUG_CAT_FLOW);
            			
            			//See if we're behind or not
            			if(sado.isOnTime() == SAModel.BEHIND)
            			{	
            				sa += " BEHIND";
            				retLabel.getStyle().setBgColor(0xFFFFFFFF);
            				retLabel.getStyle().setFgColor(0xFF000000);
            			}
            			else if (sado.isOnTime() == SAModel.ONTIME)
		                {	
			                // On time replaces the duration text rather than appending to it. A
			                // status other than the three handled leaves the bare duration with
			                // the default colours.
			                sa = "ON TIME";	
			                retLabel.getStyle().setBgColor(0xFFFFFFFF);	
			                retLabel.getStyle().setFgColor(0xFF000000);	
		                }
		                else if (sado.isOnTime() == SAModel.EARLY)	
			            {	
			                sa += " AHEAD";	
			                retLabel.getStyle().setBgColor(0xFF000000);	
			                retLabel.getStyle().setFgColor(0xFFFFFFFF);	
			            }	
            			retLabel.setText(sa);
            			if ((RMLogger.getInstance().getLogFlags() & RMLogger.DEBUG_CAT_FLOW) != 0)
            			    RMLogger.getInstance().log(this, "SA label text: " + sa, RMLogger.DEBUG_CAT_FLOW);
            		}
        	catch (Exception e)
        	{
        	    if ((RMLogger.getInstance().getLogFlags() & RMLogger.DEBUG_CAT_ERROR) != 0)	
                    RMLogger.getInstance().log(this, "Error grabbing SA value: " + UsefulTools.getExceptionStackTrace(e), RMLogger.DEBUG_CAT_ERROR);	

        	}
	        }	  
        }
	    else
	    {
    	        retLabel.setText("");
    	        if ((RMLogger.getInstance().getLogFlags() & RMLogger.DEBUG_CAT_FLOW) != 0)	
    	            RMLogger.getInstance().log(this, "The schedule Adherence is null.", RMLogger.DEBUG_CAT_FLOW);
	    }	
	    return retLabel;
	}

    public MediumLabel[] getTableLabel(MediumLabel[] tmpLabel, AddressDO ado, long startTime)
	{
	    // The array needs at least nine slots. Labels are created only when slot 0 is empty;
	    // otherwise all nine are taken as already built and are reused.
	    if(tmpLabel[0] == null)
	    {
    	        for(int count = 0; count < 9; count++)
    	        {
    	            tmpLabel[count] = new MediumLabel();
    	        }
	    }
	    //Set Label text
	    tmpLabel[TBL_SCHEDULE_TITLE].setText(SCHEDULE_LABEL);
	    tmpLabel[TBL_ETA_TITLE].setText(ETA_LABEL);
	    
	    // Only the ETA title is blanked; the ETA value below is still filled in.
	    if(MainAnchorPoint.getAnchor().getConfigData().getLogonResponse().isVimaEtaHidden())
	        tmpLabel[TBL_ETA_TITLE].setText("");

	    tmpLabel[TBL_STOP_TITLE].setText(STOP_LABEL);
	    
	    //Set widths for header labels once, while they have not been laid out yet
	    if(tmpLabel[TBL_SCHEDULE_TITLE].getWidth() == 0)
	    {
	        tmpLabel[TBL_SCHEDULE_TITLE].setPreferredW(tmpLabel[TBL_SCHEDULE_TITLE].getWidth() + PREF_COLUMN_WIDTH);
	        tmpLabel[TBL_ETA_TITLE].setPreferredW(tmpLabel[TBL_ETA_TITLE].getWidth() + PREF_COLUMN_WIDTH);
	    }
	    
	    //Set the schedule adherence label characteristics
	    if(SAModel.getInstance().getScheduleAdherence() != null)
	    {
	    	int onTime = SAModel.getInstance().getScheduleAdherence().isOnTime();
	    	
	    	//Set background colors to ETA value
	    	if(tmpLabel[TBL_ETA] != null)
	    	{
	    		tmpLabel[TBL_ETA].getStyle().setBgTransparency(255, false);
	    		// Same scheme as getSALabel: on time and behind are dark on white, and anything
	    		// else, such as early, is inverted.
	    		if(onTime == SAModel.ONTIME || onTime == SAModel.BEHIND)
	    		{
	    			tmpLabel[TBL_ETA].getStyle().setBgColor(0xFFFFFFFF); //background white
	    			tmpLabel[TBL_ETA].getStyle().setFgColor(0xFF000000); //text black
	    		}
				else
				{
					tmpLabel[TBL_ETA].getStyle().setBgColor(0xFF000000); //background black
					tmpLabel[TBL_ETA].getStyle().setFgColor(0xFFFFFFFF); //text white
				}
	    	}
	    	else if ((RMLogger.getInstance().getLogFlags() & RMLogger.DEBUG_CAT_FLOW) != 0)	
	    	    RMLogger.getInstance().log(this, "ETA section of table in NextStopHandler is null; no color modifications done.", RMLogger.DEBUG_CAT_FLOW);
	    }

	    //Now check the addressDO for data	    
	    if(ado != null)
	    {
		   //Get formatted schedule
			try
			{
				 //adding scheduled stop label
				 String sTime = ado.getFormattedStopTime();
				 tmpLabel[TBL_SCHEDULE].setText(sTime);
			}
			catch(Exception E)
			{
				if ((RMLogger.getInstance().getLogFlags() & RMLogger.DEBUG_CAT_FLOW) != 0)	
				    RMLogger.getInstance().log(this, "Couldn't find scheduled stop time: " + UsefulTools.getExceptionStackTrace(E), RMLogger.DEBUG_CAT_FLOW);
				tmpLabel[TBL_SCHEDULE].setText("");
			}
	    }
	    else
	    {
	        tmpLabel[TBL_SCHEDULE].setText("");
	    }

	    //Display ETA value
	    if(ado != null)
	    {
		    try
		    {   
		        Date etaDate = new Date();
		        long etaInMills;
		        long timeInMills;

		        //Adding arrival time 		        
		        Date arrivalTime = new Date();
		        if(ado.getETA() != null && ado.getETA().length() > 0)
		        {
		 		    // The ETA is a count of seconds after startTime, which is in milliseconds.
		 		    // "90" with startTime T gives T + 90000. A non-numeric value throws and blanks
		 		    // the ETA labels.
		 		    etaInMills = (Long.parseLong(ado.getETA()) * 1000) + startTime;
		 		    etaDate.setTime(etaInMills);
		 		    
		 		    timeInMills = startTime;
		 		    arrivalTime.setTime(timeInMills);
		 		    
		 		    //Fill in table labels
		 		    String etaLabel = CalendarHelpers.formatHHcolonMM(etaDate);
		 		    tmpLabel[TBL_ETA].setText(etaLabel);
		     	}
		        else
		        {
                    //Empty out unused labels
		     	    tmpLabel[TBL_ETA].setText("");
		     	    tmpLabel[TBL_ETA_CONT].setText("");
		     	}
		     }
		     catch (Exception e)
		     {
                    //Empty out unused labels
                tmpLabel[TBL_ETA].setText("");
	     	    tmpLabel[TBL_ETA_CONT].setText("");
		     	if ((RMLogger.getInstance().getLogFlags() & RMLogger.DEBUG_CAT_ERROR) != 0)	
		     	    RMLogger.getInstance().log(this, "ETA calculation failed: " + UsefulTools.getExceptionStackTrace(e), RMLogger.DEBUG_CAT_ERROR);	
		     }
		}
		else
		{
		    tmpLabel[TBL_ETA].setText("");
		    tmpLabel[TBL_ETA_CONT].setText("");
		}

		// Stop name (split into two labels if needed)
	     //Empty out unused labels
	     tmpLabel[TBL_STOP].setText(" ");
	     tmpLabel[TBL_STOP_CONT].setText(" ");//empty out unused labels
		 
	     try
		 {
			String stopName = ado.getCommonName();
			if (stopName == null || stopName.equals(""))
				stopName = ado.getAddrLine1();
			if (stopName == null || stopName.equals(""))
			    stopName = ado.getAddrLine2();
	         
			tmpLabel[TBL_STOP].setText(stopName);
	         
			font = tmpLabel[TBL_STOP].getStyle().getFont(); //Typical Font used by Label
			widest = font.charWidth('W'); 				 //Widest Character for width measurements
			// Dividing by the width of 'W' gives a worst-case character count. A 600-pixel column
			// with a 20-pixel 'W' allows 30 characters. A zero width throws, and the catch below
			// blanks the stop labels.
			columnCharLimit = stopColumnWidth/widest; 	 //The widest width allowed in the Stop column; This will get rid of some alignment issues
			 
			// These fields persist between calls, so they are reset for every name.
			builder = new StringBuffer();		//Used for dynamic string creation
			spaceHolder = NO_SPACE;				//Used to find spaces where we can split the label at non-destructively
			counter = 0;  						//Used for iteration and counting characters		
			 
			char[] charArray = stopName.toCharArray();//input String split out as single elements of a character array
			 
			// At the first character past the limit, the name is split and the loop ends. A name
			// that fits never reaches the split, so the full name set above stays.
			for(char currentChar: charArray)
			{
				//Verify we are still inside the anticipated stopNameColumnWidth
				if(counter < columnCharLimit)   
				{   	
					if(currentChar == ' ') //Is the character we are inspecting a space (possible wrapping point)
					   spaceHolder = counter;
					
					builder.append(currentChar); //Append the character to the buffer
					counter++;
				}
				else //Pre-determined maximum width for the label has been hit.
				{
					//Did we encounter a space within the stopNameColumnWidth?
					if(spaceHolder != NO_SPACE)
					{
						//Pull out the substring to assign to the stop label
						String stopSub = builder.toString().substring(0, spaceHolder);
						tmpLabel[TBL_STOP].setText(stopSub);
						
						//Place the spill over stuff on the wrap stop label
						String wrapSub = stopName.substring(spaceHolder+1);
						tmpLabel[TBL_STOP_CONT].setText(wrapSub);
					}
					//No... so just split it
					else
					{
						String currentString = builder.toString();
						tmpLabel[TBL_STOP].setText(currentString);
						
						//Split the substring off for the continuation label
						currentString = stopName.substring(counter);
						tmpLabel[TBL_STOP_CONT].setText(currentString);
					}
					break;			
				}//end else
			}//end for
	     }
	     catch(Exception E)
	     {
	         //Blank out stop labels
	         tmpLabel[TBL_STOP].setText("");
	         tmpLabel[TBL_STOP_CONT].setText("");

	         if ((RMLogger.getInstance().getLogFlags() & RMLogger.DEBUG_CAT_ERROR) != 0)	
	    	     RMLogger.getInstance().log(this, "Could not get stop info: " + UsefulTools.getExceptionStackTrace(E), RMLogger.DEBUG_CAT_ERROR);
	    }

	     //Empty out the schedule continuation label
	     tmpLabel[TBL_SCHEDULE_CONT].setText(""); 
	   
	    return tmpLabel;
	}

	/**
	 * Zero is ignored, keeping the previous width (600 by default); any other value, negative
	 * included, is taken as is.
	 */
	public void setStopColumnWidth(int stopColumnWidth) {
	    if (stopColumnWidth != 0) {
	        this.stopColumnWidth = stopColumnWidth;
	    }
	}
	
	
}

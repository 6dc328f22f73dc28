package com.quatelin.mdcclient.threadtasks;

import com.quatelin.mdcclient.anchor.MainAnchorPoint;
import com.quatelin.mdcclient.debug.RMLogger;

import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Background thread that deletes every .png file and every log older than three days from the
 * anchor's log directory.
 */
public class LogFilePurger extends Thread
{
	private MainAnchorPoint m_AnchorPt;
	
	public LogFilePurger(MainAnchorPoint mainAnchor)
	{
		m_AnchorPt = mainAnchor;
		setName(getClass().getSimpleName());
	}
	
	@Override
	public void run()
	{
		final File folder = new File(m_AnchorPt.getLogDir());
		String[] tmp = folder.list();

		if(tmp != null && tmp.length > 0)
		{
			if ((RMLogger.getInstance().getLogFlags() & RMLogger.DEBUG_CAT_INFO) != 0)
			{
				RMLogger.getInstance().log(this, "There are log files previously saved for RMMobile. Check to see if there are any logs that need to be purged.", RMLogger.DEBUG_CAT_INFO);
			}
		}
		else
		{
			// There is no log files to purge. Get out.
			return;
		}
		
		
		// Create a date parser for parsing out the dates in the log file names
        final SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd_HH-mm-ss");

        // Check all current logs and purge older logs.
        final Date now = new Date();
        // One reference instant is taken, so every file is measured against the same current time.
        final long currentTimes = now.getTime();

        for (int i=0; i < tmp.length; i++)
        {
        	String curFilename = tmp[i];
        	
        	// Image files are deleted regardless of age and never reach the date parse below.
        	if(curFilename.endsWith(".png"))
        	{
        		// Image files in the log directory are always removed
        		File toDelete = new File(m_AnchorPt.getLogDir(), curFilename);
        		toDelete.delete();
        		continue;
        	}
        	
        	if ((RMLogger.getInstance().getLogFlags() & RMLogger.DEBUG_CAT_FLOW) != 0)
			{
				RMLogger.getInstance().log(this, "Saved logs: " + i + " " + curFilename, RMLogger.DEBUG_CAT_FLOW);
			}

            // The text before the last underscore must match sdf, as in names made by
            // LoggingManager.createLog. Names that fail to parse throw ParseException and the file
            // is kept.
            if (curFilename.lastIndexOf("_") < 0)
            {
            	continue;
            }
            try
            {
            	// Get the time of the file, convert it to millis.
                long timeThen = sdf.parse(curFilename.substring(0, curFilename.lastIndexOf("_"))).getTime();
                
                // Get the differences between current time and the file date.
                long tmpDiff = (currentTimes - timeThen);
                // 259200000 ms = 3 * 24 * 3600 * 1000, so three days. A file dated in the future
                // gives a negative difference and is kept.
                if(tmpDiff <= 259200000L)
                {
                	// If the log file is not older than three days, skip it.
                	continue;
                }
                
                // Delete the file if older than three days.
                if ((RMLogger.getInstance().getLogFlags() & RMLogger.DEBUG_CAT_INFO) != 0)
        		{
        			RMLogger.getInstance().log(this, "Log file " + curFilename + " is being deleted: time difference is " + tmpDiff + " > 259200000(three days)", RMLogger.DEBUG_CAT_INFO);
        		}
                
                File toDelete = new File(m_AnchorPt.getLogDir(), curFilename);
        		toDelete.delete();
            }
            catch (ParseException e)
            {
            	if ((RMLogger.getInstance().getLogFlags() & RMLogger.DEBUG_CAT_WARN) != 0)
    			{
    				RMLogger.getInstance().log(this, "Failed to parse log \"" + curFilename + "\" into milliseconds during log purge. Skipping this log.", RMLogger.DEBUG_CAT_WARN);
    			}
    			e.printStackTrace();
            }
        }
	}
}

package com.quatelin.mdcclient.permanentstorage.device;

import com.quatelin.mdcclient.anchor.MainAnchorPoint;
import com.quatelin.mdcclient.debug.RMLogger;
import com.quatelin.mdcclient.protocol.sections.GPSInfo;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;

/**
 * Reads GPS records back from the newest CSV file in the GPS log directory, in the layout
 * GPSRecordStoreHelper writes.
 */
public class GPSRecordReadHelper 
{
	private BufferedReader m_Reader;
	private boolean m_DidReadFile;
	private static GPSRecordReadHelper m_Instance;
	private boolean m_HasNextLine;
	
	/**
	 * The file is chosen once, here. If the directory is missing or empty, m_Reader stays null and
	 * read() does nothing.
	 */
	public GPSRecordReadHelper()
	{
		try
		{
			if(getLatestFile() != null)	
				m_Reader = new BufferedReader(new FileReader(getLatestFile()));
		}
		catch(FileNotFoundException e)
		{
			e.printStackTrace();
		}
	}
	
	/**
	 * The singleton keeps the file chosen at first use, so files created later are not seen.
	 */
	public static GPSRecordReadHelper getInstance()
	{
		if(m_Instance == null)
			m_Instance = new GPSRecordReadHelper();
		
		return m_Instance;
	}
	
	/**
	 * Skips the header block up to and including the "Timestamp" row, leaving the reader on the
	 * first data row. m_HasNextLine is set true even if that row is never found.
	 */
	public void read()
	{
		if(m_Reader != null)
		{
			try 
			{
				String line;
				while ((line = m_Reader.readLine()) != null) 
				{
					/**
					 * Check against line header - if this check works, we have already hit
					 * a valid line
					 */
					String [] lineData = line.split(",");
					try
					{
						if(lineData == null)
							continue;
						if(lineData[0].equals("Timestamp"))
							break;
					}
					catch(Exception e)
					{
						// We obviously enountered some type of problem reading
						// this data line.  Needs to get skipped.
						if((RMLogger.getInstance().getLogFlags() & RMLogger.DEBUG_CAT_ERROR) != 0L)
							RMLogger.getInstance().log(this, "The gps line read in CSV file returned null...skipping line", RMLogger.DEBUG_CAT_ERROR);
					}
				}
				/**
				 * At this point this case, we can say that we have another
				 * line to read!
				 */
				m_HasNextLine = true;
			
			} 
			catch (IOException e) 
			{
				e.printStackTrace();
			}
		}
	}
	
	public GPSInfo readNextLine()
	{
		GPSInfo aGpsRecord = null;
		try 
		{
			String line;
			// Column 0 is the timestamp and is not used. Each data line needs at least five
			// fields.
			if ((line = m_Reader.readLine()) != null) 
			{	
				/**
				 * Lets break down the elements in the line
				 */
				String [] lineData = line.split(",");
				String latitude = lineData[1];
				String longitude = lineData[2];
				String speed = lineData[3];
				String direction = lineData[4];
				
				aGpsRecord = new GPSInfo(latitude, longitude, speed, direction);
				
				if((RMLogger.getInstance().getLogFlags() & RMLogger.DEBUG_CAT_GPS) != 0L)
					RMLogger.getInstance().log(this, "Read from GPS file - Latitude: " + latitude + " Longitude: " + longitude 
						+ " Speed: " + speed + " Direction: " + direction, RMLogger.DEBUG_CAT_GPS);
				
				m_DidReadFile = true;
			}
			else
			{
				// We don't have anymore information here
				m_HasNextLine = false;
				// After the close, further calls hit an IOException and return null.
				m_Reader.close();
			}
		} 
		catch (IOException e) 
		{
			e.printStackTrace();
		}
		
		return aGpsRecord;
	}
	/**
	 * Used to check if we finished reading the CSV file that
	 * stores the gps info.
	 * 
	 * @return true once a gps line has been read from the file
	 */
	public boolean didReadFile()
	{
		return m_DidReadFile;
	}
	
	public boolean hasNextLine()
	{
		return m_HasNextLine;
	}
	
	/**
	 * This method returns the latest gps file available
	 */
	private File getLatestFile()
	{
		File dir = new File(MainAnchorPoint.EXTERNAL_LOG_GPS);
		File[] files = dir.listFiles();

		if ((files == null) || (files.length == 0))
		{
			return null;
		}

		File lastModifiedFile = files[0];
		for (int i = 1; i < files.length; i++)
		{
		   // Picks the newest file by modification time. On a tie, the file listed first is kept.
		   if (lastModifiedFile.lastModified() < files[i].lastModified())
		   {
		       lastModifiedFile = files[i];
		   }
		}
		return lastModifiedFile;
	}
	
	
	
	
}

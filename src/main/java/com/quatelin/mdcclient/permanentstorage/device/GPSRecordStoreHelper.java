package com.quatelin.mdcclient.permanentstorage.device;

import com.quatelin.mdcclient.anchor.MainAnchorPoint;
import com.quatelin.mdcclient.lib.interfaces.AbstractFileRefresher;
import com.quatelin.mdcclient.lib.objects.AddressDO;
import com.quatelin.mdcclient.lib.objects.AndroidFileRefresher;
import com.quatelin.mdcclient.lib.objects.MUW_RecordManager;
import com.quatelin.mdcclient.lib.objects.ManifestUnitOfWorkDO;
import com.quatelin.mdcclient.lib.utils.RMSerialize;
import com.quatelin.mdcclient.protocol.sections.GPSInfo;
import com.quatelin.mdcclient.ui.ManifestTable;
import com.quatelin.mdcclient.ui.components.renderers.listcell.ManifestListItemRenderer;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.util.ArrayList;
import java.util.List;

/**
 * GPSRecordStoreHelper class:   A basic persistence helper class.  This
 *    class handles writing of the gps records to CSV files.
 */
public class GPSRecordStoreHelper extends SDCardHelper 
{
	/**
	 * Constants
	 */
	public static final int NUM_OF_ELEMENTS = 0;	// Number of possible elements this thing could store!!!
	
	private static GPSRecordStoreHelper m_Instance;
	private AbstractFileRefresher m_FileRefresher;
	
	public static GPSRecordStoreHelper getInstance()
	{
		if(m_Instance == null)
		{
			m_Instance = new GPSRecordStoreHelper(new AndroidFileRefresher());
		}
		
		return m_Instance;
	}
	
	/**
	 * Writes the driver and device lines, the manifest block, a blank line, then the column row.
	 * GPSRecordReadHelper.read searches for that row's "Timestamp" field to find where data
	 * starts.
	 */
	public void writeHeader(String fileName)
	{
		StringBuffer buffer = new StringBuffer();
		buffer.append("DriverID:," + MainAnchorPoint.getAnchor().getAuthUID() + "\n");
		buffer.append("DeviceID:," + MainAnchorPoint.getAnchor().getConfigData().getDeviceID() + "\n");
		buffer.append("Manifest:\n");
		buffer.append(getManifestItemsCSVFormatted());
		buffer.append("Timestamp,");
		buffer.append("Latitude,");
		buffer.append("Longitude,");
		buffer.append("Speed,");
		buffer.append("Direction\n");
		
		append(buffer.toString(), fileName);
	}

	public String getManifestItemsCSVFormatted()
	{
		StringBuffer buffer = new StringBuffer();
		String [] manifestLayout = ManifestTable.getInstance().getManifestListItemRenderer().getManifestItemLayout();
		
		List<Integer> layoutCodes = new ArrayList<Integer>();
		
		/**
		 * Break down all characters: digits build up a code, any other
		 * character ends the current code
		 */
		for(String aStr : manifestLayout)
		{
			// Each run of digits becomes one decimal code, and each non-digit ends it. For
			// example, "12;3" gives 12 and 3, and "1;;2" gives 1, 0 and 2.
			int code = 0;
			for(int i = 0; i < aStr.length(); i++)
			{
				try 
				{
					code = (code * 10) + Integer.parseInt(aStr.substring(i, i+1));
				} 
				catch (NumberFormatException e) 
				{
					layoutCodes.add(code);	
					code = 0;
				}
			}
			// Adds the last code, so an empty layout string adds a 0. Codes from all layout
			// strings share one list, so each row has one field per code.
			layoutCodes.add(code);
		}
		
		
		for(Object anObj : MUW_RecordManager.getInstance().getOrderedActiveEndPoints())
		{
			AddressDO ado = null;
			try 
			{
				// Endpoints that are not AddressDO are skipped.
				ado = (AddressDO) anObj;
			} 
			catch (ClassCastException e) 
			{
				// Address DO could not be retrieved.
			}
			
			// Wow, an address item!  Lets get written about it!
			if(ado != null)
			{
				// Lets write this badboy!
				ManifestUnitOfWorkDO muw = MUW_RecordManager.getInstance().getMUW(ado.getMUWkey());
				int numWritten = 0;
				for(int code : layoutCodes)
				{
					buffer.append(escapeCSV(String.valueOf(ManifestListItemRenderer.getValue(true, ado, muw, code))));
					if(numWritten == layoutCodes.size() - 1)
					{
						buffer.append("\n");
					}
					else
					{
						buffer.append(",");
					}
					numWritten++;
				}
			}
		}
		// The extra newline leaves a blank line before the column row.
		return buffer.append("\n").toString();
	}
	
	/**
	 * Quotes a CSV field that holds a comma, quote or line break, doubling inner quotes.
	 */
	private static String escapeCSV(String value)
	{
		if(value.indexOf(',') < 0 && value.indexOf('"') < 0 && value.indexOf('\n') < 0 && value.indexOf('\r') < 0)
		{
			return value;
		}
		return "\"" + value.replace("\"", "\"\"") + "\"";
	}
	
	public void append(GPSInfo gps, String fileName)
	{
		if(gps == null)		return;
		append(gps.formatProtocolSectionCSV(), fileName);
	}
	
	public void append(String value, String fileName)
	{
		// Locking the RMSerialize singleton keeps appends from interleaving with other writers
		// that use the same lock.
		synchronized (RMSerialize.getInstance())
		{
			File fileName1 = new File(MainAnchorPoint.EXTERNAL_LOG_GPS, fileName);
			FileOutputStream outputStream = null;
			OutputStreamWriter write = null;
			try
			{
				// Append mode: the file is created if missing, and each call adds to its end.
				outputStream = new FileOutputStream(fileName1, true);
				write = new OutputStreamWriter(outputStream);

				write.write(value);
				// Flushes here because the finally block closes the underlying stream before the
				// writer.
				write.flush();
			}
			catch (FileNotFoundException fnfE)
			{
				fnfE.printStackTrace();
			}
			catch (IOException ioE)
			{
				ioE.printStackTrace();
			}
			finally
			{
				try
				{
					if (outputStream != null)
					{
						outputStream.close();
					}
				}
				catch (IOException ioE)
				{
					ioE.printStackTrace();
				}
				try
				{
					if (write != null)
					{
						write.close();
					}
				}
				catch (IOException ioE)
				{
					ioE.printStackTrace();
				}
			}
			
			// Let the file refresher know about the updated csv file.
			if(m_FileRefresher != null)
			{
				// Runs after the file is closed, even when the write failed.
				m_FileRefresher.refresh(fileName1);
			}
		}
	}
	
	/**
	 * Constructor that takes the file refresher to notify after each append
	 */
	private GPSRecordStoreHelper(AbstractFileRefresher fileRefresher)
	{
		super(MainAnchorPoint.getAnchor(), MainAnchorPoint.EXTERNAL_CONFIG + "/rm.gps", "rm.gps",
				(32 * 1024) , '\n',
					NUM_OF_ELEMENTS);
		m_FileRefresher = fileRefresher;
	}

}

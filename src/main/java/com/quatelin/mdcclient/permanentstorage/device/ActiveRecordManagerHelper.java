package com.quatelin.mdcclient.permanentstorage.device;

import com.quatelin.mdcclient.anchor.MainAnchorPoint;
import com.quatelin.mdcclient.debug.RMLogger;
import com.quatelin.mdcclient.lib.objects.ManifestUnitOfWorkDO;
import com.quatelin.mdcclient.lib.objects.WirelessClientException;

import java.util.Enumeration;
import java.util.Hashtable;

/**
 * ActiveRecordManagerHelper class:   A basic persistence helper class.  This
 *    class handles storing and reading of the recordManager.
 */
public class ActiveRecordManagerHelper extends SDCardHelper
{
	/**
	 * Constants
	 */
	public static final int NUM_OF_ELEMENTS = 0;	// Number of possible elements this thing could store!!!
	
	/**
	 * Constructor that takes the default path and file name from the MainAnchorPoint
	 */
	public ActiveRecordManagerHelper(MainAnchorPoint aMainPt)
	{
		this(aMainPt,	MainAnchorPoint.getExternalSerial(), MainAnchorPoint.getSerializedFileName());
	}
	
	/**
	 * Constructor that accepts a fileName and an Anchor point
	 * 
	 * @param aMainPt is the anchor point to the whole application
	 * @param aPath is the path (full) to the serialized file
	 * @param aFileName is the name of the serialized file
	 */	
	public ActiveRecordManagerHelper(MainAnchorPoint aMainPt, String aPath, String aFileName)
	{
		super(aMainPt, aPath, aFileName, 512 ,(char)4, NUM_OF_ELEMENTS);
	}
	
	/**
	 * Replaces the stored records. The old file is deleted first, so an empty table leaves no file
	 * at all, not even the clocked-in flag.
	 */
	public boolean write(Hashtable<Integer, ManifestUnitOfWorkDO> arg0, boolean isDriverClockedIn)
	{
		delete();
		if(arg0.size() < 1)
			return true;
		
		StringBuffer bufferArg = new StringBuffer();
		
		Enumeration<ManifestUnitOfWorkDO> e = arg0.elements();
		// The clocked-in flag is always field 0, and records start at field 1.
		bufferArg.append(isDriverClockedIn + "");
		while(e.hasMoreElements())
		{
			// Must match the (char)4 delimiter given to the super constructor, or the records
			// cannot be split apart on read.
			bufferArg.append( (char) 4);
			ManifestUnitOfWorkDO data = e.nextElement();
			bufferArg.append(data.getProtocolStringForStorage() );
		}

		return super.write(new String(bufferArg));
	}
	
	public Hashtable<Integer, ManifestUnitOfWorkDO>getHash(boolean driverIsClocked) 
	{
		String[] arrayParts = super.read();
		// A file holding only the flag returns null, the same as no file.
		if(arrayParts != null && arrayParts.length > 1)
		{
			Hashtable<Integer, ManifestUnitOfWorkDO> m_mUOWHash = new Hashtable<Integer, ManifestUnitOfWorkDO>(arrayParts.length);
			boolean m_driverIsClockedIn = Boolean.parseBoolean(arrayParts[0]);
			for (int i = 1; i < arrayParts.length; i++)
			{
				ManifestUnitOfWorkDO aDO = null;
				try
				{
					aDO = new ManifestUnitOfWorkDO(arrayParts[i], m_AnchorPt);
				}
				catch (WirelessClientException e)
				{
					if((RMLogger.getInstance().getLogFlags() & RMLogger.DEBUG_CAT_ERROR) != 0L)
						RMLogger.getInstance().log(this, "Error when attempting to read Hashtable.", RMLogger.DEBUG_CAT_ERROR);
					e.printStackTrace();
					// One unparsable record discards the whole table.
					return null;
				}
				m_mUOWHash.put(aDO.getMUWKey(), aDO);
			}
			return m_mUOWHash;
		}
		return null;
	}

}

/*
 * Stores typed byte entries in one settings file, guarded by a checksum, through a single shared
 * instance. The file holds a CHECKSUM_LENGTH hex checksum followed by entries; each entry is a hex
 * type header, a hex length header and a payload that ends in a newline. setFile picks the path
 * and, if no regular file exists there, createFile writes a type 1 header entry through
 * appendEntry. appendEntry, readEntry, readTypes and removeEntry all go through read, which parses
 * the whole file on each call, while write rewrites the whole file with a fresh checksum. The path
 * field is shared state: read fails on the empty default path until setFile has run, and
 * removeEntry briefly points it at a temp file.
 */
package com.quatelin.mdcclient.lib.utils;

import com.quatelin.mdcclient.anchor.MainAnchorPoint;
import com.quatelin.mdcclient.debug.RMLogger;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.io.UnsupportedEncodingException;
import java.util.Date;

public class RMSerialize {

	/**
	 * Created on the first getInstance call; setFile returns this same object so calls can be
	 * chained.
	 */
	private static RMSerialize		m_Instance		= null;
	
	private BufferedInputStream		m_inputStream;
	private BufferedOutputStream	m_outputStream;
	
	/**
	 * Used by every open call as the complete file path, so changing it redirects all later reads
	 * and writes.
	 */
	private String	m_fullPath	= "";
	/**
	 * Only written into the header entry that createFile builds; no path is built from it.
	 */
	private String	m_fileName	= "";
	
	/**
	 * Written into the header entry as a padded hex string when the file is created.
	 */
	private long	m_flags	= 0;
	
	/**
	 * Byte widths of the two entry headers that read consumes before each payload; createEntry
	 * relies on the hex helper producing strings of exactly these widths.
	 */
	private static final int		ENTRY_LENGTH_SIZE	= 8;
	private static final int		ENTRY_TYPE_SIZE		= 8;
	private static final String		EYE_CATCHER			= "RMMOBILE_SAVED_SETTINGS_FILE";
	private static final int		VER_MAX				= 1;
	private static final int		VER_MIN				= 0;
	private static final int		CHECKSUM_LENGTH		= 16;	// eight bytes is 16 hex characters
	
	private RMSerialize(MainAnchorPoint mp)
	{
	}
	
	/**
	 * Creates the shared instance on the first call and returns that same object afterwards.
	 */
	public static RMSerialize getInstance()
	{
		if (m_Instance == null)
		{
			m_Instance	= new RMSerialize(MainAnchorPoint.getAnchor());
		}
		
		return m_Instance;
	}
	
	/**
	 * The first argument is used as the whole file path, not joined with the file name. If no
	 * regular file exists there, including when the path names a directory, createFile starts a
	 * fresh file holding only the header entry.
	 */
	public synchronized RMSerialize setFile(String arg_DirName, String arg_FileName)
	{
		if ((RMLogger.getInstance().getLogFlags() & RMLogger.DEBUG_CAT_FLOW) != 0)
		{
			RMLogger.getInstance().log(this, "setFile: fullPath='" + arg_DirName + "'; filename='" + arg_FileName + "'",
																									RMLogger.DEBUG_CAT_FLOW);
		}
		
		this.m_fullPath = arg_DirName;
		this.m_fileName = arg_FileName;
		
		File	theFile	= new File(this.m_fullPath);
		if (!theFile.isFile())
		{
			if ((RMLogger.getInstance().getLogFlags() & RMLogger.DEBUG_CAT_FLOW) != 0)
			{
				RMLogger.getInstance().log(this, "File not found: " + this.m_fullPath + ".", RMLogger.DEBUG_CAT_FLOW);
			}
			createFile();
		}
		
		return m_Instance;
	}
	
	private boolean createFile()
	{
		if ((RMLogger.getInstance().getLogFlags() & RMLogger.DEBUG_CAT_FLOW) != 0)
		{
			RMLogger.getInstance().log(this, "Creating file " + this.m_fullPath + ".", RMLogger.DEBUG_CAT_FLOW);
		}
		
		// Header payload: a leading newline, the eye catcher, the file name, the version, the
		// creation time in milliseconds since the epoch, and the flags, each on its own line.
		String	primaryEntry = "\n" + EYE_CATCHER + "\n" +
								this.m_fileName + "\n" +
								"version " + VER_MAX + "." + VER_MIN + "\n" +
								"created " + (new Date()).getTime() + "\n" +
								UsefulTools.convertLongToPaddedHexString(this.m_flags) + "\n";
		
		try
		{
			// Opening with "rw" and truncating leaves an empty file first. The read inside appendEntry then sees
			// an empty file and returns an empty buffer rather than null. Without it, appendEntry
			// would call createFile again, which would call appendEntry again, without end.
			RandomAccessFile	raf = new RandomAccessFile(m_fullPath, "rw");
			raf.setLength(0);
			appendEntry(1, primaryEntry.getBytes());
			raf.close();
		}
		catch (FileNotFoundException e)
		{
			if ((RMLogger.getInstance().getLogFlags() & RMLogger.DEBUG_CAT_ERROR) != 0)
			{
				RMLogger.getInstance().log(this, "Creating file " + this.m_fullPath + " failed:", RMLogger.DEBUG_CAT_ERROR);
			}
			e.printStackTrace();
			return false;
		}
		catch (IOException e)
		{
			if ((RMLogger.getInstance().getLogFlags() & RMLogger.DEBUG_CAT_WARN) != 0)
			{
				RMLogger.getInstance().log(this,
											"Created file " + this.m_fullPath + " failed to close properly:\n" +
												UsefulTools.getExceptionStackTrace(e),
											RMLogger.DEBUG_CAT_WARN);
			}
		}
		
		return true;
	}
	
	/**
	 * Loads all existing entry bytes (getFullData true, so headers are kept and the checksum is
	 * verified), appends the new entry and rewrites the file. Older entries of the same type are
	 * kept; read returns the first match, so an appended duplicate is not seen by readEntry.
	 */
	public synchronized boolean appendEntry(int entryType, byte[] buffer)
	{
		// The entry is built before the read so that both the recovery path and the normal path
		// write the same bytes.
		byte[]		newData = createEntry(entryType, buffer);
		// The type passed here has no effect on the returned bytes, because getFullData returns
		// every entry.
		byte[]		data	= read(entryType, false, true);
		
		if (data == null)
		{
			// the file could not be read or failed its checksum, so recreate it
			if ((RMLogger.getInstance().getLogFlags() & RMLogger.DEBUG_CAT_FLOW) != 0)
			{
				RMLogger.getInstance().log(this, "Read returned null.", RMLogger.DEBUG_CAT_FLOW);
			}
			// NOTE: recursive call!
			createFile();
			// After recreating the file, the result reported is that of writing the new entry with
			// its own checksum.
			return write(newData);
		}
		
		if ((RMLogger.getInstance().getLogFlags() & RMLogger.DEBUG_CAT_FLOW) != 0)
		{
			RMLogger.getInstance().log(this, "writing entry type: " + entryType, RMLogger.DEBUG_CAT_FLOW);
		}
		
		// The old bytes come back without their checksum, so write can compute one checksum over
		// old plus new entries.
		boolean anUpdateSuccessful	= write(UsefulTools.concatenateBuffer(data, newData));
		
		if (anUpdateSuccessful)
		{
			if ((RMLogger.getInstance().getLogFlags() & RMLogger.DEBUG_CAT_FLOW) != 0)
			{
				RMLogger.getInstance().log(this, "successfully wrote type: " + entryType, RMLogger.DEBUG_CAT_FLOW);
			}
		}
		else
		{
			if ((RMLogger.getInstance().getLogFlags() & RMLogger.DEBUG_CAT_WARN) != 0)
			{
				RMLogger.getInstance().log(this, "failed to write type: " + entryType, RMLogger.DEBUG_CAT_WARN);
			}
		}

		return anUpdateSuccessful;
	}
				
	/**
	 * Example: a 2-byte payload "ab" becomes "ab\n" (3 bytes), so the length header encodes 3. The
	 * added newline also gives every entry's payload at least one byte, which read's duplicate
	 * check depends on.
	 */
	private byte[] createEntry(int entryType, byte[] data)
	{
		String	typeString	= UsefulTools.convertIntToPaddedHexString(entryType);
		data	= UsefulTools.concatenateBuffer(data, "\n".getBytes());
		String	lengthString = UsefulTools.convertIntToPaddedHexString(data.length);
		
		return	UsefulTools.concatenateBuffer(	(typeString + lengthString).getBytes(),
												data);
	}
	
	/**
	 * Three modes. Normal mode returns the payload of the first entry whose type bits all lie
	 * within entryType. getFullData returns every entry with its headers. read4remove returns the
	 * entries that do not match, headers included, and skips the checksum. Any mode returns null
	 * when the file cannot be opened or an IOException occurs. An empty file yields an empty array
	 * in every mode.
	 */
	private byte[] read(int entryType, boolean read4remove, boolean getFullData)
	{
		// The method is not declared synchronized, so it locks here; callers such as readEntry and
		// readTypes hold no lock of their own.
		synchronized(this) {			
			byte[]	checksumBytes	= new byte[CHECKSUM_LENGTH];
			byte[]	typeHeaderBytes		= new byte[ENTRY_TYPE_SIZE];
			
			byte[]	fileBytes = new byte[0];
			byte[]	buffer	= new byte[0];
			// make sure we can open and thus read the file
			if (openInputStream() == false)
			{
				return null;
			}
			
			try
			{
				// The checksum occupies the first CHECKSUM_LENGTH bytes; entries start right after
				// it.
				if (m_inputStream.read(checksumBytes) < 0)
				{
					// there is no info in the file
					if ((RMLogger.getInstance().getLogFlags() & RMLogger.DEBUG_CAT_FLOW) != 0)
					{
						RMLogger.getInstance().log(this, "Reading file " + this.m_fullPath + " got empty file", RMLogger.DEBUG_CAT_FLOW);
					}
					return buffer;
				}
				
				// Reads header and payload pairs until end of file. A malformed header makes
				// Integer.decode throw NumberFormatException, which is not caught here, though the
				// finally block still closes the stream.
				while (m_inputStream.read(typeHeaderBytes) >= 0)
				{
					// we are successful and not at end of file; advance the data
					byte[]	lengthHeaderBytes		= new byte[ENTRY_LENGTH_SIZE];
					m_inputStream.read(lengthHeaderBytes);
					String	lengthString = new String(lengthHeaderBytes, MainAnchorPoint.getCharset());
					// The "#" prefix makes Integer.decode parse the header as hex, so "0000001A"
					// gives a 26-byte payload.
					int	length = Integer.decode("#" + lengthString);
					byte[]	lineBytes	= new byte[length];
					m_inputStream.read(lineBytes);
					
					String	typeString	= new String(typeHeaderBytes, MainAnchorPoint.getCharset());
					typeString	= "#" + typeString;
					
					// Every entry is collected, matching or not, because the checksum was computed
					// over all entry bytes and getFullData must return them all.
					fileBytes = UsefulTools.concatenateBuffer(fileBytes,  typeHeaderBytes);
					fileBytes = UsefulTools.concatenateBuffer(fileBytes,  lengthHeaderBytes);
					fileBytes = UsefulTools.concatenateBuffer(fileBytes,  lineBytes);
					
					// if this entry is the right one and we don't already have something,
					// then we've found it; if we already have something, then this is a
					// duplicate and just silently belly-up to the bar
					int		fileEntryType	= Integer.decode(typeString);
					
					// Matching keeps an entry when its type bits are a subset of entryType: asking
					// for 3 matches types 1, 2 and 3, while asking for 1 does not match 2. A file
					// type of 0 matches any request.
					if (read4remove)
					{
						if ((entryType & fileEntryType) == fileEntryType)
						{
							if ((RMLogger.getInstance().getLogFlags() & RMLogger.DEBUG_CAT_FLOW) != 0)
							{
								RMLogger.getInstance().log(this,
															"Reading file " + this.m_fullPath +
																" removing type " + entryType, RMLogger.DEBUG_CAT_FLOW);
							}
							// Skipping the copy below drops the entry from the rebuilt file; its
							// bytes are already in fileBytes, which this mode does not use.
							continue;
						}
						
						// keep the entries of other types in the buffer...
						int	sizeDataArray	= typeHeaderBytes.length + lengthHeaderBytes.length + lineBytes.length;
						// The kept entry is copied with both headers so the result can be written
						// back as a valid file body. Layout: old buffer, type header, length
						// header, payload.
						int	bufferLength	= sizeDataArray + buffer.length;
						byte[]	array	= new byte[bufferLength];
						// copy the old array
						if (buffer.length > 0)
						{
							System.arraycopy(buffer, 0, array, 0, buffer.length);
						}
						// copy the current data
						System.arraycopy(typeHeaderBytes, 0, array, buffer.length, typeHeaderBytes.length);
						System.arraycopy(lengthHeaderBytes, 0, array, typeHeaderBytes.length + buffer.length, lengthHeaderBytes.length);
						System.arraycopy(lineBytes, 0, array, buffer.length + typeHeaderBytes.length + lengthHeaderBytes.length, lineBytes.length);
						buffer	= array;
						
						if ((RMLogger.getInstance().getLogFlags() & RMLogger.DEBUG_CAT_FLOW) != 0)
						{
							RMLogger.getInstance().log(this,
														"Reading file " + this.m_fullPath +
															" removing type " + entryType +
															" but current type is " +
																Integer.parseInt(new String(typeHeaderBytes, "UTF8"), 16),
															RMLogger.DEBUG_CAT_FLOW);
						}
					}
					else if ((entryType & fileEntryType) == fileEntryType)
					{
						// buffer is still empty only before the first match, since every entry's
						// payload holds at least its newline; later matches are ignored.
						if (buffer.length == 0)	// make sure we don't grab duplicates
						{
							buffer	= lineBytes;
							
							if ((RMLogger.getInstance().getLogFlags() & RMLogger.DEBUG_CAT_FLOW) != 0)
							{
								RMLogger.getInstance().log(this,
															"Reading file " + this.m_fullPath +
																" got byte array for expected type " + entryType,
															RMLogger.DEBUG_CAT_FLOW);
							}
						}
						else if ((RMLogger.getInstance().getLogFlags() & RMLogger.DEBUG_CAT_FLOW) != 0)
						{
							RMLogger.getInstance().log(this,
														"Reading file " + this.m_fullPath +
														" expected type " + entryType +
														" but current type is " +
															Integer.parseInt(new String(typeHeaderBytes, "UTF8"), 16),
														RMLogger.DEBUG_CAT_FLOW);
						}
					}
					else
					{
						if ((RMLogger.getInstance().getLogFlags() & RMLogger.DEBUG_CAT_FLOW) != 0)
						{
							RMLogger.getInstance().log(this,
														"Reading file " + this.m_fullPath +
														" expected type " + entryType +
														" but current type is " +
															Integer.parseInt(new String(typeHeaderBytes, "UTF8"), 16),
														RMLogger.DEBUG_CAT_FLOW);
						}
					}
				}
			}
			catch (IOException e)
			{
				if ((RMLogger.getInstance().getLogFlags() & RMLogger.DEBUG_CAT_ERROR) != 0)
				{
					RMLogger.getInstance().log(this,
											"Reading file " + this.m_fullPath + " threw IOException: " + e.getMessage(),
											RMLogger.DEBUG_CAT_ERROR);
				}
				e.printStackTrace();
				return null;
			}
			finally
			{
				closeInputStream();
			}
			
			// once we have read the whole file, compare the checksum
			if (read4remove == false)
			{
				// If the stored checksum cannot be parsed, this stays -1 and is compared as is.
				long	parsedChecksum = -1;
				
				try
				{
					parsedChecksum	= Long.decode("#" + new String(checksumBytes, MainAnchorPoint.getCharset()));
				}
				catch (NumberFormatException e)
				{
					if ((RMLogger.getInstance().getLogFlags() & RMLogger.DEBUG_CAT_ERROR) != 0)
					{
						RMLogger.getInstance().log(this,
													"long failed to decode string",
													RMLogger.DEBUG_CAT_ERROR);
					}
					e.printStackTrace();
				}
				catch (UnsupportedEncodingException e)
				{
					if ((RMLogger.getInstance().getLogFlags() & RMLogger.DEBUG_CAT_ERROR) != 0)
					{
						RMLogger.getInstance().log(this,
													"failed to create string from buffer and charset",
													RMLogger.DEBUG_CAT_ERROR);
					}
					e.printStackTrace();
				}
				
				// Covers only the entry bytes, not the checksum itself, matching what write
				// hashes.
				long calculatedChecksum = CRC32.calculateCRC32(fileBytes);
				
				if (parsedChecksum != calculatedChecksum)
				{
					if ((RMLogger.getInstance().getLogFlags() & RMLogger.DEBUG_CAT_ERROR) != 0)
					{
						RMLogger.getInstance().log(this,
													"Checksum does not match '" + parsedChecksum +
														"' != '" + calculatedChecksum + "'",
													RMLogger.DEBUG_CAT_ERROR);
					}
					return null;
				}
				else if (getFullData)
				{
					return fileBytes;
				}
				else
				{
					return buffer;
				}
			}
			else
			{
				return buffer;
			}
		}
	}
	
	/**
	 * Each type is a separate read that reopens the file and checks the checksum. An element is
	 * null where that read failed; where nothing matched and the checksum held, it is an empty
	 * array.
	 */
	public byte[][] readTypes(int[] entryType)
	{
		byte[][] results = new byte[entryType.length][];
		
		for (int i = 0; i < entryType.length; i++)
		{
			results[i] = read(entryType[i], false, false);
		}
		
		return results;
	}
	
	public byte[] readEntry(int entryType)
	{
		return read(entryType, false, false);
	}
	
	/**
	 * Writes the kept entries to path plus ".tmp", deletes the original, then renames the temp
	 * file into place. A null or empty read result leaves the file untouched and returns true; an
	 * empty result also arises when every entry matches.
	 */
	public synchronized boolean removeEntry(int entryType)
	{
		if ((RMLogger.getInstance().getLogFlags() & RMLogger.DEBUG_CAT_FLOW) != 0)
		{
			RMLogger.getInstance().log(this, "removing entry type: " + entryType, RMLogger.DEBUG_CAT_FLOW);
		}
		boolean	success = false;
		String	fullPath;
		
		// Remove mode skips checksum verification, so a file whose checksum does not match is
		// still rewritten, and the new checksum covers only the kept entries.
		byte[] data = read(entryType, true, false);
		
		if (data == null || data.length <= 0)
		{
			success = true;
		}
		else
		{
			// copy the file name
			fullPath = this.m_fullPath;
			// append the temp extension
			this.m_fullPath = this.m_fullPath + ".tmp";
			
			// write the changes to the temp file
			boolean	written = write(data);

			// create a new File object to delete properly.
			File	fileToDeleteForRename = new File(this.m_fullPath);
			
			// restore the complete file name
			this.m_fullPath = fullPath;
			
			// The original is deleted only after a successful temp write; if either step fails,
			// the temp file is left as it is.
			File	fileToDeleteForWrite = new File(this.m_fullPath);
			
			if (!written || !fileToDeleteForWrite.delete())
			{
				if ((RMLogger.getInstance().getLogFlags() & RMLogger.DEBUG_CAT_ERROR) != 0)
				{
					RMLogger.getInstance().log(this,
												"removeEntry failed to delete the original file",
												RMLogger.DEBUG_CAT_ERROR);
				}
			}
			else
			{
				// success becomes true only when the write, the delete, the rename and any cleanup
				// of a leftover temp file all succeed.
				if (!fileToDeleteForRename.renameTo(fileToDeleteForWrite))
				{				
					// rename the newly-updated file to be the file.
					if ((RMLogger.getInstance().getLogFlags() & RMLogger.DEBUG_CAT_ERROR) != 0)
					{
						RMLogger.getInstance().log(this,
													"removeEntry failed to rename the temp file",
													RMLogger.DEBUG_CAT_ERROR);
					}
				}
				else if (fileToDeleteForRename.exists() && !fileToDeleteForRename.delete())
				{				
					// delete the temp file.  we already renamed it, so it shouldn't exist,
					// but if it is still around, let's get rid of it.
					if ((RMLogger.getInstance().getLogFlags() & RMLogger.DEBUG_CAT_ERROR) != 0)
					{
						RMLogger.getInstance().log(this,
													"removeEntry failed to delete the temp file",
													RMLogger.DEBUG_CAT_ERROR);
					}
				}
				else
				{
					// everything went successfully
					success = written;
				}
			}
		}
		
		return success;
	}
	
	/*
	 * writes the checksum followed by the buffer over the output file.
	 */
	private synchronized boolean write(byte[] buffer)
	{
		if (openOutputStream() == false)
		{
			return false;
		}
		
		try
		{
			// The checksum hex comes first, in the position read expects, and covers only the
			// entry bytes.
			byte[]	checksum	= CRC32.getCRC32PaddedHexString(buffer).getBytes();
			buffer	= UsefulTools.concatenateBuffer(checksum, buffer);
			m_outputStream.write(buffer);
			
			if ((RMLogger.getInstance().getLogFlags() & RMLogger.DEBUG_CAT_FLOW) != 0)
			{
				RMLogger.getInstance().log(this,
											"Output stream successfully wrote data.",
											RMLogger.DEBUG_CAT_FLOW);
			}
		}
		catch (IOException e)
		{
			if ((RMLogger.getInstance().getLogFlags() & RMLogger.DEBUG_CAT_ERROR) != 0)
			{
				RMLogger.getInstance().log(this,
										"Failed to open file " + this.m_fullPath + " for writing\n" +
											e.getMessage() + "\n" + UsefulTools.getExceptionStackTrace(e),
										RMLogger.DEBUG_CAT_ERROR);
			}
			return false;
		}
		finally
		{
			closeOutputStream();
		}
		
		return true;
	}
	
	/**
	 * An empty path is refused before any file access; it stays empty until setFile has run.
	 */
	private synchronized boolean openInputStream()
	{
		if (this.m_fullPath.isEmpty()) {
			RMLogger.getInstance().e(this, "Unable to open File: path name empty ");
			return false;
		}
		
		try {
			m_inputStream = new BufferedInputStream(new FileInputStream(this.m_fullPath));
		} catch (FileNotFoundException e) {
			RMLogger.getInstance().e(this, "Failed to open file " + this.m_fullPath + " for reading.");
			e.printStackTrace();
			return false;
		}

		if ((RMLogger.getInstance().getLogFlags() & RMLogger.DEBUG_CAT_FLOW) != 0) {
			RMLogger.getInstance().log(this, "Input stream is open and ready to read.", RMLogger.DEBUG_CAT_FLOW);
		}

		return true;
	}
	
	/**
	 * The field is cleared only after a successful close; if close fails, the old stream reference
	 * is kept.
	 */
	private synchronized boolean closeInputStream()
	{
		if (m_inputStream == null) {
			return true;
		}
		
		try {
			m_inputStream.close();
		} catch (IOException e) {
			if ((RMLogger.getInstance().getLogFlags() & RMLogger.DEBUG_CAT_ERROR) != 0)
			{
				RMLogger.getInstance().log(this,
											"Failed to close file " + this.m_fullPath + " after reading.",
											RMLogger.DEBUG_CAT_ERROR);
			}
			e.printStackTrace();
			return false;
		}
		
		if ((RMLogger.getInstance().getLogFlags() & RMLogger.DEBUG_CAT_FLOW) != 0)
		{
			RMLogger.getInstance().log(this,
										"Input stream is closed and null.",
										RMLogger.DEBUG_CAT_FLOW);
		}

		m_inputStream = null;

		return true;
	}
	
	/**
	 * Opening the stream already empties the file, before any bytes are written.
	 */
	private synchronized boolean openOutputStream()
	{
		try {
			m_outputStream = new BufferedOutputStream(new FileOutputStream(this.m_fullPath));
		} catch (FileNotFoundException e) {
			if ((RMLogger.getInstance().getLogFlags() & RMLogger.DEBUG_CAT_ERROR) != 0)
			{
				RMLogger.getInstance().log(this,
											"Failed to open file " + this.m_fullPath + " for writing.",
											RMLogger.DEBUG_CAT_ERROR);
			}
			e.printStackTrace();
			return false;
		}

		if ((RMLogger.getInstance().getLogFlags() & RMLogger.DEBUG_CAT_FLOW) != 0)
		{
			RMLogger.getInstance().log(this,
										"Output stream is open and ready to write.",
										RMLogger.DEBUG_CAT_FLOW);
		}

		return true;
	}

	/**
	 * A failed flush is logged, and the close is still attempted in the finally block. Only a
	 * failed close returns false, and the field then keeps the stream.
	 */
	private synchronized boolean closeOutputStream()
	{
		if (m_outputStream == null) {
			return true;
		}
		
		try
		{
			m_outputStream.flush();
		}
		catch (IOException e)
		{
			if ((RMLogger.getInstance().getLogFlags() & RMLogger.DEBUG_CAT_WARN) != 0)
			{
				RMLogger.getInstance().log(this,
											"Failed to flush to file " + this.m_fullPath + " after writing.",
											RMLogger.DEBUG_CAT_WARN);
			}
			e.printStackTrace();
		}
		finally
		{
			try {
				m_outputStream.close();
			} catch (IOException e) {
				if ((RMLogger.getInstance().getLogFlags() & RMLogger.DEBUG_CAT_ERROR) != 0)
				{
					RMLogger.getInstance().log(this,
												"Failed to close file " + this.m_fullPath + " after writing.",
												RMLogger.DEBUG_CAT_ERROR);
				}
				e.printStackTrace();
				return false;
			}
		}
		
		if ((RMLogger.getInstance().getLogFlags() & RMLogger.DEBUG_CAT_FLOW) != 0)
		{
			RMLogger.getInstance().log(this,
										"Output stream is closed and null.",
										RMLogger.DEBUG_CAT_FLOW);
		}

		m_outputStream = null;

		return true;
	}
}

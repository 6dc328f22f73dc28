/*
 * Base for helpers that keep one record per integer type in a serialized file. A write encrypts a
 * string or bytes with the configured public key and replaces that type's entry. read decrypts the
 * entry with the private key and splits the text by the delimiter into fields. Subclasses fix the
 * type, delimiter and expected field count in the constructor and add typed write methods. m_Type
 * can change through setType, so readTypes and any other caller that changes it retarget all later
 * calls. Each operation first points the RMSerialize instance at m_FilePath and m_FileName.
 */
package com.quatelin.mdcclient.permanentstorage.device;

import com.quatelin.mdcclient.anchor.MainAnchorPoint;
import com.quatelin.mdcclient.debug.RMLogger;
import com.quatelin.mdcclient.lib.utils.RMSerialize;
import com.quatelin.mdcclient.lib.utils.RSAEncryptionUtil;
import com.quatelin.mdcclient.lib.utils.StringHelpers;
import com.quatelin.mdcclient.lib.utils.UsefulTools;

import java.io.UnsupportedEncodingException;
import java.util.Arrays;

import javax.crypto.BadPaddingException;

public abstract class SDCardHelper {
	
	protected MainAnchorPoint m_AnchorPt;
	/**
	 * Key of the entry in the serialized file; after setType changes it, every later read, write
	 * or delete uses the new value.
	 */
	protected int m_Type;
	protected String m_FileName, m_FilePath;
	protected char m_Delimeter;
	/**
	 * Expected field count for read. 0 splits with no count check. A positive value splits and
	 * requires exactly that many fields when the delimiter is nonzero. A negative value, or a zero
	 * delimiter with a positive count, yields the whole text as one field.
	 */
	protected int m_NumElements;
	/**
	 * Charset used only in read, to turn decrypted bytes into text.
	 */
	protected String m_Charset;

	public SDCardHelper(MainAnchorPoint anchorPt, String filePath, String fileName, int type, char delimeter, int noOfElems){
		m_AnchorPt = anchorPt;
		m_FileName = fileName;
		m_FilePath = filePath;
		m_Type = type;
		m_Delimeter = delimeter;
		m_NumElements = noOfElems;
		m_Charset = MainAnchorPoint.getCharset();
	}

	/**
	 * Encrypts the string's bytes in blocks with the public key. Unless the encrypted array is the
	 * same object read back for m_Type, the old entry is removed before the new one is appended.
	 * Returns appendEntry's result.
	 */
	synchronized public boolean write(String data){
		RMLogger.getInstance().f(this, "writing message: " + data);
		RMSerialize serialize = RMSerialize.getInstance().setFile(m_FilePath, m_FileName);
		byte original[] = serialize.readEntry(m_Type);
		byte write[] = RSAEncryptionUtil.getInstance().encryptBlocksWithPadding(data.getBytes(), m_AnchorPt.getConfigData().getPublicKey());
		if (original != null && write == original){
			if (((RMLogger.getInstance().getLogFlags() & RMLogger.DEBUG_CAT_FLOW) != 0L))
				RMLogger.getInstance().log(this, "write was called for type "+m_Type + " but the information is the same.", RMLogger.DEBUG_CAT_FLOW);
			return true;
		}else if (write != original){
			if (((RMLogger.getInstance().getLogFlags() & RMLogger.DEBUG_CAT_FLOW) != 0L))
				RMLogger.getInstance().log(this, "write was called for type "+m_Type+ " and the current information needs to be replaced.", RMLogger.DEBUG_CAT_FLOW);
			serialize.removeEntry(m_Type);
		}
		if (((RMLogger.getInstance().getLogFlags() & RMLogger.DEBUG_CAT_FLOW) != 0L))
			RMLogger.getInstance().log(this, "writing type " +m_Type +" to config file.", RMLogger.DEBUG_CAT_FLOW);
		if (serialize.appendEntry(m_Type, write))
			return true;
		else return false;
	}
	
	/**
	 * appends string to file, doesn't save space but good for adding quick entries. delimiters needs to be handled by user
	 * @param data
	 * @return returns true if entry is added
	 */
	synchronized public boolean append(String data){
		RMSerialize serialize = RMSerialize.getInstance().setFile(m_FilePath, m_FileName);
		byte arr[] = RSAEncryptionUtil.getInstance().encryptBlocksWithPadding(data.getBytes(), m_AnchorPt.getConfigData().getPublicKey());
		// Unlike write, no removeEntry call comes first here.
		if (serialize.appendEntry(m_Type, arr)) return true;
		else return false;
	}
	
	/**
	 * Same steps as the String write, but it encrypts the bytes as given and logs each step
	 * through f rather than only when the flow flag is set.
	 */
	synchronized public boolean write(byte data[]){
		RMSerialize serialize = RMSerialize.getInstance().setFile(m_FilePath, m_FileName);
		byte original[] = serialize.readEntry(m_Type);
		byte write[] = RSAEncryptionUtil.getInstance().encryptBlocksWithPadding(data, m_AnchorPt.getConfigData().getPublicKey());
		if (original != null && write == original){
			RMLogger.getInstance().f(this, "write was called for type "+m_Type + " but the information is the same.");
			return true;
		}else if (write != original){
			RMLogger.getInstance().f(this, "write was called for type "+m_Type+ " and the current information needs to be replaced.");
			serialize.removeEntry(m_Type);
		}
		RMLogger.getInstance().f(this, "writing type " +m_Type +" to config file.");
		if (serialize.appendEntry(m_Type, write))
			return true;
		else return false;
	}
	
	/**
	 * Returns null when the entry is missing or empty, fails to decrypt, or does not match
	 * m_NumElements; otherwise returns the decrypted text split according to m_NumElements and
	 * m_Delimeter.
	 */
	public String [] read(){
		RMSerialize serialize = RMSerialize.getInstance().setFile(m_FilePath, m_FileName);
		byte b[] = serialize.readEntry(m_Type);
		if (b == null || b.length == 0){
			RMLogger.getInstance().f(this, "read for type "+m_Type+" returned null or empty.");
			return null;
		}
		
		// drop the trailing byte of the stored entry
		byte cut[] = new byte [b.length - 1];
		System.arraycopy(b, 0, cut, 0, cut.length);
		b = cut;
		// A stored entry of exactly one byte becomes empty here and is treated like a missing one.
		if (b.length == 0) {
			RMLogger.getInstance().w(this, "Message type 0x" + Long.toHexString(m_Type) + " returned null or empty for "+m_FilePath);
			return null;
		}
		String debug;
		try {
			byte name[] = RSAEncryptionUtil.getInstance().decryptDataWithPadding(b, m_AnchorPt.getConfigData().getPrivateKey());
			if (name == null) {
				RMLogger.getInstance().f(this, "read for type " + m_Type + " data is null");
				return null;
			}else RMLogger.getInstance().f(this, "read for type " + m_Type + " data not null");
			debug = new String(name, m_Charset);
		} catch (UnsupportedEncodingException e) {
			RMLogger.getInstance().e(this, "Failed to create new string from byte array");
			e.printStackTrace();
			return null;
		} catch  (BadPaddingException e){
			// On a padding failure the entry for m_Type is removed, so the next read returns null
			// at the emptiness check instead of failing again.
			RMLogger.getInstance().w(this, "caught bad padding exception, removing bad padding");
			e.printStackTrace();
			delete();
			return null;
		} catch (Exception e){
			RMLogger.getInstance().e(this, "Unexpected exception caught\n"+UsefulTools.getExceptionStackTrace(e));
			return null;
		}
			
		RMLogger.getInstance().f(this, "read for type " + m_Type + " m_NumElements="+m_NumElements +";m_Delimeter='"+m_Delimeter + "'");
		if (m_NumElements == 0) {
			return StringHelpers.split(debug, m_Delimeter, false);
		}
		else if (m_Delimeter != 0 && m_NumElements >= 0){
			String settingsData[] = null;

			settingsData = StringHelpers.split(debug, m_Delimeter, false);
			// Example: SettingsHelper expects 3 fields; "a,b" splits into 2, so every slot is
			// logged and the read returns null.
			if (settingsData.length != m_NumElements && m_NumElements > 0){
				RMLogger.getInstance().e(this, "Read returned unexpected message: "+Arrays.toString(b));
				RMLogger.getInstance().e(this, "Expected "+m_NumElements+" number of items but received "+settingsData.length);
				int length = Math.max(settingsData.length,  m_NumElements);
				for (int x = 0; x < length; x++){
					if (x < settingsData.length)
						RMLogger.getInstance().e(this,"settingsData["+x+"]:"+settingsData[x]);
					else RMLogger.getInstance().e(this,"settingsData["+x+"]: null");
				}
				// Only type 2 keeps a non-empty partial split instead of failing.
				if (m_Type == 2){
					if (settingsData.length > 0){
						return settingsData;
					}else return null;
				}else
					return null;
			} else return settingsData;
		}else{
			return new String[]{debug};
		}
	}
	
	/**
	 * Reads each type in turn and keeps only the first field of each; a slot stays null where read
	 * returns null. Afterwards m_Type is left at the last type in the array, or unchanged for an
	 * empty array.
	 */
	public String [] readTypes(int types[]){
		String[] res = new String[types.length];
		for (int type=0;type<types.length;type++){
			setType(types[type]);
			String data[] = read();
			if (data != null)
				res[type] = data[0];
		}
		return res;
	}
	
	/**
	 * Removes the entry for the current m_Type and returns removeEntry's result.
	 */
	public boolean delete(){
		RMLogger.getInstance().e(this, "deleting type " +m_Type);
		RMSerialize serialize = RMSerialize.getInstance().setFile(m_FilePath, m_FileName);
		return serialize.removeEntry(m_Type);
	}
	
	public void setType(int type){
		m_Type = type;
	}
	
	public int getType(){
		return m_Type;
	}
}

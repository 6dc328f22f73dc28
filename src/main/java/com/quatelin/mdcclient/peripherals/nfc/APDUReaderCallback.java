/*
 * Handles Android NFC reader-mode tag discovery. It lists the tag's technologies, and for each of
 * MifareUltralight, MifareClassic and IsoDep that appears it connects, sends a command APDU, logs
 * the reply and closes. Only the IsoDep path reports to the account callback held by
 * AbstractNFCReadHandler. That path selects NfcUtil's application identifier, sends a read
 * command, then passes the select reply's data to NfcUtil.getPaymentCapsuleFromTagData and turns
 * the resulting FareInfo id into an account string or an error code. Every log call first tests a
 * flag on the RMLogger singleton, so message strings are built only when that category is on.
 */
package com.quatelin.mdcclient.peripherals.nfc;

import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.nfc.tech.IsoDep;
import android.nfc.tech.MifareClassic;
import android.nfc.tech.MifareUltralight;

import com.quatelin.mdcclient.debug.RMLogger;
import com.quatelin.mdcclient.lib.utils.UsefulTools;
import com.quatelin.mdcclient.lib.utils.portal.fare.FareInfo;

import java.io.IOException;

import javax.smartcardio.CommandAPDU;
import javax.smartcardio.ResponseAPDU;

/**
 * Used as a reader-mode callback; the constructor hands the account callback to the superclass,
 * which holds it weakly.
 */
public class APDUReaderCallback extends AbstractNFCReadHandler implements NfcAdapter.ReaderCallback {
	@Override
	public void onTagDiscovered(Tag tag) {
		// first, query tag for its supported technologies
		String techlist = new String("");
		String[] techarray = tag.getTechList();
		// Each technology class name is appended after a newline, e.g. NfcA and IsoDep give
		// "\nandroid.nfc.tech.NfcA\nandroid.nfc.tech.IsoDep". The checks below match substrings of
		// this text, so a tag listing several technologies runs several blocks in turn.
		for (String itech:  techarray )
		{
			techlist += "\n" + itech;
		}
        if ((RMLogger.getInstance().getLogFlags() & RMLogger.DEBUG_CAT_INFO) != 0)
            RMLogger.getInstance().log(this, "NFC tag discovered, techlist is: " + techlist, RMLogger.DEBUG_CAT_INFO);

		// Each block closes its tech object in finally, so the next block can connect to the same
		// tag.
		if(techlist.contains("MifareUltralight")) {
			MifareUltralight mul = MifareUltralight.get(tag);
	        try {
	        if ((RMLogger.getInstance().getLogFlags() & RMLogger.DEBUG_CAT_INFO) != 0)
	    		RMLogger.getInstance().log(this, "connecting to MifareUltralight card...", RMLogger.DEBUG_CAT_INFO);
	            mul.connect();
		        if ((RMLogger.getInstance().getLogFlags() & RMLogger.DEBUG_CAT_INFO) != 0)
		    		RMLogger.getInstance().log(this, "connected", RMLogger.DEBUG_CAT_INFO);
	            // The four-argument CommandAPDU is a bare header, here bytes 00 B0 00 01, with no
	            // data and no expected length.
	            CommandAPDU mAPDU = new CommandAPDU(0x00, 0xB0, 0x00, 1);
                if ((RMLogger.getInstance().getLogFlags() & RMLogger.DEBUG_CAT_INFO) != 0)
                    RMLogger.getInstance().log(this, "Sending (hex): " + UsefulTools.ByteArrayToHexString(mAPDU.getBytes()), RMLogger.DEBUG_CAT_INFO);
	            byte[] result = mul.transceive(mAPDU.getBytes());
	            // ResponseAPDU takes the last two bytes as SW1 and SW2 and the rest as data; it
	            // rejects replies shorter than two bytes.
	            ResponseAPDU response = new ResponseAPDU(result);
                if ((RMLogger.getInstance().getLogFlags() & RMLogger.DEBUG_CAT_INFO) != 0)
                    RMLogger.getInstance().log(this, "Received raw result (as hex byte array): " + UsefulTools.ByteArrayToHexString(result), RMLogger.DEBUG_CAT_INFO);
                if ((RMLogger.getInstance().getLogFlags() & RMLogger.DEBUG_CAT_INFO) != 0)
                    RMLogger.getInstance().log(this, "Received raw result (String): " + new String(result), RMLogger.DEBUG_CAT_INFO);
                // SW1 and SW2 are logged in decimal and then in hex, e.g. a 90 00 trailer prints
                // 144|0 and 0x90| 0x0.
                if ((RMLogger.getInstance().getLogFlags() & RMLogger.DEBUG_CAT_INFO) != 0)
                    RMLogger.getInstance().log(this, "SW: " + response.getSW1() + "|" + response.getSW2() + " ... as hex: 0x" + Integer.toHexString(response.getSW1()) + "| 0x" + Integer.toHexString(response.getSW2()), RMLogger.DEBUG_CAT_INFO);
	        } catch (IOException e) {
		        if ((RMLogger.getInstance().getLogFlags() & RMLogger.DEBUG_CAT_ERROR) != 0)
		            RMLogger.getInstance().log(this, "Error communicating with card: " + UsefulTools.getExceptionStackTrace(e), RMLogger.DEBUG_CAT_ERROR);
	        } finally {
	            // Errors from close are ignored because the exchange's outcome has already been
	            // logged.
	            try { mul.close(); } catch (IOException ignored) { }
	        }
		}

		if(techlist.contains("MifareClassic")) {
			MifareClassic mfc = MifareClassic.get(tag);
	        try {
	        if ((RMLogger.getInstance().getLogFlags() & RMLogger.DEBUG_CAT_INFO) != 0)
	    		RMLogger.getInstance().log(this, "connecting to MifareClassic card...", RMLogger.DEBUG_CAT_INFO);
	            mfc.connect();
		        if ((RMLogger.getInstance().getLogFlags() & RMLogger.DEBUG_CAT_INFO) != 0)
		    		RMLogger.getInstance().log(this, "connected", RMLogger.DEBUG_CAT_INFO);
	            // Same header as the Ultralight path but with class byte FF, giving FF B0 00 01.
	            CommandAPDU mAPDU = new CommandAPDU(0xFF, 0xB0, 0x00, 1);
                if ((RMLogger.getInstance().getLogFlags() & RMLogger.DEBUG_CAT_INFO) != 0)
                    RMLogger.getInstance().log(this, "Sending (hex): " + UsefulTools.ByteArrayToHexString(mAPDU.getBytes()), RMLogger.DEBUG_CAT_INFO);
	            byte[] result = mfc.transceive(mAPDU.getBytes());
	            ResponseAPDU response = new ResponseAPDU(result);
                if ((RMLogger.getInstance().getLogFlags() & RMLogger.DEBUG_CAT_INFO) != 0)
                    RMLogger.getInstance().log(this, "Received raw result (as hex byte array): " + UsefulTools.ByteArrayToHexString(result), RMLogger.DEBUG_CAT_INFO);
                if ((RMLogger.getInstance().getLogFlags() & RMLogger.DEBUG_CAT_INFO) != 0)
                    RMLogger.getInstance().log(this, "Received raw result (String): " + new String(result), RMLogger.DEBUG_CAT_INFO);
                if ((RMLogger.getInstance().getLogFlags() & RMLogger.DEBUG_CAT_INFO) != 0)
                    RMLogger.getInstance().log(this, "SW: " + response.getSW1() + "|" + response.getSW2() + " ... as hex: 0x" + Integer.toHexString(response.getSW1()) + "| 0x" + Integer.toHexString(response.getSW2()), RMLogger.DEBUG_CAT_INFO);
	        } catch (IOException e) {
		        if ((RMLogger.getInstance().getLogFlags() & RMLogger.DEBUG_CAT_ERROR) != 0)
		            RMLogger.getInstance().log(this, "Error communicating with card: " + UsefulTools.getExceptionStackTrace(e), RMLogger.DEBUG_CAT_ERROR);
	        } finally {
	            try { mfc.close(); } catch (IOException ignored) { }
	        }
		}
		
		// Only this path reports to mAccountCallback: an account on success, or an AID, payload or
		// communication error.
		if(techlist.contains("IsoDep")) {
			IsoDep isodep = IsoDep.get(tag);
			
	        try {
				isodep.connect();
		        if ((RMLogger.getInstance().getLogFlags() & RMLogger.DEBUG_CAT_INFO) != 0)
		    		RMLogger.getInstance().log(this, "Requesting remote AID: " + NfcUtil.APPLICATION_IDENTIFIER, RMLogger.DEBUG_CAT_INFO);
		        
		        // The five-argument form appends Lc and the data, with no Le byte. If the hex
		        // string converts to 8 bytes, the APDU is 00 A4 04 00 08 followed by those bytes.
		        CommandAPDU mAPDU = new CommandAPDU(0x00, 0xA4, 0x04, 0, UsefulTools.HexStringToByteArray(NfcUtil.APPLICATION_IDENTIFIER));
                if ((RMLogger.getInstance().getLogFlags() & RMLogger.DEBUG_CAT_INFO) != 0)
                    RMLogger.getInstance().log(this, "Sending (hex): " + UsefulTools.ByteArrayToHexString(mAPDU.getBytes()), RMLogger.DEBUG_CAT_INFO);
		        byte[] result = isodep.transceive(mAPDU.getBytes());
		        ResponseAPDU response = new ResponseAPDU(result);
                if ((RMLogger.getInstance().getLogFlags() & RMLogger.DEBUG_CAT_INFO) != 0)
                    RMLogger.getInstance().log(this, "Received raw result (as hex byte array): " + UsefulTools.ByteArrayToHexString(result), RMLogger.DEBUG_CAT_INFO);
                if ((RMLogger.getInstance().getLogFlags() & RMLogger.DEBUG_CAT_INFO) != 0)
                    RMLogger.getInstance().log(this, "SW: " + response.getSW() + " ... as hex: 0x" + Integer.toHexString(response.getSW()), RMLogger.DEBUG_CAT_INFO);
                
                // getSW() joins the status bytes as (SW1 << 8) | SW2, so 90 00 gives 0x9000 and
                // matches SELECT_OK_SW; any other status reports ERROR_AID.
                if(NfcUtil.SELECT_OK_SW == response.getSW()) {
                    if ((RMLogger.getInstance().getLogFlags() & RMLogger.DEBUG_CAT_INFO) != 0)
                        RMLogger.getInstance().log(this, "Received data: " + UsefulTools.ByteArrayToHexString(response.getData()), RMLogger.DEBUG_CAT_INFO);
    	            // Read command header 00 B0 00 00; its reply data is logged as UTF-8 text.
    	            CommandAPDU accountAPDU = new CommandAPDU(0x00, 0xB0, 0x00, 0x00);
    		        byte[] readResult = isodep.transceive(accountAPDU.getBytes());
    		        ResponseAPDU readResponse = new ResponseAPDU(readResult);

    		        if ((RMLogger.getInstance().getLogFlags() & RMLogger.DEBUG_CAT_INFO) != 0)
    		            RMLogger.getInstance().log(this, "Received binary read data: " + new String(readResponse.getData(), "UTF-8"), RMLogger.DEBUG_CAT_INFO);

                    // The payload decoded here is the data of the select reply. Passing false
                    // means the bytes are taken as Base64 text directly, without URL decoding. On
                    // expiry or decode failure the helper calls onReadError with its own code
                    // before returning null.
                    FareInfo paymentCapsuleData = NfcUtil.getPaymentCapsuleFromTagData(response.getData(), mAccountCallback.get(), false);
		            
		            if(null != paymentCapsuleData) {
		    			// Long.toString gives the decimal id, e.g. 1234 becomes "1234", which is
		    			// passed on as the account string.
		    			String accountID = Long.toString(paymentCapsuleData.getId());
		    	        if(null != accountID && accountID.length() > 0)
		    	        	mAccountCallback.get().onAccountReceived(accountID); // notify success
                    }
                    else {
		    	        // error occurred extracting from response data, so do not save account and issue error
		    	        mAccountCallback.get().onReadError(NfcUtil.ERROR_PAYMENT_CAPSULE_DECRYPT); // notify we failed to get data
                    }
		        }
   	            else {
   	        		// select returned a status other than OK -- don't save, issue error
   	        		mAccountCallback.get().onReadError(NfcUtil.ERROR_AID);
   	            }
	        } catch (IOException e) {
		        if ((RMLogger.getInstance().getLogFlags() & RMLogger.DEBUG_CAT_ERROR) != 0)
		            RMLogger.getInstance().log(this, "Error communicating with card: " + UsefulTools.getExceptionStackTrace(e), RMLogger.DEBUG_CAT_ERROR);
		        // A failure in connect or in either transceive ends here and reports
		        // ERROR_COMMUNICATION.
		        mAccountCallback.get().onReadError(NfcUtil.ERROR_COMMUNICATION); // notify the card could not be read
	        } finally {
	            try { isodep.close(); } catch (IOException ignored) { }
	        }
		}						
	}
	
	/**
	 * The caller must keep the handler reachable, because the weak reference's get() returns null
	 * once the handler is collected.
	 */
	public APDUReaderCallback(AccountCallback handler) {
		super(handler);
	}

}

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

public class APDUReaderCallback extends AbstractNFCReadHandler implements NfcAdapter.ReaderCallback {
	@Override
	public void onTagDiscovered(Tag tag) {
		// first, query tag for its supported technologies
		String techlist = new String("");
		String[] techarray = tag.getTechList();
		for (String itech:  techarray )
		{
			techlist += "\n" + itech;
		}
        if ((RMLogger.getInstance().getLogFlags() & 2L) != 0)
            RMLogger.getInstance().log(this, "NFC tag discovered, techlist is: " + techlist, 2L);

		if(techlist.contains("MifareUltralight")) {
			MifareUltralight mul = MifareUltralight.get(tag);
	        try {
	        if ((RMLogger.getInstance().getLogFlags() & 2L) != 0)
	    		RMLogger.getInstance().log(this, "connecting to MifareUltralight card...", 2L);
	            mul.connect();
		        if ((RMLogger.getInstance().getLogFlags() & 2L) != 0)
		    		RMLogger.getInstance().log(this, "connected", 2L);
	            CommandAPDU mAPDU = new CommandAPDU(0x00, 0xB0, 0x00, 1);
                if ((RMLogger.getInstance().getLogFlags() & 2L) != 0)
                    RMLogger.getInstance().log(this, "Sending (hex): " + UsefulTools.ByteArrayToHexString(mAPDU.getBytes()), 2L);
	            byte[] result = mul.transceive(mAPDU.getBytes());
	            ResponseAPDU response = new ResponseAPDU(result);
                if ((RMLogger.getInstance().getLogFlags() & 2L) != 0)
                    RMLogger.getInstance().log(this, "Received raw result (as hex byte array): " + UsefulTools.ByteArrayToHexString(result), 2L);
                if ((RMLogger.getInstance().getLogFlags() & 2L) != 0)
                    RMLogger.getInstance().log(this, "Received raw result (String): " + new String(result), 2L);
                if ((RMLogger.getInstance().getLogFlags() & 2L) != 0)
                    RMLogger.getInstance().log(this, "SW: " + response.getSW1() + "|" + response.getSW2() + " ... as hex: 0x" + Integer.toHexString(response.getSW1()) + "| 0x" + Integer.toHexString(response.getSW2()), 2L);
	        } catch (IOException e) {
		        if ((RMLogger.getInstance().getLogFlags() & 8L) != 0)
		            RMLogger.getInstance().log(this, "Error communicating with card: " + UsefulTools.getExceptionStackTrace(e), 8L);
	        } finally {
	            try { mul.close(); } catch (IOException ignored) { }
	        }
		}

		if(techlist.contains("MifareClassic")) {
			MifareClassic mfc = MifareClassic.get(tag);
	        try {
	        if ((RMLogger.getInstance().getLogFlags() & 2L) != 0)
	    		RMLogger.getInstance().log(this, "connecting to MifareClassic card...", 2L);
	            mfc.connect();
		        if ((RMLogger.getInstance().getLogFlags() & 2L) != 0)
		    		RMLogger.getInstance().log(this, "connected", 2L);
	            CommandAPDU mAPDU = new CommandAPDU(0xFF, 0xB0, 0x00, 1);
                if ((RMLogger.getInstance().getLogFlags() & 2L) != 0)
                    RMLogger.getInstance().log(this, "Sending (hex): " + UsefulTools.ByteArrayToHexString(mAPDU.getBytes()), 2L);
	            byte[] result = mfc.transceive(mAPDU.getBytes());
	            ResponseAPDU response = new ResponseAPDU(result);
                if ((RMLogger.getInstance().getLogFlags() & 2L) != 0)
                    RMLogger.getInstance().log(this, "Received raw result (as hex byte array): " + UsefulTools.ByteArrayToHexString(result), 2L);
                if ((RMLogger.getInstance().getLogFlags() & 2L) != 0)
                    RMLogger.getInstance().log(this, "Received raw result (String): " + new String(result), 2L);
                if ((RMLogger.getInstance().getLogFlags() & 2L) != 0)
                    RMLogger.getInstance().log(this, "SW: " + response.getSW1() + "|" + response.getSW2() + " ... as hex: 0x" + Integer.toHexString(response.getSW1()) + "| 0x" + Integer.toHexString(response.getSW2()), 2L);
	        } catch (IOException e) {
		        if ((RMLogger.getInstance().getLogFlags() & 8L) != 0)
		            RMLogger.getInstance().log(this, "Error communicating with card: " + UsefulTools.getExceptionStackTrace(e), 8L);
	        } finally {
	            try { mfc.close(); } catch (IOException ignored) { }
	        }
		}
		
		if(techlist.contains("IsoDep")) {
			IsoDep isodep = IsoDep.get(tag);
			
	        try {
				isodep.connect();
		        if ((RMLogger.getInstance().getLogFlags() & 2L) != 0)
		    		RMLogger.getInstance().log(this, "Requesting remote AID: " + NfcUtil.APPLICATION_IDENTIFIER, 2L);
		        
		        CommandAPDU mAPDU = new CommandAPDU(0x00, 0xA4, 0x04, 0, UsefulTools.HexStringToByteArray(NfcUtil.APPLICATION_IDENTIFIER));
                if ((RMLogger.getInstance().getLogFlags() & 2L) != 0)
                    RMLogger.getInstance().log(this, "Sending (hex): " + UsefulTools.ByteArrayToHexString(mAPDU.getBytes()), 2L);
		        byte[] result = isodep.transceive(mAPDU.getBytes());
		        ResponseAPDU response = new ResponseAPDU(result);
                if ((RMLogger.getInstance().getLogFlags() & 2L) != 0)
                    RMLogger.getInstance().log(this, "Received raw result (as hex byte array): " + UsefulTools.ByteArrayToHexString(result), 2L);
                if ((RMLogger.getInstance().getLogFlags() & 2L) != 0)
                    RMLogger.getInstance().log(this, "SW: " + response.getSW() + " ... as hex: 0x" + Integer.toHexString(response.getSW()), 2L);
                
                if(NfcUtil.SELECT_OK_SW == response.getSW()) {
                    if ((RMLogger.getInstance().getLogFlags() & 2L) != 0)
                        RMLogger.getInstance().log(this, "Received data: " + UsefulTools.ByteArrayToHexString(response.getData()), 2L);
    	            CommandAPDU accountAPDU = new CommandAPDU(0x00, 0xB0, 0x00, 0x00);
    		        byte[] readResult = isodep.transceive(accountAPDU.getBytes());
    		        ResponseAPDU readResponse = new ResponseAPDU(readResult);

    		        if ((RMLogger.getInstance().getLogFlags() & 2L) != 0)
    		            RMLogger.getInstance().log(this, "Received binary read data: " + new String(readResponse.getData(), "UTF-8"), 2L);

                    FareInfo paymentCapsuleData = NfcUtil.getPaymentCapsuleFromTagData(response.getData(), mAccountCallback.get(), false);
		            
		            if(null != paymentCapsuleData) {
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
		        if ((RMLogger.getInstance().getLogFlags() & 8L) != 0)
		            RMLogger.getInstance().log(this, "Error communicating with card: " + UsefulTools.getExceptionStackTrace(e), 8L);
	        } finally {
	            try { isodep.close(); } catch (IOException ignored) { }
	        }
		}						
	}
	
	public APDUReaderCallback(AccountCallback handler) {
		super(handler);
	}

}

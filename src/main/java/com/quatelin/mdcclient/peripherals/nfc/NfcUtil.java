/*
 * Shared NFC constants and payload decoding. It defines the error codes passed to
 * AccountCallback.onReadError, the application identifier and status word for the SELECT exchange,
 * and a helper that turns tag bytes into a FareInfo. The helper decodes the bytes either directly
 * or after two URL-decoding passes, then checks the expiration date. On any failure it reports an
 * error code through the given callback and returns null, so callers get either an unexpired
 * FareInfo or null.
 */
package com.quatelin.mdcclient.peripherals.nfc;

import android.net.Uri;

import com.quatelin.mdcclient.debug.RMLogger;
import com.quatelin.mdcclient.lib.utils.UsefulTools;
import com.quatelin.mdcclient.lib.utils.portal.fare.FareInfo;
import com.quatelin.mdcclient.lib.utils.portal.fare.FareInfoBridgeException;
import com.quatelin.mdcclient.lib.utils.portal.fare.FareInfoChecksumMismatchException;
import com.quatelin.mdcclient.lib.utils.portal.fare.FareInfoInvalidFormatException;

public class NfcUtil {
    public static final int ERROR_EXPIRED = 1;
    public static final int ERROR_PAYMENT_CAPSULE_DECRYPT = 2;
    public static final int ERROR_INVALID_ACCOUNT = 3;
    public static final int ERROR_COMMUNICATION = 4;
    public static final int ERROR_NO_PAYMENTS = 5;
    public static final int ERROR_CARD_FORMAT = 6;
    public static final int ERROR_EXPIRATION = 7;
    public static final int ERROR_AID = 0;
    public static final String APPLICATION_IDENTIFIER = "4111111111111111";
    public static final byte[] APDU_C_SELECT = new byte[] { (byte) 0x00, (byte) 0xA4, 0x04, 0x00, (byte) 0x0A }; // select APDU header

    /** Status word of an OK response to a select APDU */
    public static final int SELECT_OK_SW = 0x9000;

    /**
     * callback must be non-null whenever a failure path runs, since every error branch calls it
     * before null is returned.
     */
    public static FareInfo getPaymentCapsuleFromTagData(byte[] data, AccountCallback callback, boolean URLEncodePayload) {
    	FareInfo paymentCapsuleData = new FareInfo();
        String decodedDataPerPayload = null;
		try {
	        if ((RMLogger.getInstance().getLogFlags() & RMLogger.DEBUG_CAT_INFO) != 0)
	            RMLogger.getInstance().log(NfcUtil.class, "full payment capsule data: " + data, RMLogger.DEBUG_CAT_INFO);
	        
	        // With false, the bytes are decoded with the platform default charset and handed
	        // straight to FareInfo. With true, they are read as UTF-8 and URL-decoded twice.
	        if(!URLEncodePayload) { // decrypt encoded payload directly from tag data
		        paymentCapsuleData.initFareInfoFromBase64EncodedEncryptedBytes(new String(data));
	        }
	        else { // get payment capsule from URL-encoded payload from tag data
	        	String decodedData = Uri.decode(new String(data, "UTF-8"));
		        if ((RMLogger.getInstance().getLogFlags() & RMLogger.DEBUG_CAT_INFO) != 0)
		            RMLogger.getInstance().log(NfcUtil.class, "first URL decode: " + decodedData, RMLogger.DEBUG_CAT_INFO);
				// The second pass undoes double encoding: "%253D" becomes "%3D" after the first
				// pass and "=" after this one.
				decodedDataPerPayload = Uri.decode(decodedData);
		        if ((RMLogger.getInstance().getLogFlags() & RMLogger.DEBUG_CAT_INFO) != 0)
		            RMLogger.getInstance().log(NfcUtil.class, "second URL decode before scrape: " + decodedDataPerPayload, RMLogger.DEBUG_CAT_INFO);
	
        		// strip the purchase flag from the payload
        		if(decodedDataPerPayload.contains("&purchase=true")) 
					decodedDataPerPayload = decodedDataPerPayload.substring(0, decodedDataPerPayload.indexOf("&purchase"));
		        // By this point, if "&purchase=true" appeared, everything from the first
		        // "&purchase" onward has been cut, e.g. "abc=&purchase=true" leaves "abc=".
		        if ((RMLogger.getInstance().getLogFlags() & RMLogger.DEBUG_CAT_INFO) != 0)
		            RMLogger.getInstance().log(NfcUtil.class, "second URL decode: " + decodedDataPerPayload, RMLogger.DEBUG_CAT_INFO);
        		
        		paymentCapsuleData.initFareInfoFromBase64EncodedEncryptedBytes(new String(decodedDataPerPayload));
	        }
	        
	        if ((RMLogger.getInstance().getLogFlags() & RMLogger.DEBUG_CAT_INFO) != 0)
	            RMLogger.getInstance().log(NfcUtil.class, "full decoded payment capsule data: " + paymentCapsuleData, RMLogger.DEBUG_CAT_INFO);

	        // An expiration strictly before now counts as expired, so a date equal to the current
	        // millisecond still passes. A null date throws here and is handled by the general
	        // catch.
	        if(paymentCapsuleData.getExpirationDate().getTime() < System.currentTimeMillis()) {
        		// the payment capsule has expired -- expire it and don't save
				callback.onReadError(com.quatelin.mdcclient.peripherals.nfc.NfcUtil.ERROR_EXPIRATION);
				// Setting null and falling through to the final return yields null after the error
				// has been reported.
				paymentCapsuleData = null;
	        }
	        else {
    	        if ((RMLogger.getInstance().getLogFlags() & RMLogger.DEBUG_CAT_INFO) != 0)
    	            RMLogger.getInstance().log(NfcUtil.class, "paymentCapsuleData.getId(): " + paymentCapsuleData.getId(), RMLogger.DEBUG_CAT_INFO);
    	        return paymentCapsuleData; // payment capsule OK, return it
	        }
		} catch (FareInfoChecksumMismatchException e) {
			callback.onReadError(com.quatelin.mdcclient.peripherals.nfc.NfcUtil.ERROR_PAYMENT_CAPSULE_DECRYPT);
			paymentCapsuleData = null;
	        if ((RMLogger.getInstance().getLogFlags() & RMLogger.DEBUG_CAT_INFO) != 0)
	            RMLogger.getInstance().log(NfcUtil.class, "Error decrypting FareInfo payment capsule: " + UsefulTools.getExceptionStackTrace(e), RMLogger.DEBUG_CAT_INFO);
		} catch (FareInfoInvalidFormatException e) {
			callback.onReadError(com.quatelin.mdcclient.peripherals.nfc.NfcUtil.ERROR_PAYMENT_CAPSULE_DECRYPT);
			paymentCapsuleData = null;
	        if ((RMLogger.getInstance().getLogFlags() & RMLogger.DEBUG_CAT_INFO) != 0)
	            RMLogger.getInstance().log(NfcUtil.class, "Error decrypting FareInfo payment capsule: " + UsefulTools.getExceptionStackTrace(e), RMLogger.DEBUG_CAT_INFO);
		} catch (FareInfoBridgeException e) {
			callback.onReadError(com.quatelin.mdcclient.peripherals.nfc.NfcUtil.ERROR_PAYMENT_CAPSULE_DECRYPT);
			paymentCapsuleData = null;
	        if ((RMLogger.getInstance().getLogFlags() & RMLogger.DEBUG_CAT_INFO) != 0)
	            RMLogger.getInstance().log(NfcUtil.class, "Error decrypting FareInfo payment capsule: " + UsefulTools.getExceptionStackTrace(e), RMLogger.DEBUG_CAT_INFO);
		} catch (Exception e) {
			callback.onReadError(com.quatelin.mdcclient.peripherals.nfc.NfcUtil.ERROR_PAYMENT_CAPSULE_DECRYPT);
			paymentCapsuleData = null;
	        if ((RMLogger.getInstance().getLogFlags() & RMLogger.DEBUG_CAT_INFO) != 0)
	            RMLogger.getInstance().log(NfcUtil.class, "Error decrypting FareInfo payment capsule: " + UsefulTools.getExceptionStackTrace(e), RMLogger.DEBUG_CAT_INFO);
		}
		
        // Reached only after a failure has already been reported through callback.
        return null; // payment capsule not ok, so don't return anything
    }

}

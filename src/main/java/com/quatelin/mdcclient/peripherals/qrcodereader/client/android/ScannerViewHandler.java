/*
 * Decodes camera frames for barcodes with ZXing and shows a dismissable dialog when one is found.
 * decode can be called from many threads at once, because the preview callback starts a thread per
 * frame. tryStartDecoding lets only one call through at a time, and frames that arrive meanwhile
 * are dropped. After a hit the flag stays set until the dialog is dismissed, so scanning pauses
 * while the dialog is up; after a miss decode clears it at once.
 */
package com.quatelin.mdcclient.peripherals.qrcodereader.client.android;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;

import com.quatelin.mdcclient.R;
import com.quatelin.mdcclient.debug.RMLogger;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;

import java.util.Collection;
import java.util.EnumMap;
import java.util.EnumSet;
import java.util.Map;

public class ScannerViewHandler
{
	private Activity mActivity;
	private View mView;
	private Dialog mDialog;
    private MultiFormatReader multiFormatReader;
    private final Map<DecodeHintType,Object> hints;
    private Collection<BarcodeFormat> decodeFormats;
    private PlanarYUVLuminanceSource source;
    private BinaryBitmap bitmap;
    private Result rawResult;
    /**
     * Set in tryStartDecoding and cleared after a miss or in the dismiss listener; volatile so a
     * clear made on the UI thread is seen by frame threads.
     */
    private volatile boolean isDecoding;
	
    public ScannerViewHandler(Activity activity)
    {
		this.mActivity = activity;
		// initialize decoders
        multiFormatReader = new MultiFormatReader();
        hints = new EnumMap<DecodeHintType,Object>(DecodeHintType.class);
        // Because this is null, the branch below always runs, limiting the reader to the union of
        // six format groups.
        decodeFormats = null; // scan all formats
        // If nothing set, scan all formats
        if (decodeFormats == null || decodeFormats.isEmpty() ) {
            decodeFormats = EnumSet.noneOf(BarcodeFormat.class);
            decodeFormats.addAll(DecodeFormatManager.PRODUCT_FORMATS);
            decodeFormats.addAll(DecodeFormatManager.INDUSTRIAL_FORMATS);
            decodeFormats.addAll(DecodeFormatManager.QR_CODE_FORMATS);
            decodeFormats.addAll(DecodeFormatManager.DATA_MATRIX_FORMATS);
            decodeFormats.addAll(DecodeFormatManager.AZTEC_FORMATS);
            decodeFormats.addAll(DecodeFormatManager.PDF417_FORMATS);
        }
        hints.put(DecodeHintType.POSSIBLE_FORMATS, decodeFormats);
        multiFormatReader.setHints(hints);
    }

    public void decode(final byte[] data, final int width, final int height) 
    {
    	// False while an earlier frame or its dialog is still in progress, in which case this
    	// frame is discarded unread.
    	if(tryStartDecoding())
    	{
    		long start = System.currentTimeMillis();
    		// No crop: left 0, top 0, full width and height, and no horizontal reversal, so
    		// luminance comes from the first width*height bytes.
    		source = new PlanarYUVLuminanceSource(data, width, height, 0, 0, width, height, false);
	        if(source != null) 
	    	{
	        	bitmap = new BinaryBitmap(new HybridBinarizer(source));
	            try 
	            {
	                // A ReaderException only means no barcode in this frame; rawResult is left as
	                // it was, null on this path, so the miss branch runs.
	                rawResult = multiFormatReader.decodeWithState(bitmap);
	            } 
	            catch (ReaderException re) 
	            {
	            } 
	            finally 
	            {
	            	// Reset in finally so state held by decodeWithState does not carry over to the
	            	// next frame, hit or miss.
	            	multiFormatReader.reset();
            	}
	    	}
	        	
    		if (rawResult != null)
    		{
    			// The time includes building the source and binarizing, since start was taken
    			// before both.
    			Log.d("ScannerViewHandler", "Found barcode in " + (System.currentTimeMillis() - start) + " ms");
    			RMLogger.getInstance().f(this, "calling on on UiThread");
	        	mActivity.runOnUiThread(new Runnable()
				{
					public void run() 
					{
				        mDialog = new Dialog(mActivity, R.style.CustomDialog);
				        mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
						mView = View.inflate(mActivity, R.layout.dialog_base, null);
						mDialog.setContentView(mView);
						// Back key, a touch outside and the Dismiss button all reach the dismiss
						// listener, since Dialog.cancel also dismisses.
						mDialog.setCancelable(true);
						mDialog.setCanceledOnTouchOutside(true);
						((Button)mView.findViewById(R.id.button1)).setText("Dismiss");
						mView.findViewById(R.id.button1).setVisibility(View.VISIBLE);
						((Button)mView.findViewById(R.id.button1)).setOnClickListener(new View.OnClickListener()
						{
							public void onClick(View v) 
							{
								mDialog.cancel();
							}
						});
	            		mDialog.show();
	            		mDialog.setOnDismissListener(new DialogInterface.OnDismissListener()
	            		{
	            			public void onDismiss(DialogInterface dialog)
	            			{
	            				mDialog = null;
	            				rawResult = null;
	            				source = null;
	                			bitmap = null;
	            				// Clearing the flag here is what resumes scanning.
	            				isDecoding = false;
	            			}
						});
					}
				});
	    	}
	    	else
	    	{
    			// Miss path: drops the per-frame objects and reopens the gate for the next frame.
    			rawResult = null;
    			source = null;
    			bitmap = null;
	    		isDecoding = false;
	    	}
    	}
	}

    /**
     * Synchronized so the check and the set act as one step and two threads can't both see false
     * and both start.
     */
    private synchronized boolean tryStartDecoding()
    {
    	if (isDecoding)
    	{
    		return false;
    	}
    	isDecoding = true;
    	return true;
    }
}

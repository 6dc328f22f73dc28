/*
 * A SurfaceView over the bottom-right quarter of the screen that runs a USB camera preview and
 * feeds its frames to the barcode decoder. The camera exists only between surfaceCreated and
 * surfaceDestroyed. On creation it is opened, a preview size is picked from its reported list, the
 * display is attached and a PreviewCallback built with that size is registered; on destruction it
 * is released.
 */
package com.quatelin.mdcclient.peripherals.usb;

import android.app.Activity;
import android.graphics.Point;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.util.Log;
import android.view.Gravity;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.FrameLayout;

import com.quatelin.mdcclient.peripherals.qrcodereader.QRScanViewHandler;
import com.quatelin.mdcclient.peripherals.qrcodereader.client.android.camera.PreviewCallback;

public class ExternalCameraSurface extends SurfaceView implements SurfaceHolder.Callback 
{
	private Activity mActivity;
	private final SurfaceHolder surfaceHolder;
	private PreviewCallback mPreviewCallback;
	private UVCCamera mUVCCamera;
    private UsbDevice mDevice;
    private UsbDeviceConnection mConnection;
    private Point largestSize;
    private String formats;
    private String fulltext;
    
	public ExternalCameraSurface(Activity act, UsbDevice device, UsbDeviceConnection connection)
	{
		super(act);
		this.mActivity = act;
		this.mDevice = device;
		this.mConnection = connection;
		
		// Half the display's width and height, anchored bottom-right inside a FrameLayout parent.
		setLayoutParams(new FrameLayout.LayoutParams(mActivity.getWindowManager().getDefaultDisplay().getWidth()/2, mActivity.getWindowManager().getDefaultDisplay().getHeight()/2, Gravity.BOTTOM|Gravity.RIGHT));
		setFocusable(true);
		setFocusableInTouchMode(true);
		setEnabled(true);
		setClickable(false);
		setLongClickable(false);
		setZOrderMediaOverlay(true);
		setWillNotCacheDrawing(false);
		setScrollContainer(true);

        // Install a SurfaceHolder.Callback so we get notified when the
        // underlying surface is created and destroyed.
        surfaceHolder = getHolder();
        surfaceHolder.addCallback(this);
	}

	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) 
	{
		Log.e("ExternalCameraSurface", "ExternalCameraSurface changed");
	}

	public void surfaceCreated(final SurfaceHolder holder) 
	{
		mUVCCamera = new UVCCamera(mDevice, mConnection);
		mUVCCamera.open(mDevice);
        fulltext = mUVCCamera.getSupportedSize();
        // Keeps the text between the second '[' and the next ']', a comma-separated list of quoted
        // sizes.
        formats = fulltext.split("\\[")[2].split("\\]")[0];
        Log.e("ExternalCameraSurface", "formats: " + formats);
        largestSize = new Point();
        // pick the largest supported size with a height of at most 720
        for(String format : formats.split(","))
        {
        	// For an entry "640x480" in quotes, height is the text after 'x' up to the closing
        	// quote, 480, and width the text between the opening quote and 'x', 640.
        	int height = Integer.parseInt(format.split("x")[1].split("\"")[0]);
        	int width = Integer.parseInt(format.split("x")[0].split("\"")[1]);
        	
        	// An entry wins only if its height is at most 720 and neither side is below the
        	// current best; from 640x480, 1280x720 and 1920x1080 this picks 1280x720. If nothing
        	// qualifies the size stays 0x0 and PreviewCallback skips every frame.
        	if(height <= 720 && height >= largestSize.y && width >= largestSize.x)
        	{
        		largestSize.x = width;
        		largestSize.y = height;
        	}
        }
        try 
	    {
	        mUVCCamera.setPreviewSize(largestSize.x, largestSize.y, 0);
	    } 
	    catch (final Exception e) 
	    {
	        Log.e("ExternalCameraSurface", "can't set previewsize: " + e.toString());
	        // Released and nulled here, so the null check below skips starting the preview.
	        mUVCCamera.destroy();
	        mUVCCamera = null;
	    }
	    Log.e("ExternalCameraSurface", "Current camera resolution: " + largestSize.x + "x" + largestSize.y);
		try
		{
			mUVCCamera.setPreviewDisplay(holder);
		}
		catch(Exception e)
		{
			Log.e("ExternalCameraSurface", "failed to set display or start preview: " + e.toString());
		}
		Log.e("ExternalCameraSurface", "ExternalCameraSurface created");
		// Created even if the camera failed, so the scanner view still receives a resolution.
		mPreviewCallback = new PreviewCallback(largestSize.x, largestSize.y);
		QRScanViewHandler.getInstance().getScannerView().setCameraResolution(largestSize.x, largestSize.y);
		if (mUVCCamera != null) 
		{
			mUVCCamera.startPreview(mActivity);
			Log.e("ExternalCameraSurface", "started previewing");
			// Frames now go to PreviewCallback.onFrame, which copies each buffer and decodes it on
			// a new thread.
			mUVCCamera.setFrameCallback(mPreviewCallback, 5);
		}
	}

	public void surfaceDestroyed(SurfaceHolder holder) 
	{
		Log.e("ExternalCameraSurface", "ExternalCameraSurface destroyed");
		if (mUVCCamera != null) 
		{
			// Nulled so a later surfaceCreated opens a fresh instance.
			mUVCCamera.destroy();
			mUVCCamera = null;
		}
	}
}

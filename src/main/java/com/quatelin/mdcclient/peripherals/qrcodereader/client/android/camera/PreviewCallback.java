package com.quatelin.mdcclient.peripherals.qrcodereader.client.android.camera;

import android.hardware.Camera;
import android.util.Log;

import com.quatelin.mdcclient.peripherals.qrcodereader.QRScanViewHandler;
import com.quatelin.mdcclient.peripherals.usb.IFrameCallback;

import java.nio.ByteBuffer;

/**
 * Forwards frames from either the Android camera or the USB frame callback to the scanner's decode
 * handler.
 */
public class PreviewCallback implements Camera.PreviewCallback, IFrameCallback
{
	private int width, height;
	
	public PreviewCallback(int width, int height)
	{
		this.width = width;
		this.height = height;
	}
    /**
     * Called for each preview frame; the frame is decoded on a background thread.
     *
     * @param data The contents of the preview frame.
     * @param camera The Camera service object.
     */
	@Override
	public void onPreviewFrame(final byte[] data, Camera camera) 
	{
		// A zero width or height means the resolution is unknown, so the frame is logged and
		// dropped.
		if (this.width != 0 && this.height != 0) 
		{
			// Each frame gets its own thread. The handler drops frames while an earlier decode is
			// still running.
			new Thread(new Runnable()
			{
				public void run() 
				{
					QRScanViewHandler.getInstance().getScannerView().getScannerViewHandler().decode(data, PreviewCallback.this.width, PreviewCallback.this.height);
				}
			}).start();
		} 
		else 
		{
			Log.d("PreviewCallback", "Got preview callback, but no handler or resolution available");
		}
	}
	
	public void onFrame(ByteBuffer frame)
	{
		// Copies the bytes from position to limit, which leaves the buffer fully read. No Camera
		// exists on this path, so null is passed.
		byte[] newdata = new byte[frame.remaining()];
		frame.get(newdata);
		onPreviewFrame(newdata, null);
	}
}

// Stand-in for UVCCamera, the wrapper of a native USB Video Class camera driver (a USB camera device).
// It reads the frame sizes from the camera's USB descriptors; it streams no video, as isochronous video
// transfer needs the native driver, so the frame callback gets no frames.
package com.quatelin.mdcclient.peripherals.usb;

import android.app.Activity;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.view.SurfaceHolder;

import java.util.LinkedHashSet;
import java.util.Set;

public class UVCCamera
{
	private UsbDeviceConnection m_connection;
	private final Set<String> m_sizes = new LinkedHashSet<>();

	public UVCCamera(UsbDevice device, UsbDeviceConnection connection)
	{
		m_connection = connection;
	}

	/** Reads the "WxH" sizes of the frame descriptors (uncompressed, MJPEG, frame based) of the streaming interfaces. */
	public void open(UsbDevice device)
	{
		byte[] d = m_connection.getRawDescriptors();
		boolean streaming = false;
		for (int i = 0; d != null && i + 1 < d.length && d[i] != 0; i += d[i] & 0xFF)
		{
			if (d[i + 1] == 0x04 && i + 6 < d.length) // interface: video class, streaming subclass
				streaming = d[i + 5] == 0x0E && d[i + 6] == 0x02;
			else if (streaming && d[i + 1] == 0x24 && i + 8 < d.length && (d[i + 2] == 0x05 || d[i + 2] == 0x07 || d[i + 2] == 0x11))
				m_sizes.add(word(d, i + 5) + "x" + word(d, i + 7));
		}
	}

	private static int word(byte[] d, int at)
	{
		return (d[at] & 0xFF) | (d[at + 1] & 0xFF) << 8;
	}

	/** JSON: {"formats":[{"size":["640x480",...]}]}. */
	public String getSupportedSize()
	{
		StringBuilder sb = new StringBuilder();
		for (String s : m_sizes)
			sb.append(sb.length() == 0 ? "\"" : ",\"").append(s).append('"');
		return "{\"formats\":[{\"size\":[" + sb + "]}]}";
	}

	/** @throws IllegalArgumentException when the camera has no such frame size */
	public void setPreviewSize(int width, int height, int mode)
	{
		if (!m_sizes.contains(width + "x" + height))
			throw new IllegalArgumentException("Unsupported preview size " + width + "x" + height);
	}

	/** No video without the native driver: nothing is drawn on holder. */
	public void setPreviewDisplay(SurfaceHolder holder)
	{
	}

	/** No video without the native driver: callback gets no frames. */
	public void setFrameCallback(IFrameCallback callback, int pixelFormat)
	{
	}

	public void startPreview(Activity activity)
	{
	}

	public void destroy()
	{
		m_connection = null;
		m_sizes.clear();
	}
}

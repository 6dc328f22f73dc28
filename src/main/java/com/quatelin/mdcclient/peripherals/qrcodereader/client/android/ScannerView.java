package com.quatelin.mdcclient.peripherals.qrcodereader.client.android;

import android.app.Activity;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.View;

/**
 * The view laid over the camera surface: it owns the handler that decodes the preview frames, and
 * frames the camera picture (the bottom-right quarter, as InternalCameraSurface places it) at the
 * camera's aspect ratio once the resolution is known.
 */
public class ScannerView extends View
{
	private final ScannerViewHandler m_Handler;
	private final Paint m_Paint = new Paint();
	private int m_CameraWidth;
	private int m_CameraHeight;

	public ScannerView(Activity activity)
	{
		super(activity);
		m_Handler = new ScannerViewHandler(activity);
		m_Paint.setColor(Color.GREEN);
		m_Paint.setStyle(Paint.Style.STROKE);
		m_Paint.setStrokeWidth(4);
	}

	public void setCameraResolution(int width, int height)
	{
		m_CameraWidth = width;
		m_CameraHeight = height;
		postInvalidate();
	}

	public ScannerViewHandler getScannerViewHandler()
	{
		return m_Handler;
	}

	@Override
	protected void onDraw(Canvas canvas)
	{
		if (m_CameraWidth == 0 || m_CameraHeight == 0)
			return;
		int w = getWidth() / 2, h = getHeight() / 2;
		int fw = Math.min(w, h * m_CameraWidth / m_CameraHeight), fh = fw * m_CameraHeight / m_CameraWidth;
		canvas.drawRect(w + (w - fw) / 2, h + (h - fh) / 2, w + (w + fw) / 2, h + (h + fh) / 2, m_Paint);
	}
}

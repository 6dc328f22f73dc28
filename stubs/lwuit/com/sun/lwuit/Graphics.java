// Stand-in for LWUIT's com.sun.lwuit.Graphics: draws on an android.graphics.Canvas (the
// AndroidView bitmap) at a translation, with a colour and an alpha.
package com.sun.lwuit;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;

public class Graphics {
	protected Canvas m_Canvas;
	private final Paint m_Paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private int m_Color;
	private int m_Alpha = 255;
	private int m_Tx, m_Ty;

	/** The colour is RGB; any alpha byte passed in is dropped. */
	public void setColor(int rgb) {
		m_Color = rgb & 0xFFFFFF;
	}

	public void setAlpha(int a) {
		m_Alpha = a;
	}

	public void translate(int x, int y) {
		m_Tx += x;
		m_Ty += y;
	}

	public void fillRect(int x, int y, int w, int h) {
		fillRect(x, y, w, h, (byte) m_Alpha);
	}

	public void fillRect(int x, int y, int w, int h, byte alpha) {
		if (m_Canvas != null && w > 0 && h > 0) {
			m_Canvas.drawRect(m_Tx + x, m_Ty + y, m_Tx + x + w, m_Ty + y + h, paint(alpha & 0xFF));
		}
	}

	public void fillRoundRect(int x, int y, int w, int h, int arcW, int arcH) {
		if (m_Canvas != null && w > 0 && h > 0) {
			m_Canvas.drawRoundRect(new RectF(m_Tx + x, m_Ty + y, m_Tx + x + w, m_Ty + y + h), arcW / 2f, arcH / 2f, paint(m_Alpha));
		}
	}

	public void drawImage(Image img, int x, int y) {
		if (img != null) {
			drawImage(img, x, y, img.getWidth(), img.getHeight());
		}
	}

	void drawImage(Image img, int x, int y, int w, int h) {
		if (m_Canvas != null && img != null) {
			m_Canvas.drawBitmap(img.m_Bitmap, null, new Rect(m_Tx + x, m_Ty + y, m_Tx + x + w, m_Ty + y + h), paint(m_Alpha));
		}
	}

	/** Draws s with its top at y in the current colour. */
	void drawString(String s, int x, int y, Font f) {
		if (m_Canvas != null) {
			Paint p = f.m_Paint;
			p.setColor(0xFF000000 | m_Color);
			p.setAlpha(m_Alpha);
			m_Canvas.drawText(s, m_Tx + x, m_Ty + y - p.getFontMetricsInt().ascent, p);
		}
	}

	/** Limits painting to the given area until unclip. */
	void clip(int x, int y, int w, int h) {
		if (m_Canvas != null) {
			m_Canvas.save();
			m_Canvas.clipRect(m_Tx + x, m_Ty + y, m_Tx + x + w, m_Ty + y + h);
		}
	}

	void unclip() {
		if (m_Canvas != null) {
			m_Canvas.restore();
		}
	}

	private Paint paint(int alpha) {
		m_Paint.setColor(0xFF000000 | m_Color);
		m_Paint.setAlpha(alpha);
		return m_Paint;
	}
}

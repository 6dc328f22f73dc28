// Stand-in for the Image of the LWUIT Android port (com.sun.lwuit.Image): an android Bitmap.
package com.sun.lwuit;

import java.io.IOException;
import java.io.InputStream;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

public class Image {
	final Bitmap m_Bitmap;

	private Image(Bitmap b) {
		m_Bitmap = b;
	}

	/** Loads an image from the class path, for example "/dot_red.png". */
	public static Image createImage(String path) throws IOException {
		InputStream in = Image.class.getResourceAsStream(path);
		if (in == null) {
			throw new IOException("no image " + path);
		}
		try {
			return createImage(in);
		} finally {
			in.close();
		}
	}

	public static Image createImage(InputStream in) throws IOException {
		Bitmap b = BitmapFactory.decodeStream(in);
		if (b == null) {
			throw new IOException("not an image");
		}
		return new Image(b);
	}

	/** The generic fallback icon: a blank 1x1 image, whatever the id. */
	public static Image createImage(int id) {
		return new Image(Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888));
	}

	/** A copy scaled to the given height, keeping the aspect ratio. */
	public Image scaledHeight(int h) {
		return new Image(Bitmap.createScaledBitmap(m_Bitmap, Math.max(1, getWidth() * h / Math.max(1, getHeight())), Math.max(1, h), true));
	}

	int getWidth() {
		return m_Bitmap.getWidth();
	}

	int getHeight() {
		return m_Bitmap.getHeight();
	}
}

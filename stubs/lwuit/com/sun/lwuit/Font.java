// Stand-in for the Font of the LWUIT Android port (com.sun.lwuit.Font): system fonts only, drawn
// with an android.graphics.Paint. Sizes: SIZE_SMALL/MEDIUM/LARGE are 14/18/24 dp; the "Size"
// factories take a size in dp (0 means medium), the "Scaled" ones a size constant or a factor
// of the medium size.
package com.sun.lwuit;

import android.graphics.Paint;
import android.graphics.Typeface;

public class Font {
	public static final int FACE_SYSTEM = 0;
	public static final int FACE_PROPORTIONAL = 64;
	public static final int STYLE_PLAIN = 0;
	public static final int STYLE_BOLD = 1;
	public static final int SIZE_MEDIUM = 0;
	public static final int SIZE_SMALL = 8;
	public static final int SIZE_LARGE = 16;
	private static final float MEDIUM_DP = 18;

	final Paint m_Paint = new Paint(Paint.ANTI_ALIAS_FLAG);

	private Font(int face, int style, float dp) {
		m_Paint.setTypeface(Typeface.create(face == FACE_PROPORTIONAL ? Typeface.SANS_SERIF : Typeface.DEFAULT, style & 3));
		m_Paint.setTextSize(Math.max(1, dp) * android.content.res.Resources.getSystem().getDisplayMetrics().density);
	}

	public static Font createSystemFontScaled(int face, int style, int size) {
		return new Font(face, style, size == SIZE_SMALL ? 14 : size == SIZE_LARGE ? 24 : MEDIUM_DP);
	}

	public static Font createSystemFontScaled(int face, int style, float scale) {
		return new Font(face, style, MEDIUM_DP * scale);
	}

	public static Font createSystemFontSize(int face, int style, int size) {
		return createSystemFontSize(face, style, (float) size);
	}

	public static Font createSystemFontSize(int face, int style, float size) {
		return new Font(face, style, size > 0 ? size : MEDIUM_DP);
	}

	public static Font createDefaultSystemFont(int face, int style) {
		return new Font(face, style, MEDIUM_DP);
	}

	public int charWidth(char c) {
		return stringWidth(String.valueOf(c));
	}

	int stringWidth(String s) {
		return (int) Math.ceil(m_Paint.measureText(s));
	}

	public int getHeight() {
		Paint.FontMetricsInt m = m_Paint.getFontMetricsInt();
		return m.descent - m.ascent;
	}
}

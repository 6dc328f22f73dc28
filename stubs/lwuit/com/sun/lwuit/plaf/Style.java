// Stand-in for LWUIT's com.sun.lwuit.plaf.Style: colours, font, alignment, background image,
// border and spacing of one component state. Sides are Component.TOP, LEFT, BOTTOM, RIGHT;
// colours are RGB (an alpha byte is ignored). The "override" flags only matter for theme
// refreshes, which this stand-in does not do, so they are accepted and ignored.
package com.sun.lwuit.plaf;

import com.sun.lwuit.Component;
import com.sun.lwuit.Font;
import com.sun.lwuit.Image;

public class Style {
	private int m_Fg, m_Bg = 0xFFFFFF, m_Transparency, m_Align = Component.LEFT;
	private Font m_Font;
	private Image m_BgImage;
	private Border m_Border;
	private boolean m_StrikeThru;
	private final int[] m_Padding = {2, 2, 2, 2}, m_Margin = new int[4];

	Style() {
	}

	public int getFgColor() {
		return m_Fg;
	}

	public void setFgColor(int c) {
		m_Fg = c & 0xFFFFFF;
	}

	public void setFgColor(int c, boolean override) {
		setFgColor(c);
	}

	public int getBgColor() {
		return m_Bg;
	}

	public void setBgColor(int c) {
		m_Bg = c & 0xFFFFFF;
	}

	public int getBgTransparency() {
		return m_Transparency;
	}

	/** 0 leaves the background unpainted, 255 paints it opaque. */
	public void setBgTransparency(int t) {
		m_Transparency = t & 0xFF;
	}

	public void setBgTransparency(int t, boolean override) {
		setBgTransparency(t);
	}

	public Font getFont() {
		if (m_Font == null) {
			m_Font = Font.createSystemFontScaled(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_MEDIUM);
		}
		return m_Font;
	}

	public void setFont(Font f) {
		m_Font = f;
	}

	public void setFont(Font f, boolean override) {
		setFont(f);
	}

	public int getAlignment() {
		return m_Align;
	}

	public void setAlignment(int a) {
		m_Align = a;
	}

	public void setAlignment(int a, boolean override) {
		setAlignment(a);
	}

	public Image getBgImage() {
		return m_BgImage;
	}

	/** The image is stretched over the component; null removes it. */
	public void setBgImage(Image img) {
		m_BgImage = img;
	}

	public void setBgImage(Image img, boolean override) {
		setBgImage(img);
	}

	public Border getBorder() {
		return m_Border;
	}

	public void setBorder(Border b) {
		m_Border = b;
	}

	public void setBorder(Border b, boolean override) {
		setBorder(b);
	}

	public boolean isStrikeThru() {
		return m_StrikeThru;
	}

	public void setStrikeThru(boolean s) {
		m_StrikeThru = s;
	}

	public int getPadding(int side) {
		return m_Padding[side];
	}

	public void setPadding(int side, int p) {
		m_Padding[side] = p;
	}

	public void setPadding(int top, int bottom, int left, int right) {
		set(m_Padding, top, bottom, left, right);
	}

	public int getMargin(int side) {
		return m_Margin[side];
	}

	public void setMargin(int side, int m) {
		m_Margin[side] = m;
	}

	public void setMargin(int top, int bottom, int left, int right) {
		set(m_Margin, top, bottom, left, right);
	}

	private static void set(int[] a, int top, int bottom, int left, int right) {
		a[Component.TOP] = top;
		a[Component.BOTTOM] = bottom;
		a[Component.LEFT] = left;
		a[Component.RIGHT] = right;
	}
}

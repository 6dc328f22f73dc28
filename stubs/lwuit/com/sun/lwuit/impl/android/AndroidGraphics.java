// Stand-in for the LWUIT Android port's AndroidGraphics: the Graphics that paints on AndroidView's
// off-screen bitmap canvas.
package com.sun.lwuit.impl.android;

import android.graphics.Canvas;

import com.sun.lwuit.Graphics;

class AndroidGraphics extends Graphics {
	AndroidGraphics(AndroidImplementation impl, Canvas c) {
		m_Canvas = c;
	}

	void setCanvas(Canvas c) {
		m_Canvas = c;
	}
}

/*
 * Replaces the default scroll bars with a semi-transparent track and a rounded thumb drawn along
 * the right or bottom edge of the scrolled component, with the bar thickness taken from the
 * display width.
 */
package com.quatelin.mdcclient.ui;

import com.quatelin.mdcclient.R;
import com.sun.lwuit.Component;
import com.sun.lwuit.Display;
import com.sun.lwuit.Graphics;
import com.sun.lwuit.plaf.DefaultLookAndFeel;

public class RMLookAndFeel  extends DefaultLookAndFeel{
    int trackColor = R.color.AntiqueWhite;
    int thumbColor = R.color.AliceBlue;
    /**
     * Alpha used for the track fill, so the track is drawn partly see-through.
     */
    byte opacity = Byte.valueOf("100");

    @Override
    public void drawVerticalScroll(Graphics g, Component c,float offsetRatio, float blockSizeRatio){
                int width = getVerticalScrollWidth();
                int height = c.getHeight();
                int x = c.getX() + c.getWidth() - width;
                int y = c.getY();
                g.setColor(trackColor);
                g.fillRect(x, y, width, height, opacity);

                g.setColor(thumbColor);
                // The thumb is inset 2 pixels on each side; for a 400-pixel-high component with
                // offsetRatio 0.25 and blockSizeRatio 0.5 it starts at y + 102 and is 196 pixels
                // tall.
                g.fillRoundRect(x + 2, (int)(y + 2 + height * offsetRatio), width - 4, (int)(height * blockSizeRatio) - 4, 10, 10);
        }

        private void drawUpArrow(Graphics g){

        }

        private void drawDownArrow(Graphics g){

        }

        @Override
        public void drawHorizontalScroll(Graphics g, Component c,float offsetRatio, float blockSizeRatio){
                int width = c.getWidth();
                int height = getHorizontalScrollHeight();
                int x = c.getX();
                int y = c.getY() + c.getHeight() - height;
                g.setColor(trackColor);
                g.fillRect(x, y, width, height, opacity);

                g.setColor(thumbColor);
                g.fillRoundRect((int)(x + 2 + width * offsetRatio), y + 2 , (int)(width * blockSizeRatio) - 4, height - 4, 10, 10);
        }        

        @Override
        public int getVerticalScrollWidth() {
                // One fortieth of the display width, for example 12 pixels on a 480-pixel-wide
                // display; horizontal bars reuse this as their height.
                return Display.getInstance().getDisplayWidth()/40;
        }

        @Override
        public int getHorizontalScrollHeight() {
                return getVerticalScrollWidth();
        }
}

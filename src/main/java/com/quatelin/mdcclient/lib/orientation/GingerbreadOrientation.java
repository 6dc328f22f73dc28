package com.quatelin.mdcclient.lib.orientation;

import android.content.pm.ActivityInfo;
import android.view.Surface;

/**
 * From SDK 9 on: keeps landscape, on whichever side the display is turned to now.
 */
public class GingerbreadOrientation extends ScreenOrientation {

    @Override
    public void setOrientation() {
        int rotation = m_Display.getRotation();
        m_Activity.setRequestedOrientation(rotation == Surface.ROTATION_180 || rotation == Surface.ROTATION_270
                ? ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE : ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
    }
}

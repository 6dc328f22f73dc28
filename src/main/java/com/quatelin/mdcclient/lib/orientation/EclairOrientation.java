package com.quatelin.mdcclient.lib.orientation;

import android.content.pm.ActivityInfo;

/**
 * Before SDK 9 only the one landscape orientation exists.
 */
public class EclairOrientation extends ScreenOrientation {

    @Override
    public void setOrientation() {
        m_Activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
    }
}

package com.quatelin.mdcclient.lib.orientation;

import android.os.Build;
import android.view.Display;
import android.view.WindowManager;

import com.sun.lwuit.impl.android.LWUITActivity;

public abstract class ScreenOrientation {

    protected static final int m_sdkVersion;    // The sdk version
    protected final LWUITActivity m_Activity;   // The LWUITActivity instance
    protected Display m_Display;                // The default display we infer more data from.

    static{
        // Read once when the class loads. getInstance returns GingerbreadOrientation for SDK 9 and
        // up and EclairOrientation below that, building a new object on every call.
        m_sdkVersion = Build.VERSION.SDK_INT;
    }

    {
        // Runs in every subclass constructor before its body. LWUITActivity.currentActivity must
        // be set by then, or this throws NullPointerException.
        m_Activity = LWUITActivity.currentActivity;                 // Getting the current activity.
        m_Display =  ((WindowManager)m_Activity.getSystemService(LWUITActivity.WINDOW_SERVICE)).getDefaultDisplay();
    }

    /**
     * @return the ScreenOrientation implementation for the running SDK version.
     * We want to do all work related to orientation within versions in this package.
     */
    public static ScreenOrientation getInstance(){
        // Eclair was revision 5
        // Gingerbread was revision 9
        return m_sdkVersion < Build.VERSION_CODES.GINGERBREAD ? new EclairOrientation() : new GingerbreadOrientation();
    }

    public abstract void setOrientation();
}

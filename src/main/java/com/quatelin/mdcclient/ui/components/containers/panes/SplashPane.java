/*
 * Shows a full-screen loading image as the background of a pane sized to the display, with a fixed
 * title. Building reads the display size, loads the image from the application resources and logs
 * the outcome, and dismissing the pane yields no follow-up screen. Each log call first tests the
 * logger's flag bits for its category.
 */
package com.quatelin.mdcclient.ui.components.containers.panes;

import com.quatelin.mdcclient.debug.RMLogger;
import com.quatelin.mdcclient.lib.resources.TitlesText;
import com.quatelin.mdcclient.lib.utils.UsefulTools;
import com.quatelin.mdcclient.ui.components.containers.DisplayContainer;
import com.sun.lwuit.Display;
import com.sun.lwuit.Image;
import com.sun.lwuit.layouts.FlowLayout;

import java.io.IOException;

/**
 * SplashPane class.
 */
public class SplashPane extends Pane {

    /**
     * Constructor.
     */
    public SplashPane() {
        super(true);
        setPaneType(PANETYPE_SPLASH_PANE);
    }
    
    /** {@inheritDoc} */
    public void build() {
        // The preferred size is read from the display each time build runs, so the pane covers the
        // whole screen at its current dimensions.
        setPreferredW(Display.getInstance().getDisplayWidth());
        setPreferredH(Display.getInstance().getDisplayHeight());
        
        try {
            // If loading the image throws IOException, the layout and background are left as they
            // were and only an error entry is logged.
            Image logo = Image.createImage("/RMMobile_Loading.png");
            setLayout(new FlowLayout());
            getStyle().setBgImage(logo);
            // The bit test on the logger's flags means the message string is only built when the
            // flow category is enabled.
            if ((RMLogger.getInstance().getLogFlags() & RMLogger.DEBUG_CAT_FLOW) != 0L) RMLogger.getInstance().log(this, "Displaying RMMobile Loading screen...", RMLogger.DEBUG_CAT_FLOW);
        } catch (IOException e) {
            if ((RMLogger.getInstance().getLogFlags() & RMLogger.DEBUG_CAT_ERROR) != 0L) RMLogger.getInstance().log(this, "IO Exception " + e.toString() + "\n" + UsefulTools.getExceptionStackTrace(e), RMLogger.DEBUG_CAT_ERROR);
        }
    }

    /**
     * Method to return the Title associated with this page.
     * @return the Title of the page.
     */
    public String getTitle() {
        return TitlesText.rmmobile();
    }
    
    /**
     * @return The next screen to display, none for the splash screen.
     */
    public DisplayContainer onDismiss() {
        return null;
    }

}

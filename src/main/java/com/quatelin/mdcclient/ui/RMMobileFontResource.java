/*
 * Picks a bold system font for the left-container buttons so that the widest of a fixed set of
 * sample button labels fits the left container. generateLeftContainerBtnFnt starts from a scale of
 * 0.1 and calls calcLeftFontScaleFactor repeatedly. Each call measures real LeftContainerButton
 * instances at the previous scale and rescales by the ratio of available to measured width. The
 * constructor stores the anchor and replaces the static font, which until then is a fixed-size
 * fallback; getLeftContainerBtnFnt returns whatever font was last stored.
 */
package com.quatelin.mdcclient.ui;

import com.quatelin.mdcclient.anchor.MainAnchorPoint;
import com.quatelin.mdcclient.debug.RMLogger;
import com.quatelin.mdcclient.lib.resources.ButtonText;
import com.quatelin.mdcclient.ui.components.buttons.LeftContainerButton;
import com.quatelin.mdcclient.ui.screens.BaseScreen;
import com.sun.lwuit.Font;

import java.util.ArrayList;

public class RMMobileFontResource {
    private static final int FONT_SIZE_SMALLER = 26;
    private static MainAnchorPoint m_AnchorPt = null;
    /**
     * Initialised to a fixed size so getLeftContainerBtnFnt has a font before any instance is
     * constructed.
     */
    private static Font m_LeftContainerBtnFnt  = Font.createSystemFontSize(Font.FACE_SYSTEM, Font.STYLE_BOLD, FONT_SIZE_SMALLER);

    public RMMobileFontResource(MainAnchorPoint anchor) {
        m_AnchorPt = anchor;

        m_LeftContainerBtnFnt = RMMobileFontResource.generateLeftContainerBtnFnt();
        if ((RMLogger.DEBUG_FLAG & RMLogger.DEBUG_CAT_FLOW) == 256L) {
            RMLogger.logOutput(getClass().getSimpleName(), "LeftContainerBtnFnt set", RMLogger.DEBUG_CAT_FLOW);
        }
    }

    public static Font generateLeftContainerBtnFnt() {
        ArrayList<String> sampleBs = new ArrayList<String>();
        sampleBs.add(ButtonText.cancel());
        sampleBs.add(ButtonText.confirm());
        sampleBs.add(ButtonText.copyAddr());
        sampleBs.add(ButtonText.copyGPS());
        sampleBs.add(ButtonText.execute());
        sampleBs.add(ButtonText.routestats());
        sampleBs.add(ButtonText.login());

        // Measured width does not scale exactly in proportion to the scale factor, so the estimate
        // is refined over several passes, each starting from the last result; the static font is
        // updated after each pass.
        float oldScaleFactor = RMMobileFontResource.calcLeftFontScaleFactor(sampleBs, 0.1f);
        m_LeftContainerBtnFnt = Font.createSystemFontScaled(Font.FACE_SYSTEM, Font.STYLE_BOLD,oldScaleFactor);
        oldScaleFactor = RMMobileFontResource.calcLeftFontScaleFactor(sampleBs, oldScaleFactor);
        m_LeftContainerBtnFnt = Font.createSystemFontScaled(Font.FACE_SYSTEM, Font.STYLE_BOLD,oldScaleFactor);
        oldScaleFactor = RMMobileFontResource.calcLeftFontScaleFactor(sampleBs, oldScaleFactor);
        m_LeftContainerBtnFnt = Font.createSystemFontScaled(Font.FACE_SYSTEM, Font.STYLE_BOLD,oldScaleFactor);
        oldScaleFactor = RMMobileFontResource.calcLeftFontScaleFactor(sampleBs, oldScaleFactor);
        m_LeftContainerBtnFnt = Font.createSystemFontScaled(Font.FACE_SYSTEM, Font.STYLE_BOLD,oldScaleFactor);

        float scaleFactor = RMMobileFontResource.calcLeftFontScaleFactor(sampleBs, oldScaleFactor);
        Font font;
        // Factors outside 0.1 to 3 fall back to the fixed size FONT_SIZE_SMALLER instead of a
        // scaled font.
        if (scaleFactor < 0.1 || scaleFactor > 3) {
            // Scale factor out of range, use default font size
            if ((RMLogger.DEBUG_FLAG  & RMLogger.DEBUG_CAT_WARN) == 4L) {
                RMLogger.logOutput("RMMobileFontResource", "LEFT PANEL FONT SCALING OVERRIDEN!", RMLogger.DEBUG_CAT_WARN);
            }
            font = Font.createSystemFontSize(Font.FACE_SYSTEM, Font.STYLE_BOLD, FONT_SIZE_SMALLER);
        } else {
            font = Font.createSystemFontScaled(Font.FACE_SYSTEM, Font.STYLE_BOLD, scaleFactor);
        }

        return font;
    }

    public static Font getLeftContainerBtnFnt()
    {
        return m_LeftContainerBtnFnt;
    }

    /**
     * Returns a factor that would make the widest sample button about 93% of the left container
     * width.
     */
    private static float calcLeftFontScaleFactor(ArrayList<String> sampleBs, float oldScaleFactor) {
        LeftContainerButton[] btns = null;
        float scaleFactor = 5.5f;
        float tpWidth = 0;
        float mpWidth = 0;
        float leftwidth = 0;
        int i = 0;

        btns = new LeftContainerButton[sampleBs.size()];
        for (i=0; i<(btns.length); i++) {
        }

        // All sample buttons share one font at the previous scale, set on the default, unselected
        // and selected styles so that getPreferredW measures with it.
        Font tFont = Font.createSystemFontScaled(Font.FACE_SYSTEM, Font.STYLE_BOLD, oldScaleFactor);
        for (i=0; i<sampleBs.size(); i++) {
            btns[i] = new LeftContainerButton(sampleBs.get(i));
            btns[i].getStyle().setFont(tFont, false);
            btns[i].getUnselectedStyle().setFont(tFont, false);
            btns[i].getSelectedStyle().setFont(tFont, false);
        }

        for (i=0; i<(btns.length); i++) {
            tpWidth = btns[i].getPreferredW();
            if (tpWidth > mpWidth) {
                mpWidth = tpWidth;
            }
        }

        leftwidth  = BaseScreen.getLeftContainerWidth();
        // Example: a 300-pixel container with the widest button at 100 pixels at scale 0.1 gives
        // 300 / 100 * 0.93 * 0.1 = 0.279.
        scaleFactor = leftwidth / mpWidth * 0.93f * oldScaleFactor; // 0.93 leaves a margin so the widest button fits

        if ((RMLogger.DEBUG_FLAG & RMLogger.DEBUG_CAT_FLOW) == 256L) {
            RMLogger.logOutput(RMMobileFontResource.class.getSimpleName(), "scaleFactor: " + scaleFactor +" leftwidth: " + leftwidth + " mpWidth: " +mpWidth, RMLogger.DEBUG_CAT_FLOW);
        }
        return scaleFactor;
    }
}

/*
 * Shows a full-screen help page for the screen code passed to the constructor, with a single back
 * button. The code is stored first. When the pane is built through LeftButtonPane.build, the inner
 * central container calls getHelpContent, which picks the matching HelpText string and wraps it in
 * a read-only text area. The inner left container resets the buttons and labels only button 4. Any
 * action event on the pane dismisses it, and onDismiss returns null.
 */
package com.quatelin.mdcclient.ui.components.containers.panes;

import com.quatelin.mdcclient.debug.RMLogger;
import com.quatelin.mdcclient.lib.resources.ButtonText;
import com.quatelin.mdcclient.lib.resources.HelpText;
import com.quatelin.mdcclient.ui.components.containers.CentralContainer;
import com.quatelin.mdcclient.ui.components.containers.DisplayContainer;
import com.quatelin.mdcclient.ui.components.containers.LeftContainer;
import com.sun.lwuit.Container;
import com.sun.lwuit.Font;
import com.sun.lwuit.TextArea;
import com.sun.lwuit.events.ActionEvent;
import com.sun.lwuit.plaf.Border;

public class HelpPane extends LeftButtonPane
{

    /**
     * Screen codes accepted by the constructor. Each value from 1 to 14 is used once, and
     * getHelpContent maps each one to a single HelpText entry. Any other code falls to the default
     * case and gives an empty help text.
     */
    public static final int CONFIGURATION_SCREEN = 3;
    public static final int DEPARTURE_DATA_SCREEN = 5;
    public static final int DRIVER_BREAK_SCREEN = 9;
    public static final int EMERGENCY_SCREEN = 10;
    public static final int LOGIN_SCREEN = 1;
    public static final int MAILBOX_SCREEN = 7;
    public static final int MANIFEST_HISTORY_SCREEN = 11;
    public static final int MAINIFEST_SCREEN = 2;
    public static final int MUWACTION_SCREEN = 4;
    public static final int MUWDETAIL_SCREEN = 13;
    public static final int PAYMENT_TYPE_SCREEN = 6;
    public static final int SEND_MESSAGE_SCREEN = 8;
    public static final int SETTINGS_SCREEN = 14;
    public static final int SYSTEM_INFO_SCREEN = 12;
    /**
     * Read only when the central container is built, so it must be set before build() runs, as the
     * constructor does.
     */
    private int m_currentScr;
    /**
     * Replaced by a new text area on every getHelpContent call. Nothing else in this pane reads
     * it.
     */
    private TextArea m_helpText;

    public HelpPane(int screen)
    {
        // Passing true makes the pane full screen. LeftButtonPane.build uses that flag to pick the
        // left container height.
        super(true);
        setPaneType(PANETYPE_HELP_PANE);
        m_currentScr = screen;
        // The central container is set first. LeftButtonPane therefore lazily creates a default
        // left container to lay out. setLeftContainer then resets that default's buttons and swaps
        // in the help container.
        setCentralContainer(new HelpCentralContainer());
        setLeftContainer(new HelpLeftContainer());
    }

    /**
     * Appends a read-only text area holding the help for m_currentScr to c. Every log call is
     * guarded by a bit test on the logger flags, so a message is only sent when that category is
     * on. For example, with DEBUG_CAT_FLOW set and m_currentScr equal to 7, the string "case
     * MAILBOX_SCREEN" is logged and the mailbox text is used.
     */
    private void getHelpContent(Container c) {
        String s;

        if ((RMLogger.getInstance().getLogFlags() & RMLogger.DEBUG_CAT_INFO) != 0)
            RMLogger.getInstance().log(this, "in getHelpContent", RMLogger.DEBUG_CAT_INFO);

        switch(m_currentScr) {
            case LOGIN_SCREEN:
                if ((RMLogger.getInstance().getLogFlags() & RMLogger.DEBUG_CAT_FLOW) != 0)
                    RMLogger.getInstance().log(this, "case LOGIN_SCREEN", RMLogger.DEBUG_CAT_FLOW);
                s = HelpText.login();
                break;
            case MAINIFEST_SCREEN:
                if ((RMLogger.getInstance().getLogFlags() & RMLogger.DEBUG_CAT_FLOW) != 0)
                    RMLogger.getInstance().log(this, "case MANIFEST_SCREEN", RMLogger.DEBUG_CAT_FLOW);
                s = HelpText.manifest();
                break;
            case DEPARTURE_DATA_SCREEN:
                if ((RMLogger.getInstance().getLogFlags() & RMLogger.DEBUG_CAT_FLOW) != 0)
                    RMLogger.getInstance().log(this, "case DEPARTURE_DATA_SCREEN", RMLogger.DEBUG_CAT_FLOW);
                s = HelpText.depart();
                break;
            case MUWACTION_SCREEN:
                if ((RMLogger.getInstance().getLogFlags() & RMLogger.DEBUG_CAT_FLOW) != 0)
                    RMLogger.getInstance().log(this, "case MUWACTION_SCREEN", RMLogger.DEBUG_CAT_FLOW);
                s = HelpText.muw();
                break;
            case MUWDETAIL_SCREEN:
                if ((RMLogger.getInstance().getLogFlags() & RMLogger.DEBUG_CAT_FLOW) != 0)
                    RMLogger.getInstance().log(this, "case MUWDETAIL_SCREEN", RMLogger.DEBUG_CAT_FLOW);
                s = HelpText.detail();
                break;
            case SEND_MESSAGE_SCREEN:
                if ((RMLogger.getInstance().getLogFlags() & RMLogger.DEBUG_CAT_FLOW) != 0)
                    RMLogger.getInstance().log(this, "case SEND_MESSAGE_SCREEN", RMLogger.DEBUG_CAT_FLOW);
                s = HelpText.send();
                break;
            case MANIFEST_HISTORY_SCREEN:
                if ((RMLogger.getInstance().getLogFlags() & RMLogger.DEBUG_CAT_FLOW) != 0)
                    RMLogger.getInstance().log(this, "case MANIFEST_HISTORY_SCREEN", RMLogger.DEBUG_CAT_FLOW);
                s = HelpText.history();
                break;
            case SYSTEM_INFO_SCREEN:
                if ((RMLogger.getInstance().getLogFlags() & RMLogger.DEBUG_CAT_FLOW) != 0)
                    RMLogger.getInstance().log(this, "case SYSTEM_INFO_SCREEN", RMLogger.DEBUG_CAT_FLOW);
                s = HelpText.sys();
                break;
            case CONFIGURATION_SCREEN:
                if ((RMLogger.getInstance().getLogFlags() & RMLogger.DEBUG_CAT_FLOW) != 0)
                    RMLogger.getInstance().log(this, "case CONFIGURATION_SCREEN", RMLogger.DEBUG_CAT_FLOW);
                s = HelpText.config();
                break;
            case PAYMENT_TYPE_SCREEN:
                if ((RMLogger.getInstance().getLogFlags() & RMLogger.DEBUG_CAT_FLOW) != 0)
                    RMLogger.getInstance().log(this, "case PAYMENT_TYPE_SCREEN", RMLogger.DEBUG_CAT_FLOW);
                s = HelpText.payment();
                break;
            case DRIVER_BREAK_SCREEN:
                if ((RMLogger.getInstance().getLogFlags() & RMLogger.DEBUG_CAT_FLOW) != 0)
                    RMLogger.getInstance().log(this, "case DRIVER_BREAK_SCREEN", RMLogger.DEBUG_CAT_FLOW);
                s = HelpText.breakScreen();
                break;
            case MAILBOX_SCREEN:
                if ((RMLogger.getInstance().getLogFlags() & RMLogger.DEBUG_CAT_FLOW) != 0)
                    RMLogger.getInstance().log(this, "case MAILBOX_SCREEN", RMLogger.DEBUG_CAT_FLOW);
                s = HelpText.mailbox();
                break;
            case EMERGENCY_SCREEN:
                if ((RMLogger.getInstance().getLogFlags() & RMLogger.DEBUG_CAT_FLOW) != 0)
                    RMLogger.getInstance().log(this, "case EMERGENCY_SCREEN", RMLogger.DEBUG_CAT_FLOW);
                s = HelpText.emergency();
                break;
            case SETTINGS_SCREEN:
                if ((RMLogger.getInstance().getLogFlags() & RMLogger.DEBUG_CAT_FLOW) != 0)
                    RMLogger.getInstance().log(this, "case SETTINGS_SCREEN", RMLogger.DEBUG_CAT_FLOW);
                s = HelpText.settings();
                break;
            default:
                s = "";
                break;
        }
        // 5 rows by 250 columns. An unknown screen code still produces a text area, just with the
        // empty string.
        m_helpText = new TextArea(s, 5, 250);
        m_helpText.setEditable(false);
        // One bold medium system font and one empty border are applied to the selected, unselected
        // and current styles, so the text looks the same with or without focus.
        Font font = Font.createSystemFontScaled(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_MEDIUM);
        m_helpText.getSelectedStyle().setFont(font, false);
        m_helpText.getStyle().setFont(font, false);
        m_helpText.getUnselectedStyle().setFont(font, false);
        m_helpText.getStyle().setBorder(Border.createEmpty(), false);
        m_helpText.getUnselectedStyle().setBorder(Border.createEmpty(), false);
        m_helpText.getSelectedStyle().setBorder(Border.createEmpty(), false);
        c.addComponent(m_helpText);
    }

    /**
     * Dismisses on any event, whatever its source. It does not call
     * LeftButtonPane.actionPerformed, so the left container field is kept.
     */
    @Override
    public void actionPerformed(ActionEvent e)
    {
        dismiss();
    }

    public String getTitle()
    {
        return "Help";
    }

    /**
     * Always null here. InfoPane, by contrast, returns the pane it chose before calling dismiss().
     */
    public DisplayContainer onDismiss(){
        return null;
    }

    public class HelpCentralContainer extends CentralContainer {
        public void build(){
            // getCentralContainer() is the outer pane's central container, which is this instance
            // once the constructor has set it.
            getHelpContent(getCentralContainer());
        }
    }

    public class HelpLeftContainer extends LeftContainer {
        public void build(){
            // Only button 4 gets a label, the back text. Since actionPerformed dismisses on any
            // event, pressing it closes the pane.
            getLeftContainer().resetButtons();
            getLeftContainer().setButton4Text(ButtonText.back());
            getLeftContainer().getButton4().setDefaultAttributes();
        }
    }
}

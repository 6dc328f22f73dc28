/*
 * Builds the driver's main touch form as one shared instance, with a status bar on top and a tab
 * pane below holding the manifest, send-message, mailbox, history, info and map screens. The
 * constructor builds the sub-screens first. initScreen then lays out the status bar and the tabs,
 * and the odometer label is handed to the anchor last. A tab listener reloads the history or map
 * content when one of those tabs is chosen. Two java.util.Timer tasks refresh the clock text and
 * re-check the connection state once a minute, and the MUW setters show their counts as "selected
 * / total".
 */
package com.quatelin.mdcclient.ui.touchscreen;

import com.quatelin.mdcclient.anchor.MainAnchorPoint;
import com.quatelin.mdcclient.anchor.RMMobile;
import com.quatelin.mdcclient.lib.resources.CommandsText;
import com.quatelin.mdcclient.lib.resources.LabelsText;
import com.quatelin.mdcclient.lib.resources.StringsText;
import com.quatelin.mdcclient.ui.UIController;
import com.quatelin.mdcclient.ui.components.labels.SmallFontLabel;
import com.quatelin.mdcclient.ui.screens.BaseScreen;
import com.quatelin.mdcclient.ui.screens.DriveMessageTouchScreen;
import com.quatelin.mdcclient.ui.screens.DriverManifestTabbedScreen;
import com.quatelin.mdcclient.ui.screens.InfoTouchScreen;
import com.quatelin.mdcclient.ui.screens.MailBoxTouchScreen;
import com.quatelin.mdcclient.ui.screens.ManifestHistoryTouchScreen;
import com.quatelin.mdcclient.ui.screens.MapTouchScreen;
import com.sun.lwuit.Command;
import com.sun.lwuit.Container;
import com.sun.lwuit.Font;
import com.sun.lwuit.Form;
import com.sun.lwuit.TabbedPane;
import com.sun.lwuit.events.ActionEvent;
import com.sun.lwuit.events.ActionListener;
import com.sun.lwuit.events.SelectionListener;
import com.sun.lwuit.geom.Dimension;
import com.sun.lwuit.layouts.BorderLayout;
import com.sun.lwuit.layouts.BoxLayout;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

public class DriverTouchScreenInterface extends Form implements ActionListener
{

    /**
     * Kept in a field so this same instance is the one registered on the tab pane in initScreen.
     */
    private SelectionListener m_tabSelectionListener;    
    /**
     * Tab indices that must match the order of the addTab calls in initScreen, because the
     * selection listener compares them with the new index; they are not final, so reassigning one
     * changes which tab triggers a refresh.
     */
    public static int TAB_MANIFEST_COUNT = 0;
    public static int TAB_SEND_MESSAGES_COUNT = 1;
    public static int TAB_MAILBOX_COUNT = 2;
    public static int TAB_HISTORY_COUNT = 3;
    public static int TAB_INFO_COUNT = 4;
    public static int TAB_MAP_COUNT = 5;
    
    /**
     * Created lazily by either getInstance overload and then reused.
     */
    private static DriverTouchScreenInterface myInstance = null;

    private SmallFontLabel m_BatterLevel, m_OdometerLabel, m_RMConnectionStatusLabel, m_SelectedByTotalMUWLabel, m_SignalStrengthLabel, m_SmallClock;
    /**
     * Empty until set; the getters replace an empty value with "0" and store it.
     */
    private String m_SelectedMUWNum = "";
    private String m_TotalMUWs = "";
    /**
     * Never changed in this class, so the pane opens on index 0, the manifest tab.
     */
    private int m_CurrentTab = 0;
    private Container m_StatusBar;
    private MainAnchorPoint m_AnchorPt;
    private UIController m_TheUIController;
    private TabbedPane m_TabbedPnl;
    private Command m_ExitCmd, m_TestCmd;
    private DriverManifestTabbedScreen m_ManifestScreen;    
    private DriveMessageTouchScreen m_MessageScr;
    private ManifestHistoryTouchScreen m_HistoryScr;
    private MailBoxTouchScreen m_MailBoxScreen;
    private MapTouchScreen m_MapTouchScreen;
    private InfoTouchScreen m_InfoTouchScreen;

    private DriverTouchScreenInterface(MainAnchorPoint anchorPt)
    { 
        m_AnchorPt = anchorPt;
        m_TheUIController =  UIController.getInstance();
        m_TabbedPnl = new TabbedPane(TOP);
        
        // tab font scale depends on the screen size
        switch (UIController.getInstance().getScreenSize())
        {
                // Screen size code 3 gets a doubled bold system font on both the normal and
                // selected tab styles; code 2 and any other value get 1.25 times.
                case 3:
                    m_TabbedPnl.getStyle().setFont(Font.createSystemFontScaled(Font.FACE_SYSTEM, Font.STYLE_BOLD, 2f));
                    m_TabbedPnl.getSelectedStyle().setFont(Font.createSystemFontScaled(Font.FACE_SYSTEM, Font.STYLE_BOLD, 2f));
                    break;

                case 2:
                    m_TabbedPnl.getStyle().setFont(Font.createSystemFontScaled(Font.FACE_SYSTEM, Font.STYLE_BOLD, 1.25f));
                    m_TabbedPnl.getSelectedStyle().setFont(Font.createSystemFontScaled(Font.FACE_SYSTEM, Font.STYLE_BOLD, 1.25f));
                    break;

                default:
                    m_TabbedPnl.getStyle().setFont(Font.createSystemFontScaled(Font.FACE_SYSTEM, Font.STYLE_BOLD, 1.25f));
                    m_TabbedPnl.getSelectedStyle().setFont(Font.createSystemFontScaled(Font.FACE_SYSTEM, Font.STYLE_BOLD, 1.25f));
                    break;

        }

        // The second argument is the command id; actionPerformed matches the command object
        // itself, not this id.
        m_ExitCmd = new Command(CommandsText.exit(), 3);
        addCommand(m_ExitCmd);
        addCommandListener(this);
        
        // The sub-screens are built before initScreen because initScreen asks them for the
        // containers it puts into tabs.
        m_ManifestScreen = DriverManifestTabbedScreen.getInstance();
        
        m_MessageScr = DriveMessageTouchScreen.getInstance(m_AnchorPt);
        m_HistoryScr = new ManifestHistoryTouchScreen(m_AnchorPt);
        m_MailBoxScreen = MailBoxTouchScreen.getInstance(m_AnchorPt);
        
        // Map Screen
        m_MapTouchScreen = new MapTouchScreen(m_AnchorPt);

        // Info Screen
        m_InfoTouchScreen = new InfoTouchScreen(m_AnchorPt);

        m_AnchorPt.logFlow("DriverTouchScreenInterface", "before initscreen");
        // Must run before the odometer label is handed to the anchor at the end of the
        // constructor, since addStatusBar inside initScreen creates that label; earlier it would
        // still be null.
        initScreen();
        m_AnchorPt.logFlow("DriverTouchScreenInterface", "after initscreen");

        // Sizes the form to the full screen and turns off form scrolling.
        setSize(new Dimension(BaseScreen.getScreenWidth(), BaseScreen.getScreenHeight()) );
        this.setScrollable(false);
        
        // register so can update
        m_AnchorPt.setStatusOdometer(m_OdometerLabel);
    }//DriverTouchScreenInterface

    /**
     * Returns the shared form, creating it with the given anchor on the first call; later calls
     * ignore the argument.
     */
    public static DriverTouchScreenInterface getInstance(MainAnchorPoint anchorPt)
    {
        if (myInstance == null)
        {
            myInstance = new DriverTouchScreenInterface(anchorPt);
        }//if

        return myInstance;
    }//getInstance

    /**
     * Same as the other overload, but takes the anchor from RMMobile when the form does not exist
     * yet.
     */
    public static DriverTouchScreenInterface getInstance()
    {
        if (myInstance == null)
        {
            myInstance = new DriverTouchScreenInterface(RMMobile.getAnchor());
        }//if

        return myInstance;
    }//getInstance

    /**
     * Stacks the status bar above the tab pane in a vertical BoxLayout; addStatusBar must run
     * before addComponent, which reads m_StatusBar.
     */
    private void initScreen()
    {
        setLayout(new BoxLayout(BoxLayout.Y_AXIS));
        
        addStatusBar();
        addComponent(m_StatusBar);

        // deal with the tabbed pane
        m_TabbedPnl.addTab(StringsText.manifest(), DriverManifestTabbedScreen.getInstance());
        // Tabs go in as manifest, send message, mailbox, history, info, map, giving indices 0 to 5
        // for the TAB_* constants.
        m_TabbedPnl.addTab(StringsText.sendMsg(), DriveMessageTouchScreen.getInstance(m_AnchorPt).getMessageListScreen());
        m_TabbedPnl.addTab(StringsText.mailbox(), m_MailBoxScreen.getMailBoxScreen());
        m_TabbedPnl.addTab(StringsText.history(), m_HistoryScr.getManifestHistoryScreen());
        m_TabbedPnl.addTab(StringsText.info(), InfoTouchScreen.getInstance(m_AnchorPt).getInfoScreen());
        m_TabbedPnl.addTab(StringsText.map(), m_MapTouchScreen.getMapScreen());

        // open the right tabbed pane on reopen
        m_TabbedPnl.setSelectedIndex(m_CurrentTab);

        //add tab listener class for each of the tabs
        m_tabSelectionListener = new SelectionListener()
        {

            // An equal old and new index is ignored. Opening the history tab reloads it, and
            // opening the map tab passes it the end point selected on the manifest screen; every
            // real change ends with update().
            public void selectionChanged(int oldSelected, int newSelected)
            {
                if(oldSelected != newSelected)
                {

                    if(newSelected == TAB_HISTORY_COUNT)
                    {
                        m_HistoryScr.updateManifestHistory();
                    }
                    
                    if(newSelected == TAB_MAP_COUNT)
                    {
                        m_MapTouchScreen.updateMapScreen(m_ManifestScreen.getSelectedEndPoint());
                    }
                    update();
                   m_AnchorPt.logFlow("DriverTouchScreenInterface", "selectionChanged - Calling repaint");
                }
            }
        };
        
        // register so when tab changes, we can do something
        m_TabbedPnl.addTabsListener(m_tabSelectionListener);

        // The tab pane takes the anchor's full screen width and height as its preferred size, with
        // its own scrolling off.
        m_TabbedPnl.setScrollable(false);
        m_TabbedPnl.setPreferredW(m_AnchorPt.getScreenWidth());
        m_TabbedPnl.setPreferredH(m_AnchorPt.getScreenHeight());

        addComponent(m_TabbedPnl);
    }//initScreen
    
    
    public void setCurrentTab(int tabIndex)
    {
        m_TabbedPnl.setSelectedIndex(tabIndex);
        repaintTab();
    }
    
    public void repaintTab()
    {
        // Repaints only the content of the selected tab, not the tab headers or the status bar.
        m_TabbedPnl.getTabComponentAt(m_TabbedPnl.getSelectedIndex()).repaint();
    }

    /**
     * Lays out the MUW count on the west, the odometer in the center and the clock on the east of
     * an opaque bar, then starts both minute timers.
     */
    private void addStatusBar()
    {
        //TODO: Correct these based on the phones specs (i.e. use LWUIT classes when possible).
        
        m_AnchorPt.logInfo("DriverTouchScreenInterface", "Adding status bar");
        m_StatusBar = new Container(new BorderLayout()); 
        // SetBackground color of the status bar:
        m_StatusBar.getStyle().setBgTransparency(255);
        m_StatusBar.getStyle().setBgColor(275282);

        // A throwaway label holding the max text sets the width given to the status labels, while
        // the MUW label keeps its own preferred height.
        SmallFontLabel maxWidth = new SmallFontLabel(LabelsText.max());
        // lbl_SelectedByTotalMUW
        m_SelectedByTotalMUWLabel = new SmallFontLabel(LabelsText.muws(), 1);
        Dimension d = m_SelectedByTotalMUWLabel.getPreferredSize();
        d.setWidth(maxWidth.getPreferredW());
        m_SelectedByTotalMUWLabel.setPreferredSize(d);
        // lbl_BatterLevel
        m_BatterLevel = new SmallFontLabel("", 1);
        m_BatterLevel.setPreferredSize(d);

        // m_OdometerLabel
        m_OdometerLabel = new SmallFontLabel("", 1);
        m_OdometerLabel.setPreferredSize(d);

        // lbl_SignalStrength
        m_SignalStrengthLabel = new SmallFontLabel("", 1);
        m_SelectedByTotalMUWLabel.setPreferredSize(d);
        // lbl_RMConnectionStatus
        m_RMConnectionStatusLabel = new SmallFontLabel("", 1);        
        m_RMConnectionStatusLabel.setPreferredSize(d);

        m_StatusBar.addComponent(BorderLayout.WEST, m_SelectedByTotalMUWLabel);

        // Like the max label, this throwaway label holding the time text only supplies the size
        // given to the clock label.
        SmallFontLabel display = new SmallFontLabel(LabelsText.time());
        
        SimpleDateFormat displayFormat;
        if ( RMMobile.getAnchor().is24HourDisplay() ) {
            // 24 hour
            displayFormat = new SimpleDateFormat("HH:mm"); 
        } else {
            // standard time
            displayFormat = new SimpleDateFormat("hh:mm a");
        }
        
        // Shows the current time at once, because the timer's first tick comes a minute later.
        m_SmallClock = new SmallFontLabel(displayFormat.format(new Date()), 1);
     
        m_SmallClock.setPreferredSize(display.getPreferredSize());
        setSmallClockLabel();
        setTimeDisplay();
        m_StatusBar.addComponent(BorderLayout.EAST, m_SmallClock);
       
        Container batterySignalContainer = new Container(new BorderLayout());
        batterySignalContainer.addComponent(BorderLayout.WEST, m_BatterLevel);
        batterySignalContainer.addComponent(BorderLayout.EAST, m_SignalStrengthLabel);
        batterySignalContainer.addComponent(BorderLayout.CENTER, m_RMConnectionStatusLabel);
        m_StatusBar.addComponent(BorderLayout.CENTER, m_OdometerLabel);

        setRMConnectionStatusIcon();
        IconUpdater();

    }//addStatusBar
    /**
     * Each call creates a new Timer whose thread runs ClockListener every 60000 ms, starting 60000
     * ms after the call.
     */
    private void setSmallClockLabel()
    {
        java.util.Timer m_Timer = new Timer();
        m_Timer.schedule(new ClockListener(), 60000, 60000);
    }//setSmallClockLabel

    /* Updates Clock Timer */
    private void setTimeDisplay()
    {
        // The format is rebuilt on every call, so a change to the anchor's 24-hour setting shows
        // at the next tick; for example 14:05 shows as "14:05" in 24-hour mode and as "02:05" plus
        // the locale's PM marker otherwise.
        SimpleDateFormat displayFormat;

        if ( RMMobile.getAnchor().is24HourDisplay() ) {
            // 24 hour
            displayFormat = new SimpleDateFormat("HH:mm"); 
        } else {
            // standard time
            displayFormat = new SimpleDateFormat("hh:mm a");
        }
        m_SmallClock.setText(displayFormat.format(new Date()));
    } //setTimeDisplay

    /**
     * Logs the anchor's connection state; it runs once at startup and then from IconListener every
     * minute.
     */
    private void setRMConnectionStatusIcon()
    {
        m_AnchorPt.logInfo("DriverTouchScreenInterface", "setRMConnectionStatusIcon -> isRMConnected: " + m_AnchorPt.isRMConnected());

        m_AnchorPt.isRMConnected();
    }//setRMConnectionStatusIcon

    /**
     * Follows the clock pattern: a separate Timer runs IconListener every 60000 ms after a 60000
     * ms delay.
     */
    private void IconUpdater()
    {
        IconListener updateIcons = new IconListener();
        Timer t = new Timer();
        t.schedule(updateIcons, 60000, 60000);
    }//IconUpdater

    /**
     * Rewrites the label as "selected / total" and revalidates the form so the new text is laid
     * out; with a total of "12", selecting "3" shows "3 / 12", and before any total arrives it
     * shows "3 / 0".
     */
    public void setSelectedManifestNum(String selectedMUW)
    {
        m_SelectedMUWNum = selectedMUW;
        m_SelectedByTotalMUWLabel.setTextToLabel(getSelectedManifestNum() + " / " + getTotalMUWs());
        this.revalidate();
    }//setSelectedManifestNum

    /**
     * Updates the same label; an empty total shows as "0", so after setTotalMUWs("") the label
     * reads "3 / 0" if "3" is selected.
     */
    public void setTotalMUWs(String total)
    {
        m_TotalMUWs = total;
        m_SelectedByTotalMUWLabel.setTextToLabel(getSelectedManifestNum() + " / " + getTotalMUWs());

        m_AnchorPt.logFlow("DriverTouchScreenInterface", "m_TotalMUWs:" + m_TotalMUWs);
    }//setTotalMUWs

    /**
     * Replacing an empty value with "0" keeps the label from showing a bare " / ".
     */
    public String getSelectedManifestNum()
    {
        if (m_SelectedMUWNum.equals(""))
        {
            m_SelectedMUWNum = "0";
        }//if

        return m_SelectedMUWNum;
    }//getSelectedManifestNum

    public String getTotalMUWs()
    {
        if (m_TotalMUWs.equals(""))
        {
            m_TotalMUWs = "0";
        }//if

        return m_TotalMUWs;
    }//getTotalMUWs

//---------
    // Event Handlers
//---------    
    public void actionPerformed(ActionEvent ae)
    {
        // Runs for every command on this form because the constructor registered the form as its
        // own command listener; the exit command shuts down the whole application through the
        // anchor.
        m_AnchorPt.logInfo("DriverTouchScreenInterface", "Action event - cmd: " + ae.getCommand());

        if (ae.getCommand().equals(m_ExitCmd))
        {
            m_AnchorPt.logInfo("DriverTouchScreenInterface", "Exit cmd pressed: ");
            m_AnchorPt.exitApplication();
        }//if
        else if (ae.getCommand().equals(m_TestCmd))
        {
        }//else
    }//actionPerformed

//---------
    // Getters
//---------    
    public Form getDriverInterface()
    {
        // Returns the singleton itself so callers can treat it as a plain Form.
        return this;
    }//getDriverInterface

    /**
     * Revalidates the status bar, the tab pane and the form before repainting them, so layout is
     * settled before drawing.
     */
    public void update()
    {
        m_StatusBar.revalidate();
        m_TabbedPnl.revalidate();
        this.revalidate();
        m_StatusBar.repaint();
        m_TabbedPnl.repaint();
        this.repaint();

    }//update

//---------
    // Internal Classes 
//---------    
    class ClockListener extends TimerTask
    {

        /**
         * Called by the clock Timer once a minute to refresh the clock text.
         */
        public void run()
        {
            setTimeDisplay();
        }
    }

    class IconListener extends TimerTask
    {

        /**
         * Called by the icon Timer once a minute to re-check the connection state.
         */
        public void run()
        {
            setRMConnectionStatusIcon();
        }
    }

} //DriverTouchScreenInterface
// EOF

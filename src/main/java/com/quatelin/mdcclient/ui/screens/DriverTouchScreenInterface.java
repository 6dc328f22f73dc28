/*
 * Builds the driver's main touch form, with a status bar above a six-tab pane whose tabs hold
 * singleton screens. The single form instance is created lazily by getInstance. Its constructor
 * sets the tab fonts, adds an exit command, builds the layout in initScreen, then passes the
 * odometer label to the anchor. Choosing a tab rebuilds the shared left container from that tab's
 * screen, with extra refreshes for the manifest, history and map tabs. Key presses go to the
 * selected tab's screen, and a timer task redraws the connection icon every minute while public
 * setters update the status-bar texts.
 */
package com.quatelin.mdcclient.ui.screens;

import com.quatelin.mdcclient.anchor.MainAnchorPoint;
import com.quatelin.mdcclient.anchor.RMMobile;
import com.quatelin.mdcclient.debug.RMLogger;
import com.quatelin.mdcclient.lib.resources.CommandsText;
import com.quatelin.mdcclient.lib.resources.LabelsText;
import com.quatelin.mdcclient.lib.resources.StringsText;
import com.quatelin.mdcclient.lib.utils.AppClock;
import com.quatelin.mdcclient.lib.utils.UsefulTools;
import com.quatelin.mdcclient.ui.UIController;
import com.quatelin.mdcclient.ui.components.containers.LeftPaneledContainer;
import com.quatelin.mdcclient.ui.components.labels.SmallFontLabel;
import com.sun.lwuit.Command;
import com.sun.lwuit.Component;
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
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

public class DriverTouchScreenInterface extends BaseScreen implements ActionListener
{
    /**
     * Holds the last schedule adherence text, built as "strSA at timeOf"; empty until
     * setScheduleAdherenceDisplay runs or after clearScheduleAdherenceText.
     */
    private String                          m_SAText            = "";
    /**
     * Both MUW strings start empty, and their getters replace an empty value with "0" the first
     * time they are read.
     */
    private String                          m_SelectedMUWNum    = "";
    private String                          m_TotalMUWs         = "";

    /**
     * Tab indices must match the order of the addTab calls in initScreen, because the selection
     * listener and keyPressed both switch on them; for example, mailbox is the third tab added, so
     * its index is 2.
     */
    public static final int                 TAB_MANIFEST_COUNT          = 0;
    public static final int                 TAB_SEND_MESSAGES_COUNT     = 1;
    public static final int                 TAB_MAILBOX_COUNT           = 2;
    public static final int                 TAB_HISTORY_COUNT           = 3;
    public static final int                 TAB_INFO_COUNT              = 4;
    public static final int                 TAB_MAP_COUNT              	= 5;
    
    private static DriverTouchScreenInterface m_Instance          = null;  // Singleton
    private MainAnchorPoint                 m_AnchorPt;
    private SmallFontLabel                  m_RMConnectionStatusLabel;
    private SmallFontLabel                  m_SmallClock;
    private SmallFontLabel                  m_ScheduleAdherenceLabel;
    private SmallFontLabel                  m_SelectedByTotalMUWLabel;             
    private SmallFontLabel                  m_OdometerLabel;
    private SmallFontLabel                  m_BatterLevel;
    private SmallFontLabel                  m_MailNotificationLabel;
    private SmallFontLabel                  m_SignalStrengthLabel;
    
    private Container                       m_StatusBar;
    private long                            m_AsOfTimeETA;
    private TabbedPane                      m_TabbedPnl;
    private Command                         m_TestCmd;
    private Command                         m_ExitCmd;    
    private SelectionListener               m_tabSelectionListener;

    //singleton ensures only one instance of "DriverTouchScreenInterface' gets instantiated per application lifetime
    public static DriverTouchScreenInterface getInstance(MainAnchorPoint anchor)
    {
    	// The anchor is used only on the first call; once the instance exists, later calls return
    	// it and ignore the argument.
    	if( m_Instance == null)
            m_Instance = new DriverTouchScreenInterface(anchor);
    	return m_Instance;
    }
    
    public static DriverTouchScreenInterface getInstance()
    {
    	// Same lazy creation as above, but the anchor comes from RMMobile.getAnchor().
    	if( m_Instance == null)
            m_Instance = new DriverTouchScreenInterface(RMMobile.getAnchor());
        return m_Instance;    
    }
    
    public static boolean isInstantiated()
    {
        return( m_Instance != null );
    }
    
    public static boolean isMailboxTabDisplaying()
    {
        // The instance must already exist, because m_Instance is dereferenced without a null check.
        return (m_Instance.m_TabbedPnl.getSelectedIndex() == TAB_MAILBOX_COUNT);
    }
    
    private DriverTouchScreenInterface(final MainAnchorPoint anchor)
    {
    	// The anchor must be stored before initScreen, because addStatusBar and the tab sizing
    	// both read it.
    	m_AnchorPt = anchor;
    	m_TabbedPnl = new TabbedPane(Component.TOP);
    	// The same bold medium system font goes on the base, unselected and selected styles, so
    	// tab titles keep one font whether or not they are selected.
    	Font f = Font.createSystemFontSize(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_MEDIUM);
    	m_TabbedPnl.getStyle().setFont(f, false);
    	m_TabbedPnl.getUnselectedStyle().setFont(f, false);
    	m_TabbedPnl.getSelectedStyle().setFont(f, false);
    	// The exit command is kept in m_ExitCmd so that actionPerformed can recognise it by
    	// equality.
    	Command exitCmd = new Command(CommandsText.exit(), 3);
    	m_ExitCmd = exitCmd;
    	addCommand(exitCmd);
    	// The form listens to its own commands; actionPerformed handles only the exit command.
    	addCommandListener(this);
    	// Flow logging runs only when DEBUG_FLAG masked with DEBUG_CAT_FLOW equals 0x100L; the
    	// same test guards every flow log in this class.
    	if ( (RMLogger.DEBUG_FLAG & RMLogger.DEBUG_CAT_FLOW) == 0x100L)
            RMLogger.logOutput(getClass().getSimpleName(), "before initscreen", RMLogger.DEBUG_CAT_FLOW );
    	
    	initScreen();
    	
    	if ( (RMLogger.DEBUG_FLAG & RMLogger.DEBUG_CAT_FLOW) == 0x100L)
            RMLogger.logOutput(getClass().getSimpleName(), "after initscreen", RMLogger.DEBUG_CAT_FLOW ); 
    	
    	// Sizes the form to the full screen and turns off scrolling, so the tab pane, sized to the
    	// screen in initScreen, fills the area below the status bar.
    	setSize(new Dimension(getScreenWidth(), getScreenHeight()));
    	setScrollable(false);
    	// This must come after initScreen, because m_OdometerLabel is created in addStatusBar and
    	// is null before then.
    	m_AnchorPt.setStatusOdometer(m_OdometerLabel);
    }
    
    public void initScreen()
    {
    	// In this vertical box the status bar is added first, so it sits above the tab pane added
    	// at the end of this method.
    	setLayout(new BoxLayout(BoxLayout.Y_AXIS));
        addStatusBar();
    	// The order of these calls fixes the tab indices that the TAB_ constants name.
    	m_TabbedPnl.addTab(StringsText.manifest(), DriverManifestTabbedScreen.getInstance());
    	m_TabbedPnl.addTab(StringsText.sendMsg(), DriveMessageTouchScreen.getInstance());
    	m_TabbedPnl.addTab(StringsText.mailbox(), MailBoxTouchScreen.getInstance());
    	m_TabbedPnl.addTab(StringsText.history(), ManifestHistoryTouchScreen.getInstance());
    	m_TabbedPnl.addTab(StringsText.info(), InfoTouchScreen.getInstance());
    	m_TabbedPnl.addTab(StringsText.map(), MapTouchScreen.getInstance());
    	// Fills the manifest screen's left panel directly, because the listener below rebuilds
    	// panels only when the selected index changes.
    	DriverManifestTabbedScreen.getInstance().updateLeftPanel();
        m_tabSelectionListener = new SelectionListener()
        {
            public void selectionChanged(int oldSelected, int newSelected)
            {
            	// Choosing the tab that is already selected does nothing, not even a repaint.
            	if (oldSelected != newSelected)
            	{
                    // newContainer stays null for an index outside the six cases; nothing is
                    // rebuilt then, and all the type checks below fail.
                    LeftPaneledContainer newContainer = null;
                    // Saves the history list's selected row before updateManifestHistory reloads
                    // the list, so it can be restored afterwards; for example, row 4 is read here
                    // and set back to 4 after the reload.
                    int tempSelection = 0;
                    
                    switch (newSelected)
                    {
                    case TAB_MANIFEST_COUNT:
                        {
                        newContainer = DriverManifestTabbedScreen.getInstance();
                        break;
                        }
                    case TAB_SEND_MESSAGES_COUNT:
                        {
                        // dmts is used only to give the message list focus, and only when it is
                        // not null; newContainer is taken from getInstance() directly.
                        DriveMessageTouchScreen dmts = UsefulTools.as(DriveMessageTouchScreen.class, DriveMessageTouchScreen.getInstance());
                        newContainer = DriveMessageTouchScreen.getInstance();
                        if (dmts != null)
                        {
                            dmts.setListFocus();
                        }
                        break;
                        }
                    case TAB_MAILBOX_COUNT:
                        {
                        // Refreshes the unread and total mail counts in the status bar each time
                        // the mailbox tab is opened.
                        DriverTouchScreenInterface.getInstance().setMailCountLabel();
                        newContainer = MailBoxTouchScreen.getInstance();
                        break;
                        }
                    case TAB_HISTORY_COUNT:
                        {
                        newContainer = ManifestHistoryTouchScreen.getInstance();
                        // This direct cast needs ManifestHistoryTouchScreen.getInstance() to
                        // return that exact type, or a ClassCastException is thrown.
                        ManifestHistoryTouchScreen hScreen = (ManifestHistoryTouchScreen)newContainer;
                        tempSelection = hScreen.getSelectedIndex();
                        break;
                        }
                    case TAB_INFO_COUNT:
                        {
                        newContainer = InfoTouchScreen.getInstance();
                        break;
                        }
                    case TAB_MAP_COUNT:
                    	{
                    	newContainer = MapTouchScreen.getInstance();  
                    	break;
                    	}
                    default:
                    	{
                    	newContainer = null;
                    	}
                    }
                    if (newContainer != null)
                    {
                    // The shared left container is cleared first, so the panels of the previous
                    // tab are gone before the new tab sets up and adds its own.
                    UIController.getInstance().resetLeftContainer();
                    newContainer.setupLeftPanel();            	
                    newContainer.addPanels();
                    }
                    // These checks add per-tab refreshes after the common rebuild: the manifest
                    // left panel, a history reload with its selection restored, or the map.
                    DriverManifestTabbedScreen dmScreen = UsefulTools.as(DriverManifestTabbedScreen.class, newContainer);
                    if (dmScreen != null)
                    {                    
                        dmScreen.updateLeftPanel();
                    }          
                    else
                    {
                        ManifestHistoryTouchScreen hScreen = UsefulTools.as(ManifestHistoryTouchScreen.class, newContainer);
                        if (hScreen != null)
                        {
                            hScreen.updateManifestHistory();
                            hScreen.setSelectedIndex(tempSelection);
                            hScreen.setListFocus();
                        }
                        else
                        {
                        	MapTouchScreen mScreen = UsefulTools.as(MapTouchScreen.class, newContainer);
                        	if (mScreen != null)
                        	{
                        		// The map is refreshed with the end point currently selected on
                        		// the manifest tab, so it follows the manifest selection.
                        		mScreen.updateMapScreen(DriverManifestTabbedScreen.getInstance().getSelectedEndPoint());
                        	}
                        }
                    }
            	// Runs only when the tab really changed, and revalidates and repaints the status
            	// bar, the tab pane and the form after the rebuild.
            	update();
                if ( (RMLogger.DEBUG_FLAG & RMLogger.DEBUG_CAT_FLOW) == 0x100L)
                    RMLogger.logOutput(getClass().getSimpleName(), "selectionChanged - Calling repaint", RMLogger.DEBUG_CAT_FLOW);                
            	}
            }
        };
        // The listener is attached before the initial selection is set, so that setSelectedIndex
        // can reach it.
        m_TabbedPnl.addTabsListener(m_tabSelectionListener);
    	m_TabbedPnl.setSelectedIndex(TAB_MANIFEST_COUNT);
    	m_TabbedPnl.setScrollable(false);
    	// Preferred size comes from the anchor's screen size, as with the form size set in the
    	// constructor.
    	m_TabbedPnl.setPreferredW(m_AnchorPt.getScreenWidth());
    	m_TabbedPnl.setPreferredH(m_AnchorPt.getScreenHeight());
    	addComponent(m_TabbedPnl);
    }
    
    public void setupLeftPanel()
    {       
    }
    
    public void setupTopPanel()
    {
    }
 
    public void createCentralPanel()
    {       
    }
       
    public void updateScreen()
    {
    }
    
    public void backPressed()
    {
    }
    
    public void displayDriverInterface()
    {
    }
    
    public void preDispose()
    {
    }
    
    /**
     * Switches tabs from code and rebuilds the selected tab's left panels; unlike the listener,
     * only the manifest tab gets its extra refresh, and history and map do not.
     */
    public void setCurrentTab(int tab)
    {
    	m_TabbedPnl.setSelectedIndex(tab);
    	// The component is read back from the pane at its current selected index, not from the tab
    	// argument.
    	LeftPaneledContainer selected = UsefulTools.as( LeftPaneledContainer.class, m_TabbedPnl.getTabComponentAt( m_TabbedPnl.getSelectedIndex() ) );
    	if ( selected != null )
    	{
    	    selected.setupLeftPanel();
    	    selected.addPanels();
    	}
    	DriverManifestTabbedScreen dmScreen = UsefulTools.as( DriverManifestTabbedScreen.class, selected );
        if (dmScreen != null)
        {
            dmScreen.updateLeftPanel();
        }
    }
    
    private void addStatusBar()
    {
        if ( (RMLogger.DEBUG_FLAG & RMLogger.DEBUG_CAT_INFO) == 2L)
            RMLogger.logOutput(getClass().getSimpleName(), "Adding status bar", RMLogger.DEBUG_CAT_INFO);
    	// Left and right boxes are laid out horizontally and placed WEST and EAST in a
    	// BorderLayout, so the two groups sit at opposite edges.
    	Container statusBarLeft = new Container(new BoxLayout(BoxLayout.X_AXIS));
    	Container statusBarRight = new Container(new BoxLayout(BoxLayout.X_AXIS));
    	m_StatusBar = new Container(new BorderLayout());
    	
    	// Transparency 255 makes the dark background fully opaque behind the small labels.
    	m_StatusBar.getStyle().setBgTransparency(255);
    	m_StatusBar.getStyle().setBgColor(0x043352);
    	// left panel
    	SmallFontLabel maxWidth = new SmallFontLabel( LabelsText.max() );
    	m_SelectedByTotalMUWLabel = new SmallFontLabel(LabelsText.muws(), Component.LEFT);
    	Dimension preferredSize = m_SelectedByTotalMUWLabel.getPreferredSize();
    	preferredSize.setWidth( maxWidth.getPreferredW() );
    	m_SelectedByTotalMUWLabel.setPreferredSize(preferredSize);
    	
    	m_ScheduleAdherenceLabel = new SmallFontLabel("", Component.LEFT);
    	m_BatterLevel = new SmallFontLabel("", Component.LEFT);
    	m_BatterLevel.setPreferredSize( preferredSize );
    	m_OdometerLabel = new SmallFontLabel("", Component.LEFT);    	
    	m_SignalStrengthLabel = new SmallFontLabel("", Component.LEFT);
    	
        m_SelectedByTotalMUWLabel.setPreferredSize(preferredSize);
        
        m_RMConnectionStatusLabel = new SmallFontLabel("",Component.LEFT);
        m_RMConnectionStatusLabel.setPreferredSize( preferredSize );
    	
    	//right panel
        SmallFontLabel display = new SmallFontLabel( LabelsText.time() );
	// The 24-hour option gives "HH:mm", such as 14:05, and otherwise "hh:mma", such as 02:05PM;
	// Locale.US fixes the AM/PM text.
	SimpleDateFormat displayFormat;
	if (RMMobile.getAnchor().is24HourDisplay())
	{
	    displayFormat = new SimpleDateFormat("HH:mm", Locale.US);
	}
	else
	{
	    displayFormat = new SimpleDateFormat("hh:mma", Locale.US);
	}
    	m_SmallClock = new SmallFontLabel(displayFormat.format(new Date()), Component.LEFT);
    	m_SmallClock.setPreferredSize(display.getPreferredSize());
    	// Right away, this replaces the device time set above with server time if the anchor
    	// reports the clock as synchronized.
    	setTimeofTopPanel();
    	// Gives the anchor a reference to this clock label.
    	m_AnchorPt.addClock(m_SmallClock); //sets the ref to the smallClock in mainAnchor point
    
    	// The placeholder text sets the label's size, and passing the label its own preferred size
    	// fixes that width, so it does not change when setMailCountLabel puts in the real counts.
    	m_MailNotificationLabel = new SmallFontLabel(" Mail: (xxx Unread/ xxx Messages) ", Component.LEFT);
    	m_MailNotificationLabel.setPreferredSize(m_MailNotificationLabel.getPreferredSize());
    	setMailCountLabel();
    	
    	statusBarLeft.addComponent(m_SelectedByTotalMUWLabel);	
    	statusBarLeft.addComponent(m_MailNotificationLabel);
    	statusBarLeft.addComponent(m_ScheduleAdherenceLabel);
    	statusBarRight.addComponent(m_OdometerLabel);
    	statusBarRight.addComponent(m_RMConnectionStatusLabel);
    	statusBarRight.addComponent(m_SmallClock);
    	m_StatusBar.addComponent(BorderLayout.WEST, statusBarLeft);
    	m_StatusBar.addComponent(BorderLayout.EAST, statusBarRight);
    	// Sets the connection icon now, since the timer started next first runs one minute later.
    	setRMConnectionStatusIcon();
    	IconUpdater();
    	addComponent(m_StatusBar);
    	
   }
    
    /**
     * Shows AppClock time when the anchor reports server sync, and otherwise the device's own
     * time, in the same 24- or 12-hour format as addStatusBar.
     */
    public void setTimeofTopPanel()
    {
        if ( (RMLogger.DEBUG_FLAG & RMLogger.DEBUG_CAT_INFO) == 2L)
                RMLogger.logOutput(getClass().getSimpleName(), "Top panel clock time before being updated: "+m_SmallClock.getText(), RMLogger.DEBUG_CAT_INFO);
        boolean isTimeSynchronizedWithServer = m_AnchorPt.isTimeSynchronizedWithServer();
        SimpleDateFormat displayFormat;
        if (RMMobile.getAnchor().is24HourDisplay())
        {
            displayFormat = new SimpleDateFormat("HH:mm", Locale.US);
        } else
        {
            displayFormat = new SimpleDateFormat("hh:mma", Locale.US);
        }
        if( isTimeSynchronizedWithServer )
        {
            // DateFormat.format(Object) takes a Number as epoch milliseconds, so the value from
            // AppClock can be formatted without wrapping it in a Date.
            m_SmallClock.setText(displayFormat.format( AppClock.getCurrentMiliseconds() ));
                if ( (RMLogger.DEBUG_FLAG & RMLogger.DEBUG_CAT_INFO) == 2L)
                    RMLogger.logOutput(getClass().getSimpleName(), "Top panel clock time after being updated with Server Time: "+m_SmallClock.getText(), RMLogger.DEBUG_CAT_INFO);
        }
        else
        {
        	m_SmallClock.setText(displayFormat.format( new Date() ));
        }
    }
    
    /**
     * Picks the connected or disconnected image from UIController's image resource, then repaints
     * the status bar; the timer task calls this from its own thread.
     */
    private void setRMConnectionStatusIcon()
    {
        if ( (RMLogger.DEBUG_FLAG & RMLogger.DEBUG_CAT_INFO) == 2L)
            RMLogger.logOutput(getClass().getSimpleName(), "setRMConnectionStatusIcon -> isRMConnected: "+m_AnchorPt.isRMConnected(), RMLogger.DEBUG_CAT_INFO);
    	if( m_AnchorPt.isRMConnected() )
            m_RMConnectionStatusLabel.setIcon(UIController.getInstance().getRMConnectionStatusImageResouce().getImage("RMConnected.png"));
    	else
            m_RMConnectionStatusLabel.setIcon(UIController.getInstance().getRMConnectionStatusImageResouce().getImage("RMDisconnected.png"));
        m_StatusBar.repaint();
    }
    
    private void IconUpdater()
    {
        // Each call creates a new Timer; its thread name is the task name followed by "- Timer",
        // and each run renames the thread to the task name.
        IconListener updateIcons = new IconListener();
        Timer timer = new Timer(updateIcons.getName() + "- Timer");
        /** Run once every minute, the first time one minute from now*/
        timer.schedule(updateIcons, 60000, 60000);
    }
    
    /**
     * The label shows "selected / total", with empty values shown as 0; for example, selected "3"
     * and total "12" give "3 / 12".
     */
    public void setSelectedManifestNum(String selectedMUW)
    {
    	m_SelectedMUWNum = selectedMUW;
    	m_SelectedByTotalMUWLabel.setTextToLabel(getSelectedManifestNum() + " / " + getTotalMUWs());
        revalidate();
    }
    
    public void setScheduleAdherenceDisplay(boolean late, String timeOf, String strSA, long asOfTime)
    {
    	// The label is red when late and green otherwise; both colours carry an FF alpha byte.
    	if(late)
    		m_ScheduleAdherenceLabel.getStyle().setFgColor(0xFFFF0000);
    	else
    		m_ScheduleAdherenceLabel.getStyle().setFgColor(0xFF00FF00);
    	// For example, strSA "5 min late" and timeOf "10:15" give "5 min late at 10:15".
    	m_SAText = strSA + " at " + timeOf;
    	
    	m_ScheduleAdherenceLabel.setTextToLabel(m_SAText);
    	// Unlike the other info logs, this one logs whenever any DEBUG_CAT_INFO bit is set.
    	if( (RMLogger.DEBUG_FLAG & RMLogger.DEBUG_CAT_INFO) != 0)
    		RMLogger.logOutput("DriverTouchScrn", "SA Label set to: " + m_ScheduleAdherenceLabel.getText() , RMLogger.DEBUG_CAT_INFO);
    	// Stored only so that getTimeOfETA can return it.
    	m_AsOfTimeETA = asOfTime;
        revalidate(); 
    }
    
    public String getScheduleAdherenceText()
    {
    	return(m_SAText);
    }
    
    /**
     * Only the stored text is cleared; the label keeps showing the old value until it is set
     * again.
     */
    public void clearScheduleAdherenceText()
    {
    	m_SAText = "";
    }
    
    public long getTimeOfETA()
    {
    	return m_AsOfTimeETA;
    }
    
    /**
     * For example, 3 unread out of 10 gives "Mail: (3 Unread/10 Total)", and 0 unread out of 10
     * gives "Mail: (10 Messages)".
     */
    public void setMailCountLabel()
    {
        String notificationString= new String();
        if(MailBoxTouchScreen.getInstance().getNumMessagesUnread()>0)
        	notificationString = "Mail: (" + MailBoxTouchScreen.getInstance().getNumMessagesUnread() + " Unread/"
            + MailBoxTouchScreen.getInstance().getNumMessages() + " Total)"; 
        else notificationString = "Mail: (" + MailBoxTouchScreen.getInstance().getNumMessages() + " Messages)";
        
        m_MailNotificationLabel.setTextToLabel(notificationString);
        revalidate();
    }
    
    /**
     * Updates the same combined label as setSelectedManifestNum, but does not revalidate the form.
     */
    public void setTotalMUWs(String totalMUWs)
    {
    	m_TotalMUWs  = totalMUWs;
    	m_SelectedByTotalMUWLabel.setTextToLabel(getSelectedManifestNum() + " / " + getTotalMUWs());
        if ( (RMLogger.DEBUG_FLAG & RMLogger.DEBUG_CAT_FLOW) == 0x100L)
            RMLogger.logOutput(getClass().getSimpleName(), "m_TotalMUWs:" + m_TotalMUWs, RMLogger.DEBUG_CAT_FLOW);
    }
        
    public String getSelectedManifestNum()
    {
    	// An empty value is replaced by "0" and stored, so the label never shows " / " with a
    	// blank side.
    	if(m_SelectedMUWNum.equals(""))
    		m_SelectedMUWNum = "0";
    	return(m_SelectedMUWNum);
    }
    
    public String getTotalMUWs()
    {
    	if(m_TotalMUWs.equals(""))
    		m_TotalMUWs = "0";
    	return m_TotalMUWs;
    }
    
    public void actionPerformed(ActionEvent ae)
    {
        if ( (RMLogger.DEBUG_FLAG & RMLogger.DEBUG_CAT_INFO) == 2L)
            RMLogger.logOutput(getClass().getSimpleName(), "Action event - cmd: "+ae.getCommand(), RMLogger.DEBUG_CAT_INFO);
    	// The exit command is the only one handled: it clears the shared left container and then
    	// asks the anchor to exit, passing this class name as the reason.
    	if (ae.getCommand().equals(m_ExitCmd))
    	{
            UIController.getInstance().resetLeftContainer();
            if ( (RMLogger.DEBUG_FLAG & RMLogger.DEBUG_CAT_INFO) == 2L)
                RMLogger.logOutput(getClass().getSimpleName(), "Exit cmd pressed: ", RMLogger.DEBUG_CAT_INFO);
            m_AnchorPt.exitApplication( getClass().getSimpleName() + " Exit Command" );
    	}
    }
    
    public Form getDriverInterface()
    {
    	return this;
    }
    
    class IconListener extends TimerTask
    {
        public void run() {
            // Renames the timer thread on each run, so its log output and thread dumps show this
            // task's name.
            Thread.currentThread().setName(m_ThreadName);
            setRMConnectionStatusIcon();
        }
        
    	private final static String m_ThreadName = "DriverTouchScreenInterface - IconListener";
  	
        public String getName() {
            return m_ThreadName;
        }
    }
    
    public void show()
    {
    	// After the form is shown, an InfoTouchScreen screen value of SCR_EMERGENCY is reset to
    	// SCR_INFO.
    	super.show();
    	// Runs after super.show(), so the emergency value is reset only once the form has been
    	// shown.
    	if(InfoTouchScreen.getInstance().getCurrentScrValue() == InfoTouchScreen.SCR_EMERGENCY)
    		InfoTouchScreen.getInstance().setCurrentScreenValue(InfoTouchScreen.SCR_INFO);
    }
    /** force the containers in 'this' to update themselves**/
    public void update()
    {
    	// All three are revalidated before any is repainted, so the repaint uses the new layout.
    	m_StatusBar.revalidate();
    	m_TabbedPnl.revalidate();
    	revalidate();
    	
    	m_StatusBar.repaint();
    	m_TabbedPnl.repaint();
    	repaint();
    }
    
    public int getCurrentTabIndex()
    {
    	return m_TabbedPnl.getSelectedIndex();
    }
    
    public void keyPressed(int keyCode)
    {
    	// Passes the key to the selected tab's singleton screen; an index outside the six tabs is
    	// only logged, and the key is logged afterwards in either case.
    	switch(m_TabbedPnl.getSelectedIndex())
        {
        case TAB_MANIFEST_COUNT:
            {
            DriverManifestTabbedScreen.getInstance().keyPressed(keyCode);
            break;
            }
        case TAB_SEND_MESSAGES_COUNT:
            {
            DriveMessageTouchScreen.getInstance().keyPressed(keyCode);
            break;
            }
        case TAB_MAILBOX_COUNT:
            {
            MailBoxTouchScreen.getInstance().keyPressed(keyCode);
            break;
            }
        case TAB_HISTORY_COUNT:
            {
            ManifestHistoryTouchScreen.getInstance().keyPressed(keyCode);
            break;
            }
        case TAB_INFO_COUNT:
            {
            InfoTouchScreen.getInstance().keyPressed(keyCode);
            break;
            }
        case TAB_MAP_COUNT:
        	{
        	MapTouchScreen.getInstance().keyPressed(keyCode);
        	break;
        	}
        default:
        	{
            if ( (RMLogger.DEBUG_FLAG & RMLogger.DEBUG_CAT_FLOW) == 0x100L)
                RMLogger.logOutput(getClass().getSimpleName(), "can't process this key command.  was a new tab added without updating DriverTouchScreenInterface's keyPressed?", RMLogger.DEBUG_CAT_FLOW);
        	}
        }
    	if ( (RMLogger.DEBUG_FLAG & RMLogger.DEBUG_CAT_FLOW) == 0x100L)
            RMLogger.logOutput(getClass().getSimpleName(), "keypressed " + keyCode, RMLogger.DEBUG_CAT_FLOW);
    }
}

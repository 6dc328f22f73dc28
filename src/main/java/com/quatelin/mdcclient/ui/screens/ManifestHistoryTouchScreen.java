/*
 * Runs the manifest history tab: a left button panel beside a central panel that swaps between the
 * history list and three sub-screens (trip status, detail and route statistics). A single shared
 * instance keeps the screen now shown in m_scrCurrentVal, and every button handler masks that
 * value and switches on it, so one button acts differently per screen. Sub-screens are built from
 * the row selected in the history table. Panel swaps are posted to the display thread by
 * displayNextScreen, which on first use keeps the original central panel so back and screen-nav
 * can return to it.
 */
package com.quatelin.mdcclient.ui.screens;

import com.quatelin.mdcclient.anchor.MainAnchorPoint;
import com.quatelin.mdcclient.debug.RMLogger;
import com.quatelin.mdcclient.lib.resources.ButtonText;
import com.quatelin.mdcclient.ui.ManifestHistoryTable;
import com.quatelin.mdcclient.ui.UIController;
import com.quatelin.mdcclient.ui.components.containers.LeftContainer;
import com.quatelin.mdcclient.ui.components.containers.LeftPaneledContainer;
import com.quatelin.mdcclient.ui.components.containers.centralcontainers.CentralContainer;
import com.quatelin.mdcclient.ui.components.containers.centralcontainers.MUWDetailCentralContainer;
import com.sun.lwuit.Container;
import com.sun.lwuit.Display;
import com.sun.lwuit.layouts.BoxLayout;

public class ManifestHistoryTouchScreen extends LeftPaneledContainer
{
    /**
     * Created lazily by getInstance; the constructor is public, so instances built directly are
     * not stored here.
     */
    private static ManifestHistoryTouchScreen myInstance;
    /**
     * Selects which switch case each button handler takes; starts at the history list and is set
     * by each sub-screen opener and by displayHistoryScreen.
     */
    private long m_scrCurrentVal = SCR_MANIFEST_HISTORY;
    /**
     * Clears the lowest and highest byte, so each SCR_ value passes unchanged: 0x400 & mask is
     * 0x400, which casts to int 1024.
     */
    public static final long SCR_VAL_MASK = 0x00ffffffffffff00L;
    public static final long SCR_MANIFEST_HISTORY = 0x100L;
    public static final long SCR_MANIFEST_DETAIL = 0x200L;
    public static final long SCR_TRIP_STATUS = 0x400L;
    public static final long SCR_ROUTE_STATS = 0x800L;
    private ManifestHistoryTable m_ManifestHistoryTable;
    private TripStatusTouchScreen m_TripStatusScreen;
    private MUWDetailCentralContainer m_MUWDetailScreen;
    private CentralContainer m_RouteStatsScr;

    /**
     * Holds the original central panel, captured on the first displayNextScreen call and shown
     * again by displayHistoryScreen.
     */
    private Container m_HistoryScr;
    /**
     * After the first swap this is the last container requested; on the first call it is set to
     * the history panel instead of the new screen.
     */
    private Container m_CurrentScr;
    
    public ManifestHistoryTouchScreen()
    {
        super(DriverTouchScreenInterface.TAB_HISTORY_COUNT);
        this.setCentralPanel(new CentralContainer());
        m_ManifestHistoryTable = ManifestHistoryTable.getInstance(MainAnchorPoint.getAnchor(),this);
        // Fills the table before the first display so the list and the item count used by the left
        // panel are ready.
        m_ManifestHistoryTable.updateManifestHistoryTable();
        this.setScrollable(false);
        this.setPreferredW(BaseScreen.getCentralPanelWidth());
        setupCentralPanel();
    }
   
    public static ManifestHistoryTouchScreen getInstance()
    {
        if (myInstance == null)
        {
            myInstance = new ManifestHistoryTouchScreen();
        }
        return myInstance;
    }

    /**
     * Labels action as trip status, extra as detail and up as route stats, then greys buttons that
     * have no use here.
     */
    public LeftContainer setupLeftPanel()
    {
        getLeftPanel().setActionButtonText(ButtonText.tripStatus());
        getLeftPanel().getActionBtn().setDefaultAttributes();
        getLeftPanel().setExtraButtonText(ButtonText.detail());
        getLeftPanel().getExtraBtn().setDefaultAttributes();
        getLeftPanel().setUpButtonText(ButtonText.routestats());
        getLeftPanel().getUpBtn().setDefaultAttributes();
        // With no history rows there is no selected entry to open, so all three sub-screen buttons
        // are greyed.
        if (m_ManifestHistoryTable.getNumItemsInHistoryList() < 1)
        {
            getLeftPanel().getActionBtn().setGreyedOutBtnAttributes();
            getLeftPanel().getExtraBtn().setGreyedOutBtnAttributes();
            getLeftPanel().getUpBtn().setGreyedOutBtnAttributes();
        }
        // Down, screen-nav and last are greyed whatever the item count.
        getLeftPanel().getDownBtn().setGreyedOutBtnAttributes();
        getLeftPanel().getScrNavBtn().setGreyedOutBtnAttributes();
        getLeftPanel().getLastBtn().setGreyedOutBtnAttributes();
        setDefaultActionListener();
        return getLeftPanel();
    }


    /**
     * Refreshes only the enabled look of the three sub-screen buttons from the current item count;
     * labels and listeners are left as they are.
     */
    public void updateLeftPanel()
    {
        if (m_ManifestHistoryTable.getNumItemsInHistoryList() < 1)
        {
            getLeftPanel().getActionBtn().setGreyedOutBtnAttributes();
            getLeftPanel().getExtraBtn().setGreyedOutBtnAttributes();
            getLeftPanel().getUpBtn().setGreyedOutBtnAttributes();
        }
        else
        {
            getLeftPanel().getActionBtn().setDefaultAttributes();
            getLeftPanel().getExtraBtn().setDefaultAttributes();
            getLeftPanel().getUpBtn().setDefaultAttributes();
        }

    }

    public CentralContainer setupCentralPanel()
    {
        getCentralPanel().setLayout(new BoxLayout(BoxLayout.Y_AXIS));
        getCentralPanel().setScrollable(false);
        // Focus is set on the screen, its panel and the list, in that order, so list navigation
        // works once shown.
        setFocus(true);
        getCentralPanel().setFocus(true);
        m_ManifestHistoryTable.getManifestList().setFocus(true);

        return getCentralPanel();
    }

    protected void actionPressed()
    {
        UIController.getInstance().resetLeftContainer();
        // Logs only when the AND of the two flags equals exactly 4096.
        if ((RMLogger.DEBUG_FLAG & RMLogger.DEBUG_CAT_UI) == 4096L)
        {
            RMLogger.logOutput(this.getClass().getSimpleName(), "Processing action button/command.", RMLogger.DEBUG_CAT_UI);
        }
        // Example: after tripStatusPressed the value is 0x400, so the action button falls to the
        // empty default and does nothing.
        switch ((int)(m_scrCurrentVal & SCR_VAL_MASK)) {
            case (int)(SCR_MANIFEST_HISTORY & SCR_VAL_MASK):
                tripStatusPressed();
                break;
            default: {
            }
        }
    }
    protected void extraBtnPressed()
    {
        UIController.getInstance().resetLeftContainer();
        if ((RMLogger.DEBUG_FLAG & RMLogger.DEBUG_CAT_UI) == 4096L)
        {
            RMLogger.logOutput(this.getClass().getSimpleName(), "extraBtn Pressed.", RMLogger.DEBUG_CAT_UI);
        }
        switch ((int)(m_scrCurrentVal & SCR_VAL_MASK)) {
            case (int)(SCR_MANIFEST_HISTORY & SCR_VAL_MASK):
                detailPressed();
                break;
            // Detail can be opened from the history list or from the trip status screen; both read
            // the same selected row.
            case (int)(SCR_TRIP_STATUS & SCR_VAL_MASK):
                detailPressed();
                break;            
            default: {
            }
        }
    }

    protected void upBtnPressed()
    {
        UIController.getInstance().resetLeftContainer();
        if ((RMLogger.DEBUG_FLAG & RMLogger.DEBUG_CAT_UI) == 4096L)
        {
            RMLogger.logOutput(this.getClass().getSimpleName(), "Processing upBtn command.", RMLogger.DEBUG_CAT_UI);
        }
        switch ((int)(m_scrCurrentVal & SCR_VAL_MASK)) {
            case (int)(SCR_MANIFEST_HISTORY & SCR_VAL_MASK):
                routeStatsPressed();
                break;
            default: {
            }
        }
    }

    /**
     * Only logs; unlike the other handlers it does not reset the left container.
     */
    protected void downBtnPressed()
    {
        if ((RMLogger.DEBUG_FLAG & RMLogger.DEBUG_CAT_UI) == 4096L)
        {
            RMLogger.logOutput(this.getClass().getSimpleName(), "Processing downBtn command.", RMLogger.DEBUG_CAT_UI);
        }
    }

    protected void scrNavBtnPressed()
    {
        UIController.getInstance().resetLeftContainer();
        if ((RMLogger.DEBUG_FLAG & RMLogger.DEBUG_CAT_UI) == 4096L)
        {
            RMLogger.logOutput(this.getClass().getSimpleName(), "Processing ScrNav command.", RMLogger.DEBUG_CAT_UI);
        }
        switch ((int)(m_scrCurrentVal & SCR_VAL_MASK)) {
            case (int)(SCR_MANIFEST_HISTORY & SCR_VAL_MASK):
                // On the history screen itself, screen-nav leaves this tab for the manifest tab. On
                // any sub-screen it returns to the history list.
                DriverTouchScreenInterface.getInstance(MainAnchorPoint.getAnchor()).setCurrentTab(DriverTouchScreenInterface.TAB_MANIFEST_COUNT);
                break;
            case (int)(SCR_MANIFEST_DETAIL & SCR_VAL_MASK):
                displayHistoryScreen();
                break;
            case (int)(SCR_ROUTE_STATS & SCR_VAL_MASK):
                displayHistoryScreen();
                break;
            case (int)(SCR_TRIP_STATUS & SCR_VAL_MASK):
                displayHistoryScreen();
                break;               
            default:
                break;
        }
    }
    protected void lastBtnPressed()
    {
        if ((RMLogger.DEBUG_FLAG & RMLogger.DEBUG_CAT_UI) == 4096L)
        {
            RMLogger.logOutput(this.getClass().getSimpleName(), "Processing lastBtn command.", RMLogger.DEBUG_CAT_UI);
        }
    }
    private void tripStatusPressed()
    {
        // A new trip status screen is built on each press from the MUW and end point selected in
        // the table.
        m_TripStatusScreen = new TripStatusTouchScreen(MainAnchorPoint.getAnchor(), this, m_ManifestHistoryTable.getSelectedMUW(), m_ManifestHistoryTable.getSelectedEndPt());
        displayNextScreen(m_TripStatusScreen.getCentralContainer());
        // The state changes at once, though the panel swap runs later on the display thread.
        m_scrCurrentVal = SCR_TRIP_STATUS;

    }    
    
    private void detailPressed()
    {
        m_MUWDetailScreen = new MUWDetailCentralContainer(MainAnchorPoint.getAnchor(), this, m_ManifestHistoryTable.getSelectedMUW(), m_ManifestHistoryTable.getSelectedEndPt());
        this.displayNextScreen(m_MUWDetailScreen);
        m_scrCurrentVal = SCR_MANIFEST_DETAIL;
    }

    private void routeStatsPressed()
    {
        // Logs without the debug-flag check used by the other handlers.
        RMLogger.logOutput(this.getClass().getSimpleName(), "routeStatsPressed.", RMLogger.DEBUG_CAT_UI);
        m_RouteStatsScr = new RouteStatusScreen(MainAnchorPoint.getAnchor(), this);
        
        this.displayNextScreen(m_RouteStatsScr);
        m_scrCurrentVal = SCR_ROUTE_STATS;
    }    

    public void updateManifestHistory()
    {
        // Changes only the dispatch state and the table data; the central panel is not swapped
        // here.
        m_scrCurrentVal = SCR_MANIFEST_HISTORY;
        m_ManifestHistoryTable.updateManifestHistoryTable();
    }

    public int getSelectedIndex()
    {
        // Returns -50 when there is no table.
        return m_ManifestHistoryTable != null ? m_ManifestHistoryTable.getSelectedStopIndex() :-50;
    }

    public void setSelectedIndex(int selectedStopIndex)
    {
        if (m_ManifestHistoryTable != null)
        {
            m_ManifestHistoryTable.setSelectedIndex(selectedStopIndex);
        }
    }
    /**
     * Records which panel is current, then posts the swap so it runs on the display thread.
     * Example: trip status from history stores the history panel, then detail from trip status
     * sets m_CurrentScr to the detail container.
     */
    private void displayNextScreen(Container nextScr)
    {
        if (m_CurrentScr == null)
        {
            m_CurrentScr = (Container)this.getCentralPanel();
            m_HistoryScr = m_CurrentScr;
        }
        else
        {
            m_CurrentScr = nextScr;
        }
        // callSerially queues the runnable for the display thread instead of changing components
        // from the calling thread.
        Display.getInstance().callSerially(new dispNextScrRunnable(nextScr));
    }


    private class dispNextScrRunnable implements Runnable
    {
        private Container nextScr;
        dispNextScrRunnable(Container nextScr)
        {
            this.nextScr = nextScr;
        }
        public void run()
        {
            // The cast needs every container passed in to be a CentralContainer at runtime, else
            // it throws ClassCastException.
            setCentralPanel((CentralContainer)nextScr);
            // The panels are added again so the new central panel takes part in the layout before
            // revalidate.
            addPanels();
            revalidate();
        }
    }


    public void displayHistoryScreen()
    {
        m_scrCurrentVal = SCR_MANIFEST_HISTORY;
        if ((RMLogger.DEBUG_FLAG & RMLogger.DEBUG_CAT_INFO) == 2L)
        {
            RMLogger.logOutput(this.getClass().getSimpleName(),  "ManifestScreen", RMLogger.DEBUG_CAT_INFO);
        }
        // The left panel is rebuilt because the sub-screens may have changed its buttons, and it
        // greys them again if the history is empty.
        setupLeftPanel();
        displayNextScreen(m_HistoryScr);
        setListFocus();
        //remove older view screens after displaying manifest history...
        m_MUWDetailScreen = null;
        m_TripStatusScreen = null;
    }

    public void setListFocus()
    {
        m_ManifestHistoryTable.getManifestList().setFocus(true);
    }
    
    protected void backPressed()
    {
        UIController.getInstance().resetLeftContainer();
        switch ((int)(m_scrCurrentVal & SCR_VAL_MASK)) {
            case (int)(SCR_MANIFEST_HISTORY & SCR_VAL_MASK):

                // Back behaves like screen-nav: from history it goes to the manifest tab, from a
                // sub-screen it returns to history.
                DriverTouchScreenInterface.getInstance(MainAnchorPoint.getAnchor()).setCurrentTab(DriverTouchScreenInterface.TAB_MANIFEST_COUNT);
                break;
            case (int)(SCR_MANIFEST_DETAIL & SCR_VAL_MASK):
                displayHistoryScreen();
                break;                
            case (int)(SCR_TRIP_STATUS & SCR_VAL_MASK):
                displayHistoryScreen();
                break;       
            case (int)(SCR_ROUTE_STATS & SCR_VAL_MASK):
                displayHistoryScreen();
                break;
            default:
                break;

        }
    }
    
    /**
     * Passes the orientation straight to the history table's renderer.
     */
    public void setRendererLayout(String layoutOrient)
    {
        m_ManifestHistoryTable.setRendererLayout(layoutOrient);
    }
}

package com.quatelin.mdcclient.ui.screens;

import android.content.Intent;

import com.quatelin.mdcclient.anchor.MainAnchorPoint;
import com.quatelin.mdcclient.arraylist.FareItemArrayList;
import com.quatelin.mdcclient.debug.RMLogger;
import com.quatelin.mdcclient.framework.GPSSettingToggler;
import com.quatelin.mdcclient.framework.listener.OutboundMessageManager;
import com.quatelin.mdcclient.framework.listitem.NoShowReasonListItem;
import com.quatelin.mdcclient.framework.listitem.PaymentTypeListItem;
import com.quatelin.mdcclient.gps.process.GPSManager;
import com.quatelin.mdcclient.lib.interfaces.ILeftPanelController;
import com.quatelin.mdcclient.lib.objects.AddressDO;
import com.quatelin.mdcclient.lib.objects.CannedMessage;
import com.quatelin.mdcclient.lib.objects.MUW_RecordManager;
import com.quatelin.mdcclient.lib.objects.ManifestUnitOfWorkDO;
import com.quatelin.mdcclient.lib.objects.NoShowBreakResponseHandler;
import com.quatelin.mdcclient.lib.objects.WirelessClientException;
import com.quatelin.mdcclient.lib.resources.AlertsText;
import com.quatelin.mdcclient.lib.resources.ButtonText;
import com.quatelin.mdcclient.lib.resources.LabelsText;
import com.quatelin.mdcclient.lib.resources.StringsText;
import com.quatelin.mdcclient.lib.utils.AppClock;
import com.quatelin.mdcclient.lib.utils.MathFunctions;
import com.quatelin.mdcclient.lib.utils.StringHelpers;
import com.quatelin.mdcclient.lib.utils.UsefulTools;
import com.quatelin.mdcclient.permanentstorage.ConfigData;
import com.quatelin.mdcclient.protocol.messages.ManifestActionMessage;
import com.quatelin.mdcclient.protocol.messages.MessageFormatter;
import com.quatelin.mdcclient.protocol.sections.EventTimeInfo;
import com.quatelin.mdcclient.protocol.sections.GPSInfo;
import com.quatelin.mdcclient.protocol.sections.HeaderInfo;
import com.quatelin.mdcclient.protocol.sections.LogonResponseInfo;
import com.quatelin.mdcclient.protocol.sections.ManifestUnitOfWorkEvent;
import com.quatelin.mdcclient.lib.tasks.CannedMessageTask;
import com.quatelin.mdcclient.ui.ManifestTable;
import com.quatelin.mdcclient.ui.UIController;
import com.quatelin.mdcclient.ui.components.buttons.LeftContainerButton;
import com.quatelin.mdcclient.ui.components.buttons.MediumFontButton;
import com.quatelin.mdcclient.ui.components.containers.LeftContainer;
import com.quatelin.mdcclient.ui.components.containers.LeftPaneledContainer;
import com.quatelin.mdcclient.ui.components.containers.SelectableEndPointStopContainer;
import com.quatelin.mdcclient.ui.components.containers.centralcontainers.CentralContainer;
import com.quatelin.mdcclient.ui.components.containers.centralcontainers.DepartureDataCentralContainer;
import com.quatelin.mdcclient.ui.components.containers.centralcontainers.MUWActionCentralContainer;
import com.quatelin.mdcclient.ui.components.containers.centralcontainers.MUWDetailCentralContainer;
import com.quatelin.mdcclient.ui.components.containers.centralcontainers.ManifestCentralContainer;
import com.quatelin.mdcclient.ui.components.containers.centralcontainers.MultiFarePaymentCentralContainer;
import com.quatelin.mdcclient.ui.components.containers.centralcontainers.NoShowCentralContainer;
import com.quatelin.mdcclient.ui.components.containers.centralcontainers.PaymentTypeCentralContainer;
import com.quatelin.mdcclient.ui.components.containers.centralcontainers.PaymentTypeCentralContainerNew;
import com.quatelin.mdcclient.ui.components.labels.MediumFontLabel;
import com.quatelin.mdcclient.ui.components.labels.SmallFontLabel;
import com.quatelin.mdcclient.ui.screens.fragments.ProgressDialogFragment;
import com.quatelin.mdcclient.ui.screens.prompts.FarePromptsScreen;
import com.sun.lwuit.ButtonGroup;
import com.sun.lwuit.Container;
import com.sun.lwuit.Dialog;
import com.sun.lwuit.List;
import com.sun.lwuit.events.ActionEvent;
import com.sun.lwuit.events.ActionListener;
import com.sun.lwuit.geom.Dimension;
import com.sun.lwuit.impl.android.LWUITActivity;
import com.sun.lwuit.layouts.BorderLayout;
import com.sun.lwuit.layouts.FlowLayout;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;
import java.util.Vector;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Single instance, created lazily by getInstance; as a left-paneled container it receives the
 * action, extra, up, down, screen-nav, back and last button callbacks overridden near the end. As
 * a GPS setting toggler it reports GPS as off and opens the device location settings when asked to
 * enable it.
 */
public class DriverManifestTabbedScreen extends LeftPaneledContainer implements GPSSettingToggler
{
    /**
     * Manifest list panel, built once by setupCentralPanel and reused afterwards; later calls only
     * hand it the current list, so displayManifestScreen needs setupCentralPanel to have run at
     * least once.
     */
    private ManifestCentralContainer m_manifestContainer;
	
    /**
     * Empty string means no selection has been recorded yet; getSelectedManifestNum turns it into
     * "0" on first read.
     */
    private String m_SelectedMUWNum = "";
    /**
     * Empty string means no count has been set yet; getTotalMUWs then calls setTotalMUWs("0"),
     * which also cancels the progress dialog and refreshes the panels.
     */
    private String m_TotalMUWs = "";
    
	/**
	 * Starts on the manifest screen code (256); displayNextScreen replaces it with each new
	 * panel's screen value, and the button handlers switch on it.
	 */
	private int m_scrCurrentVal = 256;
	/**
	 * Set by displayWaitScrn even when it chose not to show the dialog, so a second call in a row
	 * does not show the progress dialog again; addManifestTableToCtr clears it once a list
	 * arrives.
	 */
	private boolean m_WaitScrUp = false;
	
	/**
	 * Created on first getInstance call; nothing resets it, so every caller shares this one screen
	 * object for the life of the process.
	 */
	private static DriverManifestTabbedScreen myInstance = null;
    /**
     * Progress dialog shown by displayWaitScrn and cancelled by removeWaitScr,
     * addManifestTableToCtr, setTotalMUWs and displayWaitScrn's off-manifest branch.
     */
    private ProgressDialogFragment m_progressFragment = ProgressDialogFragment.newInstance(LabelsText.updatingManifest());
    /**
     * Last list handed in by addManifestTableToCtr; null until then, and while null
     * updateLeftPanel leaves the manifest buttons alone.
     */
    private List m_manifestList;
    /**
     * Used only to format amounts in the multifare error messages; amounts are kept in cents and
     * divided by 100 first, so 125000 cents prints as the currency sign followed by 1,250 because
     * the pattern's fraction digits are optional.
     */
    private DecimalFormat m_CurrencyFormat = new DecimalFormat("¤###,###,###.##");
    /**
     * True from the countdown task's first tick until the count ends on the manifest tab or the
     * action screen's execute cancels the timer; extraBtnPressed ignores No Show presses while it
     * is true.
     */
    private boolean m_inNoShowWait = false;
 // need some global place to temporarily keep the farePrompts until message is send along with ManifestActionMessage
    private FareItemArrayList m_PromptsAnswered = null;
    /**
     * The no-show sends in this class pass a newly created handler each time; this instance is
     * only returned by getNoshowBreakRequestHandler.
     */
    private NoShowBreakResponseHandler m_NoshowBreakRequestHandler = new NoShowBreakResponseHandler();
    /**
     * Timer of the running no-show countdown; runDownNoShowTimer cancels any previous one before
     * storing a new one, and it is set back to null when its count finishes or the action screen
     * is executed.
     */
    private Timer m_noShowCountdownTimer;
    /**
     * Shared manifest table singleton that holds the current row, stop and unit-of-work selection
     * used by nearly every handler here.
     */
    private ManifestTable m_theManifestTable;
    
    /**
     * Lazy singleton accessor with no locking; callers are expected to reach it from one thread,
     * as two first calls at once could each build a screen.
     */
    public static DriverManifestTabbedScreen getInstance()
    {
        if(myInstance == null)
            myInstance = new DriverManifestTabbedScreen();
        return myInstance;
    }
    
    /**
     * Private so that getInstance is the only way to obtain the screen; it passes the manifest tab
     * constant to the parent and sizes itself to the central panel area.
     */
    private DriverManifestTabbedScreen()
    {
        super(DriverTouchScreenInterface.TAB_MANIFEST_COUNT);
        setPreferredSize(new Dimension(BaseScreen.getCentralPanelWidth(), BaseScreen.getCentralPanelHeight()));
        // Caches the table singleton so later handlers need not look it up.
        m_theManifestTable = ManifestTable.getInstance();
    }

    /**
     * Lets a central panel that implements ILeftPanelController set up the left buttons for its
     * own screen first, then reattaches the default action listener so the overridden button
     * callbacks below fire; returns the left panel.
     */
    public LeftContainer setupLeftPanel()
    {
        if(this.getCentralPanel() instanceof ILeftPanelController)
        {
            ILeftPanelController instance = (ILeftPanelController) this.getCentralPanel();
            instance.setupLeftPanel();
        }
        
        setDefaultActionListener();
        
        return getLeftPanel();
    }

    /**
     * Makes the manifest container the central panel, creating it on first use and otherwise only
     * passing it the current list; it does not add the panel to the form, which addPanels or
     * addManifestTableToCtr do.
     */
    public CentralContainer setupCentralPanel() {
        if(m_manifestContainer == null)
            m_manifestContainer = new ManifestCentralContainer(MainAnchorPoint.getAnchor(), this, m_manifestList);
        else
            m_manifestContainer.setManifestList(m_manifestList);
        
        setCentralPanel(m_manifestContainer);
        
        return getCentralPanel();
    }

    /**
     * Only on the manifest screen (code 256) clears the central panel and may show the progress
     * dialog; on any other screen the dialog is dismissed and the panels redrawn instead, so a
     * wait request never covers a form the driver is filling in.
     */
    public void displayWaitScrn()
    {
        if(getCurrentScrValue() == 256)
        {
            if((RMLogger.DEBUG_FLAG & RMLogger.DEBUG_CAT_FLOW) == 0x100L)
                RMLogger.logOutput(this.getClass().getSimpleName(), "displayWaitScr and current scr is Manifest Scr", RMLogger.DEBUG_CAT_FLOW);
            
            // The central panel is emptied and given a border layout before the wait state, so the
            // old list is not shown while a new one is loading.
            getCentralPanel().removeAll();
            getCentralPanel().setLayout(new BorderLayout());
            
            // The dialog is skipped while a pre-inspection is pending, while a wait is already up,
            // or while the login screen exists, so it never sits over those screens.
            if(!m_UIController.hasPreInspection() && !isWaitScrUp() && !m_UIController.loginScreenExists())
            {
                m_progressFragment.show("progress");
            }
            
            if((RMLogger.DEBUG_FLAG & RMLogger.DEBUG_CAT_FLOW) == 0x100L)
                RMLogger.logOutput(this.getClass().getSimpleName(), "Displaying wait component...", RMLogger.DEBUG_CAT_FLOW);
            
            // Marked as up even when the dialog was skipped, which keeps a repeated call from
            // showing it later in the same wait.
            setWaitScrUp(true);
            getCentralPanel().revalidate();
            getCentralPanel().repaint();
        }
        else
        {
            if((RMLogger.DEBUG_FLAG & RMLogger.DEBUG_CAT_FLOW) == 0x100L)
                RMLogger.logOutput(this.getClass().getSimpleName(), "displayWaitScr called but current display is not on manifest scr.", RMLogger.DEBUG_CAT_FLOW);
            
            // Off the manifest screen the dialog is cancelled and the left panel rebuilt for the
            // screen shown.
            m_progressFragment.cancelDialog();
            updateLeftPanel();
            addPanels();
        }
    }

    /**
     * Synchronized with updateLeftPanel on this object; it always cancels a showing dialog but
     * rebuilds the manifest panel only when this tab is current and the manifest screen code (256)
     * is set.
     */
    public synchronized void removeWaitScr()
    {
        if(m_progressFragment.isShowing())
        {
            m_progressFragment.cancelDialog();
        }
        
        if((RMLogger.DEBUG_FLAG & RMLogger.DEBUG_CAT_FLOW) == 0x100L)
            RMLogger.logOutput(this.getClass().getSimpleName(), "Removing 'fragment dialog' from removeWaitScr(). ", RMLogger.DEBUG_CAT_FLOW);
        
        if(DriverTouchScreenInterface.isInstantiated() 
                && DriverTouchScreenInterface.getInstance().getCurrentTabIndex() == this.m_TabIndex 
                && m_scrCurrentVal == 256)
        {
            // The panel is emptied before setupCentralPanel so the container is rebuilt around the
            // current list, then the left panel is relabelled for the current selection.
            getCentralPanel().removeAll();
            setupCentralPanel();
            updateLeftPanel();
            addPanels();
        }
    }

    /**
     * Installs a newly loaded manifest list: a null list leaves everything as it is and returns
     * the current central panel; otherwise the list is stored, the panel rebuilt and focused, the
     * wait state cleared and the dialog cancelled.
     */
    public CentralContainer addManifestTableToCtr(List manifestTbl)
    {
        if(manifestTbl == null)
        {
            return getCentralPanel();
        }
        
        // The central panel is added under the border layout's Center constraint only when the
        // form does not already hold it, so repeated loads do not add it twice.
        if(!contains(getCentralPanel()))
        {
            addComponent("Center", getCentralPanel());
            
            if((RMLogger.DEBUG_FLAG & RMLogger.DEBUG_CAT_FLOW) == 0x100L)
                RMLogger.logOutput(this.getClass().getSimpleName(), "addManifestTableToCtr - manifestScr(ctr) added to the form.. ", RMLogger.DEBUG_CAT_FLOW);
        }
        
        // Stored before setupCentralPanel, which reads m_manifestList to build or refresh the
        // container.
        m_manifestList = manifestTbl;
        setupCentralPanel();
        // Clearing the flag here lets the next displayWaitScrn show the dialog again.
        setWaitScrUp(false);
        getCentralPanel().revalidate();
        getCentralPanel().repaint();
        // Focus goes to the panel first and then to the list inside it, so keys land on the list
        // rows.
        getCentralPanel().requestFocus();
        
        if((RMLogger.DEBUG_FLAG & RMLogger.DEBUG_CAT_FLOW) == 0x100L)
            RMLogger.logOutput(this.getClass().getSimpleName(), "addManifestTableToCtr - m_ManifestScr.requestFocus(). ", RMLogger.DEBUG_CAT_FLOW);
        
        if(m_manifestList != null)
        {
            if((RMLogger.DEBUG_FLAG & RMLogger.DEBUG_CAT_FLOW) == 0x100L)
                RMLogger.logOutput(this.getClass().getSimpleName(), "addManifestTableToCtr - m_manifestList.requestFocus(). ", RMLogger.DEBUG_CAT_FLOW);
            m_manifestList.requestFocus();
        }
        
        if((RMLogger.DEBUG_FLAG & RMLogger.DEBUG_CAT_FLOW) == 0x100L)
            RMLogger.logOutput(this.getClass().getSimpleName(), "Adding manifest to center screen and removing fragment dialog.", RMLogger.DEBUG_CAT_FLOW);
        
        // The dialog is cancelled only after the list is in place, so the driver never sees an
        // empty centre between the two.
        m_progressFragment.cancelDialog();
        updateLeftPanel();
        addPanels();
        
        return getCentralPanel();
    }

    /**
     * Relabels and greys the left buttons from the selected stop; skipped while the screen is
     * locked or another tab is current. On a non-manifest panel it hands off to setupLeftPanel; on
     * the manifest panel it needs a count, a table and a list, and a missing stop or unit of work
     * returns before any button changes.
     */
    public synchronized void updateLeftPanel()
    {        
        if(UIController.getInstance().isScreenLocked() == false)
        {
            if(DriverTouchScreenInterface.isInstantiated() && (DriverTouchScreenInterface.getInstance().getCurrentTabIndex() == this.m_TabIndex))
            {
                // A null cast result means the central panel is some other screen, whose own
                // controller is asked to set up the buttons.
                if(UsefulTools.as(ManifestCentralContainer.class, getCentralPanel()) == null)
                {
                    setupLeftPanel();
                    addPanels();
                }
                //use muwManifest table to get muw state.
                else
                {                  
                    if ( (RMLogger.DEBUG_FLAG & RMLogger.DEBUG_CAT_UI) == 0x1000L)
                        RMLogger.logOutput(this.getClass().getSimpleName(), "updateLeftPanel", RMLogger.DEBUG_CAT_UI);
            
                    // On an unset count getTotalMUWs first calls setTotalMUWs("0"), which itself
                    // calls updateLeftPanel again before this check goes on with a length of 1.
                    if( this.getTotalMUWs().length() != 0 && m_theManifestTable != null && m_manifestList != null)
                    {
                        AddressDO selectedEndPt = m_theManifestTable.getSelectedEndPt();
                        ManifestUnitOfWorkDO selectedMUW = m_theManifestTable.getSelectedMUW();
        
                        // With no selected row nothing is changed and the default listener is not
                        // reattached.
                        if(selectedEndPt == null || selectedMUW == null)
                        {
                            return;
                        }
                        
                        // Up always becomes Detail on the manifest screen, whatever the row's
                        // state.
                        getLeftPanel().setUpButtonText(ButtonText.detail());
                        getLeftPanel().getUpBtn().setDefaultAttributes();
                        
                        // DISPLAY_RENDER_STATE_REMOVED offers only Remove, which
                        // manifestScrActionPressed handles by removing the MUW from the list.
                        if(selectedMUW.getRenderState() == ManifestUnitOfWorkDO.DISPLAY_RENDER_STATE_REMOVED)
                        {
                            // A removed row offers only the action button; Extra and Down are
                            // greyed so no other command can reach it.
                            getLeftPanel().getActionBtn().setDefaultAttributes();
                            getLeftPanel().setActionButtonText(ButtonText.remove());
                            getLeftPanel().getExtraBtn().setGreyedOutBtnAttributes();
                            getLeftPanel().getDownBtn().setGreyedOutBtnAttributes();
                        }
                        else if(selectedMUW.isSingleButtonPerform())
                        {
                            // Single-button units of work offer only Perform, which
                            // manifestActionScrExecutePressed sends through doPerform or the route
                            // end check.
                            getLeftPanel().getActionBtn().setDefaultAttributes();
                            getLeftPanel().setActionButtonText(ButtonText.perform());
                            getLeftPanel().getExtraBtn().setGreyedOutBtnAttributes();
                            getLeftPanel().getDownBtn().setGreyedOutBtnAttributes();
                        }
                        else
                        {
                            // Set only when a dropoff row's pickup is finished, to keep the later
                            // step from re-enabling Down for that row.
                            boolean pickupIsCompleted = false;
                            // Status values as this class uses them: 0 means not yet arrived, 1
                            // arrived, 2 departed, and 3 is what the no-show paths set on both
                            // stops.
                            if(selectedEndPt.isPickup() == false)
                            { //Dropoff
                                // Pickup status 2 or 3 means the dropoff can proceed: Down is
                                // greyed and the action depends on whether the dropoff itself has
                                // been arrived at.
                                if(selectedMUW.getAddressOneDO().getStatus() == 2 || selectedMUW.getAddressOneDO().getStatus() == 3)
                                {//Pickup is complete; Dropoff is in progress
                                    pickupIsCompleted = true;
                                    getLeftPanel().getDownBtn().setGreyedOutBtnAttributes();
                                    // Dropoff already arrived (status 1): action becomes Depart
                                    // and is enabled without a range check.
                                    if(selectedEndPt.getStatus() == 1)
                                    {
                                        getLeftPanel().setActionButtonText(ButtonText.depart());
                                        getLeftPanel().getActionBtn().setDefaultAttributes();
                                    }
                                    else
                                    {
                                        // Dropoff not yet arrived: action becomes Arrive and
                                        // targetCheckSetButton greys it when the vehicle is out of
                                        // range of the stop.
                                        getLeftPanel().setActionButtonText(ButtonText.arrive());
                                        targetCheckSetButton(getLeftPanel().getActionBtn(), m_theManifestTable.getSelectedMUW());
                                    }
                                }
                                else
                                {//Pickup in progress; Dropoff not ready
                                    // Pickup not finished yet, so the dropoff action is greyed and
                                    // Down stays available for moving to another leg.
                                    getLeftPanel().getActionBtn().setGreyedOutBtnAttributes();
                                    getLeftPanel().getDownBtn().setDefaultAttributes();
                                }
                                // Dropoff rows never offer the no-show extra button.
                                getLeftPanel().getExtraBtn().setGreyedOutBtnAttributes();
                            }
                            else
                            { //Pickup
                                // Pickup rows keep Down enabled in every case.
                                getLeftPanel().getDownBtn().setDefaultAttributes();
                                //If Arrived, enable cancel and/or no-show buttons
                                if(selectedEndPt.getStatus() == 1)
                                {
                                    // Cancel is offered instead of No Show when the server handles
                                    // no-shows as requests and one for this unit of work is still
                                    // outstanding.
                                    if (MainAnchorPoint.getAnchor().getConfigData().getLogonResponse().isNoshowRequest() && 
                                            MainAnchorPoint.getAnchor().isRequestActive(selectedMUW.getMUWKey()))
                                    {
                                        getLeftPanel().setExtraButtonText(ButtonText.cancel());
                                        getLeftPanel().getExtraBtn().setExtraButtonAttributes();
                                    }
                                    else
                                    {
                                        getLeftPanel().setExtraButtonText(ButtonText.noShow());
                                        getLeftPanel().getExtraBtn().setExtraButtonAttributes();
                                    }
                                    
                                    // An arrived pickup offers Depart directly, with no range
                                    // check.
                                    getLeftPanel().setActionButtonText(ButtonText.depart());
                                    getLeftPanel().getActionBtn().setDefaultAttributes();
                                }
                                else
                                {
                                    getLeftPanel().getExtraBtn().setGreyedOutBtnAttributes();
                                    // The range check sets the button's look before its text is
                                    // changed to Arrive.
                                    targetCheckSetButton(getLeftPanel().getActionBtn(), m_theManifestTable.getSelectedMUW());
                                    getLeftPanel().setActionButtonText(ButtonText.arrive());
                                }
                            }
                            // False for every pickup row and for dropoffs whose pickup is not
                            // finished, so Down is enabled again; only a dropoff with a finished
                            // pickup keeps Down grey. Example: pickup status 2, dropoff row
                            // selected, Down stays greyed.
                            if(pickupIsCompleted == false)
                            {
                                getLeftPanel().getDownBtn().setDefaultAttributes();
                            }
                        }
                        // Revalidated once after all label and attribute changes so the left panel
                        // lays out with the new texts.
                        getLeftPanel().revalidate();
        
                        // The list only takes focus while the manifest screen code is current, so
                        // it does not steal keys from another screen.
                        if(getCurrentScrValue() == 256)
                        {
                            m_manifestList.setFocus(true);
                        }
                        // Reattached after relabelling so presses still reach the overridden
                        // handlers.
                        setDefaultActionListener();
                    }
                }
            }
        }
    }
    
    // Returns true only when target checking is disabled; otherwise the button state reflects the range check.
    public boolean targetCheckSetButton(LeftContainerButton button, ManifestUnitOfWorkDO muw)
    {
        // Stays false on every path through the enabled branch, including the catches.
        boolean result;
        // With target checking on, the button is enabled only when the last GPS fix lies within
        // the radius of either stop; with it off the button is just enabled.
        if (MainAnchorPoint.getAnchor().getConfigData().getLogonResponse().isTargetCheckEnabled())
        {
            result = false;
            try
            {
                // Started for this unit of work before reading its analyzer, so
                // getTargetCheckAnalyzer has one to return.
                GPSManager.getInstance(MainAnchorPoint.getAnchor()).startGPSTargetCheckAnalyzer(muw);
                
                // grab cordinates info used for calculation range
                Double currentLat = Double.parseDouble(GPSManager.getInstance(MainAnchorPoint.getAnchor()).getTargetCheckAnalyzer(muw).getLastGPSEvent().getGPSInfo().getLatitude());
                // Both values come from the analyzer's last GPS event; with no fix yet the chain
                // throws NullPointerException, caught below so the button is enabled.
                Double currentLon = Double.parseDouble(GPSManager.getInstance(MainAnchorPoint.getAnchor()).getTargetCheckAnalyzer(muw).getLastGPSEvent().getGPSInfo().getLongitude());
                
                // Targets are read from the table's current selection, address two first and then
                // address one, as decimal strings parsed with Double.parseDouble.
                Double targetLat = Double.parseDouble(m_theManifestTable.getSelectedMUW().getAddressTwoDO().getLatitude());
                Double targetLon = Double.parseDouble(m_theManifestTable.getSelectedMUW().getAddressTwoDO().getLongitude());
                m_theManifestTable.getSelectedMUW().getAddressOneDO().getAddrLine1();
                
                Double targetLat2 = Double.parseDouble(m_theManifestTable.getSelectedMUW().getAddressOneDO().getLatitude());
                Double targetLon2 = Double.parseDouble(m_theManifestTable.getSelectedMUW().getAddressOneDO().getLongitude());
                m_theManifestTable.getSelectedMUW().getAddressTwoDO().getAddrLine1();
                
                // The radius stored on address two is used for both targets.
                Double rad = Double.parseDouble(m_theManifestTable.getSelectedMUW().getAddressTwoDO().getRadius());
                
                // The two checks are ORed, so being near either the dropoff or the pickup point
                // enables the button; the metric flag from config tells the range helper which
                // distance unit the radius uses.
                boolean inRange = MathFunctions.isTargetInRange(
                        currentLat, currentLon, 
                        targetLat, targetLon, 
                        rad, MainAnchorPoint.getAnchor().getConfigData().isMetric())
                        || MathFunctions.isTargetInRange(
                                currentLat, currentLon,
                                targetLat2, targetLon2,
                                rad,
                                MainAnchorPoint.getAnchor().getConfigData().isMetric());

                // Greyed when neither point is in range.
                if (inRange == false)
                {
                    button.setGreyedOutBtnAttributes();
                }
                else
                {
                    button.setDefaultAttributes();
                }
            }
            catch (NullPointerException e)
            {
                // Missing GPS data enables the button, so a lost fix never blocks an arrival.
                button.setDefaultAttributes();
                                
                if ( (RMLogger.DEBUG_FLAG & RMLogger.DEBUG_CAT_UI) == 0x1000L)
                    RMLogger.logOutput(this.getClass().getSimpleName(), 
                            "NullPointerException caught when checking target radius, probably because current GPS was not available.",
                            RMLogger.DEBUG_CAT_UI);
            }
            catch (NumberFormatException nfe)
            {
                // A coordinate or radius that is not a number also leaves the button enabled.
                button.setDefaultAttributes();
                
                nfe.printStackTrace();
            } catch (Exception e)
            {
                // Any other failure falls back to an enabled button as well, so every error path
                // leaves Arrive pressable.
                button.setDefaultAttributes();
                                
                e.printStackTrace();
            } finally
            {
            }
        }
        else
        {
            // With target checking off the button is always enabled.
            button.setDefaultAttributes();
            
            result = true;
        }
        return result;
    }

    /**
     * Swaps the central panel: with storePrev the outgoing panel becomes the new one's previous
     * panel for back navigation. Both panels are detached first, since the incoming one can still
     * have a parent when a previous panel is shown again, then the panels are re-added and the
     * screen code is taken from the new panel.
     */
    public void displayNextScreen(CentralContainer nextScr, boolean storePrev)
    {
        if(storePrev)
            nextScr.setPrevious(getCentralPanel());
        
        getCentralPanel().removeFromParent();
        nextScr.removeFromParent();
        setCentralPanel(nextScr);
        addPanels();
        // The screen code always follows the panel; callers that need another code, such as
        // displayRouteStatusScreen and manifestScrDetailPressed, set it after this call.
        setCurrentScrValue(nextScr.getScreenValue());
        getCentralPanel().revalidate();
        revalidate();
        // Asks the tabbed interface to refresh so the new panel is drawn.
        DriverTouchScreenInterface.getInstance().update();
    }
    
    /**
     * Returns to the manifest list without linking a previous panel, then relabels the buttons for
     * the current selection; needs m_manifestContainer to have been built by setupCentralPanel.
     */
    public void displayManifestScreen()
    {
        m_manifestContainer.setManifestList(m_manifestList);
        displayNextScreen(m_manifestContainer, false);
        updateLeftPanel();
    }
    
    /**
     * Opens the route status screen for a stop, looking up its unit of work by key in the record
     * manager, and then forces screen code 65536, which actionPressed uses to run the perform.
     */
    public void displayRouteStatusScreen(AddressDO endPoint)
    {
        displayNextScreen(new RouteStatusScreen(MainAnchorPoint.getAnchor(), this, endPoint, MUW_RecordManager.getInstance().getMUW(endPoint.getMUWkey())), true);
        // Set after displayNextScreen, which would otherwise leave the panel's own screen value.
        setCurrentScrValue(65536);
        updateLeftPanel();
    }
        
    /****************************************************************** 
     * Getters and Setters
     ******************************************************************/
    public int getCurrentScrValue()
    {
        return m_scrCurrentVal;
    }
    
    public void setCurrentScrValue(int currScr)
    {
        m_scrCurrentVal = currScr;
    }
    
    /****************************************************************** 
     * Screen View Changing Methods
     ******************************************************************/
    
    /******************************************************************
     * NOTE: ACTION BTN COMMAND WHEN CURR SCR IS manifestScreen
     ******************************************************************/
    private void manifestScrActionPressed() {
        // An absent or empty list shows a manifest error and stops before any selection is read.
        if(m_theManifestTable.getManifestList() == null || m_theManifestTable.getManifestList().getModel().getSize() < 1)
        {
            m_UIController.showException(AlertsText.error(), StringsText.manifestError());
            return;
        }
        
        if((RMLogger.DEBUG_FLAG & RMLogger.DEBUG_CAT_UI) == 0x1000L)
            RMLogger.logOutput(this.getClass().getSimpleName(), "Processing action command.", RMLogger.DEBUG_CAT_UI);
        
        // Rows shown as removed are taken out of the list and the table redrawn, with no screen
        // change.
        if(m_theManifestTable.getSelectedMUW() != null && m_theManifestTable.getSelectedMUW().getRenderState() == ManifestUnitOfWorkDO.DISPLAY_RENDER_STATE_REMOVED)
        {
            if((RMLogger.DEBUG_FLAG & RMLogger.DEBUG_CAT_FLOW) == 0x100L)
                RMLogger.logOutput(this.getClass().getSimpleName(), "Removing manifest from list.", RMLogger.DEBUG_CAT_FLOW);
                
            m_theManifestTable.getSelectedMUW().removeMUWFromManifestList();
            m_theManifestTable.updateTable();
        }
        else if(m_theManifestTable.getSelectedStopIndex() > 0 && MainAnchorPoint.getAnchor().getConfigData().getLogonResponse().isManifestPerformedInOrder())
        {
            // When the server requires manifests to be done in order, any selected stop past index
            // 0 is refused. Example: selecting stop index 2 while stop 0 is pending shows the
            // order error.
            if((RMLogger.DEBUG_FLAG & RMLogger.DEBUG_CAT_INFO) == 2L)
                RMLogger.logOutput(this.getClass().getSimpleName(), "Manifest should be performed in order; but it was not.", RMLogger.DEBUG_CAT_INFO);
            
            m_UIController.showException(AlertsText.error(), StringsText.manifestOrder());            
        }
        else
        {
            // Read once here so the fixed-route, missing-selection and paratransit branches all
            // use the same pair.
            AddressDO addressDO = m_theManifestTable.getSelectedEndPt();
            ManifestUnitOfWorkDO muwDO = m_theManifestTable.getSelectedMUW();

            // Fixed route is checked before the null checks, so it goes to the action screen for
            // address two with no nearby stops even when no stop is selected.
            if(muwDO != null && muwDO.isMUWNoPart1()) { //Fixed route
                displayNextScreen(new MUWActionCentralContainer(MainAnchorPoint.getAnchor(), this, muwDO, muwDO.getAddressTwoDO(), new Vector<AddressDO>(), MainAnchorPoint.getAnchor().getMUWManager()), true);
            }
            else if(addressDO == null || muwDO == null) 
            {
                //Nothing is selected in the manifest table, so no action is possible. 
                if((RMLogger.DEBUG_FLAG & RMLogger.DEBUG_CAT_INFO) == 2L)
                    RMLogger.logOutput(this.getClass().getSimpleName(), "Alerting that no manifest record is selected, so no action is possible.", RMLogger.DEBUG_CAT_INFO);
                // Neither a stop nor a unit of work is selected, so only an error is shown.
                m_UIController.showException(AlertsText.error(), StringsText.manifestError());
            } 
            else //straight Paratransit
            {
                // For a dropoff the pickup's status is read from the MUW manager's record, not
                // from the table's copy.
                if(!addressDO.isPickup())
                { //The address selected is a Dropoff
                    //Check the status of the Pickup; has it been completed?
                    ManifestUnitOfWorkDO muw = MainAnchorPoint.getAnchor().getMUWManager().getMUW(addressDO.getMUWkey());
                    
                    if(muw == null)
                    {
                        // A key the manager no longer holds shows a manifest error and stops.
                        m_UIController.showException(AlertsText.error(), StringsText.manifestError());
                        return;
                    }
                    else
                    {
                        int pickupStatus = muw.getAddressOneDO().getStatus();
                        
                        if((RMLogger.DEBUG_FLAG & RMLogger.DEBUG_CAT_FLOW) == 0x100L)
                            RMLogger.logOutput(this.getClass().getSimpleName(), "This is a dropoff.  Pickup status is " + pickupStatus + ".", RMLogger.DEBUG_CAT_FLOW);
                        
                        // Only a pickup at status 2 or 3 lets the dropoff proceed; anything else
                        // shows the pickup-incomplete error.
                        if(pickupStatus != 2 && pickupStatus != 3)
                        {
                            if((RMLogger.DEBUG_FLAG & RMLogger.DEBUG_CAT_INFO) == 2L)
                                RMLogger.logOutput(this.getClass().getSimpleName(), "Alerting that action-list was requested on a dropoff when the pickup has not been completed.", RMLogger.DEBUG_CAT_INFO);
                            m_UIController.showException(AlertsText.error(), StringsText.pickupIncomplete());
                            return;
                        }
                    }                
                }
                
                if((RMLogger.DEBUG_FLAG & RMLogger.DEBUG_CAT_INFO) == 2L)
                    RMLogger.logOutput(this.getClass().getSimpleName(), "Transitioning to our ActionList form.", RMLogger.DEBUG_CAT_INFO);
    
                // A stop still at status 0 gets nearby stops from the table as extra entries on
                // the action screen; a stop already arrived at gets none.
                if(addressDO.getStatus() == 0)
                {//get nearby stops if the address status is 'not arrived'; otherwise do not
                    if((RMLogger.DEBUG_FLAG & RMLogger.DEBUG_CAT_INFO) == 2L)
                        RMLogger.logOutput(this.getClass().getSimpleName(), "Address/stop hasn't been adultrated with... so try to find the nearest stops.", RMLogger.DEBUG_CAT_INFO);
                    // The previous panel is stored so cancelling the action screen can come back
                    // here.
                    displayNextScreen(new MUWActionCentralContainer(MainAnchorPoint.getAnchor(), this, addressDO, m_theManifestTable.getNearbyEndPoints(addressDO, muwDO), MainAnchorPoint.getAnchor().getMUWManager()), true);
                }
                else 
                {
                    if((RMLogger.DEBUG_FLAG & RMLogger.DEBUG_CAT_INFO) == 2L)
                        RMLogger.logOutput(this.getClass().getSimpleName(), "Address/stop HAS been adultrated with... so no need to find nearby poinsts.", RMLogger.DEBUG_CAT_INFO);                    
                    displayNextScreen(new MUWActionCentralContainer(MainAnchorPoint.getAnchor(), this, addressDO, new Vector<AddressDO>(), MainAnchorPoint.getAnchor().getMUWManager()), true);
                }
            }
        } 
    }
    
    /******************************************************************
     * NOTE: ACTION BTN COMMAND WHEN CURR SCR IS manifestActionScreen
     ******************************************************************/
    private void manifestActionScrExecutePressed(ManifestUnitOfWorkDO muw, AddressDO endPoint, ButtonGroup btnGroup) {
        // Runs the chosen action on one stop of the action screen. Units of work without part 1
        // (fixed route) take the depart path directly; the rest act on the selected radio button's
        // text.
        if(muw != null && muw.isMUWNoPart1()) {
            if((RMLogger.DEBUG_FLAG & RMLogger.DEBUG_CAT_FLOW) == 0x100L)
                RMLogger.logOutput(this.getClass().getSimpleName(), "Executing FixedRoute MUW" , RMLogger.DEBUG_CAT_FLOW);

            if((RMLogger.DEBUG_FLAG & RMLogger.DEBUG_CAT_FLOW) == 0x100L)
                RMLogger.logOutput(this.getClass().getSimpleName(), "Processing Depart Action on endpointType=" + endPoint.getEndPointType() + ".", RMLogger.DEBUG_CAT_FLOW);
            
            //Get a reference to the MUW in the MUW Manager
            ManifestUnitOfWorkDO o_muw = MainAnchorPoint.getAnchor().getMUWManager().getMUW(endPoint.getMUWkey());
            // A second unit-of-work object is built from the manager's record for the screens that
            // follow; the prompts branch edits it, the no-prompts branch switches back to the muw
            // argument.
            ManifestUnitOfWorkDO o_muw1 = new ManifestUnitOfWorkDO(MainAnchorPoint.getAnchor(), o_muw);
            
            LogonResponseInfo logonResponseInfo = MainAnchorPoint.getAnchor().getConfigData().getLogonResponse();
        
            // Without a logon response the depart is only logged; the screen does not change.
            if (logonResponseInfo == null)
            {
                String errMsg = "Error while processing Depart - logonResponseInfo is null; configData has not been initialized.";
        
                if ((RMLogger.DEBUG_FLAG & RMLogger.DEBUG_CAT_ERROR) == 8L)
                        RMLogger.logOutput(this.getClass().getSimpleName(), errMsg, RMLogger.DEBUG_CAT_ERROR);        
            }
            else
            {
                // Bit mask of the fields the departure form must collect; starts empty and gets
                // the odometer bit when the unit of work asks for an odometer.
                int fieldsToGatherOnDepartureForm = 0;
                if (o_muw1.promptForOdometer())
                {
                    fieldsToGatherOnDepartureForm |= DepartureDataCentralContainer.ODOMETER_ENTRY;
                }
                
                // Endpoint type 0 is the pickup type; a fixed-route unit of work with a pickup is
                // only logged as an error.
                if(endPoint.isEndPointType(0))
                {// a pickup should not exist on an MUW without part 1
                    if((RMLogger.DEBUG_FLAG & RMLogger.DEBUG_CAT_ERROR) == 8L)
                        RMLogger.logOutput(this.getClass().getSimpleName(), "something horribly went wrong!! Processing a PickUp End Point in an MUW that should not not have part 1", RMLogger.DEBUG_CAT_ERROR);
                }
                else
                { //DropOff
                    if((RMLogger.DEBUG_FLAG & RMLogger.DEBUG_CAT_FLOW) == 0x100L)
                        RMLogger.logOutput(this.getClass().getSimpleName(), "Processing Part 2 of MUW - when MUW only has  part 2" , RMLogger.DEBUG_CAT_FLOW);

                    // no incrementing route stats; there is no "payment" type for this muw!!.
                    
                    FareItemArrayList muwPrompts = new FareItemArrayList(o_muw1.getDropOffDepartPromptsString());
                    // Held so the signature message sent with the final action can carry these
                    // prompt answers.
                    m_PromptsAnswered = muwPrompts;
                    
                    // At least one prompt sends the driver through the prompts screen before the
                    // departure form.
                    if(muwPrompts!=null && muwPrompts.getPrompts().length >= 1)
                    {
                        if((RMLogger.DEBUG_FLAG & RMLogger.DEBUG_CAT_INFO) == 2L)
                            RMLogger.logOutput(this.getClass().getSimpleName(), "Fare prompts are about to be displayed from manifestActionScrExecutePressed", RMLogger.DEBUG_CAT_INFO);
                        o_muw1.setPrompts(muwPrompts.getPrompts());
                        // The event kind is set before the screen is built, so the screens that
                        // follow send a depart event.
                        o_muw1.setEventKind(ManifestUnitOfWorkEvent.EVENT_KIND_DEPART);
                        
                        // No context key is passed; the screen count comes from the parsed prompts
                        // list.
                        displayNextScreen(new FarePromptsScreen(MainAnchorPoint.getAnchor(), this, o_muw1, muwPrompts, endPoint, null, fieldsToGatherOnDepartureForm, muwPrompts.getNumScreens()), true);                        
                    }
                    else {
                        if((RMLogger.DEBUG_FLAG & RMLogger.DEBUG_CAT_INFO) == 2L)
                            RMLogger.logOutput(this.getClass().getSimpleName(), "No prompts to display" , RMLogger.DEBUG_CAT_INFO);                        
                        // Without prompts the argument object is marked as a depart and used
                        // directly for the departure form.
                        muw.setEventKind(ManifestUnitOfWorkEvent.EVENT_KIND_DEPART);
                        o_muw1 = muw;

                        displayNextScreen(new DepartureDataCentralContainer(MainAnchorPoint.getAnchor(), this, o_muw1, endPoint, endPoint.isPickup(), 
                                null,
                                fieldsToGatherOnDepartureForm), true);
                    }
                }
            }
                
        }// end of FixedRoute Specific section
        else {
            // Paratransit path: the selected radio button's label decides the action, and the
            // label checks are separate ifs rather than else-ifs.
            if((RMLogger.DEBUG_FLAG & RMLogger.DEBUG_CAT_FLOW) == 0x100L)
                RMLogger.logOutput(this.getClass().getSimpleName(),"execturePressed - group.getSelectedIndex() : " + btnGroup.getSelectedIndex() + " group.getButtonCount() :" + btnGroup.getButtonCount(), RMLogger.DEBUG_CAT_FLOW);

            // A negative selected index means no radio button is chosen, so nothing happens.
            if( btnGroup.getSelectedIndex() >= 0){
                if((RMLogger.DEBUG_FLAG & RMLogger.DEBUG_CAT_FLOW) == 0x100L)
                    RMLogger.logOutput(this.getClass().getSimpleName(),"execturePressed - group.getRadioButton(group.getSelectedIndex()).getText(): " + btnGroup.getRadioButton(btnGroup.getSelectedIndex()).getText(), RMLogger.DEBUG_CAT_FLOW);
                
                // Arrive looks up the manager's record by the stop's key and hands it to doArrive,
                // which also copes with a missing record.
                if(btnGroup.getRadioButton(btnGroup.getSelectedIndex()).getText().equals(ButtonText.arrive()))
                {           
                    if((RMLogger.DEBUG_FLAG & RMLogger.DEBUG_CAT_FLOW) == 0x100L)
                        RMLogger.logOutput(this.getClass().getSimpleName(), "Processing Arrive Action on endpointType=" + endPoint.getEndPointType() + ".", RMLogger.DEBUG_CAT_FLOW);
                    
                    //Get a reference to the MUW in the MUW Manager
                    ManifestUnitOfWorkDO o_muw = MainAnchorPoint.getAnchor().getMUWManager().getMUW(endPoint.getMUWkey());
                    doArrive(endPoint, o_muw);
                }
                
                if(btnGroup.getRadioButton(btnGroup.getSelectedIndex()).getText().equals(ButtonText.noShow()))
                {           
                    if((RMLogger.DEBUG_FLAG & RMLogger.DEBUG_CAT_FLOW) == 0x100L)
                        RMLogger.logOutput(this.getClass().getSimpleName(), "Processing No Show Action on endpointType=" + endPoint.getEndPointType() + ".", RMLogger.DEBUG_CAT_FLOW);
                    
                    //Get a reference to the MUW in the MUW Manager
                    ManifestUnitOfWorkDO o_muw = MainAnchorPoint.getAnchor().getMUWManager().getMUW(endPoint.getMUWkey());
                    // No Show opens the no-show reason screen through doNoShow.
                    doNoShow(endPoint, o_muw);
                }
    
                // cancel a NoShow request
                if(btnGroup.getRadioButton(btnGroup.getSelectedIndex()).getText().equals(ButtonText.cancel()))
                {           
                    if((RMLogger.DEBUG_FLAG & RMLogger.DEBUG_CAT_FLOW) == 0x100L)
                        RMLogger.logOutput(this.getClass().getSimpleName(), "Cancelling No Show Action on endpointType=" + endPoint.getEndPointType() + ".", RMLogger.DEBUG_CAT_FLOW);
                    
                    // Cancel withdraws the outstanding no-show request, keyed by the unit of
                    // work's key as a string.
                    MainAnchorPoint.getAnchor().cancelRequest(String.valueOf(endPoint.getMUWkey()));
                }
    
                if(btnGroup.getRadioButton(btnGroup.getSelectedIndex()).getText().equals(ButtonText.depart()))
                {            
                    if((RMLogger.DEBUG_FLAG & RMLogger.DEBUG_CAT_FLOW) == 0x100L)
                        RMLogger.logOutput(this.getClass().getSimpleName(), "Processing Depart Action on endpointType=" + endPoint.getEndPointType() + ".", RMLogger.DEBUG_CAT_FLOW);
                    
                    //Get a reference to the MUW in the MUW Manager 
                    ManifestUnitOfWorkDO o_muw = MainAnchorPoint.getAnchor().getMUWManager().getMUW(endPoint.getMUWkey());
                    // Depart opens payment, prompts or departure data screens through doDepart, by
                    // stop type and deferral.
                    doDepart(endPoint, o_muw);
                }
                
                // Perform is what single-button units of work offer.
                if(btnGroup.getRadioButton(btnGroup.getSelectedIndex()).getText().equals(ButtonText.perform()))
                {           
                    if((RMLogger.DEBUG_FLAG & RMLogger.DEBUG_CAT_FLOW) == 0x100L)
                    RMLogger.logOutput(this.getClass().getSimpleName(), "Processing Perform Action on endpointType=" + endPoint.getEndPointType() + ".", RMLogger.DEBUG_CAT_FLOW);

                    // The route and run kinds mark the start or end of a route/run
                    if (MainAnchorPoint.getAnchor().getMUWManager().getMUW(endPoint.getMUWkey()).m_MUWkind == ManifestUnitOfWorkDO.MUWKIND_ROUTE || 
                            MainAnchorPoint.getAnchor().getMUWManager().getMUW(endPoint.getMUWkey()).m_MUWkind == ManifestUnitOfWorkDO.MUWKIND_RUN_FIXED || 
                            MainAnchorPoint.getAnchor().getMUWManager().getMUW(endPoint.getMUWkey()).m_MUWkind == ManifestUnitOfWorkDO.MUWKIND_RUN_PARA)
                    {
                        // For route or run kinds the pickup starts the route or run through
                        // doPerform, while the dropoff ends it through the route end check dialog
                        // instead of sending straight away.
                        if (endPoint.isPickup())
                        { //its route/run starting
                            if((RMLogger.DEBUG_FLAG & RMLogger.DEBUG_CAT_FLOW) == 0x100L)
                                RMLogger.logOutput(this.getClass().getSimpleName(), 
                                        "route/run starting; specifically " + MainAnchorPoint.getAnchor().getMUWManager().getMUW(endPoint.getMUWkey()).getKindString() + "starting." , 
                                        RMLogger.DEBUG_CAT_FLOW);
                            // The record is looked up again by key for each use in this branch.
                            doPerform(endPoint, MainAnchorPoint.getAnchor().getMUWManager().getMUW(endPoint.getMUWkey()));
                        }
                        else //its route/run ending
                        {
                            if((RMLogger.DEBUG_FLAG & RMLogger.DEBUG_CAT_FLOW) == 0x100L)
                                RMLogger.logOutput(this.getClass().getSimpleName(), 
                                        "It's route/run ending; specifically + " + MainAnchorPoint.getAnchor().getMUWManager().getMUW(endPoint.getMUWkey()).getKindString() + " ending. Displaying Route/Run check dialog." , 
                                        RMLogger.DEBUG_CAT_FLOW);                                   
                            UIController.getInstance().showRouteEndCheckDialog(endPoint);
                        }
                    }
                    else
                    {
                        // Any other kind of unit of work performs directly.
                        doPerform(endPoint, MainAnchorPoint.getAnchor().getMUWManager().getMUW(endPoint.getMUWkey()));
                    }
                }
            }
        } // end of ParaTransit Specific Section
    }
    
    /**
     * Clears the fare and client data held on the payment type list items in config; called after
     * a route status perform.
     */
    public void resetPaymentTypeListItems()
    {
        ConfigData configData = MainAnchorPoint.getAnchor().getConfigData();
        PaymentTypeListItem[] items = configData.getPaymentTypeList();
        
        configData.clearFareAndClientData(items);
        
        if((RMLogger.DEBUG_FLAG & RMLogger.DEBUG_CAT_FLOW) == 0x100L)
            RMLogger.logOutput(this.getClass().getSimpleName(), "reinitializing payment type list", RMLogger.DEBUG_CAT_FLOW);        
    }

    /********************************************
     * the following puts the status "arrive" on the MUW 
     * located in the DB and affects then scr. *
     * @param addressDO
     * @param muw
     *******************************************/
    private void doArrive(AddressDO addressDO, ManifestUnitOfWorkDO muw)
    {
        // A missing record is logged and the driver shown an arrive error naming the unit of
        // work's id.
        if (muw == null)
    {
            if ((RMLogger.DEBUG_FLAG & RMLogger.DEBUG_CAT_ERROR) == 8L)
            {
                String errMsg = "Error while processing Arrive - Unable to find muwId " + 
                                addressDO.getMUWID() +
                                " with key: " + addressDO.getMUWkey() + " in data-store.";
                
                RMLogger.logOutput(
                        this.getClass().getSimpleName(),
                        errMsg,
                        RMLogger.DEBUG_CAT_ERROR);
            }
            // The message template from StringsText receives the unit of work's id through
            // String.format.
            m_UIController.showException(AlertsText.error(), String.format(StringsText.muwMissingArrive(), addressDO.getMUWID()));
    }
    else
    {
        // The device id goes into the message header, so an empty or null id stops the arrive with
        // a config error.
        String deviceId = MainAnchorPoint.getAnchor().getConfigData().getDeviceID();

        if (deviceId == null || deviceId.length() < 1)
        {
            if ((RMLogger.DEBUG_FLAG & RMLogger.DEBUG_CAT_ERROR) == 8L)
            {
                String errMsg = "Error while processing Arrive - deviceId is null; configData has not been initialized.";
                        
                RMLogger.logOutput(
                        this.getClass().getSimpleName(),
                        errMsg,
                        RMLogger.DEBUG_CAT_ERROR);
            }
            m_UIController.showException(AlertsText.error(), StringsText.configUninitializedArrive());
                    return;
                }
        
            // Chosen by stop type: pickup-arrive prompts for pickups, dropoff-arrive prompts
            // otherwise.
            FareItemArrayList muwPrompts = null;
            
            if(addressDO.isPickup())
            {
                muwPrompts = new FareItemArrayList(muw.getPickUpArrivePromptsString());
            }
            else
            {
                muwPrompts = new FareItemArrayList(muw.getDropoffArrivePromptsString());
            }
            
            // Held for the signature message sent once the prompts screen completes the arrive.
            m_PromptsAnswered = muwPrompts;
            
            // Set before the size check, so an empty prompts list also replaces any earlier
            // prompts on the unit of work.
            muw.setPrompts(muwPrompts.getPrompts());
            
            // Any prompt routes to the prompts screen with no context and a zero field mask; the
            // arrive is not sent from here in that case.
            if(muwPrompts!=null && muwPrompts.getPrompts().length >= 1){
                if((RMLogger.DEBUG_FLAG & RMLogger.DEBUG_CAT_INFO) == 2L)
                    RMLogger.logOutput(this.getClass().getSimpleName(), "Fair prompts are about to be displayed from doArrive", RMLogger.DEBUG_CAT_INFO);
                // The prompts screen sends the arrive once its answers are complete.
                muw.setEventKind(ManifestUnitOfWorkEvent.EVENT_KIND_ARRIVE);
                // The previous panel is stored so the prompts screen can be cancelled back to the
                // action screen.
                displayNextScreen(new FarePromptsScreen(MainAnchorPoint.getAnchor(), this, muw, muwPrompts, addressDO, null, 0, muwPrompts.getNumScreens()), true);
            }
            else {
                // Stop statuses are updated and stored in the manager before the message is built,
                // so the manifest shows the arrival at once.
                updateArrive(addressDO, muw);
                    
            	if((RMLogger.DEBUG_FLAG & RMLogger.DEBUG_CAT_INFO) == 2L)
                    RMLogger.logOutput(this.getClass().getSimpleName(), "Fare prompts will not be displayed from doArrive", RMLogger.DEBUG_CAT_INFO);
                // The manifest is redisplayed and the table redrawn before the message is queued.
                displayManifestScreen();
                m_theManifestTable.updateTable();
                // Arrive event with the unit of work's kind and id; the text fields are left
                // empty.
                ManifestUnitOfWorkEvent oMUWEventInfo = new ManifestUnitOfWorkEvent(muw.m_MUWkind, muw.getId(), ManifestUnitOfWorkEvent.EVENT_KIND_ARRIVE, "", "", "", "", "", "");
                // True for a dropoff, marking the event as belonging to the second manifest line.
                oMUWEventInfo.setPertainsToSecondManifestLine(!addressDO.isPickup());
                
                // May be null; the message is still built and sent, only the log line differs.
                GPSInfo o_gpsInfo = GPSManager.getLatestGPS(MainAnchorPoint.getAnchor());
                
                if (o_gpsInfo != null)
                {
                    if((RMLogger.DEBUG_FLAG & RMLogger.DEBUG_CAT_GPS) == 0x200L)
                        RMLogger.logOutput(this.getClass().getSimpleName(), "executePressed - gpsInfo: " + o_gpsInfo.toString(), RMLogger.DEBUG_CAT_GPS);                
                }
                else
                {
                    if((RMLogger.DEBUG_FLAG & RMLogger.DEBUG_CAT_GPS) == 0x200L)
                        RMLogger.logOutput(this.getClass().getSimpleName(), "executePressed - gpsInfo is null", RMLogger.DEBUG_CAT_GPS);
                }
                
                oMUWEventInfo.setPaymentDeferredToDropoff(false);
                EventTimeInfo autoArriveEvent;
                // With auto-arrive enabled the event carries the arrive time recorded on this stop
                // through takeAutoArriveEvent; otherwise an empty time record.
                if(MainAnchorPoint.getAnchor().getConfigData().getLogonResponse().isAutoArriveEnabled())
                    autoArriveEvent = addressDO.takeAutoArriveEvent();
                else
                    autoArriveEvent = new EventTimeInfo();
                
                EventTimeInfo oEventInfo;
                // Uses the server-synchronized app clock when time has been synced, otherwise the
                // device clock; the odometer text is empty for arrivals.
                if (MainAnchorPoint.getAnchor().isTimeSynchronizedWithServer())
                {
                    oEventInfo = new EventTimeInfo(new Date(AppClock.getCurrentMiliseconds()), "");
                }
                else
                {
                    oEventInfo = new EventTimeInfo(new Date(), "");
                }
                
                // The stop's performed time is stamped before the message is queued.
                addressDO.setPerformedTime();
                
                // The header takes the device id, the manifest action message type and the next
                // message tag from the formatter.
                ManifestActionMessage oManifestActionMsg = new ManifestActionMessage(
                        new HeaderInfo(deviceId, MessageFormatter.MANIFESTACTIONMSG, MessageFormatter.getNextMessageTag(), true, MainAnchorPoint.getAnchor()),
                        oEventInfo, 
                        autoArriveEvent, 
                        oMUWEventInfo, 
                        o_gpsInfo);
    
                try
                {
                    // A queueing failure is logged; the stop statuses changed above stay as they
                    // are.
                    MainAnchorPoint.getAnchor().getOutboundMsgMgr().enqueueOutboundMsg(oManifestActionMsg, false);
                } catch (WirelessClientException e)
                {
                    RMLogger.logOutput(this.getClass().getSimpleName(), "Unable to send message. \n" + UsefulTools.getExceptionStackTrace(e), RMLogger.DEBUG_CAT_ERROR);
                    e.printStackTrace();
                }
            }
        }
    }
    
    /**
     * Moves a unit of work to its next arrived state and stores it. Both stops at 0 with address
     * one a pickup sets address one to 1; address one at 2 with address two at 0 sets address two
     * to 1; any other combination is stored unchanged.
     */
    private void updateArrive(AddressDO addressDO, ManifestUnitOfWorkDO muw)
    {
        // Example: a fresh trip (0, 0) whose first address is a pickup becomes (1, 0).
        if (muw.getAddressOneDO().getStatus() == 0 && muw.getAddressTwoDO().getStatus() == 0) {
            if (muw.getAddressOneDO().isPickup()) {
                muw.getAddressOneDO().setStatus(1);
            }
        } else if (muw.getAddressOneDO().getStatus() == 2 
                && muw.getAddressTwoDO().getStatus() == 0 ) {
            // Example: a trip at (2, 0), pickup departed, becomes (2, 1) when the dropoff is
            // arrived at.
            muw.getAddressTwoDO().setStatus(1);
        }
        // Stored even when no status changed, so the manager holds the caller's object afterwards.
        MainAnchorPoint.getAnchor().getMUWManager().addMUW(muw);

        // Only a just-arrived pickup with an untouched dropoff relabels the extra button and
        // starts the no-show wait.
        if (muw.getAddressOneDO().getStatus() == 1
                && muw.getAddressTwoDO().getStatus() == 0)
        {
            // Cancel when a no-show request for this unit of work is still outstanding, otherwise
            // No Show; both labels start the countdown.
            if (MainAnchorPoint.getAnchor().getConfigData().getLogonResponse().isNoshowRequest() && 
                    MainAnchorPoint.getAnchor().isRequestActive(muw.getMUWKey()))
            {
                getLeftPanel().setExtraButtonText(ButtonText.cancel());
                getLeftPanel().getExtraBtn().setExtraButtonAttributes();
                runDownNoShowTimer();
            }
            else
            {
                getLeftPanel().setExtraButtonText(ButtonText.noShow());
                getLeftPanel().getExtraBtn().setExtraButtonAttributes();
                runDownNoShowTimer();
            }
        }
    }
    
    /**
     * Disables the extra button for the configured minimum no-show wait, counting down once a
     * second; a wait of 0 or less leaves the button alone.
     */
    private void runDownNoShowTimer()
    {
        if (MainAnchorPoint.getAnchor().getConfigData().getMinimumNoShowWaitTime() > 0)
        {
            if((RMLogger.DEBUG_FLAG & RMLogger.DEBUG_CAT_FLOW) == 0x100L)
                RMLogger.logOutput(this.getClass().getSimpleName(), "We have a non-zero No Show Wait Time, so we'll lock that button up for a bit.", RMLogger.DEBUG_CAT_FLOW);
            // Disabled here and enabled again by the task when the count ends on the manifest tab,
            // or by actionPressed when the action screen is executed.
            getLeftPanel().getExtraBtn().setEnabled(false);
            if (m_noShowCountdownTimer != null)
            {
                // Any countdown already running is stopped, so two tasks never write to the same
                // button.
                m_noShowCountdownTimer.cancel();
            }
            // Kept in a final local so the task can cancel its own timer even after the field
            // points to a newer one.
            final Timer countdownTimer = new Timer("NoShow Timer");
            m_noShowCountdownTimer = countdownTimer;
            
            TimerTask noShowTask = new TimerTask()
            {
                private ManifestUnitOfWorkDO noShowMuw = ManifestTable.getInstance().getSelectedMUW();
                // Seconds that each of the two texts stays on the button before they swap.
                private int timeBetweenSwitchesInSeconds = 2;
                // Null until the first tick, which reads the wait time from config at that moment.
                private Integer timeRemaining = null;
                
                public void run()
                {
                    if (timeRemaining == null)
                    {
                        m_inNoShowWait = true;
                        // The configured wait counts as seconds, since one is removed per 1000 ms
                        // tick.
                        timeRemaining = MainAnchorPoint.getAnchor().getConfigData().getMinimumNoShowWaitTime();
                    }
                    
                    // Display the countdown
                    if (timeRemaining > 0 && DriverTouchScreenInterface.getInstance().getCurrentTabIndex() == DriverTouchScreenInterface.TAB_MANIFEST_COUNT)
                    {
                        // Every 2 seconds switch between the "NoShow" text and the time remaining in the countdown
                        if (timeRemaining % (timeBetweenSwitchesInSeconds * 2) < timeBetweenSwitchesInSeconds)
                        {
                            // Shown while timeRemaining % 4 is 0 or 1. Example from 90: 90 shows
                            // 1:30, 89 and 88 show NoShow, 87 shows 1:27, so each text stays for
                            // two ticks.
                            getLeftPanel().setExtraButtonText("NoShow");
                        }
                        else
                        {
                            // Remaining time as minutes and seconds, from timeFormat below.
                            getLeftPanel().setExtraButtonText(timeFormat(timeRemaining));
                        }
                        
                        getLeftPanel().repaint();
                        // Repainted and revalidated on each tick so the changing text width is
                        // laid out again.
                        getLeftPanel().revalidate();
                        // The count only goes down while the manifest tab is current, so the wait
                        // pauses while another tab is shown.
                        timeRemaining--;
                    }
                    else if (timeRemaining <= 0 && DriverTouchScreenInterface.getInstance().getCurrentTabIndex() == DriverTouchScreenInterface.TAB_MANIFEST_COUNT)
                    {
                        // Re-enables the button and cancels this task's own timer once the count
                        // reaches 0 on the manifest tab.
                        getLeftPanel().getExtraBtn().setEnabled(true);
                        // The finished label is the literal "NoShow" text, as during the
                        // countdown.
                        getLeftPanel().setExtraButtonText("NoShow");
                        getLeftPanel().getExtraBtn().repaint();
                        m_inNoShowWait = false;
                        // The task stops its own timer, so no further ticks run.
                        countdownTimer.cancel();
                        // The field is cleared only when it still points to this timer, so a newer
                        // countdown started meanwhile is kept.
                        if (m_noShowCountdownTimer == countdownTimer)
                        {
                            m_noShowCountdownTimer = null;
                        }
                    }
                    
                    // Runs on every tick, including ticks while another tab is shown and the count
                    // is paused.
                    getLeftPanel().repaint();
                }
                
                /** Takes a number of seconds and turns that number into a string
                 *  like so "MM:SS". eg: 1:30 = 90 seconds.
                 */
                private String timeFormat(int seconds)
                {
                    // Example: 125 seconds gives "2:05", and 5 gives "0:05".
                    StringBuilder sb = new StringBuilder();
                    
                    // append the minutes
                    sb.append(seconds / 60);
                    sb.append(":");
                    // append the seconds
                    if (seconds % 60 < 10)
                    {
                        // A leading zero keeps the seconds two digits long.
                        sb.append("0" + (seconds % 60));
                    }
                    else
                    {
                        sb.append(seconds % 60);
                    }
                    
                    return sb.toString();
                }
            };
            
            // First tick at once, then every 1000 ms until the task cancels the timer.
            m_noShowCountdownTimer.schedule(noShowTask, 0, 1000);
        }
    }
    
    /**
     * Opens the no-show reason screen for a stop; a missing record is only logged, with nothing
     * shown to the driver.
     */
    private void doNoShow(AddressDO endPoint, ManifestUnitOfWorkDO muw)
    {
        if((RMLogger.DEBUG_FLAG & RMLogger.DEBUG_CAT_INFO) == 2L)
            RMLogger.logOutput(this.getClass().getSimpleName(), "doNowShow", RMLogger.DEBUG_CAT_INFO);
        
        if (muw == null)
        {
            String errMsg = "Error while processing Noshow - Unable to find muwId " + 
                            endPoint.getMUWID() +
                            " with key: " + endPoint.getMUWkey() + " in data-store.";
            
            if((RMLogger.DEBUG_FLAG & RMLogger.DEBUG_CAT_ERROR) == 8L)
                RMLogger.logOutput(this.getClass().getSimpleName(), errMsg, RMLogger.DEBUG_CAT_ERROR);
        }
        else
        {
            // A new unit-of-work object is built from the record and given to the reason screen.
            ManifestUnitOfWorkDO o_muw = new ManifestUnitOfWorkDO(MainAnchorPoint.getAnchor(), muw);

            // The previous panel is stored so back from the reason screen returns here.
            displayNextScreen(new NoShowCentralContainer(MainAnchorPoint.getAnchor(), this, o_muw, endPoint), true);
        }
    }
    
    /**
     * Routes a depart to the right screen: pickups go to a payment screen unless payment is
     * deferred, deferred pickups go to prompts or the departure form, and dropoffs go to payment
     * when deferred or to prompts or the departure form otherwise. A missing record is only
     * logged.
     */
    private void doDepart(AddressDO endPoint, ManifestUnitOfWorkDO muw)
    {
        if (muw == null)
        {
            String errMsg = "Error while processing Depart - Unable to find muwId " + 
                            endPoint.getMUWID() +
                            " with key: " + endPoint.getMUWkey() + " in data-store.";
            
            if((RMLogger.DEBUG_FLAG & RMLogger.DEBUG_CAT_ERROR) == 8L)
                RMLogger.logOutput(this.getClass().getSimpleName(), errMsg, RMLogger.DEBUG_CAT_ERROR);
        }
        else
        {
            // A second object built from the record carries the deferral flag and event kind for
            // the prompts and departure screens; the payment screens get the original record.
            ManifestUnitOfWorkDO o_muw = new ManifestUnitOfWorkDO(MainAnchorPoint.getAnchor(), muw);
        
            LogonResponseInfo logonResponseInfo = MainAnchorPoint.getAnchor().getConfigData().getLogonResponse();
        
            // Without a logon response the driver sees a config error and no screen opens.
            if (logonResponseInfo == null)
            {
                if ((RMLogger.DEBUG_FLAG & RMLogger.DEBUG_CAT_ERROR) == 8L)
                        RMLogger.logOutput(this.getClass().getSimpleName(), 
                                "Error while processing Depart - logonResponseInfo is null; configData has not been initialized.", 
                                RMLogger.DEBUG_CAT_ERROR);
                m_UIController.showException(AlertsText.manifestError(), StringsText.configUninitializedDepart());
            }
            else 
            {            
                // Field mask for the departure form; the odometer bit is added when the unit of
                // work asks for an odometer.
                int fieldsToGatherOnDepartureForm = 0;
                if (o_muw.promptForOdometer())
                {
                    fieldsToGatherOnDepartureForm |= DepartureDataCentralContainer.ODOMETER_ENTRY;
                }
                
                // Type 0 is a pickup, type 1 below is a dropoff; any other type opens nothing.
                if(endPoint.isEndPointType(0))
                { // PickUp
                    // Payment is taken at the pickup unless this unit of work or the config defers
                    // every fare to the dropoff departure.
                    if (!o_muw.isPaymentDeferredToDropoff() && !logonResponseInfo.isFareAlwaysDeferredToDropOffDeparture())
                    {
                        if((RMLogger.DEBUG_FLAG & RMLogger.DEBUG_CAT_FLOW) == 0x100L)
                            RMLogger.logOutput(this.getClass().getSimpleName(), "TODO  payment type list form", RMLogger.DEBUG_CAT_FLOW);

                        // render the payment type selection screen;
                        if(o_muw.isMultiFareV2())
                        {
                            if((RMLogger.DEBUG_FLAG & RMLogger.DEBUG_CAT_FLOW) == 0x100L)
                                RMLogger.logOutput(this.getClass().getSimpleName(), 
                                        "Multifare bit is enabled for the muw: " + o_muw.toString(), 
                                        RMLogger.DEBUG_CAT_FLOW);        
                            // The multifare V2 check comes first, so a unit of work with both V2
                            // and V3 flags gets this screen; the config decides whether the Defer
                            // option is allowed.
                            displayNextScreen(new PaymentTypeCentralContainerNew(MainAnchorPoint.getAnchor(), this, muw, endPoint, endPoint.isPickup(), logonResponseInfo.isFareDeferralAllowed()), true);
                        }
                        else if (o_muw.isMultiFareV3())
                        {
                            // Multifare V3 screen, built without the anchor argument.
                            displayNextScreen(new MultiFarePaymentCentralContainer(this, muw, endPoint, endPoint.isPickup(), logonResponseInfo.isFareDeferralAllowed()), true);
                        }
                        else
                        {
                            // Legacy single payment type screen for units of work with neither
                            // multifare flag.
                            displayNextScreen(new PaymentTypeCentralContainer(MainAnchorPoint.getAnchor(), this, muw, endPoint, endPoint.isPickup(), logonResponseInfo.isFareDeferralAllowed()), true);
                        }
                    }
                    else
                    { // payment is deferred to dropoff
                        if((RMLogger.DEBUG_FLAG & RMLogger.DEBUG_CAT_FLOW) == 0x100L)
                            RMLogger.logOutput(this.getClass().getSimpleName(), 
                                    new StringBuffer()
                                .append("MUW Payment is deferred to dropoff.  (thisMUW=")
                                .append(o_muw.isPaymentDeferredToDropoff())
                                .append(", allMUWs=")
                                .append(logonResponseInfo.isFareAlwaysDeferredToDropOffDeparture())
                                .append(").")
                                .toString(),
                            RMLogger.DEBUG_CAT_FLOW);
    
                        // Marked on the copy, so the prompts and departure screens see the
                        // deferral.
                        o_muw.setPaymentDeferredToDropoff(true);
                        
                        // guests, attendants and service animals
                        if (o_muw.promptForGstAttAnimals())
                        {
                            // Guest, attendant and service animal fields are added to the mask
                            // only when the unit of work prompts for them.
                            fieldsToGatherOnDepartureForm |= 0x16;
                        }
                        
                        //If prompts are enabled, show them
                        if(o_muw.getProtocolString()!=null && o_muw.getProtocolString().length() > 0 
                                && o_muw.getPickUpDepartPromptsString()!=null && o_muw.getPickUpDepartPromptsString().length() > 0) {
                            // Pickup depart prompts are shown only when both the protocol string
                            // and the pickup depart prompts string are non-empty.
                            if((RMLogger.DEBUG_FLAG & RMLogger.DEBUG_CAT_INFO) == 2L)
                                RMLogger.logOutput(this.getClass().getSimpleName(), "Fare prompts are about to be displayed from doDepart (pickup)", RMLogger.DEBUG_CAT_INFO);
                            FareItemArrayList items = new FareItemArrayList(o_muw.getPickUpDepartPromptsString());
                            // Held for the signature message sent with the final depart.
                            m_PromptsAnswered = items;
                            o_muw.setPrompts(items.getPrompts());
                            o_muw.setEventKind(ManifestUnitOfWorkEvent.EVENT_KIND_DEPART);
                            // The prompts screen gets no context and the mask built above.
                            displayNextScreen(new FarePromptsScreen(MainAnchorPoint.getAnchor(), this, o_muw, items, endPoint, null, fieldsToGatherOnDepartureForm, items.getNumScreens()), true);
                        }
                        else {
                            if((RMLogger.DEBUG_FLAG & RMLogger.DEBUG_CAT_INFO) == 2L)
                                RMLogger.logOutput(this.getClass().getSimpleName(), "Fare prompts will not be displayed from doDepart (pickup)", RMLogger.DEBUG_CAT_INFO);
                            // No prompts: straight to the departure form with the depart kind set.
                            o_muw.setEventKind(ManifestUnitOfWorkEvent.EVENT_KIND_DEPART);
                            // display default information.
                            displayNextScreen(new DepartureDataCentralContainer(MainAnchorPoint.getAnchor(), this, o_muw, endPoint, endPoint.isPickup(), 
                                    null,
                                        fieldsToGatherOnDepartureForm), true);
                        }
                    }
                }
                else if(endPoint.isEndPointType(1))
                { // DropOff
                    
                    // A dropoff on a deferred unit of work collects the fare now; the V2 and
                    // legacy screens get false for the Defer option so it cannot be deferred
                    // again, while V3 still gets the config value.
                    if(o_muw.isPaymentDeferredToDropoff())
                    {
                        if(o_muw.isMultiFareV2())
                        {
                            displayNextScreen(new PaymentTypeCentralContainerNew(MainAnchorPoint.getAnchor(), this, muw, endPoint, endPoint.isPickup(), false), true);
                        }
                        else if (o_muw.isMultiFareV3())
                        {
                            displayNextScreen(new MultiFarePaymentCentralContainer(this, muw, endPoint, endPoint.isPickup(), logonResponseInfo.isFareDeferralAllowed()), true);
                        }
                        else
                        {
                            displayNextScreen(new PaymentTypeCentralContainer(MainAnchorPoint.getAnchor(), this, muw, endPoint, endPoint.isPickup(), false), true);
                        }
                    }
                    else 
                    {
                    
                        // Undeferred dropoffs take no payment; only dropoff depart prompts apply.
                        FareItemArrayList muwPrompts = new FareItemArrayList(o_muw.getDropOffDepartPromptsString());
                        m_PromptsAnswered = muwPrompts;
                        
                        o_muw.setPrompts(muwPrompts.getPrompts());
                        // One or more prompts go through the prompts screen; none go straight to
                        // the departure form.
                        if (muwPrompts.getPrompts().length > 0)
                        {
                            if((RMLogger.DEBUG_FLAG & RMLogger.DEBUG_CAT_INFO) == 2L)
                                RMLogger.logOutput(this.getClass().getSimpleName(), "Fare prompts are about to be displayed from doDepart (dropoff)", RMLogger.DEBUG_CAT_INFO);
                            o_muw.setEventKind(ManifestUnitOfWorkEvent.EVENT_KIND_DEPART);
                            displayNextScreen(new FarePromptsScreen(MainAnchorPoint.getAnchor(), this, o_muw, muwPrompts, endPoint, null, fieldsToGatherOnDepartureForm, muwPrompts.getNumScreens()), true);
                        }
                        else
                        {
                            if((RMLogger.DEBUG_FLAG & RMLogger.DEBUG_CAT_INFO) == 2L)
                                RMLogger.logOutput(this.getClass().getSimpleName(), "Fare prompts will not be displayed from doDepart (dropoff)", RMLogger.DEBUG_CAT_INFO);
                            // The no-prompts dropoff path marks and passes the original record
                            // rather than the copy.
                            muw.setEventKind(ManifestUnitOfWorkEvent.EVENT_KIND_DEPART);
                            displayNextScreen(new DepartureDataCentralContainer(MainAnchorPoint.getAnchor(), this, muw, endPoint, endPoint.isPickup(), null, fieldsToGatherOnDepartureForm), true);
                        }
                    }
                }
            }
        }
    }

    /**
     * Also reached from routeStatsActionPressed; opens the departure form for a depart event with
     * only the odometer field when asked for, and no payment or prompts. A missing record shows an
     * error naming the id.
     */
    public void doPerform(AddressDO endPoint, ManifestUnitOfWorkDO muw)
    {
        if (muw == null)
        {
            if ((RMLogger.DEBUG_FLAG & RMLogger.DEBUG_CAT_ERROR) == 8L)
            {
                String errMsg = 
                    "Error while processing Perform - Unable to find muwId " + 
                    endPoint.getMUWID() +
                    "with key: " + endPoint.getMUWkey() + " in data-store.";
                
                RMLogger.logOutput(
                        this.getClass().getSimpleName(),
                        errMsg,
                        RMLogger.DEBUG_CAT_ERROR);
            }
            m_UIController.showException(AlertsText.error(), String.format(StringsText.muwMissingPerform(), endPoint.getMUWID()));
        }
        else
        {
            ManifestUnitOfWorkDO o_muw = new ManifestUnitOfWorkDO(MainAnchorPoint.getAnchor(), muw);
            int fieldsToGatherOnDepartureForm = 0;
            if (o_muw.promptForOdometer())
            {
                fieldsToGatherOnDepartureForm |= DepartureDataCentralContainer.ODOMETER_ENTRY;
            }
                        
            // The depart kind is set on the copy, which the departure form then sends.
            o_muw.setEventKind(ManifestUnitOfWorkEvent.EVENT_KIND_DEPART);
            // display default information.
            displayNextScreen(new DepartureDataCentralContainer(MainAnchorPoint.getAnchor(), this, o_muw, endPoint, endPoint.isPickup(), 
                    null,
                        fieldsToGatherOnDepartureForm), true);
        }
    }

    /******************************************************************
     * NOTE: ACTION BTN COMMAND WHEN CURTR SCR IS manifestDetail
     ******************************************************************/
    // called out of switch below.
    private void manifestScrDetailPressed()
    {
        // An absent or empty list shows a manifest error and stops before any selection is read.
        if(m_theManifestTable.getManifestList() == null || m_theManifestTable.getManifestList().getModel().getSize() < 1)
        {
            m_UIController.showException(AlertsText.error(), StringsText.manifestError());
            return;
        }
        
        // Both a unit of work and a stop must be selected; otherwise the press does nothing.
        if(m_theManifestTable.getSelectedMUW() != null && m_theManifestTable.getSelectedEndPt() != null)
        {
            // The list loses focus before the detail screen takes over the central panel.
            m_theManifestTable.getManifestList().setFocus(false);
            displayNextScreen(new MUWDetailCentralContainer(MainAnchorPoint.getAnchor(), this, m_theManifestTable.getSelectedMUW(), m_theManifestTable.getSelectedEndPt()), true);
            // Forced to the detail code, which the up, down, last and back handlers switch on.
            setCurrentScrValue(2048);
        }
    }
    
    /******************************************************************
     * NOTE: ACTION BTN COMMAND WHEN CURR SCR IS manifestActionScr
     ******************************************************************/
    // called out of switch statement below
    private void manifestActionScrCancelPressed() {
        // The table's selected unit of work is written back into the manager before the manifest
        // is shown again.
        MainAnchorPoint.getAnchor().getMUWManager().addMUW(m_theManifestTable.getSelectedMUW());
        displayManifestScreen();
    }
    
    /******************************************************************
     * NOTE: ACTION BTN COMMAND WHEN CURR SCR IS departureDataScr
     ******************************************************************/
    // called out of switch statement below
    public void departureDataScrCancelPressed() {
        // Delegates to the parent's setToPrevious to go back one panel.
        setToPrevious();
    }
    
    /******************************************************************
     * NOTE: ACTION BTN COMMAND WHEN CURR SCR IS paymentListScr
     ******************************************************************/
    // called out of switch statement below
    private void paymentListScrCancelPressed() {
        // Returns to the manifest unless the previous panel is an action container. In that case it
        // sets the screen value to action (512) and goes to the previous panel.
        if( UsefulTools.as(MUWActionCentralContainer.class, getCentralPanel().getPrevious()) == null)
        {//No MUWAction screen exists for this payment screen to return to.
            // No action screen to go back to, so the driver returns to the manifest.
            displayManifestScreen();
        }
        else
        {
            // The code is set to the action screen before showing the stored previous panel, which
            // is not linked again.
            setCurrentScrValue(512);
            displayNextScreen(getCentralPanel().getPrevious(), false);
        }
    }

    /******************************************************************
     * NOTE: ACTION BTN COMMAND WHEN CURR SCR IS promptsScr
     ******************************************************************/
    // called out of switch statement below
    private void promptsScreenCancelPressed()
    {
        // Decides where back goes from the prompts screen: an earlier prompt page, the no-show
        // reason screen, the action screen, or a payment screen, in that order of checks.
        FarePromptsScreen m_FarePrompts = UsefulTools.as(FarePromptsScreen.class, getCentralPanel());
        if (m_FarePrompts == null)
        { //No fare prompts screen exists for this screen to return to.
            manifestActionScrCancelPressed();
        }
        else if(m_FarePrompts.displayPreviousScreen())
        {
           // The prompts screen still has an earlier page, so it is shown again in place without
           // linking a previous panel.
           displayNextScreen(m_FarePrompts, false);
        }
        else if(m_FarePrompts.isNoShow())
        {
            // Prompts opened from a no-show go back to a new reason screen for the same unit of
            // work and stop.
            displayNextScreen(new NoShowCentralContainer(MainAnchorPoint.getAnchor(), this, m_FarePrompts.getMUW(), m_FarePrompts.getEndPoint()), false);
        }
        else if(m_FarePrompts.getMUW().isMUWNoPart1())
        {
            //Fixed-route
            displayNextScreen(new MUWActionCentralContainer(MainAnchorPoint.getAnchor(), 
                this, 
                m_FarePrompts.getMUW(), 
                m_FarePrompts.getMUW().getAddressTwoDO(), 
                new Vector<AddressDO>(), 
                MainAnchorPoint.getAnchor().getMUWManager()), false);
        }
        else if(m_FarePrompts.getEndPoint().getStatus() == 0)
        {
            m_FarePrompts.getMUW().setPaymentDeferredToDropoff(false); //So that the fare prompts know to display, we set the Defer flag to false;
            // A stop not yet arrived at goes back to the action screen with its nearby stops from
            // the table.
            displayNextScreen(new MUWActionCentralContainer(MainAnchorPoint.getAnchor(), 
                this,
                m_FarePrompts.getEndPoint(),
                m_theManifestTable.getNearbyEndPoints(m_theManifestTable.getSelectedEndPt(), m_theManifestTable.getSelectedMUW()),
                MainAnchorPoint.getAnchor().getMUWManager()), false);
        }
        else if(m_FarePrompts.getEndPoint().isPickup())
        { //pickup; the 'deferred to dropoff' flag should also be set to false at this point.
            // For a pickup the deferral is cleared unless the config defers every fare, so the
            // payment screen asks for payment again.
            if(m_FarePrompts.getMUW().isPaymentDeferredToDropoff() && ((MainAnchorPoint.getAnchor().getConfigData()).getLogonResponse()).isFareAlwaysDeferredToDropOffDeparture() == false)
            {
                m_FarePrompts.getMUW().setPaymentDeferredToDropoff(false);
            }
            // V2 goes back to its payment screen, V3 returns to the manifest, anything else to the
            // legacy payment screen.
            if(m_FarePrompts.getMUW().isMultiFareV2())
                displayNextScreen(new PaymentTypeCentralContainerNew(MainAnchorPoint.getAnchor(), this, m_FarePrompts.getMUW(), m_FarePrompts.getEndPoint(), m_FarePrompts.getEndPoint().isPickup(), MainAnchorPoint.getAnchor().getConfigData().getLogonResponse().isFareDeferralAllowed()), false);
            else if (m_FarePrompts.getMUW().isMultiFareV3())
                displayManifestScreen();
            else
                displayNextScreen(new PaymentTypeCentralContainer(MainAnchorPoint.getAnchor(), this, m_FarePrompts.getMUW(), m_FarePrompts.getEndPoint(), m_FarePrompts.getEndPoint().isPickup(), MainAnchorPoint.getAnchor().getConfigData().getLogonResponse().isFareDeferralAllowed()), false);
        }
        else if(m_FarePrompts.getMUW().isPaymentDeferredToDropoff() || ((MainAnchorPoint.getAnchor().getConfigData()).getLogonResponse()).isFareAlwaysDeferredToDropOffDeparture())
        {
            // A deferred or always-deferred dropoff goes back to the legacy payment screen with
            // the Defer option off.
            displayNextScreen(new PaymentTypeCentralContainer(MainAnchorPoint.getAnchor(), this, m_FarePrompts.getMUW(), m_FarePrompts.getEndPoint(), m_FarePrompts.getEndPoint().isPickup(), false), false);
        }
        else
        {
            // Any other stop goes back to the action screen with no nearby stops.
            displayNextScreen(new MUWActionCentralContainer(MainAnchorPoint.getAnchor(), 
                    this,
                    m_FarePrompts.getEndPoint(),
                    new Vector<AddressDO>(),
                    MainAnchorPoint.getAnchor().getMUWManager()), false);
        }
    }
 
    /******************************************************************
     * NOTE: ACTION BTN COMMAND WHEN CURR SCR IS departureDataScreen
     ******************************************************************/
    // called out of switch statement below
    private void departureDataScreenCancelPressed()
    {
        // Back from the departure form: a no-show restarts from the manifest action for the
        // current selection, other kinds return to the stored previous panel.
        DepartureDataCentralContainer ddcc = UsefulTools.as(DepartureDataCentralContainer.class, getCentralPanel());
        if (ddcc != null)
        {
            if(ddcc.getMUWEventKind() == ManifestUnitOfWorkEvent.EVENT_KIND_NOSHOW)
            {
                // Rebuilds the action screen from the table's current selection rather than going
                // back one panel.
                manifestScrActionPressed();
            }
            else
            {
                // For event kind 32 the deferral flag is cleared before going back.
                if(ddcc.getMUWEventKind() == 32)
                {
                    ddcc.getMUWDO().setPaymentDeferredToDropoff(false);
                }
                displayNextScreen(ddcc.getPrevious(), false);
            }
        }
    }
    
    // Validates the departure data entries and sends the resulting manifest action.
    private void departureDataScrSendPressed(DepartureDataCentralContainer ddcc)
    {
        // Stays null if reading the first address fails below.
        AddressDO addressDO = null;
        
        // make sure we get stop added for auto arrive.
        try
        {
            // Before validation the first address is marked arrived through updateArrive and
            // stamped, so the auto-arrive stop exists when the event is built; the form's display
            // is not changed yet.
            ManifestUnitOfWorkDO muw = ddcc.getMUW();
            addressDO = muw.getAddressOneDO();
            // add the stop, but do not display since we want the event sent first 
            // and then we'll do the screen transition to get the table updated!
            updateArrive(addressDO, muw);
            addressDO.setPerformedTime();
        }
        catch (Exception e)
        {
            // Failures here are only logged and sending goes on.
            if((RMLogger.DEBUG_FLAG & RMLogger.DEBUG_CAT_ERROR) == 8L)
                RMLogger.logOutput(this.getClass().getSimpleName(), "Error - departureDataScrSendPressed: " + UsefulTools.getExceptionStackTrace(e), RMLogger.DEBUG_CAT_ERROR);
        }
        
        if((RMLogger.DEBUG_FLAG & RMLogger.DEBUG_CAT_UI) == 0x1000L)
            RMLogger.logOutput(this.getClass().getSimpleName(), "Processing send command.", RMLogger.DEBUG_CAT_UI);
        // Each field check that fails clears one flag and leaves the send block early, so one
        // press shows at most one warning and sends nothing.
        boolean validOdometer = true;
        boolean validFare = true;
        boolean validAttendants = true;
        boolean validGuests = true;
        boolean validSvcAnimals = true;
        boolean validPrompts = true;
            
        // Bit mask set when the form was opened; each check below runs only when its bit is set.
        int iFieldsToGather = ddcc.getFieldsToBeGathered();
        
        //Verify that the Device ID is not null.
        String deviceId = MainAnchorPoint.getAnchor().getConfigData().getDeviceID();
        
        // An empty device id stops the send silently, with no warning shown.
        if (deviceId == null || deviceId.length() < 1)
        {
            if ((RMLogger.DEBUG_FLAG & RMLogger.DEBUG_CAT_ERROR) == 8L)
            {
                String errMsg = "Error while processing Depart - deviceId is null; configData has not been initialized.";
                        
                RMLogger.logOutput(
                        this.getClass().getSimpleName(),
                        errMsg,
                        RMLogger.DEBUG_CAT_ERROR);
            }
            return;
        }

        // leaving this block early skips sending; the warnings below are still shown
        sendEvent:
        {
            EventTimeInfo oEventTimeInfo;
            // Odometer required: blank text counts as 0, which is then validated against the last
            // odometer.
            if ((iFieldsToGather & DepartureDataCentralContainer.ODOMETER_ENTRY) != 0)
            {
                if ( (RMLogger.DEBUG_FLAG & RMLogger.DEBUG_CAT_INFO) == 2L)
                    RMLogger.logOutput(this.getClass().getSimpleName(), "Odometer Entry is required", RMLogger.DEBUG_CAT_INFO);
                
                double odometer = 0d;
                if (ddcc.getTxtFieldOdometer() != null && ddcc.getTxtFieldOdometer().getText() != null && ddcc.getTxtFieldOdometer().getText().length() != 0)
                {
                    odometer = Double.parseDouble(ddcc.getTxtFieldOdometer().getText());
                }

                // An invalid reading shows the last-odometer warning after the block.
                if (MainAnchorPoint.getAnchor().isValidOdometerEntry(odometer, true) == false)
                {
                    if ( (RMLogger.DEBUG_FLAG & RMLogger.DEBUG_CAT_INFO) == 2L)
                        RMLogger.logOutput(this.getClass().getSimpleName(), "*** Need to alert user to invalid odometer entry. ***", RMLogger.DEBUG_CAT_INFO);
                    validOdometer = false;
                    break sendEvent;
                }

                // The event time record carries the odometer text as typed, on the server-synced
                // clock when available.
                if (MainAnchorPoint.getAnchor().isTimeSynchronizedWithServer())
                {
                    oEventTimeInfo = new EventTimeInfo(new Date(AppClock.getCurrentMiliseconds()), ddcc.getTxtFieldOdometer().getText());
                }
                else
                {
                    oEventTimeInfo = new EventTimeInfo(new Date(), ddcc.getTxtFieldOdometer().getText());
                }
                
                // update the last vehicle odometer (note: we do not do this until we KNOW the odometer is valid)
                try
                {
                    // The new odometer is stored on the GPS manager and the stop only after it has
                    // passed validation; failures are logged.
                    GPSManager.getInstance(MainAnchorPoint.getAnchor()).setDepartureScrOdometer(odometer);
                    ddcc.getAddressDO().setOdometer(odometer);
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                    if ((RMLogger.DEBUG_FLAG & RMLogger.DEBUG_CAT_GPS) == 0x200L)
                        RMLogger.logOutput(this.getClass().getSimpleName(), "departureDataScrSendPressed - GPSManager.getInstance: " + e.getMessage(), RMLogger.DEBUG_CAT_GPS);
                }
            }
            else
            {
                // Without an odometer field the event carries "0" as the odometer.
                if ((RMLogger.DEBUG_FLAG & RMLogger.DEBUG_CAT_INFO) == 2L)
                    RMLogger.logOutput(this.getClass().getSimpleName(), "Odometer Entry is NOT rquired", RMLogger.DEBUG_CAT_INFO);

                if (MainAnchorPoint.getAnchor().isTimeSynchronizedWithServer())
                {
                    oEventTimeInfo = new EventTimeInfo(new Date(AppClock.getCurrentMiliseconds()), "0");
                }
                else
                {
                    oEventTimeInfo = new EventTimeInfo(new Date(), "0");
                }
            }
                
            ManifestUnitOfWorkDO oMUWDO = ddcc.getMUWDO();
            
            // Multifare V3 units of work skip the fare, attendants, guests and service animal
            // checks; their data was gathered on the V3 payment screen.
            if ((iFieldsToGather & DepartureDataCentralContainer.FARE_ENTRY) != 0  && !oMUWDO.isMultiFareV3())
            {
                if ( (RMLogger.DEBUG_FLAG & RMLogger.DEBUG_CAT_INFO) == 2L)
                    RMLogger.logOutput(this.getClass().getSimpleName(), "Fare Entry is required", RMLogger.DEBUG_CAT_INFO);
                // An empty fare text blocks sending.
                if (ddcc.getTxtFieldFairAmt().getText().length() < 1)
                {
                    if ( (RMLogger.DEBUG_FLAG & RMLogger.DEBUG_CAT_INFO) == 2L)
                        RMLogger.logOutput(this.getClass().getSimpleName(), "*** Need to alert user to invalid fare entry. ***", RMLogger.DEBUG_CAT_INFO);
                    validFare = false;
                    break sendEvent;
                }
            }
                
            if ((iFieldsToGather & DepartureDataCentralContainer.ATTENDANTS_ENTRY) != 0  && !oMUWDO.isMultiFareV3())
            {
                if ( (RMLogger.DEBUG_FLAG & RMLogger.DEBUG_CAT_INFO) == 2L)
                    RMLogger.logOutput(this.getClass().getSimpleName(), "Attendants Entry is rquired", RMLogger.DEBUG_CAT_INFO);
                
                // Blocks sending when the attendants text is empty.
                if ((ddcc.getTxtFieldAttendants() != null && ddcc.getTxtFieldAttendants().getText() == null) || ddcc.getTxtFieldAttendants().getText().length() == 0)
                {
                    if ( (RMLogger.DEBUG_FLAG & RMLogger.DEBUG_CAT_INFO) == 2L)
                        RMLogger.logOutput(this.getClass().getSimpleName(), "*** Need to alert user to invalid attendants entry. ***", RMLogger.DEBUG_CAT_INFO);
                    
                    validAttendants = false;
                    break sendEvent;
                }
            }
            
            if ((iFieldsToGather & DepartureDataCentralContainer.GUESTS_ENTRY) != 0 && !oMUWDO.isMultiFareV3())
            {
                if ( (RMLogger.DEBUG_FLAG & RMLogger.DEBUG_CAT_INFO) == 2L)
                    RMLogger.logOutput(this.getClass().getSimpleName(), "Guests Entry is rquired", RMLogger.DEBUG_CAT_INFO);
                // Blocks sending when the guests text is empty.
                if ((ddcc.getTxtFieldGuests() != null && ddcc.getTxtFieldGuests().getText() == null) || ddcc.getTxtFieldGuests().getText().length() == 0)
                {
                    if ( (RMLogger.DEBUG_FLAG & RMLogger.DEBUG_CAT_INFO) == 2L)
                        RMLogger.logOutput(this.getClass().getSimpleName(), "*** Need to alert user to invalid guests entry. ***", RMLogger.DEBUG_CAT_INFO);
                    validGuests = false;
                    break sendEvent;
                }
            }
            
            if ((iFieldsToGather & DepartureDataCentralContainer.SVC_ANIMAL_ENTRY) != 0 && !oMUWDO.isMultiFareV3())
            {
                if ( (RMLogger.DEBUG_FLAG & RMLogger.DEBUG_CAT_INFO) == 2L)
                    RMLogger.logOutput(this.getClass().getSimpleName(), "Service Animal Entry is rquired", RMLogger.DEBUG_CAT_INFO);
                // Only checks that the checkbox exists; an unticked box passes.
                if (ddcc.getCheckBoxSvcAnimals() == null)
                {
                    if ( (RMLogger.DEBUG_FLAG & RMLogger.DEBUG_CAT_INFO) == 2L)
                        RMLogger.logOutput(this.getClass().getSimpleName(), "*** Need to alert user to invalid service animal entry. ***", RMLogger.DEBUG_CAT_INFO);
                    validSvcAnimals = false;
                    break sendEvent;
                }
            }
            // The prompts bit needs a prompts list on the form; null blocks sending.
            if ((iFieldsToGather & DepartureDataCentralContainer.PROMPTS_ENTRY) != 0) 
            {
                if ( (RMLogger.DEBUG_FLAG & RMLogger.DEBUG_CAT_INFO) == 2L)
                    RMLogger.logOutput(this.getClass().getSimpleName(), "Prompts Entry is  rquired", RMLogger.DEBUG_CAT_INFO);
                if (ddcc.getPromptsList() == null)
                {
                    if((RMLogger.DEBUG_FLAG & RMLogger.DEBUG_CAT_UI) == 0x1000L)
                        RMLogger.logOutput(this.getClass().getSimpleName(), "Send Pressed - prompts are NULL", RMLogger.DEBUG_CAT_UI);
                    validPrompts = false;
                    break sendEvent;
                }
            }
            
            if ((RMLogger.DEBUG_FLAG & RMLogger.DEBUG_CAT_FLOW) == 0x100L)
                RMLogger.logOutput(this.getClass().getSimpleName(), "creating MUW Even payload objec...", RMLogger.DEBUG_CAT_FLOW);
            
            // The event carries the form's event kind and the prompts already set on the unit of
            // work; the text fields start empty.
            ManifestUnitOfWorkEvent oMUWEventInfo = 
                new ManifestUnitOfWorkEvent(
                        oMUWDO.m_MUWkind, 
                        oMUWDO.getId(), 
                        ddcc.getMUWEventKind(), 
                        "", 
                        "", 
                        "", 
                        "", 
                        "", 
                        "", 
                        oMUWDO.getPrompts());

            // True for dropoffs, so the event refers to the second manifest line.
            oMUWEventInfo.setPertainsToSecondManifestLine(!ddcc.isEndPointPickup());
            

            ////////////////////////////////////////////////////
            //Update endpoint depart status.
            ////////////////////////////////////////////////////
            
            if ((ddcc.getMUWEventKind() == ManifestUnitOfWorkEvent.EVENT_KIND_DEPART))
            {
                if( (RMLogger.DEBUG_FLAG & RMLogger.DEBUG_CAT_FLOW) == 0x100L)
                    RMLogger.logOutput(this.getClass().getSimpleName(), "Updating endpoint to departed status.", RMLogger.DEBUG_CAT_FLOW);

                // A depart sets the pickup or dropoff to status 2 with the event's stop time and a
                // performed stamp, chosen by the form's pickup flag.
                if (ddcc.isEndPointPickup())
                {
                    oMUWDO.getAddressOneDO().setStatus(2);
                    oMUWDO.getAddressOneDO().setStopTime(oEventTimeInfo.getEventTimeAsRawStopTime());
                    oMUWDO.getAddressOneDO().setPerformedTime();
                }
                else
                {
                    oMUWDO.getAddressTwoDO().setStatus(2);
                    oMUWDO.getAddressTwoDO().setStopTime(oEventTimeInfo.getEventTimeAsRawStopTime());
                    oMUWDO.getAddressTwoDO().setPerformedTime();
                }
            }
            
            ////////////////////////////////////////////////////
            //Determine what amount to send
            //If this is a noshow, pass the context along.
            //For Pickups and deferred Dropoffs, send the entered payment.
            ////////////////////////////////////////////////////
            if( (RMLogger.DEBUG_FLAG & RMLogger.DEBUG_CAT_INFO) == 2L)
                RMLogger.logOutput(this.getClass().getSimpleName(), "Setting payment and amount as appropriate.", RMLogger.DEBUG_CAT_INFO);
            
            // Payment is attached only to non-no-show events; a no-show carries the form's context
            // instead.
            if (ddcc.getMUWEventKind() != ManifestUnitOfWorkEvent.EVENT_KIND_NOSHOW)
            {
                if (ddcc.isEndPointPickup() == true)
                {
                    // A pickup carries payment only when not deferred; a deferred one is flagged
                    // so the dropoff collects it.
                    if (!oMUWDO.isPaymentDeferredToDropoff())
                    {   
                        if(!oMUWDO.isMultiFareV2() && !oMUWDO.isMultiFareV3())
                        {
                            // Legacy payment: one assignment sets both the event's payment type
                            // and the unit of work's, from the form context.
                            if (ddcc.getContext() != null)
                            {
                                oMUWDO.setPaymentType(oMUWEventInfo.m_PaymentTypeID = ddcc.getContext());
                            }
                            if ((iFieldsToGather & DepartureDataCentralContainer.FARE_ENTRY) != 0)
                            {                   
                                // Fare text is converted to cents, and the same value goes to the
                                // event and the unit of work.
                                oMUWDO.setPaymentAmount(oMUWEventInfo.m_AmountCollected = StringHelpers.convertFareToCents(ddcc.getTxtFieldFairAmt().getText()));
                            }
                        }
                        else
                        {
                            // the multifare payment container should have saved all the data to the MUWDO, so now we set that
                            oMUWEventInfo.setAmountedColl(oMUWDO.getAmountedColl());                    
                            // Multifare payments copy the type id array and collected amounts
                            // stored earlier by the payment handlers.
                            oMUWEventInfo.setPaymentTypeIDs(oMUWDO.getPaymentTypeIDs());
                            if(oMUWDO.isMultiFareV3())
                            {
                                // Only V3 adds account numbers and swipe codes.
                                oMUWEventInfo.setAccountNumbers(oMUWDO.getAccountNumbers());
                                oMUWEventInfo.setSwipeCodes(oMUWDO.getSwipeCodes());
                            }
                        }
                    }
                    else {
                        // A deferred pickup sends no amounts.
                        oMUWEventInfo.setPaymentDeferredToDropoff(true);
                    }
                }
                else // drop off
                {
                    // A dropoff carries payment only when payment was deferred to it; an
                    // undeferred dropoff sends none.
                    if (oMUWDO.isPaymentDeferredToDropoff())
                    {   
                        if(!oMUWDO.isMultiFareV2() && !oMUWDO.isMultiFareV3())
                        {
                            if (ddcc.getContext() != null)
                                oMUWDO.setPaymentType(oMUWEventInfo.m_PaymentTypeID = ddcc.getContext());

                            if ((iFieldsToGather & DepartureDataCentralContainer.FARE_ENTRY) != 0)
                                oMUWDO.setPaymentAmount(oMUWEventInfo.m_AmountCollected = StringHelpers.convertFareToCents(ddcc.getTxtFieldFairAmt().getText()));
                        }
                        else
                        {
                            // the multifare payment container should have saved all the data to the MUWDO, so now we set that
                            oMUWEventInfo.setAmountedColl(oMUWDO.getAmountedColl());                    
                            oMUWEventInfo.setPaymentTypeIDs(oMUWDO.getPaymentTypeIDs());
                            if(oMUWDO.isMultiFareV3())
                            {
                                oMUWEventInfo.setAccountNumbers(oMUWDO.getAccountNumbers());
                                oMUWEventInfo.setSwipeCodes(oMUWDO.getSwipeCodes());
                            }
                        }
                    }
                }
             }
            else
            {
                // For a no-show the context, the reason key passed to the form, becomes the event
                // context.
                oMUWEventInfo.setEventContext(ddcc.getContext());
            }
            ///////////////////////////////////////////////////////////
            // set any passenger information if applicable....
            ///////////////////////////////////////////////////////////
            if((iFieldsToGather & DepartureDataCentralContainer.ATTENDANTS_ENTRY) != 0 && !oMUWDO.isMultiFareV3())
            {
                // The typed count is set on the event as text and on the unit of work as a parsed
                // integer.
                if (ddcc.getTxtFieldAttendants().getText().length()>0)
                {
                    oMUWDO.setNumAttendants(Integer.parseInt(oMUWEventInfo.m_NumAttendants = ddcc.getTxtFieldAttendants().getText()));
                }
            }
            
            if((iFieldsToGather & DepartureDataCentralContainer.GUESTS_ENTRY) != 0 && !oMUWDO.isMultiFareV3())
            {
                if (ddcc.getTxtFieldGuests().getText().length()>0)
                {
                    oMUWDO.setNumGuests(Integer.parseInt(oMUWEventInfo.m_NumGuests = ddcc.getTxtFieldGuests().getText()));
                }
            }
            
            if((iFieldsToGather & DepartureDataCentralContainer.SVC_ANIMAL_ENTRY) != 0 && !oMUWDO.isMultiFareV3())
            {
                // A ticked box sends a fixed count of 1; an unticked box leaves the event's
                // service animal field as it was.
                if (ddcc.getCheckBoxSvcAnimals().isSelected())
                {
                    oMUWEventInfo.m_NumSvcAnimals = "1";
                    oMUWDO.setNumSvcAnimals(Integer.parseInt("1"));
                    oMUWDO.setSvcAnimalsPresent(ddcc.getCheckBoxSvcAnimals().isSelected());
                }
            }
                    
            // Stored before the message is sent, so the manager holds the new statuses and
            // payment.
            MainAnchorPoint.getAnchor().getMUWManager().addMUW(oMUWDO);
            
            // The latest fix may be null; the message is built either way.
            GPSInfo o_gpsInfo = GPSManager.getLatestGPS(MainAnchorPoint.getAnchor());
            
            if (o_gpsInfo != null)
            {
                if((RMLogger.DEBUG_FLAG & RMLogger.DEBUG_CAT_GPS) == 0x200L)
                    RMLogger.logOutput(this.getClass().getSimpleName(), "executePressed - gpsInfo: " + o_gpsInfo.toString(), RMLogger.DEBUG_CAT_GPS);
            }
            else
            {
                if((RMLogger.DEBUG_FLAG & RMLogger.DEBUG_CAT_GPS) == 0x200L)
                    RMLogger.logOutput(this.getClass().getSimpleName(), "executePressed - gpsInfo: is null", RMLogger.DEBUG_CAT_GPS);
            }
            if((RMLogger.DEBUG_FLAG & RMLogger.DEBUG_CAT_FLOW) == 0x100L)
                RMLogger.logOutput(this.getClass().getSimpleName(), "oMUWEventInfo.formatProtocolSection(): " + oMUWEventInfo.formatProtocolSection(), RMLogger.DEBUG_CAT_FLOW);
            
            EventTimeInfo autoArriveEvent;
            
            if(MainAnchorPoint.getAnchor().getConfigData().getLogonResponse().isAutoArriveEnabled())
            {
                // With auto-arrive enabled the event carries the arrive event recorded on the
                // first stop, fetched through takeAutoArriveEvent. Otherwise it carries an empty
                // time record.
                autoArriveEvent = addressDO.takeAutoArriveEvent();
            }
            else
            {
                autoArriveEvent = new EventTimeInfo();
            }
            
            if((RMLogger.DEBUG_FLAG & RMLogger.DEBUG_CAT_INFO) == 2L)
                RMLogger.logOutput(this.getClass().getSimpleName(), "Creating ManifestActionMessage.", RMLogger.DEBUG_CAT_INFO);
            // Same header shape as the arrive message, with the form's time record, the
            // auto-arrive record, the event and GPS.
            ManifestActionMessage oManifestActionMsg = new ManifestActionMessage(
                    new HeaderInfo(deviceId, MessageFormatter.MANIFESTACTIONMSG, MessageFormatter.getNextMessageTag(), true, MainAnchorPoint.getAnchor()),
                    oEventTimeInfo, 
                    autoArriveEvent,
                    oMUWEventInfo, 
                    o_gpsInfo);
        
            if ((RMLogger.DEBUG_FLAG & RMLogger.DEBUG_CAT_MSG_OUTGOING) == 0x800L)
                RMLogger.logOutput(this.getClass().getSimpleName(), "Queuing ManifestActionMessage to be sent with tag: " + 
                        oManifestActionMsg.getMessageTag() + oManifestActionMsg.formatMessage(), RMLogger.DEBUG_CAT_MSG_OUTGOING);

            // No-shows go either as a request awaiting a server answer or straight onto the queue,
            // by the logon response's request setting.
            if (ddcc.getMUWEventKind() == ManifestUnitOfWorkEvent.EVENT_KIND_NOSHOW)
            {
                if( (RMLogger.DEBUG_FLAG & RMLogger.DEBUG_CAT_FLOW) == 0x100L)
                    RMLogger.logOutput(this.getClass().getSimpleName(), 
                            "Event is noshow: isNoshowRequest='" + 
                            MainAnchorPoint.getAnchor().getConfigData().getLogonResponse().isNoshowRequest() + "'" 
                            , RMLogger.DEBUG_CAT_FLOW);
                
                if (MainAnchorPoint.getAnchor().getConfigData().getLogonResponse().isNoshowRequest())
                {
                    // A new response handler is created for each request, and the time record is
                    // passed along with it.
                    MainAnchorPoint.getAnchor().sendRequest(oManifestActionMsg, new NoShowBreakResponseHandler(), oEventTimeInfo);
                    // cannot consider this a success until we hear back.
                    // gui isn't update until the response arrives. This
                    // mechanism is just marking the request is outbound!
                }
                else 
                {
                    if( (RMLogger.DEBUG_FLAG & RMLogger.DEBUG_CAT_FLOW) == 0x100L)
                        RMLogger.logOutput(this.getClass().getSimpleName(), "Not a request - queueing", RMLogger.DEBUG_CAT_FLOW);
                    // Signature action 4 is used for no-shows.
                    if (m_PromptsAnswered != null) //this only gets set if prompts are filled out by the driver.
                    {
                        OutboundMessageManager.getInstance().sendSignatureMessage(m_PromptsAnswered, 4, oMUWDO);
                        m_PromptsAnswered = null;
                    }
                    
                    // send the event
                    try
                    {
                        // A queueing failure is logged, and the stops are still marked below.
                        MainAnchorPoint.getAnchor().getOutboundMsgMgr().enqueueOutboundMsg(oManifestActionMsg, false);
                    } catch (WirelessClientException e)
                    {
                        RMLogger.logOutput(this.getClass().getSimpleName(), "Unable to send message. \n" + UsefulTools.getExceptionStackTrace(e), RMLogger.DEBUG_CAT_ERROR);
                        e.printStackTrace();
                    }
                    
                    // now mark both stops as no-show
                    oMUWDO.getAddressOneDO().setStatus(3);
                    // Both stops get status 3 and the same stop time, so the whole trip shows as a
                    // no-show.
                    oMUWDO.getAddressOneDO().setStopTime(oEventTimeInfo.getEventTimeAsRawStopTime());
                    oMUWDO.getAddressTwoDO().setStatus(3);
                    oMUWDO.getAddressTwoDO().setStopTime(oEventTimeInfo.getEventTimeAsRawStopTime());
                    
                    // add the stop to the muw
                    MainAnchorPoint.getAnchor().getMUWManager().addMUW(oMUWDO);
                }
            }
            else {
                if( (RMLogger.DEBUG_FLAG & RMLogger.DEBUG_CAT_FLOW) == 0x100L)
                    RMLogger.logOutput(this.getClass().getSimpleName(), "Event is not a noshow",  RMLogger.DEBUG_CAT_FLOW);

                try
                {
                    // Queued first and then stored, both inside the try, so a queueing failure
                    // skips the store and the signature.
                    MainAnchorPoint.getAnchor().getOutboundMsgMgr().enqueueOutboundMsg(oManifestActionMsg, false);
                    MainAnchorPoint.getAnchor().getMUWManager().addMUW(oMUWDO);
                    // signature action type depends on the current state of both stops
                    int action = -1;
                    // Action by stop statuses: dropoff 0 with pickup 1 gives 3, dropoff 0 with
                    // pickup 2 gives 5, dropoff 1 gives 6, dropoff 2 gives 7, anything else -1.
                    // Example: a pickup depart just set the pickup to 2 with the dropoff at 0,
                    // giving 5.
                    if(oMUWDO.getAddressTwoDO().getStatus() == 0)
                    {
                        if(oMUWDO.getAddressOneDO().getStatus() == 1)
                        {
                            action = 3; 
                        }
                        else if(oMUWDO.getAddressOneDO().getStatus() == 2)
                        {
                            action = 5;
                        }
                    }
                    else 
                    {
                        if(oMUWDO.getAddressTwoDO().getStatus() == 1)
                        {
                            action = 6;
                        }
                        else if (oMUWDO.getAddressTwoDO().getStatus() == 2)
                        {
                            action = 7;
                        }
                    }
                    // A signature message goes only when prompts were parsed in this flow.
                    if(m_PromptsAnswered != null)
                    {
                        OutboundMessageManager.getInstance().sendSignatureMessage(m_PromptsAnswered, action, oMUWDO);
                        m_PromptsAnswered = null;
                    }
                } catch (WirelessClientException e)
                {
                    RMLogger.logOutput(this.getClass().getSimpleName(), "Unable to send message. \n" + UsefulTools.getExceptionStackTrace(e), RMLogger.DEBUG_CAT_ERROR);
                    e.printStackTrace();
                }
            }
        
            if((RMLogger.DEBUG_FLAG & RMLogger.DEBUG_CAT_FLOW) == 0x100L)
                RMLogger.logOutput(this.getClass().getSimpleName(), "Updating manifest display table.", RMLogger.DEBUG_CAT_FLOW);
            // Reached only when the block finishes, so a failed check leaves the form on screen
            // with its entries.
            displayManifestScreen();
            m_theManifestTable.updateTable();
        }
        
        // Warnings come after the block and the odometer one shows the last valid odometer; at
        // most one of these flags can be false.
        if (validOdometer == false)
        {
            m_UIController.showException(AlertsText.warning(), 
                    String.format(
                        StringsText.invalidLastOdometer(),
                        MainAnchorPoint.getAnchor().getLastOdometerString()));
        }
        if (validFare == false)
        {
            m_UIController.showException(AlertsText.warning(), StringsText.invalidFareEntry());
        }
        if (validAttendants == false)
        {
            m_UIController.showException(AlertsText.warning(), StringsText.invalidAttendants());
        }
        if (validGuests == false)
        {
            m_UIController.showException(AlertsText.warning(), StringsText.invalidGuests());
        }
        if (validSvcAnimals == false)
        {
            m_UIController.showException(AlertsText.warning(), StringsText.invalidServiceAnimal());
        }
        if (validPrompts == false)
        {
            if( (RMLogger.DEBUG_FLAG & RMLogger.DEBUG_CAT_FLOW) == 0x100L)
                RMLogger.logOutput(this.getClass().getSimpleName(), "!notValidPrompts", RMLogger.DEBUG_CAT_FLOW);

            m_UIController.showException(AlertsText.warning(), StringsText.invalidPrompts());
        }
    }
    
    /**
     * Checks multifare V3 payment entries before moving on: with nothing entered and an expected
     * fare above 0 it stops, a required expected fare must be fully paid, and a zero fare needs a
     * zero-fare type. It then stores the payment on the unit of work and opens prompts or the
     * departure form.
     */
    private void paymentMultiPartExecuted(MultiFarePaymentCentralContainer mfpcc)
    {
        if((RMLogger.DEBUG_FLAG & RMLogger.DEBUG_CAT_UI) == 0x1000L)
            RMLogger.logOutput(this.getClass().getSimpleName(), "Processing multipart fund select command.", RMLogger.DEBUG_CAT_UI);
    
        // The context key passed on is a fixed "1" for multifare payments.
        String paymentTypeKey = Integer.toString(1);
        
        // Expected fare in cents from the unit of work's payment amount; text that cannot be
        // parsed leaves 0.
        Integer expectedTotal = new Integer(0);
        try
        {
            expectedTotal = new Integer(mfpcc.getMUWDO().getPaymentAmount());
        }
        catch (Exception e) {}
        
        // No entries at all are refused only when something is owed.
        if(mfpcc.getEntryTypes().size() <= 0 && expectedTotal.intValue() > 0)
        {
            UIController.getInstance().showException("Error", "Cannot proceed until at least one payment entry has been entered.");
        }
        else {
            
            // Collected amounts are summed as cents, with each unparseable entry counted as 0.
            // Example: "500", "abc", "250" sum to 750.
            String[] collectedFare = mfpcc.getCollectedFair();
            Integer total = new Integer(0);
            for(String f:collectedFare)
            {
                Integer fare = new Integer(0);
                try
                {
                    fare = new Integer(f);
                }
                catch (Exception e) {}
                total = new Integer(total.intValue() + fare.intValue());
            }
            
            //Determine if there is a possible freebie ('Free Zone (.00)'), CAPABLE OF BEING SELECTED
            java.util.List<PaymentTypeListItem> zeroTypes = new ArrayList<PaymentTypeListItem>();
            
            // Free payment types from config decide how a zero fare is handled below.
            for(PaymentTypeListItem item:MainAnchorPoint.getAnchor().getConfigData().getPaymentTypeList())
            {
                if(item.isFreeType())
                {
                    zeroTypes.add(item);
                }
            }
           
            // When the full expected fare is required, paying less stops here. Example: expected
            // 1500 and collected 1000 shows 15 due and 5 still to collect, if the container's
            // remaining balance is 500.
            if(mfpcc.getMUWDO().isExpectedFareRequired())
            {
                int remaining = mfpcc.getRemainingBalance();
                
                if(total.intValue() < expectedTotal.intValue())
                {
                    UIController.getInstance().showException("Error", "Cannot proceed until the entire expected fare of " + m_CurrencyFormat.format(expectedTotal.intValue()/100f) + " has been paid.\nYou still need to collect " + m_CurrencyFormat.format(remaining/100f) + ".");
                    return;
                }
            }
            // Both totals 0 means a free ride; the number of free types in config picks how its
            // type is recorded.
            if(expectedTotal.intValue() == 0 && total.intValue() == 0) //In a freebie
            {
                // Exactly one free type and no entry of kind 128 means the ride is recorded
                // without the driver choosing anything.
                if(zeroTypes.size() == 1 && mfpcc.exists(128) == false) //just blow through...
                {
                    collectedFare[0] = "0";
                    // The first fare becomes "0" and the type list holds the single free type id
                    // followed by two zeros.
                    mfpcc.getMUWDO().setPaymentTypeIDs(new int[] {zeroTypes.get(0).getTypeId(), 0, 0});//Jam the zeroTypeID in there
                }
                else if(zeroTypes.size() > 1)
                {
                    Set<PaymentTypeListItem> typesEntered = mfpcc.getEntryTypes();
                    boolean freeTypeEntered = false;
                    
                    for(PaymentTypeListItem type:typesEntered)
                    {
                        if(type.isFreeType())
                        {
                            freeTypeEntered = true;
                        }
                    }
                    
                    if(freeTypeEntered == false)
                    {
                        UIController.getInstance().showException("Error", "You must choose a 'zero fare' payment type.");
                        return;
                    }
                    mfpcc.getMUWDO().setPaymentTypeIDs(mfpcc.getSelectedFundingSources());
                }
                else if(zeroTypes.size() < 1)
                {
                    
                    // No free types in config: the selected funding sources must be non-null.
                    int[] fundingSources = mfpcc.getSelectedFundingSources();
                    
                    if(fundingSources == null)
                    {
                        UIController.getInstance().showException("Error", "You must enter at least one payment.");
                        return;
                    }
                    
                    mfpcc.getMUWDO().setPaymentTypeIDs(fundingSources);
                }
            }
            else
            {
                // A paid ride stores the selected funding sources as they are.
                mfpcc.getMUWDO().setPaymentTypeIDs(mfpcc.getSelectedFundingSources());
            }
            // Amounts, account numbers and swipe codes are stored on the unit of work, where
            // departureDataScrSendPressed reads them.
            mfpcc.getMUWDO().setAmountedColl(collectedFare);
            mfpcc.getMUWDO().setAccountNumbers(mfpcc.getAccountNumbers());
            mfpcc.getMUWDO().setSwipeCodes(mfpcc.getSwipeCodes());
            
            // Odometer bit when asked for; guest, attendant and animal bits only for pickups that
            // prompt for them.
            int fieldsToGatherOnDepartureForm = 0;
            if (mfpcc.getMUWDO().promptForOdometer())
            {
                fieldsToGatherOnDepartureForm |= DepartureDataCentralContainer.ODOMETER_ENTRY;
            }
            
            if (mfpcc.isEndPointPickUp() && mfpcc.getMUWDO().promptForGstAttAnimals())
            {
                fieldsToGatherOnDepartureForm |= 0x16;
            }
            // Pickup depart prompts for pickups, dropoff depart prompts otherwise.
            FareItemArrayList muwPrompts;
            if(mfpcc.isEndPointPickUp()) //set up a payment type object
            {
                muwPrompts = new FareItemArrayList(mfpcc.getMUWDO().getPickUpDepartPromptsString());
            }
            else //set up a payment type object
            { //dropoff, manual payment
                muwPrompts = new FareItemArrayList(mfpcc.getMUWDO().getDropOffDepartPromptsString());
            }
            m_PromptsAnswered = muwPrompts;//need to hold onto this for when the signature message is sent...
            mfpcc.getMUWDO().setPrompts(muwPrompts.getPrompts());
            
            // The depart kind is set in both branches; prompts come first when there are any.
            if(muwPrompts!=null && muwPrompts.getPrompts().length > 0){
            	if((RMLogger.DEBUG_FLAG & RMLogger.DEBUG_CAT_INFO) == 2L)
                    RMLogger.logOutput(this.getClass().getSimpleName(), "Fare prompts are about to be displayed from paymentListSelectPressed.", RMLogger.DEBUG_CAT_INFO);
                mfpcc.getMUWDO().setEventKind(ManifestUnitOfWorkEvent.EVENT_KIND_DEPART);
                displayNextScreen(new FarePromptsScreen(MainAnchorPoint.getAnchor(), this, mfpcc.getMUWDO(), muwPrompts, mfpcc.getAddressDO(), paymentTypeKey, fieldsToGatherOnDepartureForm, muwPrompts.getNumScreens()), true);
            }
            else {
            	if((RMLogger.DEBUG_FLAG & RMLogger.DEBUG_CAT_INFO) == 2L)
                        RMLogger.logOutput(this.getClass().getSimpleName(), "Fare prompts will not be displayed from paymentListSelectPressed.", RMLogger.DEBUG_CAT_INFO);
                mfpcc.getMUWDO().setEventKind(ManifestUnitOfWorkEvent.EVENT_KIND_DEPART);
                
                // The departure form also receives the funding sources and collected amounts for
                // display.
                displayNextScreen(new DepartureDataCentralContainer(MainAnchorPoint.getAnchor(), this, mfpcc.getMUWDO(), mfpcc.getAddressDO(), mfpcc.isEndPointPickUp(), 
                        paymentTypeKey,
                            fieldsToGatherOnDepartureForm,
                            mfpcc.getSelectedFundingSources(),
                            mfpcc.getCollectedFair()), true);
            }
        }
    }
    
    /**
     * Multifare V2 payment: the selected sources and amounts are stored without checks, then the
     * same prompts or departure-form routing as the V3 path follows.
     */
    private void paymentMultiPartExecuted(PaymentTypeCentralContainerNew ptcc)
    {
        if((RMLogger.DEBUG_FLAG & RMLogger.DEBUG_CAT_UI) == 0x1000L)
            RMLogger.logOutput(this.getClass().getSimpleName(), "Processing multipart fund select command.", RMLogger.DEBUG_CAT_UI);
    
        String paymentTypeKey = Integer.toString(1);
        
        ptcc.getMUWDO().setPaymentTypeIDs(ptcc.getSelectedFundingSources());
        ptcc.getMUWDO().setAmountedColl(ptcc.getCollectedFair());
        
        int fieldsToGatherOnDepartureForm = 0;
        if (ptcc.getMUWDO().promptForOdometer())
        {
            fieldsToGatherOnDepartureForm |= DepartureDataCentralContainer.ODOMETER_ENTRY;
        }
        
        if (ptcc.isEndPointPickUp() && ptcc.getMUWDO().promptForGstAttAnimals())
        {
            fieldsToGatherOnDepartureForm |= 0x16;
        }
        FareItemArrayList muwPrompts;
        if(ptcc.isEndPointPickUp()) //set up a payment type object
        {
            muwPrompts = new FareItemArrayList(ptcc.getMUWDO().getPickUpDepartPromptsString());
        }
        else //set up a payment type object
        { //dropoff, manual payment
            muwPrompts = new FareItemArrayList(ptcc.getMUWDO().getDropOffDepartPromptsString());
        }
        m_PromptsAnswered = muwPrompts;//need to hold onto this for when the signature message is sent...
        ptcc.getMUWDO().setPrompts(muwPrompts.getPrompts());
        
        if(muwPrompts!=null && muwPrompts.getPrompts().length > 0){
            if((RMLogger.DEBUG_FLAG & RMLogger.DEBUG_CAT_INFO) == 2L)
                RMLogger.logOutput(this.getClass().getSimpleName(), "Fare prompts are about to be displayed from paymentListSelectPressed.", RMLogger.DEBUG_CAT_INFO);
            ptcc.getMUWDO().setEventKind(ManifestUnitOfWorkEvent.EVENT_KIND_DEPART);
            
            displayNextScreen(new FarePromptsScreen(MainAnchorPoint.getAnchor(), this, ptcc.getMUWDO(), muwPrompts, ptcc.getAddressDO(), paymentTypeKey, fieldsToGatherOnDepartureForm, muwPrompts.getNumScreens()), true);
        }
        else {
            if((RMLogger.DEBUG_FLAG & RMLogger.DEBUG_CAT_INFO) == 2L)
                    RMLogger.logOutput(this.getClass().getSimpleName(), "Fare prompts will not be displayed from paymentListSelectPressed.", RMLogger.DEBUG_CAT_INFO);
            ptcc.getMUWDO().setEventKind(ManifestUnitOfWorkEvent.EVENT_KIND_DEPART);
            
            displayNextScreen(new DepartureDataCentralContainer(MainAnchorPoint.getAnchor(), this, ptcc.getMUWDO(), ptcc.getAddressDO(), ptcc.isEndPointPickUp(), 
                    paymentTypeKey,
                        fieldsToGatherOnDepartureForm,
                        ptcc.getSelectedFundingSources(),
                        ptcc.getCollectedFair()), true);
        }
    }
            
    /**
     * Legacy single payment type: the selected radio button indexes the container's payment list,
     * and the chosen type's key becomes the context for prompts or the departure form.
     */
    private void paymentListSelectPressed(PaymentTypeCentralContainer ptcc)
    {
        if((RMLogger.DEBUG_FLAG & RMLogger.DEBUG_CAT_UI) == 0x1000L)
            RMLogger.logOutput(this.getClass().getSimpleName(), "Processing select command.", RMLogger.DEBUG_CAT_UI);

        PaymentTypeListItem[] paymentTypes = ptcc.getPaymentTypeList();
        ButtonGroup btnGroup = ptcc.getBtnGroup(); 
        
        // A null list is only logged; nothing else happens.
        if (paymentTypes == null)
        {
            String errMsg = "Error while processing payment-type - PaymentTypeItems is null; configData has not been initialized.";
            
            if ((RMLogger.DEBUG_FLAG & RMLogger.DEBUG_CAT_ERROR) == 8L)
                    RMLogger.logOutput(this.getClass().getSimpleName(), errMsg, RMLogger.DEBUG_CAT_ERROR);        
        }
        else
        {
            PaymentTypeListItem paymentType;
            
            try
            {
                // An index outside the list, including -1 when nothing is chosen, is caught below.
                paymentType = paymentTypes[btnGroup.getSelectedIndex()];
                
                if((RMLogger.DEBUG_FLAG & RMLogger.DEBUG_CAT_FLOW) == 0x100L)
                    RMLogger.logOutput(this.getClass().getSimpleName(), "SelectedIndex=" + btnGroup.getSelectedIndex() + ", PaymentType: " + paymentType.toString(), RMLogger.DEBUG_CAT_FLOW);
            }
            catch (ArrayIndexOutOfBoundsException e)
            {
               String errMsg = "Error while processing payment-type - SelectedIndex=" + btnGroup.getSelectedIndex() + ", but array has " + paymentTypes.length + " elements.";
               
               if ((RMLogger.DEBUG_FLAG & RMLogger.DEBUG_CAT_ERROR) == 8L)
                      RMLogger.logOutput(this.getClass().getSimpleName(), errMsg, RMLogger.DEBUG_CAT_ERROR);
               
               // Logged only; the driver stays on the payment screen with no message.
               return;
            }
            
            // The type key travels as the context string and ends up as the event's payment type.
            String paymentTypeKey = Integer.toString(paymentType.getKey());

            // The fare bit is set from the start for legacy payments, so the departure form checks
            // that a fare was entered.
            int fieldsToGatherOnDepartureForm = DepartureDataCentralContainer.FARE_ENTRY; //Always show the cost after it was entered...
            if (ptcc.getMUWDO().promptForOdometer())
            {
                fieldsToGatherOnDepartureForm |= DepartureDataCentralContainer.ODOMETER_ENTRY;
            }
            
            if (ptcc.isEndPointPickUp() && ptcc.getMUWDO().promptForGstAttAnimals())
                {
                    fieldsToGatherOnDepartureForm |= 0x16;
                }
            FareItemArrayList muwPrompts;
            if(ptcc.isEndPointPickUp()) //set up a payment type object
            {
                muwPrompts = new FareItemArrayList(ptcc.getMUWDO().getPickUpDepartPromptsString());
            }
            else //set up a payment type object
            { //dropoff, manual payment
                muwPrompts = new FareItemArrayList(ptcc.getMUWDO().getDropOffDepartPromptsString());
        }
            // Held for the signature message sent with the depart.
            m_PromptsAnswered = muwPrompts;//need to hold onto this for when the signature message is sent...
            ptcc.getMUWDO().setPrompts(muwPrompts.getPrompts());
            if(muwPrompts!=null && muwPrompts.getPrompts().length > 0){
            	if((RMLogger.DEBUG_FLAG & RMLogger.DEBUG_CAT_INFO) == 2L)
                        RMLogger.logOutput(this.getClass().getSimpleName(), "Fare prompts are about to be displayed from paymentListSelectPressed.", RMLogger.DEBUG_CAT_INFO);
                ptcc.getMUWDO().setEventKind(ManifestUnitOfWorkEvent.EVENT_KIND_DEPART);
                displayNextScreen(new FarePromptsScreen(MainAnchorPoint.getAnchor(), this, ptcc.getMUWDO(), muwPrompts, ptcc.getAddressDO(), paymentTypeKey, fieldsToGatherOnDepartureForm, muwPrompts.getNumScreens()), true);
            }
            else {
            	if((RMLogger.DEBUG_FLAG & RMLogger.DEBUG_CAT_INFO) == 2L)
                        RMLogger.logOutput(this.getClass().getSimpleName(), "Fare prompts will not be displayed from paymentListSelectPressed.", RMLogger.DEBUG_CAT_INFO);
                ptcc.getMUWDO().setEventKind(ManifestUnitOfWorkEvent.EVENT_KIND_DEPART);
                displayNextScreen(new DepartureDataCentralContainer(MainAnchorPoint.getAnchor(), this, ptcc.getMUWDO(), ptcc.getAddressDO(), ptcc.isEndPointPickUp(), 
                        paymentTypeKey,
                            fieldsToGatherOnDepartureForm), true);   
    }
        }
    }
    
    /**
     * Advances the prompts screen: another page is shown in place, otherwise the answers are saved
     * and a departure summary opens with the screen's unit of work, stop, context and field mask.
     */
    private void promptsScreenAction()
    {
        FarePromptsScreen fps = (UsefulTools.as(FarePromptsScreen.class, getCentralPanel()));
        if(fps.displayNextScreen())
            displayNextScreen(fps, false);
        else
        {
            // Answers are saved before the departure form reads them through getPromptAnswers.
            fps.saveLoop();
            DepartureDataCentralContainer ddcc = new DepartureDataCentralContainer(MainAnchorPoint.getAnchor(), this, fps.getMUW(), fps.getEndPoint(), fps.getEndPoint().isPickup(), fps.getContext(), fps.getFields());
            ddcc.displayDepartureSummaryScreen(fps.getPromptAnswers());
            // The prompts screen is stored as previous, so back from the summary returns to it.
            displayNextScreen(ddcc, true);
        }
    }
    
    /**
     * Extra on a payment screen means Defer; the first container type that matches the central
     * panel picks the handler.
     */
    private void paymentListDeferPressed() {
        if (this.getCentralPanel() instanceof MultiFarePaymentCentralContainer)
        {
            multiPaymentListDeferPressed();
        }
        else if(this.getCentralPanel() instanceof PaymentTypeCentralContainerNew)
        {
            paymentListDeferPressedNew();
        }
        else if(this.getCentralPanel() instanceof PaymentTypeCentralContainer)
        {
            deferOldSchool();
        }
    } //called out of the swgitch below
    
    private void multiPaymentListDeferPressed() {
        if((RMLogger.DEBUG_FLAG & RMLogger.DEBUG_CAT_UI) == 0x1000L)
            RMLogger.logOutput(this.getClass().getSimpleName(), "Processing defer command for multifare v2.", RMLogger.DEBUG_CAT_UI);

        MultiFarePaymentCentralContainer mfpcc = (UsefulTools.as(MultiFarePaymentCentralContainer.class, getCentralPanel()));
        // Deferred payment is marked on the V3 screen's unit of work before the pickup prompts are
        // checked.
        mfpcc.getMUWDO().setPaymentDeferredToDropoff(true);
        showPromptsIfNecessary(mfpcc.getMUWDO(), mfpcc.getAddressDO());
    }
    private void paymentListDeferPressedNew()
    {
        if((RMLogger.DEBUG_FLAG & RMLogger.DEBUG_CAT_UI) == 0x1000L)
            RMLogger.logOutput(this.getClass().getSimpleName(), "Processing defer command for multifare v1.", RMLogger.DEBUG_CAT_UI);
        PaymentTypeCentralContainerNew ptcc = (UsefulTools.as(PaymentTypeCentralContainerNew.class, getCentralPanel()));
        // Same for the V2 screen.
        ptcc.getMUWDO().setPaymentDeferredToDropoff(true);
        showPromptsIfNecessary(ptcc.getMUWDO(), ptcc.getAddressDO());
    }
    private void deferOldSchool()
    {
        if((RMLogger.DEBUG_FLAG & RMLogger.DEBUG_CAT_UI) == 0x1000L)
            RMLogger.logOutput(this.getClass().getSimpleName(), "Processing defer command.", RMLogger.DEBUG_CAT_UI);
        
        PaymentTypeCentralContainer ptcc = (UsefulTools.as(PaymentTypeCentralContainer.class, getCentralPanel()));
        // Same for the legacy screen.
        ptcc.getMUWDO().setPaymentDeferredToDropoff(true);
        showPromptsIfNecessary(ptcc.getMUWDO(), ptcc.getAddressDO());
    }
    /**
     * After a defer, pickup depart prompts are parsed and the depart kind set; any prompt opens
     * the prompts screen, otherwise the departure form, each with the fixed field mask 30 and no
     * context.
     */
    private void showPromptsIfNecessary(ManifestUnitOfWorkDO muw, AddressDO endpoint)
    {
        FareItemArrayList muwPrompts = new FareItemArrayList(muw.getPickUpDepartPromptsString());
        // Held for the signature message sent with the depart.
        m_PromptsAnswered = muwPrompts;
        //If prompts are enabled, show them
        muw.setPrompts(muwPrompts.getPrompts());
        muw.setEventKind(ManifestUnitOfWorkEvent.EVENT_KIND_DEPART);
        if(muwPrompts!=null && muwPrompts.getPrompts().length > 0){
        	if((RMLogger.DEBUG_FLAG & RMLogger.DEBUG_CAT_INFO) == 2L)
                    RMLogger.logOutput(this.getClass().getSimpleName(), "Fare prompts are about to be displayed from paymentListDeferPressed", RMLogger.DEBUG_CAT_INFO);
            displayNextScreen(new FarePromptsScreen(MainAnchorPoint.getAnchor(), this, muw, muwPrompts, endpoint, null, 
                    30
                    , muwPrompts.getNumScreens()), true);
        }
        else {
        	if((RMLogger.DEBUG_FLAG & RMLogger.DEBUG_CAT_INFO) == 2L)
                    RMLogger.logOutput(this.getClass().getSimpleName(), "Fare prompts will not be displayed from paymentListDeferPressed", RMLogger.DEBUG_CAT_INFO);
            
            displayNextScreen(new DepartureDataCentralContainer(MainAnchorPoint.getAnchor(), this, muw, endpoint, endpoint.isPickup(), null,
		            30
		            ), true);            	
        }
    }
    
    /**
     * Sends or prepares a no-show for the chosen reason. With an odometer needed, or any no-show
     * prompts, further screens collect data and send it later; with neither, the event is built
     * and sent here.
     */
    private void noShowSelectPressed(NoShowCentralContainer nscc)
    {
        if((RMLogger.DEBUG_FLAG & RMLogger.DEBUG_CAT_UI) == 0x1000L)
            RMLogger.logOutput(this.getClass().getSimpleName(), "Processing select command.", RMLogger.DEBUG_CAT_UI);

        NoShowReasonListItem[] noShowReasonItems = nscc.getNoShowReasonList();
        ButtonGroup btnGroup = nscc.getButtonGroup();
        
        // A missing reason list shows a system failure and nothing is sent.
        if (noShowReasonItems == null || nscc == null)
        {
            String errMsg = "Error while processing Noshow - NoshowReasonItems is null; configData has not been initialized.";
            
            if ((RMLogger.DEBUG_FLAG & RMLogger.DEBUG_CAT_ERROR) == 8L)
                    RMLogger.logOutput(this.getClass().getSimpleName(), errMsg, RMLogger.DEBUG_CAT_ERROR);        
            m_UIController.showException(AlertsText.sysFail(), StringsText.configUninitializedNoShowReasons());
        }
        else
        {
            NoShowReasonListItem noshowReason;
            
            AddressDO endPoint = nscc.getEndPoint();
            ManifestUnitOfWorkDO muwDO = nscc.getMUWDO();
                        
            //Verify that the Device ID is not null.
            String deviceId = MainAnchorPoint.getAnchor().getConfigData().getDeviceID();
            
            // An empty device id shows a config error and stops.
            if (deviceId == null || deviceId.length() < 1)
            {
                if ((RMLogger.DEBUG_FLAG & RMLogger.DEBUG_CAT_ERROR) == 8L)
                {
                    String errMsg = "Error while processing Noshow - deviceId is null; configData has not been initialized.";
                            
                    RMLogger.logOutput(
                            this.getClass().getSimpleName(),
                            errMsg,
                            RMLogger.DEBUG_CAT_ERROR);
                }
                m_UIController.showException(AlertsText.sysFail(), StringsText.configUninitializedNoShow());
                return;
            }
    
            try
            {
                // An index outside the reason list, including -1 when none is chosen, shows an
                // error naming the index and list size.
                noshowReason = noShowReasonItems[btnGroup.getSelectedIndex()];
                
                if((RMLogger.DEBUG_FLAG & RMLogger.DEBUG_CAT_FLOW) == 0x100L)
                    RMLogger.logOutput(this.getClass().getSimpleName(), "SelectedIndex=" + btnGroup.getSelectedIndex() + ", NoshowReason: " + noshowReason.toString(), RMLogger.DEBUG_CAT_FLOW);
            }
            catch (ArrayIndexOutOfBoundsException e)
            {
                if ((RMLogger.DEBUG_FLAG & RMLogger.DEBUG_CAT_WARN) == 4L)
                        RMLogger.logOutput(this.getClass().getSimpleName(), "Error while processing Noshow - SelectedIndex=" + btnGroup.getSelectedIndex() + ", but array has " + noShowReasonItems.length + " elements.", RMLogger.DEBUG_CAT_WARN);
                m_UIController.showException(AlertsText.sysFail(),
                                             String.format(
                                                StringsText.selectedIndexNoShowError(),
                                                btnGroup.getSelectedIndex(),
                                                 "" + noShowReasonItems.length));
                return;
            }
            
            //Gather the information for the event message
            String noshowReasonKey = Integer.toString(noshowReason.getKey());
            // No-show prompts come from the pickup's no-show prompt string.
            FareItemArrayList muwPrompts = new FareItemArrayList(muwDO.getPickUpNoShowPromptsString());
            muwDO.setPrompts(muwPrompts.getPrompts());
            // Held so the no-show signature message can carry the answers.
            m_PromptsAnswered = muwPrompts;
            int fieldsToPromptFor =0;
            
            // Odometer required: with no prompts the departure form collects it; with prompts the
            // prompts screen gets the odometer bit as its field mask.
            if (muwDO.promptForOdometer())
            {
                fieldsToPromptFor |= DepartureDataCentralContainer.ODOMETER_ENTRY;
                if(muwPrompts.getPrompts().length < 1)
                {
                    if((RMLogger.DEBUG_FLAG & RMLogger.DEBUG_CAT_FLOW) == 0x100L)
                        RMLogger.logOutput(this.getClass().getSimpleName(), "Configured for PromptForOdometer.", RMLogger.DEBUG_CAT_FLOW);
                    muwDO.setEventKind(ManifestUnitOfWorkEvent.EVENT_KIND_NOSHOW);
                    
                    // The reason key goes to the form as context, which
                    // departureDataScrSendPressed puts on the event.
                    displayNextScreen(new DepartureDataCentralContainer(MainAnchorPoint.getAnchor(), this, muwDO, endPoint, false, noshowReasonKey, fieldsToPromptFor), true);
                }
                else
                {
                    if((RMLogger.DEBUG_FLAG & RMLogger.DEBUG_CAT_FLOW) == 0x100L)
                        RMLogger.logOutput(this.getClass().getSimpleName(), "Configured for PromptForOdometer and defined prompts.  about to display fare prompts screen with odometer.", RMLogger.DEBUG_CAT_FLOW);
                    muwDO.setEventKind(ManifestUnitOfWorkEvent.EVENT_KIND_NOSHOW);
                    
                    // The reason key is the prompts screen's context, and the mask holds only the
                    // odometer bit.
                    displayNextScreen(new FarePromptsScreen(MainAnchorPoint.getAnchor(), this, muwDO, muwPrompts, endPoint, noshowReasonKey, 
                                    DepartureDataCentralContainer.ODOMETER_ENTRY
                                    , muwPrompts.getNumScreens()), true);
                }
            }
            else if(muwPrompts.getPrompts().length >= 1)
            {
                if((RMLogger.DEBUG_FLAG & RMLogger.DEBUG_CAT_FLOW) == 0x100L)
                    RMLogger.logOutput(this.getClass().getSimpleName(), "Configured for PromptForOdometer and defined prompts.  about to display fare prompts screen with odometer.", RMLogger.DEBUG_CAT_FLOW);
                
                // The later screens send the no-show with this reason key as context.
                muwDO.setEventKind(ManifestUnitOfWorkEvent.EVENT_KIND_NOSHOW);
                
                // No odometer needed, so the mask passed on is 0.
                displayNextScreen(new FarePromptsScreen(MainAnchorPoint.getAnchor(), this, muwDO, muwPrompts, endPoint, noshowReasonKey, 
                                fieldsToPromptFor
                                , muwPrompts.getNumScreens()), true);
            }
            else
            {           
                if((RMLogger.DEBUG_FLAG & RMLogger.DEBUG_CAT_FLOW) == 0x100L)
                    RMLogger.logOutput(this.getClass().getSimpleName(), "NOT configured for PromptForOdometer.", RMLogger.DEBUG_CAT_FLOW);
    
                // no odometer and no prompts: send the noshow right away
                ManifestUnitOfWorkEvent oMUWEventInfo = new ManifestUnitOfWorkEvent(muwDO.m_MUWkind, muwDO.getId(), ManifestUnitOfWorkEvent.EVENT_KIND_NOSHOW, noshowReasonKey, "", "", "", "", "");
                // The reason key is also kept on the unit of work.
                muwDO.m_NoShowReason = noshowReasonKey;
                // No-shows refer to the first manifest line.
                oMUWEventInfo.setPertainsToSecondManifestLine(false);
                
                EventTimeInfo autoArriveEvent;
                
                // Auto-arrive time from this stop when enabled, otherwise an empty time record.
                if(MainAnchorPoint.getAnchor().getConfigData().getLogonResponse().isAutoArriveEnabled())
                {
                    autoArriveEvent = endPoint.takeAutoArriveEvent();
                }
                else
                {
                    autoArriveEvent = new EventTimeInfo();
                }
    
                
                // Create an eventTimeInfo object
                EventTimeInfo oEventTimeInfo = null;
                // Odometer text "0" on the server-synced or device clock.
                if (MainAnchorPoint.getAnchor().isTimeSynchronizedWithServer())
                {
                    oEventTimeInfo = new EventTimeInfo(new Date(AppClock.getCurrentMiliseconds()), "0");
                }
                else
                {
                    oEventTimeInfo = new EventTimeInfo(new Date(), "0");
                }
                
                // The latest GPS fix is read inline and may be null.
                ManifestActionMessage oManifestActionMsg = new ManifestActionMessage(
                        new HeaderInfo(deviceId, MessageFormatter.MANIFESTACTIONMSG, MessageFormatter.getNextMessageTag(), true, MainAnchorPoint.getAnchor()),
                        oEventTimeInfo, autoArriveEvent,
                        oMUWEventInfo, 
                        GPSManager.getLatestGPS(MainAnchorPoint.getAnchor()));
    
                if ((RMLogger.DEBUG_FLAG & RMLogger.DEBUG_CAT_MSG_OUTGOING) == 0x800L)
                    RMLogger.logOutput(this.getClass().getSimpleName(), "Queuing no show message to send.", RMLogger.DEBUG_CAT_MSG_OUTGOING);
                
                // With no-show requests on, the stops are not marked here; that waits for the
                // server's answer.
                if (MainAnchorPoint.getAnchor().getConfigData().getLogonResponse().isNoshowRequest())
                {
                    MainAnchorPoint.getAnchor().sendRequest(oManifestActionMsg, new NoShowBreakResponseHandler(), oEventTimeInfo);
                    // cannot consider this a success until we hear back.
                    // gui isn't update until the response arrives. This
                    // mechanism is just marking the request is outbound!
                }
                else 
                {           
                    // send the event
                    try
                    {
                        // A queueing failure is logged, and the stops are still marked below.
                        MainAnchorPoint.getAnchor().getOutboundMsgMgr().enqueueOutboundMsg(oManifestActionMsg, false);
                    } catch (WirelessClientException e)
                    {
                        RMLogger.logOutput(this.getClass().getSimpleName(), "Unable to send message. \n" + UsefulTools.getExceptionStackTrace(e), RMLogger.DEBUG_CAT_ERROR);
                        e.printStackTrace();
                    }
                    
                    // now mark both stops as no-show
                    muwDO.getAddressOneDO().setStatus(3);
                    // Both stops get status 3 with the same stop time.
                    muwDO.getAddressOneDO().setStopTime(oEventTimeInfo.getEventTimeAsRawStopTime());
                    muwDO.getAddressTwoDO().setStatus(3);
                    muwDO.getAddressTwoDO().setStopTime(oEventTimeInfo.getEventTimeAsRawStopTime());
                    
                    // add the stop to the muw
                    MainAnchorPoint.getAnchor().getMUWManager().addMUW(muwDO);
                }
                
                // Update display
                if((RMLogger.DEBUG_FLAG & RMLogger.DEBUG_CAT_FLOW) == 0x100L)
                    RMLogger.logOutput(this.getClass().getSimpleName(), "Updating manifest display table.", RMLogger.DEBUG_CAT_FLOW);
                
                // The manifest is shown on both branches, including while a request is still
                // awaiting its answer.
                displayManifestScreen();
                this.getLeftPanel().revalidate();
            }
        }
        
    }
    
    /**
     * Null when there is no table or no list; otherwise the table's selected stop.
     */
    public AddressDO getSelectedEndPoint()
    {
        return (m_theManifestTable == null || m_theManifestTable.getManifestList() == null) ? null : 
            m_theManifestTable.getSelectedEndPt();
    }
    
    /**
     * Unset (empty) becomes "0" and stays so.
     */
    public String getSelectedManifestNum()
    {
    	if(m_SelectedMUWNum.equals(""))
            m_SelectedMUWNum = "0";

        return m_SelectedMUWNum;
    }
    
    /**
     * Also passed to the tabbed interface for display.
     */
    public void setSelectedManifestNum(String selectedMUW)
    {
        m_SelectedMUWNum = selectedMUW;
        
        DriverTouchScreenInterface.getInstance().setSelectedManifestNum(m_SelectedMUWNum);
    }
    
    /**
     * Reading an unset count also triggers setTotalMUWs("0") and its panel refresh.
     */
    public String getTotalMUWs()
    {
        if(m_TotalMUWs.equals(""))
            setTotalMUWs("0");

        return m_TotalMUWs;
    }
    
    /**
     * Setting the count cancels the progress dialog, relabels and re-adds the panels, then passes
     * the count to the tabbed interface.
     */
    public void setTotalMUWs(String total)
    {
        m_TotalMUWs = total;
        
        m_progressFragment.cancelDialog();
        
        updateLeftPanel();
        addPanels();
        
        
        DriverTouchScreenInterface.getInstance().setTotalMUWs(m_TotalMUWs);
    }
    
    public boolean isWaitScrUp()
    {
        return m_WaitScrUp;
    }
    
    public void setWaitScrUp(boolean waitScrUp)
    {
        m_WaitScrUp = waitScrUp;
    }
    
    // called out of scrNavBtnPressed
    private void rtt()
    {
        // Request to talk: a canned message with the current time and last odometer, id -1 and a
        // fixed text, run on a background task.
        EventTimeInfo eventTimeInfo = null;
        
        if (MainAnchorPoint.getAnchor().isTimeSynchronizedWithServer())
        {
            eventTimeInfo = 
                new EventTimeInfo(
                        new Date(AppClock.getCurrentMiliseconds()), 
                        MainAnchorPoint.getAnchor().getLastOdometerString());
        }
        else
        {
            eventTimeInfo = 
                new EventTimeInfo(
                    new Date(), 
                    MainAnchorPoint.getAnchor().getLastOdometerString());
        }
        
        // The time record carries the last odometer string.
        CannedMessage m = new CannedMessage(MainAnchorPoint.getAnchor(), eventTimeInfo, -1, "Request to talk");
        CannedMessageTask task = new CannedMessageTask(m);
        task.execute();
    }
    
    private void promptUserBeforeReturnToManifest()
    {
        // Only the multifare V3 payment screen asks before leaving; any other screen returns to
        // the manifest at once.
        final MultiFarePaymentCentralContainer multiFareCc = UsefulTools.as(MultiFarePaymentCentralContainer.class, this.getCentralPanel());
        
        if((multiFareCc) == null)
        {// no multi pane fare container here; just return to the manifest screen
            displayManifestScreen();
        }
        else
        { // inside the multi pane fare container; 
            // warn that entered changes will be lost
            
            MediumFontButton okButton = new MediumFontButton("OK");
            MediumFontButton cancelButton = new MediumFontButton("Cancel");
            
            // Built per press with a title, a warning text and OK and Cancel buttons in a centred
            // footer.
            final Dialog warningDialog = new Dialog();
            warningDialog.setLayout(new BorderLayout());
            warningDialog.addComponent("North", new MediumFontLabel("Warning"));
            warningDialog.addComponent("Center", new SmallFontLabel("Are you sure you want to return to the manifest screen? "
                    + " (all changes will be lost)"));
            
            Container m_Footer = new Container(new FlowLayout(CENTER));
            m_Footer.addComponent(okButton);
            m_Footer.addComponent(cancelButton);
            
            warningDialog.addComponent("South", m_Footer);
            
            // OK returns to the manifest, resets the unit of work's multifare entries through
            // resetGAA, then closes the dialog.
            okButton.addActionListener(new ActionListener(){
                
                public void actionPerformed(ActionEvent evt) 
                {
                    displayManifestScreen();
                    
                    if(multiFareCc != null)
                        multiFareCc.getMUWDO().resetGAA();
                    
                    warningDialog.dispose();
                }
            });
            // Cancel only closes the dialog, leaving the payment screen as it was.
            cancelButton.addActionListener(new ActionListener(){
                public void actionPerformed(ActionEvent evt) 
                {
                    warningDialog.dispose();
                }
            });
            
            // Shown packed in the centre as a modal dialog.
            warningDialog.showPacked("Center", true);
        }
    }
    
    // called out of lastBtnPressed
    private void prtt()
    {
        // Priority request to talk, built the same way as rtt with a different text.
        EventTimeInfo eventTimeInfo = null;
        
        if (MainAnchorPoint.getAnchor().isTimeSynchronizedWithServer())
        {
            eventTimeInfo = 
                new EventTimeInfo(
                        new Date(AppClock.getCurrentMiliseconds()), 
                        MainAnchorPoint.getAnchor().getLastOdometerString());
        }
        else
        {
            eventTimeInfo = 
                new EventTimeInfo(
                    new Date(), 
                    MainAnchorPoint.getAnchor().getLastOdometerString());
        }
        
        CannedMessage m = new CannedMessage(MainAnchorPoint.getAnchor(), eventTimeInfo, -1, "Priority Request to talk");
        CannedMessageTask task = new CannedMessageTask(m);
        task.execute();
    }
    
    
    /**
     * Shared table singleton that holds the selection.
     */
    public ManifestTable getManifestTable() {
        return m_theManifestTable;
    }

    /**
     * Passes the layout name straight to the table.
     */
    public void setRendererLayout(String layout)
    {
        getManifestTable().setRendererLayout(layout);
    }
    
    /**
     * Adds multifare payments to the route statistics, only for a pickup (type 0) at status 2. An
     * undeferred fare adds each amount to its payment type's actual total and the sum once to the
     * first type's expected total; client, guest and attendant counts are added either way.
     */
    private void doRouteStatsUpdateForMultifare(AddressDO endPoint, ManifestUnitOfWorkDO muw)
    {
        LogonResponseInfo logonResponseInfo = MainAnchorPoint.getAnchor().getConfigData().getLogonResponse();

        if (logonResponseInfo == null)
        {
            if ((RMLogger.DEBUG_FLAG & RMLogger.DEBUG_CAT_ERROR) == 8L)
                    RMLogger.logOutput(this.getClass().getSimpleName(), 
                            "Error while processing Depart - logonResponseInfo is null; configData has not been initialized.", 
                            RMLogger.DEBUG_CAT_ERROR);
            m_UIController.showException(AlertsText.manifestError(), StringsText.configUninitializedDepart());
            return;
        }
        
        // Parallel arrays: amount i was paid with payment type i.
        String[] collectedFare = muw.getAmountedColl();
        int[] paymentTypes = muw.getPaymentTypeIDs();
        
        if(endPoint.isEndPointType(0) && endPoint.getStatus() == 2)
        {
            //Increment the fare
            // If fare is deferred and enabled, or if all payment is deferred to dropoff
            if(muw.isPaymentDeferredToDropoff() || logonResponseInfo.isFareAlwaysDeferredToDropOffDeparture())
            {
                //Handle in handleArrive
            }
            else
            {
                int paymentType = -1;
                int total = 0;
                // Example: amounts "300" and "200" with types 4 and 7 add 300 to type 4 and 200 to
                // type 7, then expected 500 under type 4.
                for(int i = 0; i < collectedFare.length; i ++)
                {
                    int fareInt = Integer.parseInt(collectedFare[i]);
                    total += fareInt;
                    
                    if(paymentType < 0)
                    {
                        paymentType = paymentTypes[i];
                    }
                    
                    doOnlyFareIncrement(muw, MainAnchorPoint.getAnchor().getConfigData().getPaymentTypeListItems(paymentTypes[i]), fareInt);
                }
                
                // No type found means no expected total is added; this is logged.
                if(paymentType >= 0)
                {
                    doExpectedFareIncrement(MainAnchorPoint.getAnchor().getConfigData().getPaymentTypeListItems(paymentType), total);
                }
                else
                {
                    if ((RMLogger.DEBUG_FLAG & RMLogger.DEBUG_CAT_ERROR) == 8L)
                        RMLogger.logOutput(this.getClass().getSimpleName(), "unable to determine any payment types entered on the multifare screen!  can't increment expected fare value for route stats display.", RMLogger.DEBUG_CAT_ERROR);
                }
                
            }
            // Increment the number of clients
            MainAnchorPoint.getAnchor().getConfigData().incrementTotalClientCount(1);

            // Increment the number of guests
            MainAnchorPoint.getAnchor().getConfigData().addToTotalGuestCount(muw.getNumGuests());

            // Increment the number of attendants
            MainAnchorPoint.getAnchor().getConfigData().addToTotalAttendantCount(muw.getNumAttendants());

        }
    }
    
    /**
     * Adds single-payment fares and counts to the route statistics. A departed pickup adds its
     * fare unless deferred, plus client, guest and attendant counts; a dropoff adds the fare only
     * when it was deferred.
     */
    private void doRouteStatsUpdate(AddressDO endPoint, ManifestUnitOfWorkDO muw, DepartureDataCentralContainer ddcc, PaymentTypeListItem[] pList)
    {

        LogonResponseInfo logonResponseInfo = MainAnchorPoint.getAnchor().getConfigData().getLogonResponse();

        if (logonResponseInfo == null)
        {
            if ((RMLogger.DEBUG_FLAG & RMLogger.DEBUG_CAT_ERROR) == 8L)
                    RMLogger.logOutput(this.getClass().getSimpleName(), 
                            "Error while processing Depart - logonResponseInfo is null; configData has not been initialized.", 
                            RMLogger.DEBUG_CAT_ERROR);
            m_UIController.showException(AlertsText.manifestError(), StringsText.configUninitializedDepart());
            return;
        }
        
        // The stop type comes from the endPoint argument, the departed status from the form's
        // stop.
        if(endPoint.isEndPointType(0) && ddcc.getEndPoint().getStatus() == 2)
        {
            //Increment the fare
            // If fare is deferred and enabled, or if all payment is deferred to dropoff
            if(muw.isPaymentDeferredToDropoff() || logonResponseInfo.isFareAlwaysDeferredToDropOffDeparture())
            {
                //Handle in handleArrive
            }
            else
            {
                // The stored payment type is parsed and looked up by its key in the payment type
                // list.
                doFareIncrement(muw, MainAnchorPoint.getAnchor().getConfigData().getPaymentTypeListItems(Integer.parseInt(muw.getPaymentType())), Integer.parseInt(muw.getPaymentAmount()), ddcc.getExpectedFare());
            }
            
            // Client, guest and attendant counts come from the form's entries.
            doClientGuestAttendantIncrement(ddcc);
        }
        else if(endPoint.isEndPointType(1))
        {
            // A deferred dropoff adds the fare collected at the dropoff, with the form's expected
            // fare.
            if(muw.isPaymentDeferredToDropoff() || logonResponseInfo.isFareAlwaysDeferredToDropOffDeparture() == true)
            {
                //Increment the fare
                doFareIncrement(muw, MainAnchorPoint.getAnchor().getConfigData().getPaymentTypeListItems(Integer.parseInt(muw.getPaymentType())), Integer.parseInt(muw.getPaymentAmount()), ddcc.getExpectedFare());
            }
        }
    }
    
    /**
     * Adds to a payment type's actual and expected totals in one try, so a failure on the actual
     * total skips the expected one; failures are logged.
     */
    private void doFareIncrement(ManifestUnitOfWorkDO muwDO, PaymentTypeListItem p, int paymentAmount, int paymentExpected)
    {
        try
        {
            MainAnchorPoint.getAnchor().getConfigData().incrementActualFareForPaymentTypeListItem(p, paymentAmount);
            MainAnchorPoint.getAnchor().getConfigData().incrementExpectedFareForPaymentTypeListItem(p, paymentExpected);
        } catch (Exception e)
        {
            if ((RMLogger.DEBUG_FLAG & RMLogger.DEBUG_CAT_ERROR) == 8L)
                RMLogger.logOutput(this.getClass().getSimpleName(), 
                        "Error calculating total fare calculated.: " + UsefulTools.getExceptionStackTrace(e), RMLogger.DEBUG_CAT_ERROR);
        }
    }
    
    /**
     * Adds only to the expected total; failures are logged.
     */
    private void doExpectedFareIncrement(PaymentTypeListItem p, int paymentExpected)
    {
        try
        {
            MainAnchorPoint.getAnchor().getConfigData().incrementExpectedFareForPaymentTypeListItem(p, paymentExpected);
        } catch (Exception e)
        {
            if ((RMLogger.DEBUG_FLAG & RMLogger.DEBUG_CAT_ERROR) == 8L)
                RMLogger.logOutput(this.getClass().getSimpleName(), 
                        "Error calculating total fare calculated.: " + UsefulTools.getExceptionStackTrace(e), RMLogger.DEBUG_CAT_ERROR);
        }
    }
    
    /**
     * Adds only to the actual total; failures are logged.
     */
    private void doOnlyFareIncrement(ManifestUnitOfWorkDO muwDO, PaymentTypeListItem p, int paymentAmount)
    {
        try
        {
            MainAnchorPoint.getAnchor().getConfigData().incrementActualFareForPaymentTypeListItem(p, paymentAmount);
        } catch (Exception e)
        {
            if ((RMLogger.DEBUG_FLAG & RMLogger.DEBUG_CAT_ERROR) == 8L)
                RMLogger.logOutput(this.getClass().getSimpleName(), 
                        "Error calculating total fare calculated.: " + UsefulTools.getExceptionStackTrace(e), RMLogger.DEBUG_CAT_ERROR);
        }
    }
    
    /**
     * One client per trip plus the guest and attendant counts from the form.
     */
    private void doClientGuestAttendantIncrement(DepartureDataCentralContainer ddcc)
    {
        // Increment the number of clients
        MainAnchorPoint.getAnchor().getConfigData().incrementTotalClientCount(1);

        // Increment the number of guests
        MainAnchorPoint.getAnchor().getConfigData().addToTotalGuestCount(ddcc.getGuestCount());

        // Increment the number of attendants
        MainAnchorPoint.getAnchor().getConfigData().addToTotalAttendantCount(ddcc.getAttendantCount());
    }

    /**
     * Action button: the current screen code picks the step, and the screen name is kept only for
     * the log line at the end.
     */
    @Override
    protected void actionPressed()
    {
        if((RMLogger.DEBUG_FLAG & RMLogger.DEBUG_CAT_UI) == 0x1000L)
            RMLogger.logOutput(this.getClass().getSimpleName(), 
                    "Processing action button/command. - current screen is: " + getCurrentScrValue(), 
                    RMLogger.DEBUG_CAT_UI);

        StringBuffer sb = new StringBuffer();
        switch (getCurrentScrValue())
        {
        case 256: // manifest
            // Manifest: start an action on the selected row.
            manifestScrActionPressed();
            sb.append("Manifest");
        break;
        case 2048: // manifest detail
            // The detail screen's action runs the same manifest action on the table's selection.
            manifestScrActionPressed();
            sb.append("Manifest Detail");
        break;
        case 512: // manifest action
            sb.append("Manifest Action");

            // Executing the action screen stops any no-show countdown and re-enables the extra
            // button before acting.
            if (m_noShowCountdownTimer != null)
            {
                m_noShowCountdownTimer.cancel();
                m_noShowCountdownTimer = null;
                m_inNoShowWait = false;
                getLeftPanel().getExtraBtn().setEnabled(true);
            }
            
            MUWActionCentralContainer macc = UsefulTools.as(MUWActionCentralContainer.class, getCentralPanel());
            if(macc != null)
            {
                CopyOnWriteArrayList<SelectableEndPointStopContainer> endPoints = macc.getArrivals();
                ButtonGroup bg = macc.getBtnGroup();
                // Each stop listed on the action screen is run with the same button group, so the
                // chosen action applies to every one.
                for(SelectableEndPointStopContainer address:endPoints)
                {
                    manifestActionScrExecutePressed(address.getMUW(), address.getEndPoint(), bg);
                }
            }
            else
            {
                if ((RMLogger.DEBUG_FLAG & RMLogger.DEBUG_CAT_ERROR) == 8L)
                    RMLogger.logOutput(this.getClass().getSimpleName(),
                            "**** MUWActionCentralContainer isn't initialized .. WTG!!! shouldn't have happened; dispalying manifest screen", 
                            RMLogger.DEBUG_CAT_ERROR);
        
                // No action screen in place, so the manifest is shown.
                displayManifestScreen();
            }
        break;
        case 1024: // departure data
        case 16384: // departure data form
            sb.append("Departure Data (Depart/Arrive)");

            DepartureDataCentralContainer ddcc = UsefulTools.as(DepartureDataCentralContainer.class, getCentralPanel());
            if(ddcc != null)
            {
                // Route statistics are updated only for trips, and only after the send handler has
                // left the form.
                departureDataScrSendPressed(ddcc);

                //Handle route stats
                if(getCentralPanel() != ddcc && ddcc.getMUWDO().isTrip())
                {
                    // Statistics are skipped when config holds no payment type list.
                    PaymentTypeListItem[] pList = MainAnchorPoint.getAnchor().getConfigData().getPaymentTypeList();

                    if(pList != null)
                    {
                        // V2 and V3 both use the multifare statistics, the rest the single-payment
                        // ones.
                        if(ddcc.getMUWDO().isMultiFareV2())
                        {
                            doRouteStatsUpdateForMultifare(ddcc.getAddressDO(), ddcc.getMUWDO());
                        }
                        else if (ddcc.getMUWDO().isMultiFareV3())
                        {
                            doRouteStatsUpdateForMultifare(ddcc.getAddressDO(), ddcc.getMUWDO());
                        }
                        else
                        {
                            doRouteStatsUpdate(ddcc.getAddressDO(), ddcc.getMUWDO(), ddcc, pList);
                        }
                    }
                }
            }
            else
            {
                if ((RMLogger.DEBUG_FLAG & RMLogger.DEBUG_CAT_ERROR) == 8L)
                    RMLogger.logOutput(this.getClass().getSimpleName(),
                            "**** DepartureDataTouchScreen isn't initialized .. WTG!!! shouldn't have happened; displaying manifest screen.", 
                            RMLogger.DEBUG_CAT_ERROR);
        
                // No departure form in place, so the manifest is shown.
                displayManifestScreen();
            }
        break;
        case 65536: // route status
            {
                sb.append("NoShow");
                RouteStatusScreen rss = UsefulTools.as(RouteStatusScreen.class, getCentralPanel());
                
                if(rss != null)
                {
                    if(rss.getDDCCEndpoint() != null && rss.getDDCCMUWDO() != null)
                    {
                        // Route status performs the form's stop only when both its stop and unit
                        // of work are present.
                        routeStatsActionPressed(rss.getDDCCEndpoint(), rss.getDDCCMUWDO());
                    } 
                }
                else
                {
                    if ((RMLogger.DEBUG_FLAG & RMLogger.DEBUG_CAT_ERROR) == 8L)
                            RMLogger.logOutput(
                                    this.getClass().getSimpleName(),
                                    "**** NoShowCentralContainer isn't initialized .. WTG!!! shouldn't have happened; displaying manifest screen.", 
                                    RMLogger.DEBUG_CAT_ERROR);
                    
                    displayManifestScreen();
                }
            }
            break;
        case 8192: // payment list
            {
                sb.append("Payment");
                
                MultiFarePaymentCentralContainer multiFareCc = UsefulTools.as(MultiFarePaymentCentralContainer.class, getCentralPanel());
                PaymentTypeCentralContainerNew newPaymentCc = UsefulTools.as(PaymentTypeCentralContainerNew.class, getCentralPanel());
                
                // V3 is checked before V2, and the legacy screen last.
                if(multiFareCc != null)
                {
                    paymentMultiPartExecuted(multiFareCc);
                }
                else if(newPaymentCc != null)
                {
                    paymentMultiPartExecuted(newPaymentCc);
                }
                else
                {
                    if ((RMLogger.DEBUG_FLAG & RMLogger.DEBUG_CAT_ERROR) == 8L)
                        RMLogger.logOutput(this.getClass().getSimpleName(),
                                "**** PaymentTypeCentralContainer isn't initialized ..  check to see if legacy behavior is intact.", 
                                RMLogger.DEBUG_CAT_ERROR);
            
                    PaymentTypeCentralContainer ptc = UsefulTools.as(PaymentTypeCentralContainer.class, getCentralPanel());
                    if (ptc != null)
                    {
                        // Legacy single payment type selection.
                        paymentListSelectPressed(ptc);
                    }
                    else
                    {
                        if ((RMLogger.DEBUG_FLAG & RMLogger.DEBUG_CAT_ERROR) == 8L)
                            RMLogger.logOutput(this.getClass().getSimpleName(),
                                    "**** Neither multifare payment nor legacy payment screens are initialized...shouldn't have happened but it did; displaying manifest screen!",
                                    RMLogger.DEBUG_CAT_ERROR);
                        
                        // No payment screen in place, so the manifest is shown.
                        displayManifestScreen();
                    }
                }
            }
        break;
        case 32768: // prompts
            sb.append("Prompts");

            // Prompts: next page or the departure summary.
            promptsScreenAction();
        break;
        case 4096: // noshow
            sb.append("NoShow");
            
            NoShowCentralContainer nscc = UsefulTools.as(NoShowCentralContainer.class, getCentralPanel());
            if(nscc != null)
            {
                // No-show: the chosen reason is processed.
                noShowSelectPressed(nscc);
            }
            else
            {
                if ((RMLogger.DEBUG_FLAG & RMLogger.DEBUG_CAT_ERROR) == 8L)
                        RMLogger.logOutput(
                                this.getClass().getSimpleName(),
                                "**** NoShowCentralContainer isn't initialized .. WTG!!! shouldn't have happened; displaying manifest screen.", 
                                RMLogger.DEBUG_CAT_ERROR);
                
                displayManifestScreen();
            }
        break;
        default:
            // Any other code does nothing beyond the log line.
            sb.append("Unknown");
        break;
        }
        
        if((RMLogger.DEBUG_FLAG & RMLogger.DEBUG_CAT_UI) == 0x1000L)
            RMLogger.logOutput(this.getClass().getSimpleName(), 
                    "Processed action button/command from " + sb.toString() + " screen", 
                    RMLogger.DEBUG_CAT_UI);
    }
    
    /**
     * Performs the route status stop and then clears the payment type fare data; getInstance
     * returns this same object.
     */
    private void routeStatsActionPressed(AddressDO address, ManifestUnitOfWorkDO muw)
    {
        DriverManifestTabbedScreen.getInstance().doPerform(address,muw);
        DriverManifestTabbedScreen.getInstance().resetPaymentTypeListItems();
    }
    
    /**
     * Extra button: No Show or Cancel on the manifest, Defer on payment screens, and the loop
     * command on the prompts screen; repaints the left panel around each step.
     */
    @Override
    protected void extraBtnPressed()
    {
        getLeftPanel().repaint();

        if ((RMLogger.DEBUG_FLAG & RMLogger.DEBUG_CAT_UI) == 0x1000L)
            RMLogger.logOutput(
                    this.getClass().getSimpleName(),
                    "Processing extraBtn button/command." ,
                    RMLogger.DEBUG_CAT_UI);
        
        switch (getCurrentScrValue())
        {
            case 256: // manifest
            {
                getLeftPanel().repaint();
                // No Show is acted on only once the countdown has ended.
                if (getLeftPanel().getExtraBtn().getText().equals(ButtonText.noShow()) && m_inNoShowWait == false)
                {
                    doNoShow(m_theManifestTable.getSelectedEndPt(), m_theManifestTable.getSelectedMUW());
                }
                // Cancel withdraws the outstanding no-show request for the selected unit of work
                // and redisplays the manifest through UIController.
                if(getLeftPanel().getExtraBtn().getText().equals(ButtonText.cancel()))
                {
                    // cancel the outstanding NoShow request
                    MainAnchorPoint.getAnchor().cancelRequest(String.valueOf(m_theManifestTable.getSelectedMUW().getMUWKey()));
                    
                    UIController.getInstance().displayManifestScreen();
                    UIController.getInstance().displayManifestScreen();
                                        
                }
                getLeftPanel().repaint();
            }
            break;
            
            case 8192: // payment list
                // Defer the fare to the dropoff.
                paymentListDeferPressed();
                break;
            case 32768: // prompts
            {
                FarePromptsScreen fps = (UsefulTools.as(FarePromptsScreen.class, getCentralPanel()));
                if(fps != null)
                {
                    // Runs the prompts screen's loop command.
                    fps.performLoop();
                }
                else
                {
                    if ((RMLogger.DEBUG_FLAG & RMLogger.DEBUG_CAT_ERROR) == 8L)
                            RMLogger.logOutput(
                                    this.getClass().getSimpleName(),
                                    "**** FarePromptsScreen isn't initialized .. WTG!!! shouldn't have happened; displaying manifest screen.", 
                                    RMLogger.DEBUG_CAT_ERROR);
                    
                    // No prompts screen in place, so the manifest is shown.
                    displayManifestScreen();
                }
            }
             break;
        }
        getLeftPanel().repaint();
    }

    /**
     * Up button: scrolls the detail view, opens detail from the manifest, opens the multifare
     * payment entry dialog, or moves to the next prompt page.
     */
    @Override
    protected void upBtnPressed()
    {
        if ((RMLogger.DEBUG_FLAG & RMLogger.DEBUG_CAT_UI) == 0x1000L)
            RMLogger.logOutput(this.getClass().getSimpleName(), "Processing UP button pressed.", RMLogger.DEBUG_CAT_UI);
        
        switch (getCurrentScrValue())
        {
            case 2048: // manifest detail
                manifestDetailUpBtnPressed();
            break;
            case 256: // manifest
                manifestScrDetailPressed();
            break;
            case 8192: // payment list
                {
                    // On the payment code the central panel is taken as the V3 multifare screen.
                    MultiFarePaymentCentralContainer ps = UsefulTools.as(MultiFarePaymentCentralContainer.class, this.getCentralPanel());
                    ps.showPaymentEntryDialog();
                }
            break;
            case 32768: // prompts
            {
                FarePromptsScreen fps = (UsefulTools.as(FarePromptsScreen.class, getCentralPanel()));
                if(fps != null)
                {
                    // Next prompts page.
                    fps.performNext();
                }
                else
                {
                    if ((RMLogger.DEBUG_FLAG & RMLogger.DEBUG_CAT_ERROR) == 8L)
                            RMLogger.logOutput(
                                    this.getClass().getSimpleName(),
                                    "**** FarePromptsScreen isn't initialized .. WTG!!! shouldn't have happened; displaying manifest screen.", 
                                    RMLogger.DEBUG_CAT_ERROR);
                    
                    displayManifestScreen();
                }
            }
        }
    }

    /********************************************************NS
     * MUW Manifest screen button callbacks.
     **********************************************************/    
    @Override
    protected void downBtnPressed()
    {
        // Down button: scrolls the detail view, jumps to the second leg from the manifest, opens
        // the V3 fare info dialog, or moves to the previous prompt page.
        if ((RMLogger.DEBUG_FLAG & RMLogger.DEBUG_CAT_UI) == 0x1000L)
            RMLogger.logOutput(this.getClass().getSimpleName(), "Processing DOWN button pressed.", RMLogger.DEBUG_CAT_UI);
        
        switch (getCurrentScrValue())
        {
            case 2048: // manifest detail
                manifestDetailDownBtnPressed();
            break;
            case 256: // manifest
                // Manifest: jump to the row's second leg.
                manifestJumpPressed();
            break;
            case 8192: // payment list
            {
                MultiFarePaymentCentralContainer mfpcc = UsefulTools.as(MultiFarePaymentCentralContainer.class, getCentralPanel());
                if (mfpcc != null)
                {
                    // Fare info dialog of the V3 payment screen.
                    mfpcc.showFareInfoDialog();
                }
                else
                {
                    if ((RMLogger.DEBUG_FLAG & RMLogger.DEBUG_CAT_ERROR) == 8L)
                        RMLogger.logOutput(
                                this.getClass().getSimpleName(),
                                "**** FarePromptsScreen isn't initialized .. WTG!!! shouldn't have happened; displaying manifest screen.", 
                                RMLogger.DEBUG_CAT_ERROR);
                    
                    // No V3 payment screen in place, so the manifest is shown.
                    displayManifestScreen();
                }
            }
            break;
            case 32768: // prompts
            {
                FarePromptsScreen fps = (UsefulTools.as(FarePromptsScreen.class, getCentralPanel()));
                if(fps != null)
                {
                    // Previous prompts page.
                    fps.perfomrPrev();
                }
                else
                {
                    if ((RMLogger.DEBUG_FLAG & RMLogger.DEBUG_CAT_ERROR) == 8L)
                            RMLogger.logOutput(
                                    this.getClass().getSimpleName(),
                                    "**** FarePromptsScreen isn't initialized .. WTG!!! shouldn't have happened; displaying manifest screen.", 
                                    RMLogger.DEBUG_CAT_ERROR);
                    
                    displayManifestScreen();
                }
            }
            break;
        }
    }

    /**
     * Screen navigation button: cancel or go back on most screens; on the manifest it sends a
     * request to talk.
     */
    @Override
    protected void scrNavBtnPressed() {
        if ((RMLogger.DEBUG_FLAG & RMLogger.DEBUG_CAT_UI) == 0x1000L)
            RMLogger.logOutput(this.getClass().getSimpleName(), "Processing ScrNav btn." , RMLogger.DEBUG_CAT_UI);
        
        switch (getCurrentScrValue())
        {
            case 1024: // departure data
                departureDataScrCancelPressed();
            break;
            case 2048: // manifest detail
                displayManifestScreen();
            break;
            case 256: // manifest
                // Manifest: request to talk.
                rtt();
            break;
            case 512: // manifest action
                manifestActionScrCancelPressed();
            break;
            case 16384: // departure data form
                departureDataScreenCancelPressed();
            break;
            case 8192: // payment list
                // Payment screens ask before losing multifare entries.
                promptUserBeforeReturnToManifest();
            break;
            case 32768: // prompts
                // Back from the prompts screen.
                promptsScreenCancelPressed();
            break;
            case 65536: // route status
            	displayManifestScreen();
            	break;
            case 4096: // noshow
            	displayManifestScreen();
            break;
        }
    }

    /**
     * Back button: like the navigation button, except that the manifest ignores it and payment
     * screens go back without asking.
     */
    @Override
    protected void backPressed() {
        switch (getCurrentScrValue())
        {
            case 512: // manifest action
                manifestActionScrCancelPressed();
                break;
            case 1024: // departure data
                departureDataScrCancelPressed();
                break;
            case 2048: // manifest detail
                displayManifestScreen();
                break;
            case 256: // manifest
                break;
            case 8192: // payment list
                // Back from payment goes to the action screen when that was the previous panel,
                // else to the manifest.
                paymentListScrCancelPressed();
                break;
            case 32768: // prompts
                promptsScreenCancelPressed();
                break;
            case 16384: // departure data form
                departureDataScreenCancelPressed();
                break;
            case 4096: // noshow
                displayManifestScreen();
                break;
            case 65536: // route status
                displayManifestScreen();
                break;
        }
    }

    /**
     * Last button: jump to the second leg on the detail screen, priority request to talk on the
     * manifest, reset on the prompts screen.
     */
    @Override
    protected void lastBtnPressed() {
        if ((RMLogger.DEBUG_FLAG & RMLogger.DEBUG_CAT_UI) == 0x1000L)
            RMLogger.logOutput(this.getClass().getSimpleName(), "Processing LAST button.", RMLogger.DEBUG_CAT_UI);
        
        switch (getCurrentScrValue())
        {
            case 2048: // manifest detail
                manifestJumpPressed();
                break;
            case 256: // manifest
                prtt();
                break;
            case 32768: // prompts
            {
                FarePromptsScreen fps = (UsefulTools.as(FarePromptsScreen.class, getCentralPanel()));
                if(fps != null)
                {
                    // Resets the prompts screen.
                    fps.performReset();
                }
                else
                {
                    if ((RMLogger.DEBUG_FLAG & RMLogger.DEBUG_CAT_ERROR) == 8L)
                            RMLogger.logOutput(
                                    this.getClass().getSimpleName(),
                                    "**** FarePromptsScreen isn't initialized .. WTG!!! shouldn't have happened; displaying manifest screen.", 
                                    RMLogger.DEBUG_CAT_ERROR);
                    
                    displayManifestScreen();
                }
            }
            break;
        }
    }

    /**
     * Up on the detail screen scrolls the table's detail down, then rebuilds the detail screen in
     * place.
     */
    private void manifestDetailUpBtnPressed()
    {
        if ((RMLogger.DEBUG_FLAG & RMLogger.DEBUG_CAT_UI) == 0x1000L)
            RMLogger.logOutput(this.getClass().getSimpleName(), "Processing detaulUpBtn command.", RMLogger.DEBUG_CAT_UI);
        
        m_theManifestTable.scrollDetailDown();
        displayNextScreen(new MUWDetailCentralContainer(MainAnchorPoint.getAnchor(), this, m_theManifestTable.getSelectedMUW(), m_theManifestTable.getSelectedEndPt()), false);
    }
    
    /**
     * Down on the detail screen scrolls the table's detail up, then rebuilds the detail screen in
     * place.
     */
    private void manifestDetailDownBtnPressed()
    {
        if ((RMLogger.DEBUG_FLAG & RMLogger.DEBUG_CAT_UI) == 0x1000L)
            RMLogger.logOutput(this.getClass().getSimpleName(), "detailDownBtnPressed", RMLogger.DEBUG_CAT_UI);
        
        m_theManifestTable.scrollDetailUp();
        displayNextScreen(new MUWDetailCentralContainer(MainAnchorPoint.getAnchor(), this, m_theManifestTable.getSelectedMUW(), m_theManifestTable.getSelectedEndPt()), false);
    }

    /**
     * Moves the table's selection to the row's second leg; on the detail screen the detail is
     * rebuilt for the new stop, while on the manifest the table shows the move itself.
     */
    private void manifestJumpPressed()
    {
        if(m_theManifestTable.getManifestList() == null || m_theManifestTable.getManifestList().getModel().getSize() < 1)
        {
            m_UIController.showException(AlertsText.error(), StringsText.manifestError());
            return;
        }
        
        if ((RMLogger.DEBUG_FLAG & RMLogger.DEBUG_CAT_UI) == 0x1000L)
            RMLogger.logOutput(this.getClass().getSimpleName(), "jumpBtnPressed", RMLogger.DEBUG_CAT_UI);

        m_theManifestTable.jumpToSecondLeg();

        if(getCurrentScrValue() == 2048)//MANIFEST_DETAIL_SCR
        {
            displayNextScreen(new MUWDetailCentralContainer(MainAnchorPoint.getAnchor(), this, m_theManifestTable.getSelectedMUW(), m_theManifestTable.getSelectedEndPt()), false);
        }
    }
    /**
     * Always reports GPS as off.
     */
    @Override
    public boolean isGPSEnabled()
    {
        return false;
    }

    /**
     * Opens the Android location source settings from the current activity and returns false
     * without waiting for the driver.
     */
    @Override
    public boolean enableGPS()
    {
        LWUITActivity.currentActivity.startActivity(new Intent(android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS));
        return false;
    }
    
    /**
     * Refreshes the time display on the left panel.
     */
    public void setTimeofLeftContainer(){
        getLeftPanel().setTimeDisplay();
    }

    /**
     * Returns the handler created with the screen.
     */
    public NoShowBreakResponseHandler getNoshowBreakRequestHandler()
    {
        return m_NoshowBreakRequestHandler;
    }
}

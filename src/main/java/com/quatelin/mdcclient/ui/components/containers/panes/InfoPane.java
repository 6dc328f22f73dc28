/*
 * Main information pane. The central area lists the app name, platform, versions, optional break
 * times, driver ID and a beacon line. The left side holds break, driver swap, emergency, short
 * turn, exit or logoff, and manifest reset buttons. At construction the pane registers with the
 * MUW record manager and with UIController. Store changes and responses both lead to rebuilds
 * posted to the UI thread with Display.callSerially; a response first triggers a one-time
 * background read of the logoff-only setting. Buttons that open another pane store it in
 * m_NextScreen before dismiss(), and onDismiss hands it back.
 */
package com.quatelin.mdcclient.ui.components.containers.panes;

import android.util.Log;

import com.quatelin.mdcclient.anchor.MainAnchorPoint;
import com.quatelin.mdcclient.debug.RMLogger;
import com.quatelin.mdcclient.lib.interfaces.MUWChangeListener;
import com.quatelin.mdcclient.lib.interfaces.ResponseListener;
import com.quatelin.mdcclient.lib.objects.AddressDO;
import com.quatelin.mdcclient.lib.objects.MUW_RecordManager;
import com.quatelin.mdcclient.lib.objects.ManifestUnitOfWorkDO;
import com.quatelin.mdcclient.lib.resources.AlertsText;
import com.quatelin.mdcclient.lib.resources.ButtonText;
import com.quatelin.mdcclient.lib.resources.CommandsText;
import com.quatelin.mdcclient.lib.resources.LabelsText;
import com.quatelin.mdcclient.lib.resources.StringsText;
import com.quatelin.mdcclient.lib.tasks.ProcessCancelTripTask;
import com.quatelin.mdcclient.lib.utils.UsefulTools;
import com.quatelin.mdcclient.permanentstorage.ConfigData;
import com.quatelin.mdcclient.ui.ManifestActionButton;
import com.quatelin.mdcclient.ui.ManifestTable;
import com.quatelin.mdcclient.ui.TabScreen;
import com.quatelin.mdcclient.ui.UIController;
import com.quatelin.mdcclient.ui.components.containers.CentralContainer;
import com.quatelin.mdcclient.ui.components.containers.DisplayContainer;
import com.quatelin.mdcclient.ui.components.containers.LeftContainer;
import com.quatelin.mdcclient.ui.components.dialogs.YesNoDialog;
import com.quatelin.mdcclient.ui.components.labels.MediumLabel;
import com.quatelin.mdcclient.ui.components.labels.SmallLabel;
import com.sun.lwuit.Display;
import com.sun.lwuit.events.ActionEvent;

import java.util.Vector;

public class InfoPane extends LeftButtonPane implements ResponseListener, MUWChangeListener
{
    /**
     * Set by the break and emergency buttons just before dismiss(). It stays null when no button
     * chose a next pane.
     */
    private DisplayContainer m_NextScreen;
    /**
     * Recreated on every central build, so it always refers to the label currently shown.
     */
    private MediumLabel m_driverIdLabel;
    private SmallLabel m_beaconIDLabel;
    /**
     * True only when some MUW has a fixed type and a fixed run was performed. Together with the
     * anchor settings it gates the swap and short-turn buttons. It is evaluated at construction
     * and again by checkSwapButton on each left build.
     */
    private boolean m_showSwapNCancelButtons = MUW_RecordManager.getInstance().doesAnyMuwContainFixedType() && MUW_RecordManager.getInstance().isFixRunPerformed();
    /**
     * Assigned when the reader thread starts and never reset, which is what keeps
     * determineLogoffButton to a single run.
     */
    private Thread logoffButtonThread;
    /**
     * Written by the background thread and read by InfoLeftContainer.build on the UI thread, hence
     * volatile. Button 4 shows the exit label until the thread sets this to true.
     */
    private volatile boolean m_logoffButton = false;

    public InfoPane()
    {
        // Not full screen, so LeftButtonPane.build uses the non-full-screen left container height.
        super(false);        
        setPaneType(PANETYPE_INFO_PANE);
        setCentralContainer(new InfoCentralContainer());
        setLeftContainer(new InfoLeftContainer());
        // Registering makes onMUWStoreChanged fire when records change. setInfoPane lets
        // UIController reach this instance.
        MUW_RecordManager.getInstance().registerChangeListener(this);
        UIController.getInstance().setInfoPane(this);
        
    }

	@Override
	public void onResponseReceived() {
		determineLogoffButton();
		
	}

	/**
	 * Reads the logoff-only flag on a background thread, then rebuilds the left container. Because
	 * logoffButtonThread is never cleared, this runs once per pane, and later responses do nothing.
	 */
	public void determineLogoffButton()
    {
    	Log.i("testing123","you are within infopane thread at least");
    	if(logoffButtonThread == null)
		{
	    	try{
	    		// The config read runs off the UI thread. The rebuild is posted back with
	    		// callSerially so the LWUIT components are changed on its event thread, and only
	    		// after the flag has been written.
	    		Runnable logoff = () -> {
					Log.i("testing123","you are within the thread for infopane");
	    			m_logoffButton = MainAnchorPoint.getAnchor().getConfigData().isLogoffOnly();
					Log.i("testing123", "logoff button is: " + m_logoffButton);
	    			Display.getInstance().callSerially(() -> getLeftContainer().build());
	    		};
	    	
	    		logoffButtonThread = new Thread(logoff);
	    		logoffButtonThread.start();			
				Log.i("testing123","the thread for infopane should be started");
	    	}catch (Exception ex) {
	    		// Any failure creating or starting the thread is rethrown unchecked, with the
	    		// cause's text included in the message.
	    		throw new RuntimeException("Failure to start setLogoffButton thread: " + ex);
	    		 
	   		}
		}
   	
    }


	@Override
	public void onMUWStoreChanged(Vector<AddressDO> active,
			Vector<AddressDO> history) {
		
		// The vectors passed in are not read. checkSwapAndRebuild queries MUW_RecordManager again
		// itself, and runs later on the UI thread.
		Display.getInstance().callSerially(() -> checkSwapAndRebuild());
		
	}	
    @Override
    public void show(){
        UIController.getInstance().show(this);
    }

    /**
     * Dispatches on which left button fired the event. It overrides LeftButtonPane.actionPerformed
     * without calling it, so the left container is kept. Button 4 is tested before button 3; since
     * each source is a different button, the order does not change which branch runs.
     */
    public void actionPerformed(ActionEvent e)
    {
        if(e.getSource().equals(getLeftContainer().getButton0()))
        {
            // Branches on button 0's current label, which InfoLeftContainer.build sets from
            // isBreakRequestActive. With the cancel label, all break requests are cancelled and
            // the label flips to on break. With the on break label, BreakTypePane is opened. Any
            // other text does nothing.
            if(getLeftContainer().getButton0().getText().equals(ButtonText.cancel()))
            {
                MainAnchorPoint.getAnchor().cancelAllBreakRequests();
                getLeftContainer().getButton0().setText(ButtonText.onBreak());
            }
            else if(getLeftContainer().getButton0().getText().equals(ButtonText.onBreak()))
            {
                m_NextScreen = new BreakTypePane();
                dismiss();
            }
        }
        //Driver Swap button/////////////////////////////////
        else if(e.getSource().equals(getLeftContainer().getButton1()))
        {
        	UIController.getInstance().showDriverSwapDialog(this);
        }
        else if(e.getSource().equals(getLeftContainer().getButton2()))
        {
            // The next pane is stored before dismiss() so that onDismiss can return it, and
            // emergency mode is entered before this pane closes.
            m_NextScreen = new EmergencyPane();
            EmergencyPane.enterEmergencyMode(true);
            dismiss();
        }
        else if (e.getSource().equals(getLeftContainer().getButton4()))
        {       	
            // Exits the application whether the button reads logoff or exit. m_logoffButton only
            // changes the label.
            RMLogger.getInstance().i(this, "Pressing exit button on InfoPane -> exitApplication");
            MainAnchorPoint.getAnchor().exitApplication();
        }
        //ShortTurn button//////////////////////////////////
        else if(e.getSource().equals(getLeftContainer().getButton3()))
        {
            // before doing anything, check if highlighted muw is canceled
            if(ManifestTable.getInstance().getSelectedMUW().getRenderState() == ManifestUnitOfWorkDO.DISPLAY_RENDER_STATE_REMOVED)
            {
                if((RMLogger.getInstance().getLogFlags() & RMLogger.DEBUG_CAT_FLOW) != 0)
                    RMLogger.getInstance().log(ManifestActionButton.class, "Removing manifest from list.", RMLogger.DEBUG_CAT_FLOW);
                MUW_RecordManager.getInstance().removeCanceledMUWFromManifestList();
            }

            // The yes action runs processCancelTrip on this pane. The no action is given no
            // target.
            YesNoDialog confirmDialog = new YesNoDialog(MainAnchorPoint.getAnchor(),
                    AlertsText.cancelTripStops(),StringsText.cancelTripStops(), false);

            try {
                // getDeclaredMethod finds processCancelTrip by name with no parameters. Renaming
                // it or adding parameters throws NoSuchMethodException, which is only logged.
                confirmDialog.setYesAction(this, new Object[]{}, InfoPane.class.getDeclaredMethod("processCancelTrip"));
                confirmDialog.setNoAction(this, null, null);
            }catch(SecurityException ex){
                if ((RMLogger.getInstance().getLogFlags() & RMLogger.DEBUG_CAT_ERROR) != 0)
                    RMLogger.getInstance().log(this, "Security Exception " + ex.toString() + "\n" 
                            + UsefulTools.getExceptionStackTrace(ex), RMLogger.DEBUG_CAT_ERROR);
            }catch(NoSuchMethodException ex){
                if ((RMLogger.getInstance().getLogFlags() & RMLogger.DEBUG_CAT_ERROR) != 0)
                    RMLogger.getInstance().log(this, "No Such Method " + ex.toString() + "\n" 
                            + UsefulTools.getExceptionStackTrace(ex), RMLogger.DEBUG_CAT_ERROR); 
            }
        }

        else if(e.getSource().equals(getLeftContainer().getButton5()))
        {
           // Button 5, labelled ResetManifest, rebuilds the tab screen and resets every tab before
           // asking UIController to show.
           TabScreen.getInstance().build();
           TabScreen.getInstance().resetAllTabs();
           UIController.getInstance().show();
        }
        
    }

    
	/**
	 * LeftButtonPane.keyPressed routes both the Android back code and escape here, so neither key
	 * leaves this pane.
	 */
	public void backPressed()
    {
        // do nothing so info screen cant be exited thru back key
    }

    /**
     * Reached only through the confirm dialog's reflective yes action. It updates the record
     * manager first, then starts ProcessCancelTripTask.
     */
    public void processCancelTrip()
    {
        MUW_RecordManager.getInstance().processCancelTrip();
        new ProcessCancelTripTask().execute();
    }

    public String getTitle()
    {
        return "Info";
    }

    /**
     * Returns whichever pane a button stored, or null when none was chosen.
     */
    public DisplayContainer onDismiss(){
        return m_NextScreen;
    }

    public class InfoCentralContainer extends CentralContainer
    {   @Override
        public void build()
        {
            removeAll();        

            getCentralContainer().addComponent(new MediumLabel("RMMobile", 1));
            getCentralContainer().addComponent(new MediumLabel(String.format(LabelsText.platform(),
                    "Android"), 1));
            getCentralContainer().addComponent(new MediumLabel(String.format(LabelsText.appVer(),
                    ConfigData.getAppVersionNum()), 1));
            getCentralContainer().addComponent(new MediumLabel(String.format(LabelsText.codeVer(),
                    ConfigData.getCodeVersion()), 1));
                      

            // Each branch adds exactly one label. When break times are not shown, a blank label
            // takes their place, so the rest of the list keeps the same position.
            if(MainAnchorPoint.getAnchor().getConfigData().getLogonResponse().isBreakTimeOnInfoPane())
                getCentralContainer().addComponent(new MediumLabel(String.format(LabelsText.breakTimes(),
                        ManifestTable.getInstance().getTimesOfFirstBreak()), 1));
            else
                getCentralContainer().addComponent(new MediumLabel(" "));


            m_driverIdLabel = new MediumLabel(String.format(LabelsText.driverID(),
                    MainAnchorPoint.getAnchor().getAuthUID()), 1);
            getCentralContainer().addComponent(m_driverIdLabel);      
           
            
            //INFOCENTRAL formatting
            getCentralContainer().addComponent(new MediumLabel(" "));
            // Starts blank and is kept in a field so setBeaconLabelText can change it later
            // without a rebuild.
            m_beaconIDLabel = new SmallLabel(" ", 0);
            getCentralContainer().addComponent(m_beaconIDLabel);
           
            
        }
    }

    
    
    
    
    
    public class InfoLeftContainer extends LeftContainer
    {
        @Override
        public void build()
        {
            {
                // Buttons are reset first. The swap flag is then recomputed so the checks below
                // see the current manifest.
                resetButtons();
                checkSwapButton();
                MainAnchorPoint anchor = MainAnchorPoint.getAnchor();
                if (anchor.isBreakRequestActive())
                    setButton0Text(ButtonText.cancel());
                else
                    setButton0Text(ButtonText.onBreak());
                getButton0().setDefaultAttributes();

                setButton2Text(ButtonText.emergency());
                getButton2().setDefaultAttributes();

                    // Stays false until the background reader sets it. Its posted rebuild then
                    // switches the label from exit to logoff.
                    if(m_logoffButton == true)
                    	setButton4Text(ButtonText.logoff());
                    else 
                    	setButton4Text(CommandsText.exit());
                    getButton4().setDefaultAttributes();
         
                    
		            RMLogger.getInstance().f(getClass(), "Showing swap buttons: " + anchor.isDriverSwapEnabled()+ " && " +
		                    m_showSwapNCancelButtons);
		            // Driver swap and short turn each need both their anchor setting and
		            // m_showSwapNCancelButtons. For example, if swap is enabled but no MUW has a
		            // fixed type, button 1 never gets the driver swap label.
		            if(anchor.isDriverSwapEnabled() && m_showSwapNCancelButtons)
		            {
		                setButton1Text(ButtonText.driverSwap());
		                getButton1().setDefaultAttributes();
		            }      
		            
		            if(anchor.isCancelStopsEnabled() && m_showSwapNCancelButtons)
		            {
		                setButton3Text(ButtonText.shortTurn());		                		                
		                getButton3().setDefaultAttributes();
		            }	         
                
                getButton5().setDefaultAttributes();
                setButton5Text("ResetManifest");
              
            }
            
        }
        
        /**
         * Only changes button 3's appearance; its label and the action handling are unchanged.
         */
        public void disableShortTurn(){
            getButton3().setGreyedOutBtnAttributes();
        }
    }

    private void checkSwapButton()
    {
        // only show swap button if the manifest has a fixed stop and a fixed run was performed
        m_showSwapNCancelButtons = MUW_RecordManager.getInstance().doesAnyMuwContainFixedType() && MUW_RecordManager.getInstance().isFixRunPerformed();
    }
    
    /**
     * Rebuilds only the central labels, for example after driver or version data change. Left
     * buttons are untouched.
     */
    public void refresh(){
        getCentralContainer().removeAll();
        getCentralContainer().build();
    }
 
    /**
     * Recomputes the swap flag and rebuilds the left buttons, then the central labels.
     * onMUWStoreChanged posts it to the UI thread.
     */
    public void checkSwapAndRebuild(){
            checkSwapButton();
            RMLogger.getInstance().f(this, "Contains a fixed stop: " + MUW_RecordManager.getInstance().doesAnyMuwContainFixedType() + " At least one Fixed Run was performed: " + MUW_RecordManager.getInstance().isFixRunPerformed());
        getLeftContainer().removeAll();
        getLeftContainer().build();
        getCentralContainer().removeAll();
        getCentralContainer().build();
    }

    public void setBeaconLabelText(String text){
        // m_beaconIDLabel is only assigned by InfoCentralContainer.build, so the central container
        // must have been built before this is called.
        m_beaconIDLabel.setText(text);
       
    }

}

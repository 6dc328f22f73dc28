/*
 * Presents a fare collection step with Select, Defer and Back buttons above an empty central area.
 * The constructor keeps the unit of work, end point and context. Selecting dismisses the pane, and
 * onDismiss hands those three values to a new DeparturePane.
 */
package com.quatelin.mdcclient.ui.components.containers.panes;

import com.quatelin.mdcclient.anchor.MainAnchorPoint;
import com.quatelin.mdcclient.debug.RMLogger;
import com.quatelin.mdcclient.lib.objects.AddressDO;
import com.quatelin.mdcclient.lib.objects.ManifestUnitOfWorkDO;
import com.quatelin.mdcclient.lib.resources.ButtonText;
import com.quatelin.mdcclient.ui.components.containers.CentralContainer;
import com.quatelin.mdcclient.ui.components.containers.DisplayContainer;
import com.quatelin.mdcclient.ui.components.containers.LeftContainer;
import com.sun.lwuit.events.ActionEvent;

public class FarePane extends LeftButtonPane {

    // -- Instance variables ------------------------------------------------

    private ManifestUnitOfWorkDO m_MUW;
    private AddressDO m_EndPoint;
    private String m_Context;
    
    // -- Methods -----------------------------------------------------------
    
    public FarePane(ManifestUnitOfWorkDO muw, AddressDO endPoint, String context, int numScreens) {
    	super(false);
    	setPaneType(PANETYPE_FARE_PANE);
    	setLeftContainer(new FarePaneLeftContainer());
    	setCentralContainer(new FarePaneCentralContainer());
    	// Logged only when the info debug category is set in the logger's flags.
    	if ( (RMLogger.getInstance().getLogFlags() & RMLogger.DEBUG_CAT_INFO) != 0L)
    		RMLogger.getInstance().log(this, "Initializing fair prompts screen vars", RMLogger.DEBUG_CAT_INFO);
    	// These values are kept only to be passed on to DeparturePane in determineNextScreen.
    	m_MUW = muw;
    	m_EndPoint = endPoint;
    	m_Context = context;
    }
	
    /**
     * Determines which next screen to display
     *
     * @return the departure screen
     */
    private DisplayContainer determineNextScreen() 
	{
		// Builds a new DeparturePane on each call from the values given to the constructor.
		return new DeparturePane(m_MUW, m_EndPoint, m_Context);
	}

    @Override
	public void actionPerformed(ActionEvent evt) {
		 // Select moves on by dismissing, which reaches DeparturePane through onDismiss.
		 if (evt.getSource().equals(getLeftContainer().getButton0())) {
			 dismiss();
		 }
	}

	@Override
	public DisplayContainer onDismiss() {
		return determineNextScreen();
	}

	@Override
	public String getTitle() {
		return "Fare Collection";
	}

	public class FarePaneLeftContainer extends LeftContainer {

		/**
		 * Sets up the left panel with the select, defer and back buttons
		 */
		@Override
		public void build() {
		    // -- left panel buttons --
	        setButton0Text(ButtonText.select());
	        getButton0().setDefaultAttributes();
	        // Defer is enabled only when the stored logon response allows fare deferral; otherwise
	        // the button is greyed out and given no new text.
	        if (MainAnchorPoint.getAnchor().getConfigData().getLogonResponse().isFareDeferralAllowed()) 
            {
    	        setButton1Text(ButtonText.defer());
    	        getButton1().setDefaultAttributes();	            
            } 
            else 
            {
                getButton1().setGreyedOutBtnAttributes();        
            }
	        setButton4Text(ButtonText.back());
	        getButton4().setDefaultAttributes();
		}
	}

	public class FarePaneCentralContainer extends CentralContainer {

		/**
		 * Builds nothing, so the central area stays empty.
		 */
		@Override
		public void build() {
		}
	}
	
	public void save()
	{
		
	}
}

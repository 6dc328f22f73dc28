/*
 * Builds the screen shown when an arrive, depart or no-show action is performed on one endpoint of
 * a ManifestUnitOfWorkDO, collects the fare, attendant, guest, service-animal and odometer
 * entries, and turns them into a ManifestActionMessage. DepartureCentralContainer decides which
 * entry fields exist, and every later step treats a null field as a value that was not asked for.
 * Pressing Send goes through actionPerformed, then an optional odometer confirmation dialog, then
 * calcNextPaneAndFinishSend, which validates, updates endpoint status, builds and queues or
 * requests the event, and stores the MUW. With group arrive enabled, each MUW held in
 * NotifyRMPay.m_tempNearbyMuws is sent as its own message in one pass. The follow-up screen is
 * kept in m_NextScreen and handed out once by onDismiss.
 */
package com.quatelin.mdcclient.ui.components.containers.panes;

import androidx.annotation.NonNull;

import com.quatelin.mdcclient.anchor.MainAnchorPoint;
import com.quatelin.mdcclient.debug.RMLogger;
import com.quatelin.mdcclient.framework.listitem.PromptsListItem;
import com.quatelin.mdcclient.gps.analysis.AutoArriveDepartAnalyzer;
import com.quatelin.mdcclient.gps.analysis.AutoDepartItem;
import com.quatelin.mdcclient.gps.process.GPSManager;
import com.quatelin.mdcclient.lib.objects.AddressDO;
import com.quatelin.mdcclient.lib.objects.RouteStatsUpdater;
import com.quatelin.mdcclient.lib.objects.MUW_RecordManager;
import com.quatelin.mdcclient.lib.objects.ManifestUnitOfWorkDO;
import com.quatelin.mdcclient.lib.objects.ManifestActionHandler;
import com.quatelin.mdcclient.lib.objects.WirelessClientException;
import com.quatelin.mdcclient.lib.resources.AlertsText;
import com.quatelin.mdcclient.lib.resources.ButtonText;
import com.quatelin.mdcclient.lib.resources.LabelsText;
import com.quatelin.mdcclient.lib.resources.StringsText;
import com.quatelin.mdcclient.lib.tasks.DispatchResponseHandler;
import com.quatelin.mdcclient.lib.utils.AppClock;
import com.quatelin.mdcclient.lib.utils.MathFunctions;
import com.quatelin.mdcclient.lib.utils.StringHelpers;
import com.quatelin.mdcclient.lib.utils.UsefulTools;
import com.quatelin.mdcclient.protocol.messages.ManifestActionMessage;
import com.quatelin.mdcclient.protocol.messages.MessageFormatter;
import com.quatelin.mdcclient.protocol.sections.EventTimeInfo;
import com.quatelin.mdcclient.protocol.sections.GPSInfo;
import com.quatelin.mdcclient.protocol.sections.HeaderInfo;
import com.quatelin.mdcclient.protocol.sections.ManifestUnitOfWorkEvent;
import com.quatelin.mdcclient.rmpay.NotifyRMPay;
import com.quatelin.mdcclient.ui.ManifestTable;
import com.quatelin.mdcclient.ui.TabScreen;
import com.quatelin.mdcclient.ui.UIController;
import com.quatelin.mdcclient.ui.components.buttons.MediumFontCheckBox;
import com.quatelin.mdcclient.ui.components.containers.CentralContainer;
import com.quatelin.mdcclient.ui.components.containers.DisplayContainer;
import com.quatelin.mdcclient.ui.components.containers.LeftContainer;
import com.quatelin.mdcclient.ui.components.containers.prompts.TransparentTextArea;
import com.quatelin.mdcclient.ui.components.dialogs.YesNoDialog;
import com.quatelin.mdcclient.ui.components.textareas.MediumTextField;
import com.sun.lwuit.Font;
import com.sun.lwuit.TextArea;
import com.sun.lwuit.events.ActionEvent;
import com.sun.lwuit.plaf.Border;
import com.sun.lwuit.plaf.Style;

import java.util.Date;
import java.util.HashMap;

/**
 * A LeftButtonPane whose left container holds the Send and Back/Cancel buttons and whose central
 * container holds the entry fields; the MUW, the endpoint and the payment type are held for the
 * whole send.
 */
public class DeparturePane extends LeftButtonPane {
	/**
	 * Each entry constant is a distinct power of two (1, 2, 4, 8, 16, 32), so any set of them fits
	 * in one int without overlap; ODOMETER_ENTRY is 8 and SVC_ANIMAL_ENTRY is 16, which is not
	 * declaration order.
	 */
	public static final int FARE_ENTRY = 1;
	public static final int ATTENDANTS_ENTRY = 2;
	public static final int GUESTS_ENTRY = 4;
	public static final int SVC_ANIMAL_ENTRY = 16;
    public static final int ODOMETER_ENTRY = 8;
    public static final int PROMPTS_ENTRY = 32;
    /**
     * Minutes per day (24 × 60); used to roll a stop time past midnight into the next day and to
     * wrap a negative result back into 0..1439.
     */
    private static final int MINUTES_IN_A_DAY = 1440;
    /**
     * 22:00 and 02:00 as minutes since midnight (22 × 60 and 2 × 60); together they bound the
     * window in which a stop time is read as belonging to the next day.
     */
    private static final int MINUTES_AT_10PM = 1320;
    private static final int MINUTES_AT_2AM = 120;
    private RMLogger m_logger;
    
    private MainAnchorPoint m_Anchor;
    /**
     * Set only by the constructor that takes a PromptPane; when it is non-null the fourth button
     * reads Back and returns to this prompt pane instead of a computed screen.
     */
    private PromptPane m_PromptPane = null;

    // UI fields
    private MediumTextField m_FareAmtField = null;
    private MediumTextField m_AttendantsTextField = null;
    private MediumTextField m_GuestsTextField = null;
    private MediumFontCheckBox m_SvcAnimalCheckBox = null;
    private MediumTextField m_OdometerTextField = null;

    /**
     * Screen to show after dismissal. Each button path sets it, it is null while the pane must
     * stay open (failed validation or a pending odometer dialog), and onDismiss clears it after
     * reading it.
     */
    private DisplayContainer m_NextScreen;

    /**
     * Endpoint the action applies to; setEndpointStatus and the no-show handling can replace it
     * with the MUW's own address object.
     */
    private AddressDO m_Endpoint;
    private ManifestUnitOfWorkDO m_MUW;
    /**
     * Payment type written to the event and the MUW for single-fare collection; null leaves the
     * MUW's payment type untouched.
     */
    private String m_PaymentType;
    /**
     * Parsed from the MUW's payment amount at construction; getExpectedFare reads the MUW's
     * expected fare instead of this field.
     */
    private Integer m_expectedFare;

    
    /**
     * Constructor
     * @param vEndpoint endpoint on which user pressed "Depart"or "Arrive"
     */
    public DeparturePane(ManifestUnitOfWorkDO mUW, AddressDO vEndpoint, String aPaymentType) {
        super(false);
        setPaneType(PANETYPE_DEPARTURE_PANE);
        // The logger has to be fetched before the payment-amount logging below, or m_logger would
        // still be null there.
        setupAnchor();
        setupm_logger();

        m_MUW = mUW;
        m_Endpoint = vEndpoint;
        m_PaymentType = aPaymentType;
		
        m_logger.f(this, "muw.getPaymentAmount()'" + mUW.getPaymentAmount() 
        		+ "'");
        // Three cases: null keeps m_expectedFare null, an empty string gives 0, and any other text
        // is parsed, e.g. "1250" gives 1250. A non-numeric amount throws NumberFormatException out
        // of the constructor.
        if (mUW.getPaymentAmount() == null || mUW.getPaymentAmount().equals("")) {
        	if ("".equals(mUW.getPaymentAmount())) {
        		m_expectedFare = 0;
        	} else {
	        	m_logger.f(this, "expectedFare is null!" + mUW.getPaymentAmount());
	        	m_expectedFare = null;
	        }
        } else {
        	m_expectedFare = Integer.parseInt(mUW.getPaymentAmount());
        	m_logger.f(this, "expectedFare: " + m_expectedFare);
        }
        // The containers are created last, so their build methods find m_MUW and m_Endpoint
        // already set.
        setLeftContainer(new DepartureLeftContainer());
        setCentralContainer(new DepartureCentralContainer());
    }
    
	private void setupAnchor(){
		m_Anchor=MainAnchorPoint.getAnchor();
	}
	private void setupm_logger(){
		m_logger=RMLogger.getInstance();
	}
    
    /**
     * Constructs a DeparturePane with no prompt pane link
     * @param mUW
     */
    public DeparturePane(ManifestUnitOfWorkDO mUW) {
        // Defaults the endpoint to the MUW's first address and the payment type to the MUW's own.
        this(mUW, mUW.getAddressOneDO(), mUW.getPaymentType());
    }
    
    public DeparturePane(ManifestUnitOfWorkDO mUW, AddressDO vEndpoint) {    	
    	this(mUW, vEndpoint, mUW.getPaymentType());
    }
    
    /**
     * Constructs a new DeparturePane linked to the original PromptPane that created it.
     * @param mUW the current ManifestUnitOfWorkDo
     * @param vEndpoint the associated AddressDO endpoint
     * @param promptPane the PromptPane that incited the creation of the DeparturePane (used for the "Back" functionality)
     */
    public DeparturePane(ManifestUnitOfWorkDO mUW, AddressDO vEndpoint, PromptPane promptPane){
    	// Delegates first so all defaults are applied, then links the prompt pane that the Back
    	// path returns to.
    	this(mUW, vEndpoint);
    	m_PromptPane = promptPane;
    }

    /**
     * Parses the MUW's expected fare string on every call and feeds the route statistics in
     * finishSend; a non-numeric value throws NumberFormatException.
     */
    public int getExpectedFare() {
		return Integer.parseInt(m_MUW.getExpectedFare());
	}
    
	/**
     * get number of guests from the guests input field
     * @return guest count
     */
    public int getGuestCount() {
        // Multi-fare V2 and V3 take the count stored on the MUW. Otherwise the field text is
        // parsed, a missing field or empty text giving 0, e.g. "3" gives 3.
        int retVal;
        if (m_MUW.isMultiFareV3() || m_MUW.isMultiFareV2()) {
        	retVal = m_MUW.getNumGuests();
        }else{
        	retVal = 0;
        	
	        if (m_GuestsTextField != null && !m_GuestsTextField.getText().equals(""))
	            retVal = Integer.parseInt(m_GuestsTextField.getText());
        }

        return retVal;
    }
    
    /**
     * Same rule as getGuestCount, applied to the attendants field and the MUW's attendant count.
     */
    public int getAttendantCount() {
        int retVal = 0;
        if (m_MUW.isMultiFareV3() || m_MUW.isMultiFareV2()) {
        	retVal = m_MUW.getNumAttendants();
        }else{
        	retVal = 0;
        	
	        if (m_AttendantsTextField != null && !m_AttendantsTextField.getText().equals(""))
	            retVal = Integer.parseInt(m_AttendantsTextField.getText());
        }

        return retVal;
    }
    
    /**
     * Accessors for the entry fields; each returns null when build did not create that field.
     */
    public MediumTextField getTxtFieldOdometer() {
        return m_OdometerTextField;
    }

    public MediumTextField getTxtFieldFairAmt() {
        return m_FareAmtField;
    }

    public MediumTextField getTxtFieldAttendants() {
        return m_AttendantsTextField;
    }

    public MediumTextField getTxtFieldGuests() {
        return m_GuestsTextField;
    }

    public MediumFontCheckBox getCheckBoxSvcAnimals() {
        return m_SvcAnimalCheckBox;
    }

    /**
     * Dispatches on the button that fired: button 0 is Send, button 2 opens the tab screen without
     * sending, and any other source is handled as Back/Cancel.
     */
    @Override
    public void actionPerformed(ActionEvent evt) {
        if (evt.getSource().equals(getLeftContainer().getButton0())) {
            // Send button
        	m_logger.i(this,"Send Pressed");
            // When an odometer field is shown and its value differs from the current odometer, a
            // confirmation dialog opens instead of the send; the Yes callback of that dialog
            // resumes the send.
            if( m_OdometerTextField != null) {
            	m_logger.i(this,"Odometer Entry is required");
            	double newOdometer = getOdometerFromScreen();
            	if( isOdoOverridden(newOdometer)){
	            	m_logger.i(this,"*** Need to ask user if odometer entry is valid. ***");
		            askDriverAboutOdometer(newOdometer);
		            // Keeps the pane from navigating anywhere while the dialog is pending.
		            m_NextScreen = null;
                    //the send continues in the odometer dialog callback methods.
            	}else{
	            	calcNextPaneAndFinishSend();
            	}
            }else{
            	calcNextPaneAndFinishSend();
            }

        } else if (evt.getSource().equals(getLeftContainer().getButton2())) {
            //just go to the tabscreen.
            TabScreen.getInstance().build();

        } else {
            // Back resets and rebuilds the originating prompt pane and returns to it; Cancel goes
            // to whatever determineNextScreen chooses. Neither path sends anything.
            if (m_PromptPane != null) {
                m_PromptPane.reset();
                m_PromptPane.build();
                m_NextScreen = m_PromptPane;
            } else {
            	//set the next screen...
            	m_NextScreen = determineNextScreen();
            }
            dismiss();
        }
    }
    
    /**
     * Completes a Send: adjusts a break's ticket time, validates the fields, sends the event, then
     * runs finishSend and dismisses.
     */
    private void calcNextPaneAndFinishSend(){
        // For a break, the dticket time may need adjusting.
        if (m_MUW.isBreak()) {
        	// Status 0 on both addresses means neither one has been arrived at or departed yet,
        	// and the adjustment applies only in that case.
        	int addr1Stat = m_MUW.getAddressOneDO().getStatus();
        	int addr2Stat = m_MUW.getAddressTwoDO().getStatus();
        	
        	//if both of the addresses are new status
        	if( addr1Stat == 0 
        			&& addr2Stat == 0 ){
        		int endStopTime = m_Endpoint.getStopTimeInMinutes();
        		
        		MainAnchorPoint mAnchor = MainAnchorPoint.getAnchor();
        		int currentMinutes = mAnchor.getMinutesSinceMidnight();
            	
        		//see if the time is around midnight.
        		if( currentMinutes >= MINUTES_AT_10PM
            			&& endStopTime <= MINUTES_AT_2AM
            	){
            		endStopTime = endStopTime + MINUTES_IN_A_DAY; //it is the next day, so add another day
            	}	            	
            	// the end point has just been arrived at, so its stop time has passed now.
            	// take the difference between the two and adjust the dticket time accordingly.
            	
            	if( currentMinutes < endStopTime ){
            		int diff = endStopTime - currentMinutes;
            		
    				int newDTicketInMins =
    					m_MUW.getAddressTwoDO().getStopTimeInMinutes() - diff;
    				if (newDTicketInMins < 0) {
    					newDTicketInMins += MINUTES_IN_A_DAY;
    				}

    				// Splits the minutes back into hours and minutes for the four-digit HHMM
    				// string passed to setStopTime, e.g. 1430 gives 23 and 50.
    				int hours = newDTicketInMins / 60;
            		int minutes = newDTicketInMins - (hours * 60);
            		
            		String ticketTime = String.format("%02d%02d", hours, minutes);
            		m_MUW.getAddressTwoDO().setStopTime(ticketTime);
            	}
        	}
        }

    	
        // When validation fails, no event is sent and the pane stays open so the entry can be
        // corrected.
        if(areUIFieldsValid()){
            // GET THE FARE
            String fareAmtStr = "";
            // Blank strings stand for fields that were not shown; the send method checks the field
            // references themselves before it uses these values.
            if (getTxtFieldFairAmt() != null) {
                fareAmtStr = getTxtFieldFairAmt().getText();
            }

            // Get the Guest (Attendants, Guests & Svc Animal) counts
            String attendantsStr = "";
            if (getTxtFieldAttendants() != null) {
                attendantsStr = getTxtFieldAttendants().getText();
            }

            String guestsStr = "";
            if (getTxtFieldGuests() != null) {
                guestsStr = getTxtFieldGuests().getText();
            }

            // Construct the event
            m_NextScreen = sendDepartureDataAndDetermineNextScreen(m_Endpoint.isPickup(), m_MUW.getEventKind(),
                    fareAmtStr, attendantsStr, guestsStr);
        }else{
        	m_NextScreen = null;
        	return;
        }

        //finish the send of the muw data.
        finishSend();
        dismiss();
    }
    
    /**
     * performs general notification and movement
     * of UI for the depart/arrive commands.
     */
	private void finishSend(){
    	m_logger.f(this, 
    			"endpoint " + m_Endpoint.getCommonName() + "  status is: " + m_Endpoint.getStatus()
    			+ "\n muw Info "  + m_MUW.toString() );
		
        // Reset the manifest selection once the endpoint has departed
        if( m_Endpoint.getStatus() == 2 ){
        	ManifestPane.getInstance().resetSelectedIndex();
        }
        
        
        // Send the signature data
        MainAnchorPoint.getAnchor().getOutboundMsgMgr().sendSignatureMessage();
        // Send the MUW Stats
        if (m_MUW.isTrip() && MainAnchorPoint.getAnchor().getConfigData().getPaymentTypeList() != null) {
            if (m_Endpoint.isPickup()) {
                RouteStatsUpdater.doRouteStatsUpdate(m_MUW.getAddressOneDO(), m_MUW, getGuestCount(),
                        getAttendantCount(), getExpectedFare());
            } else {
                RouteStatsUpdater.doRouteStatsUpdate(m_MUW.getAddressTwoDO(), m_MUW, getGuestCount(),
                        getAttendantCount(), getExpectedFare());
            }
        }
    }
    
	/**
	 * sends the muw event for departed 
	 */
	public DisplayContainer sendDepartureData(){
		// Sends with empty fare, attendant and guest strings, so attendant and guest counts are
		// not taken from input; the endpoint side and the event kind come from the pane's own
		// state.
		return sendDepartureDataAndDetermineNextScreen(m_Endpoint.isPickup(), m_MUW.getEventKind(), "", "", "");
	}
	
	/**
	 * sends the muw event for the given values...
	 * @param isPickup
	 * @param eventKind
	 * @return DisplayContainer
	 */
    public DisplayContainer sendDepartureDataAndDetermineNextScreen(boolean isPickup, int eventKind, String sFareInput, String sAttendants, String sGuests)
    {
        // Builds the ManifestUnitOfWorkEvent, updates the endpoint and the MUW, sends the event,
        // and returns the screen determineNextScreen picks. Payment data depends on the side: a
        // pickup sends deferral, multi-fare or single-fare data; a dropoff sends fare data only
        // when payment was deferred to dropoff; a no-show sends the MUW context instead.
        m_logger.u(this, "Processing send command.");
        
        // SET THE DATA
        GPSInfo latestGPS;
        boolean groupArriveHandled=false;
        String deviceId = MainAnchorPoint.getAnchor().getConfigData().getDeviceID();
        
        // Fails before any status or payment change, so a missing device ID leaves the MUW
        // untouched; the IllegalStateException propagates to the caller.
        if (deviceId == null || deviceId.length() < 1)
        {
            m_logger.e(this, "Error while processing Depart - deviceId is null; configData has not been initialized.");
            throw new IllegalStateException("device ID found to be 'null' when determining next screen.");
        }
        
        //create the event time info here so all objects equate.
        ManifestUnitOfWorkDO workingMUW = m_MUW;
        EventTimeInfo eTI = getEventTimeInfo();
    	
        //create the MUW object, adding in the payment type and fare amount if available
        m_logger.f(this, "creating MUW Event payload object...");
    	// Starts from empty string values; the branches below set the payment, fare and count
    	// fields only where they apply.
    	ManifestUnitOfWorkEvent oMUWEventInfo = new ManifestUnitOfWorkEvent(
                workingMUW.getKind(), 
                workingMUW.getId(),
                workingMUW.getEventKind(),
                "",
                "",
                "",
                "",
                "",
                "",
                workingMUW.getCompletedPromptListItems()
        );
        // Dropoff events, meaning those that are not pickups, get the second-line flag.
        oMUWEventInfo.setPertainsToSecondManifestLine(!isPickup);
        // m_Endpoint is replaced by the MUW's matching address object, so the later radius checks
        // and finishSend see the updated status.
        m_Endpoint = setEndpointStatus(isPickup, eventKind, workingMUW, eTI);
        
        // This block only logs; the fare itself is applied in the payment branches below.
        if( getTxtFieldFairAmt() != null ){
        	m_logger.i(this, "Setting payment and amount as appropriate to: " + sFareInput );
        	
        }
        
        // Is this a "No Show"?
        if (eventKind == ManifestUnitOfWorkEvent.EVENT_KIND_NOSHOW) {
            // Do not set the Payment Type, Amount Collected Elements
            oMUWEventInfo.setEventContext(workingMUW.getContextAsString());
        } else {
            //set the payment and fare info on depart or arrive 
            if(isPickup){ 
            	// A pickup whose payment is deferred to dropoff sends only the deferral flag and
            	// no amount.
            	if(workingMUW.isPaymentDeferredToDropoff()) {
            		oMUWEventInfo.setPaymentDeferredToDropoff(true);
            	} else if( workingMUW.isMultiFareV2() || workingMUW.isMultiFareV3() ){
            		//case 1: check if rmpay is enabled.
            		if( NotifyRMPay.m_groupArrive && m_Anchor.getConfigData().isNotifyRMDPDemandEnabled() ){
            			 // In case of multiple rider, with rmpay enabled, we are storing all rider info in tempMuw hashmap
                        //and iterating thru that as a part of group button press.
            			StringBuilder sb = new StringBuilder();
                        // workingMUW is reassigned to each stored MUW. No-shows are handed to
                        // doAutoArriveForHHV and skipped; the rest have their first address marked
                        // departed (status 2) with the shared event time.
                        for (int muwKey: NotifyRMPay.m_tempNearbyMuws.keySet()) {
                            workingMUW = NotifyRMPay.m_tempNearbyMuws.get(muwKey);
                            if(workingMUW.isNoShow()){
                            	ManifestActionHandler.doAutoArriveForHHV(workingMUW, workingMUW.getAddressOneDO(), true);
                                continue;
                            }
                            sb.append("Adding trip ID-" + muwKey + " to send for rmpay group arrive \n");
                            workingMUW.getAddressOneDO().setStatus(2);
                            workingMUW.getAddressOneDO().setStopTime(eTI.getEventTimeAsRawStopTime());
                            workingMUW.getAddressOneDO().setPerformedTime();
                            
                            // A fresh event is built for each MUW, filled with its stored payment
                            // data and counts by determineRmpayPaymentInfo, then paired with that
                            // MUW's auto-arrive time.
                            oMUWEventInfo = new ManifestUnitOfWorkEvent(workingMUW.getKind(), workingMUW.getId(),
                                    workingMUW.getEventKind(), "", "", "", "", "", "", workingMUW.getCompletedPromptListItems());
                            oMUWEventInfo = determineRmpayPaymentInfo(workingMUW, oMUWEventInfo);
                            EventTimeInfo autoArriveEvent = determineAutoArriveEvent(workingMUW);
                            ManifestActionMessage mAMsg = new ManifestActionMessage(
                                    new HeaderInfo(deviceId, MessageFormatter.MANIFESTACTIONMSG, MessageFormatter.getNextMessageTag(), true), eTI, autoArriveEvent, oMUWEventInfo, GPSManager.getLatestGPS());
                            sendMessageToGateAndUpdate(mAMsg, eTI, workingMUW);
                        }
                        // reset the tempMuw Hashmap after sending all muw
                        NotifyRMPay.m_tempNearbyMuws = new HashMap<Integer, ManifestUnitOfWorkDO>();
                        RMLogger.getInstance().f(this,sb.toString());
                        groupArriveHandled = true;
            		} else {
            			//copy in the multi fare values
	            		oMUWEventInfo.setAmountedColl(workingMUW.getAmountedColl());
	            		oMUWEventInfo.setPaymentTypeIDs(workingMUW.getPaymentTypeIDs());
	            		if( workingMUW.isMultiFareV3() ){
	            			oMUWEventInfo.setAccountNumbers(workingMUW.getAccountNumbers());
	            			oMUWEventInfo.setSwipeCodes(workingMUW.getSwipeCodes());
	            		}
            		}
            	} else {
                    //case 2: Normal Fare collection scenario
                    if (m_PaymentType != null) {
                        oMUWEventInfo.m_PaymentTypeID = m_PaymentType;
                        workingMUW.setPaymentType(m_PaymentType);
                    }
                    if (m_FareAmtField != null) { 
                        String formattedAmountCollected = StringHelpers.convertFareToCents(sFareInput);
                        oMUWEventInfo.m_AmountCollected = formattedAmountCollected;
                        workingMUW.setPaymentAmount(formattedAmountCollected);
                    }                	
            	}
            } else { //will be dropoff.
            	// A dropoff with deferred payment repeats the single-fare handling, or uses
            	// updateMuwEventInfoWithMultiFare for multi-fare; a dropoff without deferral sends
            	// no payment data.
            	if(workingMUW.isPaymentDeferredToDropoff()){
            		m_logger.f(this, 
            				"Dropoff depart for muw: " + workingMUW.getId());
            		
            		if(!(workingMUW.isMultiFareV2() || workingMUW.isMultiFareV3() ) ){
	            		if (m_PaymentType != null) {
	                        oMUWEventInfo.m_PaymentTypeID = m_PaymentType;
	                        workingMUW.setPaymentType(m_PaymentType);
	                    }
	                    if (m_FareAmtField != null) { 
	                        String formattedAmountCollected = StringHelpers.convertFareToCents(sFareInput);
	                        oMUWEventInfo.m_AmountCollected = formattedAmountCollected;
	                        workingMUW.setPaymentAmount(formattedAmountCollected);
	                    }
            		} else {
            			//multi fare.  copy in the new fare values.
            			oMUWEventInfo = 
            				updateMuwEventInfoWithMultiFare(workingMUW, oMUWEventInfo);
            		}
            	}
            }
        }

        //set the guest attendant info here
        if ( groupArriveHandled == false) { 
            // Case 3: Updating the number of attendants, guests and service animal
            if ( m_AttendantsTextField != null && !workingMUW.isMultiFareV3() && sAttendants.length() > 0) {
                // An attendant string is used only when its field exists and the string is
                // non-empty, while V3 sends the MUW's stored count. Integer.parseInt throws
                // NumberFormatException on non-numeric text.
                oMUWEventInfo.m_NumAttendants = sAttendants;
                workingMUW.setNumAttendants(Integer.parseInt(sAttendants));
            } else if (workingMUW.isMultiFareV3()) {
                oMUWEventInfo.m_NumAttendants = Integer.toString(workingMUW.getNumAttendants());
            }

            // Same rule for guests: the entered value for non-V3 when one is given, the stored
            // count for V3.
            if (m_GuestsTextField != null && !workingMUW.isMultiFareV3() && sGuests.length() > 0) {
                oMUWEventInfo.m_NumGuests = sGuests;
                workingMUW.setNumGuests(Integer.parseInt(sGuests));
            } else if (workingMUW.isMultiFareV3()) {
                oMUWEventInfo.m_NumGuests = Integer.toString(workingMUW.getNumGuests());
            }

            // The checkbox maps to exactly 0 or 1 service animal; V3 sends the MUW's stored number
            // instead.
            if (m_SvcAnimalCheckBox != null && !workingMUW.isMultiFareV3()) {
                if (getCheckBoxSvcAnimals().isSelected()) {
                    oMUWEventInfo.m_NumSvcAnimals = "1";
                    workingMUW.setNumSvcAnimals(1);
                    workingMUW.setSvcAnimalsPresent(getCheckBoxSvcAnimals().isSelected());
                } else {
                    oMUWEventInfo.m_NumSvcAnimals = "0";
                    workingMUW.setNumSvcAnimals(0);
                    workingMUW.setSvcAnimalsPresent(getCheckBoxSvcAnimals().isSelected());
                }
            } else if (workingMUW.isMultiFareV3()) {
                oMUWEventInfo.m_NumSvcAnimals = Integer.toString(workingMUW.getNumSvcAnimals());
            }
        	
        }
        // Add GPS info to event (if available)
        if (groupArriveHandled == false) {
            // This GPS fix only decides the inside/outside-radius flag;
            // createAndEnqueManifestActionMsg reads its own fix for the message.
            latestGPS = GPSManager.getLatestGPS();
            oMUWEventInfo = updateMuwEventInfoWithGPSInfo(oMUWEventInfo, latestGPS);

            // Besides returning the auto-arrive time, getAutoArriveEvent registers the endpoint
            // for auto-depart when the event is a depart.
            EventTimeInfo autoArriveEvent = getAutoArriveEvent(workingMUW);
            createAndEnqueManifestActionMsg(workingMUW, m_MUW, eTI, oMUWEventInfo, autoArriveEvent);
                    	
        }

        // Every path, including group arrive, ends by returning the screen from
        // determineNextScreen.
        return determineNextScreen();
    }

    /**
     * Sets the departed (event kind 2) or arrived (event kind 1) status on the matching endpoint.
     * Other event kinds leave the endpoint unchanged.
     */
    private AddressDO setEndpointStatus(boolean isPickup, int eventKind, ManifestUnitOfWorkDO vMUW, EventTimeInfo eventTimeInfo) {
        // Picks the MUW's first address for a pickup and its second for a dropoff, whatever
        // m_Endpoint was; a no-show or any other kind returns m_Endpoint unchanged and changes no
        // status.
        AddressDO endpoint = m_Endpoint;
        int newStatus = 2;
        boolean updateStatus = true;
        String statusName = "departed";
        if (eventKind == ManifestUnitOfWorkEvent.EVENT_KIND_DEPART) {
            if (isPickup) {
                endpoint = vMUW.getAddressOneDO();
            } else {
                endpoint = vMUW.getAddressTwoDO();
            }
        } else if (eventKind == ManifestUnitOfWorkEvent.EVENT_KIND_ARRIVE) {
            if (isPickup) {
                endpoint = vMUW.getAddressOneDO();
            } else {
                endpoint = vMUW.getAddressTwoDO();
            }
            statusName = "arrived";
            newStatus = 1;
        } else {
            updateStatus = false;
        }
        if (updateStatus) {
            m_logger.f(this, "Updating endpoint to " + statusName + " status.");
            endpoint.setStatus(newStatus);
            // Stop time and performed time are stamped with the same event time that goes into the
            // message.
            endpoint.setStopTime(eventTimeInfo.getEventTimeAsRawStopTime());
            endpoint.setPerformedTime();
        }
        return endpoint;
    }

    /**
     * Checks the fare, attendants, guests and service animal entries, alerting the user to the first invalid one.
     * @return true if all displayed entries are valid
     */
    private boolean areUIFieldsValid() {
        // Checks run in the order fare, attendants, guests, animals and stop at the first failure,
        // so only one warning appears per press. An empty fare, attendants or guests text fails.
        boolean invalidEntryFound = false;
        boolean fareValid = true;
        if (m_FareAmtField != null) {
            m_logger.i(this, "Fare Entry is required");
            if (getTxtFieldFairAmt().getText().length() < 1) {
                m_logger.i(this, "*** Need to alert user to invalid fare entry. ***");
                invalidEntryFound = true;
                fareValid = false;
            }
        }

        boolean attendantsValid = true;
        if (m_AttendantsTextField != null && !invalidEntryFound) {
            m_logger.i(this, "Attendants Entry is rquired");
            if (getTxtFieldAttendants() != null && getTxtFieldAttendants().getText() == null
                    || getTxtFieldAttendants().getText().length() == 0) {
                m_logger.i(this, "*** Need to alert user to invalid attendants entry. ***");
                invalidEntryFound = true;
                attendantsValid = false;
            }
        }

        boolean guestsValid = true;
        if (m_GuestsTextField != null && !invalidEntryFound) {
            m_logger.i(this, "Guests Entry is rquired");
            if (getTxtFieldGuests() != null && getTxtFieldGuests().getText() == null
                    || getTxtFieldGuests().getText().length() == 0) {
                m_logger.i(this, "*** Need to alert user to invalid guests entry. ***");
                invalidEntryFound = true;
                guestsValid = false;
            }
        }

        boolean svcAnimalValid = true;
        if (m_SvcAnimalCheckBox != null && !invalidEntryFound) {
            m_logger.i(this, "Service Animal Entry is rquired");
            if (getCheckBoxSvcAnimals() == null) {
                m_logger.i(this, "*** Need to alert user to invalid service animal entry. ***");
                svcAnimalValid = false;
            }
        }

        // Warnings are raised after all checks, in the same order, each one returning false.
        if (!fareValid) {
            UIController.getInstance().showException(AlertsText.warning(), StringsText.invalidFareEntry());
            return false;
        }
        if (!attendantsValid) {
            UIController.getInstance().showException(AlertsText.warning(), StringsText.invalidAttendants());
            return false;
        }
        if (!guestsValid) {
            UIController.getInstance().showException(AlertsText.warning(), StringsText.invalidGuests());
            return false;
        }
        if (!svcAnimalValid) {
            UIController.getInstance().showException(AlertsText.warning(), StringsText.invalidServiceAnimal());
            return false;
        }
        return true;
    }

    /**
     * Copies the multi fare values of the muw into the event. When rmpay collected the fare,
     * dummy swipe codes and account numbers are filled in.
     */
    private ManifestUnitOfWorkEvent updateMuwEventInfoWithMultiFare(ManifestUnitOfWorkDO vMUW, ManifestUnitOfWorkEvent eventInfo) {
        // The MUW's own multi-fare arrays are copied first; when the notify demand setting is on
        // they are overwritten below.
        eventInfo.setAmountedColl(vMUW.getAmountedColl());
        eventInfo.setPaymentTypeIDs(vMUW.getPaymentTypeIDs());
        if (vMUW.isMultiFareV3()) {
            eventInfo.setAccountNumbers(vMUW.getAccountNumbers());
            eventInfo.setSwipeCodes(vMUW.getSwipeCodes());
        }
        if (m_Anchor.getConfigData().isNotifyRMDPDemandEnabled()) {
            m_logger.f(this, "Filling in dummy fare for the muw: " + vMUW.getId()
                    + " as the fare was collected by rmpay driver app.");
            // The copy stored in MUW_RecordManager, looked up by key, supplies the amounts when it
            // has any. Otherwise one "0" amount is used with the MUW's payment type IDs, or with
            // {0} when it has none.
            ManifestUnitOfWorkDO storedMUW = MUW_RecordManager.getInstance().getMUW(vMUW.getMUWKey());
            int[] dummyFareID;
            String[] dummyFare;
            if (storedMUW.getAmountedColl() != null && storedMUW.getAmountedColl().length > 0) {
                dummyFareID = storedMUW.getPaymentTypeIDs();
                dummyFare = storedMUW.getAmountedColl();
            } else {
                m_logger.f(this, "amount collected returned null");
                if (vMUW.getPaymentTypeIDs() == null) {
                    dummyFareID = new int[]{0};
                } else {
                    dummyFareID = vMUW.getPaymentTypeIDs();
                }
                dummyFare = new String[]{"0"};
            }
            m_logger.f(this, "RMPAY CHECK dummyFareID = " + dummyFareID);
            // One account number "1" is made per payment type ID and used for both the account
            // numbers and the swipe codes, e.g. IDs {3, 5} give {"1", "1"}.
            String[] dummyAccountNumbers = new String[dummyFareID.length];
            for (int i = 0; i < dummyFareID.length; i++) {
                dummyAccountNumbers[i] = "1";
            }
            eventInfo.setSwipeCodes(dummyAccountNumbers);
            eventInfo.setAccountNumbers(dummyAccountNumbers);
            eventInfo.setAmountedColl(dummyFare);
            eventInfo.setPaymentTypeIDs(dummyFareID);
        }
        m_logger.f(this, "Dropoff depart for muw: " + vMUW.getId());
        return eventInfo;
    }
    
    /**
     * Returns the auto-arrive time saved on the endpoint's address in the stored MUW (type 0 is
     * the first address, any other type the second). It returns an empty EventTimeInfo when the
     * feature is off, nothing was saved or the lookup throws. On a depart with fleet auto
     * arrive/depart enabled it also adds the endpoint to the anchor's auto-depart list.
     */
    @NonNull
	private EventTimeInfo getAutoArriveEvent(ManifestUnitOfWorkDO vMUW) {
        EventTimeInfo autoArriveEvent = null;
        // Any exception in the lookup is caught, so the send still proceeds with an empty event.
        try {
            if (MainAnchorPoint.getAnchor().getConfigData().getLogonResponse().isAutoArriveEnabled() ||
                    MainAnchorPoint.getAnchor().isFleetAutoArriveDepartEnabled()) {
                if (m_Endpoint.getEndPointType() == 0) {
                    ManifestUnitOfWorkDO manifestUnitOfWorkDO = MUW_RecordManager.getInstance().getMUW(m_Endpoint.getMUWkey());
                    autoArriveEvent = manifestUnitOfWorkDO.getAddressOneDO().getAutoArriveEvent();
                } else {
                    ManifestUnitOfWorkDO manifestUnitOfWorkDO = MUW_RecordManager.getInstance().getMUW(m_Endpoint.getMUWkey());
                    autoArriveEvent = manifestUnitOfWorkDO.getAddressTwoDO().getAutoArriveEvent();
                }
            }
        } catch (Exception exception) {
            m_logger.i(this, "Error getting auto-arrive events for: " + vMUW.toString() + "\n" + UsefulTools.getExceptionStackTrace(exception));
        }
        if (autoArriveEvent == null) {
            if (MainAnchorPoint.getAnchor().getConfigData().getLogonResponse().isAutoArriveEnabled() ||
                    MainAnchorPoint.getAnchor().isFleetAutoArriveDepartEnabled()) {
                m_logger.i(this, "Arrive is pressed for stop: " + m_Endpoint.toLogString() + " but there is no auto arrive event saved for the stop." );
            }
            
            autoArriveEvent = new EventTimeInfo();
        } else {
            m_logger.f(this, "Auto arrive event to be sent with Arrive: " + autoArriveEvent.toString() );
        }
        if (m_MUW.getEventKind() == ManifestUnitOfWorkEvent.EVENT_KIND_DEPART) {
            m_logger.i(this, "Send -- Depart is event kind depart");
            if (MainAnchorPoint.getAnchor().isFleetAutoArriveDepartEnabled()) {
                m_logger.i(this, "Saving endpoint of para trip for auto depart with common name: " + m_Endpoint.getCommonName());
                // Registration needs both an endpoint and a current GPS fix; radiusCheck runs
                // first, and without a fix nothing is added for auto-depart.
                if( m_Endpoint != null && GPSManager.getLatestGPS() != null )
                {
                    AutoArriveDepartAnalyzer.radiusCheck(m_Endpoint, GPSManager.getLatestGPS());
                    MainAnchorPoint.getAnchor().getAutoDepartList().add(new AutoDepartItem(m_MUW,m_Endpoint));
                }
            }
        }
        return autoArriveEvent;
    }


    /**
     * vMUW receives the status changes and is stored, while vMUWEndpoint only decides whether the
     * event is a no-show; both are the pane's MUW when called from the single-event path.
     */
    private void createAndEnqueManifestActionMsg(ManifestUnitOfWorkDO vMUW,ManifestUnitOfWorkDO vMUWEndpoint, EventTimeInfo eventTimeInfo, ManifestUnitOfWorkEvent oMUWEventInfo,
            EventTimeInfo autoArriveEvent) {
        // ======================================================================
        // Create the ManifestAction message and add it to the outgoing queue
        // ======================================================================
        RMLogger.getInstance().i(this, "Creating ManifestActionMessage.");
        String deviceId = MainAnchorPoint.getAnchor().getConfigData().getDeviceID();
        
        // A fresh GPS fix is read for the message body itself.
        GPSInfo latestGPS = GPSManager.getLatestGPS();
        
        ManifestActionMessage oManifestActionMsg = new ManifestActionMessage(
                new HeaderInfo(deviceId, MessageFormatter.MANIFESTACTIONMSG, MessageFormatter.getNextMessageTag(), true),
                eventTimeInfo,
                autoArriveEvent,
                oMUWEventInfo,
                latestGPS);

        RMLogger.getInstance().mo(this,
                "Queuing ManifestActionMessage to be sent with tag: " +
                oManifestActionMsg.getHeaderInfo().getMsgTag() + oManifestActionMsg.formatMessage());
        // A no-show is either sent as a request awaiting a dispatch response, or queued and
        // applied locally to both endpoints. Enqueue failures of a queued no-show are ignored here.
        if (vMUWEndpoint.getEventKind() == ManifestUnitOfWorkEvent.EVENT_KIND_NOSHOW) {
            m_logger.f(this, "Event is noshow: " + "isNoshowRequest='" + MainAnchorPoint.getAnchor().getConfigData().getLogonResponse().isNoshowRequest()+ "'");
            // In request mode the message goes through sendRequest with a DispatchResponseHandler,
            // and no local status change is made here.
            if (MainAnchorPoint.getAnchor().getConfigData().getLogonResponse().isNoshowRequest()) {
                MainAnchorPoint.getAnchor().sendRequest(oManifestActionMsg, new DispatchResponseHandler(), eventTimeInfo);
            } else {
                m_logger.f(this, "Not a request - queueing noshow.");
                // Non-request no-show: NotifyRMPay.broadcastNoshow is called first, then the
                // message is queued, then both addresses get status 3 with the event time, and
                // finally the MUW is stored.
                NotifyRMPay.broadcastNoshow(vMUWEndpoint);
                try {
                    MainAnchorPoint.getAnchor().getOutboundMsgMgr().enqueueOutboundMsg(oManifestActionMsg, false);
                } catch (WirelessClientException exception) {}
                vMUW.getAddressOneDO().setStatus(3);
                vMUW.getAddressOneDO().setStopTime(eventTimeInfo.getEventTimeAsRawStopTime());
                // m_Endpoint ends up as the second address.
                m_Endpoint = vMUW.getAddressOneDO();
                vMUW.getAddressTwoDO().setStatus(3);
                vMUW.getAddressTwoDO().setStopTime(eventTimeInfo.getEventTimeAsRawStopTime());
                m_Endpoint = vMUW.getAddressTwoDO();
				MUW_RecordManager.getInstance().addMUW(vMUW);
            }
        } else {
            
            m_logger.f(this,"Event is not a noshow");
            // The MUW is stored only if enqueueing succeeds; an enqueue failure skips addMUW and
            // its stack trace is handed to RMLogger.
            try {
                MainAnchorPoint.getAnchor().getOutboundMsgMgr().enqueueOutboundMsg(oManifestActionMsg, false);
				MUW_RecordManager.getInstance().addMUW(vMUW);
            } catch (WirelessClientException exception) {
                RMLogger.getInstance().e(this,
                        "failure to enqueue message: "+ UsefulTools.getExceptionStackTrace(exception));
            }
        }
    }

	/**
	 * Marks the event as inside or outside the endpoint's radius, and skips this entirely when the
	 * endpoint has no radius. Only an inside result also sets stop status flag 1 on the endpoint.
	 */
	private ManifestUnitOfWorkEvent updateMuwEventInfoWithGPSInfo(ManifestUnitOfWorkEvent eventInfo, GPSInfo latestGPS) {

        if (latestGPS != null) {
            m_logger.g(this, "executePressed - gpsInfo: " + latestGPS.toString());
        } else {
            m_logger.g(this, "executePressed - gpsInfo: is null");
        }

        if (m_Endpoint.getRadius() != null && m_Endpoint.getRadius().length() > 0) {
            int withInCircleFlag =
                    MathFunctions.isCurrentLocatonWithInRadiusDestination(latestGPS, m_Endpoint.getLatitude(),
                            m_Endpoint.getLongitude(), m_Endpoint.getRadius());
            // 0 means inside and 1 means outside; any other result leaves the event unmarked.
            switch (withInCircleFlag) {
                // Within the circle
                case 0:
                    m_logger.f(this,"Button pressed within the circle.");
                    m_Endpoint.setStopStatusFlags(1);
                    eventInfo.setEventOccuredInsideCircle();
                    break;
                // Outside the circle
                case 1:
                    m_logger.f(this,"Button pressed outside the circle.");
                    eventInfo.setEventOccuredOutsideCircle();
                    break;
                // Undetermined
                default:
                    m_logger.f(this,"Don't know if the button was pressed inside or outside the circle.");
            }
        }
        // formatProtocolSection is called here only to build log text when amounts are present.
        if (eventInfo.getAmountedColl() != null && eventInfo.getAmountedColl().length > 0) {
            m_logger.f(this, "oMUWEventInfo.formatProtocolSection(): " + eventInfo.formatProtocolSection());
        }
        return eventInfo;
    }

	/**
	 * Fills the event with the fare collected by rmpay, or with dummy values when none was recorded,
	 * then checks the radius.
	 * @param vMUW
	 * @param eventInfo
	 */
    public ManifestUnitOfWorkEvent determineRmpayPaymentInfo(ManifestUnitOfWorkDO vMUW, ManifestUnitOfWorkEvent eventInfo) {
    	// Uses the MUW's own amounts, payment type IDs and account numbers when amounts exist;
    	// otherwise it uses one entry with type 0, amount "0" and account "1". The account numbers
    	// also serve as the swipe codes.
    	int[] dummyFareID;
        String[] dummyFare;
        String[] dummyAccountNumbers;
        RMLogger.getInstance().f(this, "Filling in dummy fare for the muw: " + vMUW.getId() + " as the fare was collected by rmpay driver app.");
        if (vMUW.getAmountedColl() != null && vMUW.getAmountedColl().length > 0) {
            dummyFareID = vMUW.getPaymentTypeIDs();
            dummyFare = vMUW.getAmountedColl();
            dummyAccountNumbers = vMUW.getAccountNumbers();
        }
        else{
            RMLogger.getInstance().f(this, "amount collected returned null");
            dummyFareID = new int[1];
            dummyFareID[0] = 0;
            dummyFare = new String[1];
            dummyFare[0] = "0";
            dummyAccountNumbers = new String[dummyFareID.length];
            for (int i = 0; i < dummyFareID.length; i++) {
                dummyAccountNumbers[i] = Integer.toString(1);
            }
        }
        GPSInfo latestGPS = GPSManager.getLatestGPS();
        eventInfo.setSwipeCodes(dummyAccountNumbers);
    	eventInfo.setAccountNumbers(dummyAccountNumbers);
        eventInfo.setAmountedColl(dummyFare);
        eventInfo.setPaymentTypeIDs(dummyFareID);
        // Counts come from the MUW, because the group path skips the field-based count step.
        eventInfo.m_NumAttendants = Integer.toString(vMUW.getNumAttendants());
        eventInfo.m_NumGuests = Integer.toString(vMUW.getNumGuests());
        eventInfo.m_NumSvcAnimals = Integer.toString(vMUW.getNumSvcAnimals());
        
        //and then finally check for the radius.
        return determineIfInsideCircle(eventInfo, latestGPS);

    }
 
    /**
     * Updates the event with whether it occurred inside the endpoint's radius.
     * @param eventInfo
     * @param latestGPS
     * @return
     */
    private ManifestUnitOfWorkEvent determineIfInsideCircle(ManifestUnitOfWorkEvent eventInfo, GPSInfo latestGPS) {
    	
        // Same radius logic as updateMuwEventInfoWithGPSInfo, always measured against m_Endpoint.
        if (m_Endpoint.getRadius() != null && m_Endpoint.getRadius().length() > 0) {
            int withInCircleFlag =
                    MathFunctions.isCurrentLocatonWithInRadiusDestination(latestGPS, m_Endpoint.getLatitude(),
                            m_Endpoint.getLongitude(), m_Endpoint.getRadius());
            switch (withInCircleFlag) {
                // Within the circle
                case 0:
                    m_logger.f(this,"Button pressed within the circle.");
                    m_Endpoint.setStopStatusFlags(1);
                    eventInfo.setEventOccuredInsideCircle();
                    break;
                // Outside the circle
                case 1:
                    m_logger.f(this,"Button pressed outside the circle.");
                    eventInfo.setEventOccuredOutsideCircle();
                    break;
                // Undetermined
                default:
                    m_logger.f(this,"Don't know if the button was pressed inside or outside the circle.");
            }
        }
        if (eventInfo.getAmountedColl() != null && eventInfo.getAmountedColl().length > 0) {
            m_logger.f(this, "oMUWEventInfo.formatProtocolSection(): " + eventInfo.formatProtocolSection());
        }
        return eventInfo;
    }

	/**
	 * Group-path counterpart of createAndEnqueManifestActionMsg. The no-show test reads the pane's
	 * m_MUW, while status changes and storage apply to vMUW; for a non-no-show, vMUW is stored
	 * only when queueing succeeds.
	 */
	private void sendMessageToGateAndUpdate(ManifestActionMessage p_manifestActionMsg, EventTimeInfo eventTimeInfo,ManifestUnitOfWorkDO vMUW) {
        if (m_MUW.getEventKind() == ManifestUnitOfWorkEvent.EVENT_KIND_NOSHOW) {
        	m_logger.f(this, "Event is noshow: " + "isNoshowRequest='" + MainAnchorPoint.getAnchor().getConfigData().getLogonResponse().isNoshowRequest()+ "'");
            if (MainAnchorPoint.getAnchor().getConfigData().getLogonResponse().isNoshowRequest()) {
                MainAnchorPoint.getAnchor().sendRequest(p_manifestActionMsg, new DispatchResponseHandler(), eventTimeInfo);
            } else {
            	m_logger.f(this, "Not a request - queueing noshow.");
                // false is passed for addToActiveQueue, as in every other enqueue in this class.
                boolean addToActiveQueue = false;
            	try {
					MainAnchorPoint.getAnchor().getOutboundMsgMgr().enqueueOutboundMsg(p_manifestActionMsg, addToActiveQueue);
				} catch(WirelessClientException e) {
				}

				// mark both endpoints as no-show
				vMUW.getAddressOneDO().setStatus(3);
				vMUW.getAddressOneDO().setStopTime(eventTimeInfo.getEventTimeAsRawStopTime());
				m_Endpoint = vMUW.getAddressOneDO();
				vMUW.getAddressTwoDO().setStatus(3);
				vMUW.getAddressTwoDO().setStopTime(eventTimeInfo.getEventTimeAsRawStopTime());
				m_Endpoint = vMUW.getAddressTwoDO();
				MUW_RecordManager.getInstance().addMUW(vMUW);
            }
        } else {
        	m_logger.f(this,"Event is not a noshow");
            try {
                MainAnchorPoint.getAnchor().getOutboundMsgMgr().enqueueOutboundMsg(p_manifestActionMsg, false);
				MUW_RecordManager.getInstance().addMUW(vMUW);
            } catch (WirelessClientException exception) {
                RMLogger.getInstance().e(this,
                        "failure to enqueue message: "+ UsefulTools.getExceptionStackTrace(exception));
            }
        }
    }

	
	 /**
	  * Writes the accepted value to GPSManager's login odometer, the anchor, GPSManager's
	  * departure-screen and current odometers, and the endpoint, in that order. An exception stops
	  * the remaining writes, leaves the earlier ones in place and does not reach the caller.
	  */
	 private void storeNewOdometer(double odometer)
	    {
	    	try {
                GPSManager.getInstance().setLoginOdometer(odometer);
				MainAnchorPoint.getAnchor().setOdometer(odometer);
	            GPSManager.getInstance().setDepartureScrOdometer(odometer);
	            GPSManager.getInstance().setCurrentOdometer(odometer);
	            m_Endpoint.setOdometer(odometer);
	    	} catch( Exception e ){
            	m_logger.g(this, "storeNewOdometer:\n" + UsefulTools.getExceptionStackTrace(e));
	    	}
	    }
	    
	    
	    /**
	     * The odometer text comes from the field when it is shown, else from GPSManager's current
	     * odometer string. The time comes from AppClock when synchronized with the server, else
	     * from the device clock; one instance is shared by every object of a send.
	     */
	    private EventTimeInfo getEventTimeInfo() {
	    	String sOdometer;
        	EventTimeInfo eventTimeInfo;
        	
	        if (getTxtFieldOdometer() != null) {
	            sOdometer = getTxtFieldOdometer().getText();
	        } else {
	        	sOdometer = GPSManager.getInstance().getCurrentOdometerStr();
	        }
        	
	        if (MainAnchorPoint.getAnchor().isTimeSynchronizedWithServer()) {
	            // Pull out the millisecond value and adjust to server time
	            eventTimeInfo = new EventTimeInfo(new Date(AppClock.getCurrentMiliseconds()), sOdometer);
	        } else {
	            // Pull out the millisecond value as is
	            eventTimeInfo = new EventTimeInfo(new Date(), sOdometer);
	        }
	        return eventTimeInfo;
	    }

	    /**
	     * This method decides whether the odometer value that the user has changed it to be saved as the new odometer in the phone
	     * Note that the new value is taken as an argument to this method rather than being picked up from MainAnchorPoint
	     * since the old value of odometer must be used in the calculations of this method.
	     * @param newOdometer
	     */
	    private void askDriverAboutOdometer(double newOdometer) {
	        // The alert text is a format string, filled first with the new value and then with the
	        // last stored value.
	        String newOdometerString = MainAnchorPoint.getAnchor().getOdometerString(newOdometer);
	        String oldOdometer = MainAnchorPoint.getAnchor().getLastOdometerString();
	        String msg = StringsText.invalidOdometerEntry();
	        msg = String.format(msg, newOdometerString, oldOdometer);
	        YesNoDialog odometerDialog = new YesNoDialog(MainAnchorPoint.getAnchor(),AlertsText.invalidOdometerEntry(),msg,false);
	        try {
	            // The callbacks are bound by method name through reflection, so odometerIsCorrect
	            // and reenterOdometer must remain declared no-argument methods of this class;
	            // renaming one shows up only as a NoSuchMethodException at run time.
	            odometerDialog.setYesAction(this, new Object[]{}, DeparturePane.class.getDeclaredMethod("odometerIsCorrect"));
	            odometerDialog.setNoAction(this, new Object[]{}, DeparturePane.class.getDeclaredMethod("reenterOdometer"));
	        } catch (SecurityException se) {
	            RMLogger.getInstance().e(this,
	                    "Security Exception " + se.toString() + "\n" + UsefulTools.getExceptionStackTrace(se));
	        } catch (NoSuchMethodException nsme) {
	            RMLogger.getInstance().e(this,
	                    "No Such Method " + nsme.toString() + "\n" + UsefulTools.getExceptionStackTrace(nsme));
	        }
	    }
	    
	    /**
	     * Yes path: stores the screen value as the new odometer, then resumes through
	     * calcNextPaneAndFinishSend, which does not repeat the odometer check, so the dialog is
	     * not asked again.
	     */
	    public void odometerIsCorrect(){
	        double newOdom = getOdometerFromScreen();
	        RMLogger.getInstance().f(this, "Odometer: " + MainAnchorPoint.getAnchor().truncateOdometer(newOdom) + " changed and accepted");
	        storeNewOdometer(getOdometerFromScreen());
	        calcNextPaneAndFinishSend();
	    }
	
	    /**
	     * No path: rebuilding the central container recreates the odometer field prefilled with
	     * GPSManager's current odometer, because the rejected value was not stored.
	     */
	    public void reenterOdometer() {
			RMLogger.getInstance().f(this, "Odometer changed but needs to be reentered");
	        //bring up the screen with the entry...
	        getCentralContainer().build();
		}
	    
	    /**
	     * A missing field or null or empty text gives 0; non-numeric text throws
	     * NumberFormatException from Double.parseDouble.
	     */
	    private double getOdometerFromScreen() {
	    	double odometer = 0;
	        if (getTxtFieldOdometer() != null && getTxtFieldOdometer().getText() != null 
	        		&& getTxtFieldOdometer().getText().length() != 0) {
	            odometer = Double.parseDouble(getTxtFieldOdometer().getText());
	        }
	        return odometer;
	    }
	    
	    private boolean isOdoOverridden(double p_OdoFromScreen) {
	        // Both values pass through truncateOdometer before the comparison, so only differences
	        // that survive truncation open the dialog.
	        double origOdometer = GPSManager.getInstance().getCurrentOdometer();
	        
	        // A simple odometer change from either increment or decrement will invoke the dialog.
	        return (MainAnchorPoint.getAnchor().truncateOdometer(origOdometer) !=
	        		MainAnchorPoint.getAnchor().truncateOdometer(p_OdoFromScreen));
	    }
    
    /**
     * Builds a read-only, non-focusable text area that lists completed prompts as "question:
     * answer" lines. Both the selected and the unselected styles get no border, a transparent
     * background and an 8-point system font.
     */
    public TextArea getDepartureSummaryTextArea(PromptsListItem[] items)
    {
        TransparentTextArea tta = 
        	new TransparentTextArea("");
        tta.setPreferredW(getPreferredW());
        tta.setEditable(false);
        tta.setFocusable(false);
        
        Style firstStyle = tta.getStyle();
        firstStyle.setBorder(Border.createEmpty());
		firstStyle.setBgTransparency(0);
		Font firstStyleFont = Font.createSystemFontSize(Font.FACE_SYSTEM,Font.STYLE_PLAIN,8.0f);
		firstStyle.setFont(firstStyleFont,false);
        
        Style secondStyle = tta.getUnselectedStyle();
        secondStyle.setBorder(Border.createEmpty());
        secondStyle.setFont(firstStyleFont,false);
        secondStyle.setBgTransparency(0);
        
        String strpText = "";
        String answerString;
        String questiontString;
        String[] stateAnswer;
        String[] configStateArray;
        for (PromptsListItem item: items)
        {

        	m_logger.f(this, "retrieving config prompt for display on departure screen - key: " + item.getKey());
            
        	// The config prompt value is tab-separated, with the question first and then the
        	// answer labels, and an entered index n selects label n + 1. For example, config parts
        	// Q, None, Cane, Walker with entered parts 1 and 2 yield "Q: Cane, Walker".
        	String strpt = MainAnchorPoint.getAnchor().getConfigData().getConfigPrompt(item.getKey()).getValue();
            configStateArray = StringHelpers.split(strpt, '\t', false);
            
            if( configStateArray != null ){
	            questiontString = configStateArray[0];
	            
	            stateAnswer = StringHelpers.split(item.getPromptEnteredValue(), '\t', false);
	            
				if (stateAnswer != null) {
					answerString = "";
			           
					for (int i = 0; i<stateAnswer.length; i++)
					{
						// With no labels configured, the raw entered values are shown. A
						// non-integer or out-of-range index is skipped, though the separator after
						// it is still added.
						if (configStateArray != null && configStateArray.length > 1) {
							try {
								answerString += configStateArray[Integer
										.parseInt(stateAnswer[i]) + 1];
							} catch (NumberFormatException nfe) {
								m_logger.f(this, "answer is not able to be interpreted as integer!  skipping display of answer... "
												+ stateAnswer[i]);
							} catch (Exception e) {
								m_logger.f(this, "unknown error occurred when trying to print an answer to the screen!");
							}
						} else {
							answerString += stateAnswer[i];
						}
						if (i < stateAnswer.length - 1) {
							answerString += ", ";
						}
					}

				} else {
					answerString = "";
				}

				// An answer that is exactly "0" drops the whole line.
				if (!answerString.equals("0")) {
					strpText += questiontString + ": " + answerString + "\n";
				}
            }
        }
        tta.setText(strpText);
        return tta;
    }

    @Override
    public DisplayContainer onDismiss() {
    	// Hands out the chosen screen once; clearing it means a later dismissal without a new
    	// choice yields null.
    	DisplayContainer retVal = m_NextScreen;
    	m_NextScreen = null;
        return retVal;
    }
    
    
    /**
     * Group-path version of getAutoArriveEvent. It looks the stored MUW up by the given MUW's key
     * rather than by m_Endpoint's, chooses the address by m_Endpoint's type, and never registers
     * auto-depart.
     */
    private EventTimeInfo determineAutoArriveEvent(ManifestUnitOfWorkDO vMUW) {
        EventTimeInfo autoArriveEvent = null;
        try {
            if (MainAnchorPoint.getAnchor().getConfigData().getLogonResponse().isAutoArriveEnabled() ||
                    MainAnchorPoint.getAnchor().isFleetAutoArriveDepartEnabled()) {
                if (m_Endpoint.getEndPointType() == 0) {
                    ManifestUnitOfWorkDO manifestUnitOfWorkDO = MUW_RecordManager.getInstance().getMUW(vMUW.getMUWKey());
                    autoArriveEvent = manifestUnitOfWorkDO.getAddressOneDO().getAutoArriveEvent();
                } else {
                    ManifestUnitOfWorkDO manifestUnitOfWorkDO = MUW_RecordManager.getInstance().getMUW(vMUW.getMUWKey());
                    autoArriveEvent = manifestUnitOfWorkDO.getAddressTwoDO().getAutoArriveEvent();
                }
            }
        } catch (Exception exception) {
            m_logger.i(this, "Error getting auto-arrive events for: " + vMUW.toString() + "\n" + UsefulTools.getExceptionStackTrace(exception));
        }
        if (autoArriveEvent == null) {
            if (MainAnchorPoint.getAnchor().getConfigData().getLogonResponse().isAutoArriveEnabled() ||
                    MainAnchorPoint.getAnchor().isFleetAutoArriveDepartEnabled()) {
                m_logger.i(this, "Arrive is pressed for stop: " + m_Endpoint.toLogString() + " but there is no auto arrive event saved for the stop." );
            }
            
            autoArriveEvent = new EventTimeInfo();
        } else {
            m_logger.f(this, "Auto arrive event to be sent with Arrive: " + autoArriveEvent.toString() );
        }
        return autoArriveEvent;
    }
    

	public DisplayContainer determineNextScreen() {
        DisplayContainer displayContainer;
        // Without a selected endpoint, the What's Next pane is used when that tab is current,
        // otherwise the manifest pane.
        AddressDO oSelectedEndpoint = ManifestTable.getInstance().getSelectedEndPt();
        if (oSelectedEndpoint == null) {
            if (TabScreen.getInstance().isCurrentTabWhatsNext()){
            	displayContainer = WhatsNextPane.getInstance();
            } else {
            	displayContainer = ManifestPane.getInstance();// Take us back to the Manifest Screen.
            }
        } else {
            boolean isNewStop = oSelectedEndpoint.isVirgin();
            ManifestUnitOfWorkDO oMUW = MUW_RecordManager.getInstance().getMUW(oSelectedEndpoint.getMUWkey());
            
            boolean forceManifestDetailsView = MainAnchorPoint.getAnchor().getConfigData().getLogonResponse()
                    .isForceManifestDetailsView();

            // A new (isVirgin) stop of a trip opens ManifestItemDetailsPane(true) when the logon
            // response forces the details view; every other case falls back to the same What's
            // Next or manifest choice.
            if (oMUW.isTrip() && isNewStop && forceManifestDetailsView) {
				displayContainer = new ManifestItemDetailsPane(true);
			}else{
				if (TabScreen.getInstance().isCurrentTabWhatsNext()){
					displayContainer = WhatsNextPane.getInstance();
				} else {
					displayContainer = ManifestPane.getInstance();// Take us back to the Manifest Screen.
				}
			}
        }
		return displayContainer;
	}
    
    @Override
	public String getTitle(){
        return "Departure Data";
    }

    /**
     * Button 0 is Send and button 4 is Back or Cancel; actionPerformed routes any button other
     * than 0 and 2 to the back/cancel path.
     */
    public class DepartureLeftContainer extends LeftContainer {
        @Override
        public void build() {
            resetButtons();

            // Left container button & top container text field
            getButton0().setText(ButtonText.send());
            getButton0().setDefaultAttributes();
            if (m_PromptPane != null) {
    	        getButton4().setText(ButtonText.back());
    	        getButton4().setDefaultAttributes();
            } else {
    	        getButton4().setText(ButtonText.cancel());
    	        getButton4().setDefaultAttributes();
                // Cancel is shown greyed out when the notify demand setting is on and the MUW's
                // return code equals 80200; this block applies the greyed styling only.
                if(MainAnchorPoint.getAnchor().getConfigData()
                        .isNotifyRMDPDemandEnabled() && m_MUW.getReturnCode() == 80200){
                    getButton4().setGreyedOutBtnAttributes();                    
                }
               
            }
        }
    }
    
    /**
     * Each build removes all components and recreates every field it shows from the MUW's current
     * values, so text typed before a rebuild is replaced.
     */
    public class DepartureCentralContainer extends CentralContainer {
        @Override
        public void build() {
	        m_logger.f(this, "m_centralContainer created");
	        removeAll();
            
            // Fare, attendants, guests and service animals are not prompted here for multi-fare V3
            if (!m_MUW.isMultiFareV3()) {
	            // FARE
                // no fare is asked for a noshow
                if (!m_MUW.isMultiFareV2() && m_MUW.getEventKind() != ManifestUnitOfWorkEvent.EVENT_KIND_NOSHOW) {
                    // Fare is asked only at an arrived endpoint that collects payment: the first
                    // endpoint (type 0) without deferral, or the second (type 1) with deferral.
                    boolean isArrived = (m_Endpoint.getStatus() == 1) ? true : false;
                    
                    boolean isPaymentDeferredToDropoff = m_MUW.isPaymentDeferredToDropoff();
                    if ((      ( ( m_Endpoint.isEndPointType(1) ) && ( isPaymentDeferredToDropoff  == true ) )
                            || ( ( m_Endpoint.isEndPointType(0) ) && ( isPaymentDeferredToDropoff == false ) )
                       ) 
                       && ( isArrived ) ) {

	                    m_FareAmtField = new MediumTextField("Fare Amount",
	    						m_MUW.getPaymentAmountAsDisplayableDollars(),5,6);

                        // With fare alteration restricted, the field is shown but cannot be edited
                        // or focused; the attendant, guest and animal entries follow the same
                        // rule.
                        if(MainAnchorPoint.getAnchor().getConfigData().getLogonResponse().isFareAlterationRestricted()) {
                            m_FareAmtField.setEditable(false);
                            m_FareAmtField.setFocusable(false);
                        }   
                        addComponent(UsefulTools.createPair(ButtonText.fare(), m_FareAmtField));
	                }
	            }

                // Attendants, Guests and Svc Animal prompts are shown only when the MUW asks for them.
                boolean promptForGstAttAnimals = m_MUW.promptForGstAttAnimals();
                // ATTENDANTS
                if( promptForGstAttAnimals == true || m_MUW.isMultiFareV3()) {	            
	                // Counts are asked only at an arrived first endpoint (type 0) that is not a
	                // no-show, and values above 99 are shown as 99.
	                if (m_Endpoint.isEndPointType(0) && m_Endpoint.getStatus() == 1 
	                && m_MUW.getEventKind() != ManifestUnitOfWorkEvent.EVENT_KIND_NOSHOW) {
	                    int iAttendantNo = m_MUW.getNumAttendants();
	                    if (iAttendantNo > 99) {
	                        iAttendantNo = 99;
	                    }
	    
	                    m_AttendantsTextField = new MediumTextField("Attendants", Integer.toString(iAttendantNo), 2, 2);
	                    
                        if(MainAnchorPoint.getAnchor().getConfigData().getLogonResponse().isFareAlterationRestricted()) {
                            m_AttendantsTextField.setEditable(false);
                            m_AttendantsTextField.setFocusable(false);
                        }   
	                    addComponent(UsefulTools.createPair("Attendants", m_AttendantsTextField));
	                }
                } else {
                	m_AttendantsTextField = null;
                }
                
                // GUESTS
	            if( promptForGstAttAnimals == true || m_MUW.isMultiFareV3()) { 
	                if (m_Endpoint.isEndPointType(0) && m_Endpoint.getStatus() == 1
	                && m_MUW.getEventKind() != ManifestUnitOfWorkEvent.EVENT_KIND_NOSHOW) {
	                    int iGuestNo = m_MUW.getNumGuests();
	                    if (iGuestNo > 99) {
	                        iGuestNo = 99;
	                    }
	                    m_GuestsTextField = new MediumTextField("Guests", Integer.toString(iGuestNo), 2, 2);
	                    
                        if(MainAnchorPoint.getAnchor().getConfigData().getLogonResponse().isFareAlterationRestricted()) {
                            m_GuestsTextField.setEditable(false);
                            m_GuestsTextField.setFocusable(false);
                        }   
	                    addComponent(UsefulTools.createPair("Guests", m_GuestsTextField));
	                }
                } else {
                	m_GuestsTextField = null;
                }
                // SERVICE ANIMALS
	            if( promptForGstAttAnimals == true || m_MUW.isMultiFareV3()) {	            
	                if (m_Endpoint.isEndPointType(0) 
	                		&& m_Endpoint.getStatus() == 1
	                		&& m_MUW.getEventKind() != ManifestUnitOfWorkEvent.EVENT_KIND_NOSHOW) {
	                    m_SvcAnimalCheckBox = new MediumFontCheckBox(ButtonText.animal(), 1);

	                    int iNumSvcAnimal = m_MUW.getNumSvcAnimals();
	                    // The box starts checked only if the MUW flags animals as present and its
	                    // count is above 0.
	                    boolean isNumSvcAnimalsPresent = (m_MUW.isNumSvcAnimalsPresent() && iNumSvcAnimal > 0) ? true : false;
	                    m_SvcAnimalCheckBox.setSelected(isNumSvcAnimalsPresent);
                        if(MainAnchorPoint.getAnchor().getConfigData().getLogonResponse().isFareAlterationRestricted()) {
                            m_SvcAnimalCheckBox.setFocusable(false);
                            m_SvcAnimalCheckBox.setEnabled(false);
                        }   
                        addComponent(m_SvcAnimalCheckBox);
	                }
                } else {
                	m_SvcAnimalCheckBox = null;
                }
            }
            
            // ODOMETER
			if (! m_MUW.promptForOdometer()) {
			    m_OdometerTextField = null;
			}else{
			    // Show Odometer input field - default value is the current odometer
			    MediumTextField tmpOdoTextField = null;
			    try {
	    			// The two constructor calls differ only in the last argument, 2 when the
	    			// anchor truncates the odometer and 8 otherwise; both prefill the current
	    			// odometer.
	    			if ( MainAnchorPoint.getAnchor().isTruncateOdometer() ) {
	    				tmpOdoTextField = 
	                    new MediumTextField("Odometer", GPSManager.getInstance().getCurrentOdometerStr(), 7, 2);
	    			}else{
	                    tmpOdoTextField = 
	                    new MediumTextField("Odometer", GPSManager.getInstance().getCurrentOdometerStr(), 7, 8);
	    			}
	    			m_OdometerTextField = tmpOdoTextField;
			    } catch (Exception e) {
			        m_logger.w(this, "createCentralPanel - adding GP\n"
			                + UsefulTools.getExceptionStackTrace(e));
			    }
			    // device property flag for kilometres
			    if ((MainAnchorPoint.getAnchor().getConfigData().getDeviceProperties() & 0x1000L) == 0x1000L) {
			        addComponent(UsefulTools.createPair(LabelsText.odometerKM(), tmpOdoTextField));
			    } else {
			        addComponent(UsefulTools.createPair(LabelsText.odometerMiles(), tmpOdoTextField));
			    }
			}
            
	        setScrollableY(true);
            // The summary of completed prompts goes below the fields, and the pane scrolls
            // vertically to reach it.
            if (m_MUW.getCompletedPromptListItems() != null) 
            {
	        	addComponent(getDepartureSummaryTextArea(m_MUW.getCompletedPromptListItems()));
            } 
        }
    }
}

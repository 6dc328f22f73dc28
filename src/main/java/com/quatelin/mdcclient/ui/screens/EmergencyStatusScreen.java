package com.quatelin.mdcclient.ui.screens;

import com.quatelin.mdcclient.anchor.MainAnchorPoint;
import com.quatelin.mdcclient.debug.RMLogger;
import com.quatelin.mdcclient.gps.process.GPSManager;
import com.quatelin.mdcclient.lib.objects.WirelessClientException;
import com.quatelin.mdcclient.lib.resources.ButtonText;
import com.quatelin.mdcclient.lib.resources.CommandsText;
import com.quatelin.mdcclient.lib.resources.TitlesText;
import com.quatelin.mdcclient.permanentstorage.ConfigData;
import com.quatelin.mdcclient.protocol.messages.DriverActionMessage;
import com.quatelin.mdcclient.protocol.messages.MessageFormatter;
import com.quatelin.mdcclient.protocol.sections.DriverActionInfo;
import com.quatelin.mdcclient.protocol.sections.EventTimeInfo;
import com.quatelin.mdcclient.protocol.sections.GPSInfo;
import com.quatelin.mdcclient.protocol.sections.HeaderInfo;
import com.quatelin.mdcclient.ui.components.buttons.MediumFontButton;
import com.quatelin.mdcclient.ui.components.labels.MediumFontLabel;
import com.sun.lwuit.Command;
import com.sun.lwuit.Container;
import com.sun.lwuit.Dialog;
import com.sun.lwuit.Form;
import com.sun.lwuit.events.ActionEvent;
import com.sun.lwuit.events.ActionListener;
import com.sun.lwuit.layouts.BorderLayout;

import java.util.Date;

/**
 *  The Emergency status screen.
 *  
 *  Puts the client into emergency mode when shown and takes it out of
 *  emergency mode when the end button is pressed.
 *
 */
public class EmergencyStatusScreen extends Form implements ActionListener {

    //Private variables to match the constructor parameters
    private MainAnchorPoint m_AnchorPt;
    private Form m_ParentScr;
    
    private Command m_EndCommand;
   
    //The end button
    private MediumFontButton m_EndBtn;
    

    /**
     * Constructing this screen has side effects: it shows itself, queues an emergency-on message
     * and changes the GPS timer interval, all before the constructor returns.
     */
    public EmergencyStatusScreen(MainAnchorPoint anchor, Form parentScr){
        super();

        m_AnchorPt = anchor;
        m_ParentScr = parentScr;

        //Initialize our end command
        m_EndCommand = new Command(CommandsText.end(), 1);
        this.addCommand(m_EndCommand);

        //Initialize our end button
        m_EndBtn = new MediumFontButton(ButtonText.end());        
        // Only this button leads to endPressed; the form's own command listener ignores every
        // event, including the end command.
        m_EndBtn.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                endPressed();                
            }			
        });

        //Add the buttons to our screen
        addButtons();

        this.addCommandListener(this);
	
        //Set the title
        this.setTitle(TitlesText.emergency());
        // The screen is shown before the message is built, so it stays up even when queueing
        // fails.
        this.show();
	
        //Turn emergency mode ON
        enterEmergencyMode(true);
    }

    
    /**
    * Add all the buttons to the screen
    **/
    private void addButtons(){
        //Extra empty labels push the button down the screen
        for (int i=0; i<10; ++i){
            this.addComponent(new MediumFontLabel("",1));
        }
		
        //Now add the buttons
        this.addComponent(arrangeButtons());
    }

	
    /**
    *  Arrange the buttons on the screen
    *
    *  @return A container with the buttons in a border layout
    **/
    private Container arrangeButtons(){
        Container ret = new Container(new BorderLayout());
        ret.addComponent(BorderLayout.CENTER, m_EndBtn);

        return ret;
    }

 
    public void actionPerformed(ActionEvent ev) {
	//Don't need to implement this
    }

	
    /**
    * The end button was pressed
    **/
    private void endPressed(){
        //Exit emergency mode
        if ((RMLogger.DEBUG_FLAG & RMLogger.DEBUG_CAT_UI) == 4096L){
            // 0x1000L is 4096L, so this test holds exactly when that debug bit is set; the other
            // flag checks follow the same pattern.
            RMLogger.logOutput(this.getClass().getSimpleName(), "Processing end command.",  RMLogger.DEBUG_CAT_UI);
        }
        
        // Failures inside enterEmergencyMode are logged and shown to the user, and the parent
        // screen is shown even if the emergency-off message was never queued.
        enterEmergencyMode(false);
	
        //Go back to the parent screen
        m_ParentScr.show();
    }

    
    /**
    * Puts the client into or out of EmergencyMode based on The bool value.
    * True = we are entering Emergency Mode.
    * False = we are exiting Emergency Mode
    *
    * @param turnEmergencyOn Boolean representing Emergency mode state
    **/
    private void enterEmergencyMode(boolean turnEmergencyOn){
        if ((RMLogger.DEBUG_FLAG & RMLogger.DEBUG_CAT_INFO) == 2L){
            RMLogger.logOutput(this.getClass().getSimpleName(), "Turning Emergency mode on: " + turnEmergencyOn, RMLogger.DEBUG_CAT_INFO);
        }
        
        // Only WirelessClientException is caught here; any other exception reaches the caller.
        try {
            DriverActionInfo driverActionInfo;
            EventTimeInfo oEventTimeInfo = new EventTimeInfo(new Date(), "0");
            ConfigData oConfig = m_AnchorPt.getConfigData();
            HeaderInfo oHeaderInfo = new HeaderInfo(oConfig.getDeviceID(), MessageFormatter.DRIVERACTIONMSG, MessageFormatter.getNextMessageTag(), true, m_AnchorPt);
            // A null fix does not stop the message; it is built with whatever getLatestGPS
            // returned, and only the log line differs.
            GPSInfo oGPS = GPSManager.getLatestGPS(m_AnchorPt);
            
            if (oGPS != null){    
                if ((RMLogger.DEBUG_FLAG & RMLogger.DEBUG_CAT_GPS) == 512L) {
                    RMLogger.logOutput(this.getClass().getSimpleName(), "enterEmergencyMode - gpsInfo: " + oGPS.toString(), RMLogger.DEBUG_CAT_GPS);
                }    
            } else if ((RMLogger.DEBUG_FLAG & RMLogger.DEBUG_CAT_GPS) == 512L) {
                RMLogger.logOutput(this.getClass().getSimpleName(), "enterEmergencyMode - gpsInfo is null", RMLogger.DEBUG_CAT_GPS);
            }
            // The GPS timer is changed before the message is queued, so a queueing failure still
            // leaves the new interval in place.
            if (turnEmergencyOn){
                //Build a driver action info object
                driverActionInfo = new DriverActionInfo(DriverActionInfo.ACTION_TYPE_START_EMERGENCY, 0, "911");
                
                // Switch to the fast GPS interval
                GPSManager.getInstance(m_AnchorPt).resetGPSTimerTask(2L);
            }
            else{
                //Build a driver action info object
                driverActionInfo = new DriverActionInfo(DriverActionInfo.ACTION_TYPE_END_EMERGENCY, 0, "");
                
                // Set GPS timer back to configured interval
                GPSManager.getInstance(m_AnchorPt).resetGPSTimerTask(oConfig.getGPSInterval());
            }

            if ((RMLogger.DEBUG_FLAG & RMLogger.DEBUG_CAT_INFO) == 2L){
                RMLogger.logOutput(this.getClass().getSimpleName(), "Creating DriverActionMessage.", RMLogger.DEBUG_CAT_INFO);
            }

            //Initialize our drive action message
            DriverActionMessage driverActionMsg = new DriverActionMessage(oHeaderInfo, oEventTimeInfo, driverActionInfo, oGPS);
            if ((RMLogger.DEBUG_FLAG & RMLogger.DEBUG_CAT_MSG_OUTGOING) == 2048L) {
                RMLogger.logOutput(this.getClass().getSimpleName(), "Queuing message to send.", RMLogger.DEBUG_CAT_MSG_OUTGOING);
            }

            //If we can't queue it, then we've got a problem
            if (!m_AnchorPt.getOutboundMsgMgr().enqueueOutboundMsg(driverActionMsg, false)){
                // This turns a refused enqueue into the catch below, which logs and tells the
                // user, but not the caller.
                throw new WirelessClientException("Unable to queue outbound message.");
            }            
        } catch (WirelessClientException e) {
            //The user will just have to try again later...
            if ((RMLogger.DEBUG_FLAG & RMLogger.DEBUG_CAT_WARN) == 4L){
                RMLogger.logOutput(this.getClass().getSimpleName(), "Caught WirelessClientException processing Send command - " + e.toString(), RMLogger.DEBUG_CAT_WARN);
            }
            Dialog.show(TitlesText.emergency(), e.getMessage(), "OK", null);
        }
    }
}

/*
 * Turns a driver's arrive, no-show, depart or perform action on one stop of a muw into either an
 * outbound arrive message or the next screen to show. Each handler first checks that the stored
 * muw was passed in, then works on a copy built from the anchor and that muw, so the stored record
 * changes only when the copy is later handed to addMUW. doArrive, when the stop has no arrive
 * prompts, and doAutoArriveForHHV build the same arrive message: stop status 1, circle flag,
 * latest GPS, any auto-arrive time saved on the stored muw, and the current time. doDepart and
 * doPerform set event kind 2 on the copy and only pick the pane that continues the flow. State is
 * shared through the MainAnchorPoint singleton, MUW_RecordManager and the anchor's auto-depart
 * list.
 */
package com.quatelin.mdcclient.lib.objects;

import com.quatelin.mdcclient.anchor.MainAnchorPoint;
import com.quatelin.mdcclient.debug.RMLogger;
import com.quatelin.mdcclient.gps.analysis.AutoArriveDepartAnalyzer;
import com.quatelin.mdcclient.gps.analysis.AutoDepartItem;
import com.quatelin.mdcclient.gps.process.GPSManager;
import com.quatelin.mdcclient.lib.resources.AlertsText;
import com.quatelin.mdcclient.lib.resources.StringsText;
import com.quatelin.mdcclient.lib.utils.AppClock;
import com.quatelin.mdcclient.lib.utils.MathFunctions;
import com.quatelin.mdcclient.lib.utils.UsefulTools;
import com.quatelin.mdcclient.protocol.messages.ManifestActionMessage;
import com.quatelin.mdcclient.protocol.messages.MessageFormatter;
import com.quatelin.mdcclient.protocol.sections.EventTimeInfo;
import com.quatelin.mdcclient.protocol.sections.GPSInfo;
import com.quatelin.mdcclient.protocol.sections.HeaderInfo;
import com.quatelin.mdcclient.protocol.sections.LogonResponseInfo;
import com.quatelin.mdcclient.protocol.sections.ManifestUnitOfWorkEvent;
import com.quatelin.mdcclient.ui.UIController;
import com.quatelin.mdcclient.ui.components.containers.DisplayContainer;
import com.quatelin.mdcclient.ui.components.containers.panes.DeparturePane;
import com.quatelin.mdcclient.ui.components.containers.panes.ManifestPane;
import com.quatelin.mdcclient.ui.components.containers.panes.MultiFarePaneV2;
import com.quatelin.mdcclient.ui.components.containers.panes.MultiFarePaneV3;
import com.quatelin.mdcclient.ui.components.containers.panes.NoShowReasonPane;
import com.quatelin.mdcclient.ui.components.containers.panes.PaymentTypePane;
import com.quatelin.mdcclient.ui.components.containers.panes.PromptPane;
import com.quatelin.mdcclient.ui.components.containers.panes.RouteStatusPane;

import java.util.Date;

/**
 * Holds only static handlers; an instance is created in doAutoArriveForHHV and is used only as the
 * source object for its log calls.
 */
public class ManifestActionHandler {

    /**
     * Handle the arrive button press, whether it be for manifest or address panes.
     */
    public static DisplayContainer doArrive(AddressDO address, ManifestUnitOfWorkDO muowdo) {
        // The anchor supplies config data, the outbound message manager, clock sync state and the
        // auto-depart list used below.
        MainAnchorPoint anchor = MainAnchorPoint.getAnchor();
        RMLogger logger = RMLogger.getInstance();

        // Validate the muw. If it's not there, add the data to the logs
        // and display an error message.
        if (muowdo == null) {
            // With no muw, the ids for the log come from the address itself, since the muw record
            // could not be found.
            int muwId = address.getMUWID();
            int muwKey = address.getMUWkey();
            logger.e(ManifestActionHandler.class, "Error while processing Arrive - Unable "
                + "to find muwId " + muwId + " with key: " + muwKey + " in data-store.");
            // The error dialog is shown and null is returned instead of a pane, so no message is
            // built and nothing is stored.
            UIController.getInstance().showException(AlertsText.error(),
                String.format(StringsText.muwMissingArrive(), address.getMUWID()));
            return null;
        }
        
        // Create a copy of the muw.
        ManifestUnitOfWorkDO updatemuwDO = new ManifestUnitOfWorkDO(
            anchor, muowdo);
        // The stop is taken from the copy, not from the address argument: a pickup maps to address
        // one, anything else to address two. Status 1 is set on the copy only, so the stored muw
        // keeps its old status until addMUW runs.
        AddressDO stopDO = null;
        if (address.isPickup()) {
            stopDO = updatemuwDO.getAddressOneDO();
            stopDO.setStatus(1);
        }
        else {
            stopDO = updatemuwDO.getAddressTwoDO();
            stopDO.setStatus(1);
        }

        // This check runs after the status change, but an early return here discards the copy, so
        // nothing changes in the record manager.
        String deviceId = anchor.getConfigData().getDeviceID();
        if ((deviceId == null) || (deviceId.length() < 1)) {
            logger.e(ManifestActionHandler.class, "Error while processing"
                + " Arrive - deviceId is null; configData has not been initialized.");
            UIController.getInstance().showException(AlertsText.error(),
                    StringsText.configUninitializedArrive());
            return null;
        }
        
        // If no fare prompt data was received for this stop's arrive,
        // then assume that it's simply not used so create the arrive
        // message and launch the manifest pane as the user's next
        // navigation selection.
        String promptData = "";
        // The arrive prompt string for this stop decides the branch: null or empty sends the
        // arrive message at once, anything else moves to a prompt pane without sending.
        if (address.isPickup()) {
            promptData = updatemuwDO.getPickUpArrivePromptsString();
        }
        else {
            promptData = updatemuwDO.getDropoffArrivePromptsString();
        }
        if ((promptData == null) || (promptData.length() < 1)) {
            logger.i(ManifestActionHandler.class,
                "Fare prompts will not be displayed from doArrive");

            // Create the manifestUnitOfWorkEvent message
            ManifestUnitOfWorkEvent muwEventInfo = new ManifestUnitOfWorkEvent(
                updatemuwDO.m_MUWkind, updatemuwDO.getId(),
                1, "", "", "", "", "", "");
            // The second manifest line flag is true exactly when the stop is not a pickup, that is
            // for the dropoff.
            muwEventInfo.setPertainsToSecondManifestLine(!address.isPickup());

            // Add in the GPS data
            GPSInfo gpsInfo = GPSManager.getLatestGPS();
            // gpsInfo may be null; it is still passed to the radius check and into the message, so
            // both must accept a missing fix.
            if (gpsInfo != null) {
                String gpsString = gpsInfo.toString();
                logger.g(ManifestActionHandler.class, "executePressed"
                    + " - gpsInfo: " + gpsString);
            }
            else {
                logger.g(ManifestActionHandler.class, "executePressed - gpsInfo is null");
            }

            // An arrive event always reports payment as not deferred; deferral is decided only in
            // doDepart.
            muwEventInfo.setPaymentDeferredToDropoff(false);
            // The inside/outside test runs only when the stop has a non-empty radius string;
            // otherwise neither circle flag is set on the event.
            if (address.getRadius() != null  &&
                address.getRadius().length() > 0) {
                // 0 = inside the circle, 1 = outside the circle, anything else = unknown
                int inOut = MathFunctions.isCurrentLocatonWithInRadiusDestination(gpsInfo,address.getLatitude(), address.getLongitude(), address.getRadius());
                // Only results 0 and 1 set a flag; any other value, for example when no position
                // is available, just logs and leaves the event unflagged.
                switch (inOut) {
                    case 0:
                        logger.f(ManifestActionHandler.class, "Button pressed within the circle.");
                        muwEventInfo.setEventOccuredInsideCircle();
                        break;
                    case 1:
                        logger.f(ManifestActionHandler.class, "Button pressed outside the circle.");
                        muwEventInfo.setEventOccuredOutsideCircle();
                        break;
                    default:
                        logger.f(ManifestActionHandler.class, "Don't know if the button was"
                        + " pressed inside or outside the circle.");
                    }
            }
            
            EventTimeInfo autoArriveEvent = null;
            try {
                // The auto-arrive time is read from the stored muw in MUW_RecordManager, looked up
                // by the stop's muw key, not from the copy. Endpoint type 0 reads address one and
                // any other type reads address two. Any exception thrown during the lookup is
                // logged with its stack trace and leaves autoArriveEvent null.
                if (anchor.getConfigData().getLogonResponse().isAutoArriveEnabled() 
                    || anchor.isFleetAutoArriveDepartEnabled()) {
                    // Take the auto arrive event from the stored muw that owns the stop.
                    if (stopDO.getEndPointType() == 0) {
                        // if the stop is the pickup (m_addressOne) get the auto arrive event from addressOneDO
                        autoArriveEvent = MUW_RecordManager.getInstance().getMUW(stopDO.getMUWkey()).getAddressOneDO().getAutoArriveEvent();
                    }
                    else {
                        // if the stop is the dropoff (m_addressTwo) get the auto arrive event from addressTwoDO
                        autoArriveEvent = MUW_RecordManager.getInstance().getMUW(stopDO.getMUWkey()).getAddressTwoDO().getAutoArriveEvent();
                    } 
                }
            }
            catch (Exception e) {
                String muowDOString = updatemuwDO.toString();
                String stackTrace = UsefulTools.getExceptionStackTrace(e);
                logger.g(ManifestActionHandler.class, "Auto arrive was never set for muw: " + muowDOString + "\n" + stackTrace);
            }
            // A missing auto-arrive time is replaced by an empty EventTimeInfo, so the message
            // always has this section. The extra log appears only when either auto-arrive setting
            // is on, because then a saved time was expected.
            if (autoArriveEvent == null) {
                if (anchor.getConfigData().getLogonResponse().isAutoArriveEnabled() || anchor.isFleetAutoArriveDepartEnabled()) {
                    String stopDOString = address.toLogString();
                    logger.i(ManifestActionHandler.class, "Arrive is pressed for stop: " + stopDOString + " but there is no auto arrive event saved for the stop.");
                }
                autoArriveEvent = new EventTimeInfo();
            }
            else {
                String autoArriveEventString = autoArriveEvent.toString();
                logger.f(ManifestActionHandler.class, "Auto arrive event to be sent with Arrive: " + autoArriveEventString);
            }
            EventTimeInfo eventTime = null;
            
            // For a copy whose event kind is 2, and only with fleet auto arrive/depart enabled,
            // the stop gets a radius check against a fresh GPS reading and is added to the
            // anchor's auto-depart list together with the copy.
            if (updatemuwDO.getEventKind() == 2) {
                logger.i(ManifestActionHandler.class, "Send -- Depart is event kind depart");

                if (anchor.isFleetAutoArriveDepartEnabled()) {
                    String commonName = stopDO.getCommonName();
                    logger.i(ManifestActionHandler.class, "Saving enpoint of para trip for auto depart with common name: " + commonName);
                    AutoArriveDepartAnalyzer.radiusCheck(stopDO, GPSManager.getLatestGPS());
                    anchor.getAutoDepartList().add(new AutoDepartItem(updatemuwDO, stopDO));
                }
            }

            // Create the date/time of the arrival real time (or adjusted)
            if (anchor.isTimeSynchronizedWithServer()) {
               // When the clock is synchronized with the server, the event time comes from
               // AppClock's adjusted milliseconds; otherwise it is the device's own time.
               Date currentAdjustedTime = new Date(AppClock.getCurrentMiliseconds());
               eventTime = new EventTimeInfo(currentAdjustedTime, "");
            } else {
               eventTime = new EventTimeInfo(new Date(), "");
            }

            // The header takes the device id, the fixed value 4, a new tag from MessageFormatter
            // and true. Each call to getNextMessageTag uses up a tag, so every message gets its
            // own.
            ManifestActionMessage manifestActionMessage = new ManifestActionMessage(new HeaderInfo(
                deviceId, 4,
                MessageFormatter.getNextMessageTag(), true), eventTime, autoArriveEvent,
                muwEventInfo, gpsInfo);

            // An enqueue failure is only logged, and updatemuwDO is then not stored.
            try {
                anchor.getOutboundMsgMgr().enqueueOutboundMsg(manifestActionMessage, false);
                MUW_RecordManager.getInstance().addMUW(updatemuwDO);
            }
            catch (WirelessClientException e) {
                logger.e(ManifestActionHandler.class, "WirelessClientExcpetion occurred "
                    + "when sending manifest message.");
            }

            // The manifest pane is returned whether or not the enqueue succeeded.
            return ManifestPane.getInstance();
        }
        
        else {
            // Show the arrive fare prompts for this stop.
            if (address.isPickup()) {
                // This branch is reached only when the prompt string read above was non-empty, so
                // the same getter is checked again before the pane is built.
                if (!updatemuwDO.getPickUpArrivePromptsString().equals("")) {

                    logger.i(ManifestActionHandler.class,
                        "Fair prompts are about to be displayed from doArrive");

                    // Event kind 1 is set on the copy before it goes to PromptPane, so that pane
                    // carries the arrive rather than a depart.
                    updatemuwDO.setEventKind(1);
                    return new PromptPane(updatemuwDO, updatemuwDO
                        .getPickUpArrivePromptsString(), address);
                }
            }
            else {
                if (!updatemuwDO.getDropoffArrivePromptsString().equals("")) {
                    logger.i(ManifestActionHandler.class,
                        "Fair prompts are about to be displayed from doArrive");
                    updatemuwDO.setEventKind(1);
                    return new PromptPane(updatemuwDO, updatemuwDO
                        .getDropoffArrivePromptsString(), address);
                }
            }
            // Fallback when the prompt check finds an empty string: the departure pane gets the
            // copy with its stop status already set to 1.
            return new DeparturePane(updatemuwDO, address);
        }
    }
    
    /**
     * Only validates and copies the muw, then hands it to the no-show reason pane; no message is
     * built here. Unlike the other handlers, a missing muw only logs and shows no error dialog.
     */
    public static DisplayContainer doNoShow(AddressDO address, ManifestUnitOfWorkDO muowdo) {
        MainAnchorPoint anchor = MainAnchorPoint.getAnchor();
        RMLogger logger = RMLogger.getInstance();
        // The log text is a fixed tag marking entry into this handler.
        logger.i(ManifestActionHandler.class, "doNowShow");
        if (muowdo == null) {
            int muwId = address.getMUWID();
            int muwKey = address.getMUWkey();
            logger.e(ManifestActionHandler.class, "Error while processing Noshow"
                + " - Unable to find muwId "+ muwId +" with key: "+ muwKey +" in data-store.");
            return null;
        }

        // Create a copy of the muw.
        ManifestUnitOfWorkDO updatemuwDO = new ManifestUnitOfWorkDO(
            anchor, muowdo);

        // The copy lets the reason pane change the muw without touching the stored record.
        return new NoShowReasonPane(
            updatemuwDO, address);
    }
    
    /**
     * Builds the arrive message for a stop without showing any fare prompts,
     * and either sends it right away or stores it on the returned muw.
     * 
     * @param muowdo - the muw of the stop
     * @param address - the stop being arrived
     * @param sendImmediately - send the message now instead of storing it on the muw
     * @return - the updated muw, or null when there is no muw or a configuration error.
     */
    public static ManifestUnitOfWorkDO doAutoArriveForHHV(ManifestUnitOfWorkDO muowdo,
                                             AddressDO address, 
                                             boolean sendImmediately) {

        // The copy is made here before the null check, unlike in doArrive, where it is made after
        // the check.
        MainAnchorPoint anchor = MainAnchorPoint.getAnchor();
        // Create a copy of the muw.
        ManifestUnitOfWorkDO updatemuwDO = new ManifestUnitOfWorkDO(
                anchor, muowdo);
        
        RMLogger logger = RMLogger.getInstance();
        // The handler object replaces ManifestActionHandler.class as the log source for every log
        // call in this method.
        ManifestActionHandler handler = new ManifestActionHandler();
        // Validate the muw. If it's not there, add the data to the logs
        // and display an error message.
        if (muowdo == null) {
            int muwId = address.getMUWID();
            int muwKey = address.getMUWkey();
            logger.e(handler, "Error while processing Arrive - Unable "
                + "to find muwId " + muwId + " with key: " + muwKey + " in data-store.");
            UIController.getInstance().showException(AlertsText.error(),
                String.format(StringsText.muwMissingArrive(), address.getMUWID()));
            return null;
        }

        // The device id is needed for the message header; when it is missing, the error dialog is
        // shown and null returned before any stop status is set.
        String deviceId = anchor.getConfigData().getDeviceID();
        if ((deviceId == null) || (deviceId.length() < 1)) {
            logger.e(handler, "Error while processing"
                + " Arrive - deviceId is null; configData has not been initialized.");
            UIController.getInstance().showException(AlertsText.error(),
                    StringsText.configUninitializedArrive());
            return null;
        }
        
        // Same stop choice as doArrive: address one for a pickup, address two otherwise, with
        // status 1 set only on the copy.
        AddressDO stopDO = null;
        if (address.isPickup()) {
            stopDO = updatemuwDO.getAddressOneDO();
            stopDO.setStatus(1);
        }
        else {
            stopDO = updatemuwDO.getAddressTwoDO();
            stopDO.setStatus(1);
        }
        
        // No prompt pane is ever offered on this path; the arrive message is always built
        // directly.
        logger.i(handler, "Fare prompts will not be displayed from doArrive");
        
        // Create the manifestUnitOfWorkEvent message
        ManifestUnitOfWorkEvent muwEventInfo = new ManifestUnitOfWorkEvent(
            updatemuwDO.m_MUWkind, updatemuwDO.getId(),
            1, "", "", "", "", "", "");
        muwEventInfo.setPertainsToSecondManifestLine(!address.isPickup());

        // Add in the GPS data
        GPSInfo gpsInfo = GPSManager.getLatestGPS();
        if (gpsInfo != null) {
            String gpsString = gpsInfo.toString();
            logger.g(handler, "executePressed"
                + " - gpsInfo: " + gpsString);
        }
        else {
            logger.g(handler, "executePressed - gpsInfo is null");
        }

        muwEventInfo.setPaymentDeferredToDropoff(false);
        if (address.getRadius() != null  &&
            address.getRadius().length() > 0) {
            // 0 = inside the circle, 1 = outside the circle, anything else = unknown
            int inOut = MathFunctions.isCurrentLocatonWithInRadiusDestination(gpsInfo,address.getLatitude(), address.getLongitude(), address.getRadius());
            switch (inOut) {
                case 0:
                    logger.f(handler, "Button pressed within the circle.");
                    muwEventInfo.setEventOccuredInsideCircle();
                    break;
                case 1:
                    logger.f(handler, "Button pressed outside the circle.");
                    muwEventInfo.setEventOccuredOutsideCircle();
                    break;
                default:
                    logger.f(handler, "Don't know if the button was"
                    + " pressed inside or outside the circle.");
                }
        }
        
        // Same lookup as doArrive: the auto-arrive time comes from the stored muw by the stop's
        // key and endpoint type, and any failure leaves it null.
        EventTimeInfo autoArriveEvent = null;
        try {
            if (anchor.getConfigData().getLogonResponse().isAutoArriveEnabled() 
                || anchor.isFleetAutoArriveDepartEnabled()) {
                // Take the auto arrive event from the stored muw that owns the stop.
                if (stopDO.getEndPointType() == 0) {
                    // if the stop is the pickup (m_addressOne) get the auto arrive event from addressOneDO
                    autoArriveEvent = MUW_RecordManager.getInstance().getMUW(stopDO.getMUWkey()).getAddressOneDO().getAutoArriveEvent();
                }
                else {
                    // if the stop is the dropoff (m_addressTwo) get the auto arrive event from addressTwoDO
                    autoArriveEvent = MUW_RecordManager.getInstance().getMUW(stopDO.getMUWkey()).getAddressTwoDO().getAutoArriveEvent();
                } 
            }
        }
        catch (Exception e) {
            String muowDOString = updatemuwDO.toString();
            String stackTrace = UsefulTools.getExceptionStackTrace(e);
            logger.g(handler, "Auto arrive was never set for muw: " + muowDOString + "\n" + stackTrace);
        }
        if (autoArriveEvent == null) {
            if (anchor.getConfigData().getLogonResponse().isAutoArriveEnabled() || anchor.isFleetAutoArriveDepartEnabled()) {
                String stopDOString = address.toLogString();
                logger.i(handler, "Arrive is pressed for stop: " + stopDOString + " but there is no auto arrive event saved for the stop.");
            }
            autoArriveEvent = new EventTimeInfo();
        }
        else {
            String autoArriveEventString = autoArriveEvent.toString();
            logger.f(handler, "Auto arrive event to be sent with Arrive: " + autoArriveEventString);
        }
        // From here on the steps match doArrive's direct-send branch: the depart-kind auto-depart
        // registration, the event time and the message header.
        EventTimeInfo eventTime = null;
        
        if (updatemuwDO.getEventKind() == 2) {
            logger.i(handler, "Send -- Depart is event kind depart");

            if (anchor.isFleetAutoArriveDepartEnabled()) {
                String commonName = stopDO.getCommonName();
                logger.i(handler, "Saving enpoint of para trip for auto depart with common name: " + commonName);
                AutoArriveDepartAnalyzer.radiusCheck(stopDO, GPSManager.getLatestGPS());
                anchor.getAutoDepartList().add(new AutoDepartItem(updatemuwDO, stopDO));
            }
        }

        // Create the date/time of the arrival real time (or adjusted)
        if (anchor.isTimeSynchronizedWithServer()) {
           Date currentAdjustedTime = new Date(AppClock.getCurrentMiliseconds());
           eventTime = new EventTimeInfo(currentAdjustedTime, "");
        } else {
           eventTime = new EventTimeInfo(new Date(), "");
        }

        ManifestActionMessage manifestActionMessage = new ManifestActionMessage(new HeaderInfo(
            deviceId, 4,
            MessageFormatter.getNextMessageTag(), true), eventTime, autoArriveEvent,
            muwEventInfo, gpsInfo);

        // With sendImmediately the message is enqueued and the copy stored as in doArrive.
        // Otherwise the message is only attached to the copy with setStoredArrivalMessage, and the
        // copy is not added to MUW_RecordManager here, so the caller must keep and store it.
        if (sendImmediately) {
            try {
                anchor.getOutboundMsgMgr().enqueueOutboundMsg(manifestActionMessage, false);
                MUW_RecordManager.getInstance().addMUW(updatemuwDO);
            }
            catch (WirelessClientException e) {
                logger.e(handler, "WirelessClientExcpetion occurred "
                    + "when sending manifest message.");
            }
        }
        else {
            updatemuwDO.setStoredArrivalMessage(manifestActionMessage);
        }
        // Past the two validation checks, the copy is returned on every path, even when the
        // enqueue threw and the copy was not stored.
        return updatemuwDO;
    }

    /**
     * Handles the depart press and only chooses the next pane; no message is sent here. Every
     * pane-returning path first sets event kind 2 on the copy.
     */
    public static DisplayContainer doDepart(AddressDO address, ManifestUnitOfWorkDO muowdo) {
        
        MainAnchorPoint anchor = MainAnchorPoint.getAnchor();
        RMLogger logger = RMLogger.getInstance();
        
        // Validate the muw. If it's not there, add the data to the logs.
        if (muowdo == null) {
            int muwId = address.getMUWID();
            int muwKey = address.getMUWkey();
            logger.e(ManifestActionHandler.class, "Error while processing Depart"
                + " - Unable to find muwId "+ muwId +" with key: "+ muwKey +" in data-store.");
            return null;
        }

        // Create a copy of the muw.
        ManifestUnitOfWorkDO updatemuwDO = new ManifestUnitOfWorkDO(
            anchor, muowdo);

        // The logon response is required because its always-defer flag decides whether the fare is
        // taken at pickup or at dropoff.
        LogonResponseInfo logonResponseInfo = anchor.getConfigData().getLogonResponse();
        if (logonResponseInfo == null) {
            logger.e(ManifestActionHandler.class, "Error while processing Depart"
                + " - logonResponseInfo is null; configData has not been initialized.");
            UIController.getInstance().showException(AlertsText.manifestError(),
                    StringsText.configUninitializedDepart());
            return null;
        }

        // Endpoint type 0 is the pickup, matching the address-one lookup used in the arrive
        // handlers.
        if (address.isEndPointType(0)) {
            
            // The fare is taken at pickup only when neither the muw nor the logon response defers
            // it. The pane is chosen in this order: V2 gets MultiFarePaneV2; V3 gets a PromptPane
            // when expected-fare editing is on and the pickup depart prompts are not exactly "",
            // otherwise MultiFarePaneV3; any other muw gets PaymentTypePane.
            if (!updatemuwDO.isPaymentDeferredToDropoff() && !logonResponseInfo.isFareAlwaysDeferredToDropOffDeparture()) {
                logger.f(ManifestActionHandler.class, "TODO  payment type list form");
                updatemuwDO.setEventKind(2);
                
                
                if (updatemuwDO.isMultiFareV2()) {
                    return new MultiFarePaneV2(updatemuwDO, address);
                }else if (updatemuwDO.isMultiFareV3()) {
                    if (MainAnchorPoint.getAnchor().getConfigData().isEditExpectedFareEnabled() && !"".equals(updatemuwDO.getPickUpDepartPromptsString())) {
                        return new  PromptPane(updatemuwDO, updatemuwDO.getPickUpDepartPromptsString(), address);
                    }
                    else {
                        return new MultiFarePaneV3(address, updatemuwDO);
                    }
                }
                else {
                    return new PaymentTypePane(address, updatemuwDO);
                }
            } else {
                // Either flag defers the fare. For example, global true and muw false still makes
                // the copy's flag true, so a later dropoff depart on this copy takes the
                // isPaymentDeferredToDropoff branch below.
                boolean muwFlag = updatemuwDO.isPaymentDeferredToDropoff();
                boolean globalFlag = logonResponseInfo.isFareAlwaysDeferredToDropOffDeparture();
                logger.f(ManifestActionHandler.class,
                               "MUW Payment is deferred to dropoff.  (thisMUW=" + muwFlag + ", allMUWs=" + globalFlag + ").");
                updatemuwDO.setPaymentDeferredToDropoff(true);
                // Pickup depart prompts are shown only when both the protocol string and the
                // prompt string are non-null and non-empty; otherwise the departure pane follows.
                if (updatemuwDO.getProtocolString() != null &&  updatemuwDO.getProtocolString().length() > 0 && updatemuwDO.getPickUpDepartPromptsString() != null && updatemuwDO.getPickUpDepartPromptsString().length() > 0) {
                    logger.i(ManifestActionHandler.class, "Fare prompts are about to be displayed from doDepart (pickup)");
                    updatemuwDO.setEventKind(2);
                    return new PromptPane(updatemuwDO, updatemuwDO.getPickUpDepartPromptsString(), address); 
                } else {
                    logger.i(ManifestActionHandler.class, "Fare prompts will not be displayed from doDepart (pickup)");
                    updatemuwDO.setEventKind(2);
                    return new DeparturePane(updatemuwDO, address);
                }
            }
        }
        
        // Endpoint type 1 is the dropoff; here the fare is collected only when it was deferred
        // from the pickup.
        if (address.isEndPointType(1)) {
            // Same fare-pane choice as the pickup case, but the V3 prompt test uses the dropoff
            // depart prompts.
            if (updatemuwDO.isPaymentDeferredToDropoff()) {
                updatemuwDO.setEventKind(2);
                
                if (updatemuwDO.isMultiFareV2()) {
                    return new MultiFarePaneV2(updatemuwDO, address);
                }else if (updatemuwDO.isMultiFareV3()) {
                    if (MainAnchorPoint.getAnchor().getConfigData().isEditExpectedFareEnabled() && !"".equals(updatemuwDO.getDropOffDepartPromptsString())) {
                        return new  PromptPane(updatemuwDO, updatemuwDO.getDropOffDepartPromptsString(), address);
                    }
                    else {
                        return new MultiFarePaneV3(address, updatemuwDO);
                    }
                }
                else {
                    return new PaymentTypePane(address, updatemuwDO);
                }
            } else {
                // With no deferred fare, the dropoff depart prompts are shown when they are
                // non-null and not exactly "", otherwise the departure pane.
                if (updatemuwDO.getDropOffDepartPromptsString() != null && !updatemuwDO.getDropOffDepartPromptsString().equals("")) {
                    logger.i(ManifestActionHandler.class, "Fare prompts are about to be displayed from doDepart (dropoff)");
                    updatemuwDO.setEventKind(2);
                    return new PromptPane(updatemuwDO, updatemuwDO.getDropOffDepartPromptsString(), address);
                } else {
                    logger.i(ManifestActionHandler.class, "Fare prompts will not be displayed from doDepart (dropoff)");
                    updatemuwDO.setEventKind(2);
                    return new DeparturePane(updatemuwDO, address);
                }
            }
        }

        // Reached only when the endpoint type is neither 0 nor 1, so the caller gets no pane.
        return null;
    }
    
    /**
     * Handle the perform button press
     */
    public static DisplayContainer doPerform(AddressDO address, ManifestUnitOfWorkDO muowdo) {
        
        // A perform needs no fare or prompt step: it only picks between the route status pane and
        // the departure pane.
        MainAnchorPoint anchor = MainAnchorPoint.getAnchor();
        RMLogger logger = RMLogger.getInstance();
        // Validate the muw. If it's not there, add the data to the logs
        // and display an error message.
        if (muowdo == null) {
            // A missing muw is logged and shown as an error dialog, then null is returned, as in
            // doArrive.
            int muwId = address.getMUWID();
            int muwKey = address.getMUWkey();
            logger.e(ManifestActionHandler.class, "Error while processing Perform"
                + " - Unable to find muwId "+ muwId +"with key: "+ muwKey +" in data-store.");
            UIController.getInstance().showException(AlertsText.error(),
                String.format(StringsText.muwMissingPerform(), address.getMUWID()));
            return null;
        }

        // Create a copy of the muw.
        ManifestUnitOfWorkDO updatemuwDO = new ManifestUnitOfWorkDO(
            anchor, muowdo);

        // A perform is handled with the depart event kind.
        updatemuwDO.setEventKind(2);

        // The kind check uses the muw stored under the address's key in MUW_RecordManager, not the
        // muowdo argument. isMAS is true when at least one stored muw matches kind 2 and the given
        // long constant in getNumMUWofMUWKIND.
        boolean isHHV = (MUW_RecordManager.getInstance().getMUW(address.getMUWkey()).m_MUWkind  == 1);
        boolean isMAS = MUW_RecordManager.getInstance().getNumMUWofMUWKIND(2, 549755813888L) > 0;
        // Only when both hold does a dropoff go to RouteStatusPane; a pickup, and every other
        // case, goes to the departure pane with the depart-kind copy.
        if (isHHV && isMAS) {
            if (!address.isPickup()) {
                return new RouteStatusPane(updatemuwDO, address);
            }
            else {
                return new DeparturePane(updatemuwDO, address);
            }
        }
        else {
            return new DeparturePane(updatemuwDO, address);
        }
    }
}

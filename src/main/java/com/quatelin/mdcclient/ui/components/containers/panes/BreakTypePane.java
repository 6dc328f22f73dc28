/*
 * Lets the driver start or cancel a break. A central container shows a break-type list, but only
 * when more than one type is configured, plus an editable odometer field; a left button column
 * offers Send or Cancel, plus Back. Pressing the first button either cancels pending break
 * requests or calls performBreak. performBreak stamps the event time and odometer, picks the
 * break-type key, and then either sends a driver-action request or runs a DriverActionTask on its
 * own thread, depending on the logon response. Every button event then moves to another pane,
 * chosen by the WhatsNext tab option and login state.
 */
package com.quatelin.mdcclient.ui.components.containers.panes;

import com.quatelin.mdcclient.anchor.MainAnchorPoint;
import com.quatelin.mdcclient.debug.RMLogger;
import com.quatelin.mdcclient.framework.listitem.BreakTypeListItem;
import com.quatelin.mdcclient.gps.process.GPSManager;
import com.quatelin.mdcclient.lib.resources.ButtonText;
import com.quatelin.mdcclient.lib.resources.LabelsText;
import com.quatelin.mdcclient.lib.tasks.DispatchResponseHandler;
import com.quatelin.mdcclient.lib.tasks.DriverActionTask;
import com.quatelin.mdcclient.lib.utils.AppClock;
import com.quatelin.mdcclient.lib.utils.UsefulTools;
import com.quatelin.mdcclient.permanentstorage.ConfigData;
import com.quatelin.mdcclient.protocol.messages.DriverActionMessage;
import com.quatelin.mdcclient.protocol.messages.MessageFormatter;
import com.quatelin.mdcclient.protocol.sections.DriverActionInfo;
import com.quatelin.mdcclient.protocol.sections.EventTimeInfo;
import com.quatelin.mdcclient.protocol.sections.HeaderInfo;
import com.quatelin.mdcclient.ui.TabScreen;
import com.quatelin.mdcclient.ui.UIController;
import com.quatelin.mdcclient.ui.components.containers.CentralContainer;
import com.quatelin.mdcclient.ui.components.containers.DisplayContainer;
import com.quatelin.mdcclient.ui.components.containers.LeftContainer;
import com.quatelin.mdcclient.ui.components.labels.MediumLabel;
import com.quatelin.mdcclient.ui.components.renderers.listcell.ListItemRenderer;
import com.quatelin.mdcclient.ui.components.textareas.MediumTextField;
import com.sun.lwuit.Container;
import com.sun.lwuit.Label;
import com.sun.lwuit.List;
import com.sun.lwuit.events.ActionEvent;
import com.sun.lwuit.layouts.BoxLayout;

import java.util.Date;

public class BreakTypePane extends LeftButtonPane {
    
    /**
     * Built only when the configuration has more than one break type and stays null otherwise,
     * which performBreak reads as context 0.
     */
    private List m_BreakTypeList;
    /**
     * Holds the most recent command-style break task and is replaced on every send.
     */
    private DriverActionTask m_DriverActionTask;
    /**
     * Created once by the central container and reused across rebuilds, so performBreak reads
     * whatever text the field holds at send time.
     */
    private MediumTextField m_Odometer;

    public BreakTypePane() {
        super(false);
        setPaneType(PANETYPE_BREAK_TYPE_PANE);

        setLeftContainer(new BreakTypeLeftContainer());
        setCentralContainer(new BreakTypeCentralContainer());
    }

    public MediumTextField getOdometerTxtField() {
        return m_Odometer;
    }

    public void performBreak() {

        EventTimeInfo eventTimeInfo;
        // With server-synchronized time the event is stamped from the app clock; otherwise it uses
        // the device clock.
        if (MainAnchorPoint.getAnchor().isTimeSynchronizedWithServer()) {
            eventTimeInfo = new EventTimeInfo(new Date(AppClock.getCurrentMiliseconds()), getOdometerTxtField().getText());
        }
        else {
            eventTimeInfo = new EventTimeInfo(new Date(), getOdometerTxtField().getText());
        }

        // Update the Odometer Reading
        try {
            // A non-numeric entry leaves the stored odometer unchanged, but the raw text has
            // already gone into eventTimeInfo and is still sent with the event.
            MainAnchorPoint.getAnchor().setOdometer(Double.parseDouble(getOdometerTxtField().getText()));
        }
        catch (NumberFormatException e) {
            if ((RMLogger.getInstance().getLogFlags() & RMLogger.DEBUG_CAT_WARN) != 0L) {
                RMLogger.getInstance().log(this, "Odometer reading is not a number; odometer not updated", RMLogger.DEBUG_CAT_WARN);
            }
        }

        // The context is the key of the break type chosen in the list (shown for more than one type).
        DriverActionInfo info = new DriverActionInfo(DriverActionInfo.ACTION_TYPE_ON_BREAK, m_BreakTypeList != null ? ((BreakTypeListItem) m_BreakTypeList.getSelectedItem()).getKey() : 0,
                String.valueOf(MessageFormatter.getNextMessageTag()));
        ConfigData configData = MainAnchorPoint.getAnchor().getConfigData();

        // Only one break code; reset code.
        if (configData.getBreakTypeList() != null
            && configData.getBreakTypeList().length == 1) {
            // With a single configured type the list is never built, so the context is already 0;
            // this line keeps it 0 whatever the list state.
            info.setActionContext(0);
        }
        // In request mode the break goes out as a DriverActionMessage carrying the latest GPS fix
        // and a fresh message tag, with a DispatchResponseHandler for the reply and a new InfoPane
        // passed to sendRequest.
        if (configData.getLogonResponse().isBreakRequest()) {
            if ((RMLogger.getInstance().getLogFlags() & RMLogger.DEBUG_CAT_FLOW) != 0L) {
                RMLogger.getInstance().log(this, "Break is configured to be by request - not yet implemented.", RMLogger.DEBUG_CAT_FLOW);
            }
            DriverActionMessage driverActionMessage = new DriverActionMessage(
                new HeaderInfo(MainAnchorPoint.getAnchor().getConfigData().getDeviceID(),
                               MessageFormatter.DRIVERACTIONMSG,
                               MessageFormatter.getNextMessageTag(),
                               true),
                               eventTimeInfo,
                               info,
                               GPSManager.getLatestGPS());
            MainAnchorPoint.getAnchor().sendRequest(driverActionMessage, new DispatchResponseHandler(), eventTimeInfo, new InfoPane(), false);
        }
        else {
            // In command mode the task runs on a new thread rather than on the event thread; only
            // a failure to start that thread is caught below, not errors raised inside the task.
            m_DriverActionTask = new DriverActionTask(eventTimeInfo, info);

            if ((RMLogger.getInstance().getLogFlags() & RMLogger.DEBUG_CAT_FLOW) != 0L) {
                RMLogger.getInstance().log(this, "InfoTouchScreen: Break is a command, not a request.", RMLogger.DEBUG_CAT_FLOW);
            }
            try {
                new Thread(m_DriverActionTask).start();
            }
            catch (Exception e) {
                if ((RMLogger.getInstance().getLogFlags() & RMLogger.DEBUG_CAT_WARN) != 0L) {
                    RMLogger.getInstance().log(this, "Break command failed to execute\n" + UsefulTools.getExceptionStackTrace(e), RMLogger.DEBUG_CAT_WARN);
                }
            }
        }
    }

    /**
     * Any event, including Back, falls through to the navigation below; only the first button also
     * acts on the break.
     */
    public void actionPerformed(ActionEvent e) {

        if (e.getSource().equals(getLeftContainer().getButton0())) {
            // If break is by request (instead of break command) and currently in pending state.
            if (MainAnchorPoint.getAnchor().isBreakRequestActive()) {
                MainAnchorPoint.getAnchor().cancelAllBreakRequests();
            }
            else {
                performBreak();
            }
        }
        // Return to the previous screen
        if (MainAnchorPoint.getAnchor().getConfigData().isWhatsNextTabOn()) {
            // With the WhatsNext tab on, the shared WhatsNextPane instance is reshown only if that
            // tab is current; otherwise a new InfoPane is shown.
            if (TabScreen.getInstance().isCurrentTabWhatsNext()) {
                UIController.getInstance().show(WhatsNextPane.getInstance());
            }
            else {
                UIController.getInstance().show(new InfoPane());
            }
        }
        else if (MainAnchorPoint.getAnchor().isDriverLoggedIn()) {
            // A logged-in driver with stored driver-action info goes to LoginPane; every other
            // case lands on InfoPane.
            if (MainAnchorPoint.getAnchor().getDriverActionInfo() != null) {
                UIController.getInstance().show(new LoginPane());
            }
            else {
                UIController.getInstance().show(new InfoPane());
            }
        }
        else {
            UIController.getInstance().show(new InfoPane());
        }
    }

    /**
     * Mirrors the non-WhatsNext navigation in actionPerformed: LoginPane only for a logged-in
     * driver with driver-action info, InfoPane otherwise.
     */
    public DisplayContainer onDismiss() {
        if (MainAnchorPoint.getAnchor().isDriverLoggedIn()) {
            if (MainAnchorPoint.getAnchor().getDriverActionInfo() != null) {
                return new LoginPane();
            }
            else {
                return new InfoPane();
            }
        }
        else {
            return new InfoPane();
        }
    }

    public String getTitle() {
        return "Break Type";
    }

    /**
     * Rebuilds its contents on each build call: the optional break-type list, the break label,
     * then a horizontal row holding the odometer label and field.
     */
    public class BreakTypeCentralContainer extends CentralContainer {

        public void build() {
            // Clear Container for all components
            removeAll();

            if ((RMLogger.getInstance().getLogFlags() & RMLogger.DEBUG_CAT_FLOW) != 0L) {
                RMLogger.getInstance().log(this, "BreakTypeCentralContainer created", RMLogger.DEBUG_CAT_FLOW);
            }

            if (m_Odometer == null) {

                // The two constructor calls differ only in their last argument, which is chosen by
                // isTruncateOdometer.
                if (MainAnchorPoint.getAnchor().isTruncateOdometer()) {
                    m_Odometer = new MediumTextField("Odometer", "", 7, 2);
                }
                else {
                    m_Odometer = new MediumTextField("Odometer", "", 7, 8);
                }
            }
            else {
                // The reused field must be detached first because a component belongs to one
                // container at a time, and it is re-added to a new row below.
                m_Odometer.removeFromParent();
            }

            if (MainAnchorPoint.getAnchor().getConfigData().getBreakTypeList() != null 
                        && MainAnchorPoint.getAnchor().getConfigData().getBreakTypeList().length > 1) {
                // Initialize the reason list box
                if (m_BreakTypeList != null) {
                    // Detaches any previous list before it is replaced, so the old instance does
                    // not stay in the container.
                    m_BreakTypeList.removeFromParent();
                }
                m_BreakTypeList = new List(MainAnchorPoint.getAnchor().getConfigData().getBreakTypeList());
                m_BreakTypeList.setRenderer(new ListItemRenderer());
                // Add the components
                if (m_BreakTypeList != null) {
                    addComponent(m_BreakTypeList);
                }
            }

            addComponent(new MediumLabel(LabelsText.dbreak()));

            // The field is refilled from the GPS odometer on every build, so a rebuild overwrites
            // any value the driver typed.
            m_Odometer.setText(GPSManager.getInstance().getCurrentOdometerStr());
            Container container = new Container(new BoxLayout(BoxLayout.X_AXIS));
            container.addComponent(new Label(LabelsText.odometer()));
            container.addComponent(m_Odometer);
            addComponent(container);
        }
    }

    /**
     * Labels the first button Send or Cancel, depending on whether a break request is pending, and
     * the fifth button Back. actionPerformed handles Back only through its shared navigation.
     */
    public class BreakTypeLeftContainer extends LeftContainer {

        public void build() {
            if (MainAnchorPoint.getAnchor().isBreakRequestActive()) {
                getLeftContainer().setButton0Text(ButtonText.cancel());
                getLeftContainer().getButton0().setDefaultAttributes();
            }
            else {
                getLeftContainer().setButton0Text(ButtonText.send());
                getLeftContainer().getButton0().setDefaultAttributes();
            }
            getLeftContainer().setButton4Text(ButtonText.back());
            getLeftContainer().getButton4().setDefaultAttributes();
        }
    }
}

/*
 * Decides which screen follows a press of the action button on the manifest list, using the
 * selected stop and its unit of work. It returns null whenever it shows an error alert or removes
 * a finished entry, and a screen hint otherwise. The file also has a countdown timer per unit of
 * work that ticks once a second and writes the remaining time onto a button label. A list type
 * finds the timer for a unit of work by its key.
 */
package com.quatelin.mdcclient.ui.components.buttons;

import com.quatelin.mdcclient.anchor.MainAnchorPoint;
import com.quatelin.mdcclient.debug.RMLogger;
import com.quatelin.mdcclient.lib.objects.AddressDO;
import com.quatelin.mdcclient.lib.objects.ManifestUnitOfWorkDO;
import com.quatelin.mdcclient.lib.resources.AlertsText;
import com.quatelin.mdcclient.lib.resources.ButtonText;
import com.quatelin.mdcclient.lib.resources.StringsText;
import com.quatelin.mdcclient.ui.ManifestTable;
import com.quatelin.mdcclient.ui.UIController;
import com.quatelin.mdcclient.ui.components.containers.LeftContainer;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.Timer;
import java.util.TimerTask;

public class ManifestActionButton {
    /**
     * These fields are static, so every press shares them; each call to actionPressed overwrites
     * them before reading them.
     */
    static private UIController.ScreenEnum m_ScreenHint;
    static private AddressDO addressDO;
    static private ManifestUnitOfWorkDO muwDO;
    static private int pickupStatus;

    ManifestActionButton() {
    }
    /**
     * The checks run in order: empty list, finished entry, out-of-order stop, single-step unit,
     * drop-off before pickup. The first check that fails decides the result, and most failures
     * show an alert and return null.
     */
    public static UIController.ScreenEnum actionPressed(){
        m_ScreenHint = null;
        if(ManifestTable.getInstance().getManifestList() != null && ManifestTable.getInstance().getManifestList().getModel().getSize() >= 1 ) {

            // Logging only happens when this category's bit is set in the global debug mask; the
            // other guarded log calls below work the same way.
            if((RMLogger.DEBUG_FLAG & RMLogger.DEBUG_CAT_UI) == 0x1000L) {
                RMLogger.logOutput(ManifestActionButton.class.getSimpleName(), "Processing action command." , RMLogger.DEBUG_CAT_UI );
            }

            // An entry whose render state is 8 is taken off the list instead of being acted on,
            // and no screen change follows.
            if(ManifestTable.getInstance().getSelectedMUW() != null && ManifestTable.getInstance().getSelectedMUW().getRenderState() == 8) {
                if((RMLogger.DEBUG_FLAG & RMLogger.DEBUG_CAT_FLOW) == 0x100L) {
                    RMLogger.logOutput(ManifestActionButton.class.getSimpleName(), "Removing manifest from list." , RMLogger.DEBUG_CAT_FLOW );
                }    

                ManifestTable.getInstance().getSelectedMUW().removeMUWFromManifestList();        
                return m_ScreenHint;
            }

            // A selected index above zero means a later stop than the first. This is refused only
            // when the logon response requires the manifest to be performed in order. An index of
            // zero or below only logs and goes on.
            if (ManifestTable.getInstance().getSelectedIndex() > 0) {
               //we can't depart on a manifest out of orders, right now we have the setting

                if (MainAnchorPoint.getAnchor().getConfigData().getLogonResponse().isManifestPerformedInOrder()) {
                    if((RMLogger.DEBUG_FLAG & RMLogger.DEBUG_CAT_INFO) == 2L) {
                        RMLogger.logOutput(ManifestActionButton.class.getSimpleName(), "Manifest should be performed in order; but it was not." , RMLogger.DEBUG_CAT_INFO );
                    }
                    UIController.getInstance().showException(AlertsText.error(), StringsText.manifestOrder());
                    return m_ScreenHint;
                }
            } else if (RMLogger.getInstance().shouldLog(RMLogger.DEBUG_CAT_INFO)) {
                RMLogger.getInstance().log(ManifestActionButton.class, "action was pressed on Manifest but could not find selected stop index!", RMLogger.DEBUG_CAT_INFO);
            }

            addressDO = ManifestTable.getInstance().getSelectedEndPt();
            muwDO = ManifestTable.getInstance().getSelectedMUW();
            if (addressDO != null && muwDO != null) {
                // Units without a first part, or performed with a single button, skip the pickup
                // check. They go to the prompts screen when drop-off/depart prompts exist, and to
                // departure otherwise.
                if (muwDO.isMUWNoPart1() || muwDO.isSingleButtonPerform()) {
                    if (muwDO.areDropOffDepartPromptsArePresent()) {
                        m_ScreenHint = UIController.ScreenEnum.MUW_PROMPTS;
                    }
                    else {
                        m_ScreenHint = UIController.ScreenEnum.DEPARTURE;
                    }
                    return m_ScreenHint;
                }
                // A drop-off may only proceed when its unit's first address has status 2 or 3. Any
                // other status, for example 0, shows the pickup-incomplete alert and returns null.
                if (!addressDO.isPickup()) {
                    // verify that the pick up address is in a terminal state
                    if (muwDO != null) {
                        pickupStatus
                                = muwDO.getAddressOneDO().getStatus();
                        if((RMLogger.DEBUG_FLAG & RMLogger.DEBUG_CAT_FLOW) == 0x100L) {
                            RMLogger.logOutput(ManifestActionButton.class.getSimpleName(), "This is a dropoff.  Pickup status is " + pickupStatus + "." , RMLogger.DEBUG_CAT_FLOW );
                        }
                        if (pickupStatus != 2 && pickupStatus != 3) {
                            if((RMLogger.DEBUG_FLAG & RMLogger.DEBUG_CAT_INFO) == 2L) {
                                RMLogger.logOutput(ManifestActionButton.class.getSimpleName(), "Alerting that action-list was requested on a dropoff when the pickup has not been completed." , RMLogger.DEBUG_CAT_INFO );
                            }
                            UIController.getInstance().showException(AlertsText.error(), StringsText.pickupIncomplete());
                            return m_ScreenHint;
                        }
                    } else {
                        UIController.getInstance().showException(AlertsText.error(), StringsText.manifestError());
                        return m_ScreenHint;
                    }
                }
                if((RMLogger.DEBUG_FLAG & RMLogger.DEBUG_CAT_INFO) == 2L) {
                    RMLogger.logOutput(ManifestActionButton.class.getSimpleName(), "Transitioning to our ActionList form." , RMLogger.DEBUG_CAT_INFO );
                }
                
                // Both branches yield GROUP_ARRIVE; the address status changes only which message
                // is logged.
                if(addressDO.getStatus() == 0) {
                    if((RMLogger.DEBUG_FLAG & RMLogger.DEBUG_CAT_INFO) == 2L) {
                        RMLogger.logOutput(ManifestActionButton.class.getSimpleName(), "Address/stop hasn't been adultrated with... so try to find the nearest stops." , RMLogger.DEBUG_CAT_INFO );
                    }
                    m_ScreenHint = UIController.ScreenEnum.GROUP_ARRIVE;
                } else {
                    if((RMLogger.DEBUG_FLAG & RMLogger.DEBUG_CAT_INFO) == 2L) {
                        RMLogger.logOutput(ManifestActionButton.class.getSimpleName(), "Address/stop HAS been adultrated with... so no need to find nearby poinsts." , RMLogger.DEBUG_CAT_INFO );
                    }
                    m_ScreenHint = UIController.ScreenEnum.GROUP_ARRIVE;
                }
                return m_ScreenHint;
            } else {
                if((RMLogger.DEBUG_FLAG & RMLogger.DEBUG_CAT_INFO) == 2L) {
                    RMLogger.logOutput(ManifestActionButton.class.getSimpleName(), "Alerting that no manifest record is selected, so no action is possible." , RMLogger.DEBUG_CAT_INFO );
                }
                UIController.getInstance().showException(AlertsText.error(), StringsText.manifestError());
                return m_ScreenHint;
            }
        } else {
            UIController.getInstance().showException(AlertsText.error(), StringsText.manifestError());
            return m_ScreenHint;
        }
    }
    
    /**
     * Each instance owns its own Timer thread and starts counting down as soon as it is built. The
     * count starts from the configured minimum no-show wait time.
     */
    public static class ManifestNoShowTimer extends Timer {
        private SimpleDateFormat clockFormat = new SimpleDateFormat("mm:ss");  

        public ManifestUnitOfWorkDO m_MUW;
        private Date timeRemaining;
        private int m_RemainingSeconds;
        private TickTockTask m_Counter;
        private LeftContainer m_LeftContainer;

        public ManifestNoShowTimer(ManifestUnitOfWorkDO muw, LeftContainer leftContainer) {
            super();
            m_MUW = muw;
            m_LeftContainer = leftContainer;
            // The wait time is read as a number of seconds, because the task below removes one per
            // one-second tick.
            m_RemainingSeconds = MainAnchorPoint.getAnchor().getConfigData().getMinimumNoShowWaitTime();
            m_Counter = new TickTockTask();
            //start immediately, run at 1 second increments
            this.scheduleAtFixedRate(m_Counter, 0, 1000);
        }

        public int getSecondsRemaining() { return m_RemainingSeconds; }
        /**
         * Also true for negative values, so a configured wait of 0 expires on the first tick (0
         * becomes -1).
         */
        public boolean isExpired() { return m_RemainingSeconds <= 0; }

        private class TickTockTask extends TimerTask {
            public void run() {
                m_RemainingSeconds--;
                // The deprecated Date constructor rolls extra seconds into minutes: 119 seconds
                // becomes 1 minute 59 seconds, which formats as "01:59". Hours are not in the
                // "mm:ss" pattern, so waits of an hour or more show only the minutes past the
                // hour.
                timeRemaining = new Date(0, 0, 0, 0, 0, m_RemainingSeconds);
                m_LeftContainer.getButton1().setText(clockFormat.format(timeRemaining));
                if(m_RemainingSeconds <= 0) {
                    // This cancel belongs to the TimerTask, so it stops further ticks without
                    // cancelling the Timer itself. The button then goes back to its default look
                    // with the no-show label.
                    cancel();
                    m_LeftContainer.getButton1().setDefaultAttributes();
                    m_LeftContainer.getButton1().setText(ButtonText.noShow());
                    m_LeftContainer.getButton1().repaint();
                }
            }
        }
    }

    /**
     * Holds the running timers; a lookup is a linear scan over the list.
     */
    public static class TimerArrayList extends ArrayList<ManifestNoShowTimer> {

        public ManifestNoShowTimer getTimerForMUW(int muwKey) {

            Iterator<ManifestNoShowTimer> iter = iterator();

            while (iter.hasNext()) {
                ManifestNoShowTimer nextTimer = iter.next();
                // The first timer whose unit-of-work key matches is returned, so if two timers
                // share a key, the one added earlier wins. Null means no timer is held for that
                // key.
                if(muwKey == nextTimer.m_MUW.getMUWKey()) {
                    return nextTimer;
                }
            }
            return null;
        }
    }
}

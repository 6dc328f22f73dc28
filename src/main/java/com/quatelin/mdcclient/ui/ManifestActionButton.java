/*
 * Decides which screen follows when the action button is pressed on the manifest, and keeps
 * per-work no-show countdown timers. actionPressed reads the current selection from ManifestTable
 * and may first drop a canceled record through MUW_RecordManager. It then applies the ordering,
 * selection and pickup-before-dropoff checks. Any failed check shows an error alert and returns
 * null; otherwise it returns MUW_PROMPTS, DEPARTURE or GROUP_ARRIVE. ManifestNoShowTimer counts
 * seconds down on its timer thread and writes mm:ss onto a LeftContainer button, and
 * TimerArrayList finds the timer whose work key matches.
 */
package com.quatelin.mdcclient.ui;

import com.quatelin.mdcclient.anchor.MainAnchorPoint;
import com.quatelin.mdcclient.debug.RMLogger;
import com.quatelin.mdcclient.lib.objects.AddressDO;
import com.quatelin.mdcclient.lib.objects.MUW_RecordManager;
import com.quatelin.mdcclient.lib.objects.ManifestUnitOfWorkDO;
import com.quatelin.mdcclient.lib.resources.AlertsText;
import com.quatelin.mdcclient.lib.resources.ButtonText;
import com.quatelin.mdcclient.lib.resources.StringsText;
import com.quatelin.mdcclient.ui.components.containers.LeftContainer;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

public class ManifestActionButton
{
    /**
     * These static fields are set by actionPressed and keep the values from the last call; every
     * caller shares them.
     */
    private static AddressDO addressDO;
    private static ManifestUnitOfWorkDO muwDO;
    private static int pickupStatus;
    private static UIController.ScreenEnum m_ScreenHint = null;

    ManifestActionButton()
    {
    }



    public static UIController.ScreenEnum actionPressed()
    {
        // Reset first so that every early return after an alert yields null rather than the screen
        // chosen by the previous call.
        m_ScreenHint = null;
        
        // An absent list and an empty model both count as nothing to act on and get the same
        // alert.
        if (ManifestTable.getInstance().getManifestList() == null  || ManifestTable.getInstance().getManifestList().getModel().getSize() < 1)
        {
            UIController.getInstance().showException(AlertsText.error(),  StringsText.manifestError());
            return m_ScreenHint;
        }

        if ((RMLogger.getInstance().getLogFlags() & RMLogger.DEBUG_CAT_UI) != 0)
        {
            RMLogger.getInstance().log(ManifestActionButton.class, "Processing action command.", RMLogger.DEBUG_CAT_UI);
        }

        ManifestUnitOfWorkDO selectedMUW = ManifestTable.getInstance().getSelectedMUW();
        // With no selection the state is 0, so the canceled-record cleanup below is skipped.
        int muwState = (selectedMUW == null) ? 0 : selectedMUW.getRenderState();
        // render state 8: the selected work was canceled
        if (muwState == ManifestUnitOfWorkDO.DISPLAY_RENDER_STATE_REMOVED)
        {
            /**
             * Cleanup and check for canceled MUW
             */
            if ((RMLogger.getInstance().getLogFlags() & RMLogger.DEBUG_CAT_FLOW) != 0)
            {
                RMLogger.getInstance().log(ManifestActionButton.class, "Removing manifest from list.", RMLogger.DEBUG_CAT_FLOW);
            }
            // This runs before the endpoint and work are read again below, so those reads see the
            // list after the canceled record is gone.
            MUW_RecordManager.getInstance().removeCanceledMUWFromManifestList();

        }
        
        /**
         * If index is greater than 0
         */
        if (ManifestTable.getInstance().getSelectedIndex() > 0)
        {
            if (MainAnchorPoint.getAnchor().getConfigData().getLogonResponse().isManifestPerformedInOrder())
            {
                // alert user manifest must be done in order
                if ((RMLogger.getInstance().getLogFlags() & RMLogger.DEBUG_CAT_INFO) != 0)
                {
                    RMLogger.getInstance().log(ManifestActionButton.class,
                            "Manifest should be performed in order; but it was not.", RMLogger.DEBUG_CAT_INFO);
                }
                UIController.getInstance().showException(AlertsText.error(),  StringsText.manifestOrder());
                return m_ScreenHint;
            }
        }
        else
        {
            if ((RMLogger.getInstance().getLogFlags() & RMLogger.DEBUG_CAT_INFO) != 0)
            {
                RMLogger.getInstance().log(ManifestActionButton.class,
                        "action was pressed on Manifest but could not find selected stop index!", RMLogger.DEBUG_CAT_INFO);
            }
        }

        addressDO = ManifestTable.getInstance().getSelectedEndPt();
        muwDO = ManifestTable.getInstance().getSelectedMUW();
        // Both the stop and its work must be present; if either is missing, the call ends with the
        // same alert used for an empty manifest.
        if ((addressDO == null) || (muwDO == null))
        {
            // alert user a manifest was not selected
            if ((RMLogger.getInstance().getLogFlags() & RMLogger.DEBUG_CAT_INFO) != 0)
            {
                RMLogger.getInstance().log(ManifestActionButton.class,
                        "Alerting that no manifest record is selected, so no action is possible.", RMLogger.DEBUG_CAT_INFO);
            }
            UIController.getInstance().showException(AlertsText.error(),  StringsText.manifestError());
            return m_ScreenHint;
        }
        
        /**
         * Work without a first part or performed with a single button goes straight to departure
         */
        if (muwDO.isMUWNoPart1() || muwDO.isSingleButtonPerform())
        {
            // Such work skips the arrive step: drop-off/depart prompts, when present, are shown
            // before departure.
            if(muwDO.areDropOffDepartPromptsArePresent())
                m_ScreenHint=UIController.ScreenEnum.MUW_PROMPTS;
            else
                m_ScreenHint=UIController.ScreenEnum.DEPARTURE;
            return m_ScreenHint;
        }

        // we still have to go through normal actionList arrive/perform process.
        if (!addressDO.isPickup())
        {
            if (muwDO == null)
            {
                // no manifest record for the pickup of this dropoff
                UIController.getInstance().showException(AlertsText.error(),  StringsText.manifestError());
                return m_ScreenHint;
            }

            // The gate reads the status of the work's first address, not the selected stop's, e.g.
            // status 1 stops a dropoff with the pickupIncomplete alert while 2 lets it through.
            pickupStatus = muwDO.getAddressOneDO().getStatus();
            if ((RMLogger.getInstance().getLogFlags() & RMLogger.DEBUG_CAT_FLOW) != 0)
            {
                RMLogger.getInstance().log(ManifestActionButton.class, 
                        "This is a dropoff.  Pickup status is " + pickupStatus + ".", RMLogger.DEBUG_CAT_FLOW);
            }
    
            // pickup must be in status 2 or 3 before the dropoff can be performed
            if ((pickupStatus != 2) && (pickupStatus != 3))
            {
                if ((RMLogger.getInstance().getLogFlags() & RMLogger.DEBUG_CAT_INFO) != 0)
                {
                    RMLogger.getInstance().log(ManifestActionButton.class, 
                            "Alerting that action-list was requested on a dropoff when the pickup has not been completed.", RMLogger.DEBUG_CAT_INFO);
                }
                UIController.getInstance().showException(AlertsText.error(),  StringsText.pickupIncomplete());
                return m_ScreenHint;
            }
        }
        
        if ((RMLogger.getInstance().getLogFlags() & RMLogger.DEBUG_CAT_INFO) != 0)
        {
            RMLogger.getInstance().log(ManifestActionButton.class, 
                    "Transitioning to our ActionList form.", RMLogger.DEBUG_CAT_INFO);
        }

        // Either branch returns GROUP_ARRIVE; the stop's status only changes which message is
        // logged.
        if (addressDO.getStatus() == 0)
        {
            if ((RMLogger.getInstance().getLogFlags() & RMLogger.DEBUG_CAT_INFO) != 0)
            {
                RMLogger.getInstance().log(ManifestActionButton.class,
                        "Address/stop hasn't been adultrated with... so try to find the nearest stops.", RMLogger.DEBUG_CAT_INFO);
            }
            m_ScreenHint = UIController.ScreenEnum.GROUP_ARRIVE;
        }
        else
        {
            if ((RMLogger.getInstance().getLogFlags() & RMLogger.DEBUG_CAT_INFO) != 0)
            {
                RMLogger.getInstance().log(ManifestActionButton.class,
                        "Address/stop HAS been adultrated with... so no need to find nearby poinsts.", RMLogger.DEBUG_CAT_INFO);
            }
            m_ScreenHint = UIController.ScreenEnum.GROUP_ARRIVE;
        }
        return m_ScreenHint;
    }

    /**
     * Counts one no-show period for a single work unit; the timer thread starts in the constructor
     * and the first tick runs at once.
     */
    public static class ManifestNoShowTimer extends Timer
    {
        private SimpleDateFormat clockFormat = new SimpleDateFormat("mm:ss");
        private Date timeRemaining;
        private TickTockTask m_Counter;
        /**
         * Volatile so that getSecondsRemaining and isExpired can read the count without the lock,
         * while writes go through blocks synchronized on the timer object.
         */
        private volatile int m_RemainingSeconds;
        public ManifestUnitOfWorkDO m_MUW;
        private LeftContainer m_LeftContainer;

        private class TickTockTask extends TimerTask
        {
            public void run()
            {
                synchronized (ManifestNoShowTimer.this)
                {
                    m_RemainingSeconds -= 1;
                }
                // The seconds are set on a cleared Calendar, whose lenient field handling carries
                // them into minutes: 125 remaining shows 02:05. Counts of an hour or more wrap
                // because mm:ss shows no hours, e.g. 3660 shows 01:00.
                Calendar cal = Calendar.getInstance();
                cal.clear();
                cal.set(Calendar.SECOND, m_RemainingSeconds);
                timeRemaining = cal.getTime();
                m_LeftContainer.getButton1().setText(clockFormat.format(timeRemaining));
                // At zero or below, the task stops itself and the button returns to its default
                // look with the no-show label; after forceExpire this happens on the next tick.
                if (m_RemainingSeconds <= 0)
                {
                    this.cancel();   // stop the countdown task.
                    m_LeftContainer.getButton1().setDefaultAttributes();
                    m_LeftContainer.getButton1().setText(ButtonText.noShow());
                    m_LeftContainer.getButton1().repaint();
                }
            }
        }

        public ManifestNoShowTimer(ManifestUnitOfWorkDO muw, LeftContainer leftContainer)
        {
            super();
            m_MUW = muw;
            m_LeftContainer = leftContainer;
            // The starting count comes from the endpoint selected in ManifestTable at construction
            // time, not from muw, so it belongs to muw only when that work's stop is selected
            // then.
            m_RemainingSeconds = MainAnchorPoint.getAnchor().getNoShowTimerSeconds(ManifestTable.getInstance().getSelectedEndPt());
            m_Counter = new TickTockTask();
            // With a delay of 0 the first tick decrements right away, so a 60-second setting first
            // shows 00:59.
            scheduleAtFixedRate(m_Counter, 0, 1000);  /* tick once per second */
        }

        public int getSecondsRemaining()
        {
            return m_RemainingSeconds;
        }

        public boolean isExpired()
        {
            if (m_RemainingSeconds <= 0)
                return  true;
            else
                return false;
        }

        /**
         * Sets the count to 0 under the same lock the tick uses, without touching the display; the
         * next tick then finishes the countdown.
         */
        public void forceExpire()
        {
            synchronized (this)
            {
                if (m_RemainingSeconds > 0)
                    m_RemainingSeconds = 0;
            }
        }

    }

    @SuppressWarnings("serial")
    public static class TimerArrayList extends ArrayList<ManifestNoShowTimer>
    {
        /**
         * A linear scan that returns the first timer whose work key matches, or null when none
         * does, including on an empty list.
         */
        public ManifestNoShowTimer getTimerForMUW(int muwKey)
        {
            ManifestNoShowTimer timer = null;
            for (java.util.Iterator<ManifestNoShowTimer> it = this.iterator();it.hasNext();)
            {
                timer = it.next();
                if (muwKey == timer.m_MUW.getMUWKey())
                    return timer;
            }
            return null;
        }

    }
}

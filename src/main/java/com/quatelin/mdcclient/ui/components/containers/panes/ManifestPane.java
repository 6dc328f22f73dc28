/*
 * Runs the manifest screen as one shared pane. It shows the manifest list in its central container
 * and rebuilds the left-hand action buttons from the selected endpoint and its muw. It turns each
 * button press into a screen hint that onDismiss then maps to the next pane. Changes to the muw
 * store and to the list selection both lead back to the left container's build. It also drives
 * automatic run start and run stop: GPS target analyzers, a per-second perform countdown and a
 * per-minute run stop timer call back into performRunStart and performRunStop, which perform the
 * garage and run endpoints under locks. Static timers, shared by every caller, count down the
 * perform, arrive and no-show buttons and send periodic heartbeats.
 */
package com.quatelin.mdcclient.ui.components.containers.panes;

import android.util.Log;

import com.quatelin.mdcclient.anchor.MainAnchorPoint;
import com.quatelin.mdcclient.debug.RMLogger;
import com.quatelin.mdcclient.gps.analysis.AutoDepartItem;
import com.quatelin.mdcclient.gps.process.GPSEvent;
import com.quatelin.mdcclient.gps.process.GPSManager;
import com.quatelin.mdcclient.gps.process.GPSTargetAnalyzer;
import com.quatelin.mdcclient.lib.interfaces.MUWChangeListener;
import com.quatelin.mdcclient.lib.objects.AddressDO;
import com.quatelin.mdcclient.lib.objects.MUW_RecordManager;
import com.quatelin.mdcclient.lib.objects.ManifestUnitOfWorkDO;
import com.quatelin.mdcclient.lib.objects.ManifestActionHandler;
import com.quatelin.mdcclient.lib.objects.RunAndGarage;
import com.quatelin.mdcclient.lib.objects.WirelessClientException;
import com.quatelin.mdcclient.lib.resources.AlertsText;
import com.quatelin.mdcclient.lib.resources.ButtonText;
import com.quatelin.mdcclient.lib.resources.StringsText;
import com.quatelin.mdcclient.lib.tasks.ManifestUpdateTask;
import com.quatelin.mdcclient.lib.tasks.TimeSync;
import com.quatelin.mdcclient.lib.utils.AppClock;
import com.quatelin.mdcclient.lib.utils.UsefulTools;
import com.quatelin.mdcclient.protocol.messages.ManifestActionMessage;
import com.quatelin.mdcclient.protocol.messages.MessageFormatter;
import com.quatelin.mdcclient.protocol.sections.EventTimeInfo;
import com.quatelin.mdcclient.protocol.sections.GPSInfo;
import com.quatelin.mdcclient.protocol.sections.HeaderInfo;
import com.quatelin.mdcclient.protocol.sections.LogonResponseInfo;
import com.quatelin.mdcclient.protocol.sections.ManifestUnitOfWorkEvent;
import com.quatelin.mdcclient.rmpay.NotifyRMPayFixed;
import com.quatelin.mdcclient.ui.ManifestTable;
import com.quatelin.mdcclient.ui.TabScreen;
import com.quatelin.mdcclient.ui.UIController;
import com.quatelin.mdcclient.ui.components.containers.CentralContainer;
import com.quatelin.mdcclient.ui.components.containers.DisplayContainer;
import com.quatelin.mdcclient.ui.components.containers.LeftContainer;
import com.quatelin.mdcclient.ui.components.dialogs.BasicLWUITDialog;
import com.sun.lwuit.Display;
import com.sun.lwuit.List;
import com.sun.lwuit.events.ActionEvent;
import com.sun.lwuit.events.ActionListener;
import com.sun.lwuit.events.SelectionListener;

import java.util.ArrayList;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;
import java.util.Vector;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.locks.ReentrantLock;

public class ManifestPane extends LeftButtonPane implements MUWChangeListener, SelectionListener {

    /**
     * Holds the no-show countdowns started by button 0 presses on untouched pickups.
     * getTimerForMUW finds one by muw key, so a second press for the same trip finds the existing
     * countdown and does not start another. The left container's build reads the same list to
     * label button 1.
     */
    private static TimerArrayList noShowTimers = new TimerArrayList();
    /**
     * Created lazily by getInstance; every static timer task reaches the pane through getInstance
     * and so shares this single instance.
     */
    private static ManifestPane m_Instance = null;
    /**
     * Started by the constructor. refreshManifestButtons recreates it if the field has been
     * cleared, so heartbeats resume once the pane is refreshed.
     */
    private static ManifestHeartBeatTimer m_HeartBeatTimer = null;
    /**
     * Created by startAutoRunStop when an immediate run stop does not go through. performRunStop
     * cancels it and clears it after a run stop succeeds, which ends the minute-by-minute retries.
     */
    private static ManifestRunStopTimer m_RunStopTimer = null;
    /**
     * Created by isArriveButtonEnabled. The left container's build cancels and clears it before it
     * sets the buttons, so each rebuild that reaches isArriveButtonEnabled starts a fresh
     * countdown from getArriveTimerSeconds.
     */
    private static ManifestArriveTimer m_ArriveTimer = null;
    /**
     * The semi-automatic run start countdown started from a button 0 press. While it runs, further
     * perform presses on the run start are ignored, and triggerAutoRunStart forces it to zero
     * instead of performing the run start itself. cancelPerformTimer clears it.
     */
    private static ManifestPerformTimer m_PerformTimer = null;
    /**
     * Index of the last selection that landed on a visible endpoint. The central container's build
     * restores it whenever the list is rebuilt outside an update, and resetSelectedIndex sets it
     * back to 0.
     */
    private int m_savedIndex = 0;
    /**
     * Set when adding the manifest list to the central container throws. The build then clears it
     * and calls itself again, and this repeats for as long as the add keeps failing.
     */
    private boolean retryBuild = false;
    /**
     * Held while performRunStart performs the garage and run endpoints. While it is held,
     * refreshManifestButtons returns without touching the buttons, because performRunStart
     * rebuilds the left container itself after it unlocks.
     */
    ReentrantLock runStartLock = new ReentrantLock();
    /**
     * Created on the first run stop attempt. It is held while performRunStop performs the run
     * endpoint, and refreshManifestButtons skips its work while it is held.
     */
    ReentrantLock runStopLock;
    /**
     * The screen the next dismiss should lead to. actionPerformed and setScreenHint write it and
     * onDismiss reads it; a null hint makes onDismiss return null.
     */
    private UIController.ScreenEnum m_ScreenHint = UIController.ScreenEnum.MANIFEST;
    /**
     * Set by showOutOfOrderReasonPane once the out-of-order dialog is confirmed. The next
     * OUT_OF_ORDER_REASON dismiss returns the reason pane instead of asking again, and it clears
     * the flag.
     */
    private boolean m_ShouldShowOutOfOrderPane;

    /**
     * Private, so getInstance is the only way to build the pane and the listener registrations
     * happen exactly once.
     */
    private ManifestPane() {
        super(false);
        // This pane type is the value refreshManifestButtons and selectionChanged pass to
        // isPaneCurrentlyBeingShown.
        setPaneType(PANETYPE_MANIFEST_PANE);
        ManifestUpdateTask.recreateInstance();
        setCentralContainer(new ManifestCentralContainer());
        setLeftContainer(new ManifestLeftContainer());
        // The first heartbeat tick runs at once, and later ticks follow every 15 seconds for as
        // long as this timer lives.
        m_HeartBeatTimer = new ManifestHeartBeatTimer();
    }

    // ****************************************************************************
    // Called when the MUW store changes; reloads the manifest list and its buttons
    // ****************************************************************************
    @Override
    public void onMUWStoreChanged(final Vector<AddressDO> pmuwAddressList, Vector<AddressDO> ptripMgrAddressList) {

        // Store changes can arrive off the UI thread. callSerially queues the list swap and the
        // button refresh onto the LWUIT event dispatch thread, so the component updates happen
        // there in order.
        Display.getInstance().callSerially(new Runnable() {

            @Override
            public void run() {

                // Wraps the new address vector in a fresh List and hands it to the manifest table,
                // replacing the list the table held before.
                ManifestTable.getInstance().setList(new List(pmuwAddressList));

                refreshManifestButtons();

            }
        });
    }

    // ****************************************************************************
    // determine whether or not we want to hide,show
    // various things based on an endpoint being visible
    // ****************************************************************************
    public void refreshManifestButtons() {

        // *** refresh the buttons only if there isn't an auto run-start in progress ***
        if (runStartLock != null && runStartLock.isLocked()) {
            // While a run start or a run stop is performing, the refresh is skipped. Both perform
            // paths rebuild the left container themselves after they unlock.
            return;
        } else if (runStopLock != null && runStopLock.isLocked()) {
            return;
        }

        // The buttons and the selection are only touched when the manifest pane is the one on
        // screen. The heartbeat check below runs either way.
        if (TabScreen.getInstance().isPaneCurrentlyBeingShown(PANETYPE_MANIFEST_PANE)) {

            AddressDO saDO = ManifestTable.getInstance().getSelectedEndPt();

            // A missing selection, or one whose visibility state is anything other than 1, is
            // moved to index 0 and the buttons are not rebuilt here. With a visible selection the
            // left container is rebuilt and focus goes back to the list.
            if (saDO == null || saDO.getVisibilityState() != 1) {

                ManifestTable.getInstance().setSelectedIndex(0);

            } else {

                getLeftContainer().build();
                getLeftContainer().revalidate();
                ManifestTable.getInstance().getManifestList().requestFocus();
            }

        }

        // Recreates the heartbeat timer if the field has been cleared, so a refresh is enough to
        // bring heartbeats back.
        if (m_HeartBeatTimer == null) {
            m_HeartBeatTimer = new ManifestHeartBeatTimer();
        }
    }

    // ****************************************************************************
    // determine whether or not we want to hide,show
    // various things based on an endpoint being visible
    // ****************************************************************************
    @Override
    public void selectionChanged(int oldSelected, int newSelected) {

        // Selection events fired while the manifest update task is updating are ignored, and so
        // are events where the old and new index match. Focus is still requested at the end in
        // every case.
        if (!ManifestUpdateTask.isUpdating()) {
            if (oldSelected != newSelected) {
                RMLogger.getInstance().f(this, "selection pressed for some reason");

                // Writes the current call stack, from index 1 onward, one frame per line in the
                // usual "at class.method(file:line)" form, so the log shows which code moved the
                // selection.
                StackTraceElement[] elements = Thread.currentThread().getStackTrace();
                for (int i = 1; i < elements.length; i++) {
                    StackTraceElement s = elements[i];
                    RMLogger.getInstance().w(this, "\tat " + s.getClassName() + "." + s.getMethodName() + "(" + s.getFileName() + ":" + s.getLineNumber() + ")");
                }

                if (TabScreen.getInstance().isPaneCurrentlyBeingShown(PANETYPE_MANIFEST_PANE)) {
                    // check whether the target selected is visible
                    AddressDO saDO = ManifestTable.getInstance().getSelectedEndPt();
                    // Visibility state 1 counts as visible. Only then are the buttons rebuilt and
                    // the index saved in m_savedIndex, so the central build later restores this
                    // visible choice and never an invisible one.
                    if (saDO.getVisibilityState() == 1) {
                        getLeftContainer().build();
                        getLeftContainer().revalidate();
                        RMLogger.getInstance().f(this, "selectionChanged - oldSelected: " + oldSelected + " newSelected: " + newSelected);
                        m_savedIndex = newSelected;
                    } else {
                        // selected item is not visible, so force selection to item 0
                        ManifestTable.getInstance().setSelectedIndex(0);
                        RMLogger.getInstance().f(this, "selectionChanged - Invisible item selected, so force selection to item 0: oldSelected: " + oldSelected + " newSelected: 0");
                    }
                }
            }
        }

        // Runs on every call, including ignored ones, so the manifest list keeps keyboard focus
        // after any selection event.
        ManifestTable.getInstance().getManifestList().requestFocus();
    }

    // ****************************************************************************
    // checks whether or not the device is inside run start radius for run and garage endpoints
    // ****************************************************************************
    public boolean startAutoRunStartTargetAnalyzer() {

        // *** if there is an instance of TA already running, no reason to start another one ***
        // *** In other words, a run start is already in progress ***
        if (GPSManager.getInstance().getGPSTargetAnalyzer(GPSTargetAnalyzer.RUN_START) != null) {
            // An existing RUN_START analyzer means a run start is already being watched, so this
            // returns true without starting another. actionPerformed reads true as a reason to
            // start the perform countdown.
            return true;
        }
        if (ManifestUpdateTask.isUpdating()) {
            // No analyzer is started while the manifest is being updated, because the virgin run
            // start looked up below could still change.
            return false;
        }

        // Holds the inverse of isGpsActiveForSemiAutomaticRunStart; actionPerformed and the
        // perform timer's tick use the same inversion under the same name.
        boolean isSemiAutoRunStartActive = !MainAnchorPoint.getAnchor().isGpsActiveForSemiAutomaticRunStart();
        if (MainAnchorPoint.getAnchor().getConfigData().getLogonResponse().isAutoRunStartEnabled()) {
            MainAnchorPoint.getAnchor().getConfigData().getLogonResponse().isSemiAutoRunStartEnabled();
        }

        boolean isSemiAutoRunStartEnabled = MainAnchorPoint.getAnchor().getConfigData().getLogonResponse().isSemiAutoRunStartEnabled();

        // this sets the conditions to not execute this method (via return statements below)
        if (!MainAnchorPoint.getAnchor().getConfigData().getLogonResponse().isAutoRunStartEnabled()) {
            // Auto run start switched off in the logon response stops the method here, whatever
            // the semi-auto settings say.
            return false;
        }

        // Nothing is started while isManifestTableEmpty reports true.
        if (ManifestTable.getInstance().isManifestTableEmpty()) {
            return false;
        }

        // findVirginRunStart supplies the run and garage pair for the run start. With no pair, or
        // a pair without a radius endpoint, there is nothing to watch and the result is false.
        RunAndGarage raDO = ManifestTable.getInstance().findVirginRunStart();
        if (raDO == null) {
            return false;
        }

        AddressDO radiusEndpoint = raDO.getRadiusEndpoint();
        if (radiusEndpoint == null) {
            return false;
        }

        // *** if trigger is set or we are inside the target radius, start the TA ***
        if ((isSemiAutoRunStartEnabled && isSemiAutoRunStartActive) || isVehicleInsideRunStartRadius(radiusEndpoint)) {
            // *** We need to start the TargetAnalyzer here for auto run start ***
            try {
                // Starts a RUN_START analyzer on the radius endpoint. triggerAutoRunStart later
                // checks that analyzer and performs the run start once the most recent fix is
                // outside the radius. Any exception while starting is logged, and the method then
                // falls through to return false.
                GPSManager.getInstance().startGPSTargetAnalyzer(radiusEndpoint, GPSTargetAnalyzer.RUN_START);
                return true;
            } catch (NullPointerException npe) {
                // ***Happens when no GPS info is available ***
                RMLogger.getInstance().ui(this, "NullPointerException caught when checking run target radius, probably because current GPS was not available.");
            } catch (NumberFormatException nfe) {
                RMLogger.getInstance().e(getClass(), "Number Format Exception, probably an empty string or bad data\n" + UsefulTools.getExceptionStackTrace(nfe));
            } catch (Exception e) {
                RMLogger.getInstance().e(getClass(), "Unspecified Excpetion\n" + UsefulTools.getExceptionStackTrace(e));
            }
        } else if (radiusEndpoint != null && !isVehicleInsideRunStartRadius(radiusEndpoint) && ManifestUpdateTask.isFinished()) {
            // Reached when the semi-auto trigger does not hold and the vehicle is not inside the
            // radius. If the last update has finished, the run start is performed at once. For
            // example, a vehicle that has already driven away from the garage gets its run start
            // without an analyzer, and the method still returns false.
            performRunStart(raDO);
        }

        return false;
    }

    // ****************************************************************************
    // checks whether or not the device is inside run stop radius for run and garage endpoints
    // ****************************************************************************
    public void startAutoRunStop() {

        // Without a virgin run stop pair there is nothing to stop, so neither the timer nor an
        // analyzer is started.
        RunAndGarage raDO = ManifestTable.getInstance().findVirginRunStop();
        if (raDO == null) {
            return;
        }

        // The run stop is tried at once first. Only when it does not go through is the one-minute
        // retry timer ensured and a RUN_STOP analyzer started. The timer is created before the
        // analyzer check, so retries keep running even when an analyzer already exists.
        if (!performRunStop(raDO)) {
            if (m_RunStopTimer == null) {
                m_RunStopTimer = new ManifestRunStopTimer();
            }

            // *** if there is an instance of TA already running, no reason to start another one ***
            if (GPSManager.getInstance().getGPSTargetAnalyzer(GPSTargetAnalyzer.RUN_STOP) != null) {
                return;
            }

            AddressDO radiusEndpoint = raDO.getRadiusEndpoint();

            // *** We need to start the TargetAnalyzer here for auto run stop ***
            GPSTargetAnalyzer ta;
            try {
                // A non-null analyzer ends the method. A null result or a caught exception leaves
                // only the per-minute timer to retry the run stop.
                ta = GPSManager.getInstance().startGPSTargetAnalyzer(radiusEndpoint, GPSTargetAnalyzer.RUN_STOP);
                if (ta != null) {
                    return;
                }
            } catch (NullPointerException npe) {
                // ***Happens when no GPS info is available ***
                RMLogger.getInstance().ui(this, "NullPointerException caught when checking run target radius, probably because current GPS was not available.");
            } catch (NumberFormatException nfe) {
                RMLogger.getInstance().e(getClass(), "Number Format Exception, probably an empty string or bad data\n" + UsefulTools.getExceptionStackTrace(nfe));
            } catch (Exception e) {
                RMLogger.getInstance().e(getClass(), "Unspecified Excpetion\n" + UsefulTools.getExceptionStackTrace(e));
            }

        }

    }

    // ****************************************************************************
    // performs the run start once the running TA sees the vehicle leave the radius
    // ****************************************************************************
    public void triggerAutoRunStart() {

        // *** nothing to do unless a run start TA is running ***
        GPSTargetAnalyzer ta = GPSManager.getInstance().getGPSTargetAnalyzer(GPSTargetAnalyzer.RUN_START);
        // Without a running RUN_START analyzer there is nothing to compare against, so the call
        // does nothing.
        if (ta == null) {
            return;
        }

        // *** the vehicle has left the starting radius ***
        if (!ta.isMostRecentFixInsideRadius()) {

            // *** stop the TA for a run start ***
            GPSManager.getInstance().stopGPSTargetAnalyzer(GPSTargetAnalyzer.RUN_START);
            // With no countdown, or one that has expired, the run start is performed now for the
            // current virgin pair. A running countdown is instead forced to zero, and the perform
            // is left to that timer's next tick.
            if (m_PerformTimer == null || m_PerformTimer.isExpired()) {
                RunAndGarage raDO = ManifestTable.getInstance().findVirginRunStart();
                performRunStart(raDO);
            } else {
                // otherwise, let the running perform timer finish right away
                m_PerformTimer.forceExpire();
            }
        }
    }

    // ****************************************************************************
    // tells the radius endpoint for a run stop to do the perform
    // ****************************************************************************
    public void triggerAutoRunStop() {
        // Called each minute by ManifestRunStopTimer while auto run stop is enabled. A null pair
        // is allowed here because canPerformRunStop rejects it before anything is done.
        RunAndGarage raDO = ManifestTable.getInstance().findVirginRunStop();
        // *** try to do the run stop peform ***
        performRunStop(raDO);
    }

    // ****************************************************************************
    // returns true if we are inside the radius of the run or garage endpoints
    // ****************************************************************************
    private boolean isVehicleInsideRunStartRadius() {

        // Resolves the current virgin run start and checks its radius endpoint. A missing pair or
        // a missing endpoint counts as outside the radius.
        RunAndGarage raDO = ManifestTable.getInstance().findVirginRunStart();
        if (raDO == null) {
            return false;
        }

        AddressDO radiusEndpoint = raDO.getRadiusEndpoint();
        if (radiusEndpoint == null) {
            return false;
        }

        return isVehicleInsideRunStartRadius(radiusEndpoint);
    }

    // ****************************************************************************
    // returns true if we are inside the radius of the supplied run or garage endpoint
    // ****************************************************************************
    private boolean isVehicleInsideRunStartRadius(AddressDO addressDO) {

        boolean isSemiAutoRunStartEnabled = MainAnchorPoint.getAnchor().getConfigData().getLogonResponse().isSemiAutoRunStartEnabled();
        boolean isSemiAutoRunStartActive = MainAnchorPoint.getAnchor().isGpsActiveForSemiAutomaticRunStart();

        // *** checks for run start trigger not off
        if (isSemiAutoRunStartEnabled && !isSemiAutoRunStartActive) {
            // With semi-auto run start enabled but GPS not active for semi-automatic run start,
            // the vehicle counts as outside the radius whatever its position.
            return false;
        }

        return isVehicleInsideRunRadius(addressDO, MainAnchorPoint.getAnchor().getConfigData().getLogonResponse().getRunStartRadius());
    }

    private boolean isVehicleInsideRunRadius(AddressDO radiusEndpoint, double radius) {
        // Uses the last AVL fix. With no fix yet the result is false, and the anchor's range check
        // is given the endpoint, the fix and the radius.
        GPSInfo gpsInfo = GPSManager.getInstance().getLastAVL();
        if (gpsInfo == null) {
            return false;
        }
        return MainAnchorPoint.getAnchor().isTargetInRange(radiusEndpoint, gpsInfo, radius);
    }

    /**
     * Like the run start variant, but it resolves the virgin run stop pair and measures against
     * the run stop radius from the logon response.
     */
    private boolean isVehicleInsideRunStopRadius() {

        RunAndGarage raDO = ManifestTable.getInstance().findVirginRunStop();
        if (raDO == null) {
            return false;
        }

        AddressDO radiusEndpoint = raDO.getRadiusEndpoint();
        if (radiusEndpoint == null) {
            return false;
        }

        return isVehicleInsideRunRadius(radiusEndpoint, MainAnchorPoint.getAnchor().getConfigData().getLogonResponse().getRunStopRadius());
    }

    private boolean isVehicleInsideRunStopRadius(AddressDO addressDO) {

        // With GPS not active for run stop the vehicle counts as outside, so no run stop can
        // follow from this check.
        if (!MainAnchorPoint.getAnchor().isGpsActiveForRunStop()) {
            return false;
        }

        return isVehicleInsideRunRadius(addressDO, MainAnchorPoint.getAnchor().getConfigData().getLogonResponse().getRunStopRadius());
    }

    // ****************************************************************************
    // performs the run and garage endpoint when we are inside the run start radius
    // ****************************************************************************
    private void performRunStart(RunAndGarage raDO) {

        // Both endpoints of the pair are passed on, and the three-argument overload performs the
        // garage before the run.
        AddressDO runStartAddress = raDO.getRun();
        AddressDO garageStartAddress = raDO.getGarage();

        performRunStart(runStartAddress, garageStartAddress);
    }

    // ****************************************************************************
    // performs the run endpoint when we are inside the run start radius
    // ****************************************************************************
    private void performRunStart(AddressDO runStartAddress) {

        // The garage is looked up separately here and may be null. performEndpoint treats null as
        // nothing to perform, so the run is still performed.
        AddressDO garageStartAddress = ManifestTable.getInstance().findVirginGarageStart();

        performRunStart(runStartAddress, garageStartAddress);
    }

    // ****************************************************************************
    // performs the run and garage endpoints if we are inside the run start radius
    // ****************************************************************************
    private void performRunStart(AddressDO runStartAddress, AddressDO garageStartAddress) {

        // Only runs when no update is in progress and the last update has finished. Otherwise the
        // request is dropped without building the buttons.
        if (!ManifestUpdateTask.isUpdating() && ManifestUpdateTask.isFinished()) {

            // *** ignore requests to do a run start while we're already in the process of doing one ***
            if (runStartLock == null) {
                runStartLock = new ReentrantLock();
            }
            // tryLock takes the lock only if no thread holds it, and a lock this thread already
            // holds counts as taken. A nested call made from inside performEndpoint is ignored
            // just like a concurrent one.
            if (runStartLock.isHeldByCurrentThread() || !runStartLock.tryLock()) {
                RMLogger.getInstance().w(this, "Multiple threads trying to perform run start. Ignore this try");
                return;
            }

            // The garage endpoint is performed before the run endpoint. Each call sends departure
            // data only for an endpoint that still has status 0 and whose doPerform returns a
            // departure pane.
            performEndpoint(garageStartAddress);
            performEndpoint(runStartAddress);

            // Unlocked before the rebuild, so the refreshManifestButtons calls triggered from here
            // on are no longer skipped.
            runStartLock.unlock();
            getLeftContainer().build();
            getLeftContainer().revalidate();

        }
    }

    // ****************************************************************************
    // performs the run and garage endpoints when we are inside the run stop radius
    // ****************************************************************************
    private boolean performRunStop(RunAndGarage raDO) {

        // A false result here sends startAutoRunStop on to the retry timer and the RUN_STOP
        // analyzer.
        if (!canPerformRunStop(raDO)) {
            return false;
        }

        AddressDO runStopAddress = raDO.getRun();
        raDO.getGarage();

        // *** ignore requests to do a run stop while we're already in the process of doing one ***
        if (runStopLock == null) {
            runStopLock = new ReentrantLock();
        }
        // A run stop already in progress on any thread makes this call return false, and the
        // per-minute timer will try again later.
        if (runStopLock.isLocked()) {
            RMLogger.getInstance().w(this, "Multiple threads trying to perform run stop. Ignore this try");
            return false;
        }

        RMLogger.getInstance().f(this, "Performing Run Stop on Run " + runStopAddress.getMUWID());
        runStopLock.lock();

        // The result is true only when the run endpoint was untouched and doPerform produced a
        // departure pane whose data was sent.
        boolean result = performEndpoint(runStopAddress);
        if (result) {
            // stop the run stop TA
            GPSManager.getInstance().stopGPSTargetAnalyzer(GPSTargetAnalyzer.RUN_STOP);
            // cancel the instance of ManifestRunStopTimer if it exists
            if (m_RunStopTimer != null) {
                m_RunStopTimer.cancel();
                m_RunStopTimer = null;
            }
        }

        // Unlocked before the rebuild so refreshManifestButtons can act again. The build runs
        // whether or not the perform succeeded.
        runStopLock.unlock();

        getLeftContainer().build();
        getLeftContainer().revalidate();

        return result;
    }

    // ****************************************************************************
    // determines if we can perform the run and garage endpoints when inside the run radius
    // ****************************************************************************
    private boolean canPerformRunStop(RunAndGarage raDO) {

        // The checks run from cheapest to most involved: config flag, pair, table contents, update
        // state, radius endpoint, GPS fix, coordinates, radius, run muw, end time and completion.
        // The first failing check returns false.
        if (!MainAnchorPoint.getAnchor().getConfigData().getLogonResponse().isAutoRunStopEnabled()) {
            return false;
        }

        if (raDO == null) {
            return false;
        }

        if (ManifestTable.getInstance().isManifestTableEmpty()) {
            return false;
        }
        if (ManifestUpdateTask.isUpdating()) {
            return false;
        }

        AddressDO radiusEndpoint = raDO.getRadiusEndpoint();
        if (radiusEndpoint == null) {
            return false;
        }

        if (GPSManager.getInstance().getLastAVL() == null) {
            return false;
        }
        // Wraps the last AVL fix in a GPSEvent to read it as GPSInfo, so its latitude and
        // longitude strings can be tested for emptiness.
        GPSInfo gpsInfo = (new GPSEvent(GPSManager.getInstance(), GPSManager.getInstance().getLastAVL()).getGPSInfo());
        // *** can't do anything if we aren't inside the required radius ***
        double radius = MainAnchorPoint.getAnchor().getConfigData().getLogonResponse().getRunStopRadius();
        // All four coordinate strings must be non-empty before the range check is made, and any
        // empty one blocks the run stop.
        if (!radiusEndpoint.getLatitude().isEmpty() && !radiusEndpoint.getLongitude().isEmpty()
                && !gpsInfo.getLatitude().isEmpty() && !gpsInfo.getLongitude().isEmpty()) {
            boolean isInsideRadius = MainAnchorPoint.getAnchor().isTargetInRange(radiusEndpoint, gpsInfo, radius);
            // *** do run stop only if the bus is inside run stop radius
            if (!isInsideRadius) {
                return false;
            }
        } else {
            // *** without coordinates there is no way to tell, so no run stop ***
            return false;
        }

        AddressDO runStartAddress = raDO.getRun();
        if (runStartAddress == null) {
            return false;
        }

        ManifestUnitOfWorkDO run = runStartAddress.getMUW();
        if (run == null) {
            return false;
        }

        // *** IMPORTANT *** THIS GOVERNS THE END TIME QUALIFICATION ***
        String strEndTime = run.getParaRunEndTime();

        // An empty end time blocks the run stop before compareDate is called.
        if (strEndTime.isEmpty()) {
            return false;
        }
        int iRet = MainAnchorPoint.getAnchor().compareDate(strEndTime);
        // Only a negative compareDate result lets the run stop go on; zero or any positive value
        // blocks it.
        if (iRet == 0 || iRet > 0) {
            return false;
        } else {
            // An incomplete run returns false. A completed run returns whether it had active
            // trips, so a completed run with no active trips is not stopped automatically.
            boolean runCompleted = ManifestTable.getInstance().isRunComplete(runStartAddress);

            if (runCompleted) {
                return run.isRunHadActiveTrips();
            }
            return runCompleted;
        }
    }

    // ****************************************************************************
    // perform the endpoint
    // ****************************************************************************
    private boolean performEndpoint(AddressDO addressDO) {

        // Only a non-null endpoint with status 0 is performed. doPerform's pane counts as success
        // only if it is a DeparturePane reporting PANETYPE_DEPARTURE_PANE; then its departure data
        // is sent and true is returned.
        if (addressDO != null && addressDO.getStatus() == 0) {
            DisplayContainer performPane = ManifestActionHandler.doPerform(addressDO, addressDO.getMUW());
            DeparturePane departPane = performPane instanceof DeparturePane ? (DeparturePane) performPane : null;
            if (departPane != null && departPane.getPaneType() == PANETYPE_DEPARTURE_PANE) {
                departPane.sendDepartureData();
                return true;
            }
        }

        return false;
    }

    public static ManifestPane getInstance() {
        // On first creation the pane is registered both as selection listener on the current
        // manifest list's model and as a muw store change listener. Later calls return the same
        // instance without registering again.
        if (m_Instance == null) {
            m_Instance = new ManifestPane();
            ManifestTable.getInstance().getManifestList().getModel().addSelectionListener(m_Instance);
            MUW_RecordManager.getInstance().registerChangeListener(m_Instance);
        }
        return m_Instance;
    }

    // ****************************************************************************
    // handles the buttons of the left container
    // ****************************************************************************
    @Override
    public void actionPerformed(ActionEvent ae) {

        // The selected muw and endpoint are read once and used by every button branch below.
        ManifestUnitOfWorkDO muw = ManifestTable.getInstance().getSelectedMUW();
        AddressDO address = ManifestTable.getInstance().getSelectedEndPt();

        ManifestNoShowTimer noShowTimer = null;

        // Finds the no-show countdown for the selected muw by key. Only the button 1 branch uses
        // it, to refuse a no-show while that countdown is still running.
        for (ManifestNoShowTimer nst : noShowTimers) {
            if (nst.m_NoShowMUW.getMUWKey() == muw.getMUWKey()) {
                noShowTimer = nst;
            } else {
                nst.isExpired();
            }
        }

        if (ae.getSource().equals(getLeftContainer().getButton0())) {
            //===============================================================================
            // STARTING HERE, THE ACTIVATED EVENT SOURCE WILL BE BUTTON 0
            //===============================================================================

            // *** the button shows "perform", or the perform timer is counting down ***
            boolean moretimedPerformActions = getLeftContainer().getButton0().getText().equals(ButtonText.perform());
            ManifestPerformTimer performTimer = m_PerformTimer;
            if (!moretimedPerformActions) {
                moretimedPerformActions = performTimer != null && !performTimer.isExpired();
            }

            // *** DO NOT PERFORM AUTO RUN START IF IN RADIUS OF RUN START
            if (moretimedPerformActions && muw.getKind() == ManifestUnitOfWorkDO.MUWKIND_RUN_PARA && address.getEndPointType() == 0)
            {
                // Applies only to a para run endpoint of type 0, the same test the left
                // container's build uses to decide that the selection is a run start.
                LogonResponseInfo logonResponse = MainAnchorPoint.getAnchor().getConfigData().getLogonResponse();
                boolean isAutoRunStart = logonResponse.isAutoRunStartEnabled();
                boolean isSemiAutoRunStart = logonResponse.isSemiAutoRunStartEnabled();
                boolean isPureAutoRunStart = isAutoRunStart && !isSemiAutoRunStart; // to save comparison in the following if statements OR...
                boolean performTimerIdle = performTimer == null || performTimer.isExpired();
                boolean performTimerRunning = performTimer != null && !performTimer.isExpired();

                // *** pure auto run start: nothing to do while inside the run start radius ***
                if (isPureAutoRunStart) {
                    // Under pure auto run start, presses made inside the run start radius are
                    // ignored because the automatic run start will handle it. Presses outside the
                    // radius fall through to the normal perform flow.
                    if (isVehicleInsideRunStartRadius()) {
                        return;
                    }
                } //========================================
                // ** if semi auto run start is enabled, do the following logic:
                // *** if perform timer is running, prohibit auto run start
                // *** if perform timer has not been started, try to start the TA and the perform timer
                //========================================
                else if (isAutoRunStart && isSemiAutoRunStart && performTimerRunning) {
                    // Under semi-auto run start a running countdown makes further presses do
                    // nothing.
                    return;
                } else if (isAutoRunStart && isSemiAutoRunStart && performTimerIdle) {
                    // Under semi-auto with no countdown, the press tries to start the run start
                    // analyzer. If the trigger holds, an analyzer is running or the vehicle is
                    // inside the radius, a new countdown starts and the press ends. Otherwise it
                    // falls through to the normal perform screens.
                    boolean m_runStartTA = startAutoRunStartTargetAnalyzer();
                    boolean isSemiAutoRunStartActive = !MainAnchorPoint.getAnchor().isGpsActiveForSemiAutomaticRunStart();
                    // *** if trigger is set, or started TA, or the vehicle is inside radius, start the perform timer ***
                    if (isSemiAutoRunStart && isSemiAutoRunStartActive || m_runStartTA || isVehicleInsideRunStartRadius()) {

                        // The countdown captures the current virgin run start and ticks once a
                        // second from now. While it runs it rewrites button 0 with the remaining
                        // time.
                        m_PerformTimer = new ManifestPerformTimer(muw, getLeftContainer());
                        return; // don't do anything (actionPerformed ends here)
                    }
                }
            }

            //===============================================================================
            // OTHERWISE, MOVE ON TO THE NEXT SCREEN
            //===============================================================================
            int status = address.getStatus();
            if (status == 0) {
                // The odometer is estimated from this address only for an endpoint with status 0.
                GPSManager.getInstance().estimateOdometerWithManifestAddress(address);
            }

            // After an error alert setScreenHint returns early. The out-of-order and incomplete
            // pickup cases set MANIFEST, so dismiss() below shows the manifest again; the other
            // error cases leave m_ScreenHint as it was.
            setScreenHint();

            // A no-show countdown starts only for an untouched pickup, when the minimum no-show
            // wait time is positive, when no countdown exists for this muw yet and when the muw is
            // a trip. Its length comes from the anchor for the selected endpoint.
            if (address.isPickup() && status == 0
                    && MainAnchorPoint.getAnchor().getConfigData().getMinimumNoShowWaitTime() > 0) {

                ManifestNoShowTimer nst = noShowTimers.getTimerForMUW(muw.getMUWKey());
                if (nst == null) {
                    if (muw.getMUWKindInt() == ManifestUnitOfWorkDO.MUWKIND_TRIP) {
                        nst = new ManifestNoShowTimer(muw, getLeftContainer());
                        noShowTimers.add(nst);
                    }
                }
            }
            dismiss();

        } else if (ae.getSource().equals(getLeftContainer().getButton1())) {
            //===============================================================================
            // STARTING HERE, THE ACTIVATED EVENT SOURCE WILL BE BUTTON 1
            //===============================================================================

            // ** Button-1 may show the OPT IN/OPT OUT option
            if ((getLeftContainer().getButton1().getText() != null) && (getLeftContainer().getButton1().getText().length() > 0)) {
                // Opt in and opt out each send their message, update the muw and return, so none
                // of the no-show or cancel handling below runs on the same press.
                if (getLeftContainer().getButton1().getText().equals(ButtonText.optIn())) {
                    RMLogger.getInstance().f(this, "Opt-In button pressed for end point: " + ManifestTable.getInstance().getSelectedEndPt().toString());

                    // *** Opt In
                    sendOptInOutMessage(ManifestUnitOfWorkEvent.MACKIND_DRIVER_OPT_IN, ManifestTable.getInstance().getSelectedMUW(), ManifestTable.getInstance().getSelectedEndPt());
                    return;

                } else if (getLeftContainer().getButton1().getText().equals(ButtonText.optOut())) {
                    RMLogger.getInstance().f(this, "Opt-Out button pressed for end point: " + ManifestTable.getInstance().getSelectedEndPt().toString());

                    // *** Opt Out
                    sendOptInOutMessage(ManifestUnitOfWorkEvent.MACKIND_DRIVER_OPT_OUT, ManifestTable.getInstance().getSelectedMUW(), ManifestTable.getInstance().getSelectedEndPt());
                    return;
                }
            }

            // *** if the selected manifest is an expired noshow entry, continue with the action.
            // *** otherwise, we're in the middle of timing things down, so let's just bail out ***
            if (noShowTimer != null && !noShowTimer.isExpired()) {
                return;
            }

            if ((getLeftContainer().getButton1().getText() != null) && (getLeftContainer().getButton1().getText().length() > 0)) {
                if (getLeftContainer().getButton1().getText().equals("NoShow")) {
                    RMLogger.getInstance().i(this, "'No Show' is Pressed");
                    // With fleet auto arrive/depart enabled, the trip and endpoint are queued on
                    // the anchor's auto depart list before the reason screen is shown.
                    if (MainAnchorPoint.getAnchor().isFleetAutoArriveDepartEnabled()) {
                        RMLogger.getInstance().i(this, "Saving endpoint of para trip for no show depart with common name: " + address.getCommonName());
                        MainAnchorPoint.getAnchor().getAutoDepartList().add(new AutoDepartItem(muw, address));
                    }

                    m_ScreenHint = UIController.ScreenEnum.NO_SHOW_REASON;
                    dismiss();
                }
                if (getLeftContainer().getButton1().getText().equals("Cancel")) {

                    // Cancels the active request under the endpoint's muw key as a string and
                    // rebuilds the buttons in place, without leaving the manifest screen.
                    MainAnchorPoint.getAnchor().cancelRequest(String.valueOf(address.getMUWkey()));
                    getLeftContainer().build();
                    getLeftContainer().revalidate();
                }
            }

        } else if (ae.getSource().equals(getLeftContainer().getButton2())) {
            //===============================================================================
            // STARTING HERE, THE ACTIVATED EVENT SOURCE WILL BE BUTTON 2
            //===============================================================================

            m_ScreenHint = UIController.ScreenEnum.MANIFEST_DETAILS;
            dismiss();

        } else if (ae.getSource().equals(getLeftContainer().getButton3())) {
            //===============================================================================
            // STARTING HERE, THE ACTIVATED EVENT SOURCE WILL BE BUTTON 3
            //===============================================================================

            if (muw.isAllVisible()) {
                // Fetched only when every item of the muw is visible, the same condition under
                // which the build labels this button "Jump".
                ManifestTable.getInstance().getSecondLeg();
                getLeftContainer().repaint();
            }

            try {
                // Pauses the calling thread for 100 ms after each button 3 press; an interrupt
                // ends the pause early with no further handling.
                Thread.sleep(100);
            } catch (InterruptedException ex) {
            }
        }else if(ae.getSource().equals(getLeftContainer().getButton4())){
            // Button 4 is only labelled by setArriveDepartButton0, for an arrived pickup while the
            // HHV option is enabled.
            launchPayDriverForHHV(muw,address);
       }else if(ae.getSource().equals(getLeftContainer().getButton5())){ //Accept
            // Accepting changes the colours and perhaps the selection, so the buttons are rebuilt
            // right after.
            acceptManifestChanges();
           getLeftContainer().build();
           getLeftContainer().revalidate();
        }
    }

   private void acceptManifestChanges() {

AddressDO mySelectedAddress = ManifestTable.getInstance().getSelectedEndPt();
// Counts the muws of the same type as the selected endpoint. One or none leads straight to a
// single colour update, more than one to the group handling below.
int sameTypeCount = ManifestTable.getAllMUWsOfSameType(mySelectedAddress).size();
        if (sameTypeCount > 1) {
            boolean shouldActionClear = true;
            int currentMUWinAddress = mySelectedAddress.getMUWkey();
            int renderState = MUW_RecordManager.getInstance().getMUW(currentMUWinAddress).getRenderState();
            // Render states tied to opting in send the choice to a colour action dialog instead of
            // accepting at once.
            boolean optedInOrOut = (renderState == ManifestUnitOfWorkDO.DISPLAY_RENDER_STATE_CAN_OPTIN)||(renderState == ManifestUnitOfWorkDO.DISPLAY_RENDER_STATE_OPED_IN);
            if(optedInOrOut){
                UIController.getInstance().showColorActionDialog(mySelectedAddress, getLeftContainer());
            }else{
            // Each modified muw is recoloured. The selection goes back to index 0 only when more
            // than one was modified: keys 5 and 9 are both recoloured and the selection resets,
            // while a lone key 5 is recoloured and the selection stays.
            java.util.List<Integer> modifiedList = ManifestTable.getAllMUWsModified(mySelectedAddress);
            if (modifiedList.size() <= 1) {
                shouldActionClear = false;
            }
            for (int i = 0; i < modifiedList.size(); i++) {
                Integer muwKey = modifiedList.get(i);
                UIController.updateColor(muwKey.intValue());
            }
            if (shouldActionClear) 
                ManifestTable.getInstance().setSelectedIndex(0);
            
        }
        } else {
            // Only the selected endpoint's muw is recoloured.
            UIController.getInstance().updateColor(mySelectedAddress.getMUWkey());
        }
    }

    private void setScreenHint() {

        // A missing or empty list shows the manifest error and returns, leaving the screen hint as
        // it was.
        if (ManifestTable.getInstance().getManifestList() == null || ManifestTable.getInstance().getManifestList().getModel().getSize() < 1) {
            UIController.getInstance().showException(AlertsText.error(), StringsText.manifestError());
            return;
        }

        if ((RMLogger.getInstance().getLogFlags() & RMLogger.DEBUG_CAT_UI) != 0) {
            RMLogger.getInstance().log(this, "Processing action command.", RMLogger.DEBUG_CAT_UI);
        }

        // A canceled muw flagged for removal is taken off the list before the order check, so it
        // cannot block a perform.
        if (MUW_RecordManager.getInstance().isNextMUWRemoved()) {
            RMLogger.getInstance().f(this, "Removing manifest from list.");
            MUW_RecordManager.getInstance().removeCanceledMUWFromManifestList();
        }

        if (!isPerformAllowed()) {
            RMLogger.getInstance().i(this, "Manifest should be performed in order; but it was not.");
            UIController.getInstance().showException(AlertsText.error(), StringsText.manifestOrder());

            m_ScreenHint = UIController.ScreenEnum.MANIFEST;
            return;
        }

        //===============================================================================================================
        // STEP #1 GRAB THE DATA
        //===============================================================================================================
        final AddressDO addressDO = ManifestTable.getInstance().getSelectedEndPt();

        // *** get the current muw object ***
        final ManifestUnitOfWorkDO muwDO = ManifestTable.getInstance().getSelectedMUW();

        // Without both a selected endpoint and its muw, no screen can be chosen; the error alert
        // below is shown and the hint is left unchanged.
        if (addressDO != null && muwDO != null) {
            //===============================================================================================================
            // STEP #2 - SET SCREEN BASED ON IF END POINT FIX BASED OR NOT
            //===============================================================================================================
            if (muwDO.isFixedRouteMuw()) {

                if (muwDO.areDropOffDepartPromptsArePresent()) {
                    //===============================================================================================================
                    // **** WE HAVE PROMPTS - SWITCH TO MUW PROMPT SCREEN ****
                    //===============================================================================================================
                    m_ScreenHint = UIController.ScreenEnum.MUW_PROMPTS;
                } else {
                    //===============================================================================================================
                    // **** WE DON'T HAVE PROMPTS - GO STRAIGHT TO DEPARTURE PANE
                    //===============================================================================================================
                    m_ScreenHint = UIController.ScreenEnum.DEPARTURE;
                }

            } else {
                //===============================================================================================================
                // **** WE ARE NOT A FIXED ROUTE UNIT - GO TO GROUP ARRIVE ****
                //===============================================================================================================

                // a drop off can't be acted on before its pickup has been completed
                if (!addressDO.isPickup()) {
                    AddressDO picsDO = muwDO.getAddressOneDO();
                    int picsState = picsDO.getStatus();

                    RMLogger.getInstance().f(this, "This is a drop off.  Pickup status is " + picsState + ".");

                    // Pickup status 2 or 3 counts as completed. Anything else blocks the drop off
                    // and, as in the out-of-order case, falls back to MANIFEST.
                    if ((picsState != 2) && (picsState != 3)) {
                        RMLogger.getInstance().i(this, "Alerting that action-list was requested on a drop off when the pickup has not been completed.");
                        UIController.getInstance().showException(AlertsText.error(), StringsText.pickupIncomplete());
                        m_ScreenHint = UIController.ScreenEnum.MANIFEST;
                        return;
                    }
                }

                RMLogger.getInstance().i(this, "Transitioning to our ActionList form.");

                // Both branches choose GROUP_ARRIVE; the endpoint's status only changes the
                // message written.
                if (addressDO.getStatus() == 0) {
                    RMLogger.getInstance().i(this, "Address/stop hasn't been adulterated... so try to find the nearest stops.");
                    m_ScreenHint = UIController.ScreenEnum.GROUP_ARRIVE;
                } else {
                    RMLogger.getInstance().i(this, "Address/stop HAS been adulterated... so no need to find nearby points.");
                    m_ScreenHint = UIController.ScreenEnum.GROUP_ARRIVE;
                }

            } // --muwDO.isFixedRouteMuw()

        } else {
            RMLogger.getInstance().i(this, "Alerting that no manifest record is selected, so no action is possible.");
            UIController.getInstance().showException(AlertsText.error(), StringsText.manifestError());
        }
    }

    /**
     * PERFORM is allowed when the manifest need not be performed in order,
     * or when a lower numbered endpoint has status 1.
     */
    private boolean isPerformAllowed() {
        // Walks down from the entry just below the selection and stops at the first endpoint with
        // status 1. For example, with selection 3, entries 2 and 1 at status 0 and entry 0 at
        // status 1, perform is allowed. The in-order setting is only read when the selection is
        // above index 0.
        boolean performAllowed = false;
        boolean orderNotRequired = true;
        boolean lowerPerformLowerEndpointIsComplete = false;

        int currentlySelectedIndex = ManifestTable.getInstance().getSelectedIndex();
        if (currentlySelectedIndex > 0) {

            orderNotRequired = !MainAnchorPoint.getAnchor().getConfigData().getLogonResponse().isManifestPerformedInOrder();
            for (int i = currentlySelectedIndex - 1; i >= 0; i--) {
                AddressDO adDO = ManifestTable.getInstance().getEndPointFromSelectedIndex(i);
                if (adDO.getStatus() == 1) {
                    lowerPerformLowerEndpointIsComplete = true;
                    break;
                }
            }
        } else {
            // we're the lowest, so anchor won't check for order
            orderNotRequired = true;
            // regardless of what anchor says, we're ok to perform when we're the lowest
            lowerPerformLowerEndpointIsComplete = true;
        }

        performAllowed = orderNotRequired || lowerPerformLowerEndpointIsComplete;

        return performAllowed;
    }

    // ****************************************************************************
    // returns the pane to show next, chosen by the screen hint
    // ****************************************************************************
    @Override
    public DisplayContainer onDismiss() {

        RMLogger logger = RMLogger.getInstance();
        // A null hint leaves the choice of screen to the caller.
        if (m_ScreenHint == null) {
            return null;
        }
        AddressDO addressDO = ManifestTable.getInstance().getSelectedEndPt();
        ManifestUnitOfWorkDO muwDO = ManifestTable.getInstance().getSelectedMUW();
        switch (m_ScreenHint) {
            case NO_SHOW_REASON:
                return new NoShowReasonPane(muwDO, addressDO);
            case MANIFEST:
                // Returns this same singleton, so going "back" to the manifest reuses the existing
                // containers and timers.
                return getInstance();
            case MANIFEST_DETAILS:
                return new ManifestItemDetailsPane();
            case MUW_PROMPTS:
                logger.f(this, "we are in muw_prompts and isMUWNoPart1 = " + muwDO.isMUWNoPart1() + " fixedPay is " + MainAnchorPoint.getAnchor().getConfigData().isNotifyRMDPFixedEnabled());
                // A muw with no part 1 either launches the fixed pay flow and notifies the anchor,
                // then falls out of the switch to return null, or departs directly. Any other muw
                // goes through doPerform. DEPARTURE below follows the same rules.
                if (muwDO.isMUWNoPart1()) {
                    if (MainAnchorPoint.getAnchor().getConfigData().isNotifyRMDPFixedEnabled()) {
                        logger.f(this, "manually launching RMDP fixed using perform button");
                        NotifyRMPayFixed.forceLaunch();
                        MainAnchorPoint.getAnchor().notify(33, muwDO.getMUWKey());
                        break;
                    } else {
                        return ManifestActionHandler.doDepart(addressDO, muwDO);
                    }
                    
                } else {
                    return ManifestActionHandler.doPerform(addressDO, muwDO);
                }
                
            case DEPARTURE:
                if (muwDO.isMUWNoPart1()) {
                    if (MainAnchorPoint.getAnchor().getConfigData().isNotifyRMDPFixedEnabled()) {
                        logger.f(this, "manually launching RMDP fixed using perform button");
                        NotifyRMPayFixed.forceLaunch();
                        MainAnchorPoint.getAnchor().notify(33, muwDO.getMUWKey());
                        break;
                    } else {
                        return ManifestActionHandler.doDepart(addressDO, muwDO);
                    }
                } else {
                    return ManifestActionHandler.doPerform(addressDO, muwDO);
                }
            case GROUP_ARRIVE:
                // With manifest actions suppressed and no endpoints nearby, the label on button 0
                // decides the action: arrive, depart or perform is done directly. For example, a
                // button reading depart with no nearby stops returns doDepart. Every other case
                // opens the action pane.
                if (MainAnchorPoint.getAnchor().getConfigData().getLogonResponse().isManifestActionSuppressed()) {
                    Vector<AddressDO> nearbyEndpoints = ManifestTable.getInstance().getNearbyEndPoints(addressDO, muwDO);
                    if (nearbyEndpoints.size() == 0) {
                        // *** for this endpoint, with suppression, we perform this directly ***
                        if (getLeftContainer().getButton0().getText().equals(ButtonText.arrive())) {
                            return ManifestActionHandler.doArrive(addressDO, muwDO);
                        } else if (getLeftContainer().getButton0().getText().equals(ButtonText.depart())) {
                            return ManifestActionHandler.doDepart(addressDO, muwDO);
                        } else if (getLeftContainer().getButton0().getText().equals(ButtonText.perform())) {
                            return  ManifestActionHandler.doPerform(addressDO, muwDO);                                                 
                        }
                    }
                }
                return new ManifestActionPane(muwDO, addressDO);
                
            case OUT_OF_ORDER_REASON:

                // Two passes. The first shows a confirmation dialog and returns null; confirming
                // calls showOutOfOrderReasonPane, which sets the flag and dismisses again, and
                // that second pass returns the reason pane and clears the flag.
                if (m_ShouldShowOutOfOrderPane) {
                    m_ShouldShowOutOfOrderPane = false;
                    return new OutOfOrderReasonPane(muwDO, addressDO);
                }

                BasicLWUITDialog dialog = new BasicLWUITDialog(null, true, "Are you sure you want to perform this task out of order?");
                ActionListener myListener = new ActionListener() {
                    @Override
                    public void actionPerformed(ActionEvent ae) {
                        showOutOfOrderReasonPane(muwDO, addressDO);
                    }
                };

                dialog.setOKActionListener(myListener);
                dialog.showPacked("Center", false);

                break;

        }
        return null;
    }

    /*
     * This is where we send the opt in/out messages
     */
    private void sendOptInOutMessage(int optInOutValue, ManifestUnitOfWorkDO muwDO, AddressDO addressDO) {

        // ****************************************************************************
        // create the manifest action object
        // ****************************************************************************
        ManifestUnitOfWorkEvent muowe = new ManifestUnitOfWorkEvent(muwDO.m_MUWkind, muwDO.getId(), optInOutValue,
                "",
                "",
                "",
                "",
                "",
                "");

        // ****************************************************************************
        // get the gps info
        // ****************************************************************************
        GPSInfo gpsInfo = GPSManager.getLatestGPS();

        // ****************************************************************************
        // start message header
        // ****************************************************************************
        EventTimeInfo eti = null;
        // When the clock is synchronized with the server the event time comes from AppClock;
        // otherwise it comes from the device clock. The last odometer reading goes with it in both
        // cases.
        if (MainAnchorPoint.getAnchor().isTimeSynchronizedWithServer()) {
            eti = new EventTimeInfo(new Date(AppClock.getCurrentMiliseconds()), MainAnchorPoint.getAnchor().getLastOdometerString());
        } else {
            eti = new EventTimeInfo(new Date(), MainAnchorPoint.getAnchor().getLastOdometerString());
        }

        // ****************************************************************************
        // create and send the message itself
        // ****************************************************************************
        ManifestActionMessage mam = new ManifestActionMessage(new HeaderInfo(MainAnchorPoint.getAnchor().getConfigData().getDeviceID(), MessageFormatter.MANIFESTACTIONMSG, MessageFormatter.getNextMessageTag(), true),
                eti, null, muowe, gpsInfo);

        try {
            // A failed enqueue is logged only. The opt-in state below is still changed locally, so
            // the screen shows the new choice even when no message was queued.
            MainAnchorPoint.getAnchor().getOutboundMsgMgr().enqueueOutboundMsg(mam, false);
        } catch (WirelessClientException wce) {
            RMLogger.getInstance().log(this, "WirelessClientExcpetion occurred when sending manifest message.", RMLogger.DEBUG_CAT_ERROR);
        }

        // The pickup or drop-off side of the muw gets the driver's choice. Opting in sets the
        // opted-in render state, and opting out returns it to the state that can opt in again.
        switch (optInOutValue) {
            case ManifestUnitOfWorkEvent.MACKIND_DRIVER_OPT_IN:
                // *** Change Render state for that address ***
                if (addressDO.isPickup()) {
                    muwDO.setDriverOptedInPart1(true);
                } else {
                    muwDO.setDriverOptedInPart2(true);
                }
                muwDO.setRenderState(ManifestUnitOfWorkDO.DISPLAY_RENDER_STATE_OPED_IN);

                break;

            case ManifestUnitOfWorkEvent.MACKIND_DRIVER_OPT_OUT:
                // *** Change Render state for that address ***
                if (addressDO.isPickup()) {
                    muwDO.setDriverOptedInPart1(false);
                } else {
                    muwDO.setDriverOptedInPart2(false);
                }
                muwDO.setRenderState(ManifestUnitOfWorkDO.DISPLAY_RENDER_STATE_CAN_OPTIN);
                break;

        }

        // *** add to the list, update the manifest list with the options in/out ***
        MUW_RecordManager.getInstance().addMUW(muwDO);
    }

    public void showOutOfOrderReasonPane(ManifestUnitOfWorkDO muwDO, AddressDO addressDO) {
        // The flag must be set before dismissing, because the same OUT_OF_ORDER_REASON dismiss
        // reads it to return the reason pane instead of the dialog again.
        m_ShouldShowOutOfOrderPane = true;
        dismiss();
    }

    public void resetSelectedIndex() {
        // The next central build then selects the first item.
        m_savedIndex = 0;
    }

    public static void cancelPerformTimer() {
        // *** only cancel the timer if it exists ***
        if (m_PerformTimer != null) 
        {
            // Cancelling the Timer stops its tick task. Clearing the field lets the next perform
            // press start a new countdown, and actionPerformed then sees no running countdown.
            m_PerformTimer.cancel();
            m_PerformTimer = null;
        }
    }

    // Hands the selected endpoint and the ones near it to RMPay (HHV)
    private void launchPayDriverForHHV(ManifestUnitOfWorkDO muwDO, AddressDO addressDO) {
        // Builds a fresh list in which the selected endpoint always comes first, followed by each
        // nearby endpoint in the order the table returns them. For example, with selection A and
        // nearby B and C the list becomes A, B, C.
        CopyOnWriteArrayList<AddressDO> d_listNearbyStops  = new CopyOnWriteArrayList<>(); 
        if (!d_listNearbyStops.isEmpty()) 
            d_listNearbyStops.clear(); 
        
        Vector<AddressDO> nearbyAddresses = ManifestTable.getInstance().getNearbyEndPoints(addressDO, muwDO);
        // These branches only write log messages; every endpoint is handed on whether it is a
        // pickup or not.
        if (addressDO.isPickup()) {
            if (nearbyAddresses.size() < 1) {
                RMLogger.getInstance().i(this, "There are no addresses near by. ");
            }
        } else {
            RMLogger.getInstance().i(this, "End point/stop is not pickup so need need to find nearby addresses. ");
        }
         d_listNearbyStops.add(addressDO);
        for(AddressDO ad2 : nearbyAddresses){ 
            d_listNearbyStops.add(ad2);
        }
        
        ArrayList<AddressDO> nearbyAddressItems = new ArrayList<>();
        
         for(AddressDO ad2 : d_listNearbyStops){ 
            nearbyAddressItems.add(ad2);
        }
           
        // The endpoints are stored on the record manager before the anchor is notified, so they
        // are in place when the request is made. Any exception from the notification is logged
        // through the Android log.
        MUW_RecordManager.getInstance().setNearbyEndpoints(nearbyAddressItems);
        try {
            MainAnchorPoint.getAnchor().notifyDemandRmpay(257);
        } catch (Exception e) { 
            Log.e("NotifyOthers", "notifyDemandRmpay for group arrive failed to implement: " + UsefulTools.getExceptionStackTrace(e));
        }
    }
    
    @Override
    public String getTitle() {

        return "Manifest";
    }

    // **************************************************
    // TimerArrayList inner class.  this is used to maintain the lifecycle of the
    // no show timers
    // **************************************************
    private static class TimerArrayList extends ArrayList<ManifestNoShowTimer> {

        /**
         * Linear search that returns the first countdown whose muw key matches, or null when there
         * is none.
         */
        public ManifestNoShowTimer getTimerForMUW(int mUWKey) {

            for (ManifestNoShowTimer nst : this) {
                if (mUWKey == nst.m_NoShowMUW.getMUWKey()) {
                    return nst;
                }
            }
            return null;
        }
    }

    // **************************************************
    // ManifestPerformTimer inner class.  this is used to count down the perform
    // button before a semi automatic run start
    // **************************************************
    private static class ManifestPerformTimer extends Timer {

        ManifestUnitOfWorkDO m_PerformMUW;
        LeftContainer m_PerformLeftContainer;
        int m_RemainingPerformSeconds;
        TickTockTask m_PerformCounter;
        AddressDO m_radiusEndpoint;
        RunAndGarage m_runAndGarage;

        public ManifestPerformTimer(ManifestUnitOfWorkDO mdw, LeftContainer lc) {

            m_PerformMUW = mdw;
            m_PerformLeftContainer = lc;
            // The run start pair and its radius endpoint are captured once at construction and
            // stay fixed for the whole countdown.
            m_runAndGarage = ManifestTable.getInstance().findVirginRunStart();
            m_radiusEndpoint = m_runAndGarage.getRadiusEndpoint();
            m_RemainingPerformSeconds = MainAnchorPoint.getAnchor().getPerformTimerSeconds();
            m_PerformCounter = new TickTockTask();
            // The first tick runs at once, so a 120 second countdown shows 1:59 straight away, and
            // later ticks follow once a second.
            scheduleAtFixedRate(m_PerformCounter, 0, 1000);

        }

        /**
         * Both a normal countdown and forceExpire reach zero or below, so either one reads as
         * expired.
         */
        public boolean isExpired() {
            return m_RemainingPerformSeconds <= 0;
        }

        /**
         * Only lowers a positive count to zero; a count already at or below zero is left as it is.
         */
        public void forceExpire() {
            if (m_RemainingPerformSeconds > 0) {
                m_RemainingPerformSeconds = 0;
            }
        }

        /**
         * **************************************************
         * TickTockTask inner class. this is used to count down the
         * m_RemainingPerformSeconds variable and repaint the perform
         * button
         * **************************************************
         */
        private class TickTockTask extends TimerTask {

            public TickTockTask() {
            }

            @Override
            public void run() {

                // *** decrement timer by one second ***
                m_RemainingPerformSeconds--;

                // The analyzer state is read before any branch, so the expiry branch may act on a
                // state the radius branch has just changed.
                boolean gpsTargetAnalyzerActive = GPSManager.getInstance().isTARunning(GPSTargetAnalyzer.RUN_START);
                boolean gpsActiveForRunStart = MainAnchorPoint.getAnchor().isGpsActiveForSemiAutomaticRunStart();
                boolean isSemiAutoRunStartActive = !gpsActiveForRunStart;
                boolean isSemiAutoRunStartEnabled = MainAnchorPoint.getAnchor().getConfigData().getLogonResponse().isSemiAutoRunStartEnabled();
                boolean isPureAutoRunStart = MainAnchorPoint.getAnchor().getConfigData().getLogonResponse().isAutoRunStartEnabled() && !isSemiAutoRunStartEnabled;

                // When GPS-backed semi-auto or pure auto run start applies, leaving the captured
                // radius ends the countdown, stops the analyzer and performs the run start at
                // once. Staying inside keeps an analyzer running.
                if ((isSemiAutoRunStartEnabled && gpsActiveForRunStart) || isPureAutoRunStart) {
                    if (!ManifestPane.getInstance().isVehicleInsideRunStartRadius(m_radiusEndpoint)) {
                        cancleAndRepaint();
                        if (gpsTargetAnalyzerActive) {
                            GPSManager.getInstance().stopGPSTargetAnalyzer(GPSTargetAnalyzer.RUN_START);
                        }

                        ManifestPane.getInstance().performRunStart(m_runAndGarage);
                        return;

                    } else {
                        startTAIfInsideRadius();
                    }
                }
                // On expiry the label returns to perform, but the run start is only performed when
                // semi-auto is enabled and GPS is not active for it. For example, semi-auto with
                // GPS active and the vehicle still inside at zero just ends the countdown.
                if (isExpired()) {
                    cancleAndRepaint();
                    if (isSemiAutoRunStartEnabled && isSemiAutoRunStartActive) {

                        if (gpsTargetAnalyzerActive) {
                            GPSManager.getInstance().stopGPSTargetAnalyzer(GPSTargetAnalyzer.RUN_START);
                        }
                        ManifestPane.getInstance().performRunStart(m_runAndGarage);
                    }
                } else {
                    // Before expiry the button shows the remaining time as minutes and seconds,
                    // and an analyzer is ensured whenever the start conditions hold.
                    m_PerformLeftContainer.getButton0().setText(getPerformSecondsRemaining());
                    m_PerformLeftContainer.getButton0().repaint();
                    startTAIfInsideRadius();
                }
            }

            private void startTAIfInsideRadius() {
                if (!GPSManager.getInstance().isTARunning(GPSTargetAnalyzer.RUN_START)) {
                    boolean isSemiAutoRunStartEnabled = MainAnchorPoint.getAnchor().getConfigData().getLogonResponse().isSemiAutoRunStartEnabled();
                    boolean isPureAutoRunStart = MainAnchorPoint.getAnchor().getConfigData().getLogonResponse().isAutoRunStartEnabled() && !isSemiAutoRunStartEnabled;
                    boolean isSemiAutoRunStartActive = !MainAnchorPoint.getAnchor().isGpsActiveForSemiAutomaticRunStart();
                    boolean insideRadius = ManifestPane.getInstance().isVehicleInsideRunStartRadius(m_radiusEndpoint);

                    // Starts the analyzer when the semi-auto trigger holds, or when pure or
                    // semi-auto run start is on and the vehicle is inside the captured radius.
                    // Nothing is started while one is already running.
                    if ((isSemiAutoRunStartEnabled && isSemiAutoRunStartActive) || (isPureAutoRunStart && insideRadius) || (isSemiAutoRunStartEnabled && insideRadius)) {
                        GPSManager.getInstance().startGPSTargetAnalyzer(m_radiusEndpoint, GPSTargetAnalyzer.RUN_START);
                    }
                }
            }

            private void cancleAndRepaint() {
                // Stops the countdown through the static field, then puts the perform label and
                // default look back on button 0.
                ManifestPane.cancelPerformTimer();
                m_PerformLeftContainer.getButton0().setDefaultAttributes();
                m_PerformLeftContainer.getButton0().setText(ButtonText.perform());
            }

            private String getPerformSecondsRemaining() {
                // Splits the remaining seconds into minutes and zero-padded seconds: 125 becomes
                // 2:05 and 70 becomes 1:10.
                int seconds = m_RemainingPerformSeconds % 60;
                int minutes = m_RemainingPerformSeconds / 60;

                return seconds > 9 ? minutes + ":" + seconds : minutes + ":0" + seconds;
            }
        }
    }

    // **************************************************
    // ManifestArriveTimer inner class.  this is used to count down the arrive button
    // **************************************************
    private static class ManifestArriveTimer extends Timer {

        ManifestUnitOfWorkDO m_ArriveMUW;
        LeftContainer m_ArriveLeftContainer;
        int m_RemainingArriveSeconds;
        TickTockTask m_ArriveCounter;

        public ManifestArriveTimer(ManifestUnitOfWorkDO mdw, LeftContainer lc) {

            m_ArriveMUW = mdw;
            m_ArriveLeftContainer = lc;
            // The length is read for whichever endpoint is selected when the countdown is created.
            m_RemainingArriveSeconds = MainAnchorPoint.getAnchor().getArriveTimerSeconds(ManifestTable.getInstance().getSelectedEndPt());
            m_ArriveCounter = new TickTockTask();
            scheduleAtFixedRate(m_ArriveCounter, 0, 1000);

        }

        public String getArriveSecondsRemaining() {
            int seconds = m_RemainingArriveSeconds % 60;
            int minutes = m_RemainingArriveSeconds / 60;

            return seconds > 9 ? minutes + ":" + seconds : minutes + ":0" + seconds;

        }

        public boolean isExpired() {
            return m_RemainingArriveSeconds <= 0;
        }

        public void forceExpire() {
            if (m_RemainingArriveSeconds > 0) {
                m_RemainingArriveSeconds = 0;
            }
        }

        /**
         * **************************************************
         * TickTockTask inner class. this is used to count down the
         * m_RemainingArriveSeconds variable and repaint the arrive
         * button
         * **************************************************
         */
        private class TickTockTask extends TimerTask {

            public TickTockTask() {
            }

            @Override
            public void run() {

                // *** decrement timer by one second ***
                m_RemainingArriveSeconds--;
                // The label is written before the zero check, so the last tick shows 0:00 and then
                // switches straight back to arrive.
                m_ArriveLeftContainer.getButton0().setText(getArriveSecondsRemaining());
                m_ArriveLeftContainer.getButton0().repaint();

                if (m_RemainingArriveSeconds <= 0) {
                    // Inside the task this cancels the tick task; the timer object stays in
                    // m_ArriveTimer until the next left build cancels and clears it.
                    cancel();
                    m_ArriveLeftContainer.getButton0().setDefaultAttributes();
                    m_ArriveLeftContainer.getButton0().setText(ButtonText.arrive());
                }
            }
        }
    }

    // **************************************************
    // ManifestRunStopTimer inner class.  this is used to trigger a run stop every minute
    // **************************************************
    private static class ManifestRunStopTimer extends Timer {

        public ManifestRunStopTimer() {

            // Runs once at once and then with a 60 second delay between runs. Each run checks the
            // auto run stop setting again, so turning it off stops the attempts without cancelling
            // the timer.
            schedule(new TickTockTask(), 0, 60 * 1000);
        }

        /**
         * **************************************************
         * TickTockTask inner class. this performs a run stop.
         * **************************************************
         */
        private class TickTockTask extends TimerTask {

            @Override
            public void run() {
                if (MainAnchorPoint.getAnchor().getConfigData().getLogonResponse().isAutoRunStopEnabled()) {
                    ManifestPane.getInstance().triggerAutoRunStop();
                }
            }
        }
    }

    // **************************************************
    // ManifestHeartBeatTimer inner class.  this is used to send heartbeats to RMGate
    // **************************************************
    private static class ManifestHeartBeatTimer extends Timer {

        public ManifestHeartBeatTimer() {

            // Fixed-delay schedule: the first heartbeat runs at once and each later one 15 seconds
            // after the previous one finishes.
            schedule(new TickTockTask(), 0, 15 * 1000);

        }

        /**
         * **************************************************
         * TickTockTask inner class. this sends a heartbeat to RMGate
         * every 15 seconds when heartbeats are enabled
         * **************************************************
         */
        private class TickTockTask extends TimerTask {

            @Override
            public void run() {

                try {
                    // The heartbeat setting is read on every tick, and a new TimeSync is made for
                    // each heartbeat.
                    if (MainAnchorPoint.getAnchor().getConfigData().getLogonResponse().isHeartbeatEnabled()) {

                        RMLogger.getInstance().i(this, "Last heartbeat with RMGate received " + MainAnchorPoint.getAnchor().getLastSuccessfulHeartbeatString());

                        TimeSync timeSync = new TimeSync();

                        // sending heartbeat to server
                        timeSync.performHeartbeat();

                    }
                } catch (Exception e) {
                    // Catching every exception keeps the tick from escaping, since an uncaught
                    // exception in a TimerTask ends the Timer's thread and every later heartbeat.
                    RMLogger.getInstance().e(this, "Exception Thrown attempting heartbeat with RMGate" + UsefulTools.getExceptionStackTrace(e));
                }

            }
        }
    }

    // **************************************************
    // ManifestNoShowTimer inner class.  this is used to count down the no show button
    // **************************************************
    private static class ManifestNoShowTimer extends Timer {

        ManifestUnitOfWorkDO m_NoShowMUW;
        LeftContainer m_NoShowLeftContainer;
        int m_RemainingNoShowSeconds;
        TickTockTask m_NoShowCounter;

        public ManifestNoShowTimer(ManifestUnitOfWorkDO mdw, LeftContainer lc) {

            m_NoShowMUW = mdw;
            m_NoShowLeftContainer = lc;
            // The length is read for the endpoint selected at creation, which is the pickup just
            // acted on from button 0.
            m_RemainingNoShowSeconds = MainAnchorPoint.getAnchor().getNoShowTimerSeconds(ManifestTable.getInstance().getSelectedEndPt());
            m_NoShowCounter = new TickTockTask();
            scheduleAtFixedRate(m_NoShowCounter, 0, 1000);

        }

        public String getNoShowSecondsRemaining() {
            int seconds = m_RemainingNoShowSeconds % 60;
            int minutes = m_RemainingNoShowSeconds / 60;

            return seconds > 9 ? minutes + ":" + seconds : minutes + ":0" + seconds;

        }

        public boolean isExpired() {
            return m_RemainingNoShowSeconds <= 0;
        }

        public void forceExpire() {
            if (m_RemainingNoShowSeconds > 0) {
                m_RemainingNoShowSeconds = 0;
            }
        }

        /**
         * **************************************************
         * TickTockTask inner class. this is used to count down the
         * m_RemainingNoShowSeconds variable and update the no show
         * button
         * **************************************************
         */
        private class TickTockTask extends TimerTask {

            public TickTockTask() {
            }

            @Override
            public void run() {

                // *** decrement timer by one second ***
                m_RemainingNoShowSeconds--;
                ManifestUnitOfWorkDO selectedMUW = ManifestTable.getInstance().getSelectedMUW();
                // The count drops every second whatever is selected. The label update only happens
                // on a tick where this MUW is selected; once the count reaches zero the timer
                // stops either way, and isExpired still reads as expired.
                if (selectedMUW != null && m_NoShowMUW.getMUWKey() == selectedMUW.getMUWKey()) {
                    m_NoShowLeftContainer.getButton1().setText(getNoShowSecondsRemaining());
                    if (m_RemainingNoShowSeconds <= 0) {
                        cancel();
                        m_NoShowLeftContainer.getButton1().setDefaultAttributes();
                        m_NoShowLeftContainer.getButton1().setText(ButtonText.noShow());
                    }
                }
                if (m_RemainingNoShowSeconds <= 0) {
                    // This cancels the whole Timer, not just its task, so the countdown cannot
                    // tick again after it reaches zero.
                    ManifestNoShowTimer.this.cancel();
                }
            }
        }
    }

    public class ManifestCentralContainer extends CentralContainer {

        @Override
        public synchronized void build() {
            // Clears the container, then detaches the shared manifest list from its current
            // parent, because an LWUIT component can only be added to one container at a time.
            removeAll();

            // turn off scrolling
            setScrollableY(false);
            ManifestTable manifestTableInstance = ManifestTable.getInstance();

            try {
                manifestTableInstance.getManifestList().removeFromParent();
            } catch (Exception e) {
                RMLogger.getInstance().w(this, "createCentralPanel - excption in removing manifestList from ctr: "
                        + e.toString() + "\n" + UsefulTools.getExceptionStackTrace(e));
            }

            // 2. add the manifest list
            try {
                RMLogger.getInstance().f(this, "createCentralPanel - adding manifestList to manifestScr(ctr). ");
                addComponent(manifestTableInstance.getManifestList());
            } catch (Exception e) {
                // retry the build after an exception
                RMLogger.getInstance().w(this, "createCentralPanel - exception in adding manifestList from ctr: "
                        + e.toString() + "\n" + UsefulTools.getExceptionStackTrace(e));
                retryBuild = true;
            }
            RMLogger.getInstance().f(this, "createCentralPanel - request focus to manifestScr(ctr). ");
            // Focus is set after the add, so the list can take key input as soon as the screen
            // shows.
            ManifestTable.getInstance().getManifestList().setFocus(true);

            // The saved index is restored only outside an update and only when the list has items,
            // so an empty or changing list keeps its own selection.
            if (!ManifestUpdateTask.isUpdating() && manifestTableInstance.getManifestList().size() > 0) {
                manifestTableInstance.getManifestList().setSelectedIndex(m_savedIndex);
                RMLogger.getInstance().f(getClass(), "index is " + m_savedIndex);
            }
            ManifestTable.getInstance().getManifestList().refreshTheme();

            // The flag is cleared before the recursive call, so each call retries once more only
            // if its own add fails again.
            if (retryBuild) {
                RMLogger.getInstance().w(this, "Manifest refresh failed due to exception; rebuilding...");
                retryBuild = false;
                // call build again to fix the exception
                build();
            }
        }
    }

    public class ManifestLeftContainer extends LeftContainer {

        /**
         * Guards the config check in build: while one build holds it, another build skips the
         * check and goes on to reset the buttons.
         */
        private ReentrantLock myLock = new ReentrantLock();

        @Override
        public void build() {

            if (myLock.tryLock()) {
                try {
                    // The unlock sits in finally, so the lock is released even if the config check
                    // throws.
                    MainAnchorPoint.getAnchor().verifyConfigNotCorrupted();
                } finally {
                    myLock.unlock();
                }
            }

            // Resets every button to its starting state before any of them is set, so buttons not
            // set below stay in that state.
            synchronized (this) {
                resetButtons();
            }

            MUW_RecordManager.setManifestVisibility();

            // Any running arrive countdown is cancelled here, and isArriveButtonEnabled starts a
            // fresh one if the selected endpoint still needs it.
            if (m_ArriveTimer != null) {
                m_ArriveTimer.cancel();
                m_ArriveTimer = null;
            }

            // With no list, no items or no selected item, the buttons stay as resetButtons left
            // them.
            if (ManifestTable.getInstance().getManifestList() == null || (ManifestTable.getInstance().getManifestList().size() < 1) || (ManifestTable.getInstance().getManifestList().getSelectedItem() == null)) {
                if ((RMLogger.getInstance().getLogFlags() & RMLogger.DEBUG_CAT_UI) != 0) {
                    RMLogger.getInstance().log(this, "all buttons hidden on manifest screen!  no data to act upon (manifest list is empty)!", RMLogger.DEBUG_CAT_UI);
                }
                return;
            }

            AddressDO addressDO = ManifestTable.getInstance().getSelectedEndPt();
            ManifestUnitOfWorkDO muwDO = ManifestTable.getInstance().getSelectedMUW();

            if (addressDO != null && muwDO != null) {
                //=====================================================================================
                // FOR THESE RENDER STATES ONLY THE ACCEPT BUTTON IS SHOWN
                //=====================================================================================
                if (muwDO.getRenderState() == ManifestUnitOfWorkDO.DISPLAY_RENDER_STATE_CHANGED ||
                        muwDO.getRenderState() == ManifestUnitOfWorkDO.DISPLAY_RENDER_STATE_REMOVED ||
                        muwDO.getRenderState() == ManifestUnitOfWorkDO.DISPLAY_RENDER_STATE_NEW) {
                    setButton5Text("Accept");
                    getButton5().setDefaultAttributes();
                    return;
                }

                //=====================================================================================
                // SET ACTION BUTTON TEXT (ARRIVE/DEPART/STATUS/PERFORM) BASED ON END POINT TYPE
                //=====================================================================================
                try {
                    muwDO = ManifestTable.getInstance().getSelectedMUW();
                    // A hidden action makes button 0 greyed out; the detail and opt-in steps below
                    // still run.
                    if (muwDO.isManifestActionButtonHidden()) {
                        getButton0().setGreyedOutBtnAttributes();
                    } else {
                        if (muwDO.isSingleButtonPerform()) {
                            /*
                             * START OF CHECK FIELDS
                             */
                            final boolean isRunStart = muwDO.getKind() == ManifestUnitOfWorkDO.MUWKIND_RUN_PARA && addressDO.getEndPointType() == 0;
                            final LogonResponseInfo logonResponse = MainAnchorPoint.getAnchor().getConfigData().getLogonResponse();
                            final boolean isAutoRunStartEnabled = logonResponse.isAutoRunStartEnabled();
                            final boolean isSemiAutoRunStartEnabled = logonResponse.isSemiAutoRunStartEnabled();
                            final boolean isPureAutoRunStart = isAutoRunStartEnabled && !isSemiAutoRunStartEnabled; // to save comparison in the following if statements OR...

                            final boolean currentIndexIsNotTheTop = ManifestTable.getInstance().getSelectedIndex() > 0;
                            final boolean performByOrder = currentIndexIsNotTheTop && MainAnchorPoint.getAnchor().getConfigData().getLogonResponse().isManifestPerformedInOrder();

                            /*
                             * END OF CHECK FIELDS
                             */
                            // disable the perform button when it is for a pure auto run start or when it needs to be done in order
                            if ((isRunStart && isPureAutoRunStart) || performByOrder) {
                                setButton0Text(ButtonText.perform());
                                getButton0().setDefaultAttributes();
                                getButton0().setEnabled(false);
                            } else {
                                getButton0().setDefaultAttributes();
                                setButton0Text(ButtonText.perform());
                            }
                        } else {
                            if (!addressDO.isPickup()) {
                                // A drop-off can only arrive or depart once its pickup has status
                                // 2 or 3; otherwise arrive is shown disabled. Button 1 is greyed
                                // out for every drop-off.
                                int picsState = muwDO.getAddressOneDO().getStatus();
                                if ((picsState == 2) || (picsState == 3)) {
                                    setArriveDepartButton0();
                                } else {
                                    setButton0Text(ButtonText.arrive());
                                    getButton0().setDefaultAttributes();
                                    getButton0().setEnabled(false);
                                }
                                // *** we're a drop off ***
                                getButton1().setGreyedOutBtnAttributes();
                            } else {
                                getButton0().setDefaultAttributes();
                                setArriveDepartButton0();

                                // Once an arrived pickup has status 1, button 1 offers Cancel
                                // while a no-show request is active and No Show otherwise. While a
                                // no-show countdown is running it shows the remaining time
                                // instead.
                                if (addressDO.getStatus() == 1) {
                                    //==========================
                                    // I. Cancel ride request
                                    //==========================
                                    if (MainAnchorPoint.getAnchor().getConfigData().getLogonResponse().isNoshowRequest() && MainAnchorPoint.getAnchor().isRequestActive(muwDO.getMUWKey())) {
                                        setButton1Text(ButtonText.cancel());
                                        getButton1().setDefaultAttributes();
                                    } else {
                                        //==========================
                                        // II. Stop Early (No Show) 
                                        //==========================
                                        ManifestNoShowTimer noShowTimer = noShowTimers.getTimerForMUW(muwDO.getMUWKey());

                                        if (noShowTimer != null && !noShowTimer.isExpired()) {
                                            // the no show timer is still counting down
                                            getButton1().setText(noShowTimer.getNoShowSecondsRemaining());
                                            getButton1().setExtraButtonAttributes();
                                        } else {
                                            getButton1().setDefaultAttributes();
                                            getButton1().setText(ButtonText.noShow());
                                            getButton1().repaint();
                                        }
                                    }
                                }
                            }
                            // ** show the "Jump" button when all list items are visible **
                            if (muwDO.isAllVisible()) {
                                getButton3().setDefaultAttributes();
                                getButton3().setText("Jump");
                            }
                        }
                    }

                } catch (Exception e) {
                    // An exception anywhere in the action button setup is logged, and the detail
                    // and opt-in buttons below are still set.
                    RMLogger.getInstance().f(this, " No action/perform button available " + e);
                }

                //=====================================================================================
                // SET INFORM BUTTON TEXT. Button is hidden if PARA FREEFORM or certain other statuses
                //=====================================================================================
                if (muwDO.getMUWKindInt() == ManifestUnitOfWorkDO.MUWKIND_ROUTE)
                    return; // Don't try to set the att for the inform button

                if (muwDO.isNoDetail()) // States not to let the user see detail
                {
                    // Under the no-detail rule, detail is offered only when the endpoint has an
                    // extra title or extra detail text.
                    if (addressDO.getExtraTitle().length() > 0 || addressDO.getExtraDetail().length() > 0) {
                        getButton2().setText(ButtonText.detail());
                        getButton2().setDefaultAttributes();
                    } else {
                        getButton2().setGreyedOutBtnAttributes();
                    }
                } else {
                    getButton2().setText(ButtonText.detail());
                    getButton2().setDefaultAttributes();
                }

                // ** Opt-in/out button 
                if (addressDO.getStatus() == 0) {
                    if (addressDO.isPickup()) {
                        if (muwDO.isPart1Optional()) {
                            if (!muwDO.isStopOptedIn()) {
                                getButton0().setGreyedOutBtnAttributes();
                                getButton1().setText(ButtonText.optIn());
                                getButton1().setDefaultAttributes();
                            } else if (muwDO.isFlagDriverOptedInPart1()) {
                                getButton1().setText(ButtonText.optOut());
                                getButton1().setDefaultAttributes();
                            }
                        }
                    } else {
                        if (muwDO.isPart2Optional()) {
                            if (!muwDO.isStopOptedIn()) {
                                getButton0().setGreyedOutBtnAttributes();
                                getButton1().setText(ButtonText.optIn());
                                getButton1().setDefaultAttributes();
                            } else if (muwDO.isFlagDriverOptedInPart2()) {
                                getButton1().setText(ButtonText.optOut());
                                getButton1().setDefaultAttributes();
                            }
                        }
                    }
                }

            }
        }

        private void setArriveDepartButton0() {

            AddressDO addressDO = ManifestTable.getInstance().getSelectedEndPt();
            ManifestUnitOfWorkDO muwDO = ManifestTable.getInstance().getSelectedMUW();

            // An arrived endpoint shows Depart, which is disabled while a no-show request is
            // active, and it offers the HHV button for pickups when that option is enabled. Other
            // endpoints show Arrive, enabled according to isArriveButtonEnabled.
            if (addressDO.getStatus() == 1) {
                setButton0Text(ButtonText.depart());
                getButton0().setDefaultAttributes();

                // Disable depart button when cancel is not performed if noshow request is enabled
                if (MainAnchorPoint.getAnchor().getConfigData().getLogonResponse().isNoshowRequest() && MainAnchorPoint.getAnchor().isRequestActive(muwDO.getMUWKey())) {
                    getButton0().setEnabled(false);
                }

                if (MainAnchorPoint.getAnchor().getConfigData().isHHVEnabled() && addressDO.isPickup()) {
                    setButton4Text(ButtonText.hhv());
                    getButton4().setDefaultAttributes();
                }

            } else {
                getButton0().setDefaultAttributes();
                getButton0().setEnabled(isArriveButtonEnabled());
                getButton0().repaint();
            }
        }

        private boolean isArriveButtonEnabled() {

            AddressDO addressDO = ManifestTable.getInstance().getSelectedEndPt();
            ManifestUnitOfWorkDO muwDO = ManifestTable.getInstance().getSelectedMUW();
            int selectedIndex = ManifestTable.getInstance().getSelectedIndex();

            boolean arriveButtonEnabled = true;

            // Sets the arrive label first; a running countdown below replaces it with the
            // remaining time.
            setButton0Text(ButtonText.arrive());

            // ** Arrive Timer
            boolean isParaItem = addressDO.isPickupOnly();
            // Operator precedence groups this as pickup-only with its no-earlier setting, or
            // drop-off-only with its no-earlier setting; either one starts the arrive countdown.
            if (isParaItem && MainAnchorPoint.getAnchor().getConfigData().getLogonResponse().isPickupArriveNoEarlerEnabled() || addressDO.isDropoffpOnly() && MainAnchorPoint.getAnchor().getConfigData().getLogonResponse().isDropoffArriveNoEarlerEnabled()) {

                if (m_ArriveTimer == null) {
                    m_ArriveTimer = new ManifestArriveTimer(muwDO, ManifestPane.this.getLeftContainer());
                } // bail the code if our count-down is active
                // While the countdown runs, the button shows the time left and stays disabled, and
                // the in-order and target checks are skipped.
                if (!m_ArriveTimer.isExpired()) {
                    setButton0Text(m_ArriveTimer.getArriveSecondsRemaining());
                    getButton0().setExtraButtonAttributes();
                    arriveButtonEnabled = false;

                }
            }

            // ** Arrive /Depart is enabled or disabled based on the selected manifest in order 
            if (arriveButtonEnabled && (selectedIndex > 0) && MainAnchorPoint.getAnchor().getConfigData().getLogonResponse().isManifestPerformedInOrder()) {
                return false;
            }

            // ** Arrive Button is enabled or disabled based on whether or not you are near mentioned target address  
            if (arriveButtonEnabled) {
                return isTargetEnabledForButton(addressDO);
            } else {
                return arriveButtonEnabled;
            }
        }

        private boolean isTargetEnabledForButton(final AddressDO addressDO) {
            boolean mostRecentFixInsideRadius = true;
            // The target check runs only when it is enabled, GPS is active and the endpoint has a
            // radius; in every other case the button stays enabled.
            if (MainAnchorPoint.getAnchor().getConfigData().getLogonResponse().isTargetCheckEnabled() && MainAnchorPoint.getAnchor().isGpsActive() && addressDO != null && addressDO.getRadius() != null) {
                GPSTargetAnalyzer ta = null;
                try {
                    // Starts a TRIP_TARGET analyzer on the endpoint and reads whether the most
                    // recent fix is inside its radius. Any exception disables the button.
                    ta = GPSManager.getInstance().startGPSTargetAnalyzer(addressDO, GPSTargetAnalyzer.TRIP_TARGET);
                    mostRecentFixInsideRadius = ta.isMostRecentFixInsideRadius();

                } catch (NullPointerException npe) {
                    // ***Happens when no GPS info is available ***
                    if ((RMLogger.getInstance().getLogFlags() & RMLogger.DEBUG_CAT_UI) != 0) {
                        RMLogger.getInstance().log(this, "NullPointerException caught when checking target radius, probably because current GPS was not available.", RMLogger.DEBUG_CAT_UI);
                    }
                    return false;
                } catch (NumberFormatException nfe) {
                    if ((RMLogger.getInstance().getLogFlags() & RMLogger.DEBUG_CAT_ERROR) != 0) {
                        RMLogger.getInstance().log(getClass(), "Number Format Exception, probably an empty string or bad data\n" + UsefulTools.getExceptionStackTrace(nfe), RMLogger.DEBUG_CAT_ERROR);
                    }
                    return false;
                } catch (Exception e) {
                    if ((RMLogger.getInstance().getLogFlags() & RMLogger.DEBUG_CAT_ERROR) != 0) {
                        RMLogger.getInstance().log(getClass(), "Unspecified Excpetion\n" + UsefulTools.getExceptionStackTrace(e), RMLogger.DEBUG_CAT_ERROR);
                    }
                    return false;
                }

                // *** if we aren't inside the target radius, the button should be disabled ***
                if (!mostRecentFixInsideRadius) {
                    return false;
                }

            }
            return true;

        }
    }

}

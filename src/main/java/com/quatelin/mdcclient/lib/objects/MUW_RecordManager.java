/*
 * Holds the in-memory manifest: every unit of work keyed by its integer key, and its pickup and
 * drop-off end points split between an active tree and a history tree, both ordered by end point
 * sort order. Incoming records enter through insertManifestRecord, which sends each one down a
 * delete, add, no-show or field-by-field update path. It then refreshes visibility, notifies the
 * registered listeners and raises a popup and beeps for the driver. addMUW and removeMUW keep the
 * hashtable, both trees, the target-name map and the beacon list in step, so store changes should
 * go through them. Refused changes go back as manifest response messages on the outbound queue,
 * and callers reach the store through a lazily created shared instance.
 */
package com.quatelin.mdcclient.lib.objects;

import android.os.AsyncTask;

import androidx.annotation.NonNull;

import com.quatelin.mdcclient.anchor.MainAnchorPoint;
import com.quatelin.mdcclient.debug.RMLogger;
import com.quatelin.mdcclient.gps.process.GPSManager;
import com.quatelin.mdcclient.lib.interfaces.MUWChangeListener;
import com.quatelin.mdcclient.lib.tasks.ManifestUpdateTask;
import com.quatelin.mdcclient.lib.utils.StringHelpers;
import com.quatelin.mdcclient.lib.utils.UsefulTools;
import com.quatelin.mdcclient.protocol.messages.CancelRemainingTripsMessage;
import com.quatelin.mdcclient.protocol.messages.ManifestResponseMessage;
import com.quatelin.mdcclient.protocol.messages.MessageFormatter;
import com.quatelin.mdcclient.protocol.sections.GPSInfo;
import com.quatelin.mdcclient.protocol.sections.HeaderInfo;
import com.quatelin.mdcclient.protocol.sections.LogonResponseInfo;
import com.quatelin.mdcclient.protocol.sections.ManifestRejectInfo;
import com.quatelin.mdcclient.protocol.sections.ManifestUnitOfWorkEvent;
import com.quatelin.mdcclient.rmpay.NotifyRMPay;
import com.quatelin.mdcclient.ui.ManifestTable;
import com.quatelin.mdcclient.ui.UIController;
import com.quatelin.mdcclient.ui.alert.Alert;
import com.quatelin.mdcclient.ui.alert.AlertController;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;
import java.util.Vector;

/**
 * This is the Singleton Model storage for the 'state/model' of the MUW
 * (ManifestUnitOfWork) data.
 *
 * The MUWs are kept in a hashtable keyed by MUW key; their end points
 * (AddressDO) are kept in two balanced AVL trees ordered by sort order:
 *
 * #1 Active end points - the end points still to be performed.
 *
 * #2 History end points - the departed or no-showed end points; only filled
 * when the logon response asks for history to be maintained.
 */
public class MUW_RecordManager {

    /**
     * These are seconds, compared against MainAnchorPoint.getSecondsSinceMidnight(): 64800 is 18
     * hours and 21600 is 6 hours. getDriverAlertLevel uses them to decide that a stop time well
     * behind a late-evening clock belongs to the next day.
     */
    private static final long SIX_PM = 64800;
    private static final long SIX_HOURS = 21600;
    private static final long SECONDS_PER_DAY = 86400;

    /**
     * Created lazily by getInstance and replaced by resetInstance. The static helpers further down
     * all reach the store through getInstance, so after a reset they work on the new instance.
     */
    private static MUW_RecordManager m_singletonInstance = null;
    /**
     * Each listener receives the ordered active and history vectors on every onMUWStoreChanged
     * call. registerChangeListener keeps at most one entry per listener.
     */
    private Vector<MUWChangeListener> m_ChangeListeners;
    /**
     * Both trees hold AddressDO objects ordered by m_nodeObjComparator. A MUW contributes its
     * address one (unless it has no part 1) and its address two. Each end point goes to the active
     * tree when its status is neither 2 nor 3, and otherwise to history.
     */
    private AVLTree m_treeOfActiveEndPoints;
    private AVLTree m_treeOfHistoryEndPoints;

    /**
     * Keyed by getMUWKey(). The trees hold only end points, and code maps an end point back to its
     * record here through AddressDO.getMUWkey().
     */
    private Hashtable<Integer, ManifestUnitOfWorkDO> m_hashOfMUWs;
    /**
     * Filled only for MUWs without a part 1. The key is the text of their additional info before
     * the first underscore. Read by getMuwFromTargetName and pruned by removeMUW.
     */
    private Hashtable<String, ManifestUnitOfWorkDO> m_hashOfMuwsByTargetName;

    /**
     * Maps a beacon uuid to a MUW id string. Only the add, get and delete helpers near the end of
     * the class touch it.
     */
    private HashMap<String, String> m_listOfActiveBeacons;
    /**
     * Stays null until setNearbyEndpoints is called; the constructor does not create it.
     */
    private ArrayList<AddressDO> m_nearbyEndpoints;
    /**
     * MUWs whose additional info does not contain the text "null". Appended to in addMUW and
     * pruned by key in removeMUW.
     */
    private List<ManifestUnitOfWorkDO> m_listOfBeaconMUWs;
    /**
     * Fixed-route runs keyed by MUW id. The map is created on the first getListOfRuns call and
     * filled by mapToRoute.
     */
    private HashMap<Integer, Run> m_listOfRuns;

    /**
     * Copied from the logon response on each addMUW whenever a logon response exists. While it is
     * false, departed or no-showed end points are left out of both trees instead of going to
     * history.
     */
    private boolean m_maintainHistory;
    /**
     * Each field holds a tree's size at the moment that tree was last dumped to the log. addMUW
     * and removeMUW dump a tree again once its current size drifts past a threshold from the
     * recorded one.
     */
    private int m_ActiveTreeSize;
    private int m_HistoryTreeSize;
    /**
     * Alert levels produced by getDriverAlertLevel and consumed by audialAlertDriver: 0 plays
     * nothing, 1 plays one beep, and 2 or 3 play that many beeps one second apart. Several names
     * share a value, so a change to the selected item sounds the same as the top-item case.
     */
    private static final int NO_SOUND_ALERT_LEVEL = 0;
    private static final int ITEM_CHANGED_ALERT_LEVEL = 1;
    private static final int PAST_CHANGED_ALERT_LEVEL = 2;
    private static final int TOP_ITEM_ALERT_LEVEL = 3;
    private static final int SELECTED_ITEM_CHANGED_ALERT_LEVEL = 3;
    private static final int NEAR_FUTURE_ITEM_CHANGED_ALERT_LEVEL = 2;
    /**
     * Two hours in seconds. A trip change whose compared stop time lies at least this far ahead
     * gets level 1; a nearer or past stop time gets level 2.
     */
    private static final long NEAR_FUTURE = 7200;
    /**
     * addMUW reprints a tree once its size differs by more than this from the last printed size;
     * removeMUW uses 5 instead.
     */
    private final int PRINT_TREE_NODES_ALTERED = 4;

    // Search Types
    public static final long SEARCH_ACTIVE = 0x0000004000000000L;
    public static final long SEARCH_HISTORY = 0x0000008000000000L;
    /**
     * getNumMUWofMUWKIND and getListOfEndpointsOfMuwKIND compare the search type with these
     * constants for equality, not as bit masks. A value matching none of them yields zero or an
     * empty list. Only getNumMUWofMUWKIND handles SEARCH_ALL, by scanning the MUW hashtable.
     */
    public static final long SEARCH_ALL = 0x000000f000000000L;

    /**
     * Held for callers through the getter and setter; nothing else in this class reads it.
     */
    private String m_savedDriverIDforTrip = "";

    /**
     * Set to true by performAddMuw when a fixed-kind MUW arrives; only setContainsFixedType can
     * set it back to false.
     */
    public boolean m_containsFixed = false;
    /**
     * Written by the background count in checkFixedRunPerformed and read by isFixRunPerformed from
     * other threads, hence volatile.
     */
    public volatile boolean m_fixedRunPerformed = false;

    /**
     * Vector.contains compares with equals, so registering the same listener twice leaves one
     * entry, and that listener gets one callback per change.
     */
    public void registerChangeListener(MUWChangeListener changeListener) {
        // check to see if this listener is already in the vector
        if (!m_ChangeListeners.contains(changeListener)) {
            m_ChangeListeners.add(changeListener);
        }
    }

    /**
     * A null listener or one that was never registered is ignored.
     */
    public void deregisterChangeListener(MUWChangeListener changeListener) {
        if (changeListener != null && m_ChangeListeners.contains(changeListener)){
            m_ChangeListeners.remove(changeListener);
        }
    }

    /** The older screens' form; the anchor is the one the record manager uses anyway. */
    public static MUW_RecordManager getInstance(MainAnchorPoint anchor) {
        return getInstance();
    }

    /**
     * Creates the store on first use. After resetInstance this returns the replacement instance.
     */
    public static MUW_RecordManager getInstance() {
        if (m_singletonInstance == null) {
            m_singletonInstance = new MUW_RecordManager();
        }
        return m_singletonInstance;
    }

    /**
     * Counts MUW records, not end points. A MUW with both parts active adds two nodes to
     * getActiveTreeSize but only one to this count.
     */
    public int getMUWTableSize() {
        return m_hashOfMUWs.size();
    }


    public int getActiveTreeSize() {
        return m_treeOfActiveEndPoints.getTreeSize();
    }

    /**
     * addMUW adds history nodes only while m_maintainHistory is true, so this count grows only
     * while the logon response asks for history.
     */
    public int getHistoryTreeSize() {
        return m_treeOfHistoryEndPoints.getTreeSize();
    }

    public void resetInstance() {
        // The new instance starts with empty trees and the listeners of this one. Callers still
        // holding the old instance keep using it.
        m_singletonInstance = new MUW_RecordManager();
        m_singletonInstance.m_ChangeListeners = m_ChangeListeners;
    }


    /**
     * Only the active tree is replaced. The history tree, the MUW hashtable and the lookup maps
     * keep their contents, so stored MUWs have no active end points until they are added again.
     */
    public synchronized void resetTree() {

        m_treeOfActiveEndPoints = new AVLTree(m_nodeObjComparator, true);
    }

    /**
     * The loops never stop early. The result becomes true as soon as either scan sees a trip-kind
     * MUW, and the hashtable scan visits every stored MUW.
     */
    public boolean wasParaStopPerformed() {
        boolean paraStopPerformed = false;

        Vector<Object> orderedHistoryEndPoints =
                m_treeOfHistoryEndPoints.getOrderedVectorOfObjects();
        // iterate the vector and check for MUW's
        Iterator iter = orderedHistoryEndPoints.iterator();
        while (iter.hasNext()) {
            Object currObj = iter.next();
            if (currObj instanceof ManifestUnitOfWorkDO) {
                ManifestUnitOfWorkDO endPtMUW = (ManifestUnitOfWorkDO) currObj;
                if (endPtMUW.getMUWKindInt() == ManifestUnitOfWorkDO.MUWKIND_TRIP) {
                    paraStopPerformed = true;
                }
            }
        }
        // traverse our hashtable to see if there are any Para MUW's
        for (ManifestUnitOfWorkDO endPtMUW : m_hashOfMUWs.values()) {
            if (endPtMUW.getMUWKindInt() == ManifestUnitOfWorkDO.MUWKIND_TRIP) {
                paraStopPerformed = true;
            }
        }

        return paraStopPerformed;
    }

    public boolean doesAnyMuwContainFixedType(){
        return m_containsFixed;
    }

    public void setContainsFixedType(boolean containsFixed){
        m_containsFixed = containsFixed;
    }

    /**
     * Counts the active end points whose MUW is a fixed run and records whether the count is odd:
     * three such end points give true, two give false. The count runs on AsyncTask's serial
     * executor while holding this object's monitor, so it waits out any synchronized store update
     * in progress. The result lands in m_fixedRunPerformed after this method has returned.
     */
    public void checkFixedRunPerformed(){
        BackgroundTask.execute(() -> {
            int counterFixed = 0;
            synchronized (MUW_RecordManager.this) {
                Vector<Object> orderedActiveEndPoints =
                        m_treeOfActiveEndPoints.getOrderedVectorOfObjects();
                for (Object object : orderedActiveEndPoints){
                    AddressDO ado = (AddressDO)object;
                    if (getMUW(ado.getMUWkey()).getMUWKindInt() == ManifestUnitOfWorkDO.MUWKIND_RUN_FIXED){
                        counterFixed++;
                    }
                }
            }
            boolean isFixRun = (counterFixed % 2) != 0;
            m_fixedRunPerformed = isFixRun;
        });
    }

    /**
     * Returns the result of the last finished background count. A call made right after a store
     * change can still see the value from before that change.
     */
    public boolean isFixRunPerformed(){
        return m_fixedRunPerformed;
    }

    /**
     * Builds a cancel event from the MUW that owns the first active end point, with empty text
     * fields and its completed prompt items, and queues a CancelRemainingTripsMessage. Any
     * failure, including an empty active tree or a missing device ID, lands in the catch below and
     * is only logged.
     */
    public void processCancelTrip() {
        try {
            ManifestUnitOfWorkDO muw = getMUW(
                    ((AddressDO) m_treeOfActiveEndPoints.getOrderedVectorOfObjects().firstElement()).getMUWkey());
            ManifestUnitOfWorkEvent cancelMUWEvent =
                    new ManifestUnitOfWorkEvent(
                            muw.getMUWKindInt(),
                            muw.getId(),
                            muw.getEventKind(),
                            "", "", "","","","",
                            muw.getCompletedPromptListItems());

            // A null or empty device ID is logged and thrown. The catch below then turns it into a
            // logged error, and no message is queued.
            String deviceId = MainAnchorPoint.getAnchor().getConfigData().getDeviceID();
            if (deviceId == null || deviceId.length() < 1) {
                // confData has not been initialized. this is an error...
                if ((RMLogger.getInstance().getLogFlags() & RMLogger.DEBUG_CAT_ERROR) != 0) {
                    RMLogger.getInstance().log(this, "Error - deviceId is null; configData has not been initialized.", RMLogger.DEBUG_CAT_ERROR);
                }

                throw new IllegalStateException("device ID found to be 'null'.");
            } else {
                CancelRemainingTripsMessage msg =
                        new CancelRemainingTripsMessage(
                                new HeaderInfo(deviceId, MessageFormatter.CMD_CANCELTRIPS, MessageFormatter.getNextMessageTag(), true),
                                cancelMUWEvent );
                MainAnchorPoint.getAnchor().getOutboundMsgMgr().enqueueOutboundMsg(msg, false);
            }
        } catch (Exception e){
            if((RMLogger.getInstance().getLogFlags() & RMLogger.DEBUG_CAT_ERROR) != 0){
                RMLogger.getInstance().log(getClass(),"ERROR: " + e.getStackTrace(), RMLogger.DEBUG_CAT_ERROR);
            }

        }
    }


    /*
     * Take the passed in MUW and set both the active and history tree with
     * it. This will be used when an edit to Info happens. We also have to
     * add/replace the hashtable entry - an old MUW with the same key will be
     * replaced by the new one and both active and history trees will be
     * updated.
     */
    public synchronized void addMUW(ManifestUnitOfWorkDO currentMUW) {
        addMUW(currentMUW, true);
    }

    /**
     * Stores or replaces the MUW, then rebuilds its presence in both trees. The old end points
     * leave both trees before the new ones are placed, because a replacement may carry different
     * statuses or sort orders, and the old AddressDO nodes would otherwise stay. With updateView
     * false the caller must trigger the listener notification itself; insertManifestRecord does so
     * through alertDriverAndListenersOfMuwChange.
     */
    public synchronized void addMUW(ManifestUnitOfWorkDO muowdo, boolean updateView) {
        // Use our add+replace semantics on the Hashtable; if the MUW does not
        // exist then put it in the Hashtable. On the other hand if it exists
        // then
        // a 'replace' operation will happen..
        ManifestUnitOfWorkDO oldMUW = m_hashOfMUWs.put(muowdo.getMUWKey(), muowdo);
        // This also runs when a MUW is replaced, so the list can hold several entries for one key.
        // removeMUW removes every entry with that key.
        if (!muowdo.getAdditionalInfo().contains("null")){
            m_listOfBeaconMUWs.add(muowdo);
        }

        if (muowdo.isMUWNoPart1()) {
            // The target ID is the additional info up to the first underscore: "A12_x" gives
            // "A12", and a value without an underscore is used whole. A later MUW with the same
            // target takes over the map entry.
            String targetString = muowdo.getAdditionalInfo().split("_")[0];
            muowdo.setTargetID(targetString);
            m_hashOfMuwsByTargetName.put(targetString, muowdo);
        }

        String logString = "Adding";
        if (oldMUW != null) {
            logString = "Replacing";
        }

        logString += " MUW key - " + muowdo.getMUWKey() + " with ID: " + muowdo.getId() + " - into our data-store.";
        RMLogger.getInstance().log(this, logString, RMLogger.DEBUG_CAT_MUW_TREE);
        logString = "Size of trees before add/replace - " + "Active " + m_treeOfActiveEndPoints.getTreeSize() + " - History: " + m_treeOfHistoryEndPoints.getTreeSize()
                + " And size of  muw Hashtable after addition/replace: " + m_hashOfMUWs.size();
        RMLogger.getInstance().log(this, logString, RMLogger.DEBUG_CAT_MUW_TREE);

        /*
         * Now, we may need to remove some elements before we add, let's see if
         * the old one is in the trees and remove the start point of the MUW
         * from the trees if the MUW has a start point, and the end point.
         */

        if (oldMUW != null) {
            // A MUW without part 1 only ever had address two placed in a tree, so only address two
            // is removed for it.
            if (!oldMUW.isMUWNoPart1()) {
                logString = "MUW has part 1; so removing address 1 (pickup): " + oldMUW.getAddressOneDO().toLogString()
                        + " from active and history trees.";
                RMLogger.getInstance().log(this, logString, RMLogger.DEBUG_CAT_MUW_TREE);
                m_treeOfActiveEndPoints.removeObject(oldMUW.getAddressOneDO());
                m_treeOfHistoryEndPoints.removeObject(oldMUW.getAddressOneDO());
            }
            logString = "Removing address 2 (drop off): " + oldMUW.getAddressTwoDO() + " from active and history trees - size of Active tree: "
                    + m_treeOfActiveEndPoints.getTreeSize() + " - History: " + m_treeOfHistoryEndPoints.getTreeSize();
            RMLogger.getInstance().log(this, logString, RMLogger.DEBUG_CAT_MUW_TREE);
            m_treeOfActiveEndPoints.removeObject(oldMUW.getAddressTwoDO());
            m_treeOfHistoryEndPoints.removeObject(oldMUW.getAddressTwoDO());
        }

        logString = "Removed the oldMUW from active and history tree; size of Active tree: " + m_treeOfActiveEndPoints.getTreeSize()
                + " - History: " + m_treeOfHistoryEndPoints.getTreeSize();
        logString += " and now will be adding the 'new' MUW to the trees.";
        RMLogger.getInstance().log(this, logString, RMLogger.DEBUG_CAT_MUW_TREE);

        // Read from the logon response whether history is to be maintained.
        if (MainAnchorPoint.getAnchor().getConfigData().getLogonResponse() != null){
            m_maintainHistory = MainAnchorPoint.getAnchor().getConfigData().getLogonResponse().isMaintainHistoryEnabled();
        }

        /*
         * If the MUW has a part 1 that is neither Departed (2) nor NoShowed (3)
         * then put it into the ActiveTree; otherwise, dependent on the
         * maintain history flag, this 'part 1' will get inserted into the
         * history tree.
         */
        if (!muowdo.isMUWNoPart1()) {
            // Statuses 2 and 3 are Departed and NoShowed. Any other status, including 0 and 1,
            // keeps the pickup in the active tree.
            int status = muowdo.getAddressOneDO().getStatus();
            if (status != 2 && status != 3) {
                logString = "Haven't departed/noshowed, so adding part1 (pickup) : " + muowdo.getAddressOneDO().toLogString() + "to active tree.";
                RMLogger.getInstance().log(this, logString, RMLogger.DEBUG_CAT_MUW_TREE);
                m_treeOfActiveEndPoints.addObject(muowdo.getAddressOneDO());
            } else if (m_maintainHistory) {
                logString = "We are maintaining history, adding part 1(pickup): " + muowdo.getAddressOneDO().toLogString()
                        + " to history tree; as we have departed/noshowed.";
                RMLogger.getInstance().log(this, logString, RMLogger.DEBUG_CAT_MUW_TREE);
                updateHistoryWithAddress(muowdo.getAddressOneDO());
            }
        }

        /*
         * If the MUW destination is neither 'Departed' nor 'NoShowed' then
         * insert it into the ActiveTree; otherwise again dependent on the
         * maintain history flag this 'part 2' will get inserted into the
         * history tree.
         */
        int status = muowdo.getAddressTwoDO().getStatus();
        // The drop-off follows the same rule as the pickup. When history is not maintained, a
        // departed or no-showed drop-off ends up in neither tree.
        if (!(status == 2 || status == 3)) {
            logString = "Adding part2 (drop off): " + muowdo.getAddressTwoDO().toString()
                    + "  to active tree";
            RMLogger.getInstance().log(this, logString, RMLogger.DEBUG_CAT_MUW_TREE);
            m_treeOfActiveEndPoints.addObject(muowdo.getAddressTwoDO());
        } else {
            logString = "Address part 2(drop off): " + muowdo.getAddressTwoDO().toString()
                    + " status is Departed or Noshowed. Not sure how dropoff can be 'no build' but checking for it anyways; "
                    + "adding it to history tree.";
            RMLogger.getInstance().log(this, logString, RMLogger.DEBUG_CAT_MUW_TREE);
            // if we are maintaining history then add to that tree.
            if (m_maintainHistory == true) {
                updateHistoryWithAddress(muowdo.getAddressTwoDO());
            } // maintainHistory is true
        } // Departed OR noshowed address two of the MUW

        logString = "Size of trees after add/replace - " + "Active " + m_treeOfActiveEndPoints.getTreeSize() + " - History: "
                + m_treeOfHistoryEndPoints.getTreeSize();
        RMLogger.getInstance().log(this, logString, RMLogger.DEBUG_CAT_MUW_TREE);

        // Dumps the whole tree only when its size has moved by more than 4 since the last dump. If
        // the last dump was at size 10, a size of 15 prints and moves the mark to 15; a size of 14
        // prints nothing.
        if (Math.abs(m_treeOfActiveEndPoints.getTreeSize() - m_ActiveTreeSize) > PRINT_TREE_NODES_ALTERED) {
            logString = "AddMUW - The Active tree is altered by at least " + PRINT_TREE_NODES_ALTERED
                    + " nodes since the last time tree was printed; printing the tree: \n" + m_treeOfActiveEndPoints.toString();
            RMLogger.getInstance().log(this, logString, RMLogger.DEBUG_CAT_MUW_TREE);
            m_ActiveTreeSize = m_treeOfActiveEndPoints.getTreeSize();
        }

        if (Math.abs(m_treeOfHistoryEndPoints.getTreeSize() - m_HistoryTreeSize) > PRINT_TREE_NODES_ALTERED) {
            logString = "AddMUW - The History tree is altered by at least " + PRINT_TREE_NODES_ALTERED
                    + " nodes since the last time tree was printed; printing the tree: \n" + m_treeOfHistoryEndPoints.toString();
            RMLogger.getInstance().log(this, logString, RMLogger.DEBUG_CAT_MUW_TREE);
            m_HistoryTreeSize = m_treeOfHistoryEndPoints.getTreeSize();
        }

        // The table selection goes back to the top row before the listeners hear of the change, so
        // they render with the first item selected.
        if(updateView) {
            // Set the 'selection index' first and then store the change..
            ManifestTable.getInstance().setSelectedIndex(0);
            // Notify all interested listeners ..
            onMUWStoreChanged();
        }
    }

    /**
     * Adds the end point to history. Only when the tree accepted the node is a missing performed
     * time (null or the " : " placeholder) filled in from the formatted stop time, so the history
     * row shows a time.
     */
    private void updateHistoryWithAddress(AddressDO addrDOPassed) {
        if (m_treeOfHistoryEndPoints.addObject(addrDOPassed)) {
            String fPerformedTime = addrDOPassed.getPerformedTime();
            if (fPerformedTime == null || (fPerformedTime.equals(" : "))) {
                addrDOPassed.setFormattedPerformedTime(addrDOPassed.getFormattedStopTime());
            }
        }
    }

    /**
     * Orders end points by ascending sort order. Two end points with the same sort order compare
     * as equal.
     */
    AVLTree.NodeObjComparator m_nodeObjComparator = new AVLTree.NodeObjComparator() {
        @Override
        public int compare(Object object1, Object object2) {
            long sortOrder1 = ((AddressDO) object1).getSortOrder();
            long sortOrder2 = ((AddressDO) object2).getSortOrder();

            if (sortOrder1 < sortOrder2)
                return -1;
            if (sortOrder1 > sortOrder2)
                return 1;

            return 0;
        }
    };

    /**
     * m_listOfRuns and m_nearbyEndpoints stay null here; getListOfRuns creates its map on demand.
     */
    public MUW_RecordManager() {
        m_ChangeListeners = new Vector<>();
        m_hashOfMUWs = new Hashtable<>();
        m_hashOfMuwsByTargetName = new Hashtable<>();
        m_listOfActiveBeacons = new HashMap<>();
        m_listOfBeaconMUWs = new ArrayList<>();

        // Trees to hold the active end points and their history, ordered by
        // sort order.
        m_treeOfActiveEndPoints = new AVLTree(m_nodeObjComparator, true);
        m_treeOfHistoryEndPoints = new AVLTree(m_nodeObjComparator, true);
    }

    /**
     * Returns null when no MUW has the key.
     */
    public synchronized ManifestUnitOfWorkDO getMUW(int muwKey) {
        return m_hashOfMUWs.get(muwKey);
    }

    /**
     * Looks up the key id*10 + kind, so id 123 with kind 4 looks up key 1234.
     */
    public synchronized ManifestUnitOfWorkDO getMUW(int id, int kind) {
        return m_hashOfMUWs.get(((id * 10) + kind));
    }

    public synchronized boolean containsMUW(int muwKey) {
        return m_hashOfMUWs.containsKey(muwKey);
    }

    /**
     * Returns false and changes nothing when the key is absent. Otherwise it removes the record
     * from the hashtable, the target-name map, every beacon-list entry with the key, and its end
     * points from both trees, then notifies listeners.
     */
    public synchronized boolean removeMUW(int muwKey) {
        ManifestUnitOfWorkDO tempStorage = getMUW(muwKey);
        if (tempStorage == null) {
            String logString = "Removing MUW - " + muwKey + " - from our data-store is a NOP, it was not present.";
            RMLogger.getInstance().log(this, logString, RMLogger.DEBUG_CAT_FLOW);
            return false;
        } else {

            // If returned value is 'NOT null'then we know that muwKey was
            // present in our RecordManager
            String logString = "Removing MUW with ID " + tempStorage.getId() + " and key: " + muwKey + " - from our data-store.";
            RMLogger.getInstance().log(this, logString, RMLogger.DEBUG_CAT_FLOW);

            logString = "Size of trees before removing MUW  - " + "Active " + m_treeOfActiveEndPoints.getTreeSize()
                    + " - History: " + m_treeOfHistoryEndPoints.getTreeSize();
            RMLogger.getInstance().log(this, logString, RMLogger.DEBUG_CAT_MUW_TREE);

            // Try deleting the MUW from the hashtable first
            m_hashOfMUWs.remove(muwKey);
            // Splits the additional info the same way addMUW does, so the key matches the stored
            // one.
            if (tempStorage.isMUWNoPart1()) {
                String targetString = tempStorage.getAdditionalInfo().split("_")[0];
                // The entry is removed only when it still refers to this very object, so a newer
                // MUW that took over the same target keeps its entry.
                if (m_hashOfMuwsByTargetName.get(targetString) == tempStorage) {
                    m_hashOfMuwsByTargetName.remove(targetString);
                }
            }
            // Iterator.remove lets one pass remove every entry with this key, including duplicates
            // left by repeated addMUW calls.
            Iterator<ManifestUnitOfWorkDO> beaconIter = m_listOfBeaconMUWs.iterator();
            while (beaconIter.hasNext()) {
                if (beaconIter.next().getMUWKey() == muwKey) {
                    beaconIter.remove();
                }
            }

            // If the MUW has a start point then remove it from the trees;
            // otherwise the only endpoint will be removed.
            if (!tempStorage.isMUWNoPart1()) {
                m_treeOfActiveEndPoints.removeObject(tempStorage.getAddressOneDO());
                m_treeOfHistoryEndPoints.removeObject(tempStorage.getAddressOneDO());
            }
            // In any case we will remove the end point in both the trees.
            m_treeOfActiveEndPoints.removeObject(tempStorage.getAddressTwoDO());
            m_treeOfHistoryEndPoints.removeObject(tempStorage.getAddressTwoDO());

            logString = "Size of trees after removing MUW  - " + "Active " + m_treeOfActiveEndPoints.getTreeSize() + " - History: "
                    + m_treeOfHistoryEndPoints.getTreeSize() + ". And  size of muw hashTable: " + m_hashOfMUWs.size();
            RMLogger.getInstance().log(this, logString, RMLogger.DEBUG_CAT_MUW_TREE);
            // The same drift dump as in addMUW, but with a threshold of more than 5 nodes.
            if (Math.abs(m_treeOfActiveEndPoints.getTreeSize() - m_ActiveTreeSize) > 5) {
                logString = "removeMUW - The Active tree is altered by at least 5 nodes since the last time tree was printed; printing the tree: \n"
                        + m_treeOfActiveEndPoints.toString();
                RMLogger.getInstance().log(this, logString, RMLogger.DEBUG_CAT_MUW_TREE);
                m_ActiveTreeSize = m_treeOfActiveEndPoints.getTreeSize();
            }

            if (Math.abs(m_treeOfHistoryEndPoints.getTreeSize() - m_HistoryTreeSize) > 5) {
                logString = "removeMUW - The History tree is altered by at least 5 nodes since the last time tree was printed; printing the tree: \n"
                        + m_treeOfHistoryEndPoints.toString();
                RMLogger.getInstance().log(this, logString, RMLogger.DEBUG_CAT_MUW_TREE);
                m_HistoryTreeSize = m_treeOfHistoryEndPoints.getTreeSize();
            }

            // Notify all interested listeners ..
            onMUWStoreChanged();
            return true;
        } // end storage not null

    }

    /**
     * Synchronized, so the vector is built while no synchronized add or remove is running.
     */
    public synchronized Vector<Object> getOrderedActiveEndPoints() {
        return m_treeOfActiveEndPoints.getOrderedVectorOfObjects();
    }

    public synchronized Vector<Object> getOrderedHistoryEndPoints() {
        return m_treeOfHistoryEndPoints.getOrderedVectorOfObjects();
    }

    /**
     * Counts distinct MUWs that have at least one active end point and are not in the acknowledged
     * render state. The set keeps a MUW whose pickup and drop-off are both active from counting
     * twice. Null entries are skipped, and end points whose key has no MUW in the hashtable do not
     * count.
     */
    public synchronized int getNumManifestColoredItems() {
        Set<Integer> muwKeyList = new HashSet<>();

        Vector<Object> orderedActiveList = MUW_RecordManager.getInstance().
                getOrderedActiveEndPoints();
        Iterator iter = orderedActiveList.iterator();
        // iterate on the list
        while (iter.hasNext()) {
            Object currObj = iter.next();
            if (currObj == null)
                continue;

            AddressDO addrDO = (AddressDO) currObj;
            final int muwKey = addrDO.getMUWkey();
            ManifestUnitOfWorkDO tempMUW = MUW_RecordManager.getInstance()
                    .getMUW(muwKey);
            if (tempMUW != null) {
                int renderState = tempMUW.getRenderState();
                if (renderState != ManifestUnitOfWorkDO.DISPLAY_RENDER_STATE_ACKNOWLEDGED
                        && !muwKeyList.contains(tempMUW.getMUWKey())) {
                    muwKeyList.add(tempMUW.getMUWKey());
                }
            }
        }

        return muwKeyList.size();
    }

    public synchronized void saveRecord() {
    }

    public synchronized void loadRecord() {
    }

    /**
     * Tests the MUW hashtable, not the trees, so a store whose MUWs are all in neither tree still
     * reports non-empty.
     */
    public synchronized boolean isEmpty() {
        return m_hashOfMUWs.isEmpty();
    }

    /**
     * Blanks the ETA of each active end point; history end points keep theirs.
     */
    public void clearETAInfoFromAllEndPoints() {
        // Clear the ETA of every active end point
        Vector<Object> orderedEndPoints = getOrderedActiveEndPoints();
        AddressDO addrObj;
        for (int i = 0; i < orderedEndPoints.size(); i++) {
            addrObj = (AddressDO) orderedEndPoints.elementAt(i);
            addrObj.setETA("");
        }
    }

    /**
     * Recomputes the fixed-run parity unless ManifestUpdateTask reports an update in progress. It
     * then hands every listener the ordered active and history vectors. Both vectors are fetched
     * once before the loop, so all listeners receive the same two objects.
     */
    public void onMUWStoreChanged() {
        if ((RMLogger.getInstance().getLogFlags() & RMLogger.DEBUG_CAT_UI) != 0) {
            String logStr = "muwStoreChanged Called";
            RMLogger.getInstance().log(this, logStr, RMLogger.DEBUG_CAT_UI);
        }

        if (!ManifestUpdateTask.isUpdating()) {
            checkFixedRunPerformed();
        }

        if (m_ChangeListeners != null && !m_ChangeListeners.isEmpty()) {
            Vector<Object> mVectorActive = getOrderedActiveEndPoints();
            Vector<Object> mVectorHistory = getOrderedHistoryEndPoints();
            for (MUWChangeListener listener : m_ChangeListeners) {
                Vector<Object> emptyVectorActive = new Vector<>();
                Vector<Object> emptyVectorHistory = new Vector<>();
                listener.onMUWStoreChanged((Vector) mVectorActive, (Vector) mVectorHistory);
            }
        }

    }
    /**
     * For the two tree searches this counts end points whose MUW has the given kind, so a MUW with
     * both end points in the tree counts twice. SEARCH_ALL counts each MUW record once. A trip
     * with pickup and drop-off both active gives 2 for SEARCH_ACTIVE and 1 for SEARCH_ALL.
     */
    public int getNumMUWofMUWKIND(int muwType, long searchType) {
        int numberOfType = 0;
        
        if ( searchType == SEARCH_ACTIVE ) {
            Vector<Object> orderedEndPoints = m_treeOfActiveEndPoints.getOrderedVectorOfObjects();
            
            // iterate the vector and add up the number of MUW's == muwType
            Iterator iter = orderedEndPoints.iterator();
            while ( iter.hasNext() ){
                Object currObj = iter.next();
                if ( currObj instanceof AddressDO ) {
                    AddressDO addrObj = (AddressDO)currObj;
                    ManifestUnitOfWorkDO endPtMUW = getMUW(addrObj.getMUWkey());
                    
                    if ( endPtMUW.getMUWKindInt() == muwType ){
                        numberOfType++;
                    }                    
                }
            }            
        } else if ( searchType == SEARCH_HISTORY ) {
            Vector<Object> orderedEndPoints = m_treeOfHistoryEndPoints.getOrderedVectorOfObjects();
            
            // iterate the vector and add up the number of MUW's == muwType
            Iterator iter = orderedEndPoints.iterator();
            while ( iter.hasNext() ){
                Object currObj = iter.next();
                if ( currObj instanceof AddressDO ) {
                    AddressDO addrObj = (AddressDO)currObj;
                    ManifestUnitOfWorkDO endPtMUW = getMUW(addrObj.getMUWkey());
                    
                    if ( endPtMUW.getMUWKindInt() == muwType ){
                        numberOfType++;
                    }                    
                }
            }            
        } else if ( searchType == SEARCH_ALL ){
            // iterate on the hashtable of MUW's
            Enumeration<Integer> keySet = m_hashOfMUWs.keys();
            while ( keySet.hasMoreElements() ){
                Integer key = keySet.nextElement();
                ManifestUnitOfWorkDO currMUW = m_hashOfMUWs.get(key);
                if( currMUW.getMUWKindInt() == muwType){
                    numberOfType++;
                }
            }
        }
        
        return numberOfType;
    }
    
    
    /**
     * Always returns a vector, empty for SEARCH_ALL or any value other than the two tree searches.
     */
    public Vector<AddressDO> getListOfEndpointsOfMuwKIND( int muwKIND, long searchType){
        Vector<AddressDO> listOfEndPointsOfMuw = new Vector<>();
        
        if ( searchType == SEARCH_ACTIVE ) {
            listOfEndPointsOfMuw = addKindMatchEndpoint(m_treeOfActiveEndPoints, listOfEndPointsOfMuw, muwKIND );
            
        } else if ( searchType == SEARCH_HISTORY ) {
            listOfEndPointsOfMuw = addKindMatchEndpoint( m_treeOfHistoryEndPoints, listOfEndPointsOfMuw, muwKIND);
            
        }
        
        return listOfEndPointsOfMuw;
    }
    
    /**
     * Appends the matching end points, in tree order, to the vector passed in, and returns that
     * same vector.
     */
    public Vector addKindMatchEndpoint(AVLTree storageTree, Vector listOfEndPointsOfMuw, int muwKIND){
        Vector<Object> orderedEndPoints = storageTree.getOrderedVectorOfObjects();
        
        // iterate the vector
        Iterator iter = orderedEndPoints.iterator();
        while ( iter.hasNext() ){
            Object currObj = iter.next();
            if ( currObj instanceof AddressDO ) {
                AddressDO addrObj = (AddressDO)currObj;
                ManifestUnitOfWorkDO endPtMUW = getMUW(addrObj.getMUWkey());
                
                if ( endPtMUW.getMUWKindInt() == muwKIND){
                    listOfEndPointsOfMuw.add(addrObj);
                }
            }
        }
        
        return listOfEndPointsOfMuw;
        
    }
    /**
     *
     * @param newMuwFromXMessage
     *            ManifestUnitOfWorkDO found in the payload of an XMessage; it
     *            could be an insert OR an update OR a to-be deleted.
     */
    public static synchronized void insertManifestRecord(ManifestUnitOfWorkDO newMuwFromXMessage) {

        // Read once at the start. When true, the record's color is refreshed through UIController
        // after the driver alert step.
        boolean isNoAlertDriverOnMuwUpdate = MainAnchorPoint.getAnchor().getConfigData().getLogonResponse()
                .isDriverSkipNotifyOfMuwMods();
        RMLogger.getInstance().f(MUW_RecordManager.getInstance(), "insertManifestRecord.. updateManifestTbl-Scr: " + false);
        int updateRejectDetail = 0; // no reject info by default

        // mapToRoute runs before any store change, so the run records and fixed-route associations
        // are in place first. For route records it may also set the vehicle ID.
        newMuwFromXMessage = mapToRoute(newMuwFromXMessage);

        // The item selected before the change is captured here so that isShowChangesToDriver can
        // still alert on a change to it after the table selection moves.
        ManifestUnitOfWorkDO currentSelectedItem = ManifestTable.getInstance()
                .getMUWFromSelectedIndex(0);

        try {
            int updateFlags = newMuwFromXMessage.getFlags();

            final int keyMuwFromXMsg = newMuwFromXMessage.getMUWKey();
            // The stored record chooses the branch: a delete needs one, an absent record means an
            // insert, and a present record means a no-show or an update.
            ManifestUnitOfWorkDO muwPresentInStore = getInstance().getMUW(keyMuwFromXMsg);
            String alertDriver;

            // flag 0x2: the MUW is to be deleted
            if ((updateFlags & ManifestUnitOfWorkDO.MUWFLAG_DELETE) != 0) {
                // If this is a 'MUW to delete, then just get out of here,
                // we can't delete an item that is not in our list.

                RMLogger.getInstance().f(MUW_RecordManager.getInstance(), "MUW is a DELETE");
                if (muwPresentInStore == null) {
                    // There is no such MUW... get out of here already.
                    RMLogger.getInstance().f(getInstance(), "Can't delete something we don't have... oh, well.");
                    return;
                }

                // performDeleteMuw starts from an empty alert text and builds its own.
                alertDriver = performDeleteMuw(newMuwFromXMessage, muwPresentInStore, updateFlags, "");
            } else {
                RMLogger.getInstance().f(getInstance(), "Not a delete, checking to see if we already have this muw id.");

                if (muwPresentInStore == null) {
                    // This is an insert.
                    alertDriver = performAddMuw(newMuwFromXMessage, updateFlags);
                } // Denotes addition of a new MUW
                else {
                    // This is a denotation of a MUW update
                    RMLogger.getInstance().f(getInstance(), "MUW id did exist, so this is an update of some sort..."
                            + "details of the existing muw:  " + muwPresentInStore.toString()
                            + " and the current manifest table size is: " + getInstance().getMUWTableSize());

                    // The update steps below modify this second record built from the stored one.
                    // At the end the update path stores newMuwFromXMessage, not this record; the
                    // no-show path stores this record.
                    ManifestUnitOfWorkDO muwPresentCopy = new ManifestUnitOfWorkDO(MainAnchorPoint.getAnchor(), muwPresentInStore);

                    // An incoming pickup status of 3 (NoShowed) selects the no-show path instead
                    // of a field update.
                    if (newMuwFromXMessage.getAddressOneDO().getStatus() == 3) {
                        alertDriver = performNoShowMuw(newMuwFromXMessage, muwPresentCopy, updateFlags);
                    } else {
                        // This is an Update attempt here!
                        RMLogger.getInstance().f(getInstance(), "... the MUW is an UPDATE.");

                        int existingMuwFlags = muwPresentCopy.getFlags();
                        // The detail vector is built in order. Snowflake and force each add 0x0C.
                        // Address one then either replaces the vector with 1 on rejection or adds
                        // 0x30 when applied. Address two adds 0x40, plus 0x80 if applied, and
                        // common info adds 0x0C. A refused pickup change (1) together with an
                        // applied drop-off change gives 0xC1.
                        updateRejectDetail = performUpdateMuwAddrOne(newMuwFromXMessage, muwPresentCopy, updateFlags,
                                performUpdateMuwForce(muwPresentCopy, updateFlags, existingMuwFlags,
                                        performUpdateMuwSnowflake(updateFlags, existingMuwFlags, 0)));
                        if (updateRejectDetail == 2) {
                            updateFlags &= ~ManifestUnitOfWorkDO.MUWFLAG_NOTIFY;
                        } else {
                            updateRejectDetail = performUpdateMuwNotProtected(newMuwFromXMessage, muwPresentCopy,
                                    performUpdateMuwAddrTwo(newMuwFromXMessage, muwPresentCopy, updateFlags, updateRejectDetail));
                        }

                        // Update detail bits: 0x1 address one rejected; 0x4/0x8 common info
                        // changed/applied; 0x10/0x20 address one changed/applied;
                        // 0x40/0x80 address two changed/applied.
                        int commonBits = updateRejectDetail & 0xc;
                        boolean keepUpdateInformationInStore = true;
                        boolean isUpdateAttempted;
                        // True when some part was changed but not applied: common bits exactly 4,
                        // address one bits exactly 0x10, address two bits exactly 0x40, or the
                        // address one reject bit set. For 0xC1 this is true because of the reject
                        // bit; for 0x0C it is false.
                        if (commonBits != 4 && (updateRejectDetail & 0x30) != 16
                                && (updateRejectDetail & 0xc0) != 64 && (updateRejectDetail & 1) == 0) {
                            isUpdateAttempted = false;
                        } else {
                            isUpdateAttempted = true;
                        }
                        boolean isUpdateAttemptedOrSuccessful;
                        // True when any part was fully applied. For 0xC1 both flags are true, so
                        // the update is kept. For 0x41 only the first flag is true, so a response
                        // is queued and the incoming record is kept out of the store.
                        if (commonBits != 12 && (updateRejectDetail & 0x30) != 48
                                && (updateRejectDetail & 0xc0) != 192) {
                            isUpdateAttemptedOrSuccessful = false;
                        } else {
                            isUpdateAttemptedOrSuccessful = true;
                        }

                        RMLogger.getInstance().i(MUW_RecordManager.getInstance(), "UpdateRejectDetail = " + Integer.toHexString(updateRejectDetail)
                                + ", isUpdateAttempted = " + String.valueOf(isUpdateAttempted)
                                + ", isUpdateAttemptedOrSuccessful = "	+ String.valueOf(isUpdateAttemptedOrSuccessful));

                        // For a partial success sendRejectMessage may skip the response and force
                        // the notify flag on. When nothing was applied,
                        // keepUpdateInformationInStore turns false and the incoming record is
                        // dropped.
                        if (isUpdateAttempted) {
                            updateFlags = sendRejectMessage(newMuwFromXMessage, muwPresentCopy, updateFlags, updateRejectDetail);
                            RMLogger.getInstance().i(getInstance(), "MUW Reject Message sent to RMGate, UpdateRejectDetail = "
                                    + Integer.toHexString(updateRejectDetail)
                                    + ", isUpdateAttempted = " + String.valueOf(isUpdateAttempted)
                                    + ", isUpdateAttemptedOrSuccessful = " + String.valueOf(isUpdateAttemptedOrSuccessful));
                            if (isUpdateAttemptedOrSuccessful) {
                                String resultSuffix = " was partially applied to in-progress " + muwPresentCopy.getKindString() + ".";
                            } else {
                                String resultSuffix = " was attempted and failed for in-progress " + muwPresentCopy.getKindString() + ".";
                                keepUpdateInformationInStore = false;
                            }
                        } else if (!isUpdateAttemptedOrSuccessful) {
                            // No changes, hmmm...
                            if (muwPresentCopy.getRenderState() == ManifestUnitOfWorkDO.DISPLAY_RENDER_STATE_REMOVED) {
                                // A record previously marked removed comes back as new when
                                // exactly one of the notify and color flags is set.
                                RMLogger.getInstance().f(getInstance(), "Adding a previously removed MUW");
                                if (((updateFlags & ManifestUnitOfWorkDO.MUWFLAG_NOTIFY) != 0 && (updateFlags & ManifestUnitOfWorkDO.MUWFLAG_COLOR) == 0)
                                        || ((updateFlags & ManifestUnitOfWorkDO.MUWFLAG_NOTIFY) == 0 && (updateFlags & ManifestUnitOfWorkDO.MUWFLAG_COLOR) != 0)) {
                                    muwPresentCopy.setRenderState(ManifestUnitOfWorkDO.DISPLAY_RENDER_STATE_NEW);
                                }
                            } else {
                                // An update that changed nothing still replaces the stored record,
                                // but the notify flag is cleared so the driver gets no popup or
                                // beep.
                                RMLogger.getInstance().f(getInstance(), "Update MUW was a no-op.... but still letting it flow through and updating muw-store.");
                                updateFlags &= ~ManifestUnitOfWorkDO.MUWFLAG_NOTIFY;
                            }
                        }

                        ManifestUnitOfWorkDO muwAfterUpdate = getInstance().getMUW(newMuwFromXMessage.getMUWKey());
                        alertDriver = getGenericAlertString("Update", newMuwFromXMessage);

                        if (keepUpdateInformationInStore == true) {
                            RMLogger.getInstance().f(getInstance(), "Update the MUW information in the data-store.");
                            // Exactly one of the notify and color flags marks the record as
                            // changed for display. Both set or neither set leaves the render state
                            // as received.
                            if (((updateFlags & ManifestUnitOfWorkDO.MUWFLAG_NOTIFY) != 0 && (updateFlags & ManifestUnitOfWorkDO.MUWFLAG_COLOR) == 0)
                                    || ((updateFlags & ManifestUnitOfWorkDO.MUWFLAG_NOTIFY) == 0 && (updateFlags & ManifestUnitOfWorkDO.MUWFLAG_COLOR) != 0)) {
                                newMuwFromXMessage.setRenderState(ManifestUnitOfWorkDO.DISPLAY_RENDER_STATE_CHANGED);
                            }
                            // Stored without a view update; the selection reset and listener
                            // notification happen once, in alertDriverAndListenersOfMuwChange.
                            getInstance().addMUW(newMuwFromXMessage, false);
                        }
                    }
                } // this is an update and not a insertion of a new item
            }

            // Reached by every branch except a delete of an unknown MUW, which returned earlier.
            // An exception anywhere above skips this step and is only logged.
            alertDriverAndListenersOfMuwChange(newMuwFromXMessage, currentSelectedItem, updateFlags, updateRejectDetail,
                    alertDriver);
            if (isNoAlertDriverOnMuwUpdate) {
                UIController.updateColor(newMuwFromXMessage);
            }
        } catch (Exception e) {
            String errorMessage = "Error processing muw update: " + e.getMessage() + "\n" + UsefulTools.getExceptionStackTrace(e);
            RMLogger.getInstance().e(getInstance(), errorMessage);
        }

    }

    /**
     * An in-progress MUW is kept unless the force flag is set, and a response with reason 1 is
     * queued for it. Otherwise the record is either marked removed for display or dropped from the
     * store at once, as chosen by the notify and color flags. The returned text describes the
     * deletion, with a failure suffix when the delete was refused.
     */
    private static String performDeleteMuw(ManifestUnitOfWorkDO newMuwFromXMessage, ManifestUnitOfWorkDO muwPresentInStore,
            int updateFlags, String alertDriver) {
        try {
            alertDriver = getGenericAlertString("Deletion", muwPresentInStore);
        } catch (Exception e) {
            final String errorMessage = "Error generating Deletion Alert: " + e.getMessage() + "\n" + UsefulTools.getExceptionStackTrace(e);
            RMLogger.getInstance().e(MUW_RecordManager.getInstance(), errorMessage);
        }

        RMLogger.getInstance().f(MUW_RecordManager.getInstance(), "stringTellingDriverWhatHasHappened: " + alertDriver);
        // flag 0x10: force the update even for an in-progress MUW
        if (muwPresentInStore.isProcessing() && ((updateFlags & ManifestUnitOfWorkDO.MUWFLAG_FORCE) == 0)) {
            RMLogger.getInstance().i(MUW_RecordManager.getInstance(), "should reject because in progress ");
            enqueueMUWResponseMessage(muwPresentInStore, 1);

            alertDriver += " was attempted and failed for in-progress " + muwPresentInStore.getKindString() + ".";
        } else {
            RMLogger.getInstance().f(MUW_RecordManager.getInstance(), "It's a valid Delete Request for muw:" + muwPresentInStore.toString());

            if (((updateFlags & ManifestUnitOfWorkDO.MUWFLAG_NOTIFY) != 0 && (updateFlags & ManifestUnitOfWorkDO.MUWFLAG_COLOR) == 0)
                    || ((updateFlags & ManifestUnitOfWorkDO.MUWFLAG_NOTIFY) == 0 && (updateFlags & ManifestUnitOfWorkDO.MUWFLAG_COLOR) != 0)) {
                muwPresentInStore.setRenderState(ManifestUnitOfWorkDO.DISPLAY_RENDER_STATE_REMOVED);
            } else {
                // With no notice asked, the stored record leaves the store and both trees at once (a
                // record in render state 8 stays, struck through, until the driver's Accept removes
                // it): the delete record carries no end points (only fields 0-4 are read), so it
                // cannot take the stored one's place.
                getInstance().removeMUW(muwPresentInStore.getMUWKey());
            }
        }
        return alertDriver;
    }

    /**
     * Marks the new record as new for display when exactly one of the notify and color flags is
     * set. It then records whether the store holds a fixed kind and stores the record without a
     * view update. For demand trips, when RMDP demand notice is enabled, the pickup is also
     * reported to NotifyRMPay.
     */
    private static String performAddMuw(ManifestUnitOfWorkDO newMuwFromXMessage, int updateFlags) {
        RMLogger.getInstance().f(getInstance(), "MUW key: " + newMuwFromXMessage.getMUWKey() + " did NOT exist, so this is a new MUW.");
        if (((updateFlags & ManifestUnitOfWorkDO.MUWFLAG_NOTIFY) != 0 && (updateFlags & ManifestUnitOfWorkDO.MUWFLAG_COLOR) == 0)
                || ((updateFlags & ManifestUnitOfWorkDO.MUWFLAG_NOTIFY) == 0 && (updateFlags & ManifestUnitOfWorkDO.MUWFLAG_COLOR) != 0)) {
            newMuwFromXMessage.setRenderState(ManifestUnitOfWorkDO.DISPLAY_RENDER_STATE_NEW);
        }

        // MUW kinds 4, 5, 6 and 11 count as fixed types
        int muwKind = newMuwFromXMessage.getMUWKindInt();
        boolean isFixedKind = muwKind == ManifestUnitOfWorkDO.MUWKIND_FRSTOP || muwKind == ManifestUnitOfWorkDO.MUWKIND_FRTRIP || muwKind == ManifestUnitOfWorkDO.MUWKIND_RUN_FIXED || muwKind == ManifestUnitOfWorkDO.MUWKIND_RUN_FLEET;

        // Once true, m_containsFixed stays true along this path; the second operand only keeps an
        // earlier true.
        if (isFixedKind
                || getInstance().m_containsFixed) {
            getInstance().setContainsFixedType(true);
        }

        getInstance().addMUW(newMuwFromXMessage, false);

        if (newMuwFromXMessage.isDemandTrip() && MainAnchorPoint.getAnchor().getConfigData().isNotifyRMDPDemandEnabled()){
            NotifyRMPay.addTrip(newMuwFromXMessage.getId(), newMuwFromXMessage.getAddressOneDO(), false);
        }

        String alertDriver = getGenericAlertString("Addition", newMuwFromXMessage);
        RMLogger.getInstance().f(getInstance(), alertDriver);
        return alertDriver;
    }

    /**
     * The no-show is accepted when the stored pickup status is 0, 1 or 3, when the update is
     * forced, or when HHV is enabled. Both stored end points then take the incoming pickup status,
     * so with status 3 addMUW moves them to history (if history is kept) instead of the active
     * tree. Otherwise a response with reason 16 is queued and the store is unchanged.
     */
    @NonNull
    private static String performNoShowMuw(ManifestUnitOfWorkDO newMuwFromXMessage, ManifestUnitOfWorkDO existingMuw,
            int updateFlags) {
        RMLogger.getInstance().f(getInstance(), "... the MUW is a NOSHOW or NOSHOW undo.");

        NotifyRMPay.broadcastNoshow(newMuwFromXMessage);

        int NoShowStatus = existingMuw.getAddressOneDO().getStatus();
        if (NoShowStatus == 0
                || NoShowStatus == 1
                || NoShowStatus == 3
                || ((updateFlags & ManifestUnitOfWorkDO.MUWFLAG_FORCE) != 0)
                || MainAnchorPoint.getAnchor().getConfigData().isHHVEnabled()) {
            existingMuw.getAddressOneDO().setStatus(newMuwFromXMessage.getAddressOneDO().getStatus());
            // Stop times are overwritten only when isMeaningfulFieldValueChange finds that the
            // incoming value is a real change.
            if (isMeaningfulFieldValueChange(existingMuw.getAddressOneDO().getStopTime(),
                    newMuwFromXMessage.getAddressOneDO().getStopTime())) {
                existingMuw.getAddressOneDO().setStopTime(newMuwFromXMessage.getAddressOneDO().getStopTime());
            }
            // The drop-off status is copied from the incoming pickup status, not from the incoming
            // drop-off, so both stored end points end up with the same status.
            existingMuw.getAddressTwoDO().setStatus(newMuwFromXMessage.getAddressOneDO().getStatus());
            if (isMeaningfulFieldValueChange(existingMuw.getAddressTwoDO().getStopTime(),
                    newMuwFromXMessage.getAddressTwoDO().getStopTime())) {
                existingMuw.getAddressTwoDO().setStopTime(newMuwFromXMessage.getAddressTwoDO().getStopTime());
            }

            RMLogger.getInstance().f(getInstance(), "Updating data-store to reflect new status.");

            if (((updateFlags & ManifestUnitOfWorkDO.MUWFLAG_NOTIFY) != 0 && (updateFlags & ManifestUnitOfWorkDO.MUWFLAG_COLOR) == 0)
                    || ((updateFlags & ManifestUnitOfWorkDO.MUWFLAG_NOTIFY) == 0 && (updateFlags & ManifestUnitOfWorkDO.MUWFLAG_COLOR) != 0)) {
                existingMuw.setRenderState(ManifestUnitOfWorkDO.DISPLAY_RENDER_STATE_REMOVED);
            }
            // Stores the modified record without a view update; the caller's alert step notifies
            // the listeners.
            getInstance().addMUW(existingMuw, false);
        } // Valid NoShowMUW
        else {
            String infoStr = "Rejecting attempt to noshow an in-progress MUW. ";
            RMLogger.getInstance().i(getInstance(), infoStr);

            enqueueMUWResponseMessage(newMuwFromXMessage, 16);

            String resultSuffix = " was attempted and failed for in-progress " + existingMuw.getKindString() + ".";
        }

        // The only caller reaches this method with an incoming pickup status of 3, so the text
        // ends in "completed" for it.
        return "Noshow of " + existingMuw.getColloquialName()
                + " (" 	+ existingMuw.getColloquialTimeRange() + ")" + "\n"
                + (newMuwFromXMessage.getAddressOneDO().getStatus() == 3 ? "completed" : "canceled");
    }

    // Update Snowflake
    private static int performUpdateMuwSnowflake(int newMuwFlags, int existingMuwFlags, int updateRejectDetail) {
        if ((existingMuwFlags & ManifestUnitOfWorkDO.MUWFLAG_SNOWFLAKE) != 0 || (newMuwFlags & ManifestUnitOfWorkDO.MUWFLAG_SNOWFLAKE) != 0) {
            RMLogger.getInstance().f(getInstance(),
                    "updating flag for optional stop: " + (existingMuwFlags & ManifestUnitOfWorkDO.MUWFLAG_MASK_STATE) + " to "
                            + (newMuwFlags & ManifestUnitOfWorkDO.MUWFLAG_MASK_STATE) + ".");
            updateRejectDetail = updateRejectDetail | 4 | 8;
        }
        return updateRejectDetail;
    }

    // Force Update
    private static int performUpdateMuwForce(ManifestUnitOfWorkDO existingMuw, int newMuwFlags, int existingMuwFlags,
            int updateRejectDetail) {
        // The stateful bits of the incoming flags replace the stored record's stateful bits, and
        // its other bits stay: with mask M, new flags N and stored flags E, the result is (N & M)
        // | (E & ~M). Only a difference in the stateful bits counts as a change.
        if ((newMuwFlags & ManifestUnitOfWorkDO.MUWFLAG_FORCE) != 0) {
            // Compare the muws stateful flags; mask in the incoming stateful
            // flags and preserve the non-stateful ones.
            int newMuwStatefulFlags = newMuwFlags & ManifestUnitOfWorkDO.MUWFLAG_MASK_STATE;
            int existingMuwStatefulFlags = existingMuwFlags & ManifestUnitOfWorkDO.MUWFLAG_MASK_STATE;
            if (newMuwStatefulFlags != existingMuwStatefulFlags) {
                RMLogger.getInstance().f(getInstance(),
                        "Force-updating the MUW stateful flags from " + existingMuwStatefulFlags + " to "  + newMuwStatefulFlags + ".");
                existingMuw.setFlags(newMuwStatefulFlags | existingMuwFlags & ~ManifestUnitOfWorkDO.MUWFLAG_MASK_STATE);
                updateRejectDetail = updateRejectDetail | 4 | 8;
            }
        }
        return updateRejectDetail;
    }

    // Addr One Info
    private static int performUpdateMuwAddrOne(ManifestUnitOfWorkDO newMuwFromXMessage, ManifestUnitOfWorkDO existingMuw,
            int updateFlags, int updateRejectDetail) {
        // Address one owns the customer, the passenger counts and, unless the stored record has
        // the fare-deferred flag, the payment fields. Once the pickup status is non-zero, a change
        // to any of them is refused unless the update is forced.
        AddressDO newMuwAddr1 = newMuwFromXMessage.getAddressOneDO();
        AddressDO existingMuwAddr1 = existingMuw.getAddressOneDO();
        CustomerDO newCustomer = newMuwFromXMessage.getCustomerDO();
        CustomerDO existingCustomer = existingMuw.getCustomerDO();

        // flag 0x20 on the existing MUW: payment info belongs to address two
        if (existingMuwAddr1.isMeaningfulUpdate(newMuwAddr1)
                || existingCustomer.isMeaningfulUpdate(newCustomer)
                || (newMuwFromXMessage.isNumAttendantsPresent()
                        && newMuwFromXMessage.getNumAttendants() != existingMuw.getNumAttendants())
                || (newMuwFromXMessage.isNumGuestsPresent()
                        && newMuwFromXMessage.getNumGuests() != existingMuw.getNumGuests())
                || (newMuwFromXMessage.isNumSvcAnimalsPresent()
                        && newMuwFromXMessage.getNumSvcAnimals() != existingMuw.getNumSvcAnimals())
                || ((existingMuw.getFlags() & ManifestUnitOfWorkDO.MUWFLAG_FARE_DEFERED) == 0)
                        && (isMeaningfulFieldValueChange(existingMuw.getPaymentType(), newMuwFromXMessage.getPaymentType())
                                || isMeaningfulFieldValueChange(existingMuw.getPaymentAmount(), newMuwFromXMessage.getPaymentAmount()))) {
            // On refusal the vector becomes exactly 1, dropping the bits set by earlier steps. On
            // success it keeps those bits and gains 0x10 and 0x20.
            int attemptedDetail = updateRejectDetail | 0x10;
            if (existingMuwAddr1.getStatus() != 0
                    && ((updateFlags & ManifestUnitOfWorkDO.MUWFLAG_FORCE) == 0)) {
                // ... reject the update
                updateRejectDetail = 1;

                RMLogger.getInstance().f(getInstance(), "NOT updating addrOne-protected info in MUW. UpdateRejectDetail = " + Integer.toHexString(updateRejectDetail));

            } else {
                // Only the fields the incoming record provides are copied; passenger counts are
                // copied only when they are marked present.
                existingMuwAddr1.doUpdateOfFieldsWhichAreProvided(newMuwAddr1);
                existingCustomer.doUpdateOfFieldsWhichAreProvided(newCustomer);
                if (newMuwFromXMessage.isNumAttendantsPresent()) {
                    existingMuw.setNumAttendants(newMuwFromXMessage.getNumAttendants());
                }
                if (newMuwFromXMessage.isNumGuestsPresent()) {
                    existingMuw.setNumGuests(newMuwFromXMessage.getNumGuests());
                }
                if (newMuwFromXMessage.isNumSvcAnimalsPresent()) {
                    existingMuw.setNumSvcAnimals(newMuwFromXMessage.getNumSvcAnimals());
                }
                if ((existingMuw.getFlags() & ManifestUnitOfWorkDO.MUWFLAG_FARE_DEFERED) == 0) {
                    if (newMuwFromXMessage.getPaymentType().length() != 0) {
                        existingMuw.setPaymentType(StringHelpers.strButConvertBlankToEmpty(newMuwFromXMessage.getPaymentType()));
                    }
                    if (newMuwFromXMessage.getPaymentAmount().length() != 0) {
                        existingMuw.setPaymentAmount(StringHelpers.strButConvertBlankToEmpty(newMuwFromXMessage.getPaymentAmount()));
                    }

                }
                RMLogger.getInstance().f(getInstance(), "Updating addrOne-protected info in MUW.");
                updateRejectDetail = attemptedDetail | 0x20;
            }
        }
        return updateRejectDetail;
    }

    // Addr Two Info
    private static int performUpdateMuwAddrTwo(ManifestUnitOfWorkDO newMuwFromXMessage, ManifestUnitOfWorkDO existingMuw,
            int updateFlags, int updateRejectDetail) {
        // Address two owns its own fields and, when the fare-deferred flag is set, the payment
        // fields. A protected change sets 0x40 without 0x80 and, unlike address one, sets no
        // reject bit.
        AddressDO newMuwAddr2 = newMuwFromXMessage.getAddressTwoDO();
        AddressDO existingMuwAddr2 = existingMuw.getAddressTwoDO();

        if (existingMuwAddr2.isMeaningfulUpdate(newMuwAddr2)
                || ((existingMuw.getFlags() & ManifestUnitOfWorkDO.MUWFLAG_FARE_DEFERED) != 0)
                        && (isMeaningfulFieldValueChange(existingMuw.getPaymentType(), newMuwFromXMessage.getPaymentType())
                                || isMeaningfulFieldValueChange(existingMuw.getPaymentAmount(), newMuwFromXMessage.getPaymentAmount()))) {
            updateRejectDetail |= 0x40;
            if (existingMuwAddr2.getStatus() != 0 && ((updateFlags & ManifestUnitOfWorkDO.MUWFLAG_FORCE) == 0)) {
                RMLogger.getInstance().f(getInstance(), "NOT updating addrTwo-protected info in MUW.");
            } else {
                existingMuwAddr2.doUpdateOfFieldsWhichAreProvided(newMuwAddr2);
                if ((existingMuw.getFlags() & ManifestUnitOfWorkDO.MUWFLAG_FARE_DEFERED) != 0) {
                    if (newMuwFromXMessage.getPaymentType().length() != 0) {
                        existingMuw.setPaymentType(StringHelpers
                                .strButConvertBlankToEmpty(newMuwFromXMessage.getPaymentType()));
                    }
                    if (newMuwFromXMessage.getPaymentAmount().length() != 0) {
                        existingMuw.setPaymentAmount(StringHelpers
                                .strButConvertBlankToEmpty(newMuwFromXMessage.getPaymentAmount()));
                    }
                }
                RMLogger.getInstance().f(getInstance(), "Updating addrTwo-protected info in MUW.");
                updateRejectDetail |= 0x80;
            }
        }
        return updateRejectDetail;
    }

    // Update Others - not changeable by the driver, so no protections necessary.
    private static int performUpdateMuwNotProtected(ManifestUnitOfWorkDO newMuwFromXMessage, ManifestUnitOfWorkDO existingMuw,
            int updateRejectDetail) {
        // Comments, funding source and appointment time are never protected, so this step can only
        // add 0x0C. Empty incoming values leave the stored ones untouched.
        if (isMeaningfulFieldValueChange(existingMuw.m_Comments, newMuwFromXMessage.m_Comments)
                || isMeaningfulFieldValueChange(existingMuw.getFundingSource(), newMuwFromXMessage.getFundingSource())
                || isMeaningfulFieldValueChange(existingMuw.m_ApptTime, newMuwFromXMessage.m_ApptTime)) {
            int attemptedDetail = updateRejectDetail | 4;

            if (newMuwFromXMessage.m_Comments.length() != 0) {
                existingMuw.m_Comments = StringHelpers.strButConvertBlankToEmpty(newMuwFromXMessage.m_Comments);
            }
            if (newMuwFromXMessage.getFundingSource().length() != 0) {
                existingMuw.setFundingSource(StringHelpers.strButConvertBlankToEmpty(newMuwFromXMessage.getFundingSource()));
            }
            if (newMuwFromXMessage.m_ApptTime.length() != 0) {
                existingMuw.m_ApptTime = StringHelpers.strButConvertBlankToEmpty(newMuwFromXMessage.m_ApptTime);
            }
            RMLogger.getInstance().f(getInstance(), "Updating common info in MUW.");
            updateRejectDetail = attemptedDetail | 8;
        }
        return updateRejectDetail;
    }

    /**
     * With 0xC1 (address one refused, address two applied) the notify flag is forced on and the
     * incoming record takes the stored pickup end point, so the update is stored with the old
     * pickup. Any other combination, such as 0x41, queues a response that carries the whole detail
     * vector as its reason.
     */
    private static int sendRejectMessage(ManifestUnitOfWorkDO msgFromQ, ManifestUnitOfWorkDO existingMuw, int updateFlags,
            int updateRejectDetail) {
        // Address one rejected while address two was applied: keep the
        // existing address one and let the update through.
        if ((updateRejectDetail & 1) == 1
                && (updateRejectDetail & 0x20) != 32
                && (updateRejectDetail & 0x80) == 128) {
            updateFlags |= ManifestUnitOfWorkDO.MUWFLAG_NOTIFY;
            msgFromQ.setAddressOneDO(existingMuw.getAddressOneDO());
        } else {
            enqueueMUWResponseMessage(msgFromQ, updateRejectDetail);
        }
        return updateFlags;
    }

    /**
     * Recomputes visibility first, so the all-invisible test and the listeners see current
     * visibility states. Under restricted visibility an all-invisible record never alerts.
     * Otherwise, when active end points exist, the table selection returns to the top row before
     * the listeners are told.
     */
    private static void alertDriverAndListenersOfMuwChange(ManifestUnitOfWorkDO newMuwFromXMessage,
            ManifestUnitOfWorkDO currentSelectedItem, int updateFlags, int updateRejectDetail, String alertDriver) {
        boolean isManifestVisibilityRestricted = setManifestVisibility();
        MainAnchorPoint.getAnchor().getConfigData().getLogonResponse().isDriverSkipNotifyOfMuwMods();

        if (isManifestVisibilityRestricted && newMuwFromXMessage.isAllInvisible()){
            updateFlags &= ~ManifestUnitOfWorkDO.MUWFLAG_NOTIFY;
        } else if (getInstance().getActiveTreeSize() > 0) {
            // Set the 'selection index' first and then store the change..
            ManifestTable.getInstance().setSelectedIndex(0);
        }
        getInstance().onMUWStoreChanged();

        // A popup and sound need both the notify flag, which earlier steps may have cleared or
        // forced on, and the logon-response beep rules.
        if ((updateFlags & ManifestUnitOfWorkDO.MUWFLAG_NOTIFY) != 0 && isShowChangesToDriver(newMuwFromXMessage, currentSelectedItem)) {
            int nLevel = getDriverAlertLevel(newMuwFromXMessage, updateRejectDetail);
            AlertController.getInstance().addToTail(new Alert("Manifest Update", alertDriver));
            audialAlertDriver(nLevel);
        }
    }

    /**
     * With no-beeps set nothing is shown. With beep-next-only, only a change to the item selected
     * before the update, or to the one selected now, is shown.
     */
    private static boolean isShowChangesToDriver(ManifestUnitOfWorkDO newMuwFromXMessage,
            ManifestUnitOfWorkDO currentSelectedItem) {
        LogonResponseInfo lrInfo = MainAnchorPoint.getAnchor().getConfigData().getLogonResponse();
        if (lrInfo.isNoBeeps()) {
            return false;
        }
        if (lrInfo.isBeepNextOnly()) {
            ManifestUnitOfWorkDO selectedItem = ManifestTable.getInstance().getMUWFromSelectedIndex(0);
            if (newMuwFromXMessage.getMUWKey() != currentSelectedItem.getMUWKey()
                    && newMuwFromXMessage.getMUWKey() != selectedItem.getMUWKey()) {
                return false;
            }
        }
        return true;
    }

    /** Helper to decide how loudly the driver is alerted of a change */
    private static int getDriverAlertLevel(ManifestUnitOfWorkDO msgFromQ, int rejectVector) {
        // rejected and nothing applied
        if ((rejectVector & 1) != 0 && (rejectVector & 8) == 0 && (rejectVector & 0x20) == 0
                && (rejectVector & 0x80) == 0) {
            return NO_SOUND_ALERT_LEVEL;
        }
        // A change to a non-trip record gives one beep. For trips, three-beeps-only gives level 3,
        // and so does a change to the selected MUW.
        if (!msgFromQ.isTrip()) {
            return ITEM_CHANGED_ALERT_LEVEL;
        }
        if (MainAnchorPoint.getAnchor().getConfigData().getLogonResponse().isThreeBeepsOnly()) {
            return TOP_ITEM_ALERT_LEVEL;
        }
        if (msgFromQ.getMUWKey() == ManifestTable.getInstance().getSelectedMUW().getMUWKey()) {
            return SELECTED_ITEM_CHANGED_ALERT_LEVEL;
        }

        // The compared stop time is address two's when the pickup has status 2 (departed) or when
        // only address two changed; otherwise it is address one's.
        long currentTimeSecs = MainAnchorPoint.getSecondsSinceMidnight();
        long startTimeSecs = msgFromQ.getAddressOneDO().getStopTimeInCorrectSeconds();
        long endTimeSecs = msgFromQ.getAddressTwoDO().getStopTimeInCorrectSeconds();
        int startComp = (startTimeSecs < endTimeSecs) ? -1 : ((startTimeSecs == endTimeSecs) ? 0 : 1);

        boolean bAddress1Updated = (rejectVector & 0x20) == 32;
        boolean bAddress2Updated = (rejectVector & 0x80) == 128;
        boolean bCommonUpdated = (rejectVector & 8) == 8;

        long timeCompareEndPoint;
        if (msgFromQ.getAddressOneDO().getStatus() == 2) {
            timeCompareEndPoint = msgFromQ.getAddressTwoDO().getStopTimeInCorrectSeconds();
        } else if (bAddress2Updated && !bAddress1Updated && !bCommonUpdated) {
            timeCompareEndPoint = msgFromQ.getAddressTwoDO().getStopTimeInCorrectSeconds();
        } else {
            timeCompareEndPoint = msgFromQ.getAddressOneDO().getStopTimeInCorrectSeconds();
        }

        // A stop time more than six hours behind a current time after 18:00 is read as tomorrow.
        // With now at 79200 (22:00) and the stop at 3600 (01:00), 3600 + 21600 = 25200 < 79200, so
        // the stop becomes 90000. That is 10800 s ahead, at least NEAR_FUTURE, which gives level
        // 1.
        if (currentTimeSecs > timeCompareEndPoint &&
                currentTimeSecs > SIX_PM &&
                (SIX_HOURS + timeCompareEndPoint) < currentTimeSecs) {
            timeCompareEndPoint += SECONDS_PER_DAY;
        }

        // Without the wrap: now 36000 and stop 39600 leave 3600 s, below 7200, so the level is 2.
        // A stop already in the past also gives level 2.
        return currentTimeSecs <= timeCompareEndPoint
                && (timeCompareEndPoint - currentTimeSecs) >= NEAR_FUTURE
                ? ITEM_CHANGED_ALERT_LEVEL : NEAR_FUTURE_ITEM_CHANGED_ALERT_LEVEL;
    }

	/**
	 * Beep period in milliseconds.
	 */
	private static final int SECOND = 1000;
    /**
     * A Timer that beeps at once and then once per second until m_RemainingBeeps reaches zero, so
     * level 3 gives three beeps over two seconds. The beeps run on the Timer's own thread, not on
     * the caller's.
     */
    private static class BeepTimer extends Timer {
    	int m_RemainingBeeps;
    	TickTockTask m_Beeper;

    	private BeepTimer(int nBeeps) {
			m_RemainingBeeps = nBeeps;
			m_Beeper = new TickTockTask();
			// Zero delay makes the first beep start immediately; a fixed rate keeps the beeps
			// about a second apart.
			scheduleAtFixedRate(m_Beeper, 0, SECOND);
		}

		private class TickTockTask extends TimerTask {
			@Override
			public void run() {
				MainAnchorPoint.getAnchor().getRMMobileActivity().playBeep();
				// The timer cancels itself after the last beep. m_RemainingBeeps is the count still
				// to play, including this one.
				if (--m_RemainingBeeps <= 0) {
					BeepTimer.this.cancel();
				}
			}

		}
	}

    /**
     * Calls such as BackgroundTask.execute(...) use AsyncTask's static execute(Runnable), which runs the
     * runnable on AsyncTask's shared serial executor. The overrides in this class play no part in
     * that call.
     */
    private class BackgroundTask extends AsyncTask<Void, Void, Void>
    {
        protected void onPostExecute(Void v)
        {
            super.onPostExecute(v);
        }

        protected Void doInBackground(Void... voids)
        {
            return null;
        }
    }

    /**
     * Decides whether the incoming value sValue2 should overwrite sValue1. An empty incoming value
     * never does, nor does an identical one, and a single space never replaces an empty stored
     * value. Examples: ("", "x") true, ("a", "") false, ("", " ") false, ("a", " ") true. Null
     * arguments throw.
     */
    public static boolean isMeaningfulFieldValueChange(String sValue1, String sValue2) {
        if (sValue2.length() == 0) {
            return false;
        }
        if (sValue2.equals(sValue1)) {
            return false;
        }

        if (sValue1.length() == 0) {
            if (sValue2.equals(" ")) {
                return false;
            }
        }
        return true;
    }

    /**
     * Builds the driver popup text one section at a time, each in its own try, so a failure keeps
     * the parts already appended. Heading "Update", name "Trip 7" and range "9:00-9:30" give
     * "Update of Trip 7 (9:00-9:30):\n". A customer name adds "name @ phone\n", and each address
     * adds "stop time @ place\n".
     */
    public static String getGenericAlertString(String alertHeading,
            ManifestUnitOfWorkDO muwDo) {
        StringBuffer tempStr = new StringBuffer();
        String stringAddrOne = null, stringAddrTwo = null;
        try {
            stringAddrOne = muwDo.getAddressOneDO().getCommonName();

            try {
                if (stringAddrOne.length() == 0)
                    stringAddrOne = muwDo.getAddressOneDO().getAddrLine1()
                            + " " + muwDo.getAddressOneDO().getAddrLine2();
            } catch (Exception e) {
            }
        } catch (Exception e) {
        }

        try {

            stringAddrTwo = muwDo.getAddressTwoDO().getCommonName();
            if (stringAddrTwo.length() == 0)
                stringAddrTwo = muwDo.getAddressTwoDO().getAddrLine1() + " "
                        + muwDo.getAddressTwoDO().getAddrLine2();
        } catch (Exception e) {
        }

        try {
            // An empty name puts a line break right after the heading, before the time range:
            // "Update\n (9:00-9:30):\n".
            if (muwDo.getColloquialName() == null
                    || muwDo.getColloquialName().equals("")
                    || muwDo.getColloquialName().equals(" "))
                tempStr.append(alertHeading + "\n");
            else {
                tempStr.append(alertHeading + " of "
                        + muwDo.getColloquialName() );
            }
                        
            // append the time range
            if(muwDo.getColloquialTimeRange() != null){
                tempStr.append(" (" + muwDo.getColloquialTimeRange() + "):");
            }

            tempStr.append("\n");
        } catch (Exception e) {
        }

        try {
            if (muwDo.getCustomerDO() != null
                    && muwDo.getCustomerDO().getName() != null
                    && !muwDo.getCustomerDO().getName().equals("")
                    && !muwDo.getCustomerDO().getName().equals(" ")) {
                tempStr.append(muwDo.getCustomerDO().getName());

                // The phone number is added only when it is non-empty and not a single space.
                if (muwDo.getCustomerDO().getFormattedPhoneNum() !=  null
                    && !muwDo.getCustomerDO().getFormattedPhoneNum().equals("")
                    && !muwDo.getCustomerDO().getFormattedPhoneNum().equals(" ") ) {

                    tempStr.append(" @ " + muwDo.getCustomerDO().getFormattedPhoneNum());
                }

                tempStr.append("\n");
            }
        } catch (Exception e) {
        }

        try {
            if (muwDo.getAddressOneDO() != null) {
                if (muwDo.getAddressOneDO().getFormattedStopTime() != null
                        && !muwDo.getAddressOneDO().getFormattedStopTime()
                                .equals("")
                        && !muwDo.getAddressOneDO().getFormattedStopTime()
                                .equals(" ")) {
                    tempStr.append(muwDo.getAddressOneDO()
                            .getFormattedStopTime());
                    // When a stop time is printed, " @ " joins it to the place name. Without a
                    // place name the stop time ends its own line.
                    if (stringAddrOne != null)
                        tempStr.append(" @ ");
                    else
                        tempStr.append("\n");

                }

                if (stringAddrOne != null) {
                    tempStr.append(stringAddrOne);
                    tempStr.append("\n");
                }

            }

        } catch (Exception e) {
        }

        try {
            if (muwDo.getAddressTwoDO() != null) {
                if (muwDo.getAddressTwoDO().getFormattedStopTime() != null
                        && !muwDo.getAddressTwoDO().getFormattedStopTime()
                                .equals("")
                        && !muwDo.getAddressTwoDO().getFormattedStopTime()
                                .equals(" ")) {
                    tempStr.append(muwDo.getAddressTwoDO()
                            .getFormattedStopTime());
                    if (stringAddrTwo != null)
                        tempStr.append(" @ ");
                    else
                        tempStr.append("\n");

                }

                if (stringAddrTwo != null) {
                    tempStr.append(stringAddrTwo);
                    tempStr.append("\n");
                }

            }

        } catch (Exception e) {
        }

        String returnStr = tempStr.toString();
        return (returnStr != null) ? returnStr : "";
    }

    /**
     * Levels 2 and 3 start a BeepTimer with that many beeps. Level 1, and any other value not
     * caught above, plays one beep directly.
     */
    private static void audialAlertDriver(final int levelOfAlert) {
        if (levelOfAlert == NO_SOUND_ALERT_LEVEL){
            return;
        }

        if ( levelOfAlert > ITEM_CHANGED_ALERT_LEVEL &&
                levelOfAlert <= TOP_ITEM_ALERT_LEVEL ){

            new MUW_RecordManager.BeepTimer(levelOfAlert);
            return;
        }

        MainAnchorPoint.getAnchor().getRMMobileActivity().playBeep();
    }

    /**
     * Returns false without touching anything when visibility is unrestricted. Otherwise it
     * recomputes which active end points are visible, recolors invisible unacknowledged MUWs, and
     * returns whether the number made visible is at most the active tree size.
     */
    public static synchronized boolean setManifestVisibility() {
        boolean allVisible = false;

        LogonResponseInfo lrInfo =
            MainAnchorPoint.getAnchor().getConfigData().getLogonResponse();

    	if ( ! lrInfo.isVisibleManifestRestricted() )
        	return allVisible;

    	int nCountCurVis = setVisibileItems();
        clearColorOfInvisibleEndPts();

        MUW_RecordManager rm = MUW_RecordManager.getInstance();
		allVisible = (nCountCurVis <= rm.getActiveTreeSize()) ? true : false;
        return allVisible;
	}
	
	/**
	 * Under restricted visibility this counts the end points in state 1. Otherwise it marks every
	 * active end point visible and counts them all.
	 */
	public static synchronized int countCurVisibleStops() {
		int nCountCurVisible = 0;

        Vector<Object> orderedActiveEndPoints = MUW_RecordManager
            .getInstance().getOrderedActiveEndPoints();
		for ( int i = 0; i < orderedActiveEndPoints.size(); i++ ) {
			AddressDO addrObj = ( AddressDO ) orderedActiveEndPoints
               .elementAt( i );

            LogonResponseInfo lrInfo =
                MainAnchorPoint.getAnchor().getConfigData().getLogonResponse();
			// visibility state 1: visible
			if ( lrInfo.isVisibleManifestRestricted() ) {
				if ( addrObj.getVisibilityState() != 1 )
					continue;

			} else {
				addrObj.setVisibilityState( 1 );
			}
			nCountCurVisible++;
		}
		return nCountCurVisible;
	}
	
	/**
	 * Marks every active end point invisible (2), then walks them in sort order and marks them
	 * visible (1) by time window, by count limit and through grouped nearby end points. The walk
	 * stops at the first end point left invisible. With limit 2, no time window or grouping and
	 * five end points, the first two become visible and the third ends the walk, returning 2.
	 */
	public static int setVisibileItems() {
        LogonResponseInfo lrInfo =
            MainAnchorPoint.getAnchor().getConfigData().getLogonResponse();
		int numToBeVisible = lrInfo.getMaxNumVisibleManifestItems();
		boolean isNumVisibleSet = lrInfo.isNumVisibleRestricted();
        boolean isGroupingEnabled = MainAnchorPoint.getAnchor().getConfigData().isGroupingEnabled();

        LogonResponseInfo lri =
            MainAnchorPoint.getAnchor().getConfigData().getLogonResponse();
		long visiblePeriodInMins = lri.getTimeWindowVisibleManifestItems();

		boolean isTimeVisibleSet = lri.isTimeWindowVisibleRestricted();

        long currSecs = MainAnchorPoint.getSecondsSinceMidnight();
		long visiblePeriodInSecs = visiblePeriodInMins * 60;

		/* Init all AddressObjects as invisible (state 2) */
		Vector<Object> orderedActiveEndPoints = MUW_RecordManager.getInstance().getOrderedActiveEndPoints();
		int numEndPoints = orderedActiveEndPoints.size();
		for (int i = 0; i < numEndPoints; i++) {
			((AddressDO) orderedActiveEndPoints.elementAt(i)).setVisibilityState(2);
		}

		// show only # visible
		int count = 0;
		int idx = 0;
		for (; idx < numEndPoints; idx++) {
			AddressDO addrObj = (AddressDO) orderedActiveEndPoints.elementAt(idx);
			// show the items within the visible time window
			if ( isTimeVisibleSet ) {
				// diff is negative for past stops, so they always fall inside the window. With a
				// 30-minute window (1800 s), a stop 1200 s ahead becomes visible and one 2400 s
				// ahead does not.
				long diff = addrObj.getStopTimeInCorrectSeconds() - currSecs;

				if ( ( addrObj.getVisibilityState() != 1 ) &&
				     ( diff <= visiblePeriodInSecs ) ) {
					addrObj.setVisibilityState( 1 );
					count++;
				}
			}

			// show up to the maximum number of visible items
			if ( isNumVisibleSet ) {
				// count already includes end points made visible by the time window and by
				// grouping, so the count limit can be reached early.
				if ( (addrObj.getVisibilityState() != 1) && (count < numToBeVisible) ) {
					addrObj.setVisibilityState( 1 );
					count++;
				}
			}

			// The nearby end points of a visible one become visible too and are added to count,
			// even past the count limit.
			if ( isGroupingEnabled && addrObj.getVisibilityState() == 1) {
				ManifestUnitOfWorkDO tempMUW = null;
	            tempMUW = MUW_RecordManager.getInstance().getMUW( addrObj.getMUWkey() );
                Vector<AddressDO> groupArray = ManifestTable.getInstance()
	                  .getNearbyEndPoints( addrObj, tempMUW, idx );
				for ( int i = 0; i < groupArray.size(); i++ ) {
					AddressDO gpso =  groupArray.elementAt( i );
					if ( gpso.getVisibilityState() == 1 )
						continue;
					gpso.setVisibilityState( 1 );
					count++;
				}
			} // Grouping enabled

			// Crucial
			if ( addrObj.getVisibilityState() != 1 ) {

				// Ok check to see that nothing is visible.
				// If nothing was then you can go ahead and show
				// the top item
				if ( count == 0 ) {
					// Set it visible then and track
					addrObj.setVisibilityState( 1 );
					count++;
				}
				// The walk ends at the first end point still invisible. If nothing has been made
				// visible by then, that end point is forced visible first, so the driver sees at
				// least one stop.
				break;
			}
		} // iterate on the whole list
		return count; // # of set visible
	} // setVisible

	/**
	 * For each invisible end point whose MUW is not acknowledged and is invisible throughout,
	 * UIController.updateColor is called with the MUW key. A MUW with both end points invisible is
	 * passed once per end point.
	 */
	public static void clearColorOfInvisibleEndPts() {
		Vector<Object> orderedActiveEndPoints = MUW_RecordManager.getInstance().getOrderedActiveEndPoints();
		int numEndPoints = orderedActiveEndPoints.size();
		int idx = 0;
		ManifestUnitOfWorkDO tempMUW = null;
		for (; idx < numEndPoints; idx++, tempMUW = null) {
			AddressDO addrObj = (AddressDO) orderedActiveEndPoints.elementAt(idx);
			if (addrObj.getVisibilityState() == 2) {
				tempMUW = MUW_RecordManager.getInstance().getMUW(addrObj.getMUWkey());
				if ( tempMUW != null
					&& tempMUW.getRenderState() != ManifestUnitOfWorkDO.DISPLAY_RENDER_STATE_ACKNOWLEDGED
					&& tempMUW.isAllInvisible() ) {
					UIController.updateColor(tempMUW.getMUWKey());
		        }
			}
		} // iterate over the invisible end points
	}

	/**
	 * Packs the MUW and a reason code into a ManifestRejectInfo with a header and the latest GPS
	 * fix, and queues the message. Reasons used in this class are 1 for a refused delete, 16 for a
	 * refused no-show, and the update detail vector for refused updates. A null device ID only
	 * logs, and send failures are logged, not rethrown.
	 */
	private static void enqueueMUWResponseMessage( ManifestUnitOfWorkDO muw, int reason )
	{
		final String deviceId = MainAnchorPoint.getAnchor().getConfigData().getDeviceID();

		if ( deviceId == null ) {
			// confData has not been initialized. this is an error...

			if (( RMLogger.getInstance().getLogFlags() & RMLogger.DEBUG_CAT_ERROR) != 0 ) {
				RMLogger.getInstance().log(MUW_RecordManager.getInstance(), 
                      "Unable to queue ManifestResponseMessage - deviceId is null; configData has not been initialized.", 
                      RMLogger.DEBUG_CAT_ERROR ) ;
		    }

			return; }

		if ( (RMLogger.getInstance().getLogFlags() & RMLogger.DEBUG_CAT_FLOW ) != 0)
		    {
			RMLogger.getInstance().log( getInstance(), "About to create ManifestRejectInfo ", RMLogger.DEBUG_CAT_FLOW );
		}

        
        ManifestRejectInfo rejInfo =
            new ManifestRejectInfo( MainAnchorPoint.getAnchor(), muw, reason );

        if ( (RMLogger.getInstance().getLogFlags() & RMLogger.DEBUG_CAT_INFO) != 0)
		{
			RMLogger.getInstance().log( getInstance(), "ManifestRejectInfo created", RMLogger.DEBUG_CAT_INFO );
		}

        
        HeaderInfo headerInfo =
            new HeaderInfo(
                deviceId,
                MessageFormatter.MANIFESTRESPONSEMSG,
                MessageFormatter.getNextMessageTag(),
                true );
		if ( (RMLogger.getInstance().getLogFlags() & RMLogger.DEBUG_CAT_INFO) != 0)
		{
			RMLogger.getInstance().log( getInstance(), "HeaderInfo created", RMLogger.DEBUG_CAT_INFO );
		}
		
        
		// Get GPS info for this incoming call
        GPSInfo gpsInfo = GPSManager.getLatestGPS();

		// A null GPS fix only changes the log line; the message is built with whatever
		// getLatestGPS returned.
		if ( gpsInfo != null ) {
			if ( (RMLogger.getInstance().getLogFlags() & RMLogger.DEBUG_CAT_GPS ) != 0)
			{
				RMLogger.getInstance().log( getInstance(), "enqueuMUWResponseMessage - gpsInfo: " + gpsInfo.toString(), RMLogger.DEBUG_CAT_GPS  );
			}
		}
		else {
			if ( (RMLogger.getInstance().getLogFlags() & RMLogger.DEBUG_CAT_GPS ) != 0)
			{
				RMLogger.getInstance().log( getInstance(), "enqueuMUWResponseMessage - gpsInfo is null", RMLogger.DEBUG_CAT_GPS  );
			}
		}

		ManifestResponseMessage putBackMessage = 
            new ManifestResponseMessage( headerInfo, rejInfo, gpsInfo );
		if ( (RMLogger.getInstance().getLogFlags() & RMLogger.DEBUG_CAT_INFO ) != 0)
		{
			RMLogger.getInstance().log(getInstance(), "ManifestResponseMessage created", RMLogger.DEBUG_CAT_INFO );
		}
		
        
        try{
            MainAnchorPoint.getAnchor().getOutboundMsgMgr().enqueueOutboundMsg(putBackMessage, false);
        }catch( WirelessClientException wce)
        {
            if((RMLogger.getInstance().getLogFlags() & RMLogger.DEBUG_CAT_ERROR) != 0)
            {
                RMLogger.getInstance().log(MUW_RecordManager.getInstance(), "Unable to send message. \n" + 
                        UsefulTools.getExceptionStackTrace(wce), RMLogger.DEBUG_CAT_ERROR);
            }
        }
	}

	public String getSavedDriverIDforTrip() {
		return m_savedDriverIDforTrip;
	}

	public synchronized void setSavedDriverIDforTrip(String savedDriverIDforTrip) {
		this.m_savedDriverIDforTrip = savedDriverIDforTrip;
	}

	/**
	 * Removes every MUW that is in the removed render state and still has an active end point,
	 * then has NotifyRMPay send all remaining trips. Each removal notifies the listeners. When
	 * both end points of a removed MUW are active, the second visit finds no MUW and is skipped.
	 */
	public void removeCanceledMUWFromManifestList() {
		
		Vector<Object> orderedActiveEndPoints =
			m_treeOfActiveEndPoints.getOrderedVectorOfObjects();
		
		if(orderedActiveEndPoints != null){
			Iterator<Object> iter = orderedActiveEndPoints.iterator();
			
			//Loop through active tree
			while (iter.hasNext()) {
				// Check if currently selected element is canceled. If so delete it from active tree.
				AddressDO selectedAddressDO = (AddressDO) iter.next();
				ManifestUnitOfWorkDO selectedMuw = getMUW(selectedAddressDO.getMUWkey());
				if(selectedMuw != null){
					int renderState = selectedMuw.getRenderState();

					if(renderState == ManifestUnitOfWorkDO.DISPLAY_RENDER_STATE_REMOVED){ // If item is canceled, delete selected item from manifest record
						removeMUW(selectedMuw.getMUWKey());
					}
				}
			}
		}
		NotifyRMPay.sendAllRemainingTrips();
	}

	/**
	 * Looks only at the MUW of the first active end point. An empty active tree makes
	 * Vector.firstElement throw NoSuchElementException.
	 */
	public boolean isNextMUWRemoved() {
		AddressDO addressDO = (AddressDO) m_treeOfActiveEndPoints.getOrderedVectorOfObjects().firstElement();
		return getMUW(addressDO.getMUWkey()).getRenderState() == ManifestUnitOfWorkDO.DISPLAY_RENDER_STATE_REMOVED;
	}

	/**
	 * Returns the list field itself, so callers see and share later changes from addMUW and
	 * removeMUW.
	 */
	public List<ManifestUnitOfWorkDO> getListOfBeaconMUWs() {
    	return m_listOfBeaconMUWs;
	}

	/**
	 * A later call with the same uuid replaces the stored MUW id.
	 */
	public void addToActiveBeaconList(String uuid, String muwId) {
    	m_listOfActiveBeacons.put(uuid, muwId);
	}

	public HashMap<String, String> getActiveBeaconList() {
		return m_listOfActiveBeacons;
	}

	public void deleteFromActiveBeaconList(String uuid) {
    	m_listOfActiveBeacons.remove(uuid);
	}

	public ArrayList<AddressDO> getNearbyEndpoints() {
    	return m_nearbyEndpoints;
	}

	public void setNearbyEndpoints(ArrayList<AddressDO> nearbyEndpoints) {
    	this.m_nearbyEndpoints = nearbyEndpoints;
	}

	/**
	 * Creates the map on first use, so callers never get null.
	 */
	public HashMap<Integer, Run> getListOfRuns() {
		if(m_listOfRuns == null) {
			m_listOfRuns = new HashMap<>();
		}
		return m_listOfRuns;
	}

	/**
	 * Logs every registered target key with its drop-off common name before the lookup. Returns
	 * null for an unknown target.
	 */
	public ManifestUnitOfWorkDO getMuwFromTargetName(String targetString){
    	StringBuilder tempString = new StringBuilder();
    	for(String key: m_hashOfMuwsByTargetName.keySet()){
    		tempString.append("KEY: " + key + " , " + m_hashOfMuwsByTargetName.get(key).getAddressTwoDO().getCommonName() + "\n");
		}
		RMLogger.getInstance().f(this, tempString.toString());

		return m_hashOfMuwsByTargetName.get(targetString);
	}

	/**
	 This is for mapping an incoming muw or run to a tracked memory of it currently.
	 Muw could be a fixed route run, or a point along the fixed route.
	 *
	 * If there is more than 1 run and the muw's sort order lies within a run, it is associated with that run.
	 * If there is just 1 run and the muw's sort order is below the run's maximum, it is associated with the run.
	 * If it is a route, the vehicle number is parsed from its name.
	 */
	public static ManifestUnitOfWorkDO mapToRoute(ManifestUnitOfWorkDO muw){
		// Nothing is recorded unless RMDP fixed notice is enabled. In every branch the same record
		// is returned; the only change made to it is the run ID set on a matched fixed-route MUW.
		if (MainAnchorPoint.getAnchor().getConfigData().isNotifyRMDPFixedEnabled()){

			if (muw.isFixedRouteRun()){
				// A run replaces any earlier run with the same MUW id.
				MUW_RecordManager.getInstance().getListOfRuns().put(muw.getId(), new Run(muw));
				RMLogger.getInstance().f(MUW_RecordManager.getInstance(), "adding run --" + muw.simpleToString());
			}
			else {
				if (muw.isFixedRouteMuw()){
					// map the muw with the route id
					//get the address two index
					long muwIndex = muw.getAddressTwoDO().getSortOrder();
					//check if the index fits in the run
					HashMap<Integer, Run> tempRuns = MUW_RecordManager.getInstance().getListOfRuns();
					// With runs spanning sort orders 10 to 20 and 20 to 30, an index of 15 joins
					// the first run, while 20 joins neither because both bounds are strict. With a
					// single run of maximum 20, any index below 20 joins it, however low. The
					// first match ends the search, and HashMap order decides which run is tried
					// first.
					int numOfRuns = tempRuns.size();
					for (Integer key: tempRuns.keySet()){
						Run run = tempRuns.get(key);

						boolean isInRun = false;
						boolean isFirst = false;

						if (numOfRuns > 1 && muwIndex > run.getSortMin() && muwIndex < run.getSortMax()){
							isInRun = true;
						}
						if (numOfRuns == 1 && muwIndex < run.getSortMax())
							isFirst = true;

						RMLogger.getInstance().f(MUW_RecordManager.getInstance(), "comparing " + muwIndex + " to " + run.getSortMin() + " and " + run.getSortMax());

						if (isInRun || isFirst){
							// this muw associates with that run.
							muw.setFrRunId(key);
							RMLogger.getInstance().f(MUW_RecordManager.getInstance(), "adding muw --" + muw.simpleToString());
							break;
						}
					} // loop through runs
				}// if isFixedRouteMuw
				else {
					if (muw.isRoute()){
						RMLogger.getInstance().f(MUW_RecordManager.getInstance(), "adding route --" + muw.simpleToString());
						try {
							// If the vehicle number cannot be parsed from the pickup name, the
							// failure is logged and the record still goes on to be stored.
							int number = muw.parseVehicleNumberFromName(muw.getAddressOneDO().getCommonName());
							MainAnchorPoint.getAnchor().setVehicleId(number);
						}
						catch (Exception e){
							RMLogger.getInstance().e(MUW_RecordManager.getInstance(), "failed to parse int: " + UsefulTools.getExceptionStackTrace(e));
						}
					}
					else {
						RMLogger.getInstance().f(MUW_RecordManager.getInstance(), "this isn't a muw that is registered - " + muw.isFixedRouteMuw() + "\n" + muw.toString());
					}
				}
			}
		}
		else {
			RMLogger.getInstance().f(MUW_RecordManager.getInstance(), "Fixed not enabled...");
			RMLogger.getInstance().f(MUW_RecordManager.getInstance(), "adding muw -- " + muw.simpleToString());
		}

		return muw;
	}
}

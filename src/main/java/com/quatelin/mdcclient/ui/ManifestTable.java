package com.quatelin.mdcclient.ui;

import com.quatelin.mdcclient.anchor.MainAnchorPoint;
import com.quatelin.mdcclient.debug.RMLogger;
import com.quatelin.mdcclient.lib.interfaces.MUWChangeListener;
import com.quatelin.mdcclient.lib.objects.AddressDO;
import com.quatelin.mdcclient.lib.objects.MUW_RecordManager;
import com.quatelin.mdcclient.lib.objects.ManifestUnitOfWorkDO;
import com.quatelin.mdcclient.lib.objects.RunAndGarage;
import com.quatelin.mdcclient.lib.utils.MathFunctions;
import com.quatelin.mdcclient.lib.utils.UsefulTools;
import com.quatelin.mdcclient.ui.components.renderers.listcell.ManifestListItemRenderer;
import com.sun.lwuit.Component;
import com.sun.lwuit.List;
import com.sun.lwuit.events.FocusListener;
import com.sun.lwuit.events.SelectionListener;

import java.util.ArrayList;
import java.util.Vector;

/**
 * Singleton holding the list of active manifest endpoints.
 */
public class ManifestTable implements FocusListener, MUWChangeListener
{

    /**
     * Seconds since midnight: 6 × 3600 = 21600, 18 × 3600 = 64800, 24 × 3600 = 86400.
     */
    private static final long SECONDS_AT_6AM = 21600;
    private static final long SECONDS_AT_6PM = 64800;
    private static final long SECONDS_PER_DAY = 86400;

    public class ManifestList extends List implements SelectionListener
    {
        private int m_ManifestSelectionIndex;

        public ManifestList(Vector endPoints)
        {
            super(endPoints);
            // -1 means no selection change has been recorded yet.
            m_ManifestSelectionIndex = -1;
        }

        public int getStoredSelection()
        {
            return m_ManifestSelectionIndex;
        }

        public void selectionChanged(int old, int newSel)
        {
            // Only the new index is kept; the old one is discarded.
            m_ManifestSelectionIndex = newSel;
        }
    } // inner class ManifestList

    public void onMUWStoreChanged(Vector<AddressDO> additions, Vector<AddressDO> removals)
    {
        // deliberately set an entirely new List, rather than trying
        // to modify the one we were using previously.
        ManifestTable.getInstance().setList(new List(additions));
    }

    private static ManifestTable myInstance = null;
    private ManifestList m_ManifestList = null;
    private ManifestListItemRenderer m_ListItemRenderer = new ManifestListItemRenderer(true,
            "(default)");

    private ManifestTable()
    {
        super();
        RMLogger.getInstance().i(this, "ManifestTable constructor");

        m_ManifestList = createListInternal();

        // With this listener, focusLost pulls focus straight back, so the list keeps focus.
        m_ManifestList.addFocusListener(this);
    }

    // Lazily created singleton, not thread safe.
    public static ManifestTable getInstance()
    {

        if (myInstance == null)
        {

            myInstance = new ManifestTable();
        }
        return (myInstance);

    }

    public void setList(com.sun.lwuit.List list)
    {
        AddressDO item = null;

        // The selected endpoint is captured by index from the record manager's ordered active
        // endpoints before the model is swapped. Afterwards the same endpoint is found again by
        // identity or equality in the new model.
        int index = getSelectedIndex();
        if (getManifestList() != null)
        {
            item = this.getEndPointFromSelectedIndex(index);
        }

        // Carry the old list model's selection listeners over to the new list.
        if (m_ManifestList != null && m_ManifestList.getModel() != null)
        {

            if (m_ManifestList.getModel().getSelectionListeners() != null
                    && m_ManifestList.getModel().getSelectionListeners().size() > 0)
            {

                // Listeners registered on the old model would otherwise be lost when setModel
                // replaces it.
                for (Object aListener : m_ManifestList.getModel().getSelectionListeners())
                {
                    list.addSelectionListener((SelectionListener) aListener);
                }
                AddressDO tempadd = (AddressDO) m_ManifestList.getSelectedItem();

            }
        }

        // set new list model.
        m_ManifestList.setModel(list.getModel());
        // redo the selection from the copy we temporarily stored in local item variable.
        // The new model's indices need not match the old ones, so the previously
        // selected endpoint has to be looked up again.
        if (item != null)
        {
            int ix = m_ManifestList.getModel().indexOf(item);
            // If the previous item is not found (-1), the first row is selected. Index 0 also ends
            // up at row 0 through the else branch.
            if (ix > 0)
            {
                setSelectedIndex(ix);
            }
            else
            {
                setSelectedIndex(0);
            }
        }
    }

    /**
     * getSelectedItem
     * @return AddressDO, the selected end point
     */
    public AddressDO getSelectedItem()
    {
        if (m_ManifestList == null)
        {
            return (null);
        }
        else
        {
            return (AddressDO) m_ManifestList.getSelectedItem();
        }
    }

    /**
     * getAllMUWsOfSameType
     * @param ep
     *            The selected endpoint, used for determining matching render state.
     * @return List, the keys of all MUWs of the same type as the provided selected
     *         endpoint.
     */
    public static java.util.List<Integer> getAllMUWsOfSameType(AddressDO ep)
    {
        int mkey = ep.getMUWkey();
        // The selected endpoint's own key is included. A MUW with two active legs adds its key
        // twice, once per leg.
        int typeToMatch = MUW_RecordManager.getInstance().getMUW(mkey).getRenderState();
        java.util.List<Integer> allMUWs = new ArrayList<Integer>();

        java.util.Iterator<Object> iter = com.quatelin.mdcclient.lib.objects.MUW_RecordManager
                .getInstance().getOrderedActiveEndPoints().iterator();
        while (iter.hasNext())
        {
            AddressDO nxtLeg = (AddressDO) iter.next();
            if (typeToMatch == MUW_RecordManager.getInstance().getMUW(nxtLeg.getMUWkey())
                    .getRenderState())
            {
                allMUWs.add(nxtLeg.getMUWkey());
            }
        }
        return allMUWs;
    }

    public static java.util.List<Integer> getAllMUWsModified(AddressDO ep)
    {
        java.util.List<Integer> allMUWs = new ArrayList<Integer>();
        java.util.Iterator<Object> iter = com.quatelin.mdcclient.lib.objects.MUW_RecordManager
                .getInstance().getOrderedActiveEndPoints().iterator();
        while (iter.hasNext())
        {
            AddressDO nxtLeg = (AddressDO) iter.next();
            // Keys are collected per endpoint in active order, so a MUW with both legs matching
            // appears twice.
            int currentRenderState = MUW_RecordManager.getInstance()
                    .getMUW(nxtLeg.getMUWkey()).getRenderState();
            if (currentRenderState == ManifestUnitOfWorkDO.DISPLAY_RENDER_STATE_NEW
                    || currentRenderState == ManifestUnitOfWorkDO.DISPLAY_RENDER_STATE_CHANGED
                    || currentRenderState == ManifestUnitOfWorkDO.DISPLAY_RENDER_STATE_REMOVED)
            {
                allMUWs.add(nxtLeg.getMUWkey());
            }
        }

        return allMUWs;
    }

    /**
     * getContiguousMUWsOfSameType
     * @return List, the keys of all sequential MUWs of the same type as the selected
     *         MUW, including the selected MUW.
     */
    public static java.util.List<Integer> getContiguousMUWsOfSameType(AddressDO ep)
    {
        // Returns the run of consecutive same render-state endpoints that contains the selected
        // one. Example: states A A B B B A with the selected endpoint fourth. The run restarts at
        // the third endpoint and grows to the third, fourth and fifth. At the sixth the state
        // differs and the selected key is already held, so the loop stops. If the selected key is
        // never met, the last run in the list is returned.
        int typeToMatch = MUW_RecordManager.getInstance().getMUW(ep.getMUWkey()).getRenderState();
        java.util.List<Integer> contiguousMUWs = new ArrayList<Integer>();

        java.util.Iterator<Object> iter = com.quatelin.mdcclient.lib.objects.MUW_RecordManager
                .getInstance().getOrderedActiveEndPoints().iterator();
        while (iter.hasNext())
        {
            AddressDO nxtLeg = (AddressDO) iter.next();
            if (typeToMatch == MUW_RecordManager.getInstance().getMUW(nxtLeg.getMUWkey())
                    .getRenderState())
            {
                contiguousMUWs.add(nxtLeg.getMUWkey());
            }
            else
            {
                // check to see if we passed by the selected, if so, done,
                // otherwise, reset/initialize and continue.
                if (contiguousMUWs.contains(ep.getMUWkey()))
                {
                    break;
                }
                else
                {
                    // A new run is seeded with the differing endpoint, and its state becomes the
                    // one to match.
                    contiguousMUWs = new ArrayList<Integer>();
                    contiguousMUWs.add(nxtLeg.getMUWkey());
                    typeToMatch = MUW_RecordManager.getInstance().getMUW(nxtLeg.getMUWkey())
                            .getRenderState();
                }
            }
        }
        return contiguousMUWs;
    }

    /**
     * createListInternal
     * @return List : A List which contains all of the displayable stops received from the
     *         MUW record manager.
     */
    private ManifestList createListInternal()
    {
        ManifestList localMFList = new ManifestList(getEndPointVector());
        localMFList.setRenderer(m_ListItemRenderer);
        localMFList.setOrientation(List.VERTICAL);
        // The list takes focus and input from creation, and still draws its focused item when
        // unfocused.
        localMFList.setFocus(true);
        localMFList.setHandlesInput(true);
        localMFList.setIgnoreFocusComponentWhenUnfocused(false);
        return (localMFList);
    }

    /**
     * getEndPointVector
     *
     * The return value includes only those legs that should be displayed on
     * the "Manifest Table"
     *
     * @return Vector
     */
    private Vector<AddressDO> getEndPointVector()
    {
        Vector<AddressDO> legs = new Vector<AddressDO>();

        java.util.Iterator<Object> iter = com.quatelin.mdcclient.lib.objects.MUW_RecordManager
                .getInstance().getOrderedActiveEndPoints().iterator();
        while (iter.hasNext())
        {
            // Items that UsefulTools.as returns null for are left out of the list.
            AddressDO nxtLeg = UsefulTools.as(AddressDO.class, iter.next());
            if (nxtLeg != null)
            {
                legs.add(nxtLeg);
            }

        }

        return (legs);
    }

    /**
     * getManifestList
     *
     * Method to return the underlying ManifestList
     *
     * @return ManifestList
     */
    public synchronized List getManifestList()
    {
        return m_ManifestList;
    }

    /**
     * @return the AddressDo of the selected LIST item
     */
    public AddressDO getSelectedEndPt()
    {
        return getEndPointFromSelectedIndex(m_ManifestList.getSelectedIndex());
    }

    /**
     * @return the ManifestUnitOfWorkDO of the selected LIST item
     */
    public ManifestUnitOfWorkDO getSelectedMUW()
    {
        return getMUWFromSelectedIndex(m_ManifestList.getSelectedIndex());
    }

    public int getSelectedIndex()
    {
        int retval = -1;
        if (m_ManifestList != null)
        {
            retval = m_ManifestList.getSelectedIndex();
        }
        return (retval);
    }

    public void setSelectedIndex(int indx)
    {

        Vector<Object> endPts = MUW_RecordManager.getInstance().getOrderedActiveEndPoints();

        // The index must be valid for both the list and the record manager's ordered active
        // endpoints, because the getters resolve endpoints and MUWs from the latter. Out-of-range
        // indices are ignored silently.
        if ((m_ManifestList != null && m_ManifestList.size() > indx) && indx >= 0
                && (endPts != null && endPts.size() > indx))
        {
            m_ManifestList.setSelectedIndex(indx, true);
        }
    }

    /** The older manifest screen's calls: a fresh list from the record manager, the selection moves. */
    public void updateTable()
    {
        setList(new List(MUW_RecordManager.getInstance().getOrderedActiveEndPoints()));
    }

    public int getSelectedStopIndex()
    {
        return getSelectedIndex();
    }

    public void jumpToSecondLeg()
    {
        getSecondLeg();
    }

    public void scrollDetailUp()
    {
        setSelectedIndex(getSelectedIndex() - 1);
    }

    public void scrollDetailDown()
    {
        setSelectedIndex(getSelectedIndex() + 1);
    }

    public AddressDO getEndPointFromSelectedIndex(int selected)
    {
        AddressDO retval = null;
        Vector<Object> endPts = MUW_RecordManager.getInstance().getOrderedActiveEndPoints();

        // Only the upper bound is checked. An index at or past the end yields null.
        if (endPts.size() > selected)
        {
            retval = (AddressDO) endPts.elementAt(selected);
        }
        return (retval);
    }

    /*
     * Slides to the second leg of the pair given a jump leg
     */
    public void getSecondLeg()
    {
        AddressDO nextTripLeg = this.getEndPointFromSelectedIndex(m_ManifestList.getSelectedIndex());
        if (nextTripLeg == null)
        {
            return;
        }
        // A result of -1 means no other leg exists, and the selection is left unchanged.
        int secondLegIndex = findSecondLegIndex(nextTripLeg);

        // The jump is also refused when the selected MUW's first address has status 2 or 3.
        if (secondLegIndex >= 0 && getSelectedMUW().getAddressOneDO().getStatus() != 2
                && getSelectedMUW().getAddressOneDO().getStatus() != 3)
            m_ManifestList.setSelectedIndex(secondLegIndex, true);
    }

    /*
     * Finds the index of the other leg of the given leg's MUW, i.e. the endpoint with
     * the same MUW key but a different stop time.
     */
    private int findSecondLegIndex(AddressDO aLeg)
    {
        Object element = null;
        int tripID = aLeg.getMUWkey();
        Vector<Object> endPts = MUW_RecordManager.getInstance().getOrderedActiveEndPoints();

        for (int i = 0; i < endPts.size(); i++)
        {
            element = endPts.elementAt(i);
            AddressDO nextTripLeg = (AddressDO) element;

            // Legs of one MUW are told apart only by formatted stop time. Two legs with identical
            // formatted times are never matched to each other.
            if (nextTripLeg.getMUWkey() == tripID
                    && !(aLeg.getFormattedStopTime().equals(nextTripLeg.getFormattedStopTime())))
            {
                return (i);
            }
        }
        return (-1);
    }

    /*
     * Finds the other leg of the given leg's MUW, i.e. the endpoint with the same
     * MUW key but a different stop time.
     */
    private AddressDO findJumpLeg(AddressDO aLeg)
    {
        Object element = null;
        int tripID = aLeg.getMUWkey();
        Vector<Object> endPts = MUW_RecordManager.getInstance().getOrderedActiveEndPoints();
        for (int i = 0; i < endPts.size(); i++)
        {
            element = endPts.elementAt(i);
            AddressDO nextTripLeg = (AddressDO) element;

            if (nextTripLeg.getMUWkey() == tripID
                    && !(aLeg.getFormattedStopTime().equals(nextTripLeg.getFormattedStopTime())))
                return (nextTripLeg);
        }
        return (null);
    }

    public ManifestUnitOfWorkDO getMUWFromSelectedIndex(int selected)
    {
        ManifestUnitOfWorkDO retval = null;
        AddressDO nextTripLeg = getEndPointFromSelectedIndex(selected);
        if (nextTripLeg == null)
        {
            retval = null;
        }
        else
        {
            retval = MUW_RecordManager.getInstance().getMUW(nextTripLeg.getMUWkey());
        }
        return (retval);
    }

    /*
     * Returns the first route endpoint of type 0 (garage start) whose status is
     * still 0 (virgin), or null if there is none.
     */
    public AddressDO findVirginGarageStart()
    {
        Object element = null;
        Vector<Object> endPts = MUW_RecordManager.getInstance().getOrderedActiveEndPoints();
        for (int i = 0; i < endPts.size(); i++)
        {
            // looking for the virgin garage start
            element = endPts.elementAt(i);
            AddressDO nextTripLeg = (AddressDO) element;
            // The MUW fetched by key is not used in the test. Kind and status come from the
            // endpoint itself.
            int muwkey = nextTripLeg.getMUWkey();

            ManifestUnitOfWorkDO currentMuw = MUW_RecordManager.getInstance().getMUW(muwkey);
            if (nextTripLeg.getMUW().getKind() == ManifestUnitOfWorkDO.MUWKIND_ROUTE
                    && nextTripLeg.getEndPointType() == 0
                    && nextTripLeg.getStatus() == 0)
            {
                return (nextTripLeg);
            }

        } // end for search for virgin GarageStart

        return (null);
    }

    // Returns the first route endpoint of type 1 (garage end) whose status is
    // still 0 (virgin), or null if there is none.
    public AddressDO findVirginGarageStop()
    {
        Object element = null;
        Vector<Object> endPts = MUW_RecordManager.getInstance().getOrderedActiveEndPoints();
        for (int i = 0; i < endPts.size(); i++)
        {
            // looking for the virgin garage stop
            element = endPts.elementAt(i);
            AddressDO nextTripLeg = (AddressDO) element;
            int muwkey = nextTripLeg.getMUWkey();

            ManifestUnitOfWorkDO currentMuw = MUW_RecordManager.getInstance().getMUW(muwkey);
            if (nextTripLeg.getMUW().getKind() == ManifestUnitOfWorkDO.MUWKIND_ROUTE
                    && nextTripLeg.getEndPointType() == 1
                    && nextTripLeg.getStatus() == 0)
            {
                return (nextTripLeg);
            }

        } // end for search for virgin GarageStop

        return (null);
    }

    /*
     * Finds the first virgin run start and pairs it with a garage start: the
     * endpoint directly before it if that is a route garage start, or, when the
     * run start is the first endpoint, the last garage start among the route
     * endpoints.
     */
    public RunAndGarage findVirginRunStart()
    {
        Object element = null;
        Vector<Object> endPts = MUW_RecordManager.getInstance().getOrderedActiveEndPoints();
        for (int i = 0; i < endPts.size(); i++)
        {
            // looking for the virgin run start
            element = endPts.elementAt(i);
            AddressDO nextTripLeg = (AddressDO) element;

            if (nextTripLeg.getMUW().getKind() == ManifestUnitOfWorkDO.MUWKIND_RUN_PARA
                    && nextTripLeg.getEndPointType() == 0
                    && nextTripLeg.getStatus() == 0)
            {
                RunAndGarage runData = new RunAndGarage(nextTripLeg, null);

                // Only the endpoint directly before the run start is considered. If it is not a
                // route garage start, the garage stays null.
                if (i > 0)
                {
                    element = endPts.elementAt(i - 1);
                    AddressDO garage = (AddressDO) element;

                    if (garage.getMUW().getKind() == ManifestUnitOfWorkDO.MUWKIND_ROUTE
                            && garage.getEndPointType() == 0)
                    {
                        runData.setGarage(garage);
                    }
                }
                else
                {
                    // When the run start is first in the list, every route garage start is visited
                    // and the last match wins.
                    Vector<AddressDO> garageStops = MUW_RecordManager.getInstance()
                            .getListOfEndpointsOfMuwKIND(ManifestUnitOfWorkDO.MUWKIND_ROUTE,
                                    MUW_RecordManager.SEARCH_HISTORY);
                    for (int j = 0; j < garageStops.size(); j++)
                    {
                        element = garageStops.elementAt(j);
                        AddressDO garage = (AddressDO) element;

                        if (garage.getMUW().getKind() == ManifestUnitOfWorkDO.MUWKIND_ROUTE
                                && garage.getEndPointType() == 0)
                        {
                            runData.setGarage(garage);
                        }
                    }
                }
                return (runData);
            }
        } // end for search for the virgin run start
        return (null);
    }

    // Finds the first virgin run end and pairs it with a garage end: the first
    // route garage end after it, or else the last garage end among the route
    // endpoints.
    public RunAndGarage findVirginRunStop()
    {
        Object element = null;
        Vector<Object> endPts = MUW_RecordManager.getInstance().getOrderedActiveEndPoints();
        for (int i = 0; i < endPts.size(); i++)
        {
            // looking for the virgin run end
            element = endPts.elementAt(i);
            AddressDO nextTripLeg = (AddressDO) element;

            if (nextTripLeg.getMUW().getKind() == ManifestUnitOfWorkDO.MUWKIND_RUN_PARA
                    && nextTripLeg.getEndPointType() == 1
                    && nextTripLeg.getStatus() == 0)
            {

                RunAndGarage runData = new RunAndGarage(nextTripLeg, null);

                // look for a garage end after the run end
                if (i < endPts.size())
                {
                    // The first route garage end after the run end wins and returns immediately.
                    // Otherwise the fallback below keeps the last match, and the garage may stay
                    // null.
                    for (int j = i + 1; j < endPts.size(); j++)
                    {
                        element = endPts.elementAt(j);
                        AddressDO garage = (AddressDO) element;

                        if (garage.getMUW().getKind() == ManifestUnitOfWorkDO.MUWKIND_ROUTE
                                && garage.getEndPointType() == 1)
                        {
                            runData.setGarage(garage);
                            return (runData);
                        }
                    }
                }
                Vector<AddressDO> garageStops = MUW_RecordManager.getInstance()
                        .getListOfEndpointsOfMuwKIND(ManifestUnitOfWorkDO.MUWKIND_ROUTE,
                                MUW_RecordManager.SEARCH_HISTORY);
                for (int j = 0; j < garageStops.size(); j++)
                {
                    element = garageStops.elementAt(j);
                    AddressDO garage = (AddressDO) element;
                    if (garage.getMUW().getKind() == ManifestUnitOfWorkDO.MUWKIND_ROUTE
                            && garage.getEndPointType() == 1)
                    {
                        runData.setGarage(garage);
                    }
                }
                return (runData);
            }
        } // end for search for the virgin run end
        return (null);
    }

    /*
     * Returns true when no other active endpoint belongs to the run (para run ID)
     * of the given endpoint. The run's MUW is flagged as having had trips once
     * another active, or completed, endpoint of the run has been found.
     */
    public boolean isRunComplete(AddressDO eP)
    {

        // The endpoint's MUW ID is matched against each other endpoint's para run ID.
        int paraID = eP.getMUWID();
        ManifestUnitOfWorkDO muw = eP.getMUW();
        Vector<Object> activeEndPts = MUW_RecordManager.getInstance()
                .getOrderedActiveEndPoints();
        boolean isActiveTripLeft = anyTripsContainedInRun(eP, paraID, activeEndPts);
        if (isActiveTripLeft)
        {
            if (!muw.isRunHadActiveTrips())
            {
                RMLogger.getInstance().f(
                        this,
                        "Active Trip(s) [aka manifest item(s), aka stop(s)] found in runID: "
                                + paraID);
                muw.setRunHadActiveTrips();
            }
            return false;
        }
        else
        {
            // trips start out as 'active' then they go to 'completed', so
            // look at the completed ones too
            if (!muw.isRunHadActiveTrips())
            {
                Vector<Object> completedEndPts = MUW_RecordManager.getInstance()
                        .getOrderedHistoryEndPoints();
                boolean isCompletedTripLeft = anyTripsContainedInRun(eP, paraID, completedEndPts);
                if (isCompletedTripLeft)
                {
                    RMLogger.getInstance().f(
                            this,
                            "Completed Trip(s) [aka manifest item(s), aka stop(s)] found in runID: "
                                    + paraID);
                    muw.setRunHadActiveTrips();
                }
            }

            // over the whole list... you didn't find ANY active END POINTS. The
            // run is complete!!
            RMLogger.getInstance().f(this,
                    "No active Manifest items (i.e. stops) found in runID: " + paraID + ". Run is complete");
            return true;
        }

    }

    private boolean anyTripsContainedInRun(AddressDO eP, int paraID, Vector<Object> endPts)
    {
        for (int i = 0; i < endPts.size(); i++)
        {
            AddressDO check = (AddressDO) endPts.elementAt(i);
            // Identity comparison excludes only this exact endpoint object. Another object for the
            // same stop would still count as a remaining trip.
            if (check != eP)
            {
                ManifestUnitOfWorkDO manifestUnitOfWork = check.getMUW();
                if (manifestUnitOfWork.getParaRunID() == paraID) { return true; }
            }
        }

        return false;
    }

    /**
     * Returns true if there is no manifest list or it holds no items.
     * @return boolean
     */
    public boolean isManifestTableEmpty()
    {
        boolean retval = true;

        if (this.getManifestList() != null)
        {
            if (this.getManifestList().size() > 0)
            {
                retval = false;
            }
        }
        return (retval);
    }

    /**
     * Finds the First Break and displays the captured values for the two stop times for
     * the given break.
     *
     * @return A String representation of the start and end times of the first break,
     *         or "None" if there is no break.
     */
    public String getTimesOfFirstBreak()
    {
        Vector<Object> endPts = MUW_RecordManager.getInstance().getOrderedActiveEndPoints();
        AddressDO element;
        AddressDO jumpLeg;
        String timesOfBreak = "";
        String jumpFromTime;
        for (int ii = 0; ii < endPts.size(); ii++)
        {
            element = (AddressDO) endPts.elementAt(ii);
            if (element.getMUW().getKind() == ManifestUnitOfWorkDO.MUWKIND_BREAK)
            {
                // Both legs of a break share one MUW key, so the other leg supplies the second
                // time.
                jumpLeg = findJumpLeg(element);
                if (jumpLeg != null)
                {
                    jumpFromTime = jumpLeg.getFormattedStopTime();
                }
                else
                {
                    // The placeholder stands in for the other leg's time when no second leg with a
                    // different stop time is active.
                    jumpFromTime = "??:??";
                }

                // Type 0 marks this endpoint as the break start, so it is printed first. Any other
                // type is printed after the other leg.
                if (element.getEndPointType() == 0)
                {
                    timesOfBreak = (element.getFormattedStopTime() + " - " + jumpFromTime);
                }
                else
                {
                    timesOfBreak = (jumpFromTime + " - " + element.getFormattedStopTime());
                }

                // Setting the index to the size ends the loop after the first break endpoint
                // found.
                ii = endPts.size();
            }
        }

        // An empty result means no break endpoint was active.
        if (timesOfBreak.isEmpty())
            timesOfBreak = "None";

        return timesOfBreak;
    }

    /**
     * @param anEndpoint
     *            The selected endpoint
     * @param anMUW
     *            The parent muw of the selected endpoint. If either argument is null,
     *            null is returned.
     * @return A vector of "nearby" candidate endpoints which can be used to perform a
     *         grouped arrive
     */
    public synchronized Vector<AddressDO> getNearbyEndPoints(AddressDO anEndpoint, ManifestUnitOfWorkDO anMUW)
    {
        return getNearbyEndPoints(anEndpoint, anMUW, getSelectedIndex());
    }

    /**
     * @param anEndpoint
     *            The selected endpoint
     * @param anMUW
     *            The parent muw of the selected endpoint. If either argument is null,
     *            null is returned.
     * @param selectedIndex
     *            The current index corresponding to the selected stop in the Manifest
     *            table
     * @return A vector of "nearby" candidate endpoints which can be used to perform a
     *         grouped arrive
     */
    public synchronized Vector<AddressDO> getNearbyEndPoints(AddressDO anEndpoint, ManifestUnitOfWorkDO anMUW,
            int selectedIndex)
    {
        if (anEndpoint == null || anMUW == null)
        {
            return null;
        }

        Vector<AddressDO> results = new Vector<AddressDO>();
        // If the item is a pickup...
        if (anEndpoint.isPickup())
        {
            if (anMUW.arePickupArrivePromptsArePresent())
            {
                // If the item has PUA prompts and we're on Pickup, return an empty
                // list because we can't group
                RMLogger.getInstance().f(this,
                        "Selected MUW: " + anMUW.toString() + " has PickupArrive prompts and we are on pickup, so can't group arrive on it.");
                return results;
            }

        }
        else if (anMUW.areDropOffArrivePromptsArePresent())
        {
            RMLogger.getInstance().f(this,
                    "Selected MUW: " + anMUW.toString() + " has DropOffArrive prompts and we are on dropOff, so can't group arrive on it.");
            return results;
        }

        long timeWindowInSeconds = MainAnchorPoint.getAnchor().getConfigData()
                .getGroupArriveTimeWindow();
        int radius = MainAnchorPoint.getAnchor().getConfigData().getGroupArriveRadius();

        MathFunctions myMath = new MathFunctions();
        if (!isMUWValidForGrpArrive(anMUW))
        {
            RMLogger.getInstance().f(this,
                    "Selected muw with key: " + anMUW.getMUWKey() + " with ID: " + anMUW.getId()
                            + " with collq name: " + anMUW.getColloquialName()
                            + " MUWKIND is of type ROUTE, RUN_PARA, Break, FRSTOP or RUN_FIXED so NO need to keep digging to find near by addresses/endpoints.");
            return results;
        }

        if (!isEndPointValidForGrpArrive(anEndpoint))
        {
            RMLogger.getInstance().f(this,
                    "Selected ENDPOINT  with address: " + anEndpoint.getAddrLine1() + " TYPE is of type BREAK, PULLIN or PULLOUT so NO need to keep digging to find near by addresses/endpoints.");
            return results;
        }

        // status 0 is virgin
        if (anEndpoint.getStatus() != 0)
        {
            RMLogger.getInstance().f(this,
                    "Selected ENDPOINT  with address: " + anEndpoint.getAddrLine1() + " STATUS is not VIRGIN so NO need to keep digging to find near by addresses/endpoints.");
            return results;
        }

        Vector<Object> endPts = MUW_RecordManager.getInstance().getOrderedActiveEndPoints();

        AddressDO lastValidEndpoint = anEndpoint;
        long lastTimeSeconds;
        long currentTimeSeconds;
        AddressDO indexedEndpoint;
        ManifestUnitOfWorkDO indexedMUW;
        // The scan starts at index 0, not at the selected index. Endpoints ordered before the
        // selected one are evaluated too, but they never stop the scan.
        for (int i = 0; i < endPts.size(); i++)
        {
            indexedEndpoint = (AddressDO) endPts.elementAt(i);
            indexedMUW = MUW_RecordManager.getInstance().getMUW(indexedEndpoint.getMUWkey());
            // Endpoints without a known MUW, or whose status differs from the last grouped
            // endpoint, are skipped without any time or distance check.
            if (indexedEndpoint == null || indexedMUW == null
                    || (indexedEndpoint.getStatus() != lastValidEndpoint.getStatus()))
            {
                if (indexedEndpoint != null && indexedMUW != null)
                {
                    RMLogger.getInstance().f(
                            this,
                            "Status of the evaluated endpoint " + String.valueOf(i) + ": " + indexedEndpoint.toString() + " is: "
                                    + indexedEndpoint.getStatus()
                                    + " which is NOT equal to the status of selected endpoint "
                                    + String.valueOf(selectedIndex)
                                    + ": " + lastValidEndpoint.toString() + " so no need to check if it falls within the window/time period of group arrive.");
                }
                continue;
            }

            // make sure we don't try to group something with itself...
            if (indexedMUW.getMUWKey() == anMUW.getMUWKey())
            {
                continue;
            }

            // the target arrival or the anchor should reject certain conditions.
            if (!isMUWValidForGrpArrive(indexedMUW) || !isEndPointValidForGrpArrive(indexedEndpoint))
            {
                continue;
            }
            // Note:
            // if we are sitting at 0:00 and the lastTime is 23:59, quickly correct
            // for this by adding 24hrs to the early morning time.
            lastTimeSeconds = Long.MAX_VALUE;
            // Both times and the difference start at Long.MAX_VALUE. If either stop time fails to
            // parse, the difference stays at the maximum, exceeds any configured window, and the
            // candidate is treated as out of window.
            currentTimeSeconds = Long.MAX_VALUE;
            long timeDifferenceInSeconds = Long.MAX_VALUE;

            try
            {
                lastTimeSeconds = lastValidEndpoint.getStopTimeInSeconds();
                try
                {
                    currentTimeSeconds = indexedEndpoint.getStopTimeInSeconds();

                    // Handles stops on either side of midnight, in seconds since midnight.
                    // Example: last stop 23:50 (85800) and candidate 00:10 (600). The candidate is
                    // at or below 21600 and the last stop is above 64800, so it becomes 87000 and
                    // the difference is 1200 seconds, not 85200. Times between 6 AM and 6 PM are
                    // never shifted.
                    if (lastTimeSeconds <= SECONDS_AT_6AM
                            && currentTimeSeconds > SECONDS_AT_6PM)
                    {
                        lastTimeSeconds = lastTimeSeconds + SECONDS_PER_DAY;
                    }
                    else if (currentTimeSeconds <= SECONDS_AT_6AM
                            && lastTimeSeconds > SECONDS_AT_6PM)
                    {
                        currentTimeSeconds = currentTimeSeconds + SECONDS_PER_DAY;
                    }

                    // subtract the first stop from the second!!
                    timeDifferenceInSeconds = Math.abs(lastTimeSeconds - currentTimeSeconds);
                }
                catch (NumberFormatException ex)
                {
                    // the difference stays at its maximum
                }
            }
            catch (NumberFormatException ex)
            {
                // without the last stop time the current one is not read either
            }

            // check for a difference in time that is smaller than a stored number
            if (timeDifferenceInSeconds > timeWindowInSeconds)
            {
                RMLogger.getInstance().f(
                        this,
                        "The endpoint being evaluated: " + indexedEndpoint.toString() + " with time: " + currentTimeSeconds
                                + " is outside the group arrive window of time: " + timeWindowInSeconds
                                + " from the current selected stop with time: " + lastTimeSeconds + " and the difference is: "
                                + timeDifferenceInSeconds);
                // The early stop applies only at or after the selected index. It relies on the
                // active endpoints being ordered by stop time. Misses before the selected stop
                // only skip that endpoint.
                if (i >= selectedIndex)
                {
                    RMLogger.getInstance().f(this,
                            "The index " + String.valueOf(i) + " of endpoint being evaluated is greater than that of selected stop " + String.valueOf(selectedIndex) + ", and since all the stops/endpoints are already 'in order', the rest of the stops are most definitely out of time window so no need to check. break out");
                    break; // no point going any further since the stops are already ordered...
                }

                continue; // outside the time window
            }
            else
            {

                RMLogger.getInstance().f(
                        this,
                        "The endpoint being evaluated: " + indexedEndpoint.toString() + " with time: " + currentTimeSeconds
                                + " is within the group arrive window: " + timeWindowInSeconds
                                + " from the current selected stop with time: "
                                + lastValidEndpoint.getStopTimeInSeconds() + " and the difference is: " + timeDifferenceInSeconds);
            }

            // check for distance less than stored amount
            long distanceInYards =
                    (int) myMath.getDistanceInYards(lastValidEndpoint.getLatitude(),
                            lastValidEndpoint.getLongitude(),
                            indexedEndpoint.getLatitude(), indexedEndpoint.getLongitude());

            RMLogger.getInstance().f(this,
                    "Distance btw selected endpt with lat/lon: " + lastValidEndpoint.getLatitude() + "/" + lastValidEndpoint.getLongitude() + " and the evaluated stop with lat/lon: " + indexedEndpoint.getLatitude() + "/" + indexedEndpoint.getLongitude() + " is: " + distanceInYards + " and groupArrive radius is: " + radius);
            if (distanceInYards < radius)
            {
                RMLogger.getInstance().f(this,
                        "Evaluated endpoint: " + indexedEndpoint.toString() + " is within group arrival radius and time window of the selected endpoint: " + lastValidEndpoint.toString() + " so adding it to the group arrive.");
                // Each candidate gets the same arrive-prompt test as the selected endpoint: on a
                // pickup, pickup-arrive prompts block it; otherwise drop-off-arrive prompts do.
                if (indexedEndpoint.isPickup())
                {
                    if (indexedMUW.arePickupArrivePromptsArePresent())
                    {
                        RMLogger.getInstance().f(this,
                                "Everything was all set and about to add the endpoint/stop to the nearby addresses but turns out we are on pickup and this endpoint/stop has PickupArrive Prompts... so no can't do, keep digging.");
                        continue;
                    }
                }
                else if (indexedMUW.areDropOffArrivePromptsArePresent())
                {
                    RMLogger.getInstance().f(this,
                            "Everything was all set and about to add the endpoint/stop to the nearby addresses but turns out we are on dropOff and this endpoint/stop has DropOffArrive Prompts... so no can't do, keep digging.");
                    continue;
                }

                results.add(indexedEndpoint);

                // The chain moves forward: each later candidate is compared in time and distance
                // against the most recently added endpoint, not the selected one. A group can
                // therefore stretch beyond one window or radius from the selected stop, as long as
                // each step stays inside. Only endpoints whose status equals lastValidEndpoint's
                // status get here, so that status stays the selected endpoint's 0.
                lastValidEndpoint = indexedEndpoint;
            }
            else
            {

                RMLogger.getInstance().f(this,
                        "Evaluated endpoint: " + indexedEndpoint.toString() + " is outside of the group arrival radius and time window of the selected endpoint: " + lastValidEndpoint.toString() + " so adding it to the group arrive.");
                // Past the selected index, the first candidate outside the radius ends the scan,
                // just as an out-of-window candidate does.
                if (i >= selectedIndex)
                {
                    RMLogger.getInstance().f(this,
                            "The index " + String.valueOf(i) + " of endpoint being evaluated is greater than that of selected stop " + String.valueOf(selectedIndex) + ", and since all the stops/endpoints are already 'in order', the rest of the stops are most definitely out of radius so no need to check. break out");
                    break;// no point going any further since the stops are already ordered...
                }
            }
        }

        return results;
    }

    private boolean isEndPointValidForGrpArrive(AddressDO eP)
    {
        // break, pull-in and pull-out endpoints and those without coordinates can't be grouped
        if (!eP.isEndPointType(2) && !eP.isEndPointType(4)
                && !eP.isEndPointType(3)
                && eP.getLatitude().length() >= 1
                && eP.getLongitude().length() >= 1)
        {
            return true;
        }

        return false;
    }

    private boolean isMUWValidForGrpArrive(ManifestUnitOfWorkDO muw)
    {
        RMLogger.getInstance().f(this,
                "isMUWValidForGrpArrive is of type: " + muw.getMUWKindInt());
        if (muw.isMUWKind(ManifestUnitOfWorkDO.MUWKIND_ROUTE))
        {
            RMLogger.getInstance().f(this, "MUW is of type  MUWKIND_ROUTE.");
        }
        if (muw.isMUWKind(ManifestUnitOfWorkDO.MUWKIND_RUN_PARA))
        {
            RMLogger.getInstance().f(this, "MUW is of type  MUWKIND_RUN_PARA.");
        }
        if (muw.isMUWKind(ManifestUnitOfWorkDO.MUWKIND_BREAK))
        {
            RMLogger.getInstance().f(this, "MUW is of type  MUWKIND_BREAK.");
        }
        if (muw.isMUWKind(ManifestUnitOfWorkDO.MUWKIND_FRSTOP))
        {
            RMLogger.getInstance().f(this, "MUW is of type  MUWKIND_FRSTOP.");
        }
        if (muw.isMUWKind(ManifestUnitOfWorkDO.MUWKIND_RUN_FIXED))
        {
            RMLogger.getInstance().f(this, "MUW is of type  MUWKIND_RUN_FIXED.");
        }

        // Only MUW kinds other than these five are eligible for group arrive. The checks above
        // only log.
        if (!muw.isMUWKind(ManifestUnitOfWorkDO.MUWKIND_ROUTE)
                && !muw.isMUWKind(ManifestUnitOfWorkDO.MUWKIND_RUN_PARA)
                && !muw.isMUWKind(ManifestUnitOfWorkDO.MUWKIND_BREAK)
                && !muw.isMUWKind(ManifestUnitOfWorkDO.MUWKIND_FRSTOP)
                && !muw.isMUWKind(ManifestUnitOfWorkDO.MUWKIND_RUN_FIXED))
        {
            return true;
        }
        return false;
    }

    /**
     * setRendererLayout
     *
     */
    public void setRendererLayout(String manifestLogic)
    {
        // Replaces the renderer field as well, so getManifestListItemRenderer returns the new one
        // afterwards.
        m_ListItemRenderer = new ManifestListItemRenderer(true, manifestLogic);
        m_ManifestList.setRenderer(m_ListItemRenderer);
    }

    /**
     * getManifestListItemRenderer
     *
     * @return ManifestListItemRenderer
     */
    public ManifestListItemRenderer getManifestListItemRenderer()
    {
        return m_ListItemRenderer;
    }

    public void focusGained(Component cmp)
    {
    }

    public void focusLost(Component cmp)
    {
        // Whenever the list loses focus, it immediately asks for focus again.
        m_ManifestList.requestFocus();
    }

}

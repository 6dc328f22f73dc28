/*
 * Keeps one shared LWUIT list of history stops, built from MUW_RecordManager's ordered history
 * endpoints and drawn by a ManifestListItemRenderer. Lookups turn the list's selected index back
 * into a stop by its position in the manager's current ordered endpoints, then into its work unit
 * by that stop's work key, so the list's model has to follow the same order.
 * updateManifestHistoryTable rebuilds the model from the manager through setList. The table
 * listens to its own list for focus and selection and pulls focus back whenever the list loses it.
 */
package com.quatelin.mdcclient.ui;

import com.quatelin.mdcclient.anchor.MainAnchorPoint;
import com.quatelin.mdcclient.lib.objects.AddressDO;
import com.quatelin.mdcclient.lib.objects.MUW_RecordManager;
import com.quatelin.mdcclient.lib.objects.ManifestUnitOfWorkDO;
import com.quatelin.mdcclient.lib.utils.UsefulTools;
import com.quatelin.mdcclient.ui.components.renderers.listcell.ManifestListItemRenderer;
import com.sun.lwuit.Component;
import com.sun.lwuit.List;
import com.sun.lwuit.events.FocusListener;
import com.sun.lwuit.events.SelectionListener;

import java.util.Iterator;
import java.util.Vector;

public class ManifestHistoryTable implements SelectionListener, FocusListener
{
    private com.sun.lwuit.List m_ManifestHistoryList =  null;
    private ManifestListItemRenderer m_ListItemRenderer = new ManifestListItemRenderer(false,"(default)");
    /**
     * Created on the first getInstance call and shared after that.
     */
    private static ManifestHistoryTable myInstance = null;

    private ManifestHistoryTable()
    {
        super();
        // The list is built before the listeners are attached, and this same List component is
        // kept for the object's life; later updates only swap its model.
        m_ManifestHistoryList = createHistoryList();
        this.m_ManifestHistoryList.addFocusListener(this);
        this.m_ManifestHistoryList.addSelectionListener(this);
    }

    public static ManifestHistoryTable getInstance()
    {
        if (myInstance == null)
            myInstance = new ManifestHistoryTable();
        return myInstance;
    }


    /**
     * Listeners are copied onto newList, and newList's model is then moved onto the existing
     * component. This way the model listeners, including this table, carry over, and the focus
     * listener on the component stays.
     */
    public void setList(List newList)
    {
        AddressDO selAddrDO = null;

        /* carry listeners and selection over to the new model */
        if ((m_ManifestHistoryList != null) && (m_ManifestHistoryList.getModel() != null) &&
                (m_ManifestHistoryList.getModel().getSelectionListeners() != null)
                && (m_ManifestHistoryList.getModel().getSelectionListeners().size() > 0))
        {
            //  we have some listeners.
            Vector<SelectionListener> listeners = m_ManifestHistoryList.getModel().getSelectionListeners();
            for (Iterator<?> iter = listeners.iterator(); iter.hasNext(); )
            {
                SelectionListener sList = (SelectionListener) iter.next();
                newList.addSelectionListener(sList);   // add listener
            }
            // The previous selection is captured only when listeners exist; otherwise selAddrDO
            // stays null.
            selAddrDO = (AddressDO) this.m_ManifestHistoryList.getSelectedItem();
        }

        // load our new model        
        m_ManifestHistoryList.setModel(newList.getModel());

        // Re-selects the earlier stop if it is still in the new model, so the user keeps their
        // place across a refresh.
        if (m_ManifestHistoryList.contains(selAddrDO))
            m_ManifestHistoryList.setSelectedItem(selAddrDO);
    }



    /**
     *  Looks for the next leg of the MUW.
     *  returns -1 if not found.
     */
    private int findSecondLegIndex(AddressDO endpt)
    {
        // The other leg has the same work key but a different formatted stop time. A leg with an
        // equal time is treated as the same stop. The index is a position in the ordered history
        // endpoints, with -1 when none is found.
        int muwkey = endpt.getMUWkey();
        Vector<Object> endpoints = MUW_RecordManager.getInstance().getOrderedHistoryEndPoints();
        for (int i = 0; i < endpoints.size(); i++)
        {
            AddressDO addrDO = (AddressDO) endpoints.elementAt(i);
            if (addrDO.getMUWkey() == muwkey)
            {
                if (!endpt.getFormattedStopTime().equals(addrDO.getFormattedStopTime()))
                    return i;
            }
        }
        return -1;
    }


    /*
    *  Selects the other leg of the selected work unless its pickup is in status 2 or 3.
    */
    public void getSecondLeg()
    {
        AddressDO selAddrDO =  getSelectedEndPt();
        // A result of -1 means the work has no other leg in history, so the selection is left as
        // it is.
        int idx = findSecondLegIndex(selAddrDO);
        if (idx < 0)
            return;
        if (getSelectedMUW().getAddressOneDO().getStatus() == 2 || getSelectedMUW().getAddressOneDO().getStatus() == 3)
        {
            // do nothing ... this is completed.
        }
        else
        {
            // make the new record our selected stop.
            m_ManifestHistoryList.setSelectedIndex(idx,true);
        }
    }



    private List createHistoryList()
    {
        // The model holds, in the manager's order, only those endpoints that come through as
        // AddressDO.
        List list =  new List(getEndPointVector());
        list.setRenderer(m_ListItemRenderer);
        list.setOrientation(List.VERTICAL);
        // Focus and input handling let the list take key navigation directly, and focusLost below
        // returns focus here.
        list.setFocus(true);
        list.setHandlesInput(true);
        list.setIgnoreFocusComponentWhenUnfocused(false);
        return list;
    }

    public AddressDO getSelectedEndPt()
    {
        return getEndPointFromSelectedIndex(m_ManifestHistoryList.getSelectedIndex());
    }

    public ManifestUnitOfWorkDO getSelectedMUW()
    {
        return getMUWFromSelectedIndex(m_ManifestHistoryList.getSelectedIndex());
    }

    private AddressDO getEndPointFromSelectedIndex(int idx)
    {
        Vector<Object> historyEndpoints = MUW_RecordManager.getInstance().getOrderedHistoryEndPoints();
        // Returns null when idx is at or past the end of the manager's endpoints, e.g. index 5
        // with five endpoints.
        if(historyEndpoints.size() > idx)
            return (AddressDO) historyEndpoints.elementAt(idx);
        return null;
    }

    private ManifestUnitOfWorkDO getMUWFromSelectedIndex(int idx)
    {
        AddressDO addrDO =  getEndPointFromSelectedIndex(idx);
        if (addrDO == null)
            return null;
        // The work is looked up by the stop's work key, so both legs of one work resolve to the
        // same unit.
        return MUW_RecordManager.getInstance().getMUW(addrDO.getMUWkey());
    }

    private Vector<AddressDO> getEndPointVector()
    {
        Vector<AddressDO> endPtVect = new Vector<AddressDO>();
        for (Iterator<?> iter = MUW_RecordManager.getInstance().getOrderedHistoryEndPoints().iterator(); iter.hasNext(); )
        {
            // Entries for which UsefulTools.as gives null are skipped.
            AddressDO addrDO = UsefulTools.as(AddressDO.class, iter.next());
            if (addrDO != null)
                endPtVect.add(addrDO);
        }
        return endPtVect;
    }

    public int getSelectedIndex()
    {
        return m_ManifestHistoryList.getSelectedIndex();
    }

    /** The older history screen's calls. */
    public static ManifestHistoryTable getInstance(MainAnchorPoint anchor, Object screen)
    {
        return getInstance();
    }

    public void updateManifestHistoryTable()
    {
        // A fresh List is built only to carry the new model into setList.
        setList(new List(getEndPointVector()));
    }

    public int getNumItemsInHistoryList()
    {
        return m_ManifestHistoryList.size();
    }

    public int getSelectedStopIndex()
    {
        return getSelectedIndex();
    }

    public void setSelectedIndex(int idx)
    {
        // Passing true asks the list to scroll the new selection into view.
        m_ManifestHistoryList.setSelectedIndex(idx,true);
    }

    public List getManifestList()
    {
        return this.m_ManifestHistoryList;
    }

    /**
     *  SelectionListener Method.  Called when the model selection changes
     */
    public void selectionChanged(int oldSelection, int newSelection)
    {
        if (oldSelection == newSelection)
            return;
        
        AddressDO addrDO = (AddressDO) m_ManifestHistoryList.getModel().getItemAt(newSelection);
        ManifestHistoryTable.getInstance().getManifestList().getModel().indexOf(addrDO);
    }
    
    public void setRendererLayout(String layoutName)
    {
        // The new renderer is stored in the field as well as set on the list, replacing the
        // default-layout renderer created with the field.
        m_ListItemRenderer =new ManifestListItemRenderer(false,layoutName);
        m_ManifestHistoryList.setRenderer(m_ListItemRenderer);
    }

    public void focusLost(Component arg0)
    {
        // keep the focus on the list
        this.m_ManifestHistoryList.requestFocus();
    }

    public void focusGained(Component arg0)
    {
    }
}

/*
 * Shows the manifest history list beside three buttons for trip status, detail and route
 * statistics. The list component is held by the ManifestHistoryTable singleton; the central
 * container moves it into itself on each build, and the button handlers read the selection from
 * that same table. Each pane registers with MUW_RecordManager in its constructor, so store changes
 * replace the table's list, with the work queued onto the LWUIT UI thread through callSerially.
 * Dismissing returns no pane, and the back key does nothing.
 */
package com.quatelin.mdcclient.ui.components.containers.panes;

import android.util.Log;

import com.quatelin.mdcclient.debug.RMLogger;
import com.quatelin.mdcclient.lib.interfaces.MUWChangeListener;
import com.quatelin.mdcclient.lib.objects.AddressDO;
import com.quatelin.mdcclient.lib.objects.MUW_RecordManager;
import com.quatelin.mdcclient.lib.resources.ButtonText;
import com.quatelin.mdcclient.lib.utils.UsefulTools;
import com.quatelin.mdcclient.ui.ManifestHistoryTable;
import com.quatelin.mdcclient.ui.UIController;
import com.quatelin.mdcclient.ui.components.buttons.LeftContainerButton;
import com.quatelin.mdcclient.ui.components.containers.CentralContainer;
import com.quatelin.mdcclient.ui.components.containers.DisplayContainer;
import com.quatelin.mdcclient.ui.components.containers.LeftContainer;
import com.sun.lwuit.Display;
import com.sun.lwuit.List;
import com.sun.lwuit.events.ActionEvent;

import java.util.Vector;

public class ManifestHistoryPane extends LeftButtonPane implements MUWChangeListener {

	/**
	 * May be called from any thread, so the list swap is queued with callSerially. Only the
	 * history vector is used; muwList is not read.
	 */
	@Override
	public void onMUWStoreChanged(final Vector<AddressDO> muwList, final Vector<AddressDO> history) {
		Log.i("ManifestHistoryPane", "calling serially to change history list and focus");
		Display.getInstance().callSerially(new Runnable() {
			@Override
			public void run() {
				// The table's list is replaced by a new List over the history vector, then the
				// left buttons are rebuilt and focus moves to the new list.
				ManifestHistoryTable.getInstance().setList(new List(history));
				getLeftContainer().build();
				getLeftContainer().revalidate();

				ManifestHistoryTable.getInstance().getManifestList().requestFocus();
			}
		});
    }

    public ManifestHistoryPane()
    {
        super(false);
        setPaneType(PANETYPE_MANIFEST_HISTORY_PANE);
        setCentralContainer(new ManifestHistoryCentralContainer());
        setLeftContainer(new ManifestHistoryLeftContainer());
        
        // Each constructed pane registers itself, including the one created each time the details
        // pane is dismissed.
        MUW_RecordManager.getInstance().registerChangeListener(this);
	}
    
    /* ******************************************************************************************************************************
     * LEFT CONTAINER
     ****************************************************************************************************************************** */
    public class ManifestHistoryLeftContainer extends LeftContainer
    {
        @Override
        public void build()
        {
            // Buttons 0, 1 and 2 get their labels and default attributes after resetButtons.
            resetButtons();
            getLeftContainer().setButton0Text(ButtonText.tripStatus());
            getLeftContainer().getButton0().setDefaultAttributes();
            getLeftContainer().setButton1Text(ButtonText.detail());
            getLeftContainer().getButton1().setDefaultAttributes();
            getLeftContainer().setButton2Text(ButtonText.routestats());
            getLeftContainer().getButton2().setDefaultAttributes();
        }
    }

    /* ******************************************************************************************************************************
     * CENTRAL CONTAINER
     ****************************************************************************************************************************** */
    public class ManifestHistoryCentralContainer extends CentralContainer
    {
        @Override
        public void build()
        {
            // The container is emptied and the shared list is detached from any parent before
            // being added here; a failure in either step is logged as a warning and build goes on.
            this.removeAll();
            
            // Vertical scrolling is switched off for this container.
            setScrollableY(false);
        
            
            try { ManifestHistoryTable.getInstance().getManifestList().removeFromParent(); } 
            catch (Exception ie) { RMLogger.getInstance().w(this, "createCentralPanel - excption in removing manifestList from ctr: " + ie.toString() + "\n" + UsefulTools.getExceptionStackTrace(ie));  }
        
            try 
            {             	
                RMLogger.getInstance().f(this, "createCentralPanel - adding manifestList to manifestScr(ctr). ");
                this.addComponent(ManifestHistoryTable.getInstance().getManifestList());
            } 
            catch (Exception ie) 
            { 
        
                RMLogger.getInstance().w(this, "createCentralPanel - exception in adding manifestList from ctr: " + ie.toString() + "\n" + UsefulTools.getExceptionStackTrace(ie)); 	
                // A failed add also shows an error dialog besides the warning.
                UIController.getInstance().showException("Manifest History Revalidation Error", "looks like we failed to set the selected index.  notify dev.");        
            }

            RMLogger.getInstance().f(this, "createCentralPanel - request focus to manifestScr(ctr). ");
        }
    }

    /**
     * Returns -50 when there is no table instance, a value no list index can take, so callers can
     * tell the two cases apart.
     */
    public int getSelectedIndex()
    {
        if(ManifestHistoryTable.getInstance() != null)
            return ManifestHistoryTable.getInstance().getSelectedIndex();
        else
            return -50;
    }

    /**
     * Does nothing when there is no table instance.
     */
    public void setSelectedIndex(int itemToSelect)
    {
        if(ManifestHistoryTable.getInstance() != null)
            ManifestHistoryTable.getInstance().setSelectedIndex(itemToSelect);
    }

	@Override
	public void actionPerformed(ActionEvent evt) {
		LeftContainerButton b0 = getLeftContainer().getButton0();
        LeftContainerButton b1 = getLeftContainer().getButton1();
        LeftContainerButton b2 = getLeftContainer().getButton2();

        // Trip status and detail open only when a unit of work is selected; route stats opens with
        // two null arguments whatever the selection.
        if(evt.getSource().equals(b0))
        {
            // Trip Status
            if(ManifestHistoryTable.getInstance().getSelectedMUW() != null)
                UIController.getInstance().show(new TripStatusPane(ManifestHistoryTable.getInstance().getSelectedMUW(), ManifestHistoryTable.getInstance().getSelectedEndPt()));
        }
        else if(evt.getSource().equals(b1))
        {
            // Detail
            if(ManifestHistoryTable.getInstance().getSelectedMUW() != null)
                UIController.getInstance().show(new ManifestHistoryItemDetailsPane());
        }
        else if(evt.getSource().equals(b2))
        {
            // RouteStats
        	UIController.getInstance().show(new RouteStatusPane(null,null));
        }
	}

	/**
	 * Empty body, so the back key has no effect on this pane.
	 */
	@Override
	public void backPressed() {
		
	}

	@Override
	public String getTitle() {
		return "History";		
	}

	@Override
	public DisplayContainer onDismiss() {
		// Returns null, so dismissing leads to no pane.
		return null;
	}
}

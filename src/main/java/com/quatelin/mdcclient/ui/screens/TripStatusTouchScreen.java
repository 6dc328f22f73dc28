/*
 * Builds a detail panel for one trip leg, which a manifest history screen places in its own
 * layout. The constructor stores the anchor, parent, unit of work and end point. It then sets the
 * parent's left panel so the navigation button reads Back with the other buttons greyed out, and
 * builds a fresh CentralContainer of label pairs. The panel is not added to this container itself;
 * callers fetch it with getCentralContainer. When the unit of work or the end point is null, the
 * panel stays empty.
 */
package com.quatelin.mdcclient.ui.screens;

import com.quatelin.mdcclient.anchor.MainAnchorPoint;
import com.quatelin.mdcclient.lib.objects.AddressDO;
import com.quatelin.mdcclient.lib.objects.ManifestUnitOfWorkDO;
import com.quatelin.mdcclient.lib.resources.ButtonText;
import com.quatelin.mdcclient.lib.resources.LabelsText;
import com.quatelin.mdcclient.lib.utils.UsefulTools;
import com.quatelin.mdcclient.ui.components.containers.centralcontainers.CentralContainer;
import com.sun.lwuit.Container;
import com.sun.lwuit.layouts.BoxLayout;

/**
 * Touch interface for Manifest History Leg detail
 *
 */
public class TripStatusTouchScreen extends Container
{
	private CentralContainer m_CentralContainer;
	/**
	 * History screen whose left panel is reconfigured; it is dereferenced during construction, so
	 * it must be non-null.
	 */
	private ManifestHistoryTouchScreen m_HistoryScr;
	private AddressDO m_EndPoint;
	private MainAnchorPoint m_AnchorPt;
	private ManifestUnitOfWorkDO m_MUWDO;
	
	public TripStatusTouchScreen(MainAnchorPoint anchor, ManifestHistoryTouchScreen parent, ManifestUnitOfWorkDO muw, AddressDO endPoint)
	{
		m_AnchorPt = anchor;
		m_HistoryScr = parent;
		m_MUWDO = muw;
		m_EndPoint = endPoint;
		initScreen();
	}
	
	private void initScreen()
	{
        setupLeftPanel();
        createCentralPanel();
	}
	
	public void setupLeftPanel()
	{
		// Only the navigation text changes; every other button is greyed out, then the panel is
		// repainted and revalidated.
		m_HistoryScr.getLeftPanel().setScrNavButtonText(ButtonText.back());
		m_HistoryScr.getLeftPanel().getScrNavBtn().repaint();
		m_HistoryScr.getLeftPanel().getExtraBtn().setGreyedOutBtnAttributes();
		m_HistoryScr.getLeftPanel().getUpBtn().setGreyedOutBtnAttributes();
		m_HistoryScr.getLeftPanel().getDownBtn().setGreyedOutBtnAttributes();
		m_HistoryScr.getLeftPanel().getActionBtn().setGreyedOutBtnAttributes();
		m_HistoryScr.getLeftPanel().getScrNavBtn().repaint();
		m_HistoryScr.getLeftPanel().getLastBtn().setGreyedOutBtnAttributes();
		m_HistoryScr.getLeftPanel().repaint();
		m_HistoryScr.getLeftPanel().revalidate();
	}
	
	public void createCentralPanel()
	{
		//Ensure previous central container has been cleared
		m_CentralContainer = new CentralContainer();
		
		m_CentralContainer.setLayout(new BoxLayout(BoxLayout.Y_AXIS));

		String muwStatus;
		String muwEventTime;
		
		// Both the unit of work and the end point must be present; otherwise no rows are added.
		if(m_MUWDO != null && m_EndPoint != null)
		{
			//Determine system status based on muw status (1 = arrived, 2 = departed, 3 = no show)
			if(m_MUWDO.getAddressTwoDO().getStatus() == 2)
			{
				// Drop-off is checked before pick-up, so the later stage wins; for example, a
				// drop-off status of 2 shows Departed D/O whatever the pick-up status is.
				muwStatus = "Departed D/O";
				muwEventTime = m_MUWDO.getAddressTwoDO().getFormattedStopTime();
			}
			else if(m_MUWDO.getAddressTwoDO().getStatus() == 1)
			{
				muwStatus = "Arrived D/O";
				muwEventTime = m_MUWDO.getAddressTwoDO().getFormattedStopTime();
			}
			else if(m_MUWDO.getAddressOneDO().getStatus() == 2)
			{
				muwStatus = "Departed P/U";
				muwEventTime = m_MUWDO.getAddressOneDO().getFormattedStopTime();
			}
			else if(m_MUWDO.getAddressOneDO().getStatus() == 1)
			{
				muwStatus = "Arrived P/U";
				muwEventTime = m_MUWDO.getAddressOneDO().getFormattedStopTime();
			}
			else if(m_MUWDO.getAddressOneDO().getStatus() == 3)
			{
				// No Show is read only from the pick-up stop; any status not matched above leaves
				// both the status and the time empty.
				muwStatus = "No Show";
				muwEventTime = m_MUWDO.getAddressOneDO().getFormattedStopTime();
			}
			else
			{
				muwStatus = "";
				muwEventTime = "";
			}
			// Rows are trip ID, status, event time, attendants, guests and service animals, in
			// that order; the numbers become text through string concatenation.
			m_CentralContainer.addComponent(UsefulTools.createPair(LabelsText.tripID(), "" + m_MUWDO.getId()));
			m_CentralContainer.addComponent(UsefulTools.createPair(LabelsText.status(), muwStatus));
			m_CentralContainer.addComponent(UsefulTools.createPair(LabelsText.eventTime(), muwEventTime));
			m_CentralContainer.addComponent(UsefulTools.createPair(LabelsText.attendants() + ":", "" + m_MUWDO.getNumAttendants()));
			m_CentralContainer.addComponent(UsefulTools.createPair(LabelsText.guests() + ":", "" + m_MUWDO.getNumGuests()));
			m_CentralContainer.addComponent(UsefulTools.createPair(LabelsText.animals(), "" + m_MUWDO.getNumSvcAnimals()));
		}
	}
	
	/**
	 * Returns the CentralContainer
	 * 
	 * @return
	 */
	public CentralContainer getCentralContainer()
	{
		// Set during construction, so it is non-null once the object exists, though it may hold no
		// rows.
		return m_CentralContainer;
	}
}

/*
 * Builds break-entry content shown inside a parent InfoTouchScreen instead of being a form itself.
 * The constructor sets up the parent's left panel, enabling send and back and greying the other
 * buttons. It then builds a central container holding an optional break-type list, a break label
 * and an odometer field prefilled from GPSManager. Callers place getCentralContainer in the parent
 * and read the entered odometer through getOdometerTxtField.
 */
package com.quatelin.mdcclient.ui.screens;

import com.quatelin.mdcclient.anchor.MainAnchorPoint;
import com.quatelin.mdcclient.debug.RMLogger;
import com.quatelin.mdcclient.gps.process.GPSManager;
import com.quatelin.mdcclient.lib.resources.ButtonText;
import com.quatelin.mdcclient.lib.resources.LabelsText;
import com.quatelin.mdcclient.lib.utils.UsefulTools;
import com.quatelin.mdcclient.ui.components.containers.centralcontainers.CentralContainer;
import com.quatelin.mdcclient.ui.components.labels.MediumFontLabel;
import com.quatelin.mdcclient.ui.components.renderers.listcell.ListItemRenderer;
import com.quatelin.mdcclient.ui.components.textareas.MediumFontTextField;
import com.sun.lwuit.Container;
import com.sun.lwuit.List;
import com.sun.lwuit.TextArea;
import com.sun.lwuit.layouts.BorderLayout;
import com.sun.lwuit.layouts.BoxLayout;

public class BreakTouchScreen{

//instance variables
	private MainAnchorPoint m_AnchorPt;
	private InfoTouchScreen m_ParentScreen;
	private MediumFontTextField m_Odometer;
	private CentralContainer m_CentralContainer;
	/**
	 * Set only when the configuration provides more than one break type; otherwise it stays null.
	 */
	private List m_BreakTypeList;

//constructors
	public BreakTouchScreen(MainAnchorPoint anchorPt, InfoTouchScreen parent)
	{
		m_AnchorPt = anchorPt;
		m_ParentScreen = parent;
		// initScreen uses m_AnchorPt and m_ParentScreen, so both are assigned before it runs.
		initScreen();

				
	}

//instance methods
	private void initScreen()
	{
		setupLeftPanel();
		createCentralPanel();
	}

	public void setupLeftPanel()
	{
		// Each button is repainted right after its change, and the panel and the parent are
		// revalidated at the end so the new texts and states are laid out.
		m_ParentScreen.getLeftPanel().setActionButtonText(ButtonText.send());
			m_ParentScreen.getLeftPanel().getActionBtn().repaint();
		
		m_ParentScreen.getLeftPanel().getExtraBtn().setGreyedOutBtnAttributes();
			m_ParentScreen.getLeftPanel().getExtraBtn().repaint();

		m_ParentScreen.getLeftPanel().getUpBtn().setGreyedOutBtnAttributes();
			m_ParentScreen.getLeftPanel().getUpBtn().repaint();
		
		m_ParentScreen.getLeftPanel().getDownBtn().setGreyedOutBtnAttributes();
			m_ParentScreen.getLeftPanel().getDownBtn().repaint();;

		// Back is the only other button restored to its default attributes.
		m_ParentScreen.getLeftPanel().setScrNavButtonText(ButtonText.back());
			m_ParentScreen.getLeftPanel().getScrNavBtn().setDefaultAttributes();
			m_ParentScreen.getLeftPanel().getScrNavBtn().repaint();

		m_ParentScreen.getLeftPanel().getLastBtn().setGreyedOutBtnAttributes();
			m_ParentScreen.getLeftPanel().getLastBtn().repaint();
		
		m_ParentScreen.getLeftPanel().revalidate();
		m_ParentScreen.revalidate();
	}
	
	private void createCentralPanel()
	{
		m_CentralContainer = new CentralContainer();
		m_CentralContainer.setLayout(new BoxLayout(BoxLayout.Y_AXIS));
		
		// Logged only when DEBUG_FLAG masked with DEBUG_CAT_FLOW equals 256.
		if((RMLogger.DEBUG_FLAG & RMLogger.DEBUG_CAT_FLOW) == 256L)
				RMLogger.logOutput(this.getClass().getSimpleName(),"m_centralContainer created", RMLogger.DEBUG_CAT_FLOW);
		
		// breakList builds a new container on every call, so the one tested here is discarded and
		// m_BreakTypeList ends up holding the list inside the container that is actually added.
		if (breakList() != null){
			m_CentralContainer.addComponent(breakList());
		}
		
		// The label comes after the list, or first when there is no list.
		m_CentralContainer.addComponent(new MediumFontLabel(LabelsText.dbreak()));

				
		// input constraint for the odometer field depends on truncation
		if(m_AnchorPt.truncateOdometer())
			m_Odometer = new MediumFontTextField("Odometer", "", 7, TextArea.NUMERIC);
		else
			m_Odometer = new MediumFontTextField("Odometer", "", 7, 8);
		// If the odometer lookup throws, the stack trace is printed and the field keeps its empty
		// initial text.
		try	{
				m_Odometer.setText(GPSManager.getInstance(m_AnchorPt).getCurrentOdometerStr());
		}catch(Exception e){
			e.printStackTrace();
		}
				
		m_CentralContainer.addComponent(UsefulTools.createPair(LabelsText.odometer(), m_Odometer));

		
	}
	
	public CentralContainer getCentralContainer()
	{
		// Returns the container built by the constructor; the lazy branch creates an empty one
		// only when none exists.
		if(m_CentralContainer == null)
		{
			m_CentralContainer = new CentralContainer();
		}
		
		return m_CentralContainer;
	}
	
	private Container breakList()
	{	
		Container container;
		// A null array, an empty array or a single break type gives no list, so null is returned;
		// with three configured types, a list of three entries is built.
		if (m_AnchorPt.getConfigData().getBreakTypeList() == null ||
				m_AnchorPt.getConfigData().getBreakTypeList().length <= 1)
		{
			container = null;
		} else {
				container = new Container(new BorderLayout());
				m_BreakTypeList = new List(m_AnchorPt.getConfigData().getBreakTypeList());
				m_BreakTypeList.setListCellRenderer(new ListItemRenderer());
				// A transparency of 0 lets the container background show through the list.
				m_BreakTypeList.getStyle().setBgTransparency(0);
		    	m_BreakTypeList.setOrientation(List.VERTICAL);
		    	container.addComponent(BorderLayout.CENTER, m_BreakTypeList);
		    	// The container itself does not scroll.
		    	container.setScrollable(false);	

		}
		
		return container;
		
	}
	
	public MediumFontTextField getOdometerTxtField()
	{
		// Exposed so that the caller can read the value entered in the field.
		return m_Odometer;
	}
}

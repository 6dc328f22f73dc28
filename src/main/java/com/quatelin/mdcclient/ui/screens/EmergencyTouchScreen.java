/*
 * Fills an InfoTouchScreen with the emergency-mode view; this class draws nothing itself. The
 * constructor sets up the parent's left panel and then builds the central container. The left
 * panel gets Send on the action button and Back on the navigation button, and greys out the extra,
 * up, down and last buttons. The central container is cleared and refilled in order: a break-type
 * list when more than one type is configured, the emergency-mode label, and an odometer field
 * prefilled from the GPS manager. The field stays reachable through getOdometerTxtField.
 */
package com.quatelin.mdcclient.ui.screens;

import com.quatelin.mdcclient.anchor.MainAnchorPoint;
import com.quatelin.mdcclient.gps.process.GPSManager;
import com.quatelin.mdcclient.lib.enumerations.DebugEnum;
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

public class EmergencyTouchScreen
{
	/**
	 * Set only when breakList builds a list; otherwise it stays null.
	 */
	private List m_BreakTypeList;
	private CentralContainer m_CentralContainer;
	private MediumFontTextField m_Odometer;
	private MainAnchorPoint m_AnchorPt;
	/**
	 * Owns the left panel that setupLeftPanel changes and is revalidated after those changes.
	 */
	private InfoTouchScreen m_ParentScreen;
	
	public EmergencyTouchScreen(MainAnchorPoint anchorPt, InfoTouchScreen parent) {
		m_AnchorPt = anchorPt;
		m_ParentScreen = parent;	
		
		initScreen();
	}
	
	private void initScreen() {
		// The left panel is set up before the central panel is built.
		setupLeftPanel();
		createCentralPanel();
	}
	
	/**
	 * 	Method to setup/re-setupLeftPanel
	 * 
	 */
	public void setupLeftPanel()
	{
		// Public so the panel can be set up again; each call applies the same text and greyed-out
		// states.
		m_ParentScreen.getLeftPanel().setActionButtonText(ButtonText.send());
		m_ParentScreen.getLeftPanel().getActionBtn().repaint();
		
		m_ParentScreen.getLeftPanel().getExtraBtn().setGreyedOutBtnAttributes();
		m_ParentScreen.getLeftPanel().getExtraBtn().repaint();
		m_ParentScreen.getLeftPanel().getUpBtn().setGreyedOutBtnAttributes();
		m_ParentScreen.getLeftPanel().getUpBtn().repaint();
		m_ParentScreen.getLeftPanel().getDownBtn().setGreyedOutBtnAttributes();
		m_ParentScreen.getLeftPanel().getDownBtn().repaint();
		m_ParentScreen.getLeftPanel().setScrNavButtonText(ButtonText.back());
		m_ParentScreen.getLeftPanel().getScrNavBtn().repaint();
		m_ParentScreen.getLeftPanel().getLastBtn().setGreyedOutBtnAttributes();
		m_ParentScreen.getLeftPanel().getLastBtn().repaint();
		
		// The left panel is revalidated and then the parent, so the layout picks up the new text
		// and states.
		m_ParentScreen.getLeftPanel().revalidate();
		m_ParentScreen.revalidate();
	}
	
	private void createCentralPanel(){
		
		//Create the central container
		m_CentralContainer = this.getCentralContainer();
		
		// Clearing first stops a rebuild from stacking a second copy of the components.
		m_CentralContainer.removeAll();
		m_CentralContainer.setLayout(new BoxLayout(BoxLayout.Y_AXIS));

		if((DebugEnum.DEBUG_FLAG & 256L) == 256L )
			m_AnchorPt.logSynchOutput("EmergencyStatusScreen", "m_centralContainer created",256L);
		
		//add break list container
		Container cont = breakList();
		// Null means fewer than two break types, so the list is left out.
		if(cont != null)
			m_CentralContainer.addComponent(cont);

		//add emergency mode label
		m_CentralContainer.addComponent(new MediumFontLabel(LabelsText.emergencyMode()));

		//create odometer text field
		if(m_AnchorPt.truncateOdometer())
			m_Odometer = new MediumFontTextField(LabelsText.odometer(),  "", 7, TextArea.NUMERIC);
		else
			m_Odometer = new MediumFontTextField(LabelsText.odometer(),  "", 7, 8);
		// Whichever input constraint was chosen, the field starts with the current odometer
		// string. Any exception is printed and the field stays empty.
		try
		{
			m_Odometer.setText(GPSManager.getInstance(m_AnchorPt).getCurrentOdometerStr());
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		// Adds the field paired with its odometer label as one row.
		m_CentralContainer.addComponent(UsefulTools.createPair(
										LabelsText.odometer(), m_Odometer));
	}
	
	
	/**
	 * 	Method to get the centralContainer
	 * 	
	 * 	@return CentralContainer			the central container object
	 * 
	 */
	public com.quatelin.mdcclient.ui.components.containers.centralcontainers.CentralContainer getCentralContainer()
	{
		// Created on first use, so every later call returns the same instance.
		if( m_CentralContainer == null )
		{
			m_CentralContainer = new com.quatelin.mdcclient.ui.components.containers.centralcontainers.CentralContainer();
		}
		return m_CentralContainer;
	}
	
	/**
	 * return
	 * 	a container holding the break type list, or null if there are fewer than two break types
	 */	
	private Container breakList()
	{
		Container cont = null;
		// With one configured break type, for example, no list is built; with two or more, all of
		// them are listed.
		if(m_AnchorPt.getConfigData().getBreakTypeList() != null && m_AnchorPt.getConfigData().getBreakTypeList().length > 1)
		{
			cont= new Container(new BorderLayout());
			m_BreakTypeList = new List(m_AnchorPt.getConfigData().getBreakTypeList());
			m_BreakTypeList.setListCellRenderer(new ListItemRenderer());
			// Transparency 0 removes the list's own background.
			m_BreakTypeList.getStyle().setBgTransparency(0);
			m_BreakTypeList.setOrientation(List.VERTICAL);
			cont.addComponent(BorderLayout.CENTER,m_BreakTypeList);
			cont.setScrollable(false); 
		}
		return cont;
	}
	
	/**
	 * Never null after construction, because the constructor always runs createCentralPanel.
	 */
	public MediumFontTextField getOdometerTxtField() {
		return m_Odometer;
	}
}

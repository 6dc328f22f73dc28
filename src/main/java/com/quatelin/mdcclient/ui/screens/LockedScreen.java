package com.quatelin.mdcclient.ui.screens;

import com.quatelin.mdcclient.anchor.MainAnchorPoint;
import com.quatelin.mdcclient.debug.RMLogger;
import com.quatelin.mdcclient.lib.utils.UsefulTools;
import com.quatelin.mdcclient.ui.UIController;
import com.quatelin.mdcclient.ui.components.containers.LeftContainer;
import com.sun.lwuit.Container;
import com.sun.lwuit.Font;
import com.sun.lwuit.TextArea;
import com.sun.lwuit.events.ActionEvent;
import com.sun.lwuit.events.ActionListener;
import com.sun.lwuit.layouts.BorderLayout;
import com.sun.lwuit.layouts.BoxLayout;
import com.sun.lwuit.plaf.Border;

/**
 * Full-screen lock view titled "Screen Locked". A read-only text area fills the centre, and the
 * shared left panel shows every button greyed out with its action listener removed, so no button
 * acts while this screen is up.
 */
public class LockedScreen extends BaseScreen implements ActionListener {

	private String m_ScheduleAdherenceTxt;
	
	// Components
	private Container m_centralPanel;
	
	private MainAnchorPoint m_AnchorPt;
	private BaseScreen m_ParentScrn;
	
	private StringBuffer m_LockedScrnTxt;
	private VIMATextArea m_LockedScrnTxtArea;

	public LockedScreen(BaseScreen parent)
	{
		// Uses the global anchor. The body argument is ignored by the other constructor.
		this(MainAnchorPoint.getAnchor(),parent,"");
	}
	/**
	 * Constructor for LockedScreen.
	 * 
	 * @param anchor
	 *            the AnchorPoint
	 * @param parentScr
	 *            the BaseScreen that called this LockedScreen
	 * @param body
	 *            unused
	 */
	public LockedScreen(MainAnchorPoint anchor, BaseScreen parentScr, String body) {
		super();
		// create the local references to class level vars using `new` operator
		m_AnchorPt = anchor;
		m_ParentScrn = parentScr;
		// Starts empty rather than null, so the first build shows a blank text area until text or
		// an adherence line is set.
		m_LockedScrnTxt = new StringBuffer("");
		// 250 rows by 250 columns. TextArea.ANY puts no input constraint on the content.
		m_LockedScrnTxtArea = new VIMATextArea(250, 250,TextArea.ANY);

		// Bit 0x100 (256) of RMLogger.DEBUG_FLAG gates the screen-setup logging here and in
		// initScreen. The same value is passed as the log level.
		if ((RMLogger.DEBUG_FLAG & RMLogger.DEBUG_CAT_FLOW) == 256L) {
			RMLogger.logOutput(this.getClass().getSimpleName(),"constructor called: local variables instantiated", RMLogger.DEBUG_CAT_FLOW);
		}

		// build the screen
		this.initScreen();
	}

	/**
	 * actionPerformed is required by the ActionListener interface and
	 * implemented by this class
	 * 
	 * 
	 * @param evt
	 *            the event object that contains the STATE of the component that
	 *            was the source of the event
	 */
	@Override
	public void actionPerformed(ActionEvent evt) {
	}

	@Override
	public void initScreen() {
	    // get rid of stale references to components
	    if ((RMLogger.DEBUG_FLAG & RMLogger.DEBUG_CAT_FLOW) == 256L) { RMLogger.logOutput(this.getClass().getSimpleName(),"clearing member Components of their parents", RMLogger.DEBUG_CAT_FLOW); }
	      
	    // initScreen runs again on every updateScreen, so the text area is detached first. LWUIT
	    // refuses to add a component that still has a parent.
	    m_LockedScrnTxtArea.removeFromParent();
	    
	    if ((RMLogger.DEBUG_FLAG & RMLogger.DEBUG_CAT_FLOW) == 256L) { RMLogger.logOutput(this.getClass().getSimpleName(),"initializing the lock screen", RMLogger.DEBUG_CAT_FLOW); }
	    
		// set some standard styles for this class
		this.setTitle("Screen Locked");

		if ((RMLogger.DEBUG_FLAG & RMLogger.DEBUG_CAT_FLOW) == 256L) { RMLogger.logOutput(this.getClass().getSimpleName(),"setting layout and building TextArea properties.", RMLogger.DEBUG_CAT_FLOW); }

		this.setLayout(new BorderLayout());
		
		// change the typeface and some additional display attributes
		m_LockedScrnTxtArea.setEditable(false);
		// Transparency 0 lets the form background show through in both the normal and the selected
		// state.
		m_LockedScrnTxtArea.getStyle().setBgTransparency(0);
		m_LockedScrnTxtArea.getSelectedStyle().setBgTransparency(0);
		m_LockedScrnTxtArea.getStyle().setBorder(Border.createEmpty());
		// The same bold medium system font is set on every style, so the text does not change when
		// focus moves.
		m_LockedScrnTxtArea.getSelectedStyle().setFont(Font.createSystemFontSize(Font.FACE_SYSTEM,Font.STYLE_BOLD,Font.SIZE_MEDIUM));
		m_LockedScrnTxtArea.getSelectedStyle().setBorder(Border.createEmpty());
		m_LockedScrnTxtArea.getStyle().setFont(Font.createSystemFontSize(Font.FACE_SYSTEM,Font.STYLE_BOLD,Font.SIZE_MEDIUM));
		m_LockedScrnTxtArea.getUnselectedStyle().setFont(Font.createSystemFontSize(Font.FACE_SYSTEM,Font.STYLE_BOLD,Font.SIZE_MEDIUM));
		m_LockedScrnTxtArea.getUnselectedStyle().setBorder(Border.createEmpty());
		
		if ((RMLogger.DEBUG_FLAG & RMLogger.DEBUG_CAT_FLOW) == 256L) { RMLogger.logOutput(this.getClass().getSimpleName(),"resetting the left container, calling setupLeftPanel and createCentralPanel", RMLogger.DEBUG_CAT_FLOW); }
		// The shared left container is reset before setupLeftPanel greys its buttons, so no button
		// state from the previous screen carries over.
		UIController.getInstance().resetLeftContainer();
		// define content panels
		
	   	// Left
	    setupLeftPanel();
	    // Must run after the text area is styled, since it puts that text area into the central
	    // panel.
	    createCentralPanel();

	    if ((RMLogger.DEBUG_FLAG & RMLogger.DEBUG_CAT_FLOW) == 256L) { RMLogger.logOutput(this.getClass().getSimpleName(),"panels created...", RMLogger.DEBUG_CAT_FLOW); }
		
		//add panels to the layout
		this.addComponent(BorderLayout.CENTER, this.getCentralPanel());
		// getCentralPanel detaches the panel from any old parent, which lets a repeat initScreen
		// add it here again without error.
		this.addComponent(BorderLayout.WEST, this.getLeftPanel());
		
		if ((RMLogger.DEBUG_FLAG & RMLogger.DEBUG_CAT_FLOW)== 256L) { RMLogger.logOutput(this.getClass().getSimpleName(),"added components to lock screen, calling revalidate() and show()", RMLogger.DEBUG_CAT_FLOW); }
		
		this.revalidate();
		this.show();

	}

/**
 * Resets the left panel, detaches its action listener and greys out all of
 * its buttons.
 * 
 * @param isLockedScreen
 *            unused
 * @return LeftContainer
 */

public LeftContainer setupLeftPanel(boolean isLockedScreen) {
	if ((RMLogger.DEBUG_FLAG & RMLogger.DEBUG_CAT_FLOW) == 256L) { RMLogger.logOutput(this.getClass().getSimpleName(),"claiming the left panel by removing it from its former parent.", RMLogger.DEBUG_CAT_FLOW); }
	LeftContainer lc = this.getLeftPanel();
	lc.resetButtons();
	lc.removeActionListener();

	lc.getActionBtn().setGreyedOutBtnAttributes();
	lc.getExtraBtn().setGreyedOutBtnAttributes();
	lc.getUpBtn().setGreyedOutBtnAttributes();
	lc.getDownBtn().setGreyedOutBtnAttributes();
	lc.getScrNavBtn().setGreyedOutBtnAttributes();
	lc.getLastBtn().setGreyedOutBtnAttributes();
	lc.conformButtonTextSize();
	lc.revalidate();
	return lc;
}

@Override
public void setupLeftPanel() {
	this.setupLeftPanel(false);
}
	
	@Override
	public void setupTopPanel() {
		// Do nothing as of now
		return;
	}
	
	@Override
	public void createCentralPanel() {
        getCentralPanel().setLayout(new BoxLayout(BoxLayout.Y_AXIS));
        
        // The form itself does not scroll. Only the central panel scrolls, vertically, so the left
        // panel stays in place.
        this.setScrollable(false);
		this.getCentralPanel().setScrollableY(true);
		
		// Only a null buffer gives the fixed fallback text. An empty buffer yields an empty text
		// area.
		if (m_LockedScrnTxt != null)
		{
			m_LockedScrnTxtArea.setText(m_LockedScrnTxt.toString());
		}
		else
		{
			m_LockedScrnTxtArea.setText("Vehicle in Motion!");
		}
		
		// Gated by bit 4 of DEBUG_FLAG, not the 0x100 bit used elsewhere in this class.
		if ((RMLogger.DEBUG_FLAG & RMLogger.DEBUG_CAT_WARN) == 4L) { RMLogger.logOutput(this.getClass().getSimpleName(),"removing and re-adding the locked screen text area.", RMLogger.DEBUG_CAT_WARN); }
		
		// Detach first so repeat calls never add the text area twice.
		m_LockedScrnTxtArea.removeFromParent();
		// m_centralPanel is used directly because the getCentralPanel call above has already
		// created it.
		m_centralPanel.addComponent(m_LockedScrnTxtArea);
	}
	
	@Override
	public void updateScreen() {
		this.initScreen();
	}
	
	/**
	 * This is the method to process a back command
	 */
	@Override
	public void backPressed()
	{
	}
	
	/** 
	 * This method clears the lock screen's components and commands before it is disposed
	 */
	@Override
	public void preDispose()
	{
		this.setUnselectedStyle(null);

		this.removeAll();
		this.removeAllCommands();
		this.removeCommandListener(this);
	}
	
	public BaseScreen getParentScr() {
		return m_ParentScrn;
	}
	
	/**
	 * Appends to the text already there; clearLockedScreenText starts over. The repaint shows the
	 * change at once.
	 */
	public void setLockedScreenText(String text) {
		m_LockedScrnTxt.append(text);
		m_LockedScrnTxtArea.setText(m_LockedScrnTxt.toString());
		m_LockedScrnTxtArea.repaint();
	}
	
	public void clearLockedScreenText() {
		// The buffer is replaced and m_ScheduleAdherenceTxt is reset, so the next
		// setScheduleAdherenceLabel takes its first-call branch.
		m_LockedScrnTxt = new StringBuffer("");
		m_ScheduleAdherenceTxt = null;
		m_LockedScrnTxtArea.setText("");
		m_LockedScrnTxtArea.repaint();
	}
	
	/**
	 * Thin TextArea subclass. Each constructor forwards unchanged to the matching TextArea
	 * constructor, and nothing is overridden.
	 */
	private class VIMATextArea extends TextArea {
		
		private VIMATextArea(int rows, int columns) {
			super(rows,columns);
		}
		
		private VIMATextArea(int rows, int columns,int constraint) {
			super(rows,columns,constraint);
		}
		
		private VIMATextArea(String text, int rows, int columns) {
			super(text,rows,columns);
		}
		
		private VIMATextArea(String text, int rows, int columns,int constraint) {
			super(text,rows,columns,constraint);
		}
		
		private VIMATextArea(String text, int maxSize) {
			super(text,maxSize);
		}
		
		private VIMATextArea(String text) {
			super(text);
		}
		
		private VIMATextArea() {
			super();
		}
	}
	/**
	 * Created lazily on the first call. Every later call detaches the panel from its current
	 * parent, so the caller must add it back.
	 */
	public Container getCentralPanel() {
		if (m_centralPanel == null)
			m_centralPanel = new Container();
		else
			UIController.removeParentOfContainer(m_centralPanel);
		return m_centralPanel;
	}

	
	/**
	 * Keeps the schedule adherence line at the top of the locked text. The first call prepends the
	 * line and a blank line, so "5 min late" over "Stop 3" gives "5 min late\n\nStop 3". Later
	 * calls cut as many leading characters as the previous adherence text had plus one newline,
	 * then prepend the new text and one newline.
	 */
	public void setScheduleAdherenceLabel(String schAdherence)
	{
		if (m_LockedScrnTxt == null)
			m_LockedScrnTxt = new StringBuffer("");
		String previousText =""; 
		if (m_ScheduleAdherenceTxt == null || m_ScheduleAdherenceTxt.length() == 0){
			m_ScheduleAdherenceTxt = schAdherence;
			previousText = m_LockedScrnTxt.toString();
			m_LockedScrnTxt.setLength(0);
			m_LockedScrnTxt.append(m_ScheduleAdherenceTxt).append("\n\n");
			m_LockedScrnTxt.append(previousText);
		} else {
			try{
				previousText = m_LockedScrnTxt.toString().substring(m_ScheduleAdherenceTxt.length() + 1, m_LockedScrnTxt.length());
			} catch (Exception e){
				if ((RMLogger.DEBUG_FLAG & RMLogger.DEBUG_CAT_WARN) != 0){
					RMLogger.logOutput(this.getClass().getSimpleName(),"Unable to set the schedule adherence text.\n"+UsefulTools.getExceptionStackTrace(e), RMLogger.DEBUG_CAT_WARN);
				}
			}
			m_ScheduleAdherenceTxt = schAdherence;
			// replace the old adherence line rather than appending after it
			m_LockedScrnTxt.setLength(0);
			m_LockedScrnTxt.append(m_ScheduleAdherenceTxt).append("\n");
			m_LockedScrnTxt.append(previousText);
		}
		// The buffer is not copied into the text area here. That happens in createCentralPanel and
		// setLockedScreenText.
		m_LockedScrnTxtArea.repaint();
	}
	public void displayLockedScreen(){
		// Greys the left panel again and adds it to the west side. A failed add is logged without
		// the debug-flag check, and the screen is still revalidated and shown.
		this.setupLeftPanel(false);
		try {
			this.addComponent(BorderLayout.WEST, this.getLeftPanel());
		}catch (Exception e){
			RMLogger.logOutput(this.getClass().getSimpleName(),"Exception "+"displayLockedScreen: \n "+UsefulTools.getExceptionStackTrace(e), RMLogger.DEBUG_CAT_WARN);
		}
		this.revalidate();
		this.show();
	}
	/**
	 * Diagnostic only. Logs the component count and whether, and at which index, the left panel
	 * sits in this form, and changes nothing.
	 */
	private void logLeftPanelPlacement(){
		int compCount = this.getComponentCount();
		RMLogger.logOutput(this.getClass().getSimpleName(),"Total number of components in the locked screen: "+compCount, RMLogger.DEBUG_CAT_INFO);
		
		
		if (this.contains(this.m_leftPanel))
			RMLogger.logOutput(this.getClass().getSimpleName(),"Locked screen does include left panel.", RMLogger.DEBUG_CAT_INFO);
		if (this.contains(UIController.getInstance().getLeftContainer()))
			RMLogger.logOutput(this.getClass().getSimpleName(),"Locked screen does include UIController left panel.", RMLogger.DEBUG_CAT_INFO);
		
		for (int i = 0; i < compCount;i++){
			if (this.getComponentAt(i).equals(this.m_leftPanel))
				RMLogger.logOutput(this.getClass().getSimpleName(),"Left panel is at index: "+i, RMLogger.DEBUG_CAT_INFO);
			if (this.getComponentAt(i) instanceof LeftContainer)
				RMLogger.logOutput(this.getClass().getSimpleName(),"Left container is at index: "+i, RMLogger.DEBUG_CAT_INFO);
		}
	}
}

/*
 * Builds and refreshes the screen shown while the vehicle is moving and the UI is locked. The
 * constructor subscribes the form to ETA and schedule-adherence changes, manifest list selection
 * and manifest store changes; each refresh path ends in build(), which clears the form and
 * rebuilds it from current configuration and model state. build() uses either a single text area
 * describing the selected stop or a header, central and southern container layout.
 * getNextStopToDisplay() and checkMuwKind() choose which end point the southern table describes by
 * matching each stop's kind bit against configured control bits. The central container must be
 * built before the southern one, because it sets the end point the table reads.
 */
package com.quatelin.mdcclient.ui.screens;

import com.quatelin.mdcclient.anchor.MainAnchorPoint;
import com.quatelin.mdcclient.debug.RMLogger;
import com.quatelin.mdcclient.lib.interfaces.MUWChangeListener;
import com.quatelin.mdcclient.lib.objects.AddressDO;
import com.quatelin.mdcclient.lib.objects.ClockManager;
import com.quatelin.mdcclient.lib.objects.ETAModel;
import com.quatelin.mdcclient.lib.objects.MUW_RecordManager;
import com.quatelin.mdcclient.lib.objects.ManifestUnitOfWorkDO;
import com.quatelin.mdcclient.lib.objects.NextStopHandler;
import com.quatelin.mdcclient.lib.objects.SAModel;
import com.quatelin.mdcclient.lib.tasks.ManifestUpdateTask;
import com.quatelin.mdcclient.lib.utils.UsefulTools;
import com.quatelin.mdcclient.ui.ManifestTable;
import com.quatelin.mdcclient.ui.UIController;
import com.quatelin.mdcclient.ui.components.labels.LargeLabel;
import com.quatelin.mdcclient.ui.components.labels.MediumLabel;
import com.quatelin.mdcclient.ui.components.labels.SizeableClockLabel;
import com.quatelin.mdcclient.ui.components.labels.UltraClockLabel;
import com.sun.lwuit.Component;
import com.sun.lwuit.Container;
import com.sun.lwuit.Display;
import com.sun.lwuit.Font;
import com.sun.lwuit.Form;
import com.sun.lwuit.List;
import com.sun.lwuit.TextArea;
import com.sun.lwuit.events.DataChangedListener;
import com.sun.lwuit.events.SelectionListener;
import com.sun.lwuit.layouts.BorderLayout;
import com.sun.lwuit.layouts.BoxLayout;
import com.sun.lwuit.plaf.Border;
import com.sun.lwuit.table.TableLayout;

import java.util.Vector;

/**
 * Provides the Vehicle-In-Motion (VIMA) screen.  Unless the new VIMA is enabled, this is a single 
 * static text area with the locked text and the details of the selected stop.
 * Otherwise the screen is divided into three parts:
 * <p>
 * <it>Header</it>         The locked text.
 * <p>
 * <it>Central Screen</it> The system clock and the schedule adherence, if configured.  
 * <p>
 * <it>Lower Screen</it>   A table with the next stop to display, if configured.
 */

public class WhatsNextVIMA extends Form implements MUWChangeListener, SelectionListener {

	/**
	 * Set by getCentralContainer() during build() and read afterwards by getSouthernContainer();
	 * null leaves the southern container empty.
	 */
	private AddressDO m_EndPoint = null;
	/**
	 * Captured once at construction and replaced whenever the schedule-adherence model reports a
	 * change.
	 */
	private SAModel.ScheduleAdherenceDO m_SA = SAModel.getInstance().getScheduleAdherence(); 
	private ManifestUnitOfWorkDO m_muwDO;
	/**
	 * ETA as-of time passed to the next-stop handler when filling the table; it stays 0 until the
	 * first ETA change arrives.
	 */
	private long m_ETATimeOf;

	
	/**
	 * One clock instance survives every rebuild and is registered with ClockManager, so it has to
	 * be detached from the previous container before being added to a new one.
	 */
	private UltraClockLabel 		m_clock = null;
	private SizeableClockLabel 	m_sClock = null;
	
	private MediumLabel m_lockedText;
	
	/**
	 * A single text area (250 rows, 250 columns, no input constraint) reused by every legacy
	 * rebuild.
	 */
	private VIMATextArea m_LockedScrnTxtArea = new VIMATextArea(250,250,TextArea.ANY);
	
	/**
	 * Display width minus both horizontal pads, e.g. a 480-pixel display gives 480 - 40 - 40 =
	 * 400; handed to the next-stop handler.
	 */
	private int m_stopColumnWidth = 0;
	
	private NextStopHandler m_Handler;

	/**
	 * These pads are subtracted from the display width for the stop column and also passed, in
	 * this order, to the next-stop container's setPadding call.
	 */
	private static final int LEFT_PAD = 40;
	private static final int RIGHT_PAD = 40;
	private static final int BOT_PAD = 40;
	private static final int TOP_PAD = 0;

	// For New VIMA update
	private static final String LOCKED_TEXT = "Vehicle is in Motion - Screen is Locked";
	/**
	 * Recreated on each southern-container build with three rows and three columns.
	 */
	private TableLayout m_table;
	private static final int TABLE_SIZE = 9;
	private static final int TABLE_WIDTH = 3;
	private static final int TABLE_HEIGHT = 3;

	/**
	 * Both index arguments are ignored; any change refreshes the ETA time and rebuilds the whole
	 * form. An exception from reading the ETA or revalidating is logged and the screen is left as
	 * it was.
	 */
	DataChangedListener m_ETAListener = new DataChangedListener()
	{
		public void dataChanged(int startIndex, int endIndex)
		{
			try
			{
				m_ETATimeOf = ETAModel.getInstance().getETAAsOfTimeAsLong();
				build();
				revalidate();
			}
			catch(Exception e)
			{
				RMLogger.getInstance().log(this, "Could not resolve ETA!", RMLogger.DEBUG_CAT_ERROR);
			}
		}
	};

	/**
	 * Unlike the ETA listener this has no catch, so an exception from the model or revalidate
	 * propagates to the caller that fired the change.
	 */
	DataChangedListener m_SAListener = new DataChangedListener()
	{
		public void dataChanged(int startIndex, int endIndex)
		{
			m_SA =  SAModel.getInstance().getScheduleAdherence();
			build();
			revalidate();
		}
	};
	
	/**
	 * Constructs the screen but does not show it.
	 */
	public WhatsNextVIMA()
	{
		// Starts from an empty form with a border layout, which build() later fills by region.
		removeAll();
		setLayout(new BorderLayout());

		ManifestUpdateTask.recreateInstance();
		ETAModel.getInstance().addDataChangedListener(m_ETAListener);
		SAModel.getInstance().addDataChangedListener(m_SAListener);
		// The form listens to the manifest list model's selection so it can return focus to that
		// list.
		ManifestTable.getInstance().getManifestList().getModel().addSelectionListener(this);
		MUW_RecordManager.getInstance().registerChangeListener(this);

		m_clock = new UltraClockLabel(0xFF000000);
		ClockManager.registerVIMAClock(m_clock);

		m_sClock = new SizeableClockLabel(0xFF000000, 0, 0f);

		m_Handler = new NextStopHandler();

		// Computed once here; a later change of display width is not picked up until a new screen
		// is constructed.
		m_stopColumnWidth = UIController.ScreenSize.getDisplayWidth()-LEFT_PAD-RIGHT_PAD;

		m_Handler.setStopColumnWidth(m_stopColumnWidth);

		// Logged only when the info category is enabled in the logger flags.
		if((RMLogger.getInstance().getLogFlags() & RMLogger.DEBUG_CAT_INFO) != 0)
			RMLogger.getInstance().log(this, " VIMA Screen Width: " + m_stopColumnWidth, RMLogger.DEBUG_CAT_INFO);
	}

	/**
	 * Creates and populates the VIMA screen.  Also called to refresh the screen when the manifest, 
	 * the ETA or the schedule adherence changes.
	 */
	public void build() 
	{
		try
		{
			RMLogger.getInstance().w(this, "Begin building VIMA");
			
			// Clearing first lets repeated calls from the listeners replace the content instead of
			// stacking copies.
			removeAll();
			
			m_lockedText = new MediumLabel(LOCKED_TEXT);
			m_lockedText.getStyle().setAlignment(Component.CENTER);
			
			ManifestTable.getInstance().getSelectedMUW();

			// The logon response decides between the single legacy text area and the three-region
			// layout.
			if(!MainAnchorPoint.getAnchor().getConfigData().getLogonResponse().isNewVIMAEnabled())
			{
				addComponent(BorderLayout.CENTER, getCentralContainerLegacyTextView());
			}
			else
			{
				if((MainAnchorPoint.getAnchor().getConfigData().getDebugBits() & 0x4000L) == 0x4000L)
        				RMLogger.getInstance().w(this, "Build full VIMA screen");

				// Order matters: getCentralContainer() sets m_EndPoint, which
				// getSouthernContainer() reads next.
				addComponent(BorderLayout.NORTH, m_lockedText);		
				addComponent(BorderLayout.CENTER, getCentralContainer());
				addComponent(BorderLayout.SOUTH, getSouthernContainer());
			}
		}
		catch(Exception e)
		{
			// Exceptions are reported only under the info flag; otherwise they are dropped and the
			// form may keep only the parts added before the failure.
			if((RMLogger.getInstance().getLogFlags() & RMLogger.DEBUG_CAT_INFO) != 0)
				RMLogger.getInstance().e(this, " Error building What's Next VIMA" + UsefulTools.getExceptionStackTrace(e));
		}
		
		RMLogger.getInstance().w(this, "Complete building VIMA");
	}

	private Container getCentralContainerLegacyTextView()
	{
		Container tempContainer = new Container(new BoxLayout(BoxLayout.Y_AXIS));
		
		// Read-only, with transparent background, empty borders and bold system fonts in the
		// plain, selected and unselected styles.
		m_LockedScrnTxtArea.setEditable(false);

    	m_LockedScrnTxtArea.getStyle().setBgTransparency(0);
    	m_LockedScrnTxtArea.getSelectedStyle().setBgTransparency(0);
    	m_LockedScrnTxtArea.getStyle().setBorder(Border.createEmpty());
    	m_LockedScrnTxtArea.getSelectedStyle().setFont(Font.createSystemFontSize(Font.FACE_SYSTEM, Font.STYLE_BOLD, 8f));
		m_LockedScrnTxtArea.getSelectedStyle().setBorder(Border.createEmpty());
		m_LockedScrnTxtArea.getStyle().setFont(Font.createSystemFontSize(Font.FACE_SYSTEM, Font.STYLE_BOLD, 0f));
		m_LockedScrnTxtArea.getUnselectedStyle().setFont(Font.createSystemFontSize(Font.FACE_SYSTEM, Font.STYLE_BOLD, 0f));
		m_LockedScrnTxtArea.getUnselectedStyle().setBorder(Border.createEmpty());

		String tempVal = getVIMAtext();

		// A null text falls back to a short fixed message.
		if(tempVal != null)
			m_LockedScrnTxtArea.setText(tempVal);
		else
			m_LockedScrnTxtArea.setText("Vehicle in Motion!");

		RMLogger.getInstance().w(this, "removing and re-adding the locked screen text area.");

		// LWUIT rejects adding a component that already has a parent, and the shared text area
		// still belongs to the container from the previous build.
		m_LockedScrnTxtArea.removeFromParent();

		tempContainer.addComponent(m_LockedScrnTxtArea);

    	return tempContainer;
	}
	
	/**
	 * Retrieves the central component 
	 */
	private Container getCentralContainer()
	{
		Container tempContainer = new Container(new BoxLayout(BoxLayout.Y_AXIS));
		
		try
		{
			// The preferred width and vertical scrolling are set on the form itself, not on the
			// returned container.
			setPreferredW(UIController.ScreenSize.getCentralContainerWidth());

			setScrollableY(false);
	
			if(!MainAnchorPoint.getAnchor().getConfigData().getLogonResponse().isManifestPerformedInOrder())
			{
				ManifestTable.getInstance().getSelectedIndex();
			}

			// Refreshes the end point for the southern table built after this.
			m_EndPoint = getNextStopToDisplay();
			
			m_clock.removeFromParent();

			// Center the clock
			m_clock.getStyle().setAlignment(Component.CENTER);
			
			// The clock and the schedule-adherence label are each added only when the logon
			// response enables them; with neither the container is empty.
			if(MainAnchorPoint.getAnchor().getConfigData().getLogonResponse().displaySystemClockVIMA())
			{
				if(m_clock.getParent() != null)
					m_clock.removeFromParent();
					
				tempContainer.addComponent(m_clock);
			}

			if(MainAnchorPoint.getAnchor().getConfigData().getLogonResponse().displayScheduleAdherenceVIMA())
			{			
				synchronized(m_Handler)
				{
					// The handler supplies the label, which may already sit in an earlier
					// container and so is detached first; a null result is replaced by an empty
					// LargeLabel.
					LargeLabel tempSALabel = m_Handler.getSALabel(m_SA);
					
					if(tempSALabel != null && tempSALabel.getParent() != null)
					{
						tempSALabel.removeFromParent();
					}
					else if(tempSALabel == null)
						tempSALabel = new LargeLabel();
					
					tempContainer.addComponent(tempSALabel);
				}		
			} 
		}
		catch(Exception e)
		{
			if((RMLogger.getInstance().getLogFlags() & RMLogger.DEBUG_CAT_INFO) != 0)
				RMLogger.getInstance().log(this, " Error building Central Container " + UsefulTools.getExceptionStackTrace(e), RMLogger.DEBUG_CAT_INFO);
		}
		
		return tempContainer;
	}
	
	/**
	 * When the whats-next tab is off, the manifest selection wins if its kind bit is enabled.
	 * Otherwise the ordered active end points are scanned and the first enabled one returned, e.g.
	 * with control bits 6 a trip (bit 4) matches but a stop with schedule adherence (bit 1) does
	 * not. If none match, the last end point scanned is returned, or null when the list is empty.
	 */
	public static AddressDO getNextStopToDisplay()
	{
		if(!MainAnchorPoint.getAnchor().getConfigData().isWhatsNextTabOn())
		{
			AddressDO tempEndPt = ManifestTable.getInstance().getSelectedEndPt();
			
			if(tempEndPt != null)
			{
				int tempWhatsNextKind = checkMuwKind(tempEndPt);

				if((tempWhatsNextKind & MainAnchorPoint.getAnchor().getConfigData().getLogonResponse().getWhatsNextControlBits()) != 0)
					return tempEndPt;
			}
		}

		AddressDO tempAddr = null;
		
		int tempWhatsNextKind;

		Vector tempManifestVector = MUW_RecordManager.getInstance().getOrderedActiveEndPoints();

		for(int i = 0; i < tempManifestVector.size(); i++)
		{
			tempAddr = (AddressDO) tempManifestVector.elementAt(i);
			tempWhatsNextKind = checkMuwKind(tempAddr);

			if((tempWhatsNextKind & MainAnchorPoint.getAnchor().getConfigData().getLogonResponse().getWhatsNextControlBits()) != 0)
				return tempAddr;
		}

		return tempAddr;
	}
	
	/**
	 * Maps the kind of the end point's MUW to the bit that is checked against the whats-next control bits.
	 */
	private static int checkMuwKind(AddressDO _endPt)
	{
		// Each kind maps to a distinct single bit so the result can be tested against the control
		// bits as a mask: trips and work-order tasks give 4, the three stop kinds give 1 with
		// schedule adherence or 2 without, and anything else gives 8.
		int type;

		ManifestUnitOfWorkDO tempMUW = MUW_RecordManager.getInstance().getMUW(_endPt.getMUWkey());

		switch(tempMUW.getMUWKindInt()) 
		{
			case ManifestUnitOfWorkDO.MUWKIND_TRIP:
			case ManifestUnitOfWorkDO.MUWKIND_WOTASK:
				type = 4;
			break;

			case ManifestUnitOfWorkDO.MUWKIND_FRSTOP:
			case ManifestUnitOfWorkDO.MUWKIND_FLSTOP:
			case ManifestUnitOfWorkDO.MUWKIND_FLZONESTOP:
				if(tempMUW.isScheduleAdherenceProvided())
				{
					type = 1;
				}
				else
				{
					type = 2;
				}
			break;

			default:
				type = 8;
			break;
		}
		return type;
	}


    public Container getSouthernContainer()
     {
     	// Nine labels fill the three-by-three table.
     	int tableSize = 9;
     	int tableWidth = 3;
     	int tableHeight = 3;
     	
     	// Debug bit 0x4000 turns on the build trace lines in this screen.
     	boolean debugFlag = (MainAnchorPoint.getAnchor().getConfigData().getDebugBits() & 0x4000L) == 0x4000L;
     	
     	if(debugFlag)
            RMLogger.getInstance().w(this, "Build southern VIMA screen");

      	Container southernContainer = new Container(new BoxLayout(BoxLayout.Y_AXIS));
     	
     	southernContainer.getStyle().setAlignment(Component.CENTER);

     	try
     	{
     		// With next-stop display disabled or no end point chosen, an empty container is
     		// returned.
     		if(MainAnchorPoint.getAnchor().getConfigData().getLogonResponse().displayNextStopVIMA())
     		{
     			//  Define the container that holds the table component
         		Container nextStopContainer = new Container();
            	
     			MediumLabel[] tempLabels = null;
     			
     			// LWUIT's TableLayout takes rows then columns; both are 3 here, giving nine cells.
     			m_table = new TableLayout(tableWidth, tableHeight);
     			nextStopContainer.setLayout(m_table);

     			nextStopContainer.getStyle().setAlignment(Component.CENTER);
     	    	nextStopContainer.getStyle().setPadding(TOP_PAD, LEFT_PAD, RIGHT_PAD, BOT_PAD);

     			//  Create tableSize # of plain MediumLabels that the handler fills in for the next stop.
     			if(m_EndPoint != null)
     			{
     				MediumLabel[] plainLabels = new MediumLabel[tableSize];
     				
     				for (int i=0; i< tableSize; i++){
     					plainLabels[i] = new MediumLabel();
     				}

     				// The handler fills the plain labels for the chosen end point and the ETA
     				// as-of time.
     				tempLabels = m_Handler.getTableLabel(plainLabels, m_EndPoint,m_ETATimeOf);

     				// Each returned label is detached from any former parent before being placed
     				// in a table cell.
     				for (MediumLabel l:tempLabels) {
     					if (l.getParent() != null)
     						l.removeFromParent();

        				nextStopContainer.addComponent(l);
     				}

     				southernContainer.addComponent(nextStopContainer);
     				
     				if(debugFlag)
     				{
     					String tempStr = "VIMA Endpoint Labels = ";

     		 			// The trace reads nine entries from the returned array; a shorter array
     		 			// raises an exception that the catch below logs.
     		 			for(int i = 0; i < tableSize; i++)
     		 				tempStr = tempStr + tempLabels[i].getText() + ", ";

     		 			RMLogger.getInstance().w(this, tempStr);
     				}
     			}
     		}
     	}
     	catch (Exception e)
     	{
     		// Logged only when the error category is enabled.
     		if((RMLogger.getInstance().getLogFlags() & RMLogger.DEBUG_CAT_ERROR) != 0)
    			RMLogger.getInstance().e(this, " Error building southern container: " + UsefulTools.getExceptionStackTrace(e));
     	}
     	return southernContainer;
  }


	/**
	 * Ignored unless the screen is locked; the work is queued with callSerially so the list and
	 * form changes run on the LWUIT event thread.
	 */
	public void onMUWStoreChanged(final Vector<AddressDO> active, Vector<AddressDO> inactive) 
	{
		if(UIController.getInstance().getLockController().isLocked())
		{
			Display.getInstance().callSerially(new Runnable() {
				public void run() {
					// A missing manifest list is replaced by one built from the active end points
					// so the focus request below has a target.
					if(ManifestTable.getInstance().getManifestList() == null)
						ManifestTable.getInstance().setList(new List(active));

					try
					{
						// Get the new specs...
						//
						m_EndPoint = ManifestTable.getInstance().getSelectedEndPt();
						m_muwDO = ManifestTable.getInstance().getSelectedMUW();
						
						if((MainAnchorPoint.getAnchor().getConfigData().getDebugBits() & 0x4000L) == 0x4000L)
                 				RMLogger.getInstance().w(this, "Manifest Selection changed in WhatsNextVIMA pane");
					}
					catch(Exception ee)
					{
						if((RMLogger.getInstance().getLogFlags() & RMLogger.DEBUG_CAT_FLOW) != 0) 
							RMLogger.getInstance().log(this, "m_DropOff isn't assigned: " + ee, RMLogger.DEBUG_CAT_FLOW);
					}

					buildAndRevalidate();
					
					// After each rebuild, focus goes back to the manifest list.
					ManifestTable.getInstance().getManifestList().requestFocus();
				}
			});
		}
	}
	
	private void buildAndRevalidate()
	{
		build();
		revalidate();
	}

	/**
	 * A selection change only moves focus; the screen is rebuilt by the store and model listeners.
	 */
	public void selectionChanged(int oldSelectedIndex, int newSelectedIndex) 
	{
		ManifestTable.getInstance().getManifestList().requestFocus();
	}
	

	/**
	 * The stop comes from index 0 when the manifest is performed in order, otherwise from the
	 * table's selected index. The result is the locked message, an optional status line, then the
	 * stop details, e.g. a removed stop gives "Vehicle in Motion - Screen is Locked", "Cancelled!"
	 * and its details on three lines. With no MUW the details are empty and the text ends in a
	 * newline.
	 */
	private String getVIMAtext() 
	{
		int tempIndex = 0;

		String tempStopInfo = "";
		String tempCheckingText = "Vehicle in Motion - Screen is Locked";	
		
		if(MainAnchorPoint.getAnchor().getConfigData().getLogonResponse().isManifestPerformedInOrder())
		{
			tempIndex = 0;
		}
		else
		{
			tempIndex = ManifestTable.getInstance().getSelectedIndex();
		}
		
		ManifestUnitOfWorkDO tempMuw = ManifestTable.getInstance().getMUWFromSelectedIndex(tempIndex);

		if(tempMuw != null)
		{
			// DISPLAY_RENDER_STATE_REMOVED adds "Cancelled!" and DISPLAY_RENDER_STATE_CHANGED adds
			// "Changed!". Other states add nothing.
			if(tempMuw.getRenderState() == ManifestUnitOfWorkDO.DISPLAY_RENDER_STATE_REMOVED)
				tempCheckingText = tempCheckingText + "\nCancelled!";
			else if(tempMuw.getRenderState() == ManifestUnitOfWorkDO.DISPLAY_RENDER_STATE_CHANGED)
				tempCheckingText = tempCheckingText + "\nChanged!";

			tempStopInfo = tempMuw.getDetailString(ManifestTable.getInstance().getEndPointFromSelectedIndex(tempIndex));
		}
		else
		{
			RMLogger.getInstance().i(this, "Somehow, the MUW from the selected index is null.  this should never happen.");
		}
		
		if(tempCheckingText.length() > 0)
			tempCheckingText = tempCheckingText + "\n" + tempStopInfo;
		else
			tempCheckingText = tempStopInfo;
		
		return tempCheckingText;
	}
	
    /**
     * Fixed title regardless of the state shown.
     */
    public String getTitle()
    {
    	return "VIMA Screen";
    }
    

    
	/**
	 * Passes every constructor straight to TextArea; the screen uses only the rows, columns and
	 * constraint form.
	 */
	private class VIMATextArea extends TextArea
	{
		private VIMATextArea(int _rows, int _columns)
		{
			super(_rows, _columns);
		}

		private VIMATextArea(int _rows, int _columns, int _constraint)
		{
			super(_rows, _columns, _constraint);
		}

		private VIMATextArea(String _text, int _rows, int _columns)
		{
			super(_text, _rows, _columns);
		}

		private VIMATextArea(String _text, int _rows, int _columns, int _constraint)
		{
			super(_text, _rows, _columns, _constraint);
		}

		private VIMATextArea(String _text, int _constraint)
		{
			super(_text, _constraint);
		}

		private VIMATextArea(String _text)
		{
			super(_text);
		}

		private VIMATextArea()
		{
			
		}
	}
}

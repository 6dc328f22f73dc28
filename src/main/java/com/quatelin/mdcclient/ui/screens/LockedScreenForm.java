/*
 * Builds the screen shown while the vehicle is moving: a fixed notice at the top, schedule
 * adherence and a clock in the middle, and a table for the next stop at the bottom. The
 * constructor subscribes the form to the ETA and adherence models, the manifest list's selection
 * model and the record manager. The ETA, adherence and record-store callbacks each rebuild the
 * whole form through build() and then revalidate it. Selection changes only move focus back to the
 * manifest list. Logon-response flags decide which sections appear. The latest adherence is cached
 * in m_SADO, and the selected endpoint is read again at the start of every build.
 */
package com.quatelin.mdcclient.ui.screens;

import com.quatelin.mdcclient.anchor.MainAnchorPoint;
import com.quatelin.mdcclient.debug.RMLogger;
import com.quatelin.mdcclient.lib.interfaces.MUWChangeListener;
import com.quatelin.mdcclient.lib.objects.AddressDO;
import com.quatelin.mdcclient.lib.objects.ClockManager;
import com.quatelin.mdcclient.lib.objects.ETAModel;
import com.quatelin.mdcclient.lib.objects.MUW_RecordManager;
import com.quatelin.mdcclient.lib.objects.SAModel;
import com.quatelin.mdcclient.lib.utils.CalendarHelpers;
import com.quatelin.mdcclient.lib.utils.UsefulTools;
import com.quatelin.mdcclient.ui.ManifestTable;
import com.quatelin.mdcclient.ui.components.labels.LargeLabel;
import com.quatelin.mdcclient.ui.components.labels.MediumLabel;
import com.quatelin.mdcclient.ui.components.labels.SmallLabel;
import com.quatelin.mdcclient.ui.components.labels.UltraClockLabel;
import com.sun.lwuit.Container;
import com.sun.lwuit.Display;
import com.sun.lwuit.Form;
import com.sun.lwuit.Label;
import com.sun.lwuit.List;
import com.sun.lwuit.events.DataChangedListener;
import com.sun.lwuit.events.SelectionListener;
import com.sun.lwuit.layouts.BorderLayout;
import com.sun.lwuit.layouts.BoxLayout;
import com.sun.lwuit.table.TableLayout;

import java.util.Date;
import java.util.Vector;

public class LockedScreenForm extends Form implements MUWChangeListener, SelectionListener
{
	private static final String BLANK_TEXT = "";
	private static final int BOT_PAD = 30;
	public static final String DEFAULT_TEXT = "Vehicle is in Motion - Screen is Locked!";
	private static final String ETA_TITLE = "ETA";
	private static final int LEFT_PAD = 50;
	private static final int PREF_COLUMN_WIDTH = 165;
	private static final int RIGHT_PAD = 50;
	private static final String SCHED_TITLE = "Sched";
	private static final int TABLE_HEIGHT = 3;
	/**
	 * Labels are added in index order, so indexes 0 to 2 form the title row and 3 to 5 the row
	 * beneath it; each TBL_LABEL_n therefore sits under TBL_TITLE_n.
	 */
	private static final int TABLE_SIZE = 6;
	private static final int TABLE_WIDTH = 3;
	private static final int TBL_LABEL_1 = 3;
	private static final int TBL_LABEL_2 = 4;
	private static final int TBL_LABEL_3 = 5;
	private static final int TBL_TITLE_1 = 0;
	private static final int TBL_TITLE_2 = 1;
	private static final int TBL_TITLE_3 = 2;
	private static final int TOP_PAD = 0;
	private static final String UPCOMING_TITLE = "Upcoming";
	
	private Date eta;
	private String etaString;
	private String saString;
	
	/**
	 * Any ETA change rebuilds the whole form; the ETA that is displayed is read from the endpoint
	 * during build, not from this event.
	 */
	DataChangedListener m_ETAListener = new DataChangedListener() {
		public void dataChanged(int type, int index) {
			ETAModel.getInstance().getETAAsOfTimeAsLong();
			
			LockedScreenForm.this.build();
			LockedScreenForm.this.revalidate();
		}
	};
	
	/**
	 * Caches the newest adherence before rebuilding, because both the central label and the ETA
	 * colour read m_SADO.
	 */
	DataChangedListener m_SAListener = new DataChangedListener() {
		public void dataChanged(int type, int index) {
			m_SADO = SAModel.getInstance().getScheduleAdherence();
			
			LockedScreenForm.this.build();
			LockedScreenForm.this.revalidate();
		}
	};
	
	/**
	 * Stays null until the first adherence event arrives; while it is null the adherence label is
	 * empty and the ETA keeps its default colour.
	 */
	private SAModel.ScheduleAdherenceDO m_SADO = null;
	
	/**
	 * Refreshed at the start of every build; while it is null the stop table keeps all six labels
	 * blank.
	 */
	private AddressDO m_EndPoint = null;
	
	/**
	 * Created once and reused on every rebuild, so it must be detached from the previous container
	 * before it is added again.
	 */
	private UltraClockLabel m_Clock;

	/**
	 * Does not call build(), so the form stays empty until a listener fires or a caller builds it.
	 */
	public LockedScreenForm()
	{
		this.setLayout(new BorderLayout());
		
		ETAModel.getInstance().addDataChangedListener(m_ETAListener);
		SAModel.getInstance().addDataChangedListener(m_SAListener);
		
		ManifestTable.getInstance().getManifestList().getModel().addSelectionListener(this);
		MUW_RecordManager.getInstance().registerChangeListener(this);
		
		m_Clock = new UltraClockLabel(0xff000000);
		ClockManager.registerVIMAClock(m_Clock);
	}
	
	public void build()
	{
		// Clears the previous build so repeated rebuilds do not stack components.
		this.removeAll();
		
		m_EndPoint = ManifestTable.getInstance().getSelectedEndPt();
		
		// Screen has been locked.
		MediumLabel defaultText = new MediumLabel(DEFAULT_TEXT);
		defaultText.getStyle().setAlignment(CENTER);
		if(defaultText.getParent() != null)
			defaultText.removeFromParent();
		
		// An exception leaves in place whatever regions were already added, and the rest of the
		// form is skipped.
		try {
			// Default Text
			this.addComponent(BorderLayout.NORTH, defaultText);
			// Clock and Adherence
			this.addComponent(BorderLayout.CENTER, getCentralContainer());
			// ETA
			this.addComponent(BorderLayout.SOUTH, getSouthernContainer());
		}
		catch(Exception e) {
			if( (RMLogger.getInstance().getLogFlags() & RMLogger.DEBUG_CAT_ERROR) != 0)
				RMLogger.getInstance().log(this.getClass(), "Cannot build LockScreen container" + UsefulTools.getExceptionStackTrace(e), RMLogger.DEBUG_CAT_ERROR);
		}
		
		MUW_RecordManager.getInstance().registerChangeListener(this);
	}
	
	
	private Container getCentralContainer() {
		Container centralContainer = new Container(new BoxLayout(BoxLayout.Y_AXIS));

		if (centralContainer != null) {
			centralContainer.removeFromParent();
		}
		centralContainer.removeAll();

		// Adherence text drops the first character and uses it as the sign: "-3" becomes "3
		// BEHIND" in red, and "+3" becomes "3 EARLY" in green. Any other first character is also
		// dropped and counts as early. An empty adherence string throws, and build's catch handles
		// it.
		if (MainAnchorPoint.getAnchor().getConfigData().getLogonResponse().displayScheduleAdherenceVIMA()) {

			saString = new String();
			LargeLabel saLabel = new LargeLabel();
			saLabel.getStyle().setAlignment(CENTER);
			if (m_SADO != null) {
				saString += m_SADO.getAdherence().substring(1);
				if (m_SADO.getAdherence().charAt(0) == '-') {
					saString += " BEHIND";
					saLabel.getStyle().setFgColor(0xcc2222);
				} else {
					saString += " EARLY";
					saLabel.getStyle().setFgColor(0x22cc22);
				}
			}
			saLabel.setText(saString);
			if (saLabel.getParent() != null) {
				saLabel.removeFromParent();
			}
			centralContainer.addComponent(saLabel);
		}
		
		// The clock is the only component carried over between builds; every other component is
		// created fresh.
		if (MainAnchorPoint.getAnchor().getConfigData().getLogonResponse().displaySystemClockVIMA()) {
			if (m_Clock.getParent() != null)
				m_Clock.removeFromParent();
			m_Clock.getStyle().setAlignment(CENTER);

			centralContainer.addComponent(m_Clock);
		}

		return centralContainer;
	}

	private Container getSouthernContainer() {
		Container southernContainer = new Container(new BoxLayout(
				BoxLayout.Y_AXIS));
		if (southernContainer != null) {
			southernContainer.removeFromParent();
		}
		southernContainer.removeAll();
		southernContainer.getStyle().setAlignment(CENTER);

		// This flag controls the whole table; when it is off, the southern container is returned
		// empty.
		if (MainAnchorPoint.getAnchor().getConfigData().getLogonResponse().displayNextStopVIMA()) {
			// Table and container for table
			TableLayout etaLayout = new TableLayout(TABLE_WIDTH, TABLE_HEIGHT);
			Container etaContainer = new Container(etaLayout);

			etaContainer.getStyle().setAlignment(CENTER);

			etaContainer.getStyle().setPadding(TOP_PAD, BOT_PAD, LEFT_PAD,
					RIGHT_PAD);
			etaContainer.getStyle().setMargin(25, 25, 25, 25);

			Label[] table_label = new Label[TABLE_SIZE];


			// Titles use small labels and contents use medium labels, so the first TABLE_WIDTH
			// indexes get the smaller style.
			for (int i = 0; i < TABLE_SIZE; i++) {
				if (i < TABLE_WIDTH) // Titles row
					table_label[i] = new SmallLabel(BLANK_TEXT);
				else
					// Content row
					table_label[i] = new MediumLabel(BLANK_TEXT);
			}
			
			try {
				// Add labels into container
				for (Label labels : table_label) {
					if (labels != null) {
						// Every label is new and has no parent, so each one gets added; a label
						// that already had a parent would be detached but not added.
						if(labels.getParent() != null) {
							labels.removeFromParent();
						} else {
							etaContainer.addComponent(labels);
						}
					}
				}
			}
			catch(Exception e) {
				if( (RMLogger.getInstance().getLogFlags() & RMLogger.DEBUG_CAT_ERROR) != 0)
					RMLogger.getInstance().log(this, UsefulTools.getExceptionStackTrace(e), RMLogger.DEBUG_CAT_ERROR);
			}
			
			try {
				// Titles are set only when an endpoint exists. The ETA title also needs a
				// non-empty ETA and the adherence display to be enabled.
				if (m_EndPoint != null) {
					table_label[TBL_TITLE_1].setText(SCHED_TITLE);
					table_label[TBL_TITLE_3].setText(UPCOMING_TITLE);
					// Widen the "Sched" column beyond the label's own width
					table_label[TBL_TITLE_1]
							.setPreferredW((table_label[TBL_TITLE_1]
									.getWidth() + PREF_COLUMN_WIDTH));

					if (m_EndPoint.getETA() != null
							&& m_EndPoint.getETA().length() > 0 && MainAnchorPoint.getAnchor().getConfigData().getLogonResponse().displayScheduleAdherenceVIMA()) {
						table_label[TBL_TITLE_2].setText(ETA_TITLE);
						// Widen the "ETA" column beyond the label's own width
						table_label[TBL_TITLE_2]
								.setPreferredW((table_label[TBL_TITLE_2]
										.getWidth() + PREF_COLUMN_WIDTH));
						// Ensures HH:MM format
						try {
							etaString = ""; // reset
							eta = new Date(); // create
							// update ETA with current time
							eta.setTime(eta.getTime()
									+ (new Long(m_EndPoint.getETA())).longValue());

							etaString = CalendarHelpers.formatHHcolonMM(eta);
							// The ETA takes the adherence colour, red when behind and green
							// otherwise; without adherence data it keeps the default colour.
							if (m_SADO != null) {
								if (m_SADO.getAdherence().charAt(0) == '-') {
									table_label[TBL_LABEL_2].setText(etaString);
									table_label[TBL_LABEL_2].getStyle()
											.setFgColor(0xcc2222); // red
								} else {
									table_label[TBL_LABEL_2].setText(etaString);
									table_label[TBL_LABEL_2].getStyle()
											.setFgColor(0x22cc22);
								}
							} else {
								table_label[TBL_LABEL_2].setText(etaString);
							}

						} catch (Exception e) {
							if ((RMLogger.getInstance().getLogFlags() & RMLogger.DEBUG_CAT_GPS_ANALYSIS) != 0) {
								RMLogger
										.getInstance()
										.log(
												this,
												"could not parse ETA data from endpoint!  displaying question marks.",
												0x40000L);
							}
							table_label[TBL_LABEL_2].setText(BLANK_TEXT);
						}
					}
				}
			} 
			catch (Exception e) {
				if ((RMLogger.getInstance().getLogFlags() & RMLogger.DEBUG_CAT_ERROR) != 0) {
					RMLogger.getInstance().log(this.getClass(),
							"Unable to build table: " + UsefulTools.getExceptionStackTrace(e),
							RMLogger.DEBUG_CAT_ERROR);
				}
			}

			// This repeats the flag check from the enclosing block, so in effect it only tests
			// whether an endpoint exists.
			if ((m_EndPoint != null) && MainAnchorPoint.getAnchor().getConfigData().getLogonResponse().displayNextStopVIMA()) {

				try {
					table_label[TBL_LABEL_1].setText(m_EndPoint
							.getFormattedStopTime()); 

				} catch (Exception e) {
					if ((RMLogger.getInstance().getLogFlags() & RMLogger.DEBUG_CAT_GPS_ANALYSIS) != 0) {
						RMLogger
								.getInstance()
								.log(
										this,
										"could not format stop time from endpoint!  displaying question marks.",
										0x40000L);
					}
					// On failure an extra "???" label is appended after the six table labels, so
					// it fills the next free cell, the first cell of the third row.
					etaContainer.addComponent(new MediumLabel("???"));
				}

				try {
					// Displays "AddrLine1" if present, else "Common Name",
					// else "AddrLine2"

					String text = m_EndPoint.getAddrLine1();
					if (text == null || text.equals(BLANK_TEXT)) {
						text = m_EndPoint.getCommonName();
					}
					if (text == null || text.equals(BLANK_TEXT)) {
						text = m_EndPoint.getAddrLine2();
					}

					table_label[TBL_LABEL_3].setText(text);

				} catch (Exception e) {
					if ((RMLogger.getInstance().getLogFlags() & RMLogger.DEBUG_CAT_GPS_ANALYSIS) != 0) {
						RMLogger
								.getInstance()
								.log(
										this,
										"could not parse address label from endpoint!  displaying question marks.",
										0x40000L);
					}
					table_label[TBL_LABEL_3].setText(BLANK_TEXT);
				}
			}
			etaContainer.getStyle().setAlignment(CENTER);

			southernContainer.addComponent(etaContainer);

		}// end of Upcoming container display
		return southernContainer;
	}

	/**
	 * The record store may report changes off the UI thread, so callSerially moves the list swap
	 * and the rebuild onto the LWUIT event thread.
	 */
	public void onMUWStoreChanged(final Vector<AddressDO> active, Vector<AddressDO> history)
	{
		Display.getInstance().callSerially(new Runnable()
		{
			public void run()
			{
				// The list is replaced before the rebuild, because build() reads the selected
				// endpoint from ManifestTable.
				ManifestTable.getInstance().setList(new List(active));
				LockedScreenForm.this.build();
				LockedScreenForm.this.revalidate();
				
				ManifestTable.getInstance().getManifestList().requestFocus();
			}
		});
	}
	
	/* (non-Javadoc)
	 * @see com.sun.lwuit.events.SelectionListener#selectionChanged(int, int)
	 */
	public void selectionChanged(int oldSelected, int newSelected)
	{
		// No rebuild happens here, so a newly selected endpoint appears only after the next model
		// or record-store event.
		ManifestTable.getInstance().getManifestList().requestFocus();
	}
}// END LockedScreenForm

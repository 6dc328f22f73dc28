/*
 * Builds a vertical, scrollable form for a manifest unit of work's arrive, depart or no-show
 * event. It shows fare, attendants, guests, service-animal and odometer inputs chosen by a bitmask
 * passed at construction. Each constructor stores its arguments and parses the expected fare, then
 * calls initScreen, which sets up the parent screen's left-panel buttons before laying out the
 * central panel. During layout, the event kind and pickup flag pick one of five prompt checks, and
 * that check may add PROMPTS_ENTRY to the stored mask, which callers read back through
 * getFieldsToBeGathered. Getters return the created inputs (null when not shown) and parse the
 * entered counts, and displayDepartureSummaryScreen appends a read-only question-and-answer
 * summary.
 */
package com.quatelin.mdcclient.ui.components.containers.centralcontainers;

import com.quatelin.mdcclient.anchor.MainAnchorPoint;
import com.quatelin.mdcclient.debug.RMLogger;
import com.quatelin.mdcclient.framework.listitem.PromptsListItem;
import com.quatelin.mdcclient.gps.process.GPSManager;
import com.quatelin.mdcclient.lib.interfaces.ILeftPanelController;
import com.quatelin.mdcclient.lib.objects.AddressDO;
import com.quatelin.mdcclient.lib.objects.ManifestUnitOfWorkDO;
import com.quatelin.mdcclient.lib.resources.ButtonText;
import com.quatelin.mdcclient.lib.resources.LabelsText;
import com.quatelin.mdcclient.lib.utils.StringHelpers;
import com.quatelin.mdcclient.lib.utils.UsefulTools;
import com.quatelin.mdcclient.protocol.sections.ManifestUnitOfWorkEvent;
import com.quatelin.mdcclient.ui.components.buttons.MediumFontCheckBox;
import com.quatelin.mdcclient.ui.components.labels.LargeFontLabel;
import com.quatelin.mdcclient.ui.components.textareas.MediumFontTextField;
import com.quatelin.mdcclient.ui.components.textareas.RMTextArea;
import com.quatelin.mdcclient.ui.screens.DriverManifestTabbedScreen;
import com.sun.lwuit.Font;
import com.sun.lwuit.layouts.BoxLayout;
import com.sun.lwuit.plaf.Border;

/**
 * Departure Screen Extension of Central Panel
 * Displayed on the Right Side of the Departure Screen
 * For Collecting Additional Departure Data
 * Selects appropriate fields to display based on values passed in at creation
 * 
 */
public class DepartureDataCentralContainer extends CentralContainer implements 
		ILeftPanelController
{
	/**
	 * Bitmask Values for specifying which parts of this form 
	 * are to be initially visible
	 */
	public final static  int FARE_ENTRY = 1 ;
	/**
	 * The request constants are distinct powers of two, so they combine with bitwise OR and are
	 * tested with AND. For example, FARE_ENTRY | ODOMETER_ENTRY = 9 shows only the fare and
	 * odometer rows.
	 */
	public final static  int ATTENDANTS_ENTRY = 2 ;
	public final static  int GUESTS_ENTRY = 4;
	public final static  int ODOMETER_ENTRY = 8 ;
	public final static  int SVC_ANIMAL_ENTRY =16;
	/**
	 * createCentralPanel never tests this bit against the caller's mask. Only the prompt
	 * initializers set it, when the unit of work carries prompts.
	 */
	public final static int PROMPTS_ENTRY = 32;
	
	/**
	 * Each input stays null when its bit is unset. Attendants, guests and the animal checkbox are
	 * also null for multi-fare V3 work, so callers of the getters must check for null.
	 */
	private MediumFontTextField m_AttendantsTextField;
	private MediumFontTextField m_GuestsTextField;
	private MediumFontTextField m_OdometerTextField;
	private MediumFontTextField m_FareAmtField = null;

	
	private MainAnchorPoint m_AnchorPt;
	private ManifestUnitOfWorkDO m_MUW;
	private DriverManifestTabbedScreen m_ParentScreen;
	private boolean m_isPickupEndPoint;
	private String m_Context;
	/**
	 * This mask can grow after construction: a prompt initializer may OR in PROMPTS_ENTRY.
	 */
	private int m_fieldsToGatherOnForm;  //bitmask of fields to be gathered.. See constants above
	private AddressDO m_addressDO;
	
	/**
	 * Only the nine-argument constructor sets this field and m_collectedFair; the seven-argument
	 * constructor leaves both null.
	 */
	private int[] m_selectedFundingSources; 
	/**
	 * Boxed so it can be null when the unit of work has no payment amount. getExpectedFare unboxes
	 * it, so that getter needs a non-null value.
	 */
	private Integer m_expectedFare;
	private String[] m_collectedFair;

	private MediumFontCheckBox m_SvcAnimalCheckBox;
	
	/**
	 * DepartureDataCentralContainer Constructor
	 * @param anchor
	 * @param parent	
	 * @param muw
	 * @param isPickupEndPoint
	 * @param context 
	 * @param fieldsToGatherOnForm
	 */
	public DepartureDataCentralContainer(MainAnchorPoint anchor,
			DriverManifestTabbedScreen parent,
			ManifestUnitOfWorkDO muw,
			AddressDO endPt, 
			boolean isPickupEndPoint,
			String context,
			int fieldsToGatherOnForm,
			int[] selectedFundingSources, 
			String[] collectedFair)
	{
		// All fields must be assigned before initScreen runs at the end, because the layout reads
		// m_MUW, m_AnchorPt, m_ParentScreen and the field mask.
		super();
		
		m_AnchorPt	= anchor;
		m_MUW = muw;
		m_ParentScreen= parent;
		m_isPickupEndPoint = isPickupEndPoint;
		m_Context = context;
		m_fieldsToGatherOnForm = fieldsToGatherOnForm;
		m_addressDO = endPt;
		m_selectedFundingSources = selectedFundingSources;
		
		m_collectedFair =  collectedFair;
		
		// The masked flag is compared with 256L, so this guard matches only when DEBUG_CAT_FLOW is
		// that bit.
		if ((RMLogger.DEBUG_FLAG & RMLogger.DEBUG_CAT_FLOW) == 256L)
		{
		 RMLogger.logOutput(this.getClass().getSimpleName(), 
				 "muw.getPaymentAmount()'" +muw.getPaymentAmount() + "'" , 
				 RMLogger.DEBUG_CAT_FLOW);
		}
		
		// The payment string is handled in three cases. A non-empty string is parsed as a whole
		// number, so "1250" gives 1250, while "12.50" makes Integer.parseInt throw
		// NumberFormatException out of the constructor. An empty string gives 0. Null leaves the
		// fare null and is logged without any debug guard.
		if(muw.getPaymentAmount() != null && !muw.getPaymentAmount().equals(""))
		{
			m_expectedFare = Integer.parseInt( muw.getPaymentAmount());
			if ((RMLogger.DEBUG_FLAG & RMLogger.DEBUG_CAT_FLOW) == 256L)
			{
			 RMLogger.logOutput(this.getClass().getSimpleName(), 
					 "expectedFare: " + m_expectedFare , 
					 RMLogger.DEBUG_CAT_FLOW);
			}
		}
		else if("".equals(muw.getPaymentAmount()))
		{
			m_expectedFare=0;
		}
		else
		{
			RMLogger.logOutput(this.getClass().getSimpleName(), 
					"expectedFare is null!" + muw.getPaymentAmount(), 
					RMLogger.DEBUG_CAT_FLOW);
			m_expectedFare = null;
		}
		
		// Must stay last, so the layout sees the parsed fare and every stored argument.
		initScreen();
	}

	/**
	 * DepartureDataCentralContainer Constructor
	 * @param anchor
	 * @param parent	
	 * @param muw
	 * @param isPickupEndPoint
	 * @param context 
	 * @param fieldsToGatherOnForm
	 */
	public DepartureDataCentralContainer(MainAnchorPoint anchor,
			DriverManifestTabbedScreen parent,
			ManifestUnitOfWorkDO muw,
			AddressDO endPt, 
			boolean isPickupEndPoint,
			String context,
			int fieldsToGatherOnForm)
	{
		// Repeats the nine-argument constructor's fare parsing, without funding sources or
		// collected fare.
		super();
		
		m_AnchorPt	= anchor;
		m_MUW = muw;
		m_ParentScreen= parent;
		m_isPickupEndPoint = isPickupEndPoint;
		m_Context = context;
		m_fieldsToGatherOnForm = fieldsToGatherOnForm;
		m_addressDO = endPt;
		
		if ((RMLogger.DEBUG_FLAG & RMLogger.DEBUG_CAT_FLOW) == 256L)
		{
		 RMLogger.logOutput(this.getClass().getSimpleName(), 
				 "muw.getPaymentAmount()'" +muw.getPaymentAmount() + "'" , 
				 RMLogger.DEBUG_CAT_FLOW);
		}
		
		if(muw.getPaymentAmount() != null && !muw.getPaymentAmount().equals(""))
		{
			m_expectedFare = Integer.parseInt( muw.getPaymentAmount());
			if ((RMLogger.DEBUG_FLAG & RMLogger.DEBUG_CAT_FLOW) == 256L)
			{
			 RMLogger.logOutput(this.getClass().getSimpleName(), 
					 "expectedFare: " + m_expectedFare , 
					 RMLogger.DEBUG_CAT_FLOW);
			}
		}
		else if("".equals(muw.getPaymentAmount()))
		{
			m_expectedFare=0;
		}
		else
		{
			RMLogger.logOutput(this.getClass().getSimpleName(), 
					"expectedFare is null!" + muw.getPaymentAmount(), 
					RMLogger.DEBUG_CAT_FLOW);
			m_expectedFare = null;
		}
		
		initScreen();
	}
	
	@Override
	public void initScreen()
	{

		if ((RMLogger.DEBUG_FLAG & RMLogger.DEBUG_CAT_INFO) == 2L)
		{
		 RMLogger.logOutput(this.getClass().getSimpleName(), 
				 "Displaying Departure Screen" , 
				 RMLogger.DEBUG_CAT_INFO);
		}
		
		m_ScreenValue	= 16384;

		// The left panel is configured before the central panel is built, and the parent screen is
		// revalidated as part of that step.
		setupLeftPanel();
		createCentralPanel();
	}
	
	/**
	 * Sets up the left panel by configuring the buttons
	 * actions & text/label values
	 */
	@Override
	public void setupLeftPanel()
	{
		// Only the action button (Send) and the screen-navigation button (Cancel) get default
		// attributes; the extra, up, down and last buttons are greyed out.
		m_ParentScreen.getLeftPanel().setActionButtonText(ButtonText.send());
		m_ParentScreen.getLeftPanel().getActionBtn().setDefaultAttributes();
		
		m_ParentScreen.getLeftPanel().getExtraBtn().setGreyedOutBtnAttributes();
		m_ParentScreen.getLeftPanel().getUpBtn().setGreyedOutBtnAttributes();
		m_ParentScreen.getLeftPanel().getDownBtn().setGreyedOutBtnAttributes();
		
		m_ParentScreen.getLeftPanel().setScrNavButtonText(ButtonText.cancel());
		m_ParentScreen.getLeftPanel().getScrNavBtn().setDefaultAttributes();
		m_ParentScreen.getLeftPanel().getLastBtn().setGreyedOutBtnAttributes();
		
		// Panels are re-added and both the left panel and the parent are revalidated so the new
		// labels and states take effect in the layout.
		m_ParentScreen.addPanels();
		m_ParentScreen.getLeftPanel().revalidate();
		m_ParentScreen.revalidate();
	}
	
	/**
	 * Creates the central panel
	 */
	@Override
	public void createCentralPanel()
	{
		
		// With a vertical BoxLayout, rows appear in the order they are added: fare, attendants,
		// guests, animal checkbox, then the spacer labels and odometer.
		setLayout(new BoxLayout(BoxLayout.Y_AXIS));
		
		if ((RMLogger.DEBUG_FLAG & RMLogger.DEBUG_CAT_FLOW) == 256L)
		{
		 RMLogger.logOutput(this.getClass().getSimpleName(), 
				 "m_centralContainer created" , 
				 RMLogger.DEBUG_CAT_FLOW);

		}
		
		if ((m_fieldsToGatherOnForm & FARE_ENTRY) == FARE_ENTRY )
		{
			// The fare field is prefilled with the unit of work's amount in dollar display form,
			// not with the integer m_expectedFare.
			m_FareAmtField = new MediumFontTextField("Fare Amount", m_MUW.getPaymentAmountAsDisplayableDollars(), 5, 6);
			addComponent(UsefulTools.createPair(ButtonText.fare(), m_FareAmtField));
			
		}
		
		// The default count is clamped to 99 so it has at most two digits; for example, 120
		// attendants shows as 99.
		if (((m_fieldsToGatherOnForm & ATTENDANTS_ENTRY) == ATTENDANTS_ENTRY) && (!m_MUW.isMultiFareV3()))
		{
			int expectedNumAttendants = m_MUW.getNumAttendants();
			
			if(expectedNumAttendants > 99)
			{
				expectedNumAttendants = 99;
			}
			
			m_AttendantsTextField = new MediumFontTextField("Attendants", ""+expectedNumAttendants, 2, 2);
			addComponent(UsefulTools.createPair("Attendants", m_AttendantsTextField));
		}
		else
		{
			// Set to null explicitly, so getAttendantCount reports 0 rather than reading a field
			// that is not shown.
			m_AttendantsTextField = null;
		}
		
		if (((m_fieldsToGatherOnForm & GUESTS_ENTRY) == GUESTS_ENTRY) && (!m_MUW.isMultiFareV3()))
		{
			int expectedNumGuests = m_MUW.getNumGuests();
			
			if(expectedNumGuests > 99)
			{
				expectedNumGuests = 99;
			}
			
			m_GuestsTextField = new MediumFontTextField("Guests", ""+expectedNumGuests, 2, 2);
			addComponent(UsefulTools.createPair("Guests", m_GuestsTextField));
		}
		else
		{
			m_GuestsTextField = null;
		}
		
		// The && binds before nothing else here: the animal bit and the non-V3 test must both
		// hold.
		if ((m_fieldsToGatherOnForm & SVC_ANIMAL_ENTRY) == SVC_ANIMAL_ENTRY && (!m_MUW.isMultiFareV3()) )
		{
			m_SvcAnimalCheckBox = new MediumFontCheckBox(ButtonText.animal(), 1);
			addComponent(m_SvcAnimalCheckBox);
		}
		else
		{
			m_SvcAnimalCheckBox = null;
		}
		
		// Makes the stacked rows scroll vertically when they exceed the container's height.
		setScrollableY(true);
		
		// Arrive and depart split on the pickup flag; no-show ignores it. Any other event kind
		// sets no prompts bit. The initializers only change the mask and add no components.
		switch (m_MUW.getEventKind()) 
		{
			case ManifestUnitOfWorkEvent.EVENT_KIND_ARRIVE:
				if (m_isPickupEndPoint)
				{
					initializePickupArrive();
				}
				else
				{
					initializeDropOffArrive();
				}
				break;
				
			case ManifestUnitOfWorkEvent.EVENT_KIND_DEPART:
				if (m_isPickupEndPoint) 
				{
					initializePickupDepart();
				}
				else
				{
					initializeDropOffDepart();
				}
				break;
				
			case ManifestUnitOfWorkEvent.EVENT_KIND_NOSHOW:
				initializeNoShow();
				break;

			default:
				break;
		}		
		
		// The two branches differ only in the last constructor argument, chosen by the anchor's
		// truncateOdometer setting. The current odometer string from GPSManager is the prefilled
		// value.
		if ((m_fieldsToGatherOnForm & ODOMETER_ENTRY) == ODOMETER_ENTRY )
		{
			try
			{
				if(m_AnchorPt.truncateOdometer())
				{
					m_OdometerTextField =  new MediumFontTextField("Odometer",GPSManager.getInstance(m_AnchorPt).getCurrentOdometerStr(),7,2);
				}
				else
				{
					m_OdometerTextField =  new MediumFontTextField("Odometer",GPSManager.getInstance(m_AnchorPt).getCurrentOdometerStr(),7,8);
				}
			}
			catch(Exception e)
			{
				// If anything in the try block throws, the stack trace is printed and
				// m_OdometerTextField stays null. That null is what getTxtFieldOdometer returns.
				e.printStackTrace();
				if ((RMLogger.DEBUG_FLAG & RMLogger.DEBUG_CAT_WARN) == 4L)
				{
				 RMLogger.logOutput(this.getClass().getSimpleName(), 
						 "createCentralPanel - adding GP " + e.getMessage() , 
						 RMLogger.DEBUG_CAT_WARN);
				}
			}			
			
            // The two empty labels add vertical space above the odometer row.
            addComponent(new LargeFontLabel(""));
            addComponent(new LargeFontLabel(""));

			// device property bit 0x1000 selects kilometres over miles
			if((m_AnchorPt.getConfigData().getDeviceProperties() & 0x1000L)==0x1000L )
			{
	            addComponent(UsefulTools.createPair(LabelsText.odometerKM(), m_OdometerTextField));
			}
			else
			{
	            addComponent(UsefulTools.createPair(LabelsText.odometerMiles(), m_OdometerTextField));
			}
		}
		else
		{
			// Cleared so getTxtFieldOdometer returns null when the odometer was not requested.
			m_OdometerTextField = null;
		}

	}

	
	
	
	/**
	 * Initializes the PickUp Arrive Prompts 
	 * if passed in values call to be gathered on form
	 */
	private void initializePickupArrive()
	{
		// All conditions must hold: the unit of work flags pickup-arrive prompts, the
		// configuration's prompt list is non-null and non-empty, and the prompt string is
		// non-empty. Even then, the bit is set only if the unit of work's own getPrompts array has
		// entries.
		if((m_MUW.arePickupArrivePromptsArePresent())
		&&  (m_AnchorPt.getConfigData().getPromptsList() != null
		&& m_AnchorPt.getConfigData().getPromptsList().length > 0)
		&& m_MUW.getPickUpArrivePromptsString().length() > 0)
		{
			
			if ((RMLogger.DEBUG_FLAG & RMLogger.DEBUG_CAT_INFO) == 2L)
			{
			 RMLogger.logOutput(this.getClass().getSimpleName(), 
					 "Drop off Depart prompts are present" , 
					 RMLogger.DEBUG_CAT_INFO);
			}
			
			if ((RMLogger.DEBUG_FLAG & RMLogger.DEBUG_CAT_FLOW) == 256L)
			{
			 RMLogger.logOutput(this.getClass().getSimpleName(), 
					 "m_centralContainer created" , 
					 RMLogger.DEBUG_CAT_FLOW);

			 RMLogger.logOutput(this.getClass().getSimpleName(), 
					 "51 field is and the prompts list is NOT empty" , 
					 RMLogger.DEBUG_CAT_FLOW);

			 RMLogger.logOutput(this.getClass().getSimpleName(), 
					 "m_MUW.getPromptsString(): " + m_MUW.getPickUpArrivePromptsString() + " length: "
							 + m_MUW.getPickUpArrivePromptsString().length()  , 
							 RMLogger.DEBUG_CAT_FLOW);

			 RMLogger.logOutput(this.getClass().getSimpleName(), 
					 "Adding Prompts List to the MUW" , 
					 RMLogger.DEBUG_CAT_FLOW);
			}
			
			 // OR keeps every bit the caller requested. Setting the bit when it is already present
			 // changes nothing.
			 if (m_MUW.getPrompts().length > 0)
			 {
					m_fieldsToGatherOnForm |= PROMPTS_ENTRY;	 					 
			 }
		}
	}

	/**
	 * Initializes the DropOff Arrive fields
	 * if passed in values call to be gathered on form
	 */	
	private void initializeDropOffArrive()
	{
		
		// Same four checks as the pickup-arrive case, using the drop-off-arrive presence flag and
		// prompt string.
		if((m_MUW.areDropOffArrivePromptsArePresent())
		&&  (m_AnchorPt.getConfigData().getPromptsList() != null
		&& m_AnchorPt.getConfigData().getPromptsList().length > 0)
		&& m_MUW.getDropoffArrivePromptsString().length() > 0)
		{
			
			if ((RMLogger.DEBUG_FLAG & RMLogger.DEBUG_CAT_INFO) == 2L)
			{
			 RMLogger.logOutput(this.getClass().getSimpleName(), 
					 "Drop off Depart prompts are present" , 
					 RMLogger.DEBUG_CAT_INFO);
			}
			
			if ((RMLogger.DEBUG_FLAG & RMLogger.DEBUG_CAT_FLOW) == 256L)
			{
			 RMLogger.logOutput(this.getClass().getSimpleName(), 
					 "50 field is and the prompts list is NOT empty" , 
					 RMLogger.DEBUG_CAT_FLOW);

			 RMLogger.logOutput(this.getClass().getSimpleName(), 
					 "m_MUW.getPromptsString(): " + m_MUW.getDropoffArrivePromptsString() + " length: "
							 + m_MUW.getDropoffArrivePromptsString().length()  , 
							 RMLogger.DEBUG_CAT_FLOW);

			 RMLogger.logOutput(this.getClass().getSimpleName(), 
					 "Adding Prompts List to the MUW" , 
					 RMLogger.DEBUG_CAT_FLOW);
			}
			
			 if (m_MUW.getPrompts().length > 0)
			 {
					m_fieldsToGatherOnForm |= PROMPTS_ENTRY;	 					 
			 }
		}
	}

	/**
	 * Initializes the PickUp Depart fields
	 * if passed in values call to be gathered on form
	 */	
	private void initializePickupDepart()
	{
		// Same gating, using the pickup-depart flag and string.
		if((m_MUW.arePickupDepartPromptsPresent())
		&&  (m_AnchorPt.getConfigData().getPromptsList() != null
		&& m_AnchorPt.getConfigData().getPromptsList().length > 0)
		&& m_MUW.getPickUpDepartPromptsString().length() > 0)
		{
			
			if ((RMLogger.DEBUG_FLAG & RMLogger.DEBUG_CAT_INFO) == 2L)
			{
			 RMLogger.logOutput(this.getClass().getSimpleName(), 
					 "Pickup Depart prompts are present" , 
					 RMLogger.DEBUG_CAT_INFO);
			}
			
			if ((RMLogger.DEBUG_FLAG & RMLogger.DEBUG_CAT_FLOW) == 256L)
			{
			 RMLogger.logOutput(this.getClass().getSimpleName(), 
					 "49 field is and the prompts list is NOT empty" , 
					 RMLogger.DEBUG_CAT_FLOW);

			 RMLogger.logOutput(this.getClass().getSimpleName(), 
					 "m_MUW.getPromptsString(): " + m_MUW.getPickUpDepartPromptsString() + " length: "
							 + m_MUW.getPickUpDepartPromptsString().length()  , 
							 RMLogger.DEBUG_CAT_FLOW);
			}
			
			 if (m_MUW.getPrompts().length > 0)
			 {
					m_fieldsToGatherOnForm |= PROMPTS_ENTRY;	 					 
			 }
		}
	}

	/**
	 * Initializes the DropOff Depart fields
	 * if passed in values call to be gathered on form
	 */	
	private void initializeDropOffDepart()
	{
		
		// Same gating, using the drop-off-depart flag and string; createCentralPanel reaches this
		// only for a depart event at a non-pickup endpoint.
		if((m_MUW.areDropOffDepartPromptsArePresent())
		&&  (m_AnchorPt.getConfigData().getPromptsList() != null
		&& m_AnchorPt.getConfigData().getPromptsList().length > 0)
		&& m_MUW.getDropOffDepartPromptsString().length() > 0)
		{
			
			if ((RMLogger.DEBUG_FLAG & RMLogger.DEBUG_CAT_INFO) == 2L)
			{
			 RMLogger.logOutput(this.getClass().getSimpleName(), 
					 "Drop off Depart prompts are present" , 
					 RMLogger.DEBUG_CAT_INFO);
			}
			
			if ((RMLogger.DEBUG_FLAG & RMLogger.DEBUG_CAT_FLOW) == 256L)
			{
			 RMLogger.logOutput(this.getClass().getSimpleName(), 
					 "48 field is and the prompts list is NOT empty" , 
					 RMLogger.DEBUG_CAT_FLOW);

			 RMLogger.logOutput(this.getClass().getSimpleName(), 
					 "m_MUW.getPromptsString(): " + m_MUW.getDropOffDepartPromptsString() + " length: "
							 + m_MUW.getDropOffDepartPromptsString().length()  , 
							 RMLogger.DEBUG_CAT_FLOW);

			 RMLogger.logOutput(this.getClass().getSimpleName(), 
					 "Adding Prompts List to the MUW" , 
					 RMLogger.DEBUG_CAT_FLOW);
			}
			
			 if (m_MUW.getPrompts().length > 0)
			 {
					m_fieldsToGatherOnForm |= PROMPTS_ENTRY;	 					 
			 }
		}
	}

	

	
	/**
	 * Initializes the NoShow fields
	 * if passed in values call to be gathered on form
	 */	
	private void initializeNoShow()
	{
		// Same gating, using the pickup no-show flag and string, regardless of m_isPickupEndPoint.
		if((m_MUW.arePickupNoShowPromptsArePresent())
		&&  (m_AnchorPt.getConfigData().getPromptsList() != null
		&& m_AnchorPt.getConfigData().getPromptsList().length > 0)
		&& m_MUW.getPickUpNoShowPromptsString().length() > 0)
		{
			
			if ((RMLogger.DEBUG_FLAG & RMLogger.DEBUG_CAT_INFO) == 2L)
			{
			 RMLogger.logOutput(this.getClass().getSimpleName(), 
					 "No Show prompts are present" , 
					 RMLogger.DEBUG_CAT_INFO);
			}
			
			if ((RMLogger.DEBUG_FLAG & RMLogger.DEBUG_CAT_FLOW) == 256L)
			{
			 RMLogger.logOutput(this.getClass().getSimpleName(), 
					 "52 field is and the prompts list is NOT empty" , 
					 RMLogger.DEBUG_CAT_FLOW);

			 RMLogger.logOutput(this.getClass().getSimpleName(), 
					 "m_MUW.getPromptsString(): " + m_MUW.getPickUpNoShowPromptsString() + " length: "
							 + m_MUW.getPickUpNoShowPromptsString().length()  , 
							 RMLogger.DEBUG_CAT_FLOW);

			 RMLogger.logOutput(this.getClass().getSimpleName(), 
					 "Adding Prompts List to the MUW" , 
					 RMLogger.DEBUG_CAT_FLOW);
			}
			
			 if (m_MUW.getPrompts().length > 0)
			 {
					m_fieldsToGatherOnForm |= PROMPTS_ENTRY;	 					 
			 }
		}
	}

	/**
	 * Encapsulated Accessor for retrieving the int value
	 * of the bitmask for the collection of fields to be displayed
	 * 
	 * @return int m_fieldsToGatherOnForm
	 */
	public int getFieldsToBeGathered()
	{		
		// May include PROMPTS_ENTRY even when the caller's mask did not; that bit is how a caller
		// learns prompts must be collected.
		return m_fieldsToGatherOnForm;
	}

	/**
	 * Encapsulated Accessors for the Odometer Input Field
	 * @return MediumFontTextField m_OdometerTextField
	 */
	public MediumFontTextField getTxtFieldOdometer() 
	{
		// Null when the odometer bit was unset or when reading the odometer threw.
		return m_OdometerTextField;
	}

	/**
	 * Encapsulated Accessors for the Fare Input Field
	 * @return MediumFontTextField m_FareAmtField
	 */
	public MediumFontTextField getTxtFieldFairAmt() 
	{
		// Null unless FARE_ENTRY was requested.
		return m_FareAmtField;
	}

	/**
	 * Encapsulated Accessors for the Attendants Input Field
	 * @return MediumFontTextField m_AttendantsTextField
	 */
	public MediumFontTextField getTxtFieldAttendants() 
	{
		// Null when the bit was unset or the unit of work is multi-fare V3.
		return m_AttendantsTextField;
	}

	/**
	 * Encapsulated Accessors for the Guests Input Field
	 * @return MediumFontTextField m_GuestsTextField
	 */
	public MediumFontTextField getTxtFieldGuests() 
	{
		// Null when the bit was unset or the unit of work is multi-fare V3.
		return m_GuestsTextField;
	}

	/**
	 * Encapsulated Accessors for the Service Animals CheckBox
	 * @return CheckBox m_SvcAnimalCheckBox
	 */
	public MediumFontCheckBox getCheckBoxSvcAnimals() 
	{
		// Null when the bit was unset or the unit of work is multi-fare V3.
		return m_SvcAnimalCheckBox;
	}

	/**
	 * Returns the same object as getMUW.
	 */
	public ManifestUnitOfWorkDO getMUWDO()
	{
		return m_MUW;
	}
	
	/**
	 * Returns the same endpoint as getEndPoint.
	 */
	public AddressDO getAddressDO()

	{
		return m_addressDO ;
	}
	
	public int getMUWEventKind()
	{
		// The same event kind that chose the prompt initializer during layout.
		return m_MUW.getEventKind();
	}
	
	public boolean isEndPointPickup()
	{
		return m_isPickupEndPoint;
	}

	public String getContext()
	{
		return m_Context;
	}
	
	public PromptsListItem[] getPromptsList()
	{
		// The unit of work's prompts, the array whose length gated the PROMPTS_ENTRY bit.
		return m_MUW.getPrompts();
	}
	
	public void displayDepartureSummaryScreen( PromptsListItem promptsList[])
	{
		//display the text fields describing data collection fields and their values on the Central Panel after data is sent
		RMTextArea summary =  new RMTextArea("");
		// The same empty border, transparent background and small system font are set on the base,
		// selected and unselected styles, so the summary looks the same whether or not it is
		// focused.
		summary.setPreferredW(getPreferredW());
		summary.setEditable(false);
		summary.setFocusable(false);
		summary.getStyle().setBorder(Border.createEmpty());
		summary.getStyle().setBgTransparency(0);
		Font font = Font.createSystemFontSize(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
		summary.getStyle().setFont(font, false);
		
		summary.getSelectedStyle().setBorder(Border.createEmpty());
		summary.getSelectedStyle().setBgTransparency(0);
		summary.getSelectedStyle().setFont(font, false);
		summary.getUnselectedStyle().setBorder(Border.createEmpty());
		summary.getUnselectedStyle().setBgTransparency(0);
		summary.getUnselectedStyle().setFont(font, false);
		
		String text="";
		int rowCount=0;
		for(PromptsListItem prompt : promptsList)
		{
			String question = "";
			// Assuming split returns the tab-separated pieces, element 0 is the question and any
			// later elements are choice labels. Those labels are appended straight after element
			// 0, joined with ", ". For example, "Seat?\tFront\tBack" gives "Seat?Front, Back".
			String prompts[] =  StringHelpers.split(prompt.getExtractedValue(), '\t', false);
			if(prompts !=null)
			{
				question = prompts[0];
				
				for(int i=1; i < prompts.length; i++)
				{
					question  = question + prompts[i];
					if((i+1)<prompts.length )
					{
						question += ", ";
					}
				}
			}
			
			String answer = "";
			String answers[] = StringHelpers.split(prompt.getPromptEnteredValue(), '\t', false);
			
			if(answers !=null)
			{
				for(int i=0; i < answers.length; i++)
				{
					//if is multi-choice the display value is stored in extracted value
					if(prompts != null && prompts.length > 1)
					{
						//offset by 1 value because prompts array has extra entry at the beginning
						int index = Integer.parseInt(answers[i])+1;
						answer += prompts[index];
					}
					else
					{
						answer += answers[i];
					}
					
					if((i + 1 )< answers.length) 
					{
						answer +=", " ;
					}
				}
			}
			
			// Each prompt adds one "question: answer" line, and rowCount counts prompts rather
			// than wrapped lines.
			text = text +question + ": "+ answer+"\n" ;

			rowCount++;
		}
		
		summary.setText(text);
		
		
		// Height is rows × (font height + row gap); for example, 3 rows with a 12-pixel font and
		// 2-pixel gap gives 42, and the container asks for 542.
		int height = (font.getHeight()*rowCount) + (summary.getRowsGap()*rowCount);
		summary.setPreferredH(height);
		setPreferredH(height+500);//adding 500 as a buffer
		
		// The summary is appended below the form rows already in this container, then laid out and
		// repainted.
		this.addComponent(summary);
	    revalidate();
	    repaint();
	}

	/**
	 * @return the mUW
	 */
	public ManifestUnitOfWorkDO getMUW()
	{
		return m_MUW;
	}

	public AddressDO getEndPoint()
	{
		return m_addressDO ;
	}
	public int getFare()
	{
		// Parses the payment string again on each call. Unlike the constructor, an empty or null
		// amount is not mapped to 0; Integer.parseInt throws NumberFormatException for both.
		return Integer.parseInt(getMUWDO().getPaymentAmount());
	}
	public int getExpectedFare()
	{
		// Auto-unboxing requires m_expectedFare to be non-null, which holds only when the payment
		// amount was empty or numeric.
		return m_expectedFare;
	}
	
	public int getGuestCount()
	{
		
		// Returns 0 when the guests field is absent or blank. Any other text must be a plain
		// integer, or Integer.parseInt throws NumberFormatException.
		int guestCount = 0;
		if((m_GuestsTextField != null) && !m_GuestsTextField.getText().equals(""))
		{
			guestCount = Integer.parseInt(m_GuestsTextField.getText());
		}
				
		return guestCount;
	}

	public int getAttendantCount()
	{
		
		// Returns 0 when the attendants field is absent or blank. Non-numeric text makes
		// Integer.parseInt throw NumberFormatException.
		int attendantCount = 0;
		if((m_AttendantsTextField  !=null)&&!m_AttendantsTextField.getText().equals(""))
		{
			attendantCount = Integer.parseInt(m_AttendantsTextField.getText());
		}
				
		return attendantCount;
	}
	
}

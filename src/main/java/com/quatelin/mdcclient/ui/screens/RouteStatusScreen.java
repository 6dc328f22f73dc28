/*
 * Builds a two-tab report of fare and passenger totals inside a left-paneled parent screen. Both
 * constructors store their arguments and call initScreen. initScreen first sets up the parent's
 * left panel buttons, then builds the central content through createCentralPanel and
 * displayFareContent. The fare tab holds three side-by-side columns (type, actual, expected),
 * built by makeColumn from parallel string lists. The passenger tab holds three columns with one
 * value each, and every cell is a label from createLabel. When both an end point and a unit of
 * work are given, the left action button reads Done; otherwise it is greyed out.
 */
package com.quatelin.mdcclient.ui.screens;

import com.quatelin.mdcclient.anchor.MainAnchorPoint;
import com.quatelin.mdcclient.framework.listitem.PaymentTypeListItem;
import com.quatelin.mdcclient.lib.interfaces.ILeftPanelController;
import com.quatelin.mdcclient.lib.objects.AddressDO;
import com.quatelin.mdcclient.lib.objects.ManifestUnitOfWorkDO;
import com.quatelin.mdcclient.lib.resources.ButtonText;
import com.quatelin.mdcclient.lib.resources.LabelsText;
import com.quatelin.mdcclient.lib.utils.UsefulTools;
import com.quatelin.mdcclient.permanentstorage.ConfigData;
import com.quatelin.mdcclient.ui.components.containers.LeftPaneledContainer;
import com.quatelin.mdcclient.ui.components.containers.centralcontainers.CentralContainer;
import com.sun.lwuit.Container;
import com.sun.lwuit.Font;
import com.sun.lwuit.Label;
import com.sun.lwuit.TabbedPane;
import com.sun.lwuit.layouts.BoxLayout;
import com.sun.lwuit.layouts.FlowLayout;
import com.sun.lwuit.plaf.Border;

import java.util.ArrayList;

/**
 * 
 * Displays the fare and passenger totals of a route
 *
 */
public class RouteStatusScreen extends CentralContainer implements ILeftPanelController

{
	/**
	 * Parent whose left panel this screen reconfigures and whose addPanels is called during setup.
	 */
	private LeftPaneledContainer m_ParentScr;
	private MainAnchorPoint      m_AnchorPt;
	/**
	 * Tab strip placed at the bottom, holding the fare tab first and the passenger tab second.
	 */
	private TabbedPane           m_Tabs;
	/**
	 * Vertically scrollable wrappers, one per tab, each holding the matching horizontal row below.
	 */
	private Container            m_FareYWrap;
	private Container            m_PassengerYWrap;
	/**
	 * Centered flow rows that lay the three columns of each report side by side.
	 */
	private Container            m_FareXWrap;
	private Container            m_PassengerXWrap;
	/**
	 * Index 0 is the type column, 1 actual and 2 expected; in each column, component 0 is the
	 * title.
	 */
	private Container[]          m_FareColumns;
	/**
	 * Index 0 clients, 1 guests, 2 attendants, each holding a title and one count label.
	 */
	private Container[]          m_PassengerColumns;
	/**
	 * Left and right margin of every label made by createLabel.
	 */
	private static final int     LABEL_MARGIN = 5;
	/**
	 * Both stay null with the two-argument constructor, which leads setupLeftPanel to grey out the
	 * action button.
	 */
	private AddressDO            m_EndPoint;
	ArrayList<Label>             m_Labels;
	private ManifestUnitOfWorkDO m_O_MUW;
	
	/**
	 * Builds the report without an end point or unit of work, so the left action button is greyed
	 * out.
	 */
	public RouteStatusScreen(MainAnchorPoint anchor, LeftPaneledContainer parentScr)
	{
		m_AnchorPt  = anchor;
		m_ParentScr = parentScr;
		initScreen();
	}
	
	/**
	 * Builds the report with an end point and unit of work; when both are non-null, the left
	 * action button becomes Done.
	 */
	public RouteStatusScreen(MainAnchorPoint anchor, LeftPaneledContainer parentScr, AddressDO endPoint, ManifestUnitOfWorkDO o_muw)
	{
		m_AnchorPt  = anchor;
		m_ParentScr = parentScr;
		m_EndPoint = endPoint;
		m_O_MUW = o_muw;
		initScreen();
	}
	
	/**
	 * Makes a bold, medium-size label with a transparent background and side margins. These are
	 * set on the plain, selected and unselected styles alike, so the label looks the same with or
	 * without focus.
	 */
	private Label    createLabel(String text)
	{
		Label l	= new Label(text);
		Font font = Font.createSystemFontSize(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_MEDIUM);
		l.getStyle().setFont(font, false);
		l.getSelectedStyle().setFont(font, false);
		l.getUnselectedStyle().setFont(font, false);
		l.getStyle().setBgTransparency(0);
		l.getSelectedStyle().setBgTransparency(0);
		l.getUnselectedStyle().setBgTransparency(0);
		l.getStyle().setMargin(0, LABEL_MARGIN, 0, LABEL_MARGIN);
		l.getUnselectedStyle().setMargin(0, LABEL_MARGIN, 0, LABEL_MARGIN);
		l.getSelectedStyle().setMargin(0, LABEL_MARGIN, 0, LABEL_MARGIN);
		return l;
	}
	
	/**
	 * Stacks a raised, centered, padded title label above one label per entry, so entry n sits at
	 * component index n+1. An empty list gives a column with only its title.
	 */
	private Container makeColumn(String title, ArrayList<String> entries)
	{
		Container c = new Container();
		c.setLayout(new BoxLayout(BoxLayout.Y_AXIS));
		Label titleLabel = createLabel(title);
		titleLabel.getStyle().setBorder(Border.createBevelRaised());
		titleLabel.getUnselectedStyle().setBorder(Border.createBevelRaised());
		titleLabel.getSelectedStyle().setBorder(Border.createBevelRaised());
		titleLabel.getStyle().setAlignment(CENTER);
		titleLabel.getUnselectedStyle().setAlignment(CENTER);
		titleLabel.getSelectedStyle().setAlignment(CENTER);
		titleLabel.getStyle().setPadding(2, 2, 2, 2);
		titleLabel.getUnselectedStyle().setPadding(2, 2, 2, 2);
		titleLabel.getSelectedStyle().setPadding(2, 2, 2, 2);
		c.addComponent(titleLabel);
		
		for(String s : entries)
		{
			c.addComponent(createLabel(s));
		}
		
		return c;
	}
	
	private void    displayFareContent()
	{
		ConfigData configData = m_AnchorPt.getConfigData();
		
		m_Tabs = new TabbedPane(BOTTOM);
		m_Tabs.setPreferredH(BaseScreen.getScreenHeight());
		Font font = Font.createSystemFontSize(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_MEDIUM);
		m_Tabs.getStyle().setFont(font, false);
		m_Tabs.getUnselectedStyle().setFont(font, false);
		m_Tabs.getSelectedStyle().setFont(font, false);

		m_FareYWrap      = new Container();
		m_PassengerYWrap = new Container();
		m_FareYWrap.setLayout(new BoxLayout(BoxLayout.Y_AXIS));
		m_FareYWrap.getStyle().setAlignment(CENTER);
		m_FareYWrap.getUnselectedStyle().setAlignment(CENTER);
		m_FareYWrap.getSelectedStyle().setAlignment(CENTER);
		m_FareYWrap.getStyle().setPadding(10, 10, 10, 10);
		m_FareYWrap.getUnselectedStyle().setPadding(10, 10, 10, 10);
		m_FareYWrap.getSelectedStyle().setPadding(10, 10, 10, 10);
		m_FareYWrap.setScrollableY(true);
		
		m_PassengerYWrap.setLayout(new BoxLayout(BoxLayout.Y_AXIS));
		m_PassengerYWrap.getStyle().setAlignment(CENTER);
		m_PassengerYWrap.getUnselectedStyle().setAlignment(CENTER);
		m_PassengerYWrap.getSelectedStyle().setAlignment(CENTER);
		m_PassengerYWrap.getStyle().setPadding(10, 10, 10, 10);
		m_PassengerYWrap.getUnselectedStyle().setPadding(10, 10, 10, 10);
		m_PassengerYWrap.getSelectedStyle().setPadding(10, 10, 10, 10);
		m_PassengerYWrap.setScrollableY(true);		
		
		m_FareXWrap      = new Container();
		m_FareXWrap.setLayout(new FlowLayout(CENTER));
		m_PassengerXWrap = new Container();
		m_PassengerXWrap.setLayout(new FlowLayout(CENTER));
		
		m_FareColumns = new Container[3];
		m_PassengerColumns = new Container[3];
		m_Labels = new ArrayList<Label>();
		
		// The three parallel lists grow in lockstep, one element per row, so the columns line up;
		// the first row is always the overall total.
		PaymentTypeListItem[] items = m_AnchorPt.getConfigData().getPaymentTypeList();
		ArrayList<String>     types     = new ArrayList<String>(items.length+1);
		ArrayList<String>     actuals   = new ArrayList<String>(items.length+1);
		ArrayList<String>     expecteds = new ArrayList<String>(items.length+1);
		types.add(LabelsText.total().toUpperCase());
		// Amounts are held in cents and shown in dollars with two decimals; for example, 12345
		// becomes $123.45 and 0 becomes $0.00.
		actuals.add(String.format("$%3.2f", configData.getTotalActualFare() / 100.0));
		expecteds.add(String.format("$%3.2f", configData.getTotalExpectedFare() / 100.0));
		// Only payment types with a non-zero actual or expected fare get a row
		for(PaymentTypeListItem i : items)
		{
			Double tempActualFare = configData.getActualFareForPItem(i) / 100.0;
			// The expected amount is cut to an int before dividing; for example, 250 gives $2.50.
			Double tempExpectedFare = configData.getExpectedFareForPItem(i).intValue() / 100.0;
			// A type whose actual and expected values are both zero or below is left out of all
			// three lists.
			if(tempActualFare > 0 || tempExpectedFare > 0)
			{
				types.add(i.getTypeString());
				actuals.add(String.format("$%3.2f", tempActualFare));
				expecteds.add(String.format("$%3.2f", tempExpectedFare));	
			}
		}
		
		m_FareColumns[0] = makeColumn(LabelsText.type(), types);
		m_FareColumns[1] = makeColumn(LabelsText.actual(), actuals);
		m_FareColumns[2] = makeColumn(LabelsText.expected(), expecteds);
		
		// Right-align the amounts, skipping the title label at index 0
		for(int i = 1; i < m_FareColumns[2].getComponentCount(); i++)
		{
			// All three fare columns have the same length, so the count taken from column 2 also
			// holds for column 1. Components that do not cast to Label are skipped.
			Label cActual = UsefulTools.as(Label.class, m_FareColumns[1].getComponentAt(i));
			Label cExpected = UsefulTools.as(Label.class, m_FareColumns[2].getComponentAt(i));
			if(cActual != null)
			{
				cActual.getStyle().setAlignment(RIGHT);
				cActual.getUnselectedStyle().setAlignment(RIGHT);
				cActual.getSelectedStyle().setAlignment(RIGHT);
			}
			if(cExpected != null)
			{
				cExpected.getStyle().setAlignment(RIGHT);
				cExpected.getUnselectedStyle().setAlignment(RIGHT);
				cExpected.getSelectedStyle().setAlignment(RIGHT);
			}
		}
		
		ArrayList<String> clientCount    = new ArrayList<String>();
		ArrayList<String> guestCount     = new ArrayList<String>();
		ArrayList<String> attendantCount = new ArrayList<String>();
		// Each passenger column gets a single total, read from the configuration data.
		clientCount.add(Integer.toString(m_AnchorPt.getConfigData().getTotalClientCount()));
		guestCount.add(Integer.toString(m_AnchorPt.getConfigData().getTotalGuestCount()));
		attendantCount.add(Integer.toString(m_AnchorPt.getConfigData().getTotalAttendantCount()));
		
		m_PassengerColumns[0] = makeColumn(LabelsText.clients(), clientCount);
		m_PassengerColumns[1] = makeColumn(LabelsText.guests(), guestCount);
		m_PassengerColumns[2] = makeColumn(LabelsText.attendants(), attendantCount);
		// Index 1 is present in every passenger column, since each list above holds exactly one
		// entry.
		m_PassengerColumns[0].getComponentAt(1).getStyle().setAlignment(CENTER);
		m_PassengerColumns[0].getComponentAt(1).getUnselectedStyle().setAlignment(CENTER);
		m_PassengerColumns[1].getComponentAt(1).getStyle().setAlignment(CENTER);
		m_PassengerColumns[1].getComponentAt(1).getUnselectedStyle().setAlignment(CENTER);
		m_PassengerColumns[2].getComponentAt(1).getStyle().setAlignment(CENTER);
		m_PassengerColumns[2].getComponentAt(1).getUnselectedStyle().setAlignment(CENTER);
		
		for(Container c : m_FareColumns)
		{
			m_FareXWrap.addComponent(c);
		}
		for(Container c : m_PassengerColumns)
		{
			m_PassengerXWrap.addComponent(c);
		}
		
		// Only the fare row gets this extra margin; the passenger row keeps its default.
		m_FareXWrap.getStyle().setMargin(2, 15);
		m_FareXWrap.getUnselectedStyle().setMargin(2, 15);
		m_FareYWrap.addComponent(m_FareXWrap);
		m_PassengerYWrap.addComponent(m_PassengerXWrap);
		
		// The order of addTab sets the tab indices: fare is tab 0 and passenger is tab 1.
		m_Tabs.addTab(LabelsText.farereport(), m_FareYWrap);
		m_Tabs.addTab(LabelsText.passengerreport(), m_PassengerYWrap);
		addComponent(m_Tabs);		
	}

	@Override
	public void initScreen()
	{
		m_ScreenValue = 65536;
		// The left panel is set up before the central content is built; the vertical layout is set
		// last, on a screen that already holds the tab pane.
		setupLeftPanel();
		createCentralPanel();
		
		setLayout(new BoxLayout(BoxLayout.Y_AXIS));		
	}
	
	/**
	 * Returns the end point from the four-argument constructor, or null when the two-argument one
	 * was used.
	 */
	public AddressDO getDDCCEndpoint()
	{
		return m_EndPoint;
	}
	
	public ManifestUnitOfWorkDO getDDCCMUWDO()
	{
		return m_O_MUW;
	}

	@Override
	public void setupLeftPanel()
	{
		// Done is offered only when both the end point and the unit of work are present.
		if(m_EndPoint != null && m_O_MUW != null)
		{
			m_ParentScr.getLeftPanel().getActionBtn().setTextOfButton(ButtonText.done());
			m_ParentScr.getLeftPanel().getActionBtn().setDefaultAttributes();
		}
		else
		{
			m_ParentScr.getLeftPanel().getActionBtn().setGreyedOutBtnAttributes();
		}
		// The navigation button reads Back in both cases, while the extra, up, down and last
		// buttons are greyed out.
		m_ParentScr.getLeftPanel().setScrNavButtonText(ButtonText.back());
		m_ParentScr.getLeftPanel().getExtraBtn().setGreyedOutBtnAttributes();
		m_ParentScr.getLeftPanel().getUpBtn().setGreyedOutBtnAttributes();
		m_ParentScr.getLeftPanel().getDownBtn().setGreyedOutBtnAttributes();
		m_ParentScr.getLeftPanel().getLastBtn().setGreyedOutBtnAttributes();
		// The buttons are set before addPanels and revalidate, so the layout pass sees their final
		// text and state.
		m_ParentScr.addPanels();		
		m_ParentScr.getLeftPanel().revalidate();
	}

	@Override
	public void createCentralPanel()
	{
		displayFareContent();
	}
}

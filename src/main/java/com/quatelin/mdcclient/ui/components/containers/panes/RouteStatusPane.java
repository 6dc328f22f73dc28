package com.quatelin.mdcclient.ui.components.containers.panes;

import com.quatelin.mdcclient.anchor.MainAnchorPoint;
import com.quatelin.mdcclient.framework.listitem.PaymentTypeListItem;
import com.quatelin.mdcclient.lib.objects.AddressDO;
import com.quatelin.mdcclient.lib.objects.ManifestUnitOfWorkDO;
import com.quatelin.mdcclient.lib.resources.ButtonText;
import com.quatelin.mdcclient.lib.resources.LabelsText;
import com.quatelin.mdcclient.lib.utils.UsefulTools;
import com.quatelin.mdcclient.permanentstorage.ConfigData;
import com.quatelin.mdcclient.ui.UIController;
import com.quatelin.mdcclient.ui.components.containers.CentralContainer;
import com.quatelin.mdcclient.ui.components.containers.DisplayContainer;
import com.quatelin.mdcclient.ui.components.containers.LeftContainer;
import com.sun.lwuit.Component;
import com.sun.lwuit.Container;
import com.sun.lwuit.Font;
import com.sun.lwuit.Label;
import com.sun.lwuit.TabbedPane;
import com.sun.lwuit.events.ActionEvent;
import com.sun.lwuit.layouts.BoxLayout;
import com.sun.lwuit.layouts.FlowLayout;
import com.sun.lwuit.plaf.Border;

import java.util.ArrayList;

/**
 * A LeftButtonPane describing the route status with fare reports and passenger reports.
 * @see Pane
 */
public class RouteStatusPane extends LeftButtonPane{
	/**
	 * The endpoint being left, passed on to the departure pane.
	 */
	private AddressDO				m_Endpoint;
	/**
	 * The manifest leaving... this can be null.
	 */
	private ManifestUnitOfWorkDO	m_MUW;
	/**
	 * The screen we end up with after leaving this screen, can be null.
	 */
	private DisplayContainer		m_NextScreen;
	
	/**
	 * Full constructor, initialize our members and the pane itself.
	 * @param muw the manifest leaving, or null.
	 * @param endpoint the endpoint being left, or null.
	 */
	public RouteStatusPane(ManifestUnitOfWorkDO muw, AddressDO endpoint){
		super(false);
		setPaneType(26);
		m_MUW = muw;
		m_Endpoint = endpoint;
		// The left container's build reads m_MUW and m_Endpoint, so both are assigned before the
		// containers are installed.
		setCentralContainer(new RouteStatusCentralContainer());
		setLeftContainer(new RouteStatusLeftContainer());
		setActionListener(this);
	}
	
	/**
	 * The next button goes to the departure pane, the back button to the manifest history.
	 */
	public void actionPerformed(ActionEvent event) {
		// These are two independent checks. For any other source, m_NextScreen keeps its previous
		// value (null at first), and dismiss() still runs for every event.
		if(event.getSource().equals(getLeftContainer().getButton0())){
			// Button 0 only gets text when both the manifest and the endpoint are non-null, but
			// the values are passed on as they stand.
			m_NextScreen = new DeparturePane(m_MUW, m_Endpoint);
		}
		if(event.getSource().equals(getLeftContainer().getButton4())){
			m_NextScreen = new ManifestHistoryPane();
		}
		dismiss();		
	}
	
	/**
	 * The next screen taken when dismissed.
	 */
	public DisplayContainer onDismiss(){
		return m_NextScreen;
	}
	
	public String getTitle() {
		return "Route Status";
	}
	
	/**
	 * The central container, builds and displays our tabs.
	 * @see CentralContainer
	 */
	public class RouteStatusCentralContainer extends CentralContainer{
		/**
		 * Left and right margins for the labels.
		 */
		private static final int LABEL_MARGIN = 5;
		
		/**
		 * Our two tabs, one for fare and one for passenger.
		 */
		private TabbedPane 		m_Tabs;
		/**
		 * The container holding fare columns.
		 */
		private Container 		m_FareXWrap;
		/**
		 * The container holding fare container, for scrollability.
		 */
		private Container		m_FareYWrap;
		/**
		 * The container holding passenger columns.
		 */
		private Container		m_PassengerXWrap;
		/**
		 * The container holding passenger container, for scrollability.
		 */
		private Container		m_PassengerYWrap;
		
		/**
		 * The fare columns - type, 'actual', 'expected'.
		 */
		private Container[] 	m_FareColumns;
		/**
		 * The passenger columns - client, guest, attendant.
		 */
		private Container[] 	m_PassengerColumns;
		ArrayList<Label>		m_Labels;
		
		/**
		 * Builds the tabs and adds them to the central container.
		 */
		public void build() {
			//build the tabs
			displayFareContent();
			//add em to central container
			addComponent(m_Tabs);
		}
		
		/**
		 * Creates a label, just a helper for below. labels made here are margined so they have space before and after them.
		 * @param text_ the text to display in the label.
		 * @return the created label.
		 */
		private Label createLabel(String text_){
			Label ret = new Label(text_);
			Font bigMonoFont = Font.createSystemFontScaled(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_MEDIUM);
			ret.getStyle().setFont(bigMonoFont, false);
			ret.getSelectedStyle().setFont(bigMonoFont, false);
			ret.getUnselectedStyle().setFont(bigMonoFont, false);
			// Each label gets LABEL_MARGIN (5) on its left and right sides in all three styles, so
			// it looks the same in every state.
			ret.getStyle().setMargin(0, LABEL_MARGIN, 0, LABEL_MARGIN);
			ret.getUnselectedStyle().setMargin(0, LABEL_MARGIN, 0, LABEL_MARGIN);
			ret.getSelectedStyle().setMargin(0, LABEL_MARGIN, 0, LABEL_MARGIN);
			return ret;
		}
		
		/**
		 * Makes one of our matrix columns, which is like a table but not as nice. basically built off of a vertical box layout.
		 * @param header the column header
		 * @param contents a list of values to share under the header.
		 * @return the constructed container holding them all.
		 */
		private Container makeColumn(String header, ArrayList<String> contents){
			Container cont = new Container();
			cont.setLayout(new BoxLayout(BoxLayout.Y_AXIS));
			
			Label heading = createLabel(header);
			// The header label is bevelled, centered and padded 2 on each side in all three
			// styles, so it stands apart from the body labels.
			heading.getStyle().setBorder(Border.createBevelRaised());
			heading.getUnselectedStyle().setBorder(Border.createBevelRaised());
			heading.getSelectedStyle().setBorder(Border.createBevelRaised());
			heading.getStyle().setAlignment(Component.CENTER);
			heading.getUnselectedStyle().setAlignment(Component.CENTER);
			heading.getSelectedStyle().setAlignment(Component.CENTER);
			heading.getStyle().setPadding(2, 2, 2, 2);
			heading.getUnselectedStyle().setPadding(2, 2, 2, 2);
			heading.getSelectedStyle().setPadding(2, 2, 2, 2);
			cont.addComponent(heading);
			// An empty list gives a column holding only the header, so index 0 is always the
			// header.
			for(String body : contents){
				cont.addComponent(createLabel(body));
			}
			
			return cont;
		}
		
		/**
		 * Sets up the content for the fare and passenger tabs, two matrices and the labels within them.
		 */
		private void displayFareContent() {
			ConfigData configData = MainAnchorPoint.getAnchor().getConfigData();
			m_Tabs = new TabbedPane(Component.BOTTOM);
			// The tabs sit at the bottom and take the left-container height for the non-fullscreen
			// layout.
			m_Tabs.setPreferredH(UIController.ScreenSize.getLeftContainerHeight(false));
			Font bigMonoFont = Font.createSystemFontScaled(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_MEDIUM);
			m_Tabs.getStyle().setFont(bigMonoFont, false);
			m_Tabs.getUnselectedStyle().setFont(bigMonoFont, false);
			m_Tabs.getSelectedStyle().setFont(bigMonoFont, false);
			
			//vertical y axis to wrap the x wrap
			this.m_FareYWrap = new Container();
			this.m_PassengerYWrap = new Container();
			
			//farereport
			m_FareYWrap.setLayout(new BoxLayout(BoxLayout.Y_AXIS));
			m_FareYWrap.getStyle().setAlignment(Component.CENTER);
			m_FareYWrap.getUnselectedStyle().setAlignment(Component.CENTER);
			m_FareYWrap.getSelectedStyle().setAlignment(Component.CENTER);
			m_FareYWrap.getStyle().setPadding(10, 10, 10, 10);
			m_FareYWrap.getUnselectedStyle().setPadding(10, 10, 10, 10);
			m_FareYWrap.getSelectedStyle().setPadding(10, 10, 10, 10);
			m_FareYWrap.setScrollableY(true);
			
			//passengerreport
			m_PassengerYWrap.setLayout(new BoxLayout(BoxLayout.Y_AXIS));
			m_PassengerYWrap.getStyle().setAlignment(Component.CENTER);
			m_PassengerYWrap.getUnselectedStyle().setAlignment(Component.CENTER);
			m_PassengerYWrap.getSelectedStyle().setAlignment(Component.CENTER);
			m_PassengerYWrap.getStyle().setPadding(10, 10, 10, 10);
			m_PassengerYWrap.getUnselectedStyle().setPadding(10, 10, 10, 10);
			m_PassengerYWrap.getSelectedStyle().setPadding(10, 10, 10, 10);
			m_PassengerYWrap.setScrollableY(true);
			
			//our overall figure status
			m_FareXWrap = new Container();
			m_FareXWrap.setLayout(new FlowLayout(Component.CENTER));
			m_PassengerXWrap = new Container();
			m_PassengerXWrap.setLayout(new FlowLayout(Component.CENTER));

			m_FareColumns = new Container[3];
			m_PassengerColumns = new Container[3];
			
			m_Labels = new ArrayList<Label>();

			//line 1: the headers
			PaymentTypeListItem[] ptItems = MainAnchorPoint.getAnchor().getConfigData().getPaymentTypeList();
			// The capacity is one row per payment type plus the leading total row.
			ArrayList<String> fareTypes = new ArrayList<String>(ptItems.length + 1);
			ArrayList<String> actuals = new ArrayList<String>(ptItems.length + 1);
			ArrayList<String> expecteds = new ArrayList<String>(ptItems.length + 1);
			
			//first line
			//total string
			fareTypes.add(LabelsText.total().toUpperCase());
			//totals
			actuals.add(String.format("$%3.2f",(double)configData.getTotalActualFare() / 100d));
			expecteds.add(String.format("$%3.2f",(double)configData.getTotalExpectedFare() / 100d));
			
			//then a line for each payment type that has produced either an actual or expected amount over zero
			for(PaymentTypeListItem pitem : ptItems){
				Double actualAmount =  (double)configData.getActualFareForPItem(pitem) / 100d;
				// Only the int value of the expected fare is used, so any part below a whole cent
				// is dropped before dividing.
				Double expectedAmount = (double)configData.getExpectedFareForPItem(pitem).intValue() / 100d;
				// Rows where both amounts are zero or below are skipped, while the total row is
				// always kept. The three lists are appended together, so index i refers to the
				// same payment type in each column.
				if(actualAmount > 0 || expectedAmount > 0){
					//the header of the line
					fareTypes.add(pitem.getTypeString());
					//then the amounts
					actuals.add(String.format("$%3.2f", actualAmount));
					expecteds.add(String.format("$%3.2f", expectedAmount));
				}
			}
			
			//create the fare columns
			this.m_FareColumns[0] = makeColumn(LabelsText.type(), fareTypes);
			this.m_FareColumns[1] = makeColumn(LabelsText.actual(), actuals);
			this.m_FareColumns[2] = makeColumn(LabelsText.expected(), expecteds);
			
			//right justify the second and third columns
			for(int i = 1; i < this.m_FareColumns[2].getComponentCount(); i++){
				Label actual =  UsefulTools.as(Label.class, this.m_FareColumns[1].getComponentAt(i));
				Label exp = UsefulTools.as(Label.class, this.m_FareColumns[2].getComponentAt(i));
				if(actual != null){
					actual.getStyle().setAlignment(Component.RIGHT);
					actual.getUnselectedStyle().setAlignment(Component.RIGHT);
					actual.getSelectedStyle().setAlignment(Component.RIGHT);
				}
				if(exp != null){
					exp.getStyle().setAlignment(Component.RIGHT);
					exp.getUnselectedStyle().setAlignment(Component.RIGHT);
					exp.getSelectedStyle().setAlignment(Component.RIGHT);
				}
			}
			
			//passenger report
			ArrayList<String> clients = new ArrayList<String>();
			ArrayList<String> guests = new ArrayList<String>();
			ArrayList<String> attendants = new ArrayList<String>();
			clients.add(Integer.toString(MainAnchorPoint.getAnchor().getConfigData().getTotalClientCount()));
			guests.add(Integer.toString(MainAnchorPoint.getAnchor().getConfigData().getTotalGuestCount()));
			attendants.add(Integer.toString(MainAnchorPoint.getAnchor().getConfigData().getTotalAttendantCount()));
			
			//create the passenger columns
			this.m_PassengerColumns[0] = makeColumn(LabelsText.clients(), clients);
			this.m_PassengerColumns[1] = makeColumn(LabelsText.guests(), guests);
			this.m_PassengerColumns[2] = makeColumn(LabelsText.attendants(), attendants);
			
			//center the count columns
			this.m_PassengerColumns[0].getComponentAt(1).getStyle().setAlignment(Component.CENTER);
			this.m_PassengerColumns[0].getComponentAt(1).getUnselectedStyle().setAlignment(Component.CENTER);
			this.m_PassengerColumns[1].getComponentAt(1).getStyle().setAlignment(Component.CENTER);
			this.m_PassengerColumns[1].getComponentAt(1).getUnselectedStyle().setAlignment(Component.CENTER);
			this.m_PassengerColumns[2].getComponentAt(1).getStyle().setAlignment(Component.CENTER);
			this.m_PassengerColumns[2].getComponentAt(1).getUnselectedStyle().setAlignment(Component.CENTER);
			
			//add cols to their Xwrap
			for(Container col : m_FareColumns){
				m_FareXWrap.addComponent(col);
			}
			for(Container colP : m_PassengerColumns){
				m_PassengerXWrap.addComponent(colP);
			}
			
			//lastly add the xwraps to the ywraps
			m_FareXWrap.getStyle().setMargin(Component.BOTTOM, 15);
			m_FareXWrap.getUnselectedStyle().setMargin(Component.BOTTOM, 15);
			m_FareYWrap.addComponent(m_FareXWrap);
			m_PassengerYWrap.addComponent(m_PassengerXWrap);

			//lastly add the ywraps to the tabs
			this.m_Tabs.addTab(LabelsText.farereport(),m_FareYWrap);
			this.m_Tabs.addTab(LabelsText.passengerreport(), m_PassengerYWrap);
		}
	}
	
	/**
	 * The left container, with the Next and Back buttons.
	 * @see LeftContainer
	 */
	public class RouteStatusLeftContainer extends LeftContainer{
		/**
		 * Builds the buttons, rebuilds them.
		 */
		public void build() {
			// The buttons are reset before any are set up, so Next stays unset unless the
			// condition below holds.
			resetButtons();
			//resets, enables, shows the next and back buttons
			if(m_MUW != null && m_Endpoint != null){
				// Next is only offered when both the manifest and the endpoint are known. Back is
				// always offered.
				RouteStatusPane.this.getLeftContainer().setButton0Text(ButtonText.next());
				RouteStatusPane.this.getLeftContainer().getButton0().setDefaultAttributes();
			}
			RouteStatusPane.this.getLeftContainer().setButton4Text(ButtonText.back());
			RouteStatusPane.this.getLeftContainer().getButton4().setDefaultAttributes();
		}
	}
}

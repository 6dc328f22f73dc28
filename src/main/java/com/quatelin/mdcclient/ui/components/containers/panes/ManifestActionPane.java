/*
 * Builds a screen where the user picks one action (arrive, depart or perform) for a manifest end
 * point and its nearby end points, then carries it out when execute is pressed. The central
 * container's build fills m_Nearby with the end point and then the nearby addresses from
 * ManifestTable. It also adds one radio button per action and one selectable container per
 * address, so m_Containers stays parallel to m_Nearby. On execute, getArrivalSelections drops
 * unselected addresses, and either a group notification is sent or legacyAction runs per address
 * to set m_NextScreen. onDismiss hands that screen out once.
 */
package com.quatelin.mdcclient.ui.components.containers.panes;

import android.util.Log;

import com.quatelin.mdcclient.anchor.MainAnchorPoint;
import com.quatelin.mdcclient.debug.RMLogger;
import com.quatelin.mdcclient.lib.objects.AddressDO;
import com.quatelin.mdcclient.lib.objects.MUW_RecordManager;
import com.quatelin.mdcclient.lib.objects.ManifestUnitOfWorkDO;
import com.quatelin.mdcclient.lib.objects.ManifestActionHandler;
import com.quatelin.mdcclient.lib.resources.AlertsText;
import com.quatelin.mdcclient.lib.resources.ButtonText;
import com.quatelin.mdcclient.lib.resources.StringsText;
import com.quatelin.mdcclient.lib.utils.UsefulTools;
import com.quatelin.mdcclient.protocol.sections.ManifestUnitOfWorkEvent;
import com.quatelin.mdcclient.ui.ManifestTable;
import com.quatelin.mdcclient.ui.TabScreen;
import com.quatelin.mdcclient.ui.UIController;
import com.quatelin.mdcclient.ui.components.buttons.MediumRadioButton;
import com.quatelin.mdcclient.ui.components.containers.CentralContainer;
import com.quatelin.mdcclient.ui.components.containers.DisplayContainer;
import com.quatelin.mdcclient.ui.components.containers.LeftContainer;
import com.quatelin.mdcclient.ui.components.containers.SelectableEndPointStopContainer;
import com.quatelin.mdcclient.ui.components.labels.MediumLabel;
import com.sun.lwuit.ButtonGroup;
import com.sun.lwuit.Container;
import com.sun.lwuit.events.ActionEvent;
import com.sun.lwuit.layouts.BoxLayout;

import java.util.ArrayList;
import java.util.Vector;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Displays actions to be taken on end points of manifest(arrive,perform,depart etc.)
 *
 */
public class ManifestActionPane extends LeftButtonPane {
	/**
	 * Screen to show after this pane closes. legacyAction or the back button set it, and onDismiss
	 * returns and clears it.
	 */
	private DisplayContainer m_NextScreen;
	private AddressDO m_EndPoint;
	private ManifestUnitOfWorkDO m_MUW;
	/**
	 * Labels of the offered actions, one radio button each. legacyAction compares the selected
	 * button's text against the same ButtonText strings.
	 */
	private String[] m_MUW_Actions;
	/**
	 * Holds only the last radio button created, since build overwrites it on each loop pass.
	 */
	private MediumRadioButton m_RadioButton;
	private MediumLabel m_StopActionDescription;
	private ButtonGroup m_ButtonGroup;
	/**
	 * Kept parallel to m_Containers: build adds the end point first, then the nearby addresses,
	 * and makes one container per entry in that order. Copy-on-write iterators walk a snapshot, so
	 * getArrivalSelections can remove entries while looping.
	 */
	private CopyOnWriteArrayList<AddressDO> m_Nearby = new CopyOnWriteArrayList<AddressDO>();  //nearby pickups
	private CopyOnWriteArrayList<SelectableEndPointStopContainer> m_Containers = new CopyOnWriteArrayList<SelectableEndPointStopContainer>(); //Used to hold selectable nearby pickups
	
    /**
     * Execute sits on button 0 and back on button 4. actionPerformed tells them apart by comparing
     * the event source with these two buttons.
     */
    public class ManifestActionLeftContainer extends LeftContainer{
		@Override
		public void build() {
			resetButtons();
			getButton0().setText(ButtonText.execute());
			getButton0().setDefaultAttributes();
			getButton4().setText(ButtonText.back());
			getButton4().setDefaultAttributes();
		}
	}

	/**
	 * Builds the label, action radio buttons and address selectors. The lists are shared with the
	 * outer pane and rebuilt on every build.
	 */
	public class ManifestActionCentralContainer extends CentralContainer{
		@Override
		public void build() {
			// Clearing first keeps a rebuild from adding the same addresses twice.
			if ( m_Nearby != null && !m_Nearby.isEmpty() ) {m_Nearby.clear();}
			if ( m_Containers != null && !m_Containers.isEmpty() ) {m_Containers.clear();}
			
			// Starts empty and stays empty when both the address line and the common name are
			// empty, as none of the branches below then match.
			m_StopActionDescription = new MediumLabel("", 1);
			m_StopActionDescription.setFocusable(true);
			
			//add self and associated Addresses
			Vector<AddressDO> associatedPickups = ManifestTable.getInstance().getNearbyEndPoints(m_EndPoint, m_MUW);
			if (m_EndPoint.isPickup()) {
				//if we can't find addresses then log to console
				if (associatedPickups.size() < 1) {
					RMLogger.getInstance().i(this,"There are no addresses near by. ");
				}
			} else {
				RMLogger.getInstance().i(this,"End point/stop is not pickup so need need to find nearby addresses. ");
			}
			// The end point itself is always at index 0, ahead of the nearby addresses.
			m_Nearby.add(m_EndPoint);
			for(AddressDO ado:associatedPickups){m_Nearby.add(ado);}
			
			RMLogger.getInstance().f(this,"this created");
			m_ButtonGroup = new ButtonGroup();
			addComponent(m_StopActionDescription);
			RMLogger.getInstance().f(this,"m_StopActionDescription added");
			// The address line wins whenever it is present, and the common name is used only when
			// the address line is empty. For example, an empty address line with common name
			// "Depot" shows "Depot".
			if( m_EndPoint.getAddrLine1().length() > 0 && m_EndPoint.getCommonName().length() <= 0 ) {
				m_StopActionDescription.setText(m_EndPoint.getAddrLine1());
			} else if( m_EndPoint.getCommonName().length() > 0 && m_EndPoint.getAddrLine1().length() <= 0 ) {
				m_StopActionDescription.setText(m_EndPoint.getCommonName());
			} else if( m_EndPoint.getCommonName().length() > 0 && m_EndPoint.getAddrLine1().length() > 0 ) {
				m_StopActionDescription.setText(m_EndPoint.getAddrLine1());
			}
			
				
			RMLogger.getInstance().f(this,"m_StopActionDescription text set");
			// With a non-null m_MUW whose isMUWNoPart1 is true, actions are chosen from m_MUW.
			// Otherwise the record is fetched from MUW_RecordManager by the end point's key.
			if(m_MUW != null && m_MUW.isMUWNoPart1()) {
				if (m_MUW == null){
					if ((RMLogger.getInstance().getLogFlags() & RMLogger.DEBUG_CAT_ERROR) != 0) {
						RMLogger.getInstance().log(this, "Cannot determine if we should provide single button perform; missing MUW key " + m_EndPoint.getMUWkey()+ "muwID: " + m_EndPoint.getMUWID(), RMLogger.DEBUG_CAT_ERROR);
					}
					UIController.getInstance().showException(AlertsText.error(), String.format(StringsText.missingMUWID(), m_EndPoint.getMUWID()));
					return;
				} else if (m_MUW.isSingleButtonPerform()) {					
    				m_MUW_Actions = new String[]{ButtonText.perform()};
    			} else if (m_EndPoint.getStatus() == 1){
    				m_MUW_Actions = m_EndPoint.isPickup() ? new String[]{ButtonText.depart()}  : new String[]{ButtonText.depart()};
    			} else {
    				m_MUW_Actions = new String[]{ButtonText.arrive()};
    			}
				for(int i=0; i<m_MUW_Actions.length; i++) {					
					m_RadioButton = new MediumRadioButton(m_MUW_Actions[i]);
					m_ButtonGroup.add(m_RadioButton);
					addComponent( m_RadioButton);
				}
				// Preselecting the first button gives execute a selection; legacyAction returns
				// early when the selected index is below 0.
				if( m_ButtonGroup.getButtonCount() > 0 ) {
					m_ButtonGroup.setSelected(0);
				}
			} 
        	else {
				// If no record is found, an error is shown and build returns before any address
				// selectors are added.
				ManifestUnitOfWorkDO muw = MUW_RecordManager.getInstance().getMUW(m_EndPoint.getMUWkey());
				if( muw == null ) {
					RMLogger.getInstance().e(this,"Cannot determine if we should provide single button perform; missing MUW " + m_EndPoint.getMUWkey() + "."); 
					UIController.getInstance().showException(AlertsText.error(), String.format(StringsText.missingMUWID(), m_EndPoint.getMUWID() ) );
					return;
				} else if( muw.isSingleButtonPerform() ) {
					m_MUW_Actions = new String[]{ButtonText.perform()};
				} else if ( m_EndPoint.getStatus() == 1 ) {
					m_MUW_Actions = m_EndPoint.isPickup() ? new String[]{ButtonText.depart()} : new String[]{ButtonText.depart()};
				} else {
					m_MUW_Actions = new String[]{ButtonText.arrive()};
				}
				for(int i=0; i<m_MUW_Actions.length; i++) {					
					m_RadioButton = new MediumRadioButton(m_MUW_Actions[i]);
					m_ButtonGroup.add(m_RadioButton);
					addComponent( m_RadioButton);
				}
				if( m_ButtonGroup.getButtonCount() > 0 ) {
					m_ButtonGroup.setSelected(0);
				}
			}
			
			// Vertical scrolling column holding one selector per address.
			Container sendContainersHere = new Container(new BoxLayout( BoxLayout.Y_AXIS ));
			sendContainersHere.setScrollableY(true);
			for(AddressDO ado:m_Nearby){
				SelectableEndPointStopContainer container;
				// The third constructor argument is true only when there is more than the end
				// point itself to choose from.
				if (m_Nearby.size() > 1) {
					container = new SelectableEndPointStopContainer(ado, true, true);
				} else {
					container = new SelectableEndPointStopContainer(ado, true, false);
				}
				m_Containers.add(container);
				sendContainersHere.addComponent(container);
			}
			addComponent(sendContainersHere);
			
			
		}
		
	}
	
	
	/**
	 * Rejects a null MUW or end point by logging and throwing IllegalStateException. The
	 * containers are only attached here; their build runs later.
	 */
	public ManifestActionPane(ManifestUnitOfWorkDO aMUW, AddressDO aEndPoint ) {
		super(false);
		setPaneType(PANETYPE_MANIFEST_ACTION_PANE);
		if(aMUW == null || aEndPoint == null) {
			if ((RMLogger.getInstance().getLogFlags() & RMLogger.DEBUG_CAT_ERROR) != 0) { RMLogger.getInstance().log(ManifestActionPane.class, "can't get instance with invalid data.", RMLogger.DEBUG_CAT_ERROR); }
			throw new IllegalStateException("can't get instance with invalid data.");
		}

		m_MUW = aMUW; 
		m_EndPoint = aEndPoint;
		setLeftContainer(new ManifestActionLeftContainer());
		setCentralContainer(new ManifestActionCentralContainer());
	}
	
	/**
	 * Get list of all ado's that should have "arrived" called on them through a notify from selection on the arrive action pane.
	 * @return	AddressDO's to be called with the "arrived" desire.
	 */
	public CopyOnWriteArrayList<AddressDO> getArrivalSelections() {
		// With HHV enabled, m_Nearby is refilled from a fresh nearby lookup, end point first,
		// before the unselected entries are removed.
		if (MainAnchorPoint.getAnchor().getConfigData().isHHVEnabled()) {
			m_Nearby.clear();
			Vector<AddressDO> associatedPickups = ManifestTable.getInstance().getNearbyEndPoints(m_EndPoint, m_MUW);
			m_Nearby.add(m_EndPoint);
			for(AddressDO ado:associatedPickups){m_Nearby.add(ado);}
		}
		// Each unselected container is removed together with the m_Nearby entry at that
		// container's current index, so both lists shrink in step. For example, with three
		// addresses and the second unselected, index 1 is removed from both, and the third moves
		// to index 1 in both. The loop walks a snapshot of m_Containers.
		for (SelectableEndPointStopContainer cont : m_Containers) {
			if (!cont.isSelected()) {
				m_Nearby.remove(m_Containers.indexOf(cont));
				m_Containers.remove(cont);
			}
		}
		
		// Returns the live field rather than a copy. A second call works on the already trimmed
		// lists.
		return m_Nearby;
	}
	
	/**
	 * Sets m_NextScreen for one address. The MUW-without-part-1 path builds a depart screen, and
	 * the other path dispatches on the selected radio button's text.
	 */
	private void legacyAction(ManifestUnitOfWorkDO muw, AddressDO ado) {
		if(muw != null && muw.isMUWNoPart1()) {
			if ((RMLogger.getInstance().getLogFlags() & RMLogger.DEBUG_CAT_FLOW) != 0) { RMLogger.getInstance().log(this,"Executing FixedRoute MUW", RMLogger.DEBUG_CAT_FLOW);}
			
			if ((RMLogger.getInstance().getLogFlags() & RMLogger.DEBUG_CAT_FLOW) != 0) { RMLogger.getInstance().log(this, "Processing Depart Action on endpointType=" + ado.getEndPointType() + ".", RMLogger.DEBUG_CAT_FLOW); }
			// A new ManifestUnitOfWorkDO is built from the record looked up by this address's key,
			// and the depart event kind is set on that object.
			ManifestUnitOfWorkDO mowd_temp = MUW_RecordManager.getInstance().getMUW(ado.getMUWkey());
			mowd_temp = new ManifestUnitOfWorkDO(MainAnchorPoint.getAnchor(), mowd_temp);
			// Without a logon response, m_NextScreen is left unchanged.
			if (MainAnchorPoint.getAnchor().getConfigData().getLogonResponse() == null) {
				if ((RMLogger.getInstance().getLogFlags() & RMLogger.DEBUG_CAT_ERROR) != 0) { RMLogger.getInstance().log(this, "Error while processing Depart - logonResponseInfo is null; configData has not been initialized." , RMLogger.DEBUG_CAT_ERROR); }
				return;
			} else if( !ado.isEndPointType(0) ){
				if(((RMLogger.getInstance().getLogFlags() & RMLogger.DEBUG_CAT_FLOW) != 0)) {
					RMLogger.getInstance().log(this,"Processing Part 2 of MUW - when MUW only has  part 2", RMLogger.DEBUG_CAT_FLOW);
				}
				// Departure prompts, when present, lead to a PromptPane. Otherwise a DeparturePane
				// is shown directly.
				String departPrompts = mowd_temp.getDropOffDepartPromptsString();
				if (departPrompts != null && departPrompts.length() >= 1) {
					if (((RMLogger.getInstance().getLogFlags() & RMLogger.DEBUG_CAT_INFO) != 0)) {
						RMLogger.getInstance().log(this,"Fare prompts are about to be displayed from manifestActionScrExecutePressed", RMLogger.DEBUG_CAT_INFO);
					}
	            	mowd_temp.setEventKind(ManifestUnitOfWorkEvent.EVENT_KIND_DEPART);
	            	m_NextScreen = new PromptPane( mowd_temp, mowd_temp.getDropOffDepartPromptsString(), ado);
					return;
				} else {
	            	if (((RMLogger.getInstance().getLogFlags() & RMLogger.DEBUG_CAT_INFO) != 0)) {
						RMLogger.getInstance().log(this,"No prompts to display", RMLogger.DEBUG_CAT_INFO);
					}
	        		mowd_temp.setEventKind(ManifestUnitOfWorkEvent.EVENT_KIND_DEPART);
	        		m_NextScreen = new DeparturePane(mowd_temp, ado );
					return;
				}
			} else {
				// An end point of type 0 only logs an error and leaves m_NextScreen unchanged.
				if ((RMLogger.getInstance().getLogFlags() & RMLogger.DEBUG_CAT_ERROR) != 0) { RMLogger.getInstance().log(this, "something horribly went wrong!! Processing a PickUp End Point in an MUW that should not not have part 1", RMLogger.DEBUG_CAT_ERROR); }
			}
			
		} else {
			// Each branch compares the selected button's text with a ButtonText string and asks
			// ManifestActionHandler for the next screen.
			if ((RMLogger.getInstance().getLogFlags() & RMLogger.DEBUG_CAT_FLOW) != 0) { RMLogger.getInstance().log(this, "execturePressed - group.getSelectedIndex() : " + m_ButtonGroup.getSelectedIndex() + " group.getButtonCount() :" + m_ButtonGroup.getButtonCount(), RMLogger.DEBUG_CAT_FLOW); }
			if(m_ButtonGroup.getSelectedIndex() < 0) { return; }
			if ((RMLogger.getInstance().getLogFlags() & RMLogger.DEBUG_CAT_FLOW) != 0) { RMLogger.getInstance().log(this, "execturePressed - group.getRadioButton(group.getSelectedIndex()).getText(): " + m_ButtonGroup.getRadioButton(m_ButtonGroup.getSelectedIndex()).getText(), RMLogger.DEBUG_CAT_FLOW); }
			if( m_ButtonGroup.getRadioButton(m_ButtonGroup.getSelectedIndex()).getText().equals(ButtonText.arrive())){
				if ((RMLogger.getInstance().getLogFlags() & RMLogger.DEBUG_CAT_FLOW) != 0) { RMLogger.getInstance().log(this, "Processing Arrive Action on endpointType=" + ado.getEndPointType() + ".", RMLogger.DEBUG_CAT_FLOW); }
				m_NextScreen = ManifestActionHandler.doArrive(ado, MUW_RecordManager.getInstance().getMUW(ado.getMUWkey()));
				return;
			} else if( m_ButtonGroup.getRadioButton(m_ButtonGroup.getSelectedIndex()).getText().equals(ButtonText.noShow()) ) {
				if ((RMLogger.getInstance().getLogFlags() & RMLogger.DEBUG_CAT_FLOW) != 0) { RMLogger.getInstance().log(this, "Processing No Show Action on endpointType=" + ado.getEndPointType() + ".", RMLogger.DEBUG_CAT_FLOW); }
				m_NextScreen = ManifestActionHandler.doNoShow(ado, MUW_RecordManager.getInstance().getMUW(ado.getMUWkey()) );
				return;
			} else if( m_ButtonGroup.getRadioButton(m_ButtonGroup.getSelectedIndex()).getText().equals(ButtonText.cancel()) ) { 
				if ((RMLogger.getInstance().getLogFlags() & RMLogger.DEBUG_CAT_FLOW) != 0) { RMLogger.getInstance().log(this, "Cancelling No Show Action on endpointType=" + ado.getEndPointType() + ".", RMLogger.DEBUG_CAT_FLOW); }
				// The cancel request is keyed by the string form of the address's MUW key. This
				// branch does not return, so the depart and perform checks below still run.
				MainAnchorPoint.getAnchor().cancelRequest(String.valueOf(ado.getMUWkey()));
			}
			if( m_ButtonGroup.getRadioButton(m_ButtonGroup.getSelectedIndex()).getText().equals(ButtonText.depart())) {
				if ((RMLogger.getInstance().getLogFlags() & RMLogger.DEBUG_CAT_FLOW) != 0) { RMLogger.getInstance().log(this, "Processing Depart Action on endpointType=" + ado.getEndPointType() + ".", RMLogger.DEBUG_CAT_FLOW); }
				m_NextScreen = ManifestActionHandler.doDepart(ado, MUW_RecordManager.getInstance().getMUW(ado.getMUWkey()) );
				return;
			} else if( m_ButtonGroup.getRadioButton(m_ButtonGroup.getSelectedIndex()).getText().equals(ButtonText.perform())) {
				if ((RMLogger.getInstance().getLogFlags() & RMLogger.DEBUG_CAT_FLOW) != 0) { RMLogger.getInstance().log(this, "Processing Perform Action on endpointType=" + ado.getEndPointType() + ".", RMLogger.DEBUG_CAT_FLOW); }
				m_NextScreen = ManifestActionHandler.doPerform(ado, MUW_RecordManager.getInstance().getMUW(ado.getMUWkey()));
			}
		}
	}
	
	@Override
	public String getTitle() {
        return "Manifest Action";
    }

	@Override
	public DisplayContainer onDismiss() {
		// One-shot handoff: a second call returns null until m_NextScreen is set again.
		DisplayContainer nextScreen = m_NextScreen;
		m_NextScreen = null;
		return nextScreen;
	}

	@Override
	public void actionPerformed(ActionEvent event) {
		if(event.getSource().equals(getLeftContainer().getButton0())){
			//Do your action
			if(MainAnchorPoint.getAnchor().getConfigData().isHHVEnabled() && m_EndPoint.isPickup()) {
				ArrayList<AddressDO> selectedPickups = new ArrayList<AddressDO>();
				
				// Only pickups among the selected addresses are passed on to the record manager.
				for (AddressDO ado : getArrivalSelections()) {
					if (ado.isPickup()) {
						selectedPickups.add(ado);
					}
				}
				MUW_RecordManager.getInstance().setNearbyEndpoints(selectedPickups);
				try {
					// Failures are written to the Android log and not rethrown, so dismiss below
					// still runs.
					MainAnchorPoint.getAnchor().notifyDemandRmpay(257);
				} catch (Exception e) {
					Log.e("NotifyOthers", "notifyDemandRmpay for group arrive failed to implement: " + UsefulTools.getExceptionStackTrace(e));
				}
			} else {//legacy
				// Each call overwrites m_NextScreen, so after the loop it holds the result for the
				// last selected address that produced one.
				for (AddressDO ado : getArrivalSelections()) {
					// The MUW passed in is looked up by the end point's key for every address,
					// while legacyAction's own lookups use each address's key.
					legacyAction(MUW_RecordManager.getInstance().getMUW(m_EndPoint.getMUWkey()), ado);	
				}
			}
			
		}
		
		if(event.getSource().equals(getLeftContainer().getButton4())){
			// Back returns to the What's Next pane when that tab is current, and otherwise to the
			// manifest pane.
			if (TabScreen.getInstance().isCurrentTabWhatsNext()) {
        		m_NextScreen = WhatsNextPane.getInstance();
            } else {
            	m_NextScreen = ManifestPane.getInstance();
            }
		}
		// Runs for every event, including sources other than the two buttons, and then
		// m_NextScreen may still be null.
		dismiss();
	}
	
}

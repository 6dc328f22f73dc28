/*
 * Lets the user choose a payment type for a manifest unit of work at an endpoint. The central
 * container shows one radio button per configured payment type and preselects the one matching the
 * unit's stored type. The left column offers select and cancel, plus defer for pickups when fare
 * deferral is allowed. Select and cancel both dismiss the pane. onDismiss then returns either the
 * cancel target held in m_NextScreen or, after select, a PromptPane or DeparturePane once the
 * chosen type and the depart event kind are written into the unit. Defer shows its next pane
 * directly without dismissing.
 */
package com.quatelin.mdcclient.ui.components.containers.panes;

import com.quatelin.mdcclient.anchor.MainAnchorPoint;
import com.quatelin.mdcclient.debug.RMLogger;
import com.quatelin.mdcclient.framework.listitem.PaymentTypeListItem;
import com.quatelin.mdcclient.lib.objects.AddressDO;
import com.quatelin.mdcclient.lib.objects.ManifestUnitOfWorkDO;
import com.quatelin.mdcclient.lib.resources.ButtonText;
import com.quatelin.mdcclient.protocol.sections.ManifestUnitOfWorkEvent;
import com.quatelin.mdcclient.ui.TabScreen;
import com.quatelin.mdcclient.ui.UIController;
import com.quatelin.mdcclient.ui.components.buttons.MediumRadioButton;
import com.quatelin.mdcclient.ui.components.containers.CentralContainer;
import com.quatelin.mdcclient.ui.components.containers.DisplayContainer;
import com.quatelin.mdcclient.ui.components.containers.LeftContainer;
import com.sun.lwuit.ButtonGroup;
import com.sun.lwuit.Font;
import com.sun.lwuit.events.ActionEvent;
import com.sun.lwuit.plaf.Style;

public class PaymentTypePane extends LeftButtonPane
{
	private AddressDO m_Endpoint;
	private ButtonGroup m_BtnGroup;
	/**
	 * This is set when a button's key equals the unit's payment type, and build then selects it
	 * instead of the first button.
	 */
	private MediumRadioButton m_selectedButton;
	private ManifestUnitOfWorkDO m_MUW;
	/**
	 * m_NextScreen is non-null only between a cancel click and the next onDismiss, which returns
	 * it and clears it.
	 */
	private DisplayContainer m_NextScreen = null; 

	public class PaymentTypeLeftContainer extends LeftContainer
	{

		public void build()
		{		
			setButton0Text( ButtonText.select() );
			getButton0().setDefaultAttributes();

			// Defer appears only when the logon response allows fare deferral and the endpoint is
			// a pickup. The logon response is read here without a null check, so build needs a
			// completed logon.
			if (MainAnchorPoint.getAnchor().getConfigData().getLogonResponse().isFareDeferralAllowed() &&
					m_Endpoint.isPickup() 
			)
			{
				setButton1Text( ButtonText.defer() );
				getButton1().setDefaultAttributes();
			}

			setButton4Text( ButtonText.cancel() );
			getButton4().setDefaultAttributes();
		}
	}

	public class PaymentTypeCentralContainer extends CentralContainer
	{
		public void build()
		{
			removeAll();
			if ((RMLogger.getInstance().getLogFlags() & RMLogger.DEBUG_CAT_FLOW) != 0)
			{
				RMLogger.getInstance().log(this, "m_centralContainer created", RMLogger.DEBUG_CAT_FLOW);
			}

			// Without a payment type list, the container stays empty and m_BtnGroup keeps its
			// earlier value, which is null on a fresh pane.
			if (MainAnchorPoint.getAnchor().getConfigData().getPaymentTypeList() != null)
			{
				m_BtnGroup = new ButtonGroup();

				getStyle().setPadding(5, 5, 5, 5);
				getSelectedStyle().setPadding(5, 5, 5, 5);
				getUnselectedStyle().setPadding(5, 5, 5, 5);

				// Buttons are added in list order, so a button's group index equals its item's
				// list index. determineNextScreen relies on this to map getSelectedIndex back to
				// an item.
				for (int i = 0; i < MainAnchorPoint.getAnchor().getConfigData().getPaymentTypeList().length; i++)
				{
					MediumRadioButton radioBtn =
							makeDisabledButton(MainAnchorPoint.getAnchor().getConfigData().getPaymentTypeList()[i].getValue(),
									MainAnchorPoint.getAnchor().getConfigData().getPaymentTypeList()[i].getKey());

					m_BtnGroup.add(radioBtn);
					addComponent(radioBtn);
				}
				
				// Every button is widened to the widest preferred width so the options line up;
				// for example, widths 80, 120 and 95 all become 120.
				int maxWidth = 0;
				for (int j = 0; j < m_BtnGroup.getButtonCount(); j++)
					if (m_BtnGroup.getRadioButton(j).getPreferredW() > maxWidth)
						maxWidth = m_BtnGroup.getRadioButton(j).getPreferredW();
				
				for (int j = 0; j < m_BtnGroup.getButtonCount(); j++)
					m_BtnGroup.getRadioButton(j).setPreferredW(maxWidth);
				

				// A button matching the stored payment type wins; otherwise the first option is
				// selected, and an empty list selects nothing.
				if (m_selectedButton != null)
					m_BtnGroup.setSelected(m_selectedButton);
				else if (m_BtnGroup.getButtonCount() > 0)
					m_BtnGroup.setSelected(0);
			}
		}

		/**
		 * Creates one option. It records the button as m_selectedButton when its key matches,
		 * disables it and removes its focus when fare alteration is restricted, and applies one
		 * medium system-font style to its selected, unselected, pressed and disabled states.
		 */
		private MediumRadioButton makeDisabledButton(String text, int key)
		{
			MediumRadioButton button = new MediumRadioButton(text);

			// An empty stored type skips the parse. A stored "3" selects the button whose key is
			// 3, while a non-numeric value makes Integer.parseInt throw NumberFormatException.
			if (m_MUW.getPaymentType().length() > 0 && Integer.parseInt(m_MUW.getPaymentType()) == key)
				m_selectedButton = button;

			if (MainAnchorPoint.getAnchor().getConfigData().getLogonResponse().isFareAlterationRestricted())
			{
				button.setEnabled(false);
				button.setFocusable(false);
			}

			Font font = Font.createSystemFontScaled(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_MEDIUM);

			Style s = button.getSelectedStyle();
			s.setFont(font, false);

			button.setUnselectedStyle(s);
			button.setSelectedStyle(s);
			button.setPressedStyle(s);
			button.setDisabledStyle(s);

			button.getStyle().setMargin(2, 2, 2, 2);
			button.getUnselectedStyle().setMargin(2, 2, 2, 2);
			button.getSelectedStyle().setMargin(2, 2, 2, 2);
			button.getDisabledStyle().setMargin(2, 2, 2, 2);

			button.setTickerEnabled(false);
			
			return button;
		}

		private MediumRadioButton makeButton(String text, int key)
		{
			MediumRadioButton button = new MediumRadioButton(text);

			if (m_MUW.getPaymentType().length() > 0 && Integer.parseInt(m_MUW.getPaymentType()) == key)
				m_selectedButton = button;

			return button;
		}
	}

	public PaymentTypePane(AddressDO endPoint, ManifestUnitOfWorkDO muw)
	{
		//false is for notFullScreen
		super(false);
		setPaneType(PANETYPE_PAYMENT_TYPE_PANE);
		
		m_MUW = muw;
		m_Endpoint = endPoint;

		setLeftContainer(new PaymentTypeLeftContainer());

		setCentralContainer(new PaymentTypeCentralContainer());
	}

	/**
	 * handle button clicks within this pane
	 */
	public void actionPerformed(ActionEvent evt)
	{
		//Button 0 is select
		if (evt.getSource().equals(getLeftContainer().getButton0()))
		{
			// Select only dismisses the pane; the chosen item is read later, when onDismiss calls
			// determineNextScreen.
			dismiss();
		}
		if (evt.getSource().equals(getLeftContainer().getButton1()))
		{
			if (m_Endpoint.isPickup())
			{
				// Only a pickup with status 1 is deferred. It marks the first address with status
				// 2 and then goes to the pickup prompts or to departure. A pickup with any other
				// status does nothing.
				if (m_Endpoint.getStatus() == 1)
				{
					//Set the muw for payment deferral
					m_MUW.setPaymentDeferredToDropoff(true);
					m_MUW.getAddressOneDO().setStatus(2);

					//Determine if depart prompts need to be filled out for pick up
					if (!m_MUW.getPickUpDepartPromptsString().equals(""))
					{
						PromptPane promptPane = new PromptPane(m_MUW, m_MUW.getPickUpDepartPromptsString(),  m_Endpoint );			
						UIController.getInstance().show(promptPane);
					} 
					else //prompts not needed
					{
						DeparturePane departPane = new DeparturePane(m_MUW,  m_Endpoint);
						UIController.getInstance().show(departPane);
					}
				}
			}
			else
			{
				// For an endpoint that is not a pickup, defer goes straight to a DeparturePane
				// without marking any deferral on the unit.
				DeparturePane departPane = new DeparturePane(m_MUW,  m_Endpoint);
				UIController.getInstance().show(departPane);
			}
		}
		if (evt.getSource().equals(getLeftContainer().getButton4()))
		{
			// The cancel target is stored before dismiss so that onDismiss returns it instead of
			// building a departure screen.
			m_NextScreen = determineCancelScreen();
			dismiss();
		}
	}

	public Pane determineCancelScreen()
	{	//determine if we are canceling to the current tab
		// Returns the WhatsNext singleton when that tab is current, and otherwise the manifest
		// singleton.
		if (TabScreen.getInstance().isCurrentTabWhatsNext())
			return WhatsNextPane.getInstance();
		else
			return ManifestPane.getInstance();
	}

	private DisplayContainer determineNextScreen()
	{
		//Handle cancel event screens
		if (m_NextScreen != null)
			return m_NextScreen;

		if ((RMLogger.getInstance().getLogFlags() & RMLogger.DEBUG_CAT_UI) != 0)
		{
			RMLogger.getInstance().log(this, "Processing select command.", RMLogger.DEBUG_CAT_UI);
		}

		//Determine if we have a valid payment type list
		PaymentTypeListItem[] paymentTypeItems;
		// Both error paths below fall back to the ManifestPane singleton rather than the cancel
		// target.
		paymentTypeItems = MainAnchorPoint.getAnchor().getConfigData().getPaymentTypeList();
		if (paymentTypeItems == null)
		{
			String msg = "Error while processing payment-type - ";
			msg += "PaymentTypeItems is null; ";
			msg += "configData has not been initialized.";
			if ((RMLogger.getInstance().getLogFlags() & RMLogger.DEBUG_CAT_ERROR) != 0)
			{
				RMLogger.getInstance().log(this,msg, RMLogger.DEBUG_CAT_ERROR);
			}
			return  ManifestPane.getInstance();
		}
		
		//Look up the selected payment type
		PaymentTypeListItem	paymentTypeItem = null;
		// When nothing is selected, for example with an empty list, the index is -1. Indexing with
		// it throws, and the catch logs the error, shows an error dialog and returns the manifest
		// pane.
		try 
		{
			paymentTypeItem = paymentTypeItems[m_BtnGroup.getSelectedIndex()];
			if (( RMLogger.getInstance().getLogFlags() & RMLogger.DEBUG_CAT_FLOW) != 0)
			{
				RMLogger.getInstance().log(this, "SelectedIndex="+m_BtnGroup.getSelectedIndex()+
						", PaymentType: "+paymentTypeItem.toString(), RMLogger.DEBUG_CAT_FLOW);
			}
			
		} 
		catch ( ArrayIndexOutOfBoundsException e )
		{
			String msg = "Error while processing payment-type - ";
	        msg += "SelectedIndex=" + m_BtnGroup.getSelectedIndex() + ", ";
	        msg += "but array has " + paymentTypeItems.length + " elements.";

	        if ((RMLogger.getInstance().getLogFlags() & RMLogger.DEBUG_CAT_ERROR) != 0)
	        {
	           RMLogger.getInstance().log(this, msg, RMLogger.DEBUG_CAT_ERROR);
	        }
	        
	        UIController.getInstance().showException("Payment Type List Error", "Something went terribly wrong with payment type storage.  Please report to support."); 
	        return ManifestPane.getInstance();
		}
		
		// The item's key, not its list index, becomes the stored type; for example, key 7 at index
		// 2 stores "7".
		String paymentType =	Integer.toString(paymentTypeItem.getKey());

		//If we started this for a pickup, promptForGstAttAnimals
		if (m_Endpoint.isPickup())
		{
			m_MUW.promptForGstAttAnimals();
		}

		//Determine if we need prompts or go right into the next screen
		String departPrompts = "";
		// Pickups use the pickup depart prompts and all other endpoints use the drop-off prompts;
		// a null or empty string means no prompts.
		if (m_Endpoint.isPickup())
			departPrompts = m_MUW.getPickUpDepartPromptsString();
		else
			departPrompts = m_MUW.getDropOffDepartPromptsString();

		// The event kind and payment type are written to the unit before either pane is built, so
		// both branches receive the updated unit.
		m_MUW.setEventKind(ManifestUnitOfWorkEvent.EVENT_KIND_DEPART);
		m_MUW.setPaymentType(paymentType);
		if (departPrompts != null && departPrompts.length() > 0)
		{	//Show prompts
			if ( (RMLogger.getInstance().getLogFlags() & RMLogger.DEBUG_CAT_INFO) != 0)
			{
				String log ="Fare prompts are about to be displayed from determineNextScreen.";
				RMLogger.getInstance().log(this,log, RMLogger.DEBUG_CAT_INFO);
			}
			// Only the prompt branch sets the first address status to 2; the direct departure
			// branch leaves it unchanged.
			m_MUW.getAddressOneDO().setStatus(2);

			return new PromptPane(m_MUW, departPrompts,  m_Endpoint );
		}
		else
		{	//no prompts
			if ( (RMLogger.getInstance().getLogFlags() & RMLogger.DEBUG_CAT_INFO) != 0)
			{
				String log ="prompts will not be displayed from determineNextScreen.";
				RMLogger.getInstance().log(this,log, RMLogger.DEBUG_CAT_INFO);
			}

			// This DeparturePane call also passes the chosen payment type string, unlike the
			// two-argument call used by defer.
			return new DeparturePane ( m_MUW,  m_Endpoint, paymentType );
		}
	}
	public DisplayContainer onDismiss()
	{	//Show the next screen
		DisplayContainer d = determineNextScreen();
		// Clearing the cancel target means a later dismissal computes its next screen afresh.
		m_NextScreen = null;
		return d;
	}

	public String getTitle()
	{
		return "PaymentType";
	}

}

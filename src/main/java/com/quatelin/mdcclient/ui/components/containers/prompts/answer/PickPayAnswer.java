/*
 * Collects fare payments from NFC card taps, with a QR scan button beside them, and turns the
 * collected payments into the prompt's value. The constructor lays out the buttons and, when the
 * device's own NFC chip is used, turns on reader mode so that taps arrive through
 * onAccountReceived. That method adds, restores or refunds entries in the shared payment list. The
 * chosen payment type index is shared by the tap handler and the choice dialogs, and it goes back
 * to the default after every tap. setPane must run before taps so linked counter prompts can be
 * found, and onPageTurned turns reader mode off again.
 */
package com.quatelin.mdcclient.ui.components.containers.prompts.answer;

import android.app.Activity;
import android.content.Intent;
import android.nfc.NfcAdapter;

import com.quatelin.mdcclient.anchor.MainAnchorPoint;
import com.quatelin.mdcclient.anchor.RMMobile;
import com.quatelin.mdcclient.anchor.RMMobileActivity;
import com.quatelin.mdcclient.debug.RMLogger;
import com.quatelin.mdcclient.lib.interfaces.AndroidResultReceiver;
import com.quatelin.mdcclient.lib.objects.payment.AFCPayment;
import com.quatelin.mdcclient.lib.objects.payment.AFCPayment_NFC;
import com.quatelin.mdcclient.lib.objects.prompts.PromptItemPickPay;
import com.quatelin.mdcclient.lib.objects.prompts.PromptItemPickPay.PaymentChoice;
import com.quatelin.mdcclient.peripherals.nfc.APDUReaderCallback;
import com.quatelin.mdcclient.peripherals.nfc.AbstractNFCReadHandler;
import com.quatelin.mdcclient.peripherals.nfc.AccountCallback;
import com.quatelin.mdcclient.peripherals.qrcodereader.QRScanViewHandler;
import com.quatelin.mdcclient.ui.UIController;
import com.quatelin.mdcclient.ui.components.buttons.MediumButton;
import com.quatelin.mdcclient.ui.components.containers.panes.PromptPaneInterface;
import com.quatelin.mdcclient.ui.components.containers.prompts.PromptContainer;
import com.quatelin.mdcclient.ui.components.dialogs.BasicLWUITDialog;
import com.quatelin.mdcclient.ui.components.labels.MediumLabel;
import com.quatelin.mdcclient.ui.glasspane.NFCOverlay;
import com.sun.lwuit.CheckBox;
import com.sun.lwuit.ComboBox;
import com.sun.lwuit.Component;
import com.sun.lwuit.Container;
import com.sun.lwuit.Dialog;
import com.sun.lwuit.Label;
import com.sun.lwuit.events.ActionEvent;
import com.sun.lwuit.events.ActionListener;
import com.sun.lwuit.events.SelectionListener;
import com.sun.lwuit.layouts.BorderLayout;
import com.sun.lwuit.layouts.BoxLayout;
import com.sun.lwuit.layouts.FlowLayout;
import com.sun.lwuit.list.ListCellRenderer;
import com.sun.lwuit.table.TableLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Keeps one entry in m_Payments per accepted tap, tagged with the choice index that was active
 * when the tap arrived.
 */
public class PickPayAnswer extends AbstractAnswer implements AccountCallback, AndroidResultReceiver, CuriousPrompt
{
	// LOCAL VARS
	private AbstractNFCReadHandler 	m_MainReaderCallback = null;
	
	/**
	 * Bit flags read by getPrefixString; only the option 1 branch of the constructor stores them,
	 * so any other option leaves 0 and an empty prefix.
	 */
	private int							m_Options						= 0;
	
	/**
	 * Index into m_Choices that m_PayType returns to after each tap.
	 */
	final int							m_Default;
	/**
	 * Index of the choice applied to the next tap; the constructor, getValue and onAccountReceived
	 * index m_Choices with it, so it must stay below m_Choices.length.
	 */
	int 								m_PayType;
	List<AFCPayment>					m_Payments;
	PromptItemPickPay.PaymentChoice[] 	m_Choices;
	/**
	 * CounterAnswer prompts of the same pane, keyed by their ID and filled by setPane; a linkage
	 * choice finds its counter here by parsing its attributes as that ID.
	 */
	Map<Integer, CounterAnswer> 		m_FareClickers;

	
	MediumButton 						m_Button;
	MediumButton 						m_QRButton;
	PromptPaneInterface					m_PromptPane;
		
	public PickPayAnswer(int defChoice, PromptItemPickPay.PaymentChoice[] choices, int options)
	{
		super(10);
		
		m_Default = defChoice;
		m_PayType = m_Default;
		m_FareClickers = new HashMap<Integer, CounterAnswer>();
		m_Payments = new ArrayList<AFCPayment>();
		m_Choices = choices;
		// An unlabelled button is created first so that later setText calls on m_Button work even
		// when option 1 does not build the NFC button; with option 2 this button is never added to
		// the layout.
		m_Button = new MediumButton();
		
		// option 1 builds the NFC button and then falls through to the QR button
		switch(options)
		{
			case 1:
			{
				this.setLayout(new BoxLayout(BoxLayout.X_AXIS));			
		  		System.out.println("PickPayAnswer");
				RMLogger.getInstance().log(this, "PickPayAnswer with choices: "+ choices.length, RMLogger.DEBUG_CAT_INFO);

				m_Options = options;
				m_Button = new MediumButton("NFC", UIController.getInstance().getTapToPayLogoImage());
				// Takes three sevenths of the display width, so a 700 pixel wide display gives a
				// 300 pixel button.
				m_Button.setPreferredW(UIController.ScreenSize.getDisplayWidth() * 3 / 7);
				// With option 1 and a default choice labelled "Adult", the button reads "NFC -
				// Adult".
				m_Button.setText(getPrefixString() + m_Choices[m_PayType].getLabel());
				

				m_Button.addActionListener(m_ChoiceActionListener);
				addComponent(m_Button);
				
				// Case 2 runs next and assigns a new button to m_QRButton, so this one is never
				// added to the layout.
				m_QRButton = new MediumButton("QR");
				m_QRButton.addActionListener(m_QRActionListener);
				m_QRButton.setPreferredW(UIController.ScreenSize.getLeftContainerWidth() / 2);
				
				// Reader mode is enabled only when no external ACS reader is connected, the
				// automatic payment demo mode is on and the device has an NFC adapter; otherwise
				// no taps reach this answer through the chip.
				if(!MainAnchorPoint.getAnchor().getConfigData().isExternalACSReaderConnected())
				{
					if(MainAnchorPoint.getAnchor().getConfigData().isAutomaticPaymentDemoModeOn()
							&& MainAnchorPoint.getAnchor().getNfcAdapter() != null)
					{
						RMLogger.getInstance().log(this, "NFC through devcice chip.", RMLogger.DEBUG_CAT_INFO);
						m_MainReaderCallback = new APDUReaderCallback(this);
						// The flags limit reading to NFC-A cards and skip the NDEF check, so the
						// callback gets the raw tag; the callback object must implement
						// NfcAdapter.ReaderCallback for the cast to succeed.
						MainAnchorPoint.getAnchor().getNfcAdapter().enableReaderMode(MainAnchorPoint.getAnchor().getRMMobileActivity(),
								(NfcAdapter.ReaderCallback) m_MainReaderCallback, NfcAdapter.FLAG_READER_NFC_A | NfcAdapter.FLAG_READER_SKIP_NDEF_CHECK, null);
					}
					else
					{
						RMLogger.getInstance().log(this, "NFC not supported by device..", RMLogger.DEBUG_CAT_INFO);
					}
				}
			}
			case 2:
			{
				
				m_QRButton = new MediumButton("QRT");
				m_QRButton.setPreferredW(UIController.ScreenSize.getDisplayWidth() * 3 / 7);
				// The text is replaced right away, so the "QRT" label given to the constructor
				// never shows.
				m_QRButton.setText("QR"); 
				m_QRButton.addActionListener(m_QRActionListener);
				addComponent(m_QRButton);
			}
				
		}
	}
	
	/**
	 * Builds the label prefix from the m_Options bits: 1 gives "NFC - ", 2 gives "QR - ", 3 gives
	 * "NFC QR - " and 0 gives "".
	 */
	public String getPrefixString()
	{
		String prefix = "";
		if((m_Options & 1) != 0)
		{
			prefix += "" + "NFC ";
		}
		if((m_Options & 2) != 0)
		{
			prefix += "QR ";
		}
		if(prefix.length() > 0)
		{
			// add the dash to separate from prompt itself
			prefix += "- ";
		}
		
		return prefix;
	}
	
	/**
	 * Collects every CounterAnswer in the pane's prompt hierarchy that has a non-null ID; a later
	 * prompt with a duplicate ID replaces the earlier one in the map. Storing the pane also lets
	 * PaymentSetupDialog fill its list.
	 */
	public void setPane(PromptPaneInterface pane)
	{
		m_PromptPane = pane;
		
		for (PromptContainer prompt : m_PromptPane.getPromptHierarchy().getAllPrompts())
		{
			if (prompt.getAnswer() instanceof CounterAnswer)
			{
				CounterAnswer ca = (CounterAnswer) prompt.getAnswer();
				if (ca.getID() != null)
					m_FareClickers.put(ca.getID(), ca);
			}
		}		
	}
	
	public void setValue(String value)
	{
		m_Value = value;
	}

	/**
	 * Rebuilds m_Value from m_Payments on every call, so a string given to setValue is
	 * overwritten. Each payment becomes its choice's delimiter, its pay type index, the delimiter
	 * again and its ID, and payments are joined by a tab. With delimiter '|', type 0 with ID "A"
	 * and type 2 with ID "B" give "|0|A", a tab, then "|2|B". An empty list gives "".
	 */
	public String getValue()
	{
		m_Value = "";
		// check that we got something
		if (!m_Payments.isEmpty())
		{
			for (int i = 0; i < m_Payments.size(); i++)
			{
				AFCPayment payment = m_Payments.get(i);
				m_Value += Character.toString(m_Choices[payment.getPayType()].getDelimiter());
				m_Value += payment.getPayType();
				m_Value += Character.toString(m_Choices[payment.getPayType()].getDelimiter());
				m_Value += payment.getID();
				if (i < m_Payments.size() - 1)
				{
					m_Value += '\t';
				}
			}
		}
		return m_Value;
	}

	/**
	 * Always false, so the prompt is never treated as empty, even with no payments.
	 */
	public boolean isEmptyOrZero()
	{
		return false;
	}

	/**
	 * Reader mode is only enabled in the constructor when m_MainReaderCallback is set, so this
	 * check matches that case.
	 */
	public void onPageTurned()
	{
		// The device's NFC reader stops reading cards for this answer.
		if (m_MainReaderCallback != null)
			MainAnchorPoint.getAnchor().getNfcAdapter().disableReaderMode(MainAnchorPoint.getAnchor().getRMMobileActivity());
	}

	public void reset()
	{
		
	}
	
	public void onReadError(int errorCode)
	{
		// Passes the reader's error code unchanged to the failure overlay.
		NFCOverlay.getInstance().showFailureOverlay(errorCode);
	}
	
	/**
	 * Handles one tap: a restore choice takes back an earlier payment, and any other choice
	 * records a new one and may bump a linked fare counter.
	 */
	public void onAccountReceived(String account)
	{
		if ((RMLogger.getInstance().getLogFlags() & RMLogger.DEBUG_CAT_UI) != 0)
		{
			if (account != null)
				RMLogger.getInstance().log(this, "Account Number Received: " + account, RMLogger.DEBUG_CAT_UI);
			else
				RMLogger.getInstance().log(this, "Account Number Received: " + "NULL", RMLogger.DEBUG_CAT_UI);
		}
		
		// A null account skips all payment handling, but the pay type is still reset below.
		if (account != null)
		{
			PaymentChoice choice = m_Choices[m_PayType];
			if ((RMLogger.getInstance().getLogFlags() & RMLogger.DEBUG_CAT_UI) != 0)
				RMLogger.getInstance().log(this, "Num payment choices: " + m_Choices.length, RMLogger.DEBUG_CAT_UI);
			
			if (choice.isRestore())
			{
				//Search for existing payment
				AFCPayment_NFC payment = null;
				// Counts NFC payments whose device ID equals the fixed string that new payments
				// also get and that RefundDialog receives, keeping the last match.
				int cardCount = 0;
				for (AFCPayment cPayment : m_Payments)
				{
					if (cPayment instanceof AFCPayment_NFC)
					{
						AFCPayment_NFC cPaymentNFC = (AFCPayment_NFC)cPayment;
						if(cPaymentNFC.getDeviceID().equals("123435"))
						{
							cardCount++;
							payment = cPaymentNFC;
						}
					}
				}
				
				// No match shows failure overlay code 5, exactly one match is removed directly,
				// and two or more open the refund dialog so the user can pick.
				if(cardCount < 1)
				{
					NFCOverlay.getInstance().showFailureOverlay(5);
				}
				else if(cardCount == 1)
				{
					m_Payments.remove(payment);
					// Switches to the removed payment's own choice rather than the restore choice,
					// so the counter linked to what was paid is the one decremented.
					choice = m_Choices[payment.getPayType()];
					if(choice.isLinkage())
					{
						RMLogger.getInstance().log(this, "There is only one choice and it's linkage." , RMLogger.DEBUG_CAT_UI);
						
						// parseInt throws NumberFormatException if the attributes are not a
						// decimal integer; an ID with no counter in the map leaves the counts
						// unchanged.
						CounterAnswer linkedPrompt = m_FareClickers.get(Integer.parseInt(choice.getAttributes()));
						if (linkedPrompt != null)
							linkedPrompt.minusPressed();
					}
					NFCOverlay.getInstance().showSuccessOverlay(this);
				}
				else
				{
					//Throw the refund dialog
					RMLogger.getInstance().log(this, "There is only one choice and it's NOT linkage, refunding it." , RMLogger.DEBUG_CAT_UI);
					
					// The dialog lists every matching payment; nothing is removed until its OK
					// button is pressed.
					new RefundDialog("123435").showPacked(BorderLayout.CENTER, false);
				}
				
			}
			else
			{
				if (choice.isLinkage())
				{
					RMLogger.getInstance().log(this, "Choice is linkage and there are multiple choices available." , RMLogger.DEBUG_CAT_UI);
					
					// Increments the linked counter so the fare count follows the number of taps.
					CounterAnswer linkedPrompt = m_FareClickers.get(Integer.parseInt(choice.getAttributes()));
					if (linkedPrompt != null)
					{
						linkedPrompt.plusPressed();
						RMLogger.getInstance().log(this, "Incrementing for fareclicker." , RMLogger.DEBUG_CAT_UI);
					}
				}
				NFCOverlay.getInstance().showSuccessOverlay(this);
				// Records the account with the pay type active right now; getValue later writes
				// out this pay type index and the account as the ID.
				AFCPayment_NFC payment = new AFCPayment_NFC(account, AFCPayment.TYPES.NFC_PAYMENT, m_PayType, "123435");
				m_Payments.add(payment);
			}
		}
		
		// reset the pay type to the default
		m_PayType = m_Default;
		// Runs after every tap, including null accounts and restores, so a one-time override lasts
		// one tap and the label shows the default again.
		m_Button.setText(getPrefixString() + m_Choices[m_PayType].getLabel());
	}
	
	/**
	 * Only request code 0 with RESULT_OK is handled. The listener is deregistered only after a
	 * successful scan, so a cancelled scan leaves it registered.
	 */
	public void receive(int requestCode, int resultCode, Intent data) {
		if (requestCode == 0)
		{
			if (resultCode == Activity.RESULT_OK) {
				String contents = data.getStringExtra("SCAN_RESULT");
				// Handle successful scan
				String format = data.getStringExtra("SCAN_RESULT_FORMAT");
				if((RMLogger.getInstance().getLogFlags() & RMLogger.DEBUG_CAT_UI) != 0)
				{
					RMLogger.getInstance().log(this, "Successful scan result: " + contents, RMLogger.DEBUG_CAT_UI);
					RMLogger.getInstance().log(this, "Successful scan format: " + format, RMLogger.DEBUG_CAT_UI);
				}
				// Shows the scan format, a colon and the scanned contents.
				BasicLWUITDialog dialog = new BasicLWUITDialog("RESULT", false, format + ": " + contents);
				dialog.showPacked(BorderLayout.CENTER, false);
				((RMMobileActivity)RMMobile.getInstance().getAndroidActivity()).deregisterResultListener(this, 0);
			}
		}
	}
	
	/**
	 * Opens the payment choice dialog when the NFC payment button is pressed; events from other
	 * sources are ignored.
	 */
	ActionListener m_ChoiceActionListener = new ActionListener()
	{
		public void actionPerformed(ActionEvent evt)
		{
			if (evt.getSource().equals(m_Button))
			{
				PaymentChoiceDialog pcd = new PaymentChoiceDialog();
				pcd.showPacked(BorderLayout.CENTER, false);
			}

		}
	};
	
	ActionListener m_QRActionListener = new ActionListener()
	{
		public void actionPerformed(ActionEvent evt)
		{
			// Selects the camera only in QR mode and only when the scan view has not been created
			// yet.
			if (QRScanViewHandler.getInstance().isQRMode())
			{
				if (!QRScanViewHandler.getInstance().isCreated())
				{
					QRScanViewHandler.getInstance().selectCamera();				    
				}
			}

		}
	};
	
	/**
	 * Offers the choices in a combo box; changing the selection updates the shared m_PayType and
	 * the button label, and any action on the box closes the dialog.
	 */
	public class PaymentSetupDialog extends Dialog
	{
		protected final MediumLabel m_Title;
		protected Container m_Body;
		ComboBox m_PayTypes;
		
		SelectionListener m_PayTypeSelectionListener = new SelectionListener()
		{
	        public void selectionChanged(int oldSelected, int newSelected)
	        {
	        	// Ignores notifications that keep the same index.
	        	if (oldSelected != newSelected)
	        	{
	        		m_PayType = newSelected;
	        		m_Button.setText(getPrefixString() + m_Choices[m_PayType].getLabel());	        		
	        	}	        	
	        }
	    };
	    
	    public PaymentSetupDialog()
		{
			super();
			setLayout(new BorderLayout());
			
			m_Title = new MediumLabel("One-Time Override");
			m_Body = new Container();
			
			TableLayout lt = new TableLayout(2,2);
			m_Body.setLayout(lt);
			
			m_PayTypes = new ComboBox();
			m_PayTypes.setRenderer(new PayTypeListCellRenderer());			
			// Without a pane the list stays empty; with one, m_PayType is preselected when it is
			// in range, and otherwise only a warning is logged.
			if (m_PromptPane != null)
			{				
				for (PaymentChoice pt : m_Choices)
				{
					m_PayTypes.addItem(pt);
				}
				if (m_PayType < m_PayTypes.size())
				{
					m_PayTypes.setSelectedIndex(m_PayType);			
				}
				else
				{
					if ((RMLogger.getInstance().getLogFlags() & RMLogger.DEBUG_CAT_WARN) != 0)
					{
						RMLogger.getInstance().log(this, "Could not choose default payment type.  Default is out of range!", RMLogger.DEBUG_CAT_WARN);
					}
				}					
			}		
			m_PayTypes.addSelectionListener(m_PayTypeSelectionListener);
			m_PayTypes.addActionListener(new ActionListener() {				
				public void actionPerformed(ActionEvent evt)
				{
					if ((RMLogger.getInstance().getLogFlags() & RMLogger.DEBUG_CAT_INFO) != 0)
					{
						RMLogger.getInstance().log(this, "actionlistener evt: " + evt.getSource(), RMLogger.DEBUG_CAT_INFO);
					}
					
					PaymentSetupDialog.this.dispose();
				}
			});
			
			m_Body.addComponent(m_PayTypes);
			
			this.addComponent(BorderLayout.NORTH, m_Title);
			this.addComponent(BorderLayout.CENTER, m_Body);
						
		}
	    
		/**
		 * Reuses this single label for every row and resets its text per cell; a null value shows
		 * "NO DATA".
		 */
		private class PayTypeListCellRenderer extends MediumLabel implements ListCellRenderer
		{
			Label m_Focus = new Label("");
			
			public Component getListCellRendererComponent(com.sun.lwuit.List l, Object value, int i, boolean isSelected)
			{	
				PaymentChoice pt = (PaymentChoice)value;
				if(pt == null)
				{
					this.setText("NO DATA");
				}
				else
				{
					this.setText(pt.getLabel());
				}
				return this;
			}

			public Component getListFocusComponent(com.sun.lwuit.List list)
			{
				// Returns the same empty label for every list, whatever is focused.
				return m_Focus;
			}
		}
		
	}
	
	/**
	 * Lists one button per choice; pressing one sets m_PayType to that index for the next tap
	 * only, updates the button label and closes the dialog.
	 */
	public class PaymentChoiceDialog extends Dialog
	{
		protected final MediumLabel m_Title = new MediumLabel("One-Time Override");
		protected Container m_Body = new Container(new BoxLayout(BoxLayout.Y_AXIS));
		
		PaymentChoiceDialog()
		{
			// BEGIN CONFIGURE TITLE
			m_Title.setEndsWith3Points(false);
			
			// BEGIN CONFIGURE BODY
			this.setLayout(new BoxLayout(BoxLayout.Y_AXIS));
			// The dialog itself does not scroll while the body scrolls vertically, so the title
			// stays visible when there are many choices.
			this.setScrollable(false);
			this.addComponent(m_Title);
			this.addComponent(m_Body);

			m_Body.setScrollableY(true);
			
			for (int i = 0; i < m_Choices.length; i++)
			{
				// The choice and button are final so the anonymous listener can capture them; the
				// index comes from the button, not the loop variable.
				final PaymentChoice choice = m_Choices[i];
				
		    	final PaymentSelectionButton button = new PaymentSelectionButton(choice, i);
		    	m_Body.addComponent(button);
		    	button.addActionListener(new ActionListener() {				
					public void actionPerformed(ActionEvent evt)
					{
						m_PayType = button.getPaymentChoiceIndex();
						m_Button.setText(getPrefixString() + m_Choices[m_PayType].getLabel());
						PaymentChoiceDialog.this.dispose();
					}
				});
			}
		}
		
		/**
		 * Remembers its position in m_Choices so the listener can copy it into m_PayType.
		 */
		private class PaymentSelectionButton extends MediumButton
		{
			private int m_PaymentChoiceIndex = 0;
			private PaymentChoice m_PaymentChoice;
			
			public PaymentSelectionButton(PaymentChoice choice, int choiceIndex)
			{
				super();
				
				m_PaymentChoiceIndex = choiceIndex;
				m_PaymentChoice = choice;
				
				this.setText(m_PaymentChoice.getLabel());
				this.getSelectedStyle().setBgColor(0xc9e9ff);
				this.getPressedStyle().setBgColor(0xc9e9ff);
				this.getDisabledStyle().setBgColor(0xc9e9ff);
				this.getUnselectedStyle().setBgColor(0xc9e9ff);
				this.getStyle().setBgColor(0xc9e9ff);
			}
			
			public int getPaymentChoiceIndex()
			{
				return m_PaymentChoiceIndex;
			}
		}
	}
	
	/**
	 * Opened when a restore tap matches several payments; lists one checkbox for each NFC payment
	 * with the given device ID, taken from m_Payments when the dialog is built.
	 */
	public class RefundDialog extends Dialog
	{

		protected final MediumLabel 		m_Title;
		protected final MediumButton 		m_OKButton, m_CancelButton;
		protected final Container 			m_Footer, m_Body;
		
		protected final ArrayList<RefundSelectionContainer> m_RefundSelections;
		protected final String m_DeviceHash;

		//CONSTRUCTOR
		public RefundDialog(String deviceHash)
		{
			super();
			
			this.setLayout(new BorderLayout());
			
			m_Title = new MediumLabel("Full Refund?");
			m_OKButton = new MediumButton("OK");
			m_CancelButton = new MediumButton("Cancel");
			
			m_Footer = new Container(new FlowLayout(CENTER));
			m_Body = new Container();
			m_Body.setLayout(new BoxLayout(BoxLayout.Y_AXIS));
			
			m_RefundSelections = new ArrayList<RefundSelectionContainer>();
			
			m_DeviceHash = deviceHash;
			
			m_Footer.addComponent(m_OKButton);
			m_Footer.addComponent(m_CancelButton);
			
			this.addComponent(BorderLayout.NORTH, m_Title);
			this.addComponent(BorderLayout.CENTER, m_Body);
			this.addComponent(BorderLayout.SOUTH, m_Footer);
			
			for (AFCPayment cPayment : m_Payments)
			{
				if (cPayment instanceof AFCPayment_NFC)
				{
					AFCPayment_NFC cPaymentNFC = (AFCPayment_NFC)cPayment;
					if(cPaymentNFC.getDeviceID().equals(m_DeviceHash))
					{
						RefundSelectionContainer refundSection = new RefundSelectionContainer(cPaymentNFC);
						m_RefundSelections.add(refundSection);
						m_Body.addComponent(refundSection);
					}
				}
			}
			
			m_OKButton.addActionListener(new ActionListener()
			{
				public void actionPerformed(ActionEvent evt)
				{
					
					// Each checked entry is removed from m_Payments and its linked counter
					// decremented. The success overlay shows only if at least one was checked, and
					// the dialog closes either way.
					boolean refundedSomething = false;
					for(RefundSelectionContainer refund : m_RefundSelections)
					{
						if(refund.isSelected())
						{
							refundedSomething = true;
							if (refund.getPaymentItem() instanceof AFCPayment_NFC)
							{
								AFCPayment_NFC selectedRefundNFC = (AFCPayment_NFC)refund.getPaymentItem();
								if(selectedRefundNFC.getDeviceID().equals(m_DeviceHash))
								{
									PaymentChoice choice = m_Choices[selectedRefundNFC.getPayType()];
									if(choice.isLinkage())
									{
										CounterAnswer linkedPrompt = m_FareClickers.get(Integer.parseInt(choice.getAttributes()));
										if (linkedPrompt != null)
											linkedPrompt.minusPressed();
									}
									// Removing from m_Payments does not disturb this loop, which
									// walks m_RefundSelections.
									m_Payments.remove(refund.getPaymentItem());
								}
							}
						}
					}
					
					if(refundedSomething)
						NFCOverlay.getInstance().showSuccessOverlay(PickPayAnswer.this);

					RefundDialog.this.dispose();
				}
			});
			
			// Cancel closes the dialog and leaves all payments and counters as they were.
			m_CancelButton.addActionListener(new ActionListener()
			{
				public void actionPerformed(ActionEvent evt)
				{
					if(MainAnchorPoint.getAnchor().getConfigData().isAutomaticPaymentDemoModeOn())
					{				
						if(MainAnchorPoint.getAnchor().getNfcAdapter() != null)
						{
							AbstractNFCReadHandler handler = m_MainReaderCallback;
						}
					}
					
					RefundDialog.this.dispose();
				}
			});
		}		

		/**
		 * Each checkbox starts checked, so pressing OK at once refunds every listed payment.
		 */
		private class RefundSelectionContainer extends CheckBox
		{
			private AFCPayment m_Payment;
			
			public RefundSelectionContainer(AFCPayment payment)
			{
				super();
				this.setText(m_Choices[payment.getPayType()].getLabel());
				this.getSelectedStyle().setBgColor(0xc9e9ff);
				this.getPressedStyle().setBgColor(0xc9e9ff);
				this.getDisabledStyle().setBgColor(0xc9e9ff);
				this.getUnselectedStyle().setBgColor(0xc9e9ff);
				this.getStyle().setBgColor(0xc9e9ff);
				
				m_Payment = payment;
				this.setSelected(true);
			}
			
			public AFCPayment getPaymentItem()
			{
				return m_Payment;
			}
		}
	}
}

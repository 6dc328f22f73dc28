/*
 * Lets the user add a new payment entry to a multi-fare pane, or edit one already there. build
 * picks the payment types to offer from the pane's entries and balances and fills the combo box
 * and m_PaymentTypeMap together. Choosing a type, or opening an edit, runs printDialog, which lays
 * out the count, amount and account rows that type needs and attaches the swipe reader and the
 * device NFC reader. Reader callbacks write into the account field and the swipe flags. On OK,
 * actionPerformed reads that shared state, works out the amount in cents and a swipe reason code,
 * hands a PaymentItem to the handler, detaches the readers and rebuilds the pane.
 */
package com.quatelin.mdcclient.ui.components.dialogs;

import android.nfc.NfcAdapter;

import com.quatelin.mdcclient.anchor.MainAnchorPoint;
import com.quatelin.mdcclient.debug.RMLogger;
import com.quatelin.mdcclient.framework.BluetoothSPPListener;
import com.quatelin.mdcclient.framework.listitem.PaymentTypeListItem;
import com.quatelin.mdcclient.lib.utils.UsefulTools;
import com.quatelin.mdcclient.peripherals.nfc.AccountCallback;
import com.quatelin.mdcclient.peripherals.nfc.RMPayReaderCallback;
import com.quatelin.mdcclient.ui.components.MediumFontComboBox;
import com.quatelin.mdcclient.ui.components.buttons.MediumButton;
import com.quatelin.mdcclient.ui.components.buttons.SizeableFontButton;
import com.quatelin.mdcclient.ui.components.containers.panes.MultiFarePaneV3;
import com.quatelin.mdcclient.ui.components.containers.panes.MultiFarePaneV3.PaymentHandler;
import com.quatelin.mdcclient.ui.components.containers.panes.MultiFarePaneV3.PaymentItem;
import com.quatelin.mdcclient.ui.components.containers.prompts.answer.CounterAnswer;
import com.quatelin.mdcclient.ui.components.labels.SmallLabel;
import com.quatelin.mdcclient.ui.components.textareas.MediumTextField;
import com.quatelin.mdcclient.ui.glasspane.NFCOverlay;
import com.sun.lwuit.Component;
import com.sun.lwuit.Container;
import com.sun.lwuit.Dialog;
import com.sun.lwuit.Display;
import com.sun.lwuit.Font;
import com.sun.lwuit.events.ActionEvent;
import com.sun.lwuit.events.ActionListener;
import com.sun.lwuit.events.DataChangedListener;
import com.sun.lwuit.events.SelectionListener;
import com.sun.lwuit.layouts.BorderLayout;
import com.sun.lwuit.layouts.BoxLayout;
import com.sun.lwuit.layouts.FlowLayout;
import com.sun.lwuit.plaf.Style;

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;
import java.util.regex.Pattern;

/**
 * Listens to its own OK and Cancel buttons, takes swipe reader events through
 * BluetoothSPPListener, and takes NFC reads through AccountCallback, because printDialog hands it
 * to RMPayReaderCallback.
 */
public class PaymentEntryDialog extends Dialog implements ActionListener, BluetoothSPPListener, AccountCallback
{
	private static final String DIALOG_TITLE = "Payment";

	/**
	 * Has one slot more than the pane has payment types. Slot k holds the type id of the k-th
	 * listed type, counted without "Unselected", so a combo index must first lose the Unselected
	 * offset before it is looked up here. The -1 written to slot 0 stays only while no type is
	 * listed.
	 */
	private int m_PaymentTypeMap[];

	private final String defaultAmountString = "Amount:";
	private final String defaultAccountString = "Account Number:";
	private final String defaultCountString = "Count:";
	private final String swipeAvailableString = "(you may now swipe at any time)";
	private final String swipeDisconnectedString = "(swipe disconnected)";
	private final String nfcAvailableString = "(NFC ready)";

	/**
	 * The last reader connection state seen. The constructor reads it once, and
	 * onConnectionStatusChanged compares against it to drop repeated statuses.
	 */
	protected boolean isConnected = false;

	private final SmallLabel m_AmountLabel = new SmallLabel (defaultAmountString,Font.STYLE_PLAIN);
	private final SmallLabel m_CountLabel = new SmallLabel (defaultCountString,Font.STYLE_PLAIN);
	private final SmallLabel m_AccountLabel = new SmallLabel (defaultAccountString,Font.STYLE_PLAIN);
	private final SmallLabel m_NFCLabel = new SmallLabel (nfcAvailableString,Font.STYLE_PLAIN);
	/**
	 * Holds the formatted currency value of the current count. printDialog sets it and the count
	 * listener updates it.
	 */
	private final SmallLabel m_CountConversionLabel = new SmallLabel("",Font.STYLE_PLAIN);
	private final SmallLabel m_CountConversionTitle = new SmallLabel("Actual Dollar Value:", Font.STYLE_PLAIN);
	/**
	 * Shows a fixed currency amount: the multipass attribute value, or the remaining balance for
	 * insufficient funds types.
	 */
	private final SmallLabel m_InsufficientRemainingLabel = new SmallLabel ("");
	private final MediumButton m_OKButton = new MediumButton ("OK");
	private final MediumButton m_CancelButton = new MediumButton ("Cancel");
	private final MediumTextField m_AmountField = new MediumTextField ("Amount", "", 10, 6);
	private final MediumTextField m_AccountField = new MediumTextField ("#", "", 10, 9);
	private final CounterAnswer m_CountField = new CounterAnswer("Count", 0, false);
	/**
	 * Puts the account field and its Clear button on one row. It is emptied and refilled on every
	 * redraw.
	 */
	private final Container m_AccountFieldContainer = new Container (new BorderLayout());
	private MediumFontComboBox m_PayTypeCombo = null;
	/**
	 * Non-null only in edit mode. When set, readerPayType and actionPerformed take the item's type
	 * instead of reading the combo.
	 */
	private PaymentItem m_AdjustmentItem = null;

	/**
	 * Holds the combo index last drawn, so selecting the same index again does not rebuild the
	 * body and discard typed values.
	 */
	private Integer previousSelection = null;

	/**
	 * The combo and every per-type row live here. The footer holds only the buttons.
	 */
	private Container m_Body = new Container (new BoxLayout (BoxLayout.Y_AXIS));
	private final Container m_Footer = new Container (new FlowLayout (Component.CENTER));
	private PaymentHandler m_Handler;

	private MultiFarePaneV3 m_multiFarePaneV3;

	/**
	 * True when the account field holds reader input or the type requires a swipe. Clear resets it
	 * for types that don't require one.
	 */
	protected boolean m_isAccountSwipeEntry = false;
	/**
	 * Counts reader inputs. A swipe counts even when it is refused, but an NFC read counts only
	 * when it is accepted. Any count above zero changes the reason code picked on OK.
	 */
	protected int m_AccountSwipeAttempts = 0;

	protected boolean m_isReaderConnectionSuccessful = false;

	/**
	 * Stays null until OK is pressed. It is reset to null when the regex check passes, so the
	 * block that follows picks a fresh code.
	 */
	protected Integer m_SwipeReasonCode = null;

	private final SmallLabel m_SwipeLabel;

	private boolean m_Initialized = false;

	/**
	 * Constructor for the 'add new payment' dialog
	 */
	public PaymentEntryDialog (MultiFarePaneV3 paneV3, PaymentHandler h) {
		super (DIALOG_TITLE);
		m_multiFarePaneV3 = paneV3;
		// The account field starts empty.
		m_AccountField.setText("");
		m_Handler = h;

		//Build the swipe label that indicates that the user can swipe a card
		m_SwipeLabel = new SmallLabel("", Font.STYLE_PLAIN);
		// Connection state is sampled once here. After that, only onConnectionStatusChanged
		// updates the label.
		if (MainAnchorPoint.getAnchor().getMagTekReader().isReaderConnected()){
			isConnected = true;
			m_SwipeLabel.setText(swipeAvailableString);
			m_SwipeLabel.getStyle().setFgColor(0x3FBA89);
		}
		else
		{
			m_SwipeLabel.setText(swipeDisconnectedString);
			m_SwipeLabel.getStyle().setFgColor(0xC92438);
		}

		// Button widths are evened out before build lays out the footer.
		init ();
		m_OKButton.addActionListener (this);
		m_CancelButton.addActionListener (this);
		// With no item, build runs in combo mode and fields appear only once a type is chosen.
		build (null);	//building a dialog for a new object
	}

	/**
	 * Constructor for the 'edit payment' dialog
	 */
	public PaymentEntryDialog (MultiFarePaneV3 paneV3, PaymentHandler h, PaymentItem paymentItem) {
		super (DIALOG_TITLE);
		m_multiFarePaneV3 = paneV3;
		m_AccountField.setText("");
		m_Handler = h;

		//Build the swipe label that indicates that the user can swipe a card
		m_SwipeLabel = new SmallLabel("", Font.STYLE_PLAIN);
		if (MainAnchorPoint.getAnchor().getMagTekReader().isReaderConnected()){
			isConnected = true;
			m_SwipeLabel.setText(swipeAvailableString);
			m_SwipeLabel.getStyle().setFgColor(0x3FBA89);
		}
		else
		{
			m_SwipeLabel.setText(swipeDisconnectedString);
			m_SwipeLabel.getStyle().setFgColor(0xC92438);
		}

		//Only build this dialog if the payment item exists within the multifare container controller
		if(m_multiFarePaneV3.getPaymentEntries().contains(paymentItem)){
			init ();
			m_OKButton.addActionListener (this);
			m_CancelButton.addActionListener (this);
			build (paymentItem);	//building a dialog for an existing object
		}
	}

	/**
	 * The type a card read is for: the adjusted item's, or the combo's; null while "Unselected" is
	 * chosen. When "Unselected" sits at combo index 0, the combo index is one ahead of the map index.
	 * The map value is then used as an index into getPaymentTypeItems().
	 */
	private PaymentTypeListItem readerPayType()
	{
		// For example, when "Unselected" is listed, combo index 3 becomes map index 2. When a
		// default type is required, the two indices are the same.
		int selectedComboIndex = 0;
		if(!m_multiFarePaneV3.getMUW().isDefaultPayTypeRequired()){
			selectedComboIndex = 1;
		}

		if (m_AdjustmentItem != null)
			return m_AdjustmentItem.getType();
		if (m_PayTypeCombo.getSelectedIndex() < selectedComboIndex)
			return null;
		int payTypeIndex = m_PaymentTypeMap[m_PayTypeCombo.getSelectedIndex() - selectedComboIndex];
		return m_multiFarePaneV3.getPaymentTypeItems()[payTypeIndex];
	}

	/**
	 * Fills the account field from an NFC read, but only if the field is visible and empty and the
	 * resolved type allows NFC. It then locks the field against typing, marks the entry as reader
	 * input and counts the attempt. Any other case shows an error dialog and leaves the field
	 * unchanged.
	 */
	public void onAccountReceived(String account)
	{
		if((RMLogger.getInstance().getLogFlags() & RMLogger.DEBUG_CAT_INFO) != 0)
			RMLogger.getInstance().log(this, "Call back received with account number", RMLogger.DEBUG_CAT_INFO);

		final PaymentTypeListItem selectedPayType = readerPayType();
		// With no type resolved, for example while "Unselected" is chosen, the read is dropped
		// silently.
		if (selectedPayType == null)
			return;

		// Reader input is taken only into an empty field.
		if (m_AccountField != null && m_AccountField.isVisible()
		        && selectedPayType.isNFCAllowed() && m_AccountField.getText().equals(""))
		{
			// The success overlay is shown over the pane before the field is filled.
			NFCOverlay.getInstance().showSuccessOverlay(m_multiFarePaneV3);

			m_AccountField.setText(account);
			m_AccountField.setEnabled(false);
			m_isAccountSwipeEntry = true;
			m_AccountSwipeAttempts++;
		}
		else
		{
			new BasicLWUITDialog("Error", false, "Cannot accept NFC unless field has not been modified.  " +
			        "you must first clear the field.").show();
		}
	}

	/**
	 * A failed NFC read only shows the failure overlay with its code. The field and counters are
	 * left as they are.
	 */
	public void onReadError(int errorCode) {
		NFCOverlay.getInstance().showFailureOverlay(errorCode);
	}

	/**
	 * Same acceptance rules as onAccountReceived, but it checks isSwipeAllowed and shows no
	 * overlay. The attempt is counted before the check, so a refused swipe still moves the reason
	 * code to manual-after-swipe.
	 */
	public void onSwipeReceived(String account)
	{
		if((RMLogger.getInstance().getLogFlags() & RMLogger.DEBUG_CAT_INFO) != 0)
			RMLogger.getInstance().log(this, "Call back received with account number", RMLogger.DEBUG_CAT_INFO);

		final PaymentTypeListItem selectedPayType = readerPayType();
		if (selectedPayType == null)
			return;

		m_AccountSwipeAttempts++;

		if (m_AccountField != null && m_AccountField.isVisible()
		        && selectedPayType.isSwipeAllowed() && m_AccountField.getText().equals(""))
		{
			// The locked field makes actionPerformed treat this entry as a swipe. For
			// swipe-allowed types it also sends the entry through the regex check.
			m_AccountField.setText(account);
			m_AccountField.setEnabled(false);
			m_isAccountSwipeEntry = true;
		}
		else
			// The reader's messages run on Android's main thread; the refusal waits for its tap on
			// the LWUIT thread.
			Display.getInstance().callSerially(new Runnable()
			{
				public void run()
				{
					new BasicLWUITDialog("Error", false, "Cannot accept swipe unless field has not been modified.  "
					+ "you must first clear the field.").show();
				}
			});

	}

	/**
	 * Switches the swipe label text and colour to the new state and repaints the dialog the pane
	 * reports as its entry dialog. A reconnection also sets m_isReaderConnectionSuccessful.
	 */
	public void onConnectionStatusChanged(boolean isConnected) {

		// Repeated statuses are ignored. isConnected starts from the state read in the
		// constructor, so an initial call repeating that state changes nothing.
		if (isConnected == this.isConnected)
			return;

		this.isConnected = isConnected;

		if(isConnected){
			m_SwipeLabel.setText(swipeAvailableString);
			m_SwipeLabel.getStyle().setFgColor(0x3FBA89);
			m_multiFarePaneV3.getPaymentEntryDialog().repaint();

			m_isReaderConnectionSuccessful = true;
		}
		else
		{
			m_SwipeLabel.setText(swipeDisconnectedString);
			m_SwipeLabel.getStyle().setFgColor(0xC92438);
			m_multiFarePaneV3.getPaymentEntryDialog().repaint();
		}
	}

	/**
	 * Left-aligns the amount text and greys the disabled account field. Both buttons get the wider
	 * preferred width, so OK at 60 and Cancel at 90 both become 90.
	 */
	private void init ()
	{
		if (!m_Initialized)
		{
			m_AmountField.getStyle ().setAlignment (Component.LEFT);
			m_AccountField.getDisabledStyle ().setFgColor (0x8A8A88);
			int width = Math.max (m_OKButton.getPreferredW (), m_CancelButton.getPreferredW ());
			m_OKButton.setPreferredW (width);
			m_CancelButton.setPreferredW (width);
		}
	}

	/**
	 * Removes from the body every component printDialog may add, leaving only the combo, so that a
	 * new type can be drawn without duplicates. Buttons are detached too, because the footer is
	 * refilled separately.
	 */
	private void removeEverythingExceptTheComboBox()
	{
		this.m_Body.removeComponent (m_CountLabel);
		this.m_Body.removeComponent (m_CountField);
		this.m_Body.removeComponent (m_AmountLabel);
		this.m_Body.removeComponent (m_AmountField);
		this.m_Body.removeComponent (m_AccountLabel);
		this.m_Body.removeComponent (m_AccountField);
		this.m_Body.removeComponent (m_SwipeLabel);
		this.m_Body.removeComponent (m_InsufficientRemainingLabel);

		// The container is emptied rather than discarded, because printDialog re-adds the same
		// field and a new Clear button to it.
		m_AccountFieldContainer.removeAll ();
		this.m_Body.removeComponent (m_AccountFieldContainer);

		// The conversion labels sit in a FlowLayout container made fresh by each printDialog call.
		// That container, and not the labels, is the body's child.
		if (m_CountConversionLabel.getParent () != null)
			this.m_Body.removeComponent (m_CountConversionLabel.getParent());

		this.m_Body.removeComponent (m_CountConversionLabel);
		this.m_Body.removeComponent (m_CountConversionTitle);

		// The labels are detached from the old container so that the next call can add them to a
		// new one.
		m_CountConversionLabel.removeFromParent ();
		m_CountConversionTitle.removeFromParent ();

		m_CancelButton.removeFromParent ();
		m_OKButton.removeFromParent ();
	}

	/**
	 * Adds the rows the given type needs to the body below the combo. originalAmount and
	 * originalAccount are non-null only when editing, and replace the prefilled values. isNew
	 * decides where the count listener gets its type.
	 */
	private void printDialog (final PaymentTypeListItem selectedPayType, Integer originalAmount,
	        String originalAccount, final boolean isNew)
	{
		DataChangedListener countDataChangedListener = null;
		String fareValueString = null;
		// A negative remaining balance counts as zero. At -250 cents, an amount type is prefilled
		// with 0.0.
		int remainingBalance = m_multiFarePaneV3.getRemainingBalance();
		if (remainingBalance < 0)
			remainingBalance = 0;

		// Recomputes the dollar value whenever the count changes. An unparsable count leaves
		// newVal at 0. For example, a count of 3 with a type value of 250 cents gives 750 / 100
		// and shows 7.5 in the pane's currency format.
		countDataChangedListener = new DataChangedListener() {
			public void dataChanged(int type, int index)
			{
				if(m_CountField.isVisible()){
					String countField = m_CountField.getValue();

					long newVal = 0;
					try {
						newVal = Integer.valueOf(countField).intValue(); }
					catch (NumberFormatException nfe){
						RMLogger.getInstance().log(this, "while validating the 'count'" +
								" field in the payment entry dialog, the value could not be parsed", RMLogger.DEBUG_CAT_ERROR);
					} catch (Exception ex) {
						RMLogger.getInstance().log(this, "while validating the 'count'" +
								" field in the payment entry dialog, something went seriously wrong", RMLogger.DEBUG_CAT_ERROR);
					}

					int selectedComboIndex = 0;
					if(!m_multiFarePaneV3.getMUW().isDefaultPayTypeRequired()){
						selectedComboIndex = 1;
					}

					PaymentTypeListItem relevantPaymentType = null;
					// New entries read the type from the combo at the moment of the change. Edits
					// keep the type they were opened with.
					if(isNew){
						int selectedComboAdjustedIndex = m_PayTypeCombo.getSelectedIndex() - selectedComboIndex;
						int payTypeIndex = m_PaymentTypeMap[selectedComboAdjustedIndex];
						relevantPaymentType = m_multiFarePaneV3.getPaymentTypeItems()[payTypeIndex];
					}
					else
					{
						relevantPaymentType = selectedPayType;
					}

					if(m_CountConversionLabel.isVisible()){
						m_CountConversionLabel.setText(m_multiFarePaneV3.getCurrencyFormat().format(
						        Float.valueOf(newVal * m_multiFarePaneV3.getAttrValueAsLong(relevantPaymentType)).floatValue() / 100));
					} else {
						RMLogger.getInstance().log(this, "while calculating real currency value of" +
								" payment, an essential screen component was missing [m_CountConversionLabel]." +
								"  this is developer error, please report to dev.", RMLogger.DEBUG_CAT_ERROR);
					}

					repaint ();
				} else {
					RMLogger.getInstance().log(this, "somehow the user changed data without an amount" +
							" field.  i feel like Jackie Chan...  this is really bad, guys", RMLogger.DEBUG_CAT_ERROR);
				}
			}
		};

		// Multipass and insufficient funds types get neither a count nor an amount field. Their
		// amount is set on OK.
		if (!selectedPayType.isMultiPass() && !selectedPayType.isInsufficientFundsType ()){	//prevent multipass types from printing
			if (selectedPayType.isCount ()) {
				m_Body.addComponent (m_CountLabel);
				m_Body.addComponent (m_CountField);

				int unitValue = m_multiFarePaneV3.getAttrValueAsInt(selectedPayType);

				// The count is prefilled with the remaining balance expressed by the pane in units
				// of unitValue. A negative result is clamped to 0.
				int countVal = m_multiFarePaneV3.getRemainingBalanceAs(unitValue);
				if(countVal < 0){
					countVal = 0;
				}

				// When editing a count type, the stored amount is already a count, because OK
				// stores the count itself as the amount.
				if(originalAmount != null){
					countVal = originalAmount;
				}

				m_CountField.setValue(String.valueOf(countVal));

				// The dollar value is count times unit value in cents, divided by 100. A count of
				// 4 with a unit of 150 shows 6.0.
				m_CountConversionLabel.setText(
				        m_multiFarePaneV3.getCurrencyFormat().format( (countVal * unitValue) / 100.0F ) );
			} else {
				if(originalAmount == null) {
					// A new account-backed payment is prefilled with the smaller of the remaining
					// balance and the account balance, both in cents divided by 100. With 1250
					// remaining and a balance of 800, the field gets 8.0.
					if(selectedPayType.hasAccount()){
						Float rmBalance = (float)remainingBalance / 100;
						String acctBalStr = m_multiFarePaneV3.getMUW().getAccountBalance();
						// An empty balance string is read as zero balance. Every balance read in
						// this class follows the same rule.
						if(acctBalStr.equals("")){
							acctBalStr = "0";
						}
						Float accountBalance = Float.parseFloat(acctBalStr) / 100;

						if(rmBalance <= accountBalance){
							m_AmountField.setText(rmBalance.toString());
						} else {
							m_AmountField.setText(accountBalance.toString());
						}
					} else {
						m_AmountField.setText((Float.valueOf((float)remainingBalance / 100)).toString());
					}
				} else {
					// Stored cents are shown as a decimal, so 375 becomes 3.75.
					fareValueString = (Float.valueOf((float)originalAmount / 100)).toString();
					m_AmountField.setText(fareValueString);
				}

				m_AmountLabel.setText(defaultAmountString);
				m_Body.addComponent (m_AmountLabel);
				m_Body.addComponent (m_AmountField);

				if(selectedPayType.hasAccount()){
					String acctBalStr = m_multiFarePaneV3.getMUW().getAccountBalance();
					if(acctBalStr.equals("")){
						acctBalStr = "0";
					}
					Float accountBalance = Float.parseFloat(acctBalStr) / 100;

					// The balance label is created new on each call.
					m_Body.addComponent(new SmallLabel("Account Balance: " +
							m_multiFarePaneV3.getCurrencyFormat().format(accountBalance)));
				}
			}
		}

		if (selectedPayType.isAccountNumberRequired ())
		{
			final SizeableFontButton clearAcctField = new SizeableFontButton("Clear", 27);
			clearAcctField.getStyle().setAlignment(Component.RIGHT);
			// Clear always empties the field, which lets the readers fill it again. The field is
			// unlocked for typing only when the type does not require a swipe.
			clearAcctField.addActionListener(new ActionListener() {

				public void actionPerformed(ActionEvent evt)
				{
					if (!selectedPayType.isSwipeRequired())
					{
						m_AccountField.setEnabled(true);
						m_isAccountSwipeEntry = false;
					}
					m_AccountField.setText("");
				}
			});

			// A swipe-required type blocks typing from the start and marks the entry as reader
			// input.
			if(selectedPayType.isSwipeRequired()){
				m_AccountField.setEnabled(false);
				m_isAccountSwipeEntry = true;
			}

			if(originalAccount != null){
				m_AccountField.setText(originalAccount);
			}

			m_AccountLabel.setText (selectedPayType.getAttrIDFieldDescriptor ());
			m_Body.addComponent (m_AccountLabel);

			if (selectedPayType.isSwipeAllowed())
			{
				m_Body.addComponent(m_SwipeLabel);
				// The swipe reader reports to this dialog only for swipe-allowed types.
				// actionPerformed unregisters it.
				MainAnchorPoint.getAnchor().getMagTekReader().registerListener(this, selectedPayType);
			}

			// The NFC label is added for every account row, whether or not device NFC is enabled
			// below.
			m_Body.addComponent(m_NFCLabel);

			// The device's own NFC chip is used only when no external reader is configured, demo
			// mode is on and an adapter exists. It reads NFC-A tags without the NDEF check and
			// delivers results through this dialog's AccountCallback methods.
			if (!MainAnchorPoint.getAnchor().getConfigData().isExternalACSReaderConnected()){
				
					if ((MainAnchorPoint.getAnchor().getConfigData().isAutomaticPaymentDemoModeOn()) && 
							(MainAnchorPoint.getAnchor().getNfcAdapter() != null)){
						RMLogger.getInstance().log(this, "NFC through devcice chip.", RMLogger.DEBUG_CAT_INFO);
						MainAnchorPoint.getAnchor().getNfcAdapter().enableReaderMode(MainAnchorPoint.getAnchor().getRMMobileActivity(),
								new RMPayReaderCallback(this), NfcAdapter.FLAG_READER_NFC_A | NfcAdapter.FLAG_READER_SKIP_NDEF_CHECK, null);
					} else {
						RMLogger.getInstance().log(this, "NFC not supported by device..", RMLogger.DEBUG_CAT_INFO);
					}
			}
			m_AccountFieldContainer.addComponent (BorderLayout.CENTER, m_AccountField);
			m_AccountFieldContainer.addComponent (BorderLayout.EAST, clearAcctField);
			m_Body.addComponent (m_AccountFieldContainer);
		}
		else
		{
			m_AccountField.setEnabled(true);
			m_isAccountSwipeEntry = false;
		}

		// The count's dollar value goes on its own row, with the title and value side by side in a
		// new container.
		if (selectedPayType.isCount ()) {
			Container fareValueDisplayContainer = new Container (new FlowLayout ());
			fareValueDisplayContainer.addComponent (m_CountConversionTitle);
			fareValueDisplayContainer.addComponent (m_CountConversionLabel);

			// The same style object is set as both the selected and the unselected style, so the
			// value keeps its colour and right alignment when focused.
			Style fareValueDisplayStyle = m_CountConversionLabel.getStyle ();
			fareValueDisplayStyle.setFgColor (0x3FBA89);
			fareValueDisplayStyle.setAlignment (Component.RIGHT);

			m_CountConversionLabel.setUnselectedStyle (fareValueDisplayStyle);
			m_CountConversionLabel.setSelectedStyle (fareValueDisplayStyle);

			m_Body.addComponent (fareValueDisplayContainer);

			m_CountField.addDataChangedListener(countDataChangedListener);
		}

		if (selectedPayType.isMultiPass()
		        && !selectedPayType.isInsufficientFundsType()
		        && !selectedPayType.isFreeType())
		{
			// An attribute value that can't be parsed shows as 0.00.
			int amount = 0;
			try {
				amount = m_multiFarePaneV3.getAttrValueAsInt(selectedPayType);
			} catch (NumberFormatException r) {}

			m_InsufficientRemainingLabel.setText(m_multiFarePaneV3.getCurrencyFormat().
			        format(new Double((double)amount / 100)));
			m_Body.addComponent (m_InsufficientRemainingLabel);
		}

		if (selectedPayType.isInsufficientFundsType ())
		{
			m_InsufficientRemainingLabel.setText(m_multiFarePaneV3.getCurrencyFormat().
			        format(new Double((double)remainingBalance / 100)));
			m_Body.addComponent (m_InsufficientRemainingLabel);
		}

		// Focus goes to Cancel after each redraw.
		m_CancelButton.requestFocus ();
		repaint ();
	}

	/**
	 * Decides which payment types the combo offers, records their ids in m_PaymentTypeMap, and
	 * then either wires the combo for a new entry or draws the edit form directly. In every
	 * branch, an account-backed type is skipped while the account balance is zero or less.
	 */
	public void build (PaymentItem paymentItem)
	{
		setLayout (new BorderLayout ());

		int defaultPaymentType = -1;

		Vector payTypes = new Vector ();
		// The map is rebuilt on every call, but the combo is built once per call below, so the two
		// always stay in step.
		m_PaymentTypeMap = new int[m_multiFarePaneV3.getPaymentTypeItems().length + 1];

		boolean payTypeRequired = m_multiFarePaneV3.getMUW().isDefaultPayTypeRequired();

		// Without a required default, index 0 is a placeholder that maps to no type.
		if (!payTypeRequired) {	//add the unselected option
			payTypes.add ("Unselected");
			m_PaymentTypeMap[0] = -1;
		}
		/*
		 * show each of the available payment types
		 */	
		if (m_multiFarePaneV3.getPaymentEntries().size() >= 3 && m_multiFarePaneV3.exists(PaymentTypeListItem.IS_COAGULATED))	//three or more payment entries, with a coagulated account among them
		{
			// With three or more entries, one of them coagulated, only the types of existing
			// coagulated entries are offered. None are offered if a free or insufficient funds
			// entry exists.
			List<PaymentTypeListItem> accountTypes = new ArrayList<PaymentTypeListItem>(10);
			for (PaymentItem payItem : m_multiFarePaneV3.getPaymentEntries())
			{
				if (payItem.getType().isCoagulated())
					accountTypes.add(payItem.getType());
			}

			// The zero and non-zero amount branches below apply the same filter.
			Integer paymentAmount = new Integer(m_multiFarePaneV3.getPaymentAmount());
			if (paymentAmount.intValue() == 0)
			{
				if (m_multiFarePaneV3.exists(PaymentTypeListItem.IS_FREE_TYPE) || m_multiFarePaneV3.exists(PaymentTypeListItem.IS_INSUFFICIENT_FUNDS))
					;
				else
				{
					PaymentTypeListItem paymentTypes[] = m_multiFarePaneV3.getPaymentTypeItems();
					int i = 0;
					for (PaymentTypeListItem paymentType : paymentTypes)
					{
						if (paymentType.isCoagulated() && accountTypes.contains(paymentType))
						{
							String acctBalStr = m_multiFarePaneV3.getMUW().getAccountBalance();
							if(acctBalStr.equals("")){
								acctBalStr = "0";
							}
							Float accountBalance = Float.parseFloat(acctBalStr) / 100;

							if (paymentType.hasAccount() && accountBalance <= 0)
								continue;

							payTypes.add (paymentType.getTypeString());
							m_PaymentTypeMap[i++] = paymentType.getTypeId();
						}
					}
				}
			}
			else	//it's not a 0 amount
			{
				if (m_multiFarePaneV3.exists(PaymentTypeListItem.IS_FREE_TYPE) || m_multiFarePaneV3.exists(PaymentTypeListItem.IS_INSUFFICIENT_FUNDS))
					;
				else
				{
					PaymentTypeListItem paymentTypes[] = m_multiFarePaneV3.getPaymentTypeItems();
					int i = 0;
					for (PaymentTypeListItem paymentType : paymentTypes)
					{
						if (paymentType.isCoagulated() && accountTypes.contains(paymentType))
						{
							String acctBalStr = m_multiFarePaneV3.getMUW().getAccountBalance();
							if(acctBalStr.equals("")){
								acctBalStr = "0";
							}
							Float accountBalance = Float.parseFloat(acctBalStr) / 100;

							if (paymentType.hasAccount() && accountBalance <= 0)
								continue;

							payTypes.add (paymentType.getTypeString());
							m_PaymentTypeMap[i++] = paymentType.getTypeId();
						}
					}
				}
			}
		}

		else if (new Integer (m_multiFarePaneV3.getPaymentAmount ()).intValue () == 0)
		{
			// If an entry of a free type exists already, no type is offered. If a free type is
			// available, free types are offered only while there are no entries yet.
			if (!m_multiFarePaneV3.exists(PaymentTypeListItem.IS_FREE_TYPE))
			{
				// When free types are available, insufficient funds types are always left out
				// here.
				if (m_multiFarePaneV3.isPayTypeAvailable(PaymentTypeListItem.IS_FREE_TYPE)){
					PaymentTypeListItem paymentTypes[] = m_multiFarePaneV3.getPaymentTypeItems();
					int i = 0;
					for (PaymentTypeListItem paymentType : paymentTypes)
					{	//free types only while there are no payment entries yet
						if (!paymentType.isInsufficientFundsType() && (!paymentType.isFreeType() || m_multiFarePaneV3.getPaymentEntries().isEmpty()))
						{
							String acctBalStr = m_multiFarePaneV3.getMUW().getAccountBalance();
							if(acctBalStr.equals("")){
								acctBalStr = "0";
							}
							Float accountBalance = Float.parseFloat(acctBalStr) / 100;

							if(paymentType.hasAccount() && accountBalance <= 0)
								continue;

							payTypes.add (paymentType.getTypeString());
							m_PaymentTypeMap[i++] = paymentType.getTypeId();
						}
					}
				} else {
					//add everything, but leave out insufficient fund types.
					PaymentTypeListItem paymentTypes[] = m_multiFarePaneV3.getPaymentTypeItems();
					int i = 0;
					for (PaymentTypeListItem paymentType : paymentTypes)
					{	//add all but insufficient funds types
						if (!paymentType.isInsufficientFundsType())
						{
							String acctBalStr = m_multiFarePaneV3.getMUW().getAccountBalance();
							if(acctBalStr.equals("")){
								acctBalStr = "0";
							}
							Float accountBalance = Float.parseFloat(acctBalStr) / 100;

							if (paymentType.hasAccount() && (accountBalance <= 0))
								continue;

							payTypes.add (paymentType.getTypeString());
							m_PaymentTypeMap[i++] = paymentType.getTypeId();
						}
					}
				}
			}
		}
		else
		{	//there's a non-zero balance, so we need to add all choices, except:
			//		 Free Items.
			//		 Insufficient Funds, if remaining balance is 0
			int remainingBalance = m_multiFarePaneV3.getRemainingBalance ();
			// Insufficient funds types are offered only while something remains to pay. At 0 they
			// are hidden, while all other non-free types stay listed.
			if(remainingBalance < 0) remainingBalance = 0;

			PaymentTypeListItem paymentTypes [] = m_multiFarePaneV3.getPaymentTypeItems();
			int i = 0;
			for (PaymentTypeListItem paymentType : paymentTypes)
			{
				if (!paymentType.isFreeType())	//it's not a free type
				{
					if((remainingBalance > 0) || (!paymentType.isInsufficientFundsType()))	//balance is > 0 or it's not an 'insufficient funds' type
					{
						String acctBalStr = m_multiFarePaneV3.getMUW().getAccountBalance();
						if(acctBalStr.equals("")){
							acctBalStr = "0";
						}
						Float accountBalance = Float.parseFloat(acctBalStr) / 100;

						if (paymentType.hasAccount() && (accountBalance <= 0))
							continue;

						payTypes.add (paymentType.getTypeString());
						m_PaymentTypeMap[i++] = paymentType.getTypeId();
					}
				}
			}
		}

		// Combo positions follow payTypes. After the Unselected offset, position n corresponds to
		// map slot n.
		m_PayTypeCombo = new MediumFontComboBox (
		        (String [])payTypes.toArray (new String [payTypes.size ()]));

		addComponent (BorderLayout.CENTER, m_Body);	//where combobox is
		addComponent (BorderLayout.SOUTH, m_Footer);

		if (paymentItem == null)	//adding a new object, use combobox instead of init'ing fields
		{
			m_Body.addComponent (m_PayTypeCombo);
			m_PayTypeCombo.addSelectionListener (new SelectionListener () {
				public void selectionChanged (int oldSelection, int newSelection)
				{
					// Index 0 is a real type only when a default is required. Otherwise choosing
					// "Unselected" clears the form and leaves only Cancel.
					if (newSelection > 0 || m_multiFarePaneV3.getMUW().isDefaultPayTypeRequired())
					{
						if (previousSelection != null && previousSelection.intValue () == newSelection)
							return;
						// The footer and body are cleared before redrawing, so the buttons and
						// rows are never added twice.
						m_Footer.removeAll ();
						removeEverythingExceptTheComboBox ();

						m_Footer.addComponent (m_OKButton);
						m_Footer.addComponent (m_CancelButton);

						int selectedComboIndex = 0;
						if(!m_multiFarePaneV3.getMUW().isDefaultPayTypeRequired()){
							selectedComboIndex = 1;
						}

						int payTypeIndex = m_PaymentTypeMap[m_PayTypeCombo.getSelectedIndex()
                                                              - selectedComboIndex];
						PaymentTypeListItem selectedPayType = m_multiFarePaneV3.getPaymentTypeItems()[payTypeIndex];
						// A null entry in the pane's type array leaves only the buttons.
						if (selectedPayType == null)
							return;

						printDialog (selectedPayType, null, null, true);

						previousSelection = newSelection;
					}
					else	//only allow cancelling
					{
						m_Footer.removeAll ();
						removeEverythingExceptTheComboBox ();

						m_Footer.addComponent (m_CancelButton);
					}
				}
			});

			// A required default starts the combo on the first type, which no selection change
			// draws, so it is drawn here; Cancel is there from the start.
			if (payTypeRequired && !payTypes.isEmpty())
			{
				// The first listed type is drawn with OK placed before Cancel, to match the order
				// the listener uses.
				m_Footer.addComponent (m_OKButton);
				printDialog (m_multiFarePaneV3.getPaymentTypeItems()[m_PaymentTypeMap[0]], null, null, true);
				previousSelection = 0;
			}
			m_Footer.addComponent (m_CancelButton);

			// preselect a payment type while there are no payment entries yet.
			if (m_multiFarePaneV3.getPaymentEntries().isEmpty())
			{
				// With no entries yet, a type is preselected. If the account is the default and
				// its balance is above zero, the first account type is chosen. Otherwise the
				// configured payment type is parsed as a bit mask.
				PaymentTypeListItem selectedPaymentType = null;
				if(m_multiFarePaneV3.getMUW().isAccountDefault())
				{
					// See if account is not empty
					String acctBalStr = m_multiFarePaneV3.getMUW().getAccountBalance();
					if(acctBalStr.equals("")){
						acctBalStr = "0";
					}
					Float accountBalance = Float.parseFloat(acctBalStr) / 100;

					//if account bal > 0 preselect account
					if(accountBalance > 0)
					{
						//find account payment type and select it in combobox
						PaymentTypeListItem[] paymentTypeItems = m_multiFarePaneV3.getPaymentTypeItems();
						for(PaymentTypeListItem payTypeItem : paymentTypeItems)
						{
							if(payTypeItem.hasAccount())
							{
								selectedPaymentType = payTypeItem;
								break;
							}
						}
					}
				}
				else
				{
					try {
						// A value that can't be parsed leaves -1, so nothing is preselected.
						defaultPaymentType = Integer.valueOf(m_multiFarePaneV3.getMUW().getPaymentType());
					} catch (Exception e) {}

					if (defaultPaymentType >= 0)
					{
						PaymentTypeListItem[] paymentTypeItems = m_multiFarePaneV3.getPaymentTypeItems();
						for(PaymentTypeListItem payTypeItem : paymentTypeItems)
						{
							// The first type whose id shares a bit with the mask is chosen. A mask
							// of 6 matches a type with id 2 or id 4.
							if((payTypeItem.getTypeId() & defaultPaymentType) != 0){
								selectedPaymentType = payTypeItem;
								break;
							}
						}
					}
				}

				if(selectedPaymentType != null)
				{
					int paymentTypeIndex = 0;
					// For example, 4 combo entries including "Unselected" give 3 listed types. A
					// match at map slot 1 then selects combo index 2.
					int listedTypes = payTypes.size() - (payTypeRequired ? 0 : 1);
					// Looks up the chosen type's id in m_PaymentTypeMap; the combo position is one
					// further on when "Unselected" is listed.
					while(paymentTypeIndex < listedTypes && m_PaymentTypeMap[paymentTypeIndex] != selectedPaymentType.getTypeId())
					{
						paymentTypeIndex++;
					}
					if (paymentTypeIndex < listedTypes)
						m_PayTypeCombo.setSelectedIndex(paymentTypeIndex + (payTypeRequired ? 0 : 1));
				}
			}
		}
		else
		{			//editing an object, so use fields to init
			// Edit mode shows no combo. The fields are drawn at once for the item's own type,
			// prefilled with its amount and description.
			m_Footer.removeAll ();

			m_Footer.addComponent (m_OKButton);
			m_Footer.addComponent (m_CancelButton);

			m_AdjustmentItem = paymentItem;
			printDialog (m_AdjustmentItem.getType(), m_AdjustmentItem.getAmount(), m_AdjustmentItem.getDescription(), false);
		}
	}

	/**
	 * Cancel only closes the dialog. OK validates the input, builds or updates the payment, and
	 * passes it to the handler. Validation errors return early, before the reader cleanup and pane
	 * rebuild at the end, so the dialog stays open with its readers still attached.
	 */
	public void actionPerformed (ActionEvent evt)
	{
		if (evt.getSource ().equals (m_CancelButton)){
			this.dispose();
		} else if (evt.getSource ().equals (m_OKButton))
		{
			int selectedComboIndex = 0;
			if(!m_multiFarePaneV3.getMUW().isDefaultPayTypeRequired()){
				selectedComboIndex = 1;
			}

			int payTypeIndex;
			PaymentTypeListItem selectedPayType;
			// In edit mode the type comes from the item. Otherwise it comes from the combo through
			// m_PaymentTypeMap.
			if(m_AdjustmentItem != null){
				selectedPayType = m_AdjustmentItem.getType();
			} else {
				payTypeIndex = m_PaymentTypeMap[m_PayTypeCombo.getSelectedIndex() - selectedComboIndex];
				selectedPayType = m_multiFarePaneV3.getPaymentTypeItems()[payTypeIndex];
			}

			int amount = 0;
			String accountNumber = "";
			try
			{
				// The amount depends on the type. Insufficient funds takes the remaining balance,
				// count takes the raw count, multipass takes its attribute value, free is 0, and
				// any other type converts the amount text to cents. A bad count or amount ends in
				// the error dialog.
				if (selectedPayType.isInsufficientFundsType () && !selectedPayType.isMultiPass())
				{
					amount = m_multiFarePaneV3.getRemainingBalance();
				}
				else if (selectedPayType.isCount ())
				{
					amount = Integer.valueOf(m_CountField.getValue());
				}
				else if (selectedPayType.isMultiPass())
				{
					try {
						amount = m_multiFarePaneV3.getAttrValueAsInt(selectedPayType);
					} catch (NumberFormatException e) {
						amount = 0;
					}

					String attrAmount = selectedPayType.getAttrAmount();
					// An attribute amount of "*" means the multipass pays the whole remaining
					// balance.
					if(attrAmount != null && !attrAmount.equals("") && attrAmount.equals("*")){
						amount = m_multiFarePaneV3.getRemainingBalance();
					} else {
						if(amount <= 0){
							amount = 0;
						}
					}
				}
				else
				{
					if(selectedPayType.isFreeType()){
						amount = 0;
					} else {
						String val = m_AmountField.getText().toString();
						amount = UsefulTools.convertCurrencyStringToCents(val);
					}
				}
			} catch (NumberFormatException numEx) {
				new BasicLWUITDialog ("Error", false, "'Amount' field is invalid.").show ();
				return; // Cannot add this entry.
			}

			//throw an error message the amount is zero, but a non-zero amount is enforced
			if(selectedPayType.isNonZeroFareEnforced() && amount <= 0){
				new BasicLWUITDialog ("Error", false, "Amount cannot be zero.").show ();
				return;	// stop execution here...
			}


			//if the amount is zero or would overdraw the account, use the remaining balance not yet paid from the account
			if(selectedPayType.hasAccount()){
				String acctBalStr = m_multiFarePaneV3.getMUW().getAccountBalance();
				if(acctBalStr.equals("")){
					acctBalStr = "0";
				}
				Integer paySum = 0;

				// The balance string is read as whole cents here, not divided by 100 as it is for
				// display.
				Integer accountBalance = Integer.parseInt(acctBalStr);	//retain precision
				for (PaymentItem payItem : m_multiFarePaneV3.getPaymentEntries()){
					// The entry being edited is left out, so its old amount is not counted against
					// itself.
					if (payItem != m_AdjustmentItem && payItem.getType().hasAccount()){
						paySum += payItem.getAmount();
					}
				}

				// Account payments are capped against the balance left after the other account
				// entries in this pane. For example, with a balance of 1000, earlier account
				// entries of 600 and 500 entered, 1100 > 1000, so the amount becomes max(0,
				// min(remaining balance, 1000) - 600). A zero or negative entry takes the same path.
				if (amount <= 0 || (amount + paySum > accountBalance))
					amount = Math.max(0, Math.min(m_multiFarePaneV3.getRemainingBalance(), accountBalance) - paySum);
			}

			// The regex is applied only when a swipe is not required, more than one reader input
			// has arrived, or a swipe-allowed field is locked, and only when a regex is set.
			// Pattern.matches must match the whole text. In every other case the field text is
			// taken as it is.
			if (selectedPayType.isAccountNumberRequired ())
			{
				String field = m_AccountField.getText ().toString ();
				if ((!selectedPayType.isSwipeRequired () || m_AccountSwipeAttempts > 1
						|| (selectedPayType.isSwipeAllowed() && !m_AccountField.isEnabled()) ) &&
				    selectedPayType.getAttrValidationRegex () != null &&
					!selectedPayType.getAttrValidationRegex ().equals (""))
				{
					if (Pattern.matches (selectedPayType.getAttrValidationRegex (), field) &&
					        !field.equals (""))
					{
						// validation succeeded: the reason-code block below picks the code
						m_SwipeReasonCode = null;
					}
					else	//regex didn't match, or field was empty
					{
						// The message names the field by its descriptor and adds the type's
						// expected format when one is given.
						String errorText = "Invalid " + selectedPayType.getAttrIDFieldDescriptor() + "!";

						if (selectedPayType.getAttrValidationErrorMessage () != null)
							errorText += " Must be '" + selectedPayType.getAttrValidationErrorMessage() + "'.";

						new BasicLWUITDialog ("Error", false, errorText).show();
						return;	//stop execution here
					}
				}
				accountNumber = field;
			}

			// An editable field gives manual, or manual after a swipe if any reader input arrived.
			// A locked field that got reader input gives swipe success. A locked field with no
			// reader input at all throws IllegalStateException.
			if(m_SwipeReasonCode == null){
				if(m_AccountField.isEnabled()){
					if(m_AccountSwipeAttempts > 0){
						m_SwipeReasonCode = PaymentTypeListItem.SwipeCodes.SUCCESS_MANUAL_AFTER_SWIPE;	//swipe attempted, entered manually
					} else {
						m_SwipeReasonCode = PaymentTypeListItem.SwipeCodes.SUCCESS_MANUAL;	//manual entry
					}
				} else {
					if(m_AccountSwipeAttempts > 0){
						if(m_isAccountSwipeEntry){
							m_SwipeReasonCode = PaymentTypeListItem.SwipeCodes.SUCCESS_SWIPE;	//swipe succeeded
						}
					} else {
						throw new IllegalStateException("programmer error... " +
								"at least one of 'isAcccountSwipeEntry' or" +
								" 'isAccountManualEntry' must be true.");
					}
				}
			}

			//an insufficient funds payment always covers exactly the remaining balance
			if (selectedPayType.isInsufficientFundsType ())
			{
				amount = m_multiFarePaneV3.getRemainingBalance();
			}

			// An edited item is changed in place and passed back. A new entry is built with the
			// type, account, amount and reason code.
			if(m_AdjustmentItem != null){
				m_AdjustmentItem.setDescription(accountNumber);
				m_AdjustmentItem.setAmount(amount);
				m_AdjustmentItem.setSwipeCode(m_SwipeReasonCode);
				m_Handler.handleMessage(m_AdjustmentItem);
			} else {
				PaymentItem item = new PaymentItem (selectedPayType,
				                                    accountNumber, amount, m_SwipeReasonCode);
				m_Handler.handleMessage (item);
			}
			dispose ();
		}

		// stop the reader from delivering swipes to this dialog once it's done
		if (MainAnchorPoint.getAnchor().getMagTekReader ().isRegistered () == this)
		{
			MainAnchorPoint.getAnchor().getMagTekReader ().unregisterListener ();
		}
		// and the device's NFC reader from reading cards for it
		if (MainAnchorPoint.getAnchor().getNfcAdapter() != null)
			MainAnchorPoint.getAnchor().getNfcAdapter().disableReaderMode(MainAnchorPoint.getAnchor().getRMMobileActivity());

		// Both pane containers are rebuilt and repainted, so the change, or the absence of one
		// after Cancel, shows at once.
		m_multiFarePaneV3.getCentralContainer().build();
		m_multiFarePaneV3.getCentralContainer().repaint();

		m_multiFarePaneV3.getLeftContainer().build();
		m_multiFarePaneV3.getLeftContainer().repaint();
	}

	/**
	 * Neither listener method does anything here. Account numbers arrive through onSwipeReceived
	 * and onAccountReceived.
	 */
	public void readerAction(String message) {
		//we'll not be implementing this method
	}

	public void swipeResult(int errorCode) {
		//we'll not be implementing this method
	}
}

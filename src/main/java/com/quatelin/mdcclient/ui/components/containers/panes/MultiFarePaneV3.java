/*
 * Runs the fare-collection screen for one manifest unit of work at a pickup or drop-off end point.
 * The central container shows the expected or revised fare, the balance, the rider counts and a
 * table of entered payments, and the left container holds the Done, Defer, Fare, Riders and Cancel
 * buttons. Payments live in m_PaymentEntries: the entry dialog, the Adjust and Delete buttons and
 * the riders dialog change that list or the unit of work, then rebuild both containers. Amounts
 * are cents. On Done the entries become parallel arrays stored on the unit of work before the
 * screen moves on.
 */
package com.quatelin.mdcclient.ui.components.containers.panes;

import android.util.Log;

import com.quatelin.mdcclient.anchor.MainAnchorPoint;
import com.quatelin.mdcclient.debug.RMLogger;
import com.quatelin.mdcclient.framework.listitem.PaymentTypeListItem;
import com.quatelin.mdcclient.lib.objects.AddressDO;
import com.quatelin.mdcclient.lib.objects.MUW_RecordManager;
import com.quatelin.mdcclient.lib.objects.ManifestUnitOfWorkDO;
import com.quatelin.mdcclient.lib.resources.ButtonText;
import com.quatelin.mdcclient.lib.utils.StringHelpers;
import com.quatelin.mdcclient.lib.utils.UsefulTools;
import com.quatelin.mdcclient.peripherals.qrcodereader.QRScanViewHandler;
import com.quatelin.mdcclient.protocol.sections.ManifestUnitOfWorkEvent;
import com.quatelin.mdcclient.ui.ManifestTable;
import com.quatelin.mdcclient.ui.TabScreen;
import com.quatelin.mdcclient.ui.UIController;
import com.quatelin.mdcclient.ui.components.LargeComboBox;
import com.quatelin.mdcclient.ui.components.buttons.MediumButton;
import com.quatelin.mdcclient.ui.components.buttons.SizeableFontButton;
import com.quatelin.mdcclient.ui.components.containers.CentralContainer;
import com.quatelin.mdcclient.ui.components.containers.DisplayContainer;
import com.quatelin.mdcclient.ui.components.containers.LeftContainer;
import com.quatelin.mdcclient.ui.components.containers.prompts.answer.CounterAnswer;
import com.quatelin.mdcclient.ui.components.dialogs.BasicLWUITDialog;
import com.quatelin.mdcclient.ui.components.dialogs.PaymentEntryDialog;
import com.quatelin.mdcclient.ui.components.labels.MediumLabel;
import com.quatelin.mdcclient.ui.components.labels.SmallLabel;
import com.quatelin.mdcclient.ui.components.textareas.MediumTextField;
import com.sun.lwuit.Component;
import com.sun.lwuit.Container;
import com.sun.lwuit.Dialog;
import com.sun.lwuit.Label;
import com.sun.lwuit.events.ActionEvent;
import com.sun.lwuit.events.ActionListener;
import com.sun.lwuit.events.DataChangedListener;
import com.sun.lwuit.layouts.BorderLayout;
import com.sun.lwuit.layouts.BoxLayout;
import com.sun.lwuit.layouts.FlowLayout;
import com.sun.lwuit.plaf.Border;
import com.sun.lwuit.table.TableLayout;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class MultiFarePaneV3 extends LeftButtonPane implements DataChangedListener
{
    /**
     * Shared label that every central build reuses. clearParents detaches it before each rebuild
     * so it can be added to the new heading container again.
     */
    protected MediumLabel m_RemainingLabel = new MediumLabel("");
    /**
     * Shows the total charge from getPaymentAmount. Like m_RemainingLabel, it is detached by
     * clearParents and re-added on each build.
     */
    protected MediumLabel m_TotalExpectedLabel = new MediumLabel("");
    /**
     * Holds the "Expected Fare: $" pair around m_fareTextField. A build replaces it when fare
     * editing is enabled, and clearParents removes the previous one from its parent first.
     */
    private Container m_fareContainer = new Container();
    
    /**
     * Editable base fare in dollars, with no currency sign. The constructor registers this pane as
     * its data listener, so each edit goes through dataChanged into m_MUW as cents.
     */
    private MediumTextField m_fareTextField = new MediumTextField("Fare is: ", "", 10, 6);
    /**
     * Combo labels: one per configured payment type, in configuration order, followed by
     * NO_PAY_OPTION_SELECTED in the last slot.
     */
    private String[] m_PaymentTypes;
    /**
     * Configured payment types. build reloads this array from the configuration data each time,
     * and it stays null until the first build runs.
     */
    private PaymentTypeListItem[] m_PaymentTypeItems;
    /**
     * Sized one more than the number of payment types, but build fills only slot 0. That slot's
     * selected index is what the Fare button stores as the unit of work's payment type.
     */
    private LargeComboBox[] m_PaymentTypeCombo;
    /**
     * Only slot 0 is created. It holds the expected fare in dollars, is never added to the layout,
     * and is read back as cents by getCollectedFareV2.
     */
    private MediumTextField[] m_PaymentField;
    private NumberFormat m_CurrencyFormat;
    private PaymentEntryDialog m_PaymentEntryDialog;
    /**
     * Payment entries in the order they were added. This order becomes the slot order of the type,
     * amount, account and swipe arrays written on Done.
     */
    private List<PaymentItem> m_PaymentEntries;
    /**
     * Becomes true after the first build that shows the pay-type combo. From then on the combo
     * keeps the user's choice through oldIndex instead of being reset from the unit of work.
     */
    private boolean m_farePreviouslyEdited = false;
    private ManifestUnitOfWorkDO	m_MUW;
    private AddressDO m_EndPt;
    private MainAnchorPoint m_anchor;
    /**
     * Selected unit of work from the manifest table, captured in the constructor and used only to
     * decide m_notifyCanceled.
     */
    private ManifestUnitOfWorkDO m_notifyMUW;
    /**
     * True when the selected unit of work has a nonzero return code and a successful payment
     * status. In that case Done may skip the check that at least one payment was entered.
     */
    private boolean m_notifyCanceled;
    /**
     * Copied from the end point once in the constructor and returned by isEndPointPickUp.
     */
    private boolean m_isPickupEndPoint;

    /**
     * Column count given to every payment-type table, and the span used by the end-of-row
     * constraints in addContents.
     */
    public static final int MAX_LAYOUT_COLUMNS = 100;
    /**
     * Last combo item. Its index always equals m_PaymentTypeItems.length, and build selects it
     * when the unit of work has an empty payment type.
     */
    public static final String NO_PAY_OPTION_SELECTED="NO OPTION SELECTED";
    public static final int DEFAULT_PAYTYPE_INDEX = 0;
    public static final int FIELD_SIZE = 27;
    /**
     * Limits the payment entries to three unless a coagulated entry exists, and fixes the length
     * of the arrays returned by the V2 getters.
     */
    public static final int LINE_ITEM_MAX_THRESHOLD = 3;

    /**
     * Values kept in PaymentItem.m_SwipeCode and sent through getSwipeCodes: negative values are
     * failures, positive values are successes.
     */
    public static final class SwipeCodes
    {
    	public static final int FAIL_CONNECT_READER = -1;
    	public static final int FAIL_BAD_DATA = -2;
    	public static final int FAIL_REGEX = -3;
    	public static final int FAIL_UNKNOWN = -9;
    	public static final int SUCCESS_MANUAL = 1;
    	public static final int SUCCESS_MANUAL_AFTER_SWIPE = 2;
    	public static final int SUCCESS_SWIPE = 3;
    }

    public class MultiFarePaneV3LeftContainer extends LeftContainer
    {
        /**
         * @see com.quatelin.mdcclient.ui.components.containers.LeftContainer#build()
         */
        @Override
        public void build()
        {
        	// Both flags are read from the logon response on every build, so the buttons follow
        	// the current configuration and address one's current status.
        	boolean isFareDeferralAllowed = MainAnchorPoint.getAnchor().getConfigData().getLogonResponse().isFareDeferralAllowed();
        	boolean isFareAlwaysDeferredToDropOffDeparture = MainAnchorPoint.getAnchor().getConfigData().getLogonResponse().isFareAlwaysDeferredToDropOffDeparture();

    		// Status 2 is the value that Done and Defer assign to address one. When the fare is
    		// always deferred and that address is below 2, Done stays greyed so the fare cannot be
    		// closed before then.
    		if (isFareAlwaysDeferredToDropOffDeparture && (m_MUW.getAddressOneDO() != null) && (m_MUW.getAddressOneDO().getStatus() < 2)) //must not allow Done.
    			getButton0().setGreyedOutBtnAttributes();
    		else
    		{
    			getButton0().setText(ButtonText.done());
                getButton0().setDefaultAttributes();
    		}

    		// Defer is greyed when it is not forced and either entries exist or deferral is not
    		// allowed, or when address one is missing or already at status 2. For example, with
    		// deferral allowed, no entries and status 1, Defer is enabled.
    		if ((!isFareAlwaysDeferredToDropOffDeparture && (!m_PaymentEntries.isEmpty() || !isFareDeferralAllowed)) || (m_MUW.getAddressOneDO() == null) || (m_MUW.getAddressOneDO().getStatus() >= 2)) // should not allow defer, disable button.
    			getButton1().setGreyedOutBtnAttributes();
    		else
    		{
    			getButton1().setText("Defer");
    			getButton1().setDefaultAttributes();
    		}

    		// Fare is greyed only when deferral is allowed, the fare is always deferred and
    		// address one has reached status 2. In every other case it is enabled.
    		if (isFareDeferralAllowed)
    		{
    			if (isFareAlwaysDeferredToDropOffDeparture && (m_MUW.getAddressOneDO() != null) && (m_MUW.getAddressOneDO().getStatus() >= 2))
        			getButton2().setGreyedOutBtnAttributes();
        		else
        		{
        			getButton2().setText("Fare");
        			getButton2().setDefaultAttributes();
        		}
    		}
    		else
    		{
    			getButton2().setText("Fare");
    			getButton2().setDefaultAttributes();
    		}

    		getButton3().setText("Riders");
            getButton3().setDefaultAttributes();
    			
    		getButton4().setText(ButtonText.cancel());
            getButton4().setDefaultAttributes();
            
			// The sixth button is always greyed on this pane.
			getButton5().setGreyedOutBtnAttributes();
        }
    }

    /**
     * This class maintains the info associated with a payment.  It is <i>NOT</i> a part
     * of L-WUIT.
     */
    public static class PaymentItem
    {
        /**
         * These fields are package-private, and PayHandler, addContents and the array builders
         * read them directly. m_Amount is cents, or a unit count for count types, which the other
         * methods multiply by the type's attribute amount.
         */
        PaymentTypeListItem m_Type = null;
        String m_Description = null;
        int m_Amount;

        /**
         * Boxed so that null can mean no swipe code, which getSwipeCodes passes through as a null
         * slot. The constructor always stores a value, so only setSwipeCode can clear it.
         */
        Integer m_SwipeCode;

        public PaymentItem(PaymentTypeListItem type, String description, int amount, int paySwipeCode)
        {
            // A null type or description is rejected. The description carries the account number
            // when the type requires one, and merges in PayHandler compare it with equals.
            if (type == null || description == null)
            {
                throw new IllegalArgumentException();
            }
            m_Type = type;
            m_Description = description;
            m_Amount = amount;
            m_SwipeCode = paySwipeCode;
        }

        public PaymentTypeListItem getType()
        {
            return m_Type;
        }

        public String getDescription()
        {
            return m_Description;
        }

        public int getAmount()
        {
            return m_Amount;
        }

        public void setType(final PaymentTypeListItem type)
        {
            m_Type = type;
        }

        public void setDescription(final String description)
        {
            m_Description = description;
        }

        public void setAmount(final int amount)
        {
            m_Amount = amount;
        }
        
        public void setSwipeCode(final Integer paySwipeCode)
        {
        	m_SwipeCode = paySwipeCode;
        }
    }

    public class MultiFarePaneV3CentralContainer extends CentralContainer
    {

        /**
         * Created once per container and reused. clearParentsParenthesis detaches them before
         * every rebuild so they can be placed in the new heading.
         */
        final MediumLabel openParen;
        final MediumLabel closeParen;

        public MultiFarePaneV3CentralContainer()
        {
            super();
            openParen = new MediumLabel("(");
            closeParen = new MediumLabel(")");
        }

        void clearParentsParenthesis()
        {
            openParen.removeFromParent();
            closeParen.removeFromParent();
        }

        /**
         * Appends the balance state for a balance in cents. Zero shows "Paid in Full". A negative
         * balance shows "Overpaid by:" with the absolute amount, so -250 appears as 2.50 in the
         * default currency format. A positive balance shows "Remaining:" with the amount. The same
         * container is returned.
         */
        Container initHeading(final Container fareDisplay, final int remainingBalance)
        {

            MediumLabel paidLabel = new MediumLabel();
            if (remainingBalance == 0)
            {
                paidLabel = new MediumLabel("Paid in Full");
                paidLabel.getStyle().setFgColor(4176521);

                openParen.getStyle().setFgColor(4176521);
                closeParen.getStyle().setFgColor(4176521);

                fareDisplay.addComponent(paidLabel);
            }
            else if (remainingBalance < 0)
            {
                paidLabel = new MediumLabel("Overpaid by:");

                paidLabel.getStyle().setFgColor(13182008);

                m_RemainingLabel.getStyle().setFgColor(4176521);

                // Dividing by 100 converts cents to currency units, and Math.abs drops the sign
                // because the label text already says overpaid.
                m_RemainingLabel.setText(m_CurrencyFormat.format(new Float(Math.abs(((float) remainingBalance / (float) 100)))));
                fareDisplay.addComponent(paidLabel);
                fareDisplay.addComponent(m_RemainingLabel);
            }
            else if (remainingBalance > 0)
            {
                paidLabel = new MediumLabel("Remaining:");

                m_RemainingLabel.getStyle().setFgColor(13182008);

                m_RemainingLabel.setText(m_CurrencyFormat.format(new Float(Math.abs(((float) remainingBalance / (float) 100)))));
                fareDisplay.addComponent(paidLabel);
                fareDisplay.addComponent(m_RemainingLabel);
            }

            return fareDisplay;
        }

        @Override
        public void build()
        {
            // Shared labels, parentheses and the fare pair are detached before removeAll, so
            // re-adding them to the new containers below works on every rebuild.
            clearParentsParenthesis();
            clearParents();
            this.removeAll();

            // Reloaded on every build, so the combo and isPayTypeAvailable reflect the current
            // configuration.
            m_PaymentTypeItems = MainAnchorPoint.getAnchor().getConfigData().getPaymentTypeList();
            
            // When the fare is always deferred to drop-off departure and address one has status
            // below 2, the build stops here with only a note that the fare is collected at drop-off.
            if (MainAnchorPoint.getAnchor().getConfigData().getLogonResponse().isFareAlwaysDeferredToDropOffDeparture() && (m_MUW.getAddressOneDO() != null) && (m_MUW.getAddressOneDO().getStatus() < 2))
            {
                MediumLabel deferralLabel = new MediumLabel(")");
                deferralLabel.setText("Fare will be collected at dropoff.");
                deferralLabel.getStyle().setFgColor(13182008);
                this.addComponent(deferralLabel);
                return;
            }

            // Without configured payment types, the pane shows nothing beyond the log message in
            // the else branch.
            if (m_PaymentTypeItems != null)
            {
            	
            	setLayout(new BoxLayout(BoxLayout.Y_AXIS));
                // The final counts are the ones the riders dialog calls "originally booked". A
                // false flag means the rider count was changed on this screen, and its count is
                // then highlighted below.
                int remainingBalance = getRemainingBalance();
                boolean guestsEqualToOriginal = (m_MUW.getNumGuests() == m_MUW.getNumGuestsFinal()) ? true : false;
	            boolean attendantsEqualToOriginal = (m_MUW.getNumAttendants() == m_MUW.getNumAttendantsFinal()) ? true: false;
	            boolean animalsEqualToOriginal = (m_MUW.getNumSvcAnimals() == m_MUW.getNumAnimalsFinal()) ? true: false;


	            MediumLabel guestsLabel = new MediumLabel("Guests;", 2);
	            MediumLabel attendantsLabel = new MediumLabel("Attendants;", 2);
	            MediumLabel animalsLabel = new MediumLabel("Animals", 2);
	            MediumLabel guestsTxtField = new MediumLabel("0", 2);
	            MediumLabel attendantsTxtField = new MediumLabel("0", 2);
	            MediumLabel animalsTxtField = new MediumLabel("0", 2);       

                // Initial texts in currency units. initHeading may overwrite the remaining label
                // with the absolute value.
                m_RemainingLabel.setText(m_CurrencyFormat.format(((float) remainingBalance / (float) 100)));
                m_TotalExpectedLabel.setText(m_CurrencyFormat.format(((float) getPaymentAmount() / (float) 100)));

                Container fareDisplay = new Container();
                fareDisplay.setLayout(new FlowLayout());

                openParen.getStyle().setPadding(openParen.getStyle().getPadding(Component.TOP), openParen.getStyle().getPadding(
                        Component.LEFT), openParen.getStyle().getPadding(Component.TOP), openParen.getStyle().getPadding(Component.BOTTOM));

                closeParen.getStyle().setPadding(closeParen.getStyle().getPadding(Component.TOP), closeParen.getStyle().getPadding(
                        Component.TOP), closeParen.getStyle().getPadding(Component.RIGHT), closeParen.getStyle().getPadding(Component.BOTTOM));

                // Three cases. A positive total charge shows the Expected or Revised heading. A
                // zero total charge with fare editing shows only the fare editor. Otherwise "No
                // Payment Required" is shown.
                if (new Integer(getPaymentAmount()).intValue() > 0)
                {
   
                	MediumLabel expected = new MediumLabel("Expected: ");
   
                    // The label reads "Revised" when rider changes alter the charge. For example,
                    // a base fare of 500 with one added guest at 200 gives 700, which differs from
                    // 500.
                    if (getExpectedPaymentAmount() != getPaymentAmount())
                    {

                        expected.setText("Revised: ");
                        expected.getStyle().setFgColor(4176521);
                    }

                    MediumLabel isLabel = new MediumLabel("Fare is");
                    isLabel.getStyle().setFgColor(329909);

                    fareDisplay.addComponent(expected);
                    fareDisplay.addComponent(isLabel);

                    m_TotalExpectedLabel.getStyle().setFgColor(329909);
                    fareDisplay.addComponent(m_TotalExpectedLabel);

                    fareDisplay.addComponent(openParen);
                    fareDisplay = initHeading(fareDisplay, remainingBalance);
                    // With fare editing enabled, the heading built above is thrown away.
                    // fareDisplay is emptied and holds only the labelled text field with the base
                    // fare, and the closing parenthesis is not added.
                    if (MainAnchorPoint.getAnchor().getConfigData().isEditExpectedFareEnabled())
                    {
                    	try 
                    	{
	                    	m_fareTextField.removeFromParent();
							// The "$" is stripped because the pair's label already shows it. The
							// field holds the base fare, not the rider-adjusted total.
							m_fareTextField.setText(m_CurrencyFormat.format((float) getExpectedPaymentAmount() / (float) 100).replace("$", ""), false);
	                    	m_fareContainer = UsefulTools.createPairScaled("Expected Fare: $", m_fareTextField);
	                    	
	                    	fareDisplay.removeAll();
	                    	fareDisplay.addComponent(m_fareContainer);
                    	}
                    	catch (Exception e)
                    	{
                    		// On an exception the heading keeps whatever had been added before it,
                    		// and the build goes on.
                    		Log.i("MultiFarePaneV3", "something went wrong: " + UsefulTools.getExceptionStackTrace(e));
                    	}
                    }
                    else
                    {
                    	fareDisplay.addComponent(closeParen);
                    }
                    
                }
                else if (MainAnchorPoint.getAnchor().getConfigData().isEditExpectedFareEnabled())
                {
                	try 
                	{
                    	m_fareTextField.removeFromParent();
						m_fareTextField.setText(m_CurrencyFormat.format((float) getExpectedPaymentAmount() / (float) 100).replace("$", ""), false);
                    	m_fareContainer = UsefulTools.createPairScaled("Expected Fare: $", m_fareTextField);
                    	fareDisplay.removeAll();
                    	fareDisplay.addComponent(m_fareContainer);
            		}
                	catch (Exception e)
                	{
                		Log.i("MultiFarePaneV3", "something went wrong: " + UsefulTools.getExceptionStackTrace(e));
                	}
                }
                else
                {
                    MediumLabel noPayment = new MediumLabel("No Payment Required");
                    noPayment.getStyle().setFgColor(13182008);

                    fareDisplay.addComponent(noPayment);
                    // When nothing was owed but entries exist, the negative balance is the amount
                    // collected, and it is shown in parentheses after the notice.
                    if (remainingBalance < 0)
                    {
                        m_RemainingLabel.setText(m_CurrencyFormat.format(new Float(Math.abs(((float) remainingBalance / (float) 100)))));

                        fareDisplay.addComponent(openParen);
                        fareDisplay.addComponent(m_RemainingLabel);

                        MediumLabel hasBeenCollectedText = new MediumLabel(" has been collected");
                        fareDisplay.addComponent(hasBeenCollectedText);

                        fareDisplay.addComponent(closeParen);
                    }
                }


	            // A changed count gets a new highlighted label in place of the default one. Its
	            // text is set by the count logic below.
	            if (!guestsEqualToOriginal)
	            {
	            	guestsTxtField = new MediumLabel("0", 1);
	            	guestsTxtField.getStyle().setFgColor(4176521);
	            }
	            
	            if ( !attendantsEqualToOriginal )
	            {
	            	attendantsTxtField = new MediumLabel("0", 1);
	            	attendantsTxtField.getStyle().setFgColor(4176521);
	            }
	            
	            if ( !animalsEqualToOriginal )
	            {
	            	animalsTxtField = new MediumLabel("0", 1);
	            	animalsTxtField.getStyle().setFgColor(4176521);
	            }
	           
	            // The label becomes singular for exactly one, and the count reads "No" for zero. A
	            // negative count leaves the text at "0".
	            if (m_MUW.getNumGuests() > 0 )
	            {
	            	if ( m_MUW.getNumGuests() == 1 )
	            		guestsLabel.setText("Guest;");
	            	guestsTxtField.setText(String.valueOf(m_MUW.getNumGuests()));
	            	
	            }
	            else if (m_MUW.getNumGuests() == 0)
	            {
	            	guestsTxtField.setText("No");
	            }

	            if ( m_MUW.getNumAttendants() > 0 )
	            {
	            	if (m_MUW.getNumAttendants() == 1 )
	            		attendantsLabel.setText("Attendant;");
	            	attendantsTxtField.setText(String.valueOf(m_MUW.getNumAttendants()));
	            }
	            else if ( m_MUW.getNumAttendants() == 0 )
	            {
	            	attendantsTxtField.setText("No");
	            }

	            if ( m_MUW.getNumSvcAnimals() > 0 )
	            {
	            	if ( m_MUW.getNumSvcAnimals() == 1 )
	            		animalsLabel.setText("Animal");
	            	animalsTxtField.setText(String.valueOf(m_MUW.getNumSvcAnimals()));
	            }
	            else if ( m_MUW.getNumSvcAnimals() == 0 )
	            {
	            	animalsTxtField.setText("No");
	            }
	            	            	            
	            // One row of six cells: a count followed by its label for guests, attendants and
	            // animals.
	            TableLayout tl = new TableLayout(1, 6);
	            Container showRiderInfo = new Container(tl);
	            showRiderInfo.addComponent(guestsTxtField);
	            showRiderInfo.addComponent(guestsLabel);
	            showRiderInfo.addComponent(attendantsTxtField);
	            showRiderInfo.addComponent(attendantsLabel);
	            showRiderInfo.addComponent(animalsTxtField);
	            showRiderInfo.addComponent(animalsLabel);
	            showRiderInfo.getStyle().setPadding(Component.BOTTOM, 20);
	            
	            // The left padding depends on whether the heading reads Expected or Revised, so
	            // the rider row lines up under either heading.
	            if (getExpectedPaymentAmount() == getPaymentAmount())
	            	showRiderInfo.getStyle().setPadding(Component.LEFT, 91);
				else
					showRiderInfo.getStyle().setPadding(Component.LEFT, 81);
	            
                fareDisplay.getStyle().setPadding(3, 3, 3, 3);

                this.addComponent(fareDisplay);
                this.addComponent(showRiderInfo);
                // The payment table is rebuilt from m_PaymentEntries on every build, so added,
                // merged or deleted entries appear at once.
                this.addComponent(addContents());
                if (MainAnchorPoint.getAnchor().getConfigData().isEditDefaultPaytypeEnabled())
                {
	                if (m_PaymentTypeItems != null)
	                {
	                	// Keeps the user's pay-type choice across rebuilds. The previous combo's
	                	// index is used when one exists, otherwise index 0.
	                	int oldIndex = ((m_PaymentTypeCombo != null) && (m_PaymentTypeCombo.length > 0) && (m_PaymentTypeCombo[0] != null)) ? m_PaymentTypeCombo[0].getSelectedIndex() : DEFAULT_PAYTYPE_INDEX;
	                    
	                    //create/add the Payment Type combo and label            	
	                	m_PaymentTypeCombo = new LargeComboBox[m_PaymentTypeItems.length + 1];
	                    // Both arrays use the same length as the combo array, but only slot 0 is
	                    // filled.
	                    m_PaymentField = new MediumTextField[m_PaymentTypeItems.length + 1];
	                    m_PaymentTypes = new String[m_PaymentTypeItems.length + 1];
	                    for (int i=0; i < m_PaymentTypeItems.length; i++)
	                        m_PaymentTypes[i] = m_PaymentTypeItems[i].getTypeString();   
	                    
	                    //adding no option
	                    m_PaymentTypes[m_PaymentTypeItems.length] = NO_PAY_OPTION_SELECTED;
	                    
	                    m_PaymentTypeCombo[0] = new LargeComboBox(m_PaymentTypes);
	                    m_PaymentTypeCombo[0].setSelectedIndex(oldIndex);
	                    // Not added to the screen. It only carries the expected fare text for
	                    // getCollectedFareV2.
	                    m_PaymentField[0] = new MediumTextField(m_PaymentTypes[0], "", 10, 6);            
	                	this.addComponent(UsefulTools.createPairScaled("Fare Type: ",m_PaymentTypeCombo[0]));
	
	                    if ((RMLogger.getInstance().getLogFlags() & RMLogger.DEBUG_CAT_FLOW) != 0L)
	                    {
	                    	RMLogger.getInstance().log(this, "muw.getPaymentAmount()'" + m_MUW.getPaymentAmount() + "'", RMLogger.DEBUG_CAT_FLOW);
	                    }
	                    // Stays 0 when the payment amount is null or empty. A non-numeric amount
	                    // makes parseInt throw out of build.
	                    int expectedFare = 0;
	                    if ((m_MUW.getPaymentAmount() != null) && (!m_MUW.getPaymentAmount().equals("")))
	                    {
	                    	expectedFare = Integer.parseInt(m_MUW.getPaymentAmount());
		                    if ((RMLogger.getInstance().getLogFlags() & RMLogger.DEBUG_CAT_FLOW) != 0L)
		                    {
		                    	RMLogger.getInstance().log(this, "expectedFare: " + expectedFare, RMLogger.DEBUG_CAT_FLOW);
		                    }
	                    }
	                    else
	                    {
		                    if ((!m_MUW.getPaymentAmount().equals("")))
		                    {
		                    	RMLogger.getInstance().log(this, "expectedFare is null!" + m_MUW.getPaymentAmount(), RMLogger.DEBUG_CAT_FLOW);
		                    }
	                    }                   
	                    
	                    // The cents value is stored as dollars text, so getCollectedFareV2 can
	                    // convert it back to cents.
	                    m_PaymentField[0].setText(StringHelpers.convertFareToDollars(Integer.toString(expectedFare)));
	                	this.addComponent(new Label(""));

	                    // Only the first build takes the selection from the unit of work. The
	                    // stored payment type is a combo index as text, which is the format the
	                    // Fare button writes, and an empty value selects NO_PAY_OPTION_SELECTED.
	                    if (!m_farePreviouslyEdited)
	                    {
		                    if(!"".equals(m_MUW.getPaymentType()))
		                    {
		                    	m_PaymentTypeCombo[0].setSelectedIndex(Integer.parseInt(m_MUW.getPaymentType()));
		                    	RMLogger.getInstance().log(this.getClass(), "setting paytype "+m_MUW.getPaymentType(), RMLogger.DEBUG_CAT_INFO);
		                    	this.revalidate();
		                    }
		                    else
		                    {
		                    	m_PaymentTypeCombo[0].setSelectedIndex(m_PaymentTypeItems.length);
		                    	RMLogger.getInstance().f(this, "setting paytype: "+NO_PAY_OPTION_SELECTED);
		                    	this.revalidate();
		                    }
	                    }
	                    m_farePreviouslyEdited = true;
	                }
                }
            }
            else
            {
                RMLogger.getInstance().log(this, "No payment types available when trying to show the " + getClass().getSimpleName(),
                        RMLogger.DEBUG_CAT_ERROR);
            }
            // The preferred height is set to the scroll height so that all rows added above fit in
            // the pane.
            setPreferredH(getScrollDimension().getHeight());
            // In QR mode the camera is selected again after a rebuild if its views are not
            // present. Each button action removes those views before leaving the pane.
            if(QRScanViewHandler.getInstance().isQRMode() && !QRScanViewHandler.getInstance().isCreated())
                QRScanViewHandler.getInstance().selectCamera();
        }
    }

    /**
     * Use this interface to handle events that occur when the
     * <code>PaymentEntryDialog</code> is dismissed.
     */
    public interface PaymentHandler
    {
        /**
         * This method will handle the event when the
         * <code>PaymentEntryDialog</code> is dismissed.
         *
         * @param item The item to handle, or <code>null</code> to only refresh the display
         */
        public void handleMessage(PaymentItem item);
    }

    /**
     * This inner class handles payment entry events.
     */
    public final class PayHandler implements PaymentHandler
    {
        @Override
        public void handleMessage(final PaymentItem item)
        {
            // A null item only refreshes the display, which the riders dialog relies on after it
            // changes the rider counts.
            if (item != null)
            {
                // contains falls back to identity, because PaymentItem defines no equals. An
                // existing entry passed back from Adjust is therefore not added again, and only
                // the display is refreshed.
                if (!m_PaymentEntries.contains(item))
                {
                    // The first entry is always added, whatever its type.
                    if (m_PaymentEntries.isEmpty())
                    {
                        m_PaymentEntries.add(item);
                    }
                    else if (!item.m_Type.isInsufficientFundsType())
                    {
                        PaymentItem payment = null;
                        for (PaymentItem pi : m_PaymentEntries)
                        {

                            // Account-number types match only on an identical description. Other
                            // types match only when the new entry's type is coagulated.
                            if (pi.m_Type.getTypeId() == item.m_Type.getTypeId())
                            {
                                if (pi.m_Type.isAccountNumberRequired())
                                {
                                    if (pi.m_Description.equals(item.m_Description))
                                    {
                                        payment = pi;
                                        break;
                                    }
                                }
                                else
                                {
                                    if (item.m_Type.isCoagulated())
                                    {
                                        payment = pi;
                                        break;
                                    }
                                }
                            }
                        }
                        // Coagulated entries merge into the match, so 300 followed by 200 leaves
                        // one entry of 500. Non-coagulated entries are appended even when a match
                        // exists.
                        if (item.m_Type.isCoagulated())
                        {
                            if (payment != null)
                            {
                                payment.m_Amount += item.m_Amount;
                            }
                            else
                            {
                                m_PaymentEntries.add(item);
                            }
                        }
                        else
                        {
                            m_PaymentEntries.add(item);
                        }
                    }
                    else
                    {
                        m_PaymentEntries.add(item);
                    }
                }
            }
            // The central build that follows sets this label's text again in currency form.
            m_RemainingLabel.setText(String.valueOf(getRemainingBalance()));
            // Both containers are rebuilt because the left container's Defer state depends on
            // whether any entries exist.
            getCentralContainer().build();
            getCentralContainer().repaint();
            getLeftContainer().build();
            getLeftContainer().repaint();
        }
    }

    @Override
    public String getTitle() {
        return null;
    }

    @Override
    public DisplayContainer onDismiss() {
        return null;
    }
    
	@Override
	public void dataChanged(int type, int index) 
	{
		// Every edit of the fare field stores it as cents without the decimal point and rebuilds,
		// so the heading and balance follow the typing. A cleared field stores no fare, "0".
		String cents = m_fareTextField.getText().replace(".", "");
		m_MUW.setPaymentAmount(cents.length() > 0 ? cents : "0");
		getCentralContainer().build();
		getCentralContainer().revalidate();
	}
	
	/**
	 * Returns the combo's selected index, not a type id, for each of three slots. A slot whose
	 * combo is missing stays 0, and so does every slot when no combo exists.
	 */
	public int[] getSelectedFundingSourcesV2()
    {
		int[] selectedFundingSourceIDs = new int[LINE_ITEM_MAX_THRESHOLD];
        
        for (int i = 0; i < selectedFundingSourceIDs.length; i++)
        {
             if(m_PaymentTypeCombo == null)
             {
            	 if ((RMLogger.getInstance().getLogFlags() & RMLogger.DEBUG_CAT_FLOW) != 0L)
            		 RMLogger.getInstance().log(this, "payment type combo is NULL. incorrect screen.", RMLogger.DEBUG_CAT_FLOW);
             }
             else if(m_PaymentTypeCombo[i] != null)
                selectedFundingSourceIDs[i] = m_PaymentTypeCombo[i].getSelectedIndex();
             else
             {
            	 if ((RMLogger.getInstance().getLogFlags() & RMLogger.DEBUG_CAT_FLOW) != 0L)
            		 RMLogger.getInstance().log(this, "paymentTypeCombo: " + i + " is null.", RMLogger.DEBUG_CAT_FLOW);
             }
        }
        
        return selectedFundingSourceIDs;
    }
	
	/**
	 * Returns three cent strings from the payment fields. A slot beyond the array or with no field
	 * reads "0".
	 */
	public String[] getCollectedFareV2()
    {
		String[] amountedCollections = new String[LINE_ITEM_MAX_THRESHOLD];
        for (int i=0; i < amountedCollections.length; i++)
        {
            amountedCollections[i] = ((i < m_PaymentField.length) && (m_PaymentField[i] != null)) ? StringHelpers.convertFareToCents(m_PaymentField[i].getText()) : "0";
        }
        return amountedCollections;
    }

    /**
     * Parses the type's attribute amount, the per-unit value for count types. It returns 0 and
     * logs when the text is not a number, and getRemainingBalance then skips that entry.
     */
    public long getAttrValueAsLong(PaymentTypeListItem paymentTypeListItem)
    {
        long value = 0;
        try
        {
            value = Long.valueOf(paymentTypeListItem.getAttrAmount());
        }
        catch (NumberFormatException nfe)
        {
            RMLogger.getInstance().log(this,
                    "while calculating remaining balance, the conversion rate was improperly formed and could not be parsed",
                    RMLogger.DEBUG_CAT_ERROR);
        }
        catch (Exception e)
        {
            RMLogger.getInstance().log(this, "while calculating remaining balance, something bad happened", RMLogger.DEBUG_CAT_ERROR);
            e.printStackTrace();
        }
        return value;
    }

    private void setNotifyCanceled(boolean isCanceled)
    {
        m_notifyCanceled = isCanceled;
    }

    private boolean isNotifyCanceled()
    {
        return m_notifyCanceled;
    }

    private void setNotifyMUW(ManifestUnitOfWorkDO muw)
    {
        m_notifyMUW = muw;
    }

    private ManifestUnitOfWorkDO getNotifyMUW()
    {
        return m_notifyMUW;
    }

    /**
     * m_EndPt must be non-null, since isPickup is read at once. The selected unit of work in the
     * manifest table must also be non-null for the return-code check.
     */
    public MultiFarePaneV3(AddressDO addressDO, ManifestUnitOfWorkDO muw)
    {
        super(false);
        setPaneType(PANETYPE_MULTIFARE_PANE_V3);
        m_CurrencyFormat = NumberFormat.getCurrencyInstance();
        m_PaymentEntries = new ArrayList<PaymentItem>(10);

        m_MUW = muw;
        m_EndPt = addressDO;
        m_isPickupEndPoint = m_EndPt.isPickup();
        // Registers this pane as the text field's listener, so every edit of the fare calls
        // dataChanged.
        m_fareTextField.addDataChangeListener(this);
        m_anchor = MainAnchorPoint.getAnchor();
        
        setCentralContainer(new MultiFarePaneV3CentralContainer());
        setLeftContainer(new MultiFarePaneV3LeftContainer());
        setNotifyMUW(ManifestTable.getInstance().getSelectedMUW());


        // Marks notify as canceled when the selected unit of work has a nonzero return code and
        // its payment already succeeded.
        if ((getNotifyMUW().getReturnCode() != 0) && (getNotifyMUW().getPaymentStatus() == ManifestUnitOfWorkDO.PAYMENT_STATUS_SUCCESSFUL))
        {
            setNotifyCanceled(true);
        }
    }

    @Override
    public void actionPerformed(ActionEvent evt)
    {
        // Each branch compares the event source with one of the left container's buttons. Every
        // branch except Fare and Riders leaves this pane.
        if (evt.getSource().equals(getLeftContainer().getButton0()))
        {
            RMLogger.getInstance().u(this, "Processing multipart fund select command.");
            Integer entered = new Integer("1");
            Integer expected;
            // expected is the rider-adjusted charge in cents. An unparseable stored fare makes
            // getPaymentAmount throw, which is treated as 0.
            try
            {
                expected = new Integer(getPaymentAmount());
            }
            catch (Exception e)
            {
                expected = new Integer("0");
            }

            // With notify-demand enabled, the entry check applies unless notify was canceled. Even
            // then it applies when payment is required and has not yet succeeded. Without
            // notify-demand the check always applies.
            if (m_anchor.getConfigData().isNotifyRMDPDemandEnabled())
            {
                if (!isNotifyCanceled() || (m_anchor.getConfigData().isPaymentReqEnabled() && this.m_MUW.getPaymentStatus() != ManifestUnitOfWorkDO.PAYMENT_STATUS_SUCCESSFUL))
                {
                    // The check blocks Done when a positive charge exists and no payment entry was
                    // made.
                    if ((this.getEntryTypes().size() <= 0) && (expected.intValue() > 0))
                    {
                        UIController.getInstance().showException("Error", "Cannot proceed until at least one payment entry has been entered.");
                        return;
                    }
                }
            }
            else
            {
                if ((this.getEntryTypes().size() <= 0) && (expected.intValue() > 0))
                {
                    UIController.getInstance().showException("Error", "Cannot proceed until at least one payment entry has been entered.");
                    return;
                }
            }
            // One cent string per entry, padded with "0" to at least three slots, as returned by
            // getCollectedFair.
            String[] amountCollected = this.getCollectedFair();

            Integer total = new Integer("0");
            // Sums the collected slots in cents. A slot that does not parse adds 0.
            for (int i = 0; i < amountCollected.length; i++)
            {
                Integer cost;
                try
                {
                    cost = new Integer(amountCollected[i]);
                }
                catch (Exception e)
                {
                    cost = new Integer("0");
                }
                total += cost;
            }
            // Collects every free type from the configuration, not only the entered ones. The
            // zero-fare rules below count them.
            List<PaymentTypeListItem> freePayments = new ArrayList<PaymentTypeListItem>();
            for (PaymentTypeListItem pt : MainAnchorPoint.getAnchor().getConfigData().getPaymentTypeList())
            {
            	if (pt.isFreeType())
            		freePayments.add(pt);
            }

            if (this.m_MUW.isExpectedFareRequired())
            {
                // The shortfall message uses the remaining balance. For example, expected 700 with
                // 500 entered blocks Done and says 2.00 is still to be collected.
                int needToCollect = getRemainingBalance();
                if (total.intValue() < expected.intValue())
                {
					UIController.getInstance().showException("Error","Cannot proceed until the entire expected fare of "+ m_CurrencyFormat.format(((float) expected.intValue() / 100.0f))+ " has been paid.\nYou still need to collect "+ m_CurrencyFormat.format(((float) needToCollect / 100.0f)) + ".");

                    return;
                }
            }

            // Applies when nothing is owed and nothing was collected. One configured free type,
            // with no free entry yet, is chosen automatically. Several free types require a free
            // entry. No free types require any entry.
            if( ( new Integer(this.m_MUW.getPaymentAmount()).intValue() == 0 ) && (total.intValue() == 0) )
            {
            	//if there is only one free payment type available then set the paytype to that free type
            	if ( (freePayments.size() == 1) && !exists(PaymentTypeListItem.IS_FREE_TYPE) )
            	{
	            	amountCollected[0]="0"; //set the amount collected to 0

	            	int[] pTypes = new int[LINE_ITEM_MAX_THRESHOLD];
	            	pTypes[0] = freePayments.get(0).getTypeId();
	            	// Integer.MAX_VALUE marks unused slots, the same filler that
	            	// getSelectedFundingSources uses.
	            	pTypes[1] = Integer.MAX_VALUE;
	            	pTypes[2] = Integer.MAX_VALUE;
            	
            	    m_MUW.setPaymentTypeIDs(pTypes);
            	}
            	else if (freePayments.size() > 1)
            	{
            		boolean freeTypeSet = false;
            		//make sure a free payment type was entered
            		for(PaymentTypeListItem pti : this.getEntryTypes())
            		{
	            		if (pti.isFreeType())
	            		{
	            			freeTypeSet = true;
	            			break;
	            		}
            		}
            		
            		
            		if (!freeTypeSet)
            		{
            			UIController.getInstance().showException("Error", "You must enter at least one 'zero fare' payment.");
            			return;
            		}
            		else
            		{
            			m_MUW.setPaymentTypeIDs(getSelectedFundingSources());
            		}
            		
            	}
            	else if(freePayments.size() < 1)
            	{
            		// getSelectedFundingSources returns null only when there are no entries, which
            		// is why null is treated as "no payment".
            		int[] paytypes = getSelectedFundingSources();
            		if (paytypes == null)
            		{
            			UIController.getInstance().showException("Error", "You must enter at least one payment.");
            			return;
            		}
            		else
            		{
		                m_MUW.setPaymentTypeIDs(paytypes);
            		}	
            	}
            }
            else
            {
            	// In every other case the type ids come straight from the entries, in entry order.
            	m_MUW.setPaymentTypeIDs(getSelectedFundingSources());
            }   
                
            // With entries, amounts, account numbers and swipe codes are stored as parallel arrays
            // in entry order. Without entries, single-slot defaults and the configured pay id are
            // used instead.
            if (this.getEntryTypes().size() > 0)
            {
            	RMLogger.getInstance().f(this, "setting the payment information based off what was entered in Multifare");
                m_MUW.setAmountedColl(amountCollected);
                m_MUW.setAccountNumbers(this.getAccountNumbers());
                m_MUW.setSwipeCodes(this.getSwipeCodes());
                m_MUW.setEventKind(ManifestUnitOfWorkEvent.EVENT_KIND_DEPART);
            }
            else
            {
            	String[] newAmounts = {"0"};
            	m_MUW.setAmountedColl(newAmounts);
            	// The same one-element array serves as both the account numbers and the swipe
            	// codes.
            	String[] accountNumbers = {"1"};
            	m_MUW.setAccountNumbers(accountNumbers);
            	m_MUW.setSwipeCodes(accountNumbers);
            	int[] rmpayID = m_anchor.getConfigData().getRMPayID();
            	// When the configured id's first slot is 99, the code logs a warning and stores
            	// pay type 0 instead.
            	if (rmpayID[0] != 99)
            	{
            	   m_MUW.setPaymentTypeIDs(rmpayID);
            	}
            	else
            	{
            		RMLogger.getInstance().w(this, "RMPay pay type is not availabe in RMGate configurations; setting paytype to 0.");
            		int[] noPayType = {0};
            		m_MUW.setPaymentTypeIDs(noPayType);
            	}
            }
            
            // Setting address one to status 2 is what later greys Done, Defer or Fare through the
            // left container's rules.
            getMUW().setEventKind(ManifestUnitOfWorkEvent.EVENT_KIND_DEPART);
            m_MUW.getAddressOneDO().setStatus(2);
            // The prompts pane is shown only when the end point has depart prompts and fare
            // editing is disabled. Otherwise the departure pane is shown.
            if(m_EndPt.isPickup())
            {
                if (m_MUW.getPickUpDepartPromptsString().equals("") || MainAnchorPoint.getAnchor().getConfigData().isEditExpectedFareEnabled())
                {
                	UIController.getInstance().show(new DeparturePane(m_MUW, this.getAddressDO()));
                }
                else
                {
                    UIController.getInstance().show(new PromptPane(m_MUW, m_MUW.getPickUpDepartPromptsString(), getAddressDO()));
                }
            }
            else
            {
            	if (m_MUW.getDropOffDepartPromptsString().equals("") || MainAnchorPoint.getAnchor().getConfigData().isEditExpectedFareEnabled())
            	{
            		UIController.getInstance().show(new DeparturePane(this.m_MUW, this.getAddressDO()));
	            }
	            else  
	            	UIController.getInstance().show(new PromptPane(m_MUW, m_MUW.getDropOffDepartPromptsString(), getAddressDO()));
		           
            }

          
            // QR views are removed before leaving the pane. Every other button branch does the
            // same.
            if(QRScanViewHandler.getInstance().isQRMode() && QRScanViewHandler.getInstance().isCreated())  
            	QRScanViewHandler.getInstance().removeViews();
        }
        else if (evt.getSource().equals(getLeftContainer().getButton1()))
        {
        	//pickup
            if (m_EndPt.isPickup())
            {
            	// At a pickup, Defer acts only when the end point's status is 1. It then marks the
            	// fare as deferred to drop-off and moves address one to status 2.
            	if (m_EndPt.getStatus() == 1)
             	{
             		m_MUW.setPaymentDeferredToDropoff(true);
                	m_MUW.getAddressOneDO().setStatus(2);
                    
                    if (!m_MUW.getPickUpDepartPromptsString().equals("") && !MainAnchorPoint.getAnchor().getConfigData().isEditExpectedFareEnabled())
                    {
                    	UIController.getInstance().show(new PromptPane(m_MUW, m_MUW.getPickUpDepartPromptsString(), getAddressDO()));
                    }
                    else
                    {
                    	UIController.getInstance().show(new DeparturePane(this.m_MUW, this.getAddressDO()));
                    }                     
             	}
            }
            else
            {
                // At a drop-off, Defer goes straight to the departure pane and does not change the
                // deferral flag or any status.
                UIController.getInstance().show(new DeparturePane(this.m_MUW, this.getAddressDO()));
            }
            
            if(QRScanViewHandler.getInstance().isQRMode() && QRScanViewHandler.getInstance().isCreated())  
            	QRScanViewHandler.getInstance().removeViews();
        }
        else if (evt.getSource().equals(getLeftContainer().getButton2()))
        {	
        	if (QRScanViewHandler.getInstance().isQRMode() && QRScanViewHandler.getInstance().isCreated())  
            	QRScanViewHandler.getInstance().removeViews();
        	
            // Only with notify-demand enabled and no bits of the mask set in the return code is
            // the fare sent on. Otherwise the payment entry dialog opens.
            if ((MainAnchorPoint.getAnchor().getConfigData().isNotifyRMDPDemandEnabled()) && ((m_MUW.getReturnCode() & 0x13a7a) == 0))
            {
                // update the MUW with mods
                if(MainAnchorPoint.getAnchor().getConfigData().isEditExpectedFareEnabled())
                {
                	 // The edited fare is stored as cents by removing the decimal point, the same
                	 // conversion that dataChanged uses.
                	 m_MUW.setPaymentAmount( m_fareTextField.getText().replace(".", "") );
                	 
            		 if (MainAnchorPoint.getAnchor().getConfigData().isEditDefaultPaytypeEnabled())
             		 {
                		// The pay type is stored as the combo index in text form, which build
                		// parses back with parseInt on the first build.
                		m_MUW.setPaymentType(Integer.toString((m_PaymentTypeCombo[0].getSelectedIndex()))); 
             		 }
                	 
                	 // The copy held by the record manager under the same key gets the same type
                	 // and amount, so both copies agree.
                	 MUW_RecordManager.getInstance().getMUW(m_MUW.getMUWKey()).setPaymentType(m_MUW.getPaymentType());
                	 MUW_RecordManager.getInstance().getMUW(m_MUW.getMUWKey()).setPaymentAmount(m_MUW.getPaymentAmount());
                }
                MainAnchorPoint.getAnchor().notifyDemandRmpay(33);
            }
            else
            {
                showPaymentEntryDialog();
            }
        }
        else if (evt.getSource().equals(getLeftContainer().getButton3()))
        {
        	if (QRScanViewHandler.getInstance().isQRMode() && QRScanViewHandler.getInstance().isCreated())  
            	QRScanViewHandler.getInstance().removeViews();
            showFareInfoDialog();
        }
        else if (evt.getSource().equals(getLeftContainer().getButton4()))
        {
        	if(QRScanViewHandler.getInstance().isQRMode() && QRScanViewHandler.getInstance().isCreated())  
            	QRScanViewHandler.getInstance().removeViews();
            // Cancel leaves without saving any payment entries.
            UIController.getInstance().show(determineCancelScreen());
        }
    }
    
    
    /**
     * Goes back to the What's Next pane when that tab is current, otherwise to the manifest pane.
     */
    public Pane determineCancelScreen()
    {
    	if(TabScreen.getInstance().isCurrentTabWhatsNext())
		{	
			return WhatsNextPane.getInstance();
		}
	    else
	    {
	    	return ManifestPane.getInstance();
	    }
    }
    
    public boolean isEndPointPickUp()
    {
        return m_isPickupEndPoint;
    }

    public AddressDO getAddressDO()
    {
        return m_EndPt;
    }


    /**
     * Same parsing as getAttrValueAsLong but returns an int. Any failure gives 0 after logging.
     */
    public int getAttrValueAsInt(PaymentTypeListItem paymentTypeListItem)
    {
        int value = 0;
        try
        {
            value = Integer.valueOf(paymentTypeListItem.getAttrAmount());
        }
        catch (NumberFormatException nfe)
        {
            RMLogger.getInstance().log(this,
                    "while calculating remaining balance, the conversion rate was improperly formed and could not be parsed",
                    RMLogger.DEBUG_CAT_ERROR);
        }
        catch (Exception e)
        {
            RMLogger.getInstance().log(this, "while calculating remaining balance, something bad happened", RMLogger.DEBUG_CAT_ERROR);
            e.printStackTrace();
        }
        return value;
    }

    /**
     * Calculates the difference between the payment amount and the expected
     * amount to be paid.
     *
     *
     * @param divisor The divisor of amount
     * @return result of the calculation
     */
    public int getRemainingBalanceAs(int divisor)
    {
        if (divisor <= 0)
        {
            return 0;
        }
        // Integer division truncates toward zero, so with a divisor of 100, 250 gives 2 and -250
        // gives -2.
        return getRemainingBalance() / divisor;
    }

    /**
     * Calculates the difference between the payment amount and the expected
     * amount to be paid.
     *
     *
     * @return difference between payment and expected amounts
     */
    public int getRemainingBalance()
    {
        int paymentAmount;
        try
        {
            paymentAmount = getPaymentAmount();
        }
        catch (NumberFormatException nfe)
        {
            // An unparseable stored fare gives 0, which initHeading shows as "Paid in Full".
            return 0;
        }
        int remainingBalance = paymentAmount;
        long attrValue;

        if ((m_PaymentEntries == null) || (m_PaymentEntries.isEmpty()))
        {
            return remainingBalance;
        }

        for (PaymentItem entry : m_PaymentEntries)
        {
            int paid;
	        // Count entries pay units times the attribute, so 3 units at 250 pay 750. With a fare
	        // of 1000, that count entry plus a 400 cash entry gives -150, shown as overpaid.
	        if (entry.m_Type.isCount())
	            {
	                attrValue = getAttrValueAsLong(entry.m_Type);	                
	                // Count entries whose attribute is zero, negative or unparseable reduce
	                // nothing.
	                if(attrValue <= 0)
	                   continue;
	                
	                paid = (int) (Float.valueOf(entry.m_Amount) * Float.valueOf(attrValue));
	            }
	        else
	            {
	                paid = entry.m_Amount;
	            }

	        remainingBalance -= paid;
        }

        return remainingBalance;
    }

    /**
     * The stored base fare in cents, without rider adjustments. An empty or non-numeric value
     * throws NumberFormatException.
     */
    private int getExpectedPaymentAmount()
    {
        return Integer.valueOf(m_MUW.getPaymentAmount());
    }

    public int getPaymentAmount()
    {

        // An empty or non-numeric base fare throws here, and callers such as getRemainingBalance
        // catch it.
        int fare = Integer.valueOf(m_MUW.getPaymentAmount()); 
        
        // Each difference is current minus originally booked. Added riders raise the fare and
        // removed riders lower it.
        int numGuests = m_MUW.getNumGuests() - m_MUW.getNumGuestsFinal();
        int numAttendants = m_MUW.getNumAttendants() - m_MUW.getNumAttendantsFinal();
        int numAnimals = m_MUW.getNumSvcAnimals() - m_MUW.getNumAnimalsFinal();

        try
        {	            
            // For example, base 500 with guests raised from 1 to 3 at 200 each gives 900. An
            // unparseable per-rider amount skips only its own term and logs an error.
            fare += Integer.valueOf(m_MUW.getGuestAmount())*numGuests;
        }
        catch (NumberFormatException ne)
        {
            RMLogger.getInstance().e(this, "Error in RMGate property: Guest Amount field of Rider Amount");
        }
	           
        try
        {
        	fare += Integer.valueOf(m_MUW.getAttendantAmount())*numAttendants;
	    }
	    catch (NumberFormatException ne)
	    {
	    	RMLogger.getInstance().e(this, "Error in RMGate property: Attendant Amount field of Rider Amount");
	    }
	            
	    try
	    {
	    	fare += Integer.valueOf(m_MUW.getAnimalAmount())*numAnimals;
	    }
	    catch (NumberFormatException ne)
	    {
	    	RMLogger.getInstance().e(this, "Error in RMGate property: Svc Animal Amount field of Rider Amount");
	    }
        return fare;
    }

    /**
     * Collects the distinct type objects of the entries. Callers use only its size, as a test for
     * whether any entries exist, and a scan for free types on Done.
     */
    private Set<PaymentTypeListItem> getEntryTypes()
    {
    	 // FOR LINE ITEM DISPLAY OF PAYMENTS
        Set<PaymentTypeListItem> typeList = new HashSet<PaymentTypeListItem>();
        for (PaymentItem entry : m_PaymentEntries)
        {
            if (!typeList.contains(entry))
            {
                typeList.add(entry.m_Type);
                for (PaymentItem item : m_PaymentEntries)
                {
                    if (item.m_Type.getTypeId() == entry.m_Type.getTypeId())
                    {
                        break;
                    }
                }
            }
        }
        return typeList;
    }

    private int[] getSelectedFundingSources() //SELECTED SOURCES FOR THE NEXT STOP
    {
        // Null when there are no entries. Otherwise holds the type ids of the entries in order, in
        // at least three slots, with unused slots set to Integer.MAX_VALUE: types 5 and 7 give {5,
        // 7, MAX_VALUE}.
        int[] selectedFundingSourceIDs = null;

        List<Integer> temp = new ArrayList<Integer>();

        for (PaymentItem entry : m_PaymentEntries)
        {
            temp.add(entry.m_Type.getTypeId());
        }
        if (!temp.isEmpty())
        {
            selectedFundingSourceIDs = new int[Math.max(3, temp.size())];
            for (int i = 0; i < selectedFundingSourceIDs.length; i++)
            {
            	try
            	{
	                if (i < temp.size())
	                {
	                    selectedFundingSourceIDs[i] = temp.get(i);                   
	                }
	                else
	                    selectedFundingSourceIDs[i] = Integer.MAX_VALUE;
            	}
            	catch (Exception e)
            	{
            		e.printStackTrace();
            	}
            }
            
        }
        return selectedFundingSourceIDs;
    }

    /**
     * Collected amounts in cents, one slot per entry in list order, padded with "0". Count types
     * multiply units by the attribute, so 3 units at 250 give "750". An unparseable attribute
     * yields "0". Holds at least three slots, and one slot for every entry beyond that.
     */
    private String[] getCollectedFair()
    {
        String[] amountedCollections = new String[Math.max(3, m_PaymentEntries.size())];
        int index = 0;
        int displayMultiplier;
        for (PaymentItem e : m_PaymentEntries)
        {
            if (e.m_Type.isCount())
            {
                displayMultiplier = 0;
                try
                {
                	displayMultiplier = Integer.valueOf(e.m_Type.getAttrAmount());
                }
                catch (NumberFormatException nfe)
                {
                	RMLogger.getInstance().log(this, "while calculating remaining balance, the conversion rate was improperly formed and could not be parsed", RMLogger.DEBUG_CAT_ERROR);
                }
                catch (Exception ee)
                {
                	RMLogger.getInstance().log(this, "while calculating remaining balance, something bad happened", RMLogger.DEBUG_CAT_ERROR);
                	ee.printStackTrace();
                }
                
                if ( displayMultiplier < 0 ) 
                	continue;
                
                amountedCollections[index] = e.m_Amount * displayMultiplier + "";
            }
            else
            {
                amountedCollections[index] = "" + e.m_Amount;
            }

            index += 1;
        }
        // Pads to at least three slots with "0". Slots for entries beyond three are filled by the
        // loop.
        while (index < 3)
        {
            amountedCollections[index] = "0";
            index += 1;
        }
        return amountedCollections;
    }

    /**
     * One slot per entry in list order, each holding the swipe code as text or null. Unlike the
     * amount and account arrays, padding slots up to three stay null.
     */
    private String[] getSwipeCodes()
    {
    	String [] swipeCodes = new String[Math.max(3, m_PaymentEntries.size())];
        int index = 0;
        for (PaymentItem e : m_PaymentEntries)
        {
            if (e.m_SwipeCode != null) // there is a swipe code
            {
            	swipeCodes[index] = e.m_SwipeCode.toString();
            }
            else // does not have a swipe code
            {
            	swipeCodes[index] = null;
            }
        	
            index += 1;
        }
        return swipeCodes;
    }

    /**
     * One slot per entry: the description for account-number types, otherwise "". Padding up to
     * three slots is also "".
     */
    private String[] getAccountNumbers()
    {
        String[] accountNumbers = new String[Math.max(3, m_PaymentEntries.size())];
        int index = 0;
        for (PaymentItem e : m_PaymentEntries)
        {
            if (e.m_Type.isAccountNumberRequired())
            {
                accountNumbers[index] = e.m_Description;
            }
            else
            {
                accountNumbers[index] = "";
            }
            index += 1;
        }
        while (index < 3)
        {
            accountNumbers[index] = "";
            index += 1;
        }
        return accountNumbers;
    }

    /**
     * An empty container with a preferred width, used as a left indent in the payment tables. The
     * no-argument form uses 50.
     */
    private Container createIndentationContainer(int size)
    {
        Container x = new Container();
        x.setPreferredW(size);
        return x;
    }

    private Container createIndentationContainer()
    {
        return createIndentationContainer(50);
    }
    
    /**
     * Distinct types by type id, in first-seen order. For each id it keeps the type object of the
     * first entry with that id, and alreadyListed is reset for every entry.
     */
    private List<PaymentTypeListItem> getUniquePaytypeIDs()
    {
        List<Integer> piTemp = new ArrayList<Integer>(20);
        List<PaymentTypeListItem> uPaymentTypes = new ArrayList<PaymentTypeListItem>(20);
        boolean alreadyListed = false;
        for (PaymentItem pi : m_PaymentEntries)
        {
            if (uPaymentTypes.isEmpty())
            {
                piTemp.add(pi.m_Type.getTypeId());
                uPaymentTypes.add(pi.m_Type);
            }
            else
            {                               
                for (Integer x : piTemp)
                {
                    if (x == pi.m_Type.getTypeId())
                    {
                        alreadyListed = true;
                    }
                }
                if (!alreadyListed)
                {
                    piTemp.add(pi.m_Type.getTypeId());
                    uPaymentTypes.add(pi.m_Type);
                }
            }
            alreadyListed = false;
        }
        return uPaymentTypes;
    }
    
    /**
     * Builds the line item display of all payment entries, grouped by pay type.
     */
    private Container addContents()
    {
        Container parentContainer = new Container(new BoxLayout(BoxLayout.Y_AXIS));

        // With no entries, an empty container is returned without the bevel border or padding.
        if (m_PaymentEntries.isEmpty())
        {
            return parentContainer;
        }

        List<PaymentTypeListItem> uPaymentTypes = getUniquePaytypeIDs();

        List<Container> child = new ArrayList<Container>(20);
        for (PaymentTypeListItem paytypes : uPaymentTypes)
        {
        	boolean addedAction = false;
            // Counts this type's entries to size the table. Its rows are three header rows plus
            // one per entry.
            int uniquePaymentCounter = 0;
            if ((m_PaymentEntries != null) && (!m_PaymentEntries.isEmpty()))
            {
                for (PaymentItem entry : m_PaymentEntries)
                {
                    if (entry.m_Type.getTypeId() == paytypes.getTypeId())
                        uniquePaymentCounter += 1;
                }
            }
            
            Container payTypeTable;
            TableLayout layout = new TableLayout(3 + uniquePaymentCounter, MultiFarePaneV3.MAX_LAYOUT_COLUMNS);
            payTypeTable = new Container(layout);

            // COUNT AND PAY TYPE LABEL
            MediumLabel uniqueType = new MediumLabel(paytypes.getTypeString(), 2);
            
            
            uniqueType.getStyle().setPadding(0, 0, 10, 0);
            uniqueType.getStyle().setMargin(0, 0, 0, 0);
            
            // Recorded before the label is placed, so each entry row can be padded out to at least
            // this width.
            int paytypeWidth = uniqueType.getPreferredW();
           

            try
            {
                // The type label spans the whole header row. A layout exception is printed, and
                // the table is built without the label.
                payTypeTable.addComponent(UsefulTools.createEndRowConstraint(layout, 0, MultiFarePaneV3.MAX_LAYOUT_COLUMNS),
                        uniqueType);
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
            payTypeTable.addComponent(createIndentationContainer());

            // ACCOUNT NUMBER LABEL
            if (paytypes.isAccountNumberRequired())
            {
            	SmallLabel acountLabel = new SmallLabel(paytypes.getAttrIDFieldDescriptor());
                acountLabel.getStyle().setMargin(0, 0, 0, 0);
                acountLabel.getStyle().setPadding(0, 0, 0, 0);
                acountLabel.getStyle().setFgColor(0xff000000);
                
                payTypeTable.addComponent(acountLabel);
            }

            // AMOUNT LABEL
            SmallLabel amountLabel = new SmallLabel("Amount");
            amountLabel.getStyle().setMargin(0, 0, 0, 0);
            amountLabel.getStyle().setPadding(0, 0, 0, 0);
            amountLabel.getStyle().setFgColor(0xff000000);
            payTypeTable.addComponent(amountLabel);
            
            SmallLabel actionLabel = new SmallLabel("");
            actionLabel.getStyle().setMargin(0, 0, 0, 0);
            actionLabel.getStyle().setPadding(0, 0, 0, 0);
            actionLabel.getStyle().setFgColor(0xff000000);
            payTypeTable.addComponent(actionLabel);
            
            // An empty container closes the header row after the account, amount and action
            // headings.
            payTypeTable.addComponent(UsefulTools.createEndRowConstraint(layout, layout.getNextColumn(),MultiFarePaneV3.MAX_LAYOUT_COLUMNS), new Container());

            // AMOUNT AND DELETE LABEL (IF FLAGGED)
            for (PaymentItem entry : m_PaymentEntries)
            {
            	//not pay type
                if (entry.m_Type.getTypeId() != paytypes.getTypeId())
                {
                    continue;
                }
                
                final PaymentItem item = entry;

                // asks for confirmation before removing the entry
                ActionListener deleteAction = new ActionListener()
                {
                    public void actionPerformed(ActionEvent evt)
                    {
                        MediumButton okButton = new MediumButton("OK");
                        MediumButton cancelButton = new MediumButton("Cancel");
                        final Dialog deleteDialog = new Dialog();

                        deleteDialog.setLayout(new BorderLayout());
                        deleteDialog.addComponent(BorderLayout.NORTH, new MediumLabel("Warning"));
                        deleteDialog.addComponent(BorderLayout.CENTER, new SmallLabel("Are you sure you want to remove the selected item?"));

                        Container buttonsContainer = new Container(new FlowLayout(Component.CENTER));
                        buttonsContainer.addComponent(okButton);
                        buttonsContainer.addComponent(cancelButton);

                        deleteDialog.addComponent(BorderLayout.SOUTH, buttonsContainer);
                        okButton.addActionListener(new ActionListener()
                        {
                            public void actionPerformed(ActionEvent okEvt)
                            {
                                // Removes the entry this listener was built for, then rebuilds
                                // both containers so the balance and button states follow.
                                m_PaymentEntries.remove(item);
                                deleteDialog.dispose();
                                getCentralContainer().build();
                                getLeftContainer().build();
                                repaint();
                            }
                        });
                        cancelButton.addActionListener(new ActionListener()
                        {
                            public void actionPerformed(ActionEvent cancelEvt)
                            {
                                deleteDialog.dispose();
                            }
                        });

                        deleteDialog.showPacked(BorderLayout.CENTER, false);
                    }
                };

                payTypeTable.addComponent(createIndentationContainer());

                // Free entries always show a formatted zero, whatever their stored amount, and get
                // no Adjust button.
                if (entry.m_Type.isFreeType())
                {
                	MediumLabel freeFare = new MediumLabel("", 43);

                    try
                    {
                        freeFare.setText(m_CurrencyFormat.format(new Double(0)));

                    }
                    catch (Exception e)
                    {
                        UIController.getInstance().showException("Error",
                                "A number formatting problem occurred.  Please check logs and report this error.");
                        if ((RMLogger.getInstance().getLogFlags() & RMLogger.DEBUG_CAT_UI) != 0L)
                        {
                            RMLogger.getInstance().log(this, UsefulTools.getThrowableStackTrace(e), RMLogger.DEBUG_CAT_UI);
                        }
                    }
                    freeFare.getStyle().setPadding(0, 0, 0, 40);
                    payTypeTable.addComponent(freeFare);
                }
                else if (entry.m_Type.isMultiPass() && !entry.m_Type.isInsufficientFundsType())
                {
                	MediumLabel displayedAccountNum = new MediumLabel(entry.m_Description, 43);
                    if (entry.m_Type.isAccountNumberRequired())
                    {
                        displayedAccountNum.getStyle().setPadding(2, 2, 2, 40);
                        payTypeTable.addComponent(displayedAccountNum);
                    }
                    MediumLabel multipassAmountLabel = new MediumLabel("", 43);

                    String amt = entry.m_Type.getAttrAmount();
                    if (amt != null)
                    {
                        if (amt.equals("*"))
                        {
                            if (entry.m_Type.isCount())
                            {
                                multipassAmountLabel.setText(m_CurrencyFormat.format((Float.valueOf(entry.m_Amount) / (float) 100)
                                        * Float.valueOf(getAttrValueAsLong(entry.m_Type))));
                            }
                            else
                            {

                                multipassAmountLabel.setText(m_CurrencyFormat.format((Float.valueOf(entry.m_Amount) / (float) 100)));

                            }
                        }
                        else
                        {
                            try
                            {
                                multipassAmountLabel.setText(m_CurrencyFormat.format((Float.valueOf(entry.m_Amount) / (float) 100)));

                            }
                            catch (Exception e)
                            {
                                multipassAmountLabel.setText(m_CurrencyFormat.format(new Double(0)));
                            }
                        }
                    }

                    multipassAmountLabel.getStyle().setPadding(2, 2, 2, 40);
                    payTypeTable.addComponent(multipassAmountLabel);
                }
                else if (entry.m_Type.getTypeId() == paytypes.getTypeId())
                {

                    MediumLabel amount = new MediumLabel("", 43);
                    MediumLabel account = new MediumLabel(entry.m_Description, 43);

                    if (entry.m_Type.isCount())
                    {

                        amount.setText(m_CurrencyFormat.format(((Float.valueOf(entry.m_Amount) / (float) 100) * getAttrValueAsLong(entry.m_Type))));
                    }
                    else
                    {
                        amount.setText(m_CurrencyFormat.format((Float.valueOf(entry.m_Amount) / (float) 100)));
                    }

                    if (entry.m_Type.isAccountNumberRequired())
                    {
                        account.getStyle().setPadding(2, 2, 2, 40);
                        payTypeTable.addComponent(account);
                    }

                    amount.getStyle().setPadding(2, 2, 2, 40);
                    
                    payTypeTable.addComponent(amount);
            												
                    SizeableFontButton editAcount = new SizeableFontButton("Adjust", 42, 32);

                    editAcount.addActionListener(new ActionListener()
                    {

                        public void actionPerformed(ActionEvent evt)
                        {
                            PayHandler payHandler = new PayHandler();
                            // Opens the entry dialog on the existing entry. PayHandler then finds
                            // that entry already in the list and only refreshes.
                            new PaymentEntryDialog(MultiFarePaneV3.this, payHandler, entry).show();
                        }
                    });
                    
                    // Adjust is hidden for every entry when any listed type is insufficient-funds
                    // or free.
                    boolean outofMoney = false;
                    boolean isFreeFare = false;
                    for(PaymentTypeListItem listedType : uPaymentTypes)
                	{
                		if(listedType.isInsufficientFundsType())
                			outofMoney = true;
                		
                		if (listedType.isFreeType())
                			isFreeFare = true;
                	}
                    //If there IS an insufficient fund type or a free type in the
                    //current type list, don't display the adjust button 
                    if (!outofMoney && !isFreeFare)
                    {
                    	payTypeTable.addComponent(editAcount);
                    	addedAction = true;
                    }
                }

                SizeableFontButton deleteAcount = new SizeableFontButton("Delete", 42, 32);

                /* This may have to modified: otherwise the ActionListener get setup everytime
                    a new payment is added in the multi fare screen*/
                deleteAcount.addActionListener(deleteAction);
                
                boolean outofMoney = false;
                boolean isFreeFare = false;
                for(PaymentTypeListItem listedType : uPaymentTypes)
            	{
            		if(listedType.isInsufficientFundsType())
            			outofMoney = true;
            		
            		if (listedType.isFreeType())
            			isFreeFare = true;
            	}
                //With no insufficient fund type and no free type in the current type list
                //every entry gets a delete button; otherwise only the insufficient fund
                //and free type entries get one
                if (!outofMoney && !isFreeFare)
                {
                	payTypeTable.addComponent(deleteAcount);
                	addedAction = true;
                }
                else
                {             	
                	if (entry.m_Type.isInsufficientFundsType() && outofMoney)
                	{
                    	payTypeTable.addComponent(deleteAcount);
                    	addedAction = true;
                	}
                	if (entry.m_Type.isFreeType() && isFreeFare)
                	{
                    	payTypeTable.addComponent(deleteAcount);
                		addedAction = true;
                	}
                
                }

                Container lastContainer = new Container();

                // Appends blank labels until the table is at least as wide as its type label, so
                // the row does not look cut short.
                if (payTypeTable.getPreferredW() < paytypeWidth)
                {
                	while (payTypeTable.getPreferredW() < paytypeWidth)
                    {
                        payTypeTable.addComponent(new MediumLabel(" "));
                    }                   
                }              

                payTypeTable.addComponent(UsefulTools.createEndRowConstraint(layout, layout.getNextColumn(),MultiFarePaneV3.MAX_LAYOUT_COLUMNS), lastContainer);
            }
            // The "Actions" heading is filled in only when at least one Adjust or Delete button
            // was added to the table.
            if(addedAction)
  			  actionLabel.setText("Actions");
            
            child.add(payTypeTable);
            payTypeTable.getStyle().setPadding(Component.TOP, 10);
            payTypeTable.getStyle().setPadding(Component.BOTTOM, 10);
            // Every table gets the central container's width, so the tables for different types
            // line up.
            payTypeTable.setWidth(UIController.ScreenSize.getCentralContainerWidth());
            payTypeTable.setPreferredW(UIController.ScreenSize.getCentralContainerWidth());
            parentContainer.addComponent(payTypeTable);
        }
        parentContainer.getStyle().setBorder(Border.createBevelLowered());
        parentContainer.getStyle().setPadding(10, 20, 5, 5);
        parentContainer.getStyle().setMargin(Component.LEFT, 5);
        parentContainer.getStyle().setMargin(Component.RIGHT, 5);
        parentContainer.getStyle().setMargin(Component.BOTTOM, 5);
        return parentContainer;
    }

    /**
     * Shows a new payment entry dialog (white box). No edit or override meaning.
     *
     */
    public void showPaymentEntryDialog()
    {
        PayHandler payHandler = new PayHandler();
        showLWUITPaymentEntryDialog(payHandler);
    }

    public void showFareInfoDialog()
    {
    	// The counters start at the current counts. The heading line shows the originally booked
    	// final counts for comparison.
    	final CounterAnswer numGuestsCounter = new CounterAnswer("Guests", 0, false);
    	final CounterAnswer numAttendantsCounter = new CounterAnswer("Attendants", 0, false);
    	final CounterAnswer numAnimalsCounter = new CounterAnswer("Animals", 0, false);

    	 // create OK and Cancel buttons
        final MediumButton okButton = new MediumButton("OK");
        final MediumButton cancelButton = new MediumButton("Cancel");
        final Dialog fareInfoDialog = new Dialog();
        fareInfoDialog.setLayout(new BorderLayout());
        MediumLabel fareInfoLabel = new MediumLabel("Additional Riders");
        fareInfoLabel.getStyle().setPadding(Component.BOTTOM, 0);
        fareInfoLabel.getStyle().setMargin(Component.BOTTOM, 0);
        fareInfoDialog.addComponent(BorderLayout.NORTH, fareInfoLabel);

        TableLayout fareInfoTLayout = new TableLayout(5, 2);
        Container fareInfoContainer = new Container(fareInfoTLayout);
        Container buttonsContainer = new Container(new FlowLayout(Component.CENTER));

        buttonsContainer.addComponent(okButton);
        buttonsContainer.addComponent(cancelButton);
        buttonsContainer.getStyle().setPadding(Component.TOP, 30);

        MediumLabel guestsLabel = new MediumLabel("Guests:", 2);
        MediumLabel attendantsLabel = new MediumLabel("Attendants:", 2);
        MediumLabel animalsLabel = new MediumLabel("Animals:", 2);

        guestsLabel.getStyle().setPadding(0, 0, 35, 15);
        attendantsLabel.getStyle().setPadding(0, 0, 35, 15);
        animalsLabel.getStyle().setPadding(0, 0, 35, 15);

        int numGuests = m_MUW.getNumGuests();
        int numAttendants =  m_MUW.getNumAttendants();
        int numAnimals = m_MUW.getNumSvcAnimals();

        numGuestsCounter.setValue(String.valueOf(numGuests));
        numAttendantsCounter.setValue(String.valueOf(numAttendants));
        numAnimalsCounter.setValue(String.valueOf(numAnimals));

        // Default plural texts, changed to singular for a count of one. A zero count reads "No".
        String altGuests = new String("Guests;");
        String altAttendants = new String("Attendants;");
        String altAnimals = new String("Animals");

        String trueNumGuests = String.valueOf(m_MUW.getNumGuestsFinal());
        String trueNumAttendants = String.valueOf(m_MUW.getNumAttendantsFinal());
        String trueNumAnimals = String.valueOf(m_MUW.getNumAnimalsFinal());

        if (m_MUW.getNumGuestsFinal() > 0)
        {
           if (m_MUW.getNumGuestsFinal() == 1)
           {
              altGuests = "Guest;";
           }
        }
        else if (m_MUW.getNumGuestsFinal() == 0)
        {
           trueNumGuests = "No";
        }

        if (m_MUW.getNumAttendantsFinal() > 0)
        {
           if (m_MUW.getNumAttendantsFinal() == 1)
           {
              altAttendants = "Attendant;";
           }
        }
        else if (m_MUW.getNumAttendantsFinal() == 0)
        {
           trueNumAttendants = "No";
        }

        if (m_MUW.getNumAnimalsFinal() > 0)
        {
           if (m_MUW.getNumAnimalsFinal() == 1)
           {
              altAnimals = "Animal";
           }
        }
        else if (m_MUW.getNumAnimalsFinal() == 0)
        {
           trueNumAnimals = "No";
        }

        MediumLabel infoLabel = new MediumLabel("The trip was originally booked with:", 2);
        MediumLabel numTrueRidersLabel = new MediumLabel(trueNumGuests +" "+ altGuests + " " + trueNumAttendants + " " +altAttendants + " " + trueNumAnimals + " " + altAnimals, 2);

        infoLabel.getStyle().setFgColor(0x3fba89);
        numTrueRidersLabel .getStyle().setFgColor(0x3fba89);

        infoLabel.getStyle().setPadding(Component.TOP, 0);
        infoLabel.getStyle().setMargin(Component.TOP, 0);

        numTrueRidersLabel.getStyle().setPadding(Component.TOP, 0);
        numTrueRidersLabel.getStyle().setMargin(Component.TOP,0);

        numTrueRidersLabel.getStyle().setPadding(Component.BOTTOM, 15);

        fareInfoContainer.addComponent(UsefulTools.createSpanHorizontalConstraint(fareInfoTLayout, 2), infoLabel);
        fareInfoContainer.addComponent(UsefulTools.createSpanHorizontalConstraint(fareInfoTLayout, 2), numTrueRidersLabel);

        fareInfoContainer.addComponent(guestsLabel);
        fareInfoContainer.addComponent(numGuestsCounter);
        fareInfoContainer.addComponent(attendantsLabel);
        fareInfoContainer.addComponent(numAttendantsCounter);
        fareInfoContainer.addComponent(animalsLabel);
        fareInfoContainer.addComponent(numAnimalsCounter);

        fareInfoDialog.addComponent(BorderLayout.CENTER, fareInfoContainer);
        fareInfoDialog.addComponent(BorderLayout.SOUTH, buttonsContainer);

        okButton.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent evt)
            {
            	// The counter values are parsed as integers and written to this pane's unit of
            	// work, and the next lines copy them to the manifest table's selected unit of
            	// work.
            	m_MUW.setNumSvcAnimals(Integer.parseInt(numAnimalsCounter.getValue()));
            	m_MUW.setNumGuests(Integer.parseInt(numGuestsCounter.getValue()));
            	m_MUW.setNumAttendants(Integer.parseInt(numAttendantsCounter.getValue()));
            	
            	ManifestUnitOfWorkDO muw = ManifestTable.getInstance().getSelectedMUW();
            	
            	muw.setNumSvcAnimals(m_MUW.getNumSvcAnimals());
            	muw.setNumGuests(m_MUW.getNumGuests());
            	muw.setNumAttendants(m_MUW.getNumAttendants());
            	
            	fareInfoDialog.dispose();
            	PayHandler payHandler = new PayHandler();
            	// A null item skips the entry logic and only rebuilds, so getPaymentAmount and the
            	// heading reflect the new rider counts.
            	payHandler.handleMessage(null);
            }
        });

        cancelButton.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent evt)
            {
            	// Cancel reselects the QR camera when needed, because the Riders button removed
            	// its views before opening this dialog.
            	if (QRScanViewHandler.getInstance().isQRMode() && !QRScanViewHandler.getInstance().isCreated())
                	QRScanViewHandler.getInstance().selectCamera();
                fareInfoDialog.dispose();
            }
        });

        fareInfoDialog.showPacked(BorderLayout.CENTER, false);
    }

    /**
     * Shows a cross platform {@link PaymentEntryDialog} utilizing LWUIT.
     *
     * @param handler The payment item handler
     */
    private void showLWUITPaymentEntryDialog(PayHandler handler)
    {
        // The gates run in order. Three or more entries block unless a coagulated entry exists.
        // Any insufficient-funds entry blocks. A zero charge with a free entry blocks. Otherwise a
        // new dialog is opened and kept.
        if (((m_PaymentEntries.size() >= LINE_ITEM_MAX_THRESHOLD) && !exists(PaymentTypeListItem.IS_COAGULATED)))
        {
            BasicLWUITDialog tooManyError = new BasicLWUITDialog("Error", false,
                    "Cannot add more than " + LINE_ITEM_MAX_THRESHOLD + " payment line items");
            tooManyError.show();
        }
        else if (exists(PaymentTypeListItem.IS_INSUFFICIENT_FUNDS))
        {
            String typeName = "insufficient funds";
                if ((m_PaymentEntries != null) && (!m_PaymentEntries.isEmpty()))
                {
                    // The loop leaves the last entry's type name in the message.
                    for (PaymentItem entry : m_PaymentEntries)
                    {
                        typeName = entry.m_Type.getTypeString();
                    }
                }
              
                Container noPay = new Container();
                noPay.setLayout(new BoxLayout(BoxLayout.Y_AXIS));
                MediumLabel line1 = new MediumLabel("Cannot add payments after a(n)", 32);
                MediumLabel line2 = new MediumLabel(typeName + " entry exists.", 32);
                noPay.addComponent(line1);
                noPay.addComponent(line2);
                BasicLWUITDialog noPaymentYet = new BasicLWUITDialog("Error", false, noPay);
                noPaymentYet.showPacked(BorderLayout.CENTER, false);
           
         }
        else if ((new Integer(getPaymentAmount()).intValue() == 0) && exists(PaymentTypeListItem.IS_FREE_TYPE))
        {
        	BasicLWUITDialog noPaymentYet = new BasicLWUITDialog("Error", false, "Cannot add other payments when a 'free fare' payment exists.");
            noPaymentYet.showPacked(BorderLayout.CENTER, false);
        }
        else
        {
            // The dialog is stored so that getPaymentEntryDialog can return it, and it receives
            // this pane for its data.
            m_PaymentEntryDialog = new PaymentEntryDialog(this,handler);
            m_PaymentEntryDialog.show();
        }
    }

    /**
     * Retrieves the MUW associated with this entry.
     *
     * @return MUW associated
     */
    public ManifestUnitOfWorkDO getMUW()
    {
        return m_MUW;
    }
    
    /**
     * Detaches the shared components so the next build can place them in new containers.
     */
    private void clearParents()
    {
    	m_fareContainer.removeFromParent();
    	m_RemainingLabel.removeFromParent();
    	m_TotalExpectedLabel.removeFromParent();
    }

    /**
     * Tests for the existence of a specific flag.
     *
     * @param flag
     * @return true if the pay type flag exists; false if not
     */
    public boolean exists(int flag)
    {
        // True when any entry's type has at least one bit of the flag set. It is false when there
        // are no entries.
        for (PaymentItem item : m_PaymentEntries)
        {
            if ((item.m_Type.getFlags() & flag) != 0)
            {
                return true;
            }
        }
        return false;
    }

    /**
     * Tests for the existence of a specific available flag.
     *
     * @param flag
     * @return true if the pay type flag is configured; false if not
     */
    public boolean isPayTypeAvailable(int flag)
    {
        // Checks the configured types, not the entries. m_PaymentTypeItems must have been loaded
        // by a build first.
        for (PaymentTypeListItem pt : m_PaymentTypeItems)
        {
            if ((pt.getFlags() & flag) != 0)
            {
                return true;
            }
        }
        return false;
    }

    /**
     * Retrieves the configured payment type <code>PaymentTypeListItem</code>s.
     *
     * @return the array of payment type <code>PaymentTypeListItem</code>s
     */
    public PaymentTypeListItem[] getPaymentTypeItems()
    {
        return m_PaymentTypeItems;
    }

    /**
     * Retrieves the payment entry dialog.
     *
     * @return payment entry dialog
     */
    public PaymentEntryDialog getPaymentEntryDialog()
    {
        return m_PaymentEntryDialog;
    }

    /**
     * Retrieves the payment entries.
     *
     * @return list of payments
     */
    public List<PaymentItem> getPaymentEntries()
    {
        // Returns the live list, so changes made by callers show up in the balance and on the next
        // rebuild.
        return m_PaymentEntries;
    }

    /**
     * Retrieves the currency format.
     *
     * @return the currency format
     */
    public NumberFormat getCurrencyFormat()
    {
        return m_CurrencyFormat;
    }

}

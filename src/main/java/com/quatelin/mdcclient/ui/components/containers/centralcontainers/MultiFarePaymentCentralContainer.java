/*
 * Builds and redraws the fare and payment panel for one manifest unit of work, and keeps its
 * payment line items in m_PaymentEntries. The fare owed is the manifest's base amount plus
 * per-rider amounts times rider counts, all in integer cents. Each redraw subtracts the entries
 * from that fare, then lays out a heading with the balance, a ridership row and one table per
 * payment type. New payments and adjustments come from PaymentEntryDialog, which reads a type, an
 * amount or count and an optional typed or swiped account number, and passes a PaymentItem to
 * PayHandler. PayHandler appends or merges the item, then calls drawCentralPanel and
 * setupLeftPanel. The array getters flatten the entries into LINE_ITEM_MAX_THRESHOLD slots.
 */
package com.quatelin.mdcclient.ui.components.containers.centralcontainers;

import com.quatelin.mdcclient.anchor.MainAnchorPoint;
import com.quatelin.mdcclient.debug.RMLogger;
import com.quatelin.mdcclient.framework.BluetoothSPPListener;
import com.quatelin.mdcclient.framework.listitem.PaymentTypeListItem;
import com.quatelin.mdcclient.lib.interfaces.ILeftPanelController;
import com.quatelin.mdcclient.lib.objects.AddressDO;
import com.quatelin.mdcclient.lib.objects.ManifestUnitOfWorkDO;
import com.quatelin.mdcclient.lib.resources.ButtonText;
import com.quatelin.mdcclient.lib.utils.UsefulTools;
import com.quatelin.mdcclient.ui.UIController;
import com.quatelin.mdcclient.ui.alert.BasicLWUITDialog;
import com.quatelin.mdcclient.ui.components.SizeableComboBox;
import com.quatelin.mdcclient.ui.components.buttons.MediumFontButton;
import com.quatelin.mdcclient.ui.components.buttons.SizeableFontButton;
import com.quatelin.mdcclient.ui.components.containers.prompts.answer.CounterAnswer;
import com.quatelin.mdcclient.ui.components.labels.MediumFontLabel;
import com.quatelin.mdcclient.ui.components.labels.SizeableFontLabel;
import com.quatelin.mdcclient.ui.components.labels.SmallFontLabel;
import com.quatelin.mdcclient.ui.components.textareas.MediumFontTextField;
import com.quatelin.mdcclient.ui.screens.BaseScreen;
import com.quatelin.mdcclient.ui.screens.DriverManifestTabbedScreen;
import com.sun.lwuit.Component;
import com.sun.lwuit.Container;
import com.sun.lwuit.Dialog;
import com.sun.lwuit.events.ActionEvent;
import com.sun.lwuit.events.ActionListener;
import com.sun.lwuit.events.DataChangedListener;
import com.sun.lwuit.events.SelectionListener;
import com.sun.lwuit.layouts.BorderLayout;
import com.sun.lwuit.layouts.BoxLayout;
import com.sun.lwuit.layouts.FlowLayout;
import com.sun.lwuit.plaf.Border;
import com.sun.lwuit.plaf.Style;
import com.sun.lwuit.table.TableLayout;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.Vector;
import java.util.regex.Pattern;

/**
 * Central container used to enter payment and/or fare information for a
 * manifest unit of work in the MDC UI.
 */
public class MultiFarePaymentCentralContainer extends CentralContainer implements ILeftPanelController {

    //********************************************************************************
    // constants
    //********************************************************************************
    public static final boolean DEMO_MODE = true;

    /**
     * Font size passed with TITLE_FACING to every heading label built in drawCentralPanel;
     * FIELD_SIZE sizes the dialog's combo box, Clear button and conversion labels.
     */
    public static final int TITLE_SIZE = 36;
    public static final int FIELD_SIZE = 27;
    public static final int TITLE_FACING = 1;
    /**
     * Column count of every payment-type table; createEndRowConstraint spans whatever is left of
     * this count so the next component added starts a new row.
     */
    public static final int MAX_LAYOUT_COLUMNS = 100;

    /**
     * Maximum number of payment line items, checked before a new payment dialog opens and when a
     * new coagulated item is added, and the length of the arrays built by the funding-source,
     * collected-amount, swipe-code and account-number getters.
     */
    public static final int LINE_ITEM_MAX_THRESHOLD = 3;


    /*
     * Colors Used
     */

    /**
     * gray used for disabled text
     */
    public static final int HEAVY_SMOKE = 0x8A8A88;

    public static final int SNOT_YELLOW = 0xCCCC25;

    /**
     * Use when you need to indicate a processing failure of some kind
     */
    public static final int SCARLET = 0xC92438;

    /**
     * used for the fare amount
     */
    public static final int OCEAN_TRENCH_BLUE = 0x0508B5;

    public static final int PRINCESS_PINK = 0xFAAACB;

    /**
     * used to highlight changed values and positive status
     */
    public static final int PUKE_GREEN = 0x3FBA89;

    //********************************************************************************
    // instance variables
    //********************************************************************************

    protected SizeableFontLabel m_RemainingLabel = new SizeableFontLabel("", TITLE_SIZE, TITLE_FACING);
    /**
     * Heading label for the fare from getPaymentAmount; like m_RemainingLabel it is reused on each
     * redraw, so clearParents detaches both from the old heading before they are added to a new
     * one.
     */
    protected SizeableFontLabel m_TotalExpectedLabel = new SizeableFontLabel("", TITLE_SIZE, TITLE_FACING);
    /**
     * Formats cent values after they are divided by 100, e.g. 1575 cents is passed as 15.75 and
     * shown in the default locale's currency.
     */
    private NumberFormat m_CurrencyFormat = NumberFormat.getCurrencyInstance();

    /**
     * Configured payment types, reloaded from config data at the start of each drawCentralPanel.
     * The dialog reads m_PaymentTypeItems[typeId], which picks the item whose position equals the
     * id.
     */
    private PaymentTypeListItem[] m_PaymentTypeItems;

    /**
     * Payment line items in entry order. PayHandler appends or merges items, the Delete
     * confirmation removes them, and the balance, the tables and every export getter read from
     * this list.
     */
    private List<PaymentItem> m_PaymentEntries = new ArrayList<PaymentItem>(10);

    /**
     * Set only by showLWUITPaymentEntryDialog; the Adjust button opens its own dialog without
     * storing it here.
     */
    private PaymentEntryDialog m_PaymentEntryDialog;

    /**
     * Screen whose left panel setupLeftPanel configures; drawCentralPanel updates the left panel
     * through the screen's singleton instead.
     */
    private DriverManifestTabbedScreen m_ParentScreen;
    /**
     * Supplies the base fare, per-rider amounts and both sets of rider counts; the Additional
     * Riders dialog writes edited counts back into it.
     */
    private ManifestUnitOfWorkDO m_MUW;
    private AddressDO m_EndPt;

    private boolean m_isPickupEndPoint;

    //********************************************************************************
    // constructor
    //********************************************************************************

    public MultiFarePaymentCentralContainer(DriverManifestTabbedScreen parent, ManifestUnitOfWorkDO muw,
            AddressDO endPt, boolean isPickupEndPoint, boolean allowPayment) {
        m_ParentScreen = parent;
        m_MUW = muw;
        m_EndPt = endPt;
        m_isPickupEndPoint = isPickupEndPoint;

        m_ScreenValue = 8192;

        // initScreen calls setupLeftPanel, which reads m_ParentScreen and m_MUW, so those fields
        // must be assigned before this call.
        initScreen();

    }

    public boolean isEndPointPickUp() {

        return m_isPickupEndPoint;
    }

    public AddressDO getAddressDO() {

        return m_EndPt;
    }

    //********************************************************************************
    // screeny methods
    //********************************************************************************        

    @Override
    public void initScreen() {

        if ((RMLogger.DEBUG_FLAG & RMLogger.DEBUG_CAT_INFO) == 2L) {
            RMLogger.logOutput(getClass().getSimpleName(), "Displaying Multi Payment v2 Screen", RMLogger.DEBUG_CAT_INFO);
        }

        m_ScreenValue = 8192;
        // The left panel is configured before the panel is drawn; drawCentralPanel then asks the
        // tabbed screen to update its left panel again on its normal path.
        setupLeftPanel();
        createCentralPanel();
        this.setScrollableY(true);
    }

    @Override
    public void setupLeftPanel() {

        // Both flags come from the logon response. Together with whether address one exists and
        // whether its status is below 2, they decide which of Done, Defer and Fare are enabled.
        final boolean deferralAllowed = MainAnchorPoint.getAnchor().getConfigData().getLogonResponse().isFareDeferralAllowed();
        final boolean deferralRequired = MainAnchorPoint.getAnchor().getConfigData().getLogonResponse().isFareAlwaysDeferredToDropOffDeparture();

        /*
         * Done Button stuff
         */
        if (deferralRequired && this.m_MUW.getAddressOneDO() != null && this.m_MUW.getAddressOneDO().getStatus() < 2) {
            // Done is greyed out only when deferral is required and address one exists with a
            // status below 2; its text is left as it was, while the else branch sets it to Done.
            m_ParentScreen.getLeftPanel().getActionBtn().setGreyedOutBtnAttributes();
        }
        else {
            m_ParentScreen.getLeftPanel().setActionButtonText(ButtonText.done());
            m_ParentScreen.getLeftPanel().getActionBtn().setDefaultAttributes();
        }

        /*
         * Defer button
         * 
         * Enabled only when the unit of work has an address with a status
         * below 2, and either deferral is required or it is allowed and no
         * payment entry exists yet.
         */
        if (deferralRequired || m_PaymentEntries.isEmpty() && deferralAllowed) {
            // Because && binds tighter than ||, the outer test reads deferralRequired || (no
            // entries && deferralAllowed), so after one entry exists Defer is offered only when
            // deferral is required.
            if (this.m_MUW.getAddressOneDO() != null && this.m_MUW.getAddressOneDO().getStatus() < 2) {
                m_ParentScreen.getLeftPanel().setExtraButtonText("Defer");
                m_ParentScreen.getLeftPanel().getExtraBtn().setDefaultAttributes();
            }
            else {
                this.m_ParentScreen.getLeftPanel().getExtraBtn().setGreyedOutBtnAttributes();
            }
        }
        else {
            this.m_ParentScreen.getLeftPanel().getExtraBtn().setGreyedOutBtnAttributes();
        }

        /*
         * Fare Button stuff
         */
        if (deferralAllowed) {
            // When deferral is allowed, Fare is greyed out only if deferral is also required and
            // address one exists with status 2 or above; when deferral is not allowed, the else
            // branch always enables it.
            if (!deferralRequired || this.m_MUW.getAddressOneDO() == null || this.m_MUW.getAddressOneDO().getStatus() < 2) {
                m_ParentScreen.getLeftPanel().setUpButtonText("Fare");
                m_ParentScreen.getLeftPanel().getUpBtn().setDefaultAttributes();
            }
            else {
                m_ParentScreen.getLeftPanel().getUpBtn().setGreyedOutBtnAttributes();
            }
        }
        else {
            m_ParentScreen.getLeftPanel().setUpButtonText("Fare");
            m_ParentScreen.getLeftPanel().getUpBtn().setDefaultAttributes();
        }


        /*
         * Riders Button stuff
         */
        m_ParentScreen.getLeftPanel().setDownButtonText("Riders");
        m_ParentScreen.getLeftPanel().getDownBtn().setDefaultAttributes();

        /*
         * Cancel Button stuff
         */
        m_ParentScreen.getLeftPanel().setScrNavButtonText(ButtonText.cancel());
        m_ParentScreen.getLeftPanel().getScrNavBtn().setDefaultAttributes();

        /*
         * Last Button stuff
         */
        m_ParentScreen.getLeftPanel().getLastBtn().setGreyedOutBtnAttributes();

        /*
         * Post setup instructions: add all customization before this call.
         * This call will prepare the buttons for display.
         */
        m_ParentScreen.addPanels();
        // Revalidating the left panel and then the whole screen lays out the button text and
        // attribute changes made above.
        m_ParentScreen.getLeftPanel().revalidate();
        m_ParentScreen.revalidate();
    }

    /**
     * Parses the attribute amount of the payment type; logs and returns 0 if
     * it cannot be parsed.
     */
    public long getAttrValueAsLong(PaymentTypeListItem item) {

        // Starts at 0, so a null or unparsable attribute amount, such as "*", yields 0 after
        // logging; callers treat a rate of 0 or less as no conversion.
        long conversionRate = 0;

        try {
            conversionRate = Long.valueOf(item.getAttrAmount());
        }
        catch (NumberFormatException nfe) {
            RMLogger.logOutput(getClass().getSimpleName(), "while calculating remaining balance, " +
                    "the conversion rate was improperly formed and could not be parsed",
                    RMLogger.DEBUG_CAT_ERROR);
        }
        catch (Exception e) {
            RMLogger.logOutput(getClass().getSimpleName(), "while calculating remaining balance, " +
                    "something bad happened", RMLogger.DEBUG_CAT_ERROR);
            // Any other failure, such as a null item, is logged with its stack trace and also
            // yields 0.
            e.printStackTrace();
        }

        return conversionRate;
    }

    /**
     * Parses the attribute amount of the payment type; logs and returns 0 if
     * it cannot be parsed.
     */
    public int getAttrValueAsInt(PaymentTypeListItem item) {

        // Same parse as getAttrValueAsLong but as an int, so an amount outside the int range also
        // lands in the NumberFormatException branch and yields 0.
        int conversionRate = 0;

        try {
            conversionRate = Integer.valueOf(item.getAttrAmount());
        }
        catch (NumberFormatException nfe) {
            RMLogger.logOutput(getClass().getSimpleName(), "while calculating remaining balance, " +
                    "the conversion rate was improperly formed and could not be parsed",
                    RMLogger.DEBUG_CAT_ERROR);
        }
        catch (Exception e) {
            RMLogger.logOutput(getClass().getSimpleName(), "while calculating remaining balance, " +
                    "something bad happened", RMLogger.DEBUG_CAT_ERROR);
            e.printStackTrace();
        }

        return conversionRate;
    }

    /**
     * This is where you actually calculate the correct number of payment
     * 'tokens' (or counts) to be sent to the UI. This allows you to "back-out"
     * the number.
     */
    public int getRemainingBalanceAs(final int conversionRate) {
        // A zero or negative rate returns 0 instead of dividing. Otherwise integer division
        // truncates toward zero, e.g. 1050 cents at rate 200 gives 5 tokens, and a balance of
        // -1050 gives -5.
        if (conversionRate <= 0) {
            return 0;
        }
        else {
            return getRemainingBalance() / conversionRate;
        }
    }

    /**
     * 1.) Start off the calculation with the current payment amount as per the
     * manifest.
     * 
     * 2.) Loop though the entries (if they exist) to see if there are any
     * "Counts" types which require multiplying their tokenized amounts by the
     * conversion rate to get the actual dollar amount.
     * 
     * 3.) Now we calculate it.
     */
    public int getRemainingBalance() {

        // getPaymentAmount parses the manifest's base amount outside any try, so an unparsable
        // base throws NumberFormatException here and the balance is reported as 0.
        int remaining = 0;

        try {
            // 1.)
            remaining = Integer.valueOf(getPaymentAmount());
        }
        catch (NumberFormatException nfe) {
            return remaining;
        }

        if (m_PaymentEntries != null && !m_PaymentEntries.isEmpty()) {

            for (PaymentItem item : m_PaymentEntries) {
                // 2.)
                if (item.m_Type.isCount()) {

                    // Count entries hold tokens, not cents, so they are multiplied by the type's
                    // rate; a count type whose rate is 0 or unparsable subtracts nothing.
                    final long conversionRate = getAttrValueAsLong(item.m_Type);

                    if (conversionRate > 0) {
                        // 3.)
                        final int convertedAmount = (int) (Float.valueOf(item.m_Amount) * Float.valueOf(conversionRate));
                        remaining -= convertedAmount;
                    }
                }
                else {
                    // Non-count entries already hold cents and are subtracted directly.
                    remaining -= item.m_Amount;
                }
            }
        }

        return remaining;
    }

    /**
     * Uses the ...Final counts, which the Additional Riders dialog shows as the originally booked
     * counts; drawCentralPanel compares this with getPaymentAmount to choose between Expected and
     * Revised.
     */
    public int getExpectedPaymentAmount() {

        // The base amount is parsed outside the try, so an unparsable base throws
        // NumberFormatException to the caller.
        int fare = Integer.valueOf(m_MUW.getPaymentAmount());

        try {
            // Each rider amount is parsed and multiplied by its count, e.g. base 500 with a guest
            // amount of 200 and 2 guests gives 900. If one parse fails, additions made before it
            // are kept and the later ones are skipped.
            fare += Integer.valueOf(m_MUW.getGuestAmount()).intValue() * m_MUW.getNumGuestsFinal();
            fare += Integer.valueOf(m_MUW.getAttendantAmount()).intValue() * m_MUW.getNumAttendantsFinal();
            fare += Integer.valueOf(m_MUW.getAnimalAmount()).intValue() * m_MUW.getNumAnimalsFinal();
        }
        catch (NumberFormatException nfe) {
        // unparsable rider amounts are ignored
        }

        return fare;
    }

    /**
     * Same sum as getExpectedPaymentAmount but with the editable counts that the Additional Riders
     * dialog sets; the balance, the heading and the dialog's type filters all use this value.
     */
    public int getPaymentAmount() {

        int fare = Integer.valueOf(m_MUW.getPaymentAmount());

        try {
            fare += Integer.valueOf(m_MUW.getGuestAmount()).intValue() * m_MUW.getNumGuests();
            fare += Integer.valueOf(m_MUW.getAttendantAmount()).intValue() * m_MUW.getNumAttendants();
            fare += Integer.valueOf(m_MUW.getAnimalAmount()).intValue() * m_MUW.getNumSvcAnimals();
        }
        catch (NumberFormatException nfe) {
        // unparsable rider amounts are ignored
        }

        return fare;
    }

    @Override
    public void createCentralPanel() {
        drawCentralPanel();
    }

    private void drawCentralPanel() {
        // The shared labels belong to the previous heading, not to this container, so removeAll
        // alone would leave them attached to it; detaching them first lets them be added to the
        // new heading.
        clearParents();
        removeAll();

        // Types are re-read on every redraw; a null list leaves the panel empty and only logs an
        // error.
        m_PaymentTypeItems = MainAnchorPoint.getAnchor().getConfigData().getPaymentTypeList();

        // Same deferral condition that greys out Done in setupLeftPanel.
        final boolean deferralRequired = MainAnchorPoint.getAnchor().getConfigData().getLogonResponse().isFareAlwaysDeferredToDropOffDeparture();

        // When the fare is deferred to drop-off and address one is below status 2, the panel
        // shows only the deferral label after removeAll(). The height, left-panel and repaint
        // steps of the other branch are skipped.
        if (deferralRequired && this.m_MUW.getAddressOneDO() != null && this.m_MUW.getAddressOneDO().getStatus() < 2) {
            final SizeableFontLabel deferralLabel = new SizeableFontLabel(")", TITLE_SIZE, TITLE_FACING);
            deferralLabel.setText("Fare will be collected at dropoff.");
            deferralLabel.getStyle().setFgColor(SCARLET);
            this.addComponent(deferralLabel);
        }
        else {

            if (m_PaymentTypeItems != null) {

                // The vertical box layout is set only on this branch; the deferral branch keeps
                // whatever layout the container already had.
                setLayout(new BoxLayout(BoxLayout.Y_AXIS));

                // Computed once per redraw and used for both the label text and the choice among
                // Paid in Full, Overpaid and Remaining.
                final int remaining = getRemainingBalance();

                // Divides cents by 100 before formatting, e.g. 1575 becomes 15.75; the label is
                // overwritten below with the absolute value when the balance is not zero.
                final String formattedRemainingBalance = m_CurrencyFormat.format((float) remaining / 100);
                m_RemainingLabel.setText(formattedRemainingBalance);

                final String formattedPaymentExpected = m_CurrencyFormat.format((float) getPaymentAmount() / 100);
                m_TotalExpectedLabel.setText(formattedPaymentExpected);

                final Container heading = new Container();
                heading.setLayout(new FlowLayout());

                // Both parentheses are built up front and added only on the branches that show a
                // balance in parentheses.
                final SizeableFontLabel openParen = new SizeableFontLabel("(", TITLE_SIZE, TITLE_FACING);
                openParen.getStyle().setPadding(openParen.getStyle().getPadding(Component.TOP),
                    openParen.getStyle().getPadding(Component.LEFT), openParen.getStyle().getPadding(Component.TOP),
                    openParen.getStyle().getPadding(Component.BOTTOM));

                final SizeableFontLabel closeParen = new SizeableFontLabel(")", TITLE_SIZE, TITLE_FACING);
                closeParen.getStyle().setPadding(closeParen.getStyle().getPadding(Component.TOP),
                    closeParen.getStyle().getPadding(Component.TOP), closeParen.getStyle().getPadding(Component.RIGHT),
                    closeParen.getStyle().getPadding(Component.BOTTOM));

                // A positive fare shows the fare line plus a balance status in parentheses; a fare
                // of zero or less shows No Payment Required instead.
                if (new Integer(getPaymentAmount()).intValue() > 0) {
                    final SizeableFontLabel paymentChanged = new SizeableFontLabel("Expected: ", TITLE_SIZE, TITLE_FACING);

                    // indicates that the rider counts changed the payment amount
                    if (getExpectedPaymentAmount() != getPaymentAmount()) {
                        paymentChanged.setText("Revised: ");
                        paymentChanged.getStyle().setFgColor(PUKE_GREEN);
                    }

                    final SizeableFontLabel paymentLabel = new SizeableFontLabel("Fare is", TITLE_SIZE, TITLE_FACING);
                    paymentLabel.getStyle().setFgColor(OCEAN_TRENCH_BLUE);

                    heading.addComponent(paymentChanged);
                    heading.addComponent(paymentLabel);

                    m_TotalExpectedLabel.setFgColor(OCEAN_TRENCH_BLUE);

                    heading.addComponent(m_TotalExpectedLabel);

                    // Exactly one branch runs: zero shows Paid in Full in green, negative shows
                    // Overpaid by the absolute value, positive shows Remaining in scarlet. E.g.
                    // fare 1000 with 1200 collected gives -200, shown as Overpaid by 2.00.
                    if (0 == remaining) {
                        final SizeableFontLabel pif = new SizeableFontLabel("Paid in Full", TITLE_SIZE, TITLE_FACING);
                        heading.addComponent(openParen);
                        heading.addComponent(pif);
                        pif.setFgColor(PUKE_GREEN);
                        openParen.setFgColor(PUKE_GREEN);
                        closeParen.setFgColor(PUKE_GREEN);
                    }
                    else if (remaining < 0) {
                        heading.addComponent(openParen);
                        final SizeableFontLabel overpayLabel = new SizeableFontLabel("Overpaid by:", TITLE_SIZE, TITLE_FACING);
                        overpayLabel.getStyle().setFgColor(SCARLET);
                        heading.addComponent(overpayLabel);
                        m_RemainingLabel.setText((m_CurrencyFormat.format(new Float(Math.abs((float) remaining / 100)))));
                        heading.addComponent(m_RemainingLabel);

                        // Color 0 is black, so the overpaid amount is black while its Overpaid
                        // label is scarlet.
                        m_RemainingLabel.setFgColor(0);
                    }
                    else if (remaining > 0) {
                        heading.addComponent(openParen);
                        heading.addComponent(new SizeableFontLabel("Remaining:", TITLE_SIZE, TITLE_FACING));
                        m_RemainingLabel.setText((m_CurrencyFormat.format(new Float(Math.abs((float) remaining / 100)))));
                        heading.addComponent(m_RemainingLabel);
                        m_RemainingLabel.setFgColor(SCARLET);
                    }

                    // Every branch above adds openParen, so the closing parenthesis is always
                    // paired here.
                    heading.addComponent(closeParen);
                }
                else {

                    final SizeableFontLabel headingLabel = new SizeableFontLabel("No Payment Required", TITLE_SIZE, TITLE_FACING);
                    headingLabel.setFgColor(SCARLET);
                    heading.addComponent(headingLabel);

                    // With no fare due, a negative balance means entries were still recorded; its
                    // absolute value is shown as collected.
                    if (remaining < 0) {
                        // set it to a positive value
                        m_RemainingLabel.setText((m_CurrencyFormat.format(new Float(Math.abs((float) remaining / 100)))));
                        heading.addComponent(openParen);
                        heading.addComponent(m_RemainingLabel);
                        heading.addComponent(new SizeableFontLabel(" has been collected", TITLE_SIZE, TITLE_FACING));
                        heading.addComponent(closeParen);
                    }
                }

                /*
                 * Get ridership information
                 */
                final boolean guestsEqualToOriginal;
                // Each flag compares an editable count with its final count on the unit of work.
                if (m_MUW.getNumGuests() == m_MUW.getNumGuestsFinal()) {
                    guestsEqualToOriginal = true;
                }
                else {
                    guestsEqualToOriginal = false;
                }

                final boolean attendantsEqualToOriginal;
                if (m_MUW.getNumAttendants() == m_MUW.getNumAttendantsFinal()) {
                    attendantsEqualToOriginal = true;
                }
                else {
                    attendantsEqualToOriginal = false;
                }

                final boolean animalsEqualToOriginal;
                if (m_MUW.getNumSvcAnimals() == m_MUW.getNumAnimalsFinal()) {
                    animalsEqualToOriginal = true;
                }
                else {
                    animalsEqualToOriginal = false;
                }

                SizeableFontLabel guests = new SizeableFontLabel("0", 30, 2);
                SizeableFontLabel attendants = new SizeableFontLabel("0", 30, 2);
                SizeableFontLabel animals = new SizeableFontLabel("0", 30, 2);
                // A count that differs from its final value gets a label rebuilt with a different
                // second constructor argument and coloured green, marking the change.
                if (!guestsEqualToOriginal) {
                    guests = new SizeableFontLabel("0", 30, 1);
                    guests.getStyle().setFgColor(PUKE_GREEN);
                }
                if (!attendantsEqualToOriginal) {
                    attendants = new SizeableFontLabel("0", 30, 1);
                    attendants.getStyle().setFgColor(PUKE_GREEN);
                }
                if (!animalsEqualToOriginal) {
                    animals = new SizeableFontLabel("0", 30, 1);
                    animals.getStyle().setFgColor(PUKE_GREEN);
                }

                final SizeableFontLabel guestLabel = new SizeableFontLabel("Guests;", 30, 2);
                final SizeableFontLabel attendantLabel = new SizeableFontLabel("Attendants;", 30, 2);
                final SizeableFontLabel animalLabel = new SizeableFontLabel("Animals", 30, 2);

                /*
                 * Guests label
                 */

                if (m_MUW.getNumGuests() > 0) {
                    // One rider gets the singular label; further below, zero shows No and a
                    // negative count keeps the placeholder 0.
                    if (m_MUW.getNumGuests() == 1) {
                        guestLabel.setText("Guest;");
                    }

                    guests.setText(String.valueOf(m_MUW.getNumGuests()));
                }
                else if (m_MUW.getNumGuests() == 0) {
                    guests.setText("No");
                }

                /*
                 * Attendants Label
                 */

                if (m_MUW.getNumAttendants() > 0) {
                    if (m_MUW.getNumAttendants() == 1) {
                        attendantLabel.setText("Attendant;");
                    }

                    attendants.setText(String.valueOf(m_MUW.getNumAttendants()));
                }
                else if (m_MUW.getNumAttendants() == 0) {
                    attendants.setText("No");
                }

                /*
                 * Animals Label
                 */

                if (m_MUW.getNumSvcAnimals() > 0) {

                    if (m_MUW.getNumSvcAnimals() == 1) {
                        animalLabel.setText("Animal");
                    }

                    animals.setText(String.valueOf(m_MUW.getNumSvcAnimals()));
                }
                else if (m_MUW.getNumSvcAnimals() == 0) {
                    animals.setText("No");
                }

                /*
                 * Done building ridership info
                 */

                final TableLayout ridershipLayout = new TableLayout(1, 6);
                // One row of six cells: count then label for guests, attendants and animals, in
                // that order.
                final Container ridershipContainer = new Container(ridershipLayout);

                ridershipContainer.addComponent(guests);
                ridershipContainer.addComponent(guestLabel);
                ridershipContainer.addComponent(attendants);
                ridershipContainer.addComponent(attendantLabel);
                ridershipContainer.addComponent(animals);
                ridershipContainer.addComponent(animalLabel);

                ridershipContainer.getStyle().setPadding(Component.BOTTOM, 20);

                if (getExpectedPaymentAmount() == getPaymentAmount()) {
                    ridershipContainer.getStyle().setPadding(Component.LEFT, 91);
                }
                else {
                    ridershipContainer.getStyle().setPadding(Component.LEFT, 81);
                }

                heading.getStyle().setPadding(3, 3, 3, 3);

                this.addComponent(heading);
                this.addComponent(ridershipContainer);
                // addContents returns an empty container when there are no entries, so this add is
                // safe to do on every redraw.
                this.addComponent(addContents());
            }
            else {
                RMLogger.logOutput(getClass().getSimpleName(), "No payment types available when trying " +
                        "to show the " + getClass().getSimpleName(),
                        RMLogger.DEBUG_CAT_ERROR);
            }

            // Runs even when no payment types were found; the preferred height is taken from the
            // full scrollable content height.
            setPreferredH(getScrollDimension().getHeight());

            // The left panel is refreshed through the tabbed screen's singleton rather than
            // m_ParentScreen; PayHandler also calls setupLeftPanel after each redraw.
            DriverManifestTabbedScreen.getInstance().updateLeftPanel();

            this.revalidate();
            this.repaint();
        }
    }

    public Set<PaymentTypeListItem> getEntryTypes() {

        // Types are collected into a HashSet, so duplicates collapse according to
        // PaymentTypeListItem's equals and hashCode.
        final Set<PaymentTypeListItem> types = new HashSet<PaymentTypeListItem>();
        for (PaymentItem item : m_PaymentEntries) {
            if (!types.contains(item)) {
                types.add(item.m_Type);

                for (PaymentItem itemEntry : m_PaymentEntries) {
                    if (itemEntry.m_Type.getTypeId() == item.m_Type.getTypeId()) {

                        break;
                    }
                }
            }
        }

        return types;
    }

    /**
     * Returns the payment type ids of the entries, in the order they were
     * added, in an array of LINE_ITEM_MAX_THRESHOLD slots padded with 0, or
     * null if there are no entries.
     */
    public int[] getSelectedFundingSources() {

        final List<Integer> uniqueTypes = new ArrayList<Integer>();
        int[] returnArray = null;

        for (PaymentItem entry : m_PaymentEntries) {

            if (uniqueTypes.isEmpty()) {
                uniqueTypes.add(entry.m_Type.getTypeId());
            }
            else {
                for (Integer uniqueType : uniqueTypes) {
                    if (uniqueType.intValue() == entry.m_Type.getTypeId()) {
                    }
                }
                uniqueTypes.add(entry.m_Type.getTypeId());
            }
        }

        if (!uniqueTypes.isEmpty()) {
            returnArray = new int[LINE_ITEM_MAX_THRESHOLD];

            // Slots past the number of ids are filled with 0, e.g. ids [4, 7] give {4, 7, 0}; with
            // more ids than slots only the first LINE_ITEM_MAX_THRESHOLD are copied.
            for (int i = 0; i < returnArray.length && i < LINE_ITEM_MAX_THRESHOLD; i++) {

                try {
                    if (i < uniqueTypes.size()) {
                        returnArray[i] = uniqueTypes.get(i).intValue();
                    }
                    else {
                        returnArray[i] = 0;
                    }
                }
                catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        return returnArray;
    }

    /**
     * Returns the collected amount of each entry in cents (counts converted by
     * their rate), padded with "0".
     */
    public String[] getCollectedFair() {

        // Count entries export tokens times the parsed rate, e.g. 4 tokens at rate 150 gives
        // "600"; other entries export their cents as they are.
        final String[] amountCollected = new String[LINE_ITEM_MAX_THRESHOLD];
        int index = 0;

        for (PaymentItem item : m_PaymentEntries) {
            if (item.m_Type.isCount()) {
                int conversionRate = 0;
                try {
                    conversionRate = Integer.valueOf(item.m_Type.getAttrAmount());
                }
                catch (NumberFormatException nfe) {
                    RMLogger.logOutput(getClass().getSimpleName(), "while calculating remaining balance, " +
                            "the conversion rate was improperly formed and could not be parsed",
                            RMLogger.DEBUG_CAT_ERROR);
                }
                catch (Exception e) {
                    RMLogger.logOutput(getClass().getSimpleName(), "while calculating remaining balance, " +
                            "something bad happened", RMLogger.DEBUG_CAT_ERROR);
                    e.printStackTrace();
                }

                // A rate that failed to parse stays 0 and still passes this test, so such a count
                // entry exports "0"; a negative rate skips the entry without using a slot.
                if (conversionRate >= 0) {
                    amountCollected[index] = item.m_Amount * conversionRate + "";
                    index++;
                }
            }
            else {
                amountCollected[index] = item.m_Amount + "";
                index++;
            }
        }

        // Remaining slots up to LINE_ITEM_MAX_THRESHOLD get "0".
        for (; index < LINE_ITEM_MAX_THRESHOLD; index++) {
            amountCollected[index] = "0";
        }

        return amountCollected;
    }

    public String[] getSwipeCodes() {

        // Codes are copied in entry order; unlike the other getters, unused slots are left null
        // rather than padded.
        final String[] swipeCodes = new String[LINE_ITEM_MAX_THRESHOLD];
        int index = 0;

        for (PaymentItem item : m_PaymentEntries) {

            if (item.m_SwipeCode != null) {
                // The boxed reason code from SwipeCodes is exported as its decimal text, e.g. "3".
                swipeCodes[index] = item.m_SwipeCode.toString();
            }
            else {
                swipeCodes[index] = null;
            }

            index++;
        }

        return swipeCodes;
    }

    public String[] getAccountNumbers() {

        final String[] accountNumbers = new String[LINE_ITEM_MAX_THRESHOLD];
        int index = 0;

        for (PaymentItem item : m_PaymentEntries) {
            // For types requiring an account number the description holds that number, so only
            // those entries export it; every other slot, padding included, is an empty string.
            if (item.m_Type.isAccountNumberRequired()) {
                accountNumbers[index] = item.m_Description;
            }
            else {
                accountNumbers[index] = "";
            }
            index++;
        }

        for (; index < LINE_ITEM_MAX_THRESHOLD; index++) {
            accountNumbers[index] = "";
        }

        return accountNumbers;
    }

    /**
     * Constraint helpers
     */

    public Container createIndentationContainer(final int size) {

        // An empty container whose preferred width makes a blank indent cell in a table row; the
        // no-argument form uses 50.
        final Container retVal = new Container();
        retVal.setPreferredW(size);
        return retVal;
    }

    public Container createIndentationContainer() {
        return createIndentationContainer(50);
    }

    protected TableLayout.Constraint createRightConstraint(TableLayout layout) {

        // Right-aligns a single cell's content.
        final TableLayout.Constraint endRowAlignmentConstraint = layout.createConstraint();
        endRowAlignmentConstraint.setHorizontalAlign(Component.RIGHT);
        return endRowAlignmentConstraint;
    }

    protected TableLayout.Constraint createSpanHorizontalConstraint(TableLayout layout, int cols) {

        final TableLayout.Constraint horizontalSpanContraint = layout.createConstraint();
        // Lets one component fill cols cells, e.g. 2 for the full-width summary rows of the
        // Additional Riders table.
        horizontalSpanContraint.setHorizontalSpan(cols);
        return horizontalSpanContraint;
    }

    protected TableLayout.Constraint createEndRowConstraint(TableLayout layout, int numCellsFilled) {

        // Spans the cells left in the row, e.g. with 3 cells filled the span is 97 of 100, so the
        // next component begins a new row.
        final TableLayout.Constraint endRowConstraint = layout.createConstraint();
        endRowConstraint.setHorizontalSpan(MAX_LAYOUT_COLUMNS - numCellsFilled);
        return endRowConstraint;
    }

    /**
     * Returns one PaymentTypeListItem per distinct type id among the entries, in first-seen order,
     * keeping the first item seen for each id; addContents draws one table per element.
     */
    private List<PaymentTypeListItem> getUniquePaytypeIDs() {

        final List<Integer> uniqueTypes = new ArrayList<Integer>(20);
        final List<PaymentTypeListItem> types = new ArrayList<PaymentTypeListItem>(20);

        for (PaymentItem item : m_PaymentEntries) {

            // The first entry is added without a check; later ones are added only when their id is
            // not already in uniqueTypes.
            if (!types.isEmpty()) {
                boolean alreadyListed = false;
                for (Integer type : uniqueTypes) {
                    if (type.intValue() == item.m_Type.getTypeId()) {
                        alreadyListed = true;
                    }
                }

                if (!alreadyListed) {
                    uniqueTypes.add(item.m_Type.getTypeId());
                    types.add(item.m_Type);
                }
            }
            else {
                uniqueTypes.add(item.m_Type.getTypeId());
                types.add(item.m_Type);
            }
        }

        return types;
    }

    private Container addContents() {
        // With no entries this container is returned bare, without the border, padding or margins
        // applied at the end.
        final Container retVal = new Container(new BoxLayout(BoxLayout.Y_AXIS));

        if (!m_PaymentEntries.isEmpty()) {

            final List<PaymentTypeListItem> types = getUniquePaytypeIDs();

            final List<Container> payTableList = new ArrayList<Container>(20);

            for (PaymentTypeListItem paymentType : types) {

                int numRows = 3; // the default number of rows {INDENT, HEADER, ACTIONBUTTONCONTAINER}

                /*
                 * one more row for each entry of this type
                 */
                if (m_PaymentEntries != null && !m_PaymentEntries.isEmpty()) {
                    // E.g. two entries of this type give a 5-row table: header, column headings
                    // and one row per entry, plus the spare default row.
                    for (PaymentItem item : m_PaymentEntries) {
                        if (item.m_Type.getTypeId() == paymentType.getTypeId()) {
                            numRows++;
                        }
                    }
                }

                // The 100-column grid lets each row be closed with a spanning filler, though real
                // rows use only a few cells.
                final TableLayout layout = new TableLayout(numRows, MAX_LAYOUT_COLUMNS);

                final Container payTypeTable = new Container(layout);

                // CENTRAL CONTAINER (TABLE)
                // HEADER

                final SizeableFontLabel payHeader = new SizeableFontLabel(paymentType.getTypeString(), 48, 2);
                payHeader.getStyle().setPadding(0, 0, 10, 0);
                payHeader.getStyle().setMargin(0, 0, 0, 0);

                // get the width of the header before it is added
                final int hackWidth = payHeader.getPreferredW();

                try {
                    // The header spans all 100 columns of the first row, since no cells are filled
                    // yet.
                    payTypeTable.addComponent(createEndRowConstraint(layout, 0), payHeader);
                }
                catch (Exception e) {
                    e.printStackTrace();
                }

                // Second row: indent, an optional account-number heading, Amount, and an Actions
                // heading that stays blank unless some row gets a button.
                payTypeTable.addComponent(createIndentationContainer());

                if (paymentType.isAccountNumberRequired()) {
                    final SmallFontLabel accountHeader = new SmallFontLabel(paymentType.getAttrIDFieldDescriptor());
                    accountHeader.getStyle().setMargin(0, 0, 0, 0);
                    accountHeader.getStyle().setPadding(0, 0, 0, 0);

                    payTypeTable.addComponent(accountHeader);
                }

                final SmallFontLabel amountHeader = new SmallFontLabel("Amount");
                amountHeader.getStyle().setMargin(0, 0, 0, 0);
                amountHeader.getStyle().setPadding(0, 0, 0, 0);
                payTypeTable.addComponent(amountHeader);

                boolean hasActions = false;
                // Added now so it takes its column, and given its text after the rows once
                // hasActions is known.
                final SmallFontLabel actions = new SmallFontLabel("");
                actions.getStyle().setMargin(0, 0, 0, 0);
                actions.getStyle().setPadding(0, 0, 0, 0);
                payTypeTable.addComponent(actions);

                // Closes the heading row with a filler spanning the remaining columns.
                payTypeTable.addComponent(createEndRowConstraint(layout, layout.getNextColumn()), new Container());

                // One row per entry of this type, in entry order.
                for (PaymentItem item : m_PaymentEntries) {
                    if (item.m_Type.getTypeId() == paymentType.getTypeId()) {

                        // Each row's listener captures its own entry; confirming removes that
                        // entry and redraws the whole panel, rebuilding every table.
                        final ActionListener deleteActionListener = new ActionListener() {
                            @Override
                            public void actionPerformed(ActionEvent evt) {

                                final MediumFontButton okButton = new MediumFontButton("OK");
                                final MediumFontButton cancelButton = new MediumFontButton("Cancel");

                                final Dialog warningDialog = new Dialog();
                                warningDialog.setLayout(new BorderLayout());

                                warningDialog.addComponent(BorderLayout.NORTH,
                                    new MediumFontLabel("Warning"));
                                warningDialog.addComponent(BorderLayout.CENTER,
                                    new SmallFontLabel("Are you sure you want to remove the selected item?"));
                                final Container m_Footer = new Container(new FlowLayout(Component.CENTER));
                                m_Footer.addComponent(okButton);
                                m_Footer.addComponent(cancelButton);
                                warningDialog.addComponent(BorderLayout.SOUTH, m_Footer);

                                okButton.addActionListener(new ActionListener() {
                                    @Override
                                    public void actionPerformed(ActionEvent evt) {
                                        // PaymentItem declares no equals, so removal matches this
                                        // exact object even if another entry holds the same
                                        // values.
                                        m_PaymentEntries.remove(item);
                                        warningDialog.dispose();
                                        drawCentralPanel();
                                    }
                                });

                                cancelButton.addActionListener(new ActionListener() {
                                    @Override
                                    public void actionPerformed(ActionEvent evt) {
                                        warningDialog.dispose();
                                    }
                                });

                                // The second argument makes the confirmation modal.
                                warningDialog.showPacked(BorderLayout.CENTER,true);
                            }
                        };

                        // INDENTATION
                        payTypeTable.addComponent(createIndentationContainer());

                        // CELL ------------------------------------->
                        if (item.m_Type.isFreeType()) {
                            // Free-type entries always show 0.00 whatever their stored amount, and
                            // get no account cell.
                            final SizeableFontLabel amountLabel = new SizeableFontLabel("", 43);
                            try {
                                amountLabel.setText(m_CurrencyFormat.format(new Double(0)));
                            }
                            catch (Exception e) {
                                // A formatting failure is reported to the user and, when UI
                                // debugging is enabled, logged with its stack trace.
                                UIController.getInstance().showException("Error",
                                    "A number formatting problem occurred.  Please check logs and report this error.");
                                if ((RMLogger.DEBUG_FLAG & RMLogger.DEBUG_CAT_UI) == 4096L) {
                                    RMLogger.logOutput("ERROR", UsefulTools.getThrowableStackTrace(e),
                                        RMLogger.DEBUG_CAT_UI);
                                }
                            }
                            amountLabel.getStyle().setPadding(0, 0, 0, 40);
                            payTypeTable.addComponent(amountLabel);

                        }
                        else if (item.m_Type.isMultiPass() && !item.m_Type.isInsufficientFundsType()) {

                            // Multi-pass rows show the description only when the type requires an
                            // account number.
                            final SizeableFontLabel account = new SizeableFontLabel(item.m_Description, 43);

                            if (item.m_Type.isAccountNumberRequired()) {
                                account.getStyle().setPadding(2, 2, 2, 40);
                                payTypeTable.addComponent(account);
                            }

                            final SizeableFontLabel amountLabel = new SizeableFontLabel("", 43);
                            final String amount = item.m_Type.getAttrAmount();

                            // A null attribute amount leaves the amount label blank; otherwise the
                            // entry's value is shown in currency, falling back to 0.00 if
                            // formatting fails.
                            if (amount != null) {
                                if (amount.equals("*")) {

                                    if (item.m_Type.isCount()) {
                                        amountLabel.setText((m_CurrencyFormat.format(
                                            Float.valueOf(item.m_Amount).floatValue() / 100 *
                                                    Float.valueOf(getAttrValueAsLong(item.m_Type)).floatValue())));
                                    }
                                    else {
                                        amountLabel.setText((m_CurrencyFormat.format(Float.valueOf(item.m_Amount).floatValue() /
                                                100)));
                                    }
                                }
                                else {
                                    try {
                                        amountLabel.setText((m_CurrencyFormat.format(Float.valueOf(item.m_Amount).floatValue() /
                                                100)));
                                    }
                                    catch (Exception e) {
                                        amountLabel.setText((m_CurrencyFormat.format(new Double(0))));
                                    }
                                }
                            }

                            amountLabel.getStyle().setPadding(2, 2, 2, 40);
                            payTypeTable.addComponent(amountLabel);

                        }
                        else {

                            if (item.m_Type.getTypeId() == paymentType.getTypeId()) {

                                // EDIT
                                final SizeableFontLabel amount = new SizeableFontLabel("", 43);
                                final SizeableFontLabel account = new SizeableFontLabel(item.m_Description, 43);

                                if (item.m_Type.isCount()) {
                                    // if its a count type, we get the
                                    // attribute amount
                                    final int val = item.m_Amount;
                                    // Counts are shown at their currency value, e.g. 3 tokens at
                                    // rate 250 shows 7.50.
                                    amount
                                        .setText((m_CurrencyFormat.format((float) val / 100 * getAttrValueAsLong(item.m_Type))));
                                }
                                else {
                                    // the value should come from the
                                    // PaymentItem
                                    amount
                                        .setText((m_CurrencyFormat.format((float) item.m_Amount / 100)));
                                }

                                if (item.m_Type.isAccountNumberRequired()) {
                                    account.getStyle().setPadding(2, 2, 2, 40);
                                    payTypeTable.addComponent(account);
                                }

                                amount.getStyle().setPadding(2, 2, 2, 40);
                                payTypeTable.addComponent(amount);

                                // Adjust opens a dialog bound to this entry with a fresh
                                // PayHandler; on OK the dialog writes new values into the entry
                                // and the handler redraws.
                                final SizeableFontButton deductButton = new SizeableFontButton("Adjust", 42, 32);

                                deductButton.addActionListener(new ActionListener() {
                                    @Override
                                    public void actionPerformed(ActionEvent evt) {
                                        // Adjustments call show() directly, so the line-item and
                                        // insufficient-funds checks of showLWUITPaymentEntryDialog
                                        // do not apply to them.
                                        new PaymentEntryDialog(new PayHandler(), item).show();
                                    }
                                });

                                boolean insufficientFundsCollected = false;
                                boolean freeFareCollected = false;

                                // types lists the distinct entry types, so one insufficient-funds
                                // or free entry anywhere suppresses Adjust on every row of every
                                // table.
                                for (PaymentTypeListItem type : types) {
                                    if (type.isInsufficientFundsType()) {
                                        insufficientFundsCollected = true;
                                    }
                                    if (type.isFreeType()) {
                                        freeFareCollected = true;
                                    }
                                }

                                if (!insufficientFundsCollected && !freeFareCollected) {
                                    payTypeTable.addComponent(deductButton);
                                    hasActions = true;
                                }
                            }
                        }

                        final SizeableFontButton deleteButton = new SizeableFontButton("Delete", 42, 32);

                        deleteButton.addActionListener(deleteActionListener);

                        /*
                         * decide whether this entry gets a delete button
                         */
                        boolean insufficientFundsCollected = false;
                        boolean freeFareCollected = false;

                        // Same scan for Delete. When such an entry exists, only rows of the
                        // insufficient-funds or free types get Delete, so other rows can be
                        // deleted only after that entry is removed.
                        for (PaymentTypeListItem type : types) {
                            if (type.isInsufficientFundsType()) {
                                insufficientFundsCollected = true;
                            }
                            if (type.isFreeType()) {
                                freeFareCollected = true;
                            }
                        }

                        if (!insufficientFundsCollected && !freeFareCollected) {
                            payTypeTable.addComponent(deleteButton);
                            hasActions = true;
                        }
                        else {
                            if (item.m_Type.isInsufficientFundsType() && insufficientFundsCollected) {
                                payTypeTable.addComponent(deleteButton);
                                hasActions = true;
                            }
                            if (item.m_Type.isFreeType() && freeFareCollected) {
                                payTypeTable.addComponent(deleteButton);
                                hasActions = true;
                            }
                        }

                        final Container rowFiller = new Container();

                        // If the row is narrower than the header measured before it was added,
                        // single-space labels are appended until the table's preferred width
                        // reaches the header's.
                        int tableWidth = payTypeTable.getPreferredW();
                        if (tableWidth < hackWidth) {
                            while (payTypeTable.getPreferredW() < hackWidth) {
                                final MediumFontLabel spacing = new MediumFontLabel(" ");
                                payTypeTable.addComponent(spacing);
                            }
                        }
                        // Ends the entry row with a filler spanning the remaining columns.
                        payTypeTable.addComponent(createEndRowConstraint(layout, layout.getNextColumn()), rowFiller);
                    }
                }

                // The heading reads Actions only if at least one row got an Adjust or Delete
                // button.
                if (hasActions) {
                    actions.setText("Actions");
                }

                payTableList.add(payTypeTable);

                payTypeTable.getStyle().setPadding(Component.TOP, 10);
                payTypeTable.getStyle().setPadding(Component.BOTTOM, 10);

                // force the table to the width of the central panel
                payTypeTable.setWidth(BaseScreen.getCentralPanelWidth());
                payTypeTable.setPreferredW(BaseScreen.getCentralPanelWidth());
                retVal.addComponent(payTypeTable);
            }

            // Border, padding and margins are applied only when tables were added.
            retVal.getStyle().setBorder(Border.createBevelLowered());

            retVal.getStyle().setPadding(10, 20, 5, 5);

            retVal.getStyle().setMargin(Component.LEFT, 5);
            retVal.getStyle().setMargin(Component.RIGHT, 5);
            retVal.getStyle().setMargin(Component.BOTTOM, 5);

        }

        return retVal;
    }

    //********************************************************************************
    // UI functional methods
    //********************************************************************************

    /**
     * 
     * pops the payment dialog
     */
    public void showPaymentEntryDialog() {

        // Goes through the checked entry point with a fresh handler; the handler redraws after OK.
        showLWUITPaymentEntryDialog(new PayHandler());
    }

    /**
     * Allows a user to enter guest, attendant and animal counts
     */
    public void showFareInfoDialog() {

        // Counters start at 0 and are set below to the editable counts; the summary line shows the
        // final counts as the original booking.
        final CounterAnswer guests = new CounterAnswer("Guests", 0, false);
        final CounterAnswer attendants = new CounterAnswer("Attendants", 0, false);
        final CounterAnswer animals = new CounterAnswer("Animals", 0, false);

        final MediumFontButton okButton = new MediumFontButton("OK");
        final MediumFontButton cancelButton = new MediumFontButton("Cancel");

        final Dialog fareInfoDialog = new Dialog();
        fareInfoDialog.setLayout(new BorderLayout());

        final MediumFontLabel title = new MediumFontLabel("Additional Riders");

        //start modifications on header title
        title.getStyle().setPadding(Component.BOTTOM, 0);
        title.getStyle().setMargin(Component.BOTTOM, 0);

        fareInfoDialog.addComponent(BorderLayout.NORTH, title);

        // Five rows by two columns: two full-width summary rows, then label and counter for
        // guests, attendants and animals.
        final TableLayout tableLayout = new TableLayout(5, 2);
        final Container table = new Container(tableLayout);
        final Container footer = new Container(new FlowLayout(Component.CENTER));
        footer.addComponent(okButton);
        footer.addComponent(cancelButton);

        footer.getStyle().setPadding(Component.TOP, 30);

        final SizeableFontLabel guestLabel = new SizeableFontLabel("Guests:", 48, 2);
        final SizeableFontLabel attendantLabel = new SizeableFontLabel("Attendants:", 48, 2);
        final SizeableFontLabel animalLabel = new SizeableFontLabel("Animals:", 48, 2);

        guestLabel.getStyle().setPadding(0, 0, 35, 15);
        attendantLabel.getStyle().setPadding(0, 0, 35, 15);
        animalLabel.getStyle().setPadding(0, 0, 35, 15);

        final int numGuests = m_MUW.getNumGuests();
        final int numAttendants = m_MUW.getNumAttendants();
        final int numSvcAnimals = m_MUW.getNumSvcAnimals();

        guests.setValue(String.valueOf(numGuests));
        attendants.setValue(String.valueOf(numAttendants));
        animals.setValue(String.valueOf(numSvcAnimals));

        /*
         * Summary of the rider counts the trip was originally booked with.
         */
        String guestHeadingString = new String("Guests;");
        String attendantHeadingString = new String("Attendants;");
        String animalHeadingString = new String("Animals");
        // A final count of zero reads No, one reads singular, and a negative count is shown as its
        // number.
        String guestNumString = String.valueOf(m_MUW.getNumGuestsFinal());
        String attendantNumString = String.valueOf(m_MUW.getNumAttendantsFinal());
        String animalNumString = String.valueOf(m_MUW.getNumAnimalsFinal());

        /*
         * Guests label
         */
        if (m_MUW.getNumGuestsFinal() > 0) {
            if (m_MUW.getNumGuestsFinal() == 1) {
                guestHeadingString = "Guest;";
            }

        }
        else if (m_MUW.getNumGuestsFinal() == 0) {
            guestNumString = "No";
        }

        /*
         * Attendants Label
         */

        if (m_MUW.getNumAttendantsFinal() > 0) {
            if (m_MUW.getNumAttendantsFinal() == 1) {
                attendantHeadingString = "Attendant;";
            }

        }
        else if (m_MUW.getNumAttendantsFinal() == 0) {
            attendantNumString = "No";
        }

        /*
         * Animals Label
         */

        if (m_MUW.getNumAnimalsFinal() > 0) {

            if (m_MUW.getNumAnimalsFinal() == 1) {
                animalHeadingString = "Animal";
            }

        }
        else if (m_MUW.getNumAnimalsFinal() == 0) {
            animalNumString = "No";
        }

        /*
         * final list of labels for original booking in driver app
         */

        final SizeableFontLabel subHeadingLabel = new SizeableFontLabel("The trip was originally booked with:",
                30, 2);
        // E.g. final counts of 0 guests, 1 attendant and 2 animals give No Guests; 1 Attendant; 2
        // Animals.
        final SizeableFontLabel subHeadingInfoLabel = new SizeableFontLabel(guestNumString + " " + guestHeadingString +
                " " + attendantNumString + " " + attendantHeadingString + " " + animalNumString + " " +
                animalHeadingString, 30, 2);

        subHeadingLabel.getStyle().setFgColor(PUKE_GREEN);
        subHeadingInfoLabel.getStyle().setFgColor(PUKE_GREEN);

        // padding and margins for the sub heading text
        subHeadingLabel.getStyle().setPadding(Component.TOP, 0);
        subHeadingLabel.getStyle().setMargin(Component.TOP, 0);
        subHeadingInfoLabel.getStyle().setPadding(Component.TOP, 0);
        subHeadingInfoLabel.getStyle().setMargin(Component.TOP, 0);
        subHeadingInfoLabel.getStyle().setPadding(Component.BOTTOM, 15);

        table.addComponent(createSpanHorizontalConstraint(tableLayout, 2), subHeadingLabel);
        table.addComponent(createSpanHorizontalConstraint(tableLayout, 2), subHeadingInfoLabel);

        table.addComponent(guestLabel);
        table.addComponent(guests);
        table.addComponent(attendantLabel);
        table.addComponent(attendants);
        table.addComponent(animalLabel);
        table.addComponent(animals);

        fareInfoDialog.addComponent(BorderLayout.CENTER, table);

        fareInfoDialog.addComponent(BorderLayout.SOUTH, footer);

        okButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {

                // OK writes the counters back as the editable counts, which changes
                // getPaymentAmount; calling the handler with null changes no entry and only
                // redraws the panel and left panel.
                m_MUW.setNumSvcAnimals(Integer.parseInt(animals.getValue()));
                m_MUW.setNumGuests(Integer.parseInt(guests.getValue()));
                m_MUW.setNumAttendants(Integer.parseInt(attendants.getValue()));
                fareInfoDialog.dispose();
                (new PayHandler()).handleMessage(null);

            }
        });

        cancelButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                fareInfoDialog.dispose();
            }
        });

        fareInfoDialog.showPacked(BorderLayout.CENTER,true);
    }

    /**
     * Shows the payment entry dialog, or an error dialog if no further
     * payment may be added.
     * 
     * <u>(CALL THIS METHOD, NOT show())</u>
     * 
     * @param handler
     *            is what will take the action when 'OK' is pressed
     */
    public void showLWUITPaymentEntryDialog(final PayHandler handler) {

        /*
         * cannot add more than 3 entries
         */
        if (m_PaymentEntries.size() >= LINE_ITEM_MAX_THRESHOLD && !exists(PaymentTypeListItem.IS_COAGULATED)) {
            // The limit is lifted once a coagulated entry exists, because build then offers only
            // coagulated types already among the entries, whose amounts PayHandler can add to a
            // matching entry.
            final BasicLWUITDialog warning = new BasicLWUITDialog("Error", false,
                    "Cannot add more than 3 payment line items");
            warning.show();
        }
        /*
         * cannot add more payments if an insuff funds payment has already been
         * entered
         */
        else if (exists(PaymentTypeListItem.IS_INSUFFICIENT_FUNDS)) {
            // The message names the type of the last entry in the list; insufficient funds is used
            // only if the list is empty.
            String typeName;
            typeName = "insufficient funds";
            if (m_PaymentEntries != null && !m_PaymentEntries.isEmpty()) {

                for (PaymentItem item : m_PaymentEntries) {
                    typeName = item.m_Type.getTypeString();
                }
            }

            final Container body = new Container();
            body.setLayout(new BoxLayout(BoxLayout.Y_AXIS));

            final SizeableFontLabel line1 = new SizeableFontLabel("Cannot add payments after a(n)", 32);
            final SizeableFontLabel line2 = new SizeableFontLabel(typeName + " entry exists.", 32);

            body.addComponent(line1);
            body.addComponent(line2);

            final BasicLWUITDialog msg = new BasicLWUITDialog("Error", false, body);

            msg.showPacked(BorderLayout.CENTER,true);
        }
        /*
         * cannot add other payments if a 'free fare' payment exists
         */
        else if (new Integer(getPaymentAmount()).intValue() == 0 && exists(PaymentTypeListItem.IS_FREE_TYPE)) {
            // Blocks only when the fare is zero; with a positive fare build leaves free types out
            // of the combo box instead.
            final BasicLWUITDialog warning = new BasicLWUITDialog("Error", false,
                    "Cannot add other payments when a 'free fare' payment exists.");

            warning.showPacked(BorderLayout.CENTER,true);
        }
        else {
            // A new dialog per call, so each opening starts with fresh fields, swipe state and
            // reason code.
            m_PaymentEntryDialog = new PaymentEntryDialog(handler);

            m_PaymentEntryDialog.show();
        }
    }

    //********************************************************************************
    // utility methods
    //********************************************************************************

    public ManifestUnitOfWorkDO getMUWDO() {
        return m_MUW;
    }

    private void clearParents() {
        // Called at the start of every redraw so the reused labels can join the new heading.
        m_RemainingLabel.removeFromParent();
        m_TotalExpectedLabel.removeFromParent();
    }

    /**
     * 
     * @param paytypeflags
     *            payment type masked flags occuring anywhere if they show their
     *            ugly face on the same line. this is <b> NOT </b> to be treated
     *            as an exact match
     * @return true if any paytype in m_PaymentEntries matches paytypeflags
     *         false otherwise
     */
    public boolean exists(final int paytypeflags) {
        // Bitwise test: true when any entry's flags share a bit with the mask, so a mask combining
        // several flags matches an entry having any one of them; an empty list gives false.
        for (PaymentItem item : m_PaymentEntries) {
            if ((item.m_Type.getFlags() & paytypeflags) != 0) {
                return true;
            }
        }
        return false;
    }

    /**
     * 
     * @param paytypeflags
     *            payment type masked flags occuring anywhere if they show their
     *            ugly face on the same line. this is <b> NOT </b> to be treated
     *            as an exact match
     * @return true if any paytype in m_PaymentTypeItems matches paytypeflags
     *         false otherwise
     */
    public boolean isPayTypeAvailable(final int paytypeflags) {
        // Same test over the configured types; it iterates m_PaymentTypeItems directly, so the
        // list loaded by drawCentralPanel must not be null.
        for (PaymentTypeListItem item : m_PaymentTypeItems) {
            if ((item.getFlags() & paytypeflags) != 0) {
                return true;
            }
        }
        return false;
    }

    //********************************************************************************
    // Callback classy class thingies
    //********************************************************************************

    public interface PaymentHandler {
        /**
         * Called by PaymentEntryDialog on OK with a new or adjusted item, and with null by the
         * Additional Riders dialog to request only a redraw.
         */
        public void handleMessage(final PaymentItem item);
    }

    public final class PayHandler implements PaymentHandler {
        public void handleMessage(final PaymentItem item) {

            if (item == null) {
                // The text set here is replaced by drawCentralPanel, which formats the balance
                // itself on its normal path.
                m_RemainingLabel.setText(String.valueOf(getRemainingBalance()));
                drawCentralPanel();
                setupLeftPanel();
            }
            else {

                // An item already in the list is an adjusted entry changed in place by the dialog,
                // so it is not added again and only the redraw below runs.
                if (!m_PaymentEntries.contains(item)) {
                    if (m_PaymentEntries.isEmpty()) {
                        m_PaymentEntries.add(item);
                    }
                    else {

                        // The first item goes in unchecked; after that, insufficient-funds items
                        // are appended directly and others look for an entry with the same type
                        // id.
                        if (item.m_Type.isInsufficientFundsType() == false) {

                            PaymentItem existingEntry = null;

                            for (PaymentItem temp : m_PaymentEntries) {
                                if (temp.m_Type.getTypeId() == item.m_Type.getTypeId()) {
                                    // For account-number types a match also needs the same
                                    // description, i.e. the same account number; other types match
                                    // on type id alone, and only when the new item is coagulated.
                                    if (temp.m_Type.isAccountNumberRequired()) {
                                        if (temp.m_Description.equals(item.m_Description)) {
                                            existingEntry = temp;
                                            break;
                                        }
                                    }
                                    else if (item.m_Type.isCoagulated()) {
                                        existingEntry = temp;
                                        break;
                                    }

                                }
                            }

                            if (item.m_Type.isCoagulated()) {
                                if (existingEntry != null) {
                                    // A matched coagulated item adds its value to the existing
                                    // entry, e.g. 200 onto 300 leaves one entry of 500, and the
                                    // new item object is dropped.
                                    existingEntry.m_Amount += item.m_Amount;
                                }
                                else if (m_PaymentEntries.size() < LINE_ITEM_MAX_THRESHOLD) {
                                    m_PaymentEntries.add(item);
                                }
                                else {
                                    new BasicLWUITDialog("Error", false,
                                            "Cannot add more than 3 payment line items").show();
                                }
                            }
                            else {
                                // Items that are not coagulated are appended without a limit check
                                // here; the limit is tested before a new payment dialog opens.
                                m_PaymentEntries.add(item);
                            }
                        }
                        else {
                            m_PaymentEntries.add(item);
                        }
                    }
                }

                m_RemainingLabel.setText(String.valueOf(getRemainingBalance()));
                // Redraw first, then the left panel, whose Defer button depends on whether entries
                // exist.
                drawCentralPanel();
                setupLeftPanel();
            }
        }
    }

    //********************************************************************************
    // react to the swipe of the card
    //********************************************************************************

    /**
     * This class will be used as a collection for composing entries for a
     * payment type. It is <u>NOT</u> meant to be treated as VO.
     * 
     */
    public class PaymentItem {
        /**
         * Never null; the constructor rejects null.
         */
        PaymentTypeListItem m_Type;
        /**
         * Account number for account-number types; the dialog passes an empty string for other
         * types.
         */
        String m_Description;

        /**
         * in cents
         */
        int m_Amount;

        /**
         * Boxed from the constructor's int; an adjustment replaces it with the dialog's reason
         * code. getSwipeCodes exports it as text.
         */
        Integer m_SwipeCode;

        public PaymentItem(final PaymentTypeListItem type, final String desc, final int amount,
                final int swipeCode) {

            // Type and description must be non-null; the amount is not checked, so zero and
            // negative values are accepted.
            if (type == null || desc == null) {
                throw new IllegalArgumentException();
            }

            m_Type = type;
            m_Description = desc;
            // For count types this holds a token count rather than cents; getRemainingBalance,
            // getCollectedFair and the tables multiply it by the type's rate.
            m_Amount = amount;
            m_SwipeCode = swipeCode;
        }
    }

    /**
     * Dialog for entering a new payment or adjusting an existing one. It is
     * constructed either with a PaymentHandler alone or with a PaymentHandler
     * and the PaymentItem to adjust; the handler is called after 'OK' is
     * pressed and the fields are parsed.
     */
    public class PaymentEntryDialog extends Dialog implements ActionListener, BluetoothSPPListener {

        public static final String DIALOG_TITLE = "Payment";

        /**
         * maps combo box positions (minus the offset) to payment type ids
         */
        int[] m_PaymentTypeMap;

        final String defaultAmountString = new String("Amount:");
        final String defaultAccountString = new String("Account Number:");
        final String defaultCountString = new String("Count:");

        /**
         * Status texts swapped into m_SwipeLabel as the reader connects and disconnects.
         */
        final String swipeAvailableString = new String("(you may now swipe at any time)");

        final String swipeDisconnectedString = new String("(swipe disconnected)");

        /**
         * Last reported reader state; a notification repeating it is ignored.
         */
        protected boolean isConnected = false;

        final SizeableFontLabel m_AmountLabel = new SizeableFontLabel(defaultAmountString, 18, 0);

        final SizeableFontLabel m_CountLabel = new SizeableFontLabel(defaultCountString, 18, 0);
        final SizeableFontLabel m_AccountLabel = new SizeableFontLabel(defaultAccountString, 18, 0);

        /**
         * shows the dollar value of a count entry
         */
        final SizeableFontLabel m_CountConversionLabel = new SizeableFontLabel("", FIELD_SIZE, 0);
        final SizeableFontLabel m_CountConversionTitle = new SizeableFontLabel("Actual Dollar Value:",
                FIELD_SIZE, 0);

        /**
         * Shared by two cases: a multi-pass type's fixed value, or the clamped remaining balance
         * for insufficient-funds types.
         */
        final MediumFontLabel m_InsufficientRemainingLabel = new MediumFontLabel("");

        final MediumFontButton m_OKButton = new MediumFontButton("OK");
        final MediumFontButton m_CancelButton = new MediumFontButton("Cancel");

        /**
         * The initial text is the raw balance in cents, computed when the dialog is created;
         * printDialog replaces it with a dollar value whenever the amount field is shown.
         */
        final MediumFontTextField m_AmountField = new MediumFontTextField("Amount",
                new Integer(getRemainingBalance()).toString(), 10, 6);

        final MediumFontTextField m_AccountField = new MediumFontTextField("#", "", 10, 10);

        final CounterAnswer m_CountField = new CounterAnswer("Count", 0, false);

        /**
         * Holds the account field with its Clear button; emptied and removed whenever the selected
         * type changes.
         */
        final Container m_AccountFieldContainer = new Container(new BorderLayout());

        /*
         * label for the swipe status
         */
        final SizeableFontLabel m_SwipeLabel;

        /**
         * Built by build(); combo position p corresponds to m_PaymentTypeMap[p - offset], with
         * offset 1 when an Unselected entry comes first.
         */
        SizeableComboBox m_PayTypeCombo = null;

        /**
         * the item being adjusted, or null for a new payment
         */
        PaymentItem m_AdjustmentItem = null;

        /**
         * last handled combo selection, so reselecting it is ignored
         */
        Integer previousSelection = null;

        final MediumFontLabel m_Title = new MediumFontLabel(DIALOG_TITLE);
        Container m_Body = new Container(new BoxLayout(BoxLayout.Y_AXIS));
        final Container m_Footer = new Container(new FlowLayout(Component.CENTER));

        /**
         * True when the field was filled by a swipe or locked because the type requires one; Clear
         * resets it only for types that do not require a swipe.
         */
        protected boolean m_isAccountSwipeEntry = false;
        /**
         * Counts every swipe callback, accepted or rejected; OK uses it to decide whether to
         * validate and which reason code to record.
         */
        protected int m_AccountSwipeAttempts = 0;

        protected boolean m_isReaderConnectionSuccessful = false;
        /**
         * Stays null until OK works it out; once set it is reused on later OK presses unless regex
         * validation passes and clears it.
         */
        protected Integer m_SwipeReasonCode = null;

        boolean m_Initialized = false;
        PaymentHandler m_Handler;

        /**
         * This is the swipe callback for any of the classes instances
         */
        public void onSwipeReceived(String parsedAccountNumber) {
            if ((RMLogger.DEBUG_FLAG & RMLogger.DEBUG_CAT_INFO) != 0) {
                RMLogger.logOutput(getClass().getSimpleName(), "Call back received with account number: " +
                        parsedAccountNumber, RMLogger.DEBUG_CAT_INFO);
            }

            // Offset 1 skips the Unselected entry that build adds when no default pay type is
            // required.
            int offset = 1;
            if (MultiFarePaymentCentralContainer.this.m_MUW.isDefaultPayTypeRequired()) {
                offset = 0;
            }

            // An adjustment uses the edited item's type; a new payment uses the type selected in
            // the combo box.
            final PaymentTypeListItem paymentType = m_AdjustmentItem != null ? m_AdjustmentItem.m_Type :
                    m_PaymentTypeItems[m_PaymentTypeMap[m_PayTypeCombo.getSelectedIndex() - offset]];

            // Counted before the checks, so a rejected swipe still counts as an attempt.
            m_AccountSwipeAttempts++;
            // A swipe fills the field only if it is visible, the type allows swiping and the field
            // is empty; the field is then locked so OK records SUCCESS_SWIPE.
            if (m_AccountField != null && m_AccountField.isVisible() && paymentType.isSwipeAllowed() &&
                    m_AccountField.getText().equals("")) {

                m_AccountField.setText(parsedAccountNumber);
                m_AccountField.setEnabled(false);
                m_isAccountSwipeEntry = true;

            }
            else {
                // Otherwise the swipe is rejected and the field is left as it is; Clear empties it
                // for the next swipe.
                new BasicLWUITDialog("Error", false,
                        "Cannot accept swipe unless field has not been modified.  you must first clear the field.")
                        .show();
            }
        }

        /**
         * updates the swipe label when the reader connection changes
         */
        public void onConnectionStatusChanged(boolean isConnected) {
            // Only real changes update the label, and the dialog is revalidated so the new text is
            // laid out.
            if (isConnected != this.isConnected) {
                this.isConnected = isConnected;

                if (isConnected) {
                    m_SwipeLabel.setText(swipeAvailableString);
                    m_SwipeLabel.setFgColor(PUKE_GREEN);
                    revalidate();
                    m_isReaderConnectionSuccessful = true;
                }
                else {
                    m_SwipeLabel.setText(swipeDisconnectedString);
                    m_SwipeLabel.setFgColor(SCARLET);
                    revalidate();
                }
            }
        }

        public void readerAction(String message) {
        // not used
        }

        public void swipeResult(int event) {
        // not used; a successful read is reported through onSwipeReceived()
        }

        /**
         * @param handler
         */
        public PaymentEntryDialog(PaymentHandler handler) {
            // The swipe label reflects the reader's state at creation; later changes arrive
            // through onConnectionStatusChanged.
            super(DIALOG_TITLE);
            m_Title.setText(DIALOG_TITLE);
            m_Handler = handler;

            m_SwipeLabel = new SizeableFontLabel("", 18, 0);

            if (MainAnchorPoint.getAnchor().getMagTekReader().isReaderConnected()) {
                isConnected = true;
                m_SwipeLabel.setText(swipeAvailableString);
                m_SwipeLabel.setFgColor(PUKE_GREEN);
            }
            else {
                m_SwipeLabel.setText(swipeDisconnectedString);
                m_SwipeLabel.setFgColor(SCARLET);
            }

            // init and listener registration come before build, which fills the dialog and must
            // run last.
            init();

            m_OKButton.addActionListener(this);
            m_CancelButton.addActionListener(this);

            build(null);
        }

        public PaymentEntryDialog(PaymentHandler adjustmentHandler, PaymentItem item) {
            super(DIALOG_TITLE);
            m_Title.setText(DIALOG_TITLE);

            m_Handler = adjustmentHandler;

            m_SwipeLabel = new SizeableFontLabel("", 18, 0);

            if (MainAnchorPoint.getAnchor().getMagTekReader().isReaderConnected()) {
                isConnected = true;
                m_SwipeLabel.setText(swipeAvailableString);
                m_SwipeLabel.setFgColor(PUKE_GREEN);
            }
            else {
                m_SwipeLabel.setText(swipeDisconnectedString);
                m_SwipeLabel.setFgColor(SCARLET);
            }

            // The dialog is filled only if the item is still among the entries; otherwise init and
            // build are skipped and the dialog has no body or buttons.
            if (MultiFarePaymentCentralContainer.this.m_PaymentEntries.contains(item)) {

                init();

                m_OKButton.addActionListener(this);
                m_CancelButton.addActionListener(this);

                build(item);
            }
        }

        private void init() {
            if (!m_Initialized) {
                m_AmountField.getStyle().setAlignment(Component.LEFT);

                m_AccountField.getDisabledStyle().setFgColor(HEAVY_SMOKE);

                // Both buttons take the wider preferred width so they render the same size.
                final int buttonWidth = Math.max(m_OKButton.getPreferredW(), m_CancelButton.getPreferredW());
                m_OKButton.setPreferredW(buttonWidth);
                m_CancelButton.setPreferredW(buttonWidth);
            }
        }

        /**
         * Strip some parts.
         */
        public void removeEverythingExceptTheComboBox() {
            // Removes every field printDialog may have added, so only the combo box stays in the
            // body before the next type's fields are printed.
            m_Body.removeComponent(m_CountLabel);
            m_Body.removeComponent(m_CountField);

            m_Body.removeComponent(m_AmountLabel);
            m_Body.removeComponent(m_AmountField);
            m_Body.removeComponent(m_AccountLabel);
            m_Body.removeComponent(m_AccountField);
            m_Body.removeComponent(m_SwipeLabel);

            m_Body.removeComponent(m_InsufficientRemainingLabel);

            m_AccountFieldContainer.removeAll();
            m_Body.removeComponent(m_AccountFieldContainer);

            // The conversion labels sit inside a flow container that printDialog adds to the body,
            // so that container is removed through the label's parent before the labels are
            // detached from it.
            if (m_CountConversionLabel.getParent() != null) {
                m_Body.removeComponent(m_CountConversionLabel.getParent());
            }

            m_Body.removeComponent(m_CountConversionLabel);
            m_Body.removeComponent(m_CountConversionTitle);

            m_CountConversionLabel.removeFromParent();
            m_CountConversionTitle.removeFromParent();

            // Detached from the footer so the selection listener can add them back in the order it
            // needs.
            m_CancelButton.removeFromParent();
            m_OKButton.removeFromParent();
        }

        public void printDialog(final PaymentTypeListItem item, final Integer amount, final String account,
                boolean isNew) {
            // Clamped at 0 so an overpaid balance never pre-fills a negative amount or label.
            int remaining = getRemainingBalance();
            if (remaining < 0) {
                remaining = 0;
            }

            /**
             * keeps the dollar value label in step with the count field
             */
            final DataChangedListener countListener = new DataChangedListener() {
                @Override
                public void dataChanged(int type, int index) {
                    if (m_CountField.isVisible()) {
                        final String currentText = m_CountField.getValue();
                        long currentCount = 0;
                        try {
                            // An unparsable count is logged and treated as 0.
                            currentCount = Integer.valueOf(currentText).intValue();
                        }
                        catch (NumberFormatException nfe) {
                            RMLogger.logOutput(getClass().getSimpleName(), "while validating the 'count'" +
                                    " field in the payment entry dialog, the value could not be parsed",
                                    RMLogger.DEBUG_CAT_ERROR);
                        }
                        catch (Exception e1) {
                            RMLogger.logOutput(getClass().getSimpleName(), "while validating the 'count'" +
                                    " field in the payment entry dialog, something went seriously wrong",
                                    RMLogger.DEBUG_CAT_ERROR);
                        }

                        int offset = 1;
                        if (MultiFarePaymentCentralContainer.this.m_MUW.isDefaultPayTypeRequired()) {
                            offset = 0;
                        }

                        PaymentTypeListItem paymentType;
                        // For a new payment the type is looked up again from the combo box; for an
                        // adjustment it is the item passed in.
                        if (isNew) {
                            final int typeIndex = m_PayTypeCombo.getSelectedIndex() - offset;
                            final int payType = m_PaymentTypeMap[typeIndex];
                            paymentType = m_PaymentTypeItems[payType];
                        }
                        else {
                            paymentType = item;
                        }
                        if (m_CountConversionLabel.isVisible()) {
                            // E.g. 4 tokens at rate 125 shows 5.00, i.e. 500 cents divided by 100.
                            m_CountConversionLabel.setText(m_CurrencyFormat.format(Float.valueOf(
                                getAttrValueAsLong(paymentType) * currentCount).floatValue() / 100));
                        }
                        else {
                            RMLogger.logOutput(getClass().getSimpleName(), "while calculating real currency " +
                                    "value of payment, an essential screen component was missing " +
                                    "[m_CountConversionLabel].  this is developer error, please report to dev.",
                                    RMLogger.DEBUG_CAT_ERROR);
                        }
                        revalidate();
                    }
                    else {
                        RMLogger.logOutput(getClass().getSimpleName(), "somehow the user changed data " +
                                "without an amount field.  i feel like Jackie Chan...  this is really bad, guys",
                                RMLogger.DEBUG_CAT_ERROR);
                    }

                }
            };

            // Only types that are neither multi-pass nor insufficient funds get an amount or count
            // input; OK takes the others' amounts from the type or the balance.
            if (item.isMultiPass() == false && item.isInsufficientFundsType() == false) {
                final PaymentTypeListItem paymentType = item;

                if (item.isCount()) {
                    m_Body.addComponent(m_CountLabel);
                    m_Body.addComponent(m_CountField);

                    /*
                     * this is for "real" information
                     */
                    final int conversionRate = getAttrValueAsInt(paymentType);
                    // Pre-fills as many whole tokens as the balance covers, e.g. 1000 cents at
                    // rate 300 gives 3 tokens shown as 9.00; an adjustment pre-fills its stored
                    // count instead.
                    int tokens = getRemainingBalanceAs(conversionRate);

                    if (tokens < 0) {
                        tokens = 0;
                    }

                    /*
                     * if this is an adjustment
                     */
                    if (amount != null) {
                        tokens = amount.intValue();
                    }

                    m_CountField.setValue(String.valueOf(tokens));
                    m_CountConversionLabel
                            .setText(m_CurrencyFormat.format((float) (tokens * conversionRate) / 100));
                }
                else {
                    if (amount != null) {
                        // Pre-fills a decimal string, e.g. 1250 cents as 12.5, which OK converts
                        // back to cents with UsefulTools.
                        m_AmountField.setText((new Float((float) amount.intValue() / 100)).toString());
                    }
                    else {
                        m_AmountField.setText((new Float((float) remaining / 100)).toString());
                    }

                    m_AmountLabel.setText(defaultAmountString);
                    m_Body.addComponent(m_AmountLabel);
                    m_Body.addComponent(m_AmountField);
                }

            }

            if (item.isAccountNumberRequired()) {
                final SizeableFontButton clearButton = new SizeableFontButton("Clear", FIELD_SIZE);

                clearButton.getStyle().setAlignment(Component.RIGHT);

                clearButton.addActionListener(new ActionListener() {
                    @Override
                    public void actionPerformed(ActionEvent evt) {

                        // Clear unlocks manual typing only for types that do not require a swipe;
                        // for the others it just empties the still-locked field.
                        if (!item.isSwipeRequired()) {
                            m_AccountField.setEnabled(true);
                            m_isAccountSwipeEntry = false;
                        }

                        m_AccountField.setText("");
                    }
                });

                // Swipe-required types lock the field from the start so only a swipe can fill it.
                if (item.isSwipeRequired()) {
                    m_AccountField.setEnabled(false);
                    m_isAccountSwipeEntry = true;
                }

                if (account != null) {
                    m_AccountField.setText(account);
                }

                m_AccountLabel.setText(item.getAttrIDFieldDescriptor());

                // add 'en masse
                m_Body.addComponent(m_AccountLabel);

                if (item.isSwipeAllowed()) {
                    m_Body.addComponent(m_SwipeLabel);
                    // Registers this dialog with the card reader for the item's type;
                    // actionPerformed unregisters it if this dialog is still the registered
                    // listener.
                    MainAnchorPoint.getAnchor().getMagTekReader().registerListener(this, item);
                }

                m_AccountFieldContainer.addComponent(BorderLayout.CENTER, m_AccountField);
                m_AccountFieldContainer.addComponent(BorderLayout.EAST, clearButton);
                m_Body.addComponent(m_AccountFieldContainer);
            }

            if (item.isCount()) {
                final Container conversionContainer = new Container(new FlowLayout());
                conversionContainer.addComponent(m_CountConversionTitle);
                conversionContainer.addComponent(m_CountConversionLabel);

                /*
                 * set the color
                 */
                final Style conversionLabelStyle = m_CountConversionLabel.getStyle();
                // The same style object is set for normal, unselected and selected states, so the
                // green right-aligned look holds when focus moves.
                conversionLabelStyle.setFgColor(PUKE_GREEN);
                conversionLabelStyle.setAlignment(Component.RIGHT);
                m_CountConversionLabel.setStyle(conversionLabelStyle);
                m_CountConversionLabel.setUnselectedStyle(conversionLabelStyle);
                m_CountConversionLabel.setSelectedStyle(conversionLabelStyle);

                m_Body.addComponent(conversionContainer);
                // The listener keeps the dollar value in step as the count changes.
                m_CountField.addDataChangedListener(countListener);
            }

            // Multi-pass types that are not free show their fixed value from the attribute amount;
            // a "*" or unparsable amount shows 0.00.
            if (item.isMultiPass() == true && item.isInsufficientFundsType() == false &&
                    item.isFreeType() == false) {

                int value = 0;
                try {
                    value = getAttrValueAsInt(item);
                }
                catch (NumberFormatException nfe) {
                /*
                 * the conversion rate was improperly formed and could not be
                 * parsed
                 */
                }

                m_InsufficientRemainingLabel.setText(m_CurrencyFormat.format(new Double((double) value / 100)));
                m_Body.addComponent(m_InsufficientRemainingLabel);
            }

            // Shows the clamped remaining balance; OK records the unclamped balance for these
            // types.
            if (item.isInsufficientFundsType() == true) {
                m_InsufficientRemainingLabel.setText(m_CurrencyFormat.format(new Double(((double) remaining / 100))));
                m_Body.addComponent(m_InsufficientRemainingLabel);
            }

            m_CancelButton.requestFocus();
            revalidate();
            repaint();
        }

        /**
         * This method <u>MUST</u> be called at the <u>end</u> of the
         * constructor...
         * 
         * @param adjustmentItem
         *            if this is set, do an amount adjustment instead of new
         *            payment
         */
        public void build(final PaymentItem adjustmentItem) {

            setLayout(new BorderLayout());

            final Vector<String> payTypes = new Vector<String>();

            // One slot per configured type plus one. Filling starts at index 0, so the -1 written
            // for Unselected is overwritten by the first offered type, and index ends as the count
            // of offered types.
            m_PaymentTypeMap = new int[m_PaymentTypeItems.length + 1];

            int index = 0;

            if (!m_MUW.isDefaultPayTypeRequired()) {
                payTypes.add("Unselected");
                m_PaymentTypeMap[index] = -1;
            }

            // At or above the limit with a coagulated entry present, only coagulated types already
            // used by an entry are offered, and none at all if a free or insufficient-funds entry
            // exists; both fare branches do the same.
            if (m_PaymentEntries.size() >= LINE_ITEM_MAX_THRESHOLD && exists(PaymentTypeListItem.IS_COAGULATED)) {

                // get all aggregate types
                final List<PaymentTypeListItem> aggregateTypes = new ArrayList<PaymentTypeListItem>(10);
                for (PaymentItem item : m_PaymentEntries) {
                    if (item.m_Type.isCoagulated()) {
                        aggregateTypes.add(item.m_Type);
                    }
                }

                if (new Integer(getPaymentAmount()).intValue() == 0) {

                    /*
                     * cannot add other payments if a 'free fare' payment
                     * exists, and we don't support them if an insufficient
                     * funds entry exists
                     */
                    if (!exists(PaymentTypeListItem.IS_FREE_TYPE) && !exists(PaymentTypeListItem.IS_INSUFFICIENT_FUNDS)) {
                        for (PaymentTypeListItem item : m_PaymentTypeItems) {
                            if (item.isCoagulated() && aggregateTypes.contains(item)) {
                                payTypes.add(item.getTypeString());
                                m_PaymentTypeMap[index] = item.getTypeId();
                                index++;
                            }
                        }
                    }
                }
                else {

                    // cannot add other payments if a 'free fare' payment exists, and we don't support them if an
                    // insufficient funds entry exists
                    if (!exists(PaymentTypeListItem.IS_FREE_TYPE) && !exists(PaymentTypeListItem.IS_INSUFFICIENT_FUNDS)) {
                        for (PaymentTypeListItem item : m_PaymentTypeItems) {
                            if (item.isCoagulated() && aggregateTypes.contains(item)) {
                                payTypes.add(item.getTypeString());
                                m_PaymentTypeMap[index] = item.getTypeId();
                                index++;
                            }
                        }
                    }
                }
            }
            else {
                // Below the limit with a zero fare: nothing is offered once a free entry exists;
                // otherwise every type except insufficient funds, with free types offered only
                // while there are no entries.
                if (new Integer(getPaymentAmount()).intValue() == 0) {

                    /*
                     * cannot add other payments if a 'free fare' payment exists
                     */
                    if (!exists(PaymentTypeListItem.IS_FREE_TYPE)) {

                        if (isPayTypeAvailable(PaymentTypeListItem.IS_FREE_TYPE)) {
                            for (PaymentTypeListItem item : m_PaymentTypeItems) {
                                if (item.isInsufficientFundsType() == false) {

                                    if (item.isFreeType() == false || m_PaymentEntries.isEmpty() == true) {
                                        payTypes.add(item.getTypeString());
                                        m_PaymentTypeMap[index] = item.getTypeId();
                                        index++;
                                    }
                                }
                            }
                        }
                        else {
                            for (PaymentTypeListItem item : m_PaymentTypeItems) {
                                if (item.isInsufficientFundsType() == false) {
                                    payTypes.add(item.getTypeString());
                                    m_PaymentTypeMap[index] = item.getTypeId();
                                    index++;
                                }
                            }
                        }
                    }
                }
                else {

                    // With a fare due, free types are never offered, and insufficient-funds types
                    // only while a positive balance remains, e.g. after payment in full only
                    // ordinary types remain.
                    int remaining = getRemainingBalance();
                    if (remaining < 0) {
                        remaining = 0;
                    }

                    for (PaymentTypeListItem item : m_PaymentTypeItems) {
                        if (item.isFreeType() == false) {
                            if (!(item.isInsufficientFundsType() == true && remaining <= 0)) {
                                payTypes.add(item.getTypeString());
                                m_PaymentTypeMap[index] = item.getTypeId();
                                index++;
                            }
                        }
                    }
                }
            }

            m_PayTypeCombo = new SizeableComboBox(payTypes.toArray(new String[payTypes.size()]),
                    FIELD_SIZE);

            addComponent(BorderLayout.NORTH, m_Title);
            addComponent(BorderLayout.CENTER, m_Body);
            addComponent(BorderLayout.SOUTH, m_Footer);

            // a new payment gets the type selector, an adjustment edits the given item
            if (adjustmentItem == null) {
                m_Body.addComponent(m_PayTypeCombo);
                m_PayTypeCombo.addSelectionListener(new SelectionListener() {

                    public void selectionChanged(final int oldSelected, final int newSelected) {

                        // Choosing Unselected, position 0 when present, clears the fields and
                        // leaves only Cancel.
                        if (newSelected <= 0 && !m_MUW.isDefaultPayTypeRequired()) {
                            m_Footer.removeAll();
                            removeEverythingExceptTheComboBox();
                            m_Footer.addComponent(m_CancelButton);
                        }
                        else if (previousSelection == null || previousSelection.intValue() != newSelected) {

                            /*
                             * everything is removed from the body first, then
                             * the fields for the selected type are added
                             */
                            m_Footer.removeAll();
                            removeEverythingExceptTheComboBox();
                            m_Footer.addComponent(m_OKButton);
                            m_Footer.addComponent(m_CancelButton);

                            int offset = 1;
                            if (m_MUW.isDefaultPayTypeRequired()) {
                                offset = 0;
                            }

                            // Position minus offset gives the map slot, and the type id stored
                            // there indexes m_PaymentTypeItems.
                            final PaymentTypeListItem paymentType = m_PaymentTypeItems[m_PaymentTypeMap[m_PayTypeCombo
                                    .getSelectedIndex() -
                                    offset]];

                            if (paymentType != null) {
                                printDialog(paymentType, null, null, true);
                                previousSelection = newSelected;
                            }
                        }

                    }
                });

                // With a default pay type required there is no Unselected entry, so the first
                // offered type is printed at once; index > 0 guards against an empty combo box.
                if (m_MUW.isDefaultPayTypeRequired() && index > 0) {
                    m_Footer.addComponent(m_OKButton);
                    printDialog(m_PaymentTypeItems[m_PaymentTypeMap[0]], null, null, true);
                    previousSelection = 0;
                }
                // Cancel is always added last, after OK when OK is present.
                m_Footer.addComponent(m_CancelButton);

                /*
                 * if there are no existing payment items, pre-select the
                 * payment type expected by the manifest
                 */
                if (m_PaymentEntries.isEmpty()) {

                    PaymentTypeListItem expectedType = null;

                    int expectedPayTypeID = -1;
                    try {
                        // A missing or unparsable type leaves -1, and nothing is preselected.
                        expectedPayTypeID = Integer.valueOf(m_MUW.getPaymentType());
                    }
                    catch (Exception e) {
                        // treated as not defined
                    }

                    if (expectedPayTypeID >= 0) {
                        for (PaymentTypeListItem payItem : m_PaymentTypeItems) {
                            // Matches by a bitwise AND of ids, so the first configured type
                            // sharing any bit with the expected id is taken, not only an equal id.
                            if ((payItem.getTypeId() & expectedPayTypeID) != 0) {
                                expectedType = payItem;
                                break;
                            }
                        }
                    }

                    if (expectedType != null) {
                        int offset = 1;
                        if (m_MUW.isDefaultPayTypeRequired()) {
                            offset = 0;
                        }

                        int payIndex = 0;
                        // Looks for the type's id among the offered slots; e.g. found in slot 2
                        // with Unselected present, combo position 3 is selected.
                        while (payIndex < index && m_PaymentTypeMap[payIndex] != expectedType.getTypeId()) {
                            payIndex++;
                        }

                        // only select it if it is offered in the combo box
                        if (payIndex < index) {
                            m_PayTypeCombo.setSelectedIndex(payIndex + offset);
                        }
                    }
                }
            }
            else {
                // An adjustment has no combo box; the item's stored type, amount and description
                // pre-fill the fields.
                m_Footer.removeAll();
                m_Footer.addComponent(m_OKButton);
                m_Footer.addComponent(m_CancelButton);

                m_AdjustmentItem = adjustmentItem;
                printDialog(m_AdjustmentItem.m_Type, m_AdjustmentItem.m_Amount, m_AdjustmentItem.m_Description, false);
            }
        }

        public void actionPerformed(ActionEvent evt) {

            // Cancel closes without calling the handler; the reader unregistration and left-panel
            // update at the end still run.
            if (evt.getSource().equals(m_CancelButton)) {
                dispose();
            }
            else if (evt.getSource().equals(m_OKButton)) {

                String idEntered = "";
                int paymentAmountEntered;

                int offset = 1;
                if (m_MUW.isDefaultPayTypeRequired()) {
                    offset = 0;
                }

                PaymentTypeListItem paymentType;

                if (m_AdjustmentItem != null) {
                    paymentType = m_AdjustmentItem.m_Type;
                }
                else {
                    paymentType = m_PaymentTypeItems[m_PaymentTypeMap[m_PayTypeCombo.getSelectedIndex() -
                            offset]];
                }

                try {
                    // The amount source depends on the type: insufficient funds that is not
                    // multi-pass takes the balance, counts take the token count, multi-pass takes
                    // the balance for "*" or else its fixed value, free types take 0, and others
                    // parse the amount field into cents.
                    if (paymentType.isInsufficientFundsType() == true && paymentType.isMultiPass() == false) {
                        paymentAmountEntered = getRemainingBalance();
                    }
                    else if (paymentType.isCount()) {
                        paymentAmountEntered = Integer.valueOf(m_CountField.getValue());
                    }
                    else if (paymentType.isMultiPass()) {

                        int value = 0;
                        try {
                            value = getAttrValueAsInt(paymentType);
                        }
                        catch (NumberFormatException nfe) {
                        /*
                         * the conversion rate was improperly formed and could
                         * not be parsed
                         */
                        }

                        final String amount = paymentType.getAttrAmount();
                        if (amount != null && !amount.equals("") && amount.equals("*")) {
                            paymentAmountEntered = getRemainingBalance();
                        }
                        else if (value > 0) {
                            paymentAmountEntered = value;
                        }
                        else {
                            paymentAmountEntered = 0;
                        }
                    }
                    else if (paymentType.isFreeType()) {
                        paymentAmountEntered = 0;
                    }
                    else {
                        paymentAmountEntered = UsefulTools.convertCurrencyStringToCents(m_AmountField
                                .getText().toString());
                    }
                }
                catch (NumberFormatException e) {
                    // An invalid value keeps the dialog open so the user can correct it; the
                    // reader stays registered.
                    final BasicLWUITDialog warning = new BasicLWUITDialog("Error", false,
                            "'Amount' field is invalid.");
                    warning.show();
                    return;
                }

                // Types enforcing a non-zero fare reject zero or negative amounts, again leaving
                // the dialog open.
                if (paymentType.isNonZeroFareEnforced() == true && paymentAmountEntered <= 0) {
                    final BasicLWUITDialog warning = new BasicLWUITDialog("Error", false,
                            "Amount cannot be zero.");
                    warning.show();
                    return;
                }

                // validate the account number against the type's regex unless a swipe is still expected
                if (paymentType.isAccountNumberRequired() == true) {

                    idEntered = m_AccountField.getText().toString();

                    // Validation runs when no swipe is required, after more than one swipe
                    // attempt, or when a swipe-capable field is locked; a swipe-required type with
                    // at most one attempt and an editable field skips it.
                    if (paymentType.isSwipeRequired() == false || m_AccountSwipeAttempts > 1 ||
                        (paymentType.isSwipeAllowed() && m_AccountField.isEnabled() == false)) {

                        if (paymentType.getAttrValidationRegex() != null &&
                                paymentType.getAttrValidationRegex().equals("") == false) {

                            // Pattern.matches requires the whole entry to match, and an empty
                            // entry is rejected even if the pattern would accept it.
                            if (Pattern.matches(paymentType.getAttrValidationRegex(), idEntered) == false ||
                                    idEntered.equals("")) {

                                String errorMessage = "Invalid ";
                                errorMessage += paymentType.getAttrIDFieldDescriptor();
                                errorMessage += "!";

                                if (paymentType.getAttrValidationErrorMessage() != null) {
                                    errorMessage += " Must be '";
                                    errorMessage += paymentType.getAttrValidationErrorMessage();
                                    errorMessage += "'.";
                                }

                                final BasicLWUITDialog warning = new BasicLWUITDialog("Error",
                                        false, errorMessage);

                                warning.show();
                                return;
                            }
                            else {
                                // A passing validation clears any earlier reason code so it is
                                // worked out again below.
                                m_SwipeReasonCode = null;
                            }

                        }
                    }
                }

                // The reason code is only set while it is still null, so once set it is kept for
                // later OK presses of this dialog. An editable field, or a type without an account
                // number, gives a manual code, with or without earlier swipes. A locked field gives
                // SUCCESS_SWIPE only when the lock came from a swipe. For an account-number type, a
                // locked field with no swipe attempts throws IllegalStateException.
                if (m_SwipeReasonCode == null) {
                    if (m_AccountField.isEnabled() || !paymentType.isAccountNumberRequired()) {
                        if (m_AccountSwipeAttempts > 0) {
                            m_SwipeReasonCode = SwipeCodes.SUCCESS_MANUAL_AFTER_SWIPE;
                        }
                        else {
                            m_SwipeReasonCode = SwipeCodes.SUCCESS_MANUAL;
                        }
                    }
                    else {
                        if (m_AccountSwipeAttempts > 0) {
                            if (m_isAccountSwipeEntry)
                                m_SwipeReasonCode = SwipeCodes.SUCCESS_SWIPE;
                        }
                        else {
                            throw new IllegalStateException("programmer error... at least one of " +
                                    "'isAcccountSwipeEntry' or 'isAccountManualEntry' must be true.");
                        }
                    }
                }

                // Insufficient-funds entries always record the current unclamped balance,
                // overriding the amount chosen above, multi-pass ones included.
                if (paymentType.isInsufficientFundsType() == true) {
                    paymentAmountEntered = getRemainingBalance();
                }

                // An adjustment changes the existing item in place, so PayHandler finds it already
                // listed and only redraws; a new payment builds a fresh PaymentItem.
                if (m_AdjustmentItem != null) {
                    m_AdjustmentItem.m_Description = idEntered;
                    m_AdjustmentItem.m_Amount = paymentAmountEntered;
                    m_AdjustmentItem.m_SwipeCode = m_SwipeReasonCode;
                    m_Handler.handleMessage(m_AdjustmentItem);
                }
                else {
                    final PaymentItem entry = new PaymentItem(paymentType, idEntered, paymentAmountEntered,
                            m_SwipeReasonCode);

                    m_Handler.handleMessage(entry);
                }

                // Disposed after the handler has redrawn the panel.
                dispose();
            }

            // Reached after Cancel and after a completed OK, but not after a validation error, so
            // the reader stays registered while the dialog remains open.
            if (MainAnchorPoint.getAnchor().getMagTekReader().isRegistered() == this) {
                MainAnchorPoint.getAnchor().getMagTekReader().unregisterListener();
            }

            DriverManifestTabbedScreen.getInstance().updateLeftPanel();
        }

    }

    /**
     * Reason codes recorded for how an account number was entered.
     */
    public static final class SwipeCodes {
        /**
         * Negative values are failure codes and positive ones success codes; the dialog here
         * assigns only the three success codes.
         */
        public static final int FAIL_CONNECT_READER = -1;
        public static final int FAIL_BAD_DATA = -2;
        public static final int FAIL_REGEX = -3;
        public static final int FAIL_UNKNOWN = -9;

        public static final int SUCCESS_MANUAL = 1;
        public static final int SUCCESS_MANUAL_AFTER_SWIPE = 2;
        public static final int SUCCESS_SWIPE = 3;
    }
}

/*
 * Shows a fare-collection screen of three rows, each pairing a payment-type combo box with an
 * amount field, for one manifest unit of work at one address end point. The central container's
 * build fills every combo from the configured payment types, prefills only the first amount with
 * the unit's expected fare and preselects the unit's funding source in the first combo. On select,
 * actionPerformed copies the chosen indexes and the amounts, in cents, into the unit, picks a
 * prompt or departure pane as m_NextScreen and dismisses, and onDismiss returns that pane. The
 * defer button, shown only when configuration allows deferral, shows the next pane at once through
 * UIController instead.
 */
package com.quatelin.mdcclient.ui.components.containers.panes;

import com.quatelin.mdcclient.anchor.MainAnchorPoint;
import com.quatelin.mdcclient.debug.RMLogger;
import com.quatelin.mdcclient.framework.listitem.PaymentTypeListItem;
import com.quatelin.mdcclient.lib.objects.AddressDO;
import com.quatelin.mdcclient.lib.objects.ManifestUnitOfWorkDO;
import com.quatelin.mdcclient.lib.resources.ButtonText;
import com.quatelin.mdcclient.lib.utils.StringHelpers;
import com.quatelin.mdcclient.protocol.sections.ManifestUnitOfWorkEvent;
import com.quatelin.mdcclient.ui.UIController;
import com.quatelin.mdcclient.ui.components.LargeComboBox;
import com.quatelin.mdcclient.ui.components.containers.CentralContainer;
import com.quatelin.mdcclient.ui.components.containers.DisplayContainer;
import com.quatelin.mdcclient.ui.components.containers.LeftContainer;
import com.quatelin.mdcclient.ui.components.textareas.MediumTextField;
import com.sun.lwuit.Component;
import com.sun.lwuit.Container;
import com.sun.lwuit.Label;
import com.sun.lwuit.events.ActionEvent;
import com.sun.lwuit.layouts.BorderLayout;
import com.sun.lwuit.layouts.BoxLayout;

public class MultiFarePaneV2 extends LeftButtonPane {
    /**
     * Display strings of the configured payment types in config order; a combo's selected index i
     * refers to entry i here.
     */
    private String[]  m_PaymentTypes;

    /**
     * Replaced by a new three-element array on each getSelectedFundingSources call.
     */
    private int[]      m_selectedFundingSources;

    /**
     * Replaced on each getCollectedFair call; holds one amount in cents, as a string, per row.
     */
    private String[]  m_collectedFair;

    private ManifestUnitOfWorkDO  m_MUW;

    private AddressDO  m_EndPt;

    /**
     * Payment types as read by the central container's build; when null, no rows, combos or fields
     * are created.
     */
    private PaymentTypeListItem[]  m_PaymentTypeItems;

    /**
     * Read by isEndPointPickUp; the select and defer handlers ask m_EndPt.isPickup() directly
     * instead.
     */
    private boolean    m_isPickupEndPoint;

    /**
     * Set by the select handler just before dismiss; stays null until then, and the defer path
     * never sets it.
     */
    private DisplayContainer     m_NextScreen;

    /**
     * Created by build together with m_PaymentField, always three entries, so a non-null array has
     * no null slots.
     */
    private LargeComboBox[]    m_PaymentTypeCombo;

    /**
     * Amount fields parallel to m_PaymentTypeCombo; their text is in dollars and is converted to
     * cents when read.
     */
    private MediumTextField[]  m_PaymentField;

    /**
     * Constructor for the MultiFarePane.
     */
  public MultiFarePaneV2(final ManifestUnitOfWorkDO muw,
                         final AddressDO ep) {
      super(false);
      setPaneType(PANETYPE_MULTIFARE_PANE_V2);
      m_MUW = muw;
      m_EndPt = ep;
      // The combo and field arrays are filled only when the central container's build runs, not
      // here.
      setLeftContainer(new MultiFarePaneV2LeftContainer());
      setCentralContainer(new MultiFarePaneV2CentralContainer());
  }

  /**
   * Creates a pair container that uses the border layout and places the pair of
   * components in the center and east regions.
   *
   * @param comp1
   *            Component in center of container
   * @param comp2
   *            Component in east of container
   *
   * @return Container created
   */
      public Container createPair(final Component comp1,
                                  final Component comp2)
      {
          // The combo in CENTER takes whatever width the amount field in EAST leaves over.
          Container container = new Container(new BorderLayout());
          container.addComponent(BorderLayout.CENTER, comp1);
          container.addComponent(BorderLayout.EAST, comp2);
          return container;
      }

      public ManifestUnitOfWorkDO getMUWDO() {
          return m_MUW;
      }

      public AddressDO getAddressDO() {
          return m_EndPt;
      }

      /**
       * Returns positions in m_PaymentTypes, not type ids; when no combos exist every entry stays
       * 0.
       */
      public int[] getSelectedFundingSources()
      {
          m_selectedFundingSources = new int[3];
          for (int i = 0; i < 3; i++)
          {
              // The check sits inside the loop, so an unbuilt screen logs this message once per
              // row, three times in all.
              if (m_PaymentTypeCombo == null)
              {
                  if ((RMLogger.getInstance().getLogFlags() & RMLogger.DEBUG_CAT_FLOW) != 0L)
                      RMLogger.getInstance()
                              .log(this,"payment type combo is NULL. incorrect screen.",RMLogger.DEBUG_CAT_FLOW);
              }
              else
              if (m_PaymentTypeCombo[i] != null)
              {
                  m_selectedFundingSources[i] = m_PaymentTypeCombo[i]
                          .getSelectedIndex();
              } else {
                  if ((RMLogger.getInstance().getLogFlags() & RMLogger.DEBUG_CAT_FLOW) != 0L) {
                      RMLogger.getInstance().log(this, "paymentTypeCombo: " + i + " is null.", RMLogger.DEBUG_CAT_FLOW);
                  }
              }
          }
          return m_selectedFundingSources;
      }

      /**
       * Reads all three amount fields, so the central container must have been built before this
       * is called; without payment types it built none, and each amount is "0". Each call builds a
       * new array.
       */
      public String[] getCollectedFair()
      {
          m_collectedFair = new String[3];
          for (int i = 0; i < 3; i++)
          {
              // Because both arrays are created together with all three slots, a non-null
              // m_PaymentField never has a null entry here.
              m_collectedFair[i] = (m_PaymentField != null) ? StringHelpers.convertFareToCents(m_PaymentField[i].getText()) : "0";
          }
          return m_collectedFair;
      }

      public boolean isEndPointPickUp() {
          return m_isPickupEndPoint;
      }



      /**
       * Handles the select button (stores the selected payments and moves on to
       * prompts or departure) and the defer button.
       */
       @Override
       public void actionPerformed(final ActionEvent ae) {
           /*
            *  If select button is clicked
            */
           if (ae.getSource().equals(getLeftContainer().getButton0()))
         {
               if ((RMLogger.getInstance().getLogFlags() & RMLogger.DEBUG_CAT_UI) != 0L)
                 RMLogger.getInstance().log(this, "Processing multipart fund select command.",RMLogger.DEBUG_CAT_UI);
               String promptString;
               int source = 1;
               Integer.toString(source);

               // Payment data is stored on the unit before the next pane is built, so that pane
               // sees the collected amounts.
               getMUWDO().setPaymentTypeIDs(getSelectedFundingSources());
               getMUWDO().setAmountedColl(getCollectedFair());
               // A pickup end point uses the pickup depart prompts, any other end point the
               // drop-off depart prompts.
               if (m_EndPt.isPickup()) {
                   promptString = getMUWDO().getPickUpDepartPromptsString();
               } else {
                   promptString = getMUWDO().getDropOffDepartPromptsString();
               }
                // Both branches set the depart event kind; a non-empty prompt string routes
                // through PromptPane, an empty or null one goes straight to DeparturePane.
                if ((promptString != null) && (promptString.length() > 0))
                {
                    if((RMLogger.getInstance().getLogFlags() & RMLogger.DEBUG_CAT_INFO) != 0L)
                        RMLogger.getInstance().log(this, "Fare prompts are about to be displayed from paymentListSelectPressed.", RMLogger.DEBUG_CAT_INFO);
                    getMUWDO().setEventKind(ManifestUnitOfWorkEvent.EVENT_KIND_DEPART);
                    // Only the prompt path sets the unit's first address status to 2; the
                    // no-prompt path leaves it unchanged.
                    getMUWDO().getAddressOneDO().setStatus(2);
                    m_NextScreen = new PromptPane(m_MUW, promptString, m_EndPt);

                }
                else
                {
                    if((RMLogger.getInstance().getLogFlags() & RMLogger.DEBUG_CAT_INFO) != 0L)
                        RMLogger.getInstance().log(this, "Fare prompts will not be displayed from paymentListSelectPressed.", RMLogger.DEBUG_CAT_INFO);

                    getMUWDO().setEventKind(ManifestUnitOfWorkEvent.EVENT_KIND_DEPART);
                      m_NextScreen = new DeparturePane(getMUWDO(), getAddressDO());
                }

                // m_NextScreen must already be set here, because onDismiss returns it.
                dismiss();
            }
           else if (ae.getSource().equals(getLeftContainer().getButton1())) {
               // Unlike select, defer stores no payment indexes or amounts, does not dismiss and
               // leaves m_NextScreen untouched.
               if ((RMLogger.getInstance().getLogFlags() & RMLogger.DEBUG_CAT_UI) != 0L)
                 RMLogger.getInstance().log(this, "Processing defer command for multifare v1.",RMLogger.DEBUG_CAT_UI);

                if (m_EndPt.isPickup()) {
                    m_MUW.setPaymentDeferredToDropoff(true);
                    // At status 2 the pickup arrive prompts decide the pane; at status 1 the first
                    // address moves to status 2 and the depart prompts decide; any other status
                    // shows nothing new.
                    if (m_EndPt.getStatus() == 2) {
                        if (!m_MUW.getPickUpArrivePromptsString().equals("")) {
                            UIController.getInstance().show(new PromptPane(m_MUW, m_MUW.getPickUpArrivePromptsString(), m_EndPt));
                      } else {
                          UIController.getInstance().show(new DeparturePane(m_MUW, m_EndPt));
                      }
                  } else if (m_EndPt.getStatus() == 1) {
                      m_MUW.getAddressOneDO().setStatus(2);
                      if (!m_MUW.getPickUpDepartPromptsString().equals("")) {
                          UIController.getInstance().show(new PromptPane(m_MUW, m_MUW.getPickUpDepartPromptsString(), m_EndPt));
                      } else {
                          UIController.getInstance().show(new DeparturePane(m_MUW, m_EndPt));
                      }
                  }

                } else {
                    // A drop-off defer goes straight to departure and does not set the
                    // deferred-payment flag.
                    UIController.getInstance().show(new DeparturePane(m_MUW, m_EndPt));
                }
            }

    }


      /**
       * Gets the next pane to display.
       *
       * @return pane to display
       */
      @Override
      public DisplayContainer onDismiss() {
          // Null when select has not been handled, including after a defer.
          return m_NextScreen;
      }

      /**
       * Returns a null title.
       *
       * @return return null
       */
      @Override
      public String getTitle() {
          return null;
      }


      /**
       * Left side container for buttons in the lwuit ui.
       */
      public class MultiFarePaneV2LeftContainer extends LeftContainer {

        /**
         * Create the buttons and their label text.
         */
        @Override
        public void build() {
            setButton0Text(ButtonText.select());
            getButton0().setDefaultAttributes();

            // Only when deferral is allowed does button1 get its text and default attributes.
            if (MainAnchorPoint.getAnchor().getConfigData().getLogonResponse().isFareDeferralAllowed())
            {
                setButton1Text(ButtonText.defer());
                getButton1().setDefaultAttributes();
            }

        }
      }

    public class MultiFarePaneV2CentralContainer extends CentralContainer {


        /**
           * Builds UI components for the fare prompt screen.
           *
           */
          @Override
          public void build() {
              if ((RMLogger.getInstance().getLogFlags() & RMLogger.DEBUG_CAT_FLOW) != 0L)
                  RMLogger.getInstance().log(this, "m_centralContainer created",RMLogger.DEBUG_CAT_FLOW);
              // Container box to hold the multifare components.
              setLayout(new BoxLayout(BoxLayout.Y_AXIS));

              //get list of payment types from config data
              m_PaymentTypeItems = MainAnchorPoint.getAnchor()
                      .getConfigData().getPaymentTypeList();

              //populate comboboxes and text fields if we have payment types
              if (m_PaymentTypeItems != null) {

                  //initialize arrays
                  m_PaymentTypeCombo = new LargeComboBox[3];
                  m_PaymentField = new MediumTextField[3];
                  // Sized to the configured types while the row count stays fixed at three; with
                  // an empty list the combos have no choices.
                  m_PaymentTypes = new String[m_PaymentTypeItems.length];

                  //copy payment types
                  for (int i = 0; i < m_PaymentTypeItems.length; i++) {
                      m_PaymentTypes[i] = m_PaymentTypeItems[i].getTypeString();
                  }

                  //create combo boxes and text fields
                  for (int i = 0; i < 3; i++) {
                      // Every row gets the same type array, so each combo offers all types in the
                      // same order.
                      m_PaymentTypeCombo[i] = new LargeComboBox(m_PaymentTypes);

                      // The field for each row takes its label from the payment type at the same
                      // index, or an empty label when there are fewer types than rows.
                      m_PaymentField[i] = new MediumTextField(i < m_PaymentTypes.length ? m_PaymentTypes[i] : "", "", 10,
                              6);

                      // Each row is the combo/field pair followed by an empty spacer label added
                      // below it.
                      addComponent(createPair(m_PaymentTypeCombo[i], m_PaymentField[i]));
                      //only the first field is prefilled with the expected fare
                      int expectedFare = 0;
                      // Only row 0 reads the unit's payment amount; rows 1 and 2 keep expectedFare
                      // 0.
                      if (i == 0) {
                          if ((RMLogger.getInstance().getLogFlags() & RMLogger.DEBUG_CAT_FLOW) != 0L)
                              RMLogger.getInstance().log(this, "muw.getPaymentAmount()'" + m_MUW.getPaymentAmount() + "'",RMLogger.DEBUG_CAT_FLOW);
                          if (m_MUW.getPaymentAmount() != null && !m_MUW.getPaymentAmount().equals("")) {
                              // The amount is parsed as an integer string; a non-numeric value
                              // makes parseInt throw NumberFormatException, which build does not
                              // catch.
                              expectedFare = Integer.parseInt(m_MUW.getPaymentAmount());
                              if ((RMLogger.getInstance().getLogFlags() & RMLogger.DEBUG_CAT_FLOW) != 0L)
                                    RMLogger.getInstance().log(this, "expectedFare: " + expectedFare,RMLogger.DEBUG_CAT_FLOW);
                          }
                          else {
                              // Reached for null or empty amounts, but logs only for null, and
                              // without checking the flow flag.
                              if (!"".equals(m_MUW.getPaymentAmount()))
                                RMLogger.getInstance().log(this, "expectedFare is null!" + m_MUW.getPaymentAmount(), RMLogger.DEBUG_CAT_FLOW);
                          }

                      }
                      // Every row's text comes from convertFareToDollars, so rows 1 and 2 show the
                      // conversion of "0".
                      m_PaymentField[i].setText(StringHelpers.convertFareToDollars(Integer.toString(expectedFare)));

                      addComponent(new Label(""));
                  }

                  //set selected payment type in first combo box
                  if (m_MUW.getFundingSource() != null && m_MUW.getFundingSource().length() > 0 ) {
                      for (int i=0; i < m_PaymentTypes.length; i++) {
                          if (m_MUW.getFundingSource().equals(m_PaymentTypes[i])) {
                              m_PaymentTypeCombo[0].setSelectedIndex(i);
                              this.revalidate();
                          }
                      }

                  }
              }
          }


      }

  }

/*
 * Builds a payment entry panel of three rows stacked vertically, with a blank label after each
 * row. Each row is a combo box of payment type strings beside a fare text field. It also sets the
 * shared left buttons for select, optional defer and back. The type list comes from the anchor's
 * configuration data; when it is null no rows are built. Only the first row is prefilled with the
 * trip's expected payment amount and preselected by its funding source, while the other rows show
 * zero. Callers read the entries back as combo indexes and as cent strings through
 * getSelectedFundingSources and getCollectedFair.
 */
package com.quatelin.mdcclient.ui.components.containers.centralcontainers;

import com.quatelin.mdcclient.anchor.MainAnchorPoint;
import com.quatelin.mdcclient.debug.RMLogger;
import com.quatelin.mdcclient.framework.listitem.PaymentTypeListItem;
import com.quatelin.mdcclient.lib.interfaces.ILeftPanelController;
import com.quatelin.mdcclient.lib.objects.AddressDO;
import com.quatelin.mdcclient.lib.objects.ManifestUnitOfWorkDO;
import com.quatelin.mdcclient.lib.resources.ButtonText;
import com.quatelin.mdcclient.lib.utils.StringHelpers;
import com.quatelin.mdcclient.ui.components.LargeComboBox;
import com.quatelin.mdcclient.ui.components.labels.LargeFontLabel;
import com.quatelin.mdcclient.ui.components.textareas.MediumFontTextField;
import com.quatelin.mdcclient.ui.screens.DriverManifestTabbedScreen;
import com.sun.lwuit.Component;
import com.sun.lwuit.Container;
import com.sun.lwuit.layouts.BorderLayout;
import com.sun.lwuit.layouts.BoxLayout;

/**
 * @description This screen is used to enter the fares collected for up to three payment sources.
 *
 */
public class PaymentTypeCentralContainerNew extends CentralContainer implements ILeftPanelController
{

  /**
   * One combo per payment row, three in all once built; index i pairs with the fare field at the
   * same index.
   */
  private LargeComboBox[] m_PaymentTypeCombo;
  /**
   * Replaced with a fresh array by each call to getSelectedFundingSources.
   */
  private int[] m_selectedFundingSources;
  private String[] m_collectedFair;
  private MediumFontTextField[] m_PaymentField;
  private DriverManifestTabbedScreen m_ParentScreen;
  private AddressDO m_EndPt;
  private ManifestUnitOfWorkDO m_MUW;
  private PaymentTypeListItem[] m_PaymentTypeItems;
  private boolean m_isPickupEndPoint;
  private boolean m_isPaymentDeferAllowed;
  /**
   * Display strings of the payment types in the same order as m_PaymentTypeItems, so a combo index
   * maps to an item index.
   */
  private String[] m_PaymentTypes;

  /**
   * constructor
   *
   * @param anchor
   * @param driverManifestTabbedScreen
   * @param muw
   * @param endPt
   * @param isPickup
   * @param allowPaymentDeferral
   */
  public PaymentTypeCentralContainerNew(MainAnchorPoint anchor, DriverManifestTabbedScreen driverManifestTabbedScreen,
      ManifestUnitOfWorkDO muw, AddressDO endPt, boolean isPickup, boolean allowPaymentDeferral)
  {

    m_ParentScreen = driverManifestTabbedScreen;
    m_MUW = muw;
    m_EndPt = endPt;
    m_isPickupEndPoint = isPickup;
    m_isPaymentDeferAllowed = allowPaymentDeferral;

    // Runs after the fields are set, because the left panel reads the deferral flag and the
    // central panel reads the trip.
    initScreen();
  }   // end of PaymentTypeCentralContainerNew(...)

  /**
   * @description Initializes any data in the Payment Type screen
   */
  public void initScreen()
  {
    if(((RMLogger.DEBUG_FLAG & RMLogger.DEBUG_CAT_INFO) == 2L))
    {
      RMLogger.logOutput(this.getClass().getSimpleName(), "Displaying old Multi Payment Type Screen", RMLogger.DEBUG_CAT_INFO);
    }
    // Uses the same screen value, 8192, as PaymentTypeCentralContainer.
    m_ScreenValue = 8192;
    this.setupLeftPanel();
    this.createCentralPanel();

    // Lets the stacked rows scroll vertically.
    this.setScrollableY(true);
  }   // end of initScreen()

  /**
   * This method updates the left column of buttons with the correct labels for this screen.
   */
  public void setupLeftPanel()
  {
    m_ParentScreen.getLeftPanel().setActionButtonText(ButtonText.select());
    m_ParentScreen.getLeftPanel().getActionBtn().setDefaultAttributes();

    // The extra button gets the defer label and is enabled only when deferral is allowed;
    // otherwise it is greyed and keeps whatever label it already had.
    if(m_isPaymentDeferAllowed)
    {
      m_ParentScreen.getLeftPanel().setExtraButtonText(ButtonText.defer());
      m_ParentScreen.getLeftPanel().getExtraBtn().setDefaultAttributes();
    }
    else
    {
      m_ParentScreen.getLeftPanel().getExtraBtn().setGreyedOutBtnAttributes();
    }

    /*
     * Bottom buttons
     */
    m_ParentScreen.getLeftPanel().getUpBtn().setGreyedOutBtnAttributes();
    m_ParentScreen.getLeftPanel().getDownBtn().setGreyedOutBtnAttributes();
    m_ParentScreen.getLeftPanel().setScrNavButtonText(ButtonText.back());
    m_ParentScreen.getLeftPanel().getScrNavBtn().setDefaultAttributes();
    m_ParentScreen.getLeftPanel().getLastBtn().setGreyedOutBtnAttributes();
    // Layout runs after every button state is set, and the left panel is revalidated before the
    // whole screen.
    m_ParentScreen.addPanels();

    m_ParentScreen.getLeftPanel().revalidate();
    m_ParentScreen.revalidate();

  }// setupLeftPanel()

  /**
   * This method creates and displays the payment sources panel.
   */
  public void createCentralPanel()
  {
    if(((RMLogger.DEBUG_FLAG & RMLogger.DEBUG_CAT_FLOW) == 256L))
    {
      RMLogger.logOutput(this.getClass().getSimpleName(), "m_centralContainer created", RMLogger.DEBUG_CAT_FLOW);
    }
    setLayout(new BoxLayout(BoxLayout.Y_AXIS));

    // Read through the static anchor accessor rather than a stored field.
    m_PaymentTypeItems = MainAnchorPoint.getAnchor().getConfigData().getPaymentTypeList();

    if(m_PaymentTypeItems != null)
    {
      // The row arrays are sized for the 3 rows built below. The type array is sized by the item
      // count.
      m_PaymentTypeCombo = new LargeComboBox[3];
      m_PaymentField = new MediumFontTextField[3];
      // An empty item list gives an empty array, so every combo then has no entries.
      m_PaymentTypes = new String[m_PaymentTypeItems.length];
      for(int i = 0; i < m_PaymentTypeItems.length; i++)
      {
        m_PaymentTypes[i] = m_PaymentTypeItems[i].getTypeString();

      }

      // number of payment sources is hard coded as 3
      for(int i = 0; i < 3; i++)
      {

        // Add combo box for payment sources list.
        m_PaymentTypeCombo[i] = new LargeComboBox(m_PaymentTypes);
        // The guard keeps the index in range when there are fewer than three types; with two
        // types, row 2 gets an empty string.
        m_PaymentField[i] = new MediumFontTextField(i < m_PaymentTypes.length ? m_PaymentTypes[i] : "", "", 10, 6);
        // Reset for each row, so rows 1 and 2 always show a fare of 0.
        int expectedFare = 0;
        this.addComponent(createPair(m_PaymentTypeCombo[i], m_PaymentField[i]));
        if(i == 0)
        {
          if(((RMLogger.DEBUG_FLAG & RMLogger.DEBUG_CAT_FLOW) == 256L))
          {
            RMLogger.logOutput(this.getClass().getSimpleName(), "muw.getPaymentAmount()'" + m_MUW.getPaymentAmount() + "'", RMLogger.DEBUG_CAT_FLOW);
          }
          if(m_MUW.getPaymentAmount() != null && (!m_MUW.getPaymentAmount().equals("")))
          {
            // The amount must be a whole-number string: "1250" parses to 1250, while non-numeric
            // text makes parseInt throw NumberFormatException, which is not caught here.
            expectedFare = Integer.parseInt(m_MUW.getPaymentAmount());

            if(((RMLogger.DEBUG_FLAG & RMLogger.DEBUG_CAT_FLOW) == 256L))
            {
              RMLogger.logOutput(this.getClass().getSimpleName(), "expectedFare: " + expectedFare, RMLogger.DEBUG_CAT_FLOW);
            }
          }
          else if("".equals(m_MUW.getPaymentAmount()))
          {
            expectedFare = 0;
          }
          else
          {
            // Logged without the debug flag check, so a null amount is always reported.
            RMLogger.logOutput(this.getClass().getSimpleName(), "expectedFare is null!" + m_MUW.getPaymentAmount(), RMLogger.DEBUG_CAT_FLOW);
            expectedFare = 0;
          }
        }
        // The integer is turned back into a string and converted by convertFareToDollars for
        // display; getCollectedFair applies the reverse conversion.
        m_PaymentField[i].setText(StringHelpers.convertFareToDollars(Integer.toString(expectedFare)));
        // The empty label spaces the rows apart.
        this.addComponent(new LargeFontLabel(""));

      }
      // set default value
      if(m_MUW.getFundingSource() != null && m_MUW.getFundingSource().length() > 0)
      {
        // The loop does not stop at a match, so if the funding source string appears more than
        // once the last matching index wins; only the first combo is set.
        for(int i = 0; i < m_PaymentTypes.length; i++)
        {
          if(m_MUW.getFundingSource().equals(m_PaymentTypes[i]))
          {
            m_PaymentTypeCombo[0].setSelectedIndex(i);
            this.revalidate();
          }
        }
      }
    }
  }// end of createCentralPanel()

  public Container createPair(Component w, Component e)
  {
    // BorderLayout gives the combo in Center the width left over after the field in East takes its
    // preferred width.
    Container pair = new Container(new BorderLayout());
    pair.addComponent("Center", w);
    pair.addComponent("East", e);
    return pair;
  }

  /**
   * @return the m_MUW
   */
  public ManifestUnitOfWorkDO getMUWDO()
  {
    return m_MUW;
  }

  /**
   * @return the m_EndPt
   */
  public AddressDO getAddressDO()
  {
    return m_EndPt;
  }

  /**
   * @return the isEndPointPickUp
   */
  public boolean isEndPointPickUp()
  {
    return m_isPickupEndPoint;
  }

  /**
   * @return the m_PaymentTypeItems
   */
  public PaymentTypeListItem[] getPaymentTypeList()
  {
    return m_PaymentTypeItems;
  }

  /**
   * @return Selected Funding Sources
   */
  public int[] getSelectedFundingSources()
  {
    // Built fresh from the combos on each call, so it reflects the current choices and replaces
    // any array given to setSelectedFundingSources.
    m_selectedFundingSources = new int[3];
    for(int i = 0; i < 3; i++)
    {
      m_selectedFundingSources[i] = m_PaymentTypeCombo[i].getSelectedIndex();
    }
    return m_selectedFundingSources;
  }

  /**
   * @return m_collectedFair
   */
  public String[] getCollectedFair()
  {
    m_collectedFair = new String[3];
    for(int i = 0; i < 3; i++)
    {
      // Each field's text is converted to cents, so the array always has three entries, including
      // rows left at zero.
      m_collectedFair[i] = StringHelpers.convertFareToCents(m_PaymentField[i].getText());
    }
    return m_collectedFair;
  }

  public void setSelectedFundingSources(int[] sources)
  {
    // Stores the reference as given; assignment does not copy the array.
    m_selectedFundingSources = sources;
  }

  public void setCollectedFair(String[] collectedFair)
  {
    // Stores the reference as given, and getCollectedFair later replaces it with a newly built
    // array.
    m_collectedFair = collectedFair;

  }
}

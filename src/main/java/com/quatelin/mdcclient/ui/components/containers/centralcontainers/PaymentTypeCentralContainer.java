package com.quatelin.mdcclient.ui.components.containers.centralcontainers;

import com.quatelin.mdcclient.anchor.MainAnchorPoint;
import com.quatelin.mdcclient.debug.RMLogger;
import com.quatelin.mdcclient.framework.listitem.PaymentTypeListItem;
import com.quatelin.mdcclient.lib.interfaces.ILeftPanelController;
import com.quatelin.mdcclient.lib.objects.AddressDO;
import com.quatelin.mdcclient.lib.objects.ManifestUnitOfWorkDO;
import com.quatelin.mdcclient.lib.resources.ButtonText;
import com.quatelin.mdcclient.ui.components.buttons.MediumFontRadioButton;
import com.quatelin.mdcclient.ui.screens.DriverManifestTabbedScreen;
import com.sun.lwuit.ButtonGroup;
import com.sun.lwuit.Container;
import com.sun.lwuit.layouts.FlowLayout;

/**
 * @description This screen is used to select the payment type for a trip.
 *
 */
public class PaymentTypeCentralContainer extends CentralContainer implements ILeftPanelController
{

  private MediumFontRadioButton m_RadioBtn;
  private ButtonGroup m_BtnGroup;
  private MainAnchorPoint m_AnchorPt;
  private DriverManifestTabbedScreen m_ParentScreen;
  private AddressDO m_EndPt;
  private ManifestUnitOfWorkDO m_MUW;
  private PaymentTypeListItem[] m_PaymentTypeItems;
  private boolean m_isPickupEndPoint;
  private boolean m_isPaymentDeferAllowed;

  private MediumFontRadioButton m_selectedBtn = null;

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
  public PaymentTypeCentralContainer(MainAnchorPoint anchor, DriverManifestTabbedScreen driverManifestTabbedScreen, ManifestUnitOfWorkDO muw, AddressDO endPt,
      boolean isPickup, boolean allowPaymentDeferral)
  {

    m_AnchorPt = anchor;
    m_ParentScreen = driverManifestTabbedScreen;
    m_MUW = muw;
    m_EndPt = endPt;
    m_isPickupEndPoint = isPickup;
    m_isPaymentDeferAllowed = allowPaymentDeferral;

    initScreen();
  }   // end of PaymentTypeCentralContainer(...)

  /**
   * @description Initializes any data in the Payment Type screen
   */
  public void initScreen()
  {
    if(((RMLogger.DEBUG_FLAG & RMLogger.DEBUG_CAT_INFO) == 2L))
    {
      RMLogger.logOutput(this.getClass().getSimpleName(), "Displaying Payment Type Screen", RMLogger.DEBUG_CAT_INFO);
    }
    // Screen value 8192 is also used by PaymentTypeCentralContainerNew, so the parent sees both
    // payment screens as one screen value.
    m_ScreenValue = 8192;
    this.setupLeftPanel();
    this.createCentralPanel();

    this.setScrollableY(true);
  }   // end of initScreen()

  /**
   * This method updates the left column of buttons with the correct labels for this screen.
   */
  public void setupLeftPanel()
  {

    m_ParentScreen.getLeftPanel().setActionButtonText(ButtonText.select());
    m_ParentScreen.getLeftPanel().getActionBtn().setDefaultAttributes();

    // Defer is only enabled when the caller allows payment deferral. Otherwise it is greyed out
    // and keeps its previous label.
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
    m_ParentScreen.addPanels();
    m_ParentScreen.getLeftPanel().revalidate();
    m_ParentScreen.revalidate();

  }   // setupLeftPanel(...)

  /**
   * This method creates and displays the payment type panel.
   */
  public void createCentralPanel()
  {
    if(((RMLogger.DEBUG_FLAG & RMLogger.DEBUG_CAT_FLOW) == 256L))
    {
      RMLogger.logOutput(this.getClass().getSimpleName(), "m_centralContainer created", RMLogger.DEBUG_CAT_FLOW);
    }

    m_PaymentTypeItems = m_AnchorPt.getConfigData().getPaymentTypeList();

    // Index 0 is read before the loop only when the list holds at least one item.
    if(m_PaymentTypeItems != null)
    {

      m_BtnGroup = new ButtonGroup();
      if(m_PaymentTypeItems.length > 0)
      {
        setButton(m_PaymentTypeItems[0].getValue(), m_PaymentTypeItems[0].getKey());
      }
      this.setLayout(new FlowLayout());

      // Padding is set on the plain, selected and unselected styles, so the spacing stays the same
      // whether or not the container has focus.
      this.getStyle().setPadding(5, 5, 5, 5);
      this.getSelectedStyle().setPadding(5, 5, 5, 5);
      this.getUnselectedStyle().setPadding(5, 5, 5, 5);

      for(int i = 0; i < m_PaymentTypeItems.length; i++)
      {

        setButton(m_PaymentTypeItems[i].getValue(), m_PaymentTypeItems[i].getKey());

        m_RadioBtn.getStyle().setMargin(2, 2, 2, 2);
        m_RadioBtn.getUnselectedStyle().setMargin(2, 2, 2, 2);
        m_RadioBtn.getSelectedStyle().setMargin(2, 2, 2, 2);
        // Turning the ticker off keeps long labels from scrolling inside the fixed-width buttons.
        m_RadioBtn.setTickerEnabled(false);

        m_BtnGroup.add(m_RadioBtn);

        this.addComponent(m_RadioBtn);
      }

      // set all to same size
      int maxwidth = 0;
      // Every button is widened to the widest preferred width so the FlowLayout rows line up. For
      // example, widths 80, 120 and 95 all become 120.
      for(int i = 0; i < m_BtnGroup.getButtonCount(); i++)
      {
        int tempwidth = m_BtnGroup.getRadioButton(i).getPreferredW();
        if(tempwidth > maxwidth)
        {
          maxwidth = tempwidth;
        }
      }
      for(int i = 0; i < m_BtnGroup.getButtonCount(); i++)
      {
        m_BtnGroup.getRadioButton(i).setPreferredW(maxwidth);
      }

      // The trip's current payment type is preselected when a button matched it. Otherwise the
      // first button is selected.
      if(m_selectedBtn != null)
      {
        m_BtnGroup.setSelected(m_selectedBtn);
      }
      else if(m_BtnGroup.getButtonCount() > 0)
      {
        m_BtnGroup.setSelected(0);
      }

    }
  }   // end of createCentralPanel()

  /**
   * Creates the button in m_RadioBtn and remembers it in m_selectedBtn when its key equals the
   * trip's payment type. If several keys match, the last one wins.
   */
  private void setButton(String str, int type)
  {
    m_RadioBtn = new MediumFontRadioButton(str);
    // remember the button matching the trip's current payment type
    if((m_MUW.getPaymentType().length() > 0) && (Integer.parseInt(m_MUW.getPaymentType()) == type))
    {
      m_selectedBtn = m_RadioBtn;
    }
  }

  /**
   * @return this container
   */
  public Container getPaymentListScreen()
  {
    // Returns this container itself, which callers use as the payment list screen.
    return this;
  }

  /**
   * @return the m_BtnGroup
   */
  public ButtonGroup getBtnGroup()
  {
    return m_BtnGroup;
  }

  /**
   * @return the m_Manifest Unit of Work DO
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

}

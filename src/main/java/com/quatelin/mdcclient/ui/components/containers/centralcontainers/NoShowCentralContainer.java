package com.quatelin.mdcclient.ui.components.containers.centralcontainers;

import com.quatelin.mdcclient.anchor.MainAnchorPoint;
import com.quatelin.mdcclient.debug.RMLogger;
import com.quatelin.mdcclient.framework.listitem.NoShowReasonListItem;
import com.quatelin.mdcclient.lib.interfaces.ILeftPanelController;
import com.quatelin.mdcclient.lib.objects.AddressDO;
import com.quatelin.mdcclient.lib.objects.ManifestUnitOfWorkDO;
import com.quatelin.mdcclient.lib.resources.ButtonText;
import com.quatelin.mdcclient.ui.components.buttons.MediumFontRadioButton;
import com.quatelin.mdcclient.ui.screens.DriverManifestTabbedScreen;
import com.sun.lwuit.ButtonGroup;
import com.sun.lwuit.layouts.BoxLayout;

/**
 * @description This screen is used to display / send Passenger No Show Reasons
 *
 */
public class NoShowCentralContainer extends CentralContainer implements ILeftPanelController
{

  private MediumFontRadioButton m_radioBtn;
  private ButtonGroup m_btnGroup;
  private MainAnchorPoint m_AnchorPt;
  private DriverManifestTabbedScreen m_ParentScreen;
  private NoShowReasonListItem[] m_NoshowReasonItems;
  private AddressDO m_EndPt;
  private ManifestUnitOfWorkDO m_MUW;

  /**
   * NoShow reasons panel constructor
   *
   * @param anchor
   * @param parent
   * @param muw
   * @param endPt
   */
  public NoShowCentralContainer(MainAnchorPoint anchor, DriverManifestTabbedScreen parent, ManifestUnitOfWorkDO muw, AddressDO endPt)
  {
    m_ParentScreen = parent;
    m_AnchorPt = anchor;
    m_MUW = muw;
    m_EndPt = endPt;
    initScreen();
  }   // end of NoShowCentralContainer(...)

  /**
   * @description Initializes any data in the No Show screen
   */
  public void initScreen()
  {
    if(((RMLogger.DEBUG_FLAG & RMLogger.DEBUG_CAT_INFO) == 2L))
    {
      RMLogger.logOutput(this.getClass().getSimpleName(), "Displaying No Show Screen", RMLogger.DEBUG_CAT_INFO);
    }
    // Screen value 4096 marks this as the no-show screen for the parent.
    m_ScreenValue = 4096;
    // The left panel is set before the reasons are built. Only Send and Back are enabled here.
    this.setupLeftPanel();
    this.createCentralPanel();

  }   // end of initScreen()

  /**
   * This method updates the left column of buttons with the correct labels for this screen.
   */
  public void setupLeftPanel()
  {

    m_ParentScreen.getLeftPanel().setActionButtonText(ButtonText.send());
    m_ParentScreen.getLeftPanel().getActionBtn().setDefaultAttributes();
    m_ParentScreen.getLeftPanel().getExtraBtn().setGreyedOutBtnAttributes();
    /*
     * Bottom buttons
     */
    m_ParentScreen.getLeftPanel().getUpBtn().setGreyedOutBtnAttributes();
    m_ParentScreen.getLeftPanel().getDownBtn().setGreyedOutBtnAttributes();
    m_ParentScreen.getLeftPanel().setScrNavButtonText(ButtonText.back());
    m_ParentScreen.getLeftPanel().getScrNavBtn().setDefaultAttributes();
    m_ParentScreen.getLeftPanel().getLastBtn().setGreyedOutBtnAttributes();
    // After the button states change, the panels are re-added and both the left panel and the
    // parent are revalidated so the new text and states show.
    m_ParentScreen.addPanels();
    m_ParentScreen.getLeftPanel().revalidate();
    m_ParentScreen.revalidate();

  }   // setupLeftPanel(...)

  /**
   * This method creates and displays the no show reasons panel.
   */
  public void createCentralPanel()
  {
    this.setLayout(new BoxLayout(BoxLayout.Y_AXIS));
    if(((RMLogger.DEBUG_FLAG & RMLogger.DEBUG_CAT_FLOW) == 256L))
    {
      RMLogger.logOutput(this.getClass().getSimpleName(), "m_centralContainer created", RMLogger.DEBUG_CAT_FLOW);
    }

    // Each build starts a fresh group. getButtonGroup returns the group from the latest build.
    m_btnGroup = new ButtonGroup();

    if(((RMLogger.DEBUG_FLAG & RMLogger.DEBUG_CAT_FLOW) == 256L))
    {
      RMLogger.logOutput(this.getClass().getSimpleName(), "about to add appt reasons", RMLogger.DEBUG_CAT_FLOW);
    }
    addAppropriateReasons();
    if(((RMLogger.DEBUG_FLAG & RMLogger.DEBUG_CAT_FLOW) == 256L))
    {
      RMLogger.logOutput(this.getClass().getSimpleName(), "appt reasons added", RMLogger.DEBUG_CAT_FLOW);
    }

  }

  // end of createCentralPanel()

  private void addAppropriateReasons()
  {
    /*
     * add no show reasons with radio buttons
     */

    m_NoshowReasonItems = m_AnchorPt.getConfigData().getNoshowReasonList();
    // A null reason list adds no buttons and leaves the group empty with nothing selected.
    if(m_NoshowReasonItems != null)
    {
      for(int i = 0; i < m_NoshowReasonItems.length; i++)
      {

        // Buttons are added in list order, so the selected index in the group matches the same
        // index in getNoShowReasonList().
        m_radioBtn = new MediumFontRadioButton(m_NoshowReasonItems[i].getValue());
        m_btnGroup.add(m_radioBtn);
        this.addComponent(m_radioBtn);
      }

      // An empty array adds no buttons, so no default can be selected.
      if(m_btnGroup.getButtonCount() > 0)
      {
        // default to first item in list
        m_btnGroup.setSelected(0);
      }
    }

  }

  public ButtonGroup getButtonGroup()
  {
    return m_btnGroup;
  }

  public NoShowReasonListItem[] getNoShowReasonList()
  {
    return m_NoshowReasonItems;
  }

  /**
   * @return the m_EndPt
   */
  public AddressDO getEndPoint()
  {
    return m_EndPt;
  }

  /**
   * @return the m_MUW
   */
  public ManifestUnitOfWorkDO getMUWDO()
  {
    return m_MUW;
  }

}

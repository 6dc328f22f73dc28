/*
 * Shows the driver's manifest as one list in a vertically stacked central panel, and sets up the
 * shared left button column for it. The constructor stores the anchor, the parent screen and the
 * list, then calls initScreen. initScreen builds the panel, sets the left buttons only when this
 * screen is the one on display, asks the parent to lay out its panels and moves focus to the list.
 * setManifestList swaps in a new list and rebuilds the panel. setupLeftPanel and the list add in
 * createCentralPanel both lock this object.
 */
package com.quatelin.mdcclient.ui.components.containers.centralcontainers;

import com.quatelin.mdcclient.anchor.MainAnchorPoint;
import com.quatelin.mdcclient.debug.RMLogger;
import com.quatelin.mdcclient.lib.interfaces.ILeftPanelController;
import com.quatelin.mdcclient.lib.resources.ButtonText;
import com.quatelin.mdcclient.ui.components.containers.LeftContainer;
import com.quatelin.mdcclient.ui.screens.DriverManifestTabbedScreen;
import com.quatelin.mdcclient.ui.screens.DriverTouchScreenInterface;
import com.sun.lwuit.List;
import com.sun.lwuit.layouts.BoxLayout;

/**
 * @description This screen is used to display the driver's manifest list.
 *
 */
public class ManifestCentralContainer extends CentralContainer implements ILeftPanelController
{

  /**
   * Source of the configuration data whose logon response decides which left buttons are enabled.
   */
  private MainAnchorPoint m_AnchorPt;
  private DriverManifestTabbedScreen m_ParentScreen;
  /**
   * May be null; every use of it is guarded, and in that case the panel holds no list.
   */
  private List m_manifestList;

  /**
   * constructor
   *
   * @param anchor
   * @param parent
   * @param manifestList
   */
  public ManifestCentralContainer(MainAnchorPoint anchor, DriverManifestTabbedScreen parent, List manifestList)
  {
    m_AnchorPt = anchor;
    m_ParentScreen = parent;
    m_manifestList = manifestList;
    // Runs last so that every field it reads is already set.
    initScreen();
  }   // end of ManifestCentralContainer(...)

  /**
   * @description Initializes any data in the ManifestScreen
   */
  public void initScreen()
  {
    if(((RMLogger.DEBUG_FLAG & RMLogger.DEBUG_CAT_INFO) == 2L))
    {
      RMLogger.logOutput(this.getClass().getSimpleName(), "Displaying Manifest Screen", RMLogger.DEBUG_CAT_INFO);
    }
    // Marks this as the manifest screen; the check below compares the parent's current screen
    // value with the same 256.
    m_ScreenValue = 256;
    createCentralPanel();
    // only update the left panel when the manifest screen is the one currently shown
    if(DriverTouchScreenInterface.isInstantiated() && (DriverTouchScreenInterface.getInstance().getCurrentTabIndex() == DriverManifestTabbedScreen
        .getInstance().getContainingTabIndex()) && DriverManifestTabbedScreen.getInstance().getCurrentScrValue() == 256)
    {
      setupLeftPanel();
    }
    // Called after the central panel is built and the left panel is possibly set up, so the parent
    // lays out both in their final state.
    m_ParentScreen.addPanels();
    this.revalidate();
    // This container takes focus first and the list after it, so the list ends up holding focus.
    this.requestFocus();
    if(m_manifestList != null)
    {
      m_manifestList.requestFocus();
    }
  }   // end of initScreen()

  /**
   * This method updates the left column of buttons with the correct labels/handlers based on the responses from the server.
   */
  public synchronized void setupLeftPanel()
  {

    LeftContainer lc = m_ParentScreen.getLeftPanel();
    /*
     * Bottom buttons
     */
    lc.getActionBtn().setGreyedOutBtnAttributes();
    lc.getExtraBtn().setGreyedOutBtnAttributes();
    lc.setUpButtonText(ButtonText.detail());
    // The up and down buttons get their labels but stay greyed out on this screen.
    lc.getUpBtn().setGreyedOutBtnAttributes();
    lc.setDownButtonText(ButtonText.jump());
    lc.getDownBtn().setGreyedOutBtnAttributes();
    lc.setScrNavButtonText(ButtonText.rtt());
    // The null test comes first, so a missing logon response greys the button instead of throwing.
    if(((m_AnchorPt.getConfigData().getLogonResponse() != null) && (m_AnchorPt.getConfigData().getLogonResponse().useRTT())))
    {
      lc.getScrNavBtn().setDefaultAttributes();
    }
    else
    {
      lc.getScrNavBtn().setGreyedOutBtnAttributes();
    }
    lc.setLastButtonText(ButtonText.prtt());
    if(((m_AnchorPt.getConfigData().getLogonResponse() != null) && (m_AnchorPt.getConfigData().getLogonResponse().usePRTT())))
    {
      lc.getLastBtn().setDefaultAttributes();
    }
    else
    {
      lc.getLastBtn().setGreyedOutBtnAttributes();
    }

    // Runs after every label is set, so all buttons are sized from their final text.
    lc.conformButtonTextSize();

    // Installs the parent's default handlers once the buttons are configured.
    m_ParentScreen.setDefaultActionListener();

  }   // setupLeftPanel(...)

  /**
   * This method creates and displays the manifestScreen/Panel.
   */
  public void createCentralPanel()
  {

    this.setLayout(new BoxLayout(BoxLayout.Y_AXIS));
    if(m_manifestList != null)
    {
      try
      {
        // Removing before adding keeps a single copy of the list in this container when the method
        // runs again, as it does from setManifestList; failures are logged and printed but not
        // rethrown, so building continues.
        removeComponent(m_manifestList);
      }
      catch(Exception e)
      {
        if(((RMLogger.DEBUG_FLAG & RMLogger.DEBUG_CAT_WARN) == 4L))
        {
          RMLogger.logOutput(this.getClass().getSimpleName(), "createCentralPanel - excption in removing manifestList from ctr: " + e.toString(), RMLogger.DEBUG_CAT_WARN);
        }
        e.printStackTrace();
      }

      try
      {
        if(((RMLogger.DEBUG_FLAG & RMLogger.DEBUG_CAT_FLOW) == 256L))
        {
          RMLogger.logOutput(this.getClass().getSimpleName(), "createCentralPanel - adding manifestList to manifestScr(ctr). ", RMLogger.DEBUG_CAT_FLOW);
        }
        // Locks the same monitor as the synchronized setupLeftPanel, so adding the list cannot
        // interleave with a left panel update.
        synchronized(this)
        {
          addComponent(m_manifestList);
        }
      }
      catch(Exception e)
      {
        if(((RMLogger.DEBUG_FLAG & RMLogger.DEBUG_CAT_WARN) == 4L))
        {
          RMLogger.logOutput(this.getClass().getSimpleName(), "createCentralPanel - excption in adding manifestList from ctr: " + e.toString(), RMLogger.DEBUG_CAT_WARN);
        }
        e.printStackTrace();
      }
    }   // end of if manifest list exists.
    if(((RMLogger.DEBUG_FLAG & RMLogger.DEBUG_CAT_FLOW) == 256L))
    {
      RMLogger.logOutput(this.getClass().getSimpleName(), "createCentralPanel - request focus to manifestScr(ctr). ", RMLogger.DEBUG_CAT_FLOW);
    }

    this.requestFocus();

    if(m_manifestList != null)
    {
      if(((RMLogger.DEBUG_FLAG & RMLogger.DEBUG_CAT_FLOW) == 256L))
      {
        RMLogger.logOutput(this.getClass().getSimpleName(), "createCentralPanel - request focus to manifest list. ", RMLogger.DEBUG_CAT_FLOW);
      }
      m_manifestList.requestFocus();

    }   // end of if manifest list exists.
  }

  public void setManifestList(List manifestList)
  {
    // An old list that differs from the new one is removed here; the new list is then removed and
    // re-added by createCentralPanel.
    if(this.m_manifestList != null && this.m_manifestList != manifestList)
    {
      removeComponent(this.m_manifestList);
    }
    this.m_manifestList = manifestList;
    createCentralPanel();

  }

}

/*
 * Builds the central panel where a driver picks one action for a selected stop and which nearby
 * stops it applies to. A public constructor first runs the private one, which builds the stop
 * rows, then calls initScreen. initScreen configures the parent's left-panel buttons before
 * createCentralPanel lays out a description label, one radio button per allowed action and a
 * scrollable list of stop rows. The action set depends on the unit of work's single-button
 * setting, the stop's status and whether it is a pickup. Callers then read the chosen action
 * through getBtnGroup and the kept stops through getArrivals, which prunes unselected rows from
 * the shared list.
 */
package com.quatelin.mdcclient.ui.components.containers.centralcontainers;

import com.quatelin.mdcclient.anchor.MainAnchorPoint;
import com.quatelin.mdcclient.debug.RMLogger;
import com.quatelin.mdcclient.lib.interfaces.ILeftPanelController;
import com.quatelin.mdcclient.lib.objects.AddressDO;
import com.quatelin.mdcclient.lib.objects.MUW_RecordManager;
import com.quatelin.mdcclient.lib.objects.ManifestUnitOfWorkDO;
import com.quatelin.mdcclient.lib.resources.AlertsText;
import com.quatelin.mdcclient.lib.resources.ButtonText;
import com.quatelin.mdcclient.lib.resources.StringsText;
import com.quatelin.mdcclient.ui.UIController;
import com.quatelin.mdcclient.ui.components.buttons.MediumFontRadioButton;
import com.quatelin.mdcclient.ui.components.containers.SelectableEndPointStopContainer;
import com.quatelin.mdcclient.ui.components.labels.MediumFontLabel;
import com.quatelin.mdcclient.ui.screens.BaseScreen;
import com.quatelin.mdcclient.ui.screens.DriverManifestTabbedScreen;
import com.sun.lwuit.ButtonGroup;
import com.sun.lwuit.Container;
import com.sun.lwuit.geom.Dimension;
import com.sun.lwuit.layouts.BoxLayout;

import java.util.Vector;
import java.util.concurrent.CopyOnWriteArrayList;

public class MUWActionCentralContainer extends CentralContainer implements ILeftPanelController
    {
    /**
     * Labels for the radio buttons in the order they are added, so index i here matches button i
     * of m_btnGroup and the default selection 0 is the first label.
     */
    private String[]                                         m_MUW_Actions;
    private ButtonGroup                                      m_btnGroup;
    /**
     * Holds only the most recently created radio button; the earlier ones are reachable only
     * through m_btnGroup.
     */
    private MediumFontRadioButton                            m_radioBtn;
    private ManifestUnitOfWorkDO                             m_MUW;
    /**
     * Stop rows shown in the list: the selected end point first, then one row per nearby address.
     * Because the list is copy-on-write, getArrivals can remove entries while iterating it without
     * a ConcurrentModificationException.
     */
    private CopyOnWriteArrayList<SelectableEndPointStopContainer> m_Nearby       = new CopyOnWriteArrayList<SelectableEndPointStopContainer>();
    private UIController                                     m_UIController;
    private DriverManifestTabbedScreen                       m_ParentScreen;
    private AddressDO                                        m_EndPoint;
    /**
     * Text line at the top of the panel; the same label is also passed to the selected stop's row
     * as its last constructor argument.
     */
    private MediumFontLabel                                  m_StopActionDescription;

    /**
     * 
     * @param parent - the screen hosting this container
     * @param endPoint - the selected end point
     * @param nearby - addresses listed alongside the selected end point
     */
    private MUWActionCentralContainer(DriverManifestTabbedScreen parent, AddressDO endPoint, Vector<AddressDO> nearby)
        {
        // Collects the end point and nearby entries; each public constructor then builds the
        // panel through initScreen. nearby must be non-null; an empty vector leaves only the
        // selected end point in the list.
        setPreferredSize(new Dimension(BaseScreen.getCentralPanelWidth(), BaseScreen.getCentralPanelHeight() - 40));
        m_UIController = UIController.getInstance();
        m_ParentScreen = parent;
        m_EndPoint = endPoint;
        // Starts empty; createCentralPanel later fills it from the end point's address line or
        // common name, and leaves it empty when both are empty.
        m_StopActionDescription = new MediumFontLabel("", 1);
        m_StopActionDescription.setFocusable(true);
        /* Load selected end point and make sure to place on list */
        SelectableEndPointStopContainer selected = new SelectableEndPointStopContainer(MainAnchorPoint.getAnchor(), MUW_RecordManager.getInstance(MainAnchorPoint.getAnchor()), m_EndPoint, true, false, m_StopActionDescription);
        if(m_EndPoint.isPickup())
            {
            if(m_Nearby.size() < 1)
                {
                if((RMLogger.DEBUG_FLAG & RMLogger.DEBUG_CAT_INFO) == 2L)
                    {
                    RMLogger.logOutput(this.getClass().getSimpleName(), "There are no addresses near by. ", RMLogger.DEBUG_CAT_INFO);
                    }
                }
            }
        else
            {
            if((RMLogger.DEBUG_FLAG & RMLogger.DEBUG_CAT_INFO) == 2L)
                {
                RMLogger.logOutput(this.getClass().getSimpleName(), "End point/stop is not pickup so need need to find nearby addresses. ", RMLogger.DEBUG_CAT_INFO);
                }
            }
        // Added before the nearby rows, so the selected end point is always index 0 and appears at
        // the top of the list; with two nearby addresses the list ends up with three rows.
        m_Nearby.add(selected);
        for(AddressDO address : nearby)
            {
            m_Nearby.add(new SelectableEndPointStopContainer(MainAnchorPoint.getAnchor(), MUW_RecordManager.getInstance(MainAnchorPoint.getAnchor()), address, true, true, selected));
            }
        }

    /**
     * constructor
     * 
     * @param anchor
     * @param parent
     * @param muwDO
     * @param endPoint
     * @param nearby
     * @param manager
     */
    public MUWActionCentralContainer(MainAnchorPoint anchor, DriverManifestTabbedScreen parent, ManifestUnitOfWorkDO muwDO, AddressDO endPoint, Vector<AddressDO> nearby, MUW_RecordManager manager)
        {
        this(parent, endPoint, nearby);
        // Set before the panel is built, so createCentralPanel sees the passed unit of work.
        m_MUW = muwDO;
        this.initScreen();
        }

    /**
     * constructor
     *
     * @param anchor
     * @param parent
     * @param endPoint
     * @param nearby
     * @param manager
     */
    public MUWActionCentralContainer(MainAnchorPoint anchor, DriverManifestTabbedScreen parent, AddressDO endPoint, Vector<AddressDO> nearby, MUW_RecordManager manager)
        {
        this(parent, endPoint, nearby);
        // Runs while m_MUW is still null, so createCentralPanel skips its first branch and looks
        // the unit of work up by the end point's MUW key itself; the field is filled only
        // afterwards, for getSelectedMUW.
        this.initScreen();
        m_MUW = MainAnchorPoint.getAnchor().getMUWManager().getMUW(endPoint.getMUWkey());
        
        }

    @Override
    public void initScreen()
        {
        if((RMLogger.DEBUG_FLAG & RMLogger.DEBUG_CAT_INFO) == 2L)
            {
            RMLogger.logOutput(this.getClass().getSimpleName(), "Displaying MUW Action Screen", RMLogger.DEBUG_CAT_INFO);
            }
        m_ScreenValue = 512;
        // The left-panel buttons are configured before the central content is built.
        this.setupLeftPanel();
        this.createCentralPanel();
        }

    @Override
    public void setupLeftPanel()
        {
        // Only the action button, labelled execute, and the screen-navigation button, labelled
        // back, stay active; extra, up, down and last are greyed out.
        m_ParentScreen.getLeftPanel().setActionButtonText(ButtonText.execute());
        m_ParentScreen.getLeftPanel().getActionBtn().setDefaultAttributes();
        m_ParentScreen.getLeftPanel().getExtraBtn().setGreyedOutBtnAttributes();
        m_ParentScreen.getLeftPanel().getUpBtn().setGreyedOutBtnAttributes();
        m_ParentScreen.getLeftPanel().getDownBtn().setGreyedOutBtnAttributes();
        m_ParentScreen.getLeftPanel().setScrNavButtonText(ButtonText.back());
        m_ParentScreen.getLeftPanel().getScrNavBtn().setDefaultAttributes();
        m_ParentScreen.getLeftPanel().getLastBtn().setGreyedOutBtnAttributes();
        // addPanels runs after the buttons are set, and then both the left panel and the whole
        // parent screen are revalidated so the new labels and layout show.
        m_ParentScreen.addPanels();
        // Re-Layout leftPanelContent
        m_ParentScreen.getLeftPanel().revalidate();
        // Re-Layout parent screen
        m_ParentScreen.revalidate();
        }

    @Override
    public void createCentralPanel()
        {
        this.setLayout(new BoxLayout(BoxLayout.Y_AXIS));
        if((RMLogger.DEBUG_FLAG & RMLogger.DEBUG_CAT_FLOW) == 256L)
            {
            RMLogger.logOutput(this.getClass().getSimpleName(), "this created", RMLogger.DEBUG_CAT_FLOW);
            }
        m_btnGroup = new ButtonGroup();
        // The description label is added first, so it sits above the radio buttons and the stop
        // list.
        this.addComponent(m_StopActionDescription);
        if((RMLogger.DEBUG_FLAG & RMLogger.DEBUG_CAT_FLOW) == 256L)
            {
            RMLogger.logOutput(this.getClass().getSimpleName(), "m_StopActionDescription added", RMLogger.DEBUG_CAT_FLOW);
            }
        if(m_EndPoint.getAddrLine1().length() > 0 && m_EndPoint.getCommonName().length() <= 0)
            {
            m_StopActionDescription.setTextToLabel(m_EndPoint.getAddrLine1());
            }
        else
            {
            if(m_EndPoint.getCommonName().length() > 0 && m_EndPoint.getAddrLine1().length() <= 0)
                {
                m_StopActionDescription.setTextToLabel(m_EndPoint.getCommonName());
                }
            else
                {
                if(m_EndPoint.getCommonName().length() > 0 && m_EndPoint.getAddrLine1().length() > 0)
                    {
                    m_StopActionDescription.setTextToLabel(m_EndPoint.getAddrLine1());
                    }
                }
            }
        if((RMLogger.DEBUG_FLAG & RMLogger.DEBUG_CAT_FLOW) == 256L)
            {
            RMLogger.logOutput(this.getClass().getSimpleName(), "m_StopActionDescription text set", RMLogger.DEBUG_CAT_FLOW);
            }
        // Taken only when a unit of work was passed in and isMUWNoPart1 holds; otherwise the unit
        // of work is fetched from the manager in the branch below.
        if(m_MUW != null && m_MUW.isMUWNoPart1())
            {
            /* if there is a single button perform for whole MUW */
            if(m_MUW != null)
                {
                // A single-button perform gives just perform. Otherwise status 1 gives depart,
                // plus no-show for a pickup, and any other status gives arrive. So a pickup at
                // status 1 shows two buttons, depart then no-show.
                boolean bSingleBtnPerform = m_MUW.isSingleButtonPerform();
                if(bSingleBtnPerform)
                    {
                    m_MUW_Actions = new String[] {
                        ButtonText.perform()};
                    }
                else
                    {
                    if(m_EndPoint.getStatus() == 1)
                        {
                        m_MUW_Actions = m_EndPoint.isPickup() ? new String[] {
                            ButtonText.depart(), ButtonText.noShow()}
                                : new String[] {
                            ButtonText.depart()};
                        }
                    else
                        {
                        m_MUW_Actions = new String[] {
                            ButtonText.arrive()};
                        }
                    }
                // Each label becomes one radio button, added in array order both to the group,
                // which keeps the choice exclusive and is read through getBtnGroup, and to this
                // container.
                for(int i = 0; i < m_MUW_Actions.length; i++)
                    {
                    m_radioBtn = new MediumFontRadioButton(m_MUW_Actions[i]);
                    m_btnGroup.add(m_radioBtn);
                    this.addComponent(m_radioBtn);
                    }
                if(m_btnGroup.getButtonCount() > 0)
                    {
                    // Select first one as the default
                    m_btnGroup.setSelected(0);
                    }
                }
            else
                {
                if((RMLogger.DEBUG_FLAG & RMLogger.DEBUG_CAT_ERROR) == 8L)
                    {
                    RMLogger.logOutput(this.getClass().getSimpleName(), "Cannot determine if we should provide single button perform; missing MUW key " + m_EndPoint.getMUWkey() + "muwID: " + m_EndPoint.getMUWID(), RMLogger.DEBUG_CAT_ERROR);
                    }
                m_UIController.showException(AlertsText.error(), String.format(StringsText.missingMUWID(), m_EndPoint.getMUWID()));
                return;
                }
            }
        else
            {
            // Lookup branch, taken when no unit of work was passed or isMUWNoPart1 is false; on
            // the constructor that fills m_MUW after initScreen, this branch is always taken.
            ManifestUnitOfWorkDO muw = MainAnchorPoint.getAnchor().getMUWManager().getMUW(m_EndPoint.getMUWkey());
            if(muw != null)
                {
                boolean bSingleBtnPerform = muw.isSingleButtonPerform();
                if(bSingleBtnPerform)
                    {
                    m_MUW_Actions = new String[] {
                        ButtonText.perform()};
                    }
                else
                    {
                    // Same rules as the branch above, except that a pickup at status 1 gets only
                    // depart, because both arms of the conditional yield a single depart button.
                    if(m_EndPoint.getStatus() == 1)
                        {
                        m_MUW_Actions = m_EndPoint.isPickup() ? new String[] {
                            ButtonText.depart()}
                                : new String[] {
                            ButtonText.depart()};
                        }
                    else
                        {
                        m_MUW_Actions = new String[] {
                            ButtonText.arrive()};
                        }
                    }
                for(int i = 0; i < m_MUW_Actions.length; i++)
                    {
                    m_radioBtn = new MediumFontRadioButton(m_MUW_Actions[i]);
                    m_btnGroup.add(m_radioBtn);
                    this.addComponent(m_radioBtn);
                    }
                if(m_btnGroup.getButtonCount() > 0)
                    {
                    // Select first one as the default
                    m_btnGroup.setSelected(0);
                    }
                }
            else
                {
                // When the lookup finds nothing, an error is shown and the method returns early.
                // The panel then holds only the description label, with no radio buttons and no
                // stop list, and m_MUW_Actions stays null.
                if((RMLogger.DEBUG_FLAG & RMLogger.DEBUG_CAT_ERROR) == 8L)
                    {
                    RMLogger.logOutput(this.getClass().getSimpleName(), "Cannot determine if we should provide single button perform; missing MUW " + m_EndPoint.getMUWkey() + ".", RMLogger.DEBUG_CAT_ERROR);
                    }
                m_UIController.showException(AlertsText.error(), String.format(StringsText.missingMUWID(), m_EndPoint.getMUWID()));
                return;
                }
            }
        // Stop rows go into their own vertically scrollable container, added after the action
        // buttons and in list order, so the selected end point comes first.
        Container nearbyHolder = new Container(new BoxLayout(BoxLayout.Y_AXIS));
        nearbyHolder.setScrollableY(true);
        for(Container cont : m_Nearby)
            {
            nearbyHolder.addComponent(cont);
            }
        this.addComponent(nearbyHolder);
        }

    /**
     * Returns the ButtonGroup the user will use to select an action to perform
     * on a selected end point.
     *
     * @return ButtonGroup - the button group that this center panel created to
     *         display the different action a user may select on a MUW object.
     *
     */
    public ButtonGroup getBtnGroup()
        {
        // The group is empty when createCentralPanel returned early; otherwise its selected index
        // points into the action labels and starts at 0.
        return m_btnGroup;
        }

    /**
     * Removes the unselected entries from the list and returns it.
     *
     * @return CopyOnWriteArrayList - the selected addresses
     */
    public CopyOnWriteArrayList<SelectableEndPointStopContainer> getArrivals()
        {
        /* Only return selected addresses */
        for(SelectableEndPointStopContainer address : m_Nearby)
            {
            // Removal is permanent: unselected rows leave m_Nearby for good, so a later call
            // cannot bring them back even if reselected. The rows already added to the on-screen
            // holder stay there.
            if(!address.isSelected())
                {
                m_Nearby.remove(address);
                }
            }
        // Returns the field itself rather than a copy, so callers share the pruned list.
        return m_Nearby;
        }
    
    /**
     * 
     * @return the selected end point
     */
    public AddressDO getSelectedEndPoint()
        {
        return m_EndPoint;
        }

    /**
     * Returns the ManifestUnitOfWork the user selected to perform an action
     * on.
     * 
     * @return the DO object user selected to act on.
     */
    public ManifestUnitOfWorkDO getSelectedMUW()
        {
        // Either the unit of work passed to the constructor or the one looked up by the end
        // point's MUW key after the panel was built.
        return m_MUW;
        }
    }

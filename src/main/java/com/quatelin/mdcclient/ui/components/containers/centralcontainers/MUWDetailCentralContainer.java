/*
 * Shows a read-only, bold text view of a unit of work's details for one end point and sets the
 * parent's left-panel buttons to match. The constructor stores its arguments and then calls
 * initScreen, which configures the left panel before building the text area, so every field must
 * be set before that call. The next, previous and jump buttons are enabled only when
 * UsefulTools.as yields null for ManifestHistoryTouchScreen and the parent, and jump is offered
 * only when isMUWNoPart1 is false; in the other case up, down and last are greyed out.
 */
package com.quatelin.mdcclient.ui.components.containers.centralcontainers;

import com.quatelin.mdcclient.anchor.MainAnchorPoint;
import com.quatelin.mdcclient.debug.RMLogger;
import com.quatelin.mdcclient.lib.interfaces.ILeftPanelController;
import com.quatelin.mdcclient.lib.objects.AddressDO;
import com.quatelin.mdcclient.lib.objects.ManifestUnitOfWorkDO;
import com.quatelin.mdcclient.lib.resources.ButtonText;
import com.quatelin.mdcclient.lib.utils.UsefulTools;
import com.quatelin.mdcclient.ui.components.containers.LeftPaneledContainer;
import com.quatelin.mdcclient.ui.screens.ManifestHistoryTouchScreen;
import com.sun.lwuit.Font;
import com.sun.lwuit.TextArea;
import com.sun.lwuit.layouts.BoxLayout;
import com.sun.lwuit.plaf.Border;

public class MUWDetailCentralContainer extends CentralContainer implements ILeftPanelController
    {
    public static final int MAX_LINE_LENGTH = 60;

    private TextArea        m_DetailTxt;
    private MainAnchorPoint m_AnchorPt;
    private LeftPaneledContainer    m_ParentScr;
    private ManifestUnitOfWorkDO     m_MUWDO;
    private AddressDO       m_EndPoint;

    /** 
     * constructor
     *  
     * @param anchor
     * @param parentScr
     * @param muw - the muw selected
     * @param endPoint - The end point that was selected
     */
    public MUWDetailCentralContainer(MainAnchorPoint anchor, LeftPaneledContainer parentScr, ManifestUnitOfWorkDO muw, AddressDO endPoint)
        {
        m_AnchorPt = anchor;
        m_ParentScr = parentScr;
        m_MUWDO = muw;
        m_EndPoint = endPoint;
        initScreen();
        }

    @Override
    public void initScreen()
        {
        if((RMLogger.DEBUG_FLAG & RMLogger.DEBUG_CAT_INFO) == 2L)
            {
            RMLogger.logOutput(this.getClass().getSimpleName(), "Displaying MUW Detail Screen", RMLogger.DEBUG_CAT_INFO);
            }
        m_ScreenValue = 2048;
        setupLeftPanel();
        createCentralPanel();
        }

    @Override
    public void setupLeftPanel()
        {
        // The action and extra buttons are greyed out in every case.
        m_ParentScr.getLeftPanel().getActionBtn().setGreyedOutBtnAttributes();
        m_ParentScr.getLeftPanel().getExtraBtn().setGreyedOutBtnAttributes();
        if(UsefulTools.as(ManifestHistoryTouchScreen.class, m_ParentScr) == null)
            {
            m_ParentScr.getLeftPanel().setUpButtonText(ButtonText.next());
            m_ParentScr.getLeftPanel().getUpBtn().setDefaultAttributes();
            m_ParentScr.getLeftPanel().setDownButtonText(ButtonText.prev());
            m_ParentScr.getLeftPanel().getDownBtn().setDefaultAttributes();
            // m_MUWDO is dereferenced here, so it must be non-null on this branch even though
            // createCentralPanel copes with a null unit of work.
            if(!m_MUWDO.isMUWNoPart1())
                {
                m_ParentScr.getLeftPanel().setLastButtonText(ButtonText.jump());
                m_ParentScr.getLeftPanel().getLastBtn().setDefaultAttributes();
                }
            else
                {
                m_ParentScr.getLeftPanel().getLastBtn().setGreyedOutBtnAttributes();
                }
            }
        else
            {
            m_ParentScr.getLeftPanel().getUpBtn().setGreyedOutBtnAttributes();
            m_ParentScr.getLeftPanel().getDownBtn().setGreyedOutBtnAttributes();
            m_ParentScr.getLeftPanel().getLastBtn().setGreyedOutBtnAttributes();
            }
        m_ParentScr.getLeftPanel().setScrNavButtonText(ButtonText.back());
        m_ParentScr.getLeftPanel().getScrNavBtn().setDefaultAttributes();
        // Only the left panel is revalidated here, not the parent screen.
        m_ParentScr.addPanels();
        // Re-Layout leftPanelContent
        m_ParentScr.getLeftPanel().revalidate();
        }

    @Override
    public void createCentralPanel()
        {
        // The container's own font is set in all three style states, so it looks the same whether
        // focused or not.
        getSelectedStyle().setFont(Font.createSystemFontSize(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_MEDIUM));
        getStyle().setFont(Font.createSystemFontSize(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_MEDIUM));
        getUnselectedStyle().setFont(Font.createSystemFontSize(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_MEDIUM));
        // 250 rows by 250 columns with no input constraint; it is then made read-only, with a
        // transparent background and empty borders in every style state, so it shows as plain text
        // on the panel.
        m_DetailTxt = new TextArea(250, 250, TextArea.ANY);
        m_DetailTxt.setEditable(false);
        // Set background transparent
        m_DetailTxt.getStyle().setBgTransparency(0);
        m_DetailTxt.getSelectedStyle().setBgTransparency(0);
        m_DetailTxt.getStyle().setBorder(Border.createEmpty());
        m_DetailTxt.getSelectedStyle().setFont(Font.createSystemFontSize(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_MEDIUM));
        m_DetailTxt.getSelectedStyle().setBorder(Border.createEmpty());

        m_DetailTxt.getStyle().setFont(Font.createSystemFontSize(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_MEDIUM));
        m_DetailTxt.getUnselectedStyle().setFont(Font.createSystemFontSize(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_MEDIUM));
        m_DetailTxt.getUnselectedStyle().setBorder(Border.createEmpty());

        this.setLayout(new BoxLayout(BoxLayout.Y_AXIS));
        this.addComponent(m_DetailTxt);
        if((RMLogger.DEBUG_FLAG & RMLogger.DEBUG_CAT_FLOW) == 256L)
            {
            RMLogger.logOutput(this.getClass().getSimpleName(), "m_centralContainer created", RMLogger.DEBUG_CAT_FLOW);
            }
        // Both the unit of work and the end point are needed; if either is null, the area is set
        // to an empty string rather than failing.
        if(m_MUWDO != null && m_EndPoint != null)
            {
            m_DetailTxt.setText(m_MUWDO.getDetailString(m_EndPoint));
            }
        else
            {
            m_DetailTxt.setText("");
            }

        }
    }

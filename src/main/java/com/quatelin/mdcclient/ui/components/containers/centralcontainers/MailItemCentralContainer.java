/*
 * Shows a mail message as read-only bold text in the central panel and sets the parent's
 * left-panel buttons to match. It is built the same way as the unit-of-work detail view: the
 * constructor stores the parent and message, then initScreen configures the left panel before
 * createCentralPanel fills a text area. The text is the message's toString output, or an empty
 * string when the message is null.
 */
package com.quatelin.mdcclient.ui.components.containers.centralcontainers;

import com.quatelin.mdcclient.debug.RMLogger;
import com.quatelin.mdcclient.lib.interfaces.ILeftPanelController;
import com.quatelin.mdcclient.lib.resources.ButtonText;
import com.quatelin.mdcclient.lib.utils.UsefulTools;
import com.quatelin.mdcclient.permanentstorage.mailmessages.AbstractMailMessageDO;
import com.quatelin.mdcclient.ui.components.containers.LeftPaneledContainer;
import com.quatelin.mdcclient.ui.screens.ManifestHistoryTouchScreen;
import com.sun.lwuit.Font;
import com.sun.lwuit.TextArea;
import com.sun.lwuit.layouts.BoxLayout;
import com.sun.lwuit.plaf.Border;

public class MailItemCentralContainer extends CentralContainer implements ILeftPanelController
    {
    private TextArea       m_DetailTxt;
    private LeftPaneledContainer    m_ParentScr;
    private AbstractMailMessageDO m_Mail;

    public MailItemCentralContainer(LeftPaneledContainer parentScr, AbstractMailMessageDO mail)
        {
        m_ParentScr = parentScr;
        m_Mail = mail;
        initScreen();
        }

    @Override
    public void initScreen()
        {
        if((RMLogger.DEBUG_FLAG & RMLogger.DEBUG_CAT_INFO) == 2L)
            {
            RMLogger.logOutput(this.getClass().getSimpleName(), "Displaying MUW Detail Screen", RMLogger.DEBUG_CAT_INFO);
            }
        // Uses the same screen value, 2048, as the unit-of-work detail container.
        m_ScreenValue = 2048;
        setupLeftPanel();
        createCentralPanel();
        }

    @Override
    public void setupLeftPanel()
        {
        // The action and extra buttons are greyed out whichever parent hosts this view.
        m_ParentScr.getLeftPanel().getActionBtn().setGreyedOutBtnAttributes();
        m_ParentScr.getLeftPanel().getExtraBtn().setGreyedOutBtnAttributes();
        // When this yields null, next, previous and jump are all enabled, with jump not depending
        // on any other condition; otherwise up, down and last are greyed out.
        if(UsefulTools.as(ManifestHistoryTouchScreen.class, m_ParentScr) == null)
            {
            m_ParentScr.getLeftPanel().setUpButtonText(ButtonText.next());
            m_ParentScr.getLeftPanel().getUpBtn().setDefaultAttributes();
            m_ParentScr.getLeftPanel().setDownButtonText(ButtonText.prev());
            m_ParentScr.getLeftPanel().getDownBtn().setDefaultAttributes();
            m_ParentScr.getLeftPanel().setLastButtonText(ButtonText.jump());
            m_ParentScr.getLeftPanel().getLastBtn().setDefaultAttributes();
            }
        else
            {
            m_ParentScr.getLeftPanel().getUpBtn().setGreyedOutBtnAttributes();
            m_ParentScr.getLeftPanel().getDownBtn().setGreyedOutBtnAttributes();
            m_ParentScr.getLeftPanel().getLastBtn().setGreyedOutBtnAttributes();
            }
        m_ParentScr.getLeftPanel().setScrNavButtonText(ButtonText.back());
        m_ParentScr.getLeftPanel().getScrNavBtn().setDefaultAttributes();
        // Panels are added after every button is set, then only the left panel is revalidated.
        m_ParentScr.addPanels();
        // Re-Layout leftPanelContent
        m_ParentScr.getLeftPanel().revalidate();
        }

    @Override
    public void createCentralPanel()
        {
        getSelectedStyle().setFont(Font.createSystemFontSize(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_MEDIUM));
        getStyle().setFont(Font.createSystemFontSize(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_MEDIUM));
        getUnselectedStyle().setFont(Font.createSystemFontSize(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_MEDIUM));
        // A large read-only text area with a transparent background, empty borders and a bold
        // medium font in each style state, so it shows as plain text.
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
        // A null message leaves the area blank instead of calling toString on null.
        if(m_Mail != null)
            {
            m_DetailTxt.setText(m_Mail.toString());
            }
        else
            {
            m_DetailTxt.setText("");
            }

        }
    }

/*
 * Shows the details of the entry selected in the live manifest table, with buttons to step to the
 * next or previous entry, jump and go back, or a single OK button when built with okOnly. The
 * central container fills a shared read-only text area from the ManifestTable singleton's selected
 * unit of work and end point on each build. The left container decides which buttons to enable
 * from the selected end point's visibility state, the logon response's restricted-manifest flag
 * and the state of the neighbouring entries. getTitle sets m_TitleSet, after which builds also
 * push an extra title through setTitle. Dismissing returns the WhatsNextPane or ManifestPane
 * singleton, depending on the current tab.
 */
package com.quatelin.mdcclient.ui.components.containers.panes;

import com.quatelin.mdcclient.anchor.MainAnchorPoint;
import com.quatelin.mdcclient.debug.RMLogger;
import com.quatelin.mdcclient.lib.objects.AddressDO;
import com.quatelin.mdcclient.lib.objects.ManifestUnitOfWorkDO;
import com.quatelin.mdcclient.lib.resources.ButtonText;
import com.quatelin.mdcclient.lib.resources.StringsText;
import com.quatelin.mdcclient.lib.utils.UsefulTools;
import com.quatelin.mdcclient.ui.ManifestTable;
import com.quatelin.mdcclient.ui.TabScreen;
import com.quatelin.mdcclient.ui.components.buttons.LeftContainerButton;
import com.quatelin.mdcclient.ui.components.containers.CentralContainer;
import com.quatelin.mdcclient.ui.components.containers.DisplayContainer;
import com.quatelin.mdcclient.ui.components.containers.LeftContainer;
import com.sun.lwuit.TextArea;
import com.sun.lwuit.events.ActionEvent;
import com.sun.lwuit.plaf.Border;

public class ManifestItemDetailsPane extends LeftButtonPane
{
    /**
     * When true, the left container shows only an OK button in slot 5.
     */
    private boolean m_OkOnly = false;
    /**
     * Starts as the default details text; a no-detail build with an extra title replaces it, and
     * getTitle returns it.
     */
    private String m_Title = StringsText.manifestDetails();
    /**
     * Set by getTitle; once true, a no-detail build also calls setTitle, updating a title already
     * shown as well as m_Title.
     */
    private boolean m_TitleSet = false;
    /**
     * Created by the central container's constructor and reused on each build.
     */
    private TextArea m_DetailTxt;
    
    public ManifestItemDetailsPane()
    {
        super(false);
        setPaneType(PANETYPE_MANIFEST_ITEM_DETAILS_PANE);
        setLeftContainer(new ManifestItemDetailsPaneLeftContainer());
        setCentralContainer(new ManifestItemDetailsPaneCentralContainer());
        // Same as calling the other constructor with false.
        m_OkOnly = false;
    }

    public ManifestItemDetailsPane(boolean okOnly)
    {
        super(false);
        setPaneType(PANETYPE_MANIFEST_ITEM_DETAILS_PANE);
        setLeftContainer(new ManifestItemDetailsPaneLeftContainer());
        setCentralContainer(new ManifestItemDetailsPaneCentralContainer());
        m_OkOnly = okOnly;
    }

    @Override
    public void actionPerformed(ActionEvent evt)
    {
        LeftContainerButton b2 = getLeftContainer().getButton2();
        LeftContainerButton b3 = getLeftContainer().getButton3();
        LeftContainerButton b4 = getLeftContainer().getButton4();
        LeftContainerButton b5 = getLeftContainer().getButton5();
        
        if(evt.getSource().equals(b2))
        {
            int i;
            i = ManifestTable.getInstance().getManifestList().getSelectedIndex();
            // Unlike the history details pane, the pane is rebuilt only when the selection moved;
            // with 3 entries and index 2 selected, i becomes 3 and nothing happens.
            if( (++i) < ManifestTable.getInstance().getManifestList().size())
            {
                ManifestTable.getInstance().getManifestList().setSelectedIndex(i);
                repaintDetailsPane();
            }
        }
        else if(evt.getSource().equals(b3))
        {
            int i;
            i = ManifestTable.getInstance().getManifestList().getSelectedIndex();
            // Prev likewise acts only when the selected index is at least 1.
            if( (--i) >= 0)
            {
                ManifestTable.getInstance().getManifestList().setSelectedIndex(i);
                repaintDetailsPane();
            }
        }
        else if(evt.getSource().equals(b4))
        {
            // After getSecondLeg the pane is rebuilt so both containers reflect the table's
            // current selection.
            ManifestTable.getInstance().getSecondLeg();
            repaintDetailsPane();
        }
        else if(evt.getSource().equals(b5))
        {
            dismiss();
        }
    }

    private void repaintDetailsPane()
    {
        getCentralContainer().build();
        getCentralContainer().revalidate();
        getCentralContainer().scrollRectToVisible(0, 0,getCentralContainer().getWidth(), getCentralContainer().getHeight(), getCentralContainer());

        getLeftContainer().build();
        getLeftContainer().revalidate();
    }
    
    @Override
    public DisplayContainer onDismiss() {
        // Back returns to the singleton pane matching the current tab rather than creating a new
        // one.
        if (TabScreen.getInstance().isCurrentTabWhatsNext())
            return WhatsNextPane.getInstance();
        else
            return ManifestPane.getInstance();
    }
    
    @Override
    public String getTitle() 
    {
        // Calling getTitle marks the title as shown, which changes how later builds set the title.
        m_TitleSet = true;
        return m_Title;
    }


    /* ******************************************************************************************************************************
     * LEFT CONTAINER
     ****************************************************************************************************************************** */
    public class ManifestItemDetailsPaneLeftContainer extends LeftContainer
    {
        @Override
        public void build()
        {
            // Three layouts: OK alone when okOnly; Jump alone when the selected end point's
            // visibility state is not 1; otherwise Next, Prev, Jump and Back.
            resetButtons();
            if(m_OkOnly == true)
            {
                getButton5().setText(ButtonText.ok());
                getButton5().setDefaultAttributes();
            }
            else if(ManifestTable.getInstance().getSelectedEndPt().getVisibilityState() != 1)
            {
                getButton4().setText(ButtonText.jump());
                getButton4().setDefaultAttributes();
            }
            else
            {
                // With a restricted manifest, Next is enabled only if the following entry exists
                // and has status 2 or 3 or visibility state 1; with 6 entries and index 4 selected
                // it checks index 5, and at index 5 cntr equals the size and Next is greyed.
                if(MainAnchorPoint.getAnchor().getConfigData().getLogonResponse().isVisibleManifestRestricted() == true)
                {
                    int cntr = ManifestTable.getInstance().getManifestList().getSelectedIndex() + 1;
                    if(cntr < ManifestTable.getInstance().getManifestList().size())
                    {
                        AddressDO dataAddr = ManifestTable.getInstance().getEndPointFromSelectedIndex(cntr);
                        if( (dataAddr != null) && ((dataAddr.getStatus() == 2) || (dataAddr.getStatus() == 3) || (dataAddr.getVisibilityState() == 1)))
                        {
                            getButton2().setText(ButtonText.next());
                            getButton2().setDefaultAttributes();
                        }
                        else
                        {
                            getButton2().setGreyedOutBtnAttributes();
                        }
                    }
                    else
                    {
                        getButton2().setGreyedOutBtnAttributes();
                    }
                }
                else
                {
                    // Without the restriction Next is always enabled, even on the last entry,
                    // where actionPerformed then ignores the press.
                    getButton2().setText(ButtonText.next());
                    getButton2().setDefaultAttributes();
                }

                if(MainAnchorPoint.getAnchor().getConfigData().getLogonResponse().isVisibleManifestRestricted() == true)
                {
                    // Prev follows the same rule on the preceding entry; at index 0 cntr is -1 and
                    // fails the lower bound, so Prev is greyed.
                    int cntr = ManifestTable.getInstance().getManifestList().getSelectedIndex() - 1;
                    if((cntr >= 0) && (cntr < ManifestTable.getInstance().getManifestList().size()))
                    {
                        AddressDO dataAddr = ManifestTable.getInstance().getEndPointFromSelectedIndex(cntr);
                        if( (dataAddr != null) && ((dataAddr.getStatus() == 2) || (dataAddr.getStatus() == 3) || (dataAddr.getVisibilityState() == 1)))
                        {
                            getButton3().setText(ButtonText.prev());
                            getButton3().setDefaultAttributes();
                        }
                        else
                        {
                            getButton3().setGreyedOutBtnAttributes();
                        }
                    }
                    else
                    {
                        getButton3().setGreyedOutBtnAttributes();
                    }
                }
                else
                {
                    getButton3().setText(ButtonText.prev());
                    getButton3().setDefaultAttributes();
                }
                
                // Jump is enabled only when isMUWNoPart1 is false for the selected unit of work.
                if( (ManifestTable.getInstance().getSelectedMUW().isMUWNoPart1() == false))
                {
                    getButton4().setText(ButtonText.jump());
                    getButton4().setDefaultAttributes();
                }
                else
                {
                    getButton4().setGreyedOutBtnAttributes();
                }
                // Back in slot 5 exists only in this third layout; the Jump-only layout has no
                // Back button.
                getButton5().setText(ButtonText.back());
                getButton5().setDefaultAttributes();
            }
        }
    }

    /* ******************************************************************************************************************************
     * CENTRAL CONTAINER
     ****************************************************************************************************************************** */
    public class ManifestItemDetailsPaneCentralContainer extends CentralContainer
    {
        public ManifestItemDetailsPaneCentralContainer()
        {
            // Created with 250 rows and 250 columns; showDetail later sets the rows to fit the
            // text.
            m_DetailTxt = new TextArea(250,250,TextArea.ANY);
        }

        @Override
        public void build()
        {
            String 			sDetail;

            // Detaching first lets the same text area be added again at the end of build; borders
            // are cleared in all three styles so focus does not change its look.
            m_DetailTxt.removeFromParent();
            m_DetailTxt.setEditable(false);
            m_DetailTxt.getStyle().setBorder(Border.createEmpty());
            m_DetailTxt.getSelectedStyle().setBorder(Border.createEmpty());
            m_DetailTxt.getUnselectedStyle().setBorder(Border.createEmpty());
            
            // If either value is null, the text is cleared.
            ManifestUnitOfWorkDO muw = ManifestTable.getInstance().getSelectedMUW();
            AddressDO endPt = ManifestTable.getInstance().getSelectedEndPt();

            if((muw != null) && (endPt != null))
            {
                sDetail = "";
                // For no-detail work, the text is the extra title, a blank line, then the extra
                // detail. showDetail runs in every case, so an empty result clears the text.
                if((muw.isNoDetail() == true))
                {
                    if( (endPt.getExtraTitle().length() > 0) || (endPt.getExtraDetail().length() > 0) )
                    {
                        if(endPt.getExtraTitle().length() > 0)
                        {
                            // The extra title also becomes m_Title, so getTitle returns it from
                            // then on.
                            m_Title = endPt.getExtraTitle();
                            if(m_TitleSet == true)
                                setTitle(endPt.getExtraTitle());
                            sDetail += endPt.getExtraTitle();
                        }
                        
                        if(endPt.getExtraDetail().length() > 0)
                        {
                            RMLogger.getInstance().f(this, "Extra Title: " + endPt.getExtraTitle() + "\nExtra detail: " + endPt.getExtraDetail());
                            // The blank-line prefix is added even without a title, so a detail "B"
                            // alone gives "\n\nB".
                            sDetail += "\n\n" + endPt.getExtraDetail();
                        }
                    }
                    showDetail(sDetail);
                }
                else
                {
                    // Otherwise the unit of work formats its own detail text for the end point.
                    showDetail(muw.getDetailString(endPt));
                }
            }
            else
            {
                showDetail("");
            }

            addComponent(m_DetailTxt);
            // The flow message is written only when the DEBUG_CAT_FLOW bit is set in the logger's
            // flags.
            if((RMLogger.getInstance().getLogFlags() & RMLogger.DEBUG_CAT_FLOW) != 0L)
                RMLogger.getInstance().log(this, "m_centralContainer created", RMLogger.DEBUG_CAT_FLOW);
        }

    	/**
    	 * Sets the rows to the newline count plus 7 before the text; if countNewLines returns 3,
    	 * the area gets 10 rows.
    	 */
    	private void showDetail(String sDtl)
        {
            int     nLines;
            nLines = UsefulTools.countNewLines(sDtl);

            m_DetailTxt.setRows(nLines + 7);
            m_DetailTxt.setText(sDtl);
        }
    }
}

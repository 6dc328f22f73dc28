/*
 * Shows the details of the entry selected in the manifest history table as a read-only text area,
 * beside a column of left buttons. The outer pane creates both inner containers. Button events
 * move the history list selection or call getSecondLeg, then rebuild both containers through
 * repaintDetailsPane; Back dismisses. The central container reads the selected unit of work and
 * end point from the ManifestHistoryTable singleton on every build, so it always shows whatever
 * that shared table currently has selected. The text area is a field of the pane but is created in
 * the central container's constructor, so that constructor must run before any build.
 */
package com.quatelin.mdcclient.ui.components.containers.panes;

import com.quatelin.mdcclient.debug.RMLogger;
import com.quatelin.mdcclient.lib.objects.AddressDO;
import com.quatelin.mdcclient.lib.objects.ManifestUnitOfWorkDO;
import com.quatelin.mdcclient.lib.resources.ButtonText;
import com.quatelin.mdcclient.lib.utils.UsefulTools;
import com.quatelin.mdcclient.ui.ManifestHistoryTable;
import com.quatelin.mdcclient.ui.components.buttons.LeftContainerButton;
import com.quatelin.mdcclient.ui.components.containers.CentralContainer;
import com.quatelin.mdcclient.ui.components.containers.DisplayContainer;
import com.quatelin.mdcclient.ui.components.containers.LeftContainer;
import com.sun.lwuit.TextArea;
import com.sun.lwuit.events.ActionEvent;
import com.sun.lwuit.plaf.Border;

public class ManifestHistoryItemDetailsPane extends LeftButtonPane{

    /**
     * One text area reused across rebuilds; each build detaches it, refills it and adds it back to
     * the central container.
     */
    private TextArea m_DetailTxt;
    /**
     * Starts false; only when it is true does a no-detail build push the extra title to setTitle.
     */
    private boolean m_TitleSet = false;
    
    public ManifestHistoryItemDetailsPane()
    {
        super(false);
        setPaneType(PANETYPE_MANIFEST_HISTORY_ITEMS_DETAILS_PANE);
        // The left container is set before the central one, and the central container's
        // constructor creates m_DetailTxt, which its build depends on.
        setLeftContainer(new ManifestHistoryItemDetailsPaneLeftContainer());
        setCentralContainer(new ManifestHistoryItemDetailsPaneCentralContainer());
    }

    @Override
    public void actionPerformed(ActionEvent evt)
    {
        // Buttons are fetched on each event and matched to the source with equals, so only buttons
        // 2 to 5 have an effect and any other source falls through.
        LeftContainerButton b2 = getLeftContainer().getButton2();
        LeftContainerButton b3 = getLeftContainer().getButton3();
        LeftContainerButton b4 = getLeftContainer().getButton4();
        LeftContainerButton b5 = getLeftContainer().getButton5();
        
        // Next moves the history selection forward only while the new index is below the list
        // size; with 5 entries and index 4 selected, i becomes 5 and the selection stays. The pane
        // is rebuilt either way.
        if(evt.getSource().equals(b2))
        {
            int i;
            i = ManifestHistoryTable.getInstance().getManifestList().getSelectedIndex();
            if( (++i) < ManifestHistoryTable.getInstance().getManifestList().size())
                ManifestHistoryTable.getInstance().getManifestList().setSelectedIndex(i);
            repaintDetailsPane();
        }
        else if(evt.getSource().equals(b3))
        {
            int i;
            // Previous changes the selection only while the decremented index is not negative, and the
            // pane is rebuilt either way.
            i = ManifestHistoryTable.getInstance().getManifestList().getSelectedIndex();
            if( (--i) >= 0)
                ManifestHistoryTable.getInstance().getManifestList().setSelectedIndex(i);
            repaintDetailsPane();
        }
        else if(evt.getSource().equals(b4))
        {
            // After getSecondLeg the pane is rebuilt so the central container rereads the selected
            // unit of work and end point from the table.
            ManifestHistoryTable.getInstance().getSecondLeg();
            repaintDetailsPane();
        }
        else if(evt.getSource().equals(b5))
        {
            dismiss();
        }
    }

    /**
     * Rebuilds the central container, revalidates it to lay out the new text, and scrolls it back
     * to its top-left corner so a new entry is not shown at the previous scroll position; then
     * rebuilds and revalidates the left buttons.
     */
    private void repaintDetailsPane()
    {
        getCentralContainer().build();
        getCentralContainer().revalidate();
        getCentralContainer().scrollRectToVisible(0, 0,getCentralContainer().getWidth(), getCentralContainer().getHeight(), getCentralContainer());

        getLeftContainer().build();
        getLeftContainer().revalidate();
    }

    @Override
    public DisplayContainer onDismiss()
    {
        // Back returns a newly constructed history pane, whose constructor registers it as a
        // change listener with MUW_RecordManager.
        return new ManifestHistoryPane();
    }

    @Override
    public String getTitle()
    {
        return "Manifest Details";
    }

    /* ******************************************************************************************************************************
     * LEFT CONTAINER
     ****************************************************************************************************************************** */
    public class ManifestHistoryItemDetailsPaneLeftContainer extends LeftContainer
    {
        @Override
        public void build()
        {
            // Buttons 2, 3 and 4 are greyed out on every build; only button 5 gets a label, Back.
            resetButtons();
            getButton2().setGreyedOutBtnAttributes();
            getButton3().setGreyedOutBtnAttributes();
            getButton4().setGreyedOutBtnAttributes();
            getButton5().setText(ButtonText.back());
            getButton5().setDefaultAttributes();
        }
    }

    /* ******************************************************************************************************************************
     * CENTRAL CONTAINER
     ****************************************************************************************************************************** */
    public class ManifestHistoryItemDetailsPaneCentralContainer extends CentralContainer
    {
        public ManifestHistoryItemDetailsPaneCentralContainer()
        {
            // Created with 250 rows and 250 columns; showDetail later resizes the rows to fit the
            // text.
            m_DetailTxt = new TextArea(250, 250, TextArea.ANY);
        }

        @Override
        public void build()
        {
            String sDetail;
            String sExtraTitle;

            // Detaching first lets the same text area be added again at the end of build, since a
            // component has one parent. Borders are cleared in all three styles so the text looks
            // the same focused or not.
            m_DetailTxt.removeFromParent();
            m_DetailTxt.setEditable(false);
            m_DetailTxt.getStyle().setBorder(Border.createEmpty());
            m_DetailTxt.getSelectedStyle().setBorder(Border.createEmpty());
            m_DetailTxt.getUnselectedStyle().setBorder(Border.createEmpty());

            // If either the unit of work or the end point is null, the text is cleared instead.
            ManifestUnitOfWorkDO muw = ManifestHistoryTable.getInstance().getSelectedMUW();
            AddressDO endPt = ManifestHistoryTable.getInstance().getSelectedEndPt();

            if((muw != null) && (endPt != null))
            {
                sDetail = "";
                // For no-detail work, the text is the extra title, then a blank line, then the
                // extra detail. For example, "A" and "B" give "A\n\nB". showDetail runs in every
                // case, so an empty result clears the text.
                if((muw.isNoDetail() == true))
                {
                    sExtraTitle = "";
                    if((endPt.getExtraTitle().length() > 0) || (endPt.getExtraDetail().length() > 0))
                    {
                        if(endPt.getExtraTitle().length() > 0)
                        {
                            sExtraTitle += endPt.getExtraTitle();
                            if(m_TitleSet == true)
                                setTitle(endPt.getExtraTitle());
                            sDetail += endPt.getExtraTitle();
                        }

                        if(endPt.getExtraDetail().length() > 0)
                        {
                            // Both extra fields are logged only when extra detail is present.
                            RMLogger.getInstance().f(
                                    this,
                                    "Extra Title: " + endPt.getExtraTitle() + "\nExtra detail: "
                                            + endPt.getExtraDetail());
                            // The blank-line prefix is added even when no title came first, so a
                            // detail "B" alone gives "\n\nB".
                            sDetail += "\n\n" + endPt.getExtraDetail();
                        }
                    }
                    showDetail(sDetail);
                }
                else
                {
                    // Otherwise the unit of work formats its own detail text for the selected end
                    // point.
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
         * Sets the row count to the newline count plus 7, then the text; if countNewLines returns
         * 2 for a text, the area gets 9 rows.
         */
        private void showDetail(String sDtl)
        {
            int nLines;
            nLines = UsefulTools.countNewLines(sDtl);

            m_DetailTxt.setRows(nLines + 7);
            m_DetailTxt.setText(sDtl);
        }
    }
}

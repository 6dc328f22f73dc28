/*
 * Shows a status summary for one manifest unit of work: trip id, latest status event and its time,
 * and the counts of attendants, guests and service animals. The status is chosen by testing the
 * drop-off address before the pick-up address, so the later stage of the trip wins. Any button
 * action dismisses the pane, and dismissal always leads to a new ManifestHistoryPane. The two
 * public fields are set by the constructor, and build shows nothing if either of them is null.
 */
package com.quatelin.mdcclient.ui.components.containers.panes;

import com.quatelin.mdcclient.lib.objects.AddressDO;
import com.quatelin.mdcclient.lib.objects.ManifestUnitOfWorkDO;
import com.quatelin.mdcclient.lib.resources.ButtonText;
import com.quatelin.mdcclient.lib.resources.LabelsText;
import com.quatelin.mdcclient.lib.utils.UsefulTools;
import com.quatelin.mdcclient.ui.components.containers.CentralContainer;
import com.quatelin.mdcclient.ui.components.containers.DisplayContainer;
import com.quatelin.mdcclient.ui.components.containers.LeftContainer;
import com.sun.lwuit.events.ActionEvent;

/**
 * TripStatusPane class.
 */
public class TripStatusPane extends LeftButtonPane {
      
    /**
     * Trip whose status is shown; build renders nothing while it is null.
     */
    public ManifestUnitOfWorkDO m_MUWDO;
    /**
     * End point passed to the constructor; build only checks that it is non-null and never reads
     * from it.
     */
    public AddressDO m_EndPoint;
    
    
    /**
     * TripStatusPane Constructor. Take the parameters that we will need to make this page.
     * @param _muw The manifest unit whose events we want to display.
     * @param _EndPoint The trip end point.
     */
    public TripStatusPane(ManifestUnitOfWorkDO _muw, AddressDO _EndPoint) {
        // Passes false as the full-screen flag, the same parameter that SettingsPane forwards to
        // LeftButtonPane.
        super(false);
        
        setPaneType(PANETYPE_TRIP_STATUS_PANE);
        
        m_MUWDO = _muw;

        m_EndPoint = _EndPoint;
        
        setLeftContainer(new TripStatusLeftContainer());
        setCentralContainer(new TripStatusCentralContainer());
    }
    
    /** {@inheritDoc} */
    public void actionPerformed(ActionEvent ae) {
        // Every action dismisses the pane, whatever its source.
        dismiss();
    }
    
    /** {@inheritDoc} */
    public DisplayContainer onDismiss() {
        // A fresh history pane is created on each dismissal, regardless of which action caused it.
        return new ManifestHistoryPane();
    }
    
    
    /** {@inheritDoc} */
    public String getTitle() {
        return "Trip Status";
    }
    

    /**
     * TripStatusCentralContainer class.
     */
    public class TripStatusCentralContainer extends CentralContainer {


        /** {@inheritDoc} */
        public void build() {
            // Both values must be non-null; otherwise build adds no rows at all.
            if (m_MUWDO != null && m_EndPoint != null) {
                // These empty strings stay if no branch below matches, for example when both
                // addresses report a status outside the checked codes, which leaves the status and
                // time rows blank.
                String stat = "";
                String time = "";
                
                // Status codes: 1 arrived, 2 departed, 3 no show.
                if (m_MUWDO.getAddressTwoDO().getStatus() == 2) {
                    stat = "Departed D/O";
                    time = m_MUWDO.getAddressTwoDO().getFormattedStopTime();
                } else if (m_MUWDO.getAddressTwoDO().getStatus() == 1) {
                    stat = "Arrived D/O";
                    time = m_MUWDO.getAddressTwoDO().getFormattedStopTime();
                } else if (m_MUWDO.getAddressOneDO().getStatus() == 2) {
                    stat = "Departed P/U";
                    time = m_MUWDO.getAddressOneDO().getFormattedStopTime();
                } else if (m_MUWDO.getAddressOneDO().getStatus() == 1) {
                    stat = "Arrived P/U";
                    time = m_MUWDO.getAddressOneDO().getFormattedStopTime();
                } else if (m_MUWDO.getAddressOneDO().getStatus() == 3) {
                    stat = "No Show";
                    time = m_MUWDO.getAddressOneDO().getFormattedStopTime();
                }
                // Rows are added through getCentralContainer(), each as a label and value pair,
                // and numbers become strings by concatenation with an empty string.
                getCentralContainer().addComponent(UsefulTools.createPair(LabelsText.tripID(), "" + m_MUWDO.getId()));
                getCentralContainer().addComponent(UsefulTools.createPair(LabelsText.status(), stat));
                getCentralContainer().addComponent(UsefulTools.createPair(LabelsText.eventTime(), time));
                // The attendants and guests labels get a colon appended here, while the other
                // labels are used exactly as returned.
                getCentralContainer().addComponent(UsefulTools.createPair(LabelsText.attendants()+":", "" + m_MUWDO.getNumAttendants()));
                getCentralContainer().addComponent(UsefulTools.createPair(LabelsText.guests()+":", "" + m_MUWDO.getNumGuests()));
                getCentralContainer().addComponent(UsefulTools.createPair(LabelsText.animals(), "" + m_MUWDO.getNumSvcAnimals()));
            }
            
        }
    }

    /**
     * TripStatusLeftContainer class.
     */
    public class TripStatusLeftContainer extends LeftContainer {

        /** {@inheritDoc} */
        public void build() {
            // Only button 4 is given text here, labelled back; pressing it reaches
            // actionPerformed, which dismisses.
            getLeftContainer().setButton4Text(ButtonText.back());
    
            getButton4().setDefaultAttributes();
        }
    }
    
}

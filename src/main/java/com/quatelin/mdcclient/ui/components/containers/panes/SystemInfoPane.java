/*
 * Shows read-only application and build information as a scrollable column of labels, with a
 * single cancel button on the left. Pressing that button stores a new ConfigPane as the next
 * screen and then dismisses, and onDismiss hands that stored screen back, so the field has to be
 * set before dismiss is called. The escape key runs the default key handling and then goes through
 * backPressed.
 */
package com.quatelin.mdcclient.ui.components.containers.panes;

import com.quatelin.mdcclient.lib.resources.ButtonText;
import com.quatelin.mdcclient.lib.resources.LabelsText;
import com.quatelin.mdcclient.permanentstorage.ConfigData;
import com.quatelin.mdcclient.ui.components.containers.CentralContainer;
import com.quatelin.mdcclient.ui.components.containers.DisplayContainer;
import com.quatelin.mdcclient.ui.components.containers.LeftContainer;
import com.quatelin.mdcclient.ui.components.labels.MediumLabel;
import com.sun.lwuit.events.ActionEvent;
import com.sun.lwuit.events.ActionListener;
import com.sun.lwuit.layouts.BoxLayout;

/**
 * SystemInfoPane class.
 */
public class SystemInfoPane extends LeftButtonPane implements ActionListener {

    /** NextScreen. */
    private DisplayContainer m_NextScreen = null;

    /**
     * Constructor
     */
    public SystemInfoPane() {
        super(true);
        setPaneType(PANETYPE_SYSTEM_INFO_PANE);
        setCentralContainer(new SystemInfoCentralContainer());
        setLeftContainer(new SystemInfoLeftContainer());
    }
    
    /** {@inheritDoc} */
    public void actionPerformed(ActionEvent event) {
        // Only button 4 is handled; events from any other source leave m_NextScreen unchanged and
        // do not dismiss the pane.
        if (event.getSource().equals(getLeftContainer().getButton4())) {
            // The next screen is assigned before dismiss because onDismiss reads it back.
            m_NextScreen = new ConfigPane();
            dismiss();
        }
    }
    /** {@inheritDoc} */
    public void keyPressed(int keyCode) {
        // The superclass handler runs first, so escape gets the default key handling as well as
        // backPressed.
        super.keyPressed(keyCode);
        // 27 is the escape key.
        if (27 == keyCode) {
            backPressed();
        }
    }
    /** {@inheritDoc} */
    public DisplayContainer onDismiss() {
        // Holds the ConfigPane set in actionPerformed, or null if the cancel button was never
        // pressed.
        return m_NextScreen;
    }
    
    /** {@inheritDoc} */
    public String getTitle() {
        return "SysInfo";
    }
    
    /**
     * SystemInfoCentralContainer class.
     */
    public class SystemInfoCentralContainer extends CentralContainer {

        /** {@inheritDoc} */
        public void build() {
            // Children are cleared first so that repeated builds do not stack duplicate labels.
            removeAll();
            
            setLayout(new BoxLayout(BoxLayout.Y_AXIS));
            setScrollableY(true);
            // Each label fills a format string from LabelsText with one value: application and
            // platform are fixed strings, and the three version values come from ConfigData.
            addComponent(new MediumLabel(String.format(LabelsText.application(), "RMMobile"), 1));   
            addComponent(new MediumLabel(String.format(LabelsText.platform(), "Android"), 1));         
            addComponent(new MediumLabel(String.format(LabelsText.appVer(), ConfigData.getAppVersionNum()), 1));   
            addComponent(new MediumLabel(String.format(LabelsText.codeVer(), ConfigData.getCodeVersion()), 1));         
            addComponent(new MediumLabel(String.format(LabelsText.revisionNum(), ConfigData.getRevisionNum()), 1));
            
        }
    }

    /**
     * SystemInfoLeftContainer class.
     */
    public class SystemInfoLeftContainer extends LeftContainer {

        /** {@inheritDoc} */
        public void build() {
            // The buttons are reached through the enclosing pane's left container and reset before
            // button 4 gets the cancel text.
            SystemInfoPane.this.getLeftContainer().resetButtons();
            SystemInfoPane.this.getLeftContainer().setButton4Text(ButtonText.cancel());
            SystemInfoPane.this.getLeftContainer().getButton4().setDefaultAttributes();
        }
    }
}

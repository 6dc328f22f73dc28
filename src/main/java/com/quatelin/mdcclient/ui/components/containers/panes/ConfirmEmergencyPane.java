/*
 * Declares a pane with empty left and central containers, no title and no dismiss target. It
 * registers itself as its own action listener, and its handler returns without acting on any
 * event.
 */
package com.quatelin.mdcclient.ui.components.containers.panes;

import com.quatelin.mdcclient.ui.components.containers.CentralContainer;
import com.quatelin.mdcclient.ui.components.containers.DisplayContainer;
import com.quatelin.mdcclient.ui.components.containers.LeftContainer;
import com.sun.lwuit.events.ActionEvent;

public class ConfirmEmergencyPane extends LeftButtonPane {
    public ConfirmEmergencyPane() {
        super(false);
        setPaneType(PANETYPE_CONFIRM_EMERGENCY_PANE);

        setLeftContainer(new ConfirmEmergencyLeftContainer());

        setCentralContainer(new ConfirmEmergencyCentralContainer());

        // Routes this pane's own button events to actionPerformed, which ignores them.
        setActionListener(this);
    }

    public String getTitle() {
        return null;
    }


    public void actionPerformed(ActionEvent evt) {
        return;
    }

    public DisplayContainer onDismiss() {
        return null;
    }

    public class ConfirmEmergencyCentralContainer extends CentralContainer {

        public void build() {
            
        }
    }

    public class ConfirmEmergencyLeftContainer extends LeftContainer {

        public void build() {
        }
    }
}

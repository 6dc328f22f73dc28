/*
 * Drives the push-to-talk button. Press and release feed the PTT state machine and open or close
 * the microphone, while floor events from outside arrive through floorGranted, floorIdled,
 * floorTaken and floorRevoked. Three flags decide the enabled state and icon in setupForRepaint:
 * whether the floor is granted, whether the button is pressable, and whether it is held locally.
 * setupForRepaint acts only after setFloorGranted or setLocalPressed marks a redraw. Gaining or
 * losing the floor is also forwarded to the ESChat bridge and opens or closes the outgoing PTT
 * stream.
 */
package com.quatelin.mdcclient.ui.components.buttons;

import com.quatelin.mdcclient.external.ptt.eschat.ESChatBridge;
import com.quatelin.mdcclient.media.MediaManager;
import com.quatelin.mdcclient.ui.TabScreen;
import com.quatelin.mdcclient.ui.UIController;
import com.milalia.eptt.android.service.PTTButtonStateMachine;

public class PTTButton extends LargeButton {

    private boolean isFloorGranted = false;
    private boolean isPressable = true;
    private boolean isLocalPressed = false;
    private boolean needsRedraw = false;

    /**
     * This is fetched when the instance is created, before the constructor body runs, so the
     * bridge must already hold its state machine for pressed and released to work.
     */
    private PTTButtonStateMachine pttBSM = ESChatBridge.getInstance().getPTTButtonStateMachine();

    /**
     * Every style gets no padding, no border and the PTT icon as its background, so the icon alone
     * draws the button.
     */
    public PTTButton() {
        super();   
        getStyle().setBgImage(null);
        getStyle().setPadding(0,0,0,0);
        getStyle().setBorder(null);
        getStyle().setBgImage(UIController.getInstance().getPTTIcon());

        getUnselectedStyle().setBgImage(null);
        getUnselectedStyle().setPadding(0,0,0,0);
        getUnselectedStyle().setBorder(null);
        getUnselectedStyle().setBgImage(UIController.getInstance().getPTTIcon());

        getSelectedStyle().setBgImage(null);
        getSelectedStyle().setPadding(0,0,0,0);
        getSelectedStyle().setBorder(null);
        getSelectedStyle().setBgImage(UIController.getInstance().getPTTIcon());

        getPressedStyle().setBgImage(null);
        getPressedStyle().setPadding(0,0,0,0);
        getPressedStyle().setBorder(null);
        getPressedStyle().setBgImage(UIController.getInstance().getPTTIcon());
    }
    /**
     * The release icon set here lasts only while the user holds the button: setFloorGranted ends
     * in setupForRepaint, which puts the PTT icon back on a pressable button that is not held.
     */
    public void floorGranted() {
        setEnabled(false);
        getStyle().setBgImage(UIController.getInstance().getReleaseToStopTalkingIcon());
        getUnselectedStyle().setBgImage(UIController.getInstance().getReleaseToStopTalkingIcon());
        setPressable(true);
        setFloorGranted(true);
    }

    public void floorIdled() {
        setEnabled(true);
        getStyle().setBgImage(UIController.getInstance().getPTTIcon());
        getUnselectedStyle().setBgImage(UIController.getInstance().getPTTIcon());
        setPressable(true);
        setFloorGranted(false);
        TabScreen.getInstance().getPTTPane().updateFloorText("");
    }

    /**
     * Only the bridge is told; the local flags, the icons and the outgoing stream stay as they are
     * until another floor call.
     */
    public void floorRevoked() {
        ESChatBridge.getInstance().setFloorGranted(false);
    }
    /**
     * Traced through: setPressable(false) disables the button, then setFloorGranted(false) redraws
     * it. A button that is not held ends up enabled with the wait icon; a held one ends up
     * disabled with the wait icon.
     */
    public void floorTaken(String approver) {
        setEnabled(false);
        getStyle().setBgImage(UIController.getInstance().getWaitForFloorIcon());
        getUnselectedStyle().setBgImage(UIController.getInstance().getWaitForFloorIcon());
        setPressable(false);
        setFloorGranted(false);
        TabScreen.getInstance().getPTTPane().updateFloorText(approver);
    }

    @Override
    public void pressed() {
        super.pressed();
        pttBSM.pressed();
        MediaManager.getInstance().openMicrophone();
        setEnabled(true);
        setLocalPressed(true);
    }

    @Override
    public void released() {
        super.released();
        pttBSM.released();
        MediaManager.getInstance().closeMicrophone();
        setEnabled(true);
        setLocalPressed(false);
    }

    /**
     * Local flags and the redraw happen before the bridge is notified. While the floor is granted the
     * talk also streams to dispatch (RMP audio).
     */
    public void setFloorGranted(boolean isFloorGranted) {
        this.isFloorGranted = isFloorGranted;
        this.needsRedraw = true;
        setupForRepaint();
        repaint();
        ESChatBridge.getInstance().setFloorGranted(isFloorGranted);
        if (isFloorGranted)
            MediaManager.getInstance().openPTTStreamOut();
        else
            MediaManager.getInstance().closePTTStreamOut();
    }

    public void setLocalPressed(boolean isLocalPressed) {

        this.isLocalPressed = isLocalPressed;
        this.needsRedraw = true;
        setupForRepaint();
        repaint();
    }
/*
    The user can hold down the PTT button when it is not pressable. If the floor gets granted
         we need to continue displaying the locally pressed button images. If local pressed becomes false
         we should continue to show the unpressable button images.
 */
    public void setPressable(boolean isPressable) {
        this.isPressable = isPressable;
        if ( isPressable)
            setEnabled(true);
        else
            setEnabled(false);
        // Only setFloorGranted and setLocalPressed set needsRedraw, and both clear it at once
        // through setupForRepaint, so this call changes only the enabled state and never the
        // icons.
        setupForRepaint();
        repaint();
    }

     public interface SettingsAdapter {
        boolean getLockPttButton();
     }
     public void setupForRepaint() {
         if ( ! needsRedraw)
             return;
        needsRedraw = false;
        // The cases are: held and granted gives enabled with the release icon; held, not granted
        // and not pressable gives disabled with the wait icon; held, not granted but pressable
        // changes nothing; not held and pressable gives enabled with the PTT icon; not held and
        // not pressable gives enabled with the wait icon. Only the default and unselected styles
        // change.
        if ( isLocalPressed) {
            if ( isFloorGranted) {
                setEnabled(true);
                getStyle().setBgImage(UIController.getInstance().getReleaseToStopTalkingIcon());
                getUnselectedStyle().setBgImage(UIController.getInstance().getReleaseToStopTalkingIcon());
            } else if ( ! isPressable)  {
                setEnabled(false);
                getStyle().setBgImage(UIController.getInstance().getWaitForFloorIcon());
                getUnselectedStyle().setBgImage(UIController.getInstance().getWaitForFloorIcon());
             }
        } else {
             if ( isPressable) {
                setEnabled(true);
                getStyle().setBgImage(UIController.getInstance().getPTTIcon());
                getUnselectedStyle().setBgImage(UIController.getInstance().getPTTIcon());
             }  else {
                setEnabled(true);
                getStyle().setBgImage(UIController.getInstance().getWaitForFloorIcon());
                getUnselectedStyle().setBgImage(UIController.getInstance().getWaitForFloorIcon());
             }
         }
     }
}

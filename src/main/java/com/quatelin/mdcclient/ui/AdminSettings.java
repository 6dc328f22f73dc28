/*
 * Lets a user edit the configuration's debug bits, shown as hexadecimal, alongside latitude and
 * longitude seed fields for emulated GPS. The constructor builds the fields, adds Save and Cancel
 * commands, registers the form as its own command listener and shows itself at once.
 * actionPerformed sends each command to cancelPressed or savePressed, and savePressed parses the
 * debug-bits text in base 16 and writes it to the anchor's config data. Both handlers then return
 * to the parent form, or to the login screen when no parent was given.
 */
package com.quatelin.mdcclient.ui;

import com.quatelin.mdcclient.anchor.MainAnchorPoint;
import com.quatelin.mdcclient.debug.RMLogger;
import com.quatelin.mdcclient.lib.resources.CommandsText;
import com.quatelin.mdcclient.lib.resources.LabelsText;
import com.quatelin.mdcclient.lib.resources.TitlesText;
import com.quatelin.mdcclient.lib.utils.UsefulTools;
import com.sun.lwuit.Command;
import com.sun.lwuit.Form;
import com.sun.lwuit.TextArea;
import com.sun.lwuit.TextField;
import com.sun.lwuit.events.ActionEvent;
import com.sun.lwuit.events.ActionListener;
import com.sun.lwuit.layouts.BoxLayout;

public class AdminSettings extends Form implements ActionListener {
   private Command m_saveCommand = null;
   private Command m_CancelCommand = null;

    private TextField m_DebugBits = null;
    private TextField m_LAT_SeedEmulatedGPS = null;
    private TextField m_LON_SeedEmulatedGPS = null;

   /**
    * Screen to return to after Save or Cancel; null sends the user to the login screen instead.
    */
   private Form m_ParentScr = null;

    private MainAnchorPoint m_AnchorPt = null;

    public AdminSettings(MainAnchorPoint anchor, Form parent) {
        setTitle(TitlesText.debug());
        m_AnchorPt = anchor;
        m_ParentScr = parent;

        setLayout(new BoxLayout(BoxLayout.Y_AXIS));

        // Shows the stored debug bits in upper-case hexadecimal, so savePressed must parse the
        // text in base 16 to store the same value.
        m_DebugBits = new TextField("" + Integer.toHexString((int)m_AnchorPt.getConfigData().getDebugBits()).toUpperCase(),4);
        m_DebugBits.setConstraint(TextArea.NUMERIC);
        m_DebugBits.setInputModeOrder(new String [] {"123"}); // Only digits
        addComponent(UsefulTools.createPair(LabelsText.debugBits(), m_DebugBits));

        // The seed fields start with fixed default coordinates each time the form is built.
        m_LAT_SeedEmulatedGPS = new TextField("33.787359", 10);
        m_LAT_SeedEmulatedGPS.setConstraint(TextArea.NUMERIC);
        m_LAT_SeedEmulatedGPS.setInputModeOrder(new String [] {"123"}); // Only digits
        addComponent(UsefulTools.createPair(LabelsText.latSeed(), m_LAT_SeedEmulatedGPS));

        m_LON_SeedEmulatedGPS = new TextField("-84.387795", 10);
        m_LON_SeedEmulatedGPS.setConstraint(TextArea.NUMERIC);
        m_LON_SeedEmulatedGPS.setInputModeOrder(new String [] {"123"}); // Only digits
        addComponent(UsefulTools.createPair(LabelsText.lonSeed(), m_LON_SeedEmulatedGPS));

        // The Command instances are kept in fields because actionPerformed identifies the pressed
        // command by comparing against them.
        addCommand(m_saveCommand = new Command(CommandsText.save(), 1));
        addCommand(m_CancelCommand = new Command(CommandsText.cancel(), 2));
        addCommandListener(this);
        show();
    }

    @Override
    public void actionPerformed(ActionEvent event) {
        if(event.getCommand().equals(m_CancelCommand)){
            cancelPressed();
        } 
        if(event.getCommand().equals(m_saveCommand)){
            savePressed();
        } 
    }

    // Back to the parent screen, or to the login screen if there is none
    private void cancelPressed(){
        // Cancel clears the left container before navigating; Save does not.
        UIController.getInstance().resetLeftContainer();
        if ((RMLogger.DEBUG_FLAG & RMLogger.DEBUG_CAT_UI) == 4096L) {
            RMLogger.logOutput(getClass().getSimpleName(), "Cancel Pressed", RMLogger.DEBUG_CAT_UI);
        }
        if (m_ParentScr == null){
            UIController.getInstance().displayLoginScreen();
        } else {
            m_ParentScr.show();
        }
    }

    private void savePressed() {
        if ((RMLogger.DEBUG_FLAG & RMLogger.DEBUG_CAT_FLOW) == 256L) {
            RMLogger.logOutput(getClass().getSimpleName(), "******** " + "saved debug bits: " + m_DebugBits.getText() + "*********" , RMLogger.DEBUG_CAT_FLOW);
        }
        // Reads the text back in base 16, so "1100" is stored as 4352, the same value that was
        // shown. A cleared field stores 0.
        m_AnchorPt.getConfigData().setDebugBits(m_DebugBits.getText().length() > 0 ? Long.parseLong(m_DebugBits.getText(), 16) : 0L);

        // Same navigation as cancelPressed, run after the new value is stored.
        if (m_ParentScr == null){
            UIController.getInstance().displayLoginScreen();
        } else {
            m_ParentScr.show();
        }
    }
}

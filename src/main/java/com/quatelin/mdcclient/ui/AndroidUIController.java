/*
 * Tells the user that GPS is disabled and offers to open the Android location settings. OK starts
 * the location-settings screen through the current LWUIT activity. Cancel records in the GPS
 * manager that the user chose to go on without GPS. Both buttons close the dialog.
 */
package com.quatelin.mdcclient.ui;

import android.content.Intent;

import com.quatelin.mdcclient.gps.process.GPSManager;
import com.quatelin.mdcclient.lib.resources.TitlesText;
import com.quatelin.mdcclient.ui.components.dialogs.BasicLWUITDialog;
import com.sun.lwuit.events.ActionEvent;
import com.sun.lwuit.events.ActionListener;
import com.sun.lwuit.impl.android.LWUITActivity;

public class AndroidUIController {
    protected AndroidUIController() {
    }

    private static void showLWUITGPSEnableDialog() {
        //Create and show the GPS enable dialog
        String title = TitlesText.configuration();
        String text = "GPS is disabled.\nThis application requires GPS to be enabled to function properly.\n" +
                      "Would you like to view the GPS settings to enable GPS?";
        // The dialog is final so that both anonymous listeners below can capture it and dispose of
        // it from inside their callbacks.
        final BasicLWUITDialog dialog = new BasicLWUITDialog(title, true, text);
        // Create the button listeners
        ActionListener okActionListener = new ActionListener() {
            public void actionPerformed(ActionEvent ae) {
                // Any event whose source is not the OK button only disposes of the dialog and does
                // not open settings.
                if(ae.getSource().equals(dialog.getOKButton())) {
                    //open location settings
                    LWUITActivity.currentActivity.startActivity(new Intent(android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS));
                }
                dialog.dispose();
            }
        };
        ActionListener cancelActionListener = new ActionListener() {
            public void actionPerformed(ActionEvent ae) {
                // Storing false here is the only effect of Cancel besides closing the dialog, so
                // later GPS checks can see that the user declined.
                GPSManager.getInstance().setUserGPSOption(false);
                dialog.dispose();
            }
        };

        dialog.getOKButton().addActionListener(okActionListener);
		dialog.getCancelButton().addActionListener(cancelActionListener);

        dialog.showPacked("Center", false);

    }
}

/*
 * Builds native Android dialogs on top of the LWUIT activity. getStandardDialogView inflates a
 * shared layout with a title, a body and four buttons, all of them hidden. getStandardDialog
 * creates the themed, cancelable Dialog that holds that view. showGPSEnableDialogAndroid uses both
 * on the UI thread, shows two of the buttons and wires one to the location settings and the other
 * to turning the user's GPS option off. Both helpers read LWUITActivity.currentActivity, so that
 * activity must be set before either is called.
 */
package com.quatelin.mdcclient.ui.android;

import android.app.Dialog;
import android.content.Intent;
import android.provider.Settings;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.quatelin.mdcclient.R;
import com.quatelin.mdcclient.anchor.MainAnchorPoint;
import com.quatelin.mdcclient.debug.RMLogger;
import com.quatelin.mdcclient.gps.process.GPSManager;
import com.quatelin.mdcclient.lib.resources.TitlesText;
import com.sun.lwuit.impl.android.LWUITActivity;

public class AndroidDialog {
    /**
     * These sizes go to TextView.setTextSize(float), which reads them as scaled pixels; the title
     * and body both use 28 and every button uses 24.
     */
    public static final float m_TitleTextSize = 28;

    public static final float m_BodyTextSize = 28;

    public static final float m_ButtonTextSize = 24;

    /**
     * The lock covers only posting the Runnable; the view is built and shown later on the Android
     * UI thread, which is where views must be touched.
     */
    public static synchronized void showGPSEnableDialogAndroid() {
        RMLogger.getInstance().f(AndroidDialog.class, "calling showGPSEnabledDialogAndroid on on UiThread");
        LWUITActivity.currentActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                final View view = getStandardDialogView(TitlesText.configuration(), "GPS is disabled.  This application requires GPS to be enabled to function properly.  Would you like to view the GPS settings to enable GPS?");
                final Dialog dialog = getStandardDialog();
                // A window feature must be requested before setContentView, so this call has to
                // come before the content is attached further down.
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                ((Button)view.findViewById(R.id.button2)).setText("Yes");
                view.findViewById(R.id.button2).setVisibility(View.VISIBLE);
                ((Button)view.findViewById(R.id.button3)).setText("No");
                view.findViewById(R.id.button3).setVisibility(View.VISIBLE);
                view.findViewById(R.id.button2).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Yes only opens the system location-settings screen; it changes no
                        // setting itself.
                        LWUITActivity.currentActivity.startActivity(new Intent( Settings.ACTION_LOCATION_SOURCE_SETTINGS ));
                        dialog.dismiss();
                    }
                });
                view.findViewById(R.id.button3).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // An exception from turning the GPS option off is only printed, so the
                        // dialog below is still dismissed.
                        try {
                            GPSManager.getInstance(MainAnchorPoint.getAnchor()).setUserGPSOption(false);
                        }
                        catch (Exception e) {
                            e.printStackTrace();
                        }
                        dialog.dismiss();
                    }
                });
                dialog.setContentView(view);
                dialog.show();
            }
        });

    }

    /**
     * All four buttons come back hidden, and each caller must set text, visibility and listeners
     * for the ones it uses; a null title shows "Notification" and a null body shows "Content".
     */
    public static View getStandardDialogView(String title, String content)
    {
        // Inflating with a null root leaves the view unattached until a dialog's setContentView
        // takes it.
        View view = View.inflate(LWUITActivity.currentActivity, R.layout.dialog_base, null);
        TextView t = (TextView)view.findViewById(R.id.title);
        if (title == null)
        {
            t.setText("Notification");
        }
        else
        {
            t.setText(title);
        }
        t.setTextSize(m_TitleTextSize);
        t = (TextView)view.findViewById(R.id.body);
        if (content == null)
        {
            t.setText("Content");
        }
        else
        {
            t.setText(content);
        }
        t.setTextSize(m_BodyTextSize);
        ((Button)view.findViewById(R.id.button1)).setTextSize(m_ButtonTextSize);
        ((Button)view.findViewById(R.id.button2)).setTextSize(m_ButtonTextSize);
        ((Button)view.findViewById(R.id.button3)).setTextSize(m_ButtonTextSize);
        ((Button)view.findViewById(R.id.button4)).setTextSize(m_ButtonTextSize);
        ((Button)view.findViewById(R.id.button1)).setVisibility(View.GONE);
        ((Button)view.findViewById(R.id.button2)).setVisibility(View.GONE);
        ((Button)view.findViewById(R.id.button3)).setVisibility(View.GONE);
        ((Button)view.findViewById(R.id.button4)).setVisibility(View.GONE);
        return view;
    }

    public static Dialog getStandardDialog()
    {
        Dialog dialog = new Dialog(LWUITActivity.currentActivity, R.style.CustomDialog);
        // A cancelable dialog closes on the back key without running any button listener, so in
        // the GPS dialog the user's GPS option stays as it was.
        dialog.setCancelable(true);
        return dialog;
    }
}

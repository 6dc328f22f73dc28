/*
 * Decides at broadcast time whether to start CoreService. It reads config.json from the app's
 * private file storage, parses it with RealConfigurationParser and checks startOnPowerUp.use on
 * the result. getConfig turns any failure into a null configuration, which onReceive treats as
 * disabled.
 */
package com.milalia.eptt.android.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.milalia.eptt.core.common.Configuration;
import com.milalia.eptt.jcommon.RealConfigurationParser;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;

public class BootReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(final Context context, final Intent intent) {
        Configuration config = getConfig(context);

        if ((config != null) ? config.startOnPowerUp.use : false) {
            Log.i("ESCHAT", "Power on start enabled");
            Intent myintent = new Intent(context, CoreService.class);
            // The two flags are distinct bits, so adding them gives the same value as OR-ing them.
            myintent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK + Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
            context.startService(myintent);
        } else {
            Log.i("ESCHAT", "Power on start disabled");
        }
    }

    private Configuration getConfig(Context context) {
        Configuration config = null;
        try {
            RealConfigurationParser parser = new RealConfigurationParser();

            // openFileInput throws FileNotFoundException when the file is absent, and the catch
            // below turns that into a null result.
            InputStream instream = context.openFileInput("config.json");

            if (instream != null) {
                InputStreamReader inputStreamReader = new InputStreamReader(instream);
                BufferedReader br = new BufferedReader(inputStreamReader);
                String line;
                StringBuilder configString = new StringBuilder();
                // readLine strips line endings and nothing puts them back, so the parser gets the
                // whole file as one joined line.
                while ((line = br.readLine()) != null) {
                    configString.append(line);
                }
                instream.close();
                config = parser.parseConfigurationFile(configString.toString());
            }
        } catch (Exception e) {
            // config could not be read; it stays null
        }
        return config;
    }
}

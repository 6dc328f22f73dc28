/*
 * Wraps a WVA library client for the vehicle gateway whose address comes from the app's config
 * data. The constructor builds the client, sets basic auth and secure HTTP, and requests an
 * EngineSpeed alarm. It then attaches the event-channel listener and connects. Only that listener
 * and setDead move the WVAdead flag, which starts true and turns false only on a connect callback.
 * The other methods send asynchronous requests (subscriptions, HTTP port configuration, odometer
 * fetch, clock set). Their outcomes arrive in callbacks and are only logged, except the odometer
 * value, which is stored on the anchor.
 */
package com.quatelin.mdcclient.avm;

import com.digi.wva.WVA;
import com.digi.wva.async.AlarmType;
import com.digi.wva.async.EventChannelStateListener;
import com.digi.wva.async.VehicleDataResponse;
import com.digi.wva.async.WvaCallback;
import com.quatelin.mdcclient.anchor.MainAnchorPoint;
import com.quatelin.mdcclient.debug.RMLogger;
import com.quatelin.mdcclient.lib.utils.UsefulTools;

import java.io.IOException;

import org.joda.time.DateTime;
import org.json.JSONException;
import org.json.JSONObject;

public class WVAConnector {

	private static final String DEFULT_IP = "203.0.113.10";
	private static final String FAIL_IP = "0.0.0.0";
	
    private String m_wva_ip = null;
    
    private RMLogger m_logger = RMLogger.getInstance();

    private WVA m_wva;
	
    private boolean WVAdead = true;


    public WVAConnector() {
        m_wva_ip = MainAnchorPoint.getAnchor().getConfigData().getWVAIP();
        // An empty or null config value falls back to FAIL_IP, so the client is always built with
        // some address. The equals call is made on the literal, so a null value reaches the second
        // test without throwing.
        if ("".equals(m_wva_ip) || m_wva_ip == null){
            m_wva_ip = FAIL_IP;
        }
        this.m_wva = new WVA(m_wva_ip);

        m_wva.useBasicAuth("admin", "WVA_PASSWORD_PLACEHOLDER")
        .useSecureHttp(true);

        // Requests an ABOVE alarm on EngineSpeed with threshold 1000. A failure only prints the
        // stack trace, so the constructor completes either way.
        m_wva.createVehicleDataAlarm("EngineSpeed", AlarmType.ABOVE, 1000f, 10, new WvaCallback<Void>() {
            public void onResponse(Throwable error, Void response) {
                if (error != null) {
                    error.printStackTrace();
                } else {
                    m_logger.f(this, "Created alarm on EngineSpeed");
                }
            }
        });

        // Runs after the client and alarm request are set up, because setListener ends by
        // connecting the event channel.
        setListener();
    }
	
    public WVA getWVA(){
        return this.m_wva;
    }
    
    private void setListener() {
        m_wva.setEventChannelStateListener(new EventChannelStateListener() {
            public void onFailedConnection(WVA wva, int reconnectionAttempt) {
                m_logger.f(this, "Could not connect to event channel");
                WVAdead = true;
            }

            public void onConnected(WVA wva) {
                m_logger.f(this, "Event channel connected!");
                WVAdead = false;
            }

            public void onRemoteClose(WVA wva, int reconnectionAttempt) {
                m_logger.f(this, "Event channel closed on remote side. Reconnecting...");
                // Only this callback asks for a reconnect, passing a delay of 15000 and the
                // attempt count. The failed-connection and error callbacks just mark the gateway
                // dead.
                reconnectAfter(wva, 15000L, reconnectionAttempt);
                WVAdead = true;
            }

            public void onError(WVA wva, IOException e) {
                m_logger.e(this, "Listener set failed: " + e.toString());
                // Closes the event channel after an I/O error. WVAdead then stays true until
                // onConnected fires again.
                wva.disconnectEventChannel(true);
                WVAdead = true;
            }
        });

        // Connects only after the listener is registered, so the first connect or failure callback
        // already updates WVAdead.
        m_wva.connectEventChannel(5000);
    }

    public void subscribeToEngineSpeed(){
        // Subscribes to EngineSpeed with 15 passed as the interval; the odometer subscription uses
        // 25. The callback reports only whether the subscription request worked.
        m_wva.subscribeToVehicleData("EngineSpeed", 15, new WvaCallback<Void>(){
            public void onResponse(Throwable error, Void response){
                if (error != null)
                    m_logger.e(this, "Subscription failed " + error.toString());
                else {
                    m_logger.f(this, "Subscribed to EngineSpeed");
                }
            }
        });
    }

    public void subscribeToOdometer() {
        m_wva.subscribeToVehicleData("TotalDistance", 25, new WvaCallback<Void>(){
            public void onResponse(Throwable error, Void response){
                if (error != null)
                    m_logger.e(this, "Subscription failed " + error.toString());
                else {
                    m_logger.f(this, "Subscribed to Odometer");
                }
            }
        });
    }

    public void disableHttpClicked(){
        //Disable port 80
        JSONObject config = new JSONObject();
        try {
            config.put("enable", "off");
            config.put("port",80);
        }catch (JSONException e) {
            e.printStackTrace();
            return;
        }
        m_wva.configure("http", config, new WvaCallback<Void>() {
            public void onResponse(Throwable error, Void response) {
                if (error != null) {
                    m_logger.e(this, "failed to configure: " + error.toString());
                } else {
                    m_logger.f(this, "Disabled HTTP server");
                }
            }
        });
    }

    public void enableHttpClicked() {
        // Enable http on port 80.
        JSONObject config = new JSONObject();
        try {
            // Same request as disableHttpClicked but with enable set to on. Here a JSON error is
            // also written to the logger before returning.
            config.put("enable", "on");
            config.put("port", 80);
        } catch (JSONException e) {
            e.printStackTrace();
            m_logger.e(this, "Error while setting port: " + UsefulTools.getExceptionStackTrace(e));
            return;
        }
        m_wva.configure("http", config, new WvaCallback<Void>() {
            public void onResponse(Throwable error, Void response) {
                if (error != null) {
                    error.printStackTrace();
                } else {
                    m_logger.f(this, "Enabled HTTP server");
                }
            }
        });
    }

    private void dataButtonClicked() {
        m_wva.fetchVehicleData("EngineSpeed",new WvaCallback<VehicleDataResponse>() {
            public void onResponse(Throwable error, VehicleDataResponse response) {
                if (error != null) {
                    m_logger.e(this, "Error while obtaining engine speed: " + error.toString());
                } else {
                    double engineSpeed = response.getValue();
                    String stringValue = Double.toString(engineSpeed);
                }
            }
        });
    }

    private void fetchOdometer(){
        m_wva.fetchVehicleData("TotalDistance", new WvaCallback<VehicleDataResponse>() {
            public void onResponse(Throwable error, VehicleDataResponse response){
                if (error != null ){
                    error.printStackTrace();
                }else{
                    // The double from getValue is boxed and stored on the anchor, so later readers
                    // see the latest fetched odometer. On error the stored value is left
                    // untouched.
                    Double odometer = response.getValue();
                    MainAnchorPoint.getAnchor().setOdometer(odometer);
                    RMLogger.getInstance().f(this,"fetchOdometer returned "+ odometer);
                }
            }
        });
    }

    private void timeButtonClicked() {
        // Pushes the device's current local time to the gateway. The DateTime passed back is
        // ignored and errors are only printed.
        DateTime currentTime = new DateTime();
        m_wva.setTime(currentTime, new WvaCallback<DateTime>() {
            public void onResponse(Throwable error, DateTime dateTime) {
                if (error != null) {
                    error.printStackTrace();
                }
            }
        });
    }

    public void removeDataListener() {
        // unsubscribe listener
        m_wva.removeVehicleDataListener("TotalDistance");

    }

    public void setDead(boolean isDead){
        // Lets callers override the flag; the next event-channel callback can overwrite it again.
        this.WVAdead = isDead;
    }

    public boolean isWVAdead(){
        return this.WVAdead;
    }
	
}

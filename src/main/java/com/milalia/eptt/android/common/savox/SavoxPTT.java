/*
 * Bridges a Bluetooth Savox push-to-talk button to a GenericPttButton.Listener. start creates a
 * SavoxPTTService with this object's handler; the service posts device-name and read-data messages
 * back. The handler turns byte 5 of each read into buttonPress or buttonRelease. setContext must
 * come before start, otherwise start only logs an error.
 */
package com.milalia.eptt.android.common.savox;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.milalia.eptt.android.common.GenericBluetoothButton;
import com.milalia.eptt.android.common.GenericPttButton;
import com.milalia.eptt.jcommon.Debugger;

public class SavoxPTT implements GenericBluetoothButton {

    private static final String TAG = "SPTT";
    /**
     * This is filled from MESSAGE_DEVICE_NAME and used only for logging.
     */
    private String mConnectedDeviceName = null;

    // Message types sent from the SavoxPTTService Handler
    public static final int MESSAGE_DEVICE_NAME = 2;
    /**
     * These codes must match the what values that SavoxPTTService posts to the handler.
     */
    public static final int MESSAGE_READ = 1;

    // Key names received from the SavoxPTTService Handler
    
    public static final String MESSAGE_DATA = "mesg_data"; 

    /**
     * This is the bundle key under which SavoxPTTService puts the connected device's name.
     */
    public static final String DEVICE_NAME = "device_name";
    public static final String TOAST = "toast";
    
    private SavoxPTTService mPTTService = null;
    /**
     * The no-argument Handler constructor binds to the Looper of the thread that constructs
     * SavoxPTT, so listener calls run on that thread.
     */
    private final SavoxPttHandler mHandler = new SavoxPttHandler(this);
    private Context context = null;
    private GenericPttButton.Listener listener = null;
    /**
     * A null adapter means no Bluetooth. start still creates the service but never starts it.
     */
    private BluetoothAdapter mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
    
    private static final class SavoxPttHandler extends Handler {
        private SavoxPTT savoxPtt;
        
        public SavoxPttHandler(SavoxPTT savoxPtt) {
            this.savoxPtt = savoxPtt;
        }
        
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
            case SavoxPTT.MESSAGE_READ:
                byte[] buffer = msg.getData().getByteArray(SavoxPTT.MESSAGE_DATA);
                // [5] = 80 or 82 for Pushed or Released
                Boolean pushed = savoxPtt.getSavoxPTT(buffer);
                Debugger.i(TAG, "PTT button pressed=" + pushed);
                
                if (savoxPtt.listener != null) {
                    // Any read whose byte 5 is not 0x50 unboxes to false and is reported as a
                    // release.
                    if (pushed) {
                        savoxPtt.listener.buttonPress();
                    } else {
                        savoxPtt.listener.buttonRelease();
                    }
                }
                
                break;
            // The literal key matches DEVICE_NAME, which SavoxPTTService uses when it posts the
            // name.
            case SavoxPTT.MESSAGE_DEVICE_NAME:
                // save the connected device's name
                savoxPtt.mConnectedDeviceName = msg.getData().getString("device_name");
                Debugger.i(TAG, "Connected to " + savoxPtt.mConnectedDeviceName);
                break;
            }
        }
    }
    
    public SavoxPTT() {
        if (mBluetoothAdapter == null) {
            Debugger.e(TAG, "Bluetooth is not available");
        } 
    }
    
    @Override
    public void setContext(Context context) {
        this.context = context;
    }
    
    @Override
    public void registerListener(GenericPttButton.Listener listener) {
        this.listener = listener;
    }

    @Override
    public void start(String mac) {
        if (context == null) {
            Debugger.e(TAG, "No context!");
            return;
        }
        
        if (mPTTService == null) {
            Debugger.i(TAG, "Create Savox PTT service");
            // The service is created once and reused, so start after stop restarts the same
            // instance with the given address.
            mPTTService = new SavoxPTTService(context, mHandler);
        }
        
        if (mPTTService != null && mBluetoothAdapter != null) {
            mPTTService.start(mac);
        }
    }
    
    @Override
    public void stop() {
        if (mPTTService != null) {
            Debugger.i(TAG, "Stop Savox PTT Service");
            // Stopping leaves mPTTService set for a later start.
            mPTTService.stop();
        }
    }

    @Override
    public boolean isDeviceSupported(String device) {
        // The check is case-sensitive; a null name is rejected.
        return device != null && device.startsWith("Savox");
    }

    @Override
    public boolean debounceEvents() {
        return false;
    }

    /**
     * SavoxPTTService only posts reads of at least six bytes, so index 5 exists. Only 0x50 yields
     * true; 0x52 and every other value yield false.
     */
    private Boolean getSavoxPTT(byte[] buffer) {
        Boolean pressed = false;
        
        if (buffer[5] == 0x50) { // 'P'
            pressed = true;
        } else if (buffer[5] == 0x52) { // 'R'
            pressed = false;
        }
        return pressed;
    }
}

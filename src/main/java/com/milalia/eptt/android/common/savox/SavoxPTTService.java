package com.milalia.eptt.android.common.savox;

import android.annotation.TargetApi;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.milalia.eptt.jcommon.Debugger;

import java.io.IOException;
import java.io.InputStream;
import java.util.UUID;

/**
 * Maintains the Bluetooth connection to a Savox PTT button and forwards
 * the data read from it to a handler.
 */
@SuppressWarnings("null")
@TargetApi(Build.VERSION_CODES.GINGERBREAD_MR1)
public class SavoxPTTService {
    private static final String TAG = "SPTTServ";

    // Well known SPP UUID
    private static final UUID MY_UUID_INSECURE = UUID.fromString("00001101-0000-1000-8000-00805f9b34fb");

    /** State machine:
     * 
     * DISABLED <=> CONNECTING <=> CONNECTED <=> DISABLED 
     */
    private static enum State {DISABLED, CONNECTING, CONNECTED};
    private BaseState currentState;
    
    private final Handler mHandler; // Handler receiving connection events and data

    private BluetoothAdapter mAdapter; // Local Bluetooth adapter
    private ConnectingThread mConnectingThread; // Thread for acquiring the connection
    private ConnectedThread mConnectedThread; // Thread for the established connection

    private String address = null;
    private String name = "Unknown";

    private DisabledState disabledState = new DisabledState();
    private ConnectingState connectingState = new ConnectingState();
    private ConnectedState connectedState = new ConnectedState();

    // Maximum spin count while trying to get a connection
    private static final int SPIN_COUNT_MAX = 10;

    /**
     * Base state class
     */
    private abstract class BaseState {
        public void start() {}
        public void stop() { setState(State.DISABLED); }
        public void connectionLost() {}
        public void connectionFailed() {}
        public void connected(BluetoothSocket socket) {}
        public abstract State getState();
    }
    
    private final class DisabledState extends BaseState {
        @Override
        public void start() {
            setState(State.CONNECTING);
            mConnectingThread = new ConnectingThread();
            mConnectingThread.start();
        }

        @Override
        public State getState() {
            return State.DISABLED;
        }
    }
    
    private final class ConnectingState extends BaseState {

        private int spinCount;
        
        @Override
        public State getState() {
            return State.CONNECTING;
        }
        
        public ConnectingState() {
            spinCount = 0;
        }
        
        public void resetSpinCount() {
            spinCount = 0;
        }
        
        @Override
        public void connected(BluetoothSocket socket) {
            Debugger.i(TAG, "connected to " + name + " (" + address + ")");
            
            spinCount = 0;
            // Forget the thread that completed the connection
            mConnectingThread = null;
            
            setState(State.CONNECTED);
            
            mConnectedThread = new ConnectedThread(socket);
            mConnectedThread.start();
            
            // Send the name of the connected device back to the handler
            Message msg = mHandler.obtainMessage(SavoxPTT.MESSAGE_DEVICE_NAME);
            Bundle bundle = new Bundle();
            bundle.putString(SavoxPTT.DEVICE_NAME, name);
            msg.setData(bundle);
            mHandler.sendMessage(msg);
        }
        
        @Override
        public void connectionFailed() {
            spinCount++;
            
            Debugger.e(TAG, "Failed to connect to " + name + ". Spin=" + spinCount);
            
            if (spinCount < SPIN_COUNT_MAX) {
                try {
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                    // no-op
                }
                // retry only if no other state was entered meanwhile
                if (currentState.getState() == State.CONNECTING) {
                    mConnectingThread = new ConnectingThread();
                    mConnectingThread.start();
                }
            } else {
                Debugger.e(TAG, "Giving up connecting");
                mConnectingThread = null;
                setState(State.DISABLED);
            }
        }
    }
    
    private final class ConnectedState extends BaseState {
        @Override
        public State getState() {
            return State.CONNECTED;
        }
        
        @Override
        public void connectionLost() {

            // Connection was lost. retry
            Debugger.e(TAG, "Connection lost to " + name + ". Try again.");
            
            mConnectedThread = null;
            
            setState(State.CONNECTING);
            try {
                Thread.sleep(1000);
            } catch (InterruptedException e) {
                // no-op
            }
            if (currentState.getState() == State.CONNECTING) {
                mConnectingThread = new ConnectingThread();
                mConnectingThread.start();
            }
        }
    }
    
    /**
     * Constructor for ptt service callback handler
     * @param context Android Context object
     * @param handler Handler that will receive PTT callbacks
     */
    public SavoxPTTService(Context context, Handler handler) {
        currentState = disabledState;
        mAdapter = BluetoothAdapter.getDefaultAdapter();

        mHandler = handler;
    }
    
    /**
     * Start connecting to the PTT button. The handler will be notified via messages.
     * @param mac Address of PTT button to connect to.
     */
    public void start(String mac) {
        this.address = mac;
        
        currentState.start();
    }
    
    /**
     * Disconnect
     */
    public void stop() {
        currentState.stop();
    }

    /**
     * Change the current state and shutdown and start threads as needed
     * @param newState
     */
    private synchronized void setState(State newState) {

        switch (currentState.getState()) {
        case DISABLED:
            connectingState.resetSpinCount();
            break;
        case CONNECTING:
            if (mConnectingThread != null) {
                mConnectingThread.cancel();
                mConnectingThread = null;
            }
            break;
        case CONNECTED:
            if (mConnectedThread != null) {
                mConnectedThread.cancel();
                mConnectedThread = null;
            }
            break;
        }
        
        switch (newState) {
        case DISABLED:
            currentState = disabledState;
            break;
        case CONNECTING:
            currentState = connectingState;
            break;
        case CONNECTED:
            currentState = connectedState;
            break;
        }
    }
    
    private class ConnectingThread extends Thread {
        @SuppressWarnings("hiding") 
        private BluetoothSocket mmSocket = null;
        
        @Override
        public void run() {
            
            Debugger.i(TAG, "connecting start");
            
            setName("SavoxConnectThread");
            
            try {
                mAdapter.cancelDiscovery();
                
                BluetoothDevice device = mAdapter.getRemoteDevice(address);
                name = device.getName();
                
                // Get a BluetoothSocket for a connection with the given BluetoothDevice
                mmSocket = device.createInsecureRfcommSocketToServiceRecord(MY_UUID_INSECURE);
                
                // This is a blocking call and will only return on a successful connection or an exception
                mmSocket.connect();
                
            } catch (Exception e) {
                Debugger.e(TAG, "Failed to connect to Savox");
                Debugger.exception(e);
                
                try {
                    mmSocket.close();
                } catch (Exception e2) {
                    // no-op
                }
                currentState.connectionFailed();
                return;
            }
            
            // Hand the connected socket to the current state
            currentState.connected(mmSocket);
        }
        
        public void cancel() {
            try {
                mmSocket.close();
            } catch (Exception e) {
                // no-op
            }
        }
    }
    
    /**
     * This thread runs during a connection with a remote device. It handles all incoming data.
     */
    private class ConnectedThread extends Thread {
        private BluetoothSocket mmSocket = null;
        private InputStream mmInStream = null;
        private volatile boolean mmCanceled = false;

        public ConnectedThread(BluetoothSocket socket) {
            mmSocket = socket;
        }
        
        @Override
        public void run() {
            byte[] buffer = new byte[1024];
            
            try {
                mmInStream = mmSocket.getInputStream();
            } catch (Exception e) {
                Debugger.e(TAG, "Failed to get socket input stream for Savox");
                Debugger.exception(e);
                currentState.connectionLost();
                return;
            }
            
            Debugger.i(TAG, "start connected run loop");
            
            while (true) {
                try {
                    // Read from the InputStream
                    buffer = new byte[1024];
                    // A read too short to hold the button byte ([5]) is not reported
                    if (mmInStream.read(buffer) < 6) {
                        continue;
                    }
                    
                    // Send the obtained bytes back to the handler
                    Message msg = mHandler.obtainMessage(SavoxPTT.MESSAGE_READ);
                    Bundle bundle = new Bundle();
                    bundle.putByteArray(SavoxPTT.MESSAGE_DATA, buffer);
                    msg.setData(bundle);
                    mHandler.sendMessage(msg);
                    
                } catch (IOException e) {
                    Debugger.exception(e);
                    try {
                        mmInStream.close();
                    } catch (Exception e2) {
                        // no-op
                    }
                    
                    try {
                        mmSocket.close();
                    } catch (Exception e2) {
                        // no-op
                    }
    
                    // Reattempt connection, PTT hardware removed from connection or failed.
                    if (!mmCanceled) currentState.connectionLost();
                    break;
                }
            }
        }
        
        public void cancel() {
            mmCanceled = true;
            try {
                mmInStream.close();
            } catch (Exception e) {
                // no-op
            }
            
            try {
                mmSocket.close();
            } catch (Exception e) {
                // no-op
            }
        }

    }

}

/*
 * Tracks whether a Bluetooth headset is connected and routes call audio to it over SCO. init gets
 * the AudioManager and default adapter and asks for the headset profile proxy, which arrives later
 * in onServiceConnected. It also registers this receiver for SCO, ACL and headset broadcasts and
 * scans for a connected headset. bluetoothAvailable records whether a connected audio headset was
 * found, and bluetoothReady whether SCO audio was reported connected. setupAudio and cleanup
 * bracket a call by switching the audio mode and starting or stopping SCO. A usage timer reports a
 * headset that does not become ready in time.
 */
package com.milalia.eptt.android.common;

import android.annotation.TargetApi;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothClass;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothHeadset;
import android.bluetooth.BluetoothProfile;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.os.Build;

import com.milalia.eptt.core.platform.Util;
import com.milalia.eptt.jcommon.Debugger;

import java.util.List;
import java.util.Set;

@TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
public class Bluetooth extends BroadcastReceiver implements BluetoothProfile.ServiceListener {
  private static final String TAG = "BT";
  
  /**
   * Delay handed to util.scheduleTimer when the usage timer is started.
   */
  public static final int BTU_TIMEOUT = 1000;
  
  /**
   * Values stored in btuState; startBluetoothUsageTimer sets the value passed in,
   * stopBluetoothUsageTimer resets it to idle.
   */
  public static final int BTU_STATE_IDLE        = 0;
  public static final int BTU_STATE_CALL_START  = 1;
  public static final int BTU_STATE_START_PLAYER= 2;
  
  private Context ctx;
  private AudioManager audioManager = null;
  private BluetoothAdapter adapter = null;
  private BluetoothHeadset bluetoothHeadset = null;
  private boolean bluetoothAvailable = false; //available for use - could be connected
  private boolean bluetoothReady = false; //device active and ready to stream
  
  private Util util;
  private Util.Timer btuTimer;
  
  public interface Listener {
    public void audioConnected();
    public void audioDisconnected(boolean force);
    public void deviceConnected(String addr, String name);
    public void deviceDisconnected(String addr);
    public void deviceNotReady(int state);    
  }
  private Listener listener = null;
  
  /**
   * -1 means no saved mode; setupAudio saves the mode once and cleanup restores it and resets to
   * -1.
   */
  private int oldMode = -1;
  private int btuState = BTU_STATE_IDLE;
  
  public Bluetooth(Context ctx, Util util) {
    this.ctx = ctx;
    this.util = util;
  }
  
  public void init() {
    audioManager = (AudioManager) ctx.getSystemService(Context.AUDIO_SERVICE);
    
    adapter = BluetoothAdapter.getDefaultAdapter();
    if (adapter != null) {
      Debugger.i(TAG, "BluetoothAdapter state: " + adapter.getProfileConnectionState(BluetoothProfile.HEADSET));
      // The proxy comes back later through onServiceConnected. Until then
      // scanForConnectedBluetoothHeadset returns false, so the scan at the end of init can report
      // unavailable.
      adapter.getProfileProxy(ctx, this, BluetoothProfile.HEADSET);
    }
    
    try {
      // Every filter is registered on this same receiver, so the single unregisterReceiver in quit
      // removes them all.
      ctx.registerReceiver(this, new IntentFilter(AudioManager.ACTION_SCO_AUDIO_STATE_UPDATED));
      ctx.registerReceiver(this, new IntentFilter(android.bluetooth.BluetoothDevice.ACTION_ACL_CONNECTED));
      ctx.registerReceiver(this, new IntentFilter(android.bluetooth.BluetoothDevice.ACTION_ACL_DISCONNECTED));
      ctx.registerReceiver(this, new IntentFilter(BluetoothHeadset.ACTION_AUDIO_STATE_CHANGED));
      ctx.registerReceiver(this, new IntentFilter(BluetoothHeadset.ACTION_CONNECTION_STATE_CHANGED));
    }
    catch(Exception ex) { ex.printStackTrace(); }
    
    scanBluetooth();
  }
  
  public boolean scanBluetooth() {
    Debugger.i(TAG, "scanBluetooth");
    scanForPairedBluetoothHeadsets();
    bluetoothAvailable = scanForConnectedBluetoothHeadset(true);
    return bluetoothAvailable;
  }
  
  public void setListener(Listener listener) {
    this.listener = listener;
  }
  
  /**
   * Cancels the timer, restores the mode and stops SCO, then unregisters and releases the proxy
   * before clearing both flags.
   */
  public void quit() {
    Debugger.i(TAG, "quit");
    stopBluetoothUsageTimer();
    cleanup(false);
    
    /* Unregister for broadcast events */
    try {
      ctx.unregisterReceiver(this);
    } catch (Exception ex) {
      ex.printStackTrace();
    }
    
    if ((adapter != null) && (bluetoothHeadset != null)) {
      adapter.closeProfileProxy(BluetoothHeadset.HEADSET, bluetoothHeadset);
    }

    bluetoothHeadset = null;
    bluetoothAvailable = false;
    bluetoothReady = false;
  }
  
  public boolean isAvailable() {
    return bluetoothAvailable;
  }
  
  public boolean isReady() {
    /* 
     * Ready only while SCO audio is on and the SCO connection has been reported.
     */
    if ((audioManager.isBluetoothScoOn()) && (bluetoothReady)) {
      return true;
    }
    else return false;
  }
  
  public void setupAudio()
  {
    // Saving only once keeps a repeated call from replacing the original mode with MODE_IN_CALL.
    if (oldMode == -1) {
      oldMode = audioManager.getMode();
    }
    Debugger.i(TAG, "setupAudio: available=" + bluetoothAvailable + 
        ", ready=" + bluetoothReady +
        ", isBluetoothScoOn=" + audioManager.isBluetoothScoOn()); 
    // Nothing is done when SCO is already on and its connection was reported.
    if (!(bluetoothReady) || !(audioManager.isBluetoothScoOn()))
    {
      // Discovery is stopped before SCO is requested because an active device scan slows down new
      // Bluetooth connections.
      adapter.cancelDiscovery();  
      audioManager.setMode(AudioManager.MODE_IN_CALL);
      if (audioManager.isBluetoothScoOn() == false) {
        Debugger.w(TAG, "Bluetooth SCO off");
      }
      IntentFilter sco = new IntentFilter(AudioManager.ACTION_SCO_AUDIO_STATE_UPDATED);
      // Passing a null receiver returns the last sticky SCO broadcast, or null. If SCO is already
      // connected, bluetoothReady is set and audioConnected fires before startBluetoothSco is
      // called.
      onActionScoAudioStateUpdated(ctx.registerReceiver(null, sco)); /* correctly check for a sticky broadcast */
      audioManager.startBluetoothSco();
    }
  }
  
  /**
   * force is only logged; SCO is stopped every time, even if setupAudio never started it.
   */
  public void cleanup(boolean force) {
    Debugger.i(TAG, "cleanup: " + force + ", " + oldMode);
    try {
      if (oldMode != -1) {
        audioManager.setMode(oldMode);
        oldMode = -1;
      }
      
      audioManager.stopBluetoothSco();
    }
    catch(Exception ex)
    {
      ex.printStackTrace();
    }
  }
  
  /* Bluetooth device interface */
  @Override
  public void onServiceConnected(int profile, BluetoothProfile proxy) {
    if (profile == BluetoothProfile.HEADSET) {
      // A repeated connection replaces the proxy, so the old one is closed first.
      if ((adapter != null) && (bluetoothHeadset != null)) {
        Debugger.w(TAG, "Release old headset proxy");
        adapter.closeProfileProxy(BluetoothProfile.HEADSET, (BluetoothProfile) bluetoothHeadset);
      }
      
      bluetoothHeadset = (BluetoothHeadset) proxy;
      // A new proxy says nothing about SCO, so readiness must be reported again by a SCO
      // broadcast.
      bluetoothReady = false;
      bluetoothAvailable = scanForConnectedBluetoothHeadset(true);
      Debugger.i(TAG, "onServiceConnected: " + bluetoothAvailable);
    }
  }
  
  @Override
  public void onServiceDisconnected(int profile) {
    if (profile == BluetoothProfile.HEADSET) {
      Debugger.i(TAG, "onServiceDisconnected");

      if ((adapter != null) && (bluetoothHeadset != null)) {
        Debugger.w(TAG, "Release headset proxy");
        adapter.closeProfileProxy(BluetoothProfile.HEADSET, (BluetoothProfile) bluetoothHeadset);
      }
      
      bluetoothHeadset = null;
      bluetoothAvailable = false;
      bluetoothReady = false;
      
      if (adapter != null) {
        // Requests the proxy again so onServiceConnected restores it when the headset service
        // returns.
        adapter.getProfileProxy(ctx, this, BluetoothProfile.HEADSET);
      }
    }
  }
  
  @Override
  public void onReceive(Context context, Intent intent) {
    String action = intent.getAction();
    Debugger.i(TAG, "onReceive action=" + action);

    if (AudioManager.ACTION_SCO_AUDIO_STATE_UPDATED.equals(action)) {
       onActionScoAudioStateUpdated(intent);
    } else if (BluetoothHeadset.ACTION_AUDIO_STATE_CHANGED.equals(action)) {
      // Audio state changes are only logged; SCO readiness comes from
      // ACTION_SCO_AUDIO_STATE_UPDATED instead.
      BluetoothDevice device = intent.getParcelableExtra(android.bluetooth.BluetoothDevice.EXTRA_DEVICE);
      int newState = intent.getIntExtra(BluetoothProfile.EXTRA_STATE, -1);
      int prevState = intent.getIntExtra(BluetoothProfile.EXTRA_PREVIOUS_STATE, -1);
      Debugger.i(TAG, "Audio state change for " + device.getName() + ": " + prevState + " -> " + newState);
    } else if (BluetoothHeadset.ACTION_CONNECTION_STATE_CHANGED.equals(action)) {
      BluetoothDevice device = intent.getParcelableExtra(android.bluetooth.BluetoothDevice.EXTRA_DEVICE);
      int newState = intent.getIntExtra(BluetoothProfile.EXTRA_STATE, -1);
      int prevState = intent.getIntExtra(BluetoothProfile.EXTRA_PREVIOUS_STATE, -1);
      Debugger.i(TAG, "Connection state change for " + device.getName() + ": " + prevState + " -> " + newState);

       if (newState == BluetoothProfile.STATE_CONNECTED) {
         Debugger.i(TAG, "bluetooth connect: " + String.valueOf(device.getName()));

         if ((bluetoothHeadset == null) && (adapter != null)) {
           Debugger.w(TAG, "bluetoothHeadset is null. Try to re get it");
           adapter.getProfileProxy(ctx, this, BluetoothProfile.HEADSET);
         }

         // Only devices that advertise the audio service set the flag and reach the listener;
         // other devices that connect are ignored.
         if (device.getBluetoothClass().hasService(BluetoothClass.Service.AUDIO)) {
           bluetoothAvailable = true;
           if (listener != null) {
            listener.deviceConnected(device.getAddress(), device.getName());
           }
         }
      } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
        // Rescans without notifying, so a headset that is still connected keeps the flag true but
        // is not announced again.
        bluetoothAvailable = scanForConnectedBluetoothHeadset(false);
        if (device.getBluetoothClass().hasService(BluetoothClass.Service.AUDIO)) {
          if (listener != null) {
            listener.deviceDisconnected(device.getAddress());
          }
        }
      }
    } else if (BluetoothDevice.ACTION_ACL_CONNECTED.equals(action)) {
      Debugger.i(TAG, "bluetooth acl connect: " + String.valueOf(((BluetoothDevice) intent.getParcelableExtra(android.bluetooth.BluetoothDevice.EXTRA_DEVICE)).getName()));
    } else if (BluetoothDevice.ACTION_ACL_DISCONNECTED.equals(action)) {
      Debugger.i(TAG, "bluetooth acl disconnect: " + String.valueOf(((BluetoothDevice) intent.getParcelableExtra(android.bluetooth.BluetoothDevice.EXTRA_DEVICE)).getName()));
    }
  }

  private void scanForPairedBluetoothHeadsets() {
    if (adapter != null) {
      Set<BluetoothDevice> devices = adapter.getBondedDevices();

      if (devices != null) {
        for (BluetoothDevice device : devices) {
          Debugger.i(TAG, "scanForPairedBluetoothHeadsets: " + device.getName() + ": " + device.getBluetoothClass().hasService(BluetoothClass.Service.AUDIO));
        }
      }
    }
  }
  
  /**
   * Returns true at the first connected device, and notifies the listener about that device only.
   * With two connected headsets, only the first is reported. Without a proxy it returns false.
   */
  private boolean scanForConnectedBluetoothHeadset(boolean notify) {
    if (bluetoothHeadset != null) {
      List<BluetoothDevice> devices = bluetoothHeadset.getConnectedDevices();
      for (BluetoothDevice device : devices) {
        Debugger.i(TAG, "scanForConnectedBluetoothHeadset: " + device.getName());
        if (notify) {
          if (listener != null) {
            listener.deviceConnected(device.getAddress(), device.getName());
          }
        }
        return true; // favor the first device
      }
    } else {
      Debugger.i(TAG, "bluetoothHeadset is null");
    }
    
    return false;
  }
  
  public void startBluetoothUsageTimer(int state) {
    btuState = state;
    Debugger.i(TAG, "startBluetoothUsageTimer: " + btuState + ", " + btuTimer);
    // Only one timer runs at a time; a call while one is pending only updates btuState. btuTimer
    // stays set after expiry, so a new timer is scheduled only after stopBluetoothUsageTimer
    // clears it.
    if (btuTimer == null) {
      //start btu timer
      btuTimer = new Util.Timer() {
        @Override
        public void expired() {
          // On expiry the headset is marked unavailable and BTU_STATE_CALL_START is reported
          // whatever state was passed in. With no listener, the flag is left as it was.
          if (listener != null) {
            bluetoothAvailable = false;
            listener.deviceNotReady(BTU_STATE_CALL_START);
          }
        }
      };
      util.scheduleTimer(btuTimer, BTU_TIMEOUT);
    }
  }
  
  public void stopBluetoothUsageTimer() {
    Debugger.i(TAG, "stopBluetoothUsageTimer: " + btuState + ", " + btuTimer);
    btuState = BTU_STATE_IDLE;
    if (btuTimer != null) {
      util.cancelTimer(btuTimer);
      btuTimer = null;
    }
  }
  
  /**
   * Called both by onReceive and by setupAudio with the sticky broadcast, which may be null. Only
   * the connected and disconnected states act; other SCO states are only logged.
   */
  public void onActionScoAudioStateUpdated(Intent intent) {
    if (intent != null) {
      String action = intent.getAction();
      Debugger.i(TAG, "SCO action=" + action);
      if (AudioManager.ACTION_SCO_AUDIO_STATE_UPDATED.equals(action))    {
        int newState = intent.getIntExtra(AudioManager.EXTRA_SCO_AUDIO_STATE, -1);
        Debugger.i(TAG, "SCO Audio SCO state updated: " + intent.getIntExtra(AudioManager.EXTRA_SCO_AUDIO_PREVIOUS_STATE, -1) + " -> " + newState);

        if (newState == AudioManager.SCO_AUDIO_STATE_CONNECTED) {
          Debugger.i(TAG, "SCO bluetooth audio sco connected: " + audioManager.isBluetoothScoOn());
          bluetoothReady = true;
          if (listener != null) {
            listener.audioConnected();
          }
        } else if (newState == AudioManager.SCO_AUDIO_STATE_DISCONNECTED) {
          Debugger.i(TAG, "SCO bluetooth audio sco disconnected");
          bluetoothReady = false;
          // When SCO drops, availability is rechecked against the connected headsets without
          // announcing them again, then the listener gets audioDisconnected(true).
          bluetoothAvailable = scanForConnectedBluetoothHeadset(false);
          if (listener != null) {
            listener.audioDisconnected(true);
          }
        }
      }//if
    }//if
  }
}

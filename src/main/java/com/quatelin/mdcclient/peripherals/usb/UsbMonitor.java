/*
 * Watches USB attach, detach and permission broadcasts and connects cameras, meaning devices of
 * class MISC with subclass 2, to the QR scanner. A lazily created singleton registers one receiver
 * on the current activity. Callers use requestPermissionAndOpen, which connects at once if
 * permission is held and otherwise waits for the permission broadcast. onConnect opens the device
 * and, for a camera, asks QRScanViewHandler to add a camera surface; detaching a camera removes
 * the views again.
 */
package com.quatelin.mdcclient.peripherals.usb;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbManager;
import android.util.Log;
import android.widget.Toast;

import com.quatelin.mdcclient.peripherals.qrcodereader.QRScanViewHandler;
import com.sun.lwuit.impl.android.LWUITActivity;

import java.util.ArrayList;
import java.util.HashMap;

public class UsbMonitor
{
	/**
	 * Created on the first getInstance call and kept in this static field afterwards.
	 */
	private static UsbMonitor INSTANCE;
	
	private Activity mActivity;
	private UsbManager mUsbManager;
	private PendingIntent mPermissionIntent;
    private UsbDeviceConnection mConnection;
    private ExternalCameraSurface mExternalCameraSurface;

    public final Object lock = new Object();
    /**
     * The instance hash code makes this action name distinct per instance, so the permission
     * branch matches only broadcasts from the PendingIntent built here.
     */
    private final String ACTION_USB_PERMISSION = "com.quatelin.USB_PERMISSION." + hashCode();

	private UsbMonitor()
	{
		Log.e("UsbMonitor", "created instance");
		// This activity must already be set: it is dereferenced at once to get the USB service and
		// register the receiver.
		mActivity = LWUITActivity.currentActivity;
		mUsbManager = (UsbManager) mActivity.getSystemService(Context.USB_SERVICE);
		// ACTION_USB_PERMISSION and mUsbReceiver are field initializers and run before this body,
		// so both are ready here.
		mPermissionIntent = PendingIntent.getBroadcast(mActivity, 0, new Intent(ACTION_USB_PERMISSION), 0);
	    IntentFilter filter = new IntentFilter(ACTION_USB_PERMISSION);
	    filter.addAction(UsbManager.ACTION_USB_DEVICE_ATTACHED);
	    filter.addAction(UsbManager.ACTION_USB_DEVICE_DETACHED);
	    mActivity.registerReceiver(mUsbReceiver, filter);
	    
	    HashMap<String, UsbDevice> deviceList = mUsbManager.getDeviceList();
	    for(String s : deviceList.keySet())
	    {
	    	Log.e("QRScanViewHandler", "String: " + s + " device vendor id " + deviceList.get(s).getVendorId());
	    }
	    
	}
	
	public static UsbMonitor getInstance()
	{
		if(INSTANCE == null)
		{
			INSTANCE = new UsbMonitor();
		}
		return INSTANCE;
	}
	
	private final BroadcastReceiver mUsbReceiver = new BroadcastReceiver() 
	{
	    @Override 
	    public void onReceive(Context context, Intent intent) 
	    {
	        String action = intent.getAction();
	        Log.e("QRScanViewHandler", "Intent Action: " + action);
	        if (ACTION_USB_PERMISSION.equals(action))
	        {
	            UsbDevice device = (UsbDevice)intent.getParcelableExtra(UsbManager.EXTRA_DEVICE);
	            // A denial, or a missing flag that defaults to false, goes to onCancel, which does
	            // nothing.
	            if (intent.getBooleanExtra(UsbManager.EXTRA_PERMISSION_GRANTED, false)) 
	            {
	                if(device != null)
	                {
	                    //set up device communication
	                    onConnect(device);
	                }
	            }
	            else
	            {
	            	onCancel(device);
	            }
	        } 
	        else if(UsbManager.ACTION_USB_DEVICE_ATTACHED.equals(action))
	        {
	        	UsbDevice device = (UsbDevice)intent.getParcelableExtra(UsbManager.EXTRA_DEVICE);
	            // Attaching only shows a toast; opening the device still needs
	            // requestPermissionAndOpen.
	            onAttach(device);
	        }
	        else if(UsbManager.ACTION_USB_DEVICE_DETACHED.equals(action))
	        {
	            UsbDevice device = (UsbDevice)intent.getParcelableExtra(UsbManager.EXTRA_DEVICE);
	            if(device != null)
	            {
	                //clean up after the detached device
	                onDettach(device);
	            }
	        }
	    }
	};

	public synchronized boolean requestPermissionAndOpen(UsbDevice device)
	{
		// Returns true after connecting at once when no permission request can or need be made;
		// otherwise returns false, and the later permission broadcast calls onConnect.
		if(mPermissionIntent == null || device == null
	            || mUsbManager.hasPermission(device))
		{
			onConnect(device);
			return true;
		}
		mUsbManager.requestPermission(device, mPermissionIntent);
		return false;
	}
	
	public ArrayList<UsbDevice> getUVCDevices()
	{
		HashMap<String, UsbDevice> deviceList = mUsbManager.getDeviceList();
		ArrayList<UsbDevice> uvcDevices = new ArrayList<UsbDevice>();
		for(String s : deviceList.keySet())
		{
			if(deviceList.get(s) instanceof UsbDevice)
			{
				UsbDevice myDevice = deviceList.get(s);
		    	// Class MISC with subclass 2 is the camera test; onConnect and onDettach use the
		    	// same test.
		    	if(myDevice.getDeviceSubclass() == 2 && myDevice.getDeviceClass() == UsbConstants.USB_CLASS_MISC)
		    	{
		    		uvcDevices.add(myDevice);
		    	}
			}
		}
		return uvcDevices;
	}
	
	public void onAttach(UsbDevice device)
	{
		Toast.makeText(mActivity, "USB_DEVICE_ATTACHED", Toast.LENGTH_SHORT).show();
		Log.e("UsbMonitor", "device attached");
	}
	
	public void onCancel(UsbDevice device)
	{
		return;
	}
	
	public void onDisconnect(UsbDevice device)
	{
		return;
	}
	
	public void onConnect(UsbDevice device)
	{
		Log.e("QRScanViewHandler", "device vendor: " + device.getVendorId() + " device product: " + device.getProductId());
		
		// Opened for any device, but only a camera is handed to the scanner; the new connection
		// replaces any earlier one in this field.
		mConnection = mUsbManager.openDevice(device);
		
		if(device.getDeviceSubclass() == 2 && device.getDeviceClass() == UsbConstants.USB_CLASS_MISC)
		{
			QRScanViewHandler.getInstance().addExternalCameraSurface(device, mConnection);
		}
	}
	
	public void onDettach(UsbDevice device)
	{
		Toast.makeText(mActivity, "USB_DEVICE_DETACHED", Toast.LENGTH_SHORT).show();
		// 239 is the value of UsbConstants.USB_CLASS_MISC, so this is the same camera test; views
		// are removed only while a camera surface exists.
		if(device.getDeviceSubclass() == 2 && device.getDeviceClass() == 239
				&& QRScanViewHandler.getInstance().getExternalCameraSurface() != null)
		{
			QRScanViewHandler.getInstance().removeViews();
		}
	}
}

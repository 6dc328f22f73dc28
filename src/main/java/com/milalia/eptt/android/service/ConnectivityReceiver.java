/*
 * Turns connectivity broadcasts into listener callbacks, reporting only transitions. onReceive
 * takes the active network from ConnectivityManager, falling back to the intent's network info,
 * and decides whether the network is up. It then compares type, subtype and local IP address with
 * the values kept from the previous broadcast. It calls networkDown on an up-to-down change,
 * networkUp on down-to-up, and networkChange when type, subtype or IP differ while up.
 * determineState replays the last known up/down state.
 */
package com.milalia.eptt.android.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.milalia.eptt.jcommon.Debugger;

import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Enumeration;

/** Listen for change in network connectivity.  Call the configured method when the
 * network state changes.
 */
public class ConnectivityReceiver extends BroadcastReceiver {

	public interface Listener {
		public void networkDown();
		public void networkUp();
		public void networkChange(int type, int subtype);
	}
	
	private static final String TAG = "CR";
	
	private Listener listener;

	/**
	 * State from the previous broadcast; the -1 and null starting values make the first up
	 * broadcast always count as a change.
	 */
	private int lastType = -1;
	private int lastSubtype = -1;
	private InetAddress lastIp = null;
	/**
	 * Starts true, so the first up broadcast calls networkChange rather than networkUp, and the
	 * first down broadcast calls networkDown.
	 */
	private boolean lastNetworkUp = true;

	public ConnectivityReceiver(Context context) {
	}

	public void setListener(Listener listener) {
		this.listener = listener;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		if (!intent.getAction().equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
			return;
		}

		// The intent's network info is only logged here and used as a fallback below; the active
		// network decides the state.
		NetworkInfo networkInfo = (NetworkInfo) intent.getParcelableExtra(ConnectivityManager.EXTRA_NETWORK_INFO);
		int typeToDisplay = -1;
		String message = null;
		String typeStr = null;
		boolean connected = false;

		if (networkInfo != null) {
			typeToDisplay = networkInfo.getType();
			typeStr = networkInfo
					.getType() == ConnectivityManager.TYPE_MOBILE ? "Mobile" : (networkInfo.getType() == ConnectivityManager.TYPE_WIFI ? "WiFi"
							: "Unknown");
			connected = networkInfo.isConnected();
		} else {
			typeStr = "Unknown";
		}
		Debugger.i(TAG, "ConnectivityReceiver: [" + typeStr + "(" + typeToDisplay + ")], connected:" + connected + ", networkInfo: "
				+ networkInfo);

		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		// Without a ConnectivityManager the intent's network info is used
		NetworkInfo interfaceNet = networkInfo;
		if (cm != null) {
			interfaceNet = cm.getActiveNetworkInfo();
		}
		if (interfaceNet == null) {
			Debugger.i(TAG, "Active network null");
			connected = false;
		} else {
			typeToDisplay = interfaceNet.getType();
			typeStr = (interfaceNet.getType() == ConnectivityManager.TYPE_MOBILE ? "Mobile"
					: (interfaceNet.getType() == ConnectivityManager.TYPE_WIFI ? "WiFi" : "Unknown"));
			connected = interfaceNet.isConnected();
			Debugger.i(TAG, "ActiveNetwork: [" + typeStr + "(" + typeToDisplay + ")], connected:" + connected + ", networkInfo: "
					+ interfaceNet);
		}

		// Up requires both that the broadcast does not flag no connectivity and that the active
		// network is connected.
		boolean networkUp = (!intent.getBooleanExtra(ConnectivityManager.EXTRA_NO_CONNECTIVITY, false) && connected);
		if (networkUp) {
		    // interfaceNet is non-null here, since connected is set true only on the non-null
		    // branch above.
		    int currentType = interfaceNet.getType();
			int currentSubtype = interfaceNet.getSubtype();
			boolean networkChanged = false;
			
			InetAddress currentIp = getLocalIpAddress();
			
			if ((lastType != currentType) || (lastSubtype != currentSubtype)) {
				networkChanged = true;
			}
			if (networkChanged) {
				message = "Network changed: type " + lastType + "->" + currentType + ", subtype " + lastSubtype + "->" + currentSubtype;
				Debugger.i(TAG, message);
			}
			
			lastType = currentType;
			lastSubtype = currentSubtype;
			
			// The IP counts as changed unless both addresses are non-null and equal, so a
			// broadcast with no non-loopback address always reports a change.
			if (!(currentIp != null && lastIp != null && lastIp.equals(currentIp))) {
			    message = "IP Address Change " + lastIp + "->" + currentIp;
                Debugger.i(TAG, message);
				networkChanged = true;
			}
			lastIp = currentIp;
			
			if (!lastNetworkUp) {
				/* Network coming back up */
				lastNetworkUp = true;
				if (listener != null) {
					listener.networkUp();
					// On recovery networkUp comes first, then networkChange if anything differs.
					if (networkChanged) {
						listener.networkChange(lastType, lastSubtype);
					}
				}
			} else if(networkChanged) {
				if (listener != null) {
					listener.networkChange(lastType, lastSubtype);
				}
			}
		} else {
			// Repeated down broadcasts call networkDown only once, until an up broadcast resets
			// the flag.
			if (lastNetworkUp) {
			 	lastNetworkUp = false;
			 	if (listener != null) {
			 		listener.networkDown();
			 	}
			}
		}
	}

    /**
     * Returns the first non-loopback address, IPv4 or IPv6, in interface enumeration order,
     * without checking it against the active network. Returns null when no such address exists or
     * the interfaces cannot be listed.
     */
    public InetAddress getLocalIpAddress() {
        try {
            for (Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces(); en
                .hasMoreElements();) {
                NetworkInterface intf = en.nextElement();
                for (Enumeration<InetAddress> enumIpAddr = intf.getInetAddresses(); enumIpAddr
                    .hasMoreElements();) {
                    InetAddress inetAddress = enumIpAddr.nextElement();
                    if (!inetAddress.isLoopbackAddress()) {
                        return inetAddress;
                    }
                }
            }
        } catch (SocketException e) {
            Debugger.i(TAG, e.toString());
        }
        return null;
    }

    /** Informs the listener of the last known network state. */
    public void determineState() {
        // Before any broadcast this reports networkUp, because lastNetworkUp starts true.
        if (listener != null) {
            if (lastNetworkUp)
                listener.networkUp();
            else
                listener.networkDown();
        }
    }
}

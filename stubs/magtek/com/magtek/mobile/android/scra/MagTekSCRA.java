// Stand-in for the MagTek SCRA SDK: com.magtek.mobile.android.scra.MagTekSCRA, the driver of a MagTek
// magnetic stripe card reader. Bluetooth readers (device type 2) only: it connects by the serial port
// profile to the reader's address and reads each swipe as ASCII tracks ("%...?" track 1, ";...?" track 2,
// then ";...?" or "+...?" track 3) ended by a carriage return or line feed. Messages to the handler:
// what 1 = device state (arg1: 0 disconnected, 1 connected and idle, 2 reading a card), 2 = card data
// arriving, 3 = card data complete (obj: the raw swipe; then read the tracks), 4 = swipe error.
package com.magtek.mobile.android.scra;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothSocket;
import android.os.Handler;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class MagTekSCRA
{
	private static final int DEVICE_TYPE_BLUETOOTH = 2;
	private static final UUID SERIAL_PORT_PROFILE = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");
	private static final Pattern TRACK = Pattern.compile("([%;+])([^?]*)\\?");

	private final Handler m_handler;
	private int m_deviceType;
	private String m_deviceId;
	private volatile BluetoothSocket m_socket;
	private volatile String[] m_tracks = new String[3];

	public MagTekSCRA(Handler handler)
	{
		m_handler = handler;
	}

	public void setDeviceType(int deviceType)
	{
		m_deviceType = deviceType;
	}

	/** The reader's Bluetooth address. */
	public void setDeviceID(String deviceId)
	{
		m_deviceId = deviceId;
	}

	/** Connects on a thread of its own, which then reads swipes until the reader goes away. */
	public void openDevice()
	{
		if (m_deviceType != DEVICE_TYPE_BLUETOOTH || m_deviceId == null)
			send(1, 0, null);
		else
			new Thread(this::readSwipes, "MagTek reader").start();
	}

	public void closeDevice()
	{
		BluetoothSocket socket = m_socket;
		m_socket = null;
		close(socket);
	}

	public boolean isDeviceConnected()
	{
		BluetoothSocket socket = m_socket;
		return socket != null && socket.isConnected();
	}

	public void clearBuffers()
	{
		m_tracks = new String[3];
	}

	/** The tracks of the last swipe, with their sentinels; empty when the card had none. */
	public String getTrack1()
	{
		return track(0);
	}

	public String getTrack2()
	{
		return track(1);
	}

	public String getTrack3()
	{
		return track(2);
	}

	private String track(int index)
	{
		String t = m_tracks[index];
		return t == null ? "" : t;
	}

	private void readSwipes()
	{
		BluetoothSocket socket = null;
		try
		{
			socket = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(m_deviceId).createRfcommSocketToServiceRecord(SERIAL_PORT_PROFILE);
			socket.connect();
			m_socket = socket;
			send(1, 1, null);
			InputStream in = new BufferedInputStream(socket.getInputStream());
			StringBuilder swipe = new StringBuilder();
			for (int b; (b = in.read()) >= 0; )
			{
				if (b != '\r' && b != '\n')
				{
					if (swipe.length() == 0)
					{
						send(1, 2, null);
						send(2, 0, String.valueOf((char) b));
					}
					swipe.append((char) b);
				}
				else if (swipe.length() > 0)
				{
					swiped(swipe.toString());
					swipe.setLength(0);
					send(1, 1, null);
				}
			}
		}
		catch (IOException | SecurityException | IllegalArgumentException e)
		{
			// no reader, no permission, or the reader went away
		}
		finally
		{
			if (m_socket == socket)
				m_socket = null;
			close(socket);
			send(1, 0, null);
		}
	}

	/** Splits a swipe into tracks; a swipe without a readable track ("E" marks a track read error) is an error. */
	private void swiped(String swipe)
	{
		String[] tracks = new String[3];
		boolean read = false;
		Matcher m = TRACK.matcher(swipe);
		while (m.find())
		{
			int index = "%".equals(m.group(1)) ? 0 : ";".equals(m.group(1)) && tracks[1] == null ? 1 : 2;
			tracks[index] = m.group();
			read |= !m.group(2).isEmpty() && !"E".equals(m.group(2));
		}
		m_tracks = tracks;
		send(read ? 3 : 4, 0, swipe);
	}

	private void send(int what, int arg1, Object obj)
	{
		m_handler.obtainMessage(what, arg1, 0, obj).sendToTarget();
	}

	private static void close(BluetoothSocket socket)
	{
		try
		{
			if (socket != null)
				socket.close();
		}
		catch (IOException ignored)
		{
		}
	}
}

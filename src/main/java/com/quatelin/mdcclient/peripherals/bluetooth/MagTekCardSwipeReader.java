/*
 * Connects to a paired Bluetooth card swipe reader through the MagTekSCRA library and reports
 * connection changes and parsed card data to a registered BluetoothSPPListener. registerListener
 * stores the listener and payment item, then starts a thread running BTHandlerThread. That thread
 * builds the SCRA object around a main-looper Handler, picks a bonded reader, starts a one-second
 * polling timer and opens the device. SCRA messages reach SCRAHandlerCallback on the main thread;
 * it updates the status fields that the timer reads and, once a transfer ends, applies the payment
 * item's regex to the chosen track. unregisterListener closes the device and cancels the timer,
 * and the timer task also stops itself once it sees no listener.
 */
package com.quatelin.mdcclient.peripherals.bluetooth;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.magtek.mobile.android.scra.MagTekSCRA;
import com.quatelin.mdcclient.anchor.MainAnchorPoint;
import com.quatelin.mdcclient.debug.RMLogger;
import com.quatelin.mdcclient.framework.BluetoothSPPListener;
import com.quatelin.mdcclient.framework.listitem.PaymentTypeListItem;
import com.quatelin.mdcclient.lib.utils.UsefulTools;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class MagTekCardSwipeReader
{

	///////////////////////////////////////////////////////////////
	// Local Constants
	///////////////////////////////////////////////////////////////
	public static final String DEVICE_NAME = "device_name";
	 
	/**
	 * Values held in mIntCurrentStatus and mIntCurrentDeviceStatus; the device status can also be
	 * 0, which the timer treats as disconnected while the status is idle.
	 */
	public static final int STATUS_IDLE = 1;
	public static final int STATUS_PROCESSCARD = 2;
	public static final String CONFIG_FILE = "MTSCRADevConfig.cfg";
	private static boolean isLooperSetup = false;
	
	///////////////////////////////////////////////////////////////
	// Local Vars
	///////////////////////////////////////////////////////////////
	private BluetoothAdapter mBtAdapter;
	/**
	 * If several bonded names start with MAGTEK, the last one iterated is kept.
	 */
	private BluetoothDevice m_MagtekBTScanner;
	private Handler mSCRADataHandler;
	private int mIntCurrentStatus;
	private int mIntCurrentDeviceStatus;
	/**
	 * Timer ticks since the last connected report. It goes 0, 1, 2, then resets to 0 and is
	 * incremented again, so a steadily connected reader is reported on the third tick and every
	 * second tick after that. Ticks while disconnected also count, so a reconnect can be reported
	 * on its first tick.
	 */
	private long mLongTimerInterval;
	private MagTekSCRA	mMTSCRA;
	private Timer m_Timer;

	private boolean m_isConnected = false;

	private BluetoothSPPListener m_SwipeListener;
	private PaymentTypeListItem m_PaymentTypeItem;
	
	/**
	 * mainAnchor is not kept, and nothing is set up until registerListener.
	 */
	public MagTekCardSwipeReader(MainAnchorPoint mainAnchor)
	{
	}

	/**
	 * Each call starts a fresh connection thread that creates a new Handler, MagTekSCRA and Timer
	 * and overwrites the fields holding them.
	 */
	public void registerListener(BluetoothSPPListener listener, PaymentTypeListItem paymentTypeItem)
	{
		m_SwipeListener = listener;
		m_PaymentTypeItem = paymentTypeItem;

		Thread thread = new Thread(new BTHandlerThread());
		thread.start();
	}

	/**
	 * Returns null when no listener is registered, so callers can use it as a registration check.
	 */
	public BluetoothSPPListener isRegistered()
	{
		return m_SwipeListener;
	}

	/**
	 * The device is closed first while mMTSCRA is still set. Clearing the listener also makes a
	 * running timer task cancel itself on its next tick.
	 */
	public void unregisterListener()
	{
		closeDevice();

		m_SwipeListener = null;
		m_PaymentTypeItem = null;

		mSCRADataHandler = null;
		mBtAdapter = null;

		if (m_Timer != null)
		{
			m_Timer.cancel();
		}
	}

	public boolean isReaderConnected()
	{
		return m_isConnected;
	}

	/**
	 * Does nothing if run() has not yet created the SCRA object.
	 */
	private void closeDevice()
	{
		if (mMTSCRA != null)
			mMTSCRA.closeDevice();
	}

	/**
	 * Handler callback that receives the messages sent by the MagTek SCRA library on the main looper.
	 */
	private class SCRAHandlerCallback implements Handler.Callback
	{

		/**
		 * Handles message codes 1 (state change), 2 (card data), 3 (transfer ended) and 4 (error).
		 * Returning true stops the Handler from also passing the message to its own handleMessage.
		 */
		public boolean handleMessage(Message msg)
		{
			RMLogger.getInstance().log(this, "callback msg", RMLogger.DEBUG_CAT_INFO);

			boolean isHandled = false;
			Pattern pattern;
			Matcher matcher;
			int groupCount;
			// Maps group index to group text, with index 0 holding the whole match. It stays empty
			// when the track is not matched, so myMap.get(1) is then null.
			Map<Integer, String> myMap = new HashMap<Integer, String>();
			
			try
			{
				switch (msg.what)
				{
				case 1:
					// device state change
					switch (msg.arg1)
					{
					case 0:
						// Status 0 combined with an idle status makes the timer report a
						// disconnect.
						mIntCurrentDeviceStatus = 0;
						break;
					case 1:
						// The timer's connected report requires mIntCurrentStatus to be idle,
						// which only this case and initializeData set.
						mIntCurrentStatus = STATUS_IDLE;
						mIntCurrentDeviceStatus = STATUS_IDLE;
						break;
					case 2:
						mIntCurrentDeviceStatus = STATUS_PROCESSCARD;
						break;
					}
					break;

				case 4:
					// card swipe error
					RMLogger.getInstance().log(this, "Card Swiped Error...", RMLogger.DEBUG_CAT_FLOW);
					System.out.println("Card Swiped Error...");
					isHandled = true;
					break;

				case 3:
					// transfer of the card data ended
					if (msg.obj != null)
					{
						RMLogger.getInstance().log(this, "Transfer ended", RMLogger.DEBUG_CAT_FLOW);
						System.out.println("Transfer ended...");

						m_SwipeListener.readerAction("Transfer ended... processing info.");

						int trackNumber;

						String trackString = m_PaymentTypeItem.getAttrSwipeTrackNumber();
						String inputString = m_PaymentTypeItem.getAttrRegex();
						String rawCardData = m_PaymentTypeItem.getAttrRawCardData();

						RMLogger.getInstance().log(this,
								"Params handed down from rmgate - trackNum: " + trackString + " pattern: " + inputString
										+ " token: " + rawCardData, RMLogger.DEBUG_CAT_INFO);

						String track1 = mMTSCRA.getTrack1();
						String track2 = mMTSCRA.getTrack2();
						String track3 = mMTSCRA.getTrack3();

						try
						{
							// A null or non-numeric track string throws here and becomes -1, which
							// leads to the error log below.
							trackNumber = Integer.parseInt(trackString);
						}
						catch (Exception e)
						{
							RMLogger.getInstance().log(
									this,
									"Invalid track number sent to be parsed: " + UsefulTools.getExceptionStackTrace(e),
									RMLogger.DEBUG_CAT_INFO);
							trackNumber = -1;
						}

						// For example, "2" selects track2, while "0" or "4" skips parsing and logs
						// an error.
						if (trackNumber > 0 && trackNumber <= 3)
						{
							// The regex is compiled on every transfer, and matches() requires the
							// whole track to match. For example, ";(\d+)=.*" on ";1234=99?" gives
							// map entries 0 set to the whole track and 1 set to "1234".
							pattern = Pattern.compile(inputString);

							switch (trackNumber)
							{
							case 1:
								matcher = pattern.matcher(track1);
								if (matcher.matches())
								{
									RMLogger.getInstance().log(this, "Pattern matches track1.", RMLogger.DEBUG_CAT_INFO);

									groupCount = matcher.groupCount();
									// The bound is inclusive because group 0 is the whole match,
									// so one capturing group gives i equal to 0 and then 1.
									for (int i = 0; i <= groupCount; i++)
									{
										myMap.put(i, matcher.group(i));
									}
								}
								break;
							case 2:
								matcher = pattern.matcher(track2);
								if (matcher.matches())
								{
									RMLogger.getInstance().log(this, "Pattern matches track2.", RMLogger.DEBUG_CAT_INFO);

									groupCount = matcher.groupCount();
									for (int i = 0; i <= groupCount; i++)
									{
										myMap.put(i, matcher.group(i));
									}
								}
								break;
							case 3:
								matcher = pattern.matcher(track3);
								if (matcher.matches())
								{
									RMLogger.getInstance().log(this, "Pattern matches track3.", RMLogger.DEBUG_CAT_ERROR);

									groupCount = matcher.groupCount();
									for (int i = 0; i <= groupCount; i++)
									{
										myMap.put(i, matcher.group(i));
									}
								}
								break;
							default:
								RMLogger.getInstance().log(this, "Invalid track num sent: " + trackNumber,
										RMLogger.DEBUG_CAT_WARN);
								break;
							}

							// Only the token "{@1}" forwards group 1, and it does so even when
							// nothing matched, in which case null is sent. Any other non-empty
							// token is only logged, and an empty token sends nothing.
							if (rawCardData.length() > 0)
							{
								if (rawCardData.equals("{@1}"))
								{
									RMLogger.getInstance().log(
											this,
											"Token number provided is: " + rawCardData
													+ " and it's equal to {@1}. Map.get(1): " + myMap.get(1),
											RMLogger.DEBUG_CAT_INFO);

									// The first element in the Map is the whole match, the first group is MAP.get(1)
									m_SwipeListener.onSwipeReceived(myMap.get(1));

								}
								else
								{
									RMLogger.getInstance().log(this,
											"Token number provided is: " + rawCardData + " and it's NOT equal to {@1}.",
											RMLogger.DEBUG_CAT_WARN);
								}
							}
						}
						else
						{
							RMLogger.getInstance().log(this,
									"Invalid track number is asked to be parsed: " + trackString, RMLogger.DEBUG_CAT_ERROR);
						}

						// Clears the payload once processing is done, whatever the parse outcome.
						msg.obj = null;
						isHandled = true;
					}
					break;

				// Only tells the listener that a swipe happened; the track parsing waits for code
				// 3.
				case 2:
					// card data received
					if (msg.obj != null)
					{
						RMLogger.getInstance().log(this, "Card Swiped...", RMLogger.DEBUG_CAT_FLOW);
						System.out.println("Card Swiped...");

						m_SwipeListener.readerAction("Card Swiped");
						isHandled = true;
					}
					break;

				// Any other code counts as handled only when it carries a payload.
				default:
					if (msg.obj != null)
					{
						isHandled = true;
					}
					break;

				}

			}
			catch (Exception ex)
			{
				// Exceptions such as a bad regex or a null track end up here, and the method
				// returns whatever isHandled held at that point. For a failed code 3 that is
				// false, because isHandled is set last.
				RMLogger.getInstance().log(this, "Exception: " + UsefulTools.getExceptionStackTrace(ex),
						RMLogger.DEBUG_CAT_ERROR);
				ex.printStackTrace();
			}

			return isHandled;
		}
	}

	/**
	 * Looks up the paired MagTek reader and connects to it.
	 */
	private class BTHandlerThread implements Runnable
	{
		/**
		 * Runs on the thread that calls registerListener, not on the new thread. Because the
		 * handler is bound to the main looper, callbacks always run on the main thread.
		 */
		public BTHandlerThread()
		{
			mBtAdapter = BluetoothAdapter.getDefaultAdapter();
			mSCRADataHandler = new Handler(Looper.getMainLooper(), new SCRAHandlerCallback());
		}

		public void run()
		{
			// below API 16 the thread needs a prepared looper before a handler can be set up
			if (Build.VERSION.SDK_INT < 16 && Looper.myLooper() == null)
			{
				Looper.prepare();
				isLooperSetup = true;
			}

			// The library reports to mSCRADataHandler, which routes its messages into
			// SCRAHandlerCallback.
			mMTSCRA = new MagTekSCRA(mSCRADataHandler);
			System.out.println("handler registered....");

			Set<BluetoothDevice> pairedDevices = mBtAdapter.getBondedDevices();

			// If there are paired devices
			if (pairedDevices.size() > 0)
			{
				// Loop through paired devices
				for (BluetoothDevice device : pairedDevices)
				{
					// checking for paired Magtek devices
					if (device.getName() != null && device.getName().toUpperCase().startsWith("MAGTEK"))
					{
						RMLogger.getInstance().log(this,
								"Magtek bluetooth scanner found with address: " + device.getAddress(),
								RMLogger.DEBUG_CAT_INFO);
						System.out.println("Paired Magtek bluetooth scanner found with address: " + device.getAddress());
						m_MagtekBTScanner = device;
					}
				}
			}
			else
			{
				RMLogger.getInstance().log(this, "No paired devices found.", RMLogger.DEBUG_CAT_FLOW);
				System.out.println("No paired devices found.");
			}

			// Resets the counter and statuses before the timer's first tick, which fires
			// immediately.
			initializeData();

			// polls the connection state every second
			final Timer timer = new Timer();
			m_Timer = timer;
			TimerTask connectedTask = new TimerTask()
			{
				public void run()
				{
					// polling ends once the listener has been unregistered
					if (m_SwipeListener == null)
					{
						timer.cancel();
						return;
					}
					// The inner else runs only if the connection drops between the two
					// isDeviceConnected calls.
					if (mMTSCRA.isDeviceConnected())
					{
						if (mLongTimerInterval >= 2)
						{
							if (mMTSCRA.isDeviceConnected())
							{
								if (mIntCurrentStatus == STATUS_IDLE)
								{
									RMLogger.getInstance().log(this, "connected...", RMLogger.DEBUG_CAT_FLOW);
									System.out.println("connected...");
									m_isConnected = true;
									m_SwipeListener.onConnectionStatusChanged(m_isConnected);
								}
							}
							else
							{
								RMLogger.getInstance().log(this, "disconnected...", RMLogger.DEBUG_CAT_FLOW);
								System.out.println("disconnected...");
								m_isConnected = false;
								m_SwipeListener.onConnectionStatusChanged(m_isConnected);
							}

							mLongTimerInterval = 0;
						}
					}
					else if (mIntCurrentStatus == STATUS_IDLE && mIntCurrentDeviceStatus == 0)
					{
						RMLogger.getInstance().log(this, "disconnected...", RMLogger.DEBUG_CAT_FLOW);
						System.out.println("disconnected...");
						m_isConnected = false;
						m_SwipeListener.onConnectionStatusChanged(m_isConnected);
					}
					mLongTimerInterval++;
				}
			};

			// Fixed-rate scheduling with no initial delay and a 1000 ms period.
			m_Timer.scheduleAtFixedRate(connectedTask, 0, 1000);

			// set device type (bluetooth) & connect BT
			mMTSCRA.setDeviceType(2);

			// The timer is already running when no reader was found, so it keeps reporting
			// disconnects every second.
			if (m_MagtekBTScanner != null)
			{
				mMTSCRA.setDeviceID(m_MagtekBTScanner.getAddress());
				mMTSCRA.openDevice();
			}
			else
			{
				RMLogger.getInstance().log(this, "No paired bluetooth device available!", RMLogger.DEBUG_CAT_ERROR);
			}
		}

		/**
		 * Also called before the device is opened, so no stale track data from a previous session
		 * is read.
		 */
		private void initializeData()
		{
			mMTSCRA.clearBuffers();
			mLongTimerInterval = 0;
			mIntCurrentStatus = STATUS_IDLE;
			mIntCurrentDeviceStatus = 0;
		}

	}

}

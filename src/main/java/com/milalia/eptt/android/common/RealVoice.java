/*
 * Implements the platform Voice interface for Android push-to-talk audio. A background thread
 * loads tone clips and builds the vocoder, the player (AudPly) and the recorder (AudRec), and the
 * class then routes audio between speaker, earpiece, wired headset and Bluetooth. The core drives
 * a call through callStart, startVoiceRecord and stopVoiceRecord, startVoicePlayback,
 * playVoiceBlob and fillHole, and finally cleanup; tones share the same player. Shared fields such
 * as mode (1 while recording, 2 in playback, 0 otherwise), inCall, waitRecord and
 * currentAudioFocus tie these calls to the audio focus, headset, Bluetooth, player and recorder
 * callbacks. Volumes are saved as percentages through AudioSettings, and cleanup puts back the
 * ringer and speakerphone states saved during the call.
 */
package com.milalia.eptt.android.common;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.media.MediaRecorder;
import android.os.Build;
import android.os.Handler;
import android.os.Vibrator;

import com.milalia.eptt.core.common.Configuration;
import com.milalia.eptt.core.platform.Util;
import com.milalia.eptt.core.platform.Voice;
import com.milalia.eptt.jcommon.Debugger;
import com.milalia.eptt.jcommon.EmergencyVoice;
import com.milalia.eptt.opus.Opus;
import com.milalia.eptt.vocoder.JavaVocoder;
import com.milalia.eptt.vocoder.Vocoder;

import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;

public class RealVoice implements Voice, HeadsetReceiver.Listener, AudioManager.OnAudioFocusChangeListener {

	private static final String TAG = "RV";

	// indexed by network speed type
	private static final int CBR_RATE[] = { 10, 10, 10, 5, 2, 2, 2 };
	/**
	 * Delay in milliseconds before the timer scheduled by voiceCallEnded asks for audio focus
	 * again, provided a call is still active.
	 */
	private static final int REQUEST_AUDIO_FOCUS_AFTER_CS_CALL_DELAY = 5000;

	public static final int RX_NEW_MESSAGE_ALERT_TONE_ESCHAT_RINGTONE = 1;
	public static final int RX_NEW_MESSAGE_ALERT_TONE_CUSTOM = 255;

	static final int BEEP_SCALE_DENOMIATOR = 4;
	static final int BEEP_SCALE_NUMERATOR = 3;

	private static final int MODE_FMRADIO = 4;
	/**
	 * Repeat period in milliseconds of playRxNewMessageTask while the new-message alert stays
	 * enabled.
	 */
	private static final long RX_NEW_MESSAGE_START_DELAY = 3000;
	/**
	 * Repeat period in milliseconds of the endless call-start alert loop.
	 */
	protected static final long ENDLESS_CALL_START_DELAY = 5000;
	/**
	 * Sentinel meaning no focus is held; it is negative, so releaseAudioFocus skips it like any
	 * loss value.
	 */
	private static final int AUDIOFOCUS_UNKNOWN = -99;
	private static final int FLOOR_GRANT_VIBRATE_DURATION = 100;
	private static final int CALL_START_VIBRATE_DURATION = 2000;

	private Thread initThread = null;
	private Opus opus;
	private Vocoder vocoder;
	private int mode = 0;
	private AudRec recorder = null;
	private AudPly player = null;

	private Context ctx;
	private Configuration config;

	private byte[] endOfTheWorld = null;
	private byte[] callStart = null;
	private byte[] floorDeny = null;
	private byte[] floorTaken = null;
	private byte[] floorRevoke = null;
	private byte[] floorIdle = null;
	private byte[] floorGrant = null;
	private byte[] callLost = null;
	private byte[] customTone = null;
	private int rxNewMessageAlertIndex = RX_NEW_MESSAGE_ALERT_TONE_ESCHAT_RINGTONE;

	/**
	 * True after a floor-grant tone was queued and before the recorder starts; silenceStarted
	 * clears it once the tone has drained, and stopVoiceRecordInternal reports completion itself
	 * if recording is stopped first.
	 */
	private boolean waitRecord = false;
	/**
	 * Index into CBR_RATE, so it must stay within 0..6 for callStart and getVocoderFormat.
	 */
	private int lastNetworkSpeedType = 0;
	private boolean speakerPhoneDesired = true;
	private boolean forceEarpiece = false;
	/**
	 * Set by playEndlessAlert so the cleanup timer reapplies the speaker choice one time.
	 */
	private boolean doSetupSpeakerphone;
	private Handler handler = new Handler();
	private int lastRingerMode;
	private int lastRingerAudioVolume;
	private boolean lastRingerStateSaved = false;
	private boolean lastSpeakerPhoneState;
	/**
	 * True until setupAudio captures lastSpeakerPhoneState; cleanup restores that state and sets
	 * this back, so the snapshot is taken once per call.
	 */
	private boolean audioStateNotSaved = true;

	private AudioManager audioManager;
	private Vibrator vibrator;

	/**
	 * Stream used for playback, volume and focus; the init thread, startPlayerIfNeededAndAble and
	 * playerStopped switch it between the voice-call and music streams on some devices.
	 */
	private int audioStream = AudioManager.STREAM_VOICE_CALL;

	private boolean isSamsung = false;
	private boolean isCasioCommando4G = false;
	private boolean isKyoceraBrigadier = false;
	private boolean isKyoceraHydroXtrm = false;
	private boolean isKyoceraHydroLife = false;
	private boolean isLg = false;
	private boolean isZebra = false;
	private boolean inCall = false;
	private boolean inBackground = true; // verses normal foreground core application
	private boolean firstBlobReceived = false;
	private Bluetooth bluetooth = null;
	private BluetoothListener bluetoothListener = new BluetoothListener();
	private HeadsetReceiver headsetReceiver = null;
	private Voice.Observer observer;
	private EmergencyVoice emergencyVoice = null;
	private boolean rxNewMessageAlertEnabled;
	private AudioSettings settings;
	private ComponentName remoteControlReceiver = null;
	private Listener listener = null;
	/**
	 * Last focus value granted or reported; gain values are positive and loss values negative.
	 */
	private int currentAudioFocus = AUDIOFOCUS_UNKNOWN;
	/**
	 * Frame count of the last received voice blob or of the current vocoder quality, used by
	 * fillHole to size a concealment blob.
	 */
	private int lastNumFrames;
	private Util util;

	/**
	 * Clip names in ToneEnum ordinal order; the init thread indexes a supplied array the same way,
	 * so it needs at least nine entries in that order.
	 */
	public static String[] getDefaultToneFilenames() {
		return new String[] { "error-msg.pcm", "call-start.pcm", "floor-deny.pcm", "floor-taken.pcm", "floor-revoke.pcm", "floor-idle.pcm",
				"floor-grant.pcm", "call-lost.pcm", "new-msg.pcm" };
	}

	public static enum ToneEnum {
		END_OF_THE_WORLD, CALL_START, FLOOR_DENY, FLOOR_TAKEN, FLOOR_REVOKE, FLOOR_IDLE, FLOOR_GRANT, CALL_LOST, CUSTOM_TONE
	};

	/**
	 * Volumes are stored as a percentage of the stream maximum, separately for headset and
	 * non-headset use; restoreCurrentVolume passes the current percentage and changes the volume
	 * only when the returned value differs.
	 */
	public interface AudioSettings {

		public void storeVolume(boolean headset, int volumePercent);

		public int getStoredVolume(boolean headset, int current);
	}

	/**
	 * Receives the Bluetooth events that BluetoothListener forwards.
	 */
	public interface Listener {

		public void bluetoothAudioConnected(boolean connected);

		public void bluetoothDeviceConnected(String address, String name);

		public void bluetoothDeviceDisconnected(String address);

	}

	/**
	 * Constructor. Loads the tones and creates the player and recorder on a background thread.
	 */
	public RealVoice(Context ctx_, String[] toneFilenames, AudioSettings audioSettings, Util util) {
		ctx = ctx_;
		this.util = util;
		settings = audioSettings;

		// The headset receiver is registered before the init thread runs, so isHeadsetPluggedIn
		// can answer from the first call on.
		audioManager = ((AudioManager)ctx.getSystemService(Context.AUDIO_SERVICE));
		audioManager.setMicrophoneMute(false);
		vibrator = (Vibrator)ctx.getSystemService(Context.VIBRATOR_SERVICE);

		registerHeadsetReceiver();
		// config is still null here, since only setConfig assigns it, so isBluetoothAllowed
		// returns false and Bluetooth is created later through configChange or resetBluetooth.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH && isBluetoothAllowed()) {
			bluetooth = new Bluetooth(ctx, util);
			bluetooth.init();
			bluetooth.setListener(bluetoothListener);
		}

		// Vocoder, tones, device flags, player and recorder are all set on this thread and stay
		// null until it finishes; that is why other methods test player and recorder for null and
		// why waitInit joins it.
		initThread = new Thread() {

			@Override
			public void run() {
				try {
					// If the native library cannot be loaded, UnsatisfiedLinkError selects the
					// Java vocoder and opus stays null.
					System.loadLibrary("jniopus");
					opus = new Opus();
					opus.init();
					vocoder = opus;
				} catch (UnsatisfiedLinkError e) {
					Debugger.w(TAG, "no jniopus, using the Java vocoder");
					vocoder = new JavaVocoder();
				}

				String[] filenames = toneFilenames;
				if (filenames == null) {
					filenames = getDefaultToneFilenames();
				}

				// A missing resource leaves its tone null, and the matching play method then does
				// nothing.
				endOfTheWorld = loadBeep(filenames[ToneEnum.END_OF_THE_WORLD.ordinal()]);
				callStart = loadBeep(filenames[ToneEnum.CALL_START.ordinal()]);
				floorDeny = loadBeep(filenames[ToneEnum.FLOOR_DENY.ordinal()]);
				floorTaken = loadBeep(filenames[ToneEnum.FLOOR_TAKEN.ordinal()]);
				floorRevoke = loadBeep(filenames[ToneEnum.FLOOR_REVOKE.ordinal()]);
				floorIdle = loadBeep(filenames[ToneEnum.FLOOR_IDLE.ordinal()]);
				floorGrant = loadBeep(filenames[ToneEnum.FLOOR_GRANT.ordinal()]);
				callLost = loadBeep(filenames[ToneEnum.CALL_LOST.ordinal()]);
				customTone = loadBeep(filenames[ToneEnum.CUSTOM_TONE.ordinal()]);

				// device specific audio handling
				if (AndroidDevice.isSamsung()) {
					Debugger.i(TAG, "Put media in samsung mode");
					isSamsung = true;
					audioManager.setMode(AudioManager.MODE_NORMAL);
					audioStream = AudioManager.STREAM_MUSIC;
				} else if (AndroidDevice.isCasioCommando4G()) {
					Debugger.i(TAG, "Put media in casio commando 4G mode");
					isCasioCommando4G = true;
				} else if (AndroidDevice.isKyoceraBrigadier()) {
					Debugger.i(TAG, "Put media in kyocera brigadier mode");
					isKyoceraBrigadier = true;
				} else if (AndroidDevice.isKyoceraHydroXtrm()) {
					Debugger.i(TAG, "Put media in kyocera hydro xtrm mode");
					isKyoceraHydroXtrm = true;
				} else if (AndroidDevice.isKyoceraHydroLife()) {
					Debugger.i(TAG, "Put media in kyocera hydro life mode");
					isKyoceraHydroLife = true;
					audioStream = AudioManager.STREAM_MUSIC;
				} else if (AndroidDevice.isLg()) {
					Debugger.i(TAG, "Put media in LG mode");
					isLg = true;
				} else if (AndroidDevice.isZebra()) {
					Debugger.i(TAG, "Put media in Zebra mode");
					isZebra = true;
				}

				player = new AudPly(vocoder, ctx);
				player.setListener(new AudPlyListener());

				recorder = new AudRec(RealVoice.this, vocoder, ctx);
				recorder.setListener(new AudRecListener());
				if (isZebra) {
					recorder.setAudioSource(MediaRecorder.AudioSource.VOICE_COMMUNICATION);
				}

				// Applies the stored volume for the current headset state now that audioStream is
				// final.
				restoreCurrentVolume();

			}
		};
		initThread.start();
	}

	public void setRemoteControlReceiver(ComponentName name) {
		remoteControlReceiver = name;
	}

	public void setListener(Listener newListener) {
		listener = newListener;
	}

	public void setConfig(Configuration config) {
		this.config = config;
	}

	@TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
	public void configChange() {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
			boolean allowBT = isBluetoothAllowed();
			Debugger.i(TAG, "configChange: " + allowBT + ", " + bluetooth);
			if (allowBT && bluetooth == null) {
				bluetooth = new Bluetooth(ctx, util);
				bluetooth.init();
				bluetooth.setListener(bluetoothListener);
			} else if (!allowBT && bluetooth != null) {
				bluetooth.quit();
				bluetooth = null;
			}
		}
	}

	@TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
	public void resetBluetooth() {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
			boolean allowBT = isBluetoothAllowed();
			Debugger.i(TAG, "resetBluetooth: " + allowBT + ", " + bluetooth);
			if (allowBT) {
				if (bluetooth != null) {
					bluetooth.quit();
				}
				bluetooth = new Bluetooth(ctx, util);
				bluetooth.init();
				bluetooth.setListener(bluetoothListener);
			}
		}
	}

	/**
	 * Blocks until the init thread ends; an interrupt is swallowed and the reference is dropped
	 * anyway, so later calls return at once.
	 */
	public void waitInit() {
		if (initThread != null) {
			try {
				initThread.join();
			} catch (Exception e) {
			}
			initThread = null;
		}
	}

	public void quit() {
		// Clearing the flag stops the new-message loop at its next run; unregister failures are
		// ignored.
		rxNewMessageAlertEnabled = false;
		if (bluetooth != null) {
			bluetooth.quit();
			bluetooth = null;
		}
		if (recorder != null) {
			recorder.quit();
		}
		if (headsetReceiver != null) {
			try {
				ctx.unregisterReceiver(headsetReceiver);
			} catch (Exception e) { // just in case
			}
		}
		if (remoteControlReceiver != null) {
			try {
				audioManager.unregisterMediaButtonEventReceiver(remoteControlReceiver);
			} catch (Exception e) {

			}
		}
	}

	/**
	 * Saves the volume under the current headset state so leaveBackground or callStart can restore
	 * it.
	 */
	public void enterBackground() {
		Debugger.i(TAG, "enterBackground");
		inBackground = true;
		storeCurrentVolume(isHeadsetPluggedIn());
	}

	public void leaveBackground() {
		Debugger.i(TAG, "leaveBackground");
		inBackground = false;
		// During a call focus is requested instead; a granted request runs setupAudioForFocusGain,
		// which reroutes audio.
		if (inCall) {
			requestAudioFocus(true);
		} else {
			restoreCurrentVolume();
		}
	}

	public void playEndOfTheWorld() {
		if (endOfTheWorld != null && player != null) {
			Configuration.SoundProfile profile = getSoundProfile();
			Debugger.i(TAG, "playing endOfTheWorld");
			// Every tone method follows this order: add a beep jitter buffer, start the player if
			// it is idle and Bluetooth is not still connecting, then queue the clip with the
			// profile's tone gain.
			player.addBeepJitterBuffer(false);
			startPlayerIfNeededAndAble();
			player.playBeep(endOfTheWorld, profile.toneGain.use);
		}
	}

	public void callStart(boolean isEmergencyCall) {
		// Quality follows the network speed type, for example type 3 gives 5 and type 5 gives 2;
		// emergency calls use getEmergencyBurstQuality instead.
		int vbrMaxQuality = CBR_RATE[lastNetworkSpeedType];
		speakerPhoneDesired = config.startCallWithSpeaker.use;

		// store ringer state
		lastRingerMode = audioManager.getRingerMode();
		lastRingerAudioVolume = audioManager.getStreamVolume(AudioManager.STREAM_RING);
		lastRingerStateSaved = true;
		Debugger.i(TAG, "store ringer volume: " + lastRingerAudioVolume + ", " + lastRingerMode);

		Debugger.i(TAG, "callStart, using vbrMaxQuality: " + vbrMaxQuality + ", emergencyCallActive: " + isEmergencyCall + ", speakerPhoneDesired: "
				+ speakerPhoneDesired);
		// Focus comes before routing; when granted, setupAudioForFocusGain also runs setupAudio.
		requestAudioFocus(true);
		if (inBackground) {
			restoreCurrentVolume();
		}

		setupAudio(true);

		// this call is generic and works with opus
		vocoder.setQuality(isEmergencyCall ? getEmergencyBurstQuality() : vbrMaxQuality);

		lastNumFrames = vocoder.getNumFrames();

		inCall = true;

		// A true isBluetoothAvailable means bluetooth is non-null. While Bluetooth is still
		// connecting, the recorder does not deliver and the player is not started;
		// BluetoothListener.audioConnected starts both later, and the usage timer may end in
		// deviceNotReady.
		if (isBluetoothAvailable() && !bluetooth.isReady()) {
			// bluetooth is available but not ready yet, so defer the recorder and player
			Debugger.i(TAG, "wait for bluetooth to start recorder and player");
			if (bluetooth != null) {
				bluetooth.startBluetoothUsageTimer(Bluetooth.BTU_STATE_CALL_START);
			}
			if (recorder != null) {
				recorder.setDeliverAudio(false);
			}
			if (player != null) {
				player.setModeContinuousPlayback(true);
			}
		} else {
			if (bluetooth != null) {
				bluetooth.stopBluetoothUsageTimer();
			}
			// With a pre-started recorder (wired headset on the flagged device, or ready
			// Bluetooth), recording begins now with delivery off, so startVoiceRecordInternal
			// later only turns delivery on.
			if ((isCasioCommando4G && isHeadsetPluggedIn()) || (isBluetoothAvailable() && bluetooth.isReady())) {
				Debugger.i(TAG, "Casio headset hack or bluetooth. Start recorder now");
				if (recorder != null) {
					recorder.setDeliverAudio(false);
					if (bluetooth == null || bluetooth.isReady()) {
						recorder.startRecord();
					}
				}
			}
			if (player != null) {
				player.setModeContinuousPlayback(true);
				startPlayerIfNeededAndAble();
				// On one flagged device the call-start clip is also queued at gain 0 as part of
				// call setup.
				if (isKyoceraBrigadier && callStart != null) {
					player.playBeep(callStart, 0);
				}
			}
		}
	}

	public int getStream() {
		return audioStream;
	}

	private void storeCurrentVolume(boolean headsetPluggedIn) {
		if (settings == null) {
			return;
		}

		int currentVolume = audioManager.getStreamVolume(audioStream);
		int maxVolume = audioManager.getStreamMaxVolume(audioStream);
		// Integer division can lose a step. Example: volume 7 of 15 gives 46%, and 46*15/100 is 6,
		// not 7, so 47% is stored, which maps back to 7.
		int currentPercent = currentVolume * 100 / maxVolume;
		int mostRecentPercent = currentPercent;
		int backToPercent = mostRecentPercent * maxVolume / 100;
		if (backToPercent != currentVolume) {
			// still missed, so bump it up by 1
			mostRecentPercent++;
		}
		Debugger.i(TAG, "storeCurrentVolume (" + headsetPluggedIn + ") = " + mostRecentPercent);
		settings.storeVolume(headsetPluggedIn, mostRecentPercent);
	}

	private void restoreCurrentVolume() {
		if (audioManager == null || settings == null) {
			return;
		}

		boolean headsetPluggedIn = isHeadsetPluggedIn();
		int currentVolume = audioManager.getStreamVolume(audioStream);
		int maxVolume = audioManager.getStreamMaxVolume(audioStream);
		int currentPercent = currentVolume * 100 / maxVolume;
		int mostRecentPercent = currentPercent;
		int backToPercent = mostRecentPercent * maxVolume / 100;
		if (backToPercent != currentVolume) {
			// still missed, so bump it up by 1
			mostRecentPercent++;
		}
		// Uses the same percentage arithmetic as storeCurrentVolume. Example: volume 6 of 15 gives
		// 40%, which maps back exactly; if 47% is stored, the stream is set to 47*15/100 = 7.
		int volumePercent = settings.getStoredVolume(headsetPluggedIn, mostRecentPercent);

		if (volumePercent != mostRecentPercent) {
			Debugger.i(TAG, "restoreCurrentVolume " + audioStream + " (" + headsetPluggedIn + ") = " + volumePercent);
			audioManager.setStreamVolume(audioStream, volumePercent * maxVolume / 100, 0);
		}
	}

	public int getCurrentVolume() {
		int currentVolume = audioManager.getStreamVolume(audioStream);
		Debugger.i(TAG, "currentVolume=" + currentVolume);
		return currentVolume;
	}

	public void playCallStart() {
		// Sound and vibration are chosen separately: in normal ringer mode each follows its
		// profile flag, vibrate mode always vibrates and never plays, and silent mode does
		// neither.
		int ringMode = getRingerMode();
		Configuration.SoundProfile profile = getSoundProfile();
		boolean play = ringMode == AudioManager.RINGER_MODE_NORMAL && profile.ringOnIncomingCall.use;
		boolean vibrate = (ringMode == AudioManager.RINGER_MODE_NORMAL && profile.vibrateOnIncomingCall.use)
				|| (ringMode == AudioManager.RINGER_MODE_VIBRATE);

		Debugger.i(TAG, "playCallStart: rm=" + ringMode + ", play=" + play + ", vib=" + vibrate);
		if (vibrate) {
			vibrator.vibrate(CALL_START_VIBRATE_DURATION);
		}

		if (player != null && callStart != null) {
			if (play) {
				Debugger.i(TAG, "playing callStart");
				player.addBeepJitterBuffer(false);
				startPlayerIfNeededAndAble();
				player.playBeep(callStart, profile.toneGain.use);
			}
		}
	}

	public void playFloorDeny() {
		Configuration.SoundProfile profile = getSoundProfile();
		if (player != null && floorDeny != null && profile.playDenyTone.use) {
			Debugger.i(TAG, "playing floorDeny");
			player.addBeepJitterBuffer(false);
			startPlayerIfNeededAndAble();
			player.playBeep(floorDeny, profile.toneGain.use);
		}
	}

	public void playFloorTaken() {
		Configuration.SoundProfile profile = getSoundProfile();
		if (player != null && floorTaken != null && profile.playTakenTone.use) {
			Debugger.i(TAG, "playing floorTaken");
			player.addBeepJitterBuffer(false);
			startPlayerIfNeededAndAble();
			player.playBeep(floorTaken, profile.toneGain.use);
		}
	}

	public void playFloorRevoke() {
		Configuration.SoundProfile profile = getSoundProfile();
		if (player != null && floorRevoke != null && profile.playRevokeTone.use) {
			Debugger.i(TAG, "playing floorRevoke");
			player.addBeepJitterBuffer(false);
			startPlayerIfNeededAndAble();
			player.playBeep(floorRevoke, profile.toneGain.use);
		}
	}

	public void playFloorIdle() {
		Configuration.SoundProfile profile = getSoundProfile();
		if (player != null && floorIdle != null && profile.playIdleTone.use) {
			Debugger.i(TAG, "playing floorIdle");
			player.addBeepJitterBuffer(false);
			startPlayerIfNeededAndAble();
			player.playBeep(floorIdle, profile.toneGain.use);
		}
	}

	public boolean playFloorGrant() {
		// Returns true only when the grant tone was queued; startVoiceRecordInternal then defers
		// the recorder until the tone has played out. Vibration does not depend on the return
		// value.
		Configuration.SoundProfile profile = getSoundProfile();
		if (profile.vibrateOnGrant.use) {
			vibrator.vibrate(FLOOR_GRANT_VIBRATE_DURATION);
		}

		if (player != null && floorGrant != null && profile.playGrantTone.use) {
			Debugger.i(TAG, "playing floorGrant");
			// On these flagged devices both the extra jitter buffer and the tone are marked to
			// play audio first, a flag AudPly interprets.
			boolean playAudioFirst = isSamsung || isKyoceraHydroLife || isKyoceraBrigadier || isLg;

			player.addBeepJitterBuffer(playAudioFirst);
			startPlayerIfNeededAndAble();
			player.playBeep(floorGrant, profile.toneGain.use, playAudioFirst);

			// Two flagged device types get one or two extra beep jitter buffers after the tone.
			if (isKyoceraHydroXtrm || isZebra) {
				player.addBeepJitterBuffer(true);
				if (isZebra) {
					player.addBeepJitterBuffer(true);
				}
			}
			return true;
		}
		return false;
	}

	public void playCallLost() {
		Configuration.SoundProfile profile = getSoundProfile();
		if (player != null && callLost != null && profile.playCallLostTone.use) {
			Debugger.i(TAG, "playing callLost");
			// setupAudio runs first so the tone follows the current speaker, headset or Bluetooth
			// choice.
			setupAudio(true);
			boolean playAudioFirst = isSamsung || isKyoceraHydroLife || isLg;
			player.addBeepJitterBuffer(playAudioFirst);
			startPlayerIfNeededAndAble();
			// playAudioFirst only affects the jitter buffer here; the tone uses the two-argument
			// playBeep.
			player.playBeep(callLost, profile.toneGain.use);
		}
	}

	public void playTxRTTMessage() {
		playEndOfTheWorld();
	}

	public void voiceCallEnded() {
		// Reuses the call-start clip at gain 0 as the end beep; one device flag skips the beep and
		// the focus timer entirely.
		if (player != null && callStart != null && !isZebra) {
			Debugger.i(TAG, "voiceCallEnded: playing voice call ended beep");
			setupAudio(true);

			if (inCall) {
				// request audio focus again after a delay
				Util.Timer timer = new Util.Timer() {

					@Override
					public void expired() {
						// The timer checks inCall again when it fires, so a cleanup within the
						// delay prevents the request.
						Debugger.w(TAG, "voiceCallEnded requestAudioFocus");
						if (inCall) {
							requestAudioFocus(true);
						}
					}
				};
				util.scheduleTimer(timer, REQUEST_AUDIO_FOCUS_AFTER_CS_CALL_DELAY);
			}
			player.addBeepJitterBuffer(false);
			startPlayerIfNeededAndAble();
			player.playBeep(callStart, 0);
		}
	}

	public String[][] getDebugInfo() {
		// Returns four name/value rows; the first is a section header whose value is null.
		String[][] ret = new String[4][2];
		int i = 0;

		ret[i][0] = "Voice";
		ret[i++][1] = null;

		ret[i][0] = "LastSpeakerphoneState";
		ret[i++][1] = Boolean.toString(lastSpeakerPhoneState);

		ret[i][0] = "Mode";
		ret[i++][1] = Integer.toString(mode);

		ret[i][0] = "SpeakerPhoneDesired";
		ret[i++][1] = Boolean.toString(speakerPhoneDesired);

		return ret;
	}

	private byte[] loadBeep(String fileName) {
		byte[] byteClip = null;
		try {
			// parse the PCM clip up into shorts
			InputStream stream = this.getClass().getResourceAsStream("beeps/" + fileName);
			if (stream != null) {
				byte shortClip[] = new byte[128000];
				DataInputStream dStream = new DataInputStream(stream);
				int rIndex = 0;

				// Reads byte by byte until EOFException. The index is incremented before readByte
				// throws, so rIndex ends one past the byte count, hence rIndex - 1 below. The
				// method returns null for a missing resource or an IOException.
				while (true) {
					try {
						shortClip[rIndex++] = dStream.readByte();
					} catch (EOFException e) {
						break;
					}

				}
				dStream.close();
				// keep the shorts little-endian
				byteClip = new byte[rIndex - 1];
				// The file holds 16-bit little-endian samples, and each pair is kept in that
				// order, the order AudPly and the audio track play. For example, the bytes 0x34
				// 0x12 form sample 0x1234 and are stored as 0x34 0x12. With an odd byte count, the
				// last byte is not copied and stays zero.
				for (int i = 0; i < (rIndex - 1) / 2; i++) {
					int sample = (shortClip[2 * i + 1] & 0xff) << 8 | shortClip[2 * i] & 0xff;
					byteClip[i * 2] = (byte)(sample & 0x00ff);
					byteClip[i * 2 + 1] = (byte)(sample >> 8);
				}

			} else {
				Debugger.i(TAG, "Could not find beep resource: " + fileName);
			}
		} catch (IOException e) {
			Debugger.e(TAG, "loadClip threw up: ", e);
		}
		return byteClip;
	}

	@Override
	public Voice.VoiceBlob allocateVoiceBlob() {
		// Each blob gets a fresh 255-byte buffer; freeVoiceBlob is a no-op and leaves the buffer
		// to the garbage collector.
		Voice.VoiceBlob blob = new Voice.VoiceBlob();

		blob.data = new byte[255];

		return (blob);
	}

	@Override
	public void freeVoiceBlob(Voice.VoiceBlob blob) {
	}

	@Override
	public void cleanup(int reason) {
		// Ends a call: saves volume, stops player and recorder, then restores speakerphone, ringer
		// and volume; a 500 ms timer later repeats the volume restore and finishes Bluetooth,
		// speakerphone and focus.
		Debugger.i(TAG, "cleanup");
		if (bluetooth != null) {
			bluetooth.stopBluetoothUsageTimer();
		}

		storeCurrentVolume(isHeadsetPluggedIn());
		inCall = false;
		waitRecord = false;
		if (player != null) {
			player.stop();
			player.setModeContinuousPlayback(false);
		}
		if (recorder != null) {
			recorder.stopRecord();
		}
		if (emergencyVoice != null) {
			emergencyVoice.stopVoiceDelivery();
		}

		if (!audioStateNotSaved) {
			Debugger.i(TAG, "restoreAudioState, spkr " + audioManager.isSpeakerphoneOn() + " -> " + lastSpeakerPhoneState);
			// Resetting the flag makes the next setupAudio take a fresh speakerphone snapshot.
			audioStateNotSaved = true;
			audioManager.setSpeakerphoneOn(lastSpeakerPhoneState);
			if (AndroidDevice.isSamsung()) {
				audioManager.setMode(AudioManager.MODE_NORMAL);
			}
		}

		if (lastRingerStateSaved) {
			Debugger.i(TAG, "restore ringer volume: " + lastRingerAudioVolume + ", " + lastRingerMode);
			audioManager.setStreamVolume(AudioManager.STREAM_RING, lastRingerAudioVolume, 0);
			audioManager.setRingerMode(lastRingerMode);
			lastRingerStateSaved = false;
		}

		restoreCurrentVolume();
		Util.Timer timer = new Util.Timer() {

			@Override
			public void expired() {
				// Also reapplies the speaker choice once if an endless alert asked for it, and
				// keeps focus while a two-pulse headset is plugged in.
				Debugger.w(TAG, "re-restoreCurrentVolume: " + doSetupSpeakerphone);
				restoreCurrentVolume();

				if (bluetooth != null) {
					bluetooth.cleanup(true);
				}
				if (doSetupSpeakerphone) {
					doSetupSpeakerphone = false;
					setupSpeakerphone();
				}
				if (isZebra) {
					audioManager.setMode(AudioManager.MODE_NORMAL);
				}
				if (!isTwoPulseHeadsetPluggedIn()) {
					releaseAudioFocus();
				}
			}
		};
		util.scheduleTimer(timer, 500);
	}

	@Override
	public int getMode(int cnetid) {
		return (mode);
	}

	@Override
	public int getVocoderFormat() {
		int format = 0;
		// Maps the rate for the current speed type: 10 gives 3, 5 gives 4, 2 gives 6, and any
		// other value takes the default, 3.
		int vbrMaxQuality = CBR_RATE[lastNetworkSpeedType];

		switch (vbrMaxQuality) {
		default:
		case 10:
			format = 3;
			break;
		case 5:
			format = 4;
			break;
		case 2:
			format = 6;
			break;
		}

		return (format);
	}

	@Override
	public int playVoiceBlob(int cnetid, VoiceBlob blob) {
		if (player != null) {
			// The blob's first byte is taken as its frame count and kept for fillHole. A voice
			// jitter buffer is added once per playback burst, since startVoicePlayback clears
			// firstBlobReceived; 2 is returned while the player is not built.
			lastNumFrames = blob.data[0];
			if (!firstBlobReceived) {
				firstBlobReceived = true;
				player.addVoiceJitterBuffer();
			}
			startPlayerIfNeededAndAble();
			return player.playVoiceBlob(blob, false);
		}

		return 2;
	}

	@Override
	public void registerObserver(int cnetid, Observer o) {
		observer = o;
	}

	@SuppressLint("InlinedApi")
	private void setupAudio(boolean increaseVolume) {
		// Snapshots the speakerphone state once per call, then picks a route: available Bluetooth
		// wins and skips volume setup; otherwise the speaker is used only when the earpiece is not
		// forced, no wired headset is plugged in and the speaker is wanted.
		Debugger.i(TAG, "setupAudio: " + increaseVolume + ", btAvailable=" + (bluetooth != null ? bluetooth.isAvailable() : "false") + ", btReady=" + (bluetooth != null ? bluetooth.isReady() : "false"));

		if (increaseVolume && isZebra) {
			audioManager.setMode(AudioManager.MODE_IN_COMMUNICATION);
		}
		if (audioStateNotSaved) {
			lastSpeakerPhoneState = audioManager.isSpeakerphoneOn();
			audioStateNotSaved = false;
		}

		if (bluetooth != null && bluetooth.isAvailable()) {
			// bluetooth takes priority of everything
			bluetooth.setupAudio();
			return;
		}

		// logic if not bluetooth

		Debugger.i(TAG, "setupAudio: path: " + (headsetReceiver != null ? headsetReceiver.getState() : "null") + ", " + speakerPhoneDesired + ", " + forceEarpiece);
		if (!forceEarpiece && !isHeadsetPluggedIn() && speakerPhoneDesired) {
			audioManager.setSpeakerphoneOn(true);
			Debugger.i(TAG, "setupAudio: speakerphone: getMode: " + audioManager.getMode());

		} else {
			// setMode(4) applies only on the earpiece path without a wired headset, on devices
			// AndroidDevice flags in this test.
			if (AndroidDevice.isSamsung() && !isHeadsetPluggedIn()) {
				audioManager.setMode(4);
			}
			audioManager.setSpeakerphoneOn(false);
			Debugger.i(TAG, "setupAudio: earpiece: getMode: " + audioManager.getMode());
		}

		setupVolume(increaseVolume);
	}

	private void setupVolume(boolean increaseVolume) {
		// The floor is the profile's callVolume percent of the maximum; for example max 15 at 60%
		// gives 9, so with increaseVolume a current 5 is raised to 9. Otherwise the current volume
		// is written back unchanged.
		int currentVolume = audioManager.getStreamVolume(audioStream);
		Configuration.SoundProfile profile = getSoundProfile();
		int maxVolume = audioManager.getStreamMaxVolume(audioStream);
		int minVolume = maxVolume * profile.callVolume.use / 100;

		Debugger.i(TAG, "volume = min:" + minVolume + ", cur:" + currentVolume + ", max:" + maxVolume);

		if (increaseVolume && currentVolume < minVolume) {
			Debugger.i(TAG, "set stream volume (min) to " + minVolume + "/" + maxVolume);
			audioManager.setStreamVolume(audioStream, minVolume, 0);
		} else {
			Debugger.i(TAG, "leave stream volume as " + currentVolume + "/" + maxVolume);
			audioManager.setStreamVolume(audioStream, currentVolume, 0);
		}
	}

	private void setupSpeakerphone() {
		// Same choice as the non-Bluetooth path of setupAudio, without the Bluetooth check, state
		// snapshot or volume change; the cleanup timer calls it after an endless alert.
		Debugger.i(TAG, "setupSpeakerphone: path: " + (headsetReceiver != null ? headsetReceiver.getState() : "null") + ", " + speakerPhoneDesired + ", " + forceEarpiece);
		if (!forceEarpiece && !isHeadsetPluggedIn() && speakerPhoneDesired) {
			audioManager.setSpeakerphoneOn(true);
			Debugger.i(TAG, "setupSpeakerphone: speakerphone: getMode: " + audioManager.getMode());

		} else {
			if (AndroidDevice.isSamsung() && !isHeadsetPluggedIn()) {
				audioManager.setMode(4);
			}
			audioManager.setSpeakerphoneOn(false);
			Debugger.i(TAG, "setupSpeakerphone: earpiece: getMode: " + audioManager.getMode());
		}

	}

	@Override
	public int startVoicePlayback(int cnetid) {
		Debugger.i(TAG, "StartVoicePlayback");
		// Clears an earpiece force left from waiting to record on one flagged device before
		// playback mode and the floor-taken tone.
		if (isKyoceraHydroXtrm && forceEarpiece && !isBluetoothAvailable()) {
			// Reset any end-of-RX earpiece force we might have done
			forceEarpiece = false;
			setupAudio(false);
		}

		this.mode = 2;
		firstBlobReceived = false;
		playFloorTaken();
		return 0;
	}

	@Override
	public int stopVoicePlayback(int cnetid) {
		Debugger.i(TAG, "StopVoicePlayback");
		this.mode = 0;
		waitRecord = false;
		return 0;
	}

	@Override
	public int startVoiceRecord(int cnetid) {
		int result = 0;

		Debugger.i(TAG, "StartVoiceRecord");

		// With an EmergencyVoice set, recording is delegated to it instead of the local recorder.
		if (emergencyVoice != null) {
			result = emergencyVoice.startVoiceDelivery();
		} else {
			result = startVoiceRecordInternal(false);
		}
		return result;
	}

	public int startVoiceRecordEmergency() {
		// Emergency bursts skip the grant tone, so recording starts at once at the emergency
		// quality.
		Debugger.i(TAG, "StartVoiceRecordEmergency: " + speakerPhoneDesired);
		speakerPhoneDesired = config.startCallWithSpeaker.use;
		setupAudio(true);
		vocoder.setQuality(getEmergencyBurstQuality());
		lastNumFrames = vocoder.getNumFrames();
		return startVoiceRecordInternal(true);
	}

	private int startVoiceRecordInternal(boolean emergencyBurst) {
		// Three outcomes: a grant tone was queued and recording waits for silenceStarted; the
		// recorder starts, or if pre-started only begins delivering; or no recorder exists yet and
		// 2 is returned.
		int result = 0;
		this.mode = 1;

		if (!emergencyBurst && playFloorGrant()) {
			Debugger.i(TAG, "Waiting to start recorder");
			waitRecord = true;
		} else if (recorder != null) {
			recorder.setDeliverAudio(true);
			if ((isCasioCommando4G && isHeadsetPluggedIn()) || isBluetoothAvailable()) {
				// already pre-started
			} else {
				recorder.startRecord();
			}
		} else {
			result = 2;
		}

		return result;
	}

	@Override
	public int stopVoiceRecord(int cnetid) {
		int result = 0;

		Debugger.i(TAG, "StopVoiceRecord");

		if (emergencyVoice != null) {
			result = emergencyVoice.stopVoiceDelivery();
		} else {
			result = stopVoiceRecordInternal();
		}
		return result;
	}

	public int stopVoiceRecordEmergency() {
		Debugger.i(TAG, "StopVoiceRecordEmergency");
		return stopVoiceRecordInternal();
	}

	private int stopVoiceRecordInternal() {
		// A pre-started recorder keeps running with delivery off and completion is reported here;
		// otherwise stopRecord is called. If the grant tone was still pending, the recorder never
		// started, so completion is reported once below and waitRecord is cleared.
		if (recorder != null) {
			if (!(isCasioCommando4G && isHeadsetPluggedIn()) && !isBluetoothAvailable()) {
				recorder.stopRecord();
			} else {
				recorder.setDeliverAudio(false);
				if (!waitRecord) {
					observer.recordComplete();
				}
			}
		}
		this.mode = 0;
		if (waitRecord) {
			Debugger.w(TAG, "Stop record while waiting to start. Tell core");
			waitRecord = false;
			observer.recordComplete();
		}
		return 0;
	}

	public void setObserver(Voice.Observer o) {
		this.observer = o;
	}

	public Voice.Observer getObserver() {
		// An EmergencyVoice, when set, takes the observer's place for callers of this method.
		if (emergencyVoice != null) {
			return emergencyVoice;
		}
		return observer;
	}

	@Override
	public void headsetState(final int state, int mic) {
		// Focus is requested at once only on a plug event with headset type 1. Rerouting runs on a
		// new thread; on one flagged device the recorder is pre-started on plug and stopped with
		// delivery restored on unplug, unless recording.
		Debugger.i(TAG, "headsetState: " + state + ", " + mic);
		if (state == HeadsetReceiver.HEADSET_STATE_PLUGGED && config.headsetSoundProfile.headsetType.use == 1) {
			requestAudioFocus(false);
		}
		Thread thread = new Thread() {

			@Override
			public void run() {
				if (inCall) {
					setupAudio(false);
					if (isCasioCommando4G && recorder != null && mode != 1) {
						if (state == HeadsetReceiver.HEADSET_STATE_PLUGGED) {
							recorder.setDeliverAudio(false);
							recorder.startRecord();
						} else {
							recorder.stopRecord();
							recorder.setDeliverAudio(true);
						}
					}
				}
			}
		};
		thread.start();
	}

	@Override
	public boolean getRecorderBusy() {
		return mode == 1;
	}

	public boolean isHeadset() {
		// Decides which sound profile getSoundProfile uses: allowed and available Bluetooth, or a
		// plugged wired headset.
		return ((isBluetoothAllowed() && isBluetoothAvailable()) || isHeadsetPluggedIn());
	}

	public void mute(boolean mute) {
		audioManager.setMicrophoneMute(mute);
	}

	public void setSpeakerphoneState(boolean speakerPhoneDesired) {
		this.speakerPhoneDesired = speakerPhoneDesired;
		setupAudio(false);
	}

	public boolean getSpeakerphoneState() {
		return speakerPhoneDesired;
	}

	public int getRingerMode() {
		return audioManager.getRingerMode();
	}

	/**
	 * Reposts itself every ENDLESS_CALL_START_DELAY ms, so it runs until playEndlessAlert(false)
	 * removes it.
	 */
	private Runnable playCallStartTask = new Runnable() {

		@Override
		public void run() {
			Debugger.i(TAG, "playCallStart");
			playCallStart();
			handler.postDelayed(this, ENDLESS_CALL_START_DELAY);
		}
	};

	public void playEndlessAlert(boolean on) {
		if (on) {
			Debugger.i(TAG, "start endless alert task");
			doSetupSpeakerphone = true;
			handler.postDelayed(playCallStartTask, 100);
		} else {
			Debugger.i(TAG, "stop endless alert task");
			handler.removeCallbacks(playCallStartTask);
		}
	}

	private Runnable playRxNewMessageTask = new Runnable() {

		@Override
		public void run() {
			Debugger.i(TAG, "playRxNewMessageTask");
			if (rxNewMessageAlertEnabled) {
				Configuration.SoundProfile profile = getSoundProfile();

				Debugger.i(TAG, "playRxNewMessage: " + player + ", " + customTone + ", " + true);
				byte[] tone = callStart;
				if (rxNewMessageAlertIndex == RX_NEW_MESSAGE_ALERT_TONE_CUSTOM) {
					tone = customTone;
				}
				if (player != null && tone != null) {
					Debugger.i(TAG, "playing rxNewMessage");
					setupAudio(true);
					player.addBeepJitterBuffer(false);
					startPlayerIfNeededAndAble();
					player.playBeep(tone, profile.toneGain.use);
				}
				handler.postDelayed(this, RX_NEW_MESSAGE_START_DELAY);
			}
		}
	};

	public void playRxNewMessageAlert(boolean on, int newRxChatAlert) {
		Debugger.i(TAG, "playRxNewMessageAlert: enable=" + on + ", index=" + newRxChatAlert);
		// An enable while already enabled is ignored, including its new alert index;
		// removeCallbacks before posting keeps a single loop.
		if (on) {
			if (!rxNewMessageAlertEnabled) {
				rxNewMessageAlertEnabled = true;
				rxNewMessageAlertIndex = newRxChatAlert;
				handler.removeCallbacks(playRxNewMessageTask);
				handler.postDelayed(playRxNewMessageTask, 100);
			}
		} else {
			rxNewMessageAlertEnabled = false;
		}
	}

	public boolean getRxNewMessageAlertEnabled() {
		return rxNewMessageAlertEnabled;
	}

	public void setNetworkSpeedType(int networkSpeedType) {
		lastNetworkSpeedType = networkSpeedType;
	}

	@Override
	public void fillHole(int cnetid) {
		// Asks the vocoder for concealment data sized by lastNumFrames and queues it with the fill
		// flag set.
		Debugger.i(TAG, "fillHole: " + lastNumFrames);
		if (player != null) {
			VoiceBlob blob = allocateVoiceBlob();
			if (blob != null) {
				blob.length = vocoder.fillHole(blob.data, lastNumFrames);
				player.playVoiceBlob(blob, true);
			}
		}
	}

	public void setEmergencyVoice(EmergencyVoice ev) {
		emergencyVoice = ev;
		if (emergencyVoice != null) {
			emergencyVoice.registerObserver(observer);
		}
	}

	/**
	 * CBR_RATE[4] is 2, the lowest rate in the table.
	 */
	public int getEmergencyBurstQuality() {
		return CBR_RATE[4];
	}

	@Override
	public int getEmergencyBurstNumFrames() {
		return vocoder.getNumFramesForQuality(getEmergencyBurstQuality());
	}

	@SuppressLint("InlinedApi")
	public void requestAudioFocus(boolean useDefaultFocus) {
		// Does nothing while a gain is held. Otherwise it requests permanent focus for a two-pulse
		// headset, or, with useDefaultFocus, exclusive transient focus on KitKat and later and
		// plain transient focus before; a granted request is recorded and runs
		// setupAudioForFocusGain.
		boolean is2Pulse = isTwoPulseHeadsetPluggedIn();
		Debugger.i(TAG, "requestAudioFocus force=" + useDefaultFocus + ", is2PHeadset=" + is2Pulse + ", currentAudioFocus=" + currentAudioFocus);

		int newFocusLength = 0;
		if (currentAudioFocus != AudioManager.AUDIOFOCUS_GAIN && currentAudioFocus != AudioManager.AUDIOFOCUS_GAIN_TRANSIENT
				&& currentAudioFocus != AudioManager.AUDIOFOCUS_GAIN_TRANSIENT_EXCLUSIVE) {

			if (is2Pulse || useDefaultFocus) {
				try {
					if (is2Pulse) {
						newFocusLength = AudioManager.AUDIOFOCUS_GAIN;
					} else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
						newFocusLength = AudioManager.AUDIOFOCUS_GAIN_TRANSIENT_EXCLUSIVE;
					} else {
						newFocusLength = AudioManager.AUDIOFOCUS_GAIN_TRANSIENT;
					}

					int result = audioManager.requestAudioFocus(this, audioStream, newFocusLength);
					Debugger.i(TAG, "requestAudioFocus result: " + result);

					if (result == AudioManager.AUDIOFOCUS_REQUEST_GRANTED) {
						currentAudioFocus = newFocusLength;
						setupAudioForFocusGain();
					}
				} catch (Exception e) {
					Debugger.e(TAG, "Fail requestAudioFocus: " + e.toString());
				}
			}
		}
	}

	public void releaseAudioFocus() {

		// Only a held gain (a positive value) is abandoned; the field is reset first so a later
		// request is not blocked.
		Debugger.i(TAG, "releaseAudioFocus, currentAudioFocus=" + currentAudioFocus);
		if (currentAudioFocus > 0) {
			try {
				currentAudioFocus = AUDIOFOCUS_UNKNOWN;
				audioManager.abandonAudioFocus(this);
			} catch (Exception e) {
			}
		}
	}

	@Override
	public void onAudioFocusChange(int focusChange) {
		// Full or transient loss, handled once per change, drops the media button receiver,
		// abandons focus and, in a call, stops a pre-started recorder unless recording and cleans
		// up Bluetooth. Other non-gain changes, such as ducking, are only recorded; a new gain
		// rebuilds the audio setup.
		Debugger.i(TAG, "onAudioFocusChange: " + currentAudioFocus + " -> " + focusChange);

		if (focusChange != AudioManager.AUDIOFOCUS_GAIN && focusChange != AudioManager.AUDIOFOCUS_GAIN_TRANSIENT
				&& focusChange != AudioManager.AUDIOFOCUS_GAIN_TRANSIENT_EXCLUSIVE) {

			if (focusChange == AudioManager.AUDIOFOCUS_LOSS || focusChange == AudioManager.AUDIOFOCUS_LOSS_TRANSIENT) {

				if (currentAudioFocus != focusChange) {
					currentAudioFocus = focusChange;

					try {
						audioManager.unregisterMediaButtonEventReceiver(remoteControlReceiver);
					} catch (Exception e) {

					}

					int result = audioManager.abandonAudioFocus(this);
					Debugger.i(TAG, "onAudioFocusChange: abandonAudioFocus result: " + result);

					Debugger.i(TAG, "onAudioFocusChange: AUDIOFOCUS_LOSS: " + inCall + ", " + bluetooth);
					if (inCall) {
						if (mode != 1 && !((isCasioCommando4G && isHeadsetPluggedIn()))) {
							recorder.stopRecord();
							recorder.setDeliverAudio(true);
						}
						if (bluetooth != null) {
							bluetooth.cleanup(false);
						}
					}
				}
			} else {
				Debugger.w(TAG, "onAudioFocusChange: IGNORED " + focusChange);
				currentAudioFocus = focusChange;
			}
		} else {
			if (currentAudioFocus != focusChange) {
				currentAudioFocus = focusChange;
				setupAudioForFocusGain();
			}
		}
	}

	private void setupAudioForFocusGain() {

		// In a call, reroutes, restarts the recorder when it should run (recording, or pre-started
		// via wired headset or ready Bluetooth), starts the player and raises volume to the
		// profile floor. A pre-started recorder starts with delivery off until
		// startVoiceRecordInternal turns it on.
		Debugger.i(TAG, "setupAudioForFocusGain, inCall=" + inCall + ", " + (recorder != null ? recorder.getRecordState() : "null") + ", " + mode + ", "
				+ isCasioCommando4G + ", " + isHeadsetPluggedIn() + ", " + isBluetoothAvailable() + ", " + (bluetooth != null ? bluetooth.isReady() : "null"));
		try {
			audioManager.registerMediaButtonEventReceiver(remoteControlReceiver);
		} catch (Exception e) {
			Debugger.e(TAG, "Fail setupAudioForFocusGain  requestAudioFocus: " + e.toString());
		}
		if (inCall) {
			setupAudio(true);
			if (recorder != null && recorder.getRecordState() != AudRec.State.RECORDING) {
				if (mode == 1 || ((isCasioCommando4G && isHeadsetPluggedIn()) || (isBluetoothAvailable() && bluetooth.isReady()))) {
					if (mode != 1) {
						recorder.setDeliverAudio(false);
					}
					recorder.startRecord();
				}
			}
			if (player != null) {
				startPlayerIfNeededAndAble();
			}

			setupVolume(true);
		}
	}

	private void switchToBluetoothHeadset() {
		// Called when the player or recorder stops; in a call it starts Bluetooth audio setup if a
		// device is available but not ready.
		if (bluetooth != null) {
			if (inCall) {

				boolean avail = bluetooth.isAvailable();
				Debugger.i(TAG, "switchToBluetoothHeadset: avail=" + avail);

				if (avail && !bluetooth.isReady()) {
					bluetooth.setupAudio();
				}
			}
		}
	}

	private void registerHeadsetReceiver() {
		// Registers once; on failure headsetReceiver stays null and every headset check reports
		// unplugged.
		if (headsetReceiver == null) {
			Debugger.i(TAG, "registerHeadsetReceiver");

			try {
				headsetReceiver = new HeadsetReceiver(ctx);
				ctx.registerReceiver(headsetReceiver, new IntentFilter(Intent.ACTION_HEADSET_PLUG));
				headsetReceiver.setListener(this);
			} catch (Exception e) {
				Debugger.e(TAG, "exception in registerHeadsetReceiver: " + e.toString());
				headsetReceiver = null;
			}
		}
	}

	private boolean isHeadsetPluggedIn() {
		if (headsetReceiver == null) {
			return false;
		}
		return headsetReceiver.getState() == HeadsetReceiver.HEADSET_STATE_PLUGGED;
	}

	private boolean isTwoPulseHeadsetPluggedIn() {
		// Headset type 1 in the headset profile is what this method treats as two-pulse; it needs
		// config to be set.
		return isHeadsetPluggedIn() && config.headsetSoundProfile.headsetType.use == 1;
	}

	private Configuration.SoundProfile getSoundProfile() {
		Configuration.SoundProfile profile;

		// A default Configuration is created when none is set, so tone methods work before
		// setConfig.
		if (config == null) {
			Debugger.e(TAG, "no config. create default one");
			config = new Configuration();
		}
		if (isHeadset()) {
			profile = config.headsetSoundProfile;
		} else {
			profile = config.defaultSoundProfile;
		}
		return profile;
	}

	private boolean isBluetoothAllowed() {
		boolean allow = false;

		if (config != null && config.allowBluetooth != null) {
			allow = config.allowBluetooth.use;
		}
		Debugger.i(TAG, "isBluetoothAllowed: " + allow + ", " + config);
		return allow;
	}

	private boolean isBluetoothAvailable() {
		return (bluetooth != null && bluetooth.isAvailable());
	}

	private void startPlayerIfNeededAndAble() {
		// While Bluetooth is connecting, the start is deferred and a usage timer runs instead;
		// otherwise the timer stops, two flagged device types with a Bluetooth object switch to
		// the voice-call stream, and the player starts on audioStream.
		if (!player.isPlaying()) {
			if (isBluetoothAvailable() && !bluetooth.isReady()) {
				// bluetooth is connecting
				Debugger.i(TAG, "Not starting player yet");
				if (bluetooth != null) {
					bluetooth.startBluetoothUsageTimer(Bluetooth.BTU_STATE_START_PLAYER);
				}
			} else {
				if (bluetooth != null) {
					bluetooth.stopBluetoothUsageTimer();
				}

				if ((isSamsung || isKyoceraHydroLife) && bluetooth != null) {
					audioStream = AudioManager.STREAM_VOICE_CALL;
				}
				Debugger.i(TAG, "Starting player");
				player.start(audioStream);
			}
		}
	}

	private final class BluetoothListener implements Bluetooth.Listener {

		@Override
		public void audioConnected() {
			// Starts the deferred recorder and player once Bluetooth audio is up in a call, as
			// setupAudioForFocusGain does.
			Debugger.i(TAG, "Bluetooth Audio Connected, inCall=" + inCall);
			if (inCall) {
				if (recorder != null && recorder.getRecordState() != AudRec.State.RECORDING) {
					if (mode != 1) {
						recorder.setDeliverAudio(false);
					}
					recorder.startRecord();
				}
				if (player != null) {
					startPlayerIfNeededAndAble();
				}
				setupVolume(true);
			}
			if (listener != null) {
				listener.bluetoothAudioConnected(true);
			}
		}

		@Override
		public void audioDisconnected(boolean force) {
			// In a call, stops a pre-started recorder unless recording, cleans up and rescans
			// Bluetooth, then reroutes and starts the player. The listener hears connected only if
			// a scan succeeded and Bluetooth is ready; with bluetooth null, ready is false and
			// isReady is never reached.
			Debugger.i(TAG, "Bluetooth Audio Disconnected: " + inCall + ", " + bluetooth + ", " + force);
			boolean on = false;
			boolean scanned = false;
			if (inCall) {
				if (mode != 1 && !((isCasioCommando4G && isHeadsetPluggedIn()))) {
					recorder.stopRecord();
					recorder.setDeliverAudio(true);
				}
				if (bluetooth != null) {
					bluetooth.cleanup(false);
					on = true;
					scanned = bluetooth.scanBluetooth();
				}
				setupAudio(false);
				startPlayerIfNeededAndAble();
			}
			if (listener != null) {
				boolean ready = (bluetooth != null && scanned);
				if (bluetooth != null && !on) {
					ready = bluetooth.scanBluetooth();
				}

				listener.bluetoothAudioConnected(ready && bluetooth.isReady());
			}
		}

		@Override
		public void deviceConnected(String address, String name) {
			if (listener != null) {
				listener.bluetoothDeviceConnected(address, name);
			}
		}

		@Override
		public void deviceDisconnected(String address) {
			if (listener != null) {
				listener.bluetoothDeviceDisconnected(address);
			}
		}

		@Override
		public void deviceNotReady(int reason) {
			Debugger.i(TAG, "deviceNotReady: " + reason);
			// Only BTU_STATE_CALL_START is treated as an audio disconnect. Other reasons are only logged.
			if (reason == Bluetooth.BTU_STATE_CALL_START) {
				audioDisconnected(false);
			}
		}
	}

	public class AudRecListener implements AudRec.Listener {

		@Override
		public void recorderStopped() {
			// Releases an earpiece force on one flagged device and, in a call, tries moving to a
			// Bluetooth headset.
			Debugger.i(TAG, "recorderStopped");
			if (isKyoceraHydroXtrm && !isBluetoothAvailable()) {
				forceEarpiece = false;
				setupAudio(false);
			}
			switchToBluetoothHeadset();
		}

	}

	public class AudPlyListener implements AudPly.Listener {

		@Override
		public void silenceStarted(int level) {
			// Starts the deferred recorder once silence after the grant tone passes a device
			// threshold. Example: with the default 4, level 5 starts recording; where the
			// threshold is 8 it takes level 9, and 12 needs level 13. Level 8 also forces the
			// earpiece on one device.
			Debugger.i(TAG, "SilenceStarted: " + level);

			if (waitRecord && level == 8 && isKyoceraHydroXtrm && !isBluetoothAvailable()) {
				// force the earpiece while waiting to record
				forceEarpiece = true;
				setupAudio(false);
			}

			// silence level that must be passed before recording starts
			int silenceThresh = 4;
			if ((isCasioCommando4G && isHeadsetPluggedIn()) || isKyoceraBrigadier || isKyoceraHydroLife) {
				silenceThresh = 8;
			} else {
				if (isKyoceraHydroXtrm) {
					silenceThresh = 12;
				}
			}

			if (waitRecord && level > silenceThresh) {
				waitRecord = false;
				recorder.setDeliverAudio(true);
				if ((isCasioCommando4G && isHeadsetPluggedIn()) || isBluetoothAvailable()) {
					// already pre-started
				} else {
					recorder.startRecord();
				}
			}
		}

		@Override
		public void playerStopped() {
			// Two flagged device types go back to the music stream, undoing the switch in
			// startPlayerIfNeededAndAble.
			Debugger.i(TAG, "player stopped");
			if (isSamsung || isKyoceraHydroLife) {
				audioStream = AudioManager.STREAM_MUSIC;
			}

			if (isKyoceraHydroXtrm && !isBluetoothAvailable()) {
				forceEarpiece = false;
				setupAudio(false);
			}

			switchToBluetoothHeadset();

		}
	}

}

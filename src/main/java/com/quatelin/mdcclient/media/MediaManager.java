/*
 * Process-wide audio coordinator reached through getInstance. The constructor puts the
 * AudioManager into in-communication mode, prepares players for the call beep and the looping
 * default ringtone, creates one PTTAudioThread and starts a background thread that keeps that mode
 * in place. Most push-to-talk calls delegate to that PTTAudioThread while holding its monitor, so
 * callers on different threads reach it one at a time. Incoming audio goes either straight to the
 * PTTAudioThread play path or into m_AudioQueue, which PTTAudioThread's stream-in loop drains
 * through getAudioQueue. Microphone on/off goes to the ALCController as "COV" requests.
 */
package com.quatelin.mdcclient.media;

import android.content.Context;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.media.MediaPlayer;
import android.media.RingtoneManager;

import com.quatelin.mdcclient.R;
import com.quatelin.mdcclient.anchor.MainAnchorPoint;
import com.quatelin.mdcclient.anchor.RMMobile;
import com.quatelin.mdcclient.anchor.RMMobileActivity;
import com.quatelin.mdcclient.peripherals.alc.ALCController;
import com.sun.lwuit.impl.android.LWUITActivity;

import java.util.Queue;
import java.util.concurrent.LinkedBlockingQueue;

public class MediaManager 
{
	private AudioManager m_AudioManager;
	private MediaPlayer m_CallBeep;
	private MediaPlayer m_AlertBeep;
	private MediaPlayer m_Ringtone;
	private Queue<byte[]> m_AudioQueue;
	private static MediaManager m_Instance;
	private PTTAudioThread m_AudioThread;
	private AudioManagerThread m_AudioManagerThread;

	/**
	 * Needs LWUITActivity.currentActivity, RMMobileActivity.currentActivity and RMMobile's Android
	 * activity to be set before it runs. Every construction starts another mode-enforcing thread,
	 * which is why construction normally goes through getInstance.
	 */
	public MediaManager()
	{
		m_AudioManager = (AudioManager)LWUITActivity.currentActivity.getSystemService(Context.AUDIO_SERVICE);
		m_AudioManager.setMode(AudioManager.MODE_IN_COMMUNICATION);
		m_AlertBeep = MediaPlayer.create(RMMobileActivity.currentActivity.getApplicationContext(), 
				R.raw.beep_alert);
		m_CallBeep = MediaPlayer.create(RMMobileActivity.currentActivity.getApplicationContext(),
				R.raw.beep_call);
		m_Ringtone = MediaPlayer.create(RMMobile.getInstance().getAndroidActivity().getApplicationContext(),
				RingtoneManager.getDefaultUri(RingtoneManager.TYPE_RINGTONE));
		m_Ringtone.setLooping(true);
		m_AudioQueue = new LinkedBlockingQueue<byte[]>();
		m_AudioThread = new PTTAudioThread();
		m_AudioManagerThread = new AudioManagerThread();
		m_AudioManagerThread.start();
	}

	/** The older audio controller's routing: "start" to the handset (cradled), anything else to the speaker. */
	public void routeAudio(String state)
	{
		// A null state is not equal to "start", so it routes to CDL like any other value.
		ALCController.routeAudio("start".equals(state) ? ALCController.ALC : ALCController.CDL);
	}

	/**
	 * Creates the instance on the first call; later calls return that same object.
	 */
	public static MediaManager getInstance()
	{
		if(m_Instance == null)
		{
			m_Instance = new MediaManager();
		}
		return m_Instance;
	}
	
	public void closeMicrophone() 
	{
		// Sends "COV" with "OFF"; openMicrophone sends the same request with "ON".
		ALCController.getInstance().issueRequest("COV", "OFF");
	}

	public void closePTTStreamIn() 
	{
		synchronized(m_AudioThread)
		{
			m_AudioThread.stopStreamingIn();
		}
	}
	
	public void closePTTStreamOut()
	{
		synchronized(m_AudioThread)
		{
			m_AudioThread.stopStreamingOut();
		}
	}
	
	/**
	 * The path is chosen on every call from the anchor's usePTTPlayThread, so chunks follow
	 * whichever mode is current when they arrive. Chunks put in m_AudioQueue wait there until the
	 * stream-in loop decides to drain them.
	 */
	public void enqueueAudio(byte[] audio) 
	{
		synchronized(m_AudioThread)
		{
			MainAnchorPoint mainAnchorPoint = MainAnchorPoint.getAnchor();
			if(mainAnchorPoint.usePTTPlayThread())
			{
				m_AudioThread.enqueueAudio(audio);
			}
			else
			{
				m_AudioQueue.add(audio);
			}
		}
	}

	public void flushContent() 
	{
		synchronized(m_AudioThread)
		{
			m_AudioThread.flushContent();
		}
	}
	
	/**
	 * Hands out the live queue rather than a copy. The lock covers only reading the reference.
	 * Adds and removes by other threads rely on LinkedBlockingQueue being thread-safe.
	 */
	public Queue<byte[]> getAudioQueue()
	{
		synchronized(m_AudioThread)
		{
			return m_AudioQueue;
		}
	}

	public void initializePlayAudioThread(int sampleRate, int numOfChannels,
			int sampleSize, int lengthOfAudio) 
	{
		synchronized(m_AudioThread)
		{
			m_AudioThread.initializePlayAudioThread(sampleRate, numOfChannels,
					sampleSize, lengthOfAudio);
		}
	}
	
	public boolean isPTTActive() 
	{
		synchronized(m_AudioThread)
		{
			return m_AudioThread.isPTTActive();
		}
	}
	
	public void muteAudio()
	{
		// Five streams are muted; voice call and DTMF are left as they are. unmuteAudio reverses
		// exactly these five.
		m_AudioManager.setStreamMute(AudioManager.STREAM_NOTIFICATION, true);
		m_AudioManager.setStreamMute(AudioManager.STREAM_ALARM, true);
		m_AudioManager.setStreamMute(AudioManager.STREAM_MUSIC, true);
		m_AudioManager.setStreamMute(AudioManager.STREAM_RING, true);
		m_AudioManager.setStreamMute(AudioManager.STREAM_SYSTEM, true);
	}

	public void openMicrophone()
	{
		ALCController.getInstance().issueRequest("COV", "ON");
	}

	public void openPTTStreamIn()
	{
		synchronized(m_AudioThread)
		{
			m_AudioThread.startStreamingIn();
		}
	}
	
	public void openPTTStreamOut()
	{
		synchronized(m_AudioThread)
		{
			m_AudioThread.startStreamingOut();
		}
	}

	public void playAlertBeep() 
	{
		// The alert beep is played by the activity's playBeep, not by m_AlertBeep.
		RMMobileActivity rm = MainAnchorPoint.getAnchor().getRMMobileActivity();
		rm.playBeep();
	}

	public void playAudio(boolean playing) 
	{
		synchronized(m_AudioThread)
		{
			m_AudioThread.playAudio(playing);
		}
	}
	
	public void playCallBeep() 
	{
		m_CallBeep.start();
	}
	
	public void playRingtone() 
	{
		try 
		{
			// reset returns the player to its idle state, which setDataSource requires. That lets
			// the ringtone play again after stopRingtone. Each call reloads the current default
			// ringtone URI.
			m_Ringtone.reset();
			m_Ringtone.setDataSource(RMMobile.getInstance().getAndroidActivity().getApplicationContext(),
					RingtoneManager.getDefaultUri(RingtoneManager.TYPE_RINGTONE));
			m_Ringtone.prepare();
			m_Ringtone.setLooping(true);
			m_Ringtone.start();
		} 
		catch (Exception e) 
		{
			// Any failure while loading or starting is printed, and the ringtone stays silent.
			e.printStackTrace();
		}
	}

	public void setAudioTrack(AudioTrack track) 
	{
		synchronized(m_AudioThread)
		{
			m_AudioThread.setAudioTrack(track);
		}
	}

	public void setCompression(int compressionType) 
	{
		synchronized(m_AudioThread)
		{
			m_AudioThread.setCompression(compressionType);
		}
	}

	public void setPTTStreamOut(boolean pushToTalkOut) 
	{
		synchronized(m_AudioThread)
		{
			m_AudioThread.setPTTStreamOut(pushToTalkOut);
		}
	}
	
	public void stopRingtone() 
	{
		m_Ringtone.stop();
	}

	public void unmuteAudio() 
	{
		m_AudioManager.setStreamMute(AudioManager.STREAM_NOTIFICATION, false);
		m_AudioManager.setStreamMute(AudioManager.STREAM_ALARM, false);
		m_AudioManager.setStreamMute(AudioManager.STREAM_MUSIC, false);
		m_AudioManager.setStreamMute(AudioManager.STREAM_RING, false);
		m_AudioManager.setStreamMute(AudioManager.STREAM_SYSTEM, false);
	}

	public static AudioManager getAudioManager()
	{
		// Looks up the service from the current activity on every call instead of using
		// m_AudioManager.
		return (AudioManager)LWUITActivity.currentActivity.getSystemService(Context.AUDIO_SERVICE);
	}

	// Keeps the audio mode forced to in-communication
	private class AudioManagerThread extends Thread
	{
		@Override
		public void run()
		{
			// Never exits and polls with no pause. If other code changes the audio mode, this loop
			// sets it back to in-communication on its next pass.
			while(true)
			{
				if(m_AudioManager.getMode() != AudioManager.MODE_IN_COMMUNICATION)
				{
					m_AudioManager.setMode(AudioManager.MODE_IN_COMMUNICATION);
				}
			}
		}
	}
}

/*
 * Push-to-talk engine built on two worker threads that share m_IsPTTActive. Stream-out records 8
 * kHz 16-bit mono PCM from the microphone in chunks of up to 1800 bytes. It sends each chunk as a
 * PTT message under one random stream id, with a rising sequence number, marked head, then body,
 * and ends with an empty tail. Stream-in either idles while a PlayAudioThread plays content given
 * to enqueueAudio, or drains MediaManager's queue into the AudioTrack set by setAudioTrack.
 * setPTTStreamOut switches direction by stopping one worker and starting the other. Payloads may
 * be deflated on send and are inflated on receive.
 */
package com.quatelin.mdcclient.media;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.AudioTrack;
import android.media.MediaRecorder;
import android.widget.Toast;

import com.quatelin.mdcclient.anchor.MainAnchorPoint;
import com.quatelin.mdcclient.debug.RMLogger;
import com.quatelin.mdcclient.lib.utils.UsefulTools;
import com.sun.lwuit.impl.android.LWUITActivity;

import java.io.ByteArrayOutputStream;
import java.util.zip.Deflater;
import java.util.zip.Inflater;

public class PTTAudioThread extends Thread 
{
	/**
	 * Bytes per microphone read, and the scratch size for deflate and inflate. At 8000 samples/s
	 * and 2 bytes per sample, 1800 bytes is 900 samples, or 112.5 ms of audio.
	 */
	private static final int BUFFER_SIZE = 1800;
	private static final int CHANNEL_MONO = 1;
	private static final int COMPRESSED_DATA = 1;
	private static final int DATA_COMPRESSION = 0;
	private static final String ENDIAN_DESIGNATOR = "L";
	/**
	 * Queued chunk count at which the stream-in loop starts draining while nothing is flagged as
	 * playing.
	 */
	private static final int QUEUE_SIZE = 5;
	private static final int SAMPLE_RATE = 8000;
	private static final int SAMPLE_SIZE = 16;
	private static final String SIGN_DESIGNATOR = "S";
	/**
	 * Message position values sent with every outgoing PTT message.
	 */
	private static final int PTT_FULL_MESSAGE = 0;
	private static final int PTT_HEAD_MESSAGE = 1;
	private static final int PTT_BODY_MESSAGE = 2;
	private static final int PTT_TAIL_MESSAGE = 3;
	private static final int UNCOMPRESSED_DATA = 0;
	private static final int PTT_RAW_AUDIO = 1;
	
    private String m_EndianDesignator;
	private RMLogger m_RMLogger = RMLogger.getInstance();
	private final int m_SampleRateInHz = SAMPLE_RATE;
	private final int m_ChannelInConfig = AudioFormat.CHANNEL_IN_MONO;
	private final int m_AudioFormat = AudioFormat.ENCODING_PCM_16BIT;
	/**
	 * Platform minimum recording buffer for these settings; the recorder is created with 20 times
	 * this.
	 */
	private final int m_MinBufferSizeInBytes;
	private final int m_BufferSizeInBytes;
	private byte[] m_Buffer;
	private int m_SequenceNumber;
	private int m_StreamKind;
	private int m_StreamState;
	private String m_SignDesignator;
	private int m_StreamID;
	private int m_SampleRate;
	private int m_SampleSizeInBits;
	private int m_StreamFlags;
	private int m_NumberOfChannels;
	private boolean m_IsCompressed;
	private boolean m_IsPlaying;
	/**
	 * Written by the caller's thread and read by both worker loops; clearing it ends whichever
	 * loop is running.
	 */
	private volatile boolean m_IsPTTActive; 
	private boolean m_IsReadyForPlay;
    private AudioRecord m_Record;
    /**
     * Each worker loop runs only while its field still refers to its own thread, so nulling or
     * replacing the field also ends that loop.
     */
    private volatile Thread m_StreamIn;
    private volatile Thread m_StreamOut;
	private AudioTrack m_Track;
	/**
	 * Monitor guarding creation and teardown of m_PlayAudioThread.
	 */
	private Integer m_SynchronizationLock;
    private PlayAudioThread m_PlayAudioThread;

	public PTTAudioThread()
	{
		m_MinBufferSizeInBytes = AudioRecord.getMinBufferSize(m_SampleRateInHz, 
				m_ChannelInConfig, m_AudioFormat);
		m_BufferSizeInBytes = BUFFER_SIZE;
		m_Buffer = new byte[m_BufferSizeInBytes];
		m_SynchronizationLock = new Integer(2001);
	}
	
	public void startStreamingIn()
	{
		// The worker is created only when none is running, but the toast below is shown on every
		// call.
		if(m_StreamIn == null)
		{
			m_StreamIn = new Thread(new Runnable()
			{
				public void run()
				{
					try
					{
						m_IsPTTActive = true;
						MainAnchorPoint mainAnchorPoint = MainAnchorPoint.getAnchor();
						if(mainAnchorPoint.usePTTPlayThread())
						{
							// In play-thread mode playback happens in PlayAudioThread. This loop
							// only spins until stopStreamingIn clears the flag or replaces the
							// thread.
							while(m_IsPTTActive && m_StreamIn == Thread.currentThread()){}
						}
						else
						{
							while(m_IsPTTActive && m_StreamIn == Thread.currentThread())
							{
								// m_IsReadyForPlay is set by setAudioTrack, so each newly set
								// track has play called on it once.
								if(m_IsReadyForPlay)
								{
									m_Track.play();
									m_IsReadyForPlay = false;
									if((m_RMLogger.getLogFlags() & RMLogger.DEBUG_CAT_PTT) != 0)
									{
										m_RMLogger.log(this, "PTT audio is ready for playback", 
												RMLogger.DEBUG_CAT_PTT);
									}
								}
								// Drains only when already playing or when at least 5 chunks are
								// queued. For example, with 3 chunks queued and nothing playing it
								// waits; once the 5th arrives, everything in the queue is joined
								// and written in one go.
								if((isAudioPlaying()) || (MediaManager.getInstance().getAudioQueue().size() >= QUEUE_SIZE))
								{
									if((m_RMLogger.getLogFlags() & RMLogger.DEBUG_CAT_PTT) != 0)
									{
										m_RMLogger.log(this, "PTT queue size is " + MediaManager.getInstance().getAudioQueue().size(),
												RMLogger.DEBUG_CAT_PTT);
									}
									byte[] byteData = null;
									while(!MediaManager.getInstance().getAudioQueue().isEmpty())
									{
										byte[] chunk;
										// Each chunk is inflated on its own. Chunks that are null
										// or empty after that step are skipped.
										if(m_IsCompressed)
										{
											chunk = decompress(MediaManager.getInstance().getAudioQueue().remove());
										}
										else
										{
											chunk = MediaManager.getInstance().getAudioQueue().remove();
										}
										if(chunk != null && chunk.length > 0)
										{
											if(byteData == null)
											{
												byteData = new byte[chunk.length];
												System.arraycopy(chunk, 0, byteData, 0, chunk.length);
											}
											else
											{
												// Grows the joined buffer one chunk at a time;
												// chunks of 1800 and 900 bytes give a 2700-byte
												// array.
												byte[] newData = new byte[byteData.length + chunk.length];
												System.arraycopy(byteData, 0, newData, 0, byteData.length);
												System.arraycopy(chunk, 0, newData, byteData.length,
														chunk.length);
												byteData = newData;
											}
										}
									}
									if(byteData != null)
									{
										m_Track.write(byteData, 0, byteData.length);
										// Clears the playing flag only if no chunk arrived during
										// the write. A drained queue means the next write again
										// waits for 5 chunks, while new chunks keep the flag set
										// and are drained on the next pass.
										if(MediaManager.getInstance().getAudioQueue().isEmpty())
										{
											playAudio(false);
										}
										if((m_RMLogger.getLogFlags() & RMLogger.DEBUG_CAT_PTT) != 0)
										{
											m_RMLogger.log(this, "PTT audio is currently playing", 
													RMLogger.DEBUG_CAT_PTT);
										}
									}
								}
							}
						}
					}
					catch(Exception e)
					{
			            if((m_RMLogger.getLogFlags() & RMLogger.DEBUG_CAT_ERROR) != 0)
			            {
			                m_RMLogger.log(this,UsefulTools.getExceptionStackTrace(e),
			                		RMLogger.DEBUG_CAT_ERROR);
			            }
					}
					finally
					{
						// Clears the field only if it still refers to this thread, so a stream-in
						// worker started after this one was replaced is not cleared.
						if(m_StreamIn == Thread.currentThread())
						{
							m_StreamIn = null;
						}
					}
				}			
			});
			m_StreamIn.start();
		}
		RMLogger.getInstance().f(getClass(), "calling startStreamingIn on on UiThread");
		LWUITActivity.currentActivity.runOnUiThread(new Runnable() 
		{
			public void run() 
			{
				Toast.makeText(LWUITActivity.currentActivity, "Start Streaming In", Toast.LENGTH_SHORT).show();
			}
		});
	}
	
	public void stopStreamingIn()
	{
		if(m_StreamIn != null)
		{
			// The flag is shared, so this also ends a running stream-out loop.
			m_IsPTTActive = false;
			m_StreamIn.interrupt();
			MainAnchorPoint mainAnchorPoint = MainAnchorPoint.getAnchor();
			// Play-thread mode stops and drops the PlayAudioThread under the lock. The other mode
			// releases the track, so a new one must come through setAudioTrack before playback can
			// resume.
			if(mainAnchorPoint.usePTTPlayThread())
			{
				synchronized (m_SynchronizationLock) 
				{
					if(m_PlayAudioThread != null)
					{
						m_PlayAudioThread.stopPlay();
					}
					m_PlayAudioThread = null;
				}
			}
			else
			{
				if(m_Track != null)
				{
					m_Track.release();
				}
			}
			m_StreamIn = null;
			RMLogger.getInstance().f(getClass(), "calling stopStreamingIn on on UiThread");
			LWUITActivity.currentActivity.runOnUiThread(new Runnable() 
			{
				public void run() 
				{
					Toast.makeText(LWUITActivity.currentActivity, "Stop Streaming In", Toast.LENGTH_SHORT).show();
				}
			});
		}
	}
	
	public void startStreamingOut()
	{
		if(m_StreamOut == null)
		{
			m_StreamOut = new Thread(new Runnable()
			{
				public void run()
				{
					m_StreamState = PTT_HEAD_MESSAGE;
					// Math.random is in [0, 1), so the floor gives a stream id from 0 to
					// Integer.MAX_VALUE - 1.
					m_StreamID = (int)Math.floor(Math.random()*Integer.MAX_VALUE);
					m_SequenceNumber = 1;
					m_StreamKind = PTT_RAW_AUDIO ;
					m_StreamFlags = UNCOMPRESSED_DATA;
					m_SampleRate = SAMPLE_RATE;
					m_SampleSizeInBits = SAMPLE_SIZE;
					m_NumberOfChannels = CHANNEL_MONO;
					m_SignDesignator = SIGN_DESIGNATOR;
					m_EndianDesignator = ENDIAN_DESIGNATOR;
					// run the loop in streaming mode
					m_Record = new AudioRecord(MediaRecorder.AudioSource.MIC,m_SampleRateInHz, 
							m_ChannelInConfig, m_AudioFormat, m_MinBufferSizeInBytes * 20);
					// m_Record is shared with stopStreamingOut, which releases it from the
					// caller's thread.
					m_Record.startRecording();
					m_IsPTTActive = true;
					while(m_IsPTTActive && m_StreamOut == Thread.currentThread())
					{
						// Returns a byte count of at most 1800. A negative error code, as after
						// release, ends the loop.
						int samplesRead = m_Record.read(m_Buffer, 0, m_Buffer.length);
						if(samplesRead < 0)
						{
							break;
						}
						byte[] newData = updateBuffer(samplesRead);
						// Every message repeats the same header fields; only the payload, state
						// and sequence number change between messages.
						if(m_StreamFlags == UNCOMPRESSED_DATA)
						{
							MainAnchorPoint.getAnchor().getOutboundMsgMgr().sendPTTMessage(newData,
									m_StreamState,m_StreamID,m_SequenceNumber,m_StreamKind,
									m_StreamFlags,m_SampleRate,m_SampleSizeInBits,m_NumberOfChannels,
									m_SignDesignator,m_EndianDesignator);
						}
						else if(m_StreamFlags == COMPRESSED_DATA)
						{
							MainAnchorPoint.getAnchor().getOutboundMsgMgr().sendPTTMessage(compress(newData),
									m_StreamState,m_StreamID,m_SequenceNumber,m_StreamKind,
									m_StreamFlags,m_SampleRate,m_SampleSizeInBits,m_NumberOfChannels,
									m_SignDesignator,m_EndianDesignator);
						}
						// Only the first message is a head; every later one is a body. For
						// example, sequence 1 goes out as head, 2 and 3 as body, and after 3
						// messages the tail carries sequence 4.
						if(m_StreamState == PTT_FULL_MESSAGE || m_StreamState == PTT_HEAD_MESSAGE)
						{
							m_StreamState = PTT_BODY_MESSAGE;
						}
						m_SequenceNumber++;
					}
					// Sent once the loop ends, whether by stopStreamingOut, a failed read or the
					// thread being replaced. It has an empty payload.
					MainAnchorPoint.getAnchor().getOutboundMsgMgr().sendPTTMessage(new byte[0],
							PTT_TAIL_MESSAGE,m_StreamID,m_SequenceNumber,m_StreamKind,
							m_StreamFlags,m_SampleRate,m_SampleSizeInBits,m_NumberOfChannels,
							m_SignDesignator, m_EndianDesignator);
				}
			});
			m_StreamOut.start();
		}
		RMLogger.getInstance().f(getClass(), "calling startStreamingOut on on UiThread");
		LWUITActivity.currentActivity.runOnUiThread(new Runnable() 
		{
			public void run() 
			{
				Toast.makeText(LWUITActivity.currentActivity, "Start Streaming Out", Toast.LENGTH_SHORT).show();
			}
		});
	}
	
	public void stopStreamingOut()
	{
		if(m_StreamOut != null)
		{
			// Clearing the shared flag also ends a running stream-in loop.
			m_IsPTTActive = false;
			m_StreamOut.interrupt();
			m_Record.release();
			m_StreamOut = null;
			RMLogger.getInstance().f(getClass(), "calling stopStreamingOut on on UiThread");
			LWUITActivity.currentActivity.runOnUiThread(new Runnable() 
			{
				public void run() 
				{
					Toast.makeText(LWUITActivity.currentActivity, "Stop Streaming Out", Toast.LENGTH_SHORT).show();
				}
			});
		}
	}

	public void setPTTStreamOut(boolean pushToTalkOut) 
	{
		// Acts only while a stream is active. The stop call clears m_IsPTTActive, and the new
		// worker sets it again when it starts.
		if(m_IsPTTActive)
		{
			if(pushToTalkOut)
			{
				stopStreamingIn();
				startStreamingOut();
			}
			else
			{
				stopStreamingOut();
				startStreamingIn();
			}
		}
	}

	/**
	 * Copies the first samplesRead bytes of m_Buffer into a new array, so the next read can reuse
	 * m_Buffer. A read of 1800 bytes gives an 1800-byte array.
	 */
	public byte[] updateBuffer(int samplesRead) 
	{
		byte[] newData = new byte[samplesRead];
		for(int i=0; i<samplesRead; i++)
		{
			newData[i] = m_Buffer[i];
		}
		return newData;
	}
	
	public void setAudioTrack(AudioTrack audioTrack) 
	{
		m_Track = audioTrack;
		// Arms the stream-in loop to call play on this track once.
		m_IsReadyForPlay = true;
	}

	public void initializePlayAudioThread(int sampleRate, int numOfChannels,
			int sampleSize, int lengthOfAudio) 
	{
		synchronized (m_SynchronizationLock) 
		{
			// Replaces any earlier play thread under the same lock that stopStreamingIn uses to
			// drop it.
			m_PlayAudioThread = new PlayAudioThread(sampleRate, numOfChannels, sampleSize, lengthOfAudio);
		}
	}

	public void setCompression(int compressionType) 
	{
		// 0 turns inflation of incoming audio off and 1 turns it on; any other value leaves the
		// setting unchanged.
		if(compressionType == DATA_COMPRESSION)
		{
			m_IsCompressed = false;
		}
		else if(compressionType == PTT_RAW_AUDIO)
		{
			m_IsCompressed = true;
		}
	}

	public void enqueueAudio(byte[] audio)
	{
		// Dispatch's audio stays out of m_Buffer, which the microphone loop reads into.
		byte[] content;
		// m_PlayAudioThread must have been set by initializePlayAudioThread and not since cleared
		// by stopStreamingIn.
		if(m_IsCompressed)
		{
			content = decompress(audio);
		}
		else
		{
			content = audio;
		}
		m_PlayAudioThread.addContent(content);
	}
	
	public void flushContent() 
	{
		m_PlayAudioThread.flushContent();
	}	
	
	private byte[] compress(byte[] data) 
    {
		Deflater compresser = null;
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        try
        {
            compresser = new Deflater();
            // Uses best compression and collects output in 1800-byte steps until the deflater
            // reports it is finished. On an exception it logs and returns whatever output was
            // gathered so far.
            compresser.setLevel(Deflater.BEST_COMPRESSION);
            compresser.setInput(data);
            compresser.finish();
            byte[] buf = new byte[m_BufferSizeInBytes];
            while (!compresser.finished()) {
                int count = compresser.deflate(buf);
                bos.write(buf, 0, count);
            }
            bos.close();
        }
        catch(Exception e)
        {
            if((m_RMLogger.getLogFlags() & RMLogger.DEBUG_CAT_ERROR) != 0)
            {
                m_RMLogger.log(this,UsefulTools.getExceptionStackTrace(e),RMLogger.DEBUG_CAT_ERROR);
            }
        }
        return bos.toByteArray();
    }

	private byte[] decompress(byte[] compressed) 
    {
        Inflater decompresser = null;
        // Empty input returns an empty array without creating an Inflater.
        if(compressed.length != 0)
        {
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            try
            {
                decompresser = new Inflater();
                decompresser.setInput(compressed);
                byte[] buf = new byte[m_BufferSizeInBytes];
                while (!decompresser.finished())
                {
                    int count = decompresser.inflate(buf);
                    // Stops when inflate produced nothing and needs more input, as with a
                    // truncated stream. The output so far is returned.
                    if(count == 0 && decompresser.needsInput())
                    {
                        break;
                    }
                    bos.write(buf, 0, count);
                }
                bos.close();
            }
            catch(Exception e)
            {
                if((m_RMLogger.getLogFlags() & RMLogger.DEBUG_CAT_ERROR) != 0)
                {
                    m_RMLogger.log(this,UsefulTools.getExceptionStackTrace(e),RMLogger.DEBUG_CAT_ERROR);
                }
            }
            finally
            {
                if(decompresser != null)
                {
                    // end releases the inflater's native resources on every path, including after
                    // an exception.
                    decompresser.end();
                }
            }
            return bos.toByteArray();
        }
        else
        {
        	return new byte[0];
        }
    }

	public void playAudio(boolean playing) 
	{
		// Set false by the stream-in loop when it empties the queue; no other caller in this class
		// sets it.
		m_IsPlaying = playing;
	}
	
	public boolean isAudioPlaying()
	{
		return m_IsPlaying;
	}

	public boolean isPTTActive() 
	{
		return m_IsPTTActive;
	}
}

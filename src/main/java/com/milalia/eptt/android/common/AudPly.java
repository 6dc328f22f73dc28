package com.milalia.eptt.android.common;

import android.content.Context;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;

import com.milalia.eptt.core.platform.Voice;
import com.milalia.eptt.jcommon.Debugger;
import com.milalia.eptt.vocoder.Vocoder;

import java.util.NoSuchElementException;
import java.util.Vector;

/**
 * 
 * AudPly class implements routines for playing audio
 * 
 * Class is responsible for: 
 *   - Managing playback of beeps 
 *   - Managing playback of incoming vocoded audio stream 
 *   - Creating jitter buffer
 */

public class AudPly {

	private static final String TAG = "RVP";

	// Player loop period.
	private static final int FRAME_PERIOD = 20; // milli-seconds
	
	/**
	 * 25 underflow frames at 20 ms each make 500 ms of starved output before the player stops or
	 * leaves data mode.
	 */
	private static final int MAX_NUM_SILENT_FRAMES = 25;

	// Bytes of silence written as the voice jitter buffer.
	private static final int MIN_PLAYOUT_BUFFER = 5120;
	
	/**
	 * At 16000 Hz mono 16-bit (2 bytes per sample), 1280 bytes is 40 ms and 2560 bytes is 80 ms.
	 * The voice jitter buffer of 5120 bytes is 160 ms.
	 */
	private static final int MIN_PLAYOUT_BUFFER_BEEP = 1280;
	private static final int MIN_PLAYOUT_BUFFER_BEEP_LONG = 2560;

	// Silence written on underflow, and the number of frames it counts for.
	private static final int UNDERFLOW_FRAME_COUNT = 2;
	/**
	 * 640 bytes is 320 samples, or 20 ms, which is one FRAME_PERIOD of audio.
	 */
	private static final int UNDERFLOW_BUFFER = 640;

	private Vector<OutputBlob> queue = new Vector<OutputBlob>();
	private Vocoder vocoder;
	private boolean vocoderReady = false;
	private Boolean playing = Boolean.valueOf(false);
	private int playedCount = 0;

	private int framesSinceNonSilence = 0;
	private int nonCoreGeneratedSilenceFrames = 0;
	private int lastBufferPosition = 0;
	/**
	 * Every silence blob points at this one array, so no silence length passed to writeSilenceBlob
	 * may exceed its 5120 bytes.
	 */
	private byte[] pcmSilenceBytes = new byte[MIN_PLAYOUT_BUFFER];
	private int audioStream = AudioManager.STREAM_VOICE_CALL;
	private boolean modeContinuousPlayback = false;	
	private boolean expectData = true;

	private Listener listener;

	public interface Listener {
		public void playerStopped();
		public void silenceStarted(int silentFrames);
	}

	private class OutputBlob {
		public static final int VOCODED = 1;
		public static final int PCM = 2;

		public byte data[] = null;
		public int length = 0;
		public int type = VOCODED;

		public OutputBlob(Voice.VoiceBlob vb) {
			data = vb.data;
			length = data.length;
		}

		public OutputBlob(byte[] data, int len) {
			this.data = data;
			length = len;
			type = PCM;
		}

		public OutputBlob(byte[] data) {
			this(data, data.length);
		}

	}

	private int minBufSize;

	public AudPly(Vocoder vocoder, Context context) {
		this.vocoder = vocoder;
		// default pcmSilenceBytes to 0's
		for (int i = 0; i < pcmSilenceBytes.length; i++) pcmSilenceBytes[i] = 0;
		// These parameters must match the AudioTrack built in PlayerThread.run, or minBufSize will
		// not fit that track.
		minBufSize = AudioTrack.getMinBufferSize(16000, AudioFormat.CHANNEL_OUT_MONO, AudioFormat.ENCODING_PCM_16BIT);
		Debugger.i(TAG, "MinBufferSize = " + minBufSize);
	}

	public void setListener(Listener listener) {
		this.listener = listener;
	}

	public boolean isPlaying() {
		return playing;
	}

	public void setModeContinuousPlayback(boolean b) {
		Debugger.i(TAG, "setModeContinuousPlayback="+b);
		modeContinuousPlayback = b;
		if (!modeContinuousPlayback && !expectData) setExpectData(true);
	}

	public void start(int audioStreams) {
		audioStream = audioStreams;
		boolean needStart = false;
		framesSinceNonSilence = 0;
		// The check and set happen together so that two start calls launch only one PlayerThread.
		synchronized (playing) {
			if (!playing.booleanValue()) {
				playing = Boolean.valueOf(true);
				needStart = true;
			}
		}
		if (needStart) {
			Debugger.i(TAG, "AUDIO PLAYER START");
			new PlayerThread().start();
		} else {
			Debugger.i(TAG, "Audio player already started");
		}
	}

	public void addVoiceJitterBuffer() {
		Debugger.i(TAG, "Add jitter buffer");
		writeSilenceBlob(MIN_PLAYOUT_BUFFER);
	}


	/**
	 * This method adds the given blob to the end of the output buffer
	 * 
	 * @param  blob VoiceBlob
	 * @return returns an int where 0 means the blob was queued or dropped as
	 *         a surplus silence blob, 5 means invalid blob
	 */
	public int playVoiceBlob(Voice.VoiceBlob blob, boolean forceExpectData) {
		if (blob.data == null || !vocoder.isBlobValid(blob.data)){
			Debugger.w(TAG, "Invalid blob");
			return 5;
		}

		if (forceExpectData) {
			// check if this is out of order
			// by checking the silence frame count
			byte silenceFrames = blob.data[0];
			// Silence already written locally during underflow counts as credit. A silence blob
			// that the credit covers is dropped and its frames are taken off the credit. For
			// example, credit 4 and a blob of 3 leaves credit 1.
			if (nonCoreGeneratedSilenceFrames >= silenceFrames) {
				// drop the blob
				Debugger.w(TAG, "Dropping silence blob because " + nonCoreGeneratedSilenceFrames
						+ " >= " + silenceFrames);
				nonCoreGeneratedSilenceFrames -= silenceFrames;
				// ignore data
				return 0;
			}
		}
		// Any incoming voice switches back to data mode, which sets up the decoder again.
		if (playing && !expectData)
			setExpectData(true);

		// we are ok to process this data
		OutputBlob oblob = new OutputBlob(blob);
		synchronized (queue) {
			queue.addElement(oblob);
		}
		return 0;
	}

	/**
	 * This method is called to playBeepJitterBuffer before pausing 
	 * @param longerTime
	 */
	public void addBeepJitterBuffer(boolean longerTime) {
		if(longerTime){
			Debugger.i(TAG, "write long beep buffer");
			writeSilenceBlob(MIN_PLAYOUT_BUFFER_BEEP_LONG);
		}
		else{
			Debugger.i(TAG, "write short beep buffer");
			writeSilenceBlob(MIN_PLAYOUT_BUFFER_BEEP);
		}
	}


	/**
	 * This method is mainly used to play beeps, and in the case of beep
	 * some extra silence is also added so that the audio beeps look acceptable to the users.
	 * @param pcm beep data
	 * @param gain
	 */
	public void playBeep(byte[] pcm, int gain) {
		playBeep(pcm, gain, false);
	}

	/**
	 * @param addSilence : add a short silence after the beep data.
	 */
	public void playBeep(byte[] pcm, int gain, boolean addSilence) {

		byte[] pcmGained = pcm; 
		if(playing && !expectData)
			setExpectData(true);
		// A gain of 100 or more queues the caller's array unchanged, with no copy.
		if (gain < 100) {
			// The samples are 16-bit little endian pcm: the byte at
			// (l*2)+1 is the most significant byte, the byte at l*2
			// the least significant byte.
			
			Debugger.i(TAG, "gain is " + gain);
			
			pcmGained = new byte[pcm.length];
			// For an odd length, the last byte of the copy stays 0.
			for (int l = 0; l < pcm.length/2; l++) {
				
				// We multiply AND by 0xff to keep the unsigned value of the
				// 8 bit byte.  Left shifting past the most significant
				// bit (sign bit) sign extends the result. Right shits do not.
				int x = (((int)pcm[(l*2)+1]<<8)&0x0000FF00) 
				 + ((int)pcm[l*2]&0x000000FF);
				
				// If the sign bit is 1 for 16-bit value, then manually
				// sign extend it for 32-bit
				if ( (x&0x00008000) == 0x00008000 )
					x = x | 0xFFFF0000;
				
				// scale the sample by 2^((gain+1)/10) / 1024
				if(gain > 0){
					// The factor is 2^((gain+1)/10)/1024. Gain 99 gives 1024/1024, so 1.0, and
					// gain 49 gives 1/32. Since gain is below 100, the factor never exceeds 1, so
					// the result fits in 16 bits.
					int u = (int) (x * (Math.pow(2, (gain+1)/10.0))/1024);
					pcmGained[(l*2)+1] = (byte)((u>>8) & 0xFF);
					pcmGained[l*2]  = (byte)(u&0x000000FF);
				}
				else{
					// A gain of 0 or less produces silence.
					pcmGained[(l*2)+1] = 0;
					pcmGained[l*2]  = 0;
				}
			}
		}

		Debugger.i(TAG, "PlayBeep[" + queue.size() + "]: "+pcmGained.length);
		OutputBlob ob = new OutputBlob(pcmGained);
		synchronized (queue) {
			queue.addElement(ob);
		}

		if(addSilence){
			writeSilenceBlob(MIN_PLAYOUT_BUFFER_BEEP);
		}

		// Make sure that the queue holds at least the minimum buffer size.
		int currentBufferSize = 0;
		// This total mixes PCM byte counts with the encoded length of vocoded blobs.
		synchronized (queue) {
			for (OutputBlob oblob : queue){
				currentBufferSize += oblob.length;
			}
		}

		// add silence blobs to meet minimum buffer requirements
		while(currentBufferSize<minBufSize) {
			Debugger.i(TAG,"Ensure minBufSize is met "+currentBufferSize+" < "+minBufSize);
			// The padding comes in 1280-byte steps, so it can overshoot minBufSize by up to 1279
			// bytes.
			writeSilenceBlob(MIN_PLAYOUT_BUFFER_BEEP);
			currentBufferSize += MIN_PLAYOUT_BUFFER_BEEP;
		}
	}

	public void stop() {
		Debugger.i(TAG, "stopping player");
		synchronized (playing) {
			playing = Boolean.valueOf(false);
		}
	}

	private void writeSilenceBlob(int blobLength) {
	    OutputBlob ob = new OutputBlob(pcmSilenceBytes, blobLength);
		synchronized (queue) {
			queue.addElement(ob);
		}
	}
	
	/**
	 * Turning data mode on resets the silence counters, and the decoder is set up only while
	 * playing. Turning it off releases the decoder.
	 */
	private void setExpectData(boolean _expectData) {
		Debugger.i(TAG, "setExpectData: " + _expectData);
		if (expectData != _expectData) {
			if (_expectData) {
				framesSinceNonSilence = 0;
				nonCoreGeneratedSilenceFrames = 0;
				expectData = _expectData;
				// init vocoder if the player is running
				synchronized (vocoder) {
					if (playing && !vocoderReady) {
						Debugger.i(TAG, "init decoder");
						vocoder.initDecoder();
						vocoderReady = true;
					}
				}
			} else {
				expectData = _expectData;
				synchronized (vocoder) {
					if (vocoderReady) {
						Debugger.i(TAG, "cleanup decoder");
						vocoder.cleanupDecoder();
						vocoderReady = false;
					}
				}
			}
		}
		Debugger.i(TAG, "exit setExpectData");
	}

	private final class PlayerThread extends Thread {
		protected AudioTrack audioTrack;

		@Override
		public void run() {
			Debugger.i(TAG, "started audio thread id=" + getId());

			android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_URGENT_AUDIO);
			lastBufferPosition = 0;
			try {
				audioTrack = new AudioTrack(audioStream, 16000, AudioFormat.CHANNEL_OUT_MONO, AudioFormat.ENCODING_PCM_16BIT, minBufSize, AudioTrack.MODE_STREAM);

				if (audioTrack == null) {
					Debugger.e(TAG, "failed to create audio track");
				} else {

					if (expectData) {
						synchronized (vocoder) {
							if (!vocoderReady) {
								Debugger.i(TAG, "init decoder");
								vocoder.initDecoder();
								vocoderReady = true;
							}
						}
						nonCoreGeneratedSilenceFrames = 0;
					}

					// An empty queue is primed with 160 ms of silence so that the first frames
					// have something to play.
					if (queue.size() == 0) {
						Debugger.i(TAG,"Add jitter buffer");
						writeSilenceBlob(MIN_PLAYOUT_BUFFER);
					}

					if (audioTrack != null) {
						audioTrack.play();
					}
					Debugger.i(TAG, "start main loop, playing=" + playing
							+ "qs=" + queue.size());

					// After stop(), the loop keeps running until the queue is drained.
					while (playing || queue.size() > 0) {
						doFrame();
						try {
							sleep(FRAME_PERIOD);
						} catch (Exception e) {
						}
					}
				}
			} catch (Exception e) {
				Debugger.e(TAG, "player exceptioned: ", e);
				playing = false;
			} finally {
				Debugger.i(TAG, "cleanup player");
				synchronized (queue) {
					// Any audio still queued is discarded once the thread ends, including on an
					// exception.
					queue.clear();
				}

				if (null != audioTrack) {
					Debugger.i(TAG, "cleanup audioTrack");
					try {
						audioTrack.flush();
						audioTrack.stop();
						audioTrack.release();
						audioTrack = null;
					} catch (Exception e){
						Debugger.e(TAG,"stop",e);
					}
				}

				if (expectData)
					synchronized (vocoder) {
						if (vocoderReady) {
							Debugger.i(TAG, "cleanup decoder");
							vocoder.cleanupDecoder();
							vocoderReady = false;
						}
					}
				Debugger.i(TAG, "done cleanup player");
				if (listener != null)
					listener.playerStopped();
			}
		}


		private void doFrame() {
			if (audioTrack == null) {
				Debugger.w(TAG, "doFrame: audioTrack null");
				return;
			}
			// The head position is counted in sample frames. Multiplying by 2 converts it to bytes
			// for 16-bit mono, the same unit as lastBufferPosition.
			long bufferPosition = audioTrack.getPlaybackHeadPosition() * 2;
			if (expectData) {
				// Keep the player going while there is data in the queue.  If there is silence,
				// do nothing while the jitter buffer has not run out.
				boolean isSilence = true;
				// Each frame drains the whole queue, not just one blob.
				while (!queue.isEmpty()) {

					byte[] pcm = null;
					int bytesToWrite = 0;

					OutputBlob ob = null;
					synchronized (queue) {
						try {
							ob = queue.firstElement();
						} catch(NoSuchElementException e){
							
						}

						if (ob == null) {							
							Debugger.w(TAG, "doFrame: NoSuchElementException");
							return;
						}

						// toss the first guy
						queue.removeElement(ob);
					}

					if (ob.type == OutputBlob.VOCODED) {
						// "vocoded" data
						short[] pcmSamples = null;
						synchronized (vocoder) {
							if (vocoderReady) {
								pcmSamples = vocoder.decode(ob.data);
							}
						}
						if (pcmSamples != null) {
							pcm = new byte[pcmSamples.length * 2];
							for (int i = 0; i < pcmSamples.length; i++) {
								pcm[i * 2] = (byte) (pcmSamples[i] & 0xFF);
								pcm[i * 2 + 1] = (byte) (pcmSamples[i] >> 8);
							}
							bytesToWrite = pcm.length;
						}
					} else {
						pcm = ob.data;
						bytesToWrite = ob.length;
					}
					if (pcm != null) {
						if (audioTrack != null){
							try {
								audioTrack.write(pcm, 0, bytesToWrite);
							} catch (IllegalStateException ise){
								
							}
							lastBufferPosition += bytesToWrite;
						}
						Debugger.i(TAG, "PlayedPcmOut[" + playedCount + "] = " + bytesToWrite);
					}
					// increment counts
					playedCount++;
					framesSinceNonSilence = 0;
					isSilence = false;
				}
				// This is the number of bytes written but not yet played. Below 640 bytes, which
				// is 20 ms, with nothing new this frame, it counts as an underflow.
				long bufferFill = lastBufferPosition - bufferPosition;
				if (isSilence && bufferFill < UNDERFLOW_BUFFER) {
					Debugger.w(TAG, "UNDERFLOW! " + lastBufferPosition + " - " + bufferPosition + " = " + bufferFill + " < " + UNDERFLOW_BUFFER);
					framesSinceNonSilence += 1;
					// Each underflow credits 2 frames, which later silence blobs are checked
					// against in playVoiceBlob.
					nonCoreGeneratedSilenceFrames += UNDERFLOW_FRAME_COUNT;	
					// Write out some silence here so that there is at least one
					// write() call every FRAME_PERIOD.
					if (audioTrack != null){
						try {
							audioTrack.write(pcmSilenceBytes, 0, UNDERFLOW_BUFFER);
						} catch (IllegalStateException ise){
							
						}
						lastBufferPosition += UNDERFLOW_BUFFER;
					}
					if (listener != null)
						listener.silenceStarted(framesSinceNonSilence);
				}
				// In continuous mode the thread and track stay alive, and only the decoder is
				// released. Otherwise the player stops.
				if (!playing || framesSinceNonSilence >= MAX_NUM_SILENT_FRAMES) {
					if (modeContinuousPlayback) {
						setExpectData(false);
						if (listener != null)
							listener.playerStopped();
					} else {
						// not in continuous play mode so stop audio player
						stop();
					}
				}
			} else {
				// keep the audio track fed with silence
				if(UNDERFLOW_BUFFER>lastBufferPosition - bufferPosition) {
					// Outside data mode, 20 ms of silence is topped up whenever the buffer falls
					// below it, so the track never runs dry.
					if (audioTrack != null){
						try {
							audioTrack.write(pcmSilenceBytes, 0, UNDERFLOW_BUFFER);
						} catch (IllegalStateException ise){
							
						}
						lastBufferPosition += UNDERFLOW_BUFFER;
					}
				}
			}

		}
	}

}

/*
 * Captures 16 kHz mono 16-bit PCM from an AudioRecord on a worker thread at urgent-audio priority.
 * It encodes each full block with the Vocoder and passes the encoded bytes to the RealVoice
 * observer. startRecord, stopRecord and quit change the shared state and running fields under the
 * object lock, then wake the worker. run waits while IDLE, moves STARTING to RECORDING and reads
 * and encodes until the state leaves RECORDING. It then reports completion and calls cleanup,
 * which releases the AudioRecord and encoder and returns to IDLE. startRecord must come first,
 * because it creates the AudioRecord and starts the worker.
 */
package com.milalia.eptt.android.common;

import android.content.Context;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.os.Process;

import com.milalia.eptt.core.platform.Voice;
import com.milalia.eptt.jcommon.Debugger;
import com.milalia.eptt.vocoder.Vocoder;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class AudRec extends Thread 
{
  private static final String TAG = "RVR";
  
  private static final String READ_FAILURE_COUNT_DETAILS = "READ_FAILURE";
  /**
   * Short reads allowed since the last startRecord; the eleventh short read reports an error and
   * stops recording.
   */
  private static final int MAX_READ_FAILURE_COUNT = 10;
  
  public enum State {
    IDLE, STARTING, RECORDING, STOPPING
  };
  
  public interface Listener {
    public void recorderStopped();
  };
  
  protected AudioRecord audioRecord;
  private int inputBufSize;
  
  private Vocoder vocoder;
  
  /**
   * Read by the worker without the lock; once false, the worker runs cleanup and returns from run.
   */
  private volatile boolean running;
  private boolean vocoderReady = false;
  
  /**
   * Goes IDLE to STARTING in startRecord, STARTING to RECORDING in run, RECORDING to STOPPING on
   * stopRecord or a read error, and back to IDLE in cleanup.
   */
  private volatile State state = State.IDLE;
  private RealVoice voice;
  private Listener listener;
  
  private int readFailureCount = 0;
  
  /**
   * When false, samples are still read and captured but nothing is encoded, and short reads are
   * not counted.
   */
  private boolean deliverAudio = true;
  /* Optionally write the file to disk */
  private boolean capturePCM = false;
  /**
   * Opened by startRecord only when capturePCM is set, and closed and nulled by stopRecord.
   */
  private FileOutputStream fosCapturePCM;
  
  /* default audio source */
  private int audioSource = MediaRecorder.AudioSource.DEFAULT;
  
  AudRec(RealVoice voice, Vocoder vocoder, Context ctx) {
    Debugger.i(TAG, "new");
    this.vocoder = vocoder;
    this.voice = voice;

    running = false;
    
    // Smallest buffer in bytes that the platform accepts for this format; startRecord may raise
    // it.
    inputBufSize = AudioRecord.getMinBufferSize(16000,
      AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT);
    
    audioRecord = null;
  }//ctor
  
  public void setListener(Listener listener) {
    this.listener = listener;
  }
  
  public void setAudioSource(int source) {
    this.audioSource = source;
  }
  
  public synchronized void quit() {
    Debugger.i(TAG, "quit");

    // Moving to STOPPING first makes the worker leave its audio loop before running becomes false.
    if (state != State.IDLE) {
      stopRecord();
    }
    
    running = false;
    // Resets delivery so that the next recorder session delivers audio by default.
    setDeliverAudio(true);
    notifyAll();
  }//quit
  
  public State getRecordState() {
    return state;
  }//getRecordState
  
  /*
   * enable or disable delivery of encoded audio to the observer
   */
  public synchronized void setDeliverAudio(boolean deliverAudio)  {
    this.deliverAudio = deliverAudio;
  }
  
  public synchronized void startRecord() {
    Debugger.i(TAG, "startRecord, deliverAudio=" + deliverAudio);
      
    // The failure budget is per start, so earlier short reads do not count against a new session.
    readFailureCount = 0;
    
    if (audioRecord == null) {
      try {
        Debugger.i(TAG, "inBufSize: " + inputBufSize + ", Vocoder.getPcmInLen(): " + vocoder.getPcmInLen());
        // pcmInLen counts 16-bit samples, so it is doubled to get bytes. For example, 320 samples
        // need 640 bytes: if the minimum is 1280 it stays 1280, and the AudioRecord gets 2560.
        if ((vocoder.getPcmInLen() * 2) > inputBufSize) {
          inputBufSize = (vocoder.getPcmInLen() * 2);
        }
        
        audioRecord = new AudioRecord(audioSource,
            16000,
            AudioFormat.CHANNEL_IN_MONO,
            AudioFormat.ENCODING_PCM_16BIT,
            inputBufSize * 2);
  
        Debugger.i(TAG, "AudioRecorder created, state=" + audioRecord.getState());

        // The encoder is initialised at most once per cleanup cycle; cleanup clears vocoderReady
        // under the same lock.
        synchronized(vocoder) {
          if (!vocoderReady) {
            vocoder.initEncoder();
          }
          vocoderReady = true;
        }

        Debugger.i(TAG, "AudioRecorder vocoder initialized");

        // An uninitialised recorder is left alone here; the run loop then sleeps and polls it.
        if (audioRecord.getState() == AudioRecord.STATE_INITIALIZED) {
          audioRecord.startRecording();
        }
  
        Debugger.i(TAG, "AudioRecorder started, recorderState=" + audioRecord.getState());
      } catch (Exception ex) {
        Debugger.e(TAG, "AudioRecord exception: " + ex.getMessage(), ex);
      }
      
      if (capturePCM) {
        String debugDir = Debugger.getInstance().getDebugDirectory();
        String fileName = debugDir + "/" + "audrec.pcm";
      
        File file = new File(fileName);
        try {
          fosCapturePCM = new FileOutputStream(file);
        } catch (FileNotFoundException ex) {
          Debugger.e(TAG, "FileOutputStream exception: " + ex.getMessage(), ex);
        }
      }
      
      // STARTING is set only when a new AudioRecord was created, so a second call during a session
      // leaves the state unchanged.
      state = State.STARTING;
    }
    
    if (!running) {
      Debugger.e(TAG, "Record thread not running, starting new thread");
      running = true;
      // The worker is a fresh Thread running this object's run method, started only when no worker
      // is running.
      new Thread(this, "VoiceRecorder").start();
    }
    
    // Wakes the worker blocked in wait() so it can see the STARTING state.
    notify(); /* wake up the thread */
  }//startRecord

  public synchronized void stopRecord() {
    Debugger.i(TAG, "stopRecord");
    state = State.STOPPING;
    if (fosCapturePCM != null) {
      try {
        fosCapturePCM.close();
      } catch (IOException ex) {
        Debugger.e(TAG, "FileOutputStream exception: " + ex.getMessage(), ex);
      }
      fosCapturePCM = null;
    }
    notifyAll();
  }

  public void run() {
    Debugger.i(TAG, "start recorder run loop, thread id=" + this.getId());

    Process.setThreadPriority(Process.THREAD_PRIORITY_URGENT_AUDIO);

    while (true) {
      if (!running) {
        running = false;
        this.cleanup();
        Debugger.w(TAG, "Exiting voice recorder");
        return;
      }//running

      try {
        synchronized (this) {
          // Loops because wait() can return before the state leaves IDLE; quit also wakes it by
          // clearing running.
          while (running && State.IDLE == state) {
            try {
              Debugger.i(TAG, "Recorder.wait()");
              wait();
              Debugger.i(TAG, "Recorder woke up");
            } catch (Exception ex) {
              Debugger.e(TAG, "wait", ex);
            }
          }
        }//synchronized

        Debugger.i(TAG, "Enter recorder loop, running=" + running + ", state=" + state);

        if (state == State.STARTING) {
          state = State.RECORDING;
        }

        audioLoop:
        while (running && (state == State.RECORDING)) {
          // A new buffer per block, sized to one encoder input of pcmInLen samples.
          short[] buf = new short[vocoder.getPcmInLen()];

          if (AudioRecord.STATE_INITIALIZED == audioRecord.getState()) {
            if (AudioRecord.RECORDSTATE_RECORDING != audioRecord.getRecordingState()) {
              Debugger.i(TAG, "Starting Recorder");
              audioRecord.startRecording();
            }

            if (AudioRecord.RECORDSTATE_RECORDING == audioRecord.getRecordingState()) {
              int nread = audioRecord.read(buf, 0, vocoder.getPcmInLen());

              // After a -1 read the rest of this pass still runs; the loop ends only when the
              // while condition rechecks the state.
              if (-1 == nread) {
                Debugger.i(TAG, "No data");
                voice.getObserver().error(2, "No Data");
                state = State.STOPPING;
              }//if

              if (fosCapturePCM != null) {
                byte[] bytes = new byte[nread * 2];

                for (int bytesIdx = 0; bytesIdx < nread; bytesIdx++) {//store buff in bytes
                  int msbIdx = bytesIdx * 2;
                  int lsbIdx = msbIdx + 1;
                  // Each sample is written high byte first. For example, 0x1234 becomes the bytes
                  // 0x12 then 0x34.
                  bytes[msbIdx + 0] = (byte) ((buf[bytesIdx] >> 8) & 0x00FF);//store buff in bytes
                  bytes[lsbIdx + 0] = (byte) (buf[bytesIdx] & 0x00FF);//store buff in bytes
                }//for

                fosCapturePCM.write(bytes);
              }//if

              if (deliverAudio) {
                // Only a completely filled block is encoded; partial reads count toward the
                // failure limit.
                if (nread == vocoder.getPcmInLen()) {
                  Voice.VoiceBlob vb = voice.allocateVoiceBlob();
                  byte[] encodedBytes;
                  int i;

                  encodedBytes = vocoder.encode(vocoder.getNumFrames(),
                    buf);

                  Debugger.i(TAG, "encode " + vocoder.getNumFrames() +
                    " frames, " + buf.length + " pcmLen, " +
                    vocoder.getPcmInLen() + " pcmInLen, " +
                    encodedBytes.length + " bytes");

                  try {
                    // If the blob is smaller than the encoded output, the copy throws and this
                    // block is skipped without being sent.
                    for (i = 0; i < encodedBytes.length; i++) {
                      vb.data[i] = encodedBytes[i];
                    }
                    vb.length = encodedBytes.length;
                    voice.getObserver().recordedVoiceBlob(vb);
                    // Each encoded block is sent as its own one-blob burst.
                    voice.getObserver().voiceBlobBurstComplete();
                  } catch (IndexOutOfBoundsException ex) {
                    Debugger.e(TAG, "DROPPING ENCODED BYTES: " + vocoder.getPcmInLen() + ", " +
                      vocoder.getNumFrames() + ", " +
                      encodedBytes.length, ex);

                    continue audioLoop;
                  }
                } else {
                  Debugger.w(TAG, "DROPPING BYTES: " + nread);
                  readFailureCount++;
                  if (readFailureCount > MAX_READ_FAILURE_COUNT) {
                    Debugger.e(TAG, "Read Failure Count Exceeded");
                    voice.getObserver().error(3, READ_FAILURE_COUNT_DETAILS);
                    state = State.STOPPING;
                  }
                }
              }//deliverAudio
            }//if
          }//if
          else
          {
            Debugger.i(TAG, "Recorder not initialized, waiting 100ms");
            // Polls every 100 ms until the AudioRecord reaches STATE_INITIALIZED or the state
            // changes.
            Thread.sleep(100, 0);
          }
        }//while loop
      } catch (Exception ex) {
        Debugger.e(TAG, "run", ex);
        ex.printStackTrace();
      } finally {
        // Runs after every session, normal or failed. After cleanup the outer loop waits again for
        // the next startRecord.
        Debugger.i(TAG, "finally");
        if (listener != null) {
          listener.recorderStopped();
        }
        voice.getObserver().recordComplete();
        this.cleanup();
      }
    }//while loop
  }

  /**
   * Holds the object lock, so it cannot overlap startRecord creating a new AudioRecord. It stops
   * and releases the recorder only in the states that allow it.
   */
  private synchronized void cleanup()
  {
    Debugger.i(TAG, "cleanup");
    
    synchronized (vocoder) {
      if (vocoderReady) {
        vocoder.cleanupEncoder();
      }
      
      vocoderReady = false;
    }
    
    if (audioRecord != null) {
      Debugger.i(TAG, "cleanup audioRecord");
      if (audioRecord.getRecordingState() == AudioRecord.RECORDSTATE_RECORDING) {
        audioRecord.stop();
      }

      if (audioRecord.getState() == AudioRecord.STATE_INITIALIZED) {
        audioRecord.release();
      }//if

      audioRecord = null;
    }

    state = State.IDLE;
  }
}

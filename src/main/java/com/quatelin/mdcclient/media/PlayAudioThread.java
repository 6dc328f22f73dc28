package com.quatelin.mdcclient.media;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;

import com.quatelin.mdcclient.debug.RMLogger;

/**
 * This class handles playback of a stream of audio content.  It operates on a
 * separate thread of execution to help prevent audio playback from disrupting
 * the main thread.
 * 
 * Clients add more audio content to the queue with addContent(), signal the
 * end of the stream with flushContent() and end playback with stopPlay().
 */
public class PlayAudioThread implements Runnable
{
   /**
    * Created in MODE_STREAM, so write() blocks until its bytes are queued. Only the worker thread
    * touches the track, as with m_IsPlaying.
    */
   private AudioTrack m_AudioTrack;
   /**
    * Guards m_AccumulatedContent, m_AudioContentToPlay, m_IsFlushDone and m_ShouldStopPlaying, and
    * is the monitor the worker waits on.
    */
   private Integer m_SynchronizationLock;
   private boolean m_IsFlushDone;
   private boolean m_IsPlaying;
   private boolean m_ShouldStopPlaying;
   /**
    * Never null, only empty. m_AudioContentToPlay below is null whenever no handed-off batch is
    * waiting for the worker.
    */
   private byte[] m_AccumulatedContent;
   private byte[] m_AudioContentToPlay;
   
   private RMLogger m_RMLogger;
   
   public PlayAudioThread(int sampleRate, int channelConfig, int encoding, int bufferSize)
   {
      m_AudioTrack = new AudioTrack( 
         AudioManager.STREAM_VOICE_CALL,
         sampleRate, 
         channelConfig, 
         encoding,
         bufferSize, 
         AudioTrack.MODE_STREAM );
      // A distinct object, so that each instance has its own lock.
      m_SynchronizationLock = new Integer( 13 );
      m_IsFlushDone = false;
      m_IsPlaying = false;
      m_ShouldStopPlaying = false;
      m_AccumulatedContent = new byte[0];
      m_AudioContentToPlay = null;
      
      m_RMLogger = RMLogger.getInstance(); 
      
      // The worker starts before the constructor returns and waits until content, a flush or a
      // stop arrives. The track is not played before the first write.
      Thread tempThread = new Thread( this );
      tempThread.start();
   }

    /**
     * To feed audio into the AudioTrack, we need to transmit lots of bytes
     * at once.  So it's not feasible to do it audio a byte at time.  We could
     * build a buffer of some size, and regularly check if it's been filled and
     * then transmit the contents to the AudioTrack.  That could be go okay...
     * except sometimes messages are small.  Sometimes messages get
     * fragmented. So this is a function that adds to the buffer of whatever
     * messages can be sent over at any given time.
     * 
     * Do not call this method within a synchronize block.
     * 
     * @param content the audio bytes to append
     */
    public void addContent( byte[] content )
    {
       // A null array throws here. An empty one is ignored and wakes nobody.
       if( content.length > 0 )
       {
          synchronized( m_SynchronizationLock )
          {
             // Each call copies the whole accumulated buffer, so the cost grows with what is
             // pending. For example, 10000 bytes held plus 500 added copies 10500 bytes.
             byte[] previousContent = m_AccumulatedContent;
             m_AccumulatedContent = new byte[ previousContent.length + content.length ];
             System.arraycopy( previousContent, 0, m_AccumulatedContent, 0, previousContent.length );
             System.arraycopy( content, 0, m_AccumulatedContent, previousContent.length, content.length );
             
             if( (m_RMLogger.getLogFlags() & RMLogger.DEBUG_CAT_FLOW) != 0 )
             {
                m_RMLogger.log( 
                   this,
                   "STREAM_DEBUG: add " + content.length + " bytes, bringing total accumulated to " + m_AccumulatedContent.length + ".",
                   RMLogger.DEBUG_CAT_FLOW );
             }
             
             // Hand off only past 16000 bytes, and only once the last handoff was collected, so a
             // batch is never overwritten. For example, adding 10000 and then 7000 bytes hands off
             // 17000. Below that, nothing is signalled.
             if( m_AccumulatedContent.length > 16000 && m_AudioContentToPlay == null )
             {
                if( (m_RMLogger.getLogFlags() & RMLogger.DEBUG_CAT_FLOW) != 0 )
                {
                   m_RMLogger.log( 
                      this,
                      "STREAM_DEBUG: notify about there being " + m_AccumulatedContent.length + " bytes to play.",
                      RMLogger.DEBUG_CAT_FLOW );
                }

                m_AudioContentToPlay = m_AccumulatedContent;
                m_AccumulatedContent = new byte[0];
                m_SynchronizationLock.notifyAll();
             }
          }
       }
    }
    
    /**
     * Do not call this method within a synchronize block.
     */
    public void flushContent()
    {
       if( (m_RMLogger.getLogFlags() & RMLogger.DEBUG_CAT_FLOW) != 0 )
       {
          m_RMLogger.log( this, "STREAM_DEBUG: flush.", RMLogger.DEBUG_CAT_FLOW );
       }
       synchronized( m_SynchronizationLock )
       {
          if( (m_RMLogger.getLogFlags() & RMLogger.DEBUG_CAT_FLOW) != 0 )
          {
             m_RMLogger.log( this, "STREAM_DEBUG: notify about flush.", RMLogger.DEBUG_CAT_FLOW );
          }
          // The flag is never cleared. Once the worker has drained the leftovers and exited, later
          // addContent calls are never played.
          m_IsFlushDone = true;
          m_SynchronizationLock.notifyAll();
       }
    }
    
    /**
     * Do not call this method within a synchronize block.
     */
    public void stopPlay()
    {
       if( (m_RMLogger.getLogFlags() & RMLogger.DEBUG_CAT_FLOW) != 0 )
       {
          m_RMLogger.log( this, "STREAM_DEBUG: stop.", RMLogger.DEBUG_CAT_FLOW );
       }
       synchronized( m_SynchronizationLock )
       {
          if( (m_RMLogger.getLogFlags() & RMLogger.DEBUG_CAT_FLOW) != 0 )
          {
             m_RMLogger.log( this, "STREAM_DEBUG: notify about stop.", RMLogger.DEBUG_CAT_FLOW );
          }
          // The worker checks this first, so pending and accumulated audio is discarded. A write
          // already in progress finishes first.
          m_ShouldStopPlaying = true;
          m_SynchronizationLock.notifyAll();
       }
    }
    
    
    /**
     * In this function, we wait for the right moment to feed audio into the
     * AudioTrack feed.  We do this so that we don't disrupt the main thread
     * with having to wait for audio playback.
     */
    @Override
    public void run()
    {
       if( (m_RMLogger.getLogFlags() & RMLogger.DEBUG_CAT_FLOW) != 0 )
       {
          m_RMLogger.log( this, "STREAM_DEBUG: run...", RMLogger.DEBUG_CAT_FLOW );
       }
       // Each pass takes at most one buffer under the lock and writes it outside the lock, so
       // addContent is not blocked while write() waits on the track.
       boolean stopped = false;
       long bytesWritten = 0;
       while( true )
       {
          byte[] audioContent = null;
          synchronized( m_SynchronizationLock )
          {
             if( m_ShouldStopPlaying )
             {
                if( (m_RMLogger.getLogFlags() & RMLogger.DEBUG_CAT_FLOW) != 0 )
                {
                   m_RMLogger.log( this, "STREAM_DEBUG: stopping... break loop.", RMLogger.DEBUG_CAT_FLOW );
                }
                stopped = true;
                break;
             }
             else if( m_AudioContentToPlay != null )
             {
                if( (m_RMLogger.getLogFlags() & RMLogger.DEBUG_CAT_FLOW) != 0 )
                {
                   m_RMLogger.log( this, "STREAM_DEBUG: pick up the " + m_AudioContentToPlay.length + " bytes that are waiting for us to play.", RMLogger.DEBUG_CAT_FLOW );
                }
                audioContent = m_AudioContentToPlay;
                m_AudioContentToPlay = null;
             }
             else if( m_AccumulatedContent.length <= 8000 && (!m_IsFlushDone || m_AccumulatedContent.length <= 0) )
             {                  
                if( m_IsFlushDone )
                {
                   if( (m_RMLogger.getLogFlags() & RMLogger.DEBUG_CAT_FLOW) != 0 )
                   {
                      m_RMLogger.log( this, "STREAM_DEBUG: flushed... break loop.", RMLogger.DEBUG_CAT_FLOW );
                   }
                   break;
                }

                // We pick some arbitrary number of bytes to play at a time.
                // Make that number higher or lower depending on which one we
                // want to pique the user's attention.  I think it could be 
                // good to be on the lower side.
                 if( (m_RMLogger.getLogFlags() & RMLogger.DEBUG_CAT_FLOW) != 0 )
                 {
                    m_RMLogger.log( this, "STREAM_DEBUG: wait.", RMLogger.DEBUG_CAT_FLOW );
                 }
                 try
                 {
                    // A wakeup with no new content, or an interrupt, just falls through, and the
                    // outer loop re-checks every condition.
                    m_SynchronizationLock.wait();
                 }
                 catch (InterruptedException e)
                 {
                    // Interruption is only printed. The thread keeps running until a stop or a
                    // flush ends it.
                    e.printStackTrace();
                 }
                 if( (m_RMLogger.getLogFlags() & RMLogger.DEBUG_CAT_FLOW) != 0 )
                 {
                    m_RMLogger.log( this, "STREAM_DEBUG: notifcation received.", RMLogger.DEBUG_CAT_FLOW );
                 }
                 // A handoff that arrived during the wait is taken directly, so it plays without
                 // another pass through the checks.
                 if( m_AudioContentToPlay != null && m_AudioContentToPlay.length != 0 )
                 {
                    audioContent = m_AudioContentToPlay;
                    m_AudioContentToPlay = null;
                 }
             }
             else
             {
                // This case has us steal whatever audio is currently accumulated,
                // so that we can move the audio along to be played.
                 if( (m_RMLogger.getLogFlags() & RMLogger.DEBUG_CAT_FLOW) != 0 )
                 {
                    m_RMLogger.log( this, "STREAM_DEBUG: steal " + m_AccumulatedContent.length + " bytes to play.", RMLogger.DEBUG_CAT_FLOW );
                 }
                 // Reached when more than 8000 bytes are held with no handoff, or after a flush.
                 // It takes them without waiting for the 16000-byte threshold.
                 audioContent = m_AccumulatedContent;
                 m_AccumulatedContent = new byte[0];
             }
          }
          if( audioContent != null )
          {
             if( (m_RMLogger.getLogFlags() & RMLogger.DEBUG_CAT_FLOW) != 0 )
             {
                m_RMLogger.log( this, "STREAM_DEBUG: play " + audioContent.length + " bytes.", RMLogger.DEBUG_CAT_FLOW );
             }
             // play() is called once, lazily, so the track starts only when there is data.
             if( m_IsPlaying == false )
             {
                m_AudioTrack.play();
                m_IsPlaying = true;
             }
             m_AudioTrack.write( audioContent, 0, audioContent.length );
             bytesWritten += audioContent.length;
          }
       }
       if( m_IsPlaying )
       {
          if( stopped )
          {
             m_AudioTrack.pause();
             m_AudioTrack.flush();
          }
          else
          {
             // release() cuts off what stop() would still play, so the written audio plays out first.
             int frameSize = m_AudioTrack.getChannelCount() * (m_AudioTrack.getAudioFormat() == AudioFormat.ENCODING_PCM_8BIT ? 1 : 2);
             long framesLeft = bytesWritten / frameSize - m_AudioTrack.getPlaybackHeadPosition();
             if( framesLeft > 0 )
             {
                try
                {
                   Thread.sleep( framesLeft * 1000 / m_AudioTrack.getSampleRate() );
                }
                catch (InterruptedException e)
                {
                   e.printStackTrace();
                }
             }
          }
          m_AudioTrack.stop();
          m_IsPlaying = false;
       }
       m_AudioTrack.release();
       if( (m_RMLogger.getLogFlags() & RMLogger.DEBUG_CAT_FLOW) != 0 )
       {
          m_RMLogger.log( this, "STREAM_DEBUG: ... run is done.", RMLogger.DEBUG_CAT_FLOW );
       }
    }
}

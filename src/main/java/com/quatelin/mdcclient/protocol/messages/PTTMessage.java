/*
 * Carries push-to-talk audio as binary messages. For outbound audio, the constructor stores the
 * stream fields, and formatMessage writes a stream header and the audio bytes between the protocol
 * delimiters, with the total length as a prefix. For inbound audio, readMessage parses the
 * inherited m_Payload, sets up the audio track and the compression when media info is present, and
 * queues the audio in MediaManager. On a tail message it then either flushes or plays what has
 * been queued.
 */
package com.quatelin.mdcclient.protocol.messages;

import com.quatelin.mdcclient.anchor.MainAnchorPoint;
import com.quatelin.mdcclient.debug.RMLogger;
import com.quatelin.mdcclient.lib.utils.UsefulTools;
import com.quatelin.mdcclient.media.MediaManager;
import com.quatelin.mdcclient.protocol.sections.HeaderInfo;

import java.io.ByteArrayOutputStream;

public class PTTMessage extends RMPBinaryMessage {

    // Stream states
    private static final int PTT_FULL_MESSAGE = 0;
    private static final int PTT_HEAD_MESSAGE = 1;
    private static final int PTT_TAIL_MESSAGE = 3;
    
    
    private int m_StreamState;
    private int m_StreamID;
    private int m_SequenceNumber;

    private int m_StreamKind;
    private int m_StreamFlags;
    private int m_SampleRate;
    private int m_SampleSizeInBits;
    private int m_NumberOfChannels;
    /**
     * formatMessage writes the sign and endian designators, but readMessage never reads them back.
     */
    private String m_SignDesignator;
    private String m_EndianDesignator;

    /**
     * Holds the audio bytes of an inbound message; outbound formatting uses the inherited
     * binaryPayload.
     */
    private byte[] m_Content;
    /**
     * readMessage sets this to false when the message has media info and the track has to be
     * configured, and to true otherwise.
     */
    private boolean m_IsConfigured;

    private RMLogger m_RMLogger;

    public PTTMessage(HeaderInfo headerInfo, byte[] content, int streamState, int streamID, int sequenceNumber, int streamKind, int streamFlags, int sampleRate, int sampleSizeInBits, int numberOfChannels, String signDesignator, String endianDesignator) {
    	super(headerInfo, content, MainAnchorPoint.getAnchor());
    	m_StreamState = streamState;
        m_StreamID = streamID;
        m_SequenceNumber = sequenceNumber;
        m_StreamKind = streamKind;
        m_StreamFlags = streamFlags;
        m_SampleRate = sampleRate;
        m_SampleSizeInBits = sampleSizeInBits;
        m_NumberOfChannels = numberOfChannels;
        m_SignDesignator = signDesignator;
        m_EndianDesignator = endianDesignator;
                
        m_RMLogger = RMLogger.getInstance();
    }

    public PTTMessage(String inboundMsg, MainAnchorPoint appRef){
    	super(inboundMsg, appRef);
    	m_RMLogger = RMLogger.getInstance();
    }    

    public String formatMessage() {
    	try {
    		// This first pass builds the message without its length prefix, only to measure its
    		// byte size, and the buffer is then thrown away.
    		ByteArrayOutputStream bufferedMessage = new ByteArrayOutputStream();
    		bufferedMessage.write(MessageFormatter.SOM_StartOfMsg);// beginnig of message
    		bufferedMessage.write(m_HeaderInfo.formatProtocolSection().getBytes(MainAnchorPoint.getCharset()));
    		bufferedMessage.write(MessageFormatter.SOX_StartOfInfo);// add a ETX at the end of the header section
    		bufferedMessage.write(Integer.toHexString(m_StreamState).getBytes(MainAnchorPoint.getCharset()));
    		bufferedMessage.write(MessageFormatter.FSP_InfoSecFieldSep);
    		bufferedMessage.write(Integer.toHexString(m_StreamID).getBytes(MainAnchorPoint.getCharset()));
    		bufferedMessage.write(MessageFormatter.FSP_InfoSecFieldSep);
    		bufferedMessage.write(Integer.toHexString(m_SequenceNumber).getBytes(MainAnchorPoint.getCharset()));
    		// Media info is written only for the full and head states. Kind and flags are hex and
    		// joined by SSP; rate, bits, channels, sign and endian follow, joined by ZSP. A null
    		// designator throws, and the catch below then returns an empty string.
    		if(m_StreamState == PTT_FULL_MESSAGE | m_StreamState == PTT_HEAD_MESSAGE){
    			bufferedMessage.write(MessageFormatter.FSP_InfoSecFieldSep);
    			bufferedMessage.write(Integer.toHexString(m_StreamKind).getBytes(MainAnchorPoint.getCharset()));
    			bufferedMessage.write(MessageFormatter.SSP_InfoSubSecSep);
    			bufferedMessage.write(Integer.toHexString(m_StreamFlags).getBytes(MainAnchorPoint.getCharset()));
    			bufferedMessage.write(MessageFormatter.SSP_InfoSubSecSep);
    			bufferedMessage.write(Integer.toString(m_SampleRate).getBytes(MainAnchorPoint.getCharset()));
    			bufferedMessage.write(MessageFormatter.ZSP_InfoZubFieldSep);
    			bufferedMessage.write(Integer.toString(m_SampleSizeInBits).getBytes(MainAnchorPoint.getCharset()));
    			bufferedMessage.write(MessageFormatter.ZSP_InfoZubFieldSep);
    			bufferedMessage.write(Integer.toString(m_NumberOfChannels).getBytes(MainAnchorPoint.getCharset()));
    			bufferedMessage.write(MessageFormatter.ZSP_InfoZubFieldSep);
    			bufferedMessage.write(m_SignDesignator.getBytes(MainAnchorPoint.getCharset()));
    			bufferedMessage.write(MessageFormatter.ZSP_InfoZubFieldSep);
    			bufferedMessage.write(m_EndianDesignator.getBytes(MainAnchorPoint.getCharset()));
    		}
    		bufferedMessage.write(MessageFormatter.SOX_StartOfInfo);
    		bufferedMessage.write(binaryPayload);//add the audio content
    		bufferedMessage.write(MessageFormatter.EOM_EndOfMsg);// end of message
    			    		
    		// Must get length of message
    		int messageSize = bufferedMessage.size();
    		// The length counts its own digits. For 998 measured bytes, adding 3 digits gives
    		// 1001, which has 4 digits, so the size becomes 1002, which is 998 plus the 4-digit
    		// prefix. For 95 bytes it stays at 97.
    		int possibleSize = messageSize + String.valueOf(messageSize).length();
    		if (String.valueOf(messageSize).length() < String.valueOf(possibleSize).length())
    			possibleSize++;
    		messageSize = possibleSize;

    		// The second pass writes the same bytes with the decimal length right after SOM, so
    		// both passes must stay identical or the prefix will be wrong.
    		ByteArrayOutputStream outboubdMsg = new ByteArrayOutputStream();
    		outboubdMsg.write(MessageFormatter.SOM_StartOfMsg);// beginning of message
    		outboubdMsg.write(String.valueOf(messageSize).getBytes(MainAnchorPoint.getCharset()));
    		outboubdMsg.write(m_HeaderInfo.formatProtocolSection().getBytes(MainAnchorPoint.getCharset()));
    		outboubdMsg.write(MessageFormatter.SOX_StartOfInfo);// add a ETX at the end of the header section
    		outboubdMsg.write(Integer.toHexString(m_StreamState).getBytes(MainAnchorPoint.getCharset()));
    		outboubdMsg.write(MessageFormatter.FSP_InfoSecFieldSep);
    		outboubdMsg.write(Integer.toHexString(m_StreamID).getBytes(MainAnchorPoint.getCharset()));
    		outboubdMsg.write(MessageFormatter.FSP_InfoSecFieldSep);
    		outboubdMsg.write(Integer.toHexString(m_SequenceNumber).getBytes(MainAnchorPoint.getCharset()));
    		if(m_StreamState == PTT_FULL_MESSAGE | m_StreamState == PTT_HEAD_MESSAGE){
    			outboubdMsg.write(MessageFormatter.FSP_InfoSecFieldSep);
    			outboubdMsg.write(Integer.toHexString(m_StreamKind).getBytes(MainAnchorPoint.getCharset()));
    			outboubdMsg.write(MessageFormatter.SSP_InfoSubSecSep);
    			outboubdMsg.write(Integer.toHexString(m_StreamFlags).getBytes(MainAnchorPoint.getCharset()));
    			outboubdMsg.write(MessageFormatter.SSP_InfoSubSecSep);
    			outboubdMsg.write(Integer.toString(m_SampleRate).getBytes(MainAnchorPoint.getCharset()));
    			outboubdMsg.write(MessageFormatter.ZSP_InfoZubFieldSep);
    			outboubdMsg.write(Integer.toString(m_SampleSizeInBits).getBytes(MainAnchorPoint.getCharset()));
    			outboubdMsg.write(MessageFormatter.ZSP_InfoZubFieldSep);
    			outboubdMsg.write(Integer.toString(m_NumberOfChannels).getBytes(MainAnchorPoint.getCharset()));
    			outboubdMsg.write(MessageFormatter.ZSP_InfoZubFieldSep);
    			outboubdMsg.write(m_SignDesignator.getBytes(MainAnchorPoint.getCharset()));
    			outboubdMsg.write(MessageFormatter.ZSP_InfoZubFieldSep);
    			outboubdMsg.write(m_EndianDesignator.getBytes(MainAnchorPoint.getCharset()));
    		}
    		outboubdMsg.write(MessageFormatter.SOX_StartOfInfo);
    		outboubdMsg.write(binaryPayload);//add the audio content
    		outboubdMsg.write(MessageFormatter.EOM_EndOfMsg);// end of message
    		return new String(outboubdMsg.toByteArray(), MainAnchorPoint.getCharset());
    	} catch (Exception e) {
    		// Any failure is logged only when error logging is on, and the method then returns an
    		// empty string.
    		if ((m_RMLogger.getLogFlags() & RMLogger.DEBUG_CAT_ERROR) != 0)
    			m_RMLogger.log(this, UsefulTools.getExceptionStackTrace(e), RMLogger.DEBUG_CAT_ERROR);
		}
    	return "";
    }

    // Read Audio message from Server
    public void readMessage() {

    	try {
    		// Without a SOX, indexOf returns -1 and substring throws, and the catch below logs it.
    		int iFirstSeparator = m_Payload.indexOf(MessageFormatter.SOX_StartOfInfo);
    		String headerSection = m_Payload.substring(0, iFirstSeparator);
    		// The -1 limit keeps trailing empty fields. Fields 0 to 2 are the state, the stream ID
    		// and the sequence number, so a state of "3" marks the tail.
    		String[] headerSections = headerSection.split(String.valueOf(MessageFormatter.FSP_InfoSecFieldSep), -1);
    		m_StreamState = Integer.parseInt(headerSections[0], 16);
    		// Read Stream Id and Sequence Id as hex
    		m_StreamID = Integer.parseInt(headerSections[1], 16);
    		m_SequenceNumber = Integer.parseInt(headerSections[2], 16);
    		// A fourth field means media info is present. Kind and flags are hex, split on SSP;
    		// rate, bits and channels are decimal, split on ZSP. Any sign and endian values after
    		// them are skipped.
    		if (headerSections.length >= 4) {
    			String mediaInfo = headerSections[3];
    			String[] mediaInfoSections = mediaInfo.split(String.valueOf(MessageFormatter.SSP_InfoSubSecSep), -1);
    			m_StreamKind = Integer.parseInt(mediaInfoSections[0], 16);
    			m_StreamFlags = Integer.parseInt(mediaInfoSections[1], 16);
    			String streamParams = mediaInfoSections[2];
    			String[] streamParamsSections = streamParams.split(String.valueOf(MessageFormatter.ZSP_InfoZubFieldSep), -1); 
    			m_SampleRate = Integer.parseInt(streamParamsSections[0]);
    			m_SampleSizeInBits = Integer.parseInt(streamParamsSections[1]);
    			m_NumberOfChannels = Integer.parseInt(streamParamsSections[2]);

    			m_IsConfigured = false;
    		} else {
    			m_IsConfigured = true;
    		}
    		// Everything after the first SOX becomes the audio content, encoded to bytes with the
    		// anchor's charset.
    		m_Content = m_Payload.substring(iFirstSeparator + 1).getBytes(MainAnchorPoint.getCharset());
    		// The track and the compression are set before the chunk is queued, so they apply to
    		// it. The stream flags serve as the compression type.
    		if (!m_IsConfigured) {
    			setAudioTrack();
    			setCompression(m_StreamFlags);
    		}    		
    		// Both branches queue the chunk; they differ only on a tail message, which flushes the
    		// content in play-thread mode and otherwise starts playback with true.
    		if(MainAnchorPoint.getAnchor().usePTTPlayThread()){
    			MediaManager.getInstance().enqueueAudio(m_Content);
    			if (m_StreamState == PTT_TAIL_MESSAGE)
    				MediaManager.getInstance().flushContent();
    		}else{
    			MediaManager.getInstance().enqueueAudio(m_Content);
    			if (m_StreamState == PTT_TAIL_MESSAGE)
    				MediaManager.getInstance().playAudio(true);
    		}
    	} catch (Exception e) {
    		// A failure before enqueueAudio leaves this chunk unqueued; the error is logged only
    		// when error logging is on.
    		if ((m_RMLogger.getLogFlags() & RMLogger.DEBUG_CAT_ERROR) != 0)
    			m_RMLogger.log(this, UsefulTools.getExceptionStackTrace(e), RMLogger.DEBUG_CAT_ERROR);
    	}
    }
    
    private void setAudioTrack() {
        // Passes the current chunk's content along with the format values.
        MainAnchorPoint.getAnchor().setAudioTrack(m_NumberOfChannels, m_SampleSizeInBits, m_SampleRate, m_Content);
    }

    private void setCompression(int sampleType) {
        MediaManager.getInstance().setCompression(sampleType);
    }

    public int getStreamID() {
        return m_StreamID;
    }

    public int getSequenceNumber() {
        return m_SequenceNumber;
    }

    public int getStreamState() {
        return m_StreamState;
    }

}

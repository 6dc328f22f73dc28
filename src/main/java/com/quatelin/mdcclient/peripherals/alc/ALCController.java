/*
 * Runs a TCP server on port 10001 that accepts one device connection at a time and reads messages
 * made of a three-letter type, a payload and CR LF. The socket thread posts each complete message
 * to the main thread, where it is dispatched to the cradle, panic, push-to-talk or heartbeat
 * handlers. Outbound requests are queued from any thread and written by the same socket thread
 * between reads. A heartbeat thread, started by the first HBT message, marks the device dead after
 * 50 missed 750 ms checks, and the socket thread then drops the connection. Callers obtain the
 * instance with getInstance and then call start, and later stop.
 */
package com.quatelin.mdcclient.peripherals.alc;

import android.content.Context;
import android.media.AudioManager;
import android.os.Handler;
import android.os.Looper;

import com.quatelin.mdcclient.anchor.MainAnchorPoint;
import com.quatelin.mdcclient.debug.RMLogger;
import com.quatelin.mdcclient.external.ptt.eschat.ESChatBridge;
import com.quatelin.mdcclient.lib.objects.CannedMessage;
import com.quatelin.mdcclient.lib.tasks.CannedMessageTask;
import com.quatelin.mdcclient.lib.tasks.PTTCovertAlarmAndDelayTask;
import com.quatelin.mdcclient.lib.utils.UsefulTools;
import com.milalia.eptt.android.service.PTTButtonStateMachine;
import com.sun.lwuit.impl.android.LWUITActivity;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.net.BindException;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.util.Arrays;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * Controller to interface with the ALC device
 */
public class ALCController {
    /**
     * Audio route targets accepted by routeAudio and returned by getCurrAudioSrc.
     */
    public static final int ALC = 0;
    public static final int CDL = 1;
    public static final int TAB = 2;

    /**
     * The device connects to this port as a client; this class only listens.
     */
    private static final int ALC_PORT = 10001;
    /**
     * Consecutive heartbeat checks without an HBT message before the device is declared dead: 50 ×
     * 750 ms is about 37.5 seconds.
     */
    private static final int DEAD_PULSE_COUNT = 50;
    /**
     * Three-letter message types. Inbound lines are dispatched only for CDL, PNC, PTT and HBT; OVR
     * and SON are only sent by this class.
     */
    public static final String MSG_COVERT_ALARM = "COV";
    public static final String MSG_CRADLE_SWITCH = "CDL";
    public static final String MSG_HEARTBEAT = "HBT";
    public static final String MSG_OVERRIDE_SPEAKER = "OVR";
    public static final String MSG_PANIC_BUTTON = "PNC";
    public static final String MSG_PUSH_TO_TALK_BUTTON = "PTT";
    public static final String MSG_SONALERT = "SON";
    public static final String STATE_OFF = "OFF";
    public static final String STATE_ON = "ON";
    /**
     * Three type characters plus CR LF, so an empty payload is accepted: "HBT\r\n" has length 5.
     */
    private static final int MSG_MIN_LENGTH = 5;
    private static final int MSG_TYPE_LENGTH = 3;

    /**
     * Static so the static routeAudio can use it; it is assigned in the constructor, so an
     * instance must exist before routeAudio is called.
     */
    private static AudioManager m_AudioManager;
    private ALCHeartbeatThread m_ALCHeartbeatThread;
    private ALCThread m_ALCThread;
    /**
     * Last target given to routeAudio; it reads 0 (ALC) until the first call.
     */
    private static int m_currRouteAudio;
    private static ALCController m_Instance;
    /**
     * Set true on each new connection and by heartbeat checks, and set false after
     * DEAD_PULSE_COUNT missed checks. The socket thread reads it and disconnects when it is false.
     */
    private volatile boolean m_IsAlive;
    /**
     * Read by issueRequest to decide whether outbound requests are queued or dropped.
     */
    private boolean m_IsConnected;
    /**
     * Set by each HBT message and cleared by each checkHeartbeat, so a true value at check time
     * means a heartbeat arrived during the last interval.
     */
    private volatile boolean m_IsHeartBeating;
    /**
     * Starts as cradled, so the first connection routes audio to the ALC handset.
     */
    private boolean m_IsCradled=true;
    private RMLogger m_RMLogger;
    /**
     * Bound to the main looper, so the socket thread's events and all message handling run on the
     * main thread.
     */
    private final Handler m_Handler;
    /**
     * Consecutive missed heartbeat checks; reset by each HBT message and by each new connection.
     */
    private volatile int m_pulseCount=0;

    /**
     * Requires LWUITActivity.currentActivity to be set, because the audio service is fetched from
     * it.
     */
    public ALCController() {
        m_AudioManager = (AudioManager) LWUITActivity.currentActivity.getSystemService(Context.AUDIO_SERVICE);
        m_RMLogger = RMLogger.getInstance();
        m_Handler = new Handler(Looper.getMainLooper());
    }

    /**
     * Creates the shared instance lazily on first call; routeAudio and the main-thread callbacks
     * go through this same instance.
     */
    public static ALCController getInstance() {
        if (m_Instance == null) {
            m_Instance = new ALCController();
        }
        return m_Instance;
    }

    /**
     * Ignored completely during a broadcast call, so neither the route nor the cradle state
     * changes. For example, "CDLOFF\r\n" gives payload "OFF", routes to the CDL speaker and
     * records un-cradled, so a later reconnect also routes to CDL.
     */
    private void handleCradleMessage( String msg, String payload) {
        if( ESChatBridge.getInstance().isInBroadcastCall() )
        {
        	return;
        }
        if (STATE_ON.equals(payload)) {
            // Receiver cradled, route audio to ALC handset
            routeAudio(ALC);
            handleMessageReceived(msg);
            m_IsCradled = true;
        } else if (STATE_OFF.equals(payload)) {
            // Receiver un-cradled, route audio to CDL Speaker
            routeAudio(CDL);
            handleMessageReceived(msg);
            m_IsCradled = false;
        } else {
            handleMalformedMessage(msg);
        }
    }

    /**
     * Synchronized with checkHeartbeat so resetting the count and flag cannot interleave with a
     * check. The checker thread is only started by the first HBT, so a device that never sends one
     * is never timed out.
     */
    private synchronized void handleHeartbeatMessage( String msg) {
        if (m_ALCHeartbeatThread == null) {
            RMLogger.getInstance().f(getClass(), "starting new ALC hearbeat thread");
            m_ALCHeartbeatThread = new ALCHeartbeatThread();
            m_ALCHeartbeatThread.start();
        }
        m_pulseCount =0;
        m_IsHeartBeating = true;
    }

    /**
     * Only logs, and only when the error category is enabled; the message is otherwise ignored.
     */
    private void handleMalformedMessage( String msg) {
        if ((m_RMLogger.getLogFlags() & RMLogger.DEBUG_CAT_ERROR) != 0) {
            m_RMLogger.log(this, "Received unknown message type: " + msg, RMLogger.DEBUG_CAT_ERROR);
        }
    }

    /**
     * Only logs, and only when the info category is enabled.
     */
    private void handleMessageReceived( String msg) {
        if ((m_RMLogger.getLogFlags() & RMLogger.DEBUG_CAT_INFO) != 0) {
            m_RMLogger.log(this, "Received message: " + msg, RMLogger.DEBUG_CAT_INFO);
        }
    }

    /**
     * Only an ON payload acts. In a covert call it sends a canned message only. In another call it
     * sends a message naming a broadcast or PTT call and flags the bridge. When idle it starts the
     * covert alarm task. The covert check comes first, so a covert call never reaches the in-call
     * branch.
     */
    private void handlePanicMessage( String msg, String payload) {
        if (STATE_ON.equals(payload)) {
            if( ESChatBridge.getInstance().isInCovertCall() )
            {
                new CannedMessageTask( new CannedMessage(MainAnchorPoint.getAnchor(), MainAnchorPoint.getAnchor().getEventTimeInfo(),
            		-1, "Covert alarm button was pressed while in a covert alarm call" ) ).execute();
            }
            else if( ESChatBridge.getInstance().getInCall() )
            {
            	if( ESChatBridge.getInstance().isInBroadcastCall() )
	            {
	                new CannedMessageTask( new CannedMessage(MainAnchorPoint.getAnchor(), MainAnchorPoint.getAnchor().getEventTimeInfo(),
	            		-1, "Covert alarm button was pressed while in a broadcast call" ) ).execute();
	            }
	            else
	            {
	                new CannedMessageTask( new CannedMessage(MainAnchorPoint.getAnchor(), MainAnchorPoint.getAnchor().getEventTimeInfo(),
	            		-1, "Covert alarm button was pressed while in a PTT call" ) ).execute();
	            }
                // Records on the bridge that the covert alarm should be activated, instead of
                // starting the task right away as the idle branch does.
                ESChatBridge.getInstance().setShouldActivateCovertAlarm( true );
            }
            else
            {
                new PTTCovertAlarmAndDelayTask().execute();
            }
            handleMessageReceived( msg );
        } else if (STATE_OFF.equals(payload)) {
            handleMessageReceived( msg );
        } else {
            handleMalformedMessage( msg );
        }
    }

    /**
     * Button events are ignored during broadcast or covert calls; otherwise ON presses and OFF
     * releases the shared PTT state machine.
     */
    private void handlePTTMessage( String msg, String payload) {
        if( ESChatBridge.getInstance().isInBroadcastCall() || ESChatBridge.getInstance().isInCovertCall() )return;

        PTTButtonStateMachine pttButtonStateMachine = ESChatBridge.getInstance().getPTTButtonStateMachine();

        if (STATE_ON.equals(payload)) {
            pttButtonStateMachine.pressed();
            handleMessageReceived( msg );
        } else if (STATE_OFF.equals(payload)) {
            pttButtonStateMachine.released();
            handleMessageReceived( msg );
        } else {
            handleMalformedMessage( msg );
        }
    }

    public boolean isConnected() {
        return m_IsConnected;
    }

    public boolean isCradled() {
        return m_IsCradled;
    }

    public void setCradled(boolean cradled) {
        m_IsCradled = cradled;
    }

    /**
     * Requests are dropped silently while not connected. Type and payload are joined with no
     * separator: ("OVR", "ON") queues "OVRON", and writeMessage sends it as "OVRON\r\n".
     */
    public void issueRequest( String type, String payload) {
        if (isConnected()) {
            m_ALCThread.enqueueOutboundMessage( type + payload );
        }
    }

    /**
     * Runs on the main thread. A line must be at least 5 characters and end in CR LF. For example,
     * "PTTON\r\n" has length 7, body "PTTON", type "PTT" and payload "ON". A line ending in LF
     * alone, or a 128-character chunk cut off without a line end, is rejected as malformed.
     */
    private void onMessageReceived( String msg) {
        if (msg == null) {
            return;
        }

        final int len = msg.length();
        if (len < MSG_MIN_LENGTH
            || msg.charAt( len - 2 ) != '\r'
            || msg.charAt( len - 1 ) != '\n')
        {
            handleMalformedMessage(msg);
            return;
        }

        final String body = msg.substring( 0, len - 2 ); // strip terminating <CR><LF>
        final String type = body.substring( 0, MSG_TYPE_LENGTH );
        final String payload = body.substring( MSG_TYPE_LENGTH );

        // Types with no handler are logged as received, not as malformed.
        switch (type)
        {
        case MSG_CRADLE_SWITCH:
            handleCradleMessage( msg, payload );
            break;

        case MSG_PANIC_BUTTON:
            handlePanicMessage( msg, payload );
            break;

        case MSG_PUSH_TO_TALK_BUTTON:
            handlePTTMessage( msg, payload );
            break;

        case MSG_HEARTBEAT:
            handleHeartbeatMessage( msg );
            break;

        default:
            handleMessageReceived( msg );
            break;
        }
    }
    public int getCurrAudioSrc()
    {
    	return m_currRouteAudio;
    }

    /**
     * ALC and CDL both turn the speakerphone off and use OVR ON or OFF to tell the device which of
     * its outputs to use. TAB turns the tablet speakerphone on and sends nothing, since it is used
     * after the device disconnects. Any other value changes nothing and logs "null".
     */
    public static void routeAudio( int target) {
    	String targetString = null;
        switch (target) {
        case ALC:
            m_AudioManager.setSpeakerphoneOn( false );
            ALCController.getInstance().issueRequest(MSG_OVERRIDE_SPEAKER, STATE_ON);
            ALCController.m_currRouteAudio = target;
            targetString = "ALC";
            break;

        case CDL:
            m_AudioManager.setSpeakerphoneOn( false );
            ALCController.getInstance().issueRequest(MSG_OVERRIDE_SPEAKER, STATE_OFF);
            ALCController.m_currRouteAudio = target;
            targetString = "CDL";
            break;

        case TAB:
            m_AudioManager.setSpeakerphoneOn( true );
            ALCController.m_currRouteAudio = target;
            targetString = "TAB";
            break;
        }

        RMLogger.getInstance().i(ALCController.class, "Route audio to " + targetString );
    }

    /**
     * Called from the connect and disconnect notifications on the main thread.
     */
    public void setConnected( boolean isConnected) {
        if ((m_RMLogger.getLogFlags() & RMLogger.DEBUG_CAT_INFO) != 0) {
            m_RMLogger.log(this, "ALC connected - " + isConnected, RMLogger.DEBUG_CAT_INFO );
        }
        m_IsConnected = isConnected;
    }

    /**
     * Marks the controller connected before any client has connected, so requests can be queued at
     * once. The thread clears the queue before each connection attempt, so such early requests are
     * discarded.
     */
    public void start() {
        m_ALCThread = new ALCThread();
        m_ALCThread.start();
        m_IsConnected = true; // assuming connection case
    }

    /**
     * Requires a prior start. It only sets stop flags and does not wait: the threads exit at their
     * next loop check, within the 500 ms accept timeout, the 100 ms read timeout or the sleeps.
     */
    public void stop() {
        m_ALCThread.shutdown();
        m_ALCThread = null;
        m_IsConnected = false;

        if (m_ALCHeartbeatThread != null) {
            shutdownHeartbeat();
        }
    }
    /**
     * If an HBT arrived since the last check, the device is alive. Otherwise, while alive, each
     * check adds one missed pulse up to 50, and at 50 the device is marked dead. For example,
     * after the last HBT, checks 1 to 49 only count, and check 50 sets m_IsAlive false.
     */
    private synchronized void checkHeartbeat() {
		if( m_IsHeartBeating )
		{
			if( m_IsAlive==false )
			{
				RMLogger.getInstance().f( getClass(), "Heart beat detected; ALC is alive" );
			}
            m_IsAlive=true;
		}
		else
		{
			if( m_IsAlive==true && m_pulseCount < DEAD_PULSE_COUNT)m_pulseCount++;
			if( m_pulseCount >= DEAD_PULSE_COUNT )
			{
				RMLogger.getInstance().f( getClass(), "Heart beat NOT detected; ALC is dead" );
				m_IsAlive=false;
			}
		}

        // Cleared after every check, so the next check needs a fresh HBT.
        m_IsHeartBeating = false;
	}

    private void shutdownHeartbeat() {
        m_ALCHeartbeatThread.shutdown();
        m_ALCHeartbeatThread = null;
    }

    /**
     * Polls checkHeartbeat every 750 ms until shutdown.
     */
    private class ALCHeartbeatThread extends Thread {
        private static final int HEARTBEAT_INTERVAL = 750;
        private volatile boolean m_ShouldStop;

        @Override
        public void run() {
            while (!m_ShouldStop) {
                try {
                    // An interrupt only logs; the loop continues until m_ShouldStop is set.
                    sleep( HEARTBEAT_INTERVAL ); // sleep to wait for next heartbeat
                    checkHeartbeat();
                }
                catch (InterruptedException e) {
                    if ((RMLogger.getInstance().getLogFlags() & RMLogger.DEBUG_CAT_ERROR) != 0) {
                        RMLogger.getInstance().log( this, UsefulTools.getExceptionStackTrace(e), RMLogger.DEBUG_CAT_ERROR);
                    }
                }
            }
        }

        public void shutdown() {
            m_ShouldStop = true;
        }
    }

    /**
     * Owns the server socket, the client socket, the reader, the writer and the read buffer. Other
     * threads reach it only through the outbound queue and the stop flag.
     */
    private class ALCThread extends Thread {
        private static final int BUFFER_SIZE = 128;
        private BufferedReader m_Reader;
        private ServerSocket m_ServerSocket;
        private volatile boolean m_ShouldStop;
        private Socket m_Socket;
        private boolean m_SocketIsConnected;
        private PrintWriter m_Writer;
        private int m_Position = 0;
        /**
         * Holds the characters of the current inbound line until an LF arrives or the buffer
         * fills.
         */
        private final char[] m_Buffer = new char[BUFFER_SIZE];
        /**
         * A thread-safe queue lets the main thread add requests while this thread polls them.
         */
        private final BlockingQueue<String> m_OutboundMessages = new LinkedBlockingQueue<String>();

        public ALCThread() {
        }

        @Override
        public void run() {
            // Alternates between a connecting phase and a connected phase until shutdown.
            while( !m_ShouldStop )
            {
                // Each attempt starts with an empty buffer and an empty outbound queue, and
                // attempts are spaced about one second apart.
                while( !m_ShouldStop && !m_SocketIsConnected ) {
                    resetBuffer();
                    clearQueue();
                    connect();
                    try {
                        Thread.sleep( 1000 );
                    }
                    catch( InterruptedException e ) {
                        if( (RMLogger.getInstance().getLogFlags() & RMLogger.DEBUG_CAT_ERROR) != 0 ) {
                            RMLogger.getInstance().log( this, UsefulTools.getExceptionStackTrace(e), RMLogger.DEBUG_CAT_ERROR );
                        }
                    }
                }

                // Each pass does one read of at most a 100 ms wait and at most one write, so
                // queued requests leave roughly once per read timeout.
                while( !m_ShouldStop && m_SocketIsConnected )
                {
                    readMessage();
                    writeMessage();
                    // A failed read or write has already closed the client and set m_Socket to
                    // null, so the loop must leave before the checks below dereference it.
                    if( !m_SocketIsConnected ) break;
                    // Besides socket state, a dead heartbeat set by the other thread also forces a
                    // disconnect.
                    if( m_Socket.isClosed() ||
                            m_Socket.isInputShutdown() ||
                            m_Socket.isOutputShutdown() ||
                            m_IsAlive == false )
                    {
                        RMLogger.getInstance().f( getClass(), "ALC stauts -- socket closed: " + m_Socket.isClosed() +
                        												", socket input shutdown: " + m_Socket.isInputShutdown() +
                        												", socket output shutdown: " + m_Socket.isOutputShutdown() +
                        												", is thread dead?: " + !m_IsAlive +
                        												", stop thread?: " + m_ShouldStop );
                        RMLogger.getInstance().f( getClass(), "Disconnecting ALC..." );
                        closeClient();
                        m_SocketIsConnected = false;
                        notifyDisconnected();
                        break;
                    }
                }
            }

            // Removes every pending callback on the shared main-thread handler, including message
            // notifications not yet run, then closes both sockets.
            cancelAllNotifications();
            closeServer();
            closeClient();
        }

        private void cancelAllNotifications() {
            m_Handler.removeCallbacksAndMessages(null);
        }

        private void clearQueue() {
            m_OutboundMessages.clear();
        }

        /**
         * Each resource is closed in its own try so one failure cannot leave the others open.
         * Setting the fields to null makes connect wait for a new client.
         */
        private void closeClient() {
            // Close the message socket
            try {
                if( m_Socket != null &&
                        !m_Socket.isClosed() ) {
                    m_Socket.close();
                }
            }
            catch( IOException e ) {
                if( (m_RMLogger.getLogFlags() & RMLogger.DEBUG_CAT_ERROR) != 0 ) {
                    m_RMLogger.log( this, UsefulTools.getExceptionStackTrace(e), RMLogger.DEBUG_CAT_ERROR );
                }
            }
            finally {
                m_Socket = null;
            }

            // Close the reader
            try {
                if( m_Reader != null ) {
                    m_Reader.close();
                }
            }
            catch( IOException e ) {
                if( (m_RMLogger.getLogFlags() & RMLogger.DEBUG_CAT_ERROR) != 0 ) {
                    m_RMLogger.log( this, UsefulTools.getExceptionStackTrace(e), RMLogger.DEBUG_CAT_ERROR );
                }
            }
            finally {
                m_Reader = null;
            }

            // Close the writer
            try {
                if( m_Writer != null ) {
                    m_Writer.close();
                }
            }
            catch( Exception e ) {
                if( (m_RMLogger.getLogFlags() & RMLogger.DEBUG_CAT_ERROR) != 0 ) {
                    m_RMLogger.log( this, UsefulTools.getExceptionStackTrace(e), RMLogger.DEBUG_CAT_ERROR );
                }
            }
            finally {
                m_Writer = null;
            }
        }

        /**
         * The field is set to null even if closing fails, so the next connect binds a new server
         * socket.
         */
        private void closeServer() {
            try {
                if( m_ServerSocket != null &&
                        !m_ServerSocket.isClosed() ) {
                    m_ServerSocket.close();
                }
            }
            catch( IOException e ) {
                if( (m_RMLogger.getLogFlags() & RMLogger.DEBUG_CAT_ERROR) != 0 ) {
                    m_RMLogger.log( this, UsefulTools.getExceptionStackTrace(e), RMLogger.DEBUG_CAT_ERROR );
                }
            }
            finally {
                m_ServerSocket = null;
            }
        }

        /**
         * The server socket is created once and kept across reconnections. Its 500 ms accept
         * timeout lets the loop re-check m_ShouldStop. On a bind failure it returns, and run
         * retries after its one-second sleep. Any other IOException closes both sockets so the
         * next attempt starts fresh.
         */
        private void connect() {
			try {
				try {
					 if( m_ServerSocket == null ) {
			                m_ServerSocket = new ServerSocket( ALC_PORT );
			                m_ServerSocket.setSoTimeout( 500 );
			         }
				} catch (BindException e) {
					if( (m_RMLogger.getLogFlags() & RMLogger.DEBUG_CAT_ERROR) != 0 )
						m_RMLogger.log(this, "Unable to bind port\n"+UsefulTools.getExceptionStackTrace(e),RMLogger.DEBUG_CAT_ERROR);
					return;
				}
                // Loops on accept timeouts until a client arrives or shutdown is requested.
                while( !m_ShouldStop && m_Socket == null ) {
                    try {
                        if( m_ServerSocket != null ) {
                            m_Socket = m_ServerSocket.accept();
                        }
                    }
                    catch( SocketTimeoutException e ) {
                        // Keep trying to connect
                    }
                }

                if( !m_ShouldStop ) {
                    // Client has connected
                    m_Socket.setSoTimeout( 100 );
                    // The input is decoded as US-ASCII; the writer uses the platform's default
                    // charset.
                    m_Reader = new BufferedReader( new InputStreamReader( m_Socket.getInputStream(), "US-ASCII" ) );
                    m_Writer = new PrintWriter( new OutputStreamWriter( m_Socket.getOutputStream() ) );
                    m_SocketIsConnected = true;
                    // Resets liveness for the new client, so a dead state left from the previous
                    // connection does not drop it at once.
                    m_IsAlive = true;
                    m_pulseCount=0;
                    RMLogger.getInstance().f( getClass(), "Connecting to ALC..." );
                    notifyConnected();
                }
            }
            catch( IOException e ) {
                if( (m_RMLogger.getLogFlags() & RMLogger.DEBUG_CAT_ERROR) != 0 ) {
                    m_RMLogger.log( this, UsefulTools.getExceptionStackTrace(e), RMLogger.DEBUG_CAT_ERROR );
                }

                closeServer();
                closeClient();
            }
        }

        /**
         * The queue is unbounded, so offer always succeeds.
         */
        public void enqueueOutboundMessage( final String msg) {
            m_OutboundMessages.offer( msg );
        }

        /**
         * Once shutdown is requested, no further events reach the main thread.
         */
        private void notify( final Runnable notificationCommand) {
            if( !m_ShouldStop ) {
                m_Handler.post( notificationCommand );
            }
        }

        /**
         * On the main thread, restores the route that matches the last known cradle state, then
         * sends a SON request with payload "1".
         */
        private void notifyConnected() {
            notify( new Runnable() {
                public void run() {
                    setConnected( true );
                    if( isCradled() )
                        routeAudio( ALC );
                    else
                        routeAudio( CDL );

                    issueRequest(MSG_SONALERT, "1");
                }
            } );
        }

        /**
         * Falls back to the tablet speaker when the device goes away.
         */
        private void notifyDisconnected() {
            notify( new Runnable() {
                public void run() {
                    setConnected( false );
                    routeAudio( TAB );
                }
            } );
        }

        private void notifyMessageReceived( final String msg) {
            notify( new Runnable() {
                public void run() {
                    onMessageReceived( msg );
                }
            } );
        }

        /**
         * Reads one character per call, so "CDLON\r\n" takes seven calls, and the seventh posts
         * the 7-character line. A read timeout just returns so writeMessage gets a turn. A result
         * of -1 means the peer closed the connection.
         */
        private void readMessage() {
            if( !m_ShouldStop && m_SocketIsConnected ) {
                try {
                    int c = m_Reader.read();
                    if (c != -1)
                    {
                        m_Buffer[m_Position++] = (char) c;
                        if (c == '\n' || m_Position == m_Buffer.length)
                        {
                            // String.valueOf copies the characters, so clearing the buffer
                            // afterwards does not affect the posted line.
                            notifyMessageReceived(String.valueOf( m_Buffer, 0, m_Position ));
                            resetBuffer();
                        }
                    }
                    else
                    {
                        m_SocketIsConnected = false;
                        closeClient();
                        notifyDisconnected();
                    }
                } // all SocketTimeoutExceptions are ignored
                catch( SocketTimeoutException e ) {
                }
                catch( IOException e ) {
                    if( (m_RMLogger.getLogFlags() & RMLogger.DEBUG_CAT_ERROR) != 0 ) {
                        m_RMLogger.log( this, UsefulTools.getExceptionStackTrace(e), RMLogger.DEBUG_CAT_ERROR );
                    }

                    m_SocketIsConnected = false;
                    closeClient();
                    notifyDisconnected();
                }
            }
        }

        /**
         * Zero-fills the buffer and restarts writing at index 0.
         */
        private void resetBuffer() {
            Arrays.fill( m_Buffer, (char) 0 );
            m_Position = 0;
        }

        public void shutdown() {
            m_ShouldStop = true;
        }

        /**
         * Sends at most one queued message per call. PrintWriter does not throw on I/O errors, so
         * checkError is the only sign of failure, and the failed message is not re-queued.
         */
        private void writeMessage() {
            if( !m_ShouldStop && m_SocketIsConnected ) {
                final String msg = m_OutboundMessages.poll();
                if (msg != null) {
                    m_Writer.append( msg );
                    m_Writer.append( "\r\n" );
                    m_Writer.flush();
                    if (m_Writer.checkError() == true)
                    {
                        m_SocketIsConnected=false;
                        closeClient();
                        notifyDisconnected();     //Writer no longer valid, disconnect
                    }
                    else
                    {
                        if ((m_RMLogger.getLogFlags() & RMLogger.DEBUG_CAT_INFO) != 0) {
                            m_RMLogger.log(this, "Send message: " + msg, RMLogger.DEBUG_CAT_INFO);
                        }
                    }

                }
            }
        }
    }
}

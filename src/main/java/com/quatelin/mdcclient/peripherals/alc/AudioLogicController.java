/*
 * Runs a TCP server on a given port that accepts one peripheral client at a time, reads CR LF
 * terminated ASCII messages from it and sends queued requests back, with CR LF appended. All
 * socket work happens on the ALCThread worker. Each received message and each connect or
 * disconnect event is posted to the main looper's Handler, so message handling and the
 * m_IsConnected flag update happen on the main thread. Inbound messages are routed by their
 * three-character type to handlers that switch audio routing, drive the PTT button state machine
 * or send a covert alarm canned message. start(port) must come first; requests are dropped until
 * the worker has connected and its notice has reached the main thread.
 */
package com.quatelin.mdcclient.peripherals.alc;

import android.os.Handler;
import android.os.Looper;

import com.quatelin.mdcclient.anchor.MainAnchorPoint;
import com.quatelin.mdcclient.debug.RMLogger;
import com.quatelin.mdcclient.external.ptt.eschat.ESChatBridge;
import com.quatelin.mdcclient.lib.objects.CannedMessage;
import com.quatelin.mdcclient.lib.tasks.CannedMessageTask;
import com.quatelin.mdcclient.lib.utils.UsefulTools;
import com.quatelin.mdcclient.media.MediaManager;
import com.milalia.eptt.android.service.PTTButtonStateMachine;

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
 * A message is a three-character type, an optional sub-field and CR LF, e.g. "PTTON\r\n" gives
 * type "PTT" and sub "ON".
 */
public class AudioLogicController {
    
    public static final String         MSG_COVERT_ALARM            = "COV";
    public static final String         MSG_CRADLE_SWITCH           = "CDL";
    public static final String         MSG_EXTERNAL_SPEAKER_LEVEL  = "EXT";
    public static final String         MSG_FIRMWARE_VERSION        = "DADS-A1320 VR";
    public static final String         MSG_HANDSET_SPEAKER_LEVEL   = "HST";
    public static final String         MSG_NOTIFY_RESET            = "ALL SETTINGS_RESET";
    public static final String         MSG_PANIC_BUTTON            = "PNC";
    public static final String         MSG_PUSH_TO_TALK_BUTTON     = "PTT";
    public static final String         MSG_QUERY_STATE             = "QRY";
    public static final String         MSG_REQUEST_RESET           = "SHP";
    public static final String         MSG_SONALERT                = "SON";
    public static final String         MSG_SPEAKER_OVERRIDE        = "OVR";
    
    public static final String         STATE_OFF = "OFF";
    public static final String         STATE_ON  = "ON";
    
    /**
     * Inclusive bounds used by handleLevelMessage, so 0 and 99 are both accepted.
     */
    private static final int        LEVEL_MAX_VALUE             = 99;
    private static final int        LEVEL_MIN_VALUE             = 0;
    /**
     * Three type characters plus CR LF, so the sub-field may be empty: "CDL\r\n" passes this check
     * and then fails in the cradle handler because "" is neither ON nor OFF.
     */
    private static final int        MSG_MIN_LENGTH              = 5;
    private static final int        MSG_TYPE_LENGTH             = 3;
    
    /**
     * Null whenever the controller is not running; replaced by a new thread on every start.
     */
    private ALCThread          m_ALCListenerThread;
    /**
     * Written by runnables posted from the worker, so it changes only after the main looper
     * processes the post and can lag the real socket state.
     */
    private boolean            m_IsConnected;
    private boolean            m_IsRunning;
    private int                m_Port;
    private RMLogger           m_RMLogger;
    /**
     * Bound to the main looper, so every posted notification runs on the main thread regardless of
     * which thread posts it.
     */
    private final Handler      m_Handler;
    
    public AudioLogicController() {
        super();
        this.m_RMLogger = RMLogger.getInstance();
        this.m_Handler = new Handler(Looper.getMainLooper());
    }
    
    /**
     * While a broadcast call is active the message is dropped without even being logged; ON routes
     * audio with "start" and marks the bridge cradled, OFF reverses both.
     */
    private void handleCradleMessage(String msg, String type, String sub) {
        
        if (!ESChatBridge.getInstance().isInBroadcastCall()) {
            if (AudioLogicController.STATE_ON.equals(sub)) {
                
                MediaManager.getInstance().routeAudio("start");
                ESChatBridge.getInstance().setCradled(true);
                handleMessageReceived(msg);
                
            } else if (AudioLogicController.STATE_OFF.equals(sub)) {
                
                MediaManager.getInstance().routeAudio("stop");
                ESChatBridge.getInstance().setCradled(false);
                handleMessageReceived(msg);
                
            } else {
                handleMalformedMessage(msg);
            }
            
        } else {
            // *** do nothing if in Broadcast Call ***
        }
        
    }
    
    /**
     * Parses the sub-field as a decimal integer: "HST42" gives 42 and is logged as received,
     * "HST100" is out of range and "HSTab" throws NumberFormatException; both of those are logged
     * as malformed. No other action is taken on the value.
     */
    private void handleLevelMessage(String msg, String type, String sub) {
        try {
            int value = Integer.parseInt(sub);
            if (value < LEVEL_MIN_VALUE || value > LEVEL_MAX_VALUE) {
                handleMalformedMessage(msg);
            } else {
                handleMessageReceived(msg);
            }
        } catch (NumberFormatException e) {
            handleMalformedMessage(msg);
        }
    }

    /**
     * Logs only when the error category flag is set, so nothing happens when that flag is off.
     */
    private void handleMalformedMessage(String msg) {
        
        if ((this.m_RMLogger.getLogFlags() & RMLogger.DEBUG_CAT_ERROR) != 0) {
            this.m_RMLogger.log(this, "Received unknown message type: " + msg, RMLogger.DEBUG_CAT_ERROR);
        }
        
    }
    
    /**
     * Logs only when the info category flag is set.
     */
    private void handleMessageReceived(String msg) {
        
        if ((this.m_RMLogger.getLogFlags() & RMLogger.DEBUG_CAT_INFO) != 0) {
            this.m_RMLogger.log(this, "Received message: " + msg, RMLogger.DEBUG_CAT_INFO);
        }
        
    }
    
    /**
     * Only sub "ON" outside any call builds and runs the "?CovertAlarm" canned message task; every
     * panic message, including an unknown sub-field, is logged as received rather than malformed.
     */
    private void handlePanicMessage(String msg, String type, String sub) {
        
        if (AudioLogicController.STATE_ON.equals(sub)) {
            if (!ESChatBridge.getInstance().getInCall()) {
                CannedMessageTask covertTask = new CannedMessageTask(new CannedMessage(MainAnchorPoint.getAnchor(), MainAnchorPoint.getAnchor().getEventTimeInfo(), -1, "?CovertAlarm"));
                covertTask.execute();
            }
        }
        
        handleMessageReceived(msg);
        
    }
    
    /**
     * Dropped silently during broadcast or covert calls; otherwise ON presses and OFF releases the
     * PTT state machine.
     */
    private void handlePTTMessage(String msg, String type, String sub) {
        
        if (!ESChatBridge.getInstance().isInBroadcastCall()){
            if (!ESChatBridge.getInstance().isInCovertCall()) {
                
                PTTButtonStateMachine pttBSM = ESChatBridge.getInstance().getPTTButtonStateMachine();
                
                if (AudioLogicController.STATE_ON.equals(sub)) {
                    pttBSM.pressed();
                    handleMessageReceived(msg);
                } else
                    if (AudioLogicController.STATE_OFF.equals(sub)) {
                        pttBSM.released();
                        handleMessageReceived(msg);
                    } else {
                        handleMalformedMessage(msg);
                    }
                
            } else {
                // *** do nothing if in Covert Call ***
            }
        } else {
            // *** do nothing if in Broadcast Call ***
        }
        
    }
    
    public boolean isConnected() {
        return this.m_IsConnected;
    }

    public boolean isRunning() {
        return this.m_IsRunning;
    }
    
    /**
     * Requests are queued, not sent here; the worker appends CR LF when it writes them. When not
     * running or not connected the request is discarded with no error.
     */
    private void issueRequest(String request) {
        
        if (this.m_IsRunning && this.m_IsConnected) {
            this.m_ALCListenerThread.enqueueOutboundMessage(request);
        }
        
    }

    /**
     * Runs on the main thread via notifyMessageReceived. A chunk cut at the 128-character buffer
     * limit without LF fails the trailing CR LF test and is logged as malformed; a null message is
     * ignored without logging.
     */
    private void onMessageReceived(String msg) {
        
        if (msg != null) {
            int msgLength = msg.length();
            if (msgLength >= MSG_MIN_LENGTH
                    && msg.charAt(msgLength - 2) == '\r'
                    && msg.charAt(msgLength - 1) == '\n') {
                
                // Strips CR LF before splitting, e.g. "HST42\r\n" (length 7) gives data "HST42",
                // type "HST", sub "42".
                String data = msg.substring(0, msgLength - 2);
                String type = data.substring(0, MSG_TYPE_LENGTH);
                String sub  = data.substring(MSG_TYPE_LENGTH);
                
                switch (type) {
                    case MSG_CRADLE_SWITCH:
                        handleCradleMessage(msg, type, sub);
                        break;
                        
                    case MSG_PANIC_BUTTON:
                        handlePanicMessage(msg, type, sub);
                        break;
                        
                    case MSG_PUSH_TO_TALK_BUTTON:
                        handlePTTMessage(msg, type, sub);
                        break;
                        
                    case MSG_HANDSET_SPEAKER_LEVEL:
                        handleLevelMessage(msg, type, sub);
                        break;
                        
                    // These types are only logged; their sub-fields, including the EXT level, are
                    // not checked.
                    case MSG_SPEAKER_OVERRIDE:
                    case MSG_COVERT_ALARM:
                    case MSG_EXTERNAL_SPEAKER_LEVEL:
                        handleMessageReceived(msg);
                        break;
                        
                    default:
                        handleMalformedMessage(msg);
                        break;
                }
                
            } else {
                handleMalformedMessage(msg);
            }
        }
        
    }
    
    public void requestReset() {
        issueRequest(MSG_REQUEST_RESET);
    }
    
    /**
     * Type and state are joined without a separator, e.g. ("OVR", "ON") sends "OVRON".
     */
    public void requestStateChange(String identifier, String state) {
        issueRequest(identifier + state);
    }
    
    public void requestSync() {
        issueRequest(AudioLogicController.MSG_QUERY_STATE);
    }
    
    /**
     * Ignored when already running. The port is stored before the thread starts because the worker
     * reads it when binding, and connection starts as false until the worker reports a client.
     */
    public void start(int port) {
        
        if (!this.m_IsRunning) {
            this.m_Port = port;
            this.m_IsRunning = true;
            this.m_ALCListenerThread = new ALCThread();
            this.m_ALCListenerThread.start();
            this.m_IsConnected = false;
        }
        
    }
    
    /**
     * Only sets the stop flag; the worker finishes its current blocking step (up to 500 ms accept,
     * 100 ms read or 1 s bind retry sleep) and then cleans up. The thread is not joined.
     */
    public void stop() {
        
        if (this.m_IsRunning) {
            this.m_IsRunning = false;
            this.m_ALCListenerThread.shutdown();
            this.m_ALCListenerThread = null;
            this.m_IsConnected = false;
        }
        
    }

    /**
     * Sole owner of the sockets, reader, writer, inbound buffer and outbound queue; other threads
     * touch it only through enqueueOutboundMessage and shutdown.
     */
    private class ALCThread extends Thread {
        
        private static final int                BUFFER_SIZE = 128;
        private       BufferedReader            m_Reader;
        private       ServerSocket              m_ServerSocket;
        /**
         * Volatile because shutdown is called from another thread and every loop in this worker
         * polls it.
         */
        private       volatile boolean          m_ShouldStop;
        private       Socket                    m_Socket;
        private       boolean                   m_SocketIsConnected;
        private       PrintWriter               m_Writer;
        /**
         * Index of the next free slot in m_Buffer; also the length of the partial message held
         * there.
         */
        private       int                       m_Position = 0;
        private final char[]                    m_Buffer = new char[BUFFER_SIZE];
        /**
         * A concurrent queue, so the main thread can add requests while the worker polls them.
         */
        private final BlockingQueue<String>     m_OutboundMessages = new LinkedBlockingQueue<>();
        
        public ALCThread() {
            super();
        }
        
        @Override
        public void run() {
            
            // Alternates between a connect phase and a read/write phase until shutdown is
            // requested.
            while (!this.m_ShouldStop) {
                // Connect
                while (!m_ShouldStop && !this.m_SocketIsConnected) {
                    // Before each connect attempt, leftover bytes of a half-read message and
                    // requests queued for the previous connection are discarded.
                    resetBuffer();
                    clearQueue();
                    connect();
                }
                // Read / Write
                while (!m_ShouldStop && this.m_SocketIsConnected) {
                    // Each pass reads at most one character and writes at most one queued message,
                    // so the 100 ms read timeout can delay each outbound message by about that
                    // much.
                    readMessage();
                    writeMessage();
                    // Catches a socket closed or shut down without a read or write error having
                    // reported it.
                    if (this.m_Socket.isClosed() || this.m_Socket.isInputShutdown() || this.m_Socket.isOutputShutdown()) {
                        this.m_SocketIsConnected = false;
                        notifyDisconnected();
                    }
                }
            }
            
            // Cleanup and exit
            cancelAllNotifications();
            closeServer();
            closeClient();
            
        }
        
        private void cancelAllNotifications() {
            // A null token removes every pending callback and message on this Handler, not just
            // this worker's notifications.
            AudioLogicController.this.m_Handler.removeCallbacksAndMessages(null);
        }
        
        private void clearQueue() {
            this.m_OutboundMessages.clear();
        }
        
        /**
         * Each resource is closed in its own try so one failure does not skip the rest, and each
         * field is nulled in finally; connect's accept loop depends on m_Socket being null to wait
         * for a new client.
         */
        private void closeClient() {
            try {
                if (this.m_Socket != null && !this.m_Socket.isClosed()) {
                    this.m_Socket.close();
                }
            } catch (IOException e) {
                if ((AudioLogicController.this.m_RMLogger.getLogFlags() & RMLogger.DEBUG_CAT_ERROR) != 0) {
                    AudioLogicController.this.m_RMLogger.log(this, UsefulTools.getExceptionStackTrace(e), RMLogger.DEBUG_CAT_ERROR);
                }
            } finally {
                this.m_Socket = null;
            }
            
            try {
                if (this.m_Reader != null) {
                    this.m_Reader.close();
                }
            } catch (IOException e) {
                if ((AudioLogicController.this.m_RMLogger.getLogFlags() & RMLogger.DEBUG_CAT_ERROR) != 0) {
                    AudioLogicController.this.m_RMLogger.log(this, UsefulTools.getExceptionStackTrace(e), RMLogger.DEBUG_CAT_ERROR);
                }
            } finally {
                this.m_Reader = null;
            }
            
            try {
                if (this.m_Writer != null) {
                    this.m_Writer.close();
                }
            } catch (Exception e) {
                if ((AudioLogicController.this.m_RMLogger.getLogFlags() & RMLogger.DEBUG_CAT_ERROR) != 0) {
                    AudioLogicController.this.m_RMLogger.log(this, UsefulTools.getExceptionStackTrace(e), RMLogger.DEBUG_CAT_ERROR);
                }
            } finally {
                this.m_Writer = null;
            }
            
        }
        
        private void closeServer() {
            try {
                if (this.m_ServerSocket != null && !this.m_ServerSocket.isClosed()) {
                    this.m_ServerSocket.close();
                }
            } catch (IOException e) {
                if ((AudioLogicController.this.m_RMLogger.getLogFlags() & RMLogger.DEBUG_CAT_ERROR) != 0) {
                    AudioLogicController.this.m_RMLogger.log(this, UsefulTools.getExceptionStackTrace(e), RMLogger.DEBUG_CAT_ERROR);
                }
            } finally {
                this.m_ServerSocket = null;
            }
        }
        
        /**
         * Rebinds the server socket on every attempt. A bind failure sleeps one second and
         * returns, and the connect loop in run retries.
         */
        private void connect() {
            closeClient();
            closeServer();
            try {
                try {
                    this.m_ServerSocket = new ServerSocket(AudioLogicController.this.m_Port);
                    // The 500 ms accept timeout lets the accept loop recheck the stop flag.
                    this.m_ServerSocket.setSoTimeout(500);
                } catch (BindException e) {
                    if ((AudioLogicController.this.m_RMLogger.getLogFlags() & RMLogger.DEBUG_CAT_ERROR) != 0) {
                        AudioLogicController.this.m_RMLogger.log(this, "Unable to bind port\n" + UsefulTools.getExceptionStackTrace(e), RMLogger.DEBUG_CAT_ERROR);
                    }
                    try {
                        Thread.sleep(1000);
                    } catch (InterruptedException ie) {
                        // Retried by the connect loop
                    }
                    return;
                }
                // Loops on accept timeouts until a client arrives or shutdown is requested.
                while (!m_ShouldStop && this.m_Socket == null) {
                    try {
                        this.m_Socket = this.m_ServerSocket.accept();
                    } catch (SocketTimeoutException e) {
                        // We don't care; carry on!
                    }
                }
                // If shutdown came while waiting, m_Socket is still null and nothing is opened;
                // run then exits to cleanup.
                if (!m_ShouldStop) {
                    // Short read timeout so readMessage returns and writeMessage gets a turn even
                    // when the peer is silent.
                    this.m_Socket.setSoTimeout(100);
                    // Inbound bytes are decoded as US-ASCII; the writer uses the platform default
                    // charset.
                    this.m_Reader = new BufferedReader(new InputStreamReader(this.m_Socket.getInputStream(), "US-ASCII"));
                    this.m_Writer = new PrintWriter(new OutputStreamWriter(this.m_Socket.getOutputStream()));
                    this.m_SocketIsConnected = true;
                    notifyConnected();
                }
            } catch (IOException e) {
                if ((AudioLogicController.this.m_RMLogger.getLogFlags() & RMLogger.DEBUG_CAT_ERROR) != 0) {
                    AudioLogicController.this.m_RMLogger.log(this, UsefulTools.getExceptionStackTrace(e), RMLogger.DEBUG_CAT_ERROR);
                }
                // Any other I/O failure closes both sockets and leaves the connected flag false,
                // so the connect loop tries again.
                closeServer();
                closeClient();
            }
        }
        
        public void enqueueOutboundMessage(String message) {
            this.m_OutboundMessages.offer(message);
        }
        
        /**
         * Nothing is posted once shutdown is requested, so no new main-thread work is created
         * after stop.
         */
        private void notify(Runnable runnable) {
            
            if (!m_ShouldStop) {
                AudioLogicController.this.m_Handler.post(runnable);
            }
        }
        
        /**
         * The check and set run on the main thread when the post is processed, not when the client
         * is accepted.
         */
        private void notifyConnected() {
            notify(new Runnable() {
                @Override
                public void run() {
                    if (!AudioLogicController.this.m_IsConnected) {
                        AudioLogicController.this.m_IsConnected = true;
                    }
                }
            });
        }
        
        private void notifyDisconnected() {
            notify(new Runnable() {
                @Override
                public void run() {
                    if (AudioLogicController.this.m_IsConnected) {
                        AudioLogicController.this.m_IsConnected = false;
                    }
                }
            });
        }
        
        private void notifyMessageReceived(final String msg) {
            notify(new Runnable() {
                @Override
                public void run() {
                    AudioLogicController.this.onMessageReceived(msg);
                }
            });
        }
        
        /**
         * Reads one character per call and keeps a partial message across calls. An LF or a full
         * 128-character buffer ends a message and sends it to the main thread. End of stream (-1)
         * or an I/O error marks the link down; a read timeout changes nothing.
         */
        private void readMessage() {
            
            if (!m_ShouldStop && this.m_SocketIsConnected) {
                try {
                    try {
                        int b = this.m_Reader.read();
                        if (b != -1) {
                            this.m_Buffer[this.m_Position++] = (char)b;
                            if (b == '\n' || this.m_Position == this.m_Buffer.length) {
                                String message = String.valueOf(this.m_Buffer, 0, this.m_Position);
                                notifyMessageReceived(message);
                                resetBuffer();
                            }
                        } else {
                            this.m_SocketIsConnected = false;
                            notifyDisconnected();
                        }
                    } catch (SocketTimeoutException e) {
                        // We don't care; carry on!
                    }
                } catch (IOException e) {
                    if ((AudioLogicController.this.m_RMLogger.getLogFlags() & RMLogger.DEBUG_CAT_ERROR) != 0) {
                        AudioLogicController.this.m_RMLogger.log(this, UsefulTools.getExceptionStackTrace(e), RMLogger.DEBUG_CAT_ERROR);
                    }
                    this.m_SocketIsConnected = false;
                    notifyDisconnected();
                }
            }
            
        }
        
        /**
         * Zero-fills the buffer and rewinds the write position so the next message starts at index
         * 0.
         */
        private void resetBuffer() {
            Arrays.fill(this.m_Buffer, (char)0);
            this.m_Position = 0;
        }
        
        /**
         * Only raises the flag; the worker sees it at its next loop check.
         */
        public void shutdown() {
            this.m_ShouldStop = true;
        }
        
        /**
         * Sends at most one queued request per call. PrintWriter does not throw on I/O failure, so
         * checkError is used to detect a failed write; a request whose write failed is not
         * re-queued.
         */
        private void writeMessage() {
            
            if (!m_ShouldStop && this.m_SocketIsConnected) {
                String message = this.m_OutboundMessages.poll();
                if (message != null) {
                    this.m_Writer.append(message);
                    this.m_Writer.append("\r\n");
                    this.m_Writer.flush();
                    
                    if (this.m_Writer.checkError()) {
                        this.m_SocketIsConnected = false;
                        notifyDisconnected();
                    } else {
                        if ((AudioLogicController.this.m_RMLogger.getLogFlags() & RMLogger.DEBUG_CAT_INFO) != 0) {
                            AudioLogicController.this.m_RMLogger.log(this, "Send message: " + message, RMLogger.DEBUG_CAT_INFO);
                        }
                    }
                }
            }
            
        }
        
    }
    
}

package com.quatelin.mdcclient.gps.device;

import com.quatelin.mdcclient.anchor.MainAnchorPoint;
import com.quatelin.mdcclient.debug.RMLogger;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.Socket;

/**
 * Reads newline-terminated NMEA text from a TCP source and forwards only RMC sentences to the
 * listener. Reading continues while the anchor reports the NMEA thread as running.
 */
public class NmeaTcpClient implements Runnable {
    
    private OnNmeaMessageTcpListener mNmeaMessageListener = null;
    
    private String m_nmeaServerIP = null;
    private int    m_nmeaServerPort;
    
    /**
     * Last line read from the NMEA source.
     */
    private String serverMessage;
    
    BufferedReader in;
    
    // ----------------------------------------------------------------------------------------------------
    /**
     * Constructor of the class. The listener receives the NMEA sentences read from the server.
     */

    public NmeaTcpClient(OnNmeaMessageTcpListener listener) {
        
        // No IP is set by this constructor, so run() logs "NMEA IP not valid" and returns without
        // connecting.
        mNmeaMessageListener = listener;
        
    }

    public NmeaTcpClient(OnNmeaMessageTcpListener listener, String nmeaIP_Address, int nmeaPort) {
        mNmeaMessageListener = listener;
        m_nmeaServerIP = nmeaIP_Address;
        m_nmeaServerPort = nmeaPort;
    }

    // ----------------------------------------------------------------------------------------------------
    /**
     * Implement Runnable.  Connect to a socket using the information provided in the constructor.  Once the
     * socket is connected, create a read buffer to process all NMEA messages received.  Each NMEA sentence
     * of interest will be passed to the interface method nmeaMessageReceived(sentence)
     */

    @Override
    public void run() {

        String logMsg = "TcpGpsClient: Connecting to External NMEA IP: " +
                        m_nmeaServerIP + " Port: " +
                        String.valueOf(m_nmeaServerPort);
        RMLogger.getInstance().logDebugToast(this, logMsg, RMLogger.DEBUG_CAT_GPS);

        try {
            // A null or empty IP ends run() before any lookup or socket is made.
            if (m_nmeaServerIP == null || m_nmeaServerIP.equals("") || m_nmeaServerIP.isEmpty()) {
                RMLogger.getInstance().logDebugToast(this, "NMEA IP not valid", RMLogger.DEBUG_CAT_ERROR);
                return;
            }

            // Create an InetAddress and connect to the socket
            InetAddress serverAddr = InetAddress.getByName(m_nmeaServerIP);
            // Host lookup and connect failures are not caught by the inner handler; the outer
            // catch logs the exception text.
            Socket socket = new Socket(serverAddr, m_nmeaServerPort);

            // The running flag is checked only between reads. readLine() blocks, so a stop takes
            // effect after the next line arrives or the socket fails.
            try {

                // Create a read buffer on the socket connection
                in = new BufferedReader(new InputStreamReader(socket.getInputStream()));

                // As long as the thread is running, read for input.  Once input is received,
                // check to see if it is a valid NMEA sentence and pass it along to the listener.
                while ( MainAnchorPoint.getAnchor().isNmeaThreadRunning() ) {

                    //read the message received from the server
                    serverMessage = in.readLine();

                    // End of stream: the server closed the connection
                    if (serverMessage == null) {
                        break;
                    }

                    // Pass the message to the event listener if not null
                    if (serverMessage != null && mNmeaMessageListener != null) {
                        // Filter the sentence - Only accept RMC sentences
                        if (isNmeaSentenceOfInterest(serverMessage)) {
                            mNmeaMessageListener.nmeaMessageReceived(serverMessage);
                        }
                    }

                    // Set the server message to null for the next read
                    serverMessage = null;

                }

                RMLogger.getInstance().logDebugToast(this, "TcpGpsClient: Stopped ", RMLogger.DEBUG_CAT_GPS);

            } catch (Exception e) {
                RMLogger.getInstance().logDebugToast(this, "TcpGpsClient: Socket Error: ", RMLogger.DEBUG_CAT_ERROR);
            } finally {
                try {
                    // Runs whether the loop ends normally or by an exception, so the socket is
                    // always closed once opened.
                    socket.close();
                } catch (IOException ex) {
                    RMLogger.getInstance().logDebugToast(this, "Exception closing NMEA socket", RMLogger.DEBUG_CAT_ERROR);
                }
            }

        } catch ( Exception uhe) {
            RMLogger.getInstance().logDebugToast(this, uhe.toString(), RMLogger.DEBUG_CAT_ERROR);
        }
    }
    // ----------------------------------------------------------------------------------------------------
    public boolean isNmeaSentenceOfInterest(String nmeaSentence) {

        // Only the suffix of the first comma field is checked, so any talker passes: "$GPRMC,..."
        // and "$GNRMC,..." are accepted and "$GPGGA,..." is rejected. split() always returns at
        // least one element, so sentences[0] exists. A null argument throws.
        boolean validSentence = false;

        if (nmeaSentence.startsWith("$")) {
            // This is an NMEA sentence.  Parse out the comma delimited string.
            String[] sentences = nmeaSentence.split(",");

            // Look for the RMC sentence type in the first field
            String nmeaType = sentences[0];
            if (nmeaType.endsWith("RMC")) {
                validSentence = true;
            }
        }

        return validSentence;

    }
    // ----------------------------------------------------------------------------------------------------
}

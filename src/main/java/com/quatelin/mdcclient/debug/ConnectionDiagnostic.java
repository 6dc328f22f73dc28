/*
 * Runs static network checks for diagnostics. testConnection opens a TCP socket to the configured
 * server or to a fixed host on port 80. It maps the outcome to a TestResult from the exception
 * type and message text, and it always closes the socket. Another helper lists the device's usable
 * IP addresses as one comma-separated string.
 */
package com.quatelin.mdcclient.debug;

import com.quatelin.mdcclient.anchor.MainAnchorPoint;
import com.quatelin.mdcclient.lib.utils.UsefulTools;

import java.io.IOException;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.Socket;
import java.net.SocketException;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;

public class ConnectionDiagnostic {
    
    public static enum TestResult{REACHABLE, CONNECTION_REFUSED, UNREACHABLE, UNKNOWN_HOST, UNKNOWN_ERROR}
        
    public static TestResult canReachRMGateAddress(){
        // Reads the server IP and port from the config data on every call, so config changes take
        // effect on the next check.
        return testConnection(MainAnchorPoint.getAnchor().getConfigData().getServerIP(), Integer.valueOf(MainAnchorPoint.getAnchor().getConfigData().getServerPort()));
    }
    
    public static TestResult canReachRouteMatchDotCom(){
        return testConnection("www.company.example", 80);
    }
    
    private static TestResult testConnection(String i_host, int i_port){
        TestResult returnable = TestResult.UNKNOWN_ERROR;
        Socket tmpSocket = null;
        try{
            // The Socket constructor both resolves and connects, so reaching the next line means
            // the port accepted a connection. The socket is closed right after, in finally.
            tmpSocket = new Socket(i_host, i_port);
            returnable = TestResult.REACHABLE;
        }catch (UnknownHostException e){
            // UnknownHostException extends IOException, so this catch must stay ahead of the
            // IOException one. Otherwise name failures would be classed by message text instead.
            returnable = TestResult.UNKNOWN_HOST;
            if ((RMLogger.getInstance().getLogFlags() & RMLogger.DEBUG_CAT_INFO) !=0){
                RMLogger.getInstance().log(ConnectionDiagnostic.class, "Unknown Host Exception during Connection Diagnostics, this is normal." + e.getMessage() + UsefulTools.getExceptionStackTrace(e), RMLogger.DEBUG_CAT_INFO);
            }
        }catch (IOException e){
            // the exception message tells why the connection failed
            if (e.getMessage().contains("EHOSTUNREACH")){
                returnable = TestResult.UNREACHABLE;
            }else if (e.getMessage().contains("ECONNREFUSED")){
                returnable = TestResult.CONNECTION_REFUSED;
            }else{
                // Any other I/O failure, such as a timeout, gives UNKNOWN_ERROR.
                returnable = TestResult.UNKNOWN_ERROR;
            }

            if ((RMLogger.getInstance().getLogFlags() & RMLogger.DEBUG_CAT_INFO) != 0){
                RMLogger.getInstance().log(ConnectionDiagnostic.class, "IO Excpetion during Connection Diagnostics, this is normal." + e.getMessage() + UsefulTools.getExceptionStackTrace(e), RMLogger.DEBUG_CAT_INFO);
            }
        }finally{
            // close open connections.
            try{
                if (tmpSocket != null){
                    // A failure to close is ignored and does not change the result already chosen.
                    tmpSocket.close();
                }
            }catch (IOException e){
                // intentionally blank
            }
        }
        return returnable;
    }
    
    public static String getIPAddresses(){
        // Collects the non link-local addresses of all active, non-loopback interfaces, comma separated.
        StringBuffer output = new StringBuffer();
        try {
          // Addresses are kept only for interfaces that are up and not loopback, IPv6 included. A
          // SocketException stops the scan and returns whatever was gathered so far.
          Enumeration<NetworkInterface> netIfs = NetworkInterface.getNetworkInterfaces();
          while(netIfs.hasMoreElements()) {
            NetworkInterface netIf = netIfs.nextElement();
            Enumeration<InetAddress> inetAddrs = netIf.getInetAddresses();
            if (netIf.isUp()&& !netIf.isLoopback()) {
                while(inetAddrs.hasMoreElements()) {
                    InetAddress inetAddr = inetAddrs.nextElement();
                    if (!inetAddr.isLinkLocalAddress()) {
                        output.append(inetAddr.getHostAddress() + ",");
                    }
                }
            }
          }
        } catch (SocketException se){
            // intentionally blank
        }
        
        if (output.length() >0){
            // drop the trailing comma
            return output.toString().substring(0, output.length() -1);
        }else{
            return output.toString();
        }
    }
    
    public static List<String> getTraceRoute(){
        ArrayList<String> traceroute = new ArrayList<String>();
        
        // Not yet implemented, always empty.
        
        return traceroute;
    }
    
}

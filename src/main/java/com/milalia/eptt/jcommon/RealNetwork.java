/*
 * Implements the platform Network interface on standard Java networking: HTTP(S) requests, UDP and
 * TCP sockets, background hostname lookup and a check that a local address is still present. Each
 * HTTP transaction runs on its own thread and ends with one listener call. UDP and TCP sockets
 * start a sender thread on connect. That thread opens and connects the socket, starts a receiver
 * thread and then drains a queue filled by sendPacket. Results go to socket listeners as numeric
 * codes or data callbacks, and connect or interface failures also go to the registered Observer as
 * Error values. close() clears the worker threads' running flags before closing the socket, so the
 * read failures that follow are not reported.
 */
package com.milalia.eptt.jcommon;

import com.milalia.eptt.core.platform.Debug;
import com.milalia.eptt.core.platform.Network;

import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InterruptedIOException;
import java.io.OutputStream;
import java.lang.reflect.Array;
import java.net.DatagramPacket;
import java.net.HttpURLConnection;
import java.net.Inet6Address;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.MalformedURLException;
import java.net.NetworkInterface;
import java.net.ProtocolException;
import java.net.SocketException;
import java.net.URL;
import java.net.URLEncoder;
import java.net.UnknownHostException;
import java.util.Enumeration;
import java.util.Timer;
import java.util.TimerTask;
import java.util.Vector;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLHandshakeException;
import javax.net.ssl.SSLSession;

/**
 * Holds the observer and listener used by every socket it creates. The socket classes are inner
 * classes, so their threads reach observer and the id counters directly.
 */
public final class RealNetwork implements Network
{
  /**
   * Delay in milliseconds before each one-shot run of monitor(). Each run schedules the next one,
   * so checks repeat about once a second until a SocketException stops them.
   */
  private static final int MONITOR_PERIOD = 1000;

  /**
   * UDP_BIND_FAILURE comes from UDP socket creation or name lookup, TCP_CONNECT_FAILURE from TCP
   * socket creation or connect, and the other two from monitor().
   */
  public static enum Error
  {
    UDP_BIND_FAILURE,
    TCP_CONNECT_FAILURE,
    INET_ADDR_FAILURE,
    NETWORK_INTERFACE_FAILURE
  }

  /**
   * Supplies platform state that RealNetwork does not read itself. registerListener receives the
   * network listener, and the getters back the matching RealNetwork methods, some of which fall
   * back to defaults when no observer is set.
   */
  public static interface Observer
  {
    void registerListener(Network.Listener newListener);
    void error(Error error);
    int getInitialResendTimeoutBoost();
    boolean isLowerLayerUp(boolean fresh);
    int getNetworkType();
    int getSignalStrength();
  }

  /**
   * Collects request settings, then runs one request per startTransaction on a new thread. While
   * transaction is non-null, setUrl, setRequestMethod, setProperty and setPostData refuse changes
   * and return false.
   */
  public final class RealHttpSocket implements Network.HttpSocket
  {
    private Network.HttpSocket.Listener listener = null;
    private URL url = null;
    private Transaction transaction = null;
    private int method = 0;
    private boolean followRedirects = true;
    /**
     * Parallel arrays of header names and values. The first propertyCount entries are in use, and
     * setProperty caps them at 8.
     */
    private String[] properties = new String[8];
    private String[] values = new String[8];
    private int propertyCount = 0;
    /**
     * Raw request body. When it is set, it is sent instead of the name/value pairs collected by
     * addPostData.
     */
    private byte[] postData = null;
    private Vector<String> postDataNames = new Vector<String>(8);
    private Vector<String> postDataValues = new Vector<String>(8);
    /**
     * Set by cancelTransaction and read by the transaction thread between steps. From the connect
     * step onward, a set flag turns the outcome into error code 3 instead of data or the real
     * error.
     */
    private boolean canceled = false;

    /**
     * Only the listener stored last receives callbacks. It must be set before startTransaction,
     * since every outcome is delivered through it.
     */
    @Override
    public void registerListener(Network.HttpSocket.Listener newListener)
    {
      listener = newListener;
    }
      
    /**
     * Only one transaction may run at a time, so a second call returns false until the running one
     * calls transactionComplete. Clearing canceled here means a cancel issued before the start has
     * no effect.
     */
    @Override
    public boolean startTransaction()
    {
      if (null != transaction) return false;
      transaction = new Transaction(this);
      canceled = false;
      (new Thread(transaction)).start();
      return true;
    }

    /**
     * Neither interrupts the thread nor closes the connection. The transaction sees the flag only
     * after its current blocking step, such as connect or the response-code read, returns.
     */
    @Override
    public boolean cancelTransaction()
    {
      canceled = true;
      return true;
    }

    /**
     * Uses the one-argument URLEncoder.encode, which encodes with the platform default charset.
     * The form body built in Transaction uses UTF-8 instead.
     */
    @Override
    public String urlEncodePart(String text)
    {
      return URLEncoder.encode(text);
    }

    /**
     * The URL object is built before assignment, so on a malformed string the previous url stays
     * in place and false is returned.
     */
    @Override
    public boolean setUrl(String urlString)
    {
      if(null != transaction) return false;
      try
        { url = new URL(urlString); }
      catch(MalformedURLException e)
      {
        Debug.debug1(2, "RN: BAD URL: ", e.toString());
        return false;
      }
      Debug.debug1(8, "URL: ", url);
      return true;
    }

    /**
     * Method 1 selects POST. Any other value leaves HttpURLConnection on its default GET.
     */
    @Override
    public boolean setRequestMethod(int method)
    {
      if(null != transaction) return false;
      this.method = method;
      return true;
    }

    /**
     * Returns false once 8 headers are stored, and only reset() clears them. A name given twice is
     * stored twice and applied in order, so the later setRequestProperty call wins.
     */
    @Override
    public boolean setProperty(String name, String value)
    {
      if(null != transaction) return false;
      if(propertyCount == 8) return false;
      properties[propertyCount] = name;
      values[propertyCount] = value;
      ++propertyCount;
      return true;
    }

    @Override
    public boolean setPostData(byte[] data)
    {
      if(null != transaction) return false;
      postData = data;
      return true;
    }
      
    /**
     * Not guarded by the transaction check. Transaction reads followRedirects while configuring
     * the connection, so a change after that point only affects the next request.
     */
    @Override
    public void setFollowRedirects(boolean follow){
        followRedirects = follow;
    }

    /**
     * Called by Transaction before each listener callback, so the listener may start a new
     * transaction from inside that callback.
     */
    private void transactionComplete()
    {
      transaction = null;
    }
      
    /**
     * Pairs are kept in two parallel vectors and form-encoded only when the request is sent. They
     * are ignored when setPostData has supplied a raw body. Unlike the other setters, this one
     * does not check for a running transaction.
     */
    public boolean addPostData(String name, String value)
    {
      Debug.debug3(8, "RN: addPostData: ", name, ":", value);
      if(null == name || null == value)
      {
          Debug.debug3(2, "RN: Fail addPostData: ", name, ":", value);
          return false;
      }

      boolean success = true;
      try
      {
        postDataNames.addElement(name);
        postDataValues.addElement(value);
      }
      catch (Exception e)
      {
          success = false;
          Debug.debug0(1,  "RN: failed to set property");
      }
      return success;
    }

    /**
     * Prepares the socket for reuse. The listener, followRedirects and any running transaction are
     * left alone, and the old header entries stay in the arrays but are hidden by propertyCount 0.
     */
    public void reset()
    {
      url = null;
      method = 0;
      canceled = false;

      postDataNames.removeAllElements();
      postDataValues.removeAllElements();
      postData = null;

      propertyCount = 0;
    }

    /**
     * Each handled path clears the transaction and then makes one listener call: either dataInd
     * with the body or error(code, status, text). Code 0 is an I/O failure, 1 an SSL handshake
     * failure, 2 too much or no data, 3 a cancel and 4 a non-200 status.
     */
    private final class Transaction implements Runnable
    {
      // Reference to this object is shared by caller and
      // transaction object.  Caller uses it for operations
      // that are not allowed during a transaction so access
      // is never allowed during a transaction.  This avoids
      // Caller holding reference to Transaction object
      // while keeping the outside interface of Transaction
      // clean.
      private RealHttpSocket socket = null;

      public Transaction(RealHttpSocket socket)
      {
        this.socket = socket;
      }

      /**
       * Steps run in a fixed order: open, configure, connect, write the body, read the status,
       * then read the body. Every header and request option has to be set before connect, because
       * HttpURLConnection rejects most changes once connected.
       */
      public void run()
      {
        HttpURLConnection connection = null;
        try{
            connection = (HttpURLConnection)socket.url.openConnection();
            if(null != connection)
            {
              Debug.debug1(8, "RN: Got an URL connection: ",
                           socket.url.toString());

              // connect waits at most 10 s and each read at most 60 s. A timeout surfaces as an
              // IOException and is reported as code 0.
              connection.setConnectTimeout(10000);
              connection.setReadTimeout(60000);
              
              connection.setDoInput(true);

                            
              connection.setInstanceFollowRedirects(followRedirects);


              Debug.debug1(8, "RN: Set method: ",
                           (socket.method == 1) ? "POST" : "GET");
              // A ProtocolException here is reported as code 0 without checking canceled.
              if(socket.method == 1)
              {
                connection.setDoOutput(true);
                try
                {
                  connection.setRequestMethod("POST");
                }
                catch(ProtocolException e)
                {
                  Debug.debug1(8, "RN: ProtocolException: ", e);
                  socket.transactionComplete();
                  socket.listener.error(0, 0,
                                        e.toString());
                  return;
                }
              }

              Debug.debug0(8, "RN: Set properties");
              // The fixed User-Agent is set first, so a User-Agent passed to setProperty replaces
              // it.
              connection.setRequestProperty("User-Agent", "android");
              for(int i = 0; i < socket.propertyCount; ++i)
                  connection.setRequestProperty(socket.properties[i], socket.values[i]);
              
              // Content-length is set only for a raw body. A form body built from pairs gets no
              // explicit length header here.
              if(null != socket.postData)
              {
                  String len = String.valueOf(socket.postData.length);
                  Debug.debug1(8, "RN: PostDataLen: ", len);
                  connection.setRequestProperty("Content-length", len);
              }
              Debug.debug1(8, "RN: Using protocol ", socket.url.getProtocol());
              
              // compareToIgnoreCase makes HTTPS and https match. The cast holds because
              // openConnection returns an HttpsURLConnection for https URLs.
              if(socket.url.getProtocol().compareToIgnoreCase("https") == 0) // for https
              {
                  ((HttpsURLConnection) connection).setHostnameVerifier(new RealHostnameVerifier());
                  PreferredCipherSuiteSSLSocketFactory.configureCipher((HttpsURLConnection) connection);
              }
              
              // this will connect if it hasn't already
              Debug.debug0(8, "RN: Connect");
              try
              {
            	  // SSLHandshakeException is a subclass of IOException, so its catch has to come
            	  // first to get its own code 1.
            	  connection.connect();
              }
              catch (SSLHandshakeException e)
              {
                Debug.debug1(8, "RN: SSLHandshakeException: ", e);
                socket.transactionComplete();
                if(canceled) socket.listener.error(3, 0, null);
                else socket.listener.error(1, 0,
                                           e.toString());
                return;
              }
              catch (IOException e)
              {
                Debug.debug1(8, "RN: IOException: ", e);
                socket.transactionComplete();
                if(canceled) socket.listener.error(3, 0, null);
                else socket.listener.error(0, 0,
                                           e.toString());
                return;
              }

              
              // A body is written only when raw data or at least one pair exists. A POST with
              // neither sends no body.
              if (socket.postData != null || socket.postDataNames.size() > 0)
              {
                try
                {
                  Debug.debug6(8,
                              "RN: Sending post data: ", socket.postData,
                              " [", (socket.postData != null ? socket.postData.length : 0), " bytes], "
                              + "postDataNames: [", postDataNames.toString(), "]");
                  DataOutputStream dos = new DataOutputStream(connection.getOutputStream());
                  if (socket.postData == null )
                  {
                      // delim stays empty for the first pair and becomes & after it. For the pairs
                      // (a, 1) and (b, x y) the body is a=1&b=x+y.
                      String delim = "";
                      for (int i = 0; i < postDataNames.size(); i++)
                      {
                        if(i > 0) delim = "&";
                        dos.writeBytes(delim + URLEncoder.encode(postDataNames.elementAt(i), "UTF-8") + "=" + URLEncoder.encode(postDataValues.elementAt(i), "UTF-8"));
                      }
                  }
                  else
                  {
                      Debug.debug0(8, "RN: Sending post data: socket.postData ! null");
                      dos.write(socket.postData);
                  }
                }
                catch (IOException e)
                {
                  Debug.debug1(8, "RN: IOException: ", e);
                  socket.transactionComplete();
                  if(canceled) socket.listener.error(3, 0, null);
                  else socket.listener.error(0, 0,
                                             e.toString());
                  return;
                }
              }

              Debug.debug0(8, "RN: Get response code");
              int responseCode;
              try
              {
                // getResponseCode sends the request if it has not gone out yet and blocks until
                // the status line arrives.
                responseCode = connection.getResponseCode();
              }
              catch(IOException e)
              {
                Debug.debug1(8, "RN: IOException: ", e);
                socket.transactionComplete();
                if(canceled) socket.listener.error(3, 0, null);
                else socket.listener.error(0, 0,
                                           e.toString());
                return;
              }
              
              // Checked right after the blocking status read, so a cancel issued during the wait
              // drops the response before its body is read.
              if(canceled)
              {
                socket.transactionComplete();
                socket.listener.error(3, 0, null);
                return;
              }
              Debug.debug1(8, "RN: Response code: ", responseCode);

              // Only 200 counts as success. Any other status, including other 2xx codes and 3xx
              // codes when redirects are not followed, is passed as the second argument of error
              // code 4.
              if(responseCode != HttpURLConnection.HTTP_OK)
              {
                Debug.debug1(8, "RN: HttpTransactionFailure: ",
                             responseCode);
                socket.transactionComplete();
                if(canceled) socket.listener.error(3, 0, null);
                else socket.listener.error(4, responseCode,
                                           "HTTP error");
                return;
              }

              Debug.debug0(8, "RN: Read data");
              InputStream inputStream;
              try
              {
                inputStream = connection.getInputStream();
              }
              catch(IOException e)
              {
                Debug.debug1(8, "RN: IOException: ", e);
                socket.transactionComplete();
                if(canceled) socket.listener.error(3, 0, null);
                else socket.listener.error(0, 0,
                                           e.toString());
                return;
              }

              // Content-length comes from server and can't be trusted to limit
              // response size
              int contentLength = connection.getContentLength();
              Debug.debug1(8, "RN: ContentLength: ", contentLength);
              // The advertised length is only logged. The body is always read into a fixed
              // 1048576-byte buffer.
              contentLength = 1048576;
              byte[] data = new byte[contentLength];
              int dataLen = 0;
              try
              {
                int read;
                // Reads one byte at a time until the buffer is full or the stream ends. After a
                // full buffer, one extra read shows whether more follows: a body of exactly
                // 1048576 bytes succeeds, while 1048577 bytes gives code 2 "Too much data".
                while((dataLen < contentLength) && (-1 != (read = inputStream.read())))
                  data[dataLen++] = (byte) (read & 0xFF);
                if(-1 != inputStream.read())
                {
                  Debug.debug2(8, "RN: More data than",
                               Integer.toString(contentLength), " bytes");
                  socket.transactionComplete();
                  if(canceled) socket.listener.error(3, 0, null);
                  else socket.listener.error(2, 0,
                                             "Too much data");
                  return;
                }
              }
              catch(IOException e)
              {
                Debug.debug1(8, "RN: IOException: ", e);
                socket.transactionComplete();
                if(canceled) socket.listener.error(3, 0, null);
                else socket.listener.error(0, 0,
                                           e.toString());
                return;
              }
              // The body is copied into an array of exactly dataLen bytes, so the listener never
              // gets the 1 MiB buffer itself.
              if(0 < dataLen)
              {
                {
                byte[] data2 = new byte[dataLen];
                System.arraycopy(data, 0, data2, 0, dataLen);
                Debug.debug0(8, "RN: Done");
                socket.transactionComplete();
                if(canceled) socket.listener.error(3, 0, null);
                else    socket.listener.dataInd(data2);
                return;
                }
              }
              // A 200 response with an empty body is reported as code 2 with no text.
              socket.transactionComplete();
              if(canceled) socket.listener.error(3, 0, null);
              else socket.listener.error(2, 0, null);
              return;
            }
        }
        catch (IOException e)
        {
          Debug.debug1(8, "RN: IOException: ", e);
          socket.transactionComplete();
          if(canceled) socket.listener.error(3, 0, null);
          else socket.listener.error(0, 0, e.toString());
        }
        finally
        {
        	// Runs on every exit once a connection was opened, including all the early returns
        	// above.
        	if (connection != null){
        		connection.disconnect();
        	}
        }
      }

      /**
       * Logs the hostname and otherwise returns the same answer as the default verifier.
       */
      final class RealHostnameVerifier implements HostnameVerifier
      {
        public boolean verify(String hostname, SSLSession session)
        {
            Debug.debug1(8, "RN: Verifying hostname: ", hostname);
          return HttpsURLConnection.getDefaultHostnameVerifier().verify(hostname, session);
        }
      }
    }
  }

  /**
   * connect only records the destination and starts the sender thread. The sender creates and
   * connects the DatagramSocket, starts the receiver and reports asyncStatusInd(0). Because of
   * this, sendPacket may be called before the socket exists, and those packets wait in the queue.
   */
  public final class RealUdpSocket implements Network.UdpSocket
  {
    private RealNetwork network = null;
    private Network.Socket.Listener listener = null;
    private java.net.DatagramSocket socket = null;
    private Thread senderThread = null;
    private Thread receiverThread = null;
    /**
     * Taken from the shared nextUdpId counter and used only in thread names and log lines.
     */
    private int id;

    /**
     * When host is non-null it is resolved by name; otherwise hostIp is used.
     */
    private String host;
    private byte[] hostIp;
    private int remotePort;

    private int priority;

    public RealUdpSocket(RealNetwork network)
    {
      this.network = network;
      this.id = nextUdpId++;
      sender = new Sender();
      receiver = new Receiver();
    }

    public void registerListener(Network.Socket.Listener listener)
    {
      this.listener = listener;
    }

    /**
     * Always returns true, because lookup and socket errors arrive later through the listener.
     * addressType is ignored for a hostname. priority goes to both worker threads and must lie
     * between 1 and 10, or Thread.setPriority throws.
     */
    public boolean connect(String host, int remotePort,
                           int addressType, int priority)
    {
      Debug.debug2(8, "RN[", id, "]: connect");
      this.host = host;
      this.hostIp = null;
      this.remotePort = remotePort;
      this.priority = priority;
      this.senderThread = new Thread(sender, "RealUdpSender"+id);
      this.senderThread.setPriority(priority);
      this.senderThread.start();
      Debug.debug2(8, "RN[", id, "]: Post sender start");
      return true;
    }
    
    /**
     * addressType 0 means a 4-byte IPv4 address, and its first four bytes are copied so later
     * changes to the caller's array have no effect. Other types keep the caller's array itself
     * until the sender resolves it.
     */
    public boolean connect(int addressType, byte[] hostIp,
                           int remotePort, int priority)
    {
      Debug.debug2(8, "RN[", id, "]: connect");
      this.host = null;
      // IPv4 addresses are copied into a private 4-byte array
      if(addressType == 0)
      {
        this.hostIp = new byte[4];
        for(int i = 0; i < 4; ++i) this.hostIp[i] = hostIp[i];
      }
      else this.hostIp = hostIp;
      this.remotePort = remotePort;
      this.priority = priority;
      this.senderThread = new Thread(sender, "RealUdpSender"+id);
      this.senderThread.setPriority(priority);
      this.senderThread.start();
      Debug.debug2(8, "RN[", id, "]: Post sender start");
      return true;
    }

    /**
     * The listener is cleared and both loops are stopped before the socket closes. Closing ends
     * the receiver's blocking receive with an exception that is then not reported, and the
     * sender's notify lets its wait return.
     */
    public void close()
    {
      Debug.debug2(8, "RN[", id, "]: close");
      this.listener = null;
      if(null != receiver)
      {
        Debug.debug2(8, "RN[", id, "]: Stop receiver");
        receiver.stop();
      }
      if(null != sender)
      {
        Debug.debug2(8, "RN[", id, "]: Stop sender");
        sender.stop();
      }
      if(null != socket)
      {
        Debug.debug2(8, "RN[", id, "]: Close socket");
        try{ socket.close(); } catch(Exception e) {}
        socket = null;
      }
      else Debug.debug2(8, "RN[", id, "]: No socket to close");
    }

    /**
     * Delegates to the sender, which only queues the datagram. Send failures arrive later as
     * listener error 1.
     */
    public boolean sendPacket(Network.Packet packet)
    {
      return sender.sendPacket(packet);
    }

    /**
     * Owns the queue of outgoing DatagramPackets. Its run method also performs the socket setup.
     */
    private final class Sender implements Runnable
    {
      private Vector queue = new Vector();
      private boolean running = true;

      public Sender()
      {
        Debug.debug2(8, "RN[", id, "]: Sender new'd");
      }

      /**
       * Notifying under the queue lock wakes the run loop from queue.wait() so it can see running
       * is false.
       */
      public void stop()
      {
        Debug.debug2(8, "RN[", id, "]: Sender.stop");
        this.running = false;
        // notify main thread to get it out of wait state
        synchronized(queue) { queue.notifyAll(); }
      }

      /**
       * Wraps packet.data and packet.len in a DatagramPacket with no address. That works because
       * the socket is connected before any send. The Network.Packet is then handed to freePacket,
       * which does nothing in this class.
       */
      public boolean sendPacket(Network.Packet packet)
      {
        DatagramPacket sendPacket = new DatagramPacket(packet.data, packet.len);
        synchronized(queue)
        {
          queue.addElement(sendPacket);
          queue.notifyAll();
        }
        network.freePacket(packet);

        return true;
      }

      /**
       * Runs once per connect: create the socket, resolve and connect, start the receiver, then
       * send queued datagrams until stopped or until a send fails.
       */
      public void run()
      {
        try
        {
          Debug.debug2(8, "RN[", id, "]: connect()");
          socket = new java.net.DatagramSocket();
          Debug.debug2(8, "RN[", id, "]: post new DatagramSocket()");
        }
        catch(SocketException e)
        {
          Debug.debug3(8, "RN[", id, "]:    SocketException: ",
                       e.toString());
          if(null != listener)
          {
            observer.error(Error.UDP_BIND_FAILURE);
            listener.error(0, e.toString());
          }
          return;
        }

        // host name has precedence over IP address
        try
        {
          InetAddress inetAddress;
          if(null != host) inetAddress = InetAddress.getByName(host);
          else inetAddress = InetAddress.getByAddress(hostIp);
          
          Debug.debug5(8, "RN[", id, "]: Connect to ",
                      inetAddress, ":", remotePort);

          // Connecting fixes the destination, so queued datagrams need no address and the socket
          // only accepts datagrams from that peer.
          socket.connect(inetAddress, remotePort);
        }
        catch(UnknownHostException e)
        {
          Debug.debug3(8, "RN[", id, "]: UnknownHostException: ",
                       e.toString());
          if(null != listener)
          {
            observer.error(Error.UDP_BIND_FAILURE);
            listener.error(0, e.toString());
          }
          return;
        }

        try
        {
          // If close() ran before this point, no receiver starts and the loop below exits at once.
          if(true == this.running)
          {
            receiverThread = new Thread(receiver, "RealUdpReceiver"+id);
            receiverThread.setPriority(priority);
            receiverThread.start();
            Debug.debug2(8, "RN[", id, "]: Post receiver start");
            if(null != listener) listener.asyncStatusInd(0);
          }

          // The queue lock is held for the whole loop and released only inside wait(). So
          // sendPacket can enqueue while this thread waits, but blocks while a datagram is being
          // sent.
          synchronized(queue)
          {
            while(true == this.running)
            {
              while(queue.isEmpty() && this.running)
              {
                try { queue.wait(); }
                catch (InterruptedException e)
                {
                  Debug.exception(e);
                  this.running = false;
                }
              }
              // A wake-up from stop() finds running false and leaves the outer loop.
              if(!this.running || queue.isEmpty()) continue;
              try
              {
                DatagramPacket packet = (DatagramPacket) queue.firstElement();
                queue.removeElement(packet);

                if(null != socket)
                {
                  Debug.debug4(8, "RN[", id, "]: send ",
                               packet.getLength(), " byte packet");
                  socket.send(packet);
                }
                else Debug.debug2(2, "RN[", id, "]: socket null in send");
              }
              catch(IOException e)
              {
                Debug.debug2(2, "RN[", id, "]: ERROR_WRITE_FAILED");
                // After a send failure the sender stops, but the receiver keeps running until
                // close().
                if(null != listener) listener.error(1,
                                                    e.toString());
                this.running = false;
              }
            } // while running
          } // synchronized(queue)

          Debug.debug2(8, "RN[", id, "]: Exiting UDP sender thread");
        }
        catch(Exception e)
        {
          Debug.exception(e);
          if(this.running && null != listener)
              listener.error(0, e.toString());
        }
      }
    }

    /**
     * Blocks on the socket that the sender created. It is started only after that socket is
     * connected.
     */
    private final class Receiver implements Runnable
    {
      private boolean running = true;

      public Receiver()
      {
        Debug.debug2(8, "RN[", id, "]: Receiver new'd");
      }

      public void stop()
      {
        Debug.debug2(8, "RN[", id, "]: Receiver.stop");
        running = false;
      }

      public void run()
      {
        while(running)
        {
          try
          {
            // A new packet is allocated on each pass. It goes to the listener through packetInd,
            // or to freePacket when no listener is registered. The receive length is 1500, so
            // longer datagrams are cut to 1500 bytes.
            Network.Packet packet = network.allocatePacket();
            DatagramPacket dPacket = new DatagramPacket(packet.data, 1500);
            if((null != socket) && (null != packet))
            {
              // Blocks until a datagram arrives. close() ends the wait by closing the socket,
              // which throws here after running is already false, so no error is reported.
              socket.receive(dPacket);
              packet.len = dPacket.getLength();
              Debug.debug4(8, "RN[", id, "]: Got ",
                           packet.len, " byte packet");
              if(null != listener)
              {
                listener.packetInd(packet);
              }
              else network.freePacket(packet);
            }
          }
          catch (InterruptedIOException e)
          {
            // Raised only when a socket timeout is set; the loop then simply tries again.
            Debug.debug2(8, "RN[", id, "]: Timeout");
          }
          catch (IOException e)
          {
            Debug.debug2(2, "RN[", id, "]: Socket Read Failure");
            if(running && (null != listener))
                listener.error(2, e.toString());
            running = false;
          }
        }
        Debug.debug2(8, "RN[", id, "]: Exiting UDP receiver thread");
      } // run()
      
    }

    /**
     * Both are created in the constructor, so close() and sendPacket() always find them.
     */
    private Sender sender = null;
    private Receiver receiver = null;

    /**
     * Returns the bound local address bytes, or null before the sender thread has created the
     * socket or after close().
     */
    public byte[] getIpAddress()
    {
      InetAddress address;
      if(null != this.socket && null != (address = this.socket.getLocalAddress()))
      {
        return address.getAddress();
      }
      else return null;
    }

    /**
     * Returns 0 while no socket exists, for the same reasons as getIpAddress.
     */
    public int getPort()
    {
        if(null != this.socket)
            return this.socket.getLocalPort();
      else return 0;
    }
  }

  /**
   * Follows the same thread pattern as RealUdpSocket over a stream socket. Each packet is framed
   * as two 0xFE bytes, a big-endian 16-bit length and the payload.
   */
  public final class RealTcpSocket implements Network.TcpSocket
  {
    private RealNetwork network = null;
    private Network.Socket.Listener listener = null;
    private java.net.Socket socket = null;
    private Thread senderThread = null;
    private Thread receiverThread = null;
    private int id;

    private String host;
    private byte[] hostIp;
    private int port;

    private int priority;

    public RealTcpSocket(RealNetwork network)
    {
      this.network = network;
      this.id = nextTcpId++;
      sender = new Sender();
      receiver = new Receiver();
    }

    public void registerListener(Network.Socket.Listener listener)
    {
      this.listener = listener;
    }

    /**
     * Always returns true. Lookup and connect errors arrive later as TCP_CONNECT_FAILURE and
     * listener error 0.
     */
    public boolean connect(String host, int port, int priority)
    {
      Debug.debug2(8, "RN[T", id, "]: Connect");
      this.host = host;
      this.port = port;
      this.priority = priority;
      this.senderThread = new Thread(sender, "RealTcpSender"+id);
      this.senderThread.setPriority(priority);
      this.senderThread.start();
      return true;
    }

    /**
     * addressType 0 copies the first four bytes as an IPv4 address. Other types keep the caller's
     * array until the sender resolves it.
     */
    public boolean connect(int addressType, byte[] hostIp, int port, int priority)
    {
      Debug.debug2(8, "RN[T", id, "]: Connect");
      this.host = null;
      if(addressType == 0)
      {
        this.hostIp = new byte[4];
        for(int i = 0; i < 4; ++i) this.hostIp[i] = hostIp[i];
      }
      else this.hostIp = hostIp;
      this.port = port;
      this.priority = priority;
      this.senderThread = new Thread(sender, "RealUdpSender"+id);
      this.senderThread.setPriority(priority);
      this.senderThread.start();
      return true;
    }

    /**
     * Closing the socket also ends the receiver's blocking read. Because running is cleared first,
     * that failure is not reported.
     */
    public void close()
    {
      Debug.debug2(8, "RN[T", id, "]: Close");
      this.listener = null;
      if(null != receiver)
      {
        Debug.debug2(8, "RN[T", id, "]: Stop receiver");
        receiver.stop();
      }
      if(null != sender)
      {
        Debug.debug2(8, "RN[T", id, "]: Stop sender");
        sender.stop();
      }
      if(null != socket)
      {
        Debug.debug2(8, "RN[T", id, "]: Close socket");
        try{ socket.close(); } catch(IOException e) {}
        socket = null;
      }
      else Debug.debug2(8, "RN[T", id, "]: No socket to close");
    }

    public boolean sendPacket(Network.Packet packet)
    {
      return sender.sendPacket(packet);
    }

    /**
     * Keeps pending Network.Packets in queue and uses the separate threadLock for wait and notify.
     */
    private final class Sender implements Runnable
    {
      private OutputStream outputStream = null;
      private Vector queue = new Vector();
      private Object threadLock = new Object();
      private boolean running = true;

      public Sender()
      {
        Debug.debug2(8, "RN[T", id, "]: Sender new'd");
      }

      public void stop()
      {
        Debug.debug2(8, "RN[T", id, "]: Sender.stop");
        this.running = false;
        // notify main thread to get it out of wait state
        synchronized (threadLock) { threadLock.notifyAll(); }
      }

      /**
       * The packet is queued as is, and its data is read only when the sender frames it. No
       * freePacket call is made here.
       */
      public boolean sendPacket(Network.Packet packet)
      {
        Debug.debug3(8, "RN[T", id, "]: sendPacket: ", packet.len);

        synchronized(queue)
        {
          queue.addElement(packet);
        }
        synchronized(threadLock)
        {
          threadLock.notifyAll();
        }
        return true;
      }

      public void run()
      {
        try
        {
          // Creates an unconnected socket so that connect below can use a timeout.
          socket = new java.net.Socket();
        }
        catch(Exception e)
        {
          Debug.debug3(8, "RN[T", id, "]:    SocketException: ",
                       e.toString());
          if(null != listener)
          {
            observer.error(Error.TCP_CONNECT_FAILURE);
            listener.error(0, e.toString());
          }
          return;
        }

        try
        {
          InetSocketAddress inetSocketAddress;
          if(null != host)
          {
            inetSocketAddress = new InetSocketAddress(host, port);
          }
          else
          {
            inetSocketAddress = new InetSocketAddress(
                                  InetAddress.getByAddress(hostIp), port);
          }
          
          Debug.debug3(8, "RN[T", id, "]: Connect to ",
                       inetSocketAddress);

          // Gives up after 10 s. A timeout, a lookup failure or a refused connection ends the
          // thread after reporting TCP_CONNECT_FAILURE.
          socket.connect(inetSocketAddress, 10000);
        }
        catch (Exception e)
        {
          Debug.debug3(8, "RN[T", id, "]:    SocketException: ",
                       e.toString());
          if(null != listener)
          {
            observer.error(Error.TCP_CONNECT_FAILURE);
            listener.error(0, e.toString());
          }
          return;
        }

        try
        {
          // If close() ran during connect, no receiver starts and asyncStatusInd is not sent.
          if(true == this.running)
          {
            receiverThread = new Thread(receiver, "RealTcpReceiver"+id);
            receiverThread.setPriority(priority);
            receiverThread.start();
            if(socket.getKeepAlive())
            {
                Debug.debug2(8, "RN[T", id, "]: SO_KEEPALIVE enabled");
            }
            socket.setTcpNoDelay(true); // default is Nagle algorithm enabled 
            socket.setKeepAlive(true);  // such that dead TCP connections can be detected.
            this.outputStream = socket.getOutputStream();
            if(null != listener) listener.asyncStatusInd(0);
          }

          Debug.debug2(8, "RN[T", id, "]: enter run loop");
          while(this.running)
          {
            synchronized(threadLock)
            {
              // The wait is skipped when packets are already queued. Packets queued before the
              // thread reached this loop are therefore sent without needing a notify.
              if(queue.isEmpty() && this.running)
              {
                try
                {
                  Debug.debug2(8, "RN[T", id, "]: Sender wait");
                  threadLock.wait();
                }
                catch (InterruptedException e)
                {
                  Debug.exception(e);
                  this.running = false;
                }
              }
            }

            Debug.debug4(8, "RN[T", id, "]: Sender wake-up to send ",
                         queue.size(), " items.");

            // Drains every queued packet before waiting again, and stops early once running is
            // cleared.
            while(this.running && !queue.isEmpty())
            {
              try
              {
                Network.Packet packet;
                {
                  packet = (Network.Packet) queue.firstElement();
                  queue.removeElement(packet);
                }
                // Frame: two 0xFE marker bytes, big-endian 16-bit length, payload
                byte[] sendBuffer = new byte[packet.len + 4];
                sendBuffer[0]=(byte)0xFE;
                sendBuffer[1]=(byte)0xFE;
                // For a 300-byte payload the header is FE FE 01 2C: 300 >> 8 is 1, and 300 & 0xFF
                // is 44, or 0x2C. The length field holds 0 to 65535.
                sendBuffer[2]=(byte)(packet.len>>8  & 0xFF);
                sendBuffer[3]=(byte)(packet.len     & 0xFF);
                for(int i = 0; i < packet.len; ++i)
                  sendBuffer[i+4] = packet.data[i];
                try
                {
                	// A write failure is reported as error 1, and the loop goes on with the next
                	// packet.
                	outputStream.write(sendBuffer);
                }
                catch (Exception e)
                {
                  Debug.debug2(2, "RN[T", id, "]: ERROR_WRITE_FAILED");
                  if(null != listener) listener.error(1,
                                                      e.toString());
                }
              }
              catch (Exception e)
              {
                Debug.debug2(2, "RN[T", id, "]: ERROR_WRITE_FAILED");
                if(null != listener) listener.error(1,
                                                    e.toString());
              }
            } // inner while
          } // while running

          Debug.debug2(8, "RN[T", id, "]: Exiting TCP sender thread");
        }
        catch(Exception e)
        {
          Debug.exception(e);
          if(this.running && null != listener) listener.error(0, e.toString());
        }
      }
    }

    /**
     * Reads frames from the connected socket and hands each one to the listener as a new
     * Network.Packet.
     */
    private final class Receiver implements Runnable
    {
      private InputStream inputStream = null;
      private boolean running = true;
      private Network.Packet currentPacket = null;

      Receiver()
      {
        Debug.debug2(8, "RN[T", id, "]: Receiver new'd");
      }

      public void stop()
      {
        Debug.debug2(8, "RN[T", id, "]: Receiver.stop");
        running = false;
      }

      public void run()
      {
        try
        {
          inputStream = socket.getInputStream();
        
          while(true == running)
          {
            // Discard bytes until the first 0xFE marker byte
            int value = -1;
            // discards starts at -1 so the marker byte itself is not counted. It ends as the
            // number of bytes skipped before the marker and is shown in the log on failure.
            int discards = -1;
            while (value != 0xFE)
            {
              value = inputStream.read();
              discards += 1;
              if (value < 0)
              {
                Debug.debug3(2, "RN[T", id, "]: Read byte fail H1. Discards ", Integer.toString(discards));
                throw new IOException();
              }
            }

            // Discard bytes until the second 0xFE marker byte
            value = -1;
            discards = -1;
            // This loop also skips bytes until the next 0xFE, so a stream such as FE 00 FE is
            // accepted as a header start.
            while (value != 0xFE)
            {
              value = inputStream.read();
              discards += 1;
              if (value < 0)
              {
                Debug.debug3(2, "RN[T", id, "]: Read byte fail H2. Discards ", Integer.toString(discards));
                throw new IOException();
              }
            }
            
            // Big-endian 16-bit length
            int h1 = inputStream.read();
            int h2 = inputStream.read();
            // read() returns -1 at end of stream, which is turned into an IOException so the
            // receiver ends through the common catch.
            if(h1 < 0 || h2 < 0)
              {
                Debug.debug5(2, "RN[T", id, "]: Read byte fail L: ",
                             Integer.toString(h1), ": ", Integer.toString(h2));
              throw new IOException();
            }
            
            // h1 = 1 and h2 = 44 give a 300-byte packet. A length of 0 gives an empty packet that
            // is still delivered.
            currentPacket = new Network.Packet(h1*256 + h2);
            currentPacket.len = h1*256 + h2;
            // An end of stream inside the payload throws, and finally frees the partly filled
            // currentPacket.
            for(int i = 0; i < currentPacket.len; ++i)
            {
              int temp = inputStream.read();
              if(temp >= 0)
                  currentPacket.data[i] = (byte) temp;
              else
              {
                Debug.debug3(2, "RN[T", id, "]: Read byte fail D",i);
                throw new IOException();
              }
            }

            Debug.debug4(8, "RN[T", id, "]: Got ", currentPacket.len,
                         " byte packet");
            if(null != listener) listener.packetInd(currentPacket);
            // Cleared after delivery so finally does not free a packet the listener now holds.
            currentPacket = null;
          }
          Debug.debug2(8, "RN[T", id, "]: Exiting TCP receiver thread");
        }
        catch (Exception e)
        {
          Debug.debug3(2, "RN[T", id, "]: Socket read failure: ",
                       e.toString());
          // An end of stream or read error after close() is not reported, because running is
          // already false.
          if(running && null != listener)
              listener.error(2, e.toString());
        }
        finally
        {
          // Handle fall-through case with cleanup
          if(null != currentPacket) network.freePacket(currentPacket);
        }
      }
    }

    private Sender sender = null;
    private Receiver receiver = null;

    public byte[] getIpAddress()
    {
      InetAddress address;
      if(null != this.socket && null != (address = this.socket.getLocalAddress()))
      {
        return address.getAddress();
      }
      else return null;
    }

    public int getPort()
    {
        if(null != this.socket)
            return this.socket.getLocalPort();
      else return 0;
    }
  }

  /**
   * Static counters shared by all RealNetwork instances and starting at 0, giving each socket its
   * own id for logs and thread names.
   */
  private static int nextUdpId;
  private static int nextTcpId;

  private RealNetwork.Observer observer = null;
  private Network.Listener listener = null;

  /**
   * Sockets and monitor() report Error values to the observer set here.
   */
  public void registerObserver(RealNetwork.Observer newObserver)
  {
    this.observer = newObserver;
  }

  /**
   * Also passed to the observer when one is already registered. An observer registered later does
   * not receive it.
   */
  public void registerListener(Network.Listener newListener)
  {
    this.listener = newListener;
    if(null != observer) observer.registerListener(newListener);
  }

  public Network.HttpSocket createHttpSocket()
  {
    return new RealHttpSocket();
  }

  /**
   * No DatagramSocket exists until connect starts the sender thread.
   */
  public Network.UdpSocket createUdpSocket()
  {
      if(null != networkInterface)
      {
        return new RealUdpSocket(this);
      }
    else
    {
      return new RealUdpSocket(this);
    }
  }

  public Network.TcpSocket createTcpSocket()
  {
    return new RealTcpSocket(this);
  }

  /**
   * Sockets and packets are not pooled. Nothing is released here, and each socket is shut down
   * only through its own close().
   */
  public void freeHttpSocket(Network.HttpSocket httpSocket)
  {
  }

  public void freeUdpSocket(Network.UdpSocket socket)
  {
  }

  public void freeTcpSocket(Network.TcpSocket tcpSocket)
  {
  }

  /**
   * Each call returns a new default Network.Packet.
   */
  public Network.Packet allocatePacket()
  {
    return new Network.Packet();
  }

  public void freePacket(Network.Packet packet)
  {
  }

  /**
   * Delegates to the observer with the same fresh flag.
   */
  public boolean isLowerLayerUp(boolean fresh)
  {
    return observer.isLowerLayerUp(fresh);
  }
  
  /**
   * Returns 0 when no observer is registered.
   */
  public int getInitialResendTimeoutBoost()
  {
    if (null != observer) return observer.getInitialResendTimeoutBoost();
    return 0;
  }

  /**
   * Only tested for null in createUdpSocket.
   */
  private NetworkInterface networkInterface = null;
  /**
   * Address that monitor() searches for among all interface addresses.
   */
  private InetAddress localAddress = null;
  private Timer monitorTimer = new Timer();
  private TimerTask monitorTask = null;

  /**
   * Hostnames whose lookups are still wanted. cancelResolveHostname removes entries so late
   * results are dropped. Vector methods are synchronized, so lookup threads and callers can each
   * add or remove entries without corrupting the list.
   */
  private Vector<String> ongoingResolveHostname = new Vector<String>(2);

  /**
   * Returns false without a listener. Otherwise it records the name and resolves it on a new
   * thread, and the result arrives later through addressForHostname.
   */
  public boolean resolveHostname(final String hostname)
  {
    if(listener == null) return false;

    ongoingResolveHostname.add(hostname);
      
    new Thread(new Runnable()
      {
        public void run() 
        {
          byte[] address = null;
          int type = 0;
          try 
          {
            InetAddress inetAddress = InetAddress.getByName(hostname);
            if (inetAddress != null)
            {
              address = inetAddress.getAddress();
              // Type 1 marks an IPv6 result and 0 any other. On a lookup failure, address stays
              // null and type stays 0.
              if( inetAddress instanceof Inet6Address) type = 1;
            }
          } 
          catch(Exception e) {}
          // The result is delivered only while the name is still listed. Each call adds one entry
          // and each delivery removes one, so two requests for the same name give two callbacks
          // unless cancelled.
          if(listener != null && ongoingResolveHostname.contains(hostname))
          {
              ongoingResolveHostname.remove(hostname);
              listener.addressForHostname(hostname, type, address);
          }
        }
      }).start();
    return true;
  }
  
  /**
   * null cancels every pending lookup. Otherwise Vector.remove drops only the first occurrence of
   * the name.
   */
  public void cancelResolveHostname(String hostname)
  {
    if (hostname != null) 
      try {ongoingResolveHostname.remove(hostname);} catch (Exception e) {}
    else
      ongoingResolveHostname.clear();
  }

  /**
   * Returns a 1 by 2 table whose only row holds the title Network and a null value.
   */
  public String [][] getDebugInfo()
  {
    final int[] dimension = { 1, 2 };
    String [][] debugInfo = (String[][])Array.newInstance(String.class, dimension);

    debugInfo[0][0] = "Network";
    debugInfo[0][1] = null;
    return debugInfo;
  }

  /**
   * Scans every address of every interface for localAddress. A missing address is reported as
   * INET_ADDR_FAILURE; an enumeration failure is reported as NETWORK_INTERFACE_FAILURE.
   */
  private void monitor()
  {
    try
    {
      Enumeration<NetworkInterface> networkInterfaces
        = NetworkInterface.getNetworkInterfaces();
      boolean found = false;
      while(!found && networkInterfaces.hasMoreElements())
      {
        Enumeration<InetAddress> inetAddresses
          = networkInterfaces.nextElement().getInetAddresses();
        while(!found && inetAddresses.hasMoreElements())
        {
          // A null localAddress never equals an interface address, so it is reported as
          // INET_ADDR_FAILURE.
          if(inetAddresses.nextElement().equals(localAddress))
          {
            found = true;
          }
        }
      }
      if(!found)
      {
        Debug.debug0(8, "RN: InetAddrFailure");
        observer.error(Error.INET_ADDR_FAILURE);
      }
      // Reached even when the address is missing, so INET_ADDR_FAILURE is reported again each
      // period until the address returns.
      startMonitorTimer(); // only restart if interface lives
    }
    catch(SocketException e)
    {
      Debug.debug0(8, "RN: SocketException");
      observer.error(Error.NETWORK_INTERFACE_FAILURE);
      // don't restart if interface died
    }
    catch(NullPointerException e)
    {
      // A NullPointerException during the scan is handled like an interface failure and also ends
      // the monitoring.
      Debug.debug0(8, "RN: SocketException");
      observer.error(Error.NETWORK_INTERFACE_FAILURE);
      // don't restart if interface died
    }
  }

  /**
   * Schedules a one-shot task, and each run of monitor() schedules the next. Every check therefore
   * runs on the Timer's single thread, one after another.
   */
  private void startMonitorTimer()
  {
    monitorTask = new TimerTask()
      {
        public void run()
        {
          monitor();
        }
      };
    this.monitorTimer.schedule(monitorTask, MONITOR_PERIOD);
  }

  /**
   * Falls back to 6 when no observer is registered.
   */
  public int getNetworkType()
  {
    if (observer != null) return observer.getNetworkType();
    return 6;
  }

  /**
   * Falls back to 0 when no observer is registered.
   */
  public int getSignalStrength()
  {
    if (observer != null) return observer.getSignalStrength();
    return 0;
  }
}

package com.quatelin.mdcclient.framework.listener;

import com.quatelin.mdcclient.anchor.MainAnchorPoint;
import com.quatelin.mdcclient.debug.EchoDebugIgnore;
import com.quatelin.mdcclient.debug.RMLogger;
import com.quatelin.mdcclient.framework.extensions.msginterceptor.ReceiveFromRMGateInterface2;
import com.quatelin.mdcclient.lib.objects.Deque;
import com.quatelin.mdcclient.lib.utils.UsefulTools;
import com.quatelin.mdcclient.protocol.messages.AbstractMessage;

import java.io.UnsupportedEncodingException;

/**
 * This class manages RouteMatch inbound messages and related inbound message threads.
 * 
 *
 */
public class InboundMessageManager implements EchoDebugIgnore, ReceiveFromRMGateInterface2  {

	/**
	 * receive() waits on this object and enqueueInboundMsg notifies on it. This lock is separate
	 * from the instance monitor taken by the synchronized methods.
	 */
	private Object m_Lock;							//lock object to synchronize on for notify()
	private volatile Deque<String> m_InboundQueue;			//Deque of pending inbound messages, first out
	private InboundMessageListener m_InboundMessageListener = null; //inbound message listener/caller
	private InboundMessageHandler m_InboundMessageHandler = null; //inbound message handler thread

    private long m_TimeLastMsgListener;
    private long m_TimeLastMsgHandler;
    
	/**
	 * These are static, so the status and its message are shared by every InboundMessageManager
	 * instance.
	 */
	private static boolean m_InboundMessageListenerStatus;		//true=running,false=stopped
	private static String m_InboundMessageListenerStatusMsg = "";
	
	private RMLogger logger = null;								//RMLogger instance
	private MainAnchorPoint m_AnchorPt = null;						//MainAnchorPoint instance
	

	   /**
	    * InboundMessageManager constructor.
	    * 
	    * @param anchorPt	MainAnchorPoint object.
	    */
	   public InboundMessageManager(MainAnchorPoint anchorPt) {
		  
		  this.m_AnchorPt = anchorPt;
	   	  m_InboundQueue = new Deque<String>();	//just a local queue
	   	  logger = RMLogger.getInstance();			//get instance of RMLogger
	   	  m_Lock = new Object();					//synchronization object for queue
	   	  logger.logFlow(this, "New instance of InboundMessageManager.");  //for message flow tracking
	   }


	   /**
       * Get InboundMessageHandler
	   * 
	   * method to get the inbound message handler that handles inbound messages
	   * if it is not instantiated, we instantiate a new instance of the InboundMessageHandler
	   * 
	   * @return reference to InboundMessageHandler object
	   */
	public InboundMessageHandler getInboundMessageHandler() {
	       
		// The handler is created and started on first use. If startup fails, the exception is only
		// logged and the field can stay null.
		if (m_InboundMessageHandler == null) {
		   try {
			   m_InboundMessageHandler = startInboundMessageHandlerThread();
		   }
		   catch (Exception e) {
			   logger.logError(this, "Unspecified exception occured constructing the inbound message handler thread");
		   }
		}
		   return m_InboundMessageHandler;
	   }
	
	   /**
	    * Start inbound message listener thread
	    * Instantiate a new Inbound Message Listener thread
	    * 
	    * @throws Exception
	    */
	   public void startInboundMessageListenerThread() throws Exception {
		   
		   try {
			   
			   logger.logFlow(this, "starting inbound listener thread...");
			   
		   	   // An existing listener object is reused. A new one is built only after
		   	   // stopInboundMessageListenerThread has cleared the field.
		   	   if(m_InboundMessageListener == null) //for re-starts
		   		 m_InboundMessageListener = new InboundMessageListener(m_AnchorPt, this);
			  
			   // Thread.start() may be called only once per Thread object, so an already running
			   // listener is not started again.
			   if (!m_InboundMessageListener.isAlive()) {
				   m_InboundMessageListener.start(); //thread execution is started here 
			   }
			   
			   m_InboundMessageListener.setExitThreadNow(false); //just in case this flag was left in an undesired state.
			   
		       logger.logFlow(this, "started inbound listener thread.");  //for message flow tracking
		       
		   } catch(Exception e) {
			   logger.logError(this, "caught exception trying to start inbound listener:\n" + UsefulTools.getExceptionStackTrace(e));
		   }
	   }
	   
	   /**
	    * stop the inbound message listener thread
	    */
	   public void stopInboundMessageListenerThread() {
		   
		   if (this.m_InboundMessageListener != null) {
			   logger.logFlow(this, "stopping inbound listener thread...");
			   this.m_InboundMessageListener.terminateThreadNow(); //must terminate nicely!
			   // Clearing the reference makes the next start build a fresh listener thread object.
			   m_InboundMessageListener = null;
			   logger.logFlow(this, "stopped inbound listener thread.");  //for message flow tracking
		   } else {
			   logger.logError(this, "tried to stop inbound listener thread, but thread was null!");
		   }
	   }
	   
	   /**
	    * Start inbound message handler thread
	    * Instantiate a new Inbound Message Handler thread
	    * 
	    * @throws Exception
	    */
	   public InboundMessageHandler startInboundMessageHandlerThread() throws Exception {
		   
		   try {

		       logger.logFlow(this, "starting inbound handler thread...");
		       
	    	   if(m_InboundMessageHandler == null) //for re-starts
				 m_InboundMessageHandler = new InboundMessageHandler(m_AnchorPt, this);
			   
			   if (!m_InboundMessageHandler.isAlive()) {
				   m_InboundMessageHandler.start(); //thread execution is started here
			   }
		       logger.logFlow(this, "started inbound handler thread.");   //for message flow tracking
			   
		   } catch(Exception e) {
			   logger.logError(this, "caught exception trying to start inbound handler:\n" + UsefulTools.getExceptionStackTrace(e));
		   }
		   
		   return m_InboundMessageHandler;
		   
	   }
	   
	   /**
	    * stop inbound message handler thread
	    */
	   public void stopInboundMessageHandlerThread() {
		   
		   //Clear the Deque
		   synchronized (m_Lock) {
			   m_InboundQueue.clear();
		   }
		   
		   // The queue is cleared before this point, so messages still pending are dropped, not
		   // handled. The handler reference is cleared after terminate(), so the next start builds
		   // a fresh handler thread object.
		   if (this.m_InboundMessageHandler != null) {
			   logger.logFlow(this, "stopping inbound handler thread...");
			  
			   this.m_InboundMessageHandler.terminate(); //must terminate nicely!
			   m_InboundMessageHandler = null;
			   
			   logger.logFlow(this, "stopped inbound handler thread.");  //for message flow tracking
			  
		   } else {
			   logger.logError(this, "tried to stop inbound handler thread, but thread was null!");
		   }
		   
	   }
	   
	    /**
	     * Restarts the listener thread
	     * @throws Exception
	     */
	    public void restartInboundMessageListenerThread() throws Exception {
	    	
	    	if((logger.getLogFlags() & RMLogger.DEBUG_CAT_MSG_INCOMING) > 0)  
		    	logger.log(this, "resetIBMsgListener->about to stopIBListenerThrd", RMLogger.DEBUG_CAT_MSG_INCOMING);
	    	
	    	stopInboundMessageListenerThread();
	    	
			logger.logFlow(this, "About to sleep for 10 sec");
			// The stop and start are 10 s apart. An interrupt during the sleep propagates to the
			// caller and skips the restart.
			Thread.sleep(10000);
			
	    	if((logger.getLogFlags() & RMLogger.DEBUG_CAT_MSG_INCOMING) > 0)  
		    	logger.log(this, "resetIBMsgListener->about to startIBListenerThrd", RMLogger.DEBUG_CAT_MSG_INCOMING);
	    	
	    	startInboundMessageListenerThread();
	    	
	    }
	    
	    /**
	     * Restarts the handler thread
	     * @throws Exception
	     */
	    public void restartInboundMessageHandlerThread() throws Exception {
	    	
	    	logger.logFlow(this, "resetIBMsgHandler->about to stopIBHandlerThrd");
	    	
	    	if((logger.getLogFlags() & RMLogger.DEBUG_CAT_MSG_INCOMING) > 0)  
		    	logger.log(this, "resetIBMsgHandler->about to stopIBHandlerThrd", RMLogger.DEBUG_CAT_MSG_INCOMING);
	    	
	    	stopInboundMessageHandlerThread();
	    	
			logger.logFlow(this, "About to sleep for 5 sec");
			// The stop and start are 6 s apart in total, counting the extra 1 s sleep below.
			Thread.sleep(5000);
	    	
	    	if((logger.getLogFlags() & RMLogger.DEBUG_CAT_MSG_INCOMING) > 0)  
		    	logger.log(this, "resetIBMsgHandler->about to startIBHandlerThrd", RMLogger.DEBUG_CAT_MSG_INCOMING);
	    	
			Thread.sleep(1000);
			
	    	startInboundMessageHandlerThread();
	    	
	    }
		
	   /**
        * Enqueue an inbound message
	    * 
	    * @param msg 	message String
	    * @return		0
	    */
	   public synchronized int enqueueInboundMsg(String msg) {
		   
		   logger.logFlow(this, "Queueing message "+AbstractMessage.getMsgHeader(msg).getMsgTag());
		   
		      if((logger.getLogFlags() & RMLogger.DEBUG_CAT_FLOW) > 0)  
		    	  logger.log(this, "Queueing inbound msg: " + msg, RMLogger.DEBUG_CAT_FLOW);
		   
		   	  // The append and the receiver's pop both hold m_Lock: the deque is not thread-safe.
		   	  // notifyAll wakes every thread blocked in receive(). Each of them pops at most one
		   	  // message.
		   	  synchronized(m_Lock) {
		   	      m_InboundQueue.append(msg);  //adds to end of deque
                  //wake up threads waiting in receive()
                  m_Lock.notifyAll();
		   	  }
		   	  
              // Always 0. There is no failure code.
              return 0;
	   }


	   /**
       * Set time of latest message recieved by listener
	    * 
	    * @param time - long time value
	    */
	   public void setTimeLastMsgListener(long time) {
		   this.m_TimeLastMsgListener = time;
	   }


	   /**
       * Get time of latest message recieved by listener
	    * 
	    * @return time - long time value
	    */
	   public long getTimeLastMsgListener() {
		   return m_TimeLastMsgListener;
	   }


	   /**
       * Set time of latest message recieved by handler
	    * 
	    * @param time - long time value
	    */
	   public void setTimeLastMsgHandler(long time) {
		   this.m_TimeLastMsgHandler = time;
	   }


	   /**
       * Get time of latest message recieved by handler
	    * 
	    * @return time - long time value
	    */
	   public long getTimeLastMsgHandler() {
		   return m_TimeLastMsgHandler;
	   }

	   /**
	     * Method to check the status of the handler (for external access)
	     * 
	     * @return boolean - true if running, false if not running
	     */
	    public boolean isHandlerRunning() {
			// This reports whether a handler object exists, not whether its thread is alive.
			return m_InboundMessageHandler != null;
	    }
	    
	    
	   /**
	    * setter method to determine status of inbound message listener
	    * 
	    * @param status
	    * @param longErrorMsg
	    */
	   public static void setInboundmessageListenerStatus(boolean status, String longErrorMsg) {
		   
		   	  m_InboundMessageListenerStatus = status;
		   	  
		   	  m_InboundMessageListenerStatusMsg = longErrorMsg;
	   }

	   /**
        * Method to check the status of the listener (for external access)
	    * 
	    * @return boolean - true if running, false if not
	    */
	   public static boolean isListenerRunning() {
		   return m_InboundMessageListenerStatus;
	   }

	   /**
       * Get the status message of the listener (for external access)
	    * 
	    * @return String
	    */
	   public static String getListenerStatusMessage() {
			
		   return m_InboundMessageListenerStatusMsg;
	   }

	   /**
       * Check if the inbound message queue is empty or not
	    * 
	    * @return boolean - true if empty, false if not
	    */
	   public boolean isInboundMsgQueueEmpty() {
		   return m_InboundQueue.isEmpty();
	   }

	   
	   /**
        * get number of inbound messages waiting to be handled
	    * 
	    * @return int - number of waiting inbound messages
	    */
	   public int getNumInboundMsgs() {
		   
		   return this.m_InboundQueue.size();
	   }
	
	   /**
	    * method to get the inbound message listener that listens to inbound socket messages
	    * if it is not instantiated, we instantiate a new instance of the InboundMessageListener
	    * 
	    * @return reference to InboundMessageListener object
	    */
	   public InboundMessageListener getIBListener() throws Exception {
		   
		   // The listener is started lazily. The result is null if building the listener threw,
		   // because startInboundMessageListenerThread swallows the error.
		   if (this.m_InboundMessageListener == null) {
			   
			   startInboundMessageListenerThread();
		   }
		   return this.m_InboundMessageListener;
		   
	   }


	   /**
       * This method waits to block on receive until data in the queue or it times out.
	    * @Note: this may need to be attached to a mutex -somewhere- if there are multiple 
	    * 		threads that can call receive at once. I.e. if we ever instantiate more than
	    * 		one listener....
	    */
	   @Override
	   public byte[] receive() {

		   try {
		   	//wait()...-timeout-
		       try {
			       	synchronized (m_Lock) {
			       		// Waits only while the queue is empty, so messages queued while the handler
			       		// was busy are handled at once; a timeout just yields null.
			       		if (m_InboundQueue.isEmpty())
			       			m_Lock.wait(5000);
			       	}
			       	
			   }  catch (InterruptedException ex) {
				   if((this.logger.getLogFlags() & RMLogger.DEBUG_CAT_ERROR) > 0)   
					  this.logger.log(this, "InterruptedException receive: " + UsefulTools.getExceptionStackTrace(ex), RMLogger.DEBUG_CAT_ERROR);
			   }
		   
			   synchronized (m_Lock) {
			   if (m_InboundQueue.size() > 0)
			   {
			      if((RMLogger.getInstance().getLogFlags() & RMLogger.DEBUG_CAT_FLOW) > 0)  
				       RMLogger.getInstance().log(this, "Received " + this.m_InboundQueue.size() + 
	  				       " inbound data message(s).", RMLogger.DEBUG_CAT_FLOW);
			   
				  // Only one message is taken per call and the rest stay queued. The empty string
				  // queued by unblockReceive becomes an empty array, not null.
				  return m_InboundQueue.pop().getBytes(MainAnchorPoint.getCharset());
			   }
			   }
		   }	   
		   catch (UnsupportedEncodingException ex) {
			   if((this.logger.getLogFlags() & RMLogger.DEBUG_CAT_ERROR) > 0)   
				  this.logger.log(this, " UnsupportedEncodingException: " + UsefulTools.getExceptionStackTrace(ex), RMLogger.DEBUG_CAT_ERROR);
		   } catch (IllegalMonitorStateException ex) {
			   if((this.logger.getLogFlags() & RMLogger.DEBUG_CAT_ERROR) > 0)   
					  this.logger.log(this, " IllegalMonitorStateException: " + UsefulTools.getExceptionStackTrace(ex), RMLogger.DEBUG_CAT_ERROR);
		   } catch (Exception ex) {
			   if((this.logger.getLogFlags() & RMLogger.DEBUG_CAT_ERROR) > 0)   
				  this.logger.log(this, UsefulTools.getExceptionStackTrace(ex), RMLogger.DEBUG_CAT_ERROR);
		   }
	       
		   // Null means either nothing was queued within the wait or an exception was logged.
		   return null;
	   }

       /** restart receive threads with the interceptor
	    * to be installed at A in place
	    */
		public void restartReceiveThreadsWithInterceptorsInPlace() {
			stopInboundMessageHandlerThread();
			
			// A new empty deque replaces the old one. Anything appended to the old deque between
			// the stop and this line is lost.
			synchronized (m_Lock) {
				m_InboundQueue = new Deque<String>();
			}
			try {
				startInboundMessageHandlerThread();
			} catch (Exception ex) {
				if((this.logger.getLogFlags() & RMLogger.DEBUG_CAT_ERROR) > 0)   
					this.logger.log(this, " ***Exception in starting sender thread and setting interceptor: " + UsefulTools.getExceptionStackTrace(ex), RMLogger.DEBUG_CAT_ERROR);
			}

			// The interceptor comes from the downloaded-service manager's slot A. It is set only
			// after the handler thread has been started.
			m_InboundMessageHandler.setInboundMessageInterceptor(
					m_AnchorPt.getDownloadedSvcManager().getInterceptorToBeInstalledAtA());
		}
		

	   /**
       * Manually unblock the receive by queuing an empty message.
	    * @return status code
	    */
	   @Override
	   public int unblockReceive() {
			if((logger.getLogFlags() & RMLogger.DEBUG_CAT_FLOW) > 0)   
				logger.log(this, "Unblock Receive called - queuing empty string.", RMLogger.DEBUG_CAT_FLOW);
					 
			// An empty message wakes the blocked receive(), which returns a zero-length array.
			enqueueInboundMsg("");
			return 0;
	   }

		/**
		 * Clears the inbound message queue
		 */
		public void clearInboundMessageQueue() {
			// Clearing the queue does not notify waiters. A blocked receive() returns null after
			// its timeout.
			synchronized (m_Lock) {
				this.m_InboundQueue.clear();
			}
		}
		
}

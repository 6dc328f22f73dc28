/*
 * Sends one message as an exclusive request over a shared message context, then hands the matching
 * response to a handler. The constructor rejects null arguments and flags the message for
 * immediate sending. execute waits for the outbound queue to empty and takes context ownership,
 * with one retry after 100 ms. It then enqueues the message and polls every 250 ms for an ACK or
 * TTL expiry, releases ownership, and polls every 100 ms until a response keyed by getRequestID
 * arrives or kill is called. m_isContextOwned records whether ownership is held, so the ACK, TTL
 * and exception paths each release it once.
 */
package com.quatelin.mdcclient.lib.tasks.requests;

import android.util.Log;

import com.quatelin.mdcclient.anchor.MainAnchorPoint;
import com.quatelin.mdcclient.debug.RMLogger;
import com.quatelin.mdcclient.lib.interfaces.ResponseHandler;
import com.quatelin.mdcclient.lib.interfaces.ResponseListener;
import com.quatelin.mdcclient.lib.objects.MessageContextException;
import com.quatelin.mdcclient.lib.objects.TTLException;
import com.quatelin.mdcclient.lib.tasks.AndroidTaskImpl;
import com.quatelin.mdcclient.lib.utils.UsefulTools;
import com.quatelin.mdcclient.protocol.messages.AbstractMessage;
import com.quatelin.mdcclient.protocol.messages.DriverActionMessage;
import com.quatelin.mdcclient.protocol.messages.ManifestActionMessage;
import com.quatelin.mdcclient.protocol.sections.EventTimeInfo;

import java.util.Vector;

/**
 * Application request.
 * 
 */
public class RequestTask extends AndroidTaskImpl
{
   private AbstractMessage      m_Msg;
   private ResponseHandler      m_Handler;
   private EventTimeInfo        m_Event;
   private boolean              m_isContextOwned = false;
   /**
    * This is volatile so that a kill() called from another thread is seen by the response polling
    * loop in execute.
    */
   private volatile boolean     m_Kill           = false;
   /**
    * Listeners run in the order they were added, after the handler has received a response. A
    * listener added twice is called twice.
    */
   private Vector<ResponseListener> m_ResponseListeners = new Vector<ResponseListener>();

   /**
    * All three arguments must be non-null, or an IllegalArgumentException naming the class is
    * thrown. The timeout flag is passed to the superclass unchanged.
    */
   public RequestTask(AbstractMessage msg, ResponseHandler handler, EventTimeInfo event, boolean timeout)
   {
      super(timeout);

      if (msg == null)
      {
         throw new IllegalArgumentException(this.getClass().getSimpleName() + "#message cannot be NULL");
      }

      if (handler == null)
      {
         throw new IllegalArgumentException(this.getClass().getSimpleName() + "#handler cannot be NULL");
      }

      if (event == null)
      {
         throw new IllegalArgumentException(this.getClass().getSimpleName() + "#event cannot be NULL");
      }

      m_Msg = msg;
      m_Handler = handler;
      m_Event = event;
      // The caller's message object is changed in place, so it keeps these two flags after the
      // task is built.
      m_Msg.setRequiresImmediateSend(true);
      m_Msg.setRequiresResponse(false);
   }

   /**
    * Uses true for the timeout flag.
    */
   public RequestTask(AbstractMessage msg, ResponseHandler handler, EventTimeInfo event)
   {
      this(msg, handler, event, true);
   }
   
   public void addResponseListener(ResponseListener l) 
   {
      m_ResponseListeners.add(l);
   }
   
   /**
    * Runs on the thread that calls it. execute calls it only after the handler has been given a
    * response.
    */
   public void notifyResponseListeners() 
   {
      for (ResponseListener l : m_ResponseListeners) 
      {
         l.onResponseReceived();
      }
   }

   /**
    * Only the response wait loop checks this flag. A kill before the ACK arrives does not shorten
    * the ACK wait.
    */
   public void kill()
   {
      m_Kill = true;
   }

   /**
    * Returns -1 for any message that is not a ManifestActionMessage.
    */
   public int getMUWKey()
   {
      if (m_Msg instanceof ManifestActionMessage)
      {
         return ((ManifestActionMessage) m_Msg).getMUWKey();
      }
      else
      {
         return -1;
      }
   }

   /**
    * This is the key that responses are matched on. A DriverActionMessage supplies its own request
    * ID; any other message uses the MUW key as a decimal string, so key 42 gives "42" and other
    * message types give "-1".
    */
   public String getRequestID()
   {
      if (m_Msg instanceof DriverActionMessage)
      {
         return ((DriverActionMessage) m_Msg).getRequestID();
      }
      else
      {
         return Integer.toString(getMUWKey());
      }
   }

   public AbstractMessage getMessage()
   {
      return m_Msg;
   }

   // First get ownership of the context.  Then send the message.
   @Override
   public void execute() throws Exception
   {
      // Any exception below is logged, the context is released if still held, and the same
      // exception is rethrown.
      try
      {
         // first, wait for any shared messages to be sent out of the queue!!!!!!
         while (!MainAnchorPoint.getAnchor().getOutboundMsgMgr().isOutboundMsgQueueEmpty())
         {
            // There is no time limit here: the task blocks, checking every 100 ms, until the
            // outbound queue reports empty.
            Thread.sleep(100L);
         }

         // try to take the shared message context before enqueuing a message into the outbound queue...
         m_isContextOwned = MainAnchorPoint.getAnchor().m_MsgCntxt.takeOwnership(this.getClass().getSimpleName());

         if ((RMLogger.getInstance().getLogFlags() & RMLogger.DEBUG_CAT_FLOW) != 0L)
         {
            RMLogger.getInstance().log(this, "ready: " + m_isContextOwned, RMLogger.DEBUG_CAT_FLOW);
         }

         // if we dont have control, we will have to wait...
         if (!m_isContextOwned)
         {
            if ((RMLogger.getInstance().getLogFlags() & RMLogger.DEBUG_CAT_FLOW) != 0L)
            {
               RMLogger.getInstance().log(this, "not ready", RMLogger.DEBUG_CAT_FLOW);
            }

            // One retry after 100 ms. If the second attempt also fails, the
            // MessageContextException goes to the catch block and is rethrown to the caller.
            Thread.sleep(100L);

            m_isContextOwned = MainAnchorPoint.getAnchor().m_MsgCntxt.takeOwnership(this.getClass().getSimpleName());

            if (!m_isContextOwned)
            {
               throw new MessageContextException("Failed to get message context.  Please try again.");
            }
         }

         // we have ownership of the message context, so send our message now!!!!!
         MainAnchorPoint.getAnchor().getOutboundMsgMgr().enqueueOutboundMsg(m_Msg, false);

         // wait for an ACK
         while ( !MainAnchorPoint.getAnchor().m_MsgCntxt.validACK(m_Msg.getMessageTag()) &&
                 !MainAnchorPoint.getAnchor().m_MsgCntxt.ttlExpired() )
         {
            // Polls every 250 ms until an ACK matches this message's tag or the context's TTL
            // expires.
            Thread.sleep(250L);
         }

         // The ACK is checked before TTL expiry, so an ACK that is present when the TTL has also
         // run out counts as success.
         if (MainAnchorPoint.getAnchor().m_MsgCntxt.validACK(m_Msg.getMessageTag()))
         {
            // Ownership is released as soon as the ACK arrives, so the shared context is free
            // while this task waits for its response.
            MainAnchorPoint.getAnchor().m_MsgCntxt.releaseOwnership();
            m_isContextOwned = false;
            if ((RMLogger.getInstance().getLogFlags() & RMLogger.DEBUG_CAT_FLOW) != 0L)
            {
               RMLogger.getInstance().log(this, "Ack received for request: " + this.getRequestID() + "... awaiting response...", RMLogger.DEBUG_CAT_FLOW);
            }
         }
         else if (MainAnchorPoint.getAnchor().m_MsgCntxt.ttlExpired())
         {
            if (m_isContextOwned)
            {
               MainAnchorPoint.getAnchor().m_MsgCntxt.releaseOwnership();
               m_isContextOwned = false;
            }

            // report the failure to the handler, popping any response stored for this request
            m_Handler.handleMessage(false, null, MainAnchorPoint.getAnchor().m_MsgCntxt.popResponseMessage(RequestTask.this.getRequestID()), m_Event, RequestTask.this);

            // By this point the handler has already been called with success false. The catch
            // block logs this exception and rethrows it.
            throw new TTLException("Could not send request.\nNo connection.");
         }
         else
         {
            if ((RMLogger.getInstance().getLogFlags() & RMLogger.DEBUG_CAT_FLOW) != 0L)
            {
               RMLogger.getInstance().log(this, "ERROR: left the TTL loop, but TTL hasn't expired and ACK wasn't received.  What???", RMLogger.DEBUG_CAT_FLOW);
            }

            if (m_isContextOwned)
            {
               MainAnchorPoint.getAnchor().m_MsgCntxt.releaseOwnership();
               m_isContextOwned = false;
            }
         }
         // that's everything for our message
         if (m_Handler != null)
         {
            // wait for the response to be received so we can callback to the handler with the response...
            while (!MainAnchorPoint.getAnchor().m_MsgCntxt.dispatchResponseReceived(this.getRequestID()) && !m_Kill)
            {
               // This wait has no time limit; it ends only when a response is reported for the
               // request ID or kill() is called.
               Thread.sleep(100L);
            }

            if (m_Kill)
            {
               // A killed task returns without calling the handler or the listeners; ownership was
               // already released after the ACK.
               return;
            }

            // If a response is reported as received but none is stored, the method returns
            // normally without any callback.
            if (MainAnchorPoint.getAnchor().m_MsgCntxt.getResponseMessage(this.getRequestID()) != null)
            {
               if ((RMLogger.getInstance().getLogFlags() & RMLogger.DEBUG_CAT_FLOW) != 0L)
               {
                  RMLogger.getInstance().log(this, "Response found for requestID: " + this.getRequestID() + "... calling back to handler...", RMLogger.DEBUG_CAT_FLOW);
               }

               // got a response, so send it back to the caller
               m_Handler.handleMessage(true, null, MainAnchorPoint.getAnchor().m_MsgCntxt.popResponseMessage(this.getRequestID()), m_Event, RequestTask.this);

               // Listeners run only after the handler has consumed and popped the response.
               notifyResponseListeners();
            }
         }
         else
         {
            if ((RMLogger.getInstance().getLogFlags() & RMLogger.DEBUG_CAT_WARN) != 0L)
            {
               RMLogger.getInstance().log(this, "Handler was null.  nothing to callback to!  failing...", RMLogger.DEBUG_CAT_WARN);
            }

         }
      }
      catch (Exception e)
      {
         if ((RMLogger.getInstance().getLogFlags() & RMLogger.DEBUG_CAT_WARN) != 0L)
         {
            RMLogger.getInstance().log(this, "Caught Exception while processing request:\n" + UsefulTools.getExceptionStackTrace(e), RMLogger.DEBUG_CAT_WARN);
         }

         Log.e(this.getClass().getSimpleName(), UsefulTools.getExceptionStackTrace(e));
         // This release covers exceptions thrown while ownership is held, such as failures during
         // enqueue or the ACK wait.
         if (m_isContextOwned)
         {
            MainAnchorPoint.getAnchor().m_MsgCntxt.releaseOwnership();
            m_isContextOwned = false;
         }
         // The original exception propagates to the caller after cleanup.
         throw e;
      }
   }
}

/*
 * Sends one request message and turns the server's reply into a handler callback, blocking the
 * worker thread that runs it. execute waits for the outbound queue to drain, then takes ownership
 * of the shared message context from the anchor. It enqueues the message and polls until the
 * context reports a valid ACK for the message tag or a TTL expiry. It then releases the context
 * and polls for a dispatch response keyed by getRequestID. The constructor makes the message send
 * immediately without its own response tracking, because this task does the waiting, and kill lets
 * another thread end the response wait.
 */
package com.quatelin.mdcclient.ui.driver.tasks;

import android.util.Log;

import com.quatelin.mdcclient.anchor.MainAnchorPoint;
import com.quatelin.mdcclient.debug.RMLogger;
import com.quatelin.mdcclient.lib.objects.MessageContextException;
import com.quatelin.mdcclient.lib.objects.TTLException;
import com.quatelin.mdcclient.lib.utils.UsefulTools;
import com.quatelin.mdcclient.protocol.messages.AbstractMessage;
import com.quatelin.mdcclient.protocol.messages.DriverActionMessage;
import com.quatelin.mdcclient.protocol.messages.ManifestActionMessage;
import com.quatelin.mdcclient.protocol.sections.EventTimeInfo;
import com.quatelin.mdcclient.ui.interfaces.ResponseHandler;
import com.quatelin.mdcclient.ui.interfaces.ResponseListener;

import java.util.Vector;

/**
 * This class handles the logic necessary to send a request message, wait for its ACK
 * and then hand the response to the given handler.
 * 
 */
public class RequestTask extends AndroidTaskImpl {

	/**
	 * The message being sent; its tag is matched against ACKs and getRequestID keys the response
	 * lookup.
	 */
	private AbstractMessage m_Msg;
	private ResponseHandler m_Handler;
	/**
	 * True only while this task holds the message context; every release path checks it, so a
	 * context that was never taken is not released.
	 */
	private boolean m_isContextOwned = false;
	private boolean m_ACKReceived;
	/**
	 * Volatile because kill is called from another thread while execute polls this flag.
	 */
	private volatile boolean m_Kill = false;
	private EventTimeInfo m_Event;
	/**
	 * Listeners are called in insertion order, only after a response has been handed to the
	 * handler with true.
	 */
	private Vector<ResponseListener> m_ResponseListeners = new Vector<ResponseListener>();
	
	
	/**
	 * Overrides the message's values - requiresImmediateSend is set to true and
	 * requiresResponse is set to false.
	 * 
	 * @param msg - This is the message you want sent out - cannot be null.
	 * @param handler - This is the response handler you want called back to when the response is received.
	 * @param event - Required.  This is the event passed on to the handler.
	 */
	public RequestTask(AbstractMessage msg, 
					   ResponseHandler handler, 
					   EventTimeInfo event,
					   boolean modal){

		super(modal);
		
		//-------- Check params ----------
		if(msg == null){
			throw new IllegalArgumentException(getClass().getSimpleName()+"#message cannot be NULL");
		}
		if(handler == null){
			throw new IllegalArgumentException(getClass().getSimpleName()+"#handler cannot be NULL");
		}
		if(event == null){
			throw new IllegalArgumentException(getClass().getSimpleName()+"#event cannot be NULL");
		}
		
		m_Msg = msg;
		m_Handler = handler;
		m_Event = event;
		m_Msg.setRequiresImmediateSend(true);
		m_Msg.setRequiresResponse(false);
		
	}

	public RequestTask(AbstractMessage msg, 
				   ResponseHandler handler, 
				   EventTimeInfo event){
		// Defaults to a modal task.
		this(msg,handler,event,true);
	}
	
	
	public void addResponseListener(ResponseListener rl){
		m_ResponseListeners.add(rl);
	}
	public void notifyResponseListeners(){
		for(ResponseListener rl : m_ResponseListeners){
			rl.onResponseReceived();
		}
	}
	public void kill(){
		m_Kill = true;
	}
	/**
	 * Returns -1 for any message that is not a ManifestActionMessage.
	 */
	public int getMUWKey(){
		int ret = -1;
		if(m_Msg instanceof ManifestActionMessage){
			ManifestActionMessage action = (ManifestActionMessage) m_Msg;
			ret = action.getMUWKey();
		}
		return ret;
	}
	/**
	 * Key used for the response lookup: the request ID for driver actions, otherwise the MUW key
	 * as text. For example, a manifest action with key 42 gives "42", and any other message gives
	 * "-1".
	 */
	public String getRequestID(){
		String ret;
		if(m_Msg instanceof DriverActionMessage){
			DriverActionMessage action = (DriverActionMessage) m_Msg;
			ret = action.getRequestID();
		}else{
			ret = getMUWKey()+"";
		}
		return ret;
	}
	public AbstractMessage getMessage(){
		return m_Msg;
	}

	@Override
	public void execute() throws Exception{
		try{

			//block until msg q is empty
			while(!MainAnchorPoint.getAnchor().getOutboundMsgMgr().isOutboundMsgQueueEmpty()){
				Thread.sleep(100); //will add a pause of up to 100ms
			}
			//need to get lock on messagecontext
			m_isContextOwned = MainAnchorPoint.getAnchor().m_MsgCntxt.takeOwnership(this.getClass().getSimpleName());
			if((RMLogger.DEBUG_FLAG & RMLogger.DEBUG_CAT_FLOW) == 0x100L){
				RMLogger.logOutput(getClass().getSimpleName(), "ready: " + m_isContextOwned, RMLogger.DEBUG_CAT_FLOW);
			}
			// One retry after 100 ms; a second failure aborts with MessageContextException, which
			// the catch block logs and rethrows.
			if(!m_isContextOwned){
				if((RMLogger.DEBUG_FLAG & RMLogger.DEBUG_CAT_FLOW) == 0x100L){
					RMLogger.logOutput(getClass().getSimpleName(), "not ready", RMLogger.DEBUG_CAT_FLOW);
				}
				Thread.sleep(100);
				m_isContextOwned = MainAnchorPoint.getAnchor().m_MsgCntxt.takeOwnership(this.getClass().getSimpleName());
				if(!m_isContextOwned){
					throw new MessageContextException("Failed to get message context.  Please try again.");
				}	
			}
			
			
			//send message
			MainAnchorPoint.getAnchor().getOutboundMsgMgr().enqueueOutboundMsg(m_Msg, false);
			
			
			//wait for ACK
			while(!MainAnchorPoint.getAnchor().m_MsgCntxt.validACK(m_Msg.getMessageTag()) 
					&& !MainAnchorPoint.getAnchor().m_MsgCntxt.ttlExpired()){
				Thread.sleep(250);
			}
			// Ownership is given up as soon as the ACK arrives, so other tasks can take the
			// context during the response wait, which has no time limit.
			if(MainAnchorPoint.getAnchor().m_MsgCntxt.validACK(m_Msg.getMessageTag())){
				MainAnchorPoint.getAnchor().m_MsgCntxt.releaseOwnership();
				m_isContextOwned = false;
				if((RMLogger.DEBUG_FLAG & RMLogger.DEBUG_CAT_FLOW) == 0x100L){
					RMLogger.logOutput(getClass().getSimpleName(), "Ack received for request: " + this.getRequestID() + "... awaiting response...", RMLogger.DEBUG_CAT_FLOW);
				}
			}else{
				//ACK must not have been received, but TTL expired
				if(MainAnchorPoint.getAnchor().m_MsgCntxt.ttlExpired()){
					if(m_isContextOwned){
						MainAnchorPoint.getAnchor().m_MsgCntxt.releaseOwnership();
						m_isContextOwned = false;
					}
					m_Handler.handleMessage(false, null, MainAnchorPoint.getAnchor().m_MsgCntxt.popResponseMessage(this.getRequestID()), m_Event, this);
					throw new TTLException("Could not send request.\nNo connection.");
				}else{
					if((RMLogger.DEBUG_FLAG & RMLogger.DEBUG_CAT_FLOW) == 0x100L){
						RMLogger.logOutput(getClass().getSimpleName(), "ERROR: left the TTL loop, but TTL hasn't expired and ACK wasn't received.  What???", RMLogger.DEBUG_CAT_FLOW);
					}
					if(m_isContextOwned){
						MainAnchorPoint.getAnchor().m_MsgCntxt.releaseOwnership();
						m_isContextOwned = false;
					}
				}
			}

			//wait for response
			if(m_Handler != null){
				// Loops every 100 ms until a dispatch response is flagged for this request ID or
				// kill is called; no timeout applies here.
				while(!MainAnchorPoint.getAnchor().m_MsgCntxt.dispatchResponseReceived(this.getRequestID()) && !this.m_Kill){
					Thread.sleep(100);
				}
				if(!this.m_Kill){
					// popResponseMessage removes the stored response while handing it to the
					// handler with true; listeners are notified only on this path.
					if(MainAnchorPoint.getAnchor().m_MsgCntxt.getResponseMessage(this.getRequestID()) != null){
						if((RMLogger.DEBUG_FLAG & RMLogger.DEBUG_CAT_FLOW) == 0x100L){
							RMLogger.logOutput(getClass().getSimpleName(), "Response found for requestID: " + this.getRequestID() + "... calling back to handler...", RMLogger.DEBUG_CAT_FLOW);
						}
						m_Handler.handleMessage(true, null, MainAnchorPoint.getAnchor().m_MsgCntxt.popResponseMessage(this.getRequestID()), m_Event, this);
						this.notifyResponseListeners();
					}
				}
			}else{
				if((RMLogger.DEBUG_FLAG & RMLogger.DEBUG_CAT_WARN) == 4L){
					RMLogger.logOutput(getClass().getSimpleName(), "Handler was null.  nothing to callback to!  failing...", RMLogger.DEBUG_CAT_WARN);
				}
			}
		}catch(Exception e){
			e.printStackTrace();
			if((RMLogger.DEBUG_FLAG & RMLogger.DEBUG_CAT_WARN) == 4L){
				RMLogger.logOutput(getClass().getSimpleName(), "Caught Exception while processing request:\n" + UsefulTools.getExceptionStackTrace(e), RMLogger.DEBUG_CAT_WARN);
			}
			Log.e(getClass().getSimpleName(), UsefulTools.getExceptionStackTrace(e));
			if(m_isContextOwned){
				MainAnchorPoint.getAnchor().m_MsgCntxt.releaseOwnership();
				m_isContextOwned = false;
			}
			throw e;
		}
		
	}
}

/*
 * An ArrayList that removes dispatch responses by the key they answer: response type 1 matches on
 * the MUW key string, and type 0 matches on the request ID.
 */
package com.quatelin.mdcclient.ui.driver.tasks;

import com.quatelin.mdcclient.protocol.messages.DispatchResponseMessage;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * custom list of dispatch response message objects
 * has some methods for removing specific objects.
 *
 */
@SuppressWarnings("serial")
public class ResponseList <E>extends ArrayList<E>{

	/**
	 * Converts the key to text, so 42 matches a MUW key string or request ID of "42".
	 */
	public DispatchResponseMessage removeByContext(int context){
		return removeByContext(String.valueOf(context));
	}

	public DispatchResponseMessage removeByContext(String context){
		DispatchResponseMessage ret = null;
		// Removes every matching entry and returns the last one found, or null when none match;
		// elements that are not DispatchResponseMessage are skipped.
		for(Iterator<E> it = this.iterator(); it.hasNext();){
			E obj = it.next();
			if(obj instanceof DispatchResponseMessage){
				DispatchResponseMessage dRespMsgDO = (DispatchResponseMessage) obj;
				if(dRespMsgDO.getDispRespMsgDO().getResponseType() == 1 && dRespMsgDO.getDispRespMsgDO().getMUWKeyString().equals(context)){
					it.remove();
					ret = dRespMsgDO;
				}
				if(dRespMsgDO.getDispRespMsgDO().getResponseType() == 0 && dRespMsgDO.getDispRespMsgDO().getRequestID().equals(context)){
					it.remove();
					ret = dRespMsgDO;
				}
			}
		}
		return ret;
	}
	
}

package com.quatelin.mdcclient.framework.extensions.msginterceptor;

import com.quatelin.mdcclient.anchor.MainAnchorPoint;
import com.quatelin.mdcclient.lib.objects.WirelessClientException;

import java.util.LinkedList;

/**
 * This class creates a linked list of message interceptor instances and provides 
 * basic operations for adding and removing message interceptors to the list.
 *
 */
public class MsgInterceptorList {

	private LinkedList<AbstractMessageInterceptor> m_InterceptorList; 
	private static MsgInterceptorList m_Instance;
	private MsgInterceptorList(MainAnchorPoint anchorPt) {
		m_InterceptorList = new LinkedList <AbstractMessageInterceptor>();
	}
	
	public static MsgInterceptorList getInstance(MainAnchorPoint anchorPt) {

		if (m_Instance == null) {
			m_Instance = new MsgInterceptorList(anchorPt);
		}
		
		return m_Instance;
	}
	
	public void addInterceptorToList(AbstractMessageInterceptor interceptor) {
		
		// This appends at the end. It does not consult getPositionForInterceptor.
		m_InterceptorList.add(interceptor);
	}
	
	public AbstractMessageInterceptor getLastInterceptor() {
		
		// LinkedList.getLast() throws NoSuchElementException when no interceptor has been added.
		// getFirst() does the same.
		return m_InterceptorList.getLast();
	}
	
	public AbstractMessageInterceptor getFirstInterceptor() {
		
		return  m_InterceptorList.getFirst();
	}

	public AbstractMessageInterceptor getInterceptorAtPostion(int position) {
		// Throws IndexOutOfBoundsException when position is outside 0..size-1.
		return m_InterceptorList.get(position);
	}

	public void removeInterceptor(AbstractMessageInterceptor interceptor) throws WirelessClientException {

		// Membership uses equals(). Removing an interceptor that was never added fails with this
		// exception rather than being ignored.
		if(!m_InterceptorList.contains(interceptor))
			throw new WirelessClientException("Message Interceptor: " 
					+ interceptor.getClass().getSimpleName() 
					+ " is not an installed interceptor");

		m_InterceptorList.remove(interceptor);
		
	}

	public int getNumberOfMsgInterceptorsInstalled() {
		return m_InterceptorList.size();
	}
	
/**
 * Returns the position in the list to place a new message interceptor;
 * currently always the first position.
 * @return
 */
    public int getPositionForInterceptor(int priority) {
    	
    	// Both paths return 0, so neither the priority nor the list size changes the result.
    	if(m_InterceptorList.size() == 0)
    		return 0;
    	
    	return 0;
    }

}

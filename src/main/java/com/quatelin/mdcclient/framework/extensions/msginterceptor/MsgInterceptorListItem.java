/*
 * Pairs a message interceptor with an integer priority; both values are set once by the
 * constructor and only read back through the two getters.
 */
package com.quatelin.mdcclient.framework.extensions.msginterceptor;

public class MsgInterceptorListItem {

	private int m_Priority;
	private AbstractMessageInterceptor m_MsgInterceptor;
	
	public MsgInterceptorListItem(int priority, 
			AbstractMessageInterceptor interceptor) {
		
		this.m_Priority = priority;
		this.m_MsgInterceptor = interceptor;
	}
	
	public int getPriority() {
		
		return m_Priority;
	}
	
	public AbstractMessageInterceptor getMsgInterceptor() {
		return m_MsgInterceptor;
	}
}

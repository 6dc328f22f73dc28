/*
 * Keeps one shared, in-memory list of mail messages and tells registered listeners about each
 * change. Callers reach the single lazily created instance through getInstance. addMessage and
 * removeMessage update the Vector first, then call onMailStoreChanged on every listener in
 * registration order, passing the message with event 0 for add or 1 for remove.
 */
package com.quatelin.mdcclient.lib.objects;

import com.quatelin.mdcclient.lib.interfaces.MailStoreChangedListener;
import com.quatelin.mdcclient.permanentstorage.mailmessages.AbstractMailMessageDO;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.Vector;

public class MailBoxRecordStore {

	private static MailBoxRecordStore m_Instance;
    private Vector m_MailMessages = new Vector();
    
    
    private LinkedList m_Listeners = new LinkedList();
	
	
	private MailBoxRecordStore(){
		
	}
	
	
	public static MailBoxRecordStore getInstance(){
		if ( m_Instance == null ){
			m_Instance = new MailBoxRecordStore();
		}
		return m_Instance;
	}
	
	public void addMessage(AbstractMailMessageDO message){

		m_MailMessages.addElement(message);
		// 0: record added
		notifyStoreChanged(message, 0);
	}
	
	public void removeMessage(AbstractMailMessageDO message){
		
		// Listeners get event 1 even when the message was not in the store, because the result of
		// removeElement is ignored.
		m_MailMessages.removeElement(message);
		// 1: record removed
		notifyStoreChanged(message, 1);
	}
	
	public int size(){
		return m_MailMessages.size();
	}
	
	public void registerListener(MailStoreChangedListener listener){
	
		// Duplicates are kept, so a listener registered twice is notified twice per event.
		m_Listeners.add(listener);
		
	}
	
    public void deregisterListener(MailStoreChangedListener listener) {

        m_Listeners.remove(listener);
    }	
	
	/**
	 * Notify Message listeners of what event occured
	 * @param msg
	 * @param event
	 */
	private void notifyStoreChanged(AbstractMailMessageDO msg, int event) {

        for( Iterator it = m_Listeners.iterator(); it.hasNext(); ) {
            ( (MailStoreChangedListener) it.next() ).onMailStoreChanged(msg, event);
        }
    }		
	
}

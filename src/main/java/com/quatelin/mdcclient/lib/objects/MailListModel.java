package com.quatelin.mdcclient.lib.objects;

import com.quatelin.mdcclient.debug.RMLogger;
import com.quatelin.mdcclient.permanentstorage.mailmessages.AbstractMailMessageDO;
import com.sun.lwuit.events.DataChangedListener;
import com.sun.lwuit.events.SelectionListener;
import com.sun.lwuit.list.ListModel;

import java.util.Iterator;
import java.util.Vector;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Singleton list model holding the mail messages.
 */
public class MailListModel implements ListModel {

    /**
     * A lazily created singleton; every caller shares the same message list, selection and
     * listeners.
     */
    private static MailListModel m_Instance; 
	
	
	/**
	 * List of mail messages in system
	 */
	private CopyOnWriteArrayList<AbstractMailMessageDO>m_vMessages = null;
	
	/**
	 * List of selection listeners
	 */
	private CopyOnWriteArrayList<SelectionListener>m_SelectionListeners = null;
	
	/**
	 * List of data changed listeners
	 */
	private CopyOnWriteArrayList<DataChangedListener>m_DataChangedListeners;
	
	/**
	 * The current Item Selected.
	 */
	private volatile int m_CurrentIndex;
	
	/**
	 * Private constructor
	 */
	private MailListModel()
	{
		synchronized(this){
			m_vMessages = new CopyOnWriteArrayList<AbstractMailMessageDO>();
			m_CurrentIndex = 0;
			m_DataChangedListeners = new CopyOnWriteArrayList<DataChangedListener>();
			m_SelectionListeners = new CopyOnWriteArrayList<SelectionListener>();
		}
		
	}
	
	/**
	 * Singleton access method
	 * @return
	 */
	public static MailListModel getInstance(){
		if ( m_Instance == null ){
			m_Instance = new MailListModel();
		}
		return m_Instance;
		
	}
	
	public boolean isEmpty(){
			return m_vMessages.isEmpty();
	}
	
	public boolean contains(AbstractMailMessageDO message){
		return m_vMessages.contains(message);
	}
	
	public int indexOf(AbstractMailMessageDO message){
		// Returns -1 when the message is not in the list.
		if ( m_vMessages.contains(message) ){
			return m_vMessages.indexOf(message);
		}
		return -1;
	}
	
	public AbstractMailMessageDO getItemAt(int index) {
		// An out-of-range index gives null rather than an exception.
		if ( index < m_vMessages.size() && index >= 0 ){
			return m_vMessages.get(index);
		}
		return null;
	}

	/** {@inheritDoc} */
	public int getSize() {
		return m_vMessages.size();
	}
	
	/** {@inheritDoc} */
    public int getSelectedIndex()
    {
        return m_CurrentIndex;
    }
    
	/** {@inheritDoc} */
    public void setSelectedIndex(int index)
    {
        int oldIndex = m_CurrentIndex;
        // The new index is not range-checked, and selection listeners are notified even when it
        // equals the old one.
        m_CurrentIndex = index;
        this.notifySelectionListeners(oldIndex, index);
    }
	
	/** {@inheritDoc} */
	public synchronized void addDataChangedListener(DataChangedListener l) {
		synchronized(m_DataChangedListeners){
	        // Duplicates are ignored, so each listener gets one call per event.
	        if (!m_DataChangedListeners.contains(l)){
	            m_DataChangedListeners.add(l);
	        }
		}
    }

	/** {@inheritDoc} */
	public void removeDataChangedListener(DataChangedListener l) {
		synchronized(m_DataChangedListeners){
	        if(m_DataChangedListeners.contains(l)){
	        	m_DataChangedListeners.remove(l);
	        }
		}
    }

	/** {@inheritDoc} */
	public Vector /*<DataChangedListener>*/ getDataChangedListeners() {
		// Returns a fresh copy; changing the Vector does not change the registered listeners.
		DataChangedListener[] cla = m_DataChangedListeners.toArray(new DataChangedListener[m_DataChangedListeners.size()]);
		Vector v = new Vector();
		for ( DataChangedListener temp : cla ){
			v.addElement(temp);
		}
		return v;
    }

	/** {@inheritDoc} */
    public void addSelectionListener(SelectionListener s) {
		synchronized(m_SelectionListeners){
	        if (!m_SelectionListeners.contains(s)){
	            m_SelectionListeners.add(s);
	        }
		}
    }

	/** {@inheritDoc} */
    public void removeSelectionListener(SelectionListener s) {
		synchronized(m_SelectionListeners){   	
	        if(m_SelectionListeners.contains(s)){
	        	m_SelectionListeners.remove(s);
	        }
		}
    }
    
	/** {@inheritDoc} */
	public Vector /*<SelectionListeners>*/ getSelectionListeners() {
		SelectionListener[] cla = m_SelectionListeners.toArray(new SelectionListener[m_SelectionListeners.size()]);
		Vector v = new Vector();
		for ( SelectionListener temp : cla ){
			v.addElement(temp);
		}
		return v;
    }
	
	public void addItem(Object m){
		addItem((AbstractMailMessageDO)m);
	}
	
	/**
	 * Adds the message unless it is a run swap request, then notifies the observers.
	 * @param message
	 */
	public void addItem(AbstractMailMessageDO message){
		synchronized(m_vMessages){
			
			// Run swap request messages are never listed, and no event is sent for them.
			if(message.getMessageText().contains("REQUEST_RUN_SWAP")){
				return;
			}
			else{
				m_vMessages.add(message);
				// Reports the position of the new last item. Adding a third message sends index 2.
				notifyObservers(DataChangedListener.ADDED, m_vMessages.size()-1);				
			}
			
		}
	}

	/**
	 * Removes the message at the given index and notifies the observers.
	 * @param index
	 */
	public void removeItem(int index){
		synchronized(m_vMessages){
			// An invalid index throws before any listener is notified.
			m_vMessages.remove(index);
			notifyObservers(DataChangedListener.REMOVED,index);
		}
	}
	
	/**
	 * Method that checks if the message is represented in the list and
	 * removes it. It then notifies the observers of this change in the mail object data
	 * @param message The message to remove
	 */
	public void removeItem(AbstractMailMessageDO message){
		synchronized(m_vMessages){
			// The index is read before removal, so listeners get the old position. If the message
			// is absent they still get -1.
			int indx = m_vMessages.indexOf(message);
			m_vMessages.remove(message);
			notifyObservers(DataChangedListener.REMOVED, indx);
		}
	}
	
	/**
	 * Notifies the observers that the given message changed.
	 * @param message
	 */
	public void notifyChanged(AbstractMailMessageDO message){
		synchronized(m_vMessages){
			// Sends -1 if the message is not in the list.
			notifyObservers(DataChangedListener.CHANGED, m_vMessages.indexOf(message));
		}
	}
	
	/**
	 * Notifies all data changed listeners.
	 * @param type
	 * @param index
	 */
	private void notifyObservers(int type, int index){	
		synchronized(m_DataChangedListeners){
			if ( m_DataChangedListeners != null && m_DataChangedListeners.size() > 0 ){
				// Iterates over a snapshot of the copy-on-write list, so a listener may add or
				// remove listeners during its callback.
				for ( DataChangedListener temp : m_DataChangedListeners){
					temp.dataChanged(type, index);
				}
			}
		}
	}

    /**
     * Notifies all selection listeners.
     * @param oldSelection
     * @param newSelection
     */
    private void notifySelectionListeners(int oldSelection, int newSelection) {
		synchronized(m_SelectionListeners){
			if ( m_SelectionListeners != null && m_SelectionListeners.size() > 0 ){
				for ( SelectionListener temp : m_SelectionListeners){
					temp.selectionChanged(oldSelection, newSelection);
				}
			}
		}
    }
	
	
	public int size() {
		
		synchronized(m_vMessages){
			return m_vMessages.size();
		}
	}

	
	public void markMessageRead(AbstractMailMessageDO message){		
		if ( message != null ){
			// A null message is skipped. Listeners are told only when the message is in the list.
			message.markAsRead();
		}
		if ( m_vMessages.contains(message)){
			notifyObservers(DataChangedListener.CHANGED, m_vMessages.indexOf(message));
		}
	}
	
    /**
     * Returns the first AbstractMailMessageDO object in the list.
     *
     * @return the first AbstractMailMessageDO from the list
     */
    public AbstractMailMessageDO getFirst() {
    	// Returns the first non-null element, or null when there is none.
    	if((m_vMessages != null) && (!m_vMessages.isEmpty())){
    		Iterator it = m_vMessages.iterator();
    		while(it.hasNext()){
    			AbstractMailMessageDO msg = (AbstractMailMessageDO)(it.next());
    			if(msg != null){
    				return msg;
    			}
    		}
    	}
    	return null;
    }

    /**
     * Returns the last AbstractMailMessageDO object in the list.
     *
     * @return the last AbstractMailMessageDO from the list
     */
    public AbstractMailMessageDO getLast() {
    	// Returns the last non-null element, or null when there is none.
    	AbstractMailMessageDO result = null;
    	if((m_vMessages != null) && (!m_vMessages.isEmpty())){
			Iterator it = m_vMessages.iterator();
			while(it.hasNext()){
				AbstractMailMessageDO msg = (AbstractMailMessageDO)(it.next());
				if(msg != null){
					result = msg;
				}
			}
			return result;
		}
    	return result;
    }

    /**
     * Returns the next AbstractMailMessageDO object in the list.
     *
     * @param message the object to start from
     * @return the next AbstractMailMessageDO object in the list
     */
    public AbstractMailMessageDO getNext(AbstractMailMessageDO message) {
    	
    	if(message == null){
    		return null;
    	}
    	else if(!m_vMessages.contains(message)){
    		return null;
    	}
    	else{
    		int loopIndx = m_vMessages.indexOf(message);
    		int startIndx = loopIndx;
    		// Scans forward past the given message and wraps to the first one at the end. For [A,
    		// B, C], getNext(C) returns A. With only [A], getNext(A) returns A itself.
    		while(loopIndx < m_vMessages.size()){
    			if((m_vMessages.get(loopIndx) != null) && (loopIndx != startIndx)){
    				return m_vMessages.get(loopIndx);
    			}
    			else{
    				loopIndx += 1;
    			}
    		}
    		//if we made it this far then no valid "NEXT" was found so wrap back around to zero.
    		return this.getFirst();
    	}
    }

    /**
     * Returns the previous AbstractMailMessageDO object from the list.
     *
     * @param message the object to start from
     * @return the previous AbstractMailMessageDO object from the list
     */
    public AbstractMailMessageDO getPrev(AbstractMailMessageDO message) {
    	if(message == null){
    		return null;
    	}
    	else if((m_vMessages.size() <= 1) && (!m_vMessages.contains(message))){
    		return null;
    	}
    	else{
    		int loopIndx = m_vMessages.indexOf(message);
    		int startIndx = loopIndx;
    		// Scans backward and wraps to the last message. For [A, B, C], getPrev(A) returns C.
    		while(loopIndx >= 0){
    			if((m_vMessages.get(loopIndx) != null) && (loopIndx != startIndx)){
    				return m_vMessages.get(loopIndx);
    			}
    			else{
    				loopIndx -= 1;
    			}
    		}
    		//if we made it this far then no valid "PREVIOUS" was found so wrap back around to last item.
    		return this.getLast();
    	}
    }

    /**
     * Returns the number of messages in the list
     *
     * @return the number of messages in the list
     */
    public int getNumMessages() {

       // The 0x100 flag tested here is the same value as the 256L level passed to log.
       if ( (RMLogger.getInstance().getLogFlags() & RMLogger.DEBUG_CAT_FLOW) != 0L ){
          RMLogger.getInstance().log(this, "m_vMessage.size(): ", RMLogger.DEBUG_CAT_FLOW);
       }

       if ( m_vMessages != null ){
          return m_vMessages.size();
       } else {
          return 0;
       }
    }

    /**
     * Returns the number of messages which are marked unread.
     *
     * @return The number of unread messages.
     */
    public int getNumMessagesUnread() {
        int num = 0;
        if((m_vMessages != null) && (!m_vMessages.isEmpty())){
        	Iterator it = m_vMessages.iterator();
        	while(it.hasNext()){
        		if(((AbstractMailMessageDO)(it.next())).isUnread()){
        			num++;
        		}
        	}
        }
        return num;
    }
    
    
    /* (non-Javadoc)
     * @see com.sun.lwuit.list.ListModel#indexOf(java.lang.Object)
     */
    public int indexOf(Object item) {
    	// This Object overload always returns -1. The typed indexOf above is used only when the
    	// argument's static type is AbstractMailMessageDO.
    	return -1;
	}
	
}

package com.quatelin.mdcclient.lib.objects;

import java.util.Enumeration;
import java.util.Vector;

/**
 * Simple queue backed by a Vector.
 */
public class Queue {
	/**
	 * This attribute is used to represent the data-store
	 * of this queue. 
	 */
	private Vector m_queue;
	
	public Queue() {
		m_queue = new Vector();
	}

	/**
	 * A capacity below 1 falls back to the Vector default.
	 */
	public Queue(int initialCapacity) {
		if (initialCapacity >= 1)
			m_queue = new Vector(initialCapacity );
		else
			m_queue = new Vector();
	}
	
	public synchronized void enQueue(Object obj){
		m_queue.addElement(obj);
	}

	/**
	 * The next deQueue returns this element.
	 */
	public synchronized void enQueueAtTop(Object obj){
		m_queue.insertElementAt(obj,0);
	}
	/**
	 * Returns null when the queue is empty. A stored null element cannot be told apart from an
	 * empty queue.
	 */
	public synchronized Object deQueue(){
		Object returnObject = null;
		if(!this.m_queue.isEmpty()){
			returnObject = m_queue.elementAt(0);
			m_queue.removeElementAt(0);
		}
		return returnObject;
	}
	public boolean isEmpty(){
		return m_queue.isEmpty();
	}
	public int size(){
		return m_queue.size();
	}
	/**
	 * This is spare capacity of the backing Vector, not a limit. The Vector grows, so enQueue
	 * works even at 0.
	 */
	public int availableRoom(){
		return(m_queue.capacity() - m_queue.size());
	}

	/**
	 * Dequeues the next element as a string.
	 * @return the element's string, or a single space when the queue is empty
	 */
	public synchronized String deQueueString() {
		String returnString = " ";
		Object obj = deQueue();
		// A stored null also yields a single space.
		if(obj == null)
			returnString = " ";
		else 
			returnString = obj.toString();
		return returnString;		
	}

	public void printQueue(){
		Enumeration enume = m_queue.elements();
		while(enume.hasMoreElements()){
			String element = enume.nextElement().toString();
			System.out.print(element + " ");
		}
		System.out.println();
	}

}

/*
 * Thread-shared FIFO of arbitrary objects backed by a Vector. enQueue appends at the tail,
 * enQueueAtTop jumps an item to the head, and deQueue takes from the head. The adding and removing
 * methods are synchronized on the queue, while the others read the Vector directly. A null from
 * deQueue means the queue was empty or a null was enqueued.
 */
package com.quatelin.mdcclient.framework.listtypes;

import com.quatelin.mdcclient.anchor.MainAnchorPoint;
import com.quatelin.mdcclient.debug.RMLogger;

import java.util.Enumeration;
import java.util.Vector;

public class Queue
{
    private Vector<Object> m_queue;

    public Queue(MainAnchorPoint oAnchor)
    {
        m_queue = new Vector<Object>();
    }

    /**
     * A capacity below 1 falls back to Vector's default capacity of 10.
     */
    public Queue(int initialCapacity)
    {
        if (initialCapacity >= 1)
            m_queue = new Vector<Object>(initialCapacity);
        else
            m_queue = new Vector<Object>();
    }
    public synchronized void enQueue(Object object)
    {
        m_queue.addElement(object);
    }

    public synchronized void enQueueAtTop(Object object) 
    {
            m_queue.insertElementAt(object, 0);
    }

    /**
     * Reads and removes index 0 under one lock, so two threads never get the same item.
     */
    public synchronized Object deQueue()
    {
        Object object = null;
        
        if(!m_queue.isEmpty())
        {
            object =  m_queue.elementAt(0);
            m_queue.removeElementAt(0);            
        }
        return object;
    }

    public boolean isEmpty()
    {
        return m_queue.isEmpty();
    }

    public int size()
    {
        return m_queue.size();
    }

    /**
     * This is room before the Vector next grows, not a hard limit: with capacity 10 and 3 items it
     * returns 7, and enqueuing past that still succeeds.
     */
    public int availableRoom()
    {
        return m_queue.capacity()-m_queue.size();
    }
    
    /**
     * An empty queue yields a single space rather than null.
     */
    public synchronized String deQueueString()
    {
        Object tmp = deQueue();
        if(tmp == null)
            return " ";
        else
            return tmp.toString();
    }
    
    public void printQueue()
    {
        Enumeration<Object> e = m_queue.elements();
        while (e.hasMoreElements()) 
        {
            String temp = e.nextElement().toString();
            if((RMLogger.getInstance().getLogFlags() & RMLogger.DEBUG_CAT_FLOW)!=0)
            	RMLogger.getInstance().log(this, temp + " ", RMLogger.DEBUG_CAT_FLOW);
        }
    }
    
    /**
     * Unlike deQueue, this only peeks, and it throws NoSuchElementException when the queue is
     * empty.
     */
    public Object getNextInQueue()
    {
        return m_queue.firstElement();   
    }
    
    public Object getItemInQueue(int i)
    {
        return m_queue.get(i);
    }
    
    public int getItemIndexInQueue(Object oObject)
    {
        return m_queue.indexOf(oObject);
    }
    
    public boolean removeItemFromQueue(Object oObject)
    {
        return m_queue.remove(oObject);
    }
}

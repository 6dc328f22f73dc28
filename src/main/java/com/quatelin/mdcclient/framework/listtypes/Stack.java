/*
 * LIFO stack of arbitrary objects on a Vector whose tail is the top; push and pop are
 * synchronized, and pop returns null when the stack is empty.
 */
package com.quatelin.mdcclient.framework.listtypes;

import java.util.Vector;

public class Stack 
{
    private Vector<Object> m_stack;
    
    public Stack()
    {
         m_stack = new Vector<Object>();
    }
    
    public Stack(int initialCapacity)
    {
        if(initialCapacity >= 1)
            m_stack = new Vector<Object>(initialCapacity);
        else
            m_stack = new Vector<Object>();
    }
    
    public synchronized void push(Object object)
    {
        m_stack.add(object);
    }
    
    public synchronized Object pop()
    {
        if(m_stack.isEmpty()) 
        {
            return null;
        }
        else
        {
            Object object = m_stack.lastElement();
            m_stack.removeElementAt(m_stack.size()-1);
            return object;
        }
    }
    
    public boolean isEmpty() 
    {
        return m_stack.isEmpty();
    }
    
    public int size()
    {
        return m_stack.size();
    }
    
    /**
     * Free slots before the Vector grows; a Stack(5) holding 2 items reports 3.
     */
    public int availableRoom()
    {
        return m_stack.capacity()-m_stack.size();
    }
}

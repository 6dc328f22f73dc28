/*
 * Base container for one prompt answer: it keeps a type code, the current text value and a saved
 * copy, and leaves reading, writing, clearing and the empty test to subclasses.
 */
package com.quatelin.mdcclient.ui.components.containers.prompts.answer;

import com.sun.lwuit.Container;

public abstract class AbstractAnswer extends Container
{
	private int		m_Type;
	protected String 	m_Value;
	protected String 	m_PreviousAnswer;
	protected boolean 	m_isEnabled = true;
	
	public AbstractAnswer(int anstype)
	{
		setType(anstype);
	}
	
	public void setType(int anstype)
	{
		m_Type = anstype;
	}
		
	public int getType()
	{
		return m_Type;			
	}
	
	/**
	 * Enabling with a non-empty saved copy restores it into m_Value; disabling moves m_Value into
	 * the saved copy and leaves "".
	 */
	public void setEnabled(boolean bVal)
	{
		m_isEnabled = bVal;
		if (m_isEnabled && m_PreviousAnswer != null && !m_PreviousAnswer.equals(""))
		{
			m_Value = m_PreviousAnswer;
		}
		else
		{
			m_PreviousAnswer = m_Value;
			m_Value = "";
		}
	}
	
	public boolean isEnabled()
	{
		return m_isEnabled;
	}

	public abstract String getValue();
	
	public abstract boolean isEmptyOrZero();
	
	public abstract void reset();
	
	public abstract void setValue(String value);
}

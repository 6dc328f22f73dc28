/*
 * Describes one setting question with a type and optional description, either as a single bit or
 * as a multiple-choice list of bits with matching answer texts. The constructor used fixes
 * isMultipleChoice; the single-bit form leaves the bit and answer arrays unset, so the array
 * accessors belong to the multiple-choice form.
 */
package com.quatelin.mdcclient.lib.objects;

public class SettingData 
{
	private final int m_Type;
	private final String m_Question;
	private final String m_Description;
	private long m_Bit;
	
	private final boolean m_IsMultipleChoice;
	private long[] m_Bits;
	private String[] m_Answers;

	
	public SettingData(int type, String question, String description, long bit)
	{
		m_Type = type;
		m_Question = question;
		m_Description = description;
		m_Bit = bit;
		m_IsMultipleChoice = false;
	}

	public SettingData(int type, String question, String description, long[] bits, String[] answers)
	{
		m_Type = type;
		m_Question = question;
		m_Description = description;	
		m_Bits = bits;
		m_IsMultipleChoice = true;
		m_Answers = answers;
	}

	public int getType()
	{
		return m_Type;
	}

	public String getQuestion()
	{
		return m_Question;
	}

	public long getBit()
	{
		return m_Bit;
	}
	
	public long getFirstBitProperty()
	{
		if(m_Bits.length >= 1)
		{
			return m_Bits[0];
		}
		return 0;
	}

	public long getSecondBitProperty()
	{
		if(m_Bits.length >= 2)
		{
			return m_Bits[1];
		}
		return 0;
	}
	
	/**
	 * Returns 0 when index is past the end: with two bits, index 2 checks 2 >= 3, fails and yields
	 * 0.
	 */
	public long getBitProperty(int index)
	{
		if(m_Bits.length >= 1 + index)
		{
			return m_Bits[index];
		}
		return 0;		
	}
	
	public String getDescription()
	{
		if(m_Description == null)
		{
			return "";
		}
		return m_Description;
	}
	
	public boolean isMultipleChoice()
	{
		return m_IsMultipleChoice;
	}
	
	/**
	 * A single-bit setting counts as one choice; a multiple-choice one has as many choices as
	 * answer texts.
	 */
	public int getNumberOfChoices()
	{
		if(m_IsMultipleChoice)
		{
			return m_Answers.length;
		}
		return 1;
	}
	public String[] getAnswers()
	{
		return m_Answers;
	}
	
	public String getAnswerOne()
	{
		if(m_Answers.length >= 1)
		{
			return m_Answers[0];
		}
		return null;
	}

	public String getAnswerTwo()
	{
		if(m_Answers.length >= 2)
		{
			return m_Answers[1];
		}
		return null;
	}
	
	public String getAnswerThree()
	{
		if(m_Answers.length >= 3)
		{
			return m_Answers[2];
		}
		return null;
	}
}

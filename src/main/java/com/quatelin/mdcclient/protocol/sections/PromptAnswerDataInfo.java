package com.quatelin.mdcclient.protocol.sections;

import com.quatelin.mdcclient.debug.RMLogger;
import com.quatelin.mdcclient.framework.listitem.PromptsListItem;
import com.quatelin.mdcclient.lib.utils.StringHelpers;
import com.quatelin.mdcclient.lib.utils.UsefulTools;

/**
 * This class represents the part of a message transfer protocol that an answer
 * to some question.
 */
public class PromptAnswerDataInfo extends BaseInfo
{
    private String m_Answers[] = null;
    private int m_Flags = 0;

    private Integer m_PromptIndex = null;

    /**
     * Constructor that initializes an object of this class with
     * a single prompt answer.
     *
     * @param flags Flags of the section.
     * @param prompt The prompt whose value is the answer.
     * @param promptIndex Index of the prompt, 1-based as sent.
     */
    public PromptAnswerDataInfo( int flags,
                                 PromptsListItem prompt,
                                 int promptIndex)
    {
        m_Flags = flags;
        m_Answers = new String[1];
        m_Answers[0] = prompt.getValue();
        m_PromptIndex = Integer.valueOf( promptIndex - 1 );
    }

    public PromptAnswerDataInfo( int flags,
                                 PromptsListItem prompts[])
    {
        m_Flags = flags;
        m_Answers = new String[prompts.length];
        for ( int i = 0 ; i < prompts.length ; i++ )
        {
            m_Answers[i] = prompts[i].getPromptEnteredValue();
        }
    }

    public PromptAnswerDataInfo( int flags,
                                 String answers[] )
    {
        m_Flags = flags;
        m_Answers = answers;
    }

    /**
     * Constructor that initializes an object of this class with
     * the value parsed from the string passed in the parameter.
     *
     * @param valueString Section as a string object.
     */
    public PromptAnswerDataInfo( String valueString )
    {
        try
        {
            // flag 0x100 marks a single answer preceded by its prompt index.
            String fields[] = StringHelpers.split( valueString, '\u0006', false );
            m_Flags = Integer.parseInt( fields[0], 16 );
            if ( ( m_Flags & 0x100 )!= 0 )
            {
                String[] promptIndexAndAnswer =
                    StringHelpers.split( fields[1], '\u0007', false );
                m_PromptIndex = Integer.valueOf( promptIndexAndAnswer[0] ).intValue() - 1;
                m_Answers = new String[1];
                m_Answers[0] = promptIndexAndAnswer[1];
            }
            else
            {
                m_Answers = StringHelpers.split( fields[1], '\u0007', false );
            }
        }
        catch( Exception e )
        {
            // log flag 8 enables messaging logs.
            if ( ( RMLogger.getInstance().getLogFlags() & RMLogger.DEBUG_CAT_ERROR ) != 0L )
            {
                RMLogger.getInstance().log(
                        this,
                        "Parsing prompt " +
                        "answer data section message - " +
                        valueString +
                        "\n" + UsefulTools.getExceptionStackTrace( e),
                        RMLogger.DEBUG_CAT_ERROR );
            }
        }
    }

    public boolean isSingleAnswer()
    {
        return ( m_Flags & 0x100 ) != 0;
    }

    public int getFlags()
    {
        return m_Flags;
    }

    public String[] getAnswers()
    {
        return m_Answers;
    }

    public Integer getPromptIndex()
    {
        return m_PromptIndex;
    }
    /* (non-Javadoc)
     * @see com.quatelin.mdcclient.protocol.sections.BaseInfo#formatProtocolSection()
     */
    public String formatProtocolSection()
    {
        StringBuffer protocolBuffer = new StringBuffer();
        protocolBuffer.append( Integer.toHexString( m_Flags ) );
        protocolBuffer.append( '\u0006' );
        if ( m_PromptIndex != null && ( m_Flags & 0x100 ) !=0 )
        {
            protocolBuffer.append( m_PromptIndex + 1 );
            protocolBuffer.append( '\u0007' );
        }
        
        if ( m_Answers != null )
        {
            for ( int i = 0 ; i < m_Answers.length - 1 ; i++ )
            {
                protocolBuffer.append( m_Answers[i] );
                protocolBuffer.append( '\u0007' );
            }
            protocolBuffer.append( m_Answers[m_Answers.length - 1]);
        }
        else
        {
            protocolBuffer.append( "" );
            protocolBuffer.append( '\u0007' );
        }
        return protocolBuffer.toString();
    }
}

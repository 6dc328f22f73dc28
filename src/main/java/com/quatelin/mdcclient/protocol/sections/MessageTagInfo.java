package com.quatelin.mdcclient.protocol.sections;

import com.quatelin.mdcclient.lib.utils.StringHelpers;

/**
 * This class represents the part of a message transfer protocol that contains
 * a tag of an acknowledged message.
 */
public class MessageTagInfo extends BaseInfo
{
    //##### Attributes #####

    private int m_MessageEchoTag = 0;

    //##### Construction #####
    /**
     * Constructor that initializes an object of this class with
     * the message tag value.
     *
     * @param messageEchoTag Tag as an integer value.
     */
    public MessageTagInfo( int messageEchoTag )
    {
        m_MessageEchoTag = messageEchoTag;
    }

    /**
     * Constructor that initializes an object of this class with
     * the value parsed from the string passed in the parameter.
     *
     * @param valueString Tag as a string object.
     */
    public MessageTagInfo( String valueString )
    {
        try
        {
            String[] messageTagInfo = StringHelpers.split( valueString, '\u0006', false );
            m_MessageEchoTag = Integer.parseInt( messageTagInfo[0] );
        }
        catch( NumberFormatException e )
        {
            // if tag can't be parsed, leave it initialized to 0.
            e.toString();
        }
    }


    //##### Functions #####

    /**
     * Returns a String object that represents current attribute values, which can be
     * inserted into the protocol message.
     *
     * @return String object that represents an object of this class.
     */
    public String formatProtocolSection()
    {
        return Integer.toString( m_MessageEchoTag );
    }



    //##### Access #####

    /**
     * Returns the tag of the message that was acknowledged.
     *
     * @return Tag of the message that was acknowledged as an integer value.
     */
    public int getMessageEchoTag()
    {
        return m_MessageEchoTag;
    }

    /**
     * Returns a String object that describes properties of and data held by
     * the current instance of this class.
     *
     * @return Representation of this object as a String object.
     */
    public String toString()
    {
        StringBuffer buffer = new StringBuffer();
        buffer.append( "ACK'd Message Tag: " );
        buffer.append( Integer.toString( m_MessageEchoTag ) );
        return buffer.toString();
    }
}

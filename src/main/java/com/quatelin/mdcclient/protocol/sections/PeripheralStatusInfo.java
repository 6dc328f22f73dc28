package com.quatelin.mdcclient.protocol.sections;

import com.quatelin.mdcclient.anchor.MainAnchorPoint;

/**
 *
 * A PeripheralStatusInfo object represents a DC section of a message.
 */
public class PeripheralStatusInfo extends BaseInfo
{
    //##### Constants #####
    
    
    
    /** Index of the "name" field in the MSG_TYPE_PERISTAT array of fields. */
    public final static int MSGSECT_PERISTAT_FIELDNUM_NAME                = 1;
    /** Index of the "action taken" field in the MSG_TYPE_PERISTAT array of fields. */
    public final static int MSGSECT_PERISTAT_FIELDNUM_ACTION              = 0;
    /** Index of the "return code" field in the MSG_TYPE_PERISTAT array of fields. */
    public final static int MSGSECT_PERISTAT_FIELDNUM_RETCODE             = 2;
    /** Index of the "return value" field in the MSG_TYPE_PERISTAT array of fields. */
    public final static int MSGSECT_PERISTAT_FIELDNUM_VALSTR              = 3;
    /** Index of the "command ID" field in the MSG_TYPE_PERISTAT array of fields. */
    public final static int MSGSECT_PERISTAT_FIELDNUM_CMDNUM              = 4;
    /** The minimum number of fields that can be in a peripheral status message. */
    public final static int MSGSECT_PERISTAT_MINNUMFIELDS                 = 5;

    

    // static fields for the PSTA return codes.
    public final static int PSTA_RC_A_ERR_SYSERR                   = 0x01800040;

    /* classes, masks and values */
    public final static int PSTA_RC_C_NOTIFICATION                 = 0x02000100;
    public final static int PSTA_RC_C_CMD_RESPONSE                 = 0x02000200;
    public final static int PSTA_RC_C_CMD_FAILURE                  = 0x02800300;

    //##### Attributes #####

    private String m_Name = null;
    private int    m_Action = 0;
    private int    m_RetCode = 0;
    private String m_RetValString = null;
    private int    m_CmdFieldNum = 0;


//##### Construction #####
    /**
     * Constructor that instantiates a PeripheralStatus object and initializes its
     * attributes with the values of method parameters.
     *
     * @param anchor A reference to the main anchor point of this mobile client.
     * @param name Peripheral name.
     * @param action Action taken.
     * @param retCode Return code.
     * @param retValString Return string.
     * @param cmdFieldNum Command field number.
     */
    public PeripheralStatusInfo( MainAnchorPoint anchor,
                         String name,
                         int action,
                         int retCode,
                         String retValString,
                         int cmdFieldNum )
    {
        m_Name = name;
        m_Action = action;
        m_RetCode = retCode;
        m_RetValString = retValString;
        m_CmdFieldNum = cmdFieldNum;
    }


    /**
     * Constructor that instantiates a new PeripheralStatusInfo object with default attribute values.
     */
    public PeripheralStatusInfo()
    {}


    //##### Functions #####
    /**
     * Converts a PeripheralStatusInfo object into its String representation, which can be sent
     * in the protocol message.
     *
     * @return A String object representing the PeripheralStatusInfo object.
     */
    public String formatProtocolSection()
    {
        return new StringBuffer()
                            .append( m_Action )
                            .append( '\u0006' )
                            .append( m_Name )
                            .append( '\u0006' )
                            .append( m_RetCode )
                            .append( '\u0006' )
                            .append( m_RetValString )
                            .append( '\u0006' )
                            .append( m_CmdFieldNum )
                            .toString();
    }

    //##### Access #####
    
    public int getAction()
    {
        return m_Action;
    }

    public void setAction( int action )
    {
        this.m_Action = action;
    }

    public String getName()
    {
        return m_Name;
    }

    public void setName( String name )
    {
        this.m_Name = name;
    }

    public int getRetCode()
    {
        return m_RetCode;
    }

    public void setRetCode( int retCode )
    {
        this.m_RetCode = retCode;
    }

    public String getRetValString()
    {
        return m_RetValString;
    }

    public void setRetValString( String retValString )
    {
        this.m_RetValString = retValString;
    }

    public int getCmdFieldNum()
    {
        return m_CmdFieldNum;
    }

    public void setCmdFieldNum( int cmdFieldNum )
    {
        this.m_CmdFieldNum = cmdFieldNum;
    }

}

package com.quatelin.mdcclient.protocol.sections;

import com.quatelin.mdcclient.lib.utils.StringHelpers;

public class LoginRequestInfo
   extends BaseInfo 
{
    public static int DEFAULT                = 0;
    public static int DRIVER                 = 4;
    public static int SUPERVISOR             = 8;
    public static int WHEELCHAIR_TEST        = 1;
    public static int WHEELCHAIR_TEST_SUCCESS= 1;
    public static String PIN_TYPE_CLEAR_TEXT = "0";
    
    public static int SUBFIELD_PIN_INDEX = 0;
    public static int SUBFIELD_PIN_TYPE_INDEX = 1;
    
    private String m_sDriverId = null;
    private String m_sDriverPIN= null;
    private String m_sDriverPINType = null;
    private String m_sVehicle  = null;
    private int m_iDriverType = 0;
    private int m_iTestsPerformed = 0;
    private int m_iTestOutcomes = 0;
    	
	public LoginRequestInfo( String serialized )
    {
	    String[] dataMembers = StringHelpers.split( serialized, '\u0006', false );
        m_sDriverId = dataMembers[ 0 ];
        m_sDriverPIN= dataMembers[ 1 ];
        // split the pin field and subfields [*pin * pinType]
        String[] pinMembers = StringHelpers.split( dataMembers[ 1 ], (char)0x07, false );
        if( pinMembers != null && pinMembers.length == 2 )
        {   m_sDriverPIN = pinMembers[SUBFIELD_PIN_INDEX];
            m_sDriverPINType = pinMembers[SUBFIELD_PIN_TYPE_INDEX];
        }
        else m_sDriverPINType = PIN_TYPE_CLEAR_TEXT;
        m_iDriverType = Integer.parseInt( dataMembers[ 2 ]);
        m_iTestsPerformed = Integer.parseInt( dataMembers[ 3 ], 16 );
        m_iTestOutcomes = Integer.parseInt( dataMembers[ 4 ], 16 );
        m_sVehicle = dataMembers[ 5 ];
    }
	
	public LoginRequestInfo()
	{
		//Do nothing! 
	}

    public LoginRequestInfo( String ID, String PIN )
    {   m_sDriverId = ID;
        m_sDriverPIN= PIN;
        m_sDriverPINType = PIN_TYPE_CLEAR_TEXT;
        m_sVehicle = "";
        m_iDriverType = DEFAULT;
        m_iTestsPerformed = 0;
        m_iTestOutcomes = 0;
    }
  
    public LoginRequestInfo( String ID, String PIN, String vehicle )
    {   m_sDriverId = ID;
        m_sDriverPIN = PIN;
        
        // split the pin field and subfields [*pin * pinType]
        String[] dataMembers = StringHelpers.split( m_sDriverPIN, (char)0x07, false );
        if( dataMembers != null && dataMembers.length == 2 )
        {   m_sDriverPIN = dataMembers[SUBFIELD_PIN_INDEX];
            m_sDriverPINType = dataMembers[SUBFIELD_PIN_TYPE_INDEX];
        } 
        else
        {    m_sDriverPIN = PIN;
             m_sDriverPINType = PIN_TYPE_CLEAR_TEXT;
        }
        
        m_sVehicle = vehicle;
        m_iDriverType = DEFAULT;
        m_iTestsPerformed = 0;
        m_iTestOutcomes = 0;
    }    
    
    public LoginRequestInfo( String ID, String PIN, String pinType, String vehicle )
    {
        m_sDriverId = ID;
        m_sDriverPIN = PIN;
        if( pinType != null )
             m_sDriverPINType = pinType;
        else m_sDriverPINType = PIN_TYPE_CLEAR_TEXT;
        
        m_sVehicle = vehicle;
        m_iDriverType = DEFAULT;
        m_iTestsPerformed = 0;
        m_iTestOutcomes = 0;
    }
    
    @Override
    public String formatProtocolSection()
    {
        StringBuffer ret = new StringBuffer();
        char sep = '\u0006';
        char subSep = '\u0007';

        ret.append( m_sDriverId ).append( sep );
        ret.append( m_sDriverPIN ).append( subSep );
        ret.append( m_sDriverPINType ).append( sep );

        ret.append( Integer.toString(m_iDriverType)).append( sep );
        // testsperformed and testoutcome as hexadecimal
        ret.append( Integer.toHexString(m_iTestsPerformed) ).append( sep );
        ret.append( Integer.toHexString(m_iTestOutcomes) ).append( sep );
        ret.append( m_sVehicle );
        
        return ret.toString();
    }
    
    public void setDriverId( String sID )
    {  m_sDriverId = sID; 
    }
    
    public String getDriverId()
    {  return m_sDriverId; 
    }
    
    public void setDriverPIN( String sPin )
    {  m_sDriverPIN  = sPin; 
    }
    
    public String getDriverPIN()
    {  return m_sDriverPIN;  
    }
        
    public void setVehicle( String sVehicle )
    {  m_sVehicle = sVehicle; 
    }
    
    public String getVehicle()
    {  return m_sVehicle; 
    }
    
    public void setDriverType( int iDriverType )
    {  m_iDriverType = iDriverType; 
    }
    
    public int getDriverType()
    {  return m_iDriverType; 
    }

    public void setTestsPerformed( int iTestsPerformed )
    {
        m_iTestsPerformed = iTestsPerformed;
    }
    
    public int getTestsPerformed()
    {
        return m_iTestsPerformed;
    }

    public void setTestOutcomes( int iTestOutcomes )
    {
        m_iTestOutcomes = iTestOutcomes;
    }

    public int getTestOutcomes()
    {
        return m_iTestOutcomes;
    }
    
}

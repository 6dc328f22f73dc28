package com.quatelin.mdcclient.protocol.sections;

import com.quatelin.mdcclient.framework.listitem.AbstractListItem;
import com.quatelin.mdcclient.lib.utils.RMP_CRC;

import java.io.UnsupportedEncodingException;

public class ListMessageInfo
   extends BaseInfo
{
    public static final int CANNED_MSG_LIST   = 0;
    public static final int NO_SHOW_TYPE_LIST = 1;
    public static final int PAYMENT_TYPE_LIST = 2;
    public static final int BREAK_TYPE_LIST   = 3;
    public static final int PROMPTS_LIST      = 4;
    
    
    private int m_iListID = 0;
    public AbstractListItem[] m_arroListItems = null;  // list of possible choices to choose from for this update
    
	public ListMessageInfo(int listID, AbstractListItem[] listItems )
    {	m_iListID = listID;
	    m_arroListItems = listItems;
    }
    
    @Override
    public String formatProtocolSection()
    {	StringBuffer ret = new StringBuffer();
    	
        ret.append( Integer.toString( m_iListID ));
        
        if( m_arroListItems  != null )
        {
            for( int i = 0; i < m_arroListItems.length; i++ )
            {
	            if( m_arroListItems[ i ] != null )
		        {  ret.append( '\u0006' );
                   ret.append( m_arroListItems[ i ].toProtocolString()  );
		        }
            }
        }
        
        return ret.toString();
    }
    
    public int getCRCValue()
    {	
    	RMP_CRC crc = new RMP_CRC();
    	
    	String sectionString = this.formatProtocolSection();
    	
    	try
		{
			return ( crc.calc(sectionString));
		} 
    	catch (UnsupportedEncodingException e)
		{  e.printStackTrace();       
		}
		
		return 0;
    }
}

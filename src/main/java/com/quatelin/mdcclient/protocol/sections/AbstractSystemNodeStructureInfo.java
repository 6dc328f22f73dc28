package com.quatelin.mdcclient.protocol.sections;

import com.quatelin.mdcclient.debug.RMLogger;

/**
 * This simply exposes the structure of a system node update.
 * This class is not concrete; subclasses supply the structure.
 * 
 */
public abstract class AbstractSystemNodeStructureInfo extends BaseInfo
{
	// this defines the structure fields for updateable system node msgs
	public abstract class AbstractSystemNodeStructure 
	{
		public abstract String [] getFields ();
	}
	
	protected AbstractSystemNodeStructure m_Structure = null;
	
	protected int m_StructureType = 0;
	
	public AbstractSystemNodeStructureInfo ()
	{
		
	}
	
	@Override
	public String formatProtocolSection()
	{
		String sReturnValue = "";
		
		StringBuffer sbBuff = new StringBuffer();
		
		if (m_Structure.getFields() == null || 
				m_Structure.getFields().length < 1)
		{
			if ( (RMLogger.getInstance().getLogFlags() & RMLogger.DEBUG_CAT_WARN) != 0L)
				RMLogger.getInstance().log(this, 
						"structure has no fields or was null!  using empty string for structure.", 
						RMLogger.DEBUG_CAT_WARN);
		}
		else
		{
			sbBuff.append ( m_Structure.getFields()[0]);
			
			for (int i=1; i<m_Structure.getFields().length; i++)
			{
				sbBuff.append ('\u0007');
				sbBuff.append ( m_Structure.getFields()[i]);
			}
			
			sReturnValue = sbBuff.toString();
		}
		
		return sReturnValue;
	}

	public AbstractSystemNodeStructure getStructure() {
		return m_Structure;
	}

	public int getStructureType() {
		return m_StructureType;
	}

	public void setStructureType(int structureType) {
		m_StructureType = structureType;
	}

}

/*
 * A unit of work treated as a run, with extra fields for its run id, start and end names,
 * sort-order bounds and last stop name. Only the single-argument constructor fills these from the
 * wrapped unit of work; the other constructors leave runId at 0 and the names and bounds unset
 * until setters are called.
 */
package com.quatelin.mdcclient.lib.objects;

import com.quatelin.mdcclient.anchor.MainAnchorPoint;

/**
 * This class represents a run, a unit of work with a start and an end address.
 */
public class Run extends ManifestUnitOfWorkDO
{
	public Run(MainAnchorPoint anchor, ManifestUnitOfWorkDO uow)
	{
		super(anchor, uow);
	}

	
	public Run(int id, String name)
	{
		super(id, name);
	}
	
    
    
    // the run id that the UnitsOfWork that make up this run have
    private int runId;
    
    // the string name of the run
    private String startRunName;
    private long sortMin;
    private long sortMax;
    private String endRunName;
    private String lastStopName;
    
    /**
     * Copies the id as the run id, takes the start name and sortMin from address one, and takes
     * the end name and sortMax from address two, so both addresses must be non-null here.
     */
    public Run(final ManifestUnitOfWorkDO mumpdo)
    {
    	super(mumpdo);
    	this.runId = this.getId();
    	this.startRunName = this.getAddressOneDO().getCommonName();
    	this.endRunName = this.getAddressTwoDO().getCommonName();
    	this.sortMin = this.getAddressOneDO().getSortOrder();
    	this.sortMax = this.getAddressTwoDO().getSortOrder();
    }
    
    /**
     * Overridden to read and write runId, which the copy constructor seeds from getId().
     */
    @Override
	public int getFrRunId() 
    {
		return this.runId;
	}
    
    @Override
	public void setFrRunId(int frRunId) 
    {
		this.runId = frRunId;
	}
    
    public String getStartRunName()
    {
    	return this.startRunName;
    }
    
    public void setStartRunName(String startRunName)
    {
    	this.startRunName = startRunName;
    }
    
    public long getSortMin() 
    {
		return sortMin;
	}
    
	public void setSortMin(long sortMin) 
	{
		this.sortMin = sortMin;
	}

	public long getSortMax() 
	{
		return sortMax;
	}

	public void setSortMax(long sortMax) 
	{
		this.sortMax = sortMax;
	}

    public String getEndRunName()
    {
    	return this.endRunName;
    }
    
    public void setEndRunName(String endRunName)
    {
    	this.endRunName = endRunName;
    }

	public String getLastStopName() {
		return lastStopName;
	}

	public void setLastStopName(String lastStopName) {
		this.lastStopName = lastStopName;
	}
}

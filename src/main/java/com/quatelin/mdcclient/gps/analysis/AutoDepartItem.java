/*
 * Pairs a stop endpoint with its unit of work; the analyzer rechecks each item's endpoint against
 * new GPS fixes and drops the item once the check reports an auto depart.
 */
package com.quatelin.mdcclient.gps.analysis;

import com.quatelin.mdcclient.lib.objects.AddressDO;
import com.quatelin.mdcclient.lib.objects.ManifestUnitOfWorkDO;
import com.quatelin.mdcclient.protocol.sections.ManifestUnitOfWorkEvent;

public class AutoDepartItem 
{
    ManifestUnitOfWorkEvent m_muwEvent;
    AddressDO m_endpoint;
    ManifestUnitOfWorkDO m_muw;
    
    public AutoDepartItem(ManifestUnitOfWorkDO muw, AddressDO endpoint)
    {
      this.m_endpoint = endpoint;
      this.m_muw = muw;
    }
    
    public AddressDO getEndpoint()
    {
        return m_endpoint;
    }
}

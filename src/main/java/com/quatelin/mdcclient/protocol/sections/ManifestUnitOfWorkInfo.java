package com.quatelin.mdcclient.protocol.sections;

import com.quatelin.mdcclient.anchor.MainAnchorPoint;
import com.quatelin.mdcclient.lib.objects.ManifestUnitOfWorkDO;
import com.quatelin.mdcclient.lib.objects.WirelessClientException;

/**
 *
 * A ManifestUnitOfWorkInfo object represents a DO section of a message.
 */
public class ManifestUnitOfWorkInfo extends BaseInfo
{

    //##### Attributes #####

    private ManifestUnitOfWorkDO m_ManifestDO = null;

    //##### Construction #####
    /**
     * Constructor that instantiates a new ManifestUnitOfWorkInfo object and initializes its
     * attributes with initial values.
     */
    public ManifestUnitOfWorkInfo()
    {}

    /**
     * Constructor that instantiates a new ManifestUnitOfWorkInfo object and initializes its
     * attributes with contents of corresponding protocol section.
     *
     * @param protocolSection String object representing a protocol section.
     * @param anchor A reference to the main anchor point object.
     *
     * @throws WirelessClientException If an error occurred when creating the ManifestUnitOfWorkDO object
     * from ProtocolSection.
     */
    public ManifestUnitOfWorkInfo( String protocolSection,
                                   MainAnchorPoint anchor ) throws WirelessClientException
    {
        // Parsing is left to ManifestUnitOfWorkDO, and a parse failure propagates as
        // WirelessClientException, so no instance exists with a half-parsed section.
        m_ManifestDO = new ManifestUnitOfWorkDO( protocolSection, anchor );
    }


    //##### Functions #####

    /**
     * Converts a ManifestUnitOfWorkInfo object into its String representation, which can be sent
     * in the protocol message.
     *
     * @return A String object representing the ManifestUnitOfWorkInfo object.
     */
    public String formatProtocolSection()
    {
        // This needs an instance built from a protocol section, because the no-argument
        // constructor leaves m_ManifestDO null.
        return m_ManifestDO.getProtocolString();
    }

    /**
     * Returns the held object itself, so caller changes show in later formatting. It is null after
     * the no-argument constructor.
     */
    public ManifestUnitOfWorkDO getManifestUnitOfWorkDO()
    {
        return m_ManifestDO;
    }
}

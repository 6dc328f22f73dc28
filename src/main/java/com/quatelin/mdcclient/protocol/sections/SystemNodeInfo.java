package com.quatelin.mdcclient.protocol.sections;

import com.quatelin.mdcclient.debug.RMLogger;
import com.quatelin.mdcclient.lib.utils.StringHelpers;
import com.quatelin.mdcclient.lib.utils.UsefulTools;
import com.quatelin.mdcclient.permanentstorage.ConfigData;

/**
 * This class holds the info that will identify the system-node object. This
 * object tells others things that they will need to know about the node, and
 * characteristics of the node.
 */
public class SystemNodeInfo extends BaseInfo {

    protected static final int FIELD_VERSION = 0;
    protected static final int FIELD_MAJOR_PROT = 1;
    protected static final int FIELD_MINOR_PROT = 2;
    protected static final int FIELD_STRUCTURE_TYPE = 3;

    protected int m_NodeType = 0;
    protected int m_StructureType = 0;
    protected String m_VersionString = "";
    protected int m_MinorProtocolVersion = 0;
    protected int m_MajorProtocolVersion = 0;

    /**
     * construct a SystemNodeInfo object.
     * 
     * @param nodeType
     *            the type of this node
     * @param structureType
     *            the structure type
     * @param versionString
     *            the version string of our build
     * @param protMajor
     *            the major revision number of our protocol
     * @param protMinor
     *            the minor revision number of our protocol
     */
    private SystemNodeInfo(int nodeType, int structureType,
            String versionString, String protMajor, String protMinor) {
        try {
            m_NodeType = nodeType;
            m_VersionString = versionString;
            m_MajorProtocolVersion = Integer.parseInt(protMajor);
            m_MinorProtocolVersion = Integer.parseInt(protMinor);
            m_StructureType = structureType;
        } catch (NumberFormatException e) {
            if ((RMLogger.getInstance().getLogFlags() & RMLogger.DEBUG_CAT_ERROR) != 0) {
                RMLogger.getInstance().log(this,
                        "Unable to parse integer:\n" + UsefulTools.getExceptionStackTrace(e),
                        RMLogger.DEBUG_CAT_ERROR);
            }
        }
    }

    /**
     * Constructor.
     * 
     * @param str
     *            a string representation of the system node info message.
     * @param nodeType
     *            the type of node this info is regarding
     */
    public SystemNodeInfo(String str, int nodeType) {
        try {
            // Parse the data
            String[] data = StringHelpers.split(str,
                    '\u0006', false);

            // Assign
            m_NodeType = nodeType;
            m_StructureType = Integer.parseInt(data[FIELD_STRUCTURE_TYPE]);
            m_VersionString = data[FIELD_VERSION];
            m_MajorProtocolVersion = Integer.parseInt(data[FIELD_MAJOR_PROT]);
            m_MinorProtocolVersion = Integer.parseInt(data[FIELD_MINOR_PROT]);
        } catch (NumberFormatException e) {
            if ((RMLogger.getInstance().getLogFlags() & RMLogger.DEBUG_CAT_ERROR) != 0) {
                RMLogger.getInstance().log(
                        this,
                        "Unable to parse integer - " + str + "\n"
                                + UsefulTools.getExceptionStackTrace(e),
                        RMLogger.DEBUG_CAT_ERROR);
            }
        } catch (Exception e) {
            if ((RMLogger.getInstance().getLogFlags() & RMLogger.DEBUG_CAT_ERROR) != 0) {
                RMLogger.getInstance().log(this,
                        "Parsing System Node message - " + str + "\n"
                                + UsefulTools.getExceptionStackTrace(e),
                        RMLogger.DEBUG_CAT_ERROR);
            }
        }
    } // end constructor (String)

    public SystemNodeInfo(int structureType) {
        this(HeaderInfo.rmmobileFlagBit, structureType,
                ConfigData.getAppVersionNum(), "1", "27");
    }

    /**
     * format the data in the class into a section that can be used by the
     * MessageFormatter object.
     * 
     * @return a properly formatted system-node-info section
     */
    @Override
    public String formatProtocolSection(

    )
    // format the data.
    {
        StringBuffer buf = new StringBuffer();

        // go thru each of the fields and format each in turn.
        buf.append(m_VersionString);

        buf.append('\u0006');
        buf.append(m_MajorProtocolVersion);

        buf.append('\u0006');
        buf.append(m_MinorProtocolVersion);

        buf.append('\u0006');
        buf.append(m_StructureType);

        return buf.toString();
    } // end formatProtocolSection

    public int getNodeType() {
        return m_NodeType;
    } // END GET NODE TYPE

    public int getStructureType() {
        return m_StructureType;
    } // end getStructureType
}

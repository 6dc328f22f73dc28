/*
 * Reads the size of the unit-of-work list from an inbound message: the text after the first SOX,
 * up to any SOM, is parsed as a decimal int.
 */
package com.quatelin.mdcclient.protocol.messages;

import com.quatelin.mdcclient.debug.RMLogger;
import com.quatelin.mdcclient.lib.utils.StringHelpers;
import com.quatelin.mdcclient.lib.utils.UsefulTools;
import com.quatelin.mdcclient.protocol.sections.HeaderInfo;

public class MuwListSizeMessage extends AbstractMessage{

    /**
     * The field is static, so every instance shares it: getManifestSize returns the last value any
     * instance parsed, 0 before any parse, and a failed parse keeps the previous value.
     */
    static int size;

    public MuwListSizeMessage(String content){
        String[] sections = StringHelpers.split(content, MessageFormatter.SOX_StartOfInfo, false);
        // Set the Info Objects
        m_HeaderInfo = new HeaderInfo(sections[0]);
        String infoSection = sections[1];

        String[] infoSections = StringHelpers.split(infoSection, MessageFormatter.SOM_StartOfMsg, false);
        try{
            size = Integer.parseInt(infoSections[0]);
        }
        catch(Exception ex){
            RMLogger.getInstance().e(this, "failed to parse int withing MuwListSizeMessage: " + UsefulTools.getExceptionStackTrace(ex));
        }
        init();
    }

    @Override
    protected void init() {
    }

    public int getManifestSize() {
        return size;
    }

    @Override
    public String formatMessage() {
        // Returns null here, not an empty string.
        return null;
    }
}

/*
 * Wraps an inbound password response. The constructor splits the raw text at SOX into a header and
 * a body. writeToFile appends a comma and the current time in milliseconds to that body,
 * RSA-encrypts it with the configured public key, and writes it to the file named by
 * MainAnchorPoint. The message needs an ACK but no immediate send or reply, and formatMessage
 * gives an empty string.
 */
package com.quatelin.mdcclient.protocol.messages;

import com.quatelin.mdcclient.anchor.MainAnchorPoint;
import com.quatelin.mdcclient.debug.RMLogger;
import com.quatelin.mdcclient.lib.utils.RSAEncryptionUtil;
import com.quatelin.mdcclient.lib.utils.StringHelpers;
import com.quatelin.mdcclient.lib.utils.UsefulTools;
import com.quatelin.mdcclient.protocol.sections.HeaderInfo;

import java.io.File;
import java.io.FileOutputStream;

public class PasswordResponseMessage
    extends AbstractMessage {
    private String m_Message;

    public PasswordResponseMessage(String msg) {
        super();

        String[] segments = StringHelpers.split(msg, '\003', false);

        m_HeaderInfo = new HeaderInfo(segments[0]);

        m_Message = segments[1];

        init();
    }

    protected void init() {
        bRequiresImmediateSend = false;
        bRequiresResponse = false;
        bRequiresACK = true;
    }

    public void writeToFile() {
        try {
            File pswfile = new File(MainAnchorPoint.getExternalSerialPSW());
            // Example: body "abc" at time 1000 becomes "abc,1000" before encryption. getBytes()
            // here uses the platform default charset, not MainAnchorPoint.getCharset().
            String pswData = m_Message+","+System.currentTimeMillis();
            byte[] bytes = RSAEncryptionUtil.getInstance().encryptBlocksWithPadding(pswData.getBytes(), 
                                                                                 MainAnchorPoint.getAnchor().getConfigData().getPublicKey());
            FileOutputStream fos = new FileOutputStream(pswfile.getAbsolutePath());
            
            try {
                fos.write(bytes);
            } finally {
                fos.close();
            }
            if((RMLogger.getInstance().getLogFlags() & RMLogger.DEBUG_CAT_FLOW) != 0)
                RMLogger.getInstance().log(this, "Wrote Password Response Message to file", RMLogger.DEBUG_CAT_FLOW);
        } catch (Exception x) {
            // Failures are only logged at warn level, so callers get no signal that nothing was
            // written.
            if((RMLogger.getInstance().getLogFlags() & RMLogger.DEBUG_CAT_WARN) != 0)
                RMLogger.getInstance().log(this, 
                                           "Couldn't write Password Response Message to file.\n" +
                                           UsefulTools.getExceptionStackTrace(x),
                                           RMLogger.DEBUG_CAT_WARN);
            
        }
    }

    public String formatMessage() {
        return "";
    }
}

package com.quatelin.mdcclient.framework.rms;

import java.io.IOException;

/**
 * A data object that can be written to a record store as a byte array (list items, mail messages).
 */
public interface RMSPersistableDO
{
    byte[] toByteArray() throws IOException;
}

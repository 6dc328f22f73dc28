// Stand-in for the PTT engine's com.milalia.eptt.core.common.MessageMetaData: one row of the message list (status 0 = new).
package com.milalia.eptt.core.common;

import java.util.Date;

public class MessageMetaData {
    public int mid, type, status, total, received, opened;
    public String from, group, summary;
    public String[] receiverContacts;
    public Date timestamp;
}

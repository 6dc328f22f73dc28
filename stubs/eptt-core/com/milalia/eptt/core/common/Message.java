// Stand-in for the PTT engine's com.milalia.eptt.core.common.Message: a received text or image message.
package com.milalia.eptt.core.common;

import java.util.Date;

public class Message {
    public int mid, type;
    public String sender, receiverGroup, message, imageMessage;
    public String[] receiverContacts;
    public Date timestamp;
}

// Stand-in for the PTT engine's com.milalia.eptt.core.common.MessageStatusMetaData: delivery counts of a sent message.
package com.milalia.eptt.core.common;

public class MessageStatusMetaData {
    public int mid, total, received, opened;
}

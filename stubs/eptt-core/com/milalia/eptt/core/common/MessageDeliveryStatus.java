// Stand-in for the PTT engine's com.milalia.eptt.core.common.MessageDeliveryStatus (passed through to the UI).
package com.milalia.eptt.core.common;

public class MessageDeliveryStatus {
    public int mid, status;

    public String toString() {
        return mid + ":" + status;
    }
}

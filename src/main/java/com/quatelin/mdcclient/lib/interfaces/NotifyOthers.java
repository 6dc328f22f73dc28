package com.quatelin.mdcclient.lib.interfaces;

/**
 * Marks a class that sends news to other apps on the device (RMPay).
 */
public interface NotifyOthers {
}

package com.quatelin.mdcclient.lib.interfaces;

/**
 * Marks a class that takes news from other apps on the device (RMPay).
 */
public interface ListenOthers {
}

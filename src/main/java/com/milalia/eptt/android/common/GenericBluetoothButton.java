package com.milalia.eptt.android.common;

import android.content.Context;

/**
 * A Bluetooth PTT button plug-in (meta-data "genericBluetoothButton"), started with the address of
 * the paired device.
 */
public interface GenericBluetoothButton extends GenericPttButton {
    void setContext(Context context);

    void start(String mac);

    void stop();

    boolean isDeviceSupported(String name);
}

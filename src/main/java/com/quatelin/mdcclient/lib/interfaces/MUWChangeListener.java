package com.quatelin.mdcclient.lib.interfaces;

import com.quatelin.mdcclient.lib.objects.AddressDO;

import java.util.Vector;

/**
 * Told by MUW_RecordManager when the active or history end points change.
 */
public interface MUWChangeListener {

	public void onMUWStoreChanged(Vector<AddressDO> active, Vector<AddressDO> history);
}

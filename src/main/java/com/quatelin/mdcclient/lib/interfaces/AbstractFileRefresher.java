package com.quatelin.mdcclient.lib.interfaces;

import java.io.File;

/**
 * Makes a written file visible to the rest of the device, e.g. by a media scan.
 */
public interface AbstractFileRefresher {

	public void refresh(File file);
}

/*
 * Accepts file names that contain both '[' and ']', in either order.
 */
package com.quatelin.mdcclient.debug;

import java.io.File;
import java.io.FilenameFilter;

public class RMLogFilter implements FilenameFilter {
	@Override
	public boolean accept(File dir, String name) {
		return name.indexOf('[') >= 0 && name.indexOf(']') >= 0;
	}
}

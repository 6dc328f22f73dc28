/*
 * Gives extensions two lists of extension objects, downloaded and installed, and the logger they
 * write through.
 */
package com.quatelin.mdcclient.framework.extensions;

import java.util.List;

/**
 * Keeps the downloaded and installed extensions.
 */
public interface ExtensionMangerInterface {

	public List<ExtensionObjectInterface> getAllDownloadedExtensions();

	public List<ExtensionObjectInterface> getAllInstalledExtensions();

	public ExtensionLoggerInterface getLogger();
}

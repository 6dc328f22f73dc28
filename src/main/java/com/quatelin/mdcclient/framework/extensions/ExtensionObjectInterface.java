package com.quatelin.mdcclient.framework.extensions;

/**
 * An extension, known by its instance id.
 */
public interface ExtensionObjectInterface {

	public String getInstanceID();
}

/*
 * Abstract LWUIT container base that can detach itself from its parent and set the title of the
 * form holding it.
 */
package com.quatelin.mdcclient.ui.components.containers;

import com.quatelin.mdcclient.debug.RMLogger;
import com.quatelin.mdcclient.lib.interfaces.Buildable;
import com.sun.lwuit.Container;

public abstract class BaseContainer extends Container implements Buildable{
	
	@Override
	public void removeFromParent() {
		Container parent = getParent();
		// Without a parent there is nothing to remove, so this returns quietly.
		if (parent == null) {
			return;
		}
		parent.removeComponent(this);
	}
	
	public boolean setTitle(String title) {
		// Any failure is logged when flow logging is on and rethrown as IllegalStateException, so
		// this never returns false.
		try {
			getComponentForm().setTitle(title);
		} catch (Exception e) {
			
			if ( (RMLogger.getInstance().getLogFlags() & RMLogger.DEBUG_CAT_FLOW) != 0) {
				RMLogger.getInstance().log( this, "failed to set screen title.  most likely this Component does not yet belong to a Form.", RMLogger.DEBUG_CAT_FLOW);
			}
			
			throw new IllegalStateException ("tried to set title before assigning this Container to a Form.  please inform dev of this error.");
		
		}
		return true;
	}

}

/*
 * Logs the size of the shared alert stack and then removes the top entry, if there is one. The
 * removed entry is neither shown nor returned.
 */
package com.quatelin.mdcclient.ui.screens.alert;

import com.quatelin.mdcclient.anchor.MainAnchorPoint;
import com.quatelin.mdcclient.debug.RMLogger;
import com.quatelin.mdcclient.framework.listtypes.Stack;

public class DisplayStackedAlerts {

	private MainAnchorPoint m_AnchorPt;

	private Stack m_AlertStack;

	public DisplayStackedAlerts(MainAnchorPoint anchorPoint, Stack alertStack){
		this.m_AnchorPt = anchorPoint;

		this.m_AlertStack = alertStack;
	}

	public void displayStackedAlerts(){

		if((RMLogger.DEBUG_FLAG & RMLogger.DEBUG_CAT_INFO) == 2L){
			RMLogger.logOutput(this.getClass().getSimpleName(), "Displaying " + m_AlertStack.size()+" alerts", RMLogger.DEBUG_CAT_INFO);
		}

		if(!m_AlertStack.isEmpty()){
			m_AlertStack.pop();
		}

	}
	
    /**
     * Checked-cast helper that returns o as a T when o is an instance of klass, and null
     * otherwise; a null o also gives null because isInstance(null) is false.
     */
    public static <T> T as(Class<T> klass, Object o) {
        return klass.isInstance(o) ? klass.cast(o) : null;
    }


}

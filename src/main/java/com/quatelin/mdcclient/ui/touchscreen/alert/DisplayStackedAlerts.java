/*
 * Pops alerts off a shared stack until it pops a DispatchMsgNewTouchAlert or the stack is empty.
 * Each popped object of another type is dropped with a warning. A matching alert is also removed
 * from the stack, and the method then returns.
 */
package com.quatelin.mdcclient.ui.touchscreen.alert;

import com.quatelin.mdcclient.anchor.MainAnchorPoint;
import com.quatelin.mdcclient.framework.listtypes.Stack;

public class DisplayStackedAlerts {

	private MainAnchorPoint m_AnchorPt;
	private Stack m_AlertStack;
	
	public DisplayStackedAlerts(MainAnchorPoint anchor, Stack alertStack){
		m_AnchorPt = anchor;
		m_AlertStack = alertStack;
	}
	
	public void displayStackedAlerts(){
		
		int alertsSize = m_AlertStack.size();
	
		m_AnchorPt.logInfo("DisplayStackedAlerts", "Displaying "+alertsSize+" alerts");
		if (!m_AlertStack.isEmpty()) {
		
			Object topAlert = m_AlertStack.pop();
			DispatchMsgNewTouchAlert newAlert = as(DispatchMsgNewTouchAlert.class,topAlert);
			if(newAlert == null){
				m_AnchorPt.logWarn("DisplayStackedAlerts", "Popped an unexpected alert, ignoring it and continuing.");
				// Each dropped alert adds one level of recursion before the next pop.
				displayStackedAlerts();
			}
			else{
				return;
			}
		}
	}
	
	/**
	 * Returns obj cast to type, or null when obj is null or not an instance of type.
	 */
	public static <T> T as(Class<T> type, Object obj) {
		 return type.isInstance(obj) ? type.cast(obj) : null;
		}
	
}

/*
 * A background thread that empties a shared alert queue after a one-second pause and shows each
 * plain alert through the UI controller. Entries holding a dispatch message are only logged and
 * removed. The other entries, with or without a screen to show afterwards, go to showException
 * with their title and body. The outer loop repeats only when the sleep is interrupted; otherwise
 * it ends with break after one full drain.
 */
package com.quatelin.mdcclient.ui.screens.alert;

import com.quatelin.mdcclient.anchor.MainAnchorPoint;
import com.quatelin.mdcclient.debug.RMLogger;
import com.quatelin.mdcclient.framework.listtypes.Queue;
import com.quatelin.mdcclient.ui.UIController;

public class DisplayQueuedAlerts extends Thread{

	private MainAnchorPoint m_AnchorPt;

	private Queue m_AlertQueue;
	
	private UIController m_UIController;

	public DisplayQueuedAlerts(MainAnchorPoint anchorPoint, Queue alertQ){
		this.m_AnchorPt = anchorPoint;

		this.m_AlertQueue = alertQ;

		m_UIController = UIController.getInstance();

		// Names the thread after the class.
		setName(this.getClass().getSimpleName());
	}

	public void run(){

		// If the queue is already empty when the thread starts, run returns at once.
		while(m_AlertQueue.isEmpty() == false){
			try {
				// Wait 1 second before displaying the queued alerts
				Thread.sleep(1000);

				while(m_AlertQueue.isEmpty() == false){
					if((RMLogger.DEBUG_FLAG & RMLogger.DEBUG_CAT_FLOW) == 0x100L){
						RMLogger.logOutput(this.getClass().getSimpleName(), "dequeue alert", RMLogger.DEBUG_CAT_FLOW);
					}
					// The cast expects every queued item to be an EnqueuedTouchAlert; any other
					// type throws ClassCastException, which this method does not catch.
					EnqueuedTouchAlert eTA = (EnqueuedTouchAlert)m_AlertQueue.deQueue();
				
					if(eTA.getDispatchMsg()!=null){
						if((RMLogger.DEBUG_FLAG & RMLogger.DEBUG_CAT_FLOW) == 0x100L){
							RMLogger.logOutput(this.getClass().getSimpleName(), "displayQueuedAlerts - dequeued Dispatch Message: " + eTA.getDispatchMsg().getDispMsgDO().getMessageText(), RMLogger.DEBUG_CAT_FLOW);
						}
					}
					else if(eTA.getDisplayAfterAlert()!=null){
						if((RMLogger.DEBUG_FLAG & RMLogger.DEBUG_CAT_FLOW) == 0x100L){
							RMLogger.logOutput(this.getClass().getSimpleName(), "displayQueuedAlerts - dequeued Alert with display: " + eTA.getBody(), RMLogger.DEBUG_CAT_FLOW);
						}
						m_UIController.showException(eTA.getTitle(), eTA.getBody());
					}
					else{
						if((RMLogger.DEBUG_FLAG & RMLogger.DEBUG_CAT_FLOW) == 0x100L){
							RMLogger.logOutput(this.getClass().getSimpleName(), "displayQueuedAlerts - dequeued Alert: " + eTA.getBody(), RMLogger.DEBUG_CAT_FLOW);
						}
						m_UIController.showException(eTA.getTitle(), eTA.getBody());
					}
				}
				if((RMLogger.DEBUG_FLAG & RMLogger.DEBUG_CAT_FLOW) == 0x100L){
					RMLogger.logOutput(this.getClass().getSimpleName(), "stoping the displayEnqueuedAlerts thread", RMLogger.DEBUG_CAT_FLOW);
				}
			} catch (InterruptedException e) {
				e.printStackTrace();
				// interrupted while waiting: try again
				continue;
			}
			break;
		}
	}
}

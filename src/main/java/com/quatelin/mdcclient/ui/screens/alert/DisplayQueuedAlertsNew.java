/*
 * Empties the shared alert queue on the caller's thread, pausing one second after each removal
 * before handling that entry. Entries with a dispatch message are only logged. Every other entry
 * goes to UIController.showException with its title and body, whether or not it names a screen to
 * show afterwards. Any exception, including an interrupted sleep or a failed cast, ends the loop
 * and leaves the remaining entries in the queue.
 */
package com.quatelin.mdcclient.ui.screens.alert;

import com.quatelin.mdcclient.anchor.MainAnchorPoint;
import com.quatelin.mdcclient.debug.RMLogger;
import com.quatelin.mdcclient.framework.listtypes.Queue;
import com.quatelin.mdcclient.ui.UIController;

public class DisplayQueuedAlertsNew {

	private MainAnchorPoint m_AnchorPt;
	private Queue m_AlertQueue;
	private UIController m_UIController;

	public DisplayQueuedAlertsNew(MainAnchorPoint anchorPoint, Queue alertQ){
		this.m_AnchorPt = anchorPoint;
		this.m_AlertQueue = alertQ;
		m_UIController = UIController.getInstance();
	}

	/**
	 * The sleep runs once per entry, so the caller is held for at least one second for each queued
	 * alert; for example, three alerts take at least three seconds.
	 */
	public void displayQueuedAlerts(){
		
		if((RMLogger.DEBUG_FLAG & RMLogger.DEBUG_CAT_INFO) == 2L){
			RMLogger.logOutput(this.getClass().getSimpleName(), "Displaying " + m_AlertQueue.size()+" alerts", RMLogger.DEBUG_CAT_INFO);
		}
		EnqueuedTouchAlert eTA = null;	
		
		try {

			while(m_AlertQueue.isEmpty() == false){

				if((RMLogger.DEBUG_FLAG & RMLogger.DEBUG_CAT_FLOW) == 0x100L){
					RMLogger.logOutput(this.getClass().getSimpleName(), "alertQueue size: "+m_AlertQueue.size()+" about to dequeue alert", RMLogger.DEBUG_CAT_FLOW);
				}

				// The entry is removed before the sleep, so an interruption during the sleep drops
				// this entry without showing it.
				eTA = (EnqueuedTouchAlert)m_AlertQueue.deQueue();

				if((RMLogger.DEBUG_FLAG & RMLogger.DEBUG_CAT_FLOW) == 0x100L){
					RMLogger.logOutput(this.getClass().getSimpleName(), "dequeued alert - size: "+m_AlertQueue.size(), RMLogger.DEBUG_CAT_FLOW);
				}

				// Wait 1 second before displaying each alert
				Thread.sleep(1000);

				if((RMLogger.DEBUG_FLAG & RMLogger.DEBUG_CAT_FLOW) == 0x100L){
					RMLogger.logOutput(this.getClass().getSimpleName(), "after sleeping for 1 sec", RMLogger.DEBUG_CAT_FLOW);
				}

				if(eTA != null){
					if(eTA.getDispatchMsg()!=null){
						if((RMLogger.DEBUG_FLAG & RMLogger.DEBUG_CAT_FLOW) == 0x100L){
							RMLogger.logOutput(this.getClass().getSimpleName(), "displayQueuedAlerts - dequeued Dispatch Message: " + eTA.getDispatchMsg().getDispMsgDO().getMessageText(), RMLogger.DEBUG_CAT_FLOW);
						}
					}
					else{
						if((RMLogger.DEBUG_FLAG & RMLogger.DEBUG_CAT_FLOW) == 0x100L){
							RMLogger.logOutput(this.getClass().getSimpleName(), "displayQueuedAlerts - dequeued Alert (is an exception): " + eTA.getBody(), RMLogger.DEBUG_CAT_FLOW);
						}
						m_UIController.showException(eTA.getTitle(), eTA.getBody());
					}
				}
			}
			
			if((RMLogger.DEBUG_FLAG & RMLogger.DEBUG_CAT_INFO) == 2L){
				RMLogger.logOutput(this.getClass().getSimpleName(), "stoping the displayEnqueuedAlerts thread", RMLogger.DEBUG_CAT_INFO);
			}

		} catch (Exception e) {
			if((RMLogger.DEBUG_FLAG & RMLogger.DEBUG_CAT_WARN) == 4L){
				RMLogger.logOutput(this.getClass().getSimpleName(), "Exception in displayQueuedAlerts: " + e.getMessage(), RMLogger.DEBUG_CAT_WARN);
			}
			e.printStackTrace();
		}

	}
}

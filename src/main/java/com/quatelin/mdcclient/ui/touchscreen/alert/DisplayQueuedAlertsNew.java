/*
 * Empties a shared queue of EnqueuedTouchAlert objects on the calling thread, which blocks for one
 * second per alert. Each alert is shown through UIController: dispatch messages through
 * popupDispatchMessage, and every other alert, including one that carries a follow-up form,
 * through showException. Null entries are dequeued and skipped. Any exception, whether an
 * interrupted sleep or a failed cast, is logged as a warning and stops the drain.
 */
package com.quatelin.mdcclient.ui.touchscreen.alert;

import com.quatelin.mdcclient.anchor.MainAnchorPoint;
import com.quatelin.mdcclient.framework.listtypes.Queue;
import com.quatelin.mdcclient.ui.UIController;

public class DisplayQueuedAlertsNew {
	
	private MainAnchorPoint m_AnchorPt;
	private Queue m_AlertQueue;
	private UIController m_UIController;
	
	public DisplayQueuedAlertsNew(MainAnchorPoint anchor, Queue enqueuedAlerts){
		m_AnchorPt = anchor;
		m_AlertQueue = enqueuedAlerts;
		m_UIController = UIController.getInstance();
	}
	
	
	
	
public void displayQueuedAlerts() {
		
		// This count is only for logging and does not limit the loop, which keeps going while the
		// queue is non-empty.
		int alertsSize = m_AlertQueue.size();
		m_AnchorPt.logInfo("DisplayQueuedAlertsNew", "Displaying "+alertsSize+" alerts");
		
		EnqueuedTouchAlert alertDisplay=null;
		
		try{
	
			while (!m_AlertQueue.isEmpty()) {
				
				m_AnchorPt.logFlow("DisplayQueuedAlertsNew", "alertQueue size: "+m_AlertQueue.size()+" about to dequeue alert");
				
				alertDisplay = (EnqueuedTouchAlert) m_AlertQueue.deQueue();
				m_AnchorPt.logFlow("DisplayQueuedAlertsNew", "dequeued alert - size: "+m_AlertQueue.size());
				
				// The pause comes after the dequeue, so each alert waits a second before it is
				// shown; three queued alerts take about three seconds.
				Thread.sleep(1000);
				m_AnchorPt.logFlow("DisplayQueuedAlertsNew", "after sleeping for 1 sec");
				
				// A null entry is dropped silently.
				if(alertDisplay != null){
					if (alertDisplay.getDispatchMsg() != null) {
						
						m_AnchorPt.logFlow("DisplayQueuedAlertsNew", "displayQueuedAlerts - dequeued Dispatch Message: "
												+ alertDisplay.getDispatchMsg().getDispMsgDO().getMessageText());
						m_UIController.popupDispatchMessage(alertDisplay);
			
					} 
					else {
						m_AnchorPt.logFlow("DisplayQueuedAlertsNew", "displayQueuedAlerts - dequeued Alert (is an exception): "
												+ alertDisplay.getBody());
						m_UIController.showException(alertDisplay.getTitle(),
									alertDisplay.getBody());
					}
				}
			}

			// Reached only once the queue has been found empty.
			m_AnchorPt.logInfo("DisplayQueuedAlertsNew", "stoping the displayEnqueuedAlerts thread");
		}
		catch (Exception e) {
			// An alert already dequeued when the failure happened is not shown, and any later
			// alerts stay in the queue.
			m_AnchorPt.logWarn("DisplayQueuedAlertsNew", "Exception in displayQueuedAlerts: "+e.getMessage());
			e.printStackTrace();
		}
	}
	
	
}

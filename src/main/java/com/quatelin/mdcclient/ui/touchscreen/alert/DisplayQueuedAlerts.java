/*
 * A thread that, one second after it starts, takes every EnqueuedTouchAlert out of a shared queue
 * and hands each one to the UIController singleton. Dispatch-message alerts go to
 * popupDispatchMessage. All other alerts go to showException with their title and body. The thread
 * drains the queue once and then ends. If the queue is empty when run starts, it does nothing.
 */
package com.quatelin.mdcclient.ui.touchscreen.alert;

import com.quatelin.mdcclient.anchor.MainAnchorPoint;
import com.quatelin.mdcclient.framework.listtypes.Queue;
import com.quatelin.mdcclient.ui.UIController;

public class DisplayQueuedAlerts extends Thread
{
	private MainAnchorPoint m_AnchorPt;
	private Queue m_AlertQueue;
	private UIController m_UIController;
	
	public DisplayQueuedAlerts(MainAnchorPoint anchor, Queue enqueuedAlerts)
	{
		m_AnchorPt = anchor;
		m_AlertQueue = enqueuedAlerts;
		m_UIController = UIController.getInstance();
	}

	public void run()
	{
		
			// time for the alert to process, then check if other messages are in the queue and display them
			while(!m_AlertQueue.isEmpty())
			{
				try
				{
					// Sleeping before the inner loop means every alert queued in this first second
					// is shown in the same pass.
					Thread.sleep(1000);
					
					while(! m_AlertQueue.isEmpty())
					{
						m_AnchorPt.logFlow("DisplayQueuedAlerts", "dequeue alert");
						// The cast assumes every queued element is an EnqueuedTouchAlert.
						EnqueuedTouchAlert alertDisplay = (EnqueuedTouchAlert) m_AlertQueue.deQueue();
						if(alertDisplay.getDispatchMsg()!=null)
						{
							m_AnchorPt.logFlow("DisplayQueuedAlerts", "displayQueuedAlerts - dequeued Dispatch Message: "+alertDisplay.getDispatchMsg().getDispMsgDO().getMessageText());
								m_UIController.popupDispatchMessage(alertDisplay);
						}
						else if(alertDisplay.getDisplayAfterAlert()!=null)
						{
							m_AnchorPt.logFlow("DisplayQueuedAlerts", "displayQueuedAlerts - dequeued Alert with display: "+alertDisplay.getBody());
							// An alert carrying a follow-up form is shown the same way as a plain
							// one here, and the form is not passed on.
							m_UIController.showException(alertDisplay.getTitle(), alertDisplay.getBody());
						}
						else
						{
							m_AnchorPt.logFlow("DisplayQueuedAlerts", "displayQueuedAlerts - dequeued Alert: "+alertDisplay.getBody());
							m_UIController.showException(alertDisplay.getTitle(), alertDisplay.getBody());
						}
					}
					m_AnchorPt.logFlow("DisplayQueuedAlerts", "stoping the displayEnqueuedAlerts thread");
					// Ending run here means this thread shows nothing that is enqueued after the
					// inner loop finds the queue empty.
					return;
				}
				catch (InterruptedException e) {
					// When the sleep is interrupted, the outer loop sleeps again if alerts remain,
					// or ends if the queue is now empty.
					e.printStackTrace();
				}
			}
		
		
	}
	
}

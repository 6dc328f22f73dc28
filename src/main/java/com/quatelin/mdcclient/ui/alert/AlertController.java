package com.quatelin.mdcclient.ui.alert;

import com.quatelin.mdcclient.anchor.MainAnchorPoint;
import com.quatelin.mdcclient.debug.RMLogger;
import com.quatelin.mdcclient.lib.objects.MailListModel;
import com.quatelin.mdcclient.permanentstorage.mailmessages.AbstractMailMessageDO;
import com.quatelin.mdcclient.permanentstorage.mailmessages.DispatchMessageDO;
import com.quatelin.mdcclient.ui.UIController;
import com.sun.lwuit.events.DataChangedListener;

import java.util.LinkedList;

// This class accepts and displays alerts (such as popup dispatches or warning
// messages) by using a FIFO queue.
public class AlertController implements DataChangedListener {
	private static AlertController m_Instance = null;

	private LinkedList<Alert> m_AlertList;
	private Alert m_CurrentAlert;
	private GenericAlertDialog m_CurrentMailBoxDispatchDialog;
	private RMLogger m_RMLogger;
	
	private AlertController() {
		m_AlertList = new LinkedList();
		m_RMLogger = RMLogger.getInstance();
	}

	public static AlertController getInstance() {
		if (m_Instance == null) {
			m_Instance = new AlertController();
			// Registered only when the singleton is first created, so every addition to the mail
			// list reaches dataChanged exactly once.
			MailListModel.getInstance().addDataChangedListener(m_Instance);
		}
		return m_Instance;
	}

	/**
	 * Returns -1, and logs, when the alert is not queued.
	 */
	public int indexOf(Alert theAlert) {
		if (m_AlertList.contains(theAlert)) 
			return m_AlertList.indexOf(theAlert);
		else {
			m_RMLogger.f(this, "Failed to find message in alert list.");
			return -1;
		}
	}

	public void addToTail(String title, String body) {
		addToTail(new Alert(title, body));
	}

	public void addToTail(Alert theAlert) {
		// Add alert to queue only if the same alert isn't there already.
		if (!m_AlertList.contains(theAlert)) {
			// The first alert into an empty queue becomes current, so Prev/Next navigation has a
			// starting point.
			if (m_AlertList.isEmpty()) {
				m_CurrentAlert = theAlert;
			}
			m_AlertList.addLast(theAlert);
			
			if (m_CurrentMailBoxDispatchDialog != null) {
				m_CurrentMailBoxDispatchDialog.dataChanged(
					DataChangedListener.ADDED, m_AlertList.size() - 1);
			}
			// A new arrival never replaces a visible dialog. It only updates the dialog's buttons
			// above.
			if (!UIController.getInstance().getLockController().isLocked() &&
				(m_CurrentMailBoxDispatchDialog == null ||
				!m_CurrentMailBoxDispatchDialog.isVisible())){
				AlertController.getInstance().showFirst();
			}
		}
	}

	public void addToHead(String title, String body) {
		addToHead(new Alert(title, body));
	}

	public void addToHead(Alert theAlert) {
		// Add alert to queue only if the same alert isn't there already.
  	if (!m_AlertList.contains(theAlert)) {
  		m_CurrentAlert = theAlert;
  		if (m_CurrentMailBoxDispatchDialog != null &&
  			m_CurrentMailBoxDispatchDialog.isVisible()) {
  			m_CurrentMailBoxDispatchDialog.dispose();
  		}
  		m_CurrentMailBoxDispatchDialog = new GenericAlertDialog(m_CurrentAlert);
			m_AlertList.addFirst(theAlert);
			if (m_CurrentMailBoxDispatchDialog != null) {
				m_CurrentMailBoxDispatchDialog.dataChanged(
					DataChangedListener.ADDED, m_AlertList.size() - 1);
			}
			if (!UIController.getInstance().getLockController().isLocked()) {
				AlertController.getInstance().showFirst();
			}
		}
	}

	// Remove this alert
	public void remove(Alert theAlert) {
		if (theAlert != null && m_AlertList.contains(theAlert)) {
			// The index is taken before removal, because afterwards indexOf would return -1.
			int tempCount = m_AlertList.indexOf(theAlert);
			m_AlertList.remove(theAlert);
			// Type 0 tells the dialog to grey out Prev/Next once at most one alert remains.
			m_CurrentMailBoxDispatchDialog.dataChanged(0, tempCount);
		}
	}

	// Remove the alert at this index
	public void remove(int theCount) {
		if (theCount >= 0 && theCount < m_AlertList.size()) {
			m_AlertList.remove(theCount);
			m_CurrentMailBoxDispatchDialog.dataChanged(0, theCount);
		}
	}

	// Get number of alerts pending.
	public int size() {
		return m_AlertList.size();
	}

	protected void showFirst() {
		if (!m_AlertList.isEmpty()) {
			if (m_CurrentMailBoxDispatchDialog == null ||
				!m_CurrentMailBoxDispatchDialog.isVisible()) {
				m_CurrentAlert = m_AlertList.getFirst();
				m_RMLogger.f(this,"ShowFirst - Displaying alert: " +
					m_CurrentAlert.toString());
				buildAndShow();
			}
			else
				m_RMLogger.f(this, "Alert/dialog queue is empty, " +
					" nothing to show.");
		}
	}

	protected void showNext() {
		if (!m_AlertList.isEmpty()) {
			// NOTE: If the indexOf for m_CurrentAlert returns -1, then set a default
			// value anyway. Pick the first one.
			int tempCount = m_AlertList.indexOf(m_CurrentAlert);
			// Wraps forward: with 3 alerts and the current one at index 2, the index becomes 3,
			// which is not below 3, so the head is shown. A current alert no longer in the queue
			// (-1) also falls back to the head.
			if (tempCount >= 0 && m_AlertList.size() > ++tempCount) {
				m_CurrentAlert = m_AlertList.get(tempCount);
			}
			else {
				m_CurrentAlert = m_AlertList.getFirst();
			}
			m_RMLogger.f(this,"showNext - Displaying alert: " +
				m_CurrentAlert.toString());
			buildAndShow();
		}
		else {
			m_RMLogger.f(this,"showNext - nothing to show.");
		}
	}

	protected void showPrev() {
		if (!m_AlertList.isEmpty()) {
			int tempCount = m_AlertList.indexOf(m_CurrentAlert);
			// Wraps backward: from index 0, or from -1 when the current alert was removed, the
			// tail is shown.
			if (--tempCount >= 0) {
				m_CurrentAlert = m_AlertList.get(tempCount);
			}
			else {
				m_CurrentAlert = m_AlertList.getLast();
			}
			m_RMLogger.f(this,"showPrev -Displaying alert: " +
				m_CurrentAlert.toString());
			buildAndShow();
		}
		else {
			m_RMLogger.f(this,"showPrev - nothing to show.");
		}
	}

	public void displayAlerts() throws Exception
	{
		m_RMLogger.f(this, "displayAlerts: " + m_AlertList.size());

		if (m_AlertList.isEmpty())
		{
			return;
		}
		
		// With no dialog, or one already visible, the queue is redisplayed from its head. A hidden
		// dialog is shown again as it is.
		if (m_CurrentMailBoxDispatchDialog == null || 
			m_CurrentMailBoxDispatchDialog.isVisible()) {
			m_RMLogger.f(this, "displayAlerts - showFirst");
			showFirst();
			return;
		}
		
		// A dialog exists but is hidden; show it again.
		m_RMLogger.f(this, "displayAlerts - currentDialog: " +
			m_CurrentMailBoxDispatchDialog.toString() + " m_AlertList.size: " +
			m_AlertList.size());
		Alert oldAlert =
			m_CurrentMailBoxDispatchDialog.getAlert();

		int i = indexOf(oldAlert);
		
		// The hidden dialog's alert has left the queue, so a dialog for the current alert is
		// built and shown there, and the hidden dialog is not shown again.
		if (i < 0) {
			m_CurrentMailBoxDispatchDialog.removeAlert();
			buildAndShow();
			return;
		}

		m_CurrentMailBoxDispatchDialog.showPacked("Center", false);
	}

	private void buildAndShow()
	{
		// When the T9 keyboard is displayed, don't show alerts in popups.
		// Keep a record of the most recent one, however.
		if (MainAnchorPoint.getAnchor().isT9FinishedEdit() &&
			!UIController.getInstance().getLockController().isLocked())
		{
			if (m_CurrentMailBoxDispatchDialog != null) {
				if (m_CurrentMailBoxDispatchDialog.isVisible()) {
					m_RMLogger.f(this, "buildAndShow - disposing " +
						"currentDilog" + m_CurrentMailBoxDispatchDialog.toString());
					m_CurrentMailBoxDispatchDialog.dispose();
				}
			}
			// A fresh dialog is built each time, so its "(n of m)" counter reflects the queue at
			// this moment.
			m_CurrentMailBoxDispatchDialog = new GenericAlertDialog(m_CurrentAlert);
			m_CurrentMailBoxDispatchDialog.build();
			m_RMLogger.f(this, "buildAndShow -created new dialog and " +
				"displaying it: " + m_CurrentMailBoxDispatchDialog.toString());
			m_CurrentMailBoxDispatchDialog.showPacked("Center", false);
		}
		else
		{
			m_RMLogger.f(this, "buildAndShow - postponing Alert because " +
				"T9 keyboard is active: " + m_CurrentMailBoxDispatchDialog);
		}
	}

	/**
	 * Type 1 is an addition, and index is its position in MailListModel. The beep plays for every
	 * addition, popup or not.
	 */
	public void dataChanged(int type, int index) {
		// Handle only a change that involves an addition to the list
		// and the addition is something that should be popped up in an alert
		if (type == DataChangedListener.ADDED)
		{
			MainAnchorPoint.getAnchor().getRMMobileActivity().playBeep();
			
			AbstractMailMessageDO mailMsg =
				MailListModel.getInstance().getItemAt(index);

			if (mailMsg instanceof DispatchMessageDO)
			{
				DispatchMessageDO dispatchMailMsg = (DispatchMessageDO) mailMsg;
				if (dispatchMailMsg.isPopup())
				{
					Alert alert = new Alert(dispatchMailMsg);
					// The 0x100 mask is the same flag as the 256 passed to log.
					if ((m_RMLogger.getLogFlags() & RMLogger.DEBUG_CAT_FLOW)
						!= 0L)	
					{				
						m_RMLogger.log(this,"Dispatch alert getting added: " + alert.toString(),
								RMLogger.DEBUG_CAT_FLOW);
					}

					AlertController.getInstance().addToTail(alert);
					
					if (mailMsg.isUnread())
					{
						mailMsg.markAsRead();
						MailListModel.getInstance().notifyChanged(mailMsg);
					}
				}
			}
		}
	}
}

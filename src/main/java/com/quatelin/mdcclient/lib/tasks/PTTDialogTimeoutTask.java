/*
 * Closes a PTT dialog after a given delay unless it has been answered. The initial task also plays
 * the ringtone before waiting, and stops it afterward if the dialog is still unanswered.
 */
package com.quatelin.mdcclient.lib.tasks;

import com.quatelin.mdcclient.media.MediaManager;
import com.quatelin.mdcclient.ui.components.dialogs.PTTDialog;

public class PTTDialogTimeoutTask extends AsyncTaskImpl {
	private boolean m_IsInitialTask; // Whether this is the initial task, which plays the ringtone.
	private PTTDialog m_Dialog;
	private long m_Time;
	
	public PTTDialogTimeoutTask (PTTDialog dialog, long time, boolean isInitialTask) {
		m_IsInitialTask = isInitialTask;
		
		m_Dialog = dialog;
		m_Time = time;
	}
	
	@Override
	public void onPreExecute() {
		if (m_IsInitialTask) {
			MediaManager.getInstance().playRingtone();
		}
	}
	
	@Override
	public void run() throws Exception {
		// m_Time is a delay in milliseconds, counted from when run starts.
		Thread.sleep(m_Time);
		if (!m_Dialog.isAnswered()) {
			m_Dialog.dispose();
		}
	}
	
	@Override
	public void onPostExecute(Void v) {
		if (m_IsInitialTask) {
			if (!m_Dialog.isAnswered()) {
				MediaManager.getInstance().stopRingtone();
			}
		}
	}
}

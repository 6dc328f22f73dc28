/*
 * Keeps asking the PTT bridge to activate with a code until it reports activated or a time window,
 * measured from task creation, runs out. It then shows a dialog with the outcome.
 */
package com.quatelin.mdcclient.lib.tasks;

import com.quatelin.mdcclient.anchor.MainAnchorPoint;
import com.quatelin.mdcclient.external.ptt.eschat.ESChatBridge;
import com.quatelin.mdcclient.ui.UIController;

public class PTTActivationTask extends AsyncTaskImpl {
	private String m_ActivationCode;
	private long m_Time;

	public PTTActivationTask(String code) {
		super("Activating PTT...", true);
		m_ActivationCode = code;
		m_Time = System.currentTimeMillis();
	}
	
	@Override
	public void run() throws Exception {
		// The window in ms is TTL times retry limit times 1000; for example, TTL 5 and retry limit
		// 3 give 15000 ms.
		int activationCount = MainAnchorPoint.getAnchor().getConfigData().getTTL() * MainAnchorPoint.getAnchor().getConfigData().getRetryLimit();
		int delayPerCall = 1000;
		int maxActivationTime = activationCount * delayPerCall;

		// A null or empty code ends the task with no attempt and no dialog.
		if(null == m_ActivationCode || m_ActivationCode.isEmpty()) {
			return;
		}
		else {
			// The clock starts in the constructor, so time spent waiting to run counts against the
			// window. Activation is tried again every 100 ms while the bridge is not activated.
			while (m_Time > (System.currentTimeMillis() - maxActivationTime)) {
				if(!ESChatBridge.getInstance().isActivated()) {
					ESChatBridge.getInstance().activate(m_ActivationCode);
				}
				else {
					break;
				}
				Thread.sleep(100);
			}
			if(ESChatBridge.getInstance().isActivated()) {
				UIController.getInstance().showOKDialog("PTT", "PTT successfully activated.");
			}
			else {
				UIController.getInstance().showOKDialog("PTT", "Unable to activate PTT. Please try again.");
			}
		}
	}
}

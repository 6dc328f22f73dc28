/*
 * Runs a covert PTT call to one contact with the microphone open and audio muted. It asks for the
 * floor again whenever the floor is not held, until the call ends, and then restores the
 * microphone and audio.
 */
package com.quatelin.mdcclient.lib.tasks;

import com.quatelin.mdcclient.external.ptt.eschat.ESChatBridge;
import com.quatelin.mdcclient.media.MediaManager;

public class PTTCovertAlarmTask extends AsyncTaskImpl {
	private String m_Contact;
	
	public PTTCovertAlarmTask(String contact) {
		m_Contact = contact;
	}
	
	@Override
	public void onPreExecute() {
		MediaManager.getInstance().openMicrophone();
		MediaManager.getInstance().muteAudio();
		ESChatBridge.getInstance().setFloorGranted(false);
		ESChatBridge.getInstance().startCovertCall(new String[] {m_Contact});	
	}
	
	@Override
	public void run() throws Exception {
		// Gives the call 500 ms to start before the first isInCovertCall check; if that check is
		// already false, the loop never runs.
		Thread.sleep(500);

		// Polls every 200 ms and requests the floor again each time it is not granted.
		while (ESChatBridge.getInstance().isInCovertCall()) {
			if (!ESChatBridge.getInstance().isFloorGranted())
			{
				ESChatBridge.getInstance().getCall().floorRequest();
			}
			
			Thread.sleep(200);
		}
	}	
	
	@Override
	public void onPostExecute(Void v) {
		MediaManager.getInstance().closeMicrophone();
		MediaManager.getInstance().unmuteAudio();
	}

}

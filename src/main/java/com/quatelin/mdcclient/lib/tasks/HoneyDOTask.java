package com.quatelin.mdcclient.lib.tasks;

import android.os.Looper;

import com.quatelin.mdcclient.anchor.MainAnchorPoint;
import com.quatelin.mdcclient.debug.RMLogger;
import com.quatelin.mdcclient.lib.utils.StringHelpers;
import com.quatelin.mdcclient.protocol.sections.HoneyDoSection;
import com.quatelin.mdcclient.ui.UIController;
import com.quatelin.mdcclient.ui.components.containers.panes.LoginPane;

import java.util.Arrays;

public class HoneyDOTask extends AsyncTaskImpl {

	private static final int SUBFIELD_ID = 0;
	private static final int SUBFIELD_PIN_DATA = 1;
	private static final int SUBFIELD_VEHICLE = 2;
	private static final int ZUBFIELD_PIN = 0;
	private static final int ZUBFIELD_PIN_TYPE = 1;

	private boolean m_Login;
	private boolean m_Logout;
	private String m_ID;
	private String m_Vehicle;
	private String m_PINData;
	private String m_PIN;
	private String m_PINType;

	public HoneyDOTask(int driverInidcatorMsg, String remoteCommand) {

		// 6 is a remote login (DI) message
		if (driverInidcatorMsg == HoneyDoSection.HDR_SIGNIN) {

			RMLogger logger = RMLogger.getInstance();

			String[] results = StringHelpers.split(remoteCommand, '\u0007', false);

			if (results.length == 3) {
				m_ID = results[SUBFIELD_ID];
				m_PINData = results[SUBFIELD_PIN_DATA];
				m_Vehicle = results[SUBFIELD_VEHICLE];

				String[] pinResults = StringHelpers.split(m_PINData, '\t', false);

				if (pinResults.length == 2) {
					m_PIN = pinResults[ZUBFIELD_PIN];
					m_PINType = pinResults[ZUBFIELD_PIN_TYPE];

					MainAnchorPoint.getAnchor().setAuthPINType(m_PINType);

					logger.f(this, "Driver ID= " + m_ID + "; Driver PIN/Type= ****/"
							+ m_PINType + "; Vehicle ID= " + m_Vehicle);
					m_Login = true;
        		} else {
        			
        			if ((RMLogger.getInstance().getLogFlags() & RMLogger.DEBUG_CAT_CATASTROPHIC) != 0) 
                		RMLogger.getInstance().log(this, "Improper message format: " + Arrays.toString(pinResults), Long.MIN_VALUE);
        			
        			m_Login = false;
        		}
			} else {
				
				if ((RMLogger.getInstance().getLogFlags() & RMLogger.DEBUG_CAT_CATASTROPHIC) != 0) 
            		RMLogger.getInstance().log(this, "Improper message format: " + Arrays.toString(results), Long.MIN_VALUE);
        		
				m_Login = false;
			}

		// 5 is a remote logout (DO) message
		} else if (driverInidcatorMsg == HoneyDoSection.HDR_SIGNOFF) {
			m_Logout = true;
		}
	}

	private void execute() throws Exception {
		RMLogger logger = RMLogger.getInstance();
		MainAnchorPoint mainAnchor = MainAnchorPoint.getAnchor();

		logger.f(
				this,
				"This thread is the mainThread: "
						+ (Looper.getMainLooper().getThread() == Thread.currentThread()));

		if (m_Login) {
			logger.f(this, "Executing remote login: " + m_ID + " - **** - "
					+ m_Vehicle);

		} else if (m_Logout) {
			logger.f(this, "Executing remote logout.");

			mainAnchor.setRemoteLogout(true);
			mainAnchor.exitApplication();

			m_Logout = false;
		}
	}

	@Override
	public void run() throws Exception {
		execute();
	}

	@Override
	protected void onPostExecute(Void result) {
		super.onPostExecute(result);

		if (m_Login) {

			LoginPane loginPane = new LoginPane();
			UIController.getInstance().show(loginPane);
			loginPane.login(m_ID, m_PIN, m_Vehicle);

			m_Login = false;
		}
	}
}

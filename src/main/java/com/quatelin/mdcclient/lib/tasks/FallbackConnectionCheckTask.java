/*
 * Retries a time sync until it succeeds, with no pause between attempts. Once it succeeds, it asks
 * the user whether to leave fallback mode. Choosing OK exits the application.
 */
package com.quatelin.mdcclient.lib.tasks;

import com.quatelin.mdcclient.anchor.MainAnchorPoint;
import com.quatelin.mdcclient.debug.RMLogger;
import com.quatelin.mdcclient.ui.components.dialogs.BasicLWUITDialog;
import com.sun.lwuit.events.ActionEvent;
import com.sun.lwuit.events.ActionListener;

/**
 * This task will constantly check for connection activity after communication has failed.
 */
public class FallbackConnectionCheckTask extends Task
{
	@Override
	public void execute() throws Exception
	{
		while(true)
		{
			try
			{
				// The break is reached only when perform returns without throwing. Every exception
				// is logged and the loop tries again, so execute returns only on success.
				new TimeSync().perform();
				break;
			}
			catch(Exception e)
			{
				if ((RMLogger.getInstance().getLogFlags() & RMLogger.DEBUG_CAT_FLOW) != 0)
				{
					RMLogger.getInstance().log(this, "failed to get TSR in fallback mode.  retrying...",RMLogger.DEBUG_CAT_FLOW );
				}
			}
		}
	}
	@Override
	public void onPreExecute()
	{
		
	}
	@Override
	public void onFinished()
	{
		BasicLWUITDialog notif = new BasicLWUITDialog("Connection Detected", true, "Connectivity has been detected.  Would you like to exit fallback mode and login to resume normal operation?");
		// Only the OK button has a listener, and choosing it exits the whole application rather
		// than just closing the dialog.
		notif.getOKButton().addActionListener(new ActionListener()
		{
			@Override
			public void actionPerformed(ActionEvent e)
			{
				RMLogger.getInstance().i(this, "exiting application from FallbackConnectionCheckTask -> exitApplication");
				MainAnchorPoint.getAnchor().exitApplication();
			}
		});
		notif.showPacked("Center", false);
	}
}

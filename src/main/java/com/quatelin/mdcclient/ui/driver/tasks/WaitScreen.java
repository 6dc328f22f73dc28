/*
 * Shows a waiting form while a CancellableTask runs on background threads, then sends the user on
 * according to the outcome. showNotify starts a BackgroundExecutor once; it runs the task on a
 * further thread, joins it with a time limit, and always calls doAction afterwards. With no task
 * set, doAction runs at once. doAction fires SUCCESS_COMMAND or FAILURE_COMMAND to a registered
 * action listener, or else handles log-off, canned message and login outcomes itself.
 */
package com.quatelin.mdcclient.ui.driver.tasks;

import com.quatelin.mdcclient.anchor.MainAnchorPoint;
import com.quatelin.mdcclient.anchor.RMMobile;
import com.quatelin.mdcclient.debug.RMLogger;
import com.quatelin.mdcclient.driver.tasks.LoginTask;
import com.quatelin.mdcclient.lib.resources.CommandsText;
import com.quatelin.mdcclient.lib.resources.TitlesText;
import com.quatelin.mdcclient.protocol.sections.DriverActionInfo;
import com.quatelin.mdcclient.ui.UIController;
import com.quatelin.mdcclient.ui.interfaces.CancellableTask;
import com.quatelin.mdcclient.ui.screens.AbstractInfoScreen;
import com.sun.lwuit.Command;
import com.sun.lwuit.Form;
import com.sun.lwuit.events.ActionEvent;
import com.sun.lwuit.events.ActionListener;

import java.util.ArrayList;

/**
 * wait screen shown while a background task runs
 *
 */
public class WaitScreen extends AbstractInfoScreen implements ActionListener {
	
	/**
	 * Shared by every instance; listeners tell outcomes apart by comparing the fired command
	 * against these two.
	 */
	public static final Command SUCCESS_COMMAND = new Command(CommandsText.success(),0);
	public static final Command FAILURE_COMMAND = new Command(CommandsText.failure(),0);
	
	/**
	 * Must be set before the screen is shown, since showNotify reads it to decide whether to start
	 * background work.
	 */
	private CancellableTask task = null;

	private MainAnchorPoint m_AnchorPoint;
	private Form m_parentScr;
	private Form m_nextScr;
	private boolean m_isTaskLogOff;
	private boolean m_isTaskCannedMsg;

	private Command m_cancelCmd;
	
	private Command m_exitCmd;
	private DriverActionInfo m_driverActionInfo;
	/**
	 * Volatile because it is set on the background executor thread and read by doAction.
	 */
	private volatile boolean m_taskTimedOut = false;

	
	
	/**
	 * Adds a cancel command for canned message tasks, otherwise an exit command.
	 * @param anchor
	 * @param parentScr
	 * @param nextScr
	 * @param isLogOffTask
	 * @param isCannedMsgTask
	 * @throws IllegalArgumentException
	 */
	public WaitScreen(MainAnchorPoint anchor, Form parentScr, Form nextScr, boolean isLogOffTask, boolean isCannedMsgTask) throws IllegalArgumentException{
		super(parentScr, nextScr);
		
		m_AnchorPoint = anchor;		
		m_parentScr = parentScr;
		m_nextScr = nextScr;
		m_isTaskLogOff = isLogOffTask;
		m_isTaskCannedMsg = isCannedMsgTask;
		
		// Canned message screens get cancel, which returns to the manifest; others get exit, which
		// closes the application. Only one of the two command fields is set.
		if(m_isTaskCannedMsg){
			m_cancelCmd = new Command(CommandsText.cancel(), 3);
			addCommand(m_cancelCmd);
		}else{
			m_exitCmd = new Command(CommandsText.exit(), 3);
			addCommand(m_exitCmd);
		}

		addCommandListener(this);
	}

	/**
	 * Same as the other constructor, also keeping the driver action info used when returning to the login screen.
	 * @param anchor
	 * @param parentScr
	 * @param nextScr
	 * @param isLogOffTask
	 * @param isCannedMsgTask
	 * @param driverActionInfo
	 * @throws IllegalArgumentException
	 */
	public WaitScreen(MainAnchorPoint anchor, Form parentScr, Form nextScr, boolean isLogOffTask, boolean isCannedMsgTask, DriverActionInfo driverActionInfo) throws IllegalArgumentException{
		this(anchor, parentScr, nextScr, isLogOffTask, isCannedMsgTask);
		m_driverActionInfo = driverActionInfo;
	}
	
	public void setTask(CancellableTask task) {
		this.task = task;
	}
	
	public CancellableTask getTask() {
		return this.task;
	}
	
	/**
	 * Non-null once started and never reset, so repeated showNotify calls do not start the task
	 * twice.
	 */
	private Thread backgroundExecutor = null;
	
	@Override
	protected void showNotify() {
		if((RMLogger.DEBUG_FLAG & RMLogger.DEBUG_CAT_INFO)  == 2L){
			RMLogger.logOutput(this.getClass().getSimpleName(), "showNotify", RMLogger.DEBUG_CAT_INFO);
		}
		super.showNotify();

		if (task != null) {
			if (backgroundExecutor == null) {
				backgroundExecutor = new Thread(new BackgroundExecutor(task), "WaitScreen - Background Executor Thread");
				backgroundExecutor.start();
			}
		}else{
			if((RMLogger.DEBUG_FLAG & RMLogger.DEBUG_CAT_INFO)  == 2L){
				RMLogger.logOutput(this.getClass().getSimpleName(), "doAction", RMLogger.DEBUG_CAT_INFO);
			}
			doAction();
		}
		
	}
	
	private class BackgroundExecutor implements Runnable {
		private CancellableTask task;
		
		public BackgroundExecutor(CancellableTask task) throws IllegalArgumentException{
			if (task == null)
			{
				throw new IllegalArgumentException("Task parameter cannot be null");
			}
			
			this.task = task;
		}
		
		@Override
		public void run() {
			// Names this screen, not the thread, after the task.
			WaitScreen.this.setName("WaitScreen - BackgroundExecutor - " + task.getName());
			
			try {
				Thread taskThread = new Thread(task);
				taskThread.start();
				
				//Don't wait more than 2x connection timeout to resume
				taskThread.join(m_AnchorPoint.getConfigData().getRetryLimit() * m_AnchorPoint.getConfigData().getTTL() * 1000 * 2);
				// A task still alive after the limit is marked timed out, which doAction treats as
				// failure, and cancel is requested; the task thread itself may keep running.
				if (taskThread.isAlive()) {
					m_taskTimedOut = true;
					task.cancel();
				}
			} catch(InterruptedException ex) {
				//We were interrupted, cancel the task
				task.cancel();
				
			}finally{
				//Display any messages
				if((RMLogger.DEBUG_FLAG & RMLogger.DEBUG_CAT_FLOW)  == 0x100L){
					RMLogger.logOutput(this.getClass().getSimpleName(), "doingAction", RMLogger.DEBUG_CAT_FLOW);
				}
				// Runs in finally so the screen always moves on, whether the task finished, timed
				// out or this thread was interrupted; it runs on this background thread.
				doAction();
			}
		}
	}
	
	private void doAction() {
		ActionListener al = getActionListener();
		
		if (al != null) {
			// A timeout counts as failure even if the task never recorded a Throwable.
			if ((task != null) && (task.hasFailed() || m_taskTimedOut)) {
				if((RMLogger.DEBUG_FLAG & RMLogger.DEBUG_CAT_FLOW)  == 0x100L){
					RMLogger.logOutput(this.getClass().getSimpleName(),  "task has failed", RMLogger.DEBUG_CAT_FLOW);
				}
				this.actionCommand(FAILURE_COMMAND);
			}
			else {
				this.actionCommand(SUCCESS_COMMAND);
				if((RMLogger.DEBUG_FLAG & RMLogger.DEBUG_CAT_FLOW)  == 0x100L){
					RMLogger.logOutput(this.getClass().getSimpleName(),  "task success", RMLogger.DEBUG_CAT_FLOW);
				}
			}
		}
		else if ((task != null) && (task.hasFailed() || m_taskTimedOut))
		{
			if((RMLogger.DEBUG_FLAG & RMLogger.DEBUG_CAT_FLOW)  == 0x100L){
				RMLogger.logOutput(this.getClass().getSimpleName(),  "old behavior = taskfailed - " + task.getFailureMessage(), RMLogger.DEBUG_CAT_FLOW);
			}
			
			// Without a listener, log-off exits the app whatever the outcome, and canned messages
			// alert and report non-delivery. Everything else is treated as a login attempt.
			if(m_isTaskLogOff){
				RMMobile.getInstance().exitApp();
			}else if(m_isTaskCannedMsg){
				m_AnchorPoint.alertSound();
				UIController.getInstance().showException("Error", "Could not deliver message");
			}else{
				UIController.getInstance().resetLeftContainer();
				// A parent carrying the app's main title leads back to the login screen with the
				// stored driver action info; any other parent is shown again.
				if (m_parentScr.getTitle().equals(TitlesText.rmmobile())) {
					UIController.getInstance().displayLoginScreen(m_driverActionInfo);
				}else{
					m_parentScr.show();
				}
				
				//offer a retry for these login failures
				ArrayList<LoginTask.LoginTaskResponse> retryErrors = new ArrayList<LoginTask.LoginTaskResponse>();
				retryErrors.add(LoginTask.LoginTaskResponse.COULD_NOT_GET_MESSAGE_CONTEXT_LOGIN);
				retryErrors.add(LoginTask.LoginTaskResponse.COULD_NOT_GET_MESSAGE_CONTEXT_TSR);
				retryErrors.add(LoginTask.LoginTaskResponse.COULD_NOT_QUEUE_MESSAGE_LOGIN);
				retryErrors.add(LoginTask.LoginTaskResponse.COULD_NOT_QUEUE_MESSAGE_TSR);
				retryErrors.add(LoginTask.LoginTaskResponse.LOGON_STATUS_FAILURE_LOCAL_BADPASSWORD);
				retryErrors.add(LoginTask.LoginTaskResponse.LOGON_STATUS_FAILURE_REMOTE_BADPASSWORD);
				retryErrors.add(LoginTask.LoginTaskResponse.LOGON_STATUS_FAILURE_BAD_VEHICLE_NAME);
				retryErrors.add(LoginTask.LoginTaskResponse.LOGON_STATUS_FAILURE_BADUSERNAME);
				retryErrors.add(LoginTask.LoginTaskResponse.LOGON_STATUS_FAILURE_SYSERR);

				// The login response sets the dialog title: listed errors get a retry title and
				// any other response gets an unable-to-login title. Both show the task's failure
				// message.
				LoginTask.LoginTaskResponse ltr = LoginTaskNew.getInstance(m_AnchorPoint).getResponse();
				if(retryErrors.contains(ltr)){
					UIController.getInstance().showException("Retry Login",task.getFailureMessage());
				}else{
					UIController.getInstance().showException("Unable to Login",task.getFailureMessage());
				}
			}
		}
		else
		{
			if((RMLogger.DEBUG_FLAG & RMLogger.DEBUG_CAT_FLOW)  == 0x100L){
				RMLogger.logOutput(this.getClass().getSimpleName(),  "old behavior = task succeded - ", RMLogger.DEBUG_CAT_FLOW);
			}
			
			if(m_isTaskLogOff){
				RMMobile.getInstance().exitApp();
			}else if(m_isTaskCannedMsg){
				switchToNextDisplayable();
			}else{
				// Success from the main-titled screen marks the driver as logged in before the
				// manifest is shown.
				if (m_parentScr.getTitle().equals(TitlesText.rmmobile())) {
					RMMobile.getAnchor().setDriverAsLoggedIn(true);
				}
				UIController.getInstance().resetLeftContainer();
				UIController.getInstance().displayManifestScreen();
			}
		}
	}
	
	
	/**
	 * Has the same effect as the framework calling showNotify; the task thread is still started at
	 * most once.
	 */
	public void displayWaitScreen(){
		showNotify();
	}

	@Override
	public void actionPerformed(ActionEvent event) {
		UIController.getInstance().resetLeftContainer();
		
		// Only the command created in the constructor can match, since the other command field
		// stays null.
		if(event.getCommand().equals(m_exitCmd)){
			RMMobile.getAnchor().exitApplication(this.getClass().getSimpleName() + " Exit Command");
		}

		if(event.getCommand().equals(m_cancelCmd)){
			UIController.getInstance().displayManifestScreen();
		}
	}
		
	/**
	 * Clears contents, commands and this listener registration; call it before discarding the
	 * screen.
	 */
	public void preDispose() {
		this.setUnselectedStyle(null);

		removeAll();
		removeAllCommands();

		removeCommandListener(this);

	}
	
}

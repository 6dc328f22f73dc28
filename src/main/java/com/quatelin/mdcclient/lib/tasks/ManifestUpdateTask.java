/*
 * Tracks a manifest load as batches of MUW record changes arrive, and shows progress in the task's
 * dialog title. One shared instance, built by recreateInstance, registers as a change listener.
 * When changes arrive within three seconds of each other while the ManifestPane or WhatsNextPane
 * is shown, each change stamps the time and starts execute on a new thread. execute spins until
 * five seconds pass with no change, or until a batch count equals the expected size. onFinished
 * then starts the follow-on work: HHV notification, GPS recorder, first-row selection, target sync
 * and auto-run.
 */
package com.quatelin.mdcclient.lib.tasks;

import com.quatelin.mdcclient.anchor.MainAnchorPoint;
import com.quatelin.mdcclient.debug.RMLogger;
import com.quatelin.mdcclient.gps.process.GPSManager;
import com.quatelin.mdcclient.lib.interfaces.MUWChangeListener;
import com.quatelin.mdcclient.lib.objects.AddressDO;
import com.quatelin.mdcclient.lib.objects.MUW_RecordManager;
import com.quatelin.mdcclient.lib.utils.UsefulTools;
import com.quatelin.mdcclient.ui.ManifestTable;
import com.quatelin.mdcclient.ui.UIController;
import com.quatelin.mdcclient.ui.components.containers.panes.ManifestPane;
import com.quatelin.mdcclient.ui.components.containers.panes.WhatsNextPane;
import com.sun.lwuit.impl.android.LWUITActivity;

import java.util.Date;
import java.util.Vector;

public class ManifestUpdateTask extends AndroidTaskImpl implements MUWChangeListener{

	/**
	 * Largest gap in ms between two consecutive changes that still lets a change start the wait
	 * thread.
	 */
	public static final long SHOW_DIALOG_THRESHOLD = 3000;
	/**
	 * Quiet period in ms after the last change that ends execute's wait loop.
	 */
	public static final long DISMISS_DIALOG_THRESHOLD = 5000;
	/**
	 * Expected total record count. A value of 0 or less means unknown, which changes the dialog
	 * suffix and the result of isManifestDoneLoading.
	 */
	private static int m_ManifestSizeBeingLoaded = 0;
	/**
	 * Written by the listener thread and read by the wait loop, hence volatile.
	 */
	private volatile Date m_LastRecordChangeTime = new Date();
	/**
	 * Set to true before a thread is started so that later changes do not start a second one;
	 * cleared when execute's loop ends.
	 */
	private volatile boolean m_isRunning = false;
	private volatile boolean m_isFinished = false;
	/**
	 * Set by each change when its count equals the expected size, which lets execute leave the
	 * loop before the quiet period ends.
	 */
	private volatile boolean m_isManifestDone=false;
	private static ManifestUpdateTask SELF;
	/**
	 * Only the first recreateInstance call builds and registers an instance; later calls keep SELF
	 * as it is.
	 */
	private static boolean m_DoesInstanceExist = false;
	
	public ManifestUpdateTask() {
		super("Updating Manifest", true);
		MUW_RecordManager.getInstance().registerChangeListener(this);
	}
	
	public static void recreateInstance() {
		if (! m_DoesInstanceExist) {
			SELF = new ManifestUpdateTask();
			m_DoesInstanceExist = true;
		}
	}
	
	public static boolean isUpdating() {
		// Requires recreateInstance to have run first, since SELF starts out null.
		return SELF.m_isRunning;
	}
	
	public static boolean isFinished()
	{
		return SELF.m_isFinished;
	}
	
	/**
	 * Done means not running and either no known expected size or enough records. With history
	 * kept, active plus history records must reach the expected size: for example, 30 active plus
	 * 20 history against 50 gives true. Without history, falling short still counts as done once
	 * onFinished has run.
	 */
	public static boolean isManifestDoneLoading()
	{
		//If ManifestUpdateTask is currently running and the list has not been fully loaded yet,
    	//it means records are still being loaded in & line needs to be checked again later  
    	if (isUpdating())
    	{
    		return false;
    	}
    	else if (m_ManifestSizeBeingLoaded <= 0) {
    		// No manifest size known - return true if task done running
    		return (!isUpdating());
    	}
    	else
    	{
    		int manifestItemCount = MUW_RecordManager.getInstance().getActiveTreeSize();
    		
    		if (MainAnchorPoint.getAnchor().getConfigData().getLogonResponse().isMaintainHistoryEnabled())
    		{
    			int historyManifestSize = MUW_RecordManager.getInstance().getHistoryTreeSize();
    			int aggregatedManifestSize = historyManifestSize + manifestItemCount;
    			return (aggregatedManifestSize >= m_ManifestSizeBeingLoaded);
    		}
    		else
    		{
    			return (
    					(manifestItemCount >= m_ManifestSizeBeingLoaded)
    					? true
    					: isFinished());
    		}
    	}
	}

	@Override
	public void execute() throws Exception {
		m_isFinished = false;
		m_isRunning = true;
		// The wait is measured from the last change, so a call made 5000 ms or more after it skips
		// the loop and returns at once.
		long diff = new Date().getTime() - m_LastRecordChangeTime.getTime();
		
		// Busy-waits, yielding on each pass, until the last change is 5000 ms old or the load is
		// marked done. Each new change resets the clock and so extends the wait.
		while (diff < DISMISS_DIALOG_THRESHOLD && !m_isManifestDone)
		{
			diff = new Date().getTime() - m_LastRecordChangeTime.getTime();
			Thread.yield();
		}
		m_isRunning = false;
	}

	@Override
	public synchronized void onMUWStoreChanged(Vector<AddressDO> added,
			Vector<AddressDO> removed) {
		Date now = new Date();
		final long tmp_diff =  now.getTime() -  m_LastRecordChangeTime.getTime();
		m_LastRecordChangeTime = now;
		// The count is the size of this added batch only, not a running total. When visible items
		// are restricted, the configured maximum replaces it.
		int tmp_numberOfRecords = added.size();
		if (MainAnchorPoint.getAnchor().getConfigData().getLogonResponse().isNumVisibleRestricted() == true)
		{
			tmp_numberOfRecords = MainAnchorPoint.getAnchor().getConfigData().getLogonResponse().getMaxNumVisibleManifestItems();
		}
		final String str_NumOfRecords = String.valueOf(tmp_numberOfRecords);
		// For example, 40 records against an expected 120 gives " - Size : 40/120"; with an
		// unknown size the suffix is only " - Size : 40".
		final String suffix = " - Size : " + str_NumOfRecords + (( m_ManifestSizeBeingLoaded > 0 ? "/" + m_ManifestSizeBeingLoaded : "") );
		
		// With an unknown size of 0, this is true only when the count is 0.
		m_isManifestDone = (tmp_numberOfRecords == m_ManifestSizeBeingLoaded);

		// The dialog title must be changed on the Android UI thread, so the update is posted
		// there.
		LWUITActivity.currentActivity.runOnUiThread(() -> {
		    	m_ProgressDialog.setTitle( m_Title +  suffix); 
		});
		// A thread starts only when this change follows the previous one within 3000 ms and none
		// is already running. For example, a 2500 ms gap on the ManifestPane starts one, while a
		// 4000 ms gap does not.
		if (tmp_diff <= SHOW_DIALOG_THRESHOLD && ! m_isRunning) {
			if (UIController.getInstance().getCurrentDisplay() instanceof ManifestPane) {
				m_isRunning = true;
				new Thread(this).start();
			}
			// Checks m_isRunning again so that one change cannot start two threads after the first
			// branch has fired.
			if (! m_isRunning && UIController.getInstance().getCurrentDisplay() instanceof WhatsNextPane) {
				m_isRunning = true;
				new Thread(this).start();
			}
		}
	
	}

	@Override
	public void onFinished() {
		super.onFinished();
		// Lets isManifestDoneLoading report done even when fewer records than expected arrived.
		m_isFinished = true;
		
		// After manifest update job is finished, HHV can start
		
		if ((MainAnchorPoint.getAnchor().getConfigData()).isHHVEnabled()) {
			MainAnchorPoint.getAnchor().notifyDemandRmpay(513);
		}

		// Start the GPS Recorder
		try {
			// turn on recorder - after manifest load finished
	    	GPSManager.getInstance(MainAnchorPoint.getAnchor()).startGPSRecorder();
		}
		catch (Exception e) {
			// A failure to start the GPS recorder is only logged, at warn level, and the remaining
			// steps still run.
			if ((RMLogger.getInstance().getLogFlags() & RMLogger.DEBUG_CAT_WARN) != 0) {
				RMLogger.getInstance().log(this, "Caught Exception trying to start GPS recorder:" + "\n" + UsefulTools.getExceptionStackTrace(e), RMLogger.DEBUG_CAT_WARN);
			}
        }
		
		try {
	        ManifestTable.ManifestList manifestList = (ManifestTable.ManifestList)ManifestTable.getInstance().getManifestList();
	        synchronized (manifestList) {
	    		if (manifestList != null && manifestList.size() >= 1) {
	    			manifestList.setSelectedIndex(0);
	    		}
	        }
		}
		catch (Exception e) {
			if ((RMLogger.getInstance().getLogFlags() & RMLogger.DEBUG_CAT_ERROR) != 0) {
				RMLogger.getInstance().log(this, "Error setting selected index of manifest list at 0:" + "\n" + UsefulTools.getExceptionStackTrace(e), RMLogger.DEBUG_CAT_ERROR);
			}
		}
		
		// Sync the manifest with targets after the manifest is up loaded
		MainAnchorPoint.getAnchor().getTargetMgr().syncTargetsAndRun();
		
		// Start the Target Analyzer
		ManifestPane.getInstance().startAutoRunStartTargetAnalyzer();
		ManifestPane.getInstance().startAutoRunStop();
	}
		
	public static void setManifestSize(int Size) {
		// Read by each change for the suffix and the done check, and by isManifestDoneLoading.
		m_ManifestSizeBeingLoaded = Size;	
	}
}

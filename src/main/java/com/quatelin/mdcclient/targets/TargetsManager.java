/*
 * Keeps the table of active GPS targets and a short queue of GPS fixes for a background analyzer
 * thread. Every change to the target map is pushed to the analyzer with setActiveTargets, so the
 * analyzer must exist before any target is added or removed. enqueueGPSInfo creates the analyzer
 * on first use, trims a backlog down to one fix and wakes the analyzer, which pulls fixes through
 * the blocking dequeueUnanalyzedGPS. syncTargetsAndRun links each target to its manifest stop and
 * records the last fixed-route stop's name on its run.
 */
package com.quatelin.mdcclient.targets;

import com.quatelin.mdcclient.anchor.MainAnchorPoint;
import com.quatelin.mdcclient.debug.RMLogger;
import com.quatelin.mdcclient.lib.objects.AddressDO;
import com.quatelin.mdcclient.lib.objects.MUW_RecordManager;
import com.quatelin.mdcclient.lib.objects.ManifestUnitOfWorkDO;
import com.quatelin.mdcclient.lib.objects.Run;
import com.quatelin.mdcclient.lib.objects.TargetDO;
import com.quatelin.mdcclient.protocol.sections.GPSInfo;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

public class TargetsManager
{
  private MainAnchorPoint m_AnchorPt;
  /**
   * Keyed by the caller's string; removeAllTargets re-keys the entries it keeps by target name.
   */
  private HashMap<String,TargetDO> m_Targets;
  private TargetsGPSAnalyzer m_TargetsGPSAnalyzer;
  /**
   * Capacity 20, but enqueueGPSInfo trims the queue to one entry whenever it reaches 10, so that
   * method never fills it.
   */
  private BlockingQueue<GPSInfo> m_GPSInfoQueue;
  private RMLogger m_RMLogger;
  private final int NUM_GPSINFO_SAVED = 20;
  /**
   * Stops startTargetsGPSAnalyzerThread from creating a second analyzer;
   * stopTargetsGPSAnyzerThread clears it.
   */
  private boolean m_AnalyzerStarted = false;

  public TargetsManager(MainAnchorPoint oAnchorPt)
  {
    m_AnchorPt = oAnchorPt;
    m_Targets = new HashMap<String,TargetDO>();
    // note: take() waits until an element becomes available because of LinkedBlockingQueue
    m_GPSInfoQueue = new LinkedBlockingQueue<GPSInfo>(NUM_GPSINFO_SAVED);
    m_RMLogger = RMLogger.getInstance();
  }

  /**
   * Replaces any target already under the same key, then hands the whole map to the analyzer.
   */
  public void addTarget(String strKey, TargetDO oTarget)
  {
    if((m_RMLogger.getLogFlags() & RMLogger.DEBUG_CAT_INFO) != 0)
      m_RMLogger.log(this,"Adding target: " + oTarget.toString(),RMLogger.DEBUG_CAT_INFO);
    if((m_RMLogger.getLogFlags() & RMLogger.DEBUG_CAT_FLOW) != 0){
      if(oTarget.getCommands() != null && oTarget.getCommands().length > 0) {
      	m_RMLogger.log(this,"Total # commands assoc. with target: " + oTarget.getName() + " are: " + oTarget.getCommands().length,RMLogger.DEBUG_CAT_FLOW);
      	for(int ii=0; ii<oTarget.getCommands().length ; ii++)
      	  m_RMLogger.log(this,"Command "+ ii + " with target: " + oTarget.getName() + " is " + oTarget.getCommands()[ii].toString(),RMLogger.DEBUG_CAT_FLOW);
      }
      else {
    	  m_RMLogger.log(this,"There are no commands assoc. with " + oTarget.getName(),RMLogger.DEBUG_CAT_INFO);
      }
    }
    m_Targets.put(strKey,oTarget);
    if((m_RMLogger.getLogFlags() & RMLogger.DEBUG_CAT_FLOW) != 0)
      m_RMLogger.log(this,"Making number of total targets: " + m_Targets.size(),RMLogger.DEBUG_CAT_FLOW);

    m_TargetsGPSAnalyzer.setActiveTargets(m_Targets);
  }

  public void removeTarget(String strKey)
  {
    if((m_RMLogger.getLogFlags() & RMLogger.DEBUG_CAT_INFO) != 0)
      m_RMLogger.log(this,"Removing target: " + strKey,RMLogger.DEBUG_CAT_INFO);
    m_Targets.remove(strKey);
    if((m_RMLogger.getLogFlags() & RMLogger.DEBUG_CAT_FLOW) != 0)
      m_RMLogger.log(this,"Making number of total targets: " + m_Targets.size(),RMLogger.DEBUG_CAT_FLOW);

    m_TargetsGPSAnalyzer.setActiveTargets(m_Targets);
  }

  public void removeAllTargets()
  {
    if((m_RMLogger.getLogFlags() & RMLogger.DEBUG_CAT_INFO) != 0)
      m_RMLogger.log(this,"Clearing all targets.", RMLogger.DEBUG_CAT_INFO);
    removeAllButRunGarageTargets();
  }

  /**
   * Keeps only targets whose key starts with an uppercase "G" or "R" and drops all others.
   */
  private void removeAllButRunGarageTargets()
  {
    ArrayList<TargetDO>oArrKeepTargets = new ArrayList<TargetDO>();

    for(Map.Entry<String,TargetDO> targetEntry : m_Targets.entrySet())
    {
    	System.out.println(targetEntry.getKey()+"/"+targetEntry.getValue());
    	if(targetEntry.getKey().startsWith("G")
    	        || targetEntry.getKey().startsWith("R"))
    		 oArrKeepTargets.add(targetEntry.getValue());
    }

    if((m_RMLogger.getLogFlags() & RMLogger.DEBUG_CAT_INFO) != 0)
      m_RMLogger.log(this,"There are "+oArrKeepTargets.size()+" that are not removed from" +
                          " with the 'clearAll' command.", RMLogger.DEBUG_CAT_INFO);

    // Kept targets were copied out first because the map is cleared before they are re-added; each
    // re-add goes through addTarget and is stored under its getName() value, not its old key.
    m_Targets.clear();

    // add the kept targets back to the map
    for(TargetDO oTarget : oArrKeepTargets)
      addTarget(oTarget.getName(),oTarget);

    if(oArrKeepTargets.size() > 0)
      if((m_RMLogger.getLogFlags() & RMLogger.DEBUG_CAT_INFO) != 0)
      m_RMLogger.log(this,"After clearing all trip targets, there are "+m_Targets.size()+" left.", RMLogger.DEBUG_CAT_INFO);

    // Pushes the final map even when nothing was kept, so the analyzer then sees an empty set.
    m_TargetsGPSAnalyzer.setActiveTargets(m_Targets);
  }

  public TargetDO getTarget(String strKey)
  {
    if((m_RMLogger.getLogFlags() & RMLogger.DEBUG_CAT_FLOW) != 0)
      m_RMLogger.log(this,"Getting target: " + m_Targets.get(strKey),RMLogger.DEBUG_CAT_FLOW);
    return m_Targets.get(strKey);
  }

  public int targetsSize()
  {
    return m_Targets.size();
  }

  /**
   * Synchronized with the size and dequeue methods on this manager. A null fix is dropped without
   * touching the queue or the analyzer.
   */
  public synchronized void enqueueGPSInfo(GPSInfo oGPSInfo)
  {
    if(oGPSInfo == null)
    {
      if((m_RMLogger.getLogFlags() & RMLogger.DEBUG_CAT_DEV_ONLY) != 0)
        m_RMLogger.log(this,"oGPSInfo is null; shouldn't enqueue for Targets analyzing.",RMLogger.DEBUG_CAT_DEV_ONLY);
      return;
    }
    if((m_RMLogger.getLogFlags() & RMLogger.DEBUG_CAT_THREAD_TIMING) != 0)
        m_RMLogger.log(this,"GPSInfo queued for target analysis: "+ oGPSInfo.toString() +
                  " at time: "+getFormattedTime(System.currentTimeMillis()) +
                  " current queue size: "+m_GPSInfoQueue.size(),RMLogger.DEBUG_CAT_THREAD_TIMING);

    // Once 10 hits pile up they are too old to analyze; keep only the oldest one.
    m_GPSInfoQueue.add(oGPSInfo);
    // Example: with nine fixes waiting, the tenth makes the size 10; poll takes the oldest, the
    // rest are cleared and the oldest is put back, leaving one.
    if(m_GPSInfoQueue.size() >= 10){
    	if((m_RMLogger.getLogFlags() & RMLogger.DEBUG_CAT_MEMORY) != 0) {
    	  String str = RMLogger.captureTOPoutput();
    	  m_RMLogger.log(this, "CPU - memory usage when rmwagent slow down is detected is recorded in: " + str, RMLogger.DEBUG_CAT_MEMORY);
    	}
    		GPSInfo gi = m_GPSInfoQueue.poll();
    		m_GPSInfoQueue.clear();
    		if((m_RMLogger.getLogFlags() & RMLogger.DEBUG_CAT_WARN) != 0)
    	        m_RMLogger.log(this,"GPSInfoQueue size got >= 10; clearing it because these GPS hits are too old to be analyzed- the size now is: "+m_GPSInfoQueue.size(),RMLogger.DEBUG_CAT_WARN);

    		m_GPSInfoQueue.add(gi);
    }

    // The analyzer is created lazily on the first fix, and the flag is reset so
    // startTargetsGPSAnalyzerThread builds a new instance. Once created and later stopped, the
    // reference stays set and this block does not restart it.
    if(m_TargetsGPSAnalyzer == null)
    try{
      if((m_RMLogger.getLogFlags() & RMLogger.DEBUG_CAT_FLOW) != 0)
      m_RMLogger.log(this,"m_AnalyzerStarted == null; starting the thread.",RMLogger.DEBUG_CAT_FLOW);
      m_AnalyzerStarted = false;
      startTargetsGPSAnalyzerThread();
    }
    catch(Exception oExcept)
    {
      if((4L & m_RMLogger.getLogFlags()) != 0)
        m_RMLogger.log(this,"Exception occured in enqueuing GPSInfo",RMLogger.DEBUG_CAT_MSG_INCOMING);
    }

    // notifyAll needs the analyzer's monitor and wakes any thread waiting on it.
    synchronized(m_TargetsGPSAnalyzer)
    {
      m_TargetsGPSAnalyzer.notifyAll();
    }
  }

  /**
   * Returns the existing analyzer while one is marked started, so repeated calls start only one
   * thread.
   */
  public TargetsGPSAnalyzer startTargetsGPSAnalyzerThread()
	throws Exception
  {
    // If already started then don't start again.
    if(!m_AnalyzerStarted){
      m_TargetsGPSAnalyzer = new TargetsGPSAnalyzer(m_AnchorPt,this);
      m_TargetsGPSAnalyzer.start();
      m_AnalyzerStarted = true;
    }

    return m_TargetsGPSAnalyzer;
  }

  /**
   * Terminates the analyzer and clears the started flag but keeps the reference, so only
   * startTargetsGPSAnalyzerThread creates a new one.
   */
  public void stopTargetsGPSAnyzerThread()throws Exception
  {
    if(m_TargetsGPSAnalyzer != null)m_TargetsGPSAnalyzer.terminate();
    m_AnalyzerStarted = false;
  }

  public boolean isGPSQueueEmpty()
  {
    return m_GPSInfoQueue.isEmpty();
  }

  public synchronized int getGPSInfoQueueSize()
  {
    return m_GPSInfoQueue.size();
  }

  /**
   * take() blocks until a fix arrives; on interruption the method returns null instead.
   */
  public synchronized GPSInfo dequeueUnanalyzedGPS()
  {
    GPSInfo oGPS = null;
    try
    {
      oGPS = m_GPSInfoQueue.take();
    }
    catch(InterruptedException oExcept)
    {
      if((m_RMLogger.getLogFlags() & RMLogger.DEBUG_CAT_WARN) != 0)
        m_RMLogger.log(this,"InterruptedException occured in dequeuing from unanalyzed GPS queue: "+oExcept.toString(),RMLogger.DEBUG_CAT_MSG_INCOMING);
      return null;
    }
    return oGPS;
  }

  public void clearUnanalyzedGPSQueue()
  {
    m_GPSInfoQueue.clear();
  }

  private String getFormattedTime( long lTimeStamp )
  {
    Date curTime = new Date(lTimeStamp);
    // Example output: 13:05:09:042, hours on a 24-hour clock and milliseconds after the last
    // colon.
    SimpleDateFormat formatter = new SimpleDateFormat("HH:mm:ss:SSS");
    return formatter.format(curTime);
  }

  /**
   * Returns the live map, so changes made through it bypass setActiveTargets.
   */
  public HashMap<String, TargetDO> getAllTargets(){
    return m_Targets;
  }

  /**
   * With no targets, the first fixed-route stop among the ordered active end points becomes the
   * last stop and the analyzer gets an empty array. Otherwise each target is linked to the stop
   * found from its name, and all targets are passed on whether or not a stop was found.
   */
  public void syncTargetsAndRun()
  {
	ManifestUnitOfWorkDO lastStop = null;
	TargetDO[] activeTargets = new TargetDO[m_Targets.size()];
    m_RMLogger.f(this, "Syncing targets with Manifest...");
    TargetDO[] arrTargetDO = m_Targets.values().toArray(new TargetDO[m_Targets.size()]);

	if(arrTargetDO.length <= 0)
	{
	  for(Object oAddress : MUW_RecordManager.getInstance().getOrderedActiveEndPoints()){
		AddressDO address = (AddressDO) oAddress;
		ManifestUnitOfWorkDO muwDO = MUW_RecordManager.getInstance().getMUW(address.getMUWkey());
		if(muwDO.isFixedRouteStopOrTrip())
		{
		  lastStop = muwDO;
		  break;
		}
	  }
	} else
	{
	  int idx=0;
	  for(TargetDO targetDO : arrTargetDO){
		// Only the part before the first "-" names the stop, e.g. "123-4" looks up "123".
		String[] tripAndTarget = targetDO.getName().split("-");
		ManifestUnitOfWorkDO muw = MUW_RecordManager.getInstance().getMuwFromTargetName(tripAndTarget[0]);

		String strTemp = "Found a match for target ID: " + targetDO.getName();
		if(muw != null)
		{
		  if(muw.getAddressTwoDO() != null)
			strTemp += " and muw address: " + muw.getAddressTwoDO().getCommonName();
		  m_RMLogger.f(this, strTemp);
		  targetDO.setMUWID(muw.getId());
		  targetDO.setMUWKey(muw.getMUWKey());
		  // With several fixed-route matches the last one in the map's iteration order wins, and
		  // HashMap order is unspecified.
		  if(muw.isFixedRouteStopOrTrip())
			lastStop = muw;
		}
		else
		{
		  m_RMLogger.e(this, "MWU from target name is null.");
		}

		activeTargets[idx++] = targetDO;
	  }
	}

	m_TargetsGPSAnalyzer.setActiveTargets(activeTargets);

	if(lastStop !=null && lastStop.getAddressTwoDO() != null)
	{
	  // The run's last stop name is updated only when a run exists for the stop's run id;
	  // getRouteDTO later reads this name.
	  Run run = MUW_RecordManager.getInstance().getListOfRuns().get(lastStop.getFrRunId());

	  RMLogger.getInstance().f(this, "the last stop is: "+lastStop.getAddressTwoDO().getCommonName()+" and the run id is: "+lastStop.getFrRunId());
	  if(run != null) {
		run.setLastStopName(lastStop.getAddressTwoDO().getCommonName());
	  }
	  lastStop.getAddressTwoDO().getRouteName();
	}
  }
}

/*
 * Watches GPS fixes for entry into and exit from circular geofence targets, and fires the commands
 * attached to those targets. The thread's run loop polls the TargetsManager GPS queue, waiting up
 * to two seconds at a time while the queue is empty, and hands each dequeued fix to analyzeGPSHit.
 * That method walks the active target array and measures the geodesic distance in yards from each
 * target's centre. It moves each target's status through entered, really entered (gated by entry
 * heading and a detection count) and fired, running commands through the peripheral manager and
 * sending peripheral status messages on entry or exit. It also starts and stops beacon scanning
 * near beacon targets and tracks the closest in-radius target for the RMDP launch.
 */
package com.quatelin.mdcclient.targets;

import android.util.Log;

import com.quatelin.mdcclient.anchor.MainAnchorPoint;
import com.quatelin.mdcclient.debug.RMLogger;
import com.quatelin.mdcclient.lib.objects.CommandDO;
import com.quatelin.mdcclient.lib.objects.MUW_RecordManager;
import com.quatelin.mdcclient.lib.objects.ManifestUnitOfWorkDO;
import com.quatelin.mdcclient.lib.objects.TargetDO;
import com.quatelin.mdcclient.lib.utils.AppClock;
import com.quatelin.mdcclient.lib.utils.UsefulTools;
import com.quatelin.mdcclient.protocol.messages.BeaconMessage;
import com.quatelin.mdcclient.protocol.messages.MessageFormatter;
import com.quatelin.mdcclient.protocol.messages.PeripheralStatusMessage;
import com.quatelin.mdcclient.protocol.sections.BeaconInfo;
import com.quatelin.mdcclient.protocol.sections.EventTimeInfo;
import com.quatelin.mdcclient.protocol.sections.GPSInfo;
import com.quatelin.mdcclient.protocol.sections.HeaderInfo;
import com.quatelin.mdcclient.protocol.sections.PeripheralStatusInfo;
import com.quatelin.mdcclient.rmpay.NotifyRMPayFixed;
import com.quatelin.mdcclient.ui.UIController;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.gavaghan.geodesy.Ellipsoid;
import org.gavaghan.geodesy.GeodeticCalculator;
import org.gavaghan.geodesy.GeodeticCurve;
import org.gavaghan.geodesy.GlobalCoordinates;

/**
 * The thread object is also the monitor. run waits on it, and analyzeGPSHit and both
 * setActiveTargets overloads are synchronized on it, so a target swap never lands in the middle of
 * an analysis pass.
 */
public class TargetsGPSAnalyzer extends Thread
{
	/**
	 * Supplies the peripheral manager, config data, odometer string and outbound message manager
	 * used when firing commands and building notifications.
	 */
	private MainAnchorPoint m_AnchorPt;
	/**
	 * Supplies the GPS queue this thread drains; the notification methods also read its size and
	 * may clear it.
	 */
	private TargetsManager m_TargetsManager;
	/**
	 * Targets examined on each pass. The map overload of setActiveTargets replaces this at once; a
	 * pending m_TargetSubst replaces it at the start of a pass.
	 */
	private TargetDO m_ActiveTargets[];
	/**
	 * Pending array from the array overload of setActiveTargets. analyzeGPSHit adopts it only when
	 * it is non-null and non-empty, then nulls it, so an empty array leaves the current targets in
	 * place.
	 */
	private TargetDO m_TargetSubst[];
	private RMLogger m_logger;
	/**
	 * Geodesic calculator reused for every distance; it is paired with the WGS84 ellipsoid held in
	 * reference.
	 */
	private GeodeticCalculator geoCalc;
    private Ellipsoid reference;
    /**
     * Volatile so that the write in terminate is seen by the run loop without locking.
     */
    private volatile boolean m_stopRequested;
    /**
     * Half-width in degrees of the heading window used by isHeadingInComplianceWithCommandAngle.
     * Plain differences below 25 pass, and so do differences of up to 25 across the 0/360 seam.
     */
    private final int HEADING_ANGLE_DEVIATION_ALLOWED = 25;
    /**
     * Number of heading mismatches tolerated. With 3, the fourth mismatch since the counter last
     * reset zeroes it again and settles the target: back to entered only on entry, marked fired on
     * exit.
     */
    private final int COUNT_MAX_HEADING_INCORRECT = 3;
    /**
     * A single counter covers all targets and both the entry and exit checks. It is never reset by
     * a matching heading, only when it reaches the limit.
     */
    private int m_CountIncorrectHeading = 0; //counts heading mismatches for entry and exit angle checks
    /**
     * Nearest target found inside its radius, judged by the distance stored on each TargetDO. It
     * is seeded with the first target that has a radius and is kept across passes.
     */
    private TargetDO m_closestTarget;
    /**
     * Set once a beacon scan starts, so later fixes do not start another one. It is cleared when
     * the driver leaves an entered target's circle.
     */
    private boolean hasSearchedBeacon = false;
    /**
     * False until the first analyzeGPSHit pass completes, and false again right after an RMDP
     * launch. It is set true at the end of every pass, so a launch never happens on the very first
     * pass.
     */
    private boolean m_isClosestTargetChecked = false;
    
    /**
     * Names the thread after the class. Targets already held by the manager are loaded at once
     * through the map overload; otherwise m_ActiveTargets stays null and every pass returns early
     * until targets are set.
     */
    public TargetsGPSAnalyzer(MainAnchorPoint oAnchor, TargetsManager oTargetsMgr )
    {
        super();
        setName(getClass().getSimpleName());
        m_AnchorPt = oAnchor;
        m_TargetsManager = oTargetsMgr;
        m_stopRequested = false;
        m_logger = RMLogger.getInstance();
        geoCalc = new GeodeticCalculator();
        reference = Ellipsoid.WGS84;

        if( oTargetsMgr.getAllTargets() != null )
            setActiveTargets( oTargetsMgr.getAllTargets() );
    }

    /**
     * Snapshots the map's values into a new array and replaces m_ActiveTargets immediately;
     * entries added to the map later are not seen. A failure such as a null map is logged and
     * leaves the previous array in place. A still-pending m_TargetSubst overrides this array on
     * the next pass.
     */
    public synchronized void setActiveTargets( HashMap<String, TargetDO> oAllTargetsHashMap  )
    {
        try
        {
            m_ActiveTargets = oAllTargetsHashMap.values().toArray( new TargetDO[oAllTargetsHashMap.size()]  );
            m_logger.i( this, "New active targets set; number of active targets: "+m_ActiveTargets.length );
        }
        catch (Exception oEx)
        {
            m_logger.e( this, UsefulTools.getExceptionStackTrace( oEx ) + oEx );
        }
    }
    
    /**
     * Only stages the array. The swap happens inside analyzeGPSHit, so targets passed here take
     * effect on the next GPS fix rather than immediately.
     */
    public synchronized void setActiveTargets( TargetDO[] aoActiveTargets  )
    {
    	m_TargetSubst = aoActiveTargets;
    }

    /**
     * Each round has two phases: idle until the queue has something or a stop is requested, then
     * drain the queue completely. The drain loop does not check m_stopRequested, so terminate
     * takes effect only after the backlog is processed, and up to two seconds later while idle.
     */
    @Override
    public void run()
	{
        // m_stopRequested is checked after each drain round and by the idle wait loop below.
        while ( m_stopRequested == false )
        {
            // Polls rather than depending on a notify. Each wait times out after 2000 ms and the
            // queue is checked again, so the loop needs no notification to see new fixes.
            while(  m_stopRequested == false && m_TargetsManager.isGPSQueueEmpty() )
            {
            	// wait must be called while holding this object's monitor. It releases the monitor
            	// while waiting, which lets setActiveTargets callers proceed.
            	synchronized (this)
            	{
                    try
					{
						// An interrupt is only logged and the loop carries on, so interrupting the
						// thread does not stop it; terminate is the stop path.
						wait( 2000 );
					}
                    catch ( InterruptedException oInEx)
					{
                        m_logger.e(this, UsefulTools.getExceptionStackTrace(oInEx) + oInEx);
					}
					catch ( IllegalMonitorStateException oMonEx)
					{
                        m_logger.e(this, UsefulTools.getExceptionStackTrace(oMonEx) + oMonEx);
					}
            	}
            }
            
            while( !m_TargetsManager.isGPSQueueEmpty() )
            {
                // A null entry is skipped, and the loop moves straight to the next queued fix.
                GPSInfo oGPSInfo = m_TargetsManager.dequeueUnanalyzedGPS();
                if( oGPSInfo == null )
                {
                    m_logger.ta( this, "DeQueued GPSInfo is null; keep waiting for proper GPS hit. ");
                    continue;
                }
                // The logging is wrapped on its own so that a failure while formatting the time or
                // reading the queue size cannot keep the fix from being analyzed.
                try { m_logger.tt( this, "Dequeued gpsInfo for analysis: at time: "+ getFormattedTime( System.currentTimeMillis() )+" current unanalyzed gps hits are: "+m_TargetsManager.getGPSInfoQueueSize() ); } catch (Exception oEx) { m_logger.w( this, "Exception in logging: " + UsefulTools.getExceptionStackTrace( oEx ) ); }
                m_logger.td( this, "DeQueued GPSInfo for analyzing: "+ oGPSInfo.toString() );
                try
                {
                    // Any exception from analysis ends that pass at the failing target; a
                    // non-integer speed string reaching Integer.parseInt is one example. Later
                    // targets are not checked for this fix and m_isClosestTargetChecked is not
                    // set, but the next queued fix is still processed.
                    analyzeGPSHit( oGPSInfo );
                }
                catch( Exception oEx )
                {
                    m_logger.w( this, "Exception traversing through targets to see if current gps hit belongs to any one: " + UsefulTools.getExceptionStackTrace( oEx ) );
                }
            } //while
        } //end while( m_stopRequested == false )
	}
    
	/**
	 * Makes one pass over every active target for a single fix, in a fixed order per target. First
	 * the distance is stored. Next, a fired target is held until the driver is more than three
	 * radii away, and beacon scanning is considered. Then either the entry path runs (target
	 * neither entered nor really entered) or the in-target path runs, which also handles exit once
	 * the fix is outside the radius. Each continue moves to the next target and skips the
	 * remaining steps for the current one.
	 */
	private synchronized void analyzeGPSHit( GPSInfo oGPSInfo_AKA_oCurrentLocation )
	{
		Log.i("ASFGHQAEN","Has searched Beacon: " + hasSearchedBeacon);
		// Adopts an array staged by setActiveTargets(TargetDO[]); nulling it afterwards makes the
		// swap happen only once.
		if ((m_TargetSubst != null) && (m_TargetSubst.length > 0)) {
			m_ActiveTargets = m_TargetSubst;
			m_TargetSubst = null;
		}
		// A null or empty array means there is nothing to do, and this early return does not set
		// m_isClosestTargetChecked.
		if( m_ActiveTargets == null || m_ActiveTargets.length <= 0 )
        {
            m_logger.ta( this, "There are no (active) targets set;  nothing to analyze!" );
            return ;
        }
		for( int i=0; i<m_ActiveTargets.length; i++ )
        {
            String zradius = m_ActiveTargets[i].getRadius();
            String sTargetName = m_ActiveTargets[i].getName();
            // A null or empty radius skips the target entirely: it is never distance-checked,
            // never a closest-target candidate and never fired.
            if( zradius == null || zradius.length() < 1  )
            {
                m_logger.i( this, "Target: "+sTargetName+" has no radius associated with it; can't really analyze the current location for this target." );
                continue;
            }
            // Only targets with a non-empty radius can seed the closest target, so the radius read
            // later for m_closestTarget is never empty.
            if(m_closestTarget == null)
            	m_closestTarget = m_ActiveTargets[i];
            // Stored on the target so that the closest-target comparisons and the RMDP radius
            // check use this fix's distance.
            Double dDistanceCenterToDriverLocationY = getDistanceInYards( m_ActiveTargets[i], oGPSInfo_AKA_oCurrentLocation );
            
            m_ActiveTargets[i].setDistFromDriver(dDistanceCenterToDriverLocationY);
            //if target already fired, clear its status if it is far enough away from the current location)
            if( m_ActiveTargets[i].isAlreadyFired() == true )
            {
                m_logger.td( this, "Target: "+sTargetName+" is marked as 'already fired.'" );
                // Re-arming needs the driver beyond three times the radius. With a 50-yard radius,
                // clearStatus lets the target fire again only past 150 yards; inside that range
                // the target is skipped for this fix.
                double radInYards_TimesSafety_FD = Double.parseDouble( zradius ) * 3;
                if( dDistanceCenterToDriverLocationY > radInYards_TimesSafety_FD )
                {
                    m_logger.f( this, "Current location is far enough from Target: "+sTargetName+" so clearing its status, so it can fired again, if entry/exit is detected again.'" );
                    m_ActiveTargets[i].clearStatus();
                }
                else
                {
                    m_logger.td( this, "Current location is not far enough from target: "+sTargetName+" so it can't be fired and no need to go through the detection process .'" );
                    continue;
                }
            } //if( m_ActiveTargets[i].isAlreadyFired() == true )
            
            //Prepare for beacon reading
            if(hasSearchedBeacon == false && Integer.parseInt(oGPSInfo_AKA_oCurrentLocation.getSpeed()) < 2 && m_ActiveTargets[i].isEntered())
            {
            	// A beacon scan starts only while none has been started, the speed is below 2 and
            	// the target is already entered. Each beacon MUW's additional info is split on
            	// underscores, and its first piece is matched as a substring of the target name:
            	// info "DOCK7_A" matches a target named "DOCK7 North". Every matching MUW in the
            	// list triggers scanForBeacons.
            	List<ManifestUnitOfWorkDO> listMUWs = MUW_RecordManager.getInstance().getListOfBeaconMUWs();
            	Log.i("ENTERED","ENTERED TARGET: " + listMUWs.toString());
        		String[] s = null;
        		ManifestUnitOfWorkDO activeBeaconMUW = null;
        		for(int k=0;k < listMUWs.size(); k++)
            	{
            		s = listMUWs.get(k).getAdditionalInfo().split("_");
            		activeBeaconMUW = listMUWs.get(k);
            		if(sTargetName.contains(s[0]))
            		{
            			// The info pane may be absent, so the label is updated only when a pane
            			// exists.
            			if(UIController.getInstance().getInfoPane() != null)
            				UIController.getInstance().getInfoPane().setBeaconLabelText("Scanning For Beacons");
            			MainAnchorPoint.getAnchor().getRMMobileActivity().scanForBeacons(activeBeaconMUW);
            			hasSearchedBeacon = true;
            		}
            	}
            }
            
            // Entry path, reached only when the target has neither entered nor really-entered
            // status.
            if( m_ActiveTargets[i].isEntered() == false && m_ActiveTargets[i].isReallyEntered() == false )
            {
                // Outside the radius, nothing happens for a target that has not been entered.
                if( isTargetInRadius( m_ActiveTargets[i], oGPSInfo_AKA_oCurrentLocation ) )
                {
                    double iRadiusInYards = Double.parseDouble( zradius );
                    m_logger.td( this, "Within radius of target: "+sTargetName );
                    // Keeps whichever in-radius target has the smaller stored distance; on a tie
                    // the current closest target stays. The seed may lie outside its own radius:
                    // if it sits 20 yards away with a 10-yard radius, an in-radius target at 30
                    // yards does not replace it.
                    if(m_closestTarget.getDistFromDriver() > m_ActiveTargets[i].getDistFromDriver())
                    {
                    	m_logger.ta(this, "new closer target within radius found, " + m_closestTarget.getName()
                    			+ " will be replaced with " + sTargetName);
                    	m_closestTarget = m_ActiveTargets[i];
                    }
                    else if(m_closestTarget.getDistFromDriver() < m_ActiveTargets[i].getDistFromDriver() )
                    {
                    	m_logger.ta(this, "within radius but target " + sTargetName + " is not closer than "+
                    			m_closestTarget.getName());
                    }
                    
                    if( m_ActiveTargets[i].isEntered() == true || m_ActiveTargets[i].isReallyEntered() == true  )
					{
						continue;
					}
					else
					{
						m_logger.ta( this, "Within radius of target: "+sTargetName+" and this is the first time entering this target... " );
					}
                    
                    // A target without commands is logged and left unentered, so this branch
                    // repeats on every fix inside its radius.
                    if( m_ActiveTargets[i].getCommands() != null )
                    {
                        for( int j=0; j<m_ActiveTargets[i].getCommands().length; j++ )
                        {
                            if( m_ActiveTargets[i].getCommands()[j].doCommandOnEntry() )
                                m_logger.td( this, "Entry command is assoc. with target: "+m_ActiveTargets[i].getCommands()[j].getCmdString()+" at target Entry with angle: "+m_ActiveTargets[i].getCommands()[j].getEntryAngle() );
                            
                            if( m_ActiveTargets[i].getCommands()[j].doCommandOnExit() )
                                m_logger.td( this, "Exit command is assoc. with target: "+m_ActiveTargets[i].getCommands()[j].getCmdString()+" at target Exit with angle: "+m_ActiveTargets[i].getCommands()[j].getExitAngle() );
                        }
                        
                        // Status flag 1, the value the log messages pair with 'entered', is set
                        // before the heading check. isTargetReallyEntered may clear it again on a
                        // heading mismatch, which sends the target back to this entry path on the
                        // next fix.
                        m_ActiveTargets[i].setStatusFlags( 1 );
                    }
                    else
                    {
                        m_logger.i( this, "Within radius of target: "+sTargetName+" but no commands associated with this target." );
                        continue;
                    }

                    //if actually entered the target, mark it as really entered
                    if( isTargetReallyEntered( m_ActiveTargets[i], oGPSInfo_AKA_oCurrentLocation ) == true )
                    {
                        // Counts real entries. When numFire is above 0, the target goes on to fire
                        // only when the count equals numFire: with numFire 3, counts 1 and 2 set
                        // flag 1 and stop here, and count 3 proceeds. A numFire of 0 fires on
                        // every real entry.
                        m_ActiveTargets[i].incrementDectionCount();
                        m_logger.ta( this, "Really entered target: "+sTargetName +" incrementing the detection count to: "+m_ActiveTargets[i].getNumDected() );
                        if( m_ActiveTargets[i].getNumFire() == 0 || m_ActiveTargets[i].getNumFire() == m_ActiveTargets[i].getNumDected()  ) //if numdected == numfire
                        {
                            if( m_ActiveTargets[i].getNumFire() > 0 ) 
                                m_logger.ta( this, "Number of times target: "+sTargetName+" is detected is now equal the time specified "+m_ActiveTargets[i].getNumFire()+" so need to fire it." );
                        }
                        else
                        {
                            m_logger.ta( this, "Number of times target: "+sTargetName+" is detected is NOT  equal to the time specified "+m_ActiveTargets[i].getNumFire()+" so not firing it and marking it as only enetered and not really eneted." );
                            m_ActiveTargets[i].setStatusFlags( 1 );
                            continue;
                        }
                    }
                    else
                    {
                        // When the heading check fails, the target keeps whatever status
                        // isTargetReallyEntered left, and no entry command runs on this fix.
                        continue;
                    }

                    ///////////////////////////////////////////////////////////////////////////
                    // at this point the target is entered and reaally entered
                    ///////////////////////////////////////////////////////////////////////////
                    
                    //fire the entry commands; a command that belongs to a group is not fired individually here
                   
                    for( int j=0; j<m_ActiveTargets[i].getCommands().length; j++ )
                    {
                    	// Only entry commands are executed here; exit commands wait for the exit
                    	// path.
                    	if( m_ActiveTargets[i].getCommands()[j].doCommandOnEntry() )
                        {
                            m_logger.i( this, "There is no entry angle associated with this 'entry command': "+m_ActiveTargets[i].getCommands()[j].getCmdString()+" to be performed on 'entry' the target: "+sTargetName+" , so firing it and setting the status as 'really entered'..." );
                            // Attaches the triggering fix to the command before the command is
                            // grouped or executed.
                            m_ActiveTargets[i].getCommands()[j].setGPSInfo( oGPSInfo_AKA_oCurrentLocation );

                            //if cmd requires other cmds, go find the other cmds go thru all the cmds to see if an cmd group if formed
                            if( m_ActiveTargets[i].getCommands()[j].dontProceedToNextCmdUntilAllRetryFail() || m_ActiveTargets[i].getCommands()[j].dontProceedToNextCmdUntilSuccesfulResponse() )
                            {
                                // A command that must wait for success or for exhausted retries is
                                // grouped with the target's other commands starting from index j.
                                // The lead command is then executed below like any other.
                                CommandDO[] arrCmdSet = m_AnchorPt.getPeripheralMgr().groupCommandsTogether(m_ActiveTargets[i], m_ActiveTargets[i].getCommands()[j], m_ActiveTargets[i].getCommands(), j);
                                if( arrCmdSet != null )
                                    m_logger.f( this, arrCmdSet.length+" commands are grouped for Target: "+sTargetName );
                            }
                            else if( m_ActiveTargets[i].getCommands()[j].isMarkedAsPartOfGroup() == true )
                            {
                                //this command belongs to a group, so it is not fired individually
                                m_logger.f( this, m_ActiveTargets[i].getCommands()[j].toLogString()+" from Target: "+sTargetName+" is marked as 'grouped', so not sending it to J17 interface layer." );           
                                // This continue also skips the notify-on-entry check below for
                                // this command.
                                continue;
                            }
                            
                            m_AnchorPt.getPeripheralMgr().executeCmdAssociatedWithTarget( m_ActiveTargets[i].getCommands()[j] );
                        }

                        // Server notification is independent of doCommandOnEntry: any command with
                        // this flag sends its own message, unless it was a grouped command skipped
                        // above.
                        if( m_ActiveTargets[i].getCommands()[j].doNotifyServerOnEntry() == true )
                        {
                            m_logger.i( this, "There is no entry angle associated with this entry command that has 'Notify Server On Entry' flag ON for target: "+sTargetName+"; so sending peristat msg for entry notification and setting the status as 'really entered'." );
                            m_ActiveTargets[i].setStatusFlags(4);
                            notifyServerOnEntry( oGPSInfo_AKA_oCurrentLocation, m_ActiveTargets[i].getCommands()[j].getTargetName(), m_ActiveTargets[i].getCommands()[j].getCmdNum()  );
                        }
                    }
                } // if isTargetInRadius
            } //if m_ActiveTargets[i].isEntered() == false && m_ActiveTargets[i].isReallyEntered() == false
			else
            {
            	// In-target path for a target with entered or really-entered status. It runs on
            	// every fix until the driver leaves the radius.
            	m_logger.td( this, "Have already entered target (geospatial circle) named: "+sTargetName+" - #: "+i );
            	// The RMDP check runs only when that option is on and the speed is at most 2. It
            	// works on m_closestTarget rather than on this iteration's target, so with several
            	// entered targets it can be evaluated more than once per pass.
            	int iCurrentSpeed = Integer.parseInt(oGPSInfo_AKA_oCurrentLocation.getSpeed());
            	if(MainAnchorPoint.getAnchor().getConfigData().isNotifyRMDPFixedEnabled() && iCurrentSpeed <= 2)
            	{
            		m_logger.i(this, "closest target is currently "+ m_closestTarget.getName() + 
            				" distance " + m_closestTarget.getDistFromDriver());
            		// The closest target's stored distance is compared to its radius with a strict
            		// greater-than, so a distance exactly equal to the radius passes this check.
            		if(m_closestTarget.getDistFromDriver() > Double.parseDouble(m_closestTarget.getRadius()))
            		{
            			m_logger.w(this, "The closest target " + m_closestTarget.getName() + " is outside the radius.");
            		}
            		else if((m_isClosestTargetChecked) && 
            				(m_closestTarget.getMUWKey() != 0))
            		{
            			m_logger.f(this, "Launching RMDP from closest target " + m_closestTarget.getName());
						// Cleared before the launch so that other entered targets in the same pass
						// cannot launch again; the end of the pass sets it true once more.
						m_isClosestTargetChecked = false;
						// Launches only when the MUW's second address exists and is not yet
						// departed; notify receives 33 together with the MUW key.
						ManifestUnitOfWorkDO muwdo = MUW_RecordManager.getInstance().getMUW(m_closestTarget.getMUWKey());
						// making sure the muw isn't departed yet
						if (!(muwdo.getAddressTwoDO() == null)
								&& !muwdo.getAddressTwoDO().isDeparted())
						{
							MainAnchorPoint.getAnchor()
									.notify(33, m_closestTarget.getMUWKey());
						}
            		}
            		else
						m_logger.f(this, "closest target not verified in order to launch RMDP");
            	}
                
                // Logging only: command flag bits 1 and 2 are reported, and nothing is fired here.
                if( m_ActiveTargets[i].isReallyEntered() == true)
                {
                    m_logger.td( this, "Had 'really' entered target named: "+sTargetName+" - #: "+i+" according to the conditions provided. " );
                    if( m_ActiveTargets[i].getCommands() != null )
                    {
                        for( int j=0; j<m_ActiveTargets[i].getCommands().length; j++ )
                        {
                        	int flags = m_ActiveTargets[i].getCommands()[j].getFlags();
                            if( ( flags & 1) == 1)
                                m_logger.td( this, "Since 'actually entered' the target,should have fired cmd: "+m_ActiveTargets[i].getCommands()[j].getCmdString()+" at target Entry with entry angle: "+m_ActiveTargets[i].getCommands()[j].getEntryAngle() );
                            
                            if( ( flags & 2) == 2 )
                                m_logger.ta( this, "Since 'actually entered' the target, should fire exit cmd: "+m_ActiveTargets[i].getCommands()[j].getCmdString()+" at target Exit with exit angle: "+m_ActiveTargets[i].getCommands()[j].getExitAngle() );
                        }
                    }
                }
                else
                {
                    m_logger.log( this, "Didn't 'really' enter target name: "+sTargetName+" - #: "+i+" according to the conditions provided, so will NOT be firing command on exit. ", RMLogger.DEBUG_CAT_TARGET_DETAIL ); 
                }
                // Exit path, taken once the fix is not strictly inside the radius. Beacon state is
                // reset first: the search flag is cleared, the activity unsubscribes and the label
                // changes, whatever the command or detection outcome.
                if( isTargetInRadius( m_ActiveTargets[i], oGPSInfo_AKA_oCurrentLocation ) == false )
                {
                    {
                    	//reset if you leave the beacon fenced area
                    	hasSearchedBeacon = false;
                  		MainAnchorPoint.getAnchor().getRMMobileActivity().unsubscribe();
              			if(UIController.getInstance().getInfoPane() != null)
                  			UIController.getInstance().getInfoPane().setBeaconLabelText("Not Scanning For Beacons");
                  		
                		// Each beacon still listed as active gets an OFF beacon message carrying
                		// its unique ID and recorded duration, and is then removed from the active
                		// list, so a later exit does not report it again.
                		if(MUW_RecordManager.getInstance().getActiveBeaconList().size() > 0)
                		{
                			Map<String, String> activeBeacons = MUW_RecordManager.getInstance().getActiveBeaconList();
                			for(Map.Entry<String, String> entry :activeBeacons.entrySet())
                			{
                				String uniqueID = entry.getKey();
                	    		String duration = entry.getValue();
                	    		// A fresh message tag is taken for each beacon, so each OFF
                	    		// message has its own tag.
                	    		HeaderInfo oHeadInfo = new HeaderInfo( MainAnchorPoint.getAnchor().getConfigData().getDeviceID(), MessageFormatter.CMD_BEACONS, MessageFormatter.getNextMessageTag(), false, false );
								BeaconInfo beinfo = new BeaconInfo(duration, uniqueID, MessageFormatter.BEACON_MSG_STATUS_OFF);
								BeaconMessage oBeaconMessage = new BeaconMessage(MainAnchorPoint.getAnchor(), oHeadInfo, beinfo);
								MainAnchorPoint.getAnchor().getOutboundMsgMgr().enqueueOutboundMsg(oBeaconMessage);
								//remove key and value from map of uniqueID
								MUW_RecordManager.getInstance().deleteFromActiveBeaconList(uniqueID);
                			}
                		
   
                		}
                    			
                        m_logger.ta( this, "Have left the (geospatial) circle: "+sTargetName+"; now checking if 'actually entered' the target. " );
                        // A target without commands is marked fired, so it stays latched until the
                        // driver is beyond three radii.
                        if( m_ActiveTargets[i].getCommands() == null )
                        {
                            m_logger.ta( this, "Target: "+sTargetName+" has no commands associated with it, so just clearing it's status." );
                            m_ActiveTargets[i].setTargetFired();
                            continue;
                        }

                        // Only a really-entered target can run exit commands; otherwise its status
                        // is cleared at the end.
                        if( m_ActiveTargets[i].isReallyEntered() == true )
                        {
                            m_logger.ta( this, "Did 'Really Enter' the target: "+sTargetName );
                            //if entry action OR exit action is attached to target fire that command
                            
                            if( m_ActiveTargets[i].getNumFire() > 0  ) 
                            {
                                // When numFire is set, exit needs the same count match as entry:
                                // any other count marks the target fired without running commands.
                                // A numFire of 0 skips this check.
                                if( m_ActiveTargets[i].getNumFire() == m_ActiveTargets[i].getNumDected() )
                                    m_logger.ta( this, "Number of times target: "+sTargetName+" is detected is now equal the time specified "+m_ActiveTargets[i].getNumFire()+" so need to fire commands on exit." ); 
                                else
                                {
                                    m_logger.ta( this, "Number of times target: "+sTargetName+" is detected is "+m_ActiveTargets[i].getNumDected()+", which is not equal to times specified "+m_ActiveTargets[i].getNumFire()+", so not firing the target (commands on exit)." );
                                    m_ActiveTargets[i].setTargetFired(); //target has been visited but didn't really fire it...
                                    continue;
                                }
                            }
                            
                            // Each command is handled on its own. The target can be marked fired
                            // by one command while later commands in this loop are still processed
                            // on the same fix.
                            for( int j=0; j<m_ActiveTargets[i].getCommands().length; j++ )
                            {
                                //if therei s an exit angle, evaluate current heading to determine if we are really exiting the target
                                if(  m_ActiveTargets[i].getCommands()[j].getExitAngle() != null && m_ActiveTargets[i].getCommands()[j].getExitAngle().trim().length() >= 1 )
                                {
                                    // An exit angle counts as present when it has at least one
                                    // non-blank character. The heading must then match it within
                                    // the allowed deviation before anything runs.
                                    m_logger.ta( this, "Target: "+m_ActiveTargets[i]+" has an exit angle associated with it, checking if the current heading matches that angle;  currentHeading/bearing is : "+ oGPSInfo_AKA_oCurrentLocation.getCourseMadeGood() +" and exit angle is: "+ m_ActiveTargets[i].getCommands()[j].getExitAngle() );
                                    
                                    //some gps info does not have a direction; if that is the case, do not process this target and set the target to enetered state
                                    if( oGPSInfo_AKA_oCurrentLocation.getCourseMadeGood().length() < 1 )
                                    {
                                        // Without a course, the target is kept at flag 4 and this
                                        // command is skipped, so the next fix with a course
                                        // outside the circle can retry the exit.
                                        m_logger.i( this, "Target command has exit angle but current gps info doesn't have one, therefore disregard this gps and resetting the target state so if the next gps gathered has direction, it will be processed properly." );
                                        m_ActiveTargets[i].setStatusFlags(4);
                                        continue;
                                    }
                                    
                                    // Both the course and the exit angle are parsed as doubles; a
                                    // non-numeric value throws, which ends the pass.
                                    if( isHeadingInComplianceWithCommandAngle( Double.parseDouble( oGPSInfo_AKA_oCurrentLocation.getCourseMadeGood() ), Double.parseDouble( m_ActiveTargets[i].getCommands()[j].getExitAngle() ) ) )
                                    {
                                            m_logger.i( this, "Target: "+sTargetName+" ; has command: "+m_ActiveTargets[i].getCommands()[j].getCmdString()+" with exit angle in compliance with current heading; so properly exit. " );
                                            // On a matching heading, the command runs only if it
                                            // is an exit command. The notify-on-exit flag and the
                                            // fired mark apply either way.
                                            if( m_ActiveTargets[i].getCommands()[j].doCommandOnExit() )
                                            {
                                                m_logger.i( this, "There is exit command: "+m_ActiveTargets[i].getCommands()[j].getCmdString()+" to be performed with the target: "+sTargetName+" , so firing it." );
                                                m_ActiveTargets[i].getCommands()[j].setGPSInfo( oGPSInfo_AKA_oCurrentLocation );

                                                //if cmd requires other cmds, go find the other cmds; go thru all the cmds to see if an cmd group if formed
                                                if( m_ActiveTargets[i].getCommands()[j].dontProceedToNextCmdUntilAllRetryFail() || m_ActiveTargets[i].getCommands()[j].dontProceedToNextCmdUntilSuccesfulResponse() )
                                                {
                                                    CommandDO[] arrCmdSet = m_AnchorPt.getPeripheralMgr().groupCommandsTogether(m_ActiveTargets[i], m_ActiveTargets[i].getCommands()[j], m_ActiveTargets[i].getCommands(), j);
                                                    if( arrCmdSet != null )
                                                        m_logger.f( this, arrCmdSet.length+" commands are grouped for Target: "+sTargetName );
                                                }
                                                else if( m_ActiveTargets[i].getCommands()[j].isMarkedAsPartOfGroup() == true )
                                                {
                                                    //this command belongs to a group, so it is not fired individually
                                                    m_logger.f( this, m_ActiveTargets[i].getCommands()[j].toLogString()+" from Target: "+sTargetName+" is marked as 'grouped', so not sending it to J17 interface layer." );           
                                                    // This continue skips the notification and the fired
                                                    // mark for the grouped command.
                                                    continue;
                                                }
                                                
                                                m_AnchorPt.getPeripheralMgr().executeCmdAssociatedWithTarget( m_ActiveTargets[i].getCommands()[j] );
                                            }
                                            if( m_ActiveTargets[i].getCommands()[j].doNotifyServerOnExit() )
                                            {
                                                //use the info in the cmd to create notification for the server
                                                m_logger.i( this, "'Notify Server On Exit' flag for target: "+sTargetName+" is on, so sending peristat msg for entry notification." );
                                                notifyServerOnExit( oGPSInfo_AKA_oCurrentLocation, m_ActiveTargets[i].getCommands()[j].getTargetName(), m_ActiveTargets[i].getCommands()[j].getCmdNum() );
                                            }
                                            
                                            // Marking the target fired latches it until the driver
                                            // is more than three radii away.
                                            m_ActiveTargets[i].setTargetFired();
                                        }
                                    else if(m_CountIncorrectHeading < COUNT_MAX_HEADING_INCORRECT)
                                    {
                                        // While below the limit, a mismatch keeps the target at
                                        // flag 4 so the next fix outside the circle retries, and
                                        // the shared counter rises by one.
                                        m_CountIncorrectHeading++;
                                        m_logger.f( this, "Exit command w/ angle "+m_ActiveTargets[i].getCommands()[j].getCmdString()+" for target: "+sTargetName+" is not in compliance with the current heading: "+oGPSInfo_AKA_oCurrentLocation.getDirection()+" try #"+m_CountIncorrectHeading+" of "+COUNT_MAX_HEADING_INCORRECT );
                                        m_ActiveTargets[i].setStatusFlags(4);
                                    }
                                    else
                                    {
                                        m_logger.i( this, "Exit command w/ angle "+m_ActiveTargets[i].getCommands()[j].getCmdString()+" for target: "+sTargetName+" is not in compliance with the current heading: "+oGPSInfo_AKA_oCurrentLocation.getDirection()+" try #"+m_CountIncorrectHeading+" of "+COUNT_MAX_HEADING_INCORRECT+" ; exiting the target and marking the target as fired. " );
                                        // At the limit, the counter resets and the target is
                                        // marked fired without running the command or notifying.
                                        m_CountIncorrectHeading = 0;
                                        m_ActiveTargets[i].setTargetFired();  
                                    }
                                    
                                }
                                else //target has no angle..
                                {
                                    // With no exit angle, the command is handled as soon as the
                                    // driver is outside the circle.
                                    m_logger.ta( this, "Target: "+sTargetName+"'s command: "+m_ActiveTargets[i].getCommands()[j].toString()+" has no 'exit angle' defined. " );
                                    if( m_ActiveTargets[i].getCommands()[j].doCommandOnExit() )
                                    {
                                        m_logger.i( this, "There is exit command: "+m_ActiveTargets[i].getCommands()[j].getCmdString()+" to be performed with the target: "+sTargetName+" , so firing it." );
                                        m_ActiveTargets[i].getCommands()[j].setGPSInfo( oGPSInfo_AKA_oCurrentLocation );

                                        //if cmd requires other cmds, go find the other cmds cmds; go thru all the cmds to see if an cmd group if formed
                                        if( m_ActiveTargets[i].getCommands()[j].dontProceedToNextCmdUntilAllRetryFail() || m_ActiveTargets[i].getCommands()[j].dontProceedToNextCmdUntilSuccesfulResponse() )
                                        {
                                            CommandDO[] arrCmdSet = m_AnchorPt.getPeripheralMgr().groupCommandsTogether(m_ActiveTargets[i], m_ActiveTargets[i].getCommands()[j], m_ActiveTargets[i].getCommands(), j);
                                            if( arrCmdSet != null )
                                                m_logger.f( this, arrCmdSet.length+" commands are grouped for Target: "+sTargetName );
                                        }
                                        else if( m_ActiveTargets[i].getCommands()[j].isMarkedAsPartOfGroup() == true )
                                        {
                                            //this command belongs to a group, so it is not fired individually
                                            m_logger.f( this, m_ActiveTargets[i].getCommands()[j].toLogString()+" from Target: "+sTargetName+" is marked as 'grouped', so not sending it to J17 interface layer." );           
                                            // A grouped command is skipped entirely here,
                                            // including its notification and the fired mark.
                                            continue;
                                        }
                                        
                                        m_AnchorPt.getPeripheralMgr().executeCmdAssociatedWithTarget( m_ActiveTargets[i].getCommands()[j] );
                                    }
                                    if( m_ActiveTargets[i].getCommands()[j].doNotifyServerOnExit() )
                                    {
                                        //use the info in the cmd to create notification for the server
                                        m_logger.i( this, "'Notify Server On Exit' flag for target: "+sTargetName+" is on, so sending peristat msg for exit notification." );
                                        notifyServerOnExit( oGPSInfo_AKA_oCurrentLocation, m_ActiveTargets[i].getCommands()[j].getTargetName(), m_ActiveTargets[i].getCommands()[j].getCmdNum() );
                                    }
                                    
                                    m_logger.f( this, "Marking the target: "+sTargetName+" as fired." ); 
                                    m_ActiveTargets[i].setTargetFired();
                                }

                            }//for( int j=0; j<m_ActiveTargets[i].getCommands().length; j++ )
                        } //if( m_ActiveTargets[i].isReallyEntered() == true )
                        else
                        {
                            m_logger.ta( this, "Didn't 'Really Enter' target: "+sTargetName+" , so not doing anything on leaving the 'geo-spatial circle and clearing status of the target." );
                            // A target that was only entered has its status cleared with
                            // clearStatus, the same call used to re-arm fired targets.
                            m_ActiveTargets[i].clearStatus();
                        }
                    }
                }
            }
        } //for( int i=0; i<m_ActiveTargets.length; i++ )
        
        // Records that a full pass has completed; early returns and exceptions leave the flag
        // unchanged.
        m_isClosestTargetChecked = true;
	}
    
    //checks the first command's entry angle (if any) against the current heading to decide whether the target is really entered
    private boolean isTargetReallyEntered( TargetDO oTarget, GPSInfo oCurrentLocation )
    {
        // Only the first command's entry angle is consulted; the other commands' angles do not
        // affect entry. An empty command array returns false and leaves the status untouched.
        if(oTarget.getCommands().length > 0)
        {
            if (oTarget.getCommands()[0].getEntryAngle() != null && oTarget.getCommands()[0].getEntryAngle().trim().length() >= 1)
            {
                m_logger.ta(this, "Target: " + oTarget.getName() + " has an entry angle associated with it, checking if the current heading matches that angle;  currentHeading/bearing is : " + oCurrentLocation.getCourseMadeGood() + " and entry angle is: "+ oTarget.getCommands()[0].getEntryAngle());
                
                //some gps info does not have a direction; if that is the case, do not process this target and set the target to non-ready state
                if( oCurrentLocation.getCourseMadeGood().length() < 1 )
                {
                    // A missing course clears the status, so the next fix inside the circle goes
                    // through the entry path again.
                    m_logger.i( this, "Target command has entry angle but current gps info doesn't have one, therefore disregard this gps and resetting the target state so if the next gps gathered has direction, it will be processed properly." );
                    oTarget.clearStatus();
                    return false;
                }
                
                // For example, course 350 with entry angle 10 matches through the wrap-around
                // rule, which sets flag 4 and returns true.
                if (isHeadingInComplianceWithCommandAngle(Double.parseDouble(oCurrentLocation.getCourseMadeGood()), Double.parseDouble(oTarget.getCommands()[0].getEntryAngle())))
                {
                	oTarget.setStatusFlags(4);
                	return true;
                }
                else if(m_CountIncorrectHeading < COUNT_MAX_HEADING_INCORRECT)
                {
                	// While below the limit, a mismatch clears the status so entry is retried on
                	// the next fix. The counter is shared with the exit checks and with other
                	// targets.
                	m_CountIncorrectHeading++;
                	m_logger.ta( this, "Entry command w/ angle " + oTarget.getCommands()[0].getCmdString() + " for target: " + oTarget.getName() + " is not in compliance with the current heading: " + oCurrentLocation.getDirection()+" try #"+m_CountIncorrectHeading+" of "+COUNT_MAX_HEADING_INCORRECT  );
                	oTarget.clearStatus();
                	return false;
                }
                else
                {
                	m_logger.ta( this, "Entry command w/ angle " + oTarget.getCommands()[0].getCmdString() + " for target: " + oTarget.getName() + " is not in compliance with the current heading: " + oCurrentLocation.getDirection()+" try #"+m_CountIncorrectHeading+" of "+COUNT_MAX_HEADING_INCORRECT+" marking the target's status as just 'Entered' and NOT 'Really Entered'" );
                	// At the limit, the counter resets and, after clearStatus, the target is left
                	// with status flag 1 only; the log text calls this entered but not really
                	// entered.
                	m_CountIncorrectHeading = 0;
     				oTarget.clearStatus();
     				oTarget.setStatusFlags( 1 );
                    return false;
                }
                
            } //done checking for entry angle defined
            
            
            else
            	
            {
            	// Without an entry angle, any arrival inside the radius counts as really entered.
            	oTarget.setStatusFlags(4);
            	m_logger.ta( this, "There is no entry angle with the command "+oTarget.getCommands()[0]+ " for target: " + oTarget.getName()+ " incrementing num 'target-detected count: "+oTarget.getNumDected());
                return true;
            }
        }
           // no commands associated with the target
        else
            return false;
    }


    /**
     * Requests a stop. run notices it only between rounds, after the current backlog drains, and
     * may take up to two seconds while idle. The thread is not interrupted.
     */
    public void terminate()
    {
        m_stopRequested = true;
    }
     
    /**
     * Returns the WGS84 ellipsoidal distance between two string coordinate pairs, converted to
     * yards. A parsing or calculation failure returns 1,000,000 yards instead of throwing, which
     * places the target outside any ordinary radius.
     */
    private double getDistanceInYards(String Latitude, String Longitude, String Latitude2, String Longitude2, String sTargetName)
    {
        try
        {
            
            GeodeticCurve oGeodeticCurve = geoCalc.calculateGeodeticCurve(reference, new GlobalCoordinates( Double.parseDouble(Latitude), Double.parseDouble(Longitude)), new GlobalCoordinates( Double.parseDouble(Latitude2), Double.parseDouble(Longitude2)));
            m_logger.td ( this, "Distance calculated btw target name: "+sTargetName+" w/ location: "+Latitude+"/"+Longitude+" and current location: "+Latitude2+"/"+Longitude2+" is "+oGeodeticCurve.getEllipsoidalDistance()+" meters; "+oGeodeticCurve.getEllipsoidalDistance()*1.09361 +" yards" );
            
            // Uses 1.09361 yards per metre: 100 m becomes 109.361 yards.
            return oGeodeticCurve.getEllipsoidalDistance()* 1.09361;
        }
        catch ( Exception oEx )
        {
            //assume a large number for distance and keep going
            m_logger.w( this, "calculating distance In yards resulted in exception: "+oEx.toString() );
            return 1000000.00;
        }  
    }
    
    /**
     * Inside means strictly less than the radius parsed as yards: with radius 50, a distance of
     * exactly 50 yards counts as outside. A non-numeric radius throws NumberFormatException to the
     * caller.
     */
    private boolean isTargetInRadius( TargetDO oTarget, GPSInfo oCurrentLocation )
    {
        double dDistanceInYardsBtwTargetAndCurrentLocation = getDistanceInYards( oTarget, oCurrentLocation );
        return dDistanceInYardsBtwTargetAndCurrentLocation < Double.parseDouble( oTarget.getRadius() ) ? true : false;
    }
    
    /**
     * Adapts a target and a fix to the string overload, passing the target's coordinates first and
     * its name for logging only.
     */
    private Double getDistanceInYards( TargetDO oTarget, GPSInfo oCurrentLocation )
    {
        return getDistanceInYards( oTarget.getLAT(), oTarget.getLON(), oCurrentLocation.getLatitude(), oCurrentLocation.getLongitude(), oTarget.getName() );
    }
    
    
    /**
     * given current heading, determine if heading is in compliance with the cmd's angle; i.e. within a given standard deviation 
     */
    private boolean isHeadingInComplianceWithCommandAngle(double iCurrentHeading, double iAngleFromCommand)
    {
        // The first case compares by plain subtraction, with a strict limit of 25. The two later
        // cases cover the 0/360 seam with an inclusive limit, and each needs the angle nearer 0 to
        // lie between 0 and 25. Heading 359 with angle 5 gives 360 - 359 + 5 = 6, and heading 5
        // with angle 359 gives 360 - 359 + 5 = 6, so both pass. Heading 340 with angle 10 gives 30
        // and fails.
        if(Math.abs(iCurrentHeading - iAngleFromCommand) < HEADING_ANGLE_DEVIATION_ALLOWED)
        {
            m_logger.td( this, "Reported current heading is: "+iCurrentHeading+" and heading assoc. with cmd is: "+iAngleFromCommand+";and they are considered to be within standard deviation allowed: "+HEADING_ANGLE_DEVIATION_ALLOWED );
            return true;
        }            
        else if(iAngleFromCommand >= 0 && iAngleFromCommand <= HEADING_ANGLE_DEVIATION_ALLOWED && 360 -iCurrentHeading + iAngleFromCommand <= HEADING_ANGLE_DEVIATION_ALLOWED)
        {
            //e.g. received 359 cmd is 5
            m_logger.td( this, "Reported current heading is: "+iCurrentHeading+" and heading assoc. with cmd is: "+iAngleFromCommand+";it's observed that GPS receiver sends data where direction of 0 ~ 360 and they are considered to be within standard deviation allowed: "+HEADING_ANGLE_DEVIATION_ALLOWED );
            return true;
        }
        else if( 360 - iAngleFromCommand + iCurrentHeading <= HEADING_ANGLE_DEVIATION_ALLOWED && iCurrentHeading >= 0 && iCurrentHeading <= HEADING_ANGLE_DEVIATION_ALLOWED )
        {
            //received 5 cmd is 359 
            m_logger.td( this, "Reported current heading is: "+iCurrentHeading+" and heading assoc. with cmd is: "+iAngleFromCommand+";it's observed that GPS receiver sends data where direction of 360 ~ 0 and they are considered to be within standard deviation allowed: "+HEADING_ANGLE_DEVIATION_ALLOWED  );
            return true;
        }
        else
            return false;
    }
    
    /**
     * Builds and sends an entered-target peripheral status message for one command. The header's
     * last flag is false when the application ID is 1 and true otherwise.
     */
    private void notifyServerOnEntry( GPSInfo oGPSInfoUnAnalyzed, String sTargetName, int iCmdNum )
    {
          //build the peristat message for the target entry event
          HeaderInfo oHeadInfo = MainAnchorPoint.getAnchor().getAppID() == 1 ? new HeaderInfo( m_AnchorPt.getConfigData().getDeviceID(), MessageFormatter.PERISTATMSG, MessageFormatter.getNextMessageTag(), true, false ) : new HeaderInfo( m_AnchorPt.getConfigData().getDeviceID(), MessageFormatter.PERISTATMSG, MessageFormatter.getNextMessageTag(), true, true );
          EventTimeInfo oEventTimeInfo = null;
          // The event time is the fix's own time when that is positive. Otherwise it is the
          // server-synchronised clock if time is synchronised, else the device time; the last
          // odometer string goes with any of these.
          if( oGPSInfoUnAnalyzed.getGPSPositionTime() > 0L )
          {
              oEventTimeInfo = new EventTimeInfo( new Date(oGPSInfoUnAnalyzed.getGPSPositionTime()), m_AnchorPt.getLastOdometerString() );
          }
          else
          {
              m_logger.w( this, "No time stamp included with the gps info associated with the command; using system time to create peristat msg." );
              oEventTimeInfo = m_AnchorPt.isTimeSynchronizedWithServer() ? new EventTimeInfo( new Date(AppClock.getCurrentMiliseconds()), m_AnchorPt.getLastOdometerString() ) : new EventTimeInfo( new Date() , m_AnchorPt.getLastOdometerString() );
          }
          // Uses the entered-target event constant; the command number identifies which command
          // triggered the message.
          PeripheralStatusInfo oPeriInfo = new PeripheralStatusInfo( m_AnchorPt, sTargetName, TargetDO.PCTL_ACTION_EVENT__ENTERED_TARGET, 0x2000100, "", iCmdNum ); 
          final PeripheralStatusMessage oPeriStatMsg = new PeripheralStatusMessage( m_AnchorPt,  oHeadInfo, oEventTimeInfo, oGPSInfoUnAnalyzed, oPeriInfo );
          m_logger.i( this, "Sending out peristatmsg to notify PayDriver server that we have entered target: "+sTargetName );
          // With more than two fixes still waiting, the message is enqueued from a separate
          // thread, so this thread does not wait on the enqueue. The unanalyzed GPS queue is then
          // cleared, discarding the backlog, and the drain loop in run finds it empty.
          if( m_TargetsManager.getGPSInfoQueueSize() > 2 )
          {
              m_logger.w( this, "There are "+m_TargetsManager.getGPSInfoQueueSize()+" unanalyzed gps hits, things are bogging down; queuing the outbound message in a new thread!" );
              new Thread()
              {
                  @Override
                  public void run()
                  {
                      m_AnchorPt.getOutboundMsgMgr().enqueueOutboundMsg( oPeriStatMsg );
                  }
              }.start();
              
              m_TargetsManager.clearUnanalyzedGPSQueue();
          }
          else
          {
              m_AnchorPt.getOutboundMsgMgr().enqueueOutboundMsg( oPeriStatMsg );  
          }
    }
    
    /**
     * Builds the same message as notifyServerOnEntry, but with the exited-target event.
     */
    private void notifyServerOnExit( GPSInfo oGPSInfoUnAnalyzed, String sTargetName, int iCmdNum )
    {
          //build the peristat message for the target exit event
          HeaderInfo oHeadInfo = MainAnchorPoint.getAnchor().getAppID() == 1 ? new HeaderInfo( m_AnchorPt.getConfigData().getDeviceID(), MessageFormatter.PERISTATMSG, MessageFormatter.getNextMessageTag(), true, false ) : new HeaderInfo( m_AnchorPt.getConfigData().getDeviceID(), MessageFormatter.PERISTATMSG, MessageFormatter.getNextMessageTag(), true, true );
          EventTimeInfo oEventTimeInfo = null;
          if( oGPSInfoUnAnalyzed.getGPSPositionTime() > 0L )
          {
              oEventTimeInfo = new EventTimeInfo( new Date(oGPSInfoUnAnalyzed.getGPSPositionTime()), m_AnchorPt.getLastOdometerString() );
          }
          else
          {
              m_logger.w( this, "No time stamp included with the gps info associated with the command; using system time to create peristat msg." );
              oEventTimeInfo = m_AnchorPt.isTimeSynchronizedWithServer() ? new EventTimeInfo( new Date(AppClock.getCurrentMiliseconds()), m_AnchorPt.getLastOdometerString() ) : new EventTimeInfo( new Date() , m_AnchorPt.getLastOdometerString() );
          }
          PeripheralStatusInfo oPeriInfo = new PeripheralStatusInfo( m_AnchorPt, sTargetName, TargetDO.PCTL_ACTION_EVENT__EXITED_TARGET, 0x2000100, "", iCmdNum );
          final PeripheralStatusMessage oPeriStatMsg  = new PeripheralStatusMessage( m_AnchorPt, oHeadInfo, oEventTimeInfo, oGPSInfoUnAnalyzed, oPeriInfo );
          // The MUW looked up is the one for the target named sTargetName. With the RMDP-fixed
          // option on and that MUW's second address present and not departed, closePayDriver runs
          // instead of sending the peristat message built above.
          ManifestUnitOfWorkDO muwdo =  getMUWForTarget(sTargetName);
          if(MainAnchorPoint.getAnchor().getConfigData().isNotifyRMDPFixedEnabled() && muwdo != null
                  && muwdo.getAddressTwoDO() != null && !muwdo.getAddressTwoDO().isDeparted())
          {
        	  m_logger.i( this, "Sending out peristatmsg to notify RMPay server that we have exited target: "+sTargetName+" with name " + 
					muwdo.getAddressTwoDO().getCommonName() + " departed? " + muwdo.getAddressTwoDO().isDeparted());
        	  // closePayDriver receives the MUW directly, and the peristat message built above is
        	  // discarded on this route.
        	  NotifyRMPayFixed.closePayDriver(muwdo);
          }
          else
          {
        	  // Backlog handling matches the entry notification, except that the GPS queue is not
        	  // cleared here.
        	  if( m_TargetsManager.getGPSInfoQueueSize() > 2 )
              {
                  m_logger.w( this, "There are "+m_TargetsManager.getGPSInfoQueueSize()+" unanalyzed gps hits, things are bogging down; queuing the outbound message in a new thread!" );
                  new Thread( "TargetsGPSAnalyzerEnqueueOutbound" )
                  {
                      @Override
                      public void run()
                      {
                          m_AnchorPt.getOutboundMsgMgr().enqueueOutboundMsg( oPeriStatMsg );
                      }
                  }.start();
              }
              else
                  m_AnchorPt.getOutboundMsgMgr().enqueueOutboundMsg( oPeriStatMsg );  
          }
           
          
    }
    
    /**
     * Returns the MUW of the first active target whose name equals sTargetName and whose MUW key
     * is non-zero. Duplicate names resolve to the earliest in the array, and null comes back when
     * nothing matches or no targets are set.
     */
    private ManifestUnitOfWorkDO getMUWForTarget( String sTargetName )
    {
        if( m_ActiveTargets != null )
            for( TargetDO oTarget : m_ActiveTargets )
                if( oTarget != null && oTarget.getName() != null && oTarget.getName().equals( sTargetName ) && oTarget.getMUWKey() != 0 )
                    return MUW_RecordManager.getInstance().getMUW( oTarget.getMUWKey() );
        return null;
    }

    /**
     * Sets the closest target's stored distance to Double.MAX_VALUE, so the next in-radius target
     * compared in analyzeGPSHit replaces it. The closest target's own distance is recomputed on
     * its turn in the pass. Nothing happens before a closest target exists.
     */
    public void resetClosestTarget()
    {
    	if(m_closestTarget != null)
    		m_closestTarget.setDistFromDriver(Double.MAX_VALUE);
    }
    
    /**
     * Formats milliseconds as 24-hour hours, minutes, seconds and milliseconds separated by
     * colons, such as 13:05:07:042. A new formatter is made on each call, so no SimpleDateFormat
     * instance is shared between threads.
     */
    private String getFormattedTime( long time )
    {
        Date dt = new Date( time );
        SimpleDateFormat formatter = new SimpleDateFormat( "HH:mm:ss:SSS" );
        return formatter.format( dt );
    }

}

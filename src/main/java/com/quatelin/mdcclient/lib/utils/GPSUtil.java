package com.quatelin.mdcclient.lib.utils;

import com.quatelin.mdcclient.anchor.MainAnchorPoint;
import com.quatelin.mdcclient.debug.RMLogger;
import com.quatelin.mdcclient.gps.process.GPSEvent;
import com.quatelin.mdcclient.lib.objects.AddressDO;
import com.quatelin.mdcclient.lib.objects.MUW_RecordManager;
import com.quatelin.mdcclient.lib.objects.ManifestUnitOfWorkDO;
import com.quatelin.mdcclient.protocol.sections.EventTimeInfo;

import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Vector;

/**
 * This class provides utility functions that are called by a GPSEvent 
 * to determine whether an Auto Arrive geofield event should be triggered, 
 * or processed for exits.
 */
public class GPSUtil {
	
	public GPSUtil(){
		//not much to do here
	}
	
	
	/**
	 * A simple check to see if the given GPSEvent will trigger an auto arrive event
	 * to the active MUW end points.
	 * All results are added to the outTargetsMatched map for actual auto arrive processing.
	 * @param gpsEvent the current GPS event
	 * @param outTargetsMatched map of matched MUW keys to the time they were entered
	 */
	public static void processGeofieldEntry(GPSEvent gpsEvent, Map<Integer,EventTimeInfo> outTargetsMatched){
		// startTime is taken before the null check; it only feeds the timing log at the end.
		Date startTime = new Date();
		if(gpsEvent == null){
			return;
		}
		
		int matchCount = 0;
		
		// The unchecked cast requires every element to be an AddressDO. A wrong element fails when
		// the loop reads it, which is outside the per-address try.
		Vector<AddressDO> activeEndPoints = (Vector<AddressDO>)(Vector) MUW_RecordManager.getInstance().getOrderedActiveEndPoints(); 
		
		for(AddressDO currentAddr : activeEndPoints){
			try{
				ManifestUnitOfWorkDO muw = MUW_RecordManager.getInstance().getMUW(currentAddr.getMUWkey());
				
				//first check to see if this event type has an auto arrive event type.
				if(muw == null || 
					muw.getMUWKindInt() == ManifestUnitOfWorkDO.MUWKIND_ROUTE ||
					muw.getMUWKindInt() == ManifestUnitOfWorkDO.MUWKIND_BREAK){
					//don't bother adding it to our table, because it will 
					//never register an arrival event
					continue;
				}
				
				// The fix is parsed again for each address that passes the kind check. If every
				// MUW is null or skipped by kind, the GPS data is never read.
				Double dblUserLat = null;
				Double dblUserLon = null;
				boolean bMetric = false;
				try{
					//this can fail because the GPS event will not always contain
					//a valid latitude and longitude
					dblUserLat = Double.parseDouble(gpsEvent.getGPSInfo().getLatitude());
					dblUserLon = Double.parseDouble(gpsEvent.getGPSInfo().getLongitude());
					bMetric = MainAnchorPoint.getAnchor().getConfigData().isMetric();
				}
				catch(NumberFormatException nfe){
					// The flag is tested before building the message, so no string concatenation
					// happens while this logging bit is off.
					if((RMLogger.getInstance().getLogFlags() & RMLogger.DEBUG_CAT_TARGET_ANALYSIS) != 0L)
					RMLogger.getInstance().log(GPSUtil.class, "Bad GPS data sent to " + String.valueOf(GPSUtil.class) + " when testing geofield exit.", RMLogger.DEBUG_CAT_TARGET_ANALYSIS);
					
					// This returns instead of continuing because the same fix would fail for every
					// address. It also skips the timing log and leaves any matches already added
					// in the map.
					return;
				}
				
				// A bad address latitude, longitude or radius throws here. The outer
				// NumberFormatException catch then skips only this address.
				boolean bResult = MathFunctions.isTargetInRange(dblUserLat, dblUserLon, Double.parseDouble(currentAddr.getLatitude()), 
																Double.parseDouble(currentAddr.getLongitude()), 
																Double.parseDouble(currentAddr.getRadius()), 
																bMetric);
				// The first time a key is seen in range is kept. Later fixes inside the field
				// never overwrite its entry time.
				if(bResult){
					//check to see if it was already added to the list
					if(!outTargetsMatched.containsKey(currentAddr.getMUWkey())){
						// AppClock is used only while the anchor reports time sync with the
						// server; otherwise the device clock stamps the entry.
						if(MainAnchorPoint.getAnchor().isTimeSynchronizedWithServer()){
							outTargetsMatched.put(currentAddr.getMUWkey(), new EventTimeInfo(new Date(AppClock.getCurrentMiliseconds())) );
						}
						else{
							outTargetsMatched.put(currentAddr.getMUWkey(), new EventTimeInfo(new Date()) );
						}
						
						// matchCount counts only keys newly added by this event, not every address
						// currently in range.
						matchCount++;
					}
				}
			}
			catch(NumberFormatException nfe){
				if((RMLogger.getInstance().getLogFlags() & RMLogger.DEBUG_CAT_TARGET_ANALYSIS) != 0L)
				RMLogger.getInstance().log(GPSUtil.class, "Parsing one of the values necessary to determine auto arrive geofield entry failed (radius/lat/long was not available)." + 
												 "\n" + UsefulTools.getExceptionStackTrace(nfe), RMLogger.DEBUG_CAT_TARGET_ANALYSIS);
				
			}
			catch(Exception ex){
				if((RMLogger.getInstance().getLogFlags() & RMLogger.DEBUG_CAT_TARGET_ANALYSIS) != 0L)
				RMLogger.getInstance().log(GPSUtil.class, "Unknown failure when processing GPS update against MUW for target radius entry." + 
												 "\n" + UsefulTools.getExceptionStackTrace(ex), RMLogger.DEBUG_CAT_TARGET_ANALYSIS);
			}
		}
		
		Date endTime = new Date();
		
		if((RMLogger.getInstance().getLogFlags() & RMLogger.DEBUG_CAT_TARGET_ANALYSIS) != 0L)
		RMLogger.getInstance().log(GPSUtil.class, "AutoArrive check for GPS event completed in: " + (endTime.getTime() - startTime.getTime()) + "ms \n " + 
										  "found " + matchCount + " match" + ((matchCount > 1) ? "es" : ""), RMLogger.DEBUG_CAT_TARGET_ANALYSIS);
		
		
		return;
	}
	
	
	/**
	 * This method extracts the geofields for each entered MUW and detects whether 
	 * a GPSEvent has exited them.
	 * @param currentGPS the current GPS event
	 * @param geofieldEntries map of entered MUW keys to the time they were entered
	 * @return the MUW keys whose geofields were exited, or null if the GPS data could not be used
	 */
	@SuppressWarnings("nls")
	public static List<Integer> processGeofieldExit(GPSEvent currentGPS, Map<Integer, EventTimeInfo> geofieldEntries){
		// An empty entry map yields an empty list. null is returned only when the user's fix or
		// the metric setting cannot be read.
		List<Integer> exittedWaypoints = new ArrayList<Integer>();
		
		//Iterate the list of entries we have on record
		for(Iterator<Integer> entryIt = new ArrayList<Integer>(geofieldEntries.keySet()).iterator(); entryIt.hasNext(); ){
			//Get the next muw key...		
			Integer currentMUWkey = entryIt.next();
			
			try{
				//Pull the actual MUW_Record
				ManifestUnitOfWorkDO muw = MUW_RecordManager.getInstance().getMUW(currentMUWkey.intValue());
				// Keys whose MUW no longer exists stay in geofieldEntries and are never reported.
				if(muw == null) continue;
				
				//Store the waypoint's address info
				AddressDO dataOne = muw.getAddressOneDO();
				AddressDO dataTwo = muw.getAddressTwoDO();
				Double dblLatOne = null, dblLonOne = null, dblRadiusOne = null;
				Double dblLatTwo = null, dblLonTwo = null, dblRadiusTwo = null;
				Double dblUserLat = null;
				Double dblUserLon = null;
				boolean bExitedOne = false;
				boolean bExitedTwo = false;
				boolean bMetric = false;
				
				//Check to see if we have the first address
				if(dataOne != null){				
					// The fix is read only when address one exists. Without address one,
					// bExitedOne stays false, so this MUW can never be reported as exited.
					try{
						//this can fail because the GPS event will not always contain
						//a valid latitude and longitude
						dblUserLat = Double.parseDouble(currentGPS.getGPSInfo().getLatitude());
						dblUserLon = Double.parseDouble(currentGPS.getGPSInfo().getLongitude());
						bMetric = MainAnchorPoint.getAnchor().getConfigData().isMetric();
					}
					catch(NumberFormatException nfe){
						if((RMLogger.getInstance().getLogFlags() & RMLogger.DEBUG_CAT_TARGET_ANALYSIS) != 0L)
						RMLogger.getInstance().log(GPSUtil.class, "Bad GPS data sent to " + String.valueOf(GPSUtil.class) + " when testing geofield exit.", RMLogger.DEBUG_CAT_TARGET_ANALYSIS);
						// Returning null ends the whole pass. Keys already removed from
						// geofieldEntries earlier in this pass are then not reported to the
						// caller.
						return null;											
					}
					catch(Exception ex){
						if((RMLogger.getInstance().getLogFlags() & RMLogger.DEBUG_CAT_TARGET_ANALYSIS) != 0L)
						RMLogger.getInstance().log(GPSUtil.class, "Unknown exception while processing geofield exit!  Can't get current valid Lat/Lon...  Or metric bit testing failed." + 
												   "\n" + UsefulTools.getExceptionStackTrace(ex), RMLogger.DEBUG_CAT_TARGET_ANALYSIS);
						return null;											
					}
						
					
					//Get the radius if it exists
					try{
						// A bad radius leaves dblRadiusOne null, which skips this key below and
						// keeps it in the map.
						dblRadiusOne = Double.parseDouble(dataOne.getRadius());
					}
					catch(NumberFormatException nfe){
						if((RMLogger.getInstance().getLogFlags() & RMLogger.DEBUG_CAT_TARGET_ANALYSIS) != 0L)
						RMLogger.getInstance().log(GPSUtil.class, "Bad radius when testing address1 geofield exit.", RMLogger.DEBUG_CAT_TARGET_ANALYSIS);
						dblRadiusOne = null;
					}
					catch(Exception ex){
						if((RMLogger.getInstance().getLogFlags() & RMLogger.DEBUG_CAT_TARGET_ANALYSIS) != 0L)
						RMLogger.getInstance().log(GPSUtil.class, "Unknown exception while processing geofield exit!  Can't get radius 1. " + 
												   "\n" + UsefulTools.getExceptionStackTrace(ex), RMLogger.DEBUG_CAT_TARGET_ANALYSIS);
						dblRadiusOne = null;
					}
					
					//If the record has at least a valid radius on it...
					if(dblRadiusOne != null){
						try{
							//Get the lat/long for address
							dblLatOne = Double.parseDouble(dataOne.getLatitude());
							dblLonOne = Double.parseDouble(dataOne.getLongitude());
							
							//Exited only if the geofield was entered first and we are now outside of it
							bExitedOne = geofieldEntries.containsKey(dataOne.getMUWkey())
									&& !MathFunctions.isTargetInRange(dblUserLat, dblUserLon, dblLatOne, dblLonOne, dblRadiusOne, bMetric);
						}
						catch(NumberFormatException nfe){
							if((RMLogger.getInstance().getLogFlags() & RMLogger.DEBUG_CAT_TARGET_ANALYSIS) != 0L)
							RMLogger.getInstance().log(GPSUtil.class, "bad Lat/Lon while processing MUW: (" + dataOne.getMUWID() + 
																		  ") Kind: (" + MUW_RecordManager.getInstance().getMUW(dataOne.getMUWkey()).getKindString() + ")", RMLogger.DEBUG_CAT_TARGET_ANALYSIS);
							// continue skips address two as well, so the entry stays recorded.
							continue;
						}
					}
					else{
						if((RMLogger.getInstance().getLogFlags() & RMLogger.DEBUG_CAT_TARGET_ANALYSIS) != 0L)
						RMLogger.getInstance().log(GPSUtil.class, "Skipping MUWkey: (" + dataOne.getMUWkey() + ")", RMLogger.DEBUG_CAT_TARGET_ANALYSIS);
						continue;
					}
				}
				
				//Check to see if we have the second address
				if(dataTwo != null){
					// This try catches the latitude and longitude parse below; the radius parse
					// has its own catches.
					try{
						//Get the radius if it exists
						try{
							dblRadiusTwo = Double.parseDouble(dataTwo.getRadius());
						}
						catch(NumberFormatException nfe){
							if((RMLogger.getInstance().getLogFlags() & RMLogger.DEBUG_CAT_TARGET_ANALYSIS) != 0L)
							RMLogger.getInstance().log(GPSUtil.class, "Bad radius when testing address2 geofield exit.", RMLogger.DEBUG_CAT_TARGET_ANALYSIS);
							dblRadiusTwo = null;
						}
						catch(Exception ex){
							if((RMLogger.getInstance().getLogFlags() & RMLogger.DEBUG_CAT_TARGET_ANALYSIS) != 0L)
							RMLogger.getInstance().log(GPSUtil.class, "Unknown exception while processing geofield exit!  Can't get radius 2." + 
													   "\n" +UsefulTools.getExceptionStackTrace(ex), RMLogger.DEBUG_CAT_TARGET_ANALYSIS);
							dblRadiusTwo = null;
						}
												
						//If the record has at least a valid radius on it...
						if(dblRadiusTwo != null){
							//Get the lat/long for address
							dblLatTwo = Double.parseDouble(dataTwo.getLatitude());
							dblLonTwo = Double.parseDouble(dataTwo.getLongitude());
							
							//Exited only if the geofield was entered first and we are now outside of it
							bExitedTwo = geofieldEntries.containsKey(dataTwo.getMUWkey())
									&& !MathFunctions.isTargetInRange(dblUserLat, dblUserLon, dblLatTwo, dblLonTwo, dblRadiusTwo, bMetric);
						}
						else{
							if((RMLogger.getInstance().getLogFlags() & RMLogger.DEBUG_CAT_TARGET_ANALYSIS) != 0L)
							RMLogger.getInstance().log(GPSUtil.class, "Skipping MUWkey: (" + dataTwo.getMUWkey() + ")", RMLogger.DEBUG_CAT_TARGET_ANALYSIS);
							// A missing radius on address two also leaves the entry in place.
							continue;
						}
					}
					catch(NumberFormatException nfe){
						if((RMLogger.getInstance().getLogFlags() & RMLogger.DEBUG_CAT_TARGET_ANALYSIS) != 0L)
						RMLogger.getInstance().log(GPSUtil.class, "bad Lat/Lon while processing MUW: (" + dataTwo.getMUWID() + 
																	  ") Kind: (" + MUW_RecordManager.getInstance().getMUW(dataTwo.getMUWkey()).getKindString() + ")", RMLogger.DEBUG_CAT_TARGET_ANALYSIS);
						continue;
					}
				}
					
				//If this event entered a geofield before, and it has left it now, remove it from the event map
				//and report it as exited.
				if(bExitedOne && bExitedTwo){
					geofieldEntries.remove(dataTwo.getMUWkey());
					exittedWaypoints.add(dataTwo.getMUWkey());
				}
				
			}
			catch(Exception ex){
				// Any other failure skips only this key, and the pass continues.
				if((RMLogger.getInstance().getLogFlags() & RMLogger.DEBUG_CAT_TARGET_ANALYSIS) != 0L)
				RMLogger.getInstance().log(GPSUtil.class, "Unknown exception while processing geofield exit!" + 
										   "\n" + UsefulTools.getExceptionStackTrace(ex), RMLogger.DEBUG_CAT_TARGET_ANALYSIS);
			}
		}
		
		return exittedWaypoints;
	}
	
}

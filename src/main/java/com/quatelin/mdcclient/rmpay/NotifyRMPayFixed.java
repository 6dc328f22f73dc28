/*
 * Hands fixed-route stops to an external payment app over Android intents and turns the fare
 * counts it returns into completed manifest events. sendCustomerTransaction starts the payment
 * activity with the current stop as JSON extras and sends the route name to the payment service
 * once. closePayDriver later either broadcasts a return to the payment app or, if it is not marked
 * as launched, queues the stop event directly. processTickerValues adds returned ticker counts
 * into the stop's prompt values and queues the finished event through sendMuw. Static flags shared
 * by all instances decide whether the activity, the route and the first launch still need to
 * happen.
 */
package com.quatelin.mdcclient.rmpay;

import android.content.Intent;
import android.os.Bundle;

import com.quatelin.mdcclient.anchor.MainAnchorPoint;
import com.quatelin.mdcclient.anchor.RMMobileActivity;
import com.quatelin.mdcclient.debug.RMLogger;
import com.quatelin.mdcclient.framework.listitem.PromptsListItem;
import com.quatelin.mdcclient.gps.process.GPSManager;
import com.quatelin.mdcclient.lib.interfaces.NotifyOthers;
import com.quatelin.mdcclient.lib.objects.MUW_RecordManager;
import com.quatelin.mdcclient.lib.objects.ManifestUnitOfWorkDO;
import com.quatelin.mdcclient.lib.objects.Run;
import com.quatelin.mdcclient.lib.utils.AppClock;
import com.quatelin.mdcclient.lib.utils.StringHelpers;
import com.quatelin.mdcclient.lib.utils.UsefulTools;
import com.quatelin.mdcclient.protocol.messages.ManifestActionMessage;
import com.quatelin.mdcclient.protocol.messages.MessageFormatter;
import com.quatelin.mdcclient.protocol.sections.EventTimeInfo;
import com.quatelin.mdcclient.protocol.sections.GPSInfo;
import com.quatelin.mdcclient.protocol.sections.HeaderInfo;
import com.quatelin.mdcclient.protocol.sections.ManifestUnitOfWorkEvent;
import com.quatelin.mdcclient.ui.ManifestTable;
import com.quatelin.paymodels.GsonProvider;
import com.quatelin.paymodels.models.fixedroute.FareTicker;
import com.quatelin.paymodels.models.fixedroute.LocationDTO;
import com.quatelin.paymodels.models.fixedroute.RouteDTO;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class NotifyRMPayFixed extends NotifyRMPay implements NotifyOthers
{
  /**
   * True while the payment activity is considered open; set after each launch, cleared by
   * closePayDriver after its broadcast or by forceLaunch, and it decides between broadcast and
   * direct send on close.
   */
  public static boolean isRMDPLaunched=false;
  /**
   * Set after the first route is sent; no method in this class clears it, so
   * sendCustomerTransaction sends a route at most once per process.
   */
  private static boolean isRouteSent=false;

  /**
   * Guards initialize only and is independent of isRMDPLaunched.
   */
  private static boolean mLaunchedBefore=false;

  /**
   * Used inside this class only to give the static methods a source object for logging.
   */
  private NotifyRMPayFixed(){}

  public NotifyRMPayFixed(MUW_RecordManager muwRecMgr)
  {
	super(muwRecMgr);
  }

  @Override
  public void sendCustomerTransaction(Object oMUW)
  {
	ManifestUnitOfWorkDO muwDO = (ManifestUnitOfWorkDO)oMUW;

	if(!isRMDPLaunched)
	{
	  getLogger().f(this, "Sending MUW payment type and amount");
      Intent intent = new Intent("com.quatelin.payment.action.FIXED_ACTIVITY_START");
	  Bundle extras = new Bundle();
	  // Each list holds one element, so the extras are one-element JSON arrays rather than single
	  // objects.
	  List<RouteDTO> muwList = new ArrayList<>();
	  List<LocationDTO> locationDTOList = new ArrayList<>();
      if(oMUW != null)
	  {
	    muwList.add(getRouteDTO(muwDO));
	    extras.putString("Pay Data", GsonProvider.getGson().toJson(muwList));

	    locationDTOList.add(getLocationDTO(muwDO));
	    extras.putString("MUW Data", GsonProvider.getGson().toJson(locationDTOList));
	    intent.putExtras(extras);
	  }
      intent.putExtra("version", "1.5.9");
	  intent.addFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
	  // The payment app's reply comes back to the activity's onActivityResult tagged with
	  // RMPAY_FIXED_REQUEST_CODE.
	  MainAnchorPoint.getAnchor().getRMMobileActivity().startActivityForResult(intent, RMMobileActivity.RMPAY_FIXED_REQUEST_CODE);
	  isRMDPLaunched = true;
	}

	if(!isRouteSent && muwDO != null)
	{
	  sendRoute(muwDO.getAddressTwoDO().getRouteName());
	  isRouteSent=true;
	}
  }

  public static void closePayDriver(ManifestUnitOfWorkDO muwDO)
  {
	// Testing mode delays the close by 10 seconds; otherwise the thread acts at once.
	final int timer = MainAnchorPoint.getAnchor().getConfigData().isTestingMode() ? 10000 : 0;
	if(isRMDPLaunched)
	  new Thread(() -> {
        try
		{
		  Thread.sleep(timer);
		  RMLogger.getInstance().f(new NotifyRMPayFixed(), "closing pay driver fixed, timer: "+timer);
		  Intent intent = new Intent("RETURN_TO_RMMOBILE");
		  intent.putExtra("RMMobile.rideReferenceID", muwDO == null ? null : muwDO.getAddressTwoDO().getCommonName());
		  MainAnchorPoint.getAnchor().getRMMobileActivity().sendBroadcast(intent);
		  // The flag is cleared only after the broadcast is sent. Any exception before this point is
		  // logged and leaves the flag set; a null muwDO sends the broadcast with no ride reference.
		  isRMDPLaunched = false;
		} catch (Exception ex)
		{
		  RMLogger.getInstance().e(new NotifyRMPayFixed(), "failed to sleep for the time given: "+UsefulTools.getExceptionStackTrace(ex));
		}
	  }).start();
	else
	{
	  try
	  {
		sendMuw(muwDO, null);
	  } catch (Exception ex)
	  {
		RMLogger.getInstance().e(new NotifyRMPayFixed(), "sending muw has failed: "+UsefulTools.getExceptionStackTrace(ex));
	  }
	}
  }

  /**
   * Clearing the flag makes the next sendCustomerTransaction start the payment activity again even
   * if it is already open; the route is not resent.
   */
  public static void forceLaunch(){
	isRMDPLaunched=false;
  }

  /**
   * Returns null for a null stop; otherwise fills the DTO from the stop and from the run looked up
   * by the stop's fixed-route run id.
   */
  private RouteDTO getRouteDTO(ManifestUnitOfWorkDO muwDO)
  {
	RouteDTO routeDTO = new RouteDTO();
    if(muwDO == null)
	{
	  getLogger().i(this, "muw is null");
	  routeDTO = null;
	} else{
	  Run run = MUW_RecordManager.getInstance().getListOfRuns().get(muwDO.getFrRunId());
	  String routeName = muwDO.getAddressTwoDO().getRouteName();
	  // Turns the route name into a lowercase underscore key, e.g. "Main St (North) & 5th" becomes
	  // "Main_St__North____5th", then "Main_St_North_5th", then "main_st_north_5th".
	  routeName=routeName.replaceAll("[ ,()&]", "_");
	  routeName=routeName.replaceAll("(_)+", "_");
	  routeName=routeName.toLowerCase();

	  // After runs are collapsed, each end has at most one underscore, so one strip per end is
	  // enough. An empty name stays empty.
	  if(routeName.endsWith("_")){
		routeName=routeName.substring(0, routeName.length()-1);
	  }
	  if(routeName.startsWith("_")){
		routeName=routeName.substring(1);
	  }

	  routeDTO.setRouteName(routeName);
	  routeDTO.setDeviceId(MainAnchorPoint.getAnchor().getConfigData().getDeviceID());
	  routeDTO.setCurrentStopName(muwDO.getAddressTwoDO().getCommonName());
	  routeDTO.setLastStopName(run.getLastStopName());
	  routeDTO.setRouteId(run.getFrRunId());
	  // The timestamp is the app clock in milliseconds, sent as a decimal string.
	  routeDTO.setTimestamp(Long.toString(AppClock.getCurrentMiliseconds()));
	  routeDTO.setLastStopId(run.getFrRunId());
      getLogger().i(this, "Sending out a payment muwList: " + routeDTO.toString());
	}
	return routeDTO;
  }

  // this method sends the route name to the payment customer service
  public void sendRoute(String route)
  {
	Intent intent1 = new Intent();
	intent1.putExtra("command", "manifest route");
	intent1.putExtra("RMMobile.routeName", route);
	intent1.setAction("KEY_TARGET_ACTION");
	intent1.addFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
	// The explicit component is the payment service class inside the package named by
	// currentFlavor; it receives the route name under the "manifest route" command.
	intent1.setClassName(currentFlavor, "com.quatelin.payment.util.CustomerService");
	MainAnchorPoint.getAnchor().getRMMobileActivity().getApplicationContext().startService(intent1);
  }

  private LocationDTO getLocationDTO(ManifestUnitOfWorkDO muwDO)
  {
	LocationDTO locationDTO = new LocationDTO();

	if(muwDO == null)
	{
      getLogger().i(this, "muw is null");
	  locationDTO = null;
	} else{
	  // Coordinates come from the last AVL fix; with no fix yet they are left unset and only the
	  // stop id and name are filled.
	  GPSInfo gpsInfo=GPSManager.getInstance().getLastAVL();
	  if (gpsInfo!=null){
	  	locationDTO.setLatitude(gpsInfo.getLatitude());
	  	locationDTO.setLongitude(gpsInfo.getLongitude());
	  }

	  locationDTO.setStopId(muwDO.getId());
	  locationDTO.setStopName(muwDO.getAddressTwoDO().getCommonName());
	}

	RMLogger.getInstance().i(this, "sending LocationDTO: " + locationDTO.toString());
	return locationDTO;
  }

  /**
   * Starts the payment activity without stop data once per process when HHV is enabled. It does
   * not set isRMDPLaunched, so the next sendCustomerTransaction still launches the activity with
   * its stop data.
   */
  public void initialize() {
	if(MainAnchorPoint.getAnchor().getConfigData().isHHVEnabled() && !mLaunchedBefore) {
	  Intent intent = new Intent("com.quatelin.payment.action.FIXED_ACTIVITY_START");
	  intent.putExtra("version", "1.5.9");
	  intent.addFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
	  MainAnchorPoint.getAnchor().getRMMobileActivity().startActivityForResult(intent, RMMobileActivity.RMPAY_FIXED_REQUEST_CODE);
	  mLaunchedBefore = true;
	}
  }

  /**
   * Works on the stop currently selected in the manifest table, not on one passed in. Any
   * exception, including no selected stop or a non-numeric key or count, is logged and ends the
   * method with nothing sent and the prompt map values left uncleared.
   */
  public static void processTickerValues(ArrayList<FareTicker> fareTickerList)
  {
	ManifestUnitOfWorkDO muwDO = ManifestTable.getInstance().getSelectedMUW();
	NotifyRMPayFixed notifyRMPayFixed = new NotifyRMPayFixed();
    try
	{
	  String keys = muwDO.getDropOffDepartPromptsString();
	  RMLogger.getInstance().f(notifyRMPayFixed, "prompt string: "+muwDO.getDropOffDepartPromptsString());
      // The stop's drop-off depart prompt string supplies the config prompt keys; each is parsed
      // as an integer to look up its prompt.
      String[] promptKeyStrings = StringHelpers.splitInteger(keys);
	  ArrayList<PromptsListItem> promptsListItems = new ArrayList<>();

	  //loop through all the keys
	  for(String key : promptKeyStrings)
	  {
		RMLogger.getInstance().f(notifyRMPayFixed, "adding count for key: "+key);
		PromptsListItem promptsListItem =
								MainAnchorPoint.getAnchor().getConfigData().getConfigPromptFromMap(Integer
																										   .parseInt(key));
		// Keys with no config prompt are skipped and left out of the completed prompt list.
		if (promptsListItem == null){
		  RMLogger.getInstance().w(new NotifyRMPayFixed(), "promptsListItem is null!");
		}else{
		  // A blank entered value counts as zero so ticker counts can be added to it.
		  if (promptsListItem.getPromptEnteredValue() == null || promptsListItem.getPromptEnteredValue().equals("")) {
			promptsListItem.setPromptEnteredValue("0");
		  }
		  //once we have our current prompt item, loop through the fare tickets and see if we have a match
		  for (FareTicker ft : fareTickerList)
		  {
			// Every ticker whose alias equals the prompt's value adds its count, so matches
			// accumulate: an entered value "2" with matching counts 3 and 1 ends as "6".
			if (promptsListItem.getValue().equals(ft.getFareNameAlias()))
			{
			  RMLogger.getInstance().f(notifyRMPayFixed, "found a match for fare ticker " + ft.getName() + " with alias " + ft.getFareNameAlias() + " as " + promptsListItem.getValue() + " and ticker count " + ft.getCount());
			  int promptValue = Integer.parseInt(promptsListItem.getPromptEnteredValue());
			  promptValue = promptValue+ft.getCount();
			  promptsListItem.setPromptEnteredValue(Integer.toString(promptValue));
			  // The sum is also written to the prompt fetched again from the config map under the
			  // same key.
			  MainAnchorPoint.getAnchor().getConfigData().getConfigPromptFromMap(Integer.parseInt(key)).setPromptEnteredValue(Integer.toString(promptValue));
			}
		  }
		  promptsListItems.add(promptsListItem);
		}
	  }
	  Date curTime;
	  // Server-synchronised app time is used when available, otherwise device time.
	  if(MainAnchorPoint.getAnchor().isTimeSynchronizedWithServer())
	  {
		curTime = new Date(AppClock.getCurrentMiliseconds());
	  } else
	  {
		curTime = new Date();
	  }
	  EventTimeInfo eventTimeInfo = new EventTimeInfo(curTime, MainAnchorPoint.getAnchor().getLastOdometerString());
	  muwDO.setCompletedPromptListItems2(promptsListItems.toArray(new PromptsListItem[promptsListItems.size()]));
	  // The event kind, address status, stop time and performed time are set before sendMuw reads
	  // the stop, so the queued message carries them.
	  muwDO.setEventKind(2);

	  muwDO.getAddressTwoDO().setStatus(2);
	  muwDO.getAddressTwoDO().setStopTime(eventTimeInfo.getEventTimeAsRawStopTime());
	  muwDO.getAddressTwoDO().setPerformedTime();

	  muwDO= sendMuw(muwDO, eventTimeInfo);
	  // The stop is stored after sending, and the prompt map values are cleared only when every
	  // step above succeeded.
	  MUW_RecordManager.getInstance().addMUW(muwDO);
	  MainAnchorPoint.getAnchor().getConfigData().clearPromptsMapValues();
	} catch (Exception ex)
	{
	  RMLogger.getInstance().e(notifyRMPayFixed, "Oh nuts: "+UsefulTools.getExceptionStackTrace(ex));
	}
  }

  /**
   * Builds a manifest action message for the stop and queues it for outbound delivery; a null
   * timeInfo is replaced by the current time and last odometer reading. Returns the same stop
   * object it was given.
   */
  private static ManifestUnitOfWorkDO sendMuw(ManifestUnitOfWorkDO muwDO, EventTimeInfo timeInfo) throws Exception
  {
    EventTimeInfo eventTimeInfo;
	if(timeInfo == null)
	{
	  Date curTime;
	  if (MainAnchorPoint.getAnchor().isTimeSynchronizedWithServer())
		curTime = new Date(AppClock.getCurrentMiliseconds());
	  else
		curTime = new Date();

	  String odo = MainAnchorPoint.getAnchor().getLastOdometerString();
	  eventTimeInfo = new EventTimeInfo(curTime, odo);
	}else{
	  eventTimeInfo = timeInfo;
	}

	ManifestUnitOfWorkEvent muwEvent = new ManifestUnitOfWorkEvent(muwDO.m_MUWkind,
                                                                   muwDO.getId(),
                                                                   muwDO.getEventKind(),
                                                                   "",
                                                                   "",
                                                                   "",
                                                                   "",
                                                                   "",
                                                                   "",
                                                                   muwDO.getCompletedPromptListItems());
	// The event is flagged as belonging to the second manifest line whenever the stop's address is
	// not a pickup.
	muwEvent.setPertainsToSecondManifestLine(!muwDO.getAddressTwoDO().isPickup());

	muwEvent.setEventContext(muwDO.getContextAsString());

	// Each message takes the next message tag from MessageFormatter.
	HeaderInfo headerInfo = new HeaderInfo(MainAnchorPoint.getAnchor().getConfigData().getDeviceID(),
                                           MessageFormatter.MANIFESTACTIONMSG,
                                           MessageFormatter.getNextMessageTag(),
                                           true);

	// Sections go in order: header, event time, auto-arrive event, unit-of-work event, latest GPS.
	ManifestActionMessage msg = new ManifestActionMessage(headerInfo,                   //section #1
														      eventTimeInfo,			    //        #2
		                                                  muwDO.getAddressTwoDO().getAutoArriveEvent(),  //        #3
														      muwEvent, //        #4
														      GPSManager.getLatestGPS());       //        #5


	// The message is only enqueued here, so a normal return from sendMuw does not mean it was
	// delivered.
	MainAnchorPoint.getAnchor().getOutboundMsgMgr().enqueueOutboundMsg(msg, false);

	return muwDO;
  }
}

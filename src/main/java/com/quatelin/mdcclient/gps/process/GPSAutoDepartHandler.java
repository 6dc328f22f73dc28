/*
 * Turns GPS geofield exits into automatic depart events for MUWs. Each event goes first to
 * GPSUtil's entry processing and then to its exit processing, and both get the same key-to-time
 * map. For each MUW key the exit step returns, the MUW is looked up and at most one of its two
 * addresses is moved to status 2. The MUW is then stored with event kind 6, a
 * ManifestActionMessage is queued for sending, and the manifest screen is shown.
 */
package com.quatelin.mdcclient.gps.process;

import com.quatelin.mdcclient.anchor.MainAnchorPoint;
import com.quatelin.mdcclient.gps.process.GPSEventListener;
import com.quatelin.mdcclient.lib.objects.AddressDO;
import com.quatelin.mdcclient.lib.objects.MUW_RecordManager;
import com.quatelin.mdcclient.lib.objects.ManifestUnitOfWorkDO;
import com.quatelin.mdcclient.lib.utils.AppClock;
import com.quatelin.mdcclient.lib.utils.GPSUtil;
import com.quatelin.mdcclient.protocol.messages.ManifestActionMessage;
import com.quatelin.mdcclient.protocol.sections.EventTimeInfo;
import com.quatelin.mdcclient.protocol.sections.GPSInfo;
import com.quatelin.mdcclient.protocol.sections.ManifestUnitOfWorkEvent;
import com.quatelin.mdcclient.ui.UIController;

import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class GPSAutoDepartHandler implements GPSEventListener {
  /**
   * Keyed by MUW key. It is handed to both GPSUtil calls on every event, and popAutoArriveTime
   * takes entries out one key at a time when a depart is sent.
   */
  private volatile Map<Integer, EventTimeInfo> m_AutoDepartEvents = new HashMap<Integer, EventTimeInfo>();
  
  public GPSAutoDepartHandler() {
    super();
  }
  
  /**
   * Removes and returns the time stored under the key, or returns null if none is stored, so a
   * second call for the same key gives null.
   */
  private EventTimeInfo popAutoArriveTime(Integer muwKey) {
    EventTimeInfo timeInfo = null;
    
    if ( m_AutoDepartEvents.containsKey(muwKey) ) {
      timeInfo = m_AutoDepartEvents.get(muwKey);
      m_AutoDepartEvents.remove(muwKey);
    }
    
    return (timeInfo);
  }

  @Override
  public void handleGPSEvent(GPSEvent event) {
    // Entry processing runs before exit processing on the same event, so the exit step sees the
    // map as the entry step left it.
    GPSUtil.processGeofieldEntry(event, m_AutoDepartEvents);
    
    List<Integer> exitMuwKeys = GPSUtil.processGeofieldExit(event, m_AutoDepartEvents);
    if ( exitMuwKeys != null && !exitMuwKeys.isEmpty() ) {

      for ( int muwKey : exitMuwKeys ) {
        ManifestUnitOfWorkDO muwDO = MUW_RecordManager.getInstance().getMUW(muwKey);
        
        // A key with no MUW in the record manager is skipped, and the remaining keys are still
        // processed.
        if ( muwDO == null ) {
          continue;
        }
        
        // Address one is tried first, and address two only when address one does not qualify, so
        // one event departs at most one address per MUW.
        AddressDO address = muwDO.getAddressOneDO();
        
        // The first address departs, while its status is below 2, when the MUW found by its key is
        // not isMUWNoPart1, or when its status is at least 1. Otherwise only the second address is considered.
        if ( address != null && address.getStatus() < 2 && (!MUW_RecordManager.getInstance().getMUW(address.getMUWkey()).isMUWNoPart1() || address.getStatus() >= 1)) {   
          // Status and event kind are set on muwDO before addMUW stores it, and the message below
          // reads getEventKind from the same object, so the message carries 6.
          muwDO.getAddressOneDO().setStatus(2);
          muwDO.setEventKind(6);
          MUW_RecordManager.getInstance().addMUW(muwDO);

          EventTimeInfo autoTimeInfo = null;                
          // Taking the stored time removes it from the map, so a later depart for this key finds
          // nothing stored unless the map is filled again.
          EventTimeInfo arriveTimeInfo = popAutoArriveTime(muwKey);
          // When time is synced with the server, both times come from AppClock, which TimeSyncTask
          // sets from the server's reply; otherwise new Date() from the device clock is used. If
          // no arrive time was stored, it gets a fresh reading from the same clock and the last
          // odometer string.
          if(MainAnchorPoint.getAnchor().isTimeSynchronizedWithServer()) {
            autoTimeInfo = new EventTimeInfo( 
              new java.util.Date( AppClock.getCurrentMiliseconds() ), 
                MainAnchorPoint.getAnchor().getLastOdometerString());
              if(arriveTimeInfo == null) {
                arriveTimeInfo = new EventTimeInfo( 
                    new java.util.Date( AppClock.getCurrentMiliseconds() ), 
                      MainAnchorPoint.getAnchor().getLastOdometerString());
              }
          }
          else {
            autoTimeInfo = new EventTimeInfo( new Date(), 
                MainAnchorPoint.getAnchor().getLastOdometerString());
            if(arriveTimeInfo == null) {
              arriveTimeInfo = new EventTimeInfo( new Date(), 
                  MainAnchorPoint.getAnchor().getLastOdometerString());
            }
          }
          // Payment type and amount come from the MUW, the attendant, guest and service-animal
          // counts are sent as strings, and an empty GPSInfo is attached.
          ManifestActionMessage muwMsg = new ManifestActionMessage(autoTimeInfo,
              arriveTimeInfo, 
              new ManifestUnitOfWorkEvent( muwDO.getMUWKindInt(), 
                                           muwDO.getId(), 
                                           muwDO.getEventKind(), 
                                           "0", // TODO Create constant value.
                                           muwDO.getPaymentType(),
                                           muwDO.getPaymentAmount(),
                                           String.valueOf(muwDO.getNumAttendants()),
                                           String.valueOf(muwDO.getNumGuests()),
                                           String.valueOf(muwDO.getNumSvcAnimals())),
              GPSInfo.getEmptyInfo());

          // enqueue the msg for delivery
          MainAnchorPoint.getAnchor().getOutboundMsgMgr().enqueueOutboundMsg(muwMsg);

          // get the UI Display now...
          UIController.getInstance().displayManifestScreen();
        }
        else {
          // Address two departs only from status 1. For example, if address one is at status 2 it
          // fails the first test, so an address two at status 1 becomes 2.
          address = muwDO.getAddressTwoDO();
          if ( address != null && address.getStatus() == 1) {
            muwDO.getAddressTwoDO().setStatus(2);
            muwDO.setEventKind(6);
            MUW_RecordManager.getInstance().addMUW(muwDO);

            // Repeats the address-one steps and differs only in which address gets status 2.
            EventTimeInfo autoTimeInfo = null;                
            // The arrive time is the entry time recorded for this key, which is removed from the map.
            EventTimeInfo arriveTimeInfo = popAutoArriveTime(muwKey);
            if(MainAnchorPoint.getAnchor().isTimeSynchronizedWithServer()) {
              autoTimeInfo = new EventTimeInfo( 
                new java.util.Date( AppClock.getCurrentMiliseconds() ), 
                MainAnchorPoint.getAnchor().getLastOdometerString());
              if(arriveTimeInfo == null) {
                arriveTimeInfo = new EventTimeInfo( 
                    new java.util.Date( AppClock.getCurrentMiliseconds() ), 
                    MainAnchorPoint.getAnchor().getLastOdometerString());
              }
            }
            else {
              autoTimeInfo = new EventTimeInfo( new Date(), 
                MainAnchorPoint.getAnchor().getLastOdometerString());
              if(arriveTimeInfo == null) {
                arriveTimeInfo = new EventTimeInfo( new Date(), 
                    MainAnchorPoint.getAnchor().getLastOdometerString());
              }
            }

            ManifestActionMessage muwMsg = new ManifestActionMessage(autoTimeInfo,
                arriveTimeInfo, 
                new ManifestUnitOfWorkEvent( muwDO.getMUWKindInt(), 
                                             muwDO.getId(), 
                                             muwDO.getEventKind(), 
                                             "0", // TODO Create constant value.
                                             muwDO.getPaymentType(),
                                             muwDO.getPaymentAmount(),
                                             String.valueOf(muwDO.getNumAttendants()),
                                             String.valueOf(muwDO.getNumGuests()),
                                             String.valueOf(muwDO.getNumSvcAnimals())),
                GPSInfo.getEmptyInfo());

            // enqueue the msg for delivery
            MainAnchorPoint.getAnchor().getOutboundMsgMgr().enqueueOutboundMsg(muwMsg);

            // get the UI Display now...
            UIController.getInstance().displayManifestScreen();
          }
        }
      }
    }
  }
}

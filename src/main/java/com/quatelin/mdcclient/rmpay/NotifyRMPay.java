/*
 * Sends manifest trips, payment requests, login and logoff events and no-show notices to a
 * separate pay-driver package whose name is found at runtime. Static addTrip queues trip ids and
 * their endpoints, and getNewTrip drains that queue into TripManifest records for sendTrips and
 * resendTrips to serialize with Gson. Trip sync and login go to a foreground service in the pay
 * package, while payment, group-arrive and no-show requests start an activity for a result. The
 * detected package name, the trip queue and the group-arrive results are static, so every instance
 * shares them. Package detection must succeed before any intent can name a target, and addTrip
 * must have created the queue before getNewTrip runs.
 */
package com.quatelin.mdcclient.rmpay;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;
import android.util.SparseArray;

import androidx.core.content.ContextCompat;

import com.quatelin.mdcclient.anchor.MainAnchorPoint;
import com.quatelin.mdcclient.anchor.RMMobileActivity;
import com.quatelin.mdcclient.debug.RMLogger;
import com.quatelin.mdcclient.lib.interfaces.NotifyOthers;
import com.quatelin.mdcclient.lib.objects.AddressDO;
import com.quatelin.mdcclient.lib.objects.MUW_RecordManager;
import com.quatelin.mdcclient.lib.objects.ManifestUnitOfWorkDO;
import com.quatelin.mdcclient.lib.objects.ManifestActionHandler;
import com.quatelin.mdcclient.lib.tasks.ManifestUpdateTask;
import com.quatelin.mdcclient.lib.utils.UsefulTools;
import com.quatelin.mdcclient.permanentstorage.ConfigData;
import com.quatelin.paymodels.GsonProvider;
import com.quatelin.paymodels.models.Customer;
import com.quatelin.paymodels.models.Driver;
import com.quatelin.paymodels.models.TripManifest;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

public class NotifyRMPay implements NotifyOthers
  {
    /**
     * Parsed to a long and set as the agency designator on every Customer that
     * getManifestPaymentData builds.
     */
    public static final String AGENCY_DESIGNATION = "1";
    private static final String PAYMENT_ACTIVITY_ID    = "com.quatelin.payment.action.PAYMENT_START";
    private static final String HHV_PAYMENT_ACTIVITY_ID    = "com.quatelin.payment.action.HHV_START";
    /**
     * Class name of the service inside the detected pay package; sendTrips, resendTrips and
     * sendLoginStatus pair it with currentFlavor in setClassName to address that service
     * explicitly.
     */
    public static final String PAYMENT_CUSTOMER_SERVICE = "com.quatelin.payment.util.CustomerService";
    public static final String PAYMENT_FIXED_ACTIVITY_ID    = "com.quatelin.payment.action.FIXED_ACTIVITY_START";
    /**
     * Maps a MUW id to its endpoint. Nothing here removes entries, so the map also records which
     * ids have been seen, and addTrip uses it to skip duplicates.
     */
    private static SparseArray<AddressDO> m_demandTripList;
    /**
     * Ids waiting to be sent; getNewTrip replaces it with a new empty list after each drain.
     */
    private static ArrayList<Integer> m_tripsToSend;
    /**
     * Parses the manifest's trip date, which is in yyyyMMdd form.
     */
    private SimpleDateFormat of = new SimpleDateFormat("yyyyMMdd");
    /**
     * Formats trip dates as dd/MM/yyyy for the pay driver.
     */
    public SimpleDateFormat df = new SimpleDateFormat("dd/MM/yyyy");
    /**
     * Static, so the single HHV launch in initializeHHVConnection holds across all instances for
     * as long as the class stays loaded.
     */
    private static boolean mLaunchedBefore = false;
    /**
     * Set to true when an HHV payment or group-arrive request is sent; nothing in this class
     * resets it.
     */
    public static boolean m_groupArrive = false;
    /**
     * Holds the Customer list from the most recent groupArrive call so that it outlives that call.
     */
    public static ArrayList<Customer> m_tempCustomers;
    /**
     * Holds the auto-arrived MUWs from the most recent groupArrive call, keyed by MUW id.
     */
    public static HashMap<Integer,ManifestUnitOfWorkDO> m_tempNearbyMuws;
    // Organized as {CLIENT, FLAVOR, ENV}
    private static final String PAY_APP = "com.quatelin.payment";
    private static final String START = "com.quatelin.payment.start";
    private static final String SEPTA = "com.quatelin.payment.septa";
    /**
     * Array order is the search order in checkForPayFlavor, so SEPTA is tried before START and
     * START before the plain pay package.
     */
    private static final String[] Client = {SEPTA, START, PAY_APP};
    private static final String PAYMENT_PROD = "";
    private static final String PAYMENT_PREPROD = ".pre";
    private static final String PAYMENT_QA = ".qa";
    private static final String PAYMENT_DEMO = ".demo";
    /**
     * Environment suffixes, tried in this order. Production is the empty suffix, so it matches the
     * bare client name.
     */
    private static final String[] Flavors = {PAYMENT_PROD, PAYMENT_PREPROD, PAYMENT_QA, PAYMENT_DEMO};
    private static final String RELEASE = "";
    private static final String DEBUG = ".debug";
    private static final String[] Release = {RELEASE, DEBUG};
    /**
     * Empty means no pay package has been detected yet. Any non-empty value is a full package name
     * such as com.quatelin.payment.start.qa.debug.
     */
    public static String currentFlavor = "";
    public MUW_RecordManager m_Mgr;

    private static final String LOGOFF_NOTIFY = "Logoff Data";
    public RMLogger getLogger()
      {
        return RMLogger.getInstance();
      }

    public NotifyRMPay()
      {
      }

    /**
     * Runs package detection only while no flavor is known. The no-argument constructor skips
     * detection and leaves m_Mgr null, so getNewTrip and groupArrive need an instance built by
     * this constructor.
     */
    public NotifyRMPay(MUW_RecordManager a_muwRecordManager)
      {
        m_Mgr = a_muwRecordManager;
        if("".equals(currentFlavor))
        {
            checkForPayFlavor();
        }
      }
    /**
     * This method will take the info necessary to notify pay driver in the MUW ro and send it to the pay driver's customer service.
     */
    public void sendTrips()
      {
        // get the next unsent trip
        ArrayList<TripManifest> muwList = getNewTrip();
        // The list is serialized before the guard below, so an empty queue gives an empty JSON
        // array and nothing is sent.
        String payload = GsonProvider.getGson().toJson(muwList);
        Bundle muwBundle = new Bundle();
        muwBundle.putString("MUW Data", payload);
        // send off any un-sent Trips
        if (!muwList.isEmpty() && muwList.get(0) != null)
          {
            getLogger().f(this, "Sending trips to pay-driver: " + payload);
            Intent intent = new Intent();
            // The HHV or payment target travels as an extra, while the action itself is set to the
            // fixed string KEY_TARGET_ACTION.
            if (MainAnchorPoint.getAnchor().getConfigData().isHHVEnabled())
            {
                intent.putExtra("KEY_TARGET_ACTION", "KEY_HHV_ACTION");
            }
            else
            {
                intent.putExtra("KEY_TARGET_ACTION", "KEY_PAYMENT_ACTION");
            }
            intent.setAction("KEY_TARGET_ACTION");
            intent.putExtra("command", "manifest sync");
            intent.putExtras(muwBundle);
            intent.addFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
            // Sets an explicit component, so the pay package's service is reached whether or not
            // it declares a matching filter.
            intent.setClassName(currentFlavor, PAYMENT_CUSTOMER_SERVICE);
            // A foreground-service start lets the pay service run even when the target package is
            // stopped, together with FLAG_INCLUDE_STOPPED_PACKAGES.
            ContextCompat.startForegroundService(MainAnchorPoint.getAnchor().getRMMobileActivity().getApplicationContext(), intent);
          }
      }

    public void resendTrips()
      {
        ArrayList<TripManifest> muwList = getNewTrip();
        String payload = GsonProvider.getGson().toJson(muwList);
        Bundle muwBundle = new Bundle();
        muwBundle.putString("MUW Data", payload);
        // getNewTrip never returns null. Each send drains the queue, so the next getNewTrip call
        // returns an empty list unless trips were queued in between, and the else branch then
        // returns.
        while (muwList != null)
          {
            getLogger().f(this, "Re-sending trips to pay-driver...");
            if (!muwList.isEmpty() && muwList.get(0) != null)
              {
                // send off any un-sent Trips
                Intent intent = new Intent();
                if (MainAnchorPoint.getAnchor().getConfigData().isHHVEnabled())
                {
                    intent.putExtra("KEY_TARGET_ACTION", "KEY_HHV_ACTION");
                }
                else
                {
                    intent.putExtra("KEY_TARGET_ACTION", "KEY_PAYMENT_ACTION");
                }
                intent.setAction("KEY_TARGET_ACTION");
                intent.putExtra("command", "manifest sync");
                intent.putExtras(muwBundle);
                intent.addFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
                intent.setClassName(currentFlavor, PAYMENT_CUSTOMER_SERVICE);
                ContextCompat.startForegroundService(MainAnchorPoint.getAnchor().getRMMobileActivity().getApplicationContext(), intent);

                // get the next trip
                muwList = getNewTrip();
                // The same bundle is reused, so this overwrites the previous payload under the
                // same key.
                payload = GsonProvider.getGson().toJson(muwList);
                muwBundle.putString("MUW Data", payload);
              }
            else
              {
                return;
              }
          }
      }

    /**
     * This method will take the info necessary to notify pay driver in the MUW ro and start the payment activity with it.
     */
    public void sendCustomerTransaction(Object data)
      {
        getLogger().f(this, "Sending MUW payment type and amount");
        // The caller must pass a ManifestUnitOfWorkDO; any other type throws ClassCastException
        // here.
        ManifestUnitOfWorkDO muowdo = (ManifestUnitOfWorkDO) data;
        ConfigData configData = MainAnchorPoint.getAnchor().getConfigData();
        Intent intent = null;

        // HHV uses its own activity action and never sends a preset pay type.
        if (MainAnchorPoint.getAnchor().getConfigData().isHHVEnabled())
        {
            intent = new Intent(HHV_PAYMENT_ACTIVITY_ID);
            m_groupArrive = true;
        } else {
            intent = new Intent(PAYMENT_ACTIVITY_ID);
            // A preset is sent only when editing the default pay type is enabled, the MUW has a
            // non-empty pay type and that type is in the configured list.
            if (configData.isEditDefaultPaytypeEnabled() && !"".equals(muowdo.getPaymentType())
                    && configData.getPaymentTypeListItems(muowdo.getPaymentType()) != null) {
                String custID = configData.getPaymentTypeListItems(muowdo.getPaymentType()).getTypeString();
                if (custID != null) {
                    getLogger().f(this, "Sending out paytype: " + custID);
                    intent.putExtra("Preset Paytype", custID);
                }
            }
        }
        Bundle extras = new Bundle();
        ArrayList<Customer> payInfo = new ArrayList<>();
        // The payload is always a one-element list, so it has the same JSON shape as groupArrive's
        // multi-trip list.
        Customer info = getManifestPaymentData(muowdo);
        payInfo.add(info);
        String payloadData = GsonProvider.getGson().toJson(payInfo);
        extras.putString("Pay Data", payloadData);
        intent.putExtras(extras);
        intent.putExtra("version", "1.5.9");
        intent.addFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
        setPayDriverPackage(intent);
        // The pay activity's answer comes back to RMMobileActivity under
        // RMPAY_DEMAND_REQUEST_CODE.
        MainAnchorPoint.getAnchor().getRMMobileActivity().startActivityForResult(intent, RMMobileActivity.RMPAY_DEMAND_REQUEST_CODE);
      }

      public void groupArrive(ArrayList<AddressDO> addr_list)
      {
          getLogger().f(this, "Sending group arrive MUW payment type and amount");
          Intent intent;
          // Group arrive is always sent to the HHV activity, whatever the HHV setting says.
          m_groupArrive = true;
          intent = new Intent(HHV_PAYMENT_ACTIVITY_ID);
          Bundle extras = new Bundle();
          ArrayList<Customer> payInfo = new ArrayList<>();
          StringBuilder demand_trip_detail = new StringBuilder();
          m_tempNearbyMuws = new HashMap<>();

          // A new map was assigned just above, so results from an earlier group arrive are
          // discarded.
          for(AddressDO addr: addr_list)
          {
              // Only pickup endpoints are charged and arrived; drop-offs in the list are skipped.
              if(addr.isPickup())
              {
                  ManifestUnitOfWorkDO muw = m_Mgr.getMUW(addr.getMUWkey());
                  Customer info = getManifestPaymentData(muw);
                  payInfo.add(info);
                  RMLogger.getInstance().f(this, "arriving at stop: " + muw.getAddressOneDO().getCommonName());
                  // The auto-arrive result, not the original MUW, is kept in m_tempNearbyMuws.
                  ManifestUnitOfWorkDO tempMuw = ManifestActionHandler.doAutoArriveForHHV(muw, muw.getAddressOneDO(), false);
                  m_tempNearbyMuws.put(tempMuw.getId(), tempMuw);
                  demand_trip_detail.append("\n       {"+info.getRideReference()+","+info.getTripDate()+","+info.getFarePrice()+"}");
              }
          }
          getLogger().i(this,"list of trips for group arrive: " + demand_trip_detail.toString());
          // Stored before the activity starts, so the static lists already hold this batch when
          // the result comes back.
          m_tempCustomers = payInfo;
          String payloadData = GsonProvider.getGson().toJson(payInfo);
          extras.putString("Pay Data", payloadData);
          intent.putExtras(extras);
          intent.putExtra("version", "1.5.9");
          intent.addFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
          setPayDriverPackage(intent);
          MainAnchorPoint.getAnchor().getRMMobileActivity().startActivityForResult(intent, RMMobileActivity.RMPAY_DEMAND_REQUEST_CODE);
      }

      /**
       * Static, so it logs through a throwaway instance made with the no-argument constructor,
       * which does not trigger package detection.
       */
      public static void broadcastNoshow(ManifestUnitOfWorkDO muowdo)
      {
          RMLogger.getInstance().f(new NotifyRMPay(), "broadcasting noshow to pay driver");
          // Without HHV this method does nothing.
          if (MainAnchorPoint.getAnchor().getConfigData().isHHVEnabled())
          {
              Intent intent = new Intent(HHV_PAYMENT_ACTIVITY_ID);
              intent.putExtra("version", "1.5.9");
              intent.putExtra("command", "com.quatelin.payment.action.noshow");
              intent.addFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
              // The MUW id goes in as an int extra.
              intent.putExtra("RMMobile.rideReferenceID", muowdo.getId());
              setPayDriverPackage(intent);
              MainAnchorPoint.getAnchor().getRMMobileActivity().startActivityForResult(intent, RMMobileActivity.RMPAY_DEMAND_REQUEST_CODE);
          }
      }


    /**
     * This method will take the relevant information and create a json string to be sent to the 3rd. party application on whether it was a login or a logoff event.
     *
     * @param status - The value of whether it was a login or logoff event.
     *            0x40 represents login
     *            0x80 represents logoff
     */
    public void sendLoginStatus(int status)
      {
        Intent intent;
        Bundle logon_data = new Bundle();
        // Long.parseLong throws NumberFormatException if the auth UID is not numeric, and then
        // nothing is sent.
        Driver info = new Driver("1", Long.parseLong(MainAnchorPoint.getAnchor().getAuthUID()), MainAnchorPoint.getAnchor().getAuthPIN());
        ConfigData configData = MainAnchorPoint.getAnchor().getConfigData();

        getLogger().i(this, "Sending login/logoff information to RMPay: " + info.toString());
        intent = new Intent(PAYMENT_ACTIVITY_ID);
        String payload = GsonProvider.getGson().toJson(info);

        // Gives the pay side the activity's response receiver so it can report back.
        intent.putExtra("receiver",RMMobileActivity.getReceiver(MainAnchorPoint.getAnchor().getRMMobileActivity().getResponseReceiver()));

        // The bits are tested independently. If both are set, the logoff branch overwrites the
        // command with logoff, but the bundle then carries both the login and the logoff payloads.
        if ((status & 0x40) != 0)
          {
             logon_data.putString("command", "login");
             logon_data.putString("Login Data", payload);
             // When neither HHV nor fixed notification is enabled, the action stays the one given
             // to the constructor.
             if (configData.isHHVEnabled()) {
                 intent.setAction(HHV_PAYMENT_ACTIVITY_ID);
             } else if (configData.isNotifyRMDPFixedEnabled()) {
                 intent.setAction(PAYMENT_ACTIVITY_ID);
             }
             getLogger().i(this, "RMPay status is Login.");
          }
        if ((status & 0x80) != 0)
          {
            logon_data.putString("command", "logoff");
            logon_data.putString(LOGOFF_NOTIFY, payload);
            getLogger().i(this, "RMPay status is Logoff.");

          }
        intent.putExtras(logon_data);
        intent.addFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
        // The explicit component decides the target, so the action mainly serves as data for the
        // receiving service.
        intent.setClassName(currentFlavor, PAYMENT_CUSTOMER_SERVICE);
        ContextCompat.startForegroundService(MainAnchorPoint.getAnchor().getRMMobileActivity().getApplicationContext(), intent);
      }

      /**
       * Initializes the HHV connection.
       */
      public void initializeHHVConnection()
      {
          // send any pending trips to the pay driver
          sendAllRemainingTrips();
          // Pending trips are handed off before the HHV check, so they are sent even when HHV is
          // disabled.
          boolean HHV = MainAnchorPoint.getAnchor().getConfigData().isHHVEnabled();

          // launch the HHV payment activity, once only.
          if (HHV && !mLaunchedBefore)
          {
              // Started once, with no payload, to bring up the HHV payment activity.
              Intent hhv_con_request = new Intent(HHV_PAYMENT_ACTIVITY_ID);
              hhv_con_request.putExtra("version", "1.5.9");
              hhv_con_request.addFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
              setPayDriverPackage(hhv_con_request);
              MainAnchorPoint.getAnchor().getRMMobileActivity().startActivityForResult(hhv_con_request, RMMobileActivity.RMPAY_DEMAND_REQUEST_CODE);
              mLaunchedBefore = true;
          }
      }

    /**
     * This method will take the queued trips and return them as a list of TripManifest objects, clearing the queue.
     */
    private ArrayList<TripManifest> getNewTrip()
      {
        // a local list of trips to send
        ArrayList<TripManifest> muwList = new ArrayList<TripManifest>();
        // get the relevant trips from the "to send" list.
        ManifestUnitOfWorkDO muw = null;

        // Each queued id is looked up in turn. A missing endpoint or MUW leaves muwID at 0 and
        // tripDate null, so the trip is rejected below.
        for (int tripID : m_tripsToSend)
          {
            muw = null;
            // get the trip from the endpoint data object
            AddressDO endPoint = m_demandTripList.get(tripID);
            // A null endpoint means the id was queued without a matching map entry.
            if (endPoint != null) {
                // now get the trip from the RecordManager
                muw = m_Mgr.getMUW(endPoint.getMUWkey());
            } else {
                getLogger().i(this, "Endpoint is empty.");
            }

            String tripDate = null;
            String customerInternalID = "";
            int muwID = 0;
            // tripDate is reset for each trip, so a failed date never carries over from the
            // previous one.
            if (muw != null)
              {
                // The format in MDC is yyyymmdd and the format trip date is expecting is dd/mm/yyyy
                Log.i("NotifyRMPay", "trip date is: " + muw.getTripDate());
                // An empty trip date is replaced with today's date rather than rejected.
                if ("".equals(muw.getTripDate()))
                  {
                    getLogger().f(this, "The trip date recieved was null");
                    tripDate = df.format(new Date());
                  } else {
                    // Dates that do not parse in yyyyMMdd form are caught here; tripDate stays
                    // null, so the trip is rejected.
                    try {
                      Date convertedDate = of.parse(muw.getTripDate());
                      tripDate = df.format(convertedDate);
                    } catch (Exception e) {

                      getLogger().f(this, "failed to convert format: " + UsefulTools.getExceptionStackTrace(e));
                      tripDate = null;
                    }
                  }
                muwID = muw.getId();
                customerInternalID = muw.getCustomerInternalID();
              }

            // add it to the muwList (if it's not null)
            if (tripDate != null && muwID != 0 && !customerInternalID.isEmpty())
              {
                // All three fields must be valid. Rejected trips are only logged and are dropped
                // from the queue with the rest.
                muwList.add(new TripManifest(tripDate, Integer.toString(muwID), customerInternalID));
                Log.i("NotifyRMPAY","adding trip to muwList: (" + customerInternalID + "," + muwID + "," + tripDate + ")");
              }
            else
              {
                // Each missing field adds its own reason, so one warning can list several
                // problems.
                String message = "failed to add trip to muwList bc ";
                if (tripDate == null) {
                  message += " date is null; ";
                }
                if (muwID == 0) {
                  message += "muwID is zero; ";
                }
                if (customerInternalID.isEmpty()) {
                  message += "customer internal is empty; ";
                }
                RMLogger.getInstance().w(this, message);
              }
          }
        // set up to return an empty list if we're done with the array of trips
        m_tripsToSend = new ArrayList<>();

        // The queue was replaced with a new empty list just above, so rejected ids are not
        // retried. Their entries stay in m_demandTripList, so addTrip will queue them again only
        // with forceSend.
        return muwList;
      }



    /**
     * This method will get the bare minimum information required to give back to other application for a payment transaction. Data included: Agency designator, Driver ID, Ride Reference ID, Payment Amount(Fare), Attendant required, Comments.
     */

    private Customer getManifestPaymentData(ManifestUnitOfWorkDO muowdo)
      {
        Customer customerObj = new Customer();
        try
          {
            // Integer.toString never returns null or an empty string, so the fallback to 0 below
            // only matters if this conversion changes.
            String fareAmount = Integer.toString(getPaymentAmount(muowdo));
            if ((fareAmount == null) || (fareAmount.equals("")) || (fareAmount.equals("null")))
            {
                fareAmount = "0";
                getLogger().i(this, "The payment amount was either empty or null; setting it to 0.");
            }

            // With HHV the amount is used as is; otherwise it is in cents and the decimal point is moved two places left.
            boolean fullHHV = MainAnchorPoint.getAnchor().getConfigData().isHHVEnabled();
            // Example: an amount of 1250 becomes 12.50 when HHV is off and stays 1250 when HHV is
            // on.
            BigDecimal fareAmountCents = fullHHV ? (new BigDecimal(fareAmount.trim())) : (new BigDecimal(fareAmount.trim()).movePointLeft(2));

            // Only the attendant-required flag is read from the customer object, and comments come
            // from the MUW as a whole.
            customerObj.setAgencyDesignator(Long.parseLong(AGENCY_DESIGNATION));
            customerObj.setDriverId(Long.parseLong(MainAnchorPoint.getAnchor().getAuthUID()));
            customerObj.setRideReference(Integer.toString(muowdo.getId()));
            customerObj.setFarePrice(fareAmountCents);

            customerObj.setAttendantRequired(muowdo.getCustomerDO().isReqAttendant());
            customerObj.setComments(muowdo.getAllComments());

          }
        catch (Exception e)
          {
            getLogger().e(this, "Cannot package the payment muwList: " + UsefulTools.getExceptionStackTrace(e));
            // The error is logged and then rethrown, so callers still see the failure and no
            // partial Customer is returned.
            throw e;
          }
        getLogger().i(this, "Sending out a payment muwList: " + "");
        return customerObj;
      }

      /**
       * We need to calculate a total payment based on how many companions each customer has with him/her. We'll also factor in service animal and wheelchair attendants if they exist.
       */
      public int getPaymentAmount(ManifestUnitOfWorkDO muowdo)
      {
          // The base fare is parsed outside the try, so a non-numeric base throws
          // NumberFormatException to the caller.
          int fareAmount = Integer.valueOf(muowdo.getPaymentAmount());
          try
          {
              // Each surcharge is a per-unit amount times a count. Example: base 300, guest amount
              // 150 with 2 guests and an empty animal amount gives 300 + 300 + 0 = 600.
              fareAmount += parseSurcharge(muowdo.getGuestAmount()) * muowdo.getNumGuests();
              fareAmount += parseSurcharge(muowdo.getAttendantAmount()) * muowdo.getNumAttendants();
              fareAmount += parseSurcharge(muowdo.getAnimalAmount()) * muowdo.getNumSvcAnimals();
              if ((getLogger().getLogFlags() & RMLogger.DEBUG_CAT_INFO) != 0L)
              {
                   getLogger().log(this, "The fare for getPaymentAmount in NotifyRMPay is " + fareAmount, RMLogger.DEBUG_CAT_INFO);
              }
          }
          catch (NumberFormatException e)
          {
              RMLogger.getInstance().e(this,"getPaymentAmount failed: " + UsefulTools.getExceptionStackTrace(e));
          }


          return fareAmount;
      }

      /**
       * Turns an unparseable surcharge into 0 so that one bad amount does not cancel the whole
       * fare.
       */
      private int parseSurcharge(String amount)
      {
          try
          {
              return Integer.valueOf(amount);
          }
          catch (NumberFormatException e)
          {
              RMLogger.getInstance().e(this,"getPaymentAmount surcharge failed: " + UsefulTools.getExceptionStackTrace(e));
              return 0;
          }
      }


    /**
     * This method will determine whether the RMPay package built from the given client, flavor and release indices is installed on the system.
     *
     * The currentFlavor member variable will be modified after this.
     *
     * @return true if an RMPay is detected.
     */
    public static boolean isPackageInstalled(int client, int env, int sign)
    {
        // Needs the main activity to exist, so detection cannot run before it does.
        PackageManager pm = MainAnchorPoint.getAnchor().getRMMobileActivity().getApplicationContext().getPackageManager();
        boolean installedFlavor = true;
        NotifyRMPay notify = new NotifyRMPay();
        // The three arrays are indexed by client, environment and release. Example: indices 1, 2
        // and 1 give com.quatelin.payment.start.qa.debug.
        String flavor = Client[client] + Flavors[env] + Release[sign];
        try
        {
            // Used only as an existence test. A lookup that throws leaves currentFlavor unchanged,
            // and a successful one overwrites it.
            pm.getPackageInfo(flavor, PackageManager.GET_ACTIVITIES);
            currentFlavor = flavor;
            RMLogger.getInstance().f(notify, "The active pay-driver flavor being used is: " + currentFlavor);
        }
        catch (Exception e)
        {
            installedFlavor = false;
            RMLogger.getInstance().e(notify, "Couldn't find RMPay Package for " + flavor);
        }
        return installedFlavor;
    }
    /**
     * Searches release builds before debug builds, clients in array order, and environments from
     * production to demo. The first installed package wins; if none is found, currentFlavor stays
     * empty and the search runs again on the next constructor or setPayDriverPackage call.
     */
    public static void checkForPayFlavor()
    {
        loop:
        for (int sign = 0; sign < Release.length; sign++) //Release, Debug
        {
            for (int client = 0; client < Client.length; client++) //Septa, Start, Pay
            {
                for (int env = 0; env < Flavors.length; env++) //None, Pre, QA, Demo
                {
                    // The labeled break leaves all three loops at the first match, so later
                    // candidates never replace it.
                    if (isPackageInstalled(client, env, sign)) {
                        break loop;
                    }
                }
            }
        }
    }

    /**
     * This method is called to add a trip to the m_tripsToSend list, if the trip id isn't known yet or if forceSend is set.
     */
    public static void addTrip(int MUWid, AddressDO muwKey, boolean forceSend)
    {
        // Both collections are created lazily here, so addTrip must run before getNewTrip can
        // drain the queue.
        if (m_demandTripList == null)
        {
            m_demandTripList =  new SparseArray<>();
        }
        if (m_tripsToSend == null)
        {
            m_tripsToSend = new ArrayList<>();
        }
        // An id already in the map is ignored unless forceSend is set. forceSend queues it again
        // even if it is still waiting, so the same trip can appear twice in one batch.
        if ( (m_demandTripList.get(MUWid, null) == null) || forceSend)
        {
            RMLogger.getInstance().f(new NotifyRMPay(), "adding trip to send: " + MUWid);
            m_demandTripList.put(MUWid, muwKey);
            m_tripsToSend.add(MUWid);
            // Without forceSend, the trip waits while a manifest update is running and goes out
            // with a later sendAllRemainingTrips call, such as the one in initializeHHVConnection.
            if (forceSend || ManifestUpdateTask.isFinished())
            {
                sendAllRemainingTrips();
            }
        }
    }

    /**
     * This is called to send any remaining trips.
     */
    public static void sendAllRemainingTrips()
    {
        // Sending goes through the anchor rather than calling sendTrips directly.
        MainAnchorPoint.getAnchor().notifyDemandRmpay(17);
    }

    public static void retryLogin()
    {
        // Login retry goes through the anchor's general notify call.
        MainAnchorPoint.getAnchor().notify(65,0);
    }

    /**
     * Used for activity launches. Detection runs here only if nothing is known yet, and an empty
     * result is still set as the package.
     */
    private static void setPayDriverPackage(Intent intent)
    {
        if ("".equals(currentFlavor))
        {
            checkForPayFlavor();
        }
        // Restricts resolution of the implicit action to the detected pay package.
        intent.setPackage(currentFlavor);
    }


  }

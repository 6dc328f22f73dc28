/*
 * Wraps the engine login task as a cancellable UI task that is kept as one shared static instance.
 * The getInstance overloads create that instance on first use and then overwrite its login inputs.
 * run builds the engine task from those inputs plus the anchor point's current driver action info,
 * performs it and stores the response. cancel, hasFailed and getFailureMessage all work from that
 * stored response, and hasFailed also copies its result into DriverLoginScreen.hasFailedLogin.
 * Because the instance is reused, a response from an earlier run or cancel stays until something
 * replaces it.
 */
package com.quatelin.mdcclient.ui.driver.tasks;

import com.quatelin.mdcclient.anchor.MainAnchorPoint;
import com.quatelin.mdcclient.driver.tasks.LoginTask;
import com.quatelin.mdcclient.protocol.sections.DriverActionInfo;
import com.quatelin.mdcclient.protocol.sections.GPSInfo;
import com.quatelin.mdcclient.ui.interfaces.CancellableTask;
import com.quatelin.mdcclient.ui.screens.DriverLoginScreen;

public class LoginTaskNew implements CancellableTask
{

   // engine login task
   private LoginTask m_engineLoginTask;

   // base data members for all tasks
   private static LoginTaskNew m_singletonInstance = null;
   /**
    * The constructor replaces this with the class's simple name.
    */
   private String name = "Login Task";

   /**
    * LOGIN_NOT_ATTEMPTED is not ALL_OK, so hasFailed reports a failure before any run has
    * happened.
    */
   private LoginTask.LoginTaskResponse response = LoginTask.LoginTaskResponse.LOGIN_NOT_ATTEMPTED;
   private MainAnchorPoint m_AnchorPt = null;

   // login-specific data members
   private String m_sUID = null;
   private String m_sPIN = null;
   private String m_sOdometer = null;
   private String m_sVehicle;
   private GPSInfo m_gpsInfo = null;
   private boolean m_isSilent;
   private boolean m_bReauth = false;
   private String m_sAuthenticatedUID = null;
   private String m_displayTextForFailedLogin = null;

   private LoginTaskNew(MainAnchorPoint anchorPt)
   {
      m_AnchorPt = anchorPt;
      m_sUID = null;
      m_sPIN = null;
      m_sOdometer = null;
      m_gpsInfo = null;
      m_bReauth = false;
      m_sAuthenticatedUID = null;
      m_displayTextForFailedLogin = null;
      setName(this.getClass().getSimpleName());
   }

   /**
    * The anchor point is used only on the first call. Later calls return the existing instance,
    * which keeps its original anchor point whatever is passed in.
    */
   public static LoginTaskNew getInstance(MainAnchorPoint anchorPt)
   {
      if (m_singletonInstance == null)
         m_singletonInstance = new LoginTaskNew(anchorPt);

      return (m_singletonInstance);
   }

   public static LoginTaskNew getInstance(MainAnchorPoint anchorPt, String sUID, String sPIN,
         String sOdometer, GPSInfo gpsInfo, boolean isSilent)
   {
      // Only the fields listed below change; everything else, including response,
      // keeps the value from earlier use.
      LoginTaskNew loginTask = getInstance(anchorPt);
      loginTask.m_sUID = sUID;
      loginTask.m_sPIN = sPIN;
      loginTask.m_sOdometer = sOdometer;
      // This overload takes no vehicle, so the vehicle is reset to an empty string rather than
      // keeping the value from a previous call.
      loginTask.m_sVehicle = "";
      loginTask.m_gpsInfo = gpsInfo;
      loginTask.m_isSilent = isSilent;

      return loginTask;
   }

   public static LoginTaskNew getInstance(MainAnchorPoint anchorPt, String sUID, String sPIN,
         String sOdometer, String sVehicle, GPSInfo gpsInfo, boolean isSilent)
   {
      LoginTaskNew loginTask = getInstance(anchorPt);
      loginTask.m_sUID = sUID;
      loginTask.m_sPIN = sPIN;
      loginTask.m_sOdometer = sOdometer;
      loginTask.m_sVehicle = sVehicle;
      loginTask.m_gpsInfo = gpsInfo;
      loginTask.m_isSilent = isSilent;

      return loginTask;
   }

   /**
    * The driverActionInfo argument is not stored. run reads the driver action info from the anchor
    * point instead.
    */
   public static LoginTaskNew getInstance(MainAnchorPoint anchorPt, String sUID, String sPIN,
         String sOdometer, String sVehicle, GPSInfo gpsInfo, boolean isSilent,
         DriverActionInfo driverActionInfo)
   {
      LoginTaskNew loginTask = getInstance(anchorPt);
      loginTask.m_sUID = sUID;
      loginTask.m_sPIN = sPIN;
      loginTask.m_sOdometer = sOdometer;
      loginTask.m_sVehicle = sVehicle;
      loginTask.m_gpsInfo = gpsInfo;
      loginTask.m_isSilent = isSilent;

      return loginTask;
   }

   public String getAuthenticatedUserId()
   {
      return m_sAuthenticatedUID;
   }

   public boolean isReauthentication()
   {
      return m_bReauth;
   }

   public String getDisplayTextForFailedLogin()
   {
      return m_displayTextForFailedLogin;
   }

   public LoginTask.LoginTaskResponse getResponse()
   {
      return response;
   }

   /**
    * Each run uses the inputs from the most recent getInstance call. The driver action info is
    * read from the anchor point at run time, not at setup.
    */
   @Override
   public void run()
   {
      // built underlying engine module transport object from input data
      m_engineLoginTask = LoginTask.getInstance(m_AnchorPt, m_sUID, m_sPIN, m_sOdometer, m_sVehicle, m_gpsInfo,
            m_isSilent, m_AnchorPt.getDriverActionInfo());
      // If the engine factory returns null, response keeps its previous value. That value may come
      // from an earlier run, from cancel, or be the initial LOGIN_NOT_ATTEMPTED.
      if (null != m_engineLoginTask)
      {
         response = m_engineLoginTask.perform();
      }
   }

   /**
    * Called to cancel this Cancellable task
    */
   @Override
   public boolean cancel()
   {
      // Cancelling only records LOGON_CANCELED and always reports success. If a run finishes after
      // this, it overwrites the value with its own response.
      response = LoginTask.LoginTaskResponse.LOGON_CANCELED;
      return true;
   }

   @Override
   public boolean hasFailed()
   {
      boolean hasFailed;
      // Any response other than ALL_OK counts as a failure, including LOGIN_NOT_ATTEMPTED and
      // LOGON_CANCELED. The static screen flag is rewritten on every call, so it follows the
      // latest check.
      if (this.response != LoginTask.LoginTaskResponse.ALL_OK)
      {
         hasFailed = true;
         DriverLoginScreen.hasFailedLogin = true;
      }
      else
      {
         hasFailed = false;
         DriverLoginScreen.hasFailedLogin = false;
      }
      return hasFailed;
   }

   @Override
   public String getFailureMessage()
   {
      String reasonForFailure = "";
      // A response with no case here, such as LOGIN_NOT_ATTEMPTED, falls to default and yields the
      // empty string. For example, a fresh instance that has never run reports hasFailed true with
      // an empty message.
      switch (this.response)
      {
      // ALL_OK still gets text, in case a caller asks for a message even though hasFailed returned
      // false.
      case ALL_OK:
         reasonForFailure = "Shouldn't have failed, logged in successfully from our perspective.";
         break;
      case INTERRUPTED_WAITING_TO_SEND_TSR:
         reasonForFailure = "Interrupted while sending first message, try again";
         break;
      case COULD_NOT_SEND_TSR:
         reasonForFailure = "Unable to send first message";
         break;
      case RECEIVED_NO_TSR_RESPONSE:
         reasonForFailure = "Sent first message, never heard back";
         break;
      case COULD_NOT_SEND_LOGIN:
         reasonForFailure = "Unable to send login request";
         break;
      case RECEIVED_NO_LOGIN_RESPONSE:
         reasonForFailure = "Sent login request, no response";
         break;
      case ODOMETER_NOT_NUMBER:
         reasonForFailure = "Odometer value entered is not a number, try again.";
         break;
      case NO_CONFIG_DATA_PRESENT:
         reasonForFailure = "Device missing config data";
         break;
      case DEVICE_ID_NULL:
         reasonForFailure = "Device not configured with an ID";
         break;
      case ALREADY_LOGGED_IN:
         reasonForFailure = "Someone else is already logged in on this device";
         break;
      case LOGGED_INTO_DIFFERENT_VEHICLE:
         reasonForFailure = "You are already logged into a different vehicle";
         break;
      case COULD_NOT_GET_MESSAGE_CONTEXT_TSR:
         reasonForFailure = "Could not prepare to send first message";
         break;
      case COULD_NOT_GET_MESSAGE_CONTEXT_LOGIN:
         reasonForFailure = "Could not prepare to send login message";
         break;
      case COULD_NOT_QUEUE_MESSAGE_LOGIN:
         reasonForFailure = "Could not begin to send login message";
         break;
      case COULD_NOT_QUEUE_MESSAGE_TSR:
         reasonForFailure = "Could not begin to send first message";
         break;
      case LOGON_STATUS_FAILURE_BADUSERNAME:
         reasonForFailure = "Wrong ID try again.";
         break;
      case LOGON_STATUS_FAILURE_LOCAL_BADPASSWORD:
         reasonForFailure = "Not the same PIN you logged in with, try again.";
         break;
      case LOGON_STATUS_FAILURE_REMOTE_BADPASSWORD:
         reasonForFailure = "Pin not recognized by server, try again.";
         break;
      case LOGON_STATUS_FAILURE_ALREADYON:
         reasonForFailure = "You are already logged in.";
         break;
      case LOGON_STATUS_FAILURE_BADPROTVER:
         reasonForFailure = "Mismatched protocols.";
         break;
      case LOGON_STATUS_FAILURE_SYSERR:
         reasonForFailure = "Unable to log in, try again. If the problem persists, contact dispatch.";
         break;
      case LOGON_STATUS_FAILURE_BADDRIVERTYPE:
         reasonForFailure = "Wrong driver type.";
         break;
      case LOGON_STATUS_FAILURE_INVALID_DEVICE:
         reasonForFailure = "Device not assigned to this vehicle.";
         break;
      case LOGON_STATUS_FAILURE_IMPROPER_MSG:
         reasonForFailure = "Malformed login request.";
         break;
      case LOGON_STATUS_FAILURE_BAD_VEHICLE_NAME:
         reasonForFailure = "Wrong vehicle name, try again.";
         break;
      case LOGON_STATUS_FAILURE_VEHNAME_NOT_SUPPORTED:
         reasonForFailure = "Vehicle name is unsupported.";
         break;
      case LOGON_STATUS_FAILURE_VLU_UNAVAILABLE:
         reasonForFailure = "VLU hasn't logged in.";
         break;
      // cancel sets this response, so a cancelled login is shown to the user as "No Connection".
      case LOGON_CANCELED:
         reasonForFailure = "No Connection";
         break;
      default:
         break;
      }

      return reasonForFailure;
   }

   @Override
   public String getName()
   {
      // Returns the class's simple name set in the constructor, unless setName has changed it
      // since.
      return name;
   }

   @Override
   public void setName(String name)
   {
      this.name = name;
   }
}

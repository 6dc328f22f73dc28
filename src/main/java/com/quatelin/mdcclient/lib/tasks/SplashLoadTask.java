/*
 * Drives application start-up behind the splash pane. execute runs its loading steps in a fixed
 * order: it loads the configuration from file, creates the shared model and controller singletons,
 * then starts the listener, outbound, GPS and network pieces. Push-to-talk parts start only when
 * PTT is enabled. onFinished picks the first interactive pane from the configuration, then in
 * every case creates the persistent notification and requests the configuration.
 */
package com.quatelin.mdcclient.lib.tasks;

import android.os.Looper;

import com.quatelin.mdcclient.anchor.MainAnchorPoint;
import com.quatelin.mdcclient.debug.RMLogger;
import com.quatelin.mdcclient.lib.objects.MUW_RecordManager;
import com.quatelin.mdcclient.lib.objects.MailListModel;
import com.quatelin.mdcclient.notification.RMNotifications;
import com.quatelin.mdcclient.peripherals.alc.ALCController;
import com.quatelin.mdcclient.ui.UIController;
import com.quatelin.mdcclient.ui.alert.AlertController;
import com.quatelin.mdcclient.ui.components.containers.panes.DisclaimerPane;
import com.quatelin.mdcclient.ui.components.containers.panes.LoginPane;
import com.quatelin.mdcclient.ui.components.containers.panes.SplashPane;

/**
 * Shows the splash screen while the configuration is loaded and the background services start.
 */
public class SplashLoadTask extends Task {

  /**
   * Loads the configuration properties and starts the Communication Listener, Outbound Message
   * Manager, Pre-Login (GPS) Reports and the network connection receiver.
   * @throws Exception
   */
  @Override
  public void execute() throws Exception {
    // Runs before any logging in this method.
    MainAnchorPoint.getAnchor().initializeDebugChannels();
    
    UIController.getInstance().show(new SplashPane());
    
    String[] propertiesFromFile = MainAnchorPoint.getAnchor().getConfigData().retrieveAppConfigurationData();
    // Loaded here, ahead of every later step that reads configuration data.
    MainAnchorPoint.getAnchor().getConfigData().loadProperties(propertiesFromFile);
    // Both push-to-talk steps depend on isPTTEnabled: the core service starts right after the
    // properties load, and the ALC controller starts as the final step.
    if (MainAnchorPoint.getAnchor().isPTTEnabled())
      MainAnchorPoint.getAnchor().getRMMobileActivity().startCoreService();
    
    RMLogger logger = RMLogger.getInstance();
    // Logs whether execute is on the Android main thread, found by comparing the main Looper's
    // thread with the current one.
    logger.f(this, "This thread is the mainThread: " + (Looper.getMainLooper().getThread() == Thread.currentThread()));
    
    logger.cf(this, "obtained properties");
    logger.cf(this, "calling SplashLoadTask.execute");
    
    //Make sure the mail list model is ready.
    logger.cf(this, "creating mail list model instance");
    // The getInstance results are discarded; these calls only make sure each singleton exists
    // before the listener and outbound manager start.
    MailListModel.getInstance();

    logger.cf(this, "creating alert controller instance");
    AlertController.getInstance();
    
    logger.cf(this, "creating muw record manager instance");
    MUW_RecordManager.getInstance();
    
    logger.cf(this, "configuring list messages");
    MainAnchorPoint.getAnchor().getConfigData().updateConfigListMessagesFromFile();
    
    logger.cf(this, "starting communication listener thread");
    MainAnchorPoint.getAnchor().startCommunicationListener();

    logger.cf(this, "starting outbound message manager thread");
    MainAnchorPoint.getAnchor().getOutboundMsgMgr().loadUnsentMessages();
    
    logger.cf(this, "starting gps pre login report thread");
    MainAnchorPoint.getAnchor().startPreLoginGPSReportThread();

    logger.cf(this, "ending SplashLoadTask.execute");
    
    MainAnchorPoint.getAnchor().startNetConnectionReceiver();

    // The ALC audio box of push-to-talk (handset cradle, PTT and covert alarm buttons) connects to its port.
    if (MainAnchorPoint.getAnchor().isPTTEnabled())
      ALCController.getInstance().start();

  }

  /**
   * Empty and does not call super, so nothing runs before execute for this task.
   */
  @Override
  public void onPreExecute() {
  }

  /**
   * Shows the login or disclaimer pane, creates the persistent notification and requests the
   * configuration.
   */
  @Override
  public void onFinished() {

    // The base Task's finish work runs first, before the pane is chosen.
    super.onFinished();
   
    RMLogger logger = RMLogger.getInstance();
    logger.cf(this, "calling SplashLoadTask.finish");
    
    // In testing mode, time sync and connectivity checks start here, and the disclaimer is skipped
    // once configuration is complete. In normal mode, the disclaimer pane is always shown and no
    // checks start from this method.
    if (MainAnchorPoint.getAnchor().getConfigData().isTestingMode()) {
      MainAnchorPoint.getAnchor().startTimeSyncAndConnectivityChecks();
   
      logger.f(this, "Dev debug setting is on, no need to display disclaimer+Splash screen - straight to login screen");
      if (MainAnchorPoint.getAnchor().getConfigData().isConfigurationComplete()) {
        logger.cf(this, "calling UIController.getInstance.show(LoginPane");
        UIController.getInstance().show(new LoginPane());
        logger.cf(this, "ending UIController.getInstance.show(LoginPane");
      } else {
        logger.cf(this, "calling UIController.getInstance.show(DisclaimerPane");
        UIController.getInstance().show(new DisclaimerPane());
        logger.cf(this, "ending UIController.getInstance.show(DisclaimerPane");
      }
    }
    else {
      logger.f(this, "Dev debug setting is not on, normal startup!");
      logger.cf(this, "calling UIController.getInstance.show(DisclaimerPane");
      UIController.getInstance().show(new DisclaimerPane());
      logger.cf(this, "ending UIController.getInstance.show(DisclaimerPane");
    }

    // Runs after the pane choice in both modes.
    RMNotifications.createPersistentNotification();
    MainAnchorPoint.getAnchor().requestConfig();
    logger.cf(this, "ending SplashLoadTask.finish");

  }

}

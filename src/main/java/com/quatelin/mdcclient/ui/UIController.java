/*
 * Central UI singleton for an LWUIT client running on Android. It owns the one root form, swaps
 * what that form holds, and runs a speed-based screen lock on top of it. A request to show a pane
 * goes through show(Pane), which records prompt panes in a per-type history. Unless the screen is
 * locked, it then queues the rebuild on the LWUIT event thread with callSerially. The rebuild
 * clears the root form, adds either the tab screen or a full-screen pane, shows and revalidates
 * the form, and then lets AlertController display pending alerts. The inner LockController reads
 * GPS speed against a threshold, switches between the WhatsNextVIMA lock form and the root form,
 * and unlocks when a three-tick timer runs out without GPS events.
 */
package com.quatelin.mdcclient.ui;

import android.content.res.Configuration;
import android.util.Log;

import com.quatelin.mdcclient.anchor.MainAnchorPoint;
import com.quatelin.mdcclient.anchor.RMMobile;
import com.quatelin.mdcclient.debug.RMLogger;
import com.quatelin.mdcclient.external.ptt.eschat.ESChatBridge;
import com.quatelin.mdcclient.gps.process.GPSEventListener;
import com.quatelin.mdcclient.gps.process.GPSEvent;
import com.quatelin.mdcclient.gps.process.GPSEventDispatcher;
import com.quatelin.mdcclient.gps.process.GPSManager;
import com.quatelin.mdcclient.lib.interfaces.Buildable;
import com.quatelin.mdcclient.lib.objects.AddressDO;
import com.quatelin.mdcclient.lib.objects.MUW_RecordManager;
import com.quatelin.mdcclient.lib.objects.ManifestUnitOfWorkDO;
import com.quatelin.mdcclient.lib.resources.ButtonText;
import com.quatelin.mdcclient.lib.resources.CommandsText;
import com.quatelin.mdcclient.lib.tasks.CannedMessageTask;
import com.quatelin.mdcclient.lib.utils.UsefulTools;
import com.quatelin.mdcclient.permanentstorage.mailmessages.AbstractMailMessageDO;
import com.quatelin.mdcclient.permanentstorage.mailmessages.DispatchMessageDO;
import com.quatelin.mdcclient.protocol.sections.DriverActionInfo;
import com.quatelin.mdcclient.protocol.sections.GPSInfo;
import com.quatelin.mdcclient.rmpay.NotifyRMPay;
import com.quatelin.mdcclient.ui.alert.AlertController;
import com.quatelin.mdcclient.ui.alert.EnqueuedAlert;
import com.quatelin.mdcclient.ui.android.AndroidDialog;
import com.quatelin.mdcclient.ui.components.buttons.MediumButton;
import com.quatelin.mdcclient.ui.components.buttons.MediumRadioButton;
import com.quatelin.mdcclient.ui.components.containers.DefaultLeftContainer;
import com.quatelin.mdcclient.ui.components.containers.DisplayContainer;
import com.quatelin.mdcclient.ui.components.containers.LeftContainer;
import com.quatelin.mdcclient.ui.components.containers.panes.ConfigPane;
import com.quatelin.mdcclient.ui.components.containers.panes.DebugSettingsPane;
import com.quatelin.mdcclient.ui.components.containers.panes.DeviceSettingsPane;
import com.quatelin.mdcclient.ui.components.containers.panes.InfoPane;
import com.quatelin.mdcclient.ui.components.containers.panes.LoginPane;
import com.quatelin.mdcclient.ui.components.containers.panes.Pane;
import com.quatelin.mdcclient.ui.components.containers.panes.PromptPaneInterface;
import com.quatelin.mdcclient.ui.components.dialogs.AdminPasswordDialog;
import com.quatelin.mdcclient.ui.components.dialogs.BasicLWUITDialog;
import com.quatelin.mdcclient.ui.components.dialogs.DriverSwapDialog;
import com.quatelin.mdcclient.ui.components.dialogs.ForcedRunSwapMessageDialog;
import com.quatelin.mdcclient.ui.components.dialogs.MailDialog;
import com.quatelin.mdcclient.ui.components.dialogs.ServerSettingsDialog;
import com.quatelin.mdcclient.ui.components.dialogs.TextMessageDialog;
import com.quatelin.mdcclient.ui.components.dialogs.ToastDialog;
import com.quatelin.mdcclient.ui.components.tabs.Tab;
import com.quatelin.mdcclient.ui.driver.tasks.WaitScreen;
import com.quatelin.mdcclient.ui.screens.TabNotFoundException;
import com.quatelin.mdcclient.ui.screens.WhatsNextVIMA;
import com.sun.lwuit.ButtonGroup;
import com.sun.lwuit.Command;
import com.sun.lwuit.Component;
import com.sun.lwuit.Container;
import com.sun.lwuit.Dialog;
import com.sun.lwuit.Display;
import com.sun.lwuit.Form;
import com.sun.lwuit.Image;
import com.sun.lwuit.Label;
import com.sun.lwuit.events.ActionEvent;
import com.sun.lwuit.events.ActionListener;
import com.sun.lwuit.layouts.BorderLayout;
import com.sun.lwuit.layouts.BoxLayout;
import com.sun.lwuit.layouts.FlowLayout;
import com.sun.lwuit.plaf.UIManager;
import com.sun.lwuit.util.Resources;

import java.io.IOException;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Reached only through getInstance. The root form, the lock form and the lock controller are all
 * created while the single instance is being constructed.
 */
public class UIController {
   
   /**
    * Created lazily by getInstance with no locking. resetUIController replaces it only when one
    * already exists.
    */
   private static UIController                             myInstance;
   
   //BUGTESTER//
   Thread bugTest;
   Thread bugTest2;
   
   int sleep = 200;
   int sleep2 = 300;
   
   /**
    * Every size is worked out again from Display on each call, and nothing is cached. Callers
    * therefore get values for the display size at the moment of the call.
    */
   public static final class ScreenSize{
      /**
       * Integer division by 7. For example, a width of 1080 gives 154.
       */
      public static final int getLeftContainerWidth(){
         //make it 1/7 of width
         return Display.getInstance().getDisplayWidth() / 7;
      }
      
      public static final int getDisplayWidth(){
         return Display.getInstance().getDisplayWidth();
      }
      
      public static final int getDisplayHeight(){
         return Display.getInstance().getDisplayHeight();
      }
   
      /**
       * In normal mode this subtracts the fixed tab height of 70 and a status bar of height/16. In
       * fullscreen mode it subtracts only the title height, which is also height/16. Example at
       * height 1920: 1920 - 70 - 120 = 1730 normal, and 1920 - 120 = 1800 fullscreen.
       */
      public static final int getLeftContainerHeight(boolean p_Fullscreen){
         int top = 0;
         int bottom = 0;
         
         if(!p_Fullscreen){
            top = getDisplayHeight() - getTabHeight();
            bottom = getStatusBarHeight();
         }
         else{
            top = getDisplayHeight();
            bottom = getTitleHeight();
         }
         
         return top - bottom;
      }
      
      /**
       * Integer division drops the remainder. For example, 1730 / 8 = 216 pixels per button,
       * leaving 2 pixels unused.
       */
      public static final int getLeftContainerButtonHeight(boolean p_Fullscreen){
         //eight buttons fit in the left container
         return getLeftContainerHeight(p_Fullscreen) / 8;
      }
      
      /**
       * A whole-number ratio of full width to left container width. With width 1080 it is 1080 /
       * 154 = 7.
       */
      public static final int getLeftContainerWidthPercentage(){
         return getDisplayWidth() / getLeftContainerWidth();
      }
         
      public static final int getTitleHeight(){
         //make it 1/16 of height
         return Display.getInstance().getDisplayHeight() / 16;
      }
      
      public static final int getStatusBarHeight(){
         //make it 1/16 of height
         return Display.getInstance().getDisplayHeight() / 16;
      }
      
      /**
       * Same value as the left container height, so the central and left columns get equal heights
       * in either mode.
       */
      public static final int getCentralContainerHeight(boolean p_Fullscreen){
         return getLeftContainerHeight(p_Fullscreen);
      }
      
      /**
       * With width 1080 this is 1080 - 154 = 926.
       */
      public static final int getCentralContainerWidth(){
         //full width minus the left container
         return Display.getInstance().getDisplayWidth() - getLeftContainerWidth(); 
      }

      public static final int getBottomPanelHeight() {
         
         return 0;
      }

      /**
       * A fixed pixel count that does not scale with the display. getLeftContainerHeight subtracts
       * it only in non-fullscreen mode.
       */
      public static final int getTabHeight() {

         return 70;
      }

   }
   
   /**
    * Reopens RMM.res if the constructor failed to load it, and keeps the result on the singleton
    * for later calls. Any failure, including a missing image name, is logged and gives null, so
    * callers must allow a null image.
    */
   public static Image getLabelImage(String p_IconName)
   {
      try 
      {
         if(getInstance().m_RMMobileThemeResource == null)
         {
            getInstance().m_RMMobileThemeResource = Resources.open("/RMM.res");
         }            
         return getInstance().m_RMMobileThemeResource.getImage(p_IconName);
      }
      catch (Exception ex) 
      {
         RMLogger.getInstance().logError(UIController.class, ex.getMessage() + "\n" + UsefulTools.getExceptionStackTrace(ex));
      }         
      return null;
   }   
      
   /**
    * Apart from the lock form, this is the only form this class shows. Each show path empties and
    * refills it instead of creating a new form.
    */
   private final RMRootForm                                m_RootForm;
   /**
    * Set by each show path and by notifyTabChanged. RMRootForm.build delegates to it, so it must
    * be set before that build runs.
    */
   private DisplayContainer                                m_CurrentDisplay;
   
   private Set<DisplayContainer>                           m_Screens;
   /**
    * Opened in the constructor in the order listed. An IOException from any open skips the ones
    * after it, and those then stay null. Of the four, only the theme resource is reopened later,
    * by getLabelImage.
    */
   private Resources                                       m_RMMobileThemeResource          = null;
   private Resources                                       m_BatteryImageResource           = null;   
   private Resources                                       m_SignalStrengthResource         = null;
   private Resources                                       m_RMConnectionStatusResource     = null;
   
   private DisplayContainer[]                              m_PromptScreens                  = new DisplayContainer[6]; //one slot per prompt pane type
   
   /**
    * Loaded on first request and cached. After a failed load the field stays null, and the load is
    * tried again on the next call.
    */
   private Image                                           m_IconNFCSuccess;
   private Image                                           m_IconNFCFail;

   /**
    * Held whether or not the info tab is enabled, but getInfoPane hands it out only while that tab
    * is enabled.
    */
   private InfoPane m_InfoPane;
   
   /**
    * The field initialisers, including the LockController and its check timer, have already run
    * when this body starts. m_LockForm is null until setLockScreen runs at the end.
    */
   private UIController()
   {
      try 
      {
         m_RMMobileThemeResource = Resources.open( "/RMM.res" );
         if( m_RMMobileThemeResource != null)
         {
            // Uses the first theme listed in RMM.res, so the file must contain at least one theme.
            UIManager.getInstance().setThemeProps( m_RMMobileThemeResource.getTheme( m_RMMobileThemeResource.getThemeResourceNames()[0] ) );              
         }
         else
         {
            RMLogger.getInstance().logError( this, "error attempting to load LWUIT theme resource!" );
         }
         m_BatteryImageResource = Resources.open( "/BatteryImages.res" );
         m_SignalStrengthResource = Resources.open( "/SignalStrengthImages.res" );
         m_RMConnectionStatusResource = Resources.open( "/RMConnectionStatusImages.res" );
         
      } 
      catch( IOException e ) 
      {
         RMLogger.getInstance().logError( this, "error attempting to load LWUIT theme resource!" );
      }
      // RMRootForm's constructor calls show(), so the empty root form is displayed here, before
      // any content is added.
      m_RootForm = new RMRootForm();
      setLockScreen();
      m_Screens = new HashSet<DisplayContainer>();
   }
   
   /**
    * Keeps m_CurrentDisplay in step with the tab screen after a tab switch. On
    * TabNotFoundException it logs the error and keeps the previous display.
    */
   public void notifyTabChanged()
   {
      try
      {
         Tab currentTab = TabScreen.getCurrentTab();
         m_CurrentDisplay = currentTab.getContainer();
      } 
      catch (TabNotFoundException tnfe) 
      {
         RMLogger.getInstance().logError(this, tnfe.getClass().getSimpleName() + " could not notify of tab change.  tab is disabled.\n" + UsefulTools.getExceptionStackTrace(tnfe));
      }
   }
   
   /**
    * Replaces the lock form with a new, unbuilt WhatsNextVIMA. showLockScreen builds it just
    * before showing it.
    */
   public void setLockScreen()
   {
      m_LockForm = new WhatsNextVIMA(); // SHOWN WHEN PHONE IS 'LOCKED'
      RMLogger.getInstance().logFlow( this, "WhatsNextVIMA was built!" );
   }
   
   /**
    * On login, the threshold is recomputed first. Then the lock controller is registered for GPS
    * events if any one of bit 1 of the compatibility flags, the login-response lock flag or the
    * local lock setting is on. With none of them on, no listener is added and the screen never
    * locks. On logout, the listener is removed and a held lock is released, which brings the root
    * form back.
    */
   public void notifyLoggedIn(boolean b)
   {
		if (b) 
		{
			m_LockController.updateScreenLockSpeed();
			if ( (MainAnchorPoint.getAnchor().getConfigData().getRMPcompatibleFlags() & 1) != 0 )
			{
	         //legacy screen lock behaviour
			   m_LockController.startLockListener();
			} 
	      else if (MainAnchorPoint.getAnchor().getConfigData().isScrnLockRequired()) 
	      {
            //screen lock requested by the login response
            m_LockController.startLockListener();
	      }
	      else if(MainAnchorPoint.getAnchor().getConfigData().isLocalLockScreenEnabled())
	      {
	         //screen lock enabled locally on the device
	         m_LockController.startLockListener();
	      }
		} 
		else 
		{
		   m_LockController.stopLockListener();
		}
   }
   
   /**
    * Repaints only the root form's direct children, one after another by index.
    */
   public void repaintRootFormComponents()
   {
      for( int i = 0; i < m_RootForm.getComponentCount(); ++i )
      {
         m_RootForm.getComponentAt(i).repaint();
      }
   }
   
   /**
    * Called by every show path before new content is added, so the root form never holds two
    * screens at once. The title area is hidden and collapsed to zero height each time.
    */
   private void setupForm(boolean p_FullScreen, final int TOP, final int BOTTOM)
   {
      m_RootForm.removeAll();
      
      /** ------------- START: Force Android to Have NO TITLE AREA!!! -------------**/
      m_RootForm.getTitleArea().setVisible(false);
      m_RootForm.getTitleArea().setHeight(0);
      m_RootForm.getTitleArea().setPreferredH(0);
      /** ------------- END: Force Android to Have NO TITLE AREA!!! -------------**/
   }
   
   /**
    * The form is shown first and revalidated after, so layout covers the components just added.
    * The children are repainted last.
    */
   private void showFormAndValidate()
   {
      m_RootForm.show();
      m_RootForm.revalidate();
      repaintRootFormComponents();
   }
   
   /**
    * Rebuilds the form around the tab screen and the current tab's container. The work is queued
    * with callSerially, so it runs later on the LWUIT event thread, and this method returns before
    * the screen changes. While locked, nothing is queued; only the lock screen is brought up if it
    * is hidden.
    */
   public void show(){
            
      if( !m_LockController.isLocked() )
      {
         Log.i("UIController", "call serially to show TabScreen");
         Display.getInstance().callSerially(new Runnable() {
            public void run() {
               try
               {           
                  // The root form's monitor is held for the whole clear-and-refill. The dialog
                  // pass in showRootForm takes the same monitor, so the two do not interleave.
                  synchronized(m_RootForm)
                  {
                     setupForm(false, 0, 0);
                                          
                     /** BUILD TabScreen BEFORE ATTEMPTING TO ADD TO FORM **/
                     TabScreen.getInstance().build();
                     
                     // Throws TabNotFoundException when there is no current tab; the catch below
                     // handles it.
                     m_CurrentDisplay = TabScreen.getCurrentTab().getContainer();
                     m_RootForm.addComponent(TabScreen.getInstance() );
                     
                     Label fix = new Label("title area");
                     fix.getStyle().setBgTransparency( 255 );
                     
                     showFormAndValidate();
                     
                     //alerts are displayed after the form is shown
                     AlertController.getInstance().displayAlerts();
                     RMLogger.getInstance().logUi(UIController.this,"Showing pane type: " + m_CurrentDisplay.getClass().getSimpleName() + "." );
                  }
               } 
               catch (TabNotFoundException tnfe) 
               {
                  // Resets the tabs and calls show() again, which queues another serial run. Each
                  // run that hits the same exception queues one more.
                  TabScreen.getInstance().resetAllTabs();
                  RMLogger.getInstance().logError(UIController.this, "DANGER!!! Tab not found in UIController's show method: " + UsefulTools.getExceptionStackTrace(tnfe));
                  show();
               }            
               catch (Exception e) 
               {
                  RMLogger.getInstance().logError(UIController.this,e.getMessage() + "\n" + UsefulTools.getExceptionStackTrace(e));
               }
            }
         });
      }
      else
      {
         if( !m_LockForm.isVisible() )
         {
            m_LockController.showLockScreen();
         }
      }
   }

   /**
    * The tab is looked up before anything is queued, so a TabNotFoundException from the lookup
    * reaches the caller and the screen is left untouched.
    */
   public void show(final Pane pane, int p_TabIndex) throws TabNotFoundException
   {
      show(pane,TabScreen.getTab(p_TabIndex));
   }
   
   /**
    * Synchronizing on the tab only orders the history update and the queueing. The form work
    * itself runs later on the event thread under the root form's monitor. The pane is entered into
    * the prompt history before its build is attempted, so it stays recorded even if the build
    * later fails.
    */
   private void show(final Pane pane, final Tab tab)
   {
      Log.i("UIController", "calling serially to remove and re-add all components to " + pane.getClass().getSimpleName() + "; locked = " + m_LockController.isLocked());
      synchronized(tab)
      {
         if( !m_LockController.isLocked() )
         {
            addToPromptHistory(pane);
            Display.getInstance().callSerially(new Runnable() { public void run() {
               try 
               { 
                  synchronized(m_RootForm)
                  {            
                     /** Build the passed-in Pane first so we get build exceptions before adding new panels to containers **/
                     tab.build( pane );
                     // The form is cleared only after tab.build succeeded, so a build exception
                     // leaves the previous screen on display.
                     setupForm( false, 0, 0 );
                             
                     /** Always Build TabScreen first so that the panes may add their real width to it! **/
                     TabScreen.getInstance().build();
                     // Here the pane, not the tab's container as in show(), becomes the current
                     // display.
                     m_CurrentDisplay = pane;
                     m_RootForm.addComponent(TabScreen.getInstance());
                     
                     Label fix = new Label("title area");
                     fix.getStyle().setBgTransparency( 255 );
                  
                     showFormAndValidate();
                  
                     //alerts are displayed after the form is shown
                     AlertController.getInstance().displayAlerts();
                     RMLogger.getInstance().logUi(UIController.this," Showing pane type: " + pane.getClass().getSimpleName() + "." );
                  }
               } 
               catch (Exception e) 
               {
                  RMLogger.getInstance().logError(UIController.this,e.getMessage() + "\n" + UsefulTools.getExceptionStackTrace(e));
               }
            }});
         }
         else //LOCKED
         {
            if( !m_LockForm.isVisible() ){
               
                  m_LockController.showLockScreen();
            }
         }
      }
   }

    /**
     * The pane goes straight into the root form, without the tab screen. It is built before
     * setupForm clears the form, so a build exception leaves the old screen in place. The title is
     * set only when the pane supplies one; otherwise the form keeps whatever title it had.
     */
    private synchronized void showFullScreen(final Pane pane){
       
       Log.i("UIController", "calling serially to show full screen");
    
       if( !m_LockController.isLocked() ){
          
          addToPromptHistory(pane);
          
          Display.getInstance().callSerially(new Runnable() { 
             public void run() {
                try
                {
                   synchronized(m_RootForm)
                   {
                      final int TITLE_AREA_HEIGHT = ScreenSize.getTitleHeight();
                      pane.build();
                      setupForm( true, TITLE_AREA_HEIGHT, TITLE_AREA_HEIGHT);
                      
                      m_CurrentDisplay = pane;
                      
                      if( pane.getTitle() != null ){
                         m_RootForm.setTitle( pane.getTitle() );
                      }
                      
                      m_RootForm.addComponent(pane);
                      
                      showFormAndValidate();
         
                      //alerts are displayed after the form is shown
                      AlertController.getInstance().displayAlerts();
                      RMLogger.getInstance().logUi(UIController.this,"Showing pane type: " + pane.getClass().getSimpleName() + "." );
                   }
                }catch (Exception e)
                {
                   RMLogger.getInstance().logError(UIController.this,e.getMessage() + "\n" + UsefulTools.getExceptionStackTrace(e));
                }
             }
          });
       }
       else{

          if( !m_LockForm.isVisible() ){
             m_LockController.showLockScreen();
          }
       }
    }
    
    /**
     * Updated by show(Pane) before the lock check. It therefore names the last requested pane even
     * when the lock kept that pane from appearing.
     */
    private int m_currentPaneType = 0;
   
    /**
     * Chooses the path by isFullScreen. When the current tab cannot be found, the error is logged,
     * all tabs are reset, and this pane is not shown.
     */
    public synchronized void show(Pane pane){
       
       m_currentPaneType = pane.getPaneType();
       
       if (pane.isFullScreen()) {
          showFullScreen(pane);
       } else {
          try {
             show(pane, TabScreen.getCurrentTab());
          } catch (TabNotFoundException tnfe) {
             RMLogger.getInstance().logError(this, tnfe.getClass().getSimpleName() + " could not display pane in current tab.  it is disabled.\n" + UsefulTools.getExceptionStackTrace(tnfe));
             TabScreen.getInstance().resetAllTabs();
          }
       }
    }
   
    public int getCurrentPaneType()
    {
       return m_currentPaneType;
    }
   
   /**
    * Delegates to the container's own show. setDismissed reaches this overload because its
    * variable is typed DisplayContainer.
    */
   private synchronized void show(DisplayContainer screen)
   {
      screen.show();
   }

   /**
    * onDismiss decides what comes next. A null result leaves the display as it is.
    */
   public synchronized void setDismissed(DisplayContainer screen)
   {
      DisplayContainer next = screen.onDismiss();
      if (next != null)
      {
         show(next);
      }
   }

   /**
    * Built by setLockScreen during construction. While locked it is shown on top of the root form.
    */
   private WhatsNextVIMA     m_LockForm;
   /**
    * This same object is what gets added to and removed from the GPS dispatcher. LockCheckTimer
    * also reaches it through getInstance().
    */
   private final LockController                                      m_LockController = new LockController();
   /**
    * m_IsLocked changes in three places: handleGPSEvent, notifyNoGPS and stopLockListener. Each
    * unlock clears the flag before calling showRootForm, because showRootForm runs its dialog pass
    * only when the flag is clear.
    */
   public class LockController implements GPSEventListener
   {
      /**
       * The two thresholds are compared directly with the parsed GPS speed string, in whatever
       * unit GPSInfo reports.
       */
      private static final int LEGACY_SCREEN_LOCK_THRESHOLD    = 5;
      private static final int NEW_LOCAL_SCREEN_LOCK_THRESHOLD = 20;
      /**
       * Defaults to 0. A value of 0 or less turns off locking in handleGPSEvent, even while the
       * listener is registered.
       */
      private int m_ScreenLockThreshold;

      private boolean           m_IsLocked            = false;
      /**
       * Set to null by notifyNoGPS. The next call to handleGPSEvent creates a new timer.
       */
      private LockCheckTimer    m_CheckTimer;
      
      private LockController()
      {
         // Runs while UIController's fields are initialised; notifyLoggedIn takes it again from the
         // logon response.
         updateScreenLockSpeed();
         m_CheckTimer = new LockCheckTimer();
      }

      /**
       * Precedence: the local setting wins and sets 20, then bit 1 of the legacy flags sets 5,
       * then the login-response flag takes the configured speed. When none of them applies, the
       * threshold keeps its previous value, which is 0 on a new controller.
       */
      public void updateScreenLockSpeed()
      {
   	   if(MainAnchorPoint.getAnchor().getConfigData().isLocalLockScreenEnabled())
         {
	         m_ScreenLockThreshold = NEW_LOCAL_SCREEN_LOCK_THRESHOLD;
         }
	      else if ((MainAnchorPoint.getAnchor().getConfigData().getRMPcompatibleFlags() & 1) != 0) 
         {
            RMLogger.getInstance().logInfo(UIController.this, "RMP version of rmgate/rmmobile is pre 0.3, so legacy behavior for screen lock is followed.");
            m_ScreenLockThreshold = LEGACY_SCREEN_LOCK_THRESHOLD;
         } 
         else if (MainAnchorPoint.getAnchor().getConfigData().isScrnLockRequired()) 
         {
            RMLogger.getInstance().logInfo(UIController.this, "Login response flag to have screen lock is ON with speed threshold to lock screen: " + MainAnchorPoint.getAnchor().getConfigData().getScreenLockSpeed());
            m_ScreenLockThreshold = MainAnchorPoint.getAnchor().getConfigData().getScreenLockSpeed();
         }
         else 
         {
            RMLogger.getInstance().logInfo(UIController.this, "Login response flag to have screen lock is OFF.");
         }
      }
      
      /**
       * Registers m_LockController, which is this same object, so stopLockListener can remove
       * exactly what was added.
       */
      private void startLockListener()
      {
         GPSEventDispatcher.getInstance().addGPSEventListener(m_LockController);
      }

      /**
       * Besides unregistering, this releases a held lock. Without that, the lock screen would stay
       * up with no GPS events left to take it down.
       */
      private void stopLockListener()
      {
         GPSEventDispatcher.getInstance().removeGPSEventListener(m_LockController);
         if (isLocked()) 
         {
            m_IsLocked = false;
            showRootForm();
         }
      }

      public boolean isLocked()
      {
         return m_IsLocked;
      }

      /**
       * Does nothing unless m_IsLocked is already true, so callers must set the flag first. The
       * lock form is built again each time it is shown.
       */
      private void showLockScreen()
      {
         /** show LockForm as TOP form!!! **/
         if( !m_LockForm.isVisible() && m_IsLocked ){ 
           
            m_LockForm.build();
            m_LockForm.show();
         }
      }

      /**
       * If the root form was hidden behind the lock form and the lock is off, it is shown and
       * repainted. Then, after a 500 ms pause, the missed-call or PTT dialog and any queued alerts
       * are shown. Each of those two steps has its own try, so a failure in one does not skip the
       * other. Otherwise the root form is shown and repainted again without the dialog pass.
       */
      private void showRootForm()
      {
         RMLogger.getInstance().logFlow(UIController.this,"Show root form; m_RootForm.isVisible(): " + m_RootForm.isVisible() +  " m_IsLocked: " + m_IsLocked );
         if( !m_RootForm.isVisible() && !m_IsLocked ){
            
            m_RootForm.show();
            m_RootForm.repaint();
         
            try 
            {
               // Blocks the calling thread for half a second. When the caller is handleGPSEvent or
               // notifyNoGPS, the LockController monitor is held for that time as well.
               Thread.sleep(500);
            }
            catch(InterruptedException e)
            {
               RMLogger.getInstance().logError( UIController.this, "**ERROR** trying to sleep!" + UsefulTools.getExceptionStackTrace(e) );
            }
            
            synchronized( m_RootForm )
            {
               try
               {
                  UIController.getInstance().displayDialogs();
               }
               catch( Exception e )
               {
                  RMLogger.getInstance().logError( UIController.this, "Caught exception trying to display dialogs after unlocking screen." );
               } 
               try
               {
                  AlertController.getInstance().displayAlerts();
               }
               catch( Exception e )
               {
                  RMLogger.getInstance().logError( UIController.this, "Caught exception trying to display alerts after unlocking screen." );
               }
            }
         }
         else{

            //this will make sure the main screen comes top if caused by transient calls
            RMLogger.getInstance().logFlow(UIController.this, "Removed locked screen called but m_RootForm.isVisible(): " + m_RootForm.isVisible() +  " m_IsLocked" + m_IsLocked );
            m_RootForm.show();
            m_RootForm.repaint();
         }
         RMLogger.getInstance().logFlow(UIController.this, "Main/root form should be displayed now and lock screen be removed if it was up.");
      }

      /**
       * Called by TickTockTask on the timer's own thread once the countdown runs out. Losing GPS
       * is treated as a reason to release the lock.
       */
      private synchronized void notifyNoGPS()
      {
         RMLogger.getInstance().logInfo(UIController.this, "Stopped receiving GPS hits.");
         if( isLocked() )
         {
            RMLogger.getInstance().logInfo(UIController.this, "... and locked screen was up so disabling lock screen.");
            m_IsLocked = false;
            showRootForm();
         }
         m_CheckTimer = null;
      }

      /**
       * Each event first restarts the no-GPS countdown, then reads the latest fix from GPSManager
       * rather than from the event. Worked case with a threshold of 20: "25.0" locks, since 25 >=
       * 20; "12" unlocks; "abc" fails to parse and unlocks; a null fix or an empty speed string
       * also unlocks. The lock form is built only when going from unlocked to locked, so repeated
       * high readings do not rebuild it.
       */
      @Override
      public synchronized void handleGPSEvent(GPSEvent gEvent)
      {
         GPSInfo gpsData = GPSManager.getLatestGPS();
         
         if (m_CheckTimer == null){
            m_CheckTimer = new LockCheckTimer();
         }
         else{
            m_CheckTimer.reset();
         }
         
         if( gpsData != null && gpsData.getSpeed().length() > 0 )
         {
            double speed;
            try
            {
               speed = Double.parseDouble( gpsData.getSpeed() );
               
               // With a threshold of 0, every reading takes the else branch, which can only
               // unlock.
               if( m_ScreenLockThreshold > 0 && speed >= m_ScreenLockThreshold)
               {
                  RMLogger.getInstance().logDebug(UIController.this, "Vehicle speed is GTE lock threshold: " + speed + " >= " + m_ScreenLockThreshold );
                  if( !isLocked() ){
                  
                     RMLogger.getInstance().logFlow( UIController.this,"Showing lock screen..." );
                     m_IsLocked = true;
                     showLockScreen();
                     
                     // When the lock engages, a running ESChat call is ended unless it is a
                     // broadcast call or the covert alarm is active.
                     if (ESChatBridge.getInstance().getInCall()
                           && !ESChatBridge.getInstance().isInBroadcastCall()
                           && !ESChatBridge.getInstance().isCovertAlarmActivated())
                        ESChatBridge.getInstance().endCall("VIMA");
                  }
               }
               else
               {
                  RMLogger.getInstance().logDebug(UIController.this, "Vehicle speed is LT lock threshold: " + speed + " < " + m_ScreenLockThreshold );
                  if( isLocked() ){
                     
                     RMLogger.getInstance().logFlow(UIController.this,"Removing lock screen...");
                     m_IsLocked = false;
                     showRootForm();
                  }
               }
            } 
            catch( NumberFormatException e2 )
            {
               UsefulTools.getExceptionStackTrace(e2);
               RMLogger.getInstance().logWarn(UIController.this, "Couldn't parse speed as it came from the gpsInfo: " + gpsData.getSpeed());
               RMLogger.getInstance().logError( UIController.this,"Error: \n" + UsefulTools.getExceptionStackTrace(e2) );
               if( isLocked() ){
                  
                  RMLogger.getInstance().logFlow(UIController.this,"Removing lock screen...");
                  m_IsLocked = false;
                  showRootForm();
               }            
            }
            catch( Exception e1 )
            {
               RMLogger.getInstance().logFlow(UIController.this,"***Error: \n" + UsefulTools.getExceptionStackTrace(e1) );
               if( isLocked() ){
                  
                  RMLogger.getInstance().logFlow(UIController.this,"Removing lock screen...");
                  m_IsLocked = false;
                  showRootForm();
               }
            }
         }
         else{
            
            RMLogger.getInstance().logFlow(UIController.this,"Don't have gps to perform analysis.");
            if( isLocked() ){

               RMLogger.getInstance().logFlow(UIController.this,"Removing lock screen...");
               m_IsLocked = false;
               showRootForm();
            }
         }
      }
   }

   /**
    * A java.util.Timer whose own thread runs a tick once per second, starting with no delay. The
    * first tick at 0 s already decrements the count, so a new timer goes 3 → 2 at 0 s, 1 at 1 s,
    * and 0 at 2 s, when it calls notifyNoGPS. After a reset, it fires two to three seconds later,
    * depending on where the reset falls between ticks.
    */
   private static class LockCheckTimer extends Timer
   {
      final static int TIMER_NUM_SECONDS = 3;
      int              m_RemainingSeconds;
      TickTockTask     m_Counter;

      private LockCheckTimer()
      {
         m_RemainingSeconds = TIMER_NUM_SECONDS;
         m_Counter = new TickTockTask();
         scheduleAtFixedRate(m_Counter, 0, 1000);
      }
      
      private class TickTockTask extends TimerTask
      {
         @Override
         public void run()
         {
            int remaining;
            synchronized (LockCheckTimer.this)
            {
               // Decremented under the timer's monitor, the same one reset() takes, so a reset
               // cannot be lost between the read and the write.
               remaining = --m_RemainingSeconds;
            }
   
            if (remaining <= 0)
            {
               UIController.getInstance().getLockController().notifyNoGPS();
               // This task and its timer are cancelled. A cancelled TimerTask never runs again, so reset
               // can't revive it; that is why notifyNoGPS drops the timer and the next GPS event
               // builds a new one.
               this.cancel();
               LockCheckTimer.this.cancel();
            }
         }
      }

      /**
       * Refills the countdown to 3, so GPS events arriving at least once a second keep it above
       * zero.
       */
      public synchronized void reset()
      {
         m_RemainingSeconds = TIMER_NUM_SECONDS;
      }
   }

   
   
  /**
   * This method will add the most recent prompt pane to the prompt pane record.  Only
   * the latest prompt pane added will be kept in the records.  Non-PromptPanes have no
   * effect on the history. 
   * 
   * @param pane Pane instance to be restored if needed.
   */
   public void addToPromptHistory(Pane pane)
   {
      // Panes that do not implement PromptPaneInterface leave the history unchanged.
      if(pane instanceof PromptPaneInterface) //needed for casting
      {
         PromptPaneInterface promptPane = (PromptPaneInterface)pane;
         
         // Whether or not the loop finds an entry of the same type, the end result is slot[type] =
         // pane. For example, A of type 2 followed by B of type 2 leaves B in slot 2, and the
         // other slots are untouched. A type outside 0–5 throws ArrayIndexOutOfBoundsException.
         boolean added = false;
         for(DisplayContainer dc : m_PromptScreens)
         {
            if(dc != null)
            {
               // The cast holds because only this method fills the array, and it stores only
               // PromptPaneInterface panes.
               PromptPaneInterface pp = (PromptPaneInterface)dc;
               if(pp != null)
               {
                  if(pp.getPromptPaneType() == promptPane.getPromptPaneType())
                  {
                     m_PromptScreens[pp.getPromptPaneType()] = pane;
                     added = true;
                  }
               }
            }
         }
         
         if(!added)
         {
            m_PromptScreens[promptPane.getPromptPaneType()] = pane;
         }
      }
   }
   
   /**
    * This method will return the most recent prompt pane stored in the history
    * for the given prompt pane type.
    * 
    * @param promptPaneType  - an integer representing the prompt pane type
    */
   public final PromptPaneInterface getPromptPaneFromHistory(int promptPaneType)
   {
      // promptPaneType must be 0–5. Returns null when no pane of that type has been recorded.
      if(m_PromptScreens[promptPaneType] != null)
      {
         return (PromptPaneInterface)m_PromptScreens[promptPaneType];
      }
      
      return null;
   }
   
   /**
    * Returns a singleton instance of UIController.  
    * 
    * @return UIController instance.
    */
    public static UIController getInstance()
    {
       // Construction loads resources and shows the root form, so the first call does that work on
       // the calling thread.
       if( myInstance == null ) {myInstance = new UIController();}
       return myInstance;
    }
    
    public static UIController resetUIController()
    {
       // Builds a new controller only when one already exists. Before the first getInstance it
       // returns null and creates nothing. The new instance brings its own root form, lock form
       // and lock controller.
       if( myInstance != null ){ myInstance = new UIController(); }
       return myInstance;
    }
    
    public LockController getLockController()
    {
       return m_LockController;
    }
    
    public Resources getBatteryImageResource()
    {
       return m_BatteryImageResource;
    }

    public Resources getSignalStrengthImageResource()
    {
       return m_SignalStrengthResource;
    }

    public Resources getRMConnectionStatusImageResource()
    {
       return m_RMConnectionStatusResource;
    }
    
    public Form getRootForm()
    {
       return m_RootForm;
    }

    //------------------------------------------------------------------ the older screens' members

    /** Each older screen's place in the present program: its pane, or the manifest tab. */
    public void displayLoginScreen()
    {
       // A new LoginPane is created for each call; it goes through show(Pane) and so respects the
       // lock.
       show(new LoginPane());
    }

    public void displayLoginScreen(DriverActionInfo driverAction)
    {
       // The action is stored first, because show only queues the pane, and the pane is built
       // later on the event thread.
       MainAnchorPoint.getAnchor().setDriverActionInfo(driverAction);
       displayLoginScreen();
    }

    public void displayConfigSettingsScreen()
    {
       show(new ConfigPane());
    }

    public void displayDebugPropertiesScreen()
    {
       show(new DebugSettingsPane());
    }

    public void displayDevicePropertiesScreen()
    {
       show(new DeviceSettingsPane());
    }

    /** The present program has no card-reader demo screen: the current screen is shown again. */
    public void displayDemoScreen()
    {
       show();
    }

    public void displayManifestScreen()
    {
       try
       {
          // Switches to the manifest tab. If that tab cannot be found, the current tab screen is
          // shown again instead.
          TabScreen.getInstance().switchTab(TabScreen.getInstance().getManifestTabIndex());
       }
       catch (TabNotFoundException e)
       {
          show();
       }
    }

    /** LoginPane is built anew each time it is shown, so there is nothing to update. */
    public void updateLoginScreen()
    {
    }

    public void setCurrentScreen(Form screen)
    {
       // Shows the given form directly, bypassing the root form, the lock check and
       // m_CurrentDisplay.
       screen.show();
    }

    public Form getDriverLoginScreen()
    {
       // Returns the root form, the same object as getRootForm.
       return m_RootForm;
    }

    public void showRouteEndCheckDialog(AddressDO endPoint)
    {
       // Fully qualified because the imported AndroidDialog is a different class, from ui.android,
       // with the same simple name.
       com.quatelin.mdcclient.ui.alert.AndroidDialog.displayRouteEndCheckDialog(endPoint);
    }

    public synchronized BasicLWUITDialog showDialog(String heading, String body, boolean modal)
    {
       // Chooses between the modal and non-modal overloads, which differ only in the modal flag
       // passed to showPacked.
       return modal ? showModalDialog(heading, body) : showDialog(heading, body);
    }

    public static Image getLabelImage()
    {
       // Loads the "softbuttonbar" image through getLabelImage, so it is null on failure.
       return getLabelImage("softbuttonbar");
    }

    public Resources getRMConnectionStatusImageResouce()
    {
       return getRMConnectionStatusImageResource();
    }

    public static void removeParentOfContainer(Container container)
    {
       container.removeFromParent();
    }

    /** The left container the older screens share. */
    private LeftContainer m_SharedLeftContainer;
    /**
     * Created on first use. The method is synchronized, so concurrent callers share a single
     * instance.
     */
    public synchronized LeftContainer getLeftContainer()
    {
       if (m_SharedLeftContainer == null)
          m_SharedLeftContainer = new DefaultLeftContainer();
       return m_SharedLeftContainer;
    }

    public void resetLeftContainer()
    {
       // Creates the shared container first if it does not exist yet, then resets its buttons.
       getLeftContainer().resetButtons();
    }

    public int getScreenWidth()
    {
       return ScreenSize.getDisplayWidth();
    }

    public int getScreenHeight()
    {
       return ScreenSize.getDisplayHeight();
    }

    /** Android's screen size class: 1 small, 2 normal, 3 large, 4 extra large. */
    public int getScreenSize()
    {
       return MainAnchorPoint.getAnchor().getContext().getResources().getConfiguration().screenLayout
             & Configuration.SCREENLAYOUT_SIZE_MASK;
    }

    public boolean isScreenLocked()
    {
       return m_LockController.isLocked();
    }

    public boolean isScreenOff()
    {
       // Inverts the device screen state reported by RMMobile.
       return !RMMobile.getInstance().isScreenOn();
    }

    public boolean loginScreenExists()
    {
       // Reports whether a driver is logged in, inverted; it does not check whether a login pane
       // is on display.
       return !MainAnchorPoint.getAnchor().isDriverLoggedIn();
    }

    /** Takes the lock screen down once the lock has ended. */
    public void verifyHidingScreenLock()
    {
       if (!m_LockController.isLocked())
          m_LockController.showRootForm();
    }

    private WaitScreen m_WaitScreen;
    public WaitScreen getWaitScreen()
    {
       return m_WaitScreen;
    }

    public void setWaitScreen(WaitScreen waitScreen)
    {
       m_WaitScreen = waitScreen;
    }

    /**
     * Set and read by callers; nothing in this class acts on the flag.
     */
    private boolean m_PreInspection;
    public boolean hasPreInspection()
    {
       return m_PreInspection;
    }

    public void setPreInspection(boolean pending)
    {
       m_PreInspection = pending;
    }

    /** Nothing reads the post-inspection state, so it is not kept. */
    public void setPostInspection(boolean pending)
    {
    }

    /** The older alerts on display, the newest first. */
    private final LinkedList<EnqueuedAlert> m_EnqueuedAlerts = new LinkedList<EnqueuedAlert>();
    public synchronized void enqueueAtTopAlert(EnqueuedAlert alert)
    {
       // Adding at the head and polling from the head makes this last-in, first-out: the newest
       // alert comes out first.
       m_EnqueuedAlerts.addFirst(alert);
    }

    public synchronized EnqueuedAlert dequeueAlert()
    {
       // Returns null when no alert is queued.
       return m_EnqueuedAlerts.pollFirst();
    }

    public synchronized void clearAllAlerts()
    {
       m_EnqueuedAlerts.clear();
    }

    /** A mail or dispatch message opens in the mail dialog, which offers its answers. */
    public void popupMessage(String heading, String body, AbstractMailMessageDO mail, boolean modal)
    {
       // The dialog is built before it is shown packed in the centre. The modal flag is passed
       // through to showPacked.
       MailDialog dialog = new MailDialog(mail);
       dialog.build();
       dialog.showPacked("Center", modal);
    }

    /**
     * Takes the same path as popupMessage, so acknowledge messages get the same MailDialog.
     */
    public void popupAckMessage(String heading, String body, DispatchMessageDO message, boolean modal)
    {
       popupMessage(heading, body, message, modal);
    }

    public void popupYesNoMessage(String heading, String body, DispatchMessageDO message, boolean modal)
    {
       // Takes the same path as popupMessage, so yes/no messages get the same MailDialog.
       popupMessage(heading, body, message, modal);
    }

    public Image getNFCSuccessIcon()
    {

       // Loaded on first call and cached. On failure the field stays null, and the next call tries
       // again.
       if( m_IconNFCSuccess == null ){

          try{

             m_IconNFCSuccess = Image.createImage( "/nfc_scan_success.png" );
          }
          catch( IOException io ){

             RMLogger.getInstance().logError(this, "Unable to get NFC success icon. - " + io.getMessage() + "\n" + UsefulTools.getExceptionStackTrace(io));
          }
       }
       return m_IconNFCSuccess;
    }

    public Image getNFCFailIcon()
    {

       if( m_IconNFCFail == null ){

          try{

             m_IconNFCFail = Image.createImage( "/nfc_scan_failure.png" );
          }
          catch( IOException io ){

             RMLogger.getInstance().logError(this, "Unable to get NFC fail icon. - " + io.getMessage() + "\n" + UsefulTools.getExceptionStackTrace(io));
          }
       }
       return m_IconNFCFail;
    }

    /**
     * Unlike the NFC icons, this and the image getters below load the file again on every call and
     * cache nothing. Each returns null when the file cannot be read.
     */
    public Image getTapToPayLogoImage()
    {
       Image img = null;
       
       try{
          img = Image.createImage( "/nfc.png" );
       }
       catch( IOException io ){
          RMLogger.getInstance().logError(this, "Unable to get NFC Logo. - \n" + UsefulTools.getExceptionStackTrace(io));
       }
       
       return img;
    }
    
    public Image getVLUConnectedImage()
    {
       Image img = null;
       try{
          img = Image.createImage( "/dots_three.png" );
       }
       catch( IOException io ){
          RMLogger.getInstance().logError(this, "Unable to get VLU connected image. - \n" + UsefulTools.getExceptionStackTrace(io));
       }
       
       return img;
    }
    
    public Image getVLUConnectingImage()
    {
       Image img = null;
       try{
          img = Image.createImage( "/dots_two.png" );
       }
       catch( IOException io ){
          RMLogger.getInstance().logError(this, "Unable to get VLU connecting image. - \n" + UsefulTools.getExceptionStackTrace(io));
       }
       
       return img;
    }
    
    public Image getVLUDisconnectedImage()
    {
       Image img = null;
       try{
          img = Image.createImage( "/dots_one.png" );
       }
       catch( IOException io ){
          RMLogger.getInstance().logError(this, "Unable to get VLU disconnected image. - \n" + UsefulTools.getExceptionStackTrace(io));
       }
       
       return img;
    }
    
    public Image getPTTConnectedImage()
    {
       Image img = null;
       try
       {
          img = Image.createImage( "/ptt_icons/pttConnected.png" );
       }
       catch(IOException io)
       {
          RMLogger.getInstance().logError(this, "Unable to get PTT connected image. - \n" + UsefulTools.getExceptionStackTrace(io));
       }
       
       return img;
    }
    
    public Image getPTTDisconnectedImage()
    {
       Image img = null;
       try
       {
          img = Image.createImage( "/ptt_icons/pttDisconnected.png" );
       }
       catch(IOException io)
       {
          RMLogger.getInstance().logError(this, "Unable to get PTT disconnected image. - \n" + UsefulTools.getExceptionStackTrace(io));
       }
       
       return img;
    }
    
    public Image getPTTCallInProgressImage()
    {
       Image img = null;
       try
       {
          img = Image.createImage( "/ptt_icons/pttCallInProgress.png" );
       }
       catch(IOException io)
       {
          RMLogger.getInstance().logError(this, "Unable to get PTT call in progress image. - \n" + UsefulTools.getExceptionStackTrace(io));
       }
       
       return img;
    }

    public Image getBroadcastCallInProgressImage()
    {
       Image img = null;
       try
       {
          img = Image.createImage( "/ptt_icons/broadcastCallInProgress.png" );
       }
       catch(IOException io)
       {
          RMLogger.getInstance().logError(this, "Unable to get Broadcast call in progress image. - \n" + UsefulTools.getExceptionStackTrace(io));
       }
       
       return img;
    }
    
    /**
     * Builds the path from the type number; for example, type 3 gives
     * "/manifest_item_icons/3.png". The blank type returns null before any file is read.
     */
    public Image getManifestItemIcon( int p_Type )
    {
       Image img = null;
  
       String iconFileName = "";
       
       //this type has no icon
       if( p_Type == ManifestUnitOfWorkDO.MUWICON_BLANK )
       {
          return img;
       }
       
       try
       {
          iconFileName = "/manifest_item_icons/" + p_Type + ".png";
          img = Image.createImage( iconFileName );
       }
       catch( IOException io )
       {
          //fall back to the generic icon
          RMLogger.getInstance().logError(this, "Unable to get icon:  " + iconFileName + "\n" + UsefulTools.getExceptionStackTrace(io) + "\n returning generic icon."); 
          img = Image.createImage(Integer.valueOf(2991));
       }
       
       return img;
    }
    
    public Image getPTTIcon(){
       
       Image img = null;
       try{
          img = Image.createImage( "/ptt_icons/ptt.png" );
       }
       catch( IOException io ){
          RMLogger.getInstance().logError(this, "Unable to get PTT icon. - \n" + UsefulTools.getExceptionStackTrace(io));
       }
       
       return img;
    }
    
    public Image getHangUpIcon(){
       
       Image img = null;
       try{
          img = Image.createImage( "/ptt_icons/hangUp.png" );
       }
       catch( IOException io ){
          RMLogger.getInstance().logError(this, "Unable to get HangUp icon. - \n" + UsefulTools.getExceptionStackTrace(io));
       }
       
       return img;
    }
    
    public Image getReleaseToStopTalkingIcon(){
       
       Image img = null;
       try{
          img = Image.createImage( "/ptt_icons/releaseToStopTalking.png" );
       }
       catch( IOException io ){
          RMLogger.getInstance().logError(this, "Unable to get releaseToStopTalking icon. - \n" + UsefulTools.getExceptionStackTrace(io));
       }
       
       return img;
    }
    
    public Image getWaitForFloorIcon(){
       
       Image img = null;
       try{
          img = Image.createImage( "/ptt_icons/waitForFloor.png" );
       }
       catch( IOException io ){
          RMLogger.getInstance().logError(this, "Unable to get waitForFloor icon. - \n" + UsefulTools.getExceptionStackTrace(io));
       }
       
       return img;
    }
     
    /**
     * This method logs an exception heading and body and then queues them
     * as an alert via showOKDialog.
     * 
     * @param heading A String representing the contextual information for the application.
     * @param body The body of the error with further details
     */
    public synchronized void showException(String heading, String body)
    {
       RMLogger.getInstance().logInfo(this, "showException - heading:[" + heading + "], body:[" + body + "]");
       showOKDialog(heading, body);
    }
    
    /**
     * This method queues the given heading and body at the tail of the
     * AlertController's alerts.
     * 
     * @param heading A String representing the contextual information for the application.
     * @param body The body of the error with further details
     */
    public synchronized void showOKDialog(String heading, String body)
    {
       // Only queues the alert. It appears when AlertController.displayAlerts runs, which every
       // show path here calls after the form is shown.
       AlertController.getInstance().addToTail(heading, body);        
    }    
    
    /**
     * This method shows a non-modal LWUIT dialog
     * that displays the provided heading and body to the user.
     * 
     * @param heading A String representing the contextual information for the application.
     * @param body The body of the error with further details
     */     
    public synchronized BasicLWUITDialog showDialog(String heading, String body)
    {
       BasicLWUITDialog bld = new BasicLWUITDialog(heading, false, body);
       // Non-modal, so the dialog is returned while it is still on screen.
       bld.showPacked(BorderLayout.CENTER, false);
      
       return bld;
    }
         
    /**
     * This method shows a modal LWUIT dialog that blocks the rest of the application
     * until it is dismissed.
     * 
     * @param heading A String representing the contextual information for the application.
     * @param body The body of the error with further details
     */      
    public synchronized BasicLWUITDialog showModalDialog(String heading, String body)
    {
       BasicLWUITDialog bld = new BasicLWUITDialog(heading, false, body);
       // Modal, so showPacked blocks the calling thread until the dialog is dismissed.
       bld.showPacked(BorderLayout.CENTER, true);

       return bld;
    }
    
    /**
     * This method will show a toast dialog with the given properties.
     * @param heading
     * @param body
     * @param duration
     * @return
     */
    public synchronized ToastDialog showToastDialog(String heading, String body, long duration)
    {
      RMLogger.getInstance().logFlow(this, "toast dialog: heading - " + heading + ", body - " + body);
      ToastDialog td = new ToastDialog(heading, body, duration);
      // Shown modeless, so the calling thread is not blocked.
      td.showModeless();
      
      return td;
    }
    
    /**
    * This method shows the admin password dialog.
    */     
    public synchronized AdminPasswordDialog showPasswordDialog()
    {
       AdminPasswordDialog apd = new AdminPasswordDialog();
       apd.showPacked(BorderLayout.CENTER, false);
      
       return apd;
    }
    

    public synchronized ServerSettingsDialog showServerDialog() {

       ServerSettingsDialog ssd = new ServerSettingsDialog();
       // Non-modal, centred, and returned to the caller while still showing; the dialogs below
       // follow the same pattern.
       ssd.showPacked(BorderLayout.CENTER, false);

       return ssd;
    }

    public synchronized TextMessageDialog showTextMessageDialog(){


       TextMessageDialog tmd = new TextMessageDialog();
       tmd.showPacked(BorderLayout.CENTER, false);

       return tmd;

    }
    
    public synchronized ForcedRunSwapMessageDialog showRunSwapMessageDialog(CannedMessageTask cannedMessageTask){


       ForcedRunSwapMessageDialog frsmd = new ForcedRunSwapMessageDialog(cannedMessageTask);
       frsmd.showPacked(BorderLayout.CENTER, false);

       return frsmd;
    }

    public synchronized DriverSwapDialog showDriverSwapDialog(InfoPane ip)
    {
       DriverSwapDialog dsd = new DriverSwapDialog();
       dsd.showPacked(BorderLayout.CENTER, false);

       return dsd;
    }
      
    private void displayDialogs()
    {
       // The missed-call dialog takes priority, and at most one of the two dialogs is shown per
       // call.
       if(ESChatBridge.getInstance().shouldShowMissedCallDialog())
       {
          ESChatBridge.getInstance().showMissedCallDialog(null);
       }
       else if(ESChatBridge.getInstance().shouldShowPTTDialog())
       {
          ESChatBridge.getInstance().showPTTDialog();
       }
    }
    
    /**
     * This method will set the passed in muw key to the proper render state for the DispatchTable
     * shading during manifest population on the Manifest Pane
     * @param p_MUWkey
     */
    public static void updateColor(int p_MUWkey)
    {
       // A key with no matching record gives null, which the overload below ignores.
       updateColor(MUW_RecordManager.getInstance().getMUW(p_MUWkey));
    }
    
    /**
     * This method will change the state of the MUW depending on whether or not the MUW is opt-in or opt-out.
     */
    public static void updateColor(ManifestUnitOfWorkDO muw)
    {
       // A null MUW returns with nothing done. A removed MUW triggers the manifest-list cleanup
       // and keeps its own render state. Otherwise, when neither part is optional the MUW becomes
       // acknowledged; when a part is optional and the stop is opted in it becomes OPED_IN; in all
       // other cases it becomes CAN_OPTIN. For example, an optional part 1 with no opt-in gives
       // CAN_OPTIN.
       if (muw == null){
          return;
       }
       
       else if (muw.getRenderState() == ManifestUnitOfWorkDO.DISPLAY_RENDER_STATE_REMOVED){

          //cancelled MUW
          RMLogger.getInstance().logFlow(UIController.class, "Removing from manifest list.");
          MUW_RecordManager.getInstance().removeCanceledMUWFromManifestList();
          
       }
       else
       {
          // This runs before the render state changes, for every MUW that is not removed, whenever
          // the notify setting is on.
          if(muw.isDemandTrip() && MainAnchorPoint.getAnchor().getConfigData().isNotifyRMDPDemandEnabled())
          {
             NotifyRMPay.addTrip(muw.getId(), muw.getAddressOneDO(), true);	 
          }
          
          if(!(muw.isPart1Optional()) && !(muw.isPart2Optional()) )
          {
             //if there are no optional parts for the MUW then we acknowledge it
             RMLogger.getInstance().logFlow(UIController.class, "updating render state of MUW to 'acknowledged'.");
             muw.setRenderState(ManifestUnitOfWorkDO.DISPLAY_RENDER_STATE_ACKNOWLEDGED);
          }
          else if(muw.isStopOptedIn())
          {
             RMLogger.getInstance().logFlow(UIController.class, "updating render state of MUW to 'opted-in'.");
             muw.setRenderState(ManifestUnitOfWorkDO.DISPLAY_RENDER_STATE_OPED_IN);
          }
          else //if the item is opted out, set to opt out
          {
             RMLogger.getInstance().logFlow(UIController.class, "updating render state of MUW to 'opted-out'.");
             muw.setRenderState(ManifestUnitOfWorkDO.DISPLAY_RENDER_STATE_CAN_OPTIN);
          }
       }
    }
    

    /**
     * This method displays a dialog for use in color actions.
     */
    private void showLWUITColorActionDialog(final AddressDO ado, final LeftContainer leftCont)
    {
       // Builds a modal dialog offering to accept one MUW, its contiguous run of the same type, or
       // all MUWs of that type. The MUW for ado's key must exist, because its render state is read
       // without a null check. For example, the CHANGED state gives "Accept this change" and
       // "Accept all changes".
       final Dialog dialog = new Dialog("Color Action");
       
       dialog.setLayout(new BorderLayout());
       
       // "item" remains for any render state other than new, changed or removed.
       String itemName = "item";
       int renderState = MUW_RecordManager.getInstance().getMUW(ado.getMUWkey()).getRenderState();
       switch(renderState)
       {
       case ManifestUnitOfWorkDO.DISPLAY_RENDER_STATE_NEW:
          itemName = "addition";
          break;
       case ManifestUnitOfWorkDO.DISPLAY_RENDER_STATE_CHANGED:
          itemName = "change";
          break;
       case ManifestUnitOfWorkDO.DISPLAY_RENDER_STATE_REMOVED:
          itemName = "removal";
          break;
       }

       ButtonGroup bg = new ButtonGroup();
       final MediumRadioButton single = new MediumRadioButton("Accept this " + itemName);
       final MediumRadioButton group = new MediumRadioButton("Accept this group of " + itemName + "s");
       final MediumRadioButton all = new MediumRadioButton("Accept all " + itemName + "s");
       
       // Both lists are taken when the dialog opens. Later manifest changes do not affect what OK
       // applies to.
       final List<Integer> contiguousMUWs = ManifestTable.getContiguousMUWsOfSameType(ado);
       final List<Integer> allMUWs = ManifestTable.getAllMUWsOfSameType(ado);
       
       final Container cont = new Container(new BoxLayout(BoxLayout.Y_AXIS));
       
       bg.add(single);
       cont.addComponent(single);
       // The group option is offered only when the contiguous run and the full set differ in
       // size.
       if(contiguousMUWs.size() != allMUWs.size())
       {
          bg.add(group);
          cont.addComponent(group);
       }
       bg.add(all);
       cont.addComponent(all);
       
       dialog.addComponent(BorderLayout.CENTER, cont);
       
       MediumButton ok = new MediumButton("OK");
       MediumButton cancel = new MediumButton("Cancel");
       
       ok.addActionListener(
             new ActionListener()
             {
                public void actionPerformed(ActionEvent e) 
                {
                   // Applies updateColor to the chosen set of keys. If nothing is selected, the
                   // handler returns and the dialog stays open.
                   if(single.isSelected())
                   {
                         updateColor( ado.getMUWkey());
                   }
                   else if(group.isSelected())
                   {
                      for(Integer muwKey: contiguousMUWs)
                       {
                         updateColor(muwKey);
                       }
                   }
                   else if(all.isSelected())
                   {
                      for(Integer muwKey: allMUWs)
                      {
                        updateColor(muwKey);
                      }
                   }
                   else
                   {
                      return;
                   }
                   
                   // The left container is rebuilt and revalidated after the states change, and
                   // only when one was passed in.
                   if(leftCont != null)
                   {
                      leftCont.build();
                      leftCont.revalidate();
                   }
                   
                   dialog.dispose();
                }
             });
       
       cancel.addActionListener(
             new ActionListener() 
             {
                public void actionPerformed(ActionEvent e) 
                {
                   dialog.dispose();
                }
             });
       
       Container buttonPanel = new Container(new FlowLayout(Component.CENTER));
       buttonPanel.getStyle().setAlignment(Component.CENTER);
       buttonPanel.addComponent(ok);
       buttonPanel.addComponent(cancel);
       
       dialog.addComponent(BorderLayout.SOUTH, buttonPanel);
       
       // Index 0 is the single-item option, the first added to the group, so it is the default
       // choice.
       bg.setSelected(0);
       
       dialog.showPacked(BorderLayout.CENTER, true);
       
    }
   
    /**
     * This method shows a dialog for use in color actions.
     */
   public synchronized void showColorActionDialog(AddressDO ado, LeftContainer leftCont)  
   {
      showLWUITColorActionDialog(ado, leftCont);
   }
   
   public synchronized void showGPSEnableDialog()
   {
      AndroidDialog.showGPSEnableDialogAndroid();
   }
   
   public void setInfoPane(InfoPane infoPane)
   {
      this.m_InfoPane = infoPane;
   }
   
   public InfoPane getInfoPane()
   {
      // Returns null while the info tab is disabled, even if a pane was set.
      if (MainAnchorPoint.getAnchor().getConfigData().getEnabledTabs().isInfoTabEnabled())
         return m_InfoPane;
      else
         return null;
   }
   
   /**
    * The form that holds the tab screen or the full-screen pane. Its commands let the user leave
    * the application.
    */
   private class RMRootForm extends Form implements Buildable 
   {
      private ActionListener m_CommandListener;
      private Command m_LogoffCommand;
      private Command m_ExitCommand;
      private Command m_RedrawCommand;
      
      private RMRootForm() 
      {
         // The form itself does not scroll vertically.
         setScrollableY(false);
         
         m_CommandListener = new ActionListener() 
         {
            public void actionPerformed( ActionEvent ae ) 
            {
               // Logoff and exit take the same action here: both exit the application.
               if(ae.getCommand().equals( m_LogoffCommand ) || ae.getCommand().equals( m_ExitCommand ))
               {
                  RMLogger.getInstance().logInfo( RMRootForm.this, "exiting app from RMRootForm -> exitApplication" );                  
                  MainAnchorPoint.getAnchor().exitApplication();
               }
               else if(ae.getCommand().equals( m_RedrawCommand ))
               {
                  TabScreen.getInstance().resetAllTabs();
                  UIController.getInstance().show();
               }
            }
         };  
         
         m_LogoffCommand = new Command( ButtonText.logoff(), 4);
         m_ExitCommand = new Command( CommandsText.exit() , 3);
         m_RedrawCommand = new Command( "Redraw", 5 );

         // Only one of the two commands is added, chosen by the logoff-only setting.
         if( MainAnchorPoint.getAnchor().getConfigData().isLogoffOnly() )
         {
            addCommand( m_LogoffCommand );
         }
         else
         {
            addCommand( m_ExitCommand );
         }
         addCommandListener( m_CommandListener );
         // Shown as soon as it is constructed, which makes it the displayed form during
         // UIController's construction.
         show();
      }
      
      @Override
      public void build()
      {
         // Delegates to the current display, which must already be set by a show path or by
         // notifyTabChanged.
         m_CurrentDisplay.build();
      }
   }
   
   public DisplayContainer getCurrentDisplay()
   {
      return m_CurrentDisplay;
   }
   
   public enum ScreenEnum 
   {
      ADMIN_SETTINGS, CANNED_MESSAGES, BREAK_TYPE, CONFIG, DEBUG_SETTINGS, DEVICE_SETTINGS, DISCLAIMER, EMERGENCY, FARE_V1, FARE_V2, FARE_V3, GROUP_ARRIVE, HISTORY_DETAILS, HISTORY, 
      LOGIN, MAILBOX, MANIFEST_DETAILS, MANIFEST, MAP, MUW_PROMPTS, NO_SHOW_REASON, OUT_OF_ORDER_REASON, PAYMENT_TYPE, POST_INSPECTION_PROMPTS, PRE_INSPECTION_PROMPTS, PROMPT_TAB_1, 
      PROMPT_TAB_2, PROMPT_TAB_3, DEPARTURE, ROUTE_STATUS, SPLASH, SYS_INFO, TRIP_STATUS;
   }
   
    public DisplayContainer getExistingDisplayContainer(
         Class<? extends DisplayContainer> p_Class) 
    {

       if (m_Screens.contains(p_Class)) {
          for (DisplayContainer d : m_Screens) {
             if (p_Class == d.getClass()) {
                return d;
             }
          }
       }

       return null;
    }

}

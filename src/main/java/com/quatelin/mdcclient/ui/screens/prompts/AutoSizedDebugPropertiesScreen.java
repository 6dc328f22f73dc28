/*
 * Shows a settings screen with one off/on prompt per logging category, and writes the choices back
 * to the anchor's config data as a single long of debug bits. The constructor calls initScreen,
 * which builds the prompt list, lays it out in central containers, sets up the left button panel
 * and fills each answer from the current bits; that order matters because loading needs the list
 * to exist. Save rebuilds the list from the containers and ORs one fixed mask per non-"0" answer
 * into a new value; Cancel and Back leave the stored bits unchanged. Both then return to the
 * config settings screen.
 */
package com.quatelin.mdcclient.ui.screens.prompts;

import com.quatelin.mdcclient.anchor.MainAnchorPoint;
import com.quatelin.mdcclient.arraylist.FareItemArrayList;
import com.quatelin.mdcclient.debug.RMLogger;
import com.quatelin.mdcclient.lib.resources.ButtonText;
import com.quatelin.mdcclient.lib.resources.CommandsText;
import com.quatelin.mdcclient.lib.resources.LabelsText;
import com.quatelin.mdcclient.lib.resources.TitlesText;
import com.quatelin.mdcclient.ui.UIController;
import com.quatelin.mdcclient.ui.components.containers.centralcontainers.AutoSizedCentralContainer;
import com.quatelin.mdcclient.ui.components.containers.prompts.PromptItem;
import com.quatelin.mdcclient.ui.screens.AdminPasswordScreen;
import com.quatelin.mdcclient.ui.screens.HelpScreen;
import com.quatelin.mdcclient.ui.screens.SystemInfoScreen;
import com.sun.lwuit.Command;
import com.sun.lwuit.events.ActionEvent;
import com.sun.lwuit.events.ActionListener;
import com.sun.lwuit.layouts.BorderLayout;

/**
 * Screen for editing debug-logging bits; it listens for its own soft-key commands, while a
 * separate anonymous listener handles the left panel buttons.
 */
public class AutoSizedDebugPropertiesScreen extends AbstractPromptsBaseScreen implements ActionListener
{
   /**
    * Command ids dispatched in actionPerformed; each must be unique, because the switch picks the
    * branch from the id alone.
    */
   private static final int SAVE_ID    = 1;
   private static final int CANCEL_ID  = 2;
   private static final int ADMIN_ID   = 3;
   private static final int HELP_ID    = 4;
   private static final int INFO_ID    = 5;
   private static final int EXIT_ID    = 6;

   /**
    * Static, so every instance shares the same Command objects, and their labels are read once
    * when the class loads.
    */
   private static final Command SAVE_COMMAND      = new Command(CommandsText.save(),   SAVE_ID);
   private static final Command CANCEL_COMMAND    = new Command(CommandsText.cancel(), CANCEL_ID);
   private static final Command ADMIN_COMMAND     = new Command(CommandsText.admin(),  ADMIN_ID);
   private static final Command HELP_COMMAND      = new Command(CommandsText.help(),   HELP_ID);
   private static final Command INFO_COMMAND      = new Command(CommandsText.sys(),    INFO_ID);
   private static final Command EXIT_COMMAND      = new Command(CommandsText.exit(),   EXIT_ID);

   /**
    * Positions inside each *_ORDER pair: element 0 is the item's position in m_Items, and element
    * 1 is the screen number given to its PromptItem.
    */
   private static final int INDEX                    = 0;
   private static final int SCREEN                   = 1;

   /**
    * The first value must match the order in which createItems adds the prompts, because
    * updateAnchor and loadCurrentSettings look items up by that number. For example, 7 must be the
    * eighth prompt added (the UI prompt). Every entry puts its item on screen 0.
    */
   private static final int[] INFO_ORDER             = {0,0};
   private static final int[] WARN_ORDER             = {1,0};
   private static final int[] ERROR_ORDER            = {2,0};
   private static final int[] FLOW_ORDER             = {3,0};
   private static final int[] GPS_ORDER              = {4,0};
   private static final int[] INCOMING_ORDER         = {5,0};
   private static final int[] OUTGOING_ORDER         = {6,0};
   private static final int[] UI_ORDER               = {7,0};
   private static final int[] MUW_TREE_ORDER         = {8,0};
   private static final int[] RAW_GPS_ORDER          = {9,0};
   private static final int[] DEV_ONLY_ORDER         = {10,0};
   private static final int[] ACK_ORDER              = {11,0};
   private static final int[] TARGET_ANALYSIS_ORDER  = {12,0};
   private static final int[] GPS_ANALYSIS_ORDER     = {13,0};
   private static final int[] APC_ORDER              = {14,0};
   private static final int[] PERIPHERALS_ORDER      = {15,0};
   private static final int[] LOCATION_ORDER         = {16,0};
   private static final int[] NMEA_PARSER_ORDER      = {17,0};
   private static final int[] J17_ORDER              = {18,0};
   private static final int[] J17_OUT_ORDER          = {19,0};
   private static final int[] J17_IN_ORDER           = {20,0};
   private static final int[] THREAD_TIMING_ORDER    = {21,0};
   private static final int[] TARGET_DETAIL_ORDER    = {22,0};
   private static final int[] J17_DETAIL_ORDER       = {23,0};
   private static final int[] ADB_ORDER              = {24,0};
   private static final int[] SYSTEM_ORDER           = {25,0};
   private static final int[] NO_BUFFERED_LOG_ORDER  = {26,0};
   private static final int[] MEMORY_ORDER           = {27,0};
   
   /**
    * Stores the anchor before initScreen runs, because loadCurrentSettings reads the config data
    * through it. The central container only exists once initScreen has built it, so it is added
    * after that call.
    */
   public AutoSizedDebugPropertiesScreen(MainAnchorPoint Anchor)
   {
      super();

      m_Anchor       = Anchor;

      initScreen();
      setLayout(new BorderLayout());
      addComponent(BorderLayout.WEST, getLeftPanel());
      addComponent(BorderLayout.CENTER, m_CentralContainer);
   }

   /**
    * Order matters: createCentralPanel creates m_Items and the containers, and setupLeftPanel
    * compares against those containers. loadCurrentSettings then writes into the items, so it must
    * come last. updateScreen also calls this to rebuild the screen.
    */
   public void initScreen()
   {
      setTitle(TitlesText.settings());

      setScrollableY(true);

      addCommands();

      createCentralPanel();
      setupLeftPanel();
      loadCurrentSettings();
   }

   /**
    * Registers this screen as the command listener; updateScreen removes it first so that calling
    * this again does not add a second registration.
    */
   private void addCommands()
   {
      addCommand(EXIT_COMMAND);
      addCommand(INFO_COMMAND);
      addCommand(HELP_COMMAND);
      addCommand(ADMIN_COMMAND);
      addCommand(CANCEL_COMMAND);
      addCommand(SAVE_COMMAND);
      addCommandListener(this);
   }

   /**
    * Ids outside 1 to 6 match no case and are ignored.
    */
   public void actionPerformed(ActionEvent evt)
   {
      switch( evt.getCommand().getId() )
      {
         case SAVE_ID:
         {
            savePressed();

            break;
         }
         case CANCEL_ID:
         {
            cancelPressed();

            break;
         }
         // Each navigation case resets the shared left container before leaving, so the next
         // screen starts from cleared buttons.
         case ADMIN_ID:
         {
            UIController.getInstance().resetLeftContainer();

            // Built with this screen as an argument, and the reference is not kept; the help case,
            // by contrast, passes its new screen to setCurrentScreen.
            new AdminPasswordScreen(m_Anchor, this);

            break;
         }
         case HELP_ID:
         {
            UIController.getInstance().resetLeftContainer();

            UIController.getInstance().setCurrentScreen(new HelpScreen(m_Anchor, this, HelpScreen.SETTINGS_SCREEN));

            break;
         }
         case INFO_ID:
         {
            UIController.getInstance().resetLeftContainer();

            new SystemInfoScreen(m_Anchor, this);

            break;
         }
         case EXIT_ID:
         {
            UIController.getInstance().resetLeftContainer();

            // The reason string is the simple class name plus " Exit Command".
            m_Anchor.exitApplication(this.getClass().getSimpleName() + " Exit Command");

            break;
         }
      }
   }

   /**
    * Rebuilds the left panel buttons: Save is the action button, Cancel is the screen-nav button,
    * and Next/Prev are enabled only when another container lies in that direction. The old panel
    * listener is removed first and the new one is attached at the end, so each button press is
    * handled once.
    */
   public void setupLeftPanel()
   {
      getLeftPanel().resetButtons();

      getLeftPanel().removeActionListener();

      getLeftPanel().setActionButtonText(ButtonText.save());
      getLeftPanel().getActionBtn().setDefaultAttributes();
      getLeftPanel().getExtraBtn().setGreyedOutBtnAttributes();

      // Next is enabled unless the current container is the last in the array. With a single
      // container, the current one is both first and last, so Next and Prev are both greyed out.
      if( m_CentralContainer != m_CentralContainers[m_CentralContainers.length - 1] )
      {
         getLeftPanel().setUpButtonText(ButtonText.next());
         getLeftPanel().getUpBtn().setDefaultAttributes();
      }
      else
      {
         getLeftPanel().getUpBtn().setGreyedOutBtnAttributes();
      }

      if( m_CentralContainer != m_CentralContainers[0] )
      {
         getLeftPanel().setDownButtonText(ButtonText.prev());
         getLeftPanel().getDownBtn().setDefaultAttributes();
      }
      else
      {
         getLeftPanel().getDownBtn().setGreyedOutBtnAttributes();
      }

      getLeftPanel().setScrNavButtonText(ButtonText.cancel());
      getLeftPanel().getScrNavBtn().setDefaultAttributes();
      getLeftPanel().getLastBtn().setGreyedOutBtnAttributes();

      getLeftPanel().revalidate();
      revalidate();

      // Focus starts on Save, so the default key press saves.
      getLeftPanel().getActionBtn().setFocus(true);

      setActionListener();
   }

   /**
    * Matches the event source against each panel button. The extra and last buttons have no
    * branch, so presses on them do nothing.
    */
   private void setActionListener()
   {
      getLeftPanel().setActionListener(new ActionListener()
         {
            public void actionPerformed(ActionEvent actionEvent)
            {
               if( actionEvent.getSource().equals( getLeftPanel().getActionBtn() ) )
               {
                  savePressed();
               }
               else if( actionEvent.getSource().equals( getLeftPanel().getUpBtn() ) )
               {
                  displayNextScreen();
               }
               else if( actionEvent.getSource().equals( getLeftPanel().getDownBtn() ) )
               {
                  displayPreviousScreen();
               }
               else if( actionEvent.getSource().equals( getLeftPanel().getScrNavBtn() ) )
               {
                  cancelPressed();
               }
            }
         }
      );
   }

   /**
    * Must run after createItems fills m_Items: the number of screens the list reports sets the
    * size of the container array, which the superclass method then fills.
    */
   public void createCentralPanel()
   {
      createItems();

      m_Items.conformSizes();

      this.setLastScreen(m_Items.getNumScreens());

      m_CentralContainers = new  AutoSizedCentralContainer[this.getLastScreen()];

      super.createCentralPanel();

      m_CentralContainer.setScrollableY(true);
   }

   /**
    * Each prompt label ends with its bit mask in hex, made by Long.toHexString; for example,
    * 0x00000001000 is shown as "(0x1000)". The option array {off, on} pairs with the "0"/"1"
    * answers that loadCurrentSettings writes and updateAnchor reads.
    */
   private void createItems()
   {
      m_Items  = new FareItemArrayList();

      // The last argument gives the item's screen (all are 0). The add order, not this argument,
      // decides the list position that the *_ORDER first value must match.
      m_Items.addItem(new PromptItem(LabelsText.loggingInfo() + " - (0x" + Long.toHexString(0x00000000002) + ")", 
                                     new String[]{ButtonText.off(), ButtonText.on()}, 6, 32, INFO_ORDER[SCREEN]));

      m_Items.addItem(new PromptItem(LabelsText.loggingWarn() + " - (0x" + Long.toHexString(0x00000000004) + ")", 
                                     new String[]{ButtonText.off(), ButtonText.on()}, 6, 32, WARN_ORDER[SCREEN]));

      m_Items.addItem(new PromptItem(LabelsText.loggingError() + " - (0x" + Long.toHexString(0x00000000008) + ")", 
                                     new String[]{ButtonText.off(), ButtonText.on()}, 6, 32, ERROR_ORDER[SCREEN]));

      m_Items.addItem(new PromptItem(LabelsText.loggingFlow() + " - (0x" + Long.toHexString(0x00000000100) + ")", 
                                     new String[]{ButtonText.off(), ButtonText.on()}, 6, 32, FLOW_ORDER[SCREEN]));

      m_Items.addItem(new PromptItem(LabelsText.loggingGPS() + " - (0x" + Long.toHexString(0x00000000200) + ")", 
                                     new String[]{ButtonText.off(), ButtonText.on()}, 6, 32, GPS_ORDER[SCREEN]));

      m_Items.addItem(new PromptItem(LabelsText.loggingIncoming() + " - (0x" + Long.toHexString(0x00000000400) + ")", 
                                     new String[]{ButtonText.off(), ButtonText.on()}, 6, 32, INCOMING_ORDER[SCREEN]));

      m_Items.addItem(new PromptItem(LabelsText.loggingOutgoing() + " - (0x" + Long.toHexString(0x00000000800) + ")", 
                                     new String[]{ButtonText.off(), ButtonText.on()}, 6, 32, OUTGOING_ORDER[SCREEN]));

      m_Items.addItem(new PromptItem(LabelsText.loggingUI() + " - (0x" + Long.toHexString(0x00000001000) + ")", 
                                     new String[]{ButtonText.off(), ButtonText.on()}, 6, 32, UI_ORDER[SCREEN]));

      m_Items.addItem(new PromptItem(LabelsText.loggingMUWTree() + " - (0x" + Long.toHexString(0x00000002000) + ")", 
                                     new String[]{ButtonText.off(), ButtonText.on()}, 6, 32, MUW_TREE_ORDER[SCREEN]));

      m_Items.addItem(new PromptItem(LabelsText.loggingRAWGPS() + " - (0x" + Long.toHexString(0x00000004000) + ")", 
                                     new String[]{ButtonText.off(), ButtonText.on()}, 6, 32, RAW_GPS_ORDER[SCREEN]));

      m_Items.addItem(new PromptItem(LabelsText.loggingDev() + " - (0x" + Long.toHexString(0x00000008000) + ")", 
                                     new String[]{ButtonText.off(), ButtonText.on()}, 6, 32, DEV_ONLY_ORDER[SCREEN]));

      m_Items.addItem(new PromptItem(LabelsText.loggingACK() + " - (0x" + Long.toHexString(0x00000010000) + ")", 
                                     new String[]{ButtonText.off(), ButtonText.on()}, 6, 32, ACK_ORDER[SCREEN]));

      m_Items.addItem(new PromptItem(LabelsText.loggingTargetAnalysis() + " - (0x" + Long.toHexString(0x00000020000) + ")", 
                                     new String[]{ButtonText.off(), ButtonText.on()}, 6, 32, TARGET_ANALYSIS_ORDER[SCREEN]));

      m_Items.addItem(new PromptItem(LabelsText.loggingGPSAnalysis() + " - (0x" + Long.toHexString(0x00000040000) + ")", 
                                     new String[]{ButtonText.off(), ButtonText.on()}, 6, 32, GPS_ANALYSIS_ORDER[SCREEN]));

      m_Items.addItem(new PromptItem(LabelsText.loggingAPC() + " - (0x" + Long.toHexString(0x00000080000) + ")", 
                                     new String[]{ButtonText.off(), ButtonText.on()}, 6, 32, APC_ORDER[SCREEN]));

      m_Items.addItem(new PromptItem(LabelsText.loggingPeripherals() + " - (0x" + Long.toHexString(0x00000200000) + ")", 
                                     new String[]{ButtonText.off(), ButtonText.on()}, 6, 32, PERIPHERALS_ORDER[SCREEN]));

      m_Items.addItem(new PromptItem(LabelsText.loggingLocation() + " - (0x" + Long.toHexString(0x00000400000) + ")", 
                                     new String[]{ButtonText.off(), ButtonText.on()}, 6, 32, LOCATION_ORDER[SCREEN]));

      m_Items.addItem(new PromptItem(LabelsText.loggingNMEAParser() + " - (0x" + Long.toHexString(0x00000800000) + ")", 
                                     new String[]{ButtonText.off(), ButtonText.on()}, 6, 32, NMEA_PARSER_ORDER[SCREEN]));

      m_Items.addItem(new PromptItem(LabelsText.loggingJ17() + " - (0x" + Long.toHexString(0x00001000000) + ")", 
                                     new String[]{ButtonText.off(), ButtonText.on()}, 6, 32, J17_ORDER[SCREEN]));

      m_Items.addItem(new PromptItem(LabelsText.loggingJ17Out() + " - (0x" + Long.toHexString(0x00002000000) + ")", 
                                     new String[]{ButtonText.off(), ButtonText.on()}, 6, 32, J17_OUT_ORDER[SCREEN]));

      m_Items.addItem(new PromptItem(LabelsText.loggingJ17In() + " - (0x" + Long.toHexString(0x00004000000) + ")", 
                                     new String[]{ButtonText.off(), ButtonText.on()}, 6, 32, J17_IN_ORDER[SCREEN]));

      m_Items.addItem(new PromptItem(LabelsText.loggingThreadTiming() + " - (0x" + Long.toHexString(0x00008000000) + ")", 
                                     new String[]{ButtonText.off(), ButtonText.on()}, 6, 32, THREAD_TIMING_ORDER[SCREEN]));

      m_Items.addItem(new PromptItem(LabelsText.loggingTargetDetail() + " - (0x" + Long.toHexString(0x00010000000) + ")", 
                                     new String[]{ButtonText.off(), ButtonText.on()}, 6, 32, TARGET_DETAIL_ORDER[SCREEN]));

      m_Items.addItem(new PromptItem(LabelsText.loggingJ17Detail() + " - (0x" + Long.toHexString(0x00020000000) + ")", 
                                     new String[]{ButtonText.off(), ButtonText.on()}, 6, 32, J17_DETAIL_ORDER[SCREEN]));

      // From here on, the masks go above 32 bits, so the literals need the L suffix. The earlier
      // literals fit in an int and are widened to long.
      m_Items.addItem(new PromptItem(LabelsText.loggingADB() + " - (0x" + Long.toHexString(0x00100000000L) + ")", 
                                     new String[]{ButtonText.off(), ButtonText.on()}, 6, 32, ADB_ORDER[SCREEN]));
 
      m_Items.addItem(new PromptItem(LabelsText.loggingSystem() + " - (0x" + Long.toHexString(0x00200000000L) + ")", 
                                     new String[]{ButtonText.off(), ButtonText.on()}, 6, 32, SYSTEM_ORDER[SCREEN]));
 
      m_Items.addItem(new PromptItem(LabelsText.loggingNoBufferedLog() + " - (0x" + Long.toHexString(0x00400000000L) + ")", 
                                     new String[]{ButtonText.off(), ButtonText.on()}, 6, 32, NO_BUFFERED_LOG_ORDER[SCREEN]));
 
      m_Items.addItem(new PromptItem(LabelsText.loggingMemory() + " - (0x" + Long.toHexString(0x00800000000L) + ")", 
                                     new String[]{ButtonText.off(), ButtonText.on()}, 6, 32, MEMORY_ORDER[SCREEN]));

      // Sets the screen count to 1 before the list is handed to setContents and later split into
      // containers by createCentralPanel.
      m_Items.setScreenCount(1);

      setContents(m_Items);
   }

   /**
    * Removes all components, commands and the command listener before initScreen adds them again.
    * Without this, commands and the listener would be registered twice. The containers are then
    * added back.
    */
   public void updateScreen()
   {
      this.removeAll();
      this.removeAllCommands();
      removeCommandListener(this);
      super.updateScreen();

      UIController.getInstance().resetLeftContainer();

      initScreen();
      revalidate();

      this.addComponent(BorderLayout.CENTER, m_CentralContainer);
      this.addComponent(BorderLayout.WEST, getLeftPanel());
   }

   /**
    * Returns to the config settings screen without calling updateAnchor, so edits made on this
    * screen are not written.
    */
   private void cancelPressed()
   {
      UIController.getInstance().resetLeftContainer();

      // Logs only when DEBUG_FLAG masked with DEBUG_CAT_UI equals 0x1000, the same bit the UI
      // prompt controls.
      if( (RMLogger.DEBUG_FLAG & RMLogger.DEBUG_CAT_UI) == 0x00000001000L )
      {
         RMLogger.logOutput(this.getClass().getSimpleName(), "Cancel Pressed", RMLogger.DEBUG_CAT_UI);
      }

      UIController.getInstance().displayConfigSettingsScreen();
   }

   /**
    * Collects the current answers from the containers into a fresh list, converts them to bits in
    * updateAnchor, then leaves for the config settings screen.
    */
   private void savePressed()
   {
      UIController.getInstance().resetLeftContainer();

      if( (RMLogger.DEBUG_FLAG & RMLogger.DEBUG_CAT_UI) == 0x00000001000L )
      {
         RMLogger.logOutput(this.getClass().getSimpleName(), "Save Pressed", RMLogger.DEBUG_CAT_UI);
      }

      m_Items = new FareItemArrayList(); // Replace the Items with the new ordering

      // Walks the containers in array order and keeps only the items whose screen number equals
      // the container index. With every item on screen 0, only container 0 contributes. The
      // resulting order decides which bit each answer sets, because updateAnchor reads by fixed
      // position.
      for( int i = 0; i < m_CentralContainers.length; i++ )
      {
         FareItemArrayList Items = (FareItemArrayList)m_CentralContainers[i].getContents();

         for( PromptItem Item: Items )
         {
            if( Item.getScreen() == i )
            {
               m_Items.addItem(Item);
            }
         }
      }

      updateAnchor();

      if( (RMLogger.DEBUG_FLAG & RMLogger.DEBUG_CAT_FLOW) == 0x00000000100L )
      {
         // Prints the device properties in base 16 after the debug bits have been replaced.
         RMLogger.logOutput(this.getClass().getSimpleName(), "New device properties: " + Long.toString(m_Anchor.getConfigData().getDeviceProperties(), 16), RMLogger.DEBUG_CAT_FLOW);
      }

      UIController.getInstance().displayConfigSettingsScreen();
   }

   /**
    * Starts from 0 and ORs one mask per non-"0" answer, then replaces the stored value through
    * setDebugBits. Bits outside these 28 masks therefore come out as 0. For example, INFO and UI
    * on, with all others "0", gives 0x2 | 0x1000 = 0x1002.
    */
   private void updateAnchor()
   {
      long props = 0;

      // Any answer other than "0" turns the matching debug bit on
      if( m_Items.get(INFO_ORDER[0]).getAnswer().getValue().compareTo("0") != 0 )
      {
         // Each lookup uses the first value of an *_ORDER pair, which equals INDEX, as the list
         // position. A list with fewer items than that position cannot supply the answer.
         props |= 0x00000000002L;
      }

      if( m_Items.get(WARN_ORDER[0]).getAnswer().getValue().compareTo("0") != 0 )
      {
         props |= 0x00000000004L;
      }

      if( m_Items.get(ERROR_ORDER[0]).getAnswer().getValue().compareTo("0") != 0 )
      {
         props |= 0x00000000008L;
      }

      if( m_Items.get(FLOW_ORDER[0]).getAnswer().getValue().compareTo("0") != 0 )
      {
         props |= 0x00000000100L;
      }

      if( m_Items.get(GPS_ORDER[0]).getAnswer().getValue().compareTo("0") != 0 )
      {
         props |= 0x00000000200L;
      }

      if( m_Items.get(INCOMING_ORDER[0]).getAnswer().getValue().compareTo("0") != 0 )
      {
         props |= 0x00000000400L;
      }

      if( m_Items.get(OUTGOING_ORDER[0]).getAnswer().getValue().compareTo("0") != 0 )
      {
         props |= 0x00000000800L;
      }

      if( m_Items.get(UI_ORDER[0]).getAnswer().getValue().compareTo("0") != 0 )
      {
         props |= 0x00000001000L;
      }

      if( m_Items.get(MUW_TREE_ORDER[0]).getAnswer().getValue().compareTo("0") != 0 )
      {
         props |= 0x00000002000L;
      }

      if( m_Items.get(RAW_GPS_ORDER[0]).getAnswer().getValue().compareTo("0") != 0 )
      {
         props |= 0x00000004000L;
      }

      if( m_Items.get(DEV_ONLY_ORDER[0]).getAnswer().getValue().compareTo("0") != 0 )
      {
         props |= 0x00000008000L;
      }

      if( m_Items.get(ACK_ORDER[0]).getAnswer().getValue().compareTo("0") != 0 )
      {
         props |= 0x00000010000L;
      }

      if( m_Items.get(TARGET_ANALYSIS_ORDER[0]).getAnswer().getValue().compareTo("0") != 0 )
      {
         props |= 0x00000020000L;
      }

      if( m_Items.get(GPS_ANALYSIS_ORDER[0]).getAnswer().getValue().compareTo("0") != 0 )
      {
         props |= 0x00000040000L;
      }

      if( m_Items.get(APC_ORDER[0]).getAnswer().getValue().compareTo("0") != 0 )
      {
         props |= 0x00000080000L;
      }

      if( m_Items.get(PERIPHERALS_ORDER[0]).getAnswer().getValue().compareTo("0") != 0 )
      {
         props |= 0x00000200000L;
      }

      if( m_Items.get(LOCATION_ORDER[0]).getAnswer().getValue().compareTo("0") != 0 )
      {
         props |= 0x00000400000L;
      }

      if( m_Items.get(NMEA_PARSER_ORDER[0]).getAnswer().getValue().compareTo("0") != 0 )
      {
         props |= 0x00000800000L;
      }

      if( m_Items.get(J17_ORDER[0]).getAnswer().getValue().compareTo("0") != 0 )
      {
         props |= 0x00001000000L;
      }

      if( m_Items.get(J17_OUT_ORDER[0]).getAnswer().getValue().compareTo("0") != 0 )
      {
         props |= 0x00002000000L;
      }

      if( m_Items.get(J17_IN_ORDER[0]).getAnswer().getValue().compareTo("0") != 0 )
      {
         props |= 0x00004000000L;
      }

      if( m_Items.get(THREAD_TIMING_ORDER[0]).getAnswer().getValue().compareTo("0") != 0 )
      {
         props |= 0x00008000000L;
      }

      if( m_Items.get(TARGET_DETAIL_ORDER[0]).getAnswer().getValue().compareTo("0") != 0 )
      {
         props |= 0x00010000000L;
      }

      if( m_Items.get(J17_DETAIL_ORDER[0]).getAnswer().getValue().compareTo("0") != 0 )
      {
         props |= 0x00020000000L;
      }

      // Masks above 32 bits start here and match the labels built in createItems.
      if( m_Items.get(ADB_ORDER[0]).getAnswer().getValue().compareTo("0") != 0 )
      {
         props |= 0x00100000000L;
      }

      if( m_Items.get(SYSTEM_ORDER[0]).getAnswer().getValue().compareTo("0") != 0 )
      {
         props |= 0x00200000000L;
      }

      if( m_Items.get(NO_BUFFERED_LOG_ORDER[0]).getAnswer().getValue().compareTo("0") != 0 )
      {
         props |= 0x00400000000L;
      }

      if( m_Items.get(MEMORY_ORDER[0]).getAnswer().getValue().compareTo("0") != 0 )
      {
         props |= 0x00800000000L;
      }

      m_Anchor.getConfigData().setDebugBits(props);
   }

   /**
    * Inverse of updateAnchor: each item's answer becomes "1" when its mask bit is set in
    * getDebugBits and "0" otherwise. For example, 0x1002 sets INFO and UI to "1" and all others to
    * "0".
    */
   private void loadCurrentSettings()
   {
      if( (RMLogger.DEBUG_FLAG & RMLogger.DEBUG_CAT_FLOW) == 0x00000000100L )
      {
         RMLogger.logOutput(this.getClass().getSimpleName(), "Config Settings : " + Long.toString(m_Anchor.getConfigData().getDeviceProperties(), 16), RMLogger.DEBUG_CAT_FLOW);
      }

      // The masks here must match those in updateAnchor and the labels in createItems; otherwise a
      // bit would load into one prompt and save from another.
      long props = m_Anchor.getConfigData().getDebugBits();

      m_Items.get(INFO_ORDER[0]).getAnswer().setValue(((props & 0x00000000002L) == 0x00000000002L ? "1" : "0"));
      // setDefault is called right after each answer is set, so it sees the loaded value rather
      // than the one from item creation.
      m_Items.get(INFO_ORDER[0]).setDefault();

      m_Items.get(WARN_ORDER[0]).getAnswer().setValue(((props & 0x00000000004L) == 0x00000000004L ? "1" : "0"));
      m_Items.get(WARN_ORDER[0]).setDefault();

      m_Items.get(ERROR_ORDER[0]).getAnswer().setValue(((props & 0x00000000008L) == 0x00000000008L ? "1" : "0"));
      m_Items.get(ERROR_ORDER[0]).setDefault();

      m_Items.get(FLOW_ORDER[0]).getAnswer().setValue(((props & 0x00000000100L) == 0x00000000100L ? "1" : "0"));
      m_Items.get(FLOW_ORDER[0]).setDefault();

      m_Items.get(GPS_ORDER[0]).getAnswer().setValue(((props & 0x00000000200L) == 0x00000000200L ? "1" : "0"));
      m_Items.get(GPS_ORDER[0]).setDefault();

      m_Items.get(INCOMING_ORDER[0]).getAnswer().setValue(((props & 0x00000000400L) == 0x00000000400L ? "1" : "0"));
      m_Items.get(INCOMING_ORDER[0]).setDefault();

      m_Items.get(OUTGOING_ORDER[0]).getAnswer().setValue(((props & 0x00000000800L) == 0x00000000800L ? "1" : "0"));
      m_Items.get(OUTGOING_ORDER[0]).setDefault();

      m_Items.get(UI_ORDER[0]).getAnswer().setValue(((props & 0x00000001000L) == 0x00000001000L ? "1" : "0"));
      m_Items.get(UI_ORDER[0]).setDefault();

      m_Items.get(MUW_TREE_ORDER[0]).getAnswer().setValue(((props & 0x00000002000L) == 0x00000002000L ? "1" : "0"));
      m_Items.get(MUW_TREE_ORDER[0]).setDefault();

      m_Items.get(RAW_GPS_ORDER[0]).getAnswer().setValue(((props & 0x00000004000L) == 0x00000004000L ? "1" : "0"));
      m_Items.get(RAW_GPS_ORDER[0]).setDefault();

      m_Items.get(DEV_ONLY_ORDER[0]).getAnswer().setValue(((props & 0x00000008000L) == 0x00000008000L ? "1" : "0"));
      m_Items.get(DEV_ONLY_ORDER[0]).setDefault();

      m_Items.get(ACK_ORDER[0]).getAnswer().setValue(((props & 0x00000010000L) == 0x00000010000L ? "1" : "0"));
      m_Items.get(ACK_ORDER[0]).setDefault();

      m_Items.get(TARGET_ANALYSIS_ORDER[0]).getAnswer().setValue(((props & 0x00000020000L) == 0x00000020000L ? "1" : "0"));
      m_Items.get(TARGET_ANALYSIS_ORDER[0]).setDefault();

      m_Items.get(GPS_ANALYSIS_ORDER[0]).getAnswer().setValue(((props & 0x00000040000L) == 0x00000040000L ? "1" : "0"));
      m_Items.get(GPS_ANALYSIS_ORDER[0]).setDefault();

      m_Items.get(APC_ORDER[0]).getAnswer().setValue(((props & 0x00000080000L) == 0x00000080000L ? "1" : "0"));
      m_Items.get(APC_ORDER[0]).setDefault();

      m_Items.get(PERIPHERALS_ORDER[0]).getAnswer().setValue(((props & 0x00000200000L) == 0x00000200000L ? "1" : "0"));
      m_Items.get(PERIPHERALS_ORDER[0]).setDefault();

      m_Items.get(LOCATION_ORDER[0]).getAnswer().setValue(((props & 0x00000400000L) == 0x00000400000L ? "1" : "0"));
      m_Items.get(LOCATION_ORDER[0]).setDefault();

      m_Items.get(NMEA_PARSER_ORDER[0]).getAnswer().setValue(((props & 0x00000800000L) == 0x00000800000L ? "1" : "0"));
      m_Items.get(NMEA_PARSER_ORDER[0]).setDefault();

      m_Items.get(J17_ORDER[0]).getAnswer().setValue(((props & 0x00001000000L) == 0x00001000000L ? "1" : "0"));
      m_Items.get(J17_ORDER[0]).setDefault();

      m_Items.get(J17_OUT_ORDER[0]).getAnswer().setValue(((props & 0x00002000000L) == 0x00002000000L ? "1" : "0"));
      m_Items.get(J17_OUT_ORDER[0]).setDefault();

      m_Items.get(J17_IN_ORDER[0]).getAnswer().setValue(((props & 0x00004000000L) == 0x00004000000L ? "1" : "0"));
      m_Items.get(J17_IN_ORDER[0]).setDefault();

      m_Items.get(THREAD_TIMING_ORDER[0]).getAnswer().setValue(((props & 0x00008000000L) == 0x00008000000L ? "1" : "0"));
      m_Items.get(THREAD_TIMING_ORDER[0]).setDefault();

      m_Items.get(TARGET_DETAIL_ORDER[0]).getAnswer().setValue(((props & 0x00010000000L) == 0x00010000000L ? "1" : "0"));
      m_Items.get(TARGET_DETAIL_ORDER[0]).setDefault();

      m_Items.get(J17_DETAIL_ORDER[0]).getAnswer().setValue(((props & 0x00020000000L) == 0x00020000000L ? "1" : "0"));
      m_Items.get(J17_DETAIL_ORDER[0]).setDefault();

      m_Items.get(ADB_ORDER[0]).getAnswer().setValue(((props & 0x00100000000L) == 0x00100000000L ? "1" : "0"));
      m_Items.get(ADB_ORDER[0]).setDefault();

      m_Items.get(SYSTEM_ORDER[0]).getAnswer().setValue(((props & 0x00200000000L) == 0x00200000000L ? "1" : "0"));
      m_Items.get(SYSTEM_ORDER[0]).setDefault();

      m_Items.get(NO_BUFFERED_LOG_ORDER[0]).getAnswer().setValue(((props & 0x00400000000L) == 0x00400000000L ? "1" : "0"));
      m_Items.get(NO_BUFFERED_LOG_ORDER[0]).setDefault();

      m_Items.get(MEMORY_ORDER[0]).getAnswer().setValue(((props & 0x00800000000L) == 0x00800000000L ? "1" : "0"));
      m_Items.get(MEMORY_ORDER[0]).setDefault();
   }

   /**
    * Back behaves like Cancel: it discards edits and returns to the config settings screen.
    */
   public void backPressed()
   {
      cancelPressed();
   }

   /**
    * Clears the anchor reference, style, components and commands, and detaches this screen as
    * command listener so its commands no longer reach actionPerformed.
    */
   public void preDispose()
   {
      m_Anchor = null;

      this.setUnselectedStyle(null);
      this.removeAll();
      this.removeAllCommands();

      removeCommandListener(this);
   }
}

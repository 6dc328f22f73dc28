/*
 * Shows the application name, platform, app version and code version as a scrollable list of
 * labels, with help and back commands. The constructor stores the anchor and parent and calls
 * initScreen. initScreen adds both commands, resets and configures the shared left panel, fills
 * the central panel, lays both out with BorderLayout and shows the screen. Back from the command,
 * the left navigation button or the hardware key goes through backPressed to the parent screen.
 * Help opens a HelpScreen for this screen.
 */
package com.quatelin.mdcclient.ui.screens;

import com.quatelin.mdcclient.anchor.MainAnchorPoint;
import com.quatelin.mdcclient.debug.RMLogger;
import com.quatelin.mdcclient.lib.resources.ButtonText;
import com.quatelin.mdcclient.lib.resources.CommandsText;
import com.quatelin.mdcclient.lib.resources.LabelsText;
import com.quatelin.mdcclient.lib.utils.UsefulTools;
import com.quatelin.mdcclient.permanentstorage.ConfigData;
import com.quatelin.mdcclient.ui.UIController;
import com.quatelin.mdcclient.ui.components.containers.LeftContainer;
import com.quatelin.mdcclient.ui.components.labels.MediumFontLabel;
import com.sun.lwuit.Command;
import com.sun.lwuit.Container;
import com.sun.lwuit.events.ActionEvent;
import com.sun.lwuit.events.ActionListener;
import com.sun.lwuit.layouts.BorderLayout;
import com.sun.lwuit.layouts.BoxLayout;

/**
 * 
 * Displays the system information for the mobile application
 *
 */
public class SystemInfoScreen extends BaseScreen implements ActionListener
{
	private MainAnchorPoint  m_AnchorPt;
	private Container 		 m_CentralPanel;
	/**
	 * Screen that backPressed returns to.
	 */
	private BaseScreen 		 m_ParentScrn;
	private Command          m_HelpCommand;
	private Command          m_backCmd;
	
	public SystemInfoScreen(MainAnchorPoint anchor, BaseScreen parent)
	{
		m_AnchorPt	 = anchor;
		m_ParentScrn = parent;
		initScreen();
	}

	/* (non-Javadoc)
	 * @see com.sun.lwuit.events.ActionListener#actionPerformed(com.sun.lwuit.events.ActionEvent)
	 */
	public void actionPerformed(ActionEvent event)
	{
		// Commands are matched with equals against the two stored commands; any other command is
		// ignored.
		if(event.getCommand().equals(m_backCmd))
		{
			backPressed();
		}
		else if (event.getCommand().equals(m_HelpCommand))
		{
			// Opens the help screen for this screen's topic, passing this screen as its parent.
			UIController.getInstance().setCurrentScreen(new HelpScreen(m_AnchorPt, this, HelpScreen.SYSTEM_INFO_SCREEN));
		}
	}

	/* (non-Javadoc)
	 * @see com.quatelin.mdcclient.ui.screens.BaseScreen#backPressed()
	 */
	public void backPressed()
	{
		UIController.getInstance().resetLeftContainer();
		if ((RMLogger.DEBUG_FLAG & RMLogger.DEBUG_CAT_UI) == 4096L)
		{
			RMLogger.logOutput(getClass().getSimpleName(), "Back command pressed", RMLogger.DEBUG_CAT_UI);
		}

		// When the parent casts to BaseScreen, it becomes the current screen and is refreshed with
		// updateScreen; otherwise show is called on it directly.
		BaseScreen baseParent = UsefulTools.as(BaseScreen.class,m_ParentScrn);
		if (baseParent != null)
		{
			UIController.getInstance().setCurrentScreen(baseParent);
			baseParent.updateScreen();
		}
		else
		{
			m_ParentScrn.show();
		}
	}
	
    @Override
    public void keyPressed(int keycode)
    {
    	// The base class handles every key first, and only then does the back key also run
    	// backPressed.
    	super.keyPressed(keycode);
    	switch(keycode)
    	{
	    	// Hardware back key
	    	case 27:
	    		backPressed();
	    	break;
	    	default:
	    	break;
    	}
    }

	/* (non-Javadoc)
	 * @see com.quatelin.mdcclient.ui.screens.BaseScreen#initScreen()
	 */
	@Override
	public void initScreen()
	{
		setTitle("System Info");
		
		// The assignment inside the call stores each command in its field, which actionPerformed
		// and the left navigation button later compare against.
		this.addCommand(m_HelpCommand = new Command(CommandsText.help(), 2));
		this.addCommand(m_backCmd     = new Command(CommandsText.back(), 1));
		this.addCommandListener(this);

		m_CentralPanel = new Container();
		m_CentralPanel.setLayout(new BoxLayout(BoxLayout.Y_AXIS));
		
		// The shared left container is reset first, then setupLeftPanel sets every button for this
		// screen.
		UIController.getInstance().resetLeftContainer();
		setupLeftPanel();
		createCentralPanel();
		
		// The central panel fills the middle and the left panel sits on the west edge; revalidate
		// lays them out before show.
		setLayout(new BorderLayout());
		addComponent(BorderLayout.CENTER, m_CentralPanel);
		addComponent(BorderLayout.WEST, getLeftPanel());		
		revalidate();
		show();
	}

	/* (non-Javadoc)
	 * @see com.quatelin.mdcclient.ui.screens.BaseScreen#setupLeftPanel()
	 */
	@Override
	public void setupLeftPanel()
	{
        LeftContainer lc = getLeftPanel();
        lc.resetButtons();
        // Earlier listeners are removed first. Only the navigation button gets this screen as a
        // listener, and it carries the back command, so a tap reaches actionPerformed and then
        // backPressed.
        lc.removeActionListener();
        
        lc.getActionBtn().setGreyedOutBtnAttributes();
        lc.getExtraBtn().setGreyedOutBtnAttributes();
        lc.getUpBtn().setGreyedOutBtnAttributes();
        lc.getDownBtn().setGreyedOutBtnAttributes();
        
        lc.setScrNavButtonText(ButtonText.back());
        lc.getScrNavBtn().setDefaultAttributes();
        lc.getScrNavBtn().setCommand(m_backCmd);
        lc.getScrNavBtn().addActionListener(this);
        lc.getLastBtn().setGreyedOutBtnAttributes();
        lc.conformButtonTextSize();
        lc.revalidate();
	}

	/* (non-Javadoc)
	 * @see com.quatelin.mdcclient.ui.screens.BaseScreen#setupTopPanel()
	 */
	@Override
	public void setupTopPanel()
	{

	}

	/* (non-Javadoc)
	 * @see com.quatelin.mdcclient.ui.screens.BaseScreen#createCentralPanel()
	 */
	@Override
	public void createCentralPanel()
	{
		 // The panel scrolls vertically, and each line fills a label format string with a fixed
		 // name, the platform, or a version value.
		 m_CentralPanel.setLayout(new BoxLayout(BoxLayout.Y_AXIS));
		 m_CentralPanel.setScrollableY(true);
		 m_CentralPanel.addComponent(new MediumFontLabel(String.format(LabelsText.application(), "RMMobile"), LEFT));
		 m_CentralPanel.addComponent(new MediumFontLabel(String.format(LabelsText.platform(), "Android"), LEFT));
		 m_CentralPanel.addComponent(new MediumFontLabel(String.format(LabelsText.appVer(), ConfigData.getAppVersionNum()), LEFT));
		 m_CentralPanel.addComponent(new MediumFontLabel(String.format(LabelsText.codeVer(), ConfigData.APPLICATION_CODEVERSION), LEFT));
	}

	/* (non-Javadoc)
	 * @see com.quatelin.mdcclient.ui.screens.BaseScreen#updateScreen()
	 */
	@Override
	public void updateScreen()
	{
		// A refresh reruns initScreen in full, which builds a new central panel and adds the
		// commands and listener again.
		initScreen();
	}

	/* (non-Javadoc)
	 * @see com.quatelin.mdcclient.ui.screens.BaseScreen#preDispose()
	 */
	@Override
	public void preDispose()
	{
		// Clears the anchor and panel references, then removes all components, commands and this
		// listener; after this, initScreen and the help command would work with null fields.
		m_AnchorPt = null;
        m_CentralPanel = null;
        m_leftPanel = null;
		this.setUnselectedStyle(null);
		
		//Remove everything from the mobile screen
		this.removeAll();
        this.removeAllCommands();
        this.removeCommandListener(this);	
	}
}

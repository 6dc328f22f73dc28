/*
 * Shows a full-screen loading image as soon as it is constructed and offers a single exit command.
 * The constructor registers the exit command with itself as the listener, loads the image as the
 * background and calls show. If the image cannot be read, the IOException is printed and show is
 * skipped. Every BaseScreen hook is left empty.
 */
package com.quatelin.mdcclient.ui.screens;

import com.quatelin.mdcclient.anchor.MainAnchorPoint;
import com.quatelin.mdcclient.debug.RMLogger;
import com.quatelin.mdcclient.lib.resources.CommandsText;
import com.quatelin.mdcclient.ui.UIController;
import com.sun.lwuit.Command;
import com.sun.lwuit.Image;
import com.sun.lwuit.events.ActionEvent;
import com.sun.lwuit.events.ActionListener;

import java.io.IOException;

/**
 * 
 * Displays a loading screen when application is first launched
 *
 */
public class SplashScreen extends BaseScreen implements ActionListener
{
	private MainAnchorPoint m_AnchorPt;
	private Command m_ExitCmd;
	
	public SplashScreen(MainAnchorPoint anchor)
	{
		m_AnchorPt = anchor;
		
        m_ExitCmd = new Command(CommandsText.exit(), 3);
		addCommand(m_ExitCmd);
		addCommandListener(this);
		
		//Display loading screen
		Image bgImage;
		try
		{
			bgImage = Image.createImage("/RMMobile_Loading.png");
			getStyle().setBgImage(bgImage);
			
			if((RMLogger.DEBUG_FLAG & RMLogger.DEBUG_CAT_FLOW) == 256L)
			{
				RMLogger.logOutput(getClass().getSimpleName(), "Displaying RMMobile Loading screen...", RMLogger.DEBUG_CAT_FLOW);
			}
			
			// show sits inside the try, so the screen only appears once the image has loaded.
			show();
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}
		
		// Heap use is logged whether or not the image loaded.
		m_AnchorPt.logHeap(getClass());
	}	

	/* (non-Javadoc)
	 * @see com.sun.lwuit.events.ActionListener#actionPerformed(com.sun.lwuit.events.ActionEvent)
	 */
	public void actionPerformed(ActionEvent event)
	{
		// The left container is reset for every command, before checking which one fired. Only the
		// exit command then ends the application, with a reason naming this class.
		UIController.getInstance().resetLeftContainer();
		
		if (event.getCommand().equals(m_ExitCmd))
		{
			m_AnchorPt.exitApplication(getClass().getSimpleName()+ " Exit Command");
		}
	}

	/* (non-Javadoc)
	 * @see com.quatelin.mdcclient.ui.screens.BaseScreen#initScreen()
	 */
	@Override
	public void initScreen() 
	{
		
	}
	
	/* (non-Javadoc)
	 * @see com.quatelin.mdcclient.ui.screens.BaseScreen#setupLeftPanel()
	 */
	@Override
	public void setupLeftPanel() 
	{
		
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
		
	}

	/* (non-Javadoc)
	 * @see com.quatelin.mdcclient.ui.screens.BaseScreen#updateScreen()
	 */
	@Override
	public void updateScreen() 
	{
		
	}

	/* (non-Javadoc)
	 * @see com.quatelin.mdcclient.ui.screens.BaseScreen#backPressed()
	 */
	@Override
	public void backPressed() 
	{
		
	}

	/* (non-Javadoc)
	 * @see com.quatelin.mdcclient.ui.screens.BaseScreen#preDispose()
	 */
	@Override
	public void preDispose() 
	{
		
	}
}

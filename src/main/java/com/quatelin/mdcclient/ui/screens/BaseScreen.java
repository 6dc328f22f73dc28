/*
 * Base for full-screen forms: it derives every panel size from the screen dimensions that
 * UIController reports and turns back-key presses into backPressed calls. The static getters build
 * on each other. Left width and top and bottom heights come from the screen size, the central
 * panel from those, and the detail, manifest and stop panels from the central panel. Subclasses
 * implement the setup and back hooks, and show fetches the left panel lazily from UIController.
 */
package com.quatelin.mdcclient.ui.screens;

import com.quatelin.mdcclient.ui.UIController;
import com.quatelin.mdcclient.ui.components.containers.LeftContainer;
import com.sun.lwuit.Form;

public abstract class BaseScreen extends Form{

//constants
	public final static int ANDROID_BACK_KEY_CODE = 23452;  
	public static int FONT_CENTRAL_PANEL = 34;
	public static int FONT_LEFT_PANEL = 24;
	public static int FONT_TOP_PANEL = 20;
	public static int FONT_DIALOG = 20;
	public static int PANEL_MARGIN_SIZE = 0;
	public static int CENTRAL_PANEL_SCROLL_MARGIN = 30;

//variables

	protected LeftContainer m_leftPanel;

//accessors

public static int getScreenWidth()
{
	return UIController.getInstance().getScreenWidth();
}

public static int getScreenHeight()
{
	return UIController.getInstance().getScreenHeight();
}

	
public static int getLeftContainerWidth()
{
	// Integer division, so a width of 800 gives 114.
	return BaseScreen.getScreenWidth() / 7;
}

public static int getTopPanelHeight()
{
	// For example, a height of 480 gives 16 here and 32 for the bottom panel below.
	return BaseScreen.getScreenHeight()/(30);
}

public static int getBottomPanelHeight()
{
	return BaseScreen.getScreenHeight()/(15);
}

public static int getCentralPanelHeight()
{
	int height = -1;
	// 1 and 2 are the two smallest screen sizes
	switch(UIController.getInstance().getScreenSize())
	{
		// Smaller sizes subtract extra multiples of the top panel plus a small correction; with
		// height 480, size 1 gives 480-80+2-32=370, size 2 gives 480-64+3-32=387, and any other
		// size gives 480-16-32=432.
		case 1:
		{
			height = BaseScreen.getScreenHeight()
			- (getTopPanelHeight() * 5)+2
			- getBottomPanelHeight(); 
			break;
		} 
		case 2:
		{
			height = BaseScreen.getScreenHeight()
			- (getTopPanelHeight() * 4)+3
			- getBottomPanelHeight();
			break;
		}
		default:
		{
			height = BaseScreen.getScreenHeight()
			- getTopPanelHeight()
			- getBottomPanelHeight();
		}
	}
	
	return height;
}

	public static int getCentralPanelWidth()
	{
		// With width 800 and a zero margin, this gives 800-114+0=686.
		return getScreenWidth() - getLeftContainerWidth() + PANEL_MARGIN_SIZE;
	}

	public static int getMUWDetailPanelWidth()
	{
		 return getCentralPanelWidth();
	}
	
	public static int getMUWDetailPanelHeigth()
	{
		// A quarter of the central height, for example 432/4=108.
		return getCentralPanelHeight()/4;
	}

	public static int getManifestTabelPanelWidth()
	{
		return getCentralPanelWidth();
	}

	public static int getManifestTabelPanelHeigth()
	{
		// Central height minus the detail panel and the bottom panel, for example 432-108-32=292.
		return getCentralPanelHeight()- getMUWDetailPanelHeigth() - getBottomPanelHeight();
	}
	
	public static int getStopDetailRightPanelWidth()
	{
		// For example, 686/7=98.
		return getCentralPanelWidth()/7;
	}

	public static int getStopDetailRightPanelHeight()
	{
		return getCentralPanelHeight();
	}

	public static int getStopDetailCentralPanelWidth()
	{
		// For example, 686-0-98=588.
		return getCentralPanelWidth() - PANEL_MARGIN_SIZE - getStopDetailRightPanelWidth();
	}
	
	public static int getStopDetailCentralPanelHeight()
	{
		return getCentralPanelHeight();
	}

	public void initLeftPanel()
	{
		// Blanks the text of all six buttons on the container that UIController returns.
		m_leftPanel = UIController.getInstance().getLeftContainer(); 
		m_leftPanel.setActionButtonText("");
		m_leftPanel.setExtraButtonText("");
		m_leftPanel.setUpButtonText("");
		m_leftPanel.setDownButtonText("");
		m_leftPanel.setScrNavButtonText("");
		m_leftPanel.setLastButtonText("");
	}
	
	public LeftContainer getLeftPanel()
	{
		// Initialised only once per screen, so later calls, including those from show, keep any
		// button texts set after that.
		if(m_leftPanel == null)
		{
			initLeftPanel();
		}
		
		return m_leftPanel;
	}

	public static int getActionColWidth()
	{
		// For example, 686/14=49.
		return BaseScreen.getCentralPanelWidth()/14;
	}


//abstract methods
	public abstract void initScreen();

	public abstract void createCentralPanel();

	public abstract void preDispose();

	public abstract void updateScreen();
	
	public abstract void setupLeftPanel();
	
	public abstract void setupTopPanel();

//inherited methods
	public void show()
	{
		super.show();
		// The left panel is fetched after the form is shown, and on the first show this also
		// blanks its button texts.
		this.getLeftPanel();
	}
	
	public void keyPressed(int keycode)
	{
		// The superclass handles the key first, and the back handling runs after it.
		super.keyPressed(keycode);
		
		switch(keycode)
		{
			// Both the negated ANDROID_BACK_KEY_CODE and code 27 call backPressed; other codes get
			// only the default handling.
			case -BaseScreen.ANDROID_BACK_KEY_CODE:
			{
				backPressed();
				break;
			}
			case 27:
			{
				backPressed();
				break;
			}
			
		}
	
	}
	
	public abstract void backPressed();
	
}

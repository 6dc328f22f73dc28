package com.quatelin.mdcclient.ui.screens;

import com.quatelin.mdcclient.ui.components.labels.MediumFontLabel;
import com.sun.lwuit.Dialog;
import com.sun.lwuit.Form;
import com.sun.lwuit.Image;
import com.sun.lwuit.Label;
import com.sun.lwuit.events.ActionListener;
import com.sun.lwuit.layouts.BorderLayout;

import java.io.IOException;

/**
 * Form showing one text label. On leaving, it moves to the next form, possibly behind a dialog, or
 * else back to the parent.
 */
public class AbstractInfoScreen extends Form{

//static variables
	private static Form m_currentScreen = null;
//instance variables
	private Form m_parentScreen;
	private Label m_textLbl; 
	private Image m_image;
	private ActionListener m_actionListener;
	private Form m_nextScreen;
	private Dialog m_nextAlert;

//constructors
	public AbstractInfoScreen(Form parentScr, Form nextScr)
	{
		super();
		this.setLayout(new BorderLayout());
		m_parentScreen = parentScr;
		m_nextScreen = nextScr;
	
		m_textLbl = new MediumFontLabel("");		
		// paint() calls show(), so the form is displayed before any subclass constructor body
		// runs.
		this.paint();		
	}

//accessors
	/**
	 * @param text the text to set
	 */
	public void setText(String text) {
		m_textLbl.setText(text);
		this.revalidate();
	}
	
	/**
	 * @return the text
	 */
	public String getText() {
		return m_textLbl.getText();
	}

	/**
	 * @return the image
	 */
	public Image getImage() {
		return m_image;
	}

	/**
	 * @param image the image to set
	 */
	public void setImage(Image image) {
		m_image = image;
		this.revalidate();
	}

	/**
	 * @return the actionListener
	 */
	protected final ActionListener getActionListener() {
		return m_actionListener;
	}


	/**
	 * @param actionListener the actionListener to set
	 */
	public void setActionListener(ActionListener actionListener) {
		// Each call adds another command listener, and earlier ones stay registered.
		super.addCommandListener(actionListener);
		m_actionListener = actionListener;
	}
	
	public void setNextDisplayable(
			Form nextScreen)
	{
		m_nextScreen = nextScreen;

	}

	public void setNextDisplayable(Dialog nextAlert, Form nextDisplayable)
		throws IllegalArgumentException
		{
			// switchToDisplayable ignores the dialog when the form is null, so a dialog needs a
			// form.
			if((nextAlert != null) && (nextDisplayable == null))
				{
					throw new IllegalArgumentException(
							"A nextDisplayable parameter cannot be null if the nextAlert parameter is not null.");				
				}
			
			// Dialog extends Form in LWUIT, so a dialog could otherwise be passed here.
			if(nextDisplayable instanceof Dialog)
			{
				throw new IllegalArgumentException("nextDisplayable paremter cannot be Alert.");
			}
			
			m_nextAlert = nextAlert;
			m_nextScreen = nextDisplayable;
		}

//instance methods
	private void paint()
	{
		if(m_image == null)
		{
			try{
				// If loading fails, m_image stays null and the text label is still added and
				// shown.
				m_image = Image.createImage("/RMLogo.png");
			}
			catch(IOException e)
			{
				e.printStackTrace();
			}
		}

		this.addComponent(BorderLayout.CENTER, m_textLbl);
		
		this.show();
	}
	
	protected Form getNextDisplayable()
	{
		return m_nextScreen;
	}

	protected Dialog getNextAlert()
	{
		return m_nextAlert;
	}
	
	protected void switchToNextDisplayable()
	{
		if(m_nextScreen != null)
		{
			// With a dialog set, the dialog is shown, and dismissed, before the next form.
			switchToDisplayable(m_nextAlert, m_nextScreen);
		}

		else if(m_parentScreen != null)
		{
			m_parentScreen.show();
		}
	}
	
	protected static void switchToDisplayable(Dialog alert, Form displayable)
		throws IllegalArgumentException
	{
		if(displayable != null)
		{
			if(alert != null)
			{
				// Shown modal, so the alert stays until it is dismissed and the form is shown after
				// it.
				alert.show();
				displayable.show();			
			}
			else
			{
				// Only this branch records the current screen; a form reached with a dialog is not
				// recorded.
				m_currentScreen = displayable;
				displayable.show();
			}
		}
	}

	protected void showNotify()
	{
		// The last form recorded by switchToDisplayable becomes the parent, and the constructor's
		// parent is kept until a form other than this one is recorded.
		if((m_currentScreen != null) && (m_currentScreen != this))
			m_parentScreen = m_currentScreen;
		super.showNotify();
	}
}

package com.quatelin.mdcclient.ui.components.dialogs;

import com.quatelin.mdcclient.ui.components.buttons.MediumButton;
import com.quatelin.mdcclient.ui.components.labels.MediumLabel;
import com.quatelin.mdcclient.ui.components.textareas.RMTextArea;
import com.sun.lwuit.Button;
import com.sun.lwuit.Container;
import com.sun.lwuit.Dialog;
import com.sun.lwuit.Font;
import com.sun.lwuit.events.ActionEvent;
import com.sun.lwuit.events.ActionListener;
import com.sun.lwuit.layouts.BorderLayout;
import com.sun.lwuit.layouts.BoxLayout;
import com.sun.lwuit.layouts.FlowLayout;
import com.sun.lwuit.plaf.Border;

/**
 * 
 * 
 * BasicLWUITDialog is a dialog that can be used as the boilerplate for more complex customized dialogs
 * in LWUIT.  This dialog will include a title label for the top of the dialog, and have anchored 
 * buttons at the bottom of the dialog.  The buttons are defaulted to "OK" and "Cancel", and have the default
 * behavior set to closing of the dialog.  The body of the dialog can then be overridden as needed.  
 *
 */
public class BasicLWUITDialog extends Dialog
{  
	public static final int TITLE_TEXT_SIZE = 48;
	
	//OK and Cancel listener
	protected final ActionListener m_DefaultActionListener = new ActionListener()
	{
		public void actionPerformed(final ActionEvent ae)
		{
			dispose();
		}
	};
	
	//
	// Members
	//
	
	protected Container m_Body;
	
	protected final MediumLabel m_Title;
	protected final Container m_Footer;
	protected final MediumButton m_OKButton;
	protected final MediumButton m_CancelButton;
	
	public BasicLWUITDialog( String title, boolean hasCancelButton){
		super();
		this.setLayout(new BorderLayout());
		m_Body = new Container();
		m_Body.setLayout(new BoxLayout(BoxLayout.Y_AXIS));
		m_Title = new MediumLabel(title);
		m_Footer = new Container(new FlowLayout(Container.CENTER));
		m_Footer.getStyle().setAlignment(CENTER);
		m_OKButton = new MediumButton("OK");
		m_CancelButton = new MediumButton("Cancel");
		m_OKButton.addActionListener(m_DefaultActionListener);
		m_CancelButton.addActionListener(m_DefaultActionListener);
		m_Footer.addComponent(m_OKButton);
		if(hasCancelButton){
			m_Footer.addComponent(m_CancelButton);
		}
		addComponent(BorderLayout.NORTH, m_Title);
		addComponent(BorderLayout.CENTER, m_Body);
		addComponent(BorderLayout.SOUTH, m_Footer);
	}
	
	public BasicLWUITDialog( String title, boolean hasCancelButton, String message){
		this(title,hasCancelButton);
		
	    final RMTextArea messageTextArea = new RMTextArea(message);
	    messageTextArea.setEditable(false);
	    messageTextArea.setFocusable(false);
	    messageTextArea.getStyle().setBorder(Border.createEmpty());
	    
	    Font font = Font.createSystemFontScaled(Font.FACE_SYSTEM, 
				Font.STYLE_PLAIN,
				Font.SIZE_SMALL);
	    
	    messageTextArea.getStyle().setFont(font, false);
	    messageTextArea.getStyle().setAlignment(CENTER);
	    m_Body.addComponent(messageTextArea);

	}
	
	public BasicLWUITDialog( String title, boolean hasCancelButton, Container body){
		this(title, hasCancelButton);
		if (body != null){
			removeComponent(m_Body);
			m_Body = body;
			addComponent(BorderLayout.CENTER,m_Body);
			
		}
		else{
			removeComponent(m_Body);
			m_Body = new Container(new BoxLayout(BoxLayout.Y_AXIS));
			addComponent(BorderLayout.CENTER,m_Body);
		}
	}
	public void setOKActionListener(final ActionListener ok)
	{
		m_OKButton.removeActionListener(m_DefaultActionListener);
		m_OKButton.addActionListener(ok);
		
	}
	public final Button getOKButton()
	{
		return m_OKButton;
	}
	
	public final Button getCancelButton()
	{
		return m_CancelButton;
	}
	
}

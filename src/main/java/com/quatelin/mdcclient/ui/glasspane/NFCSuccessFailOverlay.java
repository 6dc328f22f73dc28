package com.quatelin.mdcclient.ui.glasspane;

import com.quatelin.mdcclient.ui.UIController;
import com.sun.lwuit.Component;
import com.sun.lwuit.Dialog;
import com.sun.lwuit.Form;
import com.sun.lwuit.Graphics;
import com.sun.lwuit.Painter;
import com.sun.lwuit.geom.Rectangle;

import java.util.Timer;
import java.util.TimerTask;

/**
 * Provides a nice overlay for the UI devices, as far as the NFC payment mechanism goes.
 */

public class NFCSuccessFailOverlay extends Dialog
{
	private static NFCSuccessFailOverlay m_Instance = null;
		
	private boolean m_isScanSuccess = false;
	
	private final Timer m_Timer = new Timer();
		
	/**
	 * The flag is read at paint time, so the icon matches the last show call. It is drawn at the
	 * glass pane's top-left corner.
	 */
	private Painter m_ScanOverlay = new Painter()
		{
			public void paint(Graphics g, Rectangle rect)
			{
				if(m_isScanSuccess)
				{
					g.drawImage(UIController.getInstance().getNFCSuccessIcon(), 0, 0);	
				}
				else
				{	
					g.drawImage(UIController.getInstance().getNFCFailIcon(), 0, 0);	
				}
			}
		};
		
		
	private NFCSuccessFailOverlay()
	{
		
	}
	
	public static NFCSuccessFailOverlay getInstance()
	{
		if(m_Instance == null)
			m_Instance = new NFCSuccessFailOverlay();
	
		return m_Instance;
	}
	
	/**
	 * Sets the overlay as glass pane of the component's form, or of the root form if the component
	 * has none.  A timer task removes it from that form again after two seconds.
	 */
	public void showSuccessOverlay(Component _whichOne)
	{
		m_isScanSuccess = true;
		
		Form temp = _whichOne.getComponentForm();
		
		if(temp == null)
			temp = UIController.getInstance().getRootForm();
		
		if(temp != null)
		{
			// Avoids setting the glass pane again when this painter is already installed on the
			// form.
			if(temp.getGlassPane() != m_ScanOverlay)
				temp.setGlassPane(m_ScanOverlay);
		}
		
		// The timer task clears the glass pane of the form the overlay was set on.
		m_Timer.schedule(new RemoveOverlayTask(temp), 2000);
		
	}
	
	public void showFailureOverlay(Component _whichOne)
	{
		m_isScanSuccess = false;
		
		Form temp = _whichOne.getComponentForm();
		
		if(temp == null)
			temp = UIController.getInstance().getRootForm();
		
		if(temp != null)
		{
			if(temp.getGlassPane() != m_ScanOverlay)
				temp.setGlassPane(m_ScanOverlay);
		}
		
		m_Timer.schedule(new RemoveOverlayTask(temp), 2000);
		
	}
	
	private void hideOverlay()
	{
		Form temp = UIController.getInstance().getRootForm();
		
		if(temp != null)
			temp.setGlassPane(null);
	}
	
	/**
	 * Uses the same form lookup as the show methods, so it clears the pane they set.
	 */
	public void hideOverlay(Component _whichOne)
	{
		Form temp = _whichOne.getComponentForm();
		
		if(temp == null)
			temp = UIController.getInstance().getRootForm();
		
		if(temp != null)
			temp.setGlassPane(null);
	}

	
	public class RemoveOverlayTask extends TimerTask
	{
		private Form m_Form = null;
		
		public RemoveOverlayTask()
		{
			
		}
		
		public RemoveOverlayTask(Form _form)
		{
			m_Form = _form;
		}
		
		public void run()
		{
			if(m_Form != null)
				m_Form.setGlassPane(null);
			else
				hideOverlay();
		}
	}
}

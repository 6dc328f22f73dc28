package com.quatelin.mdcclient.ui.glasspane;

import com.quatelin.mdcclient.ui.UIController;
import com.quatelin.mdcclient.ui.components.labels.MediumLabel;
import com.quatelin.mdcclient.ui.components.textareas.RMTextArea;
import com.sun.lwuit.Component;
import com.sun.lwuit.Dialog;
import com.sun.lwuit.Label;
import com.sun.lwuit.layouts.BorderLayout;
import com.sun.lwuit.layouts.BoxLayout;

import java.util.Timer;
import java.util.TimerTask;

/**
 * Provides a nice overlay for the UI devices, as far as the NFC payment mechanism goes.
 */

public class NFCOverlay
{
	/**
	 * Created lazily on the first getInstance call. The single dialog below is reused by every
	 * show call.
	 */
	private static NFCOverlay m_Instance = null;

	private Dialog m_ScanOverlay = new Dialog();

	private Timer m_Timer = new Timer();

	private TimerTask m_RemoveTask = null;

	private NFCOverlay()
	{
		
	}

	public static NFCOverlay getInstance()
	{
		if(m_Instance == null)
			m_Instance = new NFCOverlay();
	
		return m_Instance;
	}

	/**
	 * Shows the success overlay.  A timer task hides it again after two seconds.
	 */
	public void showSuccessOverlay(Component _whichOne)
	{
		// The dialog is shared, so the previous overlay's content has to be cleared first.
		m_ScanOverlay.removeAll();
		
		m_ScanOverlay.setLayout(new BoxLayout(BoxLayout.X_AXIS));
		
		Label tempCheck = new Label(UIController.getInstance().getNFCSuccessIcon());
		m_ScanOverlay.addComponent(tempCheck);
		MediumLabel tempText = new MediumLabel("Payment successful!");
		m_ScanOverlay.addComponent(tempText);
		
		// This is non-modal, so it returns at once and the dismiss timer below gets scheduled.
		m_ScanOverlay.showPacked(BorderLayout.CENTER, false);
		
		m_RemoveTask = new RemoveOverlayTask();
		
		// One shared Timer serves every call. Its task disposes the shared dialog two seconds after
		// this call, unless a later call has reused the dialog since.
		m_Timer.schedule(m_RemoveTask, 2000);
	}
	
	public void showFailureOverlay(int _errCode)
	{
		m_ScanOverlay.removeAll();
	
		m_ScanOverlay.setLayout(new BoxLayout(BoxLayout.X_AXIS));
		
		Label tempCheck = new Label(UIController.getInstance().getNFCFailIcon());
		m_ScanOverlay.addComponent(tempCheck);
		RMTextArea tempText = new RMTextArea();
		// A code outside 0 to 6 leaves the text area empty, so only the fail icon is shown.
		switch (_errCode) {
			case 0:
				tempText.setText("The NFC device does not handle payment.");
				break;
			case 1:
				tempText.setText("The payment option has expired.");
				break;
			case 2:
				tempText.setText("There was a problem decrypting the payment data.");
				break;
			case 3:
				tempText.setText("The account is invalid");
				break;
			case 4:
				tempText.setText("Device read failure.  Please try again.");
				break;
			case 5:
				tempText.setText("There were no payments made from this device.");
				break;
			case 6:
				tempText.setText("The card is invalid.");
				break;
		}

		m_ScanOverlay.addComponent(tempText);
		
		m_ScanOverlay.showPacked(BorderLayout.CENTER, false);

		m_RemoveTask = new RemoveOverlayTask();

		m_Timer.schedule(m_RemoveTask, 2000);
	}
	
	private void hideOverlay()
	{
		m_ScanOverlay.dispose();
	}
	
	public class RemoveOverlayTask extends TimerTask
	{
		public RemoveOverlayTask()
		{
			
		}
		
		public void run()
		{
			if (m_RemoveTask == this)
				hideOverlay();
		}
	}
}

/*
 * Shows a non-blocking confirmation dialog with a read-only message, Yes and No buttons and an
 * optional Cancel button, and can run a method by reflection when Yes or No is pressed. The
 * constructor builds the layout and displays the dialog at once. Callbacks registered afterwards
 * with setYesAction or setNoAction still take effect, because they are read only when a button
 * fires. actionPerformed sends each button to its handler, which records the outcome in m_Result,
 * disposes the dialog and then invokes the stored method.
 */
package com.quatelin.mdcclient.ui.components.dialogs;

import com.quatelin.mdcclient.anchor.MainAnchorPoint;
import com.quatelin.mdcclient.debug.RMLogger;
import com.quatelin.mdcclient.lib.resources.ButtonText;
import com.quatelin.mdcclient.lib.utils.UsefulTools;
import com.quatelin.mdcclient.ui.components.buttons.MediumButton;
import com.sun.lwuit.Container;
import com.sun.lwuit.Dialog;
import com.sun.lwuit.Font;
import com.sun.lwuit.TextArea;
import com.sun.lwuit.events.ActionEvent;
import com.sun.lwuit.events.ActionListener;
import com.sun.lwuit.layouts.BorderLayout;
import com.sun.lwuit.plaf.Border;

import java.lang.reflect.Method;

public class YesNoDialog extends Dialog implements ActionListener
{
	/**
	 * Yes and No are public so callers can reach those buttons directly, while Cancel stays
	 * private.
	 */
	public MediumButton m_Yes;
	public MediumButton m_No;
	private MediumButton m_Cancel;
	private Container m_Buttons;
	private TextArea m_Body;
	/**
	 * Stays 0 until Yes or No is pressed, so a dialog closed any other way reads as cancelled.
	 */
	private int m_Result;

	/**
	 * Receiver, argument array and method for the Yes callback, set together by setYesAction and
	 * used only when both method and receiver are non-null.
	 */
	private Object m_YesReceiver;
	private Object[] m_YesArgs;
	private Method m_YesAction;

	/**
	 * Same three parts for the No callback, set by setNoAction.
	 */
	private Object m_NoReceiver;
	private Object[] m_NoArgs;
	private Method m_NoAction;

	public YesNoDialog(MainAnchorPoint ap, String title, String text, boolean canCancel)
	{
		m_Buttons = new Container(new BorderLayout());
		m_Yes = new MediumButton(ButtonText.yes());
		m_No = new MediumButton(ButtonText.no());
		m_Cancel = new MediumButton(ButtonText.cancel());
		// 0 = cancelled, 1 = yes, -1 = no
		m_Result = 0;

		setTitle(title);

		// Non-editable message area; the empty borders on every style state strip its frame.
		m_Body = new TextArea(100, 100, TextArea.ANY);

		m_Body.setEditable(false);
		m_Body.getStyle().setBorder(Border.createEmpty());
		m_Body.getSelectedStyle().setBorder(Border.createEmpty());
		m_Body.getUnselectedStyle().setBorder(Border.createEmpty());

		m_Body.getSelectedStyle().setFont(Font.createSystemFontScaled(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_MEDIUM));
		m_Body.getStyle().setFont(Font.createSystemFontScaled(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_MEDIUM));
		m_Body.getUnselectedStyle().setFont(Font.createSystemFontScaled(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_MEDIUM));

		m_Body.setText(text);

		m_Yes.addActionListener(this);
		m_No.addActionListener(this);
		m_Cancel.addActionListener(this);
		
		m_Buttons.addComponent(BorderLayout.WEST, m_Yes);
		// Cancel takes the centre slot only when allowed; otherwise nothing sits between Yes at
		// the west edge and No at the east edge.
		if (canCancel == true)
		{
			m_Buttons.addComponent(BorderLayout.CENTER, m_Cancel);
		}
		m_Buttons.addComponent(BorderLayout.EAST, m_No);

		setLayout(new BorderLayout());

		setScrollable(false);
		
		addComponent(BorderLayout.CENTER, m_Body);
		addComponent(BorderLayout.SOUTH, m_Buttons);

		// Shown without blocking, so the constructor returns at once and getResult read right
		// after construction is still 0.
		showModeless();
	}

	@Override
	public void actionPerformed(ActionEvent ae)
	{
		// The event source is compared with each button in turn; an event from any other source is
		// ignored.
		if (ae.getSource().equals(m_Yes))
		{
			yesPressed();
		}
		else if (ae.getSource().equals(m_No))
		{
			noPressed();
		}
		else if (ae.getSource().equals(m_Cancel))
		{
			cancelPressed();
		}
	}

	/**
	 * args is handed unchanged to Method.invoke, so it must match the method's parameters; a later
	 * call replaces the earlier callback.
	 */
	public void setYesAction(Object receiver, Object[] args, Method action)
	{
		m_YesReceiver = receiver;
		m_YesArgs = args;
		m_YesAction = action;
	}
	public void setNoAction(Object receiver, Object[] args, Method action)
	{
		m_NoReceiver = receiver;
		m_NoArgs = args;
		m_NoAction = action;
	}

	private void yesPressed()
	{
		m_Result = 1;

		// The dialog is disposed before the callback runs, so the callback runs with the dialog
		// already closed.
		dispose();
		if ((m_YesAction != null) && (m_YesReceiver != null))
		{
			try
			{
				m_YesAction.invoke(m_YesReceiver, m_YesArgs);
			}
			catch (java.lang.IllegalArgumentException e)
			{
				// Reflection failures are caught here and never reach the caller; they are logged
				// only when the error category bit is set in the log flags.
				if ((RMLogger.getInstance().getLogFlags() & RMLogger.DEBUG_CAT_ERROR) != 0)
				{
					RMLogger.getInstance().log(this, "Illegal Argument Exception " + e.toString() + "\n" + UsefulTools.getExceptionStackTrace(e), RMLogger.DEBUG_CAT_ERROR); 
				}
			}
			catch (java.lang.IllegalAccessException e)
			{
				if ((RMLogger.getInstance().getLogFlags() & RMLogger.DEBUG_CAT_ERROR) != 0)
				{
					RMLogger.getInstance().log(this, e.toString() + "\n" + UsefulTools.getExceptionStackTrace(e), RMLogger.DEBUG_CAT_ERROR); 
				}
			}
			catch (java.lang.reflect.InvocationTargetException e)
			{
				// InvocationTargetException wraps an exception thrown inside the callback itself,
				// so such errors are absorbed here as well.
				if ((RMLogger.getInstance().getLogFlags() & RMLogger.DEBUG_CAT_ERROR) != 0)
				{
					RMLogger.getInstance().log(this, e.toString() + "\n" + UsefulTools.getExceptionStackTrace(e), RMLogger.DEBUG_CAT_ERROR); 
				}
			}
		}
	}
	private void noPressed()
	{
		m_Result = -1;

		dispose();
		// Same flow as yesPressed, using the No callback and result -1.
		if ((m_NoAction != null) && (m_NoReceiver != null))
		{
			try
			{
				m_NoAction.invoke(m_NoReceiver, m_NoArgs);
			}
			catch (java.lang.IllegalArgumentException e)
			{
				if ((RMLogger.getInstance().getLogFlags() & RMLogger.DEBUG_CAT_ERROR) != 0)
				{
					RMLogger.getInstance().log(this, e.toString() + "\n" + UsefulTools.getExceptionStackTrace(e), RMLogger.DEBUG_CAT_ERROR); 
				}
			}
			catch (java.lang.IllegalAccessException e)
			{
				if ((RMLogger.getInstance().getLogFlags() & RMLogger.DEBUG_CAT_ERROR) != 0)
				{
					RMLogger.getInstance().log(this, e.toString() + "\n" + UsefulTools.getExceptionStackTrace(e), RMLogger.DEBUG_CAT_ERROR); 
				}
			}
			catch (java.lang.reflect.InvocationTargetException e)
			{
				if ((RMLogger.getInstance().getLogFlags() & RMLogger.DEBUG_CAT_ERROR) != 0)
				{
					RMLogger.getInstance().log(this, e.toString() + "\n" + UsefulTools.getExceptionStackTrace(e), RMLogger.DEBUG_CAT_ERROR); 
				}
			}
		}
	}
	private void cancelPressed()
	{
		m_Result = 0;

		// Cancel only records 0 and closes; no callback runs.
		dispose();
	}

	/**
	 * Returns 1, -1 or 0, as set by the last handler that ran.
	 */
	public int getResult()
	{
		return m_Result;
	}
}

package com.quatelin.mdcclient.ui.components.containers.prompts.answer;

import com.quatelin.mdcclient.anchor.MainAnchorPoint;
import com.quatelin.mdcclient.debug.RMLogger;
import com.quatelin.mdcclient.framework.listitem.PromptsListItem;
import com.quatelin.mdcclient.gps.process.GPSManager;
import com.quatelin.mdcclient.lib.objects.WirelessClientException;
import com.quatelin.mdcclient.lib.objects.prompts.PromptTools;
import com.quatelin.mdcclient.lib.utils.UsefulTools;
import com.quatelin.mdcclient.protocol.messages.MessageFormatter;
import com.quatelin.mdcclient.protocol.messages.SAPRESMessage;
import com.quatelin.mdcclient.protocol.sections.EventTimeInfo;
import com.quatelin.mdcclient.protocol.sections.HeaderInfo;
import com.quatelin.mdcclient.protocol.sections.PromptAnswerDataInfo;
import com.quatelin.mdcclient.ui.components.buttons.MediumButton;
import com.quatelin.mdcclient.ui.components.containers.panes.PromptPaneInterface;
import com.quatelin.mdcclient.ui.components.containers.prompts.PromptContainer;
import com.quatelin.mdcclient.ui.components.dialogs.BasicLWUITDialog;
import com.sun.lwuit.Font;
import com.sun.lwuit.events.ActionEvent;
import com.sun.lwuit.events.ActionListener;
import com.sun.lwuit.layouts.BorderLayout;

import java.util.Date;
import java.util.List;

/**
 * Pushbutton answer. The low four bits of the action code pick the action, and bit 0x40 asks for
 * confirmation first. setPane must be called before any press, as every action uses the pane.
 */
public class ButtonAnswer extends AbstractAnswer implements ActionListener
{
	MediumButton 	  	m_Button;
	
	PromptPaneInterface m_PromptPane;
	
	boolean			  	m_Confirmed;

	int m_ActionCode;

	public ButtonAnswer(String label, int actionCode)
	{
		super(8);
		
		m_Button = new MediumButton("");
		m_Confirmed	= false;

		m_ActionCode = actionCode;

		m_Button.setText(label);
		addComponent(m_Button);
		
		// The same font goes on all four styles so the label does not change size between states.
		Font baseFont = Font.createSystemFontScaled(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_MEDIUM);
		
		m_Button.getStyle().setFont(baseFont, false);		
		m_Button.getSelectedStyle().setFont(baseFont, false);
		m_Button.getUnselectedStyle().setFont(baseFont, false);
		m_Button.getPressedStyle().setFont(baseFont, false);
		
		m_Button.addActionListener(this);
		
		// The value is "0" at rest and "1" only while a notify or send message is being built.
		m_Value="0";
	}

	public MediumButton getButton()
	{
		return m_Button;
	}

	/**
	 * Sends only this button's own prompt answer. ordinal is its 1-based place in the list, e.g. 3
	 * when it is the third container.
	 */
	public void actionNotify(List<PromptContainer> prompts)
	{
		setValue("1");

		PromptContainer target = null;
		int ordinal = 1;

		// find the prompt this answer belongs to and its position in the list
		for (PromptContainer pc : prompts)
		{
			if (pc.getAnswer() == this)
			{
				target = pc;
				break;
			}

			ordinal++;
		}

		// Nothing is sent when no listed container holds this answer.
		if (target == null)
		{
			if ((RMLogger.getInstance().getLogFlags() & RMLogger.DEBUG_CAT_ERROR) != 0)
			RMLogger.getInstance().log(this, "Error in action notify: cannot find container this answer belongs to...", RMLogger.DEBUG_CAT_ERROR);
			return;
		}

		PromptsListItem answersOnly = target.getPromptListItemWithAnswerValue();

		// Bit 0x100 is set on the pane type here and not in actionSend, so a notify carries a
		// different type code from a send.
		int paneType = m_PromptPane.getPromptPaneType() | 0x100;

		// Build up an HeaderInfo object ...
		HeaderInfo hdrInfo =
			new HeaderInfo(MainAnchorPoint.getAnchor().getConfigData().getDeviceID(),
				MessageFormatter.CMD_SAPRES_MSGCODE,
				MessageFormatter.getNextMessageTag(),
				true);

		// Build up an EventTimeInfo object ...
		EventTimeInfo tranTimeInfo =
			new EventTimeInfo(new Date(), MainAnchorPoint.getAnchor().getLastOdometerString());

		// Build up a PromptAnswerDataInfo object ...
		PromptAnswerDataInfo pansInfo =
			new PromptAnswerDataInfo(paneType, answersOnly, ordinal);

		// Build up the complete outbound SAP message
		// to put in the outbound queue ...
		SAPRESMessage outMsg =
			new SAPRESMessage(hdrInfo,
				tranTimeInfo,
				pansInfo,
				GPSManager.getLatestGPS());

		// Put it in the outbound queue ..
		try
		{
			MainAnchorPoint.getAnchor().getOutboundMsgMgr().enqueueOutboundMsg(outMsg, false);
		}
		catch (WirelessClientException e)
		{
			RMLogger.getInstance().log(this,
					"Unable to send message. \n" + UsefulTools.getExceptionStackTrace(e),
					RMLogger.DEBUG_CAT_ERROR);
			e.printStackTrace();
		}

		// This line is reached after a failed enqueue too; the failure is only logged.
		setValue("0");
	}

	/**
	 * Sends every completed prompt of the pane in one message.
	 */
	public void actionSend(List<PromptContainer> prompts)
	{
		setValue("1");

		// Gather up all prompts which have changed so we can send them back
		PromptsListItem[] prompt_set = PromptTools.getCompletedPromptsListItems(prompts);
 		int paneType = m_PromptPane.getPromptPaneType();

		// Build up an HeaderInfo object ...
		HeaderInfo hdrInfo =
			new HeaderInfo(MainAnchorPoint.getAnchor().getConfigData().getDeviceID(),
				MessageFormatter.CMD_SAPRES_MSGCODE,
				MessageFormatter.getNextMessageTag(),
				true);

		// Build up an EventTimeInfo object ...
		EventTimeInfo tranTimeInfo =
			new EventTimeInfo(new Date(), MainAnchorPoint.getAnchor().getLastOdometerString());

		// Build up a PromptAnswerDataInfo object ...
		PromptAnswerDataInfo pansInfo =
			new PromptAnswerDataInfo(paneType, prompt_set);

		// Build up the complete outbound SAP message
		// to put in the outbound queue ...
		SAPRESMessage outMsg =
			new SAPRESMessage(hdrInfo,
				tranTimeInfo,
				pansInfo,
				GPSManager.getLatestGPS());

		// Put it in the outbound queue ..
		try
		{
			MainAnchorPoint.getAnchor().getOutboundMsgMgr().enqueueOutboundMsg(outMsg, false);
		}
		catch (WirelessClientException e)
		{
			RMLogger.getInstance().log(this,
					"Unable to send message. \n" + UsefulTools.getExceptionStackTrace(e),
					RMLogger.DEBUG_CAT_ERROR);
			e.printStackTrace();
		}

		setValue("0");
	}

	/**
	 * Resets and repaints every prompt, including this button, whose reset does nothing.
	 */
	public void actionReset(List<PromptContainer> prompts)
	{
		for (PromptContainer pc : prompts)
		{
			pc.getAnswer().reset();
			pc.getAnswer().repaint();
		}
	}

	public void setValue(String state)
	{
		m_Value = state;
	}

	public String getValue()
	{
		return m_Value;
	}

	public void setPane(PromptPaneInterface pane)
	{
		m_PromptPane = pane;
	}

	/**
	 * OK sets m_Confirmed and replays the original event, which then runs the action. Cancel only
	 * closes the dialog, so the next press asks again.
	 */
	public void showConfirmationDialog(final ActionEvent source)
	{
		final BasicLWUITDialog dialog = new BasicLWUITDialog("Confirm Action", true, "Are you sure you want to perform this action?");

		dialog.setOKActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent resevt)
			{
				if (resevt.getSource().equals(dialog.getOKButton()))
				{
					m_Confirmed = true;
					ButtonAnswer.this.actionPerformed(source);
				}
				else if (resevt.getSource().equals(dialog.getCancelButton()))
				{
					// do nothing if they cancel
				}

				dialog.dispose();
			}
		});

		dialog.showPacked(BorderLayout.CENTER, false);
	}

	public void actionPerformed(ActionEvent arg0)
	{
		// they want us to confirm the action first
		if ((m_ActionCode & 0x40) != 0)
		{
			// we have not polled confirmation yet
			if (!m_Confirmed)
			{
				// get 'em to tell us again, but then we send it
				showConfirmationDialog(arg0);
				// The press is consumed here; the replay from the dialog's OK handler takes the
				// other branch.
				return;
			}
			else
			{
				// reset confirmation var & send it off... we've confirmed
				m_Confirmed = false;
			}
		}

		// pull out the last 4 bits for the action
		if ((m_ActionCode & 0xf) == 1)
		{
			actionNotify(m_PromptPane.getPromptHierarchy().getAllPrompts());
		}
		else if ((m_ActionCode & 0xf) == 2)
		{
			actionSend(m_PromptPane.getPromptHierarchy().getAllPrompts());
		}
		else if((m_ActionCode & 0xf) == 10)
		{
			m_PromptPane.displayNextPage();
		}

		if((m_ActionCode & 0xf) == 11)
		{
			m_PromptPane.displayPrevPage();
		}
	}

	public boolean isEmptyOrZero()
	{
		// ButtonAnswers are, by definition, always answered.
		return false;
	}

	public void reset()
	{
	}
}

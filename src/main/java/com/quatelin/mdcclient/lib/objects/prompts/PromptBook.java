package com.quatelin.mdcclient.lib.objects.prompts;

import com.quatelin.mdcclient.anchor.MainAnchorPoint;
import com.quatelin.mdcclient.debug.RMLogger;
import com.quatelin.mdcclient.framework.listitem.PromptsListItem;
import com.quatelin.mdcclient.lib.utils.StringHelpers;
import com.quatelin.mdcclient.lib.utils.UsefulTools;

import java.util.ArrayList;

public class PromptBook extends java.util.ArrayList<PromptPage>
{
	protected final String	m_PromptString;

	public PromptBook(String promptString)
	{
		m_PromptString = promptString;
		if ((RMLogger.getInstance().getLogFlags() & RMLogger.DEBUG_CAT_UI) != 0L) RMLogger.getInstance().log(this, "Beginning parse of prompt String to PromptBook...", RMLogger.DEBUG_CAT_UI);
		try
		{
			parsePromptString(m_PromptString);
		}
		catch (Exception e)
		{
			if ((RMLogger.getInstance().getLogFlags() & RMLogger.DEBUG_CAT_ERROR) != 0L) RMLogger.getInstance().log(this, "ERROR PARSING PROMPT USAGE: \n" + promptString + UsefulTools.getExceptionStackTrace(e), RMLogger.DEBUG_CAT_ERROR);
		}
		if ((RMLogger.getInstance().getLogFlags() & RMLogger.DEBUG_CAT_UI) != 0L) RMLogger.getInstance().log(this, "Finished parse of prompt String to PromptBook.", RMLogger.DEBUG_CAT_UI);
	}

	private void parsePromptString(String promptString)
	{
		String promptStr = new String(promptString);

		if (promptStr.indexOf('+') == -1 && promptStr.indexOf(':') == -1
				&& promptStr.indexOf('\u0007') == -1 && promptStr.indexOf("\\") == -1)
		{
			String[] labels = StringHelpers.splitInteger(promptStr);
			if (labels.length > 0)
			{
				for (String label : labels)
				{
					PromptsListItem configPrompt = MainAnchorPoint.getAnchor().getConfigData().getConfigPrompt(Integer.parseInt(label));
					if (configPrompt != null)
					{
						if (isEmpty()) this.add(new PromptPage());
						if (get(0).isEmpty()) get(0).add(new PromptParagraph());
						get(0).get(0).add(PromptItem.createPromptItem(configPrompt));
					}
					else
					{
						if ((RMLogger.getInstance().getLogFlags() & RMLogger.DEBUG_CAT_FLOW) != 0L) RMLogger.getInstance().log(this, "Prompt was NULL.  Discarding...", RMLogger.DEBUG_CAT_FLOW);
					}
				}
			}
		}
		else
		{
			promptStr = promptStr.replaceAll("\\s", "");

			// Pages are separated by the \u0007 character
			int i = 0;
			String pageStr;
			while (i < promptStr.length())
			{
				pageStr = "";
				while (i < promptStr.length() && promptStr.charAt(i) != '\u0007')
					pageStr += promptStr.charAt(i++);

				add(new PromptPage(pageStr));

				i++;
			}
		}
	}

	public ArrayList<PromptItem> getAllPromptItems()
	{
		ArrayList<PromptItem> allPromptItems = new ArrayList<PromptItem>();
		for (PromptPage page : this)
		{
			for (PromptItem item : page.getAllPromptItems())
				allPromptItems.add(item);
		}
		return allPromptItems;
	}
}

/*
 * Builds a paragraph by splitting its string on plus signs and creating one prompt item per field.
 * Any field whose item cannot be created is logged and skipped, so the paragraph may hold fewer
 * items than fields.
 */
package com.quatelin.mdcclient.lib.objects.prompts;

import com.quatelin.mdcclient.debug.RMLogger;
import com.quatelin.mdcclient.lib.utils.UsefulTools;

import java.util.ArrayList;

public class PromptParagraph extends ArrayList<PromptItem> {

	public PromptParagraph(String paragraphString)
	{
		// split into items
		String[] paragraphItems = paragraphString.split("\\+");
		for (int i = 0; i < paragraphItems.length; i++)
		{
			try{
				add(PromptItem.createPromptItem(paragraphItems[i]));
			}catch(NullPointerException npe){
				// The flag test comes first so the message is only built when error logging is on.
				if((RMLogger.getInstance().getLogFlags() & RMLogger.DEBUG_CAT_ERROR) != 0)
					RMLogger.getInstance().log(
							this,
							"Caught NPE while parsing prompt book (most likely) because a prompt item defined in the prompt string did not exist in the prompts list." +
							"  item number: [" + i + "].  skipping prompt...", RMLogger.DEBUG_CAT_ERROR);	
			}catch(Exception e){
				if((RMLogger.getInstance().getLogFlags() & RMLogger.DEBUG_CAT_ERROR) != 0)
					RMLogger.getInstance().log(this, 
							"ERROR PARSING PROMPT USAGE: " + "\n" + paragraphString + UsefulTools.getExceptionStackTrace(e),
							RMLogger.DEBUG_CAT_ERROR);
			}
		}
	}

	/**
	 * @return always false
	 */
	public boolean isLooped()
	{
		return false;
	}
	
	public PromptParagraph(){}

}

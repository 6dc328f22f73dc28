package com.quatelin.mdcclient.lib.objects.prompts;

import com.quatelin.mdcclient.framework.listitem.PromptsListItem;
import com.quatelin.mdcclient.ui.UIController;
import com.quatelin.mdcclient.ui.components.containers.prompts.PromptContainer;
import com.quatelin.mdcclient.ui.components.containers.prompts.answer.AbstractAnswer;

import java.util.List;

public class PromptTools {
	
	/**
	 * 
	 * @param promptContainers
	 * @return an array of prompt list items made up from the values of the prompt list items whose containers were passed in
	 * <p>Examine the prompt answers to see if they're empty<p>
	 * 
	 */
	public static PromptsListItem[] getCompletedPromptsListItems(List<PromptContainer> promptContainers){
		// Results keep container order. Returns null on the first empty required answer, after
		// showing an error, and skips the remaining containers.
		PromptsListItem[] rtn = new PromptsListItem[promptContainers.size()];
		
		for(int i = 0; i < promptContainers.size(); i++){
			PromptContainer pc = promptContainers.get(i);
			// do not allow empty responses, if it's specified
			if(pc.getPromptItem().isNonEmptyDisallowed()){
				for(AbstractAnswer aa : pc.getAnswers()){
					String aaValue = aa.getValue();
					// "0" counts as empty, so a numeric zero is rejected as well as blank text.
					if(aaValue.equals("") || aaValue.equals("0")){
						UIController.getInstance().showException("Error", promptContainers.get(i).getQuestionLabel().getText() + " answer cannot be empty or zero.");
						return null;
					}
				}
			}
			rtn[i] = promptContainers.get(i).getPromptListItemWithAnswerValue();
		}
		return rtn;
	}

}

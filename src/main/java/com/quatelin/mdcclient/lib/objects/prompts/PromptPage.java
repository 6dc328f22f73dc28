/*
 * Holds one page of prompts as a list of paragraphs parsed from a pipe-delimited string, and can
 * flatten them into one list of prompt items in page order.
 */
package com.quatelin.mdcclient.lib.objects.prompts;

import java.util.ArrayList;
import java.util.Iterator;

public class PromptPage extends ArrayList<PromptParagraph> {

	/**
	 *<p>A page's prompt string is the vertical pipe character delimited text
	 *the page's paragraphs are parsed from.</p>
	 */
	protected final String m_PromptString;
	
	public PromptPage(){
		m_PromptString = null;
	}
	public PromptPage(String promptString){
		m_PromptString = promptString;
		parsePromptPage(new String(promptString));
	}
	
	private void parsePromptPage(String promptString){
		// The pipe is escaped because split takes a regular expression; trailing empty fields are
		// dropped, so "a|b||" makes two paragraphs.
		String[] paragraphStrings = promptString.split("\\|");
		for(int i = 0; i < paragraphStrings.length; i++){
			add(new PromptParagraph(paragraphStrings[i]));
		}
	}
	
	/**
	 * An empty page counts as looped, since no paragraph fails the test.
	 */
	public boolean isLooped(){
		for(PromptParagraph paragraph : this){
			if(!paragraph.isLooped()){
				return false;
			}
		}
		return true;
	}
	
	public ArrayList<PromptItem> getAllPromptItems(){
		ArrayList<PromptItem> rtn = new ArrayList<PromptItem>();
		Iterator<PromptParagraph> pagesIt = iterator();
		while(pagesIt.hasNext()){
			PromptParagraph p = pagesIt.next();
			for(PromptItem currentItem : p){
				rtn.add(currentItem);
			}
		}
		return rtn;
	}
}

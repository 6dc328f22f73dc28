/*
 * Builds the view tree for a whole PromptBook: one PromptPageHierarchy per page, in the book's
 * order, held directly as the elements of this list. The constructor only creates the pages; build
 * then asks each page to lay out its own container. getAllPrompts flattens the page, paragraph and
 * prompt levels into one list.
 */
package com.quatelin.mdcclient.ui.components.containers.prompts;

import com.quatelin.mdcclient.debug.RMLogger;
import com.quatelin.mdcclient.lib.interfaces.Buildable;
import com.quatelin.mdcclient.lib.objects.prompts.PromptBook;
import com.quatelin.mdcclient.lib.objects.prompts.PromptPage;
import com.sun.lwuit.Display;

import java.util.ArrayList;
import java.util.Iterator;

public class PromptHierarchy extends ArrayList<PromptPageHierarchy> implements Buildable {
	
	private PromptBook m_Book;
	private int m_MaxWidth = 0;
	
	/**
	 * A maxWidth of 0 means the full display width; every page receives the same width. The log
	 * lines around construction are written only when the UI debug category is enabled.
	 */
	public PromptHierarchy (PromptBook book, int maxWidth) {
		if((RMLogger.getInstance().getLogFlags() & RMLogger.DEBUG_CAT_UI) != 0) {
			RMLogger.getInstance().log(this, "Beginning building of PromptHierarchy", RMLogger.DEBUG_CAT_UI);
		}
		m_Book = book;
		m_MaxWidth = maxWidth; 
		if(m_MaxWidth == 0) {
			m_MaxWidth = Display.getInstance().getDisplayWidth();
		}
		Iterator<PromptPage> it = m_Book.iterator();
		while(it.hasNext()) {
			PromptPage page = it.next();
			add(new PromptPageHierarchy(page, m_MaxWidth));
		}
		if((RMLogger.getInstance().getLogFlags() & RMLogger.DEBUG_CAT_UI) != 0) {
			RMLogger.getInstance().log(this, "Finished building of PromptHierarchy", RMLogger.DEBUG_CAT_UI);
		}
	}

	/* (non-Javadoc)
	 * @see com.quatelin.mdcclient.lib.interfaces.Buildable#build()
	 */
	@Override
	public void build() {
		Iterator<PromptPageHierarchy> it = iterator();
		while(it.hasNext()) {
			PromptPageHierarchy pageHier = it.next();
			pageHier.build();
		}
	}
	
	public PromptPageHierarchy getPage(int index) {
		return get(index);
	}
	
	/**
	 * Walks pages, then paragraphs, then prompts, so prompts come out in reading order; a new list
	 * is built on each call, so changing it does not change the hierarchy.
	 */
	public ArrayList<PromptContainer> getAllPrompts() {
		ArrayList<PromptContainer> prompts = new ArrayList<PromptContainer>();
		Iterator<PromptPageHierarchy> it = this.iterator();
		while(it.hasNext()) {
			PromptPageHierarchy page = it.next();
			Iterator<PromptParagraphHierarchy> itPara = page.iterator();
			while(itPara.hasNext()) {
				PromptParagraphHierarchy para = itPara.next();
				Iterator<PromptContainer> itPrompt = para.iterator();
				while(itPrompt.hasNext()) {
					prompts.add(itPrompt.next());
				}
			}
		}
		return prompts;
	}
}

/*
 * Holds one PromptPage as a list of paragraph hierarchies, plus a container that lays those
 * paragraphs side by side in a single table row. The constructor splits the page width between the
 * paragraphs. It then decides, for the whole page, whether skipping and looping are offered: each
 * is enabled on every prompt only when all prompts on the page allow it. build rebuilds each
 * paragraph and adds its container to the page container again.
 */
package com.quatelin.mdcclient.ui.components.containers.prompts;

import com.quatelin.mdcclient.debug.RMLogger;
import com.quatelin.mdcclient.lib.interfaces.Buildable;
import com.quatelin.mdcclient.lib.objects.prompts.PromptPage;
import com.quatelin.mdcclient.lib.objects.prompts.PromptParagraph;
import com.sun.lwuit.Container;
import com.sun.lwuit.table.TableLayout;

import java.util.ArrayList;
import java.util.Iterator;

public class PromptPageHierarchy extends ArrayList<PromptParagraphHierarchy> implements Buildable {
	
	private PromptPage m_Page;
	private Container m_PageContainer;
	private boolean
									m_isOptionalAllowed = false,
									m_isLoopingAllowed = false;
	
	public PromptPageHierarchy (final PromptPage page, final int maxPageWidth) {
		m_Page = page;
		m_PageContainer = new Container();
		// One row with one column per paragraph, so the paragraphs sit side by side.
		m_PageContainer.setLayout(new TableLayout(1, m_Page.size()));
		int paragraphWidth = maxPageWidth,
				leftOverWidth = 0;
		Iterator<PromptParagraph> it = m_Page.iterator();
		while(it.hasNext()) {
			PromptParagraph p = it.next();
			// each paragraph gets an equal share of the page width, rounded up
			leftOverWidth = maxPageWidth % m_Page.size();
			paragraphWidth = maxPageWidth / m_Page.size();
			// Example: 481 over 2 paragraphs gives 240 with remainder 1, so each paragraph gets
			// 241; the widths can add up to slightly more than the page width.
			if(leftOverWidth != 0) {
				paragraphWidth += 1;
			}
			add(new PromptParagraphHierarchy(p, paragraphWidth));
		}
		// A page with no prompts counts as all-optional, because checkOptional returns true on an
		// empty list; each prompt still ANDs the flag with its own optional setting.
		m_isOptionalAllowed = checkOptional(getAllPrompts());
		if(isOptionalAllowed()) {
			Iterator<PromptContainer> itOptAllowed = getAllPrompts().iterator();
			while(itOptAllowed.hasNext()) {
				PromptContainer prompt = itOptAllowed.next();
				prompt.setOptionalValid(true);
			}
		} else {
			if((RMLogger.getInstance().getLogFlags() & RMLogger.DEBUG_CAT_WARN) != 0) {
				RMLogger.getInstance().log(this, "optional prompt was defined, but not all prompts are optional!  not printing skip buttons.", RMLogger.DEBUG_CAT_WARN);
			}
		}
		// Looping follows the same all-or-nothing rule; if it fails, no prompt is marked
		// loop-valid, and a warning is logged only when that category is on.
		m_isLoopingAllowed = checkLooping(getAllPrompts());
		if(isLoopingAllowed()) {
			Iterator<PromptContainer> itLoopAllowed = getAllPrompts().iterator();
			while(itLoopAllowed.hasNext()) {
				PromptContainer prompt = itLoopAllowed.next();
				prompt.setLoopingValid(true);
			}
		} else {
			if((RMLogger.getInstance().getLogFlags() & RMLogger.DEBUG_CAT_WARN) != 0) {
				RMLogger.getInstance().log(this, "looping prompt was defined, but not all prompts are looped!  disallowing multiple answers.", RMLogger.DEBUG_CAT_WARN);
			}
		}
	}
	
	public boolean isLoopingAllowed () {
		return m_isLoopingAllowed;
	}
	
	public boolean isOptionalAllowed () {
		return m_isOptionalAllowed;
	}
	
	/**
	 * Returns true for null or empty input, and false at the first prompt whose item is not
	 * looped.
	 */
	public static boolean checkLooping(ArrayList<PromptContainer> entries) {
		if(entries != null) {
			if(!entries.isEmpty()) {
				Iterator<PromptContainer> it = entries.iterator();
				while(it.hasNext()) {
					PromptContainer pe = it.next();
					if(!pe.getPromptItem().isLooped())
						return false;
				}
			}
		}
		return true;
	}
	
	/**
	 * Same rule as checkLooping, applied to the items' optional flag.
	 */
	public static boolean checkOptional(ArrayList<PromptContainer> entries) {
		if(entries != null) {
			if(!entries.isEmpty()) {
				Iterator<PromptContainer> it = entries.iterator();
				while(it.hasNext()) {
					PromptContainer pe = it.next();
					if(!pe.getPromptItem().isOptional())
						return false;
				}
			}
		}
		return true;
	}

	/* (non-Javadoc)
	 * @see com.quatelin.mdcclient.lib.interfaces.Buildable#build()
	 */
	@Override
	public void build() {
		// Clearing first lets build run again without adding the paragraph containers twice; each
		// paragraph is built before its container is added.
		m_PageContainer.removeAll();
		Iterator<PromptParagraphHierarchy> it = this.iterator();
		while(it.hasNext()) {
			PromptParagraphHierarchy paraHier = it.next();
			paraHier.build();
			m_PageContainer.addComponent(paraHier.getContainer());
		}
	}
	
	/**
	 * Concatenates each paragraph's prompts in order into a new list; the constructor calls this
	 * several times and gets a fresh list each time.
	 */
	public ArrayList<PromptContainer> getAllPrompts() {
		ArrayList<PromptContainer> prompts = new ArrayList<PromptContainer>();
		Iterator<PromptParagraphHierarchy> it = this.iterator();
		while(it.hasNext()) {
			PromptParagraphHierarchy para = it.next();
			Iterator<PromptContainer> itPrompt = para.iterator();
			while(itPrompt.hasNext()) {
				prompts.add(itPrompt.next());
			}
		}
		return prompts;
	}
	
	public PromptParagraphHierarchy getParagraph(int index) {
		return get(index);
	}
	
	public Container getContainer () {
		return m_PageContainer;
	}

}

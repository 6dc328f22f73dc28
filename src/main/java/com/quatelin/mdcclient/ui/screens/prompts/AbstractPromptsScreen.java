/*
 * A prompt screen split into pages. createCentralPanel groups m_Items by each prompt's screen
 * index into one AutoSizedCentralContainer per page. m_CurrentScreen picks which container is
 * shown, and updateScreen switches to it. Page navigation checks validEntries and calls saveLoop
 * on the page being left before moving. The loop methods page through repeated entries within one
 * page. getPromptAnswers collects the items from every page.
 */
package com.quatelin.mdcclient.ui.screens.prompts;

import com.quatelin.mdcclient.anchor.MainAnchorPoint;
import com.quatelin.mdcclient.arraylist.FareItemArrayList;
import com.quatelin.mdcclient.framework.listitem.PromptsListItem;
import com.quatelin.mdcclient.lib.resources.ButtonText;
import com.quatelin.mdcclient.lib.resources.FileNames;
import com.quatelin.mdcclient.ui.components.buttons.LeftContainerButton;
import com.quatelin.mdcclient.ui.components.buttons.MediumFontButton;
import com.quatelin.mdcclient.ui.components.containers.centralcontainers.AutoSizedCentralContainer;
import com.quatelin.mdcclient.ui.components.containers.centralcontainers.CentralContainer;
import com.quatelin.mdcclient.ui.components.containers.prompts.PromptItem;
import com.quatelin.mdcclient.ui.screens.BaseScreen;
import com.sun.lwuit.Dialog;
import com.sun.lwuit.events.ActionEvent;
import com.sun.lwuit.events.ActionListener;

public abstract class AbstractPromptsScreen extends BaseScreen {
	protected MainAnchorPoint m_Anchor;

	protected AutoSizedCentralContainer m_CentralContainer;
	protected FareItemArrayList m_Items;

	protected int m_LastScreen = 0;
	protected int m_CurrentScreen = 0;
	protected AutoSizedCentralContainer[] m_CentralContainers;

	/**
	 * Replaces m_Items with a new list built from every container's contents in page order.
	 * createCentralPanel also reads m_Items, so calling this first changes what it sees. The
	 * prompts array is sized to the counted total before the answered items are read.
	 */
	public PromptsListItem[] getPromptAnswers() {
		m_Items = new FareItemArrayList();

		int prompts = 0;
		for (AutoSizedCentralContainer c : m_CentralContainers) {

			for (PromptItem i : (FareItemArrayList) c.getContents()) {
				m_Items.addItem(i);
				prompts++;
			}

		}

		m_Items.setPrompts(new PromptsListItem[prompts]);
		return m_Items.getAnsweredItems();
	}

	public boolean isLastScreen() {
		return m_CurrentScreen == getLastScreen();
	}

	/**
	 * Returns true when the entries are invalid and the page does not change. m_LastScreen is a
	 * page count: with 3 pages and the current index at 2, the increment reaches 3, which equals
	 * the last screen, so the index goes back to 2 and the method returns false.
	 */
	public boolean displayNextScreen() {
		boolean result = true;

		if (m_CentralContainer.validEntries()) {
			m_CurrentScreen++;

			if (isLastScreen()) {
				m_CurrentScreen--;
				result = false;
			} else {
				// saveLoop runs before updateScreen, so the page being left is the one saved.
				m_CentralContainer.saveLoop();
				updateScreen();
			}
		}

		return result;
	}

	/**
	 * Going back from index 0 undoes the decrement and returns false. If the entries are invalid,
	 * the index is also restored, but the method still returns true.
	 */
	public boolean displayPreviousScreen() {
		boolean result = true;

		m_CurrentScreen--;

		if (m_CurrentScreen < 0) {
			m_CurrentScreen++;
			result = false;
		} else {
			if (m_CentralContainer.validEntries()) {
				m_CentralContainer.saveLoop();
				updateScreen();
			} else {
				m_CurrentScreen++;
			}
		}

		return result;
	}

	/* button methods */
	public LeftContainerButton getActionBtn() {
		return getLeftPanel().getActionBtn();
	}

	public LeftContainerButton getExtraBtn() {
		return getLeftPanel().getExtraBtn();
	}

	public LeftContainerButton getUpBtn() {
		return getLeftPanel().getUpBtn();
	}

	public LeftContainerButton getDownBtn() {
		return getLeftPanel().getDownBtn();
	}

	public LeftContainerButton getScrNavBtn() {
		return getLeftPanel().getScrNavBtn();
	}

	public LeftContainerButton getLastBtn() {
		return getLeftPanel().getLastBtn();
	}

	public CentralContainer getCentralContainer() {
		return m_CentralContainer;
	}

	/**
	 * The loop count grows, and the page redraws, only when saveLoop reports success.
	 */
	public void performLoop() {
		if (m_CentralContainer.saveLoop()) {
			m_CentralContainer.incrementLoopCount();
			updateScreen();
		}
	}

	public void performNext() {
		if (m_CentralContainer.getCurrentLoop() != m_CentralContainer
				.getLoopCount()) {
			m_CentralContainer.getNextLoop();

			updateScreen();
		}
	}

	public void perfomrPrev() {
		if (m_CentralContainer.getCurrentLoop() != 0) {
			m_CentralContainer.getPreviousLoop();

			updateScreen();
		}
	}

	/**
	 * Unsaved changes are reset first. Only an unchanged looped page with at least one loop offers
	 * the modeless delete dialog. d is final so both listeners can dispose it.
	 */
	public void performReset() {

		if (m_CentralContainer.hasChanged()) {
			m_CentralContainer.resetLoop();
			updateScreen();
		} else if (m_CentralContainer.isLooped()
				&& m_CentralContainer.getLoopCount() >= 1) {
			final Dialog d = new Dialog(FileNames.delete());

			MediumFontButton ok = new MediumFontButton(ButtonText.delete());
			ok.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent evt) {

					m_CentralContainer.deleteScreen();
					d.dispose();
					updateScreen();
				}
			});

			MediumFontButton c = new MediumFontButton(ButtonText.cancel());
			c.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent evt) {

					d.dispose();
					updateScreen();
				}
			});
			d.addComponent(ok);
			d.addComponent(c);

			d.showModeless();
		}
	}

	public void save() {
		m_CentralContainer.saveLoop();
	}

	@Override
	public void setupTopPanel() {

	}

	/**
	 * Expects m_Items to be filled, and m_CentralContainers to have at least getLastScreen()
	 * slots, before this runs. Each page index below the last screen must hold at least one
	 * prompt, because its first item is read.
	 */
	@Override
	public void createCentralPanel() {

		for (int i = 0; i < getLastScreen(); i++) {
			FareItemArrayList items = new FareItemArrayList();

			for (PromptItem p : m_Items) {
				if (p.getScreen() == i) {
					items.addItem(p);
				}
			}

			items.conformSizes();

			boolean loop;

			// Bit 0x01 of the first prompt's option sets the page's loop flag. With options 0x03
			// then 0x02, loop starts true, the second prompt's bit is clear, so loop becomes false
			// and a warning is logged.
			if ((items.get(0).getOption() & 0x01) == 0x01) {
				loop = true;
			} else {
				loop = false;
			}

			for (PromptItem pr : items) {
				if (loop != ((pr.getOption() & 0x01) == 0x01)) {
					loop = false;

					m_Anchor
							.logWarn("FarePromptsScreen", "Prompt "
									+ pr.getPrompt().getKey()
									+ " was not set to loop "
									+ "properly with the other prompts on the "
									+ "same screen.");
					break;
				}
			}

			m_CentralContainers[i] = new AutoSizedCentralContainer(items, items
					.getMaxWidth(), loop);
		}

		m_CentralContainer = m_CentralContainers[m_CurrentScreen];
	}

	/**
	 * Picks up the container for the current index before rebuilding the left panel and
	 * revalidating both.
	 */
	@Override
	public void updateScreen() {
		m_CentralContainer = m_CentralContainers[m_CurrentScreen];
		setupLeftPanel();
		m_CentralContainer.revalidate();
		revalidate();

	}

	public void setLastScreen(int i) {
		m_LastScreen = i;
	}

	public int getLastScreen() {
		return m_LastScreen;
	}
}

/*
 * Turns one PromptParagraph into a list of PromptContainers and a table container that shows them.
 * The constructor only wraps each item in a PromptContainer. build then fills each prompt's four
 * cells, hands the prompts to a PromptGrid that balances columns and row heights, and places the
 * grid's components into a TableLayout row by row. Each grid row is emitted as an upper row and a
 * lower row, with horizontal spans matched between the two and empty containers padding each row
 * to the full column count.
 */
package com.quatelin.mdcclient.ui.components.containers.prompts;

import com.quatelin.mdcclient.debug.RMLogger;
import com.quatelin.mdcclient.lib.interfaces.Buildable;
import com.quatelin.mdcclient.lib.objects.prompts.PromptGrid;
import com.quatelin.mdcclient.lib.objects.prompts.PromptItem;
import com.quatelin.mdcclient.lib.objects.prompts.PromptParagraph;
import com.quatelin.mdcclient.lib.objects.prompts.PromptRow;
import com.quatelin.mdcclient.lib.utils.UsefulTools;
import com.quatelin.mdcclient.ui.components.containers.prompts.answer.SpannableAnswer;
import com.sun.lwuit.Component;
import com.sun.lwuit.Container;
import com.sun.lwuit.table.TableLayout;

import java.util.ArrayList;
import java.util.Iterator;

public class PromptParagraphHierarchy extends ArrayList<PromptContainer> implements Buildable {

	private PromptParagraph m_Paragraph;
	private Container m_ParagraphContainer;
	private int m_MaxWidth = 0;
	private TableLayout m_ParagraphLayout;
	
	public PromptParagraphHierarchy (PromptParagraph paragraph, int maxWidth) {
		m_Paragraph = paragraph;
		m_MaxWidth = maxWidth;
		Iterator<PromptItem> it = m_Paragraph.iterator();
		while(it.hasNext()) {
			PromptItem item = it.next();
			// Prompts are created without grid lines, so their filler cells are empty containers.
			add(new PromptContainer(item));
		}
		m_ParagraphContainer = new Container();
	}

	/* (non-Javadoc)
	 * @see com.quatelin.mdcclient.lib.interfaces.Buildable#build()
	 */
	@Override
	public void build() {
		// Clearing lets build run again without old components staying in the table.
		m_ParagraphContainer.removeAll();
		// The prompts' build calls below must come before balanceGrid and conformAllRowHeights,
		// because each prompt's cells stay null until its build runs.
		PromptGrid grid = new PromptGrid(this, m_MaxWidth);
		Iterator<PromptContainer> it = iterator();
		while(it.hasNext()) {
			PromptContainer pc = it.next();
			pc.build();
		}
		if((RMLogger.getInstance().getLogFlags() & RMLogger.DEBUG_CAT_UI) != 0) {
			RMLogger.getInstance().log(this, "Balancing grid...", RMLogger.DEBUG_CAT_UI);
		}
		// A failure in either grid step is only logged, and only when the UI category is on; the
		// table is still filled from whatever state the grid is left in.
		try {
			grid.balanceGrid();
		} catch (Exception e) {
			if((RMLogger.getInstance().getLogFlags() & RMLogger.DEBUG_CAT_UI) != 0) {
				RMLogger.getInstance().log(this, "Exception caught while balancing grid!\n"+UsefulTools.getExceptionStackTrace(e), RMLogger.DEBUG_CAT_UI);
			}
		}
		if((RMLogger.getInstance().getLogFlags() & RMLogger.DEBUG_CAT_UI) != 0) {
			RMLogger.getInstance().log(this, "Balanced grid.", RMLogger.DEBUG_CAT_UI);
		}
		try {
			grid.conformAllRowHeights();
		} catch (Exception e) {
			if((RMLogger.getInstance().getLogFlags() & RMLogger.DEBUG_CAT_UI) != 0) {
				RMLogger.getInstance().log(this, "Exception caught while conforming prompt row heights!\n"+UsefulTools.getExceptionStackTrace(e), RMLogger.DEBUG_CAT_UI);
			}
		}
		/* time to fill the grid table - THIS IS THE ACTUAL CODE TO BUILD THE PROMPTS */
		int columnCount = grid.getColumnCountOld();
		if((RMLogger.getInstance().getLogFlags() & RMLogger.DEBUG_CAT_UI) != 0) {
			RMLogger.getInstance().log(this, "Prompt column count: "+columnCount, RMLogger.DEBUG_CAT_UI);
		}
		if((RMLogger.getInstance().getLogFlags() & RMLogger.DEBUG_CAT_UI) != 0) {
			RMLogger.getInstance().log(this, "Prompt row count: "+m_Paragraph.size(), RMLogger.DEBUG_CAT_UI);
		}
		// Rows come from the paragraph size and columns from the grid; each added component takes
		// the next table cell in order, so the padding below keeps later components in the right
		// columns.
		m_ParagraphLayout = new TableLayout(m_Paragraph.size(), columnCount);
		m_ParagraphContainer.setLayout(m_ParagraphLayout);
		fillGridWithSpanOld(grid, columnCount);
	}
	/**
	 * For each PromptRow, first records the horizontal span of every component in the lower and
	 * upper rows, using 0 for components that are not SpannableAnswer, so that each cell can adopt
	 * the span of the cell at the same position in the other row.
	 */
	private void fillGridWithSpanOld (PromptGrid grid, int columnCount) {
		if((RMLogger.getInstance().getLogFlags() & RMLogger.DEBUG_CAT_UI) != 0) {
			RMLogger.getInstance().log(this, "Filling grid...", RMLogger.DEBUG_CAT_UI);
		}
		int column = 0;
		int[] lowerSpans;
		int[] upperSpans;
		Iterator<PromptRow> itRow = grid.iterator();
		while(itRow.hasNext()) {
			PromptRow pRow = itRow.next();
			lowerSpans = new int[pRow.getLowerRow().size()];
			upperSpans = new int[pRow.getLowerRow().size()];
			int i = 0;
			Iterator<Component> itSpans = pRow.getLowerRow().iterator();
			while(itSpans.hasNext()) {
				Component compo = itSpans.next();
				if(compo instanceof SpannableAnswer) {
					lowerSpans[i] = ((SpannableAnswer)compo).getHSpan();
				} else {
					lowerSpans[i] = 0;
				}
				i ++;
			}
			i = 0;
			itSpans = pRow.getUpperRow().iterator();
			while(itSpans.hasNext()) {
				Component compo = itSpans.next();
				if(compo instanceof SpannableAnswer) {
					upperSpans[i] = ((SpannableAnswer)compo).getHSpan();
				} else {
					upperSpans[i] = 0;
				}
				i ++;
			}
			//upper paragraph grid populator
			column = 0;
			int columnGridIterator = 0;
			int span;
			Iterator<Component> it1 = pRow.getUpperRow().iterator();
			while(it1.hasNext()) {
				Component compo = it1.next();
				// If the lower-row cell at this position spans, this upper cell takes the same
				// span so both rows keep the same column boundaries; otherwise the cell uses its
				// own span when that is above 1, and one column if not.
				if(lowerSpans[column] > 0) {
					span = PromptGrid.calculateSpan(lowerSpans[column]);
					m_ParagraphContainer.addComponent(UsefulTools.createSpanHorizontalConstraint(m_ParagraphLayout,span), compo);
					columnGridIterator += span;
				} else {
					if(compo instanceof SpannableAnswer) {
						span = PromptGrid.calculateSpan(((SpannableAnswer)compo).getHSpan());
						if(span > 1) {
							m_ParagraphContainer.addComponent(UsefulTools.createSpanHorizontalConstraint(m_ParagraphLayout,span), compo);
							columnGridIterator += span;
						} else {
							m_ParagraphContainer.addComponent(compo);
							columnGridIterator ++;
						}
					} else {
						m_ParagraphContainer.addComponent(compo);
						columnGridIterator ++;
					}
				}
				column ++;
			}
			// Pads with empty containers up to columnCount so the next row starts at the first
			// column; with columnCount 4, an upper row whose first cell spans 2 and whose second
			// takes 1 uses 3 columns, so one empty container is added.
			while(columnGridIterator < columnCount) {
				m_ParagraphContainer.addComponent(new Container());
				columnGridIterator ++;
			}
			//lower paragraph grid populator
			column = 0;
			columnGridIterator = 0;
			Iterator<Component> it2 = pRow.getLowerRow().iterator();
			while(it2.hasNext()) {
				Component compo = it2.next();
				// Mirror of the upper pass: a lower cell copies the span of the upper cell at the
				// same position.
				if(upperSpans[column] > 0) {
					span = PromptGrid.calculateSpan(upperSpans[column]);
					m_ParagraphContainer.addComponent(UsefulTools.createSpanHorizontalConstraint(m_ParagraphLayout, span), compo);
					columnGridIterator += span;
				} else {
					if((compo instanceof SpannableAnswer)) {
						span = PromptGrid.calculateSpan(((SpannableAnswer)compo).getHSpan());
						if(span > 1) {
							m_ParagraphContainer.addComponent(UsefulTools.createSpanHorizontalConstraint(m_ParagraphLayout, span), compo);
							columnGridIterator += span;
						} else {
							m_ParagraphContainer.addComponent(compo);
							columnGridIterator ++;
						}
					} else {
						m_ParagraphContainer.addComponent(compo);
						columnGridIterator ++;
					}
				}
				column ++;
			}
			// Same padding for the lower row, so the next PromptRow's upper row starts at the
			// first column.
			while(columnGridIterator < columnCount) {
				m_ParagraphContainer.addComponent(new Container());
				columnGridIterator ++;
			}
		}
		if((RMLogger.getInstance().getLogFlags() & RMLogger.DEBUG_CAT_UI) != 0) {
			RMLogger.getInstance().log(this, "Grid complete.", RMLogger.DEBUG_CAT_UI);
		}
	}
	
	/**
	 * Returns a new list holding this paragraph's prompts in order.
	 */
	public ArrayList<PromptContainer> getAllPrompts () {
		ArrayList<PromptContainer> prompts = new ArrayList<PromptContainer>();
		Iterator<PromptContainer> it = iterator();
		while(it.hasNext()) {
			prompts.add(it.next());
		}
		return prompts;
	}
	
	public PromptContainer getPromptContainer(int index) {
		return get(index);
	}
	
	public Container getContainer () {
		return m_ParagraphContainer;
	}
}

package com.quatelin.mdcclient.lib.objects.prompts;

import com.quatelin.mdcclient.ui.components.containers.prompts.PromptContainer;
import com.quatelin.mdcclient.ui.components.containers.prompts.answer.SpannableAnswer;
import com.sun.lwuit.Component;

import java.util.LinkedList;
import java.util.List;

/**
 * Rows of rendered prompts. Columns count two per prompt (question and answer), which is why
 * prompt counts come from i / 2 and spans from 2n-1.
 */
public class PromptGrid extends LinkedList<PromptRow>
{
	private int m_MaxWidth;
	
	public PromptGrid(List<PromptContainer> renderedPrompts, int maxWidth)
	{
		m_MaxWidth = maxWidth;
		
		// Add the first item to the first row
		this.add(new PromptRow());
		// renderedPrompts must hold at least one prompt, or this throws.
		this.get(0).add(renderedPrompts.get(0));
		
		// A prompt that may sit across joins the last row; any other prompt starts a new row.
		for(int i = 1; i < renderedPrompts.size(); i++)
		{
			PromptContainer current = renderedPrompts.get(i);
			// The across flag of the current prompt decides whether it joins the previous row.
			if(current.getPromptItem().isAcrossOK())
			{
				this.get(this.size() - 1).add(current);
			}
			else
			{
				this.add(new PromptRow());
				this.get(this.size() - 1).add(current);
			}
		}
	}


	/** Balances grid by moving components to trailing rows in event that a row's perferedW exceeds the Screen's W.
	 * This is defined to be a reactive method, since it depends on existing components PreferedW and not the MaxW
	 * of this row and its parent.  It calls itself again after each move.
	 */
	public void balanceGrid()
	{
		int[] columnWidths = getColumnWidths();

		
		// Add up the column widths until they exceed the maximum width; that column decides the maximum column.
		int rowIndex = 0;
		int maxColumn = -1;
		int overage = 0;
		// Example: widths {40,60,50,70} with a maximum of 120 sum to 40, 100, 150. The sum
		// overflows at i=2, so maxColumn is 1 and a row may keep one prompt.
		for(int i = 0; i < columnWidths.length; i++)
		{
			overage += columnWidths[i];
			if(overage > m_MaxWidth)
			{
				maxColumn = i / 2;
				break;
			}
		}
		
		// If the total width is within bounds, no need to pick in.
		if(maxColumn == -1)
		{
			return;
		}
		
		// Else, step down the rows, moving the last prompt of a row with too many prompts to the next row.
		PromptContainer component = null;
		// Only the first row longer than maxColumn gives up its last prompt. It is placed into the
		// next row, and the whole pass restarts with fresh widths.
		for(PromptRow row : this)
		{
			if(component != null)
			{
				// If the next row's first prompt may sit across, put the moved prompt in front of it; else insert a new row
				if(row.getFirst().getPromptItem().isAcrossOK())
				{
					row.addFirst(component);
				}
				else
				{
					PromptRow nextRow = new PromptRow();
					// rowIndex already points at the current row, so the new row lands right after
					// the row that gave up the prompt.
					this.add(rowIndex, nextRow);
					nextRow.addFirst(component);
				}
				balanceGrid();
				// The list was just changed inside the for-each, so iteration must not continue.
				return;
			}
			rowIndex++;
			
			// Keeps at least one prompt per row, which also ends the recursion once no row can
			// shrink.
			if(row.size() > maxColumn && row.size() > 1) // Require at least one prompt among a row.
			{
				component = row.get(row.size() - 1);  // Take the last prompt of the row to move down.
				row.remove(row.size() - 1);
			}
		}
		
		// If a prompt was taken from the last row, add it as a new row.
		if(component != null && rowIndex == this.size())
		{	
			this.add(new PromptRow());
			this.get(this.size() - 1).add(component);
			balanceGrid();
		}
	}
	
	/** Balances grid by moving components to trailing rows in event that a row's perferedW exceeds the Screen's W,
	 * also taking the extra width of spanning answers into account.
	 * This is defined to be a reactive method, since it depends on existing components PreferedW and not the MaxW
	 * of this row and its parent.
	 */
	public void balanceGridWithSpan()
	{
		int[] columnWidths = getColumnWidths();
		
		// Add up the column widths until they exceed the maximum width; that column decides the maximum column.
		int rowIndex = 0;
		int maxColumn = -1;
		int overage = 0;
		for(int i = 0; i < columnWidths.length; i++)
		{
			overage += columnWidths[i];
			if(overage > m_MaxWidth)
			{
				maxColumn = i / 2;
				break;
			}
		}
		
		
		PromptContainer component = null;
		for(PromptRow row : this)
		{
			// Adds the full width of columns covered by wide spans to the summed width.
			int extraWidth = calculateSpanExcessWidth(row, columnWidths);
			
			//If we have an overflow error, for that row, pop off the last element.
			if (overage + extraWidth > m_MaxWidth)
			{
				// Once set here, maxColumn stays in force for all later rows.
				maxColumn = row.size() -1 ;
			}
			
			// If the total width is within bounds, no need to pick in.
			if(maxColumn == -1)
			{
				// Returns only if nothing has overflowed so far, which can only happen on the
				// first row.
				return;
			}
			
			// Else, step down the rows, moving the last prompt of a row with too many prompts to the next row.
			if(component != null)
			{
				// If the next row's first prompt may sit across, put the moved prompt in front of it; else insert a new row
				if(row.getFirst().getPromptItem().isAcrossOK())
				{
					row.addFirst(component);
				}
				else
				{
					PromptRow nextRow = new PromptRow();
					this.add(rowIndex, nextRow);
					nextRow.addFirst(component);
				}
				// Later passes use balanceGrid, which ignores spans.
				balanceGrid();
				return;
			}
				
			if(row.size() > maxColumn && row.size() > 1) // Require at least one prompt among a row.
			{
				component = row.get(row.size() - 1);  // Take the last prompt of the row to move down.
				row.remove(row.size() - 1);
			}
			
			rowIndex++;
		}
		
		// If a prompt was taken from the last row, add it as a new row.
		if(component != null && rowIndex == this.size())
		{	
			this.add(new PromptRow());
			this.get(this.size() - 1).add(component);
			balanceGrid();
		}
	}
	
	public void conformAllRowHeights()
	{
		for(PromptRow row : this)
		{
			row.conformHeight();
		}
	}
	
	/**
	 * @return the largest number of components in an upper row, ignoring spans
	 */
	public int getColumnCountOld()
	{
		// Largest upper-row size, counting each component as one column.
		int columnCount = 0;
		for(PromptRow row : this)
		{
			if(row.getUpperRow().size() > columnCount)
			{
				columnCount = Math.max(columnCount, row.getUpperRow().size());
			}
		}
		
		return columnCount;
	}
	
	/**
	 * Like getColumnCountOld, but widens each component by its span. A lower-row span takes
	 * precedence at the same position. Both span arrays are sized by the lower row, so the upper
	 * row must not be longer.
	 */
	public int getColumnCount() {
		int columnCount = 0;
		for (PromptRow row : this) {
			int[] lowerSpans = new int[row.getLowerRow().size()];
			int[] upperSpans = new int[row.getLowerRow().size()];
			int i = 0, j = 0;
			for (Component n : row.getLowerRow()) {
				if (n instanceof SpannableAnswer) {
					lowerSpans[i] = ((SpannableAnswer) n).getHSpan();
				} else {
					lowerSpans[i] = 0;
				}
				i++;
			}

			for (Component n : row.getUpperRow()) {
				if (n instanceof SpannableAnswer) {
					upperSpans[j] = ((SpannableAnswer) n).getHSpan();
				} else {
					upperSpans[j] = 0;
				}
				j++;
			}

			// Count the upper row's columns, using the lower row's span at the same position if it has one
			int upperColumns = 0;
			j = 0;
			for (Component n : row.getUpperRow()) {
				int span;
				if (lowerSpans[j] <= 0) {
					if (n instanceof SpannableAnswer) {
						// A span of 1 or less counts as one column. A span of 2 counts as
						// calculateSpan(2) = 3 columns.
						span = calculateSpan(((SpannableAnswer) n).getHSpan());
						if (span > 1) {
							upperColumns += span;
						} else {
							upperColumns++;
						}
					} else {
						upperColumns++;
					}
				} else {
					span = calculateSpan(lowerSpans[j]);
					upperColumns += span;
				}
				j++;
			}

			// Count the lower row's columns the same way, using the upper row's spans
			int lowerColumns = 0;
			int a = 0;
			for (Component n : row.getLowerRow()) {
				int span;
				if (upperSpans[a] <= 0) {
					if (n instanceof SpannableAnswer) {
						span = calculateSpan(((SpannableAnswer) n).getHSpan());
						if (span > 1) {
							lowerColumns += span;
						} else {
							lowerColumns++;
						}
					} else {
						lowerColumns++;
					}
				} else {
					span = calculateSpan(upperSpans[a]);
					lowerColumns += span;
				}
				a++;
			}

			columnCount = Math.max(Math.max(columnCount, lowerColumns), upperColumns);
		}
		return columnCount;
	}
	
	
	/** Helper method. Outputs the width over extra span.
	 * e.g. 0 span from col 1 to 1 or 1 span from col 1 to 2 has no extra width
	 * 
	 * @param row
	 * @param columnWidths
	 * @return
	 */
	private static int calculateSpanExcessWidth(PromptRow row, int[] columnWidths)
	{
		int spanWidthOver = 0;
		for(int i = 0; i < row.size(); i++)
		{
			PromptContainer prompt = row.get(i);
			if(prompt.getAnswer() instanceof SpannableAnswer)
			{
				int span = calculateSpan(((SpannableAnswer)prompt.getAnswer()).getHSpan());
				
				if(prompt.getPromptItem().isAnswerBelowQuestion())
				{
					// No special handling for answers below the question.
				}
				
				// Prompt i starts at column 2i. Only spans of 2 or more pass the test below.
				// Example: i=1 with span 2 covers columns 2 to 4 and adds the sum of widths[2..4].
				int startColumn = i * 2;
				int endColumn = i * 2 + span;
				if(endColumn - startColumn - 1 > 1)
				{
					for(int index = startColumn; index < endColumn && index < columnWidths.length; index++)
					{
						spanWidthOver += columnWidths[index];
					}
				}
			}
		}
		
		return spanWidthOver;
	}
	
	/** Calculates the widths of the columns of this grid as the largest perferedW of the components in each column.
	 * Spanning answers are not counted.
	 */
	private int[] getColumnWidths()
	{
		// One slot per column of getColumnCountOld. Components past that index never set a width.
		int[] widths = new int[getColumnCountOld()];
		for(PromptRow row : this) // row elements...
		{
			for(int column = 0; column < widths.length; column++)
			{
				Component element;
				if(column < row.getUpperRow().size())
				{
					element = row.getUpperRow().get(column);
					
					if (element instanceof SpannableAnswer)
					{
						// Spanning answers do not set a column width.
					}
					else
					{
						if(element.getPreferredW() > widths[column])
						{
							widths[column] = element.getPreferredW();
						}
					}
				}
				
				if(column < row.getLowerRow().size())
				{
					element = row.getLowerRow().get(column);
					
					if (element instanceof SpannableAnswer)
					{
						// Spanning answers do not set a column width.
					}
					else
					{
						if(element.getPreferredW() > widths[column])
						{
							widths[column] = element.getPreferredW();
						}
					}
				}
			}
		}
		
		return widths;
	}

	/** Converts a span counted in prompts to the number of grid columns it covers.
	 * @param rawspan
	 * @return
	 */
	public static int calculateSpan(int rawspan)
	{
		// 1 gives 1, 2 gives 3, 3 gives 5, and 0 gives -1.
		return (rawspan*2)-1;
	}
}

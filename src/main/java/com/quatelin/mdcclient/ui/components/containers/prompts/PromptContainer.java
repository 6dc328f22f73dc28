/*
 * Wraps one PromptItem as a question text area plus a list of answer components, and exposes four
 * cell components that a grid places in two rows. The constructor creates the question and a first
 * answer chosen by the item's type through createAnswer. build must run before the getTop and
 * getBottom accessors, because it is what fills the four cells. Looping prompts can gain further
 * answers through initNewAnswer, and m_CurrentAnswerIndex advances with each one so build and
 * getAnswer use the newest answer. getPromptListItemWithAnswerValue turns the entered answers into
 * a PromptsListItem based on the configured prompt with the same ID.
 */
package com.quatelin.mdcclient.ui.components.containers.prompts;

import com.quatelin.mdcclient.anchor.MainAnchorPoint;
import com.quatelin.mdcclient.framework.listitem.PromptsListItem;
import com.quatelin.mdcclient.lib.interfaces.Buildable;
import com.quatelin.mdcclient.lib.objects.prompts.PromptItem;
import com.quatelin.mdcclient.lib.objects.prompts.PromptItemButton;
import com.quatelin.mdcclient.lib.objects.prompts.PromptItemHtml;
import com.quatelin.mdcclient.lib.objects.prompts.PromptItemPick;
import com.quatelin.mdcclient.lib.objects.prompts.PromptItemPickPay;
import com.quatelin.mdcclient.ui.components.containers.prompts.answer.AbstractAnswer;
import com.quatelin.mdcclient.ui.components.containers.prompts.answer.AlphaAnswer;
import com.quatelin.mdcclient.ui.components.containers.prompts.answer.BlankAnswer;
import com.quatelin.mdcclient.ui.components.containers.prompts.answer.ButtonAnswer;
import com.quatelin.mdcclient.ui.components.containers.prompts.answer.CounterAnswer;
import com.quatelin.mdcclient.ui.components.containers.prompts.answer.HTMLAnswer;
import com.quatelin.mdcclient.ui.components.containers.prompts.answer.ListAnswer;
import com.quatelin.mdcclient.ui.components.containers.prompts.answer.MoneyAnswer;
import com.quatelin.mdcclient.ui.components.containers.prompts.answer.NumberAnswer;
import com.quatelin.mdcclient.ui.components.containers.prompts.answer.PickPayAnswer;
import com.quatelin.mdcclient.ui.components.containers.prompts.answer.RadioAnswer;
import com.quatelin.mdcclient.ui.components.containers.prompts.answer.SignatureAnswer;
import com.sun.lwuit.Component;
import com.sun.lwuit.Container;
import com.sun.lwuit.Label;
import com.sun.lwuit.plaf.Border;

import java.util.ArrayList;
import java.util.List;

/**
 * Container for a PromptItem's question label and its answer components,
 * laid out as four cells that are placed by the prompt grid.
 */

public class PromptContainer extends Container implements Buildable {

	/**
	 * The answer list starts with exactly one entry, so index 0 is valid for getAnswer before
	 * initNewAnswer is ever called; the grid-line flag is fixed here and read only by build.
	 */
	public PromptContainer (PromptItem inItem, boolean showGridLines) {
		m_Item = inItem;
		m_AnswerContainers = new ArrayList<AbstractAnswer>();
		m_AnswerContainers.add(createAnswer(m_Item));
		m_QuestionLabel = new PromptTextArea (m_Item.getLabelString());
		m_ShowGridLines = showGridLines;
	}
	
	@Override
	public void build () {
		// Alignment is chosen on each build from the item, so the question text sits to the right
		// or the left of its cell.
		if(getPromptItem().isQuestionRightJustified()) {
			getQuestionLabel().getStyle().setAlignment(Component.RIGHT);
		} else {
			getQuestionLabel().getStyle().setAlignment(Component.LEFT);
		}
		// An empty question collapses to zero height so an answer-only prompt reserves no vertical
		// space for it.
		if(m_QuestionLabel.getText().equals("")) {
			m_QuestionLabel.setPreferredH(0);
		}
		// Debug layout: filler cells are "." labels, and every cell gets a one-pixel line border
		// and its own foreground colour, so the four cell positions can be told apart on screen.
		if(m_ShowGridLines) {
			m_Cell_11 = m_QuestionLabel;
			// When the answer sits below the question it takes the bottom-left cell and the
			// top-middle cell is filler; otherwise the answer sits beside the question in the
			// top-middle cell and the bottom-left cell is filler.
			if(getPromptItem().isAnswerBelowQuestion()) {
				m_Cell_12 = new Label (".");
				m_Cell_21 = m_AnswerContainers.get(m_CurrentAnswerIndex);
			} else {
				m_Cell_12 = m_AnswerContainers.get(m_CurrentAnswerIndex);
				m_Cell_21 = new Label (".");
			}
			m_Cell_22 = new Label (".");
			m_Cell_11.getStyle().setBorder(Border.createLineBorder(1));
			m_Cell_11.getStyle().setFgColor(0x0000FF);
			m_Cell_12.getStyle().setBorder(Border.createLineBorder(1));
			m_Cell_12.getStyle().setFgColor(0xFF0000);
			m_Cell_21.getStyle().setBorder(Border.createLineBorder(1));
			m_Cell_21.getStyle().setFgColor(0xFF00FF);
			m_Cell_22.getStyle().setBorder(Border.createLineBorder(1));
			m_Cell_22.getStyle().setFgColor(0x00FF00);
		} else {
			// Same placement as above, but the fillers are empty Containers, so nothing is drawn
			// in unused cells.
			m_Cell_11 = m_QuestionLabel;
			if(getPromptItem().isAnswerBelowQuestion()) {
				m_Cell_12 = new Container();
				m_Cell_21 = m_AnswerContainers.get(m_CurrentAnswerIndex);
			} else {
				m_Cell_12 = m_AnswerContainers.get(m_CurrentAnswerIndex);
				m_Cell_21 = new Container();
			}
			m_Cell_22 = new Container();
		}
	}
	
	/**
	 * Convenience constructor with grid lines turned off.
	 */
	public PromptContainer (PromptItem inItem) {
		this(inItem, false);
	}
	
	/**
	 * Non-short-circuit AND: the flag ends up true only when the caller allows it and the item
	 * itself is looped, so valid=true on a non-looped item still stores false.
	 */
	public void setLoopingValid(boolean valid) {
		m_isLoopingValid = valid & getPromptItem().isLooped();
	}
	
	public void setOptionalValid(boolean valid) {
		m_isOptionalValid = valid & getPromptItem().isOptional();
	}
	
	/**
	 * The item's optional flag is checked again on read, not only when the value is stored.
	 */
	public boolean isOptionalValid() {
		return m_isOptionalValid & getPromptItem().isOptional();
	}
	
	public Component getTopLeft() {
		return m_Cell_11;
	}
	
	public Component getTopMid() {
		return m_Cell_12;
	}
	
	public Component getBottomLeft() {
		return m_Cell_21;
	}
	
	public Component getBottomMid() {
		return m_Cell_22;
	}
	
	/**
	 * Type-only factory for the answer kinds that need no choices; any type other than 1, 2, 3 or
	 * 5 throws IllegalArgumentException.
	 */
	public static AbstractAnswer createAnswer(int type) {
		switch(type) {
		case 1: return new MoneyAnswer("");
		case 2: return new NumberAnswer("");
		case 3: return new AlphaAnswer("", "");
		case 5: return new CounterAnswer("", 0, false);
		default: throw new IllegalArgumentException("Incorrect prompt type: " + type);
		}
	}
	
	/**
	 * Factory for the choice-based answers; only types 4, 6 and 7 are accepted, and the choices
	 * array is passed straight to the answer's constructor.
	 */
	public static AbstractAnswer createAnswer (int type, String[] choices) {
		switch(type) {
		case 4: return new ListAnswer(choices);
		case 6: return new RadioAnswer(choices);
		case 7: return new SignatureAnswer(choices);
		default: throw new IllegalArgumentException("Incorrect prompt type: " + type);
		}
	}
	
	/**
	 * Creates the answer component that matches the type of the given prompt item.
	 */
	public static AbstractAnswer createAnswer (PromptItem inItem) {
		// Switches on the item's type and casts the item to the subclass that carries that type's
		// extra data, so an item whose class does not match its type fails with
		// ClassCastException; an unknown type throws IllegalArgumentException.
		switch(inItem.getType()) {
		case 1:
			return new MoneyAnswer("");
		case 2:
			return new NumberAnswer("");
		case 3:
			return new AlphaAnswer("", "");
		case 4:
		{
			PromptItemPick pick = (PromptItemPick) inItem;
			return new ListAnswer(pick.getChoices());
		}
		case 5:
			// Unlike the int-only overload, the counter here also receives the item's ID.
			return new CounterAnswer("", 0, false, inItem.getID());
		case 6:
		{
			PromptItemPick pick = (PromptItemPick) inItem;
			return new RadioAnswer(pick.getChoices());
		}
		case 7:
		{
			PromptItemPick pick = (PromptItemPick) inItem;
			return new SignatureAnswer(pick.getChoices());
		}
		case 8:
		{
			PromptItemButton button = (PromptItemButton) inItem;
			return new ButtonAnswer(button.getButtonLabelString(), button.getActionTypes());
		}
		case 9:
		{
			PromptItemHtml html = (PromptItemHtml) inItem;
			return new HTMLAnswer (html.getHTML(), html.getWidth(), html.getHeight());
		}
		case 0:
		{
			// The BlankAnswer is given the type value, which is always 0 in this branch.
			return new BlankAnswer(inItem.getType());
		}
		case 10:
		{
			PromptItemPickPay pickpay = (PromptItemPickPay) inItem;
			return new PickPayAnswer (pickpay.getDefault(), pickpay.getChoices(), pickpay.getOptions());
		}
		default:
			throw new IllegalArgumentException("Incorrect prompt type: " + inItem.getType());
		}
	}
	
	public AbstractAnswer getAnswer() {
		return m_AnswerContainers.get(m_CurrentAnswerIndex);
	}
	
	public List<AbstractAnswer> getAnswers() {
		return m_AnswerContainers;
	}
	
	/**
	 * Adds a fresh answer of the same kind for a looped entry; starting with one answer at index
	 * 0, after one call the list holds two answers and the index is 1.
	 */
	public void initNewAnswer() {
		AbstractAnswer newAnswer = createAnswer(getPromptItem());
		m_AnswerContainers.add(newAnswer);
		if(getPromptItem().isKeepValue()) {
			newAnswer.setValue(getAnswer().getValue());
		}
		// The increment must come after the keep-value step: until then getAnswer() still returns
		// the previous answer, which is what supplies the copied value.
		m_CurrentAnswerIndex ++; 
	}
	
	public PromptTextArea getQuestionLabel() {
		return m_QuestionLabel;
	}
	
	/**
	 * Returns a PromptsListItem holding the entered value; several answers are joined with tabs.
	 */
	public PromptsListItem getPromptListItemWithAnswerValue() {
		// The configured prompt with this item's ID supplies the key and flags; the current
		// answer's value goes into the constructor, and the full entered value is set separately
		// below.
		PromptsListItem item = MainAnchorPoint.getAnchor().getConfigData().getConfigPrompt(m_Item.getID());
		PromptsListItem newItem = new PromptsListItem(MainAnchorPoint.getAnchor(), item.getKey(), getAnswer().getValue(), item.getFlags());
		String s;
		// A single answer is used as is; with several, all values are joined in list order with a
		// tab between each pair and none at the end, so answers "2", "5" and "7" give "2\t5\t7".
		if(m_AnswerContainers.size() == 1) {
			s = getAnswer().getValue();
		} else {
			int i = 0;
			s = "";
			while(i < m_AnswerContainers.size()) {
				s += m_AnswerContainers.get(i).getValue();
				i ++;
				if(i < m_AnswerContainers.size()) {
					s += "\t";
				}
			}
		}
		newItem.setPromptEnteredValue(s);
		return newItem;
	}

	public PromptItem getPromptItem() {
		return m_Item;
	}
	
	/**
	 * Layout cells filled by build: 11 is top-left and always the question, 12 is top-middle, 21
	 * is bottom-left, and 22 is bottom-middle and always filler.
	 */
	protected Component m_Cell_11;
	protected Component m_Cell_12;
	protected Component m_Cell_21;
	protected Component m_Cell_22;
	
	protected boolean m_isOptionalValid = false;
	protected boolean m_isLoopingValid = false;
	
	/**
	 * Index into m_AnswerContainers of the current answer; within this class only initNewAnswer
	 * moves it.
	 */
	protected int m_CurrentAnswerIndex = 0;

	protected final PromptItem m_Item;
	
	/**
	 * Every answer entered for this prompt, oldest first; it holds one entry after construction
	 * and grows by one with each initNewAnswer call.
	 */
	protected List<AbstractAnswer> m_AnswerContainers;
	protected PromptTextArea m_QuestionLabel;
	
	protected final boolean m_ShowGridLines;
}

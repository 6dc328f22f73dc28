package com.quatelin.mdcclient.arraylist;

import com.quatelin.mdcclient.ui.components.buttons.RMRadioButton;
import com.sun.lwuit.ButtonGroup;

import java.util.ArrayList;

/**
 * <P>ArrayList (extended) class for RadioButton objects.
 * </P>
 * <P>All buttons added share one ButtonGroup and are given the same preferred width.
 * </p>
 */
public class RMRadioButtonArrayList extends ArrayList<RMRadioButton>
{
	/**
	 * Keeps the serialized form of this list stable across builds.
	 */
	private static final long serialVersionUID = -3592327900789038088L;

	// member to store the width required by this object.
	private int m_maxWidth = 0;
	
	// Put all RadioButton components here to become exclusive.
	private ButtonGroup m_Group = new ButtonGroup();

	/**
	 * CTOR
	 */
	public RMRadioButtonArrayList()
	{
	}
	
	/**
	 * CTOR - Takes an array and creates radio buttons.  The first one is selected.
	 * @param radioButtonText - the label to apply to the button.
	 */
	public RMRadioButtonArrayList(String[] radioButtonText)
	{
		// Runs the no-argument constructor, whose body is empty; the fields are set by their
		// initializers.
		this();
		add(radioButtonText);
	}
		
	/**
	 * CTOR - Takes an array of radio buttons and adds them to the group.
	 * @param buttonArray - the componentes to add into the group
	 */
	public RMRadioButtonArrayList(RMRadioButton[] buttonArray)
	{
		this();
		add(buttonArray);
	}
	
	/**
	 * Return the button group associated to this list
	 */
	public ButtonGroup getGroup()
	{
		return m_Group;
	}

	/**
	 * Add a single radio button component
	 * @param radioButtonText - the label to apply to the button.
	 */
	public void add(String radioButtonText)
	{
		// Built with the one-argument constructor, unlike add(String[]), which passes 1f as well.
		RMRadioButton button = new RMRadioButton(radioButtonText);
		setMaxWidth(button);
		// Pass on to base class
		super.add(button);
		// add to exclusion group
		m_Group.add(button);
		// Every add resets the selection to the first button, so a selection made earlier is lost.
		conformSizes();
		
	}
	
	/**
	 * Add an set of radio button component. Default to single selection
	 * @param radioButtonTexts - the labels to apply to the buttons.
	 */
	public void add(String[] radioButtonTexts)
	{
		for (String buttontext : radioButtonTexts)
		{
			RMRadioButton button = new RMRadioButton(buttontext, 1f);
			setMaxWidth(button);
			// Pass on to base class
			super.add(button);
			// add to exclusion group
			m_Group.add(button);
		}
		conformSizes();
	}
	
	/**
	 * Add an arry of radio button components
	 * @param pAddList - the buttons to add.
	 */
	public void add(RMRadioButton[] pAddList)
	{
		for (RMRadioButton button : pAddList)
		{
			setMaxWidth(button);
			// Pass on to base class
			super.add(button);
			// add to exclusion group
			m_Group.add(button);
		}
		conformSizes();
	}

	/**
	 * Called after each add. It selects index 0 (clears the selection if the list is empty) and
	 * sets every button, old and new, to the current widest width.
	 */
	private void conformSizes() {
		setSelected(0);
		for (RMRadioButton button: this)
			button.setPreferredW(m_maxWidth);
		
	}

	/**
	 * m_maxWidth only grows. For example, preferred width 80 and height 20 give 80 + 20/4 = 85.
	 */
	private void setMaxWidth(RMRadioButton pButton) {
		// keep the largest preferred width plus a quarter of the button height.
		m_maxWidth = Math.max(m_maxWidth, pButton.getPreferredW() + (pButton.getPreferredH()/4));
	
	}
	
	/**
	 * Return the maximum width required by this object
	 * @return the width applied to every button
	 */
	public int getMaxWidth()
	{
		return m_maxWidth;
	}
	
	public String getSelectedValue()
	{
		int index = getGroup().getSelectedIndex();
		if (index < 0)
			return null;
		return getGroup().getRadioButton(index).getText();
	}

	/**
	 * Return the index of the selection
	 */
	public int getSelectedIndex()
	{
		return getGroup().getSelectedIndex();
	}
	
	/**
	 * Set the given item as the selected one.
	 * @param pIndex - the item that needs to be selected.
	 */
	public void setSelected(int pIndex)
	{
		// An empty group or an out-of-range index clears the selection instead of throwing.
		if (getGroup().getButtonCount() >= 1 && pIndex >= 0 && pIndex < getGroup().getButtonCount())
			getGroup().setSelected(pIndex);
		else
			getGroup().clearSelection();
	}

	/**
	 * Set the given item as the selected one. Pass in the index
	 * @param pIndex - the item that needs to be selected.
	 */
	public void setSelected(String pIndex)
	{
		// A non-numeric string throws NumberFormatException.
		setSelected(Integer.parseInt(pIndex));
	}
}

/*
 * Keeps radio buttons in list order and registers each one added through the add overloads here in
 * one ButtonGroup, so list positions and group indices match. Selection is read and set through
 * that group.
 */
package com.quatelin.mdcclient.arraylist;

import com.quatelin.mdcclient.ui.components.buttons.MediumRadioButton;
import com.sun.lwuit.ButtonGroup;

import java.util.ArrayList;

public class MediumFontRadioButtonArrayList extends ArrayList<MediumRadioButton> {
	
		private static final long serialVersionUID = -3592327900789038088L;
		private ButtonGroup m_Group = new ButtonGroup();
		
		
		public MediumFontRadioButtonArrayList() {
		}
		
		public MediumFontRadioButtonArrayList(String[] radioButtons){
			this();
			this.add(radioButtons);
		}
		
		public MediumFontRadioButtonArrayList(MediumRadioButton[] radioButtons){
			this();
			this.add(radioButtons);
		}
		
		public ButtonGroup getGroup(){
			return m_Group;
		}

		public void add(String label){
			MediumRadioButton tmpRB = new MediumRadioButton(label);
			// Calls the inherited ArrayList add. A button added only that way skips the group, and
			// list positions no longer match group indices.
			this.add(tmpRB);
			
			m_Group.add(tmpRB);			
		}
		
		public void add(String[] labels){
			for (String label : labels){
				MediumRadioButton tmpRB = new MediumRadioButton(label);
				this.add(tmpRB);
				
				m_Group.add(tmpRB);
			}
		}
		
		public void add(MediumRadioButton[] labels){
			for (MediumRadioButton label : labels){
				this.add(label);				
				
				m_Group.add(label);
			}
		}
		
		
		/** The widest button's preferred width. */
		public int getMaxWidth(){
			int maxWidth = 0;
			for (MediumRadioButton button : this)
				maxWidth = Math.max(maxWidth, button.getPreferredW());
			return maxWidth;
		}

		public int getSelectedIndex(){
			return this.getGroup().getSelectedIndex();
		}
		
		public void setSelected(int index) {
			// An empty group, or an index outside 0 to count-1, clears the selection. With three
			// buttons, both 3 and -1 clear it.
			if(this.getGroup().getButtonCount() < 1 || index < 0 || index >= this.getGroup().getButtonCount()){
				this.getGroup().clearSelection();
			}else{
				this.getGroup().setSelected(index);
			}

		}
		/**
		 * Parses the text with Integer.parseInt, so "2" selects the third button and non-numeric
		 * text throws NumberFormatException.
		 */
		public void setSelected(String index){
			this.setSelected(Integer.parseInt(index));
		}
}

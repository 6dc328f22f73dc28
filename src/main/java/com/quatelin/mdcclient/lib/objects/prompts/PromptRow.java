/*
 * Groups the prompt containers shown side by side in one row and exposes their top and bottom
 * corner components as two flat lists. It can also stretch the bottom components so the row
 * reaches a minimum height.
 */
package com.quatelin.mdcclient.lib.objects.prompts;

import com.quatelin.mdcclient.ui.UIController;
import com.quatelin.mdcclient.ui.components.containers.prompts.PromptContainer;
import com.sun.lwuit.Component;

import java.util.LinkedList;

public class PromptRow extends LinkedList<PromptContainer> {

	public LinkedList<Component> getUpperRow(){
		// Components are added in container order, left then middle for each, so the list holds
		// two entries per container.
		LinkedList<Component> rtn = new LinkedList<Component>();
		for(PromptContainer pc : this){
			rtn.add(pc.getTopLeft());
			rtn.add(pc.getTopMid());
		}
		return rtn;
	}


	public LinkedList<Component> getLowerRow(){
		LinkedList<Component> rtn = new LinkedList<Component>();
		for(PromptContainer pc : this){
			rtn.add(pc.getBottomLeft());
			rtn.add(pc.getBottomMid());
		}
		return rtn;
	}
	
	/**
	 * <p>If the tallest top row component and the tallest bottom row component together are
	 * lower than the minimum button height, the bottom row components are given the remaining
	 * height.</p>
	 */
	public void conformHeight(){
		
		int maxbottomHeight = 0;
		LinkedList<Component> bottomRow = getLowerRow(); 
		for(Component comp : bottomRow){
			if(comp.getPreferredH() > maxbottomHeight){
				maxbottomHeight = comp.getPreferredH();
			}
		}
		
		int maxTopHeight = 0;
		LinkedList<Component> topRow = getUpperRow();
		for(Component comp : topRow){
			if(comp.getPreferredH() > maxTopHeight){
				maxTopHeight = comp.getPreferredH();
			}
		}
		
		int min_height = UIController.ScreenSize.getLeftContainerButtonHeight(false);
		// Example: a tallest top of 20, a tallest bottom of 15 and a minimum of 50 give 35 < 50,
		// so each bottom component is set to 30. A sum at or above the minimum leaves the heights
		// unchanged.
		if(maxbottomHeight + maxTopHeight < min_height){
			for(Component comp : bottomRow){
				comp.setPreferredH(min_height - maxTopHeight);
			}
		}
	}

}

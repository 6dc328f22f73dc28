/*
 * Extends the LWUIT list model with inserting an item at a given index.
 */
package com.quatelin.mdcclient.ui.interfaces;

import com.sun.lwuit.list.ListModel;

public interface EnhancedListModel extends ListModel{
	public void addItem(int index, Object item);
}

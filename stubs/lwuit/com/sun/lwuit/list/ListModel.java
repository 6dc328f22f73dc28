// Stand-in for the ListModel of the LWUIT Android port (com.sun.lwuit.list.ListModel), with the
// port's getSelectionListeners, getDataChangedListeners and indexOf. Selection and data-changed
// listeners live on the model.
package com.sun.lwuit.list;

import java.util.Vector;

import com.sun.lwuit.events.DataChangedListener;
import com.sun.lwuit.events.SelectionListener;

public interface ListModel {
	Object getItemAt(int index);

	int getSize();

	int getSelectedIndex();

	void setSelectedIndex(int index);

	void addDataChangedListener(DataChangedListener l);

	void removeDataChangedListener(DataChangedListener l);

	Vector getDataChangedListeners();

	void addSelectionListener(SelectionListener l);

	void removeSelectionListener(SelectionListener l);

	Vector getSelectionListeners();

	void addItem(Object item);

	void removeItem(int index);

	int indexOf(Object item);
}

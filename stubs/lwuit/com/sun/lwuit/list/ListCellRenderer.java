// Stand-in for LWUIT's com.sun.lwuit.list.ListCellRenderer.
package com.sun.lwuit.list;

import com.sun.lwuit.Component;
import com.sun.lwuit.List;

public interface ListCellRenderer {
	Component getListCellRendererComponent(List list, Object value, int index, boolean isSelected);

	/** May return null: this stand-in paints no separate focus component. */
	Component getListFocusComponent(List list);
}

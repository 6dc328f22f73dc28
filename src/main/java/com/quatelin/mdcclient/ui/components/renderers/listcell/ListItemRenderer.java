/*
 * Renders each list row as one medium label filling a border-layout container, reusing the same
 * container and label for every row. The row shows the item's toString text. When UsefulTools.as
 * yields null for the value, a warning is logged and the container is returned as it stands. Only
 * the focused list's selected row is drawn as white text on opaque black, and every other row gets
 * a transparent background with black text.
 */
package com.quatelin.mdcclient.ui.components.renderers.listcell;

import com.quatelin.mdcclient.debug.RMLogger;
import com.quatelin.mdcclient.framework.listitem.AbstractListItem;
import com.quatelin.mdcclient.lib.utils.UsefulTools;
import com.quatelin.mdcclient.ui.components.labels.MediumLabel;
import com.sun.lwuit.Component;
import com.sun.lwuit.Container;
import com.sun.lwuit.List;
import com.sun.lwuit.layouts.BorderLayout;
import com.sun.lwuit.list.ListCellRenderer;

public class ListItemRenderer extends Container
		implements ListCellRenderer {

	private MediumLabel row;

	public ListItemRenderer() {
		row = new MediumLabel("");
		setLayout(new BorderLayout());
		addComponent(BorderLayout.CENTER, row);
	}

	public Component getListCellRendererComponent(List list, Object value,
			int index, boolean isSelected) {

		AbstractListItem item = UsefulTools.as(AbstractListItem.class,
				value);

		if (item == null) {
			if ((RMLogger.getInstance().getLogFlags() & RMLogger.DEBUG_CAT_WARN) != 0L) {
				RMLogger.getInstance().log(
						this,
						"Expected item of class AbstractListItem, "
								+ "instead received item of "
								+ (value == null ? null : value.getClass()), RMLogger.DEBUG_CAT_WARN);
			}

			// Returning early leaves the label text and colours from the previously rendered row
			// in place.
			return this;
		}

		row.setText(item.toString());

		// Selection styling needs all of isSelected, list focus and the list's selected item equal
		// to value, so an unfocused list paints its selected row like any other.
		if ((list != null) && (value != null) && isSelected && list.hasFocus()
				&& (list.getSelectedItem().equals(value))) {

			getStyle().setBgTransparency(255, false);
			getStyle().setBgColor(0xFF000000);
			getStyle().setFgColor(0xFFFFFFFF);

			row.getStyle().setBgTransparency(255, false);
			row.getStyle().setBgColor(0xFF000000);
			row.getStyle().setFgColor(0xFFFFFFFF);
		} else {
			// Only transparency and text colour are reset here; the black background colour set
			// earlier stays, but it is not painted at transparency 0.
			getStyle().setBgTransparency(0, false);

			getStyle().setFgColor(0xFF000000);

			row.getStyle().setBgTransparency(0, false);

			row.getStyle().setFgColor(0xFF000000);
		}

		return this;
	}

	/**
	 * No separate focus component is supplied to the list.
	 */
	public Component getListFocusComponent(List list) {
		return null;
	}
}

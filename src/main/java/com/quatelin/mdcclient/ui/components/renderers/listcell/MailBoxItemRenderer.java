/*
 * Renders a mail message row as three bold labels side by side: the time with a direction arrow,
 * the status, and the message text, packed in a horizontal box on the west side of a border
 * layout. The time and status columns take their widths from template labels built from LabelsText
 * strings. The text label gets whatever is left of the given center panel's preferred width,
 * computed once in the constructor. Each render call reuses the same labels: it sets the selection
 * colours first, then fills the text from the AbstractMailMessageDO value.
 */
package com.quatelin.mdcclient.ui.components.renderers.listcell;

import com.quatelin.mdcclient.debug.RMLogger;
import com.quatelin.mdcclient.lib.resources.LabelsText;
import com.quatelin.mdcclient.lib.utils.CalendarHelpers;
import com.quatelin.mdcclient.lib.utils.UsefulTools;
import com.quatelin.mdcclient.permanentstorage.mailmessages.AbstractMailMessageDO;
import com.quatelin.mdcclient.ui.components.labels.MediumLabel;
import com.sun.lwuit.Component;
import com.sun.lwuit.Container;
import com.sun.lwuit.Font;
import com.sun.lwuit.Label;
import com.sun.lwuit.List;
import com.sun.lwuit.geom.Dimension;
import com.sun.lwuit.layouts.BorderLayout;
import com.sun.lwuit.layouts.BoxLayout;
import com.sun.lwuit.list.ListCellRenderer;

import java.util.Date;

public class MailBoxItemRenderer extends Container implements ListCellRenderer {

	/**
	 * Sizing template only; it is never added to the layout, and its preferred size fixes the time
	 * column width, as STATUS_FORMAT does for the status column.
	 */
	private final MediumLabel TIME_FORMAT = new MediumLabel(LabelsText.timeFormat(), Font.STYLE_BOLD);

	private final MediumLabel STATUS_FORMAT = new MediumLabel(LabelsText.stat(), Font.STYLE_BOLD);

	private MediumLabel msgTime;
	private MediumLabel msgStatus;
	private MediumLabel msgText;
	/**
	 * Empty label handed back as the list's focus component.
	 */
	private Label focus;

	private Container m_pnlCenter;

	public MailBoxItemRenderer(Container pnlCenter) {

		msgTime = new MediumLabel("", Font.STYLE_BOLD);
		msgStatus = new MediumLabel("", Font.STYLE_BOLD);
		msgText = new MediumLabel("", Font.STYLE_BOLD);
		focus = new Label("");

		m_pnlCenter = pnlCenter;
		setLayout(new BorderLayout());

		msgTime.setPreferredSize(TIME_FORMAT.getPreferredSize());
		msgStatus.setPreferredSize(STATUS_FORMAT.getPreferredSize());

		// Text width is the panel width minus both template widths, e.g. 240 - 60 - 50 = 130, and
		// the height is the time template's height. The panel width is read only here, so later
		// size changes to the panel do not reach this label.
		msgText.setPreferredSize(new Dimension(
				m_pnlCenter.getPreferredW() - TIME_FORMAT.getPreferredW()
						- STATUS_FORMAT.getPreferredW(), TIME_FORMAT
						.getPreferredH()));

		Container timeStatusPanel = new Container(new BoxLayout(BoxLayout.X_AXIS));
		timeStatusPanel.addComponent(msgTime);
		timeStatusPanel.addComponent(msgStatus);
		timeStatusPanel.addComponent(msgText);

		addComponent(BorderLayout.WEST, timeStatusPanel);
	}

	public Component getListCellRendererComponent(List list, Object value,
			int index, boolean isSelected) {

		// A non-null value of another type throws ClassCastException here, while a null value
		// passes and skips the text update below.
		AbstractMailMessageDO ammdo = (AbstractMailMessageDO) value;

		// White on opaque black only when the row is selected, the list has focus and the list's
		// selected item equals value.
		if ((list != null) && (value != null) && isSelected && list.hasFocus()
				&& (list.getSelectedItem().equals(value))) {

			getStyle().setBgTransparency(255, false);
			getStyle().setBgColor(0xFF000000);
			getStyle().setFgColor(0xFFFFFFFF);

			msgTime.getStyle().setBgTransparency(255, false);
			msgTime.getStyle().setBgColor(0xFF000000);
			msgTime.getStyle().setFgColor(0xFFFFFFFF);

			msgStatus.getStyle().setBgTransparency(255, false);
			msgStatus.getStyle().setBgColor(0xFF000000);
			msgStatus.getStyle().setFgColor(0xFFFFFFFF);

			msgText.getStyle().setBgTransparency(255, false);
			msgText.getStyle().setBgColor(0xFF000000);
			msgText.getStyle().setFgColor(0xFFFFFFFF);

		} else {
			// Unlike the labels, the container's own text colour is not reset in this branch.
			getStyle().setBgTransparency(0, false);

			msgTime.getStyle().setBgTransparency(0, false);
			msgTime.getStyle().setFgColor(0xFF000000);

			msgStatus.getStyle().setBgTransparency(0, false);
			msgStatus.getStyle().setFgColor(0xFF000000);

			msgText.getStyle().setBgTransparency(0, false);
			msgText.getStyle().setFgColor(0xFF000000);
		}

		// For a null value the labels keep the text of the previously rendered row.
		if ( ammdo != null)
		{

			// Time comes from CalendarHelpers.formatHHcolonMM on the message's long date, followed
			// by " >" for inbound or " <" otherwise.
			msgTime.setText(CalendarHelpers.formatHHcolonMM(
					new Date(ammdo.getDateLong())) + (ammdo.isInbound() ? " >" : " <"));

			msgStatus.setText(ammdo.getStatusValue());

			// If reading the message text throws, the failure is logged under flag 8 and the label
			// is cleared.
			try
			{
				msgText.setText(ammdo.getMessageText());
			} catch (Exception e)
			{
				msgText.setText("");
				if ((RMLogger.getInstance().getLogFlags() & 
						RMLogger.DEBUG_CAT_ERROR) != 0L)
				{
					RMLogger.getInstance().
					log(this, e.toString() + 
							"\n" + UsefulTools.getExceptionStackTrace(e), 
							RMLogger.DEBUG_CAT_ERROR);
				}
			}
		}

		return this;
	}

	public Component getListFocusComponent(List list) {
		// The same empty label is returned for every list.
		return focus;
	}
}

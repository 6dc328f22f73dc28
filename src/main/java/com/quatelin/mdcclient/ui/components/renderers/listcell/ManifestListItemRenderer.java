/*
 * The constructor splits the layout once into rows and columns and builds one bold label per
 * column, keyed in m_LabelMap by the column's own text. Each getListCellRendererComponent call
 * re-splits the same layout to find those labels, fills each through getColumnText, which resolves
 * field numbers with getValue, and then has setColors restyle the row from the MUW's render state
 * and the selection. getValue is public and static, so it needs no renderer instance.
 */
package com.quatelin.mdcclient.ui.components.renderers.listcell;

import com.quatelin.mdcclient.anchor.MainAnchorPoint;
import com.quatelin.mdcclient.debug.RMLogger;
import com.quatelin.mdcclient.lib.objects.AddressDO;
import com.quatelin.mdcclient.lib.objects.MUW_RecordManager;
import com.quatelin.mdcclient.lib.objects.ManifestUnitOfWorkDO;
import com.quatelin.mdcclient.lib.utils.StringHelpers;
import com.quatelin.mdcclient.lib.utils.UsefulTools;
import com.quatelin.mdcclient.ui.UIController;
import com.quatelin.mdcclient.ui.components.labels.MediumFontLabel;
import com.sun.lwuit.Component;
import com.sun.lwuit.Container;
import com.sun.lwuit.Font;
import com.sun.lwuit.Label;
import com.sun.lwuit.List;
import com.sun.lwuit.layouts.BorderLayout;
import com.sun.lwuit.layouts.BoxLayout;
import com.sun.lwuit.layouts.FlowLayout;
import com.sun.lwuit.layouts.GridLayout;
import com.sun.lwuit.list.ListCellRenderer;
import com.sun.lwuit.plaf.Border;

import java.util.HashMap;

/**
 * Paints one manifest (or history) row: the stop's icon and time on the left, and the fields the
 * layout names on the right. The layout comes from the logon response; its grammar: '^' separates
 * rows, ';' columns, ':' alternatives (the first with any text is shown), ',' joins parts with
 * ", " and '+' joins field numbers with a space. One instance paints every row, so each call sets
 * every text, icon and colour.
 */
public class ManifestListItemRenderer extends Container implements ListCellRenderer {

	private static final String[] DEFAULT_LAYOUT = {"19:20,22", "13+12;16:14"};

	/**
	 * Passed to getValue, where it blanks the history-only field numbers on the active manifest.
	 */
	private final boolean m_IsActive;
	private final String[] m_Layout;
	/**
	 * Keys are column strings exactly as split from the layout; the renderer call re-splits with
	 * the same arguments, so its lookups find these labels.
	 */
	private final HashMap<String, MediumFontLabel> m_LabelMap = new HashMap<String, MediumFontLabel>();
	private final Container m_MainContainer = new Container(new BorderLayout());
	private final Label m_Icon = new Label("");
	private final MediumFontLabel m_StopTime = new MediumFontLabel("", Font.STYLE_BOLD);
	/**
	 * Returned as the list's focus component; it is empty, and setColors shows the selection
	 * instead.
	 */
	private final Label m_Focus = new Label("");

	/**
	 * @param isActive true for the active manifest, false for the history
	 * @param layoutName "(default)" or the layout of the logon response
	 */
	public ManifestListItemRenderer(boolean isActive, String layoutName) {
		m_IsActive = isActive;
		m_Layout = "(default)".equals(layoutName) ? DEFAULT_LAYOUT : StringHelpers.split(layoutName, '^', true);
		setLayout(new BorderLayout());
		Container left = new Container(new BoxLayout(BoxLayout.Y_AXIS));
		left.addComponent(m_Icon);
		left.addComponent(m_StopTime);
		m_MainContainer.addComponent(BorderLayout.WEST, left);
		Container info = new Container(new BoxLayout(BoxLayout.Y_AXIS));
		for (String line : m_Layout) {
			String[] cols = StringHelpers.split(line, ';', true);
			// One grid row with a cell per column, so the columns share the row's width equally.
			Container row = new Container(new GridLayout(1, cols.length));
			for (String col : cols) {
				Container cell = new Container(new FlowLayout());
				m_LabelMap.put(col, new MediumFontLabel("", Font.STYLE_BOLD));
				cell.addComponent(m_LabelMap.get(col));
				row.addComponent(cell);
			}
			info.addComponent(row);
		}
		m_MainContainer.addComponent(BorderLayout.CENTER, info);
		addComponent(BorderLayout.CENTER, m_MainContainer);
	}

	public String[] getManifestItemLayout() {
		return m_Layout;
	}

	public Component getListCellRendererComponent(List list, Object value, int index, boolean isSelected) {
		// Any exception is logged and the reused component is still returned. Labels not reached
		// keep the previous row's text: a non-numeric field in the layout makes parseInt throw,
		// for example.
		try {
			AddressDO address = (AddressDO) value;
			// With a null value, or no MUW for the address's key, nothing is set, and the
			// component shows whatever the previous row left.
			ManifestUnitOfWorkDO muw = address == null ? null : MUW_RecordManager.getInstance().getMUW(address.getMUWkey());
			if (list != null && muw != null) {
				m_MainContainer.getStyle().setBorder(Border.createLineBorder(2), true);
				// A pickup takes the MUW's first stop icon, any other address the second.
				int icon = address.isPickup() ? muw.getIconIDstop1() : muw.getIconIDstop2();
				m_Icon.setIcon(icon < 0 ? null : UIController.getInstance().getManifestItemIcon(icon)); // -1: none given
				m_StopTime.setText(address.getFormattedStopTime());
				// Every label is set on each call because one instance paints all rows.
				for (String line : m_Layout) {
					for (String col : StringHelpers.split(line, ';', true)) {
						m_LabelMap.get(col).setText(getColumnText(address, muw, col));
					}
				}
				setColors(list, address, muw, isSelected);
			}
		} catch (Exception e) {
			RMLogger.getInstance().log(this, "getListCellRendererComponent: " + UsefulTools.getExceptionStackTrace(e), RMLogger.DEBUG_CAT_WARN);
		}
		return this;
	}

	public Component getListFocusComponent(List list) {
		return m_Focus;
	}

	/**
	 * The first alternative of the column whose fields give any text.
	 */
	private String getColumnText(AddressDO address, ManifestUnitOfWorkDO muw, String col) {
		for (String alternative : StringHelpers.split(col, ':', true)) {
			String display = "";
			for (String part : StringHelpers.split(alternative, ',', true)) {
				String joined = "";
				for (String field : StringHelpers.split(part, '+', true)) {
					// trim allows spaces around the numbers.
					String v = getValue(m_IsActive, address, muw, Integer.parseInt(field.trim()));
					// Null or empty values are dropped, so no stray spaces or ", " appear. Counts
					// (9, 10, 41) always give text, even "0", so an alternative that holds one is
					// never empty.
					if (v != null && v.length() > 0) {
						joined += (joined.length() > 0 ? " " : "") + v;
					}
				}
				if (joined.length() > 0) {
					display += (display.length() > 0 ? ", " : "") + joined;
				}
			}
			if (display.length() > 0) {
				return display;
			}
		}
		// No alternative had text, so the label is cleared.
		return "";
	}

	/**
	 * Selected: white on black. Otherwise the MUW's render state picks the background: changed
	 * yellow, removed red (struck through), new green, others light blue.
	 */
	private void setColors(List list, AddressDO address, ManifestUnitOfWorkDO muw, boolean isSelected) {
		int bg, fg = 0xff000000;
		// A selected row is painted black only while the list has focus; otherwise it takes its
		// render-state colour like any other row.
		if (isSelected && list.hasFocus()) {
			bg = 0xff000000;
			fg = 0xffffffff;
		} else {
			switch (muw.getRenderState()) {
				case ManifestUnitOfWorkDO.DISPLAY_RENDER_STATE_CHANGED: bg = 0xffffff00; break;
				case ManifestUnitOfWorkDO.DISPLAY_RENDER_STATE_REMOVED: bg = 0xffff0000; break;
				case ManifestUnitOfWorkDO.DISPLAY_RENDER_STATE_NEW: bg = 0xff00ff00; break;
				default: bg = 0xff9bcdfe; break;
			}
		}
		// Opaque background so the chosen colour is painted; the labels are made transparent below
		// so it shows through them.
		m_MainContainer.getStyle().setBgTransparency(255, false);
		m_MainContainer.getStyle().setBgColor(bg);
		m_MainContainer.getStyle().setFgColor(fg);
		boolean strike = muw.getRenderState() == ManifestUnitOfWorkDO.DISPLAY_RENDER_STATE_REMOVED;
		m_StopTime.setFgColor(fg);
		m_StopTime.getStyle().setStrikeThru(strike);
		for (MediumFontLabel label : m_LabelMap.values()) {
			label.setFgColor(fg);
			label.getStyle().setBgTransparency(0, false);
			label.getStyle().setStrikeThru(strike);
			// Highlighting applies to an address with status 1 unless the row is struck through as
			// removed.
			if (address.getStatus() == 1 && !strike) {
				label.setAsHighLighted();
			}
		}
	}

	/**
	 * The text of one layout field number. Numbers from 1000 up are history fields and give ""
	 * on the active manifest.
	 */
	public static String getValue(boolean isActive, AddressDO address, ManifestUnitOfWorkDO muw, int num) {
		// 2000 is also at least 1000, so the ETA gives text only on the history layout.
		if (isActive && num >= 1000) {
			return "";
		}
		switch (num) {
			case 5: return muw.getFundingSource();
			case 6: return muw.getPaymentType();
			case 7:
			// 7 and 1000 both give the payment amount, but 1000 only on the history.
			case 1000: return muw.getPaymentAmountAsDisplayableDollars();
			case 8: return muw.getComments();
			case 9: return "" + muw.getNumAttendants();
			case 10: return "" + muw.getNumGuests();
			case 11: return muw.getApptTime();
			case 12: return muw.getCustomerDO().getLastName();
			case 13: return muw.getCustomerDO().getFirstName();
			case 14: return muw.getCustomerDO().getMobility();
			case 15: return muw.getCustomerDO().getAssistance();
			case 16: return muw.getCustomerDO().getFormattedPhoneNum();
			case 17:
			// Several numbers map to the same address field, as 17 and 29 do here.
			case 29: return address.getStopTime();
			case 18:
			case 30:
			case 42:
			case 44: return address.getNoEarlierTime();
			case 19:
			case 31: return address.getCommonName();
			case 20:
			case 32: return address.getAddrLine1();
			case 21:
			case 33: return address.getAddrLine2();
			case 22:
			case 34: return address.getCity();
			case 23:
			case 35: return address.getZip();
			case 26:
			case 38: return address.getLatitude();
			case 27:
			case 39: return address.getLongitude();
			case 41: return "" + muw.getNumSvcAnimals();
			case 43:
			case 45: return address.getNoLaterTime();
			case 1001: return address.getPerformedTime();
			case 1002: return MainAnchorPoint.getAnchor().getOdometerString(address.getOdometer());
			case 2000: return address.getETA();
			default:
				// Unknown numbers are logged and give "", so getColumnText treats them as empty
				// and moves on.
				RMLogger.getInstance().log(ManifestListItemRenderer.class, "Unexpected format number " + num + " is skipped on the " + (isActive ? "manifest" : "history") + " layout.", RMLogger.DEBUG_CAT_WARN);
				return "";
		}
	}
}

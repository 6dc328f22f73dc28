// Stand-in for LWUIT's com.sun.lwuit.plaf.UIManager: holds the theme and builds the styles of
// each component from it. A theme is a Hashtable of Strings (see util.Resources):
//   [state#]UIID.key=value  with state sel, dis or press (none: unselected) and key one of
//   fgColor, bgColor (hex RGB), transparency (0-255), padding, margin (top,bottom,left,right),
//   border (line or empty); "*" as UIID applies to every UIID;
//   @name=value  a theme constant.
// A state falls back to the unselected value of its UIID, then to "state#*". Built-in defaults
// (below) fill what the theme leaves out.
package com.sun.lwuit.plaf;

import java.util.Hashtable;

public class UIManager {
	private static final UIManager s_Instance = new UIManager();
	private static final String[] DEFAULTS = {
		"Container.padding", "0,0,0,0", "Form.padding", "0,0,0,0", "TabbedPane.padding", "0,0,0,0", "HTMLComponent.padding", "0,0,0,0",
		"Form.transparency", "255", "Dialog.transparency", "255", "Dialog.border", "line",
		"Title.transparency", "255", "Title.bgColor", "dddddd",
		"Button.transparency", "255", "Button.bgColor", "dddddd", "Button.border", "line",
		"sel#*.bgColor", "aaccff", "press#*.bgColor", "7799dd", "dis#*.fgColor", "888888",
		"TextArea.transparency", "255", "TextArea.border", "line", "TextField.transparency", "255", "TextField.border", "line",
		"List.border", "line", "ComboBox.border", "line", "ListRenderer.transparency", "0", "sel#ListRenderer.transparency", "255"
	};
	private static final Hashtable<String, String> s_Defaults = new Hashtable<String, String>();
	private Hashtable m_Theme = new Hashtable();

	static {
		for (int i = 0; i < DEFAULTS.length; i += 2) {
			s_Defaults.put(DEFAULTS[i], DEFAULTS[i + 1]);
		}
	}

	public static UIManager getInstance() {
		return s_Instance;
	}

	/** Used by components created from now on. */
	public void setThemeProps(Hashtable theme) {
		m_Theme = theme;
	}

	public String getThemeConstant(String name, String def) {
		Object v = m_Theme.get("@" + name);
		return v != null ? v.toString() : def;
	}

	/** A new style for the UIID in the state given by prefix ("", "sel#", "dis#" or "press#"). */
	public Style getComponentStyle(String uiid, String prefix) {
		Style s = new Style();
		String v;
		if ((v = get(uiid, prefix, "fgColor")) != null) {
			s.setFgColor(Integer.parseInt(v, 16));
		}
		if ((v = get(uiid, prefix, "bgColor")) != null) {
			s.setBgColor(Integer.parseInt(v, 16));
		}
		if ((v = get(uiid, prefix, "transparency")) != null) {
			s.setBgTransparency(Integer.parseInt(v));
		}
		if ((v = get(uiid, prefix, "border")) != null) {
			s.setBorder("line".equals(v) ? Border.createLineBorder(1) : null);
		}
		for (int m = 0; m < 2; m++) {
			if ((v = get(uiid, prefix, m == 0 ? "padding" : "margin")) != null) {
				String[] p = v.split(",");
				for (int i = 0; i < 4; i++) {
					int side = new int[] {0, 2, 1, 3}[i], n = Integer.parseInt(p[i].trim());
					if (m == 0) {
						s.setPadding(side, n);
					} else {
						s.setMargin(side, n);
					}
				}
			}
		}
		return s;
	}

	private String get(String uiid, String prefix, String key) {
		String[] names = {prefix + uiid + "." + key, uiid + "." + key, prefix + "*." + key};
		for (String n : names) {
			Object v = m_Theme.get(n);
			if (v == null) {
				v = s_Defaults.get(n);
			}
			if (v != null) {
				return v.toString();
			}
		}
		return null;
	}
}

// Stand-in for LWUIT's com.sun.lwuit.TabbedPane: a row of tab buttons (at the top or the bottom)
// over the selected tab's component. A tab button selects its tab; the tabs listeners hear of
// every change of selection.
package com.sun.lwuit;

import java.util.Vector;

import com.sun.lwuit.events.SelectionListener;
import com.sun.lwuit.layouts.BorderLayout;
import com.sun.lwuit.layouts.GridLayout;

public class TabbedPane extends Container {
	private final Container m_Bar = new Container(), m_Body = new Container(new BorderLayout());
	private final Vector<Component> m_Tabs = new Vector<Component>();
	private final Vector<String> m_Titles = new Vector<String>();
	private final Vector<SelectionListener> m_Listeners = new Vector<SelectionListener>();
	private int m_Selected = -1;

	/** placement is Component.TOP or BOTTOM. */
	public TabbedPane(int placement) {
		super(new BorderLayout());
		add(placement == BOTTOM ? BorderLayout.SOUTH : BorderLayout.NORTH, m_Bar);
		add(BorderLayout.CENTER, m_Body);
	}

	public void addTab(String title, Component c) {
		final int index = m_Tabs.size();
		m_Tabs.add(c);
		m_Titles.add(title);
		Button b = new Button(title);
		b.setUIID("Tab");
		b.addActionListener(e -> setSelectedIndex(index));
		m_Bar.setLayout(new GridLayout(1, m_Tabs.size()));
		m_Bar.addComponent(b);
		if (m_Selected < 0) {
			setSelectedIndex(0);
		}
	}

	public void addTabsListener(SelectionListener l) {
		m_Listeners.add(l);
	}

	public void removeTabsListener(SelectionListener l) {
		m_Listeners.remove(l);
	}

	public int getSelectedIndex() {
		return m_Selected;
	}

	public void setSelectedIndex(int index) {
		int old = m_Selected;
		m_Selected = index;
		m_Body.removeAll();
		m_Body.addComponent(BorderLayout.CENTER, m_Tabs.get(index));
		for (int i = 0; i < m_Bar.getComponentCount(); i++) {
			Component b = m_Bar.getComponentAt(i);
			b.setUnselectedStyle(i == index ? b.getSelectedStyle() : null);
		}
		// the first tab is shown without an event, as LWUIT's list model keeps index 0 selected
		if (old >= 0 && old != index) {
			for (SelectionListener l : new Vector<SelectionListener>(m_Listeners)) {
				l.selectionChanged(old, index);
			}
		}
		revalidate();
	}

	public Component getTabComponentAt(int index) {
		return m_Tabs.get(index);
	}

	public int getTabCount() {
		return m_Tabs.size();
	}

	/** Removes the tab; the tab's component leaves the pane and the other tabs are added again in order. */
	public void removeTabAt(int index) {
		Component c = m_Tabs.remove(index);
		m_Titles.remove(index);
		if (c.getParent() != null) {
			c.getParent().removeComponent(c);
		}
		Vector<Component> tabs = new Vector<Component>(m_Tabs);
		Vector<String> titles = new Vector<String>(m_Titles);
		m_Tabs.clear();
		m_Titles.clear();
		m_Bar.removeAll();
		m_Selected = -1;
		for (int i = 0; i < tabs.size(); i++) {
			addTab(titles.get(i), tabs.get(i));
		}
	}
}

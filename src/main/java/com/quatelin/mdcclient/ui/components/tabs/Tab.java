/*
 * Abstract tab whose only child is a Pane. build(Pane) stores the pane, clears and rebuilds it,
 * adds it, and records it in the UI controller's prompt history. build() repeats the clear and
 * rebuild for the stored pane without touching the history, and throws IllegalStateException until
 * build(Pane) has stored one.
 */
package com.quatelin.mdcclient.ui.components.tabs;

import com.quatelin.mdcclient.lib.interfaces.Buildable;
import com.quatelin.mdcclient.ui.UIController;
import com.quatelin.mdcclient.ui.components.containers.BaseContainer;
import com.quatelin.mdcclient.ui.components.containers.panes.Pane;
import com.sun.lwuit.layouts.FlowLayout;

public abstract class Tab extends BaseContainer implements Buildable
{

	private Pane m_Container;

	public Tab()
	{
		super();
		setLayout(new FlowLayout());
		setScrollableY(false);
	}

	public void build(Pane container)
	{
		if (container == null)
		{
			throw new IllegalArgumentException("can't build a Tab with a 'null' Container");
		}

		// Clearing both the tab and the pane before pane.build() keeps repeated builds from
		// stacking children.
		removeAll();
		m_Container = container;
		m_Container.removeAll();
		m_Container.build();
		addComponent(m_Container);
		// Runs on every build(Pane) call, never from build().
		UIController.getInstance().addToPromptHistory(m_Container);
	}

	public void build()
	{
		if (m_Container == null)
		{
			throw new IllegalStateException("can't build a Tab with a 'null' Container");
		}
		removeAll();
		m_Container.removeAll();
		m_Container.build();
		addComponent(m_Container);
	}

	public void removeAll()
	{
		super.removeAll();
	}

	public Pane getContainer()
	{
		return m_Container;
	}


}

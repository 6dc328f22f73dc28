// Stand-in for LWUIT's com.sun.lwuit.html.HTMLComponent: shows the body's text (tags removed,
// line breaks kept, common entities decoded) in a read-only TextArea.
package com.sun.lwuit.html;

import com.sun.lwuit.Container;
import com.sun.lwuit.TextArea;
import com.sun.lwuit.layouts.BorderLayout;
import com.sun.lwuit.plaf.Style;

public class HTMLComponent extends Container {
	private final TextArea m_Body = new TextArea();

	/** The request handler would fetch linked pages; none are followed here. */
	public HTMLComponent(Object requestHandler) {
		super(new BorderLayout());
		m_Body.setEditable(false);
		m_Body.setFocusable(false);
		addComponent(BorderLayout.CENTER, m_Body);
	}

	public void setBodyText(String html) {
		String t = html == null ? "" : html.replaceAll("(?i)<br\\s*/?>|</p>|</div>|</li>", "\n").replaceAll("<[^>]*>", "");
		m_Body.setText(t.replace("&nbsp;", " ").replace("&lt;", "<").replace("&gt;", ">").replace("&quot;", "\"").replace("&amp;", "&").trim());
	}

	public void setPageStyle(Style s) {
		m_Body.setUnselectedStyle(s);
	}
}

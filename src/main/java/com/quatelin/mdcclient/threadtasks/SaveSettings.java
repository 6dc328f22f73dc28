/*
 * Appends the given properties, locale and odometer strings to settings storage on a separate
 * thread, joined with commas and passed to a SettingsHelper built from the anchor.
 */
package com.quatelin.mdcclient.threadtasks;

import com.quatelin.mdcclient.anchor.MainAnchorPoint;
import com.quatelin.mdcclient.permanentstorage.device.SettingsHelper;

public class SaveSettings extends Thread
{
	private MainAnchorPoint m_AnchorPt;
	private String m_Properties, m_Locale, m_Odometer;
	
	public SaveSettings(MainAnchorPoint anchorPt, String properties, String locale, String odometer)
	{
		m_AnchorPt = anchorPt;
		m_Properties = properties;
		m_Locale = locale;
		m_Odometer = odometer;
		setName("SaveSettings");
	}
	
	@Override
	public void run()
	{
		new SettingsHelper(m_AnchorPt).write(String.format("%s,%s,%s", m_Properties, m_Locale, m_Odometer));
	}
}

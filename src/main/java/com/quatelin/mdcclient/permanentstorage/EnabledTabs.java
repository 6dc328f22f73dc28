package com.quatelin.mdcclient.permanentstorage;

import java.util.StringTokenizer;

/**
 * The tabs the logon response enables (field 21, decimal bits) and their order (field 28, a
 * comma-separated list of the tab codes TabScreen knows: 1 manifest, 2 what's next, 3 map, 4 info,
 * 5 send message, 6 mailbox, 7 history, 8 PTT, 9/10/11 custom tabs 1-3). The custom tabs have
 * bits 2/4/8 and the other tabs share 0xff1, as LoginTask tests them.
 */
public class EnabledTabs
{
	public static final int MANIFEST = 0x1, CUSTOM1 = 0x2, CUSTOM2 = 0x4, CUSTOM3 = 0x8, MAP = 0x10,
			INFO = 0x20, SEND_MESSAGE = 0x40, MAILBOX = 0x80, HISTORY = 0x100, PTT = 0x200,
			WHATS_NEXT = 0x400, ALL = 0x7ff;
	public static final String DEFAULT_ORDER = "1,2,3,4,5,6,7,8,9,10,11";

	// bit of each tab code, indexed by the code
	private static final int[] CODE_BITS = {0, MANIFEST, WHATS_NEXT, MAP, INFO, SEND_MESSAGE, MAILBOX,
			HISTORY, PTT, CUSTOM1, CUSTOM2, CUSTOM3};

	private final int m_Bits;
	private final String m_TabOrder;
	private final boolean m_DefaultOrder;

	public EnabledTabs(int bits, String order, boolean defaultOrder)
	{
		m_Bits = bits;
		m_TabOrder = order;
		m_DefaultOrder = defaultOrder;
	}

	public int getBits() { return m_Bits; }

	/** Comma-separated tab codes in display order. */
	public String getTabOrder() { return m_TabOrder; }

	public boolean isTabDefaultOrder() { return m_DefaultOrder; }

	/**
	 * The bits of the tabs an order list names; unknown codes are skipped. "(default)" or a
	 * list naming no known tab enables every tab.
	 */
	public int getBitsFromOrder(String order)
	{
		int bits = 0;
		StringTokenizer st = new StringTokenizer(order, ", ");
		while (st.hasMoreTokens()) {
			try {
				int code = Integer.parseInt(st.nextToken());
				if (code > 0 && code < CODE_BITS.length)
					bits |= CODE_BITS[code];
			} catch (NumberFormatException e) {
				// not a tab code
			}
		}
		return bits == 0 ? ALL : bits;
	}

	private boolean is(int bit) { return (m_Bits & bit) != 0; }

	public boolean isManifestTabEnabled() { return is(MANIFEST); }
	public boolean isWhatsNextTabEnabled() { return is(WHATS_NEXT); }
	public boolean isMapTabEnabled() { return is(MAP); }
	public boolean isInfoTabEnabled() { return is(INFO); }
	public boolean isSendMessageTabEnabled() { return is(SEND_MESSAGE); }
	public boolean isMailboxTabEnabled() { return is(MAILBOX); }
	public boolean isHistoryTabEnabled() { return is(HISTORY); }
	public boolean isPTTTabEnabled() { return is(PTT); }
	public boolean isCustomTab1Enabled() { return is(CUSTOM1); }
	public boolean isCustomTab2Enabled() { return is(CUSTOM2); }
	public boolean isCustomTab3Enabled() { return is(CUSTOM3); }
}

package com.quatelin.mdcclient.lib.interfaces;

import com.quatelin.mdcclient.permanentstorage.mailmessages.AbstractMailMessageDO;

/**
 * Told by MailBoxRecordStore about each message added or removed.
 */
public interface MailStoreChangedListener {

	public void onMailStoreChanged(AbstractMailMessageDO msg, int event);
}

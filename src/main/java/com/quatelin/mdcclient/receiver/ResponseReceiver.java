/*
 * Relays each result posted to this ResultReceiver to whichever listener was last passed to
 * setReceiver, with delivery handled through the Handler given to the constructor.
 */
package com.quatelin.mdcclient.receiver;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.ResultReceiver;

import com.quatelin.mdcclient.anchor.MainAnchorPoint;

@SuppressLint("ParcelCreator")
public class ResponseReceiver extends ResultReceiver {
	private Receiver m_Receiver;

	public ResponseReceiver(Handler handler) {
		super(handler);
	}

	public void setReceiver(Receiver receiver) {
		m_Receiver = receiver;
	}

  private static final int RUNNING  = 0;
  private static final int FINISHED = 1;
  private static final int ERROR    = -1;
  
	@Override
	protected void onReceiveResult(int resultCode, Bundle resultData) {
      MainAnchorPoint.getAnchor().getRMMobileActivity().makeToast("onReceiveResult called in ResponseReceiver");
    // Results that arrive before setReceiver is called still show the toast but are otherwise
    // discarded.
    if (m_Receiver != null) {
			m_Receiver.onReceiveResult(resultCode, resultData);
		}
	}
}

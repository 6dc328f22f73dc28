/*
 * Implements AbstractFileRefresher on Android by sending a media-scanner scan broadcast for the
 * given file through the current LWUIT activity.
 */
package com.quatelin.mdcclient.lib.objects;

import android.content.Intent;
import android.net.Uri;

import com.quatelin.mdcclient.lib.interfaces.AbstractFileRefresher;
import com.sun.lwuit.impl.android.LWUITActivity;

import java.io.File;

public class AndroidFileRefresher implements AbstractFileRefresher
{

	@Override
	public void refresh(File file)
	{
		LWUITActivity.currentActivity.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(file)));
	}

}

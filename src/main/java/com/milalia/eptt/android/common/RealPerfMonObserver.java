/*
 * Sends a debug file to a server as a text/plain HTTP POST and returns the response body as a
 * string. It also cuts the last path segment off a URL so the caller gets its base.
 */
package com.milalia.eptt.android.common;

import com.milalia.eptt.jcommon.Debugger;
import com.milalia.eptt.jcommon.RealPerfMon;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.FileEntity;
import org.apache.http.impl.client.DefaultHttpClient;

/**
 * Uploads performance monitor debug files with an HTTP POST.
 */
public class RealPerfMonObserver implements RealPerfMon.Observer {
    private final String TAG = "RPMO";

    /**
     * Creates a new client for each call and shuts it down in finally. Returns the reply body, or
     * an empty string if there is no entity or a protocol or I/O error occurs.
     */
    @Override
    public String upload(String serverUrl, File debugFile) {
        Debugger.i(TAG, "Upload: baseUrl: " + serverUrl + ", debugFile: " + debugFile);

        String reply = "";
        HttpClient httpclient = new DefaultHttpClient();
        try {
            HttpPost httppost;
            httppost = new HttpPost(serverUrl);

            httppost.setEntity(new FileEntity(debugFile, "text/plain"));
            HttpResponse httpResponse = httpclient.execute(httppost);

            HttpEntity replyEntity = httpResponse.getEntity();
            if (replyEntity == null) {
                return reply;
            }
            InputStream is = replyEntity.getContent();
            try {
                int bytesRead;
                final int BYTE_LENGTH = 1000;
                byte[] b = new byte[BYTE_LENGTH];
                // Reads in chunks of up to 1000 bytes and decodes each chunk on its own with the
                // platform default charset.
                while((bytesRead = is.read(b)) > 0) {
                    reply += new String(b, 0, bytesRead);
                }
            } finally {
                is.close();
            }
        } catch (ClientProtocolException e) {
            Debugger.w(TAG, "Fail upload: ClientProtocolException: " + e);
        } catch (IOException e) {
            Debugger.w(TAG, "Fail upload: IOException: " + e);
        } finally {
            httpclient.getConnectionManager().shutdown();
        }

        return reply;
    }

    @Override
    public String stripServerUrl(String ud) {
        int slash = ud.lastIndexOf('/');
        if (slash == -1) {
            slash = ud.length();
        }
        return ud.substring(0, slash);
    }
}

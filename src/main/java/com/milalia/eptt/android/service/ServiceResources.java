package com.milalia.eptt.android.service;

import android.content.Context;

/**
 * Optional plug-in (meta-data "serviceResources") naming the application in debug reports.
 */
public interface ServiceResources {
    void setContext(Context context);

    String getApplicationName();

    String getDebugSubject();

    String getUiContext();
}

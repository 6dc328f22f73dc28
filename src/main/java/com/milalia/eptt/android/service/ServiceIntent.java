package com.milalia.eptt.android.service;

import android.content.Intent;
import android.os.Bundle;

/**
 * Optional plug-in (meta-data "serviceIntent") that builds the intent opening the message composer.
 */
public interface ServiceIntent {
    void setCoreService(CoreService coreService);

    Intent getComposeMessageIntent(Bundle bundle);
}
